/*
 * Starts coroutines through cancellable dispatch and sends start-up failures to the completion.
 * startCoroutine resumes an existing continuation, while startCoroutineCancellable first creates
 * one from a two-argument block and its receiver. Both intercept the continuation and resume it
 * with Unit. If creation, interception or resumption throws, resumeWithException gives the failure
 * to the completion and rethrows it through sneakyThrow.
 */
package coroutines;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CoroutineStartKt {
    public static final void startCoroutine(Continuation<? super Unit> coroutine, Continuation<?> completion) {
        try {
            // Interception wraps the continuation so that resumeCancellableWith can run it through
            // the context's dispatcher; no cancellation handler is passed on this path.
            Continuation intercepted = IntrinsicsKt.intercepted(coroutine);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Hands the failure to the completion, then rethrows it.
    private static final void resumeWithException(Continuation<?> continuation, Throwable exception) {
        continuation.resumeWith(ResultKt.createFailure(exception));
        // The RuntimeException return type only lets the call be written after throw; sneakyThrow
        // always throws itself, so the original throwable propagates unchanged even when it is
        // checked.
        throw CoroutineStartKt.<RuntimeException>sneakyThrow(exception);
    }

    public static void startCoroutineCancellable$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // When the bit of value 4 is set in mask, the onCancellation argument counts as omitted
        // and becomes null.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineCancellable(block, receiver, completion, onCancellation);
    }

    public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion, Function1<? super Throwable, Unit> onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast does no check at runtime.
        throw (T) thrown;
    }
}
