/*
 * The holder class is initialised only when the supplier runs, so the main-looper Handler
 * scheduler is built lazily; creation and every mainThread() call pass through SchedulerPlugins
 * hooks.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.Scheduler;

/** Provides the main-thread {@link Scheduler}. */
public final class Schedulers {

  private static final Scheduler MAIN_THREAD =
      SchedulerPlugins.initMainThreadScheduler(() -> Schedulers.MainThreadHolder.scheduler);

  public static Scheduler mainThread() {
    return SchedulerPlugins.onMainThreadScheduler(MAIN_THREAD);
  }

  private static final class MainThreadHolder {
    static final Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()), true);
  }
}
