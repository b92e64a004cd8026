// Stand-in for XXPermissions (not served by any reachable registry): the headless fragment that
// asks Android for the missing permissions and reports the answer.
package com.hjq.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Android for all missing permissions in one requestPermissions call and removes itself once
 * it has reported the answer. The XXPermissions library also handles special permissions such as
 * SYSTEM_ALERT_WINDOW through their settings pages, which this stub does not.
 */
public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 0x2B;

    private List<String> permissions;
    private OnPermissionCallback callback;

    static void request(FragmentActivity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Re-created by the system: the request it belonged to is gone.
            remove();
            return;
        }
        List<String> missing = XXPermissions.missing(requireContext(), permissions);
        requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] results) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (answer(permission, asked, results)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                never |= !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission);
            }
        }
        OnPermissionCallback cb = callback;
        callback = null;
        remove();
        if (!granted.isEmpty()) {
            cb.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            cb.onDenied(denied, never);
        }
    }

    /** Android's answer for a permission it was asked about, else the current grant. */
    private boolean answer(String permission, String[] asked, int[] results) {
        for (int i = 0; i < asked.length && i < results.length; i++) {
            if (permission.equals(asked[i])) {
                return results[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return XXPermissions.isGranted(requireContext(), permission);
    }

    private void remove() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
