/*
 * Runs a phone-side cast controller screen for one episode. It fetches the episode's details,
 * starts that episode on a connected Cast receiver, shows a Facebook comments plugin in a WebView,
 * and lists up-next episodes in a tabbed pager. On the first resume, onResume reads the intent
 * extras and requests the episode. onJsonResponse then builds episode and currentEpisode,
 * onEpisodeLoaded fills the like and watchlist controls and loads the comments page, and
 * loadCastMedia fetches a playback manifest and hands a MediaInfo to the receiver. Up-next pages
 * come from setupToolbar, which keeps upNextConfig, upNextEndOfPage and upNextBeans between calls,
 * and a RemoteMediaClient callback moves on to the next playable up-next entry when the receiver
 * finishes.
 */
package chromecast.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.episode.PlaybackSourceData;
import com.mellenex.tvfplay.model.util.LaunchPlayerFragment;
import com.mellenex.tvfplay.ui.fragments.player.PlayerPagerAdapter;
import com.mellenex.tvfplay.ui.fragments.player.VideoPlayerFragment;
import com.mellenex.tvfplay.upnextdrag.CommentsLoadListener;
import com.mellenex.tvfplay.upnextdrag.FacebookCommentsFragment;
import com.mellenex.tvfplay.upnextdrag.UpNextFragment;
import com.mellenex.tvfplay.utils.RxEventBus;
import com.mellenex.tvfplay.utils.api.RetryHandler;

import customobjects.responces.EpisodeBean;
import customobjects.responces.PutWatchList;
import customobjects.responces.TelemetryData;
import customobjects.responces.UpNextResponce;
import customobjects.responces.channel.EdgeApiInterface;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.ApiRequestManager;
import unnamed.AnalyticsTracker;
import unnamed.Clip;
import unnamed.CommentsActivity2;
import unnamed.DeviceInfo2;
import unnamed.EpisodeDetails;
import unnamed.LocalBroadcaster;
import unnamed.PlaybackTracker;
import unnamed.Telemetry;
import unnamed.WatchlistDialog;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.rest.RxApiClient;

/**
 * One object acts as the listener for episode and comment API results, comment plugin events,
 * up-next paging requests and watchlist clicks, so all of their results land on this activity's
 * fields on the main thread or through the callbacks below.
 */
public class CommentsActivity extends CommentsActivity2 implements ApiClient.ApiCallback, CommentsLoadListener, FacebookCommentsFragment.ImageLinkListener, UpNextFragment.UpNextHost, ApiRequestManager.ApiResponseListener, WatchlistDialog.WatchlistDialogListener {
    private ProgressBar progressBar, webViewProgressBar;
    private TextView messageText, videoNotAvailText;
    private LinearLayout mainLayout;
    private WebView webView;
    private EpisodeDetails episode;
    private EpisodeBean currentEpisode;
    private CoordinatorLayout rootLayout;
    private PlayerPagerAdapter pagerAdapter;
    private TabLayout.Tab episodesTab;

    private ImageView likeIcon;
    private ImageView watchlistIcon;
    private TextView likeText;
    private TextView watchlistText;
    /**
     * Local like and watchlist flags; onEpisodeLoaded, onLikeStateChanged and onWatchlistClicked
     * write them, and updateLikeUi and updateWatchlistUi paint the bottom icons from them, so the
     * flags must be set before those UI methods run.
     */
    private boolean isLiked = false;
    private boolean inWatchlist = false;

    private PlaybackTracker playbackTracker;
    private ApiClient episodeLoader;
    private ApiRequestManager commentApi;
    private AnalyticsTracker localStore;
    private Clip clip;
    /**
     * Paging cursor for the up-next request: each successful response replaces it with the
     * server's config map, which setupToolbar sends back on the next call; null means start again
     * from the first page, which is what onRetry sets.
     */
    private HashMap<String, String> upNextConfig;
    /**
     * All up-next episodes received so far, across pages; an empty list decides whether a response
     * is logged as UI_RENDERED or LOAD_MORE, and playNextEpisode picks the next episode from it.
     */
    private ArrayList<EpisodeBean> upNextBeans;

    /**
     * Registered in onResume for DOWNLOAD_VIDEO_COMPLETED through LocalBroadcaster and
     * unregistered in onPause; only status 903 shows the saved-to-downloads snackbar, and any
     * other status, including the default -1 when the extra is absent, is ignored.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int download_status = intent.getIntExtra("download_status", -1);
                switch (download_status) {
                    case 903:
                        AppUtils.showSavedSnackbar(CommentsActivity.this, getSnackbarAnchor(), CommentsActivity.this.getString(R.string.download_saved_to_my_downloads));
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Height in pixels, set in initComponents from 120 dp, above which the difference between root
     * view and layout height is treated as the soft keyboard being shown; at density 3 this is 360
     * px.
     */
    private int keyboardThreshold;
    private int accentColor;

    /**
     * Scrolls the bottom area back to the top once each time the keyboard hides. With a 2000 px
     * root and a 1200 px layout the 800 px difference exceeds the threshold, so shouldScroll is
     * re-armed; when the difference falls back below it, one scroll is posted and the flag is
     * cleared so later layout passes do not scroll again.
     */
    ViewTreeObserver.OnGlobalLayoutListener keyboardListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean shouldScroll = true;

                @Override
                public void onGlobalLayout() {
                    int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                    if (heightDiff < keyboardThreshold) {
                        if (shouldScroll) {
                            shouldScroll = false;
                            // Posted so the scroll runs after the current layout pass has settled
                            // the ScrollView's content size.
                            bottomScrollView.post(() -> bottomScrollView.fullScroll(View.FOCUS_UP));
                        }
                    } else {
                        shouldScroll = true;
                    }
                }
            };

    /**
     * Set at the start of onCreate; loadMediaToCast reports the time elapsed since then as the
     * VIDEO_VIEWS duration.
     */
    private long createdAtMillis;
    private CastContext castContext;

    private String upNextType;
    /**
     * Filled by setStreamingInfo from the playback source response and sent as type, version and
     * method in the VIDEO_VIEWS event of loadMediaToCast.
     */
    private double upNextVersionNumber;
    private String streamingMethod;

    /**
     * setupToolbar stops requesting further up-next pages once the server returns 1 here.
     */
    private int upNextEndOfPage;
    private String upNextVersion;
    /**
     * Makes onResume read the intent extras and request the episode only on the first resume;
     * later resumes only check that a cast session is still active.
     */
    private boolean isFirstLoad = true;
    private ViewPager viewPager;
    private TabLayout tabLayout;


    private RemoteMediaClient remoteMediaClient;
    private RemoteMediaClient.Callback mediaCallback;
    /**
     * Set once the receiver reports PLAYING; a FINISHED idle reason triggers playNextEpisode only
     * after this is true, so an idle FINISHED state seen before any playback was observed does not
     * advance to the next episode.
     */
    private boolean hasStartedPlayback;
    /**
     * autoPlayIfIdle ignores a FINISHED receiver on the first resume; onResume clears the flag at
     * its end.
     */
    private boolean isFirstResume = true;
    /**
     * htmlPrefix and htmlSuffix are built in initViews; the HTML-encoded mapping URL placed
     * between them forms the comments page loaded into the WebView.
     */
    private String htmlPrefix;
    private String htmlSuffix;
    private String baseUrl;
    /**
     * URL of the last page the WebView finished loading; onBackPressed compares it with baseUrl to
     * decide between leaving the screen and reloading the comments page.
     */
    private String currentUrl;
    /**
     * True when the episode requires login and the user is a guest; it blocks onEpisodeLoaded and
     * cast loading and suppresses failure telemetry.
     */
    private boolean loginRequired = false;
    private ScrollView bottomScrollView;
    private long time;
    /**
     * True only between the end of onResume and onPause; onCastStateChanged ignores events while
     * it is false.
     */
    private boolean isResumed;
    /**
     * Held in one final field so the same listener instance is added in onResume and removed in
     * onPause.
     */
    private final CastStateListener castStateListener = this::onCastStateChanged;
    private RelativeLayout watchlistTooltip;


    /**
     * Wires the comments WebView: a client that tracks the loaded URL, shows a progress bar and
     * keeps all navigation inside the app, settings the plugin script needs, and the JavaScript
     * bridge named in htmlSuffix. onPageStarted reads baseUrl and webViewProgressBar, so initViews
     * must run first, as onCreate does.
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Recorded before calling super so onBackPressed always sees the latest finished
                // URL.
                currentUrl = url;
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only the locally built comments page, loaded with baseUrl as its base, shows the
                // progress bar; CommentsJsBridge.commentLoaded hides it once the plugin has
                // rendered.
                if (url.startsWith(baseUrl)) {
                    webViewProgressBar.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When the plugin's popup closes it navigates to close_popup.php; instead of
                // following it, the comments page is rebuilt. Any other link goes to
                // AppUtils.openCommentsPageLink, and returning true in both cases means the
                // WebView never follows a navigation itself.
                if (url.contains("https://www.facebook.com/plugins/close_popup.php")) {
                    webView.loadDataWithBaseURL(baseUrl, htmlPrefix + TextUtils.htmlEncode(episode.getMappingUrl()) + htmlSuffix, "text/html", null, null);
                } else {
                    AppUtils.openCommentsPageLink(view, url, baseUrl);
                }
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        // JavaScript is needed for the comments SDK and for the JSInterface callbacks; DOM storage
        // and app cache let the SDK keep its state between loads.
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);

        // Mixed-content mode and per-WebView third-party cookie control exist only from Lollipop
        // on, hence the version check; the plugin content is served from a domain other than
        // baseUrl, so its cookies count as third-party for this page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);


            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        CommentsJsBridge jsBridge = new CommentsJsBridge();
        // The name JSInterface must match the object the script in htmlSuffix calls for render,
        // create and remove events.
        webView.addJavascriptInterface(jsBridge, "JSInterface");
    }


    /**
     * Runs after a successful episode load. It builds a model EpisodeBean for the pager, attaches
     * a new PlayerPagerAdapter, starts up-next paging and logs a video_cast event. Unless the
     * receiver is already playing this episode, it fetches the playback source and loads it on the
     * receiver, or retries the load after two seconds when no session is connected yet.
     */
    private void loadCastMedia() {

        com.mellenex.tvfplay.model.episode.EpisodeBean bean = new com.mellenex.tvfplay.model.episode.EpisodeBean();
        bean.setName(episode.getName());
        bean.setCategory_id(episode.getCategoryId());
        bean.setSeries_id(episode.getSeriesId());
        bean.setSeason_id(episode.getSeasonId());
        bean.setId(episode.getId());
        bean.setMapping_url(episode.getMappingUrl());
        // The adapter must exist before setupToolbar runs, because refreshUpNext and
        // reportEmptyUpNext call pagerAdapter.getUpNextFragment from the up-next callbacks.
        pagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager(), this, bean);
        viewPager.setAdapter(pagerAdapter);
        // Tab 0 is kept so setSameSeries can relabel it between episodes and up-next.
        episodesTab = tabLayout.getTabAt(0);
        setupToolbar();
        Bundle bundle = new Bundle();
        bundle.putString("item_id", episode.getId());
        bundle.putString("item_name", episode.getName());
        AppUtils.logFirebaseEvent(this, "video_cast", bundle);


        // Skipping the fetch when this episode is already playing on the receiver keeps reopening
        // the controller from restarting playback.
        if (!isCastingCurrentEpisode()) {
            // The request is retried through RetryHandler, runs on the computation scheduler and
            // delivers on the main thread, since the handler touches views, the Cast session and a
            // Handler bound to the main looper.
            RxApiClient.instance.getMsUrlHost().getPlaybackSource(episode.getId())
                    .retryWhen(new RetryHandler())
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (response != null) {
                            PlaybackSourceData playbackSource = response.getData();
                            // An empty manifest URL loads nothing, and the screen stays as it is.
                            if (!playbackSource.getManifest_url().isEmpty()) {
                                String m_play_ms_url = playbackSource.getManifest_url();
                                CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
                                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                                movieMetadata.putString(MediaMetadata.KEY_TITLE, episode.getTitle());
                                movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, episode.getName());
                                // Custom metadata keys travel with the media to the receiver;
                                // isCastingCurrentEpisode later reads EPISODE_ID back, so that key
                                // must stay as written here.
                                movieMetadata.putString("session_id", AppStateManager.getInstance().getSessionId());
                                movieMetadata.putString("episode_name", episode.getName());
                                movieMetadata.putString("EPISODE_ID", episode.getId());
                                movieMetadata.putString("SERIES_ID", episode.getSeriesId());
                                movieMetadata.addImage(new WebImage(Uri.parse(episode.getImageUrl())));

                                HashMap<String, String> subs = playbackSource.getSubtitle();
                                MediaTrack subTrack = null;
                                String subsUrl = "";
                                // default_sub is both the key into the subtitle map and a locale
                                // tag. For example, "en" gives Locale("en"), whose country is
                                // empty, so langCode is "en" and the track is named in its own
                                // language; a value with a country part would give
                                // language-COUNTRY.
                                if (subs != null && subs.size() > 0) {
                                    String primarySub = playbackSource.getDefault_sub();
                                    subsUrl = response.getSub_host() + subs.get(primarySub);

                                    Locale locale = new Locale(primarySub);
                                    String langCode = locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry().toUpperCase();

                                    // Track id 1 matches the active track id that loadMediaToCast
                                    // sets, so the subtitle turns on as soon as the media loads.
                                    subTrack = new MediaTrack.Builder(1, MediaTrack.TYPE_TEXT)
                                            .setName(locale.getDisplayLanguage(locale))
                                            .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                                            .setContentId(subsUrl)
                                            .setLanguage(langCode)
                                            .build();
                                }
                                // Streaming info is stored before the load so the VIDEO_VIEWS
                                // telemetry in loadMediaToCast carries it; the version string must
                                // parse as a double.
                                setStreamingInfo(playbackSource.getStreaming_type(), playbackSource.getTelemetry_data().getVersion(), playbackSource.getStreaming_method());
                                // The manifest is loaded as a buffered HLS stream with the
                                // metadata built above.
                                final MediaInfo.Builder mediaInfo = new MediaInfo.Builder(m_play_ms_url)
                                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                        .setContentType("application/vnd.apple.mpegurl")
                                        .setMetadata(movieMetadata);

                                // With a connected session, the subtitle track is attached only
                                // when a track and URL were built, and the load is skipped if the
                                // receiver started this episode during the request. Without one, a
                                // DelayedCastLoader is posted on a new main-thread Handler 2000 ms
                                // later with the same builder.
                                if (session != null && session.isConnected()) {
                                    final RemoteMediaClient remoteMediaClient;
                                    remoteMediaClient = session.getRemoteMediaClient();
                                    if (subTrack != null && !subsUrl.isEmpty()) {
                                        List<MediaTrack> mediaTracks = new ArrayList<>();
                                        if (subs.size() > 0)
                                            mediaTracks.add(subTrack);
                                        mediaInfo.setMediaTracks(mediaTracks);
                                    }

                                    if (!isCastingCurrentEpisode())
                                        loadMediaToCast(mediaInfo);
                                } else {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new DelayedCastLoader(this, handler, mediaInfo), 2000);
                                }

                            }
                        }

                    }, throwable -> {

                        // Any error from the playback source request closes the controller.
                        finish();
                    });
        }
    }

    /**
     * Creates the helpers that onResume and onPause open, close, pause and resume, and reads the
     * accent tint and keyboard threshold; it must run before initViews and any lifecycle callback
     * that uses them.
     */
    private void initComponents() {
        playbackTracker = PlaybackTracker.create(this);

        episodeLoader = new ApiClient();
        commentApi = new ApiRequestManager();
        localStore = new AnalyticsTracker(this);

        accentColor = ContextCompat.getColor(this, R.color.maccent);
        ContextCompat.getColor(this, R.color.light_gray);
        keyboardThreshold = (int) AppUtils.dpToPx(this, 120.0F);


    }

    /**
     * Looks up the views, picks the comments SDK locale, builds the HTML wrapper around the
     * comments plugin, positions the watchlist tooltip and wires the back button.
     */
    private void initViews() {

        rootLayout = (CoordinatorLayout) findViewById(R.id.rootCommentsActivity);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        messageText = (TextView) findViewById(R.id.message);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        bottomScrollView = (ScrollView) findViewById(R.id.bottom_scrollview);
        videoNotAvailText = (TextView) findViewById(R.id.txtVideoNotAvail);
        webViewProgressBar = (ProgressBar) findViewById(R.id.web_view_progress_bar);
        RelativeLayout commentsContainer = (RelativeLayout) findViewById(R.id.comments_container);

        likeIcon = (ImageView) findViewById(R.id.ic_bottom_likes);
        ImageView shareIcon = (ImageView) findViewById(R.id.ic_bottom_share);
        watchlistIcon = (ImageView) findViewById(R.id.ic_bottom_watchlist);

        likeText = (TextView) findViewById(R.id.txt_bottom_likes);
        TextView shareText = (TextView) findViewById(R.id.txt_bottom_share);
        watchlistText = (TextView) findViewById(R.id.txt_bottom_watchlist);

        String language = DeviceInfo2.getLanguage(getBaseContext());
        // An empty or "en" device language gives the en_US SDK locale; any other language gives
        // hi_IN.
        String preferredLocale = (TextUtils.isEmpty(language) || language.equalsIgnoreCase("en")) ? "en_US" : "hi_IN";


        // The prefix injects the SDK script once, guarded by its element id, using the chosen
        // locale and the app id stored in preferences (default "0"), then opens the fb-comments
        // div and leaves its data-href attribute open for the encoded mapping URL.
        htmlPrefix = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"><body style=\"background-color:#000000\"><div id=\"fb-root\"></div><script>(function(d, s, id) {" +
                "  var js, fjs = d.getElementsByTagName(s)[0];" +
                "  if (d.getElementById(id)) return;" +
                "  js = d.createElement(s); js.id = id;" +
                "  js.src = \"https://connect.facebook.net/" + preferredLocale + "/sdk.js#xfbml=1&version=v3.2&appId=" + AppUtils.getPreference(this, getString(R.string.setting), getString(R.string.facebook_id_comment), "0") + "\";" +
                "  fjs.parentNode.insertBefore(js, fjs);" +
                "}(document, 'script', 'facebook-jssdk'));</script>" +
                "<div class=\"fb-comments\" data-href=\"";
        // The suffix closes that attribute, asks for 10 posts in the dark scheme at full width,
        // and in fbAsyncInit forwards the render, create and remove events to the bridge methods
        // commentLoaded, commentAdded and commentRemoved.
        htmlSuffix = "\" data-numposts=\"10\" " +
                "colorscheme=\"dark\" data-mobile=\"true\" data-width=\"100%\"></div></body>" +
                "<script>window.fbAsyncInit = function(){" +
                "FB.Event.subscribe(\'xfbml.render\', function(response){" +
                "JSInterface.commentLoaded();" +
                "});" +
                "FB.Event.subscribe(\'comment.create\', function(response){" +
                "JSInterface.commentAdded(response.commentID);" +
                "});" +
                "FB.Event.subscribe(\'comment.remove\', function(response){" +
                "JSInterface.commentRemoved(response.commentID);" +
                "});};</script></html>";
        // Used both as the base URL for loadDataWithBaseURL and as the prefix that marks the
        // locally built comments page in onPageStarted and onBackPressed.
        baseUrl = "http://streaming.example";

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The top margin is 63 dp for Hindi and 65 dp otherwise, plus one pixel; at density 2 with
        // English this is 130 + 1 = 131 px.
        int top_margin = (int) (DeviceInfo2.getLanguage(getBaseContext()).equals("hi") ? AppUtils.dpToPx(this, 63.F) : AppUtils.dpToPx(this, 65.F)) + 1;
        // The margin is width/4 + width/8 minus 67 dp, then minus 1, and it is passed below as the
        // right margin. For a 1080 px wide screen at density 3: 270 + 135 - 201 = 204, then 203.
        int left_margin = (int) (displayMetrics.widthPixels / 4 + displayMetrics.widthPixels / 4 / 2 - AppUtils.dpToPx(this, 67.F));
        left_margin -= 1;
        final LinearLayout watchlistContainer = findViewById(R.id.help_watchlist_container);
        watchlistTooltip = findViewById(R.id.help_watchlist_tooltip);

        final int finalTop_margin = top_margin;
        final int finalLeft_margin = left_margin;
        // Posted so the new layout params are applied after the tooltip has gone through its first
        // layout.
        watchlistTooltip.post(new Runnable() {
            @Override
            public void run() {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, finalTop_margin, finalLeft_margin, 0);
                watchlistTooltip.setLayoutParams(params);

            }
        });


        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> onBackPressed());

    }

    /**
     * Liked tints the icon with the accent colour and shows the liked label; not liked clears the
     * tint and shows the like label.
     */
    private void updateLikeUi() {
        if (isLiked) {
            likeIcon.setColorFilter(accentColor);
            likeText.setText(getString(R.string.global_liked));
        } else {
            likeIcon.setColorFilter(null);
            likeText.setText(getString(R.string.global_like));
        }
    }

    /**
     * In the watchlist, the icon gets the accent tint; otherwise the tint is cleared.
     */
    private void updateWatchlistUi() {
        if (inWatchlist) {
            watchlistIcon.setColorFilter(accentColor);
            watchlistText.setText(getString(R.string.player_watchlist));
        } else {
            watchlistIcon.setColorFilter(null);
            watchlistText.setText(getString(R.string.player_watchlist));
        }
    }


    /**
     * Drops all collected up-next episodes and the paging cursor, then calls setupToolbar, which
     * sends a request only while upNextEndOfPage is not 1 and an episode is loaded.
     */
    @Override
    public void onRetry() {
        upNextBeans.clear();
        upNextConfig = null;
        setupToolbar();
    }

    /**
     * Runs the delayed RemoteMediaClient lookup in onResume; onPause removes every pending
     * callback and message on it.
     */
    private final Handler handler = new Handler();
    /**
     * onStop logs an EPISODE_SHARE action only while this is true; onResume resets it to false.
     */
    private boolean isSharing = false;
    /**
     * Set when the episode API answers 405 or 406; it suppresses VIDEO_VIEWS and failure
     * telemetry.
     */
    private boolean isUnavailable = false;

    /**
     * Called when the receiver finishes. Without an active cast session or with no up-next
     * episodes it just finishes. Otherwise it opens a new instance of this activity for the first
     * up-next entry whose mThirdParty is "0", passing the extras handleIntentExtras reads, logs
     * AUTO_PLAY and finishes this one; if no entry qualifies it also finishes.
     */
    public void playNextEpisode() {
        if (!CastSessionHelper.getInstance().isCastSessionActive(this) || upNextBeans.size() <= 0) {
            finish();
            return;
        }

        boolean nextPlaying = false;

        for (int index = 0; index < upNextBeans.size(); index++) {
            if (upNextBeans.get(index).getmThirdParty().equals("0")) {

                Intent intent = new Intent(this, CommentsActivity.class);
                Bundle extras = new Bundle();

                EpisodeBean nextEpisode = upNextBeans.get(index);
                extras.putString("category_id", nextEpisode.getmCategoryId());
                extras.putString("serie_id", nextEpisode.getmSerieId());
                extras.putString("season_id", nextEpisode.getmSeasonId());
                // The episode_id extra is filled from getmBrightcoveVideoId, and
                // handleIntentExtras uses that value as the episode id in the API path.
                extras.putString("episode_id", nextEpisode.getmBrightcoveVideoId());
                extras.putString("PARENT_PAGE", "UP_NEXT");
                extras.putString("UP_NEXT_VERSION", upNextVersion);
                // The watched duration is parsed as a double and truncated, so "125.7" becomes a
                // seek_on_load of 125; a null or empty value adds no extra.
                if (nextEpisode.getmWatchedDuration() != null && !nextEpisode.getmWatchedDuration().equals(""))
                    extras.putLong("seek_on_load", (long) Double.parseDouble(nextEpisode.getmWatchedDuration()));


                reportUpNextEvent(upNextBeans.get(index).getTelemetryData().getEnEpisodeId(), "AUTO_PLAY");
                intent.putExtras(extras);
                startActivity(intent);

                finish();
                nextPlaying = true;
                break;
            }
        }
        if (!nextPlaying)
            finish();
    }

    /**
     * While the WebView shows the comments page, or has not finished any page yet, back returns
     * currentEpisode as EPISODE_BEAN with RESULT_OK, when an episode was loaded, and finishes. On
     * any other page back rebuilds the comments page instead of leaving. Any exception is
     * swallowed, so back never crashes the screen.
     */
    @Override
    public void onBackPressed() {
        try {
            if (currentUrl == null || currentUrl.startsWith(baseUrl)) {
                if (episode != null) {
                    Intent intent = new Intent();
                    intent.putExtra("EPISODE_BEAN", currentEpisode);
                    setResult(RESULT_OK, intent);
                }
                finish();
            } else {
                webView.loadDataWithBaseURL(baseUrl, htmlPrefix + TextUtils.htmlEncode(episode.getMappingUrl()) + htmlSuffix, "text/html", null, null);

            }
        } catch (Exception e) {

        }
    }


    /**
     * Order matters: the content view must exist before the init methods look up views,
     * initComponents must run before initViews uses its helpers, and initViews must run before
     * initWebView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        createdAtMillis = System.currentTimeMillis();
        long heartBeatInterval = Long.parseLong(AppUtils.getPreference(this, getString(R.string.setting), getString(R.string.player_heartbeat), "60"));
        EdgeApiInterface edgeApiInterface = utilities.rest.ApiClient.getBrightcoveRetrofit().create(EdgeApiInterface.class);
        setContentView(R.layout.activity_comments);

        initComponents();
        initViews();
        initWebView();

        castContext = CastContext.getSharedInstance(this);


        // This callback reads the remoteMediaClient field, so it is registered only after onResume
        // has assigned that field. A PLAYING state records that playback began, and a later
        // FINISHED idle reason starts the next episode.
        mediaCallback = new RemoteMediaClient.Callback() {

            @Override
            public void onStatusUpdated() {
                super.onStatusUpdated();
                int reason = remoteMediaClient.getIdleReason();

                if (remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                    hasStartedPlayback = true;
                }

                if (reason == MediaStatus.IDLE_REASON_FINISHED) {
                    if (hasStartedPlayback) {
                        playNextEpisode();
                    }
                }
            }
        };
        // The tab layout is bound to the pager here, but the pager gets its adapter only in
        // loadCastMedia, after the episode has loaded.
        viewPager = findViewById(R.id.vpUpnextComments);
        tabLayout = findViewById(R.id.tabUpnextComments);
        tabLayout.setupWithViewPager(viewPager);
        // Created here so onRetry, playNextEpisode and the up-next callbacks never see a null
        // list.
        upNextBeans = new ArrayList<>();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the cast menu and turns its media route item into the Cast button.
        getMenuInflater().inflate(R.menu.cast, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    protected void onDestroy() {
        // clearCache(true) also deletes the WebView's disk cache files.
        super.onDestroy();
        if (webView != null) {
            webView.clearCache(true);
        }
    }

    /**
     * Undoes what onResume set up: the cast state listener, the media callback on the current
     * session's client, the local store, the tracker, the API clients, the download receiver, the
     * keyboard listener and any delayed handler work, including the two-second client lookup.
     */
    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        CastContext.getSharedInstance(this).removeCastStateListener(castStateListener);
        // Each link of the Cast chain is checked for null before the callback is unregistered from
        // the current session's client.
        if (CastContext.getSharedInstance(this).getSessionManager() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient().unregisterCallback(mediaCallback);
        }

        localStore.close();

        playbackTracker.pause();
        episodeLoader.setCancelled(true);
        commentApi.setPaused(true);

        LocalBroadcaster.getInstance(this).unregisterReceiver(downloadReceiver);
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        // The cast listener is added before the state check, so onPause always has a registered
        // listener to remove.
        super.onResume();
        CastContext.getSharedInstance(this).addCastStateListener(castStateListener);
        if (CastContext.getSharedInstance(this).getCastState() == CastState.NOT_CONNECTED) {
            finish();
            return;
        }

        // A missing session finishes the activity, but finish does not return from onResume, so
        // the rest of the setup below still runs on this pass.
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        if (session == null || castContext.getSessionManager() == null) {
            remoteMediaClient = null;
            finish();
        }
        if (session != null)
            remoteMediaClient = session.getRemoteMediaClient();
        else
            finish();
        // With a client, a receiver that finished while paused is handled at once and the callback
        // is registered. Without one, the lookup is retried once after 2000 ms on the handler,
        // finishing if the client is still null.
        if (remoteMediaClient != null) {
            autoPlayIfIdle();
            remoteMediaClient.registerCallback(mediaCallback);

        } else {
            handler.postDelayed(() -> {
                if (session != null) {
                    remoteMediaClient = session.getRemoteMediaClient();

                    if (remoteMediaClient == null) {
                        finish();
                    } else {
                        autoPlayIfIdle();
                        remoteMediaClient.registerCallback(mediaCallback);
                    }
                }
            }, 2000);
        }


        FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "CAST_CONTROLLER");
        localStore.open();
        playbackTracker.resume();
        episodeLoader.setCancelled(false);
        commentApi.setPaused(false);
        isSharing = false;

        LocalBroadcaster.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        try {
            // The episode is requested only on the first resume; a later resume finishes if the
            // cast session is no longer active. Any exception here is swallowed.
            if (isFirstLoad) {
                isFirstLoad = false;
                handleIntentExtras(getIntent());
            } else {
                boolean canCast = CastSessionHelper.getInstance().isCastSessionActive(this);
                if (!canCast) {
                    finish();
                }
            }
            setCastVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
        // Cleared after the immediate autoPlayIfIdle call above, so the first resume never
        // auto-advances; the delayed 2000 ms path runs after this and already sees false.
        isFirstResume = false;
        isResumed = true;
    }


    /**
     * Logs an EPISODE_SHARE action on stop when a share was started, with the duration measured
     * from the time field and clip details when a clip was opened.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isSharing) {
            try {

                JSONObject data = new JSONObject();
                data.put("source", "CAST_CONTROLLER");
                data.put("type", "others");
                if (clip != null) {
                    data.put("clip_id", clip.getId());
                    if (clip.getValue() != null && !clip.getValue().trim().equals("")) {
                        data.put("value", clip.getValue());
                    }
                }
                Telemetry.logAction(getApplicationContext(), "EPISODE_SHARE", episode.getEpisodeInfo().getEnName(), episode.getId(), "EPISODE",
                        System.currentTimeMillis() - time, "success", "", data, new JSONObject().put("session_id", AppStateManager.getInstance().getSessionId()));
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


    }

    int retryCount;

    /**
     * Requests one page of up-next episodes for the loaded episode unless the server has signalled
     * the last page. It appends results to upNextBeans, forwards only the new page to the up-next
     * fragment, updates the paging cursor and version, logs telemetry, and always resets the
     * fragment's loading flag at the end.
     */
    void setupToolbar() {
        if (upNextEndOfPage != 1 && episode != null) {
            final long requestStart = System.currentTimeMillis();

            // A null cursor becomes an empty map, so the first page is requested with no paging
            // parameters.
            if (upNextConfig == null) {
                upNextConfig = new HashMap<>();
            }
            // A present but null next_season_dsp_order is replaced with an empty string, so the
            // map sent with the request never carries a null value for that key.
            if (upNextConfig.containsKey("next_season_dsp_order") && upNextConfig.get("next_season_dsp_order") == null) {
                upNextConfig.put("next_season_dsp_order", "");
            }
            RxApiClient.instance.getUrlHost().getUpnextEpisdodes(
                    episode.getCategoryId(),
                    episode.getSeriesId(),
                    episode.getSeasonId(),
                    episode.getId(),
                    upNextConfig
            )

                    .enqueue(new Callback<UpNextResponce>() {

                        @Override
                        public void onResponse(Call<UpNextResponce> call, Response<UpNextResponce> response) {

                            // An unsuccessful response, an empty body or null results all show the
                            // empty state. The error code is the HTTP code unless the body's
                            // resp_code parses as an int; for example, HTTP 200 with resp_code
                            // "500" and null results is logged as 500.
                            if (!response.isSuccessful() || response.body() == null || response.body().getResults() == null) {
                                reportEmptyUpNext(requestStart);
                                String errorMessage = AppUtils.getErrorMessage(CommentsActivity.this, response);
                                int errorCode = response.code();
                                if (response.body() != null) {
                                    UpNextResponce responce = response.body();
                                    try {
                                        errorCode = Integer.parseInt(responce.getResp_code());
                                    } catch (Exception ignored) {

                                    }
                                }

                                Telemetry.logApiError(CommentsActivity.this, "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStart, "API_ERROR", errorMessage, errorCode, call.request().url().toString(), "UP_NEXT", "get", sessionParams());

                            } else {
                                UpNextResponce responce = response.body();
                                ArrayList<EpisodeBean> beans = responce.getBeans();

                                // Cursor, end-of-page flag and version come from every successful
                                // page, so the next loadNextPage call continues from here.
                                upNextConfig = responce.getConfig();
                                upNextEndOfPage = responce.getEndOfPage();
                                upNextVersion = responce.getUpnextVersion();

                                // The first non-empty page also sets the globally playing episode
                                // to its first bean and logs UI_RENDERED with currentEpisode's id;
                                // later non-empty pages log LOAD_MORE instead.
                                if (upNextBeans.size() == 0 && beans.size() > 0) {
                                    //Reporting UI_RENDERED only for 1st response
                                    AppStateManager.getInstance().playingEpisode = beans.get(0);

                                    JSONObject data = new JSONObject();
                                    JSONObject returnData1 = new JSONObject();
                                    try {
                                        data.put("source", "CAST_CONTROLLER");
                                        data.put("up_next_version", responce.getUpnextVersion());

                                        returnData1.put("session_id", AppStateManager.getInstance().getSessionId());

                                        Telemetry.logEvent(CommentsActivity.this, "UP_NEXT", "UI_RENDERED", currentEpisode.getmId(), "EPISODE",
                                                System.currentTimeMillis() - requestStart, "success", "", data, returnData1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (upNextBeans.size() > 0 && beans.size() > 0) {
                                    //Reporting LOAD_MORE only when earlier results exist and the response has beans
                                    JSONObject data = new JSONObject();
                                    JSONObject returnData1 = new JSONObject();
                                    try {
                                        data.put("source", "CAST_CONTROLLER");
                                        data.put("up_next_version", responce.getUpnextVersion());

                                        returnData1.put("session_id", AppStateManager.getInstance().getSessionId());

                                        Telemetry.logEvent(CommentsActivity.this, "UP_NEXT", "LOAD_MORE", episode.getId(), "EPISODE",
                                                System.currentTimeMillis() - requestStart, "success", "", data, returnData1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // upNextBeans keeps every page, while the fragment receives only
                                // this page's beans together with the end-of-page value.
                                upNextBeans.addAll(beans);

                                if (beans.size() > 0) {
                                    UpNextFragment fragment = (UpNextFragment) pagerAdapter.getUpNextFragment();
                                    if (fragment != null)
                                        fragment.addEpisodes(beans, upNextEndOfPage);
                                }
                                // Checked after appending, so the empty state shows only when no
                                // page so far has returned any episode.
                                if (upNextBeans.size() == 0) {

                                    reportEmptyUpNext(requestStart);
                                }
                            }

                            // Runs for both failed and successful responses, so the fragment can
                            // ask for the next page again.
                            refreshUpNext();
                        }

                        @Override
                        public void onFailure(Call<UpNextResponce> call, Throwable t) {
                            // Transport failures show the empty state, reset the loading flag and
                            // log an API error with code -1.
                            reportEmptyUpNext(requestStart);

                            refreshUpNext();
                            String errorMessage = t.getMessage();
                            Telemetry.logApiError(CommentsActivity.this, "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStart, "API_ERROR", errorMessage, -1, call.request().url().toString(), "UP_NEXT", "get", sessionParams());


                        }
                    });


        }
    }

    /**
     * Sends the current inWatchlist value, already flipped by onWatchlistClicked, as "1" or "0"
     * with the episode's ids. On a success status the server's watchlist value decides what is
     * stored in currentEpisode and the local store and which snackbar and telemetry action follow.
     * A non-successful HTTP response is logged as an API error.
     */
    public void setupCastContainer() {
        Map<String, Object> userData = new HashMap<>();
        userData.put("category_id", episode.getCategoryId());
        userData.put("series_id", episode.getSeriesId());
        userData.put("season_id", episode.getSeasonId());
        userData.put("episode_id", episode.getId());
        userData.put("watchlist", inWatchlist ? "1" : "0");
        RxApiClient.instance.getUrlHost().updateWatchlist(userData)
                .enqueue(new Callback<PutWatchList>() {
                    // Captured when the callback object is created, just before enqueue, so the
                    // logged duration covers the whole round trip.
                    long requestStart = System.currentTimeMillis();

                    @Override
                    public void onResponse(Call<PutWatchList> call, Response<PutWatchList> response) {

                        try {

                            PutWatchList responce = response.body();
                            if (responce != null && responce.getStatus().equals("success")) {
                                if (currentEpisode != null) {
                                    if (responce.getWatchlist().equals("0")) {
                                        currentEpisode.setAddToWatchList("0");
                                        showWatchlistToast(false);

                                        Telemetry.logAction(getApplicationContext(), "WATCHLIST", "REMOVED", currentEpisode.getmId(), "EPISODE",
                                                System.currentTimeMillis() - requestStart, "success", "",
                                                new JSONObject().put("source", "CAST_CONTROLLER"),
                                                new JSONObject().put("session_id", AppStateManager.getInstance().getSessionId()));
                                        localStore.setAddToWatchlist(episode.getId(), "0");
                                    } else {
                                        currentEpisode.setAddToWatchList("1");
                                        showWatchlistToast(true);
                                        Telemetry.logAction(getApplicationContext(), "WATCHLIST", "ADDED", currentEpisode.getmId(), "EPISODE",
                                                System.currentTimeMillis() - requestStart, "success", "",
                                                new JSONObject().put("source", "CAST_CONTROLLER"),
                                                new JSONObject().put("session_id", AppStateManager.getInstance().getSessionId()));
                                        localStore.setAddToWatchlist(episode.getId(), "1");
                                    }
                                }
                            }
                        } catch (Exception ignored) {

                        }
                        if (response != null && !response.isSuccessful()) {


                            String errorMessage = AppUtils.getErrorMessage(getApplicationContext(), response);
                            int errorCode = response.code();
                            if (response.body() != null) {
                                PutWatchList responce = response.body();
                                try {
                                    errorCode = Integer.parseInt(responce.getResp_code());
                                } catch (Exception ignored) {

                                }
                            }

                            Telemetry.logApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStart, "API_ERROR", errorMessage, errorCode, call.request().url().toString(), "UPDATE_WATCHLIST", "put", sessionParams());


                        }
                    }

                    @Override
                    public void onFailure(Call<PutWatchList> call, Throwable t) {

                        Telemetry.logApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStart, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "UPDATE_WATCHLIST", "put", sessionParams());
                    }
                });

    }


    /**
     * Covers a receiver that finished while this screen was paused, when the media callback was
     * unregistered. It advances only after the first resume and only if playback was seen to
     * start.
     */
    void autoPlayIfIdle() {
        if (remoteMediaClient == null) {

            return;
        }


        int cause = remoteMediaClient.getIdleReason();

        if (cause == MediaStatus.IDLE_REASON_FINISHED && !isFirstResume) {

            if (hasStartedPlayback) {

                playNextEpisode();
            }
        }
    }


    @Override
    public VideoPlayerFragment.EpisodeState getPlaybackState() {
        return null;
    }

    @Override
    public JSONObject getTelemetryParams() {
        return null;
    }

    @Override
    public String getSourceName() {
        return null;
    }

    public View getRootLayout() {
        return rootLayout;
    }

    /**
     * Builds the session_id object attached to API error telemetry; if putting the value fails,
     * the error is printed and the object is returned without it.
     */
    JSONObject sessionParams() {
        JSONObject data = new JSONObject();

        try {
            data.put("session_id", AppStateManager.getInstance().getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    protected View getSnackbarAnchor() {
        return rootLayout;
    }

    /**
     * True only when the current session's media carries an EPISODE_ID equal to the loaded
     * episode's id and the receiver is playing; the same episode paused or idle returns false, so
     * loadCastMedia loads it again.
     */
    boolean isCastingCurrentEpisode() {
        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaInfo() != null) {

            MediaMetadata data = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getMetadata();
            if (data != null && data.getString("EPISODE_ID") != null && episode != null && data.getString("EPISODE_ID").equals(episode.getId()) && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPlaying())
                return true;

        }
        return false;
    }


    @Override
    public boolean isLastPage() {
        return false;
    }


    /**
     * Flips the watchlist flag at once, sends it and repaints the icon without waiting for the
     * server; with no network only a toast is shown and the flag stays as it was.
     */
    @Override
    public void onWatchlistClicked() {
        if (AppUtils.isNetworkAvailable(this)) {
            this.inWatchlist = !this.inWatchlist;
            setupCastContainer();
            updateWatchlistUi();
        } else {
            Toast.makeText(this, getString(R.string.global_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCommentsLoaded() {

    }

    /**
     * The up-next fragment may not exist yet, so a null fragment is skipped.
     */
    void refreshUpNext() {
        UpNextFragment fragment = (UpNextFragment) pagerAdapter.getUpNextFragment();
        if (fragment != null)
            fragment.resetLoadingFlag();
    }

    /**
     * Utility function to set the visibility for various parts of view.
     *
     * @param progressBar {@link ProgressBar} visibility
     * @param txtMessage  {@link TextView}    visibility
     * @param layout      {@link LinearLayout} visibility
     */
    private void setLoadingVisibility(int progressBar, int txtMessage, int layout) {
        // Callers use three combinations: VISIBLE, GONE, GONE while loading; GONE, VISIBLE, GONE
        // for the error message; and GONE, GONE, VISIBLE to show the content.
        this.progressBar.setVisibility(progressBar);
        this.messageText.setVisibility(txtMessage);
        this.mainLayout.setVisibility(layout);
    }

    /**
     * Stores the new like and watchlist state, repaints both controls and mirrors the values into
     * currentEpisode as "1" or "0"; currentEpisode is null until an episode has loaded, and the
     * try keeps a call before then from failing.
     */
    @Override
    protected void onLikeStateChanged(boolean isLiked, boolean isInWatchlist) {
        this.isLiked = isLiked;
        this.inWatchlist = isInWatchlist;
        updateLikeUi();
        updateWatchlistUi();

        try {

            currentEpisode.setAddToWatchList(inWatchlist ? "1" : "0");
            currentEpisode.setIsLiked(!this.isLiked ? "0" : "1");

        } catch (Exception ex) {

        }
    }


    /**
     * Fills the screen for a loaded episode: it starts playback tracking, picks the player type
     * from videoType, logs a CAST action, sets the like and watchlist flags, loads the comments
     * page, shows the content and shows or hides the unavailable notice. It does nothing while
     * login is required.
     */
    private void onEpisodeLoaded(String code, String message) {
        if (loginRequired)
            return;
        playbackTracker.trackPlayback(episode.getId(), "EPISODE");

        if (episode.getVideoType().equals("1")) {
            playerType = "youtube";
            episode.loadYoutube();
        } else {
            playerType = "brightcove";
            String brightcoveId = episode.getBrightcoveVideoId();
        }

        try {
            JSONObject data = new JSONObject();
            data.put("source", "CAST_CONTROLLER");
            data.put("type", playerType);
            if (clip != null) {
                data.put("clip_id", clip.getId());
                if (clip.getValue() != null && !clip.getValue().trim().equals("")) {
                    data.put("value", clip.getValue());
                }
            }
            Telemetry.logAction(getApplicationContext(), "CAST", episode.getEpisodeInfo().getEnName(), episode.getId(), "EPISODE",
                    0, "success", "", data, new JSONObject().put("session_id", AppStateManager.getInstance().getSessionId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any value other than "0" counts as liked or in the watchlist; for example, "1" gives
        // true and "0" gives false.
        isLiked = !episode.getIsLiked().equals("0");
        inWatchlist = !episode.getAddToWatchlist().equals("0");
        updateLikeUi();
        updateWatchlistUi();


        // The mapping URL is HTML-encoded because it is placed inside the data-href attribute that
        // htmlPrefix leaves open.
        webView.loadDataWithBaseURL(baseUrl, htmlPrefix + TextUtils.htmlEncode(episode.getMappingUrl()) + htmlSuffix, "text/html", null, null);

        setLoadingVisibility(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);


        // Codes 405 and 406 show the server's message in the unavailable notice; any other code
        // hides it.
        if (code.equals("405") || code.equals("406")) {
            videoNotAvailText.setText(message);
            videoNotAvailText.setVisibility(View.VISIBLE);
        } else {
            videoNotAvailText.setVisibility(View.GONE);
        }


        onEpisodeReady();
    }


    /**
     * Ignores state changes while not resumed, since onResume checks the state itself. A
     * NOT_CONNECTED state logs a CAST DISCONNECT status event and closes the controller; data and
     * data1 refer to the same JSON object.
     */
    private void onCastStateChanged(int state) {
        if (!isResumed)
            return;
        if (state == CastState.NOT_CONNECTED) {
            JSONObject data1;
            JSONObject data = data1 = new JSONObject();

            try {
                data1.put("source", "CAST_CONTROLLER");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put("type", "brightcove");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Telemetry.logStatusEvent(this, "CAST", "DISCONNECT", "", "", 0, "success", "", data);

            finish();
        }
    }

    /**
     * Logs an UP_NEXT MANUAL_PLAY play event for the given episode id, with the current episode's
     * id as the second id and the current up-next version.
     */
    @Override
    public void showError(String episodeId) {
        JSONObject data;
        JSONObject data1;
        data = new JSONObject();
        data1 = new JSONObject();
        try {
            data.put("source", "CAST_CONTROLLER");
            data.put("type", "NORMAL");
            data.put("up_next_version", upNextVersion);
            data1.put("session_id", AppStateManager.getInstance().getSessionId());
            Telemetry.logPlayEvent(this, "UP_NEXT", "MANUAL_PLAY", episodeId, "EPISODE", episode.getId(), "EPISODE",
                    0, "success", data, data1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set in onEpisodeLoaded and sent as the type of the CAST action.
     */
    private String playerType = "";


    /**
     * Shows an added or removed snackbar on the root layout after the watchlist request succeeds.
     */
    public void showWatchlistToast(boolean isAdded) {

        if (isAdded)
            AppUtils.showSnackbar(this, rootLayout, getString(R.string.global_added_to_watchlist));
        else
            AppUtils.showSnackbar(this, rootLayout, getString(R.string.global_removed_from_watchlist));
    }

    /**
     * Labels the first tab as episodes when the up-next list comes from the same series and as up
     * next otherwise.
     */
    @Override
    public void setSameSeries(boolean isSameSeries) {
        if (episodesTab != null) {
            episodesTab.setText(getString(isSameSeries ? R.string.episodes : R.string.up_next));
        }

    }

    /**
     * Each request from the fragment fetches the next page with the stored cursor.
     */
    @Override
    public void loadNextPage() {
        setupToolbar();
    }

    /**
     * Reads the ids from the intent, tags crash reports with the episode id, shows the loading
     * state and requests either the clip view endpoint, when a clip extra is present, or the
     * episode path. Both requests use the key episode_api, so onJsonResponse handles either one.
     */
    private void handleIntentExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        String id = extras.getString("episode_id");
        String season = extras.getString("season_id");
        String serie = extras.getString("serie_id");
        String categoryId = extras.getString("category_id");
        FirebaseCrashlytics.getInstance().setCustomKey("event_meta_data", id);
        FirebaseCrashlytics.getInstance().setCustomKey("event_meta_key", "EPISODE");
        Long startTime = extras.getLong("seek_on_load");
        clip = extras.getParcelable("clip");
        String parentPage = extras.getString("PARENT_PAGE", "");
        setLoadingVisibility(View.VISIBLE, View.GONE, View.GONE);

        if (clip != null) {
            episodeLoader.execute(this, "https://api-services.streaming.example/v2", "/api/m/clip/view/" + clip.getId(), this, "episode_api", null, "CLIP_DETAILS");
        } else
            episodeLoader.execute(this, "https://api-services.streaming.example/v2", AppUtils.buildEpisodeApiPath(categoryId, serie, season, id), this, "episode_api", null, "EPISODE");
    }

    /**
     * Logs EMPTY_UI_RENDERED with the elapsed time since requestStart and switches the up-next
     * fragment, when it exists, to its empty state.
     */
    void reportEmptyUpNext(long requestStart) {

        JSONObject data;

        data = new JSONObject();

        try {
            data.put("source", "CAST_CONTROLLER");
            Telemetry.logEvent(this, "UP_NEXT", "EMPTY_UI_RENDERED", episode.getBrightcoveVideoId(), "EPISODE",
                    System.currentTimeMillis() - requestStart, "success", "", data, new JSONObject().put("session_id", AppStateManager.getInstance().getSessionId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UpNextFragment fragment = (UpNextFragment) pagerAdapter.getUpNextFragment();
        if (fragment != null)
            fragment.showEmptyState();
    }


    /**
     * Routes API results by key. For episode_api there are four branches: a success status with an
     * id builds the full episode, then either hands off to login or loads and casts it; resp_code
     * 401 builds a partial episode and only logs; 405 or 406 builds a partial episode and still
     * shows comments; any other code shows the error message. Any exception, including a missing
     * required field, stops handling in the outer catch.
     */
    @Override
    public void onJsonResponse(JSONObject response, String requestType, String
            key, Object metaData, long time) {
        try {
            if (key.equals("episode_api")) {
                if (response.getString("status").equals("success")) {
                    String code = response.getString("resp_code");
                    JSONObject episodeObject = response.getJSONObject("data").getJSONObject("episode");
                    // An episode object without an id counts as not found, even with a success
                    // status.
                    boolean success = episodeObject.has("id");


                    if (success) {
                        // Login is required only when the episode flag is "1" and the user is a
                        // guest.
                        if (episodeObject.optString("login_required", "0").equalsIgnoreCase("1") && AppUtils.isGuest()) {
                            loginRequired = true;
                        } else {
                            loginRequired = false;
                        }

                        // Blank telemetry data is the default when the episode carries none.
                        TelemetryData episodeTelemetryData = new TelemetryData("", "", "");
                        if (episodeObject.has("telemetry_data")) {
                            episodeTelemetryData = (new Gson()).fromJson(episodeObject.optJSONObject("telemetry_data").toString(), TelemetryData.class);
                        }
                        currentEpisode = new EpisodeBean(episodeObject.optString("id"), episodeObject.optString("name"), episodeObject.optString("is_liked"), episodeObject.optString("likes"), episodeObject.optString("comments"), episodeObject.optString("added_to_watchlist"), episodeTelemetryData);
                        // The fields channel_logo_url, video_privacy_policy and video_account_id
                        // are read with getString, so the response must contain them; every other
                        // field falls back to an empty string when absent.
                        episode = new EpisodeDetails(episodeObject.optString("id"), "", episodeObject.optString("name"), "", episodeObject.optString("description"),
                                "", episodeObject.optString("aspect_small_url"),
                                episodeObject.optString("aspect_large_url"), episodeObject.optString("bc_video_id"),
                                episodeObject.optString("third_party_id"), episodeObject.optString("video_duration"),
                                episodeObject.optString("watched_duration"), episodeObject.optString("is_liked"),
                                episodeObject.optString("likes"), response.optString("name"), episodeObject.optString("show_advertisement"),
                                episodeObject.optString("advertisement_large_url"), "", episodeObject.optString("mapping_url"),
                                episodeObject.optString("uploaded_at"), episodeObject.optString("shorten_token"), episodeObject.optString("third_party"),
                                "", "", episodeObject.optString("season_id"),
                                episodeObject.optString("series_id"), episodeObject.optString("category_id"), 2,
                                episodeObject.optString("added_to_watchlist"), episodeObject.optString("series_name"), episodeTelemetryData, episodeObject.getString("channel_logo_url"));

                        episode.setPrivacyPolicy(episodeObject.getString("video_privacy_policy"));
                        episode.setAccountId(episodeObject.getString("video_account_id"));
                        // For a guest on a login-only episode, a LaunchPlayerFragment event
                        // carrying the episode ids is published on the event bus and this screen
                        // finishes 500 ms later.
                        if (loginRequired) {
                            Intent intent = new Intent();
                            Bundle extras = new Bundle();

                            extras.putBoolean("IS_FROM_COMMENTS_ACTIVITY", true);

                            extras.putInt("target_fragment", 1);
                            extras.putString("category_id", episode.getCategoryId());
                            extras.putString("serie_id", episode.getSeriesId());
                            extras.putString("season_id", episode.getSeasonId());
                            extras.putString("episode_id", episode.getId());

                            intent.putExtras(extras);
                            RxEventBus.instance.publish(new LaunchPlayerFragment(intent));
                            new Handler().postDelayed(() -> finish(), 500);
                        } else {
                            onEpisodeLoaded(code, "");
                            setLoadingVisibility(View.GONE, View.GONE, View.VISIBLE);
                        }

                    } else {

                        // For a missing episode, a VIDEO_VIEWS or CLIP_VIEWS failure status event
                        // is logged with the intent's episode id, unless login is required or the
                        // episode is unavailable.
                        JSONObject data1 = new JSONObject();
                        String eventAction = "", EpisodeVideoType = "";
                        data1.put("source", "GOOGLE_CAST");
                        if (clip != null) {
                            data1.put("clip_id", clip.getId());
                            if (clip.getValue() != null && !clip.getValue().trim().equals("")) {
                                data1.put("value", clip.getValue());
                            }
                            eventAction = "CLIP_VIEWS";
                            EpisodeVideoType = "CLIP_VIEWS";
                        } else {
                            eventAction = "VIDEO_VIEWS";
                        }

                        if (!loginRequired) {
                            if (!isUnavailable)
                                Telemetry.logStatusEvent(getApplicationContext(), eventAction, EpisodeVideoType, getIntent().getExtras().getString("episode_id"), "EPISODE", time, "failure", "Episode does not exist", data1);
                        }
                    }


                    // Without an id the error message is shown; a loaded episode that needs no
                    // login goes on to loadCastMedia, which creates the pager and starts the cast.
                    if (!success) {
                        setLoadingVisibility(View.GONE, View.VISIBLE, View.GONE);
                    } else if (!loginRequired) {
                        loadCastMedia();
                    }

                } else if (response.getString("resp_code").equals("401")) {
                    // The 401 branch builds a partial episode and logs a failure status event with
                    // the server's message, leaving the loading state that handleIntentExtras set.
                    JSONObject episodeObject = response.getJSONObject("data").getJSONObject("episode");
                    TelemetryData episodeTelemetryData = new TelemetryData("", "", "");
                    if (episodeObject.has("telemetry_data")) {
                        episodeTelemetryData = (new Gson()).fromJson(episodeObject.optJSONObject("telemetry_data").toString(), TelemetryData.class);
                    }

                    episode = new EpisodeDetails(episodeObject.optString("id"), "",
                            episodeObject.optString("name"), "",
                            episodeObject.optString("description"), "",
                            episodeObject.optString("aspect_small_url"),
                            "", "", episodeObject.optString("third_party_id"), "",
                            "", "", "",
                            "", "", "", "",
                            episodeObject.optString("mapping_url"), "",
                            "", "", "",
                            "", episodeObject.optString("season_id"), episodeObject.optString("series_id"), episodeObject.optString("category_id"), 2, "", episodeObject.optString("series_name"), episodeTelemetryData, episodeObject.getString("channel_logo_url"));


                    String err = episodeObject.getString("name");
                    String episodeId = episodeObject.getString("id");
                    String eventAction = "";
                    JSONObject data1 = new JSONObject();
                    data1.put("source", "GOOGLE_CAST");
                    data1.put("episode_name", err == null ? "" : err);
                    if (clip != null) {
                        data1.put("clip_id", clip.getId());
                        if (clip.getValue() != null && !clip.getValue().trim().equals("")) {
                            data1.put("value", clip.getValue());
                        }
                        eventAction = "CLIP_VIEWS";
                        err = "CLIP_VIEWS";
                    } else {
                        eventAction = "VIDEO_VIEWS";
                    }
                    // The whole response is mapped onto TelemetryData only to read its message for
                    // the event.
                    TelemetryData data = new Gson().fromJson(response.toString(), TelemetryData.class);

                    if (!loginRequired && !isUnavailable) {
                        Telemetry.logStatusEvent(getApplicationContext(), eventAction, err, episodeId, "EPISODE", time, "failure", data.getEnMessage(), data1);
                    }

                } else {
                    String code = response.getString("resp_code");
                    if (code.equals("405") || code.equals("406")) {
                        // Set before the telemetry check below, so this episode's view and failure
                        // events are suppressed here and in loadMediaToCast. The partial episode
                        // still goes through onEpisodeLoaded with the server message, so the
                        // comments and the unavailable notice show, but loadCastMedia is not
                        // called.
                        isUnavailable = true;
                        JSONObject episodeObject = response.getJSONObject("data").getJSONObject("episode");
                        TelemetryData episodeTelemetryData = new TelemetryData("", "", "");
                        if (episodeObject.has("telemetry_data")) {
                            episodeTelemetryData = (new Gson()).fromJson(episodeObject.optJSONObject("telemetry_data").toString(), TelemetryData.class);
                        }
                        episode = new EpisodeDetails(episodeObject.optString("id"), "",
                                episodeObject.optString("name"), "", episodeObject.optString("description"), "",
                                episodeObject.optString("aspect_small_url"),
                                ""
                                , "", episodeObject.optString("third_party_id"), "",
                                "", "", "",
                                "", "", "", "",
                                episodeObject.optString("mapping_url"), "",
                                "", "", "",
                                "", episodeObject.optString("season_id"), episodeObject.optString("series_id"), episodeObject.optString("category_id"), 2, "", episodeObject.optString("series_name"), episodeTelemetryData, episodeObject.getString("channel_logo_url"));

                        JSONObject data1 = new JSONObject();
                        String eventAction = "", EpisodeVideoType = "";
                        data1.put("source", "GOOGLE_CAST");
                        if (clip != null) {
                            data1.put("clip_id", clip.getId());
                            if (clip.getValue() != null && !clip.getValue().trim().equals("")) {
                                data1.put("value", clip.getValue());
                            }
                            eventAction = "CLIP_VIEWS";
                            EpisodeVideoType = "CLIP_VIEWS";
                        } else {
                            eventAction = "VIDEO_VIEWS";
                        }
                        TelemetryData data = new Gson().fromJson(response.toString(), TelemetryData.class);

                        if (!loginRequired && !isUnavailable) {
                            Telemetry.logStatusEvent(getApplicationContext(), eventAction, EpisodeVideoType, episode.getId(), "EPISODE", time, "failure", data.getEnMessage(), data1);
                        }

                        onEpisodeLoaded(code, response.optString("message", ""));
                        setLoadingVisibility(View.GONE, View.GONE, View.VISIBLE);
                    } else {
                        // Any other response code shows the error message and logs a failure
                        // status event with the intent's episode id and the server's message.
                        setLoadingVisibility(View.GONE, View.VISIBLE, View.GONE);

                        JSONObject data1 = new JSONObject();
                        String eventAction = "", EpisodeVideoType = "";
                        data1.put("source", "GOOGLE_CAST");
                        if (clip != null) {
                            data1.put("clip_id", clip.getId());
                            if (clip.getValue() != null && !clip.getValue().trim().equals("")) {
                                data1.put("value", clip.getValue());
                            }
                            eventAction = "CLIP_VIEWS";
                            EpisodeVideoType = "CLIP_VIEWS";
                        } else {
                            eventAction = "VIDEO_VIEWS";
                        }
                        TelemetryData data = new Gson().fromJson(response.toString(), TelemetryData.class);
                        if (!isUnavailable && !loginRequired)
                            Telemetry.logStatusEvent(getApplicationContext(), eventAction, EpisodeVideoType, getIntent().getExtras().getString("episode_id"), "EPISODE", time, "failure", data.getEnMessage(), data1);
                    }


                }
            } else if (key.equals("like_episode_api")) {
                // Like and comment-count results share this entry point and are passed on by key.
                handleLikeResponse(response, requestType, metaData, time);
            } else if (key.equals("comment_episode_api")) {
                handleCommentCountResponse(response, requestType, metaData, time);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onApiResponse(JSONObject response, String requestType, String key, Object metaData, long time) {
        // Results from ApiRequestManager go through the same key-based handler as ApiClient
        // results.
        onJsonResponse(response, requestType, key, metaData, time);
    }

    @Override
    public void onApiFailure(String requestType, String key) {
        onError(requestType, key);
    }

    /**
     * A failed episode request shows the error message; a failed like request shows the
     * no-connection toast; other keys are ignored.
     */
    @Override
    public void onError(String requestType, String key) {
        if (key.equals("episode_api")) {
            setLoadingVisibility(View.GONE, View.VISIBLE, View.GONE);
        } else if (key.equals("like_episode_api")) {
            Toast.makeText(this, getString(R.string.global_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onImageLinkClicked(String url) {
    }


    /**
     * Reports a plugin comment event to the app's API, with status 1 for added and 0 for removed,
     * and logs a COMMENT action. The result returns under comment_episode_api to
     * handleCommentCountResponse. Any exception is swallowed.
     */
    private void postComment(int status, String profileObject) {
        try {
            String[] params = AppUtils.getCommentRequest(episode.getCategoryId(), episode.getSeriesId(), episode.getSeasonId(), episode.getId(), "" + status, profileObject);
            commentApi.sendRequest(this, "https://api-services.streaming.example/v2", params[0], params[1],
                    this, "comment_episode_api", false, null, "COMMENT");
            JSONObject data = new JSONObject();
            data.put("source", "CAST_CONTROLLER");
            if (clip != null) {
                data.put("clip_id", clip.getId());
                if (clip.getValue() != null && !clip.getValue().trim().equals("")) {
                    data.put("value", clip.getValue());
                }
            }
            Telemetry.logAction(getApplicationContext(), "COMMENT", episode.getEpisodeInfo().getEnName(), episode.getId(), "EPISODE",
                    0, "success", "", data, new JSONObject().put("session_id", AppStateManager.getInstance().getSessionId()));
        } catch (Exception ignored) {

        }
    }


    /**
     * On a success status, logs LIKE_ACTION as ADDED when is_liked is "1" and REMOVED otherwise,
     * then stores the new like count and state in currentEpisode and the local store. Any other
     * status logs a failure with the server's message.
     */
    private void handleLikeResponse(JSONObject responseObject, String requestType, Object metaData, long time) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", "clip");
            data.put("source", "CAST_CONTROLLER");
            if (clip != null) {
                data.put("clip_id", clip.getId());
                if (clip.getValue() != null && !clip.getValue().trim().equals("")) {
                    data.put("value", clip.getValue());
                }
            }


            if (responseObject.getString("status").equals("success")) {
                String isLiked = responseObject.optString("is_liked");
                Telemetry.logAction(getApplicationContext(), "LIKE_ACTION", isLiked.equals("1") ? "ADDED" : "REMOVED", episode.getId(), "EPISODE",
                        time, "success", "", data, new JSONObject().put("session_id", AppStateManager.getInstance().getSessionId()));
                currentEpisode.setmLikeCount(responseObject.getString("likes"));
                currentEpisode.setIsLiked(isLiked);

                localStore.updateLikes(episode.getId(), isLiked, responseObject.getString("likes"));


            } else {
                TelemetryData data2 = (new Gson()).fromJson(responseObject.toString(), TelemetryData.class);
                Telemetry.logAction(getApplicationContext(), "LIKE_ACTION", "LIKE_ACTION", episode.getId(), "EPISODE",
                        time, "failure", data2.getEnMessage(), data, new JSONObject().put("session_id", AppStateManager.getInstance().getSessionId()));


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs an UP_NEXT play event of the given action for the given episode, with the current
     * episode as the second id and the current up-next version.
     */
    public void reportUpNextEvent(String episodeId, String action) {
        JSONObject data;
        JSONObject data1;

        data = new JSONObject();
        data1 = new JSONObject();
        try {
            data.put("source", "CAST_CONTROLLER");
            data.put("type", "NORMAL");
            data.put("up_next_version", upNextVersion);
            data1.put("session_id", AppStateManager.getInstance().getSessionId());
            Telemetry.logPlayEvent(this, "UP_NEXT", action, episodeId, "EPISODE", episode.getId(), "EPISODE", 0, "success", data, data1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the streaming method for telemetry: "signed_cookie" gives "cookie", "signed_url" gives
     * "url", and anything else gives "download". The version must be numeric; for example, "2" is
     * stored as 2.0, and a non-numeric string throws NumberFormatException.
     */
    private void setStreamingInfo(String upnext_type, String version, String streaming_device) {
        upNextType = upnext_type;
        upNextVersionNumber = Double.parseDouble(version);
        switch (streaming_device) {
            case "signed_cookie":
                streamingMethod = "cookie";
                break;
            case "signed_url":
                streamingMethod = "url";
                break;
            default:
                streamingMethod = "download";
                break;
        }
    }

    /**
     * Loads the built media on the current session's receiver with autoplay, turning on track 1
     * when a subtitle track was attached, and logs VIDEO_VIEWS with the time since onCreate.
     * Without a session or client nothing happens.
     */
    void loadMediaToCast(MediaInfo.Builder mediaInfoBuilder) {
        if (CastContext.getSharedInstance(this).getSessionManager() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            final RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
            // Generates a fresh session id before the load; the VIDEO_VIEWS event below reports
            // the new id.
            AppStateManager.getInstance().generateSessionId();
            MediaInfo mediaInfo = mediaInfoBuilder.build();
            MediaLoadOptions.Builder optionsBuilder = new MediaLoadOptions.Builder().setAutoplay(true);
            if (mediaInfo.getMediaTracks() != null && !mediaInfo.getMediaTracks().isEmpty())
                optionsBuilder.setActiveTrackIds(new long[]{1});
            MediaLoadOptions builder = optionsBuilder.build();

            remoteMediaClient.load(mediaInfo, builder);


            JSONObject data;
            JSONObject data1;
            data = new JSONObject();
            data1 = new JSONObject();
            try {
                data.put("source", "CAST_CONTROLLER");
                data1.put("session_id", AppStateManager.getInstance().getSessionId());
                data1.put("type", upNextType);
                data1.put("version", upNextVersionNumber);
                data1.put("method", streamingMethod);

                if (!loginRequired && !isUnavailable) {
                    Telemetry.logPlayEvent(this, "VIDEO_VIEWS", episode.getName(), episode.getId(), "EPISODE", "", "", System.currentTimeMillis() - createdAtMillis, "success", data, data1);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * On success, stores the new comment count in currentEpisode and the local store; any other
     * status is ignored.
     */
    private void handleCommentCountResponse(JSONObject responseObject, String requestType, Object metaData, long time) {
        try {
            if (responseObject.getString("status").equals("success")) {
                currentEpisode.setmCommentCount(responseObject.getString("comments"));
                localStore.updateCommentsCount(episode.getId(), responseObject.getString("comments"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the plugin events forwarded by the script in htmlSuffix. WebView calls these
     * methods on a background thread, so commentLoaded moves its view work onto the UI thread.
     */
    public class CommentsJsBridge {

        @JavascriptInterface
        public void commentLoaded() {
            // Hides the WebView progress bar, shows the rendered comments and scrolls the bottom
            // area to the top.
            CommentsActivity.this.runOnUiThread(() -> {
                try {
                    webViewProgressBar.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    bottomScrollView.post(() -> bottomScrollView.fullScroll(View.FOCUS_UP));
                } catch (Exception e) {

                }
            });
        }

        @JavascriptInterface
        public void commentAdded(String commentId) {
            // Only the part of the comment id before the first underscore is sent; for example,
            // "123_456" posts "123" with status 1.
            String[] params = commentId.split("_");
            postComment(1, params[0]);

        }

        @JavascriptInterface
        public void commentRemoved(String commentId) {
            // Removal uses the same id split as commentAdded and posts status 0.
            String[] params = commentId.split("_");
            postComment(0, params[0]);
        }
    }

}
