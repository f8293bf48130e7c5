/*
 * Handles a tap on a notification view. It removes the notification, turns the tapped item's
 * category, series, season and episode ids into extras along with the title and campaign id, and
 * opens MainActivity with them. Only intents whose action equals the receiver's own action string,
 * ignoring case, are handled.
 */
package utilities.notification_receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.mellenex.tvfplay.MainActivity;

import gcm.TVFFCMListenerService;

import unnamed.GalleryItem;

public class RemoteViewReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equalsIgnoreCase("utilities.notification_receiver.REMOTE_VIEW_RECEIVER")) {
			Toast.makeText(context.getApplicationContext(), "RemoteViewREceiver", Toast.LENGTH_SHORT).show();

			// A missing id falls back to 0, so cancel then targets notification 0.
			int notificationIdToCancel = intent.getIntExtra("NOTIFICATION_ID", 0);
			NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationIdToCancel);

			//Get clicked item
			GalleryItem galleryItem = intent.getParcelableExtra("notification_bundle");
			Bundle originalExtras = intent.getExtras();

			Intent activityIntent = new Intent(context.getApplicationContext(), MainActivity.class);
			// NEW_TASK is needed because the activity is started from an application context
			// rather than an activity. CLEAR_TOP closes any activities above an existing
			// MainActivity in the task.
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			// Marks the launch as coming from a push notification. The ids come from the parceled
			// item, while the title and campaign id come from the plain extras of the same intent.
			bundle.putString("PARENT_PAGE", "PUSH_NOTIFICATION");
			bundle.putString("category_id", galleryItem.getCategoryId());
			bundle.putString("serie_id", galleryItem.getSeriesId());
			bundle.putString("season_id", galleryItem.getSeasonId());
			bundle.putString("episode_id", galleryItem.getEpisodeId());
			bundle.putString("notification_title", originalExtras.getString("title"));
			bundle.putString(TVFFCMListenerService.CAMPAIGN_ID_KEY, originalExtras.getString("campaign_id"));
			activityIntent.putExtras(bundle);
			context.getApplicationContext().startActivity(activityIntent);


			// Closes the notification panel so the opened screen is visible.
			// From Android 12 apps may no longer send this broadcast (it throws); the shade closes by itself.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
				Intent closePanelIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				context.sendBroadcast(closePanelIntent);
			}
		}
	}
}
