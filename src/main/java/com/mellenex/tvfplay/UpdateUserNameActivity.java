/*
 * Lets the user edit a first and last name and submit them as a profile update. onCreate binds the
 * views, fills both fields from the launching intent and then attaches listeners, so the update
 * button stays enabled only while both trimmed names are non-empty. Submitting sends a
 * form-encoded request tagged update_profile_api. On a success response the activity caches the
 * response, logs telemetry, broadcasts user_name_update_receiver and closes; on other statuses it
 * shows a snackbar and logs the failure message. The request manager and session store are paused
 * or closed in onPause and resumed or reopened in onResume.
 */
package com.mellenex.tvfplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import customobjects.responces.TelemetryData;

import customview.font.LinearLayoutButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.ApiRequestManager;
import unnamed.ClipPreferencesActivity;
import unnamed.DownloadDatabase;
import unnamed.LocalBroadcaster;
import unnamed.Telemetry;

import utilities.AppUtils;

public class UpdateUserNameActivity extends ClipPreferencesActivity implements unnamed.ApiRequestManager.ApiResponseListener {
    /**
     * Created in populateFields during onCreate, opened in onResume and closed in onPause;
     * onApiResponse writes the cached profile to it.
     */
    private unnamed.DownloadDatabase sessionStore;
    private unnamed.ApiRequestManager apiRequester;
    private ImageView backIcon;
    private LinearLayoutButton updateButton;
    private EditText firstNameField;
    private EditText lastNameField;
    private TextView firstNameLabel;
    private TextView lastNameLabel;

    private void closeScreen() {
        finish();
    }

    private void setListeners() {
        backIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeScreen();
                    }
                }
        );
        updateButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitUpdate();
                    }
                }
        );
        // Colours change only when a field gains focus: its label takes the accent colour and the
        // other label is dimmed, and the other field's listener repaints both when focus moves
        // there.
        firstNameField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            firstNameLabel.setTextColor(getResources().getColor(R.color.maccent));
                            lastNameLabel.setTextColor(getResources().getColor(R.color.white_100_alpha));
                        }
                    }
                }
        );
        lastNameField.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            firstNameLabel.setTextColor(getResources().getColor(R.color.white_100_alpha));
                            lastNameLabel.setTextColor(getResources().getColor(R.color.maccent));
                        }
                    }
                }
        );
        firstNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Both watchers apply the same rule: full opacity and enabled only when both trimmed
            // names are non-empty, so a name made only of spaces keeps the button disabled at half
            // opacity.
            @Override
            public void afterTextChanged(Editable s) {
                String firstNameString = s.toString().trim();
                String lastNameString = lastNameField.getText().toString().trim();
                if (firstNameString.length() > 0 && lastNameString.length() > 0) {
                    updateButton.setAlpha(1f);
                    updateButton.setEnabled(true);
                } else {
                    updateButton.setAlpha(0.5f);
                    updateButton.setEnabled(false);
                }

            }
        });
        lastNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String lastNameString = s.toString().trim();
                String firstNameString = firstNameField.getText().toString().trim();
                if (lastNameString.length() > 0 && firstNameString.length() > 0) {
                    updateButton.setAlpha(1f);
                    updateButton.setEnabled(true);
                } else {
                    updateButton.setAlpha(0.5f);
                    updateButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Also creates the request manager and session store, which the lifecycle methods and the
     * response handler use. Missing or empty extras become empty strings, so the trim calls below
     * never see null.
     */
    private void populateFields() {
        apiRequester = new unnamed.ApiRequestManager();
        sessionStore = new unnamed.DownloadDatabase(this);
        String firstName = getIntent().getStringExtra("first_name");
        String lastName = getIntent().getStringExtra("last_name");
        if (TextUtils.isEmpty(firstName)) {
            firstName = "";
        }
        firstNameField.setText(firstName);
        if (TextUtils.isEmpty(lastName)) {
            lastName = "";
        }
        lastNameField.setText(lastName);
        // The text watchers are attached only later in onCreate, so the setText calls above do not
        // run them. The starting enabled state is set here instead, and the button's opacity is
        // not changed.
        if (TextUtils.isEmpty(firstName.trim()) || TextUtils.isEmpty(lastName.trim())) {
            updateButton.setEnabled(false);
        }
    }

    private void submitUpdate() {
        AppUtils.hideKeyboard(this, findViewById(R.id.root_view));
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        try {
            // Both names are URL-encoded as UTF-8 and dob is sent empty; for example a first name
            // of "Ann Lee" is sent as first_name=Ann+Lee.
            String params = "first_name=" + URLEncoder.encode(firstName, "UTF-8")
                    + "&last_name=" + URLEncoder.encode(lastName, "UTF-8")
                    + "&dob=";
            // The tag update_profile_api passed here is what onApiResponse and onApiFailure check.
            apiRequester.sendRequest(this, "https://api.videoservice.example/v2", "/api/profile"
                    , params, this, "update_profile_api", true, null, "PROFILE");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch is not expected to
            // run; if it did, no request would be sent.
            e.printStackTrace();
        }
    }


    private void findViews() {
        backIcon = findViewById(R.id.iv_back_icon);
        updateButton = findViewById(R.id.btn_update);
        firstNameField = findViewById(R.id.edt_first_name);
        lastNameField = findViewById(R.id.edt_last_name);
        firstNameLabel = findViewById(R.id.first_name_label);
        lastNameLabel = findViewById(R.id.last_name_label);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name_v2);
        findViews();
        populateFields();
        setListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: the requester is paused and the store closed while the screen is not
        // in the foreground.
        apiRequester.setPaused(true);
        sessionStore.close();
    }

    @Override
    protected void onResume() {
        // Reverses onPause, reopening the store before the requester is unpaused.
        sessionStore.open();
        apiRequester.setPaused(false);
        super.onResume();
    }

    @Override
    public void onApiResponse(JSONObject jsonObj, String url, String apiTag, Object id, long timestamp) {
        // Responses with other tags are ignored, and an empty JSON object is ignored as well, so
        // neither the success nor the failure path runs for it.
        if (apiTag.equals("update_profile_api")) {
            if (!jsonObj.toString().equals("{}")) {
                // optString returns an empty string when status is absent, so a missing status
                // takes the failure path.
                if (jsonObj.optString("status").equals("success")) {
                    // The whole response is stored under profile_api before the success broadcast
                    // is sent and the screen closes.
                    sessionStore.cacheApiResponse("profile_api", jsonObj.toString());
                    Telemetry.logEvent(getApplicationContext(), "PROFILE", "PROFILE_UPDATE"
                            , "", "", timestamp, "success", "");
                    Intent intent = new Intent("user_name_update_receiver");
                    Bundle bundle = new Bundle();
                    bundle.putString("status", "success");
                    intent.putExtras(bundle);
                    LocalBroadcaster.getInstance(this).sendBroadcast(intent);
                    closeScreen();
                } else {
                    AppUtils.showSnackbar(getApplicationContext(), findViewById(R.id.root_view), getString(R.string.global_something_went_wrong));
                    Gson gson = new Gson();
                    // The response body is mapped to TelemetryData only so that its message can be
                    // logged. The try stops an exception from reading that message or logging it
                    // from escaping this callback.
                    TelemetryData telemetryData = gson.fromJson(jsonObj.toString(), TelemetryData.class);
                    try {
                        Telemetry.logEvent(getApplicationContext(), "PROFILE", "PROFILE_UPDATE"
                                , "", "", timestamp, "failure", telemetryData.getEnMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onApiFailure(String url, String apiTag) {
        // A failure for the update request is matched but has no effect, so the screen stays open
        // with the user's input.
        if (apiTag.equals("update_profile_api")) {

        }
    }
}
