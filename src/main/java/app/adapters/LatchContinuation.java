/*
 * Continuation holding a CountDownLatch: when a task finishes, it passes the latch and the task to
 * Utils._lambda$awaitEvenIfOnMainThread$4 and returns null, so the chain receives no value.
 */
package app.adapters;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.common.Utils;

import java.util.concurrent.CountDownLatch;

@SuppressWarnings("all")
public final class LatchContinuation implements Continuation {

  public final CountDownLatch latch;

  @SuppressWarnings("WeakerAccess")
  public LatchContinuation(CountDownLatch latch) {
    this.latch = latch;
  }

  @Override
  public final Object then(Task task) throws Exception {
    Utils._lambda$awaitEvenIfOnMainThread$4(latch, task);
    return null;
  }
}
