/*
 * Shows the server's notification list, with an optional survey banner and a header row that can
 * hold a demographic survey form, and opens the episode, series, season, channel or home target of
 * a tapped item. onCreate builds the adapter and either restores saved rows or starts the fetch in
 * setupCastContainer, whose callback hands a successful body to renderNotifications. onCreateView
 * binds the views and attaches the adapter. Rows scrolled into view are collected by the adapter
 * and reported as read when the fragment pauses. A RefreshStackPages event on the app event bus
 * triggers a refetch, held in pendingRefresh until onViewCreated if the fragment is not attached.
 */
package fragments.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chromecast.activities.CommentsActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.EventTracker;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.VideoWebActivity;
import com.mellenex.tvfplay.model.util.RefreshStackPages;
import com.mellenex.tvfplay.ui.fragments.season.SeasonLandingFragment;
import com.mellenex.tvfplay.utils.RxEventBus;

import customobjects.responces.DemographicCollection;
import customobjects.responces.GetNotification;
import customobjects.responces.NotificationBean;
import customobjects.responces.NotificationCount;
import customobjects.responces.SurveyBean;
import customobjects.responces.channel.ChannelData;
import customobjects.responces.channeldetails.ChannelDetailsCategory;
import customobjects.responces.channeldetails.ChannelDetailsResponse;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ColorResolver;
import unnamed.DemographicBaseFragment;
import unnamed.GalleryItem;
import unnamed.LocalBroadcaster;
import unnamed.Navigator;
import unnamed.NotificationAdapter;
import unnamed.NotificationItem;
import unnamed.Telemetry;
import unnamed.VoidCallback;

import utilities.AppUtils;
import utilities.Logger;
import utilities.rest.RxApiClient;

/**
 * Acts as the adapter's item listener, so taps on rows and on the survey link arrive here, and as
 * a VoidCallback whose execute scrolls the list back to the top.
 */
public class NotificationFragment extends DemographicBaseFragment implements NotificationAdapter.OnItemActionListener, VoidCallback {

    private View rootView;
    private Navigator navigator;
    private String parentPage;
    private ConstraintLayout rootLayout;
    private RecyclerView notificationList;
    private TextView noNetworkMessage;
    private View skeletonView, settingsView, emptyView;
    private LinearLayoutManager layoutManager;
    /**
     * Becomes true when rows are restored from saved state or rendered from a response; it decides
     * whether onViewCreated hides the skeleton and whether onResume toggles the settings prompt.
     */
    boolean loaded;
    /**
     * Event-bus subscription made in onCreate and disposed in onDestroy, so it lives for the whole
     * fragment, across view re-creation.
     */
    Disposable subscription;
    /**
     * Set when a refresh event arrives while the fragment is not added; onViewCreated clears it
     * and fetches then.
     */
    private boolean pendingRefresh;
    /**
     * Minimum gap in milliseconds between two activity launches through launchWithTransition.
     */
    private final long DELAY = 1000; // 1 sec
    /**
     * Starts at construction time, so a launch less than a second after the fragment is created is
     * dropped as well: created at 50000 ms, a tap at 50600 ms gives 600 < 1000 and returns early.
     */
    private long lastClickTime = SystemClock.elapsedRealtime();
    /**
     * Created in onCreate, before any view exists, and kept across view re-creation; row 0 is
     * always the header row added by renderNotifications.
     */
    private NotificationAdapter adapter;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts are only handled while the
     * fragment is resumed.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only a download_status extra equal to 903 shows the snackbar; a missing extra
                // reads as -1 and is ignored.
                if (intent.getIntExtra("download_status", -1) == 903) {
                    // The snackbar is anchored to rootLayout through initSession; any exception
                    // here, for example from getString on a detached fragment, is printed and
                    // dropped.
                    AppUtils.showSavedSnackbar(NotificationFragment.this.context, initSession(), getString(R.string.download_saved_to_my_downloads));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set by the dismiss button; once true, onResume stops showing or hiding the settings prompt
     * for the rest of this instance, since the flag is not written to saved state.
     */
    private boolean dismissed;

    /**
     * On Lollipop and later, lets content draw under the status bar and colours the bar; the
     * context is cast to Activity, so the host must be one.
     */
    private void applyStatusBarStyle() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            ((Activity) context).getWindow().setStatusBarColor(ColorResolver.getColor(context, R.color.mprimary));
        }
    }

    /**
     * Fetches channel details asynchronously and, on a success status with a category, opens
     * ChannelDetailsFragment; every other outcome is only logged, so the user stays on this
     * screen.
     */
    private void openChannelDetails(final String id) {
        // Taken before enqueueing so the telemetry calls can report the request's start time.
        long requestTimeStamp = System.currentTimeMillis();
        final HashMap<String, Object> params = new HashMap<>();
        // The map is created up front and completed inside the callback, because the channel
        // objects exist only once the response arrives.
        params.put("PARENT_PAGE", "NOTIFICATION_PAGE");

        Call<ChannelDetailsResponse> call = RxApiClient.instance.getUrlHost().getChannelDetails(id);
        call.enqueue(new Callback<ChannelDetailsResponse>() {
            @Override
            public void onResponse(@NonNull Call<ChannelDetailsResponse> call,
                                   @NonNull Response<ChannelDetailsResponse> response) {
                ChannelDetailsResponse channelDetailsResponse = response.body();
                if (channelDetailsResponse != null && "success".equalsIgnoreCase(channelDetailsResponse.getStatus())) {
                    if (channelDetailsResponse.getData() != null && channelDetailsResponse.getData().getCategory() != null) {
                        ChannelDetailsCategory category = channelDetailsResponse.getData().getCategory();
                        ChannelData channelData = new ChannelData();
                        // The category id is turned into a string by concatenation, and the index
                        // image URL is left empty.
                        channelData.setChannelId(category.getId() + "");
                        channelData.setIndexImageUrl("");

                        params.put("channel", channelData);
                        params.put("CHANNEL_DETAILS_CATEGORY", category);

                        // The back-stack tag becomes "NOTIFICATION_FRAGMENT_DETAILS".
                        navigator.replaceFragment(new ChannelDetailsFragment(),
                                String.format("%s_DETAILS", "NOTIFICATION_FRAGMENT"), params);
                    } else {
                        // A success status without data or category is logged as a response error
                        // with the request URL and start time.
                        Telemetry.getInstance().logResponseError(context, call.request().url().toString(), "", "", "", requestTimeStamp);
                    }
                } else {
                    // A null body or a status other than "success" is logged the same way.
                    Telemetry.getInstance().logResponseError(context, call.request().url().toString(), "", "", "", requestTimeStamp);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ChannelDetailsResponse> call, @NonNull Throwable t) {
                // Transport failures are logged with the throwable's message; nothing is shown to
                // the user.
                Telemetry.getInstance().logRequestFailure(context, call.request().url().toString(), requestTimeStamp, t.getMessage());
            }
        });
    }

    @Override
    public void execute() {
        // Both the list and its layout manager are checked, since this can be called before
        // onCreateView has bound them.
        if (notificationList != null && notificationList.getLayoutManager() != null)
            notificationList.getLayoutManager().smoothScrollToPosition(notificationList, null, 0);
    }

    /**
     * Closes this screen through the host's navigateUp first, then opens the given URL in
     * VideoWebActivity, tagged as coming from LOCAL_NOTIFICATION.
     */
    @Override
    public void onValueClick(String url) {
        ((Navigator) context).navigateUp();

        final Intent nextActivity = new Intent(context, VideoWebActivity.class);
        nextActivity.putExtra("from_page", "LOCAL_NOTIFICATION");
        nextActivity.putExtra("website_url", url);
        context.startActivity(nextActivity);
    }

    /**
     * Takes the navigator from the base class's context field, not from the parameter; if the host
     * does not implement Navigator the cast failure is only logged and navigator stays null, which
     * the navigation helpers check for.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            navigator = (Navigator) this.context;

        } catch (ClassCastException e) {
            Logger.logDisabled("Interface Not found", new ClassCastException(this.context.toString() +
                    " must implement MyInterface ").getMessage());
        }
    }

    /**
     * Fills the header row with the form's title and description, then updateEmptyState(true)
     * shows the list and hides the empty view, even when no notifications follow the header.
     */
    @Override
    protected void onDemographicsLoaded(DemographicCollection demographicCollection) {
        if (adapter != null)
            adapter.setHeader(true, demographicCollection.getForm().getTitle(), demographicCollection.getForm().getDescription());
        updateEmptyState(true);
    }

    /**
     * Builds the adapter once per fragment and decides whether the rows come from saved state or
     * from a new request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Casts the host to EventTracker, so the host must implement it; onResume and
        // refreshSession may overwrite this value later.
        parentPage = ((EventTracker) context).getCurrentPage();

        // Screen width and height in pixels are read from the default display and handed to the
        // adapter.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        adapter = new NotificationAdapter(context, new ArrayList<NotificationItem>(), widthPixels, heightPixels, this);

        // Restored rows skip the network entirely and count as loaded; only a fresh start fetches.
        if (savedInstanceState != null) {
            adapter.setItems(savedInstanceState.getParcelableArrayList("notifications"));
            loaded = true;

        } else {
            // The request starts before any view exists; setLoadingVisibility returns early while
            // notificationList is still null.
            setupCastContainer();
        }

        // Any RefreshStackPages event refetches the list and every other event is ignored; the
        // handlers return Unit because the bus takes Kotlin functions, and errors are only
        // printed.
        subscription = RxEventBus.instance.subscribe(
                obj -> {
                    if (obj instanceof RefreshStackPages) {
                        refreshNotifications();
                    }

                    return Unit.INSTANCE;
                }, error -> {
                    error.printStackTrace();
                    return Unit.INSTANCE;
                });
    }

    /**
     * A refresh while attached fetches at once; otherwise the flag defers it until the next
     * onViewCreated.
     */
    private void refreshNotifications() {
        if (isAdded()) {
            setupCastContainer();

        } else {
            pendingRefresh = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The order matters: bindViews must run before refreshSession, which adds a scroll
        // listener to notificationList and reads layoutManager.
        rootView = inflater.inflate(R.layout.fragment_notification_v2, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        setupSkeleton(rootView);
        bindViews(rootView);
        refreshSession();

        return rootView;
    }

    /**
     * Disposing here and not in onDestroyView keeps refresh events flowing while only the view is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * Positions the user scrolled past are collected by the adapter as selected keys; a non-empty
     * key string is sent to the server as read before the download receiver is removed.
     */
    @Override
    public void onPause() {
        super.onPause();
        String keys = "";
        if (adapter != null) {
            keys = adapter.getSelectedKeys();
            if (!keys.equals("")) {
                markNotificationRead(keys);
            }
        }
        LocalBroadcaster.getInstance(context).unregisterReceiver(downloadReceiver);
    }

    /**
     * Runs on every return to this screen: logs the screen open to Firebase, resumes or starts
     * screen telemetry, styles the status bar and re-registers the download receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        parentPage = ((EventTracker) context).getCurrentPage();
        FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "NOTIFICATION_PAGE");

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "NOTIFICATION_PAGE");
        FirebaseAnalytics.getInstance(context).logEvent("screen_open", bundle);

        // Telemetry is resumed only for a returning visit whose stored event label still equals
        // screenName; any other case starts a new NOTIFICATION_PAGE tracking session.
        if (isReturningVisit() && Telemetry.coreDataStore.getEventLabel().equals(screenName)) {
            Telemetry.resumeScreenTracking();
        } else {
            Telemetry.startScreenTracking("NOTIFICATION_PAGE", "NOTIFICATION_PAGE",
                    "", "");
        }

        setSwipeEnabled(false);
        applyStatusBarStyle();
        LocalBroadcaster.getInstance(context).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));

        // The prompt is toggled only after rows are loaded and while it has not been dismissed, so
        // a user returning from system settings sees it hidden once notifications are enabled.
        if (loaded && !dismissed) {
            if (AppUtils.isReleaseNotificationEnabled(context)) {
                hideSettingsPrompt();

            } else {
                showSettingsPrompt();
            }
        }
    }

    /**
     * Only a visible prompt is set to GONE, so repeated calls change nothing.
     */
    private void hideSettingsPrompt() {
        if (settingsView.getVisibility() == View.VISIBLE) {
            settingsView.setVisibility(View.GONE);
        }
    }

    private void showSettingsPrompt() {
        settingsView.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the adapter's rows, header row included, under "notifications"; onCreate reads the
     * same key back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("notifications", adapter.getItems());
    }

    /**
     * Wires the settings prompt buttons and settles which of skeleton, list and empty view shows
     * for rows already in the adapter.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settingsView = view.findViewById(R.id.incNotificationsSettings);
        View dismissButton = view.findViewById(R.id.btnDismissNotificationSettings); // dismiss button
        // The enable button resets the navigator's state, opens the system notification settings
        // for this app and logs a PUSH_SETTINGS ENABLE action.
        view.findViewById(R.id.btnEnableNotificationSettings).setOnClickListener((View v) -> {
            ((Navigator) context).resetState();
            AppUtils.openNotificationSettings((Activity) context);

            JSONObject params = new JSONObject();
            try {
                params.put("source", "NOTIFICATION_PAGE");
                Telemetry.logUserAction(context, "PUSH_SETTINGS",
                        "ENABLE", "", "", "", "",
                        0L, "success", params);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // The dismiss button marks the prompt dismissed, logs a PUSH_SETTINGS DISMISS action and
        // slides the prompt out of view.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissed = true;
                JSONObject params = new JSONObject();

                try {
                    params.put("source", "NOTIFICATION_PAGE");
                    Telemetry.logUserAction(context, "PUSH_SETTINGS",
                            "DISMISS", "", "", "", "",
                            0L, "success", params);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Moving the view up by its own height puts it fully above its top edge; it
                // becomes GONE only when the 500 ms animation ends, so the layout does not jump
                // mid-slide.
                ObjectAnimator anim = ObjectAnimator.ofFloat(settingsView, "translationY", -settingsView.getHeight());
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        settingsView.setVisibility(View.GONE);
                    }
                });
                anim.setDuration(500).start();
            }
        });

        // Restored rows make the list visible right away instead of waiting for a fade.
        if (adapter.getItemCount() > 0) {
            notificationList.setVisibility(View.VISIBLE);
        }

        // emptyView is only bound here, after onCreateView, so visibility calls before this point
        // find it unset.
        emptyView = view.findViewById(R.id.incNoNotifications);

        if (loaded) {
            view.findViewById(R.id.skeleton_root).setVisibility(View.GONE);
            // The adapter is already attached by refreshSession, so this check sees the restored
            // rows; a count of 0 shows the empty view.
            if (notificationList.getAdapter() == null || notificationList.getAdapter().getItemCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        // A count of 1 means only the header row was restored, so just the empty view is shown.
        if (loaded && adapter.getItemCount() == 1) {
            setLoadingVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);
        }

        // Consumes a refresh that arrived while the fragment was detached.
        if (pendingRefresh) {
            pendingRefresh = false;
            setupCastContainer();
        }
    }

    @Override
    public void setScreenName() {
        // The base class's screenName field, compared with the stored event label in onResume.
        screenName = "NOTIFICATION_PAGE";
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * Clears the header row, then updateEmptyState(false) shows the empty view when at most the
     * header row is left.
     */
    @Override
    protected void hideLoading() {
        if (adapter != null) {
            adapter.setHeader(false, "", "");
        }
        updateEmptyState(false);
    }

    /**
     * Called from onCreateView after bindViews; a PARENT_PAGE argument overrides the page taken
     * from the host.
     */
    @Override
    public void refreshSession() {
        super.refreshSession();
        if (getArguments() != null) {
            parentPage = getArguments().getString("PARENT_PAGE");
        }

        // Each scroll adds every visible position to the adapter's selection, walking from the
        // last to the first: with positions 2 to 5 visible, 5, 4, 3 and 2 are added. Either value
        // being -1 means nothing is laid out and the loop is skipped.
        notificationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                if (firstPosition > -1 && lastPosition > -1) {
                    for (int i = lastPosition; i >= firstPosition; i--) {
                        adapter.addToSelection(i);
                    }
                }
            }
        });

        // The listener is added to the freshly inflated list, so a new view does not collect
        // duplicate listeners from earlier views.
        notificationList.setAdapter(adapter);
    }

    /**
     * Returns the root constraint layout, used as the snackbar anchor by the download receiver.
     */
    protected View initSession() {
        return rootLayout;
    }

    /**
     * Shows the skeleton root with a looped fade animation until data or an error replaces it;
     * skeletonView is the inner part later hidden by setLoadingVisibility and renderNotifications.
     */
    private void setupSkeleton(View rootView) {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.skeleton_alpha_animation);
        skeletonView = rootView.findViewById(R.id.notification_skeleton);
        rootView.findViewById(R.id.skeleton_root).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.skeleton_root).setAnimation(fadeInAnimation);
    }

    /**
     * Binds the views used by the rest of the class and gives the list vertical dividers, a fixed
     * size and a vertical layout manager, kept in a field for the scroll listener.
     */
    private void bindViews(View rootView) {
        rootLayout = (ConstraintLayout) rootView.findViewById(R.id.cl_root_view);
        noNetworkMessage = (TextView) rootView.findViewById(R.id.no_network_msg);
        notificationList = (RecyclerView) rootView.findViewById(R.id.notification_list);
        notificationList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        notificationList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        notificationList.setLayoutManager(layoutManager);
    }

    /**
     * Without a header, a count of 1 or less means only the header row exists, so the empty view
     * shows; with a header the list is always shown. For example, header row plus no notifications
     * gives 1: empty view when header is false, list when true.
     */
    private void updateEmptyState(boolean header) {
        if (!header && adapter.getItemCount() <= 1) {
            setLoadingVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);

        } else {
            setLoadingVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
        }
    }

    /**
     * The unread count the server answers goes to the host's tab bar. Only a transport failure is
     * logged, with the elapsed time in milliseconds.
     */
    private void markNotificationRead(String keys) {
        // The keys are either the adapter's selected-keys string from onPause or a single
        // notification id from onItemClick.
        Call<NotificationCount> call = RxApiClient.instance.getUrlHost().readNotification(keys);
        long startTime = System.currentTimeMillis();
        // The URL is read before enqueueing so the failure log can name it.
        String apiUrl = call.request().url().toString();
        call.enqueue(new Callback<NotificationCount>() {
            @Override
            public void onResponse(@NonNull Call<NotificationCount> call, @NonNull Response<NotificationCount> response) {
                // The count only reaches a MainActivity host; other hosts ignore it.
                if (response.body() != null && context instanceof MainActivity) {
                    ((MainActivity) context).showUnreadCount(response.body().getUnReadCount());
                }
            }

            @Override
            public void onFailure(@NonNull Call<NotificationCount> call, @NonNull Throwable t) {
                Telemetry.logFailure(NotificationFragment.this.context, "API_ERROR",
                        "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR",
                        t.getMessage(), -1, apiUrl, "READ_NOTIFICATION", "post");
            }
        });
    }

    /**
     * Reports a HOME_FRAGMENT action with an empty map to the navigator; this is the whole effect
     * of a "home" target.
     */
    private void setupToolbar() {
        if (navigator != null) {
            navigator.trackAction("HOME_FRAGMENT", new HashMap<>());
        }
    }

    /**
     * Opens SeasonLandingFragment for the item's series at position 0, with the back-stack tag
     * "NOTIFICATION_FRAGMENT_SERIES_DETAILS".
     */
    private void openSeriesFromItem(NotificationItem item, View view) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("category_id", item.getCategoryId());
        params.put("series_id", item.getSeriesId());
        params.put("position", 0);
        params.put("PARENT_PAGE", "NOTIFICATION_PAGE");

        if (navigator != null) {
            navigator.replaceFragment(new SeasonLandingFragment(), String.format("%s_SERIES_DETAILS",
                    "NOTIFICATION_FRAGMENT"), params);
        }
    }

    /**
     * Same as openSeriesFromItem, but the ids come from one gallery entry.
     */
    private void openSeries(GalleryItem galleryBean, View view) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("category_id", galleryBean.getCategoryId());
        params.put("series_id", galleryBean.getSeriesId());
        params.put("position", 0);
        params.put("PARENT_PAGE", "NOTIFICATION_PAGE");

        if (navigator != null) {
            navigator.replaceFragment(new SeasonLandingFragment(), String.format("%s_SERIES_DETAILS",
                    "NOTIFICATION_FRAGMENT"), params);
        }
    }

    /**
     * Besides the ids, passes event fields taken from the item's telemetry data, which must
     * therefore be non-null.
     */
    private void openSeasonFromItem(NotificationItem item) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("category_id", item.getCategoryId());
        params.put("series_id", item.getSeriesId());
        params.put("season_id", item.getSeasonId());
        params.put("event_label", "NOTIFICATION_PAGE");
        params.put("event_name", item.getTelemetryData().getEnName());
        params.put("meta_data", item.getTelemetryData().getEnEpisodeId());
        params.put("meta_key", "");

        if (navigator != null) {
            navigator.replaceFragment(new SeasonLandingFragment(), String.format("%s_SEASON_DETAILS",
                    "NOTIFICATION_FRAGMENT"), params);
        }
    }

    /**
     * Gallery variant that passes only the three ids, without event fields.
     */
    private void openSeasonFromGallery(GalleryItem galleryBean) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("category_id", galleryBean.getCategoryId());
        params.put("series_id", galleryBean.getSeriesId());
        params.put("season_id", galleryBean.getSeasonId());

        if (navigator != null) {
            navigator.replaceFragment(new SeasonLandingFragment(), String.format("%s_SEASON_DETAILS",
                    "NOTIFICATION_FRAGMENT"), params);
        }
    }

    /**
     * During an active cast session opens CommentsActivity directly, without the double-tap check;
     * otherwise builds an intent with no target class, target_fragment 1 and the thumbnail URL,
     * and lets launchWithTransition debounce and start it through the navigator.
     */
    private void openCommentsFromItem(NotificationItem item, View view, String episodeThumbnailUrl) {
        if (CastSessionHelper.getInstance().isCastSessionActive(context)) {
            Intent intenti = new Intent(context, CommentsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("category_id", item.getCategoryId());
            bundle.putString("serie_id", item.getSeriesId());
            bundle.putString("episode_id", item.getEpisodeId());
            bundle.putString("season_id", item.getSeasonId());
            bundle.putString("PARENT_PAGE", "NOTIFICATION_PAGE");
            intenti.putExtras(bundle);
            startActivity(intenti);

        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("target_fragment", 1);
            bundle.putString("PARENT_PAGE", "NOTIFICATION_PAGE");
            bundle.putString("category_id", item.getCategoryId());
            bundle.putString("serie_id", item.getSeriesId());
            bundle.putString("episode_id", item.getEpisodeId());
            bundle.putString("season_id", item.getSeasonId());

            // Pass thumbnail url for transition
            bundle.putString("EPISODE_THUMBNAIL_URL", episodeThumbnailUrl);
            intent.putExtras(bundle);

            launchWithTransition(view, intent, episodeThumbnailUrl);
        }
    }

    /**
     * Same routing as openCommentsFromItem, with the ids taken from one gallery entry.
     */
    private void openComments(GalleryItem galleryBean, View view, String episodeThumbnailUrl) {
        if (CastSessionHelper.getInstance().isCastSessionActive(context)) {
            Intent intenti = new Intent(context, CommentsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("category_id", galleryBean.getCategoryId());
            bundle.putString("serie_id", galleryBean.getSeriesId());
            bundle.putString("episode_id", galleryBean.getEpisodeId());
            bundle.putString("season_id", galleryBean.getSeasonId());
            bundle.putString("PARENT_PAGE", "NOTIFICATION_PAGE");
            intenti.putExtras(bundle);
            startActivity(intenti);

        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("target_fragment", 1);
            bundle.putString("PARENT_PAGE", "NOTIFICATION_PAGE");
            bundle.putString("category_id", galleryBean.getCategoryId());
            bundle.putString("serie_id", galleryBean.getSeriesId());
            bundle.putString("episode_id", galleryBean.getEpisodeId());
            bundle.putString("season_id", galleryBean.getSeasonId());

            // Pass thumbnail url for transition
            bundle.putString("EPISODE_THUMBNAIL_URL", episodeThumbnailUrl);
            intent.putExtras(bundle);

            launchWithTransition(view, intent, episodeThumbnailUrl);
        }
    }

    /**
     * Channel targets open details for the notification's category id.
     */
    private void openCategoryFromItem(NotificationItem item) {
        openChannelDetails(item.getCategoryId());
    }

    /**
     * Gallery channel targets use the entry's own category id.
     */
    private void openCategory(GalleryItem galleryBean) {
        openChannelDetails(galleryBean.getCategoryId());
    }

    /**
     * Fetches the notification list and either renders it or shows the no-network message; elapsed
     * times are measured from just before enqueueing.
     */
    private void setupCastContainer() {
        long startTime = System.currentTimeMillis();
        final Call<GetNotification> call = RxApiClient.instance.getUrlHost().getNotification();
        final HashMap<String, Object> args = new HashMap<>();
        args.put("source", parentPage);
        call.enqueue(new Callback<GetNotification>() {
            @Override
            public void onResponse(@NonNull Call<GetNotification> call, @NonNull Response<GetNotification> response) {
                if (response != null) {
                    GetNotification getNotification = response.body();
                    if (getNotification != null) {
                        // A "success" status renders the rows, then logs UI_RENDERED with the
                        // elapsed milliseconds and the current parentPage as source.
                        if (getNotification.getStatus().equalsIgnoreCase("success")) {
                            renderNotifications(getNotification, startTime);
                            // Re-put so the log uses parentPage as it is at response time, which
                            // onResume may have changed since the request started.
                            args.put("source", parentPage);
                            Telemetry.logEventMapsSession(context, "LOCAL_NOTIFICATION", "UI_RENDERED",
                                    "", "", System.currentTimeMillis() - startTime, "success", null, args, 0L);
                        } else {
                            try {
                                // Any other status logs a failure with the server message, or
                                // "error" when it is null, and shows the no-network view with its
                                // current text.
                                Telemetry.logEventDelegate(context, "LOCAL_NOTIFICATION",
                                        "VIEW", "", "", System.currentTimeMillis() - startTime, "failure",
                                        getNotification.getMessage() != null ? getNotification.getMessage() : "error",
                                        new JSONObject().put("source", parentPage));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            setLoadingVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                        }
                    } else {
                        try {
                            // A null body is treated as a timeout: the timeout text is logged, set
                            // on the message view and shown.
                            Telemetry.logEventDelegate(context, "LOCAL_NOTIFICATION",
                                    "VIEW", "", "", System.currentTimeMillis() - startTime, "failure",
                                    getString(R.string.global_request_timeout_message), new JSONObject().put("source", parentPage));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        noNetworkMessage.setText(getString(R.string.global_request_timeout_message));
                        setLoadingVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                    }
                } else {
                    try {
                        Telemetry.logEventDelegate(context, "LOCAL_NOTIFICATION",
                                "VIEW", "", "", System.currentTimeMillis() - startTime, "failure",
                                getString(R.string.global_request_timeout_message), new JSONObject().put("source", parentPage));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This branch sets the timeout text but leaves all visibilities as they were.
                    noNetworkMessage.setText(getString(R.string.global_request_timeout_message));
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetNotification> call, @NonNull Throwable t) {
                // A transport failure shows the no-network view with whatever text it last held.
                setLoadingVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
            }
        });
    }

    /**
     * The skeleton, list, no-network message and empty view are changed here. A null list means the view is not
     * created yet and the call does nothing. An already visible list switches at once, and a
     * hidden one fades over 400 ms.
     */
    private void setLoadingVisibility(int skeleton, int network, int list, int empty) {
        if (notificationList == null) {
            return;
        }
        if (notificationList.getVisibility() == View.VISIBLE) {
            notificationList.setVisibility(list);
        } else {
            AppUtils.fadeView(notificationList, list, 400);
        }
        // Argument order is skeleton, network message, list, empty view: (GONE, VISIBLE, GONE,
        // GONE) leaves only the network message showing.
        noNetworkMessage.setVisibility(network);
        skeletonView.setVisibility(skeleton);
        emptyView.setVisibility(empty);
    }

    /**
     * Turns a successful response into adapter rows: header row, optional survey row, then one row
     * per notification.
     */
    private void renderNotifications(GetNotification notification, long startTime) {
        loaded = true;
        skeletonView.setVisibility(View.GONE);

        // The prompt follows the current notification permission on every render.
        if (AppUtils.isReleaseNotificationEnabled(context)) {
            hideSettingsPrompt();

        } else {
            showSettingsPrompt();
        }

        ArrayList<NotificationItem> items = new ArrayList<>();
        // Row 0 is the header row (view type 0) that onDemographicsLoaded fills with the survey
        // prompt; the empty-state rule counts it.
        items.add(new NotificationItem(0, "", "", ""));

        notification.getNotificationData().getSurvey_notifications();
        // Only the first survey is used; it becomes a type 1 row holding its link, link
        // description and button text, and its rendering is logged as an OUTBOUND_INAPP banner.
        if (notification.getNotificationData().getSurvey_notifications().size() > 0) {

            SurveyBean survey = notification.getNotificationData().getSurvey_notifications().get(0);
            NotificationItem surveyNotification = new NotificationItem(1,
                    survey.getLink(), survey.getLinkDescription(), survey.getButtonText());

            items.add(surveyNotification);

            JSONObject params = new JSONObject();
            try {
                params.put("source", "NOTIFICATION_PAGE");
                params.put("value", survey.getLink());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Telemetry.logEventDelegate(context, "OUTBOUND_INAPP", "BANNER_UI_RENDERED", "", "",
                    System.currentTimeMillis() - startTime, "success", "", params);
        }

        // Each NotificationBean becomes one row; its gallery entries are copied into GalleryItems
        // that all carry the notification's own toScreen target.
        for (int i = 0; i < notification.getNotificationData().getNotifications().size(); i++) {
            NotificationBean pnItem = notification.getNotificationData().getNotifications().get(i);

            ArrayList<GalleryItem> items1 = new ArrayList<>();
            List<GalleryItem> galleryBeans = pnItem.getGalleryBean();
            for (int j = 0; j < galleryBeans.size(); j++) {

                GalleryItem galleryItem = new GalleryItem(galleryBeans.get(j).getSeasonId(), pnItem.getToScreen(),
                        galleryBeans.get(j).getCategoryId(), galleryBeans.get(j).getEpisodeId(), galleryBeans.get(j).getSeriesId(),
                        galleryBeans.get(j).getDuration(), "0");

                items1.add(galleryItem);
            }

            // The pnType string is mapped to ppType and then to the ft value passed to the row:
            // multi_item gives 2, normal 5, single_item_large and single_item_thumb 4, and any
            // other type 2. For example, "normal" becomes ppType 2 and then ft 5. A null pnType
            // makes the string switch throw.
            int ft;
            List<String> l = pnItem.getImageUrls();
            Log.d("notificationFragment", "onNotificationApiApiCompleted: " + pnItem.getPnType());

            int ppType = -1;

            switch (pnItem.getPnType()) {
                case "multi_item":
                    ppType = 1;
                    break;
                case "normal":
                    ppType = 2;
                    break;
                case "single_item_large":
                    ppType = 3;
                    break;
                case "single_item_thumb":
                    ppType = 4;
                    break;
            }

            switch (ppType) {
                case 1:
                    ft = 2;
                    break;
                case 2:
                    ft = 5;
                    break;
                case 3:
                    ft = 4;
                    Log.d("notificationFragment", "onNotificationApiApiCompleted: " + l.size());
                    break;
                case 4:
                    ft = 4;
                    break;
                default:
                    ft = 2;
            }

            NotificationItem n = new NotificationItem(pnItem.getCategoryId(),
                    pnItem.getPnType(), pnItem.getSeasonId(), items1, "0", pnItem.getPnId(),
                    pnItem.getTimestamp(), l, pnItem.getEpisodeId(), pnItem.getSeriesId(),
                    pnItem.getvDuration(), pnItem.getRead(), pnItem.getTitle(), pnItem.getMessage(),
                    ft, pnItem.getToScreen(), pnItem.getTelemetryData());

            items.add(n);
        }

        // Asks the base class for the demographic form after every render; its result arrives in
        // onDemographicsLoaded or hideLoading.
        fetchShowDemographic(true);

        // All rows are replaced at once; the empty view stays visible when nothing beyond the
        // header row was added, so header plus survey row (size 2) hides it.
        adapter.setItems(items);
        if (items.size() > 1) {
            emptyView.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * contentCategoryPosition is -1 for a tap on the notification itself and otherwise the index
     * of the tapped gallery entry. An unread row ("0") is marked "1" locally, redrawn and reported
     * to the server at once by its id.
     */
    @Override
    public void onItemClick(NotificationItem item, int position, int contentCategoryPosition, View view) {
        if (item.getRead().equals("0")) {
            item.setRead("1");
            adapter.updateItem(item, position);
            markNotificationRead(item.getPnId());
        }

        String category = "HOME", itemId = "";

        int screenId = -1;

        // The toScreen string is mapped to a screen id; an unknown value leaves -1, which reaches
        // the default case.
        if (contentCategoryPosition != -1) {
            switch (item.getToScreen()) {
                case "episode":
                    screenId = 0;
                    break;
                case "series":
                    screenId = 1;
                    break;
                case "season":
                    screenId = 2;
                    break;
                case "home":
                    screenId = 3;
                    break;
                case "channel":
                    screenId = 4;
                    break;
            }

            switch (screenId) {
                case 0:
                    // With gallery entries, the image URL at the same index serves as the
                    // transition thumbnail, so image URLs must line up with gallery entries;
                    // without them the item's own episode is opened with no thumbnail.
                    if (item.getGalleryItems() != null && item.getGalleryItems().size() > 0) {
                        openComments(item.getGalleryItems().get(contentCategoryPosition), view,
                                item.getImageUrls().get(contentCategoryPosition));
                        category = "EPISODE";
                        itemId = item.getGalleryItems().get(contentCategoryPosition).getEpisodeId();

                    } else {
                        openCommentsFromItem(item, view, "");
                        category = "EPISODE";
                        itemId = item.getEpisodeId();
                    }
                    break;
                case 1:
                    // The series, season and channel branches index the gallery list directly, so
                    // the position must be a valid index there.
                    openSeries(item.getGalleryItems().get(contentCategoryPosition), view);
                    category = "SERIES";
                    itemId = item.getGalleryItems().get(contentCategoryPosition).getSeriesId();
                    break;
                case 2:
                    openSeasonFromGallery(item.getGalleryItems().get(contentCategoryPosition));
                    category = "SEASON";
                    itemId = item.getGalleryItems().get(contentCategoryPosition).getSeasonId();
                    break;
                // Home keeps category "HOME" and an empty item id in the READ log.
                case 3:
                    setupToolbar();
                    break;
                case 4:
                    openCategory(item.getGalleryItems().get(contentCategoryPosition));
                    category = "CATEGORY";
                    itemId = item.getGalleryItems().get(contentCategoryPosition).getCategoryId();
                    break;
                // An unknown target opens nothing and logs an empty category.
                default:
                    category = "";
                    break;
            }
        } else {
            switch (item.getToScreen()) {
                case "episode":
                    screenId = 0;
                    break;
                case "series":
                    screenId = 1;
                    break;
                case "season":
                    screenId = 2;
                    break;
                case "home":
                    screenId = 3;
                    break;
                case "channel":
                    screenId = 4;
                    break;
            }

            switch (screenId) {
                case 0:
                    // Item-level episode taps use the first image URL as the thumbnail when there
                    // is one.
                    if (item.getImageUrls() != null && item.getImageUrls().size() > 0) {
                        openCommentsFromItem(item, view, item.getImageUrls().get(0));

                    } else {
                        openCommentsFromItem(item, view, "");
                    }
                    category = "EPISODE";
                    itemId = item.getEpisodeId();
                    break;
                case 1:
                    openSeriesFromItem(item, view);
                    category = "SERIES";
                    itemId = item.getSeriesId();
                    break;
                case 2:
                    openSeasonFromItem(item);
                    category = "SEASON";
                    itemId = item.getSeasonId();
                    break;
                case 3:
                    setupToolbar();
                    break;
                case 4:
                    openCategoryFromItem(item);
                    category = "CATEGORY";
                    itemId = item.getCategoryId();
                    break;
                default:
                    itemId = "";
                    category = "";
                    break;
            }
        }

        // Logs a READ event with the chosen item id and category, the notification id as
        // utm_campaign and parentPage as source; any exception here is swallowed so logging can
        // never break navigation.
        try {
            Telemetry.logEventDelegate(context, "LOCAL_NOTIFICATION", "READ",
                    itemId, category, 0L, "success", "",
                    new JSONObject().put("utm_campaign", item.getPnId()).put("source", parentPage));
        } catch (Exception ignored) {

        }
    }

    /**
     * Drops a launch that comes less than DELAY after the previous one: a launch at 10000 ms
     * followed by one at 10400 ms gives 400 < 1000 and returns, while one at 11200 ms passes and
     * becomes the new lastClickTime.
     */
    private void launchWithTransition(View triggerView, Intent intent, String episodeThumbnailUrl) {
        if (SystemClock.elapsedRealtime() - lastClickTime < DELAY) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        // A shared-element transition is set up only with a trigger view, Lollipop or later and a
        // non-empty thumbnail URL; the view gets the transition name and the intent carries the
        // URL as trans_bg_url. Both branches start the intent through the navigator.
        if (triggerView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !TextUtils.isEmpty(episodeThumbnailUrl)) {

            triggerView.setTransitionName("episode_bg_trans");
            intent.putExtra("trans_bg_url", episodeThumbnailUrl);
            ((Navigator) context).startActivityIntent(intent);

        } else {
            ((Navigator) context).startActivityIntent(intent);
        }
    }
}
