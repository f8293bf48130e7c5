/*
 * Asks the user to confirm removing a downloaded episode or cancelling a running download, telling
 * the two apart by comparing the passed message with the remove-download message string. Both
 * buttons log a telemetry event that includes the episode's stored resolution. Only OK calls the
 * listener taken from the target fragment, and each button then closes the dialog.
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

import org.json.JSONObject;

import utilities.AppUtils;

public class RemoveVideoDialogFragment2 extends DialogFragment {

    /**
     * Taken from the target fragment in onAttach; a missing target leaves it null, since casting
     * null does not throw.
     */
    RemoveListener listener;
    TextView cancelButton;
    TextView okButton;

    /**
     * The title is stored under the episode_name key, and onCreateView reads it back under that
     * key.
     */
    public static RemoveVideoDialogFragment2 newInstance(String id, String title, String message) {
        RemoveVideoDialogFragment2 fragment = new RemoveVideoDialogFragment2();
        Bundle args = new Bundle();
        args.putString("episode_id", id);
        args.putString("message", message);
        args.putString("episode_name", title);

        fragment.setArguments(args);
        return fragment;
    }

    public interface RemoveListener {
        void onCancelDownload(String videoId);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.listener = (RemoveListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RemoveVideoDialogInSeasonFragmentListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_remove_video, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final String id = getArguments().getString("episode_id");
        String message = getArguments().getString("message");

        // Holds the episode name, despite the variable's name; telemetry sends it as episode_name.
        String seriesId = getArguments().getString("episode_name");
        TextView messageTextView = (TextView) view.findViewById(R.id.message);
        messageTextView.setText(message);

        // The database is opened for this single lookup and closed right after, so the resolution
        // is fixed at the moment the view is built.
        DownloadDatabase db = new DownloadDatabase(getContext());
        db.open();
        String resolution  = db.getResolution(id) ;
        db.close();

        cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The same message comparison picks REMOVE or CANCEL here and sets the OK
                    // label below, so the two stay in step.
                    String type = message.equals(getString(R.string.download_remove_download_message)) ? "REMOVE" :"CANCEL";
                    // Concatenating with an empty string turns a null id into the text "null".
                    Telemetry.logEventDelegate(getActivity(), "VIDEO_DOWNLOAD", type, ""+id, "EPISODE", 0, "success", "", new JSONObject().put("type", "cancel").put("episode_name", seriesId).put("source", "SERIES_PAGE").put("res", resolution));
                } catch (Exception e) {
                    // Telemetry errors, including JSON ones, are only printed, so dismiss still
                    // runs.
                    e.printStackTrace();
                }

                dismiss();
            }
        });

        okButton = (TextView) view.findViewById(R.id.btn_ok);

        if (message.equals(getString(R.string.download_remove_download_message))) {
            okButton.setText(getText(R.string.global_yes_remove));
        } else {
            okButton.setText(getText(R.string.global_yes_cancel));
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String type = message.equals(getString(R.string.download_remove_download_message)) ? "REMOVE" :"CANCEL";
                    Telemetry.logEventDelegate(getActivity(), "VIDEO_DOWNLOAD", type, id, "EPISODE", 0, "success", "", new JSONObject().put("type", "ok").put("episode_name", seriesId).put("source", "SERIES_PAGE").put("res", resolution));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Called the same way in remove and cancel modes; only the id is passed.
                listener.onCancelDownload(id);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        /** Change the back dim (aka dim amount) */
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.7f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Width is fixed at 260 dp in pixels, and height follows the content.
        window.setLayout((int) AppUtils.dpToPx(getActivity(), 260.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
