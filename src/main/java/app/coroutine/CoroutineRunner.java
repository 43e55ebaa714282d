package app.coroutine;

import coroutines.CoroutineContext;
import coroutines.Repeat;

import probes.DebugProbes;

import functions.Function2;

import intrinsics.CoroutineIntrinsics;

import typing.TypeChecks;

import kotlinx.coroutines.internal.a0_2;
import kotlinx.coroutines.internal.v_2;

import jobs.CompletedExceptionally;
import jobs.JobStates;

import core.Failures;
import core.Result;

public abstract class CoroutineRunner {
    /**
     * Runs the block in the current thread within the continuation's context and
     * resumes the continuation with its result, unless the block suspended.
     */
    public static final void startCoroutine(Function2 start, Object r, Repeat receiver) {
        // From here the probed completion is used instead of receiver, so the debug probe sees the
        // resumption.
        Repeat completion = DebugProbes.probeCreated(receiver);
        Object result;
        try {
            CoroutineContext context = receiver.getContext();
            Object value = a0_2.c(context, null);
            try {
                result = ((Function2) TypeChecks.checkFunctionArity(start, 2)).invoke(r, completion);
            } finally {
                a0_2.a(context, value);
            }
        } catch (Throwable t) {
            Result.Companion a = Result.Companion;
            result = Failures.createFailure(t);
            completion.resumeWith(Result.wrap(result));
            return;
        }
        // A suspended block resumes completion itself later; resuming here as well would resume it
        // twice.
        if (result == CoroutineIntrinsics.suspendedMarker()) {
            return;
        }
        completion.resumeWith(Result.wrap(result));
    }

    /**
     * Runs the block in the scope without dispatching and returns its unboxed result,
     * or the suspended marker if the block suspended or children are still running.
     * A failed result is thrown.
     */
    public static final Object runInScope(v_2 scope, Object r, Function2 start) {
        Object result;
        try {
            result = ((Function2) TypeChecks.checkFunctionArity(start, 2)).invoke(r, scope);
        } catch (Throwable e) {
            result = new CompletedExceptionally(e, false, 2, null);
        }
        if (result != CoroutineIntrinsics.suspendedMarker()) {
            Object r2 = scope.Q(result);
            if (r2 != JobStates.COMPLETING_WAITING_CHILDREN) {
                if (r2 instanceof CompletedExceptionally) {
                    // A failed state is thrown here with its original cause.
                    throw sneakyThrow(((CompletedExceptionally) r2).cause);
                }
                return JobStates.unboxState(r2);
            }
        }
        // Reached when the block suspended and also when the state is COMPLETING_WAITING_CHILDREN.
        return CoroutineIntrinsics.suspendedMarker();
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
