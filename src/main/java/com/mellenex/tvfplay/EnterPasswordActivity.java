/*
 * Signs in a returning user with the email passed in the launch intent and a typed password, then
 * routes them to the next screen. onCreate reads the optional launch target, wires the views and
 * fills the screen from the intent extras. A successful signIn chains fetchLanguagePreference,
 * fetchTabBar and cacheUsername, which ends in navigateAfterLogin; that method watches the
 * subscription data in the shared SvodViewModel and starts the next activity. When the launch
 * target is the device page, the language and tab-bar steps are skipped and navigation starts
 * straight from the sign-in callback. The forgot-password link posts a reset request for the same
 * email, and results are shown through the sliding notification banner.
 */
package com.mellenex.tvfplay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.mellenex.tvfplay.payment.PaymentActivity;

import customobjects.responces.ForgotPassword;
import customobjects.responces.LanguagePreference;
import customobjects.responces.SignIn;
import customobjects.responces.maintab.MainTabResponse;
import customobjects.responces.svod.SVODData;

import customview.font.AvenirMediumEditText;
import customview.font.AvenirMediumTextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.Telemetry;
import unnamed.DeviceInfo;
import unnamed.HangOnDialog;
import unnamed.DeviceInfo2;
import unnamed.BaseActivity;
import unnamed.SvodViewModel;
import unnamed.DownloadDatabase;

import utilities.AppStateManager;
import utilities.Logger;
import utilities.UserPreferences;
import utilities.AppUtils;
import utilities.rest.RetryCallback;

public class EnterPasswordActivity extends BaseActivity {

    /**
     * Set from the EMAIL extra in handleIntent and used in three places: as the sign-in name, as
     * the forgot-password address, and as the username that cacheUsername compares and stores.
     */
    String email;
    String firstName;
    /**
     * Compared with "selected" after a successful sign-in; any other value stores an empty
     * remember-me entry instead of the email.
     */
    String isRemembered;
    /**
     * Created in readLaunchTarget, which onCreate runs before any click can reach signIn or
     * sendForgotPassword and show it.
     */
    HangOnDialog loadingDialog;
    RelativeLayout signInContainer;
    LinearLayout signInButton;
    TextView welcomeBackText;
    TextView forgotPasswordLink;
    TextView showHideLabel;
    AvenirMediumEditText passwordEditText;
    TextView notificationMessage;
    /**
     * Optional extra that is forwarded to the next activity and, when it ends with the device-page
     * suffix, switches sign-in to the shorter path.
     */
    String launchTargetActivity;
    /**
     * Sent with the sign-in request and its telemetry; it stays ONBOARD unless readLaunchTarget
     * sees the device-page suffix.
     */
    String sourcePage = "ONBOARD";
    /**
     * Obtained in onCreate and shared by fetchTabBar, signIn and navigateAfterLogin, so the
     * subscription data that fetchSvod requests is the same LiveData that navigateAfterLogin
     * observes.
     */
    private SvodViewModel authViewModel;

    /**
     * Dims the sign-in button to half opacity while the field is blank. The button stays
     * clickable, and submitPassword itself ignores blank input. This watcher is attached only
     * between onResume and onPause.
     */
    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Trimming makes whitespace count as empty: "  " trims to "" and gives alpha 0.5,
            // while " a" gives full opacity.
            if (charSequence.toString().trim().equals("")) {
                signInButton.setAlpha(0.5f);
            } else {
                signInButton.setAlpha(1f);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    /**
     * Posts a reset request for emailAddress only when the network is up; otherwise it shows the
     * generic failure banner and sends nothing. The server's status then decides the banner:
     * "success" shows the server message on the dark background, and any other status shows it in
     * red.
     */
    private void sendForgotPassword(final String emailAddress) {
        if (AppUtils.isNetworkConnected(this)) {
            loadingDialog.show(getSupportFragmentManager(), HangOnDialog.class.getName());
            Call<ForgotPassword> call = RetryCallback.forgotPassword(emailAddress);
            call.enqueue(new RetryCallback<ForgotPassword>(getApplicationContext(), "FORGOT_PASSWORD", new HashMap<String, Object>()) {

                // Set when the callback is built, just before enqueue, so every duration logged
                // below spans the whole request.
                long startTime = System.currentTimeMillis();

                @Override
                public void onFailure(Call<ForgotPassword> call, Throwable t) {

                    // When the base callback's handleFailure returns true, this returns before
                    // dismissing the dialog or logging anything.
                    if (super.handleFailure(call, t))
                        return;
                    loadingDialog.dismiss();
                    Telemetry.logEvent(getApplicationContext(), "FORGOT_PASSWORD", "FORGOT_PASSWORD", "", "", System.currentTimeMillis() - startTime, "failure", t.getMessage());
                    showNotification("failure", getString(R.string.global_something_went_wrong_internet), 4000);
                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "FORGOT_PASSWORD", "post");
                }

                @Override
                public void onResponse(Call<ForgotPassword> bCall, Response<ForgotPassword> r) {

                    if (super.handleResponse(bCall, r))
                        return;
                    loadingDialog.dismiss();
                    // A null body, as Retrofit gives for a non-2xx response, or a null status
                    // throws inside this try and lands in the catch, which shows the generic
                    // banner.
                    try {

                        ForgotPassword forgotPasswordResponse = r.body();
                        if (forgotPasswordResponse.getStatus().equals("success")) {
                            Telemetry.logEvent(getApplicationContext(), "FORGOT_PASSWORD", "FORGOT_PASSWORD", "", "", System.currentTimeMillis() - startTime, "success", "");
                            showNotification(forgotPasswordResponse.getStatus(), forgotPasswordResponse.getMessage(), 4000);
                        } else {
                            showNotification("failure", forgotPasswordResponse.getMessage(), 4000);
                            // Telemetry prefers the English text from the error data and falls
                            // back to the plain message when there is no error data.
                            Telemetry.logEvent(getApplicationContext(), "FORGOT_PASSWORD", "FORGOT_PASSWORD", "", "", System.currentTimeMillis() - startTime, "failure", forgotPasswordResponse.getErrorData() != null ? forgotPasswordResponse.getErrorData().getEnMessage() : forgotPasswordResponse.getMessage());
                        }
                    } catch (Exception e) {
                        Telemetry.logEvent(getApplicationContext(), "FORGOT_PASSWORD", "FORGOT_PASSWORD", "", "", System.currentTimeMillis() - startTime, "failure", e.getMessage());
                        showNotification("failure", getString(R.string.global_something_went_wrong_internet), 4000);
                    }
                    // Runs after the banner is already shown, so an HTTP error both shows the
                    // generic banner and logs an API_ERROR with the status code and URL.
                    if (!r.isSuccessful()) {
                        String errorString = AppUtils.getErrorMessage(getApplicationContext(), r);
                        Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", errorString, r.code(), bCall.request().url().toString(), "FORGOT_PASSWORD", "post");
                    }
                }
            });
        } else {
            showNotification("failure", getString(R.string.global_something_went_wrong_internet), 4000);
        }
    }

    private void setShowHideText(String text) {
        showHideLabel.setText(text);
    }


    /**
     * Stores the server's preferred language code. Both the failure path and the response path
     * then continue to fetchTabBar, so a language problem does not stop the login flow.
     */
    private void fetchLanguagePreference() {
        RetryCallback.getLanguagePreference().enqueue(new Callback<LanguagePreference>() {
            long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(Call<LanguagePreference> call, Throwable t) {
                Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LOCALE_MODULE", "get");
                fetchTabBar();
            }

            @Override
            public void onResponse(Call<LanguagePreference> call, Response<LanguagePreference> r) {
                try {
                    LanguagePreference languagePreference = r.body();
                    // The language is saved only for a non-null body whose status is exactly
                    // "success"; otherwise the stored language is left as it was.
                    if (languagePreference != null && languagePreference.getStatus().equals("success")) {
                        DeviceInfo2.saveLanguage(getApplicationContext(), languagePreference.getPrefLangCode());
                    }
                } catch (Exception e) {
                    // the stored language stays unchanged
                }
                // Runs outside the try, so a non-2xx response is logged even when reading the body
                // threw.
                if (r != null && !r.isSuccessful()) {
                    String errorString = AppUtils.getErrorMessage(getApplicationContext(), r);
                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", errorString, r.code(), call.request().url().toString(), "LOCALE_MODULE", "get");
                }
                fetchTabBar();

            }
        });
    }

    /**
     * Starts the settings fetch and the subscription fetch without waiting for either, then
     * requests the tab bar. Its result, or null on any failure, is stored in AppStateManager
     * before cacheUsername continues the flow.
     */
    private void fetchTabBar() {
        AppStateManager.getInstance().fetchSettings(this);
        authViewModel.fetchSvod(this);
        Call<MainTabResponse> tabBarResponseB = RetryCallback.getTabBar();
        final long startTime = System.currentTimeMillis();
        // The URL is read once from the request before enqueue, so both callbacks log the same
        // address.
        final String url = tabBarResponseB.request().url().toString();
        tabBarResponseB.enqueue(new Callback<MainTabResponse>() {
            @Override
            public void onFailure(Call<MainTabResponse> call, Throwable t) {
                try {
                    // On the language path this is where the sign-in loading dialog is closed;
                    // signIn leaves it open until here.
                    loadingDialog.dismiss();
                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, url, "TAB_BAR_V2", "get");
                } catch (Exception ignored) {
                }
                // Clearing the stored tab-bar data means a failed request leaves no tab-bar data
                // behind.
                AppStateManager.getInstance().setTabBarData(null);
                cacheUsername();

            }

            @Override
            public void onResponse(Call<MainTabResponse> call, Response<MainTabResponse> r) {
                try {
                    loadingDialog.dismiss();
                    // equalsIgnoreCase accepts any casing of "success", unlike the exact match
                    // used for the other responses in this class.
                    if (r != null && r.body() != null && r.body().getStatus().equalsIgnoreCase("success")) {
                        MainTabResponse mainTabResponse = r.body();
                        AppStateManager.getInstance().setTabBarData(mainTabResponse.getTabBarData());
                    } else {
                        AppStateManager.getInstance().setTabBarData(null);
                    }
                    if (r != null && !r.isSuccessful()) {
                        String errorString = AppUtils.getErrorMessage(getApplicationContext(), r);
                        Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", errorString, r.code(), url, "TAB_BAR_V2", "get");
                    }
                } catch (Exception ignored) {
                    AppStateManager.getInstance().setTabBarData(null);
                }
                // Sits outside the try, so the flow continues whether the tab bar was stored,
                // cleared or threw.
                cacheUsername();
            }
        });
    }

    /**
     * Ties a preference file to the signed-in user. If the stored username is empty or differs
     * from email, the whole file is cleared and then the new email is written, in two separate
     * apply calls with the clear first. For example, with "a@x" stored, signing in as "b@x" clears
     * the file and stores "b@x", while signing in as "a@x" again leaves it untouched.
     */
    private void cacheUsername() {
        SharedPreferences preferenceManager = getSharedPreferences("shared preferences content fileter", 0);
        final String username = preferenceManager.getString("usernmae", "");
        if (username.equals("") || !username.equals(email)) {
            preferenceManager.edit().clear().apply();
            preferenceManager.edit().putString("usernmae", email).apply();
        }
        navigateAfterLogin();
    }

    /**
     * Builds the loading dialog and reads the optional launch target; without extras the target
     * stays null and sourcePage stays ONBOARD.
     */
    private void readLaunchTarget() {
        loadingDialog = HangOnDialog.newInputInstance(128);
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data != null) {
            launchTargetActivity = data.getString("launch_target_activity");
            if (launchTargetActivity != null && launchTargetActivity.endsWith("app.example/device")) {
                sourcePage = "DEVICE_PAGE";
            }
        }
    }

    /**
     * A whitespace-only password is dropped silently. Any other password is sent untrimmed, so "
     * pw " is sent with its spaces.
     */
    private void submitPassword() {
        final String password = passwordEditText.getText().toString();
        if (!password.trim().equals(""))
            signIn(email, password);
    }

    /**
     * Looks up the views and wires them. The keyboard's Search or Done action and the sign-in
     * button both go through submitPassword, so both share the blank check.
     */
    private void bindViews() {
        notificationMessage = findViewById(R.id.notification_message);
        welcomeBackText = findViewById(R.id.welcome_back);
        signInContainer = findViewById(R.id.sign_in_container);
        forgotPasswordLink = findViewById(R.id.forgot_password_link);
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EnterPasswordActivity.this.sendForgotPassword(email);
            }
        });

        passwordEditText = findViewById(R.id.password_edittext_sign_in_container);
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                submitPassword();
                // Returning true marks the editor action as consumed; any other action returns
                // false and is handled as usual.
                return true;
            }
            return false;
        });

        signInButton = findViewById(R.id.btn_sign_in_sign_in_container);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPassword();
            }
        });

        showHideLabel = (AvenirMediumTextView) findViewById(R.id.show_hide_label_sign_in_container);
        showHideLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String setText;
                String status;
                // The toggle state is read from the label's current text. If the label reads
                // "show", the password becomes visible, the label switches to "hide" and telemetry
                // gets status "1"; otherwise the field is masked again with status "0".
                if (showHideLabel.getText().toString().equals(getString(R.string.global_show))) {
                    status = "1";
                    setText = getString(R.string.global_hide);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    status = "0";
                    setText = getString(R.string.global_show);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor back at the end of the text after the input type change.
                passwordEditText.setSelection(passwordEditText.getText().length());
                setShowHideText(setText);
                try {
                    Telemetry.logEventDelegate(getApplicationContext(), "LOGIN_VIEW", "PASSWORD_VISIBILITY", status, "", 0L, "success", "", new JSONObject()
                            .put("source", "ENTER_PASSWORD_PAGE"));
                } catch (JSONException e1) {
                    // Only the JSON put can throw here; if it does, this visibility event is not
                    // logged.
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls registerFcmToken, then observes the subscription LiveData with this activity as owner.
     * Null values are ignored, so navigation waits until fetchSvod delivers data. A non-null value
     * picks the destination: MainActivity when SVOD is not applicable or the user is subscribed;
     * PaymentWelcomeActivity with the welcome URL when it is applicable, unsubscribed and has a
     * non-empty URL; PaymentActivity otherwise.
     */
    private void navigateAfterLogin() {
        AppStateManager.getInstance().registerFcmToken(this);
        authViewModel.getSvodLiveData(this).observe(this, new Observer<SVODData>() {
            @Override
            public void onChanged(SVODData svodData) {
                if (svodData != null) {
                    Intent intent;
                    if (svodData.getSvodApplicable()) {
                        if (svodData.getSubscribed()) {
                            intent = new Intent(EnterPasswordActivity.this, MainActivity.class);
                        } else if (svodData.getSvodWelcomeUrl() != null && !svodData.getSvodWelcomeUrl().equals("")) {
                            intent = new Intent(EnterPasswordActivity.this, PaymentWelcomeActivity.class);
                            intent.putExtra("welcomeURL", svodData.getSvodWelcomeUrl());
                            intent.putExtra("sourcePage", "REGISTRATION_VIEW");
                        } else {
                            intent = new Intent(EnterPasswordActivity.this, PaymentActivity.class);
                        }
                    } else {
                        intent = new Intent(EnterPasswordActivity.this, MainActivity.class);
                    }
                    // NEW_TASK with CLEAR_TASK empties the back stack, so going back from the
                    // destination does not return to the password screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The launch target is forwarded only when it is present and non-empty.
                    if (launchTargetActivity != null && !TextUtils.isEmpty(launchTargetActivity)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("launch_target_activity", launchTargetActivity);
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Takes a View, so it serves as a click handler rather than the system back callback. It
     * finishes the activity with no exit animation.
     */
    public void onBackPressed(View v) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The order matters. The view model must exist before anything calls fetchSvod.
     * readLaunchTarget creates the dialog before bindViews wires the clicks that show it.
     * bindViews must run before handleIntent writes to the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password);
        authViewModel = ViewModelProviders.of(this).get(SvodViewModel.class);
        readLaunchTarget();
        bindViews();
        handleIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the watcher here, paired with adding it in onResume, keeps it attached at most
        // once.
        passwordEditText.removeTextChangedListener(passwordTextWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        passwordEditText.addTextChangedListener(passwordTextWatcher);
    }

    /**
     * Expects the launch extras to be present, since the bundle is read without a check. It
     * formats the first name into the welcome template, empties and masks the password field,
     * focuses it with the keyboard, and resets the label to "show" to match the masked state.
     */
    public void handleIntent() {
        Log.i("jkjkjk", "handleIntent================");
        Intent myIntent = getIntent();
        Bundle bundle = myIntent.getExtras();
        email = bundle.getString("EMAIL");
        firstName = bundle.getString("FIRST_NAME");
        isRemembered = bundle.getString("IS_REMEMBERED");
        welcomeBackText.setText(String.format(getResources().getString(R.string.signin_welcome), firstName));
        passwordEditText.setText("");
        signInContainer.setVisibility(View.VISIBLE);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.requestFocus();
        AppUtils.showKeyboard(this, passwordEditText);
        setShowHideText(getString(R.string.global_show));
    }


    /**
     * Sends the sign-in only when the network is up. The request carries the registration token
     * stored in the default preferences (empty if there is none), the device id, sourcePage and
     * the UTM parameters. The log records only whether the token is empty, not its value.
     */
    private void signIn(final String email, final String password) {

        if (AppUtils.isNetworkConnected(this)) {
            loadingDialog.show(getSupportFragmentManager(), HangOnDialog.class.getName());
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            String token = sharedPref.getString("old_registration_token", "");
            Log.d("TokenCheck", "token is ==> " + (TextUtils.isEmpty(token) ? "empty" : "present"));
            Call<SignIn> call = RetryCallback.signIn(email, password, "EXAMPLESTUDIO", 0, "general", DeviceInfo.getDeviceId(this), sourcePage, AppStateManager.getInstance().getUtmParamsMap(), token);
            HashMap<String, Object> additionalTelemetryData = new HashMap<>();
            additionalTelemetryData.put("type", "STUDIO");
            call.enqueue(new RetryCallback<SignIn>(getApplicationContext(), "LOGIN", additionalTelemetryData) {
                long startTime = System.currentTimeMillis();

                @Override
                public void onFailure(Call<SignIn> call, Throwable t) {

                    // When the base callback's handleFailure returns true, nothing below runs,
                    // including the dialog dismissal.
                    if (super.handleFailure(call, t))
                        return;
                    try {
                        loadingDialog.dismiss();

                        Telemetry.logEventDelegate(getApplicationContext(), "LOGIN", "STUDIO", "", "", System.currentTimeMillis() - startTime, "failure", t.getMessage(), new JSONObject().put("source", sourcePage).put("title", "DEFAULT"));
                        showNotification("failure", getString(R.string.global_something_went_wrong_internet), 4000);
                    } catch (Exception ignored) {
                    }
                    // Sits outside the try, so the API_ERROR record is written even if the banner
                    // or event logging threw.
                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LOGIN", "post");
                }

                @Override
                public void onResponse(Call<SignIn> bCall, Response<SignIn> r) {

                    if (super.handleResponse(bCall, r))
                        return;
                    try {
                        // A null body or a null status throws on the next line and goes to the
                        // catch, which dismisses the dialog and shows the generic banner.
                        SignIn result = r.body();
                        if (result.getStatus().equals("success")) {
                            Logger.logDisabled("TAG", "DEFECT 88 LOGIN source " + sourcePage + " -- " + AppUtils.getSessionState(getApplicationContext()));
                            // On success, this clears the guest cookie, logs a Firebase login
                            // event with method STUDIO, and caches the whole response as JSON
                            // under "profile_api". The database is opened and closed around that
                            // one write.
                            AppUtils.clearGuestCookie(getApplicationContext());
                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.METHOD, "STUDIO");
                            FirebaseAnalytics.getInstance(EnterPasswordActivity.this).logEvent("login", params);
                            String jsonString = new Gson().toJson(r.body());
                            DownloadDatabase downloadDatabase = new DownloadDatabase(EnterPasswordActivity.this);
                            downloadDatabase.open();
                            downloadDatabase.cacheApiResponse("profile_api", jsonString);
                            downloadDatabase.close();

                            UserPreferences preferenceManager = UserPreferences.getInstance(EnterPasswordActivity.this);
                            // The stored profile name is the first and last name joined by one
                            // space.
                            preferenceManager.setProfileName(result.getProfileBean().getFirstName() + " " + result.getProfileBean().getLastName());
                            preferenceManager.setProfileEmail(result.getProfileBean().getEmail());
                            AppUtils.saveRememberMeCache(EnterPasswordActivity.this, isRemembered.equals("selected") ? email : "");
                            // Device-page path: it requests subscription data, starts observing it
                            // and closes the dialog here. The other path leaves the dialog open
                            // until fetchTabBar's callback.
                            if (launchTargetActivity != null && launchTargetActivity.toLowerCase().endsWith("app.example/device")) {
                                authViewModel.fetchSvod(EnterPasswordActivity.this);
                                navigateAfterLogin();
                                loadingDialog.dismiss();
                                Telemetry.logEventDelegate(getApplicationContext(), "LOGIN", "STUDIO", "", "", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", sourcePage).put("title", "DEFAULT"));
                            } else {
                                fetchLanguagePreference();
                                Telemetry.logEventDelegate(getApplicationContext(), "LOGIN", "STUDIO", "", "", System.currentTimeMillis() - startTime, "success", "", new JSONObject().put("source", sourcePage).put("title", "DEFAULT"));
                            }
                            Logger.logDisabled("TAG", "DEFECT 88 LOGIN source " + sourcePage + " -- AFTER " + AppUtils.getSessionState(getApplicationContext()));
                        } else {
                            loadingDialog.dismiss();
                            Telemetry.logEventDelegate(getApplicationContext(), "LOGIN", "STUDIO", "", "", System.currentTimeMillis() - startTime, "failure", result.getErrorData() != null ? result.getErrorData().getEnMessage() : result.getMessage(), new JSONObject().put("source", sourcePage).put("title", "DEFAULT"));
                            // The server's status is passed through, and any value other than
                            // "success" turns the banner red.
                            showNotification(result.getStatus(), result.getMessage(), 4000);
                        }
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                        try {
                            e.printStackTrace();
                            Telemetry.logEventDelegate(getApplicationContext(), "LOGIN", "STUDIO", "", "", System.currentTimeMillis() - startTime, "failure", e.getMessage(), new JSONObject().put("source", sourcePage).put("title", "DEFAULT"));
                            showNotification("failure", getString(R.string.global_something_went_wrong_internet), 4000);
                        } catch (Exception ignored) {
                        }
                    }
                    // Runs after either branch, so a non-2xx response is logged even after the
                    // catch handled its null body.
                    if (r != null && !r.isSuccessful()) {
                        String errorString = AppUtils.getErrorMessage(getApplicationContext(), r);
                        Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", errorString, r.code(), bCall.request().url().toString(), "LOGIN", "post");
                    }
                }
            });

        } else {
            showNotification("failure", getString(R.string.global_something_went_wrong_internet), 4000);
        }
    }

    /**
     * Uses the dark background for "success" and red for any other status, then slides the banner
     * in. Any pending hide is cancelled before a new one is posted, so the latest message gets its
     * full timeout. For example, a 4000 ms message at 0 ms replaced at 3000 ms hides at 7000 ms,
     * not 4000 ms.
     */
    public void showNotification(String status, String message, int timeout) {

        if (status.equals("success")) {
            notificationMessage.setBackgroundColor(ContextCompat.getColor(this, R.color.onyx));
        } else {
            notificationMessage.setBackgroundColor(ContextCompat.getColor(this, R.color.candy_apple_red));
        }
        notificationMessage.setText(message);
        AppUtils.slideViewIn(notificationMessage);

        notificationMessage.removeCallbacks(hideNotificationTask);
        notificationMessage.postDelayed(hideNotificationTask, timeout);
    }

    /**
     * A single shared instance, so removeCallbacks in showNotification can find and cancel the
     * hide that is already posted.
     */
    Runnable hideNotificationTask = new Runnable() {
        @Override
        public void run() {
            AppUtils.slideViewOut(notificationMessage);
        }
    };
}
