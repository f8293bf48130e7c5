/*
 * Shows a paged, vertically scrolling list of standalone episodes for one category and handles the
 * per-episode actions that the list and its dialogs send back: open, like, watchlist, download,
 * remove download and share. Pages are fetched with Retrofit in loadPage and appended to the
 * adapter. A scroll listener asks for the next page while loading and endReached are both false.
 * refreshEpisodes bumps requestGeneration so that replies for the old list are dropped. The
 * more-options menu first asks the server whether the episode is geo-allowed and stores the answer
 * in geoAllowed, which onMoreItemSelected reads to choose between login, a snackbar or the action
 * itself. The local download database is opened in onResume and closed in onPause, and several
 * network callbacks write to it.
 */
package fragments.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chromecast.activities.CommentsActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.signin.guest.GuestRules;
import com.mellenex.tvfplay.model.util.RefreshStackPages;
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity;
import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.utils.ImageShareHelper;
import com.mellenex.tvfplay.utils.RxEventBus;

import customobjects.responces.GeoValidate;
import customobjects.responces.PutLike;
import customobjects.responces.PutWatchList;
import customobjects.responces.channeldetails.StandaloneEpisodeBean;
import customobjects.responces.channeldetails.StandaloneEpisodeResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.RemoveWatchListDialog;
import unnamed.Telemetry;
import unnamed.VideoSource;
import unnamed.MoreOptionsDialogFragment;
import unnamed.ViewTransitionHelper;
import unnamed.ChannelItemListener;
import unnamed.DeviceInfo2;
import unnamed.GeoCallback;
import unnamed.SpacingItemDecoration;
import unnamed.Navigator;
import unnamed.EpisodeListAdapter2;
import unnamed.Refreshable;
import unnamed.DownloadRequest;
import unnamed.DownloadVideoFragment2;
import unnamed.RemoveVideoDialogFragment;
import unnamed.DownloadDatabase;
import unnamed.ColorResolver;

import utilities.AppUtils;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

public class EpisodeListFragment extends Fragment
        implements Refreshable, EpisodeListAdapter2.EpisodeActionsListener, MoreOptionsDialogFragment.MoreDialogListener, RemoveVideoDialogFragment.RemoveVideoListener, RemoveWatchListDialog.RemoveWatchListDialogListener, DownloadVideoFragment2.DownloadVideoListener, ChannelItemListener {

    /**
     * Set when a share sheet is launched and cleared in onResume. onStop reads it, so a share
     * event is logged only when the fragment stops after a share started and before the next
     * resume.
     */
    private boolean shareInProgress = false;
    private EpisodeListAdapter2 adapter;
    private ApiService apiService;
    private Context context;
    private DownloadActions downloadManager;
    private Uri shareUri;
    private FrameLayout rootLayout;
    private String categoryId;
    /**
     * Episode last picked for sharing; fetchShareUrl, shareEpisode, showShareResult and the share
     * telemetry in onStop all read or set it.
     */
    private StandaloneEpisodeBean episode;
    /**
     * loading is true while a page request is in flight. endReached turns true once a success
     * response carries an empty list. Both gate the scroll listener so that at most one page
     * request runs at a time and none are sent past the end.
     */
    private boolean loading = false, endReached = false;
    /**
     * Next page number to request. It starts at 1, is reset to 1 by refreshEpisodes, and moves on
     * only inside a success response.
     */
    private int page = 1;
    /**
     * Each page request captures this value when it is sent and ignores its reply if the value has
     * changed since. Example: page 2 is sent at generation 0, the user changes sort so the value
     * becomes 1, and the late page-2 reply sees 0 != 1 and returns without touching the adapter or
     * the loading flag.
     */
    private int requestGeneration = 0;
    private DownloadDatabase database;
    private RecyclerView recyclerView;
    /**
     * downloadStartTime is set when the quality dialog opens and shareStartTime when a share
     * starts; the telemetry calls report elapsed time from them.
     */
    private long downloadStartTime, shareStartTime;
    protected CastSessionHelper session;
    /**
     * Set by onFilterChanged and cleared by the next success page response, which logs the filter
     * event once using filterName, filterValue and filterTelemetry.
     */
    private boolean filterChanged = false;
    /**
     * Starts at construction time, so startWithTransition ignores opens in the first second of the
     * fragment's life as well as within a second of the previous open.
     */
    private long lastClickTime = SystemClock.elapsedRealtime();
    /**
     * Defaults to allowed. Each geo check in onActionClick overwrites it before the menu opens,
     * and a geo check that errors is also treated as allowed.
     */
    private boolean geoAllowed = true;
    private JSONObject filterTelemetry;
    /**
     * sortOrder is remembered by loadPage so that scroll-triggered pages use the same order as the
     * first page.
     */
    private String filterName, filterValue, sortOrder;


    /**
     * Stores the category id under ".category_id_key"; onCreate reads it back with the same
     * literal key, so the two must change together.
     */
    public static EpisodeListFragment newInstance(String categoryId) {
        EpisodeListFragment fragment = new EpisodeListFragment();
        Bundle args = new Bundle();
        args.putString(".category_id_key", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    private void showMessage(String message) {
        AppUtils.showSnackbar(context, rootLayout, message);
    }

    /**
     * Does nothing without an episode. Otherwise it asks ImageShareHelper for a URI for the
     * episode's medium image; the callback stores that URI in shareUri and only then calls
     * shareEpisode, so the share always carries the image URI.
     */
    private void fetchShareUrl() {
        if (episode == null)
            return;
        ImageShareHelper.INSTANCE.loadImageUri(context, episode.getAspectMediumUrl(), link -> {
            shareUri = Uri.parse(link);
            shareEpisode();
        });
    }

    private void shareEpisode() {
        if (episode == null)
            return;

        Telemetry.disableScreenTracking();
        // The share link is the shortening domain read from preferences (with a built-in default)
        // followed by the episode's shorten token. The same string goes into the analytics action
        // and the share text.
        String packageName = AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://tvfplay.com/") + episode.getShortenToken();
        Bundle eventParams = new Bundle();
        eventParams.putString("screen_name", "EPISODE_PAGE");
        eventParams.putString("category", "Share");
        eventParams.putString("action", packageName);
        FirebaseAnalytics.getInstance(context).logEvent("screen_open", eventParams);
        // The flag and start time let onStop report how long passed between starting the share and
        // the fragment stopping.
        shareInProgress = true;
        shareStartTime = System.currentTimeMillis();
        AppUtils.shareWithAnalytics(getActivity(), "Watch " + episode.getName() + " on TVFPlay ", episode.getName() + " " + packageName, shareUri, episode.getId(), episode.getName());
    }

    public DownloadDatabase getDatabase() {
        return database;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only the request code used by openLoginForResult is handled. A STATUS extra equal to
     * "success", ignoring case, publishes RefreshStackPages(true) on the event bus. Other results,
     * or a null intent, do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11228) {
            if (data != null) {
                String status = data.getStringExtra("STATUS");
                if (status.equalsIgnoreCase("success")) {
                    RxEventBus.INSTANCE.publish(new RefreshStackPages(true));
                }
            }

        }
    }

    /**
     * The API service, cast helper, download database and download manager are built here because
     * onCreate, which runs next, already sends the first page request.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        apiService = ApiClient.getApiRetrofit(context).create(ApiService.class);
        session = CastSessionHelper.getInstance();
        database = new DownloadDatabase(context);
        downloadManager = DownloadActions.getInstance(context);
    }

    /**
     * The context is cast to Activity to read the display size, which the adapter receives at
     * construction.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        adapter = new EpisodeListAdapter2(context, this, width, height);
        // With no arguments, categoryId stays null and is passed to the request as is.
        if (getArguments() != null) {
            categoryId = getArguments().getString(".category_id_key");
        }
        // The first page is requested with the "latest" order before any view exists. Replies go
        // to the adapter, which setupRecyclerView attaches to the RecyclerView once the view is
        // built.
        loadPage(categoryId, "latest");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channel_details_tab_list, container, false);
        setupRecyclerView(root);
        return root;
    }

    /**
     * Deletes the shared image file and releases the download manager obtained in onAttach.
     */
    @Override
    public void onDestroy() {
        AppUtils.deleteShareImage();
        super.onDestroy();
        downloadManager.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The database is open only between onResume and onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        database.close();
    }

    @Override
    public void onResume() {
        // The database is reopened before the rest of resume. Clearing shareInProgress here means
        // a returning share sheet is counted only once, in the onStop that preceded this resume.
        database.open();
        super.onResume();
        shareInProgress = false;
    }

    /**
     * Logs EPISODE_SHARE with the time since the share started if a share was launched since the
     * last resume. Any exception while building or sending the event is dropped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (shareInProgress) {
            try {
                String channelName = episode.getTelemetryData().getEnName();
                String channelId = episode.getId();
                JSONObject userData = new JSONObject();
                userData.put("source", "CHANNEL_DETAILS_PAGE").put("type", "others");
                Telemetry.logEventDelegate(context, "EPISODE_SHARE", channelName, channelId,
                        "EPISODE", System.currentTimeMillis() - shareStartTime,
                        "success", "", userData
                );
            } catch (Exception e) {
            }
        }
    }

    /**
     * When the adapter already holds items, for example after the view is recreated, the parent is
     * told content is ready without waiting for another page response.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getParentFragment() != null && adapter.getItemCount() > 0) {
            ((ChannelDetailsFragment) getParentFragment()).onContentLoaded(ChannelDetailsFragment.SECOND_LOAD_CODE);
        }
    }

    /**
     * Calls navigateUp on the hosting Navigator, then starts the login popup for a result under
     * the code checked in onActivityResult. buttonName is passed into the popup's intent.
     */
    private void openLoginForResult(String buttonName) {
        ((Navigator) context).navigateUp();
        startActivityForResult(LoginPopupActivity.Companion.createIntent(context, "CHANNEL_PAGE", buttonName), 11228);
    }

    /**
     * The order matters. Bumping requestGeneration first makes any in-flight reply be ignored. The
     * page goes back to 1 and the adapter is emptied before the new first page is requested. The
     * list then scrolls to the top. The loading flag is not cleared here, but loadPage sets it
     * again.
     */
    @Override
    public void refreshEpisodes(String sort_order) {
        endReached = false;
        requestGeneration++;
        page = 1;
        adapter.clear();
        loadPage(categoryId, sort_order);
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
    }

    /**
     * sortOrder is stored even when offline. When offline, no request is sent and loading keeps
     * its current value.
     */
    private void loadPage(String categoryId, String sortOrder) {
        this.sortOrder = sortOrder;
        if (AppUtils.isNetworkConnected(context)) {
            loading = true;
            final int generation = requestGeneration;
            // Uses the current page field. The field only advances in onResponse, so a failed
            // request is sent again with the same page number on the next scroll.
            Call<StandaloneEpisodeResponse> responseCalls = apiService.getStandAloneEpisodes(categoryId, sortOrder, page);
            responseCalls.enqueue(new Callback<StandaloneEpisodeResponse>() {
                long startTime = System.currentTimeMillis();

                @Override
                public void onResponse(Call<StandaloneEpisodeResponse> call, Response<StandaloneEpisodeResponse> response) {
                    // A reply from before the last refresh is dropped entirely, including the
                    // loading reset and the parent notification.
                    if (generation != requestGeneration) {
                        return;
                    }
                    if (response != null) {
                        StandaloneEpisodeResponse standaloneEpisodeResponse = response.body();
                        // Only a parsed body whose status is "success" updates the list. The else
                        // branch logs only HTTP error codes, so a 2xx reply with another status
                        // changes nothing and logs nothing.
                        if (standaloneEpisodeResponse != null && standaloneEpisodeResponse.getStatus().equals("success")) {
                            List<StandaloneEpisodeBean> episodes = standaloneEpisodeResponse.getData().getStandaloneEpisode().getStandaloneEpisodeList();
                            // removeProgressItem runs before each non-empty page is appended, and
                            // each bean gets view type 2. When getEndOfPage() is 0, a
                            // StandaloneEpisodeBean(0) is appended after the page, and the next
                            // non-empty page removes it through removeProgressItem before
                            // appending.
                            if (episodes.size() > 0) {
                                adapter.removeProgressItem();
                                for (StandaloneEpisodeBean bean : episodes) {
                                    bean.setViewType(2);
                                    adapter.add(bean);
                                }
                                if (standaloneEpisodeResponse.getData().getStandaloneEpisode().getEndOfPage() == 0)
                                    adapter.add(new StandaloneEpisodeBean(0));

                            } else {
                                // An empty list stops further scroll loads until refreshEpisodes
                                // clears endReached.
                                adapter.removeProgressItem();
                                endReached = true;
                            }
                            adapter.notifyDataSetChanged();

                            // The filter event is logged once, on the first success response after
                            // onFilterChanged, with the time since this request was sent.
                            if (filterChanged) {
                                filterChanged = false;
                                Telemetry.logEventDelegate(context, "CHANNEL_FILTER", filterName, filterValue,
                                        "CATEGORY", System.currentTimeMillis() - startTime,
                                        "success", "", filterTelemetry
                                );
                            }
                            page++;

                        } else if (!response.isSuccessful()) {
                            String errorMessage = AppUtils.getErrorMessage(getActivity(), response);
                            Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR",
                                    System.currentTimeMillis() - startTime, "API_ERROR", errorMessage, response.code(), call.request().url().toString(),
                                    "CHANNEL", "get");
                        }
                    }
                    // The page counter moves on after every success response, including empty
                    // ones, so the next scroll asks for the following page number; a failed page
                    // is asked for again. Only an empty list sets endReached.
                    loading = false;
                    // The parent is notified after every accepted response, whether it succeeded
                    // or not, as long as this fragment is nested. The cast assumes the parent is a
                    // ChannelDetailsFragment.
                    if(getParentFragment() != null) {
                        ((ChannelDetailsFragment) getParentFragment()).onContentLoaded(ChannelDetailsFragment.SECOND_LOAD_CODE);
                    }
                }

                // On a network failure loading is cleared so a later scroll can retry. page is
                // left unchanged.
                @Override
                public void onFailure(Call<StandaloneEpisodeResponse> call, Throwable t) {
                    if (generation != requestGeneration) {
                        return;
                    }
                    loading = false;
                    if(getParentFragment() != null) {
                        ((ChannelDetailsFragment) getParentFragment()).onContentLoaded(ChannelDetailsFragment.SECOND_LOAD_CODE);
                    }
                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR",
                            System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(),
                            "CHANNEL", "get");
                }
            });
        }
    }

    /**
     * The English telemetry name is preferred, falling back to the display name when it is empty.
     * The episode id, parsed as an int, becomes the request code, so a non-numeric id throws
     * NumberFormatException here.
     */
    private void showRemoveDownloadDialog(StandaloneEpisodeBean item, int position) {
        String videoName = TextUtils.isEmpty(item.getTelemetryData().getEnName()) ? item.getName() : item.getTelemetryData().getEnName();
        RemoveVideoDialogFragment dialogFragment = RemoveVideoDialogFragment.newInstance(item.getId(), videoName, getString(R.string.download_remove_download_message), position, "MY_DOWNLOADS_PAGE");
        dialogFragment.setTargetFragment(this, Integer.parseInt(item.getId()));
        if (getFragmentManager() != null)
            dialogFragment.show(getFragmentManager(), RemoveVideoDialogFragment.class.getName());
    }

    /**
     * The clicked item is cast to StandaloneEpisodeBean, and its medium image URL is passed on as
     * the transition thumbnail.
     */
    @Override
    public void onItemClick(Object item, View sharedView, int itemPosition) {
        StandaloneEpisodeBean episode = (StandaloneEpisodeBean) item;
        openEpisode(episode, sharedView, episode.getAspectMediumUrl());
    }

    /**
     * An item with getAddedToWatchList() equal to 0 is added straight away through
     * onRemoveConfirmed with isWatched true. Otherwise a confirmation dialog opens with this
     * fragment as its target, which implements the dialog's listener.
     */
    private void onWatchlistClick(StandaloneEpisodeBean item, int adapterPosition) {
        boolean isAdd = item.getAddedToWatchList() == 0;
        if (isAdd) {
            onRemoveConfirmed(item, adapterPosition, true, "");
        } else {
            RemoveWatchListDialog dialog = RemoveWatchListDialog.newInstance(item, adapterPosition, "");
            dialog.setTargetFragment(this, adapterPosition);
            if (getFragmentManager() != null) {
                dialog.show(getFragmentManager(), RemoveWatchListDialog.class.getName());
            }
        }
    }

    /**
     * Orientation 1 is LinearLayoutManager.VERTICAL. The adapter built in onCreate is attached
     * here, so any items already loaded show at once.
     */
    private void setupRecyclerView(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_videos_series_list);
        recyclerView.setHasFixedSize(true);
        rootLayout = root.findViewById(R.id.root_parent);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        SpacingItemDecoration decoration = new SpacingItemDecoration((int) AppUtils.dpToPx(context, 0), (int) AppUtils.dpToPx(context, 5));
        recyclerView.addItemDecoration(decoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite the names, visibleItemCount is the adapter's total item count, and
                // totalItemCount is the first visible position plus the attached child count, i.e.
                // one past the last laid-out position. Example: 20 items, first visible 14 and 6
                // children gives 20 == 20, so the next page is requested if no load is running and
                // the end was not reached.
                int visibleItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = layoutManager.getChildCount() + lastVisibleItem;
                // load the next page once the end of the list is reached
                if (totalItemCount == visibleItemCount && !loading && totalItemCount > 0 && !endReached) {
                    loadPage(categoryId, sortOrder);
                }
            }
        });

    }

    /**
     * Records the download start time, parses the episode's encrypted file list into VideoSource
     * entries, and opens the quality dialog with this fragment as target. The chosen source comes
     * back through onDownloadRequested.
     */
    private void showDownloadQualityDialog(StandaloneEpisodeBean bean, int position) {
        downloadStartTime = System.currentTimeMillis();

        ArrayList<VideoSource> videoSources = AppUtils.parseVideoSources(bean.getEncryptedVideoFiles());

        DownloadVideoFragment2 dialogFragment = DownloadVideoFragment2.newInstanceWithoutTag(videoSources, position, bean);
        dialogFragment.setTargetFragment(this, 102);
        if (getFragmentManager() != null) {
            dialogFragment.show(getFragmentManager(), DownloadVideoFragment2.class.getName());
        }
    }

    /**
     * Returns the shared instance obtained in onAttach.
     */
    @Override
    public DownloadActions getDownloadController() {
        return downloadManager;
    }

    /**
     * Does nothing when offline. Guests whose rules deny the more menu are sent to login. Everyone
     * else waits for a geo check, whose result, or "allowed" on error, is stored in geoAllowed
     * before the more-options dialog opens, so onMoreItemSelected sees the answer for this item.
     */
    @Override
    public void onActionClick(Object item, int position, String parentPage) {
        if (!AppUtils.isNetworkConnected(context))
            return;
        if (AppUtils.isGuest() && !GuestRules.INSTANCE.getMore_menu_option()) {
            openLoginForResult("MORE_MENU");
        } else {
            checkGeoValidity((StandaloneEpisodeBean) item, new GeoCallback() {
                @Override
                public void onGeoResult(boolean isAllowed) {
                    geoAllowed = isAllowed;
                    showMoreDialog(item, position);
                }

                @Override
                public void onGeoError() {
                    geoAllowed = true;
                    showMoreDialog(item, position);
                }

                private void showMoreDialog(Object item, int position) {
                    MoreOptionsDialogFragment dialogFragment = MoreOptionsDialogFragment.newInstance((StandaloneEpisodeBean) item, position, "CHANNEL_DETAILS");
                    dialogFragment.setTargetFragment(EpisodeListFragment.this, 102);
                    if (getFragmentManager() != null) {
                        dialogFragment.show(getFragmentManager(), MoreOptionsDialogFragment.class.getName());
                    }
                }
            });
        }
    }

    /**
     * With an active cast session, CommentsActivity opens directly with the episode ids. Otherwise
     * an intent with no component is built: target_fragment is 2 when getThirdParty() is "1" and 1
     * otherwise, and the intent is handed to the Navigator through startWithTransition.
     */
    private void openEpisode(StandaloneEpisodeBean bean, View sharedView, String thumbnailUrl) {
        if (session.isCastSessionActive(context)) {
            Intent intent = new Intent(context, CommentsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("category_id", bean.getCategoryId());
            bundle.putString("serie_id", bean.getSeriesId());
            bundle.putString("episode_id", bean.getId());
            bundle.putString("season_id", bean.getSeasonId());
            bundle.putString("PARENT_PAGE", "CHANNEL_PAGE");
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            if (bean.getThirdParty().equals("1"))
                bundle.putInt("target_fragment", 2);
            else
                bundle.putInt("target_fragment", 1);

            bundle.putString("PARENT_PAGE", "CHANNEL_PAGE");
            bundle.putString("category_id", bean.getCategoryId());
            bundle.putString("serie_id", bean.getSeriesId());
            bundle.putString("episode_id", bean.getId());
            bundle.putString("season_id", bean.getSeasonId());
            bundle.putString("EPISODE_THUMBNAIL_URL", bean.getAspectMediumUrl());
            intent.putExtras(bundle);
            startWithTransition(sharedView, intent, thumbnailUrl);

        }
    }

    /**
     * Opens within 1000 ms of the previous one are ignored. Example: a tap 500 ms after the last
     * accepted one returns at once and does not move lastClickTime.
     */
    private void startWithTransition(View sharedView, Intent intent, String thumbUrl) {
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        // The shared view is named for the transition, and the thumbnail URL is put in
        // trans_bg_url, only on API 21 or later with a view and a non-empty URL. Both branches
        // start the intent through the Navigator.
        if (sharedView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(thumbUrl)) {
            sharedView.setTransitionName("episode_bg_trans");
            ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), sharedView, ViewTransitionHelper.getTransitionName(sharedView));
            intent.putExtra("trans_bg_url", thumbUrl);
            ((Navigator) context).startActivityIntent(intent);
        } else {
            ((Navigator) context).startActivityIntent(intent);
        }
    }


    /**
     * The like, watchlist, download and share branches check in the same order: a guest with geo
     * allowed goes to login, a geo-blocked item gets a snackbar, and otherwise the action runs.
     * Sharing lets guests through when GuestRules allows it. The last two branches skip both
     * checks.
     */
    @Override
    public void onMoreItemSelected(StandaloneEpisodeBean item, int menuOption, int position) {
        switch (menuOption) {
            case 1001:
                if (geoAllowed && AppUtils.isGuest()) {
                    openLoginForResult("LIKE_ACTION");
                } else if (!geoAllowed) {
                    AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_liked));
                } else {
                    updateLike(item, position);
                }
                break;

            case 1003:
                if (geoAllowed && AppUtils.isGuest()) {
                    openLoginForResult("WATCHLIST");
                } else if (!geoAllowed) {
                    AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_watchlist));
                } else {
                    onWatchlistClick(item, position);
                }
                break;

            case 1002:
                if (geoAllowed && AppUtils.isGuest()) {
                    openLoginForResult("VIDEO_DOWNLOAD");
                } else if (!geoAllowed) {
                    AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_downloaded));
                } else {
                    showDownloadQualityDialog(item, position);
                }
                break;

            case 1004:
                if (geoAllowed && AppUtils.isGuest() && !GuestRules.INSTANCE.getShare_episode()) {
                    openLoginForResult("EPISODE_SHARE");
                } else if (!geoAllowed) {
                    AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_shared));
                } else {
                    setShareEpisode(item);
                }
                break;

            case 1005:
                showRemoveDownloadDialog(item, position);
                break;

            // This branch calls the two-argument onRemoveConfirmed, which deletes the local
            // download record.
            case 13:
                onRemoveConfirmed(item.getId(), position);
                break;
        }
    }

    /**
     * Sends watchlist "1" to add or "0" to remove. On a "success" body, the server's value becomes
     * the bean's flag: anything but "0" becomes "1". The adapter row and the database are updated
     * with that flag, and the snackbar and telemetry choose added or removed from it.
     */
    @Override
    public void onRemoveConfirmed(Object object, int position, boolean isWatched, String fromPage) {
        final StandaloneEpisodeBean item = ((StandaloneEpisodeBean) object);
        Map<String, Object> params = new HashMap<>();
        params.put("category_id", item.getCategoryId());
        params.put("series_id", item.getSeriesId());
        params.put("season_id", item.getSeasonId());
        params.put("episode_id", item.getId());
        params.put("watchlist", isWatched ? "1" : "0");
        apiService.putWatchList(params).enqueue(new Callback<PutWatchList>() {
            long startTime = System.currentTimeMillis();

            @Override
            public void onResponse(Call<PutWatchList> call, final Response<PutWatchList> response) {
                // Any exception here, such as from the JSON telemetry or a null body field, is
                // swallowed. The HTTP-error logging after the block still runs.
                try {
                    PutWatchList res = response.body();
                    if (res != null && res.getStatus().equals("success")) {
                        if (adapter != null) {
                            item.setAddedToWatchList(res.getWatchlist().equals("0") ? "0" : "1");
                            adapter.updateItem(item, position);
                            database.updateWatchedDuration(item.getId(), res.getWatchlist().equals("0") ? "0" : "1");
                        }
                        if (res.getWatchlist().equals("1")) {
                            showMessage(getString(R.string.global_added_to_watchlist));
                            Telemetry.logEventDelegate(context, "WATCHLIST", "ADDED",
                                    item.getId(), "EPISODE", System.currentTimeMillis() - startTime,
                                    "success", "", new JSONObject().put("source", "MY_DOWNLOADS_PAGE").put("episode_name", item.getTelemetryData().getEnName())
                            );
                        } else {
                            showMessage(getString(R.string.global_removed_from_watchlist));
                            Telemetry.logEventDelegate(context, "WATCHLIST", "REMOVED",
                                    item.getId(), "EPISODE", System.currentTimeMillis() - startTime,
                                    "success", "", new JSONObject().put("source", "MY_DOWNLOADS_PAGE").put("episode_name", item.getTelemetryData().getEnName())
                            );
                        }
                    } else {
                        AppUtils.showToast(context, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                    }
                } catch (Exception ex) {

                }
                // Runs after the try block, so an HTTP error is logged even when body handling
                // threw or showed a toast.
                if (response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR",
                            System.currentTimeMillis() - startTime, "API_ERROR", errorMessage, response.code(), call.request().url().toString(),
                            "UPDATE_WATCHLIST", "put");
                }
            }

            @Override
            public void onFailure(Call<PutWatchList> call, Throwable t) {
                AppUtils.showToast(context, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR",
                        System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(),
                        "UPDATE_WATCHLIST", "put");
            }
        });
    }

    /**
     * Only the local download record is deleted; any exception is ignored.
     */
    @Override
    public void onRemoveConfirmed(String videoId, int adapterPosition) {
        try {
            database.deleteDownload(videoId, "CHANNEL_DETAILS_PAGE");
        } catch (Exception ignore) {

        }
    }

    /**
     * The bean is stored even when null, which clears the previous share episode before returning.
     */
    private void setShareEpisode(StandaloneEpisodeBean bean) {
        this.episode = bean;
        if (bean == null)
            return;
        fetchShareUrl();
    }

    /**
     * The current like state is captured before the request, and the opposite state is sent.
     * Example: isLiked 1 sends "0", and on success the bean becomes 0 and showShareResult(false)
     * shows the removed-from-like snackbar.
     */
    private void updateLike(final StandaloneEpisodeBean item, final int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("category_id", item.getCategoryId());
        params.put("series_id", item.getSeriesId());
        params.put("season_id", item.getSeasonId());
        params.put("episode_id", item.getId());
        final int isLiked = item.getIsLiked();
        params.put("like", isLiked == 1 ? "0" : "1");

        Call<PutLike> likeCall = apiService.putLike(params);
        likeCall.enqueue(new Callback<PutLike>() {
            long startTime = System.currentTimeMillis();

            @Override
            public void onResponse(Call<PutLike> call, final Response<PutLike> response) {
                try {
                    PutLike res = response.body();
                    if (res != null && res.getStatus().equals("success")) {
                        // The like_added analytics event fires only when the item was not liked
                        // before the request.
                        if (isLiked == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item.getName());
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item.getId());
                            AppUtils.logAnalyticsEvent(context, "like_added", bundle);
                        }

                        if (adapter != null) {
                            // The like count comes from the server. The local flag toggles from
                            // the captured value, while the telemetry label uses the server's
                            // isLiked string.
                            item.setLikes(res.getLikes());
                            item.setIsLiked(isLiked == 1 ? 0 : 1);
                            adapter.updateItem(item, position);
                            Telemetry.logEventDelegate(getActivity().getApplicationContext(), "LIKE_ACTION",
                                    res.getIsLiked().equals("1") ? "ADDED" : "REMOVED",
                                    item.getId(), "EPISODE", System.currentTimeMillis() - startTime,
                                    "success", "", new JSONObject().put("source", "CHANNEL_DETAILS_PAGE")
                            );
                            database.updateLikes(item.getId(), isLiked == 1 ? "0" : "1", res.getLikes());
                            showShareResult(isLiked != 1, item);
                        }
                    } else {
                        // The failure message is empty for a null body. Otherwise it is the error
                        // data's English message when error data exists, and otherwise "" plus the
                        // plain message.
                        Telemetry.logEventDelegate(getActivity().getApplicationContext(), "LIKE_ACTION",
                                "LIKE_ACTION",
                                item.getId(), "EPISODE", System.currentTimeMillis() - startTime,
                                "failure", res == null ? "" : res.getErrorData() != null ? res.getErrorData().getEnMessage() : "" + res.getMessage(),
                                new JSONObject().put("source", "CHANNEL_DETAILS_PAGE")
                        );
                        AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                    }
                } catch (Exception ex) {

                }
                // Runs after the try block, so an HTTP error is logged even after the failure
                // toast.
                if (response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(getActivity(), response);
                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR",
                            System.currentTimeMillis() - startTime, "API_ERROR", errorMessage, response.code(), call.request().url().toString(),
                            "LIKE", "put");
                }
            }

            @Override
            public void onFailure(Call<PutLike> call, Throwable t) {
                AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR",
                        System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(),
                        "LIKE", "put");
            }
        });
    }

    /**
     * On a like, the snackbar offers a share action. That action repeats shareEpisode's steps but
     * logs "button_click", passes no image URI and sets episode so that onStop's share telemetry
     * refers to this item.
     */
    public void showShareResult(boolean liked, final StandaloneEpisodeBean item) {
        if (liked) {
            AppUtils.showLikedSnackbar(getActivity(), rootLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Telemetry.disableScreenTracking();
                    String packageName = AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://tvfplay.com/") + item.getShortenToken();
                    Bundle eventParams = new Bundle();
                    eventParams.putString("screen_name", "EPISODE_PAGE");
                    eventParams.putString("category", "Share");
                    eventParams.putString("action", packageName);
                    FirebaseAnalytics.getInstance(context).logEvent("button_click", eventParams);
                    episode = item;
                    shareInProgress = true;
                    shareStartTime = System.currentTimeMillis();
                    AppUtils.shareWithAnalytics(getActivity(), "Watch " + item.getName() + " on TVFPlay ", item.getName() + " " + packageName, null, item.getId(), item.getName());
                }
            });
        } else {
            AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.global_removed_from_like));
        }
    }

    @Override
    public void onDownloadRequested(VideoSource videoSource, int bitrate, Object obj, String parentPage) {
        // A null bean returns only after the device info and URL are read. Everything in this
        // method runs inside one try, so any exception, including a non-numeric id, just prints
        // its stack trace.
        StandaloneEpisodeBean bean = (StandaloneEpisodeBean) obj;
        try {
            String deviceInfo = DeviceInfo2.getDeviceInfo(getActivity());
            String urlString = videoSource.getUrl();
            String downloadQuality = videoSource.getResolution() + "p";
            if (bean == null) {
                return;
            }

            // Only writable directories are kept, in the order returned.
            File[] dirs = ColorResolver.getStorageDirs(getActivity(), null);
            ArrayList<String> sdCardPaths = new ArrayList<>();

            for (File location : dirs) {
                if (location != null && location.canWrite()) {
                    sdCardPaths.add(location.getPath());
                }
            }

            // The stored storage_location index falls back to 0 when out of range. Example: the
            // preference is 1 but only one writable directory exists, so 1 <= 1 resets it to 0.
            int storage_location = AppUtils.getIntPref(getActivity(), getString(R.string.setting), "storage_location", 0);
            if (sdCardPaths.size() <= storage_location) {
                storage_location = 0;
            }
            if (sdCardPaths.size() > 0) {
                String selectedLocation = sdCardPaths.get(storage_location);

                File myDir = new File(selectedLocation + "/offline");
                if (!myDir.exists()) {
                    myDir.mkdir();
                }

                // The base file name is the current time formatted to milliseconds. The image and
                // subtitle files reuse it with the prefix "a" and "b" plus an index, so all of
                // them tie to the same download row.
                String fileName = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.getDefault()).format(new Date());
                boolean useWiFi = DownloadPreferences.getInstance(getActivity()).isWifiOnly();
                DownloadActions downloadActions = DownloadActions.getInstance(getActivity());
                // Only the video's enqueue result is kept. It decides below whether the database
                // row, snackbar and telemetry happen, while the image and subtitle requests are
                // queued regardless.
                long id = downloadActions.enqueue(
                        new DownloadRequest(urlString, myDir.getAbsolutePath(), fileName, 1, Integer.parseInt(bean.getId()),
                                bean.getName(), false, downloadQuality, deviceInfo, bean.getTelemetryData().getEnName())
                );

                downloadActions.enqueue(
                        new DownloadRequest(bean.getAspectMediumUrl(), myDir.getAbsolutePath(), "a" + fileName, 0, Integer.parseInt(bean.getId()),
                                bean.getName(), false, "", deviceInfo, bean.getTelemetryData().getEnName())
                );

                JSONArray jSubs = new JSONArray();
                ArrayList<Pair<String, String>> availableSubs = new ArrayList<>();

                // The subtitles string is parsed as a JSON array of objects. Entries with a blank
                // src are skipped, and srclang supplies the language.
                if (!TextUtils.isEmpty(videoSource.getSubtitles())) {
                    ArrayList<JSONObject> subtitles = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(videoSource.getSubtitles());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        subtitles.add(jsonArray.getJSONObject(i));
                    }
                    if (subtitles.size() > 0) {
                        for (JSONObject subtitle : subtitles) {
                            if (!subtitle.optString("src").trim().equals("")) {
                                availableSubs.add(Pair.create(subtitle.optString("srclang"), subtitle.optString("src")));
                            }
                        }
                    }
                }
                if (availableSubs.size() > 0) {
                    int i = 0;
                    // Subtitle files and their jSubs language entries are added in the same order,
                    // so entry i in jSubs matches the file with prefix "b" + i.
                    for (Pair<String, String> subtitle : availableSubs) {
                        downloadActions.enqueue(
                                new DownloadRequest(subtitle.second.toString(), myDir.getAbsolutePath(), "b" + i + fileName, 0, Integer.parseInt(bean.getId()),
                                        bean.getName(), false, "", deviceInfo, bean.getTelemetryData().getEnName())
                        );
                        JSONObject jSourceFile = new JSONObject();
                        jSourceFile.put("language", subtitle.first.toString());
                        jSubs.put(jSourceFile);
                        i++;
                    }
                }

                // The database row is written only when the video enqueue returned an id other
                // than -1. It records the storage index actually used and the subtitle languages
                // as a JSON array string.
                if (id != -1) {
                    getDatabase().insertDownload(fileName, bean.getId(), bean.getName(), bean.getVideoDuration(), bean.getDescription(),
                            bean.getAspectMediumUrl(),
                            AppUtils.buildEpisodeApiPath(bean.getCategoryId(), bean.getSeriesId(), bean.getSeasonId(), bean.getId()),
                            jSubs.toString(), "0", bean.getWatchedDuration(), "" + bean.getIsLiked(), "" + bean.getAddedToWatchList(),
                            bean.getLikes(), bean.getComments(), bean.getShortenToken(), videoSource.getDownloadInfo(), "" + storage_location, bean.getTelemetryData().getEnName(), downloadQuality
                    );

                    // The snackbar text depends on the wifi-only download preference read earlier.
                    if (useWiFi) {
                        AppUtils.showSavedSnackbar(getActivity(), rootLayout, getString(R.string.download_queued_for_download));
                    } else {
                        AppUtils.showSavedSnackbar(getActivity(), rootLayout, getString(R.string.download_saving_to_my_downloads));
                    }
                    Telemetry.logEventDelegate(getActivity().getApplicationContext(), "VIDEO_DOWNLOAD",
                            "QUEUE",
                            bean.getId(), "EPISODE", System.currentTimeMillis() - downloadStartTime,
                            "success", "", new JSONObject().put("episode_name", bean.getTelemetryData() != null ? bean.getTelemetryData().getEnName() : "")
                                    .put("source", "SEASON_PAGE").put("res", downloadQuality)
                    );
                    Bundle eventParams = new Bundle();
                    eventParams.putString("screen_name", "EPISODE_PAGE");
                    eventParams.putString("category", "VideoDownloadRequests");
                    eventParams.putString("action", bean.getName() + " - " + downloadQuality);
                    FirebaseAnalytics.getInstance(context).logEvent("VideoDownloadRequests", eventParams);

                }
                // Releases the DownloadActions instance obtained in this method.
                downloadActions.release();

            } else {
                Toast.makeText(getActivity(), R.string.global_no_external_storage_found, Toast.LENGTH_LONG).show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only records the filter. The event is logged by the next success page response in loadPage.
     */
    @Override
    public void onFilterChanged(String filterName, String filterValue, JSONObject telemetryData) {
        filterChanged = true;
        this.filterName = filterName;
        this.filterValue = filterValue;
        this.filterTelemetry = telemetryData;
    }

    /**
     * A reply with a body calls onGeoResult with its validity. A reply without a body, including
     * HTTP errors, calls onGeoError. HTTP errors are also logged, and a network failure is logged
     * and then calls onGeoError. A null callback is accepted.
     */
    public void checkGeoValidity(StandaloneEpisodeBean item, final GeoCallback callback) {
        Call<GeoValidate> geoValidateCall = apiService.isGeoLocked(item.getCategoryId(), item.getSeriesId(), item.getSeasonId(), item.getId());
        final long startTime = System.currentTimeMillis();
        geoValidateCall.enqueue(new Callback<GeoValidate>() {
            @Override
            public void onResponse(Call<GeoValidate> call, Response<GeoValidate> response) {
                if (response != null && response.body() != null) {
                    final GeoValidate geoResponse = response.body();
                    if (geoResponse != null && callback != null) {
                        callback.onGeoResult(geoResponse.isIsValid());
                    }
                } else if (callback != null) {
                    callback.onGeoError();
                }
                if (response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR",
                            System.currentTimeMillis() - startTime, "API_ERROR", errorMessage, response.code(), call.request().url().toString(),
                            "EPISODE_GEO_VALIDATOR", "get");
                }
            }

            @Override
            public void onFailure(Call<GeoValidate> call, Throwable throwable) {
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR",
                        System.currentTimeMillis() - startTime, "API_ERROR", throwable.getMessage(), -1, call.request().url().toString(),
                        "EPISODE_GEO_VALIDATOR", "get");
                if (callback != null)
                    callback.onGeoError();
            }
        });
    }
}
