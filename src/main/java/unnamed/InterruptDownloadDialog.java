/*
 * Shows a small dimmed dialog that lets the user pause, resume or cancel a download. newInstance
 * stores the episode id and current download status in the arguments. onAttach picks the listener,
 * and onCreateView inflates the layout. bindViews then shows the pause-or-resume row only for the
 * two known statuses, and each click reports an action code before dismissing. onStart fixes the
 * width at 260 dp and dims what lies behind.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import utilities.AppUtils;

public class InterruptDownloadDialog extends DialogFragment {
    private DownloadActionListener listener;
    private ImageView statusIcon;
    private TextView statusText;

    /**
     * Arguments survive the fragment being recreated, unlike constructor fields, so bindViews
     * reads the status back from them.
     */
    public static InterruptDownloadDialog newInstance(String episodeId, int downloadStatus) {
        InterruptDownloadDialog fragment = new InterruptDownloadDialog();
        Bundle args = new Bundle();
        args.putString("episode_id", episodeId);
        args.putInt("download_status", downloadStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Shown from a fragment, its target fragment listens; shown from an activity (the
            // episode screen), the activity does when it implements the listener.
            this.listener = (DownloadActionListener) (getTargetFragment() != null ? getTargetFragment()
                    : context instanceof DownloadActionListener ? context : null);
        } catch (ClassCastException unused) {
            // Only the target-fragment branch can fail the cast, because the activity is checked
            // with instanceof first; when neither applies the listener stays null and clicks just
            // dismiss.
            throw new ClassCastException(getActivity().toString() + " must implement DialogItemClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.dialog_interrupt_download_video, null);
        // Tapping outside closes the dialog without reporting any action to the listener.
        getDialog().setCanceledOnTouchOutside(true);
        if (getDialog().getWindow() != null) {
            // It has to be requested before the dialog's content is set, which happens after this
            // method returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        bindViews(inflate);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 0.7 darkens the screen behind the dialog; the flag is what makes the window manager
        // apply that dim.
        attributes.dimAmount = 0.7f;
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // -2 is LayoutParams.WRAP_CONTENT, so the height follows the content while the width is
        // 260 dp converted to pixels.
        window.setLayout((int) AppUtils.dpToPx(getActivity(), 260.0f), -2);
    }

    private void bindViews(View view) {
        int downloadStatus = getArguments().getInt("download_status");
        LinearLayout pauseResumeLayout = (LinearLayout) view.findViewById(R.id.ll_resume_pause);
        LinearLayout cancelLayout = (LinearLayout) view.findViewById(R.id.ll_cancel);
        statusIcon = (ImageView) view.findViewById(R.id.iv_resume_pause);
        statusText = (TextView) view.findViewById(R.id.txt_status);

        // Hidden first so that any status other than 901 or 902 leaves only the cancel row
        // visible.
        pauseResumeLayout.setVisibility(View.GONE);
        // Status 901 offers pausing (action 902), status 902 offers resuming (action 901); otherwise no action
        int action = -1;
        if (downloadStatus == 901) {
            String text = getString(R.string.download_pause_download);
            showStatus(text, R.drawable.ic_dialog_download_pause, pauseResumeLayout);
            action = 902;
        } else if (downloadStatus == 902) {
            String text = getString(R.string.download_resume_download);
            showStatus(text, R.drawable.ic_dialog_download_resume, pauseResumeLayout);
            action = 901;
        }

        // Copied into an effectively final local because the anonymous click listener below can
        // only capture such variables.
        int finalAction = action;

        pauseResumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the click still closes the dialog, it just reports nothing.
                if (listener != null) {
                    int action = finalAction;
                    listener.onDownloadAction(action);
                }
                dismiss();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // 905: cancel the download
                    listener.onDownloadAction(905);
                }
                dismiss();
            }
        });
    }

    private void showStatus(String text, int iconId, LinearLayout pauseResumeLayout) {
        // Shared by both known statuses; the same icon and text views show either pause or resume.
        pauseResumeLayout.setVisibility(View.VISIBLE);
        statusText.setText(text);
        statusIcon.setImageResource(iconId);
    }
}
