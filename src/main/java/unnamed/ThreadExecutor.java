/*
 * Declares a main-thread check and the posting of tasks to the main thread or a background thread.
 */
package unnamed;

public abstract class ThreadExecutor {
    public abstract boolean isMainThread();

    public abstract void postToBackground(Runnable task);

    public abstract void postToMainThread(Runnable task);
}
