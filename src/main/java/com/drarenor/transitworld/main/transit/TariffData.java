/*
 * Plain data for one tariff entry: location, agency, validity period as text and an enabled flag,
 * built by the create factory. create sets every field except type, which stays null. toString
 * leaves out region, city, type and enabled.
 */
package com.drarenor.transitworld.main.transit;

public class TariffData {
    public String country;
    public String fileName;
    public String region;
    public String city;
    public String displayName;
    public String agencyName;
    public String validFrom;
    public String validUntil;
    public String agencyUrl;
    public String type;
    /**
     * Stays false for instances built without create.
     */
    public boolean enabled = false;

    @Override
    public String toString() {
        return String.format("Transit Tariff Info: [Country=%s, File Name=%s, Display Name=%s, Agency Name = %s, Valid from=%s, Valid until=%s, Agency Url=%s]",
                country, fileName, displayName, agencyName, validFrom, validUntil, agencyUrl);
    }
    public static TariffData create(String country, String fileName, String region, String city, String displayName,
                                    String agencyName, String validFrom, String validUntil, String agencyUrl, boolean enabled) {
        TariffData tariffInfo = new TariffData();
        tariffInfo.country = country;
        tariffInfo.fileName = fileName;
        tariffInfo.region = region;
        tariffInfo.city = city;
        tariffInfo.displayName = displayName;
        tariffInfo.agencyName = agencyName;
        tariffInfo.validFrom = validFrom;
        tariffInfo.validUntil = validUntil;
        tariffInfo.agencyUrl = agencyUrl;
        tariffInfo.enabled = enabled;
        return tariffInfo;
    }
}
