// Stand-in for Android-PickerView (not served by any reachable registry): the confirmed choice.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** The selected index of each wheel (-1 for a wheel without options) and the picker's view. */
    void a(int options1, int options2, int options3, View v);
}
