/*
 * Lists downloaded episodes from the download database and keeps their rows current while the
 * screen is in front. onResume opens the database and loads the list on the first resume or when
 * pendingRefresh is set; otherwise it calls refreshConnectionState. It then attaches a download
 * listener and a connectivity receiver, and onPause closes the database and detaches both.
 * Callbacks such as onListEmpty, deleteVideo and onRefreshRequested update the list, and a result
 * for request 1213 updates a single row. Deep-link referrals are classified as in
 * GoOfflineActivity, except that a null path counts as home and the home title comes from
 * userFlow.
 */
package com.mellenex.tvfplay.offline;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mellenex.tvfplay.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceInfo;
import unnamed.DownloadDatabase;
import unnamed.DownloadStateTracker;
import unnamed.FeedItem;
import unnamed.SavedVideosAdapter;
import unnamed.Telemetry;
import unnamed.ToolbarActivity;

import videodownloadmanager.DownloadActions;

/**
 * This is the activity to show all the saved downloaded videos
 */

public class OfflineSavedVideosActivity extends ToolbarActivity implements
        SavedVideosAdapter.EmptyListener, DownloadStateTracker.DownloadStateListener {

    private LinearLayout rootLayout;
    private RecyclerView videoList;
    private LinearLayout emptyView;
    private SavedVideosAdapter adapter;
    /**
     * Static, so other code can ask for a full reload before this screen next resumes; onResume
     * and onRefreshRequested set it back to false once they act on it.
     */
    public static boolean pendingRefresh;
    private DownloadDatabase savedVideoStore;
    /**
     * Makes the first onResume load the list; later resumes reload only when pendingRefresh is
     * set.
     */
    private boolean firstResume = true;
    /**
     * Assigned in onResume and used in onPause, which relies on onResume having run first.
     */
    DownloadActions downloadObserver;
    private DownloadManager downloadManager;

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity change while the screen is resumed re-runs refreshConnectionState.
            refreshConnectionState();
        }
    };

    /**
     * The store is created once here but opened in onResume and closed in onPause.
     */
    private void initDependencies() {
        savedVideoStore = new DownloadDatabase(this);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    }

    private void initViews() {
        videoList = (RecyclerView) findViewById(R.id.rv_saved_videos_list);
        emptyView = (LinearLayout) findViewById(R.id.ll_no_saved_videos);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root_parent);
        videoList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        // After the layout manager is set, change animations are turned off, so frequent status
        // and progress updates redraw rows in place instead of cross-fading.
        videoList.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) videoList.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onListEmpty() {
        setViewVisibilities(View.GONE, View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1213 with data is handled. A missing position reads as 0, and a negative
        // position or a missing saved_video leaves the list as it is.
        if (requestCode == 1213 && data != null) {
            int position = data.getExtras().getInt("position");
            FeedItem savedVideo = data.getParcelableExtra("saved_video");
            if (position > -1 && savedVideo != null) {
                if (adapter != null)
                    adapter.updateStatus(position, savedVideo);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_offline_saved_videos_v2);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        initDependencies();
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        savedVideoStore.close();
        Telemetry.postScreenEvent(getApplicationContext());
        downloadObserver.removeListener();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onResume() {
        // The store is opened before super.onResume and before any query below, matching the close
        // in onPause.
        savedVideoStore.open();
        super.onResume();
        // For example, the first resume loads the list and clears both flags; a later resume with
        // pendingRefresh false only calls refreshConnectionState and keeps the existing adapter.
        if (firstResume || pendingRefresh) {
            firstResume = false;
            pendingRefresh = false;
            ArrayList<FeedItem> episodes = savedVideoStore.getDownloadedEpisodes(null, downloadManager);
            showVideos(episodes);
        } else
            refreshConnectionState();
        FirebaseCrashlytics.getInstance().setCustomKey("screen_name", "MyDownload Screen (Offline)");
        Telemetry.startScreenTracking("DOWNLOADS_PAGE", "DOWNLOADS_PAGE", "", "");
        downloadObserver = DownloadActions.getInstance(this);
        downloadObserver.setListener((downloadId, status, progress, position, bytesDownloaded,
                             totalBytes, reason, changeType) -> {
            // Applies only change type 1, and only while the adapter holds items, updating the row
            // at the reported position with its progress and status.
            if (changeType == 1 && adapter != null && adapter.getItemCount() > 0)
                adapter.updateStatus(position, progress, status);
        });
        registerReceiver(downloadReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    protected View getAnchorView() {
        return rootLayout;
    }

    /**
     * Builds a new adapter over the list each time, so positions from an earlier adapter no longer
     * apply; the empty listener is set before the adapter is attached.
     */
    private void showVideos(ArrayList<FeedItem> stories) {
        adapter = new SavedVideosAdapter(this, savedVideoStore, stories);
        adapter.setEmptyListener(this);
        videoList.setAdapter(adapter);
        // An empty list shows the empty view at once; later emptiness arrives through onListEmpty.
        if (stories.size() > 0)
            setViewVisibilities(View.VISIBLE, View.GONE);
        else
            setViewVisibilities(View.GONE, View.VISIBLE);
    }

    private void setViewVisibilities(int listVisibility, int emptyVisibility) {
        videoList.setVisibility(listVisibility);
        emptyView.setVisibility(emptyVisibility);
    }

    /**
     * Deletes the database record keyed by the item's image URL, then the row at position. If
     * either step throws, the exception is ignored and any remaining step is skipped.
     */
    @Override
    public void deleteVideo(FeedItem item, int position) {
        try {
            savedVideoStore.deleteDownload(item.getImageUrl(), "saved_video");
            adapter.removeItem(position);
        } catch (Exception e) {

        }
    }

    /**
     * Called by SavedVideosAdapter when the user cancels decrypting a saved video: the partly
     * written temp.mp4 that the player would have opened is deleted.
     */
    public void onDecryptCancelled() {
        new File(getFilesDir() + "/temp.mp4").delete();
    }

    @Override
    public void setSelectionMode(boolean enable) {
        adapter.setSelectable(enable);
    }

    /**
     * Acts only when pendingRefresh is set. It clears the flag, restarts this activity with the
     * same intent and finishes the current one, so the new instance loads the list on its first
     * resume.
     */
    @Override
    public void onRefreshRequested() {
        if (pendingRefresh) {
            pendingRefresh = false;
            startActivity(getIntent());
            finish();
        }
    }

    /**
     * Unlike the go-offline screen, a null or slash-free path is tracked as home here; the "sara"
     * and tvfplay.com checks look at the whole URI text.
     */
    @Override
    protected void handleDeepLink(Uri referralUri) {
        if (referralUri == null) {
            // means that the app was not called by a deep link.. do nothing
        } else if (referralUri.toString().contains("sara")) {
            // links containing "sara" are not tracked
        } else {
            String value = "";
            if (referralUri.toString().contains("tvfplay.com") ) {
                String id;
                String path = referralUri.getPath();
                if (path != null && path.contains("/")) {
                    if (path.startsWith("/"))
                        path = path.substring(1);
                    String type = path.split("/")[0];
                    if (type.equals("episode")) {
                        value = path;
                        value = value.replace("episode/", "");
                        // For "episode/a/b/c/d", the rest "a/b/c/d" has four parts, so the id is
                        // "d"; two parts take the second part, and other counts give an empty id.
                        String[] array = value.split("/");
                        if (array.length == 2) {
                            id = array[1];
                        } else if (array.length == 4) {
                            id = array[3];
                        } else {
                            id = "";
                        }
                        trackReferral("episode", id, "EPISODE", referralUri, "home","deep_linking_native");
                    } else if (path.matches("category/\\d+/series/\\d+")) {
                        // The path "category/3/series/9" yields series id "9".
                        value = path.split("/")[3];
                        trackReferral("series", value, "SERIES", referralUri, "home","deep_linking_native");
                    } else {
                        trackReferral("home", "", "", referralUri, "home","deep_linking_native");
                    }
                } else {
                    trackReferral("home", "", "", referralUri,"home", "deep_linking_native");
                }
            }else{
                // Same classification for URIs without tvfplay.com, tracked as
                // deep_linking_browser.
                String path = referralUri.getPath();
                if (path != null && path.contains("/")) {
                    if (path.startsWith("/"))
                        path = path.substring(1);
                    String type = path.split("/")[0];
                    if (type.equals("episode")) {
                        String id = "";
                        value = path;
                        value = value.replace("episode/", "");
                        String[] array = value.split("/");
                        if (array.length == 2) {
                            id = array[1];
                        } else if (array.length == 4) {
                            id = array[3];
                        } else {
                            id = "";
                        }
                        trackReferral("episode", id, "EPISODE", referralUri, "home", "deep_linking_browser");
                    } else if (path.matches("category/\\d+/series/\\d+")) {
                        value = path.split("/")[3];
                        trackReferral("series", value, "SERIES", referralUri, "home", "deep_linking_browser");
                    } else {
                        trackReferral("home", "", "", referralUri, "home", "deep_linking_browser");
                    }
                } else {
                    trackReferral("home", "", "", referralUri, "home", "deep_linking_browser");
                }
            }

        }
    }
    /**
     * Logs REFERRAL_SOURCE only when utm_source is present, non-empty and not "null", ignoring
     * case. userFlow becomes the title for the home section, and every query parameter is copied
     * in, overwriting type or title when the query has those keys.
     */
    private void trackReferral(String binarySection, String mediaId, String mediaType, Uri referralUri, String userFlow, String utmType) {
        JSONObject userInfo = new JSONObject();
        try {

            userInfo.put("type", utmType);
            if(binarySection.equals("home")){
                userInfo.put("title", userFlow);
            }

            Set<String> referrerKeys = referralUri.getQueryParameterNames();
            if(referrerKeys.size() > 0 && referrerKeys.contains("utm_source")) {
                String value = referralUri.getQueryParameter("utm_source");
                if (value !=null && !TextUtils.isEmpty(value) && !(value.equalsIgnoreCase("null"))) {
                    for (String referrerKey : referrerKeys) {
                        userInfo.put(referrerKey, referralUri.getQueryParameter(referrerKey));
                    }

                    // Device info is initialised and screen tracking started before the referral
                    // URL is stored and the event is logged with value 0.
                    DeviceInfo.init(getApplicationContext());
                    Telemetry.startScreenTrackingNoReset("","","","");
                    DeviceInfo.setReferralUrl(referralUri.toString());
                    Telemetry.logEventDelegate(this, "REFERRAL_SOURCE", binarySection, mediaId, mediaType, 0l, "success", "", userInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
