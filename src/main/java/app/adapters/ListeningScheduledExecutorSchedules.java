/*
 * Forwards each of the four scheduling calls of a Guava ListeningScheduledExecutorService
 * unchanged, so delays and periods follow ScheduledExecutorService rules, and returns the plain
 * ScheduledFuture type.
 */
package app.adapters;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Scheduling calls on a {@link ListeningScheduledExecutorService}, returned as {@link ScheduledFuture}.
 */
public final class ListeningScheduledExecutorSchedules {

    //region schedule

    public static ScheduledFuture scheduleRunnable(
        ListeningScheduledExecutorService executor, Runnable command, long delay, TimeUnit unit) {
        return executor.schedule(command, delay, unit);
    }

    public static ScheduledFuture scheduleCallable(
        ListeningScheduledExecutorService executor, Callable callable, long delay, TimeUnit unit) {
        return executor.schedule(callable, delay, unit);
    }

    /**
     * Fixed rate counts each period from the start of the previous run; with an initial delay of 1
     * and a period of 5 seconds, runs start near 1, 6 and 11 seconds.
     */
    public static ScheduledFuture scheduleAtFixedRate(
        ListeningScheduledExecutorService executor,
        Runnable command,
        long initialDelay,
        long period,
        TimeUnit unit) {
        return executor.scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    /**
     * Fixed delay counts from the end of each run, so a 2-second task with a delay of 5 starts
     * about 7 seconds after the previous start.
     */
    public static ScheduledFuture scheduleWithFixedDelay(
        ListeningScheduledExecutorService executor,
        Runnable command,
        long initialDelay,
        long delay,
        TimeUnit unit) {
        return executor.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }

    //endregion

}
