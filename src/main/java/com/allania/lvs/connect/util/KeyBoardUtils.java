/*
 * Hides the soft keyboard through InputMethodManager, using either a given EditText's window token
 * or that of the view focused in an activity.
 */
package com.allania.lvs.connect.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Function：收起键盘
 *
 */
public class KeyBoardUtils {
    public static void hideKeyboard(EditText view, Context ac) {
        InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // 收起键盘
    static public void hideKeyboard(Activity activity) throws Exception {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new View that is not attached to any window stands in, and its
        // window token is null.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
