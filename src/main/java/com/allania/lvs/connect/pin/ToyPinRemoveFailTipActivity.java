package com.allania.lvs.connect.pin;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.allania.lvs.connect.BaseActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.Toy;

/**
 * Shown when the app could not remove the old system pairing of a toy (extras "toyId" = the toy
 * address, "type" = 1): the user removes it in the system Bluetooth settings, which the settings
 * button opens.
 */
public class ToyPinRemoveFailTipActivity extends BaseActivity {

    public String toyId;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_toy_pin_remove_fail_tip);
        toyId = getIntent().getStringExtra("toyId");
        Toy toy = toyId == null ? null : application.getBtWork().getToy(toyId);
        if (toy != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(toy.getSimpleName());
        }
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_go_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }
}
