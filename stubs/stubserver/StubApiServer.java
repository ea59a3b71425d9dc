package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the survey API server: on loopback, at a port chosen at start. GET /workspace
 * serves the workspace file it is given; POST /seen, /answers and /event-suggestions are stored
 * and can be listed with received(path). failNext(path, code) makes the next request to path
 * answer that HTTP status instead.
 */
public class StubApiServer implements AutoCloseable {
    private final HttpServer server;
    private final Path workspaceFile;
    private final Map<String, List<String>> received = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();

    public StubApiServer(Path workspaceFile) throws IOException {
        this.workspaceFile = workspaceFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<String> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    public synchronized void failNext(String path, int code) {
        failures.put(path, code);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        byte[] response = "{}".getBytes(StandardCharsets.UTF_8);
        synchronized (this) {
            Integer failure = failures.remove(path);
            if (failure != null) {
                code = failure;
                response = ("{\"error\":" + failure + "}").getBytes(StandardCharsets.UTF_8);
            } else if (exchange.getRequestMethod().equals("GET") && path.equals("/workspace")) {
                response = Files.readAllBytes(workspaceFile);
            } else if (exchange.getRequestMethod().equals("POST")) {
                received.computeIfAbsent(path, key -> new ArrayList<>()).add(new String(body, StandardCharsets.UTF_8));
            } else {
                code = 404;
            }
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
