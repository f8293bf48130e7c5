/*
 * Builds one tab of search results from the parcelable group passed to newInstance.
 * populateSearchGroups walks the group's result sections and, for each section with items, stacks
 * a title, dividers, a vertical RecyclerView and a show-more row inside search_tab_layout.
 * Portrait and landscape sections keep their adapters in adaptersByKey under the hash of the
 * section name, while category-type sections use the single adapter field. Show-more taps read
 * paging state back from each RecyclerView's tag, and loadPage or loadCategoryPage rewrite that
 * tag after every page. Item taps open channel, series or episode screens and log telemetry.
 * More-menu actions run a geo check first, then gate like, watchlist, download and share on that
 * result and on guest status, with dialog results coming back through the listener callbacks.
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
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chromecast.activities.CommentsActivity;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.signin.guest.GuestRules;
import com.mellenex.tvfplay.model.util.RefreshStackPages;
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity;
import com.mellenex.tvfplay.ui.fragments.season.SeasonLandingFragment;
import com.mellenex.tvfplay.utils.RxEventBus;
import com.mellenex.tvfplay.CastSessionHelper;

import customobjects.responces.DefaultResponse;
import customobjects.responces.GeoValidate;
import customobjects.responces.PutLike;
import customobjects.responces.PutWatchList;
import customobjects.responces.channel.ChannelData;
import customobjects.responces.channeldetails.ChannelDetailsCategory;
import customobjects.responces.channeldetails.ChannelDetailsResponse;
import customobjects.responces.search.SearchCategoryData;
import customobjects.responces.search.SearchCategoryResponse;
import customobjects.responces.search.SearchChannels;
import customobjects.responces.search.SearchQueryContentData;
import customobjects.responces.search.SearchQueryContentGroupData;
import customobjects.responces.search.SearchQueryContentGroupResponse;
import customobjects.responces.search.SearchQueryContentResultList;
import customobjects.responces.search.SearchQueryContentResults;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.RemoveWatchListDialog;
import unnamed.Telemetry;
import unnamed.VideoSource;
import unnamed.ViewTransitionHelper;
import unnamed.MoreOptionsDialog;
import unnamed.DeviceInfo2;
import unnamed.SearchResultAdapter2;
import unnamed.GeoCallback;
import unnamed.SpacingItemDecoration;
import unnamed.Navigator;
import unnamed.Refreshable;
import unnamed.DownloadRequest;
import unnamed.DownloadVideoFragment2;
import unnamed.RemoveVideoDialogFragment;
import unnamed.DownloadDatabase;

import utilities.AppStateManager;
import utilities.Logger;
import utilities.AppUtils;
import utilities.rest.RxApiClient;

/**
 * Implements the listener interfaces of four dialogs. Each dialog it opens is given this fragment
 * through setTargetFragment, so the user's choice comes back through onMoreAction,
 * onRemoveConfirmed or onDownloadRequested.
 */
public class SearchTabsFragment extends Fragment implements MoreOptionsDialog.OnMoreOptionsListener, RemoveWatchListDialog.RemoveWatchListDialogListener, RemoveVideoDialogFragment.RemoveVideoListener, DownloadVideoFragment2.DownloadVideoListener {

    /**
     * Bundle key under which newInstance stores the parcelable group and onCreateView reads it
     * back.
     */
    private static final String GROUP = "GROUP";
    /**
     * Assigned in onAttach before super runs. Anonymous listeners such as itemListener and its geo
     * callback use it to pass this fragment as a dialog target and to write isGeoValid.
     */
    private SearchTabsFragment fragmentRef;
    private View fragmentView;
    private LinearLayout tabLayout;
    /**
     * Read from the arguments in onCreateView. populateSearchGroups renders it only when it is a
     * SearchQueryContentData; any other value leaves the tab empty.
     */
    private Object group;
    /**
     * Adapter of a category-type section. It is reassigned for each such section built, so with
     * several it holds the last one. updateRowAdapter fills it at build time and
     * refreshChannelItems replaces its rows on later pages.
     */
    private SearchResultAdapter2 adapter;
    /**
     * Query text taken from the arguments and sent with every show-more page request.
     */
    private String userSearchQuery;
    /**
     * The host activity cast in onAttach. Series, channel and episode navigation go through it. It
     * stays null if the activity does not implement Navigator.
     */
    private Navigator navigationListener;
    private Context context;
    private LinearLayout rootView;
    /**
     * Local download database, created in onAttach, opened in onResume and closed in onPause.
     * Like, watchlist, download and remove actions write to it.
     */
    private DownloadDatabase analytics;
    /**
     * Obtained in onAttach and released in onDestroy. It is handed to the download dialog through
     * getDownloadController.
     */
    private videodownloadmanager.DownloadActions downloadManager;
    /**
     * Set when the quality dialog opens. onDownloadRequested subtracts it to log how long the user
     * took to queue a download.
     */
    private long downloadDialogStartTime;
    /**
     * Item last shared from the menu or from the liked snackbar. onStop reads its id and telemetry
     * name when it logs the share.
     */
    private SearchQueryContentResultList pendingShareItem;
    private long shareStartTime;
    /**
     * Adapters of portrait and landscape sections, keyed by the hash of the section name. The map
     * is cleared whenever the sections are rebuilt.
     */
    private HashMap<Integer, SearchResultAdapter2> adaptersByKey = new HashMap<>();
    /**
     * Show-more guards. Each is set when a request starts and cleared in both the response and
     * failure callbacks, and taps are ignored while it is true. Portrait and landscape sections
     * share isGroupLoading, so only one of them pages at a time. Category sections page
     * independently through isCategoryLoading.
     */
    private boolean isGroupLoading = false;
    private boolean isCategoryLoading = false;
    /**
     * Maps each section name to its 1-based index in the group's result list. The counter advances
     * for every section, including skipped empty ones, so a group of [A(empty), B] maps B to 2.
     */
    HashMap<String, Integer> groupPositions = new HashMap<>();
    /**
     * Layout of each section RecyclerView's tag: key, next page to request, end-of-page flag and
     * content type, joined by colons. The click handlers split it on ':' and pass the four parts
     * in that order. For example, a section built with end_of_page 0 is tagged
     * "<hash>:2:0:series", so its first show-more asks for page 2.
     */
    private String tagFormat = "%s:%s:%s:%s";
    /**
     * Outcome of the most recent geo check. The more-menu callback writes it before the dialog
     * opens, and onMoreAction reads it. It starts true and is set true again when the check fails
     * to answer.
     */
    private boolean isGeoValid = true;
    /**
     * Set true when a share is launched and reset in onResume. onStop logs the share only while it
     * is true, so each share is logged at most once, on the first stop after it.
     */
    private boolean shareSent = false;

    /**
     * One listener shared by every section adapter. It receives both the more-menu tap and the tap
     * on an item.
     */
    private Refreshable itemListener = new Refreshable() {
        @Override
        public void onActionClick(Object event, int position, String currentTag) {
            // With no network the tap does nothing, because the geo check below needs a request.
            if (!AppUtils.isNetworkConnected(context)) return;
            // Signed-in users always reach the menu. Guests reach it only if the guest rules allow
            // the more menu; otherwise they are sent to the login popup.
            if (!AppUtils.isGuest() || GuestRules.INSTANCE.getMore_menu_option()) {
                SearchQueryContentResultList recentLog = (SearchQueryContentResultList) event;
                // The menu opens only after the geo check answers. Both outcomes open it, so a
                // failed check does not block the menu; it only changes which actions onMoreAction
                // will allow.
                validateGeo(recentLog, new GeoCallback() {
                    @Override
                    public void onGeoResult(boolean isGeoValid) {
                        // Written before the dialog is shown, so the value onMoreAction reads
                        // belongs to this item's check.
                        fragmentRef.isGeoValid = isGeoValid;
                        showMoreMenu(recentLog, position);
                    }

                    @Override
                    public void onGeoError() {
                        fragmentRef.isGeoValid = true;
                        showMoreMenu(recentLog, position);
                    }

                    // Targets this fragment so the chosen action arrives at onMoreAction. If the
                    // fragment manager is gone by the time the async check answers, no dialog is
                    // shown.
                    private void showMoreMenu(SearchQueryContentResultList recentLog, int position) {
                        MoreOptionsDialog dialogFragment = MoreOptionsDialog.newInstance(recentLog, position, currentTag);
                        dialogFragment.setTargetFragment(fragmentRef, 102);
                        if (getFragmentManager() != null)
                            dialogFragment.show(getFragmentManager(), MoreOptionsDialog.class.getName());
                    }
                });
            } else {
                launchLoginPopup("MORE_MENU");
            }
        }

        @Override
        public void onItemClick(Object object, View sharedElementView, int position) {
            // Start time for the duration that trackItemView logs.
            long s = System.currentTimeMillis();
            String type = "";
            String id = "";
            // Dispatches on the item type, ignoring case: "category" opens a channel, "series"
            // opens the season landing screen, and "videos" opens an episode. Any other type
            // navigates nowhere but is still tracked below.
            if (object instanceof SearchQueryContentResultList) {
                SearchQueryContentResultList event = (SearchQueryContentResultList) object;
                type = event.getType();
                id = event.getId();
                if (event.getType().equalsIgnoreCase("category")) {
                    // A ChannelData holding only the id and an empty image URL is enough here,
                    // because openChannel fetches the channel details by that id.
                    ChannelData channelRow = new ChannelData();
                    channelRow.setChannelId(event.getId());
                    channelRow.setIndexImageUrl("");
                    id = event.getId();
                    openChannel(channelRow);
                } else if (event.getType().equalsIgnoreCase("series")) {
                    id = event.getId();
                    openSeries(event.getCategoryId(), event.getId(), event.getA4MediumUrl(), sharedElementView);
                } else if (event.getType().equalsIgnoreCase("videos")) {
                    openEpisode(event.getThirdParty(), event.getCategoryId(), event.getSeriesId(), event.getSeasonId(), event.getId(), sharedElementView, event.getAspectMediumUrl());
                }
            } else if (object instanceof SearchChannels) {
                SearchChannels event = (SearchChannels) object;
                type = event.getType();
                id = event.getCategoryId();
                if (event.getType().equalsIgnoreCase("category")) {
                    ChannelData channelRow = new ChannelData();
                    channelRow.setChannelId(event.getCategoryId());
                    channelRow.setIndexImageUrl("");
                    openChannel(channelRow);
                }
            }
            // Runs for every tap. If the object matched neither class, type and id stay empty and
            // the event is logged with an empty content type.
            trackItemView(type, id, position, s);
        }
    };
    /**
     * Set when the fragment is constructed. startTransition therefore also ignores an episode tap
     * in the first second after creation, not only within a second of the last navigation.
     */
    private long lastNavigationTime = SystemClock.elapsedRealtime();

    /**
     * Navigates the host up first, then starts the login popup for result with request code 11228,
     * passing the source page and the action type. onActivityResult handles that code.
     */
    private void launchLoginPopup(String type) {
        ((Navigator) context).navigateUp();
        startActivityForResult(LoginPopupActivity.Companion.createIntent(context, "SEARCH_LANDING_PAGE", type), 11228);
    }

    private void showMessage(String msg) {
        AppUtils.showSnackbar(context, rootView, msg);
    }

    /**
     * Called from onActivityCreated, and returns early while the view, context or attachment is
     * missing. Tab views and adaptersByKey are cleared first, so a rerun rebuilds the sections
     * instead of appending. Each section is tested by three separate ifs: content type "category",
     * orientation "portrait" and orientation "landscape". Each block that matches builds its own
     * section view.
     */
    private void populateSearchGroups() {
        if (fragmentView == null || context == null || !isAdded()) return;
        tabLayout = fragmentView.findViewById(R.id.search_tab_layout);
        rootView = fragmentView.findViewById(R.id.root_view);
        tabLayout.removeAllViews();
        adaptersByKey.clear();
        int i = 1;
        // Left margin applied to the RecyclerView of category and portrait sections. Landscape
        // sections add their RecyclerView without these params.
        LinearLayout.LayoutParams reallayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        reallayoutParams.setMargins(((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_section_left_margin), 0, 0, 0);
// Get a reference of ?android:listDivider through an int array
        int[] attrs = {android.R.attr.listDivider};
// Get the reference
        TypedArray ta = context.obtainStyledAttributes(attrs);
        // The TypedArray is recycled right after reading. The one Drawable is reused as the
        // background of every divider built below.
        Drawable androidListDivider = ta.getDrawable(0);
        ta.recycle();
        if (group != null && group instanceof SearchQueryContentData) {
            for (final SearchQueryContentResults item : ((SearchQueryContentData) group).getQueryContentResults()) {
                ArrayList<SearchQueryContentResultList> queryContentResultLists = item.getQueryContentResultLists();
                String torientation = item.getOrientation();

                // Category template. Empty or null result lists are skipped entirely, so no header
                // or show-more row appears for them.
                if (item.getContentType().equalsIgnoreCase("category")) {
                    if (queryContentResultLists != null && queryContentResultLists.size() > 0) {
                        groupPositions.put(item.getName(), i);
                        final LinearLayout linearLayout;
                        final View divider;
                        //category template
                        divider = new View(context);
                        divider.setBackground(androidListDivider);
                        View rootView = LayoutInflater.from(context).inflate(R.layout.row_search_group_v2, tabLayout, false);
                        linearLayout = new LinearLayout(context);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        // Unlike the portrait and landscape adapters, this one is not stored in
                        // adaptersByKey. Later pages for this section reach it through the adapter
                        // field in refreshChannelItems.
                        adapter = new SearchResultAdapter2(context, fragmentRef, itemListener, "", false, item.getName());
                        if (rootView != null) {
                            TextView titleView = rootView.findViewById(R.id.search_title_text);
                            if (titleView != null) {
                                // Header shows the section name and its total count, for example
                                // "Channels (12)".
                                titleView.setText(item.getName() + " (" + item.getCount() + ")");
                            }
                            linearLayout.addView(rootView);
                        }
                        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_section_hr_static_view));
                        p1.setMargins(0, 0, 0, ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_horizontal_view_margin_bottom));
                        linearLayout.addView(divider, p1);

                        final RecyclerView recyclerView = new RecyclerView(context);
                        // The page field starts at 2 because page 1 is already in the group data.
                        // The end-of-page flag and content type are copied from the section.
                        recyclerView.setTag(String.format(tagFormat, item.getName().hashCode(), 2, item.getEnd_of_page(), item.getContentType()));
                        // The view id comes from AppUtils.nextRequestCode below API 17, where
                        // View.generateViewId is not available.
                        if (Build.VERSION.SDK_INT < 17) {
                            recyclerView.setId(AppUtils.nextRequestCode());
                        } else {
                            recyclerView.setId(View.generateViewId());
                        }
                        configureRecycler(recyclerView);
                        recyclerView.addItemDecoration(new SpacingItemDecoration((int) AppUtils.dpToPx(context, 0), (int) AppUtils.dpToPx(context, 7)));
                        linearLayout.addView(recyclerView, reallayoutParams);

                        final View divider1 = new View(context);
                        divider1.setBackground(androidListDivider);
                        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_section_static_view));
                        p2.setMargins(0, ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_top), 0,
                                ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_bottom));
                        linearLayout.addView(divider1, p2);

                        final View show_more_view = LayoutInflater.from(context).inflate(R.layout.row_search_query_show_more, tabLayout, false);
                        if (show_more_view != null) {
                            TextView titleView = show_more_view.findViewById(R.id.search_title_text);
                            if (titleView != null) {
                                titleView.setText(getString(R.string.search_show_more));
                            }
                            show_more_view.setTag(item.getName());
                            show_more_view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The tag is read at tap time, not captured when the section
                                    // is built, because loadCategoryPage rewrites it after each
                                    // page. A tap while a category page is loading is ignored.
                                    if (!isCategoryLoading) {
                                        String tag = String.valueOf(recyclerView.getTag());
                                        String[] values = tag.split(":");
                                        loadCategoryPage(values[0], values[1], values[2], values[3], recyclerView, show_more_view);
                                    }
                                }
                            });
                            linearLayout.addView(show_more_view);
                        }
                        // An end_of_page of 1 means the group already holds every item, so the
                        // show-more row is removed right after being added.
                        if (item.getEnd_of_page() == 1) {
                            linearLayout.removeView(show_more_view);
                        }
                        // The adapter is attached before updateRowAdapter fills it, so
                        // notifyDataSetChanged reaches the RecyclerView.
                        recyclerView.setAdapter(adapter);
                        if (tabLayout != null) {
                            tabLayout.addView(linearLayout);
                        }
                        // Appends the section's first-page items to the adapter field, which at
                        // this point is the adapter just created for this section.
                        updateRowAdapter(item.getQueryContentResultLists(), item.getEnd_of_page() == 0);
                    }
                }
                // Portrait template. It builds the same view stack as the category one, but its
                // adapter gets the orientation and is registered in adaptersByKey, and show-more
                // goes through loadPage.
                if (torientation.equalsIgnoreCase("portrait")) {
                    if (queryContentResultLists != null && queryContentResultLists.size() > 0) {
                        groupPositions.put(item.getName(), i);
                        final LinearLayout linearLayout;
                        final View divider;
                        //portrait template
                        divider = new View(context);
                        divider.setBackground(androidListDivider);
                        View rootView = LayoutInflater.from(context).inflate(R.layout.row_search_group_v2, tabLayout, false);
                        linearLayout = new LinearLayout(context);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        // The adapter receives the section name as its tag. That name is later
                        // handed back as currentTag, and its hash finds this adapter again.
                        final SearchResultAdapter2 mContentAdapter = new SearchResultAdapter2(context, fragmentRef, itemListener, item.getOrientation(), true, item.getName());
                        if (rootView != null) {
                            TextView titleView = rootView.findViewById(R.id.search_title_text);
                            if (titleView != null) {
                                titleView.setText(item.getName() + " (" + item.getCount() + ")");
                            }
                            linearLayout.addView(rootView);
                        }
                        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_section_hr_static_view));
                        p1.setMargins(0, 0, 0, ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_horizontal_view_margin_bottom));
                        linearLayout.addView(divider, p1);
                        // Portrait and landscape adapters are keyed by the hash of the section
                        // name, and the same name is given to the adapter. toggleLike and
                        // onRemoveConfirmed look adapters up by currentTag.hashCode(), so the tag
                        // the menu hands back must equal the section name. Two sections with the
                        // same name share one key, and the later one replaces the earlier.
                        adaptersByKey.put(item.getName().hashCode(), mContentAdapter);

                        final RecyclerView recyclerView = new RecyclerView(context);
                        recyclerView.setTag(String.format(tagFormat, item.getName().hashCode(), 2, item.getEnd_of_page(), item.getContentType()));
                        if (Build.VERSION.SDK_INT < 17) {
                            recyclerView.setId(AppUtils.nextRequestCode());
                        } else {
                            recyclerView.setId(View.generateViewId());
                        }
                        configureRecycler(recyclerView);
                        recyclerView.addItemDecoration(new SpacingItemDecoration((int) AppUtils.dpToPx(context, 0), (int) AppUtils.dpToPx(context, 7)));
                        linearLayout.addView(recyclerView, reallayoutParams);

                        final View divider1 = new View(context);
                        divider1.setBackground(androidListDivider);
                        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_section_static_view));
                        p2.setMargins(0, ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_top), 0,
                                ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_bottom));
                        linearLayout.addView(divider1, p2);

                        final View show_more_view = LayoutInflater.from(context).inflate(R.layout.row_search_query_show_more, tabLayout, false);
                        if (show_more_view != null) {
                            TextView titleView = show_more_view.findViewById(R.id.search_title_text);
                            if (titleView != null) {
                                titleView.setText(getString(R.string.search_show_more));
                            }
                            show_more_view.setTag(item.getName());
                            show_more_view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!isGroupLoading) {
                                        String tag = String.valueOf(recyclerView.getTag());
                                        String[] values = tag.split(":");
                                        loadPage(values[0], values[1], values[2], values[3], recyclerView, show_more_view);
                                    }
                                }
                            });
                            linearLayout.addView(show_more_view);
                        }
                        if (item.getEnd_of_page() == 1) {
                            linearLayout.removeView(show_more_view);
                        }
                        recyclerView.setAdapter(mContentAdapter);
                        if (tabLayout != null) {
                            tabLayout.addView(linearLayout);
                        }
                        // Fills the adapter just registered under this name's hash, replacing
                        // anything already in it.
                        refreshGroupItems(item.getQueryContentResultLists(), item.getName().hashCode(), item.getEnd_of_page() == 0);
                    }
                }
                // Landscape template. It differs from portrait in that the RecyclerView has no
                // left-margin params, and the closing divider uses search_section_static_view1
                // with only a bottom margin.
                if (torientation.equalsIgnoreCase("landscape")) {
                    if (queryContentResultLists != null && queryContentResultLists.size() > 0) {
                        groupPositions.put(item.getName(), i);
                        final LinearLayout linearLayout;
                        final View divider;
                        //landscape template
                        divider = new View(context);
                        divider.setBackground(androidListDivider);
                        View rootView = LayoutInflater.from(context).inflate(R.layout.row_search_group_v2, tabLayout, false);
                        linearLayout = new LinearLayout(context);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        final SearchResultAdapter2 mContentAdapter = new SearchResultAdapter2(context, fragmentRef, itemListener, item.getOrientation(), true, item.getName());
                        if (rootView != null) {
                            TextView titleView = rootView.findViewById(R.id.search_title_text);
                            if (titleView != null) {
                                titleView.setText(item.getName() + " (" + item.getCount() + ")");
                            }
                            linearLayout.addView(rootView);
                        }

                        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_section_hr_static_view));
                        p1.setMargins(0, 0, 0, ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_horizontal_view_margin_bottom));
                        linearLayout.addView(divider, p1);
                        adaptersByKey.put(item.getName().hashCode(), mContentAdapter);

                        final RecyclerView recyclerView = new RecyclerView(context);
                        recyclerView.setTag(String.format(tagFormat, item.getName().hashCode(), 2, item.getEnd_of_page(), item.getContentType()));
                        if (Build.VERSION.SDK_INT < 17) {
                            recyclerView.setId(AppUtils.nextRequestCode());
                        } else {
                            recyclerView.setId(View.generateViewId());
                        }
                        configureRecycler(recyclerView);
                        recyclerView.addItemDecoration(new SpacingItemDecoration((int) AppUtils.dpToPx(context, 0), (int) AppUtils.dpToPx(context, 7)));
                        linearLayout.addView(recyclerView);

                        final View divider1 = new View(context);
                        divider1.setBackground(androidListDivider);
                        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_section_static_view1));
                        p2.setMargins(0, 0, 0, ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.search_first_row_channel_margin_bottom));
                        linearLayout.addView(divider1, p2);

                        final View show_more_view = LayoutInflater.from(context).inflate(R.layout.row_search_query_show_more, tabLayout, false);
                        if (show_more_view != null) {
                            TextView titleView = show_more_view.findViewById(R.id.search_title_text);
                            if (titleView != null) {
                                titleView.setText(getString(R.string.search_show_more));
                            }
                            show_more_view.setTag(item.getName());
                            show_more_view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!isGroupLoading) {
                                        String tag = String.valueOf(recyclerView.getTag());
                                        String[] values = tag.split(":");
                                        loadPage(values[0], values[1], values[2], values[3], recyclerView, show_more_view);
                                    }
                                }
                            });
                            linearLayout.addView(show_more_view);
                        }
                        if (item.getEnd_of_page() == 1) {
                            linearLayout.removeView(show_more_view);
                        }
                        recyclerView.setAdapter(mContentAdapter);
                        if (tabLayout != null) {
                            tabLayout.addView(linearLayout);
                        }
                        refreshGroupItems(item.getQueryContentResultLists(), item.getName().hashCode(), item.getEnd_of_page() == 0);
                    }
                }

                // Advances for every section, including ones that produced no view, which keeps
                // groupPositions aligned with the group's list order.
                i++;
            }
        }
    }

    /**
     * Finds the adapter by section-name hash and replaces its rows with the given list. If either
     * the adapter or the list is missing, nothing changes.
     */
    private void refreshGroupItems(ArrayList<SearchQueryContentResultList> event, int hashCode, boolean restart) {
        SearchResultAdapter2 adapterr = adaptersByKey.get(hashCode);
        if (adapterr != null && event != null) {
            if (adaptersByKey == null) {
                return;
            }
            adapterr.clearItems();
            for (SearchQueryContentResultList channelRow : event) {
                adapterr.addItem(channelRow);
            }
            adapterr.notifyDataSetChanged();
        }
    }

    /**
     * Exposes the same database instance whose open and close follow this fragment's resume and
     * pause.
     */
    public DownloadDatabase getAnalytics() {
        return analytics;
    }

    /**
     * Sections are built here because by now onCreateView has inflated fragmentView and read the
     * group, and onAttach has set the context.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        populateSearchGroups();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login popup's result is handled. A "success" status, compared ignoring case,
        // publishes RefreshStackPages(true) on the event bus, and any other status does nothing.
        if (requestCode == 11228) {
            if (data != null && data.getStringExtra("STATUS").equalsIgnoreCase("success")) {
                RxEventBus.instance.publish(new RefreshStackPages(true));
            }
        }
    }

    /**
     * Creates the download database and the download manager, and casts the host to Navigator. If
     * the cast fails, the message is only logged and navigationListener stays null.
     */
    @Override
    public void onAttach(Context context) {
        fragmentRef = this;
        super.onAttach(context);
        this.context = context;
        analytics = new DownloadDatabase(context);
        downloadManager = videodownloadmanager.DownloadActions.getInstance(context);
        // checking if parent activity implements interface method.
        try {
            navigationListener = (Navigator) this.context;
        } catch (ClassCastException e) {
            Logger.logDisabled("Interface Not found", new ClassCastException(
                    this.context.toString()
                            + " must implement MyInterface ").getMessage());
        }
    }

    /**
     * A view left from an earlier creation is removed from its old parent, and a fresh layout is
     * then inflated in its place. Arguments are read here so the group is known before
     * onActivityCreated builds the sections. Any exception during inflating or reading is ignored,
     * and whatever fragmentView holds at that point is returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (fragmentView != null) {
            ViewGroup parent = ((ViewGroup) fragmentView.getParent());
            if (parent != null) parent.removeView(fragmentView);
        }
        try {
            fragmentView = inflater.inflate(R.layout.fragment_search_tabs, container, false);
            if (getArguments() != null) {
                group = getArguments().getParcelable(GROUP);
                userSearchQuery = getArguments().getString("USER_SEARCH_QUERY");
            }
        } catch (Exception ignored) {

        }
        return fragmentView;
    }

    /**
     * Deletes the image prepared for sharing, then releases the download manager after the base
     * class has run.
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
     * Closes the database opened in onResume. Database calls from callbacks are expected to run
     * while the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        analytics.close();
    }

    /**
     * The database is opened before super.onResume. Clearing shareSent here means a share already
     * logged by onStop is not logged again on the next stop.
     */
    @Override
    public void onResume() {
        analytics.open();
        super.onResume();
        shareSent = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Launching the share chooser stops this fragment, so a pending share is logged here with the
     * time elapsed since shareStartTime. Any exception, for example from missing telemetry data,
     * is ignored.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (shareSent) {
            try {
                Telemetry.logEventDelegate(context, "EPISODE_SHARE", pendingShareItem.getTelemetryData().getEnName(), pendingShareItem.getId(),
                        "EPISODE", System.currentTimeMillis() - shareStartTime, "success", "",
                        new JSONObject().put("source", "CHANNEL_DETAILS_PAGE").put("type", "others"));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Fetches channel details by id. When the status is success and a category is present, the
     * category is added to dataMap under CHANNEL_DETAILS_CATEGORY and the screen is replaced with
     * ChannelDetailsFragment, tagged "<this tag>_DETAILS". A missing body, a failure status or a
     * missing category only logs a channel failure, and a network error only logs an API error;
     * the user sees no message in any of these cases.
     */
    private void loadChannelDetails(String channelName, String channelId, HashMap<String, Object> dataMap) {
        Call<ChannelDetailsResponse> call = RxApiClient.Companion.getUrlHost().getChannelDetails(channelId);
        call.enqueue(new Callback<ChannelDetailsResponse>() {
            long startTime = System.currentTimeMillis();


            @Override
            public void onResponse(Call<ChannelDetailsResponse> call, Response<ChannelDetailsResponse> response) {
                ChannelDetailsResponse result = response.body();
                if (result != null && "success".equalsIgnoreCase(result.getStatus())) {
                    if (result.getData() == null || result.getData().getCategory() == null) {
                        Telemetry.getInstance().logChannelFailure(context, call.request().url().toString(), channelName, channelId, "CATEGORY", startTime);
                    } else {
                        ChannelDetailsCategory series = result.getData().getCategory();
                        dataMap.put("CHANNEL_DETAILS_CATEGORY", series);
                        navigationListener.replaceFragment(new ChannelDetailsFragment(), String.format("%s_DETAILS", getTag()), dataMap);
                    }
                } else {
                    Telemetry.getInstance().logChannelFailure(context, call.request().url().toString(), channelName, channelId, "CATEGORY", startTime);
                }

            }

            @Override
            public void onFailure(Call<ChannelDetailsResponse> call, Throwable t) {
                Telemetry.getInstance().logApiError(context, call.request().url().toString(), startTime, t.getMessage());
            }
        });
    }


    /**
     * Called by loadPage with the key parsed from the tag. It clears the section's adapter before
     * adding, so each show-more page replaces what was shown: after page 2 loads, only page 2's
     * items remain.
     */
    private void updateGroupItems(ArrayList<SearchQueryContentResultList> event, int hashCode, boolean restart) {
        SearchResultAdapter2 adapterr = adaptersByKey.get(hashCode);
        if (adapterr != null && event != null) {
            if (adaptersByKey == null) {
                return;
            }
            adapterr.clearItems();
            for (SearchQueryContentResultList channelRow : event) {
                adapterr.addItem(channelRow);
            }
            adapterr.notifyDataSetChanged();
        }
    }

    /**
     * Appends to the adapter field without clearing. It is used only for the first page, when a
     * section is built.
     */
    private void updateRowAdapter(ArrayList<SearchQueryContentResultList> event, boolean restart) {
        if (event != null && adapter != null) {
            for (SearchQueryContentResultList channelRow : event) {
                adapter.addItem(channelRow);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Arguments are attached only when object is non-null, and object must be Parcelable. A
     * ClassCastException or other error is logged and null is returned instead of a fragment.
     */
    public static SearchTabsFragment newInstance(Object object, String userQuery) {
        try {
            SearchTabsFragment fragment = new SearchTabsFragment();
            Bundle args = new Bundle();
            if (object != null) {
                args.putParcelable(GROUP, (Parcelable) object);
                args.putString("USER_SEARCH_QUERY", userQuery);
                fragment.setArguments(args);
            }
            return fragment;
        } catch (Exception exp) {
            Logger.logDisabled("Group Row Fragment creation", exp.getMessage());
            return null;
        }
    }

    /**
     * Records when the dialog opened, for the queue-time telemetry. The video sources are parsed
     * from the item's encrypted file list, and the chosen source comes back through
     * onDownloadRequested.
     */
    private void showQualityDialog(SearchQueryContentResultList recentLog, int position, String currentTag) {
        downloadDialogStartTime = System.currentTimeMillis();
        DownloadVideoFragment2 dialogFragment = DownloadVideoFragment2.newInstance(AppUtils.parseVideoSources(recentLog.getEncryptedVideoFiles()), position, recentLog, currentTag);
        dialogFragment.setTargetFragment(this, 102);
        if (getFragmentManager() != null) {
            dialogFragment.show(getFragmentManager(), DownloadVideoFragment2.class.getName());
        }
    }

    @Override
    public videodownloadmanager.DownloadActions getDownloadController() {
        return downloadManager;
    }

    /**
     * An item not in the watchlist (flag 0) is added straight away through onRemoveConfirmed with
     * addToWatchlist true. An item already in it first shows the removal confirmation dialog, with
     * the item's position as the request code.
     */
    private void toggleWatchlist(final SearchQueryContentResultList recentLog, int position, String currentTag) {
        boolean addToWatchList = recentLog.getAddedToWatchList() == 0;

        if (addToWatchList) {
            onRemoveConfirmed(recentLog, position, true, currentTag);
        } else {
            RemoveWatchListDialog removeWatchListDialog = RemoveWatchListDialog.newInstance(recentLog, position, currentTag);
            removeWatchListDialog.setTargetFragment(this, position);
            if (getFragmentManager() != null) {
                removeWatchListDialog.show(getFragmentManager(), RemoveWatchListDialog.class.getName());
            }
        }
    }

    /**
     * Each section scrolls vertically with a LinearLayoutManager. setHasFixedSize tells the
     * RecyclerView that adapter changes do not change its own size.
     */
    private void configureRecycler(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.setClipToPadding(false);
        }
    }

    /**
     * Maps the item type to telemetry labels using case-sensitive comparisons, unlike the
     * case-insensitive dispatch in onItemClick. For example, "videos" gives code 3 and logs
     * CONTENT_TYPE "EPISODE" with title "VIDEOS", while an unmatched type logs empty strings. It
     * then reports the item to the recent-search endpoint.
     */
    private void trackItemView(String selectedItemType, String selectedItemId, int position, long s) {

        int ITEM_TYPE = selectedItemType.equals("category") ? 0 : selectedItemType.equals("series") ? 1 : selectedItemType.equals("episode") ? 2 : selectedItemType.equals("videos") ? 3 : -1;
        String CONTENT_TYPE = "";
        String CONTENT_NAME = "";
        switch (ITEM_TYPE) {
            case 0:
                CONTENT_TYPE = "CATEGORY";
                CONTENT_NAME = "CHANNEL";
                break;
            case 1:
                CONTENT_TYPE = CONTENT_NAME = "SERIES";
                break;
            case 2:
            case 3:
                CONTENT_TYPE = "EPISODE";
                CONTENT_NAME = "VIDEOS";
                break;
            default:
                break;
        }
        // The adapter position is 0-based, so the logged order is 1-based: the first item is
        // logged as order 1.
        position = position + 1;
        try {
            Telemetry.logEventDelegate(context, "SEARCH", "ITEM_VIEW", selectedItemId, CONTENT_TYPE, System.currentTimeMillis() - s, "success", "",
                    new JSONObject()
                            .put("type", "manual")
                            .put("order", position)
                            .put("search_text", AppStateManager.getInstance().getRegistrationToken())
                            .put("search_version", AppStateManager.getInstance().getApiVersion())
                            .put("title", CONTENT_NAME));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The recent-search endpoint receives "episode" where the item type is "videos". Other
        // types are sent unchanged.
        Call<DefaultResponse> call = RxApiClient.Companion.getUrlHost().updateRecentSearchList(selectedItemType.equalsIgnoreCase("videos") ? "episode" : selectedItemType, selectedItemId);
        final long requestStartTime = System.currentTimeMillis();
        call.enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                // Recent searches are refetched on any response, even an HTTP error. The error
                // branch below only adds a failure log.
                AppStateManager.getInstance().fetchRecentSearches(context);
                if (response != null && !response.isSuccessful()) {
                    String error = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", error, response.code(), call.request().url().toString(), "SEARCH_GROUP", "get");
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "SEARCH_GROUP", "get");
            }
        });

    }

    /**
     * Opens the season landing screen with position 0 and the search page as parent. From Lollipop
     * on, it also passes the image URL and names the tapped view "row_series_image" for the
     * shared-element transition.
     */
    private void openSeries(String category_id, String serie_id, String imageUrl, View sharedElementView) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("category_id", category_id);
        dataMap.put("series_id", serie_id);
        dataMap.put("position", 0);
        dataMap.put("PARENT_PAGE", "SEARCH_LANDING_PAGE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dataMap.put("row_series_image", imageUrl);
            ViewTransitionHelper.setTransitionName(sharedElementView, "row_series_image");
        }
        navigationListener.replaceFragment(new SeasonLandingFragment(), String.format("%s_SERIES_DETAILS", getTag()), dataMap);
    }

    /**
     * Wraps the channel with the parent page and defers navigation to loadChannelDetails, which
     * replaces the screen only after the details arrive.
     */
    private void openChannel(ChannelData row) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("channel", row);
        dataMap.put("PARENT_PAGE", "SEARCH_LANDING_PAGE");
        loadChannelDetails(row.getChannelName(), row.getChannelId(), dataMap);
    }

    /**
     * While a cast session is active, a third-party item ("1") shows an error and stops, and any
     * other item opens CommentsActivity directly with the four ids. Without casting, the ids,
     * thumbnail and a target_fragment value go into an intent that startTransition launches. The
     * target_fragment value is 2 for third-party items and 1 otherwise.
     */
    private void openEpisode(String thirdParty, String category_id, String serie_id, String season_id, String episode_id, View sharedElementView, String imageUrl) {
        String parentPage = "SEARCH_LANDING_PAGE";
        if (CastSessionHelper.getInstance().isCastSessionActive(context)) {
            if (thirdParty.equals("1")) {
                AppUtils.showYoutubeError(context);
                return;
            }
            Intent intent = new Intent(context, CommentsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("category_id", category_id);
            bundle.putString("serie_id", serie_id);
            bundle.putString("season_id", season_id);
            bundle.putString("episode_id", episode_id);
            bundle.putString("PARENT_PAGE", parentPage);
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (thirdParty.equals("1"))
                bundle.putInt("target_fragment", 2);
            else
                bundle.putInt("target_fragment", 1);
            bundle.putString("PARENT_PAGE", parentPage);
            bundle.putString("category_id", category_id);
            bundle.putString("serie_id", serie_id);
            bundle.putString("season_id", season_id);
            bundle.putString("episode_id", episode_id);
            bundle.putString("EPISODE_THUMBNAIL_URL", imageUrl);
            intent.putExtras(bundle);
            startTransition(sharedElementView, intent, imageUrl);
            return;
        }
    }

    /**
     * Drops any call within 1000 ms of the last accepted one, using the monotonic elapsedRealtime
     * clock. For example, a second tap 400 ms after the first is ignored. From Lollipop on, it
     * sets the shared view's transition name and adds the background URL and "from_series" false
     * before handing the intent to navigationListener.
     */
    private void startTransition(View sharedElementView, Intent intent, String imageUrl) {
        if (SystemClock.elapsedRealtime() - lastNavigationTime < 1000) {
            return;
        }
        lastNavigationTime = SystemClock.elapsedRealtime();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sharedElementView.setTransitionName("episode_bg_trans");
            ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, sharedElementView, ViewTransitionHelper.getTransitionName(sharedElementView));
            intent.putExtra("trans_bg_url", imageUrl);
            intent.putExtra("from_series", false);
            navigationListener.startActivityIntent(intent);
        } else {
            navigationListener.startActivityIntent(intent);
        }
    }

    /**
     * Parameters arrive in tag order: natureOfContent is the section key, previousPage is the page
     * to request, nextPage is the end-of-page flag, and currentNavigation is the content type.
     * Without a network connection nothing happens and the loading flag is left unchanged.
     */
    private void loadPage(final String natureOfContent, final String previousPage, String nextPage, String currentNavigation, final RecyclerView recyclerView, final View show_more_view) {
        if (AppUtils.isNetworkConnected(context)) {
            isGroupLoading = true;

            // series groups and other groups are paged through different endpoints
            Call<SearchQueryContentGroupResponse> call = currentNavigation.equalsIgnoreCase("series")
                    ? RxApiClient.Companion.getUrlHost().getSearchSeriesList(previousPage, "4", userSearchQuery)
                    : RxApiClient.Companion.getUrlHost().getSearchList(previousPage, "4", userSearchQuery);
            call.enqueue(new Callback<SearchQueryContentGroupResponse>() {
                long startTime = System.currentTimeMillis();


                @Override
                public void onResponse(Call<SearchQueryContentGroupResponse> call, Response<SearchQueryContentGroupResponse> response) {
                    // Tracing a request for page "2": if 8 items arrive with endOfPage 0, the
                    // items replace the section and the tag becomes "<key>:3:0:<type>". If they
                    // arrive with endOfPage 1, the page stays "2", the flag becomes 1 and
                    // show-more is hidden.
                    String isEnd = previousPage;
                    int end_of_page = 0;
                    if (response != null && response.body() != null) {
                        SearchQueryContentGroupResponse result = response.body();
                        if (result.getStatus().equalsIgnoreCase("success")) {
                            SearchQueryContentGroupData groupData = result.getQueryContentData();
                            if (groupData != null) {
                                ArrayList<SearchQueryContentResultList> event = groupData.getQueryContentResults();
                                // An empty first page ends paging. An empty later page also sets
                                // the flag to 1 but keeps the page number, and show-more is hidden
                                // only if the server also reports endOfPage 1.
                                if (!(Integer.parseInt(isEnd) == 1 && event.size() == 0)) {
                                    if (event.size() > 0) {
                                        if (groupData.getEndOfPage() == 1) {
                                            end_of_page = 1;
                                        } else {
                                            end_of_page = 0;
                                            isEnd = "" + (Integer.parseInt(isEnd) + 1);
                                        }
                                        // The key is parsed back from the tag text, which holds
                                        // the section name's hash, so it finds the adapter
                                        // registered in populateSearchGroups.
                                        updateGroupItems(event, Integer.parseInt(natureOfContent), groupData.getEndOfPage() == 0);
                                    } else {
                                        end_of_page = 1;
                                    }
                                } else {
                                    end_of_page = 1;
                                }
                                if (groupData.getEndOfPage() == 1) {
                                    show_more_view.setVisibility(View.GONE);
                                }
                                if (recyclerView != null) {
                                    // Rewrites the tag even when no items arrived, so the next tap
                                    // uses the updated page and flag.
                                    recyclerView.setTag(String.format(tagFormat, natureOfContent, isEnd, end_of_page, currentNavigation));
                                }
                            }
                        }
                    }
                    // Cleared on every response, whatever its status, so a failed page never
                    // leaves show-more disabled. The HTTP error is logged after this.
                    isGroupLoading = false;
                    if (response != null && !response.isSuccessful()) {
                        String error = AppUtils.getErrorMessage(context, response);
                        Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", error, response.code(), call.request().url().toString(), "SEARCH_GROUP", "get");
                    }
                }

                @Override
                public void onFailure(Call<SearchQueryContentGroupResponse> call, Throwable t) {
                    isGroupLoading = false;
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "SEARCH_GROUP", "get");
                }
            });
        }
    }

    /**
     * Category counterpart of loadPage. It uses the category search endpoint and the
     * isCategoryLoading flag, and it updates the shared adapter field through refreshChannelItems
     * rather than looking an adapter up by key.
     */
    private void loadCategoryPage(final String natureOfContent, final String previousPage, String nextPage, String currentNavigation, final RecyclerView recyclerView, final View show_more_view) {
        if (AppUtils.isNetworkConnected(context)) {
            final String previousPageNumber;
            previousPageNumber = previousPage;
            isCategoryLoading = true;

            Call<SearchCategoryResponse> call = RxApiClient.Companion.getUrlHost().getSearchQueryCategory(previousPage, "4", userSearchQuery);
            call.enqueue(new Callback<SearchCategoryResponse>() {
                long startTime = System.currentTimeMillis();


                @Override
                public void onResponse(Call<SearchCategoryResponse> call, Response<SearchCategoryResponse> response) {
                    // Page bookkeeping is the same as in loadPage: the page number advances only
                    // when items arrive and endOfPage is 0, and an empty response sets the end
                    // flag.
                    String isEnd = previousPageNumber;
                    int end_of_page = 0;
                    if (response != null && response.body() != null) {
                        SearchCategoryResponse result = response.body();
                        if (result.getStatus().equalsIgnoreCase("success")) {
                            SearchCategoryData searchCategoryData = result.getData();
                            if (searchCategoryData != null) {
                                ArrayList<SearchChannels> event = searchCategoryData.getCategoryList();
                                if (!(Integer.parseInt(isEnd) == 1 && event.size() == 0)) {
                                    if (event.size() > 0) {
                                        if (searchCategoryData.getEndOfPage() == 1) {
                                            end_of_page = 1;
                                        } else {
                                            end_of_page = 0;
                                            isEnd = "" + (Integer.parseInt(isEnd) + 1);
                                        }
                                        refreshChannelItems(event, Integer.parseInt(natureOfContent), searchCategoryData.getEndOfPage() == 0);
                                    } else {
                                        end_of_page = 1;
                                    }
                                } else {
                                    end_of_page = 1;
                                }
                                if (searchCategoryData.getEndOfPage() == 1) {
                                    show_more_view.setVisibility(View.GONE);
                                }
                                if (recyclerView != null) {
                                    recyclerView.setTag(String.format(tagFormat, natureOfContent, isEnd, end_of_page, currentNavigation));
                                }
                            }
                        }
                    }
                    isCategoryLoading = false;
                    if (response != null && !response.isSuccessful()) {
                        String error = AppUtils.getErrorMessage(context, response);
                        Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", error, response.code(), call.request().url().toString(), "SEARCH_GROUP", "get");
                    }
                }

                @Override
                public void onFailure(Call<SearchCategoryResponse> call, Throwable t) {
                    isCategoryLoading = false;
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "SEARCH_GROUP", "get");
                }
            });
        }
    }

    /**
     * Replaces the adapter field's rows with SearchChannels. It also turns video mode off, since
     * category pages hold channels rather than episodes.
     */
    private void refreshChannelItems(ArrayList<SearchChannels> event, int hashCode, boolean restart) {
        if (adapter != null && event != null) {
            adapter.clearItems();
            adapter.setVideoMode(false);
            for (SearchChannels channelRow : event) {
                adapter.addItem(channelRow);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the geo-lock endpoint about an item by its category, series, season and episode ids,
     * and reports the answer to the callback.
     */
    public void validateGeo(final SearchQueryContentResultList to, final GeoCallback callback) {
        Call<GeoValidate> call = RxApiClient.Companion.getUrlHost().isGeoLocked(to.getCategoryId(), to.getSeriesId(), to.getSeasonId(), to.getId());
        final long requestStartTime = System.currentTimeMillis();
        call.enqueue(new Callback<GeoValidate>() {
            @Override
            public void onResponse(Call<GeoValidate> call, Response<GeoValidate> response) {
                // onGeoResult runs only when this check passes. A response that fails this check
                // reaches onGeoError, as a failed request does.
                if (response != null && response.body() != null) {
                    GeoValidate geoValidate = response.body();
                    if (callback != null) {
                        callback.onGeoResult(geoValidate.isIsValid());
                    }
                } else if (callback != null) {
                    callback.onGeoError();
                }
                // The HTTP error log is separate from the callback above, so an error response is
                // both reported to the callback and logged.
                if (response != null && !response.isSuccessful()) {
                    String error = AppUtils.getErrorMessage(context, response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", error, response.code(), call.request().url().toString(), "EPISODE_GEO_VALIDATOR", "get");
                }
            }

            @Override
            public void onFailure(Call<GeoValidate> call, Throwable t) {
                if (callback != null) {
                    callback.onGeoError();
                }
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "EPISODE_GEO_VALIDATOR", "get");

            }
        });
    }

    /**
     * Handles the action chosen in the more menu. For like (1001), watchlist (1003), download
     * (1002) and share (1004), the order of checks matters: a guest with a valid geo check is sent
     * to login, an invalid geo check shows a snackbar for any user (guests included), and only
     * otherwise does the action run. Share additionally lets guests through when the guest rules
     * allow sharing. Removing a download (1005) skips both checks, and unknown ids do nothing.
     */
    @Override
    public void onMoreAction(SearchQueryContentResultList recentLog, int actionId, final int position, String currentTag) {
        switch (actionId) {
            // Action 13 passes only the item id and position to the two-argument
            // onRemoveConfirmed.
            case 13:
                onRemoveConfirmed(recentLog.getId(), position);
                break;
            case 1001:
                if (isGeoValid && AppUtils.isGuest()) {
                    launchLoginPopup("LIKE_ACTION");
                } else {
                    if (!isGeoValid) {
                        AppUtils.showSnackbar(getActivity(), rootView, getString(R.string.geo_res_liked));
                    } else {
                        toggleLike(recentLog, position, currentTag);
                    }

                }
                break;
            case 1003:
                if (isGeoValid && AppUtils.isGuest()) {
                    launchLoginPopup("WATCHLIST");
                } else {

                    if (!isGeoValid) {
                        AppUtils.showSnackbar(getActivity(), rootView, getString(R.string.geo_res_watchlist));
                    } else {
                        toggleWatchlist(recentLog, position, currentTag);
                    }

                }
                break;
            case 1002:
                if (isGeoValid && AppUtils.isGuest()) {
                    launchLoginPopup("VIDEO_DOWNLOAD");
                } else {
                    if (!isGeoValid) {
                        AppUtils.showSnackbar(getActivity(), rootView, getString(R.string.geo_res_downloaded));
                    } else {
                        showQualityDialog(recentLog, position, currentTag);
                    }

                }
                break;
            case 1004:
                if (isGeoValid && AppUtils.isGuest() && !GuestRules.INSTANCE.getShare_episode()) {
                    launchLoginPopup("EPISODE_SHARE");
                } else {
                    if (!isGeoValid) {
                        AppUtils.showSnackbar(getActivity(), rootView, getString(R.string.geo_res_shared));
                    } else {
                        shareItem(recentLog);
                    }
                }
                break;
            case 1005:
                showRemoveDownloadDialog(recentLog, position);
                break;
        }
    }

    /**
     * Passes the episode id and a page label to the database's updateCommentsCount. Any exception
     * is ignored.
     */
    @Override
    public void onRemoveConfirmed(String episodeId, int position) {
        try {
            analytics.updateCommentsCount(episodeId, "CHANNEL_DETAILS_PAGE");
        } catch (Exception ignored) {

        }
    }

    /**
     * The dialog shows the English telemetry name, or the display name when that is empty.
     */
    private void showRemoveDownloadDialog(SearchQueryContentResultList recentLog, int position) {
        RemoveVideoDialogFragment removeVideoDialogFragment = RemoveVideoDialogFragment.newInstance(recentLog.getId(), TextUtils.isEmpty(recentLog.getTelemetryData().getEnName()) ? recentLog.getName() : recentLog.getTelemetryData().getEnName(), getString(R.string.download_remove_download_message), position, "SEARCH_LANDING_PAGE");
        // The request code is the item id parsed as an int, so the id must be a decimal integer or
        // parseInt throws.
        removeVideoDialogFragment.setTargetFragment(this, Integer.parseInt(recentLog.getId()));
        if (getFragmentManager() != null)
            removeVideoDialogFragment.show(getFragmentManager(), SearchTabsFragment.class.getName());
    }

    /**
     * The share link is the shorten-URL domain from settings, or the built-in default, followed by
     * the item's shorten token. shareSent and the start time are set before the chooser opens, so
     * onStop can log the share when the chooser hides this screen.
     */
    private void shareItem(SearchQueryContentResultList recentLog) {
        pendingShareItem = recentLog;
        Telemetry.disableScreenTracking();
        String torientation_url = AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://watchly.example/") + recentLog.getShortenToken();
        shareSent = true;
        shareStartTime = System.currentTimeMillis();
        AppUtils.shareWithAnalytics(getActivity(), "Watch " + recentLog.getName() + " on Watchly ", recentLog.getName() + " " + torientation_url, null, pendingShareItem.getId(), pendingShareItem.getName());
    }

    /**
     * Sends the opposite of the current like state: an item with AClevel 1 sends "0", and any
     * other value sends "1".
     */
    private void toggleLike(final SearchQueryContentResultList recentLog, final int position, String currentTag) {
        Map<String, Object> data = new HashMap<>();
        data.put("category_id", recentLog.getCategoryId());
        data.put("series_id", recentLog.getSeriesId());
        data.put("season_id", recentLog.getSeasonId());
        data.put("episode_id", recentLog.getId());
        final int AClevel = recentLog.getIsLiked();
        data.put("like", AClevel == 1 ? "0" : "1");

        Call<PutLike> call = RxApiClient.Companion.getUrlHost().putLike(data);
        call.enqueue(new Callback<PutLike>() {
            long startTime = System.currentTimeMillis();


            @Override
            public void onResponse(Call<PutLike> call, Response<PutLike> response) {
                try {
                    PutLike likeResult = response.body();
                    if (likeResult != null && likeResult.getStatus().equals("success")) {
                        // The adapter is found by the hash of currentTag, which for portrait and
                        // landscape sections is the section name. If no adapter matches, the
                        // item's flag, telemetry, database and snackbar are still updated, but the
                        // row is not redrawn.
                        SearchResultAdapter2 adapter = adaptersByKey.get(currentTag.hashCode());
                        if (adaptersByKey != null) {
                            // The local state flips on success whatever the server returns. The
                            // telemetry label, however, is taken from the server's isLiked value.
                            recentLog.setIsLiked(AClevel == 1 ? 0 : 1);
                            if (adapter != null) adapter.updateItem(recentLog, position);
                            Telemetry.logEventDelegate(context, "LIKE_ACTION", likeResult.getIsLiked().equals("1") ? "ADDED" : "REMOVED", recentLog.getId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "CHANNEL_DETAILS_PAGE"));
                            analytics.updateLikes(recentLog.getId(), AClevel == 1 ? "0" : "1", likeResult.getLikes());
                            showLikeResult(AClevel == 1 ? false : true, recentLog);
                        }
                    } else {
                        // The failure reason is empty when there is no body. Otherwise it is the
                        // error data's English message when present, or else the response message.
                        Telemetry.logEventDelegate(context, "LIKE_ACTION", "LIKE_ACTION", recentLog.getId(), "EPISODE", System.currentTimeMillis() - startTime, "failure", likeResult == null ? "" : likeResult.getErrorData() != null ? likeResult.getErrorData().getEnMessage() : "" + likeResult.getMessage(), new JSONObject().put("source", "CHANNEL_DETAILS_PAGE"));
                        AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                    }

                } catch (Exception e) {
                }
                // Runs after the try block, so an HTTP error is logged even when handling the body
                // threw.
                if (response != null && !response.isSuccessful()) {
                    String error = AppUtils.getErrorMessage(getActivity(), response);
                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", error, response.code(), call.request().url().toString(), "LIKE", "put");
                }
            }

            @Override
            public void onFailure(Call<PutLike> call, Throwable t) {
                AppUtils.showToast(getActivity(), getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LIKE", "put");
            }
        });
    }

    /**
     * On a like, the snackbar's action repeats the share steps of shareItem, setting
     * pendingShareItem, shareSent and the start time so onStop logs the share. On an unlike, it
     * only shows a message.
     */
    public void showLikeResult(boolean isLiked, final SearchQueryContentResultList recentLog) {
        if (isLiked) {
            AppUtils.showLikedSnackbar(getActivity(), rootView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Telemetry.disableScreenTracking();
                    String torientation_url = AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.shorten_url_domain_name), "http://watchly.example/") + recentLog.getShortenToken();
                    String episode_name = recentLog.getName();
                    pendingShareItem = recentLog;
                    shareSent = true;
                    shareStartTime = System.currentTimeMillis();
                    AppUtils.shareWithAnalytics(getActivity(), "Watch " + episode_name + " on Watchly ", episode_name + " " + torientation_url, null, recentLog.getId(), recentLog.getName());
                }
            });
        } else {
            AppUtils.showSnackbar(getActivity(), rootView, getString(R.string.global_removed_from_like));
        }
    }

    /**
     * Adds or removes the item from the watchlist, depending on addToWatchlist. toggleWatchlist
     * calls it with true to add.
     */
    @Override
    public void onRemoveConfirmed(Object recentLogObject, final int position, final boolean addToWatchlist, final String currentTag) {
        final SearchQueryContentResultList recentLog = (SearchQueryContentResultList) recentLogObject;
        Map<String, Object> data = new HashMap<>();
        data.put("category_id", recentLog.getCategoryId());
        data.put("series_id", recentLog.getSeriesId());
        data.put("season_id", recentLog.getSeasonId());
        data.put("episode_id", recentLog.getId());
        data.put("watchlist", addToWatchlist ? "1" : "0");

        Call<PutWatchList> call = RxApiClient.Companion.getUrlHost().putWatchList(data);
        call.enqueue(new Callback<PutWatchList>() {
            long startTime = System.currentTimeMillis();


            @Override
            public void onResponse(Call<PutWatchList> call, Response<PutWatchList> response) {
                try {
                    PutWatchList watchlistRow = response.body();
                    if (watchlistRow != null && watchlistRow.getStatus().equals("success")) {
                        SearchResultAdapter2 adapter = adaptersByKey.get(currentTag.hashCode());
                        if (adapter != null) {
                            // The local flag, the database and the message below follow the
                            // server's returned watchlist value, not the requested one: a returned
                            // "0" marks the item removed.
                            recentLog.setAddedToWatchList(watchlistRow.getWatchlist().equals("0") ? 0 : 1);
                            adapter.updateItem(recentLog, position);
                            analytics.setAddToWatchlist(recentLog.getId(), watchlistRow.getWatchlist().equals("0") ? "0" : "1");

                        }

                        // The message and telemetry run even when no adapter matched currentTag,
                        // so the user is told the result although the row is not redrawn.
                        if (watchlistRow.getWatchlist().equals("1")) {
                            showMessage(SearchTabsFragment.this.getString(R.string.global_added_to_watchlist));
                            Telemetry.logEventDelegate(context, "WATCHLIST", "ADDED", recentLog.getId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "MY_DOWNLOADS_PAGE").put("episode_name", recentLog.getTelemetryData().getEnName()));
                        } else {
                            showMessage(SearchTabsFragment.this.getString(R.string.global_removed_from_watchlist));
                            Telemetry.logEventDelegate(context, "WATCHLIST", "REMOVED", recentLog.getId(), "EPISODE", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", "MY_DOWNLOADS_PAGE").put("episode_name", recentLog.getTelemetryData().getEnName()));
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

            @Override
            public void onFailure(Call<PutWatchList> call, Throwable t) {
                AppUtils.showToast(context, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT);
                Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "UPDATE_WATCHLIST", "put");
            }
        });
    }

    /**
     * Queues the chosen quality's video, the thumbnail and any subtitles into one offline folder,
     * and records the download locally only if the video was accepted. Any exception during the
     * steps is printed and the download is abandoned.
     */
    @Override
    public void onDownloadRequested(VideoSource videoSource, int selected, @Nullable Object recentLogObject, String currentTag) {
        SearchQueryContentResultList recentLog = (SearchQueryContentResultList) recentLogObject;
        try {
            String language = DeviceInfo2.getLanguage(getActivity());
            String downloadUrl = videoSource.getUrl();
            String quality = videoSource.getResolution() + "p";
            // A missing item stops here, after the video source has already been read.
            if (recentLog == null) {
                return;
            }
            boolean notificationsEnabled;

            //start downloading
            File[] externalList = ContextCompat.getExternalFilesDirs(getActivity(), null);
            ArrayList<String> safeDirs = new ArrayList<>();
            // Only app-specific external directories that exist and are writable are kept, in the
            // order the platform lists them.
            for (File dir : externalList) {
                if (dir != null && dir.canWrite()) {
                    safeDirs.add(dir.getPath());
                }
            }

            int location = AppUtils.getIntPref(getActivity(), getString(R.string.setting), "storage_location", 0);
            // A saved storage index past the end falls back to the first directory. For example,
            // with two writable directories and a saved index of 2, index 0 is used.
            if (safeDirs.size() <= location) location = 0;

            // Without any writable directory, the user gets a long toast and nothing is queued.
            if (safeDirs.size() <= 0) {
                Toast.makeText(getActivity(), R.string.global_no_external_storage_found, Toast.LENGTH_LONG).show();
                return;
            }
            // Files go into an "offline" subfolder, which mkdir creates one level deep if it is
            // missing.
            String dir = safeDirs.get(location) + "/offline";
            File createDir = new File(dir);
            if (!createDir.exists()) {
                createDir.mkdir();
            }
            String EXTERNAL_DIR = createDir.getAbsolutePath();
            Locale locale = Locale.getDefault();
            // The millisecond timestamp is the base file name shared by every file of this
            // download. With timestamp T, the files are T for the video, aT for the thumbnail, and
            // b0T, b1T and so on for the subtitles.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss.SSS", locale);
            String current_time = dateFormat.format(new Date());
            notificationsEnabled = videodownloadmanager.DownloadPreferences.getInstance(getActivity()).isQueueMessageEnabled();
            videodownloadmanager.DownloadActions manager = videodownloadmanager.DownloadActions.getInstance(getActivity());
            // The video request uses type 1 and the other files use type 0. Its return value
            // decides later whether the download is recorded, since only a result other than -1 is
            // saved.
            long result = manager.enqueue(new DownloadRequest(downloadUrl, EXTERNAL_DIR, current_time, 1, Integer.parseInt(recentLog.getId()), recentLog.getName(), false, quality, language, recentLog.getTelemetryData().getEnName()));
            String imageUrl = recentLog.getAspectMediumUrl();

            manager.enqueue(new DownloadRequest(imageUrl, EXTERNAL_DIR, "a" + current_time, 0, Integer.parseInt(recentLog.getId()), recentLog.getName(), false, "", language, recentLog.getTelemetryData().getEnName()));
            JSONArray subtitlesArray = new JSONArray();
            final ArrayList<Pair<String, String>> subtitlesPair = new ArrayList<>();
            //add subtitles if exist
            if (!TextUtils.isEmpty(videoSource.getSubtitles())) {
                ArrayList<JSONObject> list = new ArrayList<>();
                String encrypt = videoSource.getSubtitles();
                // The subtitles are a JSON array of objects with "src" and "srclang", and entries
                // with a blank src are skipped. A parse error drops the subtitles; the video and
                // thumbnail are already queued, so the download goes on without them.
                try {
                JSONArray subtitles = new JSONArray(encrypt);
                for (int i = 0; i < subtitles.length(); i++) {
                    list.add(subtitles.getJSONObject(i));
                }
                } catch (Exception subtitleError) {
                    subtitleError.printStackTrace();
                    list.clear();
                }
                // Only entries with a non-blank src become (language, src) pairs.
                if (list.size() > 0) {
                    for (JSONObject subtitle : list) {
                        if (!subtitle.optString("src").trim().equals(""))
                            subtitlesPair.add(Pair.create(subtitle.optString("srclang"), subtitle.optString("src")));
                    }
                }
            }

            // Each subtitle is queued in list order, with an index starting at 0. Only its
            // language is kept in the JSON array stored with the download.
            if (subtitlesPair.size() > 0) {
                int index = 0;
                for (Pair pair : subtitlesPair) {
                    String subtitlePath = pair.second.toString();
                    manager.enqueue(new DownloadRequest(subtitlePath, EXTERNAL_DIR, "b" + (index++) + current_time, 0, Integer.parseInt(recentLog.getId()), recentLog.getName(), false, "", language, recentLog.getTelemetryData().getEnName()));
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("language", pair.first.toString());
                    subtitlesArray.put(jsonObject);
                }
            }

            // The stored row reuses the timestamp as its file key, and keeps the chosen storage
            // index as text so the file location can be resolved later.
            if (result != -1) {
                analytics.insertDownload(current_time, recentLog.getId(),
                        recentLog.getName(), recentLog.getVideoDuration(), recentLog.getDescription(), recentLog.getAspectMediumUrl(),
                        AppUtils.buildEpisodeApiPath(recentLog.getCategoryId(), recentLog.getSeriesId(), recentLog.getSeasonId(), recentLog.getId()), subtitlesArray.toString(), "0", (recentLog.getWatchedDuration()), recentLog.getIsLiked() + "", recentLog.getAddedToWatchList() + "", recentLog.getLikes(), recentLog.getComments(), recentLog.getShortenToken(), videoSource.getFileSize(), location + "", recentLog.getTelemetryData().getEnName(), quality);
                if (notificationsEnabled) {
                    AppUtils.showSavedSnackbar(getActivity(), rootView, getString(R.string.download_queued_for_download));
                } else {
                    AppUtils.showSavedSnackbar(getActivity(), rootView, getString(R.string.download_saving_to_my_downloads));
                }
                Telemetry.logEventDelegate(getActivity().getApplicationContext(), "VIDEO_DOWNLOAD", "QUEUE", recentLog.getId(), "EPISODE", System.currentTimeMillis() - downloadDialogStartTime, "success", "", new JSONObject().put("episode_name", recentLog.getTelemetryData() == null ? "" : recentLog.getTelemetryData().getEnName()).put("source", "SEARCH_LANDING_PAGE").put("res", quality));
            }

            // Releases the manager instance obtained at the start of this method after all
            // requests are queued. On the early returns it is not reached.
            manager.release();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
