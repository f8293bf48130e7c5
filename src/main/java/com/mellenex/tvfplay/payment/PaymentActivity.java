/*
 * Runs a subscription plan-choice screen. It takes SVOD data from AppStateManager, or fetches it
 * through SvodViewModel, fills the banner, FAQ, feature and releasing-soon sections, and asks the
 * billing client for store prices of the listed plan ids. Two priced plans are shown as a yearly
 * card and a monthly card, and one shared click listener buys whichever card's image is enabled.
 * Before the store sheet opens, purchase history is checked and any earlier purchase goes through
 * ReceiptVerifyViewModel; its validate response decides whether billing goes ahead, and its verify
 * and subscription-status responses lead to navigateAfterPayment. Retry counters, isDestroyed and
 * purchaseInProgress are state shared by these asynchronous callbacks.
 */
package com.mellenex.tvfplay.payment;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.bumptech.glide.Glide;
import com.google.gson.internal.LinkedTreeMap;
import com.mellenex.tvfplay.LocalPlayerEpisodeActivity;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.UpdateProfileActivity;
import com.mellenex.tvfplay.UserConnectActivity;
import com.mellenex.tvfplay.WebViewActivity;
import com.mellenex.tvfplay.ui.activities.pairing.PairingActivity;

import customobjects.responces.svod.SVODData;
import customobjects.responces.svod.SvodPlans;

import customview.font.LinearLayoutButton;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiCallback;
import unnamed.HangOnDialog;
import unnamed.LocaleActivity;
import unnamed.LogoutDialogFragment;
import unnamed.PaymentMenuDialog;
import unnamed.SvodViewModel;
import unnamed.Telemetry;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.Logger;
import utilities.rest.RxApiClient;
import utilities.viewmodel.ReceiptVerifyViewModel;

/**
 * Plan chooser and payment screen. It loads SVOD plans, prices them from the store, runs the
 * subscription purchase, and passes the purchase to ReceiptVerifyViewModel for server checks before
 * leaving.
 */
public class PaymentActivity extends LocaleActivity implements PurchasesUpdatedListener, LogoutDialogFragment.SignOutListener, PaymentMenuDialog.PaymentMenuListener

{
    /**
     * Set when a purchase starts from the shared click listener. The track methods add its
     * interval and plan id to telemetry only when it is non-null, so events logged before any
     * purchase tap carry no plan fields.
     */
    private PaymentLocalBean selectedBean;
    private ReceiptVerifyViewModel subscriptionViewModel;
    /**
     * Set once in onCreate. Durations for plan-page telemetry (render, store plan failure, time
     * spent) are measured from this moment.
     */
    private long screenStartTime;
    /**
     * Store product ids in the order svodData lists its plans. The same list is the SKU query, and
     * bindProductPrices reads positions 0 and 1, so the yearly/monthly split depends on this
     * order.
     */
    private ArrayList<String> planIds = new ArrayList<>();
    private static final String SOURCE_DIRECT = "DIRECT";
    private static final String SOURCE_DEEPLINK = "DEEPLINK";
    /**
     * Read from the "launch_target_activity" extra. navigateAfterPayment checks how it ends to
     * pick the pairing screen over the main screen.
     */
    private String launchTargetActivity;
    /**
     * True from launchBillingFlow until onPurchasesUpdated. While it is set, onPause skips its
     * time-spent event, because the store sheet pauses this activity without the user leaving the
     * page.
     */
    private boolean purchaseInProgress = false;
    /**
     * SKU of the billing flow just launched. onPurchasesUpdated submits only a returned purchase
     * that matches it, and it stays empty until the first launch.
     */
    private String pendingProductId = "";
    /**
     * Reset right after each billing launch. Payment, failure and success telemetry measure their
     * durations from it.
     */
    private long paymentStartTime;
    /**
     * Stays DIRECT unless the launching intent carries "SOURCE". A DEEPLINK value without a launch
     * target is turned back into DIRECT in onCreate.
     */
    private String source = SOURCE_DIRECT;
    /**
     * Assigned only in bindProductPrices and null until prices load. The purchase listener guards
     * on productDetails first, which is set in the same success path.
     */
    PaymentLocalBean monthlyPlan;
    PaymentLocalBean yearlyPlan;
    /**
     * Keyed by the store plan id (SvodPlans.getPlanId). Each bean's own getPlanId() holds the
     * plan's telemetry id, so a key and its bean's id can differ.
     */
    HashMap<String, PaymentLocalBean> productBeansByPlanId = new HashMap<>();
    private HangOnDialog loadingDialog;
    /**
     * Set in onDestroy. Delayed retry runnables and the SVOD observer check it so they stop acting
     * once the activity is gone.
     */
    private boolean isDestroyed = false;
    /**
     * The connection counter and the price counter are separate. Each allows three retries and is
     * never reset within one activity instance.
     */
    private int billingRetryCount = 0;
    private int productRetryCount = 0;
    private LinearLayout skeletonLayout;
    private ScrollView contentScroll;
    private TextView errorText;

    private RelativeLayout productOneLayout;
    private RelativeLayout productTwoLayout;
    private TextView titleText;
    private TextView priceOneText;
    private TextView bestValueText;
    private TextView currencyOneText;
    private TextView currencyTwoText;
    private TextView priceTwoText;
    private TextView descOneText;
    LinearLayoutButton startButton;
    private RelativeLayout rootView;
    private SVODData svodData;
    private ImageView bannerImage;
    TextView startSubText, startSubBottomText;
    RecyclerView releasingSoonList;
    LinearLayout faqContainer;
    Intent playIntent;
    ImageView planOneImage, planTwoImage;
    View.OnClickListener purchaseClickListener;
    private LinearLayout startSubLayout;

    /**
     * Callback handed to NewReleasesAdapter. The releasing-soon response handler implements it to
     * open the player for the tapped item.
     */
    interface EpisodeClickListener {
        void onEpisodeSelected(ContentItem episode);
    }

    /**
     * One FAQ entry built from section data. The row's click handler flips expanded, which decides
     * whether the answer text is shown.
     */
    class Faq {
        String question;
        String answer;
        int order;
        boolean expanded;

        public String getAnswer() {
            return answer;
        }

        public String getQuestion() {
            return question;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }

    class FaqOrderComparator implements Comparator<Faq> {

        @Override
        public int compare(Faq faq1, Faq faq2) {
            // Sorts ascending by order. For orders 3 and 1 the result is 2, so the entry with
            // order 1 comes first.
            return faq1.order - faq2.order;
        }
    }

    /**
     * Fills the page from svodData and starts the billing connection. billingClient and playIntent
     * must already exist, because this method connects the client and adds extras to the intent.
     * With no plan list it returns at once, so no section is drawn and the skeleton is not hidden
     * here.
     */
    private void setupPlans() {
        if (svodData.getPlans() == null)
            return;
        // Ids are appended, so each call adds to whatever planIds already holds.
        for (SvodPlans plan : svodData.getPlans()) {
            planIds.add(plan.getPlanId());
        }
        // The store connection starts only when at least one plan id exists. The price query that
        // follows runs from the connection callback.
        if (planIds.size() > 0) {
            connectBillingClient();
        }
        List<ContentLink> contentLinks = svodData.getSections();
        if (contentLinks != null) {
            for (ContentLink link : contentLinks) {
                String linkType = link.getType();
                // The section type picks which part of the layout is filled. Types not listed here
                // are skipped without error.
                switch (linkType) {
                    case "video":
                        // Untyped JSON data arrives as a Gson LinkedTreeMap. Every entry is copied
                        // into playIntent so the player receives it as extras.
                        LinkedTreeMap treeMap = (LinkedTreeMap) link.getData();
                        TextView mTextView = findViewById(R.id.tvWatchOurShowReel);
                        mTextView.setText(link.getTitle());
                        for (Object objectEntry : treeMap.entrySet()) {
                            if (objectEntry instanceof Map.Entry) {
                                Map.Entry entry = (Map.Entry) objectEntry;
                                String key = (String) entry.getKey();
                                Object value = entry.getValue();
                                // This key also supplies the banner image. It still falls through
                                // and is added as an extra like any other entry.
                                if (key.equals("aspect_xl_large_url")) {
                                    Glide.with(this)
                                            .load(value.toString())
                                            .centerCrop()
                                            .placeholder(R.drawable.bg_black)
                                            .into(bannerImage);
                                }
                                // Nested maps are flattened with a "t_" prefix on the inner key
                                // and the outer key dropped. For example, {"telemetry": {"name":
                                // "X"}} becomes the extra "t_name" = "X", while a top-level scalar
                                // keeps its own key.
                                if (value instanceof LinkedTreeMap) {
                                    Set<Map.Entry<String, Object>> mapEntries = ((LinkedTreeMap<String, Object>) value).entrySet();
                                    for (Map.Entry<String, Object> entries : mapEntries) {
                                        String keyTemp = entries.getKey();
                                        Object valueTemp = entries.getValue();
                                        playIntent.putExtra("t_" + keyTemp, valueTemp.toString());
                                    }
                                } else
                                    playIntent.putExtra(key, value.toString());
                                Log.d("apiCheck", key + "==>" + value);
                            }
                        }
                        // Put after the loop, so it overrides any "source" entry that came from
                        // the section data.
                        playIntent.putExtra("source", "PLAN_CHOOSE_PAGE");

                        break;
                    case "faqs":
                        TextView faqText = findViewById(R.id.tvFaqs);
                        faqText.setText(link.getTitle());
                        List<LinkedTreeMap<String, Object>> faqsItems = (List<LinkedTreeMap<String, Object>>) link.getData();
                        List<Faq> faqs = new ArrayList<>();
                        for (LinkedTreeMap<String, Object> item : faqsItems) {
                            String question = (String) item.get("question");
                            String answer = (String) item.get("answer");
                            // Gson stores untyped JSON numbers as Double, so "order" arrives as a
                            // value such as 2.0. It is parsed and truncated to the int 2.
                            int order = (int) Double.parseDouble(item.get("order").toString());
                            Faq faq = new Faq();
                            faq.setAnswer(answer);
                            faq.setQuestion(question);
                            faq.setOrder(order);
                            faqs.add(faq);
                        }
                        // After sorting, rows are inflated in ascending order. Entries with equal
                        // order keep their input order, because Collections.sort is stable.
                        Collections.sort(faqs, new FaqOrderComparator());
                        // Animates the container's height change when a row expands. It depends on
                        // the container layout declaring a LayoutTransition, since
                        // getLayoutTransition is otherwise null.
                        faqContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
                        for (Faq faq : faqs) {
                            View faqView = LayoutInflater.from(this).inflate(R.layout.row_faq, faqContainer, false);
                            TextView questionText = faqView.findViewById(R.id.tvFaqRow);
                            TextView answeText = faqView.findViewById(R.id.tvFullTextFaqRow);
                            ImageView expandButton = faqView.findViewById(R.id.ivExpandFaqRow);
                            LinearLayout linFaqTopHalf = faqView.findViewById(R.id.linFaqRow);
                            LinearLayout linParent = faqView.findViewById(R.id.linParentFaqRow);
                            // A zero start delay makes a row's collapse animation begin at once
                            // instead of waiting for the default delay.
                            linParent.getLayoutTransition().setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
                            questionText.setText(faq.getQuestion());
                            answeText.setText(faq.getAnswer());
                            // Each row's listener captures its own Faq, so expanding one row
                            // leaves the others untouched.
                            linFaqTopHalf.setOnClickListener(view -> {
                                faq.expanded = !faq.expanded;
                                if (faq.expanded) {
                                    expandButton.setImageResource(R.drawable.ic_up);
                                    answeText.setVisibility(View.VISIBLE);
                                } else {
                                    answeText.setVisibility(View.GONE);
                                    expandButton.setImageResource(R.drawable.ic_arrow_1);
                                }
                            });
                            faqContainer.addView(faqView);
                        }
                        break;
                    case "launch_content":
                        TextView subToEnjoyText = findViewById(R.id.tvSubToEnjoy);
                        subToEnjoyText.setText(link.getTitle());
                        List<LinkedTreeMap<String, Object>> items = (List<LinkedTreeMap<String, Object>>) link.getData();
                        for (LinkedTreeMap<String, Object> item : items) {
                            String label = (String) item.get("description");
                            String icon = (String) item.get("icon");
                            int order = (int) Double.parseDouble(item.get("order").toString());
                            TextView content;
                            ImageView image;
                            int icImage;
                            // Orders 1 to 3 fill fixed slots with fixed icons. Any other value,
                            // such as 4 or 7, fills the fourth slot, so two items with unmatched
                            // orders write to the same slot and the later one wins.
                            switch (order) {
                                case 1:
                                    content = findViewById(R.id.tv1SubToEntoy);
                                    image = findViewById(R.id.iv1SubToEnjoy);
                                    icImage = R.drawable.ic_international_play;
                                    break;
                                case 2:
                                    content = findViewById(R.id.tv2SubToEntoy);
                                    image = findViewById(R.id.iv2SubToEnjoy);
                                    icImage = R.drawable.ic_international_ads;
                                    break;
                                case 3:
                                    content = findViewById(R.id.tv3SubToEntoy);
                                    image = findViewById(R.id.iv3SubToEnjoy);
                                    icImage = R.drawable.ic_international_streaming;
                                    break;
                                default:
                                    content = findViewById(R.id.tv4SubToEntoy);
                                    image = findViewById(R.id.iv4SubToEnjoy);
                                    icImage = R.drawable.ic_international_download;
                                    break;
                            }
                            content.setText(label);
                            image.setImageResource(icImage);
                            System.out.println();
                        }
                        break;
                    case "releasing_soon":
                        // Start time for the latency reported in both failure telemetry paths.
                        long start = System.currentTimeMillis();
                        // substring(1) drops the first character of the section URL, so a path
                        // such as "/a/b" is requested as "a/b" on the client's host.
                        Call<ApiResponse> call = RxApiClient.instance.getUrlHost()
                                .getUrl(link.getUrl().substring(1));
                        call.enqueue(new Callback<ApiResponse>() {
                            @Override
                            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                                Telemetry.logFailure(PaymentActivity.this, "API_ERROR", "API_ERROR",
                                        System.currentTimeMillis() - start, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "SVOD_RELEASING_SOON", "get");
                            }


                            @Override
                            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                                // The horizontal list is built only for a successful response with
                                // a body. Other outcomes leave releasingSoonList without an
                                // adapter.
                                if (response != null && response.isSuccessful() && response.body() != null) {

                                    List<ContentItem> contentItems = response.body().getData().getItems();
                                    NewReleasesAdapter newReleasesAdapter = new NewReleasesAdapter(PaymentActivity.this, contentItems, new EpisodeClickListener() {

                                        @Override
                                        public void onEpisodeSelected(ContentItem contentItem) {
                                            // Each tapped item opens the player with its ids and
                                            // telemetry names. This expects every item to carry
                                            // telemetry data.
                                            Intent intent = new Intent(PaymentActivity.this, LocalPlayerEpisodeActivity.class);

                                            intent.putExtra("category_id", contentItem.getCategoryId());
                                            intent.putExtra("season_id", contentItem.getSeasonId());
                                            intent.putExtra("series_id", contentItem.getSeriesId());
                                            intent.putExtra("id", contentItem.getContentId());
                                            intent.putExtra("t_id", contentItem.getTelemetryData().getEnEpisodeId());
                                            intent.putExtra("t_name", contentItem.getTelemetryData().getEnName());
                                            intent.putExtra("source", "RELEASING_SOON");
                                            startActivity(intent);
                                        }
                                    });
                                    LinearLayoutManager layoutManager
                                            = new LinearLayoutManager(PaymentActivity.this);
                                    layoutManager
                                            .setOrientation(
                                                    LinearLayoutManager.HORIZONTAL);

                                    // Set LayoutManager and adapter
                                    releasingSoonList.setLayoutManager(layoutManager);
                                    releasingSoonList.setAdapter(newReleasesAdapter);

                                }
                                // A non-success response logs its HTTP code and parsed error
                                // message. onFailure above logs -1 as the code, because no
                                // response exists.
                                if (response != null && !response.isSuccessful()) {
                                    String message = AppUtils.getErrorMessage(getApplicationContext(), response);
                                    Telemetry.logFailure(getApplicationContext(), "API_ERROR", "API_ERROR",
                                            System.currentTimeMillis() - start, "API_ERROR", message, response.code(), call.request().url().toString(), "" + "SVOD_RELEASING_SOON", "get");
                                }
                            }
                        });
                        break;
                }
            }
        }

        // Hides the skeleton overlay one second after setup, whether or not the releasing-soon
        // request has finished.
        new Handler().postDelayed(() -> findViewById(R.id.linSkeleton).setVisibility(View.GONE), 1000);
    }


    /**
     * Logs the render event with the time since screenStartTime. It is called from showErrorState
     * and from the delayed step in bindProductPrices, so either outcome counts as rendered.
     */
    private void trackPlanChooseRendered() {
        JSONObject extras = new JSONObject();
        try {
            extras.put("source", source);
        } catch (Exception ex) {
            try {
                extras.put("source", "undefined");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Telemetry.logEventDelegate(PaymentActivity.this, "PLAN_CHOOSE", "UI_RENDERED", "", "",
                System.currentTimeMillis() - screenStartTime, "success", "", extras);
    }

    /**
     * Replaces both the skeleton and the content with the error text. It is reached after the
     * billing connection has used up its retries.
     */
    private void showErrorState() {
        skeletonLayout.setVisibility(View.GONE);
        contentScroll.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        trackPlanChooseRendered();
    }

    /**
     * Divides store micros by one million in double arithmetic. For example, 1,990,000 micros
     * becomes 1.99.
     */
    public static double convertMicrosToAmount(long amountInMicros, String currencyCode) {
        return Long.valueOf(amountInMicros).doubleValue() / 1000000;
    }

    /**
     * Shows the dialog only when it is not already visible, so repeated calls don't add it twice.
     * Any exception from the fragment manager is swallowed and the screen simply goes without the
     * dialog.
     */
    private void showLoadingDialog() {
        try {
            if (loadingDialog != null && !loadingDialog.isVisible()) {
                loadingDialog.show(getSupportFragmentManager(), HangOnDialog.class.getName());
            }
        } catch (Exception ignored) {
        }
    }

    private BillingClient billingClient;

    /**
     * Connects to the billing service and, once connected, loads prices. Failed setups and
     * disconnects both wait one second and retry while the shared counter is below 3. That allows
     * four attempts in total before showErrorState.
     */
    private void connectBillingClient() {
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int responseCode) {
                    // A successful connection runs both the history check and the price query.
                    // They are independent asynchronous calls.
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        queryExistingPurchases();
                        loadProductDetails();
                    } else {
                        // Example: the first three failures raise billingRetryCount to 1, 2 and 3
                        // and reconnect. The fourth failure finds it at 3 and shows the error
                        // state.
                        new Handler().postDelayed(() -> {
                            if (!isDestroyed) {
                                if (billingRetryCount < 3) {
                                    billingRetryCount++;
                                    connectBillingClient();
                                } else {
                                    showErrorState();
                                }
                            }
                        }, 1000);
                    }
                    Logger.logDisabled("BillingClient", "Status : " + responseCode);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Logger.logDisabled("BillingClient", "Status : onBillingServiceDisconnected");
                    // A dropped connection uses the same counter as failed setups, so disconnects
                    // and setup errors together share the limit of three retries.
                    new Handler().postDelayed(() -> {
                        if (!isDestroyed) {
                            if (billingRetryCount < 3) {
                                billingRetryCount++;
                                connectBillingClient();
                            } else {
                                showErrorState();
                            }
                        }
                    }, 1000);
                }
            });
        } else {
            // An already-connected client skips setup and goes straight to the price query.
            loadProductDetails();
        }
    }

    /**
     * Sends the first purchase-history entry, if any, to checkPurchase with flag "1". It then
     * registers the subscription-status observer, whose result can take the user straight past
     * this screen.
     */
    private void queryExistingPurchases() {
        if (billingClient != null) {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (responseCode, purchasesList) -> {
                if (purchasesList != null && purchasesList.size() > 0) {
                    Purchase purchase = purchasesList.get(0);
                    subscriptionViewModel.checkPurchase(PaymentActivity.this,
                            purchase.getPurchaseToken(), purchase.getSku(), "1");
                }
            });
        }
        observeSubscription();
    }

    /**
     * SKU list from the last successful price query. It stays null until then, and the purchase
     * listener returns early while it is null or empty.
     */
    List<SkuDetails> productDetails;

    /**
     * On Lollipop and later the layout draws under a transparent status bar. On older versions the
     * statusView spacer is hidden, because the content does not extend under the bar there.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    );
            window.setStatusBarColor(Color.TRANSPARENT);
        }


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View statusBar = findViewById(R.id.statusView);
            statusBar.setVisibility(View.GONE);
        }
    }

    /**
     * A subscribed status leaves the page with interval -1 and an empty plan id, so MainActivity
     * receives no INTERVAL or PLAN_ID extras.
     */
    private void observeSubscription() {
        subscriptionViewModel.getSubscriptionStatus().observe(this, response ->
        {
            if (null != response && response.isSubscribed()) {
                navigateAfterPayment(-1, "");
            }
        });
    }

    /**
     * Toggles only the two plan cards. The start buttons keep their listener, which returns early
     * by itself until prices are loaded.
     */
    private void setPurchaseButtonsEnabled(boolean isEnabled) {
        productOneLayout.setEnabled(isEnabled);
        productTwoLayout.setEnabled(isEnabled);
    }

    /**
     * An interval of 1 is reported as MONTHLY and any other value as YEARLY. Duration runs from
     * paymentStartTime, so a failure is timed from the latest billing launch.
     */
    private void trackPaymentFail(String message) {
        JSONObject extras = new JSONObject();
        try {
            extras.put("source", "PAYMENT_PAGE");
            extras.put("title", "PAYMENT_FAIL");
            if (selectedBean != null) {
                extras.put("sub_interval", selectedBean.getInterval() == 1 ? "MONTHLY" : "YEARLY");
                extras.put("sub_plan_id", selectedBean.getPlanId());
            }
        } catch (Exception ignored) {
        }
        Telemetry.logEventWithThreeExtras(PaymentActivity.this, "PAYMENT", "PAYMENT_FAIL", "", ""
                , System.currentTimeMillis() - paymentStartTime, "failure",
                "SUB", "", message, "", extras, 0);
    }

    /**
     * The event name tells store completion (STORE_PAYMENT_COMPLETE, from onPurchasesUpdated)
     * apart from server confirmation (PAYMENT_COMPLETE, from verifyPurchase).
     */
    private void trackSubSuccess(String eventName) {
        JSONObject extras = new JSONObject();
        try {
            extras.put("source", "PAYMENT_PAGE");
            if (selectedBean != null) {
                extras.put("sub_interval", selectedBean.getInterval() == 1 ? "MONTHLY" : "YEARLY");
                extras.put("sub_plan_id", selectedBean.getPlanId());
            }
        } catch (Exception ignored) {
        }
        Telemetry.logEventDelegate(PaymentActivity.this, "SUB", eventName, "", ""
                , System.currentTimeMillis() - paymentStartTime, "success", "", extras);
    }

    /**
     * Logs UI_CLOSE when the user cancels the store sheet. Plan fields come from selectedBean if
     * one was chosen.
     */
    private void trackPlanChooseClose(String message) {
        JSONObject extras = new JSONObject();
        try {
            extras.put("source", "PLAN_CHOOSE_PAGE");
            if (selectedBean != null) {
                extras.put("sub_interval", selectedBean.getInterval() == 1 ? "MONTHLY" : "YEARLY");
                extras.put("sub_plan_id", selectedBean.getPlanId());
            }
        } catch (Exception ignored) {
        }
        Telemetry.logEventDelegate(PaymentActivity.this, "PAYMENT", "UI_CLOSE", "", ""
                , System.currentTimeMillis() - paymentStartTime, "success", "", extras);
    }

    /**
     * Dismisses only when visible, and swallows any fragment-manager exception, so it is harmless
     * to call from every billing outcome.
     */
    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isVisible()) {
                loadingDialog.dismiss();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Binds the page's views and creates loadingDialog. onCreate calls it after startSubText and
     * startButton are found, because the scroll listener reads both.
     */
    private void initViews() {
        skeletonLayout = findViewById(R.id.llPaymentSkeleton);
        contentScroll = findViewById(R.id.svContentView);
        errorText = findViewById(R.id.txtErrorMessage);
        releasingSoonList = findViewById(R.id.rvPaymentActivity);
        // Hide the bottom button while the inline start button is on screen
        contentScroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
            Rect bounds = new Rect();
            contentScroll.getHitRect(bounds);
            // getLocalVisibleRect returns true while any part of startSubText is on screen. The
            // bottom start button is then hidden, so only one start control shows at a time.
            if (startSubText.getLocalVisibleRect(bounds))
                startButton.setVisibility(View.GONE);
            else
                startButton.setVisibility(View.VISIBLE);

        });
        rootView = findViewById(R.id.rootView);
        titleText = findViewById(R.id.txtPaymentPageTitle);

        productOneLayout = findViewById(R.id.rlProductOne);
        productTwoLayout = findViewById(R.id.rlProductTwo);
        // The cards stay disabled until bindProductPrices has loaded prices, so a card cannot be
        // chosen before a plan exists.
        setPurchaseButtonsEnabled(false);
        priceOneText = findViewById(R.id.txtProductAmountOne);
        priceTwoText = findViewById(R.id.txtProductAmountTwo);
        currencyOneText = findViewById(R.id.txtProductCurrencyOne);
        currencyTwoText = findViewById(R.id.txtProductCurrencyTwo);
        ImageView moreBtn = findViewById(R.id.ivMoreBtn);
        // Menu choices come back through PaymentMenuListener, as onProfileClicked and
        // onSignOutClicked below.
        moreBtn.setOnClickListener(view -> {
            DialogFragment paymentMenuFragment = PaymentMenuDialog.newInstance();
            paymentMenuFragment.show(getSupportFragmentManager(), paymentMenuFragment.getClass().getName());
        });
        descOneText = findViewById(R.id.txtPaymentDescOne);
        bannerImage = findViewById(R.id.ivBannerImage);

        TextView paymentTermsTextView = findViewById(R.id.txtPaymentWillBe);
        String paymentString = getString(R.string.payment_will_be);
        SpannableString spannableString = new SpannableString(paymentString);
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View textView) {
                openTermsOfUse();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View textView) {
                openPrivacyPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Spans are set only when both link phrases are found past index 0. Example: if the terms
        // phrase starts the string at index 0, or either phrase is missing, the whole text stays
        // plain and nothing is clickable.
        if (paymentString.indexOf(getString(R.string.terms_of_use_link)) > 0 && paymentString.indexOf(getString(R.string.purchase_page_privacy_policy)) > 0) {
            spannableString.setSpan(termsSpan, paymentString.indexOf(getString(R.string.terms_of_use_link)),
                    paymentString.indexOf(getString(R.string.terms_of_use_link)) + getString(R.string.terms_of_use_link).length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(privacySpan, paymentString.indexOf(getString(R.string.purchase_page_privacy_policy)),
                    paymentString.indexOf(getString(R.string.purchase_page_privacy_policy)) + getString(R.string.purchase_page_privacy_policy).length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        paymentTermsTextView.setText(spannableString);
        // LinkMovementMethod is needed for taps on ClickableSpan to reach their onClick.
        paymentTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The sign-up flag only changes the title when present and true. A false value keeps the
        // default title.
        if (getIntent().hasExtra("is_from_sign_up")) {
            if (getIntent().getBooleanExtra("is_from_sign_up", false))
                titleText.setText(getString(R.string.your_almost_there));
        }
        // Created once here, before any show or dismiss call, and reused for every loading state
        // on this screen.
        loadingDialog = HangOnDialog.newInstance(-1, getString(R.string.global_hang_on), false);
    }

    /**
     * Queries store details for every id in planIds and turns each matching SKU into a
     * PaymentLocalBean before binding prices. On failure it retries every 500 ms up to three
     * times; after that it only logs a STORE_PLAN_FAIL event.
     */
    private void loadProductDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(planIds);
        params.setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), (responseCode, skuDetailsList) -> {

            Logger.logDisabled("StreamApp", "responseCode : " + responseCode);
            // At least two SKUs are required, because bindProductPrices reads two plans. A
            // response with one SKU counts as a failure and goes to the retry path.
            if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList.size() > 1) {
                for (SvodPlans plan : svodData.getPlans()) {
                    for (SkuDetails skuDetail : skuDetailsList) {
                        if (skuDetail.getSku().equals(plan.getPlanId())) {
                            // Whitespace and commas are stripped from the display price. For
                            // example, "$ 1,299.00" becomes "$1299.00".
                            String prize = skuDetail.getPrice().replaceAll("\\s", "").replace(",", "");
                            String title = plan.getPeriodDescription();
                            String productId = plan.getPlanId();
                            String subsPeriod = skuDetail.getSubscriptionPeriod();
                            String defaultPlan = plan.getDefaultPlan();
                            int interval = plan.getInterval();
                            String planId = plan.getPlansTelemetry().getPlanId();
                            String currencyCode = skuDetail.getPriceCurrencyCode();
                            long priceAmountMicros = skuDetail.getPriceAmountMicros();
                            PaymentLocalBean paymentLocalBean = new PaymentLocalBean(prize, title, productId, subsPeriod, defaultPlan, interval, planId, currencyCode, priceAmountMicros);
                            productBeansByPlanId.put(plan.getPlanId(), paymentLocalBean);
                            // Only the first SKU matching a plan is used. Plans with no matching
                            // SKU get no bean.
                            break;
                        }
                    }
                }
                Logger.logDisabled("ProductMap", "ProductMap : " + productBeansByPlanId.toString());
                productDetails = skuDetailsList;
                bindProductPrices(skuDetailsList);
            } else {
                // The price retry counter is separate from the connection counter, so a connection
                // that succeeds late still gets a full three price retries.
                new Handler().postDelayed(() -> {
                    if (!isDestroyed) {
                        if (productRetryCount < 3) {
                            productRetryCount++;
                            loadProductDetails();
                        } else {
                            JSONObject extras = new JSONObject();
                            try {
                                extras.put("source", "PLAN_CHOOSE_PAGE");
                                extras.put("title", "STORE_PLAN_FAIL");
                            } catch (Exception ignored) {
                            }
                            String message = getBillingErrorMessage(responseCode);
                            Telemetry.logEventWithThreeExtras(PaymentActivity.this, "PLAN_CHOOSE", "STORE_PLAN_FAIL", "",
                                    "", System.currentTimeMillis() - screenStartTime
                                    , "failure", "PLAN_CHOOSE", ""
                                    , message, "Error Code : " + responseCode, extras, 0);
                        }
                    }
                }, 500);
            }
        });

    }

    /**
     * Logs time spent in the store payment step, measured from the last billing launch. It is
     * called when the store reports OK.
     */
    private void trackPaymentPage() {
        Telemetry.logTimeSpent(PaymentActivity.this, "PAYMENT_PAGE", "PAYMENT_PAGE",
                "", "", System.currentTimeMillis() - paymentStartTime, "success", "");
    }

    @Override
    public void onProfileClicked() {
        startActivity(new Intent(this, UpdateProfileActivity.class));
        JSONObject extras = new JSONObject();
        try {
            extras.put("source", "PLAN_CHOOSE_PAGE");
        } catch (Exception ignored) {
        }
        Telemetry.logEventDelegate(PaymentActivity.this, "PROFILE", "PROFILE_VIEW", "", "", 0,
                "success", "", extras);
    }

    /**
     * Unregisters the device token, then clears the task and opens the connect screen. Offline it
     * only hides the keyboard and re-enables the plan cards. If unregistering fails, the dialog
     * closes and the user stays on this page.
     */
    @Override
    public void onSignOut() {

        final long start = System.currentTimeMillis();
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.hideKeyboard(this, rootView);
            setPurchaseButtonsEnabled(true);
            return;
        }
        // open a processing dialog
        final ProgressDialog globalProgress = new ProgressDialog(this, 2);
        globalProgress.setMessage(getString(R.string.global_please_wait));
        globalProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        globalProgress.setCancelable(false);
        globalProgress.show();
        AppStateManager.getInstance().unregisterDeviceToken(this, new ApiCallback() {
            @Override
            public void onFailure(Call<?> responseCall, String message) {
                globalProgress.dismiss();
            }

            @Override
            public void onSuccess(Object object) {

                Intent in = new Intent(PaymentActivity.this, UserConnectActivity.class);
                // NEW_TASK together with CLEAR_TASK removes this activity and everything below it,
                // so Back cannot return to the plan page after logout.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                globalProgress.dismiss();
                JSONObject extras = new JSONObject();
                try {
                    extras.put("source", "PLAN_CHOOSE_PAGE");
                } catch (Exception ex) {
                    try {
                        extras.put("source", "undefined");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Telemetry.logEventDelegate(PaymentActivity.this, "LOGOUT", "LOGOUT", "", "",
                        System.currentTimeMillis() - start, "success", "", extras);
            }
        });
    }


    @Override
    public void onSignOutClicked() {
        DialogFragment logoutFragment = LogoutDialogFragment.newInstance();
        logoutFragment.show(getSupportFragmentManager(), logoutFragment.getClass().getName());
    }

    /**
     * Builds the page address from the stored domain preference plus a fixed path. The stored
     * domain must end with a slash, because the path is appended without one.
     */
    public void openTermsOfUse() {

        String url = "";
        JSONObject extras = new JSONObject();
        try {
            extras.put("source", "PLAN_CHOOSE_PAGE");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Telemetry.logEventDelegate(getApplicationContext(), "STATIC_PAGE", "TERMS_AND_CONDITIONS", "",
                "", 0, "success", "", extras);

            String strDomain = AppUtils.getStringPref(PaymentActivity.this, this.getString(R.string.setting),
                    this.getString(R.string.domain_name), "http://streaming.example/");

            url = strDomain + "mobile-terms-conditions";

        Intent i = new Intent(PaymentActivity.this, WebViewActivity.class);
        i.putExtra("title_name", getString(R.string.terms_of_use));
        i.putExtra("website_url", url);
        startActivity(i);
    }

    /**
     * Setup order matters here. playIntent, the views and billingClient must exist before
     * setupPlans runs, because it adds intent extras, fills views and connects the client. The
     * SVOD data comes from memory, or is fetched when missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        planOneImage = findViewById(R.id.ivPlan1);
        planTwoImage = findViewById(R.id.ivPlan2);
        planOneImage.setEnabled(false);
        planTwoImage.setEnabled(false);
        // The lambda reads the playIntent field at click time, so the intent assigned below and
        // the extras added by setupPlans are the ones used.
        findViewById(R.id.ivPlaySubscription).setOnClickListener(view -> {
            startActivity(playIntent);
        });
        playIntent = new Intent(this, LocalPlayerEpisodeActivity.class);

        // One listener serves both start controls. An enabled planTwoImage means the monthly card
        // is chosen; otherwise the yearly plan is bought. It compares each SKU with the plan's
        // getPlanId(), and if no SKU matches, the tap does nothing.
        purchaseClickListener = v -> {

            if (productDetails == null || productDetails.size() == 0)
                return;

            if (planTwoImage.isEnabled()) {
                SkuDetails skuDetails1 = null;
                for (SkuDetails skuDetail : productDetails) {
                    if (skuDetail.getSku().equals(monthlyPlan.getPlanId())) {
                        skuDetails1 = skuDetail;
                        break;
                    }
                }
                if (skuDetails1 != null) {
                    startPurchaseFlow(skuDetails1, monthlyPlan.getInterval(), monthlyPlan.getPlanId());
                    trackSubscribeEvent(monthlyPlan);
                    setSelectedBean(monthlyPlan);
                }
            } else {
                SkuDetails skuDetails2 = null;
                for (SkuDetails skuDetail : productDetails) {
                    if (skuDetail.getSku().equals(yearlyPlan.getPlanId())) {
                        skuDetails2 = skuDetail;
                        break;
                    }
                }
                if (skuDetails2 != null) {
                    startPurchaseFlow(skuDetails2, yearlyPlan.getInterval(), yearlyPlan.getPlanId());
                    trackSubscribeEvent(yearlyPlan);
                    setSelectedBean(yearlyPlan);
                }
            }
        };
        startSubBottomText = findViewById(R.id.tvStartSubBottom);
        bestValueText = findViewById(R.id.tvBestValue);
        startSubText = findViewById(R.id.tvStartSub);
        startSubLayout = findViewById(R.id.llStartSub);
        startSubLayout.setOnClickListener(purchaseClickListener);
        startButton = findViewById(R.id.linBottomStartTVFPlay);
        startButton.setOnClickListener(purchaseClickListener);
        faqContainer = findViewById(R.id.linFaqContainer);
        LinearLayout container = findViewById(R.id.rlMainContent);
        container.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        screenStartTime = System.currentTimeMillis();
        setupStatusBar();
        // Runs after startSubText and startButton are assigned above, which the scroll listener in
        // initViews reads.
        initViews();
        try {
            if (getIntent() != null) {
                if (getIntent().hasExtra("SOURCE")) {
                    source = getIntent().getStringExtra("SOURCE");
                }
                // A deep-link source with no launch target is treated as a direct open.
                if (source.equals(SOURCE_DEEPLINK)) {
                    String targetActivity = getIntent().getExtras().getString("launch_target_activity");
                    if (TextUtils.isEmpty(targetActivity)) {
                        source = SOURCE_DIRECT;
                    }
                }
            }
        } catch (Exception e) {
            source = SOURCE_DIRECT;
        }
        svodData = AppStateManager.getInstance().getSvodData();
        // The client is built before either setupPlans call, because setupPlans starts its
        // connection. This activity receives purchase results through onPurchasesUpdated.
        BillingClient.Builder billingBuilder = BillingClient.newBuilder(this);
        billingBuilder.setListener(this);
        billingClient = billingBuilder.build();
        // Plans are fetched only when memory holds none. Each later non-null emission runs
        // setupPlans again.
        if (svodData == null || svodData.getPlans() == null || svodData.getPlans().size() <= 0) {
            SvodViewModel svodViewModel = ViewModelProviders.of(this).get(SvodViewModel.class);
            svodViewModel.fetchSvod(this);
            svodViewModel.getSvodLiveData(PaymentActivity.this).observe(this, svodData -> {
                if (svodData != null && !isDestroyed) {
                    this.svodData = svodData;
                    setupPlans();
                }
            });
        } else {
            setupPlans();
        }
        // Assigned after setupPlans. The code that uses it runs later from billing callbacks and
        // button taps, not during this call.
        subscriptionViewModel = ViewModelProviders.of(this).get(ReceiptVerifyViewModel.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            launchTargetActivity = extras.getString("launch_target_activity");
        }

        // Starts the skeleton animation and shows the overlay. setupPlans hides it one second
        // after the sections are filled.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.skeleton_alpha_animation_payment);
        findViewById(R.id.skeleton).startAnimation(animation);
        findViewById(R.id.linSkeleton).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The flag is set first, so delayed retries posted before destruction see it and stop. The
        // client is ended only if connected, and the view-model observers tied to this activity
        // are removed.
        isDestroyed = true;
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        if (subscriptionViewModel != null) {
            subscriptionViewModel.getVerifyResponse().removeObservers(this);
            subscriptionViewModel.getValidateResponse().removeObservers(this);
            subscriptionViewModel.getSubscriptionStatus().removeObservers(this);
        }
        super.onDestroy();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved.
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The time-spent event is skipped while the store sheet is up, so a purchase does not
        // count as leaving the plan page.
        if (!purchaseInProgress) {
            Telemetry.logTimeSpent(PaymentActivity.this, "PLAN_CHOOSE_PAGE", "PLAN_CHOOSE_PAGE", "",
                    "", System.currentTimeMillis() - screenStartTime, "success", "");
        }
    }

    /**
     * The "One" views belong to the yearly card. Highlighting them turns the monthly "Two" views
     * black and switches both start labels to the yearly text.
     */
    void selectYearlyPlan() {
        priceOneText.setTextColor(getResources().getColor(R.color.napier_green));
        currencyOneText.setTextColor(getResources().getColor(R.color.napier_green));
        bestValueText.setTextColor(getResources().getColor(R.color.napier_green));
        priceTwoText.setTextColor(getResources().getColor(R.color.black));
        currencyTwoText.setTextColor(getResources().getColor(R.color.black));
        startSubText.setText(getString(R.string.start_tvfplay_yearly));
        startSubBottomText.setText(getString(R.string.start_tvfplay_yearly));
    }

    /**
     * The mirror of selectYearlyPlan. It highlights the monthly card, turns the best-value tag
     * black and sets the monthly start text.
     */
    void selectMonthlyPlan() {
        priceTwoText.setTextColor(getResources().getColor(R.color.napier_green));
        currencyTwoText.setTextColor(getResources().getColor(R.color.napier_green));
        bestValueText.setTextColor(getResources().getColor(R.color.black));
        priceOneText.setTextColor(getResources().getColor(R.color.black));
        currencyOneText.setTextColor(getResources().getColor(R.color.black));
        startSubText.setText(getString(R.string.start_tvfplay_monthtly));
        startSubBottomText.setText(getString(R.string.start_tvfplay_monthtly));
    }

    /**
     * Uses the same stored domain as the terms page with a different fixed path, so the domain
     * again needs a trailing slash.
     */
    public void openPrivacyPolicy() {

        String url = "";
        JSONObject extras = new JSONObject();
        try {
            extras.put("source", "PLAN_CHOOSE_PAGE");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Telemetry.logEventDelegate(getApplicationContext(), "STATIC_PAGE", "PRIVACY_POLICY", "",
                "", 0, "success", "", extras);

            String strDomain = AppUtils.getStringPref(PaymentActivity.this, this.getString(R.string.setting),
                    this.getString(R.string.domain_name), "http://streaming.example/");
            url = strDomain + "mobile-privacy-policy";

        Intent i = new Intent(PaymentActivity.this, WebViewActivity.class);
        i.putExtra("title_name", getString(R.string.link_privacy));
        i.putExtra("website_url", url);
        startActivity(i);
    }

    /**
     * Leaves the plan page after a confirmed subscription. A launch target ending with the device
     * path goes to PairingActivity; anything else goes to MainActivity. Both clear the task, so
     * Back cannot return here.
     */
    private void navigateAfterPayment(int interval, String planId) {
        // SHOW_PAYMENT_DONE is cleared in preferences before navigating. A payment-done display is
        // signalled only through the show_payment_done extra below.
        AppUtils.putBoolPref(PaymentActivity.this, getString(R.string.setting),
                "SHOW_PAYMENT_DONE", false);
        // The comparison is lowercased, so a target differing only in letter case still goes to
        // pairing.
        if (launchTargetActivity != null && launchTargetActivity.toLowerCase()
                .endsWith("app.example/device")) {
            Intent i = new Intent(PaymentActivity.this, PairingActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("launch_target_activity", launchTargetActivity);
            i.putExtras(bundle);
            startActivity(i);
        } else {
            Intent intent = new Intent(getApplicationContext(),
                    MainActivity.class);
            // All launching extras are forwarded, so values such as SOURCE reach MainActivity
            // unchanged.
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            // -1 means no plan interval. The history check and the subscription-status path use it
            // and so add no INTERVAL extra.
            if (interval != -1) {
                intent.putExtra("INTERVAL", interval);
            }
            // The plan id and the payment-done flag are added only for a real plan. The empty id
            // from observeSubscription skips both.
            if (!TextUtils.isEmpty(planId)) {
                intent.putExtra("PLAN_ID", planId);
                intent.putExtra("show_payment_done", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Store price data for one plan, joined with its SVOD plan fields. getPlanId() returns the
     * telemetry plan id, and getProductId() returns the store product id.
     */
    public class PaymentLocalBean implements Serializable {
        private String prize;
        private String title;
        private String productId;
        private String subsPeriod;
        private String defaultPlan;
        private int interval;
        private String planId;
        private String currencyCode;
        private long priceAmountMicros;

        /**
         * The rank parameter is stored as interval. Telemetry reads an interval of 1 as monthly.
         */
        PaymentLocalBean(String prize, String title, String productId,
                         String subsPeriod, String defaultPlan, int rank,
                         String planId, String currencyCode, long priceAmountMicros) {

            this.prize = prize;
            this.title = title;
            this.productId = productId;
            this.subsPeriod = subsPeriod;
            this.defaultPlan = defaultPlan;
            this.interval = rank;
            this.planId = planId;
            this.currencyCode = currencyCode;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        int getInterval() {
            return interval;
        }

        public String getPlanId() {
            return planId;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        String getProductId() {
            return productId;
        }

        @Override
        public String toString() {
            return "PaymentLocalBean{" + "prize='" + prize + '\'' +
                    ", title='" + title + '\'' +
                    ", productId='" + productId + '\'' +
                    ", subsPeriod='" + subsPeriod + '\'' +
                    ", defaultPlan='" + defaultPlan + '\'' +
                    ", interval=" + interval +
                    ", planId='" + planId + '\'' +
                    ", currencyCode='" + currencyCode + '\'' +
                    '}';
        }
    }

    /**
     * Splits the loaded beans into yearly and monthly, shows each price with its currency symbol,
     * and wires the two cards. The yearly card is preselected. This expects planIds to have at
     * least two entries, each with a bean in productBeansByPlanId.
     */
    private void bindProductPrices(List<SkuDetails> skuDetailsList) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        planTwoImage.setEnabled(false);
        int plansSize = planIds.size();
        // The first plan is treated as yearly when its telemetry plan id contains "yearly";
        // otherwise the second one is. The other position becomes monthly.
        if (productBeansByPlanId.get(planIds.get(0)).getPlanId().contains("yearly")) {
            yearlyPlan = productBeansByPlanId.get(planIds.get(0));
            monthlyPlan = productBeansByPlanId.get(planIds.get(1));
        } else {
            yearlyPlan = productBeansByPlanId.get(planIds.get(1));
            monthlyPlan = productBeansByPlanId.get(planIds.get(0));
        }
        // "#.00" always prints two decimals but no leading zero. For example, 999,000,000 micros
        // gives 999.0 and prints "999.00", while 500,000 micros gives 0.5 and prints ".50".
        String planOnePrize = decimalFormat.format(convertMicrosToAmount(yearlyPlan.getPriceAmountMicros(), yearlyPlan.getCurrencyCode()));
        String planTwoPrize = decimalFormat.format(convertMicrosToAmount(monthlyPlan.getPriceAmountMicros(), monthlyPlan.getCurrencyCode()));
        double planTwoDiscounted = Double.parseDouble(planOnePrize);
        productOneLayout.setTag(yearlyPlan.getProductId());

        currencyOneText.setText(Currency.getInstance(yearlyPlan.getCurrencyCode()).getSymbol());
        priceOneText.setText(planOnePrize);
        String currencySymbolBig = Currency.getInstance(monthlyPlan.getCurrencyCode()).getSymbol();
        // Per-interval price under the yearly card. For example, a yearly price of 1200.00 with
        // interval 12 gives 100.0, shown as the monthly plan's currency symbol followed by
        // "100.00".
        String descPlanTwo = currencySymbolBig + decimalFormat.format(planTwoDiscounted / yearlyPlan.getInterval());
        descOneText.setText(descPlanTwo);

        productTwoLayout.setTag(yearlyPlan.getProductId());
        currencyTwoText.setText(Currency.getInstance(monthlyPlan.getCurrencyCode()).getSymbol());
        priceTwoText.setText(planTwoPrize);

        priceTwoText.setGravity(Gravity.BOTTOM);
        // Tapping a card enables only its own image. The purchase listener reads planTwoImage's
        // enabled state to decide which plan to buy.
        productOneLayout.setOnClickListener(view -> {
            planOneImage.setEnabled(true);
            planTwoImage.setEnabled(false);
            selectYearlyPlan();
            planOneImage.invalidate();
        });
        productTwoLayout.setOnClickListener(view -> {
            planOneImage.setEnabled(false);
            planTwoImage.setEnabled(true);
            selectMonthlyPlan();
        });
        setPurchaseButtonsEnabled(true);
        // The skeleton hides 800 ms after prices bind, and the render event is logged at that
        // moment.
        new Handler().postDelayed(() -> {
            skeletonLayout.setVisibility(View.GONE);
            trackPlanChooseRendered();
        }, 800);
        // The yearly card starts out selected, so a tap on start before choosing buys the yearly
        // plan.
        planOneImage.setEnabled(true);
        selectYearlyPlan();
        descOneText.setVisibility(View.VISIBLE);
        findViewById(R.id.txtPaymentDescTwo).setVisibility(View.VISIBLE);
        findViewById(R.id.tvBestValue).setVisibility(View.VISIBLE);
    }

    /**
     * Watches the view model's verify response. Code "200" logs PAYMENT_COMPLETE and navigates
     * with this interval and plan id; any other code, or a null response, re-enables the plan
     * cards.
     */
    private void verifyPurchase(final int interval, final String planId) {
        subscriptionViewModel.getVerifyResponse().observe(this, response ->
        {
            if (response != null) {
                Logger.logDisabled("ApiResponse", "Verify : " + response.toString());
                if ("200".equals(response.getRespCode())) {
                    trackSubSuccess("PAYMENT_COMPLETE");
                    navigateAfterPayment(interval, planId);
                } else {
                    setPurchaseButtonsEnabled(true);
                }
            } else {
                setPurchaseButtonsEnabled(true);
            }
        });
    }

    /**
     * Waits for the server's verdict on an earlier purchase before opening the store. Code "204"
     * shows the server message, logs a revocation and stops. Any other code, or a null response,
     * launches billing. The loading dialog is dismissed first in every case.
     */
    private void validateSubscription(final SkuDetails skuDetails, final int interval, final String planId) {
        // Earlier validate observers are removed first, so a repeat tap leaves one observer and
        // one billing launch per response.
        subscriptionViewModel.getValidateResponse().removeObservers(this);
        final long start = System.currentTimeMillis();
        // call apis
        subscriptionViewModel.getValidateResponse().observe(this, response ->
        {
            dismissLoadingDialog();
            if (response != null) {
                setPurchaseButtonsEnabled(true);
                Logger.logDisabled("ApiResponse", "Validate : " + response.toString());
                if (response.getRespCode().equals("204")) {
                    AppUtils.showSnackbar(PaymentActivity.this, rootView, response.getMessage());
                    trackPaymentRevoked(response.getMessage(), start);
                } else {
                    launchBillingFlow(skuDetails, interval, planId);
                }
            } else {
                launchBillingFlow(skuDetails, interval, planId);
            }
        });
    }

    /**
     * Logs the SUBSCRIBE tap for the chosen plan. If filling the JSON fails, the plan fields fall
     * back to "undefined" and the source is set again.
     */
    private void trackSubscribeEvent(PaymentLocalBean bean) {
        JSONObject data = new JSONObject();
        try {
            data.put("source", "PLAN_CHOOSE_PAGE");
            data.put("sub_interval", bean.getInterval() == 1 ? "MONTHLY" : "YEARLY");
            data.put("sub_plan_id", bean.getPlanId());
        } catch (Exception e) {
            try {
                data.put("sub_interval", "undefined");
                data.put("sub_plan_id", "undefined");
                data.put("source", "PLAN_CHOOSE_PAGE");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        Telemetry.logEventDelegate(PaymentActivity.this, "SUB", "SUBSCRIBE", "", "", 0,
                "success", "", data);
    }

    /**
     * Opens the store purchase sheet for one SKU. purchaseInProgress and pendingProductId are set
     * before the launch because onPurchasesUpdated reads both. paymentStartTime is reset after the
     * launch, so payment timings start here.
     */
    private void launchBillingFlow(SkuDetails skuDetails, int interval, String planId) {
        purchaseInProgress = true;
        pendingProductId = skuDetails.getSku();
        BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
        flowBuilder.setSkuDetails(skuDetails);
        BillingFlowParams flowParams = flowBuilder.build();
        billingClient.launchBillingFlow(PaymentActivity.this, flowParams);
        dismissLoadingDialog();
        paymentStartTime = System.currentTimeMillis();
        JSONObject extras = new JSONObject();
        try {
            extras.put("source", "PLAN_CHOOSE_PAGE");
            extras.put("sub_interval", interval == 1 ? "MONTHLY" : "YEARLY");
            extras.put("sub_plan_id", planId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Telemetry.logEventDelegate(PaymentActivity.this, "PAYMENT", "UI_RENDERED", "", "", 0,
                "success", "", extras);
    }

    private void setSelectedBean(PaymentLocalBean selectedBean) {
        this.selectedBean = selectedBean;
    }

    /**
     * Handles the store result of the flow launched above. Every path first clears
     * purchaseInProgress. Codes not listed do nothing further.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        purchaseInProgress = false;
        switch (responseCode) {
            case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED:
                trackPaymentFail(getBillingErrorMessage(responseCode));
                dismissLoadingDialog();
                break;
            case BillingClient.BillingResponse.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE:
                AppUtils.showSnackbar(PaymentActivity.this, rootView, getString(R.string.global_something_went_wrong));
                trackPaymentFail(getBillingErrorMessage(responseCode));
                setPurchaseButtonsEnabled(true);
                dismissLoadingDialog();
                break;
            // OK: shows the loading dialog and logs store completion, then submits the purchase
            // matching pendingProductId with flag "0". The outcome arrives through the verify
            // observer set in startPurchaseFlow.
            case BillingClient.BillingResponse.OK:
                Logger.logDisabled("StreamApp", " responseCode : OK");
                trackPaymentPage();
                showLoadingDialog();
                trackSubSuccess("STORE_PAYMENT_COMPLETE");
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (pendingProductId.matches(purchase.getSku())) {
                            Logger.logDisabled("StreamApp", "Purchase : " + purchase);
                            // Earlier responses are cleared so that the observers react only to
                            // the result of this submission.
                            subscriptionViewModel.resetResponses();
                            if (purchase.getSku() != null) {
                                Bundle bundle = new Bundle();
                                // The analytics method is MONTHLY when the SKU contains "monthly"
                                // and YEARLY otherwise.
                                bundle.putString("method", purchase.getSku().contains("monthly") ? "MONTHLY" : "YEARLY");
                                AppUtils.logAnalyticsEvent(PaymentActivity.this, "plan_purchase", bundle);
                            }
                            subscriptionViewModel.submitPurchase(PaymentActivity.this,
                                    purchase.getPurchaseToken(), purchase.getSku(), "0");
                            break;
                        }
                    }
                }
                break;
            // A cancelled sheet counts as closing the page, not as a payment failure. The cards
            // are enabled again.
            case BillingClient.BillingResponse.USER_CANCELED:
                trackPlanChooseClose(getBillingErrorMessage(responseCode));
                setPurchaseButtonsEnabled(true);
                dismissLoadingDialog();
                break;
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                trackPaymentFail(getBillingErrorMessage(responseCode));
                setPurchaseButtonsEnabled(true);
                dismissLoadingDialog();
                break;
            // These codes only restore the cards and close the dialog, with no snackbar and no
            // telemetry.
            case BillingClient.BillingResponse.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponse.DEVELOPER_ERROR:
            case BillingClient.BillingResponse.ITEM_NOT_OWNED:
                setPurchaseButtonsEnabled(true);
                dismissLoadingDialog();
                break;
            case BillingClient.BillingResponse.ERROR:
                AppUtils.showSnackbar(PaymentActivity.this, rootView, getString(R.string.global_something_went_wrong));
                trackPaymentFail(getBillingErrorMessage(responseCode));
                dismissLoadingDialog();
                setPurchaseButtonsEnabled(true);
                break;
        }
    }

    /**
     * Logs a refused earlier purchase as PAYMENT_FAIL with title PAYMENT_REVOKED. Its duration
     * runs from the validate request's start, not from paymentStartTime.
     */
    private void trackPaymentRevoked(String message, long start) {
        JSONObject extras = new JSONObject();
        try {
            extras.put("source", "PAYMENT_PAGE");
            extras.put("title", "PAYMENT_REVOKED");
            if (selectedBean != null) {
                extras.put("sub_interval", selectedBean.getInterval() == 1 ? "MONTHLY" : "YEARLY");
                extras.put("sub_plan_id", selectedBean.getPlanId());
            }
        } catch (Exception ignored) {
        }
        Telemetry.logEventWithThreeExtras(PaymentActivity.this, "PAYMENT", "PAYMENT_FAIL", "", ""
                , System.currentTimeMillis() - start, "failure",
                "SUB", "", message, "", extras, 0);
    }

    /**
     * Maps a billing response code to a fixed English message for telemetry. Codes not listed give
     * "unknown error".
     */
    private String getBillingErrorMessage(int responseCode) {

        String message;
        switch (responseCode) {
            case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED:
                message = "Requested feature is not supported by Play Store on the current device.";
                break;
            case BillingClient.BillingResponse.SERVICE_DISCONNECTED:
                message = "Play Store service is not connected now - potentially transient state.";
                break;
            case BillingClient.BillingResponse.USER_CANCELED:
                message = "User pressed back or canceled a dialog";
                break;
            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE:
                message = "Network connection is down";
                break;
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
                message = "Billing API version is not supported for the type requested";
                break;
            case BillingClient.BillingResponse.ITEM_UNAVAILABLE:
                message = "Requested product is not available for purchase";
                break;
            case BillingClient.BillingResponse.DEVELOPER_ERROR:
                message = "Invalid arguments provided to the API.";
                break;
            case BillingClient.BillingResponse.ERROR:
                message = "Fatal error during the API action";
                break;
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                message = "Failure to purchase since item is already owned";
                break;
            case BillingClient.BillingResponse.ITEM_NOT_OWNED:
                message = "Failure to consume since item is not owned";
                break;
            default:
                message = "unknown error";
                break;
        }
        return message;
    }

    /**
     * Starts a purchase. Offline it only restores the cards. Otherwise a non-empty purchase
     * history is sent to the server with flag "1", and the store opens only after
     * validateSubscription's response; an empty history opens the store at once. A null history
     * list does nothing.
     */
    public void startPurchaseFlow(final SkuDetails skuDetails, final int interval, final String planId) {
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.hideKeyboard(this, rootView);
            setPurchaseButtonsEnabled(true);
            return;
        }
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (responseCode, purchasesList) -> {
            if (purchasesList != null) {
                if (purchasesList.size() > 0) {
                    // open a progress dialog for backend processing
                    showLoadingDialog();
                    Logger.logDisabled("StreamApp", "History : " + purchasesList.toString());
                    // Only the first history entry is submitted, whichever SKU it holds.
                    Purchase purchase = purchasesList.get(0);
                    subscriptionViewModel.resetResponses();
                    subscriptionViewModel.submitPurchase(PaymentActivity.this,
                            purchase.getPurchaseToken(), purchase.getSku(), "1");
                    // The validate observer is attached after submitPurchase, so billing waits for
                    // this submission's validate response.
                    validateSubscription(skuDetails, interval, planId);
                } else {
                    dismissLoadingDialog();
                    launchBillingFlow(skuDetails, interval, planId);
                }
            }
        });
        // The verify observer is attached right away, before the asynchronous history callback
        // runs.
        verifyPurchase(interval, planId);
    }
}
