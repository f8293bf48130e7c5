/*
 * Small confirmation dialog for unfollowing. It shows a message taken from its arguments and
 * reports confirmation to a listener. The listener is resolved on attach, from the parent fragment
 * first and then the host context. Cancel only dismisses. OK calls onUnfollowConfirmed and then
 * dismisses. onStart sizes and dims the window after it exists.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import utilities.AppUtils;

public class UnfollowDialog extends DialogFragment {
    private TextView okButton;
    private TextView cancelButton;
    private UnfollowDialogListener listener;

    /**
     * The heading is stored under "MESSAGE", the same key onCreateView reads.
     */
    public static UnfollowDialog newInstance(String heading) {
        final Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", heading);

        UnfollowDialog fragment = new UnfollowDialog();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The parent fragment wins when present. A null parent casts to null without error and
            // falls through to the context. A host of another type throws ClassCastException,
            // which is rethrown with a message.
            listener = (UnfollowDialogListener) getParentFragment();
            if (listener == null) {
                listener = (UnfollowDialogListener) context;
            }
        } catch (final ClassCastException castException) {
            throw new ClassCastException(context.toString()
                    + " must implement UnFollowDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not applied; the window
        // size is set in onStart instead.
        final View view = inflater.inflate(R.layout.dialog_unfollow_channel, null);
        // requestFeature must run before the dialog's content is set, which is why it happens here
        // in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Setup base content
        TextView textFollowing = view.findViewById(R.id.message);
        // Without arguments the text falls back to the format string filled with an empty string.
        final String message = getArguments() != null
                ? getArguments().getString("MESSAGE")
                : String.format(getString(R.string.unfollow_s), "");
        textFollowing.setText(message);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismiss();
                    }
                });

        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // With no listener the OK button does nothing, not even dismiss, while
                        // cancel always dismisses.
                        if (listener != null) {
                            listener.onUnfollowConfirmed();
                            dismiss();
                        }
                    }
                });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // dimAmount only takes effect together with FLAG_DIM_BEHIND, added on the next line.
        params.dimAmount = 0.7f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The width is fixed at 260 dp converted to pixels and the height wraps the content. This
        // runs in onStart, when the dialog window exists.
        final int widthInPixels = (int) AppUtils.dpToPx(getActivity(), 260);
        window.setLayout(widthInPixels, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // ========================================================================

    public interface UnfollowDialogListener {
        /**
         * Called once the user taps OK, just before the dialog dismisses itself.
         */
        void onUnfollowConfirmed();
    }

}
