/*
 * Checks the About screen against the backend's latest and minimum app-version settings. A newer
 * release is offered once through an update dialog, a version below the minimum forces an update,
 * and the terms link opens the site's page. Tests change the shared server's settings, so tearDown
 * restores 2.5.6 and 2.0.0 for later tests. open() builds the screen and waits for either of its
 * two end states: the main layout visible, or the force-update dialog present. findText searches a
 * view tree depth-first for a TextView with exactly the given text.
 */
package com.mellenex.tvfplay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonPrimitive;
import com.mellenex.tvfplay.AboutActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.server.BackendServer;
import unnamed.AppUpdateDialogFragment;
import unnamed.ForceUpdateDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private final BackendServer server = TestBackend.get();

    @After
    public void tearDown() {
        server.setSetting("latest_app_version", new JsonPrimitive("2.5.6"));
        server.setSetting("min_app_version", new JsonPrimitive("2.0.0"));
    }

    private static AboutActivity open(Intent intent) {
        AboutActivity about = Account.open(AboutActivity.class, intent);
        // Waiting on either condition serves both cases: normal content shows, or the force-update
        // dialog takes over.
        TestBackend.until(() -> about.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE
                || about.getSupportFragmentManager().findFragmentByTag(ForceUpdateDialog.class.getName()) != null);
        return about;
    }

    @Test
    public void aboutFromTheHostShowsTheSlidesAndOffersANewerVersionOnce() throws Exception {
        Account.signIn();
        server.setSetting("latest_app_version", new JsonPrimitive("2.6.0"));
        // The intent the host starts from its About entry in the menu.
        Intent intent = Account.menu(Account.home(), R.id.mAboutContainer);
        AboutActivity about = open(intent);
        // The pager shows one slide per entry of the catalogue's onboarding array.
        assertEquals(server.catalogue().array("onboarding").size(), ((ViewPager) about.findViewById(R.id.pager)).getAdapter().getCount());
        DialogFragment update = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag(AppUpdateDialogFragment.class.getName());
        assertNotNull(update);
        update.dismiss();

        // the same release is offered once
        assertNull(open(intent).getSupportFragmentManager().findFragmentByTag(AppUpdateDialogFragment.class.getName()));
    }

    @Test
    public void anUnsupportedVersionMustUpdateToTheLatest() throws Exception {
        Account.signIn();
        server.setSetting("latest_app_version", new JsonPrimitive("3.1.0"));
        // A minimum of 3.0 puts the running app below the supported range, and the dialog names
        // the latest release.
        server.setSetting("min_app_version", new JsonPrimitive("3.0"));
        AboutActivity about = open(new Intent());
        TestBackend.settle(300);
        DialogFragment force = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag(ForceUpdateDialog.class.getName());
        assertNotNull(force);
        // The progress bar stays visible behind the dialog; the main content never shows.
        assertEquals(View.VISIBLE, about.findViewById(R.id.progress_bar).getVisibility());
        assertNotNull(findText(force.requireView(), "Version 3.1.0"));
    }

    @Test
    public void theTermsOpenAsAWebPageOfTheSite() throws Exception {
        Account.signIn();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // the site's address, as the splash screen saves it from the settings
        utilities.AppUtils.savePreference(app, app.getString(R.string.setting), app.getString(R.string.domain_name), server.origin() + "/");
        AboutActivity about = open(new Intent());
        about.findViewById(R.id.btn_more).performClick();
        // The more button opens a popup window, which is found through the application's shadow.
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.terms_and_conditions_container).performClick();
        Intent page = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(server.origin() + "/mobile-terms-conditions", page.getStringExtra("website_url"));
        // Starts the web screen with the recorded intent to check it loads the URL it was handed.
        WebViewActivity web = Account.open(WebViewActivity.class, page);
        assertEquals(server.origin() + "/mobile-terms-conditions",
                Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static TextView findText(View root, String text) {
        // Exact match on the full text; the first match in depth-first order wins, and it returns
        // null if nothing matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
