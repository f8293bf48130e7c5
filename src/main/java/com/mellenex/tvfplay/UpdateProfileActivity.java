/*
 * Profile screen that shows name, email and a password row from the profile JSON cached by
 * DownloadDatabase under "profile_api", and opens the name and password editors. The database is
 * created in onCreate, opened on each onResume and closed in onDestroy; the first resume fills the
 * views, and later refreshes come from the "user_name_update_receiver" broadcast, which stays
 * registered for the activity's whole life. Social-login profiles turn the screen view-only. A
 * second receiver, registered on resume and removed on pause, shows a saved snackbar when a
 * download completes.
 */
package com.mellenex.tvfplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DownloadDatabase;
import unnamed.LocalBroadcaster;
import unnamed.NetworkAwareActivity;
import unnamed.Telemetry;

import utilities.AppUtils;

public class UpdateProfileActivity extends NetworkAwareActivity {


	private LinearLayout rootLayout;
	private ImageView backButton;
	private RelativeLayout userNameRow;

	private LinearLayout emailRow;
	private RelativeLayout passwordRow;
	private TextView usernameText;
	private TextView emailText;
	private TextView passwordText;
	private TextView titleText;
	private ImageView nameEditIcon;
	private ImageView passwordEditIcon;
	/**
	 * Kept from the latest profile read and passed to the name editor as extras; null until that
	 * first read happens.
	 */
	private String firstName;
	private String lastName;


	/**
	 * Limits the resume-time profile read to the first resume; later changes arrive through
	 * userNameUpdateReceiver.
	 */
	private boolean firstLoad = true;

	/**
	 * Receiver for download status broadcast events.
	 */
	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A missing extra yields -1; only status 903 shows the saved snackbar, and any
				// other value is ignored.
				int downloadState = intent.getIntExtra("download_status", -1);
				if (downloadState == 903) {
					AppUtils.showSavedSnackbar(
							UpdateProfileActivity.this,
							getSnackbarAnchor(),
							getString(R.string.download_saved_to_my_downloads));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private BroadcastReceiver userNameUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A success status re-reads the cached profile into the views; any other status shows
			// a network error.
			String status = intent.getStringExtra("status");
			if (status.equals("success")) {
				checkConnectionAndNotify();
			} else {
				AppUtils.showNetworkError(UpdateProfileActivity.this);
			}
		}
	};

	private void checkConnectionAndNotify() {
		// Reads the cached profile; malformed JSON is caught below and leaves the views as they
		// were.
		String jsonResponse = profileManager.getApiCache("profile_api");
		try {
			JSONObject userProfileJson =
					new JSONObject(jsonResponse).optJSONObject("profile");
			firstName = userProfileJson.optString("first_name");
			lastName = userProfileJson.optString("last_name");
			// Example: first "Ana" with an empty last name gives "Ana ", shown as is; both empty
			// gives " ", which trims to empty, so the add-your-name placeholder is shown instead.
			String userName = userProfileJson.optString("first_name")
					+ " "
					+ userProfileJson.optString("last_name");
			String emailId = userProfileJson.optString("email");
			boolean isSocialLogin = userProfileJson.optBoolean("social_login");

			if (!TextUtils.isEmpty(userName.trim())) {
				usernameText.setText(userName);
			} else {
				usernameText.setText(getString(R.string.profile_add_your_name));
			}

			if (!TextUtils.isEmpty(emailId)) {
				emailText.setText(emailId);
			} else {
				emailText.setText("");
			}

			// The password row shows the lowercased localized password label in place of any real
			// value.
			passwordText.setText(getString(R.string.signin_password).toLowerCase());

			// For social logins the name row is disabled, edit icons are hidden while keeping
			// their layout space, the password row is removed, the email row is removed only when
			// no email exists, and the title switches to view mode. Nothing resets these for
			// non-social profiles, so once applied they persist for this activity.
			if (isSocialLogin) {
				userNameRow.setEnabled(false);
				passwordRow.setVisibility(View.GONE);
				nameEditIcon.setVisibility(View.INVISIBLE);
				passwordEditIcon.setVisibility(View.INVISIBLE);
				if (TextUtils.isEmpty(emailId)) {
					emailRow.setVisibility(View.GONE);
				}
				titleText.setText(getString(R.string.link_view_profile));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	private void bindClickListeners() {
		backButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});

		userNameRow.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent updateUserNameIntent = new Intent(UpdateProfileActivity.this,
								UpdateUserNameActivity.class);
						updateUserNameIntent.putExtra("first_name",firstName);
						updateUserNameIntent.putExtra("last_name",lastName);
						startActivity(updateUserNameIntent);
					}
				});

		passwordRow.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent updatePasswordIntent = new Intent(
								UpdateProfileActivity.this, UpdatePasswordActivity.class);
						startActivity(updatePasswordIntent);
					}
				});
	}


	// Database used to read the cached profile
	private DownloadDatabase profileManager;


	// Method to initialize the profile database instance
	private void initProfileManager() {
		// Created once here; it is opened in onResume and closed in onDestroy.
		profileManager = new DownloadDatabase(this);
	}


	private void bindViews() {
		rootLayout = (LinearLayout) findViewById(R.id.root_parent);
		backButton = (ImageView) findViewById(R.id.ic_back);
		userNameRow = (RelativeLayout) findViewById(R.id.ll_user_name);

		emailRow = (LinearLayout) findViewById(R.id.ll_email_id);
		passwordRow = (RelativeLayout) findViewById(R.id.ll_password);
		usernameText = (TextView) findViewById(R.id.txt_username);
		emailText = (TextView) findViewById(R.id.txt_email);
		passwordText = (TextView) findViewById(R.id.txt_password);
		titleText = (TextView) findViewById(R.id.txt_title);
		nameEditIcon = (ImageView) findViewById(R.id.iv_name_edit);
		passwordEditIcon = (ImageView) findViewById(R.id.iv_pwd_edit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_profile_v2);
		bindViews();
		initProfileManager();
		bindClickListeners();
		// Registered here and removed in onDestroy so name updates still arrive while the name
		// editor is in front of this screen.
		LocalBroadcaster.getInstance(this).registerReceiver(userNameUpdateReceiver,
				new IntentFilter("user_name_update_receiver"));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		profileManager.close();
		LocalBroadcaster.getInstance(this).unregisterReceiver(userNameUpdateReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcaster.getInstance(this).unregisterReceiver(downloadReceiver);

		Telemetry.postScreenEvent(getApplicationContext());

	}

	@Override
	public void onResume() {
		// Opened before super.onResume and before the first-load read, so getApiCache runs against
		// an open database.
		profileManager.open();
		super.onResume();
		if (firstLoad) {
			firstLoad = false;
			checkConnectionAndNotify();
		}
		Bundle bundle = new Bundle();
		bundle.putString("screen_name", "PROFILE_PAGE");
		FirebaseAnalytics.getInstance(this).logEvent("screen_open", bundle);
		// The download receiver is active only while the screen is resumed, paired with its
		// removal in onPause.
		LocalBroadcaster.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));
		// Starts screen tracking that onPause ends with Telemetry.postScreenEvent.
		Telemetry.startScreenTracking("PROFILE_PAGE", "PROFILE_PAGE", "", "");
	}

	/**
	 * returns the view used for displaying snackbars (we use root_parent layout)
	 */
	@Override
	protected View getSnackbarAnchor() {
		// Use the root view of the parent layout
		if (rootLayout == null) {
			// Looks the root layout up on demand in case this is called before bindViews has
			// assigned it.
			rootLayout = (LinearLayout) findViewById(R.id.root_parent);
		}
		return this.rootLayout;
	}
}
