// Stand-in for the app's server (a sign-in and ad server that can't be had here), JDK only. It
// binds 127.0.0.1 and answers {code:{error,msg}, data} like the real one: login, user info (by
// email and id, or by guid), set password, both feedback paths, the advertisement config (read
// from advertisement.json beside this file, {base} standing for this server's url), the resource
// pack (resource-pack/ zipped on each request) and media files to download (media/); a path it
// doesn't know gets HTTP 404 with a JSON error. Accounts are plain: any well-formed email logs in
// and keeps its first password; pro is false unless a caller's own account(email).put("pro", true)
// sets it.
// Run: java -cp target/classes standin.StandInServer [port] [data folder]   (prints "port N")
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {
    public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, Object>> accounts = new HashMap<>();
    private final Map<String, String> guids = new HashMap<>();
    private final Path data;
    private final HttpServer server;

    public StandInServer(int port, String dataFolder) throws IOException {
        data = Paths.get(dataFolder);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The account of this email, made on first use; its fields are sent as the user. */
    public synchronized Map<String, Object> account(String email) {
        return accounts.computeIfAbsent(email, key -> {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", String.valueOf(accounts.size() + 1));
            user.put("username", key.substring(0, key.indexOf('@')));
            user.put("email", key);
            user.put("pro", false);
            user.put("package", "Free");
            user.put("order_notice", false);
            user.put("pwd_type", "");
            return user;
        });
    }

    /** Links a guid (as a sign-in page would hand out) to the account of this email. */
    public synchronized void linkGuid(String guid, String email) {
        account(email);
        guids.put(guid, email);
    }

    private synchronized Object answer(String path, Map<String, String> form) throws IOException {
        String email = form.getOrDefault("email", "");
        switch (path) {
            case "/login":
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return error("10001", "Enter a valid email");
                }
                Map<String, Object> user = account(email);
                user.putIfAbsent("password", form.get("password"));
                return user.get("password").equals(form.get("password")) ? user : error("10002", "Wrong password");
            case "/getUserInfo":
                return accounts.containsKey(email) && accounts.get(email).get("id").equals(form.get("id"))
                        ? accounts.get(email) : error("10003", "No such user");
            case "/oauth/getUserInfo":
                String linked = guids.get(form.get("guid"));
                return linked == null ? error("10003", "No such user") : accounts.get(linked);
            case "/setPassword":
                if (!accounts.containsKey(email)) {
                    return error("10003", "No such user");
                }
                accounts.get(email).put("password", form.get("password"));
                accounts.get(email).put("pwd_type", "");
                return "ok";
            case "/feedback/addFeedback":
            case "/feedback/library/addFeedback":
                if (form.getOrDefault("description", "").trim().isEmpty()) {
                    return error("20001", "Describe the problem");
                }
                form.put("path", path);
                feedbacks.add(form);
                return "ok";
            case "/advertisement/getAdvertisement":
                return new Raw(new String(Files.readAllBytes(data.resolve("advertisement.json")), StandardCharsets.UTF_8)
                        .replace("{base}", "http://localhost:" + getPort()));
            default:
                return error("40400", "Not found: " + path);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        int status = 200;
        if (path.equals("/resource/pack.zip")) {
            body = zip(data.resolve("resource-pack"));
            type = "application/zip";
        } else if (path.startsWith("/media/")) {
            body = Files.readAllBytes(data.resolve("media").resolve(path.substring(7)));
            type = "application/octet-stream";
        } else {
            Map<String, String> form = new HashMap<>();
            String query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            Object result = answer(path, form);
            if (result instanceof Failure && "40400".equals(((Failure) result).code.get("error"))) {
                status = 404;
            }
            String json = result instanceof Failure ? "{\"code\":" + toJson(((Failure) result).code) + ",\"data\":null}"
                    : "{\"code\":{\"error\":\"00000\",\"msg\":\"\"},\"data\":" + toJson(result) + "}";
            body = json.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString()));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static final class Failure {
        final Map<String, Object> code = new LinkedHashMap<>();
    }

    private static final class Raw {
        final String json;

        Raw(String json) {
            this.json = json;
        }
    }

    private static Failure error(String code, String msg) {
        Failure error = new Failure();
        error.code.put("error", code);
        error.code.put("msg", msg);
        return error;
    }

    private static String toJson(Object value) {
        if (value instanceof Raw) {
            return ((Raw) value).json;
        }
        if (value instanceof Map) {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!"password".equals(entry.getKey())) {
                    json.append(json.length() > 1 ? "," : "").append(toJson(entry.getKey())).append(':').append(toJson(entry.getValue()));
                }
            }
            return json.append('}').toString();
        }
        if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return String.valueOf(value);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "stubs/standin");
        System.out.println("port " + server.getPort());
    }
}
