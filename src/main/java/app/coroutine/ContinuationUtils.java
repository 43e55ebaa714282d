/*
 * Starts coroutines by intercepting a continuation and resuming it with Unit through the
 * dispatcher's cancellable resume path. Both start methods share one failure path. Any throwable
 * raised while creating, intercepting or resuming is first given to the completion continuation as
 * a failed Result. It is then rethrown unchecked, so the completion is resumed and the caller
 * still sees the exception. The defaults variant turns a bit mask into the optional cancel
 * callback before calling the full variant.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

public abstract class ContinuationUtils {

    /**
     * Intercepts the given continuation and resumes it with Unit.
     * A failure is passed to the completion and then rethrown.
     */
    public static final void startUnconfined(Continuation block, Continuation completion) {
        try {
            Continuation c = IntrinsicsKt.intercepted(block);
            Result.Companion a = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(
                    c,
                    Unit.INSTANCE,
                    null
            );
        } catch (Throwable t) {
            resumeWithException(completion, t);
        }
    }

    /** Resumes the continuation with the failure, then rethrows it. */
    private static final void resumeWithException(Continuation continuation, Throwable exception) {
        Result.Companion a = Result.Companion;
        continuation.resumeWith(ResultKt.createFailure(exception));
        // sneakyThrow throws on its own; this throw only tells the compiler that the method ends
        // here.
        throw sneakyThrow(exception);
    }

    public static final void startCancellable(
            Function2 start,
            Object r,
            Continuation receiver,
            Function1 onCancel
        ) {
        try {
            // createCoroutineUnintercepted builds a coroutine from start, r and receiver without
            // running it; intercepted wraps it so the resume goes through the context's
            // dispatcher.
            Continuation c = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(start, r, receiver));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(
                    c,
                    Unit.INSTANCE,
                    onCancel
            );
        } catch (Throwable e) {
            resumeWithException(receiver, e);
        }
    }

    /** Bit 4 of the mask means that onCancel was not given. */
    public static void startCancellableWithDefaults(
            Function2 start,
            Object r,
            Continuation receiver,
            Function1 onCancel,
            int mask,
            Object o
        ) {
        // Only bit value 4 is tested: a mask of 4 or 6 passes null, while a mask of 2 passes
        // onCancel unchanged.
        startCancellable(start, r, receiver, (mask & 4) != 0 ? null : onCancel);
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
