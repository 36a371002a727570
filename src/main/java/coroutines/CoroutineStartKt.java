package coroutines;

import j1.k_2;
import j1.l_2;
import j1.q_2;

import l1.d_2;

import t1.p_2;

public final class CoroutineStartKt {
    public static final void startCoroutine(d_2<? super q_2> $this$startCoroutine, d_2<?> completion) {
        try {
            d_2 intercepted = m1.b_2.b($this$startCoroutine);
            g2.k_2.c(intercepted, k_2.a(q_2.a), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Hands the failure to the completion, then rethrows it.
    private static final void resumeWithException(d_2<?> $this$resumeWithException, Throwable exception) {
        $this$resumeWithException.h(k_2.a(l_2.a(exception)));
        throw CoroutineStartKt.<RuntimeException>sneakyThrow(exception);
    }

    public static void startCoroutineCancellable$default(p_2 $this$startCoroutineCancellable, Object receiver, d_2 completion, t1.l_2 onCancellation, int i, Object obj) {
        if ((i & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineCancellable($this$startCoroutineCancellable, receiver, completion, onCancellation);
    }

    public static final <R, T> void startCoroutineCancellable(p_2<? super R, ? super d_2<? super T>, ? extends Object> $this$startCoroutineCancellable, R receiver, d_2<? super T> completion, t1.l_2<? super Throwable, q_2> onCancellation) {
        try {
            d_2 intercepted = m1.b_2.b(m1.b_2.a($this$startCoroutineCancellable, receiver, completion));
            g2.k_2.b(intercepted, k_2.a(q_2.a), onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
