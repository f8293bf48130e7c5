/*
 * Stand-in for Play Billing 1.x: no store here; nothing is ever purchased.
 */
package com.android.billingclient.api;

/**
 * Unlike the library's class, this stub has no getters, so nothing reads back what the builder
 * sets.
 */
public class BillingFlowParams {
    private SkuDetails skuDetails;
    private String oldSku;
    private int replaceSkusProrationMode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        public Builder setReplaceSkusProrationMode(int replaceSkusProrationMode) {
            params.replaceSkusProrationMode = replaceSkusProrationMode;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
