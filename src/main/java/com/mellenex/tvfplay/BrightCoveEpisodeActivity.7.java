package com.mellenex.tvfplay;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;
import com.mellenex.tvfplay.baseactivities.BasePlayerActivity;

import customobjects.Episode;
import customobjects.NextEpisode;
import customobjects.RelatedItem;

import customview.font.AvenirBoldTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import unnamed.AnalyticsTracker;
import unnamed.ApiCall;
import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.AppSettings;
import unnamed.BitmapTarget;
import unnamed.DownloadQueue;
import unnamed.EpisodeApi;
import unnamed.EpisodeDetails;
import unnamed.GlideTransition;
import unnamed.OptionsDialog;
import unnamed.PinDialog;
import unnamed.PlayerEventListener;
import unnamed.RemoveWatchlistDialog;
import unnamed.ResolutionDialog;
import unnamed.WatchlistResponse;
import utilities.ApiFetcher;
import utilities.AppUtils;

public class BrightCoveEpisodeActivity extends BasePlayerActivity implements ResolutionDialog.ResolutionListener,
        OptionsDialog.OptionsListener,
        PinDialog.PinListener,
         RemoveWatchlistDialog.RemoveWatchlistListener, PlayerEventListener,
        ApiFetcher.EpisodeFetcher.EpisodeFetcherListener,
        ApiFetcher.ReadNotificationFetcher.ReadNotificationListener,
        ApiFetcher.CommentFetcher.CommentFetcherListener {

    String baseUrl;
    WebView commentWebView;
    ImageView likeButton;
    ImageView downloadIcon;
    ImageView downloadIcon2;
    LinearLayout actionBarLayout;
    RelativeLayout captionQualityLayout;
    TextView errorText;
    boolean actionBarShown;
    FrameLayout playerContainer;
    LinearLayout errorLayout;
    LinearLayout cancelCommentsButton;
    ImageView moreIcon;
    TextView titleText;
    LinearLayout bottomBar;
    LinearLayout actionLayout;
    ProgressBar loadingBar;
    RelativeLayout errorLayout2;
    ObjectAnimator progressAnimator;
    ProgressBar downloadProgressBar;
    long lastUpdateTimestamp;
    TextView durationText;
    int mAccentColor;
    LinearLayout optionsLayout;
    ImageView bottomLikesIcon;
    ImageView bottomShareIcon;
    ImageView downloadActionIcon;
    ImageView bottomWatchlistIcon;
    TextView durationText2;
    TextView bottomShareText;
    TextView downloadLabel;
    TextView bottomWatchlistText;
    int mAccentColor2;
    public EpisodeApi episodeApi;
    ScrollView bottomScrollView;
    AppSettings appSettings;
    RelativeLayout playerContainer2;
    private com.google.android.gms.analytics.g mTracker;
    private DownloadQueue downloadQueue;
    private ApiFetcher.CommentFetcher apiFetcher;
    Episode episode;
    private LinearLayout episodeDetailsContainer;
    private ImageView fullscreenButton2;
    private AvenirBoldTextView episodeTitleView;
    private AvenirBoldTextView episodeDescriptionView;
    EpisodeDetails episodeBean;
    Catalog catalog;
    Video video;
    MediaRouteButton mediaRouteButton;
    List mediaList;
    OrientationEventListener orientationListener;
    LinearLayout contentLayout;
    LinearLayout secondaryLayout;
    ImageView rewindButton;
    String headerHtml;
    String footerHtml;
    ArrayList<RelatedItem> relatedItems = new ArrayList<>();
    boolean isAutoPlay = true;
    String selectedIndex = "0";
    boolean pausedByUser = false;
    boolean hideActionBar = false;
    boolean isRotationLocked = false;
    private Uri pendingUri = null;
    boolean isLiked = false;
    boolean controlsVisible2 = false;
    String episodeStatus = "";
    boolean isBackPressed = false;

    // Receives the callbacks of the comments page shown in the web view
    private class CommentBridge{
        @JavascriptInterface
        public void commentAdded(String params){
            // Only the part before the first underscore is used; a value with no underscore is
            // passed whole.
            String [] args = params.split("_");
            submitComment(1, args[0]);
        }
        @JavascriptInterface
        public void commentLoaded(){
            // JavascriptInterface methods are called on a WebView background thread, so the view
            // change is posted to the main thread; commentAdded and commentRemoved do not post.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCommentsView();
                }
            });
        }
        @JavascriptInterface
        public void commentRemoved(String params){
            String [] args = params.split("_");
            submitComment(0, args[0]);
        }
    }

    interface ActionCallback {
        void onFinished();

        void onFailed(String errorMessage);
    }


    /**
     * Steps of the forced-rotation watch; null means nothing is being watched.
     */
    private enum SensorStateChangeActions {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    };
    private SensorStateChangeActions orientationState;
    private void initOrientationListener(boolean watchingRotation){
        // A new listener replaces any earlier one; it starts enabled only when watchingRotation is
        // true, and it reacts only once orientationState is set.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // After a forced orientation change, waits until the device is actually turned
                // to that orientation and back before releasing the lock to the system rotation setting.
                //CASE1, CHANGE ORIENTATION FROM LANDSCAPE TO PORTRAIT
                if(orientationState!=null&&orientationState== SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES && (orientation>=60&&orientation<=120 || orientation>=240&&orientation<=300)){
                    // The device has reached landscape (60–120 or 240–300 degrees); now wait for
                    // it to come back near upright before releasing the lock.
                    orientationState = SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD;

                }else if(orientationState!=null&&orientationState== SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD && (orientation<=40||orientation>=320)){
                    // Rotation is released only when the system auto-rotate setting is on;
                    // otherwise the forced orientation stays locked, but the listener still stops
                    // below.
                    boolean autoRotateOn = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
                    if (autoRotateOn) {
                        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


                    }

                    // Clearing the state and disabling the listener makes this a one-shot watch; a
                    // new forced switch must set orientationState and enable a listener again.
                    orientationState = null;
                    orientationListener.disable();
                }

                //------CASE2 , CHANGE ORIENTATION PORTRAIT TO LANDSCAPE
                else if(orientationState!=null&&orientationState== SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES && (orientation>=300&&orientation<=359||orientation>=0&&orientation<=45)){
                    // The device has reached portrait (300–359 or 0–45 degrees); now wait for a
                    // landscape reading before releasing the lock.
                    orientationState = SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_STANDARD;

                }else if(orientationState!=null&&orientationState== SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_STANDARD && (orientation<=300&&orientation>=240||orientation<=130&&orientation>=60)){
                    // Same release rule as the landscape case: unlock only when auto-rotate is on.
                    boolean autoRotateOn = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
                    if (autoRotateOn) {
                        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


                    }

                    orientationState = null;
                    orientationListener.disable();
                }


            }
        };
        if(watchingRotation){
            orientationListener.enable();
        }
    }


    public void likeEpisode(){
        // Sends isLiked as it stands ("1" liked, "0" not); this method does not flip it.
        String [] args = AppUtils.buildLikeRequest(this.episode.getCategoryId(),this.episode.getSeriesId(),this.episode.getSeasonId(),this.episode.getEpisodeId(),isLiked?"1":"0");

        apiFetcher.fetch(this, "http://api-services.streaming.example/v2", args[0], args[1], this, "like_episode_api", false, episode,"LIKE");
    }

    @Override
    public void reportAdViewed() {
        //report that the ad unit has been viewed
        apiFetcher.fetch(this, "http://api-services.streaming.example/v2", "/api/unit/viewed", "ad_campaign_id="+adCampaignId+"&ad_unit_id="+adUnitId, this, "AD_UPDATE_STATUS_API", false, episode,"AD_UNIT_VIEWED");
    }

    public void toggleWatchlist(){
        Map<String,Object>fields = new HashMap<>();
        fields.put("category_id",episode.getCategoryId());
        fields.put("series_id",episode.getSeriesId());
        fields.put("season_id",episode.getSeasonId());
        fields.put("episode_id",episode.getEpisodeId());
        // Sends the current controlsVisible2 flag; the local state below follows the server's
        // answer, not this value.
        fields.put("watchlist",controlsVisible2?"1":"0");

        episodeApi.updateWatchlist(fields).enqueue(new ApiCallback<WatchlistResponse>() {
            // Set when the callback is built, right before enqueue, so the analytics timings below
            // measure the round trip.
            long call_time=System.currentTimeMillis();
            @Override
            public void onResponse(ApiCall<WatchlistResponse> call, ApiResponse<WatchlistResponse> response) {
                try {
                    WatchlistResponse item = response.body();
                    Log.i("dldldlas", "1=========" + call.request().url());
                    Log.i("dldldlas", "2=========" + new com.google.gson.e().a(response.body()));
                    // Local state, toast and download queue change only on a "success" body and
                    // when episodeBean is loaded; a failed call leaves them as they were.
                    if (item != null && item.getStatus().equals("success") && episodeBean != null) {

                        // "0" from the server means removed; any other value is treated as added.
                        if (item.getWatchlist().equals("0")) {
                            episodeBean.setWatchlist("0");
                            showWatchlistToast(false);
                            AnalyticsTracker.logEvent(BrightCoveEpisodeActivity.this.getApplicationContext(),"WATCHLIST", "REMOVED", episodeBean.getId(), "EPISODE", System.currentTimeMillis() - call_time, "success", "", new JSONObject().put("source","EPISODE_PAGE").put("episode_name",episodeBean.getEpisodeInfo().getName()), getSessionJson());
                            downloadQueue.updateWatchlistStatus(episode.getEpisodeId(), "0");

                        } else {
                            episodeBean.setWatchlist("1");
                            showWatchlistToast(true);

                            AnalyticsTracker.logEvent(BrightCoveEpisodeActivity.this.getApplicationContext(),"WATCHLIST", "ADDED", episodeBean.getId(), "EPISODE", System.currentTimeMillis() - call_time, "success", "", new JSONObject().put("source","EPISODE_PAGE").put("episode_name",episodeBean.getEpisodeInfo().getName()), getSessionJson());
                            downloadQueue.updateWatchlistStatus(episode.getEpisodeId(), "1");

                        }
                    }
                }catch(Exception e){}
                // Runs even when handling the body threw, so non-2xx responses are always logged.
                if(response!=null && !response.isSuccessful()){
                    String error_msg = AppUtils.getErrorMessage(BrightCoveEpisodeActivity.this.getApplicationContext(),response);
                    AnalyticsTracker.logApiError(getApplicationContext(),"API_ERROR", "API_ERROR", System.currentTimeMillis() - call_time, "API_ERROR", error_msg, response.code(),call.request().url().toString(), "UPDATE_WATCHLIST", "put");
                }
            }

            @Override
            public void onFailure(ApiCall<WatchlistResponse> call, Throwable error) {
                AnalyticsTracker.logApiError(getApplicationContext(),"API_ERROR", "API_ERROR", System.currentTimeMillis() - call_time, "API_ERROR", error.getMessage(), -1,call.request().url().toString(), "UPDATE_WATCHLIST", "put");
            }
        });
    }

    int screenWidth;
    int screenHeight;
    int savedWidth;
    int savedHeight;
    String contentSubtitle;
    private void positionShareBar(){
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        int padding = (int) AppUtils.dpToPx(this, 25f);
        int height = (int) AppUtils.dpToPx(this, 90f);
        int statusBar = (int) AppUtils.dpToPx(this, 50f);
        int width = display.widthPixels > display.heightPixels ? display.widthPixels : display.heightPixels;
        // The longer screen side is used whatever the current rotation. At density 3 on a
        // 1080x1920 screen: padding 75, statusBar 150, height 270, top margin 1920 - 225 = 1695
        // px.
        int newTopMargin = width - (statusBar + padding);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.setMargins(0, newTopMargin, 0, 0);
        cancelCommentsButton.setLayoutParams(layoutParams);
    }

    private void updateOverlayVisibility(){
        // The overlay is shown only while the player area is gone and contentSubtitle is a page
        // under baseUrl.
        if(playerContainer2.getVisibility()==View.GONE && contentSubtitle.startsWith(baseUrl)) {
                cancelCommentsButton.setVisibility(View.VISIBLE);
        }else{
            hideOverlay();
        }
    }
    private void hideOverlay(){
        cancelCommentsButton.setVisibility(View.GONE);
    }

    private void showInfo(){
        // Playback resumes only if the user did not pause it and no error overlay is showing; in
        // ad mode only a paused ad is resumed.
        if(!pausedByUser && errorLayout2.getVisibility()!= View.VISIBLE){
            if (isAdMode) {
                if (isAdPaused && adsManager != null) {

                    adsManager.resume();
                }

            } else {
                baseVideoView.getEventEmitter().emit(EventType.PLAY);
            }
        }

        AppUtils.resetPlayerOverlay(BrightCoveEpisodeActivity.this, errorLayout2, downloadProgressBar, progressAnimator, episode, baseVideoView.isFullScreen(),episodeStatus,appSettings);
        hideOverlay();
        playerContainer2.setVisibility(View.VISIBLE);
        if(episodeDetailsContainer != null){
            episodeDetailsContainer.setVisibility(View.VISIBLE);
        }
        switchToPortrait();
        // Posted so the scroll runs after the layout change made visible above.
        bottomScrollView.post(new Runnable() {
            @Override
            public void run() {
                bottomScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });


    }
    private void tintActionIcons () {
        bottomLikesIcon.setColorFilter(mAccentColor);
        durationText2.setText(getString(R.string.global_like));
        durationText2.setTextColor(mAccentColor);
        bottomShareIcon.setColorFilter(mAccentColor);
        bottomShareText.setText(getString(R.string.global_share));
        bottomShareText.setTextColor(mAccentColor);
        downloadActionIcon.setColorFilter(mAccentColor);
        downloadLabel.setText(R.string.download_download);
        downloadLabel.setTextColor(mAccentColor);
        bottomWatchlistIcon.setColorFilter(mAccentColor);
        bottomWatchlistText.setText(getString(R.string.player_watchlist));
        bottomWatchlistText.setTextColor(mAccentColor);
        moreIcon.setColorFilter(mAccentColor);
    }
    private void updateLikeState () {
        if (isLiked) {
            likeButton.setColorFilter(mAccentColor2);
            bottomLikesIcon.setColorFilter(mAccentColor2);
            durationText2.setText(getString(R.string.global_liked));
        } else {
            likeButton.setColorFilter(null);
            bottomLikesIcon.setColorFilter(null);
            durationText2.setText(getString(R.string.global_like));
        }
    }
    private void updateWatchlistState () {
        if (controlsVisible2) {
            downloadIcon2.setColorFilter(mAccentColor2);
            bottomWatchlistIcon.setColorFilter(mAccentColor2);
            bottomWatchlistText.setText(getString(R.string.player_in_watchlist));
        } else {
            downloadIcon2.setColorFilter(null);
            bottomWatchlistIcon.setColorFilter(null);
            bottomWatchlistText.setText(getString(R.string.player_watchlist));
        }
    }

    private void setDownloadState (boolean downloadedOrDownloading, String downloadState) {
        if (downloadedOrDownloading) {
            downloadIcon.setColorFilter(mAccentColor2);
            downloadActionIcon.setColorFilter(mAccentColor2);
        } else {
            downloadIcon.setColorFilter(null);
            downloadActionIcon.setColorFilter(null);
        }
        downloadLabel.setText(downloadState);
    }
    private void showControls(){
        actionBarLayout.setVisibility(View.VISIBLE);
    }

    private void hideControls () {
        actionBarLayout.setVisibility(View.GONE);
    }
    @Override
    protected void onControlsHidden () {
        if(!hideActionBar) {
            getSupportActionBar().hide();
        }
        actionBarShown = false;
        updateControlsVisibility();

    }
    private void showActionBarWithRewind () {
        actionBarShown = true;
        getSupportActionBar().show();
        updateControlsVisibility();
        // getCurrentPosition is in milliseconds, so rewind is enabled only after more than 10.05 s
        // have played; at 10000 ms the dimmed icon is still shown. The tag records which state was
        // applied.
        if (baseVideoView.getCurrentPosition() > 10050) {
            rewindButton.setImageResource(R.drawable.rwd);
            rewindButton.setTag("REWIND_ENABLED");
        } else {
            rewindButton.setImageResource(R.drawable.rwd_dim40);
            rewindButton.setTag("REWIND_DISABLED");
        }
    }

    private void updateControlsVisibility () {
        // Disabled controls override everything else: action bar and content layout stay hidden.
        if(controlsDisabled){
            getSupportActionBar().hide();
            contentLayout.setVisibility(View.GONE);
            return;
        }
        // Content layout shows only when loading is done, the action bar is up and actionBarLayout
        // is not visible.
        if (loadingBar.getVisibility() == View.GONE &&
                actionBarShown && actionBarLayout.getVisibility() != View.VISIBLE) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setLoadingVisible(boolean visible ) {
        // isAutoPlay holds the last loading state applied, starting as true, so the bar is only
        // touched when the value changes and a first call with true does nothing.
        if (isAutoPlay != visible) {
            isAutoPlay = visible;
            loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);

        }
    }
    /**
     * keepOrNotFlag is not used; only the two visibilities are applied.
     */
    private void setErrorVisibility (int keepOrNotFlag, int errorTextVisbility, int errorLayoutVisiblity) {
        errorText.setVisibility(errorTextVisbility);
        errorLayout.setVisibility( errorLayoutVisiblity);
    }
    private void shareEpisode(){
        if (episode == null){
            return;
        }
        AnalyticsTracker.onLeavingApp();
        String shortCode = AppUtils.getPreference(this, getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://streaming.example/");
        shortCode+=episode.getShortUrlCode();

        mTracker.a(new com.google.android.gms.analytics.d.b().a("ButtonClick").b("Share").c(shortCode).a());

        String episodeTitle  = episode.getTitle();
        try {
            // Prefixes the series name unless the title already begins with it; if either value is
            // null the exception leaves the plain title.
            if (!episode.getTitle().startsWith(episode.getSeriesName())) {
                episodeTitle = episode.getSeriesName() + " " + episode.getTitle();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Flags and timestamp are set before handing off to the share sheet; pendingUri may still
        // be null here.
        isBackPressed = true;
        lastUpdateTimestamp = System.currentTimeMillis();
        AppUtils.shareContent(this, "Watch " + episodeTitle + " on VideoHub ", episodeTitle + " " + shortCode,pendingUri,episodeBean.getId(),episodeBean.getCategory());
    }

    String mediaUrl = "";
    /**
     * Returns true only when already granted. Otherwise it starts a request with code 101,
     * directly or from the snackbar action after a rationale, and returns false; the outcome
     * arrives in onRequestPermissionsResult.
     */
    private boolean hasStoragePermission () {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(BrightCoveEpisodeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Snackbar snackbar = Snackbar.make(getRootView(), R.string.global_storage_permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.global_ok, new View.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            AnalyticsTracker.onLeavingApp();
                            ActivityCompat.requestPermissions(BrightCoveEpisodeActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        }
                    });
            View view = snackbar.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            Button button = (Button) view.findViewById(R.id.snackbar_action);
            Typeface demiBoldFonts = utilities.FontLoader.getTypeface("fonts/AvenirNextLTPro-Demi.otf", BrightCoveEpisodeActivity.this);
            Typeface boldFonts = utilities.FontLoader.getTypeface("fonts/AvenirNextLTPro-Demi.otf", BrightCoveEpisodeActivity.this);
            textView.setTypeface(demiBoldFonts);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16);
            textView.setMaxLines(5);
            button.setTypeface(boldFonts);
            button.setTextSize(16);
            view.setBackgroundColor(getResources().getColor(R.color.mprimary));
            snackbar.show();
            return false;

        }
        Log.i("d0d0d0", "ctivityCompat.requestPermissions=======================");
        AnalyticsTracker.onLeavingApp();
        ActivityCompat.requestPermissions(BrightCoveEpisodeActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                101);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            // On grant the permission is checked again and the image is saved before sharing; on
            // denial the share goes ahead with whatever pendingUri already holds.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("d0d0d0", "onRequestPermissionsResult=======================" + hasStoragePermission());
                if (hasStoragePermission()) {
                    prepareShareImage();
                }
            } else {
                shareEpisode();
            }
        }
    }

    private void showFallbackEpisode(){
        // Fallback view shows title and comments without like, watchlist or download state.
        tintActionIcons();
        titleText.setText(episode.getTitle());
        // Comment HTML is wrapped in the header and footer and loaded with baseUrl as its base, so
        // relative links resolve against it; updateOverlayVisibility compares against the same
        // baseUrl.
        commentWebView.loadDataWithBaseURL(baseUrl, headerHtml + episode.getCommentHtml()+footerHtml, "text/html", null, null);
        setErrorVisibility(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);

    }

    @Override
    public View getRootView () {
        // Snackbars are anchored to playerContainer.
        return playerContainer;
    }


    private void bindEpisodeDetails(){

        appSettings.setCurrentContent(episode.getEpisodeId(), "EPISODE");

        titleText.setText(episode.getTitle());
        // Any status other than "0" counts as liked or in the watchlist.
        isLiked = !episode.getLikeStatus().equals("0");
        controlsVisible2 = !episode.getWatchlistStatus().equals("0");
        updateLikeState();
        updateWatchlistState();
        commentWebView.loadDataWithBaseURL(baseUrl, headerHtml + episode.getCommentHtml()+footerHtml, "text/html", null, null);

        refreshDownloadState();
        NextEpisode next=episode.getNextEpisode();

        // Next-episode views keep their previous contents when there is no next episode.
        if(episode.getNextEpisode()!=null){
            episodeDescriptionView.setText(next.getTitle());
            episodeTitleView.setText(next.getTitle());
            // Drops the first "00:", e.g. "00:12:34" becomes "12:34".
            durationText.setText(next.getDuration().replaceFirst("00:",""));
            com.bumptech.glide.g.a(BrightCoveEpisodeActivity.this)
                    .a(next.getThumbnailUrl())
                    .a(savedWidth,savedHeight)
                    .a()

                    .a(fullscreenButton2);
        }


        setErrorVisibility(View.INVISIBLE,View.INVISIBLE, View.VISIBLE);

        // Player listeners are registered only after the views above are filled.
        registerPlayerListeners();
    }


    private void prepareShareImage(){

        if(episode==null){
            return;
        }
        Log.i("dpdpdp123", "storeImage========      =======" + episode.getImageUrl());
        com.bumptech.glide.g.a(this).a(episode.getThumbnailUrl()).j().a(new BitmapTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bitmap, GlideTransition<? super Bitmap> glideTransition) {
                // A null bitmap ends the flow here and nothing is shared.
                if (bitmap != null) {
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            return storeImage((Void[])params);
                        }
                        @Override
                        protected void onPostExecute(Object o) {
                            onImageStored((Void) o);
                        }

                        protected Void storeImage(Void... params) {
                            // Saving runs off the main thread; shareEpisode then runs from
                            // onPostExecute on the main thread, after pendingUri has been set.
                            pendingUri = AppUtils.saveBitmap(BrightCoveEpisodeActivity.this, bitmap);
                            return null;
                        }
                        protected void onImageStored(Void v) {
                            super.onPostExecute(v);
                            shareEpisode();
                        }
                    }.execute(new Void[0]);


                }
            }
        });

    }
}
