/*
 * Shows a swipeable pager of content previews and a sliding "more" panel, both fed from one
 * preview list held in an activity-scoped PlayfeedViewModel. The list's LiveData fills the pager
 * adapter. The panel's moreItems is the slice of that list after currentPosition, which is the
 * index of the page on screen. onAttach must run first because it stores the context that onCreate
 * and every later step use. onCreateView finds the tapped item's index before setupViews builds
 * the pager at it. An EventBus BooleanConfig event builds and reveals the panel; onLoadMore
 * expands it, onRefresh collapses it, and page changes, gestures and switches are logged through
 * Telemetry.
 */
package com.mellenex.tvfplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mellenex.tvfplay.model.viewmodel.PlayfeedViewModel;

import customobjects.responces.playfeed.PlayFeedResult;

import customview.SwipeGestureListener;

import fragments.screens.ContentPreviewFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseFragment2;
import unnamed.ItemSpacingDecoration;
import unnamed.BooleanConfig;
import unnamed.PlayFeedListener;
import unnamed.Navigator;
import unnamed.PreviewPagerAdapter;
import unnamed.SeriesImageViewHolder;
import unnamed.Telemetry;
import unnamed.ViewTransitionHelper;

import utilities.TypefaceCache;
import utilities.AppUtils;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

public class ContentPreviewParentFragment extends BaseFragment2 implements PlayFeedListener {
    /**
     * Set in onAttach and cast to Navigator in closeActivity and onPageSelected, so the hosting
     * context must implement Navigator.
     */
    Context context;

    View rootView;
    private ViewPager previewPager;
    /**
     * Stays -1 until onCreateView finds the tapped item in the preview list, and stays -1 if no
     * item matches.
     */
    private int currentPosition = -1;
    private PreviewPagerAdapter pagerAdapter;
    private PreviewMoreAdapter moreAdapter;
    private RecyclerView morePlayFeedView;
    private ImageView closeButton;
    PlayfeedViewModel viewModel;
    /**
     * Set true just before each viewModel.loadMoreFeed() call and cleared by the list observer, so
     * the scroll listener and onPageSelected ask for at most one page at a time.
     */
    private boolean loadingMore = false;
    /**
     * Reset in onAttach and onResume; UI_RENDERED durations are measured from it with 1 added, so
     * they are never zero.
     */
    long attachTime;
    /**
     * Start time of the current more-panel showing, used by the MORE_FEED_PAGE time-spent reports.
     */
    long moreShownTime;
    private SwitchCompat autoPlaySwitch;
    private Typeface typeface;
    private int activeColor;
    private int inactiveColor;
    /**
     * True while a page change comes from an arrow or a tile tap rather than a swipe, so
     * onPageSelected skips the gesture event; onPageSelected clears it again.
     */
    boolean navigating;
    /**
     * contentId/contentType describe the item that telemetry events are about, while
     * sourceId/sourceType follow the page selected in the pager.
     */
    public String contentId = "";
    public String contentType = "";
    public String sourceId = "";
    public String sourceType = "";
    private RelativeLayout moreItemsBottomView;
    LinearLayoutManager linearLayoutManager;
    ImageView gradientBg;
    float touchDownY;
    float touchDownX=0;
    private boolean isScrolling;
    /**
     * 141 dp converted to pixels (282 px at density 2.0); the translationY of the more panel while
     * it is collapsed.
     */
    float collapsedOffset;
    
    /**
     * Registered in onResume and unregistered in onPause for the "preview_content_changed" action,
     * so every page is rebuilt only while the fragment is resumed.
     */
    BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    };
    public ContentPreviewParentFragment() {
    }
    private FrameLayout moreView;

    float swipeStartX;
    /**
     * Holds up to 100 (x, y) samples from ACTION_MOVE events of one gesture on the more list;
     * swipeCount is the next free slot and the number of samples held.
     */
    float swipePoints[][] = new float[100][2];
    int swipeCount=0;
    /**
     * Logs a PREVIEW SWIPE event for the current content, with the direction or arrow name as the
     * "value" attribute.
     */
    private void sendSwipeEvent(String direction) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("value", direction);
            Telemetry.logEventDelegate(context, "PREVIEW", "SWIPE", contentId, contentType, 0, "success", "", attributes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets showMoreView receive BooleanConfig posts; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Scoped to the activity, so the preview list and end-of-page flag are shared with
        // whatever else in that activity uses this view model.
        viewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(PlayfeedViewModel.class);
        // LiveData delivers only while the fragment is at least started, which is after setupViews
        // has created pagerAdapter, so the adapter is non-null here.
        viewModel.getListPreview().observe(this, playFeedResults -> {
            pagerAdapter.setItems(playFeedResults);
            if (moreAdapter != null) {
                // Re-read from the full list each time and trimmed below, so the panel always
                // reflects the latest list rather than an older slice.
                moreItems = (ArrayList<PlayFeedResult>) viewModel.getListPreview().getValue();

                if (moreItems == null || moreItems.size() <= 0) {
                    return;
                }
                // The more list keeps only the items after the current page. With 10 items and
                // currentPosition 3 it keeps items 4 to 9, six in all; with currentPosition -1 it
                // keeps the whole list. If nothing follows the current page, it is emptied.
                List<PlayFeedResult> items = moreItems.subList(currentPosition + 1, moreItems.size());
                moreItems = new ArrayList<>(items);
                moreAdapter.notifyDataSetChanged();
            }
            // Clearing the flag lets the scroll listener and onPageSelected request the following
            // page again.
            loadingMore = false;
        });
        // Relies on context, which onAttach stores before onCreate runs.
        collapsedOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 141, context.getResources().getDisplayMetrics());
        // With a transition name in the arguments, the enter transition waits until the background
        // image loads; onViewCreated's Glide listener then calls startPostponedEnterTransition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getArguments().getString("transname") != null) {
            postponeEnterTransition();
            setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.image_transition));
            Transition transition = (Transition) getSharedElementEnterTransition();
            transition.addListener(new Transition.TransitionListener() {

                @Override
                public void onTransitionStart(Transition transition) {
                    // The support gradient is hidden while the shared image animates and shown
                    // again when the transition ends.
                    rootView.findViewById(R.id.preview_gradient_bg_support).setVisibility(View.GONE);

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    rootView.findViewById(R.id.preview_gradient_bg_support).setVisibility(View.VISIBLE);
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_content_preview, container, false);
        rootView.findViewById(R.id.preview_bg_image);

        // The clicked item is read from the arguments; it must be present because its ids are read
        // at once.
        getArguments().getInt("CLICKED_POSITION", 0);
        PlayFeedResult playFeedResult = getArguments().getParcelable("CLICKED_CONTENT");
        // Joins the four ids with "/", for example "c1/s2/se3/e4", as the key matched against
        // every list item below to find the tapped page.
        String tappedItemId = playFeedResult.getCategoryId() + "/" + playFeedResult.getSeriesId() + "/" + playFeedResult.getSeasonId() + "/" + playFeedResult.getEpisodeId();

        JSONObject attributes = new JSONObject();
        try {
            // The initial UI_RENDERED event is sent only when the caller names the page it came
            // from.
            if (getArguments() != null && getArguments().getString("page_from") != null) {
                attributes.put("source", getArguments().getString("page_from"));
                if ((playFeedResult.getType().equals("category"))) {
                    contentId = playFeedResult.getCategoryId();
                    contentType = "CATEGORY";
                    sourceId = playFeedResult.getCategoryId();
                    sourceType = "CATEGORY";
                } else if ((playFeedResult.getType().equals("series"))) {
                    contentId = playFeedResult.getSeriesId();
                    contentType = "SERIES";
                    sourceId = playFeedResult.getSeriesId();
                    sourceType = "SERIES";
                } else if ((playFeedResult.getType().equals("episode"))) {
                    contentId = playFeedResult.getEpisodeId();
                    contentType = "EPISODE";
                    sourceId = playFeedResult.getEpisodeId();
                    sourceType = "EPISODE";
                }
                // contentType stays empty for any type other than category, series or episode, and
                // then no event is sent.
                if(!contentType.equals("")){
                    Telemetry.logEventDelegate(this.context, "PREVIEW", "UI_RENDERED", contentId, contentType, System.currentTimeMillis() - attachTime + 1, "success", "", attributes);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int pos = 0;
        // Throws if the view model holds no list yet. The first item whose four-id key matches
        // wins; with no match currentPosition stays -1.
        for (PlayFeedResult item : Objects.requireNonNull(viewModel.getListPreview().getValue())) {
            String itemId = item.getCategoryId() + "/" + item.getSeriesId() + "/" + item.getSeasonId() + "/" + item.getEpisodeId();
            if (itemId.equals(tappedItemId)) {
                currentPosition = pos;
                break;
            }
            pos++;
        }

        // initResources must run first, since setupViews applies the typeface and the two colors
        // through updateAutoPlayText.
        initResources();
        setupViews();
        return rootView;
    }

    /**
     * Only asks the host Navigator to pause its timer; closing the screen itself is left to the
     * host.
     */
    public void closeActivity() {

        ((Navigator) context).pauseTimer();
               

    }

    private void initResources() {
        ApiService apiService = ApiClient.getApiRetrofit(context).create(ApiService.class);
        // The typeface and the active/inactive colors are kept in fields for the autoplay switch
        // label.
        typeface = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Regular.otf", context);

        activeColor = ContextCompat.getColor(context, R.color.fluorescent_orange);
        inactiveColor = ContextCompat.getColor(context, R.color.white);


        AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.
                nct_privacy_policy), "");
        AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.nct_account_id), "");
        AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.
                ak_privacy_policy), "");
        AppUtils.getStringPref(context, getString(R.string.setting), getString(R.string.ak_account_id), "");
    }

    private void setupViews() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen metrics give the pixel width used for the pager's page margin.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        FrameLayout rlMainContainer = rootView.findViewById(R.id.main_view_layout);
        closeButton = rootView.findViewById(R.id.btnClose);
        autoPlaySwitch = rootView.findViewById(R.id.sw_auto_play);
        autoPlaySwitch.setTypeface(typeface);
        moreItemsBottomView = rootView.findViewById(R.id.rlMoreItemsBottomView);
        moreView = rootView.findViewById(R.id.flMoreView);

        // Both start invisible; showMoreView is what reveals them.
        moreView.setVisibility(View.INVISIBLE);
        moreItemsBottomView.setVisibility(View.INVISIBLE);

        morePlayFeedView = rootView.findViewById(R.id.rvMorePlayFeedView);
        // Records the touch path to tell an upward swipe from a sideways one
        morePlayFeedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY=event.getY();
                        touchDownX=event.getX();
                        swipeStartX = touchDownX;
                        break;
                    // A lift above the list's top edge (negative y) counts as an upward swipe and
                    // expands the panel.
                    case MotionEvent.ACTION_UP:
                        if(event.getY()<0){
                            swipeCount=0;
                            onLoadMore();
                            return true;
                        }

                        // At least two samples are needed to compare the first sample with a later
                        // one.
                        if (swipeCount>1){


                        boolean sideSwipeDetected = false;
                        // A gesture is sideways if any later sample lies more than 50 px left or
                        // right of the first sample; for example, a first x of 200 and a sample at
                        // 260 give deltaX -60.
                        for(int i=1;i<swipeCount;i++){
                            float deltaX = swipePoints[0][0] - swipePoints[i][0];
                            if (deltaX<0){
                                if(deltaX< - 50){
                                    sideSwipeDetected = true;
                                    break;
                                }
                            } else{

                                if(deltaX> 50) {
                                    sideSwipeDetected = true;
                                    break;
                                }
                            }
                        }

                        if (!sideSwipeDetected) {
                                // The first and last samples are compared. First y 40 and last y
                                // 120 give deltaY -80, a downward drag, which collapses the panel.
                                float deltaY = swipePoints[0][1] - swipePoints[swipeCount-1][1];
                                if (deltaY<0){
                                    swipeCount=0;
                                    onRefresh();

                                    return true;
                                }
                        }
                        }
                        // Clears the samples so the next gesture starts from slot 0.
                        swipeCount=0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Once 100 samples are held, further moves are dropped, so the 100th
                        // sample counts as the last.
                        if (swipeCount>=100){
                            break;
                        }
                        swipePoints[swipeCount][0] = event.getX();
                        swipePoints[swipeCount][1] = event.getY();
                        swipeCount++;
                        break;
                }

                // Returning false leaves scrolling and clicks to the RecyclerView except in the
                // two cases consumed above.
                return false;
            }
        });


        // On the panel itself, a tap while visible or a downward swipe collapses it, and an upward
        // swipe expands it.
        moreView.setOnTouchListener(new SwipeGestureListener(context) {
            @Override
            public void onTap() {

                if (moreView.getVisibility() == View.VISIBLE) {
                    onRefresh();

                }

            }

            @Override
            public void onSwipeDown() {
                // Close view
                onRefresh();
            }

            @Override
            public void onSwipeUp() {
                onLoadMore();
            }
        });
        morePlayFeedView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        morePlayFeedView.setLayoutManager(linearLayoutManager);
        morePlayFeedView.addItemDecoration(new ItemSpacingDecoration((int) AppUtils.dpToPx(context, 0), (int) AppUtils.dpToPx(context, 5)));


        morePlayFeedView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView r, int dx, int dy) {
                super.onScrolled(r, dx, dy);

                // Despite its name, this is the total item count. lastVisible equals it when the
                // last item is on screen: 10 items, first visible 7 and 3 children give 10 == 10.
                int visibleItemIndex = linearLayoutManager.getItemCount();
                int lastVisible = linearLayoutManager.getChildCount() + linearLayoutManager.findFirstVisibleItemPosition();

                // The end-of-page value is unboxed for this comparison, so it must be set; 1 means
                // no further feed pages are requested.
                if (lastVisible == visibleItemIndex && !loadingMore && viewModel.getEndOfPage().getValue() != 1) {
                    // lastVisible > 0 skips an empty list, and no request is made without a
                    // network connection.
                    if(lastVisible>0 && AppUtils.isNetworkConnected(context)) {

                        loadingMore = true;
                        viewModel.loadMoreFeed();
                    }
                }
            }
        });

        previewPager = rootView.findViewById(R.id.previewViewPager);
        // The gap between pages is 1.5 screen widths. Integer division happens before rounding, so
        // a 1080 px screen gives 1080 + 540 = 1620 px, and 1081 px gives 1081 + 540.
        previewPager.setPageMargin(metrics.widthPixels + Math.round(metrics.widthPixels / 2));
        // The adapter starts with the list as it is now; later versions reach it through setItems
        // in the observer.
        pagerAdapter = new PreviewPagerAdapter(getChildFragmentManager(), viewModel.getListPreview().getValue());

        previewPager.setAdapter(pagerAdapter);
        // ViewPager clamps a negative index to 0, so an unmatched item opens the first page.
        previewPager.setCurrentItem(currentPosition);

        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isScrolling = true;
            }

            @Override
            public void onPageSelected(int newPosition) {
                System.currentTimeMillis();

                if (!navigating) {
                    // Moving to a lower index is logged as RIGHT_GESTURE and any other move as
                    // LEFT_GESTURE.
                    sendSwipeEvent(newPosition < currentPosition ? "RIGHT_GESTURE" : "LEFT_GESTURE");
                }

                // Must run before currentPosition is updated, so that the page being left reports
                // its watched duration.
                stopFragmentAt(currentPosition);
                final PlayFeedResult item = Objects.requireNonNull(viewModel.getListPreview().getValue()).get(newPosition);

                // For an unknown type, the previous sourceId/sourceType are kept.
                try {
                    String itemType = item.getType();
                    switch (itemType) {
                        case "category":
                            sourceId = item.getCategoryId();
                            sourceType = "CATEGORY";
                            break;
                        case "series":
                            sourceId = item.getSeriesId();
                            sourceType = "SERIES";
                            break;
                        case "episode":
                            sourceId = item.getEpisodeId();
                            sourceType = "EPISODE";
                            break;
                    }
                } catch (Exception e) {}

                // Commits the new page and clears the arrow/tile flag before the host refreshes
                // its UI.
                navigating = false;
                currentPosition = newPosition;
                ((Navigator) context).refreshUi();

                // Reaching the last page asks for more feed once. With 10 pages, landing on index
                // 9 gives 9 >= 9 and triggers a load unless the end is reached or a load is
                // pending.
                if (newPosition >= pagerAdapter.getCount() - 1 && viewModel.getEndOfPage().getValue() != 1 && !loadingMore) {
                    loadingMore = true;
                    viewModel.loadMoreFeed();
                }

                JSONObject attributes = new JSONObject();
                try {
                    attributes.put("source", "PREVIEW_PAGE");
                    String itemType = item.getType();
                    switch (itemType) {
                        case "category":
                            contentId = item.getCategoryId();
                            contentType = "CATEGORY";
                            break;
                        case "series":
                            contentId = item.getSeriesId();
                            contentType = "SERIES";
                            break;
                        case "episode":
                            contentId = item.getEpisodeId();
                            contentType = "EPISODE";
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A page change while the panel is shown logs its time on screen and hides it. The
                // "type" attribute is added for that case and removed again, so the render event
                // below carries only source MORE_FEED_PAGE.
                if (moreView.getVisibility() == View.VISIBLE) {
                    try {
                        attributes.put("source", "MORE_FEED_PAGE");
                        attributes.put("type", "POSTER");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Telemetry.logTimeSpent(context, "MORE_FEED_PAGE", "MORE_FEED_PAGE", "", "", System.currentTimeMillis() - moreShownTime, "success", "");
                    attributes.remove("type");
                    moreView.setVisibility(View.INVISIBLE);
                }

                // Logged for the newly selected page using sourceId/sourceType, timed from the
                // last attach or resume.
                Telemetry.logEventDelegate(context, "PREVIEW", "UI_RENDERED", sourceId, sourceType, (System.currentTimeMillis() - attachTime) + 1, "success", "", attributes);
            }
        });

        // The saved preference is applied before the change listener is attached, so this
        // setChecked logs nothing and does not write the preference back.
        boolean autoPlay = AppUtils.isContentPreviewAutoPlay(context);
        autoPlaySwitch.setChecked(autoPlay);
        updateAutoPlayText(autoPlay);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject attributes = new JSONObject();
                try {
                    attributes.put("value", "CLOSE_ICON");
                    Telemetry.logEventDelegate(context, "PREVIEW", "CLOSE", contentId, contentType, 0, "success", "", attributes);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                closeActivity();
            }
        });

        autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is stored as 1 for on and 0 for off.
                AppUtils.putContentPreviewAutoPlay(context, isChecked ? 1 : 0);
                Telemetry.logEventWithCustom(context, "PREVIEW_ACTION", (isChecked ? "AUTOPLAY_ON" : "AUTOPLAY_OFF"), contentId, contentType, 0, "success", "");
                updateAutoPlayText(isChecked);
            }
        });

        ImageView arrowLeft = rootView.findViewById(R.id.ivPreviousContent);
        ImageView arrowRight = rootView.findViewById(R.id.ivNextContent);
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 1000 ms of the last accepted arrow click are ignored; with the
                // last click at 5000 ms, one at 5600 ms does nothing.
                if (SystemClock.elapsedRealtime() - lastArrowClickTime < 1000) return;
                navigating = true;
                lastArrowClickTime = SystemClock.elapsedRealtime();
                // On the first page, the left arrow closes the preview through onBackPressed
                // instead of paging.
                if (currentPosition > 0) {
                    isScrolling = true;
                    sendSwipeEvent("LEFT_ARROW");
                    previewPager.setCurrentItem(currentPosition - 1);
                } else {
                    onBackPressed();
                }
            }
        });

        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastArrowClickTime < 1000) return;
                navigating = true;
                lastArrowClickTime = SystemClock.elapsedRealtime();
                // On the last page, the right arrow does not change the page.
                if (currentPosition < pagerAdapter.getCount() - 1) {
                    isScrolling = true;
                    sendSwipeEvent("RIGHT_ARROW");
                    previewPager.setCurrentItem(currentPosition + 1);
                }
            }
        });

        
    }

    /**
     * While the panel is expanded, back only collapses it. Otherwise the current page's player is
     * released, the host is told to close, and a CLOSE event is logged.
     */
    public void onBackPressed() {

      if(!moreViewHidden){
        onRefresh();
        return;
      }

        ((TVFApp) getActivity().getApplication()).markActive();
        if (pagerAdapter != null && pagerAdapter.getFragmentAt(currentPosition)!=null) {
            pagerAdapter.getFragmentAt(currentPosition).releaseAndClear();
        }
        closeActivity();

        JSONObject attributes = new JSONObject();
        try {
        attributes.put("value", "SWIPE_DOWN");
        Telemetry.logEventDelegate(context, "PREVIEW", "CLOSE", contentId, contentType, 0, "success", "", attributes);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Releases the player of every adapter page, reports the watched duration of the current page
     * and any open more-panel time, then drops the adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ((ContentPreviewFragment) pagerAdapter.getItem(i)).releasePlayer();
            }
        }
        stopFragmentAt(currentPosition);

            reportMoreFeedTime();

        EventBus.getDefault().unregister(this);
        pagerAdapter = null;
        
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        context.unregisterReceiver(contentChangedReceiver);


    }

    @Override
    public void onResume() {
        super.onResume();
        context.registerReceiver(contentChangedReceiver, new IntentFilter("preview_content_changed"));
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        // Both timers restart on every resume, so the durations that follow are counted from the
        // latest resume.
        attachTime = System.currentTimeMillis();
        moreShownTime = System.currentTimeMillis();
        Telemetry.startScreenTracking("PREVIEW_PAGE", "PREVIEW_PAGE", contentId, contentType);
        
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreate and every later callback read this field.
        this.context = context;
        attachTime = System.currentTimeMillis();
         
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        gradientBg = view.findViewById(R.id.preview_gradient_bg);
        // With a transition name, the background image becomes the shared element; without one,
        // the plain support gradient is shown instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (getArguments() != null) && getArguments().getString("transname") != null) {
            gradientBg.setTransitionName(getArguments().getString("transname"));
        } else {
            ImageView bg = view.findViewById(R.id.preview_gradient_bg_support);
            bg.setVisibility(View.VISIBLE);
        }
        if (getArguments() != null) {
            PlayFeedResult playFeedResult = getArguments().getParcelable("CLICKED_CONTENT");
            if (playFeedResult != null) {

                RequestBuilder<Drawable> drawableTypeRequest = Glide.with(context).load(playFeedResult.getA4MediumUrl());

                drawableTypeRequest = drawableTypeRequest.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
                        // Returning false lets Glide handle the failure on the target itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource,
                                     final boolean isFirstResource) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                && getArguments() != null
                                && getArguments().getString("transname") != null) {
                            // Releases the enter transition postponed in onCreate once the shared
                            // image is ready.
                            startPostponedEnterTransition();
                        }
                        return false;
                    }
                });

                drawableTypeRequest.into(gradientBg);
            }
        }
    }

    @Override
    public void setScreenName() {
        screenName = "PREVIEW_PAGE";
    }

    // more items
    private ArrayList<PlayFeedResult> moreItems = new ArrayList<>();
    /**
     * True while the panel is collapsed or hidden. The expand animation in onLoadMore sets it to
     * false; onRefresh and onFeedItemClick set it back to true.
     */
    boolean moreViewHidden = true;
    /**
     * The elapsedRealtime of the last accepted arrow click, shared by both arrows for the
     * one-second debounce.
     */
    private long lastArrowClickTime = 0;
    /**
     * getFragmentAt may return null for a page that has not been created, and then nothing is
     * reported.
     */
    void stopFragmentAt(int index) {
        ContentPreviewFragment frag = pagerAdapter.getFragmentAt(index);
        if (frag != null) {
            frag.reportWatchedDuration();
        }
    }

    private void updateAutoPlayText(boolean autoPlay) {
        autoPlaySwitch.setText(getString(autoPlay ? R.string.autoplay_on : R.string.autoplay_off));
        autoPlaySwitch.setTextColor(autoPlay ? activeColor : inactiveColor);
    }

   

    /**
     * Reads the outer moreItems directly, so replacing that list and notifying is what updates the
     * panel. The listener is always the outer fragment.
     */
    private class PreviewMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private PlayFeedListener listener;
        private Context context;

        PreviewMoreAdapter(Context context) {
            this.context = context;
            this.listener = ContentPreviewParentFragment.this;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an id follows the slot and not the item.
            return position;
        }

        @Override
        public int getItemCount() {
            return moreItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder always creates a SeriesImageViewHolder, so every holder passes
            // this check.
            if (holder instanceof SeriesImageViewHolder) {
                final PlayFeedResult feedResult = moreItems.get(position);
                RequestBuilder<Drawable> drawableTypeRequest = Glide.with(context).load(feedResult.getA4MediumUrl()).placeholder(R.drawable.bg_black);

                drawableTypeRequest.into(((SeriesImageViewHolder) holder).image);
                // Each tile gets a transition name from its position, for example "transContent2"
                // for the third tile.
                ViewTransitionHelper.setTransitionName(((SeriesImageViewHolder) holder).image, "transContent" + position);

                // A tap on a tile expands the panel while it is collapsed and opens that tile's
                // item while it is expanded. Vertical swipes collapse or expand the panel.
                holder.itemView.setOnTouchListener(new SwipeGestureListener(context) {
                    @Override
                    public void onTap() {
                        if (moreViewHidden && listener != null) {
                            listener.onLoadMore();
                        } else if (listener != null) {
                            listener.onFeedItemClick(feedResult, ((SeriesImageViewHolder) holder).image, position);
                        }
                    }

                    @Override
                    public void onSwipeDown() {
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }

                    @Override
                    public void onSwipeUp() {
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                    }
                });
            }
        }

        void logMoreItems(){
            int i = 0;
            for (PlayFeedResult r : moreItems){
                Log.d("content","position=> "+i+"name=> "+r.getName());
                i++;

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row layout's own layout parameters are not
            // applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_preview_row_series_portrait, null);


            return new SeriesImageViewHolder(view);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMoreView(BooleanConfig pro) {
        Log.d("showmoreview", "triggerd");
        long beforeUIRendered = System.currentTimeMillis();

        moreShownTime =  System.currentTimeMillis();
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);


        // Cast to ArrayList, so the view model's list must be an ArrayList.
        moreItems = (ArrayList<PlayFeedResult>) viewModel.getListPreview().getValue();
         
        if (moreItems.size() > 0 ) {
            if(moreItems.subList(currentPosition + 1, moreItems.size()).size()>0) {
                List<PlayFeedResult> items = moreItems.subList(currentPosition + 1, moreItems.size());
                moreItems = new ArrayList<>(items);
            }else{
                return;
            }
        }else{
            return;
        }
        // A new adapter is made on each call and set on the list below.
        moreAdapter = new PreviewMoreAdapter(context);

        int i = 0;
        for (PlayFeedResult r : moreItems) {
            Log.d("content", "position=> " + i + "name=> " + r.getName());
            i++;
        }
        morePlayFeedView.setAdapter(moreAdapter);

        moreAdapter.logMoreItems();
        // Starts in the collapsed position, with only the top part of the panel in view.
        moreView.setTranslationY(collapsedOffset);

        // Fades the panel in over 300 ms. Only then is it made visible, its shown-time restarted,
        // and the bottom strip slid in from the right edge while fading in.
        moreView.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                moreView.setVisibility(View.VISIBLE);
                moreShownTime = System.currentTimeMillis();
                AnimationSet set = new AnimationSet(true);
                set.setDuration(300);
                set.setInterpolator(new LinearInterpolator());
                set.addAnimation(new TranslateAnimation(metrics.widthPixels, 0, 0, 0));
                set.addAnimation(new AlphaAnimation(0.0f, 1.0f));
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        moreItemsBottomView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                moreItemsBottomView.startAnimation(set);
            }
        });
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("source", "PREVIEW_PAGE");
            // The duration measures only the setup time since this method started, not the
            // animation.
            Telemetry.logEventWithReferredKeys(context, "MORE_FEED", "UI_RENDERED", "", "", sourceId, sourceType, System.currentTimeMillis() - beforeUIRendered, "success", attributes);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs time only while the panel is visible, measured from the last moreShownTime.
     */
    public void reportMoreFeedTime() {
        if (moreView.getVisibility() == View.VISIBLE)
            Telemetry.logTimeSpent(context, "MORE_FEED_PAGE", "MORE_FEED_PAGE", "", "", System.currentTimeMillis() - moreShownTime, "success", "");
    }

    @Override
    public void onRefresh() {
        // Slides the panel back to collapsedOffset over 500 ms. The listener still receives the
        // end event because it is added before the animation finishes on a later frame.
        ObjectAnimator animator = ObjectAnimator.ofFloat(moreView, "translationY", collapsedOffset);
        animator.setDuration(500);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)moreView.getLayoutParams();
                // The panel returns to wrap-content height, moreViewHidden becomes true, and the
                // opacity dimmed by onLoadMore is restored.
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                moreView.setLayoutParams(params);
                moreView.invalidate();

                moreViewHidden = true;
                resetOverlays();
            }
        });
    }

    /**
     * Slides the panel out to the right while fading it over 300 ms, then marks it invisible; it
     * does nothing if the panel is not visible.
     */
    public void hideMoreViewAnimated() {
        if (moreView.getVisibility() == View.VISIBLE) {
            resetOverlays();
            AnimationSet set = new AnimationSet(true);
            set.setDuration(300);
            set.setInterpolator(new LinearInterpolator());
            set.addAnimation(new TranslateAnimation(0, moreView.getWidth(), 0, 0));
            set.addAnimation(new AlphaAnimation(1f, 0f));
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    moreView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            moreView.startAnimation(set);
            
        }
    }

    /**
     * Undoes the 0.3 alpha that onLoadMore applies to the background, toolbar and pager.
     */
    void resetOverlays(){
        rootView.findViewById(R.id.preview_gradient_bg).setAlpha((float) 1.0);
        rootView.findViewById(R.id.ll_toolbar_view).setAlpha((float) 1.0);
        previewPager.setAlpha((float) 1.0);
    }


    @Override
    public void onLoadMore() {
        // The panel is expanded only after showMoreView has made it visible.
        if (moreView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Slides the panel to translationY 0 over 500 ms. It then dims what lies behind it to 0.3,
        // stretches it to full height and marks it expanded.
        ObjectAnimator animator = ObjectAnimator.ofFloat(moreView, "translationY", 0);

        animator.setDuration(500);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

//                dim underlying overlays
                rootView.findViewById(R.id.preview_gradient_bg).setAlpha((float) 0.3);
                rootView.findViewById((R.id.ll_toolbar_view)).setAlpha((float) 0.3);
                previewPager.setAlpha((float) 0.3);

//                expand moreview fully

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)moreView.getLayoutParams();
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    moreView.setLayoutParams(params);
                    moreView.invalidate();

                    moreViewHidden = false;
            }
        });

    }


    @Override
    public void onFeedItemClick(PlayFeedResult item, View view, int position) {
        navigating = true;
        // Tile positions count from the page after the current one, so with currentPosition 3 the
        // first tile (position 0) opens page 4. The jump is not smoothly scrolled, and navigating
        // suppresses the swipe event.
        previewPager.setCurrentItem(currentPosition + position + 1, false);

        System.currentTimeMillis();

        // The panel is hidden at once, without animation, and the dimmed views are restored.
        moreView.setVisibility(View.INVISIBLE);
        moreViewHidden = true;
        resetOverlays();
            Intent i = new Intent(context, ContentPreviewParentFragment.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("CLICKED_POSITION", position);
            i.putExtra("CLICKED_CONTENT", item);
            i.putExtra("page_from", "MORE_FEED_PAGE");
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("source", "MORE_FEED_PAGE");
            attributes.put("type", "POSTER");
            // contentId/contentType are switched to the tapped item so the TILE event below
            // describes it.
            if ((item.getType().equals("category"))) {
                contentId = item.getCategoryId();
                contentType = "CATEGORY";
            } else if ((item.getType().equals("series"))) {
                contentId = item.getSeriesId();
                contentType = "SERIES";
            } else if ((item.getType().equals("episode"))) {
                contentId = item.getEpisodeId();
                contentType = "EPISODE";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
            // The event name is the tapped item's name, sent with source MORE_FEED_PAGE and type
            // POSTER.
            Telemetry.logEventDelegate(context, "TILE", item.getName(), contentId, contentType, 0, "success", "", attributes);
            i.putExtra("trans_bg_url", item.getA4MediumUrl());

        }

}
