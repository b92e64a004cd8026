/*
 * Sends debug lines to logcat and, through write(), also to a text file under the app's files
 * directory. write() stamps the line with the time of the call, then hands the file work to one
 * background thread. That thread creates the logs folder if it is missing and appends the line to
 * the file. Once the file has reached the size limit, the next line replaces the whole file
 * instead.
 */
package com.allania.lvs.connect.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local debug log: log() goes to logcat, write() also appends a line to files/logs/loglog.txt
 * (the file is started again once it passes 2 MB).
 */
public class LogLog {
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; at or above this length the next write truncates the file
     * to that single line.
     */
    private static final long MAX_SIZE = 2 * 1024 * 1024;
    /**
     * One worker runs the queued writes one at a time in submission order, so lines from different
     * callers are never written at the same moment.
     */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * SimpleDateFormat is not thread-safe, so every use is wrapped in a lock on this object.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static void log(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }

    public static void log(String tag, String msg, String extra) {
        // String concatenation turns a null msg into "null extra" rather than failing.
        log(tag, msg + " " + extra);
    }

    public static void write(final String tag, final String msg) {
        log(tag, msg);
        final Context context = WearUtils.application;
        // Without an application context there is no files directory, so only the logcat line is
        // produced.
        if (context == null) {
            return;
        }
        // Taken on the caller's thread so the stamp shows when write() was called, not when the
        // queued task runs.
        final long time = System.currentTimeMillis();
        writer.execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(context.getFilesDir(), "logs");
                // If the folder cannot be created, the line is dropped silently.
                if (!dir.exists() && !dir.mkdirs()) {
                    return;
                }
                File file = new File(dir, "loglog.txt");
                boolean append = !file.exists() || file.length() < MAX_SIZE;
                String line;
                synchronized (timeFormat) {
                    line = timeFormat.format(new Date(time)) + " " + tag + ": " + msg + "\n";
                }
                try (FileWriter fw = new FileWriter(file, append)) {
                    fw.write(line);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
