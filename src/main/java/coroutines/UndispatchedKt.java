/*
 * Runs a coroutine block directly in the calling thread instead of dispatching it, and turns its
 * outcome into a completion or into a returned value. startCoroutineUndispatched resumes the given
 * completion itself. undispatchedResult feeds the outcome into a ScopeCoroutine and then returns
 * its final value, rethrows its failure or returns COROUTINE_SUSPENDED. In both methods, a block
 * that suspends leaves its completion to be resumed later.
 */
package coroutines;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

public final class UndispatchedKt {
    // Runs the block in the current thread, with the completion's context installed.
    public static final <R, T> void startCoroutineUndispatched(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        // The probed completion stands in for the original everywhere below, so debug probes see
        // both its creation and its resumption.
        Continuation probedCompletion = DebugProbesKt.probeCoroutineCreated(completion);
        Object result;
        try {
            CoroutineContext context = completion.getContext();
            // The context's thread-local elements are set for the call, and the finally block
            // restores the old values even when the block throws.
            Object oldValue = ThreadContextKt.updateThreadContext(context, null);
            try {
                // The arity check confirms that block is a two-argument function before the cast;
                // the completion is passed as the block's continuation.
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, probedCompletion);
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable e) {
            // A throw from the block completes the completion with a failure instead of reaching
            // the caller.
            result = ResultKt.createFailure(e);
            probedCompletion.resumeWith(result);
            return;
        }
        // COROUTINE_SUSPENDED means the block will resume the completion later, so resuming it
        // here would complete it twice.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return;
        }
        probedCompletion.resumeWith(result);
    }

    public static final <T, R> Object undispatchedResult(ScopeCoroutine<? super T> coroutine, R receiver, Function2<? super R, ? super Continuation<? super T>, ? extends Object> block) {
        Object result;
        try {
            result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, coroutine);
        } catch (Throwable th) {
            // A throw becomes an exceptional state with handled set to false, so it takes the same
            // completion path as a returned value.
            result = new CompletedExceptionally(th, false);
        }
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            Object result2 = coroutine.makeCompletingOnce$kotlinx_coroutines_core(result);
            // COMPLETING_WAITING_CHILDREN means children are still active, so the caller gets
            // COROUTINE_SUSPENDED and the result comes later.
            if (result2 != JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                if (result2 instanceof CompletedExceptionally) {
                    throw UndispatchedKt.<RuntimeException>sneakyThrow(((CompletedExceptionally) result2).cause);
                }
                // A successful final state is unboxed and returned as the block's value.
                return JobSupportKt.unboxState(result2);
            }
        }
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
