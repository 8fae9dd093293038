/*
 * Stand-in for the mesh router device, not the real firmware. The tests and the start command run it in place of
 * the router: an HTTP server on 127.0.0.1 that keeps the state of router-seed.json in memory and answers the app's
 * wire protocol. Seed admin account "admin", password "admin1234".
 */
package routerstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class RouterStandIn {
    private static final String[] WIFI = {"name24g", "password24g", "disable_wifi_24", "name5g", "password5g",
            "disable_wifi_5", "prefer_5g"};
    private static final String[] GUEST_WIFI = {"name24g", "password24g", "disable_wifi_24", "on_duration_24",
            "name5g", "password5g", "disable_wifi_5", "on_duration_5"};
    private static final String[] RESTART = {"start_h", "start_m", "repeat_day", "enable_restart"};
    private static final String DAYS = "-1|[0-6](,[0-6])*";
    private static final String IP = "((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)";
    private static final long MAX_SPEEDTEST_BYTES = 50L * 1024 * 1024;

    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private JsonObject state = seed();

    /** An error reply: the HTTP status and the error_code. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String code) {
            super(code);
            this.status = status;
        }
    }

    private RouterStandIn(HttpServer server) {
        this.server = server;
    }

    public static RouterStandIn start(int port) {
        try {
            RouterStandIn router = new RouterStandIn(
                    HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
            for (String path : new String[]{"/fcloud/1.0/file", "/fcloud/1.0/router",
                    "/remotectrl/rctrl/user/client_rctrl_request.do"}) {
                router.server.createContext(path, router::answer);
            }
            router.server.createContext("/speedtest", RouterStandIn::speedtest);
            router.server.start();
            return router;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String entry() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        RouterStandIn router = start(args.length > 0 ? Integer.parseInt(args[0]) : 1025);
        System.out.println("Router stand-in at " + router.entry());
    }

    private static JsonObject seed() {
        InputStream resource = RouterStandIn.class.getResourceAsStream("router-seed.json");
        try (InputStream in = resource != null ? resource : Files.newInputStream(Paths.get("stubs/routerstub/router-seed.json"))) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void speedtest(HttpExchange exchange) throws IOException {
        long bytes = -1;
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            if (pair.matches("bytes=\\d{1,12}")) bytes = Long.parseLong(pair.substring(6));
        }
        if (bytes < 0 || bytes > MAX_SPEEDTEST_BYTES) {
            send(exchange, 400, error("4"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes == 0 ? -1 : bytes);
        byte[] chunk = new byte[64 * 1024];
        try (OutputStream out = exchange.getResponseBody()) {
            for (long left = bytes; left > 0; left -= chunk.length) {
                out.write(chunk, 0, (int) Math.min(left, chunk.length));
            }
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        JsonObject reply;
        int status = 200;
        try {
            if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals("/fcloud/1.0/router")) {
                reply = copy(obj("restart"), new JsonObject(), RESTART);
            } else {
                try (InputStream in = exchange.getRequestBody()) {
                    reply = dispatch(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject());
                }
            }
        } catch (Fail f) {
            status = f.status;
            reply = error(f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            reply = error("4");
        }
        send(exchange, status, reply);
    }

    private static JsonObject error(String code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", code);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject dispatch(JsonObject req) {
        String method = opt(req, "method");
        JsonObject out = new JsonObject();
        JsonObject root = root();
        if (method.equals("discovery")) {
            return copy(root, out, "device_name", "mac_address");
        }
        if (method.equals("login")) {
            JsonObject admin = obj("admin");
            if (!opt(req, "account").equals(str(admin, "account")) || !opt(req, "password").equals(str(admin, "password"))) {
                throw new Fail(400, "31021");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            out.addProperty("access_token", token);
            return out;
        }
        if (!tokens.contains(opt(req, "access_token"))) {
            throw new Fail(401, "31221");
        }
        switch (method) {
            case "logout":
                tokens.remove(opt(req, "access_token"));
                break;
            case "admin_passwd_change": {
                String account = opt(req, "account"), password = opt(req, "password");
                check(account.isEmpty() || account.length() >= 5);
                check(password.isEmpty() || password.length() >= 8);
                if (!account.isEmpty()) obj("admin").addProperty("account", account);
                if (!password.isEmpty()) obj("admin").addProperty("password", password);
                break;
            }
            case "getCurrentMeshTop":
                copy(root, out, "device_name", "mac_address", "ip_addr", "role");
                out.add("list", children(str(root, "mac_address")));
                break;
            case "getMeshInfo": {
                JsonObject node = node(need(req, "mac_address"));
                copy(node, out, "device_name", "mac_address", "ip_addr", "rssi", "role", "backhaul");
                JsonArray list = new JsonArray();
                for (JsonElement t : arr("terminals")) {
                    if (str(t, "at").equals(str(node, "mac_address"))) list.add(terminal(t, false));
                }
                out.addProperty("terminal_count", String.valueOf(list.size()));
                out.add("list", list);
                break;
            }
            case "modifyMesh": {
                JsonObject node = node(need(req, "mac_address"));
                String name = opt(req, "device_name"), role = opt(req, "role"), backhaul = opt(req, "backhaul");
                check(role.matches("[012]?") && backhaul.matches("[012]?"));
                if (!name.isEmpty()) node.addProperty("device_name", name);
                if (!role.isEmpty()) node.addProperty("role", role);
                if (!backhaul.isEmpty()) node.addProperty("backhaul", backhaul);
                break;
            }
            case "deleteMesh": {
                JsonObject node = node(need(req, "mac_address"));
                check(node != root);
                Set<String> gone = new HashSet<>();
                subtree(str(node, "mac_address"), gone);
                arr("nodes").asList().removeIf(n -> gone.contains(str(n, "mac_address")));
                for (String list : new String[]{"terminals", "blacklist"}) {
                    for (JsonElement t : arr(list)) {
                        if (gone.contains(str(t, "at"))) t.getAsJsonObject().add("at", root.get("mac_address"));
                    }
                }
                break;
            }
            case "addMesh": {
                String sn = need(req, "sn");
                int h = sn.hashCode();
                String mac = String.format("02:5A:%02X:%02X:%02X:%02X", h >>> 24, (h >> 16) & 255, (h >> 8) & 255, h & 255);
                check(!sn.isEmpty() && find(arr("nodes"), "mac_address", mac) == null);
                JsonObject node = new JsonObject();
                node.addProperty("device_name", "Node " + sn.substring(Math.max(0, sn.length() - 4)));
                node.addProperty("mac_address", mac);
                node.addProperty("ip_addr", "192.168.10." + (10 + arr("nodes").size()));
                node.add("parent", root.get("mac_address"));
                for (String[] kv : new String[][]{{"status", "0"}, {"role", "2"}, {"backhaul", "1"}, {"rssi", "50"},
                        {"signal_24", "0"}, {"signal_5", "0"}}) {
                    node.addProperty(kv[0], kv[1]);
                }
                arr("nodes").add(node);
                break;
            }
            case "getTerminalList":
            case "get_blacklist": {
                boolean black = method.equals("get_blacklist");
                JsonArray list = new JsonArray();
                for (JsonElement t : arr(black ? "blacklist" : "terminals")) list.add(terminal(t, black));
                out.add("list", list);
                break;
            }
            case "set_blacklist": {
                String enable = need(req, "enable");
                check(enable.matches("[01]"));
                JsonArray from = arr(enable.equals("1") ? "terminals" : "blacklist");
                JsonObject t = found(find(from, "mac_address", need(req, "mac_address")));
                from.remove(t);
                arr(enable.equals("1") ? "blacklist" : "terminals").add(t);
                break;
            }
            case "set_terminal_qos": {
                JsonObject t = found(find(arr("terminals"), "mac_address", need(req, "mac_address")));
                String up = num(req, "UpSpeed", 0, 1024000), down = num(req, "DownSpeed", 0, 1024000);
                t.addProperty("UpSpeed", up);
                t.addProperty("DownSpeed", down);
                break;
            }
            case "get_led_status":
                out.add("led_status", state.get("led_status"));
                break;
            case "led_control": {
                String close = need(req, "close_led");
                check(close.matches("[01]"));
                state.addProperty("led_status", close);
                out.addProperty("close_led", close);
                break;
            }
            case "wifi_info":
                copy(obj("wifi"), out, WIFI);
                break;
            case "wifi_config":
                put(req, obj("wifi"), WIFI);
                break;
            case "get_wifi_signal":
                copy(node(need(req, "mac")), out, "signal_24", "signal_5");
                break;
            case "set_wifi_signal": {
                JsonObject node = node(need(req, "mac"));
                String s24 = opt(req, "signal_24"), s5 = opt(req, "signal_5");
                check(s24.matches("[012]?") && s5.matches("[012]?"));
                if (!s24.isEmpty()) node.addProperty("signal_24", s24);
                if (!s5.isEmpty()) node.addProperty("signal_5", s5);
                break;
            }
            case "get_wifi_timer_list": {
                out.add("enable_wifi", obj("wifi_timer").get("enable_wifi"));
                JsonArray list = new JsonArray();
                for (JsonElement item : timers()) {
                    JsonObject o = item.getAsJsonObject().deepCopy();
                    o.addProperty("countdown_m", countdown(o));
                    list.add(o);
                }
                out.add("list", list);
                break;
            }
            case "wifi_timer_enable_set": {
                String enable = need(req, "enable_wifi");
                check(enable.matches("[01]"));
                obj("wifi_timer").addProperty("enable_wifi", enable);
                break;
            }
            case "add_wifi_timer_item": {
                JsonObject fields = timer(req), item = new JsonObject();
                int id = 0;
                for (JsonElement t : timers()) id = Math.max(id, Integer.parseInt(str(t, "id")));
                item.addProperty("id", String.valueOf(id + 1));
                fields.entrySet().forEach(e -> item.add(e.getKey(), e.getValue()));
                timers().add(item);
                break;
            }
            case "modify_wifi_timer_item": {
                JsonObject item = found(find(timers(), "id", need(req, "id")));
                timer(req).entrySet().forEach(e -> item.add(e.getKey(), e.getValue()));
                break;
            }
            case "delete_wifi_timer_item":
                timers().remove(found(find(timers(), "id", need(req, "id"))));
                break;
            case "get_visitor_wifi":
                copy(obj("guest_wifi"), out, GUEST_WIFI);
                break;
            case "set_visitor_wifi":
                put(req, obj("guest_wifi"), GUEST_WIFI);
                break;
            case "get_restart_time":
                copy(obj("restart"), out, RESTART);
                break;
            case "set_restart_time":
                num(req, "start_h", 0, 23);
                num(req, "start_m", 0, 59);
                check(need(req, "repeat_day").matches(DAYS) && need(req, "enable_restart").matches("[01]"));
                put(req, obj("restart"), RESTART);
                break;
            case "network_info":
                out = obj("wan").deepCopy();
                out.add("lan_gateway", obj("lan").get("ip_address"));
                break;
            case "dial_config": {
                String[] values = {opt(req, "is_defined_dns"), need(req, "account"), need(req, "password"),
                        ipOrEmpty(req, "defined_dns"), ipOrEmpty(req, "defined_dns_b")};
                set(obj("wan"), new String[]{"is_defined_dns", "account", "password", "defined_dns", "defined_dns_b"},
                        values, "0");
                break;
            }
            case "dynamicip_config": {
                String[] values = {opt(req, "is_defined_dns"), ipOrEmpty(req, "defined_dns"), ipOrEmpty(req, "defined_dns_b")};
                set(obj("wan"), new String[]{"is_defined_dns_dhcp", "defined_dns_dhcp", "defined_dns_b_dhcp"}, values, "1");
                break;
            }
            case "staticip_config": {
                String[] values = {ip(req, "ip_address"), ip(req, "subnet_mask"), ip(req, "default_gateway"),
                        ipOrEmpty(req, "dns"), ipOrEmpty(req, "dns_b")};
                set(obj("wan"), new String[]{"ip_address", "subnet_mask", "default_gateway", "dns", "dns_b"}, values, "2");
                break;
            }
            case "lan_info":
                copy(obj("lan"), out, "ip_address", "dhcp_enable", "dhcp_start", "dhcp_end", "dhcp_lease");
                break;
            case "lan_config": {
                String[] values = {ip(req, "ip_address"), need(req, "dhcp_enable"), ip(req, "dhcp_start"),
                        ip(req, "dhcp_end"), num(req, "dhcp_lease", 1, 168)};
                check(values[1].matches("[01]"));
                String[] keys = {"ip_address", "dhcp_enable", "dhcp_start", "dhcp_end", "dhcp_lease"};
                for (int i = 0; i < keys.length; i++) obj("lan").addProperty(keys[i], values[i]);
                break;
            }
            case "restore":
                state = seed();
                break;
            case "restart":
                break;
            default:
                throw new Fail(400, "3");
        }
        return out;
    }

    /** Minutes until the timer item next starts, "0" while it runs, "" when it is disabled. */
    private static String countdown(JsonObject item) {
        if (!"1".equals(str(item, "enable"))) return "";
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        int start = Integer.parseInt(str(item, "start_h")) * 60 + Integer.parseInt(str(item, "start_m"));
        int end = Integer.parseInt(str(item, "end_h")) * 60 + Integer.parseInt(str(item, "end_m"));
        String days = str(item, "repeat_day");
        long next = Long.MAX_VALUE;
        for (int d = -1; d <= 7; d++) {
            LocalDateTime from = now.toLocalDate().plusDays(d).atStartOfDay().plusMinutes(start);
            if (!days.equals("-1") && !Arrays.asList(days.split(",")).contains(String.valueOf(from.getDayOfWeek().getValue() % 7))) {
                continue;
            }
            if (!now.isBefore(from) && !now.isAfter(from.plusMinutes((end - start + 1440) % 1440))) return "0";
            if (from.isAfter(now)) next = Math.min(next, ChronoUnit.MINUTES.between(now, from));
        }
        return String.valueOf(next);
    }

    private JsonObject timer(JsonObject req) {
        JsonObject item = new JsonObject();
        item.addProperty("enable", need(req, "enable"));
        item.addProperty("start_h", num(req, "start_h", 0, 23));
        item.addProperty("start_m", num(req, "start_m", 0, 59));
        item.addProperty("end_h", num(req, "end_h", 0, 23));
        item.addProperty("end_m", num(req, "end_m", 0, 59));
        item.addProperty("repeat_day", need(req, "repeat_day"));
        check(str(item, "enable").matches("[01]") && str(item, "repeat_day").matches(DAYS));
        return item;
    }

    private JsonArray children(String mac) {
        JsonArray list = new JsonArray();
        for (JsonElement n : arr("nodes")) {
            if (!str(n, "parent").equals(mac)) continue;
            JsonObject node = n.getAsJsonObject(), o = copy(node, new JsonObject(), "device_name", "mac_address", "status");
            if (node.has("rssi")) o.add("child_rssi", node.get("rssi"));
            o.addProperty("child_band", "0".equals(str(node, "backhaul")) ? "ETH" : "2".equals(str(node, "backhaul")) ? "RF5G" : "RF22");
            o.add("list", children(str(node, "mac_address")));
            list.add(o);
        }
        return list;
    }

    private void subtree(String mac, Set<String> into) {
        into.add(mac);
        for (JsonElement n : arr("nodes")) {
            if (str(n, "parent").equals(mac)) subtree(str(n, "mac_address"), into);
        }
    }

    private JsonObject terminal(JsonElement stored, boolean black) {
        JsonObject t = stored.getAsJsonObject().deepCopy();
        JsonObject node = node(t.remove("at").getAsString());
        t.addProperty("node", node == root() ? "1" : "2");
        t.add("ap_name", node.get("device_name"));
        t.addProperty("black", black);
        return t;
    }

    private JsonObject root() {
        return find(arr("nodes"), "parent", "");
    }

    private JsonObject node(String mac) {
        for (JsonElement n : arr("nodes")) {
            if (str(n, "mac_address").equalsIgnoreCase(mac)) return n.getAsJsonObject();
        }
        throw new Fail(400, "4");
    }

    private JsonArray timers() {
        return obj("wifi_timer").getAsJsonArray("list");
    }

    private JsonObject obj(String key) {
        return state.getAsJsonObject(key);
    }

    private JsonArray arr(String key) {
        return state.getAsJsonArray(key);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e, key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject found(JsonObject o) {
        check(o != null);
        return o;
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k)) to.add(k, from.get(k));
        }
        return to;
    }

    /** Sets each key from the request, all of which must be present. */
    private static void put(JsonObject req, JsonObject to, String... keys) {
        for (String k : keys) need(req, k);
        for (String k : keys) to.addProperty(k, need(req, k));
    }

    /** Sets the WAN fields and its network_type. */
    private static void set(JsonObject wan, String[] keys, String[] values, String type) {
        wan.addProperty("network_type", type);
        for (int i = 0; i < keys.length; i++) wan.addProperty(keys[i], values[i]);
    }

    private static void check(boolean ok) {
        if (!ok) throw new Fail(400, "4");
    }

    private static String opt(JsonObject req, String key) {
        return str(req, key);
    }

    private static String need(JsonObject req, String key) {
        check(req.has(key) && !req.get(key).isJsonNull());
        return req.get(key).getAsString();
    }

    private static String num(JsonObject req, String key, int min, int max) {
        String text = need(req, key);
        check(text.matches("\\d{1,9}") && Integer.parseInt(text) >= min && Integer.parseInt(text) <= max);
        return String.valueOf(Integer.parseInt(text));
    }

    private static String ip(JsonObject req, String key) {
        String text = need(req, key);
        check(text.matches(IP));
        return text;
    }

    private static String ipOrEmpty(JsonObject req, String key) {
        String text = opt(req, key);
        check(text.isEmpty() || text.matches(IP));
        return text;
    }
}
