/*
 * Shows a full-screen, swipeable pager of play-feed previews that opens on the item the caller
 * tapped, looked up in the shared feed list held by AppStateManager. onCreate sets up window
 * transitions and holds the shared-element enter transition until a background image loads or 800
 * ms pass. It then works out currentPosition and runs loadResources before initViews, because the
 * views use the typeface and colours loaded there. Page changes, arrow taps and back navigation
 * all read and write currentPosition and pageChangedByUser. An EventBus event triggers
 * showMoreView, which fills a horizontal strip with the items after the current page; tapping one
 * replaces this activity with a new instance for that item.
 */
package com.mellenex.tvfplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import customobjects.responces.playfeed.PlayFeedResult;

import customview.GestureTouchListener;
import customview.SwipeOutViewPager;

import fragments.screens.ContentPreviewFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BooleanConfig;
import unnamed.ItemSpacingDecoration;
import unnamed.PlayFeedListener;
import unnamed.PreviewPagerAdapter;
import unnamed.SeriesImageViewHolder;
import unnamed.ViewTransitionHelper;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.TypefaceCache;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

public class ContentPreviewActivity extends AppCompatActivity implements PlayFeedListener {

    private ImageView backgroundImage;
    private PreviewPagerAdapter previewAdapter;
    private SwipeOutViewPager previewViewPager;
    private SwitchCompat autoPlaySwitch;
    private ImageView closeButton;
    private int activeTextColor;
    private int inactiveTextColor;
    private Typeface regularTypeface;
    /**
     * Index into the feed list of the page on screen. It stays -1 when onCreate finds no matching
     * entry, and onPageSelected keeps it current. The arrows, back handling and showMoreView all
     * read it.
     */
    private int currentPosition = -1;
    /**
     * Set true by any pager scroll-state change or arrow tap. Once it is true, onBackPressed
     * finishes directly instead of running the default back handling.
     */
    private boolean pageChangedByUser;
    private RelativeLayout moreItemsBottomView;
    private FrameLayout moreView;
    private RecyclerView moreRecyclerView;
    private ArrayList<PlayFeedResult> moreItems;
    private PlayFeedAdapter moreAdapter;
    private FrameLayout mainViewLayout;
    /**
     * Guards supportStartPostponedEnterTransition so it runs only once, whichever of the 800 ms
     * timer or the Glide callbacks fires first.
     */
    private boolean transitionStarted = false;
    private boolean swipeOutDisabled = false;
    /**
     * Shared by both arrow buttons, so a tap on either one blocks the other for a second.
     */
    private long lastClickTime = 0;

    private void startPostponedTransitionOnce() {
        try {
            if (!transitionStarted) {
                transitionStarted = true;
                supportStartPostponedEnterTransition();
            }
        } catch (Exception e) {
            // An Exception raised while starting the transition is printed, not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Must run before initViews: it fills regularTypeface and the two colours that the switch
     * label and updateAutoPlayLabel use.
     */
    private void loadResources() {
        ApiService apiService = ApiClient.getApiRetrofit(this).create(ApiService.class);
        TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Bold.otf", this);
        this.regularTypeface =
                TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Regular.otf", this);
        this.activeTextColor = ContextCompat.getColor(this, R.color.fluorescent_orange);
        this.inactiveTextColor = ContextCompat.getColor(this, R.color.white);
        AppUtils.getStringPref(this, getString(R.string.setting), getString(R.string.nct_privacy_policy), "");
        AppUtils.getStringPref(this, getString(R.string.setting), getString(R.string.nct_account_id), "");
        AppUtils.getStringPref(this, getString(R.string.setting), getString(R.string.ak_privacy_policy), "");
        AppUtils.getStringPref(this, getString(R.string.setting), getString(R.string.ak_account_id), "");
    }

    private void initViews() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        this.mainViewLayout = (FrameLayout) findViewById(R.id.main_view_layout);
        this.closeButton = (ImageView) findViewById(R.id.btnClose);
        this.autoPlaySwitch = (SwitchCompat) findViewById(R.id.sw_auto_play);
        this.autoPlaySwitch.setTypeface(this.regularTypeface);
        this.moreItemsBottomView =
                (RelativeLayout) findViewById(R.id.rlMoreItemsBottomView);
        this.moreView = (FrameLayout) findViewById(R.id.flMoreView);

        // Both overlays start hidden. showMoreView reveals them, and a tap on moreView hides them
        // again.
        this.moreView.setVisibility(View.INVISIBLE);
        this.moreItemsBottomView.setVisibility(View.INVISIBLE);

        this.moreRecyclerView = (RecyclerView) findViewById(R.id.rvMorePlayFeedView);
        // Swipes on the overlay move the strip through onRefresh and onLoadMore, the same handlers
        // the strip's own rows call.
        this.moreView.setOnTouchListener(new GestureTouchListener(this) {
            @Override
            public void onTap() {
                moreView.setVisibility(View.INVISIBLE);
                moreItemsBottomView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSwipeDown() {
                ContentPreviewActivity.this.onRefresh();
            }

            @Override
            public void onSwipeUp() {
                ContentPreviewActivity.this.onLoadMore();
            }
        });

        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) this.moreItemsBottomView.getLayoutParams();
        // Pushes the strip 140 dp below the bottom edge at start. onRefresh sets -150 dp and
        // onLoadMore sets 0, which brings it fully into view.
        layoutParams.bottomMargin = -(int) AppUtils.dpToPx(this, 140.0f);
        this.moreItemsBottomView.setLayoutParams(layoutParams);

        this.moreRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.moreRecyclerView.setLayoutManager(linearLayoutManager);
        this.moreRecyclerView.addItemDecoration(new ItemSpacingDecoration(
                (int) AppUtils.dpToPx(this, 0.0f),
                (int) AppUtils.dpToPx(this, 5.0f)
        ));
        // Starts empty; showMoreView replaces it with an adapter over the remaining items.
        this.moreAdapter = new PlayFeedAdapter(this, new ArrayList());
        this.moreRecyclerView.setAdapter(this.moreAdapter);

        this.previewViewPager =
                (SwipeOutViewPager) findViewById(R.id.previewViewPager);
        // A margin wider than the screen keeps neighbouring pages out of view
        this.previewViewPager.setPageMargin(displayMetrics.widthPixels + Math.round(displayMetrics.widthPixels / 4));
        this.previewViewPager.setScrollDurationFactor(2.4);
        this.previewViewPager.setOffscreenPageLimit(1);
        // The adapter uses the same shared feed list that onCreate searched, so currentPosition
        // indexes it directly.
        this.previewAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), AppStateManager.getInstance().getPlayFeedList());
        this.previewViewPager.setAdapter(this.previewAdapter);
        this.previewViewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        ContentPreviewActivity.this.currentPosition = position;
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Any scroll state change sets this, not only a completed page change.
                        ContentPreviewActivity.this.pageChangedByUser = true;
                    }
                });
        // Runs after the page listener is attached, using the index found in onCreate.
        this.previewViewPager.setCurrentItem(this.currentPosition);
        this.previewViewPager.setOnSwipeOutListener(new SwipeOutViewPager.SwipeOutListener() {
            @Override
            public void onSwipeOutAtEnd() {
                // Swiping past the last page closes the activity with a slide-to-left exit
                // animation.
                ContentPreviewActivity.this.finish();
                ContentPreviewActivity.this.overridePendingTransition(0, R.anim.slide_to_left);
            }

            @Override
            public void onSwipeOutAtStart() {
                if (!ContentPreviewActivity.this.swipeOutDisabled) {
                    ContentPreviewActivity.this.onSwipeOutNotAllowed();
                }
            }
        });

        // The switch is set before its listener is attached, so showing the stored value does not
        // write it back.
        boolean isAutoPlay = AppUtils.isContentPreviewAutoPlay(getApplicationContext());
        this.autoPlaySwitch.setChecked(isAutoPlay);
        updateAutoPlayLabel(isAutoPlay);

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentPreviewActivity.this.onBackPressed();
            }
        });

        this.autoPlaySwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // The preference is stored as 1 for on and 0 for off.
                        AppUtils.putContentPreviewAutoPlay(ContentPreviewActivity.this.getApplicationContext(), isChecked ? 1 : 0);
                        ContentPreviewActivity.this.updateAutoPlayLabel(isChecked);
                    }
                });

        ((ImageView) findViewById(R.id.ivPreviousContent))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignore taps within a second of the previous one
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        // On the first page, or at -1 when no page matched, the previous arrow
                        // leaves the screen instead of paging.
                        if (ContentPreviewActivity.this.currentPosition > 0) {
                            ContentPreviewActivity.this
                                    .pageChangedByUser = true;
                            ContentPreviewActivity.this
                                    .previewViewPager.setCurrentItem(currentPosition - 1);
                        } else {
                            ContentPreviewActivity.this.onBackPressed();
                        }
                    }
                });

        ((ImageView) findViewById(R.id.ivNextContent))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        // On the last page the next arrow does nothing. For 5 items, positions 0
                        // to 3 advance and position 4 stops.
                        if (ContentPreviewActivity.this.currentPosition < ContentPreviewActivity.this.previewAdapter
                                .getCount() - 1) {
                            ContentPreviewActivity.this
                                    .pageChangedByUser = true;
                            ContentPreviewActivity.this
                                    .previewViewPager.setCurrentItem(currentPosition + 1);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) this.moreItemsBottomView.getLayoutParams();
        layoutParams.bottomMargin = -(int) AppUtils.dpToPx(this, 150.0f);
        this.moreItemsBottomView.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        ((TVFApp) getApplication()).markActive();
        PreviewPagerAdapter previewPagerAdapter = this.previewAdapter;
        if (previewPagerAdapter != null && previewPagerAdapter.getFragmentAt(this.currentPosition) != null) {
            this.previewAdapter.getFragmentAt(this.currentPosition).releaseAndClear();
        }
        if (Build.VERSION.SDK_INT >= 21) {
            if (!this.pageChangedByUser) {
                super.onBackPressed();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered here and unregistered in onDestroy, so showMoreView receives events for the
        // activity's lifetime.
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= 21) {
            // Window features must be requested before setContentView, which is why this runs
            // first.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setSharedElementsUseOverlay(false);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_content_preview);

        this.backgroundImage = (ImageView) findViewById(R.id.preview_bg_image);

        if (Build.VERSION.SDK_INT >= 21) {
            // Holds the enter transition until the background image is ready. If loading stalls or
            // there is no image, the 800 ms timer starts the transition anyway.
            supportPostponeEnterTransition();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPostponedTransitionOnce();
                }
            }, 800);

            if (getIntent() != null && getIntent().hasExtra("trans_bg_url")) {
                RequestBuilder<Drawable> requestCreator =
                        Glide.with(this).load(getIntent().getStringExtra("trans_bg_url")).dontAnimate().centerCrop();

                // Both outcomes start the transition. Returning false lets Glide go on with its
                // normal handling, so a loaded image is still set on backgroundImage.
                requestCreator = requestCreator.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> imageTarget, DataSource dataSource, boolean isFirstResource) {
                        startPostponedTransitionOnce();
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> imageTarget, boolean isFirstResource) {
                        startPostponedTransitionOnce();
                        return false;
                    }
                });
                requestCreator.into(this.backgroundImage);
            } else {
                this.backgroundImage.setVisibility(View.GONE);
            }
        }

        // Takes the first entry in the shared feed list whose original index equals
        // CLICKED_POSITION, or whose category/series/season/episode key matches the passed
        // content, as currentPosition. For example, with a clicked key of 12/40/2/7, an entry at
        // index 5 with that key sets currentPosition to 5 even if its original index differs.
        int clickedPosition = getIntent().getIntExtra("CLICKED_POSITION", 0);
        PlayFeedResult clickedContent =
                getIntent().getParcelableExtra("CLICKED_CONTENT");
        String clickedKey =
                clickedContent.getCategoryId() +
                        "/" +
                        clickedContent.getSeriesId() +
                        "/" +
                        clickedContent.getSeasonId() +
                        "/" +
                        clickedContent.getEpisodeId();
        String entryKey = "";

        int index = 0;
        for (PlayFeedResult entry : AppStateManager.getInstance().getPlayFeedList()) {
            entryKey = entry.getCategoryId() + "/" + entry.getSeriesId() + "/" + entry.getSeasonId() + "/" + entry.getEpisodeId();
            if (clickedPosition == entry.getOriginalIndex() || entryKey.equals(clickedKey)) {
                this.currentPosition = index;
                break;
            }
            index++;
        }

        // loadResources comes before initViews, which reads the typeface and colours it loads.
        loadResources();
        initViews();
        // When the shared elements reach their end state, mainViewLayout is passed to
        // AppUtils.fadeView with 0 and 300.
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                AppUtils.fadeView(mainViewLayout, 0, 300);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreviewPagerAdapter previewPagerAdapter = this.previewAdapter;
        if (previewPagerAdapter != null && previewPagerAdapter.getCount() > 0) {
            for (int i = 0; i < this.previewAdapter.getCount(); i++) {
                ((ContentPreviewFragment) this.previewAdapter.getItem(i)).releasePlayer();
            }
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadMore() {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) this.moreItemsBottomView.getLayoutParams();
        layoutParams.bottomMargin = 0;
        this.moreItemsBottomView.setLayoutParams(layoutParams);
    }

    /**
     * Runs on the main thread. moreItems takes the feed items after the current page, and nothing
     * is shown while there are none. moreView fades to full alpha over 300 ms, then the strip
     * slides in from one screen width to 0 while fading in, linear over 300 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMoreView(BooleanConfig booleanConfig) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ArrayList<PlayFeedResult> playFeedList = AppStateManager.getInstance().getPlayFeedList();
        // Example: with 10 feed items and currentPosition 3, moreItems holds indices 4 to 9. On
        // the last page the copy is empty and the method returns.
        this.moreItems = new ArrayList<>(playFeedList.subList(this.currentPosition + 1, playFeedList.size()));
        if (this.moreItems == null || this.moreItems.size() < 1) {
            return;
        }
        // A new adapter replaces the previous one each time the event arrives.
        this.moreAdapter = new PlayFeedAdapter(this, this.moreItems);
        this.moreRecyclerView.setAdapter(this.moreAdapter);

        // The strip's slide-in starts from this fade's end callback, and moreView only becomes
        // VISIBLE at that point.
        this.moreView.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        moreView.setVisibility(View.VISIBLE);
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.setDuration(300);
                        animationSet.setInterpolator(new LinearInterpolator());
                        animationSet.addAnimation(
                                new TranslateAnimation(displayMetrics.widthPixels, 0.0f, 0.0f, 0.0f));
                        animationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                // The strip becomes visible as the slide begins, so it is never
                                // seen resting at its final place before sliding.
                                moreItemsBottomView.setVisibility(View.VISIBLE);
                            }

                            public void onAnimationRepeat(Animation animation) {

                            }

                            public void onAnimationEnd(Animation animation) {

                            }
                        });
                        moreItemsBottomView.startAnimation(animationSet);
                    }
                });
    }

    /**
     * Shows the on or off label text, coloured with activeTextColor when enabled and
     * inactiveTextColor otherwise.
     */
    private void updateAutoPlayLabel(boolean enabled) {
        int color;
        this.autoPlaySwitch.setText(getString(enabled ? R.string.autoplay_on : R.string.autoplay_off));
        SwitchCompat switchCompat = this.autoPlaySwitch;
        if (enabled) {
            color = this.activeTextColor;
        } else {
            color = this.inactiveTextColor;
        }
        switchCompat.setTextColor(color);
    }

    @Override
    public void onFeedItemClick(PlayFeedResult playFeedResult, View view, int i) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Gives the tapped image a transition name so it can act as the shared element.
            view.setTransitionName("row_series_image");
        }
        Intent intent = new Intent(getApplicationContext(), ContentPreviewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CLICKED_POSITION", i);
        intent.putExtra("CLICKED_CONTENT", playFeedResult);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat makeSceneTransitionAnimation =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, ViewTransitionHelper.getTransitionName(view));
            // The background URL is sent only with the scene transition, matching onCreate, which
            // reads it only on API 21+.
            intent.putExtra("trans_bg_url", playFeedResult.getA4MediumUrl());
            startActivity(intent, makeSceneTransitionAnimation.toBundle());
        } else {
            startActivity(intent);
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 200);
    }

    /**
     * Adapter for the horizontal strip: binds each item's image with Glide and routes gestures on
     * a row back to the hosting activity through PlayFeedListener.
     */
    private class PlayFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<PlayFeedResult> items;
        private PlayFeedListener listener;
        private Context context;

        PlayFeedAdapter(Context context, List<PlayFeedResult> list) {
            this.context = context;
            this.items = list;
            // The context must implement PlayFeedListener. This activity does; any other context
            // would fail this cast.
            this.listener = (PlayFeedListener) context;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // onCreateViewHolder creates only SeriesImageViewHolder, so this check passes for
            // every row.
            if (holder instanceof SeriesImageViewHolder) {

                final PlayFeedResult playFeedResult = this.items.get(i);

                final SeriesImageViewHolder seriesImageViewHolder = (SeriesImageViewHolder) holder;

                Glide.with(context)
                        .load(playFeedResult.getA4MediumUrl())
                        .into(seriesImageViewHolder.image);

                // A new listener is set on each bind, replacing the one from the row's previous
                // item, so taps report the item now shown.
                holder.itemView.setOnTouchListener(new GestureTouchListener(context) {
                    @Override
                    public void onTap() {
                        if (listener != null) {
                            // Passes the original index, which the next instance matches against
                            // CLICKED_POSITION.
                            listener.onFeedItemClick(
                                    playFeedResult,
                                    seriesImageViewHolder.image,
                                    playFeedResult.getOriginalIndex());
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

        /**
         * Uses the adapter position as the item id.
         */
        public long getItemId(int i) {
            return (long) i;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SeriesImageViewHolder(
                    LayoutInflater
                            .from(viewGroup.getContext())
                            .inflate(R.layout.content_preview_row_series_portrait, null));
        }
    }

    private void onSwipeOutNotAllowed() {
    }
}
