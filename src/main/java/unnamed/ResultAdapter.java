package unnamed;

import io.reactivex.rxjava3.core.f;
import io.reactivex.rxjava3.core.h;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Unwraps each Response to its body. Non-2xx responses become HttpException errors, and downstream
 * sees at most one terminal event.
 */
final class ResultAdapter<T> extends f<T> {
    private final f<Response<T>> source;

    ResultAdapter(f<Response<T>> source) {
        this.source = source;
    }

    @Override protected void b(h<? super T> observer) {
        source.a(new ResultAdapter.ResponseObserver<>(observer));
    }

    private static class ResponseObserver<R> implements h<Response<R>> {
        private final h<? super R> downstream;
        private boolean terminated;

        ResponseObserver(h<? super R> downstream) {
            this.downstream = downstream;
        }

        @Override public void a(Disposable disposable) {
            downstream.a(disposable);
        }

        @Override public void a(Response<R> response) {
            if (response.isSuccessful()) {
                downstream.a(response.body());
            } else {
                // Set before forwarding, so later completion or error signals from source are
                // dropped.
                terminated = true;
                Throwable t = new HttpException(response);
                try {
                    downstream.a(t);
                } catch (Throwable inner) {
                    io.reactivex.rxjava3.exceptions.a.b(inner);
                    // An exception thrown by downstream's error handling is combined with the
                    // original error and reported, not rethrown.
                    RxErrors.report(new CompositeException(t, inner));
                }
            }
        }

        @Override public void onComplete() {
            // After an HttpException was sent, completion is suppressed so downstream never gets
            // two terminal events.
            if (!terminated) {
                downstream.onComplete();
            }
        }

        @Override public void a(Throwable throwable) {
            if (!terminated) {
                downstream.a(throwable);
            } else {
                // A failed response has already been forwarded downstream as an error.
                Throwable broken = new AssertionError("This should never happen! Report as a bug with the full stacktrace.");
                broken.initCause(throwable);
                RxErrors.report(broken);
            }
        }
    }
}
