/*
 * Stand-in for the app update server that util/AppUpdateChecker asks (https://updates.example:8080),
 * which cannot be had. It serves:
 *   GET /update/info        the UpdateInfo JSON file it is given (read again on every request)
 *   GET /update/<apk name>  the APK file it is given, if any (write "apkUrl": "/update/<apk name>")
 * Run:  java stubs/update-server/UpdateServer.java <port> <info.json> [apk]
 * and point the app at it with the system property com.fenritor.bluetooth.update.server=http://127.0.0.1:<port>.
 * Tests start it in-process with UpdateServer.start(0, info, apk) (port 0 = a free port).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class UpdateServer {

    public static HttpServer start(int port, Path info, Path apk) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/update/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/update/info")) {
                send(exchange, 200, "application/json; charset=utf-8", info);
            } else if (apk != null && path.equals("/update/" + apk.getFileName())) {
                send(exchange, 200, "application/vnd.android.package-archive", apk);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int code, String type, Path file) throws IOException {
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java UpdateServer.java <port> <info.json> [apk]");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]),
                args.length > 2 ? Path.of(args[2]) : null);
        System.out.println("update server on http://127.0.0.1:" + server.getAddress().getPort() + "/update/info");
    }
}
