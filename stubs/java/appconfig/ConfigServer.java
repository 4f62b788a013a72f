/*
 * Stand-in for the config server (https://appconfig.example/cards/Update), which can't be had here.
 * It answers the app's multipart POST with the configuration of the posted "app", read from
 * <dataDir>/<app>.json with {{base}} replaced by its own address, or {"status":"Error"} when it has
 * none, and serves the images under <dataDir>/img. Listens on 127.0.0.1 only.
 * Alone: java -cp target/classes appconfig.ConfigServer [port] [dataDir]
 */
package appconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigServer {
    private static final Pattern APP_FIELD = Pattern.compile("name=\"app\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)");

    private final HttpServer server;
    private final File dataDir;

    public ConfigServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cards/Update", this::update);
        server.createContext("/img/", this::image);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The address the app posts to: set it as the system property cards.config.url. */
    public String updateUrl() {
        return baseUrl() + "/cards/Update";
    }

    public void stop() {
        server.stop(0);
    }

    private void update(HttpExchange exchange) throws IOException {
        Matcher app = APP_FIELD.matcher(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String name = app.find() ? app.group(1) : "";
        File config = new File(dataDir, name + ".json");
        String reply = "{\"status\":\"Error\"}";
        if (!name.isEmpty() && !name.contains("/") && config.isFile()) {
            reply = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).replace("{{base}}", baseUrl());
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        File file = new File(dataDir, "img/" + name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            String type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png" : "image/jpeg";
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/appconfig");
        ConfigServer server = new ConfigServer(port, dataDir);
        System.out.println("Config server at " + server.updateUrl() + " serving " + dataDir);
    }
}
