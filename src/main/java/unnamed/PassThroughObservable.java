/*
 * Fixes both type parameters of AbstractUpstreamObservable to T and forwards the upstream
 * unchanged.
 */
package unnamed;

public final class PassThroughObservable<T> extends AbstractUpstreamObservable<T, T> {

    public PassThroughObservable(
            io.reactivex.rxjava3.core.c<T> upstream) {
        super(upstream);
    }
}
