package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;

import kotlin.Result;
import kotlin.ResultKt;

public abstract class CoroutineRunner {
    /**
     * Runs the block in the current thread within the continuation's context and
     * resumes the continuation with its result, unless the block suspended.
     */
    public static final void startCoroutine(Function2 start, Object r, Continuation receiver) {
        // From here the probed completion is used instead of receiver, so the debug probe sees the
        // resumption.
        Continuation completion = DebugProbesKt.probeCoroutineCreated(receiver);
        Object result;
        try {
            CoroutineContext context = receiver.getContext();
            Object value = ThreadContextKt.updateThreadContext(context, null);
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(start, 2)).invoke(r, completion);
            } finally {
                ThreadContextKt.restoreThreadContext(context, value);
            }
        } catch (Throwable t) {
            Result.Companion a = Result.Companion;
            result = ResultKt.createFailure(t);
            completion.resumeWith(result);
            return;
        }
        // A suspended block resumes completion itself later; resuming here as well would resume it
        // twice.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return;
        }
        completion.resumeWith(result);
    }

    /**
     * Runs the block in the scope without dispatching and returns its unboxed result,
     * or the suspended marker if the block suspended or children are still running.
     * A failed result is thrown.
     */
    public static final Object runInScope(ScopeCoroutine scope, Object r, Function2 start) {
        Object result;
        try {
            result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(start, 2)).invoke(r, scope);
        } catch (Throwable e) {
            result = new CompletedExceptionally(e, false);
        }
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            Object r2 = scope.makeCompletingOnce$kotlinx_coroutines_core(result);
            if (r2 != JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                if (r2 instanceof CompletedExceptionally) {
                    // A failed state is thrown here with its original cause.
                    throw sneakyThrow(((CompletedExceptionally) r2).cause);
                }
                return JobSupportKt.unboxState(r2);
            }
        }
        // Reached when the block suspended and also when the state is COMPLETING_WAITING_CHILDREN.
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
