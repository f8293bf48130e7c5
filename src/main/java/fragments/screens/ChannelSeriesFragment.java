/*
 * Lists the series of one category in a vertical RecyclerView, loading pages from the
 * category-series endpoint. onCreate requests the first page with sort "latest". Later pages come
 * from the scroll listener, and refreshEpisodes starts again from page 1 with a new sort. page,
 * loading, endReached and requestGeneration are shared between the scroll listener and the
 * Retrofit callbacks. A generation counter makes callbacks from a replaced listing do nothing. Row
 * taps open a season screen through the host activity's Navigator.
 */
package fragments.screens;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.ui.fragments.season.SeasonLandingFragment;

import customobjects.responces.channeldetails.StandaloneSeriesBean;
import customobjects.responces.channeldetails.StandaloneSeriesResponse;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ChannelItemListener;
import unnamed.ChannelSeriesAdapter;
import unnamed.ItemClickListener;
import unnamed.Navigator;
import unnamed.Telemetry;
import unnamed.ViewTransitionHelper;

import utilities.AppSession;
import utilities.AppUtils;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

/**
 * Paged series list for one category. The data lives in the adapter created in onCreate, so it
 * survives view recreation. Each finished request reports FIRST_LOAD_CODE to the parent
 * ChannelDetailsFragment.
 */
public class ChannelSeriesFragment extends Fragment implements ItemClickListener, ChannelItemListener {

    private RecyclerView recyclerView;

    private Context context;

    /**
     * Host activity cast in onAttach; the activity must implement Navigator or attaching throws
     * ClassCastException.
     */
    private Navigator listener;

    private ApiService apiService;

    private ChannelSeriesAdapter adapter;

    /**
     * True while a page request is in flight, so the scroll listener does not enqueue a second
     * request for the same page.
     */
    private boolean loading = false;

    /**
     * Set when a page comes back empty; it stops further scroll loads until refreshEpisodes clears
     * it.
     */
    private boolean endReached = false;

    private String categoryId;

    /**
     * Page number sent with the next request; it starts at 1 and goes back to 1 on refresh.
     */
    private int page = 1;

    /**
     * Sort of the latest request, reused by the scroll listener so later pages keep the order
     * chosen in refreshEpisodes.
     */
    private String lastSort;

    /**
     * Bumped by refreshEpisodes. Each request captures the value at enqueue time, and its
     * callbacks return early if it has changed, so a page of the old sort cannot land in the
     * cleared list.
     */
    private int requestGeneration = 0;

    /**
     * Set by onFilterChanged and cleared by the next successful page, which logs the
     * CHANNEL_FILTER event with the three fields below.
     */
    private boolean filterChanged = false;

    private String filterKey;
    private String filterLabel;
    private JSONObject filterParams;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppSession.getInstance();
        this.context = context;
        apiService = ApiClient.getApiRetrofit(context).create(ApiService.class);
        listener = (Navigator) this.context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Same key that newInstance writes; without arguments categoryId stays null and is
            // still sent with the request.
            categoryId = getArguments().getString(".category_id_key");
        }
        adapter = new ChannelSeriesAdapter(context, this);
        // The first page is requested before any view exists; the results go into the adapter and
        // appear once setupRecycler attaches it.
        loadPage(categoryId, "latest");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_channel_details_tab_list, container, false);
        setupRecycler(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A rebuilt view over an already filled adapter gets no new callback, so the parent is
        // told here; an empty adapter leaves the report to the pending request. The parent must be
        // a ChannelDetailsFragment or the cast throws.
        if (adapter.getItemCount() > 0) {
            if (getParentFragment() != null) {
                ((ChannelDetailsFragment) getParentFragment()).onContentLoaded(ChannelDetailsFragment.FIRST_LOAD_CODE);
            }
        }
    }

    /**
     * Stores the category id under the key that onCreate reads; a fragment built another way gets
     * a null category.
     */
    public static ChannelSeriesFragment newInstance(String categoryId) {
        ChannelSeriesFragment fragment = new ChannelSeriesFragment();
        Bundle args = new Bundle();
        args.putString(".category_id_key", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refreshEpisodes(String sortBy) {
        // Order matters: the generation is bumped before the list is cleared, so an in-flight
        // callback for the old sort returns early instead of adding rows to the new list. This
        // method needs the view, because it scrolls recyclerView back to the top.
        endReached = false;
        requestGeneration++;
        page = 1;
        adapter.clear();
        loadPage(categoryId, sortBy);
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
    }

    private void loadPage(String categoryId, String sort) {
        // Stored even when offline, so the next scroll-triggered load uses this sort.
        this.lastSort = sort;
        // Without a network connection nothing is requested: loading stays false and the parent
        // gets no FIRST_LOAD_CODE report.
        if (AppUtils.isNetworkConnected(context)) {
            loading = true;
            final int generation = requestGeneration;
            Call<StandaloneSeriesResponse> call = apiService.getCategoryDetailsSeries(categoryId, sort, page);
            call.enqueue(new Callback<StandaloneSeriesResponse>() {
                // Set when the callback object is built, just before enqueue, so the durations
                // logged below cover the whole round trip.
                long requestStart = System.currentTimeMillis();

                @Override
                public void onFailure(Call<StandaloneSeriesResponse> call, Throwable t) {
                    // Stale callback from before a refresh; it returns without touching loading,
                    // which the newer request has already set.
                    if (generation != requestGeneration) {
                        return;
                    }
                    // page is not advanced, so the next scroll retries the same page.
                    loading = false;
                    if (getParentFragment() != null) {
                        ((ChannelDetailsFragment) getParentFragment()).onContentLoaded(ChannelDetailsFragment.FIRST_LOAD_CODE);
                    }
                    long requestEnd = System.currentTimeMillis();
                    // Log the exception.
                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", requestEnd - requestStart, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "CHANNEL", "get");
                }

                @Override
                public void onResponse(Call<StandaloneSeriesResponse> call, Response<StandaloneSeriesResponse> response) {
                    if (generation != requestGeneration) {
                        return;
                    }
                    long requestEnd = System.currentTimeMillis();
                    if (response != null && response.body() != null) {
                        StandaloneSeriesResponse data = response.body();

                        if (data != null) {
                            // Any status other than "success" adds nothing and leaves page
                            // unchanged, but the code still falls through to clear loading and
                            // notify the parent.
                            if (data.getStatus().equals("success")) {
                                List<StandaloneSeriesBean> list = data.getData().getStandaloneSeries().getStandaloneEpisodeList();
                                if (list.size() > 0) {
                                    // Removes the last adapter item before the new batch, pairing
                                    // with the StandaloneSeriesBean(0) appended at the end of the
                                    // previous page when getEndOfPage() was 0.
                                    adapter.removeLastItem();
                                    for (StandaloneSeriesBean bean : list) {
                                        // Every row from the server gets view type 2; the extra
                                        // bean added below is built with 0 instead.
                                        bean.setViewType(2);
                                        adapter.addItem(bean);
                                    }

                                    // A getEndOfPage() of 0 appends the trailing bean; a non-zero
                                    // value only omits it, because endReached is set only by an
                                    // empty page.
                                    if (data.getData().getStandaloneSeries().getEndOfPage() == 0)
                                        adapter.addItem(new StandaloneSeriesBean(0));
                                } else {
                                    // An empty page also drops the trailing item, since no further
                                    // page follows.
                                    adapter.removeLastItem();
                                    endReached = true;
                                }
                                adapter.notifyDataSetChanged();

                                // The filter event is logged once, on the first successful page
                                // after onFilterChanged.
                                if (filterChanged) {
                                    filterChanged = false;
                                    Telemetry.logEventDelegate(context, "CHANNEL_FILTER", filterKey, filterLabel, "CATEGORY", requestEnd - requestStart, "success", "", filterParams);
                                }
                                // Only a success advances the page, so a failed page is retried.
                                page++;
                            }
                        }
                    } else if (response != null && !response.isSuccessful()) {

                        // HTTP error: logged with its status code. A successful response with a
                        // null body matches neither branch and is not logged.
                        String message = AppUtils.getErrorMessage(getActivity(), response);
                        Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", requestEnd - requestStart, "API_ERROR", message, response.code(), call.request().url().toString(), "CHANNEL", "get");

                    }
                    // Runs for every non-stale response, so the parent gets FIRST_LOAD_CODE after
                    // each page, not only the first.
                    loading = false;
                    if (getParentFragment() != null) {
                        ((ChannelDetailsFragment) getParentFragment()).onContentLoaded(ChannelDetailsFragment.FIRST_LOAD_CODE);
                    }
                }
            });
        }
    }

    private void setupRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_videos_series_list);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManger = new LinearLayoutManager(context);
        layoutManger.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // load the next page once the end of the list is visible
                int totalCount = layoutManger.getItemCount();
                int firstVisible = layoutManger.findFirstVisibleItemPosition();
                // Example: 20 items, first visible 15 and 5 children give 15 + 5 = 20, so the last
                // row is on screen and a load starts. With no children firstVisible is -1, which
                // the visibleCount > 0 check rules out.
                int visibleCount = firstVisible + layoutManger.getChildCount();

                // loading blocks duplicate requests while scroll events keep arriving during a
                // request.
                if (visibleCount == totalCount && !loading && visibleCount > 0 && !endReached) {
                    loadPage(categoryId, lastSort);
                }

            }
        });
    }

    @Override
    public void onItemClick(Object item, View view, int pos) {
        openSeries((StandaloneSeriesBean) item, view, pos);
    }

    private void openSeries(StandaloneSeriesBean series, View view, int pos) {
        // Taps are ignored while the fragment is not added.
        if (context == null || !isAdded()) {
            return;
        }
        // Passed to SeasonLandingFragment through the Navigator; position is the adapter position
        // of the tapped row.
        HashMap<String, Object> params = new HashMap<>();
        params.put("category_id", categoryId);
        params.put("series_id", series.getId());
        params.put("is_from_channel_details", true);
        params.put("PARENT_PAGE", "CHANNEL_PAGE");
        params.put("position", pos);

        // The image URL and the shared-element transition name use the same key and are set only
        // from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            params.put("row_series_image", series.getA4MediumUrl());
            ViewTransitionHelper.setTransitionName(view, "row_series_image");
        }
        // Formats to CHANNEL_FRAGEMENT_SEASON_DETAILS.
        String tag = String.format("%s_SEASON_DETAILS", "CHANNEL_FRAGEMENT");

        listener.replaceFragment(new SeasonLandingFragment(), tag, params);
    }

    @Override
    public void onFilterChanged(String key, String label, JSONObject object) {
        // Does not reload; the event is logged with these values on the next successful page,
        // whichever request that is.
        filterChanged = true;
        this.filterKey = key;
        this.filterLabel = label;
        filterParams = object;
    }

    @Override
    public void onItemClickWithId(Object item, View view, int itemPos, long itemId) {
        // no-op
    }
}
