/*
 * Runs a full-screen landscape tip screen that shows either a pad view or a phone view, chosen
 * from DensityUtils.isTablet once in onCreate. It drives both views from the shared tip timer in
 * WearUtils and from EventBus events. Timer progress goes to padTip.showOwnerNotice or
 * phoneTip.showCountdown, while finish and clear re-run updateLayout. TipSetting events can close
 * the screen or update the pad's settings, and TipShowRank events update the pad's ranking.
 * onDestroy undoes the EventBus registration and the timer listener that onCreate sets up.
 */
package com.allania.lvs.connect.works.tip;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.TipSetting;
import com.allania.lvs.connect.bean.TipShowRank;
import com.allania.lvs.connect.util.DensityUtils;
import com.allania.lvs.connect.util.FontScaleActivity;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TipActivity extends FontScaleActivity {
    public boolean isTablet = false;
    public boolean toggled = false;
    public MyApplication app;

    public PhoneTip phoneTip;
    public PadTip padTip;
    private TipRunTimer.TipTimeListener tipTimeListener;

    @BindView(R.id.bg_tip_event)
    public ImageView bgTipEvent;

    @BindView(R.id.bnt_small_screen)
    public ImageView bntSmallScreen;

    @BindView(R.id.tip_center_layout)
    public FrameLayout tipCenterLayout;

    public static boolean isTabletMode(TipActivity activity) {
        return activity.isTablet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState keeps the framework from restoring saved
        // state, so the screen always starts fresh.
        super.onCreate(null);
        // requestWindowFeature must come before setContentView; calling it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_tip);
        // Fills the @BindView fields through TipActivity_ViewBinding, so it must follow
        // setContentView and come before any use of bntSmallScreen.
        ButterKnife.bind(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        app = ((MyApplication) getApplication());

        EventBus.getDefault().register(this);
        // Both tip views are built even though only one is shown, because updateLayout toggles the
        // visibility of both layouts.
        padTip = new PadTip(this);
        phoneTip = new PhoneTip(this);

        // isTablet must be set before updateLayout, which reads it through isTabletMode.
        isTablet = DensityUtils.isTablet(this);
        updateLayout();

        bntSmallScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View.OnClickListener tapToToggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggled = !toggled;
                if (!toggled) {
                    padTip.scheduleScrollDown();
                } else {
                    padTip.scheduleScrollUp();
                }
            }
        };

        // The listener is kept in a field so that onDestroy can tell whether the shared timer
        // still points at this screen's listener.
        WearUtils.instance.tipTimer.setListener(tipTimeListener = new TipRunTimer.TipTimeListener() {
            @Override
            public void onFinished() {
                updateLayout();
            }

            @Override
            public void onCleared() {
                updateLayout();
            }

            @Override
            public void onProgress(int progress, int max) {
                // Timer ticks arrive on the timer's own thread, so view updates are posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isTabletMode(TipActivity.this)) {
                            padTip.showOwnerNotice(progress, max);
                        } else {
                            phoneTip.showCountdown(progress, max);
                        }
                    }
                });
            }

            @Override
            public void pause() {

            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Only this screen's own listener is cleared; a newer tip screen may have set its own.
        if (WearUtils.instance.tipTimer.listener == tipTimeListener) WearUtils.instance.tipTimer.setListener(null);
        // Stops the pad's scrolling so it does not keep running after the screen is gone.
        if (padTip != null) padTip.stopAutoScroll();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TipSetting tipSetting) {
        if (tipSetting == null) {
            finish();
        } else if (tipSetting.getData() == null) {
            finish();
        } else {
            if (tipSetting.getData().isOpenAppFeedback()) {
                if (!isTablet) return;
                padTip.updateSettings(tipSetting);
            } else {
                finish();
            }
        }
    }

    /**
     * isFinished is also true when no order has run, since 0 - 0 is not above 1, so the
     * flushCommands call on getBtWork() runs on the first layout too. The view switch is posted
     * because the timer listener calls this method from the timer thread.
     */
    public final void updateLayout() {
        if (WearUtils.instance.tipTimer.isFinished()) {
            WearUtils.instance.getBtWork().flushCommands();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isTabletMode(TipActivity.this)) {
                    padTip.layout.setVisibility(View.VISIBLE);
                    phoneTip.layout.setVisibility(View.GONE);
                    padTip.showRankList();
                } else {
                    padTip.layout.setVisibility(View.GONE);
                    phoneTip.layout.setVisibility(View.VISIBLE);
                    phoneTip.showLogo();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final TipShowRank rank) {
        // The device is checked again here instead of reading the isTablet field; on a phone, rank
        // events are dropped.
        if (!DensityUtils.isTablet(this)) {
            return;
        }
        // The subscriber already runs on the main thread, so runOnUiThread runs the update at once
        // rather than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                padTip.updateRank(rank);
            }
        });
    }

}
