/*
 * Common screen base that keeps MyApplication informed about the foreground activity and about
 * background transitions. onCreate and onResume register this instance as current, onPause drops
 * any pending request, onStop records whether the whole app went to background, and the next
 * onResume logs event A0008 once and clears that flag. onDestroy releases the current-activity
 * reference and sets the getBtWork work state to 0, and every screen is locked to portrait.
 */
package com.allania.lvs.connect;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.allania.lvs.connect.util.FontScaleActivity;
import com.allania.lvs.connect.util.LogUtils;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;

public class BaseActivity extends FontScaleActivity {
    public MyApplication application;

    private void clearReferences() {
        Activity currActivity = MyApplication.getCurrentActivity();
        // Clears the reference only while it still points at this instance, so a newer activity
        // that registered before this one is destroyed stays current.
        if (currActivity != null && currActivity.equals(this)) {
            application.setCurrentActivity(null);
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(null);
        application = (MyApplication) getApplication();
        WearUtils.application = application;
        application.setCurrentActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        clearReferences();
        application.getBtWork().setWorkState(0);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        application.setPendingRequest(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(MyApplication.getCurrentActivity()!=null){
            Log.e("BaseActivity", "getCurrentActivity="+MyApplication.getCurrentActivity().getClass().getSimpleName());
        }


        application.setCurrentActivity(this);
        if ( application.isBackgrounded() ) {
            LogUtils.logEvent("A0008", "");
            application.setBackgrounded(false);

        }
    }

    @Override
    public void onStop() {
        super.onStop();

        boolean isBackground = application.isAppInBackground();
        application.setBackgrounded(isBackground);
    }

}
