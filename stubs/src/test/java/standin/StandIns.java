// Starts the stand-in servers (vendor HTTP API, cloud WebSocket relay, the two socket.io servers)
// on 127.0.0.1 and points the app's settings at them: the system properties connect.apiDomain,
// connect.wsDomain, connect.logDomain and connect.browserHome that WearUtils.initSettings reads (call start() before
// the application is created, e.g. from @BeforeClass; when the application already runs it
// re-reads them), MainActivity.serverHost (the ping target), and the built-in keystore of the local
// HTTPS server (connect.builtinKeystore / connect.builtinKeystorePassword: the stand-in's certificate).
// Ports are ephemeral unless -Dstandin.apiPort / relayPort / uidSocketPort / logSocketPort are set;
// configs are read from stubs/server/ (another folder through -Dstub.server=<path>).
package standin;

import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.util.WearUtils;

import java.io.File;

public final class StandIns {
    public static VendorApiServer api;
    public static RelayServer relay;
    public static SocketIoServer uidSocket;
    public static SocketIoServer logSocket;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (api != null) {
            pointApp();
            return;
        }
        File configDir = new File(System.getProperty("stub.server", "stubs/server"));

        relay = new RelayServer(Integer.getInteger("standin.relayPort", 0));
        relay.startAndWait();

        uidSocket = new SocketIoServer("uid");
        uidSocket.start(Integer.getInteger("standin.uidSocketPort", 0));
        logSocket = new SocketIoServer("log");
        logSocket.start(Integer.getInteger("standin.logSocketPort", 0));

        api = new VendorApiServer(configDir);
        api.setRelayUrl(relay.appUrl());
        api.setUidSocket(uidSocket.url(), uidSocket.path());
        api.setLogSocket(logSocket.url(), logSocket.path());
        api.start(Integer.getInteger("standin.apiPort", 0));
        trustLocalCertificate();

        pointApp();
    }

    /** Points the app's server settings at the stand-ins. */
    public static void pointApp() {
        System.setProperty("connect." + WearUtils.SETTING_API_DOMAIN, api.getBaseUrl());
        System.setProperty("connect." + WearUtils.SETTING_WS_DOMAIN, relay.baseUrl());
        System.setProperty("connect." + WearUtils.SETTING_LOG_DOMAIN, api.getBaseUrl());
        System.setProperty("connect." + WearUtils.SETTING_BROWSER_HOME, api.getBaseUrl());
        System.setProperty("connect.componentDemoBaseUrl", api.getBaseUrl());
        MainActivity.serverHost = "127.0.0.1";
        // the built-in keystore of the local HTTPS server (DXValueUtils reads these settings)
        LocalCertificate cert = api.getCertificate();
        System.setProperty("connect.builtinKeystore", java.util.Base64.getEncoder().encodeToString(cert.keystore));
        System.setProperty("connect.builtinKeystorePassword", cert.password);
        if (WearUtils.app != null) {
            WearUtils.initSettings();
            WearUtils.browserHome = api.getBaseUrl();
        }
    }

    public static synchronized void stop() {
        if (api != null) {
            api.stop();
            api = null;
        }
        if (uidSocket != null) {
            uidSocket.stop();
            uidSocket = null;
        }
        if (logSocket != null) {
            logSocket.stop();
            logSocket = null;
        }
        if (relay != null) {
            try {
                relay.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            relay = null;
        }
    }

    /** The phone trusts the certificate of its own LAN name (issued to the vendor's domain): here, the stand-in's two. */
    private static void trustLocalCertificate() throws Exception {
        java.security.KeyStore trust = java.security.KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("local", api.getCertificate().certificate);
        trust.setCertificateEntry("renewed", api.getRenewedCertificate().certificate);
        File file = File.createTempFile("standin-trust", ".p12");
        file.deleteOnExit();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            trust.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
