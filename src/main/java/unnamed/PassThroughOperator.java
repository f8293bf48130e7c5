package unnamed;

/**
 * Operator that hands the given upstream to its base class; the remaining
 * constructor arguments are not used.
 *
 * @param <T> the value type
 */
public final class PassThroughOperator<T> extends AbstractUpstreamObservable<T, T> {

    public PassThroughOperator(
            io.reactivex.rxjava3.core.c<T> upstream,
            int bufferSize,
            boolean delayError,
            boolean keepAlive,
            ThrowingRunnable onTerminated) {

        // onTerminated is never invoked here, so nothing runs on termination.
        super(upstream);
    }
}
