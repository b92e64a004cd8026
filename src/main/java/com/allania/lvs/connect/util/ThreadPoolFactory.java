/*
 * Shares one cached thread pool across the app through a static singleton; submitted tasks reuse
 * idle threads or get new ones.
 */
package com.allania.lvs.connect.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory {
   public static ThreadPoolFactory instance = new ThreadPoolFactory();
   public  ExecutorService executor = Executors.newCachedThreadPool();
    public static ThreadPoolFactory getInstance() {
        return instance;
    }
    public void execute(Runnable runnable){

        // The Future from submit is discarded, so an exception thrown by the runnable stays inside
        // it and is not rethrown.
        executor.submit(runnable);
    }
}
