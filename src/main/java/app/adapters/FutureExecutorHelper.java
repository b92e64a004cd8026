/*
 * Completes a new SimpleFuture with the given future on the supplied executor.
 */
package app.adapters;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.SimpleFuture;

import java.util.concurrent.Executor;

public final class FutureExecutorHelper {

  /*
   * Complete on the given executor.
   */

  public static Future completeOnExecutor(Future instance, Executor executor) {
    SimpleFuture future = new SimpleFuture<>();
    // The future is returned at once and stays incomplete until the executor runs this task,
    // unless the executor runs it inline during execute.
    executor.execute(() -> future.setComplete(instance));
    return future;
  }
}
