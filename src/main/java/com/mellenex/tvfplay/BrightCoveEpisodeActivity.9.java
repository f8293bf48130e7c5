package com.mellenex.tvfplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.event.Event;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import customobjects.Episode;
import customobjects.RelatedItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.AdEventSource;
import unnamed.AnalyticsTracker;
import unnamed.PlaybackEvents;
import unnamed.PlayerInfo;
import unnamed.PlayerStateListener;
import unnamed.RemoveWatchlistDialog;
import unnamed.ResolutionDialog;
import utilities.ApiClient;
import utilities.ApiFetcher;
import utilities.ApiHelper;
import utilities.CustomProgressDialog;
import videodownloadmanager.OfflineStore;

public class BrightCoveEpisodeActivity extends com.mellenex.tvfplay.baseactivities.BaseVideoActivity implements ResolutionDialog.Listener, AdEventSource.Listener, PlaybackEvents.Listener, RemoveWatchlistDialog.RemoveWatchlistListener, PlayerStateListener,
        ApiFetcher.EpisodeApiFetcher.EpisodeFetcherListener, ApiFetcher.ReadNotificationFetcher.ReadNotificationListener, ApiFetcher.CommentFetcher.CommentFetcherListener {
    private static boolean isActivityVisible;
    private Handler mainHandler;
    private String parentPage = "";
    private PlayerInfo layoutListener;
    int captionTrackCount;

    List captionSources;
    private String subtitleLanguage = "";
    ArrayList<RelatedItem> resolutions = new ArrayList<>();
    ArrayList<RelatedItem> encryptedVideoFiles = new ArrayList<>();
    Integer selectedIndex = -1;
    String mediaUrl = "";
    ImageView bottomWatchlistIcon;
    TextView bottomShareText;
    ImageView bottomShareIcon;
    LinearLayout addWatchlistBottomContainer;
    ScrollView bottomScrollView;
    Integer pendingResolution = -1;
    private Toolbar toolbar;
    String episodeUrl = "";

    TextView durationText2;
    private Handler progressHandler2 = new Handler();
    ImageView downloadActionIcon;
    Catalog catalog;
    MediaRouteButton mediaRouteButton;
    ImageView logoImage;
    OrientationEventListener orientationListener;
    private ImageView closeIcon;
    TextView errorText;
    int playedDuration = 0;
    boolean isBuffering = false;
    boolean isTrackingActive = false;
    LinearLayout bottomBar;
    private String contentId = "";
    private String episodeName = "";

    private boolean downloading = false;
    boolean durationLoggingDisabled = false;

    Episode episode;

    private void reportPlayerError2(Event event) {
        try {
            JSONObject metaData = new JSONObject();
            try {
                if (event.properties != null) {
                    for (Map.Entry<String, Object> entry : event.properties.entrySet()) {
                        metaData.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception ignored) {
            }
            JSONObject renditionJson = null;
            if (layoutListener != null) {
                renditionJson = layoutListener.getRenditionJson();
            }
            String errorResponse = "error";
            if (event.properties != null && event.properties.keySet().contains("message")) {
                errorResponse = (String) event.properties.get("message");
            }

            AnalyticsTracker.trackPlayerError(getApplicationContext(),
                    "PLAYER_EXCEPTION",
                    episode.getShow().getId(),
                    episode.getId(),
                    "EPISODE",
                    0L,
                    "failure",
                    "brightcove",
                    "6.2.2",
                    errorResponse,
                    metaData.toString(),
                    new JSONObject()
                            .put("type", "brightcove".toLowerCase())
                            .put("player_version", "6.2.2")
                            .put("source", "emitter_error"),
                    0,
                    renditionJson,
                    getSessionJson()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toolbar.setVisibility(View.VISIBLE);
        if (requestCode == 1115 && resultCode == 1115 && data != null) {
            isActivityVisible = true;
            ApiClient.getInstance().rotateSession();
            Bundle extras = data.getExtras();
            extras.putBoolean("is_fullscreen", baseVideoView.isFullScreen());
            data.putExtras(extras);
            startActivity(data);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public void onAdEvent(String source, String action, JSONObject json) {
        try {
            JSONObject extras = new JSONObject();
            extras.put("ad_serve_type", adServeType);
            if (!TextUtils.isEmpty(adCampaignId)) {
                extras.put("ad_campaign_id", adCampaignId);
            }
            if (!TextUtils.isEmpty(adUnitId)) {
                extras.put("ad_unit_id", adUnitId);
            }
            extras.put("source", "EPISODE_PAGE");
            extras.put("type", "brightcove");
            extras.put("episode_name", episodeName);
            if (adPodIndex >= 0) {
                extras.put("title", adPodIndex == 0 ? "PREROLL" : "MIDROLL");
            }
            if (source.equals("AD_SKIP") && adsManager != null) {
                extras.put("player_seek_time", (int)(adsManager.getAdProgress().getCurrentTime() * 1000));
            }
            AnalyticsTracker.trackAdEvent(getApplicationContext() , "LINEAR_AD", source, contentId, "EPISODE", 0L, action, json, extras, adAnalyticsData, adAnalyticsExtras, getSessionJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getDownloadProgressText() {
        try {
            String downloadProgess = OfflineStore.getInstance(this).getDownloadProgress(Long.parseLong(episode.getId()));
            Log.e("nasnas1","getDownloadProgress===="+downloadProgess+"");
            if (!downloadProgess.trim().equals("")) {
                return " " + downloadProgess + "%";
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private class CommentBridge {

        @JavascriptInterface
        public void commentAdded(String cmid) {
            String[] myCmids = cmid.split("_");
            submitComment(1, myCmids[0]);
        }

        @JavascriptInterface
        public void commentLoaded() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCommentsView();
                }
            });
        }

        @JavascriptInterface
        public void commentRemoved(String cmid) {
            String[] myCmids = cmid.split("_");
            submitComment(0, myCmids[0]);
        }
    }

    private void showSkeleton() {
        bottomScrollView = (ScrollView) findViewById(R.id.bottom_scrollview);
        Animation imageLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.skeleton_alpha_animation);
        findViewById(R.id.comment_skeleton).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_animate_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_animate_layout).setAnimation(imageLoadingAnimation);
    }

    @Override
    protected void hideCloseButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && closeIcon != null && closeIcon.getVisibility() == View.VISIBLE) {
            closeIcon.animate().alpha(0.0f).setDuration(500).setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    closeIcon.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void dismissSnackbar() {
        if (errorText.getVisibility() != View.VISIBLE) {
            final Snackbar snackbar = ApiHelper.getSnackbar(this, getRootLayout());
            snackbar.getView().post(new Runnable() {
                @Override
                public void run() {
                    if (snackbar != null)
                        snackbar.dismiss();
                }
            });
        }
    }

    private void startPlayTracking() {
        isBuffering = false;
        isTrackingActive = true;
        progressHandler2.removeCallbacks(trackingTicker);
        progressHandler2.post(trackingTicker);
    }

    private void stopPlayTracking(long position, long overridePosition) {
        reportProgress(position, overridePosition);
        isTrackingActive = false;
        progressHandler2.removeCallbacks(trackingTicker);
    }

    // Returns the position to report, kept between 0 and 5 hours, or -1 without a player
    private long clampPosition(long position, long overridePosition) {
        if (baseVideoView != null) {
            if (overridePosition != 0L) {
                position = overridePosition;
            }
            if (position <= 0L) {
                position = 0L;
            } else if (position >= 18000000L) {
                position = 18000000L;
            }
            return position;
        }
        return -1L;
    }

    private void sendPlayedDuration(long seekTime, long duration) throws Exception {
        if (durationLoggingDisabled) {
            return;
        }
        JSONObject extras = new JSONObject();
        extras.put("source", parentPage);
        extras.put("player_seek_time", seekTime);
        extras.put("type", "brightcove");
        if (isActivityVisible) {
            AnalyticsTracker.trackEvent(this, "PLAYED_DURATION", episode.getShow().getId(), episode.getId(), "EPISODE", duration * 1000L, "success", "", extras, getPreviousSessionJson());
        } else {
            AnalyticsTracker.trackEvent(this, "PLAYED_DURATION", episode.getShow().getId(), episode.getId(), "EPISODE", duration * 1000L, "success", "", extras, getSessionJson());
        }
    }

    private void reportProgress(long position, long overridePosition) {
        try {
            long seekTime = clampPosition(position, overridePosition);
            if (seekTime > 0L) {
                sendPlayedDuration(seekTime, playedDuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject getSessionJson() {
        JSONObject sessionJson = new JSONObject();
        try {
            sessionJson.put("session_id", ApiClient.getInstance().getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sessionJson;
    }

    private JSONObject getPreviousSessionJson() {
        JSONObject sessionJson = new JSONObject();
        try {
            sessionJson.put("session_id", ApiClient.getInstance().getPreviousSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sessionJson;
    }

    private class ManifestFetchTask extends AsyncTask<String, Void, ArrayList<RelatedItem>> {
        private Video video;
        private JSONObject metadata;

        ManifestFetchTask(Video video, JSONObject metadata) {
            this.video = video;
            this.metadata = metadata;
        }

        @Override
        protected ArrayList<RelatedItem> doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(60000);//60 seconds
                conn.setReadTimeout(30000);//30 seconds
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream in = conn.getInputStream();
                return parseMasterPlaylist(in, url);
            } catch (IOException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        // Collects the HLS variant streams with a supported height
        private ArrayList<RelatedItem> parseMasterPlaylist(InputStream in, URL manifestURL) {
            ArrayList<RelatedItem> linkMap = new ArrayList<>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                Pattern pattern = Pattern.compile("^#EXT-X-STREAM-INF:.*BANDWIDTH=(\\d+).*RESOLUTION=([\\dx]+).*");
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.matches()) {
                        line = reader.readLine();
                        URL url;
                        try {
                            url = new URL(line);
                        } catch (MalformedURLException e) {
                            url = new URL(manifestURL.getProtocol() + "://" + manifestURL.getHost() + "/" + line);
                        }
                        int width = Integer.parseInt(matcher.group(2).split("x")[0]);
                        int height = Integer.parseInt(matcher.group(2).split("x")[1]);
                        List<Integer> availableHeights = Arrays.asList(240, 270, 360, 480, 540, 720);
                        if (availableHeights.contains(height)) {
                            RelatedItem item = new RelatedItem(height, width, "", url.toString(), "", matcher.group(1));
                            linkMap.add(item);
                        }
                    }
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return linkMap;
        }

        @Override
        protected void onPostExecute(ArrayList<RelatedItem> streams) {
            super.onPostExecute(streams);
            if (streams != null && streams.size() > 0) {
                resolutions = streams;
                startPlayback();
            } else {
                Map<?, SourceCollection> mCatalog = video.getSourceCollections();
                Log.i("nononoo", "mCatalog=====2======" + mCatalog);
                for (Map.Entry<?, SourceCollection> entry : mCatalog.entrySet()) {
                    if (entry.getKey().toString().equals("video/mp4")) {
                        resolutions.clear();
                        for (Source source : entry.getValue().getSources()) {
                            if (source.getIntegerProperty("height") != null && source.getUrl() != null) {
                                RelatedItem relatedItem = new RelatedItem(source.getIntegerProperty("height"), "", source.getUrl(), "");
                                resolutions.add(relatedItem);
                            }
                        }
                    }
                }
                startPlayback();
            }
        }

        private void startPlayback() {
            filterResolutions();
            int selectedResolution;
            if (pendingResolution > -1) {
                selectedResolution = pendingResolution;
                selectedIndex = pendingResolution;
            } else {
                selectedResolution = ApiHelper.getIntPreference(BrightCoveEpisodeActivity.this, getString(R.string.setting), "brightcove_resolution", 0);
            }
            if (selectedResolution != 0 && resolutions.size() > selectedResolution) {
                RelatedItem videoSource = resolutions.get(selectedResolution);
                layoutListener.setAutoQuality(false);
                layoutListener.setSelectedResolution(videoSource);
                baseVideoView.add(Video.createVideo(videoSource.getUrl()));
                if (captionSources != null) {
                    for (Object ccInfo : captionSources) {
                        Pair<Uri, BrightcoveCaptionFormat> pair = (Pair<Uri, BrightcoveCaptionFormat>) ccInfo;
                        baseVideoView.addSubtitleSource(pair.first, pair.second);
                        subtitleLanguage = pair.second.language();
                    }
                }
            } else {
                baseVideoView.add(video);
                layoutListener.setAutoQuality(true);
            }
            // add closed caption track count
            if (captionSources != null) {
                for (Object ccInfo : captionSources) {
                    Pair<Uri, BrightcoveCaptionFormat> pair = (Pair<Uri, BrightcoveCaptionFormat>) ccInfo;
                    captionTrackCount++;
                }
            }
            if (metadata != null && metadata.length() > 0) {
                checkReadyState(false);
            } else {
                checkReadyState(true);
            }
        }
    }

    private enum SensorStateChangeActions {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    interface ActionCallback {
        void onFailed();

        void onFinished(String result);
    }

    private class DecryptTask extends AsyncTask<String, Integer, String> {

        CustomProgressDialog progressDialog;
        private ActionCallback callback;
        private Context context;
        private String sourcePath;
        private String keyType;

        DecryptTask(Context context, String sourcePath, String keyType, ActionCallback callback) {
            this.context = context;
            this.sourcePath = sourcePath;
            this.keyType = keyType;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CustomProgressDialog(context, R.style.ProgressDialog);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCancelButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DecryptTask.this.cancel(true);
                    dialog.dismiss();
                }
            });
            progressDialog.show();
            downloading = true;
        }

        protected String decryptFile(String... sUrl) {
            try {
                int bytesRead;
                long bytesWritten = 0L;
                FileInputStream fis;
                fis = new FileInputStream(sourcePath);
                File tempFile = new File(context.getFilesDir() + "/temp.mp4");
                FileOutputStream fos = new FileOutputStream(tempFile);
                Cipher cipher = Cipher.getInstance("ARC4");
                if (keyType.trim().equals("")) {
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_DEFAULT_ARC4_KEY".getBytes(), "ARC4"));
                } else {
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_ARC4_KEY".getBytes(), "ARC4"));
                }
                CipherOutputStream cos = new CipherOutputStream(fos, cipher);
                byte[] buffer = new byte[1024 * 1024];
                int availableBytes = fis.available();
                while ((bytesRead = fis.read(buffer)) >= 0) {
                    if (!isCancelled()) {
                        bytesWritten = bytesWritten + bytesRead;
                        publishProgress((int) ((bytesWritten * 100) / availableBytes));
                        cos.write(buffer, 0, bytesRead);
                    } else {
                        break;
                    }
                }
                cos.flush();
                cos.close();
                fis.close();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void updateProgress(Integer... progress) {
            progressDialog.setProgress(progress[0]);
        }

        protected void onDecryptDone(String result) {
            downloading = false;
            if (callback != null) {
                callback.onFinished(result);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            downloading = false;
            if (callback != null) {
                callback.onFailed();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected String doInBackground(String... params) {
            return decryptFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDecryptDone(result);
        }
    }
}
