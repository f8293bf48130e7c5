/*
 * Collects a new password during sign-up for the email given in the EMAIL extra. Once the password
 * has at least six characters, it forwards email, password, launch target and IS_REMEMBERED to
 * ContentLanguageCollectionActivity. onCreate reads extras and binds views, then
 * resetPasswordInput clears and masks the field and opens the keyboard. A text watcher, attached
 * in onResume and removed in onPause, dims the next button while the field is blank. A show/hide
 * label switches masking and logs the choice through Telemetry, and showNotification slides in a
 * coloured message that hides itself after a delay.
 */
package com.mellenex.tvfplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import customview.font.AvenirMediumEditText;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.HangOnDialog;
import unnamed.Telemetry;

import utilities.AppUtils;

public class CreatePasswordActivity extends BaseActivity {

    RelativeLayout rootContainer;
    String email;
    TextView notificationMessage;
    LinearLayout nextButton;
    TextView showHideLabel;
    AvenirMediumEditText passwordField;
    String launchTargetActivity;
    String isRemembered;

    /**
     * Only changes the button's look: alpha 0.5 when the text is empty or whitespace, full
     * otherwise. submitPassword repeats the blank check itself.
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().equals("")) {
                nextButton.setAlpha(0.5f);
            } else {
                nextButton.setAlpha(1.0f);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Kept as one instance so showNotification can cancel a pending hide before posting a new one.
     */
    Runnable hideNotificationTask = new Runnable() {
        @Override
        public void run() {
            AppUtils.slideViewOut(notificationMessage);
        }
    };

    private void setShowHideText(String label) {
        showHideLabel.setText(label);
    }

    private void readLaunchExtras() {
        HangOnDialog.newInputInstance(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // The launch target is optional and stays null when absent; submitPassword then leaves
            // it out.
            this.launchTargetActivity = extras.getString("launch_target_activity");
        }
        this.isRemembered = extras.getString("IS_REMEMBERED");
    }

    private void submitPassword() {
        String password = this.passwordField.getText().toString();
        // Blank or whitespace-only input does nothing. The six-character minimum counts the
        // untrimmed text, so "  abc " (6 chars) passes, while "abcde" fails and shows a red
        // message for 4000 ms.
        if (!password.trim().equals("")) {
            if (password.length() < 6) {
                showNotification("failure", getString(R.string.signin_password_must_be), 4000);
                return;
            }

            Intent intent = new Intent(this, ContentLanguageCollectionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("EMAIL", this.email);
            bundle.putString("PASSWORD", password);
            if (this.launchTargetActivity != null) {
                bundle.putString("launch_target_activity", this.launchTargetActivity);
            }
            // IS_REMEMBERED is forwarded even when null.
            bundle.putString("IS_REMEMBERED", this.isRemembered);
            intent.putExtras(bundle);
            startActivity(intent);
            // This activity is not finished, so going back from the next screen returns here.
            overridePendingTransition(0, 0);
        }
    }

    private void bindViews() {
        notificationMessage = findViewById(R.id.notification_message);
        rootContainer = findViewById(R.id.create_password_container);
        TextView welcomeBack = findViewById(R.id.welcome_back);
        this.passwordField = findViewById(R.id.password_edittext_create_password_container);
        this.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submit on the keyboard's search or done action
                if (actionId != 3 && actionId != 6) {
                    return false;
                }
                submitPassword();
                return true;
            }
        });
        this.nextButton = findViewById(R.id.btn_next_create_password_container);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
        this.showHideLabel = findViewById(R.id.show_hide_label_create_password_container);
        this.showHideLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String val;
                String text;
                // The current label decides the direction, so it must match the field's masking;
                // resetPasswordInput sets both to the masked state. Telemetry gets 1 when the
                // password becomes visible and 0 when it is hidden again.
                if (showHideLabel.getText().toString().equals(getString(R.string.global_show))) {
                    val = "1";
                    text = getString(R.string.global_hide);
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    val = "0";
                    text = getString(R.string.global_show);
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor back at the end of the text after the input type changes.
                passwordField.setSelection(passwordField.getText().length());
                setShowHideText(text);
                try {
                    Telemetry.logEventDelegate(
                            CreatePasswordActivity.this.getApplicationContext(),
                            "REGISTRATION_VIEW",
                            "PASSWORD_VISIBILITY",
                            val,
                            "",
                            0L,
                            "success",
                            "",
                            new JSONObject().put("source", "CREATE_PASSWORD_PAGE"));
                } catch (JSONException e) {
                    // Only the JSONObject put can throw here; when it does, the event is not
                    // logged and the error is printed.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * An overload taking a View, separate from the system back callback; it closes the screen with
     * no transition.
     */
    public void onBackPressed(View view) {
        this.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_create_password);
        // Order matters: resetPasswordInput uses the views that bindViews finds.
        readLaunchExtras();
        bindViews();
        resetPasswordInput();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("fofofo", "Password onPause================");
        // Paired with onResume, so the watcher is attached once while the screen is in the
        // foreground.
        this.passwordField.removeTextChangedListener(this.passwordWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("fofofo", "Password onResume================");
        this.passwordField.addTextChangedListener(this.passwordWatcher);
    }

    /**
     * Requires an EMAIL extra. It clears the field, shows the container, masks
     * the input and opens the keyboard.
     */
    public void resetPasswordInput() {
        // The email is read here rather than in readLaunchExtras, and it is what submitPassword
        // forwards.
        this.email = this.getIntent().getExtras().getString("EMAIL");
        this.passwordField.setText("");
        this.rootContainer.setVisibility(View.VISIBLE);
        this.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.passwordField.requestFocus();
        AppUtils.showKeyboard(this, this.passwordField);
        this.setShowHideText(getString(R.string.global_show));
    }

    public void showNotification(String notificationType, String message, int duration) {
        // Only "success" gets the onyx background; any other type is shown in red.
        if (notificationType.equals("success")) {
            notificationMessage.setBackgroundColor(ContextCompat.getColor(this, R.color.onyx));
        } else {
            notificationMessage.setBackgroundColor(ContextCompat.getColor(this, R.color.candy_apple_red));
        }
        notificationMessage.setText(message);
        AppUtils.slideViewIn(notificationMessage);
        // Cancelling before posting restarts the timer: a second message shown 3 s into a 4000 ms
        // one stays for its own full duration.
        notificationMessage.removeCallbacks(hideNotificationTask);
        notificationMessage.postDelayed(hideNotificationTask, duration);
    }
}
