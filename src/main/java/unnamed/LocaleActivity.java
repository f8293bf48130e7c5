/*
 * Base activity that keeps each screen in the language stored by DeviceInfo2. The language is
 * captured in attachBaseContext and applied to the base context. Every later onResume, except the
 * first one after onCreate, compares it with the stored value and restarts the listed activities
 * with their own intent when it has changed. showLanguageSnackbar gives subclasses a styled,
 * auto-dismissed snackbar naming the current language, with an optional undo action.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.SettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utilities.TypefaceCache;

public class LocaleActivity extends AppCompatActivity {

    /**
     * Language the activity's resources were built with, set in attachBaseContext.
     */
    protected String currentLanguage = "";
    /**
     * Passed along in the restart intent with the snackbar extra; null unless a subclass sets it.
     */
    protected String gameRule = null;
    /**
     * True from onCreate until the first onResume, so that resume skips the language check, since
     * the language was just read when the context was attached.
     */
    private boolean skipNextResume = false;

    protected boolean restartForLanguageChange(boolean shouldShowSnackbar, String className) {
        List<String> languageChangeApplicableContexts = new ArrayList<>();
        languageChangeApplicableContexts.add(SettingsActivity.class.getSimpleName());
        languageChangeApplicableContexts.add(MainActivity.class.getSimpleName());
        languageChangeApplicableContexts.add(MainActivity.class.getSimpleName());
        List<String> snackbarApplicableContexts = new ArrayList<>();
        snackbarApplicableContexts.add(SettingsActivity.class.getSimpleName());
        snackbarApplicableContexts.add(MainActivity.class.getSimpleName());

        // Example: currentLanguage "en" is captured at creation, then "hi" is picked in settings
        // and the user returns here; updatedLang is "hi", so a listed activity restarts.
        String updatedLang = DeviceInfo2.getLanguage(LocaleActivity.this);

        // Restarts only for the listed activities, and only when the stored language differs
        // from the one captured in attachBaseContext.
        if (languageChangeApplicableContexts.contains(getClass().getSimpleName()) && !currentLanguage.equals(updatedLang)) {
            // Only the listed activities get the snackbar extras. Otherwise-branch removes them so extras
            // from an earlier restart don't carry over on the reused intent.
            if (shouldShowSnackbar && snackbarApplicableContexts.contains(LocaleActivity.this.getClass().getSimpleName())) {
                // The snackbar extra carries the previous language, not the new one.
                getIntent().putExtra("show_snakebar_for_language_change", currentLanguage);
                getIntent().putExtra("game_rule", gameRule);
            } else {
                getIntent().removeExtra("show_snakebar_for_language_change");
                getIntent().removeExtra("game_rule");
            }
            // Finishing and restarting both use zero-duration transitions so the swap is not
            // animated; the same intent object is reused, keeping its other extras.
            finish();
            overridePendingTransition(0, 0);
            // Set on every restart, whichever snackbar branch ran.
            getIntent().putExtra("language_changed_from_settings", true);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
            // Returns true only when a restart was started.
            return true;
        }
        return false;
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // Replaces the requested configuration with the base context's, which carries the
            // locale set in attachBaseContext, keeping only the requested uiMode so that
            // night-mode changes still apply.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        currentLanguage = DeviceInfo2.getLanguage(newBase);
        // From Android N the base context is wrapped with the stored locale; on older versions
        // onCreate calls the wrapper on the application context instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleContextWrapper.wrap(newBase, new Locale(currentLanguage)));
        } else {
            super.attachBaseContext(newBase);
        }

        // SplitCompat makes code and resources from installed on-demand feature modules available
        // to this activity.
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LocaleContextWrapper.wrap(getApplicationContext(), new Locale(DeviceInfo2.getLanguage(getApplicationContext())));
        }

        super.onCreate(savedInstanceState);
        skipNextResume = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!skipNextResume) {
            restartForLanguageChange(false, "RESUME");
        }

        skipNextResume = false;
    }

    protected void showLanguageSnackbar(final View viewToAnchor, final View.OnClickListener onClickListener) {
        if (viewToAnchor == null)
            return;

        // Posted so the snackbar is built after the anchor view's queued work has run; a null
        // anchor shows nothing.
        viewToAnchor.post(new Runnable() {
            @Override
            public void run() {
                String text;
                Typeface typeface;
                // Only "hi" gets the Hindi label and the Hindi-capable font; every other language
                // uses the English label and font.
                if (currentLanguage.equals("hi")) {
                    text = String.format(getString(R.string.language_selection_snakebar), getString(R.string.hindi_in_english));
                    typeface = TypefaceCache.loadTypeface("fonts/NanoSansEnHi-Bold.ttf", LocaleActivity.this);
                } else {
                    text = String.format(getString(R.string.language_selection_snakebar), getString(R.string.english));
                    typeface = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Bold.otf", LocaleActivity.this);
                }

                final Snackbar snackbar = Snackbar.make(viewToAnchor, text, Snackbar.LENGTH_INDEFINITE);
                View view = snackbar.getView();

                // The undo action and the styling of its button appear only when a listener is
                // given.
                if (onClickListener != null) {
                    snackbar.setAction(getString(R.string.undo), onClickListener);
                    Button snackbarActionButton = (Button) view.findViewById(R.id.snackbar_action);
                    snackbarActionButton.setTypeface(typeface);
                    snackbarActionButton.setTextSize(14);
                    snackbarActionButton.setTextColor(ColorCompat.getColor(LocaleActivity.this, R.color.fluorescent_orange));
                }

                TextView snackbarTextView = (TextView) view.findViewById(R.id.snackbar_text);
                snackbarTextView.setTypeface(typeface);
                snackbarTextView.setTextColor(Color.WHITE);
                snackbarTextView.setTextSize(16);
                snackbarTextView.setMaxLines(5);
                view.setBackgroundColor(ColorCompat.getColor(LocaleActivity.this, R.color.onyx));

                final Handler handler = new Handler();
                // The snackbar is indefinite, so it is closed here after 4 seconds unless the
                // activity is finishing; exceptions from dismissing are ignored.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isFinishing() && snackbar != null) {
                                snackbar.dismiss();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }, 4000L);

                snackbar.show();
            }
        });
    }
}
