package data;

import android.content.Context;

import com.drarenor.transitworld.main.transit.MapItem;
import com.drarenor.transitworld.main.transit.TariffData;
import com.drarenor.transitworld.main.transit.TransitMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the app's bundled data (assets) for the city.
 */
public class DataLoader {

    /** The bundled network maps (assets/network_maps.csv). */
    public static ArrayList<TransitMap> loadNetworkMaps(Context context) {
        ArrayList<TransitMap> maps = new ArrayList<>();
        for (String[] r : readAssetRows(context, "network_maps.csv")) {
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
        for (String[] r : readAssetRows(context, "transit_plans.csv")) {
            MapItem plan = MapItem.create(r[0], r[1], null, r[2], r[3], r[4], r[5], null, r[6], true);
            plan.downloaded = new File(context.getExternalFilesDir(""), r[1]).isFile();
            plans.add(plan);
        }
        return plans;
    }

    /** The bundled tariff charts (assets/tariffs.csv). */
    public static ArrayList<TariffData> loadTariffs(Context context) {
        ArrayList<TariffData> tariffs = new ArrayList<>();
        for (String[] r : readAssetRows(context, "tariffs.csv")) {
            TariffData tariff = TariffData.create(null, r[1], null, r[2], r[3], r[4], null, null, r[5], true);
            tariff.type = r[0];
            tariffs.add(tariff);
        }
        return tariffs;
    }

    /** Rows of a semicolon-separated asset, header skipped; empty fields kept as "". */
    private static List<String[]> readAssetRows(Context context, String asset) {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), StandardCharsets.UTF_8))) {
            in.readLine();
            for (String line; (line = in.readLine()) != null; )
                if (!line.isEmpty()) rows.add(line.split(";", -1));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rows;
    }
}
