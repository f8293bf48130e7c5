/*
 * Shows the channels a user follows as a horizontal, paged RecyclerView and opens a channel's
 * details on tap. onAttach supplies the context, ApiService and navigation hooks, and onCreateView
 * binds the views; bindViews then calls reloadFeed, which requests page 1. Each loadFollowingPage
 * response appends rows, adds an extra bean while getEndOfPage() is 0, and advances page. The
 * scroll listener requests the next page once the last row is on screen. The loading and
 * endReached flags are shared by the scroll listener, reloadFeed and the response callbacks, and
 * they keep the listener from starting a second request while one is pending or after an empty
 * page.
 */
package fragments.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

import customobjects.responces.channel.ChannelData;
import customobjects.responces.channeldetails.ChannelDetailsCategory;
import customobjects.responces.channeldetails.ChannelDetailsResponse;
import customobjects.responces.myfollowing.MyFollowingFeedsBean;
import customobjects.responces.myfollowing.MyFollowingFeedsResponse;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ActivityCallbacks;
import unnamed.FollowingAdapter;
import unnamed.ItemClickListener;
import unnamed.ItemSpacingDecoration;
import unnamed.Navigator;
import unnamed.Telemetry;

import utilities.Logger;
import utilities.AppUtils;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

public class FollowingFragment extends EmptyStateFragment implements ItemClickListener {
    /**
     * Next page number to request. It starts at 1 and rises by one per success response.
     */
    private int page = 1;
    private Context context;
    private RecyclerView recyclerView;
    private ApiService apiService;
    private Navigator navigator;
    private FollowingAdapter adapter;
    private ActivityCallbacks listener;
    private TextView categoryName;
    LinearLayoutManager layoutManager;

    /**
     * loading is true while a page request is pending. endReached turns true after an empty page
     * and stops further scroll-triggered loads.
     */
    boolean loading, endReached;

    public FollowingFragment() {
    }

    /**
     * Stores the title under "title_name", which the response handler and updateVisibility read
     * back as the header text.
     */
    public static FollowingFragment newInstanceWithTitle(String title) {
        FollowingFragment f = new FollowingFragment();
        Bundle args = new Bundle();
        args.putString("title_name", title);
        f.setArguments(args);
        return f;
    }

    /**
     * Starts the feed over: the flags and page are reset, the adapter is emptied, and page 1 is
     * requested only when the network is up. Offline, the list stays empty and loading stays
     * false.
     */
    private void reloadFeed() {
        endReached = false;
        loading = false;
        page = 1;
        adapter.clearItems();
        if (AppUtils.isNetworkAvailable(context)) {
            loading = true;
            loadFollowingPage();
        }
    }

    /**
     * Clears the paging state without touching the adapter.
     */
    private void resetState() {
        loading = false;
        endReached = false;
        page = 1;
    }

    @Override
    public void onAttach(Context hostContext) {
        super.onAttach(hostContext);
        context = hostContext;
        apiService = ApiClient.getApiRetrofit(hostContext).create(ApiService.class);
        try {
            // If the context cast fails, the exception also skips the parent-fragment cast, so
            // navigator and listener both stay null; later code checks them for null. A null
            // parent fragment casts to null without any exception.
            navigator = (Navigator) context;
            listener = (ActivityCallbacks) getParentFragment();
        } catch (ClassCastException e) {
            Logger.logDisabled("Interface Not found",
                    new ClassCastException(context.toString() + " must implement MyInterface ").getMessage());
        }
    }


    @Override
    public void onCreate(
            Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // resetState runs before bindViews, whose reloadFeed repeats the reset and issues the
        // first request.
        View view = inflater.inflate(R.layout.fragment_saved_episode_list_portrait_v2, container, false);
        resetState();
        bindViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets up the empty-state message and icon. The response handler later decides through
        // updateVisibility whether the empty container or the list is shown.
        showEmptyState(context.getString(R.string.empty_following), R.drawable.ic_empty_channels_icon);
    }

    /**
     * Callers set loading to true before calling this, and both callbacks set it back to false.
     */
    public void loadFollowingPage() {

        Call<MyFollowingFeedsResponse> call = apiService.getMyChannelFollowing(page);
        Logger.logDisabled("FollowingURL", call.request().url().toString());

        call.enqueue(new Callback<MyFollowingFeedsResponse>() {
            // Captured when the callback is created, so logged durations cover the whole round
            // trip.
            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(Call<MyFollowingFeedsResponse> call, Throwable t) {

                loading = false;
                Logger.logDisabled("Channel Failure", t.getMessage());
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "FOLLOWED_CHANNELS", "get");
            }

            @Override
            public void onResponse(
                    Call<MyFollowingFeedsResponse> call,
                    Response<MyFollowingFeedsResponse> response
            ) {

                // Notifies the parent callbacks on every response, whatever its content.
                if (listener != null)
                    listener.onPageChanged(View.GONE, 104);

                if (response != null) {
                    MyFollowingFeedsResponse channelResponse = response.body();
                    if (channelResponse != null && channelResponse.getStatus().equals("success")) {
                        // An empty first page means the user follows nothing, so the empty state
                        // is shown and paging stops. An empty later page reaches the else branch
                        // below instead.
                        if (page == 1 && channelResponse.getData().getMyFollowingFeeds().getMyFollowingFeedsBeanList().size() == 0) {
                            updateVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                            endReached = true;
                        } else {
                            // Sets the header to the title argument whenever rows may be shown.
                            if (getArguments() != null) {
                                categoryName.setText(getArguments().getString("title_name"));
                            }
                            final List<MyFollowingFeedsBean> seriesList = channelResponse.getData().getMyFollowingFeeds().getMyFollowingFeedsBeanList();

                            if (seriesList.size() > 0) {
                                // removeLoadingItem runs before any new row is added, and the
                                // MyFollowingFeedsBean(0) is added only after them, so that extra
                                // bean ends up last.
                                adapter.removeLoadingItem();
                                for (MyFollowingFeedsBean followingFeedsBean : seriesList) {
                                    followingFeedsBean.setViewType(2);
                                    adapter.addItem(followingFeedsBean);
                                }
                                // While getEndOfPage() is 0, endReached stays false and an extra
                                // bean built with 0 goes at the end.
                                if (channelResponse.getData().getMyFollowingFeeds().getEndOfPage() == 0) {
                                    MyFollowingFeedsBean bean = new MyFollowingFeedsBean(0);
                                    adapter.addItem(bean);
                                }
                            } else {
                                // A later page with no rows ends paging without showing the empty
                                // state.
                                endReached = true;
                                adapter.removeLoadingItem();
                            }
                            // Redraws the whole list and switches from the empty container to the
                            // list.
                            adapter.notifyDataSetChanged();
                            updateVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);
                        }
                    } else {
                        // A missing body or a non-success status blanks the header but leaves the
                        // list and the flags alone.
                        categoryName.setText("");
                    }
                } else {
                    categoryName.setText("");
                }
                // HTTP errors are logged with their status code, while onFailure logs -1 instead.
                if (response != null && !response.isSuccessful()) {
                    final String errorMessage = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR",
                            System.currentTimeMillis() - startTime, "API_ERROR", errorMessage,
                            response.code(), call.request().url().toString(), "FOLLOWED_CHANNELS", "get"
                    );
                }
                // Advances only after a success response, so a failed page is requested again.
                if (response != null && response.isSuccessful() && response.body() != null
                        && "success".equals(response.body().getStatus()))
                    page = page + 1;
                // Cleared for every response, successful or not, so the scroll listener can fire
                // again.
                loading = false;
            }
        });
    }

    /**
     * Reattaches the adapter. It does nothing before bindViews has run.
     */
    public void refreshAdapter() {
        if (recyclerView != null && adapter != null)
            recyclerView.setAdapter(adapter);
    }
    private void bindViews(View itemView) {

        categoryName = itemView.findViewById(R.id.category_name);

        LinearLayout rootParent = itemView.findViewById(R.id.root_parent);

        recyclerView = itemView.findViewById(R.id.serie_episode_list);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Item spacing of 0 dp and 5 dp, converted to pixels for this context.
        recyclerView.addItemDecoration(new ItemSpacingDecoration((int) AppUtils.dpToPx(context, 0.0F), (int) AppUtils.dpToPx(context, 5.0F)));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Adds firstVisibleItem and getChildCount(); when that sum reaches totalItems, the
                // last row is on screen. For example, a first visible item of 7 with 3 children
                // against 10 items requests the next page. With no children the sum is not
                // positive, so nothing fires.
                int totalItems = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount() + firstVisibleItem;
                if (visibleItemCount == totalItems && !loading && visibleItemCount > 0 && !endReached) {
                    // Offline, loading is kept false so a later scroll can try again.
                    if (AppUtils.isNetworkAvailable(context)) {
                        loading = true;
                        loadFollowingPage();
                    } else
                        loading = false;
                }
            }
        });
        adapter = new FollowingAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);

        // Must follow the adapter assignment, because reloadFeed calls adapter.clearItems().
        reloadFeed();
    }

    /**
     * An emptyView of VISIBLE reports page 114 to the parent callbacks. A recycler_fav of GONE
     * shows the empty container and the header, titled by the argument or by FOLLOWING. Any other
     * value hides the container and gives the header the list's visibility.
     */
    private void updateVisibility(int loadingView, int errorView, int emptyView, int recycler_fav) {
        if (emptyView == View.VISIBLE) {

            if (listener != null) {
                listener.onPageSelected(114);
            }
        }
        recyclerView.setVisibility(recycler_fav);
        if (recycler_fav == View.GONE) {
            categoryName.setVisibility(View.VISIBLE);
            showEmptyContainer();
            if (getArguments() != null) {
                categoryName.setText(getArguments().getString("title_name"));
            } else {
                categoryName.setText("FOLLOWING");
            }
        } else {
            hideEmptyContainer();
            categoryName.setVisibility(recycler_fav);
        }
    }


    @Override
    public void onItemClick(Object item, View view, int position) {
        // Only the channel id is copied from the clicked bean. The channel and PARENT_PAGE go into
        // the map, which openChannelDetails extends with the fetched category.
        MyFollowingFeedsBean channelChannelItemsBean = (MyFollowingFeedsBean) item;
        if (navigator != null) {

            ChannelData channelItem = new ChannelData();

            channelItem.setChannelId(channelChannelItemsBean.getId());

            //dummy values
            channelItem.setIndexImageUrl("");

            //send object channel to channelDetails page
            HashMap<String, Object> map = new HashMap<>();
            map.put("channel", channelItem);
            map.put("PARENT_PAGE", "FOLLOWING");

            openChannelDetails(channelItem.getChannelName(), channelItem.getChannelId(), map);
        }
    }

    @Override
    public void onItemClickWithId(Object item, View view, int position, long id) {

    }

    /**
     * Fetches the channel's details and navigates only when the status is success (compared
     * without case) and both data and category are present. Any other response, or a failure,
     * leaves the screen unchanged.
     */
    private void openChannelDetails(
            String cName,
            final String cId,
            final HashMap<String, Object> map
    ) {

        long startTime = System.currentTimeMillis();

        Call<ChannelDetailsResponse> call = apiService.getChannelDetails(cId);

        Logger.logDisabled("TVFPlay", "ListURL : " + call.request().url());
        call.enqueue(new Callback<ChannelDetailsResponse>() {
            @Override
            public void onResponse(
                    Call<ChannelDetailsResponse> call,
                    Response<ChannelDetailsResponse> response
            ) {

                ChannelDetailsResponse channelDetailsResponse = response.body();

                if (channelDetailsResponse != null && "success".equalsIgnoreCase(channelDetailsResponse.getStatus()) && channelDetailsResponse.getData() != null && channelDetailsResponse.getData().getCategory() != null) {


                    ChannelDetailsCategory channelDetailsCategory = channelDetailsResponse.getData().getCategory();
                    Logger.logDisabled("TVFPlay", "ChannelDetailsCategory : " + channelDetailsCategory.toString());
                    map.put("CHANNEL_DETAILS_CATEGORY", channelDetailsCategory);

                    // The fragment tag is the current tag plus _DETAILS, so FOLLOWING becomes
                    // FOLLOWING_DETAILS. navigator was checked in onItemClick before the request.
                    navigator.replaceFragment(new ChannelDetailsFragment(),
                            String.format("%s_DETAILS", getTag()), map);
                }
            }

            @Override
            public void onFailure(Call<ChannelDetailsResponse> call, Throwable t) {

            }
        });

    }
}
