/*
 * Contract for objects keyed by a Context that receive an onDestroy callback.
 */
package com.allania.lvs.connect.widget;

import android.content.Context;

public interface ObjectLifecycleCallbacks {
    //TOKEN 用于对比源对象
    Context getKey();

    void onDestroy();
}
