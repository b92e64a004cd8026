// Stand-in for XXPermissions (not served by any reachable registry): the permission names the app
// requests as a group.
package com.hjq.permissions;

import android.Manifest;

public final class Permission {

    private Permission() {
    }

    public static final class Group {

        /** What a Bluetooth scan and connection need from Android 12 on. */
        public static final String[] BLUETOOTH = {
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE};

        private Group() {
        }
    }
}
