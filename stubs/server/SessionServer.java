// Stand-in for the session server (POST /api/session/check, on loopback).
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// {"token", "regular"} -> 200 {"active": true} for a token in state "active", else {"active": false,
// "reason": <its state, or "unknown" for an unknown token>}; 400 without a token.
public final class SessionServer {
    private final Map<String, String> states;
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public SessionServer(Map<String, String> states) {
        this.states = states;
    }

    // Port 0 picks a free port; returns the base URL.
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/session/check", exchange -> {
            String answer;
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String state = states.get(request.getString("token"));
                requests.add(request);
                answer = "active".equals(state) ? "{\"active\":true}"
                        : new JSONObject().put("active", false).put("reason", state == null ? "unknown" : state).toString();
            } catch (JSONException e) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // The checks answered so far, as sent.
    public List<JSONObject> requests() {
        return requests;
    }

    // args: port, then token=state pairs.
    public static void main(String[] args) throws IOException {
        Map<String, String> states = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            states.put(pair[0], pair[1]);
        }
        System.out.println(new SessionServer(states).start(Integer.parseInt(args[0])));
    }
}
