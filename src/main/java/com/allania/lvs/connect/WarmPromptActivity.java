/*
 * Shows a consent prompt built from the CheckIsNewBean passed in the launch intent. The two links
 * open their URLs in an external viewer. Agreeing saves each new key that is not empty and closes
 * the prompt. Disagreeing asks the application to close everything.
 */
package com.allania.lvs.connect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.allania.lvs.connect.bean.CheckIsNewBean;
import com.allania.lvs.connect.util.Helper_SharedPreferences;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;

/**
 * Tells the user that the privacy policy or the terms changed (extra "data", a CheckIsNewBean).
 * Agreeing stores the new keys, so the prompt is not shown again for them; disagreeing leaves the
 * app. The back key does neither.
 */
public class WarmPromptActivity extends BaseActivity {

    public CheckIsNewBean data;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_warm_prompt);
        data = (CheckIsNewBean) getIntent().getSerializableExtra("data");
        // With no bean there are no links or keys, so the prompt closes at once; the return also
        // keeps the listeners below from being attached to a null data.
        if (data == null) {
            finish();
            return;
        }
        findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(data.getPrivacyUrl());
            }
        });
        findViewById(R.id.tv_terms_of_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(data.getTermsUrl());
            }
        });
        findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty key is not saved, so the key accepted earlier stays in place; when both
                // keys are empty, agreeing only closes the prompt.
                if (!WearUtils.isEmpty(data.getPrivacyKey())) {
                    Helper_SharedPreferences.saveBase64String("privacyKey", data.getPrivacyKey());
                }
                if (!WearUtils.isEmpty(data.getTermsKey())) {
                    Helper_SharedPreferences.saveBase64String("termsKey", data.getTermsKey());
                }
                finish();
            }
        });
        findViewById(R.id.tv_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().closeAllAndExit();
            }
        });
    }

    public final void openUrl(String url) {
        // Empty URLs are ignored, and the URL is trimmed before parsing; if no viewer can be
        // started, the exception is only logged and the prompt stays open.
        if (WearUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
    }
}
