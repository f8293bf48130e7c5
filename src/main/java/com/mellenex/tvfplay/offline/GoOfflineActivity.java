/*
 * Offline screen that watches connectivity while resumed and lets the user open saved videos. A
 * connectivity receiver registered in onResume and removed in onPause calls refreshConnectionState
 * on each broadcast, and onResume also calls it directly when a network is present. When offline,
 * refreshConnectionState fades the go-offline label in and hides the last snackbar. When online,
 * it fades the label out, reads a stored offline referral URL, passes it through handleDeepLink
 * and trackReferral for referral analytics, and shows a connection-established snackbar. Referral
 * events are logged only for URLs carrying a usable utm_source.
 */
package com.mellenex.tvfplay.offline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.mellenex.tvfplay.R;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceInfo;
import unnamed.LocaleActivity;
import unnamed.Telemetry;

import utilities.AppUtils;

public class GoOfflineActivity extends LocaleActivity {
    // Views
    private LinearLayout rootLayout;

    private TextView offlineTextView;

    /**
     * Holds the last connection-established snackbar, so the next offline refresh can dismiss it
     * if it is still shown.
     */
    Snackbar snackbar;

    // Network receiver
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("flowzx", "networkChangeReceiver============1");
            refreshConnectionState();
        }
    };

    /* Get references to views defined in layout.*/
    private void bindViews() {
        offlineTextView = findViewById(R.id.txt_go_offline);
        rootLayout = findViewById(R.id.root_parent);
    }

    /* Set click listeners and listens to user actions.*/
    private void setupClickListeners() {
        // Opens the saved-videos list with show_no_connection_on_page_open set to false.
        offlineTextView.setOnClickListener(view -> {
            Intent intent = new Intent(GoOfflineActivity.this, OfflineSavedVideosActivity.class);
            intent.putExtra("show_no_connection_on_page_open", false);
            startActivity(intent);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_offline);
        bindViews();
        setupClickListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws, so both calls must stay in these paired callbacks.
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // Refreshes at once only when connected; while offline, the label keeps its current state
        // until a connectivity broadcast arrives.
        if (AppUtils.isNetworkConnected(this)) {
            refreshConnectionState();
        }
    }

    public View getAnchorView() {
        return rootLayout;
    }

    /**
     * Every online call repeats the referral handling and shows a new snackbar, so each resume or
     * connectivity broadcast while online may log the referral again.
     */
    public void refreshConnectionState() {
        if (!AppUtils.isNetworkConnected(this)) {
            // Fades the label in over 500 ms and sets it VISIBLE once the fade completes.
            offlineTextView.animate().setDuration(500).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    offlineTextView.setVisibility(View.VISIBLE);
                }
            });
            if (snackbar != null && snackbar.isShown()) snackbar.dismiss();
        } else {
            // Fades the label out over 500 ms and then sets INVISIBLE, which keeps the label's
            // space in the layout.
            offlineTextView.animate().setDuration(500).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    offlineTextView.setVisibility(View.INVISIBLE);
                }
            });


            Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            // Mode 0 is MODE_PRIVATE; the stored referral URL falls back to an empty string when
            // none was saved.
            SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.setting), 0);
            String _uri = sharedPreferences.getString(getString(R.string.offline_referral_url), "");
            Log.d("utm_check","from gooffline => "+_uri);

            Uri referralUri = Uri.parse(_uri);
            handleDeepLink(referralUri);
            snackbar = AppUtils.showConnectionEstablishedSnackbar(this, getAnchorView(), referralUri);
        }
    }

    /**
     * Ignores null URIs and any URI whose text contains "sara". Other URIs are classified as
     * episode, series or home from the path. The type is deep_linking_native when the URI text
     * contains tvfplay.com and deep_linking_browser otherwise. A null path tracks nothing, and a
     * path without a slash is tracked as home.
     */
    protected void handleDeepLink(Uri referralUri) {
        if (referralUri == null) {
            // means that the app was not called by a deep link.. do nothing
        } else if (referralUri.toString().contains("sara")) {
            // links containing "sara" are not tracked
        } else {
            String value = "";
            if (referralUri.toString().contains("tvfplay.com")) {
                String id;
                String path = referralUri.getPath();
                if (path != null) {
                    if (path.contains("/")) {
                        if (path.startsWith("/"))
                            path = path.substring(1);
                        // The first segment, taken after one leading slash is removed, selects the
                        // kind of link.
                        String type = path.split("/")[0];
                        if (type.equals("episode")) {
                            value = path;
                            // replace drops every "episode/" occurrence. For "episode/12/345", the
                            // rest "12/345" splits into two parts, giving id "345"; four parts
                            // give the fourth part, and any other count gives an empty id.
                            value = value.replace("episode/", "");
                            String[] array = value.split("/");
                            if (array.length == 2) {
                                id = array[1];
                            } else if (array.length == 4) {
                                id = array[3];
                            } else {
                                id = "";
                            }
                            trackReferral("episode", id, "EPISODE", referralUri, "deep_linking_native");
                        } else if (path.matches("category/\\d+/series/\\d+")) {
                            value = path.split("/")[3];
                            trackReferral("series", value, "SERIES", referralUri, "deep_linking_native");
                        } else {
                            trackReferral("home", "", "", referralUri, "deep_linking_native");
                        }
                    } else {
                        trackReferral("home", "", "", referralUri, "deep_linking_native");
                    }
                }
            } else {
                // Same classification as above, but tracked as deep_linking_browser.
                String id;
                String path = referralUri.getPath();
                if (path != null) {
                    if (path.contains("/")) {
                        if (path.startsWith("/"))
                            path = path.substring(1);
                        String type = path.split("/")[0];
                        if (type.equals("episode")) {
                            value = path;
                            value = value.replace("episode/", "");
                            String[] array = value.split("/");
                            if (array.length == 2) {
                                id = array[1];
                            } else if (array.length == 4) {
                                id = array[3];
                            } else {
                                id = "";
                            }
                            trackReferral("episode", id, "EPISODE", referralUri, "deep_linking_browser");
                        } else if (path.matches("category/\\d+/series/\\d+")) {
                            value = path.split("/")[3];
                            trackReferral("series", value, "SERIES", referralUri, "deep_linking_browser");
                        } else {
                            trackReferral("home", "", "", referralUri, "deep_linking_browser");
                        }
                    } else {
                        trackReferral("home", "", "", referralUri, "deep_linking_browser");
                    }
                }
            }

        }
    }

    /**
     * Sends a REFERRAL_SOURCE event only when the URI has a utm_source that is non-empty and not
     * "null" in any letter case; otherwise nothing is logged. The properties hold the type, a
     * "home" title for the home section, and every query parameter.
     */
    private void trackReferral(String binarySection, String mediaId, String mediaType, Uri referralUri, String utmType) {
        JSONObject userInfo = new JSONObject();
        try {

            userInfo.put("type", utmType);
            if (binarySection.equals("home")) {
                userInfo.put("title", "home");
            }

            Set<String> referrerKeys = referralUri.getQueryParameterNames();
            if (referrerKeys.size() > 0 && referrerKeys.contains("utm_source")) {
                String value = referralUri.getQueryParameter("utm_source");
                if (value != null && !TextUtils.isEmpty(value) && !(value.equalsIgnoreCase("null"))) {
                    for (String referrerKey : referrerKeys) {
                        // getQueryParameter gives a key's first value and put replaces earlier
                        // entries, so a query key named type or title overrides the values set
                        // above.
                        userInfo.put(referrerKey, referralUri.getQueryParameter(referrerKey));
                    }

                    // Device info is initialised and screen tracking started before the referral
                    // URL is stored and the event is logged with value 0 and status success.
                    DeviceInfo.init(getApplicationContext());
                    Telemetry.startScreenTrackingNoReset("", "", "", "");
                    DeviceInfo.setReferralUrl(referralUri.toString());
                    Telemetry.logEventDelegate(this, "REFERRAL_SOURCE", binarySection, mediaId, mediaType, 0l, "success", "", userInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
