package unnamed;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Starts a coroutine for the given block with a receiver and a completion; if starting it
 * throws, the completion is resumed with that failure.
 */
public final class CoroutineStarterKt {
    public static final <R, T> void startCoroutineCatching(
            Function2<? super R,? super Continuation<? super T>,? extends Object> $this$startCoroutineCatching,
            R receiver, Continuation<? super T> completion
    ) {
        // A failure while creating or starting the coroutine resumes the completion with that
        // failure instead of propagating.
        try {
            // Intercepting uses the dispatcher from the completion's context.
            Continuation completionIntercepted = IntrinsicsKt.intercepted(IntrinsicsKt
                    .createCoroutineUnintercepted($this$startCoroutineCatching, receiver, completion));
            kotlinx.coroutines.g0.a(completionIntercepted, Unit.INSTANCE);
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            completion.resumeWith(Result.constructor_impl(ResultKt.createFailure(e)));
        }
    }
}
