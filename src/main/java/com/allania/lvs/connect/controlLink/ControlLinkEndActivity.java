/*
 * Shows the end-of-link screen with the "content" extra as its message, using the auto-end title
 * when "isBanned" is true; the back icon and confirm button both close it. Creating it ends the
 * link through ControlInstance at once and flushes the Bluetooth worker's queued commands one
 * second later.
 */
package com.allania.lvs.connect.controlLink;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allania.lvs.connect.BaseActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.MyApplication;

public class ControlLinkEndActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    public TextView tv_title;

    @BindView(R.id.tv_content)
    public TextView tv_content;

    @BindView(R.id.tv_confirm)
    public TextView tv_confirm;

    @BindView(R.id.actionbar_back)
    public ImageView actionbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_link_end_activity);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        boolean isBanned = intent.getBooleanExtra("isBanned", false);
        actionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (isBanned) {
            tv_title.setText(R.string.link_auto_end_title);
        }
        tv_content.setText(content);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ControlInstance.getInstance().onLinkEnd();
        // Handler() binds to the looper of the thread running onCreate, the main thread. The
        // runnable is never removed, so the flush still happens if the screen closes within the
        // second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getAppOf(ControlLinkEndActivity.this).getBtWork().flushCommands();
            }
        }, 1000);
    }

    /**
     * Lets the anonymous runnable reach the activity's application field.
     */
    public static MyApplication getAppOf(ControlLinkEndActivity controlLinkEndActivity) {
        return controlLinkEndActivity.application;
    }
}
