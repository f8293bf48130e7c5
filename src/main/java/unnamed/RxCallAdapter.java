/*
 * Retrofit CallAdapter that wraps each Call in an RxJava stream. adapt picks an async or
 * synchronous call observable and may wrap it for Result or body output. It then applies the
 * scheduler when one is set and converts the stream to the type chosen by the flags. All flags are
 * fixed at construction.
 */
package unnamed;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Observable;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

final class RxCallAdapter<R> implements CallAdapter<R, Object> {
    private final Type responseType;
    private final io.reactivex.rxjava3.core.i scheduler;
    private final boolean isAsync;
    private final boolean isResult;
    private final boolean isBody;
    private final boolean isFlowable;
    private final boolean isSingle;
    private final boolean isMaybe;
    private final boolean isCompletable;

    RxCallAdapter(Type responseType, io.reactivex.rxjava3.core.i scheduler, boolean isAsync, boolean isResult, boolean isBody, boolean isFlowable, boolean isSingle, boolean isMaybe, boolean isCompletable) {
        this.responseType = responseType;
        this.scheduler = scheduler;
        this.isAsync = isAsync;
        this.isResult = isResult;
        this.isBody = isBody;
        this.isFlowable = isFlowable;
        this.isSingle = isSingle;
        this.isMaybe = isMaybe;
        this.isCompletable = isCompletable;
    }

    @Override
    public Type responseType() {
        return this.responseType;
    }

    @Override
    public Object adapt(Call<R> call) {
        Observable observable;
        if (this.isAsync) {
            observable = new AsyncCallObservable<>(call);
        } else {
            observable = new CallObservable<>(call);
        }

        // isResult is checked before isBody, so when both are set only ResultObservable applies.
        // When neither is set, the call observable is used unchanged.
        if (this.isResult) {
            observable = new ResultObservable<>(observable);
        } else if (this.isBody) {
            observable = new ResultAdapter<>(observable);
        }
        io.reactivex.rxjava3.core.i scheduler = this.scheduler;
        if (scheduler != null) {
            observable = observable.b(scheduler);
        }
        // Flags are checked in the order flowable, single, maybe, completable, and the first true
        // one wins. A Flowable uses the LATEST strategy, keeping only the newest item when
        // downstream lags. With no flag set, the observable goes through RxErrors.onAssembly.
        return this.isFlowable ? observable.toFlowable(BackpressureStrategy.LATEST) : (this.isSingle ? observable.c() : (this.isMaybe ? observable.b() : (this.isCompletable ? observable.a() : RxErrors.onAssembly(observable))));
    }
}
