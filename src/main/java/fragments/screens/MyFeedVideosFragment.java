/*
 * Shows a paged, vertically scrolling list of the signed-in user's feed episodes inside a parent
 * MyFeedFragment. It also handles the per-episode actions: opening a channel or an episode, like,
 * watchlist, download and share. Feed pages are fetched with Retrofit in onCreate, on scroll and
 * on reloads, and each page is appended to an adapter that survives view recreation. The page
 * counter, the end and loading flags, the selected episode and the share timing are held in fields
 * shared by many callbacks. More-menu actions first run a geo validation call, whose result is
 * stored in isGeoValid before the options dialog opens. Login results come back through
 * onActivityResult and are broadcast on RxEventBus, and the view's subscription reloads the feed.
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
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chromecast.activities.CommentsActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.signin.guest.GuestRules;
import com.mellenex.tvfplay.model.util.RefreshStackPages;
import com.mellenex.tvfplay.player.model.FollowUnFollowFromChannel;
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity;
import com.mellenex.tvfplay.utils.ImageShareHelper;
import com.mellenex.tvfplay.utils.RxEventBus;

import customobjects.responces.GeoValidate;
import customobjects.responces.PutLike;
import customobjects.responces.PutWatchList;
import customobjects.responces.channel.ChannelData;
import customobjects.responces.channeldetails.ChannelDetailsCategory;
import customobjects.responces.channeldetails.ChannelDetailsResponse;
import customobjects.responces.channeldetails.StandaloneEpisodeBean;
import customobjects.responces.channeldetails.StandaloneEpisodeResponse;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ColorResolver;
import unnamed.DeviceInfo2;
import unnamed.DownloadDatabase;
import unnamed.DownloadRequest;
import unnamed.DownloadVideoFragment2;
import unnamed.EpisodeListAdapter;
import unnamed.GeoCallback;
import unnamed.MoreOptionsDialogFragment;
import unnamed.Navigator;
import unnamed.RemoveVideoDialogFragment;
import unnamed.RemoveWatchListDialog;
import unnamed.Refreshable;
import unnamed.SpacingItemDecoration;
import unnamed.Telemetry;
import unnamed.VideoSource;
import unnamed.VoidCallback;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

import videodownloadmanager.DownloadActions;

public class MyFeedVideosFragment extends Fragment implements Refreshable, VoidCallback, MoreOptionsDialogFragment.MoreDialogListener, RemoveVideoDialogFragment.RemoveVideoListener, DownloadVideoFragment2.DownloadVideoListener, RemoveWatchListDialog.RemoveWatchListDialogListener {
    /**
     * Created in onAttach from the app's Retrofit client; every network call in this fragment goes
     * through it.
     */
    private ApiService mApiService;
    /**
     * Next feed page to request, starting at 1. It advances only after a response whose body
     * reports success.
     */
    private int page = 1;
    /**
     * Set by the scroll listener before it asks for a page, and cleared on every response or
     * failure, so one page request runs at a time from scrolling.
     */
    private boolean isLoadingPage = false;
    /**
     * Becomes true once a page comes back with no episodes; the scroll listener then stops asking
     * for more.
     */
    private boolean endReached = false;

    private EpisodeListAdapter mAdapter;
    private RecyclerView videosList;
    private Context mContext;
    private DownloadActions mDownloadManager;
    private CastSessionHelper mSession;
    private DownloadDatabase mWatchHistory;
    /**
     * Content URI of the episode image, filled asynchronously by loadShareUri before shareEpisode
     * uses it.
     */
    private Uri mShareBitmapUri;
    /**
     * Result of the last geo validation, read by onMoreItemSelected. A geo error leaves it true.
     */
    private boolean isGeoValid = true;
    private Navigator mNavHost;
    private RelativeLayout noFeedLayout;
    private View contentView;
    /**
     * Kept so setupViews can detach the previous listener before adding a new one to the same
     * list.
     */
    private RecyclerView.OnScrollListener feedScrollListener;


    /**
     * Leaves the current screen through the host Navigator, then opens the login activity tagged
     * with this page and the drop-off reason. Request code 11228 is the one onActivityResult
     * checks.
     */
    private void showLoginPopup(String dropOff) {
        ((Navigator)mContext).navigateUp();
        startActivityForResult(LoginPopupActivity.Companion.createIntent(mContext, "MY_FEED_PAGE", dropOff), 11228);
    }

    /**
     * Needs root_view, which setupViews assigns.
     */
    private void showSnackbar(String message) {
        AppUtils.showSnackbar(mContext, root_view, message);
    }

    /**
     * Takes no arguments; all state is built in onAttach and onCreate.
     */
    public static MyFeedVideosFragment newInstance() {
        MyFeedVideosFragment fragment = new MyFeedVideosFragment();

        return fragment;
    }

    /**
     * Holds the RxEventBus subscription made in onViewCreated and disposed in onDestroyView.
     */
    private Disposable compositeDisposable;
    /**
     * Rewires the current view, which reapplies the guest check, then restarts paging from page 1.
     */
    private void reloadFeed(){
        setupViews(contentView);
        resetAndLoad();
    }

    /**
     * Does nothing without a selected episode. The image load is asynchronous, and the share
     * starts only inside its callback, once the URI is known.
     */
    private void loadShareUri() {
        if (selectedEpisodeBean == null)
            return;

       ImageShareHelper.INSTANCE.loadImageUri(mContext, selectedEpisodeBean.getAspectMediumUrl(), (uri) -> {
           mShareBitmapUri = Uri.parse(uri);
           shareEpisode();
       });
    }

    private void shareEpisode() {
        if (selectedEpisodeBean == null)
            return;

        Telemetry.disableScreenTracking();

        // Short link = the shorten domain stored in the settings preferences (with a fallback
        // default) followed by the episode's shorten token.
        String shortenUrl = AppUtils.getStringPref(mContext, getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://streamly.example/") + selectedEpisodeBean.getShortenToken();
        Bundle params = new Bundle();
        params.putString("category", "Share");
        params.putString("action", shortenUrl);
        FirebaseAnalytics.getInstance(mContext).logEvent("button_click", params);

        // Marks a share in progress and stamps its start; onStop turns this into the share
        // telemetry event, and onResume clears the mark.
        mIsshareTriggered = true;
        mShareStartTime = System.currentTimeMillis();

        AppUtils.shareWithAnalytics(getActivity(), "Watch " + selectedEpisodeBean.getName() + " on Streamly ", selectedEpisodeBean.getName() + " " + shortenUrl, mShareBitmapUri, selectedEpisodeBean.getId(), selectedEpisodeBean.getName());
    }

    /**
     * EventBus stays registered from onCreate to onDestroy, so this event can arrive while no view
     * exists. It only resets the adapter, the page and the end flag; isReloadTriggered defers the
     * load to the next onCreateView.
     */
    @Subscribe
    public void followUnFollowFromChannel(FollowUnFollowFromChannel unFollowFromChannel){
        Log.d("myfeedstatus", "followUnFollowFromChannel: called");
        mAdapter.reset();
        page = 1;
        endReached = false;
        isReloadTriggered = true;
    }

    /**
     * Smooth-scrolls the list back to position 0, and skips this when the list or its layout
     * manager is not there yet.
     */
    @Override
    public void execute() {
        if (videosList != null && videosList.getLayoutManager() != null) {
            videosList.getLayoutManager().smoothScrollToPosition(videosList, null, 0);
        }
    }

    /**
     * Gives access to the local downloads database that this fragment opens and closes with its
     * lifecycle.
     */
    public DownloadDatabase getWatchHistory() {
        return mWatchHistory;
    }

    /**
     * Starts the feed over: page 1, end flag cleared, list scrolled to the top, cast container
     * rebuilt by the parent, adapter emptied, and page 1 requested.
     */
    void resetAndLoad(){
        page = 1;
        endReached = false;
        videosList.scrollTo(0,0);
        // The parent is cast to MyFeedFragment, so this fragment must be hosted inside one.
        if(getParentFragment() != null)
            ((MyFeedFragment)getParentFragment()).setupCastContainer();
        if(mAdapter != null)
            mAdapter.reset();
        loadVideos(page);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11228 is the request code used by showLoginPopup.
        if(requestCode == 11228){
                if(data!=null) {
                    String status = data.getStringExtra("STATUS");
                    // Only a case-insensitive "success" status publishes RefreshStackPages, which
                    // the subscription set up in onViewCreated turns into reloadFeed.
                    if(status.equalsIgnoreCase("success"))
                        RxEventBus.instance.publish(new RefreshStackPages(true));
                }
        }
    }

    /**
     * Builds everything that does not need a view: the cast helper, the API service, the download
     * controller and the downloads database. The host context must implement Navigator because of
     * the cast below.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mSession = CastSessionHelper.getInstance();
        mContext = context;
        mApiService = ApiClient.getApiRetrofit(mContext).create(ApiService.class);
        mNavHost = (Navigator) mContext;
        mDownloadManager = DownloadActions.getInstance(context);
        mWatchHistory = new DownloadDatabase(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        // The adapter is built once per fragment instance from the screen size and is reattached
        // to each new view, so loaded items survive a view rebuild.
        mAdapter = new EpisodeListAdapter(mContext, this, screenWidth, screenHeight);

        // The first page is requested before any view exists; the adapter already exists to
        // receive it, and EventBus is registered right after.
        loadVideos(page);
        EventBus.getDefault().register(this);
    }

    /**
     * Each new view is rewired by setupViews. When a follow/unfollow event arrived while there was
     * no view, the pending page load runs here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.fragment_channel_details_tab_list , container, false);
        setupViews(contentView);
        // The flag is cleared before loading so the deferred load runs once.
        if (isReloadTriggered) {
            isReloadTriggered = false;
            loadVideos(page);
        }

        return contentView;
    }

    /**
     * Removes the temporary share image, unregisters from EventBus (it was registered in onCreate)
     * and releases the download controller.
     */
    @Override
    public void onDestroy() {
        AppUtils.deleteShareImage();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mDownloadManager.release();
    }

    /**
     * Ends the RxEventBus subscription of the view being destroyed, so each view lifetime has its
     * own subscription.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The downloads database is open only between onResume and onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        mWatchHistory.close();
    }

    @Override
    public void onResume() {
        mWatchHistory.open();
        super.onResume();
        // Returning to the fragment ends any pending share, so onStop logs the share once.
        mIsshareTriggered = false;
    }



    /**
     * A stop while a share is marked logs EPISODE_SHARE with the time since mShareStartTime. For
     * example, a share started at 10000 ms and a stop at 13500 ms report 3500 ms. Any failure
     * while building the event is ignored.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mIsshareTriggered) {
            try {
                Telemetry.logEventDelegate(mContext, "EPISODE_SHARE",
                        selectedEpisodeBean.getTelemetryData().getEnName(),
                        selectedEpisodeBean.getId(),
                        "EPISODE",
                        System.currentTimeMillis() - mShareStartTime,
                        "success",
                        "",
                        new JSONObject()
                                .put("source", "MY_FEED_PAGE")
                                .put("type", "others"));

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any RefreshStackPages event reloads the feed; other event types are ignored. Errors are
        // printed and the subscription keeps the stream's own behavior.
        compositeDisposable = RxEventBus.instance
                .subscribe(pageRefresh->{
                    if(pageRefresh instanceof RefreshStackPages){
                        reloadFeed();
                    }
                    return Unit.INSTANCE;},
                        throwable -> {
                    throwable.printStackTrace();
                    return Unit.INSTANCE;
                }
                );
    }

    /**
     * Wires a freshly inflated or existing view: guest gate, list, adapter, spacing, infinite
     * scroll and the explore button. It can run more than once on the same view through
     * reloadFeed, so it avoids adding duplicates.
     */
    private void setupViews(View view) {

        RelativeLayout rlGuestUI=(RelativeLayout)view.findViewById(R.id.rlGuestUI);
         // A guest whose rules do not allow My Feed sees the guest panel with a sign-in link and
         // nothing else.
         if (AppUtils.isGuest()) {
            if(!GuestRules.INSTANCE.getMy_feed()){


                TextView txtSignIn=(TextView)view.findViewById(R.id.txtSignIn);

                rlGuestUI.setVisibility(View.VISIBLE);

                txtSignIn.setOnClickListener(v -> {
                    if (AppUtils.isGuest()) {
                        showLoginPopup("DEFAULT");
                    }

                });
                // Returns early, so on this path the list, adapter, scroll listener and explore
                // button are not wired.
                return;

            }
        }


        rlGuestUI.setVisibility(View.GONE);

        videosList = (RecyclerView) view.findViewById(R.id.rv_videos_series_list);
        videosList.setHasFixedSize(true);

        noFeedLayout = view.findViewById(R.id.rl_no_feed_layout);
        txt_explore_btn = view.findViewById(R.id.txt_explore_btn);
        root_view = view.findViewById(R.id.root_parent);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        videosList.setLayoutManager(layoutManager);
        videosList.setAdapter(mAdapter);

        // Spacing of 0 dp and 5 dp is converted to pixels for the item decoration.
        int spacingInPixels0 = (int)AppUtils.dpToPx(mContext, 0.0F);
        int spacingInPixels5 = (int)AppUtils.dpToPx(mContext, 5.0F);
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(spacingInPixels0, spacingInPixels5);
        // Only the first call adds the decoration, so repeated setupViews calls do not stack extra
        // spacing.
        if (videosList.getItemDecorationCount() == 0)
            videosList.addItemDecoration(spacingItemDecoration);

        // The old listener is removed first so a reused view never runs two listeners that would
        // each request a page.
        if (feedScrollListener != null)
            videosList.removeOnScrollListener(feedScrollListener);
        feedScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The end counts as visible when first visible position plus visible child count
                // equals the item count. For example, 20 items with first visible 15 and 5
                // children give 15 + 5 = 20 and trigger a load. The check also needs a non-empty
                // list, no load in flight and no end reached.
                int lastItem = layoutManager.getItemCount();
                int nowCurrentLastItem = layoutManager.findFirstVisibleItemPosition();
                int currentLastItem = nowCurrentLastItem + layoutManager.getChildCount();

                // Load the next page once the end of the list is visible
                if ((currentLastItem == lastItem) && !isLoadingPage && currentLastItem > 0 && !endReached) {
                    if (AppUtils.isNetworkConnected(mContext)) {
                        isLoadingPage = true;
                        loadVideos(page);
                    } else {
                        isLoadingPage = false;
                    }
                }
            }
        };
        videosList.addOnScrollListener(feedScrollListener);

        // Opens search as a replacement fragment, tagged with this page as the parent.
        txt_explore_btn.setOnClickListener(v -> {
            HashMap<String, Object> extras = new HashMap<>();
            extras.put("PARENT_PAGE", "MY_FEED_PAGE");
            mNavHost.replaceFragment(new SearchFragment(), "SEARCH_FRAGMENT", extras);
        });
    }

    /**
     * Builds a minimal ChannelData carrying only the episode's category id as the channel id and
     * an empty index image, then fetches channel details before navigating.
     */
    private void openChannel(StandaloneEpisodeBean bean, int position) {
        ChannelData channelData = new ChannelData();
        channelData.setChannelId(bean.getCategoryId());
        channelData.setIndexImageUrl("");

        HashMap<String, Object> extras = new HashMap<>();
        extras.put("channel", channelData);
        extras.put("PARENT_PAGE", "MY_FEED_PAGE");
        openChannelDetails(channelData.getChannelName(), channelData.getChannelId(), extras);
    }

    /**
     * Loads a page of the user's feed episodes.
     */
    private void loadVideos(int mPage) {

        Log.d("myfeedvideostab", "callUserVideosApi: " + mPage);

        // A guest without My Feed access gets no request; the parent still receives event 112 with
        // no-feed false.
        if (AppUtils.isGuest()) {
            if(!GuestRules.INSTANCE.getMy_feed()){

                if (getParentFragment() != null)
                    ((MyFeedFragment) getParentFragment()).onTelemetryEvent(112, false);

                return;
            }
        }


        // Start time of the request, used to report how long a failed call took.
        long callTime = System.currentTimeMillis();

        // The page number is sent as a string, such as "3".
        Call<StandaloneEpisodeResponse> standAloneDataCall = mApiService.getUserFeedEpisodes("" + mPage);
        standAloneDataCall.enqueue(new Callback<StandaloneEpisodeResponse>() {
            @Override
            public void onResponse(Call<StandaloneEpisodeResponse> call, Response<StandaloneEpisodeResponse> response) {
                if (response!= null) {
                    StandaloneEpisodeResponse episodeResponse = response.body();
                    // A body is handled only when its status is exactly "success"; every other
                    // outcome leaves page unchanged.
                    if (episodeResponse != null && episodeResponse.getStatus().equals("success")) {

                        List<StandaloneEpisodeBean> episodes = episodeResponse.getData().getStandaloneEpisode().getStandaloneEpisodeList();
                        // A non-empty page removes the adapter's loading entry, shows the list,
                        // and appends each episode with view type 2.
                        if (episodes.size() > 0) {
                            mAdapter.removeLoadingItem();
                            noFeedLayout.setVisibility(View.GONE);
                            videosList.setVisibility(View.VISIBLE);

                            for (StandaloneEpisodeBean episode : episodes) {
                                episode.setViewType(2);
                                mAdapter.addItem(episode);
                            }

                            // When the server reports endOfPage as 0, an extra
                            // StandaloneEpisodeBean(0) entry is appended after the page's
                            // episodes.
                            if(episodeResponse.getData().getStandaloneEpisode().getEndOfPage() == 0){
                                mAdapter.addItem(new StandaloneEpisodeBean(0));
                            }
                        } else {
                            // An empty page ends paging. On the first page it also swaps the list
                            // for the no-feed layout.
                            if(page == 1) {
                                noFeedLayout.setVisibility(View.VISIBLE);
                                videosList.setVisibility(View.GONE);
                            }
                            endReached = true;
                        }

                        mAdapter.notifyDataSetChanged();

                        // Checks the field page, not mPage, so the scroll to the top happens only
                        // for the first page of a fresh load.
                        if(page == 1){
                            if(videosList!=null && videosList.getLayoutManager()!=null)
                                videosList.getLayoutManager().scrollToPosition(0);
                        }
                        // Example: page 1 returns 10 episodes and page becomes 2; scrolling to the
                        // end requests "2"; an empty page 3 sets endReached and stops further
                        // requests.
                        page++;
                    }else {
                        // Telemetry is logged only for non-2xx responses; a 2xx body with another
                        // status is dropped without a log.
                        if (!response.isSuccessful()) {
                                    String erroMessage = AppUtils.getErrorMessage(getActivity(), response);
                                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - callTime, "API_ERROR", erroMessage, response.code(), call.request().url().toString(), "MY_FEED", "get");
                                }
                    }
                }
                    // The page counter advances only on a success body, so a failed page is asked
                    // for again; the loading flag clears on every response.
                    isLoadingPage = false;
                    // Tells the parent after each response whether the no-feed layout is showing.
                    if (getParentFragment() != null)
                        ((MyFeedFragment) getParentFragment()).onTelemetryEvent(112, noFeedLayout.getVisibility() == View.VISIBLE);

            }

            // On a network failure the loading flag clears and page stays the same, so the next
            // scroll to the end asks for the same page again.
            @Override
            public void onFailure(Call<StandaloneEpisodeResponse> call, Throwable t) {
                isLoadingPage = false;
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - callTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "MY_FEED", "get");
            }
        });
    }
    /**
     * Dispatches by the id of the tapped view: the channel logo opens the channel, the episode
     * image opens the episode, and any other view does nothing.
     */
    @Override
    public void onItemClick(Object o, View v, int position) {
        int i = v.getId();
        // Before navigating, the app state manager is told true for a channel open and false for
        // an episode open.
        if (i == R.id.fl_channel_logo_container) {
            AppStateManager.getInstance().onSubscriptionChanged(true);
            StandaloneEpisodeBean standaloneEpisodeBean = (StandaloneEpisodeBean) o;
            openChannel(standaloneEpisodeBean, position);

        } else if (i == R.id.iv_episode_image) {
            AppStateManager.getInstance().onSubscriptionChanged(false);
            StandaloneEpisodeBean bean = (StandaloneEpisodeBean) o;
            openEpisode(bean, v, bean.getAspectMediumUrl());
        }
    }


    /**
     * An episode not on the watchlist (0) is added at once through onRemoveConfirmed with
     * addToWatchLater true. An episode already on it gets a confirmation dialog first.
     */
    private void showWatchlistDialog(StandaloneEpisodeBean episodeModal,
                                     int position) {
        if (episodeModal.getAddedToWatchList() == 0) {
            onRemoveConfirmed(episodeModal, position, true, "");
        } else {
            RemoveWatchListDialog removeVideoDialogFragment = RemoveWatchListDialog.newInstance(episodeModal, position, "");
            // The dialog's request code is the adapter position, and it reports back to this
            // fragment.
            removeVideoDialogFragment.setTargetFragment(this, position);
            if (getFragmentManager() != null)
                removeVideoDialogFragment.show(getFragmentManager(), RemoveWatchListDialog.class.getName());
        }
    }

    /**
     * Opens the more-options menu for an episode. With no network nothing happens, and a guest
     * whose rules bar the more menu gets the login popup instead.
     */
    @Override
    public void onActionClick(Object o, int position, String tabName) {
        if (!AppUtils.isNetworkConnected(mContext))
            return;

        if (AppUtils.isGuest()) {
            if(!GuestRules.INSTANCE.getMore_menu_option()){

                showLoginPopup("MORE_MENU");
                return;
            }

        }
        // The more menu opens only after geo validation answers. A geo error, or a response
        // without a body, counts as valid so the menu still opens.
        validateGeo((StandaloneEpisodeBean) o, new GeoCallback() {
            @Override
            public void onGeoResult(boolean isValid) {
                isGeoValid = isValid;
                showDialog(o, position);
            }

            @Override
            public void onGeoError() {
                isGeoValid = true;
                showDialog(o, position);
            }

            private void showDialog(Object o, int position) {
                MoreOptionsDialogFragment moreOptionsDialogFragment = MoreOptionsDialogFragment.newInstance((StandaloneEpisodeBean) o, position, "MY_FEED");
                moreOptionsDialogFragment.setTargetFragment(MyFeedVideosFragment.this, 102);
                if (getFragmentManager() != null)
                    moreOptionsDialogFragment.show(getFragmentManager(), MoreOptionsDialogFragment.class.getName());

            }
        });
    }

    /**
     * While casting, a third-party episode ("1") shows the YouTube error and any other opens
     * CommentsActivity with the episode's ids. Without casting, an intent for the host is built
     * and target_fragment selects 2 for third-party episodes and 1 otherwise.
     */
    private void openEpisode(StandaloneEpisodeBean episodeBean,View sharedElement,String imageUrl) {
        if (mSession.isCastSessionActive(mContext)) {
            if (episodeBean.getThirdParty().equals("1")) {
                AppUtils.showYoutubeError(mContext);
            } else {
                Intent in = new Intent(mContext, CommentsActivity.class);
                Bundle data = new Bundle();

                data.putString("category_id", episodeBean.getCategoryId());
                data.putString("serie_id", episodeBean.getSeriesId());
                data.putString("episode_id", episodeBean.getId());
                data.putString("season_id", episodeBean.getSeasonId());
                data.putString("PARENT_PAGE", "MY_FEED_PAGE");

                in.putExtras(data);
                startActivity(in);
            }
        } else {
            Intent in = new Intent();

            Bundle data = new Bundle();
            if (episodeBean.getThirdParty().equals("1")) {
                data.putInt("target_fragment", 2);
            } else {
                data.putInt("target_fragment", 1);
            }

            data.putString("PARENT_PAGE", "MY_FEED_PAGE");
            data.putString("category_id", episodeBean.getCategoryId());
            data.putString("serie_id", episodeBean.getSeriesId());
            data.putString("episode_id", episodeBean.getId());
            data.putString("season_id", episodeBean.getSeasonId());

            // Only the non-cast path passes the thumbnail URL, which launchIntent also receives.
            data.putString("EPISODE_THUMBNAIL_URL", episodeBean.getAspectMediumUrl());
            in.putExtras(data);
            launchIntent(sharedElement, in,imageUrl);
        }
    }

    /**
     * Lets the dialogs this fragment hosts reach the same download controller.
     */
    @Override
    public DownloadActions getDownloadController() {
        return mDownloadManager;
    }

    /**
     * Set when the quality dialog opens, so the download telemetry measures from that moment to
     * the queued download.
     */
    private long mDownloadStartTime;

    /**
     * Parses the episode's encrypted video file list into sources and opens the quality picker,
     * which reports back through onDownloadRequested.
     */
    private void showDownloadQuality(StandaloneEpisodeBean mEpisode, int position) {
        mDownloadStartTime = System.currentTimeMillis();
        DownloadVideoFragment2 sourcesFragment = DownloadVideoFragment2.newInstanceWithoutTag(AppUtils.parseVideoSources(mEpisode.getEncryptedVideoFiles()), position, mEpisode);
        sourcesFragment.setTargetFragment(this, 102);
        if (getFragmentManager() != null)
            sourcesFragment.show(getFragmentManager(), DownloadVideoFragment2.class.getName());
    }

    /**
     * Taps within 1000 ms of the previous accepted launch are ignored. mLastClickTime starts at
     * field creation, so taps in the first second after that are ignored too. Accepted launches go
     * through the host Navigator.
     */
    private void launchIntent(View sharedView, Intent intent, String imageUrl) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L)
            return;

        mLastClickTime = SystemClock.elapsedRealtime();
        if (sharedView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || TextUtils.isEmpty(imageUrl)) {
            ((Navigator) getActivity()).startActivityIntent(intent);
        } else
            ((Navigator) getActivity()).startActivityIntent(intent);
    }

    /**
     * Root layout for snackbars and the no-feed explore button, both assigned in setupViews.
     */
    private View root_view;
    private TextView txt_explore_btn;

    /**
     * Handles the more-menu choice. 13 deletes the local download, 1001 likes, 1002 downloads,
     * 1003 toggles the watchlist and 1004 shares. The guest check runs only when geo is valid, so
     * an invalid region always shows its snackbar first. For example, a guest choosing 1001 on a
     * blocked episode sees the geo message and not the login popup.
     */
    @Override
    public void onMoreItemSelected(StandaloneEpisodeBean episodeModal, int clickedItemId, int position) {
        switch (clickedItemId) {
            case 13:
                onRemoveConfirmed(episodeModal.getId(), position);
                break;
            case 1001:
                if (isGeoValid && AppUtils.isGuest()) {
                    showLoginPopup("LIKE_ACTION");
                } else {
                    if (!isGeoValid)
                        AppUtils.showSnackbar(getActivity(),root_view,getString(R.string.geo_res_liked));
                    else
                        likeEpisode(episodeModal, position);
                }
                break;
            case 1002:
                if (isGeoValid && AppUtils.isGuest()) {
                    showLoginPopup("VIDEO_DOWNLOAD");
                } else {
                    if (!isGeoValid)
                        AppUtils.showSnackbar(getActivity(),root_view,getString(R.string.geo_res_downloaded));
                    else
                        showDownloadQuality(episodeModal, position);
                }
                break;
            case 1003:

                if (isGeoValid && AppUtils.isGuest()) {
                    showLoginPopup("WATCHLIST");
                } else {
                    if (!isGeoValid)
                        AppUtils.showSnackbar(getActivity(),root_view,getString(R.string.geo_res_watchlist));
                    else
                        showWatchlistDialog(episodeModal, position);
                }
                break;
            case 1004:

                // Sharing is the one action a guest may do without logging in, when the guest
                // rules allow episode sharing.
                if (isGeoValid && AppUtils.isGuest()) {
                    if(!GuestRules.INSTANCE.getShare_episode()){
                        showLoginPopup("EPISODE_SHARE");
                        return;
                    }

                }
                if (!isGeoValid)
                    AppUtils.showSnackbar(getActivity(),root_view,getString(R.string.geo_res_shared));
                else
                    shareEpisode(episodeModal);
                break;
        }
    }

    /**
     * Removes the local download record for the episode, using the channel details page tag. Any
     * exception is ignored, and the adapter position is not used.
     */
    @Override
    public void onRemoveConfirmed(String episodeId, int adapterPosition) {
        try {
            mWatchHistory.deleteDownload(episodeId, "CHANNEL_DETAILS_PAGE");
        } catch (Exception e) {
        }
    }

    /**
     * The episode being shared, read later by loadShareUri, shareEpisode and the onStop telemetry.
     */
    StandaloneEpisodeBean selectedEpisodeBean;

    /**
     * Stores the chosen episode, then starts the image load that leads to the share sheet.
     */
    private void shareEpisode(StandaloneEpisodeBean episodeModal) {
        selectedEpisodeBean = episodeModal;
        if (selectedEpisodeBean == null)
            return;
        loadShareUri();
    }

    /**
     * Method for like the episode of the user
     */
    private void likeEpisode(StandaloneEpisodeBean episodeAdapterModel, int adapterPosition) {
        // The request names the episode by its category, series, season and episode ids.
        Map<String, Object> fields = new HashMap<>();
        fields.put("category_id", episodeAdapterModel.getCategoryId());
        fields.put("series_id", episodeAdapterModel.getSeriesId());
        fields.put("season_id", episodeAdapterModel.getSeasonId());
        fields.put("episode_id", episodeAdapterModel.getId());
        // The state at the time of the tap decides the request: a liked episode (1) sends "0" and
        // anything else sends "1". The same captured value drives the local update after the
        // reply.
        final int likedState = episodeAdapterModel.getIsLiked();
        fields.put("like", "" + (likedState == 1 ? "0" : "1"));
        mApiService.putLike(fields).enqueue(new Callback<PutLike>() {
            // The start time is taken when the callback object is created, just before enqueue,
            // and every telemetry call here uses it for duration.
            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(Call<PutLike> call, Throwable t) {
                AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LIKE", "put");
            }

            @Override
            public void onResponse(Call<PutLike> call, Response<PutLike> response) {

                try {
                    PutLike putLike = response.body();
                    if (putLike != null && putLike.getStatus().equals("success")) {
                        // The Firebase like_added event fires only when the episode was not liked
                        // before this request.
                        if (likedState == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, episodeAdapterModel.getName());
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, episodeAdapterModel.getId());
                            AppUtils.logAnalyticsEvent(mContext, "like_added", bundle);

                        }
                        // The local state is updated only while the adapter exists. The count
                        // comes from the server, and the liked flag is the inverse of the captured
                        // state. Example: likedState 0 gives isLiked 1 and the liked snackbar with
                        // a share action.
                        if (mAdapter != null) {
                            episodeAdapterModel.setLikes(putLike.getLikes());
                            episodeAdapterModel.setIsLiked(likedState == 1 ? 0 : 1);
                            mAdapter.updateItem(episodeAdapterModel, adapterPosition);
                            // Telemetry uses the server's isLiked to choose ADDED or REMOVED,
                            // while the local flag is set from the captured state.
                            Telemetry.logEventDelegate(getActivity().getApplicationContext(), "LIKE_ACTION",
                                    putLike.getIsLiked().equals("1") ? "ADDED" : "REMOVED",
                                    episodeAdapterModel.getId(),
                                    "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "MY_FEED_PAGE"));
                            // Keeps the downloads database copy of the episode in step with the
                            // new like state and count.
                            mWatchHistory.updateLikes(episodeAdapterModel.getId(), likedState == 1 ? "0" : "1", putLike.getLikes());
                            showShareOptions(likedState == 1 ? false : true, episodeAdapterModel);
                        }
                    } else {
                        // For a failed status, the message is the error data's English message
                        // when present, otherwise the body's message, and empty when there is no
                        // body.
                        Telemetry.logEventDelegate(getActivity().getApplicationContext(), "LIKE_ACTION",
                                "LIKE_ACTION",
                                episodeAdapterModel.getId(),
                                "EPISODE", System.currentTimeMillis() - startTime, "failure", putLike == null ? "" : putLike.getErrorData() != null ? putLike.getErrorData().getEnMessage() : "" + putLike.getMessage(), new JSONObject().put("source", "MY_FEED_PAGE"));
                        AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                }

                // Non-2xx responses are logged after the body handling, so a failed HTTP call can
                // both show the toast and log a failure.
                if (response != null && !response.isSuccessful()) {
                    String erroMessage = AppUtils.getErrorMessage(getActivity(), response);
                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", erroMessage, response.code(), call.request().url().toString(), "LIKE", "put");

                }

            }
        });
    }

    /**
     * Set while a share sheet is open, so onStop knows to log the share.
     */
    boolean mIsshareTriggered = false;
    /**
     * Used by launchIntent to drop taps within one second of the last accepted one.
     */
    long mShareStartTime, mLastClickTime = SystemClock.elapsedRealtime();

    /**
     * After a like, shows a snackbar whose action shares the episode the same way shareEpisode
     * does but with no image URI. After an unlike, shows the removed message.
     */
    public void showShareOptions(boolean isLiked, StandaloneEpisodeBean selectedEpisodeBean) {
        if (isLiked) {
            AppUtils.showLikedSnackbar(getActivity(), root_view, v -> {
                Telemetry.disableScreenTracking();

                String shortenUrl = AppUtils.getStringPref(mContext, getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://streamly.example/") + selectedEpisodeBean.getShortenToken();
                Bundle params = new Bundle();
                params.putString("category", "Share");
                params.putString("action", shortenUrl);
                FirebaseAnalytics.getInstance(mContext).logEvent("button_click", params);

                // The tapped episode becomes the selected one so onStop logs the share against it.
                this.selectedEpisodeBean = selectedEpisodeBean;
                mIsshareTriggered = true;
                mShareStartTime = System.currentTimeMillis();
                AppUtils.shareWithAnalytics(getActivity(), "Watch " + selectedEpisodeBean.getName() + " on Streamly ", selectedEpisodeBean.getName() + " " + shortenUrl, null, selectedEpisodeBean.getId(), selectedEpisodeBean.getName());
            });
        } else
            AppUtils.showSnackbar(getActivity(), root_view, getString(R.string.global_removed_from_like));
    }

    /**
     * Set by followUnFollowFromChannel and consumed by onCreateView to run the deferred first-page
     * load.
     */
    private boolean isReloadTriggered = false;

    /**
     * Sends the watchlist change for the episode; addToWatchLater true sends "1" and false sends
     * "0". The tab name is not used.
     */
    @Override
    public void onRemoveConfirmed(Object o, int position, boolean addToWatchLater, String tabName) {
        StandaloneEpisodeBean item = (StandaloneEpisodeBean) o;
        Map<String, Object> fields = new HashMap<>();
        fields.put("category_id", item.getCategoryId());
        fields.put("series_id", item.getSeriesId());
        fields.put("season_id", item.getSeasonId());
        fields.put("episode_id", item.getId());
        fields.put("watchlist", addToWatchLater ? "1" : "0");
        mApiService.putWatchList(fields).enqueue(new Callback<PutWatchList>() {
            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(Call<PutWatchList> call, Throwable t) {
                AppUtils.showToast(mContext, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "UPDATE_WATCHLIST", "put");

            }

            @Override
            public void onResponse(Call<PutWatchList> call, Response<PutWatchList> response) {

                try {
                    PutWatchList putWatchList = response.body();
                    if (putWatchList != null && putWatchList.getStatus().equals("success")) {
                        if (mAdapter != null) {
                            // The stored value follows the server's reply, not the request: "0"
                            // stays "0" and any other value becomes "1".
                            item.setAddedToWatchList(putWatchList.getWatchlist().equals("0") ? "0" : "1");
                            mAdapter.updateItem(item, position);
                            mWatchHistory.setAddToWatchlist(item.getId(), putWatchList.getWatchlist().equals("0") ? "0" : "1");
                        }

                        // The snackbar and telemetry treat only "1" as added, so any other value
                        // is reported as removed.
                        if (putWatchList.getWatchlist().equals("1")) {
                            showSnackbar(getString(R.string.global_added_to_watchlist));
                            Telemetry.logEventDelegate(mContext, "WATCHLIST", "ADDED", item.getId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "MY_FEED_PAGE").put("episode_name", item.getTelemetryData().getEnName()));

                        } else {
                            showSnackbar(getString(R.string.global_removed_from_watchlist));
                            Telemetry.logEventDelegate(mContext, "WATCHLIST", "REMOVED", item.getId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "MY_FEED_PAGE").put("episode_name", item.getTelemetryData().getEnName()));

                        }
                    } else
                        AppUtils.showToast(mContext, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                }

                // Non-2xx responses are also logged as API errors, after any toast.
                if (response != null && !response.isSuccessful()) {
                    String erroMessage = AppUtils.getErrorMessage(mContext, response);
                    Telemetry.logFailure(mContext, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", erroMessage, response.code(), call.request().url().toString(), "UPDATE_WATCHLIST", "put");
                }

            }
        });
    }

    /**
     * Queues a video download for the chosen source, together with its thumbnail and each
     * subtitle, into the chosen storage directory. The local database row is written only when the
     * video request is accepted. Any exception along the way is printed and the download is
     * dropped.
     */
    @Override
    public void onDownloadRequested(VideoSource source, int episodeIndex, Object o, String msisdn) {
        StandaloneEpisodeBean bean = (StandaloneEpisodeBean) o;

        try {

            String deviceInfo= DeviceInfo2.getDeviceInfo(getActivity());
            String videoUrl = source.getUrl();
            String resolution = source.getHeight() + "p";
            if (bean!=null) {
                // Only writable, non-null storage directories are candidates.
                File[] storageDirs = ColorResolver.getStorageDirs(getActivity(), null);
                ArrayList<String> externalFiles = new ArrayList<>();
                for (File file : storageDirs) {
                    if (file != null) {
                        if (file.canWrite())
                            externalFiles.add(file.getPath());
                    }
                }

                // The saved storage choice is an index into the writable list. When it is out of
                // range it falls back to 0; for example, two writable directories and a saved
                // choice of 2 use index 0.
                int selection = AppUtils.getIntPref(getActivity(), getString(R.string.setting), "storage_location", 0);
                if(!(externalFiles.size() > selection))
                    selection = 0;

                // Files go into an offline folder under the chosen directory, which is created
                // when it is missing.
                String videoFileName = (externalFiles.size() > 0 ? externalFiles.get(selection) : "") + "/offline";

                File theFile = new File(videoFileName);

                if (externalFiles.size() > 0 && !theFile.exists()) {
                    theFile.mkdir();
                }

                if (externalFiles.size() > 0) {
                    // The timestamp (yyyyMMddHHmmss.SSS) is the download id. The thumbnail uses
                    // "a" plus that id, and subtitle i uses "b", then i, then that id, so the
                    // files of one download share a suffix.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.getDefault());
                    String currentID = sdf.format(new Date());
                    boolean _wifiOnly = videodownloadmanager.DownloadPreferences.getInstance(getActivity()).isWifiOnly();
                    DownloadActions mTempDownload = DownloadActions.getInstance(getActivity());

                    // The video is queued with type 1, and the thumbnail and subtitles with type
                    // 0. The episode id must parse as an int, otherwise the outer catch ends the
                    // download.
                    long rowID = mTempDownload.enqueue(new DownloadRequest(videoUrl, theFile.getAbsolutePath(), currentID, 1, Integer.parseInt(bean.getId()), bean.getName(), false, resolution, deviceInfo, bean.getTelemetryData().getEnName()));

                    // Thumbnail image
                    mTempDownload.enqueue(
                            new DownloadRequest(bean.getAspectMediumUrl(), theFile.getAbsolutePath(), "a"+currentID, 0, Integer.parseInt(bean.getId()),
                                    bean.getName(), false, "", deviceInfo, bean.getTelemetryData().getEnName()));

                    JSONArray subtitleArray = new JSONArray();
                    ArrayList<Pair> subtitlePairs = new ArrayList<>();

                    // Subtitles come as a JSON array string; only entries with a non-blank src are
                    // kept, as (srclang, src) pairs.
                    if (!TextUtils.isEmpty(source.getSubtitles())) {
                        ArrayList<JSONObject> subtitleItems = new ArrayList<>();
                        JSONArray mSubTitlesInfo = new JSONArray(source.getSubtitles());
                        for (int i = 0; i < mSubTitlesInfo.length(); i++) {
                            subtitleItems.add(mSubTitlesInfo.getJSONObject(i));
                        }

                        if (subtitleItems.size() > 0)
                            for (JSONObject item : subtitleItems) {
                                if (!item.optString("src").trim().equals(""))
                                    subtitlePairs.add(Pair.create(item.optString("srclang"), item.optString("src")));
                            }
                    }

                    // Each subtitle is queued as its own file, and only its language goes into the
                    // array saved with the download row.
                    if (subtitlePairs.size() > 0) {
                        int subtitlePos = 0;
                        for (Pair subtitlePair : subtitlePairs) {
                            mTempDownload.enqueue(new DownloadRequest(subtitlePair.second.toString(), theFile.getAbsolutePath(), "b" + subtitlePos + currentID, 0, Integer.parseInt(bean.getId()), bean.getName(), false, "", deviceInfo, bean.getTelemetryData().getEnName()));
                            JSONObject sub = new JSONObject();
                            sub.put("language", subtitlePair.first.toString());
                            subtitleArray.put(sub);
                            ++subtitlePos;
                        }
                    }

                    // The row, snackbar and analytics depend on the video request's result, and -1
                    // skips them. The thumbnail and subtitle requests are queued either way.
                    if (rowID != -1) {
                        getWatchHistory().insertDownload(
                                currentID,
                                bean.getId(),
                                bean.getName(),
                                bean.getVideoDuration(),
                                bean.getDescription(),
                                bean.getAspectMediumUrl(),
                                AppUtils.buildEpisodeApiPath(bean.getCategoryId(), bean.getSeriesId(), bean.getSeasonId(), bean.getId()),
                                subtitleArray.toString(),
                                "0",
                                bean.getWatchedDuration(),
                                "" + bean.getIsLiked(),
                                "" + bean.getAddedToWatchList(),
                                bean.getLikes(),
                                bean.getComments(),
                                bean.getShortenToken(),
                                source.getSource(),
                                "" + selection,
                                bean.getTelemetryData().getEnName(),
                                resolution);
                        // The snackbar says queued when downloads are limited to Wi-Fi, and saving
                        // otherwise.
                        if (_wifiOnly)
                            AppUtils.showSavedSnackbar(getActivity(),root_view, getString(R.string.download_queued_for_download));
                        else
                            AppUtils.showSavedSnackbar(getActivity(),root_view, getString(R.string.download_saving_to_my_downloads));

                        Telemetry.logEventDelegate(getActivity().getApplicationContext(),
                                "VIDEO_DOWNLOAD", "QUEUE",
                                bean.getId(), "EPISODE",
                                System.currentTimeMillis() - mDownloadStartTime, "success", "",
                                new JSONObject().put("episode_name", bean.getTelemetryData() != null ? bean.getTelemetryData().getEnName() : "")
                                        .put("source", "MY_FEED_PAGE").put("res", resolution));

                        Bundle params = new Bundle();
                        params.putString("category", "VideoDownloadRequests");
                        params.putString("action", bean.getName()+" - "+resolution);
                        FirebaseAnalytics.getInstance(mContext).logEvent("VideoDownloadRequests", params);
                    }
                    // This controller instance is separate from mDownloadManager and is released
                    // here, after queuing.
                    mTempDownload.release();
                } else
                    Toast.makeText(getActivity(), R.string.global_no_external_storage_found, Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches channel details and, when the body reports success with a category, puts it into the
     * extras and replaces the current screen with ChannelDetailsFragment. Any other outcome only
     * logs a channel failure.
     */
    private void openChannelDetails(final String channel_name, final String category_id,
                                    HashMap<String, Object> extras) {
        Call<ChannelDetailsResponse> request = mApiService.getChannelDetails(category_id);
        request.enqueue(new Callback<ChannelDetailsResponse>() {

            long startTime = System.currentTimeMillis();

            @Override
            public void onResponse(Call<ChannelDetailsResponse> call, Response<ChannelDetailsResponse> response) {
                ChannelDetailsResponse channelDetailsResponse = response.body();
                if (channelDetailsResponse != null && "success".equalsIgnoreCase(channelDetailsResponse.getStatus())) {
                    if (channelDetailsResponse.getData() != null && channelDetailsResponse.getData().getCategory() != null) {
                        ChannelDetailsCategory category = channelDetailsResponse.getData().getCategory();
                        extras.put("CHANNEL_DETAILS_CATEGORY", category);
                        // The fragment tag is this fragment's tag followed by _DETAILS; for a tag
                        // of MY_FEED that gives MY_FEED_DETAILS.
                        mNavHost.replaceFragment(new ChannelDetailsFragment(), String.format("%s_DETAILS", getTag()), extras);
                        return;
                    }

                    Telemetry.getInstance().logChannelFailure(mContext, request.request().url().toString(), channel_name, category_id, "CATEGORY", startTime);
                    return;
                }
                Telemetry.getInstance().logChannelFailure(mContext, request.request().url().toString(), channel_name, category_id, "CATEGORY", startTime);

            }

            @Override
            public void onFailure(Call<ChannelDetailsResponse> call, Throwable t) {
                // Network failures are logged as API errors, and navigation does not happen.
                Telemetry.getInstance().logApiError(mContext, call.request().url().toString(), startTime, t.getMessage());
            }
        });
    }

    /**
     * This method is for validating whether the Geocode
     * of the particular episode selected by user is valid or invalid
     *
     * @param item     StandaloneEpisodeBean containing episode details
     * @param callback GeoCallback notified with the validation result
     */
    public void validateGeo(StandaloneEpisodeBean item, GeoCallback callback) {
        // Asks the server whether the episode is blocked for the user's location, using its
        // category, series, season and episode ids.
        Call<GeoValidate> theGeoValidation = mApiService.isGeoLocked(item.getCategoryId(), item.getSeriesId(), item.getSeasonId(), item.getId());

        long callTime = System.currentTimeMillis();
        theGeoValidation.enqueue(new Callback<GeoValidate>() {
            @Override
            public void onResponse(Call<GeoValidate> call, Response<GeoValidate> response) {

                // A response with a body reports its validity flag; a missing body, including most
                // HTTP errors, reports a geo error. A null callback is allowed and skipped.
                if (response != null && response.body() != null) {
                    GeoValidate geoValidate = response.body();
                    if (geoValidate != null && callback != null) {
                        callback.onGeoResult(geoValidate.isIsValid());
                    }
                } else if (callback != null) {
                    callback.onGeoError();
                }

                // Non-2xx responses are also logged, after the callback has already been notified.
                if (response != null && !response.isSuccessful()) {
                    String erroMessage = AppUtils.getErrorMessage(mContext, response);
                    Telemetry.logFailure(mContext, "API_ERROR", "API_ERROR", System.currentTimeMillis() - callTime, "API_ERROR", erroMessage, response.code(), call.request().url().toString(), "EPISODE_GEO_VALIDATOR", "get");
                }

            }

            @Override
            public void onFailure(Call<GeoValidate> call, Throwable t) {
                // On network failure the failure is logged first, then the callback receives a geo
                // error, which onActionClick treats as valid.
                Telemetry.logFailure(mContext, "API_ERROR", "API_ERROR", System.currentTimeMillis() - callTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "EPISODE_GEO_VALIDATOR", "get");
                if (callback != null)
                    callback.onGeoError();
            }
        });
    }
}
