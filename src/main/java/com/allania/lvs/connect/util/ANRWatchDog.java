/*
 * Watches the main thread from a background thread. Every two seconds it posts a message whose
 * handler raises a shared counter, then checks whether the counter moved since the previous check.
 * An unchanged count throws ANRException, which carries the main thread's stack trace and ends the
 * run loop. The handler binds to the Looper of the thread that constructs the watchdog, so
 * construction must happen on the main thread.
 */
package com.allania.lvs.connect.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ANRWatchDog extends Thread {
    public static int tickCounter = 0;
    public static int lastCounter = -1;

    public static int getCounter() {
        return ANRWatchDog.tickCounter;
    }

    public static int setCounter(int mCounterValue) {
        ANRWatchDog.tickCounter = mCounterValue;
        return ANRWatchDog.tickCounter;
    }

    public static int incrementCounter() {
        return ANRWatchDog.tickCounter++;
    }

    @Override
    public void run() {
        while (true) {
            handler.sendEmptyMessage(0);
            try {
                sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 主线程两秒内未处理消息则视为无响应
            int counter = ANRWatchDog.tickCounter;
            if (counter == lastCounter) {
                throw new ANRException();
            } else {
                lastCounter = counter;
            }
        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            incrementCounter();
            // The modulo wraps the counter to 0 as soon as it reaches Integer.MAX_VALUE, so it
            // never overflows into negative values.
            setCounter(getCounter() % Integer.MAX_VALUE);
        }
    };

    public static class ANRException extends RuntimeException {
        public ANRException() {
            super("应用程序无响应，快来改BUG啊！！");
            //获得主线程的StackTrace
            setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
        }
    }
}
