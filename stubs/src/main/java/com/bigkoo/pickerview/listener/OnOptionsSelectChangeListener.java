// Stand-in for Android-PickerView (not served by any reachable registry): a wheel moved.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void a(int options1, int options2, int options3);
}
