package com.mellenex.tvfplay;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import unnamed.DownloadDatabase;
import unnamed.LocalBroadcaster;
import unnamed.Telemetry;
import unnamed.WebBaseActivity;

import utilities.AppUtils;

public class VideoWebActivity extends WebBaseActivity {
    WebView webView;
    ProgressBar progressBar;
    LinearLayout rootLayout;
    private DownloadDatabase sessionStore;
    /**
     * Makes the web view setup in onResume run once per activity instance, while the receiver is
     * registered on every resume.
     */
    private boolean firstResume = true;
    /**
     * Set in onCreate and never reset, so the duration logged in onPause counts from creation, not
     * from the latest resume.
     */
    private long startTime;
    private boolean fromNotification = false;
    private String websiteUrl = "";
    /**
     * Together with redirecting, lets onPageFinished ignore the finish of a page that was replaced
     * before it finished loading.
     */
    boolean pageLoaded = true;
    boolean redirecting = false;
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only a status of 903 shows the saved snackbar; a missing extra gives -1 and is
                // ignored.
                int status = intent.getIntExtra("download_status", -1);
                if (status == 903) {
                    AppUtils.showSavedSnackbar(VideoWebActivity.this,
                            getRootView(),
                            getString(R.string.download_saved_to_my_downloads));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void initServices() {
        sessionStore = new DownloadDatabase(this);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.root_parent);
        TextView titleLabel = findViewById(R.id.title_label);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.layout_webview);
        initServices();
        bindViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        sessionStore.close();
        LocalBroadcaster.getInstance(this).unregisterReceiver(downloadReceiver);
        // Only sessions opened from a local notification are logged, using the time since
        // onCreate; for example, a start at 1,000 ms and a pause at 61,000 ms log 60,000.
        if (fromNotification) {
            HashMap hashMap = new HashMap();
            hashMap.put("source", "NOTIFICATION_PAGE");
            hashMap.put("value", websiteUrl);
            long now = System.currentTimeMillis();
            Telemetry.logEventMapsSession(this,
                    "OUTBOUND_PAGE",
                    "OUTBOUND_PAGE",
                    "", "", 0L,
                    "success",
                    null,
                    hashMap,
                    now - startTime);
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onResume() {
        sessionStore.open();
        super.onResume();
        if (firstResume) {
            firstResume = false;
            Bundle bundle = getIntent().getExtras();
            // Only the exact value LOCAL_NOTIFICATION marks the session for logging in onPause.
            if (bundle != null && bundle.containsKey("from_page") && bundle.getString("from_page").equals("LOCAL_NOTIFICATION")) {
                fromNotification = true;
            }
            if (bundle != null) {
                // Without extras websiteUrl stays empty, and it becomes null if the key is absent;
                // in both cases the scheme check below is skipped.
                websiteUrl = bundle.getString("website_url");
            }
            if (!TextUtils.isEmpty(websiteUrl)) {
                String urlPattern = "((ftp|http)[s]?(://).*)";
                if (!websiteUrl.matches(urlPattern)) {
                    websiteUrl = "http://" + websiteUrl;
                }
            }

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // A finish that arrives while a redirect is pending only clears the flag, so
                    // the progress bar stays up until the next finish.
                    if (!redirecting) {
                        pageLoaded = true;
                        progressBar.setVisibility(View.GONE);
                    } else {
                        redirecting = false;
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressBar.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                    pageLoaded = false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // A new load before the current page finished is treated as a redirect.
                    if (!pageLoaded) {
                        redirecting = true;
                    }
                    pageLoaded = false;
                    // Play Store links close this screen and open through an ACTION_VIEW intent;
                    // any other URL is loaded in this same view. Returning true tells WebView that
                    // the app handled the navigation itself.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (request.getUrl().toString().contains("play.google.com/store/")) {
                            finish();
                            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            startActivity(intent);
                        } else {
                            webView.loadUrl(request.getUrl().toString());
                        }
                    }
                    return true;
                }
            });
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webView.loadUrl(websiteUrl);
        }
        // Paired with the unregister call in onPause, so the saved snackbar can appear only while
        // this screen is in the foreground.
        LocalBroadcaster.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));
    }

    @Override
    public View getRootView() {
        // Used as the anchor view for the download-saved snackbar.
        return rootLayout;
    }
}
