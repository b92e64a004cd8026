/*
 * Shows the pin tips screen from R.layout.acitivity_pin_tip and closes it when the close image is
 * tapped.
 */
package com.allania.lvs.connect.pin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allania.lvs.connect.BaseActivity;
import com.allania.lvs.connect.R;

public class ToyPinClickTipsActivity extends BaseActivity {

    @BindView(R.id.iv_close)
    public ImageView ivClose;
    @BindView(R.id.tv_title)
    public TextView tvTitle;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.acitivity_pin_tip);
        // Binding must come after setContentView, because the views are looked up in the layout
        // just set; before this call ivClose is still null.
        ButterKnife.bind(this);
        this.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToyPinClickTipsActivity.this.finish();
            }
        });
    }
}
