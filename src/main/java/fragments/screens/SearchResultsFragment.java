/*
 * Shows one screen of search results built from a single parcelable argument: a group's content,
 * recent searches, a channel list or a query's results, each laid out as a titled horizontal row
 * inside search_tab_layout. onCreateView reads the arguments and onViewCreated calls
 * buildSections, which creates the rows and their adapters and fills them with the first page. A
 * paged row's scroll listener uses the row tag, or the channel flags, to request the next page.
 * The append methods then drop the "progress" marker, add the items and add the marker back while
 * more pages remain. Taps go through itemClickListener, which opens a series page, an episode or
 * channel details through the host Navigator, and logs telemetry for query results.
 */
package fragments.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chromecast.activities.CommentsActivity;

import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.ui.fragments.season.SeasonLandingFragment;

import customobjects.responces.DefaultResponse;
import customobjects.responces.channel.ChannelData;
import customobjects.responces.channeldetails.ChannelDetailsCategory;
import customobjects.responces.channeldetails.ChannelDetailsResponse;
import customobjects.responces.search.SearchCategoryData;
import customobjects.responces.search.SearchCategoryResponse;
import customobjects.responces.search.SearchChannels;
import customobjects.responces.search.SearchGroupContentData;
import customobjects.responces.search.SearchGroupContentResult;
import customobjects.responces.search.SearchGroupDetailsResponse;
import customobjects.responces.search.SearchGroupResults;
import customobjects.responces.search.SearchGroupSeries;
import customobjects.responces.search.SearchQueryContentGroupData;
import customobjects.responces.search.SearchQueryContentGroupResponse;
import customobjects.responces.search.SearchQueryContentResultList;
import customobjects.responces.search.SearchQueryContentResults;
import customobjects.responces.search.SearchRecentData;
import customobjects.responces.search.SearchRecentResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ItemClickListener;
import unnamed.ItemSpacingDecoration;
import unnamed.Navigator;
import unnamed.SearchRecentAdapter;
import unnamed.SearchResultAdapter;
import unnamed.SearchResultsAdapter;
import unnamed.Telemetry;
import unnamed.ViewTransitionHelper;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.Logger;
import utilities.rest.RxApiClient;

/**
 * The attached context is cast to Navigator for navigation and launches, and to Activity when a
 * channel response arrives. A host that is not both gets no navigation from this screen.
 */
public class SearchResultsFragment extends Fragment {
    /**
     * Key under which every group or query row is stored in groupViews. Each row that
     * buildSections adds replaces the previous entry, so the map holds at most the last one added.
     */
    private static final int NO_GROUP_ID = -1;
    /**
     * RIGHT and VERTICAL_SPACE are dp values. AppUtils.dpToPx converts them to pixels for the
     * ItemSpacingDecoration of the recent-searches row only: 7 dp on the right and no vertical
     * gap.
     */
    private static final int RIGHT = 7;
    private static final int VERTICAL_SPACE = 0;
    /**
     * The "GROUP" argument. Its runtime type picks the row buildSections builds:
     * SearchGroupContentData, SearchRecentData, SearchCategoryResponse or
     * SearchQueryContentResults. For SearchQueryContentResults it also picks the endpoints the
     * channel and group loaders call, and the page size, which is the size of its first result
     * list.
     */
    Object groupArgument;
    /**
     * The "GROUP_ITEM" argument, read only when groupArgument is SearchGroupContentData. It
     * supplies the row title, the id that is parsed to int as the adapter key and the first tag
     * field, the orientation, and the content type written into the tag.
     */
    SearchGroupResults groupItem;
    /**
     * Governs only the channel row (tag "-1"). Once it is true the scroll listener no longer calls
     * loadChannelPage. Group and query rows keep their own end flag in the third field of their
     * row tag.
     */
    boolean endOfPage;
    /**
     * Set before a channel request and cleared in both callbacks. Scrolling to the end again while
     * a page is in flight therefore does not send a second request for the same page.
     */
    boolean isLoadingChannels;
    /**
     * One flag shared by every group and query row. While any row's page is loading, no other row
     * on this screen starts a request, and its next attempt waits for another scroll to the end.
     */
    boolean isLoadingDetails;
    private Context context;
    private Navigator navigator;
    private LinearLayout tabLayout;
    private View rootView;
    // Row tag layout: groupId:page:endOfPage:contentType
    private String tagFormat;
    /**
     * Created only for the channel row of a SearchCategoryResponse or of a query whose content
     * type is "category". When it is null, appendChannelResults, appendQueryChannels and
     * resetChannelAdapter do nothing.
     */
    private SearchResultsAdapter channelAdapter;
    /**
     * Keyed by the group id parsed to int, or by the query name's hashCode. The same number is the
     * first field of the row tag, so the loaders can find the adapter from the tag alone.
     */
    private HashMap<Integer, SearchResultAdapter> groupAdapters;
    HashMap<Integer, RecyclerView> groupViews;
    /**
     * The next channel page to request. It starts at 2 because page 1 arrives inside the argument.
     * It advances only when a response holds items and its end flag is not 1.
     */
    private int page;
    /**
     * Adapter of the recent-searches row. It is filled once from the argument and never paged,
     * because that row gets no scroll listener.
     */
    private SearchRecentAdapter recentAdapter;
    /**
     * elapsedRealtime of the last accepted episode launch. launchWithTransition ignores a launch
     * within 1000 ms of it. Because the constructor seeds it, an episode tap in the first second
     * after construction is ignored as well.
     */
    private long lastClickTime;
    /**
     * One listener shared by every adapter built here. It dispatches on the runtime type of the
     * tapped item, and an item of a type not handled below only hides the keyboard.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object object, View transitionView, int index) {
            // mediaId is read only by trackItemClick, so its value matters only on the
            // SearchQueryContentResultList path. The other branches set it without using it.
            String mediaId = "";
            // Taken at tap time. trackItemClick subtracts it from its own clock, so the reported
            // duration spans from the tap to when the telemetry is written.
            long currentTime = System.currentTimeMillis();
            // No navigation or launch happens while the fragment is not added, or before onAttach
            // has stored the context.
            if (context != null && isAdded()) {
                if (object instanceof SearchGroupContentResult) {
                    SearchGroupContentResult searchGroupContentResult = (SearchGroupContentResult) object;
                    // A portrait group item is treated as a series and opens the season landing
                    // page. Any other orientation, such as "landscape", is treated as an episode
                    // and goes to openEpisode.
                    if (searchGroupContentResult.getOrientation().equalsIgnoreCase("portrait")) {
                        HashMap<String, Object> bundle = new HashMap<>();
                        bundle.put("category_id", searchGroupContentResult.getCategoryId());
                        bundle.put("series_id", searchGroupContentResult.getId());
                        bundle.put("position", 0);
                        bundle.put("PARENT_PAGE", "SEARCH_LANDING_PAGE");
                        // Shared-element transitions exist only from API 21. Below that, the
                        // bundle gets no image URL and the view keeps its transition name. The
                        // name set on the view is the same string as the bundle key for the image
                        // URL.
                        if (Build.VERSION.SDK_INT >= 21) {
                            bundle.put("row_series_image", searchGroupContentResult.getA4MediumUrl());
                            ViewTransitionHelper.setTransitionName(transitionView
                                    , "row_series_image"
                            );
                        }
                        // The back-stack tag is this fragment's tag plus "_SERIES_DETAILS", for
                        // example "SEARCH" becomes "SEARCH_SERIES_DETAILS". With a null tag,
                        // String.format writes "null_SERIES_DETAILS".
                        navigator.replaceFragment(new SeasonLandingFragment(), String.format("%s_SERIES_DETAILS", getTag()),
                                bundle);
                    } else {
                        // An episode passes its aspect medium URL, which openEpisode forwards as
                        // the thumbnail and, on API 21 and later, as the transition background.
                        openEpisode(searchGroupContentResult.getThirdParty(), searchGroupContentResult.getCategoryId(),
                                searchGroupContentResult.getSeriesId(), searchGroupContentResult.getSeasonId(),
                                searchGroupContentResult.getId(), transitionView,searchGroupContentResult.getAspectMediumUrl());
                    }
                } else {
                    if (object instanceof SearchChannels) {
                        // Only the channel id is set and the index image is empty. openChannel
                        // fetches the full channel details before any navigation happens.
                        ChannelData channelData = new ChannelData();
                        mediaId = ((SearchChannels) object).getCategoryId();
                        channelData.setChannelId(mediaId);
                        channelData.setIndexImageUrl("");
                        openChannel(channelData);
                    } else if (object instanceof SearchGroupSeries) {
                        // Same navigation as a portrait group item. The transition image comes
                        // from the portrait series image instead of the A4 medium URL.
                        SearchGroupSeries searchGroupSeries = (SearchGroupSeries) object;
                        mediaId = searchGroupSeries.getSeriesId();
                        HashMap<String, Object> bundle = new HashMap<>();
                        bundle.put("category_id", searchGroupSeries.getCategoryId());
                        bundle.put("series_id", searchGroupSeries.getSeriesId());
                        bundle.put("position", 0);
                        bundle.put("PARENT_PAGE", "SEARCH_LANDING_PAGE");
                        if (Build.VERSION.SDK_INT >= 21) {
                            bundle.put("row_series_image", searchGroupSeries.getPortraitSeriesImage());
                            ViewTransitionHelper.setTransitionName(transitionView
                                    , "row_series_image"
                            );
                        }
                        navigator.replaceFragment(new SeasonLandingFragment(), String.format("%s_SERIES_DETAILS", getTag()),
                                bundle);
                    } else if (object instanceof SearchRecentResult) {
                        SearchRecentResult searchRecentResult = (SearchRecentResult) object;
                        // The type is compared ignoring case: "category" opens a channel and
                        // "episode" opens an episode. Every other type, "series" among them, opens
                        // a series with the A4 medium image.
                        if (searchRecentResult.getType().equalsIgnoreCase("category")) {
                            ChannelData channelData = new ChannelData();
                            mediaId = searchRecentResult.getId();
                            channelData.setChannelId(mediaId);
                            channelData.setIndexImageUrl("");
                            openChannel(channelData);
                        } else if (searchRecentResult.getType().equalsIgnoreCase("episode")) {
                            mediaId = searchRecentResult.getId();
                            openEpisode(searchRecentResult.getThirdParty(), searchRecentResult.getCategoryId(),
                                    searchRecentResult.getSeriesId(), searchRecentResult.getSeasonId(),
                                    searchRecentResult.getId(), transitionView,searchRecentResult.getAspectMediumUrl());
                        } else {
                            mediaId = searchRecentResult.getId();
                            openSeries(searchRecentResult.getCategoryId(), searchRecentResult.getId(),searchRecentResult.getA4MediumUrl(),transitionView);
                        }
                    } else if (object instanceof SearchQueryContentResultList) {
                        // Three types are recognised here. An item of any other type opens
                        // nothing, but it still reaches the two telemetry calls below with an
                        // empty mediaId.
                        SearchQueryContentResultList searchQueryContentResultList = (SearchQueryContentResultList) object;
                        if (searchQueryContentResultList.getType().equalsIgnoreCase("category")) {
                            ChannelData channelData = new ChannelData();
                            mediaId = searchQueryContentResultList.getId();
                            channelData.setChannelId(mediaId);
                            channelData.setIndexImageUrl("");
                            openChannel(channelData);
                            mediaId = channelData.getChannelId();
                        } else if (searchQueryContentResultList.getType().equalsIgnoreCase("series")) {
                            mediaId = searchQueryContentResultList.getId();
                            openSeries(searchQueryContentResultList.getCategoryId(),
                                    searchQueryContentResultList.getId(),searchQueryContentResultList.getA4MediumUrl(),transitionView);

                        } else if (searchQueryContentResultList.getType().equalsIgnoreCase("videos")) {
                            mediaId = searchQueryContentResultList.getId();
                            openEpisode(searchQueryContentResultList.getThirdParty(), searchQueryContentResultList.getCategoryId(),
                                    searchQueryContentResultList.getSeriesId(), searchQueryContentResultList.getSeasonId(),
                                    searchQueryContentResultList.getId(), transitionView,searchQueryContentResultList.getAspectMediumUrl());
                        }
                        // Only query results are logged: an AUTO search event, then an item-view
                        // event with the 0-based index. trackItemClick also reports the item to
                        // the server's recent-search list.
                        trackAutoSearch();
                        trackItemClick(searchQueryContentResultList.getType(), mediaId, index, currentTime);
                    }
                }

                // The tapped view is handed to AppUtils.hideKeyboard. The keyboard is left alone
                // when the adapter passed no view.
                if (transitionView != null)
                    AppUtils.hideKeyboard(context, transitionView);
            }
        }

        // Left empty, so an adapter that reports taps through this method causes no action.
        @Override
        public void onItemClickWithId(Object object, View view, int position, long id) {

        }
    };

    /**
     * Android re-creates fragments through a public no-argument constructor, so all input arrives
     * through the arguments set by newInstance. page starts at 2 to match the first page that
     * already arrived in the argument.
     */
    public SearchResultsFragment() {
        this.tagFormat = "%s:%s:%s:%s";
        this.groupAdapters = new HashMap<>();
        this.groupViews = new HashMap<>();
        this.page = 2;
        this.lastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Removes the progress marker from one group or query row when its paging ends empty or fails.
     * groupId must be an int string. A query key such as "-1234" parses, and a non-numeric id
     * throws NumberFormatException. A missing adapter or a detached fragment leaves the row
     * unchanged.
     */
    private void resetGroupAdapter(String groupId) {
        SearchResultAdapter adapter = this.groupAdapters.get(Integer.parseInt(groupId));
        if (adapter != null && this.groupAdapters != null && this.isAdded()) {
            adapter.removeProgress();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * When offline no request is sent and isLoadingChannels stays false. The next scroll that
     * reaches the end of the row tries again.
     */
    private void loadChannelPage() {
        if (AppUtils.isNetworkConnected(this.context)) {
            this.isLoadingChannels = true;
            this.getChannelResults();
        }
    }

    /**
     * Requests channel page `page`: of a query's channels from its search, in pages the size of
     * the first one, or else of the channels list. On failure the flag is cleared and the spinner
     * removed, but `page` is not advanced, so the same page is retried.
     */
    private void getChannelResults() {
        // Example: with page 2 and a query whose first list held 8 channels, the request is
        // getSearchQueryCategory("2", "8", text). The text comes from
        // AppStateManager.getRegistrationToken. Without a query, categoryList("2", "6") is
        // requested.
        Call<SearchCategoryResponse> call = this.groupArgument instanceof SearchQueryContentResults
                ? RxApiClient.INSTANCE.getUrlHost().getSearchQueryCategory("" + this.page, "" + ((SearchQueryContentResults) this.groupArgument).getQueryContentResultLists().size(), AppStateManager.getInstance().getRegistrationToken())
                : RxApiClient.INSTANCE.getUrlHost().categoryList("" + this.page, "6");
        call.enqueue(new Callback<SearchCategoryResponse>() {
            // Taken when the callback is created, just before enqueue, so the durations logged in
            // both callbacks cover the whole round trip.
            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(Call<SearchCategoryResponse> call, Throwable t) {
                isLoadingChannels = false;
                // The progress marker is dropped, but endOfPage and page are left as they were. A
                // later scroll to the end asks for the same page again.
                resetChannelAdapter();
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "SEARCH_GROUP", "get");
            }

            @Override
            public void onResponse(Call<SearchCategoryResponse> call, Response<SearchCategoryResponse> response) {
                // The response can arrive after the view is gone. These guards and the isFinishing
                // check skip the UI work then. Any exception inside, including a failed cast of
                // the context to Activity, is caught and printed, so the flag below is still
                // cleared.
                if (SearchResultsFragment.this.context != null && isAdded() && rootView != null) {
                    try {
                        if (!((Activity) SearchResultsFragment.this.context).isFinishing()) {
                            SearchCategoryResponse searchCategoryResponse = response.body();
                            if (searchCategoryResponse != null && "success".equalsIgnoreCase(searchCategoryResponse.getStatus()) && searchCategoryResponse.getData() != null) {
                                SearchCategoryData categoryData = searchCategoryResponse.getData();
                                // A missing or empty list ends channel paging and drops the
                                // progress item.
                                if (categoryData.getCategoryList() == null || categoryData.getCategoryList().size() <= 0) {
                                    endOfPage = true;
                                    resetChannelAdapter();
                                } else {
                                    // Example: page 3 returns items with end flag 0, so page
                                    // becomes 4 and the items are appended with a progress marker.
                                    // With end flag 1, page stays 3, endOfPage stops further loads
                                    // and no marker is added.
                                    if (categoryData.getEndOfPage() == 1) {
                                        endOfPage = true;
                                    } else {
                                        endOfPage = false;
                                        page += 1;
                                    }
                                    appendChannelResults(categoryData.getCategoryList(), categoryData.getEndOfPage() == 0);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared on every response path, including those ignored above, so the next
                // scroll to the end can send a request.
                isLoadingChannels = false;
                // For a non-2xx response Retrofit returns a null body, so nothing was appended
                // above. Only the failure is logged, with its HTTP code and URL.
                if (response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "SEARCH_GROUP", "get");
                }
            }
        });
    }


    /**
     * Runs from onViewCreated. It first clears the tab layout and both maps, so a second call
     * rebuilds the rows instead of stacking them. At most one branch of the instanceof chain below
     * matches, except that a query can add two rows.
     */
    private void buildSections() {
        if (this.rootView != null && this.context != null && this.isAdded()) {
            tabLayout = this.rootView.findViewById(R.id.search_tab_layout);
            this.tabLayout.removeAllViews();
            this.groupViews.clear();
            this.groupAdapters.clear();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The left margin indents every list, and
            // this one params object is shared by every RecyclerView added below.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.setMargins((int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_left_margin), 0, 0, 0);
            // Reads listDivider from the current theme. recycle() must follow the read, and the
            // single Drawable it returns becomes the background of every divider view built here.
            int[] attrs = { android.R.attr.listDivider };
            TypedArray ta = this.context.obtainStyledAttributes(attrs);
            final Drawable divider = ta.getDrawable(0);
            ta.recycle();
            if (this.groupArgument != null) {
                LinearLayout mainLayout;
                // A group's first page is already inside the argument. Its row tag therefore
                // starts at page 2, and its title, id and content type come from groupItem.
                if (this.groupArgument instanceof SearchGroupContentData) {
                    SearchGroupContentData searchGroupContentData = (SearchGroupContentData) this.groupArgument;
                    // Without groupItem the orientation falls back to "landscape". Both branches
                    // still read the name and id from groupItem.
                    String orientation = "landscape";
                    if (this.groupItem != null) {
                        orientation = this.groupItem.getOrientation();
                    }
                    View horizontalView = new View(this.context);
                    horizontalView.setBackground(divider);
                    RecyclerView recyclerViewGroupItem;
                    SearchResultAdapter groupAdapter;
                    LinearLayout.LayoutParams horizontalParams;
                    // Both branches build the same row: a header showing groupItem's name, a top
                    // divider, the paged list and a bottom divider. The adapter receives
                    // groupItem's orientation; this local string only selects the branch.
                    if (orientation.equalsIgnoreCase("portrait")) {
                        if (searchGroupContentData.getGroupContentResults() != null) {
                            // Inflated against tabLayout with attachToRoot false, so the layout
                            // params from the XML root are kept while the view is added to
                            // mainLayout rather than to tabLayout.
                            final View templateView = LayoutInflater.from(this.context).inflate(R.layout.row_search_group_v2, this.tabLayout, false);
                            mainLayout = new LinearLayout(this.context);
                            mainLayout.setOrientation(LinearLayout.VERTICAL);
                            mainLayout.addView(templateView);
                            if (templateView != null) {
                                TextView titleView = templateView.findViewById(R.id.search_title_text);
                                if (titleView != null) {
                                    titleView.setText(this.groupItem.getName());
                                }
                            }
                            horizontalParams = new LinearLayout.LayoutParams(-1, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_hr_static_view));
                            horizontalParams.setMargins(0, 0, 0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_horizontal_view_margin_bottom));
                            mainLayout.addView(horizontalView, horizontalParams);
                            // Registered under the parsed group id before appendGroupResults looks
                            // it up by the same key. A non-numeric id throws NumberFormatException
                            // and the row is not built.
                            groupAdapter = new SearchResultAdapter(this.context, this, this.itemClickListener, this.groupItem.getOrientation(), true);
                            this.groupAdapters.put(Integer.parseInt(this.groupItem.getId()), groupAdapter);
                            recyclerViewGroupItem = new RecyclerView(this.context);
                            // Example: id "42", end flag 0 and content type "series" give the tag
                            // "42:2:0:series". The scroll listener splits it and calls
                            // loadGroupPage for page 2 of group 42.
                            recyclerViewGroupItem.setTag(String.format(this.tagFormat, this.groupItem.getId(), 2, searchGroupContentData.getEndOfPage(), this.groupItem.getContentType()));
                            // View.generateViewId exists only from API 17. Older versions take a
                            // unique id from AppUtils.nextRequestCode.
                            if (Build.VERSION.SDK_INT < 17) {
                                recyclerViewGroupItem.setId(AppUtils.nextRequestCode());
                            } else {
                                recyclerViewGroupItem.setId(View.generateViewId());
                            }
                            this.setupHorizontalList(recyclerViewGroupItem);
                            mainLayout.addView(recyclerViewGroupItem, params);
                            View horizontalView1 = new View(this.context);
                            horizontalView1.setBackground(divider);
                            LinearLayout.LayoutParams horizontalParams1 = new LinearLayout.LayoutParams(-1, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_static_view));
                            horizontalParams1.setMargins(0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_top), 0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_bottom));
                            mainLayout.addView(horizontalView1, horizontalParams1);
                            this.groupViews.put(NO_GROUP_ID, recyclerViewGroupItem);
                            // The adapter is attached after setupHorizontalList has given the list
                            // its layout manager and paging listener.
                            recyclerViewGroupItem.setAdapter(groupAdapter);
                            if (this.tabLayout != null) {
                                this.tabLayout.addView(mainLayout);
                            }
                            // A progress marker follows the items only when the first page's end
                            // flag is 0, meaning more pages exist.
                            this.appendGroupResults(searchGroupContentData.getGroupContentResults(), Integer.parseInt(this.groupItem.getId()), searchGroupContentData.getEndOfPage() == 0);
                        }
                    } else {
                        if (searchGroupContentData.getGroupContentResults() != null) {
                            final View templateView = LayoutInflater.from(this.context).inflate(R.layout.row_search_group_v2, this.tabLayout, false);
                            mainLayout = new LinearLayout(this.context);
                            mainLayout.setOrientation(LinearLayout.VERTICAL);
                            mainLayout.addView(templateView);
                            if (templateView != null) {
                                TextView titleView = templateView.findViewById(R.id.search_title_text);
                                if (titleView != null) {
                                    titleView.setText(this.groupItem.getName());
                                }
                            }
                            horizontalParams = new LinearLayout.LayoutParams(-1, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_hr_static_view));
                            horizontalParams.setMargins(0, 0, 0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_horizontal_view_margin_bottom));
                            mainLayout.addView(horizontalView, horizontalParams);
                            groupAdapter = new SearchResultAdapter(this.context, this, this.itemClickListener, this.groupItem.getOrientation(), true);
                            this.groupAdapters.put(Integer.parseInt(this.groupItem.getId()), groupAdapter);
                            recyclerViewGroupItem = new RecyclerView(this.context);
                            // Same tag layout as the portrait branch, with the page field fixed at
                            // 2.
                            recyclerViewGroupItem.setTag(String.format(this.tagFormat, this.groupItem.getId(), 2, searchGroupContentData.getEndOfPage(), this.groupItem.getContentType()));
                            if (Build.VERSION.SDK_INT < 17) {
                                recyclerViewGroupItem.setId(AppUtils.nextRequestCode());
                            } else {
                                recyclerViewGroupItem.setId(View.generateViewId());
                            }
                            this.setupHorizontalList(recyclerViewGroupItem);
                            mainLayout.addView(recyclerViewGroupItem, params);
                            View horizontalView1 = new View(this.context);
                            horizontalView1.setBackground(divider);
                            LinearLayout.LayoutParams horizontalParams1 = new LinearLayout.LayoutParams(-1, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_static_view));
                            horizontalParams1.setMargins(0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_top), 0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_bottom));
                            mainLayout.addView(horizontalView1, horizontalParams1);
                            this.groupViews.put(NO_GROUP_ID, recyclerViewGroupItem);
                            recyclerViewGroupItem.setAdapter(groupAdapter);
                            if (this.tabLayout != null) {
                                this.tabLayout.addView(mainLayout);
                            }
                            this.appendGroupResults(searchGroupContentData.getGroupContentResults(), Integer.parseInt(this.groupItem.getId()), searchGroupContentData.getEndOfPage() == 0);
                        }
                    }
                } else if (this.groupArgument instanceof SearchRecentData) {
                    // Shown only when the recent list holds at least one item. Otherwise nothing
                    // is added and the screen stays empty.
                    SearchRecentData recentData = (SearchRecentData) groupArgument;
                    View horizontalView = new View(context);
                    horizontalView.setBackground(divider);
                    if (recentData.getSearchRecentResultList() != null && recentData.getSearchRecentResultList() != null && recentData.getSearchRecentResultList().size() > 0) {
                        final View templateView = LayoutInflater.from(this.context).inflate(R.layout.row_search_group_v2, this.tabLayout, false);
                        mainLayout = new LinearLayout(this.context);
                        mainLayout.setOrientation(LinearLayout.VERTICAL);
                        List<SearchRecentResult> groups = recentData.getSearchRecentResultList();
                        recentAdapter = new SearchRecentAdapter(this.context, itemClickListener);
                        if (templateView != null) {
                            TextView titleView = templateView.findViewById(R.id.search_title_text);
                            if (titleView != null) {
                                titleView.setText(this.getString(R.string.recent_serach_header));
                            }
                            mainLayout.addView(templateView);
                        }
                        LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(-1, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_hr_static_view));
                        horizontalParams.setMargins(0, 0, 0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_horizontal_view_margin_bottom));
                        mainLayout.addView(horizontalView, horizontalParams);
                        RecyclerView recyclerViewGroupItem = new RecyclerView(this.context);
                        // The tag "-2" matches neither the channel check nor the group tag layout,
                        // and this row gets no scroll listener, so it never pages.
                        recyclerViewGroupItem.setTag("-2");
                        if (Build.VERSION.SDK_INT < 17) {
                            recyclerViewGroupItem.setId(AppUtils.nextRequestCode());
                        } else {
                            recyclerViewGroupItem.setId(View.generateViewId());
                        }
                        recyclerViewGroupItem.setHasFixedSize(true);
                        // Configured inline instead of through setupHorizontalList, so no paging
                        // listener is attached. Orientation 0 is HORIZONTAL and the layout is not
                        // reversed.
                        recyclerViewGroupItem.setLayoutManager(new LinearLayoutManager(this.context, 0, false));
                        recyclerViewGroupItem.setClipToPadding(false);
                        recyclerViewGroupItem.addItemDecoration(new ItemSpacingDecoration((int) AppUtils.dpToPx(this.context, VERTICAL_SPACE), (int) AppUtils.dpToPx(this.context, RIGHT)));
                        mainLayout.addView(recyclerViewGroupItem, params);
                        View horizontalView1 = new View(this.context);
                        horizontalView1.setBackground(divider);
                        // The bottom divider here uses the search_section_hr_static_view height,
                        // unlike the search_section_static_view used by the other rows.
                        LinearLayout.LayoutParams horizontalParams1 = new LinearLayout.LayoutParams(-1, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_hr_static_view));
                        horizontalParams1.setMargins(0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_top), 0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_bottom));
                        mainLayout.addView(horizontalView1, horizontalParams1);
                        recyclerViewGroupItem.setAdapter(recentAdapter);
                        if (this.tabLayout != null) {
                            this.tabLayout.addView(mainLayout);
                        }
                        this.appendRecentResults(groups);
                    }
                } else if (this.groupArgument instanceof SearchCategoryResponse) {
                    // The tag "-1" below makes the scroll listener use loadChannelPage, starting
                    // from page 2.
                    SearchCategoryResponse searchCategoryResponse = (SearchCategoryResponse) groupArgument;
                    View horizontalView = new View(this.context);

                    horizontalView.setBackground(divider);
                    if (searchCategoryResponse.getData() != null && searchCategoryResponse.getData().getCategoryList() != null && searchCategoryResponse.getData().getCategoryList().size() > 0) {
                        final View templateView = LayoutInflater.from(this.context).inflate(R.layout.row_search_group_v2, this.tabLayout, false);
                        mainLayout = new LinearLayout(this.context);
                        mainLayout.setOrientation(LinearLayout.VERTICAL);
                        SearchCategoryData categoryData = searchCategoryResponse.getData();
                        // Built with an empty orientation and false as the last flag, unlike the
                        // group adapters, which get an orientation and true.
                        channelAdapter = new SearchResultsAdapter(this.context, this, this.itemClickListener, "", false);
                        if (templateView != null) {
                            TextView titleView = templateView.findViewById(R.id.search_title_text);
                            if (titleView != null) {
                                titleView.setText(this.getString(R.string.channel_title).toUpperCase());
                            }
                            mainLayout.addView(templateView);
                        }
                        LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(-1, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_hr_static_view));
                        horizontalParams.setMargins(0, 0, 0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_horizontal_view_margin_bottom));
                        mainLayout.addView(horizontalView, horizontalParams);
                        RecyclerView recyclerViewGroupItem = new RecyclerView(this.context);
                        recyclerViewGroupItem.setTag("-1");
                        if (Build.VERSION.SDK_INT < 17) {
                            recyclerViewGroupItem.setId(AppUtils.nextRequestCode());
                        } else {
                            recyclerViewGroupItem.setId(View.generateViewId());
                        }
                        this.setupHorizontalList(recyclerViewGroupItem);
                        mainLayout.addView(recyclerViewGroupItem, params);
                        View horizontalView1 = new View(this.context);
                        horizontalView1.setBackground(divider);
                        LinearLayout.LayoutParams horizontalParams1 = new LinearLayout.LayoutParams(-1, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_static_view));
                        horizontalParams1.setMargins(0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_top), 0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_bottom));
                        mainLayout.addView(horizontalView1, horizontalParams1);
                        recyclerViewGroupItem.setAdapter(this.channelAdapter);
                        if (this.tabLayout != null) {
                            this.tabLayout.addView(mainLayout);
                        }
                        // An end flag of 1 on the first page blocks every later channel load.
                        // Otherwise endOfPage keeps its default false.
                        if (categoryData.getEndOfPage() == 1) {
                            endOfPage = true;
                        }
                        this.appendChannelResults(categoryData.getCategoryList(), categoryData.getEndOfPage() == 0);
                    }
                } else if (this.groupArgument instanceof SearchQueryContentResults) {
                    // A query can build up to two rows from the same result list: a channel row
                    // when its content type is "category", plus a group row when its orientation
                    // is portrait or landscape. Example: "category" with "landscape" gives a
                    // channel row and a landscape row holding the same items.
                    SearchQueryContentResults query = (SearchQueryContentResults) groupArgument;
                    View horizontalView = new View(this.context);
                    horizontalView.setBackground(divider);
                    // Only "category" queries get the channel row. Its tag "-1" sends paging to
                    // getChannelResults, which uses the query endpoint because groupArgument is a
                    // query.
                    if (query.getContentType().equalsIgnoreCase("category") && query.getQueryContentResultLists() != null && query.getQueryContentResultLists().size() > 0) {
                        final View templateView = LayoutInflater.from(this.context).inflate(R.layout.row_search_group_v2, this.tabLayout, false);
                        mainLayout = new LinearLayout(this.context);
                        mainLayout.setOrientation(LinearLayout.VERTICAL);
                        channelAdapter = new SearchResultsAdapter(this.context, this, this.itemClickListener, "", false);
                        if (templateView != null) {
                            TextView titleView = templateView.findViewById(R.id.search_title_text);
                            if (titleView != null) {
                                titleView.setText(this.getString(R.string.channel_title).toUpperCase());
                            }
                            mainLayout.addView(templateView);
                        }
                        LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(-1, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_hr_static_view));
                        horizontalParams.setMargins(0, 0, 0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_horizontal_view_margin_bottom));
                        mainLayout.addView(horizontalView, horizontalParams);
                        RecyclerView recyclerViewGroupItem = new RecyclerView(this.context);
                        recyclerViewGroupItem.setTag("-1");
                        if (Build.VERSION.SDK_INT < 17) {
                            recyclerViewGroupItem.setId(AppUtils.nextRequestCode());
                        } else {
                            recyclerViewGroupItem.setId(View.generateViewId());
                        }
                        this.setupHorizontalList(recyclerViewGroupItem);
                        mainLayout.addView(recyclerViewGroupItem, params);
                        View horizontalView1 = new View(this.context);
                        horizontalView1.setBackground(divider);
                        LinearLayout.LayoutParams horizontalParams1 = new LinearLayout.LayoutParams(-1, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_static_view));
                        horizontalParams1.setMargins(0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_top), 0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_bottom));
                        mainLayout.addView(horizontalView1, horizontalParams1);
                        recyclerViewGroupItem.setAdapter(channelAdapter);
                        if (tabLayout != null) {
                            tabLayout.addView(mainLayout);
                        }
                        if (query.getEnd_of_page() == 1) {
                            endOfPage = true;
                        }
                        // The channel adapter receives SearchQueryContentResultList items here
                        // rather than SearchChannels.
                        appendQueryChannels(query.getQueryContentResultLists(), query.getEnd_of_page() == 0 ? true : false);
                    }

                    // The portrait row is keyed and tagged by the query name's hash instead of a
                    // server group id, because loadQueryPage fetches its pages through the search
                    // endpoints.
                    if (query.getOrientation().equalsIgnoreCase("portrait") && query.getQueryContentResultLists() != null) {
                        final View templateView = LayoutInflater.from(this.context).inflate(R.layout.row_search_group_v2, this.tabLayout, false);
                        mainLayout = new LinearLayout(this.context);
                        mainLayout.setOrientation(LinearLayout.VERTICAL);
                        mainLayout.addView(templateView);
                        if (templateView != null) {
                            TextView titleView = templateView.findViewById(R.id.search_title_text);
                            if (titleView != null) {
                                titleView.setText(query.getName());
                            }
                        }
                        LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(-1, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_hr_static_view));
                        horizontalParams.setMargins(0, 0, 0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_horizontal_view_margin_bottom));
                        mainLayout.addView(horizontalView, horizontalParams);
                        SearchResultAdapter groupAdapter = new SearchResultAdapter(this.context, this, this.itemClickListener, query.getOrientation(), true);
                        // The query name's hash is both the adapter key and the first tag field.
                        // loadQueryPage parses it back to find this adapter. parseInt accepts
                        // negative hashes.
                        this.groupAdapters.put(query.getName().hashCode(), groupAdapter);
                        RecyclerView recyclerViewGroupItem = new RecyclerView(this.context);
                        recyclerViewGroupItem.setTag(String.format(this.tagFormat, query.getName().hashCode(), 2, query.getEnd_of_page(), query.getContentType()));
                        if (Build.VERSION.SDK_INT < 17) {
                            recyclerViewGroupItem.setId(AppUtils.nextRequestCode());
                        } else {
                            recyclerViewGroupItem.setId(View.generateViewId());
                        }
                        this.setupHorizontalList(recyclerViewGroupItem);
                        mainLayout.addView(recyclerViewGroupItem, params);
                        View horizontalView1 = new View(this.context);
                        horizontalView1.setBackground(divider);
                        LinearLayout.LayoutParams horizontalParams1 = new LinearLayout.LayoutParams(-1, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_static_view));
                        horizontalParams1.setMargins(0, this.getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_top), 0, this.getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_bottom));
                        mainLayout.addView(horizontalView1, horizontalParams1);
                        this.groupViews.put(NO_GROUP_ID, recyclerViewGroupItem);
                        recyclerViewGroupItem.setAdapter(groupAdapter);
                        if (this.tabLayout != null) {
                            this.tabLayout.addView(mainLayout);
                        }
                        // Passes the same hash used as the map key, so appendGroupQueryResults
                        // finds the adapter just registered.
                        this.appendGroupQueryResults(query.getQueryContentResultLists(), query.getName().hashCode(), query.getEnd_of_page() == 0);
                    }
                    // The landscape row is built the same way as the portrait one. A single
                    // orientation value matches only one of the two checks, and the row replaces
                    // any earlier NO_GROUP_ID entry in groupViews.
                    if (query.getOrientation().equalsIgnoreCase("landscape") && query.getQueryContentResultLists() != null) {
                        final View templateView = LayoutInflater.from(this.context).inflate(R.layout.row_search_group_v2, this.tabLayout, false);
                        mainLayout = new LinearLayout(this.context);
                        mainLayout.setOrientation(LinearLayout.VERTICAL);
                        mainLayout.addView(templateView);
                        if (templateView != null) {
                            TextView titleView = templateView.findViewById(R.id.search_title_text);
                            if (titleView != null) {
                                titleView.setText(query.getName());
                            }
                        }
                        LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(-1, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_hr_static_view));
                        horizontalParams.setMargins(0, 0, 0, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_horizontal_view_margin_bottom));
                        mainLayout.addView(horizontalView, horizontalParams);
                        SearchResultAdapter groupAdapter = new SearchResultAdapter(this.context, this, this.itemClickListener, query.getOrientation(), true);
                        this.groupAdapters.put(query.getName().hashCode(), groupAdapter);
                        RecyclerView recyclerViewGroupItem = new RecyclerView(this.context);
                        recyclerViewGroupItem.setTag(String.format(this.tagFormat, query.getName().hashCode(), 2, query.getEnd_of_page(), query.getContentType()));
                        if (Build.VERSION.SDK_INT < 17) {
                            recyclerViewGroupItem.setId(AppUtils.nextRequestCode());
                        } else {
                            recyclerViewGroupItem.setId(View.generateViewId());
                        }
                        this.setupHorizontalList(recyclerViewGroupItem);
                        mainLayout.addView(recyclerViewGroupItem, params);
                        View horizontalView1 = new View(this.context);
                        horizontalView1.setBackground(divider);
                        LinearLayout.LayoutParams horizontalParams1 = new LinearLayout.LayoutParams(-1, (int) this.getResources().getDimensionPixelOffset(R.dimen.search_section_static_view));
                        horizontalParams1.setMargins(0, this.getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_top), 0, this.getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_bottom));
                        mainLayout.addView(horizontalView1, horizontalParams1);
                        this.groupViews.put(NO_GROUP_ID, recyclerViewGroupItem);
                        recyclerViewGroupItem.setAdapter(groupAdapter);
                        if (this.tabLayout != null) {
                            this.tabLayout.addView(mainLayout);
                        }
                        this.appendGroupQueryResults(query.getQueryContentResultLists(), query.getName().hashCode(), query.getEnd_of_page() == 0 ? true : false);
                    }
                }
            }
        }
    }

    /**
     * Drops the channel row's progress marker after an empty page or a failed request. The
     * existing items stay in place.
     */
    private void resetChannelAdapter() {
        if (this.channelAdapter != null && this.isAdded()) {
            this.channelAdapter.removeProgress();
            this.channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Logs a SEARCH/AUTO event. Its duration is the time since AppStateManager's
     * getLastUpdateTime, its search_text is the value of getRegistrationToken, and it includes the
     * API version. A JSONException from put is only printed and the event is not sent.
     */
    private void trackAutoSearch() {
        try {
            JSONObject categoryJSON = new JSONObject().put("type", "AUTO".toLowerCase()).put("search_text", AppStateManager.getInstance().getRegistrationToken()).put("search_version", AppStateManager.getInstance().getApiVersion());
            Telemetry.logEventDelegate(this.context, "SEARCH", "AUTO", "", "", System.currentTimeMillis() - AppStateManager.getInstance().getLastUpdateTime(), "success", "", categoryJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The context is kept for requests, resources and launches. If the host does not implement
     * Navigator, the ClassCastException is only logged and navigator stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            this.navigator = (Navigator) this.context;
        } catch (ClassCastException e) {
            Logger.logDisabled("Interface Not found", new ClassCastException(this.context.toString() + " must implement MyInterface ").getMessage());
        }
    }

    /**
     * Without arguments, getArguments() returns null and the resulting exception is swallowed.
     * groupArgument then stays null and buildSections adds no rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        try {
            this.rootView = inflater.inflate(R.layout.fragment_search_tabs, parent, false);
            this.groupArgument = this.getArguments().getParcelable("GROUP");
            this.groupItem = this.getArguments().getParcelable("GROUP_ITEM");
        } catch (Exception e) {
        }
        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * rootView and the arguments are set in onCreateView, which runs before this method, so
     * buildSections can fill the layout here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.buildSections();
    }

    /**
     * Looks up the adapter by id; an unknown id or a null list changes nothing. The old marker is
     * removed first so that it stays last. Example: a row holding A, B, progress that receives C,
     * D with show true becomes A, B, C, D, progress.
     */
    private void appendGroupResults(ArrayList<SearchGroupContentResult> contents, int id, boolean show) {
        SearchResultAdapter adapter = this.groupAdapters.get(id);
        if (adapter != null && contents != null && this.groupAdapters != null) {
            adapter.removeProgress();
            for (SearchGroupContentResult result : contents) {
                adapter.addItem(result);
            }
            if (show) {
                adapter.addItem("progress");
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same marker handling as appendGroupResults, for the channel row. A channel page that arrives
     * after channelAdapter is gone or was never built is dropped.
     */
    private void appendChannelResults(ArrayList<SearchChannels> channels, boolean show) {
        if (channels != null && this.channelAdapter != null) {
            this.channelAdapter.removeProgress();
            for (SearchChannels channel : channels) {
                this.channelAdapter.addItem(channel);
            }
            if (show) {
                this.channelAdapter.addItem("progress");
            }
            this.channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * group must be Parcelable. Otherwise the ClassCastException is caught, logged and null is
     * returned. A null group yields a fragment with no arguments, which shows no rows.
     */
    public static SearchResultsFragment newInstance(Object group, SearchGroupResults result) {
        SearchResultsFragment f = null;
        try {
            f = new SearchResultsFragment();
            Bundle args = new Bundle();
            if (group != null) {
                args.putParcelable("GROUP", (Parcelable) group);
                args.putParcelable("GROUP_ITEM", result);
                f.setArguments(args);
            }
        } catch (Exception e) {
            Logger.logDisabled("Group Row Fragment creation", e.getMessage());
            return null;
        }
        return f;
    }

    /**
     * Leaves groupItem null. A SearchGroupContentData argument reads groupItem while building its
     * row, so this overload suits the other argument types.
     */
    public static SearchResultsFragment newInstance(Object group) {
        SearchResultsFragment f = null;
        try {
            f = new SearchResultsFragment();
            Bundle args = new Bundle();
            if (group != null) {
                args.putParcelable("GROUP", (Parcelable) group);
                f.setArguments(args);
            }
        } catch (Exception e) {
            Logger.logDisabled("Group Row Fragment creation", e.getMessage());
            return null;
        }
        return f;
    }

    /**
     * Same marker handling for a "category" query's channel row, whose items are
     * SearchQueryContentResultList.
     */
    private void appendQueryChannels(ArrayList<SearchQueryContentResultList> query, boolean show) {
        if (query != null && this.channelAdapter != null) {
            this.channelAdapter.removeProgress();
            for (SearchQueryContentResultList result : query) {
                this.channelAdapter.addItem(result);
            }
            if (show) {
                this.channelAdapter.addItem("progress");
            }
            this.channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets up a horizontal list (orientation 0 is HORIZONTAL) and a scroll listener that requests
     * the next page when the last item is reached. Which loader runs depends on the row tag at the
     * time of the scroll, and for a group tag on whether the section is a query's.
     */
    private void setupHorizontalList(final RecyclerView lrv) {
        if (lrv != null) {
            lrv.setHasFixedSize(true);
            lrv.setLayoutManager(new LinearLayoutManager(this.context, 0, false));
            lrv.setClipToPadding(false);
            lrv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The cast holds because setupHorizontalList always installs a
                    // LinearLayoutManager before adding this listener.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    super.onScrolled(recyclerView, dx, dy);
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    // This value is the position just past the last visible item. It equals the
                    // item count once the last item, often the progress marker, is on screen.
                    // Example: first visible 5, 3 children and 8 items give 8 == 8, so a load is
                    // attempted.
                    int visibleItemCount = firstVisibleItem + layoutManager.getChildCount();
                    // Reached the end of the row: load the next page
                    if (visibleItemCount == totalItemCount) {
                        // The channel row needs "-1" as its tag, no request in flight, a non-empty
                        // row and endOfPage false. If any of these fails, control falls through to
                        // the group parse below, which finds only one field and does nothing.
                        if ("-1".equals(recyclerView.getTag()) && !SearchResultsFragment.this.isLoadingChannels && visibleItemCount > 0 && !endOfPage) {
                            loadChannelPage();
                            return;
                        }
                        try {
                            // Example: "-1234:3:0:videos" gives key "-1234", page "3", end flag
                            // "0" and content type "videos". Only an end flag of "0" triggers a
                            // load. Any exception while parsing or loading is swallowed, which
                            // only stops paging for that scroll.
                            String[] groupParameters = String.valueOf(recyclerView.getTag()).split(":");
                            if (groupParameters.length > 2 && "0".equals(groupParameters[2]) && !isLoadingDetails) {
                                // Whether the row is a query row is decided by groupArgument, not
                                // by the tag, since both kinds of row share one tag layout.
                                if (groupArgument instanceof SearchQueryContentResults) {
                                    loadQueryPage(groupParameters[0], groupParameters[1], groupParameters[3], recyclerView);
                                } else {
                                    loadGroupPage(groupParameters[0], groupParameters[1], groupParameters[3], recyclerView);
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            });
        }
    }


    /**
     * The parameter named end is the adapter key, the query name's hashCode, not an end flag.
     * Otherwise it behaves like appendGroupResults.
     */
    private void appendGroupQueryResults(ArrayList<SearchQueryContentResultList> results, int end, boolean show) {
        SearchResultAdapter adapter = this.groupAdapters.get(end);
        if (adapter != null && results != null && this.groupAdapters != null) {
            adapter.removeProgress();
            for (SearchQueryContentResultList result : results) {
                adapter.addItem(result);
            }
            if (show) {
                adapter.addItem("progress");
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * No progress marker is added, since the recent row never loads more pages.
     */
    private void appendRecentResults(List<SearchRecentResult> recentResults) {
        if (recentResults != null && recentAdapter != null) {
            for (SearchRecentResult searchRecentResult : recentResults) {
                recentAdapter.addItem(searchRecentResult);
            }
            recentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * position is the result type, hashtag is the media id, circles is the 0-based index of the
     * tapped item and time is the tap time.
     */
    private void trackItemClick(String position, String hashtag, int circles, long time) {
        AppStateManager.getInstance().getCounts();
        byte typeIndex = -1;
        // Each case sets the index only when the string equals the word checked inside it, which
        // is case-sensitive, unlike the case-insensitive checks in the click handler. Example:
        // "Series" opens a series but gets index -1 here, so type and category stay empty.
        switch (position.hashCode()) {
            case -905838985:
                if (position.equals("series")) {
                    typeIndex = 1;
                }
                break;
            case -816678056:
                if (position.equals("videos")) {
                    typeIndex = 2;
                }
                break;
            case 50511102:
                if (position.equals("category")) {
                    typeIndex = 0;
                }
        }
        String type = "";
        String category = "";
        // Maps the index to the logged title and category: channels log as CHANNEL/CATEGORY,
        // series as SERIES/SERIES and videos as VIDEOS/EPISODE. An index of -1 leaves both empty.
        switch (typeIndex) {
            case 0:
                type = "CHANNEL";
                category = "CATEGORY";
                break;
            case 1:
                type = "SERIES";
                category = "SERIES";
                break;
            case 2:
                type = "VIDEOS";
                category = "EPISODE";
        }

        // The logged order is 1-based: the first item, index 0, is sent as order 1.
        ++circles;
        try {
            JSONObject properties = new JSONObject().put("type", "AUTO".toLowerCase()).put("order", circles).put("search_text", AppStateManager.getInstance().getRegistrationToken()).put("search_version", AppStateManager.getInstance().getApiVersion()).put("title", type);
            Telemetry.logEventDelegate(this.context, "SEARCH", "ITEM_VIEW", hashtag, category, System.currentTimeMillis() - time, "success", "", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The recent-search endpoint is sent "episode" for videos; every other type is sent
        // unchanged. Example: "videos" with id "7" becomes updateRecentSearchList("episode", "7").
        if (position.equalsIgnoreCase("videos")) {
            position = "episode";
        }
        // start is taken before enqueue and read by both callbacks for the logged duration.
        Call<DefaultResponse> contentCall = RxApiClient.INSTANCE.getUrlHost().updateRecentSearchList(position, hashtag);
        long start = System.currentTimeMillis();
        contentCall.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - start, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "SEARCH_GROUP", "get");
            }

            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                // The recent searches are fetched again after every response, whether it succeeded
                // or not, but not after a transport failure.
                AppStateManager.getInstance().fetchRecentSearches(context);
                if (response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - start, "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "SEARCH_GROUP", "get");
                }
            }
        });
    }

    /**
     * Builds the same bundle as the inline series branches of the click handler, taking the image
     * URL and view as parameters.
     */
    private void openSeries(String category, String serie, String url,View view) {
        HashMap<String, Object> bundle = new HashMap<>();
        bundle.put("category_id", category);
        bundle.put("series_id", serie);
        bundle.put("position", 0);
        bundle.put("PARENT_PAGE", "SEARCH_LANDING_PAGE");
        if (Build.VERSION.SDK_INT >= 21) {
            bundle.put("row_series_image", url);
            ViewTransitionHelper.setTransitionName(view
                    , "row_series_image"
            );
        }
        navigator.replaceFragment(new SeasonLandingFragment(), String.format("%s_SERIES_DETAILS", getTag()),
                bundle);
    }

    private void openChannel(ChannelData channelData) {
        HashMap<String, Object> bundleData = new HashMap<>();
        bundleData.put("channel", channelData);
        bundleData.put("PARENT_PAGE", "SEARCH_LANDING_PAGE");
        // The channel name passed as the title is read only by the failure telemetry. The
        // ChannelData built by the callers has only its id and an empty image URL set.
        openChannelDetails(channelData.getChannelName(), channelData.getChannelId(), bundleData);
    }

    /**
     * During an active cast session, CommentsActivity starts at once with the ids and no
     * thumbnail, skipping the one-second guard. Otherwise an intent with no component goes through
     * the Navigator host. This path uses the key "serie_id", while series bundles use "series_id".
     */
    private void openEpisode(String thirdParty, String category, String serie, String season, String episode,
                             View view,String url) {
        if (CastSessionHelper.getInstance().isCastSessionActive(context)) {
            Intent intent = new Intent(context, CommentsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("category_id", category);
            bundle.putString("serie_id", serie);
            bundle.putString("season_id", season);
            bundle.putString("episode_id", episode);
            bundle.putString("PARENT_PAGE", "SEARCH_LANDING_PAGE");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // A thirdParty value of exactly "1" selects target_fragment 2; any other non-null
            // value selects 1.
            if (thirdParty.equals("1")) {
                bundle.putInt("target_fragment", 2);
            } else {
                bundle.putInt("target_fragment", 1);
            }
            bundle.putString("PARENT_PAGE", "SEARCH_LANDING_PAGE");
            bundle.putString("category_id", category);
            bundle.putString("serie_id", serie);
            bundle.putString("season_id", season);
            bundle.putString("episode_id", episode);
            bundle.putString("EPISODE_THUMBNAIL_URL", url);
            intent.putExtras(bundle);
            launchWithTransition(view, intent,url);

        }
    }

    /**
     * Gates episode launches outside a cast session. The same clock that measures the gap also
     * records the accepted launch.
     */
    private void launchWithTransition(View transitionView, Intent intent,String url) {
        // Ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
        }
        // From API 21 the view gets the "episode_bg_trans" name, and the intent carries
        // trans_bg_url and from_series false. Below API 21 those extras are absent. Both paths
        // start the intent through the Navigator host.
        if (Build.VERSION.SDK_INT >= 21) {
            transitionView.setTransitionName("episode_bg_trans");
            ActivityOptionsCompat.makeSceneTransitionAnimation(((Activity) context), transitionView,
                    ViewTransitionHelper.getTransitionName(transitionView));
            intent.putExtra("trans_bg_url", url);
            intent.putExtra("from_series", false);
            ((Navigator) context).startActivityIntent(intent);
        } else {
            ((Navigator) context).startActivityIntent(intent);
        }
    }

    /**
     * Navigation waits for the channel details. On success, extras gains CHANNEL_DETAILS_CATEGORY
     * and ChannelDetailsFragment replaces this screen. A null body, a non-success status, or
     * missing data or category logs a channel failure and stays put.
     */
    private void openChannelDetails(final String title, final String id, final HashMap<String, Object> extras) {
        final Call<ChannelDetailsResponse> channelCall = RxApiClient.INSTANCE.getUrlHost().getChannelDetails(id);
        channelCall.enqueue(new Callback<ChannelDetailsResponse>() {
            // Passed as a start timestamp to the Telemetry methods rather than as an elapsed
            // duration.
            long startTime = System.currentTimeMillis();

            @Override
            public void onResponse(Call<ChannelDetailsResponse> call, Response<ChannelDetailsResponse> response) {
                ChannelDetailsResponse channelResponse = response.body();
                if (channelResponse == null || !"success".equalsIgnoreCase(channelResponse.getStatus())) {
                    Telemetry.getInstance().logChannelFailure(context, channelCall.request().url().toString(), title, id, "CATEGORY", this.startTime);
                } else if (channelResponse.getData() == null || channelResponse.getData().getCategory() == null) {
                    Telemetry.getInstance().logChannelFailure(context, channelCall.request().url().toString(), title, id, "CATEGORY", this.startTime);
                } else {
                    ChannelDetailsCategory detailsCategory = channelResponse.getData().getCategory();
                    extras.put("CHANNEL_DETAILS_CATEGORY", detailsCategory);
                    navigator.replaceFragment(new ChannelDetailsFragment(), String.format("%s_DETAILS", getTag()), extras);
                }
            }

            @Override
            public void onFailure(Call<ChannelDetailsResponse> call, Throwable t) {
                Telemetry.getInstance().logApiError(context, call.request().url().toString(), this.startTime, t.getMessage());
            }
        });
    }


    /**
     * Group pages are requested 10 items at a time for the group id and content type taken from
     * the row tag.
     */
    private void loadGroupPage(final String groupId, final String pageText, final String contentType, final RecyclerView lrv) {
        if (AppUtils.isNetworkConnected(this.context)) {
            this.isLoadingDetails = true;
            RxApiClient.INSTANCE.getUrlHost().getGroupDetails(groupId, contentType, pageText, "10").enqueue(new Callback<SearchGroupDetailsResponse>() {
                long startTime = System.currentTimeMillis();

                @Override
                public void onResponse(Call<SearchGroupDetailsResponse> call, Response<SearchGroupDetailsResponse> response) {
                    // Starts as the requested page and is advanced only when more pages remain. It
                    // is then written back into the row tag for the next scroll.
                    String nextPage = pageText;
                    if (response != null && response.body() != null) {
                        SearchGroupDetailsResponse groupDetailsResponse = response.body();
                        if (groupDetailsResponse.getStatus().equalsIgnoreCase("success")) {
                            SearchGroupContentData groupListData = groupDetailsResponse.getData();
                            if (groupListData != null) {
                                ArrayList<SearchGroupContentResult> listData = groupListData.getGroupContentResults();
                                int isEnd;
                                // A null or empty list ends the row: isEnd becomes 1 and the
                                // progress marker is removed.
                                if (listData == null || Integer.parseInt(nextPage) == 1 && listData.size() == 0 || listData.size() <= 0) {
                                    isEnd = 1;
                                    resetGroupAdapter(groupId);
                                } else {
                                    // Example: tag "42:2:0:series" and 10 items with end flag 0
                                    // gives the items plus a marker and the tag "42:3:0:series".
                                    // With end flag 1, the items are added without a marker and
                                    // the tag "42:2:1:series" stops further loads.
                                    if (groupListData.getEndOfPage() == 1) {
                                        isEnd = 1;
                                    } else {
                                        nextPage = "" + (Integer.parseInt(nextPage) + 1);
                                        isEnd = 0;
                                    }
                                    appendGroupResults(listData, Integer.parseInt(groupId), groupListData.getEndOfPage() == 0);
                                }
                                if (lrv != null) {
                                    lrv.setTag(String.format(SearchResultsFragment.this.tagFormat, groupId, nextPage, Integer.valueOf(isEnd), contentType));
                                }
                            }
                        }
                    }
                    // Cleared on every response path. A non-success status or null data leaves the
                    // tag unchanged, so reaching the end again retries the same page.
                    SearchResultsFragment.this.isLoadingDetails = false;
                    if (response != null && !response.isSuccessful()) {
                        String errorMessage = AppUtils.getErrorMessage(SearchResultsFragment.this.context, response);
                        Telemetry.logFailure(SearchResultsFragment.this.context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - this.startTime, "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "SEARCH_GROUP", "get");
                    }
                }

                @Override
                public void onFailure(Call<SearchGroupDetailsResponse> call, Throwable t) {
                    // The progress marker is removed but the tag is untouched, so its end flag is
                    // still "0" and a later scroll to the end retries the same page.
                    SearchResultsFragment.this.isLoadingDetails = false;
                    SearchResultsFragment.this.resetGroupAdapter(groupId);
                    Telemetry.logFailure(SearchResultsFragment.this.context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - this.startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "SEARCH_GROUP", "get");
                }
            });
        }
    }

    /**
     * Loads the next page of a query section. A query section is no group on the server, so its
     * pages come from the search of its content type, for the search text, each the size of the
     * first page. key is the query name's hash; the tag is rewritten as in loadGroupPage.
     */
    private void loadQueryPage(final String key, final String pageText, final String contentType, final RecyclerView lrv) {
        if (AppUtils.isNetworkConnected(this.context)) {
            this.isLoadingDetails = true;
            // The page size equals the first result list's size, for example "12" for a query
            // whose first page held 12 items.
            String perPage = "" + ((SearchQueryContentResults) this.groupArgument).getQueryContentResultLists().size();
            String query = AppStateManager.getInstance().getRegistrationToken();
            // A content type of "series", ignoring case, calls the series search; every other type
            // calls the general search list.
            Call<SearchQueryContentGroupResponse> call = "series".equalsIgnoreCase(contentType)
                    ? RxApiClient.INSTANCE.getUrlHost().getSearchSeriesList(pageText, perPage, query)
                    : RxApiClient.INSTANCE.getUrlHost().getSearchList(pageText, perPage, query);
            call.enqueue(new Callback<SearchQueryContentGroupResponse>() {
                @Override
                public void onResponse(Call<SearchQueryContentGroupResponse> call, Response<SearchQueryContentGroupResponse> response) {
                    String nextPage = pageText;
                    if (response != null && response.body() != null && "success".equalsIgnoreCase(response.body().getStatus())) {
                        SearchQueryContentGroupData pageData = response.body().getQueryContentData();
                        if (pageData != null) {
                            // isEnd defaults to 1, so an empty page ends the row. Only a non-empty
                            // page whose end flag is not 1 resets it to 0 and advances the page.
                            int isEnd = 1;
                            if (pageData.getQueryContentResults() == null || pageData.getQueryContentResults().size() <= 0) {
                                resetGroupAdapter(key);
                            } else {
                                if (pageData.getEndOfPage() != 1) {
                                    nextPage = "" + (Integer.parseInt(nextPage) + 1);
                                    isEnd = 0;
                                }
                                // The key is the query name's hashCode written as text. parseInt
                                // turns, for example, "-1234" back into -1234, the number the
                                // adapter was registered under.
                                appendGroupQueryResults(pageData.getQueryContentResults(), Integer.parseInt(key), pageData.getEndOfPage() == 0);
                            }
                            if (lrv != null) {
                                lrv.setTag(String.format(SearchResultsFragment.this.tagFormat, key, nextPage, Integer.valueOf(isEnd), contentType));
                            }
                        }
                    }
                    // Cleared on every response path. Unlike loadGroupPage, this loader logs no
                    // telemetry for unsuccessful responses.
                    SearchResultsFragment.this.isLoadingDetails = false;
                }

                @Override
                public void onFailure(Call<SearchQueryContentGroupResponse> call, Throwable t) {
                    // As in loadGroupPage, the marker is removed and the tag is left unchanged, so
                    // the next scroll to the end requests the same page, here without logging.
                    SearchResultsFragment.this.isLoadingDetails = false;
                    SearchResultsFragment.this.resetGroupAdapter(key);
                }
            });
        }
    }
}
