/*
 * Stand-in for the fleet server that the app talks to (the real one can't be had here).
 * A small HTTP server on 127.0.0.1 at a free port, keeping its data in memory (db), seeded from
 * stubs/server/seed.json. It serves, at the root: info.json (app version), auth/key (login),
 * users/logout, device_tokens/register, units, units/{id}, installations/status/{unit},
 * updates/details/{unit}, alarm_presets, fences/lists, alarms/unit/key/{unit}/{key}, alarms/batch,
 * reports/journey_columns/{unit}, reports/{type} (a one-page PDF), definitions,
 * installations/{unit}, installations/add_files/{id}, installations/check/{unit}, and the unit
 * image (images/*.png, a solid placeholder). Every call but info.json, auth/key and the image
 * must carry hash and key as the app's AuthInterceptor signs them; else HTTP 401.
 * Calls add what they received to db (device_tokens, alarms, installations, installation_files,
 * checks, reports, requests), so tests can read it.
 */
package fleetserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FleetServer {

    public static final String SEED = "stubs/server/seed.json";

    /** The data: the seed, changed by the calls. Lock it (synchronized (db)) to read it while the server runs. */
    public final JSONObject db;
    private final HttpServer http;

    private FleetServer(JSONObject db) throws IOException {
        this.db = db;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Loads the seed (path relative to the project folder) and starts the server. */
    public static FleetServer start() throws IOException {
        try {
            JSONObject db = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
            JSONObject series = db.optJSONObject("unit_series");
            if (series != null) {
                for (int i = 0; i < series.getInt("count"); i++) {
                    String n = String.valueOf(series.getInt("first") + i);
                    db.getJSONArray("units").put(new JSONObject(series.getJSONObject("template").toString().replace("{n}", n)));
                }
            }
            FleetServer server = new FleetServer(db);
            server.http.start();
            return server;
        } catch (JSONException e) {
            throw new IOException("Bad seed " + SEED, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + "/" + path;
    }

    // ---- HTTP ----

    private static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String disposition;
        byte[] body;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (db) {
                r = route(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
        } catch (Exception e) {
            r = json(500, e.toString(), null);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.disposition != null) {
            ex.getResponseHeaders().set("Content-Disposition", r.disposition);
        }
        ex.sendResponseHeaders(r.status, r.body.length);
        ex.getResponseBody().write(r.body);
        ex.close();
    }

    private static Reply json(int status, String message, Object data) {
        Reply r = new Reply();
        r.status = status;
        try {
            JSONObject o = new JSONObject().put("message", message);
            if (data != null) {
                o.put("data", data);
            }
            r.body = o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    private static Reply ok(Object data) {
        return json(200, "OK", data);
    }

    private Reply route(String method, URI uri, String contentType, byte[] body) throws Exception {
        String path = uri.getPath().substring(1);
        Map<String, String> q = query(uri.getRawQuery());
        String[] p = path.split("/");
        boolean get = method.equals("GET"), post = method.equals("POST");
        JSONObject params = new JSONObject();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!e.getKey().equals("hash") && !e.getKey().equals("key")) {
                params.put(e.getKey(), e.getValue());
            }
        }
        db.getJSONArray("requests").put(new JSONObject().put("method", method).put("path", path).put("query", params));

        if (get && path.equals("info.json")) {
            Reply r = new Reply();
            r.body = new JSONObject().put("version", new JSONObject().put("android_planner", db.getString("version")))
                    .toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }
        if (get && p[0].equals("images") && path.endsWith(".png")) {
            Reply r = new Reply();
            r.type = "image/png";
            r.body = png(96, 64, 0x5C6BC0);
            return r;
        }
        if (post && path.equals("auth/key")) {
            return login(q.get("device_id"), parseBody(contentType, body));
        }

        JSONObject user = signedUser(uri, q);
        if (user == null) {
            return json(401, "Unauthorized", null);
        }
        if (get && path.equals("users/logout")) {
            return ok(new JSONObject());
        }
        if (post && path.equals("device_tokens/register")) {
            JSONObject b = parseBody(contentType, body);
            JSONArray tokens = db.getJSONArray("device_tokens");
            for (int i = tokens.length() - 1; i >= 0; i--) {
                JSONObject t = tokens.getJSONObject(i);
                if (t.optString("user_id").equals(user.getString("id")) && t.optString("vendor_id").equals(b.optString("vendor_id"))) {
                    tokens.remove(i);
                }
            }
            tokens.put(new JSONObject().put("user_id", user.getString("id")).put("vendor_id", b.optString("vendor_id"))
                    .put("token", b.optString("token")).put("device_id", q.get("device_id")));
            return ok(new JSONObject());
        }
        if (get && path.equals("units")) {
            return units(q);
        }
        if (get && p.length == 2 && p[0].equals("units")) {
            JSONObject u = unit(p[1]);
            return u == null ? json(404, "Unit not found", null) : ok(new JSONObject().put("unit", unitReply(u, true)));
        }
        if (get && p.length == 3 && path.startsWith("installations/status/")) {
            JSONObject u = unit(p[2]);
            return u == null ? json(404, "Unit not found", null) : ok(new JSONObject().put("status", status(u)));
        }
        if (get && p.length == 3 && path.startsWith("updates/details/")) {
            JSONObject u = unit(p[2]);
            return u == null ? json(404, "Unit not found", null) : ok(new JSONObject().put("update", update(u)));
        }
        if (get && path.equals("alarm_presets")) {
            return ok(new JSONObject().put("presets", db.getJSONArray("presets")));
        }
        if (get && path.equals("fences/lists")) {
            return ok(new JSONObject().put("lists", db.getJSONObject("fences")));
        }
        if (get && p.length == 5 && path.startsWith("alarms/unit/key/")) {
            JSONObject a = alarm(p[3], p[4]);
            return ok(new JSONObject().put("alarm", a == null ? JSONObject.NULL : alarmReply(a)));
        }
        if (post && path.equals("alarms/batch")) {
            return saveAlarms(parseBody(contentType, body), user);
        }
        if (get && p.length == 3 && path.startsWith("reports/journey_columns/")) {
            JSONObject u = unit(p[2]);
            return u == null ? json(404, "Unit not found", null) : ok(new JSONObject().put("columns", columns(u)));
        }
        if (get && p.length == 2 && p[0].equals("reports") && db.getJSONObject("report_types").has(p[1])) {
            return report(p[1], q);
        }
        if (get && path.equals("definitions")) {
            return ok(new JSONObject().put("definitions", db.getJSONObject("definitions")));
        }
        if (post && p.length == 3 && path.startsWith("installations/add_files/")) {
            db.getJSONArray("installation_files").put(new JSONObject().put("installation_id", p[2]).put("query", params)
                    .put("received", parseBody(contentType, body)));
            return ok(new JSONObject());
        }
        if (post && p.length == 3 && path.startsWith("installations/check/")) {
            db.getJSONArray("checks").put(new JSONObject().put("unit_id", p[2]).put("user_id", user.getString("id"))
                    .put("query", params).put("received", parseBody(contentType, body)));
            return ok(new JSONObject());
        }
        if (post && p.length == 2 && p[0].equals("installations")) {
            JSONArray installations = db.getJSONArray("installations");
            int id = nextId(installations);
            installations.put(new JSONObject().put("id", id).put("unit_id", p[1]).put("user_id", user.getString("id"))
                    .put("query", params).put("received", parseBody(contentType, body)));
            return ok(new JSONObject().put("installation_id", String.valueOf(id)));
        }
        return json(404, "Not found", null);
    }

    // ---- Signing, as the app's AuthInterceptor does it ----

    private JSONObject signedUser(URI uri, Map<String, String> q) throws Exception {
        String raw = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        Matcher m = Pattern.compile("(?:^|&)hash=[^&]*&key=[^&]*$").matcher(raw);
        if (!m.find()) {
            return null;
        }
        String rest = raw.substring(0, m.start());
        String signed;
        try {
            signed = URLDecoder.decode(uri.getPath().substring(1) + (rest.isEmpty() ? "" : "?" + rest), "UTF-8");
        } catch (IllegalArgumentException e) {
            return null;
        }
        JSONArray users = db.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("public_key").equals(q.get("key"))) {
                return hmac(signed, u.getString("private_key")).equals(q.get("hash")) ? u : null;
            }
        }
        return null;
    }

    /** HMAC-SHA256 of data with key (both UTF-8), as lowercase hex. */
    public static String hmac(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- Calls ----

    private Reply login(String deviceId, JSONObject b) throws JSONException {
        if (deviceId == null || deviceId.isEmpty()) {
            return json(200, "Device id missing", new JSONObject());
        }
        JSONArray users = db.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("email").equalsIgnoreCase(b.optString("email")) && u.getString("password").equals(b.optString("password"))) {
                if (u.optBoolean("disabled")) {
                    return json(200, "User disabled", new JSONObject());
                }
                JSONObject data = new JSONObject(u.toString());
                data.remove("password");
                u.put("device_id", deviceId);
                return json(200, "Successfully authenticated.", data);
            }
        }
        return json(200, "Invalid email or password", new JSONObject());
    }

    private Reply units(Map<String, String> q) throws JSONException {
        String wildcard = q.getOrDefault("conditions[wildcard]", "").toLowerCase();
        String inactive = q.get("conditions[inactive]");
        String sort = q.getOrDefault("sort_field", "reference");
        List<JSONObject> found = new ArrayList<>();
        JSONArray units = db.getJSONArray("units");
        for (int i = 0; i < units.length(); i++) {
            JSONObject u = units.getJSONObject(i);
            boolean match = wildcard.isEmpty();
            for (String field : new String[]{"display_name", "reference", "plate"}) {
                match |= u.optString(field).toLowerCase().contains(wildcard);
            }
            if (match && (inactive == null || u.optBoolean("inactive") == inactive.equals("1"))) {
                found.add(u);
            }
        }
        found.sort((a, b) -> a.optString(sort).compareToIgnoreCase(b.optString(sort)));
        int limit = Integer.parseInt(q.getOrDefault("limit", "25"));
        int from = (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * limit;
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < Math.min(from + limit, found.size()); i++) {
            page.put(unitReply(found.get(i), false));
        }
        return ok(new JSONObject().put("units", page));
    }

    private JSONObject unit(String id) throws JSONException {
        return find(db.getJSONArray("units"), "id", id);
    }

    private static JSONObject find(JSONArray list, String field, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(field).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The unit's own fields plus Client, Branch, UnitDetail, and Sensor (single) or Update (list). */
    private JSONObject unitReply(JSONObject u, boolean single) throws JSONException {
        JSONObject o = new JSONObject(u.toString());
        for (String internal : new String[]{"sensors", "position", "reefer", "hanger", "truck", "image"}) {
            o.remove(internal);
        }
        o.put("hasReefer", u.has("reefer"));
        JSONObject client = find(db.getJSONArray("clients"), "id", u.optString("client_id"));
        JSONObject branch = find(db.getJSONArray("branches"), "id", u.optString("branch_id"));
        o.put("Client", client == null ? new JSONObject() : client);
        o.put("Branch", branch == null ? new JSONObject() : branch);
        JSONObject detail = new JSONObject(u.optJSONObject("UnitDetail") == null ? "{}" : u.getJSONObject("UnitDetail").toString());
        o.put("UnitDetail", detail.put("unit_id", u.getString("id")));
        if (single) {
            JSONObject sensors = new JSONObject();
            JSONArray list = u.optJSONArray("sensors");
            for (int i = 0; list != null && i < list.length(); i++) {
                sensors.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
            }
            o.put("Sensor", sensors);
        } else {
            JSONObject pos = u.optJSONObject("position");
            o.put("Update", new JSONObject().put("connected", u.has("hanger") || u.has("truck"))
                    .put("lat", pos == null ? "" : pos.optString("lat")).put("lng", pos == null ? "" : pos.optString("lng"))
                    .put("readable_location", pos == null ? "" : pos.optString("location")));
        }
        return o;
    }

    private static String connectedTo(JSONObject u) throws JSONException {
        return u.has("hanger") ? u.getJSONObject("hanger").getString("name") : u.has("truck") ? u.getString("truck") : null;
    }

    private static JSONArray hangerSensors(JSONObject u) {
        JSONObject hanger = u.optJSONObject("hanger");
        return hanger == null || hanger.optJSONArray("sensors") == null ? new JSONArray() : hanger.optJSONArray("sensors");
    }

    private static String ago(JSONObject pos, ZoneId zone, String pattern) {
        return ZonedDateTime.now(zone).minusMinutes(pos.optInt("age_minutes")).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** installations/status: timestamp in UTC "yyyy-MM-dd HH:mm:ss", or false when the unit never sent a position. */
    private static JSONObject status(JSONObject u) throws JSONException {
        JSONObject pos = u.optJSONObject("position");
        JSONObject s = new JSONObject();
        if (pos == null) {
            s.put("timestamp", false).put("gps", false).put("valid", false);
        } else {
            s.put("timestamp", ago(pos, ZoneOffset.UTC, "yyyy-MM-dd HH:mm:ss")).put("readable_location", pos.optString("location"))
                    .put("lat", pos.opt("lat")).put("lng", pos.opt("lng")).put("speed", pos.opt("speed")).put("idle", pos.opt("idle"))
                    .put("gps", pos.optBoolean("gps")).put("message", pos.opt("message")).put("valid", pos.optBoolean("valid"))
                    .put("connected_to", connectedTo(u));
        }
        return s.put("sensors", u.optJSONArray("sensors") == null ? new JSONArray() : u.getJSONArray("sensors"))
                .put("hanger_sensors", hangerSensors(u));
    }

    /** updates/details: false without a position; datetime "dd-MM-yyyy HH:mm" in this machine's zone (the app reads it so). */
    private Object update(JSONObject u) throws JSONException {
        JSONObject pos = u.optJSONObject("position");
        if (pos == null) {
            return false;
        }
        boolean truck = u.optString("type").equals("truck");
        String connected = connectedTo(u);
        JSONObject update = new JSONObject().put("location", pos.optString("location"))
                .put("datetime", ago(pos, ZoneId.systemDefault(), "dd-MM-yyyy HH:mm"))
                .put("lat", pos.opt("lat")).put("lng", pos.opt("lng")).put("speed", pos.opt("speed")).put("idle", pos.opt("idle"))
                .put("gps", pos.optBoolean("gps"))
                .put("truck", !truck && connected != null ? connected : (Object) false)
                .put("hanger", truck && connected != null ? connected : (Object) false);
        JSONObject unit = new JSONObject()
                .put("attachment_title", db.getJSONObject("definitions").getJSONObject("AttachmentType").optString(u.optString("attachment_type")))
                .put("image", u.opt("image"))
                .put("sensors", u.optJSONArray("sensors") == null ? new JSONArray() : u.getJSONArray("sensors"));
        JSONObject o = new JSONObject().put("update", update).put("unit", unit)
                .put("hanger", new JSONObject().put("sensors", hangerSensors(u)));
        if (u.has("reefer")) {
            o.put("reefer", u.getJSONObject("reefer"));
        }
        return o;
    }

    private JSONObject alarm(String unitId, String key) throws JSONException {
        JSONArray alarms = db.getJSONArray("alarms");
        for (int i = 0; i < alarms.length(); i++) {
            JSONObject a = alarms.getJSONObject(i);
            if (a.optString("unit_id").equals(unitId) && a.optString("key").equals(key)) {
                return a;
            }
        }
        return null;
    }

    /** A stored alarm as the app reads it: fence ids become FenceList, setpoint_N gives index N. */
    private JSONObject alarmReply(JSONObject a) throws JSONException {
        JSONObject o = new JSONObject(a.toString());
        JSONObject fences = db.getJSONObject("fences");
        JSONArray list = new JSONArray();
        for (String field : new String[]{"lists", "lists_allow", "lists_restrict"}) {
            JSONArray ids = a.optJSONArray(field);
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject fence = new JSONObject().put("id", ids.getString(i)).put("name", fences.optString(ids.getString(i)));
                if (!field.equals("lists")) {
                    fence.put("DoorAlarmsFenceList", new JSONObject().put("allow", field.equals("lists_allow")));
                }
                list.put(fence);
            }
        }
        if (list.length() > 0 || a.has("lists") || a.has("lists_allow")) {
            o.put("FenceList", list);
        }
        if (a.optString("key").startsWith("setpoint_")) {
            o.put("index", Integer.parseInt(a.getString("key").substring("setpoint_".length())));
        }
        return o;
    }

    /** alarms/batch: {"<Type>": [items]}; each item replaces the alarm of its unit and key. */
    private Reply saveAlarms(JSONObject b, JSONObject user) throws JSONException {
        List<String> types = List.of("TemperatureAlarm", "DoorAlarm", "BooleanAlarm", "GeofenceAlarm", "IdleAlarm", "GeolockAlarm", "SetpointAlarm");
        JSONArray alarms = db.getJSONArray("alarms");
        JSONArray ids = new JSONArray();
        for (Iterator<String> it = b.keys(); it.hasNext(); ) {
            String type = it.next();
            JSONArray items = b.optJSONArray(type);
            if (!types.contains(type) || items == null) {
                return json(400, "Unknown alarm type " + type, null);
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = new JSONObject(items.getJSONObject(i).toString());
                item.put("type", type);
                if (!item.has("user_id")) {
                    item.put("user_id", user.getString("id"));
                }
                JSONObject old = alarm(item.optString("unit_id"), item.optString("key"));
                if (old != null) {
                    item.put("id", old.get("id"));
                    for (int j = 0; j < alarms.length(); j++) {
                        if (alarms.getJSONObject(j) == old) {
                            alarms.put(j, item);
                        }
                    }
                } else {
                    item.put("id", nextId(alarms));
                    alarms.put(item);
                }
                ids.put(item.get("id"));
            }
        }
        return ok(new JSONObject().put("ids", ids));
    }

    /** Journey columns of a unit: the base columns, then its sensors and its trailer's. */
    private JSONObject columns(JSONObject u) throws JSONException {
        JSONObject columns = new JSONObject(db.getJSONObject("journey_columns").toString());
        for (JSONArray list : new JSONArray[]{u.optJSONArray("sensors"), hangerSensors(u)}) {
            for (int i = 0; list != null && i < list.length(); i++) {
                columns.put(list.getJSONObject(i).getString("key"), list.getJSONObject(i).getString("name"));
            }
        }
        return columns;
    }

    private Reply report(String type, Map<String, String> q) throws JSONException {
        JSONObject u = unit(q.getOrDefault("unit_id", ""));
        if (u == null) {
            return json(404, "Unit not found", null);
        }
        JSONArray picked = new JSONArray();
        for (int i = 0; q.containsKey("columns[" + i + "]"); i++) {
            picked.put(q.get("columns[" + i + "]"));
        }
        long from = Long.parseLong(q.getOrDefault("from", "0")), to = Long.parseLong(q.getOrDefault("to", "0"));
        boolean background = "1".equals(q.get("background"));
        db.getJSONArray("reports").put(new JSONObject().put("type", Integer.parseInt(type)).put("unit_id", u.getString("id"))
                .put("from", from).put("to", to).put("columns", picked).put("background", background).put("output", q.get("output")));
        if (background) {
            return json(200, "ok", new JSONObject());
        }
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm").withZone(ZoneId.systemDefault());
        List<String> lines = new ArrayList<>();
        lines.add(db.getJSONObject("report_types").getString(type));
        lines.add("Unit: " + u.optString("display_name") + " (" + u.optString("plate") + ")");
        lines.add("Period: " + day.format(Instant.ofEpochSecond(from)) + " - " + day.format(Instant.ofEpochSecond(to)));
        if (type.equals("1")) {
            JSONObject names = columns(u);
            lines.add("Columns:");
            for (int i = 0; i < picked.length(); i++) {
                lines.add("  " + names.optString(picked.getString(i), picked.getString(i)));
            }
        }
        Reply r = new Reply();
        r.type = "application/pdf";
        r.disposition = "attachment; filename=\"report_" + type + "_" + u.optString("reference") + "_"
                + DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(from)) + "\"";
        r.body = pdf(lines);
        return r;
    }

    // ---- Helpers ----

    private static int nextId(JSONArray list) {
        int max = 0;
        for (int i = 0; i < list.length(); i++) {
            max = Math.max(max, list.optJSONObject(i) == null ? 0 : list.optJSONObject(i).optInt("id"));
        }
        return max + 1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A request body as JSON: JSON as is, a form as its fields, multipart as its fields plus "files" [{name, filename, content_type, size}]. */
    private static JSONObject parseBody(String contentType, byte[] body) throws JSONException {
        String type = contentType == null ? "" : contentType.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JSONObject o = new JSONObject();
        if (type.contains("json") || text.startsWith("{")) {
            return text.isEmpty() ? o : new JSONObject(text);
        }
        if (type.contains("x-www-form-urlencoded")) {
            for (Map.Entry<String, String> e : query(text).entrySet()) {
                o.put(e.getKey(), e.getValue());
            }
            return o;
        }
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (type.startsWith("multipart/") && boundary.find()) {
            JSONArray files = new JSONArray();
            String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
            for (String part : all.split(Pattern.quote("--" + boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0 || part.startsWith("--")) {
                    continue;
                }
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                Matcher name = Pattern.compile("(?i)name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
                Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
                String field = name.find() ? name.group(1) : "";
                if (file.find()) {
                    files.put(new JSONObject().put("name", field).put("filename", file.group(1))
                            .put("content_type", ct.find() ? ct.group(1) : "").put("size", content.length()));
                } else {
                    o.put(field, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            return o.put("files", files);
        }
        return o.put("content_type", type).put("size", body.length);
    }

    /** A one-page PDF with one Helvetica line per entry, uncompressed. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 790 Td 20 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1); // one byte per char, so the offsets hold
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + 3 * width)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int at = y * (1 + 3 * width) + 1 + 3 * x;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            packed.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
                (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(data);
        out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
