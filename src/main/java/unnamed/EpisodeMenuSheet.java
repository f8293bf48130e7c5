/*
 * Shows a small untitled dialog menu for one watchlist entry and reports which row was tapped. The
 * entry and its list position travel in the fragment arguments and are read back when the view is
 * built. The like and watchlist labels follow the entry's current state. Each of the four rows
 * forwards the entry, a fixed menu id and the position to the target fragment, then closes the
 * dialog. The dialog width is fixed at 260dp each time it starts.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.watchlist.Watchlist;

import utilities.AppUtils;

/**
 * The "more" menu of one watchlist entry: like, watchlist, share and download. The choice goes back
 * to the target fragment as a menu id (1001 like, 1002 download, 1003 watchlist, 1004 share).
 */
public class EpisodeMenuSheet extends DialogFragment {

    public interface Listener {
        void onItemAction(Watchlist item, int menuId, int adapterPosition);
    }

    /**
     * The keys written here must match the ones onCreateView reads. Keeping the data in arguments
     * lets the framework restore it when the fragment is recreated.
     */
    public static EpisodeMenuSheet newInstance(Watchlist item, int position) {
        EpisodeMenuSheet sheet = new EpisodeMenuSheet();
        Bundle args = new Bundle();
        args.putParcelable("WATCH_LIST_BEAN", item);
        args.putInt("item_position", position);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_my_list_more_view_v2, null);
        getDialog().setCanceledOnTouchOutside(true);
        // requestFeature only takes effect before the window content is set, so it runs while the
        // view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final Watchlist item = getArguments().getParcelable("WATCH_LIST_BEAN");
        final int position = getArguments().getInt("item_position");
        ((TextView) view.findViewById(R.id.txt_like)).setText(item.is_liked() == 1 ? R.string.global_liked : R.string.global_like);
        ((TextView) view.findViewById(R.id.txt_add_to_watchlist)).setText(item.getAdded_to_watchlist() == 1 ? R.string.watchlist_remove_from_watchlist : R.string.watchlist_add_to_watchlist);
        // The shared layout also has resume/pause and cancel rows, which have no action in this
        // menu.
        view.findViewById(R.id.txt_resume_pause).setVisibility(View.GONE);
        view.findViewById(R.id.txt_cancel).setVisibility(View.GONE);
        // Like always sends 1001, whatever the current state. For an entry with is_liked() == 1,
        // the label reads "liked", but the listener still gets 1001 and has to decide the toggle
        // itself.
        bind(view, R.id.txt_like, item, 1001, position);
        bind(view, R.id.ll_download, item, 1002, position);
        bind(view, R.id.txt_add_to_watchlist, item, 1003, position);
        bind(view, R.id.txt_share, item, 1004, position);
        return view;
    }

    private void bind(View root, int id, Watchlist item, int menuId, int position) {
        root.findViewById(id).setOnClickListener(v -> {
            // With no target fragment, or one that isn't a Listener, a tap only closes the dialog.
            if (getTargetFragment() instanceof Listener) {
                ((Listener) getTargetFragment()).onItemAction(item, menuId, position);
            }
            dismiss();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width becomes 260dp converted to pixels, and the height wraps the rows. This runs in
        // onStart, when the dialog window exists.
        getDialog().getWindow().setLayout((int) AppUtils.dpToPx(getActivity(), 260), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
