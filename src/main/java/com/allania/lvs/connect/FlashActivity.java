/*
 * Waits one second on a main-thread Handler, then starts MainActivity and copies the launch
 * Intent's data URI and extras into it, so whatever this activity was opened with reaches
 * MainActivity. The pending callback is removed in onDestroy, so it cannot fire once the activity
 * is gone.
 */
package com.allania.lvs.connect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: shows the splash (layout system_flash) for a moment, then opens MainActivity with the
 * data and extras it was started with, and finishes.
 */
public class FlashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before openMain runs.
     */
    public static final long SPLASH_DELAY = 1000;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable openMain = new Runnable() {
        @Override
        public void run() {
            // The activity may already be finishing, for example if the user left during the
            // splash; then no second screen is started.
            if (isFinishing()) {
                return;
            }
            Intent intent = new Intent(FlashActivity.this, MainActivity.class);
            Intent launch = getIntent();
            if (launch != null) {
                if (launch.getData() != null) {
                    intent.setData(launch.getData());
                }
                if (launch.getExtras() != null) {
                    intent.putExtras(launch.getExtras());
                }
            }
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_flash);
        handler.postDelayed(openMain, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Without this removal, openMain could still run after the activity is destroyed and start
        // MainActivity anyway.
        handler.removeCallbacks(openMain);
        super.onDestroy();
    }
}
