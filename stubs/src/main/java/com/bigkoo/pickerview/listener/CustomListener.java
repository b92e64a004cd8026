// Stand-in for Android-PickerView (not served by any reachable registry): binds the app's own
// picker layout once it is inflated.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void a(View v);
}
