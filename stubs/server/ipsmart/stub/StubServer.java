/*
 * 替身服务器：代替产品的后台（HTTP 接口 + 实时 TCP 服务器），只用于本机运行和测试。
 * Stand-in for the product's back end: loads stubs/server/data.json, keeps what the app sends in memory,
 * and starts HttpApi and TcpServer. All state is guarded by this object's monitor.
 */
package ipsmart.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubServer {

    /** Kinds of stored uploads, for {@link #uploads(String)}. */
    public static final String EVENTS = "event", EVENT_RECORDS = "eventRecord", IDEAS = "idea",
            STATION_TASKS = "stationTask", TEMP_KEY_POINTS = "tempKeyPoint", PLAN_TASKS = "planTask", PHOTOS = "photo";

    static final String DAY = "yyyy-MM-dd", TIME = "yyyy-MM-dd HH:mm:ss";

    final JsonObject data;
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> tasks = new ArrayList<>();      // plan tasks of the data (dated at load) + uploaded temporary tasks
    final Map<String, String> tokens = new HashMap<>();    // ACCESS_TOKEN -> USER_CODE
    final Map<String, String> smsCodes = new HashMap<>();  // phone -> last code sent
    final Set<String> verifiedPhones = new HashSet<>();
    final Map<String, List<JsonObject>> uploads = new HashMap<>();
    final long loadTime = System.currentTimeMillis();       // modification time of the data's devices and plans
    byte[] apk;
    private int userSeq;

    private HttpApi http;
    private TcpServer tcp;

    StubServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement u : data.getAsJsonArray("users")) {
            users.add(u.getAsJsonObject().deepCopy());
        }
        userSeq = users.size();
        Calendar today = Calendar.getInstance();
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            Calendar c = (Calendar) today.clone();
            c.add(Calendar.DAY_OF_MONTH, t.remove("day").getAsInt());
            String day = format(DAY, c.getTime());
            t.addProperty("taskId", t.get("taskId").getAsString() + "-" + day.replace("-", ""));
            t.addProperty("taskBeginTime", day + " " + t.remove("begin").getAsString());
            t.addProperty("taskEndTime", day + " " + t.remove("end").getAsString());
            t.addProperty("realBeginTime", "");
            t.addProperty("realEndTime", "");
            t.addProperty("taskType", 0);
            tasks.add(t);
        }
        for (JsonElement e : data.getAsJsonArray("plans")) {
            JsonObject p = e.getAsJsonObject();
            Calendar c = (Calendar) today.clone();
            c.add(Calendar.DAY_OF_MONTH, p.get("endInDays").getAsInt());
            p.addProperty("END_TIME", format(DAY, c.getTime()) + " 23:59:59");
        }
        apk = buildApk(data.getAsJsonObject("version"));
    }

    /** Starts both servers on the given ports (0 = a free port), with stubs/server/data.json (or -Dstub.data). */
    public static StubServer start(int httpPort, int tcpPort) throws IOException {
        return start(httpPort, tcpPort, Paths.get(System.getProperty("stub.data", "stubs/server/data.json")));
    }

    public static StubServer start(int httpPort, int tcpPort, Path dataFile) throws IOException {
        StubServer s = new StubServer(dataFile);
        s.http = new HttpApi(s, httpPort);
        s.tcp = new TcpServer(tcpPort);
        return s;
    }

    public int httpPort() {
        return http.port();
    }

    public int tcpPort() {
        return tcp.port();
    }

    /** The HTTP base address the app's settings take, e.g. http://localhost:8088 */
    public String baseUrl() {
        return "http://localhost:" + httpPort();
    }

    /** Publishes a new app version (what checkVersion answers and the APK served), e.g. to try the update dialog. */
    public synchronized void publishVersion(int versionCode, String versionName) throws IOException {
        JsonObject v = data.getAsJsonObject("version");
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
        v.addProperty("fileName", "ipsmart-" + versionName + ".apk");
        apk = buildApk(v);
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A copy of the stored uploads of one kind (EVENTS, EVENT_RECORDS, IDEAS, ...), in arrival order. */
    public synchronized List<JsonObject> uploads(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : stored(kind)) {
            list.add(o.deepCopy());
        }
        return list;
    }

    /** A copy of all patrol tasks (the data's plan tasks and uploaded temporary tasks, with their key points). */
    public synchronized List<JsonObject> tasks() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : tasks) {
            list.add(t.deepCopy());
        }
        return list;
    }

    /** The user (data or registered) with this login name, or null; includes PASSWORD. */
    public synchronized JsonObject user(String loginName) {
        JsonObject u = findUser("USER_LOGIN_NAME", loginName);
        return u == null ? null : u.deepCopy();
    }

    /** Every TCP message taken, in order, each as sent by the client. */
    public List<JsonObject> tcpMessages() {
        return tcp.messages();
    }

    /** One entry per open TCP connection: deviceNo, timeId, walkerId, odeptId, loggedIn, taskRecordId, taskState, points. */
    public List<JsonObject> tcpSessions() {
        return tcp.sessions();
    }

    public void stop() {
        http.stop();
        tcp.stop();
    }

    // ---- used by HttpApi ----

    List<JsonObject> stored(String kind) {
        List<JsonObject> list = uploads.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            uploads.put(kind, list);
        }
        return list;
    }

    JsonObject findStored(String kind, String key, String value) {
        for (JsonObject o : stored(kind)) {
            if (value != null && value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    JsonObject findUser(String key, String value) {
        for (JsonObject u : users) {
            if (value != null && value.equals(str(u, key))) {
                return u;
            }
        }
        return null;
    }

    JsonObject findUnit(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("units")) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    String nextUserCode() {
        userSeq++;
        return String.format("U%04d", userSeq);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** A small zip (an APK is a zip) standing in for the new version's package. */
    private static byte[] buildApk(JsonObject version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/VERSION.txt"));
            zip.write(("IPSmart " + version.get("versionName").getAsString() + " (" + version.get("versionCode")
                    + ")\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** java ... ipsmart.stub.StubServer [--http-port 8088] [--tcp-port 9099] [--data stubs/server/data.json] */
    public static void main(String[] args) throws IOException {
        int httpPort = 8088, tcpPort = 9099;
        String dataFile = System.getProperty("stub.data", "stubs/server/data.json");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--http-port")) {
                httpPort = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--tcp-port")) {
                tcpPort = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                dataFile = args[i + 1];
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StubServer s = start(httpPort, tcpPort, Paths.get(dataFile));
        JsonObject u = s.users.get(0);
        System.out.println("[STUB] HTTP " + s.baseUrl() + "  TCP localhost:" + s.tcpPort() + "  data " + dataFile);
        System.out.println("[STUB] ready account: " + str(u, "USER_LOGIN_NAME") + " / " + str(u, "PASSWORD")
                + "  invite code: " + str(s.data.getAsJsonArray("units").get(0).getAsJsonObject(), "INVITE_CODE"));
    }
}
