/*
 * Runs a batch toy bind check, re-opening the one-shot request gate when no callback is set.
 */
package com.allania.lvs.connect.util;

public class InitUtils$1 implements Runnable {
    public InitUtils.CallBack callBack;

    @Override
    public void run() {
        if (this.callBack == null) {
            MyApplication.loggingEnabled = true;
        }
        InitUtils.batchBindToys(this.callBack);
    }
}
