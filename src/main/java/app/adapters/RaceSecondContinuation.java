/*
 * Continuation that passes each finished task, together with the TaskCompletionSource given at
 * construction, to Utils._lambda$race$0. It always returns null, so the chain receives no value.
 */
package app.adapters;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.Utils;

public final class RaceSecondContinuation implements Continuation {

  public final TaskCompletionSource completionSource;

  public RaceSecondContinuation(TaskCompletionSource completionSource) {
    this.completionSource = completionSource;
  }

  @Override
  public final Object then(Task task) throws Exception {
    Utils._lambda$race$0(completionSource, task);
    return null;
  }
}
