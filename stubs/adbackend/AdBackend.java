// Stand-in for the ad backend that cs_Ads/api/AdService posts to (an ad service is not rebuilt
// here). A small HTTP server on 127.0.0.1 that answers the three form POSTs, each with the field
// "packagename", from a JSON data file (stubs/adbackend/ads.json): per package its "is_ad_screen"
// flag, its featured app "app_info", its further apps "bottom_app" and its "downloads" count.
// The file is read again when its text has changed; downloads recorded since are then dropped.
// Run it with: java -cp <classes> adbackend.AdBackend [port] [data file]
package adbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdBackend {

    private final Path dataFile;
    private String text;
    private JsonObject packages;
    private final HttpServer server;

    public AdBackend(int port, String dataFile) throws IOException {
        this.dataFile = Paths.get(dataFile);
        packages();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    // The address to hand the app as "ads.base.url".
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private JsonObject packages() throws IOException {
        String now = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        if (!now.equals(text)) {
            packages = new JsonParser().parse(now).getAsJsonObject();
            text = now;
        }
        return packages;
    }

    public synchronized int downloads(String packageName) throws IOException {
        JsonObject app = packages().getAsJsonObject(packageName);
        return app == null || !app.has("downloads") ? 0 : app.get("downloads").getAsInt();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JsonElement answer(String path, String packageName) throws IOException {
        JsonObject app = packages().getAsJsonObject(packageName);
        JsonObject data = new JsonObject();
        if (path.endsWith("/is_adscreen_active.php")) {
            // A package the file lacks has no ad screen and an empty featured app.
            data.addProperty("is_ad_screen", app == null ? "NO" : app.get("is_ad_screen").getAsString());
            data.add("app_info", app == null ? new JsonObject() : app.get("app_info"));
        } else if (path.endsWith("/get_all_ads_service.php")) {
            if (app == null) {
                return JsonNull.INSTANCE;
            }
            data.add("top_app", app.get("app_info"));
            data.add("bottom_app", app.get("bottom_app"));
        } else if (path.endsWith("/update_app_download_service.php")) {
            if (app == null) {
                app = new JsonObject();
                app.addProperty("is_ad_screen", "NO");
                app.add("app_info", new JsonObject());
                packages.add(packageName, app);
            }
            app.addProperty("downloads", downloads(packageName) + 1);
            data.addProperty("is_ad_screen", app.get("is_ad_screen").getAsString());
            data.add("app_info", app.get("app_info"));
            data.add("downloads", app.get("downloads"));
        } else {
            return null;
        }
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String packageName = "";
        try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            StringBuilder form = new StringBuilder();
            char[] buffer = new char[1024];
            for (int n; (n = body.read(buffer)) != -1; ) {
                form.append(buffer, 0, n);
            }
            for (String field : form.toString().split("&")) {
                if (field.startsWith("packagename=")) {
                    packageName = URLDecoder.decode(field.substring("packagename=".length()), "UTF-8");
                }
            }
        }
        JsonElement data = "POST".equals(exchange.getRequestMethod()) ? answer(exchange.getRequestURI().getPath(), packageName) : null;
        byte[] reply;
        if (data == null) {
            reply = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, reply.length);
        } else {
            JsonObject wrapper = new JsonObject();
            wrapper.add("data", data);
            reply = wrapper.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public static void main(String[] args) throws IOException {
        AdBackend backend = new AdBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8088,
                args.length > 1 ? args[1] : "stubs/adbackend/ads.json");
        System.out.println("ad backend at " + backend.baseUrl());
    }
}
