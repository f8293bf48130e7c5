/*
 * Drives a search screen built on one RecyclerView adapter whose rows are swapped between landing
 * content, autocomplete results and full query results. The landing loads as a chain: recent
 * searches, then categories, then each search group one request at a time through GroupLoader and
 * GroupLoadCallback. Successful landing responses are saved as JSON in UserPreferences, so
 * restores and cleared queries can redraw from cache. Typing posts a delayed handler message, so
 * autocomplete runs only after a pause, while suggestion taps, voice results and the keyboard
 * search action run a full query instead. The callbacks for recents, categories, queries and
 * suggestions check that the fragment is attached before drawing, and suggestCall marks the one
 * autocomplete response that may still be shown.
 */
package fragments.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.mellenex.tvfplay.EventTracker;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.util.RefreshStackPages;
import com.mellenex.tvfplay.utils.RxEventBus;

import customobjects.responces.search.SearchCategoryResponse;
import customobjects.responces.search.SearchGroupContentData;
import customobjects.responces.search.SearchGroupDetailsResponse;
import customobjects.responces.search.SearchGroupResults;
import customobjects.responces.search.SearchQueryContentData;
import customobjects.responces.search.SearchQueryContentResponse;
import customobjects.responces.search.SearchQueryContentResults;
import customobjects.responces.search.SearchRecentData;
import customobjects.responces.search.SearchRecentResponse;

import customview.font.AvenirRegularSearchEditText;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ActivityResultHandler;
import unnamed.ApiCallback;
import unnamed.BaseFragment;
import unnamed.Navigator;
import unnamed.ResultItem;
import unnamed.SearchResultsAdapter2;
import unnamed.Telemetry;
import unnamed.VoidCallback;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.Logger;
import utilities.UserPreferences;
import utilities.rest.RxApiClient;

public class SearchFragment extends BaseFragment implements ActivityResultHandler, VoidCallback {

    /**
     * Assigned in initSearchHandler, which onViewCreated calls; every cache read and write below
     * assumes that has run. It holds the category response, the recent data and one content entry
     * per group id.
     */
    public UserPreferences cache;
    RecyclerView recyclerView;
    /**
     * Created once in onCreate, so it outlives view recreation and its rows carry over into the
     * new RecyclerView in onViewCreated.
     */
    SearchResultsAdapter2 adapter;
    /**
     * Set just before code calls setText (suggestion tap, voice result), so the text watcher
     * treats that change as a full search with searchSource rather than as a keystroke; the
     * watcher resets it.
     */
    boolean skipNextTextChange = false;
    private FragmentManager childFragmentManager;
    private AvenirRegularSearchEditText searchEditText;
    /**
     * Held per instance; initSearchHandler replaces it each time a view is created.
     */
    private Handler searchHandler;
    private ImageView micCloseButton;
    /**
     * Gets search_version from the first successful group load; onResume sends it with screen
     * tracking.
     */
    HashMap<String,String> analyticsParams = new HashMap<>();
    /**
     * Source label passed to submitSearch when a programmatic text change triggers a full search.
     */
    private String searchSource = "";

    /**
     * Index into the search group list of the group being loaded; reset to 0 by
     * showCategoryResults and advanced only by GroupLoadCallback.
     */
    int groupIndex;
    /**
     * The GroupLoader of the latest chain; GroupLoadCallback reposts whatever this field holds at
     * that moment.
     */
    Runnable groupLoader;
    /**
     * Set when a refresh event arrives while the fragment is not attached; onViewCreated replays
     * the load and clears it.
     */
    private boolean refreshPending;
    /**
     * Set in onAttach; the landing event and the group-request failure durations are measured from
     * it.
     */
    private long startTime;
    private TextView noResultMessage;
    private TextView noResultHint;
    private View querySkeleton;
    private View searchQuerySkeleton,searchSkeleton;
    private View animateLayout;
    private View recentSearchView;
    private LinearLayoutManager layoutManager;
    private Disposable eventSubscription;
    private Context context;

    /**
     * Maps each group id to the adapter position of its row, filled as loadGroupContent starts
     * each request.
     */
    private HashMap<String, Integer> groupPositions = new HashMap<>();
    /**
     * Makes the landing event fire once per fragment instance, on the first successful group load.
     */
    private boolean landingEventSent = false;

    /**
     * Fades in the query skeleton; does nothing once detached, since loading the animation needs
     * the context.
     */
    private void showQuerySkeleton() {
        if (context == null || !isAdded()) return;
        Animation mAlphaAnimation = AnimationUtils.loadAnimation(context, R.anim.skeleton_alpha_animation);
        querySkeleton.setVisibility(View.VISIBLE);
        querySkeleton.startAnimation(mAlphaAnimation);
    }

    /**
     * Same fade as showQuerySkeleton, applied to animateLayout; setSectionVisibility calls it on
     * every switch.
     */
    private void showAnimateSkeleton() {
        if (context == null || !isAdded()) return;

        Animation mAlphaAnimation = AnimationUtils.loadAnimation(context, R.anim.skeleton_alpha_animation);
        animateLayout.setVisibility(View.VISIBLE);
        animateLayout.startAnimation(mAlphaAnimation);
    }

    /**
     * Shows searchSkeleton and hides the list and no-result texts, then also hides the
     * recent-search block, which setSectionVisibility does not touch.
     */
    private void hideRecentSearch(){
        setSectionVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
        recentSearchView.setVisibility(View.GONE);
    }

    /**
     * Second step of the network landing load, called after recent searches respond. A success
     * body with data is cached even when its category list is null, but only a non-null list is
     * drawn; showCategoryResults then starts the group chain.
     */
    private void fetchCategories() {

        RxApiClient.Companion.getUrlHost().categoryList("1","6").enqueue(new Callback<SearchCategoryResponse>() {

            long requestStart = System.currentTimeMillis();

            @Override
            public void onResponse(Call<SearchCategoryResponse> call, Response<SearchCategoryResponse> response) {

                // The callback can arrive after the fragment leaves the screen, so views are
                // touched only while attached and while the activity is not finishing; exceptions
                // from parsing or drawing are caught so the telemetry below still runs.
                if (context != null && isAdded()) {
                    try {
                        if (!((Activity) context).isFinishing()) {
                            SearchCategoryResponse categoryResponse = response.body();
                            if (categoryResponse != null && "success".equalsIgnoreCase(categoryResponse.getStatus())) {
                                if (categoryResponse.getData() != null) {
                                    if (categoryResponse.getData().getCategoryList() != null) {
                                        showCategoryResults(categoryResponse);
                                    }
                                    cache.savePreference("search_channel_query_history", new Gson().toJson(categoryResponse));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // HTTP errors are logged even when the fragment is gone; a failed response with a
                // null body has already skipped drawing above.
                if (response != null && !response.isSuccessful()) {
                    String apiError = AppUtils.getErrorMessage(context,response);
                    Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis() - requestStart,
                            "API_ERROR", apiError, response.code(), call.request().url().toString(), "SEARCH_GROUP", "get");
                }

            }

            @Override
            public void onFailure(Call<SearchCategoryResponse> call, Throwable t) {
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR",System.currentTimeMillis()-requestStart,
                        "API_ERROR", t.getMessage(), -1,call.request().url().toString(), "SEARCH_GROUP", "get");
            }
        });
    }

    /**
     * Entry point of the network landing load; with no network it returns without drawing anything
     * or fetching categories.
     */
    private void fetchRecentSearches() {
        if (context == null || !isAdded() || !AppUtils.isNetworkConnected(context)) return;

        RxApiClient.Companion.getUrlHost().getRecentSearches().enqueue(new Callback<SearchRecentResponse>() {

            long requestStart = System.currentTimeMillis();

            @Override
            public void onResponse(Call<SearchRecentResponse> call, Response<SearchRecentResponse> response) {

                if (context != null && isAdded()) {
                    try {
                        if (!((Activity) context).isFinishing()) {
                            SearchRecentResponse recentResponse = response.body();
                            if (recentResponse != null && "success".equalsIgnoreCase(recentResponse.getStatus())) {
                                if (recentResponse.getSearchData() != null) {
                                    SearchRecentData recentData = recentResponse.getSearchData();
                                    if (recentData.getSearchRecentResultList() != null) {
                                        // showRecentResults clears the adapter, so the list is
                                        // rebuilt starting with the recent row; the recent data is
                                        // cached whenever the payload exists, even if its list is
                                        // null.
                                        showRecentResults(recentData);
                                    }
                                    cache.savePreference("search_recent_query_history", new Gson().toJson(recentData));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                if (response != null && !response.isSuccessful()) {
                    String apiError = AppUtils.getErrorMessage(context,response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR",System.currentTimeMillis() - requestStart,
                            "API_ERROR", apiError, response.code(), call.request().url().toString(), "SEARCH_GROUP", "get");
                }
                // Runs after any response, success or HTTP error, so categories and groups still
                // follow even when recent searches fail with a status code.
                fetchCategories();
            }

            // On a transport failure fetchCategories is not called, so neither categories nor
            // groups load.
            @Override
            public void onFailure(Call<SearchRecentResponse> call, Throwable t) {
                Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis() - requestStart,
                        "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "SEARCH_GROUP", "get");
            }
        });
    }

    /**
     * Refreshes only the recent row in place, for when the list already starts with one;
     * categories and groups stay as they are.
     */
    private void fetchRecentSearchesOnly() {
        if (context == null || !isAdded() || !AppUtils.isNetworkConnected(context)) return;
        RxApiClient.Companion.getUrlHost().getRecentSearches().enqueue(new Callback<SearchRecentResponse>() {

            long requestStart = System.currentTimeMillis();

            @Override
            public void onResponse(Call<SearchRecentResponse> call, Response<SearchRecentResponse> response) {

                if (context != null && isAdded()) {
                    try {
                        if (!((Activity) context).isFinishing()) {
                            SearchRecentResponse recentResponse = response.body();
                            if (recentResponse != null && "success".equalsIgnoreCase(recentResponse.getStatus())) {
                                if (recentResponse.getSearchData() != null) {
                                    SearchRecentData recentData = recentResponse.getSearchData();
                                    if (recentData.getSearchRecentResultList() != null)
                                        addRecentItemDelayed(recentData);
                                    cache.savePreference("search_recent_query_history", new Gson().toJson(recentData));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                if (response != null && !response.isSuccessful()) {
                    String apiError = AppUtils.getErrorMessage(context,response);
                    Telemetry.logFailure(context,  "API_ERROR", "API_ERROR",System.currentTimeMillis() - requestStart,
                            "API_ERROR", apiError, response.code(), call.request().url().toString(), "SEARCH_GROUP", "get");
                }
            }

            @Override
            public void onFailure(Call<SearchRecentResponse> call, Throwable t) {
                Telemetry.logFailure(context, "API_ERROR","API_ERROR",System.currentTimeMillis() - requestStart,
                        "API_ERROR", t.getMessage(), -1,call.request().url().toString(), "SEARCH_GROUP", "get");
            }
        });
    }

    private void showResultList() {
        setSectionVisibility(View.GONE, View.GONE,View.GONE,View.VISIBLE,View.GONE);
    }

    /**
     * Creates the debounce handler on the calling thread's looper and assigns cache. Message 1001
     * runs autocomplete for the field's current text, so only the text present when the delay ends
     * is searched.
     */
    private void initSearchHandler() {
        if (!isAdded() || context == null) return;
        cache = UserPreferences.getInstance(context);
        searchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Re-reads the field at delivery time: if the user emptied it during the delay, no
                // request is made.
                if (msg.what == 1001 && searchEditText!=null && isAdded() && searchEditText.getText().length() >= 1) {
                    String keyword = searchEditText.getText().toString();
                    autoSuggest(keyword);
                    return;
                }
            }
        };
    }

    /**
     * Appends the cached category row and one row per known group after whatever the adapter
     * already holds, without clearing it; searchManually uses it to show landing content beneath
     * the no-result row. If the cache gives null for a group, Gson serializes it as the text null.
     */
    private void loadCachedSearch() {
        SearchCategoryResponse channelResponse = cache.getPreference("search_channel_query_history", SearchCategoryResponse.class);

        if (channelResponse != null && isAdded() && context != null) {
            addCategoryItems(channelResponse);

            ArrayList<SearchGroupResults> searchGroupResults = AppStateManager.getInstance().getSearchGroupResults();

            if (searchGroupResults.size() > 0) {

                for (SearchGroupResults results : searchGroupResults) {
                    SearchGroupContentData data = cache.getPreference(String.format("search_query_history_%s", results.getId()), SearchGroupContentData.class);

                    adapter.addItem(new ResultItem(new Gson().toJson(data), 4, "", new Gson().toJson(results)));
                }

            }

            adapter.notifyDataSetChanged();

            if (adapter.getItemCount() > 0) {
                recyclerView.scrollToPosition(0);
            }

            setSectionVisibility(View.GONE, View.GONE,View.GONE,View.VISIBLE,View.GONE);
        }
    }

    /**
     * Request code 102 is the one onActivityResult checks for.
     */
    private void startVoiceSearch() {
        if (context == null || !isAdded()) return;

        Intent micIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        micIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        micIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        micIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now");
        try {
            ((Activity) context).startActivityForResult(micIntent, 102);
        } catch (ActivityNotFoundException activity) {
        }

    }

    /**
     * Reloads the landing from the network now, or defers it to the next onViewCreated if the
     * fragment is not attached.
     */
    private void refreshIfAdded() {
        if (isAdded()) {
            loadSearchHistory(false);
        } else {
            refreshPending = true;
        }
    }

    /**
     * Smoothly scrolls the list back to the top when a list and layout manager exist.
     */
    @Override
    public void execute() {
        if (recyclerView != null && recyclerView.getLayoutManager() != null)
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Keeps the context that every other method checks before touching views, and starts the clock
     * that startTime records.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        startTime = System.currentTimeMillis();
        try {
            Navigator activity = (Navigator) this.context;
        } catch (ClassCastException e) {
            Logger.logDisabled("Interface Not found", new ClassCastException(context.toString() + " must implement MyInterface ").getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        childFragmentManager = getChildFragmentManager();

        // Suggestion taps arrive here: the flag is set before setText, so the watcher runs a full
        // search for val with the given type, and the cursor then moves to the end.
        adapter = new SearchResultsAdapter2(context, this, (val, type) -> {
            if (isAdded()) {
                skipNextTextChange = true;
                searchSource = type;
                searchEditText.setText(val);
                searchEditText.setSelection(searchEditText.getText().length());
            }
        });

        // On restore, onViewCreated reloads from cache instead, so the network load (groups first,
        // then the landing on success and failure alike) runs only on a fresh start.
        if(savedInstanceState==null)
            AppStateManager.getInstance().fetchSearchGroups(context, new ApiCallback() {
                @Override
                public void onFailure(Call<?> call, String error) {
                    loadSearchHistory(false);
                }

                @Override
                public void onSuccess(Object response) {
                    loadSearchHistory(false);
                }
            });

        // The subscription lives from onCreate to onDestroy; a RefreshStackPages event reloads the
        // landing now or once the view returns.
        eventSubscription = RxEventBus.INSTANCE.subscribe(event -> {
            if (event instanceof RefreshStackPages) {
                refreshIfAdded();
            }
            return Unit.INSTANCE;
        }, e -> {
            e.printStackTrace();
            return Unit.INSTANCE;
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_search_v2, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposed here, matching its creation in onCreate, so events stop reaching a destroyed
        // fragment.
        if (eventSubscription != null) eventSubscription.dispose();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // search_version is present only after a group load has stored it, so an earlier resume
        // sends an empty payload.
        JSONObject jPayload = new JSONObject();
        try {
            if (analyticsParams.containsKey("search_version")) {
                jPayload.put("search_version", analyticsParams.get("search_version"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A returning visit whose tracked label still matches this screen only extends the screen
        // time; otherwise a new screen session starts.
        if (isReturningVisit()
                && Telemetry.INSTANCE.getEventLabel().equals(screenName)) {
            Telemetry.updateScreenTime();
        } else {
            Telemetry.startScreenTrackingWithObject("SEARCH_LANDING_PAGE", "SEARCH_LANDING_PAGE", "", "", jPayload);
        }


        setSwipeEnabled(false);

        if (isAdded()) {
            FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "SEARCH_PAGE");

            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "SEARCH_PAGE");

            FirebaseAnalytics.getInstance(context).logEvent("screen_open", bundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Removes every child fragment left from a previous view; executePendingTransactions makes
        // the removals finish before the new views are set up.
        for (Fragment fragment : childFragmentManager.getFragments()) {
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }

        childFragmentManager.executePendingTransactions();
        recyclerView = (RecyclerView) view.findViewById(R.id.search_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Starting to drag the list hides the keyboard.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (context != null && newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    AppUtils.hideKeyboard((Context) context, searchEditText);
            }
        });

        recyclerView.setAdapter(adapter);

        // bindViews must run before the watcher is attached and before the visibility calls, since
        // those use the fields it assigns.
        bindViews(view);

        searchEditText.addTextChangedListener(textWatcher);

        // A surviving adapter already has rows, so only the skeleton is hidden; an empty one shows
        // the skeleton until loading finishes.
        if (adapter.getItemCount() > 0) {
            searchSkeleton.setVisibility(View.GONE);
        } else {
            setSectionVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
        }

        // Must come before the restore branch below, because loadSearchHistory(true) reads cache,
        // which this assigns.
        initSearchHandler();

        // On restore the group list may be empty, so it is fetched first; either way history is
        // drawn from cache when both the recent and the category entries exist.
        if(savedInstanceState!=null) {
            if(AppStateManager.getInstance().getSearchGroupResults().size()==0)
                AppStateManager.getInstance().fetchSearchGroups(context, new ApiCallback() {
                    @Override
                    public void onFailure(Call<?> call, String error) {
                        loadSearchHistory(true);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        loadSearchHistory(true);
                    }
                });
            else
                loadSearchHistory(true);
        }
        ArrayList<ResultItem> items = adapter.items;

        // If the first row's getDuration() is 5, only that row is refreshed from the network, with
        // fetchRecentSearchesOnly replacing position 0.
        if (items != null && items.size() > 0 && adapter.items.get(0).getDuration() == 5) {
            fetchRecentSearchesOnly();
        }

        if (refreshPending) {
            refreshPending = false;
            loadSearchHistory(false);
        }
    }

    @Override
    public void setLandingScreenName() {
        screenName = "SEARCH_LANDING_PAGE";
    }

    /**
     * Runs a full query for val. Clearing suggestCall first makes any autocomplete response still
     * in flight fail its call == suggestCall check, so it cannot overwrite these results. With no
     * network, only the no-result texts are shown.
     */
    private void searchManually(String val, String type) {

        AppStateManager.getInstance().setRegistrationToken(val);
        suggestCall = null;

        if (context == null || !isAdded()) return;

        if (AppUtils.isNetworkConnected(context)) {
            // Shows the query skeleton and hides the list while the request runs.
            setSkeletonVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE,View.GONE);
            RxApiClient.Companion.getUrlHost().getSearchQueryContent("4", val).enqueue(new Callback<SearchQueryContentResponse>() {

                long requestStart = System.currentTimeMillis();

                @Override
                public void onResponse(Call<SearchQueryContentResponse> call, Response<SearchQueryContentResponse> response) {

                    if (context != null && isAdded()) {
                        try {
                            if (!((Activity) context).isFinishing() && response != null && response.body() != null) {
                                SearchQueryContentResponse searchResponse = response.body();

                                if (searchResponse.getQueryContentData() != null) {
                                    SearchQueryContentData data = searchResponse.getQueryContentData();
                                    // A non-empty result set replaces the whole list with one row
                                    // that holds all results as JSON, tagged manual_search and
                                    // carrying the query.
                                    if (data.getQueryContentResults() != null && data.getQueryContentResults().size() > 0) {
                                        AppStateManager.getInstance().setApiVersion(data.getVersion());

                                        data.getQueryContentResults();
                                        adapter.clear();
                                        setListPadding(20);
                                        adapter.addItem(new ResultItem(new Gson().toJson(data), 8, "manual_search", "", val));
                                        adapter.notifyDataSetChanged();
                                        setSkeletonVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE,View.GONE);
                                        //Log telemetry event for analytics
                                        Telemetry.logEventDelegate(context, "SEARCH", "MANUAL", "", "", System.currentTimeMillis() - requestStart, "success", "", new JSONObject().put("type", type).put("search_text", val).put("search_version",data.getVersion()));

                                    } else {
                                        // Empty results give one message row; for example, val abc
                                        // is quoted as "abc" and formatted into
                                        // search_no_result_hint.
                                        adapter.clear();
                                        setListPadding(10);
                                        String query = "\"" + val + "\"";
                                        String msg = String.format(getString(R.string.search_no_result_hint), query);

                                        adapter.addItem(new ResultItem(msg, 9, "manual_search", "", val));
                                        adapter.notifyDataSetChanged();

                                        // Only after a submit (keyboard action, suggestion tap or
                                        // voice) is cached landing content appended under the
                                        // message; the flag is consumed here.
                                        if (searchSubmitted) {
                                            searchSubmitted = false;
                                            loadCachedSearch();
                                        }

                                        setSkeletonVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE,View.GONE);
                                        Telemetry.logEventDelegate(context, "SEARCH", "NO_RESULTS", "", "", System.currentTimeMillis() - requestStart, "success", "", new JSONObject().put("type", type).put("search_text", val).put("search_version", data.getVersion()));
                                    }
                                }else{
                                    Telemetry.logEventObjects(context,"SEARCH","MANUAL","","",System.currentTimeMillis()-requestStart,"failure",new JSONObject().put("message",getString(R.string.global_something_went_wrong_internet)).put("component_name","SEARCH"),new JSONObject().put("type",type).put("search_text", val));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Covers the paths that skipped the branches above (exception, null body,
                        // missing data), so the query skeleton does not stay up.
                        if (searchQuerySkeleton.getVisibility() == View.VISIBLE)
                            setSkeletonVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE,View.GONE);
                        if (response != null && !response.isSuccessful()) {
                            String apiError = AppUtils.getErrorMessage(context,response);
                            Telemetry.logFailure(context, "API_ERROR","API_ERROR", System.currentTimeMillis() - requestStart,
                                    "API_ERROR", apiError, response.code(), call.request().url().toString(), "SEARCH_AUTOCOMPLETE", "get");
                        }

                    }
                }

                @Override
                public void onFailure(Call<SearchQueryContentResponse> call, Throwable t) {
                    if (context != null && isAdded()) {
                        Telemetry.logFailure(context, "API_ERROR","API_ERROR",System.currentTimeMillis() - requestStart,
                                "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "SEARCH_AUTOCOMPLETE", "get");
                    }
                    // Runs even when detached, because setSkeletonVisibility does its own check.
                    setSkeletonVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE,View.GONE);
                }
            });

        } else {
            setSectionVisibility(View.GONE, View.GONE,View.VISIBLE,View.GONE,View.GONE);
        }
    }

    /**
     * Set by submits and consumed by the no-result branch of searchManually.
     */
    private boolean searchSubmitted = false;
    /**
     * The latest autocomplete call, and the only one whose response is drawn; setting it to null
     * drops whatever is in flight.
     */
    private Call<SearchQueryContentResponse> suggestCall;

    /**
     * Blank or whitespace-only keywords are ignored; the keyboard is hidden before the query runs.
     */
    private void submitSearch(String keyword, String type) {
        if (keyword.trim().equals("") || context == null || !isAdded()) return;
        AppUtils.hideKeyboard(context, searchEditText);
        searchManually(keyword, type);
    }

    /**
     * With fromCache, draws from cache only when both the recent and the category entries exist
     * and otherwise falls back to the network chain; without it, it always goes to the network.
     */
    private void loadSearchHistory(boolean fromCache) {
        if (fromCache) {
            SearchRecentData history = cache.getPreference("search_recent_query_history", SearchRecentData.class);
            SearchCategoryResponse category = cache.getPreference("search_channel_query_history", SearchCategoryResponse.class);

            if (history != null && category != null)
                showCombinedHistory(history, category);
            else
                fetchRecentSearches();
        } else {
            fetchRecentSearches();
        }
    }

    /**
     * Fetches suggestions for keyword. Each call becomes suggestCall, so when requests overlap,
     * only the last one's response is drawn.
     */
    private void autoSuggest(String keyword) {

        AppStateManager.getInstance().setRegistrationToken(keyword);

        if (context == null || !isAdded() || !AppUtils.isNetworkConnected(context)) return;
        Call<SearchQueryContentResponse> apiCall = RxApiClient.Companion.getUrlHost().getAutocomplete(keyword);
        suggestCall = apiCall;
        AppStateManager.getInstance().setLastUpdateTime(System.currentTimeMillis());

        apiCall.enqueue(new Callback<SearchQueryContentResponse>() {

            long requestStart = System.currentTimeMillis();

            @Override
            public void onResponse(Call<SearchQueryContentResponse> call, Response<SearchQueryContentResponse> response) {

                // call == suggestCall drops stale responses, and any that arrive after the field
                // was emptied or a full search began.
                if (context != null && isAdded() && call == suggestCall) {
                    try {
                        if (!((Activity) context).isFinishing() && response != null && response.body() != null) {
                            SearchQueryContentResponse searchResponse = response.body();

                            if (searchResponse.getQueryContentData() != null) {
                                SearchQueryContentData data = searchResponse.getQueryContentData();

                                if (data.getQueryContentResults() != null && data.getQueryContentResults().size() > 0) {
                                    ArrayList<SearchQueryContentResults> results = data.getQueryContentResults();
                                    AppStateManager.getInstance().setApiVersion(data.getVersion());

                                    // The adapter is detached while rows are added and set again
                                    // afterwards, which makes the list bind the full new set.
                                    adapter.clear();
                                    setListPadding(20);
                                    recyclerView.setAdapter(null);
                                    // counts maps each content type to the 1-based position of its
                                    // last result; for example, category, series, episode, series
                                    // gives category 1, series 4, episode 3. Other types add no
                                    // row but still advance index.
                                    HashMap<String, Integer> counts = new HashMap<>();
                                    int index = 1;
                                    for (SearchQueryContentResults result : results) {
                                        SearchGroupResults serialResult = new SearchGroupResults(result.getContentType(), result.getName(), result.getOrientation(), "");
                                        switch (result.getContentType()) {
                                            case "category": {
                                                counts.put(result.getContentType(), index);
                                                adapter.addItem(new ResultItem(new Gson().toJson(result), 6, "manual_search", ""));
                                                break;
                                            }
                                            case "series":
                                            case "episode": {
                                                counts.put(result.getContentType(), index);
                                                adapter.addItem(new ResultItem(new Gson().toJson(result), 7, "manual_search", new Gson().toJson(serialResult)));
                                                break;
                                            }
                                        }
                                        index++;
                                    }
                                    recyclerView.setAdapter(adapter);

                                    AppStateManager.getInstance().setCounts(counts);

                                    showResultList();
                                } else {
                                    // With no suggestions, the message quotes the keyword; for
                                    // example, abc shows as "abc".
                                    noResultMessage.setText(String.format(getString(R.string.no_search_result_s), "\"" + keyword + "\""));
                                    setSectionVisibility(View.GONE, View.GONE,View.VISIBLE,View.GONE,View.GONE);
                                }
                            }else{
                                Telemetry.logEventObjects(context, "SEARCH", "AUTO", "", "", System.currentTimeMillis() - requestStart, "failure",  new JSONObject().put("message", getString(R.string.global_something_went_wrong_internet)).put("component_name", "SEARCH"), new JSONObject().put("type", "AUTO".toLowerCase()).put("search_text", keyword).put("search_version",AppStateManager.getInstance().getApiVersion()));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (response != null && !response.isSuccessful()) {
                        String apiError = AppUtils.getErrorMessage(context,response);
                        Telemetry.logFailure(context, "API_ERROR", "API_ERROR",System.currentTimeMillis() - requestStart,
                                "API_ERROR", apiError, response.code(), call.request().url().toString(), "SEARCH_AUTOCOMPLETE", "get");
                    }
                }
            }

            // On a transport failure the list is shown as it stands.
            @Override
            public void onFailure(Call<SearchQueryContentResponse> call, Throwable t) {
                showResultList();
                if (context != null && isAdded())
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR",System.currentTimeMillis() - requestStart,
                            "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "SEARCH_AUTOCOMPLETE", "get");
            }
        });
    }


    /**
     * Switches between skeleton, no-result texts and list, restarting the animateLayout fade each
     * time. The first argument goes to searchSkeleton, the third to both no-result texts and the
     * fourth to the list; nothing changes once detached.
     */
    final void setSectionVisibility(int recentSearchViewVisibility, int channelsViewVisibility,
                                    int noResultHintVisibility, int recyclerViewVisibility,
                                    int recentSearchForCardViewVisibility) {
        if (context != null && isAdded()) {
            showAnimateSkeleton();
            searchSkeleton.setVisibility(recentSearchViewVisibility);
            noResultHint.setVisibility(noResultHintVisibility);
            noResultMessage.setVisibility(noResultHintVisibility);
            recyclerView.setVisibility(recyclerViewVisibility);
        }
    }

    /**
     * Replaces row 0 with fresh recent data after 100 ms, so the caller must know that row 0 is
     * the recent row; an empty recent list leaves the row unchanged.
     */
    private void addRecentItemDelayed(SearchRecentData data) {
        if (data == null || !isAdded() || context == null) return;

        setListPadding(20);

        if (data.getSearchRecentResultList() != null && data.getSearchRecentResultList().size() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.updateItem(0, new ResultItem(new Gson().toJson(data), 5, ""));
                }
            }, 100);
        }
    }

    /**
     * Converts topSpacing from dp to pixels for the list's top padding; 20 is used for result
     * lists and 10 for the no-result message.
     */
    private void setListPadding(int topSpacing) {
        if (recyclerView != null && isAdded())
            recyclerView.setPadding(0, (int) AppUtils.dpToPx(context, topSpacing), 0, 0);
    }

    /**
     * Starts the landing list over: it clears all rows, adds the recent row when recents exist and
     * scrolls to the top; categories and groups are appended later by showCategoryResults.
     */
    private void showRecentResults(SearchRecentData data) {
        if (data == null || !isAdded() || context == null) return;
        adapter.clear();

        setListPadding(20);

        if (data.getSearchRecentResultList() != null && data.getSearchRecentResultList().size() > 0)
            adapter.addItem(new ResultItem(new Gson().toJson(data), 5, ""));

        adapter.notifyDataSetChanged();

        if (adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Looks up the views and wires the mic/close button and the field listeners. The button's tag,
     * MIC or CLOSE, is its only state and decides what a click does.
     */
    private void bindViews(View view) {

        if (!isAdded() || context == null) return;

        CoordinatorLayout rootContainer = (CoordinatorLayout) view.findViewById(R.id.cl_root_view);
        LinearLayout rootParent = (LinearLayout) view.findViewById(R.id.root_parent);
        noResultHint = (TextView) view.findViewById(R.id.txtNoResultHint);
        noResultMessage = (TextView) view.findViewById(R.id.txtNoResultMessage);
        micCloseButton = (ImageView) view.findViewById(R.id.btn_mic_and_close);

        micCloseButton.setTag("MIC");
        micCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (v.getTag().equals("MIC")) {
                    startVoiceSearch();
                } else if (v.getTag().equals("CLOSE")) {
                    // The watcher is detached while clearing, so the emptied text does not trigger
                    // its own history reload or button toggle; it is reattached afterwards.
                    searchEditText.removeTextChangedListener(textWatcher);
                    searchEditText.getText().clear();
                    suggestCall = null;
                    searchEditText.setHint(getString(R.string.search_placeholder));
                    if (context != null)
                        AppUtils.hideKeyboard((Context) context, searchEditText);
                    searchEditText.addTextChangedListener(textWatcher);
                }

                // Toggles the button after an action; it shows close only while the field has
                // text. The click handler reloads history itself in both cases.
                if (micCloseButton.getTag().equals("CLOSE")) {
                    micCloseButton.setImageResource(R.drawable.ic_search_mic);
                    micCloseButton.setTag("MIC");
                } else if (micCloseButton.getTag().equals("MIC") && searchEditText.getText().length() > 0) {
                    micCloseButton.setImageResource(R.drawable.ic_search_close);
                    micCloseButton.setTag("CLOSE");
                }

                loadSearchHistory(true);

            }
        });

        searchEditText = (AvenirRegularSearchEditText) view.findViewById(R.id.search_edit_text);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Accepts the IME search action or a hardware Enter; the pending autocomplete
                // message is removed so it cannot replace the full results.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchHandler.removeMessages(1001);

                    searchSubmitted = true;
                    submitSearch(searchEditText.getText().toString(), "manual_search");

                    if (!searchEditText.getText().toString().equals("")) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, searchEditText.getText().toString());
                        AppUtils.logAnalyticsEvent(context, "search", bundle);
                    }
                    // Returning true consumes the action; other actions fall through to default
                    // handling.
                    return true;
                } else {
                    return false;
                }
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSectionVisibility(View.GONE, View.GONE,View.GONE,View.VISIBLE,View.GONE);
            }
        });

        // Gaining focus acts like a tap, switching to the list.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    searchEditText.callOnClick();
                }
            }
        });

        querySkeleton = view.findViewById(R.id.llSearchQuerySkeleton);
        recentSearchView = view.findViewById(R.id.llRecentSearchView);
        animateLayout = view.findViewById(R.id.ll_animate_layout);
        searchQuerySkeleton = view.findViewById(R.id.search_query_skeleton);
        searchSkeleton = view.findViewById(R.id.search_skeleton);
        searchEditText.setHint(getString(R.string.search_placeholder));
    }

    private TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            final int length = s.toString().length();

            // Changes made while the field lacks focus, other than those made from code, only
            // update the button; no search or history reload runs.
            if (!searchEditText.isFocused() && !skipNextTextChange) {
                if (length == 0) {
                    micCloseButton.setImageResource(R.drawable.ic_search_mic);
                    micCloseButton.setTag("MIC");
                } else {
                    micCloseButton.setImageResource(R.drawable.ic_search_close);
                    micCloseButton.setTag("CLOSE");
                }
                return;
            }

            // A programmatic change (suggestion tap or voice) clears the list and runs a full
            // search labeled with searchSource.
            if (skipNextTextChange) {
                skipNextTextChange = false;
                adapter.clear();
                adapter.notifyDataSetChanged();
                searchSubmitted = true;
                submitSearch(s.toString(), searchSource);
            } else {
                // Debounce: each keystroke cancels the pending message and schedules a new one 500
                // ms out, so typing a, b and c quickly asks for suggestions only for abc.
                if (length > 0) {
                    hideRecentSearch();
                    searchHandler.removeMessages(1001);
                    searchHandler.sendEmptyMessageDelayed(1001, 500);
                } else {
                    // Emptied field: drops any autocomplete in flight and redraws the landing from
                    // cache.
                    suggestCall = null;
                    searchEditText.requestFocus();
                    searchEditText.setHint(getString(R.string.search_placeholder));
                    loadSearchHistory(true);
                }
            }

            if (length == 0 && micCloseButton.getTag().equals("CLOSE")) {
                micCloseButton.setImageResource(R.drawable.ic_search_mic);
                micCloseButton.setTag("MIC");
            } else if (micCloseButton.getTag().equals("MIC")) {
                micCloseButton.setImageResource(R.drawable.ic_search_close);
                micCloseButton.setTag("CLOSE");
            }
        }

        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Appends the category row after whatever showRecentResults left, then starts a new group
     * chain from index 0: one placeholder row and one request per group, in order.
     */
    private void showCategoryResults(SearchCategoryResponse data) {
        if (data == null || !isAdded() || context == null) return;

        setListPadding(20);

        if (data.getData() != null && data.getData().getCategoryList() != null && data.getData().getCategoryList().size() > 0) {
            adapter.addItem(new ResultItem(new Gson().toJson(data), 3, ""));
        }

        if (adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(0);
        }

        // Positions from an earlier chain no longer apply.
        groupPositions.clear();

        ArrayList<SearchGroupResults> searchGroupResults = AppStateManager.getInstance().getSearchGroupResults();

        if (searchGroupResults.size() > 0) {

            groupIndex=0;

            // The chain posts through this handler, which GroupLoader and GroupLoadCallback share.
            Handler handler = new Handler();

            groupLoader = new GroupLoader(this,searchGroupResults,handler);

            handler.post(groupLoader);
        }
    }

    /**
     * Rebuilds the landing from cache alone: the recent row, the category row, then one row per
     * known group from its cached content; unlike the network path, no group is requested again.
     */
    private void showCombinedHistory(SearchRecentData recentData, SearchCategoryResponse categoryResponse) {
        if (categoryResponse == null || !isAdded() || context == null) return;

        adapter.clear();

        setListPadding(20);

        addRecentItems(recentData);

        addCategoryItems(categoryResponse);

        ArrayList<SearchGroupResults> searchGroupResults = AppStateManager.getInstance().getSearchGroupResults();

        if (searchGroupResults.size() > 0) {

            for (SearchGroupResults results : searchGroupResults) {
                SearchGroupContentData data = cache.getPreference(String.format("search_query_history_%s", results.getId()), SearchGroupContentData.class);

                adapter.addItem(new ResultItem(new Gson().toJson(data), 4, "", new Gson().toJson(results)));
            }
        }

        adapter.notifyDataSetChanged();

        if (adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(0);
        }

        setSectionVisibility(View.GONE, View.GONE,View.GONE,View.VISIBLE,View.GONE);
    }

    /**
     * The query-skeleton counterpart of setSectionVisibility: the first argument goes to
     * searchQuerySkeleton, the second to searchSkeleton, the third to the no-result texts and the
     * fourth to the list; each call restarts the querySkeleton fade.
     */
    private void setSkeletonVisibility(int visibleSearch, int visibleRecent,
                                       int visibleEmpty, int visibleList,int visibleHistory) {
        if (context != null && isAdded()) {
            showQuerySkeleton();
            searchQuerySkeleton.setVisibility(visibleSearch);
            searchSkeleton.setVisibility(visibleRecent);
            noResultHint.setVisibility(visibleEmpty);
            noResultMessage.setVisibility(visibleEmpty);
            recyclerView.setVisibility(visibleList);
        }

    }

    /**
     * Clears the adapter before the null check, so even null data leaves an empty list for
     * showCombinedHistory to refill.
     */
    private void addRecentItems(SearchRecentData data) {
        adapter.clear();
        if (data == null || !isAdded() || context == null) return;

        if (data.getSearchRecentResultList() != null && data.getSearchRecentResultList().size() > 0) {
            adapter.addItem(new ResultItem(new Gson().toJson(data), 5, ""));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends and never clears; with no categories it only notifies the adapter.
     */
    private void addCategoryItems(SearchCategoryResponse data) {

        if (data == null || !isAdded() || context == null) return;

        if (data.getData() != null && data.getData().getCategoryList() != null && data.getData().getCategoryList().size() > 0) {
            adapter.addItem(new ResultItem(new Gson().toJson(data), 3, ""));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Requests one group's content and writes it into the row at currentPosition, also caching it
     * under the group's id for showCombinedHistory and loadCachedSearch. The listener is called on
     * every outcome, so the chain moves on even when a group fails; a non-success status leaves
     * the placeholder as it was.
     */
    void loadGroupContent(SearchGroupResults results, int currentPosition, GroupLoadListener loadListener) {
        groupPositions.put(results.getId(), currentPosition);

        RxApiClient.Companion.getUrlHost().getGroupDetails(results.getId(), results.getContentType(), "1", "10").enqueue(new Callback<SearchGroupDetailsResponse>() {

            @Override
            public void onResponse(Call<SearchGroupDetailsResponse> call, Response<SearchGroupDetailsResponse> response) {
                if (response != null && response.body() != null) {
                    SearchGroupDetailsResponse groupDetailsResponse = response.body();
                    if (groupDetailsResponse.getStatus().equalsIgnoreCase(("success"))) {
                        SearchGroupContentData data = groupDetailsResponse.getData();
                        adapter.updateItem(currentPosition, new ResultItem(new Gson().toJson(data), 4, "", new Gson().toJson(results)));

                        cache.savePreference(String.format("search_query_history_%s", results.getId()), new Gson().toJson(data));

                        // The first successful group supplies search_version for the analytics
                        // params and for the landing event, which is timed from startTime.
                        if (!landingEventSent) {
                            landingEventSent = true;

                            JSONObject payload = new JSONObject();
                            try {
                                analyticsParams.put("search_version", data.getVersion());
                                payload.put("search_version", data.getVersion());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            AppUtils.storeAnalyticsParams(analyticsParams);

                            if (context instanceof EventTracker)
                                ((EventTracker) context).trackEvent("SEARCH_LANDING", startTime, payload);
                        }
                    }
                }

                if (response != null && !response.isSuccessful()) {
                    String apiError = AppUtils.getErrorMessage(context,response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR",System.currentTimeMillis() - startTime,
                            "API_ERROR", apiError, response.code(), call.request().url().toString(), "SEARCH_GROUP", "get");
                }
                // Reached after both the success and the HTTP-error paths.
                loadListener.onLoaded(currentPosition);
            }

            @Override
            public void onFailure(Call<SearchGroupDetailsResponse> call, Throwable t) {
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR",System.currentTimeMillis() - startTime,
                        "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "SEARCH_GROUP", "get");
                loadListener.onLoaded(currentPosition);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (context == null || !isAdded()) return;
        if (requestCode == 102) {
            // The first recognized phrase is used.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Set before setText, so the watcher runs a full search labeled voice_search.
                skipNextTextChange = true;
                searchSource = "voice_search";
                if (searchEditText != null) {
                    searchEditText.setText(result.get(0));
                    searchEditText.setSelection(searchEditText.getText().length());
                }
            }
        }
    }

    /**
     * Notified once per group request, whatever its outcome, with the row position that request
     * targeted.
     */
    interface GroupLoadListener {
        void onLoaded(int position);
    }
}
