/*
 * Looks up the toy by address on create and finishes at once if it is unknown. The start button
 * then runs startUpdate, which checks the update URL and both battery levels, sets running, and
 * calls download. download fetches the file into the cache on an OkHttp thread and returns to the
 * UI thread, where startDfu drops the app's own connection and starts DfuService with the file.
 * The progress listener, registered for this address in onCreate and removed in onDestroy, updates
 * the bar and text, clears the toy's pending update on success, and resets state through onFailed
 * on abort or error.
 */
package com.allania.lvs.connect.works.device;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allania.lvs.connect.BaseActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.util.WearUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Firmware update of one toy (extra "dfu_toy_address_Id"). The firmware file named by the toy's
 * update (DfuBean.url) is downloaded and sent to the toy with the Nordic DFU service. Both the toy
 * and the phone need at least MIN_BATTERY percent; the debug extras "toyBattery" and
 * "phoneBattery" replace the measured levels. "dfu_toy_iss43" tells that the toy is already in its
 * update mode, so the update is forced.
 */
public class ToyDfuActivity extends BaseActivity {

    /**
     * Percent; a level of exactly 20 passes and 19 fails.
     */
    public static final int MIN_BATTERY = 20;

    public String address;
    /**
     * Passed to setForceDfu in startDfu.
     */
    public boolean dfuInitiated;
    /**
     * -1 means no override; any value of 0 or more replaces the measured level, as with
     * phoneBattery.
     */
    public int toyBattery;
    public int phoneBattery;
    /**
     * Blocks a second startUpdate while one is in progress; cleared by onFailed, onDfuCompleted,
     * and startDfu when the screen is finishing.
     */
    public boolean running = false;

    public TextView tvTitle;
    public TextView tvStatus;
    public TextView tvPercent;
    public TextView tvStart;
    public ProgressBar pbDfu;

    public final DfuProgressListener dfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            showStatus(getString(R.string.dfu_updating));
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            showProgress(percent);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            running = false;
            // Clearing the pending update means a later startUpdate stops at the missing-update
            // check.
            Toy toy = application.getBtWork().getToy(address);
            if (toy != null) {
                toy.setUpdateDfu(null);
            }
            showProgress(100);
            showStatus(getString(R.string.dfu_success));
            // The start button is hidden after success, so this screen cannot start a second
            // update.
            tvStart.setVisibility(View.GONE);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            onFailed();
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            onFailed();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_toy_dfu);
        tvTitle = findViewById(R.id.tv_title);
        tvStatus = findViewById(R.id.tv_dfu_status);
        tvPercent = findViewById(R.id.tv_dfu_percent);
        tvStart = findViewById(R.id.tv_dfu_start);
        pbDfu = findViewById(R.id.pb_dfu);
        // The bar counts in percent, matching the 0 to 100 values from the DFU listener.
        pbDfu.setMax(100);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            address = extras.getString("dfu_toy_address_Id");
            dfuInitiated = extras.getBoolean("dfu_toy_iss43", false);
            toyBattery = extras.getInt("toyBattery", -1);
            phoneBattery = extras.getInt("phoneBattery", -1);
        }
        // An empty or missing address skips the lookup and finishes the same way as an unknown
        // toy.
        Toy toy = WearUtils.isEmpty(address) ? null : application.getBtWork().getToy(address);
        if (toy == null) {
            finish();
            return;
        }
        tvTitle.setText(toy.getSimpleName());
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate();
            }
        });
        // Registered for this address only, so events for other devices are not delivered here.
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener, address);
    }

    @Override
    public void onDestroy() {
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
        super.onDestroy();
    }

    public int getPhoneBattery() {
        if (phoneBattery >= 0) {
            return phoneBattery;
        }
        // A null receiver reads the last sticky battery broadcast without registering anything.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            // When the level cannot be read, the phone counts as full, so this check does not
            // block the update.
            return 100;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return 100;
        }
        // Scales to percent; e.g. level 45 of scale 50 gives 90.
        return level * 100 / scale;
    }

    public final void startUpdate() {
        if (running) {
            return;
        }
        Toy toy = application.getBtWork().getToy(address);
        // Without a pending update or its URL there is nothing to download; the failure text is
        // shown and running stays false.
        if (toy == null || toy.getUpdateDfu() == null || WearUtils.isEmpty(toy.getUpdateDfu().getUrl())) {
            showStatus(getString(R.string.dfu_failed));
            return;
        }
        // The toy level comes from the extra when one was given, otherwise from the toy.
        int toyLevel = toyBattery >= 0 ? toyBattery : toy.getBattery();
        if (toyLevel < MIN_BATTERY) {
            showStatus(getString(R.string.dfu_toy_battery_low));
            return;
        }
        if (getPhoneBattery() < MIN_BATTERY) {
            showStatus(getString(R.string.dfu_phone_battery_low));
            return;
        }
        // Set before the asynchronous download, so repeated taps are ignored; the button is
        // disabled as well.
        running = true;
        tvStart.setEnabled(false);
        showProgress(0);
        showStatus(getString(R.string.dfu_downloading));
        download(toy.getUpdateDfu().getUrl());
    }

    public final void download(final String url) {
        // Files go to the app cache under "dfu"; a file with the same name is overwritten.
        final File dir = new File(getCacheDir(), "dfu");
        dir.mkdirs();
        // The name is the last path segment without its query, e.g. "a/b/v2.zip?x=1" gives
        // "v2.zip"; a URL ending in "/" gives an empty name, so "firmware.zip" is used.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        final File file = new File(dir, WearUtils.isEmpty(name) ? "firmware.zip" : name);
        Request request = new Request.Builder().url(url).build();
        // OkHttp runs these callbacks on a background thread, so every UI step is posted with
        // runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean saved = false;
                try {
                    // A non-success status or a missing body counts as a failure, the same as an
                    // I/O error.
                    if (response.isSuccessful() && response.body() != null) {
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            // The whole body is read into memory before it is written.
                            out.write(response.body().bytes());
                        } finally {
                            out.close();
                        }
                        saved = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the response in every case, releasing its connection.
                    response.close();
                }
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            startDfu(file);
                        } else {
                            onFailed();
                        }
                    }
                });
            }
        });
    }

    // The app's own connection to the toy is closed first; the DFU service connects by itself.
    public final void startDfu(File file) {
        // If the screen is closing when the download ends, no update starts and running is
        // cleared.
        if (isFinishing()) {
            running = false;
            return;
        }
        Toy toy = application.getBtWork().getToy(address);
        if (application.getBtWork().isToyConnected(address)) {
            application.getBtWork().disconnectDevice(address);
        }
        showStatus(getString(R.string.dfu_updating));
        // The bond is not kept, and DFU is forced only when the extra reported the toy already in
        // its update mode.
        DfuServiceInitiator initiator = new DfuServiceInitiator(address)
                .setDeviceName(toy == null ? null : toy.getName())
                .setKeepBond(false)
                .setForceDfu(dfuInitiated)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        // A ".zip" name in any letter case selects the package format; any other name is sent as a
        // plain application image.
        if (file.getName().toLowerCase().endsWith(".zip")) {
            initiator.setZip(file.getAbsolutePath());
        } else {
            initiator.setBinOrHex(DfuService.TYPE_APPLICATION, file.getAbsolutePath());
        }
        initiator.start(this, DfuService.class);
    }

    /**
     * Also handles abort and error from the listener, re-enabling the button so the user can
     * retry.
     */
    public final void onFailed() {
        running = false;
        tvStart.setEnabled(true);
        showStatus(getString(R.string.dfu_failed));
    }

    public final void showStatus(String status) {
        tvStatus.setText(status);
    }

    public final void showProgress(int percent) {
        pbDfu.setProgress(percent);
        // E.g. 42 shows "42%".
        tvPercent.setText(percent + "%");
    }
}
