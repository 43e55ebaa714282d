package app.coroutine;

import coroutines.Repeat;

import functions.Function1;
import functions.Function2;

import intrinsics.CoroutineIntrinsics;

import kotlinx.coroutines.internal.e_2;

import core.Failures;
import core.Result;
import core.Unit;

/**
 * Helpers that start a coroutine and send any failure during startup to the completion
 * continuation.
 */
public abstract class ContinuationUtils {

    /**
     * Intercepts the given continuation and resumes it with Unit.
     * A failure is passed to the completion and then rethrown.
     */
    public static final void startUnconfined(Repeat block, Repeat completion) {
        try {
            Repeat c = CoroutineIntrinsics.intercepted(block);
            Result.Companion a = Result.Companion;
            e_2.c(
                    c,
                    Result.wrap(Unit.INSTANCE),
                    null,
                    2,
                    null
            );
        } catch (Throwable t) {
            // Anything thrown while intercepting or resuming goes to completion, and is then
            // rethrown to the caller as well.
            resumeWithException(completion, t);
        }
    }

    /** Resumes the continuation with the failure, then rethrows it. */
    private static final void resumeWithException(Repeat continuation, Throwable exception) {
        Result.Companion a = Result.Companion;
        continuation.resumeWith(Result.wrap(Failures.createFailure(exception)));
        // sneakyThrow never returns; the throw tells the compiler this method ends here.
        throw sneakyThrow(exception);
    }

    public static final void startCancellable(
            Function2 start,
            Object r,
            Repeat receiver,
            Function1 onCancel
        ) {
        try {
            Repeat c = CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createUnintercepted(start, r, receiver));
            Result.Companion companion = Result.Companion;
            e_2.b(
                    c,
                    Result.wrap(Unit.INSTANCE),
                    onCancel
            );
        } catch (Throwable e) {
            // The failure goes to receiver, the completion passed to createUnintercepted.
            resumeWithException(receiver, e);
        }
    }

    /** Bit 4 of the mask means that onCancel was not given. */
    public static void startCancellableWithDefaults(
            Function2 start,
            Object r,
            Repeat receiver,
            Function1 onCancel,
            int mask,
            Object o
        ) {
        // A mask of 4 passes null for onCancel; a mask of 3 passes onCancel through.
        startCancellable(start, r, receiver, (mask & 4) != 0 ? null : onCancel);
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast is never checked and the original throwable, checked or not,
        // is thrown.
        throw (T) thrown;
    }
}
