/*
 * Base listener whose onChanged does nothing unless a subclass overrides it.
 */
package com.allania.lvs.connect.util;

public abstract class MyListener {
    public MyListener() {
    }

    public void onChanged(boolean run, Object o) {
    }
}
