/*
 * Two-step password change screen: the first step shows the current-password field, and the update
 * button then switches to the new-password field; a second press URL-encodes both values into a
 * form body and posts it through ApiRequestManager. Text watchers gate the button: step one needs
 * any non-blank text, step two needs at least six characters after trimming. The reply comes back
 * in onApiResponse under the "change_password_api" tag, where success shows the server message,
 * closes the screen and logs telemetry, and failure returns to step one. onCreate must bind views
 * before initPasswordState and bindClickListeners, because both dereference the view fields.
 */
package com.mellenex.tvfplay;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import customobjects.responces.TelemetryData;

import customview.font.LinearLayoutButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.ApiRequestManager;
import unnamed.ClipPreferencesActivity;
import unnamed.Telemetry;

import utilities.AppUtils;

public class UpdatePasswordActivity extends ClipPreferencesActivity implements ApiRequestManager.ApiResponseListener {

	private ImageView backIcon;
	private ScrollView currentPasswordScroll;
	private ScrollView newPasswordScroll;
	private TextView toggleCurrentPasswordView;
	private TextView toggleNewPasswordView;
	private LinearLayoutButton updateButton;
	private TextView updateButtonLabel;
	private EditText currentPasswordField;
	private EditText newPasswordField;

	/**
	 * oldPassword is captured when leaving step one and newPassword when submitting;
	 * submitPasswordChange reads both.
	 */
	private String oldPassword;
	private String newPassword;

	/**
	 * Created in initPasswordState during onCreate; onPause and onResume dereference it, which
	 * relies on onCreate having run first.
	 */
	private ApiRequestManager apiManager;

	private void closeScreen() {
		finish();
	}

	private void bindClickListeners() {
		backIcon.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						closeScreen();
					}
				});

		toggleCurrentPasswordView.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The toggle's own label holds its state: a label equal to "show" means
						// the text is masked, so a click unmasks it and relabels it "hide", and
						// the reverse.
						String passwordText = toggleCurrentPasswordView.getText().toString();
						if (getString(R.string.global_show).equalsIgnoreCase(passwordText)) {
							toggleCurrentPasswordView.setText(getString(R.string.global_hide));
							currentPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						} else {
							toggleCurrentPasswordView.setText(getString(R.string.global_show));
							currentPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
						}
						// Places the cursor back at the end of the typed text after the masking
						// changes.
						int position = currentPasswordField.getText().toString().length();
						currentPasswordField.setSelection(position);
					}
				});

		toggleNewPasswordView.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String passwordText = toggleNewPasswordView.getText().toString();
						if (getString(R.string.global_show).equalsIgnoreCase(passwordText)) {
							toggleNewPasswordView.setText(getString(R.string.global_hide));
							newPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						} else {
							toggleNewPasswordView.setText(getString(R.string.global_show));
							newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
						}
						int position = newPasswordField.getText().toString().length();
						newPasswordField.setSelection(position);
					}
				});

		updateButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// First step collects the current password, second step submits the new one
						if (currentPasswordScroll.getVisibility() == View.VISIBLE) {
							oldPassword = currentPasswordField.getText().toString();
							currentPasswordScroll.setVisibility(View.GONE);
							newPasswordScroll.setVisibility(View.VISIBLE);

							updateButtonLabel.setText(getString(R.string.global_update));
							// Disabling the button and clearing the new field makes step two start
							// empty, so the six-character watcher must enable the button again
							// before submission.
							disableUpdateButton();

							newPasswordField.setText("");
							newPasswordField.requestFocus();

						} else {
							newPassword = newPasswordField.getText().toString();
							submitPasswordChange();
						}
					}
				});

		currentPasswordField.addTextChangedListener(
				new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// A whitespace-only entry keeps the button disabled, but the untrimmed
						// text is what gets stored and sent.
						if (s.toString().trim().length() > 0) {
							enableUpdateButton();
						} else {
							disableUpdateButton();
						}
					}
				});

		newPasswordField.addTextChangedListener(
				new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Example: "abc de" trims to 6 characters and enables the button; "  abc
						// " trims to 3 and disables it. Leading and trailing spaces do not count
						// toward the minimum yet are still submitted.
						if (s.toString().trim().length() >= 6) {
							enableUpdateButton();
						} else {
							disableUpdateButton();
						}
					}
				});
	}

	private void initPasswordState() {
		apiManager = new ApiRequestManager();
		currentPasswordScroll.setVisibility(View.VISIBLE);
		newPasswordScroll.setVisibility(View.GONE);
		// The screen opens on step one with the button disabled until something is typed.
		disableUpdateButton();
	}

	private void disableUpdateButton() {
		updateButton.setEnabled(false);
		updateButton.setAlpha(0.5f);
	}

	private void enableUpdateButton() {
		updateButton.setAlpha(1f);
		updateButton.setEnabled(true);
	}

	private void bindViews() {
		backIcon = (ImageView) findViewById(R.id.iv_back_icon);
		currentPasswordScroll = (ScrollView) findViewById(R.id.sv_current_password);
		newPasswordScroll = (ScrollView) findViewById(R.id.sv_new_password);
		TextView pwdlbl = (TextView) findViewById(R.id.txt_password_lbl);
		TextView pwdlbl1 = (TextView) findViewById(R.id.txt_new_password_lbl);
		toggleCurrentPasswordView = (TextView) findViewById(R.id.txt_hide_show1);
		toggleNewPasswordView = (TextView) findViewById(R.id.txt_hide_show2);
		updateButtonLabel = (TextView) findViewById(R.id.txt_update);
		currentPasswordField = (EditText) findViewById(R.id.edt_current_password);
		newPasswordField = (EditText) findViewById(R.id.edt_new_password);
		updateButton = (LinearLayoutButton) findViewById(R.id.btn_update);
	}

	/**
	 * This method is used to call password update  API
	 */
	private void submitPasswordChange() {
		// The keyboard is hidden before the request so the screen is unobstructed when the reply's
		// toast appears.
		AppUtils.hideKeyboard(getApplicationContext(), findViewById(R.id.root_view));
		try {
			/**
			 * Creating body with the edited values
			 */
			String body = "old_password=" + URLEncoder.encode(oldPassword, "UTF-8") + "&" + "password="
					+ URLEncoder.encode(newPassword, "UTF-8");

			// The tag "change_password_api" given here is the value onApiResponse matches to
			// recognise this reply.
			apiManager.sendPostRequest(
					this,
					"https://api-services.streamapp.example/v2",
					"/api/changepassword",
					body,
					UpdatePasswordActivity.this,
					"change_password_api",
					true,
					null,
					"CHANGE_PASSWORD");

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this handler is not expected
			// to run.
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password_v2);
		bindViews();
		initPasswordState();
		bindClickListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The request manager is flagged paused while the screen is in the background and unpaused
		// in onResume before super.onResume.
		apiManager.setPaused(true);
	}

	@Override
	protected void onResume() {
		apiManager.setPaused(false);
		super.onResume();
		// Records the screen name for crash reports and sends a screen_open analytics event on
		// each resume.
		FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "CHANGE_PASSWORD_PAGE");
		Bundle bundle = new Bundle();
		bundle.putString("screen_name", "CHANGE_PASSWORD_PAGE");
		FirebaseAnalytics.getInstance(this).logEvent("screen_open", bundle);
	}

	@Override
	public void onApiFailure(String key, String message) {
	}

	@Override
	public void onApiResponse(
			JSONObject response, String responseString, String tag, Object associatedObject, long timeTaken) {
		// Replies carrying any other tag are ignored.
		if (tag.equals("change_password_api")) {
			try {
				// getString throws JSONException when "status" is missing, which the catch below
				// swallows; statuses other than success or failure leave the screen unchanged.
				String status = response.getString("status");
				if (status.equals("success")) {
					// show message
					Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT)
							.show();
					// finish only schedules the activity to close, so the telemetry call after it
					// still runs.
					closeScreen();

					Telemetry.logEvent(
							getApplicationContext().getApplicationContext(),
							"CHANGE_PASSWORD",
							"CHANGE_PASSWORD",
							"",
							"",
							timeTaken,
							"success",
							"");


				} else if (status.equals("failure")) {
					// Failure returns to step one with the button disabled; the current-password
					// field keeps its earlier text, so the button stays disabled until that text
					// changes again.
					newPasswordScroll.setVisibility(View.GONE);
					currentPasswordScroll.setVisibility(View.VISIBLE);
					disableUpdateButton();

					// The whole reply is parsed into TelemetryData only to obtain the English
					// message for telemetry, while the toast shows the "message" field.
					TelemetryData telemetryData = new Gson().fromJson(response.toString(), TelemetryData.class);
					Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
					Telemetry.logEvent(
							getApplicationContext(),
							"CHANGE_PASSWORD",
							"CHANGE_PASSWORD",
							"",
							"",
							timeTaken,
							"failure",
							telemetryData.getEnMessage());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
