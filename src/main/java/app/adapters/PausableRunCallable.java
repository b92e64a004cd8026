package app.adapters;

import com.google.firebase.concurrent.PausableExecutorServiceImpl;

import java.util.concurrent.Callable;

/**
 * Runs the task through {@link PausableExecutorServiceImpl}'s submit step and returns null.
 */
public final class PausableRunCallable implements Callable<Object> {

    public final Runnable task;

    public PausableRunCallable(Runnable task) {this.task = task;}

    @Override
    public final Object call() throws Exception {
        // Exceptions from the submit step propagate out of call(); on success the Callable's
        // result is always null.
        PausableExecutorServiceImpl._lambda$submit$1(task);
        return null;
    }

}
