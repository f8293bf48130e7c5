/*
 * Shows the user's liked episodes in a horizontal list that loads one page at a time from the
 * likes API, and runs the actions offered from each episode's more-options menu. Loading starts in
 * onCreateView, which calls bindViews and then loadFirstPage. fetchLikes adds each page to the
 * adapter, and the scroll listener calls it again while isLoading and reachedEnd are both false;
 * page advances after each response. A menu tap first runs the geo check, stores the answer in
 * geoAllowed and then opens the menu, and onMoreItemSelected sends the chosen option to liking,
 * downloading, the watchlist, sharing or download removal. Results go back to the parent fragment
 * through parentListener, and downloads are written to localStore, which is opened in onResume and
 * closed in onPause.
 */
package fragments.screens;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.signin.guest.GuestRules;
import com.mellenex.tvfplay.model.util.RefreshStackPages;
import com.mellenex.tvfplay.model.watchlist.Watchlist;
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity;
import com.mellenex.tvfplay.utils.ImageShareHelper;
import com.mellenex.tvfplay.utils.RxEventBus;

import customobjects.responces.ContinueWatchEpisodeBean;
import customobjects.responces.GeoValidate;
import customobjects.responces.PutLike;
import customobjects.responces.PutWatchList;
import customobjects.responces.channeldetails.StandaloneEpisodeBean;
import customobjects.responces.mylikes.MyLikesEpisodes;
import customobjects.responces.mylikes.MyLikesResponse;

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

import unnamed.ColorResolver;
import unnamed.ActivityCallbacks;
import unnamed.DeviceInfo2;
import unnamed.DownloadDatabase;
import unnamed.DownloadRequest;
import unnamed.LikedEpisodeAdapter;
import unnamed.GeoCallback;
import unnamed.ItemSpacingDecoration;
import unnamed.MoreOptionsDialogFragment;
import unnamed.Navigator;
import unnamed.QualityPickerDialog;
import unnamed.RemoveVideoDialogFragment;
import unnamed.RemoveWatchListDialog;
import unnamed.Telemetry;
import unnamed.VideoSource;

import utilities.AppUtils;
import utilities.Logger;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

/**
 * Implements the listener interfaces of the adapter and of the dialogs it opens; each of those
 * dialogs is given this fragment as its target fragment.
 */
public class SavedEpisodeListFragment extends EmptyStateFragment implements QualityPickerDialog.DownloadProvider, RemoveWatchListDialog.RemoveWatchListDialogListener, RemoveVideoDialogFragment.RemoveVideoListener, LikedEpisodeAdapter.EpisodeActionListener, MoreOptionsDialogFragment.MoreDialogListener {
    private Context context;
    private TextView categoryName;
    private RecyclerView episodeList;
    LinearLayoutManager layoutManager;
    /**
     * Set true by showMessage, by an empty first page and by an empty later page; while true,
     * scrolling starts no further fetch until loadFirstPage clears it.
     */
    boolean reachedEnd;
    LinearLayout rootLayout;
    /**
     * True while a likes request is in flight, so the scroll listener cannot start a second
     * request for the same page; both fetchLikes callbacks clear it.
     */
    boolean isLoading;
    /**
     * The episode being shared; shareEpisode builds the share text from it and onStop reads it for
     * the share telemetry.
     */
    private StandaloneEpisodeBean selectedEpisode;
    private DownloadActions downloadManager;
    private LikedEpisodeAdapter adapter;
    private ApiService apiService;
    /**
     * The parent fragment, cast in onAttach; it stays null when there is no parent, so every use
     * below checks for null first.
     */
    private ActivityCallbacks parentListener;
    /**
     * Recreated by resetState each time the view is created, opened in onResume and closed in
     * onPause; calls made on it must fall inside that window.
     */
    private DownloadDatabase localStore;
    /**
     * The page number to request next; inside a fetchLikes callback it still holds the page that
     * was just requested, so page == 1 there means the first page.
     */
    private int page = 1;


    /**
     * Holds the answer of the latest geo check, made when the more menu was opened;
     * onMoreItemSelected reads it to allow or block each action. A geo error sets it to true.
     */
    private boolean geoAllowed = true;

    /**
     * The title is stored under "title_name"; fetchLikes and updateVisibility show it as the
     * heading, and fall back to the my_likes string when the fragment has no arguments.
     */
    public static Fragment newInstance(final String categoryName) {
        final Fragment fragment = new SavedEpisodeListFragment();
        final Bundle args = new Bundle();
        args.putString("title_name", categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
        // The download manager obtained here is released in onDestroy and is handed to the quality
        // dialog through getDownloadManager and getDownloadController.
        this.downloadManager = DownloadActions.getInstance(context);
        apiService = ApiClient.getApiRetrofit(context).create(ApiService.class);
        // A ClassCastException from either cast is logged and leaves parentListener unset. A
        // missing parent fragment casts to null without an exception.
        try {
            final Navigator mListener = (Navigator) context;
            parentListener = (ActivityCallbacks) getParentFragment();
        } catch (final ClassCastException e) {
            Logger.logDisabled("Interface Not found", new ClassCastException(this.context.toString()
                    + " must implement MyInterface ").getMessage());
        }
    }

    /**
     * Set when a share starts; onStop subtracts it from the current time to report how long the
     * share took.
     */
    long shareStartTime;
    /**
     * Set when the quality dialog opens; onDownloadRequested subtracts it to report how long it
     * took to queue the download.
     */
    long downloadStartTime;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_saved_episode_list_portrait_v2, container, false);
        // Paging is reset before bindViews because bindViews ends with loadFirstPage, which needs
        // page 1 and a fresh localStore.
        resetState();
        bindViews(view);
        return view;
    }


    private void resetState() {
        isLoading = false;
        reachedEnd = false;
        page = 1;
        localStore = new DownloadDatabase(context);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11228 is the request code openLogin passes to startActivityForResult, so only results
        // from the login popup are handled here.
        if ((requestCode == 11228)) {
            if (data != null) {
                // Only a STATUS extra equal to "success" (ignoring case) starts a refresh; any
                // other result changes nothing.
                if (data.getStringExtra("STATUS").equalsIgnoreCase("success")) {
                    // First publishes a refresh event on the app-wide bus for other listeners,
                    // then asks the parent (cast to SavedMainFragments) to reload.
                    RxEventBus.INSTANCE.publish(new RefreshStackPages(true));
                    if (getParentFragment() != null) {
                        ((SavedMainFragments) getParentFragment()).refreshOnReturn();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Deletes the temporary share image before teardown; the download manager from onAttach is
        // released after the superclass call.
        AppUtils.deleteShareImage();
        super.onDestroy();
        downloadManager.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        localStore.close();
    }

    @Override
    public void onResume() {
        // The store is opened before super.onResume so it is ready for anything that runs while
        // the fragment is resumed; onPause closes it again.
        localStore.open();
        super.onResume();
        // Cleared on each resume so that onStop logs at most one share event per share started.
        sharing = false;
    }


    @Override
    public void onStop() {
        super.onStop();
        // sharing is true only if a share was started after the last onResume. In that case one
        // EPISODE_SHARE event is logged with the elapsed time, and any exception, for example from
        // missing telemetry data, is swallowed so that onStop always completes.
        if (sharing) {
            try {
                Telemetry.logEventDelegate(context, "EPISODE_SHARE", selectedEpisode.getTelemetryData().getEnName(), selectedEpisode.getId(), "EPISODE", System.currentTimeMillis() - shareStartTime, "success", "", new JSONObject().put("source", "MY_LIKES").put("type", "others"));
            } catch (Exception err) {
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty-state text and icon are set once here; updateVisibility later shows or hides
        // that container.
        showEmptyState(context.getString(R.string.empty_likes), R.drawable.ic_empty_likes);
    }

    /**
     * Reacts differently depending on how far paging has gone. On the first page nothing is listed
     * yet, so the list is swapped for the empty state with the message. On a later page the loaded
     * items stay, and the footer row is replaced by a row built with 1.
     */
    private void showMessage(final String message) {
        try {
            if (page == 1) {
                if (parentListener != null) parentListener.onPageSelected(115);
                updateVisibility(View.GONE, View.VISIBLE, View.GONE, message, View.GONE);
            } else {
                adapter.removeFooter();
                adapter.addItem(new StandaloneEpisodeBean(1));
                adapter.notifyDataSetChanged();
            }
        } catch (Exception err) {

        }
        // Set even when the UI update above threw, so that any message shown stops further
        // scroll-triggered fetches.
        reachedEnd = true;
    }

    /**
     * Resets paging, clears the adapter and hides the list behind the heading and empty container
     * until the first page arrives; when offline, the no-connection message is shown without
     * sending a request.
     */
    private void loadFirstPage() {
        updateVisibility(View.VISIBLE, View.GONE, View.GONE, "", View.GONE);
        reachedEnd = false;
        isLoading = false;
        page = 1;
        adapter.clearItems();
        if (AppUtils.isNetworkConnected(context)) {
            isLoading = true;
            fetchLikes();
        } else {
            isLoading = false;
            showMessage(getString(R.string.global_no_internet_connection));
        }

    }

    /**
     * Requests the current page. On success it adds the episodes to the adapter, and every failure
     * path ends in showMessage.
     */
    private void fetchLikes() {
        isLoading = true;
        final Call<MyLikesResponse> liked = apiService.getMyLikes(page);
        liked.enqueue(new Callback<MyLikesResponse>() {
            long startTime = System.currentTimeMillis();

            @Override
            public void onResponse(final Call<MyLikesResponse> call, final Response<MyLikesResponse> response) {

                // The parent is notified on every response, before the body is checked.
                if (parentListener != null) {
                    parentListener.onPageChanged(View.GONE, 105);
                }
                try {
                    final MyLikesResponse myLikesResponse = response.body();
                    if (myLikesResponse != null && myLikesResponse.getStatus().equals("success")) {
                        final MyLikesEpisodes myLikesData = myLikesResponse.getMyLikesData().getEpisodes();
                        if (myLikesData != null) {
                            // An empty first page shows the no-data state and stops paging. An
                            // empty later page takes the else branch below, which keeps the list
                            // and only sets reachedEnd.
                            if (page == 1 && myLikesData.getMyLikesLists().size() == 0) {
                                updateVisibility(View.GONE, View.GONE, View.VISIBLE, "", View.GONE);
                                reachedEnd = true;
                            } else {
                                if (getArguments() != null) {
                                    categoryName.setText(getArguments().getString("title_name"));
                                } else {
                                    categoryName.setText(getString(R.string.my_likes));
                                }
                                if (myLikesData.getMyLikesLists().size() > 0) {
                                    // The footer row is removed before the new episodes are added,
                                    // so at most one footer row sits at the end. Each episode row
                                    // is marked with view type 2.
                                    adapter.removeFooter();
                                    for (final StandaloneEpisodeBean bean : myLikesData.getMyLikesLists()) {
                                        bean.setViewType(2);
                                        adapter.addItem(bean);
                                    }
                                    // When endOfPage is 0, a row built with 0 is added as a
                                    // footer. Example: page 1 returns 10 episodes with endOfPage
                                    // 0, so the adapter holds 11 rows; page 2 removes that row and
                                    // then adds its own. When endOfPage is not 0, reachedEnd stays
                                    // false, so reaching the end can still fetch one more page,
                                    // which ends paging when it comes back empty.
                                    if (myLikesData.getEndOfPage() == 0) {
                                        adapter.addItem(new StandaloneEpisodeBean(0));
                                    }
                                } else {
                                    reachedEnd = true;
                                }
                                adapter.notifyDataSetChanged();
                                // Shows the list; because showInfoTab is VISIBLE, updateVisibility
                                // hides the empty container.
                                updateVisibility(View.GONE, View.GONE, View.GONE, "", View.VISIBLE);
                            }
                        } else
                            showMessage(getString(R.string.global_something_went_wrong_internet));
                    } else {
                        showMessage(getString(R.string.global_something_went_wrong_internet));
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                    try {
                        showMessage(getString(R.string.global_something_went_wrong_internet));
                    } catch (Exception err) {

                    }
                }
                // page is advanced after every onResponse, including error and empty responses;
                // onFailure does not advance it.
                page++;
                isLoading = false;


                // An HTTP error response has no parsed body, so the user has already seen the
                // error message above; it is logged here for telemetry.
                if (response != null && !response.isSuccessful()) {
                    final String message = AppUtils.getErrorMessage(getActivity(), response);
                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", message, response.code(), call.request().url().toString(), "WATCHLIST", "get");
                }
            }

            @Override
            public void onFailure(final Call<MyLikesResponse> call, final Throwable error) {
                // page is left unchanged, but showMessage sets reachedEnd, so no scroll-triggered
                // retry happens until loadFirstPage runs again.
                try {
                    isLoading = false;
                    showMessage(getString(R.string.global_something_went_wrong_internet));
                } catch (Exception err) {

                }
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", error.getMessage(), -1, call.request().url().toString(), "WATCHLIST", "get");
            }
        });
    }

    /**
     * Sends the opposite of the episode's current like flag. Example: getIsLiked() returns 1, so
     * the request carries like "0" and unlikes the episode.
     */
    private void toggleLike(final StandaloneEpisodeBean bean, final int position) {
        final Map<String, Object> params = new HashMap<>();
        params.put("category_id", bean.getCategoryId());
        params.put("series_id", bean.getSeriesId());
        params.put("season_id", bean.getSeasonId());
        params.put("episode_id", bean.getId());
        final int isLiked = bean.getIsLiked();
        params.put("like", "" + (isLiked == 1 ? 0 : 1));

        final Call<PutLike> likeEpisodeSeason = apiService.putLike(params);
        likeEpisodeSeason.enqueue(new Callback<PutLike>() {
            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(final Call<PutLike> call, final Throwable error) {
                // Callbacks are ignored once the fragment is detached, because getString and
                // getActivity need an attached fragment.
                if (isAdded()) {
                    AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", error.getMessage(), -1, call.request().url().toString(), "LIKE", "put");
                }
            }

            @Override
            public void onResponse(final Call<PutLike> call, final Response<PutLike> response) {
                if (isAdded()) {
                    try {
                        final PutLike like = response.body();
                        if (like != null && like.getStatus().equals("success")) {
                            // The like_added analytics event is sent only when the episode was not
                            // liked before, that is, when this call liked it.
                            if (isLiked == 0) {
                                final Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, bean.getName());
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, bean.getId());
                                AppUtils.logAnalyticsEvent(context, "like_added", bundle);
                            }
                            if (adapter != null) {
                                // On success the row at position is removed in both directions;
                                // the ADDED or REMOVED label comes from the isLiked value the
                                // server returned.
                                adapter.removeItem(position);
                                Telemetry.logEventDelegate(context, "LIKE_ACTION", like.getIsLiked().equals("1") ? "ADDED" : "REMOVED", bean.getId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "MY_LIKES"));
                                // The local copy takes the new flag (the inverse of the old one)
                                // and the like count from the response.
                                localStore.updateLikes(bean.getId(), isLiked == 1 ? "0" : "1", like.getLikes());

                                // isLiked != 1 is true when this call liked the episode; that case
                                // offers a share snackbar, and an unlike shows the
                                // removed-from-likes snackbar.
                                shareIfAllowed(isLiked != 1, bean);
                                if (parentListener != null)
                                    parentListener.onItemDeleted(114);
                            }
                        } else {
                            // The failure reason is empty when there is no body, the English error
                            // message when error data is present, and otherwise the message field.
                            Telemetry.logEventDelegate(context, "LIKE_ACTION", "LIKE_ACTION", bean.getId(), "EPISODE", System.currentTimeMillis() - startTime, "failure", (like == null) ? "" : (like.getErrorData() != null) ? like.getErrorData().getEnMessage() : "" + like.getMessage(), new JSONObject().put("source", "MY_LIKES"));
                            AppUtils.showToast(context, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);

                        }

                    } catch (final Exception error) {
                    }

                    // HTTP errors are logged after the body handling, so a failed request gets
                    // both the failure event above and this API_ERROR entry.
                    if (response != null && !response.isSuccessful()) {
                        final String message = AppUtils.getErrorMessage(context, response);
                        Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", message, response.code(), call.request().url().toString(), "LIKE", "put");
                    }
                }
            }
        });
    }

    private void showQualityDialog(final StandaloneEpisodeBean bean, final int id) {
        // Starts the clock that onDownloadRequested uses for the VIDEO_DOWNLOAD telemetry
        // duration.
        downloadStartTime = System.currentTimeMillis();
        final QualityPickerDialog dialog = QualityPickerDialog.newInstance(AppUtils.parseVideoSources(bean.getEncryptedVideoFiles()), bean);
        dialog.setTargetFragment(this, 102);
        if (getFragmentManager() != null)
            dialog.show(getFragmentManager(), QualityPickerDialog.class.getName());
    }

    /**
     * The dialog title is the telemetry English name, or the display name when that is empty. The
     * request code is the episode id parsed as an int, so a non-numeric id throws
     * NumberFormatException here.
     */
    public void showRemoveDownloadDialog(final StandaloneEpisodeBean bean, final int position) {

        final RemoveVideoDialogFragment dialog = RemoveVideoDialogFragment.newInstance(bean.getId(), TextUtils.isEmpty(bean.getTelemetryData().getEnName()) ? bean.getName() : bean.getTelemetryData().getEnName(), getString(R.string.download_remove_download_message), position, "MY_WATCHLIST");
        dialog.setTargetFragment(this, Integer.parseInt(bean.getId()));
        if (getFragmentManager() != null)
            dialog.show(getFragmentManager(), RemoveVideoDialogFragment.class.getName());
    }

    private void bindViews(final View view) {
        categoryName = view.findViewById(R.id.category_name);
        categoryName.setAllCaps(true);
        rootLayout = view.findViewById(R.id.root_parent);
        episodeList = view.findViewById(R.id.serie_episode_list);
        episodeList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        // The list scrolls sideways, so the scroll listener below tracks horizontal movement.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        episodeList.setLayoutManager(layoutManager);
        episodeList.addItemDecoration(new ItemSpacingDecoration((int) AppUtils.dpToPx(context, 0), (int) AppUtils.dpToPx(context, 5)));
        // Loads the next page once the last item scrolls into view
        episodeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked example: itemCount 10, first visible position 7 and 3 visible children
                // give a delta of 10, which equals itemCount, so the last row is on screen and the
                // next page is requested.
                final int itemCount = layoutManager.getItemCount();
                final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                final int delta = firstVisibleItem + layoutManager.getChildCount();
                // delta > 0 rules out an empty list, where findFirstVisibleItemPosition returns
                // NO_POSITION (-1) and there are no children.
                if ((delta == itemCount)
                        && (!isLoading && (delta > 0) && !reachedEnd)) {
                    if (AppUtils.isNetworkConnected(context)) {
                        isLoading = true;
                        fetchLikes();
                    } else {
                        isLoading = false;
                        showMessage(getString(R.string.global_no_internet_connection));
                    }
                }
            }
        });
        // The adapter must exist before loadFirstPage, which calls clearItems on it.
        adapter = new LikedEpisodeAdapter(getActivity(), this);
        episodeList.setAdapter(adapter);
        loadFirstPage();
    }

    @Override
    public DownloadActions getDownloadManager() {
        return downloadManager;
    }

    @Override
    public DownloadActions getDownloadController() {
        return downloadManager;
    }

    private void updateVisibility(final int loading, final int error, final int nodata, final String message, final int showInfoTab) {
        // The parent is notified only when the no-data state is shown.
        if (nodata == View.VISIBLE) {
            if (parentListener != null)
                parentListener.onPageSelected(115);
        }
        episodeList.setVisibility(showInfoTab);
        // When the list is hidden, the heading is shown with the title and the empty container
        // appears. When the list is shown, the heading follows showInfoTab and the empty container
        // is hidden.
        if (showInfoTab == View.GONE) {
            categoryName.setVisibility(View.VISIBLE);
            if (getArguments() != null) {
                categoryName.setText(getArguments().getString("title_name"));
            } else {
                categoryName.setText(getString(R.string.my_likes));
            }
            showEmptyContainer();
        } else {
            categoryName.setVisibility(showInfoTab);
            hideEmptyContainer();
        }
    }

    @Override
    public void onMoreMenuClick(final Object o, final int position) {
        // While offline the tap is ignored without any message.
        if (!AppUtils.isNetworkConnected(context)) return;
        // A guest may open the menu only if GuestRules allows the more-menu option; otherwise the
        // login popup opens with source MORE_MENU.
        if (AppUtils.isGuest() && !GuestRules.INSTANCE.getMore_menu_option()) {
            openLogin("MORE_MENU");
            return;
        }
        // The menu opens only after the geo check answers, so geoAllowed already holds this
        // episode's result when an option is chosen.
        checkGeo((StandaloneEpisodeBean) o, new GeoCallback() {
            // checkGeo calls this no-argument callback when the request fails or has no body. The
            // episode is then treated as allowed and the menu opens anyway.
            @Override
            public void onGeoError() {
                geoAllowed = true;
                showMoreMenu(o, position);
            }

            @Override
            public void onGeoResult(boolean allowed) {
                geoAllowed = allowed;
                showMoreMenu(o, position);
            }


            // Request code 101 identifies the menu dialog to this target fragment.
            private void showMoreMenu(Object o, int position) {
                final MoreOptionsDialogFragment dialog = MoreOptionsDialogFragment.newInstance((StandaloneEpisodeBean) o, position, "MY_LIKES");
                dialog.setTargetFragment(SavedEpisodeListFragment.this, 101);
                if (getFragmentManager() != null)
                    dialog.show(getFragmentManager(), MoreOptionsDialogFragment.class.getName());
            }
        });

    }

    /**
     * Navigates up in the hosting activity, then opens the login popup with request code 11228 so
     * that onActivityResult can refresh after a successful login.
     */
    private void openLogin(String from) {
        ((Navigator) context).navigateUp();
        startActivityForResult(LoginPopupActivity.Companion.createIntent(context, "SAVED_PAGE", from), 11228);
    }

    public void checkGeo(final StandaloneEpisodeBean bean, final GeoCallback callback) {
        final Call<GeoValidate> geoValidate = apiService.isGeoLocked(bean.getCategoryId(), bean.getSeriesId(), bean.getSeasonId(), bean.getId());
        // The start time is taken before the request is queued, so the logged duration covers the
        // whole round trip.
        long startTime = System.currentTimeMillis();
        geoValidate.enqueue(new Callback<GeoValidate>() {
            @Override
            public void onResponse(final Call<GeoValidate> call, final Response<GeoValidate> response) {
                // A response with no body, such as an HTTP error, is handled as a geo error, as a
                // failed request is.
                if (response != null && response.body() != null) {
                    final GeoValidate validator = response.body();
                    if (callback != null) {
                        callback.onGeoResult(validator.isIsValid());
                    }
                } else if (callback != null) {
                    callback.onGeoError();
                }

                // HTTP errors are logged after the callback has run; such responses already
                // reached onGeoError above.
                if (response != null && !response.isSuccessful()) {
                    final String message = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", message, response.code(), call.request().url().toString(), "EPISODE_GEO_VALIDATOR", "get");
                }
            }

            @Override
            public void onFailure(final Call<GeoValidate> call, final Throwable error) {
                // A network failure is passed to onGeoError, so onMoreMenuClick still opens the
                // menu with geoAllowed set to true.
                if (callback != null) {
                    callback.onGeoError();
                }

                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", error.getMessage(), -1, call.request().url().toString(), "EPISODE_GEO_VALIDATOR", "get");
            }
        });

    }

    @Override
    public void onMoreItemSelected(final StandaloneEpisodeBean bean, final int action, final int position) {
        // Each geo-checked action sends a guest to login when geoAllowed is true. When geoAllowed
        // is false, the geo snackbar is shown whether or not the user is a guest. Otherwise the
        // action runs. Example: a signed-in user with geoAllowed false who picks 1002 sees the
        // geo_res_downloaded snackbar and no quality dialog.
        switch (action) {
            // 1001 toggles the episode's like.
            case 1001: {
                if (geoAllowed && AppUtils.isGuest()) {
                    openLogin("LIKE_ACTION");
                } else {
                    if (!geoAllowed) {
                        AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_liked));
                    } else
                        toggleLike(bean, position);
                }
            }
            break;
            // 1002 opens the download quality picker; a guest is sent to login with the
            // LIKE_ACTION source.
            case 1002: {
                if (geoAllowed && AppUtils.isGuest()) {
                    openLogin("LIKE_ACTION");
                } else {
                    if (!geoAllowed) {
                        AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_downloaded));
                    } else
                        showQualityDialog(bean, position);
                }
            }
            break;
            // 1003 adds the episode to the watchlist, or asks before removing it.
            case 1003: {
                if (geoAllowed && AppUtils.isGuest()) {
                    openLogin("VIDEO_DOWNLOAD");
                } else {
                    if (!geoAllowed) {
                        AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_watchlist));
                    } else
                        onWatchlistClick(bean, position);
                }
            }
            break;
            // 1004 shares the episode together with its thumbnail image.
            case 1004: {
                if (geoAllowed && AppUtils.isGuest()) {
                    openLogin("VIDEO_DOWNLOAD");
                } else {
                    if (!geoAllowed) {
                        AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_shared));
                    } else
                        selectForShare(bean);
                }
            }
            break;
            // 1005 asks for confirmation before removing the download; it skips the geo and guest
            // checks.
            case 1005: {
                showRemoveDownloadDialog(bean, position);
            }
            break;
            // 13 removes the download at once, without a dialog.
            case 13: {
                onRemoveConfirmed(bean.getId(), position);
            }
            break;
        }

    }

    @Override
    public void onItemSelected(final int type) {

    }

    @Override
    public void onWatchlistChanged(final VideoSource selectedSource, final Watchlist data, final String closeDialog) {

    }

    @Override
    public void onContinueWatchSelected(final VideoSource selectedSource, final ContinueWatchEpisodeBean data, final String closeDialog) {

    }

    public void onWatchlistClick(final StandaloneEpisodeBean data, final int position) {
        // Not yet in the watchlist: add directly; otherwise confirm the removal first
        boolean notInWatchList = TextUtils.isEmpty("" + data.getAddedToWatchList()) || ("" + data.getAddedToWatchList()).equals("0");
        if (notInWatchList) {
            // This overload carries the watchlist flag; true sends "1", adding the episode without
            // a confirmation dialog.
            onRemoveConfirmed(data, position, true, "");
        } else {
            final RemoveWatchListDialog dialog = RemoveWatchListDialog.newInstance(data, position, "");
            // The request code is the row position, which is also passed to the dialog.
            dialog.setTargetFragment(this, position);
            if (getFragmentManager() != null)
                dialog.show(getFragmentManager(), RemoveWatchListDialog.class.getName());
        }
    }

    @Override
    public void onRemoveConfirmed(final String entityId, final int position) {
        try {
            localStore.deleteDownload(entityId, "MY_LIKES");
        } catch (Exception error) {
        }
        if (parentListener != null) {
            parentListener.onRefresh();
        }
    }

    /**
     * Set when a share sheet is launched, cleared in onResume, and read by onStop to log the
     * share.
     */
    boolean sharing = false;
    /**
     * Uri of the thumbnail image prepared by ImageShareHelper; shareEpisode attaches it to the
     * share.
     */
    private Uri shareUri = null;

    private void selectForShare(final StandaloneEpisodeBean bean) {
        // Stored before the null check, so a null bean also clears any earlier selection.
        selectedEpisode = bean;
        if (selectedEpisode == null) return;
        prepareShare();
    }


    private void prepareShare() {
        if (selectedEpisode == null) return;
        // The image is loaded asynchronously, and the share starts only in the callback, once the
        // image path is available.
        ImageShareHelper.INSTANCE.loadImageUri(context, selectedEpisode.getAspectSmallUrl(), imagePath -> {
            shareUri = Uri.parse(imagePath);
            shareEpisode();
        });
    }

    /**
     * isLiked is true when the episode has just been liked; only then does the snackbar offer a
     * share action.
     */
    public void shareIfAllowed(final boolean isLiked, final StandaloneEpisodeBean bean) {
        if (isLiked) {
            AppUtils.showLikedSnackbar(getActivity(), rootLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares in the same way as shareEpisode, but without an image (null Uri), and
                    // sets selectedEpisode so that onStop can log the share.
                    Telemetry.disableScreenTracking();
                    // The short link is the domain from the settings preference, or the built-in
                    // default, followed by the episode's shorten token.
                    String shortenUrl = AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://streamapp.example/") + bean.getShortenToken();
                    Bundle bundle = new Bundle();
                    bundle.putString("category", "Share");
                    bundle.putString("action", shortenUrl);
                    FirebaseAnalytics.getInstance(context).logEvent("button_click", bundle);
                    selectedEpisode = bean;
                    sharing = true;
                    shareStartTime = System.currentTimeMillis();
                    AppUtils.shareWithAnalytics(getActivity(), "Watch " + bean.getName() + " on StreamApp ", bean.getName() + " " + shortenUrl, null, bean.getId(), bean.getName());

                }
            });
        } else {
            AppUtils.showSnackbar(context, rootLayout, getString(R.string.global_removed_from_like));
        }
    }

    private void shareEpisode() {
        // Needs selectedEpisode; screen tracking is turned off, the click is logged, and sharing
        // and shareStartTime are set before the share sheet opens.
        if (selectedEpisode == null) return;
        Telemetry.disableScreenTracking();
        String shortenUrl = AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://streamapp.example/") + selectedEpisode.getShortenToken();

        Bundle bundle = new Bundle();
        bundle.putString("category", "Share");
        bundle.putString("action", shortenUrl);
        FirebaseAnalytics.getInstance(context).logEvent("button_click", bundle);
        sharing = true;
        shareStartTime = System.currentTimeMillis();
        AppUtils.shareWithAnalytics(getActivity(), "Watch " + selectedEpisode.getName() + " on StreamApp ", selectedEpisode.getName() + " " + shortenUrl, shareUri, selectedEpisode.getId(), selectedEpisode.getName());
    }


    @Override
    public void onDownloadRequested(final VideoSource selectedQuality, final StandaloneEpisodeBean bean, final String closedBy) {
        try {
            final String deviceInfo = DeviceInfo2.getDeviceInfo(context);
            String url = selectedQuality.getUrl(); //download link
            String quality = selectedQuality.getQuality() + "p"; //quality

            // Only directories that are non-null and writable are kept, in the order the platform
            // returned them.
            final File[] files = ColorResolver.getExternalFilesDirs(context, null);
            final List<String> mSDCardDirectories = new ArrayList<String>();
            for (File filePath : files) {
                if (filePath != null) {
                    if (filePath.canWrite())
                        mSDCardDirectories.add(filePath.getPath());
                }
            }
            int storageLocation = AppUtils.getIntPref(getActivity(), getString(R.string.setting), "storage_location", 0);
            // Falls back to the first directory when the saved index is out of range. Example: the
            // stored index is 1 but only one writable directory exists, so the size 1 <= 1 and
            // index 0 is used.
            if (mSDCardDirectories.size() <= storageLocation)
                storageLocation = 0;

            if (mSDCardDirectories.size() > 0) {
                // The offline subfolder is created on first use.
                final File offlinedir = new File(mSDCardDirectories.get(storageLocation) + "/offline");
                if (!offlinedir.exists()) {
                    offlinedir.mkdir();
                }
                String fileName;
                long id;
                // A timestamp down to milliseconds gives every request its own base name; the
                // thumbnail uses "a" plus that name and subtitle i uses "b", then i, then the
                // name.
                fileName = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.getDefault()).format(new Date());
                boolean isUseQueue = DownloadPreferences.getInstance(getActivity()).isQueueMessageEnabled();
                // Only the video request's id is kept; the thumbnail's return value is not used,
                // and an id of -1 stops the database insert and the success messages below.
                id = getDownloadManager().enqueue(new DownloadRequest(url, offlinedir.getAbsolutePath(), fileName, 1, Integer.parseInt(bean.getId()), bean.getName(), false, quality, deviceInfo, bean.getTelemetryData().getEnName()));
                getDownloadManager().enqueue(new DownloadRequest(bean.getAspectSmallUrl(), offlinedir.getAbsolutePath(), "a" + fileName, 0, Integer.parseInt(bean.getId()), bean.getName(), false, "", deviceInfo, bean.getTelemetryData().getEnName()));
                JSONObject jsonObject;
                JSONArray subtitleObject = new JSONArray();
                List<Pair<String, String>> subUrls = new ArrayList<>();
                {
                    try {
                    // The subtitles arrive as a JSON array of objects; an entry whose src is blank
                    // after trimming is skipped, and srclang is paired with src.
                    if (!TextUtils.isEmpty(selectedQuality.getSubtitles())) {
                        ArrayList<JSONObject> data = new ArrayList<>();
                        JSONArray jArray = new JSONArray(selectedQuality.getSubtitles());
                        for (int j = 0; j < jArray.length(); j++) {
                            JSONObject jo = jArray.getJSONObject(j);
                            data.add(jo);
                        }
                        if (data.size() > 0) {
                            for (JSONObject subBean : data) {
                                if (!subBean.optString("src").trim().equals("")) {
                                    subUrls.add(Pair.create(subBean.optString("srclang"), subBean.optString("src")));
                                }
                            }
                        }
                    }
                    } catch (Exception subtitleError) {
                        subtitleError.printStackTrace();
                    }
                    // The language list is built in the same order as the "b" file indexes, so
                    // entry i in the stored JSON describes file "b" + i.
                    if (subUrls.size() > 0) {
                        int i = 0;
                        for (Pair<String, String> sub : subUrls) {
                            downloadManager.enqueue(new DownloadRequest(sub.second.toString(), offlinedir.getAbsolutePath(), "b" + i + fileName, 0, Integer.parseInt(bean.getId()), bean.getName(), false, "", deviceInfo, bean.getTelemetryData().getEnName()));
                            jsonObject = new JSONObject();
                            jsonObject.put("language", sub.first.toString());
                            subtitleObject.put(jsonObject);
                            i++;
                        }
                    }
                }
                // The row keeps the base file name, the episode's like and watchlist state and the
                // chosen storage index, so the downloads screen can find the files later.
                if (id != -1)
                    localStore.insertDownload(fileName, bean.getId(), bean.getName(), bean.getVideoDuration(), bean.getDescription(), bean.getAspectSmallUrl(), AppUtils.buildEpisodeApiPath(bean.getCategoryId(), bean.getSeriesId(), bean.getSeasonId(), bean.getId()), subtitleObject.toString(), "0", bean.getWatchedDuration(), bean.getIsLiked() + "", bean.getAddedToWatchList() + "", bean.getLikes(), bean.getComments(), bean.getShortenToken(), closedBy, storageLocation + "", bean.getTelemetryData().getEnName(), quality);
                if (id != -1) {
                    // The snackbar text depends on whether the queue-message preference is
                    // enabled.
                    if (isUseQueue) {
                        AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.download_queued_for_download));
                    } else {
                        AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.download_saving_to_my_downloads));
                    }
                    Telemetry.logEventDelegate(getActivity().getApplicationContext(), "VIDEO_DOWNLOAD", "QUEUE", bean.getId(), "EPISODE", System.currentTimeMillis() - downloadStartTime, "success", "", new JSONObject().put("episode_name", bean.getTelemetryData().getEnName()).put("source", "MY_LIKES").put("res", quality));
                    final Bundle bundle = new Bundle();
                    bundle.putString("category", "VideoDownloadRequests");
                    bundle.putString("action", bean.getTelemetryData().getEnName() + " - " + quality);
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    mFirebaseAnalytics.logEvent("VideoDownloadRequests", bundle);
                }
                // The parent is refreshed even when the video could not be queued.
                if (parentListener != null)
                    parentListener.onRefresh();

            } else {
                // Shown when no external files directory is writable.
                Toast.makeText(getActivity(), R.string.global_no_external_storage_found, Toast.LENGTH_LONG).show();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }


    @Override
    public void onRemoveConfirmed(final Object data, final int position, boolean addToWatchlist, String from) {
        final StandaloneEpisodeBean bean = (StandaloneEpisodeBean) data;
        final Map<String, Object> params = new HashMap<>();
        params.put("category_id", bean.getCategoryId());
        params.put("series_id", bean.getSeriesId());
        params.put("season_id", bean.getSeasonId());
        params.put("episode_id", bean.getId());
        params.put("watchlist", addToWatchlist ? "1" : "0");
        final Call<PutWatchList> addEpisodeToWatchlist = apiService.putWatchList(params);
        addEpisodeToWatchlist.enqueue(new Callback<PutWatchList>() {
            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(final Call<PutWatchList> call, final Throwable error) {
                AppUtils.showToast(context, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", error.getMessage(), -1, call.request().url().toString(), "UPDATE_WATCHLIST", "put");
            }

            @Override
            public void onResponse(final Call<PutWatchList> call, final Response<PutWatchList> response) {
                try {
                    final PutWatchList putWatchList = response.body();
                    if (putWatchList != null && putWatchList.getStatus().equals("success")) {
                        if (adapter != null) {
                            // The watchlist value returned by the server decides the state:
                            // anything other than "0" is stored as "1", both on the bean (redrawn
                            // at position) and in localStore.
                            bean.setAddedToWatchList(putWatchList.getWatchlist().equals("0") ? "0" : "1");
                            adapter.updateItem(bean, position);
                            localStore.setAddToWatchlist(bean.getId(), putWatchList.getWatchlist().equals("0") ? "0" : "1");
                        }
                        // A confirmation snackbar is shown through the parent, and telemetry
                        // records ADDED or REMOVED from the same returned value.
                        if (putWatchList.getWatchlist().equals("1")) {
                            openParentLogin(getString(R.string.global_added_to_watchlist));
                            Telemetry.logEventDelegate(context, "WATCHLIST", "ADDED", bean.getId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "MY_LIKES").put("episode_name", bean.getTelemetryData().getEnName()));

                        } else {
                            openParentLogin(getString(R.string.global_removed_from_watchlist));

                            Telemetry.logEventDelegate(context, "WATCHLIST", "REMOVED", bean.getId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "MY_LIKES").put("episode_name", bean.getTelemetryData().getEnName()));
                        }

                        if (parentListener != null)
                            parentListener.onItemDeleted(114);
                    } else {
                        AppUtils.showToast(context, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                    }
                } catch (final Exception error) {
                    error.printStackTrace();
                }

                // HTTP errors are logged after the body handling, in the same way as in the other
                // requests.
                if (response != null && !response.isSuccessful()) {
                    final String message = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", message, response.code(), call.request().url().toString(), "UPDATE_WATCHLIST", "put");
                }
            }
        });
    }

    /**
     * Shows the message as a snackbar through the parent SavedMainFragments; nothing happens when
     * there is no parent fragment.
     */
    private void openParentLogin(String message) {
        if (getParentFragment() != null)
            ((SavedMainFragments) getParentFragment()).showSnackbar(message);
    }


}
