package com.allania.lvs.connect.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Network tools for the diagnostics screen.
 */
public class NetTools {

    public interface OnTraceRouteListener {
        /**
         * The hops found so far, one line each.
         */
        void onUpdate(String result);

        /**
         * The closing line once the route is done.
         */
        void onFinish(String result);

        void onError(String result);
    }

    /**
     * Trace route: pings the host with TTL firstTtl, firstTtl+1, ... up to maxTtl. The router that
     * drops each probe ("Time to live exceeded") is that hop; a normal reply means the host was
     * reached. Each hop is reported as "ttl  address  time".
     */
    public static class TraceRouteTask extends AsyncTask<Void, String, String> {
        private static final Pattern FROM = Pattern.compile("[Ff]rom ([^\\s:]+)");
        private static final Pattern TIME = Pattern.compile("time[=<]([\\d.]+ ?ms)");

        private final String host;
        private final int maxTtl;
        private final int firstTtl;
        private final boolean stopAtHost;
        private final int timeoutSeconds;
        private final OnTraceRouteListener listener;
        private final StringBuilder hops = new StringBuilder();
        private String error;

        /**
         * @param host           host name or address (without scheme)
         * @param maxTtl         highest TTL tried
         * @param firstTtl       first TTL tried
         * @param stopAtHost     stop as soon as the host itself answers
         * @param timeoutSeconds wait per probe
         */
        public TraceRouteTask(String host, int maxTtl, int firstTtl, boolean stopAtHost, int timeoutSeconds,
                              OnTraceRouteListener listener) {
            // A URL rest (any scheme, a path, a port) is cut down to the host name.
            if (host != null && host.contains("://")) {
                host = host.substring(host.indexOf("://") + 3);
            }
            int slash = host == null ? -1 : host.indexOf('/');
            host = slash >= 0 ? host.substring(0, slash) : host;
            int colon = host == null ? -1 : host.lastIndexOf(':');
            this.host = colon > 0 && host.indexOf(':') == colon ? host.substring(0, colon) : host;
            this.maxTtl = maxTtl;
            this.firstTtl = Math.max(1, firstTtl);
            this.stopAtHost = stopAtHost;
            this.timeoutSeconds = Math.max(1, timeoutSeconds);
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String target;
            try {
                target = InetAddress.getByName(host).getHostAddress();
            } catch (Exception e) {
                error = "unknown host " + host;
                return null;
            }
            boolean reached = false;
            for (int ttl = firstTtl; ttl <= maxTtl && !isCancelled(); ttl++) {
                String[] hop;
                try {
                    hop = probe(target, ttl);
                } catch (Exception e) {
                    error = "trace route failed: " + e.getMessage();
                    return null;
                }
                String address = hop[0] == null ? "*" : hop[0];
                String time = hop[1] == null ? "" : hop[1];
                hops.append(ttl).append("  ").append(address).append("  ").append(time).append("\n");
                publishProgress(hops.toString());
                if (target.equals(hop[0])) {
                    reached = true;
                    if (stopAtHost) {
                        break;
                    }
                }
            }
            return reached ? "trace route to " + host + " (" + target + ") done"
                    : "trace route to " + host + " (" + target + ") did not reach the host";
        }

        private String[] probe(String target, int ttl) throws Exception {
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-W",
                    String.valueOf(timeoutSeconds), "-t", String.valueOf(ttl), target});
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                String address = null;
                String time = null;
                while ((line = reader.readLine()) != null) {
                    if (line.contains("exceeded") || line.contains("Exceeded")) {
                        Matcher from = FROM.matcher(line);
                        if (from.find()) {
                            address = from.group(1);
                        }
                    } else if (line.contains("bytes from")) {
                        address = target;
                        Matcher t = TIME.matcher(line);
                        if (t.find()) {
                            time = t.group(1);
                        }
                    }
                }
                process.waitFor();
                return new String[]{address, time};
            } finally {
                process.destroy();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (listener != null && values.length > 0) {
                listener.onUpdate(values[0]);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener == null) {
                return;
            }
            if (result == null) {
                listener.onError(error == null ? "trace route failed" : error);
            } else {
                listener.onFinish("\n" + result);
            }
        }
    }
}
