/*
 * Hosts the app's local web endpoints. One AsyncHttpServer listens on a default HTTP port, a
 * default HTTPS port and one port from each of two fixed LAN port tables, and answers CORS
 * preflights, GET and POST requests; depending on useDxServer it also serves WebSocket traffic
 * itself or starts a separate socket server on wsPort. handleHttpRequest reduces each request path
 * to a command name, answers simple commands directly and hands the rest to WebWorks and the tip,
 * camera, login and LAN helpers, mostly replying through sendResponse or sendErrorCode. Listener
 * setup depends on the shared serverReady flag: each listen call sets it true, the server's error
 * callback sets it false, and a false value after a listen triggers a retry. A certificate renewal
 * check starts in the background before the HTTPS listeners are built.
 */
package com.allania.lvs.connect.works.plugins;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.component.dxdtxutils.lib.DXDtxUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.allania.lvs.connect.bean.BaseBooleanResponseBean;
import com.allania.lvs.connect.bean.BmvMissionEvent;
import com.allania.lvs.connect.bean.CheckCertificateRenewal;
import com.allania.lvs.connect.bean.DomainBean;
import com.allania.lvs.connect.bean.DtxTokenParameter;
import com.allania.lvs.connect.bean.TipsSetAndCodeBean;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseByteCallBack;
import com.allania.lvs.connect.network.callback.ResponseCallBack;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.socketio.LogManagerImpl;
import com.allania.lvs.connect.socketio.SocketIoUtil;
import com.allania.lvs.connect.util.AESUtil;
import com.allania.lvs.connect.util.CamApiUtil;
import com.allania.lvs.connect.util.CertificateHelper;
import com.allania.lvs.connect.util.CommonUtils;
import com.allania.lvs.connect.util.FilesKit;
import com.allania.lvs.connect.util.KeyStoreData;
import com.allania.lvs.connect.util.LanApiCommandUtil;
import com.allania.lvs.connect.util.LogUtils;
import com.allania.lvs.connect.util.LoginUtil;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.NormalResponse;
import com.allania.lvs.connect.util.SPUtils;
import com.allania.lvs.connect.util.TipsUtil;
import com.allania.lvs.connect.util.ToyStatusUtil;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.util.ZipUtil;
import com.allania.lvs.connect.works.llong.DxWebSocketServer;
import com.allania.lvs.connect.works.llong.ServerManager;
import com.allania.lvs.connect.works.tip.CommandThreadInstance;
import com.allania.lvs.connect.works.website.WebScanActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.handshake.ClientHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * One instance is built from the application; static members hold the socket server, the WebSocket
 * port and the active socket, so anonymous listeners and other classes can reach them without the
 * instance.
 */
public class WebSocketLocalServer
{
    /**
     * Replaced on every constructor call; the static listener in initServerManager and the close
     * callback in initServer both read whatever instance is current when a message or close
     * arrives.
     */
    public static  WebsocketServer          websocketServer    = null;
    /**
     * Used only on the first HTTP listen attempt; listenHttpPort overwrites it with a random port
     * on every retry.
     */
    public         int                      httpPort           = 34567;
    /**
     * Used only on the first HTTPS listen attempt; listenHttpsPort overwrites it with a random
     * port on every retry.
     */
    public         int                      httpsPort          = 34568;
    /**
     * A single server carries all four listeners and one shared set of routes, so a route
     * registered once answers on every port that opened.
     */
    public         AsyncHttpServer          httpServer         = null;
    public         WebWorks                 webWorks;                                                                                                                                                                                               // 接管http请求的处理
    public         MyApplication            application        = null;
    /**
     * Sent verbatim with an XML content type when the request path reduces to crossdomain.xml.
     */
    public         String                   crossDomainPolicy  = "<?xml version=\"1.0\"?><!DOCTYPE cross-domain-policy SYSTEM \"http://www.adobe.com/xml/dtds/cross-domain-policy.dtd\"><cross-domain-policy><site-control permitted-cross-domain-policies=\"all\"/><allow-access-from domain=\"*\" secure=\"false\"/><allow-http-request-headers-from domain=\"*\" headers=\"*\" secure=\"false\"/></cross-domain-policy>";
    /**
     * Port for the ServerManager socket server; when a bind fails with an address-in-use error,
     * initServerManager replaces it with a random port in 1025..4999.
     */
    public static  int                      wsPort             = 34569;
    /**
     * Read by initServer to choose the WebSocket path: false registers a WebSocket route on
     * httpServer, true calls initServerManager instead.
     */
    public static  boolean                  useDxServer;
    /**
     * Holds the newest connection accepted by the httpServer WebSocket route; the close callback
     * clears it only if the closing socket is still the one stored.
     */
    public static  WebSocket                activeSocket;
    /**
     * Reset to true just before each listen call and cleared by the server's error callback, so
     * after a listen it shows whether that bind failed; handleHttpRequest answers 500 while it is
     * false.
     */
    public         boolean                  serverReady        = true;
    /**
     * Number of HTTP listen attempts so far; 0 selects the fixed default port, and 10 or more
     * stops retries.
     */
    public         int                      httpCreateCount    = 0;
    /**
     * Number of HTTPS listen attempts so far, with the same meaning as httpCreateCount.
     */
    public         int                      httpsCreateCount   = 0;
    // 局域网连接
    public         int                      lanHttpCreateCount = 0;
    /**
     * Also used as the index into lanSslPorts, so it must stay within 0..9 when a port is picked;
     * listenLanHttpsPort wraps it back to 0 on entry once it reaches 10.
     */
    public         int                      lanHttpsCreateCount= 0;
    /**
     * Not read or written by any method shown in this class.
     */
    public int retryCount = 0;
    /**
     * Ten fixed LAN HTTP ports; listenLanHttpPort tries them in order, one per attempt, starting
     * at the index given by lanHttpCreateCount.
     */
    public static final int[] lanHttpPorts =
            new int[] { 20010, 20011, 20012, 20013, 20014, 20015, 20016, 20017, 20018, 20019 };
    /**
     * Ten fixed LAN HTTPS ports, tried in order by listenLanHttpsPort in the same way.
     */
    public static final int[] lanSslPorts =
            new int[] { 30010, 30011, 30012, 30013, 30014, 30015, 30016, 30017, 30018, 30019 };
    /**
     * Starts at the first table entry; every LAN HTTP listen attempt overwrites it with the port
     * that attempt tried.
     */
    public         int                      lanHttpPort        = lanHttpPorts[0];
    /**
     * Starts at the first table entry; every LAN HTTPS listen attempt overwrites it with the port
     * that attempt tried.
     */
    public         int                      lanHttpsPort       = lanSslPorts[0];
    // true when the plain Java-WebSocket server serves the WebSocket
    public         boolean                  type               = useDxServer;
    /**
     * Five fixed ports; fallbackPort starts at the first one.
     */
    public static final int[]               fallbackPorts      = new int[]{12126, 12127, 12128, 12129, 12130};
    public         int                      fallbackPort       = fallbackPorts[0];
    /**
     * Bound to the main looper, so any Runnable posted through it runs on the UI thread.
     */
    public static  Handler                  mainHandler        = new Handler(Looper.getMainLooper());
    // 正在进行 BMV 任务的玩具 id 与目标
    public static  ConcurrentHashMap<String, String> bmvTargets = new ConcurrentHashMap<>();

    /**
     * 已加载的模型配置缓存，按 modelToken + "#" + type 存储
     */
    public HashMap<String, Object> configCache = new HashMap<>();

    /**
     * webWorks and websocketServer are built before initServer runs because the request and socket
     * handlers it registers call into both; registration with ToyStatusUtil happens only after the
     * listeners are set up.
     */
    public WebSocketLocalServer(final MyApplication context)
    {
        this.application = context;
        webWorks = new WebWorks(this, application);
        websocketServer = new WebsocketServer(this, application);
        initServer();
        ToyStatusUtil.getInstance().setWebSocketLocalServer(this);
        ToyStatusUtil.getInstance().setWebWorks(webWorks);
    }


    /**
     * Returns a value in the half-open range [start, end): for (1025, 5000), Math.random() times
     * 3975 truncates to 0..3974, giving ports 1025..4999; end itself is never returned.
     */
    public static int randomInRange(int start, int end) {
        return start + (int) (Math.random() * (end - start));
    }

    /**
     * Thin alias for randomInRange, used when the socket server port must be replaced.
     */
    public static int pickRandomPort(int start, int end) {
        return WebSocketLocalServer.randomInRange(start, end);
    }

    /**
     * Starts the socket server on the current wsPort and then installs its listener. On an
     * address-in-use error, the listener picks a new random port and calls this method again,
     * which starts another server and installs another listener; the retry has no limit.
     */
    public static void initServerManager() {
        ServerManager.getInstance().startServer(WebSocketLocalServer.wsPort);
        ServerManager.getInstance().setListener(new DxWebSocketServer.IDxWebSocketServerListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(org.java_websocket.WebSocket conn, Exception ex) {
                // The message is checked for null first because an exception may carry no message;
                // any other error is ignored.
                if (ex.getMessage() != null && ex.getMessage().contains("Address already in use")) {
                    WebSocketLocalServer.wsPort = WebSocketLocalServer.pickRandomPort(1025,
                            5000);
                    WebSocketLocalServer.initServerManager();
                }
            }

            @Override
            public void onOpen(org.java_websocket.WebSocket conn, ClientHandshake handshake) {

            }

            @Override
            public void onClose(org.java_websocket.WebSocket conn, int code, String reason, boolean remote) {

            }

            // Messages whose JSON type is "101" go to ToyStatusUtil along with the connection so
            // it can reply on that socket; every other message, including text that is not valid
            // JSON, goes to websocketServer.onMessage.
            @Override
            public void onStringMessage(org.java_websocket.WebSocket conn, String message) {
                Log.e("WebSocketLocalServer", "initServerManager onStringAvailable: " + message);
                try {
                    JSONObject obj = new JSONObject(message);
                    String type = obj.optString("type");
                    if (type.equals("101")) {
                        ToyStatusUtil.getInstance().onLocalMessage(conn,message);
                    } else {
                        websocketServer.onMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    websocketServer.onMessage(message);
                }
            }

            // Binary frames are dropped, so this server accepts only text commands.
            @Override
            public void onByteMessage(org.java_websocket.WebSocket conn, ByteBuffer message) {

            }
        });
    }

    /**
     * 初始化
     */
    public final void initServer()
    {
        // Order matters. The error callback is installed first so the flag can react to bind
        // failures, then the certificate check starts, then the four listeners open, and only if
        // the flag is still true are the WebSocket, OPTIONS, GET and POST routes registered.
        httpServer = new AsyncHttpServer();
        // AndroidAsync calls this when the server reports an error such as a failed bind. Clearing
        // serverReady here is what the listen methods check to decide on a retry, and what
        // handleHttpRequest receives to answer 500.
        httpServer.setErrorCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                Log.d("WebSocketLocalServer","创建失败");
                LogUtils.logEvent("E0008","http当前端口："+httpPort+"  http端口创建次数："+getHttpCreateCount(WebSocketLocalServer.this) +" https当前端口："+httpsPort+"  https端口创建次数："+getHttpsCreateCount(WebSocketLocalServer.this)+"   error = "+ex.getMessage());

                LogManagerImpl.getInstance().sendLog(SocketIoUtil.socketCodeThirteen, "create http / websocket server failed");
                serverReady = false;
            }
        });
        // Runs asynchronously: the SSL contexts built just below use whatever keystore is on disk
        // now, and a certificate downloaded by this check is used only the next time
        // createSslContext runs.
        checkCertificateRenewal();
        // Each listen method may call itself with a new port while serverReady is false, so all
        // four listeners run their own retry loops before route setup.
        listenHttpPort(httpServer);
        listenHttpsPort(httpServer);
        // 局域网连接
        listenLanHttpPort(httpServer);
        listenLanHttpsPort(httpServer);
        // serverReady now reflects only the last listener attempted. If it is false, no routes are
        // registered, and any ports that did open accept connections but have no handlers.
        if(!serverReady) {
            return;
        }

        // The WebSocket route is registered only on the AsyncHttpServer path; in the other mode
        // initServerManager serves WebSocket traffic on wsPort.
        if(!useDxServer) {
            httpServer.websocket("/", new AsyncHttpServer.WebSocketRequestCallback() {
                @Override
                public void onConnected(final WebSocket socket, AsyncHttpServerRequest request) {
                    Log.e("WebSocketLocalServer", "onConnected 0.0: ");
                    System.err.println("=======onConnected" + request);
                    // Logs the LAN IP and the HTTP port, with an empty IP when the local address
                    // is unknown.
                    LogUtils.logEvent("E0001", ((WearUtils.getLocalIpDomain() != null ? WearUtils.getLocalIpDomain().getIp() : "") + "#" + httpPort));
                    // A newer connection replaces the stored one; earlier sockets keep their
                    // callbacks but are no longer the active socket.
                    activeSocket = socket;

                    // Pongs need no handling; the callback is set but does nothing.
                    socket.setPongCallback(new WebSocket.PongCallback() {
                        @Override
                        public void onPongReceived(String string) {
                        }
                    });

                    // The close callback always runs its finally block, whether or not an
                    // exception came with the close.
                    socket.setClosedCallback(new CompletedCallback() {
                        @Override
                        public void onCompleted(Exception exception) {
                            Log.e("WebSocketLocalServer", "onConnected: " + exception);
                            try {
                                if (exception != null) {
                                    Log.d("WebSocket", "Error");
                                }
                            } finally {
                                // The comparison keeps an older socket's close from clearing a
                                // newer connection that has already replaced it.
                                if (activeSocket == socket) {
                                    activeSocket = null;
                                }
                                // Waits 5000 ms and restarts websocketServer only if no new client
                                // connected in the meantime, so a quick reconnect does not trigger
                                // a restart.
                                application.handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (activeSocket == null) {
                                            if (websocketServer != null) {
                                                websocketServer.restart();
                                            }
                                        }
                                    }
                                }, 5000);
                            }
                        }
                    });

                    // Uses the same routing rule as the socket-server listener: type "101" goes to
                    // ToyStatusUtil with this socket, and anything else, or text that fails to
                    // parse, goes to websocketServer.
                    socket.setStringCallback(new WebSocket.StringCallback() {
                        public void onStringAvailable(String body) {
                            Log.d("WebSocketLocalServer","onRequest websocket onStringAvailable: " + request.getPath());
                            Log.e("WebSocketLocalServer", "onStringAvailable: " + body);
                            try {
                                JSONObject obj = new JSONObject(body);
                                String type = obj.optString("type");
                                if (type.equals("101")) {
                                    ToyStatusUtil.getInstance().onLocalMessage(socket,body);
                                } else {
                                    websocketServer.onMessage(body);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                websocketServer.onMessage(body);
                            }
                        }
                    });
                }
            });
        } else {
            initServerManager();
        }

        // Answers browser preflight requests for any path. With no CORS list every origin is
        // allowed with "*"; with a list, only a matching Origin is echoed back, and a missing or
        // unmatched Origin gets no allow-origin header, so the browser rejects the real request
        // even though this returns 200.
        httpServer.addAction("OPTIONS", "/.*", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest asyncHttpServerRequest,
                                  AsyncHttpServerResponse response) {
                //CORS 支持跨域
                String targetOrigin = asyncHttpServerRequest.getHeaders().get("Origin");
                // isAllowedOrigin also returns true for a blank list, but this branch handles that
                // case first so the reply carries "*" instead of echoing one origin.
                if (WearUtils.isBlank(MyApplication.corsUrl)) {
                    response.getHeaders().add("Access-Control-Allow-Origin",  "*");
                    response.getHeaders().add("Access-Control-Allow-Private-Network", "true");
                } else if (targetOrigin != null && isAllowedOrigin(targetOrigin)) {
                    response.getHeaders().add("Access-Control-Allow-Origin", targetOrigin);
                    response.getHeaders().add("Access-Control-Allow-Private-Network", "true");
                }
                // Lets preflighted requests send Content-Type and X-PINGOTHER headers.
                response.getHeaders().add("Access-Control-Allow-Headers", "X-PINGOTHER, Content-Type");
                sendResponse(response, true, null, 200, null);
            }
        });

        // GET requests on any path go through handleHttpRequest with the current flag value; an
        // exception is printed and reported to Crashlytics and is not rethrown.
        httpServer.get("/.*", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request,
                                  AsyncHttpServerResponse response) {
                Log.d("WebSocketLocalServer","onRequest get: " + request.getPath());
                try {
                    handleHttpRequest(serverReady, request, response);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        // POST uses the same dispatcher as GET; handleHttpRequest itself decides per command
        // whether it reads the query or the body.
        httpServer.post("/.*", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request,
                                  AsyncHttpServerResponse response) {
                Log.d("WebSocketLocalServer","onRequest post: " + request.getPath());
                try {
                    handleHttpRequest(serverReady, request, response);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        Log.d("WebSocketLocalServer","web service 创建成功!");

        // The LAN IPv4 address is only used for logging; it stays an empty string when the domain
        // or its IP is missing.
        DomainBean localIpV4DomainBean = WearUtils.getLocalIpDomain();
        String lanIP = "";
        if (localIpV4DomainBean != null && !WearUtils.isBlank(localIpV4DomainBean.getIp())) {
            lanIP = localIpV4DomainBean.getIp();
        }
        // Reports creation with the default HTTP port; the HTTPS and HTTP ports are then logged as
        // separate events using the ip#port format.
        LogManagerImpl.getInstance().sendLog(SocketIoUtil.socketCodeTwelve, "http / websocket server created on: " + lanIP + ",port:" + httpPort);
        LogUtils.logEvent("E0005", lanIP + "#" + httpsPort);
        LogUtils.logEvent("E0007", lanIP + "#" + httpPort);
    }

    /**
     * Posts the tokens, receives a zip as bytes, writes it to certificate.zip, unpacks it into the
     * mybks app folder, and stores the encrypted keystore password plus the first non-empty file
     * name found there in preferences. Errors and empty callbacks are ignored, so a failed
     * download leaves the old settings unchanged.
     */
    public Subscription downloadCertificate(String dtxToken, String downloadToken, String pwd) {
            Map<String, Object> params = new HashMap<>();
            params.put("dtxToken", dtxToken);
            params.put("deviceType", 1);
            params.put("downloadToken", downloadToken);
            NetworkNewUtils instance = NetworkNewUtils.getInstance(WearUtils.application);
            return instance.postForBytes("/gfw/common/downloadCertificate", WearUtils.gson.toJson(params), new ResponseByteCallBack<byte[]>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(NetException error) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(byte[] bytes) {
                    FilesKit.writeBytes(FilesKit.getAppFile("certificate.zip"), bytes);
                    ZipUtil.unzip(FilesKit.getAppFile("certificate.zip"), FilesKit.getAppFile("mybks"), false);
                    String path = "";
                    File file = FilesKit.getAppFile("mybks");
                    if (file.exists()) {
                        // Objects.requireNonNull throws NullPointerException if listFiles returns
                        // null, for example when mybks is not a directory; an empty folder leaves
                        // path as an empty string.
                        for (int i = 0; i < Objects.requireNonNull(file.listFiles()).length; i++) {
                            path = Objects.requireNonNull(file.listFiles())[i].getName();
                            if (!TextUtils.isEmpty(path)) {
                                break;
                            }
                        }
                    }
                    // The password is stored only after being encrypted with DXDtxUtils, and the
                    // file name is saved alongside it so the keystore can be found again later.
                    SPUtils.put(WearUtils.application, "ssl_certificate_pwd", DXDtxUtils.encrypt(pwd));
                    SPUtils.put(WearUtils.application, "ssl_certificate_filename", path);
                }
            });
    }

    /**
     * Deletes an old keystore once, builds an encrypted token from the app name and version, reads
     * the current certificate's expiry date, and asks the backend whether a renewal exists. A true
     * result with a password starts downloadCertificate; a false result reporting that no
     * certificate can be updated deletes both mybks folders.
     */
    public Subscription checkCertificateRenewal() {
            File zipFile = WearUtils.getStorageFile("mybks");
            String zipPath = zipFile.getPath();
            File file = new File(zipPath + "/toyhub.example.bks");
            // One-time cleanup: the first run deletes the old keystore file and its stored
            // password if present, then sets the flag whether or not the file existed, so later
            // runs skip this block.
            boolean flagDel = SPUtils.getBoolean("delete_ssl_server_file");
            if (!flagDel) {
                if (file.exists()) {
                    file.delete();
                    SPUtils.remove(WearUtils.application, "ssl_psw");
                }
                SPUtils.put(WearUtils.application, "delete_ssl_server_file", true);
            }
            DtxTokenParameter dtxTokenParameter = new DtxTokenParameter();
            dtxTokenParameter.setAppName("Toybox Remote");
            String appVersion = LogUtils.getVersionName();
            dtxTokenParameter.setVersion(appVersion);
            // The same encrypted token is captured by the callback and passed on to
            // downloadCertificate, so both requests identify the app the same way.
            String dtxToken = DXDtxUtils.encrypt(WearUtils.gson.toJson(dtxTokenParameter));
            KeyStoreData keyStoreData = CertificateHelper.loadKeyStoreData();
            // The expiry date comes from whichever keystore CertificateHelper currently supplies,
            // local or other, and lets the backend decide whether a newer certificate is due.
            String validityPeriodEnd = CertificateHelper.getCertificateExpiry(keyStoreData.getStream(), keyStoreData.isLocal());
            Map<String, Object> params = new HashMap<>();
            params.put("dtxToken", dtxToken);
            params.put("deviceType", 1);
            params.put("domainUrl", "toyhub.example");
            params.put("validityPeriodEnd", validityPeriodEnd);
            NetworkNewUtils instance = NetworkNewUtils.getInstance(WearUtils.application);
            return instance.postJson("/gfw/common/checkCertificateRenewal", WearUtils.gson.toJson(params), new ResponseCallBack<String>() {
                @Override
                public void onError(NetException error) {
                }

                @Override
                public void onSuccess(String rev) {
                    // A blank reply or one that does not map to the response bean ends the check
                    // without any change.
                    if (WearUtils.isBlank(rev)) {
                        return;
                    }
                    BaseBooleanResponseBean baseResponse = WearUtils.gson.fromJson(rev, BaseBooleanResponseBean.class);
                    if (baseResponse == null) {
                        return;
                    }
                    if (baseResponse.getResult()) {
                        // data 为加密的 json，需要先解密
                        Object data = baseResponse.getData();
                        String encodeData = DXDtxUtils.decrypt(data.toString());
                        CheckCertificateRenewal checkCertificateRenewal = WearUtils.gson.fromJson(encodeData, CheckCertificateRenewal.class);
                        if (checkCertificateRenewal == null) {
                            return;
                        }
                        // A download starts only when the reply includes a non-blank password; the
                        // reply's download token is passed through unchanged.
                        if (!WearUtils.isBlank(checkCertificateRenewal.getCertificatePwd())) {
                            String pwd = checkCertificateRenewal.getCertificatePwd();
                            downloadCertificate(dtxToken, checkCertificateRenewal.getDownloadToken(), pwd);
                        }
                    } else {
                        // This branch matches the backend's message that no certificate can be
                        // updated, and then removes the mybks folder from both the app files
                        // location and the storage location, so neither holds a downloaded
                        // keystore afterward.
                        if (baseResponse.getMessage().contains("没有证书可以更新")) {

                            File file = FilesKit.getAppFile("mybks");
                            if (file.exists()) {
                                FilesKit.deleteRecursively(file);
                            }
                            File f = WearUtils.getStorageFile("mybks");
                            if (f.exists()) {
                                FilesKit.deleteRecursively(f);
                            }
                        }
                    }
                }
            });
    }

    /**
     * A static accessor so the error callback can read the counter through
     * WebSocketLocalServer.this.
     */
    public static int getHttpCreateCount(WebSocketLocalServer localServer) {
        return localServer.httpCreateCount;
    }

    /**
     * A static accessor for the HTTPS counter, used in the same failure log.
     */
    public static  int getHttpsCreateCount(WebSocketLocalServer localServer) {
        return localServer.httpsCreateCount;
    }

    /**
     * 解析请求
     */
    public void handleHttpRequest(boolean serverReady, AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
        // The method is read only to tell GET from POST for the tip commands; the query also
        // supplies the optional JSONP callback name used in every reply.
        final String method  = request.getMethod();
        final Multimap query = request.getQuery();
        // The command name is the path without its leading slash and with every other slash
        // removed: "/Battery/" becomes "Battery", and "/a/b" becomes "ab".
        String path  = request.getPath().substring(1);
        String type  = !WearUtils.isBlank(path)?path.replace("/", ""):path;
        final String callback = query.getString("callback");
        Log.d("KGJ1", "httpRequest: " + type);
        //CORS 支持跨域
        String targetOrigin = request.getHeaders().get("Origin");
        // CORS headers are added before any reply, including the 500 below, so browser clients can
        // read error bodies too.
        if(WearUtils.isBlank(MyApplication.corsUrl)) {
            response.getHeaders().add("Access-Control-Allow-Origin",  "*");
            response.getHeaders().add("Access-Control-Allow-Private-Network", "true");
        } else if(targetOrigin!=null && isAllowedOrigin(targetOrigin)){
            response.getHeaders().add("Access-Control-Allow-Origin", targetOrigin);
            response.getHeaders().add("Access-Control-Allow-Private-Network", "true");
        }
        // The flag passed in is the value read when the request arrived; while the last listener
        // attempt had failed, every command answers 500.
        if (!serverReady) {
            sendErrorCode(response, 500, callback);
            return;
        }
        // With t, the toy must pass checkToyConnected (otherwise its code is returned) and must
        // exist (otherwise 402). Without t, the first toy known to the toy manager is used, and
        // 402 means there is none. A battery of 0 or below is reported as -1.
        if (type.equals("Battery")) {
            String toyId = query.getString("t");
            if (!WearUtils.isBlank(toyId)) {
                int connectCode = webWorks.checkToyConnected(toyId);

                if (connectCode == 200) {
                    Toy toy = WebWorks.findToy(toyId);
                    if (toy != null) {
                        sendResponse(response, true, toy.getBattery() > 0 ? toy.getBattery() : -1, 200, callback);
                    } else {
                        sendErrorCode(response, 402, callback);
                    }
                } else {
                    sendErrorCode(response, connectCode, callback);
                }
            } else {
                ArrayList<Toy> allToys = application.getToyManager().getToys();
                if (allToys.size() > 0) {
                    Toy toy = allToys.get(0);
                    if (toy != null) {
                        sendResponse(response, true, toy.getBattery() > 0 ? toy.getBattery() : -1, 200, callback);
                    } else {
                        sendErrorCode(response, 402, callback);
                    }
                } else {
                    sendErrorCode(response, 402, callback);
                }
            }
        } else if (type.equals("ping")) {
            // Echoes the command name, so a reachable server answers with data "ping".
            sendResponse(response, true, type, 200, callback);
        } else if (type.equals("StartMove")) {
            sendResponse(response, true, WearUtils.getLocalIp() + ":" + httpPort, 200, callback);
        } else if (type.equals("getUid")) {
            sendResponse(response, true, WearUtils.application.uid, 200, callback);
        } else if (type.equals("GetToys")) {
            webWorks.getToys(response, callback);
        } else if (type.equals("setToyInfo")) {
            webWorks.setToyInfo(query, response, callback);
        } else if (type.equals("fromCam")) {
            // The raw body is passed as a string; parsing and the reply are left to WebWorks.
            String payload = request.getBody().get().toString();
            webWorks.handleFromCam(payload, response, callback);
        } else if (type.equals("startSession")) {
            webWorks.startSession(type, query, response, callback);
        } else if (type.equals("crossdomain.xml")) {
            // Sent with its own content type and without the JSON envelope.
            response.send("application/xml;charset=UTF-8", crossDomainPolicy);
        } else if (type.equals("common")) {
            // The data parameter is decoded and must parse as a map whose "type" is non-blank. A
            // missing parameter, a blank type, or any exception while decoding or parsing all
            // answer 404; only a valid payload reaches handleCommon, which also sends the reply.
            String data = query.getString("data");
            if (!WearUtils.isBlank(data)) {
                try {
                    String realData = WearUtils.decodeData(data);
                    HashMap<String, Object> map = WearUtils.gson.fromJson(realData, HashMap.class);
                    if (map != null && map.get("type") != null && !WearUtils.isBlank(map.get("type").toString())) {
                        webWorks.handleCommon(realData, response, callback);
                    } else {
                        sendErrorCode(response, 404, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendErrorCode(response, 404, callback);
                }
            } else {
                sendErrorCode(response, 404, callback);
            }
        } else if (TipHttpRequest.handleRequest(this, type, query, request, response, callback)) {
        } else if (type.equals("getUid")) {
            sendResponse(response, true, application.uid, 200, callback);
        } else if (type.equals("saveSetting")) {
            // Answers 200 at once and only then fetches the config, so the reply never waits on
            // the network and gives no sign of whether the fetch succeeds. A missing modelToken or
            // type answers 404.
            String modelToken = query.getString("modelToken");
            String key = query.getString("type");
            if (WearUtils.isBlank(modelToken) || WearUtils.isBlank(key)) {
                sendResponse(response, true, null, 404, callback);
            } else {
                sendResponse(response, true, null, 200, callback);
                loadModelConfig(modelToken, key);
            }
        } else if (type.equals("loadConfig")) {
            // A cache hit returns the stored response under modelToken + "#" + type. A miss
            // answers 200 with no data and starts a fetch, so a client has to ask again to get the
            // result once it arrives.
            String modelToken = query.getString("modelToken");
            String key = query.getString("type");
            if (WearUtils.isBlank(modelToken) || WearUtils.isBlank(key)) {
                sendResponse(response, true, null, 404, callback);
            } else {
                Object cachedConfig;
                synchronized (configCache) {
                    cachedConfig = configCache.get(modelToken + "#" + key);
                }
                if (cachedConfig != null) {
                    sendResponse(response, true, cachedConfig, 200, callback);
                } else {
                    sendResponse(response, true, null, 200, callback);
                    loadModelConfig(modelToken, key);
                }
            }
        } else if (type.equals("ipLogin")) {
            // userInfo must decrypt to a non-blank string or the reply is code 404. The data is
            // the platform and app version as a JSON string. loginSuccess is "0" when no token was
            // given, and "1" after LoginUtil has handled the decrypted info with the token.
            String userInfo = query.getString("userInfo");
            String token = query.getString("token");
            Log.e("WebSocketLocalServer", "httpRequest: " + userInfo);
            String decodeString = AESUtil.decryptAuto(userInfo);
            if (WearUtils.isBlank(decodeString)) {
                sendResponse(response, true, null, 404, callback);
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("platform", "android");
            map.put("appVersion", WearUtils.appVersion);
            if (WearUtils.isBlank(token)) {
                sendLoginResponse(response, true, WearUtils.gson.toJson(map), 200, "0", callback);
                return;
            }
            LoginUtil.handleLoginRequest(decodeString, token);
            sendLoginResponse(response, true, WearUtils.gson.toJson(map), 200, "1", callback);
        } else if (type.equals("Tip")) {
            // GET is rejected with 1011. A POST reads its fields from the query when the query has
            // any parameters, and otherwise from a JSON body.
            if (method.contains("GET")) {
                sendErrorCode(response, 1011, callback);
            } else {// post
                String amount = "";
                String uid = "";
                String platform = "";
                String tipperName = "";
                Object cParameter;
                if (query.size() > 0) {
                    amount = query.getString("amount");
                    uid = query.getString("uid");
                    platform = query.getString("platform");
                    tipperName = query.getString("tipperName");
                    // cParameter from the query is decoded with decodeData; if decoding throws,
                    // the raw string is kept and passed on.
                    cParameter = query.getString("cParameter");
                    try {
                        String parameterString  = WearUtils.decodeData((String) cParameter);
                        cParameter = parameterString;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Missing JSON fields become empty strings, except tipperName, which becomes
                    // the text "null" through string concatenation; cParameter keeps whatever type
                    // the JSON parser produced.
                    String body = request.getBody().get().toString();
                    Map<String, Object> x = WearUtils.gson.fromJson(body, HashMap.class);
                    amount = x.get("amount") == null ? "" : "" + x.get("amount");
                    uid = x.get("uid") == null ? "" : "" + x.get("uid");
                    platform = x.get("platform") == null ? "" : "" + x.get("platform");
                    tipperName = "" + x.get("tipperName");
                    cParameter = x.get("cParameter");
                }
                // Only the first missing field is reported, checked in this order: amount 1001,
                // then uid 1004, then platform 1006.
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(amount) || TextUtils.isEmpty(platform)) {
                    if (TextUtils.isEmpty(amount)) {
                        sendErrorCode(response, 1001, callback);
                    } else if (TextUtils.isEmpty(uid)) {
                        sendErrorCode(response, 1004, callback);
                    } else if (TextUtils.isEmpty(platform)) {
                        sendErrorCode(response, 1006, callback);
                    }

                    return;
                }
                // The amount must parse as a double and be positive: "abc" gives 1002, "0" or "-3"
                // gives 1003, and "5.5" goes on as 5.5.
                double amountDouble = 0;
                try {
                    amountDouble = Double.valueOf(amount);
                    if (amountDouble <= 0) {
                        sendErrorCode(response, 1003, callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendErrorCode(response, 1002, callback);
                    return;
                }

                // 1000 is the reply if submitTip throws; any other non-200 result from submitTip
                // is sent as an error with that code.
                int tipCallbackCode = 1000;
                try {
                    CommandThreadInstance instance = CommandThreadInstance.getInstance();
                    tipCallbackCode = instance.submitTip(amountDouble, uid, platform, tipperName, cParameter);
                } catch (Exception e) {
                    e.printStackTrace();
                    tipCallbackCode = 1000;
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                if (tipCallbackCode != 200) {
                    sendErrorCode(response, tipCallbackCode, callback);
                } else {
                    sendResponse(response, true, null, tipCallbackCode, callback);
                }

            }
        } else if (type.equals("TipSettings")) {
            // The JSON body is read only when the query is empty and the method is POST; in every
            // other case uid and platform come from the query.
            String uid = "";
            String platform = "";
            if (query.size() <= 0 && method.contains("POST")) {
                String body = request.getBody().get().toString();
                Map<String, Object> x = WearUtils.gson.fromJson(body, HashMap.class);
                uid = x.get("uid") == null ? "" : "" + x.get("uid");
                platform = x.get("platform") == null ? "" : "" + x.get("platform");
            } else {
                uid = query.getString("uid");
                platform = query.getString("platform");
            }


            // A missing uid is reported as 1004 ahead of a missing platform (1006).
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(platform)) {
                if (TextUtils.isEmpty(uid)) {
                    sendErrorCode(response, 1004, callback);
                } else if (TextUtils.isEmpty(platform)) {
                    sendErrorCode(response, 1006, callback);
                }
                return;
            }

            // The code from TipsUtil picks the reply: 200 returns the settings map as data, any
            // other code is sent as an error, and an exception gives 1000.
            try {
                TipsSetAndCodeBean tipsSetAndCodeBean = TipsUtil.getTipSettingAndCode(platform, uid);
                int tipCallbackCode = tipsSetAndCodeBean.getCode();
                Map<String, Object> tipMsgParameter = tipsSetAndCodeBean.getSettingBeans();
                if (tipCallbackCode != 200) {
                    sendErrorCode(response, tipCallbackCode, callback);
                } else {
                    sendResponse(response, true, tipMsgParameter, tipCallbackCode, callback);
                }

            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                sendErrorCode(response, 1000, callback);
            }
        } else if (type.equals("TipStatus")) {// 获取tip webview连接的状态
            // Reads uid and platform with the same rules as TipSettings; the status data comes
            // from CommandThreadInstance.buildStatus.
            String uid = "";
            String platform = "";
            if (query.size() <= 0 && method.contains("POST")) {
                String body = request.getBody().get().toString();
                Map<String, Object> x = WearUtils.gson.fromJson(body, HashMap.class);
                uid = x.get("uid") == null ? "" : "" + x.get("uid");
                platform = x.get("platform") == null ? "" : "" + x.get("platform");
            } else {
                uid = query.getString("uid");
                platform = query.getString("platform");
            }


            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(platform)) {
                if (TextUtils.isEmpty(uid)) {
                    sendErrorCode(response, 1004, callback);
                } else if (TextUtils.isEmpty(platform)) {
                    sendErrorCode(response, 1006, callback);
                }
                return;
            }

            // Non-200 codes from buildStatus are sent as errors; an exception is reported and
            // answered with 1000.
            try {
                CommandThreadInstance instance = CommandThreadInstance.getInstance();
                TipsSetAndCodeBean tipsSetAndCodeBean = instance.buildStatus(platform, uid);
                int tipCallbackCode = tipsSetAndCodeBean.getCode();
                Map<String, Object> userInfoParameter = tipsSetAndCodeBean.getSettingBeans();
                if (tipCallbackCode != 200) {
                    sendErrorCode(response, tipCallbackCode, callback);
                } else {
                    sendResponse(response, true, userInfoParameter, tipCallbackCode, callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                sendErrorCode(response, 1000, callback);
            }
        } else if (type.equals("StartBmv")) {
            // "to" is checked before the toy, so a blank target gives 404 even for a valid toy.
            // The target is stored and a started event posted only when handleBmvMission returns
            // 200.
            String toyId = query.getString("t");
            String target = query.getString("to");
            if (WearUtils.isBlank(target)) {
                sendErrorCode(response, 404, callback);
                return;
            }

            int
                    missionStartCallbackCode
                    = handleBmvMission(toyId, true);
            if (missionStartCallbackCode != 200) {
                sendErrorCode(response, missionStartCallbackCode, callback);
            } else {
                bmvTargets.put(toyId, target);
                EventBus.getDefault().post(new BmvMissionEvent(true));
                sendResponse(response, true, null, missionStartCallbackCode, callback);
            }
        } else if (type.equals("EndBmv")) {
            // EndBmv also requires a non-blank "to" even though only the toy id is used to remove
            // the entry and post the stop event.
            String toyId = query.getString("t");
            String target = query.getString("to");
            if (WearUtils.isBlank(target)) {
                sendErrorCode(response, 404, callback);
                return;
            }
            int
                    missionStartCallbackCode
                    = handleBmvMission(toyId, false);
            if (missionStartCallbackCode != 200) {
                sendErrorCode(response, missionStartCallbackCode, callback);
            } else {
                bmvTargets.remove(toyId);
                EventBus.getDefault().post(new BmvMissionEvent(false));
                sendResponse(response, true, null, missionStartCallbackCode, callback);
            }
        } else if (type.equals("CamApiLogin")) {
            // The reply is sent later from the login listener, not in this call. A missing
            // dataInfo field reaches the helper as the text "null".
            String body = request.getBody().get().toString();
            Map<String, Object> params = WearUtils.gson.fromJson(body, HashMap.class);
            CamApiUtil.handleScanLogin("" + params.get("dataInfo"), new CamApiUtil.CamApiLoginListen() {
                @Override
                public void onLoginResult(int code, String message) {
                    if (code == 200) {
                        sendResponse(response, true, null, code, callback);
                    } else {
                        sendErrorCode(response, code, callback);
                    }
                }
            });
        } else if (type.equals("CamApiQuery")) {
            // The check runs synchronously, so its code is returned in this reply: 200 as success,
            // anything else as an error.
            String body = request.getBody().get().toString();
            Map<String, Object> params = WearUtils.gson.fromJson(body, HashMap.class);
            int code = CamApiUtil.getScanCheckCode("" + params.get("userInfo"));
            if (code == 200) {
                sendResponse(response, true, null, code, callback);
            } else {
                sendErrorCode(response, code, callback);
            }
        } else if (type.equals("command")) {
            // Passes the ready flag and the raw request; LanApiCommandUtil writes its own reply,
            // without this method's JSONP handling.
            LanApiCommandUtil.getInstance().handleCommand(serverReady, request, response);
        } else if (type.equals("qrcodeParse")) {
            // A blank body gives 400. Any cipher other than the debug-only value also gives 400,
            // so in other builds this command always fails.
            String body = request.getBody().get().toString();
            if(WearUtils.isBlank(body)) {
                sendErrorCode(response, 400, callback);
                return;
            }
            HashMap<String, Object> obj = WearUtils.gson.fromJson(body, HashMap.class);
            String cipher = (obj.get("cipher") + "");
            // A test hook with a fixed value: a debuggable build alone takes it.
            if(WearUtils.isDebug && cipher.equals("test_active_qrcode_http_30122")) {
                String data = (obj.get("code") + "");
                Activity context = MyApplication.getCurrentActivity();
                // When the scan screen is already in front, the code goes straight to it.
                // Otherwise the screen is started with request code 666 and the code as the
                // qrcodeParse extra; the HTTP reply is 200 either way.
                if (context instanceof WebScanActivity) {
                    WebScanActivity webScanActivity = ((WebScanActivity) context);
                    webScanActivity.onQrParsed(data);
                } else {
                    CommonUtils.startActivityForResultWithExtra(context, WebScanActivity.class, 666, "qrcodeParse", data);
                }
                sendResponse(response, true, null, 200, callback);
            } else {
                sendErrorCode(response, 400, callback);
            }

        } else {
            // Any other command name, including unknown ones, goes to WebWorks, which decides the
            // reply.
            webWorks.handleDefault(type, query, response, callback);
        }
    }


    /**
     * 建立SSL 服务
     */
    public final SSLContext createSslContext() {
        // The keystore, its stream and its password all come from CertificateHelper. The same
        // store serves as both key store and trust store for X509 managers in a TLS context. Any
        // exception is printed and null is returned, which makes the HTTPS listen methods log and
        // skip that port.
        SSLContext sslContext = null;
        try {
            KeyStoreData keyStoreData = CertificateHelper.loadKeyStoreData();
            InputStream trustStream = keyStoreData.getStream();
            KeyStore trustStore  = keyStoreData.getKeyStore();
            String pwd = keyStoreData.getPwd();
            // With no stream, the key store is used as returned, without calling load.
            if(trustStream!=null) {
                //加载keystore
                try {
                    // The stream is closed in finally even if load throws, and that exception then
                    // goes to the outer catch.
                    trustStore.load(trustStream, pwd.toCharArray());
                } finally {
                    trustStream.close();
                }
            }
            String algorithm = KeyManagerFactory.getDefaultAlgorithm();
            //用于管理或分发秘钥的KeyManager对象
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            keyManagerFactory.init(trustStore, pwd.toCharArray());

            String algorithmTrust = TrustManagerFactory.getDefaultAlgorithm();
            //用于管理或代表信任证书的TrustManager的类
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            trustManagerFactory.init(trustStore);
            //获取安全套接字协议(TLS/SSL)的对象
            sslContext = SSLContext.getInstance("TLS");
            //初始化此上下文
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslContext;
    }


    /**
     * The first attempt binds 34568, and each retry picks a random port in 1025..4999. A null SSL
     * context returns before listening and without retrying. For example, if 34568 fails, the
     * counter is 1 and serverReady is false, so the method calls itself with a random port, up to
     * 10 attempts in all.
     */
    public final void listenHttpsPort(final AsyncHttpServer httpServer) {

        httpsPort = randomInRange(1025, 5000);
        if (httpsCreateCount == 0) {
            httpsPort = 34568;
        }

        Log.e("WebSocketLocalServer", "listenSSLServer: " + httpsPort);
        // Cleared only by the error callback, so a false value after listenSecure means this bind
        // failed.
        serverReady = true;
        httpsCreateCount++;
        SSLContext sslContext = createSslContext();
        if(sslContext==null) {
            LogUtils.logEvent("S0003", "本地websocket https 证书解析失败！");
            return;
        }
        httpServer.listenSecure(httpsPort, sslContext);
        // Retries while the last bind failed and fewer than 10 attempts have been made; after the
        // tenth attempt it only logs, whether or not that attempt succeeded.
        if (!serverReady && httpsCreateCount < 10) {
            listenHttpsPort(httpServer);
        } else if (httpsCreateCount >= 10) {
            LogUtils.logEvent("S0003","本地websocket https 端口创建次数过多，创建失败：次数"+httpsCreateCount);
        }
    }

    /**
     * 局域网连接
      */
    public final void listenLanHttpsPort(final AsyncHttpServer httpServer) {
        // The wrap keeps the index in 0..9 when this method is called again after an earlier run
        // used all ten ports. Each attempt takes the next table entry: a counter of 3 picks 30013
        // and then becomes 4.
        if(lanHttpsCreateCount >= 10) {
            lanHttpsCreateCount = 0;
        }
        lanHttpsPort = lanSslPorts[lanHttpsCreateCount];
        Log.e("WebSocketLocalServer", "listenSSLServer sslPortLan: " + lanHttpsPort);
        serverReady = true;
        lanHttpsCreateCount++;
        SSLContext sslContext = createSslContext();
        if(sslContext==null) {
            LogUtils.logEvent("S0003", "本地websocket https 证书解析失败！");
            return;
        }
        // A failed bind moves on to the next table port in the recursive call, until the counter
        // reaches 10.
        httpServer.listenSecure(lanHttpsPort, sslContext);
        if (!serverReady && lanHttpsCreateCount < 10) {
            listenLanHttpsPort(httpServer);
        } else if (lanHttpsCreateCount >= 10) {
            LogUtils.logEvent("S0003","本地websocket https 端口创建次数过多，创建失败：次数"+lanHttpsCreateCount+","+"端口："+lanHttpsPort);
        }
    }
    /**
     * Same retry scheme as listenHttpsPort without SSL: 34567 first, then random ports in
     * 1025..4999, up to 10 attempts.
     */
    public final void listenHttpPort(final AsyncHttpServer httpServer) {

        httpPort = randomInRange(1025, 5000);
        if (httpCreateCount == 0) {
            httpPort = 34567;
        }
        Log.e("WebSocketLocalServer", "listenServer: " + httpPort);
        serverReady = true;
        httpCreateCount++;
        httpServer.listen(httpPort);
        if (!serverReady && httpCreateCount < 10) {
            listenHttpPort(httpServer);
        } else if (httpCreateCount >= 10) {
            LogUtils.logEvent("S0003","本地websocket http 端口创建次数过多，创建失败：次数"+httpCreateCount);
        }
    }

    /**
     * 局域网连接
     */
    public final void listenLanHttpPort(final AsyncHttpServer httpServer) {
        // Works like listenLanHttpsPort over lanHttpPorts: the counter wraps to 0 on entry at 10
        // and indexes the next port, so a counter of 0 tries 20010 first.
        if(lanHttpCreateCount >= 10) {
            lanHttpCreateCount = 0;
        }
        lanHttpPort = lanHttpPorts[lanHttpCreateCount];
        Log.e("WebSocketLocalServer", "listenServer portLan: " + lanHttpPort);

        serverReady = true;
        lanHttpCreateCount++;
        httpServer.listen(lanHttpPort);
        if (!serverReady && lanHttpCreateCount < 10) {
            listenLanHttpPort(httpServer);
        } else if (lanHttpCreateCount >= 10) {
            LogUtils.logEvent("S0003","本地websocket http 端口创建次数过多，创建失败：次数"+lanHttpCreateCount+","+"端口："+lanHttpPort);
        }
    }

    /**
     * Wraps the given map as data under type "toystatus", serializes it with Gson and sends it
     * through the current websocketServer; nothing is sent when no server exists.
     */
    public void broadcastToyStatus(Map type) {
        Map<String, Object> obj = new HashMap<>();
        try {
            obj.put("type", "toystatus");
            obj.put("data", type);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (websocketServer != null) {
            websocketServer.sendToSocket(WearUtils.gson.toJson(obj));
        }
    }

    /** True when the CORS list is unset or one of its entries matches origin (the local requests and the browser bridge). */
    public static boolean isAllowedOrigin(String origin) {
        // The list is split on commas and each entry is checked with originMatches; the first
        // match allows the origin.
        if (WearUtils.isBlank(MyApplication.corsUrl)) {
            return true;
        }
        for (String allowed : MyApplication.corsUrl.split(",")) {
            if (originMatches(origin, allowed)) {
                return true;
            }
        }
        return false;
    }

    private static boolean originMatches(String targetOrigin, String allowed) {
        String o = targetOrigin.trim().toLowerCase();
        String p = allowed.trim().toLowerCase().replace("*", "");
        if (p.isEmpty()) {
            return true;
        }
        if (o.equals(p) || o.endsWith("://" + p)) {
            return true;
        }
        return p.startsWith(".") ? o.endsWith(p) : o.endsWith("." + p);
    }

    /**
     *  200 成功，其他为失败
     */
    public int handleBmvMission(String toyId, boolean isStart) {
        // A blank toy id gives 404; a toy that is not connected gives the code from
        // checkToyConnected; a toy that is missing or whose type is not "mission" gives 402.
        // Starting sends the "BMV;" command to the toy's address, while ending calls stopMission
        // on the socket server if one exists.
        if (!WearUtils.isBlank(toyId)) {
            int connctCode = webWorks.checkToyConnected(toyId);
            if (connctCode == 200) {
                Toy toy = WebWorks.findToy(toyId);
                if (toy != null && toy.getType().equals("mission")) {
                    if (isStart) {
                        WearUtils.application.getToyManager().sendCommand(toy.getAddress(), "BMV;");
                    } else {
                        if (websocketServer != null) {
                            websocketServer.stopMission(toy);
                        }
                    }
                    return 200;
                } else {
                    return 402;
                }
            } else {
                return connctCode;
            }

        } else {
            return 404;
        }
    }

    /**
     * 發送错误代码
     */
    public void sendErrorCode(AsyncHttpServerResponse response, int code, String callback) {
        // The data is the message that WebWorks.errorMessages maps to the code; an unknown code
        // gives null data, which sendResponse leaves out. Exceptions here are swallowed, so no
        // reply is sent in that case.
        try {
            sendResponse(response, false, WebWorks.errorMessages.get(code), code, callback);
        } catch (Exception e) {
        }
    }

    /**
     * 返回Response
     */
    public void sendResponse(AsyncHttpServerResponse response, boolean succeed, Object data, int code, String callback) {
        // Builds the envelope: type "ok" or "error", code as a string, and data unless it is null
        // or its text equals the code. So sendResponse(r, true, "ping", 200, null) sends type ok,
        // data "ping" and code "200", while data 200 with code 200 is left out.
        Map<String, Object> send = new HashMap<>();
        try {
            send.put("type", succeed ? "ok" : "error");
            if (data != null && !data.toString().equals("" + code)) {
                send.put("data", data);
            }
            send.put("code", "" + code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 仅接受合法的 JSONP 回调名
            if(!WearUtils.isBlank(callback) && callback.matches("[\\w$.]+")) {
                if(response != null) {
                    response.send(callback + "(" + WearUtils.gson.toJson(send) + ")");
                }
            } else {
                if(response != null) {
                    response.send(WearUtils.gson.toJson(send));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * 返回Response
     */
    public void sendLoginResponse(AsyncHttpServerResponse response, boolean succeed, Object data, int code, String loginSuccess, String callback) {
        // Same envelope and JSONP rules as sendResponse, plus the loginSuccess string that ipLogin
        // sets to "0" or "1".
        Map<String, Object> send = new HashMap<>();
        try {
            send.put("type", succeed ? "ok" : "error");
            if (data != null && !data.toString().equals("" + code)) {
                send.put("data", data);
            }
            send.put("code", "" + code);
            send.put("loginSuccess", loginSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 仅接受合法的 JSONP 回调名
            if(!WearUtils.isBlank(callback) && callback.matches("[\\w$.]+")) {
                if(response != null) {
                    response.send(callback + "(" + WearUtils.gson.toJson(send) + ")");
                }
            } else {
                if(response != null) {
                    response.send(WearUtils.gson.toJson(send));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fire-and-forget: only a reply with a true result is cached, as the whole NormalResponse
     * under modelToken + "#" + type. Errors and failed replies leave the cache unchanged, so the
     * next loadConfig request fetches again.
     */
    public void loadModelConfig(final String modelToken, final String key) {
        Map<String, Object> params = new HashMap<>();
        params.put("modelToken", modelToken);
        params.put("type", key);
        NetworkNewUtils.getInstance(WearUtils.application).post("/app/plugin/model/loadConfig", params, new ResponseSimpleCallBack<String>() {

            @Override
            public void onError(NetException error) {
            }

            @Override
            public void onSuccess(String rev) {
                try {
                    if (!WearUtils.isBlank(rev)) {
                        NormalResponse normalResponse =WearUtils.gson.fromJson(rev, NormalResponse.class);
                        if (normalResponse != null && normalResponse.isResult()) {
                            synchronized (configCache) {
                                configCache.put(modelToken + "#" + key, normalResponse);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
