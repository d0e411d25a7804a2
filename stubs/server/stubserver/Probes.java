/*
 * Stand-in for the fixed outside hosts that the home screen asks (they cannot be reached here): the
 * connectivity probe (clients3.google.com/generate_204 answers 204, Content-Length 0) and the IP location
 * lookup (ip-api.com/json answers the centre of the bundled stops, where this machine "is", with the
 * city and country code of the bundled data).
 */
package stubserver;

import java.io.IOException;
import java.util.List;

final class Probes {
    private Probes() {
    }

    static void register() {
        StubServer.handle("/_host/clients3.google.com/generate_204", exchange -> {
            exchange.getResponseHeaders().set("Content-Length", "0");
            StubServer.send(exchange, 204, "text/plain", new byte[0]);
        });
        StubServer.handle("/_host/ip-api.com/json", exchange -> {
            List<String[]> stops = TransitApi.csv("src/main/assets/stations.csv");
            double lat = 0, lon = 0;
            for (String[] stop : stops) {
                lat += Double.parseDouble(stop[4]) / stops.size();
                lon += Double.parseDouble(stop[5]) / stops.size();
            }
            StubServer.sendJson(exchange, "{\"status\":\"success\",\"lat\":" + lat + ",\"lon\":" + lon
                    + ",\"city\":\"" + StubServer.CITY + "\",\"countryCode\":\"" + StubServer.COUNTRY + "\"}");
        });
    }
}
