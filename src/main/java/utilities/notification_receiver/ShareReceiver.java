/*
 * Handles the share action of a notification. It builds a link from a stored short-URL domain and
 * the intent's token, opens the system share chooser with a fixed message, closes the notification
 * panel on older systems and reports the tap to Telemetry. The reported event carries the campaign
 * id, a renamed notification type, and the target block's id and type, all read from the extras
 * that came with the notification.
 */
package utilities.notification_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.mellenex.tvfplay.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Telemetry;

import utilities.AppUtils;

public class ShareReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equalsIgnoreCase("utilities.notification_receiver.SHARE_RECEIVER")) {
			int notificationIdToCancel = intent.getIntExtra("notification_id_key", 0);
			Log.d("x0x0x0123", "Notification ID:" + notificationIdToCancel);

			// The domain is read from the settings preferences, and a built-in default is used
			// when the key is unset.
			String domain = AppUtils.getStringPref(context.getApplicationContext(),
					context.getString(R.string.setting),
					context.getString(R.string.shorten_url_domain_name),
					"http://video-app.example/");

			// The token is joined straight onto the domain, so the stored domain must carry its
			// own trailing slash, as the default does.
			String link = domain+intent.getExtras().getString("s_token");
			Bundle extras = intent.getExtras();

			String sub = extras.getString("s_sub");
			String msg = "Watch Awesome Shows & Videos Every Week on StreamNest.\n\n" + link;

			Intent Shintent = new Intent(Intent.ACTION_SEND);
			Shintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Shintent.setType("text/plain");
			Shintent.putExtra(Intent.EXTRA_SUBJECT, sub);
			Shintent.putExtra(Intent.EXTRA_TEXT, msg);
			// The chooser asks the user to pick a target app each time. Both it and the send
			// intent get NEW_TASK because they are started from an application context.
			Intent Pendingintent = Intent.createChooser(Shintent, "Share via");
			Pendingintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(Pendingintent);

			// From Android 12 apps may no longer send this broadcast (it throws); the shade closes by itself.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
				Intent closePanelIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				context.sendBroadcast(closePanelIntent);
			}

			String campaignId = "";
			String notificationType = "";
			campaignId = intent.getExtras().getString("campaign_id");
			// pn_type defaults to empty, so the comparisons below are never made on null.
			// campaign_id has no default.
			notificationType = intent.getExtras().getString("pn_type", "");

			String destination = intent.getExtras().getString("to_screen");
			String block_data_id = "";
			String block_data_type = "";
			// to_screen picks which id is reported, ignoring case. For example, "Episode" gives
			// episode_id and type episode, while any other or missing value leaves both id and
			// type empty.
			if (destination != null) {
				if (destination.equalsIgnoreCase("series")) {
					block_data_id = intent.getExtras().getString("series_id");
					block_data_type = "series";
				} else if (destination.equalsIgnoreCase("season")) {
					block_data_id = intent.getExtras().getString("season_id");
					block_data_type = "season";
				} else if (destination.equalsIgnoreCase("episode")) {
					block_data_id = intent.getExtras().getString("episode_id");
					block_data_type = "episode";
				}
			}
			Log.d("x0x0x0123", "-->campaignId : " + campaignId + "-->notificationType : " + notificationType);

			JSONObject extra = new JSONObject();
			try {
				// Maps the pushed type names to the names used in the event, for example
				// single_item_large becomes big_picture. An unknown type adds no notification_type
				// key.
				if (notificationType.equalsIgnoreCase("normal"))
					extra.put("notification_type", "simple");
				else if (notificationType.equalsIgnoreCase("single_item_thumb"))
					extra.put("notification_type", "small_thumb");
				else if (notificationType.equalsIgnoreCase("single_item_large"))
					extra.put("notification_type", "big_picture");
				else if (notificationType.equalsIgnoreCase("multi_item"))
					extra.put("notification_type", "multi_item");

				extra.put("utm_campaign", campaignId);
				extra.put("source", "share");
				extra.put("type", block_data_type);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The type is sent upper-cased, so an episode target is logged as EPISODE and an
			// unmatched one as an empty string. The 0L value and the success label are the same
			// for every share tap.
			Telemetry.logEventDelegate(context.getApplicationContext(), "CAMPAIGN", "PUSH_BUTTON_ACTION", block_data_id, block_data_type.toUpperCase(), 0L, "success", "", extra);
		}
	}
}
