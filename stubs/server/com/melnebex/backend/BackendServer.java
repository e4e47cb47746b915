// Stand-in for the app's backend (login and push-token registration), a small HTTP server on this
// machine for tests and local runs. Start it by hand with:
//   java stubs/server/com/melnebex/backend/BackendServer.java 8099 user:password [user:password ...]
package com.melnebex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements AutoCloseable {
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Set<String> jwtTokens = ConcurrentHashMap.newKeySet();
    private final List<String> pushTokens = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Starts the server on localhost with the given "user:password" accounts. */
    public BackendServer(int port, String... accounts) throws IOException {
        for (String account : accounts) {
            String[] parts = account.split(":", 2);
            passwords.put(parts[0], parts[1]);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/login", this::login);
        server.createContext("/push-token", this::pushToken);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new BackendServer(Integer.parseInt(args[0]),
                java.util.Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Backend stand-in listening on localhost:" + args[0]);
    }

    public List<String> getPushTokens() {
        return pushTokens;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        String body = readBody(exchange);
        String userId = field(body, "userId");
        String password = field(body, "password");
        if (userId == null || password == null || !password.equals(passwords.get(userId))) {
            answer(exchange, 401,
                    "{\"code\":\"BAD_CREDENTIALS\",\"message\":\"Wrong user or password\"}");
            return;
        }
        String jwtToken = UUID.randomUUID().toString();
        jwtTokens.add(jwtToken);
        String name = quote(userId);
        answer(exchange, 200, "{\"token\":\"" + jwtToken + "\",\"refreshToken\":\""
                + UUID.randomUUID() + "\",\"firstname\":" + name + ",\"lastname\":\"\",\"pseudo\":"
                + name + ",\"email\":\"\",\"newUser\":false,\"addedSignupFields\":{}}");
    }

    private void pushToken(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = field(readBody(exchange), "token");
        if (authorization == null || !jwtTokens.contains(authorization.replace("Bearer ", ""))
                || token == null) {
            answer(exchange, 401, "{\"code\":\"UNAUTHORIZED\",\"message\":\"Not logged in\"}");
            return;
        }
        pushTokens.add(token);
        System.out.println("Push token registered: " + token);
        answer(exchange, 200, "{}");
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Reads a string field of a flat JSON object. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                .matcher(json);
        return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
