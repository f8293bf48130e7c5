/*
 * Robolectric tests of the plans screen for a signed-in user without a subscription: prices and
 * FAQs, the releasing-soon rail, purchases reported to the billing listener, the overflow menu,
 * and the server's receipt check. openPlans builds the screen and waits until the first plan row
 * is enabled, nextScreen waits for and pops the next Intent the screen started, and startPurchase
 * taps start and settles. Paid purchases are simulated by getting a token from the backend and
 * calling onPurchasesUpdated directly; request log marks show whether a verify call was sent. The
 * last test calls the receipt API through RxApiClient without the screen, for two accounts in
 * turn.
 */
package com.mellenex.tvfplay.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.mellenex.tvfplay.LocalPlayerEpisodeActivity;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.UpdateProfileActivity;
import com.mellenex.tvfplay.UserConnectActivity;
import com.mellenex.tvfplay.ui.activities.pairing.PairingActivity;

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
import org.robolectric.shadows.ShadowActivity;

import customobjects.responces.svod.ReceiptVerifyResponse;
import customobjects.responces.svod.SVODData;

import stubs.server.BackendServer;
import stubs.server.User;
import unnamed.LogoutDialogFragment;
import unnamed.PaymentMenuDialog;
import utilities.AppStateManager;
import utilities.rest.RxApiClient;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    private BackendServer server;
    private Application app;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.get();
        app = RuntimeEnvironment.getApplication();
        // A fresh nanoTime-suffixed account per test keeps subscription state from carrying over.
        user = TestBackend.signIn(app, "plans" + System.nanoTime() + "@example.com");
        // Replaces the shared app state's subscription data with an empty SVODData before any
        // plans screen is built.
        AppStateManager.getInstance().setSvodData(new SVODData());
    }

    /** The plans screen as Splash opens it for a signed-in unpaid user, once it shows the prices. */
    private PaymentActivity openPlans(Intent intent) {
        PaymentActivity plans = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        View start = plans.findViewById(R.id.rlProductOne);
        // The first plan row being enabled is the sign that prices have arrived.
        TestBackend.until(start::isEnabled);
        return plans;
    }

    private PaymentActivity openPlans() {
        return openPlans(new Intent(app, PaymentActivity.class));
    }

    private static Intent nextScreen(PaymentActivity plans) {
        ShadowActivity shadow = Shadows.shadowOf(plans);
        // peek waits without consuming; getNextStartedActivity then pops the same Intent.
        TestBackend.until(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** Taps "start" on the chosen plan: the billing stand-in opens and answers unpaid. */
    private static void startPurchase(PaymentActivity plans) {
        plans.findViewById(R.id.llStartSub).performClick();
        TestBackend.settle(500);
    }

    private static Purchase storePurchase(String planId, String token) throws Exception {
        // Builds the billing library's Purchase from JSON holding only productId and
        // purchaseToken, with a fixed signature string.
        return new Purchase("{\"productId\":\"" + planId + "\",\"purchaseToken\":\"" + token + "\"}", "sig");
    }

    @Test
    public void unpaidUserSeesTheServersPlansAndFaqs() {
        PaymentActivity plans = openPlans();
        // the stand-in store's prices for the server's plans: yearly 990.00, monthly 99.00
        assertEquals("990.00", ((TextView) plans.findViewById(R.id.txtProductAmountOne)).getText().toString());
        assertEquals("99.00", ((TextView) plans.findViewById(R.id.txtProductAmountTwo)).getText().toString());
        assertEquals("FAQs", ((TextView) plans.findViewById(R.id.tvFaqs)).getText().toString());
        ViewGroup faqs = plans.findViewById(R.id.linFaqContainer);
        // The server's FAQs give exactly two rows, in the server's order.
        assertEquals(2, faqs.getChildCount());
        assertEquals("Can I cancel any time?", ((TextView) faqs.getChildAt(0).findViewById(R.id.tvFaqRow)).getText().toString());
    }

    @Test
    public void releasingSoonRailOpensTheEpisode() {
        PaymentActivity plans = openPlans();
        RecyclerView rail = plans.findViewById(R.id.rvPaymentActivity);
        TestBackend.until(() -> rail.getAdapter() != null && rail.getChildCount() > 0);
        // The rail is expected to hold exactly two releasing-soon items.
        assertEquals(2, rail.getAdapter().getItemCount());
        View first = rail.getChildAt(0);
        assertEquals("Second Year", ((TextView) first.findViewById(R.id.tvReleasingSoonTitle)).getText().toString());
        first.performClick();
        Intent episode = nextScreen(plans);
        assertEquals(LocalPlayerEpisodeActivity.class.getName(), episode.getComponent().getClassName());
        // The episode id travels under the extra key "id", beside series_id.
        assertEquals("10121", episode.getStringExtra("id"));
        assertEquals("101", episode.getStringExtra("series_id"));
    }

    @Test
    public void purchaseWithTheStoreStandInEndsUnpaidOnThePlans() {
        PaymentActivity plans = openPlans();
        // Log mark so only requests after the start tap are checked.
        int sent = server.requestLog().size();
        startPurchase(plans);
        // No screen may be started when the purchase ends unpaid.
        assertNull(Shadows.shadowOf(plans).peekNextStartedActivity());
        // The plan row stays enabled, so the user can try again.
        assertTrue(plans.findViewById(R.id.rlProductOne).isEnabled());
        assertFalse(user.isSubscribed());
        // An unpaid result must not reach the server's verify endpoint.
        assertFalse(server.requestLogSince(sent).contains("POST /v2/api/v2/svod/android/verify"));
    }

    @Test
    public void paidPurchaseIsVerifiedByTheServerAndGoesHome() throws Exception {
        PaymentActivity plans = openPlans();
        startPurchase(plans);
        // test code only: the store reports the yearly plan as paid, with a token it issued
        String token = server.issuePurchaseToken("plan_yearly");
        // Calls the billing listener directly, as the billing client would on a finished purchase.
        plans.onPurchasesUpdated(BillingClient.BillingResponse.OK, List.of(storePurchase("plan_yearly", token)));

        Intent home = nextScreen(plans);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("plan_yearly", home.getStringExtra("PLAN_ID"));
        assertTrue(home.getBooleanExtra("show_payment_done", false));
        // The server now holds the yearly plan for this user.
        assertEquals("plan_yearly", user.subscriptionPlan());
    }

    @Test
    public void paidPurchaseFromTheTvLinkGoesToWatchOnTv() throws Exception {
        Intent fromLink = new Intent(app, PaymentActivity.class)
                .putExtra("launch_target_activity", "https://app.example/device").putExtra("SOURCE", "DEEPLINK");
        PaymentActivity plans = openPlans(fromLink);
        startPurchase(plans);
        String token = server.issuePurchaseToken("plan_yearly");
        plans.onPurchasesUpdated(BillingClient.BillingResponse.OK, List.of(storePurchase("plan_yearly", token)));

        Intent next = nextScreen(plans);
        assertEquals(PairingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPurchaseTheStoreNeverMadeIsRefused() throws Exception {
        PaymentActivity plans = openPlans();
        startPurchase(plans);
        // Marked after the start tap, so the verify POST found below comes from the reported
        // purchase.
        int sent = server.requestLog().size();
        // A token the server never issued.
        plans.onPurchasesUpdated(BillingClient.BillingResponse.OK, List.of(storePurchase("plan_yearly", "made-up-token")));
        TestBackend.until(() -> server.requestLogSince(sent)
                .contains("POST /v2/api/v2/svod/android/verify"));
        // The settle lets any screen start caused by the verify answer be recorded before the null
        // check.
        TestBackend.settle(500);

        assertNull(Shadows.shadowOf(plans).peekNextStartedActivity());
        assertFalse(user.isSubscribed());
    }

    /** Taps a row of a dialog the plans screen shows. */
    private static void tapInDialog(PaymentActivity plans, Class<? extends DialogFragment> dialog, int row) {
        TestBackend.settle(200);
        // Dialogs are found by a tag equal to their class name; a dialog not shown under that tag
        // gives null here and the next line throws.
        DialogFragment shown = (DialogFragment) plans.getSupportFragmentManager().findFragmentByTag(dialog.getName());
        shown.requireView().findViewById(row).performClick();
        TestBackend.settle(200);
    }

    @Test
    public void menuOpensTheProfileAndSignsOut() {
        PaymentActivity plans = openPlans();
        plans.findViewById(R.id.ivMoreBtn).performClick();
        tapInDialog(plans, PaymentMenuDialog.class, R.id.txtMyProfile);
        assertEquals(UpdateProfileActivity.class.getName(), nextScreen(plans).getComponent().getClassName());

        plans.findViewById(R.id.ivMoreBtn).performClick();
        tapInDialog(plans, PaymentMenuDialog.class, R.id.txtSignOut);
        // Signing out asks for confirmation in a second dialog before it takes effect.
        tapInDialog(plans, LogoutDialogFragment.class, R.id.btn_ok);
        assertEquals(UserConnectActivity.class.getName(), nextScreen(plans).getComponent().getClassName());
        // The server must have ended this user's session, not only the local screen.
        assertFalse(server.isSignedIn(user));
    }

    private static ReceiptVerifyResponse verifyReceipt(String token, String planId, String validate) throws Exception {
        Map<String, Object> receipt = new HashMap<>();
        receipt.put("receipt_data", token);
        receipt.put("plan_id", planId);
        receipt.put("validate", validate);
        // execute() runs the call synchronously on the test thread, and the parsed body is
        // returned.
        return RxApiClient.instance.getUrlHost().verifySVODPurchase(receipt).execute().body();
    }

    @Test
    public void theReceiptCheckHoldsAPurchaseToItsPlanAndItsAccount() throws Exception {
        String token = server.issuePurchaseToken("plan_monthly");
        // A monthly token presented for the yearly plan is answered with resp code 400 and grants
        // nothing.
        assertEquals("400", verifyReceipt(token, "plan_yearly", "0").getRespCode());
        assertFalse(user.isSubscribed());
        // The same token with its own plan and validate "0" subscribes the signed-in user.
        assertTrue(verifyReceipt(token, "plan_monthly", "0").isSubscribed());

        // the same store purchase, found on the phone by another account
        User other = TestBackend.signIn(app, "other" + System.nanoTime() + "@example.com");
        ReceiptVerifyResponse answer = verifyReceipt(token, "plan_monthly", "1");
        // The same token under another account, with validate "1", is answered with resp code 204.
        assertEquals("204", answer.getRespCode());
        // Neither the answer nor the second account may show a subscription.
        assertFalse(answer.isSubscribed() || other.isSubscribed());
    }
}
