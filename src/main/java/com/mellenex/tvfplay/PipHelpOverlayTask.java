/*
 * Carries the data needed to dismiss a help overlay on MainActivity. run only hands a
 * PipOverlayDismisser to runOnUiThread, so the layout change happens on the UI thread; the
 * package-private fields are read by that dismisser.
 */
package com.mellenex.tvfplay;

import android.content.SharedPreferences;
import android.widget.LinearLayout;

import org.json.JSONObject;

class PipHelpOverlayTask implements Runnable {
   final MainActivity activity;
   final LinearLayout layout;
   final SharedPreferences preferences;
   final String source;
   final String screen;
   final JSONObject extras;

   PipHelpOverlayTask(MainActivity activity, LinearLayout layout, SharedPreferences preferences, String source, String screen, JSONObject extras) {
      this.activity = activity;
      this.layout = layout;
      this.preferences = preferences;
      this.source = source;
      this.screen = screen;
      this.extras = extras;
   }

   @Override
   public void run() {
      this.activity.runOnUiThread(new PipOverlayDismisser(this));
   }
}
