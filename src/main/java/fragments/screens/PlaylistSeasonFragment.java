/*
 * Shows one season's episodes, or a series' extras, as a paged RecyclerView list and handles the
 * like, watchlist, share and "more" actions on each row. onAttach builds the API service and the
 * local store. onCreateView then reads the arguments and calls initViews, which creates the
 * adapter and requests page 1. After that, a scroll listener calls loadPage each time the last row
 * comes into view, unless isLoading or reachedEnd is set. Each response adds rows and advances
 * page. Row actions first pass guest and geo checks (geoValid, which only the "more" menu's geo
 * lookup changes), then send a request, update the adapter row and the local store, and broadcast
 * the change. Share timing spans shareEpisode, onStop and onResume through sharePending and
 * shareStartTime.
 */
package fragments.screens;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.signin.guest.GuestRules;
import com.mellenex.tvfplay.playlist.PlaylistFrag;
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity;
import com.mellenex.tvfplay.utils.ImageShareHelper;

import customobjects.responces.EpisodeBean;
import customobjects.responces.GeoValidate;
import customobjects.responces.GetSeason;
import customobjects.responces.PutLike;
import customobjects.responces.PutWatchList;
import customobjects.responces.SeasonBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AnalyticsTracker;
import unnamed.EpisodeAdapter;
import unnamed.GeoCallback;
import unnamed.LocalBroadcaster;
import unnamed.MoreDialogFragment;
import unnamed.Navigator;
import unnamed.Telemetry;
import unnamed.WatchlistDialog2;

import utilities.AppUtils;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

/**
 * Displays a list of episodes for the passed season
 */
public class PlaylistSeasonFragment extends Fragment implements MoreDialogFragment.MoreDialogListener, WatchlistDialog2.WatchlistListener, EpisodeAdapter.OnEpisodeActionListener {

    private RecyclerView episodeList;
    private TextView messageView;
    private FrameLayout rootLayout;

    /**
     * Set directly by newInstance rather than stored in the argument bundle. It is read only as
     * the telemetry display name when the first page of series extras loads.
     */
    private String seriesTitle;

    private EpisodeAdapter adapter;

    /**
     * Both flags gate the scroll listener: a new page is requested only while neither is set.
     * isLoading is set before a request and cleared in its callbacks; reachedEnd is set by
     * showError or by an empty page.
     */
    private boolean isLoading;
    private boolean reachedEnd;

    /**
     * 1-based page number sent with each request. onResponse increments it after every response,
     * including error ones. Whether it is still 1 decides if a failure replaces the whole list
     * with a message or just adds an error row.
     */
    private int page = 1;
    /**
     * Adapter position of the last clicked row. -1 means nothing has been clicked yet, and
     * getSelectedEpisode and updateEpisode then do nothing.
     */
    private int selectedPosition = -1;

    private LinearLayoutManager layoutManager;
    private Context context;

    /**
     * Prefixed to the share text unless the episode name already starts with it.
     */
    private String seriesName = "";
    /**
     * Id of the episode shown as now playing; each loaded episode whose id equals it is flagged.
     */
    private String episodeId;
    /**
     * Filled by prepareShare's image callback just before shareEpisode reads it.
     */
    private Uri shareImageUri = null;
    /**
     * 1-based list position to scroll to after the first page loads; 0 means no scroll. It also
     * sets the page size in loadPage.
     */
    private int rank = 0;
    /**
     * scrollPending makes the rank scroll happen once, on the first successful page. fromClip is
     * passed through to the adapter.
     */
    private boolean scrollPending = true, fromClip;

    /**
     * Episode chosen for sharing by onShareRequested; read by shareEpisode, prepareShare and
     * onStop.
     */
    private EpisodeBean selectedEpisode;
    /**
     * Local store for like and watchlist state. Each write is preceded by open(), and onDestroy
     * closes it.
     */
    private AnalyticsTracker likeStore;

    private ApiService apiService;
    private SeasonBean season;

    /**
     * On page 1 the list is hidden and the message view shows the connectivity text. On later
     * pages the progress row is replaced by an EpisodeBean built with 1, the error row.
     */
    private void showError() {
        try {
            // Show the error message only for the first page. For later pages, replace the progress item with an error item
            if (page == 1) {
                messageView.setText(getString(R.string.global_something_went_wrong_internet));
                setVisibilities(View.GONE,View.VISIBLE,View.GONE);
            } else {
                adapter.removeProgressItem();
                adapter.addEpisode(new EpisodeBean(Integer.valueOf(1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so reachedEnd is set even if a view call above throws. From then on,
        // scrolling requests no further pages.
        reachedEnd = true;
    }

    /**
     * Read required arguments
     */
    private void readArguments() {
        // Resets paging state each time onCreateView runs, so a recreated view starts again from
        // page 1 with isLoading already true. The arguments must be the bundle built by
        // newInstance; without SEASON_BEAN the Crashlytics line below throws.
        isLoading = true;
        reachedEnd = false;
        page = 1;
        season = getArguments().getParcelable("SEASON_BEAN");
        // These custom keys tag any later crash report with this series.
        FirebaseCrashlytics.getInstance().setCustomKey("event_meta_data", "" + season.getSeriesId());
        FirebaseCrashlytics.getInstance().setCustomKey("event_meta_key", "SERIES");
        seriesName = getArguments().getString("series_name");
        episodeId = getArguments().getString("episode_id");
        // Bundle.getInt falls back to 0 when the key is absent, which disables the initial scroll.
        rank = getArguments().getInt("rank");
        fromClip = getArguments().getBoolean("from_clip", false);
    }

    /**
     * Set when the share sheet is opened; onStop subtracts it to log how long the share took.
     */
    long shareStartTime;

    /**
     * The share URL is the base domain stored in preferences, or the fallback when none is stored,
     * followed by the episode's short token. A screen_open event carrying that URL is logged
     * before sharing starts.
     */
    private void shareEpisode() {
        if (selectedEpisode == null) return;
        Telemetry.disableScreenTracking();
        String shareBaseUrl = AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://share.example/");
        String shareUrl = shareBaseUrl + selectedEpisode.getmShortenToken();
        Bundle bundle = new Bundle();
        bundle.putString("category", "Share");
        bundle.putString("action", shareUrl);
        FirebaseAnalytics.getInstance(context).logEvent("screen_open", bundle);
        String name = selectedEpisode.getmName();
        try {
            // Adds the series name only when it is missing; e.g. series "Alpha" with episode "Ep
            // 1" gives "Alpha Ep 1", while an episode already named "Alpha Ep 1" stays unchanged.
            if (!selectedEpisode.getmName().startsWith(seriesName)) {
                name = seriesName + " " + selectedEpisode.getmName();
            }
            // Arming sharePending here makes the next onStop log an EPISODE_SHARE event. onResume
            // disarms it, so each share is logged at most once.
            sharePending = true;
            shareStartTime = System.currentTimeMillis();
            AppUtils.shareWithAnalytics(context, "Watch " + name + " on PlayHub ", name + " " + shareUrl, shareImageUri, selectedEpisode.getmId(), selectedEpisode.getmName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the highlight image asynchronously. shareEpisode runs from the callback, so the share
     * only starts once the image URI is known.
     */
    private void prepareShare() {
        if (selectedEpisode == null) return;
        ImageShareHelper.instance.loadImageUri(context, selectedEpisode.getmHighlightImageUrl(), uri -> {
            shareImageUri = Uri.parse(uri);
            shareEpisode();
        });
    }

    /**
     * Loads the next page, starting from the first
     */
    public void loadPage() {

        // With no connection, no request is made and the outcome is the same as a failed request.
        if (!AppUtils.isNetworkConnected(context)) {
            isLoading = false;
            showError();
            return;
        }

        isLoading = true;

        // Limit is the rank rounded up to the next multiple of 10
        int rank = PlaylistSeasonFragment.this.rank;
        // This gives the multiple of 10 strictly above rank, so the requested page covers the
        // ranked episode: rank 7 gives 7 + (10 - 7) = 10, rank 10 gives 10 + (10 - 0) = 20, and
        // rank 0 gives 10.
        int limit = rank + (10 - (rank % 10));

        // An extras value of 0 selects the season feed. Any other value selects the series extras
        // endpoint, which takes no season id.
        Call<GetSeason> getSeasonCall =
                season.getExtras() == 0 ?
                        apiService.getSeasonFeed(season.getCategoryId(), season.getSeriesId(), season.getSeasonId(), page, limit) :
                        apiService.getSeriesExtras(season.getCategoryId(), season.getSeriesId(), page, limit);


        getSeasonCall.enqueue(new Callback<GetSeason>() {

            // Captured when the callback object is built, just before enqueue, so each duration
            // logged below covers the whole round trip.
            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(Call<GetSeason> call, Throwable t) {
                // Unlike onResponse, this path leaves page unchanged. showError still sets
                // reachedEnd, so scrolling does not retry.
                try {
                    isLoading = false;
                    showError();
                    if (PlaylistSeasonFragment.this.page == 1) {
                        Telemetry.logEventDelegate(context.getApplicationContext(), "SEASON", "", "", "", System.currentTimeMillis() - startTime, "failure", t.getMessage(), new JSONObject().put("source", "PLAYLIST_PAGE"));
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                }
                // The URL decides the failure category: any request path containing "api/extras"
                // is logged as EXTRAS, and every other one as SEASON.
                String request = call.request().url().toString();
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, request, (request.contains("api/extras") ? "EXTRAS" : "SEASON"), "get");
            }

            @Override
            public void onResponse(Call<GetSeason> call, Response<GetSeason> response) {
                // An early return here skips the isLoading reset and page increment at the end of
                // this method.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                try {
                    Log.i("cucucu", "=================" + call.request().url());

                    // Retrofit gives a null body for non-2xx responses, and that case takes the
                    // final else branch.
                    GetSeason getSeason = response.body();
                    if (getSeason != null) {
                        Log.d("mcmcmc", "==================" + new Gson().toJson(response.body()));

                        if (getSeason.getStatus().equals("success")) {
                            if (getSeason.getEpisodeBeans().length > 0) {
                                // The trailing progress row is removed before new rows are
                                // appended after it.
                                adapter.removeProgressItem();
                                for (EpisodeBean episode : getSeason.getEpisodeBeans()) {
                                    // View type 2 is the normal episode row. The category and
                                    // series ids are copied onto each episode because
                                    // fetchGeoValidation later reads them from the bean.
                                    episode.setmViewType(2);
                                    episode.setmCategoryId("" + season.getCategoryId());
                                    episode.setmSerieId("" + season.getSeriesId());
                                    // A null episodeId never matches, so in that case no row is
                                    // flagged as now playing.
                                    if (episode.getmId().equals(episodeId)) {
                                        episode.setNowPlaying(true);
                                    } else {
                                        episode.setNowPlaying(false);


                                    }
                                    adapter.addEpisode(episode);
                                }
                                // If total reached, add the end marker to assist end of items
                                if (getSeason.getEndOfPage() == 0) {
                                    adapter.addEpisode(new EpisodeBean(Integer.valueOf(0)));
                                }
                            } else {
                                // Official end of page reached. Set the flag
                                reachedEnd = true;
                            }
                            // The whole list is redrawn once after the batch of adds.
                            adapter.notifyDataSetChanged();
                            // A seasonId of -1 marks the extras listing: it is logged as
                            // SERIES_EXTRAS with seriesTitle and the series id instead of the
                            // season's name and id.
                            if (page == 1) {
                                Telemetry.logEventDelegate(context.getApplicationContext(),
                                        season.getSeasonId() == -1 ? "SERIES_EXTRAS" : "SEASON",
                                        season.getSeasonId() == -1 ? seriesTitle : season.getTelemetryData().getEnSeasonDisplayName(),
                                        season.getSeasonId() == -1 ? season.getSeriesId() + "" : season.getSeasonId() + "",
                                        season.getSeasonId() == -1 ? "SERIES" : "SEASON",
                                        System.currentTimeMillis() - startTime,
                                        "success", "",
                                        new JSONObject().put("source", "PLAYLIST_PAGE")
                                );
                            }
                            // Puts the ranked episode 56dp below the top of the list. For example,
                            // rank 5 scrolls to adapter position 4. The flag is cleared even when
                            // rank is 0, so later pages never scroll.
                            if (scrollPending) {
                                if (rank > 0) {
                                    layoutManager.scrollToPositionWithOffset(rank - 1, (int) AppUtils.dpToPx(context, 56));
                                }
                                scrollPending = false;
                            }
                            // Only the second and third arguments take effect: the message view is
                            // hidden and the list is shown.
                            setVisibilities(View.GONE, View.GONE, View.VISIBLE);
                        } else {
                            showError();
                            if (page == 1) {
                                Telemetry.logEventDelegate(context.getApplicationContext(), "SEASON", "", "", "", System.currentTimeMillis() - startTime, "failure", getSeason.getMessage(), new JSONObject().put("source", "PLAYLIST_PAGE"));
                            }
                        }
                    } else {
                        showError();
                        if (page == 1) {
                            Telemetry.logEventDelegate(context.getApplicationContext(), "SEASON", "", "", "", System.currentTimeMillis() - startTime, "failure", getString(R.string.global_something_went_wrong), new JSONObject().put("source", "PLAYLIST_PAGE"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        showError();
                        if (page == 1) {
                            Telemetry.logEventDelegate(context.getApplicationContext(), "SEASON", "", "", "", System.currentTimeMillis() - startTime, "failure", e.getMessage(), new JSONObject().put("source", "PLAYLIST_PAGE"));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
                // Runs after every branch above, success or error, so page advances even when the
                // load failed.
                isLoading = false;
                page++;
                // Non-2xx HTTP codes are also logged here as API errors, apart from the failure
                // event already logged above.
                if (response != null && !response.isSuccessful()) {
                    String request = call.request().url().toString();
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", response.message(), response.code(), request, (request.contains("api/extras") ? "EXTRAS" : "SEASON"), "get");
                }

            }
        });
    }


    /**
     * Extracts and return the episode currently selected
     *
     * @return EpisodeBean
     */
    public EpisodeBean getSelectedEpisode() {
        // Reads the row live from the adapter, so it reflects updates such as updateEpisodeCounts.
        if (selectedPosition > -1) {
            return adapter.getEpisode(selectedPosition);
        } else return null;
    }

    @Override
    public void onAttach(Context context) {
        // The API service is created here so it exists before onCreateView calls loadPage.
        super.onAttach(context);
        this.context = context;
        PlaylistFrag playlistFrag = (PlaylistFrag) getParentFragment();
        apiService = ApiClient.getApiRetrofit(context).create(ApiService.class);
        likeStore = new AnalyticsTracker(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_season_v2, container, false);
        // readArguments must come first: initViews reads season and fromClip to build the adapter,
        // and then calls loadPage.
        readArguments();
        initViews(view);
        return view;
    }


    @Override
    public void onDestroy() {
        // The shared image file is deleted when the fragment is destroyed, after which
        // prepareShare must load it again.
        AppUtils.deleteShareImage();
        super.onDestroy();
        if (likeStore != null) {
            likeStore.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the onStop that logged a pending share, so later stops without a new share
        // log nothing.
        sharePending = false;
        FirebaseCrashlytics.getInstance().setCustomKey("screen_name","PLAYLIST_PAGE");
    }

    boolean sharePending = false;

    @Override
    public void onStop() {
        super.onStop();
        // Logs the elapsed time since shareStartTime. The JSONException that put can throw is
        // caught and ignored.
        if (sharePending) {
            try {
                Telemetry.logEventDelegate(context.getApplicationContext(), "EPISODE_SHARE", selectedEpisode.getTelemetryData() == null ? "" : selectedEpisode.getTelemetryData().getEnName(), selectedEpisode.getmId(), "EPISODE", System.currentTimeMillis() - shareStartTime, "success", "", new JSONObject().put("source", "PLAYLIST_PAGE").put("type", "others"));
            } catch (Exception e) {

            }
        }
    }

    /**
     * The host context must implement Navigator, or the cast throws. The login screen is started
     * with request code 11228 and the feature name that triggered it.
     */
    private void requireLogin(String feature) {
        ((Navigator) context).navigateUp();
        startActivityForResult(LoginPopupActivity.Companion.createIntent(context, "PLAYLIST", feature), 11228);
    }

    public void showWatchlistToast(boolean isAdded) {
        if (isAdded) {
            AppUtils.showSnackbar(context, rootLayout, getString(R.string.global_added_to_watchlist));
        } else {
            AppUtils.showSnackbar(context, rootLayout, getString(R.string.global_removed_from_watchlist));
        }
    }

    /**
     * Update the selected episode with the values from the supplied episode
     *
     * @param episode
     */
    public void updateEpisode(EpisodeBean episode) {
        // Copies the supplied episode's counts into the clicked row; before any click this does
        // nothing.
        if (selectedPosition > -1) {
            adapter.updateEpisodeCounts(selectedPosition, episode);
        }
    }

    /**
     * Creates a new instance of PlaylistSeasonFragment and stuffs the season there
     *
     * @param season Season to display
     * @return New instance with season set in the bundle arguments
     */
    public static PlaylistSeasonFragment newInstance(SeasonBean season, String seriesName, String episodeId, int rank, boolean fromClip, String seriesTitle) {
        // The bundle keys must match those read in readArguments. seriesTitle is assigned as a
        // field instead.
        PlaylistSeasonFragment fragment = new PlaylistSeasonFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("SEASON_BEAN", season);
        bundle.putString("series_name", seriesName);
        bundle.putString("episode_id", episodeId);
        bundle.putInt("rank", rank);
        bundle.putBoolean("from_clip", fromClip);
        fragment.setArguments(bundle);
        fragment.seriesTitle = seriesTitle;
        return fragment;
    }


    /**
     * The second argument sets the message view's visibility, and the third the episode list's.
     */
    private void setVisibilities(int vProgress, int vError, int vEpisodes) {
        messageView.setVisibility(vError);
        episodeList.setVisibility(vEpisodes);
    }

    // Handle watchlist action from dialog
    @Override
    public void updateWatchlist(final int seasonID, final int episodeID, boolean watchlist, final int position) {

        // Category and series come from this fragment's season, while season and episode ids come
        // from the caller. watchlist is sent as the string "1" or "0".
        final Map<String, Object> watchlistParams = new HashMap<>();
        watchlistParams.put("category_id", season.getCategoryId());
        watchlistParams.put("series_id", season.getSeriesId());
        watchlistParams.put("season_id", seasonID);
        watchlistParams.put("episode_id", episodeID);
        watchlistParams.put("watchlist", (watchlist ? "1" : "0"));

        apiService.putWatchList(watchlistParams).enqueue(new Callback<PutWatchList>() {

            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(Call<PutWatchList> call, Throwable t) {
                t.printStackTrace();
                // On failure the row is left unchanged; only a toast and a failure log result.
                AppUtils.showToast(context, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "UPDATE_WATCHLIST", "put");
            }

            @Override
            public void onResponse(Call<PutWatchList> call, Response<PutWatchList> response) {
                try {
                    PutWatchList watchList = response.body();
                    new Gson().toJson(response.body());
                    // The value the server returns, not the requested one, decides whether the row
                    // is marked added ("1") or removed ("0"), which toast appears and what goes
                    // into the store.
                    if (watchList != null && watchList.getStatus().equals("success")) {
                        EpisodeBean r = adapter.getEpisode(position);
                        if (r != null) {
                            adapter.replaceEpisode(position, r);
                            if (watchList.getWatchlist().equals("0")) {
                                r.setAddToWatchList("0");
                                Telemetry.logEventDelegate(context.getApplicationContext(), "WATCHLIST", "REMOVED", r.getmId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "PLAYLIST_PAGE").put("episode_name", r.getTelemetryData() == null ? "" : r.getTelemetryData().getEnName()));
                                showWatchlistToast(false);
                                // The store is opened before each write because onDestroy closes
                                // it.
                                if (likeStore != null) {
                                    likeStore.open();
                                    likeStore.setAddToWatchlist(r.getmId(), "0");
                                }
                            } else {
                                r.setAddToWatchList("1");
                                Telemetry.logEventDelegate(context.getApplicationContext(), "WATCHLIST", "ADDED", r.getmId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "PLAYLIST_PAGE").put("episode_name", r.getTelemetryData() == null ? "" : r.getTelemetryData().getEnName()));
                                showWatchlistToast(true);
                                if (likeStore != null) {
                                    likeStore.open();
                                    likeStore.setAddToWatchlist(r.getmId(), "1");
                                }
                            }
                            // Receivers of the "update_episode_details" action get the new
                            // watchlist value and the episode id.
                            Intent intent = new Intent("update_episode_details");
                            intent.putExtra("type", "WATCHLIST");
                            intent.putExtra("IS_ADDED_TO_WATCH_LIST", watchList.getWatchlist());
                            intent.putExtra("episode_id", episodeID);
                            broadcastIntent(intent);
                        }
                    } else {
                        AppUtils.showToast(context, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                    }

                } catch (Exception x) {

                }
                // Logged separately from the toast above: this records the HTTP error code and the
                // message parsed from the error body.
                if (response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "UPDATE_WATCHLIST", "put");
                }
            }
        });
    }


    /**
     * Initializes view of fragment
     *
     * @param view root view returned by inflater
     */
    private void initViews(View view) {
        messageView = (TextView) view.findViewById(R.id.message);
        episodeList = (RecyclerView) view.findViewById(R.id.episode_list);
        // Rows are assumed not to change the RecyclerView's own size, which lets RecyclerView skip
        // some layout passes.
        episodeList.setHasFixedSize(true);
        rootLayout = (FrameLayout) view.findViewById(R.id.root_parent_season);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        episodeList.setLayoutManager(layoutManager);
        episodeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // If last item is visible
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();

                // Example: with 20 items, the first visible at position 12 and 8 children on
                // screen, 12 + 8 = 20 equals the total, so the next page is requested.
                int lastItemPosition = pastVisibleItems + visibleItemCount;

                // trigger load if not already loading and not at end
                if (lastItemPosition == totalItemCount) {
                    // The lastItemPosition > 0 check stops an empty list from starting a load.
                    if (!isLoading && lastItemPosition > 0 && !reachedEnd) {
                        loadPage();
                    }
                }
            }
        });

        // The fragment is the row action listener, so clicks, likes, watchlist toggles, shares and
        // "more" taps come back to the methods below.
        adapter = new EpisodeAdapter(getContext(), this, season.getSeasonId(), fromClip);
        episodeList.setAdapter(adapter);

        // loadPage does not check isLoading itself, so this first call goes ahead even though
        // readArguments has already set it.
        loadPage();
    }

    @Override
    public void onEpisodeClicked(int position) {
        // Only records the position, which getSelectedEpisode and updateEpisode use later.
        selectedPosition = position;
    }

    //Geo Validation
    private boolean geoValid = true;
    
    @Override
    public void onMoreClicked(final Object[] data, int position) {
        // Guests are sent to login unless the guest rules allow the more menu.
        if (AppUtils.isGuest() && !GuestRules.INSTANCE.getMore_menu_option()) {
            requireLogin("MORE_MENU");
            return;
        }
        // Offline taps do nothing, without a message.
        if (!AppUtils.isNetworkConnected(context)) {
            return;
        }

        // data[0] must be an Integer and data[1] an EpisodeBean. The dialog opens only after the
        // geo lookup answers, whether or not it succeeds.
        fetchGeoValidation((EpisodeBean) data[1], new GeoCallback() {
            @Override
            public void onGeoResult(boolean isValid) {
                geoValid = isValid;
                showMoreDialog(data);
            }

            @Override
            public void onGeoError() {
                geoValid = true;
                showMoreDialog(data);
            }

            private void showMoreDialog(Object[] data) {
                MoreDialogFragment moreDialogFragment = MoreDialogFragment.newInstance((Integer) data[0], (EpisodeBean) data[1]);
                // The row position is used as the request code, so the dialog reports back to this
                // fragment through MoreDialogListener.
                moreDialogFragment.setTargetFragment(PlaylistSeasonFragment.this, position);
                // The fragment may be detached when the geo response arrives; in that case no
                // dialog is shown.
                if (getFragmentManager() != null) {
                    moreDialogFragment.show(getFragmentManager(), MoreDialogFragment.class.getName());
                }
            }
        });
    }


    /**
     * The category and series ids come from the bean, where onResponse in loadPage set them.
     */
    private void fetchGeoValidation(EpisodeBean episodeBean, GeoCallback callback) {
        apiService.isGeoLocked(episodeBean.getmCategoryId(), episodeBean.getmSerieId(), episodeBean.getmSeasonId(), episodeBean.getmId())
                .enqueue(new Callback<GeoValidate>() {
                    @Override
                    public void onFailure(Call<GeoValidate> call, Throwable t) {
                        if (callback != null) callback.onGeoError();
                    }

                    @Override
                    public void onResponse(Call<GeoValidate> call, Response<GeoValidate> response) {
                        // With no body, onGeoError runs, as for a failed request.
                        if (response != null && response.body() != null) {
                            GeoValidate geoValidate = response.body();
                            if (geoValidate != null) {
                                // The callback gets the server's isValid value.
                                if (callback != null) callback.onGeoResult(geoValidate.isIsValid());
                            }
                        } else if (callback != null) {
                            callback.onGeoError();
                        }
                    }
                });
    }

    @Override
    public void onLikeChanged(final int seasonID, final int episodeID, boolean liked, final int position, final String episodeName) {
        // The guest check runs only while geoValid holds, so a geo-blocked guest gets the geo
        // message rather than the login prompt. Unlike share, liking has no guest-rules exception.
        if (geoValid && AppUtils.isGuest()) {
            requireLogin("LIKE_ACTION");
            return;
        }
        if (!geoValid) {

            AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_liked));
            return;
        }

        // like is sent as the integer 1 or 0, unlike the string used for watchlist. The request
        // goes through the parent PlaylistFrag's apiService, so the parent must be a PlaylistFrag.
        final Map<String, Object> likeParams = new HashMap<>();
        likeParams.put("category_id", season.getCategoryId());
        likeParams.put("series_id", season.getSeriesId());
        likeParams.put("season_id", seasonID);
        likeParams.put("episode_id", episodeID);
        likeParams.put("like", (liked ? 1 : 0));

        ((PlaylistFrag) getParentFragment()).apiService.putLike(likeParams).enqueue(new Callback<PutLike>() {

            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(Call<PutLike> call, Throwable t) {
                AppUtils.showToast(context, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LIKE", "put");
            }

            @Override
            public void onResponse(Call<PutLike> call, Response<PutLike> response) {
                try {
                    PutLike like = response.body();
                    if (like != null && like.getStatus().equals("success")) {

                        EpisodeBean r = adapter.getEpisode(position);
                        // like_added is logged only when the row was "0" before this response;
                        // e.g. liking an unliked episode logs it, and unliking does not.
                        if (r != null && r.getIsLiked().equals("0")) {
                            // user liked this episode
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, episodeName);
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, episodeID + "");
                            AppUtils.logAnalyticsEvent(context, "like_added", bundle);
                        }
                        if (r != null) {
                            // The like count comes from the server, while the liked flag follows
                            // the requested value. The telemetry below labels the action from the
                            // server's isLiked.
                            r.setmLikeCount(like.getLikes());
                            r.setIsLiked(liked ? "1" : "0");
                            adapter.replaceEpisode(position, r);
                            Telemetry.logEventDelegate(context.getApplicationContext(), "LIKE_ACTION", like.getIsLiked().equals("1") ? "ADDED" : "REMOVED", r.getmId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "PLAYLIST_PAGE"));

                            // The "update_episode_details" intent goes through the parent's
                            // forwardBroadcast, not this fragment's broadcastIntent.
                            Intent intent = new Intent("update_episode_details");
                            intent.putExtra("type", "IS_LIKED");
                            intent.putExtra("IS_LIKED", like.getIsLiked());
                            intent.putExtra("episode_id", episodeID);
                            ((PlaylistFrag) getParentFragment()).forwardBroadcast(intent);
                            showLikeFeedback(liked, r);
                            if (likeStore != null) {
                                likeStore.open();
                                likeStore.updateLikes(r.getmId(), r.getIsLiked(), r.getmLikeCount());
                            }
                        }
                    } else {
                        // The failure reason comes from the first available source:
                        // response.message() when there is no body, then the error data's English
                        // message, then the body's message.
                        Telemetry.logEventDelegate(context.getApplicationContext(), "LIKE_ACTION", "LIKE_ACTION", episodeID + "", "EPISODE", System.currentTimeMillis() - startTime, "failure", like == null ? (response.message() + "") : (like.getErrorData() != null ? like.getErrorData().getEnMessage() : (like.getMessage() + "")), new JSONObject().put("source", "PLAYLIST_PAGE"));
                        AppUtils.showToast(context, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any non-2xx HTTP code is also logged as an API error with the parsed error
                // message.
                if (response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "LIKE", "put");
                }
            }
        });
    }


    @Override
    public void onShareRequested(final EpisodeBean data) {
        // Guests may share only when the guest rules allow it; otherwise they are sent to login.
        if (geoValid && AppUtils.isGuest() && !GuestRules.INSTANCE.getShare_episode()) {
            requireLogin("EPISODE_SHARE");
            return;
        }
        if (!geoValid) {
            AppUtils.showSnackbar(context, rootLayout, getString(R.string.geo_res_shared));
            return;
        }

        // Stored before the image load so that shareEpisode and onStop work on this episode.
        this.selectedEpisode = data;
        if (selectedEpisode == null) return;
        prepareShare();
    }


    @Override
    public void onWatchlistChanged(int seasonID, int episodeID, boolean watchlist, int position) {
        // Guests always need login for watchlist changes while geoValid holds.
        if (geoValid && AppUtils.isGuest()) {
            requireLogin("WATCHLIST");
            return;
        }
        if (!geoValid) {
            AppUtils.showSnackbar(context, rootLayout, getString(R.string.geo_res_watchlist));
            return;
        }

        // A true value calls updateWatchlist at once. Otherwise WatchlistDialog2 is shown first,
        // targeted at this fragment with the episode id as request code, and calls back through
        // WatchlistListener.updateWatchlist.
        if (watchlist) {
            updateWatchlist(seasonID, episodeID, watchlist, position);
        } else {
            WatchlistDialog2 watchlistDialogFragment = WatchlistDialog2.newInstance(seasonID, episodeID, position);
            watchlistDialogFragment.setTargetFragment(this, episodeID);
            if (getFragmentManager() != null)
                watchlistDialogFragment.show(getFragmentManager(), WatchlistDialog2.class.getName());
        }
    }

    public void broadcastIntent(Intent intent) {
        // The intent is sent through LocalBroadcaster, not a system-wide broadcast.
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
    }

    public void showLikeFeedback(boolean liked, EpisodeBean episodeBean) {
        // The liked snackbar's action calls onShareRequested for this episode, so the same guest
        // and geo checks apply to sharing from it.
        if (liked) {

            AppUtils.showLikedSnackbar(context, rootLayout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShareRequested(episodeBean);
                }
            });
        } else {
            AppUtils.showSnackbar(context, rootLayout, getString(R.string.global_removed_from_like));
        }
    }
}
