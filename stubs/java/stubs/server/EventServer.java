/*
 * STAND-IN: a small replacement of the event's REST API server (which can't be had here), for
 * tests and the start command. It is not the real service: a JDK HttpServer on 127.0.0.1 with a
 * free port, only the routes the app's services call, in-memory state seeded from ONE event file
 * (stubs/event.json) and storing what the app sends so later reads show it. Sign-in accepts any
 * email with a non-empty password; the OAuth signature is not checked (the oauth_token in the
 * Authorization header names the caller).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.api.impl.base.ServiceInfo;

/**
 * In-process start: {@code String baseUrl = EventServer.start();} starts the stand-in (once per
 * process; later calls re-seed the state and return the same URL) and points the app's
 * ServiceInfo at it. {@link #stop()} stops it (requests then fail as "no network").
 * {@link #failNext} makes the next matching request fail with a server error.
 * {@link #store()} shows what the app has sent.
 */
public class EventServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    static final int PAGE_SIZE = 20;

    private static HttpServer sServer;
    private static String sBaseUrl;
    private static EventStore sStore;
    private static final List<String[]> sFailures = new ArrayList<String[]>();

    private EventServer() {
    }

    /**
     * Starts the stand-in on a free loopback port (or re-seeds the running one) and points
     * ServiceInfo at it.
     *
     * @return the base URL, e.g. http://127.0.0.1:40123 (the v2 API is under /v2)
     */
    public static synchronized String start() {
        sStore = new EventStore(readSeed());
        synchronized (sFailures) {
            sFailures.clear();
        }
        if (sServer == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                server.createContext("/v2/", new Handler());
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
                sServer = server;
                sBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new IllegalStateException("The stand-in event server could not start", e);
            }
        }
        ServiceInfo.setBaseUrl(sBaseUrl);
        return sBaseUrl;
    }

    /** Stops the server; the app keeps its URL, so its requests now fail to connect. */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    public static synchronized EventStore store() {
        return sStore;
    }

    /**
     * The next request whose "METHOD path" (e.g. "GET users/501/badges") contains {@code match}
     * gets HTTP {@code status} with the error envelope {@code message} / {@code errorCode}.
     */
    public static void failNext(String match, int status, String message, int errorCode) {
        synchronized (sFailures) {
            sFailures.add(new String[]{match, String.valueOf(status), message, String.valueOf(errorCode)});
        }
    }

    private static JsonObject readSeed() {
        File file = null;
        String property = System.getProperty("stubs.event.file");
        if (property != null) {
            file = new File(property);
        } else {
            File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
            while (dir != null) {
                File candidate = new File(dir, "stubs/event.json");
                if (candidate.isFile()) {
                    file = candidate;
                    break;
                }
                dir = dir.getParentFile();
            }
        }
        if (file == null || !file.isFile()) {
            throw new IllegalStateException("stubs/event.json not found (set -Dstubs.event.file)");
        }
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), UTF8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    static class Reply {
        final int status;
        final JsonElement value;
        final String message;
        final int errorCode;
        JsonObject confirmation;

        Reply(int status, JsonElement value, String message, int errorCode) {
            this.status = status;
            this.value = value;
            this.message = message;
            this.errorCode = errorCode;
        }

        static Reply ok(JsonElement value) {
            return new Reply(200, value == null ? JsonNull.INSTANCE : value, null, 0);
        }

        static Reply error(int status, String message, int errorCode) {
            return new Reply(status, JsonNull.INSTANCE, message, errorCode);
        }

        String toJson() {
            JsonObject envelope = new JsonObject();
            envelope.addProperty("Success", status < 400);
            envelope.add("Value", value);
            envelope.add("Message", message == null ? JsonNull.INSTANCE : new JsonPrimitive(message));
            envelope.addProperty("ErrorCode", errorCode);
            if (confirmation != null) {
                envelope.add("Confirmation", confirmation);
            }
            return envelope.toString();
        }
    }

    /** One parsed request: method, path segments after /v2/, query, body, caller. */
    static class Call {
        String method;
        List<String> path;
        Map<String, String> query = new LinkedHashMap<String, String>();
        JsonElement body;
        String callerId;

        String seg(int i) {
            return i < path.size() ? path.get(i) : null;
        }

        boolean is(String method, String... pattern) {
            if (!this.method.equals(method) || path.size() != pattern.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (!"*".equals(pattern[i]) && !pattern[i].equalsIgnoreCase(path.get(i))) {
                    return false;
                }
            }
            return true;
        }

        JsonObject bodyObject() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Reply reply;
            try {
                Call call = parse(exchange);
                reply = failure(call);
                if (reply == null) {
                    EventStore store = store();
                    synchronized (store) {
                        reply = new Routes(store).route(call);
                    }
                }
            } catch (Exception e) {
                reply = Reply.error(500, "Stand-in server error: " + e, 500);
            }
            byte[] bytes = reply.toJson().getBytes(UTF8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }

        private static Reply failure(Call call) {
            String line = call.method + " " + join(call.path);
            synchronized (sFailures) {
                for (int i = 0; i < sFailures.size(); i++) {
                    String[] failure = sFailures.get(i);
                    if (line.contains(failure[0])) {
                        sFailures.remove(i);
                        return Reply.error(Integer.parseInt(failure[1]), failure[2], Integer.parseInt(failure[3]));
                    }
                }
            }
            return null;
        }

        private static Call parse(HttpExchange exchange) throws IOException {
            Call call = new Call();
            call.method = exchange.getRequestMethod().toUpperCase();
            String rawPath = exchange.getRequestURI().getRawPath().substring("/v2/".length());
            call.path = new ArrayList<String>();
            for (String segment : rawPath.split("/")) {
                if (segment.length() > 0) {
                    call.path.add(URLDecoder.decode(segment, "UTF-8"));
                }
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    call.query.put(URLDecoder.decode(key, "UTF-8").toLowerCase(), URLDecoder.decode(value, "UTF-8"));
                }
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 0 && (contentType == null || contentType.toLowerCase().contains("json"))) {
                call.body = normalizeDates(new JsonParser().parse(new String(body, UTF8)));
            }
            call.callerId = callerId(exchange.getRequestHeaders().getFirst("Authorization"));
            return call;
        }
    }

    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

    static String callerId(String authorization) {
        if (authorization == null) {
            return null;
        }
        Matcher matcher = TOKEN.matcher(authorization);
        if (matcher.find()) {
            try {
                return URLDecoder.decode(matcher.group(1), "UTF-8");
            } catch (IOException e) {
                return matcher.group(1);
            }
        }
        return null;
    }

    /** The app's Gson writes dates as "2026-05-04T09:30:00.000+0000"; stored dates are ISO 8601 UTC. */
    private static final Pattern APP_DATE = Pattern.compile("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d+[+-]\\d{4}");

    static JsonElement normalizeDates(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return element;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : new ArrayList<Map.Entry<String, JsonElement>>(object.entrySet())) {
                object.add(entry.getKey(), normalizeDates(entry.getValue()));
            }
            return object;
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            JsonArray copy = new JsonArray();
            for (JsonElement item : array) {
                copy.add(normalizeDates(item));
            }
            return copy;
        }
        if (element.getAsJsonPrimitive().isString() && APP_DATE.matcher(element.getAsString()).matches()) {
            java.util.Date date = Dates.parse(element.getAsString());
            if (date != null) {
                return new JsonPrimitive(Dates.format(date));
            }
        }
        return element;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    static String join(List<String> parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(part);
        }
        return builder.toString();
    }
}
