/*
 * Accepts a permission page callback and does nothing with it.
 */
package app.adapters;

import com.hjq.permissions.OnPermissionPageCallback;

public final class PermissionPageHelper {

  public static void handlePermissionPageCallback(OnPermissionPageCallback listener) {
  }
}
