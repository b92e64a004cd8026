/*
 * Wires a toy list row's child views into the holder's fields and later releases them. The
 * constructor looks up each view in the row by resource id. Except for the placeholder, it also
 * checks the view against the field's type, so a missing id or a wrong view class fails when the
 * row is bound rather than at first use. unbind clears every field the constructor set and then
 * drops the holder. A second call throws.
 */
package com.allania.lvs.connect.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allania.lvs.connect.R;

/**
 * Implements Unbinder so that all of a holder's view references can be released through one call.
 * The only state it keeps is the holder reference.
 */
public class ToysAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder whose fields are filled in. It is non-null from construction until unbind, and a
     * null value is how unbind detects a repeated call.
     */
    public ToysAdapter.ViewHolder target;

    /**
     * Must run on the UI thread. source is the row view to search, and each id must exist in its
     * layout. The quoted field names are used only to describe the field when a lookup fails.
     */
    @UiThread
    public ToysAdapter$ViewHolder_ViewBinding(ToysAdapter.ViewHolder target, View source) {
        this.target = target;

        // The placeholder field is a plain View, so it is looked up without a type check. The
        // other views are cast to ImageView, TextView or LinearLayout, and the lookup throws if
        // the layout holds another class under that id.
        target.itemTopPlaceholder = Utils.findRequiredView(source, R.id.item_top_placeholder, "field 'itemTopPlaceholder'");
        target.listItemBackground = Utils.findRequiredViewAsType(source, R.id.list_item_background, "field 'listItemBackground'", ImageView.class);
        target.toySearchItemCheckSwitch = Utils.findRequiredViewAsType(source, R.id.toy_item_select_switch, "field 'toySearchItemCheckSwitch'", ImageView.class);
        target.toyName = Utils.findRequiredViewAsType(source, R.id.toy_name, "field 'toyName'", TextView.class);
        target.toyDefindName = Utils.findRequiredViewAsType(source, R.id.toy_defind_name, "field 'toyDefindName'", TextView.class);
        target.listItemTitleRight = Utils.findRequiredViewAsType(source, R.id.list_item_title_right, "field 'listItemTitleRight'", TextView.class);
        target.listItemToyBattery = Utils.findRequiredViewAsType(source, R.id.list_item_toy_battery, "field 'listItemToyBattery'", ImageView.class);
        target.listItemToyRename = Utils.findRequiredViewAsType(source, R.id.list_item_toy_rename, "field 'listItemToyRename'", ImageView.class);
        target.listItemNotice = Utils.findRequiredViewAsType(source, R.id.list_item_notice, "field 'listItemNotice'", TextView.class);
        target.listBottomHint = Utils.findRequiredViewAsType(source, R.id.list_bottom_hint, "field 'listBottomHint'", TextView.class);
        target.toy_item_select_enable = Utils.findRequiredViewAsType(source, R.id.toy_item_select_enable, "field 'toy_item_select_enable'", ImageView.class);
        target.toyVir = Utils.findRequiredViewAsType(source, R.id.list_item_toy_vir, "field 'toyVir'", ImageView.class);
        target.toyUpdate = Utils.findRequiredViewAsType(source, R.id.toy_update, "field 'toyUpdate'", TextView.class);
        target.iconToyUpdate = Utils.findRequiredViewAsType(source, R.id.icon_toy_update, "field 'iconToyUpdate'", ImageView.class);
        target.llConnectScan = Utils.findRequiredViewAsType(source, R.id.ll_connect_scan, "field 'llConnectScan'", LinearLayout.class);
        target.tvConnectScanTime = Utils.findRequiredViewAsType(source, R.id.tv_connect_scan_time, "field 'tvConnectScanTime'", TextView.class);
        target.tvConnectScanStart = Utils.findRequiredViewAsType(source, R.id.tv_connect_scan_start, "field 'tvConnectScanStart'", TextView.class);
        target.tvErrorB0011 = Utils.findRequiredViewAsType(source, R.id.tv_error_b0011, "field 'tvErrorB0011'", TextView.class);
        target.tvErrorB0011Restart = Utils.findRequiredViewAsType(source, R.id.tv_error_b0011_restart, "field 'tvErrorB0011Restart'", TextView.class);
        target.rlErrorB0011 = Utils.findRequiredViewAsType(source, R.id.rl_error_b0011, "field 'rlErrorB0011'", LinearLayout.class);
        target.toy_rssi_img = Utils.findRequiredViewAsType(source, R.id.toy_rssi_img, "field 'toy_rssi_img'", ImageView.class);
        target.toy_ready = Utils.findRequiredViewAsType(source, R.id.toy_ready, "field 'toy_ready'", TextView.class);
        target.ll_connected = Utils.findRequiredViewAsType(source, R.id.ll_connected, "field 'll_connected'", LinearLayout.class);
        target.ivPinConnected = Utils.findRequiredViewAsType(source, R.id.iv_pin_connected, "field 'ivPinConnected'", ImageView.class);
        target.ivPinConnecting = Utils.findRequiredViewAsType(source, R.id.iv_pin_connecting, "field 'ivPinConnecting'", ImageView.class);
        target.noticeFirmwareUpdate = Utils.findRequiredViewAsType(source, R.id.notice_firmware_update, "field 'noticeFirmwareUpdate'", LinearLayout.class);
        target.updateFirmware = Utils.findRequiredViewAsType(source, R.id.update_firmware, "field 'updateFirmware'", TextView.class);
        target.noticeContent = Utils.findRequiredViewAsType(source, R.id.notice_content, "field 'noticeContent'", TextView.class);
    }

    /**
     * CallSuper requires any overriding unbind to call this one. It clears the holder's view
     * fields so the holder no longer references the row's views.
     */
    @Override
    @CallSuper
    public void unbind() {
        // target is copied into a local before the field is nulled. The clearing below then works
        // on the local, while any later call sees null and throws.
        ToysAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field assigned in the constructor is cleared here. address is left alone because
        // it is not a bound view.
        target.itemTopPlaceholder = null;
        target.listItemBackground = null;
        target.toySearchItemCheckSwitch = null;
        target.toyName = null;
        target.toyDefindName = null;
        target.listItemTitleRight = null;
        target.listItemToyBattery = null;
        target.listItemToyRename = null;
        target.listItemNotice = null;
        target.listBottomHint = null;
        target.toy_item_select_enable = null;
        target.toyVir = null;
        target.toyUpdate = null;
        target.iconToyUpdate = null;
        target.llConnectScan = null;
        target.tvConnectScanTime = null;
        target.tvConnectScanStart = null;
        target.tvErrorB0011 = null;
        target.tvErrorB0011Restart = null;
        target.rlErrorB0011 = null;
        target.toy_rssi_img = null;
        target.toy_ready = null;
        target.ll_connected = null;
        target.ivPinConnected = null;
        target.ivPinConnecting = null;
        target.noticeFirmwareUpdate = null;
        target.updateFirmware = null;
        target.noticeContent = null;
    }
}
