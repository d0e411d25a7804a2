/*
 * Stand-in for the transit server's places and routes API (a stand-in: the real server cannot be
 * had here). /transit/places lists the bundled stops whose name or address holds the typed text,
 * nearest to the given point first. /transit/routes walks to the stop nearest the start, rides a
 * line that serves it and then the stop nearest the destination (the departure of the bundled
 * timetable that fits the asked leave or arrive time, at the line type's speed), and walks on;
 * only walking otherwise (up to 3 km); no route when neither works. A route with a ride has the
 * ride's fare (FARES, by line type) as its tariff. Data: src/main/assets/
 * stations.csv and lines.csv, and the timetable source src/main/timetable/jaipur.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RouteApi {
    private static final double WALK_SPEED = 80 / 60.0; // metres per second
    private static final double MAX_STOP_WALK = 1500, MAX_WALK = 3000;
    /** A ride's fare in rupees, by the line type of lines.csv. */
    private static final Map<String, Integer> FARES = Map.of("Metro", 12, "Bus", 10);
    private static List<String[]> stations, lines;
    private static JsonObject timetable;

    private RouteApi() {
    }

    static void register() {
        StubServer.handle("/transit/places", RouteApi::places);
        StubServer.handle("/transit/routes", RouteApi::routes);
    }

    private static synchronized void load() throws IOException {
        if (stations != null) return;
        stations = TransitApi.csv("src/main/assets/stations.csv");
        lines = TransitApi.csv("src/main/assets/lines.csv");
        timetable = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("src/main/timetable/jaipur.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Station columns: id;stationId;name;address;lat;lon. */
    private static double lat(String[] s) {
        return Double.parseDouble(s[4]);
    }

    private static double lon(String[] s) {
        return Double.parseDouble(s[5]);
    }

    private static void places(HttpExchange exchange) throws IOException {
        load();
        Map<String, String> q = StubServer.query(exchange);
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
        String text = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        List<String[]> found = new ArrayList<>();
        for (String[] s : stations)
            if ((s[2] + " " + s[3]).toLowerCase(Locale.ROOT).contains(text)) found.add(s);
        found.sort((a, b) -> Double.compare(distance(lat, lon, lat(a), lon(a)), distance(lat, lon, lat(b), lon(b))));
        JsonArray places = new JsonArray();
        for (String[] s : found) {
            JsonObject place = new JsonObject();
            place.addProperty("title", s[2]);
            place.addProperty("vicinity", s[3]);
            place.addProperty("lat", lat(s));
            place.addProperty("lon", lon(s));
            double metres = distance(lat, lon, lat(s), lon(s));
            place.addProperty("distance", metres < 1000 ? Math.round(metres) + " m"
                    : String.format(Locale.US, "%.1f km", metres / 1000));
            places.add(place);
        }
        JsonObject reply = new JsonObject();
        reply.add("places", places);
        StubServer.sendJson(exchange, reply.toString());
    }

    private static void routes(HttpExchange exchange) throws IOException {
        load();
        Map<String, String> q = StubServer.query(exchange);
        double[] from = {Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))};
        double[] to = {Double.parseDouble(q.get("lat1")), Double.parseDouble(q.get("lon1"))};
        boolean arrive = "1".equals(q.get("arrival"));
        long time;
        try {
            time = TransitApi.iso().parse(q.get("time")).getTime();
        } catch (ParseException | NullPointerException e) {
            time = System.currentTimeMillis();
        }
        String[] a = nearest(from), b = nearest(to);
        long walk0 = walkMillis(from, latLng(a)), walk2 = walkMillis(latLng(b), to);
        // The trip that leaves first after (arrives last before) the time, over every line serving
        // a and then b, today or the day before or after: {line index, boarding, alighting}.
        long[] best = null;
        if (a != b && distance(from, latLng(a)) <= MAX_STOP_WALK && distance(latLng(b), to) <= MAX_STOP_WALK) {
            for (int n = 0; n < lines.size(); n++) {
                List<String> stops = Arrays.asList(lines.get(n)[4].split(","));
                if (stops.indexOf(a[0]) < 0 || stops.indexOf(b[0]) <= stops.indexOf(a[0])) continue;
                long ride = Math.round(rideMetres(lines.get(n), a, b) / rideSpeed(lines.get(n))) * 1000;
                for (int day = -1; day <= 1; day++) {
                    for (long board : times(a[1], lines.get(n), time, day)) {
                        if (arrive ? board + ride + walk2 <= time && (best == null || board > best[1])
                                : board - walk0 >= time && (best == null || board + ride < best[2]))
                            best = new long[]{n, board, board + ride};
                    }
                }
            }
        }
        JsonArray routes = new JsonArray();
        if (best != null) {
            JsonObject route = route(best[1] - walk0, best[2] + walk2, from, latLng(a), latLng(b), to);
            JsonArray segments = route.getAsJsonArray("segments");
            segments.add(walk(from, latLng(a), a[2]));
            segments.add(ride(lines.get((int) best[0]), a, b, best[1], best[2]));
            segments.add(walk(latLng(b), to, null));
            route.addProperty("tariff", "\u20B9" + FARES.get(lines.get((int) best[0])[0]));
            routes.add(route);
        } else if (distance(from, to) <= MAX_WALK) {
            long walk = walkMillis(from, to);
            JsonObject route = route(arrive ? time - walk : time, arrive ? time : time + walk, from, to);
            route.getAsJsonArray("segments").add(walk(from, to, null));
            routes.add(route);
        }
        JsonObject reply = new JsonObject();
        reply.add("routes", routes);
        StubServer.sendJson(exchange, reply.toString());
    }

    private static JsonObject route(long start, long end, double[]... points) {
        JsonObject route = new JsonObject();
        JsonArray pointList = new JsonArray();
        for (double[] p : points)
            pointList.add(point(p));
        route.add("points", pointList);
        route.addProperty("departureTime", TransitApi.iso().format(new Date(start)));
        route.addProperty("arrivalTime", TransitApi.iso().format(new Date(end)));
        route.addProperty("durationValue", (end - start) / 1000);
        route.add("segments", new JsonArray());
        return route;
    }

    private static JsonObject walk(double[] from, double[] to, String toName) {
        JsonObject segment = new JsonObject();
        segment.addProperty("travelMode", "WALKING");
        segment.addProperty("durationValue", walkMillis(from, to) / 1000);
        segment.addProperty("distance", Math.round(distance(from, to)));
        if (toName != null) segment.addProperty("instruction", toName);
        segment.add("start", point(from));
        return segment;
    }

    private static JsonObject ride(String[] line, String[] a, String[] b, long board, long alight) {
        List<String> stops = Arrays.asList(line[4].split(","));
        int ia = stops.indexOf(a[0]), ib = stops.indexOf(b[0]);
        JsonArray between = new JsonArray();
        for (int i = ia + 1; i < ib; i++)
            between.add(station(stops.get(i))[2]);
        JsonObject detail = new JsonObject();
        detail.addProperty("lineName", line[2]);
        detail.addProperty("headsign", line[3]);
        detail.addProperty("departureStop", a[2]);
        detail.addProperty("arrivalStop", b[2]);
        detail.addProperty("departureTime", TransitApi.iso().format(new Date(board)));
        detail.addProperty("arrivalTime", TransitApi.iso().format(new Date(alight)));
        detail.addProperty("numOfStops", ib - ia);
        detail.add("stops", between);
        if (!line[1].isEmpty()) detail.addProperty("color", line[1]);
        JsonObject segment = new JsonObject();
        segment.addProperty("travelMode", "TRANSIT");
        segment.addProperty("durationValue", (alight - board) / 1000);
        segment.addProperty("distance", Math.round(rideMetres(line, a, b)));
        segment.add("start", point(latLng(a)));
        segment.add("transitDetail", detail);
        return segment;
    }

    /** Along the line's stops from a to b. */
    private static double rideMetres(String[] line, String[] a, String[] b) {
        List<String> stops = Arrays.asList(line[4].split(","));
        double metres = 0;
        for (int i = stops.indexOf(a[0]) + 1; i <= stops.indexOf(b[0]); i++)
            metres += distance(latLng(station(stops.get(i - 1))), latLng(station(stops.get(i))));
        return metres;
    }

    /** Metres per second: 30 km/h for a metro, 18 km/h otherwise. */
    private static double rideSpeed(String[] line) {
        return ("Metro".equals(line[0]) ? 30 : 18) / 3.6;
    }

    /**
     * Departures of a line (type;color;name;dir;stops) at a station on the day `day` days from
     * `time`: the timetable's first time ("s", HH:mm) then its gaps ("d" names "[gap:count, ...]"),
     * from the weekday ("2"), Saturday ("7") or Sunday ("1") table.
     */
    private static List<Long> times(String stationId, String[] line, long time, int day) {
        List<Long> result = new ArrayList<>();
        JsonObject station = timetable.getAsJsonObject("departures").getAsJsonObject(stationId);
        if (station == null) return result;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(Calendar.DAY_OF_MONTH, day);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        String key = weekday == Calendar.SUNDAY ? "1" : weekday == Calendar.SATURDAY ? "7" : "2";
        for (JsonElement l : station.getAsJsonObject("a").getAsJsonArray("l")) {
            if (!line[2].equals(l.getAsJsonObject().get("n").getAsString())) continue;
            for (JsonElement t : l.getAsJsonObject().getAsJsonArray("t")) {
                JsonObject w = t.getAsJsonObject().getAsJsonObject("w");
                if (!line[3].equals(t.getAsJsonObject().get("e").getAsString()) || !w.has(key)) continue;
                String start = w.getAsJsonObject(key).get("s").getAsString();
                if (start.length() <= 2) return result;
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(start.split(":")[0]));
                c.set(Calendar.MINUTE, Integer.parseInt(start.split(":")[1]));
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                result.add(c.getTimeInMillis());
                String deltas = timetable.getAsJsonObject("deltas").get(w.getAsJsonObject(key).get("d").getAsString()).getAsString();
                for (String pair : deltas.substring(1, deltas.length() - 1).split(", ")) {
                    if (pair.isEmpty()) continue;
                    for (int i = 0; i < Integer.parseInt(pair.split(":")[1]); i++) {
                        c.add(Calendar.MINUTE, Integer.parseInt(pair.split(":")[0]));
                        result.add(c.getTimeInMillis());
                    }
                }
            }
        }
        return result;
    }

    private static String[] nearest(double[] point) {
        String[] best = null;
        for (String[] s : stations)
            if (best == null || distance(point, latLng(s)) < distance(point, latLng(best))) best = s;
        return best;
    }

    private static String[] station(String id) {
        for (String[] s : stations)
            if (s[0].equals(id)) return s;
        throw new IllegalArgumentException("No station " + id);
    }

    private static double[] latLng(String[] s) {
        return new double[]{lat(s), lon(s)};
    }

    private static JsonObject point(double[] p) {
        JsonObject point = new JsonObject();
        point.addProperty("lat", p[0]);
        point.addProperty("lon", p[1]);
        return point;
    }

    private static long walkMillis(double[] from, double[] to) {
        return Math.round(distance(from, to) / WALK_SPEED) * 1000;
    }

    private static double distance(double[] a, double[] b) {
        return distance(a[0], a[1], b[0], b[1]);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

}
