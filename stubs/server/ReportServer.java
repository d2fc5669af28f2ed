// Stand-in for the crash report server (POST /api/crash-report, on loopback).
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 201 stores the report; 422 when it is not JSON or lacks a field saveReport always writes;
// 429 once perMinute reports were accepted in the current minute.
public final class ReportServer {
    private static final String[] REQUIRED = {"platform", "device", "os", "abi", "app_version", "kind", "summary", "details", "happened_at"};

    private final int perMinute;
    private final List<JSONObject> accepted = new CopyOnWriteArrayList<>();
    // Start of the current minute and the reports accepted in it; server thread only.
    private long windowStart;
    private int inWindow;
    private HttpServer server;

    public ReportServer(int perMinute) {
        this.perMinute = perMinute;
    }

    // Port 0 picks a free port; returns the base URL.
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/crash-report", exchange -> {
            long now = System.currentTimeMillis();
            if (now - windowStart >= 60000) {
                windowStart = now;
                inWindow = 0;
            }
            int code = 201;
            if (inWindow >= perMinute) {
                code = 429;
            } else {
                try {
                    JSONObject report = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    for (String field : REQUIRED) {
                        if (report.isNull(field)) {
                            code = 422;
                        }
                    }
                    if (code == 201) {
                        accepted.add(report);
                        inWindow++;
                    }
                } catch (JSONException e) {
                    code = 422;
                }
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // The reports stored so far, in arrival order.
    public List<JSONObject> accepted() {
        return accepted;
    }

    // args: port, reports accepted per minute.
    public static void main(String[] args) throws IOException {
        System.out.println(new ReportServer(Integer.parseInt(args[1])).start(Integer.parseInt(args[0])));
    }
}
