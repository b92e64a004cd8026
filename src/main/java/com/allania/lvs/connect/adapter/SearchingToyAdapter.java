/*
 * A ListView adapter that shows one row per toy found by the fragment's btWork, each with a switch
 * to select or deselect it. The list lives in the fragment: getCount, getItem and getView read it
 * through fragment.btWork.getFoundToys(), so the adapter keeps no copy. Toggling a switch writes
 * the choice back through setToySelected, refreshes the list and broadcasts an update event. Rows
 * are recycled through a ViewHolder stored as the view's tag.
 */
package com.allania.lvs.connect.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.component.dxutilcode.lib.utils.StringUtils;
import com.kyleduo.switchbutton.SwitchButton;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.util.ToyStatusUtil;
import com.allania.lvs.connect.works.device.SearchDevicesFragment;

public class SearchingToyAdapter extends BaseAdapter {
    /**
     * Source of the toy list and of strings; getCount tolerates null here, but getItem and getView
     * dereference it.
     */
    public SearchDevicesFragment fragment = null;
    public LayoutInflater inflater = null;
    /**
     * The fragment must be non-null and have devicesFragment.mainActivity set, because the inflater
     * is taken from it here.
     */
    public SearchingToyAdapter (SearchDevicesFragment fragment){
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.fragment.devicesFragment.mainActivity);
    }

    @Override
    public Toy getItem(int position) {
        // No bounds check, so position must be below getCount().
        return this.fragment.btWork.getFoundToys().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot, not the toy, when the found list changes.
        return position;
    }

    @Override
    public int getCount() {
        // Returns 0 while fragment or btWork is null, so the list shows empty before the search
        // work exists.
        if(fragment != null && fragment.btWork != null){
            return this.fragment.btWork.getFoundToys().size();
        }
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        if(view == null) {
            // The holder is stored as the tag so recycled rows skip the view lookups.
            view = inflater.inflate(R.layout.layout_search_toy_list_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        // Hidden on every bind, so a recycled row never keeps them visible.
        holder.toyTypeImage.setVisibility(View.GONE);
        holder.listBottomAction.setVisibility(View.GONE);
        final Toy toy = this.getItem(position);
        String toyName = toy.getFullName();
        String device = toy.getReName();
        // When StringUtils.d(device) is false, the rename is cut to 12 characters plus "...":
        // "Bedroom Speaker" becomes "Bedroom Spea...". The format's 1 and 2 are minimum widths,
        // giving "FullName (rename)".
        if(!StringUtils.d(device)){
            if(device.length() > 12){
                device = device.substring(0, 12) + "...";
            }
            toyName = String.format("%1s (%2s)", toy.getFullName(), device);
        }
        holder.listItemTitle.setText(toyName);
        final SwitchButton checkBx = holder.toySearchItemCheckSwitch;
        // 初始化
        String tag = toy.getAddress() + "==" + toy.getDeviceType();
        checkBx.setVisibility(View.VISIBLE);
        // The old listener is removed before setChecked, so restoring this toy's state on a
        // recycled row cannot fire a listener that captured a different toy.
        checkBx.setOnCheckedChangeListener(null);
        checkBx.setChecked(toy.isSelect());
        checkBx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // 事件监听
            @Override
            public void onCheckedChanged(CompoundButton checkBx, boolean isChecked) {
                // Selection is written by address; notifyDataSetChanged rebinds the rows so the
                // notice text follows, and the broadcast tells other listeners the search list
                // changed.
                getFragment(SearchingToyAdapter.this).btWork.setToySelected(toy.getAddress(), isChecked);
                notifyDataSetChanged();
                ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateSearchListEvent, null);
            }
        });
        // The notice mirrors the switch state just restored from toy.isSelect().
        if(checkBx.isChecked()){
            holder.listItemNotice.setText(fragment.getString(R.string.device_selected));
        }else{
            holder.listItemNotice.setText(fragment.getString(R.string.device_notselected));
        }
        holder.listItemToyBattery.setVisibility(View.GONE);
        if(getCount() <= 1){
            checkBx.setVisibility(View.VISIBLE);
        }else{
            checkBx.setVisibility(View.VISIBLE);
        }

        // The row itself takes no clicks; input comes through the switch's listener.
        view.setClickable(false);
        view.setEnabled(false);

        return view;
    }

    /**
     * Lets the anonymous listener reach the fragment when the switch is toggled.
     */
    public static SearchDevicesFragment getFragment(SearchingToyAdapter adp){
        return adp.fragment;
    }

    public static class ViewHolder {
        @BindView(R.id.view)
        public View view;
        @BindView(R.id.list_item_background)
        public ImageView listItemBackground;
        @BindView(R.id.toy_search_item_check_switch)
        public SwitchButton toySearchItemCheckSwitch;
        @BindView(R.id.toy_defind_name)
        public TextView listItemTitle;
        @BindView(R.id.list_item_toy_battery)
        public ImageView listItemToyBattery;
        @BindView(R.id.list_item_notice)
        public TextView listItemNotice;
        @BindView(R.id.list_bottom_action)
        public TextView listBottomAction;
        @BindView(R.id.toy_type_image)
        public ImageView toyTypeImage;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
