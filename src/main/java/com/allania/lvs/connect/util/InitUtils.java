/*
 * Static helpers that check toy bindings with a server, store the results on Toy objects and in
 * the local rename table, and show a notice dialog for toys the server discards. batchBindToys
 * reads the stored toys of the default user and skips those in the current Bluetooth scan. It
 * posts the rest to the batch bind endpoint and, on success, unbinds and disconnects discarded
 * toys, applies server nicknames, and logs the affected toys along with those queued by
 * addScannedToy. checkBindToy does the same for one toy, using its isCheckBindToy state and a
 * failure timestamp to hold back repeat requests. The dialog, toy queue and features fields are
 * static and shared by every call, which is why showNoticeDialog and fetchFeaturesConfig are
 * synchronized.
 */
package com.allania.lvs.connect.util;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.allania.btservice.work.EventBusToyBatteryEvent;
import com.allania.btservice.work.EventBusToyBindEvent;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.BindToyResponeItems;
import com.allania.lvs.connect.bean.FeaturesBean;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.ToyRename;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class InitUtils {
    /**
     * Shared-preferences key whose stored value, when present, is sent as the request email in
     * place of the placeholder address.
     */
    public static String scanNameKey = "scanName";
    /**
     * The single notice dialog currently held; showNoticeDialog dismisses and replaces it each
     * time it shows a new one.
     */
    public static CommonDialog dialog;
    /**
     * Counts non-empty features responses; once an entity is loaded, fetchFeaturesConfig stops at
     * 2.
     */
    public static int featuresRetryCount = 0;
    /**
     * Last parsed features data; while null, fetchFeaturesConfig ignores the loading flag and the
     * retry limit.
     */
    public static FeaturesBean.Entity featuresEntity;
    /**
     * Set while a features request is in flight and cleared by both network callbacks and by the
     * outer catch.
     */
    public static boolean featuresLoading = false;
    /**
     * Queue filled by addScannedToy and drained after batchBindToys logs it; a batch run without a
     * callback empties it first.
     */
    public static List<Toy> toys = new ArrayList<>();

    /**
     * Returns the live shared list, so callers that change it change the queue itself.
     */
    public static List getToys() {
        return toys;
    }

    public static CommonDialog getDialog() {

        return dialog;
    }

    /**
     * Returns the dialog it was given, so the caller can chain on it.
     */
    public static CommonDialog setDialog(CommonDialog mDialog) {

        dialog = mDialog;

        return dialog;
    }

    public static boolean setFeaturesLoading(boolean loading) {
        featuresLoading = loading;

        return loading;
    }

    /**
     * Queued toys are marked with bind type 3 and are logged with the next successful batch
     * response.
     */
    public static void addScannedToy(Toy toy) {
        toy.setBindType(3);

        toys.add(toy);
    }

    /**
     * Sends one toy's address with its new and old device types to the bind-address endpoint; the
     * response is only printed and errors are ignored.
     */
    public static void bindToyAddress(Toy toy, String newType, String oldType) {
        Activity ac = MyApplication.getCurrentActivity();
        // Fills the shared version cache once; it falls back to an empty string when no package
        // info can be read.
        if (WearUtils.isEmpty(WearUtils.appVersion)) {
            WearUtils.appVersion = MyApplication.getPackageInfo(ac) == null ? "" : MyApplication.getPackageInfo(ac).versionName;
        }

        // The email comes from the saved scan name when one exists; otherwise the fixed
        // placeholder address is sent.
        Object scanNameSp = SPUtils.get(WearUtils.application, scanNameKey, null);
        String email = "offlineEmail@mail.example";
        if (scanNameSp != null) {
            email = scanNameSp.toString();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("deviceType", newType);
        map.put("address", toy.getAddress());
        map.put("oldDeviceType", oldType);
        map.put("email", email);
        map.put("proType", "lvsConnect");
        map.put("softVersion", WearUtils.appVersion);
        map.put("clientType", "android");
        map.put("clientVersion", Build.VERSION.RELEASE);
        map.put("deviceInfo", Build.MODEL);
        map.put("clientMac", LogUtils.getMacAddress());

        NetworkNewUtils.getInstance(WearUtils.application).request(
                "/toy/bindAddress", map,
                new ResponseSimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        System.out.println(data);
                    }

                    @Override
                    public void onError(NetException e) {
                    }
                });
    }

    public static void clearToys() {
        toys.clear();
    }

    /**
     * 获取当前Activity（栈顶Activity）
     */
    public static Activity getCurrentActivity() {
        // Falls back to the main activity when no current one is recorded, then gives null for an
        // activity that is finishing, so callers get either a live activity or nothing.
        Activity ac = MyApplication.getCurrentActivity();
        if (ac == null) {
            ac = MyApplication.getMainActivity();
        }

        if (ac != null && ac.isFinishing()) {
            ac = null;
        }

        return ac;
    }

    /**
     * 显示常规对话框
     */
    public static synchronized void showNoticeDialog(final Activity currentActivity, final String notice,
                                                     final int noticeNum, final CallBack callBack) {
        // The passed activity is preferred; otherwise getCurrentActivity is tried, and without any
        // live activity no dialog is shown and the callback is never called.
        Activity ac = null;

        if (currentActivity != null) {
            ac = currentActivity;
        }

        if (ac == null) {
            ac = getCurrentActivity();
        }

        if (ac == null) {
            return;
        }

        final Activity finalAc = ac;

        final int finalNoticeNum = noticeNum;
        // The synchronized lock covers only the scheduling; the dialog work itself runs later on
        // the UI thread.
        finalAc.runOnUiThread(() -> {
            // onShowDialog fires before the dialog is built, so it is still called when
            // construction then throws.
            if (callBack != null) {
                callBack.onShowDialog();
            }
            try {
                // The old dialog is dismissed and dropped first so that only one notice is ever
                // held in the shared field.
                if (InitUtils.getDialog() != null) {
                    if (InitUtils.getDialog().isShowing()) {
                        InitUtils.getDialog().dismiss();
                    }

                    InitUtils.setDialog(null);
                }

                // The height grows with the notice count: 0 gives 80, 2 gives 240, 3 gives 320,
                // and any count above 3 is capped at 400.
                int h = 400;
                if (finalNoticeNum <= 3) {
                    h = 80 * (finalNoticeNum + 1);
                }

                // The dialog gets a single OK label, the fixed value 320 and the computed height
                // h.
                InitUtils.setDialog(new CommonDialog(finalAc,
                            notice,
                            finalAc.getResources().getString(R.string.common_ok),
                            false,
                            false, 320, h, new CommonDialog.ClickListener() {
                        // Both buttons call the same onComplete, so the caller learns the notice
                        // was closed whichever way it was dismissed.
                        @Override
                        public void doCancel() {
                            if (callBack != null) {
                                callBack.onComplete();
                            }
                        }

                        @Override
                        public void doConfirm() {
                            if (callBack != null) {
                                callBack.onComplete();
                            }
                        }
                    }));

                InitUtils.getDialog().show();
                // The confirm button is styled after show(), once the dialog has been displayed.
                InitUtils.getDialog().styleConfirmButtonPink();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 检测玩具，用作绑定设备
     */
    public static void batchBindToys(final CallBack callBack) {
        // Unlike showNoticeDialog, this needs a recorded current activity and does not fall back
        // to the main one.
        Activity ac = MyApplication.getCurrentActivity();

        if (ac == null) {
            return;
        }

        // A run without a callback starts with an empty scanned-toy queue, so only toys queued
        // during this run are logged.
        if (callBack == null) {
            clearToys();
        }

        // Only the default user's stored toys are checked; with none stored, nothing is sent and
        // no callback fires.
        List<Toy> toysList = DaoUtils.getToyDao().findByEmail(WearUtils.application.getDefaultUser());
        if (WearUtils.isEmptyList(toysList)) {
            return;
        }

        Map<String, Toy> mToys = new HashMap<>();
        String toysJsonString = "";
        for (Toy t : toysList) {

            // Stored toys reporting version 35 are moved to bind type 3 unless they already have
            // type 1, and they are still included in the request.
            if (t.getVersion() == 35) {
                if (t.getBindType() != 1) {
                    t.setBindType(3);
                }
            }

            // Toys of the current scan get the same bind type change and are left out of the
            // request.
            if (WearUtils.application.getBtWork().scannedToys.containsKey(t.getAddress())) {
                if (t.getBindType() != 1) {
                    t.setBindType(3);
                }
                continue;
            }

            // deviceType must split on ":" into exactly three parts, with part 0 as the type and
            // part 2 as the address; anything else leaves the toy out of the request and the map.
            String deviceTypeStr = t.getDeviceType();
            if (!WearUtils.isEmpty(deviceTypeStr)) {
                String[] typeArr = deviceTypeStr.split(":");
                if (typeArr.length == 3) {
                    String address = t.getDeviceType().split(":")[2].toLowerCase();
                    String type = t.getDeviceType().split(":")[0].toLowerCase();

                    // A trailing ";" is dropped, so "abc:x:AA11;" yields type "abc" and address
                    // "aa11".
                    if (address.endsWith(";")) {
                        address = address.substring(0, address.length() - 1);
                    }

                    // The lowercased address keys the map that response ids are matched against; a
                    // duplicate address overwrites the earlier toy, but both entries still go into
                    // the JSON.
                    mToys.put(address, t);
                    // Each entry is written with a trailing comma, which the wrap step below
                    // removes.
                    String toy = "{\"mac\":\"" + address + "\",\"type\":\"" + type + "\",\"version\":\"" + t.getVersion() + "\"},";
                    toysJsonString = toysJsonString + toy;
                }
            }
        }

        // The last comma is cut and the list is bracketed, e.g. two entries become
        // "[{...},{...}]".
        if (!WearUtils.isEmpty(toysJsonString)) {
            toysJsonString = "[" + toysJsonString.substring(0, toysJsonString.length() - 1) + "]";
        }

        // The request is skipped while the shared gate is closed or when no toy had a parseable
        // deviceType.
        if(!MyApplication.loggingEnabled || mToys.isEmpty()) {
            return;
        }
        // Closing the gate before sending allows one batch request until InitUtils$1 re-opens it
        // on a run without a callback.
        MyApplication.loggingEnabled=false;

        // This activity supplies the string resources used later for the notice text in the
        // response handler.
        final Activity curr = MyApplication.getCurrentActivity();

        if (WearUtils.isEmpty(WearUtils.appVersion)) {
            WearUtils.appVersion = MyApplication.getPackageInfo(curr) == null ? "" : MyApplication.getPackageInfo(curr).versionName;
        }

        Object scanNameSp = SPUtils.get(WearUtils.application, scanNameKey, null);
        String email = "offlineEmail@mail.example";
        if (scanNameSp != null) {
            email = scanNameSp.toString();
        }

        Map<String, Object> map = new HashMap<>();
        map.put("toysJson", toysJsonString);
        map.put("email", email);
        map.put("proType", "lvsConnect");
        map.put("softVersion", WearUtils.appVersion);
        map.put("clientType", "android");
        map.put("clientVersion", Build.VERSION.RELEASE);
        map.put("deviceInfo", Build.MODEL);
        map.put("brand", SystemUtil.getBrand());
        map.put("clientMac", LogUtils.getMacAddress());

        // The response handler matches server ids against this address-to-toy map.
        final Map<String, Toy> mapToys = mToys;
        NetworkNewUtils.getInstance(WearUtils.application).request(
                "/toy/batch/bindV2", map,
                new ResponseSimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // An empty body leads to no processing and no callback.
                        if (!WearUtils.isEmpty(data)) {
                            BindToyResponeItems mItems = new Gson().fromJson(data,
                                    BindToyResponeItems.class);
                            // A body that parses to nothing still completes the callback, so a
                            // waiting caller is released.
                            if (mItems == null) {
                                if (callBack != null) {
                                    callBack.onComplete();
                                }
                                return;
                            }

                            // Collects every toy the response affected, for the battery event and
                            // for logging.
                            List<Toy> notifiyToys = new ArrayList<>();
                            if (mItems.isResult()) {
                                if (mItems.getData() != null) {
                                    if (mItems.getData().getDiscardedToys() != null && mItems.getData()
                                            .getDiscardedToys().size() > 0) {
                                        List<BindToyResponeItems.DataBean.DiscardedToysBean> noticeDiscardedToys = mItems.getData()
                                                .getDiscardedToys();
                                        int i = 0;
                                        String notice = "";
                                        for (BindToyResponeItems.DataBean.DiscardedToysBean DiscardedToyData : noticeDiscardedToys) {
                                            // Ids are lowercased to match the map keys, and a
                                            // matched toy is removed, so it is not renamed by the
                                            // nickname loop below; unknown ids are skipped.
                                            final Toy t = mapToys.remove(DiscardedToyData.getId().toLowerCase());
                                            if (t != null) {
                                                // Codes 401, 402 and 403 each set bind type 2 with
                                                // their own disconnect type, notice text and event,
                                                // then request an unbind; any other code still
                                                // disconnects and logs the toy but adds no text and
                                                // sends no unbind.
                                                if (DiscardedToyData.getCode().equals("401")) {
                                                    t.setBindType(2);
                                                    t.setDisConnectType(3);
                                                    notice = notice + String.format(curr.getResources().getString(R.string.toys_bind_notice_401),
                                                            t.getName(), WearUtils.isEmpty(t.getDeviceType()) ?
                                                                    DiscardedToyData.getId() : t.getDeviceType());
                                                    LogUtils.logEvent("B0009", t.getLogToyType());

                                                    InitUtils.unbindToy(t);
                                                } else if (DiscardedToyData.getCode().equals("402")) {
                                                    t.setBindType(2);
                                                    t.setDisConnectType(4);
                                                    notice = notice + String.format(curr.getResources().getString(R.string.toys_bind_notice_402),
                                                            t.getName(), WearUtils.isEmpty(t.getDeviceType()) ?
                                                                    DiscardedToyData.getId() : t.getDeviceType());
                                                    LogUtils.logEvent("B0015", t.getLogToyType());

                                                    InitUtils.unbindToy(t);
                                                } else if (DiscardedToyData.getCode().equals("403")) {
                                                    t.setBindType(2);
                                                    t.setDisConnectType(2);
                                                    notice = notice + String.format(curr.getResources().getString(R.string.toys_bind_notice_403),
                                                            t.getName(), WearUtils.isEmpty(t.getDeviceType()) ?
                                                                    DiscardedToyData.getId() : t.getDeviceType());
                                                    LogUtils.logEvent("B0016", t.getLogToyType());

                                                    InitUtils.unbindToy(t);
                                                }

                                                // i counts matched entries only, compared against
                                                // the full list size: with three matched entries, a
                                                // newline follows the first two but not the third.
                                                if (i < noticeDiscardedToys.size() - 1) {
                                                    notice = notice + "\n";
                                                }
                                                i++;

                                                notifiyToys.add(t);
                                                // The Bluetooth disconnect runs on the application
                                                // handler 2000 ms later, not at once.
                                                WearUtils.application.handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        WearUtils.application.getBtWork().disconnect(t.getAddress(), true);
                                                    }
                                                }, 2000);
                                            }
                                        }

                                        // The notice height uses the full discarded count, and the
                                        // caller's callback is handed on, so the dialog's buttons
                                        // also call its onComplete.
                                        if (!WearUtils.isEmpty(notice)) {
                                            showNoticeDialog(curr, notice, noticeDiscardedToys.size(), callBack);
                                        }
                                    }

                                    if (mItems.getData().getNickNameMap() != null
                                            && mItems.getData().getNickNameMap().size() > 0) {
                                        for (Map.Entry<String, String> nickName : mItems.getData()
                                                .getNickNameMap().entrySet()) {
                                            // The toy lookup lowercases the key, while the rename
                                            // table below is searched by normalized MAC and is
                                            // updated whether or not a toy matched.
                                            Toy t = mapToys.get(nickName.getKey().toLowerCase());
                                            if (t != null) {
                                                t.setReName(nickName.getValue());
                                                // The live Bluetooth toy at the same address gets 1,
                                                // the value at which checkBindToy returns early.
                                                Toy gattToy = WearUtils.application.getBtWork().getToy(t.getAddress());
                                                if (gattToy != null) {
                                                    gattToy.setIsCheckBindToy(1);
                                                }
                                            }

                                            ToyRename toyReName = DaoUtils.getToyRenameDao()
                                                    .findToyName(StringUtils.normalizeMacAddress(nickName.getKey()));
                                            if (toyReName != null) {
                                                toyReName.setName(nickName.getValue());
                                                DaoUtils.getToyRenameDao().update(toyReName);
                                            } else {
                                                // With no existing rename row, a new one is added
                                                // with a null email, keyed by the server key exactly
                                                // as received.
                                                ToyRename rr = new ToyRename();
                                                rr.setEmail(null);
                                                rr.setAddress(nickName.getKey());
                                                rr.setName(nickName.getValue());
                                                DaoUtils.getToyRenameDao().add(rr);
                                            }
                                        }
                                    }
                                }
                            }

                            // Toys queued by addScannedToy are reported along with this response's
                            // toys.
                            if(getToys()!=null && getToys().size()>0){
                                notifiyToys.addAll(getToys());
                            }

                            // The event and the log are sent only when some toy was affected; the
                            // queue is then emptied so it is not reported twice.
                            if(notifiyToys.size()>0){
                                EventBus.getDefault().post(new EventBusToyBatteryEvent("", 100));
                                LogsByToy.logToys(notifiyToys);
                                clearToys();
                            }

                            // The callback completes once processing ends, whether or not the
                            // result flag was set.
                            if (callBack != null) {
                                callBack.onComplete();
                            }
                        }
                    }

                    @Override
                    public void onError(NetException e) {
                        Log.e("", e.getMessage());
                    }
                });
    }

    /**
     * 检测单个玩具绑定
     */
    public static void checkBindToy(final Toy t, String deviceType) {
        // Without a toy or a device type, nothing is sent and the toy is left unchanged.
        if (t == null || WearUtils.isEmpty(deviceType)) {
            return;
        }

        // Bind type 1 is set before any early return, so every call with valid input marks the
        // toy.
        t.setBindType(1);
        // 1 means a request for this toy has already succeeded, or a batch nickname matched it.
        if (t.getIsCheckBindToy() == 1) {
            return;
        }

        // 判断10分钟内是否失败
        if (System.currentTimeMillis() - t.getGetCheckBindToyErrorTime() < 1000 * 60 * 10) {
            // A failure recorded less than 600000 ms (1000 * 60 * 10, ten minutes) ago blocks a
            // new attempt.
            return;
        }

        // 2 is set just before sending below, so a second call made while a request is in flight
        // stops here.
        if (t.getIsCheckBindToy() == 2) {
            return;
        }

        // Captured now for the notice dialog; showNoticeDialog falls back to another live activity
        // if this is null.
        final Activity ac = MyApplication.getCurrentActivity();

        if (WearUtils.isEmpty(WearUtils.appVersion)) {
            WearUtils.appVersion = MyApplication.getPackageInfo(ac) == null ? "" : MyApplication.getPackageInfo(ac).versionName;
        }

        Object scanNameSp = SPUtils.get(WearUtils.application, scanNameKey, null);
        String email = "offlineEmail@mail.example";
        if (scanNameSp != null) {
            email = scanNameSp.toString();
        }

        // When deviceType does not split into three parts, toysJson is sent as an empty string.
        String toysJsonString = "";
        if (!WearUtils.isEmpty(deviceType)) {
            String[] typeArr = deviceType.split(":");
            if (typeArr.length == 3) {
                String address = deviceType.split(":")[2].toLowerCase();
                String type = deviceType.split(":")[0].toLowerCase();

                if (address.endsWith(";")) {
                    address = address.substring(0, address.length() - 1);
                }

                // Builds a one-element array in the same format as each batch entry.
                toysJsonString = "[{\"mac\":\"" + address + "\",\"type\":\"" + type + "\",\"version\":\"" + t.getVersion() + "\"}]";
            }
        }

        Map<String, Object> map = new HashMap<>();
        map.put("toysJson", toysJsonString);
        map.put("email", email);
        map.put("proType", "lvsConnect");
        map.put("softVersion", WearUtils.appVersion);
        map.put("clientType", "android");
        map.put("clientVersion", Build.VERSION.RELEASE);
        map.put("deviceInfo", Build.MODEL);
        map.put("brand", SystemUtil.getBrand());
        map.put("clientMac", LogUtils.getMacAddress());

        // Marks the request as in flight before it is sent, so the guard above sees it at once.
        t.setIsCheckBindToy(2);

        NetworkNewUtils.getInstance(WearUtils.application).request(
                "/toy/batch/bindV2", map,
                new ResponseSimpleCallBack<String>() {
                    @Override

                    public void onSuccess(final String data) {
                        // Success marks the toy as checked even when the body is empty or cannot
                        // be parsed.
                        t.setIsCheckBindToy(1);

                        if (!WearUtils.isEmpty(data)) {
                            BindToyResponeItems mItems = new Gson().fromJson(
                                    data, BindToyResponeItems.class);

                            // A body that parses to nothing ends processing without logging or
                            // events.
                            if (mItems == null) {
                                return;
                            }

                            List<Toy> notifiyToys = new ArrayList<>();
                            if (mItems.isResult()) {
                                if (mItems.getData() != null) {
                                    if (mItems.getData().getDiscardedToys() != null && mItems.getData().getDiscardedToys().size() > 0) {
                                        List<BindToyResponeItems.DataBean.DiscardedToysBean> noticeDiscardedToys = mItems.getData()
                                                .getDiscardedToys();

                                        String notice = "";
                                        int i = 0;
                                        for (BindToyResponeItems.DataBean.DiscardedToysBean DiscardedToyData : noticeDiscardedToys) {
                                            if (t == null) {
                                                continue;
                                            }

                                            // Every discarded entry is applied to this same toy
                                            // whatever its id, so two entries unbind and log it
                                            // twice.
                                            if (DiscardedToyData.getCode().equals("401")) {
                                                t.setBindType(2);
                                                t.setDisConnectType(3);
                                                notice = notice + String.format(WearUtils.application.getResources()
                                                                .getString(R.string.toys_bind_notice_401), t.getName(),
                                                        WearUtils.isEmpty(t.getDeviceType()) ? DiscardedToyData.getId() : t.getDeviceType());
                                                LogUtils.logEvent("B0009", t.getLogToyType());

                                                InitUtils.unbindToy(t);
                                            } else if (DiscardedToyData.getCode().equals("402")) {
                                                t.setBindType(2);
                                                t.setDisConnectType(4);
                                                notice = notice + String.format(WearUtils.application.getResources()
                                                                .getString(R.string.toys_bind_notice_402), t.getName(),
                                                        WearUtils.isEmpty(t.getDeviceType()) ? DiscardedToyData.getId() : t.getDeviceType());
                                                LogUtils.logEvent("B0015", t.getLogToyType());

                                                InitUtils.unbindToy(t);
                                            } else if (DiscardedToyData.getCode().equals("403")) {
                                                t.setBindType(2);
                                                t.setDisConnectType(2);
                                                notice = notice + String.format(WearUtils.application.getResources()
                                                                .getString(R.string.toys_bind_notice_403), t.getName(),
                                                        WearUtils.isEmpty(t.getDeviceType()) ? DiscardedToyData.getId() : t.getDeviceType());
                                                LogUtils.logEvent("B0016", t.getLogToyType());

                                                InitUtils.unbindToy(t);
                                            }

                                            if (i < noticeDiscardedToys.size() - 1) {
                                                notice = notice + "\n";
                                            }
                                            i++;

                                            final Toy finalT = t;

                                            notifiyToys.add(t);

                                            // The disconnect is posted without delay, unlike the
                                            // 2000 ms wait in the batch path.
                                            WearUtils.application.handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WearUtils.application.getBtWork().disconnect(finalT.getAddress(), true);
                                                }
                                            });
                                        }

                                        if (!WearUtils.isEmpty(notice)) {

                                            // No callback is passed, so closing this notice
                                            // notifies no caller.
                                            showNoticeDialog(ac, notice, noticeDiscardedToys.size(), null);
                                        }
                                    }

                                    if (mItems.getData().getNickNameMap() != null
                                            && mItems.getData().getNickNameMap().size() > 0) {
                                        for (Map.Entry<String, String> nickName : mItems.getData()
                                                .getNickNameMap().entrySet()) {
                                            // Each nickname value is set on this toy in turn, so
                                            // with several entries the last one iterated wins.
                                            if (t != null) {
                                                t.setReName(nickName.getValue());
                                            }

                                            ToyRename toyReName = DaoUtils.getToyRenameDao()
                                                    .findToyName(StringUtils.normalizeMacAddress(nickName.getKey()));
                                            if (toyReName != null) {
                                                toyReName.setName(nickName.getValue());
                                                DaoUtils.getToyRenameDao().update(toyReName);
                                            } else {
                                                ToyRename rr = new ToyRename();
                                                rr.setEmail(null);
                                                rr.setAddress(nickName.getKey());
                                                rr.setName(nickName.getValue());
                                                DaoUtils.getToyRenameDao().add(rr);
                                            }
                                        }
                                    }

                                    // A bind event for this toy's address is posted whenever the
                                    // result flag is set and data is present.
                                    EventBus.getDefault().post(new EventBusToyBindEvent(t.getAddress(), 0));
                                }
                            }

                            // The battery event and the log for this one toy are sent for any
                            // parsed response, including one whose result flag is false.
                            List<Toy> checkedToys = new ArrayList<>();
                            checkedToys.add(t);
                            EventBus.getDefault().post(new EventBusToyBatteryEvent("", 100));

                            LogsByToy.logToys(checkedToys);

                        }
                    }

                    @Override
                    public void onError(NetException e) {
                        // Resetting to 0 and recording the time lets checkBindToy retry, but only
                        // after the ten-minute window has passed.
                        Log.e("", e.getMessage());

                        t.setIsCheckBindToy(0);
                        t.setGetCheckBindToyErrorTime(System.currentTimeMillis());
                    }
                });
    }

    /**
     * Requests the features config; the parsed entity and the raw response are both kept.
     */
    public static synchronized void fetchFeaturesConfig() {
        try {
            // The loading flag and the retry limit apply only once an entity has been loaded;
            // before that, each call sends a request.
            if (featuresEntity != null) {
                if (featuresLoading) {
                    return;
                }

                // After two counted responses, no further request is made while an entity is held.
                if (featuresRetryCount >= 2) {

                    return;
                }
            }

            Map<String, Object> map = new HashMap<>();
            map.put("appType", "connect");
            map.put("platform", "android");
            map.put("model", Build.MODEL);
            map.put("version", WearUtils.appVersion);
            map.put("systemVersion", Build.VERSION.RELEASE);
            map.put("remark", "");
            map.put("apv", "101");

            // Set just before sending; each callback clears it, so a call made in between is
            // skipped once an entity exists.
            featuresLoading = true;

            NetworkNewUtils.getInstance(WearUtils.application).request(
                    "/api/featuresConfig", map,
                    new ResponseSimpleCallBack<String>() {
                        @Override
                        public void onSuccess(String data) {
                            setFeaturesLoading(false);

                            if (!WearUtils.isEmpty(data)) {
                                try {
                                    // Counted before parsing, so a body that fails to parse still
                                    // uses up one of the two attempts.
                                    featuresRetryCount++;
                                    NormalResponse mNormalResponse = WearUtils.gson.fromJson(data, NormalResponse.class);
                                    if (mNormalResponse.isResult()) {
                                        if (mNormalResponse.getData() != null) {
                                            // The raw response is saved under the built key before
                                            // it is parsed into FeaturesBean.
                                            SPUtils.put(WearUtils.application, WearUtils.buildKey("FEATURES_CONFIG"), data);
                                            FeaturesBean mFeaturesBean = WearUtils.gson.fromJson(data, FeaturesBean.class);
                                            if (mFeaturesBean != null && mFeaturesBean.getData() != null) {
                                                // A response without data keeps the earlier entity.
                                                featuresEntity = mFeaturesBean.getData();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(NetException e) {
                            setFeaturesLoading(false);
                        }
                    });
        } catch (Exception e) {
            // Reaching here means the request was not sent, so the flag is reset to keep later
            // calls from being blocked; the exception is also recorded in Crashlytics.
            featuresLoading = false;
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * batchBindToys and showNoticeDialog call onComplete; only showNoticeDialog calls
     * onShowDialog, just before it builds the dialog.
     */
    public interface CallBack {
        void onComplete();

        void onShowDialog();
    }

    /**
     * Asks the server to unbind the toy by its device id, with an empty email and the
     * application's uid; the result is only logged.
     */
    public static void unbindToy(Toy t) {
        if (t == null) {
            return;
        }

        try {
            // A toy without a device type is not unbound, even though the request path uses the
            // device id.
            if (WearUtils.isEmpty(t.getDeviceType())) {
                return;
            }

            Map<String, Object> map = new HashMap();
            map.put("email", "");
            map.put("uid", WearUtils.application.uid);
            map.put("proType", "lvsConnect");

            // Failures inside the network call are passed to the callback, and the surrounding
            // catch only covers building the request.
            NetworkNewUtils.getInstance(WearUtils.application).request(
                    "/toy/unbind/" + t.getDeviceId(), map,
                    new ResponseSimpleCallBack<String>() {
                        @Override
                        public void onSuccess(String data) {
                            Log.e("testtttttttttttt", "onSuccess: " + data);
                        }

                        @Override
                        public void onError(NetException e) {
                            Log.e("testtttttttttttt", "onSuccess: " + e.getMessage());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
