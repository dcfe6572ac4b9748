// Stand-in for the app's own server (remote settings, feedback) and the speed-test file host, which
// cannot be reached from here. Runs on 127.0.0.1; the app reaches it through the JVM settings
// http.proxyHost and http.proxyPort, so no code names it. For the tests and the start command only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class AppServer {
    /** The settings reply is XORed with this key (PddUtil.adInt), then Base64-encoded. */
    static final int SETTINGS_KEY = 182;
    /** HttpUtil.post XORs every reply byte with this key. */
    static final int POST_KEY = 102;
    public static final String SETTINGS_FILE = "stubs/settings.json";
    /** Size of the speed-test file, the size TestNetFragment expects before it connects. */
    public static final int SPEED_FILE_SIZE = 451293;
    private static final byte[] SPEED_FILE = new byte[SPEED_FILE_SIZE];

    static {
        for (int i = 0; i < SPEED_FILE.length; i++) {
            SPEED_FILE[i] = (byte) ('a' + i % 26);
        }
    }

    private final HttpServer server;
    private volatile String settings;
    /** The speed-test file's reply status, and whether it goes without a length (chunked). */
    public volatile int fileStatus = 200;
    public volatile boolean fileUnsized;
    /** Each request as "METHOD uri body", oldest first. */
    private final List<String> requests = new ArrayList<>();

    public AppServer() throws IOException {
        settings = new String(Files.readAllBytes(Paths.get(SETTINGS_FILE)), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The JSON that the next settings replies carry. */
    public void setSettings(String json) {
        settings = json;
    }

    public synchronized List<String> requests(String method) {
        List<String> found = new ArrayList<>();
        for (String request : requests) {
            if (request.startsWith(method + " ")) {
                found.add(request);
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String uri = exchange.getRequestURI().toString();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (this) {
            requests.add(method + " " + uri + " " + body);
        }
        byte[] reply;
        int status = 200;
        if (!method.equals("POST")) {
            reply = SPEED_FILE;
            status = fileStatus;
        } else if (exchange.getRequestURI().getPath().endsWith("/feedback")) {
            System.out.println("stub server: feedback " + body);
            reply = xor("{\"code\":0,\"msg\":\"received\"}".getBytes(StandardCharsets.UTF_8), POST_KEY);
        } else {
            reply = Base64.getEncoder().encode(xor(settings.getBytes(StandardCharsets.UTF_8), SETTINGS_KEY));
        }
        exchange.sendResponseHeaders(status, fileUnsized && !method.equals("POST") ? 0 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] xor(byte[] data, int key) {
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ key);
        }
        return data;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
