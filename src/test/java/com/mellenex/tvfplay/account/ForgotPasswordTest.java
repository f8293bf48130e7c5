/*
 * Opens the forgot-password screen for a registered address and taps reset. It then checks that
 * the screen finishes with RESULT_OK (-1) and a result Intent that echoes the EMAIL extra and
 * carries a SUCCESS_MESSAGE naming the address.
 */
package com.mellenex.tvfplay.account;

import static com.mellenex.tvfplay.account.Screens.start;
import static com.mellenex.tvfplay.account.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.mellenex.tvfplay.ForgotPasswordActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.BackendServer;

/** The standalone forgot-password screen (nothing starts it: opened by its Intent with EMAIL). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    @Test
    public void resetRequestForThePrefilledEmailReturnsTheServersMessage() {
        BackendServer server = TestBackend.get();
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.newVisitor(app);
        server.users().add("fp@example.com", "oldsecret1", "F", "P");
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class,
                new Intent(app, ForgotPasswordActivity.class).putExtra("EMAIL", "fp@example.com"));
        tap(forgot, R.id.btn_reset_password);
        // The reset answer arrives asynchronously, so the result code and Intent are read only
        // once the activity is finishing.
        TestBackend.until(forgot::isFinishing);
        ShadowActivity shadow = Shadows.shadowOf(forgot);
        assertEquals(-1, shadow.getResultCode());
        assertEquals("fp@example.com", shadow.getResultIntent().getStringExtra("EMAIL"));
        // The stored token shows the request reached the server, not only that the screen closed.
        assertNotNull(server.lastResetToken("fp@example.com"));
        assertTrue(shadow.getResultIntent().getStringExtra("SUCCESS_MESSAGE").contains("fp@example.com"));
    }
}
