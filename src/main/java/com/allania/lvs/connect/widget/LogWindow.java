/*
 * Writes each line to logcat and, only in the test environment, queues it on the main thread into
 * a list capped at MAX_LINES. It then makes sure the log view sits in the current activity's
 * content and refreshes it. attach reuses the view while the same activity still holds it, and
 * otherwise moves a fresh one to the new activity. The adapter wraps the shared lines list, so
 * notifyDataSetChanged shows what log appended.
 */
package com.allania.lvs.connect.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;

import java.util.ArrayList;

/**
 * On-screen log for the test environment: each line goes to logcat and, in the test environment,
 * into a list (layout log_view, rows log_item) laid over the activity in front. Touches pass
 * through the list.
 */
public class LogWindow {

    private static final int MAX_LINES = 200;
    private static final LogWindow INSTANCE = new LogWindow();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View window;
    private Activity host;

    public static LogWindow getInstance() {
        return INSTANCE;
    }

    public void log(final String tag, final String msg) {
        Log.d(tag, msg);
        if (!WearUtils.isTestEnv()) {
            return;
        }
        // Posted to the main looper, so lines, the adapter and the views are touched only on the
        // UI thread, whatever thread called log.
        handler.post(new Runnable() {
            @Override
            public void run() {
                lines.add(tag + ": " + msg);
                // Drops the oldest lines first; with the cap of 200, the 201st line removes the
                // first.
                while (lines.size() > MAX_LINES) {
                    lines.remove(0);
                }
                attach(MyApplication.getCurrentActivity());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void attach(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Nothing to do while the view is still attached to the same activity.
        if (activity == host && window != null && window.getParent() != null) {
            return;
        }
        // Detaches the view from the previous activity before inflating a new one, so only one
        // copy is on screen.
        if (window != null && window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        window = LayoutInflater.from(activity).inflate(R.layout.log_view, content, false);
        ListView list = window.findViewById(R.id.lv_log);
        // The adapter uses the same lines list, not a copy; rows are text in tv_log_item.
        adapter = new ArrayAdapter<>(activity, R.layout.log_item, R.id.tv_log_item, lines);
        list.setAdapter(adapter);
        list.setEnabled(false);
        list.setClickable(false);
        list.setLongClickable(false);
        window.setEnabled(false);
        content.addView(window);
        host = activity;
    }
}
