/*
 * A confirmation dialog for removing or cancelling an episode's download. The message text picks
 * the OK label and the telemetry event name. When the view is created, the episode's stored
 * resolution is read from the download database. Both buttons log an event tagged with that
 * resolution. Only OK notifies the target-fragment listener, with the episode id and list
 * position, and then dismisses.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import utilities.AppUtils;

import org.json.JSONObject;

public class RemoveVideoDialogFragment extends DialogFragment {

    RemoveVideoListener listener;
    TextView cancelButton, okButton;

    /**
     * The episode name and the page are only used as telemetry fields.
     */
    public static RemoveVideoDialogFragment newInstance(String EpisodeId, String EpisodeName, String message, int position, String PAGE) {
        RemoveVideoDialogFragment fragment = new RemoveVideoDialogFragment();
        Bundle args = new Bundle();
        args.putString("episode_id", EpisodeId);
        args.putString("message", message);
        args.putInt("position", position);
        args.putString("PAGE", PAGE);
        args.putString("episode_name", EpisodeName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Like the download dialog, the listener is the target fragment and not the activity.
            listener = (RemoveVideoListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement RemoveVideoDialogInMyWatchListFragmentListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_remove_video, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final String episode_id = getArguments().getString("episode_id");
        // The message is compared with equals below, so callers must supply one.
        final String message = getArguments().getString("message");
        final int position = getArguments().getInt("position");
        final String PAGE = getArguments().getString("PAGE");
        final String episode_name = getArguments().getString("episode_name");

        TextView messageTextView = (TextView) view.findViewById(R.id.message);
        messageTextView.setText(message);
        // The database is opened and closed around one lookup. Both click handlers capture the
        // result, so it is not read again on click.
        DownloadDatabase downloadDatabase = new DownloadDatabase(getContext());
        downloadDatabase.open();
        String res = downloadDatabase.getResolution(episode_id);
        downloadDatabase.close();
        cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // REMOVE only when the message exactly equals the remove-download string,
                    // otherwise CANCEL. The type field tells which button was pressed.
                    String eventName = (message.equals(getString(R.string.download_remove_download_message))) ? "REMOVE" : "CANCEL";
                    Telemetry.logEvent(getActivity(), "VIDEO_DOWNLOAD", eventName, episode_id + "", "EPISODE", 0L, "success", "", new JSONObject()
                            .put("type", "cancel")
                            .put("episode_name", episode_name)
                            .put("source", PAGE)
                            .put("res", res));
                } catch (Exception e) {
                    // A telemetry or JSON failure is printed and ignored, so dismiss still runs.
                    e.printStackTrace();
                }
                dismiss();
            }
        });
        okButton = (TextView) view.findViewById(R.id.btn_ok);
        // Uses the same message comparison as the event name, so label and event always agree.
        if (message.equals(getString(R.string.download_remove_download_message)))
            okButton.setText(getText(R.string.global_yes_remove));
        else
            okButton.setText(getText(R.string.global_yes_cancel));
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String eventName = (message.equals(getString(R.string.download_remove_download_message))) ? "REMOVE" : "CANCEL";
                    Telemetry.logEvent(getActivity(), "VIDEO_DOWNLOAD", eventName, episode_id + "", "EPISODE", 0L, "success", "", new JSONObject()
                            .put("type", "ok")
                            .put("episode_name", episode_name)
                            .put("source", PAGE)
                            .put("res", res));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called after logging and before dismiss.
                listener.onRemoveConfirmed(episode_id, position);
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.7f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Fixes the width at 260 dp in pixels; the height wraps the content.
        final int width = (int) AppUtils.dpToPx(getActivity(), 260.0f);
        window.setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface RemoveVideoListener {
        void onRemoveConfirmed(String episodeId, int position);
    }

}
