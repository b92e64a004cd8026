/*
 * Closes the assigned TestPop's popup window whenever the view it is attached to is clicked.
 */
package com.allania.lvs.connect.widget;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {

    public TestPop pop;

    @Override
    public void onClick(View v) {
        TestPop.getPopupWindow(pop).dismiss();
    }

}
