package com.allania.lvs.connect;

import com.allania.lvs.connect.util.Helper_SharedPreferences;

/**
 * Switch for the simple (new protocol) demo toys. The state is kept in the preferences; while it
 * is off, stored simple toys are not restored and the ones in the toy list are removed.
 */
public class SimpleToy {

    public static final String KEY_SIMPLE_TOY_STATE = "simple_toy_state";

    public MainActivity mainActivity;

    public SimpleToy(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public static boolean isEnabled() {
        return Helper_SharedPreferences.readInt(KEY_SIMPLE_TOY_STATE) == 1;
    }

    public void setState(int state) {
        Helper_SharedPreferences.saveInt(KEY_SIMPLE_TOY_STATE, state);
        if (state != 1 && mainActivity != null && mainActivity.app != null) {
            mainActivity.app.getBtWork().removeSimpleToys();
        }
    }
}
