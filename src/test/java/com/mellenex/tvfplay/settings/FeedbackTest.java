/*
 * Drives the rating and feedback screens as a signed-in user. A poor rating picked from the host's
 * menu must open the feedback screen and carry its thank-you back to a toast on the host. A
 * comment with a gallery picture must reach the backend only once the queued submit work is run,
 * and blank text must be refused without queuing anything. setUp clears the shared list of queued
 * job work so that each test sees only its own items.
 */
package com.mellenex.tvfplay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mellenex.tvfplay.FeedbackActivity;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.RateTheAppActivity;
import com.mellenex.tvfplay.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.User;
import telemetry.service.TelemetryTest;
import utilities.ApiFetcher.FeedbackSubmitIntentService;

/** Rating the app from the host, and the feedback a poor rating leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TelemetryTest.WorkKeepingJobScheduler.class)
public class FeedbackTest {
    /**
     * Kept so the tests can read what the backend recorded for this account.
     */
    private User user;

    @Before
    public void setUp() throws Exception {
        user = Account.signIn();
        TelemetryTest.WorkKeepingJobScheduler.work.clear();
    }

    @Test
    public void aPoorRatingFromTheHostLeadsToFeedback() {
        MainActivity home = Account.home();
        Intent rating = Account.menu(home, R.id.mRateTheAppContainer);
        RateTheAppActivity rate = Account.open(RateTheAppActivity.class, rating);
        TestBackend.settle(1600); // the screen ignores taps in its first 1.5 s of uptime
        rate.findViewById(R.id.ll_poor).performClick();
        // The poor rating is checked on the backend's record before the next tap, so the send step
        // always runs after the rating has arrived.
        TestBackend.until(() -> "poor".equals(user.appRating()));
        rate.findViewById(R.id.iv_rate_view).performClick();
        Intent feedback = Shadows.shadowOf(rate).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());

        // the thank-you message travels back to the host
        Shadows.shadowOf(rate).receiveResult(feedback, Activity.RESULT_OK, new Intent().putExtra("message", "Thanks!"));
        // The feedback result finishes the rating screen. The host is then given the rating
        // screen's own result code and intent as the answer to the rating intent it started, and
        // the toast is expected to come from that hand-off.
        assertTrue(rate.isFinishing());
        Shadows.shadowOf(home).receiveResult(rating, Shadows.shadowOf(rate).getResultCode(), Shadows.shadowOf(rate).getResultIntent());
        assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithAPictureReachesTheServer() throws Exception {
        Account.installGallery();
        FeedbackActivity screen = Account.open(FeedbackActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.edt_feedback)).setText("The player stutters on 720p");
        screen.findViewById(R.id.iv_attachment).performClick();
        Intent gallery = Shadows.shadowOf(screen).getNextStartedActivity();
        // The gallery's answer is delivered as the result of the pick intent that the attachment
        // tap started, with Account.picture's JPEG as the chosen image.
        Shadows.shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, Account.picture());

        screen.findViewById(R.id.iv_send).performClick();
        // Sending finishes the screen right away, but the submission reaches the backend only when
        // the queued FeedbackSubmitIntentService work runs. Exactly one entry is expected, holding
        // the comment, the account's email and non-empty image bytes.
        assertTrue(screen.isFinishing());
        Account.runQueuedWork(FeedbackSubmitIntentService.class);
        assertEquals(1, user.feedback().size());
        assertEquals("The player stutters on 720p", user.feedback().get(0).comment);
        assertEquals(user.email(), user.feedback().get(0).email);
        assertTrue(user.feedback().get(0).image.length > 0);
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        FeedbackActivity screen = Account.open(FeedbackActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.edt_feedback)).setText("   ");
        // Three spaces count as empty: the screen must show its please-write toast, stay open and
        // queue no job work.
        screen.findViewById(R.id.iv_send).performClick();
        assertEquals(screen.getString(R.string.feedback_please_write_feedback), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(TelemetryTest.WorkKeepingJobScheduler.work.isEmpty());
    }
}
