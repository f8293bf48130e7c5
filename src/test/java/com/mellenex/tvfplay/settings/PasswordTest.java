/*
 * Changes the signed-in account's password through the profile screen and checks the outcome with
 * the backend's own sign-in. change walks the two-step editor. signIn calls the sign-in API
 * synchronously and returns the status field of the response body, so a test can compare how the
 * old and the new password fare.
 */
package com.mellenex.tvfplay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.UpdatePasswordActivity;
import com.mellenex.tvfplay.UpdateProfileActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubs.server.User;
import utilities.rest.RetryCallback;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /** From the profile, the password editor: the current password, then the new one. */
    private static UpdatePasswordActivity change(String current, String next) throws Exception {
        // The editor is built from the intent recorded by the password row's tap, so it receives
        // whatever extras the profile screen put there. The same update button is pressed twice:
        // first after entering the current password, then after entering the new one.
        UpdateProfileActivity profile = Account.open(UpdateProfileActivity.class, new Intent());
        profile.findViewById(R.id.ll_password).performClick();
        UpdatePasswordActivity editor = Account.open(UpdatePasswordActivity.class, Shadows.shadowOf(profile).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.edt_current_password)).setText(current);
        editor.findViewById(R.id.btn_update).performClick();
        ((EditText) editor.findViewById(R.id.edt_new_password)).setText(next);
        editor.findViewById(R.id.btn_update).performClick();
        return editor;
    }

    private static String signIn(User user, String password) throws Exception {
        // execute() blocks on the test thread until the response arrives. A refused password comes
        // back as the status string "failure", not as an exception, and the first test relies on
        // that.
        return RetryCallback.signIn(user.email(), password, "EXAMPLESTUDIO", 0, "general", "device", "TEST",
                new HashMap<>(), "").execute().body().getStatus();
    }

    @Test
    public void theNewPasswordSignsInAndTheOldOneIsRefused() throws Exception {
        User user = Account.signIn();
        UpdatePasswordActivity editor = change("secret123", "brandnew42");
        TestBackend.until(editor::isFinishing);
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("success", signIn(user, "brandnew42"));
        assertEquals("failure", signIn(user, "secret123"));
    }

    @Test
    public void aWrongCurrentPasswordChangesNothingAndAsksAgain() throws Exception {
        User user = Account.signIn();
        UpdatePasswordActivity editor = change("not-my-password", "brandnew42");
        // A refused current password must leave the editor on its first step with the
        // current-password view visible, and the backend must still accept the account's starting
        // password.
        TestBackend.until(() -> "Your current password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.sv_current_password).getVisibility());
        assertFalse(editor.isFinishing());
        assertTrue(user.checkPassword("secret123"));
    }
}
