/*
 * Stand-in for the app's web backend, which can't be had here: a small HTTPS server on localhost with
 * the self-signed certificate in localhost.p12 (password changeit). POST /app-login/login checks the
 * JSON body's account and password against accounts.txt and answers message "success" with the
 * account's user_id and a new token, or a refusal whose message says what was wrong. Every other path
 * is a file under files/. Run from the project's folder: java stubs/backend/Server.java [port]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Server {
    static final Path DIR = Path.of("stubs/backend");
    static final Path FILES = DIR.resolve("files").toAbsolutePath().normalize();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18443;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("localhost.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/app-login/login", Server::login);
        server.createContext("/", Server::file);
        server.start();
        System.out.println("Backend stand-in on https://localhost:" + port);
    }

    static void login(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 405, "text/plain", "POST only".getBytes(UTF_8));
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        String account = field(body, "account");
        String message = "{\"message\":\"帳號不存在\"}";
        for (String line : Files.readAllLines(DIR.resolve("accounts.txt"), UTF_8)) {
            String[] user = line.trim().split("\\s+");
            if (!line.startsWith("#") && user.length == 3 && user[0].equals(account)) {
                message = user[1].equals(field(body, "password"))
                        ? "{\"message\":\"success\",\"user_id\":\"" + user[2] + "\",\"token\":\"" + UUID.randomUUID() + "\"}"
                        : "{\"message\":\"密碼錯誤\"}";
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", message.getBytes(UTF_8));
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static void file(HttpExchange exchange) throws IOException {
        Path path = FILES.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!path.startsWith(FILES) || !Files.isRegularFile(path)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(UTF_8));
        } else {
            send(exchange, 200, path.toString().endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "application/octet-stream",
                    Files.readAllBytes(path));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
