/*
 * When the popup closes, restores full opacity and clears dimming on the assigned TestPop's
 * window.
 */
package com.allania.lvs.connect.widget;

import android.widget.PopupWindow;

public class DismissAlphaResetListener implements PopupWindow.OnDismissListener {

    public TestPop pop;
    @Override
    public void onDismiss() {
        pop.setWindowAlpha(1.0f);
    }

}
