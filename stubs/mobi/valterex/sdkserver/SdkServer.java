// Stand-in for the parking-detection SDK's own server (the one mobi.valterex.sdk.ServerCalls talks
// to), which cannot be had. It listens on 127.0.0.1 only, at the paths of mobi.valterex.sdk.ApiUrls;
// point the SDK at it with the system property valterex.server.url = getBaseUrl().
//  - The licence check (api/validate_api_key) is always refused: 200 {"success":false}. There is no
//    key that passes.
//  - Events (api/events/<name>) are logged and kept in memory (requests()); the reply is
//    {"success":true}.
//  - Transport-mode prediction (api/transport_mode_prediction) answers from the features it gets,
//    by this rule: the "acceleration" feature's spread (max - min) under 3 m/s^2 gives "car", 3 or
//    more gives "foot" (walking shakes the phone), and no acceleration max/min gives "unknown".
//    Reply: {"success":true,"transport_mode":"<mode>"}.
// Start: SdkServer.start(port) (0 picks a free port), or from the command line
// `java -cp <classes> mobi.valterex.sdkserver.SdkServer [port]` (default 8099).
package mobi.valterex.sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SDK server stand-in: refuses every licence, keeps the events, predicts transport modes.
 */
public class SdkServer {

    /**
     * One request received: its path (e.g. "/api/events/parked") and its JSON body.
     */
    public static final class Request {
        public final String path;
        public final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private static final Logger LOG = Logger.getLogger("SdkServer");
    private static final Pattern ACCELERATION = Pattern.compile("\"acceleration\"\\s*:\\s*\\{([^}]*)\\}");
    private static final double FOOT_SPREAD = 3.0;

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();

    private SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public static SdkServer start(int port) throws IOException {
        SdkServer sdkServer = new SdkServer(port);
        sdkServer.server.start();
        return sdkServer;
    }

    public static void main(String[] args) throws IOException {
        SdkServer sdkServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("SDK server stand-in at " + sdkServer.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Every request received so far, oldest first.
     */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        synchronized (this) {
            requests.add(new Request(path, body));
        }
        LOG.info(exchange.getRequestMethod() + " " + path + " " + body);

        int status = 200;
        String reply;
        if (path.equals("/api/validate_api_key")) {
            reply = "{\"success\":false,\"message\":\"The API key is not valid.\"}";
        } else if (path.startsWith("/api/events/")) {
            reply = "{\"success\":true}";
        } else if (path.equals("/api/transport_mode_prediction")) {
            reply = "{\"success\":true,\"transport_mode\":\"" + predictMode(body) + "\"}";
        } else {
            status = 404;
            reply = "{\"success\":false,\"message\":\"Not found\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * The rule at the top of this file.
     */
    static String predictMode(String body) {
        Matcher acceleration = ACCELERATION.matcher(body);
        if (!acceleration.find()) {
            return "unknown";
        }
        Double max = number(acceleration.group(1), "max");
        Double min = number(acceleration.group(1), "min");
        if (max == null || min == null) {
            return "unknown";
        }
        return max - min < FOOT_SPREAD ? "car" : "foot";
    }

    private static Double number(String stats, String label) {
        Matcher m = Pattern.compile("\"" + label + "\"\\s*:\\s*(-?[0-9.]+(?:[eE][-+]?[0-9]+)?)").matcher(stats);
        return m.find() ? Double.valueOf(m.group(1)) : null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
