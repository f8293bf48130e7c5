/*
 * Stand-in for Play Billing 1.x: no store here; nothing is ever purchased.
 * It keeps the 1.x API the app calls (int response codes, BillingResponse, SkuType, SkuDetails,
 * Purchase, ...). A connection always succeeds, every SKU asked for is listed with a price so that
 * the plans show, the purchase history is empty, and a billing flow ends with USER_CANCELED and no
 * purchase. Answers arrive on the main thread after the call returns, as the store's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** Response codes of the 1.x library. */
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Price of a one-month subscription here; a yearly one costs ten of them. */
    private static final long MONTH_PRICE_MICROS = 99_000_000L;
    private static final String CURRENCY = "INR";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Lists each SKU asked for, with a price; the period is a year when the id names one. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            boolean yearly = sku.toLowerCase().contains("year");
            long micros = yearly ? 10 * MONTH_PRICE_MICROS : MONTH_PRICE_MICROS;
            details.add(SkuDetails.of(sku, params.getSkuType(), micros, CURRENCY, yearly ? "P1Y" : "P1M"));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    /** Nothing was ever bought here, so the history is empty. */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(
                ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED,
                ready ? Collections.<Purchase>emptyList() : null));
    }

    /** There is no store to pay in: the flow ends as if the user backed out. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }
}
