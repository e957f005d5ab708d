// Stand-in for the onboarding server (not available here): stores the attachments the library uploads.
package onboardingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small HTTP server for POST /attachments: needs a bearer token, decodes the Base64 "content" of
 * the JSON body and stores it as {@code <folder>/<application_id>/<name><ext of file_name>}.
 * Run as {@code java stubs/server/OnboardingServer.java <port> <folder>}.
 */
public class OnboardingServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final File folder;

    private OnboardingServer(HttpServer server, File folder) {
        this.server = server;
        this.folder = folder;
        this.executor = Executors.newCachedThreadPool();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(executor);
    }

    /** Starts a server on host:port (0 picks a free port) storing into folder. */
    public static OnboardingServer start(String host, int port, File folder) throws IOException {
        OnboardingServer onboardingServer =
                new OnboardingServer(HttpServer.create(new InetSocketAddress(host, port), 0), folder);
        onboardingServer.server.start();
        return onboardingServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        OnboardingServer onboardingServer = start("127.0.0.1", Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Onboarding server listening on http://127.0.0.1:" + onboardingServer.getPort()
                + " storing into " + new File(args[1]).getAbsolutePath());
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!"/attachments".equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"error\":\"method not allowed\"}");
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")
                || authorization.substring(7).trim().isEmpty()) {
            send(exchange, 401, "{\"error\":\"missing bearer token\"}");
            return;
        }
        Map<String, String> fields;
        byte[] content;
        try {
            fields = parseFlatObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String encoded = fields.get("content");
            if (encoded == null || encoded.isEmpty()) {
                send(exchange, 400, "{\"error\":\"no content\"}");
                return;
            }
            content = Base64.getDecoder().decode(encoded);
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "{\"error\":\"bad request\"}");
            return;
        }
        String fileName = fields.get("file_name");
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String stored = sanitise(fields.get("application_id")) + "/"
                + sanitise(fields.get("name") + (dot < 0 ? "" : fileName.substring(dot)));
        File target = new File(folder, stored);
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(content);
        }
        send(exchange, 200, "{\"stored\":\"" + stored + "\",\"bytes\":" + content.length + "}");
    }

    /** Keeps [A-Za-z0-9._-], replaces the rest with _, and never yields "", "." or "..". */
    private static String sanitise(String value) {
        String safe = String.valueOf(value).replaceAll("[^A-Za-z0-9._-]", "_");
        return safe.isEmpty() || safe.startsWith(".") ? "_" + safe : safe;
    }

    /** Reads a flat JSON object; string values are unescaped, other values kept as written. */
    private static Map<String, String> parseFlatObject(String json) {
        Map<String, String> fields = new HashMap<String, String>();
        int[] at = {skipSpace(json, 0)};
        expect(json, at, '{');
        while (skipSpace(json, at[0]) < json.length() && json.charAt(skipSpace(json, at[0])) != '}') {
            at[0] = skipSpace(json, at[0]);
            String key = readString(json, at);
            at[0] = skipSpace(json, at[0]);
            expect(json, at, ':');
            at[0] = skipSpace(json, at[0]);
            String value;
            if (at[0] < json.length() && json.charAt(at[0]) == '"') {
                value = readString(json, at);
            } else {
                int start = at[0];
                while (at[0] < json.length() && ",}".indexOf(json.charAt(at[0])) < 0) {
                    at[0]++;
                }
                value = json.substring(start, at[0]).trim();
            }
            fields.put(key, value);
            at[0] = skipSpace(json, at[0]);
            if (at[0] < json.length() && json.charAt(at[0]) == ',') {
                at[0]++;
            }
        }
        return fields;
    }

    private static String readString(String json, int[] at) {
        expect(json, at, '"');
        StringBuilder out = new StringBuilder();
        while (at[0] < json.length()) {
            char c = json.charAt(at[0]++);
            if (c == '"') {
                return out.toString();
            }
            if (c == '\\' && at[0] < json.length()) {
                char e = json.charAt(at[0]++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u':
                        if (at[0] + 4 > json.length()) {
                            throw new IllegalArgumentException("bad escape");
                        }
                        out.append((char) Integer.parseInt(json.substring(at[0], at[0] + 4), 16));
                        at[0] += 4;
                        break;
                    default: out.append(e);
                }
            } else {
                out.append(c);
            }
        }
        throw new IllegalArgumentException("unterminated string");
    }

    private static void expect(String json, int[] at, char c) {
        if (at[0] >= json.length() || json.charAt(at[0]) != c) {
            throw new IllegalArgumentException("expected " + c);
        }
        at[0]++;
    }

    private static int skipSpace(String json, int at) {
        while (at < json.length() && Character.isWhitespace(json.charAt(at))) {
            at++;
        }
        return at;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
