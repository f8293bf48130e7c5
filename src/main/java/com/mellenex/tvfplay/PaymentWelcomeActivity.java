/*
 * Shows a welcome page in a WebView and forwards the user to PaymentActivity. The page address
 * comes from the welcomeURL extra, and the sourcePage extra, or "DIRECT" when it is absent, is
 * sent with both Telemetry events. WELCOME_MSG is logged at the end of onCreate, and
 * WELCOME_CONTINUE when the continue button is tapped.
 */
package com.mellenex.tvfplay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.mellenex.tvfplay.payment.PaymentActivity;

import customview.font.AvenirBoldTextView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocaleActivity;
import unnamed.Telemetry;

public class PaymentWelcomeActivity extends LocaleActivity {

    WebView webView;
    String sourcePage;
    AvenirBoldTextView continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before setContentView, so the WELCOME_MSG duration covers layout inflation and
        // setup but not the page load, which loadUrl starts asynchronously.
        long welcomeMsgShownTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_welcome);

        webView = findViewById(R.id.webViewWelcomeActivity);

        if(getIntent() != null && getIntent().getStringExtra("welcomeURL") != null) {
            webView.loadUrl(getIntent().getStringExtra("welcomeURL"));
        }

        if(getIntent() != null && getIntent().getStringExtra("sourcePage") != null) {
            sourcePage = getIntent().getStringExtra("sourcePage");
        } else {
            sourcePage = "DIRECT";
        }

        continueButton = findViewById(R.id.btnContinuePayment);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject extrasJson = new JSONObject();
                try {
                    extrasJson.put("source", sourcePage);
                    Telemetry.logEventDelegate(PaymentWelcomeActivity.this, "PLAN_CHOOSE", "WELCOME_CONTINUE", "", "", 0L, "success", "", extrasJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(PaymentWelcomeActivity.this, PaymentActivity.class);
                if (getIntent() != null && getIntent().getExtras() != null) {
                    // Copies every extra this activity received, including welcomeURL and
                    // sourcePage, on to PaymentActivity.
                    intent.putExtras(getIntent().getExtras());
                }
                // NEW_TASK with CLEAR_TASK starts PaymentActivity in a fresh task, removing this
                // activity and everything below it in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        if(Build.VERSION.SDK_INT >= 21) {
            // Lets the layout draw behind a transparent status bar on API 21 and above.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        JSONObject extrasJson = new JSONObject();
        try {
            extrasJson.put("source", sourcePage);
            Telemetry.logEventDelegate(PaymentWelcomeActivity.this, "PLAN_CHOOSE", "WELCOME_MSG", "", "", System.currentTimeMillis() - welcomeMsgShownTime, "success", "", extrasJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
