package unnamed;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;
import io.reactivex.rxjava3.internal.schedulers.IoScheduler;
import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;
import io.reactivex.rxjava3.internal.schedulers.SingleScheduler;
import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * Shared {@link Scheduler} instances.
 */
public final class Schedulers2 {

    /**
     * Assigned once in the static initializer. The getters pass them through RxJavaPlugins hooks
     * on each call instead of returning them directly.
     */
    static final Scheduler ioScheduler;
    static final Scheduler computationScheduler;

    static {
        // Every scheduler is created through a supplier handed to an RxJavaPlugins init hook. Keep
        // this order if more schedulers are added.
        RxJavaPlugins.initSingleScheduler(new SingleSupplier());
        ioScheduler = RxJavaPlugins.initIoScheduler(new IoSupplier());
        computationScheduler = RxJavaPlugins.initComputationScheduler(new ComputationSupplier());
        TrampolineScheduler.instance();
        RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());
    }

    /**
     * Holder classes rely on JVM lazy class initialization, so each Scheduler is built only when
     * its supplier's get first runs.
     */
    static final class IoHolder {
        static final Scheduler instance = new IoScheduler();
    }

    static final class ComputationHolder {
        static final Scheduler instance = new ComputationScheduler();
    }

    static final class SingleHolder {
        static final Scheduler instance = new SingleScheduler();
    }

    static final class NewThreadHolder {
        static final Scheduler instance = new NewThreadScheduler();
    }

    static final class IoSupplier implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return IoHolder.instance;
        }
    }

    static final class ComputationSupplier implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return ComputationHolder.instance;
        }
    }

    static final class SingleSupplier implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return SingleHolder.instance;
        }
    }

    static final class NewThreadSupplier implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return NewThreadHolder.instance;
        }
    }

    /**
     * Returns the shared {@code Scheduler} instance for I/O-bound work.
     *
     * @return {@link Scheduler} instance
     */
    public static Scheduler getIoScheduler() {
        // Passed through RxJavaPlugins.onIoScheduler on every call, not cached.
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    /**
     * Returns the shared {@code Scheduler} instance intended for computational
     * work.
     *
     * @return {@link Scheduler} instance
     */
    public static Scheduler getComputationScheduler() {
        // Passed through RxJavaPlugins.onComputationScheduler on every call, not cached.
        return RxJavaPlugins.onComputationScheduler(computationScheduler);
    }

}
