/*
 * Confirmation dialog for signing out: the cancel label only closes it, while OK notifies a
 * SignOutListener and then closes it. The listener is resolved on attach: a parent fragment is
 * preferred, and the hosting context is the fallback. onStart sizes and dims the window once the
 * dialog exists.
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

public class LogoutDialogFragment extends DialogFragment {

    private SignOutListener listener;
    private TextView cancelButton, okButton;

    public static LogoutDialogFragment newInstance() {
        return new LogoutDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A parent fragment wins, and only a null parent falls back to the context. A parent
            // or host of the wrong type ends in a ClassCastException that names the activity.
            listener = (SignOutListener) getParentFragment();
            if (listener == null)
                listener = (SignOutListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement SignOutDialogFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without a parent. The title feature request that follows must come
        // before the dialog installs this view as its content.
        View rvv = inflater.inflate(R.layout.dialog_logout, null);
        //below code is to hide dialog title bar
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        cancelButton = (TextView) rvv.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton = (TextView) rvv.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(v -> {
            // With no listener, pressing OK leaves the dialog open, because dismiss sits inside
            // the check.
            if (listener != null) {
                listener.onSignOut();
                dismiss();
            }
        });
        return rvv;

    }

    @Override
    public void onStart() {
        super.onStart();
        //below code to make background dim
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Width is fixed at 260 dp, converted to pixels for this device, and height follows the
        // content.
        window.setLayout((int) AppUtils.dpToPx(getActivity(), 260), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public interface SignOutListener {
        void onSignOut();
    }

}
