/*
 * Passes a click to a SheetDialog.ClickListener as the stored index rather than the view, and does
 * nothing when no listener is set.
 */
package com.allania.lvs.connect.widget;

import android.view.View;

public class IndexClickListener implements View.OnClickListener {

    public int index;

    public SheetDialog.ClickListener listener;

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick2(index);
        }
    }
}
