/*
 * Stand-in for the house-ad network's server (string ad_api_url), which cannot be had here.
 * GET /ads?city=&country=&language=&store=&deviceType=&key=[&devName=] answers {"apps": [...]} in the
 * shape AdItem.fromJson reads: the apps of the small data set stubs/server/ads/apps.json that suit the
 * request (not the asking app itself, whose package is the key; the same store and device type, or any;
 * the asked developer only, when one is named; the request's country, or any), those of the request's
 * city first, then those of its country. GET /ads/icons/<package>.png serves the icons of that data
 * set. Paths are relative to the working directory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class AdApi {
    private static final Path DATA = Paths.get("stubs", "server", "ads");

    private AdApi() {
    }

    static void register() {
        StubServer.handle("/ads", AdApi::apps);
        StubServer.handle("/ads/icons/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = DATA.resolve(path.substring(path.lastIndexOf('/') + 1));
            if (path.endsWith(".png") && Files.isRegularFile(file))
                StubServer.send(exchange, 200, "image/png", Files.readAllBytes(file));
            else
                StubServer.send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        });
    }

    private static void apps(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        String iconBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ads/icons/";
        JsonArray data = new Gson().fromJson(new String(Files.readAllBytes(DATA.resolve("apps.json")),
                StandardCharsets.UTF_8), JsonArray.class);
        List<JsonObject> apps = new ArrayList<>();
        for (JsonElement element : data) {
            JsonObject app = element.getAsJsonObject();
            if (app.get("appUri").getAsString().equals(query.getOrDefault("key", ""))
                    || !suits(app, "appStore", query.get("store"))
                    || !suits(app, "deviceType", query.get("deviceType"))
                    || !suits(app, "appCountry", query.get("country"))
                    || !query.getOrDefault("devName", "").isEmpty() && !suits(app, "devName", query.get("devName")))
                continue;
            app.addProperty("appIcon", iconBase + app.get("appIcon").getAsString());
            apps.add(app);
        }
        apps.sort(Comparator.comparing((JsonObject app) -> !matches(app, "appCity", query.get("city")))
                .thenComparing(app -> !matches(app, "appCountry", query.get("country"))));
        JsonObject response = new JsonObject();
        response.add("apps", new Gson().toJsonTree(apps));
        StubServer.sendJson(exchange, response.toString());
    }

    /** An app that names no value for the field suits every request. */
    private static boolean suits(JsonObject app, String field, String wanted) {
        return app.get(field).getAsString().isEmpty() || matches(app, field, wanted);
    }

    private static boolean matches(JsonObject app, String field, String wanted) {
        return app.get(field).getAsString().equalsIgnoreCase(wanted == null ? "" : wanted);
    }
}
