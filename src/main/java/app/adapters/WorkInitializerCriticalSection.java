/*
 * SynchronizationGuard critical section that, when executed, calls workInitializer.a() on the
 * WorkInitializer given at construction and returns null, so the guard receives no value.
 */
package app.adapters;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class WorkInitializerCriticalSection implements SynchronizationGuard.CriticalSection {

  public final WorkInitializer workInitializer;

  public WorkInitializerCriticalSection(WorkInitializer workInitializer) {
    this.workInitializer = workInitializer;
  }

  @Override
  public final Object execute() {
    workInitializer.a();
    return null;
  }
}
