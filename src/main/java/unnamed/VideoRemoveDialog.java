/*
 * Asks the user to confirm removing, or cancelling, an episode download and logs which button was
 * pressed to Telemetry. On confirmation it gives the episode id to a listener. newInstance packs
 * the episode id, name, message and session id into the arguments. onCreateView reads them, looks
 * up the episode's stored resolution and wires both buttons. The message text sets the mode:
 * matching the remove-download string means a REMOVE event and a remove label, otherwise a CANCEL
 * event and a cancel label.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import org.json.JSONObject;

import utilities.AppUtils;

public class VideoRemoveDialog extends DialogFragment {

    RemoveListener listener;
    TextView okButton;
    TextView cancelButton;

    public static VideoRemoveDialog newInstance(String episode_id, String episode_name, String message, String session_id) {
        VideoRemoveDialog frag = new VideoRemoveDialog();
        Bundle args = new Bundle();
        args.putString("episode_id", episode_id);
        args.putString("message", message);
        args.putString("episode_name", episode_name);
        args.putString("SESSION_ID", session_id);
        frag.setArguments(args);
        return frag;
    }

    public interface RemoveListener {
        void onRemoveConfirmed(String episode_id);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The target fragment must implement RemoveListener; a failing cast is rethrown with a
            // message naming the context. With no target, a host activity that implements
            // RemoveListener listens, else listener stays null.
            listener = (RemoveListener) (getTargetFragment() != null ? getTargetFragment()
                    : context instanceof RemoveListener ? context : null);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RemoveVideoDialogInEpisodePageListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_remove_video, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Without arguments, the layout is returned with no message and no button listeners.
        if (getArguments() != null) {
            String episode_id = getArguments().getString("episode_id");
            String message = getArguments().getString("message");
            String episode_name = getArguments().getString("episode_name");
            String SESSION_ID = getArguments().getString("SESSION_ID");

            TextView messageLabel = rootView.findViewById(R.id.message);
            messageLabel.setText(message);

            // The resolution is read once, when the view is built. The database is opened and
            // closed around this single lookup, and the value is sent as "res" with both buttons'
            // events.
            DownloadDatabase dbDownload = new DownloadDatabase(getContext());
            dbDownload.open();
            String res = dbDownload.getResolution(episode_id);
            dbDownload.close();
            cancelButton = rootView.findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        String event = "CANCEL";
                        // The event name depends only on the message: REMOVE when it equals the
                        // remove-download string, otherwise CANCEL. The "type" value "cancel"
                        // marks this button.
                        if (message.equals(getString(R.string.download_remove_download_message))) {
                            event = "REMOVE";
                        }
                        Telemetry.logEventWithExtras(getActivity(), "VIDEO_DOWNLOAD", event,
                                episode_id + "", "EPISODE", 0L, "success", "",
                                new JSONObject().put("type", "cancel").put("episode_name", episode_name)
                                        .put("source", "EPISODE_PAGE")
                                        .put("res", res),
                                new JSONObject().put("session_id", SESSION_ID));


                    } catch (Exception e) {
                        // A failure while building the JSON or logging is printed and ignored, so
                        // the dialog still closes.
                        e.printStackTrace();
                    }
                    dismiss();
                }
            });
            okButton = rootView.findViewById(R.id.btn_ok);
            // This label is replaced just below by one of two labels, chosen by the message.
            okButton.setText(getString(R.string.global_yes_remove));

            if (message.equals(getString(R.string.download_remove_download_message))) {
                okButton.setText(getText(R.string.global_yes_remove));
            } else {
                okButton.setText(getText(R.string.global_yes_cancel));
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        String event = "CANCEL";
                        // Same rule as the cancel button: the event name follows the message, and
                        // "type" is "ok" for this button.
                        if (message.equals(getString(R.string.download_remove_download_message))) {
                            event = "REMOVE";
                        }
                        Telemetry.logEventWithExtras(getActivity(), "VIDEO_DOWNLOAD", event,
                                episode_id + "", "EPISODE", 0L, "success", "",
                                new JSONObject().put("type", "ok").put("episode_name", episode_name)
                                        .put("source", "EPISODE_PAGE")
                                        .put("res", res),
                                new JSONObject().put("session_id", SESSION_ID));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only this button reports confirmation, after logging and before closing. The
                    // cancel button just dismisses.
                    listener.onRemoveConfirmed(episode_id);
                    dismiss();
                }
            });


        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.70f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The width is 260 dp, converted with the activity, and the height wraps the content. The
        // area behind is dimmed at 70%.
        final int dialogWidth = (int) AppUtils.dpToPx(getActivity(), 260);
        final int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(dialogWidth, dialogHeight);
    }
}
