/*
 * Holds one ad's text, image links, rating and display settings as plain strings, which fromJson
 * fills from a JSON object whose keys mostly carry an app prefix. Only some fields can be read
 * back: country, city, language, store, device type, header image, category, video URL and the
 * three colours have setters only. getRating is the one getter that converts, turning the stored
 * text into a float with a fallback.
 */
package com.eltaria.adnetwork.model;

import org.json.JSONObject;

public class AdItem {
    private  String title;
    /**
     * Read and written through getLink and setLink.
     */
    private String uri;
    private  String description;
    private  String icon ;
    private  String headerImage;
    private  String bannerBkgImage;
    private  String interstitialBkgImage;
    private String rating;
    private String country;
    private String city;
    private String price;
    private String ctaText;
    private String adType;
    private String language;
    private String store;
    private String devName;
    private String deviceType;
    private String features;
    private String subtitle;
    private String category;
    private String videoUrl;
    private String textColor;
    private String buttonColor;
    private String backgroundColor;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return uri;
    }

    public void setLink(String uri) {
        this.uri = uri;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public String getBannerBkgImage() {
        return bannerBkgImage;
    }

    public void setBannerBkgImage(String bannerBkgImage) {
        this.bannerBkgImage = bannerBkgImage;
    }

    public String getInterstitialBkgImage() {
        return interstitialBkgImage;
    }

    public void setInterstitialBkgImage(String interstitialBkgImage) {
        this.interstitialBkgImage = interstitialBkgImage;
    }

    /**
     * Parses the stored text on every call. A null, empty or non-numeric rating makes parseFloat
     * throw, so 5.0 is returned instead; for example "4.3" gives 4.3f, while "" or "n/a" gives
     * 5.0f.
     */
    public float getRating() {
        try {
            return Float.parseFloat(rating);
        } catch (Exception e) {
            return 5.0f;
        }
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public String getType() {
        return adType;
    }

    public void setType(String adType) {
        this.adType = adType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Builds and returns a new AdItem and leaves this instance unchanged, so any instance can
     * serve as the parser. optString returns an empty string for an absent key, so missing fields
     * become "" rather than null, and a missing appRating reads back as 5.0 through getRating.
     */
    public AdItem fromJson(JSONObject json) {
        AdItem item = new AdItem();
        item.setTitle(json.optString("appTitle"));
        item.setLink(json.optString("appUri"));
        item.setDescription(json.optString("appDesc"));
        item.setIcon(json.optString("appIcon"));
        item.setHeaderImage(json.optString("appHeaderImage"));
        item.setBannerBkgImage(json.optString("appBannerBkgImage"));
        item.setInterstitialBkgImage(json.optString("appInterstitialBkgImage"));
        item.setRating(json.optString("appRating"));
        item.setCountry(json.optString("appCountry"));
        item.setCity(json.optString("appCity"));
        item.setPrice(json.optString("appPrice"));
        item.setCtaText(json.optString("appCtaText"));
        // appAdType is stored as the value returned by getType.
        item.setType(json.optString("appAdType"));
        item.setLanguage(json.optString("appLanguage"));
        item.setStore(json.optString("appStore"));
        // deviceType and devName are read without the app prefix that the other keys share.
        item.setDeviceType(json.optString("deviceType"));
        item.setDevName(json.optString("devName"));
        // Subtitle, category, video URL and the three colours are not read here, so they stay null
        // unless set afterwards.
        item.setFeatures(json.optString("appFeatures"));
        return item;
    }
}
