/*
 * Stand-in for the HTTP hosts the app talks to (the update server and the others that later parts
 * add). It is not the real service: one small HTTP server on 127.0.0.1 that serves the documents
 * it is given, and answers other requests through the handlers it is given. For the HTTPS hosts it
 * serves HTTPS with a certificate for 127.0.0.1 made by keytool, which it makes this JVM trust.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HttpStandIn {
    private final HttpServer server;
    private final Map<String, byte[]> documents = new ConcurrentHashMap<>();

    /** Starts on 127.0.0.1 at the given port, 0 for a free one. */
    public HttpStandIn(int port) throws IOException {
        this(port, false);
    }

    /** With https, serves HTTPS (see the top of this file). */
    public HttpStandIn(int port, boolean https) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (https) {
            HttpsServer secure = HttpsServer.create(address, 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(loopbackTls()));
            server = secure;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", exchange -> {
            byte[] body = documents.get(exchange.getRequestURI().getPath());
            reply(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
        });
        server.start();
    }

    /** The base URL, such as http://127.0.0.1:PORT, that a setting points the app at. */
    public String baseUrl() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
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

    /** A key pair for 127.0.0.1 in a PKCS12 file; the JVM's default trust store becomes that file. */
    private static SSLContext loopbackTls() throws IOException {
        try {
            File store = File.createTempFile("standin", ".p12");
            store.delete();
            store.deleteOnExit();
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048",
                    "-alias", "standin", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin").inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            return tls;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
