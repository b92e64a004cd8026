/*
 * Backs a list of stored websites for ExistWebsiteQRCodeFragment and recycles rows through a
 * ViewHolder kept in each row's tag. Flipping a row's tip switch posts an OpenTipsSettingEvent
 * with the new checked state on the default EventBus. Tapping the level entry calls the fragment's
 * showWebsiteSetting. replaceWebsites and removeWebsiteById change the list without calling
 * notifyDataSetChanged, so the view refreshes only when the caller calls it; removeWebsite calls
 * it itself.
 */
package com.allania.lvs.connect.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.OpenTipsSettingEvent;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.works.website.ExistWebsiteQRCodeFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Rows of the stored websites (layout layout_website_list_item): platform and user name. A LAN
 * site (scan type 2) with tips allowed (base level 1) also gets the tip switch (open = tip setting
 * 0) and the "level" entry to its tip levels.
 */
public class WebsiteAdapter extends BaseAdapter {

    public ExistWebsiteQRCodeFragment fragment;
    public List<Website> websites = new ArrayList<>();

    public WebsiteAdapter(ExistWebsiteQRCodeFragment fragment) {
        this.fragment = fragment;
    }

    public List<Website> getWebsites() {
        return websites;
    }

    public void replaceWebsites(List<Website> list) {
        // A fresh list is built, so later changes to the caller's list do not reach the adapter; a
        // null argument leaves the adapter empty.
        websites = new ArrayList<>();
        if (list != null) {
            websites.addAll(list);
        }
    }

    public void removeWebsite(Website website) {
        websites.remove(website);
        notifyDataSetChanged();
    }

    // Returns the removed website, or null when no website has this id.
    public Website removeWebsiteById(String id) {
        // Only the first match is removed; null websites and websites with a null id are skipped,
        // and a null id argument never matches.
        for (int i = 0; i < websites.size(); i++) {
            Website website = websites.get(i);
            if (website != null && website.getId() != null && website.getId().equals(id)) {
                websites.remove(i);
                return website;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return websites.size();
    }

    @Override
    public Object getItem(int position) {
        return websites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids shift when a website is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_website_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Website website = websites.get(position);
        holder.websiteId = website.getId();
        holder.listItemTitle.setText(website.getPlatform() == null ? "" : website.getPlatform());
        holder.listItemNotice.setText(website.getUserName() == null ? "" : website.getUserName());
        // For example, scan type 2 with base level 1 shows the switch and the level entry; scan
        // type 2 with base level 0, or any other scan type, hides both.
        boolean tips = website.getScanType() == 2 && website.getBaseLevel() == 1;
        // The old listener is detached before setChecked runs; otherwise, binding a recycled row
        // would fire the previous row's listener and post an event for the wrong website.
        holder.listItemTipSwitch.setOnCheckedChangeListener(null);
        holder.listItemTipSwitch.setVisibility(tips ? View.VISIBLE : View.GONE);
        holder.listItemTitleRight.setVisibility(tips ? View.VISIBLE : View.GONE);
        if (tips) {
            // An open tip setting of 0 shows as checked; any other value shows as unchecked.
            holder.listItemTipSwitch.setChecked(website.getOpenTipSetting() == 0);
            holder.listItemTipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    EventBus.getDefault().post(new OpenTipsSettingEvent(website, isChecked));
                }
            });
            holder.listItemTitleRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.showWebsiteSetting(website);
                }
            });
        }
        return convertView;
    }

    public static class ViewHolder {
        /**
         * Id of the website last bound to this row, updated on every getView.
         */
        public String websiteId;
        public TextView listItemTitle;
        public TextView listItemNotice;
        public TextView listItemTitleRight;
        public CompoundButton listItemTipSwitch;

        public ViewHolder(View view) {
            listItemTitle = view.findViewById(R.id.list_item_title);
            listItemNotice = view.findViewById(R.id.list_item_notice);
            listItemTitleRight = view.findViewById(R.id.list_item_title_right);
            listItemTipSwitch = view.findViewById(R.id.list_item_tip_switch);
        }
    }
}
