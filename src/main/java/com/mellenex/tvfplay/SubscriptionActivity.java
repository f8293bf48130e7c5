/*
 * Shows the user's subscription and lets them switch between two store subscription plans. Server
 * plan definitions (svodData, from a cache or SvodViewModel) supply the plan ids for a SKU query.
 * SkuDetailsCallback fills productMap and productDetailsList, and the purchase-info observer set
 * in onResume fills purchaseInfo; populatePlanRows renders only once both have arrived, whichever
 * comes last. Subscribing launches a billing flow that replaces one SKU with the other, and
 * onPurchasesUpdated reports the change to the server with retries and finishes with a result.
 * Most screens and actions also send telemetry events carrying a plan id and a MONTHLY or YEARLY
 * interval.
 */
package com.mellenex.tvfplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.mellenex.tvfplay.payment.PaymentActivity;

import customobjects.responces.DefaultResponse;
import customobjects.responces.svod.PurchaseInfoData;
import customobjects.responces.svod.SVODData;
import customobjects.responces.svod.SVODTelemetryDetails;
import customobjects.responces.svod.SvodPlans;
import customobjects.responces.svod.UpcomingSubscription;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocaleActivity;
import utilities.viewmodel.PurchaseInfoViewModel;
import unnamed.SvodViewModel;
import unnamed.Telemetry;

import utilities.AppStateManager;
import utilities.AppUtils;
import utilities.Logger;
import utilities.rest.RxApiClient;

/**
 * Acts as its own billing purchase listener, and as the banner fragment's listener for the cancel
 * and change-plan actions.
 */
public class SubscriptionActivity extends LocaleActivity implements SubscriptionBannerFragment.SubscriptionDialogListener, PurchasesUpdatedListener {
    /**
     * Non-static inner class, so instances are created through an activity instance. Each holds
     * one plan merged from store SKU data and server plan data.
     */
    public class PaymentLocalBean implements Serializable {
        /**
         * Store price string with whitespace and commas removed by SkuDetailsCallback.
         */
        private String prize;
        private String title;
        private String productId;
        private String subsPeriod;
        private String defaultPlan;
        /**
         * Divisor that addSavingsPlanRow applies to the full price to produce the per-month
         * figure.
         */
        private int interval;
        /**
         * Holds the telemetry plan id, which is separate from productId (the store SKU).
         * getPlanId2 returns it, and callers check it for the text monthly.
         */
        private String planId;
        private String currencyCode;
        private long priceAmountMicros;

        PaymentLocalBean(String prize, String title, String productId, String subsPeriod, String defaultPlan, int interval, String planId, String currencyCode, long priceAmountMicros) {
            this.prize = prize;
            this.title = title;
            this.productId = productId;
            this.subsPeriod = subsPeriod;
            this.defaultPlan = defaultPlan;
            this.interval = interval;
            this.planId = planId;
            this.currencyCode = currencyCode;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        int getInterval2() {
            return interval;
        }

        public String getPlanId2() {
            return planId;
        }

        public String getTitle2() {
            return title;
        }

        /**
         * Used when productMap is logged. priceAmountMicros is left out of the text.
         */
        @Override
        public String toString() {
            return "PaymentLocalBean{" +
                    "prize='" + prize + '\'' +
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

    AlertDialog errorDialog;
    private BillingClient billingClient;
    private ScrollView mainScrollView;
    private RelativeLayout subsTypeLayout;
    private TextView purchaseTypeText;
    private TextView subscriptionMessageText;
    private LinearLayout paymentDetailsLayout;
    private TextView paymentDetailsText;
    private ImageView purchaseEditIcon;
    private TextView subscribeButton;
    private TextView switchSubscriptionText;
    private DialogFragment changePlanFragment;
    private ImageView closeChangePlanIcon;
    private View newPlanView;
    /**
     * Set once plan rows are added, so populatePlanRows does not add them twice and onChangePlan
     * does not reload plans.
     */
    private boolean plansRendered;
    private TextView expirationMessage;
    private TextView bannerTitle;
    private TextView bannerDesc;
    private PurchaseInfoData purchaseInfo;
    private TextView newPurchaseTypeText;
    /**
     * currentPlan is the plan whose id does not match the user's purchase and is drawn as the
     * selectable row. alternatePlan is the matching one, drawn with the current-plan label. Both
     * stay null until populatePlanRows has run with data.
     */
    private PaymentLocalBean currentPlan;
    private PaymentLocalBean alternatePlan;
    /**
     * Plan ids in svodData order, rebuilt by requestPlanProducts. Positions 0 and 1 decide which
     * plan is which in populatePlanRows and the subscribe button.
     */
    private List<String> planIds;
    private PurchaseInfoViewModel purchaseInfoViewModel;
    private BillingClientStateListener billingStateListener;
    /**
     * Shared by both reconnect paths of billingStateListener and set only in onCreate, so there
     * are at most three reconnects per activity in total.
     */
    private int billingRetryCount;
    private long lastSubscribeClickTime;
    private View paymentSuccessView;
    /**
     * Counts failed change-plan API calls. onPurchasesUpdated resets it before each first send.
     */
    int apiRetryCount = 0;
    /**
     * Set when the change-plan view opens. dismissChangePlan reports the time elapsed since then.
     */
    long changePlanStartTime;
    private View changePlanView;
    /**
     * Keyed by store plan id and filled by SkuDetailsCallback. It stays empty until the first
     * successful SKU response, which keeps populatePlanRows from running.
     */
    HashMap<String, PaymentLocalBean> productMap = new HashMap<>();
    SVODData svodData;
    /**
     * SKU of the most recent billing flow, read by onPurchasesUpdated for analytics, the plan
     * title and the server call.
     */
    private String pendingPlanId;
    /**
     * Set only for Android-store purchases. onCancelSubscription does nothing while it is null.
     */
    private PurchaseInfoData selectedPurchaseInfo;
    private ViewGroup plansContainer;
    /**
     * Raw SKU list from the last successful query. Its positions 0 and 1 supply every price shown
     * and both SKUs of the billing flow.
     */
    List<SkuDetails> productDetailsList;

    /**
     * Package-private so PlanRetryTask can read and bump it.
     */
    int planRetryCount;
    ImageView faqIcon;
    SharedPreferences prefs;
    private long createdTime;
    /**
     * Makes UI_RENDERED fire once per activity, even though the observer can deliver several
     * times.
     */
    private boolean uiRenderedSent = false;
    View helpFaqContainer;
    /**
     * Time of the last accepted FAQ tap, used for the 500 ms debounce.
     */
    long lastFaqClickTime;

    /**
     * Hides the FAQ hint only when it is showing. Callers store the shown flag themselves.
     */
    private void hideFaqHelp() {
        if (helpFaqContainer != null && helpFaqContainer.getVisibility() == View.VISIBLE) {
            helpFaqContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called by both SkuDetailsCallback and the purchase-info observer. It returns until both
     * purchaseInfo and productMap are set, so the call from whichever source arrives second does
     * the work.
     */
    final void populatePlanRows() {
        if (purchaseInfo == null || productMap.size() == 0)
            return;
        // Example: with planIds [a, b] and a purchase id of a, alternatePlan becomes a's bean and
        // currentPlan b's, so the plan not yet owned ends up in currentPlan.
        if (purchaseInfo.getId().equals(planIds.get(0))) {
            alternatePlan = productMap.get(planIds.get(0));
            currentPlan = productMap.get(planIds.get(1));
        } else {
            alternatePlan = productMap.get(planIds.get(1));
            currentPlan = productMap.get(planIds.get(0));
        }

        // Runs on every call, so the banner follows fresh purchase info even after the rows exist.
        updateBanner();

        // Rows are added once. Later purchase-info deliveries only re-pick the two plans.
        if (plansRendered) {
            return;
        }
        plansRendered = true;

        // A plan id containing monthly gets the plain price row; any other gets the row with a
        // per-month average and a savings badge. The first row is drawn selected and the second
        // unselected.
        if (currentPlan.getPlanId2().contains("monthly"))
            addSinglePlanRow(true, currentPlan);
        else
            addSavingsPlanRow(true, true, currentPlan);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Adds a divider layout between the two rows.
        inflater.inflate(R.layout.empty_line, plansContainer);
        if (alternatePlan.getPlanId2().contains("monthly"))
            addSinglePlanRow(false, alternatePlan);
        else
            addSavingsPlanRow(false, false, alternatePlan);

    }

    /**
     * Routes the toolbar back icon through onBackPressed, so open overlays close before the
     * activity does.
     */
    private void bindBackButton() {
        ImageView backButton = (ImageView) findViewById(R.id.icBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Looks up the purchase summary views that the show...PlanInfo methods fill in.
     */
    private void bindViews() {
        mainScrollView = (ScrollView) findViewById(R.id.svMainView);
        subsTypeLayout = (RelativeLayout) findViewById(R.id.llSubsType);
        purchaseTypeText = (TextView) findViewById(R.id.txtPurchaseType);
        paymentDetailsLayout = (LinearLayout) findViewById(R.id.llPaymentDetails);
        paymentDetailsText = (TextView) findViewById(R.id.txtPaymentDetails);
        subscriptionMessageText = (TextView) findViewById(R.id.txtSubscriptionMessage);
        purchaseEditIcon = (ImageView) findViewById(R.id.ivPurchaseEdit);
    }


    /**
     * Shows the switch banner only when SKU data and purchase info exist, no next plan is queued,
     * and alternatePlan is monthly. The banner title gets the savings percentage in place of
     * {{SAVINGS}}.
     */
    final void updateBanner() {
        // Hide the control if change plan is not applicable
        if (productDetailsList == null || purchaseInfo == null || (purchaseInfo.getUpcomingSubscription() != null
                && (purchaseInfo.getUpcomingSubscription().getPlanId() != null)
                && !purchaseInfo.getUpcomingSubscription().getPlanId().equals(""))
                || alternatePlan == null
                || !alternatePlan.getPlanId2().contains("monthly")) {

            findViewById(R.id.llBanner).setVisibility(View.GONE);
            return;
        }
        // Per-month price of list position 1, dividing by the interval of the second server plan.
        // E.g. a price of 960 with interval 12 gives 80.
        double alternatePrice = PaymentActivity.convertMicrosToAmount(productDetailsList.get(1).getPriceAmountMicros(), productDetailsList.get(1).getPriceCurrencyCode());
        alternatePrice = (alternatePrice / svodData.getPlans().get(1).getInterval());

        double currentPrice = PaymentActivity.convertMicrosToAmount(productDetailsList.get(0).getPriceAmountMicros(), productDetailsList.get(0).getPriceCurrencyCode());
        // Savings against position 0: with 100 and 80 this is round(20.0) = 20, formatted as 20%.
        String savings = String.format("%s%s", Math.round(((currentPrice - alternatePrice) / currentPrice) * 100), "%");
        bannerDesc.setText(purchaseInfo.getBannerInfo() == null
                || purchaseInfo.getBannerInfo().getDescription() == null ? ""
                : purchaseInfo.getBannerInfo().getDescription());

        bannerTitle.setText(purchaseInfo.getBannerInfo() == null
                || purchaseInfo.getBannerInfo().getTitle() == null ? ""
                : purchaseInfo.getBannerInfo().getTitle().replace("{{SAVINGS}}", savings));

        String btnText = purchaseInfo.getBannerInfo().getBtnText() != null
                ? purchaseInfo.getBannerInfo().getBtnText() : "";
        switchSubscriptionText.setText(btnText);

        // The banner stays hidden unless description, title and button text are all non-empty.
        if (bannerDesc.getText().toString().equals("") || bannerTitle.getText().toString().equals("")
                || switchSubscriptionText.getText().toString().equals("")) {
            findViewById(R.id.llBanner).setVisibility(View.GONE);
        } else {
            findViewById(R.id.llBanner).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Uses cached plan data when it has plans. Otherwise it fetches through SvodViewModel and
     * waits for a non-null result with plans. Either path ends in requestPlanProducts.
     */
    private void loadSvodData(){
        svodData = AppStateManager.getInstance().getSvodData();
        if (svodData == null || svodData.getPlans() == null) {
            SvodViewModel svodViewModel = ViewModelProviders.of(this).get(SvodViewModel.class);
            svodViewModel.fetchSvod(this);
            svodViewModel.getSvodLiveData(this).observe(this, new Observer<SVODData>() {
                @Override
                public void onChanged(SVODData voidSVODData) {

                    // Ignores empty deliveries, and any that arrive after the activity has started
                    // finishing.
                    if (voidSVODData == null || voidSVODData.getPlans() == null || isFinishing()) {
                        return;
                    }

                    svodData = voidSVODData;
                    SubscriptionActivity.this.requestPlanProducts();


                }
            });
        } else if (svodData.getPlans() != null) {
            SubscriptionActivity.this.requestPlanProducts();
        }
    }

    /**
     * Layout click handler that hides both the success overlay and the change-plan overlay.
     */
    public void closeStartWatching(View view) {
        paymentSuccessView.setVisibility(View.GONE);
        changePlanView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        // Holds the is_shown_faq_help flag for the one-time FAQ hint.
        prefs = getSharedPreferences(this.getString(R.string.setting), Context.MODE_PRIVATE);
        // Start time used for the UI_RENDERED duration.
        createdTime = System.currentTimeMillis();

        changePlanFragment = new SubscriptionBannerFragment();
        bannerTitle = (TextView) findViewById(R.id.subsBannerTitle);
        final View helpFaqContainer = findViewById(R.id.helpSubscriptionContainer);

        // Kept in the field as well, because hideFaqHelp and onPause read it. The final local is
        // captured by the delayed runnable and the click listener.
        this.helpFaqContainer = helpFaqContainer;
        faqIcon = (ImageView) findViewById(R.id.icFaq);
        faqIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within 500 ms of the last accepted one, so a double tap opens one
                // FAQ page.
                if (System.currentTimeMillis() - lastFaqClickTime < 500) {
                    return;
                }
                lastFaqClickTime = System.currentTimeMillis();
                // Only a non-empty FAQ url from purchase info opens the web view and logs the
                // event.
                if (purchaseInfo != null && purchaseInfo.getFaqUrl() != null
                        && !purchaseInfo.getFaqUrl().equals("")) {

                    Intent i = new Intent(SubscriptionActivity.this, WebViewFaqActivity.class);
                    i.putExtra("title_name", "");
                    i.putExtra("website_url", purchaseInfo.getFaqUrl());
                    startActivity(i);
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("source", "MANAGE_SUB_PAGE");
                        jsonObj.put("value", getString(R.string.faq_url));
                        Telemetry.logEventDelegate(SubscriptionActivity.this, "OUTBOUND_INAPP", "VIEW", "", "", 0, "success", "", jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The hint shows until a tap, the 5 s timer or onPause dismisses it. Each of these stores
        // the flag, so the hint never shows again.
        if (!prefs.getBoolean("is_shown_faq_help", false)) {
            helpFaqContainer.setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timer stores the flag only if it finds the hint still visible; an
                    // earlier tap or onPause has already stored it.
                    if (helpFaqContainer.getVisibility() == View.VISIBLE) {
                        hideFaqHelp();
                        prefs.edit().putBoolean("is_shown_faq_help", true).apply();
                    }
                }
            }, 5000);

            helpFaqContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFaqHelp();
                    prefs.edit().putBoolean("is_shown_faq_help", true).apply();
                }
            });
        }

        newPlanView = findViewById(R.id.rlNewPlan);
        expirationMessage = (TextView) findViewById(R.id.txtExpirationMessage);
        subscribeButton = (TextView) findViewById(R.id.tvSubscribe);
        newPurchaseTypeText = (TextView) findViewById(R.id.txtNewPurchaseType);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a SKU query has succeeded.
                if (productDetailsList != null && productDetailsList.size() > 0) {
                    // Buys the SKU at one list position and replaces the other. A purchase id
                    // equal to planIds[0] buys position 1 over position 0; otherwise position 0
                    // replaces position 1.
                    if (purchaseInfo.getId().equals(planIds.get(0))) {
                        launchBillingFlow(productDetailsList.get(1), productDetailsList.get(0), 0, "");
                    } else {
                        launchBillingFlow(productDetailsList.get(0), productDetailsList.get(1), 0, "");
                    }
                    lastSubscribeClickTime = System.currentTimeMillis();
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("sub_plan_id", currentPlan.getPlanId2());
                        // The interval is read from the plan id: an id containing monthly is
                        // MONTHLY, anything else YEARLY. The same rule is used for every telemetry
                        // event here.
                        jsonObj.put("sub_interval", currentPlan.getPlanId2().contains("monthly") ? "MONTHLY" : "YEARLY");
                        Telemetry.logEventDelegate(SubscriptionActivity.this, "MANAGE_SUB", "CHANGE_PLAN_SUBSCRIBE", "", "", 0, "success", "", jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        switchSubscriptionText = (TextView) findViewById(R.id.txt_switch_subscription);
        bannerDesc = (TextView) findViewById(R.id.subsBannerDesc);
        changePlanView = findViewById(R.id.rlChangePlan);
        paymentSuccessView = findViewById(R.id.rlPaymentSuccessfull);
        plansContainer = (ViewGroup) findViewById(R.id.linContainerSubscriptionPlans);
        closeChangePlanIcon = (ImageView) findViewById(R.id.icCloseChangePlan);
        closeChangePlanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the change-plan view also hides the success view.
                dismissChangePlan(v);
                paymentSuccessView.setVisibility(View.GONE);
            }
        });

        // Built before loadSvodData because, with cached plans, loadSvodData calls
        // requestPlanProducts at once, and that reads billingClient.
        billingClient = BillingClient.newBuilder(this).setListener(this).build();

        // Created before loadSvodData for the same reason: requestPlanProducts clears and refills
        // it.
        planIds = new ArrayList<>();
        purchaseInfoViewModel = ViewModelProviders.of(this).get(PurchaseInfoViewModel.class);
        // Starts loading purchase info. onResume observes the result.
        purchaseInfoViewModel.loadPurchaseInfo(this);
        loadSvodData();

        bindViews();
        bindBackButton();


        billingRetryCount = 0;
        // Retries a failed setup or a lost connection 1 s later, skipping the retry once the
        // activity is finishing. The shared counter caps reconnects at three in total across both
        // paths.
        billingStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Any non-zero code counts as failure. Success needs no action here, because
                // deferred SKU queries wait on the listener in queryProductDetailsWhenReady.
                if (responseCode != 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (SubscriptionActivity.this.isFinishing()) {
                                return;
                            }
                            if (SubscriptionActivity.this.billingRetryCount < 3) {
                                SubscriptionActivity.this.billingRetryCount++;
                                SubscriptionActivity.this.billingClient.startConnection(SubscriptionActivity.this.billingStateListener);
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SubscriptionActivity.this.isFinishing()) {
                            return;
                        }
                        if (SubscriptionActivity.this.billingRetryCount < 3) {
                            SubscriptionActivity.this.billingRetryCount++;
                            SubscriptionActivity.this.billingClient.startConnection(SubscriptionActivity.this.billingStateListener);
                        }
                    }
                }, 1000);
            }
        };
        if (!billingClient.isReady()) {
            billingClient.startConnection(billingStateListener);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen while the hint is visible counts as having seen it.
        if (this.helpFaqContainer.getVisibility() == View.VISIBLE) {
            hideFaqHelp();
            prefs.edit().putBoolean("is_shown_faq_help", true).apply();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each delivery stores purchaseInfo, shows any queued next plan, re-picks the plans, fills
        // the summary for the payment gateway and reveals the scroll view.
        purchaseInfoViewModel.getPurchaseInfo(SubscriptionActivity.this).observe(this, new Observer<PurchaseInfoData>() {
            @Override
            public void onChanged(PurchaseInfoData voidKycStatus) {

                if (voidKycStatus != null) {
                    purchaseInfo = voidKycStatus;
                    UpcomingSubscription newSubscription = voidKycStatus.getUpcomingSubscription();
                    // A non-empty upcoming plan id means a switch is already queued. The next plan
                    // and its start date are shown, and the plan label changes to current plan.
                    if (newSubscription != null && (newSubscription.getPlanId() != null)
                            && !newSubscription.getPlanId().equals("")) {

                        newPlanView.setVisibility(View.VISIBLE);
                        findViewById(R.id.hrView3).setVisibility(View.VISIBLE);
                        expirationMessage.setVisibility(View.VISIBLE);

                        // expireAt is multiplied by 1000 before formatting, the same way
                        // showNewPlanStart and onChangePlan do it.
                        String date = AppUtils.formatOrdinalDate(voidKycStatus.getExpireAt() * 1000);
                        expirationMessage.setText(Html.fromHtml(String.format(getString(R.string.new_plan_start_on), date)));

                        newPurchaseTypeText.setText(newSubscription.getPeriodDesc());

                        ((TextView) findViewById(R.id.txtLblType)).setText(getString(R.string.current_plan));
                    }

                    populatePlanRows();

                    // Gateway names are compared in lowercase, so ANDROID and android both match.
                    // An unknown gateway leaves the summary as it was laid out.
                    switch (voidKycStatus.getPaymentGateWay().toLowerCase()) {
                        case "android":
                            showAndroidPlanInfo(voidKycStatus);
                            break;
                        case "stripe":
                            showStripePlanInfo(voidKycStatus);
                            break;
                        case "ios":
                            showIosPlanInfo(voidKycStatus);
                            break;
                        default:
                            break;
                    }

                    mainScrollView.setVisibility(View.VISIBLE);

                    if (!uiRenderedSent) {
                        uiRenderedSent = true;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // A missing telemetry object throws inside the try, and both fields
                            // fall back to undefined.
                            jsonObject.put("sub_interval", voidKycStatus.getTelemetryDetails().getSubInterval());
                            jsonObject.put("sub_plan_id", voidKycStatus.getTelemetryDetails().getSubPlanId());
                        } catch (Exception e) {
                            try {
                                jsonObject.put("sub_interval", "undefined");
                                jsonObject.put("sub_plan_id", "undefined");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // Duration runs from onCreate to the first purchase-info delivery.
                        Telemetry.logEventDelegate(SubscriptionActivity.this, "MANAGE_SUB", "UI_RENDERED", "", "", System.currentTimeMillis() - createdTime, "success", "", jsonObject);
                    }
                }
            }
        });
    }


    /**
     * Builds a subscription SKU query from every server plan id, resets the retry count and sends
     * it, connecting the billing client first if needed.
     */
    void requestPlanProducts() {
        final SkuDetailsParams.Builder queryBuilder;
        // An empty plan list stops here and sends no query.
        if (svodData.getPlans() != null && svodData.getPlans().size() == 0)
            return;
        planIds.clear();
        for (SvodPlans plans : svodData.getPlans()) {
            planIds.add(plans.getPlanId());
        }

        queryBuilder = SkuDetailsParams.newBuilder();
        queryBuilder.setSkusList(planIds);
        queryBuilder.setType(BillingClient.SkuType.SUBS);
        // A new request restores PlanRetryTask's budget of three retries.
        this.planRetryCount = 0;
        // When the client is not ready, the query waits for a successful connection. A failed
        // setup drops it.
        if (!billingClient.isReady()) {
            queryProductDetailsWhenReady(new BillingReadyCallback() {
                @Override
                public void onBillingReady() {
                    queryProductDetails(queryBuilder);
                }
            });
            return;
        }
        queryProductDetails(queryBuilder);
    }

    /**
     * Logs SUB_SUCCESS_UI, returns RESULT_OK with currentPlan's id and interval, and finishes. It
     * also binds the start-watching button to log and finish.
     */
    void finishWithSuccess() {
        findViewById(R.id.btnStartWatching).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("source", "CHANGE_PLAN");
                    jsonObject.put("sub_plan_id", SubscriptionActivity.this.currentPlan.getPlanId2());
                    jsonObject.put("sub_interval", SubscriptionActivity.this.currentPlan.getInterval2() + "");
                    // This put replaces the numeric interval under the same key, so MONTHLY or
                    // YEARLY is the value sent.
                    jsonObject.put("sub_interval", SubscriptionActivity.this.currentPlan.getPlanId2().contains("monthly") ? "MONTHLY" : "YEARLY");
                    Telemetry.logEventDelegate(SubscriptionActivity.this, "MANAGE_SUB", "CONTINUE_WATCHING", "", "", 0, "success", "", jsonObject);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                SubscriptionActivity.this.finish();
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("source", "CHANGE_PLAN");
            jsonObject.put("sub_plan_id", this.currentPlan.getPlanId2());
            jsonObject.put("sub_interval", this.currentPlan.getInterval2() + "");
            jsonObject.put("sub_interval", this.currentPlan.getPlanId2().contains("monthly") ? "MONTHLY" : "YEARLY");
            Telemetry.logEventDelegate(this, "MANAGE_SUB", "SUB_SUCCESS_UI", "", "", 0, "success", "", jsonObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The caller receives sub_plan_id and sub_interval in the result extras.
        Bundle bundle = new Bundle();
        bundle.putString("sub_plan_id", this.currentPlan.getPlanId2());
        bundle.putString("sub_interval", this.currentPlan.getPlanId2().contains("monthly") ? "MONTHLY" : "YEARLY");
        Intent result = new Intent();
        result.putExtras(bundle);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Layout handler for the banner button. It opens the change-plan view, or the queued-plan
     * alert, and logs SWITCH_YEARLY only when alternatePlan has a non-empty id.
     */
    public void switchClicked(View view) {
        onChangePlan();
        if (alternatePlan != null && alternatePlan.getPlanId2() != null && (!alternatePlan.getPlanId2().equals(""))) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("source", "CHANGE_PLAN");
                jsonObject.put("sub_plan_id", alternatePlan.getPlanId2());
                jsonObject.put("sub_interval", alternatePlan.getPlanId2().contains("monthly") ? "MONTHLY" : "YEARLY");
                Telemetry.logEventDelegate(this, "PAYMENT", "SWITCH_YEARLY", "", "", 0, "success", "", jsonObject);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Purchases made on another store show the link message, with no edit icon and no payment
     * details.
     */
    private void showIosPlanInfo(PurchaseInfoData purchaseInfo) {
        purchaseTypeText.setText(purchaseInfo.getPeriodTitle());
        showLinkMessage(purchaseInfo);
        purchaseEditIcon.setVisibility(View.INVISIBLE);
        paymentDetailsLayout.setVisibility(View.GONE);
        subscriptionMessageText.setVisibility(View.VISIBLE);
        findViewById(R.id.hrView2).setVisibility(View.GONE);
    }

    /**
     * Turns linkMsg into text with one clickable run: the text inside the last {{...}} pair, with
     * every pair of braces removed. Example: "Manage it on {{the store}}" shows as "Manage it on
     * the store", and tapping "the store" opens data's link.
     */
    private void showLinkMessage(final PurchaseInfoData data) {
        String message = data.getLinkMsg();
        Logger.logDisabled("TVFPlay", "message : " + message);

        String s = "";
        Matcher m = Pattern.compile("\\{\\{(.*?)\\}\\}").matcher(message);
        while (m.find()) {
            s = m.group(1);
        }
        String finalAttr = data.getLinkMsg().replaceAll("\\{\\{", "").replaceAll("\\}\\}", "");
        SpannableString ss = new SpannableString(finalAttr);

        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String link = data.getLink();
                // Tapping does nothing when the link is empty.
                if (!TextUtils.isEmpty(link)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                    sendVisitLinkEvent(data.getTelemetryDetails());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        // The span starts at the first occurrence of that text, which can fall earlier than the
        // placeholder if the same words appear before it.
        ss.setSpan(span, finalAttr.indexOf(s), finalAttr.indexOf(s) + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        subscriptionMessageText.setText(ss);
        // LinkMovementMethod is what makes the span receive taps.
        subscriptionMessageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Stripe purchases show the payment details row and the link message, with no edit icon.
     */
    private void showStripePlanInfo(PurchaseInfoData purchaseInfo) {
        purchaseTypeText.setText(purchaseInfo.getPeriodTitle());
        paymentDetailsText.setText(purchaseInfo.getPaymentDetails());
        purchaseEditIcon.setVisibility(View.GONE);
        paymentDetailsLayout.setVisibility(View.VISIBLE);
        subscriptionMessageText.setVisibility(View.VISIBLE);
        findViewById(R.id.hrView2).setVisibility(View.VISIBLE);
        showLinkMessage(purchaseInfo);
    }


    /**
     * Passes the builder to the callback so PlanRetryTask can resend the identical query.
     */
    void queryProductDetails(SkuDetailsParams.Builder queryBuilder) {

        billingClient.querySkuDetailsAsync(queryBuilder.build(), new SkuDetailsCallback(this, queryBuilder));
    }

    /**
     * Adds a row showing the full price and plan title, with no savings badge. isAvailable picks
     * the radio state, label and colour: true gives a checked radio, available_plan and white
     * text; false gives an unchecked radio, current_plan and half-alpha text.
     */
    void addSinglePlanRow(boolean isAvailable, PaymentLocalBean paymentPlans) {

        // The price always comes from list position 0, whichever bean is passed. Only the currency
        // symbol and title come from the bean.
        double rate = PaymentActivity.convertMicrosToAmount(productDetailsList.get(0).getPriceAmountMicros(), productDetailsList.get(0).getPriceCurrencyCode());

        DecimalFormat df = new DecimalFormat("#.00");
        // "#.00" keeps two decimals, e.g. 99.5 becomes 99.50.
        String rateAsString = df.format(rate);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached at the end by addView.
        View view = inflater.inflate(R.layout.row_subscription_plans, null);
        TextView title = (TextView) view.findViewById(R.id.tvRowSubsTitle);
        ImageView icon = (ImageView) view.findViewById(R.id.ivRowRadio);
        TextView desc = (TextView) view.findViewById(R.id.tvRowSubsDesc);

        if (isAvailable) {
            icon.setImageResource(R.drawable.ic_radio_on);
            desc.setText(getString(R.string.available_plan));
        } else {
            icon.setImageResource(R.drawable.ic_radio_off);
            desc.setText(getString(R.string.current_plan));
        }

        TextView savingsTextView = (TextView) view.findViewById(R.id.txt_save_percentage);

        savingsTextView.setVisibility(View.GONE);

        title.setText(Currency.getInstance(paymentPlans.getCurrencyCode()).getSymbol()
                + rateAsString + " - " + paymentPlans.getTitle2());

        if (!isAvailable) {
            title.setTextColor(getResources().getColor(R.color.white_50_alpha));
            desc.setTextColor(getResources().getColor(R.color.white_50_alpha));
        } else {
            title.setTextColor(Color.parseColor("#ffffff"));
            desc.setTextColor(Color.parseColor("#ffffff"));
        }
        plansContainer.addView(view);
    }


    /**
     * Adds a row showing the full price of list position 1 and its per-month average. When
     * isFor2Plan is true, it also shows a savings badge measured against position 0.
     */
    void addSavingsPlanRow(boolean isAvailable, boolean isFor2Plan, PaymentLocalBean paymentPlans) {
        // Also marks the rows as rendered, matching populatePlanRows.
        plansRendered = true;

        DecimalFormat df = new DecimalFormat("#.00");

        double rate2 = PaymentActivity.convertMicrosToAmount(productDetailsList.get(1).getPriceAmountMicros(), productDetailsList.get(1).getPriceCurrencyCode());
        String rateAsString2 = df.format(rate2);


        int interval = paymentPlans.getInterval2();

        // Example: 1020 over interval 12 gives 85.0, shown as 85.00 per month. interval must be
        // non-zero for a finite average.
        double monthlyavg2 = rate2 / interval;
        // The symbol comes from currentPlan, so currentPlan must already be set when this runs.
        String currency = Currency.getInstance(currentPlan.getCurrencyCode()).getSymbol();


        double rate = PaymentActivity.convertMicrosToAmount(productDetailsList.get(0).getPriceAmountMicros(), productDetailsList.get(0).getPriceCurrencyCode());

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_subscription_plans, null);
        TextView title = (TextView) view.findViewById(R.id.tvRowSubsTitle);
        TextView desc = (TextView) view.findViewById(R.id.tvRowSubsDesc);
        ImageView icon = (ImageView) view.findViewById(R.id.ivRowRadio);

        if (isAvailable) {
            icon.setImageResource(R.drawable.ic_radio_on);
            desc.setText(getString(R.string.available_plan) + " | " + currency + String.format(Locale.getDefault(),
                    "%.2f", monthlyavg2) +
                    getString(R.string.per_month_label));
        } else {
            icon.setImageResource(R.drawable.ic_radio_off);
            desc.setText(getString(R.string.current_plan) + " | " + currency + String.format(Locale.getDefault(),
                    "%.2f", monthlyavg2) +
                    getString(R.string.per_month_label));
        }

        title.setText(Currency.getInstance(paymentPlans.getCurrencyCode()).getSymbol() + rateAsString2 + " - " + paymentPlans.getTitle2());

        TextView savingsTextView = (TextView) view.findViewById(R.id.txt_save_percentage);

        if (isFor2Plan) {
            savingsTextView.setVisibility(View.VISIBLE);
            // With position 0 at 100 and an average of 85, round(15.0) = 15 and the badge reads
            // the save label followed by 15%.
            Long percentageSavings = Math.round(((rate - monthlyavg2) / rate) * 100);
            savingsTextView.setText(String.format("%s %s%s", getString(R.string.save_label), percentageSavings, "%"));

        } else {
            savingsTextView.setVisibility(View.GONE);
        }

        if (!isAvailable) {
            title.setTextColor(getResources().getColor(R.color.white_50_alpha));
            desc.setTextColor(getResources().getColor(R.color.white_50_alpha));
        } else {
            title.setTextColor(Color.parseColor("#ffffff"));
            desc.setTextColor(Color.parseColor("#ffffff"));
        }
        plansContainer.addView(view);
    }

    /**
     * Starts a new connection and runs readyCallback only when setup returns OK. If the client is
     * already ready, or setup fails or disconnects, the callback never runs.
     */
    void queryProductDetailsWhenReady(final BillingReadyCallback readyCallback) {
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int responseCode) {
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        readyCallback.onBillingReady();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * Deferred action that runs once billing setup succeeds.
     */
    interface BillingReadyCallback {
        void onBillingReady();
    }


    /**
     * Opens the store's subscription management page for the purchased SKU and this package, then
     * logs VISIT_LINK.
     */
    @Override
    public void onCancelSubscription() {
        if (selectedPurchaseInfo == null) {
            return;
        }
        String url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                selectedPurchaseInfo.getId(), getPackageName());
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        sendVisitLinkEvent(selectedPurchaseInfo.getTelemetryDetails());
    }

    /**
     * Hides the change-plan view and reports how long it was open, measured from
     * changePlanStartTime.
     */
    public void dismissChangePlan(View v) {
        changePlanView.setVisibility(View.GONE);
        closeChangePlanIcon.setVisibility(View.INVISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sub_plan_id", alternatePlan.getPlanId2());
            jsonObject.put("sub_interval", alternatePlan.getPlanId2().contains("monthly") ? "MONTHLY" : "YEARLY");
            Telemetry.logTimeSpentZero(this, "MANAGE_SUB", "CHANGE_PLAN_PAGE", "",
                    "", System.currentTimeMillis() - this.changePlanStartTime, "success", "", jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * When a switch is already queued, shows an alert naming the expiry date and logs
     * CHANGE_PLAN_ALERT instead of opening the view.
     */
    @Override
    public void onChangePlan() {
        //Show change plan dialog.
        if (purchaseInfo != null && ((purchaseInfo.getUpcomingSubscription() != null
                && (purchaseInfo.getUpcomingSubscription().getPlanId() != null)
                && !purchaseInfo.getUpcomingSubscription().getPlanId().equals("")))) {
            errorDialog = new AlertDialog.Builder(this)
                    .setMessage(String.format(getString(R.string.new_plan_effect_error),
                            AppUtils.formatDate(purchaseInfo.getExpireAt() * 1000)))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // errorDialog is a field so that this listener can reach the dialog
                            // built around it.
                            errorDialog.dismiss();
                        }
                    }).create();

            // Removes the title bar before the dialog is shown.
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sub_plan_id", alternatePlan.getPlanId2());
                jsonObject.put("type", "MAXIMUM_LIMIT");
                jsonObject.put("sub_interval", (alternatePlan.getPlanId2().contains("monthly") ? "MONTHLY" : "YEARLY"));
                Telemetry.logEventDelegate(this, "MANAGE_SUB", "CHANGE_PLAN_ALERT", "", "", 0, "success", "", jsonObject);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            errorDialog.show();
            return;
        }
        // If the rows are not drawn yet, plan loading starts again so they can appear in the
        // opened view.
        if (!plansRendered) {
            loadSvodData();
        }

        changePlanView.setVisibility(View.VISIBLE);
        // Start time for the duration that dismissChangePlan reports.
        this.changePlanStartTime = System.currentTimeMillis();
        closeChangePlanIcon.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("sub_plan_id", alternatePlan.getPlanId2());
            jsonObject.put("sub_interval", alternatePlan.getPlanId2().contains("monthly") ? "MONTHLY" : "YEARLY");
            Telemetry.logEventDelegate(this, "MANAGE_SUB", "CHANGE_PLAN_UI", "", "", 0, "success", "", jsonObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Back closes the change-plan view first, then the success view, and only after that leaves
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (changePlanView != null && changePlanView.getVisibility() == View.VISIBLE) {
            changePlanView.setVisibility(View.GONE);
        } else if (paymentSuccessView != null && paymentSuccessView.getVisibility() == View.VISIBLE) {
            paymentSuccessView.setVisibility(View.GONE);
            changePlanView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * For Android-store purchases, remembers the purchase for onCancelSubscription and makes the
     * plan row open SubscriptionBannerFragment.
     */
    private void showAndroidPlanInfo(PurchaseInfoData purchaseInfo) {
        selectedPurchaseInfo = purchaseInfo;
        subsTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Adds the single fragment instance created in onCreate, tagged with its class
                // name.
                transaction.add(changePlanFragment, changePlanFragment.getClass().getSimpleName());
                transaction.commit();
            }
        });

        purchaseTypeText.setText(purchaseInfo.getPeriodTitle());
        purchaseEditIcon.setVisibility(View.VISIBLE);
        paymentDetailsLayout.setVisibility(View.GONE);
        subscriptionMessageText.setVisibility(View.GONE);
        findViewById(R.id.hrView2).setVisibility(View.GONE);
    }

    /**
     * A null telemetryDetails throws inside the try, and all three fields fall back to undefined.
     */
    private void sendVisitLinkEvent(SVODTelemetryDetails telemetryDetails) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sub_interval", telemetryDetails.getSubInterval());
            jsonObject.put("sub_plan_id", telemetryDetails.getSubPlanId());
            jsonObject.put("type", telemetryDetails.getType());
        } catch (Exception e) {
            try {
                jsonObject.put("sub_interval", "undefined");
                jsonObject.put("sub_plan_id", "undefined");
                jsonObject.put("type", "undefined");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        Telemetry.logEventDelegate(this, "MANAGE_SUB", "VISIT_LINK", "", "", 0, "success", "", jsonObject);
    }

    /**
     * On code 0 (OK), finishes with a result, logs an analytics event for the bought SKU, shows
     * when the new plan starts and tells the server through changePlan. A user cancellation is
     * only logged, and other codes are ignored.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == 0) {
            // finish() only requests closing, so the rest of this method still runs.
            this.finishWithSuccess();
            if (pendingPlanId != null) {
                Bundle bundle = new Bundle();

                bundle.putString("method", pendingPlanId.contains("monthly") ? "MONTHLY" : "YEARLY");
                AppUtils.logAnalyticsEvent(this, "plan_purchase", bundle);
            }

            // Shows currentPlan's title when its id equals the bought SKU, otherwise
            // alternatePlan's. The start date is the current expiry.
            showNewPlanStart(currentPlan.getPlanId2().equals(pendingPlanId)
                    ? currentPlan.getTitle2() : alternatePlan.getTitle2(), purchaseInfo.getExpireAt());
            Map<String, String> map = new HashMap<>();
            // The server receives the bought SKU as plan_id.
            map.put("plan_id", pendingPlanId);

            final Map<String, String> query = map;
            retrofit2.Call<DefaultResponse> resp = RxApiClient.instance.getUrlHost().changePlan(query);
            // Reset so each purchase gets its own retry budget.
            apiRetryCount = 0;
            resp.enqueue(new retrofit2.Callback<DefaultResponse>() {
                // The time is taken when this callback is created. Retries reuse the same
                // instance, so logged durations are measured from the first send.
                long startTime = System.currentTimeMillis();

                @Override
                public void onResponse(retrofit2.Call<DefaultResponse> resp, retrofit2.Response<DefaultResponse> res) {
                    // A non-200 respCode or an empty body also counts as failure. Each failure
                    // resends with this same callback until the count passes 3, so there are at
                    // most four sends in total.
                    if (!res.isSuccessful() || res.body() == null || !res.body().getRespCode().equals("200")) {
                        apiRetryCount++;
                        if (apiRetryCount > 3) {
                            return;
                        }
                        RxApiClient.instance.getUrlHost().changePlan(query).enqueue(this);
                    }
                    // Only HTTP failures are logged. A failure past the cap returns above before
                    // reaching the log.
                    if (!res.isSuccessful()) {
                        String error = AppUtils.getErrorMessage(SubscriptionActivity.this.getApplicationContext(), res);
                        Telemetry.logFailure(SubscriptionActivity.this.getApplicationContext(),
                                "API_ERROR", "API_ERROR", (System.currentTimeMillis() - startTime), "API_ERROR",
                                error, res.code(), resp.request().url().toString(), "SVOD_ANDROID_CHANGE_PLAN", "post");
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<DefaultResponse> resp, Throwable o) {
                    Log.e("SubscriptionPage", o.getMessage());
                    apiRetryCount++;
                    // Same cap as onResponse. Here a failure is logged before each resend, but not
                    // once the cap is passed.
                    if (apiRetryCount > 3) {
                        return;
                    }
                    Telemetry.logFailure(getApplicationContext(),
                            "API_ERROR", "API_ERROR", (System.currentTimeMillis() - startTime), "API_ERROR",
                            o.getMessage(), -1, resp.request().url().toString(), "SVOD_ANDROID_CHANGE_PLAN", "post");

                    RxApiClient.instance.getUrlHost().changePlan(query).enqueue(this);
                }
            });

        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Logger.logDisabled("TVFPlay", " responseCode : USER_CANCELED");
        }
    }

    /**
     * Shows the new-plan block with the given title and a start date built from expiryAt.
     */
    private void showNewPlanStart(String startPlanDescription, long expiryAt) {
        String date = AppUtils.formatOrdinalDate(expiryAt * 1000);
        expirationMessage.setText(Html.fromHtml(String.format(getString(R.string.new_plan_start_on), date)));
        newPlanView.setVisibility(View.VISIBLE);
        newPurchaseTypeText.setText(startPlanDescription);
        expirationMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Records the SKU being bought in pendingPlanId for onPurchasesUpdated, then starts a purchase
     * that replaces planToReplace's SKU.
     */
    private void launchBillingFlow(SkuDetails planToPurchase,
                                   SkuDetails planToReplace, int prorationMode, String oldToken) {

        pendingPlanId = planToPurchase.getSku();
        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
        flowParams.setSkuDetails(planToPurchase);


        flowParams.setOldSku(planToReplace.getSku());
        flowParams.setReplaceSkusProrationMode(4);

        BillingFlowParams params = flowParams.build();
        this.billingClient.launchBillingFlow(this, params);
        System.currentTimeMillis();
    }

}
