package com.allania.lvs.connect.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Activity whose text is laid out at font scale 1.0 whatever the system font size is.
 */
public class FontScaleActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(withDefaultFontScale(newBase));
    }

    static Context withDefaultFontScale(Context base) {
        Configuration configuration = base.getResources().getConfiguration();
        if (configuration.fontScale == 1.0f) {
            return base;
        }
        Configuration fixed = new Configuration(configuration);
        fixed.fontScale = 1.0f;
        return base.createConfigurationContext(fixed);
    }
}
