package com.mellenex.tvfplay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellenex.tvfplay.model.episode.PlaybackSourceData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import unnamed.FeedItem;
import unnamed.Telemetry;

import utilities.rest.RxApiClient;

/**
 * Plays one episode full screen. Started either for a saved download ("saved_video" with
 * "is_already_offline"), whose decrypted copy the saved-videos list has left in files/temp.mp4,
 * or for an episode of the catalogue ("id", with its category, series and season ids), whose
 * stream address the playback service gives. A saved download is handed back on finishing, with
 * its list "position", for the list to refresh its row.
 */
public class LocalPlayerEpisodeActivity extends AppCompatActivity {

    /** Where the saved-videos list decrypts a download before starting this screen. */
    static final String DECRYPTED_FILE = "temp.mp4";

    private VideoView videoView;
    private Disposable playbackRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(player -> finish());

        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_already_offline", false)) {
            play(Uri.fromFile(new File(getFilesDir(), DECRYPTED_FILE)), null);
        } else {
            loadStream(intent.getStringExtra("id"));
        }
    }

    private void play(Uri uri, Map<String, String> headers) {
        videoView.setVideoURI(uri, headers);
        videoView.start();
    }

    /** Asks the playback service for the episode's stream; its signed cookies go with the stream requests. */
    private void loadStream(String episodeId) {
        long startTime = System.currentTimeMillis();
        playbackRequest = RxApiClient.instance.getMsUrlHost().getPlaybackUrl(episodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    PlaybackSourceData data = response.getData();
                    if (data == null || TextUtils.isEmpty(data.getManifest_url())) {
                        finish();
                        return;
                    }
                    Map<String, String> headers = new HashMap<>();
                    if (data.getSigned_cookie() != null && !data.getSigned_cookie().isEmpty()) {
                        StringBuilder cookies = new StringBuilder();
                        for (Map.Entry<String, String> cookie : data.getSigned_cookie().entrySet()) {
                            cookies.append(cookie.getKey()).append("=").append(cookie.getValue()).append("; ");
                        }
                        headers.put("Cookie", cookies.toString());
                    }
                    play(Uri.parse(data.getManifest_url()), headers);
                }, error -> {
                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime,
                            "API_ERROR", error.getMessage(), -1, "ms/api/episode/playback/url/" + episodeId, "PLAYBACK", "get");
                    finish();
                });
    }

    @Override
    public void finish() {
        FeedItem savedVideo = getIntent().getParcelableExtra("saved_video");
        if (savedVideo != null) {
            Intent result = new Intent();
            result.putExtra("position", getIntent().getIntExtra("position", -1));
            result.putExtra("saved_video", savedVideo);
            setResult(RESULT_OK, result);
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        if (playbackRequest != null) {
            playbackRequest.dispose();
        }
        videoView.stopPlayback();
        super.onDestroy();
    }
}
