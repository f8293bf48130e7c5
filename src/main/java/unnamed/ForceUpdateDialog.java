/*
 * Full-screen dialog that asks the user to update the app and cannot be dismissed. Its texts come
 * from a Parcelable UpdateAppMessage under "message_parcel" when present; otherwise they come from
 * a JSON string under "message", the only argument newInstance sets. Any parse failure is caught,
 * leaving whatever text the layout or earlier steps already set. The update button logs a
 * telemetry event and opens the store listing for a fixed package name. It tries the market:
 * scheme first and falls back to the web URL. onStart then sizes the window to the display,
 * slightly shortened, and sets the dim behind it.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.episode.UpdateAppMessage;

import org.json.JSONObject;

import utilities.AppUtils;

public class ForceUpdateDialog extends DialogFragment {

    /**
     * Only the JSON string is stored, so dialogs made here always take the "message" branch.
     */
    public static ForceUpdateDialog newInstance(String message) {
        ForceUpdateDialog dialog = new ForceUpdateDialog();

        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View popupView = inflater.inflate(R.layout.dialog_force_update, null);

        // The later setCancelable(false) also makes the dialog ignore outside touches, so neither
        // back nor tapping outside dismisses it.
        getDialog().setCanceledOnTouchOutside(true);
        // A window feature must be requested before content is added, which is why this runs in
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setCancelable(false);

        TextView title = popupView.findViewById(R.id.title);
        TextView message = popupView.findViewById(R.id.message);
        TextView updateBtn = popupView.findViewById(R.id.txt_update_button);
        TextView appVersion = popupView.findViewById(R.id.app_version);

        try {

            if (getArguments() != null) {
                if (getArguments().containsKey("message_parcel")) {

                    UpdateAppMessage msg = getArguments().getParcelable("message_parcel");
                    // With an empty title, none of the four views are changed and the layout's
                    // texts stay.
                    if (msg != null && msg.getTitle().length() > 0) {

                        title.setText(msg.getTitle());
                        message.setText(msg.getDescription());
                        updateBtn.setText(msg.getButton_text());
                        appVersion.setText(msg.getLatest_version_text());
                    }

                } else {
                    String messageStr = getArguments().getString("message");
                    // Each missing key throws at its getString and stops the rest. For example, if
                    // "button_text" is missing, the title and message are set while the button and
                    // version keep their layout text.
                    JSONObject jsonMsg = new JSONObject(messageStr);

                    title.setText(jsonMsg.getString("title"));
                    message.setText(jsonMsg.getString("description"));
                    updateBtn.setText(jsonMsg.getString("button_text"));
                    appVersion.setText(jsonMsg.getString("latest_version_text"));
                }
            }
        } catch (Exception e) {
            // The error is only printed, and the dialog still shows.
            e.printStackTrace();
        }


        LinearLayout btnUpdate = popupView.findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Telemetry.logEvent(getActivity().getApplicationContext(),
                        "APP_UPGRADE",
                        "MANDATORY_UPGRADE",
                        "",
                        "",
                        0L,
                        "success", "");

                // A fixed package id is used instead of the running app's own package name.
                final String appPackageName = "com.example.player";

                try {
                    // The market: Uri opens an installed store app; if nothing handles it, the
                    // catch opens the same listing on the web. The dialog stays open either way.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        });
        return popupView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window exists by onStart, so it can be sized here.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Raw display size in pixels, from the deprecated Display getters.
        int width = display.getWidth();
        int height = display.getHeight();

        windowParams.dimAmount = 0.60f;
        // The full width, with the height reduced by 20dp; for example, 1920 px at density 3 gives
        // 1920 − 60 = 1860.
        window.setLayout(width, height - (int) AppUtils.dpToPx(getActivity(), 20.0f));
        window.setAttributes(windowParams);
    }
}
