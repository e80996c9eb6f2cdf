/*
 * Stand-in for the ad network's server, which cannot be had here. Run with
 * `java stubs/adserver/AdServer.java FOLDER [PORT]` (no build): it listens on 127.0.0.1 only,
 * answers GET or POST /NAME with the file NAME, or NAME.json, from FOLDER (204, no ad, where there
 * is none), and logs every request on standard output, one line each: method, path and query, and
 * a POST's body. Its first line says where it listens.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdServer {
    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            String name = exchange.getRequestURI().getPath().substring(1);
            System.out.println(exchange.getRequestMethod() + " /" + name + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body));
            File file = new File(folder, name);
            if (!file.isFile()) {
                file = new File(folder, name + ".json");
            }
            if (name.isEmpty() || name.contains("..") || !file.isFile()) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                byte[] content = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                        : file.getName().endsWith(".json") ? "application/json" : "application/octet-stream");
                exchange.sendResponseHeaders(200, content.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(content);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
