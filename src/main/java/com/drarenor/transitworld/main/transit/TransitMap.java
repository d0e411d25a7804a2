/*
 * Plain data for one transit map record, filled by the create factory. create leaves type and
 * websiteUrl null and lastUpdated at 0. toString omits region, city, type, websiteUrl, lastUpdated
 * and enabled.
 */
package com.drarenor.transitworld.main.transit;

public class TransitMap {
    public String country;
    public String fileName;
    public String region;
    public String city;
    public String displayName;
    public String agencyName;
    public String mapUrl;
    public String agencyUrl;
    public String type;
    public String websiteUrl;
    public long lastUpdated = 0l;
    /**
     * Stays false unless create or a caller sets it.
     */
    public boolean enabled = false;

    @Override
    public String toString() {
        return String.format("Transit Map Info: [Country=%s, File Name=%s, Display Name=%s, Agency Name = %s, Map Url=%s, Agency Url=%s]",
                country, fileName, displayName, agencyName, mapUrl, agencyUrl);
    }
    public static TransitMap create(String country, String fileName, String region, String city, String displayName,
                                    String agencyName, String mapUrl, String agencyUrl, boolean enabled) {
        TransitMap mapInfo = new TransitMap();
        mapInfo.country = country;
        mapInfo.fileName = fileName;
        mapInfo.region = region;
        mapInfo.city = city;
        mapInfo.displayName = displayName;
        mapInfo.agencyName = agencyName;
        mapInfo.mapUrl = mapUrl;
        mapInfo.agencyUrl = agencyUrl;
        mapInfo.enabled = enabled;
        return mapInfo;
    }
}
