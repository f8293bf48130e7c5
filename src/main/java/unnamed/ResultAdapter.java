/*
 * Unwraps Retrofit Response objects into an Observable. A successful response is passed downstream
 * as its body, while an unsuccessful one becomes an HttpException error that ends the stream for
 * the downstream observer. After that, completion from the source is dropped and a further error
 * goes to RxJavaPlugins instead.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import retrofit2.HttpException;
import retrofit2.Response;

final class ResultAdapter<T> extends Observable<T> {
    private final Observable<Response<T>> source;

    ResultAdapter(Observable<Response<T>> source) {
        this.source = source;
    }

    @Override protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(new ResultAdapter.ResponseObserver<>(observer));
    }

    private static class ResponseObserver<R> implements Observer<Response<R>> {
        private final Observer<? super R> downstream;
        /**
         * Set once an error response has been sent downstream; after that no other terminal event
         * is forwarded.
         */
        private boolean terminated;

        ResponseObserver(Observer<? super R> downstream) {
            this.downstream = downstream;
        }

        @Override public void onSubscribe(Disposable disposable) {
            downstream.onSubscribe(disposable);
        }

        @Override public void onNext(Response<R> response) {
            if (response.isSuccessful()) {
                downstream.onNext(response.body());
            } else {
                terminated = true;
                Throwable t = new HttpException(response);
                try {
                    downstream.onError(t);
                } catch (Throwable inner) {
                    // If the downstream error handler itself throws, fatal errors are rethrown and
                    // others are combined with the HttpException and passed to the global RxJava
                    // error handler.
                    Exceptions.throwIfFatal(inner);
                    RxJavaPlugins.onError(new CompositeException(t, inner));
                }
            }
        }

        @Override public void onComplete() {
            if (!terminated) {
                downstream.onComplete();
            }
        }

        @Override public void onError(Throwable throwable) {
            if (!terminated) {
                downstream.onError(throwable);
            } else {
                // A failed response has already been forwarded downstream as an error.
                Throwable broken = new AssertionError("This should never happen! Report as a bug with the full stacktrace.");
                // The late error is attached as the cause so it reaches the global handler instead
                // of being lost.
                broken.initCause(throwable);
                RxJavaPlugins.onError(broken);
            }
        }
    }
}
