/*
 * Checks that CoroutineRunner.startCoroutine calls a two-argument block with the given receiver
 * and the completion, then resumes that completion once with the block's outcome. A returned value
 * arrives as is, and a thrown exception arrives wrapped in Kotlin's Result.Failure. Recorder
 * stands in for the completion and keeps the last value it was resumed with and a count of
 * resumes.
 */
package app.coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoroutineRunnerTest {

    /** Records what the coroutine's completion was resumed with. */
    private static final class Recorder implements Continuation<Object> {
        /**
         * Stays null until the first resume; the tests read it as soon as startCoroutine returns.
         */
        Object resumedWith;
        int resumes;

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            resumedWith = result;
            resumes++;
        }
    }

    @Test
    public void startCoroutineResumesWithBlockResult() {
        Recorder completion = new Recorder();
        // Receives the receiver and the continuation; with receiver "task" it returns "task done".
        Function2<Object, Object, Object> block = (r, c) -> r + " done";

        CoroutineRunner.startCoroutine(block, "task", completion);

        assertEquals(1, completion.resumes);
        assertEquals("task done", completion.resumedWith);
    }

    @Test
    public void startCoroutineResumesWithExceptionWhenBlockThrows() {
        Recorder completion = new Recorder();
        IllegalStateException boom = new IllegalStateException("boom");
        Function2<Object, Object, Object> block = (r, c) -> {
            throw boom;
        };

        CoroutineRunner.startCoroutine(block, "task", completion);

        assertEquals(1, completion.resumes);
        // Seen from Java, a failed Kotlin Result is a Result.Failure object whose exception field
        // holds the throwable.
        assertTrue(completion.resumedWith instanceof Result.Failure);
        assertSame(boom, ((Result.Failure) completion.resumedWith).exception);
    }
}
