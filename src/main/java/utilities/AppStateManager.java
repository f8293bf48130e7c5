/*
 * Keeps app-wide state in one lazily created singleton: feeds, search queries, counts, the current
 * episode, subscription and SVOD data, a session ID, and UTM campaign data taken from a target
 * URL. It also starts asynchronous Retrofit calls through RxApiClient's host interface for search
 * groups, recent searches, watchlist and like toggles, settings, heartbeats, channels, ad views,
 * notification reads and logout. Most of these calls time themselves and send a Telemetry failure
 * record with the elapsed milliseconds when the call fails, and many also do so on a non-2xx
 * reply. A result is stored in a field (search groups, API version), written to SharedPreferences
 * (settings, recent searches), or handed to an ApiCallback. setTargetUrlData feeds utmData, which
 * getUtmParamsMap and getLoginMetadata read back. The remaining helpers build display strings for
 * like, comment, season and episode counts.
 */
package utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.UTMData;
import com.mellenex.tvfplay.model.episode.EpisodeBean;

import customobjects.responces.DefaultResponse;
import customobjects.responces.GetSettings;
import customobjects.responces.NotificationCount;
import customobjects.responces.PutLike;
import customobjects.responces.PutWatchList;
import customobjects.responces.TargetUrlData;
import customobjects.responces.channeldetails.ChannelDetailsResponse;
import customobjects.responces.maintab.TabBarData;
import customobjects.responces.playfeed.PlayFeedData;
import customobjects.responces.playfeed.PlayFeedResult;
import customobjects.responces.search.SearchGroupResponse;
import customobjects.responces.search.SearchGroupResults;
import customobjects.responces.search.SearchRecentData;
import customobjects.responces.search.SearchRecentResponse;
import customobjects.responces.svod.SVODData;

import gcm.RegistrationIntentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiCallback;
import unnamed.Telemetry;
import unnamed.UserDataCache;

import utilities.rest.RxApiClient;

public class AppStateManager {

    /**
     * volatile is needed for the double-checked locking below. createInstance writes the field
     * under a lock and getInstance reads it without one, and volatile makes that unlocked reader
     * see a fully built object.
     */
    private static volatile AppStateManager instance = null;

    /**
     * Starts as "" in the constructor. Here it is only set and read back.
     */
    private String registrationToken;
    /**
     * Only stored and returned here, with 0.0 until setProgressRatio runs.
     */
    private double progressRatio;
    /**
     * Created in the constructor and emptied by clearFeeds.
     */
    private List<PlayFeedResult> pendingFeed;
    /**
     * Created here and again in the constructor. getPlayFeedList also recreates it if it is ever
     * null.
     */
    private ArrayList<PlayFeedResult> playFeedList = new ArrayList<>();
    private String apiVersion;
    /**
     * setCounts replaces this map as a whole; it is never merged.
     */
    private HashMap<String, Integer> counts;
    /**
     * Starts at 0 and changes only through setLastUpdateTime.
     */
    private long lastUpdateTime;
    /**
     * Holds the query not yet committed. commitPendingQuery moves it into lastQuery and resets it
     * to "".
     */
    private String pendingQuery;
    private String lastQuery;
    private String campaignParams;
    private String appVersion;
    /**
     * Stored and returned as given; null until setTabBarData runs.
     */
    private TabBarData tabBarData;
    /**
     * Its type is model.episode.EpisodeBean, a different class from the customobjects EpisodeBean
     * used by playingEpisode and episodeBean.
     */
    private EpisodeBean currentEpisode;
    public boolean debugMode;
    /** The episode now playing on the cast device: the first of the cast screen's up-next list. */
    public customobjects.responces.EpisodeBean playingEpisode;
    /**
     * Created lazily by getSessionId and replaced by each generateSessionId call.
     */
    private String sessionId;
    /**
     * Written only by setSvodData, and only when the SVOD data carries a non-null status.
     */
    private String subscriptionStatus;
    private SVODData svodData;
    /**
     * Set and cleared together with utmData through setTargetUrlData and clearTargetUrlData.
     */
    private TargetUrlData targetUrlData;
    /**
     * Filled either from a parsed query string by extractUtmData or directly by setUtmData.
     */
    private UTMData utmData;
    /**
     * Public, with no accessor; callers read and write it directly.
     */
    public customobjects.responces.EpisodeBean episodeBean;
    private boolean subscribed;
    /**
     * Stays null until a successful fetchSearchGroups stores the server's list.
     */
    private ArrayList<SearchGroupResults> searchGroupResults;

    /**
     * Sets defaults so that the query, token and version getters return non-null strings.
     * apiVersion stays "1.0" until fetchSearchGroups replaces it with the server's version.
     * recentFeed and downloadFeed are declared at the bottom of the class, but their initializers
     * still run before this body, so they get fresh lists twice.
     */
    private AppStateManager() {
        this.pendingFeed = new ArrayList<>();
        this.playFeedList = new ArrayList<>();
        this.counts = new HashMap<>();
        this.subscribed = false;
        this.lastUpdateTime = 0l;
        this.pendingQuery = "";
        this.lastQuery = "";
        this.apiVersion = "1.0";
        this.registrationToken = "";
        downloadFeed = new ArrayList<>();
        recentFeed = new ArrayList<>();
    }

    /**
     * This fast path skips the lock once the instance exists. Only the first callers go through
     * createInstance.
     */
    public static AppStateManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * The null check is repeated inside the lock. Two threads that both saw null above then create
     * just one instance between them.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
    }

    /**
     * Readies the state for the screens of a (newly) signed-in user: feeds kept from before are
     * dropped, so the home screen loads them afresh.
     */
    public void init(Context context) {
        clearFeeds();
    }

    /**
     * Delegates to init, so a refresh has the same effect: the feeds are cleared. The context is
     * passed through unused.
     */
    public void refresh(Context context) {
        init(context);
    }

    /** The extra query sent with a sign-in: the UTM parameters of the install or link. */
    public HashMap<String, String> getLoginMetadata() {
        return getUtmParamsMap();
    }

    public void clearUtmData() {
        this.utmData = null;
    }

    public void setRegistrationToken(String registrationToken) {
        this.registrationToken = registrationToken;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public HashMap<String, Integer> getCounts() {
        return counts;
    }

    /**
     * Generates a UUID the first time it is asked for, and again if the ID was left empty. Later
     * calls return the same value until generateSessionId replaces it.
     */
    public String getSessionId() {
        if (this.sessionId == null || this.sessionId.equals("")) {
            generateSessionId();
        }
        return sessionId;
    }

    public EpisodeBean getCurrentEpisode() {
        return this.currentEpisode;
    }

    public TabBarData getTabBarData() {
        return tabBarData;
    }

    public String getPendingQuery() {
        return pendingQuery;
    }

    /**
     * Recreates the list if it is null. Callers then always get a list they can fill, and it is
     * the same object that clearFeeds empties.
     */
    public ArrayList<PlayFeedResult> getPlayFeedList() {
        if (this.playFeedList == null) {
            this.playFeedList = new ArrayList<>();

        }
        return this.playFeedList;
    }

    public String getLastQuery() {
        return lastQuery;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCampaignParams() {
        return campaignParams;
    }

    public double getProgressRatio() {
        return progressRatio;
    }

    public void updateCounts(HashMap<String, String> userStatus) {
    }


    public void onSubscriptionChanged(boolean value) {
    }

    /**
     * When no search groups have been fetched, this returns a new empty list each time. Anything a
     * caller adds to that list is not kept.
     */
    public ArrayList<SearchGroupResults> getSearchGroupResults() {
        return searchGroupResults == null ? new ArrayList<>() : searchGroupResults;
    }

    public String getRegistrationToken() {
        return registrationToken;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public SVODData getSvodData() {
        return svodData;
    }

    public TargetUrlData getTargetUrlData() {
        return targetUrlData;
    }

    /**
     * Copies only the non-null UTM fields, under the same query names that extractUtmData parses.
     * Example: utmData with source "app" and campaign "spring", and every other field null, gives
     * {utm_source=app, utm_campaign=spring}. With no UTM data the map is empty, never null.
     */
    public HashMap<String, String> getUtmParamsMap() {
        HashMap<String, String> utmParamsMap = new HashMap<>();

        UTMData utmData = getUtmData();

        if (utmData == null) {
            return utmParamsMap;
        }

        if (utmData.getUtmTerm() != null) {
            utmParamsMap.put("utm_term", utmData.getUtmTerm());
        }
        if (utmData.getUtmName() != null) {
            utmParamsMap.put("utm_name", utmData.getUtmName());
        }
        if (utmData.getUtmSource() != null) {
            utmParamsMap.put("utm_source", utmData.getUtmSource());
        }
        if (utmData.getUtmMedium() != null) {
            utmParamsMap.put("utm_medium", utmData.getUtmMedium());
        }
        if (utmData.getUtmContent() != null) {
            utmParamsMap.put("utm_content", utmData.getUtmContent());
        }
        if (utmData.getUtmCampaign() != null) {
            utmParamsMap.put("utm_campaign", utmData.getUtmCampaign());
        }

        return utmParamsMap;
    }

    public UTMData getUtmData() {
        return utmData;
    }

    public boolean isSubscribed() {
        return this.subscribed;
    }

    /**
     * Clears each list in place instead of replacing it. Holders of getPlayFeedList's result or of
     * the public recentFeed and downloadFeed lists therefore see them emptied too.
     */
    public void clearFeeds() {
        new PlayFeedData();
        new HashMap<>();
        this.pendingFeed.clear();
        this.playFeedList.clear();
        this.recentFeed.clear();
        this.downloadFeed.clear();
    }

    /**
     * Example: with pendingQuery "drama" and lastQuery "", the call leaves lastQuery "drama" and
     * pendingQuery "". A second call without a new pending query sets lastQuery to "".
     */
    public void commitPendingQuery() {
        lastQuery = pendingQuery;
        pendingQuery = "";
    }

    /**
     * Uses the singular word only for exactly "1". Example: ("1", "5") gives "1 like | 5
     * comments", and ("0", "0") gives "0 likes | 0 comments". Both arguments must be non-null,
     * because equals is called on them.
     */
    public String formatLikesAndComments(String likeCount, String commentCount) {
        if (likeCount.equals("") && commentCount.equals("")) {
            return "0 likes | 0 comments";
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (likeCount.equals("1")) {
            stringBuilder.append(likeCount);
            stringBuilder.append(" like");
        } else {
            stringBuilder.append(likeCount);
            stringBuilder.append(" likes");
        }
        if (commentCount.equals("1")) {
            stringBuilder.append(" | ");
            stringBuilder.append(commentCount);
            stringBuilder.append(" comment");
        } else {
            stringBuilder.append(" | ");
            stringBuilder.append(commentCount);
            stringBuilder.append(" comments");
        }
        return stringBuilder.toString();
    }

    /**
     * Replaces any earlier ID unconditionally, so calling it starts a new session ID even when one
     * exists.
     */
    public void generateSessionId() {
        this.sessionId = UUID.randomUUID().toString();
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setCampaignParams(String campaignParams) {
        this.campaignParams = campaignParams;
    }

    public void setTabBarData(TabBarData tabBarData) {
        this.tabBarData = tabBarData;
    }

    /**
     * A null value also clears utmData. A value with null or empty UTM params leaves any existing
     * utmData untouched. Otherwise the params are parsed into fresh UTM data.
     */
    public void setTargetUrlData(TargetUrlData targetUrlData) {
        this.targetUrlData = targetUrlData;
        if (targetUrlData == null) {
            clearUtmData();
        } else if (targetUrlData.getUtmParams() != null && !targetUrlData.getUtmParams().equalsIgnoreCase("")) {
            extractUtmData(getTargetUrlData().getUtmParams());
        }
    }

    /**
     * Null or empty input changes nothing. Any other input replaces utmData with a new object,
     * even when none of the six utm_* keys are present. Example: "utm_source=app&utm_medium=push"
     * gives source "app", medium "push", and the other fields unset.
     */
    public void extractUtmData(String utmParams) {
        if (utmParams != null && !utmParams.equalsIgnoreCase("")) {
            // Putting a base URL in front gives Uri.parse a full hierarchical URI.
            // getQueryParameter can then find the pairs and percent-decode their values.
            String uri = "https://www.google.com?" + utmParams;
            Uri myUri = Uri.parse(uri);
            String utmMedium = myUri.getQueryParameter("utm_medium");
            String utmSource = myUri.getQueryParameter("utm_source");
            String utmTerm = myUri.getQueryParameter("utm_term");
            String utmName = myUri.getQueryParameter("utm_name");
            String utmContent = myUri.getQueryParameter("utm_content");
            String utmCampaign = myUri.getQueryParameter("utm_campaign");
            // A new object each call means keys missing from this query string do not carry over
            // from earlier UTM data.
            UTMData uTMData = new UTMData();


            if (utmCampaign != null) {
                uTMData.setUtmCampaign(utmCampaign);
            }

            if (utmName != null) {
                uTMData.setUtmName(utmName);
            }

            if (utmContent != null) {
                uTMData.setUtmContent(utmContent);
            }

            if (utmMedium != null) {
                uTMData.setUtmMedium(utmMedium);
            }

            if (utmTerm != null) {
                uTMData.setUtmTerm(utmTerm);
            }

            if (utmSource != null) {
                uTMData.setUtmSource(utmSource);
            }

            this.utmData = uTMData;
        }
    }

    public void setUtmData(UTMData data) {
        this.utmData = data;
    }

    public void clearTargetUrlData() {
        this.targetUrlData = null;

        //Also clear utm data when targetUrlData is cleared
        clearUtmData();
    }

    /**
     * Unlike formatLikesAndComments, this treats "0" as singular too. Example: ("0", "2") gives "0
     * like | 2 comments", and ("12", "1") gives "12 likes | 1 comment".
     */
    public String formatLikesAndCommentsPlural(String likeCount, String commentCount) {
        if (likeCount.equals("") && commentCount.equals("")) {
            return "0 likes | 0 comments";
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (likeCount.equals("0") || likeCount.equals("1")) {
            stringBuilder.append(likeCount);
            stringBuilder.append(" like");
        } else {
            stringBuilder.append(likeCount);
            stringBuilder.append(" likes");
        }
        if (commentCount.equals("0") || commentCount.equals("1")) {
            stringBuilder.append(" | ");
            stringBuilder.append(commentCount);
            stringBuilder.append(" comment");
        } else {
            stringBuilder.append(" | ");
            stringBuilder.append(commentCount);
            stringBuilder.append(" comments");
        }
        return stringBuilder.toString();
    }

    /**
     * Fetches the search groups. On a "success" reply that has results, it stores them and the
     * server's API version and then calls callback.onSuccess(null). callback may be null. Any
     * other reply leaves the callback uncalled.
     */
    public void fetchSearchGroups(Context context, ApiCallback callback) {
        Call<SearchGroupResponse> call = RxApiClient.instance.getUrlHost().getSearchGroups();
        // Taken before enqueue, so the logged duration includes queueing and network time.
        long startTime = System.currentTimeMillis();

        call.enqueue(new Callback<SearchGroupResponse>() {
            @Override
            public void onResponse(Call<SearchGroupResponse> call, Response<SearchGroupResponse> response) {

                if (response != null && response.body() != null) {
                    SearchGroupResponse searchGroupResponse = response.body();
                    // The status is compared ignoring case, so "Success" also counts.
                    if (searchGroupResponse.getStatus().equalsIgnoreCase("success") && searchGroupResponse.getData() != null) {
                        if (searchGroupResponse.getData().getSearchGroupResults() != null) {
                            ArrayList<SearchGroupResults> resp = searchGroupResponse.getData().getSearchGroupResults();
                            // Stores the results and the version from the same payload, so
                            // getSearchGroupResults and getApiVersion reflect one reply.
                            AppStateManager.this.setSearchGroupResults(resp);
                            AppStateManager.this.setApiVersion(searchGroupResponse.getData().getVersion());
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        }
                    }
                }

                //<---------error handling---->//

                if (response != null && !response.isSuccessful()) {
                    // This runs whatever the branch above did. For a non-2xx reply Retrofit leaves
                    // body() null, so only this telemetry record is made, with response.code() as
                    // the HTTP status.
                    String errMsg = AppUtils.getErrorMessage(context, response);
                    long endTime = System.currentTimeMillis();
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", errMsg, response.code(), call.request().url().toString(), "SEARCH_GROUP", "get");
                }

            }

            @Override
            public void onFailure(Call<SearchGroupResponse> call, Throwable t) {
                // The callback is told first; the telemetry record follows whether or not a
                // callback was given.
                if (callback != null) {
                    callback.onFailure(call, t.getMessage());
                }
                long endTime = System.currentTimeMillis();
                // A transport failure has no HTTP status, so -1 is passed as the code.
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "SEARCH_GROUP", "get");
            }
        });
    }

    /**
     * Does nothing when there is no network, not even a telemetry record. The response is never
     * handed to a caller; it is only stored in preferences.
     */
    public void fetchRecentSearches(Context context) {
        if (AppUtils.isNetworkConnected(context)) {
            // Looked up before the call, so the callback below uses this instance when it writes.
            UserPreferences preferences = UserPreferences.getInstance(context);
            RxApiClient.instance.getUrlHost().getRecentSearches().enqueue(new Callback<SearchRecentResponse>() {

                // A field of the anonymous callback, set when that object is built, which is just
                // before enqueue.
                long startTime = System.currentTimeMillis();

                @Override
                public void onResponse(Call<SearchRecentResponse> call, Response<SearchRecentResponse> response) {

                    // For a non-2xx reply Retrofit gives a null body, so the save below is skipped
                    // and only the telemetry branch runs.
                    SearchRecentResponse searchRecentResponse = response.body();

                    if (searchRecentResponse != null && "success".equalsIgnoreCase(searchRecentResponse.getStatus())) {

                        if (searchRecentResponse.getSearchData() != null) {
                            SearchRecentData searchData = searchRecentResponse.getSearchData();
                            if (searchData.getSearchRecentResultList() != null) {
                                // A reply with an empty list leaves the history saved earlier
                                // under this key in place instead of wiping it.
                                if (searchData.getSearchRecentResultList() != null && searchData.getSearchRecentResultList().size() > 0) {
                                    preferences.savePreference("search_recent_query_history", new Gson().toJson(searchData));
                                }
                            }
                        }
                    }

                    if (!response.isSuccessful()) {
                        String errMsg = AppUtils.getErrorMessage(context, response);
                        long endTime = System.currentTimeMillis();
                        Telemetry.logFailure(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", errMsg, response.code(), call.request().url().toString(), "SEARCH_GROUP", "get");
                    }
                }

                @Override
                public void onFailure(Call<SearchRecentResponse> call, Throwable t) {
                    long endTime = System.currentTimeMillis();
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "SEARCH_GROUP", "get");
                }
            });
        }
    }

    /**
     * Flips the episode's watchlist state on the server. data and callback must be non-null. mp is
     * attached to any telemetry record. The local episode object is not changed here, so callers
     * update it from the reply.
     */
    public void updateWatchlist(Context context, EpisodeBean data, ApiCallback callback, JSONObject mp) {
        long startTime = System.currentTimeMillis();

        Map<String, Object> payload = new HashMap<>();
        payload.put("category_id", data.getCategory_id());
        payload.put("series_id", data.getSeries_id());
        payload.put("season_id", data.getSeason_id());
        payload.put("episode_id", data.getId());
        // Sends the opposite of the current flag. Example: getAdded_to_watchlist() == 0 sends "1"
        // to add, and any other value sends "0" to remove.
        payload.put("watchlist", data.getAdded_to_watchlist() == 0 ? "1" : "0");

        RxApiClient.instance.
                getUrlHost().updateWatchlist(payload).
                enqueue(new Callback<PutWatchList>() {
                    @Override
                    public void onFailure(Call<PutWatchList> call, Throwable t) {
                        callback.onFailure(call, t.getMessage());
                        long endTime = System.currentTimeMillis();
                        Telemetry.logFailureWithObject(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "UPDATE_WATCHLIST", "put", mp);
                    }

                    @Override
                    public void onResponse(Call<PutWatchList> call, Response<PutWatchList> response) {
                        if (response != null && response.body() != null) {
                            PutWatchList putWatchList = response.body();
                            // A body whose status is not exactly "success" goes to onFailure with
                            // the server's message. A non-2xx reply has no body, so it reaches
                            // only the telemetry branch below.
                            if (putWatchList.getStatus().equals("success")) {
                                callback.onSuccess(putWatchList);
                            } else {
                                callback.onFailure(call, putWatchList.getMessage());
                            }
                        }
                        if (response != null && !response.isSuccessful()) {
                            String errMsg = AppUtils.getErrorMessage(context, response);
                            long endTime = System.currentTimeMillis();

                            Telemetry.logFailureWithObject(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", errMsg, response.code(), call.request().url().toString(), "UPDATE_WATCHLIST", "put", mp);
                        }
                    }
                });
    }

    /**
     * Fetches the settings and saves them through saveSettings. Only transport failures are logged
     * to telemetry; a non-2xx reply has a null body and is silently skipped.
     */
    public void fetchSettings(Context context) {
        Call<GetSettings> call = RxApiClient.instance.getUrlHost().getSettings();
        String url = "https://api.service.example/v2".concat("/api/settings");
        call.enqueue(new Callback<GetSettings>() {

            // Set when this callback object is built, just before enqueue.
            long startTime = System.currentTimeMillis();

            @Override
            public void onResponse(Call<GetSettings> call, Response<GetSettings> response) {
                // saveSettings declares Exception. Any error while writing is printed here instead
                // of reaching Retrofit's callback thread.
                try {
                    GetSettings settings = response.body();
                    if (settings != null) {
                        saveSettings(context, settings);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<GetSettings> call, Throwable t) {
                t.printStackTrace();
                long endTime = System.currentTimeMillis();
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", t.getMessage(), -1, url, "SETTINGS", "get");
            }
        });

    }

    /**
     * Writes the server settings into the private "setting" preferences file. The keys mostly come
     * from string resources, so renaming a resource changes where values are read. Every field is
     * overwritten each time except the storyboard and some app-update values, which are written
     * only when present.
     */
    private void saveSettings(Context context, GetSettings settings) throws Exception {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.setting), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.show_rating), settings.getShowRatings());
        editor.putString(context.getString(R.string.facebook_id_comment), settings.getFacebookId());
        editor.putString(context.getString(R.string.domain_name), settings.getDomainName());
        // A missing air-date flag is saved as "0", so readers get a definite value.
        editor.putString("show_air_date", settings.getShowAirDate() == null ? "0" : settings.getShowAirDate());
        editor.putString(context.getString(R.string.shorten_url_domain_name), settings.getShortenUrlDomainName());
        editor.putString(context.getString(R.string.slogan), settings.getSlogan());
        editor.putString(context.getString(R.string.latest_server_time), settings.getUtcTimestamp());
        editor.putString(context.getString(R.string.telemetry_domain), settings.getTelemetryDomain());
        editor.putString(context.getString(R.string.player_heartbeat), settings.getPlayerHeartbeat());
        editor.putString(context.getString(R.string.google_cast_id), settings.getGoogleCastAppId());
        // A missing A/B host is saved as "" rather than null.
        editor.putString("AB_HOST_URL", settings.getAbBaseUrl() == null ? "" : settings.getAbBaseUrl());
        editor.putString(context.getString(R.string.autoplay_home_banner), settings.getAutoPlayHomeBanner());
        // putInt unboxes the getter's value; the exception from a failed unboxing is caught in
        // fetchSettings.
        editor.putInt(context.getString(R.string.autoplay_banner_seconds), settings.getAutoPlaySeconds());
        editor.putInt(context.getString(R.string.max_bandwidth), settings.getMaxBandWidth());
        editor.putString(context.getString(R.string.bitrate_cap), settings.getBitrateCap());
        editor.putString(context.getString(R.string.autoplay_watchnext), settings.getAutoplayWatchnext());
        editor.putInt(context.getString(R.string.watchnext_seconds), settings.getWatchnextSeconds());
        editor.putString(context.getString(R.string.autoplay_toggle), settings.getAutoPlayToggleVisibility());
        editor.putString(context.getString(R.string.autoplay_playlist), settings.getAutoplayPlaylistStatus());
        editor.putString(context.getString(R.string.nexus_keep_alive), settings.getNexusKeepAlive());
        editor.putString(context.getString(R.string.nexus_endpoint), settings.getNexusEndpoint());
        editor.putInt(context.getString(R.string.download_idle_days), settings.getDownloadIdleDays());
        editor.putString(context.getString(R.string.nexus_alarm_minutes), settings.getNexusAlarmMinutes());
        editor.putString(context.getString(R.string.demography_game_icon), settings.getGameIcon());
        editor.putString(context.getString(R.string.video_heartbeat), settings.getVideoHearBeat());
        editor.putString(context.getString(R.string.nct_account_id), settings.getNctAccountId());
        editor.putString(context.getString(R.string.nct_privacy_policy), settings.getNctPrivacyPolicy());
        editor.putString(context.getString(R.string.ak_account_id), settings.getAkAccountId());
        editor.putString(context.getString(R.string.ak_privacy_policy), settings.getAkPrivacyPolicy());
        // The partner list is copied into a HashSet, because putStringSet needs a Set. A missing
        // list is saved as an empty set.
        editor.putStringSet(context.getString(R.string.ad_partners), settings.getAdPartners() != null ? new HashSet<>(settings.getAdPartners()) : new HashSet<>());
        editor.putString(context.getString(R.string.img_host), settings.getImgHost());
        // With no storyboard in the reply, the value saved earlier stays.
        if(settings.getStoryboard() != null) {
            editor.putString(context.getString(R.string.video_scrubbing_meta_info), settings.getStoryboard().toString());
        }
        // An update flag is present: it is saved, and the send time and message are written only
        // when supplied, otherwise keeping older values.
        if (!TextUtils.isEmpty(settings.getUpdateApp())) {
            editor.putString("app_update_key_update_app", settings.getUpdateApp());
            if (!TextUtils.isEmpty(settings.getForceUpdateSendTime())) {
                editor.putString("app_update_key_force_update_send_time", settings.getForceUpdateSendTime());
            }
            if (settings.getUpdateAppMessage() != null) {
                editor.putString("app_update_key_update_app_message", settings.getUpdateAppMessage().toJSONString());
            }
        } else {
            // No update flag: all three update keys are reset to "", so an earlier update prompt
            // is not shown again.
            editor.putString("app_update_key_update_app", "");
            editor.putString("app_update_key_force_update_send_time", "");
            editor.putString("app_update_key_update_app_message", "");
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Builds a label such as "2 Seasons | 10 Episodes" from the string resources. A season count
     * of "1" uses the singular word. An empty or "0" season count adds nothing. An episode count
     * of "" or "0" adds nothing, so the result is the season part alone.
     */
    public String formatSeasonEpisodeCount(Context mcontext, String seasoncount, String episodecount) {
        StringBuilder stringBuilder = new StringBuilder();
        String text1 = "", text2 = "", text3 = "", text4 = "";
        // If a resource lookup throws, hard-coded English words are used instead.
        try {
            text1 = mcontext.getString(R.string.s_seasons);
            text2 = mcontext.getString(R.string.s_season);
            text3 = mcontext.getString(R.string.s_episode);
            text4 = mcontext.getString(R.string.s_episodes);
        } catch (Exception e) {
            text1 = " Seasons";
            text2 = " Season";
            text3 = " Episode";
            text4 = " Episodes";
        }
        // The isEmpty guard keeps a null season count out of the switch, because switching on a
        // null String throws NullPointerException.
        if (!TextUtils.isEmpty(seasoncount)) {
            switch (seasoncount) {
                case "":
                case "0":
                    break;
                case "1":
                    stringBuilder.append(seasoncount);
                    stringBuilder.append(" " + text2);
                    stringBuilder.append(" | ");
                    break;
                default:
                    stringBuilder.append(seasoncount);
                    stringBuilder.append(" " + text1);
                    stringBuilder.append(" | ");
                    break;
            }
        }
        // There is no such guard here, so episodecount must be non-null.
        switch (episodecount) {
            case "":
            case "0":
                break;
            case "1":
                return stringBuilder.append(episodecount).append(" " + text3).toString();
            default:
                return stringBuilder.append(episodecount).append(" " + text4).toString();
        }
        return stringBuilder.toString();
    }

    public void setAppVersion(String appVersion2) {
        this.appVersion = appVersion2;
    }

    /**
     * Private; only fetchSearchGroups sets the list.
     */
    private void setSearchGroupResults(ArrayList<SearchGroupResults> resp) {
        this.searchGroupResults = resp;
    }

    /**
     * Clears the old map before replacing it. A caller still holding the map returned by getCounts
     * sees it emptied, not updated.
     */
    public void setCounts(HashMap<String, Integer> counts2) {
        this.counts.clear();
        this.counts = counts2;
    }

    /**
     * Reports watch progress for an episode. Nothing is given back to the caller; only failures
     * and non-2xx replies are logged, with mp attached.
     */
    public void sendHeartbeat(Context context, String episodeId, long playtime, JSONObject mp) {
        long startTime = System.currentTimeMillis();
        Map<String, Object> payload = new HashMap<>();
        payload.put("episode_id", episodeId);
        // playtime is in milliseconds, and integer division turns it into whole seconds. Example:
        // 90500 gives 90.
        payload.put("watched_duration", playtime / 1000);
        RxApiClient.instance.
                getUrlHost().sendHeartbeat(payload).enqueue(new Callback<DefaultResponse>() {

            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

                if (response != null && !response.isSuccessful()) {
                    String errMsg = AppUtils.getErrorMessage(context, response);
                    long endTime = System.currentTimeMillis();
                    Telemetry.logFailureWithObject(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", errMsg, response.code(), call.request().url().toString(), "HEARTBEAT", "put", mp);
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                long endTime = System.currentTimeMillis();
                Telemetry.logFailureWithObject(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "HEARTBEAT", "put", mp);
            }
        });
    }

    public void setLastUpdateTime(long time) {
        this.lastUpdateTime = time;
    }

    public void setPendingQuery(String mQuery) {
        this.pendingQuery = mQuery;
    }

    /**
     * Flips the like state on the server, in the same way as updateWatchlist. data and callback
     * must be non-null, and the local episode is not changed.
     */
    public void toggleLike(Context context, EpisodeBean data, ApiCallback callback, JSONObject mp) {
        long startTime = System.currentTimeMillis();

        Map<String, Object> payload = new HashMap<>();
        // Example: is_liked() == 0 sends "1" to like; any other value sends "0" to unlike.
        payload.put("like", data.is_liked() == 0 ? "1" : "0");
        payload.put("category_id", data.getCategory_id());
        payload.put("episode_id", data.getId());
        payload.put("series_id", data.getSeries_id());
        payload.put("season_id", data.getSeason_id());

        RxApiClient.instance.
                getUrlHost().updateLike(payload).
                enqueue(new Callback<PutLike>() {
                    @Override
                    public void onFailure(Call<PutLike> call, Throwable t) {
                        callback.onFailure(call, t.getMessage());
                        long endTime = System.currentTimeMillis();
                        Telemetry.logFailureWithObject(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LIKE", "put", mp);
                    }

                    @Override
                    public void onResponse(Call<PutLike> call, Response<PutLike> response) {
                        if (response != null && response.body() != null) {
                            PutLike putLike = response.body();
                            // The status must equal "success" exactly, case included. A non-2xx
                            // reply has no body and reaches only the telemetry branch below.
                            if (putLike.getStatus().equals("success")) {
                                callback.onSuccess(putLike);
                            } else {
                                callback.onFailure(call, putLike.getMessage());
                            }
                        }
                        if (response != null && !response.isSuccessful()) {
                            String errMsg = AppUtils.getErrorMessage(context, response);
                            long endTime = System.currentTimeMillis();
                            Telemetry.logFailureWithObject(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", errMsg, response.code(), call.request().url().toString(), "LIKE", "put", mp);
                        }
                    }
                });
    }

    public void setCurrentEpisode(EpisodeBean episode) {
        this.currentEpisode = episode;
    }

    /**
     * Loads channel content for a category and channel type and passes the raw body to the
     * callback. The callback must be non-null.
     */
    public void fetchChannel(Context context, String category, String channelType, ApiCallback callback) {
        Call<DefaultResponse> call = RxApiClient.instance.getUrlHost().getChannel(category, channelType);
        long startTime = System.currentTimeMillis();
        call.enqueue(new Callback<DefaultResponse>() {

            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

                // Any body is passed to onSuccess without checking its status; a reply without
                // one is a failure. callback must be non-null.
                if (response != null && response.body() != null) {
                    DefaultResponse defaultResponse = response.body();
                    callback.onSuccess(defaultResponse);
                } else {
                    callback.onFailure(call, null);
                }
                // A non-2xx reply has already gone to onFailure above; this adds a telemetry
                // record with the HTTP code.
                if (response != null && !response.isSuccessful()) {
                    String errMsg = AppUtils.getErrorMessage(context, response);
                    long endTime = System.currentTimeMillis();
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", errMsg, response.code(), call.request().url().toString(), "CHANNEL", "get");
                }

            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                // A transport error goes to the callback with the throwable's message, then to
                // telemetry.
                callback.onFailure(call, t.getMessage());
                long endTime = System.currentTimeMillis();
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "CHANNEL", "get");
            }
        });
    }

    /**
     * Sends a notification setting for channel id. callback must be non-null. Any body goes to
     * onSuccess without its status being checked. A reply without a body gets no callback call at
     * all.
     */
    public void toggleChannelNotifications(Context context, boolean enable, String id, ApiCallback callback) {
        String action = enable ? "disable" : "enable";
        Call<DefaultResponse> call = RxApiClient.instance.getUrlHost().updateChannelNotifications(action, id);
        long startTime = System.currentTimeMillis();
        call.enqueue(new Callback<DefaultResponse>() {

            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

                if (response != null && response.body() != null) {
                    DefaultResponse defaultResponse = response.body();
                    callback.onSuccess(defaultResponse);
                }
                if (response != null && !response.isSuccessful()) {
                    String errMsg = AppUtils.getErrorMessage(context, response);
                    long endTime = System.currentTimeMillis();
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", errMsg, response.code(), call.request().url().toString(), "CHANNEL", "get");
                }

            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                callback.onFailure(call, t.getMessage());
                long endTime = System.currentTimeMillis();
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "CHANNEL", "get");
            }
        });


    }

    /**
     * Reports an ad view. Nothing is returned to the caller; only failures and non-2xx replies are
     * logged, with mp attached.
     */
    public void reportAdViewed(Context context, String adId, String cla, JSONObject mp) {
        long startTime = System.currentTimeMillis();
        Call<DefaultResponse> call = RxApiClient.instance.getUrlHost().reportAdViewed(adId, cla);
        call.enqueue(new Callback<DefaultResponse>() {

            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response != null && !response.isSuccessful()) {
                    String errMsg = AppUtils.getErrorMessage(context, response);
                    long endTime = System.currentTimeMillis();
                    Telemetry.logFailureWithObject(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", errMsg, response.code(), call.request().url().toString(), "AD_UNIT_VIEWED", "put", mp);
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                long endTime = System.currentTimeMillis();
                Telemetry.logFailureWithObject(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "AD_UNIT_VIEWED", "put", mp);
            }
        });
    }

    /**
     * Marks notification nid as read. The returned count is not used here; only failures and
     * non-2xx replies are logged.
     */
    public void markNotificationRead(Context context, String nid, JSONObject mp) {
        long startTime = System.currentTimeMillis();
        RxApiClient.instance.
                getUrlHost().
                readNotification(nid).
                enqueue(new Callback<NotificationCount>() {
                    @Override
                    public void onFailure(Call<NotificationCount> call, Throwable t) {
                        long endTime = System.currentTimeMillis();
                        Telemetry.logFailureWithObject(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "READ_NOTIFICATION", "post", mp);
                    }

                    @Override
                    public void onResponse(Call<NotificationCount> call, Response<NotificationCount> response) {
                        if (response != null && !response.isSuccessful()) {
                            String errMsg = AppUtils.getErrorMessage(context, response);
                            long endTime = System.currentTimeMillis();
                            Telemetry.logFailureWithObject(context, "API_ERROR", "API_ERROR", endTime - startTime, "API_ERROR", errMsg, response.code(), call.request().url().toString(), "READ_NOTIFICATION", "post", mp);
                        }
                    }
                });
    }

    /**
     * Fetches a channel's details. A "success" status, in any case, goes to onSuccess; any other
     * body goes to onFailure with the server's message. There is no telemetry. A reply without a
     * body gets no callback call, and callback must be non-null.
     */
    public void fetchChannelDetails(Context context, String channel, final ApiCallback callback) {
        RxApiClient.instance.
                getUrlHost().
                getChannelDetails(channel).enqueue(new Callback<ChannelDetailsResponse>() {
            @Override
            public void onResponse(Call<ChannelDetailsResponse> call, Response<ChannelDetailsResponse> response) {
                if (response.body() != null) {
                    ChannelDetailsResponse detailsResponse = response.body();
                    if (detailsResponse.getStatus().equalsIgnoreCase("success")) {
                        callback.onSuccess(detailsResponse);
                    } else {
                        callback.onFailure(call, detailsResponse.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ChannelDetailsResponse> call, Throwable t) {
                callback.onFailure(call, t.getMessage());
            }
        });


    }

    /**
     * Package-private, so only code in the utilities package can change the flag that isSubscribed
     * reports.
     */
    void setSubscribed(boolean isSubscribed) {
        this.subscribed = isSubscribed;
    }


    /**
     * svodData must be non-null, because its status is read at once. A null status leaves the
     * subscription status from earlier in place.
     */
    public void setSvodData(SVODData svodData) {
        this.svodData = svodData;
        if (svodData.getSubscriptionStatus() != null) {
            this.subscriptionStatus = svodData.getSubscriptionStatus();
        }
    }

    /**
     * Logs the user out on the server, sending the previous FCM token. callback must be non-null
     * and is always called once, with the whole Response on success.
     */
    public void unregisterDeviceToken(final Context context, final ApiCallback callback) {
        Map<String, String> payload = new HashMap<>();
        // Read from the default preferences. If no old token was saved, an empty token is sent.
        String old_token = PreferenceManager.getDefaultSharedPreferences(context).
                getString("old_registration_token", "");
        payload.put("fcm_token", old_token);

        RxApiClient.instance.getUrlHost().logout(payload).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response != null && response.body() != null) {
                    DefaultResponse defaultResponse = response.body();
                    // Both checks must pass before local sign-in data is cleared. A "success"
                    // status with any other response code counts as a failure.
                    if (defaultResponse.getStatus().equals("success") && defaultResponse.getRespCode().equals("200")) {
                        AppUtils.clearAllCookies();
                        UserPreferences.getInstance(context).clearPreferenceAndHistory("search_query_history");
                        LoginManager.getInstance().logOut();//login manager is for facebook
                        UserDataCache.getInstance(context).clear();
                        callback.onSuccess(response);
                    } else {
                        callback.onFailure(call, "");
                    }
                    // Runs for any reply with a body, and after the clearing above. Cookies set by
                    // the logout reply are therefore kept even after all cookies were cleared.
                    AppUtils.storeCookiesFromResponse(context, response.headers());
                } else {
                    callback.onFailure(call, "");
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                callback.onFailure(call, t.getMessage());
            }
        });
    }

    /**
     * Asks Firebase for the instance ID token and passes it to RegistrationIntentService under
     * "new_token_key". The listener is tied to the activity, so Play services removes it when the
     * activity stops. The token is not stored here.
     */
    public void registerFcmToken(Activity activity) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(activity, instanceIdResult -> {
            String newRegistrationToken = instanceIdResult.getToken();
            Intent intent = new Intent();
            intent.putExtra("new_token_key", newRegistrationToken);
            try {
                // JobIntentService requires the same job ID for all work sent to one service, so
                // this number must match any other enqueueWork call for RegistrationIntentService.
                // An enqueue error is only printed.
                JobIntentService.enqueueWork(activity, RegistrationIntentService.class, 12143, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Like formatSeasonEpisodeCount, but every non-empty, non-"0" season count uses the plural
     * word, so "1" gives "1 Seasons | ...". Episodes keep the singular word for "1". episodecount
     * must be non-null.
     */
    public String formatSeasonEpisodeCountCompact(Context context, String seasoncount, String episodecount) {
        StringBuilder stringBuilder = new StringBuilder();
        String text1 = "", text2 = "", text4 = "";
        try {
            text1 = context.getString(R.string.s_seasons);
            text2 = context.getString(R.string.s_episode);
            text4 = context.getString(R.string.s_episodes);
        } catch (Exception e) {
            text1 = " Seasons";
            text2 = " Episode";
            text4 = " Episodes";
        }
        // The isEmpty guard keeps a null season count out of the switch.
        if (!TextUtils.isEmpty(seasoncount)) {
            switch (seasoncount) {
                case "":
                case "0":
                    break;
                default:
                    stringBuilder.append(seasoncount);
                    stringBuilder.append(" " + text1);
                    stringBuilder.append(" | ");
                    break;
            }
        }
        switch (episodecount) {
            case "":
            case "0":
                break;
            case "1":
                return stringBuilder.append(episodecount).append(" " + text2).toString();
            default:
                return stringBuilder.append(episodecount).append(" " + text4).toString();
        }
        return stringBuilder.toString();
    }


    /**
     * Public and used directly by callers. It is assigned here and again in the constructor, and
     * clearFeeds empties it in place.
     */
    public ArrayList<PlayFeedResult> recentFeed = new ArrayList<>();
    public ArrayList<PlayFeedResult> downloadFeed = new ArrayList<>();

    /**
     * Only stored for getProgressRatio; no range is checked.
     */
    public void setProgressRatio(double ratio) {
        this.progressRatio = ratio;
    }

}
