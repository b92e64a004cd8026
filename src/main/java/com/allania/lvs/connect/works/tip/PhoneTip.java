/*
 * Switches the phone tip layout between a logo bar and an owner countdown, using views bound from
 * phone_layout in the constructor.
 */
package com.allania.lvs.connect.works.tip;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.WearUtils;

public class PhoneTip {
    @BindView(R.id.phone_logo_bar)
    ImageView phoneLogoBar;
    @BindView(R.id.phone_tip_name)
    TextView phoneTipName;
    @BindView(R.id.phone_tip_second_layout)
    LinearLayout phoneTipSecondLayout;
    @BindView(R.id.phone_tip_second)
    TextView phoneTipSecond;

    private TipActivity activity;
    public View layout;

    public PhoneTip(TipActivity activity) {
        this.activity = activity;
        layout = activity.findViewById(R.id.phone_layout);
        ButterKnife.bind(this, layout);
    }

    /**
     * Hides the logo and shows the owner notice; the seconds text is all minus timeLeft, so all 20
     * and timeLeft 5 show 15.
     */
    public void showCountdown(int timeLeft, int all) {
        phoneLogoBar.setVisibility(View.GONE);
        phoneTipName.setVisibility(View.VISIBLE);
        phoneTipSecondLayout.setVisibility(View.VISIBLE);

        String ownerName =  WearUtils.app.tipTimer.getUserName();
        phoneTipName.setText(String.format(activity.getString(R.string.tip_owner_notice), ownerName));
        phoneTipSecond.setText("" + (all - timeLeft));
    }

    /**
     * Restores the logo and hides both notice views, reversing showCountdown.
     */
    public void showLogo() {
        phoneLogoBar.setVisibility(View.VISIBLE);
        phoneTipName.setVisibility(View.GONE);
        phoneTipSecondLayout.setVisibility(View.GONE);
    }
}
