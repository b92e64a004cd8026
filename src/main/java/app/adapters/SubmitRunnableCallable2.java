package app.adapters;

import com.google.firebase.concurrent.LimitedConcurrencyExecutorService;

import java.util.concurrent.Callable;

/**
 * Runs the task through {@link LimitedConcurrencyExecutorService}'s submit step and returns the given result.
 */
public final class SubmitRunnableCallable2 implements Callable<Object> {

    public final Runnable task;
    public final Object result;

    public SubmitRunnableCallable2(Runnable task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final Object call() throws Exception {
        // An exception thrown here propagates out of call(); otherwise the caller always receives
        // the result given at construction.
        LimitedConcurrencyExecutorService._lambda$submit$0(task, result);
        return result;
    }

}
