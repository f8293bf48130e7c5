/*
 * Dialog fragment that asks the user to confirm or cancel enabling notifications and reports the
 * choice to a host listener. onAttach takes the listener from the parent fragment, falling back to
 * the hosting context, and throws ClassCastException if the host does not implement the interface.
 * Each button calls the listener once, sets it to null, then dismisses. Because the listener is
 * cleared first, onDismiss reports a cancellation only when the dialog closes without either
 * button.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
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

public class EnableNotificationDialog extends DialogFragment {

    private TextView cancelButton, okButton;

    /**
     * Interface implemented by activity/fragment to receive events from the dialog.
     */
    public interface EnableNotificationDialogListener {
        void onEnableConfirmed();
        void onEnableCancelled();
    }

    private EnableNotificationDialogListener listener;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after
     * state restore.
     */
    public EnableNotificationDialog() {
    }

    public static EnableNotificationDialog newInstance() {
        EnableNotificationDialog instance = new EnableNotificationDialog();

        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // getParentFragment returns null when an activity shows the dialog directly, and
            // casting null succeeds, so the context is tried next.
            listener = (EnableNotificationDialogListener) getParentFragment();
            if (listener==null) {
                listener = (EnableNotificationDialogListener) context;
            }
        } catch (ClassCastException e) {
            // The host doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement EnableNotificationDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_enable_notification, null);

        // Window features must be requested before content is added, so the title area is removed
        // while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        cancelButton = (TextView) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null) {
                    listener.onEnableCancelled();
                    // Clearing the listener before dismiss stops onDismiss from reporting a
                    // cancellation as well.
                    listener = null;
                    dismiss();
                }
            }
        });

        okButton = (TextView) rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener((View v) -> {
            if (listener!=null) {
                listener.onEnableConfirmed();
                listener = null;
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is still set here only when neither button was pressed, for example after a
        // back press.
        if (listener!=null) {
            listener.onEnableCancelled();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the dialog starts: it dims what lies behind the window to 70% and fixes
        // the width at 260 dp converted to pixels, while the height wraps the content.
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();

        // dim the background
        layoutParams.dimAmount = 0.7f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // set the dialog's size
        window.setLayout((int)AppUtils.dpToPx(getActivity(),260), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
