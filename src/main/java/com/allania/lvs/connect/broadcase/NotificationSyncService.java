package com.allania.lvs.connect.broadcase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.allania.lvs.connect.MainActivity;

/**
 * Started with ACTION (extra "linkId" passed on), it brings the main screen back to the front.
 * The app's notifications (the CamApiService foreground one and the control-link one) open
 * MainActivity themselves: from Android 12 a service that a notification tap starts may not start
 * an activity.
 */
public class NotificationSyncService extends Service {
    public static final String ACTION = "com.allania.lvs.connect.NOTIFICATION_SYNC";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            Intent main = new Intent(this, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (intent.hasExtra("linkId")) {
                main.putExtra("linkId", intent.getStringExtra("linkId"));
            }
            startActivity(main);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
