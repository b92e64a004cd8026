/*
 * Continuation that passes each finished task, together with the TaskCompletionSource given at
 * construction, to Utils._lambda$callTask$2. It always returns null, so the next step in the chain
 * gets no value from it.
 */
package app.adapters;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.Utils;

public final class CallTaskContinuation implements Continuation {

  public final TaskCompletionSource completionSource;

  public CallTaskContinuation(TaskCompletionSource completionSource) {
    this.completionSource = completionSource;
  }

  @Override
  public final Object then(Task task) throws Exception {
    Utils._lambda$callTask$2(completionSource, task);
    return null;
  }
}
