/*
 * Handles the remind-me action of a notification. It removes the notification, schedules a
 * broadcast to AppAlarmReceiver after a snooze delay carrying all the original extras, closes the
 * notification panel on older systems and reports the tap to Telemetry. The notification id serves
 * twice: as the notification cancelled now, and as both the request code and an extra of the
 * scheduled alarm. Analytics fields are built the same way as for the share action, with source
 * set to remind_me.
 */
package utilities.notification_receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Telemetry;

public class SnoozeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equalsIgnoreCase("utilities.notification_receiver.SNOOZE_RECEIVER")) {
			int notificationIdToCancel = intent.getIntExtra("notification_id_key", 0);
			// snooze_key holds a number of seconds as a string and defaults to 86400, which is one
			// day. A non-numeric value makes parseInt throw NumberFormatException before anything
			// is cancelled or scheduled.
			int snoozeDuration = Integer.parseInt(intent.getExtras().getString("snooze_key", "86400"));
			Log.d("x0x0x0123", "Notification ID:" + notificationIdToCancel + "-->SnoozeDuration : " + snoozeDuration);

			//Cancel notification
			NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationIdToCancel);


			// The reminder fires snoozeDuration seconds from now.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.SECOND, snoozeDuration);

			Intent myInten = new Intent(context.getApplicationContext(), AppAlarmReceiver.class);
			myInten.setAction("utilities.notification_receiver.APP_ALARM_RECEIVER");
			// Copies every original extra so the alarm broadcast carries the same notification
			// data. The id is then set explicitly, overriding any copied value under that key.
			myInten.putExtras(intent.getExtras());
			myInten.putExtra("notification_id_key", notificationIdToCancel);
			// Using the notification id as the request code keeps snoozes of different
			// notifications as separate alarms. A second snooze of the same id matches the
			// existing PendingIntent, FLAG_UPDATE_CURRENT swaps in the new extras, and the alarm
			// is replaced rather than added.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notificationIdToCancel, myInten, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			// From KitKat on, set is inexact and may be delayed, so setExact keeps the reminder at
			// the chosen time. RTC_WAKEUP uses wall-clock time and wakes the device.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			}

			// From Android 12 apps may no longer send this broadcast (it throws); the shade closes by itself.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
				Intent closePanelIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				context.getApplicationContext().sendBroadcast(closePanelIntent);
			}

			String campaignId = "";
			String notificationType = "";
			campaignId = intent.getExtras().getString("campaign_id");
			notificationType = intent.getExtras().getString("pn_type", "");

			String destination = intent.getExtras().getString("to_screen");
			String block_data_id = "";
			String block_data_type = "";
			// For example, to_screen "series" reports series_id with type series, while other or
			// missing values leave both empty.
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
				// Known pn_type values are renamed, for example normal becomes simple, and unknown
				// ones add no notification_type key.
				if (notificationType.equalsIgnoreCase("normal"))
					extra.put("notification_type", "simple");
				else if (notificationType.equalsIgnoreCase("single_item_thumb"))
					extra.put("notification_type", "small_thumb");
				else if (notificationType.equalsIgnoreCase("single_item_large"))
					extra.put("notification_type", "big_picture");
				else if (notificationType.equalsIgnoreCase("multi_item"))
					extra.put("notification_type", "multi_item");

				extra.put("utm_campaign", campaignId);
				extra.put("source", "remind_me");
				extra.put("type", block_data_type);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The type is sent upper-cased, for example SERIES, or as an empty string when no
			// target matched.
			Telemetry.logEventDelegate(context.getApplicationContext(), "CAMPAIGN", "PUSH_BUTTON_ACTION", block_data_id, block_data_type.toUpperCase(), 0L, "success", "", extra);

		}
	}
}
