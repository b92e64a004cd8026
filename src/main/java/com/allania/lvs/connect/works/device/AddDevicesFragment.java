/*
 * Shows the empty "add devices" screen inside the devices page and turns a button press or a start
 * command into a device search on the parent DevicesFragment. Below API 31 a search needs BLE
 * support, Bluetooth switched on, fine location permission and, from API 23, location services
 * turned on. From API 31 it needs the Bluetooth permission group instead. A tip view is shown when
 * location permission is granted but location services are off, and a provider-change receiver
 * keeps that tip up to date while the view exists.
 */
package com.allania.lvs.connect.works.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.BaseFragment;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.BroadcastHelper;
import com.allania.lvs.connect.util.ContextChecker;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.SPUtils;
import com.allania.lvs.connect.util.T;
import com.allania.lvs.connect.util.ToyStatusUtil;
import com.allania.lvs.connect.widget.CommonDialog;

import java.util.List;

@SuppressLint({})
public class AddDevicesFragment extends BaseFragment {
    @BindView(R.id.iv_add_devices)
    public TextView ivAddDevices;
    @BindView(R.id.tv_tip)
    public TextView tvTip;
    public Receiver locationReceiver;
    public Unbinder unbinder;
    // Index 0 is the permission checked before scanning; the whole array is what gets requested.
    public String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    private String providersChangedAction = LocationManager.PROVIDERS_CHANGED_ACTION;

    // Read once when this fragment is constructed. If the main activity has no devicesFragment at
    // that moment, every later search call through this field throws a NullPointerException.
    public DevicesFragment devicesFragment = MyApplication.getMainActivity().devicesFragment;

    // With checkToyCount set, nothing happens unless at least one toy is known. If BLUETOOTH_SCAN
    // is missing, the Bluetooth group is requested and the search starts only if every permission
    // is granted. If the permission is already granted, the search starts only when checkToyCount
    // is false. For example, true with two toys and the permission granted does nothing, while
    // false starts the search at once. Both callers shown pass false.
    private void checkBluetoothScan(boolean checkToyCount) {
        boolean hasDevices = true;
        if (checkToyCount) {
            hasDevices = BtWork.getInstance().getToys().size() > 0;
        }

        if (hasDevices) {
            boolean isGrandtedBluetoothScan = requireActivity().getPackageManager()
                    .checkPermission(Manifest.permission.BLUETOOTH_SCAN, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;

            if (!isGrandtedBluetoothScan) {
                XXPermissions.with(getActivity()).permission(Permission.Group.BLUETOOTH).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            devicesFragment.startSearch();
                        } else {
                            // A partial grant shows the Bluetooth-off toast and no search starts.
                            T.showAppToast(getString(R.string.system_bluetooth_off));
                        }
                    }


                });
            } else if (!checkToyCount) {
                devicesFragment.startSearch();
            }
        }
    }


    // Location services are checked only from API 23; on older releases the search starts
    // regardless.
    private void checkGpsAndScan() {
        if (BtWork.isLocationEnabled(getActivity()) || Build.VERSION.SDK_INT < 23) {
            devicesFragment.startSearch();
        } else {
            T.showLongToast(getActivity(), getString(R.string.app_trun_on_gps_notice));
        }
    }

    // Entry point for the start-search command: the same search as the button. Below API 31 it
    // gives up silently when BLE is missing, Bluetooth is off or location permission is absent.
    // The click handler instead shows the permission dialog in that last case.
    public void startScan() {
        // From API 31 the Bluetooth permission group replaces the location checks.
        if (Build.VERSION.SDK_INT >= 31) {
            checkBluetoothScan(false);
        } else {
            if (devicesFragment.mainActivity.app.hasBluetoothLe()) {
                if (devicesFragment.mainActivity.app.getBtWork().checkBluetoothEnabled(getContext(), true)) {
                    if (ContextCompat.checkSelfPermission(getActivity(), locationPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        checkGpsAndScan();
                    }
                }
            }
        }
    }


    // Explains why location access is needed; confirming requests the permission, and cancelling
    // does nothing. The activity is checked first because the callback can fire after the fragment
    // has left its activity.
    private void showGpsPermissionDialog() {
        CommonDialog dialog = new CommonDialog(getActivity(), getString(R.string.app_open_gps_permission),
                getString(R.string.common_ok), getString(R.string.common_cancel), true, 300, 250, new CommonDialog.ClickListener() {
            @Override
            public void doConfirm() {
                final FragmentActivity activity = getActivity();
                if (!ContextChecker.isContextAlive(activity)) {
                    return;
                }

                XXPermissions.with(activity).permission(locationPermissions).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {
                        if (!all) {
                            T.showLongToast(getActivity(), getString(R.string.app_open_bluetooth_permission));
                            // Both outcomes reset the flag to false. A later denial therefore
                            // shows its toast once more.
                            SPUtils.putBoolean("access_coarse_location", false);
                        } else {
                            SPUtils.putBoolean("access_coarse_location", false);
                            checkGpsAndScan();
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                        OnPermissionCallback.super.onDenied(permissions, never);
                        // When the user has chosen "never ask again", the app settings page is
                        // opened and the flag is left unchanged.
                        if (never) {
                            // If you check it "never ask again and refuse", please guide the user to the permission setting panel and manually grant it
                            XXPermissions.startPermissionActivity(activity, locationPermissions);
                            return;
                        }

                        // The flag stops repeated toasts. The first denial sets it to true and
                        // shows the toast, further denials stay silent, and only a later grant
                        // result clears it again.
                        if (!SPUtils.getBoolean("access_coarse_location")) {
                            SPUtils.putBoolean("access_coarse_location", true);
                            T.showLongToast(getActivity(), getString(R.string.app_open_bluetooth_permission));
                        }
                    }
                });
            }

            @Override
            public void doCancel() {
            }
        });
        dialog.show();
        // The text views are styled after show(): no extra line spacing with a multiplier of 1,
        // left alignment, and a visible title.
        dialog.getContentText().setLineSpacing(0, 1);
        dialog.getContentText().setGravity(Gravity.LEFT);
        dialog.getTitleText().setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Saved state is not forwarded to the superclass.
        super.onActivityCreated(null);
        ivAddDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the same checks as startScan, except that a missing location permission
                // here opens the explanation dialog instead of silently doing nothing.
                if (android.os.Build.VERSION.SDK_INT < 31) {
                    if (devicesFragment.mainActivity.app.hasBluetoothLe()) {
                        if (devicesFragment.mainActivity.app.getBtWork().checkBluetoothEnabled(getContext(), true)) {
                            if (ContextCompat.checkSelfPermission(getActivity(), locationPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
                                checkGpsAndScan();
                            } else {
                                showGpsPermissionDialog();
                            }
                        }
                    }
                } else {
                    checkBluetoothScan(false);
                }
            }
        });

        // The tip appears only when the activity is alive, location permission is granted,
        // location services are off and the API level is 23 or higher; every other case hides it.
        tvTip.setVisibility(View.GONE);
        if (ContextChecker.isContextAlive(getActivity()) && XXPermissions.isGranted(getActivity(), locationPermissions)) {
            if (!BtWork.isLocationEnabled(getActivity()) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                tvTip.setVisibility(View.VISIBLE);
            } else {
                tvTip.setVisibility(View.GONE);
            }
        } else {
            tvTip.setVisibility(View.GONE);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(providersChangedAction);
        locationReceiver = new Receiver();

        // Paired with unregistration in onDestroyView, so updates to the tip stop once the view is
        // gone.
        BroadcastHelper.registerReceiver(getActivity(), locationReceiver, filter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices_to_add, null, false);
        // ButterKnife assigns ivAddDevices and tvTip here; onActivityCreated uses them, so it
        // depends on this having run first.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields. The receiver is unregistered right after, and it touches
        // tvTip, so it must not outlive this point.
        unbinder.unbind();
        if (locationReceiver != null) {
            getActivity().unregisterReceiver(locationReceiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    // Handles location provider changes. It uses the same rule as onActivityCreated to show or
    // hide the tip, except that permission is not checked here, and then announces an adapter
    // state change to the status listeners.
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(providersChangedAction)) {
                // 位置打开或者关闭
                if (!BtWork.isLocationEnabled(getActivity())
                        && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    tvTip.setVisibility(View.VISIBLE);
                } else {
                    tvTip.setVisibility(View.GONE);
                }

                ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.adapterStateChangeEvent, null);
            }
        }
    }
}
