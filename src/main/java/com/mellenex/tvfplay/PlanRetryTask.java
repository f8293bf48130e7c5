/*
 * Re-sends a plan SKU query that failed or returned too few SKUs, using the query builder saved in
 * the callback. It runs when SkuDetailsCallback posts it 500 ms after a bad response.
 */
package com.mellenex.tvfplay;

import org.json.JSONObject;

class PlanRetryTask implements Runnable {
    final SkuDetailsCallback callback;

    PlanRetryTask(SkuDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // A finishing activity gets no further queries.
        if (this.callback.activity.isFinishing()) {
            return;
        }
        // requestPlanProducts resets the count to 0, so one request gets at most three retries
        // before the query is dropped.
        if (this.callback.activity.planRetryCount < 3) {
            SubscriptionActivity subscriptionActivity = this.callback.activity;
            subscriptionActivity.planRetryCount++;
            SkuDetailsCallback skuDetailsCallback = this.callback;
            skuDetailsCallback.activity.queryProductDetails(skuDetailsCallback.queryBuilder);
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("source", "PLAN_CHOOSE_PAGE");
            jsonObject.put("title", "STORE_PLAN_FAIL");
        } catch (Exception e) {

        }
    }
}
