package com.allania.lvs.connect.widget;

/**
 * Builds a NewCommonDialog from its Builder.
 */
public class DialogFactory {

    public static NewCommonDialog create(NewCommonDialog.Builder builder) {
        NewCommonDialog dialog = new NewCommonDialog();
        dialog.init(builder);
        return dialog;
    }
}
