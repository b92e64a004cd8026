package com.allania.lvs.connect.works.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.adapter.ToysAdapter;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.dao.DaoUtils;
import com.xtremeprog.sdk.ble.ToyBle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class DevicesTabTest extends AppTest {
    static final String C11 = "00:82:05:9A:D3:BD";
    static final String F36 = "00:82:05:9A:D4:01";

    ActivityController<MainActivity> controller;
    MainActivity activity;

    MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: " + what);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    DevicesFragment devices() {
        return activity.devicesFragment;
    }

    /** Search from the add screen: the stand-in's two toys are listed. */
    SearchDevicesFragment search() {
        devices().addFragment.ivAddDevices.performClick();
        ShadowLooper.idleMainLooper();
        SearchDevicesFragment search = devices().searchFragment;
        await("two toys found", () -> search.lvToyList.getAdapter().getCount() == 2);
        return search;
    }

    /** Search, keep both toys picked, stop: both are added and connect. */
    void addBoth() {
        search().listBoomAction.performClick();
        ShadowLooper.idleMainLooper();
        await("both connected", () -> BtWork.getInstance().isToyConnected(C11) && BtWork.getInstance().isToyConnected(F36));
    }

    ToysAdapter rows() {
        return devices().existFragment.toysAdapter;
    }

    View row(String address) {
        ListView list = devices().existFragment.existList;
        for (int i = 0; i < rows().getCount(); i++) {
            if (address.equals(rows().getItem(i).getAddress())) {
                return rows().getView(i, null, list);
            }
        }
        return null;
    }

    @Test
    public void searchListsTheToysInRange() {
        start();
        SearchDevicesFragment search = search();
        assertEquals(View.VISIBLE, search.getView().getVisibility());
        assertEquals(2, BtWork.getInstance().getFoundToys().size());
        assertNotNull(BtWork.getInstance().getScannedToy(C11));
        assertNotNull(BtWork.getInstance().getScannedToy(F36));
    }

    @Test
    public void addedToysConnectShowTheirBatteryAndGetTheConnectVibration() {
        start();
        addBoth();
        assertFalse(devices().existFragment.isHidden());
        await("battery shown", () -> BtWork.getInstance().getToy(C11).getBattery() == 85);
        ToysAdapter.ViewHolder holder = (ToysAdapter.ViewHolder) row(C11).getTag();
        assertEquals(View.VISIBLE, holder.listItemToyBattery.getVisibility());
        // the short vibration on connect: a level, then 0
        await("vibration", () -> ToyBle.toy(C11).received.contains("Vibrate:0;"));
        assertTrue(ToyBle.toy(C11).received.contains("Vibrate:6;"));
        assertTrue(ToyBle.toy(C11).received.contains("GetLight;"));
        // the F01-like toy with firmware 36 gets the delay setting and a mode query instead
        await("F36 setup", () -> ToyBle.toy(F36).received.contains("setdly:1;"));
        assertTrue(ToyBle.toy(F36).received.contains("GetMode;"));
        assertEquals(2, DaoUtils.getToyDao().findByEmail(activity.app.getDefaultUser()).size());
    }
}
