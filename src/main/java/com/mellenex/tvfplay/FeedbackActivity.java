/*
 * Collects a written feedback message, an optional picked image and a contact email, and hands
 * them to FeedbackSubmitIntentService as background work. onCreate wires the views and creates the
 * DownloadDatabase session, which onResume opens and, on the first resume only, reads the profile
 * email from. Send goes through handleSendClick, which submits at once when the profile email is
 * valid, or else reveals the email field, whose share button calls validateAndSubmit. Attaching
 * runs pickAttachment, checkStoragePermission, onRequestPermissionsResult and then onResume, which
 * opens the picker. onActivityResult shows the image in previewImage, and submitFeedback reads the
 * attachment back from that same view.
 */
package com.mellenex.tvfplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import customview.font.LinearLayoutButton;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import unnamed.BaseActivity2;
import unnamed.DownloadDatabase;
import unnamed.LocalBroadcaster;
import unnamed.Telemetry;

import utilities.AppUtils;
import utilities.TypefaceCache;
import utilities.ApiFetcher.FeedbackSubmitIntentService;

public class FeedbackActivity extends BaseActivity2 {
    private ImageView attachmentIcon;
    private LinearLayout attachmentLayout;
    private EditText emailEditText;
    private EditText feedbackEditText;
    private ImageView previewImage;
    private RelativeLayout rootView;
    private DownloadDatabase sessionManager;
    private ImageView sendIcon;
    /**
     * Set by onRequestPermissionsResult and consumed by onResume, which clears it before opening
     * the picker so that a grant opens the picker only once.
     */
    boolean permissionGranted = false;
    /**
     * Stays empty until the first onResume reads it from the cached profile. An empty or invalid
     * value makes the send icon reveal the email field instead of submitting.
     */
    private String userEmail = "";
    private RelativeLayout emailFieldContainer;
    /**
     * Guards the profile lookup in onResume so that it runs on the first resume only. Later
     * resumes, such as returning from the image picker, keep the email already read.
     */
    private boolean firstResume = true;
    /**
     * Only swaps the send icon between its enabled and disabled images. The click listener stays
     * active either way, so handleSendClick repeats the same trimmed-empty check itself.
     */
    private TextWatcher feedbackTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().trim().length() > 0) {
                FeedbackActivity.this.sendIcon.setImageResource(R.drawable.blue_forward_arrow_enabled);
            } else {
                FeedbackActivity.this.sendIcon.setImageResource(R.drawable.blue_forward_arrow_disabled);
            }
        }
    };
    /**
     * Registered in onResume and unregistered in onPause, so it receives DOWNLOAD_VIDEO_COMPLETED
     * broadcasts only while this screen is in the foreground.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extra reads as -1, so only an intent that explicitly carries status
                // 903 shows the saved-to-downloads message.
                if (intent.getIntExtra("download_status", -1) == 903) {
                    AppUtils.showMessage(FeedbackActivity.this, FeedbackActivity.this.getRootView(), FeedbackActivity.this.getString(R.string.download_saved_to_my_downloads));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called from the share button with the trimmed email field. A non-empty but invalid address
     * shows a toast and refocuses the field; otherwise the feedback is submitted, and an empty
     * address is passed through unchanged. The feedback text itself is not checked here.
     */
    private void validateAndSubmit(String emailText) {
        if (emailText.length() > 0) {
            if (AppUtils.isInvalidEmail(emailText)) {
                Toast.makeText(this, R.string.signin_enter_valid_email, Toast.LENGTH_SHORT).show();
                this.emailEditText.requestFocus();
                return;
            }
            submitFeedback(emailText, this.feedbackEditText.getText().toString());
            return;
        }
        submitFeedback(emailText, this.feedbackEditText.getText().toString());
    }

    /**
     * Returns true only when the read permission is already granted. In both other paths it asks
     * for the permission with request code 78 and returns false, so the caller does not open the
     * picker; the picker is opened later from onResume once onRequestPermissionsResult records the
     * grant.
     */
    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            // LENGTH_INDEFINITE keeps the rationale on screen until the user taps OK, and only
            // that tap issues the permission request.
            Snackbar rationaleSnackbar = Snackbar.make(getRootView(), R.string.global_storage_permission_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.global_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("d0d0d0", "ctivityCompat.requestPermissions snakebar=======================");
                    // Telemetry.disableScreenTracking is called before every hand-off in this
                    // class to the system permission dialog or to the image picker.
                    Telemetry.disableScreenTracking();
                    ActivityCompat.requestPermissions(FeedbackActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 78);
                }
            });
            View view = rationaleSnackbar.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            Button button = (Button) view.findViewById(R.id.snackbar_action);
            Typeface textTypeface = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Demi.otf", this);
            Typeface actionTypeface = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Demi.otf", this);
            textView.setTypeface(textTypeface);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16.0f);
            textView.setMaxLines(5);
            button.setTypeface(actionTypeface);
            button.setTextSize(16.0f);
            view.setBackgroundColor(getResources().getColor(R.color.mprimary));
            rationaleSnackbar.show();
            return false;
        }
        Log.i("d0d0d0", "ctivityCompat.requestPermissions=======================");
        Telemetry.disableScreenTracking();
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 78);
        return false;
    }

    /**
     * Must run after initViews, because it hides emailFieldContainer, which initViews assigns. The
     * session created here is what onResume opens and reads the profile from.
     */
    private void initSession() {
        this.sessionManager = new DownloadDatabase(this);
        this.emailFieldContainer.setVisibility(View.GONE);
    }

    /**
     * A feedback text that is blank after trimming gets a toast and nothing else. Otherwise a
     * non-empty, valid profile email submits straight away; a missing or invalid one reveals the
     * email field and focuses it, so that the user finishes through the share button.
     */
    private void handleSendClick() {
        if (!TextUtils.isEmpty(this.feedbackEditText.getText().toString().trim())) {
            if (!TextUtils.isEmpty(this.userEmail) && !AppUtils.isInvalidEmail(this.userEmail)) {
                submitFeedback(this.userEmail, this.feedbackEditText.getText().toString());
                return;
            }
            this.emailFieldContainer.setVisibility(View.VISIBLE);
            this.emailEditText.requestFocus();
            return;
        }
        Toast.makeText(this, R.string.feedback_please_write_feedback, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up every view and attaches every listener. It also assigns the fields that
     * initSession, onBackPressed and the other handlers rely on, so it must run first in onCreate.
     */
    private void initViews() {
        ImageView leftIconView = (ImageView) findViewById(R.id.iv_left_icon);
        this.attachmentIcon = (ImageView) findViewById(R.id.iv_attachment);
        ImageView backIconView = (ImageView) findViewById(R.id.iv_back_icon);
        this.sendIcon = (ImageView) findViewById(R.id.iv_send);
        this.previewImage = (ImageView) findViewById(R.id.iv_preview);
        this.feedbackEditText = (EditText) findViewById(R.id.edt_feedback);
        TextView removeTextView = (TextView) findViewById(R.id.txt_remove_btn);
        this.attachmentLayout = (LinearLayout) findViewById(R.id.ll_attachment);
        this.rootView = (RelativeLayout) findViewById(R.id.rl_root_view);
        this.emailFieldContainer = (RelativeLayout) findViewById(R.id.rl_email_id_field);
        leftIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(FeedbackActivity.this, FeedbackActivity.this.feedbackEditText);
                FeedbackActivity.this.finish();
            }
        });
        removeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the preview also drops the attachment, because submitFeedback takes the
                // image from previewImage's drawable rather than keeping a separate copy.
                FeedbackActivity.this.previewImage.setImageBitmap(null);
                FeedbackActivity.this.attachmentLayout.setVisibility(View.GONE);
                FeedbackActivity.this.attachmentIcon.setVisibility(View.VISIBLE);
            }
        });
        this.sendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.handleSendClick();
            }
        });
        this.attachmentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.pickAttachment();
            }
        });
        backIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the email field but leaves any typed address in emailEditText.
                FeedbackActivity.this.emailFieldContainer.setVisibility(View.GONE);
            }
        });
        this.emailEditText = (EditText) findViewById(R.id.email_edittext);
        this.feedbackEditText.addTextChangedListener(this.feedbackTextWatcher);
        ((LinearLayoutButton) findViewById(R.id.btn_share_feedback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever is in the email field, trimmed; unlike the send icon, this path
                // does not use the profile email.
                FeedbackActivity feedbackActivity = FeedbackActivity.this;
                feedbackActivity.validateAndSubmit(feedbackActivity.emailEditText.getText().toString().trim());
            }
        });
    }

    /**
     * Hides the keyboard first. If no app can handle a pick intent it shows a toast; otherwise it
     * goes through the permission check described on checkStoragePermission.
     */
    private void pickAttachment() {
        AppUtils.hideKeyboard(this, this.feedbackEditText);
        if (AppUtils.canHandleIntent(this, "android.intent.action.PICK")) {
            if (checkStoragePermission()) {
                Telemetry.disableScreenTracking();
                AppUtils.pickImage(this);
                return;
            }
            return;
        }
        Toast.makeText(this, R.string.global_no_app_to_haddle, Toast.LENGTH_SHORT).show();
    }

    /**
     * A cancelled pick (result other than RESULT_OK) leaves any current attachment untouched. The
     * attachment icon is set INVISIBLE rather than GONE, so it keeps its space; Remove makes it
     * VISIBLE again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 carries the picked attachment image
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = AppUtils.getBitmapFromIntent(this, data);
            this.attachmentLayout.setVisibility(View.VISIBLE);
            this.previewImage.setImageBitmap(bitmap);
            this.attachmentIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the email field is open, Back only closes it and returns focus to the feedback
        // text; a second Back leaves the activity.
        if (this.emailFieldContainer.getVisibility() == View.VISIBLE) {
            this.emailFieldContainer.setVisibility(View.GONE);
            this.feedbackEditText.requestFocus();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_feedback_v2);
        // initViews must run before initSession, because initSession uses emailFieldContainer.
        initViews();
        initSession();
    }

    @Override
    public void onPause() {
        super.onPause();
        Telemetry.postScreenEvent(getApplicationContext());
        // Pairs with the registration in onResume, so the receiver is never left registered while
        // the activity is paused.
        LocalBroadcaster.getInstance(this).unregisterReceiver(this.downloadReceiver);
    }

    /**
     * This only records the grant. The picker is launched from onResume, which runs once the
     * permission dialog has closed. A result array can be empty when the request is interrupted,
     * hence the length check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once the permission is granted, checkStoragePermission returns true on its first branch
        // and does not request it again.
        if (requestCode == 78 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && checkStoragePermission()) {
            Log.i("d0d0d0", "onRequestPermissionsResult=======================");
            this.permissionGranted = true;
        }
    }

    @Override
    public void onResume() {
        // The session created in onCreate is opened here, before the profile cache is read a few
        // lines below.
        this.sessionManager.open();
        super.onResume();
        if (this.firstResume) {
            this.firstResume = false;
            // Reads the email from the cached profile response. The result feeds handleSendClick,
            // which accepts it only if it is non-empty and passes the email check.
            this.userEmail = AppUtils.getEmailFromProfile(this.sessionManager.getApiCache("profile_api"));
        }
        FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "FEEDBACK_PAGE");
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "FEEDBACK_PAGE");
        FirebaseAnalytics.getInstance(this).logEvent("screen_open", bundle);
        LocalBroadcaster.getInstance(this).registerReceiver(this.downloadReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));
        Telemetry.startScreenTracking("FEEDBACK_PAGE", "FEEDBACK_PAGE", "", "");
        Log.i("d0d0d0", "onResume Feedback activity========================");
        // Launching the picker here, rather than in onRequestPermissionsResult, means it opens
        // after this screen has resumed. The flag is cleared first so a later resume does not open
        // it again.
        if (this.permissionGranted) {
            this.permissionGranted = false;
            Telemetry.disableScreenTracking();
            AppUtils.pickImage(this);
        }
    }

    @Override
    public View getRootView() {
        return this.rootView;
    }

    /**
     * Logs the analytics event before the network check, so the event is recorded even when the
     * submission is then refused for lack of a connection. The outer catch only prints failures,
     * and the activity stays open.
     */
    private void submitFeedback(String email, String feedback) {
        AppUtils.hideKeyboard(this, this.rootView);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "Feedback");
            // Only the feedback text is URL-encoded here. The submitted email is inserted as it is.
            bundle.putString("action", "email=" + email + "&feedback=" + URLEncoder.encode(feedback, "UTF-8"));
            FirebaseAnalytics.getInstance(this).logEvent("send_feedback", bundle);
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                // If the preview has no bitmap drawable, or reading or compressing it throws, the
                // exception is printed and the submission continues. The image extra is added only
                // when the stream was created.
                Bitmap bitmap = ((BitmapDrawable) this.previewImage.getDrawable()).getBitmap();
                byteArrayOutputStream = new ByteArrayOutputStream();
                // Compresses the preview to JPEG at quality 45, out of 0 to 100, which keeps the
                // byte array put in the intent small.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 45, byteArrayOutputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Offline, the feedback is not queued: a toast is shown and the activity stays open
            // with its text intact.
            if (AppUtils.isNetworkConnected(this)) {
                Intent intent = new Intent();
                if (byteArrayOutputStream != null) {
                    intent.putExtra("image_bit_array", byteArrayOutputStream.toByteArray());
                }
                intent.putExtra("email", email);
                intent.putExtra("feedback", feedback);
                // Queues the work under the fixed job id 12146. The caller then receives RESULT_OK
                // with the thank-you message, and the activity finishes without waiting for the
                // service.
                JobIntentService.enqueueWork(this, FeedbackSubmitIntentService.class, 12146, intent);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("message", getString(R.string.feedback_thank_message));
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                return;
            }
            Toast.makeText(this, getString(R.string.global_no_internet_connection), Toast.LENGTH_SHORT).show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
