/*
 * Keeps one shared registry of toys and routes Bluetooth scan, connection, battery and command
 * traffic between the low-level link in DxBtUtils and the rest of the app. Scan results enter
 * through onToyFound, which fills scannedToys and foundToys and may start a firmware-update check
 * for toys already in the registry. addToy moves toys into the toys list and the toysByAddress
 * map, and can store them through DaoUtils. Link callbacks arrive in onConnectStateChanged, which
 * updates toy status, queues follow-up queries and posts EventBus events. Sending is delegated to
 * the BtCommand, BtWaggle, BtLinked and BtBattery helpers, which all share this instance, and init
 * must run before any call that reads application.
 */
package com.allania.btservice.work;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.allania.btservice.DxBtUtils;
import com.allania.btservice.SmackConnection;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.DfuBean;
import com.allania.lvs.connect.bean.EventBusToyF01ModeEvent;
import com.allania.lvs.connect.bean.LogsFoundToy;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.ToyType;
import com.allania.lvs.connect.controlLink.IWaggleListener;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.dfu.ota.BtOTAUtils;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.socketio.LogManagerImpl;
import com.allania.lvs.connect.socketio.SocketIoUtil;
import com.allania.lvs.connect.util.AESUtil;
import com.allania.lvs.connect.util.DateUtils;
import com.allania.lvs.connect.util.InitUtils;
import com.allania.lvs.connect.util.LogLog;
import com.allania.lvs.connect.util.LogUtils;
import com.allania.lvs.connect.util.LogsByToy;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.QuackUtil;
import com.allania.lvs.connect.util.SPUtils;
import com.allania.lvs.connect.util.ToyStatusUtil;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.F01NoticePop;
import com.allania.lvs.connect.widget.LogWindow;
import com.xtremeprog.sdk.ble.IBle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BtWork {
    /**
     * Log tag used by the firmware-update callbacks in onToyFound.
     */
    public static final String TAG = "BtWork";
    /**
     * Lazily created by getInstance; the same object is returned on every later call.
     */
    public static BtWork instance;

    public MyApplication application;
    /**
     * Created on first cachePairedDevice call; until then getPairedDevice returns null for any
     * address.
     */
    public HashMap<String, BluetoothDevice> pairedDevices;
    /**
     * Created on first cachePendingDevice call; removePendingDevice and getPendingDevice treat a
     * null map as empty.
     */
    public HashMap<String, BluetoothDevice> pendingDevices;
    /**
     * Registered toys in insertion order; kept in step with toysByAddress by addToy, removeToy and
     * removeSimpleToys, and returned live by getToys.
     */
    public ArrayList<Toy> toys = new ArrayList<>();
    /**
     * Same toys as the list, keyed by address, for direct lookup from link callbacks.
     */
    public Map<String, Toy> toysByAddress = new HashMap<>();
    public Map<String, String> toyNames = new HashMap<>();
    /**
     * Toys seen during the current scan, keyed by address; only the first sighting of an address
     * creates an entry, and clearAll and resetScan empty it.
     */
    public Map<String, Toy> scannedToys = new HashMap<>();
    /**
     * Same scan toys as scannedToys in discovery order; cleared together with scannedToys.
     */
    public ArrayList<Toy> foundToys = new ArrayList<>();

    /**
     * 0 means no mode is active (isModeActive false) and 1 is single mode; setMode also refreshes
     * the linked helper.
     */
    public int mode = 0;
    /**
     * isConnected treats only the value 2 as connected.
     */
    public int connectState = 0;

    public DxBtUtils dxBtUtils = DxBtUtils.getInstance();
    /**
     * Helpers receive this instance at construction, so they share the registry fields above;
     * linked and command still need init() before use.
     */
    public BtLinked linked = new BtLinked(this);
    public BtCommand command = new BtCommand(this);
    public BtWaggle waggle = new BtWaggle(this);
    public BtBattery battery = new BtBattery(this);

    public static final boolean isLocationEnabled(Context context) {
        // Location counts as enabled when either the GPS or the network provider is on.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnabled || networkEnabled;
    }

    public static Map getToyMap(BtWork work) {
        // Returns the live address map, not a copy, so the DFU error callback sees toys added or
        // removed after the request started.
        return work.toysByAddress;
    }

    public static BtWork getInstance() {
        // Not synchronized, so the single-instance guarantee holds only when the first call comes
        // from one thread.
        if (instance == null) {
            instance = new BtWork();
        }
        return instance;
    }

    public int getConnectState() {
        return this.connectState;
    }

    public void setToyLed(String address, int led, String hexColor) {
        // Unknown addresses are ignored; for a known toy the LED index is stored and the colour
        // string is only forwarded in the event.
        if (toysByAddress.get(address) != null) {
            Toy toy = toysByAddress.get(address);
            toy.setLed(led);
            EventBus.getDefault().post(new EventBusToyCharacteristicEvent(address, hexColor));
        }
    }

    public Toy getScannedToy(String deviceName) {
        // Returns null both for an empty map and for a key with no entry; the map is keyed by
        // address in onToyFound.
        if (scannedToys != null && scannedToys.size() > 0) {
            return scannedToys.get(deviceName);
        }
        return null;
    }

    public void setF01ModeReady(String address, String isReadys) {
        Toy toy = toysByAddress.get(address);
        if (toy != null && toy.isF01Toy()) {
            // The ready flag value depends on firmware: old firmware reports "1" for ready, newer
            // firmware "2", so a "1" from new firmware leaves the toy not ready.
            if (toy.isXMachineOldFirmware()) {
                toy.setF01IsReady(isReadys.equals("1"));
            } else {
                toy.setF01IsReady(isReadys.equals("2"));
            }
            // Posted for every F01 toy that reports, whether the ready flag changed or not.
            EventBus.getDefault().post(new EventBusToyF01ModeEvent(address));
        }
    }

    public ArrayList<Toy> getFoundToys() {
        return foundToys;
    }

    public void markPowerOff(String address) {
        Toy toy = toysByAddress.get(address);
        if (toy != null) {
            // Marks the toy as powered off and stamps the current time in milliseconds.
            toy.setIsPowerOff(1);
            toy.setPowerOffTime(System.currentTimeMillis());
        }
    }

    /**
     * Counts selected toys in the registry list; addToy compares this against its limit.
     */
    public int getSelectedCount() {
        int count = 0;
        for (Toy toy : toys) {
            if (toy.isSelect()) count++;
        }
        return count;
    }

    public void setWaggleMode(int mode) {
        this.waggle.setMode(mode);
    }

    public Toy getToy(String address) {
        // Blank addresses short-circuit to null, which getToyByDeviceId relies on when no toy
        // matches.
        if (WearUtils.isBlank(address)) {
            return null;
        }
        return toysByAddress.get(address);
    }

    public Toy getToyByDeviceId(String deviceId) {
        if (WearUtils.isBlank(deviceId)) {
            return null;
        }
        Toy toy;
        // Linear search over all registered toys; the stored id is compared with the lowercased
        // argument, so "AB12" matches a stored "ab12".
        Collection<Toy> toys = toysByAddress.values();
        Iterator<Toy> it = toys.iterator();
        // Stays empty when nothing matches, so getToy("") below returns null instead of an
        // arbitrary toy.
        String address = "";
        while (it.hasNext()) {
            toy = it.next();
            if (toy.getAndUpdateDeviceId().equals(deviceId.toLowerCase())) {
                address = toy.getAddress();
                break;
            }
        }
        return getToy(address);
    }

    //获取列表中第一个nora
    public Toy getFirstNoraOrMaxToy() {
        // Walks toys in registry order, skipping any not currently linked, and returns the first
        // whose lowercased type is one of the two named types.
        Iterator<Toy> it = toys.iterator();
        while (it.hasNext()) {
            Toy toy = it.next();
            if (!dxBtUtils.isConnected(toy.getAddress())) {
                continue;
            }
            String type = toy.getType().toLowerCase();
            if (type.equals("nora".toLowerCase()) || type.equals("max".toLowerCase())) {
                return toy;
            }
        }
        return null;
    }

    public boolean hasNoraOrMax() {
        boolean result = false;
        // Reads the registry through the application's BtWork rather than this, compares types
        // case-sensitively and does not check the link, so a disconnected toy of either type
        // counts.
        for (Toy connectedToy : WearUtils.app.getBtWork().getToys()) {
            if (connectedToy != null && (connectedToy.getType().equals("nora") || connectedToy.getType().equals("max"))) {
                result = true;
                break;
            }
        }
        return result;
    }

    public synchronized boolean hasConnectedNoraOrMax() {
        boolean result = false;
        // getConnectedToys already keeps only linked toys; the link is checked again per toy
        // before returning true.
        for (Toy connectedToy : WearUtils.app.getBtWork().getConnectedToys()) {
            if (connectedToy != null && (connectedToy.getType().equals("nora") || connectedToy.getType().equals("max"))) {
                if (WearUtils.app.getBtWork().isToyConnected(connectedToy.getAddress())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Must run before addToy with isSave or onConnectStateChanged, since both read application;
     * also activates the low-level link and initializes the linked and command helpers.
     */
    public void init(MyApplication myApplication) {
        this.application = myApplication;
        dxBtUtils.init(myApplication);
        dxBtUtils.setActive(true);
        linked.init();
        command.init();
    }

    public boolean isConnected() {
        return this.connectState == 2;
    }

    public boolean isToyConnected(String address) {
        return dxBtUtils.isConnected(address);
    }

    public boolean isScanning() {
        return dxBtUtils.scanning;
    }

    public boolean isSupportedToyName(String deviceName) {
        boolean result = false;
        // Accepts only names with a colon after the first character; the text before the first
        // colon is lowercased and mapped to a type, and the name is supported when that type has a
        // display name in NAME_MAP.
        if (!DxBtUtils.isBlank(deviceName) && deviceName.indexOf(":") > 0) {
            String name = deviceName.split(":")[0].toLowerCase();
            String type = Toy.generateType(name);
            if (Toy.NAME_MAP.containsKey(type)) {
                result = true;
            }
        }
        return result;
    }

    public boolean isModeActive() {
        return this.mode != 0;
    }

    public boolean isSingleMode() {
        return this.mode == 1;
    }

    public void reportBattery(Toy toy, int battery) {
        // Hands the level to the battery helper.
        this.battery.report(toy, battery);
        MyApplication myApplication = WearUtils.app;
    }

    public void sendCharacteristic(String address, String hex) {
        // The waggle helper sees the value first, then the same value is posted for other
        // listeners.
        this.waggle.handleCharacteristic(address, hex);
        EventBus.getDefault().post(new EventBusToyCharacteristicEvent(address, hex));
    }

    public void checkToy(String address, int led, int battery) {
        Toy toy = toysByAddress.get(address);
    }

    public void sendToAll(int command) {
        // Returns without sending only when the level equals RESERVED_LEVEL and differs from
        // SPECIAL_LEVEL; every other level is sent to each registered toy.
        if (command != BtCommand.SPECIAL_LEVEL && (command == BtCommand.SPECIAL_LEVEL || command == BtCommand.RESERVED_LEVEL)) {
            return;
        }
        for (Toy toy : toys) {
            sendCommandToToy(toy.getAddress(), command);
        }
    }

    public void sendCommandToToy(String address, int command) {
        // Resolves the toy by address and lets the command helper send the numeric level.
        this.command.sendLevel(toysByAddress.get(address), command);
    }

    public void disconnectToy(String address) {
        dxBtUtils.disconnectToy(address);

    }

    public boolean isCommandPending(String address) {
        return command.isPending(address);
    }

    public void removeSimpleToys() {
        // Matching toys are collected first and removed afterwards, because removing from toys
        // while iterating it would throw ConcurrentModificationException.
        List<Toy> removeToys = new ArrayList<>();
        for (Toy toy : toys) {
            if (toy.getSimpleToy() != null && toy.getSimpleToy() == 1) {
                removeToys.add(toy);
            }
        }
        for (Toy toy : removeToys) {
            toysByAddress.remove(toy.getAddress());
            toys.remove(toy);
            // Simple toys are also deleted from storage, unlike removeToy with isRemoveDaoToy
            // false.
            DaoUtils.getToyDao().delT(toy);
        }
        // Announced once after all removals rather than once per toy.
        SmackConnection.notifyToysChanged();
    }

    public void removePendingDevice(String address) {
        if (pendingDevices == null) {
            return;
        }
        pendingDevices.remove(address);

    }

    public void addWaggleListener(IWaggleListener callback) {
        this.waggle.addListener(callback);
    }

    public void cachePendingDevice(String address, BluetoothDevice bluetoothDevice) {
        if (this.pendingDevices == null) {
            this.pendingDevices = new HashMap<>();
        }
        this.pendingDevices.put(address, bluetoothDevice);
    }

    /**
     * Unknown addresses do nothing; a linked toy is first reported with event B0002 and
     * disconnected, then dropped from both collections and deselected.
     */
    public void removeToy(String address, boolean isRemoveDaoToy) {
        if (toysByAddress.get(address) != null) {
            Toy toy = toysByAddress.get(address);
            if (dxBtUtils.isConnected(address)) {
                if (toy != null) {
                    LogUtils.reportEvent("B0002", toy.getLogToyType());
                }
                this.disconnectDevice(address);
            }
            toysByAddress.remove(address);
            toys.remove(toy);
            toy.setIsSelect(0);
            // Storage and change notification are touched only when the caller asks for the stored
            // record to go as well.
            if (isRemoveDaoToy) {
                DaoUtils.getToyDao().delT(toy);
                SmackConnection.notifyToysChanged();
            }
        }
    }

    public void cachePairedDevice(String address, BluetoothDevice bluetoothDevice) {
        if (this.pairedDevices == null) {
            this.pairedDevices = new HashMap<>();
        }
        this.pairedDevices.put(address, bluetoothDevice);
    }

    public void release() {
        if (this.dxBtUtils != null) {
            this.dxBtUtils.release();
        }
    }

    public void removeWaggleListener(IWaggleListener callback) {
        this.waggle.removeListener(callback);
    }

    public void setAutoConnect(boolean isAutoConnect) {
        // Turning auto-connect off also clears the mode back to 0 before the linked helper is
        // told.
        if (!isAutoConnect) {
            this.setMode(0);
        }
        this.linked.setAutoConnect(isAutoConnect);
    }

    /**
     * isConnected only guards the selection changes; the link state is checked separately through
     * isToyConnected.
     */
    public void addToy(boolean isConnected, Toy toy, boolean isSave, boolean isConnect) {
        int count = getSelectedCount();
        // At or above 2000 selected toys a new toy is left unselected (unless isConnected) and any
        // live link to it is dropped.
        if (count >= 2000) {
            if (!isConnected) {
                toy.setIsSelect(0);
            }
            if (isToyConnected(toy.getAddress())) {
                disconnectDevice(toy.getAddress());
            }
        } else {
            if (!isConnected) {
                toy.setIsSelect(1);
            }
        }
        // isConnect always wins over the selection decided above, leaving the toy unselected.
        if (isConnect) {
            toy.setIsSelect(0);
        }
        // An address already present keeps its existing object; the passed toy is not inserted but
        // may still be saved below.
        if (toysByAddress.get(toy.getAddress()) == null) {
            toys.add(toy);
            toysByAddress.put(toy.getAddress(), toy);
        }
        if (isSave) {
            // A new record is stored only when none exists for the default user and the type has a
            // display name; otherwise, including an unknown type, the record is updated.
            if (!DaoUtils.getToyDao().existToyByEmail(application.getDefaultUser(), toy.getAddress()) && Toy.NAME_MAP.containsKey(toy.getType())) {
                DaoUtils.getToyDao().add(toy);
            } else {
                DaoUtils.getToyDao().update(toy);
            }
            SmackConnection.notifyToysChanged();
        }
    }

    /**
     * 发送指令
     *
     * @param operation 操作动作
     * @param intensity 强度
     */
    public void sendCommand(Toy mToy, String operation, int intensity) {
        // The operation name selects a template array; at least two entries are required but only
        // the first is used.
        String[] ofbMode = Toy.TOY_OPERATION.get(operation);
        if (WearUtils.isEmptyArray(ofbMode)) return;
        String command;
        if (ofbMode.length >= 2) {
            // Every "#" in the template becomes the intensity, so a template "Vibrate:#;" with
            // intensity 12 gives "Vibrate:12;".
            command = ofbMode[0].replace("#", intensity + "");
            LogLog.write("sendCommand", "B64Common: " + DateUtils.dateFormat.format(System.currentTimeMillis()) + "  " + command);
            // A toy with an address gets the command alone; a null toy or blank address sends it
            // to all toys.
            if (mToy != null && !WearUtils.isBlank(mToy.getAddress())) {
                sendCommandToAddress(mToy.getAddress(), command);
            } else {
                sendRawCommand(command);
            }
        }
    }

    public void onToyFound(String address, String deviceType, boolean online, String deviceName, int rssi, boolean realDeviceType, String uuid) {//format toyname:version
        // Ignores types without a colon after the first character; the version after the first
        // colon is parsed as an integer, so a non-numeric version throws here.
        if (!DxBtUtils.isBlank(deviceType) && deviceType.indexOf(":") > 0) {
            String name = deviceType.split(":")[0].toLowerCase();
            String type = Toy.generateType(name);
            if (Toy.NAME_MAP.containsKey(type)) {
                // Only the first sighting of an address creates the scan entry, logs event B0001
                // and posts the search event; later sightings skip to the timing log.
                if (scannedToys.get(address) == null) {
                    Toy tempToy = new Toy();
                    tempToy.setName(Toy.NAME_MAP.get(type));
                    tempToy.setAddress(address);
                    tempToy.setDeviceType(deviceType);
                    tempToy.setRealDeviceType(realDeviceType);
                    tempToy.setDeviceName(deviceName);
                    tempToy.setStatus(online ? 1 : -1);
                    tempToy.setIsSelect(1);
                    tempToy.setVersion(Integer.valueOf(deviceType.split(":")[1]));
                    tempToy.setType(type);
                    tempToy.setToyConfigDataBean();
                    // A zero RSSI is not stored, leaving the toy's default.
                    if (rssi != 0) {
                        tempToy.setRssi(rssi);
                    }
                    tempToy.setUuid(uuid);
                    scannedToys.put(address, tempToy);
                    foundToys.add(tempToy);
                    this.dxBtUtils.foundToyLogs.updateScanDuration(address);
                    EventBus.getDefault().post(new EventBusToySearchEvent(address, deviceType));
                    //日志
                    LogUtils.reportEvent("B0001", tempToy.getLogToyType());
                }
                // With a mode active the request time comes from the scan log entry; otherwise it
                // comes from the registered toy, and the elapsed milliseconds are logged when a
                // request time exists.
                if (this.isModeActive()) {
                    LogsFoundToy logsFoundToy = this.dxBtUtils.foundToyLogs.updateDt(address, deviceType);
                    if (logsFoundToy != null && logsFoundToy.getRquestConnectTime() != null) {
                        LogsByToy.logConnectTime(logsFoundToy.getName(), logsFoundToy.getMac(), logsFoundToy.getRssi(), deviceType, DateUtils.now().getTime() - logsFoundToy.getRquestConnectTime());
                    }
                } else {
                    Toy toy = WearUtils.app.getBtWork().getToy(address);
                    if (toy != null && toy.getRquestConnectTime() != null) {
                        LogsByToy.logConnectTime(toy.getName(), toy.getAddress(), toy.getRssi(), deviceType, DateUtils.now().getTime() - toy.getRquestConnectTime());
                    }
                }


                // The update check below runs only for online toys already in the registry that
                // are not simple toys.
                if (!online) {
                    return;
                }
                //关联上了玩具才去做升级操作
                Toy toy = toysByAddress.get(address);
                if (toy == null) {
                    return;
                }
                //无法升级的玩具不做升级
                if (toy.getSimpleToy() != null && toy.getSimpleToy() == 1) {
                    return;
                }
                // isDfuEnd 1 marks a request in flight; a failure within the last 10 minutes
                // (600000 ms) also blocks a new request, so a toy failing at t suppresses checks
                // until t+600000.
                if (toy.getIsDfuEnd() == 1 || System.currentTimeMillis() - toy.getGetDfuErrorTime() < 10 * 60 * 1000) {
                    return;
                }
                // A toy already holding update details is not checked again until updateToyType
                // clears them.
                if (toy.getUpdateDfu() != null) {
                    return;
                }
                if (WearUtils.app != null && WearUtils.app.getBtWork() != null && WearUtils.app.getBtWork().getToy(address) != null) {
                    LogUtils.reportEvent("C0001", WearUtils.app.getBtWork().getToy(address).getLogToyType());
                }
                Map<String, Object> map = new HashMap<>();
                map.put("uid", "");
                map.put("v", deviceType);
                map.put("apiVer", 100);
                // Set before the request so repeated scan results do not start parallel requests;
                // both callbacks reset it to 0.
                toy.setIsDfuEnd(1);
                NetworkNewUtils.getInstance(WearUtils.app).request("/app/getUpdate/dfu", map, new ResponseSimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, "onSuccess old result: " + result);
                        // In test mode, device types starting with "S:210" get a fixed reply
                        // instead of the server's.
                        if (BtOTAUtils.testMode && deviceType.startsWith("S:210")) {
                            result = "{'version':211,'hasUpdate':true,'url':'C7qzm2dsvXXaNhxI3JEJNOHrveCid9WUHk7pCkRmKVZaImLC9WelB3GHjUtp5mSa6xMPKc4UfJB+ui1gejQhKV0G3BQ19iMn2qeIFkn68XU=','md5':'6175bd20dfc5d7e3417c207652e2dce0','publishPercentMark':false,'toyDfuName':null,'toyDfuUrl':null,'enable3dx':true,'macI':null}";
                        }
                        Log.d(TAG, "onSuccess old result: " + result);
                        // Cleared before the blank check, so an empty reply still lets the next
                        // sighting ask again.
                        toy.setIsDfuEnd(0);
                        if (WearUtils.isBlank(result)) {
                            return;
                        }
                        try {
                            DfuBean dfuBean = new Gson().fromJson(result, DfuBean.class);
                            if (dfuBean != null && dfuBean.isHasUpdate()) {
                                if (BtOTAUtils.testMode && deviceType.startsWith("S:210")) {
                                    dfuBean.setUrl("https://test.toyvendor.example/UploadFiles/dfu/20210816200758_S43_BG21_PCB_211.gbl");
                                } else {
                                    // The server sends the URL encrypted; it is decrypted before
                                    // being stored on the toy.
                                    dfuBean.setUrl(AESUtil.decryptAuto(dfuBean.getUrl()));
                                }
                                toy.setUpdateDfu(dfuBean);
                                // A connect event with code 1 is reposted so listeners refresh and
                                // can show the available update.
                                EventBus.getDefault().post(new EventBusToyConnectEvent(address, 1));
                            }
                        } catch (Exception e) {
                            Log.e("", e.getMessage());
                            if (toy != null) {
                                // A reply that fails to parse starts the 10-minute backoff checked
                                // above.
                                toy.setGetDfuErrorTime(System.currentTimeMillis());
                            }
                        }
                    }

                    @Override
                    public void onError(NetException exception) {
                        Log.e("", exception.getMessage());
                        // Reads the toy from the live map, so a toy removed meanwhile is skipped.
                        Toy errorToy = (Toy) BtWork.getToyMap(BtWork.this).get(address);
                        if (errorToy != null) {
                            errorToy.setIsDfuEnd(0);
                            errorToy.setGetDfuErrorTime(System.currentTimeMillis());
                        }
                    }
                });
            }

        }
    }

    public void sendRawCommand(String command) {
        this.command.sendAll(command);
    }

    public void updateRssi(String address, int rssi) {
        Toy toy = toysByAddress.get(address);
        if (toy != null) {
            // Reports "mac:rssi" to the log service, then adds the reading to the toy's RSSI
            // history; unknown addresses are ignored.
            LogManagerImpl.getInstance().sendLog(SocketIoUtil.EVENT_RSSI, toy.getDeviceTypeMac(toy.getDeviceType()) + ":" + rssi);
            toy.pushRssi(rssi);
        }
    }

    public void sendCommandToAddress(String address, String command) {
        this.command.send(address, command);
    }

    /**
     * Returns true only when an adapter exists and is already on; a missing adapter is reported as
     * B0004.
     */
    public boolean checkBluetoothEnabled(Context context, boolean isForce) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.e("MyApplication", "不支持蓝牙");
            LogUtils.reportEvent("B0004", "");
            return false;
        } else if (bluetoothAdapter.isEnabled()) {
            return true;
        } else {
            // With isForce the system enable prompt is started (event B0005); the result is still
            // false because the user has not answered yet.
            if (isForce) {
                LogUtils.reportEvent("B0005", "");
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Needed because the context may not be an activity, and starting an activity from
                // a non-activity context requires a new task.
                enableBluetooth.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(enableBluetooth);
            }
            return false;
        }
    }

    public void sendStringCommand(String address, String command) {
        // Delegates to the command helper's direct send path rather than send.
        this.command.sendDirect(address, command);
    }

    public void clearScanResults() {
        this.dxBtUtils.foundToyLogs.clear();
    }

    public void sendVibrate(Toy mToy, String modeString, String value) {
        // Three slots default to "-1"; the mode name decides which slots receive the value, e.g.
        // "Vibrate" with "10" gives ["10","10","-1"] and "Fingering" gives ["-1","-1","10"].
        LinkedList<String> values = new LinkedList<>();
        values.add(String.valueOf(-1));
        values.add(String.valueOf(-1));
        values.add(String.valueOf(-1));
        if ("Vibrate".equals(modeString)) {
            values.set(0, String.valueOf(value));
            values.set(1, String.valueOf(value));
        }
        if ("Vibrate1".equals(modeString)) {
            values.set(0, String.valueOf(value));
        }
        if ("Vibrate2".equals(modeString)) {
            values.set(1, String.valueOf(value));
        }
        if ("Vibrate3".equals(modeString) || "Fingering".equals(modeString)) {
            values.set(2, String.valueOf(value));
        }

        // mToy must not be null here; an unknown mode name sends all three slots as "-1".
        sendMultiplayCommand(mToy.getAddress(), values);
    }

    public void resetConnection() {
        this.linked.reset();
    }

    public void sendMultiplayCommand(String address, LinkedList<String> modeWithLevelList) {
        // Builds "order:v1:v2:v3;" from the toy's multiplay prefix; a blank address, unknown toy
        // or empty prefix sends nothing.
        if (TextUtils.isEmpty(address)) return;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Toy toy = getToy(address);
            if (toy != null) {
                String multiplayOrder = toy.getMultiplayOrder();
                if (!TextUtils.isEmpty(multiplayOrder)) {
                    stringBuilder.append(multiplayOrder);
                    for (String c : modeWithLevelList) {
                        // Values above 20 are divided by 5 with integer division, so 100 becomes
                        // 20 and 21 becomes 4; values up to 20, including -1, pass unchanged.
                        if (Integer.parseInt(c) > 20) {//0-20
                            c = String.valueOf(Integer.parseInt(c) / 5);
                        }
                        stringBuilder.append(":");
                        stringBuilder.append(c);
                    }
                    stringBuilder.append(";");
                    Log.i("yrb", "address====" + address + "stringBuilder====" + stringBuilder.toString());
                    // Sent only after the whole list is built, so a non-numeric value throws above
                    // and nothing is sent.
                    command.send(address, stringBuilder.toString());
                }

            }
        } catch (Exception e) {
            // Parse failures are printed and swallowed.
            e.printStackTrace();
        }

    }

    public void clearAll() {
        // Empties only the scan collections; unlike resetScan it does not disconnect anything or
        // refresh the linked helper.
        this.getFoundToys().clear();
        this.scannedToys.clear();
    }

    public void setPhyListener(String address, IBle.PhyListenCallBack callback) {
        dxBtUtils.setPhyListener(address, callback);
    }

    public void vibrateBriefly(final String address, boolean start) {
        // Start mode sends level 30 through the level path and level 0 after 500 ms; blank
        // addresses are skipped.
        if (start) {
            if (!WearUtils.isBlank(address)) {
                sendCommandToToy(address, 30);
                WearUtils.app.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommandToToy(address, 0);
                    }
                }, 500);
            }
        } else {
            // The other branch sends raw strings instead, with no blank-address check, and stops
            // the same 500 ms later.
            this.command.send(address, "Vibrate:7;");
            WearUtils.app.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    command.send(address, "Vibrate:0;");
                }
            }, 500);
        }
    }

    public void configureDevice(String address, int orLength, int fiLength, int status) {
        dxBtUtils.configureDevice(address, orLength, fiLength, status);
    }

    public boolean containsToy(String address) {
        // Checks registry membership only, not whether the toy is linked.
        return toysByAddress.keySet().contains(address);
    }

    public void setLinkedEnabled(boolean isEnabled) {
        if (this.linked != null) {
            this.linked.setEnabled(isEnabled);
        }
    }

    public void disconnectDevice(String address) {
        this.dxBtUtils.disconnect(address);
    }

    /**
     * Ignored until linked exists; forwards connect and disconnect changes to the reconnection
     * helper.
     */
    public void notifyConnection(boolean isConnected, String address, int state) {
        if (this.linked != null) {
            this.linked.notifyConnection(isConnected, address, state);
        }
    }

    public void disconnectAll() {
        // Only live links are closed; toys stay in the registry and one change notification
        // follows.
        for (Toy disconnected : toys) {
            if (isToyConnected(disconnected.getAddress())) {
                this.disconnectDevice(disconnected.getAddress());
            }
        }
        SmackConnection.notifyToysChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
        // The linked helper re-reads the mode, so changing the field directly would leave it out
        // of date.
        this.linked.refreshState();
    }

    public synchronized void reconnectNoraMax() {
        // Restarts waggle on each linked toy of the two named types.
        for (Toy connectedToy : WearUtils.app.getBtWork().getConnectedToys()) {
            if (connectedToy != null && (connectedToy.getType().equals("nora") || connectedToy.getType().equals("max"))) {
                if (WearUtils.app.getBtWork().isToyConnected(connectedToy.getAddress())) {
                    this.startWaggle(connectedToy);
                }
            }
        }
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public synchronized void startWaggle(Toy toy) {
        this.waggle.start(toy);
    }

    public synchronized void stopWaggle(Toy toy) {
        this.waggle.stop(toy);
    }

    public BluetoothDevice getPendingDevice(String address) {
        // Returns null when the map was never created or has no entry for the address.
        if (this.pendingDevices == null) {
            return null;
        }
        if (this.pendingDevices.containsKey(address)) {
            return this.pendingDevices.get(address);
        }
        return null;
    }

    public void reset() {
        // Order matters: mode and state are cleared, the link helper re-enabled, auto-connect
        // turned off (which clears the mode again), then scan results are discarded.
        this.setMode(0);
        this.setConnectState(0);
        this.setLinkedEnabled(true);
        this.setAutoConnect(false);
        this.resetScan();
    }

    public Toy getFirstConnectableToy() {
        // Prefers a linked toy of the two named types, otherwise the first linked toy in registry
        // order, otherwise null.
        Toy toy = this.getFirstNoraOrMaxToy();
        if (toy != null) {
            return toy;
        }
        Iterator<Toy> it = toys.iterator();
        while (it.hasNext()) {
            toy = it.next();
            if (dxBtUtils.isConnected(toy.getAddress())) {
                return toy;
            }
            toy = null;
        }
        return toy;
    }

    public void resetScan() {
        // Disconnects scan toys the user left unselected before both scan collections are cleared.
        this.linked.refreshState();
        for (Toy found : foundToys) {
            if (!found.isSelect()) {
                if (dxBtUtils.isConnected(found.getAddress())) {
                    this.disconnectDevice(found.getAddress());
                }
            }
        }
        this.scannedToys.clear();
        this.foundToys.clear();
    }

    public BluetoothDevice getPairedDevice(String address) {
        if (this.pairedDevices == null) {
            return null;
        }
        if (this.pairedDevices.containsKey(address)) {
            return this.pairedDevices.get(address);
        }
        return null;
    }

    public void flushCommands() {
        this.command.flush();
    }

    public List<LogsFoundToy> getScanResults() {
        // Comes from the scan log kept by DxBtUtils, not from foundToys.
        return this.dxBtUtils.foundToyLogs.getFoundToys();
    }

    public void sendSpecialCommand(String command) {
        this.command.sendSpecial(command);
    }

    public void updateToyType(String address, String deviceType) {
        // Upserts the stored type record by address, updating an existing one or adding a new one.
        if (DaoUtils.getToyTypeDao() != null && !WearUtils.isBlank(address)) {
            if (DaoUtils.getToyTypeDao().isExistToyType(address)) {
                ToyType mToyType = DaoUtils.getToyTypeDao().findToyType(address);
                mToyType.setType(deviceType);
                DaoUtils.getToyTypeDao().update(mToyType);
            } else {
                ToyType mToyType = new ToyType();
                mToyType.setAddress(address);
                mToyType.setType(deviceType);
                DaoUtils.getToyTypeDao().add(mToyType);
            }
        }

        if (getToy(address) != null) {
            final Toy toy = getToy(address);
            if (toy != null) {
                // Version is read from the text before the first ";" and after the first ":", so
                // "ab:12;x" gives 12; a missing colon or non-numeric version throws.
                toy.setVersion(Integer.parseInt(deviceType.split(";")[0].split(":")[1]));

                // A change in the MAC part derived from the old and new type strings is reported
                // as B0018 and the toy is rebound.
                if (!toy.getDeviceTypeMac(toy.getDeviceType()).equals(toy.getDeviceTypeMac(deviceType))) {
                    LogUtils.reportEvent("B0018", toy.getLogToyType() + "#" + deviceType);
                    InitUtils.bindToyAddress(toy, deviceType, toy.getDeviceType());
                }

                // Unsupported toys get a notice at once, and after 1000 ms are removed with their
                // stored record and announced as disconnected with code 0.
                if (!toy.toyIsSupport()) {
                    //当前玩具不支持  弹出dialog Toast提示 并断开连接
                    WearUtils.app.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WearUtils.app.getBtWork().removeToy(toy.getAddress(), true);
                            EventBus.getDefault().post(new EventBusToyConnectEvent(toy.getAddress(), 0));
                        }
                    }, 1000);
                    InitUtils.showNoticeDialog(null, String.format(WearUtils.app.getString(R.string.connect_incompatible_toy), toy.getName()), 1, null);
                }

                InitUtils.checkBindToy(toy, deviceType);

                // A changed type clears cached update details and the error time, so the next
                // online sighting in onToyFound checks for an update again.
                if (!toy.getDeviceType().equals(deviceType)) {
                    toy.setUpdateDfu(null);
                    toy.setGetDfuErrorTime(0L);
                }

                toy.setDeviceType(deviceType);
                toy.setRealDeviceType(true);
                //存储
                DaoUtils.getToyDao().update(toy);
            }
        }
    }

    public ArrayList<Toy> getToys() {
        // Returns the live registry list; changing it changes the registry.
        return this.toys;
    }

    public void updateToy(Toy toy) {
        DaoUtils.getToyDao().update(toy);
    }

    public ArrayList<Toy> getConnectedToys() {
        // Builds a new list on each call containing only toys with a live link, so callers can
        // change it without affecting toys.
        ArrayList<Toy> insert = new ArrayList<>();
        for (Toy toy : toys) {
            if (dxBtUtils.isConnected(toy.getAddress())) {
                insert.add(toy);
            }
        }
        return insert;
    }

    public void setToySelected(String address, boolean isSelected) {
        // Acts only on scan entries; registered toys keep their own selection.
        Toy selected = scannedToys.get(address);
        if (selected != null) {
            selected.setIsSelect(isSelected ? 1 : 0);
        }
    }

    public ArrayList<Toy> getSelectedToys() {
        ArrayList<Toy> insert = new ArrayList<>();
        for (Toy toy : toys) {
            if (toy.isSelect()) {
                insert.add(toy);
            }
        }
        return insert;
    }

    public void setBatteryLevel(String address, int battery) {
        if (toysByAddress.get(address) != null) {
            Toy toy = toysByAddress.get(address);
            toy.setBattery(battery);
            // A level of 2 is stored but not passed on to the battery report.
            if (battery != 2) {
                reportBattery(toysByAddress.get(address), battery);
            }
        }
    }

    public int getMode() {
        return this.mode;
    }

    public void onConnectStateChanged(final String address, final int changeCode, int stateCode) {
        // changeCode -1 handles a disconnect and 1 a connect; any code is stored as the status and
        // events are posted even for unknown addresses.
        final Toy toy = toysByAddress.get(address);
        if (toy != null) {
            if (changeCode == -1) {
                toy.setLed(-1);
                if (toy.isSelect()) {
                    LogLog.write("connectScan", "requestConnect:  玩具断联：" + address + "  stateCode=" + stateCode + "   messgage=" + LogsByToy.getStateMessage(stateCode));
                    this.notifyConnection(true, address, changeCode);
                    if (WearUtils.app.getCurrentActivity() != null) {
                        // getStatus still holds the previous code because setStatus runs later, so
                        // the toast and disconnect log fire only when the toy was connected
                        // before.
                        if (toy.getStatus() == 1) {
                            WearUtils.app.getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String tip = String.format(WearUtils.app.getString(R.string.toy_connected_disconnected), toy.getName());
                                    com.allania.lvs.connect.util.T.showShortToast(WearUtils.app.getCurrentActivity(), tip);
                                    application.reportScanMessagesToService();
                                }
                            });
                            WearUtils.app.postSetInfo();
                            LogsByToy.logDisconnect(toy, stateCode);
                        }
                    }
                }
                // Long-range flag is cleared on every disconnect, selected or not.
                toy.setIsLongRange(0);
            } else if (changeCode == 1) {

                // Follow-up queries wait 500 ms after the link comes up; F01 toys are also asked
                // for their mode and shown the first-time notice when the stored flag is 0.
                WearUtils.app.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (toy.isF01Toy()) {
                            sendCommandToAddress(address, "GetMode;");
                            if (toy.isF01IsNotice()) {
                                toy.setF01IsNotice(false);
                                // 第一次 F01  提示信息
                                if (SPUtils.getInt(SPUtils.KEY_F01_NOTICE) == 0) {
                                    F01NoticePop pop = new F01NoticePop(MyApplication.getCurrentActivity());
                                    pop.show(toy.getSimpleName(), true);
                                }
                            }
                        } else if (toy.isJ01Toy()) {
                            QuackUtil.getInstance().onToyConnected();
                        }

                        sendCommandToAddress(address, "GetLight;");

                    }
                }, 500);

                // Only selected toys notify the link helper, show the toast and trigger the
                // connect logs.
                if (toy.isSelect()) {
                    LogWindow.getInstance().log("connectScan", "玩具连接成功：" + address + "  更新玩具状态");
                    this.notifyConnection(true, address, changeCode);

                    if (WearUtils.app.getCurrentActivity() != null) {
                        WearUtils.app.getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String tip = String.format(WearUtils.app.getString(R.string.toy_connected_connected), toy.getName());
                                com.allania.lvs.connect.util.T.showShortToast(WearUtils.app.getCurrentActivity(), tip);
                                application.reportScanMessagesToService();
                                // The battery query is sent 200 ms after the toast runs on the UI
                                // thread.
                                application.handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        application.getBtWork().sendCommandToAddress(toy.getAddress(), "Battery;");
                                    }
                                }, 200);

                            }
                        });
                        WearUtils.app.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // F01 toys skip the brief vibration; from version 36 they are sent
                                // "setdly:1;" instead.
                                if (!toy.isF01Toy()) {
                                    vibrateBriefly(toy.getAddress(), true);
                                } else if (toy.getVersion() >= 36) {
                                    sendCommandToAddress(toy.getAddress(), "setdly:" + 1 + ";");
                                }
                            }
                        }, 500);
                        WearUtils.app.postSetInfo();
                    }
                    //连接成功 日志
                    LogUtils.reportEvent("B0003", toy.getLogToyType());
                    LogManagerImpl.getInstance().logEvent(SocketIoUtil.EVENT_TOY_CONNECTED);
                    LogManagerImpl.getInstance().logEvent(SocketIoUtil.EVENT_CONNECT_SUCCESS);
                    LogManagerImpl.getInstance().logToyEvent(SocketIoUtil.EVENT_TOY_INFO, toy.getType(), toy.getDeviceTypeMac(toy.getDeviceType()), toy.isRealDeviceType() ? toy.getVersion() : -1, toy.getBattery(), null, null, null, null, null);
                }
            }
            // Status is set after the branches above, which read the previous value.
            toy.setStatus(changeCode);
            SmackConnection.notifyToysChanged();
        }
        EventBus.getDefault().post(new EventBusToyConnectEvent(address, changeCode));
        ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateToyListEvent, null);
        MyApplication myApplication = WearUtils.app;
    }

    // ---- names other parts of the app call ----

    public void disconnect(String address) {
        // Closes only the link; the toy stays registered, unlike the two-argument form.
        disconnectDevice(address);
    }

    /**
     * Disconnects and drops the toy; the stored record goes too when isRemoveDaoToy is true.
     */
    public void disconnect(String address, boolean isRemoveDaoToy) {
        removeToy(address, isRemoveDaoToy);
    }

    public Toy getToyById(String deviceId) {
        return getToyByDeviceId(deviceId);
    }

    public ArrayList<Toy> getToyList() {
        // Returns the live registry list, unlike getNowToysConnectList which builds a new list.
        return getToys();
    }

    public ArrayList<Toy> getNowToysConnectList() {
        return getConnectedToys();
    }

    public boolean hasConnectedToy() {
        return !getConnectedToys().isEmpty();
    }

    public boolean isBluetoothEnabled() {
        // Checks state without prompting, unlike checkBluetoothEnabled.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public boolean isConnected(String address) {
        return isToyConnected(address);
    }

    /**
     * Drops what is still queued for a deselected toy.
     */
    public void resetToy(String address) {
        // The command helper drops the address's queued sends, then the toy's scan time is reset
        // to 0.
        stopSendTimer(address);
        Toy toy = getToy(address);
        if (toy != null) {
            toy.setConnectScanTime(0);
        }
    }

    public void stopSendTimer(String address) {
        this.command.drop(address);
    }

    public void sendCommand(String address, String command) {
        sendCommandToAddress(address, command);
    }

    public void sendMultiplyCommand(Toy toy, String action, String value) {
        sendVibrate(toy, action, value);
    }

    public void sendSpecialCommand(String address, int level) {
        // Goes through the numeric level path, unlike sendSpecialCommand(String) which uses the
        // command helper's special send.
        sendCommandToToy(address, level);
    }

    public void setWorkState(int state) {
        // Sets connectState, where 2 means connected.
        setConnectState(state);
    }

    public void stopToy(String address) {
        // getToy returns null for a blank or unknown address, and that null is passed to the
        // command helper.
        this.command.stop(getToy(address));
    }
}
