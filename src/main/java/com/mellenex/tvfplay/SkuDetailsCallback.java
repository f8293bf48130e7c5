/*
 * Receives the asynchronous SKU query result and joins each returned SKU with the server plan of
 * the same id into a PaymentLocalBean in the activity's productMap. It then stores the raw list on
 * the activity and asks it to render the plan rows and the banner. A failed response, or one with
 * fewer than two SKUs, instead posts PlanRetryTask, which re-sends the saved builder.
 */
package com.mellenex.tvfplay;

import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import customobjects.responces.svod.SvodPlans;

import java.util.List;

import utilities.Logger;

class SkuDetailsCallback implements SkuDetailsResponseListener {
    final SubscriptionActivity activity;
    final SkuDetailsParams.Builder queryBuilder;

    SkuDetailsCallback(SubscriptionActivity activity, SkuDetailsParams.Builder queryBuilder) {
        this.activity = activity;
        this.queryBuilder = queryBuilder;
    }

    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

        Logger.logDisabled("TVFPlay", "responseCode : " + responseCode);
        // At least two SKUs are required because the activity reads list positions 0 and 1. A
        // non-OK code short-circuits before the list is touched.
        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList.size() > 1) {

            for (SvodPlans svodPlan : this.activity.svodData.getPlans()) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    if (skuDetails.getSku().equals(svodPlan.getPlanId())) {
                        // The display price loses whitespace and commas, e.g. "$ 1,299.00" becomes
                        // "$1299.00".
                        String amount = skuDetails.getPrice().replaceAll("\\s", "").replace(",", "");
                        String subPeriod = skuDetails.getSubscriptionPeriod();

                        SubscriptionActivity.PaymentLocalBean bean = this.activity.new PaymentLocalBean(amount, svodPlan.getPeriodDescription(),
                                svodPlan.getPlanId(), subPeriod,
                                svodPlan.getDefaultPlan(),
                                svodPlan.getInterval(), svodPlan.getPlansTelemetry().getPlanId(),
                                skuDetails.getPriceCurrencyCode(),
                                skuDetails.getPriceAmountMicros());

                        this.activity.productMap.put(svodPlan.getPlanId(), bean);
                        // Stops at the first matching SKU. A server plan with no matching SKU gets
                        // no map entry.
                        break;
                    }
                }
            }
            Logger.logDisabled("ProductMap", "ProductMap : " + this.activity.productMap.toString());

            this.activity.productDetailsList = skuDetailsList;
            this.activity.populatePlanRows();
            this.activity.updateBanner();
            return;
        }

        // Retry the SKU query after a short delay
        new Handler().postDelayed(new PlanRetryTask(this), 500);
    }
}
