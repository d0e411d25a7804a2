package com.eltaria.adnetwork.model;

import org.json.JSONObject;

/**
 * Ad data read from a server JSON object. Every field is stored as the raw string from the
 * payload.
 */
public class AdItem {
    private  String title;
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
     * The rating is kept as text and parsed on each call. A null, empty or non-numeric value
     * returns 5.0 instead of throwing. For example, "4.5" gives 4.5f, and "" or "abc" gives 5.0f.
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
     * Returns a new AdItem and leaves this instance unchanged. optString gives "" for absent keys,
     * so a missing key never leaves a field null.
     */
    public AdItem fromJson(JSONObject adItem) {
        AdItem adItemObj = new AdItem();
        adItemObj.setTitle(adItem.optString("appTitle"));
        adItemObj.setLink(adItem.optString("appUri"));
        adItemObj.setDescription(adItem.optString("appDesc"));
        adItemObj.setIcon(adItem.optString("appIcon"));
        adItemObj.setHeaderImage(adItem.optString("appHeaderImage"));
        adItemObj.setBannerBkgImage(adItem.optString("appBannerBkgImage"));
        adItemObj.setInterstitialBkgImage(adItem.optString("appInterstitialBkgImage"));
        adItemObj.setRating(adItem.optString("appRating"));
        adItemObj.setCountry(adItem.optString("appCountry"));
        adItemObj.setCity(adItem.optString("appCity"));
        adItemObj.setPrice(adItem.optString("appPrice"));
        adItemObj.setCtaText(adItem.optString("appCtaText"));
        adItemObj.setType(adItem.optString("appAdType"));
        adItemObj.setLanguage(adItem.optString("appLanguage"));
        adItemObj.setStore(adItem.optString("appStore"));
        // Unlike the other keys, these two have no "app" prefix; renaming them on either side
        // breaks the mapping.
        adItemObj.setDeviceType(adItem.optString("deviceType"));
        adItemObj.setDevName(adItem.optString("devName"));
        adItemObj.setFeatures(adItem.optString("appFeatures"));
        return adItemObj;
    }
}
