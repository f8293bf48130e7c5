/*
 * Shows a dimmed two-item menu, profile and sign out, and passes the chosen item to the hosting
 * activity. onAttach casts the context to PaymentMenuListener, so a host that does not implement
 * it makes attaching fail with ClassCastException. onStart sets the width to 260 dp with the
 * height wrapping the content.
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

public class PaymentMenuDialog extends DialogFragment {
    private PaymentMenuListener listener;

    public static PaymentMenuDialog newInstance() {
        return new PaymentMenuDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.listener = (PaymentMenuListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.payment_menu_dialog, null);
        // 1 is Window.FEATURE_NO_TITLE; it has to be requested before the dialog sets its content
        // view, which happens after this method returns.
        getDialog().getWindow().requestFeature(1);

        TextView tvProfile = (TextView) inflate.findViewById(R.id.txtMyProfile);
        TextView tvSignOut = (TextView) inflate.findViewById(R.id.txtSignOut);

        tvProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss sits inside the check, so without a listener a tap leaves the menu open.
                if (listener != null) {
                    listener.onProfileClicked();
                    dismiss();
                }
            }
        });

        tvSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSignOutClicked();
                    dismiss();
                }
            }
        });

        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0.7f;
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // -2 is WRAP_CONTENT, letting the height fit the two rows while the width stays 260 dp.
        window.setLayout((int) AppUtils.dpToPx(getActivity(), 260.0f), -2);
    }

    /**
     * Implemented by the host activity; each tap calls one method, then the menu dismisses itself.
     */
    public interface PaymentMenuListener {
        void onProfileClicked();

        void onSignOutClicked();
    }
}
