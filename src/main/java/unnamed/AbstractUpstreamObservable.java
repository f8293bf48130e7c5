/*
 * Base for Flowable operators that sit on an upstream Flowable. The constructor only rejects a
 * null source, with a NullPointerException.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.internal.fuseable.HasUpstreamPublisher;

import java.util.Objects;

abstract class AbstractUpstreamObservable<T, R>
        extends Flowable<R>
        implements HasUpstreamPublisher<T> {
    AbstractUpstreamObservable(Flowable<T> source) {
        Objects.requireNonNull(source, "source is null");
    }
}
