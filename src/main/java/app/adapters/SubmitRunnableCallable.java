/*
 * Callable that passes its stored Runnable to LimitedConcurrencyExecutorService._lambda$submit$1
 * when called and yields null, so no result comes back through it.
 */
package app.adapters;

import com.google.firebase.concurrent.LimitedConcurrencyExecutorService;

import java.util.concurrent.Callable;

public final class SubmitRunnableCallable implements Callable {

  public final Runnable runnable;

  public SubmitRunnableCallable(Runnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public final Object call() throws Exception {
    LimitedConcurrencyExecutorService._lambda$submit$1(runnable);
    return null;
  }
}
