/*
 * Lazily created singleton ThreadExecutor that forwards main-thread posts, background posts and
 * main-thread checks to a delegate. The private constructor sets that delegate to a
 * DefaultThreadExecutor.
 */
package unnamed;

import java.util.concurrent.Executor;

public class DefaultTaskExecutor extends ThreadExecutor {

    private ThreadExecutor delegateExecutor;

    private ThreadExecutor defaultExecutor = new DefaultThreadExecutor();

    static {
        new Executor() {
            @Override
            public void execute(Runnable command) {

                getInstance().postToBackground(command);
            }
        };

        new Executor() {
            @Override
            public void execute(Runnable command) {
                getInstance().postToMainThread(command);
            }
        };
    }

    private DefaultTaskExecutor() {

        // Every overridden method goes through delegateExecutor, so this assignment decides where
        // all posted work runs.
        delegateExecutor = defaultExecutor;

    }


    /**
     * Uses double-checked locking. The unsynchronized read returns an existing instance without
     * taking the lock. The second null check inside the class lock stops two racing threads from
     * each building an instance.
     */
    public static DefaultTaskExecutor getInstance() {

        if (instance != null) {
            return instance;
        }

        synchronized (DefaultTaskExecutor.class) {
            if (instance == null) {

                instance = new DefaultTaskExecutor();
            }
        }

        return instance;
    }

    /**
     * Volatile, so a thread reading it outside the lock sees a fully constructed instance.
     */
    private volatile static DefaultTaskExecutor instance;

    @Override
    public void postToMainThread(Runnable runnable) {
        delegateExecutor.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegateExecutor.isMainThread();
    }


    @Override
    public void postToBackground(Runnable runnable) {
        delegateExecutor.postToBackground(runnable);
    }
}
