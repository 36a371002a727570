package channel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public  interface Channel<E> {
    Object offer(E e);

    /**
     * Bridge for calling {@link Channel#close(Throwable)} with default arguments;
     * bit 0 of the mask means that no cause was passed.
     */
    final class CloseDefaults {
        /**
         * Stands in for a default argument: a set bit 0 in mask replaces cause with null
         * before delegating.
         */
        public static boolean close(Channel channel, Throwable cause, int mask, Object marker) {
            // A non-null marker means a super call, which this bridge always rejects.
            if (marker != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
            // Only bit 0 is checked; other mask bits have no effect.
            if ((mask & 1) != 0)cause = null; return  channel.close(cause);
        }
    }

    boolean close(Throwable cause);

    void invokeOnClose(Function1<? super Throwable, Unit> handler);

    Object send(E e, Continuation<? super Unit> d);
    boolean isClosedForSend();

}
