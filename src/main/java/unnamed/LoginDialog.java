/*
 * Shows the sign-in options as a dialog and forwards each tap to the attached activity through
 * LoginListener. onAttach takes the listener from the context, so the host must implement the
 * interface or the cast throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

/**
 * The sign-in choices shown from onboarding's "watch now": Google, Facebook, e-mail, and the terms and privacy
 * policy.
 * The hosting activity implements LoginListener and is told which one was chosen.
 */
public class LoginDialog extends DialogFragment {

    /** Implemented by the activity that shows the dialog. */
    public interface LoginListener {
        void onUserConnectClicked();

        void onGoogleLoginClicked();

        void onFacebookLoginClicked();

        void onTermsClicked();

        void onPrivacyPolicyClicked();
    }

    private LoginListener listener;

    public static LoginDialog newInstance() {
        return new LoginDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set before onCreateView runs, and every click handler below calls it.
        listener = (LoginListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login, container, false);
        // The three sign-in buttons dismiss the dialog before notifying the listener, so the
        // chosen flow starts with the dialog already gone.
        view.findViewById(R.id.btn_google_login).setOnClickListener(v -> {
            dismiss();
            listener.onGoogleLoginClicked();
        });
        view.findViewById(R.id.btn_facebook_login).setOnClickListener(v -> {
            dismiss();
            listener.onFacebookLoginClicked();
        });
        view.findViewById(R.id.btn_email_login).setOnClickListener(v -> {
            dismiss();
            listener.onUserConnectClicked();
        });
        // The terms and privacy links do not dismiss, so the dialog stays open behind whatever
        // they show.
        view.findViewById(R.id.txt_terms).setOnClickListener(v -> listener.onTermsClicked());
        view.findViewById(R.id.txt_privacy).setOnClickListener(v -> listener.onPrivacyPolicyClicked());
        return view;
    }
}
