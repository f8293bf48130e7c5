/*
 * Collects an email address, checks it first on the device and then with a server availability
 * call, and opens the password-creation or password-entry screen depending on the reply. onCreate
 * reads the colours and the launch-target extra before initViews wires the next button, the
 * keyboard action and the remember-me toggle. The button and the keyboard action both funnel into
 * submitEmail. The remember-me choice lives in the container's view tag as "selected" or
 * "unselected" and is passed on as the IS_REMEMBERED extra. A single banner is shared by every
 * error path, and one hide runnable is re-armed on each call so only the latest timeout applies.
 */
package com.mellenex.tvfplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import customobjects.responces.EmailAvailability;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.BaseActivity;
import unnamed.HangOnDialog;
import unnamed.Telemetry;

import utilities.AppUtils;
import utilities.rest.RetryCallback;

public class EmailActivity extends BaseActivity {
    TextView notificationMessage;
    LinearLayout nextButton;
    EditText emailEditText;
    LinearLayout rememberMeContainer;
    ImageView rememberMeIcon;
    TextView rememberMeLabel;
    HangOnDialog progressFragment;
    /**
     * Optional destination read from the "launch_target_activity" extra; it is null when absent,
     * and only a non-null value is copied into the bundles sent to the next screens.
     */
    String launchTarget;
    /**
     * Both colours are set in initColorsAndExtras, which onCreate runs before initViews, because
     * initViews may already call setRememberMeState with them.
     */
    int selectedColor;
    int unselectedColor;

    /**
     * Shared by every showNotification call so that a later banner can cancel the pending hide of
     * an earlier one.
     */
    Runnable hideNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.slideViewOut(notificationMessage);
        }
    };
    /**
     * Recomputes the next button's opacity on each edit; it is attached only between onResume and
     * onPause.
     */
    TextWatcher emailTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            setButtonAlpha(charSequence.toString(), nextButton);
        }
    };

    /**
     * Input that is empty or only whitespace does nothing and shows no message. For example, "   "
     * trims to "" and is ignored, while "abc" fails the email check and shows a 2000 ms banner.
     * The server is called only for input that passes both checks.
     */
    private void submitEmail() {
        final String email = emailEditText.getText().toString();
        if(!email.trim().equals("")) {
            if (AppUtils.isInvalidEmail(email)) {
                showNotification("failure", getString(R.string.signin_enter_valid_email), 2000);
            }
            else checkEmailAvailability(email);
        }
    }

    /**
     * When online, this shows the progress dialog, enqueues the call and returns at once, and the
     * callback dismisses the dialog. When offline, no request is made and only the 4000 ms generic
     * banner appears.
     */
    private void checkEmailAvailability(final String email) {
        if (AppUtils.isNetworkConnected(this)) {
            progressFragment.show(getSupportFragmentManager(), HangOnDialog.class.getName());
            Call<EmailAvailability> availabilityCall = RetryCallback.createEmailAvailabilityCall(email);
            availabilityCall.enqueue(new Callback<EmailAvailability>() {
                // Set when the callback object is built, just before enqueue, so the durations
                // logged below cover the whole request.
                long requestStartTime = System.currentTimeMillis();

                @Override
                public void onFailure(Call<EmailAvailability> call, Throwable t) {
                    t.printStackTrace();
                    progressFragment.dismiss();
                    showNotification("failure", getString(R.string.global_something_went_wrong_internet), 4000);
                    // -1 stands in the status-code slot because a failed call has no HTTP
                    // response.
                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "EMAIL_AVAILABILITY", "post");
                }

                @Override
                public void onResponse(Call<EmailAvailability> call, Response<EmailAvailability> apiResponse) {
                    progressFragment.dismiss();
                    try {
                        EmailAvailability response = apiResponse.body();
                        // A status of "success" leads to the password-creation screen. If that
                        // check fails, respCode "33" leads to password entry, and any other reply
                        // shows the server's message.
                        if (response.getStatus().equals("success")) {
                            Intent intent = new Intent(EmailActivity.this, CreatePasswordActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("EMAIL", email);
                            if(launchTarget!=null) bundle.putString("launch_target_activity", launchTarget);
                            // The tag is set on every path through initViews, either directly when
                            // the toggle is hidden or through setRememberMeState, so toString has
                            // a value here.
                            bundle.putString("IS_REMEMBERED", rememberMeContainer.getTag().toString());
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        } else if (response.getRespCode().equals("33")) {
                            String firstName = "";
                            // Without a profile, the first name passed on stays "".
                            if(response.getProfile()!=null) firstName = response.getProfile().getFirstName();
                            Log.i("jojojo123", "FIRST_NAME===========" + firstName);
                            Intent intent = new Intent(EmailActivity.this, EnterPasswordActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("EMAIL", email);
                            bundle.putString("FIRST_NAME", firstName);
                            bundle.putString("IS_REMEMBERED", rememberMeContainer.getTag().toString());
                            if(launchTarget!=null) bundle.putString("launch_target_activity", launchTarget);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        } else {
                            showNotification("failure", response.getMessage(), 4000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showNotification("failure", getString(R.string.global_something_went_wrong_internet), 4000);
                    }
                    // Runs after the try/catch for every response, so an unsuccessful HTTP status
                    // gets both the user banner and a telemetry record with the real code.
                    if (apiResponse != null && !apiResponse.isSuccessful()) {
                        String messageString = AppUtils.getErrorMessage(getApplicationContext(), apiResponse);
                        Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - requestStartTime, "API_ERROR", messageString, apiResponse.code(), call.request().url().toString(), "EMAIL_AVAILABILITY", "post");
                    }
                }
            });
            // Returning here keeps the offline banner below from showing after a request has been
            // sent.
            return;
        }
        showNotification("failure", getString(R.string.global_something_went_wrong_internet), 4000);
    }

    private void initColorsAndExtras() {
        ContextCompat.getColor(this, R.color.onyx);
        ContextCompat.getColor(this, R.color.candy_apple_red);
        this.unselectedColor = ContextCompat.getColor(this, R.color.white);
        this.selectedColor = ContextCompat.getColor(this, R.color.fluorescent_orange);
        // getExtras is null when the activity is started without extras, and launchTarget then
        // stays null.
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            launchTarget = extras.getString("launch_target_activity");
        }
    }

    private void initViews(){
        notificationMessage = (TextView)findViewById(R.id.notification_message);
        // Created once and reused for every submit; the callbacks dismiss it before a new submit
        // can show it again.
        progressFragment = HangOnDialog.newInputInstance(32);
        nextButton = (LinearLayout)findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               submitEmail();
            }
        });

        emailEditText = (EditText)findViewById(R.id.email_edittext);
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only action ids 3 and 6 submit. Any other id returns false so the editor's
                // default handling still runs.
                if (actionId != 3 && actionId != 6) {
                    return false;
                }
                submitEmail();
                return true;
            }
        });

        rememberMeIcon = (ImageView)findViewById(R.id.ic_remember_me);
        rememberMeLabel = (TextView)findViewById(R.id.label_remember_me);
        rememberMeContainer = (LinearLayout)findViewById(R.id.remember_me_container);
        // A null cache hides the toggle and defaults the tag to "unselected". A blank value shows
        // the toggle off. Any other value prefills the field, moves the cursor to the end and
        // turns the toggle on.
        String rememberCache = AppUtils.getRememberMeCache(this);
        if(rememberCache==null){
            rememberMeContainer.setVisibility(View.GONE);
            rememberMeContainer.setTag("unselected");
        }
        else {
            rememberMeContainer.setVisibility(View.VISIBLE);
            if(rememberCache.trim().equals(""))
                setRememberMeState("unselected", unselectedColor, R.drawable.ic_toggle_blank);
            else{
                emailEditText.setText(rememberCache);
                emailEditText.setSelection(rememberCache.length());
                setRememberMeState("selected", selectedColor, R.drawable.ic_toggle_selected);
            }
            rememberMeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String flag;
                    // Flips the tag-held state and logs "1" when it is turned on and "0" when it
                    // is turned off.
                    if(rememberMeContainer.getTag().equals("selected")) {
                        setRememberMeState("unselected", unselectedColor, R.drawable.ic_toggle_blank);
                        flag = "0";
                    }
                    else {
                        setRememberMeState("selected", selectedColor, R.drawable.ic_toggle_selected);
                        flag = "1";
                    }
                    try {
                        Telemetry.logEventDelegate(getApplicationContext(), "LOGIN_VIEW", "REMEMBER_ME", flag, "", 0L, "success", "", new JSONObject().put("source", "EMAIL_COLLECTION_PAGE"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Takes a View, so it can serve as a layout click handler; it closes the screen with no
     * transition animation.
     */
    public void onBackPressed(View view){
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_email);
        initColorsAndExtras();
        initViews();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Removing the watcher here and re-adding it in onResume keeps one copy attached and
        // avoids stacking duplicates across pause/resume cycles.
        emailEditText.removeTextChangedListener(emailTextWatcher);
    }

    @Override
    public void onResume(){
        super.onResume();
        emailEditText.addTextChangedListener(emailTextWatcher);
        // The watcher was not attached when initViews may have prefilled the remembered email, so
        // the opacity is set once here from the current text.
        setButtonAlpha(emailEditText.getText().toString(), nextButton);
    }

    private void setRememberMeState(String state, int color, int drawable){
        rememberMeContainer.setTag(state);
        rememberMeLabel.setTextColor(color);
        rememberMeIcon.setImageResource(drawable);
    }

    /**
     * Type "success" gives the dark background and any other type the red one. removeCallbacks
     * cancels the earlier hide, so a 2000 ms banner replaced 1500 ms later by a 4000 ms one stays
     * up the full 4000 ms.
     */
    public void showNotification(String type, String message, int duration){
        if(type.equals("success"))
            notificationMessage.setBackgroundColor(ContextCompat.getColor(this,R.color.onyx));
        else
            notificationMessage.setBackgroundColor(ContextCompat.getColor(this,R.color.candy_apple_red));
        notificationMessage.setText(message);
        AppUtils.slideViewIn(notificationMessage);
        notificationMessage.removeCallbacks(hideNotificationRunnable);
        notificationMessage.postDelayed(hideNotificationRunnable, duration);
    }

    /**
     * 0.5 only dims the button and it stays clickable; submitEmail itself ignores blank input.
     */
    private void setButtonAlpha(String text, View view){
        if(text.trim().equals(""))
            view.setAlpha(0.5F);
        else
            view.setAlpha(1.0F);
    }
}
