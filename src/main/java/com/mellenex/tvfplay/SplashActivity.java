/*
 * Runs the launch screen: it reads the launch intent (push notification, deep link, email or
 * password-reset link), loads remote settings, and then routes the user to onboarding, login,
 * home, payment, reset-password or offline screens. Network results arrive through callbacks that
 * chain into each other, roughly requestSettings, then handleTargetUrl, checkSvodAndRoute,
 * fetchLanguagePreference, fetchTabBar and routeFromIntent or navigateToMain. The shared flags
 * stopped and canLaunchNext gate every navigation that can be triggered late by a timer or
 * callback, so that at most one next screen is opened. Most launch paths are held back until at
 * least 2000 ms have passed since startTime, so the splash stays visible for a minimum time.
 * Google and Facebook sign-in are handled here as well, through LoginDialog callbacks and
 * onActivityResult.
 */
package com.mellenex.tvfplay;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.mellenex.tvfplay.model.signin.ApiSettings;
import com.mellenex.tvfplay.model.signin.guest.GuestRules;
import com.mellenex.tvfplay.offline.GoOfflineActivity;
import com.mellenex.tvfplay.payment.PaymentActivity;
import com.mellenex.tvfplay.utils.api.ApiRequests;
import com.mellenex.tvfplay.utils.api.RetryHandler;
import com.mellenex.tvfplay.utils.play_install_referrer.TvfPlayInstallReferrer;

import customobjects.responces.DefaultResponse;
import customobjects.responces.GetOnBoard;
import customobjects.responces.LanguagePreference;
import customobjects.responces.PostFacebook;
import customobjects.responces.PostGoogle;
import customobjects.responces.SlidersBean;
import customobjects.responces.TargetUrlData;
import customobjects.responces.TargetUrlResponce;
import customobjects.responces.maintab.MainTabResponse;
import customobjects.responces.maintab.TabBarData;
import customobjects.responces.svod.SVODData;

import customview.CustomViewPager;

import gcm.TVFFCMListenerService;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.DepthPageTransformer;
import unnamed.DeviceInfo;
import unnamed.LocaleHelper;
import unnamed.DownloadDatabase;
import unnamed.HangOnDialog;
import unnamed.NetworkChangeReceiver;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import unnamed.SlidersPagerAdapter;
import unnamed.SvodViewModel;
import unnamed.Telemetry;
import unnamed.ActionCallback;
import unnamed.ResultCallback;
import unnamed.UserDataCache;
import unnamed.LoginDialog;

import utilities.AppStateManager;
import utilities.Logger;
import utilities.AppUtils;
import utilities.UserPreferences;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;
import utilities.rest.RetryCallback;
import utilities.rest.RxApiClient;

/**
 * Implements LoginDialog.LoginListener, so the onboarding login dialog calls back into this
 * activity for user-connect, Google, Facebook, terms and privacy actions.
 */
public class SplashActivity extends AppCompatActivity implements LoginDialog.LoginListener {

    /**
     * Set true in onStop and false again before each launch attempt; launchNextActivity and
     * startOfflineActivity do nothing while it is true, so a timer that fires after the screen has
     * gone to the background does not open a new screen.
     */
    boolean stopped = false;
    /**
     * One-shot latch for navigation: the first launch method that passes its guard clears it, and
     * later calls are ignored. It is re-armed by showLoadingDelayed and when the user-connect
     * screen opened with request code 10128 returns RESULT_OK.
     */
    boolean canLaunchNext = true;
    private LottieAnimationView logoView;
    private TextView loadingText, sloganText;
    private RelativeLayout splashLayout;
    private FrameLayout onBoardLayout;
    private CustomViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * currentPage follows the onboarding pager through onPageSelected and selects the slider used
     * for telemetry; pageCount is the adapter size and decides whether indicator dots are drawn.
     */
    private int currentPage = 0, pageCount = 0;
    /**
     * Update-prompt values taken from the settings response; they are forwarded as extras to
     * whichever screen opens next, and stay null if settings never arrived.
     */
    private String updateApp, forceUpdateSendTime, updateMessage;
    private SlidersPagerAdapter onBoardAdapter;
    private long startTime;
    /**
     * Sent to the login APIs and login telemetry; handleNotificationIntent changes it to
     * DEVICE_PAGE when the launch link ends with the device path.
     */
    private String loginSource = "LOGIN_MODEL_DIALOG";
    /**
     * Last indicator position, reused by showOnBoard so that rebuilding the pager returns to the
     * same slide.
     */
    private int selectedPage = 0;
    /**
     * Together with onBoardPending, decides whether onResume starts the settings load again; see
     * startInitialLoad.
     */
    private boolean initStarted = false;
    /**
     * Cleared once the onboarding request returns a successful HTTP response, after which
     * startInitialLoad never reloads on resume.
     */
    private boolean onBoardPending = true;
    //Progress Dialog
    HangOnDialog progressDialog;
    // Google login
    boolean signOutInProgress = false;
    /**
     * When true, the next onResume signs the Google client out and reopens the sign-in picker with
     * request code 34; the flag is reset first so that this happens only once.
     */
    boolean signOutOnResume = false;
    private GoogleSignInClient googleSignInClient;
    public ApiService apiService;
    // Callback registration
    private CallbackManager callbackManager;
    LoginButton loginButton;
    private DownloadDatabase cacheStore;
    private SvodViewModel svodViewModel;
    /**
     * Counts onboarding retries; it is never reset, so across the whole activity at most three
     * extra requests follow the first one.
     */
    private int retryCount;
    /**
     * Forwarded as sourcePage to the payment welcome screen; it is set to PUSH_NOTIFICATION or
     * DEEPLINK by the intent handlers, and when it is null the value DIRECT is sent instead.
     */
    private String referralSource;
    /**
     * Registered in onResume and unregistered in onPause for the connectivity-change broadcast;
     * both listener methods take no action here.
     */
    private NetworkChangeReceiver connectivityReceiver = new NetworkChangeReceiver(new NetworkChangeReceiver.ConnectivityListener() {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {

        }
    });

    /**
     * Builds the Google client to ask for an ID token, a server auth code, email and profile.
     * loginWithGoogle sends the token and code to the backend, and both requests use the same
     * client id resource.
     */
    private void initGoogleSignIn() {
        // DEFAULT_SIGN_IN is the base configuration; the request calls added below extend it.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_login_client_id))
                .requestServerAuthCode(getString(R.string.google_login_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
    }

    /**
     * Holds the Rx subscriptions for settings and target-URL lookups so that onDestroy can dispose
     * them together; it is created in initServices, so any use before onCreate would find null.
     */
    private io.reactivex.rxjava3.disposables.CompositeDisposable disposables;

    /**
     * Must run first in onCreate: apiService, svodViewModel, cacheStore and progressDialog are
     * used by nearly every later step and by onPause and onResume.
     */
    private void initServices() {
        disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
        // Records the session start in DeviceInfo; this is separate from startTime, which only
        // times the minimum splash delay.
        DeviceInfo.setSessionStartTime(System.currentTimeMillis());
        apiService = ApiClient.getApiRetrofit(this).create(ApiService.class);

        svodViewModel = ViewModelProviders.of(this).get(SvodViewModel.class);

        cacheStore = new DownloadDatabase(this);

        // The dialog is made non-cancelable so the user cannot dismiss it during a login request;
        // showProgress and dismissProgress control it.
        progressDialog = HangOnDialog.newInputInstance(-1);
        progressDialog.setCancelable(false);

    }

    /**
     * Starts the timing window for one load attempt: it clears the status text, resets startTime
     * for the 2000 ms minimum-delay helpers, and re-arms stopped and canLaunchNext so that a later
     * launch can go through.
     */
    private void showLoadingDelayed() {
        loadingText.setText("");
        loadingText.setVisibility(View.INVISIBLE);

        startTime = new Date().getTime();
        stopped = false;
        canLaunchNext = true;

        // If 3 seconds pass and there is no data, show loading message
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // Shows the generic loading text only if nothing has been written in the meantime,
                // so an error message set by a request callback within the 3 s is not overwritten.
                if (loadingText.getText().toString().trim().equals("")) {
                    loadingText.setText(R.string.global_loading);
                    loadingText.setVisibility(View.VISIBLE);
                }
            }
        }.start();
    }

    /**
     * Asks Play Core to download the Hindi language split in the background when it is not yet
     * installed; called from every onStart, and it sends no request once "hi" is in the installed
     * set.
     */
    private void requestHindiSplitInstall() {
        // Start of code to defer installation of hindi language resources
        // Creates an instance of SplitInstallManager.
        SplitInstallManager splitInstallManager = SplitInstallManagerFactory.create(this);

        // Retrieves the list of currently installed languages.
        Set<String> installedLanguages = splitInstallManager.getInstalledLanguages();

        // Checks if Hindi is among the installed languages.
        // If not, download it in background.
        if (!(installedLanguages.contains("hi"))) {
            // Creates a request to install the language.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SplitInstallRequest request =
                        SplitInstallRequest
                                .newBuilder()
                                .addLanguage(Locale.forLanguageTag("hi"))
                                .build();
                splitInstallManager.startInstall(request);
            }
            // End of code to defer installation of hindi language resources
        }
    }

    /**
     * Starts a SVOD status fetch and opens the first screen that fits the result; used when a
     * password-reset flow cannot go on. A null emission is ignored and the observer waits for the
     * next value.
     */
    private void openHomeOrPayment() {
        svodViewModel.fetchSvod(this);
        svodViewModel.getSvodLiveData(this).observe(this, new Observer<SVODData>() {
            @Override
            public void onChanged(SVODData svodData) {
                if (svodData != null) {
                    Intent intent;
                    // Decision order: SVOD not applicable or user subscribed goes to MainActivity;
                    // otherwise a non-empty welcome URL goes to the payment welcome page;
                    // otherwise PaymentActivity.
                    if (svodData.getSvodApplicable()) {
                        if (svodData.getSubscribed())
                            intent = new Intent(SplashActivity.this, MainActivity.class);
                        else if (svodData.getSvodWelcomeUrl() != null && !svodData.getSvodWelcomeUrl().equals("")) {
                            intent = new Intent(SplashActivity.this, PaymentWelcomeActivity.class);
                            intent.putExtra("welcomeURL", svodData.getSvodWelcomeUrl());
                            if (referralSource == null) {
                                intent.putExtra("sourcePage", "DIRECT");

                            } else {
                                intent.putExtra("sourcePage", referralSource);
                            }
                        } else intent = new Intent(SplashActivity.this, PaymentActivity.class);
                    } else intent = new Intent(SplashActivity.this, MainActivity.class);

                    // NEW_TASK without CLEAR_TASK, unlike navigateToMain, which also clears the
                    // task when the launch intent carries data.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Handles the launch intent's extras and data once, from onCreate, before the deep-link
     * telemetry, so that referralSource and loginSource are already set for later routing and
     * login calls.
     */
    private void handleNotificationIntent() {
        // Only intents with a notification_title extra are treated as opened notifications;
        // everything inside is guarded by one catch so that a malformed extra cannot stop the
        // splash.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notification_title")) {
            try {
                Bundle extras = getIntent().getExtras();

                String notificationTitle = extras.getString(TVFFCMListenerService.TITLE_KEY);
                String campaign_id = extras.getString(TVFFCMListenerService.CAMPAIGN_ID_KEY);
                String utm_source = extras.getString("utm_source");
                JSONObject telemetryData = new JSONObject();
                telemetryData.put("type", extras.toString());
                telemetryData.put("title", notificationTitle);
                telemetryData.put("campaign_id", campaign_id);
                // A non-empty campaign id replaces any stored referral and campaign params with
                // this campaign before PUSH_OPENED is sent, so later events are credited to the
                // push.
                if (!TextUtils.isEmpty(campaign_id)) {
                    Log.d("utm_check", "clearing from splash");
                    DeviceInfo.clearReferral(getApplicationContext());
                    Telemetry.setCampaignParams("", "", "", "");
                    DeviceInfo.setCampaignId(campaign_id);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("campaign_id", campaign_id);
                    jsonObject.put("notification_type", extras.getString("notification_type"));
                    if (extras.containsKey("choice")) {
                        jsonObject.put("choice", extras.getString("choice"));
                    }
                    // With no utm_source extra, the campaign event reports marketing as its
                    // source.
                    if (!TextUtils.isEmpty(utm_source)) {
                        jsonObject.put("utm_source", utm_source);
                    } else {
                        jsonObject.put("utm_source", "marketing");
                    }
                    referralSource = "PUSH_NOTIFICATION";
                    Telemetry.sendEvent(getApplicationContext(), "CAMPAIGN", "PUSH_OPENED", "", "", 0, "success", "", jsonObject);
                }

                // The READ event is sent for every notification open, with or without a campaign
                // id.
                Telemetry.sendEvent(getApplicationContext(), "REMOTE_NOTIFICATION", "READ", "", "", 0, "success", "", telemetryData);
                // Removes the notification from the tray using the id the sender put into the
                // extras.
                if (extras.containsKey("notification_id_key")) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(extras.getInt("notification_id_key"));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A link ending in the device path only changes loginSource, which later goes into the
        // Google and Facebook login calls and their telemetry.
        if (getIntent() != null && getIntent().getData() != null && getIntent().getData().toString().toLowerCase().endsWith("app.example/device")) {

            loginSource = "DEVICE_PAGE";
        }

    }


    /**
     * Opens the offline screen when no network is available and the user is logged in. It still
     * marks onboarding as shown, but it navigates only if not stopped and the launch latch is
     * free.
     */
    private void startOfflineActivity() {
        AppUtils.savePreference(this, getString(R.string.setting), "is_on_board_shown", true);
        if (!stopped && canLaunchNext) {
            canLaunchNext = false;
            Intent intent;
            intent = new Intent(SplashActivity.this, GoOfflineActivity.class);
            // Before leaving, the launch link is kept in preferences so that a later
            // launchNextActivity or onUserConnectClicked can restore it into the intent.
            if (getIntent() != null && getIntent().getDataString() != null) {
                Uri uri = getIntent().getData();
                Log.d("utm_check", "startOfflineActivity: " + uri);
                if (uri != null) {
                    Set<String> queryParameterNames = uri.getQueryParameterNames();

                    // Two cases save the URL: it has no query at all, or it has a utm_source that
                    // is non-empty and not the text null. For example, a link with only ?x=1 or
                    // with utm_source=null is not saved.
                    if (queryParameterNames.size() > 0) {

                        //URL has parameters
                        if (queryParameterNames.contains("utm_source")) {
                            String utm_source_value = uri.getQueryParameter("utm_source");
                            if (utm_source_value != null && !TextUtils.isEmpty(utm_source_value) && !utm_source_value.equalsIgnoreCase("null")) {
                                saveOfflineReferralUrl(getIntent().getDataString());
                            }
                        }
                    } else {
                        Log.d("utm_check", "startOfflineActivity: setting offlinepage url" + uri);
                        saveOfflineReferralUrl(getIntent().getDataString());
                    }


                }
            }

            // CLEAR_TASK removes this splash and anything below it, so back from the offline
            // screen does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Keeps the splash up for at least 2000 ms from startTime before going offline. For example,
     * elapsed 700 ms starts a 1300 ms timer, and elapsed 2500 ms launches at once.
     */
    private void proceedAfterMinimumDelay() {
        long elapsed = new Date().getTime() - startTime;
        if (elapsed < 2000) {
            // The cast is safe: inside this branch the value lies between 1 and 2000.
            int remaining = (int) (2000 - elapsed);
            new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    startOfflineActivity();
                }
            }.start();
        } else {
            startOfflineActivity();
        }
    }

    /**
     * Called on every onResume. It skips work once onboarding has loaded, or while a load is
     * running and the screen has not been stopped, so returning from background after onStop
     * restarts the settings load.
     */
    private void startInitialLoad() {
        if (!onBoardPending || (initStarted && !stopped)) return;
        initStarted = true;
        showLoadingDelayed();
        requestSettings();

        // The install-referrer helper is started on each load attempt, after the settings request
        // has been sent.
        TvfPlayInstallReferrer.INSTANCE.initialize(getApplicationContext());
    }

    /**
     * Looks up views and wires the onboarding pager, the watch button and the swipe-out action; it
     * must run before anything touches loadingText or viewPager. The Facebook CallbackManager is
     * also created here, so setupFacebookLogin must come after this method.
     */
    private void bindViews() {
        logoView = findViewById(R.id.ivTvfLogo);
        loadingText = findViewById(R.id.loading);
        sloganText = findViewById(R.id.slogan);
        splashLayout = findViewById(R.id.splash_layout);
        onBoardLayout = findViewById(R.id.on_board_layout);
        viewPager = findViewById(R.id.pager);
        LinearLayout watchButton = findViewById(R.id.btn_watch_now);
        indicatorLayout = findViewById(R.id.viewpage_indicator);
        callbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.login_button);
        // The slogan comes from the value saveSettings stored on an earlier launch, with a
        // built-in default on the first run.
        sloganText.setText(AppUtils.getStringPreference(this, getString(R.string.setting), getString(R.string.slogan), "IT'S NOT ON TV, IT'S ON"));

        // The watch button logs the current slide, records an ONBOARD screen-open in Crashlytics
        // and Analytics, reports LOGIN_VIEW, and then shows the login dialog whose actions call
        // back into this activity.
        watchButton.setOnClickListener(v -> {
            // Telemetry is skipped when the adapter has no slides; onBoardAdapter is only set by
            // showOnBoard, so the button is expected to be usable only after onboarding has been
            // shown.
            if (onBoardAdapter.getCount() > 0) {
                String description = onBoardAdapter.getSlider(currentPage).getTelemetryData().getDescription();
                String name = onBoardAdapter.getSlider(currentPage).getTelemetryData().getEnName();
                // Label rule: name plus " - " plus description when both exist, name alone when
                // the description is empty, and the description alone when the name is empty. For
                // example, name A and description B give "A - B".
                if (!TextUtils.isEmpty(name)) {
                    if (TextUtils.isEmpty(description)) {
                        description = name;
                    } else {
                        description = name + " - " + description;
                    }
                }
                sendOnboardEvent(description);
            }
            FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "ONBOARD");
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "ONBOARD");
            FirebaseAnalytics.getInstance(this).logEvent("screen_open", bundle);

            JSONObject telemetryData = new JSONObject();
            try {
                telemetryData.put("source", "ONBOARD");
                telemetryData.put("title", "DEFAULT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Telemetry.sendEvent(getApplicationContext(), "LOGIN_VIEW", "UI_RENDERED", "", "", 0, "success", "", telemetryData);

            LoginDialog.newInstance().show(getSupportFragmentManager(), LoginDialog.class.getName());
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps currentPage in step with the pager and redraws the dots so the selected one is
            // fully opaque.
            @Override
            public void onPageSelected(int page) {
                currentPage = page;
                updatePageIndicator(currentPage);
            }
        });

        viewPager.setOnSwipeOutListener(new CustomViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOutAtStart() {

            }

            // Swiping past the last slide skips the login dialog: it clears stopped and goes to
            // launchNextActivity(false), which opens the user-connect screen with FROM_ON_BOARD
            // and keeps this activity unless a link is present.
            @Override
            public void onSwipeOutAtEnd() {
                stopped = false;
                sendOnboardEvent("ONBOARD");
                launchNextActivity(false);
            }
        });

        //Setting transitions to view Pager
        viewPager.setPageTransformer(true, new DepthPageTransformer());
    }

    /**
     * Writes to the same settings file and key that startOfflineActivity, launchNextActivity and
     * onUserConnectClicked read; an empty string marks that no URL is waiting.
     */
    private void saveOfflineReferralUrl(String uri) {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.setting), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.offline_referral_url), uri);
        editor.apply();
    }

    /**
     * Same 2000 ms minimum-delay rule as proceedAfterMinimumDelay, but it ends in
     * launchUserConnect with the verification link.
     */
    private void launchVerificationAfterDelay(String intentUrl) {
        long elapsed = new Date().getTime() - startTime;
        if (elapsed < 2000) {
            int remaining = (int) (2000 - elapsed);
            new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    launchUserConnect(intentUrl);
                }
            }.start();
        } else {
            launchUserConnect(intentUrl);
        }
    }

    /**
     * Checks a reset-password token with the API. Whatever the result, it logs out through
     * logoutThenReset, and passes 1 for a valid token or 0 for an invalid one, so the reset screen
     * can tell them apart.
     */
    private void verifyResetToken(String token) {
        apiService.resetPasswordCheck(token).enqueue(new Callback<DefaultResponse>() {
            long requestStartTime = System.currentTimeMillis();

            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {


                // A null body or any status other than success counts as an invalid token; the
                // status text is compared in lower case.
                if (response.body() != null && response.body().getStatus().toLowerCase().equals("success")) {
                    Telemetry.sendEvent(getApplicationContext(), "RESET_PASSWORD_TOKEN", "RESET_PASSWORD_TOKEN", "",
                            "", System.currentTimeMillis() - requestStartTime, "success", "");
                    logoutThenReset(token, 1);
                } else {
                    Telemetry.sendEvent(getApplicationContext(), "RESET_PASSWORD_TOKEN", "RESET_PASSWORD_TOKEN", "",
                            "", System.currentTimeMillis() - requestStartTime, "failure", "RESET_PASSWORD_TOKEN", "",
                            response.message(), "", null, 0);
                    logoutThenReset(token, 0);
                }
                // HTTP errors are also reported as API errors; this is separate from the token
                // decision above, which has already started the logout.
                if (response != null && !response.isSuccessful()) {
                    String errorMsg = AppUtils.getErrorMessage(getApplicationContext(), response);
                    Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime,
                            "API_ERROR", errorMsg, response.code(),
                            call.request().url().toString(), "RESET_PASSWORD", "get");
                }
            }

            // On a network failure it does not log out: the user goes straight to home or payment
            // through openHomeOrPayment.
            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                openHomeOrPayment();

                Telemetry.sendEvent(getApplicationContext(), "RESET_PASSWORD_TOKEN", "RESET_PASSWORD_TOKEN", "",
                        "", System.currentTimeMillis() - requestStartTime, "failure", "RESET_PASSWORD_TOKEN", "",
                        t.getMessage(), "", null, 0);

                Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime,
                        "API_ERROR",
                        t.getMessage(), -1, call.request().url().toString(),
                        "RESET_PASSWORD", "get");

            }
        });
    }

    /**
     * Decides, after settings are saved, whether the user may go on or must sign in. It uses guest
     * rules fetched into the GuestRules singleton. Every branch ends in either
     * fetchLanguagePreference(false), which leads on to routeFromIntent, or a forced sign-in
     * through launchUserConnectDeepLink.
     */
    private void checkSvodAndRoute() {
        ApiRequests.fetchGuestRules(getBaseContext(), new ResultCallback() {

            @Override
            public void onSuccess(Object data) {
                // Without a subscription requirement, or when the guest rules fail to load, the
                // flow simply goes on to the language fetch.
                if (GuestRules.INSTANCE.getSvod_applicable()) {
                    // is svod applicable
                    // check is user logged in
                    if (AppUtils.isLoggedIn(getBaseContext()) && AppUtils.isLogoutRequired()) {
                        String targetUrl = getIntent() != null && getIntent().getData() != null ? getIntent().getData().toString() : "";
                        AppUtils.setLoggedIn(false);
                        AppUtils.setSessionValid(false);
                        AppUtils.clearUserData(getApplicationContext());
                        launchUserConnectDeepLink(targetUrl);

                    } else {
                        if (AppUtils.isLoggedIn(getBaseContext())) {
                            // fetch language
                            fetchLanguagePreference(false);
                        } else {
                            // New guests still see onboarding. Guests who have already seen it
                            // must sign in, unless they open an e-mail-verification or reset link:
                            // those take priority (routeFromIntent).
                            if (!AppUtils.getBooleanPreference(getApplicationContext(),
                                    getString(R.string.setting), "is_on_board_shown", false)
                                    || (getIntent() != null && getIntent().getData() != null
                                    && (getIntent().getData().toString().contains("user/emailverification/")
                                    || getIntent().getData().toString().contains("/reset")))) {
                                // fetch language
                                fetchLanguagePreference(false);
                            } else {
                                // A guest who has already seen onboarding and did not open a
                                // verification or reset link must sign in; local login state is
                                // cleared first.
                                String targetUrl = getIntent() != null && getIntent().getData() != null ? getIntent().getData().toString() : "";
                                AppUtils.setLoggedIn(false);
                                AppUtils.setSessionValid(false);
                                AppUtils.clearUserData(getApplicationContext());
                                launchUserConnectDeepLink(targetUrl);

                            }

                        }

                    }


                } else {
                    // fetch language
                    fetchLanguagePreference(false);
                }
            }

            // A failed guest-rules request never blocks launch; it is treated like the non-SVOD
            // case.
            @Override
            public void onFailure() {
                // fetch language
                fetchLanguagePreference(false);
            }
        });
    }

    /**
     * Last routing step after language and tabs are loaded. Email-verification and reset links
     * come first, then users who are logged in or have seen onboarding go on after the minimum
     * delay, and only new guests load the onboarding slides.
     */
    private void routeFromIntent() {
        // These substring checks match the ones in checkSvodAndRoute, so a link let through there
        // for a returning guest is handled here.
        if (getIntent() != null && getIntent().getData() != null &&
                (getIntent().getData().toString().contains("user/emailverification/") || getIntent().getData().toString().contains("/reset"))) {
            handleVerificationUri(getIntent().getData());
        } else if (AppUtils.isLoggedIn(this) || AppUtils.getBooleanPreference(getApplicationContext(), getString(R.string.setting), "is_on_board_shown", false)) {
            // Passes true, so launchNextActivity uses clear-task flags for guests and finishes
            // this activity after 1 s.
            launchNextAfterDelay(true);
        } else {
            requestOnBoard();
        }
    }

    /**
     * Local logout used before the reset-password screen: it clears stored clip data, the app
     * login state, search history, the Facebook session and the cached user data.
     */
    private void clearSession() {
        clearClipPreferences();
        AppUtils.logout();
        UserPreferences userPreferences = UserPreferences.getInstance(this);
        userPreferences.remove("search_query_history");
        LoginManager.getInstance().logOut();
        UserDataCache.getInstance(this).clear();
    }

    /**
     * Dismissing can throw when the activity state is already saved; the exception is ignored
     * because a dialog that stays open is accepted here.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isVisible()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The isAdded check stops a second show of the same fragment while a login is in progress;
     * show can throw after state is saved, and that is ignored.
     */
    private void showProgress() {
        try {
            if (progressDialog != null && !progressDialog.isAdded() && !progressDialog.isVisible())
                progressDialog.show(getSupportFragmentManager(), HangOnDialog.class.getName());
        } catch (Exception e) {
        }
    }

    /**
     * Registers the Facebook callback on the hidden LoginButton. onFacebookLoginClicked clicks
     * that button, and results come back through callbackManager in onActivityResult.
     */
    private void setupFacebookLogin() {
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After login, a Graph me request is sent with the listed fields; its result
                // object is not read, and only its completion starts the backend login.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    stopped = false;
                                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                    // Backend login is skipped while a Google sign-in is in
                                    // progress, when the activity is finishing, or when a user is
                                    // already logged in. The token is URL-encoded as UTF-8 before
                                    // it is sent.
                                    if (!signOutInProgress && !isFinishing() && !AppUtils.isLoggedIn(SplashActivity.this))
                                        loginWithFacebook(URLEncoder.encode(accessToken.getToken(), "UTF-8"));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(SplashActivity.this, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, first_name, last_name, email, gender, birthday, picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(SplashActivity.this, getString(R.string.global_something_went_wrong_internet), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Login dialog action to go to the full user-connect screen. It restores any saved offline
     * referral URL into the intent, marks onboarding as shown, and passes the update values and
     * the link as extras.
     */
    @Override
    public void onUserConnectClicked() {
        try {
            // Clears stopped right before the check, so only canLaunchNext can block this path.
            stopped = false;
            if (!stopped && canLaunchNext) {
                canLaunchNext = false;

                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.setting), Context.MODE_PRIVATE);
                String offlineActivityURI = sharedPref.getString(getString(R.string.offline_referral_url), "");

                // A URL saved by startOfflineActivity replaces the intent data and is then
                // cleared, so it is used only once.
                if (!TextUtils.isEmpty(offlineActivityURI)) {
                    // Restore the saved referral url into the intent
                    getIntent().setData(Uri.parse(offlineActivityURI));
                    saveOfflineReferralUrl("");
                }

                AppUtils.savePreference(this, getString(R.string.setting), "is_on_board_shown", true);
                Intent intent = new Intent(SplashActivity.this, UserConnectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("update_app", updateApp);
                bundle.putString("force_update_send_time", forceUpdateSendTime);
                bundle.putString("message", updateMessage);
                bundle.putBoolean("FROM_USER_CONNECT_DIALOG", true);
                try {
                    // When the intent has a link, it is passed as launch_target_activity with
                    // SOURCE set to DEEPLINK.
                    Uri targetUrl = getIntent().getData();
                    if (targetUrl != null) {
                        bundle.putString("launch_target_activity", targetUrl.toString());
                        intent.putExtra("SOURCE", "DEEPLINK");
                    }

                } catch (Exception e) {

                }


                intent.putExtras(bundle);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Signs the Google client out before asking for a sign-in, so the account picker is shown
     * instead of silently reusing the last account. signOutInProgress also stops a pending
     * Facebook Graph callback from starting a second login.
     */
    @Override
    public void onGoogleLoginClicked() {
        signOutInProgress = true;
        showProgress();
        // A failed sign-out closes the progress dialog and shows an error instead of opening the
        // sign-in intent.
        googleSignInClient.signOut().addOnCompleteListener(task -> {

            if (task.isSuccessful()) {
                //Login again after logout google
                startActivityForResult(googleSignInClient.getSignInIntent(), 34);
            } else {
                dismissProgress();
                Toast.makeText(SplashActivity.this, R.string.global_something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears the Google-in-progress flag so the Facebook Graph callback may log in, then starts
     * the Facebook flow through the hidden button.
     */
    @Override
    public void onFacebookLoginClicked() {
        signOutInProgress = false;
        loginButton.performClick();
    }

    /**
     * Reports a TERMS_AND_CONDITIONS static-page event and opens the terms page in
     * WebViewActivity.
     */
    @Override
    public void onTermsClicked() {
        JSONObject telemetryData = new JSONObject();
        try {
            telemetryData.put("source", "SIGN_IN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Telemetry.sendEvent(getApplicationContext(), "STATIC_PAGE", "TERMS_AND_CONDITIONS", "", "", 0, "success", "", telemetryData);
        // The page URL is the stored domain name with the terms path appended; the domain comes
        // from saveSettings, with a built-in fallback before the first settings load.
        String domainName = AppUtils.getStringPreference(this, getString(R.string.setting), getString(R.string.domain_name), "http://app.example/");
        Intent termsIntent = new Intent(this, WebViewActivity.class);
        termsIntent.putExtra("title_name", getString(R.string.terms_of_use));
        termsIntent.putExtra("website_url", domainName + "mobile-terms-conditions");
        this.startActivity(termsIntent);

    }

    /**
     * Receives results for the Facebook SDK, Google sign-in (request code 34) and the user-connect
     * screen (10128). Every result is passed to callbackManager first, so Facebook logins finish
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("jkjkjk", "00========================" + requestCode + "/" + resultCode);

        callbackManager.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 34) {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // Only a successful task leads to a backend login; a cancelled or failed Google
                // sign-in falls through to dismissProgress.
                if (task.isSuccessful()) {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    String idToken = account.getIdToken();
                    String authCode = account.getServerAuthCode();
                    try {
                        stopped = false;
                        if (!isFinishing() && !AppUtils.isLoggedIn(SplashActivity.this)) {
                            loginWithGoogle(URLEncoder.encode(idToken, "UTF-8"), authCode);
                            // Returning here keeps the progress dialog open while the backend
                            // login runs; loginWithGoogle dismisses it when done.
                            return;
                        }

                    } catch (Exception e) {
                        Toast.makeText(SplashActivity.this, getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the user-connect screen returns RESULT_OK, the launch latch and stopped flag are
        // reset, so this activity can route again.
        if (requestCode == 10128) {
            if (resultCode == Activity.RESULT_OK) {
                stopped = false;
                canLaunchNext = true;
            }
        }
    }

    /**
     * Clears the LocaleHelper listener after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LocaleHelper.setListener(null);
    }

    /**
     * Setup order matters: services come before views, and views before the Facebook login because
     * the CallbackManager is created in bindViews. Intent handling sets referralSource and
     * loginSource before any request runs. The network load itself starts later, from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_v2);
        initServices();
        bindViews();
        handleNotificationIntent();
        setupFacebookLogin();
        initGoogleSignIn();
        // The second argument becomes the telemetry title for home deep links: home when logged
        // in, landing otherwise.
        routeDeepLink(getIntent().getData(), AppUtils.isLoggedIn(this) ? "home" : "landing");
    }

    /**
     * Disposing the Rx subscriptions stops settings and target-URL callbacks from running after
     * destruction; the SVOD observers are removed as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposables != null) disposables.dispose();
        if (svodViewModel != null)
            svodViewModel.getSvodLiveData(this).removeObservers(this);
    }


    /**
     * Closes the database and unregisters the receiver that onResume opened and registered, so the
     * two calls stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        cacheStore.close();
        unregisterReceiver(connectivityReceiver);
        viewPager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) null);
    }

    /**
     * Starts or resumes the initial load, reopens the database, registers the connectivity
     * receiver and handles the email-campaign link.
     */
    @Override
    public void onResume() {
        super.onResume();
        startInitialLoad();
        cacheStore.open();
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "Splash Screen");
        // The sign-out runs only when signOutOnResume was set, and only while a Google client
        // exists.
        if (signOutOnResume) {
            signOutOnResume = false;
            if (googleSignInClient != null)
                googleSignInClient.signOut().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        startActivityForResult(googleSignInClient.getSignInIntent(), 34);
                    }
                });
        }

        if (getIntent() != null) {
            String action = getIntent().getAction();
            if (getIntent().getDataString() != null) {
                Uri uri = getIntent().getData();
                // Only VIEW intents whose URI contains the substring sara are handled here;
                // routeDeepLink skips those URIs, so each link is handled by one of the two paths.
                if (Intent.ACTION_VIEW.equals(action) && uri != null && uri.toString().contains("sara")) {
                    String completeurl = null;
                    String source;
                    Set<String> query = uri.getQueryParameterNames();
                    // Each query value is decoded with AppUtils.decodeQuery and put after the part
                    // of the URI before "?". Because the loop overwrites completeurl, only the
                    // last parameter visited survives.
                    for (String queryParams : query) {
                        source = uri.getQueryParameter(queryParams);
                        String response = AppUtils.decodeQuery(source);
                        source = uri.toString().split("\\?")[0] + "?" + response;
                        completeurl = source;
                    }

                    // The rebuilt URI's query parameters are collected; if any exist, the stored
                    // referral and campaign params are replaced by this URL and EMAIL_LINK_CLICKED
                    // is sent.
                    if (completeurl != null) {
                        uri = Uri.parse(completeurl);
                        //Adding this code to get the utm params from the URL and add it to telemetry
                        Set<String> queryParameterNames = uri.getQueryParameterNames();
                        if (queryParameterNames.size() > 0) {
                            // url has parameters
                            JSONObject utmParams = new JSONObject();
                            try {
                                for (String param : queryParameterNames) {
                                    utmParams.put(param, uri.getQueryParameter(param));
                                }
                                // An empty JSON object means no parameters were copied, and then
                                // nothing is cleared or sent.
                                if (!utmParams.toString().equals("{}")) {
                                    // Clear the previous referral data before storing the new url
                                    Log.d("utm_check", "clearing from splash");
                                    DeviceInfo.clearReferral(getApplicationContext());
                                    Telemetry.setCampaignParams("", "", "", "");
                                    DeviceInfo.setReferralUrl(uri.toString());
                                    Telemetry.sendEvent(SplashActivity.this, "CAMPAIGN", "EMAIL_LINK_CLICKED", "", "", 0, "success", "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Runs on every start: it requests the Hindi split if missing and records that the splash has
     * opened.
     */
    @Override
    protected void onStart() {
        super.onStart();
        requestHindiSplitInstall();
        AppUtils.savePreference(this, getString(R.string.setting), "splash_screen_opened", true);
    }

    /**
     * Marks the activity as stopped so that timers and callbacks still pending do not navigate
     * while it is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Loads the onboarding slides for new guests and shows them after the minimum delay. A failed
     * HTTP response or network failure retries the request, limited by retryCount. Offline, a
     * logged-in user goes to the offline screen and a guest sees a no-internet message.
     */
    public void requestOnBoard() {
        if (AppUtils.isNetworkAvailable(this)) {
            Call<GetOnBoard> call = apiService.getOnBoard();
            call.enqueue(new Callback<GetOnBoard>() {
                long requestStartTime = System.currentTimeMillis();

                @Override
                public void onResponse(Call<GetOnBoard> call,
                                       Response<GetOnBoard> response) {
                    // Only a 2xx response clears onBoardPending, so onResume may start the whole
                    // load again after a failed attempt.
                    if (response != null && response.isSuccessful()) {
                        try {
                            onBoardPending = false;
                            GetOnBoard getOnBoard = response.body();
                            if (getOnBoard != null) {
                                // A body whose status is not success shows the server's message
                                // and stops here without a retry.
                                if (getOnBoard.getStatus().equals("success")) {
                                    showOnBoardAfterDelay(getOnBoard);
                                } else {
                                    loadingText.setText(getOnBoard.getMessage());
                                    loadingText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                loadingText.setText(getString(R.string.global_request_timeout_message));
                                loadingText.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            loadingText.setText(getString(R.string.global_unable_to_comm));
                            loadingText.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }

                    } else {
                        if (response != null && !response.isSuccessful()) {
                            String errorMsg = AppUtils.getErrorMessage(getApplicationContext(), response);
                            Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", errorMsg, response.code(),
                                    call.request().url().toString(), "ONBOARD", "get");
                        }
                        // Failed HTTP responses are retried while retryCount is below 3, so for
                        // example the fourth consecutive failure ends the retries.
                        if (retryCount < 3) {
                            retryCount++;
                            requestOnBoard();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetOnBoard> call, Throwable t) {
                    // The error text is shown before the retry, and stays there while the retry is
                    // pending.
                    loadingText.setText(getString(R.string.global_unable_to_comm));
                    loadingText.setVisibility(View.VISIBLE);
                    Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "ONBOARD", "get");
                    if (retryCount < 3) {
                        retryCount++;
                        requestOnBoard();
                    }
                }
            });
        } else {
            if (AppUtils.isLoggedIn(this)) {
                proceedAfterMinimumDelay();
            } else {
                loadingText.setText(R.string.global_no_internet_connection_found);
                loadingText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * First network step of a load: it fetches settings on a computation thread with RetryHandler
     * retries and handles the result on the main thread. It keeps the update values, then either
     * starts the access-lock path or saves the settings and routes. Offline handling matches
     * requestOnBoard.
     */
    public void requestSettings() {
        if (AppUtils.isNetworkAvailable(this)) {
            // This URL is only used in error telemetry; the request itself goes through
            // RxApiClient.
            String url = "https://api-services.app.example/v2".concat("/api/settings");
            final long requestStartTime = System.currentTimeMillis();
            disposables.add(RxApiClient.Companion.getRxUrlHost().getAppSettingsNew()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryHandler())
                    .subscribe(settings -> {
                        try {

                            if (settings != null) {
                                updateApp = settings.getUpdate_app();
                                forceUpdateSendTime = settings.getForce_update_send_time();

                                if (settings.getUpdate_app_message() != null) {
                                    updateMessage = settings.getUpdate_app_message().toJSONString();
                                }
                                // When the access lock is valid, a SplashAnimatorListener added to
                                // the logo animation takes over; saveSettings and routing are not
                                // run on this path.
                                if (settings.getAccess_lock().isValid()) {
                                    logoView.addAnimatorListener(new SplashAnimatorListener(this, settings));
                                } else {
                                    saveSettings(settings);
                                    // A launch intent with data is first resolved through the
                                    // URL-info API; handleTargetUrl then calls checkSvodAndRoute
                                    // when that ends.
                                    if (getIntent() != null && getIntent().getData() != null) {
                                        handleTargetUrl(getIntent().getData());
                                    } else {
                                        checkSvodAndRoute();
                                    }
                                }


                            } else {
                                loadingText.setText(getString(R.string.global_request_timeout_message));
                                loadingText.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            loadingText.setText(getString(R.string.global_unable_to_comm));
                            loadingText.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }, throwable -> {
                        // Reached after RetryHandler gives up; the load stops here, and onResume
                        // can start it again only after onStop.
                        loadingText.setText(getString(R.string.global_unable_to_comm));
                        loadingText.setVisibility(View.VISIBLE);
                        Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR",
                                System.currentTimeMillis() - requestStartTime, "API_ERROR",
                                throwable.getMessage(), -1, url, "SETTINGS", "get");
                    }));
        } else {
            if (AppUtils.isLoggedIn(this)) {
                proceedAfterMinimumDelay();
            } else {
                loadingText.setText(R.string.global_no_internet_connection_found);
                loadingText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the seven stored clip and episode fields to empty strings; called from clearSession.
     */
    public void clearClipPreferences() {
        SharedPreferences settings = getSharedPreferences(getString(R.string.setting), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("episode_name", "");
        editor.putString("banner_url", "");
        editor.putString("episode_id", "");
        editor.putString("clip_short_token", "");
        editor.putString("clip_batch_name", "");
        editor.putString("clip_name", "");
        editor.putString("clip_thumbnail_image_url", "");
        editor.apply();
    }

    /**
     * Like onTermsClicked, but it reports PRIVACY_POLICY and opens the privacy path on the stored
     * domain.
     */
    @Override
    public void onPrivacyPolicyClicked() {
        JSONObject telemetryData = new JSONObject();
        try {
            telemetryData.put("source", "SIGN_IN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Telemetry.sendEvent(getApplicationContext(), "STATIC_PAGE", "PRIVACY_POLICY", "", "", 0, "success", "", telemetryData);
        String domainName = AppUtils.getStringPreference(this, getString(R.string.setting),
                getString(R.string.domain_name), "http://app.example/");
        Intent termsIntent = new Intent(this, WebViewActivity.class);
        termsIntent.putExtra("title_name", getString(R.string.link_privacy));
        termsIntent.putExtra("website_url", domainName + "mobile-privacy-policy");
        this.startActivity(termsIntent);
    }

    /**
     * Fetches the user's language, applies it through LocaleHelper on success, then always loads
     * the tab bar. openMain selects the next step once the tabs are done: navigateToMain for
     * logged-in launches, routeFromIntent for the general flow.
     */
    private void fetchLanguagePreference(boolean openMain) {

        Call<LanguagePreference> call = apiService.getPrefLang();
        call.enqueue(new Callback<LanguagePreference>() {
            long requestStartTime = System.currentTimeMillis();

            @Override
            public void onResponse(Call<LanguagePreference> call, Response<LanguagePreference> response) {

                //Code to set Preferred Lang Code
                try {
                    // Only a body with status success changes the locale; a null body or a parse
                    // problem leaves the current locale as it is.
                    LanguagePreference languagePreference = response.body();
                    if (languagePreference != null) {
                        if (languagePreference.getStatus().equals("success")) {
                            LocaleHelper.setLocale(getApplicationContext(), languagePreference.getPrefLangCode());
                        }
                    }

                } catch (Exception e) {
                }

                if (response != null && !response.isSuccessful()) {
                    String errorMsg = AppUtils.getErrorMessage(getApplicationContext(), response);
                    Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", errorMsg, response.code(),
                            call.request().url().toString(), "LOCALE_MODULE", "get");
                }

                // The tab bar loads whether or not the language request worked; fetchTabBar calls
                // onComplete except for a 401 session logout.
                fetchTabBar(new ActionCallback() {
                    @Override
                    public void onComplete() {
                        if (openMain) {
                            navigateToMain(new Bundle());
                        } else {
                            routeFromIntent();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<LanguagePreference> call, Throwable t) {
                // A network failure is only reported; the flow goes on exactly as after a
                // response.
                Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LOCALE_MODULE", "get");

                fetchTabBar(new ActionCallback() {
                    @Override
                    public void onComplete() {
                        if (openMain) {
                            navigateToMain(new Bundle());
                        } else {
                            routeFromIntent();
                        }
                    }
                });
            }
        });

    }

    /**
     * Opens the screen after splash once the minimum delay has passed, or after login or
     * onboarding. Logged-in users go to home through the SVOD decision; guests go to
     * UserConnectActivity. onBoard controls the clear-task flags and whether this activity
     * finishes.
     */
    private void launchNextActivity(boolean onBoard) {
        try {
            Log.i("jojojo1", "launchNextActivity=========" + stopped + stopped);
            // Same guard as the other launch methods: a stopped screen or a launch already made
            // means no action.
            if (!stopped && canLaunchNext) {
                canLaunchNext = false;

                // Restores a link saved during an earlier offline launch into the intent, then
                // clears it so it is used only once.
                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.setting), Context.MODE_PRIVATE);
                String offlineActivityURI = sharedPref.getString(getString(R.string.offline_referral_url), "");

                if (!TextUtils.isEmpty(offlineActivityURI)) {
                    // Restore the saved referral url into the intent
                    getIntent().setData(Uri.parse(offlineActivityURI));
                    saveOfflineReferralUrl("");
                }


                // Starts the SVOD fetch that navigateToMain will observe, so its LiveData gets a
                // value for the observer set up later.
                if (AppUtils.isLoggedIn(this)) {
                    //svod api call
                    svodViewModel.fetchSvod(this);
                    AppUtils.savePreference(this, getString(R.string.setting), "is_on_board_shown", true);
                    // The device-page link goes straight to main with the link as
                    // launch_target_activity, skipping the language and tab requests.
                    if (getIntent() != null && getIntent().getData() != null && getIntent().getData().toString().toLowerCase().endsWith("app.example/device")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("launch_target_activity", getIntent().getData().toString());
                        navigateToMain(bundle);
                    } else {
                        fetchLanguagePreference(true);
                    }


                } else {
                    AppUtils.savePreference(this, getString(R.string.setting), "is_on_board_shown", true);
                    Intent intent = new Intent(SplashActivity.this, UserConnectActivity.class);
                    intent.putExtra("update_app", updateApp);
                    intent.putExtra("force_update_send_time", forceUpdateSendTime);
                    intent.putExtra("message", updateMessage);
                    try {
                        Uri targetUrl = getIntent().getData();
                        // With onBoard true, the user-connect screen always clears the task. With
                        // false (the swipe-out path), the task is cleared only when a link exists,
                        // and FROM_ON_BOARD is added.
                        if (onBoard) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        } else {
                            if (targetUrl != null) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }
                            intent.putExtra("FROM_ON_BOARD", true);
                        }
                        if (targetUrl != null) {
                            intent.putExtra("launch_target_activity", targetUrl.toString());
                            intent.putExtra("SOURCE", "DEEPLINK");
                        }

                    } catch (Exception e) {

                    }

                    // Started for result 10128 so that when it returns with RESULT_OK,
                    // onActivityResult can re-arm this activity's launch flags.
                    startActivityForResult(intent, 10128);
                    final Uri targetUrl = getIntent().getData();
                    // The 1000 ms delay lets the new screen start before this one finishes.
                    if (onBoard) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);

                    } else {

                        // On the swipe-out path without a link, this activity stays in the back
                        // stack and the slide animation is applied instead.
                        if (targetUrl != null) {
                            finish();
                        }
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs launchNextActivity once at least 2000 ms have passed since startTime; for example,
     * after 1500 ms it waits the remaining 500 ms.
     */
    private void launchNextAfterDelay(boolean onBoard) {
        long elapsed = new Date().getTime() - startTime;
        if (elapsed < 2000) {
            int remaining = (int) (2000 - elapsed);
            new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    launchNextActivity(onBoard);
                }
            }.start();
        } else {
            launchNextActivity(onBoard);
        }
    }

    /**
     * Sends the Facebook token, device id, login source, UTM params and the stored registration
     * token to the backend. On success it caches the profile JSON and user name and email, reports
     * telemetry, and continues through launchNextActivity(true).
     */
    private void loginWithFacebook(String accessToken) {
        if (AppUtils.isNetworkAvailable(this)) {
            showProgress();
            // The previous push registration token is read from default preferences and sent with
            // the login; an empty string is sent when none is stored.
            SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(this);
            String token = defaultPreference.getString("old_registration_token", "");
            Call<PostFacebook> facebookCall = apiService.signInFacebook(accessToken,
                    "general", DeviceInfo.getDeviceId(this),
                    loginSource, AppStateManager.getInstance().getUtmParamsMap(), token);

            HashMap<String, String> telemetryInfo = new HashMap<>();
            telemetryInfo.put("type", "FACEBOOK");

            facebookCall.enqueue(new RetryCallback<PostFacebook>(getApplicationContext(), "LOGIN", telemetryInfo) {
                long requestStartTime = System.currentTimeMillis();

                @Override
                public void onResponse(Call<PostFacebook> call,
                                       Response<PostFacebook> response) {
                    // When the RetryCallback base class reports that it handled the response, this
                    // callback stops and does not process the body.
                    if (super.handleResponse(call, response)) return;
                    dismissProgress();
                    try {
                        PostFacebook postFacebook = response.body();
                        if (postFacebook.getStatus().equals("success")) {
                            // Registration telemetry is sent only for new accounts, before the
                            // login event, which is sent for every success.
                            if (postFacebook.isNewUser()) {
                                // Send registration telemetry
                                Telemetry.sendEvent(getApplicationContext(), "REGISTRATION",
                                        "FACEBOOK", "", "",
                                        System.currentTimeMillis() - requestStartTime,
                                        "success", "", new JSONObject().put("source",
                                                loginSource).put("title", "DEFAULT"), 3);
                            }
                            // Save the profile response in the download database
                            String jsonInString = new Gson().toJson(response.body());
                            // The profile response is stored under profile_api in a separate
                            // database instance, which is opened and closed around the single
                            // insert.
                            DownloadDatabase download_db = new DownloadDatabase(SplashActivity.this);
                            download_db.open();
                            download_db.insertApiResponse("profile_api", jsonInString);
                            download_db.close();

                            UserPreferences userPreferences = UserPreferences.getInstance(SplashActivity.this);
                            userPreferences.setName(postFacebook.getProfileBean().getFirstName() +
                                    " " + postFacebook.getProfileBean().getLastName());
                            userPreferences.setEmail(postFacebook.getProfileBean().getEmail());


                            // Send login telemetry
                            Telemetry.sendEvent(getApplicationContext(), "LOGIN",
                                    "FACEBOOK", "", "",
                                    System.currentTimeMillis() - requestStartTime,
                                    "success", "", new JSONObject()
                                            .put("source", loginSource).put("title", "DEFAULT"));
                            // Passes true, so the guest branch is not used; a logged-in user goes
                            // through the SVOD routing.
                            launchNextActivity(true);

                        } else {
                            // A non-success status reports the English error message when
                            // errorData exists, otherwise the plain message, and shows the plain
                            // message to the user.
                            Telemetry.sendEvent(getApplicationContext(), "LOGIN",
                                    "FACEBOOK", "", "",
                                    System.currentTimeMillis() - requestStartTime,
                                    "failure",
                                    postFacebook.getErrorData() != null ? postFacebook.getErrorData().getEnMessage() : postFacebook.getMessage(),
                                    new JSONObject().put("source", loginSource).put("title", "DEFAULT"));
                            AppUtils.showToast(SplashActivity.this, postFacebook.getMessage(), Toast.LENGTH_LONG);
                        }


                    } catch (Exception e) {
                        try {

                            Telemetry.sendEvent(getApplicationContext(), "LOGIN",
                                    "FACEBOOK", "", "",
                                    System.currentTimeMillis() - requestStartTime, "failure", e.getMessage(), new JSONObject().put("source", loginSource).put("title", "DEFAULT"));
                            AppUtils.showToast(SplashActivity.this, getString(R.string.global_something_went_wrong_internet), Toast.LENGTH_LONG);
                        } catch (Exception exception) {
                        }
                    }
                    // HTTP errors are reported as API errors in addition to the login telemetry
                    // above.
                    if (response != null && !response.isSuccessful()) {
                        String errorMsg = AppUtils.getErrorMessage(getApplicationContext(), response);
                        Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", errorMsg, response.code(),
                                call.request().url().toString(), "FB_LOGIN", "post");
                    }
                }

                @Override
                public void onFailure(Call<PostFacebook> call, Throwable t) {
                    // Failures the base class handles end here; otherwise the dialog is closed and
                    // both login and API failures are reported.
                    if (super.handleFailure(call, t)) return;
                    try {
                        dismissProgress();
                        Telemetry.sendEvent(getApplicationContext(), "LOGIN",
                                "FACEBOOK", "", "",
                                System.currentTimeMillis() - requestStartTime, "failure",
                                t.getMessage(), new JSONObject().put("source", loginSource).put("title", "DEFAULT"));
                        AppUtils.showToast(SplashActivity.this, getString(R.string.global_something_went_wrong_internet), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                    }
                    Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "FB_LOGIN", "post");
                }
            });
        } else {
            AppUtils.showToast(this, getString(R.string.global_something_went_wrong_internet), Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens the user-connect screen for an email-verification link, passing the update values and
     * a flag that the verification email was clicked. The clear-task flags and finish remove the
     * splash.
     */
    private void launchUserConnect(String intentUrl) {
        Intent intent = new Intent(SplashActivity.this, UserConnectActivity.class);
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("update_app", updateApp);
            intent.putExtra("force_update_send_time", forceUpdateSendTime);
            intent.putExtra("message", updateMessage);
            intent.putExtra("IS_VERIFICATION_EMAIL_CLICKED", true);
            intent.putExtra("SOURCE", "ONBOARD");
            // When a URL is given, SOURCE changes from ONBOARD to DEEPLINK and the URL is passed
            // as the target.
            if (intentUrl != null) {
                intent.putExtra("launch_target_activity", intentUrl);
                intent.putExtra("SOURCE", "DEEPLINK");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        startActivity(intent);
        finish();
    }

    /**
     * Forced sign-in path: marks onboarding as shown and opens user-connect with the launch link
     * as the target. It does not call finish itself; the CLEAR_TASK flag removes this activity's
     * task.
     */
    private void launchUserConnectDeepLink(String intentUrl) {
        AppUtils.savePreference(this, getString(R.string.setting), "is_on_board_shown", true);
        Intent intent = new Intent(SplashActivity.this, UserConnectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("update_app", updateApp);
        intent.putExtra("force_update_send_time", forceUpdateSendTime);
        intent.putExtra("message", updateMessage);
        if (intentUrl != null) {
            intent.putExtra("launch_target_activity", intentUrl);
            intent.putExtra("SOURCE", "DEEPLINK");
        }


        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * An empty track name is sent as undefined, so the event name is never blank.
     */
    private void sendOnboardEvent(String trackName) {
        Telemetry.sendEvent(getApplicationContext(), "ONBOARD", TextUtils.isEmpty(trackName) ? "undefined": trackName, "", "", 0, "success", "", null);
    }

    /**
     * Rebuilds the dots from scratch each time, with one dot per page. Every dot is 10 dp square
     * with 4 dp side margins; the selected one has alpha 1 and the others 0.5.
     */
    private void updatePageIndicator(int selectedPage) {
        this.selectedPage = selectedPage;
        indicatorLayout.removeAllViews();
        // A single page or none hides the indicator, while keeping its space in the layout.
        if (pageCount > 1) {
            int pageSize = (int) AppUtils.dpToPx(this, 10);
            int dotSize = (int) AppUtils.dpToPx(this, 4);
            for (int i = 0; i < pageCount; i++) {
                View view = new View(this);
                LinearLayout.LayoutParams params;
                if (i == selectedPage) {
                    params = new LinearLayout.LayoutParams(pageSize, pageSize);
                    view.setAlpha(1);
                } else {
                    params = new LinearLayout.LayoutParams(pageSize, pageSize);
                    view.setAlpha(0.5f);
                }
                view.setBackgroundResource(R.drawable.white_radius);
                params.setMargins(dotSize, 0, dotSize, 0);
                view.setLayoutParams(params);
                indicatorLayout.addView(view);
            }
            indicatorLayout.setVisibility(View.VISIBLE);
        } else {
            indicatorLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Email-verification links go to user-connect after the minimum delay; reset links give their
     * token as the last path segment. For example, a path ending in /reset/abc123 gives token
     * abc123.
     */
    private void handleVerificationUri(Uri uri) {
        if (uri.toString().contains("user/emailverification/")) {
            launchVerificationAfterDelay(uri.toString());
        } else if (uri.toString().contains("/reset")) {
            String token = uri.getLastPathSegment();
            verifyResetToken(token);
        }
    }

    /**
     * Opens the reset screen with the token and the validity status from verifyResetToken (1
     * valid, 0 invalid), clears the task, and turns off the transition animation.
     */
    private void openResetPassword(String token, int status) {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("com.mellenex.tvfplay.RESET_TOKEN", token);
        intent.putExtra("com.mellenex.tvfplay.TOKEN_TYPE", status);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Sends the encoded Google ID token and server auth code to the backend together with the same
     * device, source and UTM data as the Facebook login. On success it caches the profile and
     * continues through launchNextActivity(true).
     */
    private void loginWithGoogle(final String idToken, final String authCode) {
        if (AppUtils.isNetworkAvailable(this)) {
            showProgress();

            SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(this);
            String token = defaultPreference.getString("old_registration_token", "");
            // Logs only whether the registration token is empty or set, never its value.
            Log.d("TokenCheck", "token is ==> " + (TextUtils.isEmpty(token) ? "empty" : "set"));

            Call<PostGoogle> googleCall = apiService.signInGoogle(idToken, authCode,
                    "general", DeviceInfo.getDeviceId(this), loginSource, AppStateManager.getInstance().getUtmParamsMap(), token);


            HashMap<String, String> telemetryInfo = new HashMap<>();
            telemetryInfo.put("type", "GOOGLE");

            googleCall.enqueue(new RetryCallback<PostGoogle>(getApplicationContext(), "LOGIN", telemetryInfo) {
                long requestStartTime = System.currentTimeMillis();

                @Override
                public void onResponse(Call<PostGoogle> call,
                                       Response<PostGoogle> response) {
                    // When the base class handles the response, the progress dialog stays open,
                    // because dismissProgress is only reached further down.
                    if (super.handleResponse(call, response)) return;
                    try {
                        PostGoogle postGoogle = response.body();
                        if (postGoogle.getStatus().equals("success")) {
                            if (postGoogle.isNewUser()) {
                                // Send registration telemetry
                                Telemetry.sendEvent(getApplicationContext(), "REGISTRATION",
                                        "GOOGLE", "", "",
                                        System.currentTimeMillis() - requestStartTime,
                                        "success", "", new JSONObject().put("source",
                                                loginSource).put("title", "DEFAULT"), 3);
                            }
                            String jsonInString = new Gson().toJson(response.body());
                            DownloadDatabase download_db = new DownloadDatabase(SplashActivity.this);
                            download_db.open();
                            download_db.insertApiResponse("profile_api", jsonInString);
                            download_db.close();
                            UserPreferences userPreferences = UserPreferences.getInstance(SplashActivity.this);
                            userPreferences.setName(postGoogle.getProfileBean().getFirstName() +
                                    " " + postGoogle.getProfileBean().getLastName());
                            userPreferences.setEmail(postGoogle.getProfileBean().getEmail());


                            // Send login telemetry
                            Telemetry.sendEvent(getApplicationContext(), "LOGIN",
                                    "GOOGLE", "", "",
                                    System.currentTimeMillis() - requestStartTime,
                                    "success", "", new JSONObject().put("source", loginSource).put("title", "DEFAULT"));
                            // Same next step as the Facebook login; launchNextActivity checks the
                            // new login state to choose the home route.
                            launchNextActivity(true);
                        } else {
                            Telemetry.sendEvent(getApplicationContext(), "LOGIN",
                                    "GOOGLE", "", "",
                                    System.currentTimeMillis() - requestStartTime,
                                    "failure",
                                    postGoogle.getErrorData() != null ? postGoogle.getErrorData().getEnMessage() : postGoogle.getMessage(),
                                    new JSONObject().put("source", loginSource).put("title", "DEFAULT"));
                            AppUtils.showToast(SplashActivity.this, postGoogle.getMessage(), Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        try {
                            Telemetry.sendEvent(getApplicationContext(), "LOGIN",
                                    "GOOGLE", "", "",
                                    System.currentTimeMillis() - requestStartTime,
                                    "failure", e.getMessage(),
                                    new JSONObject().put("source", loginSource).put("title", "DEFAULT"));
                            AppUtils.showToast(SplashActivity.this, getString(R.string.global_something_went_wrong_internet), Toast.LENGTH_LONG);
                        } catch (Exception exception) {
                        }
                    }
                    // For the error message, the raw error body is used when present, otherwise
                    // the HTTP status message, with a fixed fallback if reading the body fails.
                    if (response != null && !response.isSuccessful()) {
                        String errorMsg = "Unknown error";
                        if (response.errorBody() != null) {
                            try {
                                errorMsg = response.errorBody().string();
                            } catch (Exception ex) {
                            }
                        } else {
                            errorMsg = response.message();
                        }
                        Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", errorMsg, response.code(),
                                call.request().url().toString(), "GOOGLE_LOGIN", "post");
                    }
                    // Runs after the success, failure and error handling in this callback, so the
                    // dialog is closed on each path that gets here.
                    dismissProgress();
                }

                @Override
                public void onFailure(Call<PostGoogle> call, Throwable t) {
                    // As with Facebook, a failure handled by the base class skips the user-facing
                    // error.
                    if (super.handleFailure(call, t)) return;
                    try {
                        dismissProgress();
                        Telemetry.sendEvent(getApplicationContext(), "LOGIN",
                                "GOOGLE", "", "",
                                System.currentTimeMillis() - requestStartTime,
                                "failure", t.getMessage(),
                                new JSONObject().put("source", loginSource).put("title", "DEFAULT"));
                        AppUtils.showToast(SplashActivity.this, getString(R.string.global_something_went_wrong_internet), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                    }
                    Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime,
                            "API_ERROR", t.getMessage(),
                            -1, call.request().url().toString(), "GOOGLE_LOGIN", "post");
                }
            });
        } else {
            // With no network, the dialog opened earlier for the sign-in is closed before the
            // toast.
            dismissProgress();
            AppUtils.showToast(this, getString(R.string.global_something_went_wrong_internet), Toast.LENGTH_LONG);
        }
    }

    /**
     * Final step to home for logged-in users. It inits AppStateManager, waits for SVOD data, picks
     * the destination with the same rules as openHomeOrPayment, and adds the update values, the
     * launch link and the caller's bundle. It only observes, so an earlier fetchSvod must have
     * been started, as launchNextActivity does.
     */
    private void navigateToMain(Bundle bundle) {
        AppStateManager.getInstance().init(this);
        // The observer is tied to this activity's lifecycle; a null emission does nothing and the
        // screen waits for a non-null value.
        svodViewModel.getSvodLiveData(this).observe(this, new Observer<SVODData>() {
            @Override
            public void onChanged(SVODData svodData) {
                if (svodData != null) {
                    Intent intent;
                    if (svodData.getSvodApplicable()) {
                        if (svodData.getSubscribed())
                            intent = new Intent(SplashActivity.this, MainActivity.class);
                        else if (svodData.getSvodWelcomeUrl() != null && !svodData.getSvodWelcomeUrl().equals("")) {
                            intent = new Intent(SplashActivity.this, PaymentWelcomeActivity.class);
                            intent.putExtra("welcomeURL", svodData.getSvodWelcomeUrl());
                            if (referralSource == null) {
                                intent.putExtra("sourcePage", "DIRECT");

                            } else {
                                intent.putExtra("sourcePage", referralSource);
                            }
                        } else intent = new Intent(SplashActivity.this, PaymentActivity.class);
                    } else intent = new Intent(SplashActivity.this, MainActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("update_app", updateApp);
                    intent.putExtra("force_update_send_time", forceUpdateSendTime);
                    intent.putExtra("message", updateMessage);

                    // When a link is present, it is forwarded as the target with SOURCE DEEPLINK,
                    // and CLEAR_TASK is added to the NEW_TASK already set.
                    Uri targetUrl = getIntent().getData();
                    if (targetUrl != null) {
                        intent.putExtra("launch_target_activity", targetUrl.toString());
                        intent.putExtra("SOURCE", "DEEPLINK");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    // The caller's bundle is applied last, so its keys, such as
                    // launch_target_activity from the device-page path, override the extras set
                    // above.
                    intent.putExtras(bundle);

                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            }
        });

    }

    /**
     * Copies the settings response into the shared settings preferences in one editor and commits
     * with apply, so other screens can read domains, autoplay, player, ad and update values. It
     * throws on malformed video-quality JSON before apply, and in that case none of the editor's
     * values are saved.
     */
    private void saveSettings(ApiSettings settings) throws Exception {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.setting), Context.MODE_PRIVATE);
        SharedPreferences autoPlaySetting = getSharedPreferences(getString(R.string.auto_play_settings), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.show_rating), settings.getShow_ratings());
        editor.putString(getString(R.string.facebook_id_comment), settings.getFacebook_id());
        editor.putString(getString(R.string.domain_name), settings.getDomain_name());
        // A missing air-date flag is stored as 0, and a missing A/B base URL as an empty string,
        // so readers always find a value under these keys.
        editor.putString("show_air_date", settings.getShow_air_date() == null ? "0" : settings.getShow_air_date());
        editor.putString(getString(R.string.shorten_url_domain_name), settings.getShorten_url_domain_name());
        editor.putString(getString(R.string.slogan), settings.getSlogan());
        editor.putString(getString(R.string.latest_server_time), settings.getUtc_timestamp());
        editor.putString(getString(R.string.telemetry_domain), settings.getTelemetry_domain());
        editor.putString(getString(R.string.player_heartbeat), settings.getPlayer_heartbeat());
        editor.putString(getString(R.string.google_cast_id), settings.getGoogle_cast_app_id());
        editor.putString(getString(R.string.google_cast_caf_receiver_app_id), settings.getGoogle_cast_caf_receiver_app_id());
        editor.putString("AB_HOST_URL", settings.getAb_base_url() != null ? settings.getAb_base_url() : "");
        editor.putString(getString(R.string.autoplay_home_banner), settings.getAutoplay_home_banner());
        editor.putInt(getString(R.string.autoplay_banner_seconds), settings.getAutoplay_banner_seconds());
        editor.putInt(getString(R.string.max_bandwidth), settings.getVideo_max_bandwidth());
        editor.putString(getString(R.string.bitrate_cap), settings.getBitrate_cap());
        editor.putString(getString(R.string.autoplay_watchnext), settings.getAutoplay_watchnext());
        editor.putInt(getString(R.string.watchnext_seconds), settings.getWatchnext_seconds());
        editor.putString(getString(R.string.autoplay_toggle), settings.getAutoplay_toggle());
        editor.putString(getString(R.string.autoplay_playlist), settings.getAutoplay_playlist());
        if (settings.getGoogle_android_recaptcha_client_key() != null) {
            editor.putString(getString(R.string.google_invisible_recaptcha_client_key), settings.getGoogle_android_recaptcha_client_key());
        }
        // The separate autoplay preferences take the server's playlist value only on the first
        // run; after the isset flag is written, user changes there are kept.
        if (!autoPlaySetting.getBoolean("isset", false)) {
            autoPlaySetting.edit().putBoolean("isset", true).apply();
            autoPlaySetting.edit().putString(getString(R.string.autoplay_playlist), settings.getAutoplay_playlist()).apply();
        }
        // The main settings file always gets the latest server value, unlike the one-time seeding
        // above.
        editor.putString(getString(R.string.autoplay_playlist), settings.getAutoplay_playlist());

        editor.putString(getString(R.string.nexus_keep_alive), settings.getNexus_keep_alive());
        editor.putString(getString(R.string.nexus_endpoint), settings.getNexus_endpoint());
        editor.putInt(getString(R.string.download_idle_days), settings.getDownload_idle_days());
        editor.putString(getString(R.string.nexus_alarm_minutes), settings.getNexus_alarm_minutes());

        editor.putString(getString(R.string.demography_game_icon), settings.getGame_icon());
        editor.putString(getString(R.string.video_heartbeat), settings.getVideo_heartbeat());

        editor.putString(getString(R.string.nct_account_id), settings.getNct_account_id());
        editor.putString(getString(R.string.nct_privacy_policy), settings.getNct_privacy_policy());
        editor.putString(getString(R.string.ak_account_id), settings.getAk_account_id());
        editor.putString(getString(R.string.ak_privacy_policy), settings.getAk_privacy_policy());
        editor.putStringSet(getString(R.string.ad_partners), settings.getAd_partners());
        editor.putString(getString(R.string.video_retries), settings.getVideo_retries());
        editor.putString(getString(R.string.img_host), settings.getImg_host());
        // Storyboard metadata is stored only when present; otherwise the earlier stored value is
        // kept.
        if (settings.getStoryboard() != null)
            editor.putString(getString(R.string.video_scrubbing_meta_info), settings.getStoryboard().toString());

        // The telemetry domain is also put into DeviceInfo right away, so events sent during this
        // launch use it.
        DeviceInfo.setTelemetryDomain(settings.getTelemetry_domain());

        // The quality list arrives as a JSON array string and is stored as a LinkedHashSet, which
        // keeps order and drops duplicates. For example, ["720p","480p","720p"] is stored as 720p,
        // 480p.
        String videoQuality = settings.getVideo_qualities();
        if (videoQuality != null && !videoQuality.isEmpty()) {
            JSONArray videoQualities = new JSONArray(videoQuality);
            Set<String> videoQualitySet = new LinkedHashSet<>();
            for (int i = 0; i < videoQualities.length(); i++) {
                videoQualitySet.add(videoQualities.getString(i));
            }
            editor.putStringSet("video_qualities", videoQualitySet);
        }
        // With an update flag present, the flag, the send time and the message are stored when
        // available; with none, all three keys are set to empty strings so an old prompt does not
        // return.
        if (!TextUtils.isEmpty(settings.getUpdate_app())) {
            editor.putString("app_update_key_update_app", settings.getUpdate_app());
            if (!TextUtils.isEmpty(settings.getForce_update_send_time())) {
                editor.putString("app_update_key_force_update_send_time", settings.getForce_update_send_time());
            }
            if (settings.getUpdate_app_message() != null) {
                editor.putString("app_update_key_update_app_message", settings.getUpdate_app_message().toJSONString());
            }
        } else {
            editor.putString("app_update_key_update_app", "");
            editor.putString("app_update_key_force_update_send_time", "");
            editor.putString("app_update_key_update_app_message", "");
        }
        editor.apply();
    }

    /**
     * Resolves the launch link's path through the URL-info API into AppStateManager's target data
     * for later screens. Whatever the outcome, it then continues through checkSvodAndRoute; an
     * empty path skips the lookup.
     */
    private void handleTargetUrl(Uri uri) {
        if (uri == null || uri.getPath() == null || uri.getPath().equalsIgnoreCase("")) {
            checkSvodAndRoute();
        } else {
            // Old target data is cleared first, so a lookup still in progress or failed never
            // leaves data from an earlier link.
            AppStateManager.getInstance().setTargetUrlData((TargetUrlData) null);

            io.reactivex.rxjava3.core.Observable<TargetUrlResponce> target = RxApiClient.Companion.getRxUrlHost().getUrlInfo(uri.getPath());


            disposables.add(target
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryHandler())
                    .doAfterTerminate(() -> {
                       checkSvodAndRoute();
                    })
                    .subscribe(responce -> {
                        // A resolved target is marked successful; the raw query is used as UTM
                        // params only when the server gave none and the link has a utm_source.
                        if (responce.getTargetUrlData() != null) {
                            TargetUrlData targetUrlData = responce.getTargetUrlData();
                            targetUrlData.setSuccess(true);
                            if (targetUrlData.getUtmParams() == null) {
                                if (uri.getQueryParameter("utm_source") != null) {
                                    targetUrlData.setUtmParams(uri.getQuery());
                                }
                            }
                            targetUrlData.setCompleteURL(getIntent().getDataString());
                            AppStateManager.getInstance().setTargetUrlData(targetUrlData);
                        } else {
                            // An unresolved link still records its path segments, its query when
                            // it has a utm_source, and the full URL, with success set to false.
                            TargetUrlData targetUrlData = new TargetUrlData();
                            targetUrlData.setSuccess(false);
                            targetUrlData.setPathSegments(uri.getPathSegments());
                            if (uri.getQueryParameter("utm_source") != null) {
                                targetUrlData.setUtmParams(uri.getQuery());
                            }
                            targetUrlData.setCompleteURL(getIntent().getDataString());
                            AppStateManager.getInstance().setTargetUrlData(targetUrlData);
                        }
                    }, throwable -> {
                        // A lookup that fails after all retries stores the same failed target data
                        // as an unresolved link.
                        TargetUrlData targetUrlData = new TargetUrlData();
                        targetUrlData.setSuccess(false);
                        targetUrlData.setPathSegments(uri.getPathSegments());
                        if (uri.getQueryParameter("utm_source") != null) {
                            targetUrlData.setUtmParams(uri.getQuery());
                        }
                        targetUrlData.setCompleteURL(getIntent().getDataString());
                        AppStateManager.getInstance().setTargetUrlData(targetUrlData);
                    }));
        }
    }

    /**
     * Loads the main tab configuration into AppStateManager and then calls action.onComplete. The
     * one exception is a 401 for a logged-in or returning user, which clears the session, sends
     * the user to sign in and skips onComplete.
     */
    private void fetchTabBar(ActionCallback action) {
        AppStateManager.getInstance().init((Context)this);
        long requestStartTime = System.currentTimeMillis();
        Call<MainTabResponse> call = apiService.getMainTabs();
        call.enqueue(new Callback<MainTabResponse>() {
            @Override
            public void onResponse(Call<MainTabResponse> call, Response<MainTabResponse> response) {
                // A body whose status is success stores the tabs; any other result stores null tab
                // data, so later screens can tell that none is available.
                if (response != null) {
                    MainTabResponse tabResponse = response.body();
                    if (tabResponse != null && tabResponse.getStatus().equalsIgnoreCase("success")) {
                        AppStateManager.getInstance().setTabBarData(tabResponse.getTabBarData());
                    } else {
                        if (AppUtils.isLoggedIn(SplashActivity.this) || AppUtils.getBooleanPreference(getApplicationContext(), getString(R.string.setting), "is_on_board_shown", false)) {
                            // The 401 check reads respCode from the body, so it only applies when
                            // a body was parsed.
                            if (tabResponse != null && tabResponse.getRespCode().equals("401")) {
                                String targetUrl = getIntent() != null && getIntent().getData() != null ? getIntent().getData().toString() : "";
                                AppUtils.setLoggedIn(false);
                                AppUtils.setSessionValid(false);
                                AppUtils.clearUserData(getApplicationContext());
                                launchUserConnectDeepLink(targetUrl);
                                return;
                            }
                        }
                        AppStateManager.getInstance().setTabBarData((TabBarData)null);
                    }
                } else {
                    AppStateManager.getInstance().setTabBarData((TabBarData)null);
                }

                if (response != null && !response.isSuccessful()) {
                    String errorMsg = AppUtils.getErrorMessage(getApplicationContext(), response);
                    Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", errorMsg, response.code(), call.request().url().toString(), "TAB_BAR_V2", "get");
                }

                // The next step runs even after an HTTP error; the tabs were set to null above in
                // that case.
                action.onComplete();
            }

            @Override
            public void onFailure(Call<MainTabResponse> call, Throwable t) {
                Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "TAB_BAR_V2", "get");
                AppStateManager.getInstance().setTabBarData((TabBarData)null);

                action.onComplete();

            }
        });

    }

    /**
     * Logs out the push registration on the backend before the reset screen opens. Only a success
     * body clears the local session and opens ResetPasswordActivity with the token and status; any
     * other outcome sends the user to home or payment.
     */
    private void logoutThenReset(String token, int status) {
        SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(this);
        String regToken = defaultPreference.getString("old_registration_token", "");
        // The same stored registration token sent at login is used to identify the device to the
        // logout API.
        Call<DefaultResponse> call = apiService.gcmLogout(regToken);
        call.enqueue(new Callback<DefaultResponse>() {
            long requestStartTime = System.currentTimeMillis();

            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                DefaultResponse body = response.body();
                if (body != null) {
                    if (body.getStatus().equals("success")) {
                        clearSession();
                        openResetPassword(token, status);
                        JSONObject telemetryData = new JSONObject();
                        try {
                            telemetryData.put("source", "RESET_PASSWORD_TOKEN_PAGE");
                            Telemetry.sendEvent(getApplicationContext(), "LOGOUT", "AUTO_LOGOUT", "", "", System.currentTimeMillis()
                                    - requestStartTime, "success", "", telemetryData);
                        } catch (JSONException e) {
                        }
                    } else {
                        // A failed logout status keeps the current session and goes to home or
                        // payment, and reports the English error when available.
                        openHomeOrPayment();
                        JSONObject telemetryData = new JSONObject();
                        try {
                            telemetryData.put("source", "RESET_PASSWORD_TOKEN_PAGE");
                            Telemetry.sendEvent(getApplicationContext(), "LOGOUT", "AUTO_LOGOUT", "", "", System.currentTimeMillis() - requestStartTime, "failure",
                                    body.getErrorData() != null ? body.getErrorData().getEnMessage() : body.getMessage(),
                                    telemetryData);
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    openHomeOrPayment();
                }

                if (response != null && !response.isSuccessful()) {
                    String errorMsg = AppUtils.getErrorMessage(getApplicationContext(), response);
                    Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", errorMsg, response.code(),
                            call.request().url().toString(), "LOGOUT", "post");
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                openHomeOrPayment();
                Telemetry.sendApiError(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime,
                        "API_ERROR",
                        t.getMessage(), -1, call.request().url().toString(),
                        "LOGOUT", "post");
            }
        });
    }

    /**
     * Switches from the splash layout to the onboarding pager and fills it with the sliders from
     * the response. It restores the last selected page without animation and draws the indicator
     * for the new page count.
     */
    protected void showOnBoard(GetOnBoard getOnBoard) {
        splashLayout.setVisibility(View.INVISIBLE);
        onBoardLayout.setVisibility(View.VISIBLE);
        SlidersBean[] slidersBean = getOnBoard.getSlidersBeans();
        onBoardAdapter = new SlidersPagerAdapter(getSupportFragmentManager(), slidersBean);
        viewPager.setAdapter(onBoardAdapter);
        viewPager.setCurrentItem(selectedPage, false);
        pageCount = onBoardAdapter.getCount();
        updatePageIndicator(selectedPage);

    }

    /**
     * Shows onboarding only after the 2000 ms minimum splash time; for example, a response at 400
     * ms is held for another 1600 ms.
     */
    private void showOnBoardAfterDelay(GetOnBoard getOnBoard) {
        long elapsed = new Date().getTime() - startTime;
        if (elapsed < 2000) {
            int remaining = (int) (2000 - elapsed);
            new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    showOnBoard(getOnBoard);
                }
            }.start();
        } else {
            showOnBoard(getOnBoard);
        }
    }

    /**
     * Sends a REFERRAL_SOURCE event for deep links at launch, classifying each as an episode,
     * series or home page. Links containing the app's own domain are typed as native and set
     * referralSource to DEEPLINK; other links are typed as browser links. Links containing sara
     * are left to onResume.
     */
    private void routeDeepLink(Uri data, String type) {
        if (data != null && !data.toString().contains("sara")) {
            Logger.log("StreamApp", "getIntent().getDataString() : " + data.getPath() + "-->" + data.getAuthority());
            if (data.toString().contains("app.example")) {
                referralSource = "DEEPLINK";
                String path = data.getPath();
                String deepLinkingKey = "deep_linking_native";

                // A path with no slash, such as an empty one, is logged as a home landing.
                if (path.contains("/")) {
                    if (path.startsWith("/")) {
                        path = path.substring(1);
                    }
                    // For an episode path, the leading episode segment is removed and the id is
                    // taken by segment count. For example, /episode/x/y leaves x/y, 2 parts, id y;
                    // a/b/c/d gives id d; any other count gives an empty id.
                    if (path.split("/")[0].equals("episode")) {
                        path = path.replace("episode/", "");
                        String episodeId;

                        String[] pathComponents = path.split("/");
                        if (pathComponents.length == 2) {
                            episodeId = pathComponents[1];
                        } else if (pathComponents.length == 4) {
                            episodeId = pathComponents[3];
                        } else {
                            episodeId = "";
                        }

                        logReferralEvent("episode", episodeId, "EPISODE", data, type, deepLinkingKey);

                    } else if (path.matches("category/\\d+/series/\\d+")) {

                        // The path has already matched category/<digits>/series/<digits>, so index
                        // 3 is the series number; for example, category/5/series/42 gives 42.
                        String seriesId = path.split("/")[3];
                        logReferralEvent("series", seriesId, "SERIES", data, type, deepLinkingKey);

                    } else {
                        // Unknown URL format, log deep link for Home
                        logReferralEvent("home", "", "", data, type, deepLinkingKey);
                    }
                } else {
                    // Unknown URL format, log deep link for Home
                    logReferralEvent("home", "", "", data, type, deepLinkingKey);
                }
            } else {
                // Browser links use the same path rules as native links and differ only in the
                // telemetry type; referralSource is not changed.
                String deepLinkingKey = "deep_linking_browser";
                String path = data.getPath();

                if (path.contains("/")) {
                    if (path.startsWith("/")) {
                        path = path.substring(1);
                    }
                    // Same episode id rule as above: two remaining segments give the second, four
                    // give the fourth, and any other count gives an empty id.
                    if (path.split("/")[0].equals("episode")) {
                        path = path.replace("episode/", "");
                        String episodeId;

                        String[] pathComponents = path.split("/");
                        if (pathComponents.length == 2) {
                            episodeId = pathComponents[1];
                        } else if (pathComponents.length == 4) {
                            episodeId = pathComponents[3];
                        } else {
                            episodeId = "";
                        }

                        logReferralEvent("episode", episodeId, "EPISODE", data, type, deepLinkingKey);

                    } else if (path.matches("category/\\d+/series/\\d+")) {

                        // Index 3 is safe here because the path matched the four-segment series
                        // pattern.
                        String seriesId = path.split("/")[3];
                        logReferralEvent("series", seriesId, "SERIES", data, type, deepLinkingKey);

                    } else {
                        // Unknown URL format, log deep link for Home
                        logReferralEvent("home", "", "", data, type, deepLinkingKey);
                    }
                } else {
                    // Unknown URL format, log deep link for Home
                    logReferralEvent("home", "", "", data, type, deepLinkingKey);
                }
            }
        }
    }

    /**
     * Builds the REFERRAL_SOURCE event for a deep link. It is sent only when the link has a usable
     * utm_source; the stored referral is then replaced by this URL, and all of the link's query
     * parameters are copied into the telemetry.
     */
    private void logReferralEvent(String eventName, String metaData, String metaDataKey, Uri data, String type, String deepLinkType) {
        Log.d("StreamApp", "EventName : " + eventName + "-->metaData : " + metaData + "-->ReferralUrl : " + data);
        JSONObject telemetryData = new JSONObject();
        JSONObject referralInfo = new JSONObject();
        try {
            telemetryData.put("type", deepLinkType);
            // The launch type (home or landing) is added as the title only for home landings.
            if (eventName.equals("home")) {
                telemetryData.put("title", type);
            }
            referralInfo.put("landing_page", eventName);
            referralInfo.put("path", data);

            Set<String> queryParameters = data.getQueryParameterNames();
            // A link with no query parameters, or with parameters but no utm_source, sends nothing
            // and leaves the stored referral as it is.
            if (queryParameters.size() > 0) {
                if (queryParameters.contains("utm_source")) {
                    String utmSource = data.getQueryParameter("utm_source");
                    // A utm_source that is empty or the text null also ends the method without
                    // sending, as in startOfflineActivity.
                    if (utmSource == null || TextUtils.isEmpty(utmSource) || utmSource.equalsIgnoreCase("null")) {
                        return;
                    }
                    for (String key : queryParameters) {
                        telemetryData.put(key, data.getQueryParameter(key));
                    }
                    Log.d("utm_check", "clearing from splash");
                    // Earlier referral data and campaign params are cleared before this URL is
                    // stored, so attribution belongs to the latest link.
                    DeviceInfo.clearReferral(getApplicationContext());
                    Telemetry.setCampaignParams("", "", "", "");
                    DeviceInfo.setReferralUrl(data.toString());
                    Telemetry.sendEvent(this, "REFERRAL_SOURCE", eventName, metaData, metaDataKey, 0, "success", "", telemetryData, 0, referralInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
