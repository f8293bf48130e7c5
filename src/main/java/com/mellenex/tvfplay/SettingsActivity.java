/*
 * Shows and edits the app's user settings: video quality, download storage location, app language,
 * subtitles, feed autoplay and release-notification status. onCreate runs loadSettings before
 * initViews, because the views are filled from the fields that loadSettings reads out of
 * preferences. On the first onResume a settings request loads the available video qualities. Its
 * response, or on error the cached or default set, goes through applyVideoQualities into
 * selectQuality and onStorageSelected, which fill the summary texts. Choosing a language posts it
 * to the server; only on success is it saved locally, the tab-bar data refreshed and the activity
 * possibly restarted.
 */
package com.mellenex.tvfplay;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import customobjects.responces.LanguagePreference;
import customobjects.responces.maintab.MainTabResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.DownloadDatabase;
import unnamed.DeviceInfo2;
import unnamed.ColorResolver;
import unnamed.LanguageSelectionDialogFragment;
import unnamed.LocaleBaseActivity;
import unnamed.LocalBroadcaster;
import unnamed.QualityDialog;
import unnamed.StorageDialog;
import unnamed.Telemetry;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.rest.ApiService;

/**
 * Acts as the callback target for the quality, storage and language dialogs and for the settings
 * request, so the dialogs and the request report their results straight into this activity's
 * fields and summary texts.
 */
public class SettingsActivity extends LocaleBaseActivity implements QualityDialog.QualityListener, ApiClient.ApiCallback, StorageDialog.StorageListener, LanguageSelectionDialogFragment.LanguageSelectionListener {
    TextView qualityText;
    TextView subtitleStatusText;
    TextView storageText;
    TextView languageText;
    TextView appVersionText;
    Switch subtitleSwitch;
    Switch autoplaySwitch;
    Switch notificationsSwitch;
    TextView autoplayStatusText;
    TextView notificationsStatusText;
    /**
     * Stays null until the settings request succeeds or fails, so taps on the quality row are
     * ignored until then.
     */
    ArrayList<String> qualityOptions;
    /**
     * Holds only the writable external files directories; storageIndex is a position in this list
     * and the storage dialog shows it in this order.
     */
    ArrayList<String> storagePaths;
    /**
     * An empty string means no language is saved yet, and setLanguage then shows the "not set"
     * label.
     */
    String selectedLanguageCode;
    /**
     * Index into qualityOptions, restored from the "brightcove_resolution" preference and reset to
     * 0 by applyVideoQualities when the server list is shorter.
     */
    int qualityIndex = 0;
    int storageIndex = 0;
    /**
     * Opened in onResume and closed in onPause, so it is only open while the screen is in the
     * foreground.
     */
    private DownloadDatabase screenTimer;
    public ApiService apiService;
    private ApiClient settingsApi;
    /**
     * Makes the settings request run once per activity instance instead of on every return to the
     * screen.
     */
    private boolean firstResume = true;
    /**
     * Insertion order is kept, so the language dialog lists the entries in the order loadSettings
     * adds them.
     */
    LinkedHashMap<String, String> languageNames = new LinkedHashMap<>();

    @Override
    public View getSnackbarAnchor() {
        return rootLayout;
    }

    /**
     * Release-notification state when the screen was created; onResume compares against it and
     * updates it, so a PUSH_SETTINGS event is logged only when the state really flipped while the
     * user was in system settings.
     */
    boolean notificationsEnabledAtStart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManager notificationMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        setContentView(R.layout.layout_settings_v2);
        // Must run before initViews, which reads storagePaths, languageNames and
        // selectedLanguageCode; with the order swapped, setLanguage would be called with a null
        // code.
        loadSettings();
        initViews();
        notificationsEnabledAtStart = AppUtils.isReleaseNotificationEnabled(this);
    }

    /**
     * Refreshes the shared tab-bar data in AppStateManager after a language change; every outcome
     * other than a success response stores null, so old-language tab data is never kept.
     */
    private void fetchTabBar() {
        Call<MainTabResponse> call = apiService.getMainTabs();
        // Captured before enqueue so the logged latency covers the whole network round trip.
        long startTime = System.currentTimeMillis();
        call.enqueue(new Callback<MainTabResponse>() {
            @Override
            public void onResponse(Call<MainTabResponse> call, Response<MainTabResponse> response) {
                if (response != null) {
                    MainTabResponse responseData = response.body();
                    // The status check ignores case, so "SUCCESS" is accepted; a null body or any
                    // other status clears the tab data.
                    if (responseData != null && responseData.getStatus().equalsIgnoreCase("success")) {
                        AppStateManager.getInstance().setTabBarData(responseData.getTabBarData());
                    } else {
                        AppStateManager.getInstance().setTabBarData(null);
                    }
                } else {
                    AppStateManager.getInstance().setTabBarData(null);
                }

                // HTTP error codes are also sent to telemetry; Retrofit gives a null body for
                // these, so the tab data has already been cleared above.
                if (response != null && !response.isSuccessful()) {
                    String error = AppUtils.getErrorMessage(getApplicationContext(), response);
                    long endTime = System.currentTimeMillis();
                    long latency = endTime - startTime;
                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR",
                            latency,
                            "API_ERROR", error, response.code(), call.request().url().toString(), "TAB_BAR_V2", "get");
                }

                // Runs on every response path and closes the loading dialog opened by applyLocale.
                hideLoadingDialog();
            }

            @Override
            public void onFailure(Call<MainTabResponse> call, Throwable t) {
                long endTime = System.currentTimeMillis();
                long latency = endTime - startTime;
                // A transport failure has no HTTP status, so -1 is logged as the code.
                Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR",
                        latency,
                        "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "TAB_BAR_V2", "get");

                AppStateManager.getInstance().setTabBarData(null);
                hideLoadingDialog();
            }
        });
    }

    private void loadSettings() {
        // Two different ApiClient classes are used: this one builds the Retrofit service for tab
        // bar and language calls, while settingsApi runs the settings request that calls back
        // through onJsonResponse and onError.
        apiService = utilities.rest.ApiClient.getApiRetrofit(this).create(ApiService.class);
        settingsApi = new ApiClient();
        screenTimer = new DownloadDatabase(this);
        qualityIndex = AppUtils.getIntPref(SettingsActivity.this, getString(R.string.setting), "brightcove_resolution", 0);
        File[] mailDirs = ColorResolver.getExternalFilesDirs(this, null);
        storagePaths = new ArrayList<>();
        // Null or read-only entries are skipped, so storagePaths can end up empty; the storage row
        // then shows a toast instead of a dialog.
        for (File mFile : mailDirs) {
            if (null != mFile && mFile.canWrite()) {
                storagePaths.add(mFile.getPath());
            }
        }
        storageIndex = AppUtils.getIntPref(SettingsActivity.this, getString(R.string.setting), "storage_location", 0);
        // Guards against a saved index that no longer exists, e.g. a saved 1 after the SD card was
        // removed and only one path is left, which gives 0.
        if (storagePaths.size() <= storageIndex) {
            storageIndex = 0;
        }

        //to get selected language (saved by DeviceInfo2.saveLanguage once the server took it)
        selectedLanguageCode = AppUtils.getStringPref(this, getString(R.string.setting), "pref_lang_code", "");
        // Keys are matched against selectedLanguageCode in setLanguage; a saved code not in this
        // map gives a null name and falls back to English.
        languageNames.put("en", getString(R.string.english));
        languageNames.put("hi", getString(R.string.hindi));
    }

    private void initViews() {
        qualityText = findViewById(R.id.video_playing_quality);
        storageText = findViewById(R.id.storage_location);
        languageText = findViewById(R.id.selected_language);
        notificationsStatusText = findViewById(R.id.tvEnableNotificationsStatus);

        LinearLayout videoSettings = findViewById(R.id.video_settings_container);
        // The check runs at tap time, so the row starts working as soon as applyVideoQualities has
        // filled qualityOptions.
        videoSettings.setOnClickListener(v -> {
            if (qualityOptions != null && qualityOptions.size() > 0)
                QualityDialog.newInstance(qualityOptions, qualityIndex).show(getSupportFragmentManager(), QualityDialog.class.getName());
        });
        LinearLayout storageDir = findViewById(R.id.storage_location_container);
        View storageDirDivider = findViewById(R.id.storage_divider);
        // Guests get neither the storage row nor its divider, so they can never open the storage
        // dialog.
        if (AppUtils.isGuest()) {
            storageDir.setVisibility(View.GONE);
            storageDirDivider.setVisibility(View.GONE);
        } else {
            storageDirDivider.setVisibility(View.VISIBLE);
            storageDir.setVisibility(View.VISIBLE);
            storageDir.setOnClickListener(v -> {
                // Checked at tap time against the list built in loadSettings.
                if (storagePaths.size() == 0) {
                    Toast.makeText(SettingsActivity.this, R.string.settings_insert_sdcard_in_write_mode, Toast.LENGTH_SHORT).show();
                } else {
                    StorageDialog.newInstance(storagePaths, storageIndex).show(getSupportFragmentManager(), StorageDialog.class.getName());
                }
            });
        }

        LinearLayout languageSelectionContainer = findViewById(R.id.language_selection_container);
        languageSelectionContainer.setOnClickListener((v) -> {
            if (languageNames.size() > 0) {
                LanguageSelectionDialogFragment.newInstance(languageNames, selectedLanguageCode).show(getSupportFragmentManager(), StorageDialog.class.getName());
            }
        });
        ImageView backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener((v) -> {
            finish();
        });

        subtitleStatusText = findViewById(R.id.subtitle_status);
        subtitleSwitch = findViewById(R.id.enable_subtitle_switch);
        // The preference defaults to true, so subtitles count as on until the user turns them off.
        if (AppUtils.getBoolPref(this, getString(R.string.setting), "enable_subtitle", true)) {
            subtitleSwitch.setChecked(true);
            subtitleStatusText.setText(R.string.settings_on);
        } else {
            subtitleSwitch.setChecked(false);
            subtitleStatusText.setText(R.string.settings_off);
        }
        RelativeLayout enableSubtitle = findViewById(R.id.enable_subtitle_settings_container);
        // Tapping the whole row toggles the switch, which fires the change listener below, so row
        // taps and switch taps save and log in the same way.
        enableSubtitle.setOnClickListener((v) -> {
            subtitleSwitch.toggle();
        });
        // Set after the initial setChecked above, so restoring the saved state neither rewrites
        // the preference nor logs a telemetry event.
        subtitleSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            AppUtils.putBoolPref(SettingsActivity.this, getString(R.string.setting), "enable_subtitle", isChecked);
            String value;
            if (isChecked) {
                subtitleStatusText.setText(R.string.settings_on);
                value = "ON";
            } else {
                subtitleStatusText.setText(R.string.settings_off);
                value = "OFF";
            }
            // Telemetry errors are swallowed so a failed log never affects the toggle that was
            // already saved.
            try {
                JSONObject params = new JSONObject();
                params.put("source", "SETTINGS_PAGE");
                Telemetry.logEventDelegate(getApplicationContext(), "SUBTITLE_SETTINGS", value, "", "", 0, "success", "", params);
            } catch (Exception e) {
            }
        });

        autoplayStatusText = findViewById(R.id.autoplay_status);
        autoplaySwitch = findViewById(R.id.enable_autoplay_feed_switch);
        notificationsSwitch = findViewById(R.id.enableNotificationsSwitch);



        // Same pattern as subtitles: defaults to on, and the state is restored before the listener
        // is attached.
        if (AppUtils.getBoolPref(this, getString(R.string.setting), "play_feed_auto_play_status", true)) {
            autoplaySwitch.setChecked(true);
            autoplayStatusText.setText(R.string.settings_on);
        } else {
            autoplaySwitch.setChecked(false);
            autoplayStatusText.setText(R.string.settings_off);
        }

        RelativeLayout autoplayFeedSettings = findViewById(R.id.enable_play_feed_auto_play);
        RelativeLayout enableNotificationsSettings = findViewById(R.id.enableNotifications);
        autoplayFeedSettings.setOnClickListener((v) -> {
            autoplaySwitch.toggle();
        });
        // The notification row does not flip the switch; it asks for confirmation and can open the
        // system notification settings, and the real state is read back in onResume when the user
        // returns.
        enableNotificationsSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("settingsCheck", "onCheckedChanged: clicked");
                AppUtils.showYesNoDialog(SettingsActivity.this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only the YES answer is logged here; the actual on/off change is
                                // detected and logged in onResume.
                                AppUtils.openNotificationSettings(SettingsActivity.this);
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("source", "SETTINGS_PAGE");
                                    Telemetry.logEventWithReferredKeys(SettingsActivity.this, "PUSH_SETTINGS", "YES", "", "", "", "", 0, "success", params);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Log.d("notificationCheck", "onClick: ");
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("source", "SETTINGS_PAGE");
                                    Telemetry.logEventWithReferredKeys(SettingsActivity.this, "PUSH_SETTINGS", "NO", "", "", "", "", 0, "success", params);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        notificationsSwitch.isChecked() ? getString(R.string.disable_notifications_message) : getString(R.string.enable_notifications_message),
                        notificationsSwitch.isChecked() ? getString(R.string.disable_notifications) : getString(R.string.enable_notifications));
            }
        });

        // Only logs and saves nothing, since the real notification state is owned by the system
        // settings and re-read in onResume.
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d("settingsCheck", "onCheckedChanged: "+b);
            }
        });

        // Same save-then-log flow as the subtitle switch, stored under
        // "play_feed_auto_play_status".
        autoplaySwitch.setOnCheckedChangeListener((v, isChecked) -> {
            AppUtils.putBoolPref(SettingsActivity.this, getString(R.string.setting), "play_feed_auto_play_status", isChecked);
            String value;
            if (isChecked) {
                autoplayStatusText.setText(R.string.settings_on);
                value = "ON";
            } else {
                autoplayStatusText.setText(R.string.settings_off);
                value = "OFF";
            }
            try {
                JSONObject params = new JSONObject();
                params.put("source", "SETTINGS_PAGE");
                Telemetry.logEventDelegate(getApplicationContext(), "AUTOPLAY_SETTINGS", value, "", "", 0, "success", "", params);
            } catch (Exception e) {
            }
        });

        appVersionText = findViewById(R.id.app_version_label);
        // The version suffix is fixed text appended to the label, not read from package info.
        appVersionText.setText(getString(R.string.settings_app_version) + "2.5.6_147");

        // A code missing from languageNames gives a null name here, which setLanguage turns into
        // English.
        setLanguage(selectedLanguageCode, languageNames.get(selectedLanguageCode));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with open() in onResume.
        screenTimer.close();
        // Unregistered while paused so download-complete snackbars only show while the screen is
        // visible; onResume registers it again.
        LocalBroadcaster.getInstance(this)
                .unregisterReceiver(downloadReceiver);
        Telemetry.postScreenEvent(getApplicationContext());
    }

    @Override
    public void onResume() {
        // Opened before super.onResume so it is ready before the base class resume runs.
        screenTimer.open();
        super.onResume();
        FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "SETTINGS_PAGE");
        // Clears the cancel flag on every resume before any request can be issued.
        settingsApi.setCancelled(false);
        if (firstResume) {
            firstResume = false;
            // The request id "setting_api" is what onJsonResponse and onError check to route the
            // result to the quality handling.
            settingsApi.execute(this, "https://api.streaming.example/v2", "/api/settings", this,
                    "setting_api", null, "SETTINGS");
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "SETTINGS_PAGE");
        FirebaseAnalytics.getInstance(this).logEvent("screen_open", params);

        // Pairs with the unregister in onPause, so there is exactly one registration while the
        // screen is resumed.
        LocalBroadcaster.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));

        // Re-syncs the switch and status text with the system setting on every resume, since the
        // user may have changed it in system settings; setChecked fires a listener that only logs.
        if(AppUtils.isReleaseNotificationEnabled(this)){
            showConnectionSnackbar();
            notificationsStatusText.setText(R.string.settings_on);
        }else{
            showLanguageChangeSnackbar();
            notificationsStatusText.setText(R.string.settings_off);
        }


        // Logs PUSH_SETTINGS only when the state differs from the last known value, then stores
        // the new value so the same change is not logged twice.
        if(AppUtils.isReleaseNotificationEnabled(this) != notificationsEnabledAtStart){
            notificationsEnabledAtStart = AppUtils.isReleaseNotificationEnabled(this);
            JSONObject params2 = new JSONObject();
            try {
                params2.put("source", "SETTINGS_PAGE");
                Telemetry.logEventWithReferredKeys(this, "PUSH_SETTINGS", notificationsEnabledAtStart?"ON":"OFF", "", "", "", "", 0, "success", params2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Telemetry.startScreenTracking("SETTINGS_PAGE", "SETTINGS_PAGE", "", "");
    }

    void showConnectionSnackbar(){
        // Checks the notification switch; onResume calls this when release notifications are
        // enabled.
        notificationsSwitch.setChecked(true);
    }

    void showLanguageChangeSnackbar(){
        // Unchecks the notification switch; onResume calls this when release notifications are
        // disabled.
        notificationsSwitch.setChecked(false);
    }


    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extra gives -1 and is ignored; only status 903 shows the
                // saved-to-downloads snackbar.
                int downloadStatus = intent.getIntExtra("download_status", -1);
                if (downloadStatus == 903) {
                    AppUtils.showSavedSnackbar(SettingsActivity.this,
                            getSnackbarAnchor(), getString(R.string.download_saved_to_my_downloads));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Also called by applyVideoQualities with track false, so filling the summary on load logs no
     * telemetry; this method updates the index and text but saves no preference.
     */
    @Override
    public void selectQuality(int index, final String quality, boolean track) {
        qualityIndex = index;
        // Look up the English "auto" label, since stored quality names are not localized
        Resources res = getResources();
        // The shared Resources configuration is switched to English just long enough to read the
        // "auto" label, then restored; without the second updateConfiguration the rest of the
        // screen would keep English strings.
        Configuration conf = res.getConfiguration();
        Locale savedLocale = conf.locale;
        Locale english = new Locale("en");
        conf.locale = english;
        res.updateConfiguration(conf, null);
        String futureTerm = res.getString(R.string.auto);
        conf.locale = savedLocale;
        res.updateConfiguration(conf, null);
        // Exact, case-sensitive match: in a Hindi UI a server value equal to the English "auto"
        // label shows the localized auto summary, and any other value such as "720p" is shown as
        // is.
        if (quality.equals(futureTerm)) {
            qualityText.setText(getString(R.string.settings_auto_quality_summary_text));
        } else {
            qualityText.setText(quality);
        }
        if (track) {
            try {
                Telemetry.logEventDelegate(getApplicationContext(), "VIDEO_QUALITY_SETTINGS", "", "", "", 0, "success", "", new JSONObject().put("res", quality));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStorageSelected(int index, String path) {
        storageIndex = index;
        // Any path containing "emulated" is labelled internal and every other path SD card; for
        // example a path under /storage/emulated/0 shows as internal. Nothing is saved here.
        String curStorage = path.contains("emulated") ? getString(R.string.settings_internal) : getString(R.string.settings_sd_card);
        storageText.setText(curStorage);
    }

    @Override
    public void onJsonResponse(JSONObject response, String path,
                            String requestId, Object userData, long timeTaken) {
        // Only the settings request is handled; responses for other request ids are ignored.
        if (requestId.equals("setting_api")) {
            parseVideoQualities(response, path);
        }
    }

    @Override
    public void onError(String path, String requestId) {
        if (requestId.equals("setting_api")) {
            // On failure, falls back to the qualities cached by parseVideoQualities, or to
            // AppUtils' default options when none were cached.
            applyVideoQualities(AppUtils.getStringSetPref(SettingsActivity.this, getString(R.string.setting), "video_qualities", AppUtils.getVideoQualityOptions(SettingsActivity.this)));
        }
    }

    @Override
    protected void applyLocale(String languageCode, String languageName, boolean isOfflineSetting) {
        // The loading dialog is closed by the callbacks below or, on success, by fetchTabBar's
        // callback.
        showLoadingDialog();
        apiService.postPrefLang(languageCode).enqueue(
                new Callback<LanguagePreference>() {
                    // Field of the anonymous callback, set when it is created just before enqueue,
                    // so the latency starts at the request.
                    long startTime = System.currentTimeMillis();
                    @Override
                    public void onResponse(Call<LanguagePreference> call, Response<LanguagePreference> response) {
                        try {
                            LanguagePreference data = response.body();
                            // A null body, as with HTTP errors, skips straight to the error
                            // logging below.
                            if (data != null) {
                                if (data.getStatus().equals("success")) {
                                    // The language is saved locally only after the server confirms
                                    // it, using the code the server returns rather than the one
                                    // requested.
                                    DeviceInfo2.saveLanguage(SettingsActivity.this, data.getPrefLangCode());
                                    String curLang = data.getPrefLangCode();
                                    // An empty returned code is logged as "undefined" so the event
                                    // still carries a value.
                                    if (TextUtils.isEmpty(curLang)) {
                                        curLang = "undefined";
                                    }
                                    trackEvent("UPDATE", "success", null, curLang, null, null, System.currentTimeMillis() - startTime);
                                    fetchTabBar();
                                    // When this restarts the screen, the early return skips the
                                    // HTTP error check and hideLoadingDialog below; otherwise a
                                    // language snackbar confirms the change.
                                    if(restartForLanguageChange(isOfflineSetting, "SETTINGS_PAGE")){
                                        return;
                                    }
                                    showLanguageSnackbar(rootLayout, null);
                                } else {
                                    // A server rejection logs the English telemetry message when
                                    // one is present, and the plain message otherwise.
                                    trackLocaleEvent("failure", AppUtils.buildLogParams("LOCALE_MODULE",
                                            data.getTelemetryData()!=null?data.getTelemetryData().getEnMessage():
                                                    data.getMessage(), ""),
                                            call.request().url().toString(), "put", null, System.currentTimeMillis() - startTime);
                                }
                            }
                        } catch (Exception e) {
                        }

                        // Non-2xx responses are logged separately from the status handling above,
                        // with the HTTP code and the put method.
                        if (response != null && !response.isSuccessful()) {
                            String error = AppUtils.getErrorMessage(getApplicationContext(), response);
                            long endTime = System.currentTimeMillis();
                            long latency = endTime - startTime;
                            Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR",
                                    latency,
                                    "API_ERROR", error, response.code(), call.request().url().toString(), "LOCALE_MODULE", "put");
                        }

                        hideLoadingDialog();
                    }

                    @Override
                    public void onFailure(Call<LanguagePreference> call, Throwable t) {
                        long endTime = System.currentTimeMillis();
                        long latency = endTime - startTime;
                        Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR",
                                latency,
                                "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LOCALE_MODULE", "put");
                        // Closes the loading dialog on transport failure; no language is saved and
                        // the tab bar is not refreshed.
                        hideLoadingDialog();
                    }
                });

    }

    /**
     * Parses the server's quality list, caches it in preferences for onError to reuse, and applies
     * it; when the key is absent nothing changes and qualityOptions stays null.
     */
    private void parseVideoQualities(JSONObject response, String url) {
        try {
            if (response.has("video_qualities")) {
                String qualities = response.getString("video_qualities");
                // The value is read as a string and parsed again as a JSON array; a parse error is
                // caught below and leaves the current state unchanged.
                JSONArray arr = new JSONArray(qualities);
                // Keeps server order and drops duplicates, e.g. ["720p","480p","720p"] gives
                // [720p, 480p].
                Set<String> values = new LinkedHashSet<>();
                for (int idx = 0; idx < arr.length(); idx++) {
                    values.add(arr.getString(idx));
                }
                AppUtils.putStringSetPref(SettingsActivity.this, getString(R.string.setting), "video_qualities", values);
                applyVideoQualities(values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both quality and storage summaries are filled here, so they appear only once the settings
     * request has finished either way.
     */
    private void applyVideoQualities(Set<String> qualities) {
        qualityOptions = new ArrayList<>(qualities);
        // Clamps a saved index that the new list no longer covers, e.g. index 3 with three options
        // becomes 0.
        if (qualityOptions.size() <= qualityIndex) {
            qualityIndex = 0;
        }
        selectQuality(qualityIndex, qualityOptions.get(qualityIndex), false);
        // The storage summary is filled only when at least one writable path exists; storageIndex
        // was already clamped in loadSettings.
        if (!storagePaths.isEmpty()) {
            onStorageSelected(storageIndex, storagePaths.get(storageIndex));
        }
    }

    @Override
    public void onLanguageSelected(String languageCode, String languageName, boolean isOfflineSetting) {
        // Forwards the choice to applyLocale with isOfflineSetting set to true.
        applyLocale(languageCode, languageName, true);
    }

    /**
     * Three cases: an empty code shows "not set" and leaves selectedLanguageCode empty; a code
     * with a known name is recorded and its name shown; a code without a name, e.g. one missing
     * from languageNames, falls back to English and stores "en".
     */
    public void setLanguage(String languageCode, String languageName) {
        if (languageCode.equals("")) {
            languageText.setText(getString(R.string.not_set));
        } else if (languageName != null) {
            selectedLanguageCode = languageCode;
            languageText.setText(languageName);
        } else {
            selectedLanguageCode = "en";
            languageText.setText(getString(R.string.english));
        }

    }
}
