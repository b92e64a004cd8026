/*
 * Continuation that passes each finished task, together with the TaskCompletionSource given at
 * construction, to Utils._lambda$race$1. It always returns null, so the chain receives no value.
 */
package app.adapters;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.Utils;

public final class RaceFirstContinuation implements Continuation {

  public final TaskCompletionSource completionSource;

  public RaceFirstContinuation(TaskCompletionSource completionSource) {
    this.completionSource = completionSource;
  }

  @Override
  public final Object then(Task task) throws Exception {
    Utils._lambda$race$1(completionSource, task);
    return null;
  }
}
