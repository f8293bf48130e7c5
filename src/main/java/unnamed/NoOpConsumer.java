package unnamed;

/**
 * Wraps an upstream source and acts as a consumer that ignores every value it is given.
 *
 * @param <T> the consumed value type
 */
public final class NoOpConsumer<T> extends AbstractUpstreamObservable<T, T> implements ThrowingConsumer<T> {

    public NoOpConsumer(io.reactivex.rxjava3.core.c<T> source) {
        super(source);
    }

    /**
     * Every value is discarded; nothing reaches the upstream source.
     */
    @Override
    public void accept(T t) {
        // no op
    }

}
