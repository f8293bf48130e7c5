/*
 * Drives the manage-subscription screen for a user on the monthly plan against the test backend.
 * The cases cover the yearly-plan banner and FAQ link, a plan change that lands only once the
 * store reports a purchase, a waiting change blocking another, and cancelling through the store's
 * page. setUp signs in a new user and resets the app-wide SVOD data. open() builds the screen and
 * waits until its plan rows are filled. planMenu taps through the plan's menu dialog, while
 * serverInfo reads purchase info straight from the server, so assertions see backend state rather
 * than screen text.
 */
package com.mellenex.tvfplay.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.SubscriptionActivity;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.WebViewFaqActivity;

import customobjects.responces.svod.PurchaseInfoData;
import customobjects.responces.svod.SVODData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.BackendServer;
import utilities.AppStateManager;
import utilities.rest.RxApiClient;

/** Manage subscription, started directly for a subscribed user (only the home menu opens it). */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    /**
     * The shared backend, used here for its origin and to issue purchase tokens.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.get();
        Application app = RuntimeEnvironment.getApplication();
        // signIn returns the backend's record of the user, so the monthly plan is set on the
        // server before the screen asks for it.
        TestBackend.signIn(app, "manage" + System.nanoTime() + "@example.com").setSubscriptionPlan("plan_monthly");
        // Puts an empty SVODData on the singleton, so SVOD data set by another test in the same
        // process does not apply here.
        AppStateManager.getInstance().setSvodData(new SVODData());
    }

    private SubscriptionActivity open() {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        ViewGroup rows = screen.findViewById(R.id.linContainerSubscriptionPlans);
        // The rows come from a server response; at least one child means the screen has bound its
        // data before any tap.
        TestBackend.until(() -> rows.getChildCount() > 0);
        return screen;
    }

    /** Opens the plan's menu (SubscriptionBannerFragment) and taps one of its rows. */
    private static void planMenu(SubscriptionActivity screen, int row) {
        // Each settle gives the dialog time to show, and the row tap time to take effect, before
        // the next lookup or check.
        screen.findViewById(R.id.llSubsType).performClick();
        TestBackend.settle(200);
        DialogFragment menu = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SubscriptionBannerFragment");
        menu.requireView().findViewById(row).performClick();
        TestBackend.settle(200);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static PurchaseInfoData serverInfo() throws Exception {
        // A synchronous call through the app's own client; a failed call throws, which the polling
        // in changePlanWaitsForThePaidPeriodToEnd treats as not ready yet.
        return RxApiClient.instance.getUrlHost().getPurchaseInfo().execute().body().getInfoData();
    }

    @Test
    public void subscribedUserSeesTheirPlanAndTheOfferToSwitch() {
        SubscriptionActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.svMainView).getVisibility());
        assertEquals("Monthly", text(screen, R.id.txtPurchaseType));
        // the yearly plan at 990.00 is 82.50 a month against 99.00
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llBanner).getVisibility());
        // Worked: 12 × 99.00 = 1188.00 against 990.00 saves 198.00, which is 16.7% and shows as
        // 17%.
        assertEquals("Save 17% with the yearly plan", text(screen, R.id.subsBannerTitle));

        screen.findViewById(R.id.icFaq).performClick();
        Intent faq = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewFaqActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(server.origin() + "/svod/faq", faq.getStringExtra("website_url"));
    }

    @Test
    public void changePlanWaitsForThePaidPeriodToEnd() throws Exception {
        SubscriptionActivity screen = open();
        planMenu(screen, R.id.tvChangePlan);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlChangePlan).getVisibility());
        // the stand-in store answers unpaid: nothing changes
        screen.findViewById(R.id.tvSubscribe).performClick();
        TestBackend.settle(500);
        // A null upcoming subscription shows the tap alone recorded no change on the server.
        assertNull(serverInfo().getUpcomingSubscription());

        // test code only: the store reports the switch to the yearly plan as paid
        screen.onPurchasesUpdated(BillingClient.BillingResponse.OK,
                List.of(new Purchase("{\"productId\":\"plan_yearly\",\"purchaseToken\":\"" + server.issuePurchaseToken("plan_yearly") + "\"}", "sig")));
        // A fetch that throws just counts as not yet, and the poll tries again.
        TestBackend.until(() -> {
            try {
                return serverInfo().getUpcomingSubscription() != null;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("plan_yearly", serverInfo().getUpcomingSubscription().getPlanId());
        // The period still reads Monthly: the yearly plan is queued as upcoming and does not
        // replace the paid period.
        assertEquals("Monthly", serverInfo().getPeriodTitle());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aChangeAlreadyWaitingBlocksAnother() throws Exception {
        Map<String, String> change = new HashMap<>();
        change.put("plan_id", "plan_yearly");
        // The first request queues plan_yearly (200). The second is refused with 409 because one
        // is already waiting, so the screen opens with a pending change.
        assertEquals("200", RxApiClient.instance.getUrlHost().changePlan(change).execute().body().getRespCode());
        assertEquals("409", RxApiClient.instance.getUrlHost().changePlan(change).execute().body().getRespCode());

        SubscriptionActivity screen = open();
        planMenu(screen, R.id.tvChangePlan);
        // With a change pending, choosing change plan shows an alert instead of the change-plan
        // panel, which stays GONE.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, screen.findViewById(R.id.rlChangePlan).getVisibility());
    }

    @Test
    public void cancelOpensTheStoresSubscriptionPage() {
        SubscriptionActivity screen = open();
        planMenu(screen, R.id.tvCancelSubs);
        Intent store = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URL names the current plan's sku, plan_monthly, as set in setUp.
        assertTrue(store.getDataString().contains("sku=plan_monthly"));
    }
}
