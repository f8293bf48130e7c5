/*
 * Shows a titled web page in a WebView, using the title_name and website_url extras. On the first
 * resume it sets the title, logs a screen_open analytics event, sets a Crashlytics screen_name
 * key, installs progress and navigation clients and loads the URL. On every resume it starts
 * screen tracking as the privacy page or the terms page, depending on the URL, and registers a
 * download-complete receiver. onPause undoes this by closing the store, unregistering the receiver
 * and posting the screen event.
 */
package com.mellenex.tvfplay;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import unnamed.DownloadDatabase;
import unnamed.LocalBroadcaster;
import unnamed.Telemetry;
import unnamed.WebBaseActivity;

import utilities.AppUtils;

public class WebViewActivity extends WebBaseActivity {

    LinearLayout rootLayout;
    WebView webView;
    ProgressBar progressBar;
    TextView titleLabel;
    /**
     * Limits the title, analytics and web view setup in onResume to the first resume of this
     * instance.
     */
    private boolean firstResume = true;
    private unnamed.DownloadDatabase sessionStore;

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int status = intent.getIntExtra("download_status", -1);
                // Only a status of 903 shows the saved snackbar; a missing extra gives -1 and is
                // ignored.
                if (status == 903) {
                    AppUtils.showSavedSnackbar(WebViewActivity.this,
                            getRootView(),
                            getString(R.string.download_saved_to_my_downloads));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void initServices() {
        sessionStore = new unnamed.DownloadDatabase(this);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.root_parent);
        titleLabel = findViewById(R.id.title_label);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        initServices();
        bindViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        sessionStore.close();
        LocalBroadcaster.getInstance(this).unregisterReceiver(downloadReceiver);
        // Runs on every pause, while startScreenTracking runs on every resume that has a non-empty
        // URL.
        unnamed.Telemetry.postScreenEvent(getApplicationContext());
    }

    @Override
    public void onResume() {
        sessionStore.open();
        super.onResume();
        // Read on every resume so that screen tracking below runs each time, even after the
        // one-time setup has been skipped.
        String websiteUrl = getIntent().getStringExtra("website_url");
        if (firstResume) {
            firstResume = false;
            Bundle bundle = getIntent().getExtras();
            // getExtras is used with no null check, so this screen needs to be started with extras
            // that carry title_name and website_url.
            String pageName = bundle.getString("title_name");
            websiteUrl = bundle.getString("website_url");
            Bundle eventParam = new Bundle();
            // The screen name is the title plus " Screen"; for example, a title of Help gives
            // "Help Screen" for both the analytics event and the Crashlytics key.
            eventParam.putString("screen_name", pageName + " Screen");
            FirebaseAnalytics.getInstance(this)
                    .logEvent("screen_open", eventParam);
            FirebaseCrashlytics.getInstance().setCustomKey("screen_name", pageName + " Screen");
            titleLabel.setText(pageName);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressBar.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // getDescription needs API 23, so on older versions the error is only passed
                    // on to the superclass.
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        Log.e("WebViewActivity", "Error=>" + error.getDescription());
                    }
                    super.onReceivedError(view, request, error);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation, links inside the page included, is loaded in this same
                    // WebView.
                    view.loadUrl(url);
                    return true;
                }
            });
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webView.loadUrl(websiteUrl);
        }
        if (!TextUtils.isEmpty(websiteUrl)) {
            String title;
            // Any URL without privacy-policy in it is tracked as TERMS_PAGE, and an empty or null
            // URL skips tracking.
            if (websiteUrl.contains("privacy-policy")) {
                title = "PRIVACY_PAGE";
            } else {
                title = "TERMS_PAGE";
            }
            Telemetry.startScreenTracking(title, title, "", "");
        }

        // Paired with the unregister call in onPause, so the saved snackbar can appear only while
        // this screen is in the foreground.
        LocalBroadcaster.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }
}
