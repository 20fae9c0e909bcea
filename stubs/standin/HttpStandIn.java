/*
 * Stand-in for the HTTP hosts the app talks to (the update server and the others that later parts
 * add). It is not the real service: one small HTTP server on 127.0.0.1 that serves the documents
 * it is given, and answers other requests through the handlers it is given.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpStandIn {
    private final HttpServer server;
    private final Map<String, byte[]> documents = new ConcurrentHashMap<>();

    /** Starts on 127.0.0.1 at the given port, 0 for a free one. */
    public HttpStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = documents.get(exchange.getRequestURI().getPath());
            reply(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
        });
        server.start();
    }

    /** The base URL, such as http://127.0.0.1:PORT, that a setting points the app at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves body at path (a GET of that path) from now on. */
    public void put(String path, byte[] body) {
        documents.put(path, body);
    }

    /** Answers every request under path with the handler. */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
