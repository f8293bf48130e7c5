/*
 * Final registration step: it collects optional first and last names, obtains a recaptcha key, and
 * posts a sign-up request with the email and password handed over by the previous screen. onCreate
 * runs readLaunchExtras (remembered state, launch target, telemetry source page), then initViews,
 * then readSignupArgs. readSignupArgs must come last because it clears the views that initViews
 * looks up. Submitting names and skipping both go through verifyAndSignUp, whose recaptcha
 * callback calls signUp. signUp shows a dialog and enqueues the request through a RetryCallback.
 * On success it opens the start-watching screen, either as a plain start or for a result that
 * onActivityResult relays back to this activity's caller.
 */
package com.mellenex.tvfplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import customobjects.responces.SignUp;

import customview.font.AvenirMediumEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.BaseActivity;
import unnamed.DeviceInfo;
import unnamed.HangOnDialog;
import unnamed.Telemetry;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.rest.RetryCallback;

public class EnterNameActivity extends BaseActivity {

    ScrollView scrollView;
    AvenirMediumEditText firstNameField;
    AvenirMediumEditText lastNameField;
    TextView skipLink;
    RelativeLayout nameContainer;
    LinearLayout nextButtonContainer;
    TextView notificationMessage;
    HangOnDialog progressFragment;
    String email;
    String password;
    String rememberedState;
    /**
     * Telemetry source sent with the sign-up request and its events; readLaunchExtras replaces it
     * with "DEVICE_PAGE" for one kind of launch target.
     */
    String sourcePage = "CREATE_FIRST_AND_LAST_NAME_PAGE";
    /**
     * Starts true so the first attempt without a last name shows no banner. submitName then clears
     * it, and readSignupArgs sets it back to true.
     */
    boolean lastNameWarningShown = true;
    String launchTarget;
    /**
     * Both watchers apply the same rule and each reads the other field's current text. The button
     * dims to 0.5 only when both fields are blank, so first "Ann" with an empty last name gives
     * 1.0.
     */
    TextWatcher lastNameWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String lastName = charSequence.toString();
            String firstName = firstNameField.getText().toString();
            if (lastName.trim().equals("") && firstName.trim().equals(""))
                nextButtonContainer.setAlpha(0.5F);
            else
                nextButtonContainer.setAlpha(1.0F);
        }
    };

    TextWatcher firstNameWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String firstName = charSequence.toString();
            String lastName = lastNameField.getText().toString();
            if (firstName.trim().equals("") && lastName.trim().equals(""))
                nextButtonContainer.setAlpha(0.5F);
            else
                nextButtonContainer.setAlpha(1.0F);
        }
    };
    Runnable hideNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.slideViewOut(notificationMessage);
        }
    };

    private void readLaunchExtras() {
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            rememberedState = extras.getString("IS_REMEMBERED");
            launchTarget = extras.getString("launch_target_activity");
            // Lower-casing first makes the suffix match case-insensitive; a null target keeps the
            // default source page.
            if (launchTarget != null && launchTarget.toLowerCase().endsWith("app.example/device"))
                sourcePage = "DEVICE_PAGE";
        }
        getSharedPreferences(getString(R.string.setting), 0);
    }

    /**
     * With both names blank nothing happens. With only the first blank, a banner appears and focus
     * moves to the first field. With only the last blank, the view scrolls to the last field and
     * focuses it. With both filled, sign-up starts.
     */
    private void submitName() {
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        if (!firstName.trim().equals("") || !lastName.trim().equals("")) {
            if (firstName.trim().equals("")) {
                showNotification("failure", getString(R.string.signin_enter_first_name), 2000);
                firstNameField.requestFocus();
            } else if (lastName.trim().equals("")) {
                // the first attempt without a last name only moves focus; later attempts show the warning
                if(!lastNameWarningShown) showNotification("failure", getString(R.string.signin_enter_last_name), 2000);
                lastNameWarningShown = false;
                scrollView.scrollTo(0, lastNameField.getBottom());
                lastNameField.requestFocus();
            } else {
                verifyAndSignUp(email, password, firstName, lastName);
            }
        }
    }

    private void initViews() {
        notificationMessage = (TextView) findViewById(R.id.notification_message);
        scrollView = (ScrollView) findViewById(R.id.scrollView_name_container);
        nameContainer = (RelativeLayout) findViewById(R.id.name_container);

        firstNameField = (AvenirMediumEditText) findViewById(R.id.first_name_edittext);
        firstNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Scrolls toward the last-name field, then returns false so the editor still moves
                // focus to the next field as usual.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    scrollView.scrollTo(0, lastNameField.getBottom());
                }
                return false;
            }
        });

        lastNameField = (AvenirMediumEditText) findViewById(R.id.last_name_edittext);
        lastNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only search and done submit; other actions return false and keep their default
                // behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    submitName();
                    return true;
                }
                return false;
            }
        });

        lastNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Scrolls to the bottom of the scroll view whenever the last-name field gains
                // focus.
                if(b) scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        nextButtonContainer = (LinearLayout) findViewById(R.id.btn_next_name_container);
        nextButtonContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitName();
            }
        });

        skipLink = (TextView) findViewById(R.id.skip_link);
        skipLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skipping passes null names, and signUp then leaves both name parameters out. The
                // skip event is logged even when the device is offline and no request is made.
                verifyAndSignUp(email, password, null, null);
                try {
                    Telemetry.logEventDelegate(getApplicationContext(), "REGISTRATION_VIEW", "SKIP_NAME_UPDATE", "", "", 0L, "success", "", new JSONObject().put("source", "CREATE_FIRST_AND_LAST_NAME_PAGE"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11231 matches the request code used in signUp. RESULT_OK forwards the returned data to
        // this activity's caller, and any other result is reported as canceled. This activity
        // finishes in both cases.
        if (requestCode == 11231) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    public void onBackPressed(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_enter_name);
        readLaunchExtras();
        initViews();
        // Must follow initViews because it writes to firstNameField, lastNameField and
        // nameContainer. It also runs before onResume attaches the watchers, so clearing the
        // fields fires no watcher.
        readSignupArgs();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("fofofo", "NameOrForgotPassword onPause================");
        firstNameField.removeTextChangedListener(firstNameWatcher);
        lastNameField.removeTextChangedListener(lastNameWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("fofofo", "NameOrForgotPassword onResume================");
        firstNameField.addTextChangedListener(firstNameWatcher);
        lastNameField.addTextChangedListener(lastNameWatcher);
    }

    /**
     * Missing extras or missing keys give "" instead of null, so email and password are always
     * non-null strings in the sign-up parameters.
     */
    public void readSignupArgs() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("EMAIL")) email = extras.getString("EMAIL");
            else email = "";
            if (extras.containsKey("PASSWORD")) password = extras.getString("PASSWORD");
            else password = "";
        } else {
            email = "";
            password = "";
        }
        lastNameWarningShown=true;
        firstNameField.setText("");
        lastNameField.setText("");
        nameContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Offline, only the banner appears. Online, the recaptcha key arrives asynchronously, and a
     * failure there is only logged: no banner, and no progress dialog has been shown yet.
     */
    private void verifyAndSignUp(final String email, final String password, final String firstName, final String lastName) {
        if (AppUtils.isNetworkConnected(this)) {
            AppUtils.storeCookiesFromResponse(this, new AppUtils.RecaptchaCallback() {
                @Override
                public void onSuccess(String key) {
                    signUp(email, password, firstName, lastName, key);
                }

                @Override
                public void onFailure(Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    } else {
                        Log.d("recaptchaCheck", "onFailure: " + null);
                    }
                }
            });
        } else {
            showNotification("failure", getString(R.string.global_something_went_wrong_internet), 4000);
        }
    }

    private void signUp(final String email, final String password, final String firstName, final String lastName, String key) {

        // A new dialog is built on every call and stored in the field the callbacks dismiss.
        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved.
        progressFragment = HangOnDialog.newInputInstance(8192);
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.add(progressFragment, HangOnDialog.class.getName());
        fragTransaction.commitAllowingStateLoss();
        Map<String,String> params = new HashMap<String, String>();
        params.put("email",email);
        params.put("password",password);
        params.put("g_recaptcha_response",key);
        // The last name is added whenever a first name is given. submitName passes both only when
        // both are non-blank, and skip passes both as null.
        if(firstName!=null) {
            params.put("first_name", firstName);
            params.put("last_name", lastName);
        }
        params.put("source", "general");
        params.put("type", "EXAMPLECOMPANY");
        Call<SignUp> signUpCall = RetryCallback.createSignUpCall(params, DeviceInfo.getDeviceDetails(this), sourcePage, AppStateManager.getInstance().getUtmParamsMap());
        HashMap customData = new HashMap();
        customData.put("type", "EXCO");
        // Local handling in both callbacks runs only when the parent's handleFailure or
        // handleResponse returns false.
        signUpCall.enqueue(new RetryCallback<SignUp>(getApplicationContext(), "REGISTRATION", customData) {
            long requestStartTime = System.currentTimeMillis();

            @Override
            public void onFailure(Call<SignUp> call, Throwable t) {
                if (!super.handleFailure(call, t)) {
                    try {
                        progressFragment.dismiss();
                        // Any exception in this block is swallowed, but the API-failure record
                        // below is still logged.
                        Telemetry.logEventWithCustomDuration(getApplicationContext(), "REGISTRATION", "EXCO", "", "", System.currentTimeMillis() - requestStartTime, "failure", t.getMessage(), new JSONObject().put("source", sourcePage), 3);
                        showNotification("failure", getString(R.string.global_something_went_wrong_internet), 4000);
                    } catch (Exception ignored) {
                    }
                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "SIGNUP", "post");
                }
            }

            @Override
            public void onResponse(Call<SignUp> call, Response<SignUp> apiResponse) {
                if (!super.handleResponse(call, apiResponse)) {
                    try {
                        progressFragment.dismiss();
                        SignUp signUp = apiResponse.body();
                        // A null body or status throws here and is caught below, which shows the
                        // generic banner and logs the exception message.
                        if (signUp.getStatus().equals("success")) {
                            Intent intent = new Intent(EnterNameActivity.this, StartWatchingActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("EMAIL", email);
                            bundle.putString("PASSWORD", password);
                            if(launchTarget!=null) bundle.putString("launch_target_activity", launchTarget);
                            bundle.putString("IS_REMEMBERED", rememberedState);
                            // Only when this activity itself arrived with from_activity 11228 is
                            // that value passed on and the next screen started for result 11231;
                            // otherwise it is a plain start, and the result relay in
                            // onActivityResult never runs.
                            if(getIntent().hasExtra("from_activity") && getIntent().getIntExtra("from_activity", 0)==11228) {
                                bundle.putInt("from_activity", 11228);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 11231);
                            }
                            else {
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            overridePendingTransition(0, 0);
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("method", "EXCO");
                            AppUtils.logAnalyticsEvent(EnterNameActivity.this, "sign_up", bundle2);
                            Telemetry.logEventWithCustomDuration(getApplicationContext(), "REGISTRATION", "EXCO", "", "", System.currentTimeMillis() - requestStartTime, "success", "", new JSONObject().put("source", sourcePage), 3);
                        } else {
                            showNotification("failure", signUp.getMessage(), 4000);
                            // The logged error text prefers the error data's English message and
                            // falls back to the top-level message when there is no error data.
                            Telemetry.logEventWithCustomDuration(getApplicationContext(), "REGISTRATION", "EXCO", "", "", System.currentTimeMillis() - requestStartTime, "failure", signUp.getErrorData() != null ? signUp.getErrorData().getEnMessage() : signUp.getMessage(), new JSONObject().put("source", sourcePage), 3);

                        }
                    } catch (Exception e) {
                        try {
                            showNotification("failure", getString(R.string.global_something_went_wrong_internet), 4000);
                            Telemetry.logEventWithCustomDuration(getApplicationContext(), "REGISTRATION", "EXCO", "", "", System.currentTimeMillis() - requestStartTime, "failure", e.getMessage(), new JSONObject().put("source", sourcePage), 3);
                        } catch (Exception ignored) {
                        }
                    }
                    // Runs after the try/catch for every response handled here, so an HTTP error
                    // is logged with its real status code.
                    if (apiResponse != null && !apiResponse.isSuccessful()) {
                        String messageString = AppUtils.getErrorMessage(getApplicationContext(), apiResponse);
                        Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", messageString, apiResponse.code(), call.request().url().toString(), "SIGNUP", "post");
                    }
                }
            }
        });
    }

    /**
     * Any type other than "success" gets the red background. Each call cancels the pending hide
     * before scheduling a new one, so the newest duration wins.
     */
    public void showNotification(String type, String message, int duration) {
        if (type.equals("success")) {
            notificationMessage.setBackgroundColor(ContextCompat.getColor(this, R.color.onyx));
        } else {
            notificationMessage.setBackgroundColor(ContextCompat.getColor(this, R.color.candy_apple_red));
        }
        notificationMessage.setText(message);
        AppUtils.slideViewIn(notificationMessage);
        notificationMessage.removeCallbacks(hideNotificationRunnable);
        notificationMessage.postDelayed(hideNotificationRunnable, duration);
    }
}
