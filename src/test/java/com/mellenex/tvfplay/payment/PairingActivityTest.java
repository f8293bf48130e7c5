/*
 * Robolectric tests of pairing a TV: a signed-in user with a plan opens PairingActivity, types a
 * device code into DeviceCodeView and taps activate, and the backend records which user each code
 * was bound to. activate marks the request log size before typing, waits for the verify POST sent
 * after that mark, then settles so the screen can show the answer. The tests cover an issued code
 * typed in lower case, an issued code typed over a wrong one, and a code the backend never issued,
 * which must show the error text and no done panel.
 */
package com.mellenex.tvfplay.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ViewIds;
import com.mellenex.tvfplay.ui.activities.pairing.PairingActivity;

import customview.DeviceCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;
import stubs.server.User;

@RunWith(RobolectricTestRunner.class)
public class PairingActivityTest {
    private BackendServer server;
    private User user;
    private PairingActivity pairing;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.get();
        Application app = RuntimeEnvironment.getApplication();
        user = TestBackend.signIn(app, "tv" + System.nanoTime() + "@example.com");
        // The plan is set before the activity is built, so the screen starts with an account on a
        // plan.
        user.setSubscriptionPlan("plan_monthly");
        pairing = Robolectric.buildActivity(PairingActivity.class).setup().get();
        // Lets the screen's startup requests finish before a test types a code.
        TestBackend.settle(200);
    }

    /** Types the code the TV shows and taps "activate". */
    private void activate(String code) {
        // Marks the log size so only a verify POST sent after this point ends the wait below.
        int sent = server.requestLog().size();
        ((DeviceCodeView) pairing.findViewById(ViewIds.deviceCodeView)).setText(code);
        pairing.findViewById(ViewIds.btnActivate).performClick();
        TestBackend.until(() -> server.requestLogSince(sent)
                .contains("POST /v2/api/oauth/device/verify"));
        // The request being sent is not the end: the settle leaves time for the answer to update
        // the screen before the asserts.
        TestBackend.settle(1000);
    }

    @Test
    public void theCodeTheTvShowsSignsTheTvIn() {
        String code = server.issueDeviceCode();
        // The issued code is typed in lower case, so pairing must not depend on the letter case
        // typed.
        activate(code.toLowerCase());
        assertEquals(View.VISIBLE, pairing.findViewById(ViewIds.rlActivationDone).getVisibility());
        // The server side must have bound the issued code to this test's user.
        assertEquals(user.id(), server.deviceCodeUser(code));
    }

    @Test
    public void aCodePastedOverAWrongOnePairs() {
        String code = server.issueDeviceCode();
        ((DeviceCodeView) pairing.findViewById(ViewIds.deviceCodeView)).setText("ABCD2345");
        activate(code);
        assertEquals(View.VISIBLE, pairing.findViewById(ViewIds.rlActivationDone).getVisibility());
        assertEquals(user.id(), server.deviceCodeUser(code));
    }

    @Test
    public void aCodeNoTvShowsIsRefused() {
        // A code the server never issued.
        activate("ABCD2345");
        TextView error = pairing.findViewById(ViewIds.txtErrorMessage);
        assertEquals("This code is not valid. Check the code on your TV and try again.", error.getText().toString());
        // The done panel must not be visible after a refused code.
        assertFalse(pairing.findViewById(ViewIds.rlActivationDone).getVisibility() == View.VISIBLE);
    }
}
