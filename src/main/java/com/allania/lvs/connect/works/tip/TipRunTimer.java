/*
 * Counts a tip order down in one-second ticks on a java.util.Timer and reports to a single
 * TipTimeListener. onTipOrder acts on the order type. "level" restarts the count at the order's
 * time, "pause" holds the count for a number of ticks, and "clear" resets; null data resets and
 * reports finished. The timer is static and changes lock on the class, so all instances share one
 * running timer. Tick callbacks run on the timer thread while that lock is held.
 */
package com.allania.lvs.connect.works.tip;

import com.allania.lvs.connect.bean.TipModelData;

import java.util.Timer;
import java.util.TimerTask;

public class TipRunTimer {

    public static Timer timer;
    public TipModelData modelData = null;
    public TipTimeListener listener = null;

    public boolean paused = false;

    public int totalTime = 0;
    public int elapsed = 0;
    public int pausedTime = 0;

    /**
     * Returns an empty string until an order has been received.
     */
    public String getUserName() {
        if (modelData != null) {
            return modelData.getTipData().getUserName();
        }
        return "";
    }

    public final void reset() {
        synchronized (TipRunTimer.class) {
            paused = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            totalTime = 0;
            elapsed = 0;
        }
    }

    /**
     * Fewer than two seconds left counts as finished: with total 10, elapsed 9 leaves 1, which is
     * finished. Before any order, 0 - 0 is also finished.
     */
    public boolean isFinished() {
        return totalTime - elapsed > 1? false:true;
    }

    public void onTipOrder(TipModelData data) {
        if (data != null) {
            modelData = data;
            String orderType = modelData.getTipData().getOrderType();
            if (orderType.equals("level")) {
                synchronized (TipRunTimer.class) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    paused = false;
                    elapsed = 0;
                    totalTime = modelData.getTipData().getTime();
                    // The task captures its own timer so that, after a cancel or a newer order, it
                    // can see it is stale by comparing with the static field.
                    final Timer owner = new Timer();
                    timer = owner;
                    // The first tick runs with no delay. For a time of 3 this reports progress 1
                    // of 3 and then 2 of 3, and on the third tick it resets and calls onFinished.
                    owner.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (TipRunTimer.class) {
                                // A task whose timer was cancelled or replaced does nothing.
                                if (timer != owner) {
                                    cancel();
                                    return;
                                }
                                if (!paused) {
                                    elapsed++;
                                    if (elapsed < totalTime) {
                                        if (listener != null)
                                            listener.onProgress(elapsed, totalTime);
                                    } else {
                                        // reset takes the same class lock again, which Java
                                        // monitors allow, and nulls timer so later ticks of this
                                        // task stop themselves.
                                        reset();
                                        if (listener != null) {
                                            listener.onFinished();
                                        }
                                    }
                                } else {
                                    // Paused ticks count pausedTime down and then unpause. With a
                                    // time of 2, the ticks go 2 to 1, then 1 to 0, then unpause,
                                    // so three ticks pass without progress.
                                    if (pausedTime > 0) {
                                        pausedTime--;
                                    } else {
                                        paused = false;
                                    }
                                }
                            }
                        }
                    }, 0, 1000);
                }
            } else if (orderType.equals("pause")) {
                synchronized (TipRunTimer.class) {
                    // This only sets the flags, and nothing counts them down unless a level timer
                    // is running.
                    paused = true;
                    pausedTime = modelData.getTipData().getTime();
                }
                if (listener != null) listener.pause();
            } else if (orderType.equals("clear")) {
                reset();
                if (listener != null) listener.onCleared();
            }
        } else {
            reset();
            if (listener != null) listener.onFinished();
        }
    }

    public interface TipTimeListener {

        void onProgress(int progress, int max);

        void onFinished();

        void onCleared();

        void pause();
    }

    /**
     * Replaces any earlier listener, since the timer reports to one listener at a time.
     */
    public void setListener(TipTimeListener listener) {
        this.listener = listener;
    }
}
