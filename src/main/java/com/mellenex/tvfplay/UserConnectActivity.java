/*
 * Runs the sign-in screen, which offers Google, Facebook, email and, when allowed, skipping
 * sign-in. onCreate first reads the launch extras (update dialogs, forwarding to other screens,
 * push-notification telemetry), then wires the views and sets up the two social login SDKs. A
 * social result goes to loginWithGoogle or loginWithFacebook, which post the token to the backend.
 * On success they cache the profile, mark the user logged in and call navigateAfterLogin, which
 * either opens the main screen at once or chains SVOD refresh, language fetch and tab-bar fetch
 * before navigateToMain picks the next screen. sourcePage, launchTargetActivity and the shared
 * hang-on dialog carry state across these async steps.
 */
package com.mellenex.tvfplay;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.mellenex.tvfplay.model.signin.guest.GuestRules;
import com.mellenex.tvfplay.payment.PaymentActivity;
import com.mellenex.tvfplay.ui.activities.signin.SkipSignInConfirmActivity;

import customobjects.responces.LanguagePreference;
import customobjects.responces.PostFacebook;
import customobjects.responces.PostGoogle;
import customobjects.responces.maintab.MainTabResponse;
import customobjects.responces.maintab.TabBarData;
import customobjects.responces.svod.SVODData;

import gcm.TVFFCMListenerService;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ActionCallback;
import unnamed.AppUpdateDialogFragment;
import unnamed.ApiClient2;
import unnamed.BaseActivity;
import unnamed.DeviceInfo;
import unnamed.DeviceInfo2;
import unnamed.DownloadDatabase;
import unnamed.ForceUpdateDialog;
import unnamed.HangOnDialog;
import unnamed.SvodViewModel;
import unnamed.Telemetry;

import utilities.AppStateManager;
import utilities.UserPreferences;
import utilities.AppUtils;
import utilities.rest.RetryCallback;
import utilities.rest.RxApiClient;

/**
 * The two ApiClient2 response methods are left empty, so the reply to the read-notification
 * request is discarded. The permission callback only records a grant, and onResume acts on it.
 */
public class UserConnectActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ApiClient2.ResponseCallback {

    // Facebook Login Integration
    private CallbackManager callbackManager;

    // Google Login Integration
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Taken from the launch extras and forwarded to every screen this one opens. A value ending in
     * the device-page suffix also switches sourcePage and makes navigateAfterLogin skip the data
     * refresh chain.
     */
    String launchTargetActivity;
    /**
     * Built non-cancelable in handleLaunchExtras and shared by both login flows, so it stays up
     * across async calls until a flow dismisses it or navigation finishes the activity.
     */
    HangOnDialog hangOnDialog;
    /**
     * Supplies the SVOD LiveData that navigateToMain observes, and the refresh that
     * navigateAfterLogin triggers before the tab and language calls.
     */
    private SvodViewModel viewModel;
    /**
     * The Facebook SDK button is not tapped directly; the custom btn_facebook layout calls
     * performClick on it, so the SDK login runs through this button's registered callback.
     */
    LoginButton loginButton;
    /**
     * Assigned in setupViews and resized in initGoogleSignIn, so setupViews must run first or the
     * post below would hit a null field.
     */
    private LinearLayout continueWithEmailContainer;

    /***********************************************************************************************
    /                                     LIFE CYCLE STARTS                                       /
    ***********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar background drawing and transparency are only available from API 21, so older
        // devices keep the default bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_user_connect);
        viewModel = ViewModelProviders.of(this).get(SvodViewModel.class);
        // Order matters: handleLaunchExtras creates apiClient and hangOnDialog, which later steps
        // and onResume use. setupViews assigns continueWithEmailContainer, which initGoogleSignIn
        // resizes.
        handleLaunchExtras();
        setupViews();
        initFacebookLogin();
        initGoogleSignIn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook CallbackManager first; it reacts only to its own
        // request codes, and this is how the LoginButton callback in initFacebookLogin gets fired.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Request code 34 is the Google sign-in intent started from the Gmail button or from
        // onResume after a permission grant.
        if(requestCode == 34){
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (task.isSuccessful()){
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    String idToken = account.getIdToken();
                    String authCode = account.getServerAuthCode();
                    try {
                        // The backend call is skipped if the activity is closing or the user is
                        // already logged in. The id token is URL-encoded because the Retrofit call
                        // sends it as is.
                        if (!isFinishing()) {
                            if(!AppUtils.isLoggedIn(getApplicationContext())) {
                                loginWithGoogle(URLEncoder.encode(idToken, "UTF-8"), authCode);
                                // Returning here leaves the hang-on dialog showing;
                                // loginWithGoogle shows it again (a no-op if visible) and
                                // dismisses it when the backend replies.
                                return;
                            }
                        }
                    } catch (Exception e){
                        Toast.makeText(getApplicationContext(), getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs unless the backend login was started. loginWithGoogle keeps the dialog up
                // for the network call.
                dismissHangOnDialog();

            } catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(requestCode == 35 && resultCode == Activity.RESULT_OK){
            if(data.hasExtra("SOURCE")){
                sourcePage = data.getStringExtra("SOURCE");
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 only sets a flag here; the actual Google sign-in starts in onResume,
        // after the activity is back in the foreground.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "LOGIN_PAGE");
        Bundle bundle1 = new Bundle();
        bundle1.putString("screen_name","LOGIN_PAGE");
        FirebaseAnalytics.getInstance(this).logEvent("screen_open", bundle1);
        Telemetry.setScreen("LOGIN_PAGE","LOGIN_PAGE", "", "");
        // The shared ApiClient2 is unpaused here and paused in onPause, so its requests follow the
        // screen's visible lifetime.
        apiClient.setPaused(false);
        // The flag is consumed once: it is cleared before starting sign-in, so a later resume does
        // not launch Google sign-in a second time.
        if (permissionGranted) {
            permissionGranted = false;
            // Signing out of the Google client first drops any account it is holding, so each
            // attempt goes through a fresh sign-in intent, the same way as the Gmail button click.
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(task -> {
                        if(task.isSuccessful()) {
                            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                            startActivityForResult(signInIntent, 34);
                        } else {
                            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        apiClient.setPaused(true);
        try{
            // Screen exit is logged only if Telemetry still considers this screen active. The
            // source is attached only when sourcePage is DEVICE_PAGE; otherwise a null payload is
            // passed.
            if(Telemetry.isScreenActive()){
                JSONObject jsonObject = null;
                if(sourcePage.equals("DEVICE_PAGE")){
                    jsonObject = new JSONObject();
                    jsonObject.put("source", sourcePage);
                }
                Telemetry.logScreenExit(getApplicationContext(), jsonObject);
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onBackPressed() {

        // When opened from onboarding, back returns RESULT_OK with a slide animation so the caller
        // can continue. Otherwise the pending action in DeviceInfo2 is cleared before closing.
        if(getIntent().hasExtra("FROM_ON_BOARD")){
            Intent backIntent = new Intent();
            setResult(RESULT_OK, backIntent);
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } else {
            DeviceInfo2.setPendingAction(null);
            finish();
        }
    }

    @Override
    public void onError(String path, String tag) {

    }

    @Override
    public void onJsonResponse(JSONObject response, String path, String tag, Object extra, long timeTaken) {

    }

    /***********************************************************************************************
    /                                     LIFE CYCLE ENDS                                         /
    ***********************************************************************************************/

    /***********************************************************************************************
    /                          GOOGLE LOGIN INTEGRATION STARTS                                    /
    ***********************************************************************************************/

    private void initGoogleSignIn() {

        // The same client id string is used for both the id token and the server auth code
        // request; both values are sent to the backend in loginWithGoogle.
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.google_login_client_id))
                        .requestServerAuthCode(getString(R.string.google_login_client_id))
                        .requestEmail()
                        .requestProfile()
                        .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Match the email container's size to the Gmail button once it is laid out
        final LinearLayout gmailButton = findViewById(R.id.btn_gmail);
        try {
            // Posting to the button's queue defers the resize until after layout, when getHeight
            // and getWidth return the measured size instead of 0.
            gmailButton.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) continueWithEmailContainer.getLayoutParams();
                    layoutParams.height = gmailButton.getHeight();
                    layoutParams.width = gmailButton.getWidth();
                    continueWithEmailContainer.setLayoutParams(layoutParams);
                }
            });
        } catch (Exception ingonred){}

        gmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks a Google attempt as in progress. The Facebook Graph callback checks this
                // flag and will not start a backend Facebook login while it is set.
                signInInProgress = true;
                // The dialog is shown before signOut. It is dismissed either on signOut failure
                // below or in onActivityResult, unless the backend login took over.
                showHangOnDialog();
                Telemetry.markLoginStarted();
                mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if(task.isSuccessful()) {
                            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                            startActivityForResult(signInIntent, 34);
                        } else {
                            dismissHangOnDialog();
                            Toast.makeText(getApplicationContext(), R.string.global_something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the Google id token and server auth code with device id, source page, login metadata
     * and the old registration token. The reply drives profile caching, telemetry and navigation.
     */
    private void loginWithGoogle(String tokenId, String serverAuthCode){

        if(AppUtils.isNetworkAvailable(getApplicationContext())) {// connected to internet
            showHangOnDialog();
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // The saved registration token defaults to an empty string and is still sent. The
            // debug log records only whether it is present, not its value.
            String token = pref.getString("old_registration_token", "");
            Log.d("TokenCheck","token is ==> " + (TextUtils.isEmpty(token) ? "empty" : "present"));
            Call<PostGoogle> responseCall = RxApiClient.instance.getUrlHost().signInGoogle(tokenId, serverAuthCode,
                    "general", DeviceInfo.getDeviceId(UserConnectActivity.this), sourcePage, AppStateManager.getInstance().getLoginMetadata(), token);

            // Passed to RetryCallback together with the LOGIN tag, so its own failure handling can
            // tell the Google flow apart from Facebook.
            HashMap errorObject = new HashMap<>();
            errorObject.put("type", "GOOGLE");

            responseCall.enqueue(new RetryCallback<PostGoogle>(getApplicationContext(), "LOGIN", errorObject) {

                // Captured when the callback object is built, just before enqueue, so every
                // duration logged below is measured from the start of the request.
                private final long startTime = System.currentTimeMillis();

                @Override
                public void onFailure(Call<PostGoogle> call, Throwable t) {
                    // When RetryCallback's handleFailure returns true, it has taken over this
                    // failure and nothing below runs, including the dialog dismissal.
                    if(super.handleFailure(call, t)){
                        return;
                    }
                    try {
                        dismissHangOnDialog();
                        Telemetry.logEvent(getApplicationContext(), "LOGIN", "GOOGLE",  "", "", (System.currentTimeMillis() - startTime), "failure", t.getMessage(),
                                new JSONObject().put("source", sourcePage).put("title", pageTitle));
                        AppUtils.showToast(getApplicationContext(), getString(R.string.global_something_went_wrong_internet), 1);
                    } catch (Exception e) {
                    }
                    Telemetry.logApiError(getApplicationContext(), "API_ERROR", "API_ERROR", (System.currentTimeMillis() - startTime), "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "GOOGLE_LOGIN", "post");
                }

                @Override
                public void onResponse(Call<PostGoogle> call, Response<PostGoogle> response) {
                    if(super.handleResponse(call, response)){
                        return;
                    }
                    // In the Google flow the dialog is dismissed before parsing on every reply
                    // that reaches here, including success, before navigateAfterLogin starts its
                    // own async chain.
                    dismissHangOnDialog();
                    try {
                        // On an HTTP error the body is null, so getStatus throws. The catch below
                        // then logs a failure and shows a toast, and the check after it also logs
                        // an API error.
                        PostGoogle postGoogle = response.body();
                        if (postGoogle.getStatus().equals("success")) {
                            if(postGoogle.isNewUser())
                                Telemetry.logEventWithLevel(getApplicationContext(), "REGISTRATION", "GOOGLE",  "", "", (System.currentTimeMillis() - startTime), "success", "",
                                        new JSONObject().put("source", sourcePage).put("title", pageTitle), 3);
                            Bundle params = new Bundle();
                            params.putString("method", "GOOGLE");
                            AppUtils.logFirebaseEvent(getApplicationContext(), FirebaseAnalytics.Event.LOGIN, params);
                            // The whole response body is serialized with Gson and cached under the
                            // profile_api key. The database is opened and closed around this
                            // single write.
                            String profileJson = new Gson().toJson(response.body());
                            DownloadDatabase downloadDatabase;
                            downloadDatabase = new DownloadDatabase(getApplicationContext());
                            downloadDatabase.open();
                            downloadDatabase.cacheApiResponse("profile_api",profileJson);
                            downloadDatabase.close();
                            UserPreferences userPreferences = UserPreferences.getInstance(getApplicationContext());
                            // The display name is first name, a space, then last name; for example
                            // first "Ana" and last "Rao" give "Ana Rao".
                            userPreferences.setProfileName(postGoogle.getProfileBean().getFirstName() + " " + postGoogle.getProfileBean().getLastName());
                            userPreferences.setProfileEmail(postGoogle.getProfileBean().getEmail());
                            // Runs only after the profile is cached and the name and email are
                            // saved, so whatever onUserLoggedIn does can already see them.
                            AppUtils.onUserLoggedIn(getApplicationContext());
                            Telemetry.logEvent(getApplicationContext(), "LOGIN", "GOOGLE", "", "", (System.currentTimeMillis() - startTime), "success", "",
                                    new JSONObject().put("source", sourcePage).put("title", pageTitle));
                            Bundle bundle = new Bundle();
                            bundle.putString("category", "ButtonClick");
                            bundle.putString("action", "GoogleLogin");
                            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("button_click", bundle);
                            navigateAfterLogin(postGoogle.isNewUser());
                        } else {
                            // The failure reason prefers the English message from the error data
                            // and falls back to the top-level message. The toast always shows the
                            // top-level message.
                            Telemetry.logEvent(getApplicationContext(), "LOGIN", "GOOGLE",  "", "", (System.currentTimeMillis() - startTime), "failure",
                                    (postGoogle.getErrorData() != null ? postGoogle.getErrorData().getEnMessage() : postGoogle.getMessage()),
                                    new JSONObject().put("source", sourcePage).put("title", pageTitle));
                            AppUtils.showToast(getApplicationContext(), postGoogle.getMessage(), 1);
                        }
                    } catch (Exception e) {
                        try {
                            Telemetry.logEvent(getApplicationContext(), "LOGIN", "GOOGLE",  "", "", (System.currentTimeMillis() - startTime), "failure", e.getMessage(),
                                    new JSONObject().put("source", sourcePage).put("title", pageTitle));
                            AppUtils.showToast(getApplicationContext(), getString(R.string.global_something_went_wrong_internet), 1);
                        } catch (Exception e1){
                        }
                    }
                    // Runs after the success and failure handling for any non-2xx reply, adding a
                    // separate API-error record with the HTTP code and request URL.
                    if(response != null && !response.isSuccessful()) {
                        String errorMessage = AppUtils.getErrorMessage(getApplicationContext(), response);
                        Telemetry.logApiError(getApplicationContext(), "API_ERROR", "API_ERROR", (System.currentTimeMillis() - startTime), "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "GOOGLE_LOGIN", "post");
                    }
                }
            });
        } else {
            // With no network, the dialog shown by the Gmail click is dismissed here before the
            // toast.
            dismissHangOnDialog();
            AppUtils.showToast(getApplicationContext(), getString(R.string.global_something_went_wrong_internet), 1);

        }

    }

    /***********************************************************************************************
    /                          GOOGLE LOGIN INTEGRATION ENDS                                  /
    ***********************************************************************************************/




    /***********************************************************************************************
    /                          FACEBOOK LOGIN INTEGRATION STARTS                                  /
    ***********************************************************************************************/

    private void initFacebookLogin() {
        // Must exist before registerCallback below and before any activity result, since
        // onActivityResult forwards every result to it.
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions(Arrays.asList(
                "public_profile, email, user_birthday"));
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Get facebook data from login
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        (object, response) -> {
                            try {
                                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                // A Google attempt started after the last Facebook button tap sets
                                // signInInProgress, which blocks this path. The login is also
                                // skipped when closing or already logged in.
                                if (!signInInProgress && !isFinishing()) {
                                    if(!AppUtils.isLoggedIn(getApplicationContext())) {
                                        loginWithFacebook(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(),getString(R.string.global_something_went_wrong),Toast.LENGTH_SHORT).show();
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,first_name,last_name,email,gender, birthday");
                request.setParameters(parameters);
                // Runs the request asynchronously, so the backend Facebook login starts only from
                // the Graph callback above.
                request.executeAsync();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getApplicationContext(),getString(R.string.global_something_went_wrong_internet),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
            }
        });
        LinearLayout loginFacebook = (LinearLayout) findViewById(R.id.btn_facebook);
        // Clears any earlier Google flag so this Facebook attempt can reach the backend, then
        // triggers the SDK LoginButton.
        loginFacebook.setOnClickListener(view -> {
            signInInProgress = false;
            Telemetry.markLoginStarted();
            loginButton.performClick();
        });
    }

    /**
     * Posts the URL-encoded Facebook access token to the backend with the same device and source
     * data as the Google flow. The reply is handled through RetryCallback in the same way.
     */
    private void loginWithFacebook(String fbToken){
        if(AppUtils.isNetworkAvailable(getApplicationContext())) {// connected to internet
            // Unlike the Google flow, the dialog is first shown here, since the Facebook button
            // does not show it on tap.
            showHangOnDialog();

            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            String token = pref.getString("old_registration_token", "");
            Call<PostFacebook> responseCall = RxApiClient.instance.getUrlHost().signInFacebook(fbToken,
                    "general", DeviceInfo.getDeviceId(UserConnectActivity.this), sourcePage, AppStateManager.getInstance().getLoginMetadata(), token);

            HashMap errorObject = new HashMap<>();
            errorObject.put("type", "FACEBOOK");

            responseCall.enqueue(new RetryCallback<PostFacebook>(getApplicationContext(), "LOGIN", errorObject) {

                private final long startTime = System.currentTimeMillis();

                @Override
                public void onFailure(Call<PostFacebook> call, Throwable t) {
                    if(super.handleFailure(call, t)){
                        return;
                    }
                    try {
                        dismissHangOnDialog();
                        Telemetry.logEvent(getApplicationContext(), "LOGIN", "FACEBOOK",  "", "", (System.currentTimeMillis() - startTime), "failure", t.getMessage(),
                                new JSONObject().put("source", sourcePage).put("title", pageTitle));
                        AppUtils.showToast(getApplicationContext(), getString(R.string.global_something_went_wrong_internet), 1);
                    } catch (Exception e) {
                    }
                    Telemetry.logApiError(getApplicationContext(), "API_ERROR", "API_ERROR", (System.currentTimeMillis() - startTime), "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "FB_LOGIN", "post");
                }

                @Override
                public void onResponse(Call<PostFacebook> call, Response<PostFacebook> response) {
                    if(super.handleResponse(call, response)){
                        return;
                    }
                    // Here the dialog is not dismissed before parsing. On success it stays up
                    // through navigateAfterLogin until the activity finishes or the device branch
                    // dismisses it; failure paths dismiss it explicitly.
                    try {
                        PostFacebook postFacebook = response.body();
                        if (postFacebook.getStatus().equals("success")) {
                            if(postFacebook.isNewUser()){
                                Telemetry.logEventWithLevel(getApplicationContext(), "REGISTRATION", "FACEBOOK",  "", "", (System.currentTimeMillis() - startTime), "success", "",
                                        new JSONObject().put("source", sourcePage).put("title", pageTitle), 3);
                            }
                            Bundle params = new Bundle();
                            params.putString("method", "FACEBOOK");
                            AppUtils.logFirebaseEvent(getApplicationContext(), FirebaseAnalytics.Event.LOGIN, params);
                            String profileJson = new Gson().toJson(response.body());
                            DownloadDatabase downloadDatabase;
                            downloadDatabase = new DownloadDatabase(getApplicationContext());
                            downloadDatabase.open();
                            downloadDatabase.cacheApiResponse("profile_api",profileJson);
                            downloadDatabase.close();
                            UserPreferences userPreferences = UserPreferences.getInstance(getApplicationContext());
                            userPreferences.setProfileName(postFacebook.getProfileBean().getFirstName() + " " + postFacebook.getProfileBean().getLastName());
                            userPreferences.setProfileEmail(postFacebook.getProfileBean().getEmail());
                            AppUtils.onUserLoggedIn(getApplicationContext());
                            Telemetry.logEvent(getApplicationContext(), "LOGIN", "FACEBOOK", "", "", (System.currentTimeMillis() - startTime), "success", "",
                                    new JSONObject().put("source", sourcePage).put("title", pageTitle));
                            Bundle bundle = new Bundle();
                            bundle.putString("category", "ButtonClick");
                            bundle.putString("action", "FacebookLogin");
                            FirebaseAnalytics.getInstance(UserConnectActivity.this).logEvent("button_click", bundle);
                            navigateAfterLogin(postFacebook.isNewUser());
                        } else {
                            Telemetry.logEvent(getApplicationContext(), "LOGIN", "FACEBOOK",  "", "", (System.currentTimeMillis() - startTime), "failure",
                                    (postFacebook.getErrorData() != null ? postFacebook.getErrorData().getEnMessage() : postFacebook.getMessage()),
                                    new JSONObject().put("source", sourcePage).put("title", pageTitle));
                            // The toast shows the server's top-level message, while telemetry may
                            // carry the English error-data message instead.
                            AppUtils.showToast(getApplicationContext(), postFacebook.getMessage(), 1);
                            dismissHangOnDialog();
                        }
                    } catch (Exception e) {
                        try {
                            Telemetry.logEvent(getApplicationContext(), "LOGIN", "FACEBOOK",  "", "", (System.currentTimeMillis() - startTime), "failure", e.getMessage(),
                                    new JSONObject().put("source", sourcePage).put("title", pageTitle));
                            AppUtils.showToast(getApplicationContext(), getString(R.string.global_something_went_wrong_internet), 1);
                        } catch (Exception e1){
                        }
                        dismissHangOnDialog();
                    }
                    if(response != null && !response.isSuccessful()) {
                        String errorMessage = AppUtils.getErrorMessage(getApplicationContext(), response);
                        Telemetry.logApiError(getApplicationContext(), "API_ERROR", "API_ERROR", (System.currentTimeMillis() - startTime), "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "FB_LOGIN", "post");
                    }
                }
            });
        } else {
            // With no network only a toast is shown; nothing has displayed the dialog at this
            // point in the Facebook flow.
            AppUtils.showToast(getApplicationContext(), getString(R.string.global_something_went_wrong_internet), 1);

        }

    }

    /***********************************************************************************************
    /                          FACEBOOK LOGIN INTEGRATION ENDS                                   /
    ***********************************************************************************************/


    /***********************************************************************************************
    /                               GENERAL HELPER METHODS                                         /
    ***********************************************************************************************/

    ApiClient2 apiClient;
    /**
     * Starts as ONBOARD and is replaced by the SOURCE launch extra, by a device-page launch
     * target, or by the skip screen's result. Every login and screen telemetry event carries it.
     */
    String sourcePage = "ONBOARD";
    /**
     * Only set by this initializer in the code shown, so all login telemetry sends the title
     * DEFAULT.
     */
    String pageTitle = "DEFAULT";
    /**
     * Set by onRequestPermissionsResult and consumed, then reset, by onResume.
     */
    boolean permissionGranted = false;

    /**
     * Set true by the Gmail button and false by the Facebook button. Only the Facebook Graph
     * callback reads it.
     */
    boolean signInInProgress = false;

    /**
     * The campaign id is sent as form data without URL encoding. The reply goes to the empty
     * onJsonResponse and onError.
     */
    private void markNotificationRead(String pnId){

        String requestData = "pn_id=" + pnId;
        // Sent through the shared ApiClient2 with tags READ_API and READ_NOTIFICATION. The
        // callback target is this activity, whose response methods are empty.
        apiClient.sendRequest(getApplicationContext(),"https://api-services.streaming.example/v2", "/api/m/readnotification", requestData,
                this, "READ_API", null, "READ_NOTIFICATION");
    }

    private void dismissHangOnDialog(){
        try {
            // Dismisses only a visible dialog, and any exception from the dismissal is swallowed,
            // so this is safe to call from every failure and success path.
            if(hangOnDialog != null && hangOnDialog.isVisible()){
                hangOnDialog.dismiss();
            }
        } catch (Exception e ){ }
    }

    private void showHangOnDialog(){
        try {
            // Shows the dialog only when it is neither added nor visible, so the repeated show
            // calls in the Google flow do not stack a second copy.
            if(hangOnDialog!=null && !hangOnDialog.isAdded() && !hangOnDialog.isVisible()){
                hangOnDialog.show(getSupportFragmentManager(), HangOnDialog.class.getName());
            }
        } catch (Exception e ){ }
    }

    /**
     * Creates apiClient and the hang-on dialog before anything else, then handles update dialogs,
     * forwarding to other screens and push-notification telemetry from the extras.
     */
    private void handleLaunchExtras() {
        apiClient = new ApiClient2();
        hangOnDialog = HangOnDialog.newInputInstance(-1);
        hangOnDialog.setCancelable(false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("launch_target_activity")) {
                launchTargetActivity = bundle.getString("launch_target_activity");
                // Compared in lower case, so any casing of the device-page suffix switches
                // sourcePage to DEVICE_PAGE.
                if (launchTargetActivity != null && launchTargetActivity.toLowerCase().endsWith("app.example/device")) {
                    sourcePage = "DEVICE_PAGE";
                }
            }
            // A shown update dialog takes the place of the launch target handling below
            boolean handleLaunchTarget = true;
            if (bundle.containsKey("update_app")) {
                String updateType = bundle.getString("update_app");
                String sendTime = bundle.getString("force_update_send_time");
                String message = bundle.getString("message");
                // A force update always shows the blocking dialog and suppresses forwarding to
                // other screens.
                if (!TextUtils.isEmpty(updateType) && updateType.equals("force")) {
                    ForceUpdateDialog forceUpdateDialog = ForceUpdateDialog.newInstance(message);
                    forceUpdateDialog.show(getSupportFragmentManager(), ForceUpdateDialog.class.getName());
                    handleLaunchTarget = false;
                } else if (!TextUtils.isEmpty(updateType) && updateType.equals("once")) {
                    // A one-time update prompt shows only when the send time differs from the
                    // saved one, and the new time is saved first. Saved "A" with extra "A" shows
                    // nothing and forwarding proceeds; extra "B" is saved and the dialog is shown
                    // instead.
                    if (!TextUtils.isEmpty(sendTime) && !sendTime.equals(AppUtils.getPreference(getApplicationContext(), getString(R.string.setting), "force_update_send_time", ""))) {
                        AppUtils.savePreference(getApplicationContext(), getString(R.string.setting),
                                "force_update_send_time", sendTime);
                        AppUpdateDialogFragment appUpdateDialogFragment = AppUpdateDialogFragment.newInstance(message);
                        appUpdateDialogFragment.show(getSupportFragmentManager(), AppUpdateDialogFragment.class.getName());
                        handleLaunchTarget = false;
                    }
                }
            }
            if (handleLaunchTarget) {
                // Opens the email screen on top of this one straight away, forwarding the launch
                // target, while this screen stays in the back stack.
                if (bundle.containsKey("FROM_USER_CONNECT_DIALOG")) {
                    Intent intent = new Intent(getBaseContext(), EmailActivity.class);
                    if (launchTargetActivity != null) {
                        intent.putExtra("launch_target_activity", launchTargetActivity);
                    }
                    startActivity(intent);
                } else if (bundle.containsKey("IS_VERIFICATION_EMAIL_CLICKED")) {
                    // The start-watching screen gets null email and password and an unselected
                    // remember flag, plus the launch target if any, with no transition animation.
                    Intent intent = new Intent(getBaseContext(), StartWatchingActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("EMAIL", null);
                    bundle1.putString("PASSWORD", null);
                    bundle1.putString("IS_REMEMBERED", "unselected");
                    if (launchTargetActivity != null) {
                        bundle1.putString("launch_target_activity", launchTargetActivity);
                    }
                    intent.putExtras(bundle1);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        }

        // This block runs on its own, regardless of the update or forwarding outcome above,
        // whenever the launch carried a notification title.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("notification_title")) {
            try {
                String notificationTitle = getIntent().getExtras().getString(TVFFCMListenerService.TITLE_KEY);
                String campaignId = getIntent().getExtras().getString(TVFFCMListenerService.CAMPAIGN_ID_KEY);
                String utmSource = getIntent().getExtras().getString("utm_source");
                JSONObject jsonObject = new JSONObject();
                // The whole extras bundle's string form is logged as the notification type.
                jsonObject.put("type", bundle.toString());
                jsonObject.put("title", notificationTitle);
                jsonObject.put("campaign_id", campaignId);
                // Campaign steps run only when a campaign id is present: reset the old campaign,
                // clear the previous screen, set the new id, log PUSH_OPENED, then mark the
                // notification read.
                if(!TextUtils.isEmpty(campaignId)){
                    DeviceInfo.resetCampaign(getApplicationContext());
                    Telemetry.setPreviousScreen("","", "", "");
                    DeviceInfo.setCampaignId(campaignId);
                    JSONObject campaignObject = new JSONObject();
                    campaignObject.put("type", "home");
                    campaignObject.put("campaign_id", campaignId);
                    campaignObject.put("notification_type", bundle.getString("notification_type"));
                    if(bundle.containsKey("choice")) {
                        campaignObject.put("choice", bundle.getString("choice"));
                    }
                    // A missing or empty utm_source is logged as marketing.
                    if(!TextUtils.isEmpty(utmSource)){
                        campaignObject.put("utm_source", utmSource);

                    } else {
                        campaignObject.put("utm_source", "marketing");
                    }
                    Telemetry.logEvent(getApplicationContext(), "CAMPAIGN", "PUSH_OPENED", "", "", 0L, "success", "",
                            campaignObject);
                    markNotificationRead(campaignId);
                }
                Telemetry.logEvent(getApplicationContext(), "REMOTE_NOTIFICATION", "READ", "", "", 0L, "success", "",
                        jsonObject);
                // Clears the matching notification from the tray when its id was passed, so
                // opening the screen also removes it.
                if (bundle.containsKey("notification_id_key")) {
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(bundle.getInt("notification_id_key"));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Wires the email and skip entry points, logs the render event and builds the clickable legal
     * text.
     */
    private void setupViews() {
        ScrollView rootParent = (ScrollView) findViewById(R.id.root_parent);
        continueWithEmailContainer = (LinearLayout) findViewById(R.id.continue_with_email_container);
        continueWithEmailContainer.setOnClickListener(v -> {
            Intent intent = new Intent(getBaseContext(), EmailActivity.class);
            if (launchTargetActivity != null) {
                intent.putExtra("launch_target_activity", launchTargetActivity);
            }
            startActivity(intent);
        });
        JSONObject jsonObject = new JSONObject();
        try {
            // A SOURCE extra overrides sourcePage and is logged as source. The title is always
            // included, so the event payload has one or two keys.
            if (getIntent().hasExtra("SOURCE")) {
                sourcePage = getIntent().getStringExtra("SOURCE");
                jsonObject.put("source", sourcePage);
            }
            jsonObject.put("title", pageTitle);
        } catch (Exception e){
            e.printStackTrace();
        }
        Telemetry.logEvent(getApplicationContext(), "LOGIN_VIEW", "UI_RENDERED", "", "", 0L, "success", "",
                jsonObject);
        // Make GDPR content urls clickable
        TextView txt_GDPR = (TextView) findViewById(R.id.txt_gdpr);
        String gdprContent = getString(R.string.gdpr_content);
        SpannableString ss = new SpannableString(gdprContent);
        ClickableSpan clickableTerms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openTermsOfUse();
            }
        };
        ClickableSpan clickablePrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyPolicy();
            }
        };
        // Each span starts at the first occurrence of the link text in the full sentence. For
        // example, "Terms" inside "By continuing you agree to Terms and Privacy" starts at 27 and
        // spans 27 to 32.
        ss.setSpan(clickableTerms, gdprContent.indexOf(getString(R.string.gdpr_terms_of_service)), gdprContent.indexOf(getString(R.string.gdpr_terms_of_service)) + getString(R.string.gdpr_terms_of_service).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickablePrivacy, gdprContent.indexOf(getString(R.string.gdpr_privacy_policy)), gdprContent.indexOf(getString(R.string.gdpr_privacy_policy)) +
                        getString(R.string.gdpr_privacy_policy).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_GDPR.setText(ss);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
        txt_GDPR.setMovementMethod(LinkMovementMethod.getInstance());

        TextView skipLogin = (TextView) findViewById(R.id.txtSkipLogin);
        // INVISIBLE hides the skip option but keeps its layout space. The click listener is
        // attached only in the visible case.
        if(GuestRules.INSTANCE.getSvod_applicable()){
            skipLogin.setVisibility(View.INVISIBLE);
        } else {
            skipLogin.setVisibility(View.VISIBLE);
            skipLogin.setOnClickListener(view -> {
                Intent intent = new Intent(getApplicationContext(), SkipSignInConfirmActivity.class);
                if (launchTargetActivity != null) {
                    intent.putExtra("launch_target_activity", launchTargetActivity);
                }
                // Code 35 lets onActivityResult read a SOURCE value back from the confirmation
                // screen.
                startActivityForResult(intent, 35);
            });
        }
    }

    //Open Terms of use page
    public void openTermsOfUse() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("source", "SIGN_IN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Telemetry.logEvent(getApplicationContext(), "STATIC_PAGE", "TERMS_AND_CONDITIONS", "", "", 0L, "success", "", jsonObject);
        // The base URL comes from the settings preference and falls back to a fixed default. The
        // page path is appended directly, so the stored value is expected to end with a slash.
        String baseUrl = AppUtils.getPreference(getApplicationContext(), getString(R.string.setting), getString(R.string.domain_name), "http://streaming.example/");
        Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
        intent.putExtra("title_name", getString(R.string.terms_of_use));
        intent.putExtra("website_url", baseUrl + "mobile-terms-conditions");
        startActivity(intent);
    }

    //Open Privacy Policy page
    public void openPrivacyPolicy() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("source", "SIGN_IN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Telemetry.logEvent(getApplicationContext(), "STATIC_PAGE", "PRIVACY_POLICY", "", "", 0L, "success", "", jsonObject);
        // Same pattern as openTermsOfUse: log a static-page event with source SIGN_IN, then open
        // the privacy page in the web view.
        String baseUrl = AppUtils.getPreference(getApplicationContext(), getString(R.string.setting), getString(R.string.domain_name), "http://streaming.example/");
        Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
        intent.putExtra("title_name", getString(R.string.link_privacy));
        intent.putExtra("website_url", baseUrl + "mobile-privacy-policy");
        startActivity(intent);
    }

    /***********************************************************************************************
    /                               GENERAL HELPER METHODS                                          /
    ***********************************************************************************************/

    public void navigateAfterLogin(boolean isNewUser){
        //Checking for launch parameters
        if (launchTargetActivity != null
                && launchTargetActivity.toLowerCase().endsWith("app.example/device")) {
            // A device-page target skips the SVOD refresh and the language and tab fetches and
            // goes straight to navigateToMain with the target in the bundle.
            dismissHangOnDialog();
            Bundle bundle = new Bundle();
            bundle.putString("launch_target_activity", launchTargetActivity);
            navigateToMain(bundle);
        } else {
            // Starts the SVOD refresh before the language and tab calls, so the LiveData that
            // navigateToMain observes can be updated by the time it attaches.
            viewModel.refreshSvodData(getApplicationContext());
            fetchLanguagePreference(false);
        }
    }

    private void fetchLanguagePreference(boolean apiFailed) {

        // Both outcomes continue to fetchTabBar and then navigateToMain, so a failed language
        // fetch never stops navigation after login.
        RxApiClient.instance.getUrlHost().getPrefLang().enqueue(new Callback<LanguagePreference>() {
            private final long startTime = System.currentTimeMillis();

            @Override
            public void onResponse(Call<LanguagePreference> call, Response<LanguagePreference> response) {
                try {
                    LanguagePreference languagePreference = response.body();
                    // The language code is saved only for a non-null body with success status; any
                    // exception while parsing is ignored.
                    if (languagePreference!= null && languagePreference.getStatus().equals("success")) {
                        DeviceInfo2.saveLanguage(getApplicationContext(), languagePreference.getPrefLangCode());
                    }
                } catch (Exception e){
                }
                if(response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(getApplicationContext(), response);
                    Telemetry.logApiError(getApplicationContext(), "API_ERROR", "API_ERROR", (System.currentTimeMillis() - startTime), "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "LOCALE_MODULE", "get");
                }
                fetchTabBar((ActionCallback) () -> navigateToMain(new Bundle()));
            }

            @Override
            public void onFailure(Call<LanguagePreference> call, Throwable t) {
                Telemetry.logApiError(getApplicationContext(), "API_ERROR", "API_ERROR", (System.currentTimeMillis() - startTime), "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LOCALE_MODULE", "get");
                fetchTabBar((ActionCallback) () -> navigateToMain(new Bundle()));
            }

        });

    }

    private void fetchTabBar(ActionCallback actionCallback){
        // App state is refreshed before the tab request so its data is current when the tab result
        // is stored.
        AppStateManager.getInstance().refresh(getApplicationContext());
        long startTime = System.currentTimeMillis();
        RxApiClient.instance.getUrlHost().getMainTabs().enqueue(new Callback<MainTabResponse>() {
            @Override
            public void onResponse(Call<MainTabResponse> call, Response<MainTabResponse> response) {
                if (response != null) {
                    MainTabResponse tabResponse = response.body();
                    // On any non-success result, or on a null response, the tab data is set to
                    // null rather than keeping an older value.
                    if (tabResponse!= null && tabResponse.getStatus().equalsIgnoreCase("success")) {
                        AppStateManager.getInstance().setTabBarData(tabResponse.getTabBarData());
                    } else {
                        AppStateManager.getInstance().setTabBarData((TabBarData) null);
                    }
                } else {
                    AppStateManager.getInstance().setTabBarData((TabBarData) null);
                }
                if(response != null && !response.isSuccessful()) {
                    String errorMessage = AppUtils.getErrorMessage(getApplicationContext(), response);
                    Telemetry.logApiError(getApplicationContext(), "API_ERROR", "API_ERROR", (System.currentTimeMillis() - startTime), "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "TAB_BAR_V2", "get");
                }
                // The continuation is called exactly once on both the response and failure paths,
                // so navigation always happens.
                actionCallback.onComplete();
            }

            @Override
            public void onFailure(Call<MainTabResponse> call, Throwable t) {
                Telemetry.logApiError(getApplicationContext(), "API_ERROR", "API_ERROR", (System.currentTimeMillis() - startTime), "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "TAB_BAR_V2", "get");
                AppStateManager.getInstance().setTabBarData((TabBarData) null);
                actionCallback.onComplete();
            }
        });
    }

    private void navigateToMain(Bundle bundle){
        // Refreshes app state again, then waits on SVOD LiveData; null emissions are ignored and
        // the first non-null value decides the next screen.
        AppStateManager.getInstance().refresh(this);
        viewModel.getSvodData(getApplicationContext()).observe(this, new Observer<SVODData>() {
            @Override
            public void onChanged(SVODData svodData) {
                if (svodData != null) {
                    Intent intent;
                    // Not SVOD-applicable goes to main. Applicable and subscribed goes to main.
                    // Applicable and unsubscribed goes to the payment welcome screen when a
                    // non-empty welcome URL exists, otherwise to the payment screen.
                    if (svodData.getSvodApplicable()){
                        if (svodData.getSubscribed()){
                            intent = new Intent(getBaseContext(), MainActivity.class);
                        } else {
                            if (svodData.getSvodWelcomeUrl() != null && !svodData.getSvodWelcomeUrl().equals("")){
                                intent = new Intent(getBaseContext(), PaymentWelcomeActivity.class);
                                intent.putExtra("welcomeURL", svodData.getSvodWelcomeUrl());
                                intent.putExtra("sourcePage", "LOGIN_PAGE");
                            } else {
                                intent = new Intent(getBaseContext(), PaymentActivity.class);
                            }
                        }
                    } else {
                        intent = new Intent(getBaseContext(), MainActivity.class);
                    }
                    intent.putExtra("social", true);
                    // NEW_TASK with CLEAR_TASK removes every earlier activity, so back from the
                    // next screen cannot return to sign-in.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (launchTargetActivity != null) {
                        intent.putExtra("launch_target_activity", launchTargetActivity);
                    }
                    // The caller's bundle is added last, so its keys win over the extras set
                    // above; in the device branch it carries the same launch target.
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

}
