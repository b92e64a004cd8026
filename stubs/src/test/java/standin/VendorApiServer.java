// Stands in for the vendor's HTTP API (the base URL of every NetworkNewUtils path, the server root
// that Doctor reads, and the certificate paths of the local HTTPS server). A plain JDK
// com.sun.net.httpserver.HttpServer on 127.0.0.1; replies are computed from the request in the
// shape the app's own parsing code reads; configs come from the files in stubs/server/.
package standin;

import com.allania.lvs.connect.util.AESUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VendorApiServer {

    /** One request as the server got it: the tests read these. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String contentType;
        public final String body;
        /** Query, form and JSON-object fields of the request (JSON values as Gson read them). */
        public final Map<String, Object> params;

        Request(String method, String path, String query, String contentType, String body, Map<String, Object> params) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.contentType = contentType;
            this.body = body;
            this.params = params;
        }

        public String param(String name) {
            Object v = params.get(name);
            return v == null ? null : v.toString();
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    /** What the root page says (DoctorUtils.checkCloudServe looks for it). */
    public static final String WELCOME = "Welcome to APPS (connect) server!";

    private static final Gson gson = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom random = new SecureRandom();

    private final File configDir;
    private HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    // URLs of the other stand-ins, handed out in the replies
    private String relayUrl = "";
    private String uidSocketUrl = "";
    private String uidSocketPath = "";
    private String logSocketUrl = "";
    private String logSocketPath = "";

    // per-user state
    /** uid -> {x, y}: the key pair /ws/connect/init hands out (AESUtil.*WithBean on the app side). */
    private final Map<String, String[]> keyPairs = new ConcurrentHashMap<>();
    private volatile String[] lastKeyPair;
    /** gtoken -> "userName##userType##uid" */
    private final Map<String, String> gTokens = new ConcurrentHashMap<>();
    private final Map<String, String> uniqueCodes = new ConcurrentHashMap<>();
    /** QR token of an account (type-0 QR) -> e-mail */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** model token of a cam model (type-4 QR) -> e-mail */
    private final Map<String, String> camModels = new ConcurrentHashMap<>();
    /** token of a type-5 QR -> {type, data} */
    private final Map<String, Map<String, Object>> qrData = new ConcurrentHashMap<>();
    /** toy id (MAC without ':' upper case) -> nickname */
    private final Map<String, String> nickNames = new ConcurrentHashMap<>();
    /** toy id (lower case) -> code of a discarded toy (401/402/403) for /toy/batch/bindV2 */
    private final Map<String, String> discardedToys = new ConcurrentHashMap<>();
    /** toy id (MAC without ':' lower case) -> e-mail of the account it is bound to */
    private final Map<String, String> bindings = new ConcurrentHashMap<>();
    /** uid -> last LAN info of /app/lan/setInfo */
    private final Map<String, String> lanInfo = new ConcurrentHashMap<>();
    /** user name -> device name of an account logged in on another device (/api/checkUserIsLogin) */
    private final Map<String, String> loggedInElsewhere = new ConcurrentHashMap<>();

    private LocalCertificate certificate;
    /** The newer keystore that /gfw/common/checkCertificateRenewal offers. */
    private LocalCertificate renewedCertificate;
    /** Download tokens issued by the renewal check, each good for one download. */
    private final Set<String> downloadTokens = ConcurrentHashMap.newKeySet();
    /** Key of the stand-in libdxdtx cipher (ShadowD) that dtxToken and the renewal data use. */
    private volatile byte[] dtxKey = ShadowD.KEY;
    /** Config texts that stand for the files of stubs/server/ (tests set them; null removes one). */
    private final Map<String, String> configOverrides = new ConcurrentHashMap<>();
    /** path -> HTTP status the server answers instead (a server error for tests). */
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();

    public VendorApiServer(File configDir) {
        this.configDir = configDir;
    }

    public void setRelayUrl(String relayUrl) {
        this.relayUrl = relayUrl;
    }

    public void setUidSocket(String url, String path) {
        this.uidSocketUrl = url;
        this.uidSocketPath = path;
    }

    public void setLogSocket(String url, String path) {
        this.logSocketUrl = url;
        this.logSocketPath = path;
    }

    public void start(int port) throws Exception {
        certificate = LocalCertificate.create();
        renewedCertificate = LocalCertificate.create(730);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "vendor-api-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public LocalCertificate getCertificate() {
        return certificate;
    }

    public LocalCertificate getRenewedCertificate() {
        return renewedCertificate;
    }

    // ------------------------------------------------------------------ for tests

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests()) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The last request to the path, waiting up to timeoutMs for one; null if none came. */
    public Request waitFor(String path, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            List<Request> list = requests(path);
            if (!list.isEmpty()) {
                return list.get(list.size() - 1);
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Reads and writes the certificate routes' data with this key (null: the library's again). */
    public void setDtxKey(byte[] key) {
        dtxKey = key == null ? ShadowD.KEY : key;
    }

    public void clearRequests() {
        requests.clear();
    }

    /** Answers with this config text instead of stubs/server/<name> (null: the file again). */
    public void setConfig(String name, String json) {
        if (json == null) {
            configOverrides.remove(name);
        } else {
            configOverrides.put(name, json);
        }
    }

    /** Answers the path with this HTTP status and an error envelope (0: normally again). */
    public void failPath(String path, int status) {
        if (status == 0) {
            failures.remove(path);
        } else {
            failures.put(path, status);
        }
    }

    /** Makes an account that a type-0 QR with this token signs in; returns the token. */
    public String addAccount(String qrToken, String email) {
        accounts.put(qrToken, email);
        return qrToken;
    }

    /** Makes a cam model that a type-4 QR with this model token signs up. */
    public void addCamModel(String modelToken, String email) {
        camModels.put(modelToken, email);
    }

    /** What /app/qr/getQrData hands out for a type-5 QR token: the QR's type and (encrypted) data. */
    public void addQrData(String token, int type, String data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("data", data);
        qrData.put(token, m);
    }

    /** Marks a toy as discarded (code "401", "402" or "403") in the next bind checks. */
    public void discardToy(String toyId, String code) {
        discardedToys.put(toyId.replace(":", "").toLowerCase(), code);
    }

    public Map<String, String> nickNames() {
        return new LinkedHashMap<>(nickNames);
    }

    /** The key pair {x, y} handed to a uid, or null. */
    public String[] keyPair(String uid) {
        return keyPairs.get(uid);
    }

    public String lanInfo(String uid) {
        return lanInfo.get(uid);
    }

    /** The account (userName of /api/checkUserIsLogin) counts as logged in on that device; null clears. */
    public void loggedInElsewhere(String userName, String deviceName) {
        if (deviceName == null) {
            loggedInElsewhere.remove(userName);
        } else {
            loggedInElsewhere.put(userName, deviceName);
        }
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, Object> params = new LinkedHashMap<>();
            parseForm(query, params);
            parseBody(contentType, body, params);
            Request req = new Request(method, path, query, contentType, body, params);
            requests.add(req);
            route(ex, req);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", gson.toJson(fail(500, String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, Request r) throws Exception {
        String p = r.path;
        Integer failure = failures.get(p);
        if (failure != null) {
            json(ex, failure, fail(failure, "stand-in server error"));
            return;
        }
        if (p.equals("/") || p.isEmpty()) {
            send(ex, 200, "text/html; charset=utf-8", "<html><body>" + WELCOME + "</body></html>");
            return;
        }
        if (p.startsWith("/firmware/")) {
            File f = new File(new File(configDir, "firmware"), new File(p.substring("/firmware/".length())).getName());
            if (f.isFile()) {
                sendBytes(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else {
                json(ex, 404, fail(404, "no such file"));
            }
            return;
        }
        if (p.startsWith("/toy/unbind/")) {
            bindings.remove(p.substring("/toy/unbind/".length()).toLowerCase());
            json(ex, ok(null));
            return;
        }
        switch (p) {
            case "/chat/loadServ":
                json(ex, loadServ(r));
                return;
            case "/app/corsUrl":
                json(ex, ok(config("cors.json")));
                return;
            case "/app/config/connect":
                json(ex, connectConfig());
                return;
            case "/app/toy/config/lastUpdate":
                json(ex, toyConfig(r));
                return;
            case "/wear/log/featuresConfig":
                json(ex, ok(config("log-features.json")));
                return;
            case "/api/featuresConfig":
                json(ex, ok(config("features.json")));
                return;
            case "/app/orgy/activity/setting":
                json(ex, ok(config("orgy.json")));
                return;
            case "/app/lan/setInfo":
                lanInfo.put(String.valueOf(r.param("uid")), r.body);
                json(ex, ok(null));
                return;
            case "/toy/bindAddress":
                bindings.put(toyId(r.param("deviceType")), String.valueOf(r.param("email")));
                json(ex, ok(null));
                return;
            case "/app/log/appFeatureLog":
            case "/app/log/appDeviceInfo":
            case "/connect/account/checkAccountInfo":
                json(ex, ok(null));
                return;
            case "/toy/batch/bindV2":
                json(ex, bindToys(r));
                return;
            case "/toy/setNickNameV2":
                json(ex, setNickName(r));
                return;
            case "/toy/getToyNick":
                json(ex, getToyNick(r));
                return;
            case "/app/getUpdate/dfu":
                json(ex, dfu(r));
                return;
            case "/api/connect/genGtoken":
                json(ex, genToken(r));
                return;
            case "/ws/connect/init":
                json(ex, wsInit(r));
                return;
            case "/api/checkUserIsLogin": {
                // userInfo is encrypted with the key pair this server handed out (AESUtil.encryptWithBean)
                Map<String, Object> data = new LinkedHashMap<>();
                String plain = r.param("userInfo") == null ? null : decryptWithIssuedKeys(r.param("userInfo"));
                Object userName = plain == null ? null : JsonParser.parseString(plain).getAsJsonObject().get("userName");
                String device = userName == null ? null : loggedInElsewhere.get(((JsonElement) userName).getAsString());
                data.put("status", device == null ? "0" : "1");
                if (device != null) {
                    data.put("deviceName", device);
                    data.put("showName", ((JsonElement) userName).getAsString());
                    data.put("loginTime", String.valueOf(System.currentTimeMillis()));
                }
                json(ex, ok(data));
                return;
            }
            case "/app/qr/signin":
                json(ex, qrSignIn(r));
                return;
            case "/app/qr/getQrData":
                json(ex, getQrData(r));
                return;
            case "/app/ws/codeState":
                json(ex, codeState(r));
                return;
            case "/app/camApi/scanSignup":
                json(ex, camSignUp(r));
                return;
            case "/api/genUniqueCode":
                json(ex, uniqueCode(r));
                return;
            case "/api/biz/myip": {
                Map<String, Object> data = new LinkedHashMap<>(config("myip.json"));
                data.put("cfip", ex.getRemoteAddress().getAddress().getHostAddress());
                json(ex, ok(data));
                return;
            }
            case "/gfw/common/checkCertificateRenewal":
                json(ex, checkCertificateRenewal(r));
                return;
            case "/gfw/common/downloadCertificate":
                downloadCertificate(ex, r);
                return;
            case "/app/plugin/model/loadConfig":
                Map<?, ?> configs = (Map<?, ?>) config("model-config.json").getOrDefault(String.valueOf(r.param("modelToken")), Collections.emptyMap());
                json(ex, ok(configs.get(String.valueOf(r.param("type")))));
                return;
            case "/app/plugin/cam/modelConfig":
                json(ex, ok(config("tip-settings.json").get(String.valueOf(r.param("modelId")))));
                return;
            case "/forbidden/check":
                json(ex, forbiddenCheck(r));
                return;
            case "/forbidden/shortLink":
                // stands in for the maker's link check: no link lifts the wall here
                json(ex, fail(403, "link not accepted"));
                return;
            case "/dxdlog/upload":
                json(ex, hasUploadedFile(r) ? ok(null) : fail(400, "no file"));
                return;
            default:
                json(ex, 404, fail(404, "no such path: " + p));
        }
    }

    // ------------------------------------------------------------------ replies

    private Map<String, Object> loadServ(Request r) {
        Map<String, Object> cfg = config("version.json");
        Map<String, Object> version = new LinkedHashMap<>();
        String latest = String.valueOf(cfg.getOrDefault("latestVersion", "0"));
        String url = String.valueOf(cfg.getOrDefault("url", ""));
        boolean newer = compareVersions(latest, String.valueOf(r.param("version"))) > 0 && !url.isEmpty();
        version.put("result", newer);
        if (newer) {
            version.put("force", Boolean.TRUE.equals(cfg.get("force")));
            version.put("url", url.startsWith("/") ? getBaseUrl() + url : url);
            Object changes = cfg.get("changes");
            if (changes != null && !String.valueOf(changes).isEmpty()) {
                version.put("changes", changes);
            }
        }
        Map<String, Object> reply = ok(null);
        reply.put("version", version);
        return reply;
    }

    private Map<String, Object> connectConfig() {
        Map<String, Object> data = new LinkedHashMap<>(config("connect.json"));
        data.put("apiDomain", getBaseUrl());
        return ok(data);
    }

    /** The catalogue file encrypted the way MyApplication decrypts it (AESUtil.decryptAuto). */
    private Map<String, Object> toyConfig(Request r) throws IOException {
        String text = configText("toy-config.json");
        JsonObject obj = JsonParser.parseString(text).getAsJsonObject();
        int dv = obj.has("dv") ? obj.get("dv").getAsInt() : 1;
        int have = toInt(r.param("dataVersion"), 0);
        if (dv <= have) {
            return ok("");
        }
        return ok(AESUtil.encryptLegacy(obj.toString()));
    }

    private Map<String, Object> bindToys(Request r) {
        List<Map<String, Object>> discarded = new ArrayList<>();
        Map<String, String> nicks = new LinkedHashMap<>();
        String toysJson = r.param("toysJson");
        if (toysJson != null && !toysJson.isEmpty()) {
            List<Map<String, Object>> toys = gson.fromJson(toysJson, new TypeToken<List<Map<String, Object>>>() {}.getType());
            if (toys != null) {
                String email = String.valueOf(r.param("email"));
                for (Map<String, Object> toy : toys) {
                    String mac = String.valueOf(toy.get("mac")).toLowerCase();
                    String code = discardedToys.get(mac);
                    String owner = code == null ? bindings.putIfAbsent(mac, email) : null;
                    if (owner != null && !owner.equals(email)) {
                        code = "401";
                    }
                    if (code != null) {
                        Map<String, Object> d = new LinkedHashMap<>();
                        d.put("id", mac);
                        d.put("code", code);
                        discarded.add(d);
                    }
                    String nick = nickNames.get(mac.toUpperCase());
                    if (nick != null) {
                        nicks.put(mac, nick);
                    }
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("discardedToys", discarded);
        data.put("nickNameMap", nicks);
        return ok(data);
    }

    /** toysInfo is encrypted with the key pair this server handed out (AESUtil.encryptWithBean). */
    private Map<String, Object> setNickName(Request r) {
        String toysInfo = r.param("toysInfo");
        if (toysInfo == null) {
            return fail(400, "toysInfo missing");
        }
        String plain = decryptWithIssuedKeys(toysInfo);
        if (plain == null) {
            return fail(400, "toysInfo cannot be read");
        }
        Map<String, Map<String, Object>> info = gson.fromJson(plain, new TypeToken<Map<String, Map<String, Object>>>() {}.getType());
        for (Map.Entry<String, Map<String, Object>> e : info.entrySet()) {
            Object nick = e.getValue() == null ? null : e.getValue().get("nickName");
            if (nick != null) {
                nickNames.put(e.getKey().replace(":", "").toUpperCase(), nick.toString());
            }
        }
        return ok(null);
    }

    private Map<String, Object> getToyNick(Request r) {
        Map<String, Object> data = new LinkedHashMap<>();
        Object ids = r.params.get("toyId");
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                String key = String.valueOf(id).replace(":", "").toUpperCase();
                String nick = nickNames.get(key);
                if (nick != null) {
                    Map<String, Object> n = new LinkedHashMap<>();
                    n.put("nickName", nick);
                    data.put(key, n);
                }
            }
        }
        return ok(data);
    }

    /** Not an envelope: BtWork reads the DfuBean fields at the top level. */
    private Map<String, Object> dfu(Request r) throws Exception {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("hasUpdate", false);
        String v = String.valueOf(r.param("v"));
        String[] parts = v.split(":");
        if (parts.length < 2) {
            return reply;
        }
        Object entry = config("dfu.json").get(parts[0].toLowerCase());
        if (!(entry instanceof Map)) {
            return reply;
        }
        Map<?, ?> fw = (Map<?, ?>) entry;
        int version = toInt(String.valueOf(fw.get("version")), 0);
        int current = toInt(parts[1].replace(";", ""), 0);
        File file = new File(new File(configDir, "firmware"), String.valueOf(fw.get("file")));
        if (version <= current || !file.isFile()) {
            return reply;
        }
        reply.put("version", version);
        reply.put("hasUpdate", true);
        reply.put("url", AESUtil.encryptLegacy(getBaseUrl() + "/firmware/" + file.getName()));
        reply.put("md5", md5(Files.readAllBytes(file.toPath())));
        reply.put("publishPercentMark", false);
        reply.put("enable3dx", false);
        return reply;
    }

    private Map<String, Object> genToken(Request r) {
        String userName = r.param("userName");
        String userType = r.param("userType");
        String uid = r.param("uid");
        if (isEmpty(userName) || isEmpty(userType)) {
            return fail(400, "userName and userType are required");
        }
        String gtoken = randomHex(32);
        gTokens.put(gtoken, userName + "##" + userType + "##" + uid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gtoken", gtoken);
        data.put("rtoken", randomHex(32));
        data.put("wtoken", "w" + randomHex(16));
        data.put("ws_server_url_new", relayUrl);
        data.put("connect_socktio_url", logSocketUrl);
        data.put("socketIoPath", logSocketPath);
        data.put("uid_socketio_url", uidSocketUrl);
        data.put("uid_socketio_path", uidSocketPath);
        return ok(data);
    }

    private Map<String, Object> wsInit(Request r) {
        String uid = r.param("uid");
        if (isEmpty(uid)) {
            uid = "u" + randomHex(15);
        }
        String[] xy = keyPairs.computeIfAbsent(uid, k -> new String[]{randomText(16), randomText(16)});
        lastKeyPair = xy;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ws_server_url_new", relayUrl);
        data.put("uid", uid);
        data.put("sid", "s" + randomHex(12));
        data.put("wtoken", "w" + randomHex(16));
        data.put("x", xy[0]);
        data.put("y", xy[1]);
        return ok(data);
    }

    private Map<String, Object> qrSignIn(Request r) {
        String token = r.param("qrData");
        String email = token == null ? null : accounts.get(token);
        if (email == null) {
            return fail(50053, "QR code expired");
        }
        String[] xy = keyPairFor(r.param("uid"));
        if (xy == null) {
            return fail(400, "no key for this uid: call /ws/connect/init first");
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("email", email);
        user.put("uid", email);
        return ok(AESUtil.encryptWithKeys(gson.toJson(user), xy[0], xy[1]));
    }

    private Map<String, Object> camSignUp(Request r) {
        String token = r.param("qrData");
        String email = token == null ? null : camModels.get(token);
        if (email == null) {
            return fail(404, "no such cam model");
        }
        String[] xy = keyPairFor(r.param("uid"));
        if (xy == null) {
            return fail(400, "no key for this uid: call /ws/connect/init first");
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("email", email);
        return ok(AESUtil.encryptWithKeys(gson.toJson(user), xy[0], xy[1]));
    }

    private Map<String, Object> getQrData(Request r) {
        Map<String, Object> data = qrData.get(String.valueOf(r.param("token")));
        if (data == null) {
            return fail(50053, "QR code expired");
        }
        return ok(data);
    }

    /** A sync-session code: code 1 starts a session the relay issued; data.wsDomain is the relay. */
    private Map<String, Object> codeState(Request r) {
        if (StandIns.relay == null || !StandIns.relay.hasSession(r.param("sid"))) {
            return fail(50053, "QR code expired");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("wsDomain", relayBase());
        Map<String, Object> reply = ok(data);
        reply.put("code", 1);
        return reply;
    }

    private Map<String, Object> uniqueCode(Request r) {
        String uid = String.valueOf(r.param("uid"));
        boolean refresh = "true".equals(String.valueOf(r.param("isRefresh")));
        String code = refresh ? null : uniqueCodes.get(uid);
        if (code == null) {
            code = String.format("%06d", random.nextInt(1000000));
            uniqueCodes.put(uid, code);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uniqueCode", code);
        return ok(data);
    }

    /**
     * A readable dtxToken and a validityPeriodEnd before the newer keystore's expiry get the
     * encrypted {certificatePwd, downloadToken}; an app that has it already gets encrypted data
     * without them, and a domain the stand-in has no certificate for the failure "no certificate
     * to update".
     */
    private Map<String, Object> checkCertificateRenewal(Request r) {
        String token = ShadowD.decrypt(r.param("dtxToken"), dtxKey);
        String have = r.param("validityPeriodEnd");
        System.out.println("vendor stand-in: certificate renewal, dtxToken " + token + ", validityPeriodEnd " + have);
        if (token == null) {
            return fail(401, "dtxToken missing or unreadable");
        }
        if (!renewedCertificate.domain.equals(r.param("domainUrl"))) {
            return fail(404, "没有证书可以更新 (no certificate to update)");
        }
        String end = new SimpleDateFormat("yyyy-MM-dd").format(renewedCertificate.certificate.getNotAfter());
        Map<String, Object> data = new LinkedHashMap<>();
        if (have == null || have.compareTo(end) < 0) {
            String downloadToken = randomHex(32);
            downloadTokens.add(downloadToken);
            data.put("certificatePwd", renewedCertificate.password);
            data.put("downloadToken", downloadToken);
        }
        return ok(ShadowD.encrypt(gson.toJson(data), dtxKey));
    }

    /**
     * Decides from what the app sends, against forbidden.json: its language, its region, or the
     * country of the mobile network it is on, with ForbiddenReason's names.
     */
    private Map<String, Object> forbiddenCheck(Request r) {
        Map<String, Object> rules = config("forbidden.json");
        String reason = listed(rules, "languages", r.param("language")) ? "LANGUAGE"
                : listed(rules, "regions", r.param("region")) ? "REGION"
                : "true".equals(r.param("mobileNetwork")) && (listed(rules, "mobileNetworkCountries", r.param("networkCountry"))
                        || listed(rules, "mobileNetworkCountries", r.param("simCountry"))) ? "MOBILE_NETWORK" : null;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("forbidden", reason != null);
        data.put("reason", reason == null ? "" : reason);
        return ok(data);
    }

    private static boolean listed(Map<String, Object> rules, String list, String value) {
        Object values = rules.get(list);
        return value != null && !value.isEmpty() && values instanceof List
                && ((List<?>) values).stream().anyMatch(v -> value.equalsIgnoreCase(String.valueOf(v)));
    }

    /** The zip of the newer keystore, only for a download token that the renewal check issued. */
    private void downloadCertificate(HttpExchange ex, Request r) throws IOException {
        boolean issued = downloadTokens.remove(String.valueOf(r.param("downloadToken")));
        System.out.println("vendor stand-in: certificate download, " + (issued ? "issued" : "unknown") + " downloadToken");
        if (issued) {
            sendBytes(ex, 200, "application/zip", certificateZip());
        } else {
            json(ex, 403, fail(403, "unknown downloadToken"));
        }
    }

    /** The newer keystore as CertificateHelper reads the file: Base64, then the libdxdtx cipher. */
    private byte[] certificateZip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(renewedCertificate.fileName));
            zip.write(ShadowD.encrypt(Base64.getEncoder().encodeToString(renewedCertificate.keystore), dtxKey)
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    /** The relay's scheme://host:port (what the app keeps as wsDomain). */
    private String relayBase() {
        int q = relayUrl.indexOf('/', relayUrl.indexOf("://") + 3);
        return q > 0 ? relayUrl.substring(0, q) : relayUrl;
    }

    /** The toy id of a device type "type:version:MAC;" (MAC lower case without ';'). */
    private static String toyId(String deviceType) {
        String[] parts = String.valueOf(deviceType).split(":");
        return parts[parts.length - 1].replace(";", "").toLowerCase();
    }

    /** Whether the multipart body has a part with a file name and content. */
    private static boolean hasUploadedFile(Request r) {
        int b = r.contentType == null ? -1 : r.contentType.indexOf("boundary=");
        if (b < 0) {
            return false;
        }
        for (String part : r.body.split(java.util.regex.Pattern.quote("--" + r.contentType.substring(b + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("filename=") && part.length() > head + 6) {
                return true;
            }
        }
        return false;
    }

    private String[] keyPairFor(String uid) {
        String[] xy = uid == null ? null : keyPairs.get(uid);
        return xy != null ? xy : lastKeyPair;
    }

    private String decryptWithIssuedKeys(String content) {
        List<String[]> pairs = new ArrayList<>(keyPairs.values());
        if (lastKeyPair != null) {
            pairs.add(0, lastKeyPair);
        }
        for (String[] xy : pairs) {
            String plain = AESUtil.decryptWithKeys(content, xy[0], xy[1]);
            if (plain != null) {
                try {
                    JsonElement e = JsonParser.parseString(plain);
                    if (e.isJsonObject()) {
                        return plain;
                    }
                } catch (Exception ignore) {
                    // wrong key: try the next one
                }
            }
        }
        return null;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", true);
        m.put("code", 0);
        m.put("message", "success");
        m.put("data", data);
        return m;
    }

    static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", false);
        m.put("code", code);
        m.put("message", message);
        m.put("data", null);
        return m;
    }

    private Map<String, Object> config(String name) {
        try {
            Map<String, Object> m = gson.fromJson(configText(name), new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
            return m != null ? m : new LinkedHashMap<String, Object>();
        } catch (IOException e) {
            return new LinkedHashMap<>();
        }
    }

    private String configText(String name) throws IOException {
        String override = configOverrides.get(name);
        if (override != null) {
            return override;
        }
        return new String(Files.readAllBytes(new File(configDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void parseBody(String contentType, String body, Map<String, Object> params) {
        String t = body.trim();
        if (t.isEmpty()) {
            return;
        }
        if (t.startsWith("{")) {
            try {
                Map<String, Object> m = gson.fromJson(t, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
                if (m != null) {
                    params.putAll(m);
                }
                return;
            } catch (Exception ignore) {
                // not JSON: read as a form below
            }
        }
        if (contentType == null || contentType.contains("x-www-form-urlencoded") || contentType.startsWith("text/")) {
            parseForm(t, params);
        }
    }

    private static void parseForm(String text, Map<String, Object> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8").trim(),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
        }
    }

    private void json(HttpExchange ex, Object reply) throws IOException {
        json(ex, 200, reply);
    }

    private void json(HttpExchange ex, int status, Object reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(reply));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        sendBytes(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("[^0-9]+");
        String[] y = b == null ? new String[0] : b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? toInt(x[i], 0) : 0;
            int q = i < y.length ? toInt(y[i], 0) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int toInt(String s, int def) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    static String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    private static String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
