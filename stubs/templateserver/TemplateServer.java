// Stands in for the template server (webservices/PosterMaker/getTemplateImages.php and
// getTemplates.php, and the thumbnails they point at), answering from the templates kept in its
// data folder: data/templates.json (the templates, each with its TYPE = category, its stickers and
// texts) and data/thumbs/ (their pictures).
package templateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class TemplateServer {
    static final String PATH = "/webservices/PosterMaker/";

    private final HttpServer server;
    private final File data;

    /** Serves the data folder on the loopback port (0 picks a free one). */
    public TemplateServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(PATH.length());
        String category = parameter(exchange.getRequestURI().getQuery(), "TemplateCategory");
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH;
        File thumb = new File(data, "thumbs/" + new File(page).getName());
        int status = 200;
        byte[] body;
        try {
            if (page.equals("getTemplateImages.php")) {
                body = images(category, base).getBytes(StandardCharsets.UTF_8);
            } else if (page.equals("getTemplates.php")) {
                body = templates(category, base).getBytes(StandardCharsets.UTF_8);
            } else if (page.startsWith("thumbs/") && thumb.isFile()) {
                body = Files.readAllBytes(thumb.toPath());
            } else {
                status = 404;
                body = "{\"response\":\"failed\",\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 500;
            body = ("{\"response\":\"failed\",\"message\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** getTemplateImages.php: the list of a category's templates with their thumbnails. */
    private String images(String category, String base) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject template : inCategory(category)) {
            list.put(new JSONObject().put("TEMPLATE_ID", template.getInt("TEMPLATE_ID"))
                    .put("THUMB_URI", base + "thumbs/" + template.getString("THUMB"))
                    .put("RATIO", template.getString("RATIO"))
                    .put("IS_PREMIUM", template.optInt("IS_PREMIUM")));
        }
        return new JSONObject().put("data", list).toString();
    }

    /** getTemplates.php: a category's templates in full; "failed" when it has none. */
    private String templates(String category, String base) throws IOException, JSONException {
        List<JSONObject> found = inCategory(category);
        if (found.isEmpty()) {
            return new JSONObject().put("response", "failed").put("message", "No templates in " + category).toString();
        }
        JSONArray list = new JSONArray();
        for (JSONObject template : found) {
            list.put(template.put("THUMB_URI_J", base + "thumbs/" + template.getString("THUMB")));
        }
        return new JSONObject().put("response", "success").put("Templates", list).toString();
    }

    private List<JSONObject> inCategory(String category) throws IOException, JSONException {
        String json = new String(Files.readAllBytes(new File(data, "templates.json").toPath()), StandardCharsets.UTF_8);
        JSONArray all = new JSONArray(json);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("TYPE").equals(category)) found.add(all.getJSONObject(i));
        }
        return found;
    }

    private static String parameter(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }

    /** java templateserver.TemplateServer [port (8765)] [data folder (stubs/templateserver/data)] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/templateserver/data");
        new TemplateServer(port, data);
        System.out.println("Template server on http://127.0.0.1:" + port + "/ serving " + data.getAbsolutePath());
    }
}
