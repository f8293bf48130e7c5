/*
 * Abstract base activity adding a connectivity snackbar, a language-change snackbar with undo, a
 * shared non-cancelable loading dialog, and event tracking sent to Telemetry. Subclasses supply
 * the snackbar anchor and the step that applies a locale. setContentView must get a layout holding
 * root_parent, which fills rootLayout, and the language snackbar shows right after. onResume
 * checks connectivity each time the activity returns.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mellenex.tvfplay.R;

import java.util.HashMap;

import utilities.AppUtils;

public abstract class LocaleBaseActivity extends ClipPreferencesActivity {
    protected RelativeLayout rootLayout;
    HangOnDialog loadingDialog;

    /**
     * When connected, the empty snackbar is shown and its dismissal is posted to its own view, so
     * it closes just after appearing. When offline, only the keyboard is hidden.
     */
    private void showConnectionSnackbar() {
        if (AppUtils.isNetworkConnected(this)) {
            Snackbar snackbar = AppUtils.showEmptySnackbar(this, getSnackbarAnchor());
            snackbar.getView().post(snackbar::dismiss);
        } else {
            AppUtils.hideKeyboard(this, getSnackbarAnchor());
        }
    }

    private void showLanguageChangeSnackbar() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("show_snakebar_for_language_change")) {
                String language = getIntent().getExtras().getString("show_snakebar_for_language_change", "");
                // Undo is left out only when the extra is empty and currentLanguage is "en".
                // Otherwise undo logs an event and reapplies the extra's language with gameRule,
                // without creating a new activity.
                boolean disableUndo = language.equals("") && currentLanguage.equals("en");
                showLanguageSnackbar(rootLayout, disableUndo ? null : view -> {
                    trackEvent("UNDO", "success", null, null, null, null, 0);
                    applyLocale(language, gameRule, false);
                });
            }
        }
    }

    protected abstract View getSnackbarAnchor();

    protected abstract void applyLocale(String locale, String rule, boolean createNewActivity);

    /**
     * Passes "LOCALE_MODULE" in the first slot, so this method's episodeName reaches trackEvent as
     * its category.
     */
    protected void trackLocaleEvent(String episodeName, HashMap genreList, String actionType, String page, String rule, long time) {
        trackEvent("LOCALE_MODULE", episodeName, genreList, actionType, page, rule, time);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored from an earlier instance is closed: only that instance's requests
        // would hide it.
        Object restored = getSupportFragmentManager().findFragmentByTag(HangOnDialog.class.getName());
        if (restored instanceof HangOnDialog)
            ((HangOnDialog) restored).dismissAllowingStateLoss();
        // Each activity instance gets its own dialog, made non-cancelable so a back press cannot
        // close it.
        loadingDialog = HangOnDialog.newInputInstance(-1);
        loadingDialog.setCancelable(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        showConnectionSnackbar();
    }

    protected void hideLoadingDialog() {
        // Any exception from dismissing is swallowed, so callers need no guard.
        try {
            if (loadingDialog != null)
                loadingDialog.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        rootLayout = findViewById(R.id.root_parent);
        showLanguageChangeSnackbar();
    }

    protected void showLoadingDialog() {
        try {
            // Shows the dialog only when it is neither added nor visible, which prevents a second
            // show. The tag matches the one onCreate searches for.
            if (loadingDialog != null && !loadingDialog.isAdded() && !loadingDialog.isVisible())
                loadingDialog.show(getSupportFragmentManager(), HangOnDialog.class.getName());
        } catch (Exception e) {
        }
    }

    protected void trackEvent(String episodeName, String category, HashMap genreList, String actionType, String page, String rule, long time) {
        // Every event from this path carries the fixed source "PROFILE_PAGE".
        trackEventWithSource(episodeName, category, genreList, actionType, page, rule, time, "PROFILE_PAGE");
    }

    protected void trackEventWithSource(String episodeName, String category, HashMap genreList, String actionType, String page, String rule, long time, String source) {
        // Example: page "home", actionType null and rule "r1" give {type=home, source=...,
        // game_rule=r1, source_nav=AUTO}. The source key is always present.
        HashMap<String, String> eventParams = new HashMap<>();
        if (page != null)
            eventParams.put("type", page);
        if (actionType != null)
            eventParams.put("value", actionType);
        eventParams.put("source", source);
        if (rule != null) {
            eventParams.put("game_rule", rule);
            eventParams.put("source_nav", "AUTO");
        }
        // The event name is always "LOCALE_MODULE", with episodeName passed as the next field.
        Telemetry.logEventMapsSession(getApplicationContext(), "LOCALE_MODULE", episodeName, "", "", time, category,
                genreList, eventParams, 0L);
    }
}
