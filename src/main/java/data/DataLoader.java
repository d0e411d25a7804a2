package data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.data.OfflineDeparture;
import com.drarenor.transitworld.main.transit.Departures;
import com.drarenor.transitworld.main.transit.MapItem;
import com.drarenor.transitworld.main.transit.TariffData;
import com.drarenor.transitworld.main.transit.TransitMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the app's bundled data (assets) for the city.
 */
public class DataLoader {
    private static final String TAG = "DataLoader";

    /**
     * Extracts every file of the zipped asset into the external files folder dir. The files are
     * written anew, so they carry the current time as their modification time.
     */
    public static void unzipAsset(Context context, String dir, String asset) {
        // getExternalFilesDir creates the folder if needed. Each entry is written under its own
        // name there, replacing any existing file.
        File target = context.getExternalFilesDir(dir);
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(asset))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                try (OutputStream out = new FileOutputStream(new File(target, entry.getName()))) {
                    // read returns -1 at the end of each entry, so the loop stops per entry and
                    // the buffer is reused for the next one.
                    for (int n = zip.read(buffer); n > 0; n = zip.read(buffer))
                        out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // An error stops the extraction, and files already written stay in place.
            Log.e(TAG, "Cannot extract " + asset, e);
        }
    }

    /**
     * Every stop of stations.csv (id;stationId;name;address;lat;lon), in file order, labelled with
     * the lines of lines.csv that serve it. The distance is unknown (-1) until sortByDistance.
     */
    public static ArrayList<Departures> loadStations(Context context) {
        ArrayList<OfflineDeparture> lines = loadLines(context);
        ArrayList<Departures> stations = new ArrayList<>();
        // A short row, or a lat or lon that is not a number, throws and ends the whole load.
        for (String[] row : readCsv(context, "stations.csv")) {
            Set<String> labels = new LinkedHashSet<>();
            // A line serves a stop when its stop list holds the exact id; every line is scanned
            // for every station. The mask drops alpha for the six-digit HTML colour: 0xFFF57C00
            // becomes "F57C00". The LinkedHashSet keeps first-seen order and a single label for
            // lines with the same name and colour.
            for (OfflineDeparture line : lines)
                if (Arrays.asList(line.getStops()).contains(row[0]))
                    labels.add(String.format("<font color=\"#%06X\">%s</font>", line.getColor() & 0xFFFFFF, line.getName()));
            Departures station = new Departures(row[0], row[0], row[2], Double.parseDouble(row[4]),
                    Double.parseDouble(row[5]), row[3], TextUtils.join(", ", labels), -1.0);
            station.stationId = row[1];
            stations.add(station);
        }
        return stations;
    }

    /** Line name to its colour as decimal int text. */
    public static HashMap<String, String> loadLineColors(Context context) {
        HashMap<String, String> colors = new HashMap<>();
        // When lines share a name, the last one in the file sets the colour.
        for (OfflineDeparture line : loadLines(context))
            colors.put(line.getName(), String.valueOf(line.getColor()));
        return colors;
    }

    /** Sets each stop's distance in metres from the point and sorts the list itself, nearest first. */
    public static ArrayList<Departures> sortByDistance(double lat, double lon, ArrayList<Departures> stations) {
        // One array is reused; distanceBetween writes the metres into result[0].
        float[] result = new float[1];
        for (Departures station : stations) {
            Location.distanceBetween(lat, lon, station.lat, station.lon, result);
            station.distance = (double) result[0];
        }
        // Sorts the given list in place by Departures' own ordering and returns that same list.
        Collections.sort(stations);
        return stations;
    }

    /** The lines of lines.csv (type;color;name;dir;stops), each with its position as id. */
    public static ArrayList<OfflineDeparture> loadLines(Context context) {
        ArrayList<OfflineDeparture> lines = new ArrayList<>();
        // The id is the 0-based row position, so reordering lines.csv changes the ids.
        for (String[] row : readCsv(context, "lines.csv"))
            lines.add(new OfflineDeparture(lines.size(), row[0], row[1], row[2], row[3], row[4]));
        return lines;
    }

    /** Default colour of a transport type, as decimal int text. */
    public static String colorForType(String type) {
        // Matching is case-sensitive; any other type, including "bus", gets grey.
        switch (type) {
            case "Bus":
                return toColorString("#F57C00");
            case "Metro":
                return toColorString("#E91E63");
            default:
                return toColorString("#757575");
        }
    }

    /** "#RRGGBB" or "RRGGBB" as decimal int text; text that is no colour stays as it is. */
    public static String toColorString(String color) {
        try {
            // Example: "F57C00" gets a "#" and becomes "-689152", since the 0xFF alpha byte makes
            // the int negative. Color.parseColor also accepts colour names such as "red".
            return String.valueOf(Color.parseColor(color.startsWith("#") ? color : "#" + color));
        } catch (IllegalArgumentException e) {
            return color;
        }
    }

    public static int parseIntOrGray(String color) {
        try {
            // Reads the text toColorString produces. Text that did not parse there, or null,
            // becomes Color.GRAY here.
            return Integer.parseInt(color);
        } catch (NumberFormatException e) {
            return Color.GRAY;
        }
    }

    public static Map<String, String> bannerAdIds(Context context) {
        return adIds(context);
    }

    public static Map<String, String> interstitialAdIds(Context context) {
        return adIds(context);
    }

    private static Map<String, String> adIds(Context context) {
        // Banner and interstitial ids come from this same method, and each call builds a new,
        // modifiable map.
        Map<String, String> ids = new HashMap<>();
        ids.put("vungle", context.getString(R.string.vungle_play_app_id));
        ids.put("amazon", context.getString(R.string.amazon_app_id));
        ids.put("mopub", context.getString(R.string.mopub_banner_ad_unit_id));
        return ids;
    }

    /** Offers the text to the apps that can send it. */
    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title lets the system show its default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** The bundled network maps (assets/network_maps.csv). */
    public static ArrayList<TransitMap> loadNetworkMaps(Context context) {
        ArrayList<TransitMap> maps = new ArrayList<>();
        for (String[] r : readCsv(context, "network_maps.csv")) {
            TransitMap map = TransitMap.create(null, r[1], null, r[2], r[3], r[4], null, r[5], true);
            map.type = r[0];
            map.websiteUrl = r[6];
            maps.add(map);
        }
        return maps;
    }

    /** The downloadable maps catalog (assets/transit_plans.csv); marks those already in the external files. */
    public static ArrayList<MapItem> loadPlans(Context context) {
        ArrayList<MapItem> plans = new ArrayList<>();
        for (String[] r : readCsv(context, "transit_plans.csv")) {
            MapItem plan = MapItem.create(r[0], r[1], null, r[2], r[3], r[4], r[5], null, r[6], true);
            // This is the same path TransitMapViewerActivity reads for a map not taken from
            // assets.
            plan.downloaded = new File(context.getExternalFilesDir(""), r[1]).isFile();
            plans.add(plan);
        }
        return plans;
    }

    /** The bundled tariff charts (assets/tariffs.csv). */
    public static ArrayList<TariffData> loadTariffs(Context context) {
        ArrayList<TariffData> tariffs = new ArrayList<>();
        for (String[] r : readCsv(context, "tariffs.csv")) {
            TariffData tariff = TariffData.create(null, r[1], null, r[2], r[3], r[4], null, null, r[5], true);
            tariff.type = r[0];
            tariffs.add(tariff);
        }
        return tariffs;
    }

    /** Rows of a semicolon-separated asset, without its header; empty fields are kept. */
    private static List<String[]> readCsv(Context context, String asset) {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(asset), StandardCharsets.UTF_8))) {
            // Skips the header line; an empty asset yields no rows.
            reader.readLine();
            // The -1 limit keeps trailing empty fields: "a;b;" gives three fields, not two. Blank
            // lines are skipped.
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                if (!line.isEmpty())
                    rows.add(line.split(";", -1));
        } catch (IOException e) {
            // A missing or unreadable asset is logged and returns the rows read so far, often
            // none; no exception reaches the caller.
            Log.e(TAG, "Cannot read " + asset, e);
        }
        return rows;
    }
}
