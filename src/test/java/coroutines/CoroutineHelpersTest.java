/*
 * Exercises the coroutine start helpers from Java, with Completion as the final continuation that
 * records the result and releases a latch. Blocks are plain lambdas that return a value or throw
 * without suspending. What matters is which thread runs them and how the outcome reaches the
 * completion. The dispatcher wraps a single thread named dispatcher, so a block that reports that
 * name was resumed through the context's interceptor.
 */
package coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.internal.ScopeCoroutine;

public class CoroutineHelpersTest {
    /**
     * A single named thread lets tests tell from Thread.getName whether a block was dispatched.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "dispatcher"));
    private final CoroutineDispatcher dispatcher = ExecutorsKt.from(executor);

    @After
    public void shutDown() {
        // Stops the dispatcher thread after each test so it does not outlive the test.
        executor.shutdownNow();
    }

    @Test
    public void undispatchedStartRunsOnTheCallingThread() throws Exception {
        Completion<String> completion = new Completion<>(EmptyCoroutineContext.INSTANCE);
        Thread[] ranOn = new Thread[1];
        Function2<String, Continuation<? super String>, Object> block = (receiver, continuation) -> {
            ranOn[0] = Thread.currentThread();
            return receiver + "!";
        };

        // With an empty context there is no interceptor, and the block must run on the test thread
        // before this call returns.
        UndispatchedKt.startCoroutineUndispatched(block, "done", completion);

        assertSame(Thread.currentThread(), ranOn[0]);
        assertEquals("done!", completion.await());

        Completion<String> failed = new Completion<>(EmptyCoroutineContext.INSTANCE);
        UndispatchedKt.startCoroutineUndispatched((receiver, continuation) -> {
            throw new IllegalStateException("broken");
        }, "done", failed);
        // The failure arrives as a failed kotlin.Result value, which throwOnFailure turns back
        // into the thrown exception.
        Object result = failed.await();
        assertThrows(IllegalStateException.class, () -> ResultKt.throwOnFailure(result));
    }

    @Test
    public void cancellableAndPlainStartsResumeThroughTheInterceptor() throws Exception {
        Completion<String> cancellable = new Completion<>(dispatcher);
        Function2<String, Continuation<? super String>, Object> block = (receiver, continuation) ->
                receiver + " on " + Thread.currentThread().getName();

        // The completion's context carries the dispatcher, so the block has to run on its thread.
        CoroutineStartKt.startCoroutineCancellable(block, "cancellable", cancellable, null);
        assertEquals("cancellable on dispatcher", cancellable.await());

        Completion<String> plain = new Completion<>(dispatcher);
        Function1<Continuation<? super String>, Object> body = continuation -> "plain on " + Thread.currentThread().getName();
        // created gives an unintercepted coroutine, so the switch to the dispatcher thread must
        // come from startCoroutine itself.
        CoroutineStartKt.startCoroutine(created(body, plain), plain);
        assertEquals("plain on dispatcher", plain.await());
    }

    @Test
    public void failedStartIsHandedToTheCompletionAndRethrown() throws Exception {
        // A dispatcher that refuses every task, to show how a start failure is reported.
        CoroutineDispatcher rejecting = new CoroutineDispatcher() {
            @Override
            public void dispatch(CoroutineContext context, Runnable block) {
                throw new IllegalStateException("rejected");
            }
        };
        Completion<String> completion = new Completion<>(rejecting);
        Function1<Continuation<? super String>, Object> body = continuation -> "never";

        // The dispatch error is both thrown to the caller and passed to the completion, and the
        // lines below check each in turn.
        assertThrows(IllegalStateException.class, () -> CoroutineStartKt.startCoroutine(created(body, completion), completion));
        Object result = completion.await();
        assertThrows(IllegalStateException.class, () -> ResultKt.throwOnFailure(result));
    }

    @Test
    public void undispatchedResultIsTheBlocksValueOrItsFailure() {
        // The scope's own completion is never awaited; undispatchedResult returns the block's
        // outcome directly.
        ScopeCoroutine<String> scope = new ScopeCoroutine<>(EmptyCoroutineContext.INSTANCE, new Completion<>(EmptyCoroutineContext.INSTANCE));
        Function2<String, Continuation<? super String>, Object> block = (receiver, continuation) -> receiver + "?";
        assertEquals("value?", UndispatchedKt.undispatchedResult(scope, "value", block));

        ScopeCoroutine<String> failing = new ScopeCoroutine<>(EmptyCoroutineContext.INSTANCE, new Completion<>(EmptyCoroutineContext.INSTANCE));
        // A block that throws makes undispatchedResult throw the same exception type instead of
        // returning it.
        assertThrows(IllegalArgumentException.class, () -> UndispatchedKt.undispatchedResult(failing, "value",
                (receiver, continuation) -> {
                    throw new IllegalArgumentException("bad");
                }));
    }

    @SuppressWarnings("unchecked")
    private static <T> Continuation<Unit> created(Function1<Continuation<? super T>, Object> body, Continuation<T> completion) {
        return (Continuation<Unit>) IntrinsicsKt.createCoroutineUnintercepted(body, completion);
    }

    /** A completion that records the result it is resumed with. */
    static final class Completion<T> implements Continuation<T> {
        private final CoroutineContext context;
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile so the value written on the resuming thread is visible to the awaiting test
         * thread; it is written before the latch counts down.
         */
        private volatile Object result;

        Completion(CoroutineContext context) {
            this.context = context;
        }

        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
            done.countDown();
        }

        Object await() throws InterruptedException {
            // Waits at most five seconds and fails the test if resumeWith was never called.
            assertTrue(done.await(5, TimeUnit.SECONDS));
            return result;
        }
    }
}
