/*
 * Shows the user's feed of standalone series as a vertical, paged list and opens a series' season
 * page on tap. onCreate builds the adapter, registers for EventBus events and requests page 1
 * before any view exists; onCreateView binds the views and reloads if a follow change arrived in
 * the meantime. Guests whose rules exclude the feed get a sign-in panel instead. A successful
 * login publishes RefreshStackPages, which the RxEventBus subscription made in onViewCreated turns
 * into resetFeed. The page, loading and endReached fields are shared by the scroll listener,
 * resetFeed and the response callbacks.
 */
package fragments.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.signin.guest.GuestRules;
import com.mellenex.tvfplay.model.util.RefreshStackPages;
import com.mellenex.tvfplay.player.model.FollowUnFollowFromChannel;
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity;
import com.mellenex.tvfplay.ui.fragments.season.SeasonLandingFragment;
import com.mellenex.tvfplay.utils.RxEventBus;

import customobjects.responces.channeldetails.StandaloneSeriesBean;
import customobjects.responces.channeldetails.StandaloneSeriesResponse;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ItemClickListener;
import unnamed.Navigator;
import unnamed.StandaloneSeriesAdapter;
import unnamed.Telemetry;
import unnamed.ViewTransitionHelper;
import unnamed.VoidCallback;

import utilities.AppSession;
import utilities.AppUtils;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

public class MyFeedFragment2 extends Fragment implements ItemClickListener, VoidCallback {
    private boolean loading = false;
    private boolean endReached = false;
    private int page = 1;
    private Context context;
    private RecyclerView recyclerView;
    private ApiService apiService;
    private StandaloneSeriesAdapter adapter;
    private RelativeLayout noFeedLayout;
    /**
     * Subscription to RxEventBus. It is made in onViewCreated and disposed in onDestroyView, so it
     * lives as long as the view.
     */
    private io.reactivex.rxjava3.disposables.Disposable refreshDisposable;
    private Navigator navigator;
    private View rootView;
    /**
     * Set by a follow or unfollow event; the next onCreateView clears it and reloads the feed.
     */
    private boolean refreshPending;

    public MyFeedFragment2() {
    }

    public static MyFeedFragment2 newInstance() {
        return new MyFeedFragment2();
    }

    /**
     * Goes up one level first, then opens the login popup with request code 11228, which
     * onActivityResult matches.
     */
    private void openLogin(String s) {
        ((Navigator) context).navigateUp();
        startActivityForResult(LoginPopupActivity.Companion.createIntent(context, "MY_FEED_PAGE", s), 11228);
    }

    @Subscribe
    public void followUnFollowFromChannel(FollowUnFollowFromChannel event) {
        Log.d("myfeedstatus", "followUnFollowFromChannel: called");
        adapter.clearItems();
        page = 1;
        refreshPending = true;
    }

    @Override
    public void execute() {
        if (recyclerView != null &&
                recyclerView.getLayoutManager() != null)
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
    }

    @Override
    public void onActivityCreated(
            Bundle savedInstanceState
    ) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the login request started by openLogin whose STATUS extra is success,
        // compared without case. The published event reaches every RxEventBus subscriber,
        // including this fragment's own subscription.
        if (requestCode == 11228
                && data != null
                && data.getStringExtra("STATUS").equalsIgnoreCase("success")) {
            RxEventBus.instance.publish(new RefreshStackPages(true));
        }
    }


    @Override
    public void onAttach(Context hostContext) {
        super.onAttach(hostContext);
        context = hostContext;
        apiService = ApiClient.getApiRetrofit(hostContext).create(ApiService.class);
        navigator = (Navigator) context;
    }

    @Override
    public void onCreate(
            Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
        // The adapter and the EventBus registration last as long as the fragment, not the view,
        // and onDestroy unregisters.
        adapter = new StandaloneSeriesAdapter(context, this);
        EventBus.getDefault().register(this);
        // The first request goes out before the view exists.
        loadSeriesPage(page);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_channel_details_tab_list, container, false);
        bindViews(rootView);
        // Each new view resumes scroll paging while keeping the adapter's rows and the current
        // page.
        loading = false;
        endReached = false;
        if (refreshPending) {
            refreshPending = false;
            loadSeriesPage(page);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any RefreshStackPages event restarts the feed from page 1, and errors in the stream are
        // only printed.
        refreshDisposable = RxEventBus.instance.subscribe(event -> {
                    if (event instanceof RefreshStackPages) {
                        resetFeed();
                    }
                    return Unit.INSTANCE;
                },
                throwable -> {
                    throwable.printStackTrace();
                    return Unit.INSTANCE;
                });
    }

    private void loadSeriesPage(final int page) {
        Log.d("myfeeduserVideos", "callUserSeriesApi: " + page);
        // Guests whose rules exclude the feed never reach the network; the parent MyFeedFragment
        // is asked to initSession instead.
        if (AppUtils.isGuest() && !GuestRules.INSTANCE.getMy_feed()) {
            if (getParentFragment() != null) {
                ((MyFeedFragment) getParentFragment()).initSession();
            }
            return;
        }

        final long start_time = System.currentTimeMillis();
        // The page number is sent as a string.
        Call<StandaloneSeriesResponse> call = apiService.getUserFeedSeries("" + page);
        call.enqueue(new Callback<StandaloneSeriesResponse>() {
            @Override
            public void onResponse(
                    Call<StandaloneSeriesResponse> call,
                    Response<StandaloneSeriesResponse> response
            ) {
                StandaloneSeriesResponse feedResponse;
                if (response != null) {
                    feedResponse = response.body();
                    if (feedResponse != null && feedResponse.getStatus().equals("success")) {
                        final List<StandaloneSeriesBean> seriesList = feedResponse.getData().getStandaloneSeries().getStandaloneEpisodeList();
                        // Each non-empty page first calls removeFooter, then appends rows
                        // with view type 2. A StandaloneSeriesBean(0) is appended while
                        // getEndOfPage() is 0.
                        if (seriesList.size() > 0) {
                            noFeedLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.removeFooter();
                            for (StandaloneSeriesBean episodesBean : seriesList) {
                                episodesBean.setViewType(2);
                                adapter.addItem(episodesBean);
                            }
                            if (feedResponse.getData().getStandaloneSeries().getEndOfPage() == 0) {
                                StandaloneSeriesBean standaloneSeriesBean = new StandaloneSeriesBean(0);
                                adapter.addItem(standaloneSeriesBean);
                            }
                        } else {
                            // Reads the field, so the no-feed layout appears only for an empty
                            // first page; an empty later page just ends paging.
                            if (MyFeedFragment2.this.page == 1) {
                                noFeedLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            endReached = true;
                        }
                        adapter.notifyDataSetChanged();
                        // Uses the requested page, not the field. Only a success body, even an
                        // empty one, advances the page.
                        MyFeedFragment2.this.page = page + 1;
                    } else if (!response.isSuccessful()) {
                        final String errorMessage = AppUtils.getErrorMessage(getActivity(), response);
                        Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR",
                                System.currentTimeMillis() - start_time, "API_ERROR", errorMessage,
                                response.code(), call.request().url().toString(), "MY_FEED", "get"
                        );
                    }
                }
                // Reset on every response; the parent is then told whether the no-feed layout is
                // showing.
                MyFeedFragment2.this.loading = false;
                if (getParentFragment() != null) {
                    ((MyFeedFragment) getParentFragment()).onTelemetryEvent(111, noFeedLayout.getVisibility() == View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<StandaloneSeriesResponse> call, Throwable t) {
                // The page stays the same, so the next trigger requests it again.
                loading = false;
                Telemetry.logFailure(
                        getActivity(), "API_ERROR", "API_ERROR",
                        System.currentTimeMillis() - start_time, "API_ERROR", t.getMessage(),
                        -1, call.request().url().toString(), "MY_FEED", "get"
                );
            }
        });
    }

    /**
     * Rebinds first so the guest check runs again, for example hiding the sign-in panel after a
     * login. It then clears the rows and paging state and requests page 1.
     */
    private void resetFeed() {
        bindViews(rootView);
        adapter.clearItems();
        page = 1;
        loading = false;
        endReached = false;
        loadSeriesPage(page);
    }

    private void bindViews(View itemView) {

        RelativeLayout rlGuestUI = itemView.findViewById(R.id.rlGuestUI);
        // For guest-gated users, the sign-in panel is shown and the method returns before the
        // list, the empty layout and the explore button are wired.
        if (AppUtils.isGuest() && !GuestRules.INSTANCE.getMy_feed()) {
            TextView txtSignIn = itemView.findViewById(R.id.txtSignIn);
            rlGuestUI.setVisibility(View.VISIBLE);

            txtSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rechecked on click, since the guest state may have changed after binding.
                    if (AppUtils.isGuest()) {
                        openLogin("DEFAULT");
                    }
                }
            });
            return;
        } else {
            rlGuestUI.setVisibility(View.GONE);
        }
        recyclerView = itemView.findViewById(R.id.rv_videos_series_list);
        recyclerView.setHasFixedSize(true);
        noFeedLayout = itemView.findViewById(R.id.rl_no_feed_layout);
        TextView exploreBtn = itemView.findViewById(R.id.txt_explore_btn);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The same adapter is reused across views, so rows kept from before show at once.
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItems = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount() + firstVisibleItem;
                // Fires when visibleItemCount, which is firstVisibleItem plus getChildCount(), equals
                // totalItems. For example, 8 + 2 against 10 triggers a fetch. A count of 0 never
                // triggers.
                if (visibleItemCount == totalItems && !loading && visibleItemCount > 0 && !endReached) {
                    // Offline, loading stays false so a later scroll can try again.
                    if (AppUtils.isNetworkAvailable(context)) {
                        loading = true;
                        loadSeriesPage(page);
                    } else
                        loading = false;
                }
            }
        });

        exploreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("PARENT_PAGE", "MY_FEED_PAGE");
                // Opens search with MY_FEED_PAGE as the parent page.
                navigator.replaceFragment(new SearchFragment(), "SEARCH_FRAGMENT", map);
            }
        });
    }

    @Override
    public void onItemClick(Object item, View view, int position) {
        // Reports a subscription change of false to AppSession before each series is opened.
        AppSession.getInstance().onSubscriptionChanged(false);
        StandaloneSeriesBean episodesBean = (StandaloneSeriesBean) item;
        openSeriesDetails(episodesBean, view, position);
    }

    @Override
    public void onItemClickWithId(Object item, View view, int position, long id) {

    }

    private void openSeriesDetails(
            StandaloneSeriesBean item,
            View sharedImageView,
            int adapterPosition
    ) {
        // Skips navigation before the fragment is attached or once it is detached.
        if (context != null && this.isAdded()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("category_id", item.getCategoryId());
            map.put("series_id", item.getId());
            map.put("is_from_channel_details", true);
            map.put("position", adapterPosition);
            map.put("PARENT_PAGE", "MY_FEED_PAGE");
            map.put("event_label", "MY_FEED_PAGE");
            // getTelemetryData() is dereferenced, so each clicked bean needs telemetry data.
            map.put("event_name", item.getTelemetryData().getEnName());
            map.put("meta_data", item.getTelemetryData().getEnEpisodeId());
            map.put("meta_key", "SERIES");
            // On API 21 and above, the clicked view gets the transition name row_series_image, the
            // same string used as the image key in the map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                map.put("row_series_image", item.getA4MediumUrl());
                ViewTransitionHelper.setTransitionName(sharedImageView, "row_series_image");
            }
            // The tag resolves to MY_FEED_FRAGMENT_SEASON_DETAILS.
            navigator.replaceFragment(new SeasonLandingFragment(), String.format("%s_SEASON_DETAILS", "MY_FEED_FRAGMENT"), map);
        }
    }


}
