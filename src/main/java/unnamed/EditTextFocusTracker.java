/*
 * Watches focus changes in an activity's window and checks the trimmed text of each EditText that
 * gains or loses focus against every codeless event config. register finds or creates one tracker
 * per activity and attaches it to the root view's tree observer. onGlobalFocusChanged sends both
 * the old and the new focused view through onFocusView, which runs reportEditText on the main
 * thread. Each tracker keeps a set of texts it has already handled, so a given text is processed
 * at most once. For configs whose match value and view path fit, the code collects event name to
 * text pairs.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks focus changes of EditText inputs and logs texts that match a configured event.
 */
final class EditTextFocusTracker implements ViewTreeObserver.OnGlobalFocusChangeListener {
    /**
     * Keyed by activity hashCode. The tracker holds its activity only weakly, so an entry's value
     * can outlive its activity until register prunes it.
     */
    private static final Map<Integer, EditTextFocusTracker> instances = new HashMap<Integer, EditTextFocusTracker>();

    private WeakReference<Activity> activityRef;
    private Handler mainHandler;
    private AtomicBoolean attached;
    private final Set<String> reportedTexts = new HashSet<String>();

    private EditTextFocusTracker(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        mainHandler = new Handler(Looper.getMainLooper());
        attached = new AtomicBoolean(false);
    }

    static void register(Activity activity) {
        EditTextFocusTracker instance;

        // Trackers whose activity has been collected are dropped from the map.
        Iterator<Map.Entry<Integer, EditTextFocusTracker>> it = instances.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().activityRef.get() == null) {
                it.remove();
            }
        }

        // A second register call for the same activity reuses its tracker, so the focus listener
        // is not added twice.
        if (!instances.containsKey(activity.hashCode())) {
            instance = new EditTextFocusTracker(activity);
            instances.put(activity.hashCode(), instance);
        } else {
            instance = instances.get(activity.hashCode());
        }

        instance.attachToWindow();
    }

    private void attachToWindow() {
        // getAndSet flips the flag before the root view is looked up. If there is no window or
        // root view, the tracker stays marked attached and later register calls do not retry.
        if (attached.getAndSet(true)) {
            return;
        }
        final View rootView = findRootView();
        if (rootView == null) {
            return;
        }
        final ViewTreeObserver vto = rootView.getViewTreeObserver();
        // A ViewTreeObserver that is no longer alive throws when a listener is added, so the
        // listener is skipped in that case.
        if (vto.isAlive()) {
            vto.addOnGlobalFocusChangeListener(this);
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (oldFocus != null) {
            onFocusView(oldFocus);
        }
        if (newFocus != null) {
            onFocusView(newFocus);
        }
    }

    // Reports each text once if it matches a configured event.
    private void reportEditText(final View view) {
        final String reportedText = ((EditText) view).getText().toString().trim();
        if (reportedText.isEmpty()) {
            return;
        }
        // Checked before the length limit, so a text over 100 characters is never added to the set
        // and is rejected again on every focus change.
        if (reportedTexts.contains(reportedText)) {
            return;
        }
        if (reportedText.length() > 100) {
            return;
        }
        // The text is recorded before any config is tried, so a text that matches nothing is still
        // never evaluated again by this tracker.
        reportedTexts.add(reportedText);
        final Map<String, String> logData = new HashMap<String, String>();
        List<String> viewPath = null;
        List<String> alterViewPath = null;

        for (CodelessEventConfig config : CodelessEventConfig.getAll()) {
            // config matches
            if (CodelessMatcher.matchesText(reportedText, config.getMatchValue())) {
                // The view path is built lazily, only once and only if some config's match value
                // fits the text.
                if (viewPath == null) {
                    viewPath = CodelessMatcher.getViewPath(view);
                }

                // A direct path match records the event and skips the sibling-path fallback for
                // this config.
                if (CodelessMatcher.matchesPath(viewPath, config.getPath())) {
                    logData.put(config.getEventName(), reportedText);
                    continue;
                }

                // The alternative path is built once and shared by all later configs. If
                // parentView is null, the list stays empty but non-null, so later configs are
                // matched against an empty path instead of rebuilding it.
                if (alterViewPath == null) {
                    alterViewPath = new ArrayList<String>();
                    final ViewGroup parentView = com.facebook.appevents.codeless.internal.d.i(view);
                    if (parentView == null) {
                        continue;
                    }

                    for (View descendantView : com.facebook.appevents.codeless.internal.d.b(parentView)) {
                        // The focused view itself is left out; only the other views returned for
                        // the parent add their sibling paths.
                        if (view == descendantView) {
                            continue;
                        }
                        alterViewPath.addAll(CodelessMatcher.getSiblingPath(descendantView));
                    }
                }

                if (CodelessMatcher.matchesPath(alterViewPath, config.getPath())) {
                    // With several matching configs, each event name maps to the same text. A
                    // duplicate event name keeps one entry.
                    logData.put(config.getEventName(), reportedText);
                }
            }
        }
        // logData is passed on even when no config matched, in which case it is empty.
        com.facebook.appevents.h.a(logData);
    }

    private void onFocusView(final View view) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The type check runs inside the posted runnable, so non-EditText views still cost
                // a main-thread hop when called from another thread.
                if (!(view instanceof EditText)) {
                    return;
                }
                reportEditText(view);
            }
        });
    }

    // run all view indexing on main thread;
    private void runOnMainThread(Runnable runnable) {
        // View text and hierarchy are read on the main thread. On the main thread the work runs at
        // once; from other threads it is posted to the main looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private View findRootView() {
        final Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        final Window window = activity.getWindow();
        if (window == null) {
            return null;
        }
        return window.getDecorView().getRootView();
    }
}
