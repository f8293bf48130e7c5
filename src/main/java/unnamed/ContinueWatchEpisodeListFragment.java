/*
 * Shows one horizontal, paged row of partly watched episodes inside a parent fragment, and runs
 * the per-episode actions from its more menu: like, share, watchlist, download and removal of a
 * download. The parent must implement both the listener interface below and ActivityCallbacks; it
 * supplies the cast helper and the ApiClient, receives load-more results and is told to refresh or
 * update through pageListener. Before the more menu opens, the episode is geo-checked and the
 * result is kept in geoAllowed, which then gates each restricted action. Like and watchlist
 * changes go out as Retrofit calls; each success updates the adapter row and the local
 * DownloadDatabase. The database is opened in onResume and closed in onPause.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellenex.tvfplay.CastSessionHelper;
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

import fragments.screens.EmptyStateFragment;
import fragments.screens.SavedMainFragments;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utilities.AppUtils;
import utilities.Logger;
import utilities.rest.RxApiClient;

import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

public class ContinueWatchEpisodeListFragment extends EmptyStateFragment implements WatchListMoreDialog.MoreDialogListener, QualityPickerDialog.Listener, RemoveVideoDialogFragment.RemoveVideoListener, RemoveWatchlistDialogFragment.OnRemoveListener, Refreshable {

    /**
     * Contract the parent fragment must implement; onAttach casts getParentFragment() to it. Its
     * ApiClient serves the load-more request, and its cast helper is handed to the adapter in
     * onCreate.
     */
    public interface ContinueWatchEpisodeListFragmentListener {
        CastSessionHelper getCastSessionHelper();
        ApiClient getApiClient();
    }

    private TextView titleView;
    private RecyclerView episodeList;
    private EpisodeListAdapter adapter;
    private DownloadActions downloadManager;

    private ContinueWatchEpisodeListFragmentListener listener;
    private ApiClient apiLoader;
    /**
     * True while a page request is pending. loadMore sets it and showEpisodes clears it, and the
     * scroll listener starts no new request while it is set.
     */
    private boolean loading = true;
    /**
     * Set from the has_more argument of showEpisodes, true only when it equals "1".
     */
    private boolean hasMorePages = false;
    private LinearLayoutManager layoutManager;
    /**
     * Current page number; loadMore increments it before it builds the request path. It is
     * restored from the "page_count" argument in onActivityCreated.
     */
    private int page = 1;
    /**
     * Image URI set by shareEpisode once the highlight image has loaded, then passed as the
     * attachment in shareEpisodeLink.
     */
    private Uri shareUri = null;
    private LinearLayout rootLayout;
    private DownloadDatabase downloadDatabase;
    private long requestStartTime;
    long shareStartTime;
    private Context context;
    boolean sharePending;
    private ActivityCallbacks pageListener;
    /**
     * Result of the last geo check from onActionClick. It starts true and is also set to true when
     * the check fails, so only an explicit invalid answer blocks the restricted menu actions.
     */
    private boolean geoAllowed = true;
    /**
     * Episode whose share is in progress. shareEpisodeLink reads it when the image callback fires,
     * so a later startShare call before then changes which episode is shared.
     */
    private ContinueWatchEpisodeBean pendingEpisode;

    // id of the item appended after the last page
    private int placeholderId = 1;

    /**
     * Sends guests to the login popup. It first calls navigateUp on the context, which must be a
     * Navigator, and then starts the login activity for a result; onActivityResult matches the
     * same request code 11228. The source string is the second extra after the fixed "SAVED_PAGE".
     */
    private void launchLogin(String source) {
        ((Navigator) this.context).navigateUp();
        this.startActivityForResult(LoginPopupActivity.Companion.createIntent(this.context, "SAVED_PAGE", source), 11228);
    }

    /**
     * Routes the message to the parent fragment's snackbar, so the parent must be a
     * SavedMainFragments.
     */
    private void notifyParent(String message) {
        SavedMainFragments fragment = ((SavedMainFragments) getParentFragment());
        fragment.showSnackbar(message);
    }

    /**
     * Reads the parcelable "category" argument on every call. It returns null when the fragment
     * has no arguments or the key is absent.
     */
    private EpisodeCategory getCategory(){
        if (getArguments() != null) {
            return getArguments().getParcelable("category");
        }
        return null;
    }

    /**
     * Requests the next page with the parent fragment as the ApiClient callback, so the response
     * goes to the parent and not to this fragment. It does nothing without a category.
     */
    private void loadMore(){
        if(getCategory() != null){
            loading = true;
            // The page is advanced before the path is built, so from page 1 the request path is
            // "/api/cont/watch/2/10", which is page 2 with a page size of 10.
            page = page + 1;

            Object[] _params = {getCategory().getCategoryId(), "", System.currentTimeMillis()};
            String Url =  "/api/cont/watch/" +page+"/10";
            // The tag "continue_watch_api_load_more" and the params array, which holds the
            // category id, an empty string and the current time, go to the ApiClient along with
            // the path.
            apiLoader.execute(context,"https://api.exampleapp.example/v2",Url,(ApiClient.ApiCallback) getParentFragment(),"continue_watch_api_load_more",_params,"CONTINUE_WATCHING");
            // Reports the new page number to the activity through onItemRemoved.
            if(pageListener != null)
                pageListener.onItemRemoved(page);
        }
    }

    /**
     * Loads the highlight image asynchronously; the callback stores its URI in shareUri and then
     * builds and sends the link.
     */
    private void shareEpisode() {
        if (pendingEpisode == null) return;
        ImageShareHelper.Companion.loadImageUri(context, pendingEpisode.getHighlightImageUrl(), url -> {
            shareUri = Uri.parse(url);
            shareEpisodeLink();
        });
    }

    /**
     * Builds the share link from the shortener domain saved in the "setting" preferences, using a
     * built-in default when none is stored, and appends the episode's shorten code. It logs a
     * Firebase "screen_open" event with category "Share" and the link as action, then opens the
     * share flow with the image URI and the episode id.
     */
    private void shareEpisodeLink() {
        ContinueWatchEpisodeBean episode = pendingEpisode;
        if (episode == null) return;
        Telemetry.disableScreenTracking();
        String baseUrl = AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://exampleapp.example/");
        String link = baseUrl + episode.getShorten();
        Bundle analyticsParams = new Bundle();
        analyticsParams.putString("category", "Share");
        analyticsParams.putString("action", link);
        FirebaseAnalytics.getInstance(context).logEvent("screen_open", analyticsParams);
        System.currentTimeMillis();
        AppUtils.shareWithAnalytics(getActivity(), "Watch " + episode.getName() + " on ExampleApp ", episode.getName() + " " + link, shareUri, episode.getEpisodeId(), episode.getName());
    }

    /**
     * Fills the row from the category the fragment was created with. It runs after onViewCreated
     * has attached the adapter, and any exception in it is only printed.
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try{
            if(getCategory() != null && getCategory().getEpisodes() != null) {
                if(getCategory().getEpisodes().size() > 0) {

                    // showEpisodes runs before page is restored from the arguments, so on a new
                    // instance it sees page 1 and clears the adapter first.
                    hideEmptyContainer();
                    titleView.setVisibility(View.VISIBLE);
                    showEpisodes(getCategory().getEpisodes(), getCategory().getHasMore(), getCategory().getTitle());

                    if(getArguments() != null){
                        final int scrollPosition = getArguments().getInt("scroll_to_position", 0);
                        page = getArguments().getInt("page_count", 1);
                        // The horizontal scroll is posted 100 ms later instead of being applied at
                        // once after the items were added. The value is a pixel offset, the same
                        // kind of value the scroll listener reports through onItemSelected.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.log("ExampleApp", "getContinueWatchScrollPosition 1: "+scrollPosition);
                                episodeList.scrollBy(scrollPosition, 0);
                            }
                        },100);
                    }

                }else{
                    // An empty episode list shows the empty state only on the first page. The
                    // activity is also told through onPageSelected(112).
                    if(page == 1) {
                        titleView.setVisibility(View.VISIBLE);
                        episodeList.setVisibility(View.GONE);
                        showEmptyContainer();
                        if(pageListener != null)
                            pageListener.onPageSelected(112);
                    }
                }
            }else{
                // A missing category, or one whose episode list is null, also shows the empty
                // state, but the activity is not notified.
                titleView.setVisibility(View.VISIBLE);
                episodeList.setVisibility(View.GONE);
                showEmptyContainer();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Handles the return from launchLogin. Only request code 11228 with a non-null result Intent
     * is read, and the STATUS extra is compared without regard to case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11228 && data != null) {
            String status = data.getStringExtra("STATUS");
            if (status.equalsIgnoreCase("success")) {

                // After a successful login, stacked pages are told to refresh over the Rx event
                // bus and the parent fragment reloads through refreshOnReturn.
                RxEventBus.instance.publish(new RefreshStackPages(true));
                if (getParentFragment() != null) {
                    SavedMainFragments pages = (SavedMainFragments) getParentFragment();
                    pages.refreshOnReturn();
                }
            }
        }
    }

    /**
     * Captures the context, the shared DownloadActions instance and both parent callbacks. A
     * parent that cannot be cast to them turns into a ClassCastException with a message naming the
     * required interface.
     */
    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        try{
            this.context = context;
            downloadManager = DownloadActions.getInstance(context);
            // Both casts target the same parent fragment. The ApiClient is taken only when the
            // parent is non-null.
            listener = (ContinueWatchEpisodeListFragmentListener) getParentFragment();
            pageListener = (ActivityCallbacks) getParentFragment();
            if(listener != null)
                apiLoader = listener.getApiClient();
        }catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement OnContinueWatchEpisodeListFragmentListener");
        }
    }

    /**
     * Creates the adapter once per fragment with an empty list. This relies on onAttach having set
     * listener and on the "category" argument being present, because its category type is read
     * here.
     */
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new EpisodeListAdapter(listener.getCastSessionHelper(), ContinueWatchEpisodeListFragment.this, getActivity(), R.layout.saved_row_episode_item_view_v2, new ArrayList<>(),getCategory().getCategoryType());

    }

    /**
     * Inflates the layout, creates the download database helper and sets up the horizontal
     * RecyclerView. The database is opened later in onResume.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_saved_episode_list_portrait_v2, container, false);
        downloadDatabase = new DownloadDatabase(context);

        titleView = (TextView) view.findViewById(R.id.category_name);
        rootLayout = view.findViewById(R.id.root_parent);

        episodeList = (RecyclerView) view.findViewById(R.id.serie_episode_list);
        episodeList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        episodeList.setLayoutManager(layoutManager);
        // Spacing is converted from dp to pixels: 0 dp for the first argument and 5 dp for the
        // second.
        episodeList.addItemDecoration(new ItemSpacingDecoration((int)AppUtils.dpToPx(context,0), (int)AppUtils.dpToPx(context,5)));
        episodeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The end of the visible range equals the item count only when the last item is on
                // screen; for example, first visible 7 plus 3 children gives 10 of 10 items.
                int startOfVisibleRange = layoutManager.findFirstVisibleItemPosition();
                int totalNumberOfItems = layoutManager.getItemCount();
                int endOfVisibleRange = layoutManager.getChildCount() + startOfVisibleRange;

                // On every scroll event the current horizontal offset in pixels is reported
                // through onItemSelected, so the activity can keep a position to restore.
                if(pageListener != null)
                    pageListener.onItemSelected(episodeList.computeHorizontalScrollOffset());

                // load the next page once the end of the list is reached
                if (endOfVisibleRange == totalNumberOfItems && !loading) {
                    if(endOfVisibleRange > 0 && !hasMorePages) {
                        loadMore();
                    }
                }
            }

        });
        return  view;
    }

    /**
     * Deletes the temporary share image and releases the download manager obtained in onAttach.
     */
    @Override
    public void onDestroy() {
        AppUtils.deleteShareImage();
        super.onDestroy();
        downloadManager.release();
    }

    /**
     * Closes the database opened in onResume, so database calls made while paused, such as those
     * in a late network callback, run on a closed helper.
     */
    @Override
    public void onPause() {
        super.onPause();
        downloadDatabase.close();

    }

    /**
     * Opens the database before the base class resumes; it is closed again in onPause.
     */
    @Override
    public void onResume() {
        downloadDatabase.open();
        super.onResume();
    }

    /**
     * Sets the title from the category, or "CONTINUE WATCHING" when there is none, and attaches
     * the adapter created in onCreate.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getArguments() != null){
            EpisodeCategory category = getArguments().getParcelable("category");
            if(category != null)
                titleView.setText(category.getTitle());
            else
                titleView.setText("CONTINUE WATCHING");

        }else{

            titleView.setText("CONTINUE WATCHING");
        }

        episodeList.setAdapter(adapter);

        // Sets the empty-state message and the play icon. Whether they are visible is decided
        // later by showEmptyContainer and hideEmptyContainer.
        showEmptyState( context.getString(R.string.empty_continue_watching), R.drawable.ic_play);

    }

    /**
     * Exposes the same database helper that like, watchlist and download updates write to. It is
     * null until onCreateView has run.
     */
    public DownloadDatabase getSessionTracker(){
        return downloadDatabase;
    }

    /**
     * Flips the like state on the server and mirrors it in the row and in the database when the
     * call succeeds.
     */
    private void toggleLike(final ContinueWatchEpisodeBean episode, final int position){

        Map<String, Object> params = new HashMap<>();
        params.put("category_id", episode.getCategoryId());
        params.put("series_id", episode.getSeriesId());
        params.put("season_id", episode.getSeasonId());
        params.put("episode_id", episode.getEpisodeId());
        // The state is captured before the request, so the toggle goes from the value at tap time:
        // 1 sends like "0", and any other value sends "1".
        final int isLikedStatus = episode.getIsLiked();
        params.put("like",""+(isLikedStatus == 1 ? "0": "1"));

        RxApiClient.Companion.getUrlHost().putLike(params).enqueue(new Callback<PutLike>() {
            long startTime = System.currentTimeMillis();
            @Override
            public void onFailure(Call<PutLike> call, Throwable t) {
                AppUtils.showToast(ContinueWatchEpisodeListFragment.this.getActivity(), ContinueWatchEpisodeListFragment.this.getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                Telemetry.logFailure(ContinueWatchEpisodeListFragment.this.getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LIKE", "put");
            }

            @Override
            public void onResponse(Call<PutLike> call, Response<PutLike> response) {
                try {
                    PutLike put = response.body();
                    if (put != null && put.getStatus().equals("success")) {

                        // The like_added analytics event fires only when the episode was not liked
                        // before.
                        if (isLikedStatus == 0) {
                            Bundle bEventLIKEADDED = new Bundle();
                            bEventLIKEADDED.putString("item_name", episode.getName());
                            bEventLIKEADDED.putString("item_id", episode.getEpisodeId());
                            AppUtils.logAnalyticsEvent(ContinueWatchEpisodeListFragment.this.context, "like_added", bEventLIKEADDED);
                        }

                        // The row, the database and the snackbar are updated only while the
                        // adapter exists. The like count comes from the server, while the liked
                        // flag is flipped locally.
                        if (adapter != null) {

                            episode.setLikes(put.getLikes());
                            episode.setLiked((isLikedStatus == 1) ? 0 : 1);
                            adapter.updateItem(episode, position);
                            // The telemetry label follows the server's reported state: "ADDED"
                            // when it returns "1", otherwise "REMOVED".
                            Telemetry.logEventDelegate(ContinueWatchEpisodeListFragment.this.context, "LIKE_ACTION", put.getIsLiked().equals("1") ? "ADDED" : "REMOVED", episode.getEpisodeId(),  "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source","CONTINUE_WATCHING"));
                            downloadDatabase.updateLikes(episode.getEpisodeId(), (isLikedStatus == 1) ? "0" : "1", put.getLikes());
                            ContinueWatchEpisodeListFragment.this.showLikeResult(!(isLikedStatus == 1), episode);
                            if (pageListener != null)
                                pageListener.onItemDeleted(112);
                        }
                    } else {

                        // A null body or a non-success status logs a failure event with the
                        // server's English error message when one is present, otherwise with the
                        // plain message, or an empty string for a null body. A toast follows.
                        Telemetry.logEventDelegate(ContinueWatchEpisodeListFragment.this.context, "LIKE_ACTION", "LIKE_ACTION", episode.getEpisodeId(), "EPISODE", System.currentTimeMillis() - startTime, "failure", put == null ? "" : (put.getErrorData() != null ? put.getErrorData().getEnMessage() : "" + put.getMessage()), new JSONObject().put("source","CONTINUE_WATCHING"));
                        AppUtils.showToast(ContinueWatchEpisodeListFragment.this.getActivity(), ContinueWatchEpisodeListFragment.this.getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try block, any non-2xx response is also logged with its HTTP code
                // and URL, so one failed call can produce both failure entries.
                if (response != null && !response.isSuccessful()) {
                    String error_message = AppUtils.getErrorMessage(ContinueWatchEpisodeListFragment.this.getActivity(),response);
                    Telemetry.logFailure(ContinueWatchEpisodeListFragment.this.getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", error_message, response.code(), call.request().url().toString(), "LIKE", "put");
                }
            }
        });

    }

    /**
     * Records requestStartTime, which onContinueWatchEpisode later uses to measure the time from
     * this dialog to the download queue. The picker is opened with the parsed download sources and
     * targets this fragment with request code 102.
     */
    private void showQualityDialog(ContinueWatchEpisodeBean episode, int position){
        requestStartTime = System.currentTimeMillis();
        QualityPickerDialog dialog = QualityPickerDialog.newInstance(AppUtils.parseVideoSources(episode.getDownloadUrls()), episode);
        dialog.setTargetFragment(this, 102);
        if(getFragmentManager()!= null)
            dialog.show(getFragmentManager(), QualityPickerDialog.class.getName());
    }

    /**
     * Confirms removal of a downloaded episode. The title is the telemetry English name, or the
     * display name when that is empty.
     */
    public void showRemoveDownloadDialog(ContinueWatchEpisodeBean episode, int position) {
        RemoveVideoDialogFragment dialog = RemoveVideoDialogFragment.newInstance(episode.getEpisodeId(), (TextUtils.isEmpty(episode.getTelemetryData().getEnName())? episode.getName() : episode.getTelemetryData().getEnName()), getString(R.string.download_remove_download_message), position, "CONTINUE_WATCHING");
        // The target request code is the episode id parsed as an int, so ids must be decimal
        // integer strings or a NumberFormatException is thrown.
        dialog.setTargetFragment(this, Integer.parseInt(episode.getEpisodeId()));
        if(getFragmentManager()!= null) {
            dialog.show(getFragmentManager(), RemoveVideoDialogFragment.class.getName());
        }
    }

    /**
     * Creates an instance that restores a saved state: onActivityCreated reads page_count into
     * page and scrolls by scroll_to_position pixels.
     */
    public static ContinueWatchEpisodeListFragment newInstance(EpisodeCategory category, int page, int position) {
        ContinueWatchEpisodeListFragment fragment = new ContinueWatchEpisodeListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);
        bundle.putInt("page_count", page);
        bundle.putInt("scroll_to_position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Gives the dialogs the DownloadActions instance obtained in onAttach.
     */
    @Override
    public DownloadActions getDownloadActions() {
        return downloadManager;
    }

    /**
     * Creates an instance without saved paging, so onActivityCreated falls back to page 1 and a
     * scroll offset of 0.
     */
    public static ContinueWatchEpisodeListFragment newInstance( EpisodeCategory category) {
        ContinueWatchEpisodeListFragment fragment = new ContinueWatchEpisodeListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Taps on a row need no handling here.
     */
    @Override
    public void onItemClick(Object episode, View v, final int position) {
    }

    /**
     * Dispatches a choice from the more menu. Like, share, download and watchlist first check
     * geoAllowed: a blocked episode gets a snackbar whether or not the user is a guest, and an
     * allowed guest is sent to login.
     */
    @Override
    public void onMoreAction(ContinueWatchEpisodeBean episode, int actionType, final int position) {
        switch (actionType) {
            case 1001:
                if(geoAllowed && AppUtils.isGuest())
                    launchLogin("LIKE_ACTION");
                else if(!geoAllowed)
                    AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_liked));
                else
                    toggleLike(episode, position);
                break;
            case 1004:
                // Share lets guests through when GuestRules allows guests to share episodes; the
                // other three restricted actions always send guests to login.
                if(geoAllowed && AppUtils.isGuest() && !GuestRules.INSTANCE.getShare_episode())
                    launchLogin("EPISODE_SHARE");
                else if(!geoAllowed)
                    AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_shared));
                else
                    startShare(episode);
                break;
            case 1002:
                if(geoAllowed && AppUtils.isGuest())
                    launchLogin("VIDEO_DOWNLOAD");
                else if(!geoAllowed)
                    AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_downloaded));
                else
                    showQualityDialog(episode, position);
                break;
            case 1003:
                if(geoAllowed && AppUtils.isGuest())
                    launchLogin("WATCHLIST");
                else if(!geoAllowed)
                    AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.geo_res_watchlist));
                else
                    handleWatchlist(episode, position);
                break;
            // Removing a download and action 13 skip the geo and guest checks. Action 13 deletes
            // the download directly, without the confirmation dialog.
            case 1005:
                showRemoveDownloadDialog(episode, position);
                break;
            case 13:
                onRemoveConfirmed(episode.getEpisodeId(), position);
                break;
        }
    }

    /**
     * A watchlist flag that is empty or "0" counts as not added, and the episode is added at once
     * by calling onRemove with true. An added episode first gets a confirmation dialog whose
     * request code is the row position.
     */
    public void handleWatchlist(ContinueWatchEpisodeBean video, int position) {

        boolean notAdded = TextUtils.isEmpty(video.getAddedToWatchlist()) || video.getAddedToWatchlist().equals("0");

        // not in the watchlist yet: add directly, otherwise ask before removing
        if(notAdded){
            onRemove(video, position, true);
        }else{
            RemoveWatchlistDialogFragment dialog = RemoveWatchlistDialogFragment.newInstance(video, position);
            dialog.setTargetFragment(this, position);
            if(getFragmentManager()!= null)
                dialog.show(getFragmentManager(), RemoveWatchlistDialogFragment.class.getName());
        }
    }

    /**
     * Sets the watchlist state on the server: updateList true sends "1" to add, false sends "0" to
     * remove. The server's reply, not the request, decides the new local state.
     */
    @Override
    public void onRemove(ContinueWatchEpisodeBean video, int position, boolean updateList) {


        Map<String, Object> params = new HashMap<>();
        params.put("category_id", video.getCategoryId());
        params.put("series_id", video.getSeriesId());
        params.put("season_id", video.getSeasonId());
        params.put("episode_id", video.getEpisodeId());
        params.put("watchlist",""+(updateList ? "1" : "0"));

        RxApiClient.Companion.getUrlHost().putWatchList(params).enqueue(new Callback<PutWatchList>() {
            long startTime = System.currentTimeMillis();
            @Override
            public void onResponse(Call<PutWatchList> call, Response<PutWatchList> response) {
                try {
                    PutWatchList put = response.body();
                    if (put != null && put.getStatus().equals("success")) {

                        if(adapter != null){
                            // Any watchlist value other than "0" is stored as "1" in both the row
                            // and the database.
                            video.setAddedToWatchlist(put.getWatchlist().equals("0") ? "0" : "1");
                            adapter.updateItem(video, position);
                            downloadDatabase.setAddToWatchlist(video.getEpisodeId(), (put.getWatchlist().equals("0") ? "0" : "1"));
                        }

                        // The snackbar and telemetry say "added" only for exactly "1"; any other
                        // value is reported as removed.
                        if(put.getWatchlist().equals("1")) {
                            notifyParent(getString(R.string.global_added_to_watchlist));
                            Telemetry.logEventDelegate(ContinueWatchEpisodeListFragment.this.context, "WATCHLIST", "ADDED", video.getEpisodeId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source","CONTINUE_WATCHING").put("episode_name", video.getTelemetryData().getEnName()));
                        }
                        else {
                            notifyParent(getString(R.string.global_removed_from_watchlist));
                            Telemetry.logEventDelegate(ContinueWatchEpisodeListFragment.this.context, "WATCHLIST", "REMOVED", video.getEpisodeId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source","CONTINUE_WATCHING") .put("episode_name", video.getTelemetryData().getEnName()));
                        }
                        // Each successful change also tells the activity through
                        // onItemDeleted(112).
                        if(pageListener != null)
                            pageListener.onItemDeleted(112);
                    } else {
                        AppUtils.showToast(ContinueWatchEpisodeListFragment.this.context, ContinueWatchEpisodeListFragment.this.getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As in toggleLike, a non-2xx response is logged with its code after the body
                // handling.
                if (response != null && !response.isSuccessful()) {
                    String error_message = AppUtils.getErrorMessage(ContinueWatchEpisodeListFragment.this.context, response);
                    Telemetry.logFailure(ContinueWatchEpisodeListFragment.this.context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", error_message, response.code(), call.request().url().toString(), "UPDATE_WATCHLIST", "put");
                }
            }

            // A transport failure shows the generic error toast and logs the throwable's message
            // with code -1.
            @Override
            public void onFailure(Call<PutWatchList> call, Throwable t) {
                AppUtils.showToast(ContinueWatchEpisodeListFragment.this.context, ContinueWatchEpisodeListFragment.this.getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                Telemetry.logFailure(ContinueWatchEpisodeListFragment.this.getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "UPDATE_WATCHLIST", "put");
            }
        });

    }

    /**
     * Stores the episode before the null check, so a null argument also clears any share still
     * pending.
     */
    private void startShare(ContinueWatchEpisodeBean episode) {
        pendingEpisode = episode;
        if (episode == null) return;
        shareEpisode();
    }

    /**
     * Queues the video, its thumbnail and each subtitle file from the selected source into one
     * "offline" folder under the chosen external storage. It records the download in the database
     * only when the video request was accepted. Any exception is only printed.
     */
    @Override
    public void onContinueWatchEpisode(VideoSource source, ContinueWatchEpisodeBean video, String resolution) {

        try {

            String language = DeviceInfo2.getLanguage(context);
            String vidUrl = source.getUrl();
            String vidQuality = source.getResolution() + "p";
            // Only app-specific external directories that exist and are writable count as
            // candidates; entries can be null when a volume is unavailable.
            File[] externalThumbnails = ContextCompat.getExternalFilesDirs(context, null);
            ArrayList<String> validPaths = new ArrayList<>();
            for (File thumb : externalThumbnails)
                if (thumb != null && thumb.canWrite())
                    validPaths.add(thumb.getPath());

            // The saved storage preference falls back to index 0 when it is out of range; for
            // example, a saved index of 2 with only two writable folders (0 and 1) uses folder 0.
            int storageIndex = AppUtils.getIntPref(getActivity(),getString(R.string.setting),"storage_location",0);
            storageIndex = (validPaths.size() > storageIndex ? storageIndex : 0);

            if(validPaths.size() > 0){

                String path = validPaths.get(storageIndex);

                File dir = new File(path + "/offline");
                if(!dir.exists()){
                    dir.mkdir();
                }

                // The file name is the current time to the millisecond, as 14 digits, a dot and 3
                // digits. It is shared by the video, the thumbnail ("a" prefix) and the subtitles
                // ("b" plus index prefix).
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.getDefault());
                String fileName = dateFormat.format(new Date());

                boolean wifi = DownloadPreferences.getInstance(getActivity()).isWifiOnly();
                // The episode id is parsed as an int here and again for each related request, so
                // it must be numeric.
                DownloadRequest request = new DownloadRequest(vidUrl, dir.getAbsolutePath(), fileName, 1, Integer.parseInt(video.getEpisodeId()), video.getName(), false, vidQuality, language, video.getTelemetryData().getEnName());
                long key = downloadManager.enqueue(request);

                // The thumbnail is queued even when the video request returned -1.
                DownloadRequest thumbnail = new DownloadRequest(video.getHighlightImageUrl(), dir.getAbsolutePath(), "a"+fileName, 0, Integer.parseInt(video.getEpisodeId()), video.getName(), false,  "", language, video.getTelemetryData().getEnName());
                downloadManager.enqueue(thumbnail);

                ArrayList<Pair<String, String>> subtitles;
                JSONArray subs = new JSONArray();

                if(!TextUtils.isEmpty(source.getSubtitles())) {

                    subtitles = new ArrayList<Pair<String, String>>();
                    ArrayList<JSONObject> subtitlesTemp = new ArrayList<JSONObject>();

                    // A malformed subtitle JSON array clears any entries parsed so far, so the
                    // download goes ahead with no subtitles.
                    try {
                    JSONArray rawSubs = new JSONArray(source.getSubtitles());
                    for (int i = 0; i < rawSubs.length(); i++) {
                        subtitlesTemp.add(rawSubs.getJSONObject(i));
                    }
                    } catch (Exception subtitleError) {
                        subtitleError.printStackTrace();
                        subtitlesTemp.clear();
                    }

                    if(subtitlesTemp.size() > 0) {
                        for (JSONObject subtitle : subtitlesTemp) {
                            // Entries whose trimmed "src" is empty are skipped; each kept entry
                            // pairs "srclang" with "src".
                            if (!subtitle.optString("src").trim().equals("")) {
                                subtitles.add(Pair.create(subtitle.optString("srclang"), subtitle.optString("src")));
                            }
                        }
                    }
                }else{
                    subtitles =  new ArrayList<Pair<String, String>>();
                }
                // For two kept subtitles the files are "b0" and "b1" plus the timestamp, and subs
                // becomes two objects, each holding only a "language".
                int index = 0;
                if(subtitles.size() > 0)
                for (Pair<String, String> lang : subtitles) {
                    DownloadRequest subtitleRequest = new DownloadRequest(lang.second.toString(), dir.getAbsolutePath(), "b"+index+fileName, 0, Integer.parseInt(video.getEpisodeId()), video.getName(), false, "", language, video.getTelemetryData().getEnName());
                    downloadManager.enqueue(subtitleRequest);
                    JSONObject langObj = new JSONObject();
                    langObj.put("language",lang.first.toString());
                    subs.put(langObj);
                    index++;
                }

                // A key of -1 from enqueue skips the database row, the snackbar and the analytics,
                // but the refresh below still runs.
                if (key != -1) {
                    downloadDatabase.insertDownload(fileName, video.getEpisodeId(), video.getName(), video.getVideoDuration(), video.getDescription(), video.getHighlightImageUrl(), AppUtils.buildEpisodeApiPath(video.getCategoryId(), video.getSeriesId(), video.getSeasonId(), video.getEpisodeId()), subs.toString(), "0", video.getWatchedDuration(), ""+video.getIsLiked(), video.getAddedToWatchlist(), video.getLikes(), video.getComments(), video.getShorten(), resolution, ""+storageIndex,video.getTelemetryData().getEnName(),vidQuality);

                    // The Wi-Fi-only preference read above only chooses between the "queued" and
                    // "saving" messages here.
                    if (wifi){
                        AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.download_queued_for_download));
                    }
                    else {
                        AppUtils.showSnackbar(getActivity(), rootLayout, getString(R.string.download_saving_to_my_downloads));
                    }
                    Telemetry.logEventDelegate(getActivity().getApplicationContext(),"VIDEO_DOWNLOAD","QUEUE",video.getEpisodeId(),"EPISODE",(System.currentTimeMillis())-requestStartTime,"success", "",new JSONObject().put("episode_name",video.getTelemetryData().getEnName()).put("source","CONTINUE_WATCHING").put("res",vidQuality));
                    Bundle eventParams = new Bundle();
                    eventParams.putString("category", "VideoDownloadRequests");
                    eventParams.putString("action", video.getTelemetryData().getEnName() + " - " + vidQuality);
                    FirebaseAnalytics.getInstance(context).logEvent("VideoDownloadRequests", eventParams);

                }

                // The activity is asked to refresh after every attempt that found writable
                // storage.
                if(pageListener != null)
                    pageListener.onRefresh();

            }else{
                // Shown when no writable external directory was found; nothing is queued.
                Toast.makeText(getActivity(), R.string.global_no_external_storage_found, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Deletes the database entry for the episode and then asks the activity to refresh. A failed
     * delete is ignored, and the refresh still runs.
     */
    @Override
    public void onRemoveConfirmed(String episodeId, int position) {

        try {
            downloadDatabase.deleteDownload(episodeId,"CONTINUE_WATCHING");
        } catch (Exception e) {

        }

        if(pageListener != null)
            pageListener.onRefresh();
    }

    /**
     * Opens the more menu for a row. It does nothing while offline, sends guests to login unless
     * GuestRules allows the more menu, and otherwise geo-checks the episode first.
     */
    @Override
    public void onActionClick(final Object item, final int position, String source) {
        if(!AppUtils.isNetworkConnected(context))
            return;
        else if(AppUtils.isGuest() && !GuestRules.INSTANCE.getMore_menu_option()){
            launchLogin("MORE_MENU");
        }else{
            // Both outcomes open the menu. A failed check sets geoAllowed to true, so only a
            // definite invalid result restricts the actions in onMoreAction.
            validateGeo((ContinueWatchEpisodeBean) item, new GeoCallback() {
                @Override
                public void onGeoResult(boolean isValid) {
                    geoAllowed = isValid;
                    showMoreMenuFor(item, position);
                }

                @Override
                public void onGeoError() {
                    geoAllowed = true;
                    showMoreMenuFor(item, position);
                }

                // The menu targets this fragment with request code 101; it is shown only while a
                // fragment manager is available.
                private void showMoreMenuFor(Object o, int p) {
                    WatchListMoreDialog dialog = WatchListMoreDialog.newInstance((ContinueWatchEpisodeBean) o, p);
                    dialog.setTargetFragment(ContinueWatchEpisodeListFragment.this, 101);
                    if (getFragmentManager() != null)
                        dialog.show(getFragmentManager(), EpisodeMenuSheet.class.getName());
                }
            });
        }
    }

    /**
     * Appends a page of episodes to the adapter. Page 1 first clears the adapter and shows the
     * empty state, which a non-empty list then hides again, so an empty first page stays empty.
     */
    public void showEpisodes(ArrayList<ContinueWatchEpisodeBean> episodes, String has_more, String title){

        if(page == 1) {
            adapter.clear();

            showEmptyContainer();
        }

        if(episodes.size() > 0) {

            hideEmptyContainer();
            if(!TextUtils.isEmpty(title))
                titleView.setText(title);
            try {

                adapter.notifyDataChanged();


                for (ContinueWatchEpisodeBean video : episodes) {

                    adapter.addItem(video);

                }

                // When has_more is "0" a placeholder bean built from placeholderId is appended
                // after the real items.
                if (has_more.equals("0"))
                    adapter.addItem(new ContinueWatchEpisodeBean(placeholderId));

                episodeList.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The flags are updated even for an empty list, so loading is always released when a
        // response arrives.
        hasMorePages = has_more.equals("1");
        loading = false;
    }

    /**
     * After a like, shows a snackbar whose action shares the episode link; after an unlike it
     * shows the "removed from like" message.
     */
    public void showLikeResult(boolean liked, final ContinueWatchEpisodeBean videoSource){
        if(liked){

            AppUtils.showLikedSnackbar(context, rootLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Telemetry.disableScreenTracking();
                    String baseUrl = AppUtils.getStringPref(ContinueWatchEpisodeListFragment.this.context,ContinueWatchEpisodeListFragment.this.getString(R.string.setting),ContinueWatchEpisodeListFragment.this.getString(R.string.shorten_url_domain_name),"http://exampleapp.example/");
                    String link = baseUrl + videoSource.getShorten();

                    Bundle eventParams = new Bundle();
                    eventParams.putString("category", "Share");
                    eventParams.putString("action", link);
                    FirebaseAnalytics.getInstance(context).logEvent("screen_open", eventParams);

                    // sharePending and shareStartTime are recorded just before the share flow
                    // opens.
                    sharePending = true;
                    shareStartTime = System.currentTimeMillis();
                    // Unlike shareEpisodeLink, this share sends no image URI and passes
                    // getBrightCoveVideoId as the id instead of the episode id.
                    AppUtils.shareWithAnalytics(context, "Watch " + videoSource.getName() + " on ExampleApp ", videoSource.getName() + " " + link, null, videoSource.getBrightCoveVideoId(), videoSource.getName());
                }
            });
        }else{
            AppUtils.showSnackbar(context, rootLayout, getString(R.string.global_removed_from_like));
        }

    }

    /**
     * A response with no body is handled as a geo error, as a failed request is. Non-2xx responses
     * are logged.
     */
    private void validateGeo(ContinueWatchEpisodeBean video, GeoCallback callback) {

        // Checks geo availability for the exact category, series, season and episode. The callback
        // may be null, in which case only the failure logging happens.
        Call<GeoValidate> call = RxApiClient.Companion.getUrlHost().isGeoLocked(video.getCategoryId(), video.getSeriesId(), video.getSeasonId(), video.getEpisodeId());
        long startTime = System.currentTimeMillis();
        call.enqueue(new Callback<GeoValidate>() {
            @Override
            public void onResponse(Call<GeoValidate> call, Response<GeoValidate> response) {

                // A body whose validity flag is true reports allowed, and false reports blocked.
                if (response != null && response.body() != null) {
                    GeoValidate data = response.body();
                    if (data != null) {
                        if (callback != null)
                            callback.onGeoResult(data.isIsValid());
                    }
                } else if (callback != null) {
                    callback.onGeoError();
                }
                // Non-2xx responses are logged with their code and URL even after the callback has
                // run.
                if (response != null && !response.isSuccessful()) {
                    String error_message = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", error_message, response.code(), call.request().url().toString(), "EPISODE_GEO_VALIDATOR", "get");
                }

            }

            // A transport failure counts as a geo error and is logged with code -1.
            @Override
            public void onFailure(Call<GeoValidate> call, Throwable t) {
                if (callback != null)
                    callback.onGeoError();
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "EPISODE_GEO_VALIDATOR", "get");
            }
        });

    }

    /**
     * Watchlist downloads need no handling in this fragment.
     */
    @Override
    public void startDownload(VideoSource source, Watchlist video, String resolution) {
    }

    /**
     * Standalone episode downloads need no handling in this fragment.
     */
    @Override
    public void onStandaloneEpisode(VideoSource source, StandaloneEpisodeBean video, String resolution) {
    }

}
