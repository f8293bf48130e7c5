package unnamed;

import io.reactivex.rxjava3.core.Scheduler;

/**
 * Shared {@link Scheduler} instances.
 */
public final class Schedulers2 {

    /**
     * Assigned once in the static initializer. The getters pass them through RxErrors hooks on
     * each call instead of returning them directly.
     */
    static final Scheduler ioScheduler;
    static final Scheduler computationScheduler;

    static {
        // Every scheduler is created through a supplier handed to an RxErrors init hook. Keep this
        // order if more schedulers are added.
        RxErrors.initSingleScheduler(new SingleSupplier());
        ioScheduler = RxErrors.initIoScheduler(new IoSupplier());
        computationScheduler = RxErrors.initComputationScheduler(new ComputationSupplier());
        io.reactivex.rxjava3.internal.schedulers.i.b();
        RxErrors.initNewThreadScheduler(new NewThreadSupplier());
    }

    /**
     * Holder classes rely on JVM lazy class initialization, so each Scheduler is built only when
     * its supplier's get first runs.
     */
    static final class IoHolder {
        static final Scheduler instance = new io.reactivex.rxjava3.internal.schedulers.a();
    }

    static final class ComputationHolder {
        static final Scheduler instance = new io.reactivex.rxjava3.internal.schedulers.b();
    }

    static final class SingleHolder {
        static final Scheduler instance = new io.reactivex.rxjava3.internal.schedulers.h();
    }

    static final class NewThreadHolder {
        static final Scheduler instance = new io.reactivex.rxjava3.internal.schedulers.c();
    }

    static final class IoSupplier implements ThrowingSupplier<Scheduler> {
        @Override
        public Scheduler get() {
            return IoHolder.instance;
        }
    }

    static final class ComputationSupplier implements ThrowingSupplier<Scheduler> {
        @Override
        public Scheduler get() {
            return ComputationHolder.instance;
        }
    }

    static final class SingleSupplier implements ThrowingSupplier<Scheduler> {
        @Override
        public Scheduler get() {
            return SingleHolder.instance;
        }
    }

    static final class NewThreadSupplier implements ThrowingSupplier<Scheduler> {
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
        // Passed through RxErrors.onIoScheduler on every call, not cached.
        return RxErrors.onIoScheduler(ioScheduler);
    }

    /**
     * Returns the shared {@code Scheduler} instance intended for computational
     * work.
     *
     * @return {@link Scheduler} instance
     */
    public static Scheduler getComputationScheduler() {
        // Passed through RxErrors.onComputationScheduler on every call, not cached.
        return RxErrors.onComputationScheduler(computationScheduler);
    }

}
