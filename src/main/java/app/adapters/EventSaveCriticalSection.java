/*
 * Captures a scheduler, transport context and event so that the scheduler's method a can run as a
 * SynchronizationGuard critical section, with its arguments fixed at construction.
 */
package app.adapters;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Adapts {@link DefaultScheduler#a(TransportContext, EventInternal)} into {@link
 * SynchronizationGuard.CriticalSection#execute()}
 */
public final class EventSaveCriticalSection implements SynchronizationGuard.CriticalSection<Object> {

    public final DefaultScheduler scheduler;
    public final TransportContext transportContext;
    public final EventInternal event;

    public EventSaveCriticalSection(
        DefaultScheduler scheduler, TransportContext transportContext, EventInternal event) {
        this.scheduler = scheduler;
        this.transportContext = transportContext;
        this.event = event;
    }

    /**
     * Returns null because the call yields nothing, so callers of the guard get only the side
     * effects of method a.
     */
    @Override
    public final Object execute() {
        scheduler.a(transportContext, event);
        return null;
    }

}
