/*
 * Shows a two-column staggered feed of tiles whose data lives in an activity-scoped
 * PlayfeedViewModel: the fragment observes the view model's list and end-of-page flag, rebuilds
 * the adapter (header first, then items) on each update, and asks for the next page when scrolling
 * reaches the end. Scroll position also drives the logo fade, the toolbar background and inline
 * preview autoplay, which is started through a delayed handler message and stopped on pause or
 * before navigation. Tile clicks are logged to Telemetry and routed by item type to a preview
 * activity, an episode screen, or season and channel fragments. Local broadcasts for filter
 * changes (registered between onStart and onStop) clear and reload the feed, and a download
 * broadcast (registered between onResume and onPause) shows a snackbar.
 */
package fragments.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import chromecast.activities.CommentsActivity;

import com.google.gson.Gson;
import com.mellenex.tvfplay.ContentPreviewActivity;
import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.EventTracker;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.viewmodel.PlayfeedViewModel;
import com.mellenex.tvfplay.ui.fragments.season.SeasonLandingFragment;

import customobjects.responces.channel.ChannelData;
import customobjects.responces.channeldetails.ChannelDetailsCategory;
import customobjects.responces.channeldetails.ChannelDetailsResponse;
import customobjects.responces.playfeed.PlayFeedResult;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUpdateDialogFragment;
import unnamed.BaseFeedFragment;
import androidx.core.content.ContextCompat;
import unnamed.DownloadDatabase;
import unnamed.ForceUpdateDialog;
import unnamed.ItemClickListener;
import unnamed.LocalBroadcaster;
import unnamed.Navigator;
import unnamed.ApiClient.ApiCallback;
import unnamed.PlayFeedAdapter;
import com.mellenex.tvfplay.model.signin.login.ProfileData;
import unnamed.ScrollerFactory;
import unnamed.SpacingItemDecoration;
import unnamed.Telemetry;
import android.transition.TransitionInflater;
import unnamed.VoidCallback;
import unnamed.ApiClient2;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.Logger;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

public class PlayFeedFragment extends BaseFeedFragment
        implements VoidCallback, ApiClient2.ResponseCallback, MainActivity.TabRefreshable, ApiCallback {

    /**
     * Set from the view model's end-of-page value (true when it equals 1) and reset when filters
     * change; while true the scroll listener stops requesting more pages.
     */
    private boolean endOfPage = false;
    private boolean isLoadingMore = false; // true while a feed request is in flight
    private View skeletonView = null;

    long startTimeMillis;
    /**
     * Adapter position of the last tile opened through the preview path; used to look up its view
     * holder for the shared transition.
     */
    int clickedPosition;
    LinearLayout noDataFiltersLayout;
    Button clearFiltersButton;
    ImageView logoView;
    private RecyclerView feedList;
    /**
     * Guards the check-and-set of isLoadingMore in the scroll listener so one arrival at the end
     * starts only one page request; the data observer clears isLoadingMore without taking this
     * lock.
     */
    private final Object scrollLock = new Object();
    private PlayFeedAdapter feedAdapter;
    private Navigator host;
    private DownloadDatabase sessionTracker;
    private ApiService apiService;
    private StaggeredGridLayoutManager layoutManager;
    BroadcastReceiver filterReceiver;
    /**
     * True until the first onResume of a signed-in (non-guest) user sends the profile request;
     * after that every resume runs checkAppUpdate instead.
     */
    private boolean profileFetchPending = true;
    private LinearLayout toolbarContainer;
    private ProfileData pendingState; // applied once the activity is created

    // true while the page is resumed and no item has been opened
    public boolean itemClickPending;

    /**
     * Kept from onCreateOptionsMenu so the filter receiver can swap the filter icon outside the
     * menu callbacks; while it is null the receiver skips the icon.
     */
    private Menu optionsMenu;

    // root layout, used as the snackbar anchor
    private CoordinatorLayout coordinatorRoot;

    private View rootView;

    // storing the current visible position
    private int visiblePosition = 1;

    // filter preferences
    SharedPreferences prefs;

    // ViewModel for storing the feed data
    PlayfeedViewModel viewModel2;

    // whether the first page load event is still to be sent
    private boolean telemetrySent = true;
    private unnamed.ApiClient profileApi;

    /**
     * Autoplay setting as last seen; onResume compares it with the current setting to decide
     * whether to rebind every tile, and it is saved and restored with the instance state.
     */
    private boolean autoPlayEnabled = false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment. Only the impression message is handled, and only while the fragment
     * is attached and visible; it then starts autoplay at visiblePosition.
     */
    private Handler impressionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == impressionMessageId && isAdded() && isVisible()) {
                // More than one item is required because position 0 is the header added by the
                // data observer, so a count of 1 means there are no tiles.
                if (feedAdapter != null && feedAdapter.getItemCount() > 1) {
                    feedAdapter.handleAutoPlay(visiblePosition, feedList);
                }
            }
        }
    };

    /**
     * Message code used both when posting the autoplay trigger and when removing it in onPause and
     * resetSession, so pending triggers are cancelled by the same code.
     */
    private int impressionMessageId = 112;

    // adding card click listener for opening the play feed items.
    private ItemClickListener itemClickListener = new ItemClickListener() {
        // Plain click path: tiles without a preview interrupt open directly from the start
        // (identifier 0); tiles with one go to ContentPreviewActivity through a shared-element
        // transition named "trans" plus the adapter position.
        @Override
        public void onItemClick(Object item, View view, int position) {
            // Marks that an item was opened; it becomes true again only in onResume.
            itemClickPending = false;
            // The adapter must pass a PlayFeedResult here; any other type throws
            // ClassCastException.
            PlayFeedResult playFeedItem = (PlayFeedResult) item;
            Log.d("PLAYFEEDITEM", playFeedItem.getName());
            trackTileClick(playFeedItem);
            if (!playFeedItem.isPreviewInterrupt()) {
                openItem(playFeedItem, view, 0L);
            } else {
                Intent ii = new Intent(context, ContentPreviewActivity.class);
                // Adapter position 0 is the header added before the items, so position - 1 is the
                // index in the feed list; the first tile at position 1 is sent as 0.
                ii.putExtra("CLICKED_POSITION", position - 1);
                ii.putExtra("CLICKED_CONTENT", playFeedItem);
                ii.putExtra("page_from", "PLAY_FEED_PAGE");
                clickedPosition = position;
                // The clicked view holder is kept in MainActivity's static field before the
                // shared transition starts.
                MainActivity.recycledViewHolder = feedList.findViewHolderForAdapterPosition(clickedPosition);

                // Calls releasePlayer for visiblePosition and removes any pending autoplay trigger
                // before the transition starts.
                resetSession();

                ((Navigator) context).startSharedTransition(ii.getExtras(), 0, view, "trans"+position);

            }
        }

        // Click path carrying an identifier, which openItem turns into a start offset (identifier
        // / 1000). Preview-interrupt video tiles skip the preview screen when autoplay is on;
        // every other preview-interrupt tile, a video with autoplay off or any non-video, goes to
        // ContentPreviewActivity. Unlike onItemClick, this path neither stores the view holder nor
        // calls resetSession.
        @Override
        public void onItemClickWithId(Object item, View view, int position, long identifier) {
            itemClickPending = false;
            PlayFeedResult playFeedItem = (PlayFeedResult) item;
            Log.d("PLAYFEEDITEM", playFeedItem.getName());
            trackTileClick(playFeedItem);
            if (!playFeedItem.isPreviewInterrupt()) {
                openItem(playFeedItem, view, identifier);
            } else {
                // getTileType() is compared with equals on the returned value, so
                // preview-interrupt tiles must carry a non-null tile type.
                if (playFeedItem.getTileType().equals("video") && AppUtils.isAutoPlayEnabled(context)) {
                    openItem(playFeedItem, view, identifier);
                } else if (playFeedItem.getTileType().equals("video") && !AppUtils.isAutoPlayEnabled(context)) {
                    // Transition names exist only from Lollipop (API 21) on; the name is set on
                    // the clicked view before the shared transition starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        view.setTransitionName("row_series_image");
                    }

                    Intent ii = new Intent(context, ContentPreviewActivity.class);
                    ii.putExtra("CLICKED_POSITION", position - 1);
                    ii.putExtra("CLICKED_CONTENT", playFeedItem);
                    ii.putExtra("page_from", "PLAY_FEED_PAGE");

                    ((Navigator) context).startSharedTransition(ii.getExtras(), 0, view, "trans"+position);

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        view.setTransitionName("row_series_image");
                    }

                    Intent ii = new Intent(context, ContentPreviewActivity.class);
                    ii.putExtra("CLICKED_POSITION", position - 1);
                    ii.putExtra("CLICKED_CONTENT", playFeedItem);
                    ii.putExtra("page_from", "PLAY_FEED_PAGE");

                    ((Navigator) context).startSharedTransition(ii.getExtras(), 0, view, "trans"+position);
                }
            }
        }
    };

    // shows a snackbar when a download has been saved
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // Only a download_status extra of 903 shows the snackbar; a missing extra reads as -1 and
        // is ignored. Exceptions, such as getString throwing after the fragment is detached, are
        // caught and printed.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getIntExtra("download_status", -1) == 903) {
                    AppUtils.showSnackbar(PlayFeedFragment.this.context, getSnackbarAnchor(),
                            PlayFeedFragment.this.getString(R.string.download_saved_to_my_downloads));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Makes the skeleton container visible and attaches the alpha animation from resources; called
     * from onCreateView and again when the filters change.
     */
    private void showSkeleton() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.skeleton_alpha_animation);
        rootView.findViewById(R.id.relativeLayout2).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.relativeLayout2).setAnimation(animation);
    }

    /**
     * Lets content draw under the status bar (stable, fullscreen layout flags) and clears the
     * bar's color; context must be an Activity or the cast throws. Below Lollipop nothing changes.
     */
    private void makeStatusBarTransparent() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            ((Activity) context).getWindow()
                    .setStatusBarColor(Color.TRANSPARENT);
        }

    }


    /**
     * Reads the app update preferences and shows {@link ForceUpdateDialog} (force) or
     * {@link AppUpdateDialogFragment} (once). A "once" update is shown again only when its
     * send time differs from the last stored one.
     */
    private void checkAppUpdate() {
        // Each of the three settings strings defaults to "" when unset, so with nothing stored
        // neither branch below runs.
        try {
            String updateApp = AppUtils.getStringPref(context, getString(R.string.setting),
                    "app_update_key_update_app", "");
            String forceUpdateSendTime = AppUtils.getStringPref(context, getString(R.string.setting),
                    "app_update_key_force_update_send_time", "");
            String message = AppUtils.getStringPref(context, getString(R.string.setting),
                    "app_update_key_update_app_message", "");

            // A "force" update keeps no stored marker, so its dialog is shown every time this
            // method runs.
            if (updateApp.equals("force")) {
                ForceUpdateDialog fub = ForceUpdateDialog.newInstance(message);
                fub.show(getChildFragmentManager(), ForceUpdateDialog.class.getName());
            } else if (updateApp.equals("once")
                    && !forceUpdateSendTime.equals(AppUtils.getStringPref(context,
                    getString(R.string.setting), "force_update_send_time", ""))) {
                // The send time is stored before the dialog shows, so the same "once" notice is
                // not repeated: key "T2" against stored "T1" saves "T2" and shows the dialog; the
                // next call finds them equal and shows nothing.
                AppUtils.savePreference(context, getString(R.string.setting),
                        "force_update_send_time", forceUpdateSendTime);
                AppUpdateDialogFragment dialog = AppUpdateDialogFragment.newInstance(message);
                dialog.show(getChildFragmentManager(), AppUpdateDialogFragment.class.getName());
            }
        } catch (Exception e) {
            // Any failure here, such as showing a dialog after the state is saved, is printed and
            // skipped so onResume carries on.
            e.printStackTrace();
        }
    }

    /**
     * Restarts the page load timer.
     */
    @Override
    public void refreshOnReturn() {
        // startTimeMillis is the start time passed with the PLAY_FEED event by the data observer,
        // so the load time is measured from this return.
        startTimeMillis = System.currentTimeMillis();
    }

    // Scrolls the feed back to the top.
    @Override
    public void execute() {
        // Does nothing before initViews has found the list or before onActivityCreated has set the
        // layout manager.
        if (feedList != null && feedList.getLayoutManager() != null) {
            feedList.getLayoutManager().smoothScrollToPosition(feedList, null, 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so feedList, logoView and toolbarContainer from initViews are
        // set, and feedAdapter from onCreate exists.
        super.onActivityCreated(savedInstanceState);

        if (pendingState != null) {
            setProfile(pendingState);
        }

        final int PLAY_CARD_SPAN_COUNT = 2;
        // Two vertical columns; the scroll listener reads column 0's first visible position from
        // this manager.
        layoutManager = new StaggeredGridLayoutManager(PLAY_CARD_SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL);

        SpacingItemDecoration spaceItem = new SpacingItemDecoration(context, R.dimen.channel_row_padding, R.dimen.empty_dimen,
                R.dimen.channel_row_padding, R.dimen.empty_dimen);

        feedList.setLayoutManager(layoutManager);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the list's own
        // size, so it can skip relayout of the parent.
        feedList.setHasFixedSize(true);
        feedList.addItemDecoration(spaceItem);
        feedList.setAdapter(feedAdapter);
        // over-scroll bounce along the list's own (vertical) axis
        ScrollerFactory.create(feedList, RecyclerView.VERTICAL);

        // On each scroll event this fades the logo, asks for the next page near the end and
        // switches the toolbar background; when scrolling stops it measures tile visibility for
        // autoplay.
        feedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalScroll = feedList.computeVerticalScrollOffset();
                // The fade runs over 250 - 40 = 210 offset units, using float division: an offset
                // of 105 gives 50 and alpha 0.5, and any offset past 210 leaves the logo fully
                // transparent.
                float toolbarAnimRange = (250 - 40);
                float offsetPercentage = totalScroll / toolbarAnimRange * 100;
                if (offsetPercentage <= 100) {
                    logoView.setAlpha(1.0F - offsetPercentage / 100);
                } else {
                    logoView.setAlpha(0);
                }

                // Despite its name, lastVisibleItem holds the total item count. pastVisibleItems
                // adds the first visible position in column 0 to the number of attached child
                // views; with 20 items, first visible 14 and 6 children it reaches 20 and a page
                // is requested.
                int lastVisibleItem = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.getChildCount();
                int[] firstVisibileItems = layoutManager.findFirstVisibleItemPositions((int[])null);
                int pastItem = 0;
                if(firstVisibileItems != null && firstVisibileItems.length > 0) {
                    pastItem = firstVisibileItems[0];
                }
                int pastVisibleItems = pastItem + visibleItemCount;
                synchronized (scrollLock) {
                    // Loads only when there is at least one tile besides the header, no request is
                    // in flight and the last page has not been reached.
                    if (feedAdapter.getItemCount() > 1 && pastVisibleItems >= lastVisibleItem && !isLoadingMore  && !endOfPage) {
                        if(AppUtils.isNetworkConnected(context)){
                            // Set before the request so repeated scroll events do not enqueue more
                            // pages; the data observer clears it when the next list arrives.
                            isLoadingMore = true;
                            viewModel2.loadMoreFeed();
                            // Appends an extra item built with the value 2 while the page loads;
                            // it disappears when the observer clears and rebuilds the adapter.
                            feedAdapter.addItem(new PlayFeedResult(2));
                        } else {
                            // Offline, nothing is requested; the next scroll event checks again.
                            isLoadingMore = false;

                        }

                    }
                }
                // Toggle toolbar background only when state actually changes.
                if (toolbarContainer != null && isAdded()) {
                    // The tag records the current background ("0" none, "1" gradient) so the
                    // resource is set only on a change; a tag holding neither value leaves the
                    // background as it is.
                    if (pastItem > 0 && "0".equals(toolbarContainer.getTag())) {
                        toolbarContainer.setBackgroundResource(R.drawable.actionbar_bg_gradient_light);
                        toolbarContainer.setTag("1");
                    } else if (pastItem <= 0 && "1".equals(toolbarContainer.getTag())) {
                        toolbarContainer.setBackgroundResource(0);
                        toolbarContainer.setTag("0");
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // This is to play preview video when scrolling finishes
                if(newState==0 && feedAdapter.items.size()>0) {
                    // Reached only at SCROLL_STATE_IDLE (0) with at least one item; any other
                    // state cancels autoplay in the else branch.
                    StaggeredGridLayoutManager lManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    if (lManager != null) {
                        // Both arrays are sized by the span count, but only column 0's entries
                        // bound the loop, which walks every position in between.
                        int[] visibleItems = lManager.findLastVisibleItemPositions(new int[lManager.getSpanCount()]);
                        int[] mostTopView = lManager.findFirstCompletelyVisibleItemPositions(new int[lManager.getSpanCount()]);
                        Rect parentBounds = new Rect();
                        recyclerView.getGlobalVisibleRect(parentBounds);

                        for (int i = mostTopView[0]; i <= visibleItems[0]; i++) {
                            Rect bounds = new Rect();
                            View view = lManager.findViewByPosition(i);
                            if (view == null) {
                                continue;
                            }
                            view.getGlobalVisibleRect(bounds);
                            int visiblePercent;
                            // Visible share of each tile: a tile reaching below the list uses list
                            // bottom minus tile top, otherwise tile bottom minus list top. A 400
                            // px tile with its top at 1700 and the list bottom at 2000 gives 300 *
                            // 100 / 400 = 75. A zero height yields 0 rather than dividing by zero.
                            if (bounds.bottom >= parentBounds.bottom) {
                                int visiblePart = parentBounds.bottom - bounds.top;
                                visiblePercent = view.getHeight() > 0 ? visiblePart * 100 / view.getHeight() : 0;
                            } else {
                                int visiblePart = bounds.bottom - parentBounds.top;
                                visiblePercent = view.getHeight() > 0 ? visiblePart * 100 / view.getHeight() : 0;
                            }

                            // Capped at 80, so a fully visible tile reports 80.
                            if (visiblePercent > 80) {
                                visiblePercent = 80;
                            }
                            // Only view type 0 tiles are reported; trackTileClick labels that type
                            // "PREVIEW".
                            if(feedAdapter.getItemViewType(i)==0) {
                                feedAdapter.onVisiblePercentChanged(i, visiblePercent, feedList);
                            }

                        }
                    }
                }else {
                    // Any drag or fling cancels autoplay.
                    feedAdapter.cancelAutoPlay();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The page load timer starts at attach; refreshOnReturn and the clear-filters button
        // restart it.
        startTimeMillis = System.currentTimeMillis();
        profileApi = new unnamed.ApiClient();
        new ApiClient2();
        sessionTracker = new DownloadDatabase(this.context);
        // Retrofit service used by loadChannelDetails.
        apiService = ApiClient.getApiRetrofit(this.context).create(ApiService.class);
        // The host activity must implement Navigator; otherwise this cast throws
        // ClassCastException during attach.
        host = (Navigator) context;

        AppUtils.getStringPref(this.context, getString(R.string.setting),
                getString(R.string.nct_privacy_policy), "");
        AppUtils.getStringPref(this.context, getString(R.string.setting),
                getString(R.string.nct_account_id), "");

        AppUtils.getStringPref(this.context, getString(R.string.setting),
                getString(R.string.ak_privacy_policy),"");
        AppUtils.getStringPref(this.context, getString(R.string.setting),
                getString(R.string.ak_account_id), "");
        // Filter selections are read from this private preferences file under "preference
        // languages" and "preference contents".
        prefs = context.getSharedPreferences("shared preferences content fileter", Context.MODE_PRIVATE);
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before the view exists so onResume can detect a change made in settings while
        // the user was away.
        autoPlayEnabled = AppUtils.isAutoPlayEnabled(context);
        AppStateManager.getInstance().updateCounts((HashMap) null);
        // Scoped to the activity, so the same view model and its loaded pages survive this
        // fragment being recreated.
        viewModel2 = ViewModelProviders.of(getActivity()).get(PlayfeedViewModel.class);

        // LiveData delivers only once this fragment is at least STARTED, so feedAdapter (assigned
        // at the end of onCreate) and skeletonView (found in onCreateView) exist when this runs,
        // including for the value set during the restore below.
        viewModel2.getData().observe(this, list -> {
            Log.d("ViewModelCheck", "data received");
            if (list != null && list.size()>0) {
                Log.d("ViewModelCheck", "data 1 =>  " + list.get(0).getName());
                Log.d("ViewModelCheck", "received data size " + list.size());

                // Each update replaces the whole adapter content (clear, header at position 0,
                // then the list), so every value must be the complete feed to show, not a single
                // page.
                feedAdapter.clearItems();
                feedAdapter.addHeader();
                feedAdapter.addItems(list);
                // Sent at most once per fragment state, and only when the context implements
                // EventTracker; the flag is saved in onSaveInstanceState, so a restored fragment
                // does not send the event again.
                if (telemetrySent) {
                    JSONObject metaInfo = new JSONObject();
                    if (context instanceof EventTracker) {
                        ((EventTracker) context).trackEvent("PLAY_FEED",
                                startTimeMillis, metaInfo);
                    }
                    telemetrySent = false;
                }

            } else {
                // A null or empty list shows the no-data layout for the active filters and logs
                // EMPTY_UI_RENDERED.
                showEmptyState(0L);
            }
            // Cleared for both outcomes so the scroll listener can ask again; the skeleton is
            // hidden either way.
            isLoadingMore = false;
            if (skeletonView != null) {
                skeletonView.setVisibility(View.GONE);
            }

        });

        viewModel2.getEndOfPage().observe(this, value -> {
            // value is an Integer compared after unboxing; 1 means the last page was reached, and
            // any other value re-enables paging.
            endOfPage = value == 1;
        });

        // Restore path: the saved list becomes both the observed value and the view model's full
        // list, and no request is made. Fresh path: the first page is requested and isLoadingMore
        // keeps the scroll listener from sending a second one.
        if (savedInstanceState != null) {
            Log.d("saveInstanceState", "playfeed -> from instance");
            List<PlayFeedResult> feeds = savedInstanceState.getParcelableArrayList("feeds");
            viewModel2.getData().setValue(feeds);
            // After a rotation the kept view model's list is the saved list itself, and stays.
            if (feeds != viewModel2.getAllData()) {
                viewModel2.getAllData().clear();
                viewModel2.getAllData().addAll(feeds);
            }
            // The preview-enabled list is rebuilt from the restored full list.
            viewModel2.preparePreviewEnabledList(viewModel2.getAllData());
            // getInt returns 0 when "eof" was not saved, which leaves paging enabled; a missing
            // "config" restores as null.
            viewModel2.getEndOfPage().setValue(savedInstanceState.getInt("eof"));
            viewModel2.setConfigData((HashMap) savedInstanceState.getSerializable("config"));
            Log.d("saveInstanceState", "playfeed -> config " + viewModel2.getConfigData());
            telemetrySent = savedInstanceState.getBoolean("flagtele");
            autoPlayEnabled = savedInstanceState.getBoolean("autoPlayStatus");
        } else {
            viewModel2.loadMoreFeed();
            isLoadingMore = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));
        }

        // Created after the observers are registered; the delivery note above explains why that
        // order holds.
        feedAdapter = new PlayFeedAdapter(context, itemClickListener, this);


    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before the base call, so getRootView() already returns it during
        // super.onCreateView.
        rootView = inflater.inflate(R.layout.fragment_play_feed_base, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // The status bar spacer is hidden below Lollipop, where makeStatusBarTransparent changes
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rootView.findViewById(R.id.status_view).setVisibility(View.GONE);
        }
        noDataFiltersLayout = (LinearLayout) rootView.findViewById(R.id.linNoDataContentFilters);
        clearFiltersButton = (Button) rootView.findViewById(R.id.btnClearAllFilters);
        // Empties both filter preferences and broadcasts "filter off", which lets filterReceiver
        // reload the feed while it is registered (between onStart and onStop). The Telemetry
        // duration covers only this handler's own work.
        clearFiltersButton.setOnClickListener(view -> {
            long startTime = System.currentTimeMillis();
            prefs.edit().putString("preference languages", "").apply();
            prefs.edit().putString("preference contents", "").apply();
            Intent filterOff = new Intent();
            filterOff.setAction("filter off");
            LocalBroadcaster.getInstance(context).sendBroadcast(filterOff);
            noDataFiltersLayout.setVisibility(View.GONE);
            Telemetry.logEvent(context, "PLAY_FEED", "CLEAR_ALL_FILTERS", "", "",
                    System.currentTimeMillis()-startTime, "success", "");
            // Restarts the load timer for the reload.
            startTimeMillis = System.currentTimeMillis();
        });
        // Initialize broadcastreciever
        filterReceiver = new BroadcastReceiver() {
            // Handles both "filter on" and "filter off": it sets the menu icon, then empties the
            // adapter and view model, shows the skeleton, re-adds the header and requests the
            // first page for the new filters.
            @Override
            public void onReceive(Context context, Intent intent) {

                // Change the icon according to broadcast
                if (optionsMenu != null) {
                    MenuItem item = optionsMenu.findItem(R.id.menuPlayfeed);
                    if (item != null) {
                        if (intent.getAction() == "filter off") {
                            item.setIcon(ContextCompat.getDrawable(PlayFeedFragment.this.context, R.drawable.filter_off));
                        } else {
                            item.setIcon(ContextCompat.getDrawable(PlayFeedFragment.this.context, R.drawable.filter_on));
                        }
                    }
                }

                // Hidden because the new request may return data; showEmptyState shows it again if
                // it does not.
                noDataFiltersLayout.setVisibility(View.GONE);
                // Clear all items in adapter
                feedAdapter.clear();
                // clear all data in viewModel
                viewModel2.clearDatas();

                // Display Skeleton
                skeletonView.setVisibility(View.VISIBLE);
                showSkeleton();

                // add header
                feedAdapter.addHeader();

                // Make the request again for feed's
                viewModel2.loadMoreFeed();
                // Reset so paging resumes for the new filters.
                endOfPage = false;
            }
        };

        // showSkeleton needs only rootView; skeletonView itself is found by initViews on the next
        // line.
        showSkeleton();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listen for filter changes
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("filter on");
        intentFilter.addAction("filter off");
        // Removed again in onStop, so filter changes sent while the fragment is stopped are not
        // received.
        LocalBroadcaster.getInstance(context).registerReceiver(filterReceiver, intentFilter);

    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister the local broadcast
        LocalBroadcaster.getInstance(context).unregisterReceiver(filterReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("CastButtonCheck", "playfeed onresume");

        ((AppCompatActivity) context).setSupportActionBar(toolbar);

        // Refresh the list when the autoplay setting changed
        if (autoPlayEnabled != AppUtils.isAutoPlayEnabled(context)) {
            // Rebinding every tile applies the new autoplay setting; the stored value is then
            // updated so this runs once per change.
            feedAdapter.notifyDataSetChanged();
            autoPlayEnabled = AppUtils.isAutoPlayEnabled(context);
        }

        // True while resumed and no item is open; cleared by clicks and by onPause.
        itemClickPending = true;


        if (feedAdapter != null && ((Navigator) context).isVisible()) {
            // Autoplay starts 300 ms after resume through impressionHandler, and only when the
            // host reports it is visible; onPause removes the message if it has not run yet.
            impressionHandler.sendEmptyMessageDelayed(impressionMessageId, 300L);
        }

        // The cast button is hidden when no cast session is active; it is never shown from here.
        if (!CastSessionHelper.getInstance().isCastSessionActive(context)) {
            setCastVisibility(View.GONE);
        }

        makeStatusBarTransparent();
        sessionTracker.open();

        // For a signed-in user whose tracked screen is already this page (screenName comes from
        // setLandingScreenName), only the screen time is updated; otherwise a new PLAY_FEED_PAGE
        // screen session starts.
        if (host.isLoggedIn() && Telemetry.screenState.getEventLabel().equals(screenName))
            Telemetry.updateScreenTime();
        else
            Telemetry.startScreenTracking("PLAY_FEED_PAGE", "PLAY_FEED_PAGE", "", "");

        setSwipeEnabled(false);

        // Paired with the unregister in onPause.
        LocalBroadcaster.getInstance(context).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));

        // Fetch the profile once for logged-in users, otherwise check for app updates
        if (!profileFetchPending || AppUtils.isGuest()) {
            // Guests always get the update check; a signed-in user gets it from the second resume
            // on.
            checkAppUpdate();
        } else {
            // Cleared before sending, so a failed request is not retried on later resumes; the
            // result arrives through onJsonResponse or onError under the tag "profile_api".
            profileFetchPending = false;
            profileApi.execute(context, "https://api-services.example/v2", "/api/profile", this, "profile_api", null, "PROFILE");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        itemClickPending = false;
        LocalBroadcaster.getInstance(context).unregisterReceiver(downloadReceiver);

        // A visiblePosition of 0 means there is no tile to release; the last argument here is
        // false, whereas resetSession passes true.
        if (feedAdapter != null && visiblePosition != 0) {
            // checking the visible position before releasing the player
            feedAdapter.releasePlayer(visiblePosition, feedList, false);
            impressionHandler.removeMessages(impressionMessageId);

        }

    }

    @Override
    public void onDestroy() {
        // Lets the adapter run its detach handling for the list before the fragment is destroyed.
        if(feedAdapter!=null && feedList!=null) {
            feedAdapter.onDetachedFromRecyclerView(feedList);
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items from other screens do not remain before the base class adds its
        // own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

        // Store options menu to change the icon
        optionsMenu = menu;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Change icon according to the filter
        String prefContent = prefs.getString("preference contents","");
        String prefLang = prefs.getString("preference languages", "");
        // Net effect: the icon is filter_off when both preferences are empty and filter_on when
        // either holds a value; a menu without the filter item is left unchanged.
        if(prefContent.equals("") && prefLang.equals("")) {
            if (menu.findItem(R.id.menuPlayfeed) == null) {
                MenuItem item = menu.findItem(R.id.menuPlayfeed);
                if (item != null) {
                    item.setIcon(ContextCompat.getDrawable(context, R.drawable.filter_off));
                }
            } else {

                MenuItem item = menu.findItem(R.id.menuPlayfeed);
                if (item != null) {
                    item.setIcon(ContextCompat.getDrawable(context, R.drawable.filter_off));
                }
            }
        } else {
            if (menu.findItem(R.id.menuPlayfeed) == null) {
                MenuItem item = menu.findItem(R.id.menuPlayfeed);
                if (item != null) {
                    item.setIcon(ContextCompat.getDrawable(context, R.drawable.filter_off));
                }
            } else {
                MenuItem item = menu.findItem(R.id.menuPlayfeed);
                if (item != null) {
                    item.setIcon(ContextCompat.getDrawable(context, R.drawable.filter_on));
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Make it clickable only when connection exist
        if (item.getItemId() == R.id.menuPlayfeed) {
            // The filter item asks the host to reload only when a network connection exists; both
            // paths still return the base result.
            if (!AppUtils.isNetworkConnected(context)) {
                return super.onOptionsItemSelected(item);
            } else {
                ((Navigator) context).reload();
                return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("saveInstanceState", "playfeed -> saved instance called");
        // Saves the view model's full list rather than the adapter's content, so onCreate can
        // restore every loaded page without a request.
        outState.putParcelableArrayList("feeds", viewModel2.getAllData());
        // eof and config are written only when set; onCreate then reads 0 and null for them.
        if(viewModel2.getEndOfPage().getValue()!=null) {
            outState.putInt("eof", (Integer) viewModel2.getEndOfPage().getValue());
        }
        if(viewModel2.getConfigData()!=null) {
            outState.putSerializable("config", viewModel2.getConfigData());
        }

        // Saving the telemetry flag keeps the PLAY_FEED event from being sent twice across
        // recreation.
        outState.putBoolean("flagtele", telemetrySent);
        outState.putBoolean("autoPlayStatus", autoPlayEnabled);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keep the skeleton only while there is no feed data yet
        if (viewModel2.getData().getValue() != null && ((List) viewModel2.getData().getValue()).size() > 0) {
            // Data already present, for example after a restore, hides the skeleton at once.
            skeletonView.setVisibility(View.GONE);
        } else {
            skeletonView.setVisibility(View.VISIBLE);
        }
        // The enter transition waits until the view tree is about to draw for the first time; the
        // listener stays registered and returns true, so every draw goes ahead.
        postponeEnterTransition();
        view.getViewTreeObserver().addOnPreDrawListener(() -> {
            startPostponedEnterTransition();
            return true;
        });
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Handled by viewmodel
    }

    @Override
    public void setLandingScreenName() {
        // Compared with Telemetry's current screen label in onResume.
        screenName = "PLAY_FEED_PAGE";
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    protected View getSnackbarAnchor() {
        // Anchor for the download snackbar; null until initViews runs.
        return coordinatorRoot;
    }

    //function for resetting the session
    public void resetSession() {

        // Same release as onPause but with true as the last argument; it also cancels a pending
        // autoplay trigger.
        if (feedAdapter != null && visiblePosition != 0) {
            feedAdapter.releasePlayer(visiblePosition, feedList, true);
            impressionHandler.removeMessages(impressionMessageId);
        }
    }

    public void findCastContainer() {
        // Posts the same delayed autoplay trigger as onResume, again only when the host is
        // visible.
        if (feedAdapter != null && ((Navigator) context).isVisible()) {
            impressionHandler.sendEmptyMessageDelayed(impressionMessageId, 300L);
        }
    }

    public void setUpToolbar(){
        // Hands autoplay scheduling to the adapter instead of going through impressionHandler.
        if (feedAdapter != null && ((Navigator) context).isVisible()) {
            feedAdapter.scheduleAutoPlay();
        }
    }

    private void loadChannelDetails(String categoryId) {
        // startTime measures the request for failure logging. Only a response whose status equals
        // "success", ignoring case, and that carries a category opens ChannelDetailsFragment;
        // other responses log an API failure with the request URL, and network errors log an
        // exception with the throwable's message.
        long startTime = System.currentTimeMillis();
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("PARENT_PAGE", "");
        Call call = apiService.getChannelDetails(categoryId);
        call.enqueue(new Callback<ChannelDetailsResponse>() {
            @Override
            public void onResponse(Call<ChannelDetailsResponse> detailsCall, Response<ChannelDetailsResponse> response) {
                ChannelDetailsResponse body = response.body();
                if (body != null && "success".equalsIgnoreCase(body.getStatus())) {
                    if (body.getData() != null && body.getData().getCategory() != null) {
                        ChannelDetailsCategory category = body.getData().getCategory();
                        ChannelData channelData = new ChannelData();
                        // Only the category id, as a string, and an empty image URL are set on the
                        // ChannelData passed on.
                        channelData.setChannelId("" + category.getId());
                        channelData.setIndexImageUrl("");
                        arguments.put("channel", channelData);
                        arguments.put("PARENT_PAGE", "PLAY_FEED_PAGE");
                        arguments.put("CHANNEL_DETAILS_CATEGORY", category);
                        // PARENT_PAGE was put as "" at the start and is overwritten just above, so
                        // the opened fragment receives PLAY_FEED_PAGE.
                        host.replaceFragment(new ChannelDetailsFragment(),
                                String.format("%s_DETAILS", "PLAY_FEED_FRAGMENT"), arguments);
                    } else {
                        Telemetry.getInstance().logApiFailure(context, call.request().url().toString(), "", "", "", startTime);
                    }
                } else {
                    Telemetry.getInstance().logApiFailure(context, call.request().url().toString(), "", "", "", startTime);
                }
            }

            @Override
            public void onFailure(Call<ChannelDetailsResponse> detailsCall, Throwable throwable) {
                Telemetry.getInstance().logApiException(context, detailsCall.request().url().toString(), startTime,
                        throwable.getMessage());
            }
        });
    }

    @Override
    protected void initViews(View view) {
        // Called at the end of onCreateView; every later step that touches feedList, skeletonView,
        // logoView, toolbarContainer or coordinatorRoot relies on these lookups.
        super.initViews(view);
        coordinatorRoot = view.findViewById(R.id.cl_root_view_playfeed);
        skeletonView = view.findViewById(R.id.play_feed_skeleton);
        feedList = view.findViewById(R.id.play_feed_list);
        toolbarContainer = view.findViewById(R.id.ll_toolbar_view);
        logoView = view.findViewById(R.id.ivTvfLogo);
    }

    public void setVisiblePosition(int visiblePostion){
        // Read by onPause, resetSession and the impression handler; 0 makes the first two skip
        // releasing.
        this.visiblePosition = visiblePostion;
    }


    void showEmptyState(long startTime) {
        // Shows the empty layout and logs the active filters. Languages, then genres, are joined
        // with commas, split and passed to MainActivity.joinSorted; "a,b" and "c" become
        // ["a","b","c"] before joining. With no language set the string starts with a comma, so
        // the split array begins with an empty entry.
        noDataFiltersLayout.setVisibility(View.VISIBLE);
        String filters = "";

        String prefLang = prefs.getString("preference languages", "");
        if(!prefLang.equals("")){
            filters += prefLang;
        }

        String prefGenre = prefs.getString("preference contents", "");

        if (!prefGenre.equals("")){
            filters += "," + prefGenre;
        }
        if(!filters.equals("")) {
            String[] tempFilters = filters.split(",");
            filters = MainActivity.joinSorted(tempFilters);
        }

        JSONObject feedMetaInfo = new JSONObject();
        try {
            feedMetaInfo.put("value", filters);
            feedMetaInfo.put("source", "PLAY_FEED_PAGE");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The logged duration is measured from the given startTime; the data observer passes 0.
        Telemetry.logEventWithMeta(context, "PLAY_FEED",
                "EMPTY_UI_RENDERED",
                "",
                "",
                System.currentTimeMillis()-startTime,
                "success",
                "",
                feedMetaInfo);
    }

    @Override
    public void setProfile(ProfileData state) {
    }

    @Override
    protected void onUpdateSuccess() {
    }

    private void trackTileClick(PlayFeedResult item) {
        // Types "category", "series" and "episode" map to their matching id and label; any other
        // type logs empty strings.
        String categoryId = "";
        String categoryType = "";
        if (item.getType().equals("category")) {
            categoryId = item.getCategoryId();
            categoryType = "CATEGORY";
        } else if (item.getType().equals("series")) {
            categoryId = item.getSeriesId();
            categoryType = "SERIES";
        } else if (item.getType().equals("episode")) {
            categoryId = item.getEpisodeId();
            categoryType = "EPISODE";
        }
        String viewType = "";
        // View types 0, 1 and 5 get labels; any other type is sent with an empty type label.
        switch (item.getItemViewType()){
            case 0:
                viewType = "PREVIEW";
                break;
            case 1:
                viewType = "POSTER";
                break;
            case 5:
                viewType = "COLLECTION";
                break;
        }

        JSONObject metaInfo = new JSONObject();
        try {
            metaInfo.put("source", "PLAY_FEED_PAGE");
            metaInfo.put("type", viewType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logged with the tile's name as the label and a zero duration.
        Telemetry.logEventWithMeta(context, "TILE", item.getName(),
                categoryId, categoryType, 0L,
                "success", "", metaInfo);
    }


    /**
     * Routes by item type: episodes open the episode screen (through CommentsActivity during a
     * cast session, otherwise through the host's startActivityIntent), series and seasons replace
     * this fragment with SeasonLandingFragment, and categories fetch channel details first. Any
     * other type does nothing.
     */
    private void openItem(PlayFeedResult item, View view, long identifier) {
        Logger.logDisabled("TAG","IMAGE LOAD PL F new " + new Gson().toJson(item));
        if (item.getType().equals("episode")) {

            Logger.logDisabled("TAG","IMAGE LOAD PL F " + new Gson().toJson(item));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                view.setTransitionName("episode_bg_trans");
            }

            Bundle bundle = new Bundle();
            bundle.putString("category_id", item.getCategoryId());
            bundle.putString("serie_id", item.getSeriesId());
            bundle.putString("season_id", item.getSeasonId() == null ? "" : item.getSeasonId());
            bundle.putString("episode_id", item.getEpisodeId() != null ? item.getEpisodeId() : "");
            bundle.putString("PARENT_PAGE", "PLAY_FEED_PAGE");
            bundle.putString("IMAGE_URL", item.getAspectMediumUrl());
            // identifier is divided by 1000: 45000 gives a CURRENT_POSITION of 45, and 0 stays 0.
            bundle.putLong("CURRENT_POSITION", identifier !=0 ? identifier/1000 : 0L);
            bundle.putBoolean("isCustomPreview", item.getPreviewInfo()!=null ? item.getPreviewInfo().getCustomPreview() : false);

            // During a cast session the bundle goes straight to CommentsActivity with no
            // target_fragment or thumbnail, and resetSession is not called.
            if (CastSessionHelper.getInstance().isCastSessionActive(context)) {
                Intent intent = new Intent(getActivity(), CommentsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {

                Intent intent = new Intent();
                // target_fragment is 2 only when getThirdParty() is exactly "1"; null or any other
                // value gives 1.
                if(item.getThirdParty()!=null && item.getThirdParty().equals("1"))
                    bundle.putInt("target_fragment", 2);
                else bundle.putInt("target_fragment", 1);

                // Poster tiles and view type 5 tiles pass the A4 medium image as the thumbnail;
                // all others pass the aspect medium one.
                if ((item.getTileType() != null) && item.getTileType().equals("poster")) {
                    bundle.putString("EPISODE_THUMBNAIL_URL", item.getA4MediumUrl());
                } else if ((item.getItemViewType() != null) && item.getItemViewType().equals(5)) {
                    bundle.putString("EPISODE_THUMBNAIL_URL", item.getA4MediumUrl());
                } else {
                    bundle.putString("EPISODE_THUMBNAIL_URL", item.getAspectMediumUrl());
                }
                intent.putExtras(bundle);
                // Releases the preview player before the host starts the episode screen.
                resetSession();
                ((Navigator) context).startActivityIntent(intent);
            }

        } else if (item.getType().equals("series")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                view.setTransitionName("row_series_image");
            }

            HashMap<String, Object> arguments = new HashMap<>();
            arguments.put("category_id", item.getCategoryId());
            arguments.put("series_id", item.getSeriesId());
            arguments.put("position", 0);
            arguments.put("PARENT_PAGE", "PLAY_FEED_PAGE");
            // Series open at position 0 under a _SERIES_DETAILS tag built with String.format; the
            // season case below passes a season id and sets neither position nor PARENT_PAGE.
            host.replaceFragment(new SeasonLandingFragment(), String.format("%s_SERIES_DETAILS",
                    "PLAY_FEED_FRAGMENT"), arguments);
        } else if (item.getType().equals("category")) {

            // Navigation waits for the channel details response, so nothing opens if that request
            // fails.
            loadChannelDetails(item.getCategoryId());


        }else if (item.getType().equals("season")) {
            HashMap<String, Object> arguments = new HashMap<>();
            arguments.put("category_id", item.getCategoryId());
            arguments.put("series_id", item.getSeriesId());
            arguments.put("season_id", item.getSeasonId());
            host.replaceFragment(new SeasonLandingFragment(), String.format("%s_SEASON_DETAILS", "PLAY_FEED_FRAGMENT"), arguments);
        }
    }

    @Override
    public void onJsonResponse(JSONObject response, String path,
                           String tag, Object extra, long timeTaken) {
        tag.equals("profile_api");
    }

    @Override
    public void onError(String path, String tag) {
        // Only failures tagged "LOGOUT_API" show a toast; errors for any other tag, including
        // "profile_api", are ignored here.
        if (tag.equals("LOGOUT_API")) {
            Toast.makeText(context, getString(R.string.global_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

}
