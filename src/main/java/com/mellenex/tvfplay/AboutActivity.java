/*
 * Shows the About screen. On creation it binds the views, then fetches onboarding sliders from the
 * API and pages through them in a view pager with a dot indicator. The same response can open
 * ForceUpdateDialog, which leaves the sliders unloaded. It can instead open a one-time update
 * dialog, gated by a stored send time. Each page change updates the toolbar and rebuilds the
 * indicator: the toolbar slides away on middle pages and returns on the first and last.
 * setLoadingState switches between spinner, error text and content. A local download receiver is
 * registered in onResume and removed in onPause.
 */
package com.mellenex.tvfplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import customobjects.responces.GetOnBoard;
import customobjects.responces.SlidersBean;

import customview.CustomViewPager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUpdateDialogFragment;
import unnamed.BaseActivity;
import unnamed.ForceUpdateDialog;
import unnamed.LocalBroadcaster;
import unnamed.OnboardFragment;
import unnamed.SlidersPagerAdapter;
import unnamed.Telemetry;

import utilities.AppUtils;
import utilities.rest.RxApiClient;

public class AboutActivity extends BaseActivity {

    // Essential Views
    FrameLayout rootLayout;
    ProgressBar progressBar;
    TextView noNetworkMessage;
    FrameLayout mainLayout;
    Toolbar toolbar;
    ImageView moreButton;
    /**
     * Created anew on every tap of the more button; each item inside the menu dismisses it before
     * acting.
     */
    PopupWindow moreMenuPopup;

    // View pager
    private CustomViewPager pager;
    /**
     * Holds one ImageView per slide, recreated by updatePageIndicator on every call.
     */
    private LinearLayout pageIndicator;

    /**
     * Last position passed to updatePageIndicator; it starts at 0, so the indicator drawn after
     * the first load selects the first slide.
     */
    private int currentPage = 0;
    /**
     * Null until applyOnBoard runs.
     */
    SlidersPagerAdapter slidersAdapter;

    /**
     * Set from the adapter in applyOnBoard; it stays 0 until sliders load, so no dots are drawn
     * before then.
     */
    int slideCount;

    /**
     * Rebuilds the page indicator for the given position
     */
    private void updatePageIndicator(int pos) {
        currentPage = pos;
        // Every dot is removed and recreated rather than toggled, so repeating a position is
        // harmless.
        pageIndicator.removeAllViews();
        // With one slide or none no dots are drawn; INVISIBLE rather than GONE keeps the
        // indicator's space in the layout.
        if (slideCount > 1) {
            // A 4 dp margin on each side puts 8 dp between neighbouring dots.
            int indicatorGap = (int) AppUtils.dpToPx(this, 4.0F);

            for (int i = 0; i < slideCount; i++) {
                ImageView page = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i == pos) {
                    page.setImageResource(R.drawable.page_indicator_selected);
                } else {
                    page.setImageResource(R.drawable.page_indicator_unselected);
                }
                layoutParams.setMargins(indicatorGap, 0, indicatorGap, 0);
                page.setLayoutParams(layoutParams);
                pageIndicator.addView(page);
            }
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The toolbar shows only on the first and last page. With 5 slides, positions 0 and 4 show it
     * and 1 to 3 hide it. Any exception is printed and leaves the toolbar as it was.
     */
    private void onPageChangedTo(int pos) {
        try {
            if (pos != 0 && slidersAdapter.getCount() != pos + 1) {
                hideToolbar();
            } else {
                showToolbar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the spinner and content and shows the message; any exception here is dropped without a
     * trace.
     */
    private void showErrorMessage(String message) {
        try {
            noNetworkMessage.setText(message);
            setLoadingState(View.GONE, View.VISIBLE, View.GONE);
        } catch (Exception ex) {
        }
    }

    /**
     * Each call inflates a fresh menu and anchors it under the more button. Both items log a
     * STATIC_PAGE telemetry event, then open WebViewActivity at a path appended to the stored
     * domain.
     */
    private void showMoreMenu() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View moreMenu = inflater.inflate(R.layout.popup_more_about, null);

        LinearLayout termsAndConditionsContainer = (LinearLayout) moreMenu.findViewById(R.id.terms_and_conditions_container);
        termsAndConditionsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    moreMenuPopup.dismiss();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("source", "DEVICE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Telemetry.logEventDelegate(getApplicationContext(), "STATIC_PAGE", "TERMS_AND_CONDITIONS", "", "", 0L, "success", "", jsonObject);
                    // The domain comes from the settings preferences, with a default when unset;
                    // it must end in a slash, because the path is concatenated directly.
                    String domainName = AppUtils.getStringPref(AboutActivity.this, getString(R.string.setting), getString(R.string.domain_name), "http://videoapp.example/");
                    Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                    intent.putExtra("title_name", getString(R.string.terms_of_use));
                    intent.putExtra("website_url", domainName + "mobile-terms-conditions");
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        LinearLayout privacyAndPolicyContainer = (LinearLayout) moreMenu.findViewById(R.id.privacy_and_policy_container);
        privacyAndPolicyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    moreMenuPopup.dismiss();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("source", "DEVICE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Telemetry.logEventDelegate(getApplicationContext(), "STATIC_PAGE", "PRIVACY_POLICY", "", "", 0L, "success", "", jsonObject);
                    String domainName = AppUtils.getStringPref(AboutActivity.this, getString(R.string.setting), getString(R.string.domain_name), "http://videoapp.example/");
                    Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                    intent.putExtra("title_name", getString(R.string.link_privacy));
                    intent.putExtra("website_url", domainName + "mobile-privacy-policy");
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        moreMenuPopup = new PopupWindow(moreMenu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Outside touch plus focus lets a tap elsewhere or the back key dismiss the popup; on
        // older Android versions outside touches only dismiss it when a background drawable is
        // set.
        moreMenuPopup.setOutsideTouchable(true);
        moreMenuPopup.setFocusable(true);
        moreMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The X offset works out to 0, so the popup lines up with the button's left edge and drops
        // 1 dp below it.
        int offsetX = (int) AppUtils.dpToPx(this, 0.0F);
        int offsetY = (int) AppUtils.dpToPx(this, 1.0F);
        moreMenuPopup.showAsDropDown(this.moreButton, -offsetX, offsetY);
    }

    /**
     * Initialize UI components
     */
    private void initViews() {
        rootLayout = (FrameLayout) findViewById(R.id.root_parent);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        noNetworkMessage = (TextView) findViewById(R.id.no_network_msg);
        mainLayout = (FrameLayout) findViewById(R.id.main_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        pageIndicator = (LinearLayout) findViewById(R.id.viewpage_indicator);

        ImageView backBtn = (ImageView) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pager = (CustomViewPager) findViewById(R.id.pager);
        // Each selection updates the toolbar first, then rebuilds the indicator for the new
        // position.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                onPageChangedTo(i);
                updatePageIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        moreButton = (ImageView) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        // Logged once per activity creation, since initViews runs only from onCreate.
        Telemetry.logEvent(getApplicationContext(), "STATIC_PAGE", "ABOUT", "", "", 0L, "success", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about_v2);

        // Views must be bound first, because loadOnBoardData and its callbacks use progressBar,
        // noNetworkMessage, mainLayout and pager.
        initViews();
        loadOnBoardData();
    }

    /**
     * Unregister the download complete broadcast receiver
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver listens only while the screen
        // is in the foreground.
        LocalBroadcaster.getInstance(this).unregisterReceiver(downloadReceiver);
        Telemetry.postScreenEvent(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Crashlytics key and the Analytics event are set on every return to the screen, not
        // only on first creation.
        FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "ABOUT_PAGE");

        Bundle params = new Bundle();
        params.putString("screen_name", "ABOUT_PAGE");
        FirebaseAnalytics.getInstance(this).logEvent("screen_open", params);
        LocalBroadcaster.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));
        Telemetry.startScreenTracking("ABOUT_PAGE", "ABOUT_PAGE", "", "");
    }

    /**
     * A missing download_status reads as -1 and is ignored; only status 903 shows the saved
     * snackbar, anchored on the root layout.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int status = intent.getIntExtra("download_status", -1);
                if (status == 903) {
                    AppUtils.showSavedSnackbar(AboutActivity.this, getRootView(), getString(R.string.download_saved_to_my_downloads));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Get root view of this activity
     */
    public View getRootView() {
        // Returns the root_parent layout used as the snackbar anchor; it is null before initViews
        // runs.
        return rootLayout;
    }

    /**
     * Make a call to the API to get the available sliders for the on board screen
     */
    public void loadOnBoardData() {
        // Without a network the error text is shown at once and no request is made.
        if (AppUtils.isNetworkConnected(this)) {
            setLoadingState(View.VISIBLE, View.GONE, View.GONE);
            RxApiClient.instance.getUrlHost().getOnBoard().enqueue(new Callback<GetOnBoard>() {
                // Captured when the callback is created, just as the request is enqueued, so both
                // logged durations cover the whole round trip.
                long startTime = System.currentTimeMillis();

                @Override
                public void onResponse(Call<GetOnBoard> call, Response<GetOnBoard> response) {
                    try {
                        GetOnBoard body = response.body();
                        if (body != null) {
                            // Any status other than success shows the server's own message as the
                            // error text.
                            if (body.getStatus().equals("success")) {
                                String updateMessage = new Gson().toJson(body.getUpdateAppMessage());
                                // A forced update shows ForceUpdateDialog and skips applyOnBoard,
                                // so the spinner stays up and no sliders appear.
                                if (body.getUpdateApp().equals("force")) {
                                    // show force update
                                    ForceUpdateDialog.newInstance(updateMessage).show(getSupportFragmentManager(), ForceUpdateDialog.class.getName());
                                } else {
                                    if (body.getUpdateApp().equals("once")) {
                                        // The optional dialog appears once per distinct send time.
                                        // The stored value starts empty; once the current time is
                                        // saved, later responses with the same time show nothing.
                                        if (!body.getForceUpdateSendTime().equals(AppUtils.getStringPref(AboutActivity.this, getString(R.string.setting), "force_update_send_time", ""))) {
                                            AppUtils.savePreference(AboutActivity.this, getString(R.string.setting), "force_update_send_time", body.getForceUpdateSendTime());
                                            // show non force update
                                            AppUpdateDialogFragment.newInstance(updateMessage).show(getSupportFragmentManager(), AppUpdateDialogFragment.class.getName());
                                        }
                                    }
                                    // Every update value other than force, including once, ends
                                    // with the sliders shown.
                                    applyOnBoard(body);
                                }
                            } else {
                                showErrorMessage(body.getMessage());
                            }
                        } else {
                            showErrorMessage(getString(R.string.global_something_went_wrong_internet));
                        }
                    } catch (Exception ex) {
                        // Any exception in reading the body or updating the UI falls back to the
                        // generic error; a null status field is one such case.
                        ex.printStackTrace();
                        showErrorMessage(getString(R.string.global_something_went_wrong_internet));
                    }

                    // TELEMETRY LOG FAILURE
                    if ((response != null) && (!response.isSuccessful())) {
                        String msg = AppUtils.getErrorMessage(getApplicationContext(), response);
                        Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", msg, response.code(), call.request().url().toString(), "ONBOARD", "get");
                    }
                }

                @Override
                public void onFailure(Call<GetOnBoard> call, Throwable ex) {
                    ex.printStackTrace();
                    showErrorMessage(getString(R.string.global_something_went_wrong_internet));
                    // The code is logged as -1, because a transport failure has no HTTP response.
                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", ex.getMessage(), -1, call.request().url().toString(), "ONBOARD", "get");
                }
            });
        } else {
            showErrorMessage(getString(R.string.global_no_internet_connection));
        }
    }

    /**
     * Acts only while the toolbar is VISIBLE: it slides up by its own height over 200 ms, then is
     * disabled and set to GONE. Visibility stays VISIBLE until the animation ends, so a second
     * call during it restarts the slide.
     */
    public void hideToolbar() {
        if (toolbar.getVisibility() == View.VISIBLE) {
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -toolbar.getHeight());
            animate.setDuration(200);
            // Fill-after holds the moved position until onAnimationEnd clears the animation and
            // sets GONE, so the toolbar does not jump back first.
            animate.setFillAfter(true);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toolbar.setEnabled(false);
                    toolbar.clearAnimation();
                    toolbar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            toolbar.startAnimation(animate);
        }
    }

    /**
     * Acts only while the toolbar is GONE. It slides down from one toolbar height above over 200
     * ms, and only sets VISIBLE and re-enables the toolbar when the animation ends.
     */
    public void showToolbar() {
        if (toolbar.getVisibility() == View.GONE) {
            TranslateAnimation animate = new TranslateAnimation(0, 0, -toolbar.getHeight(), 0);
            animate.setDuration(200);
            animate.setFillAfter(true);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toolbar.setEnabled(true);
                    toolbar.clearAnimation();
                    toolbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            toolbar.startAnimation(animate);
        }
    }

    /**
     * Any state other than VISIBLE, INVISIBLE included, goes to showToolbar, which does nothing
     * unless the toolbar is GONE.
     */
    public void toggleToolbar() {
        if (toolbar.getVisibility() == View.VISIBLE) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    /**
     * Called only after a successful response that is not a forced update; content replaces the
     * spinner before the adapter is set.
     */
    private void applyOnBoard(GetOnBoard onBoard) {
        setLoadingState(View.GONE, View.GONE, View.VISIBLE);
        SlidersBean[] slidersBeans = onBoard.getSlidersBeans();
        Log.i("vnvnvn", "=========" + slidersBeans.length);
        // The anonymous subclass keeps the adapter's slider array, read back through getSlider,
        // but builds OnboardFragment pages.
        slidersAdapter = new SlidersPagerAdapter(getSupportFragmentManager(), slidersBeans) {
            // About's pages are OnboardFragments: a tap on a middle page shows or hides the toolbar.
            @Override
            public Fragment getItem(int position) {
                return OnboardFragment.newInstance(getSlider(position), position);
            }
        };
        pager.setAdapter(slidersAdapter);

        // slideCount must be set before the indicator rebuild reads it; on the first load
        // currentPage is 0, so the first dot is selected.
        slideCount = slidersAdapter.getCount();
        updatePageIndicator(currentPage);
    }

    /**
     * Applies View visibility constants in order to the spinner, the error text and the content
     * layout; each caller makes exactly one of the three visible.
     */
    private void setLoadingState(int progressVisibility, int messageVisibility, int contentVisibility) {
        progressBar.setVisibility(progressVisibility);
        noNetworkMessage.setVisibility(messageVisibility);
        mainLayout.setVisibility(contentVisibility);
    }
}
