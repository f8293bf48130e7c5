/*
 * Shows a vertical, paged list of upcoming episodes and handles the actions on each row: like,
 * watchlist, share, download, remove download and a more-options menu. The list is filled from
 * saved state, from the host's playback state, or page by page through addEpisodes, and scrolling
 * to the end asks the host for the next page, guarded by loadingMore, endOfList and the host's
 * last-page flag. The host is the parent fragment when nested, otherwise the activity, and is set
 * in onAttach before onCreate reads its playback state. Guest and geo checks run before any
 * request, and request results update the adapter, the local download database and telemetry.
 */
package com.mellenex.tvfplay.upnextdrag;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chromecast.activities.CommentsActivity;

import com.google.gson.Gson;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.episode.EpisodeBean;
import com.mellenex.tvfplay.model.signin.guest.GuestRules;
import com.mellenex.tvfplay.model.util.RefreshStackPages;
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity;
import com.mellenex.tvfplay.ui.fragments.player.VideoPlayerFragment;
import com.mellenex.tvfplay.utils.ImageShareHelper;
import com.mellenex.tvfplay.utils.RxEventBus;

import customobjects.responces.GeoValidate;
import customobjects.responces.PutLike;
import customobjects.responces.PutWatchList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DownloadDatabase;
import unnamed.DownloadRequest;
import unnamed.DownloadVideoDialogFragment;
import unnamed.DeviceInfo2;
import unnamed.EpisodeAdapter2;
import unnamed.GeoCallback;
import unnamed.MoreSessionDialogFragment;
import unnamed.Navigator;
import unnamed.RemoveVideoDialogFragment2;
import unnamed.Telemetry;
import unnamed.VideoSource;
import unnamed.WatchlistDialog2;
import unnamed.ColorResolver;

import utilities.AppUtils;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

/**
 * Receives row events from EpisodeAdapter2 and results from the more, download, remove and
 * watchlist dialogs, each of which is pointed back here with setTargetFragment.
 */
public class UpNextFragment extends Fragment
        implements EpisodeAdapter2.EpisodeListener, MoreSessionDialogFragment.MoreDialogListener, DownloadVideoDialogFragment.DownloadRequestListener, RemoveVideoDialogFragment2.RemoveListener, WatchlistDialog2.WatchlistListener {
    /**
     * Mirrors the adapter's rows; every add goes to both so this list can be saved in
     * onSaveInstanceState and read by the scroll listener at the same positions.
     */
    private ArrayList<customobjects.responces.EpisodeBean> episodes = new ArrayList<>();
    private EpisodeAdapter2 adapter;
    private RecyclerView recyclerView;
    /**
     * True from the moment a next page is requested until the host calls resetLoadingFlag, so
     * repeated scroll events near the end do not request the same page twice.
     */
    private boolean loadingMore;
    private Context context;
    private ApiService episodeApi;
    private DownloadDatabase tracker;
    private EpisodeBean episodeArgs;
    private LinearLayoutManager layoutManager;
    /**
     * Starts true so actions before any geo check are not blocked; only onMoreClicked's geo
     * callback changes it, and the like, watchlist, share and download actions read it.
     */
    private boolean geoValid = true;
    private View anchorView;
    private UpNextHost host;
    /**
     * Set from the server's end-of-page flag or the playback state; once true the scroll listener
     * requests no further pages.
     */
    private boolean endOfList;
    private View emptyStateView;
    /**
     * Empty by default, and every string starts with the empty string, so with no prefix
     * shareEpisode keeps the episode name unchanged.
     */
    String titlePrefix = "";
    private customobjects.responces.EpisodeBean sharedEpisode;
    private Uri shareUri = null;
    /**
     * Set when a share sheet is opened and cleared in onResume; if still set when onStop runs, the
     * share is logged with its elapsed time.
     */
    boolean sharePending = false;
    long shareStartTime, downloadStartTime;
    private TextView retryButton;
    /**
     * Guards the check-then-set of loadingMore in the scroll listener.
     */
    private final Object lock = new Object();

    /**
     * Calls navigateUp on the context first if it is a Navigator, then opens the login popup with
     * request code 11228, the code onActivityResult checks; the key names the action that needed
     * sign-in.
     */
    private void showLoginPopup(String key) {
        if (context instanceof Navigator) {
            ((Navigator) context).navigateUp();
        }
        startActivityForResult(LoginPopupActivity.Companion.createIntent(context, "EPISODE_PAGE", key), 11228);
    }

    /**
     * Builds the link from the stored short-URL domain plus the episode's shorten token, then
     * opens the share sheet with the image in shareUri, which onShare sets just before calling
     * this.
     */
    private void shareEpisode() {
        if (sharedEpisode == null) {
            return;
        }
        Telemetry.disableScreenTracking();
        String url = AppUtils.getStringPref(getActivity(), getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://showstream.example/") + sharedEpisode.getmShortenToken();
        String customText = sharedEpisode.getmName();
        try {
            // With prefix "Show" and name "Ep 1" this gives "Show Ep 1", while a name already
            // starting with "Show" is kept as is; a null name throws, and the catch leaves
            // customText as read on the line above.
            customText = sharedEpisode.getmName().startsWith(titlePrefix + "") ? sharedEpisode.getmName() : (titlePrefix + " " + sharedEpisode.getmName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts the share timer that onStop turns into an elapsed duration for telemetry.
        sharePending = true;
        shareStartTime = System.currentTimeMillis();
        AppUtils.shareWithAnalytics(getActivity(), "Watch " + customText + " on ShowStream ", customText + " " + url, shareUri, sharedEpisode.getmId(), sharedEpisode.getmName());
    }

    @Override
    public String getUpNextVersion() {
        return host.getSourceName();
    }

    /**
     * Must run after onViewCreated has set layoutManager and attached the adapter, since the
     * listener reads both on every scroll.
     */
    void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With no rows there is nothing to index, so the series lookup below is skipped.
                if (episodes.size() == 0) {
                    return;
                }
                int itemCount = layoutManager.getItemCount();
                int visibleCount = layoutManager.getChildCount();
                int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                // Reports the sameSeries flag of the row just above the first visible one, or of
                // row 0 at the top; findFirstVisibleItemPosition returns -1 when nothing is laid
                // out, which also maps to row 0. For example, first visible 3 reads row 2.
                host.setSameSeries(episodes.get(firstVisiblePos > 0 ? firstVisiblePos - 1 : 0).getSameSeries());
                // Approximates the count of rows up to the last visible one; with the first
                // visible at 10 and 5 children on screen this is 15, so with 15 items in the
                // adapter the next page is requested.
                int lastVisiblePos = visibleCount + (firstVisiblePos > 0 ? firstVisiblePos : 0);
                synchronized (lock) {
                    // request the next page once the end of the list is reached
                    if (!host.isLastPage() && lastVisiblePos >= itemCount && !loadingMore && !endOfList) {
                        // When offline no page is requested and loadingMore stays false, so a
                        // later scroll tries again.
                        if (AppUtils.isNetworkConnected(context)) {
                            loadingMore = true;
                            host.loadNextPage();
                        } else {
                            loadingMore = false;
                        }
                    }
                }
            }
        });
    }

    void hideEmptyState() {
        emptyStateView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login popup started by showLoginPopup is handled; on a success status a
        // RefreshStackPages event is published on the event bus so other listeners can refresh.
        if (requestCode == 11228) {
            if (data != null && data.getStringExtra("STATUS").equalsIgnoreCase("success")) {
                RxEventBus.instance.publish(new RefreshStackPages(true));
            }
        }
    }

    /**
     * Chooses host and snackbar anchor: a parent fragment must be a VideoPlayerFragment that
     * implements UpNextHost, otherwise the activity must be a CommentsActivity that implements it;
     * any other owner makes these casts throw ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (getParentFragment() != null) {
            this.anchorView = ((VideoPlayerFragment) getParentFragment()).getSnackbarAnchorView();
            this.host = (UpNextHost) getParentFragment();
        } else {
            this.anchorView = ((CommentsActivity) context).getRootLayout();
            this.host = (UpNextHost) context;
        }
        // Local download database used by the like, watchlist, cancel and download handlers to
        // keep offline copies in step with the server.
        this.tracker = new DownloadDatabase(context);
    }

    /**
     * Creates the adapter first so both branches can fill it; host is already set by onAttach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new EpisodeAdapter2(context, this, 0);
        // After recreation the saved "list" and "eop" values written by onSaveInstanceState
        // restore the rows and the end flag, with no playback state read.
        if (savedInstanceState != null) {
            adapter.addEpisodes(savedInstanceState.<customobjects.responces.EpisodeBean>getParcelableArrayList("list"));
            episodes.addAll(savedInstanceState.<customobjects.responces.EpisodeBean>getParcelableArrayList("list"));
            this.endOfList = savedInstanceState.getBoolean("eop");
        } else {
            VideoPlayerFragment.EpisodeState episodeState = host.getPlaybackState();
            // The two checks together mean rows are added only when the playback state is autoplay
            // with a non-empty episode list; a non-autoplay state passes the outer test but the
            // inner test does nothing.
            if (episodeState != null && (!episodeState.isAutoPlay() || (episodeState.getEpisodes() != null && episodeState.getEpisodes().size() != 0))) {
                if (episodeState.isAutoPlay()) {
                    adapter.addEpisodes(episodeState.getEpisodes());
                    episodes.addAll(episodeState.getEpisodes());
                    // The playback state's expanded flag is taken as the end-of-list marker, so no
                    // further pages are requested when it is true.
                    endOfList = episodeState.isExpanded();
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upnext, container, false);
        // The API service is built here, so row actions that call it must come after the view
        // exists.
        episodeApi = ApiClient.getApiRetrofit(context).create(ApiService.class);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvUpNext);
        emptyStateView = view.findViewById(R.id.linContainerEmptyStateUpnext);
        retryButton = (TextView) view.findViewById(R.id.tvRetryUpNextFragment);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Sets the class loader so the Parcelable in the arguments can be rebuilt as the
            // player's episode model.
            bundle.setClassLoader(com.mellenex.tvfplay.player.model.EpisodeBean.class.getClassLoader());
        }
        if (bundle != null && bundle.containsKey("episodeBean")) {
            // episodeArgs supplies the category and series ids in updateWatchlist and the title
            // prefix in onLikeChanged; without this argument it stays null.
            episodeArgs = bundle.getParcelable("episodeBean");
        }
        // Retry is handed to the host, which owns page loading.
        retryButton.setOnClickListener(v -> {
            host.onRetry();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing here means returning from the share sheet ends that share's tracking, so the
        // next onStop does not log it again.
        sharePending = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the mirror list and end flag under the keys onCreate reads back.
        outState.putParcelableArrayList("list", episodes);
        outState.putBoolean("eop", endOfList);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Logs the share with the time since shareStartTime; a null telemetry object gives an
        // empty name, and any exception, including from the JSON puts, is printed and ignored.
        if (sharePending) {
            try {
                Telemetry.logEventDelegate(context, "EPISODE_SHARE", sharedEpisode.getTelemetryData() == null ? "" : sharedEpisode.getTelemetryData().getEnName(), sharedEpisode.getmId(), "EPISODE", System.currentTimeMillis() - shareStartTime, "success", "", new JSONObject().put("source", "UP_NEXT").put("type", "others"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A vertical LinearLayoutManager is required because the scroll listener uses its
        // visible-position methods.
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        setupScrollListener();
    }

    /**
     * Called by the host after a page request finishes so scrolling can request the next one.
     */
    public void resetLoadingFlag() {
        loadingMore = false;
    }

    public void showEmptyState() {
        emptyStateView.setVisibility(View.VISIBLE);
    }

    @Override
    public DownloadDatabase getDownloadController() {
        return tracker;
    }

    public void showWatchlistToast(boolean added) {
        if (added) {
            AppUtils.showSnackbar(getActivity(), anchorView, getString(R.string.global_added_to_watchlist));
        } else {
            AppUtils.showSnackbar(getActivity(), anchorView, getString(R.string.global_removed_from_watchlist));
        }
    }

    @Override
    public void onEpisodeClicked(int position) {

    }

    @Override
    public void onVideoSelected(String id) {
        host.showError(id);
    }

    /**
     * Appends a page to both the mirror list and the adapter; eop equal to 1 marks the last page,
     * any other value keeps paging on. The empty-state view follows the size of this page alone,
     * not the total.
     */
    public void addEpisodes(ArrayList<customobjects.responces.EpisodeBean> episodes, int eop) {
        this.episodes.addAll(episodes);
        adapter.addEpisodes(episodes);
        endOfList = (eop == 1);
        if (episodes.size() > 0) {
            hideEmptyState();
        } else {
            showEmptyState();
        }
    }

    /**
     * args[0] is an Integer and args[1] an episode bean. Offline taps do nothing; guests see the
     * login popup unless the guest rules allow the menu. Both geo outcomes open the menu, and a
     * failed check counts as valid.
     */
    @Override
    public void onMoreClicked(final Object[] args, final int position) {
        if (!AppUtils.isNetworkConnected(context)) {
            return;
        }
        if (AppUtils.isGuest()) {
            if (!GuestRules.INSTANCE.getMore_menu_option()) {
                showLoginPopup("MORE_MENU");
                return;
            }
        }
        checkGeoAndPlay((customobjects.responces.EpisodeBean) args[1], new GeoCallback() {
            @Override
            public void onGeoResult(boolean geoValid) {
                UpNextFragment.this.geoValid = geoValid;
                openMoreDialog(args);
            }

            @Override
            public void onGeoError() {
                UpNextFragment.this.geoValid = true;
                openMoreDialog(args);
            }

            private void openMoreDialog(final Object[] args) {
                customobjects.responces.EpisodeBean episodeBean = (customobjects.responces.EpisodeBean) args[1];
                // Overwrites this bean's id with its video id before the menu dialog receives it.
                episodeBean.setmId(episodeBean.getmBrightcoveVideoId());
                Fragment fragment = MoreSessionDialogFragment.newInstance((Integer) args[0], episodeBean);
                // The row position is the request code, so the dialog's result can be matched back
                // to the row.
                fragment.setTargetFragment(UpNextFragment.this, position);
                if (getFragmentManager() != null) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(fragment, MoreSessionDialogFragment.class.getName());
                    transaction.commit();
                }
            }
        });
    }

    /**
     * Runs the geo check for the episode's category, series, season and video ids asynchronously
     * and reports through the callback; every path calls the callback at most once.
     */
    private void checkGeoAndPlay(customobjects.responces.EpisodeBean bean, final GeoCallback callback) {
        final String categoryId = bean.getmCategoryId();
        final String seriesId = bean.getmSerieId();
        final String seasonId = bean.getmSeasonId();
        final String brightcoveId = bean.getmBrightcoveVideoId();
        retrofit2.Call<GeoValidate> call = episodeApi.isGeoLocked(categoryId, seriesId, seasonId, brightcoveId);
        final long inAppLoadStart = System.currentTimeMillis();
        call.enqueue(new retrofit2.Callback<GeoValidate>() {
            @Override
            public void onResponse(retrofit2.Call<GeoValidate> call, retrofit2.Response<GeoValidate> response) {
                // With no result from response.body(), the check is handled as a geo error, as a
                // failed request is.
                if (response != null && response.body() != null) {
                    final GeoValidate value = response.body();
                    if (value != null && callback != null) {
                        callback.onGeoResult(value.isIsValid());
                    }
                } else if (callback != null) {
                    callback.onGeoError();
                }
                // A non-2xx response is also logged with its HTTP code, after the callback has
                // already run.
                if (response != null && !response.isSuccessful()) {
                    String message = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - inAppLoadStart, "API_ERROR", message, response.code(), call.request().url().toString(), "EPISODE_GEO_VALIDATOR", "get");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<GeoValidate> call, Throwable t) {
                // Network failures log -1 as the code, then fall back to onGeoError.
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - inAppLoadStart, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "EPISODE_GEO_VALIDATOR", "get");
                if (callback != null) {
                    callback.onGeoError();
                }
            }
        });
    }

    /**
     * Opens the remove confirmation dialog; the id doubles as the request code, so a non-numeric
     * id throws NumberFormatException from parseInt.
     */
    @Override
    public void removeDownload(String id, String videoTitle) {
        final RemoveVideoDialogFragment2 dialog = RemoveVideoDialogFragment2.newInstance(id, videoTitle, getString(R.string.download_remove_download_message));
        dialog.setTargetFragment(this, Integer.parseInt(id));
        if (getFragmentManager() != null) {
            dialog.show(getFragmentManager(), RemoveVideoDialogFragment2.class.getName());
        }
    }

    @Override
    public void toggleLike(final int seasonId, final int episodeId, final boolean like, final int position, final int categoryId, final int seriesId, final String name) {
        // Order matters: a guest sees the login popup only while geo is valid, and a geo-blocked
        // episode shows the restriction snackbar for guests and signed-in users alike.
        if (geoValid && AppUtils.isGuest()) {
            showLoginPopup("LIKE_ACTION");
            return;
        }
        if (!geoValid) {
            AppUtils.showSnackbar(getActivity(), anchorView, getString(R.string.geo_res_liked));
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("category_id", categoryId);
        body.put("series_id", seriesId);
        body.put("season_id", seasonId);
        body.put("episode_id", episodeId);
        // The like flag is sent as 1 or 0.
        body.put("like", like ? 1 : 0);
        episodeApi.putLike(body).enqueue(new retrofit2.Callback<PutLike>() {
            // Set when the callback object is built, right at enqueue, so it times the whole
            // request.
            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(retrofit2.Call<PutLike> call, Throwable t) {
                if (isAdded()) {
                    AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                }
                Telemetry.logFailureWithObject(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LIKE", "put", host.getTelemetryParams());
            }

            @Override
            public void onResponse(retrofit2.Call<PutLike> call, retrofit2.Response<PutLike> response) {
                try {
                    final PutLike putLike = response.body();
                    // On success the row at the given position gets the server's like count and
                    // the new flag, then telemetry, the snackbar and the local download record are
                    // updated in that order.
                    if (putLike != null && putLike.getStatus().equals("success")) {
                        if (like) {
                            Bundle parameters = new Bundle();
                            parameters.putString("item_name", name);
                            parameters.putString("item_id", episodeId + "");
                            AppUtils.logAnalyticsEvent(context, "like_added", parameters);
                        }
                        customobjects.responces.EpisodeBean bean = adapter.getEpisode(position);
                        if (bean != null) {
                            bean.setmLikeCount(putLike.getLikes());
                            bean.setIsLiked(like ? "1" : "0");
                            adapter.updateEpisode(position, bean);

                            // ADDED or REMOVED comes from the server's isLiked value, not from the
                            // requested like flag.
                            Telemetry.logEventDelegate(getActivity().getApplicationContext(), "LIKE_ACTION", (putLike.getIsLiked().equals("1") ? "ADDED" : "REMOVED"), bean.getmId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "UP_NEXT"));
                            onLikeChanged(like, bean);
                            getDownloadController().updateLikes(bean.getmId(), bean.getIsLiked(), bean.getmLikeCount());
                        }
                    } else {
                        // A non-success status logs the English error message if present, else the
                        // plain message, and shows a generic toast.
                        Telemetry.logEventDelegate(getActivity().getApplicationContext(), "LIKE_ACTION", "LIKE_ACTION", episodeId + "", "EPISODE", System.currentTimeMillis() - startTime, "failure", putLike.getErrorData() != null ? putLike.getErrorData().getEnMessage() : putLike.getMessage() + "", new JSONObject().put("source", "UP_NEXT"));
                        AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                }

                if (response != null && !response.isSuccessful()) {
                    String message = AppUtils.getErrorMessage(getActivity(), response);
                    Telemetry.logFailureWithObject(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", message, response.code(), call.request().url().toString(), "LIKE", "put", host.getTelemetryParams());
                }
            }
        });
    }

    /**
     * Category and series ids come from episodeArgs, so this needs the episodeBean argument; the
     * watchlist flag is sent as the string "1" or "0", unlike the integer used for likes.
     */
    @Override
    public void updateWatchlist(final int seasonId, final int episodeId, final boolean watchlist, final int position) {
        Map<String, Object> body = new HashMap<>();
        body.put("category_id", episodeArgs.getCategory_id());
        body.put("series_id", episodeArgs.getSeries_id());
        body.put("season_id", seasonId);
        body.put("episode_id", episodeId);
        body.put("watchlist", watchlist ? "1" : "0");
        episodeApi.putWatchList(body).enqueue(new retrofit2.Callback<PutWatchList>() {
            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(retrofit2.Call<PutWatchList> call, Throwable t) {
                t.printStackTrace();
                if (isAdded()) {
                    AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong_try), Toast.LENGTH_SHORT);
                }
                Telemetry.logFailureWithObject(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "UPDATE_WATCHLIST", "put", host.getTelemetryParams());
            }

            @Override
            public void onResponse(retrofit2.Call<PutWatchList> call, retrofit2.Response<PutWatchList> response) {
                try {
                    final PutWatchList watchListResponse = response.body();
                    Log.i("dldldlas", "1=========" + call.request().url());
                    Log.i("dldldlas", "2=========" + new Gson().toJson(response.body()));
                    if (watchListResponse != null && watchListResponse.getStatus().equals("success")) {
                        customobjects.responces.EpisodeBean bean = adapter.getEpisode(position);
                        if (bean != null) {
                            adapter.updateEpisode(position, bean);
                            // The server's watchlist value decides the outcome: "0" means removed,
                            // and any other value is treated as added.
                            final boolean disableStatus = watchListResponse.getWatchlist().equals("0");
                            if (disableStatus) {
                                bean.setAddToWatchList("0");
                                Telemetry.logEventDelegate(getActivity().getApplicationContext(), "WATCHLIST", "REMOVED", bean.getmId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "UP_NEXT").put("episode_name", (bean.getTelemetryData() != null ? bean.getTelemetryData().getEnName() : "")));
                                showWatchlistToast(false);
                                // Keeps the offline copy's watchlist flag matching the server.
                                getDownloadController().setAddToWatchlist(bean.getmId(), "0");
                            } else {
                                bean.setAddToWatchList("1");
                                Bundle parameters = new Bundle();
                                parameters.putString("item_name", bean.getmName());
                                parameters.putString("item_id", bean.getmId());
                                AppUtils.logAnalyticsEvent(context, "watchlist_added", parameters);
                                Telemetry.logEventDelegate(context, "WATCHLIST", "ADDED", bean.getmId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "UP_NEXT").put("episode_name", (bean.getTelemetryData() != null ? bean.getTelemetryData().getEnName() : "")));
                                showWatchlistToast(true);
                                getDownloadController().setAddToWatchlist(bean.getmId(), "1");
                            }
                        }
                    } else {
                        AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong_try), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {

                }
                // A non-2xx response is logged separately after the body handling, as in
                // toggleLike.
                if (response != null && !response.isSuccessful()) {
                    String message = AppUtils.getErrorMessage(getActivity(), response);
                    Telemetry.logFailureWithObject(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", message, response.code(), call.request().url().toString(), "UPDATE_WATCHLIST", "put", host.getTelemetryParams());
                }
            }
        });
    }

    /**
     * A like shows a snackbar whose action shares the episode; that share uses episodeArgs' name
     * as the title prefix and no image, unlike shareEpisode.
     */
    public void onLikeChanged(final boolean like, final customobjects.responces.EpisodeBean episode) {
        if (like) {
            AppUtils.showLikedSnackbar(getActivity(), anchorView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Telemetry.disableScreenTracking();
                    String url = AppUtils.getStringPref(getActivity(), getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://showstream.example/") + episode.getmShortenToken();
                    String customText = episode.getmName();
                    try {
                        // Same prefix rule as shareEpisode, but with the series name from the
                        // arguments; a null name throws, and the catch leaves customText as read
                        // above.
                        customText = episode.getmName().startsWith(episodeArgs.getName() + "") ? episode.getmName() : (episodeArgs.getName() + " " + episode.getmName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sharePending = true;
                    shareStartTime = System.currentTimeMillis();
                    AppUtils.shareWithAnalytics(getActivity(), "Watch " + customText + " on ShowStream ", customText + " " + url, null, episode.getmId(), episode.getmName());
                }
            });
        } else {
            AppUtils.showSnackbar(getActivity(), anchorView, getString(R.string.global_removed_from_like));
        }
    }

    @Override
    public void onNowPlayingShown(int position) {

    }

    @Override
    public void startDownload(final ArrayList<VideoSource> sources, final int position) {
        // Same guest and geo gating order as toggleLike.
        if (geoValid && AppUtils.isGuest()) {
            showLoginPopup("VIDEO_DOWNLOAD");
            return;
        }
        if (!geoValid) {
            AppUtils.showSnackbar(getActivity(), anchorView, getString(R.string.geo_res_downloaded));
            return;
        }
        // An empty source list opens nothing; otherwise the timer started here is read by
        // onDownloadRequested when the chosen quality comes back through request code 100.
        if (sources.size() > 0) {
            downloadStartTime = System.currentTimeMillis();
            DownloadVideoDialogFragment dialog = DownloadVideoDialogFragment.newInstance(sources, position);
            dialog.setTargetFragment(this, 100);

            if (getFragmentManager() != null) {
                dialog.show(getFragmentManager(), DownloadVideoDialogFragment.class.getName());
            }
        }
    }

    @Override
    public void toggleWatchlist(final int seasonId, final int episodeId, final boolean watchlist, final int position) {
        if (geoValid && AppUtils.isGuest()) {
            showLoginPopup("WATCHLIST");
            return;
        }
        if (!geoValid) {
            AppUtils.showSnackbar(getActivity(), anchorView, getString(R.string.geo_res_watchlist));
            return;
        }
        // Adding calls the server at once; removing first asks for confirmation in
        // WatchlistDialog2, which uses the episode id as its request code.
        if (watchlist) {
            updateWatchlist(seasonId, episodeId, watchlist, position);
        } else {
            WatchlistDialog2 dialog = WatchlistDialog2.newInstance(seasonId, episodeId, position);
            dialog.setTargetFragment(this, episodeId);
            if (getFragmentManager() != null) {
                dialog.show(getFragmentManager(), WatchlistDialog2.class.getName());
            }
        }
    }

    @Override
    public void onShare(customobjects.responces.EpisodeBean episodeBean) {
        // Guests pass only when the guest rules allow sharing, and only while geo is valid; a
        // geo-blocked episode shows the snackbar instead.
        if (geoValid && AppUtils.isGuest()) {
            if (!GuestRules.INSTANCE.getShare_episode()) {
                showLoginPopup("EPISODE_SHARE");
                return;
            }
        }
        if (!geoValid) {
            AppUtils.showSnackbar(getActivity(), anchorView, getString(R.string.geo_res_shared));
            return;
        }
        this.sharedEpisode = episodeBean;
        if (sharedEpisode == null) {
            return;
        }
        // The image is loaded asynchronously; shareEpisode runs only once its local path is ready,
        // so shareUri is set first.
        ImageShareHelper.Companion.loadImageUri(context, sharedEpisode.getAspectMediumWithoutText(), path -> {
            shareUri = Uri.parse(path);
            shareEpisode();
        });
    }

    @Override
    public void onCancelDownload(String videoId) {
        try {
            // Deletes the local download tagged with this screen as source; any failure is
            // ignored.
            getDownloadController().deleteDownload(videoId, "UP_NEXT");
        } catch (Exception e) {
        }
    }

    /**
     * Queues the video, its thumbnail and each subtitle into an offline folder, records the
     * download locally only if the video was queued, then starts the queue. Any exception, such as
     * a non-numeric episode id in parseInt, is caught and printed at the end.
     */
    @Override
    public void onDownloadRequested(VideoSource source, int position, String snackbarText) {
        try {
            String customDevice = DeviceInfo2.getDeviceInfo(getActivity());
            String videoUrl = source.getUrl();
            String resolution = source.getResolution() + "p";
            customobjects.responces.EpisodeBean episode = adapter.getEpisode(position);
            if (episode == null) {
                return;
            }
            Bundle parameters = new Bundle();
            parameters.putString("item_name", episode.getmName());
            parameters.putString("item_id", episode.getmId());
            AppUtils.logAnalyticsEvent(context, "video_download_request", parameters);
            File[] files = ColorResolver.getExternalFilesDirs(getActivity(), null);

            ArrayList<String> downloadLocations = new ArrayList<>();
            // Only non-null, writable external dirs count as locations.
            for (File file : files) {
                if (file != null && file.canWrite()) {
                    downloadLocations.add(file.getPath());
                }
            }
            int downloadLocationIndex = AppUtils.getIntPref(getActivity(), getString(R.string.setting), "storage_location", 0);
            // A stored index past the list falls back to 0; for example a saved index 1 with one
            // writable dir uses dir 0.
            if (downloadLocations.size() <= downloadLocationIndex) {
                downloadLocationIndex = 0;
            }
            // Checked after the fallback; with no writable dir a toast is shown and nothing is
            // queued.
            if (!(downloadLocations.size() > 0)) {
                Toast.makeText(getActivity(), R.string.global_no_external_storage_found, Toast.LENGTH_LONG).show();
                return;
            }
            String downloadFolder = downloadLocations.get(downloadLocationIndex) + "/offline";
            File folder = new File(downloadFolder);
            if (!folder.exists()) {
                folder.mkdir();
            }
            // A timestamp down to milliseconds, fourteen digits, a dot and three more, used as the
            // download id; the thumbnail and subtitles reuse it with an "a" or "b" prefix so they
            // stay tied to the video.
            String downloadId = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.getDefault()).format(new Date());
            boolean showNotification = DownloadPreferences.getInstance(getActivity()).isQueueMessageEnabled();
            DownloadActions actions = DownloadActions.getInstance(getActivity());
            // The fourth argument is 1 for the video and 0 for the thumbnail and subtitles; the
            // returned id is checked below to decide whether to record the download.
            long videoRequestId = actions.enqueue(new DownloadRequest(videoUrl, folder.getAbsolutePath(), downloadId, 1, Integer.parseInt(episode.getmId()), episode.getmName(), false, resolution, customDevice, episode.getTelemetryData().getEnName()));

            String thumbnailId = "a" + downloadId;
            actions.enqueue(new DownloadRequest(episode.getAspectMediumWithoutText(), folder.getAbsolutePath(), thumbnailId, 0, Integer.parseInt(episode.getmId()), episode.getmName(), false, "", customDevice, episode.getTelemetryData().getEnName()));
            JSONArray subtitles = new JSONArray();
            ArrayList<Pair<String, String>> videoSubtitlesList = new ArrayList<>();
            // Subtitles are a JSON array of objects with src and srclang; invalid JSON becomes an
            // empty array, non-object entries are skipped and blank src values are dropped.
            if (!TextUtils.isEmpty(source.getSubtitles())) {
                ArrayList<JSONObject> subs = new ArrayList<>();
                String text = source.getSubtitles();
                JSONArray array;
                try {
                    array = new JSONArray(text);
                } catch (Exception e) {
                    array = new JSONArray();
                }
                for (int i = 0; i < array.length(); i++) {
                    if (array.optJSONObject(i) != null) subs.add(array.optJSONObject(i));
                }
                if (subs.size() > 0) {
                    for (JSONObject sub : subs) {
                        if (!sub.optString("src").trim().equals("")) {
                            videoSubtitlesList.add(Pair.create(sub.optString("srclang"), sub.optString("src")));
                        }
                    }
                }
            }
            if (videoSubtitlesList.size() > 0) {
                int k = 0;
                for (Pair<String, String> value : videoSubtitlesList) {
                    String url = value.second.toString();
                    // With two subtitles, en and hi, the files get ids "b0" and "b1" plus the
                    // download id, and the stored list becomes
                    // [{"language":"en"},{"language":"hi"}], holding languages only.
                    String subtilesId = "b" + k + downloadId;
                    actions.enqueue(new DownloadRequest(url, folder.getAbsolutePath(), subtilesId, 0, Integer.parseInt(episode.getmId()), episode.getmName(), false, "", customDevice, episode.getTelemetryData().getEnName()));
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("language", value.first.toString());
                    subtitles.put(jsonObject);
                    k++;
                }
            }
            // -1 means the video request was not queued
            if (videoRequestId != -1L) {
                // The storage index is saved as text so the file can be found later, with "0" as
                // the initial status.
                getDownloadController().insertDownload(downloadId, episode.getmId(), episode.getmName(), episode.getmVideoDuration(), episode.getmDescription(), episode.getAspectMediumWithoutText(), AppUtils.buildEpisodeApiPath(episode.getmCategoryId(), episode.getmSerieId(), episode.getmSeasonId(), episode.getmId()), subtitles.toString(), "0", episode.getmWatchedDuration(), episode.getIsLiked(), episode.getAddToWatchList(), episode.getmLikeCount(), episode.getmCommentCount(), episode.getmShortenToken(), snackbarText, downloadLocationIndex + "", episode.getTelemetryData().getEnName(), resolution);
                // The snackbar text depends on whether the queue message setting is on.
                if (showNotification) {
                    AppUtils.showSavedSnackbar(getActivity(), anchorView, getString(R.string.download_queued_for_download));
                } else {
                    AppUtils.showSavedSnackbar(getActivity(), anchorView, getString(R.string.download_saving_to_my_downloads));
                }
                Telemetry.logEventDelegate(getActivity().getApplicationContext(), "VIDEO_DOWNLOAD", "QUEUE", episode.getmId(), "EPISODE", System.currentTimeMillis() - downloadStartTime, "success", "", new JSONObject().put("episode_name", (episode.getTelemetryData() != null ? episode.getTelemetryData().getEnName() : "")).put("source", "UP_NEXT").put("res", resolution));
            }
            // Runs even when the video was not queued, so the thumbnail and subtitle requests
            // still start.
            actions.processQueue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Contract the parent fragment or activity must implement; onAttach casts to it, and paging,
     * retry, errors and telemetry parameters all go through it.
     */
    public interface UpNextHost {
        void loadNextPage();

        void setSameSeries(boolean sameSeries);

        VideoPlayerFragment.EpisodeState getPlaybackState();

        String getSourceName();

        void showError(String id);

        void onRetry();

        /**
         * Checked together with endOfList before a next page is requested.
         */
        boolean isLastPage();

        JSONObject getTelemetryParams();
    }
}
