/*
 * Displays a message with an action button and an optional cancel button, set up entirely from the
 * arguments written by newInstance. onAttach binds the host activity as the Listener, onCreateView
 * fills in the texts and applies the cancelable flag, and onStart sizes the window to 260 dp wide
 * with wrapped height and dims what is behind it.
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

/**
 * A message with one action button; the button tells the host activity's Listener. When not
 * cancelable it has no cancel button and back or an outside touch does not close it, so the
 * action is the only way on.
 */
public class MessageDialog extends DialogFragment {

    public interface Listener {
        void onActionClicked();
    }

    private Listener listener;

    /**
     * @param action text of the action button
     */
    public static MessageDialog newInstance(String message, String action, boolean cancelable) {
        MessageDialog frag = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("action", action);
        args.putBoolean("cancelable", cancelable);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (Listener) context;
        } catch (ClassCastException e) {
            // Rethrown with the host's description, so a host that lacks the interface fails at
            // attach time with a readable message rather than at the first tap.
            throw new ClassCastException(context + " must implement MessageDialog.Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_remove_video, null);
        // Window features have to be requested before content is added to the window, which is why
        // this runs while the view is still being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        boolean cancelable = getArguments().getBoolean("cancelable");
        setCancelable(cancelable);

        TextView messageTxt = view.findViewById(R.id.message);
        messageTxt.setText(getArguments().getString("message"));

        TextView cancelButton = view.findViewById(R.id.btn_cancel);
        // GONE rather than INVISIBLE, so the hidden cancel button also gives up its space in the
        // layout.
        cancelButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(v -> dismiss());

        TextView actionButton = view.findViewById(R.id.btn_ok);
        actionButton.setText(getArguments().getString("action"));
        actionButton.setOnClickListener(v -> {
            listener.onActionClicked();
            dismiss();
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 0.7 darkens what lies behind the dialog by 70%; the FLAG_DIM_BEHIND flag is what makes
        // the dim apply.
        params.dimAmount = .7f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setLayout((int) AppUtils.dpToPx(getActivity(), 260.0F), WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
