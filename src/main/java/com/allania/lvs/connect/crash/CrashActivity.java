/*
 * Builds a crash-report screen in code, with no layout file: a selectable log id line, a scrolling
 * selectable crash text and an OK button that finishes the activity. The text comes from the
 * crashMsg extra; only when that is empty and a file name is given does it read that file from the
 * log directory. A read failure yields null, which is shown as empty text.
 */
package com.allania.lvs.connect.crash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.WearUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Shows the crash log CrashHandler wrote (extras "fileName", "crashMsg", "logId"): the message
 * passed along, or else the log file's text, under the log id. OK closes the screen.
 */
public class CrashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String fileName = intent.getStringExtra("fileName");
        String crashMsg = intent.getStringExtra("crashMsg");
        String logId = intent.getStringExtra("logId");
        if (WearUtils.isEmpty(crashMsg) && !WearUtils.isEmpty(fileName)) {
            crashMsg = readLog(new File(WearUtils.getLogDir(), fileName));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; on a display density of 2.0 the padding is 32 px on every
        // side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView idView = new TextView(this);
        idView.setText("LogId: " + (logId == null ? "" : logId));
        idView.setTextIsSelectable(true);
        root.addView(idView);

        ScrollView scrollView = new ScrollView(this);
        TextView logView = new TextView(this);
        logView.setText(crashMsg == null ? "" : crashMsg);
        logView.setTextIsSelectable(true);
        scrollView.addView(logView);
        // Height 0 with weight 1 lets the scroll view take all the height left between the id line
        // and the button, so a long log never pushes OK off the screen.
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button ok = new Button(this);
        ok.setText(R.string.common_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    private static String readLog(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // Reads in a loop because a single read may return fewer bytes than asked; read counts
            // the bytes filled, a -1 ends the loop early, and only the bytes actually read are
            // decoded.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
