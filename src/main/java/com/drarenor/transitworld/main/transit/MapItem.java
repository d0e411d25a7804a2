/*
 * Plain data for one transit map entry in the catalogue, built through the create factory.
 * iconForType maps a category to a drawable. create sets every field except lastUpdated,
 * downloaded and downloadId, which keep their defaults of 0, false and 0.
 */
package com.drarenor.transitworld.main.transit;

public class MapItem {
    public String type;
    public String fileName;
    public String region;
    public String city;
    public String displayName;
    public String routeName;
    public String agencyName;
    public String mapUrl;
    public String agencyUrl;
    public long lastUpdated = 0l;
    public boolean enabled = false;
    public boolean downloaded;
    public int downloadId;

    @Override
    public String toString() {
        // Region, city, lastUpdated, the flags and downloadId are left out of this text.
        return String.format("Transit Map Info: [Category=%s, File Name=%s, Display Name=%s, Route=%s, Agency Name = %s, Map Url=%s, Agency Url=%s]",
                type, fileName, displayName, routeName, agencyName, mapUrl, agencyUrl);
    }
    public static MapItem create(String category, String fileName, String region, String city, String displayName,
                                 String routeName, String agencyName, String mapUrl, String agencyUrl, boolean enabled) {
        MapItem mapInfo = new MapItem();
        mapInfo.type = category;
        mapInfo.fileName = fileName;
        mapInfo.region = region;
        mapInfo.city = city;
        mapInfo.displayName = displayName;
        mapInfo.routeName = routeName;
        mapInfo.agencyName = agencyName;
        mapInfo.mapUrl = mapUrl;
        mapInfo.agencyUrl = agencyUrl;
        mapInfo.enabled = enabled;
        return mapInfo;
    }

    /**
     * Matches the category exactly and case-sensitively, so any other value, such as "bus", gets
     * the default icon. A null category throws NullPointerException, because a switch on a String
     * dereferences it.
     */
    public static int iconForType(String category) {
        switch (category) {
            case "Bus": return com.drarenor.transitworld.jaipur.R.drawable.bus;
            case "Tram": return com.drarenor.transitworld.jaipur.R.drawable.tram;
            case "Ferry": return com.drarenor.transitworld.jaipur.R.drawable.ferry;
            case "U-Bahn": return com.drarenor.transitworld.jaipur.R.drawable.ubahn;
            default: return com.drarenor.transitworld.jaipur.R.drawable.pt_default_icon;
        }
    }
}
