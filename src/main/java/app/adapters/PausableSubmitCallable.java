package app.adapters;

import com.google.firebase.concurrent.PausableExecutorServiceImpl;

import java.util.concurrent.Callable;

/**
 * Runs the task through {@link PausableExecutorServiceImpl}'s submit step and returns the given result.
 */
public final class PausableSubmitCallable implements Callable<Object> {

    public final Runnable task;
    public final Object result;

    public PausableSubmitCallable(Runnable task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final Object call() throws Exception {
        // If this throws, call() fails and result is never returned; otherwise result comes back
        // unchanged, even when null.
        PausableExecutorServiceImpl._lambda$submit$0(task, result);
        return result;
    }

}
