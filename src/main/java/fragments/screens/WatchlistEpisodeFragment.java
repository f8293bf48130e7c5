/*
 * Shows the signed-in user's watchlist of episodes in a horizontal list and loads it from the
 * server ten items at a time, using an offset that the server returns with each page. Tapping an
 * item first runs a geo validation request and then opens an episode menu sheet. The sheet's
 * choice comes back through onItemAction, which leads to a like toggle, a download, removal from
 * the watchlist, a share, or removal of a download. Guest status and the geo flag gate most of
 * these choices. Paging, loading, geo and share state live in fields that the network callbacks,
 * the scroll listener and the lifecycle methods all read and write. Results go to the parent
 * fragment's callbacks, to telemetry and to Firebase analytics.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.GeoValidationResponse;
import com.mellenex.tvfplay.model.signin.guest.GuestRules;
import com.mellenex.tvfplay.model.util.RefreshStackPages;
import com.mellenex.tvfplay.model.watchlist.UserWatchListResponse;
import com.mellenex.tvfplay.model.watchlist.Watchlist;
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity;
import com.mellenex.tvfplay.utils.ImageShareHelper;
import com.mellenex.tvfplay.utils.RxEventBus;
import com.mellenex.tvfplay.utils.api.ApiRequests;

import customobjects.responces.ContinueWatchEpisodeBean;
import customobjects.responces.PutLike;
import customobjects.responces.PutWatchList;
import customobjects.responces.channeldetails.StandaloneEpisodeBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import unnamed.Telemetry;
import unnamed.RemoveWatchlistDialog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import unnamed.WatchlistAdapter;
import unnamed.VideoSource;
import unnamed.ResultCallback;
import unnamed.EpisodeMenuSheet;
import unnamed.QualityPickerDialog;
import unnamed.DeviceInfo2;
import unnamed.ItemSpacingDecoration;
import unnamed.Navigator;
import unnamed.DownloadHost;
import unnamed.DownloadRequest;
import unnamed.RemoveVideoDialogFragment;
import unnamed.ActivityCallbacks;
import unnamed.DownloadDatabase;
import unnamed.ColorResolver;

import utilities.Logger;
import utilities.AppUtils;
import utilities.rest.RxApiClient;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

/**
 * Acts as the target for the menu sheet, the quality picker and both removal dialogs, each
 * attached with setTargetFragment, and also as the adapter's action listener, so all user choices
 * return to this fragment.
 */
public class WatchlistEpisodeFragment extends EmptyStateFragment implements EpisodeMenuSheet.Listener,
        QualityPickerDialog.Listener, DownloadHost,
        RemoveVideoDialogFragment.RemoveVideoListener, RemoveWatchlistDialog.RemoveWatchlistListener,
        WatchlistAdapter.OnWatchlistActionListener {
    /**
     * Set in onAttach to the host activity's context; openLogin casts it to Navigator.
     */
    private Context context;
    /**
     * shareStartTime is set when a share sheet opens and read in onStop to log how long the share
     * took; downloadStartTime is set when the quality dialog opens and read in startDownload's
     * telemetry.
     */
    long shareStartTime, downloadStartTime;
    private ApiService service;
    private ActivityCallbacks callbacks;
    private DownloadActions downloadManager;
    private RecyclerView episodeList;
    LinearLayout rootLayout;
    private WatchlistAdapter adapter;
    private TextView titleView;
    /**
     * A value of 1 means the next response is treated as the first page; showError uses it to
     * choose between a full-screen error and an in-list retry row.
     */
    private int pageNumber = 1;
    LinearLayoutManager layoutManager;
    private Uri shareUri = null;
    /**
     * isLoading keeps the scroll listener from starting a second page request while one is in
     * flight; shareInProgress is raised when a share sheet opens, checked in onStop and cleared in
     * onResume.
     */
    boolean isLoading, shareInProgress = false;
    private DownloadDatabase downloadStore;
    /**
     * The item being shared, read by the image callback, shareItem and onStop.
     */
    private Watchlist selectedItem;
    /**
     * Refreshed by the geo validation in onItemSelected before the menu opens, and read by
     * onItemAction to block actions for the chosen item.
     */
    private boolean geoAllowed = true;
    /**
     * Offset sent as next_offset in the next page request and replaced from each successful
     * response; a value of -1 stops the scroll listener from requesting more pages.
     */
    private int nextOffset = 0;

    /**
     * Navigates the host up first, then opens the login popup for a result; request code 11228 is
     * the one onActivityResult checks, and eventName tags which action asked for login.
     */
    private void openLogin(String eventName) {
        ((Navigator) context).navigateUp();
        startActivityForResult(LoginPopupActivity.Companion.createIntent(context, "SAVED_PAGE", eventName), 11228);
    }

    /**
     * The title is stored under "title_name", the key that fetchWatchlistPage and setViewState
     * read back to label the list.
     */
    public static WatchlistEpisodeFragment newInstance(String title) {
        WatchlistEpisodeFragment fragment = new WatchlistEpisodeFragment();
        Bundle args = new Bundle();
        args.putString("title_name", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Casts the parent fragment to SavedMainFragments, so this fragment must sit inside one or the
     * cast throws.
     */
    private void forwardToParent(String msg) {
        ((SavedMainFragments) getParentFragment()).showSnackbar(msg);
    }

    /**
     * On the first page the parent gets 111 and the list area switches to the empty/error
     * container. On later pages the trailing loader row is replaced with a placeholder row. That
     * row differs from the loader appended in fetchWatchlistPage only in the int argument that is
     * 1 here and 0 there, so the adapter can tell the two apart. Exceptions are swallowed, so a
     * call made after the view is gone does nothing.
     */
    private void showError(String msg) {
        try {
            if (pageNumber == 1) {
                if (callbacks != null) {
                    callbacks.onPageSelected(111);
                }
                setViewState(View.GONE, View.VISIBLE, View.GONE, msg, View.GONE);
            } else {
                adapter.removeProgressItem();
                Watchlist addLoader = new Watchlist("", "", "", "", "", "", "", "", "", "", 0, "", "", "", null, "", "", "", "", 1, 0, 0);
                adapter.addItem(addLoader);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts over from page one with an empty adapter. When offline it shows the no-connection
     * message; because pageNumber is 1, that message fills the screen instead of being shown as a
     * retry row.
     */
    private void refresh() {
        setViewState(View.VISIBLE, View.GONE, View.GONE, "", View.GONE);
        isLoading = false;
        pageNumber = 1;
        adapter.clearItems();
        if (AppUtils.isNetworkConnected(context)) {
            isLoading = true;
            fetchWatchlistPage();
        } else {
            isLoading = false;
            showError(getString(R.string.global_no_internet_connection));
        }
    }

    /**
     * Page size is fixed at 10. For example, the first request sends next_offset 0, and if that
     * response carries next_offset 10, the next request sends 10.
     */
    private HashMap<String, Integer> buildPageParams() {
        HashMap<String, Integer> params = new HashMap<>();
        params.put("max_count", 10);
        params.put("next_offset", nextOffset);
        return params;
    }

    /**
     * Creates the download database helper; it is opened in onResume and closed in onPause.
     */
    private void initState() {
        isLoading = false;
        downloadStore = new DownloadDatabase(getActivity());
    }

    /**
     * Loads the item's image asynchronously; the callback stores the resulting uri and only then
     * calls shareItem, so the share includes the image.
     */
    private void fetchShareUri() {
        if (selectedItem == null) return;
        ImageShareHelper.Companion.loadImageUri(context, selectedItem.getAspect_medium_path(), imagePath -> {
            WatchlistEpisodeFragment.this.shareUri = Uri.parse(imagePath);
            shareItem();
        });
    }

    /**
     * Builds the share link from the shorten-url domain preference, falling back to a default
     * domain, followed by the item's shorten token. It logs a Firebase button_click event, then
     * records the share start so onStop can log the elapsed time.
     */
    private void shareItem() {
        if (selectedItem == null) return;
        Telemetry.disableScreenTracking();
        String link = AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://vidora.example/") + selectedItem.getShorten_token();
        Bundle params = new Bundle();
        params.putString("category", "Share");
        params.putString("action", link);
        FirebaseAnalytics.getInstance(context).logEvent("button_click", params);

        shareInProgress = true;
        shareStartTime = System.currentTimeMillis();
        AppUtils.shareWithAnalytics(getActivity(), "Watch " + selectedItem.getName() + " on Vidora ", selectedItem.getName() + " " + link, shareUri, selectedItem.getId(), selectedItem.getName());
    }

    /**
     * Only handles the login popup started by openLogin. A "success" status publishes a
     * RefreshStackPages event on the Rx event bus and asks the parent, when present, to refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11228 && data != null) {
            if (data.getStringExtra("STATUS").equalsIgnoreCase("success")) {
                RxEventBus.INSTANCE.publish(new RefreshStackPages(true));
                if (getParentFragment() != null) {
                    ((SavedMainFragments) getParentFragment()).refreshOnReturn();
                }
            }
        }
    }

    /**
     * Stores the context, gets the download manager singleton that onDestroy releases, and builds
     * the Retrofit service used by every REST call here.
     */
    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        context = c;
        downloadManager = DownloadActions.getInstance(c);
        service = ApiClient.getApiRetrofit(c).create(ApiService.class);
        // If either cast fails, the exception is only logged and callbacks stays null; every use
        // of callbacks in this fragment checks for null first. A null parent fragment also leaves
        // callbacks null, because casting null succeeds.
        try {
            // both the host activity and the parent fragment must provide the callbacks
            Navigator navigator = (Navigator) context;
            callbacks = (ActivityCallbacks) getParentFragment();
        } catch (ClassCastException e) {
            Logger.logDisabled("Interface Not found", new ClassCastException(context.toString() + " must implement MyInterface ").getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initState must run before initViews, because initViews ends with refresh(), which starts
        // the first page request.
        View root = inflater.inflate(R.layout.fragment_saved_episode_list_portrait_v2, container, false);
        initState();
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        // Removes the temporary share image, then releases the download manager obtained in
        // onAttach.
        AppUtils.deleteShareImage();
        super.onDestroy();
        downloadManager.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the download database whenever the fragment leaves the foreground;
        // getDownloadStore reopens it for callers that need it in between.
        downloadStore.close();
    }

    @Override
    public void onResume() {
        // Reopens the database first so that nothing resumed afterwards finds it closed.
        downloadStore.open();
        super.onResume();
        // Clears the share flag on return. For example, the share chooser stops this fragment,
        // onStop logs the share, and the next onResume clears the flag so later stops log nothing.
        shareInProgress = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Logs the share as a success with its duration in milliseconds; an exception, such as one
        // from a null selectedItem, is swallowed.
        if (shareInProgress) {
            try {
                Telemetry.logEventDelegate(context, "EPISODE_SHARE", selectedItem.getTelemetry_data().getName(), selectedItem.getId(), "EPISODE", System.currentTimeMillis() - shareStartTime, "success", "", new JSONObject()
                        .put("source", "MY_WATCHLIST")
                        .put("type", "others")
                );
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the base class's empty-state text and icon, which setViewState shows through
        // showEmptyContainer.
        showEmptyState(context.getString(R.string.empty_watchlist), R.drawable.ic_flag);
    }

    /**
     * Requests one page using buildPageParams, that is, the current nextOffset. Retrofit on
     * Android delivers both callbacks on the main thread, so they may touch views and the adapter
     * directly.
     */
    public void fetchWatchlistPage() {
        isLoading = true;
        service.getWatchlist(buildPageParams()).enqueue(new retrofit2.Callback<UserWatchListResponse>() {

            // Captured when the callback object is created, right as the request is queued, so
            // both telemetry paths measure the full round trip.
            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(retrofit2.Call<UserWatchListResponse> call, Throwable t) {
                try {
                    // Clearing isLoading lets a later scroll retry. Unlike onResponse, pageNumber
                    // does not advance here.
                    isLoading = false;
                    showError(getString(R.string.global_something_went_wrong_internet));
                } catch (Exception ignored) {
                }
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "WATCHLIST", "get");
            }

            @Override
            public void onResponse(retrofit2.Call<UserWatchListResponse> call, Response<UserWatchListResponse> response) {
                // The parent is told 103 with GONE on every response, whether it succeeded or not.
                if (callbacks != null) {
                    callbacks.onPageChanged(View.GONE, 103);
                }
                try {
                    UserWatchListResponse res = response.body();
                    if (res != null && res.getStatus().equals("success")) {
                        // A first page with no items shows the empty state and keeps the returned
                        // offset.
                        if (pageNumber == 1 && res.getData().getWatchlist().size() == 0) {
                            setViewState(View.GONE, View.GONE, View.VISIBLE, "", View.GONE);
                            nextOffset = res.getData().getConfig().getNext_offset();
                        } else {
                            if (getArguments() != null) {
                                titleView.setText(getArguments().getString("title_name"));
                            } else {
                                titleView.setText(getString(R.string.watchlist_my_watchlist));
                            }

                            // Item image paths are relative; each is prefixed with the host from
                            // the response, so a host "H/" and a path "p.jpg" become "H/p.jpg".
                            String img_host = res.getData().getImg_host();
                            if (res.getData().getWatchlist().size() > 0) {
                                // Drops the previous page's loader row before appending, so the
                                // list ends with at most one loader.
                                adapter.removeProgressItem();
                                for (Watchlist item : res.getData().getWatchlist()) {
                                    item.setAspect_medium_path(img_host + item.getAspect_medium_path());
                                    // View type 2 marks real episode rows, as opposed to the
                                    // loader row.
                                    item.setViewType(2);
                                    adapter.addItem(item);
                                }
                                // A loader row is appended only while the server reports a
                                // positive next offset, meaning more pages remain.
                                if (res.getData().getConfig().getNext_offset() > 0) {
                                    Watchlist addLoader = new Watchlist("", "", "", "", "", "", "", "", "", "", 0, "", "", "", null, "", "", "", "", 0, 0, 0);
                                    adapter.addItem(addLoader);
                                }

                            } else {
                                nextOffset = res.getData().getConfig().getNext_offset();
                            }
                            // Stored on every non-empty success; the scroll listener and
                            // buildPageParams read it for the next request.
                            nextOffset = res.getData().getConfig().getNext_offset();
                            adapter.notifyDataSetChanged();
                            setViewState(View.GONE, View.GONE, View.GONE, "", View.VISIBLE);
                        }
                    } else {
                        showError(getString(R.string.global_something_went_wrong_internet));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        showError(getString(R.string.global_something_went_wrong_internet));
                    } catch (Exception e) {
                    }
                }
                // Advances after every response, including failed ones, so once any page has
                // arrived, later errors show as an in-list retry row.
                pageNumber++;
                isLoading = false;

                // Non-2xx responses are also reported with their HTTP code and the error message
                // extracted from the body.
                if (response != null && !response.isSuccessful()) {
                    String error = AppUtils.getErrorMessage(getActivity(), response);
                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", error, response.code(), call.request().url().toString(), "WATCHLIST", "get");
                }
            }
        });
    }

    /**
     * Reopens the database before handing it out, because onPause may have closed it.
     */
    public DownloadDatabase getDownloadStore() {
        downloadStore.open();
        return downloadStore;
    }

    /**
     * Sends the inverted like flag, so is_liked 1 sends "0" (unlike) and 0 sends "1". The captured
     * isLike also decides how the response updates the item, the database and the snackbar.
     */
    private void toggleLike(Watchlist item, int adapterPosition) {
        Map<String, Object> params = new HashMap<>();
        params.put("category_id", item.getCategory_id());
        params.put("series_id", item.getSeries_id());
        params.put("season_id", item.getSeason_id());
        params.put("episode_id", item.getId());
        int isLike = item.is_liked();
        params.put("like", "" + (isLike == 1 ? 0 : 1));

        service.putLike(params).enqueue(new retrofit2.Callback<PutLike>() {
            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(retrofit2.Call<PutLike> call, Throwable t) {
                AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LIKE", "put");
            }

            @Override
            public void onResponse(retrofit2.Call<PutLike> call, Response<PutLike> response) {
                try {
                    PutLike res = response.body();
                    if (res != null && res.getStatus().equals("success")) {
                        // On success the item takes the server's like count and the inverted flag,
                        // and its row is redrawn at adapterPosition.
                        if (adapter != null) {
                            item.setLikes(res.getLikes());
                            item.set_liked(isLike == 1 ? 0 : 1);
                            adapter.updateItem(item, adapterPosition);
                            // The like_added analytics event fires only when a like was added, not
                            // when one was removed.
                            if (isLike == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("item_name", item.getName());
                                bundle.putString("item_id", item.getId());
                                AppUtils.logAnalyticsEvent(context, "like_added", bundle);
                            }
                            // The telemetry label comes from the server's is_liked value, not from
                            // the local flag.
                            Telemetry.logEventDelegate(getActivity().getApplicationContext(), "LIKE_ACTION", res.getIsLiked().equals("1") ? "ADDED" : "REMOVED", item.getId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "MY_WATCHLIST"));
                            // Mirrors the new like state and count into the download database, so
                            // a downloaded copy shows the same values.
                            downloadStore.updateLikes(item.getId(), isLike == 1 ? "0" : "1", res.getLikes());
                            // A new like shows a snackbar with a share action; an unlike shows the
                            // removed message.
                            showShareResult(isLike == 1 ? false : true, item);
                            if (callbacks != null) {
                                callbacks.onItemDeleted(111);
                            }
                        }
                    } else {
                        // The failure reason is the error data's English message when present;
                        // otherwise it is the response message, or an empty string when there is
                        // no body.
                        Telemetry.logEventDelegate(getActivity().getApplicationContext(), "LIKE_ACTION", "LIKE_ACTION", item.getId(), "EPISODE", System.currentTimeMillis() - startTime, "failure", res != null && res.getErrorData() != null ? res.getErrorData().getEnMessage() : "" + (res != null ? res.getMessage() : ""), new JSONObject().put("source", "MY_WATCHLIST"));
                        AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                }
                if (response != null && !response.isSuccessful()) {
                    String error = AppUtils.getErrorMessage(getActivity(), response);
                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", error, response.code(), call.request().url().toString(), "LIKE", "put");
                }
            }
        });
    }

    private void showQualityDialog(Watchlist item, int adapterPosition) {
        // The download timer starts when the dialog opens, so the VIDEO_DOWNLOAD telemetry in
        // startDownload includes the time spent choosing a quality.
        downloadStartTime = System.currentTimeMillis();
        // The dialog gets the sources parsed from the item's encrypted video files along with the
        // item; request code 102 identifies it.
        QualityPickerDialog dialog = QualityPickerDialog.newInstance(AppUtils.parseVideoSources(item.getEncrypted_video_files()), item);
        dialog.setTargetFragment(this, 102);
        if (getFragmentManager() != null)
            dialog.show(getFragmentManager(), QualityPickerDialog.class.getName());
    }

    public void toggleWatchlist(Watchlist item, int position) {

        // Season entries are removed at once with an RxJava call, with no confirmation. Every
        // other type goes through RemoveWatchlistDialog, whose confirmation returns to this
        // fragment's listener methods.
        if (item.getType().equals("season")) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("content_type", "season");
            params.put("content_id", item.getId());
            // watchlist 0 asks the server to remove the season; on a "success" status the item is
            // treated as removed.
            params.put("watchlist", 0);
            long startTime = System.currentTimeMillis();
            // This path is used only to label failure telemetry.
            String path = "https://api-services.vidora.example/v2" + "/api/v2/user/watchlist/update";
            // Work is subscribed on the computation scheduler and observed on the main thread, so
            // the success handler can update the adapter and views.
            RxApiClient.Companion.getRxUrlHost().updateWatchlist(params).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
                if (data.getStatus().equals("success")) {
                    if (adapter != null) {
                        adapter.removeItem(position);
                    }
                    // Removing the last row switches the screen to the empty state.
                    if (adapter != null && adapter.getItemCount() == 0) {
                        setViewState(View.GONE, View.GONE, View.VISIBLE, "", View.GONE);
                    }
                    String msg = getString(R.string.global_removed_from_watchlist);
                    // Clears the watchlist flag in the download database as well.
                    downloadStore.setAddToWatchlist(item.getId(), "0");
                    AppUtils.showSnackbar(context, rootLayout, msg);
                    if (callbacks != null) {
                        callbacks.onItemDeleted(111);
                    }
                }
            }, throwable -> Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", throwable.getMessage(), -1, path, "WATCHLIST_UPDATE", "post"));

        } else {
            RemoveWatchlistDialog dialog = RemoveWatchlistDialog.newInstance(item, position);
            // The adapter position doubles as the request code for the dialog.
            dialog.setTargetFragment(this, position);
            if (getFragmentManager() != null)
                dialog.show(getFragmentManager(), RemoveWatchlistDialog.class.getName());
        }
    }

    @Override
    public DownloadActions getDownloadManager() {
        return downloadManager;
    }

    public void showRemoveDialog(Watchlist item, int adapterPosition) {
        // The dialog title uses the item name when the telemetry name is empty.
        RemoveVideoDialogFragment dialog = RemoveVideoDialogFragment.newInstance(item.getId(), TextUtils.isEmpty(item.getTelemetry_data().getName()) ? item.getName() : item.getTelemetry_data().getName(), getString(R.string.download_remove_download_message), adapterPosition, "MY_WATCHLIST");
        // The episode id is parsed as the request code, so a non-numeric id throws
        // NumberFormatException.
        dialog.setTargetFragment(this, Integer.parseInt(item.getId()));
        if (getFragmentManager() != null)
            dialog.show(getFragmentManager(), RemoveVideoDialogFragment.class.getName());
    }

    @Override
    public void onIndexChanged(int index) {
    }

    private void initViews(View root) {
        // Binds the title and list views, gives the list a horizontal layout with 0dp and 5dp
        // spacing, and adds the scroll listener that loads further pages. The adapter is created
        // and the first load starts only after that.
        titleView = root.findViewById(R.id.category_name);
        rootLayout = root.findViewById(R.id.root_parent);
        episodeList = (RecyclerView) root.findViewById(R.id.serie_episode_list);
        episodeList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        episodeList.setLayoutManager(layoutManager);
        episodeList.addItemDecoration(new ItemSpacingDecoration((int) AppUtils.dpToPx(context, 0.0F), (int) AppUtils.dpToPx(context, 5.0F)));
        episodeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The list is treated as scrolled to the end when the first visible position plus
                // the visible child count reaches the total. For example, 10 items with position 7
                // first and 3 children visible gives 10, which triggers the next page.
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int totalVisibleItemCount = layoutManager.getChildCount() + firstVisibleItem;

                if (totalVisibleItemCount == totalItemCount) {
                    // A page is requested only when none is in flight, the list is not empty and
                    // the server has not returned -1 as the offset.
                    if (!isLoading && totalVisibleItemCount > 0 && nextOffset != -1) {
                        //end of list
                        if (AppUtils.isNetworkConnected(context)) {
                            isLoading = true;
                            fetchWatchlistPage();
                        } else {
                            isLoading = false;
                            showError(getString(R.string.global_no_internet_connection));
                        }
                    }
                }
            }
        });

        adapter = new WatchlistAdapter(getActivity(), this);
        episodeList.setAdapter(adapter);
        refresh();
    }

    /**
     * When listState is GONE, the title is reset to the argument title or the default one and the
     * empty container is shown. Otherwise the container is hidden and the title's visibility
     * follows the list.
     */
    private void setViewState(int errorState, int loadingState, int emptyState, String msg, int listState) {
        // This branch runs only when the empty state is requested visible.
        if (emptyState == View.VISIBLE) {
            if (callbacks != null) {
                callbacks.onPageSelected(111);
                titleView.setText("");
            }
        }
        episodeList.setVisibility(listState);
        if (listState == View.GONE) {
            if (getArguments() != null) {
                titleView.setText(getArguments().getString("title_name"));
            } else {
                titleView.setText(getString(R.string.watchlist_my_watchlist));
            }
            showEmptyContainer();
        } else {
            hideEmptyContainer();
            titleView.setVisibility(listState);
        }
    }

    @Override
    public void onItemAction(Watchlist item, int menuId, int adapterPosition) {
        // Menu ids 1001 to 1004 share one gate. A guest in an allowed region is sent to login, a
        // geo-blocked item gets a snackbar, and everyone else gets the action. Guests in a blocked
        // region see the snackbar, not the login.
        switch (menuId) {
            // like
            case 1001:
                if (geoAllowed && AppUtils.isGuest()) {
                    openLogin("LIKE_ACTION");
                } else if (!geoAllowed) {
                    AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_liked));
                } else {
                    toggleLike(item, adapterPosition);
                }
                break;
            // download
            case 1002:
                if (geoAllowed && AppUtils.isGuest()) {
                    openLogin("VIDEO_DOWNLOAD");
                } else if (!geoAllowed) {
                    AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_downloaded));
                } else {
                    showQualityDialog(item, adapterPosition);
                }
                break;
            // watchlist
            case 1003:
                if (geoAllowed && AppUtils.isGuest()) {
                    openLogin("WATCHLIST");
                } else if (!geoAllowed) {
                    AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_watchlist));
                } else {
                    toggleWatchlist(item, adapterPosition);
                }
                break;
            // share
            case 1004:
                // Guests may share without logging in when the guest rules allow episode sharing.
                if (geoAllowed && AppUtils.isGuest() && !GuestRules.INSTANCE.getShare_episode()) {
                    openLogin("EPISODE_SHARE");
                } else if (!geoAllowed) {
                    AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_shared));
                } else {
                    selectForShare(item);
                }
                break;
            // remove download
            case 1005:
                // Download removal (1005) has no guest or geo gate and shows a confirmation dialog
                // first.
                showRemoveDialog(item, adapterPosition);
                break;
            // remove downloaded video
            case 13:
                // Id 13 deletes the download immediately, without a dialog.
                onRemoveConfirmed(item.getId(), adapterPosition);
                break;
            default:
                break;
        }
    }

    private void selectForShare(Watchlist selectedItem) {
        // Stored before the null check, so a null item also clears the previous selection.
        this.selectedItem = selectedItem;
        if (selectedItem == null) return;
        fetchShareUri();
    }

    @Override
    public void onContinueWatchEpisode(VideoSource selectedSource, ContinueWatchEpisodeBean selectedEpisode, String selectedQuality) {
    }

    @Override
    public void onStandaloneEpisode(VideoSource selectedSource, StandaloneEpisodeBean selectedEpisode, String selectedQuality) {
    }

    @Override
    public void startDownload(VideoSource selectedSource, Watchlist selectedEpisode, String selectedQuality) {
        try {
            String device = DeviceInfo2.getDeviceInfo(getActivity());
            String link = selectedSource.getUrl();
            String quality = selectedSource.getResolution() + "p";
            // Only non-null, writable external files directories count as storage locations.
            File[] paths = ColorResolver.getExternalFilesDirs(getActivity(), null);
            ArrayList<String> storage = new ArrayList<>();

            for (File directory : paths) {
                if (directory != null && directory.canWrite())
                    storage.add(directory.getPath());
            }

            // The saved storage index falls back to 0 when it is out of range, so a saved 1 with
            // one writable directory uses index 0.
            int location = AppUtils.getIntPref(getActivity(), getString(R.string.setting), "storage_location", 0);
            if (storage.size() <= location) {
                location = 0;
            }
            String selectedPath = storage.size() > 0 ? storage.get(location) : "";

            // Files go into an "offline" subfolder of the chosen location, created on first use.
            File offlinePath = new File(selectedPath + "/offline");
            if (storage.size() > 0 && !offlinePath.exists()) {
                offlinePath.mkdir();
            }

            if (storage.size() > 0) {
                // A millisecond timestamp is the base file name: the video uses it as is, the
                // image gets an "a" prefix, and the subtitles get "b" plus their index, such as b0
                // and b1 followed by the timestamp.
                String timestamp = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.getDefault()).format(new Date());
                // The wifi-only preference decides only which snackbar message appears once the
                // download is recorded.
                boolean isAutoQueueEnabled = DownloadPreferences.getInstance(getActivity()).isWifiOnly();

                DownloadRequest videoRequest = new DownloadRequest(link, offlinePath.getAbsolutePath(), timestamp, 1, Integer.parseInt(selectedEpisode.getId()), selectedEpisode.getName(), false, quality, device, selectedEpisode.getTelemetry_data().getName());
                long downloadId = getDownloadManager().enqueue(videoRequest);

                DownloadRequest nameRequest = new DownloadRequest(selectedEpisode.getAspect_medium_path(), offlinePath.getAbsolutePath(), "a" + timestamp, 0, Integer.parseInt(selectedEpisode.getId()), selectedEpisode.getName(), false, "", device, selectedEpisode.getTelemetry_data().getName());
                getDownloadManager().enqueue(nameRequest);

                JSONArray subtitles = new JSONArray();
                ArrayList<Pair<String, String>> languages = new ArrayList<>();
                // Subtitle JSON that fails to parse is logged and dropped, so the download
                // continues without subtitles.
                if (!TextUtils.isEmpty(selectedSource.getSubtitles())) {
                    ArrayList<JSONObject> os = new ArrayList<>();
                    try {
                    JSONArray array = new JSONArray(selectedSource.getSubtitles());

                    for (int i = 0; i < array.length(); i++) {
                        os.add(array.getJSONObject(i));
                    }
                    } catch (Exception subtitleError) {
                        subtitleError.printStackTrace();
                        os.clear();
                    }

                    if (os.size() > 0) {
                        for (JSONObject o : os) {
                            // Entries whose src is blank are skipped; the rest become
                            // language/source pairs.
                            if (!o.optString("src").trim().equals("")) {
                                languages.add(Pair.create(o.optString("srclang"), o.optString("src")));
                            }
                        }
                    }
                }

                if (languages.size() > 0) {
                    int count = 0;
                    for (Pair<String, String> language : languages) {
                        DownloadRequest subtitlesRequest = new DownloadRequest(language.second.toString(), offlinePath.getAbsolutePath(), "b" + count + timestamp, 0, Integer.parseInt(selectedEpisode.getId()), selectedEpisode.getName(), false, "", device, selectedEpisode.getTelemetry_data().getName());
                        downloadManager.enqueue(subtitlesRequest);
                        // The stored subtitle list keeps only each language code, in the same
                        // order as the "b" index file names.
                        JSONObject language_temp = new JSONObject();
                        language_temp.put("language", language.first.toString());
                        subtitles.put(language_temp);
                        count++;
                    }
                }
                // The database row and the success feedback are written only when the video
                // request got a valid id (not -1). The image and subtitle requests are queued
                // regardless.
                if (downloadId != -1) {
                    downloadStore.insertDownload(timestamp, selectedEpisode.getId(), selectedEpisode.getName(), selectedEpisode.getVideo_duration(), selectedEpisode.getDescription(), selectedEpisode.getAspect_medium_path(), AppUtils.buildEpisodeApiPath(selectedEpisode.getCategory_id(), selectedEpisode.getSeries_id(), selectedEpisode.getSeason_id(), selectedEpisode.getId()), subtitles.toString(), "0", selectedEpisode.getWatched_duration(), "0", "0", selectedEpisode.getLikes(), selectedEpisode.getComments(), selectedEpisode.getShorten_token(), selectedQuality, location + "", selectedEpisode.getTelemetry_data().getName(), quality);
                    if (isAutoQueueEnabled)
                        AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.download_queued_for_download));
                    else
                        AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.download_saving_to_my_downloads));
                    Telemetry.logEventDelegate(getActivity().getApplicationContext(), "VIDEO_DOWNLOAD", "QUEUE", selectedEpisode.getId(), "EPISODE", System.currentTimeMillis() - downloadStartTime, "success", "", new JSONObject().put("episode_name", selectedEpisode.getTelemetry_data().getName()).put("source", "MY_WATCHLIST").put("res", quality));
                    Bundle params = new Bundle();
                    params.putString("category", "VideoDownloadRequests");
                    params.putString("action", selectedEpisode.getTelemetry_data().getName() + " - " + quality);
                    FirebaseAnalytics.getInstance(context).logEvent("VideoDownloadRequests", params);
                }

                // The parent is asked to refresh whenever storage was found, even when the video
                // enqueue failed.
                if (callbacks != null) {
                    callbacks.onRefresh();
                }
            } else {
                Toast.makeText(getActivity(), R.string.global_no_external_storage_found, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoveConfirmed(String videoId, int position) {
        // Deletes the local download row tagged with this screen's source; the position is used
        // only in the log message.
        Logger.logDisabled("Vidora", "removeVideo 3: " + videoId + "--> " + position);
        try {
            downloadStore.deleteDownload(videoId, "MY_WATCHLIST");
            if (callbacks != null) {
                callbacks.onRefresh();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRemoveConfirmed(Watchlist item, int adapterPosition) {
        // Removes the episode from the server watchlist by sending watchlist "0", along with its
        // category, series and season ids.
        Map<String, Object> params = new HashMap<>();
        params.put("category_id", item.getCategory_id());
        params.put("series_id", item.getSeries_id());
        params.put("season_id", item.getSeason_id());
        params.put("episode_id", item.getId());
        params.put("watchlist", "0");

        service.putWatchList(params).enqueue(new retrofit2.Callback<PutWatchList>() {
            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(retrofit2.Call<PutWatchList> call, Throwable t) {
                AppUtils.showToast(context, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "UPDATE_WATCHLIST", "put");
            }

            @Override
            public void onResponse(retrofit2.Call<PutWatchList> call, Response<PutWatchList> response) {
                try {
                    PutWatchList res = response.body();
                    if (res != null && res.getStatus().equals("success")) {
                        if (adapter != null) {
                            // On success the row is removed, and the screen turns to the empty
                            // state if no rows remain.
                            adapter.removeItem(adapterPosition);
                        }

                        if (adapter != null && adapter.getItemCount() == 0) {
                            setViewState(View.GONE, View.GONE, View.VISIBLE, "", View.GONE);
                        }
                        Telemetry.logEventDelegate(context, "WATCHLIST", "REMOVED", item.getId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "MY_WATCHLIST").put("episode_name", item.getTelemetry_data().getName()));
                        // The database flag follows the server's reply: a watchlist value of "0"
                        // stores "0", and any other value stores "1".
                        downloadStore.setAddToWatchlist(item.getId(), res.getWatchlist().equals("0") == false ? "1" : "0");

                        String msg = getString(R.string.global_removed_from_watchlist);
                        // The confirmation goes to the parent's snackbar through forwardToParent.
                        forwardToParent(msg);
                        if (callbacks != null) {
                            callbacks.onItemDeleted(111);
                        }
                    } else {
                        AppUtils.showToast(context, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                }
                if (response != null && !response.isSuccessful()) {
                    String error = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", error, response.code(), call.request().url().toString(), "UPDATE_WATCHLIST", "put");
                }
            }
        });
    }

    /**
     * When success is true, shows the liked snackbar, whose action shares the item's link without
     * an image and records the same share state that onStop logs. When it is false, shows the
     * removed-from-likes message.
     */
    public void showShareResult(boolean success, Watchlist item) {
        if (success) {
            AppUtils.showLikedSnackbar(getActivity(), rootLayout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Telemetry.disableScreenTracking();
                    String link = AppUtils.getStringPref(getActivity(), getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://vidora.example/") + item.getShorten_token();
                    Bundle params = new Bundle();
                    params.putString("category", "VideoPlayed");
                    params.putString("action", link);
                    FirebaseAnalytics.getInstance(context).logEvent("button_click", params);

                    // Setting selectedItem here lets onStop log this share against the right item.
                    selectedItem = item;
                    shareInProgress = true;
                    shareStartTime = System.currentTimeMillis();
                    AppUtils.shareWithAnalytics(getActivity(), "Watch " + item.getName() + " on Vidora ", item.getName() + " " + link, null, item.getId(), item.getName());
                }
            });
        } else {
            AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.global_removed_from_like));
        }
    }

    @Override
    public void onItemSelected(final Object item, final int position) {
        // Does nothing when offline, and sends guests to login when the guest rules do not allow
        // the more menu.
        if (!AppUtils.isNetworkConnected(context)) return;
        if (AppUtils.isGuest() && !GuestRules.INSTANCE.getMore_menu_option()) {
            openLogin("MORE_MENU");
            return;
        }

        Watchlist current = ((Watchlist) item);
        //this api will check for geo block flag for selected item
        ApiRequests.fetchGeoValidation(current.getCategory_id(), current.getSeries_id(), current.getSeason_id(), current.getId(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    GeoValidationResponse validationResponse = ((GeoValidationResponse) result);
                    geoAllowed = validationResponse.is_valid();
                    ((Watchlist) item).set_liked(validationResponse.getData().is_liked());
                    ((Watchlist) item).setAdded_to_watchlist(validationResponse.getData().getAdded_to_watchlist());
                } else {
                    // A null result is treated as allowed, with the like and watchlist flags reset
                    // to 0.
                    geoAllowed = true;
                    ((Watchlist) item).set_liked(0);
                    ((Watchlist) item).setAdded_to_watchlist(0);
                }
                showMenu(item, position);
            }

            @Override
            public void onFailure() {
                // if res error we will open panel without geo check.
                geoAllowed = true;
                ((Watchlist) item).set_liked(0);
                ((Watchlist) item).setAdded_to_watchlist(0);
                showMenu(item, position);
            }

            private void showMenu(Object item, int position) {
                // Request code 101 identifies the sheet; its choice returns through onItemAction.
                EpisodeMenuSheet sheet = EpisodeMenuSheet.newInstance(((Watchlist) item), position);
                sheet.setTargetFragment(WatchlistEpisodeFragment.this, 101);
                if (getFragmentManager() != null)
                    sheet.show(getFragmentManager(), EpisodeMenuSheet.class.getName());
            }
        });

    }


}
