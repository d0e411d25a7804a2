package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TransitApiTest {

    private static JsonArray nearby(double lat, double lon) throws Exception {
        URL url = new URL("http://127.0.0.1:" + StubServer.start() + "/transit/nearby?lat=" + lat + "&lon=" + lon
                + "&time=2026-03-10T08:00:00&key=1&city=jaipur");
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class).getAsJsonArray("nearby");
        }
    }

    @Test
    public void answersTheStopsNearestEachCentreWithDeparturesAfterTheTime() throws Exception {
        JsonArray station = nearby(26.9200, 75.7885);
        JsonArray oldCity = nearby(26.9240, 75.8260);
        JsonObject first = station.get(0).getAsJsonObject();
        assertEquals("Railway Station", first.getAsJsonObject("stop").get("name").getAsString());
        assertEquals("Badi Chaupar", oldCity.get(0).getAsJsonObject().getAsJsonObject("stop").get("name").getAsString());
        String next = first.getAsJsonObject("departures").getAsJsonArray("depTimes").get(0).getAsJsonObject()
                .get("time").getAsString();
        assertTrue(next, next.compareTo("2026-03-10T08:00:00") > 0 && next.compareTo("2026-03-10T08:30:00") < 0);
        assertEquals(0, nearby(27.2, 76.2).size());
    }
}
