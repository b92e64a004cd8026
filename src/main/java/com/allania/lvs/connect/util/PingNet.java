package com.allania.lvs.connect.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system ping and reports the average round-trip time.
 */
public class PingNet {
    private static final Pattern AVG = Pattern.compile("= [\\d.]+/([\\d.]+)/");
    private static final Pattern TIME = Pattern.compile("time[=<]([\\d.]+)");

    /**
     * Pings host count times, waiting at most timeout seconds per reply. Returns the average time
     * in milliseconds as text (e.g. "35.2"), or null when no reply came.
     */
    public static String ping(int count, int timeout, String host) {
        if (host == null || host.isEmpty()) {
            return null;
        }
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", String.valueOf(count),
                    "-W", String.valueOf(timeout), host});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            String average = null;
            String last = null;
            while ((line = reader.readLine()) != null) {
                Matcher avg = AVG.matcher(line);
                if (avg.find()) {
                    average = avg.group(1);
                }
                Matcher time = TIME.matcher(line);
                if (time.find()) {
                    last = time.group(1);
                }
            }
            process.waitFor();
            return average != null ? average : last;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }
}
