// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.controller;

import android.app.AlertDialog;
import android.net.Uri;
import android.util.Pair;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.event.EventType;
import com.brightcove.player.view.BaseVideoView;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A video view's captions: on/off, the chosen language, and the captions dialog (Off or one of
 * the view's subtitle languages; OK applies the choice and emits captionsDialogOk).
 */
public class BrightcoveClosedCaptioningController {

    private final BaseVideoView videoView;
    private final List<Pair<Uri, BrightcoveCaptionFormat>> sources;
    private final BooleanSupplier enabled;
    private String localeCode = "";

    /** The view's subtitle sources (read only here) and its captioning flag. */
    public BrightcoveClosedCaptioningController(BaseVideoView videoView,
            List<Pair<Uri, BrightcoveCaptionFormat>> sources, BooleanSupplier enabled) {
        this.videoView = videoView;
        this.sources = sources;
        this.enabled = enabled;
    }

    public boolean isCaptioningEnabled() {
        return enabled.getAsBoolean();
    }

    public void setLocaleCode(String localeCode) {
        this.localeCode = localeCode == null ? "" : localeCode;
    }

    public void showCaptionsDialog() {
        final String[] codes = new String[sources.size() + 1];
        String[] labels = new String[codes.length];
        codes[0] = "";
        labels[0] = "Off";
        int checked = 0;
        for (int i = 0; i < sources.size(); i++) {
            codes[i + 1] = sources.get(i).second.language();
            labels[i + 1] = codes[i + 1];
            if (isCaptioningEnabled() && codes[i + 1].equals(localeCode)) {
                checked = i + 1;
            }
        }
        final int[] choice = {checked};
        new AlertDialog.Builder(videoView.getContext())
                .setTitle("Captions")
                .setSingleChoiceItems(labels, checked, (dialog, which) -> choice[0] = which)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    videoView.setClosedCaptioningEnabled(choice[0] > 0);
                    if (choice[0] > 0) {
                        setLocaleCode(codes[choice[0]]);
                    }
                    videoView.getEventEmitter().emit(EventType.CAPTIONS_DIALOG_OK);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
