/*
 * A dialog that offers to remove a saved video or download it again. The video, its list position
 * and a third-party flag travel in the fragment arguments. The callback target is the target
 * fragment. Choosing an action reports it and closes the dialog quietly. Closing it any other way
 * reports a plain dismissal through onDismiss.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellenex.tvfplay.R;

import utilities.AppUtils;

public class RedownloadVideoDialog extends androidx.fragment.app.DialogFragment {

    private TextView redownloadText;
    private TextView removeText;

    private RedownloadVideoDialog.DialogItemClickListener listener;

    FeedItem savedListBean;
    private int itemPosition;
    private boolean isThirdParty;

    /**
     * Stays true unless an action is chosen, so onDismiss only reports closes where no option was
     * picked.
     */
    boolean dismissNotify = true;

    public RedownloadVideoDialog() {
        super();
    }

    /**
     * The values go into a Bundle instead of fields, so they survive when the system recreates the
     * fragment. onCreateView reads them back under the same keys.
     */
    public static RedownloadVideoDialog newInstance(FeedItem savedListBean, int itemPosition, boolean isThirdParty) {


        Bundle args = new Bundle();
        args.putParcelable("saved_list_bean", savedListBean);
        args.putInt("item_position", itemPosition);
        args.putBoolean("is_third_party", isThirdParty);

        RedownloadVideoDialog fragment = new RedownloadVideoDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The listener comes from getTargetFragment(), so the caller has to set a target
            // fragment before showing the dialog.
            listener = (RedownloadVideoDialog.DialogItemClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement DialogItemClickListener");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_redownload_video, null);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // The arguments are read back here with the same keys that newInstance used to store them.
        savedListBean = getArguments().getParcelable("saved_list_bean");
        itemPosition = getArguments().getInt("item_position");
        isThirdParty = getArguments().getBoolean("is_third_party");


        removeText = (TextView)rootView.findViewById(R.id.txt_remove);
        redownloadText = (TextView)rootView.findViewById(R.id.txt_redownload);

        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the image URL and the position are passed for removal, not the whole item.
                listener.onRemoveRequested(savedListBean.getImageUrl(), itemPosition);

                // The flag is cleared before dismiss(), so the onDismiss that follows skips the
                // plain-dismissal callbacks.
                dismissNotify = false;
                dismiss();
            }
        });



        // Third-party items hide the redownload option and never attach its click handler, so only
        // removal is offered.
        if (isThirdParty){
            redownloadText.setVisibility(View.GONE);
        } else {
            redownloadText.setVisibility(View.VISIBLE);
            redownloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The selected item, the fixed action code 1006 and its position are handed to
                    // the listener.
                    listener.onActionSelected(savedListBean, 1006, itemPosition);

                    dismissNotify = false;

                    dismiss();
                }
            });

        }

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // This runs only when the dialog closes without an action, for example through back or an
        // outside tap. The listener first gets onDismissChanged(false) and then onDialogDismissed,
        // in that order.
        if (dismissNotify){
            listener.onDismissChanged(false);
            listener.onDialogDismissed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        /*  Dimension and Dim Control - Start */
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();

            windowParams.dimAmount = 0.7f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            // The window is only changed when it is non-null. It is dimmed at 0.7, 280 dp wide,
            // and its height wraps the content.
            window.setLayout((int) AppUtils.dpToPx(getActivity(), 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    /*  Dimension and Dim Control - End */

    public interface DialogItemClickListener {
        void onActionSelected(FeedItem downloadEpisode, int action, int itemPosition);

        void onRemoveRequested(String imageUrl, int itemPosition);

        void onDialogDismissed();

        void onDismissChanged(boolean status);
    }

}
