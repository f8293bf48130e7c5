/*
 * Shows a compact cast controller bar driven by JSON status strings passed to onCastMessage.
 * Play/pause commands and an end-of-playback action code go back through the
 * MiniControllerListener given to setListener, which must be set before a toggle tap or an "ended"
 * message. onCastMessage stores episode and clip details in fields that the two click handlers
 * later read to build commands, analytics and the expanded-controls intent. The toggle's tag holds
 * its state: "loading", then "play" or "pause". showLoading returns the bar to that loading state
 * and makes the next seek message refresh everything.
 */
package chromecast.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import chromecast.ExpandedControlsActivityUpgraded;

import com.mellenex.tvfplay.R;

import org.json.JSONObject;

import unnamed.AnalyticsTracker;

import utilities.ApiHelper;
import utilities.AppUtils;

public class MiniControllerFragment extends Fragment {
	ProgressBar playPauseProgress;
    ImageView playPauseToggle;
    ProgressBar watchedProgress;
    TextView seriesText;
    TextView clipText;
    RelativeLayout controllerContainer;
	MiniControllerListener listener;
	String videoType;
	String videoId;
	/**
	 * Position string from an earlier seek report; "-1" marks that none has been recorded since
	 * the last reset.
	 */
	String lastDuration ="-1";
	/**
	 * Set by showLoading so seek messages reload details even for the same episode id. It is
	 * cleared only after a second seek report has been compared.
	 */
	boolean forceReload =false;
	/**
	 * Starts empty rather than null so the seek branch can compare episode ids before any play
	 * message arrives.
	 */
	String episodeId="";
	String episodeName="";
	String playbackSessionId;
	/**
	 * The clip fields stay null for items without a clip; the click handler then leaves them out
	 * of the analytics and intent extras.
	 */
	String clipShortToken=null;
	String clipBatchName=null;
	String clipName=null;
	String clipThumbnailUrl=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mini_control, container,
				false);
		bindViews(v);
		return v;
	}

	private void bindViews(View v) {
		controllerContainer = (RelativeLayout) v
				.findViewById(R.id.controller_container);

		watchedProgress = (ProgressBar) v.findViewById(R.id.pb_watched_percent);

		playPauseProgress = (ProgressBar) v
				.findViewById(R.id.progress_bar_btn_play_pause);
		playPauseToggle = (ImageView) v.findViewById(R.id.play_pause_toggle);
		// Taps do nothing until a status message replaces this tag with "play" or "pause".
		playPauseToggle.setTag("loading");
		playPauseToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is sent as the action itself: "play" while the paused icon shows,
				// "pause" while playing.
				if(!playPauseToggle.getTag().equals("loading"))
				listener.onCommand(ApiHelper.buildCastCommand(videoType, playPauseToggle.getTag().toString(),
								videoId, 0, 0, -1));
			}
		});

		controllerContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // A title still showing the loading string means no episode details have arrived,
				 // so a tap only shows a please-wait toast.
				 if(!clipText.getText().toString().equals(getString(R.string.global_loading))){
				try {
					JSONObject info=new JSONObject();
					info.put("source", "MINI_CAST_CONTROLLER");
					info.put("type", videoType);
					if(clipShortToken!=null)
						info.put("clip_id", clipShortToken);
					if(clipBatchName!=null)
						
						info.put("value", clipBatchName);
					
					AnalyticsTracker
							.trackEvent(getActivity().getApplicationContext(),
									"VIDEO_ACTION",
									"FULLSCREEN",
									episodeId,
									"EPISODE", 0L,
									"success", "", info, new JSONObject().put("session_id", playbackSessionId));

				} catch (Exception e) {
					 // Only the analytics call is inside this try, so a tracking failure still
					 // lets the expanded controls open.
					 e.printStackTrace();
				}
				 Intent controlIntent = new Intent(getActivity(),
						 ExpandedControlsActivityUpgraded.class);
                 Bundle bdl=new Bundle();
                 bdl.putString("episode_id",episodeId);
                 if(clipShortToken!=null)
                     bdl.putString("clip_short_token",clipShortToken);
                 if(clipBatchName!=null)
                     bdl.putString("clip_batch_name",clipBatchName);
                 if(clipName!=null)
                 	bdl.putString("clip_name", clipName);
                 if(clipThumbnailUrl!=null)
                 	bdl.putString("clip_thumbnail_image_url", clipThumbnailUrl);
                  controlIntent.putExtras(bdl);
				 // Started through the activity, so the result is delivered to the hosting
				 // activity, not to this fragment.
				 getActivity().startActivityForResult(controlIntent,10120);
					getActivity().overridePendingTransition(R.anim.slide_in_up,
							R.anim.slide_out_up);
				 }else
					 AppUtils.showToast(getActivity(),getString(R.string.global_please_wait), 0); 
			}
		});

		seriesText = (TextView) v.findViewById(R.id.text1);
		clipText = (TextView) v.findViewById(R.id.text2);

	}

	/**
	 * Any missing key or bad number throws, and the catch swallows it, which can leave fields
	 * partly updated. Duration strings keep only the part before the decimal point, so "754.6"
	 * becomes 754.
	 */
	public void onCastMessage(String message) {
		
		Log.i("flow201010za","castMessage============"+message);
		JSONObject data;
		try {
			data = new JSONObject(message);
			if(data.has("playback_session_id")) {
				playbackSessionId = data.getString("playback_session_id");
			}
			String state = data.getString("state");
			Log.i("flow04042017","state============"+state);
			if (state.equals("play")) {
				JSONObject ed = data.getJSONObject("episode_details");
				 videoType=ed.getString("video_type");	
				 videoId=ed.getString("video_id");	
				seriesText
						.setText(ed.getString("org_series_name"));

				episodeId = ed.getString("episode_id");
				episodeName = ed.getString("episode_name");
				clipShortToken = ed.optString("clip_short_token",null);
				clipBatchName=ed.optString("clip_batch_name",null);
				clipName=ed.optString("org_clip_name",null);
				clipThumbnailUrl = ed.optString("clip_thumbnail_image_url",null);
				// A clip name, when present, is shown instead of the episode name.
				clipText.setText(clipName!=null?clipName:ed.getString("org_episode_name"));
				String temp[]=data.getString("max_duration").split("\\.");
				Integer d=Integer.valueOf(temp[0]);
				watchedProgress.setMax(d);
				String temp1[]=data.getString("current_duration").split("\\.");
				Integer currentDuration=Integer.valueOf(temp1[0]);
				watchedProgress.setProgress(currentDuration);
				updatePlayPauseIcon(false);
				
			} else if (state.equals("seek")) {
				JSONObject ed = data.getJSONObject("episode_details");
				// Details reload only while loading, after showLoading, or when a different
				// episode id arrives.
				if(playPauseToggle.getTag().equals("loading")||forceReload||!episodeId.equals(ed.getString("episode_id"))) {
					 videoType=ed.getString("video_type");	
					 videoId=ed.getString("video_id");	
					seriesText
							.setText(ed.getString("org_series_name"));
					episodeId = ed.getString("episode_id");
					episodeName = ed.getString("episode_name");
					clipShortToken = ed.optString("clip_short_token",null);
					clipBatchName=ed.optString("clip_batch_name",null);
					clipName=ed.optString("org_clip_name",null);
					clipThumbnailUrl = ed.optString("clip_thumbnail_image_url",null);
					clipText.setText(clipName!=null?clipName:ed.getString("org_episode_name"));
					String temp[]=data.getString("max_duration").split("\\.");
					int d=Integer.valueOf(temp[0]);

					watchedProgress.setMax(d);
					// The first seek after a reset only records the position. A later one infers
					// the state by comparing against it: "120.0" then "120.0" shows the paused
					// icon, while "120.0" then "121.5" shows the pause icon.
					if(lastDuration.equals("-1")){
						lastDuration=data.getString("duration");
						Log.i("bvbvbv","3===================="+lastDuration);
					}
				
					else {
						Log.i("bvbvbv","4===================="+lastDuration+"/"+data.getString("duration"));
						// An unchanged position since the last seek report is shown as paused
						if (lastDuration.equals(data.getString("duration"))) {
							Log.i("bvbvbv","5====================");
							updatePlayPauseIcon(true);
						}
						else
						{
							Log.i("bvbvbv","6====================");
							updatePlayPauseIcon(false);
						}
						forceReload=false;
					}
				}
				// The progress bar moves on every seek message, even when the details block was
				// skipped.
				String temp1[]=data.getString("duration").split("\\.");
				int sliderValue=Integer.valueOf(temp1[0]);
				watchedProgress.setProgress(sliderValue);
			} else if (state.equals("pause")) {
				
				String temp[]=data.getString("max_duration").split("\\.");
				Integer d=Integer.valueOf(temp[0]);
				watchedProgress.setMax(d);
				
				String temp1[]=data.getString("current_duration").split("\\.");
				Integer currentDuration=Integer.valueOf(temp1[0]);
				
				watchedProgress.setProgress(currentDuration);
				// The toggle stays in its loading state until a play or seek message has supplied
				// the video type and id that the command needs.
				if (videoType != null && videoId != null)
					updatePlayPauseIcon(true);
			} else if (state.equals("ended")) {
				// Nothing on the bar changes here; the listener receives the code.
				listener.onActionCode(8);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public interface MiniControllerListener {
		public void onActionCode(int actionCode);
		public void onCommand(String command);
	}

	public void setListener(MiniControllerListener listener) {
		this.listener = listener;
	}

	/**
	 * True shows the play icon with tag "play", false shows the pause icon with tag "pause";
	 * either way the spinner is hidden.
	 */
	private void updatePlayPauseIcon(boolean isPaused) {
		if (isPaused) {
			playPauseToggle.setTag("play");
			playPauseToggle.setImageResource(R.drawable.play_mini_control);
		} else {
			playPauseToggle.setTag("pause");
			playPauseToggle.setImageResource(R.drawable.pause_remote);
		}
		playPauseProgress.setVisibility(View.INVISIBLE);
		playPauseToggle.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the toggle behind the spinner and clears the recorded seek position, so the next seek
	 * messages rebuild state from scratch.
	 */
	public void showLoading() {
		playPauseToggle.setVisibility(View.GONE);
		playPauseProgress.setVisibility(View.VISIBLE);
		lastDuration="-1";
		forceReload =true;
		
	}
}
