/*
 * Controls a banner view. It is hidden at start, filled and shown by applySetting from an
 * OrgySettingEvent, and hidden again when the event is null or asks for no banner. An OrgyLogEvent
 * is posted on the default EventBus each time the banner goes from hidden to visible and each time
 * refresh runs while it is visible. A tap opens the orgy page through OrgySetting and logs
 * "banner_click".
 */
package com.allania.lvs.connect.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.OrgyLogEvent;
import com.allania.lvs.connect.orgySetting.OrgySetting;
import com.allania.lvs.connect.orgySetting.OrgySettingEvent;
import com.allania.lvs.connect.util.OrgyLogUtil;
import com.allania.lvs.connect.util.WearUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

/**
 * The orgy banner on the Devices tab (view oray_bar, layout layout_orgy_banner). It is shown when
 * the orgy setting asks for the banner; a tap opens the orgy page.
 */
public class OrgyControlWidget {

    public FragmentActivity activity;
    public View bar;
    public ImageView bannerImage;
    public TextView bannerTitle;

    public OrgyControlWidget(FragmentActivity activity, View bar) {
        this.activity = activity;
        this.bar = bar;
        // With no bar view, every method returns early and the widget does nothing.
        if (bar == null) {
            return;
        }
        bannerImage = bar.findViewById(R.id.iv_orgy_logo);
        bannerTitle = bar.findViewById(R.id.tv_orgy_title);
        bar.setVisibility(View.GONE);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrgySetting.getInstance().showOrgyWebView();
                OrgyLogUtil.getInstance().log("banner_click");
            }
        });
    }

    public void applySetting(OrgySettingEvent event) {
        if (bar == null) {
            return;
        }
        if (event == null || !event.isShowBanner()) {
            bar.setVisibility(View.GONE);
            return;
        }
        if (bannerTitle != null) {
            bannerTitle.setText(event.getFixedBtnTitle());
        }
        if (bannerImage != null) {
            // The image is hidden when no image URL is given, leaving only the title.
            if (!WearUtils.isEmpty(event.getFixedBtnImg())) {
                bannerImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(event.getFixedBtnImg(), bannerImage);
            } else {
                bannerImage.setVisibility(View.GONE);
            }
        }
        // Read before the bar is made visible, so further settings while it is shown post no extra
        // view event.
        boolean wasHidden = bar.getVisibility() != View.VISIBLE;
        bar.setVisibility(View.VISIBLE);
        if (wasHidden) {
            refresh();
        }
    }

    // Called when the Devices tab comes into view: a visible banner counts as one banner view.
    public void refresh() {
        if (bar != null && bar.getVisibility() == View.VISIBLE) {
            EventBus.getDefault().post(new OrgyLogEvent());
        }
    }
}
