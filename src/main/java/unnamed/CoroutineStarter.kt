/*
 * Runs a suspend lambda with a receiver at once on the calling thread, with no dispatch, up to its
 * first suspension, and routes the outcome into completion. It uses internal kotlinx helpers,
 * hence the file-level suppression.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

object CoroutineStarter{

	/**
	 * Starts given block immediately and in the current thread.
	 */
	@JvmStatic
	fun <R, T> startCoroutineUndispatched(block: suspend  (R) -> T?, receiver: R, completion: Continuation<T?>) {
		val probeCompletion = probeCoroutineCreated(completion)
		val result = try {
			val context = completion.context
			// Installs the context's thread-local elements for the call only; the finally restores
			// them even when block throws.
			val oldValue = updateThreadContext(context, null)
			try {
				(block as Function2<R,Continuation<T?>,Any?>).invoke(receiver, probeCompletion)
			} finally {
				restoreThreadContext(context, oldValue)
			}
		} catch (e: Throwable) {
			// A synchronous throw is delivered as a failed result instead of propagating to the
			// caller.
			probeCompletion.resumeWith(Result.Companion.failure(e))
			return
		}
		// A suspended block resumes completion itself later, so only an immediate value is
		// delivered here.
		if (result !== COROUTINE_SUSPENDED) {
			probeCompletion.resumeWith(Result.Companion.success(result as T))
		}

	}

}
