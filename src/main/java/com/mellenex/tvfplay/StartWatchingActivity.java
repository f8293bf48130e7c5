/*
 * Shows the screen a newly registered user sees after the verification email is sent, signs that
 * user in, and also handles an email-verification deep link. onCreate reads the intent extras
 * before building the views. If the launch target holds the verification path, a blocking dialog
 * opens, the old push registration is logged out, and only after that succeeds is the token
 * verified and the local session cleared. A successful verification shows a notice, then reopens
 * UserConnectActivity after two seconds. The start-watching button signs in and caches the
 * profile, then routes through the SVOD data observed from the view model. That route leads to
 * payment, MainActivity, or a language and tab-bar fetch that ends by returning RESULT_OK to the
 * caller.
 */
package com.mellenex.tvfplay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.mellenex.tvfplay.payment.PaymentActivity;

import customobjects.responces.DefaultResponse;
import customobjects.responces.LanguagePreference;
import customobjects.responces.SignIn;
import customobjects.responces.maintab.MainTabResponse;
import customobjects.responces.svod.SVODData;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ActionCallback;
import unnamed.ClipPreferencesActivity;
import unnamed.DeviceInfo;
import unnamed.DownloadDatabase;
import unnamed.HangOnDialog;
import unnamed.NotifyUserDialog;
import unnamed.SvodViewModel;
import unnamed.Telemetry;
import unnamed.UserDataCache;
import unnamed.DeviceInfo2;
import unnamed.MessageDialog;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.UserPreferences;
import utilities.rest.RetryCallback;
import utilities.rest.RxApiClient;

/**
 * Implements MessageDialog.Listener so that the action button of the verification-failure dialog
 * leads back to UserConnectActivity through onActionClicked.
 */
public class StartWatchingActivity extends ClipPreferencesActivity implements MessageDialog.Listener {
    /**
     * Shared by the logout/verify chain and the sign-in flow. It stays null until one of them
     * creates it, which is why the verification paths check for null before dismissing.
     */
    HangOnDialog progressDialog;
    TextView verificationSentText;
    LinearLayout startWatchingButton;
    ScrollView rootScrollView;
    String email;
    String password;
    /**
     * Compared with "selected" after sign-in to decide whether the email is stored for
     * remember-me.
     */
    String isRemembered;
    /**
     * Both colors are loaded in readIntentExtras and picked by showMessage according to the
     * message type.
     */
    int successColor;
    int failureColor;
    /**
     * Deep-link or target string from the intent. It decides whether the verification flow runs,
     * supplies the token, selects the device-page telemetry source, and is forwarded to the next
     * screen or returned to the caller.
     */
    String launchTargetActivity;
    private SvodViewModel viewModel;

    /**
     * Runs only for a launch target containing "user/emailverification/". It records the deep link
     * and then starts the logout that leads into verifyEmail.
     */
    private void handleEmailVerification() {
        // Email verification deep link
        if (launchTargetActivity != null && launchTargetActivity.contains("user/emailverification/")) {
            trackDeepLink();
            logoutOldRegistration();
        }
    }

    /**
     * Reached only from the successful logout response, while the verifying dialog is still
     * showing. Each branch below dismisses that dialog before it reports anything.
     */
    private void verifyEmail(String token) {
        if (!AppUtils.isNetworkConnected(this)) {
            if (progressDialog != null && progressDialog.isVisible()) progressDialog.dismiss();
            showMessage("failure", getString(R.string.global_request_timeout_message), 0);
            return;
        }

        RxApiClient.instance.getUrlHost().verifyUser(token).enqueue(new Callback<DefaultResponse>() {
            // Captured when the callback object is built, just before enqueue, so every duration
            // logged below measures the request round trip.
            long startTime = System.currentTimeMillis();

            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                try {
                    if (progressDialog != null && progressDialog.isVisible()) {
                        progressDialog.dismiss();
                    }

                    // UI work is skipped once the activity is finishing, but the HTTP-error
                    // telemetry after this block still runs.
                    if (!isFinishing()) {
                        DefaultResponse resp = response.body();
                        if (resp != null) {
                            // On success the user sees the verified notice, and two seconds later
                            // the app task restarts at UserConnectActivity.
                            if (resp.getStatus().equals("success")) {
                                showMessageAndGoToUserConnect(getString(R.string.signin_verified));
                                Telemetry.logEvent(getApplicationContext(), "EMAIL_VERIFICATION",
                                        "EMAIL_VERIFICATION", "", "", System.currentTimeMillis() - startTime, "success", "");
                            } else {
                                // The failure dialog's action calls back into onActionClicked,
                                // which also opens UserConnectActivity.
                                MessageDialog f = MessageDialog.newInstance(resp.getMessage(), "LOGIN", false);
                                f.show(getSupportFragmentManager(), MessageDialog.class.getName());
                                // The telemetry message prefers the English text from the error
                                // data and falls back to the plain response message.
                                Telemetry.logEventObjects(getApplicationContext()
                                        , "EMAIL_VERIFICATION"
                                        , "EMAIL_VERIFICATION", "", ""
                                        , System.currentTimeMillis() - startTime
                                        , "failure", new JSONObject()
                                                .put("message", resp.getErrorData() != null ? resp.getErrorData().getEnMessage() : resp.getMessage())
                                                .put("component_name", "EMAIL_VERIFICATION"), null);
                            }
                        } else {
                            // A missing body, such as one from an unsuccessful HTTP response, is
                            // reported as a request timeout.
                            showMessage("failure", getString(R.string.global_request_timeout_message), 0);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions here, including a checked JSONException from building the event,
                    // end in the generic timeout message.
                    e.printStackTrace();
                    showMessage("failure", getString(R.string.global_request_timeout_message), 0);
                }

                // Error-status telemetry is logged apart from the branches above, so it is
                // recorded even when the UI was skipped.
                if (response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(getApplicationContext(), response);
                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "EMAIL_VERIFICATION", "get");
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                // Network or conversion failure: the dialog is closed and the failure is logged
                // with code -1, since there is no HTTP status.
                if (progressDialog != null && progressDialog.isVisible()) progressDialog.dismiss();
                showMessage("failure", getString(R.string.global_request_timeout_message), 0);
                Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "EMAIL_VERIFICATION", "get");
            }

        });
    }

    /**
     * Shows the completion notice and waits two seconds before navigating. Ticks arrive every
     * second but are ignored, so only onFinish matters.
     */
    private void showCompleteAndNavigate(String message) {
        NotifyUserDialog dialog = NotifyUserDialog.newInstance(message);
        dialog.show(getSupportFragmentManager(), NotifyUserDialog.class.getName());
        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    // For a target ending in the device path, the target is forwarded in the
                    // bundle and telemetry records DEVICE_PAGE. Any other target sends an empty
                    // bundle and records START_WATCHING_PAGE.
                    if (launchTargetActivity != null && launchTargetActivity.endsWith("app.example/device")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("launch_target_activity", launchTargetActivity);
                        navigateAfterSignIn(bundle);
                        Telemetry.logEventDelegate(getApplicationContext(), "REGISTRATION_VIEW",
                                "CLICK_START_WATCHING", "", "", 0,
                                "success", "", new JSONObject().put("source", "DEVICE_PAGE"));
                    } else {
                        navigateAfterSignIn(new Bundle());
                        Telemetry.logEventDelegate(getApplicationContext(), "REGISTRATION_VIEW",
                                "CLICK_START_WATCHING", "", "", 0,
                                "success", "", new JSONObject().put("source", "START_WATCHING_PAGE"));
                    }
                } catch (Exception ignore) {
                }
            }
        }.start();
    }

    /**
     * Same two-second notice-then-act pattern as showCompleteAndNavigate, but it ends in
     * openUserConnect.
     */
    private void showMessageAndGoToUserConnect(String message) {
        NotifyUserDialog dialog = NotifyUserDialog.newInstance(message);
        dialog.show(getSupportFragmentManager(), NotifyUserDialog.class.getName());
        new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                openUserConnect();
            }
        }.start();
    }


    /**
     * Reached only when the screen was started with from_activity 11228. The preferred language is
     * saved only on a "success" status. Whatever the outcome, the tab bar is then loaded and the
     * result returned, so the caller always gets RESULT_OK from this path.
     */
    private void fetchLanguagePreference() {
        RxApiClient.instance.getUrlHost().getPrefLang().enqueue(new Callback<LanguagePreference>() {
            long startTime = System.currentTimeMillis();

            @Override
            public void onResponse(Call<LanguagePreference> call, Response<LanguagePreference> response) {
                try {
                    LanguagePreference languagePreference = response.body();
                    if (languagePreference != null) {
                        if (languagePreference.getStatus().equals("success")) {
                            DeviceInfo2.saveLanguage(getApplicationContext(), languagePreference.getPrefLangCode());
                        }
                    }
                } catch (Exception ignore) {
                }

                if (response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(getApplicationContext(), response);
                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "LOCALE_MODULE", "get");
                }

                // Runs after both the success and the error paths, so a failed language lookup
                // does not stop the chain.
                loadTabBar(() -> returnResult());
            }

            @Override
            public void onFailure(Call<LanguagePreference> call, Throwable t) {
                Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LOCALE_MODULE", "get");
                loadTabBar(() -> returnResult());
            }

        });
    }

    /**
     * Called right after the verification request is enqueued. It wipes local login state
     * (cookies, the search_query_history preference, the Facebook login session and the user data
     * cache) while that request is in flight.
     */
    private void clearSessionData() {
        clearSavedEpisodeData();
        AppUtils.clearAllCookies();
        UserPreferences.getInstance(this).clearPreferenceAndHistory("search_query_history");
        LoginManager.getInstance().logOut();
        UserDataCache.getInstance(this).clear();
    }

    /**
     * NEW_TASK with CLEAR_TASK drops the whole current task. The extra tells UserConnectActivity
     * it was opened from this flow, and the animation is turned off.
     */
    private void openUserConnect() {
        Intent intent = new Intent(this, UserConnectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("FROM_USER_CONNECT_DIALOG", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onActionClicked() {
        openUserConnect();
    }

    /**
     * When the screen was started with from_activity 11228, the caller receives RESULT_CANCELED.
     * Otherwise UserConnectActivity is started with CLEAR_TOP, which clears the activities above
     * an existing instance of it in the task.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("from_activity") && getIntent().getIntExtra("from_activity", 0) == 11228) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Intent intent = new Intent(this, UserConnectActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        // The dismiss event is logged in both branches. The checked JSONException from put is
        // swallowed.
        try {
            Telemetry.logEventDelegate(getApplicationContext(), "REGISTRATION_VIEW", "DISMISS_START_WATCHING",
                    "", "", 0, "success", "", new JSONObject().put("source", "START_WATCHING_PAGE"));
        } catch (Exception e) {

        }

    }

    /**
     * The order matters: readIntentExtras fills email and launchTargetActivity, which initViews
     * and handleEmailVerification read. The extras bundle is dereferenced directly, so this
     * activity expects to be started with extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_watching);

        readIntentExtras();

        initViews();
        getIntent().getExtras().getString("lang_ids");

        handleEmailVerification();

        // Assigned at the end of onCreate, which completes before onResume and before any click or
        // network callback can reach navigateAfterSignIn.
        viewModel = ViewModelProviders.of(this).get(SvodViewModel.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SVOD data is requested on every resume, not only after sign-in.
        viewModel.fetchSvodData(this);
    }

    /**
     * Copies the credentials, remember flag and launch target out of the intent, and resolves the
     * two snackbar colors.
     */
    private void readIntentExtras() {
        UserPreferences.getInstance(this);
        Bundle data = getIntent().getExtras();
        email = data.getString("EMAIL");
        password = data.getString("PASSWORD");
        isRemembered = data.getString("IS_REMEMBERED");
        successColor = ContextCompat.getColor(this, R.color.onyx);
        failureColor = ContextCompat.getColor(this, R.color.candy_apple_red);
        launchTargetActivity = data.getString("launch_target_activity");
    }

    /**
     * The deep-link event is logged only when the link has no utm_source parameter; any exception
     * is printed and ignored.
     */
    private void trackDeepLink() {
        try {
            if (!launchTargetActivity.contains("utm_source"))
                Telemetry.logEventDelegate(getApplicationContext(), "DEEPLINK", "EMAIL_VERIFICATION_PAGE", "", "", 0, "success", "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the launch target to the caller that started this screen for a result, then closes
     * it.
     */
    private void returnResult() {
        Intent i = new Intent();
        i.putExtra("launch_target_activity", launchTargetActivity);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Binds the views and fills the "{email}" placeholder with the email, or with a generic phrase
     * when no email was passed.
     */
    private void initViews() {
        rootScrollView = (ScrollView) findViewById(R.id.root_parent);
        verificationSentText = (TextView) findViewById(R.id.weve_sent_a_verific);
        verificationSentText.setText(getString(R.string.signin_we_sent_verification_link).replace("{email}", email == null ? getString(R.string.signin_your_email_address) : email));
        startWatchingButton = (LinearLayout) findViewById(R.id.btn_start_watching);
        startWatchingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an email there is nothing to sign in with, so the user is sent to
                // EmailActivity and this screen closes.
                if (email == null) {
                    Intent i = new Intent(StartWatchingActivity.this, EmailActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    signIn(email, password);
                }
            }
        });
    }

    // Logs out the previous registration, then verifies the email from the deep link
    private void logoutOldRegistration() {
        // The dialog is made non-cancelable so the user cannot dismiss it while logout and
        // verification run. Without a network connection only the timeout message is shown.
        if(AppUtils.isNetworkConnected(this)) {
            progressDialog = HangOnDialog.newInstance(-1, getString(R.string.global_verifying), false);
            progressDialog.setCancelable(false);
            progressDialog.show(getSupportFragmentManager(), HangOnDialog.class.getName());

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // The previously stored registration token, or "" when none was saved, is sent to the
            // push logout endpoint.
            String oldToken= pref.getString("old_registration_token", "");

            RxApiClient.instance.getUrlHost().gcmLogout(oldToken).enqueue(new Callback<DefaultResponse>() {
                long startTime = System.currentTimeMillis();

                @Override
                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                    try {
                        if (!isFinishing()) {
                            DefaultResponse resp = response.body();
                            if (resp != null) {
                                if (resp.getStatus().equals("success")) {
                                    // The token is the text after the verification path. For
                                    // example, ".../user/emailverification/abc123" splits into two
                                    // parts, and part [1] is "abc123". The dialog stays open until
                                    // verifyEmail's response dismisses it.
                                    String token = launchTargetActivity.split("user/emailverification/")[1];
                                    verifyEmail(token);
                                    // Local session data is cleared only after a successful
                                    // logout, and after verification has been started.
                                    clearSessionData();
                                    JSONObject eventInfo = new JSONObject();
                                    eventInfo.put("source", "EMAIL_VERIFICATION_PAGE");
                                    Telemetry.logEventDelegate(getApplicationContext(), "LOGOUT"
                                            , "AUTO_LOGOUT", "", "", System.currentTimeMillis() - startTime,
                                            "success", "", eventInfo);
                                } else {
                                    // A non-success logout stops the chain: verification never
                                    // runs. The failure is recorded in Crashlytics, Firebase
                                    // Analytics and telemetry.
                                    if (progressDialog != null && progressDialog.isVisible())
                                        progressDialog.dismiss();
                                    showMessage("failure", getString(R.string.global_request_timeout_message), 0);
                                    JSONObject eventInfo = new JSONObject();
                                    eventInfo.put("source", "EMAIL_VERIFICATION_PAGE");
                                    FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "LOGOUT");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("screen_name", "EMAIL_VERIFICATION_PAGE");
                                    FirebaseAnalytics.getInstance(StartWatchingActivity.this).logEvent("screen_open", bundle);
                                    Telemetry.logEventDelegate(getApplicationContext(), "LOGOUT"
                                            , "AUTO_LOGOUT", "", "", System.currentTimeMillis() - startTime,
                                            "failure", resp.getErrorData() != null ? resp.getErrorData().getEnMessage() : resp.getMessage(), eventInfo);
                                }
                            } else {
                                // A missing body is treated like a timeout, and verification is
                                // not attempted.
                                if (progressDialog != null && progressDialog.isVisible())
                                    progressDialog.dismiss();
                                showMessage("failure", getString(R.string.global_request_timeout_message), 0);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including one from reading the token, closes the dialog
                        // and shows the timeout message.
                        if (progressDialog != null && progressDialog.isVisible())
                            progressDialog.dismiss();
                        showMessage("failure", getString(R.string.global_request_timeout_message), 0);
                    }
                    // Error-status telemetry for the logout endpoint, logged apart from the
                    // branches above.
                    if (response != null && !response.isSuccessful()) {
                        String errorMessage = AppUtils.getErrorMessage(getApplicationContext(), response);
                        Telemetry.logFailure(getApplicationContext()
                                , "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime
                                , "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "LOGOUT", "post");
                    }
                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                    // On transport failure the dialog is closed and the user is told. Both
                    // telemetry calls record the throwable's message.
                    try {
                        if (progressDialog != null && progressDialog.isVisible())
                            progressDialog.dismiss();
                        showMessage("failure", getString(R.string.global_request_timeout_message), 0);
                        Telemetry.logEventDelegate(getApplicationContext(), "LOGOUT"
                                , "LOGOUT", "", "", System.currentTimeMillis() - startTime,
                                "failure", t.getMessage(), new JSONObject().put("source", "EMAIL_VERIFICATION_PAGE"));
                    } catch (Exception ignore) {
                    }
                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LOGOUT", "post");
                }
            });
        }else{
            showMessage("failure", getString(R.string.global_request_timeout_message), 0);
        }
    }

    /**
     * Signs in with the passed credentials plus fixed client values, the device id, the stored UTM
     * parameters and the old registration token. RetryCallback receives the "LOGIN" name and a
     * type parameter.
     */
    private void signIn(String email, String password) {
        if(AppUtils.isNetworkConnected(this)) {
            progressDialog = HangOnDialog.newInstance(-1, getString(R.string.global_hang_on), false);
            progressDialog.show(getSupportFragmentManager(), HangOnDialog.class.getName());

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            String oldToken = pref.getString("old_registration_token", "");
            // Only whether the token is empty is logged, never its value.
            Log.d("TokenCheck","token is ==> " + (oldToken.isEmpty() ? "empty" : "set"));

            Call<SignIn> callback = RxApiClient.instance.getUrlHost().signIn(email, password, "ACMESTUDIO", 0, "general", DeviceInfo.getDeviceId(this), "START_WATCHING_PAGE", AppStateManager.getInstance().getUtmParamsMap(), oldToken);
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "ACME");

            callback.enqueue(new RetryCallback<SignIn>(getApplicationContext(), "LOGIN", params) {
                long startTime = System.currentTimeMillis();

                @Override
                public void onResponse(Call<SignIn> call, Response<SignIn> response) {

                    // When the RetryCallback base reports that it handled the response, this
                    // method stops at once and leaves the dialog to it.
                    if (super.handleResponse(call, response)) return;

                    // progressDialog was created just above, before enqueue, so it is non-null
                    // here.
                    progressDialog.dismiss();
                    try {
                        // The guest cookie is cleared before the body is read, whether or not the
                        // login status is success.
                        AppUtils.clearGuestCookie(getBaseContext());
                        SignIn user = response.body();
                        // A null body or null status throws inside this try and ends in the
                        // generic error message below.
                        if (user.getStatus().equals("success")) {

                            // The whole sign-in body is cached as JSON under "profile_api" in the
                            // download database, which is opened and closed around the write.
                            Gson gson = new Gson();
                            String json = gson.toJson(response.body());
                            DownloadDatabase dbCache = new DownloadDatabase(getApplicationContext());
                            dbCache.open();
                            dbCache.cacheApiResponse("profile_api", json);
                            dbCache.close();

                            UserPreferences userPreferences = UserPreferences.getInstance(StartWatchingActivity.this);
                            // The stored profile name joins the first and last names with one
                            // space, e.g. "Ana" and "Ray" become "Ana Ray".
                            userPreferences.setProfileName(user.getProfileBean().getFirstName() + " " + user.getProfileBean().getLastName());
                            userPreferences.setProfileEmail(user.getProfileBean().getEmail());

                            // The email is remembered only when isRemembered equals "selected";
                            // otherwise an empty string is saved.
                            AppUtils.saveRememberMeCache(StartWatchingActivity.this, isRemembered.equals("selected") ? email : "");

                            // Navigation happens two seconds after this notice, through
                            // navigateAfterSignIn.
                            showCompleteAndNavigate(getString(R.string.signin_registration_complete));
                        } else {
                            showMessage("failure", user.getMessage(), 0);
                            Telemetry.logEventDelegate(getApplicationContext(), "REGISTRATION_VIEW",
                                    "CLICK_START_WATCHING", "", "", 0,
                                    "failure", user.getErrorData() != null ? user.getErrorData().getEnMessage() : user.getMessage(), new JSONObject().put("source", "START_WATCHING_PAGE"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage("failure", getString(R.string.global_something_went_wrong_internet), 0);
                        try {
                            Telemetry.logEventDelegate(getApplicationContext(), "REGISTRATION_VIEW",
                                    "CLICK_START_WATCHING", "", "", 0,
                                    "failure", e.getMessage(), new JSONObject().put("source", "START_WATCHING_PAGE"));
                        } catch (Exception ignore) {
                        }
                    }

                    // Error-status telemetry for the login endpoint runs after the UI handling.
                    if (response != null && !response.isSuccessful()) {
                        String errorMessage = AppUtils.getErrorMessage(getApplicationContext(), response);
                        Telemetry.logFailure(getApplicationContext()
                                , "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime
                                , "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "LOGIN", "post");
                    }

                }

                @Override
                public void onFailure(Call<SignIn> call, Throwable t) {
                    // The same handoff as in onResponse: the base class may take over the failure
                    // before this code runs.
                    if (super.handleFailure(call, t)) return;

                    progressDialog.dismiss();
                    showMessage("failure", getString(R.string.global_something_went_wrong_internet), 0);
                    try {
                        Telemetry.logEventDelegate(getApplicationContext(), "REGISTRATION_VIEW",
                                "CLICK_START_WATCHING", "", "", 0,
                                "failure", t.getMessage(), new JSONObject().put("source", "START_WATCHING_PAGE"));
                    } catch (Exception ignore) {
                    }
                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LOGIN", "post");
                }

            });
        }else{
            showMessage("failure", getString(R.string.global_something_went_wrong_internet), 0);
        }
    }

    /**
     * A "success" type uses the onyx color; any other type, not just "failure", uses the red
     * color.
     */
    public void showMessage(String type, String message, int duration) {
        if (type.equals("success")) {
            AppUtils.showColoredSnackbar(this, rootScrollView, message, successColor, duration);
        } else {
            AppUtils.showColoredSnackbar(this, rootScrollView, message, failureColor, duration);
        }
    }

    /**
     * Resets and refetches the SVOD data, registers the FCM token, then routes on each non-null
     * SVOD value. Null values are ignored, so routing waits for the next emission. The observer is
     * bound to this activity's lifecycle.
     */
    private void navigateAfterSignIn(Bundle bundle) {
        viewModel.reset();
        viewModel.fetchSvodData(this);
        AppStateManager.getInstance().registerFcmToken(this);
        viewModel.getSvodData(this).observe(this, new Observer<SVODData>() {
            @Override
            public void onChanged(SVODData svodData) {
                if (svodData != null) {
                    // A subscribed user, or one for whom SVOD does not apply, goes to
                    // openNextScreen. An unsubscribed user goes to payment.
                    if (svodData.getSvodApplicable()) {
                        if (svodData.getSubscribed()) {
                            openNextScreen();

                        } else {
                            Intent intent;
                            // A non-empty welcome URL opens PaymentWelcomeActivity with that URL;
                            // otherwise PaymentActivity opens directly.
                            if (svodData.getSvodWelcomeUrl() != null && !svodData.getSvodWelcomeUrl().equals("")) {
                                intent = new Intent(StartWatchingActivity.this, PaymentWelcomeActivity.class);
                                intent.putExtra("welcomeURL", svodData.getSvodWelcomeUrl());
                                intent.putExtra("sourcePage", "REGISTRATION_VIEW");

                            } else {
                                intent = new Intent(StartWatchingActivity.this, PaymentActivity.class);
                            }
                            intent.putExtra("is_from_sign_up", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            String launchTargetActivity = StartWatchingActivity.this.launchTargetActivity;
                            if (launchTargetActivity != null) {
                                intent.putExtra("launch_target_activity", launchTargetActivity);
                            }

                            // The bundle's extras are added last. In the device-page case it
                            // carries the same launch_target_activity key and value set just
                            // above.
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();

                        }
                    } else {
                        openNextScreen();
                    }
                }
            }

            private void openNextScreen() {
                // A screen started with from_activity 11228 hands control back through the
                // language, tab-bar and result chain. Otherwise MainActivity replaces the whole
                // task.
                if (getIntent().hasExtra("from_activity") && getIntent().getIntExtra("from_activity", 0) == 11228) {
                    fetchLanguagePreference();
                } else {
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    intent.putExtra("is_from_sign_up", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    String launchTargetActivity = StartWatchingActivity.this.launchTargetActivity;
                    if (launchTargetActivity != null) {
                        intent.putExtra("launch_target_activity", launchTargetActivity);
                    }

                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        });

    }


    /**
     * Has the public void (View) signature a layout click handler needs, and simply reuses the
     * back-press logic.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    /**
     * Fetches settings, then the main tab bar. It stores the tab data only on a "success" status
     * and stores null in every other case. The callback runs exactly once, after either the
     * response or the failure.
     */
    private void loadTabBar(final ActionCallback callback) {

        AppStateManager.getInstance().fetchSettings(getApplicationContext());

        final long startTime = System.currentTimeMillis();
        Call<MainTabResponse> callBack = RxApiClient.instance.getUrlHost().getMainTabs();
        callBack.enqueue(new Callback<MainTabResponse>() {
            @Override
            public void onResponse(Call<MainTabResponse> call, Response<MainTabResponse> response) {
                if (response != null) {
                    MainTabResponse mainTabResponse = response.body();
                    if (mainTabResponse != null && mainTabResponse.getStatus().equalsIgnoreCase("success")) {
                        AppStateManager.getInstance().setTabBarData(mainTabResponse.getTabBarData());
                    } else {
                        AppStateManager.getInstance().setTabBarData(null);
                    }
                } else {
                    AppStateManager.getInstance().setTabBarData(null);
                }

                // Error-status telemetry is logged before the callback, so it is recorded before
                // the activity finishes in returnResult.
                if (response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(getApplicationContext(), response);
                    Telemetry.logFailure(getApplicationContext()
                            , "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime
                            , "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "TAB_BAR_V2", "get");

                }
                callback.onComplete();
            }

            @Override
            public void onFailure(Call<MainTabResponse> call, Throwable t) {
                // On transport failure the tab data is cleared as well, so stale tabs are not
                // kept.
                Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "TAB_BAR_V2", "get");
                AppStateManager.getInstance().setTabBarData(null);
                callback.onComplete();
            }
        });
    }

}
