/*
 * 替身服务器的实时 TCP 服务：代替产品后台的实时服务器（见 coreapi/tcp/TCPConnector）。
 * Stand-in for the product's real-time server. Each message is UTF-8 JSON behind a 4-byte big-endian length.
 * Only MR_LOGIN_VERIFY and MR_RELOGIN are answered (MR_RESPONSE_DATA {requestOP, param1}); the app reads nothing else.
 * A user is keyed by the login name the app sends as deviceNo; timeId is the phone's id, so a connection with the
 * same deviceNo and timeId is that same phone reconnecting, not "elsewhere".
 */
package ipsmart.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class TcpServer {

    private final ServerSocket server;
    private final List<Conn> conns = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();

    TcpServer(int port) throws IOException {
        server = new ServerSocket(port);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "stub-tcp-accept");
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    synchronized List<JsonObject> messages() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages) {
            list.add(m.deepCopy());
        }
        return list;
    }

    synchronized List<JsonObject> sessions() {
        List<JsonObject> list = new ArrayList<>();
        for (Conn c : conns) {
            JsonObject o = new JsonObject();
            o.addProperty("deviceNo", c.deviceNo);
            o.addProperty("timeId", c.timeId);
            o.addProperty("walkerId", c.walkerId);
            o.addProperty("odeptId", c.odeptId);
            o.addProperty("loggedIn", c.loggedIn);
            o.addProperty("taskRecordId", c.taskRecordId);
            o.addProperty("taskState", c.taskState);
            o.add("points", c.points.deepCopy());
            o.add("events", c.events.deepCopy());
            list.add(o);
        }
        return list;
    }

    void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // 已关闭
        }
        synchronized (this) {
            for (Conn c : new ArrayList<>(conns)) {
                c.close();
            }
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Conn c = new Conn(server.accept());
                synchronized (this) {
                    conns.add(c);
                }
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        c.serve();
                    }
                }, "stub-tcp-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;   // 服务器已关闭
            }
        }
    }

    /** 0: the user is on no other phone; 1: another phone has a task under way (refused); 2: another phone is idle. */
    private String verdict(Conn self, String deviceNo, String timeId) {
        String v = "0";
        for (Conn c : elsewhere(self, deviceNo, timeId)) {
            v = c.busy() ? "1" : "2";
            if (v.equals("1")) {
                break;
            }
        }
        return v;
    }

    private List<Conn> elsewhere(Conn self, String deviceNo, String timeId) {
        List<Conn> list = new ArrayList<>();
        for (Conn c : conns) {
            if (c != self && c.loggedIn && c.deviceNo != null && c.deviceNo.equals(deviceNo)
                    && (c.timeId == null ? timeId != null : !c.timeId.equals(timeId))) {
                list.add(c);
            }
        }
        return list;
    }

    /** This connection becomes the user's: the same phone's stale connections and idle other phones go offline. */
    private void logIn(Conn self, JsonObject m) {
        self.deviceNo = str(m, "deviceNo");
        self.timeId = str(m, "timeId");
        self.walkerId = str(m, "walkerId");
        self.odeptId = str(m, "odeptId");
        self.loggedIn = true;
        for (Conn c : new ArrayList<>(conns)) {
            if (c != self && c.loggedIn && self.deviceNo != null && self.deviceNo.equals(c.deviceNo)) {
                boolean samePhone = c.timeId == null ? self.timeId == null : c.timeId.equals(self.timeId);
                if (samePhone && !self.busy()) {   // 同一手机重连：接着它的任务
                    self.taskRecordId = c.taskRecordId;
                    self.taskState = c.taskState;
                }
                if (samePhone || !c.busy()) {
                    System.out.println("[TCP] offline " + c.deviceNo + " (" + c.timeId + ")");
                    c.close();
                }
            }
        }
    }

    /** Handles one message; returns the reply, or null when none is due. */
    private synchronized JsonObject take(Conn c, JsonObject m) {
        messages.add(m);
        String op = str(m, "op");
        String text = m.toString();
        System.out.println("[TCP] " + op + " " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
        switch (String.valueOf(op)) {
            case "MR_LOGIN_VERIFY":
                c.verified = verdict(c, str(m, "deviceNo"), str(m, "timeId"));
                return response(op, c.verified);
            case "MR_RELOGIN": {
                // "2" takes over only after the login screen's check said "2" on this connection (the user chose to
                // log in here); a phone that was replaced and reconnects gets "2" and stays out (app: multipleLogin)
                String v = verdict(c, str(m, "deviceNo"), str(m, "timeId"));
                if (v.equals("0") || v.equals("2") && "2".equals(c.verified)) {
                    int status = m.has("taskStatus") ? m.get("taskStatus").getAsInt() : 0;   // 0 准备 1 巡检中 2 暂停
                    if (status != 0) {
                        c.taskState = status == 1 ? "running" : "paused";
                    }
                    logIn(c, m);
                }
                return response(op, v);
            }
            case "MR_LOGIN":
                logIn(c, m);
                return null;
            case "MR_LOGOUT":
                c.loggedIn = false;
                return null;
            case "MR_TASK_START":
            case "MR_TASK_RESUME":
                c.taskRecordId = str(m, "taskRecordId");
                c.taskState = "running";
                return null;
            case "MR_TASK_PAUSE":
                c.taskState = "paused";
                return null;
            case "MR_TASK_STOP":
                c.taskRecordId = null;
                c.taskState = "stopped";
                return null;
            case "MR_GPS_INFOS":
                c.points.addAll(m.getAsJsonArray("data"));
                return null;
            case "MR_EVENT_NOTIFY":
                c.events.add(m);
                return null;
            default:
                return null;
        }
    }

    private static JsonObject response(String requestOp, String param1) {
        JsonObject r = new JsonObject();
        r.addProperty("op", "MR_RESPONSE_DATA");
        r.addProperty("requestOP", requestOp);
        r.addProperty("param1", param1);
        return r;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** One client connection (one thread) and what it has told the server. */
    private final class Conn {
        final Socket socket;
        String deviceNo, timeId, walkerId, odeptId, taskRecordId, taskState, verified;
        boolean loggedIn;
        final JsonArray points = new JsonArray();
        final JsonArray events = new JsonArray();

        Conn(Socket socket) {
            this.socket = socket;
        }

        /** A patrol task is under way on this phone (started or paused, not stopped). */
        boolean busy() {
            return "running".equals(taskState) || "paused".equals(taskState);
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    JsonObject reply = take(this, JsonParser.parseString(new String(frame, StandardCharsets.UTF_8)).getAsJsonObject());
                    if (reply != null) {
                        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
                        out.writeInt(bytes.length);
                        out.write(bytes);
                        out.flush();
                    }
                }
            } catch (IOException | RuntimeException e) {
                // 连接断开（或报文无法解析）：此连接下线
            } finally {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // 已关闭
            }
            synchronized (TcpServer.this) {
                conns.remove(this);
            }
        }
    }
}
