/*
 * Hides the help overlay, records boolean_mini_shown in the preferences and logs a PIP_DISMISS
 * event. All three happen only while the layout is still visible, so a repeated run does nothing.
 */
package com.mellenex.tvfplay;

import android.view.View;

class PipOverlayDismisser implements Runnable {
   private final PipHelpOverlayTask task;

   PipOverlayDismisser(PipHelpOverlayTask task) {
      this.task = task;
   }

   @Override
   public void run() {
      if (this.task.layout.getVisibility() == View.VISIBLE) {
         this.task.layout.setVisibility(View.GONE);
         // apply() saves the flag asynchronously, without blocking the UI thread.
         this.task.preferences.edit().putBoolean("boolean_mini_shown", true).apply();
         PipHelpOverlayTask overlayTask = this.task;
         MainActivity.logEvent("HELP_OVERLAY", "PIP_DISMISS", overlayTask.source, overlayTask.screen, overlayTask.extras,
               overlayTask.activity.getApplicationContext());
      }
   }
}
