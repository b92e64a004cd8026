/*
 * Foreground service that keeps an ongoing, silent notification up while the app runs. Each start
 * command builds and posts the notification and schedules startForeground on the main thread
 * shortly after; removal of the app's task stops the service and marks it so that onDestroy, after
 * dropping the notification, also calls exitApp. The service cannot be bound and is not restarted
 * by the system after being killed.
 */
package com.allania.lvs.connect.broadcase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.WearUtils;

//保证app调用前台服务5s内调用 startForeground()
public class CamApiService  extends Service
{
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    public Notification notification;
    /**
     * One id is shared by notify, startForeground and cancel, so they all act on the same
     * notification.
     */
    public final int notificationId = 1331;
    /**
     * Set only by onTaskRemoved and cleared on each start command or once onDestroy acts on it.
     */
    public boolean taskRemoved = false;
    public Handler handler = new Handler(Looper.getMainLooper());


    public final void cancelNotification()
    {
        // stopForeground(true) drops the foreground state and its notification; the manager cancel
        // afterwards also clears the copy posted with notify, and its exceptions are only printed.
        stopForeground(true);
        Log.d("CamApiService", "cancelNotification: ");
        try
        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void showNotification()
    {

        // Any exception here is printed and swallowed, so a failure before the end also skips
        // scheduleForeground.
        try
        {

                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Intent startIntent1 = new Intent(WearUtils.application, MainActivity.class);
                startIntent1.setAction("com.allania.lvs.connect.NOTIFICATION_SYNC");

                // Request code 0 with FLAG_UPDATE_CURRENT means each call reuses and updates the
                // same PendingIntent; FLAG_IMMUTABLE keeps receivers from altering it.
                PendingIntent pi = PendingIntent.getActivity(this, 0, startIntent1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                // Channels exist only from API 26; older devices are silenced through builder
                // settings instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("com.allania.lvs.connect.camApi", "ConnectNotificationCamApi", android.app.NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setDescription(getString(R.string.app_name));

                    notificationChannel.enableLights(false);
                    notificationChannel.enableVibration(false);
                    notificationChannel.setShowBadge(false);
                    notificationChannel.setSound(null, null);

                    notificationManager.createNotificationChannel(notificationChannel);
                    // setChannelId later replaces the channel id given to this constructor with
                    // the id of the channel created above.
                    notificationBuilder = new NotificationCompat.Builder(this, "CamAipService")
                            .setSmallIcon(R.mipmap.startup_logo)
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setWhen(System.currentTimeMillis())
                            .setContentIntent(pi)
                            .setPriority(Notification.PRIORITY_MAX)

                            .setTicker(getString(R.string.app_name))
                            .setOngoing(true)

                            .setChannelId(notificationChannel.getId()).setContentTitle("The Allania Service is running");
                } else {
                    // Without channels, the zero vibration pattern, null sound and onlyAlertOnce
                    // keep repeated updates silent.
                    notificationBuilder = new NotificationCompat.Builder(this,"CamAipService")
                            .setSmallIcon(R.mipmap.notif_launcher)
                            .setColor(getResources().getColor(R.color.orgy_background_color))
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setWhen(System.currentTimeMillis())
                            .setContentIntent(pi)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setTicker(getString(R.string.app_name))
                            .setOnlyAlertOnce(true)
                            .setVibrate(new long[]{0}) //设置为0-震动不生效
                            .setSound(null)
                            .setOngoing(true)
                            .setContentTitle("The Allania Service is running");
                }
                // Stored in a field because the delayed startForeground reads it when it runs, not
                // when it is scheduled.
                notification = notificationBuilder.build();
                notificationManager.notify(notificationId,notification);
                scheduleForeground();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    public final synchronized void scheduleForeground()
    {
        // Clearing every pending callback first means rapid repeated starts collapse into one
        // startForeground call, made 16 ms after the last.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startForeground(notificationId,notification);
            }
        },16);
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("CamApiService", "onDestroy.");
        cancelNotification();
        Log.d("CamApiService","isTaskRemoved. isTaskRemoved="+taskRemoved);
        // The flag is reset before exitApp so the exit is triggered once per task removal.
        if (taskRemoved){
            taskRemoved = false;
            com.allania.lvs.connect.util.MyApplication.exitApp();
        }


    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A fresh start clears any earlier task-removal mark, so destroy alone will not exit the
        // app.
        taskRemoved = false;
        showNotification();
        return START_NOT_STICKY;
    }



    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("CamApiService","vCardService onTaskRemoved.");
        super.onTaskRemoved(rootIntent);
        // The flag must be set before stopSelf so that onDestroy sees it and exits the app.
        taskRemoved = true;
        stopSelf();
    }
}
