// Stand-in for the app-list server that the more-apps library (com.galdevex.CSlibrary) asks: the
// Backendless REST data API, GET /<application_id>/<secret_key>/data/<table>?pageSize=N
// &sortBy=<column> [asc|desc]&where=<column>!='<value>' (or =). It answers the rows of
// <data folder>/<table>.json (a JSON array of flat objects) that pass the where, sorted, at most N.
// GET /files/<path> answers <data folder>/files/<path> (the apps' icons).
// Start: mvn -q compile exec:java@app-server [-Dexec.args="PORT DATA"] (or java stubs/appserver/AppServer.java PORT DATA);
// port 8766 and data folder stubs/appserver/data by default.
package appserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class AppServer {
    /**
     * Any two leading segments pass as application id and secret key with no check, unlike
     * Backendless, which rejects unknown ones.
     */
    private static final Pattern PATH = Pattern.compile("/[^/]+/[^/]+/data/(\\w+)/?");
    private static final Pattern ROW = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\d.]+))");
    /**
     * Only a single column compared by = or != with a quoted value is understood, and any other
     * where answers 400, while Backendless also takes AND, OR, LIKE and other comparisons.
     */
    private static final Pattern WHERE = Pattern.compile("\\s*(\\w+)\\s*(!=|=)\\s*'([^']*)'\\s*");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8766;
        start(port, Path.of(args.length > 1 ? args[1] : "stubs/appserver/data"));
        System.out.println("app-list server on http://127.0.0.1:" + port + "/");
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Path files = data.resolve("files").toAbsolutePath().normalize();
        server.createContext("/files/", exchange -> {
            Path file = files.resolve(exchange.getRequestURI().getPath().substring(7)).normalize();
            boolean found = file.startsWith(files) && Files.isRegularFile(file);
            exchange.sendResponseHeaders(found ? 200 : 404, found ? Files.size(file) : -1);
            if (found) Files.copy(file, exchange.getResponseBody());
            exchange.close();
        });
        server.createContext("/", exchange -> {
            Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
            Path table = path.matches() ? data.resolve(path.group(1) + ".json") : null;
            int status = 404;
            String body = "{\"message\":\"Table not found\"}";
            try {
                if (table != null && Files.isRegularFile(table)) {
                    body = query(Files.readString(table), params(exchange.getRequestURI().getRawQuery()));
                    status = 200;
                }
            } catch (RuntimeException e) {
                status = 400;
                body = "{\"message\":\"" + e.getMessage() + "\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The rows of a JSON array that pass where, sorted by sortBy, at most pageSize (Backendless: 10 by default, 100 at most). */
    static String query(String json, Map<String, String> params) {
        List<Map<String, String>> rows = new ArrayList<>();
        Matcher row = ROW.matcher(json);
        while (row.find()) {
            Map<String, String> fields = new HashMap<>();
            fields.put("", row.group());
            Matcher field = FIELD.matcher(row.group());
            while (field.find()) fields.put(field.group(1), field.group(2) != null ? field.group(2) : field.group(3));
            rows.add(fields);
        }
        String where = params.get("where");
        if (where != null) {
            Matcher w = WHERE.matcher(where);
            if (!w.matches()) throw new IllegalArgumentException("Unsupported where: " + where);
            boolean equal = w.group(2).equals("=");
            rows.removeIf(r -> w.group(3).equals(r.get(w.group(1))) != equal);
        }
        String sortBy = params.get("sortBy");
        if (sortBy != null) {
            String[] sort = sortBy.trim().split("\\s+");
            Comparator<Map<String, String>> order = Comparator.comparing(r -> r.get(sort[0]), AppServer::compare);
            rows.sort(sort.length > 1 && sort[1].equalsIgnoreCase("desc") ? order.reversed() : order);
        }
        // Backendless's offset parameter is ignored here, so every request gets the first rows.
        int pageSize = Math.min(100, Integer.parseInt(params.getOrDefault("pageSize", "10")));
        return rows.stream().limit(pageSize).map(r -> r.get("")).collect(Collectors.joining(",", "[", "]"));
    }

    private static int compare(String a, String b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }
}
