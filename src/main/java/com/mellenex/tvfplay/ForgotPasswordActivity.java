/*
 * Sends a password-reset request for the email entered on this screen and returns the server's
 * message to the caller. onCreate wires the views and prefills the email from the launching
 * intent; the reset button and the keyboard's Search or Done action both call validateAndReset,
 * which calls requestPasswordReset only for a non-blank, valid address. The request runs through a
 * RetryCallback, shows a HangOnDialog while pending and logs its outcomes with elapsed times to
 * Telemetry. On a "success" status the activity finishes with RESULT_OK plus SUCCESS_MESSAGE and
 * EMAIL extras. Validation errors, a missing network and failures the base callback does not take
 * over show a red banner through showNotification for 4000 ms.
 */
package com.mellenex.tvfplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import customobjects.responces.ForgotPassword;

import customview.font.AvenirMediumEditText;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.BaseActivity;
import unnamed.ColorResolver;
import unnamed.HangOnDialog;
import unnamed.Telemetry;

import utilities.AppUtils;
import utilities.rest.RetryCallback;

public class ForgotPasswordActivity extends BaseActivity {
    AvenirMediumEditText emailEditText;
    String emailExtra;
    LinearLayout resetButton;
    RelativeLayout resetContainer;
    HangOnDialog loadingDialog;
    TextView notificationView;
    /**
     * One shared instance lets showNotification cancel a pending hide with removeCallbacks before
     * it posts a new one.
     */
    Runnable hideNotificationTask = new Runnable() {
        @Override
        public void run() {
            AppUtils.slideViewOut(ForgotPasswordActivity.this.notificationView);
        }
    };
    /**
     * Added in onResume and removed in onPause. The prefilled email is set in onCreate, before the
     * watcher is attached, so that text does not change the button's alpha.
     */
    TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Blank or whitespace-only text dims the reset button to half opacity. The button
            // stays clickable, and validateAndReset ignores blank input.
            if (charSequence.toString().trim().equals("")) {
                ForgotPasswordActivity.this.resetButton.setAlpha(0.5f);
            } else {
                ForgotPasswordActivity.this.resetButton.setAlpha(1.0f);
            }
        }
    };

    /**
     * When there is no network, only the banner is shown, with no dialog and no request.
     */
    private void requestPasswordReset(String email) {
        if (AppUtils.isNetworkConnected(this)) {
            this.loadingDialog = HangOnDialog.newInputInstance(16);
            this.loadingDialog.show(getSupportFragmentManager(), HangOnDialog.class.getName());
            RetryCallback.forgotPassword(email).enqueue(new RetryCallback<ForgotPassword>(getApplicationContext(), "FORGOT_PASSWORD", new HashMap<>()) {
                // Set when the callback object is created, just before enqueue, so every Telemetry
                // duration below is the time elapsed since the request was sent.
                long requestStart = System.currentTimeMillis();

                @Override
                public void onFailure(Call<ForgotPassword> call, Throwable th) {
                    // When the base RetryCallback reports that it has handled the failure, this
                    // method returns at once, leaving the loading dialog showing and logging
                    // nothing.
                    if (super.handleFailure(call, th)) {
                        return;
                    }
                    ForgotPasswordActivity.this.loadingDialog.dismiss();
                    Telemetry.logEvent(ForgotPasswordActivity.this.getApplicationContext(), "FORGOT_PASSWORD", "FORGOT_PASSWORD", "", "", System.currentTimeMillis() - this.requestStart, "failure", th.getMessage());
                    ForgotPasswordActivity.this.showNotification("failure", ForgotPasswordActivity.this.getString(R.string.global_something_went_wrong_internet), 4000);
                    // Transport failures have no HTTP status, so -1 is logged as the code.
                    Telemetry.logFailure(ForgotPasswordActivity.this.getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - this.requestStart, "API_ERROR", th.getMessage(), -1, call.request().url().toString(), "FORGOT_PASSWORD", "post");
                }

                @Override
                public void onResponse(Call<ForgotPassword> call, Response<ForgotPassword> response) {
                    if (super.handleResponse(call, response)) {
                        return;
                    }
                    ForgotPasswordActivity.this.loadingDialog.dismiss();
                    try {
                        // A null body throws inside this try block; the catch then logs the
                        // exception message and shows the generic failure banner.
                        ForgotPassword forgotPassword = response.body();
                        if (forgotPassword.getStatus().equals("success")) {
                            Telemetry.logEvent(ForgotPasswordActivity.this.getApplicationContext(), "FORGOT_PASSWORD", "FORGOT_PASSWORD", "", "", System.currentTimeMillis() - this.requestStart, "success", "");
                            Intent intent = new Intent();
                            intent.putExtra("SUCCESS_MESSAGE", forgotPassword.getMessage());
                            intent.putExtra("EMAIL", ForgotPasswordActivity.this.emailEditText.getText().toString());
                            ForgotPasswordActivity.this.setResult(Activity.RESULT_OK, intent);
                            ForgotPasswordActivity.this.finish();
                        } else {
                            ForgotPasswordActivity.this.showNotification("failure", forgotPassword.getMessage(), 4000);
                            // Telemetry prefers the English message from errorData when present,
                            // while the banner always shows the top-level message.
                            Telemetry.logEvent(ForgotPasswordActivity.this.getApplicationContext(), "FORGOT_PASSWORD", "FORGOT_PASSWORD", "", "", System.currentTimeMillis() - this.requestStart, "failure", forgotPassword.getErrorData() != null ? forgotPassword.getErrorData().getEnMessage() : forgotPassword.getMessage());
                        }
                    } catch (Exception e) {
                        Telemetry.logEvent(ForgotPasswordActivity.this.getApplicationContext(), "FORGOT_PASSWORD", "FORGOT_PASSWORD", "", "", System.currentTimeMillis() - this.requestStart, "failure", e.getMessage());
                        ForgotPasswordActivity.this.showNotification("failure", ForgotPasswordActivity.this.getString(R.string.global_something_went_wrong_internet), 4000);
                    }
                    // Runs after the try/catch whatever its outcome, so a non-2xx response is also
                    // logged as an API_ERROR with its HTTP status code.
                    if (response != null && !response.isSuccessful()) {
                        String errorMessage = AppUtils.getErrorMessage(ForgotPasswordActivity.this.getApplicationContext(), response);
                        Telemetry.logFailure(ForgotPasswordActivity.this.getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - this.requestStart, "API_ERROR", errorMessage, response.code(), call.request().url().toString(), "FORGOT_PASSWORD", "post");
                    }
                }
            });
            return;
        }
        showNotification("failure", getString(R.string.global_something_went_wrong_internet), 4000);
    }

    /**
     * Blank input does nothing at all. The blank check trims the text, but the untrimmed text is
     * what gets validated and sent.
     */
    private void validateAndReset() {
        String email = this.emailEditText.getText().toString();
        if (!email.trim().equals("")) {
            if (AppUtils.isInvalidEmail(email)) {
                showNotification("failure", getString(R.string.signin_enter_valid_email), 4000);
            } else {
                requestPasswordReset(email);
            }
        }
    }

    private void initViews() {
        this.notificationView = (TextView) findViewById(R.id.notification_message);
        this.resetContainer = (RelativeLayout) findViewById(R.id.reset_password_container);
        this.emailEditText = (AvenirMediumEditText) findViewById(R.id.email_edittext);
        this.emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any other IME action returns false, so the system's default handling applies.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                ForgotPasswordActivity.this.validateAndReset();
                return true;
            }
        });
        this.resetButton = (LinearLayout) findViewById(R.id.btn_reset_password);
        this.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgotPasswordActivity.this.validateAndReset();
            }
        });
    }

    /**
     * Takes a View, so it is not an override of the system back handler.
     * overridePendingTransition(0, 0) closes the screen with no exit animation.
     */
    public void onBackPressed(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_forgot_password_v2);
        initViews();
        readIntentExtras();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.emailEditText.removeTextChangedListener(this.emailTextWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.emailEditText.addTextChangedListener(this.emailTextWatcher);
    }

    /**
     * The launching intent must carry extras with a non-null EMAIL string, since getExtras() and
     * length() are used without null checks. The cursor is placed at the end of the prefilled
     * address.
     */
    public void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        this.emailExtra = extras.getString("EMAIL");
        extras.getString("PASSWORD");
        this.emailEditText.setText(this.emailExtra);
        this.emailEditText.setSelection(this.emailExtra.length());
        this.resetContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only "success" gets the onyx background; any other type is red. A repeated call cancels the
     * earlier hide, so the latest message stays up for the full duration in milliseconds.
     */
    public void showNotification(String type, String message, int duration) {
        if (type.equals("success")) {
            this.notificationView.setBackgroundColor(ColorResolver.getColor(this, R.color.onyx));
        } else {
            this.notificationView.setBackgroundColor(ColorResolver.getColor(this, R.color.candy_apple_red));
        }
        this.notificationView.setText(message);
        AppUtils.slideViewIn(this.notificationView);
        this.notificationView.removeCallbacks(this.hideNotificationTask);
        this.notificationView.postDelayed(this.hideNotificationTask, (long) duration);
    }
}
