/*
 * Static helpers that forward each submit overload of a Guava ListeningExecutorService and widen
 * the returned future to plain Future.
 */
package app.adapters;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Adapter methods
 */
public final class ListeningExecutorSubmits {

    //region submit

    public static Future submitRunnable(ListeningExecutorService executor, Runnable runnable) {
        return executor.submit(runnable);
    }

    public static Future submitCallable(ListeningExecutorService executor, Callable callable) {
        return executor.submit(callable);
    }

    /**
     * The future completes with the supplied result object, because a Runnable produces no value
     * of its own.
     */
    public static Future submitRunnableWithResult(
        ListeningExecutorService executor, Runnable runnable, Object result) {
        return executor.submit(runnable, result);
    }

    //endregion

}
