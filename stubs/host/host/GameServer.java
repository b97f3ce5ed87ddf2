/*
 * Stand-in for the game's server. Listens on 127.0.0.1:80 (stubs/hosts maps the game's host
 * names there), answers the app's calls from a data folder and records every request it gets:
 *   version.txt   first line "version,update-url" for /android_api/check_version
 *   master.csv    for /android_api/dl_master
 *   xs/<name>     for /android_api/dl_xs_image?file_name=<name>
 *   <path>        any other GET, e.g. the zips that master.csv points at
 * /android_api/android_verify answers result 0 only for an order a test's own call marked paid.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each exchange merges its query and form body into one map and is recorded before routing. Then
 * its path picks a file under the data folder or a fixed reply, and a missing file gives 404. The
 * verify reply ignores the signature and checks only the order id found in signedData.
 */
public class GameServer {
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final Pattern ORDER_ID = Pattern.compile("\"orderId\"\\s*:\\s*\"([^\"]*)\"");

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());
    private final File data;
    private final HttpServer server;

    public GameServer(File data) throws IOException {
        this.data = data;
        // Binding port 80 often needs elevated rights, and construction throws if the port is
        // taken.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Only a test's own call makes an order paid. */
    public void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        requests.add(new Request(exchange.getRequestMethod(), path, params));

        byte[] body;
        if (path.equals("/android_api/check_version")) {
            body = file("version.txt") == null ? null : Files.readAllLines(new File(data, "version.txt").toPath()).get(0).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/android_api/dl_master")) {
            body = file("master.csv");
        } else if (path.equals("/android_api/dl_xs_image")) {
            body = file("xs/" + params.get("file_name"));
        } else if (path.equals("/android_api/android_verify")) {
            String signedData = new String(Base64.getMimeDecoder().decode(params.getOrDefault("signedData", "")), StandardCharsets.UTF_8);
            Matcher m = ORDER_ID.matcher(signedData);
            boolean paid = m.find() && paidOrders.contains(m.group(1));
            body = ("{\"result\":\"" + (paid ? "0" : "1") + "\"}").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/android_api/")) {
            body = "OK".getBytes(StandardCharsets.UTF_8);
        } else {
            body = file(path.substring(1));
        }

        exchange.getResponseHeaders().set("Connection", "close");
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private byte[] file(String name) throws IOException {
        File f = new File(data, name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
