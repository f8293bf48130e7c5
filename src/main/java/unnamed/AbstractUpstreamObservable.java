package unnamed;

import java.util.Objects;

abstract class AbstractUpstreamObservable<T, R>
        extends io.reactivex.rxjava3.core.c<R>
        implements UpstreamSource<T> {
    AbstractUpstreamObservable(io.reactivex.rxjava3.core.c<T> source) {
        // Fails fast with NullPointerException "source is null" when given no source.
        Objects.requireNonNull(source, "source is null");
    }
}
