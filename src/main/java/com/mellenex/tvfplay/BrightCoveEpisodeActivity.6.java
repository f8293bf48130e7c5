package com.mellenex.tvfplay;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.mellenex.tvfplay.baseactivities.BaseVideoActivity;

import customobjects.EpisodeData;
import customobjects.NextEpisodeInfo;
import customobjects.VideoResolution;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DownloadMenu;
import unnamed.EpisodeDetails;
import unnamed.RemoveWatchlistDialog;
import unnamed.ResolutionDialog;
import unnamed.SettingsDialog;
import unnamed.TelemetryData;
import unnamed.AnalyticsTracker;
import unnamed.DownloadQueue;
import unnamed.PlayerInfo;
import unnamed.ToggleListener;
import videodownloadmanager.OfflineDownloader;

public class BrightCoveEpisodeActivity extends BaseVideoActivity implements ResolutionDialog.ResolutionListener, SettingsDialog.SettingsListener, DownloadMenu.DownloadMenuListener, RemoveWatchlistDialog.RemoveWatchlistListener, ToggleListener, utilities.ApiFetcher.EpisodeFetcher.EpisodeFetcherListener, utilities.ApiFetcher.ReadNotificationFetcher.ReadNotificationListener, utilities.ApiFetcher.CommentFetcher.CommentFetcherListener {

    RelativeLayout playerContainer2;
    ImageView bottomLikesIcon, bottomShareIcon;
    TextView titleText;
    private TextView episodeNameText;
    TextView errorText;
    LinearLayout cancelCommentsButton, bottomLayout;
    EpisodeData episode;
    EpisodeDetails episodeBean;
    TextView durationText2;
    List captionSources;
    int captionTrackCount;
    Catalog catalog;
    OfflineDownloader offlineDownloader;
    ImageView backButton2;
    Video currentVideo;
    private Toolbar toolbar;
    private DownloadQueue downloadQueue;
    private Context activityContext;
    ArrayList<VideoResolution> resolutions = new ArrayList<>(), encryptedVideoFiles = new ArrayList<>();
    /**
     * switchToLandscape and switchToPortrait set the WATCH_ values.
     */
    private enum SensorStateChangeActions {
        WATCH_FOR_LANDSCAPE_CHANGES, SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES, SWITCH_FROM_POTRAIT_TO_STANDARD;
    }

    private DownloadManager downloadManager;
    private PlayerInfo layoutListener;
    private ExoPlayerVideoDisplayComponent exoDisplay;
    private SensorStateChangeActions orientationState;
    OrientationEventListener orientationListener;
    private String currentUrl, pendingAction;
    String currentFilter = "0", footerHtml;
    /**
     * Held at -1 until a resolution is chosen, and the pilot loads only at -1.
     */
    Integer pendingResolution = -1;
    String episodeUrl = "";
    private boolean isFirstLoad = false;
    boolean actionBarHidden = false;
    private String contentId = "", episodeName = "", campaignTitle = "", campaignId = "";
    boolean controlsVisible2 = false;
    /**
     * Used as a call counter by checkReadyState.
     */
    int pendingSeekPosition = 0;
    private String subtitleLanguage = "";
    private String parentPage = "";
    private boolean isLikeLoaded=false,isRelatedLoaded=false;
    boolean autoResolution = false;

    /**
     * Only the episode and like APIs react, and a null apiName throws.
     */
    @Override
    public void onApiError(String source, String apiName) {
        if(apiName.equals("episode_api")) {
            errorText.setText(getString(R.string.global_no_internet_connection));
            setErrorVisibility(View.INVISIBLE,View.VISIBLE,View.INVISIBLE);
        } else if(apiName.equals("like_episode_api")) {
            Toast.makeText(this,getString(R.string.global_no_internet_connection),Toast.LENGTH_SHORT).show();
        }
    }

    private class CommentBridge {
        CommentBridge() {}

        @JavascriptInterface
        public void commentAdded(String details) {
            // Only the text before the first underscore is passed on. A string without underscores
            // is passed whole.
            final String[] params = details.split("_");
            submitComment(1,params[0]);
        }

        @JavascriptInterface
        public void commentRemoved(String details) {
            final String[] params = details.split("_");
            submitComment(0,params[0]);
        }

        @JavascriptInterface
        public void commentLoaded() {
            // JavascriptInterface methods run off the main thread, so the view change is posted to
            // the main handler.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCommentsView();
                }
            });
        }
    }

    private void handleLikeResponse(JSONObject res, String apiName, Object tag, long rowId) {
        try {
            if (res.getString("status").equals("success")) {

                String liked = res.optString("is_liked");
                // Any is_liked value other than "1", including a missing one, is tracked as
                // REMOVED.
                AnalyticsTracker.track(getApplicationContext(), "LIKE_ACTION", liked.equals("1")? "ADDED" : "REMOVED", episode.getId(), "EPISODE", rowId, "success", "", new JSONObject().put("source","EPISODE_PAGE"),getSessionJson());
                Log.e("jgjgjg","onLikeEpisodeApiCompleted=================="+liked);
                episodeBean.setLikes(res.getString("likes"));
                episodeBean.setLiked(liked);
                // The cached download entry is updated too, so offline screens show the same like
                // count.
                downloadQueue.updateLike(episode.getId(),liked,res.getString("likes"));

            } else {
                TelemetryData telemetryData = new Gson().fromJson(res.toString(), TelemetryData.class);
                AnalyticsTracker.track(getApplicationContext(), "LIKE_ACTION", "LIKE_ACTION", episode.getId(), "EPISODE", rowId, "failure", telemetryData.getMessage(),new JSONObject().put("source","EPISODE_PAGE"),getSessionJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleCommentsResponse(JSONObject res, String apiName, Object tag, long rowId) {
        try {
            if (res.getString("status").equals("success")) {
                episodeBean.setComments(res.getString("comments"));
                downloadQueue.updateComments(episode.getId(), res.getString("comments"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills episode from the response without setting up a stream, then always plays the bundled
     * asset with controls hidden and the toolbar on top. getString makes any missing key abort
     * parsing, leaving episode unchanged.
     */
    private void handleEpisodeData(JSONObject result, String apiName, long rowId) {
        try {
            JSONObject episodeSection = result.getJSONObject("data").getJSONObject("episode");
            if (episodeSection.has("id")) {
                JSONObject nextEp = episodeSection.optJSONObject("next_episode");
                NextEpisodeInfo nextEpisode = null;
                // An empty next_episode object means there is no next episode, same as null.
                if(nextEp!=null  && !nextEp.toString().equals("{}")) {
                    // Missing telemetry gets a placeholder with empty strings so later getName
                    // calls do not hit null.
                    TelemetryData nextTD = nextEp.has("telemetry_data") ? new Gson().fromJson(nextEp.optJSONObject("telemetry_data").toString(), TelemetryData.class) : new TelemetryData("","","");
                    nextEpisode = new NextEpisodeInfo(nextEp.getString("third_party"), nextEp.getString("season_id"), nextEp.getString("series_id"), nextEp.getString("aspect_medium_url"), nextEp.getString("id"), nextEp.getString("video_duration"), nextEp.getString("name"), nextEp.getString("category_id"), nextTD);
                }
                TelemetryData telemetryData;
                if(episodeSection.has("telemetry_data")) {
                    telemetryData = new Gson().fromJson(episodeSection.optJSONObject("telemetry_data").toString(), TelemetryData.class);
                    episodeName = telemetryData.getName();
                    contentId = telemetryData.getContentId();
                }
                else {
                    episodeName = "";
                    contentId = episodeSection.optString("id");
                    telemetryData = new TelemetryData("","","");
                }
                // Unlike loadEpisodeDetails, a missing key here throws instead of defaulting to
                // "".
                episode = new EpisodeData(episodeSection.getString("id"), "", episodeSection.getString("name"), "", episodeSection.getString("description"), "", episodeSection.getString("aspect_small_url"), "", "", "", "", "", "", "", result.optString("name",""), "","", "", episodeSection.getString("mapping_url"), "", "", "", "[]",  "", "", episodeSection.getString("season_id"),episodeSection.getString("series_id"), episodeSection.getString("category_id"), 2, "",episodeSection.getString("series_name"),episodeSection.getInt("rank"), nextEpisode,"",telemetryData,episodeSection.getString("channel_logo_url"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing "message" key leaves the episode name text as it was.
        try {
            String message =result.getString("message");
            episodeNameText.setText(message);
        }catch (Exception e) {

        }
        Uri uri = Uri.parse("file:///android_asset/video/whitenoise.mp4");
        baseVideoView.add(Video.createVideo(uri.toString()));
        baseVideoView.start();
        baseVideoView.getBrightcoveMediaController().hide();
        toolbar.bringToFront();
        toolbar.setVisibility(View.VISIBLE);
    }

    private void loadEpisodeDetails(JSONObject result, String apiName, long rowId) {
        try {
            JSONObject episodeSection = result.getJSONObject("data").getJSONObject("episode");
            if (episodeSection.has("id")) {
                TelemetryData telemetryData;
                if(episodeSection.has("telemetry_data")) {
                    telemetryData = new Gson().fromJson(episodeSection.optJSONObject("telemetry_data").toString(), TelemetryData.class);
                    episodeName = telemetryData.getName();
                    contentId = telemetryData.getContentId();
                }
                else {
                    episodeName = "";
                    contentId = episodeSection.getString("id");
                    telemetryData = new TelemetryData("","","");
                }


                JSONObject pillObj = episodeSection.optJSONObject("pilot");
                // The pilot is loaded only while pendingResolution still holds its initial -1. The
                // landscape switch, when requested, happens before loadPilot.
                if (pillObj != null && pillObj.length()>0 && pendingResolution==-1) {
                    Bundle bundle = getIntent().getExtras();
                    // The extras key is the lower-case form, "is_fullscreen". Absent extras or key
                    // means no fullscreen.
                    if(bundle!=null && bundle.getBoolean("IS_FULLSCREEN".toLowerCase(),false)) {
                        switchToLandscape();
                    }
                    loadPilot(pillObj.getString("pilot_tag_url"), pillObj.getString("pilot_type"), pillObj.getString("pilot_viewed_call"), pillObj.getInt("time_between_units"));
                } else {
                    pilotActive = false;
                }
                encryptedVideoFiles = utilities.AppUtils.parseVideoResolutions(episodeSection.optString("encrypted_video_files", ""));
                String videoUrl;
                // A non-blank akamai_video_id wins over bc_video_id, and tags episodeUrl so the
                // analytics action reads, for example, "Name:123 (Akamai)".
                if(episodeSection.optString("akamai_video_id", "").trim().equals("")) {
                    videoUrl = episodeSection.optString("bc_video_id", "");
                }
                else {
                    videoUrl = episodeSection.optString("akamai_video_id");
                    episodeUrl=" (Akamai)";
                }

                episodeBean = new EpisodeDetails(episodeSection.optString("id"), episodeSection.optString("name"), episodeSection.optString("is_liked"), episodeSection.optString("likes"), episodeSection.optString("comments"), episodeSection.optString("added_to_watchlist"), telemetryData);

                JSONObject nextEp = episodeSection.optJSONObject("next_episode");
                NextEpisodeInfo nextEpisode = null;
                if(nextEp!=null  && !nextEp.toString().equals("{}")) {
                    TelemetryData nextTD = nextEp.has("telemetry_data") ? new Gson().fromJson(nextEp.optJSONObject("telemetry_data").toString(), TelemetryData.class) : new TelemetryData("","","");
                    nextEpisode = new NextEpisodeInfo(nextEp.optString("third_party"), nextEp.optString("season_id"), nextEp.optString("series_id"), nextEp.optString("aspect_medium_url"), nextEp.optString("id"), nextEp.optString("video_duration"), nextEp.optString("name"), nextEp.optString("category_id"),nextTD);
                }

                episode = new EpisodeData(episodeSection.optString("id"), "", episodeSection.optString("name"), "", episodeSection.optString("description"), "", episodeSection.optString("aspect_small_url"), "",  videoUrl, episodeSection.optString("third_party_id"), episodeSection.optString("video_duration"), episodeSection.optString("watched_duration"), episodeSection.optString("is_liked"), episodeSection.optString("likes"), result.optString("name",""), "","", "", episodeSection.optString("mapping_url"), episodeSection.optString("uploaded_at"), episodeSection.optString("shorten_token"), "",  "[]", "", "", episodeSection.optString("season_id"), episodeSection.optString("series_id"), episodeSection.optString("category_id"), 2, episodeSection.optString("added_to_watchlist"), episodeSection.optString("series_name"), episodeSection.optInt("rank"), nextEpisode,episodeSection.optString("is_extras"), telemetryData,episodeSection.optString("channel_logo_url"));
                // The intent position, a long read with default 0, is stored as text and overrides
                // watched_duration from the response.
                if(getIntent() != null && getIntent().hasExtra("CURRENT_POSITION")) {
                    episode.setCurrentPosition(""+getIntent().getLongExtra("CURRENT_POSITION",0L));
                }

                Crashlytics.setString("screen_name", "EPISODE_PAGE");

                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "EPISODE_PAGE");
                bundle.putString("category", "VideoPlayed");
                bundle.putString("action", episode.getTelemetryData().getName() + ":" + episode.getId() + episodeUrl);
                FirebaseAnalytics.getInstance(this).logEvent("screen_open", bundle);

                bindEpisodeDetails();
                bindEpisodeDetailsAgain();
                layoutListener = new PlayerInfo(baseVideoView.getEventEmitter(), this,"");
                layoutListener.setIds(episodeName, contentId);
                layoutListener.setDisplay(exoDisplay);
                layoutListener.setVideo(episode.getVideoId(), episodeSection.optString("video_account_id",""));
                // Takes the container size at this moment, so it reflects whatever layout has
                // happened by the time the response arrives.
                layoutListener.setSize(playerContainer2.getHeight(), playerContainer2.getWidth());
                layoutListener.start();

                Bundle b = getIntent().getExtras();
                // getDownloadInfo must return a map; a null here ends the whole method in the
                // catch below.
                HashMap details = downloadQueue.getDownloadInfo(downloadManager, episode.getId());
                // String.valueOf turns a missing "file_path" entry into the text "null", so both
                // the empty check and the "null" check are needed before treating a download as
                // present.
                String filePath =  String.valueOf(details.get("file_path"));
                // A finished download exists: decrypt it and play the local copy
                if (!TextUtils.isEmpty(filePath) && !(filePath).equalsIgnoreCase("null") && !b.getBoolean("IS_OFFLINE_VIDEO")) {
                    utilities.DebugLog.log("Alex - OfflineFilePath", filePath);
                    final String fileName = (String) details.get("download_file_name");
                    final String watchedDuration = (String) details.get("watched_duration");
                    final String videoDuration = (String) details.get("episode_duration");

                    episode.setVideoDuration(videoDuration);
                    catalog = new Catalog(baseVideoView.getEventEmitter(), episodeSection.optString("video_account_id"), episodeSection.optString("video_privacy_policy"));
                    // The offline branch still asks the catalog for the video, but only to fill
                    // resolutions from its HLS sources. currentVideo is taken from the decrypted
                    // file in onFinished instead.
                    catalog.findVideoByID(episode.getVideoId(), new VideoListener() {
                        @Override
                        public void onVideo(Video video) {
                            Map<?, SourceCollection> map = video.getSourceCollections();
                            for (Map.Entry<?, SourceCollection> entry : map.entrySet()) {
                                // Only the HLS collection is used, and only its first https source
                                // is fetched. resolutions is cleared first so repeated lookups do
                                // not pile up entries.
                                if (entry.getKey().toString().equals("application/vnd.apple.mpegurl")) {
                                    resolutions.clear();
                                    for (Source source : entry.getValue().getSources()) {
                                        if (source.getUrl().contains("https")) {
                                            utilities.DebugLog.log("TVFPlay", "URL : " + source.getUrl());
                                            new ManifestFetchTask(video, pillObj).execute(new String[]{source.getUrl()});
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // On failure the screen is left. On success playback switches to temp.mp4 in
                    // the app files directory, not to filePath.
                    new DecryptTask(activityContext, filePath, fileName,  new ActionCallback() {
                        @Override
                        public void onFailed() {
                            onBackPressed();
                        }
                        @Override
                        public void onFinished(String data) {
                            autoResolution=true;
                            // watched_duration is whole seconds stored as a string. For example,
                            // "95" becomes 95000 ms. A null or non-numeric value throws here,
                            // before playback starts.
                            int positionInMills = Math.round(Integer.valueOf(watchedDuration) * 1000);
                            Uri uri = Uri.parse("file:///" + BrightCoveEpisodeActivity.this.getFilesDir() + "/temp.mp4");
                            currentVideo = Video.createVideo(uri.toString());
                            baseVideoView.add(currentVideo);
                            // Seeking before start makes the local copy resume at the saved point
                            // instead of from zero.
                            baseVideoView.seekTo(positionInMills);
                            baseVideoView.start();
                            String captionList = String.valueOf(details.get("caption_list"));
                            String videoName = String.valueOf(details.get("download_file_name"));
                            try {
                                // Caption files sit beside the video and are named "b" + index +
                                // video file name. For example, filePath "/d/ep.mp4" with
                                // videoName "ep.mp4" gives base "/d/" and caption 0 at
                                // "/d/b0ep.mp4". replace removes every occurrence of videoName,
                                // not just the last.
                                String base = filePath.replace(videoName, "");
                                utilities.DebugLog.log("Closed Caption", base);
                                JSONArray captionListJSONArray = new JSONArray(captionList);
                                for (int j = 0; j < captionListJSONArray.length(); j++) {
                                    JSONObject caption = (JSONObject) captionListJSONArray.get(j);
                                    String cp = base + "b" + j + videoName;
                                    File ff = new File(cp);
                                    // Caption entries whose file is absent are skipped.
                                    // captionTrackCount counts only files found, and the first
                                    // found language becomes the default unless subtitleLanguage
                                    // was already set.
                                    if(ff.exists()) {
                                        captionTrackCount++;
                                        baseVideoView.addSubtitleSource(Uri.parse("file:" + cp), BrightcoveCaptionFormat.createCaptionFormat(caption.getString("type"), caption.getString("language")));
                                        if(subtitleLanguage.equals("")) {
                                            subtitleLanguage = caption.getString("language");
                                        }
                                    }
                                }
                                // Runs even when no caption file was found, in which case the
                                // locale passed is whatever subtitleLanguage already held.
                                setSubtitleLocale(subtitleLanguage);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Map<?, SourceCollection> map = currentVideo.getSourceCollections();
                            for (Map.Entry<?, SourceCollection> entry : map.entrySet()) {
                                if (entry.getKey().toString().equals("application/vnd.apple.mpegurl")) {
                                    resolutions.clear();
                                    for (Source source : entry.getValue().getSources()) {
                                        if (source.getUrl().contains("https")) {
                                            utilities.DebugLog.log("TVFPlay", "URL : " + source.getUrl());
                                            // Unlike the catalog paths, this fetch passes null
                                            // instead of the pilot object.
                                            new ManifestFetchTask(currentVideo, null).execute(new String[]{source.getUrl()});
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }).execute(new String[0]);
                } else {

                    catalog = new Catalog(baseVideoView.getEventEmitter(), episodeSection.optString("video_account_id"), episodeSection.optString("video_privacy_policy"));
                    catalog.findVideoByID(episode.getVideoId(), new VideoListener() {
                        @Override
                        public void onVideo(Video video) {
                            currentVideo = video;
                            // Map.get yields null when the video has no "captionSources" property,
                            // so applySubtitleSettings must cope with a null list.
                            captionSources = (List) video.getProperties().get("captionSources");
                            applySubtitleSettings();
                            Map<?, SourceCollection> map = video.getSourceCollections();
                            for (Map.Entry<?, SourceCollection> entry : map.entrySet()) {
                                if (entry.getKey().toString().equals("application/vnd.apple.mpegurl")) {
                                    resolutions.clear();
                                    for (Source source : entry.getValue().getSources()) {
                                        if (source.getUrl().contains("https")) {
                                            utilities.DebugLog.log("TVFPlay", "URL : " + source.getUrl());
                                            new ManifestFetchTask(video, pillObj).execute(new String[]{source.getUrl()});
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            try {
                                // isFirstLoad is set on the first catalog error, which retries by
                                // re-reading the intent extras. Every error while the flag is set
                                // resets the player instead of retrying.
                                if (isFirstLoad) {
                                    resetPlayer();
                                    reportPlayerError("PLAYER_EXCEPTION_RETRY", msg);
                                } else {
                                    isFirstLoad = true;
                                    readIntentExtras(getIntent(), 8, 0);
                                    reportPlayerError("PLAYER_EXCEPTION", msg);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }

                titleText.setText(episode.getName());

                AnalyticsTracker.trackView("EPISODE_PAGE",episodeName,contentId, "EPISODE");

                // Views are tracked only when the intent lacks FROM_SAME_ACTIVITY. Intent extras
                // must be non-null here and in the not-found branch.
                if(!getIntent().getExtras().containsKey("FROM_SAME_ACTIVITY")) {

                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("type", "brightcove".toLowerCase());
                    eventInfo.put("source", parentPage);
                    // Campaign fields are added only when a campaign id is set, so campaignTitle
                    // alone is never sent.
                    if (!TextUtils.isEmpty(campaignId)) {
                        eventInfo.put("title", campaignTitle);
                        eventInfo.put("campaign_id", campaignId);
                    }

                    AnalyticsTracker.track(getApplicationContext(), "VIDEO_VIEWS", episode.getTelemetryData() == null ? "" : episode.getTelemetryData().getName(), episode.getId(), "EPISODE", rowId, "success", "", eventInfo, getSessionJson());
                }
            } else {

                // With no campaign title the message reads "Episode does not exist".
                String title = !campaignTitle.equals("") ? campaignTitle : "Episode";
                errorText.setText(title + " does not exist");
                setErrorVisibility(View.INVISIBLE,View.VISIBLE,View.INVISIBLE);
                if(!getIntent().getExtras().containsKey("FROM_SAME_ACTIVITY")) {
                    JSONObject eventInfo = new JSONObject();
                    eventInfo.put("type", "brightcove".toLowerCase());
                    eventInfo.put("source", parentPage);
                    if (!TextUtils.isEmpty(campaignId)) {
                        eventInfo.put("title", campaignTitle);
                        eventInfo.put("campaign_id", campaignId);
                    }
                    AnalyticsTracker.track(getApplicationContext(), "VIDEO_VIEWS", title, getIntent().getExtras().getString("episode_id"), "EPISODE", rowId, "failure", title + " does not exist", eventInfo, getSessionJson());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * playerInfo stays null when the response handler has not yet built layoutListener. episode
     * must already be set.
     */
    private void reportPlayerError(String event,String playerError)  throws  Exception {

        JSONObject playerInfo = null;
        if(layoutListener!=null) {
            playerInfo = layoutListener.getDetails();
        }
        AnalyticsTracker.track(getApplicationContext(), event, episode.getTelemetryData().getName(), episode.getId(), "EPISODE", 0L, "failure", "brightcove", "6.2.2", playerError,"Error during initialization",new JSONObject().put("type","brightcove".toLowerCase()).put("player_version","6.2.2") ,0,playerInfo,getSessionJson());
    }

    @Override
    public void startDownload(String episodeId) {
        // If queueing throws, the download state is left as it was.
        try {
            this.downloadQueue.queueDownload(episodeId, "EPISODE_PAGE");
            this.setDownloadState(false, 905, getString(R.string.download_download));
        } catch (Exception e) {

        }
    }



    interface ActionCallback {
        void onFailed();
        void onFinished(String result);
    }

    /**
     * pendingSeekPosition counts calls, and nothing below it acts until the second call. For
     * example, the first call only raises it to 1 and the second reaches the checks. An error call
     * always hides the loading view.
     */
    private void checkReadyState(boolean fromError) {
        pendingSeekPosition++;
        if(pendingSeekPosition>=2) {
            if(actionBarHidden) {
                if(!pilotActive) {
                    if(isRelatedLoaded) {
                        // Seeking to the current position before start resumes playback where it
                        // stands.
                        baseVideoView.seekTo(baseVideoView.getCurrentPosition());
                        baseVideoView.start();
                    }
                    isLikeLoaded = true;
                }

            } else {
                setLoadingVisible(false);
            }
        }
        if(fromError) {
            setLoadingVisible(false);
        }

    }


    @Override
    public void onWatchlistToggle() {
        if(utilities.AppUtils.isOnline(this)) {
            // The flag flips only when online. Offline, the toast is shown and nothing changes.
            controlsVisible2 =!controlsVisible2;
            toggleWatchlist();
            updateWatchlistState();
        } else {
            Toast.makeText(this,getString(R.string.global_no_internet_connection),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMenuAction(int action) {
        switch (action) {
            case 905:
                startDownload(episode.getId());
                break;
            case 901:
                // Both resume and pause need a numeric episode id; parseInt throws otherwise.
                offlineDownloader.resumeDownload(Integer.parseInt(episode.getId()), "EPISODE_PAGE");
                setDownloadState(true, 901, getString(R.string.download_downloading)+getDownloadProgressText());
                break;
            case 902:
                offlineDownloader.pauseDownload(Integer.parseInt(episode.getId()), "EPISODE_PAGE");
                setDownloadState(true, 902, getString(R.string.download_paused_lbl)+getDownloadProgressText());
                break;
        }
    }


    /**
     * Backed by currentUrl; getPlaybackPosition returns the same field.
     */
    public void setPlaybackPosition(String playbackPosition) {
        this.currentUrl = playbackPosition;
    }


    public String getPlaybackPosition() {
        return currentUrl;
    }


    /**
     * Backed by pendingAction; getVideoUrl returns the same field.
     */
    public void setVideoUrl(String videoUrl) {
        this.pendingAction = videoUrl;
    }


    public String getVideoUrl() {
        return pendingAction;
    }


    /**
     * The orientation is locked first, then the listener is created on first use and re-enabled on
     * later calls.
     */
    public void switchToLandscape() {
        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        orientationState = SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES;
        if(orientationListener==null) {
            setupOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }


    public void switchToPortrait() {
        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        orientationState = SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES;
        if(orientationListener==null) {
            setupOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }
}
