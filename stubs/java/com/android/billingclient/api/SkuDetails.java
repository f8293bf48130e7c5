/*
 * Stand-in for Play Billing 1.x: no store here; nothing is ever purchased.
 * As in the library, a product is read from the store's JSON (productId, type, price,
 * price_amount_micros, price_currency_code, subscriptionPeriod).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        parsedJson = new JSONObject(originalJson);
    }

    /** A product as the stand-in's store lists it. */
    static SkuDetails of(String sku, String type, long priceAmountMicros, String currencyCode, String period) {
        // Unlike the library, where the price string comes from the store, this stub builds it
        // from the micros: 99,000,000 micros becomes 99.0, formatted with US conventions for the
        // given currency.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        try {
            return new SkuDetails(new JSONObject()
                    .put("productId", sku)
                    .put("type", type)
                    .put("price", format.format(priceAmountMicros / 1_000_000.0))
                    .put("price_amount_micros", priceAmountMicros)
                    .put("price_currency_code", currencyCode)
                    .put("subscriptionPeriod", period)
                    .toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getPrice() {
        return parsedJson.optString("price");
    }

    public long getPriceAmountMicros() {
        return parsedJson.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return parsedJson.optString("price_currency_code");
    }

    public String getSubscriptionPeriod() {
        return parsedJson.optString("subscriptionPeriod");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
