/*
 * Stand-in for the transit API's nearby endpoint (string aws_base_url), which cannot be had here.
 * GET /transit/nearby?lat=&lon=&time=yyyy-MM-ddTHH:mm:ss&key=&city= answers the NearbyResponse
 * shape: the nearest stops of the app's bundled data (src/main/assets/stations.csv, lines.csv) with
 * their next departures after that time, computed from the timetable source
 * (src/main/timetable/jaipur.json). Paths are relative to the working directory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TransitApi {
    private static final int MAX_STOPS = 5;
    private static final int MAX_DEPARTURES = 20;
    private static final double MAX_DISTANCE = 2000;

    private TransitApi() {
    }

    static void register() {
        StubServer.handle("/transit/nearby", TransitApi::nearby);
    }

    private static void nearby(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        Map<String, Object> response = new LinkedHashMap<>();
        try {
            response.put("nearby", nearby(Double.parseDouble(query.get("lat")),
                    Double.parseDouble(query.get("lon")), iso().parse(query.get("time"))));
        } catch (RuntimeException | ParseException e) {
            StubServer.send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.sendJson(exchange, new Gson().toJson(response));
    }

    /** Up to 5 stops within 2 km, nearest first, that have departures after the time. */
    static List<Map<String, Object>> nearby(double lat, double lon, Date time) throws IOException {
        JsonObject timetable = new Gson().fromJson(read("src/main/timetable/jaipur.json"), JsonObject.class);
        Map<String, String> colors = new HashMap<>();
        for (String[] line : csv("src/main/assets/lines.csv"))
            if (!line[1].isEmpty()) colors.put(line[2], line[1]);
        List<String[]> stops = csv("src/main/assets/stations.csv");
        stops.sort(Comparator.comparingDouble(s -> distance(lat, lon, s)));
        List<Map<String, Object>> nearby = new ArrayList<>();
        for (String[] stop : stops) {
            double distance = distance(lat, lon, stop);
            if (nearby.size() >= MAX_STOPS || distance > MAX_DISTANCE) break;
            JsonObject station = timetable.getAsJsonObject("departures").getAsJsonObject(stop[1]);
            if (station == null) continue;
            List<Map<String, Object>> depTimes = departures(station.getAsJsonObject("a"),
                    timetable.getAsJsonObject("deltas"), colors, time);
            if (depTimes.isEmpty()) continue;
            Map<String, Object> place = new LinkedHashMap<>();
            place.put("name", stop[2]);
            place.put("x", Double.parseDouble(stop[5]));
            place.put("y", Double.parseDouble(stop[4]));
            place.put("distance", (int) Math.round(distance));
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("stop", place);
            entry.put("departures", Map.of("depTimes", depTimes));
            nearby.add(entry);
        }
        return nearby;
    }

    /** The stop's departures after the time, today then tomorrow, earliest first. */
    private static List<Map<String, Object>> departures(JsonObject station, JsonObject deltas,
                                                        Map<String, String> colors, Date time) {
        List<Object[]> found = new ArrayList<>();
        for (var lineElement : station.getAsJsonArray("l")) {
            JsonObject line = lineElement.getAsJsonObject();
            for (var dirElement : line.getAsJsonArray("t")) {
                JsonObject dir = dirElement.getAsJsonObject();
                for (int day = 0; day < 2; day++) {
                    Calendar date = Calendar.getInstance();
                    date.setTime(time);
                    date.add(Calendar.DAY_OF_MONTH, day);
                    for (Date departure : times(dir.getAsJsonObject("w"), deltas, date))
                        if (departure.after(time))
                            found.add(new Object[]{departure, line.get("n").getAsString(), dir.get("e").getAsString()});
                }
            }
        }
        found.sort(Comparator.comparing(d -> (Date) d[0]));
        List<Map<String, Object>> depTimes = new ArrayList<>();
        for (Object[] d : found.subList(0, Math.min(MAX_DEPARTURES, found.size()))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", d[1]);
            item.put("dir", d[2]);
            if (colors.containsKey(d[1])) item.put("color", colors.get(d[1]));
            item.put("textColor", "#FFFFFF");
            item.put("time", iso().format((Date) d[0]));
            depTimes.add(item);
        }
        return depTimes;
    }

    /** One day's times: the start ("HH:mm"; two characters or fewer is no service) plus each gap. */
    private static List<Date> times(JsonObject week, JsonObject deltas, Calendar date) {
        int weekday = date.get(Calendar.DAY_OF_WEEK);
        String key = weekday == Calendar.SUNDAY ? "1" : weekday == Calendar.SATURDAY ? "7" : "2";
        List<Date> times = new ArrayList<>();
        JsonObject day = week.getAsJsonObject(key);
        String start = day == null || !day.has("s") ? "" : day.get("s").getAsString();
        if (start.length() <= 2) return times;
        String[] hourMinute = start.split(":");
        date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
        date.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        times.add(date.getTime());
        String gaps = day.has("d") && deltas.has(day.get("d").getAsString())
                ? deltas.get(day.get("d").getAsString()).getAsString() : "[]";
        if (gaps.length() <= 2) return times;
        for (String gap : gaps.substring(1, gaps.length() - 1).split(", ")) {
            String[] minutesCount = gap.split(":");
            for (int i = 0; i < Integer.parseInt(minutesCount[1]); i++) {
                date.add(Calendar.MINUTE, Integer.parseInt(minutesCount[0]));
                times.add(date.getTime());
            }
        }
        return times;
    }

    /** Metres between the point and a stations.csv row. */
    private static double distance(double lat, double lon, String[] stop) {
        return RouteApi.distance(lat, lon, Double.parseDouble(stop[4]), Double.parseDouble(stop[5]));
    }

    /** The app's time format, in the device's (and the timetable's) local time. */
    static SimpleDateFormat iso() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /** Rows of a semicolon-separated file without its header. */
    public static List<String[]> csv(String path) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size()))
            if (!line.isEmpty()) rows.add(line.split(";", -1));
        return rows;
    }
}
