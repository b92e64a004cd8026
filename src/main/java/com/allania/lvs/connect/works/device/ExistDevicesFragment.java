/*
 * Fragment that lists the user's toys known to BtWork through ToysAdapter, and handles adding,
 * removing, selecting and renaming them. onCreateView binds the views, builds the adapter and
 * starts a repeating refresh timer. onActivityCreated loads the list, starts batch binding and
 * registers on EventBus. onDestroyView unbinds the views, unregisters and cancels the timer. Most
 * event handlers and user actions end in refreshList or refreshOnBind, which reload the adapter on
 * the UI thread. The DevicesFragment taken at construction gives access to the main activity and
 * to the add-devices view that appears when no toys remain.
 */
package com.allania.lvs.connect.works.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.allania.btservice.device.UuidDevice;
import com.allania.btservice.work.BtWork;
import com.allania.btservice.work.EventBusScanBindEvent;
import com.allania.btservice.work.EventBusToyBatteryEvent;
import com.allania.btservice.work.EventBusToyBindEvent;
import com.allania.btservice.work.EventBusToyConnectEvent;
import com.allania.lvs.connect.BaseFragment;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.adapter.ToysAdapter;
import com.allania.lvs.connect.bean.BmvMissionEvent;
import com.allania.lvs.connect.bean.EventBusToyF01ModeEvent;
import com.allania.lvs.connect.bean.SyncToyProtocol;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.ToyRename;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.dfu.ota.ToySelectEvent;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.pin.ToyPinRemoveFailTipActivity;
import com.allania.lvs.connect.pin.ToyPinTipActivity;
import com.allania.lvs.connect.socketio.LogManagerImpl;
import com.allania.lvs.connect.socketio.SocketIoUtil;
import com.allania.lvs.connect.util.AESUtil;
import com.allania.lvs.connect.util.ClsUtils;
import com.allania.lvs.connect.util.ContextChecker;
import com.allania.lvs.connect.util.InitUtils;
import com.allania.lvs.connect.util.LogUtils;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.NormalResponse;
import com.allania.lvs.connect.util.SPUtils;
import com.allania.lvs.connect.util.StringUtils;
import com.allania.lvs.connect.util.T;
import com.allania.lvs.connect.util.ToyStatusUtil;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.CommonDialog;
import com.allania.lvs.connect.works.link.ControlLinkFragment;
import com.allania.lvs.connect.works.plugins.WebSocketLocalServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The bound views are null before onCreateView binds them and again after onDestroyView unbinds
 * them, which is why refreshList and onResume check a bound view before touching the layout.
 */
@SuppressLint({ "NonConstantResourceId" })
public class ExistDevicesFragment extends BaseFragment {

    // Created in onCreateView on the UI thread. The refresh timer, onResume and the connect-event
    // handler post through it, so it must exist before any of them runs.
    public Handler handler;
    // Built in onCreateView with this fragment. Every list refresh goes through it, directly or
    // through getToysAdapterOf, so it is null until the view has been created.
    public ToysAdapter toysAdapter;
    @BindView(R.id.exist_list)
    public ListView existList;
    @BindView(R.id.root_layout)
    public View bottomRootLayout;
    @BindView(R.id.list_bottom_action)
    public TextView listBottomAction;
    @BindView(R.id.list_bottom_hint)
    public TextView listBottomHint;

    @BindView(R.id.data_empty)
    public LinearLayout dataEmpty;

    // Made visible in onCreateView and given an empty click listener. That makes the layout
    // clickable, so taps on it are consumed and do not reach the views beneath.
    @BindView(R.id.messge_layout)
    public FrameLayout messagelayout;

    @BindView(R.id.messge_tip)
    public ImageView messageTip;                          /// 消息Tip按钮

    @BindView(R.id.empty_title)
    public TextView emptyTitle;

    @BindView(R.id.empty_notice)
    public TextView emptyNotice;
    // Not bound by ButterKnife; it comes from setSyncLayout. Toy removal and the sync and connect
    // handlers call setVisibility on it directly, so it must be set before those run.
    public LinearLayout syncLayout;
    // Comes from setMissionLayout and must be set before a removal or a BmvMissionEvent reaches
    // this fragment, because both change its visibility.
    public LinearLayout missionLayout;

    // Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
    public Unbinder unbinder;
    public HashMap<String, Toy> toyMap = new HashMap<>();
    // The BtWork singleton, fetched in onCreateView. Removal, selection fallback and the connect
    // handler use it, so they depend on the view having been created.
    public BtWork btWork;
    // Runs on its own background thread. onCreateView cancels any earlier timer before starting a
    // new one, so at most one is active, and onDestroyView cancels it.
    public Timer refreshTimer;

    public ExistDevicesFragment currentFragment = null;

    // Read from MyApplication.getMainActivity() in the constructor, so the main activity and its
    // devicesFragment must already exist when this fragment is built.
    public DevicesFragment devicesFragment;

    public ExistDevicesFragment() {
        devicesFragment = MyApplication.getMainActivity().devicesFragment;
    }

    // Holds a single fine-location permission. Index 0 goes to ContextCompat.checkSelfPermission,
    // and the whole array goes to XXPermissions and to its settings screen.
    public String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };


    // When BtWork holds no toys, it switches the parent to the add-devices view and returns
    // without touching the list. Otherwise it reloads the adapter, then lets refreshList set the
    // empty view and redraw.
    public final void refreshOnBind() {
        if (devicesFragment.mainActivity.app.getBtWork().getToys().size() == 0) {
            devicesFragment.showAddDevices();
            return;
        }

        toysAdapter.refreshToys();
        refreshList();
    }


    // This is the Android 12+ path. With isRefresh true, it only makes sure the Bluetooth
    // permission group is granted; with false, it also starts a search. For example, false with
    // BLUETOOTH_SCAN granted calls startSearch at once; without the grant, XXPermissions asks for
    // the group, and startSearch runs only in the grant callback.
    public final void scanBluetoothFor(boolean isRefresh) {
        // When only refreshing with no known toys, nothing needs to be requested
        boolean isToRefresh =  (isRefresh && BtWork.getInstance().getToys().size() <= 0 ? false : true);
        if (isToRefresh) {
            if (getActivity().getPackageManager().checkPermission("android.permission.BLUETOOTH_SCAN", getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                if (!isRefresh) {
                    devicesFragment.startSearch();
                }
            } else {
                XXPermissions.with(getActivity()).permission(Permission.Group.BLUETOOTH).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // A partial grant counts as a refusal: a notice is shown and no search
                        // starts, even when isRefresh is false.
                        if (!allGranted) {
                            T.showAppToast(getString(R.string.system_bluetooth_off));
                            return;
                        }
                        if (!isRefresh) {
                            devicesFragment.startSearch();
                        }
                    }
                });
            }
        }
    }

    // On Android 6 and later, a scan with location services off only shows a notice and starts
    // nothing. Below Android 6 the search always starts.
    public final void checkGpsOrScanFor() {
        if (!BtWork.isLocationEnabled(getActivity()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            T.showLongToast(getActivity(), getString(R.string.app_trun_on_gps_notice));
        } else {
            devicesFragment.startSearch();
        }
    }

    // Shows an explanatory dialog first; only Confirm leads to the runtime location request, and
    // Cancel leaves everything as it is. A full grant passes on to checkGpsOrScanFor, so the GPS
    // check still applies after permission is given.
    public final void requestLocationFor(boolean isRefresh) {
        CommonDialog dialog = new CommonDialog(getActivity(), getString(R.string.app_open_gps_permission), getString(R.string.common_ok), getString(R.string.common_cancel), true, 300, 250, new CommonDialog.ClickListener() {
            @Override
            public void doConfirm() {
                FragmentActivity a = getActivity();
                // The dialog can outlive its activity, so the request is dropped when the activity
                // is no longer alive.
                if (!ContextChecker.isContextAlive(a)) {
                    return;
                }
                XXPermissions.with(a)
                        .permission(locationPermissions)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    T.showLongToast(getActivity(), getString(R.string.app_open_bluetooth_permission));
                                    SPUtils.putBoolean("access_coarse_location", false);
                                } else {
                                    SPUtils.putBoolean("access_coarse_location", false);
                                    checkGpsOrScanFor();
                                }
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                                OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                // Once the user has chosen not to be asked again, a runtime
                                // request cannot show, so XXPermissions opens the app's permission
                                // settings for the same array instead.
                                if (doNotAskAgain) {
                                    XXPermissions.startPermissionActivity(a, locationPermissions);
                                } else {
                                    // The access_coarse_location flag limits this notice: the
                                    // first ordinary denial sets it to true and shows the notice,
                                    // and later denials show nothing until a later grant result
                                    // sets it back to false.
                                    if (!SPUtils.getBoolean("access_coarse_location")) {
                                        SPUtils.putBoolean("access_coarse_location", true);
                                        T.showLongToast(getActivity(), getString(R.string.app_open_bluetooth_permission));
                                    }
                                }
                            }
                        });
            }

            @Override
            public void doCancel() {
            }
        });
        // The content text is adjusted after show(): normal line spacing (no extra, multiplier 1),
        // left alignment and a visible title.
        dialog.show();
        dialog.getContentText().setLineSpacing(0, 1f);
        dialog.getContentText().setGravity(Gravity.LEFT);
        dialog.getTitleText().setVisibility(View.VISIBLE);
    }



    // Posts to the UI thread because callers include network callbacks. It does nothing without an
    // activity, and a toy no longer known to BtWork is skipped.
    public final void updateToyName(String toyId, String name) {
        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toy toy = WearUtils.app.getBtWork().getToy(toyId);
                if (toy != null) {
                    toy.setReName(name);
                    refreshList();
                }
            }
        });

    }

    // Builds the request body in two layers. {type: {nickName: rename}} is serialized, encrypted
    // by AESUtil, and sent as the single toysInfo field. For example, type "AB12" and rename "bob"
    // give the inner JSON {"AB12":{"nickName":"bob"}}, and the body sent is {"toysInfo": the
    // encrypted string}.
    public final void uploadToyNickName(final String toyId, String type, final String rename) {
        Map<String, String> nickNameInfo = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        nickNameInfo.put("nickName", rename);
        params.put(type, nickNameInfo);
        String json = new Gson().toJson(params);
        // A fresh map is used for the outer layer, so the unencrypted inner entry is not sent next
        // to its encrypted copy.
        params = new HashMap<>();
        String encodeJson = AESUtil.encryptWithBean(json);
        params.put("toysInfo", encodeJson);
        json = new Gson().toJson(params);
        NetworkNewUtils.getInstance(WearUtils.app).postJson("/toy/setNickNameV2", json, new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // The name is applied again only when the reply is non-empty and parses to a
                // NormalResponse whose result is true. A parse failure is only logged.
                if (!WearUtils.isEmpty(result)) {
                    try {
                        NormalResponse response = new Gson().fromJson(result, NormalResponse.class);
                        if (response != null && response.isResult()) {
                            updateToyName( toyId, rename);
                        }
                    } catch (Exception e) {
                        Log.e("error", e.getMessage());
                    }
                }
            }

            // Network errors change nothing: the name already applied locally below stays in
            // place.
            @Override
            public void onError(NetException e) {

            }
        });
        // The name is applied locally at once, without waiting for the server, so the list shows
        // it even when the upload fails or is slow.
        updateToyName( toyId, rename);
    }

    // Removes one toy from BtWork, from the stored PIN status and, through InitUtils, from the
    // bound toys. It then keeps a selection alive, logs the removal, hides the sync or mission
    // bars tied to the toy, and shows the add view when nothing is left. The confirm branch of
    // confirmRemoveToy repeats these steps, and also sends a special command first and tolerates a
    // toy that is already gone.
    public void removeToy(final Toy toy) {
        WearUtils.app.getBtWork().startWaggle(toy);
        devicesFragment.mainActivity.app.getBtWork().removeToy(toy.getAddress(), true);
        DaoUtils.getToyPinStatusDao().delToyPinStatus(toy.getAddress());

        // If the removed toy held the last selection, the first remaining toy becomes selected,
        // and linking is re-enabled unless a mode is active. Example: A (selected) and B remain;
        // removing A leaves B with isSelect 1.
        if (devicesFragment.mainActivity.app.getBtWork().getSelectedCount() == 0) {
            ArrayList<Toy> toys = devicesFragment.mainActivity.app.getBtWork().getToys();
            if (toys.size() > 0) {
                Toy toy2 = toys.get(0);
                toy2.setIsSelect(1);
                devicesFragment.mainActivity.app.getBtWork().updateToy(toy2);
                if (!btWork.isModeActive()) {
                    btWork.setLinkedEnabled(true);
                }
            }
        }

        ((ToysAdapter) existList.getAdapter()).refreshToys();

        refreshList();
        InitUtils.unbindToy(toy);
        ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateToyListEvent, null);
        LogManagerImpl.getInstance().logEvent(SocketIoUtil.socketCodeTwo);
        LogManagerImpl.getInstance().logEvent(SocketIoUtil.socketCodeOne);
        LogManagerImpl.getInstance().logToyEvent(SocketIoUtil.socketCodeSeven, toy.getType(), toy.getDeviceTypeMac(toy.getDeviceType()),
                toy.isRealDeviceType() ? toy.getVersion() : -1, toy.getBattery(), null, null, null, null, null);
        LogUtils.logCode("B0010", toy.getLogToyType());

        // Addresses are compared case-insensitively. The sync bar is hidden only when the removed
        // toy is the one whose address the local websocket server holds.
        if (MyApplication.localServer != null && !WearUtils.isEmpty(WebSocketLocalServer.websocketServer.toyAddress)) {
            if (WebSocketLocalServer.websocketServer.toyAddress.toLowerCase().equalsIgnoreCase(toy.getAddress().toLowerCase())) {
                syncLayout.setVisibility(View.GONE);
            }
        }

        // bmvTargets is keyed by device id, so a target for this toy's device id means its mission
        // bar is hidden.
        if (MyApplication.localServer != null && WebSocketLocalServer.bmvTargets.size() > 0) {
            if (WebSocketLocalServer.bmvTargets.get(toy.getDeviceId()) != null) {
                missionLayout.setVisibility(View.GONE);
            }
        }
        refreshList();

        // The count comes from the direct refreshToys call above, not from refreshList's posted
        // work, so it already reflects the removal.
        if (toysAdapter.getCount() == 0) {
            devicesFragment.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    devicesFragment.showAddDevices();
                }
            });
        }
        // btWork.release runs on a new thread, so the calling thread does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                btWork.release();
            }
        }).start();
        // deviceType is copied to a final local so the anonymous map initializer can read it.
        // count is sent as "1#" followed by the toys left, for example "1#2" when two remain.
        final String deviceType = toy.getDeviceType();
        trackEvent("toy_remove", new HashMap<String, String>() {
            {
                put("count", "1#" + getToysAdapterOf(ExistDevicesFragment.this).getCount());
                put("type", deviceType);
            }
        });

        devicesFragment.mainActivity.app.postSetInfo();
        WearUtils.app.reportScanMessagesToService();
    }

    /**
     * 长按显示是否删除当前蓝牙设备
     */
    public void confirmRemoveToy(final String toyId, final String toyName) {
        // toyName fills the delete prompt's format string. On Confirm, sendSpecialCommand(toyId,
        // 0) goes out before the lookup, so it is sent even when BtWork no longer knows the toy.
        // In that case the toy-specific removal and logging are skipped, but the selection
        // fallback, list refresh and notifications still run.
        String dialogContent = String.format(getString(R.string.common_dialog_delete), toyName);
        CommonDialog dialog = new CommonDialog(devicesFragment.mainActivity, dialogContent, getString(R.string.common_confirm), "", true, new CommonDialog.ClickListener() {
            @Override
            public void doConfirm() {
                devicesFragment.mainActivity.app.getBtWork().sendSpecialCommand(toyId, 0);
                Toy toy = devicesFragment.mainActivity.app.getBtWork().getToy(toyId);
                if (toy != null) {
                    toy.setIsLongRange(0);

                    WearUtils.app.getBtWork().startWaggle(toy);
                    devicesFragment.mainActivity.app.getBtWork().removeToy(toy.getAddress(), true);
                    DaoUtils.getToyPinStatusDao().delToyPinStatus(toy.getAddress());
                }


                if (devicesFragment.mainActivity.app.getBtWork().getSelectedCount() == 0) {
                    ArrayList<Toy> toys = devicesFragment.mainActivity.app.getBtWork().getToys();
                    if (toys.size() > 0) {
                        Toy toy2 = toys.get(0);
                        toy2.setIsSelect(1);
                        devicesFragment.mainActivity.app.getBtWork().updateToy(toy2);
                        if (!btWork.isModeActive()) {
                            btWork.setLinkedEnabled(true);
                        }
                    }
                }

                ((ToysAdapter) existList.getAdapter()).refreshToys();

                refreshList();
                InitUtils.unbindToy(toy);
                ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateToyListEvent, null);
                LogManagerImpl.getInstance().logEvent(SocketIoUtil.socketCodeTwo);
                LogManagerImpl.getInstance().logEvent(SocketIoUtil.socketCodeOne);
                if (toy != null) {
                    LogManagerImpl.getInstance().logToyEvent(SocketIoUtil.socketCodeSeven, toy.getType(), toy.getDeviceTypeMac(toy.getDeviceType()),
                            toy.isRealDeviceType() ? toy.getVersion() : -1, toy.getBattery(), null, null, null, null, null);
                    LogUtils.logCode("B0010", toy.getLogToyType());
                }
                if (MyApplication.localServer != null && !WearUtils.isEmpty(WebSocketLocalServer.websocketServer.toyAddress)) {
                    // Unlike removeToy, this compares the websocket server's address with the
                    // passed toyId rather than with the toy's own address, so it works even when
                    // the toy was not found.
                    if (WebSocketLocalServer.websocketServer.toyAddress.toLowerCase().equalsIgnoreCase(toyId.toLowerCase())) {
                        syncLayout.setVisibility(View.GONE);
                    }
                }
                if (MyApplication.localServer != null && WebSocketLocalServer.bmvTargets.size() > 0 && toy != null) {
                    if (WebSocketLocalServer.bmvTargets.get(toy.getDeviceId()) != null) {
                        missionLayout.setVisibility(View.GONE);
                    }
                }
                refreshList();

                if (toysAdapter.getCount() == 0) {
                    devicesFragment.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            devicesFragment.showAddDevices();
                        }
                    });
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        btWork.release();
                    }
                }).start();
                if (toy != null) {
                    final String deviceType = toy.getDeviceType();
                    // Goes through sendDeviceEvent, which forwards to trackEvent, the same call
                    // removeToy makes directly.
                    sendDeviceEvent(ExistDevicesFragment.this, "toy_remove", new HashMap<String, String>() {
                        {
                            put("count", "1#" + getToysAdapterOf(ExistDevicesFragment.this).getCount());
                            put("type", deviceType);
                        }
                    });
                }

                devicesFragment.mainActivity.app.postSetInfo();
                WearUtils.app.reportScanMessagesToService();
            }

            @Override
            public void doCancel() {

            }
        });
        dialog.show();
    }

    // Can be called from any thread, because the work is posted to the main activity's UI thread.
    // The dataEmpty check makes it do nothing once ButterKnife has unbound the views. The posted
    // work reloads the adapter, shows the empty layout only at a count of 0, and redraws.
    public void refreshList() {
        if (dataEmpty != null) {
            devicesFragment.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getToysAdapterOf(ExistDevicesFragment.this).refreshToys();

                    if (getToysAdapterOf(ExistDevicesFragment.this).getCount() == 0) {
                        dataEmpty.setVisibility(View.VISIBLE);
                    } else {
                        dataEmpty.setVisibility(View.GONE);
                    }

                    getToysAdapterOf(ExistDevicesFragment.this).notifyDataSetChanged();
                }
            });
        }
    }

    // Static accessor used by the anonymous runnables. It returns the field as it is at call time,
    // which is null before onCreateView.
    public static ToysAdapter getToysAdapterOf(ExistDevicesFragment a) {
        return a.toysAdapter;
    }

    // Runs after onCreateView, so the adapter and bound views exist. Registration on EventBus must
    // come before the first event, and onDestroyView undoes it. Android 12+ only checks the
    // Bluetooth permission, with no search. Older versions open the location dialog only when BLE
    // is present, Bluetooth is enabled and fine location is not yet granted.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(null);
        reloadList();
        initDeviceInit();

        devicesFragment.mainActivity.app.postSetInfo();

        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            scanBluetoothFor(true);
        } else {
            if (devicesFragment.mainActivity.app.hasBluetoothLe() && devicesFragment.mainActivity.app.getBtWork().checkBluetoothEnabled(getContext(), true)) {
                if (ContextCompat.checkSelfPermission(getActivity(), locationPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    requestLocationFor(false);
                }
            }
        }
    }

    // Order matters: ButterKnife must bind before any bound view is used, and the adapter must
    // exist before the timer's first tick at 500 ms.
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        btWork = BtWork.getInstance();
        // Linking is switched on each time the view is created.
        btWork.setLinkedEnabled(true);
        View view = inflater.inflate(R.layout.fragment_exist_list, null, false);
        unbinder = ButterKnife.bind(this, view);
        listBottomAction.setText(R.string.tab_devices_add_text);
        // Add button. Android 12+ takes the Bluetooth permission path and starts a search. Older
        // versions need BLE and Bluetooth enabled; then granted location leads to the GPS check,
        // and missing location opens the location dialog.
        listBottomAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    scanBluetoothFor(false);
                } else {
                    if (devicesFragment.mainActivity.app.hasBluetoothLe() && devicesFragment.mainActivity.app.getBtWork().checkBluetoothEnabled(getContext(), true)) {
                        if (ContextCompat.checkSelfPermission(getActivity(), locationPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                            checkGpsOrScanFor();
                        } else {
                            requestLocationFor(true);
                        }
                    }
                }
            }
        });
        // The ListView shows dataEmpty by itself whenever the adapter is empty. refreshList also
        // toggles it by hand.
        existList.setEmptyView(dataEmpty);
        currentFragment = this;

        toysAdapter = new ToysAdapter(ExistDevicesFragment.this);
        existList.setAdapter(toysAdapter);
        // Rows have no item-click handler; only a long press acts here.
        existList.setOnItemClickListener(null);
        existList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row carries its ToysAdapter.ViewHolder as the view tag, which supplies the
                // toy address and the displayed name parts.
                ToysAdapter.ViewHolder holder = (ToysAdapter.ViewHolder) view.getTag();
                Toy toy = devicesFragment.mainActivity.app.getBtWork().getToy(holder.address);
                if (toy != null) {
                    // The prompt name joins the row's two name texts and adds ")" only when the
                    // toy has a non-empty rename. Returning true consumes the long press even when
                    // the toy was not found.
                    confirmRemoveToy(holder.address, holder.toyName.getText().toString() + holder.toyDefindName.getText().toString() + (WearUtils.isEmpty(toy.getReName()) ? "" : ")"));
                }
                return true;
            }
        });
        handler = new Handler();
        messagelayout.setVisibility(View.VISIBLE);
        messagelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        messageTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showPinTip();
                }

            }
        });
        devicesFragment.mainActivity.registerActivityWithApp();
        // Cancels a timer left by an earlier view before starting a new one, so two timers never
        // post together.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // Refresh the toy list every second
        refreshTimer = new Timer();
        // TimerTask.run executes on the timer's background thread, so the adapter work is posted
        // through handler to the UI thread. The first tick comes after 500 ms.
        refreshTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                getHandlerOf(ExistDevicesFragment.this).post(new Runnable() {
                    @Override
                    public void run() {
                        getToysAdapterOf(ExistDevicesFragment.this).refreshToys();
                        getToysAdapterOf(ExistDevicesFragment.this).notifyDataSetChanged();
                    }
                });
            }
        }, 500, 1000);

        return view;
    }

    public static Handler getHandlerOf(ExistDevicesFragment a) {
        return a.handler;
    }

    // Undoes onCreateView and onActivityCreated: the bound views are released, events stop, and
    // the timer is cancelled, so no tick posts into a destroyed view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    // When the fragment is shown again with its view present, it re-registers with the app and
    // reloads the list. The extra refreshList runs only when the DAO holds toys for the default
    // user. The redraw at the end runs on both hide and show, once the adapter exists.
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (existList != null) {
                devicesFragment.mainActivity.registerActivityWithApp();
                reloadList();
                if (!WearUtils.isListEmpty(DaoUtils.getToyDao().findByEmail(WearUtils.app.getDefaultUser()))) {
                    refreshList();
                }
            }
        }
        if (toysAdapter != null) {
            devicesFragment.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getToysAdapterOf(ExistDevicesFragment.this).notifyDataSetChanged();
                }
            });
        }
    }

    // Re-applies stored names to every BtWork toy. The lookup key is the third ':' part of
    // deviceType, lower-cased with one trailing ';' dropped, then normalized by StringUtils. Any
    // other shape gives an empty key. Example: "x:y:C0FF;" gives "c0ff" before normalizing. After
    // the refresh, ControlLinkFragment is notified through EventBus.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToyRename event) {
        if (toysAdapter != null) {
            for (Toy toy : devicesFragment.mainActivity.app.getBtWork().getToys()) {
                String designation = "";
                if (!WearUtils.isEmpty(toy.getDeviceType()) && toy.getDeviceType().split(":").length == 3) {
                    designation = toy.getDeviceType().split(":")[2].toLowerCase();

                    if (designation.endsWith(";")) {
                        designation = designation.substring(0, designation.length() - 1);
                    }
                }
                ToyRename toyRename = DaoUtils.getToyRenameDao().findToyName(StringUtils.normalizeMacAddress(designation));

                if (toyRename != null) {
                    toy.setReName(toyRename.getName());
                    DaoUtils.getToyRenameDao().update(toyRename);
                }
            }

            refreshList();

            EventBus.getDefault().post(new ControlLinkFragment.NotifyToyLink());
        }
    }

    // After 4000 ms, the empty-title text is shown only when BtWork holds toys. emptyTitle is
    // checked for null because the view may have been unbound by then.
    @Override
    public void onResume() {
        super.onResume();
        devicesFragment.mainActivity.registerActivityWithApp();
        toysAdapter.notifyDataSetChanged();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                devicesFragment.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (emptyTitle != null) {
                            emptyTitle.setText(R.string.list_empty_device_status);
                            if (WearUtils.app.getBtWork().getToys().size() > 0) {
                                emptyTitle.setVisibility(View.VISIBLE);
                            } else {
                                emptyTitle.setVisibility(View.GONE);
                            }

                        }
                    }
                });
            }
        }, 4000);
    }

    // Handles a row's checkbox. A toy that is not PIN-free opens ToyPinTipActivity and stays
    // unselected. A bonded PIN-free toy is unpaired first, and a failed unpair opens
    // ToyPinRemoveFailTipActivity with type 1 instead of selecting. Unchecking clears the
    // selection, sets status to -1, clears long range, and resets and disconnects the toy. Either
    // way BtWork gets the updated toy, then the list and listeners refresh.
    public void toggleToyWithView(final View v, final String toyId, boolean isChecked) {
        Toy toy = devicesFragment.mainActivity.app.getBtWork().getToy(toyId);
        if (toy == null) {
            return;
        }
        int selectcount = devicesFragment.mainActivity.app.getBtWork().getSelectedCount();
        if (isChecked) {
            // When 2000 or more toys are already selected, a check is stored as isSelect 0.
            if (selectcount < 2000) {
                if (!UuidDevice.isPinFree(toy.getUuid(), toy.getAddress())) {
                    Intent intent = new Intent(getActivity(), ToyPinTipActivity.class);
                    intent.putExtra("toyId", toy.getAddress());
                    startActivity(intent);
                } else {
                    if (UuidDevice.isPinFree(toy.getUuid(), toy.getAddress())) {
                        if (ClsUtils.isBonded(toy.getAddress())) {
                            if (!ClsUtils.unpairDevice(null, toy.getAddress())) {
                                Intent intent = new Intent(getActivity(), ToyPinRemoveFailTipActivity.class);
                                intent.putExtra("toyId", toy.getAddress());
                                intent.putExtra("type", 1);
                                startActivity(intent);
                            } else {
                                toy.setIsSelect(1);
                            }
                        } else {
                            toy.setIsSelect(1);
                        }
                    } else {
                        toy.setIsSelect(1);
                    }
                }
                // Only the passed row view changes: it shows the connecting text and hides the
                // battery until the next refresh redraws it.
                if (!toy.isConnected()) {
                    ((TextView) v.findViewById(R.id.list_item_notice)).setText(R.string.toy_connecting);
                    (v.findViewById(R.id.list_item_toy_battery)).setVisibility(View.GONE);
                }
                LogManagerImpl.getInstance().logToyEvent(SocketIoUtil.socketCodeSeventeen, toy.getType(), toy.getDeviceTypeMac(toy.getDeviceType()),
                        toy.isRealDeviceType() ? toy.getVersion() : -1, toy.getBattery(), 1, null, null, null, null);
                LogManagerImpl.getInstance().logEvent(SocketIoUtil.socketCodeTwo);
                LogManagerImpl.getInstance().logEvent(SocketIoUtil.socketCodeOne);
            } else {
                toy.setIsSelect(0);
            }
        } else {
            toy.setIsSelect(0);
            toy.setStatus(-1);
            toy.setIsLongRange(0);

            WearUtils.app.getBtWork().startWaggle(toy);
            devicesFragment.mainActivity.app.getBtWork().resetToy(toy.getAddress());
            // B0002 is logged only if the toy is connected at this moment, which is why the check
            // comes before disconnectDevice.
            if (toy.isConnected()) {
                LogUtils.logCode("B0002", toy.getLogToyType());
            }
            devicesFragment.mainActivity.app.getBtWork().disconnectDevice(toy.getAddress());
            LogManagerImpl.getInstance().logToyEvent(SocketIoUtil.socketCodeSeventeen, toy.getType(), toy.getDeviceTypeMac(toy.getDeviceType()),
                    toy.isRealDeviceType() ? toy.getVersion() : -1, toy.getBattery(), 0, null, null, null, null);
            LogManagerImpl.getInstance().logEvent(SocketIoUtil.socketCodeTwo);
            LogManagerImpl.getInstance().logEvent(SocketIoUtil.socketCodeOne);
        }
        devicesFragment.mainActivity.app.getBtWork().updateToy(toy);
        // With exactly one toy in BtWork, the row's selected and activated states are cleared.
        if (devicesFragment.mainActivity.app.getBtWork().getToys().size() == 1) {
            v.setSelected(false);
            v.setActivated(false);
        }

        refreshList();

        devicesFragment.mainActivity.app.postSetInfo();
        ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateToyListEvent, null);
    }

    // Applies the same selection rules as toggleToyWithView without a row view. It is driven by
    // ToySelectEvent, so it sets no connecting text, does not log a check, and leaves the row's
    // states alone.
    public void selectToy(final String toyId, boolean isChecked) {
        Toy toy = devicesFragment.mainActivity.app.getBtWork().getToy(toyId);
        if (toy == null) {
            return;
        }
        int selectcount = devicesFragment.mainActivity.app.getBtWork().getSelectedCount();
        if (isChecked) {
            if (selectcount < 2000) {
                if (!UuidDevice.isPinFree(toy.getUuid(), toy.getAddress())) {
                    Intent intent = new Intent(getActivity(), ToyPinTipActivity.class);
                    intent.putExtra("toyId", toy.getAddress());
                    startActivity(intent);
                } else {
                    if (UuidDevice.isPinFree(toy.getUuid(), toy.getAddress())) {
                        if (ClsUtils.isBonded(toy.getAddress())) {
                            if (!ClsUtils.unpairDevice(null, toy.getAddress())) {
                                Intent intent = new Intent(getActivity(), ToyPinRemoveFailTipActivity.class);
                                intent.putExtra("toyId", toy.getAddress());
                                intent.putExtra("type", 1);
                                startActivity(intent);
                            } else {
                                toy.setIsSelect(1);
                            }
                        } else {
                            toy.setIsSelect(1);
                        }
                    } else {
                        toy.setIsSelect(1);
                    }
                }

            } else {
                toy.setIsSelect(0);
            }
        } else {
            toy.setIsSelect(0);
            toy.setStatus(-1);
            toy.setIsLongRange(0);

            WearUtils.app.getBtWork().startWaggle(toy);
            devicesFragment.mainActivity.app.getBtWork().resetToy(toy.getAddress());
            if (toy.isConnected()) {
                LogUtils.logCode("B0002", toy.getLogToyType());
            }
            devicesFragment.mainActivity.app.getBtWork().disconnectDevice(toy.getAddress());
            LogManagerImpl.getInstance().logToyEvent(SocketIoUtil.socketCodeSeventeen, toy.getType(), toy.getDeviceTypeMac(toy.getDeviceType()),
                    toy.isRealDeviceType() ? toy.getVersion() : -1, toy.getBattery(), 0, null, null, null, null);
            LogManagerImpl.getInstance().logEvent(SocketIoUtil.socketCodeTwo);
            LogManagerImpl.getInstance().logEvent(SocketIoUtil.socketCodeOne);
        }

        devicesFragment.mainActivity.app.getBtWork().updateToy(toy);

        refreshList();
        devicesFragment.mainActivity.app.postSetInfo();
        ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateToyListEvent, null);
    }

    // Accepts at most 12 characters from letters, digits, '_' and '-', and returns silently
    // otherwise; the empty string passes. The stored name is keyed by the normalized address: an
    // existing row is updated, or a new one is added for the default user. The server upload uses
    // the upper-cased device id. Any exception, such as a null name, goes to Crashlytics instead
    // of being thrown.
    public void renameToy(Toy toy, String toyName) {
        try {
            if (toyName.length() > 12) {
                return;
            }
            if (!Pattern.matches("^[A-Za-z0-9_-]{0,12}$", toyName)) {
                return;
            }
            ToyRename toyRename = DaoUtils.getToyRenameDao().findToyName(StringUtils.normalizeMacAddress(toy.getAddress()));
            if (toyRename != null) {
                toyRename.setName(toyName);
                DaoUtils.getToyRenameDao().update(toyRename);
            } else {
                toyRename = new ToyRename();
                toyRename.setEmail(WearUtils.app.getDefaultUser());
                toyRename.setName(toyName);
                toyRename.setAddress(toy.getAddress());
                DaoUtils.getToyRenameDao().add(toyRename);
            }
            toy.setReName(toyName);
            uploadToyNickName(toy.getAddress(), toy.getDeviceId().toUpperCase(), toyName);
            WearUtils.app.logAnalyticsEvent("toy_rename", null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Unlike refreshList, it does not call notifyDataSetChanged or touch the empty view, and it
    // does nothing before an adapter is set.
    public void refreshAdapter() {
        if (existList.getAdapter() != null) {
            ((ToysAdapter) existList.getAdapter()).refreshToys();
        }
    }

    public void setSyncLayout(LinearLayout syncLayout) {
        this.syncLayout = syncLayout;
    }

    public void setMissionLayout(LinearLayout missionLayout) {
        this.missionLayout = missionLayout;
    }


    // Same checks as the Add button: the start-search command starts the same search.
    public void onPermissionResult() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            scanBluetoothFor(false);
        } else {
            if (devicesFragment.mainActivity.app.hasBluetoothLe() && devicesFragment.mainActivity.app.getBtWork().checkBluetoothEnabled(getContext(), true)) {
                if (ContextCompat.checkSelfPermission(getActivity(), locationPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    checkGpsOrScanFor();
                } else {
                    requestLocationFor(true);
                }
            }
        }
    }

    // Only calls refreshList.
    public void reloadList() {
        refreshList();
    }

    public final void initDeviceInit() {
        // Both callbacks end in refreshOnBind on the UI thread.
        InitUtils.batchBindToys(new InitUtils.CallBack() {

            @Override
            public void onComplete() {

                devicesFragment.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshOnBind();
                    }
                });
            }

            @Override
            public void onShowDialog() {
                devicesFragment.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshOnBind();
                    }
                });

            }
        });
        // Refreshes at once when the DAO holds toys for the default user, without waiting for the
        // bind callbacks.
        if (!WearUtils.isListEmpty(DaoUtils.getToyDao().findByEmail(WearUtils.app.getDefaultUser()))) {
            refreshList();
        }
    }

    // Static bridge to trackEvent, used from the anonymous dialog listener.
    public static void sendDeviceEvent(ExistDevicesFragment a, String b, HashMap<String,String> c) {
        a.trackEvent( b, c);
    }

    // For status 1, a toy counts as connected when it is a selected simple toy or BtWork reports
    // it connected. With websocket clients present, controlToyId is filled when empty, sync starts
    // when deviceName is set, and the waggle stops as described below. Without clients, sync
    // starts only under the conditions at the else branch. Every status ends with a redraw, and
    // the add view when the list is empty.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusToyConnectEvent event) {
        if (event.getStatus() == 1) {
            Toy toy = btWork.getToy(event.getToyId());
            if (toy != null) {
                if ((toy.getSimpleToy() == 1 && toy.isSelect())
                        || btWork.isToyConnected(toy.getAddress())) {
                    if (WebSocketLocalServer.websocketServer.hasConnectedClients()) {
                        // Fills an empty controlToyId from the saved "choose_control_toy_id";
                        // failing that, from the first connected "nora" or "max" found.
                        if (WearUtils.isEmpty(WearUtils.app.controlToyId)) {
                            String toyId = SPUtils.getString(WearUtils.app, "choose_control_toy_id", null);
                            if (!WearUtils.isEmpty(toyId)) {
                                WearUtils.app.controlToyId = toyId;
                            } else {
                                String deviceId = "";
                                for (Toy t : WearUtils.app.getBtWork().getConnectedToys()) {
                                    if (t != null && (t.getType().equals("nora") || t.getType().equals("max")) &&
                                            ((t.getSimpleToy() == 1 && t.isSelect())
                                            || WearUtils.app.getBtWork().isToyConnected(t.getAddress()))) {
                                        deviceId = t.getDeviceId();
                                        break;
                                    }
                                }
                                if (!WearUtils.isEmpty(deviceId)) {
                                    WearUtils.app.controlToyId = deviceId;
                                }
                            }
                        }
                        if (WebSocketLocalServer.websocketServer.hasConnectedClients() && !WearUtils.isEmpty(WearUtils.app.deviceName)) {
                            WebSocketLocalServer.websocketServer.sendSyncProtocol("startsync", null);
                        }
                        // controlToyId can hold either a device id or an address, so both are
                        // compared. Otherwise the waggle stops only when the current scan message
                        // has type 1.
                        if (!WearUtils.isEmpty(WearUtils.app.controlToyId)
                                && (WearUtils.app.controlToyId.equals(toy.getDeviceId())
                                || WearUtils.app.controlToyId.equals(toy.getAddress()))) {
                            btWork.stopWaggle(toy);
                        } else if (WearUtils.app.currentScanMessage != null && WearUtils.app.currentScanMessage.getType() == 1) {
                            btWork.stopWaggle(toy);
                        }
                    } else if (WearUtils.isEmpty(WearUtils.app.controlToyId) && !WearUtils.isEmpty(WearUtils.app.deviceName) && syncLayout.getVisibility() == View.GONE && WearUtils.app.getBtWork().hasConnectedNoraOrMax() && WearUtils.app.reportingStopped) {
                        WebSocketLocalServer.websocketServer.sendSyncProtocol("startsync", null);
                        syncLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (event.getStatus() == -1) {
            // The server is notified twice: at once and again after 1000 ms through handler.
            WebSocketLocalServer.websocketServer.notifyToyChange(0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WebSocketLocalServer.websocketServer.notifyToyChange(0);
                }
            }, 1000);
        }
        devicesFragment.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getToysAdapterOf(ExistDevicesFragment.this).notifyDataSetChanged();
                if (getToysAdapterOf(ExistDevicesFragment.this).getCount() == 0) {
                    devicesFragment.showAddDevices();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyncToyProtocol protocol) {
        // "startsync" shows the sync bar and "endsync" hides it, both compared case-insensitively.
        // Other types and a null protocol are ignored.
        if (protocol != null) {
            if ("startsync".equalsIgnoreCase(protocol.getType())) {
                syncLayout.setVisibility(View.VISIBLE);
            } else if ("endsync".equalsIgnoreCase(protocol.getType())) {
                syncLayout.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BmvMissionEvent bmvMissionEvent) {
        // The mission bar follows isOpen; a null event is ignored.
        if (bmvMissionEvent != null) {
            if (bmvMissionEvent.isOpen()) {
                missionLayout.setVisibility(View.VISIBLE);
            } else {
                missionLayout.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusToyF01ModeEvent event) {
        refreshList();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusToyBatteryEvent batEvent) {
        // The adapter is reloaded here and again inside refreshList's posted work before the
        // redraw.
        toysAdapter.refreshToys();
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusToyBindEvent bindEvent) {
        // A bind event may switch the parent to the add view when no toys remain.
        refreshOnBind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusScanBindEvent giveEvent) {
        // A scan-bind event reruns the whole batch bind, ending in refreshOnBind.
        initDeviceInit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ToySelectEvent event) {
        // Selection requests from elsewhere go through selectToy, which needs no row view.
        selectToy(event.getToyId(), event.isSelected());
    }
}
