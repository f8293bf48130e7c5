/*
 * Shows an optional app-update prompt as a dialog. Its title, description and button label come
 * from the arguments: either a parcelled UpdateAppMessage under "message_parcel" or a JSON string
 * under "message", which is what newInstance stores. onCreateView inflates the layout, fills the
 * texts and wires both buttons. onStart then sizes the window to nearly the full display and dims
 * what lies behind it. Tapping update logs an OPTIONAL_UPGRADE event and opens the store listing,
 * and every dismissal logs OPTIONAL_CANCEL through onDismiss.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.episode.UpdateAppMessage;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.AppUtils;

public class AppUpdateDialogFragment extends DialogFragment {

    /**
     * Stores only the "message" JSON string, so the "message_parcel" branch in onCreateView runs
     * only when that key is put into the arguments some other way.
     */
    public static AppUpdateDialogFragment newInstance(String message) {
        AppUpdateDialogFragment appUpdateDialogFragment = new AppUpdateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        appUpdateDialogFragment.setArguments(bundle);
        return appUpdateDialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated with a null parent, so the root's layout_* attributes are not
        // applied and onStart sets the window size instead.
        View v = inflater.inflate(R.layout.dialog_force_one_time_update, null);
        Window win = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        // requestFeature has to run before the dialog's content view is set; DialogFragment sets
        // that content only after onCreateView returns.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        win.setBackgroundDrawableResource(android.R.color.transparent);

        TextView title = v.findViewById(R.id.title);
        TextView description = v.findViewById(R.id.message);
        TextView buttonText = v.findViewById(R.id.txt_update_button);
        JSONObject jsonObject;
        try {
            if (getArguments() != null) {
                // When both keys are present, the parcel wins over the JSON string.
                if (getArguments().containsKey("message_parcel")) {
                    UpdateAppMessage message = getArguments().getParcelable("message_parcel");
                    // A parcel with an empty title leaves all three texts at their layout
                    // defaults.
                    if (message != null && message.getTitle().length() > 0) {
                        title.setText(message.getTitle());
                        description.setText(message.getDescription());
                        buttonText.setText(message.getButton_text());
                    }
                } else {
                    String stringMsg = getArguments().getString("message");
                    // A malformed string or a missing key throws at that point, and texts set
                    // before it stay set; for example, JSON without "button_text" still fills the
                    // title and description.
                    jsonObject = new JSONObject(stringMsg);
                    title.setText(jsonObject.getString("title"));
                    description.setText(jsonObject.getString("description"));
                    buttonText.setText(jsonObject.getString("button_text"));
                }
            }

        } catch (JSONException e) {
            // The dialog is still shown, with layout defaults for any text that was not set.
            e.printStackTrace();
        }
        ImageView btnCancel = v.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss leads to onDismiss, so closing with the cancel button also logs
                // OPTIONAL_CANCEL.
                dismiss();
            }
        });

        LinearLayout btnUpdate = v.findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Telemetry.logEvent(getActivity().getApplicationContext(), "APP_UPGRADE",
                        "OPTIONAL_UPGRADE", "", "", 0, "success", "");
                try {
                    // The market: scheme opens the installed store app; if no activity handles it,
                    // the https listing opens instead. The dialog stays open in both cases.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.videoapp")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.videoapp")));
                }
            }
        });

        return v;
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.i("jojolp", "onDismiss==========");
        // Runs for every way of closing the dialog: the cancel button, a touch outside (enabled in
        // onCreateView) or back.
        Telemetry.logEvent(getActivity().getApplicationContext(), "APP_UPGRADE",
                "OPTIONAL_CANCEL", "", "", 0, "success", "");
    }

    @Override
    public void onStart() {

        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        wlp.dimAmount = 0.6f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The width is the full display width and the height is the display height minus
        // dpToPx(20); for example, a 1920-pixel display with a 60-pixel result gives a 1860-pixel
        // window.
        window.setLayout(displayWidth, displayHeight - (int) AppUtils.dpToPx(getActivity(), 20));
        // FLAG_DIM_BEHIND has to be set for dimAmount 0.6 to have any effect; this call applies
        // both changes to the window.
        window.setAttributes(wlp);

    }
}
