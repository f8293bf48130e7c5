/*
 * Shows the user's downloaded episodes in a horizontal list and handles the actions picked in the
 * dialogs it opens: like, share, watchlist, remove and re-download at a chosen quality. The
 * episodes come from a local download database, which is opened and read on every resume and
 * closed on pause. Before the options dialog opens, a geo check sets the geoAllowed flag, and that
 * flag decides whether like, share, watchlist and download actions run or only show a snackbar.
 * Server replies from the Retrofit ApiService update the FeedItem, its adapter row and the
 * database. Download progress from the DownloadActions listener (registered in onStart, cleared in
 * onStop) updates the rows.
 */
package fragments.screens;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.utils.ImageShareHelper;

import customobjects.responces.EpisodeBean;
import customobjects.responces.GeoValidate;
import customobjects.responces.GetEpisode;
import customobjects.responces.PutLike;
import customobjects.responces.PutWatchList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ActivityCallbacks;
import unnamed.ColorResolver;
import unnamed.DeviceInfo2;
import unnamed.DownloadDatabase;
import unnamed.DownloadEpisodeAdapter;
import unnamed.DownloadRequest;
import unnamed.DownloadVideoFragment;
import unnamed.FeedItem;
import unnamed.GeoCallback;
import unnamed.ItemSpacingDecoration;
import unnamed.MoreOptionsDialogFragment2;
import unnamed.Navigator;
import unnamed.ProgressListener;
import unnamed.RedownloadVideoDialog;
import unnamed.RemoveVideoDialogFragment;
import unnamed.RemoveWatchListDialog2;
import unnamed.Telemetry;
import unnamed.VideoSource;

import utilities.AppUtils;
import utilities.Logger;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

/**
 * Acts as target fragment for the dialogs whose listener interfaces it implements, with request
 * codes 101 for options, 102 for quality, 104 for re-download, the episode id for remove-download
 * and the row position for watchlist removal.
 */
public class MyDownloadsEpisodeFragment extends EmptyStateFragment implements RemoveVideoDialogFragment.RemoveVideoListener, RemoveWatchListDialog2.RemoveListener, DownloadVideoFragment.DownloadListener,
        MoreOptionsDialogFragment2.ActionListener, RedownloadVideoDialog.DialogItemClickListener {
    /**
     * Rebuilt by every updateList call, so it stays null until the first resume; several network
     * callbacks check it before use.
     */
    private DownloadEpisodeAdapter adapter;
    private ApiService apiService;
    /**
     * Captured in onAttach; onCreateView sets up services and views only when it is non-null.
     */
    private Context context;
    /**
     * Set by prepareShare and by the share action in the liked snackbar; onStop reads it to name
     * the shared episode in telemetry.
     */
    private FeedItem selectedEpisode;
    private ArrayList<FeedItem> episodes;
    private DownloadManager downloadManager;
    private DownloadActions videoDownloadService;
    private DownloadDatabase downloadDatabase;
    /**
     * Filled by the image helper callback just before shareEpisodeLink runs, then attached to the
     * share intent.
     */
    private Uri shareUri = null;
    /**
     * True once a share sheet has been launched; onStop logs the share with a duration of stop
     * time minus shareStartTime, and onResume clears it.
     */
    boolean shared = false;
    long shareStartTime;
    private TextView categoryName;
    private RecyclerView episodeList;
    private LinearLayout rootLayout;
    /**
     * Starts true and is overwritten by each geo check in fetchEpisodeAndHandle; a geo error also
     * sets it to true.
     */
    private boolean geoAllowed = true;
    /**
     * The parent fragment, told about changes through codes 113 and 102; it stays null if the
     * activity cast in onAttach throws first.
     */
    private ActivityCallbacks parentListener;
    /**
     * Set when the quality dialog opens; the QUEUE telemetry event reports the time from then
     * until the download is enqueued.
     */
    long downloadStartTime;
    /**
     * The title is stored under "title_name" and used as the list header by updateList; without
     * arguments the header falls back to the my-downloads string.
     */
    public static MyDownloadsEpisodeFragment newInstance(String title) {
        MyDownloadsEpisodeFragment myFragment = new MyDownloadsEpisodeFragment();
        Bundle args = new Bundle();
        args.putString("title_name", title);
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Works only when the parent fragment is a SavedMainFragments; any other parent makes the cast
     * throw ClassCastException.
     */
    private void showMessage(String message) {
        ((SavedMainFragments)getParentFragment()).showSnackbar(message);
    }
    /**
     * Runs on each onCreateView, so a recreated view gets a new database helper and a fresh
     * DownloadManager handle.
     */
    private void initServices() {
        downloadDatabase = new DownloadDatabase(context);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }
    /**
     * Loads an image uri asynchronously from the episode's published-date value and shares only
     * once that callback returns, so shareUri is set before the share intent is built.
     */
    private void shortenUrlAndShare() {
        if (selectedEpisode == null) return;
        ImageShareHelper.Companion.loadImageUri(context,selectedEpisode.getPublishedDate(),shortenedPublishedImageUrl -> {
            shareUri = Uri.parse(shortenedPublishedImageUrl);
            shareEpisodeLink();
        });
    }
    private void shareEpisodeLink() {
        if (selectedEpisode == null) return;
        Telemetry.disableScreenTracking();
        // The link is the domain saved in the settings preference (or the given default) followed
        // by the episode's badge icon value.
        String url = AppUtils.getStringPref(context,context.getString(R.string.setting),context.getString(R.string.shorten_url_domain_name),"http://showhub.example/") + selectedEpisode.getBadgeIcon();
        Bundle shareTrackerParams = new Bundle();
        shareTrackerParams.putString("category", "Share");
        shareTrackerParams.putString("action", url);
        FirebaseAnalytics.getInstance(context).logEvent("button_click", shareTrackerParams);
        // Marks the share as pending so onStop logs EPISODE_SHARE with the time spent in the share
        // sheet.
        shared = true;
        shareStartTime = System.currentTimeMillis();
        AppUtils.shareWithAnalytics(context, "Watch " + selectedEpisode.getChannelName() + " on ShowHub ", selectedEpisode.getChannelName() + " " + url, shareUri, "" + selectedEpisode.getImageUrl(), selectedEpisode.getChannelName());
    }
    /**
     * Both casts sit in one try block: if the activity is not a Navigator, parentListener is never
     * assigned, and the failure is only logged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        videoDownloadService = DownloadActions.getInstance(context);
        // The API service is built here, not in onCreateView, so callbacks that arrive after the
        // view is destroyed still use the same instance.
        this.apiService = ApiClient.getApiRetrofit(context).create(ApiService.class);
        try {
            Navigator listener = (Navigator) this.context;
            parentListener  = (ActivityCallbacks)getParentFragment();
        } catch (ClassCastException e) {
            Logger.log("Interface Not found",new ClassCastException(context.toString()
                    + " must implement MyInterface ").getMessage());
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_episode_list_portrait_v2, container, false);
        // Without a context nothing is initialised, and later calls to downloadDatabase or
        // episodeList would fail.
        if(context != null) {
            initServices();
            initViews(view);
        }

        return view;
    }
    @Override
    public void onDestroy() {
        // Removes the image file saved for sharing once the fragment is destroyed.
        AppUtils.deleteShareImage();
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the database opened in onResume; the open/close pair follows the resume/pause
        // cycle.
        downloadDatabase.close();
    }

    @Override
    public void onResume() {
        // The database must be open before getDownloadedEpisodes reads it below.
        downloadDatabase.open();
        super.onResume();
        // Clearing the flag here stops the next onStop from logging a share that has already been
        // reported.
        shared = false;
        // Reloads from the database on every resume with a null filter, so downloads added or
        // removed elsewhere show up when the user comes back.
        episodes =  downloadDatabase.getDownloadedEpisodes(null, downloadManager);
        updateList(episodes);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is active only between onStart and onStop; progress events while stopped
        // are not delivered to the rows.
        videoDownloadService.setListener(new ProgressListener() {
            @Override
            public void onProgress(long downloadId, int status, int percent, int episodeId, long bytesDone, long totalBytes, int reason, int notificationType) {
                onDownloadProgress(downloadId, status, percent, episodeId, bytesDone, totalBytes, reason, notificationType);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        videoDownloadService.setListener(null);
        // The event names the episode by its headline, or by the channel name when the headline is
        // empty; any exception while logging, including from JSON building or a null
        // selectedEpisode, is ignored.
        if(shared) {
            try {
                Telemetry.logEventDelegate(context,"EPISODE_SHARE",!(TextUtils.isEmpty(selectedEpisode.getHeadline()))  ? selectedEpisode.getHeadline() : selectedEpisode.getChannelName(),selectedEpisode.getImageUrl(),"EPISODE",
                        System.currentTimeMillis() - shareStartTime,"success","",new JSONObject().put("source","MY_DOWNLOADS").put("type", "others"));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty state is shown at first; updateList then hides or keeps it depending on
        // whether episodes were loaded.
        showEmptyState(context.getString(R.string.empty_my_downloads),R.drawable.ic_downloads);
    }

    public DownloadDatabase getDatabase() {
        return downloadDatabase;
    }
    /**
     * Splits each category path on "/" and reads segments from the end, ignoring the last one.
     * Example: "/a/b/c/d/e" gives caption "d", subcaption "c", byline "b". These are then stored
     * as subcaption "c", byline "d" and caption "b", which become category_id "b", series_id "c"
     * and season_id "d" in the like, watchlist and geo requests. The items are changed in place.
     */
    private ArrayList<FeedItem> parseEpisodePaths(ArrayList<FeedItem> episodes) {
        ArrayList<FeedItem> updatedEpisodeList = new ArrayList<>();
        try {
            for (FeedItem episode : episodes) {
                String[] parts = episode.getCategory().split("/");
                String subcaption = "", caption = "", byline = "";
                // byline is assigned last, so any index error here leaves all three values empty.
                // For example, a path with only three segments fails on byline after caption and
                // subcaption are reset.
                try {
                    caption = parts[parts.length - 2];
                    subcaption = parts[parts.length - 3];
                    byline = parts[parts.length - 4];
                }catch (Exception e) {
                    caption = "";
                    subcaption = "";
                }
                episode.setSubcaption(subcaption);
                episode.setByline(caption);
                episode.setCaption(byline);
                updatedEpisodeList.add(episode);
            }
        }catch (Exception e) {}
        return updatedEpisodeList;
    }

    /**
     * The title label holds the current like state. An empty label counts as 0, and the request
     * sends the opposite value, so "1" sends like "0" and "" or "0" sends like "1".
     */
    private void toggleLike(FeedItem episode, int position) {

        final Map<String, Object> fields = new HashMap<>();
        fields.put("category_id", episode.getCaption());
        fields.put("series_id", episode.getSubcaption());
        fields.put("season_id", episode.getByline());
        fields.put("episode_id", episode.getImageUrl());

        int likeState = TextUtils.isEmpty(episode.getTitleLabel()) ? 0 : Integer.valueOf(episode.getTitleLabel());
        fields.put("like", likeState == 1 ? 0 + "" : 1 + "");
        final int finalLikeState = likeState;
        apiService.putLike(fields).enqueue(new Callback<PutLike>() {
             // Set when the callback object is created, right before enqueue, so the reported
             // durations cover the request round trip.
             long startTime = System.currentTimeMillis();
            @Override
            public void onResponse(Call<PutLike> call, Response<PutLike> response) {
                try {
                    PutLike result = response.body();
                    if (result != null && result.getStatus().equals("success")) {
                        // The like_added analytics event fires only when the episode was not liked
                        // before, so removing a like is not logged here.
                        if (finalLikeState == 0) {
                            Bundle lparams = new Bundle();
                            lparams.putString(FirebaseAnalytics.Param.ITEM_NAME, episode.getChannelName());
                            lparams.putString(FirebaseAnalytics.Param.ITEM_ID, episode.getImageUrl());
                            AppUtils.logAnalyticsEvent(context, "like_added", lparams);
                        }
                        // The like count from the server, the flipped state, the adapter row and
                        // the database row are all updated together, then the snackbar shows and
                        // the parent is told with code 113.
                        if (adapter != null) {
                            episode.setSubtitleLabel(result.getLikes());
                            episode.setTitleLabel(finalLikeState == 1 ? 0 + "" : 1 + "");
                            adapter.replaceEpisodeAndRefresh(episode, position);
                            Telemetry.logEventDelegate(context,"LIKE_ACTION", (result.getIsLiked()).equals("1")  ? "ADDED" : "REMOVED",episode.getImageUrl(),"EPISODE",
                                    System.currentTimeMillis() - startTime,"success","",new JSONObject().put("source", "MY_DOWNLOADS"));
                            downloadDatabase.updateLikes(episode.getImageUrl(),finalLikeState == 1 ? 0 + "" : 1 + "",result.getLikes());
                            showLikeResult(finalLikeState == 1 ? false : true,episode);
                             if(parentListener != null ) {
                                  parentListener.onItemDeleted(113);
                             }
                        }
                    } else {
                        // The error text is the English error message when the body has errorData,
                        // otherwise the body's message, or empty when there is no body.
                        Telemetry.logEventDelegate(context,"LIKE_ACTION", "LIKE_ACTION", episode.getImageUrl(), "EPISODE",
                                System.currentTimeMillis() - startTime, "failure", result != null && result.getErrorData() != null ? result.getErrorData().getEnMessage() : result != null ? "" + result.getMessage() : "", new JSONObject().put("source", "MY_DOWNLOADS"));
                        AppUtils.showToast(context, getString(R.string.global_something_went_wrong), 0);
                    }
                }catch (Exception e) {

                }
                // HTTP error codes are logged separately from the body handling above, so a
                // non-2xx reply can produce both a failure event and an API_ERROR record.
                if(response != null && !response.isSuccessful()) {
                    String error_message = AppUtils.getErrorMessage(context,response);
                    Telemetry.logFailure(context,"API_ERROR","API_ERROR",System.currentTimeMillis() - startTime,"API_ERROR",error_message,response.code(),call.request().url().toString(),"LIKE","put");
                }
            }

            @Override
            public void onFailure(Call<PutLike> call, Throwable t) {
                // Transport failures such as no connection or a timeout reach here, with -1 as the
                // status code.
                AppUtils.showToast(context, getString(R.string.global_something_went_wrong), 0);
                Telemetry.logFailure(context,"API_ERROR","API_ERROR",System.currentTimeMillis() - startTime,"API_ERROR",t.getMessage(),-1,call.request().url().toString(),"LIKE","put");
            }
        });

    }
    /**
     * Adds the options dialog through a plain transaction with request code 101, after turning on
     * adapter auto-refresh; it does nothing when there is no fragment manager.
     */
    private void showDetailsDialog(FeedItem episodeInfo, int position) {
        if (getFragmentManager() != null) {
            adapter.setAutoRefresh(true);
            Fragment fragmentDialog2 = MoreOptionsDialogFragment2.newInstance(episodeInfo, position);
            fragmentDialog2.setTargetFragment(this, 101);
            FragmentTransaction fragmenttransaction2 = getFragmentManager().beginTransaction();
            fragmenttransaction2.add(fragmentDialog2, MoreOptionsDialogFragment2.class.getName());
            fragmenttransaction2.commit();
        }
    }
    /**
     * The dialog's request code is the episode id parsed from getImageUrl, so that value must be
     * an integer string or parseInt throws. The title is the headline, or the channel name when
     * the headline is empty.
     */
    public  void confirmRemove(FeedItem episode, int position) {
        adapter.setAutoRefresh(true);
        RemoveVideoDialogFragment dialog = RemoveVideoDialogFragment.newInstance(episode.getImageUrl(), (TextUtils.isEmpty(episode.getHeadline()) ? episode.getChannelName() : episode.getHeadline()), getString(R.string.download_remove_download_message),position,"MY_DOWNLOADS");
        dialog.setTargetFragment(this,Integer.parseInt(episode.getImageUrl()));
        if(getFragmentManager() != null) {
            dialog.show(getFragmentManager(),RemoveVideoDialogFragment.class.getName());
        }
    }
    private void initViews(View view) {
        categoryName = view.findViewById(R.id.category_name);
        episodeList = view.findViewById(R.id.serie_episode_list);
        rootLayout = view.findViewById(R.id.root_parent);
        episodeList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // Horizontal orientation puts the downloaded episodes in a single scrolling row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        episodeList.setLayoutManager(linearLayoutManager);
        // Adds 0 dp and 5 dp of spacing between items.
        episodeList.addItemDecoration(new ItemSpacingDecoration((int)AppUtils.dpToPx(context,0),(int)AppUtils.dpToPx(context,5)));
        ((SimpleItemAnimator)episodeList.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    /**
     * Offline taps return silently. Online, a geo check runs first, then a fresh detail fetch,
     * then the options dialog. Both geo outcomes continue, and an error counts as allowed.
     */
    public void fetchEpisodeAndHandle(FeedItem episode,int position)
    {

        if(!AppUtils.isNetworkConnected(context)) {
            return;
        }
        validateGeo(episode, new GeoCallback() {
            @Override
            public void onGeoResult(boolean isValid) {
                geoAllowed = isValid;
                loadEpisodeDetails(episode,position);
            }

            @Override
            public void onGeoError() {
                geoAllowed = true;
                loadEpisodeDetails(episode,position);
            }

            // Refreshes like and watchlist state before showing the options dialog
            private void loadEpisodeDetails(FeedItem episode, int position) {
                // The detail request URL is the API base plus the episode's category path. On
                // success the like state goes into the title label and the watchlist state into
                // the status label; the dialog opens whatever the outcome.
                apiService.getText(ApiClient.baseUrl("https://api-services.showhub.example/v2") + episode.getCategory()).enqueue(new Callback<GetEpisode>() {
                    @Override
                    public void onResponse(Call<GetEpisode> call, Response<GetEpisode> response) {
                        try {
                            GetEpisode result = response.body();
                            if (result != null && result.getStatus().equals("success")) {
                                EpisodeBean episodeInfo = result.getEpisodeBean();
                                episode.setTitleLabel(episodeInfo.getIsLiked());
                                episode.setStatusLabel(episodeInfo.getAddToWatchList());
                            }
                            showDetailsDialog(episode, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showDetailsDialog(episode, position);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetEpisode> call, Throwable t) {
                        showDetailsDialog(episode, position);
                    }
                });
            }
        });

    }
    /**
     * Creates a new adapter from the parsed list each time. The header is filled in both branches,
     * and only the empty branch shows the empty container.
     */
    private void updateList(ArrayList<FeedItem> updatedList) {
        ArrayList<FeedItem> episodes = parseEpisodePaths(updatedList);
        adapter = new DownloadEpisodeAdapter(context,this,  episodes);
        episodeList.setAdapter(adapter);
        if (episodes.size() > 0) {
            if (getArguments() != null) {
                categoryName.setText(getArguments().getString("title_name"));
            } else {
                categoryName.setText(getString(R.string.profile_my_downloads));
            }
            // With items, the list is made visible (only if it was hidden) and the parent hears
            // about the change through setListVisibility.
            setListVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
            hideEmptyContainer();
        } else {
            categoryName.setVisibility(View.VISIBLE);
            if (getArguments() != null) {
                categoryName.setText(getArguments().getString("title_name"));
            } else {
                categoryName.setText(getString(R.string.profile_my_downloads));
            }
            showEmptyContainer();
            setListVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);
        }
    }

    /**
     * Fetches the episode details and stores the small banner URL as the action URL and the
     * encrypted video files JSON as the action label, which showQualityDialog later parses. When
     * the third-party flag is "0", actionType 1 opens the re-download dialog, actionType 2 opens
     * the options dialog, and other values open nothing. Any other flag opens the re-download
     * dialog with true, whatever the actionType.
     */
    public void fetchEpisodeAndDownload(FeedItem episode,int position, int actionType) {
        apiService.getText(ApiClient.baseUrl("https://api-services.showhub.example/v2") + episode.getCategory()).enqueue(new Callback<GetEpisode>() {

            @Override
            public void onResponse(Call<GetEpisode> call, Response<GetEpisode> response) {

                try {
                    GetEpisode result = response.body();
                    if (result != null && result.getStatus().equals("success")) {
                        EpisodeBean episodeInfo = result.getEpisodeBean();
                        episode.setActionUrl(episodeInfo.getmBannerSmallImageUrl());
                        episode.setActionLabel(episodeInfo.getEncryptedVideoFiles());

                        if (episodeInfo.getmThirdParty().equalsIgnoreCase("0")) {
                            if(actionType == 1) {
                                adapter.setAutoRefresh(true);
                                RedownloadVideoDialog fragmentDialog = RedownloadVideoDialog.newInstance(episode, position,false);
                                fragmentDialog.setTargetFragment(MyDownloadsEpisodeFragment.this, 104);
                                if (getFragmentManager() != null) {
                                    fragmentDialog.show(getFragmentManager(), RedownloadVideoDialog.class.getName());
                                }
                            } else if(actionType == 2) {
                                adapter.setAutoRefresh(true);
                                MoreOptionsDialogFragment2 fragmentDialog = MoreOptionsDialogFragment2.newInstance(episode,position);
                                fragmentDialog.setTargetFragment(MyDownloadsEpisodeFragment.this, 101);
                                if (getFragmentManager() != null) {
                                    fragmentDialog.show(getFragmentManager(), MoreOptionsDialogFragment2.class.getName());
                                }

                            }

                        }  else {
                            adapter.setAutoRefresh(true);
                            RedownloadVideoDialog fragmentDialog = RedownloadVideoDialog.newInstance(episode, position,true);
                            fragmentDialog.setTargetFragment(MyDownloadsEpisodeFragment.this, 104);
                            if (getFragmentManager() != null) {
                                fragmentDialog.show(getFragmentManager(), RedownloadVideoDialog.class.getName());
                            }
                        }


                    } else {
                        // Shown when the body is missing or its status is not "success";
                        // exceptions in the block above are only printed.
                        AppUtils.showToast(context, getString(R.string.global_something_went_wrong), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<GetEpisode> call, Throwable t) {
                AppUtils.showToast(context, getString(R.string.global_something_went_wrong), 0);

            }
        });
    }
    /**
     * Returns the shared DownloadActions instance that onVideoQualitySelected uses to queue the
     * video, the extra file and the subtitles.
     */
    @Override
    public DownloadActions getDownloader() {
        return videoDownloadService;
    }
    /**
     * Reads only seasonVisibility and noContentVisibility, and acts only while the list is GONE.
     * Once the list is visible, further calls change nothing. When the list becomes visible, the
     * parent gets onPageChanged(GONE, 102); when the no-content view is requested, it gets
     * onPageSelected(113).
     */
    private void setListVisibility(int contentVisibility, int errorVisibility, int seasonVisibility, int noContentVisibility) {
        if (episodeList.getVisibility() == View.GONE) {
            if(seasonVisibility == View.VISIBLE && parentListener != null) {
                parentListener.onPageChanged(View.GONE,102);
            }
            episodeList.setVisibility(seasonVisibility);
            if(noContentVisibility == View.VISIBLE && parentListener != null) {
                parentListener.onPageSelected(113);
            }
        }

    }

    @Override
    public void onDialogDismissed() {}
    /**
     * Codes: 1001 like, 1004 share, 13 remove now without confirmation, 1005 confirm removal, 1003
     * watchlist toggle, 1006 quality picker; other codes are ignored. Every action except the two
     * removal codes first checks geoAllowed and shows a snackbar instead when it is false.
     */
    @Override
    public void onActionSelected(FeedItem episode, int action, int position) {
        switch (action) {
            case 1001:
                if(geoAllowed) {
                    toggleLike(episode,position);
                } else {
                    AppUtils.showSnackbar(getActivity(),rootLayout,getString(R.string.geo_res_liked));
                }
                break;
            case 1004:
                if(geoAllowed) {
                    prepareShare(episode);
                } else {
                    AppUtils.showSnackbar(getActivity(),rootLayout,getString(R.string.geo_res_shared));
                }
                break;
            case 13:
                onRemoveRequested(episode.getImageUrl(), position);
                break;
            case 1005:
                confirmRemove(episode,position);
                break;
            case 1003:
                if(geoAllowed) {
                    // startDownloadOrPrompt toggles the watchlist; it adds the episode directly or
                    // asks before removing it.
                    startDownloadOrPrompt(episode,position);
                } else {
                    AppUtils.showSnackbar(getActivity(),rootLayout,getString(R.string.geo_res_watchlist));
                }
                break;
            case 1006:
                if(geoAllowed) {
                    showQualityDialog(episode,position);
                } else {
                    AppUtils.showSnackbar(getActivity(),rootLayout,getString(R.string.geo_res_downloaded));
                }


                break;
        }
    }
    /**
     * The episode is stored first so the share callback and onStop can both read it.
     */
    private void prepareShare(FeedItem episode) {
        selectedEpisode  = episode;
        if(selectedEpisode == null) return;
        shortenUrlAndShare();
    }
    /**
     * A status label that is non-empty and not "0" means the episode is on the watchlist. Example:
     * "" or "0" adds it right away through onRemove with doAdd true, while "1" opens the removal
     * dialog with the row position as request code.
     */
    public void startDownloadOrPrompt(FeedItem episode,int position ) {
        boolean alreadyAdded = !TextUtils.isEmpty(episode.getStatusLabel()) && !episode.getStatusLabel().equals("0");
        if (!alreadyAdded) {
            onRemove(episode, position, true);
        } else {
            final RemoveWatchListDialog2 fragment = RemoveWatchListDialog2.newInstance(episode, position);
            fragment.setTargetFragment(this, position);
            if (getFragmentManager() != null) {
                fragment.show(getFragmentManager(), RemoveWatchListDialog2.class.getName());
            }
        }
    }
    /**
     * Sends the ids that parseEpisodePaths stored on the episode. A reply without a body and a
     * transport failure both call onGeoError, which the caller treats as allowed; HTTP errors are
     * also logged.
     */
    private void validateGeo(FeedItem episode, GeoCallback callback) {
        Call<GeoValidate> call = apiService.isGeoLocked(episode.getCaption(), episode.getSubcaption(), episode.getByline(), episode.getImageUrl());
        final long startTime = System.currentTimeMillis();
        call.enqueue(new Callback<GeoValidate>() {
            @Override
            public void onResponse(Call<GeoValidate> call, Response<GeoValidate> response) {
                // When response.body() is null, the result is handled as a geo error.
                if (response != null && response.body() != null) {
                    GeoValidate result = response.body();
                    if (result != null) {
                        if (callback != null) {
                            callback.onGeoResult(result.isIsValid());
                        }
                    }
                } else if (callback != null) {
                    callback.onGeoError();
                }
                if(response != null && !response.isSuccessful()) {
                    String error_message = AppUtils.getErrorMessage(context,response);
                    Telemetry.logFailure(context,"API_ERROR","API_ERROR",System.currentTimeMillis() - startTime,"API_ERROR",error_message,response.code(),call.request().url().toString(),"EPISODE_GEO_VALIDATOR","get");
                }
            }

            @Override
            public void onFailure(Call<GeoValidate> call, Throwable t) {
                Telemetry.logFailure(context,"API_ERROR","API_ERROR",System.currentTimeMillis() - startTime,"API_ERROR",t.getMessage(),-1,call.request().url().toString(),"EPISODE_GEO_VALIDATOR","get");
                if (callback != null) {
                    callback.onGeoError();
                }
            }
        });
    }
    /**
     * doAdd true sends watchlist "1", false sends "0". The server's returned watchlist value, not
     * doAdd, then sets the status label, the database flag and the message: "1" shows the added
     * message, and any other value shows the removed one.
     */
    @Override
    public void onRemove(FeedItem episode, int position, boolean doAdd) {
        final Map<String, Object> field = new HashMap<>();
        field.put("category_id", episode.getCaption());
        field.put("series_id", episode.getSubcaption());
        field.put("season_id", episode.getByline());
        field.put("episode_id", episode.getImageUrl());
        field.put("watchlist", doAdd ? 1 + "" : 0 + "");
        apiService.putWatchList(field).enqueue(new Callback<PutWatchList>() {
            long startTime = System.currentTimeMillis();
            @Override
            public void onResponse(Call<PutWatchList> call, Response<PutWatchList> response) {
                try {
                    PutWatchList result = response.body();
                    if (result != null && result.getStatus().equals("success")) {
                        if (adapter != null) {
                            episode.setStatusLabel(result.getWatchlist().equals("0") ? "0" : "1");
                            adapter.replaceEpisodeAndRefresh(episode, position);
                            downloadDatabase.setAddToWatchlist(episode.getImageUrl(),!result.getWatchlist().equals("0") ? "1" : "0");
                        }
                        if (result.getWatchlist().equals("1")) {
                            showMessage(getString(R.string.global_added_to_watchlist));
                            Telemetry.logEventDelegate(context,"WATCHLIST","ADDED",episode.getImageUrl(), "EPISODE",System.currentTimeMillis() - startTime,
                                    "success","",new JSONObject().put("source","MY_DOWNLOADS").put("episode_name",TextUtils.isEmpty(episode.getHeadline()) ? episode.getChannelName() : episode.getHeadline()));
                        } else {
                            showMessage(getString(R.string.global_removed_from_watchlist));
                            Telemetry.logEventDelegate(context,"WATCHLIST","REMOVED",episode.getImageUrl(), "EPISODE",System.currentTimeMillis() - startTime,
                                    "success","",new JSONObject().put("source","MY_DOWNLOADS").put("episode_name",TextUtils.isEmpty(episode.getHeadline()) ? episode.getChannelName() : episode.getHeadline()));
                        }
                        // The parent hears code 113 after every successful watchlist change,
                        // whichever way it went.
                        if(parentListener != null ) {
                            parentListener.onItemDeleted(113);
                        }
                    } else {
                        AppUtils.showToast(context, getString(R.string.global_something_went_wrong), 0);
                    }
                } catch (Exception e) {

                }
                if(response != null && !response.isSuccessful()) {
                    String error_message = AppUtils.getErrorMessage(context,response);
                    Telemetry.logFailure(context,"API_ERROR","API_ERROR",System.currentTimeMillis() - startTime,"API_ERROR",error_message,response.code(),call.request().url().toString(),"UPDATE_WATCHLIST","put");
                }
            }

            @Override
            public void onFailure(Call<PutWatchList> call, Throwable t) {
                AppUtils.showToast(context, getString(R.string.global_something_went_wrong), 0);
                Telemetry.logFailure(context,"API_ERROR","API_ERROR",System.currentTimeMillis() - startTime,"API_ERROR",t.getMessage(),-1,call.request().url().toString(),"UPDATE_WATCHLIST","put");
            }
        });
    }

    /**
     * position indexes the chosen entry in videoSources, while list_position is the adapter row to
     * refresh. The video, the extra file at the action URL and each subtitle are queued under one
     * timestamp, in the "offline" folder of the chosen external storage.
     */
    @Override
    public void onVideoQualitySelected(ArrayList<VideoSource> videoSources, FeedItem item, int position, int list_position) {
        try {
            String deviceInfo =  DeviceInfo2.getDeviceInfo(context);
            String url = videoSources.get(position).getUrl();
            String size =videoSources.get(position).getSize();
            String quality = videoSources.get(position).getHeight() + "p";
            File location;
            File[] dirs = ColorResolver.getExternalFilesDirs(context, null);
            ArrayList<String> drives = new ArrayList<>();
            // Only writable, non-null external files directories can be storage targets; their
            // order gives the index the storage_location preference refers to.
            for (File dir : dirs) {
                if(dir != null) {
                    if(dir.canWrite()) {
                        drives.add(dir.getPath());
                    }
                }
            }

            int selected = AppUtils.getIntPref(context,getString(R.string.setting),"storage_location",0);
            // Out-of-range preferences fall back to the first drive. Example: preference 1 with
            // only one writable drive gives 1 >= 1, so 0 is used.
            selected =  drives.size() <= selected ? 0 : selected;
            if (drives.size() > 0) {
                String drivePath = drives.get(selected);
                location = new File(drivePath + "/offline");
                if (!location.exists()) {
                    location.mkdir();
                }
                // The timestamp is 14 digits, a dot and 3 millisecond digits; it names the new
                // files and replaces the episode's description below.
                String timestamp = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.getDefault()).format(new Date());
                DownloadPreferences mDownloadPreferences = DownloadPreferences.getInstance(context);
                boolean isQueueEnabled = mDownloadPreferences.isQueueEnabled();
                String file_name = item.getDescription();
                // file_name is the previous description, which the last download set to its own
                // timestamp, so the old video file is removed before the new one is queued.
                if (new File(location + "/" + file_name).exists())
                    new File(location + "/" + file_name).delete();

                DownloadRequest request = new DownloadRequest(url, location.getAbsolutePath(), timestamp, 1,Integer.parseInt(item.getImageUrl()),item.getChannelName(),true,quality,deviceInfo,item.getHeadline());
                // Only this video request's id decides below whether the download counts as
                // queued; the extra-file and subtitle requests are not checked.
                long id = getDownloader().enqueue(request);

                // The extra file uses the same name with an "a" prefix; the old one is deleted too
                // before a new copy is queued.
                if (new File(location + "/a" + file_name).exists())
                    new File(location + "/a" + file_name).delete();

                if (item.getActionUrl() != null) {
                    DownloadRequest requests = new DownloadRequest(item.getActionUrl(), location.getAbsolutePath(), "a" + timestamp, 0,Integer.parseInt(item.getImageUrl()),item.getChannelName(),false,"",deviceInfo,item.getHeadline());
                    getDownloader().enqueue(requests);
                }



                ArrayList<Pair<String,String>> subtitle_sources = new ArrayList<> ();
                if(!TextUtils.isEmpty(videoSources.get(position).getSubtitles())) {
                    ArrayList<JSONObject> captions = new ArrayList<>();
                    JSONArray captionsObject = new JSONArray(videoSources.get(position).getSubtitles());
                    for (int i=0;i<captionsObject.length();i++) captions.add(captionsObject.getJSONObject(i));
                    if(captions.size() > 0){
                        for(JSONObject caption : captions)
                        {
                            // A caption is kept only if its src is not blank; it becomes a
                            // (srclang, src) pair.
                            if(!caption.optString("src").trim().equals("")) subtitle_sources.add(Pair.create(caption.optString("srclang"),caption.optString("src")));
                        }
                    }
                }
                JSONArray captions_list = new JSONArray();
                if(subtitle_sources.size() > 0) {
                    int index = 0;
                    for(Pair<String,String> caption_source : subtitle_sources){
                        // Subtitle names are "b" plus the caption's position plus the timestamp,
                        // so several languages do not clash.
                        DownloadRequest caption_request = new DownloadRequest(caption_source.second.toString(), location.getAbsolutePath(), "b" +index + timestamp, 0,Integer.parseInt(item.getImageUrl()),item.getChannelName(),false,"",deviceInfo,item.getHeadline());
                        videoDownloadService.enqueue(caption_request);
                        JSONObject obj = new JSONObject();
                        obj.put("language",caption_source.first.toString());
                        captions_list.put(obj);
                        index = index + 1;
                    }
                }
                // The channel name field is overwritten with a JSON array holding only the
                // languages, such as [{"language":"en"}], after it has been used as the title of
                // every request above.
                item.setChannelName(captions_list.toString());

                item.setBadgeColor(size);
                item.setDescription(timestamp);
                if (id != -1) {
                    // The chosen drive index is saved with the download so the files can be found
                    // on the same storage later.
                    downloadDatabase.updateDownload(item,""+selected);
                    Bundle params = new Bundle();
                    params.putString("category", "VideoDownloadRequests");
                    params.putString("action", item.getHeadline() + " - " + quality);
                    FirebaseAnalytics.getInstance(context).logEvent("VideoDownloadRequests", params);
                    // Progress is read from download preferences by episode id, so the row starts
                    // from any progress already stored.
                    item.setProgress(mDownloadPreferences.getDownloadProgress(Long.parseLong(item.getImageUrl())));
                    item.setExpanded(true);
                    if(isQueueEnabled) {
                        AppUtils.showSnackbar(context,rootLayout,getString(R.string.download_queued_for_download));
                    } else {
                        AppUtils.showSnackbar(context,rootLayout,getString(R.string.download_saving_to_my_downloads));
                    }
                    Telemetry.logEventDelegate(context,"VIDEO_DOWNLOAD","QUEUE",item.getImageUrl(),"EPISODE",System.currentTimeMillis() - downloadStartTime,"success","",
                            new JSONObject().put("episode_name",TextUtils.isEmpty(item.getHeadline()) ? item.getChannelName() : item.getHeadline()).put("source","REDOWNLOAD").put("res",quality));
                    // The updated item replaces the adapter row at list_position, which shows the
                    // expanded state and new progress.
                    adapter.replaceEpisode(item, list_position);
                }
            } else {
                // Shown when no writable external directory exists; nothing is queued.
                Toast.makeText(context, R.string.global_no_external_storage_found, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * s is the episode id. The database row is deleted first, then the adapter row. Removing the
     * last item asks the parent to refresh, and exceptions are ignored.
     */
    @Override
    public void onRemoveRequested(String s, int position) {
        try {
            downloadDatabase.deleteDownload(s,"MY_DOWNLOADS");
            adapter.removeEpisode(position);
            if(adapter.getItemCount() > 0) {
                setListVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
            } else {
                setListVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);
                if(parentListener != null ) {
                    parentListener.onRefresh();
                }
            }
        } catch (Exception e) {}
    }

    /** The remove-download confirmation's "yes": as the redownload dialog's remove. */
    @Override
    public void onRemoveConfirmed(String episodeId, int position) {
        onRemoveRequested(episodeId, position);
    }

    /**
     * The dialog decides whether the adapter auto-refreshes after it closes; the dialog-opening
     * code above always sets it to true beforehand.
     */
    @Override
    public void onDismissChanged(boolean refresh) {
        adapter.setAutoRefresh(refresh);
    }
    public void showLikeResult(boolean is_liked,FeedItem episode) {
        // After a like, the snackbar offers a share. That share sets shared and selectedEpisode
        // for onStop, and passes no image uri.
        if(is_liked) {
            // Builds the share link the same way as shareEpisodeLink: the preference domain plus
            // the badge icon.
            AppUtils.showLikedSnackbar(getActivity(), rootLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Telemetry.disableScreenTracking();
                    String url = AppUtils.getStringPref(getActivity(),getString(R.string.setting),getString(R.string.shorten_url_domain_name),"http://showhub.example/") + episode.getBadgeIcon();
                    Bundle shareTrackerParams = new Bundle();
                    shareTrackerParams.putString("category", "Share");
                    shareTrackerParams.putString("action", url);
                    FirebaseAnalytics.getInstance(context).logEvent("button_click", shareTrackerParams);
                    selectedEpisode = episode;
                    shared = true;
                    shareStartTime = System.currentTimeMillis();
                    AppUtils.shareWithAnalytics(context, "Watch " + episode.getChannelName() + " on ShowHub ", episode.getChannelName() + " " + url, null, "" + episode.getImageUrl(), episode.getChannelName());
                }
            });
        } else {
            AppUtils.showSnackbar(getActivity(),rootLayout,getString(R.string.global_removed_from_like));
        }
    }

    /**
     * Parses the action label as a JSON array of entries with height, size, src and optional
     * captions, and formats the size for display. No action label means no dialog; an empty array
     * shows a snackbar instead; any parse error, such as a missing height, is ignored.
     */
    private  void showQualityDialog(FeedItem episode,int position) {
        try {
            if (episode.getActionLabel() != null) {
                ArrayList<VideoSource> videoSources = new ArrayList<>();
                JSONArray list = new JSONArray(episode.getActionLabel());
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item_source = (JSONObject) list.get(i);
                    String feeds = "";
                    if (item_source.has("captions")) {
                        feeds =  item_source.optJSONArray("captions").toString();
                    }
                    videoSources.add(new VideoSource(item_source.getInt("height"), AppUtils.formatFileSize(Long.parseLong(item_source.getString("size"))), item_source.getString("src"), feeds));
                }
                if (videoSources.size() > 0) {
                    // Starts the timer for the QUEUE event logged after a quality is chosen.
                    downloadStartTime = System.currentTimeMillis();
                    DownloadVideoFragment fragment = DownloadVideoFragment.newInstance(videoSources, episode, position);
                    fragment.setTargetFragment(this, 102);
                    if (getFragmentManager() != null) {
                        fragment.show(getFragmentManager(), DownloadVideoFragment.class.getName());
                    }
                } else {
                    AppUtils.showSnackbar(context, rootLayout, getString(R.string.download_brightcove_no_download_message));
                }

            }
        } catch (Exception e) {

        }
    }
    /**
     * Handles only notificationType 1 events, and only when the adapter has rows.
     * updateEpisodeStatus finds the row by episodeId and applies the percent and status. The item
     * count is then checked again to pick the visibility state, and the parent is asked to refresh
     * when no rows are left.
     */
    public void onDownloadProgress(long downloadId,int status,int percent,int episodeId,long bytesDone, long totalBytes,int reason,int notificationType) {

        if(notificationType == 1) {
            if(adapter != null) {
                if (adapter.getItemCount() > 0) {
                    adapter.updateEpisodeStatus(episodeId, percent, status);
                    if (adapter.getItemCount() > 0) {
                        setListVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                    } else {
                        setListVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);
                        if(parentListener != null ) {
                            parentListener.onRefresh();
                        }
                    }
                }
            }

        }
    }
}
