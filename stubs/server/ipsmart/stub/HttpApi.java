/*
 * 替身服务器的 HTTP 接口：代替产品后台的 "<service>.<method>.do" 接口（见 coreapi/ApiImpl）。
 * Stand-in for the product's HTTP API. Every call is a POST whose parameters come as a JSON body (JsonObjectRequest)
 * or as a form (StringRequest); the replies carry the keys that AppActionImpl and its callers read.
 */
package ipsmart.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HttpApi implements HttpHandler {

    static final String APK_PATH = "/app/";
    static final String UPLOAD_PATH = "file";                 // FileUploadUtil: serverUrl + "/file"

    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern ODEPT_WHERE = Pattern.compile("ODEPT_CODE\\s*=\\s*'((?:[^']|'')*)'");
    private static final String[] SYNC_TIME_FORMATS = {"yyyy-MM-dd HH:mm:ss SSS", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private final StubServer s;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Random random = new Random();

    HttpApi(StubServer s, int port) throws IOException {
        this.s = s;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this);
        server.setExecutor(pool);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith(APK_PATH) && ex.getRequestMethod().equals("GET")) {
                System.out.println("[HTTP] GET " + path);
                byte[] apk;
                synchronized (s) {
                    apk = path.equals(APK_PATH + s.data.getAsJsonObject("version").get("fileName").getAsString()) ? s.apk : null;
                }
                if (apk == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/vnd.android.package-archive", apk);
                }
                return;
            }
            String method = path.substring(1);
            System.out.println("[HTTP] " + method);
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.startsWith("multipart/form-data") && method.equals(UPLOAD_PATH)) {
                reply(ex, uploadPhoto(ex, ctype, body));
                return;
            }
            Map<String, String> p = params(body);
            JsonObject r;
            synchronized (s) {
                r = dispatch(ex, method, p);
            }
            if (r == null) {
                send(ex, 404, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>404 " + method
                        + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject dispatch(HttpExchange ex, String method, Map<String, String> p) {
        switch (method) {
            case "SY_ORG_LOGIN.login.do": return login(p);
            case "OPMS_MOBILE_PORT_NO_AUTH.checkVersion.do": return checkVersion();
            case "OPMS_REGISTER.getMobileInfo.do": return getMobileInfo(p);
            case "OPMS_REGISTER.sendCode.do": return sendCode(p);
            case "OPMS_REGISTER.nextValidate.do": return nextValidate(p);
            case "OPMS_REGISTER.getodept.do": return getOdept(p);
            case "SY_COMM_INFO.dict.do": return deptTree(p);
            case "OPMS_REGISTER.mobileRegister.do": return mobileRegister(p);
            default: break;
        }
        if (!method.startsWith("OPMS_MOBILE_PORT.")) {
            return null;
        }
        JsonObject user = userOf(ex);
        if (user == null) {
            return msg("ERROR,401");
        }
        switch (method.substring("OPMS_MOBILE_PORT.".length())) {
            case "getServerDate.do": return serverDate();
            case "getTaskList.do": return taskList(user);
            case "getEventType.do": return eventType();
            case "getSxjPlanList.do": return planList(user, p);
            case "getDevInfo.do": return deviceList(user, p);
            case "uploadTemporaryTask.do": return uploadTempTask(user, p);
            case "uploadTemporaryTaskKeypoint.do": return uploadTempKeyPoints(user, p);
            case "uploadPlanTask.do": return uploadPlanTask(user, p);
            case "uploadEvent.do": return uploadEvent(user, p);
            case "uploadEventRecord.do": return store(StubServer.EVENT_RECORDS, "id", user, p);
            case "uploadIdea.do": return uploadIdea(user, p);
            case "uploadTaskRecord.do": return uploadTaskRecord(user, p);
            default: return null;
        }
    }

    // ---------------- login, version ----------------

    private JsonObject login(Map<String, String> p) {
        JsonObject u = s.findUser("USER_LOGIN_NAME", p.get("loginName"));
        if (u == null || !StubServer.str(u, "PASSWORD").equals(p.get("password"))) {
            return msg("ERROR,用户名或密码错误");
        }
        String userCode = StubServer.str(u, "USER_CODE");
        s.tokens.values().remove(userCode);   // 新登录后旧令牌失效
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, userCode);
        JsonObject user = new JsonObject();
        for (String k : new String[] {"USER_CODE", "USER_LOGIN_NAME", "USER_NAME", "USER_POST", "ODEPT_CODE", "DEPT_CODE"}) {
            user.add(k, u.get(k));
        }
        JsonObject org = new JsonObject();
        org.addProperty("@DEPT_NAME@", deptName(StubServer.str(u, "ODEPT_CODE"), StubServer.str(u, "DEPT_CODE")));
        JsonObject r = msg("OK,");
        r.add("USER", user);
        r.addProperty("ACCESS_TOKEN", token);
        r.add("ORG_VARS", org);
        return r;
    }

    private JsonObject userOf(HttpExchange ex) {
        String code = s.tokens.get(ex.getRequestHeaders().getFirst("ACCESS_TOKEN"));
        return code == null ? null : s.findUser("USER_CODE", code);
    }

    /** Read by CheckUpdateTask: versionCode, downloadPath (appended to the server address), fileSize. */
    private JsonObject checkVersion() {
        JsonObject v = s.data.getAsJsonObject("version");
        JsonObject r = new JsonObject();
        r.add("versionCode", v.get("versionCode"));
        r.add("versionName", v.get("versionName"));
        r.addProperty("downloadPath", APK_PATH + v.get("fileName").getAsString());
        r.addProperty("fileSize", s.apk.length);
        return r;
    }

    private JsonObject serverDate() {
        JsonObject r = msg("OK");
        r.addProperty("_DATA_", System.currentTimeMillis());
        return r;
    }

    // ---------------- registration ----------------

    private JsonObject getMobileInfo(Map<String, String> p) {
        String phone = p.get("USER_LOGIN_NAME");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            return one("_FAIL_", "手机号格式不正确");
        }
        if (s.findUser("USER_LOGIN_NAME", phone) != null) {
            return one("_FAIL_", "该手机号已注册");
        }
        return one("_SUCCESS_", "手机号可以注册");
    }

    private JsonObject sendCode(Map<String, String> p) {
        String phone = p.get("USER_LOGIN_NAME");
        JsonObject r = new JsonObject();
        if (phone == null || !PHONE.matcher(phone).matches()) {
            r.addProperty("success", false);
            r.addProperty("msg", "手机号格式不正确");
            return r;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        s.smsCodes.put(phone, code);
        System.out.println("[SMS] " + phone + " " + code);   // 代替短信网关
        r.addProperty("success", true);
        r.addProperty("msg", "验证码已发送");
        return r;
    }

    private JsonObject nextValidate(Map<String, String> p) {
        String phone = p.get("USER_LOGIN_NAME");
        String code = s.smsCodes.get(phone);
        if (code == null || !code.equals(p.get("CODE"))) {
            return one("_FAIL_", "验证码错误");
        }
        s.verifiedPhones.add(phone);
        return one("_SUCCESS_", "验证通过");
    }

    private JsonObject getOdept(Map<String, String> p) {
        JsonObject unit = s.findUnit("INVITE_CODE", p.get("USER_LOGIN_NAME"));
        return unit == null ? one("_ERROR_", "注册码无效") : one("_DATA_", StubServer.str(unit, "ODEPT_CODE"));
    }

    /** SY_ORG_DEPT_BY_ODEPT: the unit as the root, its departments as CHILD, each {ID, PID, NAME[, CHILD]}. */
    private JsonObject deptTree(Map<String, String> p) {
        Matcher m = ODEPT_WHERE.matcher(String.valueOf(p.get("_extWhere")));
        JsonObject unit = m.find() ? s.findUnit("ODEPT_CODE", m.group(1).replace("''", "'")) : null;
        if (unit == null) {
            return msg("ERROR,单位不存在");
        }
        JsonObject root = new JsonObject();
        root.addProperty("ID", StubServer.str(unit, "ODEPT_CODE"));
        root.addProperty("PID", "");
        root.addProperty("NAME", StubServer.str(unit, "NAME"));
        root.add("CHILD", children(unit.getAsJsonArray("DEPTS"), StubServer.str(unit, "ODEPT_CODE")));
        JsonObject r = new JsonObject();
        r.addProperty("DICT_ID", p.get("DICT_ID"));
        r.addProperty("DICT_NAME", "单位部门");
        JsonArray top = new JsonArray();
        top.add(root);
        r.add("CHILD", top);
        return r;
    }

    private static JsonArray children(JsonArray depts, String pid) {
        JsonArray list = new JsonArray();
        for (JsonElement e : depts) {
            JsonObject d = e.getAsJsonObject();
            JsonObject node = new JsonObject();
            node.add("ID", d.get("ID"));
            node.addProperty("PID", pid);
            node.add("NAME", d.get("NAME"));
            if (d.has("CHILD")) {
                node.add("CHILD", children(d.getAsJsonArray("CHILD"), d.get("ID").getAsString()));
            }
            list.add(node);
        }
        return list;
    }

    /** The name of a department of the unit (the unit's own name for its code), or null. */
    private String deptName(String odept, String dept) {
        JsonObject unit = s.findUnit("ODEPT_CODE", odept);
        return unit == null ? null : dept.equals(odept) ? StubServer.str(unit, "NAME") : find(unit.getAsJsonArray("DEPTS"), dept);
    }

    private static String find(JsonArray depts, String id) {
        for (JsonElement e : depts) {
            JsonObject d = e.getAsJsonObject();
            String name = id.equals(StubServer.str(d, "ID")) ? StubServer.str(d, "NAME")
                    : d.has("CHILD") ? find(d.getAsJsonArray("CHILD"), id) : null;
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    private JsonObject mobileRegister(Map<String, String> p) {
        String phone = p.get("USER_LOGIN_NAME");
        String password = p.get("USER_PASSWORD");
        JsonObject unit = s.findUnit("INVITE_CODE", p.get("INVITE_CODE"));
        if (unit == null) {
            return one("_FAIL_", "注册码无效");
        }
        if (s.findUser("USER_LOGIN_NAME", phone) != null) {
            return one("_FAIL_", "该手机号已注册");
        }
        if (!s.verifiedPhones.contains(phone)) {
            return one("_FAIL_", "手机号未通过短信验证");
        }
        if (password == null || password.isEmpty()) {
            return one("_FAIL_", "密码不能为空");
        }
        String odept = StubServer.str(unit, "ODEPT_CODE");
        String dept = p.get("DEPT_CODE") == null || p.get("DEPT_CODE").isEmpty() ? odept : p.get("DEPT_CODE");
        if (deptName(odept, dept) == null) {
            return one("_FAIL_", "部门不属于该单位");
        }
        String name = p.get("USER_NAME");
        JsonObject u = new JsonObject();
        u.addProperty("USER_CODE", s.nextUserCode());
        u.addProperty("USER_LOGIN_NAME", phone);
        u.addProperty("PASSWORD", password);
        u.addProperty("USER_NAME", name == null || name.isEmpty() ? phone : name);
        u.addProperty("USER_POST", "WALKER");
        u.addProperty("ODEPT_CODE", odept);
        u.addProperty("DEPT_CODE", dept);
        s.users.add(u);
        s.verifiedPhones.remove(phone);
        System.out.println("[HTTP] registered " + phone + " as " + StubServer.str(u, "USER_CODE"));
        return one("_SUCCESS_", "注册成功");
    }

    // ---------------- line patrol ----------------

    /** Today's tasks of this walker: the data's plan tasks and the temporary tasks uploaded, with their key points. */
    private JsonObject taskList(JsonObject user) {
        String today = StubServer.format(StubServer.DAY, new Date());
        JsonArray list = new JsonArray();
        for (JsonObject t : s.tasks) {
            if (StubServer.str(t, "walkerId").equals(StubServer.str(user, "USER_CODE"))
                    && StubServer.str(t, "taskBeginTime").startsWith(today)) {
                list.add(t);
            }
        }
        if (list.size() == 0) {
            return msg("ERROR,没有分配任务");
        }
        JsonObject r = msg("OK");
        r.add("TASKS", list);
        return r;
    }

    private JsonObject task(JsonObject user, String taskId, int taskType) {
        for (JsonObject t : s.tasks) {
            if (StubServer.str(t, "taskId").equals(taskId) && t.get("taskType").getAsInt() == taskType
                    && StubServer.str(t, "walkerId").equals(StubServer.str(user, "USER_CODE"))) {
                return t;
            }
        }
        return null;
    }

    /** A temporary task: created on its first upload, updated (e.g. its end time) on the next ones. */
    private JsonObject uploadTempTask(JsonObject user, Map<String, String> p) {
        String taskId = p.get("taskId");
        if (taskId == null || taskId.isEmpty() || p.get("taskName") == null || p.get("taskName").isEmpty()) {
            return msg("ERROR,任务编号和名称不能为空");
        }
        JsonObject t = task(user, taskId, 1);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("taskId", taskId);
            t.addProperty("walkerId", StubServer.str(user, "USER_CODE"));
            t.addProperty("taskType", 1);
            t.add("keyPoints", new JsonArray());
            s.tasks.add(t);
        }
        t.addProperty("taskName", p.get("taskName"));
        t.addProperty("taskBeginTime", nz(p.get("taskBeginTime")));
        t.addProperty("taskEndTime", nz(p.get("taskEndTime")));
        t.addProperty("realBeginTime", nz(p.get("taskBeginTime")));
        t.addProperty("realEndTime", nz(p.get("taskEndTime")));
        t.addProperty("speedLimit", nz(p.get("speedLimit")));
        t.addProperty("bufferLimit", nz(p.get("bufferLimit")));
        t.addProperty("status", nz(p.get("status")));
        return msg("OK,taskId=" + taskId + ",上传成功");
    }

    /** {op:"MR_GPS_INFOS", datas:"[PathPointBo...]"}: each key point joins its temporary task's keyPoints. */
    private JsonObject uploadTempKeyPoints(JsonObject user, Map<String, String> p) {
        JsonArray ok = new JsonArray(), fail = new JsonArray();
        for (JsonElement e : JsonParser.parseString(p.get("datas")).getAsJsonArray()) {
            JsonObject pt = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("TASK_ID", pt.get("taskRecordId"));
            item.add("KEYPOINT_ID", pt.get("keyPointId"));
            JsonObject t = task(user, StubServer.str(pt, "taskRecordId"), 1);
            boolean plan = t == null;
            if (plan) {
                t = task(user, StubServer.str(pt, "taskRecordId"), 0);   // a plan task's key point passed
            }
            JsonArray kps = t == null ? null : t.getAsJsonArray("keyPoints");
            if (t == null || plan && !contains(kps, "id", StubServer.str(pt, "keyPointId"))) {
                item.addProperty("_ERROR_", t == null ? "任务不存在" : "关键点不存在");
                fail.add(item);
                continue;
            }
            if (plan) {
                s.stored(StubServer.TEMP_KEY_POINTS).add(pt);
            } else if (!contains(kps, "id", StubServer.str(pt, "keyPointId"))) {
                JsonObject kp = new JsonObject();
                kp.add("id", pt.get("keyPointId"));
                kp.addProperty("orderNum", kps.size() + 1);
                kp.add("keyLongitude", pt.get("lon"));
                kp.add("keyLatitude", pt.get("lat"));
                kp.add("pointName", pt.get("pointName"));
                kp.add("time", pt.get("time"));
                kps.add(kp);
                s.stored(StubServer.TEMP_KEY_POINTS).add(pt);
            }
            item.addProperty("_MSG_", "OK");
            ok.add(item);
        }
        JsonObject r = msg("OK");
        r.add("_SUCCESS_", ok);
        r.add("_FAIL_", fail);
        return r;
    }

    /** The walker's start and end of a plan task (status 1 = all key points passed). */
    private JsonObject uploadPlanTask(JsonObject user, Map<String, String> p) {
        JsonObject t = task(user, p.get("taskId"), 0);
        if (t == null) {
            return msg("ERROR,任务不存在");
        }
        t.addProperty("realBeginTime", nz(p.get("realStartTime")));
        t.addProperty("realEndTime", nz(p.get("realEndTime")));
        t.addProperty("status", p.get("status"));
        s.stored(StubServer.PLAN_TASKS).add(withUser(p, user));
        return msg("OK");
    }

    private JsonObject eventType() {
        JsonObject r = msg("");
        r.add("ITEM", s.data.get("eventTypes"));
        return r;
    }

    private JsonObject uploadEvent(JsonObject user, Map<String, String> p) {
        if (s.findStored(StubServer.EVENTS, "id", p.get("id")) != null) {
            return msg("ERROR,重复上传事件");
        }
        if (p.get("eventType") == null || p.get("eventType").isEmpty()) {
            return msg("ERROR,事件类型不能为空");
        }
        s.stored(StubServer.EVENTS).add(withUser(p, user));
        return msg("OK");
    }

    private JsonObject uploadIdea(JsonObject user, Map<String, String> p) {
        if (p.get("IDEA") == null || p.get("IDEA").trim().isEmpty()) {
            return msg("ERROR,意见内容不能为空");
        }
        return store(StubServer.IDEAS, "IDEA_ID", user, p);
    }

    /** Stores an upload by its id; a repeated id replaces the earlier one. */
    private JsonObject store(String kind, String idKey, JsonObject user, Map<String, String> p) {
        if (p.get(idKey) == null || p.get(idKey).isEmpty()) {
            return msg("ERROR," + idKey + "不能为空");
        }
        s.stored(kind).remove(s.findStored(kind, idKey, p.get(idKey)));
        s.stored(kind).add(withUser(p, user));
        return msg("OK");
    }

    // ---------------- station ----------------

    private JsonObject planList(JsonObject user, Map<String, String> p) {
        long since = syncTime(p.get("lastSyncTime"));
        JsonArray list = new JsonArray();
        boolean any = false;
        for (JsonElement e : s.data.getAsJsonArray("plans")) {
            JsonObject plan = e.getAsJsonObject();
            if (StubServer.str(plan, "USER_CODE").equals(StubServer.str(user, "USER_CODE"))) {
                any = true;
                if (s.loadTime > since) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[] {"ID", "PLAN_NAME", "END_TIME", "FREQUENCY", "STATUS", "keyPoints"}) {
                        o.add(k, plan.get(k));
                    }
                    list.add(o);
                }
            }
        }
        if (!any) {
            return msg("ERROR,没有数据");
        }
        JsonObject r = msg("OK");
        r.add("PLANS", list);
        return r;
    }

    private JsonObject deviceList(JsonObject user, Map<String, String> p) {
        long since = syncTime(p.get("lastSyncTime"));
        JsonArray list = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (StubServer.str(d, "ODEPT_CODE").equals(StubServer.str(user, "ODEPT_CODE")) && s.loadTime > since) {
                list.add(d);
            }
        }
        JsonObject r = msg("OK");
        r.add("devices", list);
        return r;
    }

    /** {TASKLISTS:"[task...]"}: each station task record is stored if its plan is the walker's. */
    private JsonObject uploadTaskRecord(JsonObject user, Map<String, String> p) {
        JsonArray ok = new JsonArray(), err = new JsonArray();
        for (JsonElement e : JsonParser.parseString(p.get("TASKLISTS")).getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("TASK_ID", t.get("TASK_ID"));
            if (!ownPlan(user, StubServer.str(t, "PLAN_ID"))) {
                item.addProperty("_MSG_", "计划不存在");
                err.add(item);
                continue;
            }
            t.addProperty("USER_CODE", StubServer.str(user, "USER_CODE"));
            s.stored(StubServer.STATION_TASKS).remove(s.findStored(StubServer.STATION_TASKS, "TASK_ID", StubServer.str(t, "TASK_ID")));
            s.stored(StubServer.STATION_TASKS).add(t);
            ok.add(item);
        }
        JsonObject r = msg("OK");
        r.add("_SUCCESS_", ok);
        r.add("_ERROR_", err);
        return r;
    }

    private boolean ownPlan(JsonObject user, String planId) {
        for (JsonElement e : s.data.getAsJsonArray("plans")) {
            JsonObject plan = e.getAsJsonObject();
            if (StubServer.str(plan, "ID").equals(planId)
                    && StubServer.str(plan, "USER_CODE").equals(StubServer.str(user, "USER_CODE"))) {
                return true;
            }
        }
        return false;
    }

    /** The last sync time sent by the app (getTimeSSS text or millis); none or unreadable = everything. */
    private static long syncTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return Long.MIN_VALUE;
        }
        if (text.trim().matches("\\d{10,}")) {
            return Long.parseLong(text.trim());
        }
        for (String f : SYNC_TIME_FORMATS) {
            try {
                return new SimpleDateFormat(f).parse(text.trim()).getTime();
            } catch (ParseException e) {
                // 下一种格式
            }
        }
        return Long.MIN_VALUE;
    }

    // ---------------- photos (multipart, FileUploadUtil) ----------------

    private JsonObject uploadPhoto(HttpExchange ex, String ctype, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        byte[][] file = new byte[1][];
        String[] fileName = new String[1];
        multipart(ctype, body, fields, file, fileName);
        synchronized (s) {
            JsonObject user = userOf(ex);
            if (user == null) {
                return msg("ERROR,401");
            }
            if (file[0] == null || file[0].length == 0) {
                return msg("ERROR,没有收到文件");
            }
            String id = fields.get("id") == null || fields.get("id").isEmpty() ? UUID.randomUUID().toString() : fields.get("id");
            fields.put("id", id);
            JsonObject photo = withUser(fields, user);
            photo.addProperty("FILE_NAME", fileName[0]);
            photo.addProperty("FILE_SIZE", file[0].length);
            s.stored(StubServer.PHOTOS).remove(s.findStored(StubServer.PHOTOS, "id", id));
            s.stored(StubServer.PHOTOS).add(photo);
            JsonObject r = msg("OK");
            r.addProperty("FILE_ID", id);
            return r;
        }
    }

    /** Splits a multipart/form-data body into its text fields and its one file part. */
    private static void multipart(String ctype, byte[] body, Map<String, String> fields, byte[][] file, String[] fileName) {
        String boundary = "--" + ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);   // 1 char = 1 byte, to cut the file exactly
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, head);
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fname = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fname.find()) {
                fileName[0] = new String(fname.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                file[0] = content;
            } else if (name.find()) {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------- helpers ----------------

    private static JsonObject withUser(Map<String, String> p, JsonObject user) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        o.addProperty("UPLOAD_USER", StubServer.str(user, "USER_CODE"));
        return o;
    }

    private static boolean contains(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value != null && value.equals(StubServer.str(e.getAsJsonObject(), key))) {
                return true;
            }
        }
        return false;
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }

    private static JsonObject msg(String m) {
        return one("_MSG_", m);
    }

    private static JsonObject one(String key, String value) {
        JsonObject r = new JsonObject();
        r.addProperty(key, value);
        return r;
    }

    /** The request's parameters: a JSON object body, or a form body. */
    private static Map<String, String> params(byte[] body) {
        Map<String, String> p = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, JsonObject r) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
