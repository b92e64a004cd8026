package app.adapters;

import android.webkit.PermissionRequest;

import com.allania.lvs.connect.controlLink.ControlLinkWebViewActivity;
import com.hjq.permissions.OnPermissionCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Hands the result of a permission request made for a web page back to the control-link page,
 * which grants or denies the page's PermissionRequest.
 */
public class PermissionResultCallback implements OnPermissionCallback {

    private final ControlLinkWebViewActivity activity;
    private final PermissionRequest request;
    private final Set<String> permissions;

    public PermissionResultCallback(ControlLinkWebViewActivity activity, PermissionRequest request, Set<String> permissions) {
        this.activity = activity;
        this.request = request;
        this.permissions = permissions;
    }

    // With only some permissions granted, onDenied follows with the others and reports the result.
    @Override
    public void onGranted(List<String> granted, boolean all) {
        if (all) {
            activity.onPermissionResult(request, permissions, new ArrayList<String>(), true);
        }
    }

    @Override
    public void onDenied(List<String> denied, boolean never) {
        activity.onPermissionResult(request, permissions, denied, false);
    }
}
