/*
 * Tests the in-app campaign modal that a signed-in home host starts for a result. modal waits for
 * that start. The first test runs the modal, taps its action button and hands the result back to
 * the host, which must then show the series landing page. The second test checks that a new host
 * does not start the modal again once the campaign is recorded as viewed. Both tests wait for the
 * server to list campaign c1 among the user's viewed campaigns.
 */
package com.mellenex.tvfplay.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.mellenex.tvfplay.InAppNotificationActivity;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ui.fragments.season.SeasonLandingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    /** The in-app modal the host started for a result, once it did. */
    private static Intent modal(MainActivity host) {
        // peek polls without consuming; the later get consumes the intent, so another call would
        // wait for the next start.
        ShadowActivity shadow = Shadows.shadowOf(host);
        TestBackend.until(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult().intent;
    }

    @Test
    public void theServersCampaignShowsAndItsButtonOpensItsSeries() throws Exception {
        Home home = Home.start();
        Intent intent = modal(home.activity);
        assertEquals(InAppNotificationActivity.class.getName(), intent.getComponent().getClassName());
        // Waits for the viewed mark to reach the server, so later steps and the second test never
        // run before that write.
        TestBackend.until(() -> home.user.viewedCampaigns().contains("c1"));

        InAppNotificationActivity campaign = Robolectric.buildActivity(InAppNotificationActivity.class, intent).setup().get();
        TextView button = campaign.findViewById(R.id.action_text);
        TestBackend.until(() -> "Watch now".equals(button.getText().toString()));
        button.performClick();
        ShadowActivity result = Shadows.shadowOf(campaign);
        // Robolectric does not pass results between activities, so the modal's result code and
        // data are delivered to the host by hand; the host must then show the landing page with
        // series_id 101.
        Shadows.shadowOf(home.activity).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        SeasonLandingFragment landing = home.shown(SeasonLandingFragment.class);
        assertEquals("101", landing.getArguments().getString("series_id"));
    }

    @Test
    public void aCampaignAlreadyViewedIsNotShownAgain() throws Exception {
        Home home = Home.start();
        modal(home.activity);
        TestBackend.until(() -> home.user.viewedCampaigns().contains("c1"));

        // Marks the current end of the request log, so only requests made after this point are
        // searched.
        int before = TestBackend.get().requestLog().size();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.until(() -> TestBackend.get().requestLogSince(before).stream().anyMatch(l -> l.contains("/ms/api/campaign/inapp")));
        // After the campaign request is seen, the settle gives the second host time to handle the
        // reply before the test asserts that nothing was started for a result.
        TestBackend.settle(500);
        assertNull(Shadows.shadowOf(again).peekNextStartedActivityForResult());
    }
}
