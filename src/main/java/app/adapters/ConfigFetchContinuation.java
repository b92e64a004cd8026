/*
 * Continuation that, once a task finishes, calls configFetchHandler.c with that task and the fetch
 * time captured at construction.
 */
package app.adapters;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.Date;

public final class ConfigFetchContinuation implements Continuation {

  public final ConfigFetchHandler configFetchHandler;
  public final Date fetchTime;

  public ConfigFetchContinuation(ConfigFetchHandler configFetchHandler, Date fetchTime) {
    this.configFetchHandler = configFetchHandler;
    this.fetchTime = fetchTime;
  }

  @Override
  public final Object then(Task task) {
    configFetchHandler.c(fetchTime, task);
    // The incoming task itself is returned unchanged, so the next step in the chain receives it.
    return task;
  }
}
