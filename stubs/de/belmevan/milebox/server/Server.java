/*
 * Serves both API bases of the app from one HttpHandler. handle reads the path, body and query,
 * sends the request to api or market by the path prefix, and turns any RuntimeException thrown
 * along the way into an error reply; a Fail keeps its own code, any other exception gets
 * ERROR_VALUE_REQUIRED, and the HTTP status is chosen from the code's digits. Routing is a chain
 * of is() checks. The arg field keeps the wildcard segment of the last pattern that matched, and
 * the matched route reads it right away. The base field is set again on every request and prefixes
 * every image URL. Accounts, sessions, tracks, purchases and images sit in maps that every handler
 * shares. Points, balances, safety indexes and rankings are not stored; they are computed again
 * from those maps each time a reply needs them.
 */
package de.belmevan.milebox.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.belmevan.milebox.milebox2.constants.MBConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stand-in for the app's own server, which can't be had: a small working replacement on 127.0.0.1
 * serving both bases the app uses, Utils.getRequestUrl ("/api/") and Utils.getRequestUrl2
 * ("/market/"), with the protocol the app's networking code expects. State lives in memory for the
 * life of the process; rewards, boosts and Facebook posts come from data.json beside this file
 * (path: system property milebox.server.data).
 *
 * Protocol: a success is HTTP 200 with {"code": 0, "data": ...} (the market's boost and post replies
 * carry "points" at the top). An error is {"code": <MBConstants.ERROR_CODE>, "message": ...} with
 * HTTP 401 (the 401 codes), 404 (the not-found codes) or 400. The session is the "mb-auth-token"
 * header that login hands out. Login takes provider "mb" with the token Base64("email:password"),
 * or provider "fb" with a Facebook access token: Facebook's check of a token is a sign-in service
 * that isn't rebuilt, so a stand-in takes its place and a non-empty token is the Facebook identity
 * (its first login creates its account with an empty name and e-mail). Request bodies are read
 * as UTF-8, the charset of JSON.
 *
 * Trip rule (stats are computed from a track's points whenever they are asked for; a track has
 * stats once a batch named its finished_at):
 * - track_distance: sum of the great-circle distances between consecutive points, in km;
 *   duration: seconds from the first to the last point's registered_at; top_speed: the highest
 *   point speed (m/s); average_speed: distance / duration (m/s).
 * - a hard acceleration (brake) is a speed change of at least +3 m/s per second (-3 m/s per
 *   second) between consecutive points.
 * - K = whole km driven (0 for trips of 2 km or less, which the app tells earn no points) is the
 *   most each scored category can give: distance K; speed K times the
 *   share of points at or below 130 km/h; acceleration K less the hard accelerations; breaking K
 *   less the hard brakes (both not below 0); day_night K when the trip started between 06:00 and
 *   21:59, else K / 2. Road and weather aren't known here: 0 of 0. The insurance boost is 0.
 *   total_earned_points is the sum of the categories; safety_factor is
 *   (speed + acceleration + breaking) / (3 K), 0 when K is 0.
 * - A user's security_index is that ratio over all their trips (monthly_security_index over the
 *   trips started this month), distance their km, the leaderboard ranks by trip points (of this
 *   month with monthly=1), and the balance is trip points plus boost points less purchases.
 */
public class Server implements HttpHandler {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final double HARD = 3.0;
    private static final double SPEED_LIMIT = 130 / 3.6;

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("error " + code, null, false, false);
            this.code = code;
        }
    }

    private static class Account {
        String uid = UUID.randomUUID().toString();
        JsonObject p = new JsonObject(); // name, surname, email, gender, birthday, car_brand, car_model, image (name)
        String password;
        String gcmToken = "";
        int bonus;
    }

    private static class Track {
        String uid, owner, startedAt, finishedAt = "", insertedAt = now(), updatedAt = now();
        String statsUid = UUID.randomUUID().toString();
        int finishType;
        List<JsonObject> points = new ArrayList<>();
    }

    private static class Purchase {
        String uid = UUID.randomUUID().toString(), owner, purchasedAt = now(), code;
        JsonObject product;
        int redeemed;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Account> facebookAccounts = new HashMap<>();
    private final Map<String, Track> tracks = new LinkedHashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private String base, arg;

    public Server(JsonObject data) {
        this.data = data;
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("images").entrySet()) {
            images.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("milebox.server.port", 8080));
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) and prints its address. */
    public static HttpServer start(int port) throws IOException {
        String file = System.getProperty("milebox.server.data", "stubs/de/belmevan/milebox/server/data.json");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new Server(data));
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("Server at " + address + "/api/ and " + address + "/market/");
        return server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            String root = path.startsWith("/market/") ? "/market/" : "/api/";
            if (!path.startsWith(root)) {
                throw new Fail(MBConstants.ERROR_CODE.ERROR_NOT_FOUND);
            }
            base = "http://" + ex.getRequestHeaders().getFirst("Host") + root;
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject in = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            Map<String, String> query = new HashMap<>();
            if (ex.getRequestURI().getRawQuery() != null) {
                for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
            String request = ex.getRequestMethod() + " " + path.substring(root.length());
            String token = ex.getRequestHeaders().getFirst("mb-auth-token");
            Object reply = root.equals("/api/") ? api(request, in, query, token) : market(request, token);
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = "image/png";
            } else {
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            if (!(e instanceof Fail)) e.printStackTrace();
            Fail f = e instanceof Fail ? (Fail) e : new Fail(MBConstants.ERROR_CODE.ERROR_VALUE_REQUIRED);
            String c = String.valueOf(f.code);
            status = c.endsWith("401") ? 401 : c.endsWith("404") || c.equals("20405") ? 404 : 400;
            JsonObject error = new JsonObject();
            error.addProperty("code", f.code);
            error.addProperty("message", f.getMessage());
            out = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object api(String r, JsonObject in, Map<String, String> q, String token) {
        if (is(r, "POST membership")) return login(in);
        if (is(r, "POST profile")) return register(in);
        if (is(r, "POST profile/action/restore")) return restore(in);
        if (is(r, "GET image/*")) return image(arg);
        Account a = session(token);
        if (is(r, "DELETE membership")) {
            sessions.remove(token);
            return ok(wrap("status", new JsonPrimitive(true)));
        }
        if (is(r, "GET profile/me")) return ok(wrap("profile", user(a)));
        if (is(r, "GET profile/action/leaders")) return ok(leaders(q.containsKey("monthly"), intOf(q.get("limit"), 100)));
        if (is(r, "PUT profile/*")) return ok(wrap("profile", user(update(own(a, arg), in))));
        if (is(r, "GET profile/*/balance")) return ok(wrap("balance", new JsonPrimitive(balance(own(a, arg)))));
        if (is(r, "GET profile/*/referral_link")) return ok(wrap("referral_link", new JsonPrimitive(base + "invite/" + own(a, arg).uid)));
        if (is(r, "PUT profile/*/feedback")) {
            // Feedback would reach the team; here it goes to the console.
            System.out.println("feedback from " + own(a, arg).p.get("email").getAsString() + ": " + str(in, "feedback"));
            return ok(new JsonObject());
        }
        if (is(r, "POST point")) return ok(addPoints(a, in));
        if (is(r, "GET point/*/polyline")) return ok(wrap("track_path", new JsonPrimitive(polyline(track(a, arg, MBConstants.ERROR_CODE.ERROR_NOT_FOUND).points))));
        if (is(r, "GET track_stat")) return ok(q.containsKey("month_only") ? months(a) : wrap("track_stat", monthStats(a, q.get("month"))));
        if (is(r, "GET track_stat/track/*")) return ok(wrap("track_stat", stats(finished(track(a, arg, MBConstants.ERROR_CODE.ERROR_NOT_FOUND2)))));
        if (is(r, "GET track/*/calculate")) {
            Track t = finished(track(a, arg, MBConstants.ERROR_CODE.ERROR_TRACK_CALC_NOT_FOUND));
            JsonObject tr = new JsonObject();
            tr.addProperty("uid", t.uid);
            tr.addProperty("started_at", t.startedAt);
            tr.addProperty("finished_at", t.finishedAt);
            tr.addProperty("finish_type", t.finishType);
            JsonObject d = wrap("track", tr);
            d.add("stats", stats(t));
            return ok(d);
        }
        if (is(r, "GET product")) return ok(wrap("product", page(products(), q)));
        if (is(r, "GET product/*")) return ok(wrap("product", product(arg)));
        if (is(r, "POST product/*/purchase")) return ok(wrap("purchase", history(buy(a, product(arg)))));
        if (is(r, "GET purchase")) {
            JsonArray list = new JsonArray();
            for (int i = purchases.size() - 1; i >= 0; i--) {
                if (purchases.get(i).owner.equals(a.uid)) list.add(history(purchases.get(i)));
            }
            return ok(wrap("purchase", page(list, q)));
        }
        if (is(r, "PUT purchase/*/redeem")) {
            for (Purchase p : purchases) {
                if (p.uid.equals(arg) && p.owner.equals(a.uid)) {
                    p.redeemed = 1;
                    return ok(wrap("purchase", history(p)));
                }
            }
        }
        throw new Fail(MBConstants.ERROR_CODE.ERROR_NOT_FOUND);
    }

    private Object market(String r, String token) {
        if (is(r, "GET image/*")) return image(arg);
        Account a = session(token);
        if (is(r, "GET settings/boosts")) return ok(withImages(data.getAsJsonArray("boosts"), "icon"));
        if (is(r, "GET settings/fb-posts")) return ok(withImages(data.getAsJsonArray("posts"), "image"));
        if (is(r, "GET boosts/*/get")) return earn(a, find(data.getAsJsonArray("boosts"), "id", arg).get("points").getAsInt());
        if (is(r, "POST fb-posts/*/post")) {
            find(data.getAsJsonArray("posts"), "id", arg);
            return earn(a, find(data.getAsJsonArray("boosts"), "id", "facebook").get("points").getAsInt());
        }
        throw new Fail(MBConstants.ERROR_CODE.ERROR_NOT_FOUND);
    }

    // ---- accounts

    private JsonObject login(JsonObject in) {
        Account a = "fb".equals(str(in, "provider")) ? facebook(str(in, "token"))
                : "mb".equals(str(in, "provider")) ? member(str(in, "token")) : null;
        if (a == null) {
            throw new Fail(MBConstants.ERROR_CODE.ERROR_INVALID_CREDIENTIALS);
        }
        mergeGuest(str(in, "guest"), a);
        String token = UUID.randomUUID().toString();
        sessions.put(token, a.uid);
        JsonObject d = wrap("profile", user(a));
        d.addProperty("mb-auth-token", token);
        return ok(d);
    }

    /** The account of the token Base64("email:password"), or null. */
    private Account member(String token) {
        String[] credentials;
        try {
            credentials = new String(Base64.getMimeDecoder().decode(token), StandardCharsets.UTF_8).split(":", 2);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Account a = byEmail(credentials[0]);
        return a == null || credentials.length < 2 || !credentials[1].equals(a.password) ? null : a;
    }

    /**
     * Stand-in for Facebook's check of a token, a sign-in service that isn't rebuilt: a non-empty
     * token is the Facebook identity, and its first login creates its account.
     */
    private Account facebook(String token) {
        if (token.isEmpty()) return null;
        Account a = facebookAccounts.get(token);
        if (a == null) {
            a = newAccount();
            for (String k : new String[]{"name", "surname", "email"}) a.p.addProperty(k, "");
            accounts.put(a.uid, a);
            facebookAccounts.put(token, a);
        }
        return a;
    }

    private Account newAccount() {
        Account a = new Account();
        a.p.addProperty("image", "");
        a.p.addProperty("car_brand", "");
        a.p.addProperty("car_model", "");
        return a;
    }

    private JsonObject register(JsonObject in) {
        for (String k : new String[]{"name", "surname", "gender", "birthday", "email", "password"}) {
            if (str(in, k).isEmpty()) throw new Fail(MBConstants.ERROR_CODE.ERROR_REQUIRED);
        }
        Account a = newAccount();
        update(a, in);
        accounts.put(a.uid, a);
        mergeGuest(str(in, "guest"), a);
        return ok(wrap("profile", user(a)));
    }

    private Account update(Account a, JsonObject in) {
        for (String k : new String[]{"name", "surname", "car_brand", "car_model"}) {
            if (in.has(k)) a.p.addProperty(k, str(in, k));
        }
        if (in.has("gender")) {
            if (!str(in, "gender").matches("[12]")) throw new Fail(MBConstants.ERROR_CODE.ERROR_ENUM);
            a.p.addProperty("gender", Integer.parseInt(str(in, "gender")));
        }
        if (in.has("birthday")) {
            try {
                a.p.addProperty("birthday", LocalDate.parse(str(in, "birthday")).toString());
            } catch (RuntimeException e) {
                throw new Fail(MBConstants.ERROR_CODE.ERROR_DATE);
            }
        }
        if (in.has("email")) {
            String email = str(in, "email").toLowerCase();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(MBConstants.ERROR_CODE.ERROR_EMAIL);
            Account other = byEmail(email);
            if (other != null && other != a) throw new Fail(MBConstants.ERROR_CODE.ERROR_PROFILE_EXIST);
            a.p.addProperty("email", email);
        }
        if (!str(in, "password").isEmpty()) a.password = str(in, "password");
        if (in.has("gcm_token")) a.gcmToken = str(in, "gcm_token");
        if (str(in, "image").startsWith("base64://")) {
            String name = "profile-" + a.uid + "-" + images.size() + ".png";
            images.put(name, Base64.getMimeDecoder().decode(str(in, "image").substring("base64://".length())));
            a.p.addProperty("image", name);
        }
        return a;
    }

    private JsonObject restore(JsonObject in) {
        Account a = byEmail(str(in, "email"));
        if (a == null) throw new Fail(MBConstants.ERROR_CODE.ERROR_NOT_FOUND);
        a.password = "pw" + (100000 + random.nextInt(900000));
        // The restored password would be mailed; here it goes to the console.
        System.out.println("restore: new password for " + a.p.get("email").getAsString() + ": " + a.password);
        return ok(new JsonObject());
    }

    /**
     * The guest account named (one still carrying the app's guest name "no_name") passes its trips,
     * boost points and purchases to the account it becomes.
     */
    private void mergeGuest(String email, Account into) {
        Account guest = byEmail(email);
        if (guest == null || guest == into || !"no_name".equals(guest.p.get("name").getAsString())) return;
        for (Track t : tracks.values()) if (t.owner.equals(guest.uid)) t.owner = into.uid;
        for (Purchase p : purchases) if (p.owner.equals(guest.uid)) p.owner = into.uid;
        into.bonus += guest.bonus;
        accounts.remove(guest.uid);
        sessions.values().removeIf(guest.uid::equals);
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.p.get("email").getAsString().equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    private Account session(String token) {
        Account a = token == null ? null : accounts.get(sessions.get(token));
        if (a == null) throw new Fail(MBConstants.ERROR_CODE.ERROR_INVALID_CREDIENTIALS);
        return a;
    }

    private Account own(Account a, String uid) {
        if (!a.uid.equals(uid)) throw new Fail(MBConstants.ERROR_CODE.ERROR_NOT_FOUND);
        return a;
    }

    private JsonObject user(Account a) {
        JsonObject u = a.p.deepCopy();
        u.addProperty("uid", a.uid);
        u.addProperty("gcm_token", a.gcmToken);
        u.addProperty("image", imageUrl(a.p.get("image").getAsString()));
        if (a.p.has("birthday")) u.addProperty("birthday", a.p.get("birthday").getAsString() + " 00:00:00");
        List<JsonObject> all = userStats(a, null);
        float km = 0;
        for (JsonObject s : all) km += s.get("track_distance").getAsFloat();
        u.addProperty("distance", km);
        u.addProperty("security_index", safety(all));
        u.addProperty("monthly_security_index", safety(userStats(a, now().substring(0, 7))));
        u.addProperty("balance", balance(a));
        return u;
    }

    private int balance(Account a) {
        int sum = points(userStats(a, null)) + a.bonus;
        for (Purchase p : purchases) if (p.owner.equals(a.uid)) sum -= p.product.get("price").getAsInt();
        return sum;
    }

    private JsonArray leaders(boolean monthly, int limit) {
        List<Account> list = new ArrayList<>(accounts.values());
        Map<String, Integer> points = new HashMap<>();
        for (Account a : list) points.put(a.uid, points(userStats(a, monthly ? now().substring(0, 7) : null)));
        list.sort((x, y) -> points.get(y.uid) - points.get(x.uid));
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < limit; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("position", i + 1);
            row.add("profile", user(list.get(i)));
            out.add(row);
        }
        return out;
    }

    // ---- tracks and stats

    private JsonObject addPoints(Account a, JsonObject in) {
        JsonObject tr = in.getAsJsonObject("track");
        if (tr == null || str(tr, "uid").isEmpty()) throw new Fail(MBConstants.ERROR_CODE.ERROR_VALUE_REQUIRED);
        List<JsonObject> batch = new ArrayList<>();
        if (in.has("track_points")) {
            for (JsonElement e : in.getAsJsonArray("track_points")) {
                JsonObject p = e.getAsJsonObject();
                date(str(p, "registered_at"));
                num(p, "speed");
                num(p, "latitude");
                num(p, "longitude");
                batch.add(p);
            }
        }
        String finishedAt = str(tr, "finished_at").isEmpty() ? "" : date(str(tr, "finished_at"));
        Track t = tracks.get(str(tr, "uid"));
        if (t == null) {
            t = new Track();
            t.uid = str(tr, "uid");
            t.owner = a.uid;
            t.startedAt = date(str(tr, "started_at"));
            tracks.put(t.uid, t);
        } else if (!t.owner.equals(a.uid)) {
            throw new Fail(MBConstants.ERROR_CODE.ERROR_TRACK_EXIST);
        }
        if (!finishedAt.isEmpty()) {
            t.finishedAt = finishedAt;
            t.finishType = intOf(str(tr, "finish_type"), 0);
        }
        t.points.addAll(batch);
        t.updatedAt = now();
        JsonObject d = new JsonObject();
        d.addProperty("track_uid", t.uid);
        d.addProperty("points_count", t.points.size());
        return d;
    }

    private Track track(Account a, String uid, int notFound) {
        Track t = tracks.get(uid);
        if (t == null || !t.owner.equals(a.uid)) throw new Fail(notFound);
        return t;
    }

    private Track finished(Track t) {
        if (t.finishedAt.isEmpty()) throw new Fail(MBConstants.ERROR_CODE.ERROR_UNFINISHED_TRACK);
        return t;
    }

    /** Stats of the account's finished trips, of one month ("yyyy-MM") or all when month is null. */
    private List<JsonObject> userStats(Account a, String month) {
        List<JsonObject> list = new ArrayList<>();
        for (Track t : tracks.values()) {
            if (t.owner.equals(a.uid) && !t.finishedAt.isEmpty() && (month == null || t.startedAt.startsWith(month))) {
                list.add(stats(t));
            }
        }
        return list;
    }

    private JsonObject months(Account a) {
        TreeSet<String> months = new TreeSet<>();
        for (JsonObject s : userStats(a, null)) months.add(s.get("started_at").getAsString().substring(0, 7));
        JsonArray list = new JsonArray();
        for (String m : months.descendingSet()) list.add(m);
        JsonObject d = new JsonObject();
        d.add("months", list);
        return d;
    }

    private JsonArray monthStats(Account a, String month) {
        JsonArray list = new JsonArray();
        for (JsonObject s : userStats(a, month == null ? "" : month)) list.add(s);
        return list;
    }

    private JsonObject stats(Track t) {
        List<JsonObject> p = t.points;
        double meters = 0, seconds = 0;
        int top = 0, legal = 0, hardAcc = 0, hardBrake = 0;
        for (int i = 0; i < p.size(); i++) {
            double v = num(p.get(i), "speed");
            top = Math.max(top, (int) v);
            if (v <= SPEED_LIMIT) legal++;
            if (i > 0) {
                JsonObject a = p.get(i - 1), b = p.get(i);
                meters += distance(num(a, "latitude"), num(a, "longitude"), num(b, "latitude"), num(b, "longitude"));
                double dt = seconds(str(a, "registered_at"), str(b, "registered_at"));
                if (dt > 0) {
                    double acc = (v - num(a, "speed")) / dt;
                    if (acc >= HARD) hardAcc++;
                    if (acc <= -HARD) hardBrake++;
                }
            }
        }
        if (p.size() > 1) seconds = seconds(str(p.get(0), "registered_at"), str(p.get(p.size() - 1), "registered_at"));
        int k = meters > 2000 ? (int) (meters / 1000) : 0;
        int hour = LocalDateTime.parse(t.startedAt, DATE).getHour();
        int[] points = {p.isEmpty() ? 0 : k * legal / p.size(), Math.max(0, k - hardAcc), Math.max(0, k - hardBrake), k, hour >= 6 && hour < 22 ? k : k / 2};
        String[] names = {"speed", "acceleration", "breaking", "distance", "day_night"};
        JsonObject s = new JsonObject();
        int total = 0;
        for (int i = 0; i < names.length; i++) {
            s.addProperty(names[i], points[i]);
            s.addProperty("max_" + names[i], k);
            total += points[i];
        }
        for (String n : new String[]{"road", "weather", "max_road", "max_weather"}) s.addProperty(n, 0);
        s.addProperty("insurance_boost", 0);
        s.addProperty("total_earned_points", total);
        s.addProperty("safety_factor", k == 0 ? 0 : (points[0] + points[1] + points[2]) / (3.0 * k));
        s.addProperty("track_distance", (float) (meters / 1000));
        s.addProperty("duration", (int) seconds);
        s.addProperty("top_speed", top);
        s.addProperty("average_speed", seconds > 0 ? (int) (meters / seconds) : 0);
        s.addProperty("uid", t.statsUid);
        s.addProperty("track_uid", t.uid);
        s.addProperty("user_id", t.owner);
        s.addProperty("start_lat", p.isEmpty() ? 0 : num(p.get(0), "latitude"));
        s.addProperty("start_lon", p.isEmpty() ? 0 : num(p.get(0), "longitude"));
        s.addProperty("stop_lat", p.isEmpty() ? 0 : num(p.get(p.size() - 1), "latitude"));
        s.addProperty("stop_lon", p.isEmpty() ? 0 : num(p.get(p.size() - 1), "longitude"));
        s.addProperty("points_count", p.size());
        s.addProperty("started_at", t.startedAt);
        s.addProperty("finished_at", t.finishedAt);
        s.addProperty("inserted_at", t.insertedAt);
        s.addProperty("updated_at", t.updatedAt);
        return s;
    }

    private static int points(List<JsonObject> stats) {
        int sum = 0;
        for (JsonObject s : stats) sum += s.get("total_earned_points").getAsInt();
        return sum;
    }

    private static double safety(List<JsonObject> stats) {
        double got = 0, max = 0;
        for (JsonObject s : stats) {
            got += s.get("speed").getAsInt() + s.get("acceleration").getAsInt() + s.get("breaking").getAsInt();
            max += 3 * s.get("max_distance").getAsInt();
        }
        return max == 0 ? 0 : got / max;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline format of the points' coordinates. */
    private static String polyline(List<JsonObject> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (JsonObject p : points) {
            long lat = Math.round(num(p, "latitude") * 1e5), lng = Math.round(num(p, "longitude") * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    // ---- rewards and market

    private JsonArray products() {
        return withImages(data.getAsJsonArray("products"), "image");
    }

    private JsonObject product(String uid) {
        return find(products(), "uid", uid);
    }

    private Purchase buy(Account a, JsonObject product) {
        if (balance(a) < product.get("price").getAsInt()) throw new Fail(MBConstants.ERROR_CODE.ERROR_INSUFFICIENT_BALANCE);
        Purchase p = new Purchase();
        p.owner = a.uid;
        p.product = product;
        // Vouchers and raffle tickets carry a code, a plain product none.
        p.code = product.get("type").getAsInt() == MBConstants.REWARD.PRODUCT ? ""
                : Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36).toUpperCase();
        purchases.add(p);
        return p;
    }

    private static JsonObject history(Purchase p) {
        JsonObject h = new JsonObject();
        h.addProperty("uid", p.uid);
        h.addProperty("product_name", p.product.get("name").getAsString());
        h.addProperty("product_image", p.product.get("image").getAsString());
        h.addProperty("product_description", p.product.get("description").getAsString());
        h.addProperty("purchased_at", p.purchasedAt);
        h.addProperty("code", p.code);
        h.addProperty("redeemed", p.redeemed);
        return h;
    }

    private static JsonObject earn(Account a, int points) {
        a.bonus += points;
        JsonObject r = ok(new JsonObject());
        r.addProperty("points", points);
        return r;
    }

    private byte[] image(String name) {
        if (!images.containsKey(name)) throw new Fail(MBConstants.ERROR_CODE.ERROR_NOT_FOUND);
        return images.get(name);
    }

    private String imageUrl(String name) {
        return name.isEmpty() ? "" : base + "image/" + name;
    }

    private JsonArray withImages(JsonArray list, String field) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty(field, imageUrl(o.get(field).getAsString()));
            out.add(o);
        }
        return out;
    }

    // ---- helpers

    private boolean is(String request, String pattern) {
        String[] a = request.split("/"), b = pattern.split("/");
        if (a.length != b.length) return false;
        String found = null;
        for (int i = 0; i < a.length; i++) {
            if (b[i].equals("*")) found = a[i];
            else if (!b[i].equals(a[i])) return false;
        }
        arg = found;
        return true;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        throw new Fail(MBConstants.ERROR_CODE.ERROR_NOT_FOUND);
    }

    private static JsonArray page(JsonArray list, Map<String, String> q) {
        int skip = intOf(q.get("skip"), 0), limit = intOf(q.get("limit"), list.size());
        JsonArray out = new JsonArray();
        for (int i = skip; i < list.size() && i < skip + limit; i++) out.add(list.get(i));
        return out;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.add("data", data);
        return r;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            throw new Fail(MBConstants.ERROR_CODE.ERROR_FLOAT);
        }
    }

    private static int intOf(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    /** The app's dates as "yyyy-MM-dd HH:mm:ss" (a 'T' or a fraction after the seconds is dropped). */
    private static String date(String s) {
        try {
            return LocalDateTime.parse(s.substring(0, 19).replace('T', ' '), DATE).format(DATE);
        } catch (RuntimeException e) {
            throw new Fail(MBConstants.ERROR_CODE.ERROR_DATETIME);
        }
    }

    private static double seconds(String from, String to) {
        return Duration.between(LocalDateTime.parse(date(from), DATE), LocalDateTime.parse(date(to), DATE)).toMillis() / 1000.0;
    }
}
