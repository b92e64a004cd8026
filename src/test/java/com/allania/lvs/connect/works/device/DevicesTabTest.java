/*
 * Robolectric tests that drive the devices tab of MainActivity against simulated toys and vendor
 * services, checking the UI, the BtWork toy state, the commands each simulated toy received, the
 * requests the vendor API saw and the rows in the toy database. start() must run first in each
 * test: it prepares permissions, Bluetooth and location, makes sure the toy catalogue is loaded,
 * and sets the controller and activity fields that every helper reads. The helpers search(),
 * addBoth(), row() and holder() build on one another, and each waits through await(), which
 * advances the main looper until a condition holds. Process-wide state is shared between tests in
 * one JVM, such as the default event bus and the BtWork, DxBtUtils, DatabaseHelper and DaoUtils
 * singletons. closeEarlierScreens() and restart() reset those pieces so that earlier screens or
 * instances do not act in a later test.
 */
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
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allania.btservice.DxBtUtils;
import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.AppTest;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.pin.ToyPinTipActivity;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.SPUtils;
import com.allania.lvs.connect.util.ToyStatusUtil;
import com.allania.lvs.connect.widget.F01NoticePop;
import com.allania.lvs.connect.widget.F01ReadyNoticePop;
import com.xtremeprog.sdk.ble.BleService;
import com.allania.lvs.connect.adapter.SearchingToyAdapter;
import com.allania.lvs.connect.adapter.ToysAdapter;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.dao.DatabaseHelper;
import com.xtremeprog.sdk.ble.ToyBle;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.StandIns;
import standin.VendorApiServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class DevicesTabTest extends AppTest {
    /**
     * The two toy addresses used throughout; the vendor API and the remote protocol key them
     * without colons, in upper case (0082059AD3BD) or lower case (0082059ad401), as the assertions
     * below show.
     */
    static final String C11 = "00:82:05:9A:D3:BD";
    static final String F36 = "00:82:05:9A:D4:01";

    /**
     * Set by start() and torn down by closeScreen() and restart(); it stays null until the first
     * start(), and closeScreen() checks for that.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    MainActivity start() {
        return start(true);
    }

    /**
     * Pass false to begin with Bluetooth off, as bannerTurnsBluetoothOn does, so the tab shows its
     * banner.
     */
    MainActivity start(boolean bluetoothOn) {
        closeEarlierScreens();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, adapter state and GPS are set before the activity is built, because setup()
        // below runs creation at once and reads them.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // an earlier app of this JVM may have left a newer catalogue version (static state): the
        // toy catalogue is asked for as a first start does
        if (Toy.toyConfigBean.stream().noneMatch(b -> "f".equals(b.getType()))) {
            Toy.ConfigVersion = 1;
            ((MyApplication) app).loadToyConfig();
            // If the load finishes later than the call, this polls until an entry of type "f" is
            // present, and fails after await's round limit.
            await("toy catalogue", () -> Toy.toyConfigBean.stream().anyMatch(b -> "f".equals(b.getType())));
        }
        // setup() takes the activity through create, start and resume; idling the looper then runs
        // posted work so the fragments are ready for the helpers.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Screens that earlier tests of this JVM left open still listen on the shared event bus (and
     * make themselves the current activity when they hear of a toy): they stop listening here.
     */
    @SuppressWarnings("unchecked")
    static void closeEarlierScreens() {
        try {
            // Reads EventBus's private typesBySubscriber map, whose keys are the registered
            // subscribers; a renamed field surfaces as the AssertionError below.
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            // The keys are copied into a list first, because unregister removes entries from this
            // same map, and removing them while iterating its key set would throw
            // ConcurrentModificationException.
            for (Object s : new ArrayList<>(((Map<Object, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
                // Only fragments and activities are unregistered; other subscribers, such as
                // singletons, keep listening.
                if (s instanceof Fragment || s instanceof android.app.Activity) {
                    EventBus.getDefault().unregister(s);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void closeScreen() {
        // A test that failed before start() leaves controller null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Polls a condition, checking it before each round, so a condition that already holds returns
     * without idling. Rounds 0 to 1000 run before the limit, which is 1001 rounds: about 50 s of
     * looper time and at least about 10 s of real time.
     */
    static void await(String what, BooleanSupplier condition) {
        // counted in rounds: the looper's clock advances 50 ms a round, the real one at least 10 ms
        for (int round = 0; !condition.getAsBoolean(); round++) {
            if (round > 1000) {
                throw new AssertionError("timed out waiting: " + what);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                // The real sleep gives work on other threads wall-clock time; idling the looper
                // alone does not advance it.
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
        // Tapping the add button shows searchFragment; the await then waits until its list adapter
        // holds two toys.
        devices().addFragment.ivAddDevices.performClick();
        ShadowLooper.idleMainLooper();
        SearchDevicesFragment search = devices().searchFragment;
        await("two toys found", () -> search.lvToyList.getAdapter().getCount() == 2);
        return search;
    }

    /** Search, keep both toys picked, stop: both are added and connect. */
    void addBoth() {
        // No row is unticked first, so both found toys are still picked when the search is
        // stopped.
        search().listBoomAction.performClick();
        ShadowLooper.idleMainLooper();
        await("both connected", () -> BtWork.getInstance().isToyConnected(C11) && BtWork.getInstance().isToyConnected(F36));
    }

    ToysAdapter rows() {
        return devices().existFragment.toysAdapter;
    }

    /**
     * Builds a new view with a null convertView on each call, so the ViewHolder reflects the toy's
     * current state rather than an on-screen row. Returns null when no row has the address, and
     * holder() then throws NullPointerException.
     */
    View row(String address) {
        ListView list = devices().existFragment.existList;
        for (int i = 0; i < rows().getCount(); i++) {
            if (address.equals(rows().getItem(i).getAddress())) {
                return rows().getView(i, null, list);
            }
        }
        return null;
    }

    ToysAdapter.ViewHolder holder(String address) {
        return (ToysAdapter.ViewHolder) row(address).getTag();
    }

    /** The app's process ends and starts again: the toys come back from the database. */
    void restart() throws Exception {
        // The order matters: the old BtWork is read before its instance field is cleared. Pending
        // messages on its link handler are dropped and its found-toy receiver is unregistered, so
        // the old instance stops acting. Both singletons are then nulled so getInstance() builds
        // fresh ones, and init() plus start() load them as a new process would.
        controller.pause().stop().destroy();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        BtWork old = BtWork.getInstance();
        old.linked.handler.removeCallbacksAndMessages(null);
        app.unregisterReceiver(old.dxBtUtils.foundToyLogs.receiver);
        ToyBle.reload();
        BtWork.instance = null;
        // DxBtUtils.instance is not reachable directly, so reflection sets it to null.
        Field utils = DxBtUtils.class.getDeclaredField("instance");
        utils.setAccessible(true);
        utils.set(null, null);
        BtWork.getInstance().init(app);
        start();
    }

    /**
     * Drains started intents and skips those without a component, which are implicit requests to
     * the system. Returns the first intent that names an activity class, or null once the queue is
     * empty.
     */
    Intent nextActivity(android.app.Activity from) {
        Intent next;
        do {
            next = Shadows.shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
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
        // The battery value is awaited on the toy object first; the row built afterwards must then
        // show the battery view.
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
        // The saved toys are looked up by the app's default user, so both added toys must be
        // stored under that user.
        assertEquals(2, DaoUtils.getToyDao().findByEmail(activity.app.getDefaultUser()).size());
    }

    @Test
    public void renamedToyShowsItsNameAfterARestart() throws Exception {
        start();
        addBoth();
        holder(C11).listItemToyRename.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_value)).setText("Bedside");
        dialog.findViewById(R.id.done).performClick();
        // The vendor keeps the nickname under the upper-case address without colons.
        await("nickname stored by the vendor", () -> "Bedside".equals(StandIns.api.nickNames().get("0082059AD3BD")));

        restart();
        // After restart() the list is rebuilt from the database; holder() is read only once both
        // rows are back.
        await("toys restored", () -> rows().getCount() == 2);
        assertEquals("(Bedside", holder(C11).toyDefindName.getText().toString());
        assertEquals(View.GONE, holder(F36).toyDefindName.getVisibility());
    }

    @Test
    public void longPressRemovesTheToy() {
        start();
        addBoth();
        ListView list = devices().existFragment.existList;
        // With two rows, F36 is at 0 if the first item is F36, and at 1 otherwise; this copes with
        // either list order.
        int position = rows().getItem(0).getAddress().equals(F36) ? 0 : 1;
        View view = rows().getView(position, null, list);
        // The long-click listener is called directly, with the row's position as its id.
        list.getOnItemLongClickListener().onItemLongClick(list, view, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString()
                .contains(((ToysAdapter.ViewHolder) view.getTag()).toyName.getText()));
        dialog.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(BtWork.getInstance().getToy(F36));
        await("link closed", () -> !ToyBle.toy(F36).connected);
        assertEquals(1, rows().getCount());
        assertEquals(1, DaoUtils.getToyDao().findByEmail(activity.app.getDefaultUser()).size());
        // The unbind request path uses the lower-case address without colons.
        await("unbound at the vendor", () -> !StandIns.api.requests("/toy/unbind/0082059ad401").isEmpty());
    }

    @Test
    public void deselectDisconnectsAndSelectingAPinToyOpensThePinTip() {
        start();
        addBoth();
        Toy toy = BtWork.getInstance().getToy(C11);
        // The first tap on a connected, selected toy deselects it and closes its link.
        holder(C11).toySearchItemCheckSwitch.performClick();
        await("disconnected", () -> !ToyBle.toy(C11).connected);
        assertFalse(toy.isSelect());
        assertEquals(View.GONE, holder(C11).listItemToyBattery.getVisibility());

        // a toy whose advertised identifier does not carry its own MAC pairs by PIN
        toy.setUuid("0000fff0-0000-1000-8000-00805f9b34fb");
        // Cleared so that nextActivity sees only the intent started by the next tap.
        Shadows.shadowOf(activity).clearNextStartedActivities();
        holder(C11).toySearchItemCheckSwitch.performClick();
        Intent pin = nextActivity(activity);
        assertEquals(ToyPinTipActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(C11, pin.getStringExtra("toyId"));
        // Opening the PIN screen leaves the toy unselected.
        assertFalse(toy.isSelect());

        // Removing the uuid restores the plain path, so the third tap selects the toy and
        // reconnects it.
        toy.setUuid(null);
        holder(C11).toySearchItemCheckSwitch.performClick();
        assertTrue(toy.isSelect());
        await("connected again", () -> ToyBle.toy(C11).connected);
    }

    @Test
    public void aToyThatNeverConnectsCanBeRetried() {
        start();
        addBoth();
        Toy toy = BtWork.getInstance().getToy(C11);
        // the toy goes out of range and has been tried for long
        ToyBle.SimToy sim = ToyBle.toys().get(C11);
        BleService.getBle(activity).disconnect(C11);
        // Taken out of the toy map, the toy can no longer be reached, so reconnect attempts fail.
        ToyBle.toys().remove(C11);
        await("link lost", () -> toy.getStatus() == -1);
        // The retry counters are set directly instead of waiting for real attempts; the await then
        // polls until connect type 3 appears, and the row shows its error panel.
        toy.setConnectTryNumb(59);
        toy.setConnectScanTime(1);
        await("failed", () -> toy.getConnectType() == 3);
        ToysAdapter.ViewHolder holder = holder(C11);
        assertEquals(View.VISIBLE, holder.rlErrorB0011.getVisibility());

        // Put back before the retry tap, so the new attempt finds the toy.
        ToyBle.toys().put(C11, sim);
        holder.tvErrorB0011Restart.performClick();
        await("connected after the retry", () -> sim.connected);
        assertEquals(0, toy.getConnectType());
        assertEquals(View.GONE, holder(C11).rlErrorB0011.getVisibility());
    }

    @Test
    public void updateCheckAsksTheVendorAndOffersTheFirmware() {
        start();
        addBoth();
        // addBoth may already have asked for updates, so the count is taken here; the later await
        // expects exactly two more, one per toy.
        int earlier = StandIns.api.requests("/app/getUpdate/dfu").size();
        // a later search sees the added toys online: their firmware is checked
        devices().existFragment.listBottomAction.performClick();
        await("update found", () -> BtWork.getInstance().getToy(C11).getUpdateDfu() != null);
        await("both checked", () -> StandIns.api.requests("/app/getUpdate/dfu").size() == earlier + 2
                && BtWork.getInstance().getToy(F36).getIsDfuEnd() == 0);
        // The request whose v parameter starts with "C" is the one for the C11 toy.
        VendorApiServer.Request asked = StandIns.api.requests("/app/getUpdate/dfu").stream()
                .filter(r -> r.param("v").startsWith("C")).findFirst().get();
        assertEquals("C:11:0082059AD3BD;", asked.param("v"));
        assertNull(BtWork.getInstance().getToy(F36).getUpdateDfu());
        // Stopping the search returns to the toy list, whose rows then show the update icon.
        devices().searchFragment.listBoomAction.performClick();
        ShadowLooper.idleMainLooper();

        ToysAdapter.ViewHolder holder = holder(C11);
        assertEquals(View.VISIBLE, holder.iconToyUpdate.getVisibility());
        assertEquals(View.GONE, holder(F36).iconToyUpdate.getVisibility());
        Shadows.shadowOf(activity).clearNextStartedActivities();
        holder.iconToyUpdate.performClick();
        Intent open = nextActivity(activity);
        assertEquals(ToyDfuActivity.class.getName(), open.getComponent().getClassName());

        // The update screen is built from the intent that the icon tap started.
        ToyDfuActivity dfu = Robolectric.buildActivity(ToyDfuActivity.class, open).setup().get();
        // a toy low on battery is not updated
        BtWork.getInstance().getToy(C11).setBattery(10);
        dfu.tvStart.performClick();
        assertEquals(activity.getString(R.string.dfu_toy_battery_low), dfu.tvStatus.getText().toString());
        BtWork.getInstance().getToy(C11).setBattery(85);
        dfu.tvStart.performClick();
        // A one-element array lets the lambda keep the found intent. Each poll drains started
        // services, ignores any that is not DfuService, and stops at the first match.
        Intent[] started = new Intent[1];
        await("firmware handed to the DFU service", () -> {
            for (Intent i; started[0] == null && (i = Shadows.shadowOf(dfu).getNextStartedService()) != null; ) {
                started[0] = DfuService.class.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return started[0] != null;
        });
        Intent service = started[0];
        assertEquals(C11, service.getStringExtra(no.nordicsemi.android.dfu.DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The intent must point at a firmware file that exists and is not empty.
        assertTrue(new java.io.File(service.getStringExtra(no.nordicsemi.android.dfu.DfuBaseService.EXTRA_FILE_PATH)).length() > 0);
        assertFalse(ToyBle.toy(C11).connected);
    }

    @Test
    public void f01ToyShowsItsFirstNoticeAndItsReadiness() {
        start();
        addBoth();
        // The notice counter reaching 1 shows the first F01 notice was shown; the dialog check
        // follows.
        await("first F01 notice", () -> SPUtils.getInt(SPUtils.KEY_F01_NOTICE) == 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof F01NoticePop);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await("mode read", () -> BtWork.getInstance().getToy(F36).isF01IsReady());
        ToysAdapter.ViewHolder holder = holder(F36);
        assertEquals(View.VISIBLE, holder.toy_ready.getVisibility());
        assertEquals(activity.getString(R.string.f01_ready), holder.toy_ready.getText().toString());
        // Tapping the ready label opens the readiness notice dialog.
        holder.toy_ready.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof F01ReadyNoticePop);
    }

    @Test
    public void bannerTurnsBluetoothOn() {
        start(false);
        View banner = devices().bluetoothLayout;
        assertEquals(View.VISIBLE, banner.getVisibility());
        Shadows.shadowOf(activity).clearNextStartedActivities();
        banner.performClick();
        ShadowLooper.idleMainLooper();
        Intent ask = Shadows.shadowOf(activity).getNextStartedActivity();
        // Other activity intents started by the tap are skipped until the request to enable
        // Bluetooth.
        while (ask != null && !BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(ask.getAction())) {
            ask = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(ask);
        // the user agrees: the system turns Bluetooth on and says so
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The tab reacts to the state broadcast, so it is sent by hand after the adapter state is
        // changed.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void onlyThePickedToyIsAdded() {
        start();
        SearchDevicesFragment search = search();
        ListView list = search.lvToyList;
        // Same choice as in longPressRemovesTheToy: the position of F36, whichever list order.
        int position = ((Toy) list.getAdapter().getItem(0)).getAddress().equals(F36) ? 0 : 1;
        View row = list.getAdapter().getView(position, null, list);
        ((SearchingToyAdapter.ViewHolder) row.getTag()).toySearchItemCheckSwitch.setChecked(false);
        search.listBoomAction.performClick();
        ShadowLooper.idleMainLooper();
        await("picked toy connected", () -> ToyBle.toy(C11).connected);
        // Only C11 is added: F36 gets no toy object, no link, no list row and no database row.
        assertNull(BtWork.getInstance().getToy(F36));
        assertFalse(ToyBle.toy(F36).connected);
        assertEquals(1, rows().getCount());
        assertEquals(1, DaoUtils.getToyDao().findByEmail(activity.app.getDefaultUser()).size());
    }

    /**
     * A device in range whose name is letters and a long number ("LVS-C99999999999") and which
     * advertises no device type is passed over: the search goes on and lists the toys.
     */
    @Test
    public void searchPassesOverADeviceNamedWithALongNumber() throws Exception {
        // Address of the extra device placed ahead of the two toys.
        String odd = "00:82:05:9A:D4:77";
        java.io.File toys = java.io.File.createTempFile("toys", ".json");
        toys.deleteOnExit();
        // Reads the default toys file; replaceFirst on the first "[" inserts the extra entry at
        // the head of the JSON array, so that device is reported first.
        String inRange = new String(java.nio.file.Files.readAllBytes(new java.io.File(ToyBle.DEFAULT_TOYS_FILE).toPath()), "UTF-8");
        // heard first; its manufacturer data (":0:<mac>;", no type letters) is no device type
        java.nio.file.Files.write(toys.toPath(), inRange.replaceFirst("\\[", "[{\"name\": \"LVS-C99999999999\", \"address\": \""
                + odd + "\", \"type\": \"\", \"version\": 0},").getBytes("UTF-8"));
        // The property points the simulated toys at the temp file, and reload() applies it before
        // start().
        System.setProperty(ToyBle.TOYS_PROPERTY, toys.getPath());
        ToyBle.reload();
        try {
            start();
            search();
            // The scan log records the device, yet no scanned toy is made for it, while both real
            // toys still are.
            assertTrue(BtWork.getInstance().dxBtUtils.foundToyLogs.foundToys.containsKey(odd));
            assertNull(BtWork.getInstance().getScannedToy(odd));
            assertNotNull(BtWork.getInstance().getScannedToy(C11));
            assertNotNull(BtWork.getInstance().getScannedToy(F36));
        } finally {
            System.clearProperty(ToyBle.TOYS_PROPERTY);
        }
    }

    /** A search row used again for the other toy (the list scrolled) leaves the first toy's choice alone. */
    @Test
    public void aSearchRowShownForAnotherToyKeepsTheFirstToysChoice() {
        start();
        SearchDevicesFragment search = search();
        ListView list = search.lvToyList;
        SearchingToyAdapter adapter = search.toyAdapter;
        int position = adapter.getItem(0).getAddress().equals(F36) ? 0 : 1;
        // Builds F36's row and unticks it, so F36 is unpicked before the row is reused.
        View row = adapter.getView(position, null, list);
        SearchingToyAdapter.ViewHolder holder = (SearchingToyAdapter.ViewHolder) row.getTag();
        holder.toySearchItemCheckSwitch.setChecked(false);
        assertFalse(BtWork.getInstance().getScannedToy(F36).isSelect());

        // The convert view passed in is returned for the other toy. Rebinding its switch to C11's
        // ticked state must not change F36's choice, and C11 stays picked.
        assertEquals(row, adapter.getView(1 - position, row, list));
        assertTrue(holder.toySearchItemCheckSwitch.isChecked());
        assertFalse(BtWork.getInstance().getScannedToy(F36).isSelect());
        assertTrue(BtWork.getInstance().getScannedToy(C11).isSelect());
    }

    /** A command of the toy-status protocol, as a page sends it over the local WebSocket. */
    static void remote(String event, String data) {
        // Wraps the command twice: an outer type "101" message whose data has type "toyStatus",
        // holding the event and optionally its data. With null data the "data" key is left out.
        // For example, remote("switch-search-toy", "{\"id\":\"x\"}") sends
        // ..."event":"switch-search-toy","data":{"id":"x"}}}}. Idling the looper then runs the
        // work the message posted.
        ToyStatusUtil.getInstance().onLocalMessage(null, "{\"type\":\"101\",\"data\":{\"type\":\"toyStatus\",\"data\":{\"event\":\""
                + event + "\"" + (data != null ? ",\"data\":" + data : "") + "}}}");
        ShadowLooper.idleMainLooper();
    }

    /** start-search-toy starts the search of the "Add toys" button (add screen and toy list); found toys go by their id. */
    @Test
    public void remoteSearchStartsLikeTheAddButtonAndPicksFoundToysById() {
        start();
        remote("start-search-toy", null);
        SearchDevicesFragment search = devices().searchFragment;
        await("two toys found", () -> search.lvToyList.getAdapter().getCount() == 2);
        // The search map is keyed by lower-case addresses without colons, the ids that
        // switch-search-toy uses.
        assertEquals(new HashSet<>(Arrays.asList("0082059ad3bd", "0082059ad401")), ToyStatusUtil.getInstance().getSearchToyMap().keySet());
        remote("switch-search-toy", "{\"id\":\"0082059ad401\",\"select\":false}");
        assertFalse(BtWork.getInstance().getScannedToy(F36).isSelect());
        search.listBoomAction.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(devices().existFragment.isHidden());
        // from the toy list too
        remote("start-search-toy", null);
        // The second start-search-toy comes while the toy list is showing; it must bring up the
        // searching view in the tab.
        assertEquals(View.VISIBLE, devices().getView().findViewById(R.id.fragment_searching_center).getVisibility());
    }

    /** An update over a database of version 1 or 2 (without the tables and columns that the upgrade steps add) keeps its toy. */
    @Test
    public void databaseOfVersionOneOrTwoUpgradesWithItsToy() throws Exception {
        start();
        // Version 2 differs from version 1 only by the enabled column of tb_website.
        for (int version = 1; version <= 2; version++) {
            // The helper is closed before the file is deleted and rebuilt with the old schema.
            DatabaseHelper.getHelper().close();
            java.io.File file = activity.getDatabasePath("lvsconnect.db");
            SQLiteDatabase.deleteDatabase(file);
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            db.execSQL("create table tb_toy (id VARCHAR primary key, created VARCHAR, address VARCHAR, name VARCHAR, type VARCHAR, deviceType VARCHAR, email VARCHAR, version INTEGER)");
            db.execSQL("create table tb_website (id VARCHAR primary key, created VARCHAR, platform VARCHAR, scanMessage VARCHAR, scanType INTEGER, uid VARCHAR, userName VARCHAR, token VARCHAR, selected INTEGER"
                    + (version == 2 ? ", enabled INTEGER default 1)" : ")"));
            db.execSQL("create table tb_toy_rename (id VARCHAR primary key, created VARCHAR, email VARCHAR, name VARCHAR, address VARCHAR)");
            db.execSQL("create table tb_toy_type (id VARCHAR primary key, created VARCHAR, address VARCHAR, type VARCHAR)");
            // A single toy for the default user, so exactly one row should come back after the
            // upgrade.
            db.execSQL("insert into tb_toy (id, address, name, type, deviceType, email, version) values (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{C11, C11, "Toy", Toy.generateType("c"), "C:11:0082059AD3BD;", activity.app.getDefaultUser(), 11});
            // Stamping the old version makes the next open treat the file as outdated and run the
            // upgrade steps.
            db.setVersion(version);
            db.close();
            // the next process opens the file anew
            for (Class<?> c : new Class<?>[]{DatabaseHelper.class, DaoUtils.class}) {
                for (Field f : c.getDeclaredFields()) {
                    // Only static, non-final, non-primitive fields are nulled: Field.set cannot
                    // put null into a primitive, and it rejects final fields. Clearing the cached
                    // helpers and DAOs makes the next use open the file anew.
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            restart();
            await("toy restored from version " + version, () -> rows().getCount() == 1);
            // After the upgrade the file reports schema version 14.
            assertEquals(14, DatabaseHelper.getHelper().getReadableDatabase().getVersion());
        }
    }
}
