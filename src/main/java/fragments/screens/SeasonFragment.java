/*
 * Shows a season's episodes, or a series' extras when the season bean's extras value is non-zero,
 * as a paged vertical list, and handles the like, watchlist, share and more-menu actions the
 * episode adapter reports back. onAttach creates the API service, onCreateView reads the arguments
 * and builds the list, and initViews requests page one; the scroll listener requests each later
 * page once the last item is visible. The scroll listener, loadSeason and showLoadError share
 * page, loading, endReached and footerAdded to keep one request in flight and to track a trailing
 * placeholder item. geoAllowed, set by the geo check behind the more menu, gates liking,
 * watchlisting and sharing.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mellenex.tvfplay.PlaylistActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.signin.guest.GuestRules;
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

import unnamed.EpisodeAdapter;
import unnamed.GeoCallback;
import unnamed.MoreDialogFragment;
import unnamed.Telemetry;
import unnamed.WatchlistDialog2;

import utilities.AppUtils;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

public class SeasonFragment extends Fragment implements MoreDialogFragment.MoreDialogListener,
        WatchlistDialog2.WatchlistListener, EpisodeAdapter.OnEpisodeActionListener {
    /**
     * Set in onAttach and used by the geo check, the share image loader and like analytics, so
     * those paths need the fragment attached.
     */
    Context context;
    private SeasonBean seasonBean;
    private RecyclerView episodeList;
    private EpisodeAdapter episodeAdapter;
    /**
     * Page number for the next request, starting at 1; loadSeason's onResponse advances it after
     * each response it handles, while onFailure leaves it unchanged.
     */
    private int page = 1;
    private TextView messageText;
    private LinearLayoutManager layoutManager;
    /**
     * loading keeps the scroll listener from starting a second request while one is pending;
     * endReached stops paging and is set by an empty page or by any load error through
     * showLoadError.
     */
    private boolean loading, endReached;
    private FrameLayout rootLayout;
    /**
     * Adapter position of the last clicked episode, or -1 when none has been clicked;
     * getSelectedEpisode and updateEpisode do nothing useful until onEpisodeClicked sets it.
     */
    private int selectedPosition = -1;
    private String seriesName = "";
    /**
     * Filled from the image helper's callback just before shareEpisode runs, and passed along as
     * the share image.
     */
    private Uri shareImageUri = null;
    /**
     * Id from the arguments; episodes whose id equals it are flagged as now playing when a page
     * arrives.
     */
    private String episodeId;
    /**
     * Drives both the request size in loadSeason and the one-time scroll to position rank - 1
     * after the first page; 0 means no scroll.
     */
    private int rank = 0;
    /**
     * Cleared after the first successful page so the scroll to rank happens only once.
     */
    private boolean firstLoad = true;
    /**
     * True while the adapter's last item is the EpisodeBean(0) placeholder added when a page
     * reports endOfPage 0; the next page or an error replaces that item.
     */
    private boolean footerAdded;
    private boolean fromClip;
    /**
     * Assigned directly by newInstance rather than stored in the arguments Bundle; used as the
     * telemetry name when the season id is -1.
     */
    private String extrasTitle;
    /**
     * shareStartTime and shared are set by shareEpisode and read in onStop to log how long passed
     * between starting a share and the fragment stopping; onResume clears shared so each share is
     * logged once.
     */
    long shareStartTime;
    boolean shared = false;
    private EpisodeBean selectedEpisode;

    private ApiService apiService;
    /**
     * Starts true and is only updated by the geo check in onMoreClicked; a geo error also leaves
     * it true.
     */
    private boolean geoAllowed = true;

    /**
     * Sends an "update_episode_details" broadcast carrying the action type through the host, then
     * finishes the host; does nothing when detached, and the cast requires the host to be a
     * PlaylistActivity.
     */
    private void notifyActivityAndFinish(String type) {
        if(getActivity() != null) {
            Intent updateSeriesDetailAdapters = new Intent("update_episode_details");
            updateSeriesDetailAdapters.putExtra("type", type);
            ((PlaylistActivity) getActivity()).sendBroadcastIntent(updateSeriesDetailAdapters);
            getActivity().finish();
        }
    }

    private void showLoadError() {
        // Any exception from the view or adapter update is printed and swallowed so endReached is
        // still set below.
        try {
            // On the first page the message replaces the list. On later pages an EpisodeBean(1)
            // item takes the place of the EpisodeBean(0) item, or is appended when there is none.
            if (page == 1) {
                messageText.setText(getString(R.string.global_something_went_wrong_internet));
                setViewVisibility(View.GONE, View.VISIBLE, View.GONE);
            } else if (footerAdded) {
                episodeAdapter.replaceEpisode(episodeAdapter.getItemCount() - 1, new EpisodeBean(1));
                footerAdded = false;
            } else {
                episodeAdapter.addEpisode(new EpisodeBean(1));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set on every path, so the scroll listener requests no more pages after an error; only a
        // new readArguments resets it.
        endReached = true;
    }

    /**
     * Resets the paging state before reading; getArguments must be non-null, which newInstance
     * ensures, and rank falls back to 0 and from_clip to false when absent.
     */
    private void readArguments() {
        loading = true;
        endReached = false;
        page = 1;
        seasonBean = getArguments().getParcelable("SEASON_BEAN");
        seriesName = getArguments().getString("series_name");
        episodeId = getArguments().getString("episode_id");
        rank = getArguments().getInt("rank");
        fromClip = getArguments().getBoolean("from_clip", false);

    }
    /**
     * Builds the link from the stored shorten-URL domain preference (with a built-in fallback)
     * plus the episode's shorten token, then hands title, body and image to the shared analytics
     * share helper.
     */
    private void shareEpisode(){
        if (selectedEpisode == null) return;
        Telemetry.disableScreenTracking();
        String baseUrl = AppUtils.getStringPref(getActivity(), getString(R.string.setting), getString(R.string.shorten_url_domain_name),
                "http://reelstream.example/");
        String linkToShare =  baseUrl + selectedEpisode.getmShortenToken();
        String name = selectedEpisode.getmName();
        try {
            // Prefixes the series name only when the episode name does not already start with it;
            // for series "Alpha" and episode "Ep 2" the name becomes "Alpha Ep 2", while "Alpha Ep
            // 2" is kept as is.
            if (!selectedEpisode.getmName().startsWith(seriesName)) {
                name = seriesName + " " + selectedEpisode.getmName();
            }
            // Marked before the share starts so onStop, which runs when the share sheet covers the
            // activity, logs the share event.
            shared = true;
            shareStartTime = System.currentTimeMillis();
            String title = "Watch " + name + " on ReelStream ";
            String shareBody = name + " " + linkToShare;
            AppUtils.shareWithAnalytics(getActivity(), title, shareBody, shareImageUri, selectedEpisode.getmId(), selectedEpisode.getmName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Sharing waits for the highlight image to load; shareEpisode runs only from the callback,
     * once shareImageUri has been set from the returned string.
     */
    private void loadShareImageThenShare() {
        if (selectedEpisode == null) return;
        ImageShareHelper.INSTANCE.loadImageUri(context, selectedEpisode.getmHighlightImageUrl(), image -> {
            shareImageUri = android.net.Uri.parse(image);
            shareEpisode();
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Every request in this fragment goes through this service, so no API call can run before
        // the fragment is attached.
        apiService = ApiClient.getApiRetrofit(context).create(ApiService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_season_v2, container, false);
        // Must run before initViews, which builds the adapter from seasonBean and fromClip and
        // starts the first load.
        readArguments();
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Removes the image file created for sharing once the fragment is destroyed.
        AppUtils.deleteShareImage();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each resume so a share already logged in onStop is not logged again on the
        // next stop.
        shared = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Telemetry failures, including a null selectedEpisode, are caught and ignored so stopping
        // the fragment is not interrupted.
        if (shared) {
            try {
                Telemetry.logEventDelegate(getActivity(), "EPISODE_SHARE", selectedEpisode.getTelemetryData() ==null? "" : selectedEpisode.getTelemetryData().getEnName(), selectedEpisode.getmId(),
                        "EPISODE", System.currentTimeMillis() - shareStartTime, "success", "", new JSONObject().put("source", "PLAYLIST_PAGE").put("type", "others"));
            } catch (Exception ex) {}
        }
    }

    public void showWatchlistToast (boolean isAdded){
        if (isAdded)
            AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.global_added_to_watchlist));
        else
            AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.global_removed_from_watchlist));
    }

    /**
     * Returns the adapter item at the last clicked position, or null when nothing has been
     * clicked.
     */
    public EpisodeBean getSelectedEpisode() {
        if(selectedPosition > -1)
            return episodeAdapter.getEpisode(selectedPosition);
        return null;
    }

    /**
     * Replaces the last clicked item in the adapter; ignored when nothing has been clicked.
     */
    public void updateEpisode(EpisodeBean episode){
        if(selectedPosition > -1) {
            episodeAdapter.replaceEpisode(selectedPosition, episode);
        }
    }

    /**
     * Everything except extrasTitle goes into the arguments Bundle that readArguments later reads
     * under the same keys.
     */
    public static SeasonFragment newInstance(SeasonBean seasonBean, String seriesName, String episodeId, int rank,
                                             boolean fromClip, String extrasTitle) {
        SeasonFragment seasonFragment = new SeasonFragment();
        Bundle args = new Bundle();
        args.putParcelable("SEASON_BEAN", seasonBean);
        args.putString("series_name", seriesName);
        args.putString("episode_id", episodeId);
        args.putInt("rank", rank);
        args.putBoolean("from_clip", fromClip);
        seasonFragment.extrasTitle = extrasTitle;
        seasonFragment.setArguments(args);
        return seasonFragment;
    }

    /**
     * Shows either the message or the list: the error path passes (GONE, VISIBLE, GONE) and a good
     * load passes (GONE, GONE, VISIBLE).
     */
    private void setViewVisibility(int progressVisibility, int tvVisibility, int rvVisibility){
        messageText.setVisibility(tvVisibility);
        episodeList.setVisibility(rvVisibility);
    }

    /**
     * Sends the add or remove request for one episode; onWatchlistChanged calls it directly when
     * adding, and for removal the WatchlistDialog2 it shows has this fragment as target.
     */
    @Override
    public void updateWatchlist(int seasonId, int episodeId, boolean isAddToWatchList, int pos){
        Map<String, Object> map = new HashMap<>();
        map.put("category_id", seasonBean.getCategoryId());
        map.put("series_id", seasonBean.getSeriesId());
        map.put("season_id", seasonId);
        map.put("episode_id", episodeId);
        map.put("watchlist", isAddToWatchList ? "1" : "0");

        Call<PutWatchList> apiCall = apiService.putWatchList(map);
        apiCall.enqueue(new Callback<PutWatchList>() {
            // Captured when the callback object is created, just before enqueue, so the logged
            // duration covers the round trip.
            long startTime = System.currentTimeMillis();
            @Override
            public void onResponse(Call<PutWatchList> call, Response<PutWatchList> response) {
                try {
                    PutWatchList result = response.body();
                    new Gson().toJson(response.body());
                    // A null body or a non-success status both end in the generic error toast
                    // below; exceptions from this block are swallowed.
                    if (result != null && result.getStatus().equals("success")) {
                        EpisodeBean episodeBean = episodeAdapter.getEpisode(pos);
                        if (episodeBean != null) {
                            episodeAdapter.replaceEpisode(pos, episodeBean);
                            // The local flag, telemetry, snackbar and activity tracker follow the
                            // server's returned watchlist value, not the requested one.
                            if (result.getWatchlist().equals("0")) {
                                episodeBean.setAddToWatchList("0");
                                Telemetry.logEventDelegate(getActivity().getApplicationContext(), "WATCHLIST", "REMOVED", episodeBean.getmId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "",
                                        new JSONObject().put("source", "PLAYLIST_PAGE").put("episode_name", episodeBean.getTelemetryData() == null ? "" : episodeBean.getTelemetryData().getEnName()));
                                showWatchlistToast(false);
                                ((PlaylistActivity)getActivity()).getActivityTracker().setAddToWatchlist(episodeBean.getmId(), "0");
                            } else {
                                episodeBean.setAddToWatchList("1");
                                Telemetry.logEventDelegate(getActivity().getApplicationContext(), "WATCHLIST", "ADDED", episodeBean.getmId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "",
                                        new JSONObject().put("source", "PLAYLIST_PAGE").put("episode_name", episodeBean.getTelemetryData() == null ? "" : episodeBean.getTelemetryData().getEnName())
                                );
                                showWatchlistToast(true);
                                ((PlaylistActivity)getActivity()).getActivityTracker().setAddToWatchlist(episodeBean.getmId(), "1");
                            }

                            // Lets the series detail screen update its adapters with the new
                            // watchlist state of this episode.
                            Intent updateSeriesDetailAdapters = new Intent("update_episode_details");
                            updateSeriesDetailAdapters.putExtra("type", "WATCH_LIST_BEAN");
                            updateSeriesDetailAdapters.putExtra("IS_ADDED_TO_WATCH_LIST", result.getWatchlist());
                            updateSeriesDetailAdapters.putExtra("episode_id", episodeId);
                            ((PlaylistActivity)getActivity()).sendBroadcastIntent(updateSeriesDetailAdapters);
                        }
                    } else {
                        AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), 0);
                    }
                } catch (Exception ex) {

                }
                // HTTP error logging runs independently of the body handling above, so a failed
                // response still reaches telemetry.
                if (response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(getActivity(), response);
                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", errorMessage,
                            response.code(), call.request().url().toString(), "UPDATE_WATCHLIST", "put");
                }
            }

            @Override
            public void onFailure(Call<PutWatchList> call, Throwable t) {
                // A network failure shows the generic toast and logs code -1, since there is no
                // HTTP status.
                t.printStackTrace();
                AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), 0);
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1,
                        call.request().url().toString(), "UPDATE_WATCHLIST", "put");
            }
        });
    }

    private void initViews(View view) {
        messageText = view.findViewById(R.id.message);
        episodeList = view.findViewById(R.id.episode_list);
        // The scroll listener below triggers paging; the adapter is attached last and the first
        // load starts immediately.
        episodeList.setHasFixedSize(true);
        rootLayout = view.findViewById(R.id.root_parent_season);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        episodeList.setLayoutManager(layoutManager);
        episodeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                // True when the last item is visible: with 20 items, first visible 15 and 5
                // visible, 15 + 5 equals 20 and the next page loads; the > 0 check skips an empty
                // list.
                if ((visibleItemCount + firstVisibleItem) == totalItemCount && !loading && visibleItemCount + firstVisibleItem > 0) {
                    if (!endReached) {
                        loadSeason();
                    }
                }
            }
        });
        // The adapter reports clicks and actions back through this fragment's listener methods.
        episodeAdapter = new EpisodeAdapter(getContext(), this, seasonBean.getSeasonId(), fromClip);
        episodeList.setAdapter(episodeAdapter);
        loadSeason();
    }

    @Override
    public void onEpisodeClicked(int pos) {
        selectedPosition = pos;
    }

    @Override
    public void onMoreClicked(Object[] objArray, int requestCode) {
        // Guests without the more-menu permission are sent back to the host, which is then
        // finished.
        if((AppUtils.isGuest() && !GuestRules.INSTANCE.getMore_menu_option())) {
            notifyActivityAndFinish("MORE_MENU");
            return;
        }
        // Returns silently when offline, without a geo check or dialog.
        if (!AppUtils.isNetworkConnected(context)) return;
        // objArray[0] must be an int and objArray[1] an EpisodeBean; the dialog opens after the
        // geo result, and a geo error is treated as allowed.
        checkGeoThen((EpisodeBean) objArray[1], new GeoCallback() {
            @Override
            public void onGeoResult(boolean allowed) {
                geoAllowed = allowed;
                showMoreDialog(objArray);
            }

            @Override
            public void onGeoError() {
                geoAllowed = true;
                showMoreDialog(objArray);
            }

            private void showMoreDialog(Object[] objArray) {
                MoreDialogFragment newFragment = MoreDialogFragment.newInstance((int) objArray[0], (EpisodeBean) objArray[1]);
                // Makes this fragment the dialog's target, so the dialog's callbacks reach the
                // MoreDialogListener methods here with this requestCode.
                newFragment.setTargetFragment(SeasonFragment.this, requestCode);
                if (getFragmentManager() != null)
                    newFragment.show(getFragmentManager(), MoreDialogFragment.class.getName());
            }
        });
    }
    /**
     * Asks the API whether the episode may be played here and reports the body's validity flag, or
     * onGeoError when there is no body or the call fails.
     */
    private void checkGeoThen(EpisodeBean episodeBean, GeoCallback callback) {
        Call<GeoValidate> apiCall = apiService.isGeoLocked(episodeBean.getmCategoryId(), episodeBean.getmSerieId(),
                episodeBean.getmSeasonId(), episodeBean.getmId());
        long startTime = System.currentTimeMillis();
        apiCall.enqueue(new Callback<GeoValidate>() {
            @Override
            public void onResponse(Call<GeoValidate> call, Response<GeoValidate> response) {
                // When the response has no body, onGeoError runs instead, so the caller's
                // follow-up, such as the more dialog, still happens.
                if (response != null && response.body() != null) {
                    GeoValidate geoValidate = response.body();
                    if (geoValidate != null) {
                        if(callback != null)
                            callback.onGeoResult(geoValidate.isIsValid());
                    }
                } else if (callback != null) {
                    callback.onGeoError();
                }
                // Failure telemetry is logged in addition to the callback, so an error response
                // both opens the dialog and is recorded.
                if (response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", errorMessage,
                            response.code(), call.request().url().toString(), "EPISODE_GEO_VALIDATOR", "get");
                }
            }

            @Override
            public void onFailure(Call<GeoValidate> call, Throwable t) {
                if (callback != null)
                    callback.onGeoError();
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(),
                        -1, call.request().url().toString(), "EPISODE_GEO_VALIDATOR", "get");
            }
        });
    }

    /**
     * Requests the current page and merges it into the adapter; offline, it clears loading and
     * shows the load error, which also sets endReached.
     */
    public void loadSeason() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            loading = true;
            Call<GetSeason> apiCall;
            int seasonId = seasonBean.getSeasonId(), categoryId = seasonBean.getCategoryId(), seriesId = seasonBean.getSeriesId();
            // page size: rank rounded up to the next multiple of 10
            int reqSize = 10;
            // For rank 25, rem is 5 and the size is 30; for rank 0 it is 10; for rank 30, rem is 0
            // and the size becomes 40.
            int rem = rank % reqSize;
            int rankSize = rank + (reqSize - rem);
            // A zero extras value loads the season feed; otherwise the series extras are requested
            // without a season id.
            if (seasonBean.getExtras() == 0)
                apiCall = apiService.getSeasonFeed(categoryId, seriesId, seasonId, page, rankSize);
            else
                apiCall = apiService.getSeriesExtras(categoryId, seriesId, page, rankSize);
            apiCall.enqueue(new Callback<GetSeason>() {
                long startTime = System.currentTimeMillis();
                @Override
                public void onResponse(Call<GetSeason> call, Response<GetSeason> response) {
                    // Results are dropped once the activity is gone, returning before loading is
                    // cleared or page advanced.
                    if(getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        Log.i("cucucu", "=================" + call.request().url());
                        GetSeason getSeason = response.body();
                        if (getSeason != null) {
                            Log.d("mcmcmc", "==================" + new Gson().toJson(response.body()));
                            if (getSeason.getStatus().equals("success")) {
                                // An empty episode array with a success status ends paging instead
                                // of changing the list.
                                if (getSeason.getEpisodeBeans().length > 0) {
                                    // The first page clears the adapter before adding its items.
                                    // Later pages are appended, the first new episode taking the
                                    // place of the previous page's EpisodeBean(0) item.
                                    if (page == 1)
                                        episodeAdapter.clear();
                                    // Remembers where the placeholder sits so the first new
                                    // episode can overwrite it instead of leaving it in the
                                    // middle.
                                    int footerPos = footerAdded ? episodeAdapter.getItemCount() - 1 : -1;
                                    footerAdded = false;

                                    for (EpisodeBean episode : getSeason.getEpisodeBeans()) {
                                        // Each episode gets view type 2 and the season's category
                                        // and series ids as strings, which the geo check and
                                        // actions later read.
                                        episode.setmViewType(2);
                                        episode.setmCategoryId(seasonBean.getCategoryId()+"");
                                        episode.setmSerieId(seasonBean.getSeriesId()+"");
                                        if (episode.getmId().equals(episodeId))
                                            episode.setNowPlaying(true);
                                        else
                                            episode.setNowPlaying(false);
                                        if (footerPos > -1) {
                                            episodeAdapter.replaceEpisode(footerPos, episode);
                                            footerPos = -1;
                                        } else {
                                            episodeAdapter.addEpisode(episode);
                                        }
                                    }
                                    // endOfPage 0 means more pages exist. For example, page 1 with
                                    // 10 episodes gives 11 items with the placeholder at index 10;
                                    // a 10-episode page 2 overwrites index 10 and appends 9,
                                    // giving 20 items.
                                    int endOfPage = getSeason.getEndOfPage();
                                    if (endOfPage == 0) {
                                        EpisodeBean episodeBean = new EpisodeBean(0);
                                        episodeAdapter.addEpisode(episodeBean);
                                        footerAdded = true;
                                    }
                                } else {
                                    endReached = true;
                                }
                                // One full refresh after all replacements and additions, rather
                                // than per-item notifications.
                                episodeAdapter.notifyDataSetChanged();
                                if (page == 1) {
                                    // A season id of -1 is logged as series extras, named by
                                    // extrasTitle and keyed by the series id; any other id is
                                    // logged as a season.
                                    Telemetry.logEventDelegate(getActivity().getApplicationContext(), seasonBean.getSeasonId() == -1 ? "SERIES_EXTRAS" :"SEASON" , seasonBean.getSeasonId() == -1 ? extrasTitle: seasonBean.getTelemetryData().getEnSeasonDisplayName(), seasonBean.getSeasonId() == -1? ""+seasonBean.getSeriesId(): seasonBean.getSeasonId() + "",
                                            seasonBean.getSeasonId() == -1?"SERIES": "SEASON", System.currentTimeMillis() - startTime, "success", "",
                                            new JSONObject().put("source", "PLAYLIST_PAGE")
                                    );
                                }
                                if (firstLoad) {
                                    if (rank > 0) {
                                        // Scrolls once to the ranked episode with a 56 dp offset
                                        // from the top; rank 3 scrolls to position 2.
                                        layoutManager.scrollToPositionWithOffset(rank - 1, (int) AppUtils.dpToPx(getActivity(), 56));
                                    }
                                    firstLoad = false;
                                }
                                setViewVisibility(View.GONE, View.GONE, View.VISIBLE);
                            } else {
                                // A body with a non-success status is handled like a failed load,
                                // but page-1 telemetry carries the server's message.
                                showLoadError();
                                if (page == 1) {
                                    Telemetry.logEventDelegate(getActivity().getApplicationContext(), "SEASON" , "", "", "", System.currentTimeMillis() - startTime, "failure", getSeason.getMessage(),
                                            new JSONObject().put("source", "PLAYLIST_PAGE")
                                    );
                                }
                            }
                        } else {
                            showLoadError();
                            if (page == 1) {
                                Telemetry.logEventDelegate(getActivity().getApplicationContext(), "SEASON" , "", "", "", System.currentTimeMillis() - startTime, "failure", getString(R.string.global_something_went_wrong),
                                        new JSONObject().put("source", "PLAYLIST_PAGE")
                                );
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            showLoadError();
                            if (page == 1) {
                                Telemetry.logEventDelegate(getActivity().getApplicationContext(), "SEASON" , "", "", "", System.currentTimeMillis() - startTime, "failure", e.getMessage(),
                                        new JSONObject().put("source", "PLAYLIST_PAGE")
                                );
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Advanced after every handled response, including error ones, so a later load
                    // would request the following page.
                    loading = false;
                    page++;
                    // Non-2xx responses are also logged as API errors, tagged EXTRAS when the
                    // request URL contains "api/extras" and SEASON otherwise.
                    if (response != null && !response.isSuccessful()) {
                        String errorBody = call.request().url().toString();
                        Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR",
                                response.message(), response.code(), errorBody, errorBody.contains("api/extras") ? "EXTRAS" : "SEASON", "get");
                    }
                }

                @Override
                public void onFailure(Call<GetSeason> call, Throwable t) {
                    try {
                        // Network failure clears loading but leaves page unchanged; showLoadError
                        // sets endReached, so scrolling does not retry.
                        loading = false;
                        showLoadError();
                        if (page == 1) {
                            Telemetry.logEventDelegate(getActivity().getApplicationContext(), "SEASON" , "", "", "", System.currentTimeMillis() - startTime, "failure", t.getMessage(),
                                    new JSONObject().put("source", "PLAYLIST_PAGE")
                            );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String errorBody = call.request().url().toString();
                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR",
                            t.getMessage(), -1, errorBody, errorBody.contains("api/extras") ? "EXTRAS" : "SEASON", "get");
                }
            });
        } else {
            // Offline: nothing is requested, and showLoadError stops further paging.
            loading = false;
            showLoadError();
        }
    }

    @Override
    public void onShareRequested(EpisodeBean episodeBean) {
        // The guest share rule is checked only while geo access is allowed; a geo-blocked episode
        // gets the restriction snackbar instead.
        if (geoAllowed && AppUtils.isGuest() && !GuestRules.INSTANCE.getShare_episode()) {
            notifyActivityAndFinish("EPISODE_SHARE");
            return;
        }
        if (!geoAllowed) {
            AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_shared));
            return;
        }
        selectedEpisode = episodeBean;
        if (selectedEpisode == null)
            return;
        // Share continues asynchronously once the episode's image has been loaded.
        loadShareImageThenShare();
    }

    @Override
    public void onLikeChanged(int seasonId, int episodeId, boolean isChecked, int pos, String title) {
        // While geo access is allowed, every guest is sent back to the host, with no per-rule
        // check as in sharing.
        if(geoAllowed && AppUtils.isGuest()) {
            notifyActivityAndFinish("LIKE_ACTION");
            return;
        }
        if (!geoAllowed) {
            AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_liked));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("category_id", seasonBean.getCategoryId());
        map.put("series_id", seasonBean.getSeriesId());
        map.put("season_id", seasonId);
        map.put("episode_id", episodeId);
        // Sent as the integer 1 or 0, unlike the watchlist request, which uses the strings "1" and
        // "0".
        map.put("like", isChecked ? 1 : 0);

        Call<PutLike> apiCall = apiService.putLike(map);
        apiCall.enqueue(new Callback<PutLike>() {
            long startTime = System.currentTimeMillis();
            @Override
            public void onResponse(Call<PutLike> call, Response<PutLike> response) {
                try {
                    PutLike result = response.body();
                    if (result != null && result.getStatus().equals("success")) {
                        EpisodeBean episodeBean = episodeAdapter.getEpisode(pos);
                        // The analytics "like_added" event is decided from the item's like flag
                        // before it is updated below.
                        if (episodeBean != null && episodeBean.getIsLiked().equals("0")){
                            Bundle bundle = new Bundle();
                            bundle.putString("item_name", title);
                            bundle.putString("item_id", episodeId+"");
                            AppUtils.logAnalyticsEvent(context, "like_added",bundle);
                        }
                        if (episodeBean != null) {
                            // The count comes from the server while the liked flag follows the
                            // requested isChecked; telemetry and the broadcast use the server's
                            // flag.
                            episodeBean.setmLikeCount(result.getLikes());
                            episodeBean.setIsLiked(isChecked ? "1" : "0");
                            episodeAdapter.replaceEpisode(pos, episodeBean);
                            Telemetry.logEventDelegate(getActivity().getApplicationContext(), "LIKE_ACTION", result.getIsLiked().equals("1") ? "ADDED" : "REMOVED", episodeBean.getmId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "",
                                    new JSONObject().put("source", "PLAYLIST_PAGE")
                            );
                            Intent updateSeriesDetailAdapters = new Intent("update_episode_details");
                            updateSeriesDetailAdapters.putExtra("type", "IS_LIKED");
                            updateSeriesDetailAdapters.putExtra("IS_LIKED", result.getIsLiked());
                            updateSeriesDetailAdapters.putExtra("episode_id", episodeId);
                            ((PlaylistActivity) getActivity()).sendBroadcastIntent(updateSeriesDetailAdapters);
                            // A like shows a snackbar whose action starts sharing this episode; an
                            // unlike shows a plain removed message.
                            showLikeResult(isChecked, episodeBean);
                            ((PlaylistActivity)getActivity()).getActivityTracker().updateLikes(episodeBean.getmId(), episodeBean.getIsLiked(), episodeBean.getmLikeCount());
                        }
                    } else {
                        // The failure reason is the generic message when the body is null, else
                        // the error data's English message when present, else the body's message.
                        Telemetry.logEventDelegate(getActivity().getApplicationContext(), "LIKE_ACTION", "LIKE_ACTION", episodeId + "", "EPISODE", System.currentTimeMillis() - startTime, "failure",
                                result == null ? getString(R.string.global_something_went_wrong) : result.getErrorData() != null ? result.getErrorData().getEnMessage() : result.getMessage() +"",
                                new JSONObject().put("source", "PLAYLIST_PAGE")
                        );
                        AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), 0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Logged even after the body handling, so HTTP errors reach telemetry regardless
                // of the outcome above.
                if (response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(getActivity(), response);
                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", errorMessage,
                            response.code(), call.request().url().toString(), "LIKE", "put");
                }
            }

            @Override
            public void onFailure(Call<PutLike> call, Throwable t) {
                AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), 0);
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(),
                        -1, call.request().url().toString(), "LIKE", "put");
            }
        });
    }

    @Override
    public void onWatchlistChanged(int seasonId, int episodeId, boolean isChecked, int pos) {
        if(geoAllowed && AppUtils.isGuest()) {
            notifyActivityAndFinish("WATCHLIST");
            return;
        }
        if (!geoAllowed) {
            AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_watchlist));
            return;
        }
        // Adding calls the API at once; removing first opens a confirmation dialog that uses the
        // episode id as its request code.
        if(isChecked) {
            updateWatchlist(seasonId, episodeId, isChecked, pos);
        } else {
            WatchlistDialog2 newFragment = WatchlistDialog2.newInstance(seasonId, episodeId, pos);
            newFragment.setTargetFragment(this, episodeId);
            if(getFragmentManager() != null)
                newFragment.show(getFragmentManager(), WatchlistDialog2.class.getName());
        }
    }

    /**
     * isChecked true means the episode was just liked, which offers a share action through
     * onShareRequested.
     */
    public void showLikeResult(boolean isChecked, final EpisodeBean episodeBean) {
        if(isChecked) {
            AppUtils.showLikedSnackbar(getActivity(), rootLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareRequested(episodeBean);
                }
            });
        } else {
            AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.global_removed_from_like));
        }
    }

}
