/*
 * Shows a compact cast control strip as a fragment. It binds title, subtitle, artwork, progress,
 * seek bar and play/pause views to a Cast UI media controller, and a tap on the strip opens the
 * expanded controller. onAttach must run before onCreateView, which casts the stored context to an
 * Activity to build the controller. onDestroyView disposes that controller.
 */
package chromecast;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.android.gms.cast.framework.media.widget.CastSeekBar;
import com.google.android.gms.cast.framework.media.widget.ControlButtonsContainer;
import com.mellenex.tvfplay.R;

public class CastMiniController extends Fragment implements ControlButtonsContainer {
    private UIMediaController mediaController;
    private Context context;

    @Override
    public UIMediaController getUIMediaController() {
        return mediaController;
    }

    @Override
    public int getButtonSlotCount() {
        // Reporting zero slots offers no extra control buttons, so the two slot lookups below
        // return placeholders.
        return 0;
    }

    @Override
    public int getButtonTypeAt(int slotPosition) throws IndexOutOfBoundsException {
        return 0;
    }

    @Override
    public ImageView getButtonImageViewAt(int slotPosition) throws IndexOutOfBoundsException {
        return null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for onCreateView, which uses it as the controller's Activity and to load drawables.
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mini_control_upgraded,container,false);
        mediaController = new UIMediaController((Activity) context);
        view.setClickable(true);
        CastSeekBar seekBar = view.findViewById(R.id.sbMiniControllerUpgraded);
        ImageView pausePlay = view.findViewById(R.id.ivPausePlayMiniUpgraded);
        ImageView artwork = view.findViewById(R.id.ivMiniControllerUpgraded);
        TextView title = view.findViewById(R.id.tvHeadMiniControllerUpgraded);
        TextView subtitle = view.findViewById(R.id.tvSubHeadMiniControllerUpgraded);
        mediaController.bindTextViewToMetadataOfCurrentItem(subtitle,MediaMetadata.KEY_SUBTITLE);
        mediaController.bindTextViewToMetadataOfCurrentItem(title,MediaMetadata.KEY_TITLE);
        ImageHints imageHints = new ImageHints(0,1,2);
        mediaController.bindImageViewToImageOfCurrentItem(artwork,imageHints,R.drawable.bg_black);
        ProgressBar progressBar = view.findViewById(R.id.pbMiniUpgraded);
        mediaController.bindProgressBar(progressBar);
        mediaController.bindSeekBar(seekBar);
        // Below API 21 the play and pause drawables come from raw resource IDs; from 21 on, the
        // named play and pause drawables are used. Both branches share the stop drawable, the
        // progress bar and the final flag.
        if (Build.VERSION.SDK_INT < 21) {
            mediaController.bindImageViewToPlayPauseToggle(pausePlay,context.getResources().getDrawable(2131231402),
                    context.getResources().getDrawable(2131231400),
                    context.getResources().getDrawable(R.drawable.cast_ic_mini_controller_stop),progressBar,true);
        } else {
            mediaController.bindImageViewToPlayPauseToggle(pausePlay,context.getResources().getDrawable(R.drawable.ic_play_upgraded),
                    context.getResources().getDrawable(R.drawable.ic_pause_upgraded),
                    context.getResources().getDrawable(R.drawable.cast_ic_mini_controller_stop),progressBar,true);
        }
        mediaController.bindViewToLaunchExpandedController(view);
        // Starts hidden; the binding on the next line shows the strip while a media session is
        // active and sets it back to GONE when none is.
        view.setVisibility(View.GONE);
        mediaController.bindViewVisibilityToMediaSession(view,View.GONE);
        return view;


    }

    @Override
    public void onDestroyView() {
        if (mediaController != null) {
            // Disposing releases the bindings made in onCreateView. Nulling the field lets a later
            // onCreateView build a fresh controller and keeps getUIMediaController from handing
            // out a disposed one.
            mediaController.dispose();
            mediaController = null;
        }
        super.onDestroyView();
    }
}
