// Stands in for the vendor's wildcard DNS of the LAN domain: a name "<ip with '.' -> '-'><suffix>"
// (or "v6-<ip with ':' -> '-'><suffix>") names the phone's own address. Installed as the JVM's
// ProxySelector, it sends only such names through a CONNECT tunnel on 127.0.0.1 that opens the
// address the name spells, so no lookup leaves the machine; it also makes the JVM's HTTPS trust the
// stand-in certificate of the local TLS server. uninstall() puts both back.
package standin;

import com.allania.lvs.connect.util.WearUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class LanNames extends ProxySelector {
    private final ProxySelector previous = ProxySelector.getDefault();
    private final SSLSocketFactory previousSsl = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final ServerSocket server;

    private LanNames() throws IOException {
        server = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> tunnel(client), "lan-names-tunnel").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "lan-names");
        accept.setDaemon(true);
        accept.start();
    }

    public static LanNames install(LocalCertificate certificate) throws Exception {
        LanNames names = new LanNames();
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("stand-in", certificate.certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        ProxySelector.setDefault(names);
        return names;
    }

    public void uninstall() throws IOException {
        ProxySelector.setDefault(previous);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousSsl);
        server.close();
    }

    /** The address a LAN name spells, or null for other names. */
    static String addressOf(String host) {
        String suffix = WearUtils.getDomainSuffix();
        if (host == null || !host.endsWith(suffix)) {
            return null;
        }
        String name = host.substring(0, host.length() - suffix.length());
        return name.startsWith("v6-") ? name.substring(3).replace('-', ':') : name.replace('-', '.');
    }

    @Override
    public List<Proxy> select(URI uri) {
        if (addressOf(uri.getHost()) != null) {
            // Unlike a DNS answer, this reaches only connections that consult the default
            // ProxySelector; a direct InetAddress lookup of such a name is untouched.
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getLocalSocketAddress()));
        }
        return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }

    private static void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while ((b = in.read()) >= 0) {
                head.append((char) b);
                if (head.toString().endsWith("\r\n\r\n")) {
                    break;
                }
            }
            // Only CONNECT requests get through: a plain-HTTP request names a full URL with no
            // trailing port, so target[1] is missing and the connection just closes, whereas a
            // real DNS answer would let plain HTTP reach the address.
            String[] target = head.toString().split(" ")[1].split(":(?=\\d+$)");
            try (Socket upstream = new Socket()) {
                upstream.connect(new InetSocketAddress(addressOf(target[0]), Integer.parseInt(target[1])), 5000);
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                Thread back = new Thread(() -> pipe(upstream, c));
                back.start();
                pipe(c, upstream);
                back.join(5000);
            }
        } catch (Exception e) {
            // the client sees the tunnel close
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }
}
