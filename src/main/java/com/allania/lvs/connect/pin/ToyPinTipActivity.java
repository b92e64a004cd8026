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
 * Shown when a toy that asks for a pin is selected (extra "toyId", the toy address): the toy has
 * to be paired in the system Bluetooth settings first, which the settings button opens.
 */
public class ToyPinTipActivity extends BaseActivity {

    public String toyId;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(getLayoutId());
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
                openBluetoothSettings();
                finish();
            }
        });
    }

    public int getLayoutId() {
        return R.layout.activity_toy_pin_tip;
    }

    public final void openBluetoothSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
