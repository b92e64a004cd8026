// Stands in for a cam website on the LAN (another program): the receiver of the callback URL that a
// scanned type-1/type-2 QR code names. It records every report the app POSTs to it and answers 200.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class CamSite {

    /** One report the app sent: the path, the api-version header (null when absent) and the body. */
    public static final class Report {
        public final String path;
        public final String apiVersion;
        public final String body;

        Report(String path, String apiVersion, String body) {
            this.path = path;
            this.apiVersion = apiVersion;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Report> reports = new ArrayList<>();

    public CamSite() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                synchronized (reports) {
                    reports.add(new Report(ex.getRequestURI().getPath(),
                            ex.getRequestHeaders().getFirst("api-version"), body));
                    reports.notifyAll();
                }
                byte[] reply = "{\"result\":true,\"code\":200}".getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(200, reply.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply);
                }
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    /** The callback URL to put into a QR code (path /callback). */
    public String callbackUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/callback";
    }

    public List<Report> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /** Waits up to timeoutMs until at least count reports came; returns them (possibly fewer). */
    public List<Report> waitForReports(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (reports) {
            while (reports.size() < count && System.currentTimeMillis() < end) {
                reports.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(reports);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
