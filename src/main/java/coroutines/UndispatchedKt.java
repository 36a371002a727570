package coroutines;

import b2.p1_2;
import b2.u_2;

import g2.d0_2;
import g2.l0_2;

import j1.k_2;
import j1.l_2;

import l1.d_2;
import l1.g_2;

import n1.h_2;

import t1.p_2;

import u1.t_2;

public final class UndispatchedKt {
    // Runs the block in the current thread, with the completion's context installed.
    public static final <R, T> void startCoroutineUndispatched(p_2<? super R, ? super d_2<? super T>, ? extends Object> $this$startCoroutineUndispatched, R receiver, d_2<? super T> completion) {
        d_2 probedCompletion = h_2.a(completion);
        Object result;
        try {
            g_2 context = completion.b();
            Object oldValue = l0_2.c(context, null);
            try {
                result = ((p_2) t_2.a($this$startCoroutineUndispatched, 2)).g(receiver, probedCompletion);
            } finally {
                l0_2.a(context, oldValue);
            }
        } catch (Throwable e) {
            result = l_2.a(e);
            probedCompletion.h(k_2.a(result));
            return;
        }
        if (result == m1.b_2.c()) {
            return;
        }
        probedCompletion.h(k_2.a(result));
    }

    public static final <T, R> Object undispatchedResult(d0_2<? super T> $this$undispatchedResult, R receiver, p_2<? super R, ? super d_2<? super T>, ? extends Object> block) {
        Object result;
        try {
            result = ((p_2) t_2.a(block, 2)).g(receiver, $this$undispatchedResult);
        } catch (Throwable th) {
            result = new u_2(th, false, 2, null);
        }
        if (result != m1.b_2.c()) {
            Object result2 = $this$undispatchedResult.k0(result);
            if (result2 != p1_2.b) {
                if (result2 instanceof u_2) {
                    throw UndispatchedKt.<RuntimeException>sneakyThrow(((u_2) result2).a);
                }
                return p1_2.h(result2);
            }
        }
        return m1.b_2.c();
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
