/*
 * Feeds the toys held by the app's Bluetooth work object into recycled list rows and wires each
 * row's controls. getView reads one Toy per position and resets the row's parts on every call,
 * because a row view and its holder are reused for other toys. Those parts are the name and
 * nickname, firmware notice, connected or connecting state, reconnect countdown, connect-type-3
 * error panel and select switch. Clicks call back into ExistDevicesFragment, post a ToyDfuEvent,
 * or open a rename dialog. The dialog saves to the DAO and then through saveNickName, which ends
 * in updateToyRename reloading toys and redrawing.
 */
package com.allania.lvs.connect.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.allania.btservice.DxBtUtils;
import com.allania.btservice.device.UuidDevice;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.ToyDfuEvent;
import com.allania.lvs.connect.bean.ToyRename;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.dfu.ota.BtOTAUtils;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.util.AESUtil;
import com.allania.lvs.connect.util.DateUtils;
import com.allania.lvs.connect.util.KeyBoardUtils;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.NormalResponse;
import com.allania.lvs.connect.util.StringUtils;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.CommonDialog;
import com.allania.lvs.connect.widget.F01NoticePop;
import com.allania.lvs.connect.widget.F01ReadyNoticePop;
import com.allania.lvs.connect.widget.SingleLineEditWidget;
import com.allania.lvs.connect.works.device.ExistDevicesFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Index-based adapter: positions map straight into toys, and getItemId returns the position
 * itself. Ids therefore change whenever the list is reloaded or reordered.
 */
public class ToysAdapter extends BaseAdapter{
    public LayoutInflater inflater = null;
    public MyApplication app;
    /**
     * The owning fragment. Its activity, resources and context supply strings, colors and dialogs,
     * and it performs the toggling of toys.
     */
    public ExistDevicesFragment fragment;

    /**
     * Starts empty, so getCount is 0 until refreshToys runs. The list is replaced as a whole,
     * never edited in place.
     */
    public List<Toy> toys = new ArrayList<>();
    /**
     * Points toys at the list returned by the Bluetooth work object. Callers follow it with
     * notifyDataSetChanged so the list view re-reads the count and the rows.
     */
    public void refreshToys(){
        this.toys = this.app.getBtWork().getToys();
    }
    /**
     * fragment.devicesFragment.mainActivity must already be set at construction. The inflater is
     * built from that activity, not from the fragment.
     */
    public ToysAdapter(ExistDevicesFragment fragment){
        this.app = fragment.devicesFragment.mainActivity.app;
        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.devicesFragment.mainActivity);
    }

    @Override
    public int getCount() {
        return toys.size();
    }

    @Override
    public Toy getItem(int position) {
        // A position past the end means the list view still holds a count from before toys shrank.
        // The adapter reloads, requests a redraw and returns null, which getView treats as a row
        // to leave unfilled. For example, with 3 toys getItem(3) returns null.
        if(position >= toys.size()){
            refreshToys();
            notifyDataSetChanged();
            return null;
        }
        return toys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Applies a new name to the live Toy found by address and redraws the list. The work is posted
     * to the activity's UI thread because it changes adapter data. If the fragment has no
     * activity, or no toy has that address, nothing changes.
     */
    public final void updateToyRename(String address, String reName) {
        if (fragment != null && fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toy toy = app.getBtWork().getToy(address);
                    if (null != toy) {
                        toy.setReName(reName);
                        refreshToys();
                        notifyDataSetChanged();
                    }

                }
            });
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in. The holder is stored in
        // the view's tag so later calls reuse its bound fields. Because the parent passed is null,
        // the layout_ attributes on the XML root are not applied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_toy_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These are reset first because a recycled view may carry state from another position.
        // Only row 0 shows the top placeholder.
        holder.itemTopPlaceholder.setVisibility(View.GONE);
        holder.listBottomHint.setVisibility(View.GONE);
        if(position==0){
            holder.itemTopPlaceholder.setVisibility(View.VISIBLE);
        }else if (getCount() <= 3.5) {
        }
        if (getCount() == position + 1) {
        }

        final Toy toy = getItem(position);
        // getItem returned null, so this row is left as it was and another reload and redraw are
        // requested.
        if(null == toy){
            refreshToys();
            notifyDataSetChanged();
        }else {
            holder.toySearchItemCheckSwitch.setTag(toy.getAddress());
            holder.toyName.setText(toy.getSimpleFullName());
            // Builds the nickname shown after the model name. It is cut to 12 characters plus an
            // ellipsis and prefixed with an opening parenthesis. For "LivingRoomToyOne" (16
            // characters) the text becomes "(LivingRoomTo...".
            String reName = toy.getReName();
            if (!TextUtils.isEmpty(reName)) {
                if (reName.length() > 12) {
                    reName = reName.substring(0, 12) + "...";
                }
                reName = "(" + reName;
            } else {
                reName = "";
            }
            holder.toyDefindName.setText(reName);
            // The nickname view and listItemTitleRight are shown or hidden together. The test uses
            // the stored rename, not the shortened text.
            if (!WearUtils.isEmpty(toy.getReName())) {
                holder.toyDefindName.setVisibility(View.VISIBLE);
                holder.listItemTitleRight.setVisibility(View.VISIBLE);
            } else {
                holder.toyDefindName.setVisibility(View.GONE);
                holder.listItemTitleRight.setVisibility(View.GONE);
            }
            // Defaults for an idle row: off background, normal name color, update views hidden and
            // both update click listeners removed. This way a recycled row does not keep a
            // firmware handler that belonged to another toy.
            holder.toySearchItemCheckSwitch.setVisibility(View.VISIBLE);
            holder.listItemBackground.setBackgroundResource(R.mipmap.bg_white_toylist_off);
            holder.toyName.setTextColor(fragment.getResources().getColor(R.color.tab_text_normal));
            convertView.setSelected(true);
            convertView.setActivated(true);
            holder.toyUpdate.setVisibility(View.GONE);
            holder.iconToyUpdate.setVisibility(View.GONE);
            holder.iconToyUpdate.setOnClickListener(null);
            holder.updateFirmware.setOnClickListener(null);
            // The firmware notice is shown only for these two toy types below a version threshold:
            // EI01 below 3 and EA01 below 4. For example, an EA01 at version 3 shows it and one at
            // version 4 hides it.
            if (toy.isEI01Toy()) {
                holder.noticeContent.setText(fragment.getResources().getText(R.string.notification_update_flexer_firmware2));
                holder.noticeFirmwareUpdate.setVisibility(toy.getVersion() < 3 ? View.VISIBLE : View.GONE);
            } else if (toy.isEA01Toy()) {
                holder.noticeContent.setText(fragment.getResources().getText(R.string.notification_update__firmware3));
                holder.noticeFirmwareUpdate.setVisibility(toy.getVersion() < 4 ? View.VISIBLE : View.GONE);
            } else {
                holder.noticeFirmwareUpdate.setVisibility(View.GONE);
            }
            // Connected branch: shows the connected notice, battery or F01 readiness, signal image
            // and connect background. It hides the countdown and the error panel.
            if (this.app.getBtWork().isConnected(toy.getAddress())) {
                holder.listItemNotice.setText(fragment.getString(R.string.toy_connected) + "");
                holder.listItemNotice.setVisibility(View.VISIBLE);
                holder.ll_connected.setVisibility(View.VISIBLE);
                holder.llConnectScan.setVisibility(View.GONE);
                // The pin icon is shown when UuidDevice.matches returns false for the toy's uuid
                // and address. The same test is repeated in every branch that shows ll_connected.
                if (!UuidDevice.matches(toy.getUuid(), toy.getAddress())) {
                    holder.ivPinConnected.setVisibility(View.VISIBLE);
                } else {
                    holder.ivPinConnected.setVisibility(View.GONE);
                }
                // F01 toys show a readiness tag instead of the battery. Its text, colors,
                // background and popup depend on isF01IsReady, and all of them are set again on
                // each bind.
                if (toy.isF01Toy()) {
                    holder.toy_ready.setVisibility(View.VISIBLE);
                    holder.listItemToyBattery.setVisibility(View.GONE);
                    if (toy.isF01IsReady()) {
                        holder.toy_ready.setText(fragment.getString(R.string.f01_ready));
                        holder.toy_ready.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new F01ReadyNoticePop(fragment.getContext()).show(toy.getSimpleName());
                            }
                        });
                        holder.toy_ready.setTextColor(fragment.getResources().getColor(R.color.text_secondary_light));
                        holder.toy_ready.setBackground(fragment.getResources().getDrawable(R.drawable.shape_1_gray));
                    } else {
                        holder.toy_ready.setText(fragment.getString(R.string.f01_not_ready));
                        holder.toy_ready.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new F01NoticePop(fragment.getContext()).show(toy.getSimpleName(), false);
                            }
                        });
                        holder.toy_ready.setTextColor(fragment.getResources().getColor(R.color.colorAccent));
                        holder.toy_ready.setBackground(fragment.getResources().getDrawable(R.drawable.shape_1_red));
                    }

                } else {
                    Toy.updateToyBattery(holder.listItemToyBattery, toy.getBattery());
                    holder.toy_ready.setVisibility(View.GONE);
                }
                holder.toy_rssi_img.setVisibility(View.VISIBLE);
                holder.toy_rssi_img.setImageResource(toy.getRssiImg());
                holder.rlErrorB0011.setVisibility(View.GONE);
                holder.llConnectScan.setVisibility(View.GONE);
                holder.listItemBackground.setBackgroundResource(R.mipmap.bg_white_toylist_connect);
                holder.toyName.setTextColor(fragment.getResources().getColor(R.color.tab_selected_text_color));
                // The two update handlers are attached when BtOTAUtils.forceUpdate is set or the
                // toy's update info reports an update. Only iconToyUpdate is made visible here;
                // the notice panel's visibility was already decided by version above.
                if (BtOTAUtils.forceUpdate || (toy.getUpdateDfu() != null && toy.getUpdateDfu().isHasUpdate())) {
                    holder.iconToyUpdate.setVisibility(View.VISIBLE);
                    holder.iconToyUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both handlers do the same thing. They ask DxBtUtils whether DFU was
                            // already started for this toy, then post a ToyDfuEvent with the
                            // address and that flag for EventBus subscribers to act on.
                            boolean isAlreadyInitiated = DxBtUtils.getInstance().isDfuInitiated(toy);
                            EventBus.getDefault().post(new ToyDfuEvent(toy.getAddress(), isAlreadyInitiated));
                        }
                    });
                    holder.updateFirmware.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isAlreadyInitiated = DxBtUtils.getInstance().isDfuInitiated(toy);
                            EventBus.getDefault().post(new ToyDfuEvent(toy.getAddress(), isAlreadyInitiated));
                        }
                    });
                }

            }else {
                // Not-connected branch: starts from a connecting notice with battery, signal and
                // readiness hidden. It then refines the row by getSimpleToy and by connect type.
                holder.listItemNotice.setText(R.string.toy_connecting);
                holder.listItemToyBattery.setVisibility(View.GONE);
                holder.toy_rssi_img.setVisibility(View.GONE);
                holder.toy_ready.setVisibility(View.GONE);
                holder.ll_connected.setVisibility(View.VISIBLE);
                holder.llConnectScan.setVisibility(View.GONE);
                if (!UuidDevice.matches(toy.getUuid(), toy.getAddress())) {
                    holder.ivPinConnected.setVisibility(View.VISIBLE);
                } else {
                    holder.ivPinConnected.setVisibility(View.GONE);}
                // When getSimpleToy is 1, the row reads as connected and shows a battery icon even
                // though the Bluetooth work object reports no connection. Its background returns
                // to off if the toy is not selected.
                if (toy.getSimpleToy() == 1) {
                    holder.listItemNotice.setText(fragment.getString(R.string.toy_connected));
                    Toy.updateToyBattery(holder.listItemToyBattery, toy.getBattery());
                    if (toy.isF01Toy()) {
                        holder.toy_ready.setVisibility(View.VISIBLE);
                    } else {
                        holder.toy_ready.setVisibility(View.GONE);
                    }
                    holder.listItemBackground.setBackgroundResource(R.mipmap.bg_white_toylist_connect);
                    holder.toyName.setTextColor(fragment.getResources().getColor(R.color.tab_selected_text_color));
                    if (!toy.isSelect()) {
                        holder.listItemBackground.setBackgroundResource(R.mipmap.bg_white_toylist_off);
                    }
                }
                // Connect type 3 shows the error panel with the toy's full name and a restart
                // button. The panel's empty click listener makes the panel clickable, so taps on
                // it are consumed there.
                if (toy.getConnectType() == 3){
                    holder.ll_connected.setVisibility(View.VISIBLE);
                    holder.llConnectScan.setVisibility(View.GONE);
                    holder.listItemNotice.setText(R.string.toy_disconnected_true);
                    holder.rlErrorB0011.setVisibility(View.VISIBLE);
                    holder.tvErrorB0011.setText(String.format(fragment.getString(R.string.toy_connect_error_b0011), toy.getSimpleFullName()));
                    holder.tvErrorB0011Restart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Restart resets scan time, try count and connect type to 0 on the toy
                            // held by the Bluetooth work object, looked up again by address. It
                            // then hides the panel at once, without waiting for a redraw.
                            app.getBtWork().getToy(toy.getAddress()).setConnectScanTime(0);
                            app.getBtWork().getToy(toy.getAddress()).setConnectTryNumb(0);
                            app.getBtWork().getToy(toy.getAddress()).setConnectType(0);
                            holder.rlErrorB0011.setVisibility(View.GONE);
                        }
                    });
                    holder.rlErrorB0011.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                } else {
                    holder.rlErrorB0011.setVisibility(View.GONE);
                    // A scan time of 0 forces the try count to 4, which fails the more-than-10
                    // test below. So whenever scan time is 0, the plain connecting row is drawn
                    // instead of the countdown.
                    if (toy.getConnectScanTime() == 0){
                        toy.setConnectTryNumb(4);
                    }
                    // The countdown panel requires more than 10 tries, connect type 0 and a
                    // selected toy. It replaces ll_connected and uses ivPinConnecting for the pin.
                    if ((toy.getConnectTryNumb() > 10 && toy.getConnectType() == 0 && toy.isSelect())) {
                        holder.llConnectScan.setVisibility(View.VISIBLE);
                        holder.ll_connected.setVisibility(View.GONE);
                        if (!UuidDevice.matches(toy.getUuid(), toy.getAddress())) {
                            holder.ivPinConnecting.setVisibility(View.VISIBLE);
                        } else {
                            holder.ivPinConnecting.setVisibility(View.GONE);
                        }
                        // Elapsed milliseconds since the last scan are turned into whole seconds
                        // by integer division. With 12 tries and a scan 5,400 ms ago, costSeconds
                        // is 5 and the label reads "8s" (12 + 1 - 5).
                        long nowTime = DateUtils.getCurrentDate().getTime();
                        long costMills = nowTime - toy.getConnectScanTime();
                        long costSeconds = costMills / 1000;
                        // Seconds left before the next reconnect attempt
                        String costSecond = (toy.getConnectTryNumb() + 1 - costSeconds) + "s";
                        String pleaseConnectSecond = String.format(fragment.getString(R.string.toy_reconnect_time), costSecond);
                        holder.tvConnectScanTime.setText(pleaseConnectSecond);
                        holder.tvConnectScanStart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // "Start now" zeroes scan time and try count on the stored toy. By
                                // the rule above, a zero scan time keeps the countdown hidden on
                                // the next redraw.
                                app.getBtWork().getToy(toy.getAddress()).setConnectScanTime(0);
                                app.getBtWork().getToy(toy.getAddress()).setConnectTryNumb(0);
                            }
                        });
                        holder.listItemNotice.setVisibility(View.GONE);
                    } else {
                        holder.ll_connected.setVisibility(View.VISIBLE);
                        holder.listItemNotice.setVisibility(View.VISIBLE);
                        holder.llConnectScan.setVisibility(View.GONE);
                        if (!UuidDevice.matches(toy.getUuid(), toy.getAddress())) {
                            holder.ivPinConnected.setVisibility(View.VISIBLE);
                        } else {
                            holder.ivPinConnected.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // For unselected toys this overrides whatever the branches above drew: a tap notice,
            // with battery, signal and readiness hidden. Binding also disconnects such a toy if it
            // is still connected, so each getView call can change Bluetooth state.
            if (!toy.isSelect()) {
                holder.ll_connected.setVisibility(View.VISIBLE);
                holder.llConnectScan.setVisibility(View.GONE);
                if (!UuidDevice.matches(toy.getUuid(), toy.getAddress())) {
                    holder.ivPinConnected.setVisibility(View.VISIBLE);
                } else {
                    holder.ivPinConnected.setVisibility(View.GONE);
                }
                holder.listItemNotice.setText(R.string.toy_tap_notices);
                holder.listItemToyBattery.setVisibility(View.GONE);
                holder.toy_rssi_img.setVisibility(View.GONE);
                holder.toy_ready.setVisibility(View.GONE);
                if (this.app.getBtWork().isConnected(toy.getAddress())) {
                    this.app.getBtWork().disconnect(toy.getAddress());
                }
            }
            if (toy.getSimpleToy() == 1) {
                holder.toyVir.setVisibility(View.VISIBLE);
            } else {
                holder.toyVir.setVisibility(View.GONE);
            }
            // Records which toy the recycled holder currently shows. It is a plain field, not a
            // bound view.
            holder.address = toy.getAddress();
            holder.toy_item_select_enable.setVisibility(View.GONE);
            if (toy.isSelect()) {
                holder.toySearchItemCheckSwitch.setImageResource(R.drawable.content_button_switch_on);
            } else {
                holder.toySearchItemCheckSwitch.setImageResource(R.drawable.content_button_switch_off);
            }
            // The switch is disabled while connect type is 3. Such a toy cannot be toggled until
            // its restart button sets the type back to 0.
            if (toy.getConnectType() == 3) {
                holder.toySearchItemCheckSwitch.setEnabled(false);
            } else {
                holder.toySearchItemCheckSwitch.setEnabled(true);
            }
            // convertView is reassigned earlier in the method, so the anonymous listener needs an
            // effectively final copy.
            View finalConvertView = convertView;
            holder.toySearchItemCheckSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isSelect is read when the click happens, so the request is always the
                    // opposite of the toy's current state. ExistDevicesFragment performs the
                    // toggle using the row view.
                    fragment.toggleToyWithView(finalConvertView, toy.getAddress(), !toy.isSelect());
                }
            });
            holder.listItemToyRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rename dialog is prefilled with the current rename, or empty if there is
                    // none. canConfirm returns true for any text, including empty text.
                    final SingleLineEditWidget widget = new SingleLineEditWidget(fragment.getContext(), app.getString(R.string.common_save), app.getString(R.string.common_cancel));
                    widget.setTitle(app.getString(R.string.toy_defind_name_title));
                    widget.setValue(WearUtils.isEmpty(toy.getReName()) ? "" : toy.getReName());
                    widget.setCheckListener(new CommonDialog.CheckListener() {
                        @Override
                        public boolean canConfirm() {
                            if (!WearUtils.isEmpty(widget.getEditText().getText().toString())) {
                            }
                            return true;
                        }
                    });
                    widget.setClickListener(new CommonDialog.ClickListener() {
                        @Override
                        public void doCancel() {
                            KeyBoardUtils.hideKeyboard(widget.getEditText(), app);
                        }

                        @Override
                        public void doConfirm() {
                            // Saves in this order: hide the keyboard, write the local rename
                            // table, update the Toy object, then call the server and log an
                            // analytics event. Any exception, such as one from a null device id,
                            // stops the remaining steps and is recorded in Crashlytics.
                            try {
                                KeyBoardUtils.hideKeyboard(widget.getEditText(), app);
                                String reName = widget.getEditText().getText().toString();
                                // The stored rename is found by the normalized MAC address. If
                                // none exists, a new entry is added for the default user.
                                ToyRename toyRename = DaoUtils.getToyRenameDao().findToyName(StringUtils.normalizeMacAddress(toy.getAddress()));
                                if (null != toyRename) {
                                    toyRename.setName(reName);
                                    DaoUtils.getToyRenameDao().update(toyRename);
                                } else {
                                    toyRename = new ToyRename();
                                    toyRename.setEmail(app.getDefaultUser());
                                    toyRename.setName(reName);
                                    toyRename.setAddress(toy.getAddress());
                                    DaoUtils.getToyRenameDao().add(toyRename);
                                }
                                toy.setReName(reName);
                                saveNickName(toy.getAddress(), toy.getDeviceId().toUpperCase(), reName);
                                WearUtils.application.logAnalyticsEvent("toy_rename", null);
                            } catch (Exception e) {
                                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                crashlytics.recordException(e);
                            }
                        }
                    });
                }


            });
            // The row itself takes no clicks. Only the switch, the rename icon and the panel
            // buttons respond.
            convertView.setClickable(false);
            convertView.setEnabled(false);
        }
        return convertView;
    }

    /**
     * Holds one row's child views. The constructor binds them by id, so the row layout must
     * contain every listed id.
     */
    public static class ViewHolder {
        @BindView(R.id.item_top_placeholder)
        public View itemTopPlaceholder;
        @BindView(R.id.list_item_background)
        public ImageView listItemBackground;
        @BindView(R.id.toy_item_select_switch)
        public ImageView toySearchItemCheckSwitch;
        @BindView(R.id.toy_name)
        public TextView toyName;
        public String address;
        @BindView(R.id.toy_defind_name)
        public TextView toyDefindName;
        @BindView(R.id.list_item_title_right)
        public TextView listItemTitleRight;
        @BindView(R.id.list_item_toy_battery)
        public ImageView listItemToyBattery;
        @BindView(R.id.list_item_toy_rename)
        public ImageView listItemToyRename;
        @BindView(R.id.list_item_notice)
        public TextView listItemNotice;
        @BindView(R.id.list_bottom_hint)
        public TextView listBottomHint;
        @BindView(R.id.toy_item_select_enable)
        public ImageView toy_item_select_enable;
        @BindView(R.id.list_item_toy_vir)
        public ImageView toyVir;
        @BindView(R.id.toy_update)
        public TextView toyUpdate;
        @BindView(R.id.icon_toy_update)
        public ImageView iconToyUpdate;
        @BindView(R.id.ll_connect_scan)
        public LinearLayout llConnectScan;
        @BindView(R.id.tv_connect_scan_time)
        public TextView tvConnectScanTime;
        @BindView(R.id.tv_connect_scan_start)
        public TextView tvConnectScanStart;
        @BindView(R.id.tv_error_b0011)
        public TextView tvErrorB0011;
        @BindView(R.id.tv_error_b0011_restart)
        public TextView tvErrorB0011Restart;
        @BindView(R.id.rl_error_b0011)
        public LinearLayout rlErrorB0011;
        @BindView(R.id.toy_rssi_img)
        public ImageView toy_rssi_img;
        @BindView(R.id.toy_ready)
        public TextView toy_ready;
        @BindView(R.id.ll_connected)
        public LinearLayout ll_connected;
        @BindView(R.id.iv_pin_connected)
        public ImageView ivPinConnected;
        @BindView(R.id.iv_pin_connecting)
        public ImageView ivPinConnecting;
        @BindView(R.id.notice_firmware_update)
        public LinearLayout noticeFirmwareUpdate;
        @BindView(R.id.update_firmware)
        public TextView updateFirmware;
        @BindView(R.id.notice_content)
        public TextView noticeContent;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
    /**
     * Sends a body of the form {"toysInfo": AESUtil.encryptWithBean(json)}. For toyId "ABC123" and name
     * "Bob", json is {"ABC123":{"nickName":"Bob"}}.
     */
    public final void saveNickName(String address, String toyId, String nickName){
        // The nickname is keyed by the toy id passed in, which the caller upper-cases from the
        // device id. address is used only for the local update.
        Map<String, Map<String, String>> resultMap = new HashMap<>();
        Map<String, String>  nickNameMap = new HashMap<>();
        nickNameMap.put("nickName", nickName);
        resultMap.put(toyId, nickNameMap);
        Gson gson = new Gson();
        String jsonNickName = gson.toJson(resultMap);
        String sJsonNickName = AESUtil.encryptWithBean(jsonNickName);
        Map<String, String>  reMap = new HashMap<>();
        reMap.put("toysInfo", sJsonNickName);
        // onError does nothing. A non-empty response is applied locally again only when it parses
        // as a NormalResponse reporting true; a parse failure is logged.
        NetworkNewUtils.getInstance(WearUtils.application).post("/toy/setNickNameV2", gson.toJson(reMap), new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                if (!WearUtils.isEmpty(response)) {
                    try {
                        NormalResponse normalResponse = new Gson().fromJson(response, NormalResponse.class);
                        if (normalResponse != null && normalResponse.isResult()) {
                            updateToyRename(address, nickName);
                        }
                    } catch (Exception e) {
                        Log.e("error", e.getMessage());
                    }

                }
            }

            @Override
            public void onError(NetException e) {

            }
        });
        // The local rename is applied at once, before the server replies, so the list shows the
        // new name whatever the network outcome. A successful reply applies the same name a second
        // time.
        updateToyRename(address, nickName);
    }


}
