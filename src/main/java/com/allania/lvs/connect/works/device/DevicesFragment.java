/*
 * Hosts the devices page and switches its content between an add screen, an existing-devices list
 * and a search screen. The add and existing screens share one centre container, and the search
 * screen sits in a second container; the visibility of the two containers together with the
 * children's hidden flags records which screen is active. Toy status commands are routed to
 * whichever screen that state points to, and list changes are re-broadcast as update events. A
 * Bluetooth state receiver shows or hides a bar asking for Bluetooth, and the orgy control widget
 * is refreshed when the page becomes visible or returns from being stopped.
 */
package com.allania.lvs.connect.works.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.BaseFragment;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.LogsFeatureBean;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.ToyStatusEvent;
import com.allania.lvs.connect.orgySetting.OrgySettingEvent;
import com.allania.lvs.connect.socketio.LogManagerImpl;
import com.allania.lvs.connect.socketio.SocketIoUtil;
import com.allania.lvs.connect.util.BroadcastHelper;
import com.allania.lvs.connect.util.ContextChecker;
import com.allania.lvs.connect.util.LogsByFeature;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.T;
import com.allania.lvs.connect.util.ToyStatusUtil;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.OrgyControlWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@SuppressLint({})
public class DevicesFragment extends BaseFragment implements View.OnClickListener {
    // Taken from the application when the fragment is constructed, not from getActivity().
    public MainActivity mainActivity;
    public String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    public AddDevicesFragment addFragment;
    public ExistDevicesFragment existFragment;
    public SearchDevicesFragment searchFragment;
    public FragmentManager fragmentManager;
    // Replaced with a new transaction by every show or search method, and committed each time.
    public FragmentTransaction transaction;
    private View devicesCenterView, searchingCenterView;
    public RelativeLayout bluetoothLayout;

    public LinearLayout disconnectedTipView;
    public LinearLayout missionBmvView;
    public OrgyControlWidget orgyControlWidget;

    public void resetLogsFeature() {
        mainActivity.logsFeatureBean = new LogsFeatureBean(LogsFeatureBean.ACTION_TOYS);
    }


    public DevicesFragment() {
        mainActivity = MyApplication.getMainActivity();
    }

    // Posts the refresh to the UI thread. existFragment is null until onActivityCreated has run,
    // so an earlier call throws inside that Runnable.
    public void refreshExistFragment() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                existFragment.refreshAdapter();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices_replace_center, null, false);

        devicesCenterView = view.findViewById(R.id.fragment_devices_center);

        searchingCenterView = view.findViewById(R.id.fragment_searching_center);

        bluetoothLayout = view.findViewById(R.id.rl_bluetoothbluetooth);
        orgyControlWidget = new OrgyControlWidget(getActivity(), view.findViewById(R.id.oray_bar));

        disconnectedTipView = view.findViewById(R.id.toy_disconnected_tip);
        missionBmvView = view.findViewById(R.id.toy_mission_bmv);

        return view;
    }


    // Start: while the search screen is showing, searching=true is re-announced instead of
    // restarting the search. Otherwise, with the centre container visible, the existing list
    // handles the command if it is showing, or else the add screen starts a scan. Switch: only the
    // visible search screen changes the selection. Stop: a search view that is visible but hidden
    // does nothing, and when the search view is not visible searching=false is announced.
    public void onToyStatusEvent(ToyStatusEvent eventType) {
        String event = eventType.getEvent();
        if (event.equals(ToyStatusUtil.startSearchToyCommand)) {
            if (searchingCenterView.getVisibility() == View.VISIBLE && !searchFragment.isHidden()) {
                Map<String, Boolean> otherEvent = new HashMap<>();
                otherEvent.put("isSearch", true);
                ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateSearchingStateEvent, otherEvent);
            } else {
                if (devicesCenterView.getVisibility() == View.VISIBLE) {
                    if (!existFragment.isHidden()) {
                        existFragment.onPermissionResult();
                    } else {
                        if (!addFragment.isHidden()) {
                            addFragment.startScan();
                        }
                    }
                }
            }
        } else if (event.equals(ToyStatusUtil.switchSearchToyCommand)) {
            if (searchingCenterView.getVisibility() == View.VISIBLE && !searchFragment.isHidden()) {
                searchFragment.setToySelected(eventType.getId(), eventType.isSelect());
            }
        } else if (event.equals(ToyStatusUtil.stopSearchToyCommand)) {
            if (searchingCenterView.getVisibility() == View.VISIBLE) {
                if (!searchFragment.isHidden()) {
                    searchFragment.stopSearch();
                }
            } else {
                Map<String, Boolean> otherEvent = new HashMap<>();
                otherEvent.put("isSearch", false);
                ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateSearchingStateEvent, otherEvent);
            }
        } else if (event.equals(ToyStatusUtil.connectToyCommand)) {
            if (existFragment != null) {
                existFragment.refreshList();
            }
        } else if (event.equals(ToyStatusUtil.disconnectToyCommand)) {
            if (existFragment != null) {
                existFragment.refreshList();
            }

            // The toy list update is broadcast even when there is no existing-list fragment to
            // refresh.
            ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateToyListEvent, null);
        } else if (event.equals(ToyStatusUtil.deleteToyCommand)) {
            BtWork btWork = WearUtils.app.getBtWork();
            // An unknown device id skips the local removal, but the list update below is still
            // broadcast.
            Toy toy = btWork.getToyByDeviceId(eventType.getId());
            if (toy != null) {
                if (existFragment != null) {
                    existFragment.removeToy(toy);
                }
            }
            ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateToyListEvent, null);
        } else if (event.equals(ToyStatusUtil.editToyNameCommand)) {
            BtWork btWork = WearUtils.app.getBtWork();
            Toy toy = btWork.getToyByDeviceId(eventType.getId());
            if (toy != null) {
                if (existFragment != null) {
                    existFragment.renameToy(toy, eventType.getName());
                }
            }
            ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateToyListEvent, null);
        }
    }

    // Runs on the calling thread, unlike showExistDevices, which posts its work to the UI thread.
    public void showAddDevices() {
        resetLogsFeature();
        mainActivity.registerActivityWithApp();
        transaction = fragmentManager.beginTransaction();
        transaction.show(addFragment);
        transaction.hide(existFragment);
        transaction.commitAllowingStateLoss();
        devicesCenterView.setVisibility(View.VISIBLE);
        searchingCenterView.setVisibility(View.GONE);
    }

    public void showExistDevices() {
        resetLogsFeature();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.registerActivityWithApp();
                searchingCenterView.setVisibility(View.GONE);
                devicesCenterView.setVisibility(View.VISIBLE);

                transaction = fragmentManager.beginTransaction();
                transaction.show(existFragment);
                transaction.hide(addFragment);
                transaction.commitAllowingStateLoss();
                // Called directly so that the list refreshes now instead of waiting for the commit
                // above, which runs asynchronously.
                existFragment.onHiddenChanged(false);
            }
        });
    }

    // Marks the toy status as changed and resets the Bluetooth connection before showing the
    // search screen. The add and existing fragments are not hidden; only their container is
    // hidden. The start is then logged over the socket log channel and the feature log, and
    // searching=true is broadcast.
    public void startSearch() {
        mainActivity.registerActivityWithApp();
        mainActivity.app.toyStatusChanged = true;
        mainActivity.app.getBtWork().resetConnection();

        transaction = fragmentManager.beginTransaction();
        transaction.show(searchFragment);
        transaction.commitAllowingStateLoss();
        searchFragment.onHiddenChanged(false);
        devicesCenterView.setVisibility(View.GONE);
        searchingCenterView.setVisibility(View.VISIBLE);
        mainActivity.logsFeatureBean.hasBounce();
        LogManagerImpl.getInstance().sendLog(SocketIoUtil.socketCodeFifteen, "begin search toy");

        LogsByFeature.addFeatureLog(mainActivity.logsFeatureBean);

        Map<String, Boolean> otherEvent = new HashMap<>();
        otherEvent.put("isSearch", true);
        ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateSearchingStateEvent, otherEvent);
    }

    @Override
    public void onClick(View view) {
        // Only the Bluetooth bar is handled. Bluetooth is checked or enabled only after every
        // permission in the group is granted.
        if (view.getId() == R.id.rl_bluetoothbluetooth) {
            XXPermissions.with(getActivity()).permission(Permission.Group.BLUETOOTH).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (all) {
                        mainActivity.app.getBtWork().checkBluetoothEnabled(getContext(), true);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Builds the three children. The search fragment replaces whatever is in the searching
        // container, and the add and existing fragments are both added to the centre container;
        // the show methods then decide which of the two is visible. The sync and mission layouts
        // are handed to the existing list before it is added.
        super.onActivityCreated(null);
        fragmentManager = mainActivity.getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        searchFragment = new SearchDevicesFragment();
        transaction.replace(R.id.fragment_searching_center, searchFragment);

        addFragment = new AddDevicesFragment();
        existFragment = new ExistDevicesFragment();

        existFragment.setSyncLayout(disconnectedTipView);
        existFragment.setMissionLayout(missionBmvView);
        transaction.add(R.id.fragment_devices_center, addFragment);
        transaction.add(R.id.fragment_devices_center, existFragment);
        transaction.commitAllowingStateLoss();

        List<Toy> deviceList = mainActivity.app.getBtWork().getToys();

        // For example, one stored toy opens the existing list, and zero opens the add screen.
        if (deviceList.size() > 0) {
            showExistDevices();
        } else {
            showAddDevices();
        }

        // The bar starts visible and is hidden only when BLE is supported and
        // checkBluetoothEnabled with false returns true.
        bluetoothLayout.setVisibility(View.VISIBLE);
        if (mainActivity.app.hasBluetoothLe()) {
            if (mainActivity.app.getBtWork().checkBluetoothEnabled(getContext(), false)) {
                bluetoothLayout.setVisibility(View.GONE);
            }
        }
        bluetoothLayout.setOnClickListener(this);

        if (ContextChecker.isContextAlive(getActivity()) && XXPermissions.isGranted(getActivity(), locationPermissions)) {
            // This reminder appears once per view creation, only on API levels above 23, and only
            // when location permission is granted but location services are off.
            if (!BtWork.isLocationEnabled(getActivity()) && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                T.showLongToast(getActivity(), getString(R.string.app_trun_on_gps_notice));
            }
        }

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        BroadcastHelper.registerReceiver(getActivity(), bluetoothStateReceiver, filter);
    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);

        if (bluetoothStateReceiver != null) {
            getActivity().unregisterReceiver(bluetoothStateReceiver);
        }

        super.onDestroyView();
    }

    // STATE_ON hides the bar. STATE_OFF disconnects every toy, shows the bar and resets the
    // Bluetooth work. The transitional states, and the default 0 used when the extra is missing,
    // are ignored.
    public BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (state) {
                case BluetoothAdapter.STATE_ON://蓝牙已开启
                    bluetoothLayout.setVisibility(View.GONE);
                    break;
                case BluetoothAdapter.STATE_OFF://蓝牙已关闭
                    mainActivity.app.getBtWork().disconnectAll();
                    bluetoothLayout.setVisibility(View.VISIBLE);
                    mainActivity.app.getBtWork().reset();
                    break;
            }
        }
    };


    // Posts the reload to the UI thread so that callers on other threads can use it.
    public void updateExistDevices() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                existFragment.reloadList();
            }
        });
    }

    // Together these decide when the widget refreshes. It refreshes when the page becomes visible,
    // and on a resume that follows a stop while the page is visible. stopped starts as true, so
    // the first resume while visible also refreshes.
    public boolean visible = false;
    public boolean stopped = true;

    @Override
    public void onResume() {
        super.onResume();
        Log.e("OrgyLogUtil", "onResume: ");
        if (orgyControlWidget != null) {
            if (visible && stopped) {
                orgyControlWidget.refresh();
            }
        }
        // Cleared after the check, so a resume that does not follow onStop skips the refresh.
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("OrgyLogUtil", "onResume: ");
        stopped = true;
    }

    // Refreshes the widget each time the page becomes visible, provided the view has already
    // created the widget.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;

        if (visible) {
            if (orgyControlWidget != null) {
                orgyControlWidget.refresh();
            }
        }
    }

    // Returns false when the widget does not exist yet, for example before onCreateView, so the
    // caller knows the setting was not applied.
    public boolean handleOrgySetting(OrgySettingEvent event) {
        if (orgyControlWidget != null) {
            orgyControlWidget.applySetting(event);
            return true;
        }

        return false;
    }
}
