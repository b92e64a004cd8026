// Stand-in for XXPermissions (not served by any reachable registry): type only; no file in the
// build calls a member of it.
package com.hjq.permissions;

public interface OnPermissionPageCallback {
}
