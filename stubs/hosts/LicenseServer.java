// Stand-in for the licence server (the real one can't be had here): it answers the three endpoints
// that the app calls, activate, validate and deactivate, and always refuses. The app is pointed at it
// by setting LicenseManager.apiBase to http://127.0.0.1:PORT/.
// Start: java stubs/hosts/LicenseServer.java [port]     (port 8787 when not given)
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenseServer {
    public final HttpServer server;

    public LicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/activate", exchange -> refuse(exchange, "{\"activated\":false,\"error\":\"This license key was not found.\"}"));
        server.createContext("/validate", exchange -> refuse(exchange, "{\"valid\":false,\"error\":\"This license key was not found.\"}"));
        server.createContext("/deactivate", exchange -> refuse(exchange, "{\"deactivated\":false,\"error\":\"This license key was not found.\"}"));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        LicenseServer running = new LicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("Licence stand-in on http://127.0.0.1:" + running.server.getAddress().getPort() + "/ (refuses every key)");
    }

    private static void refuse(HttpExchange exchange, String body) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + request);
        byte[] answer = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(404, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
