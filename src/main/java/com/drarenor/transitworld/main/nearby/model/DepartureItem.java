/*
 * Gson model of one departure row, filled from the JSON keys named in its @SerializedName
 * annotations. Its getters turn optional text fields into display values and fall back to defaults
 * when a key is missing or empty.
 */
package com.drarenor.transitworld.main.nearby.model;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.drarenor.transitworld.main.util.TransitUtils;

public class DepartureItem {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("dir")
    @Expose
    private String dir;

    @SerializedName("color")
    @Expose
    private String color;

    @SerializedName("textColor")
    @Expose
    private String textColor;

    @SerializedName("real")
    @Expose
    private String real;

    @SerializedName("time")
    @Expose
    private String time;

    @SerializedName("platform")
    @Expose
    private String platform;

    public String getTime() {
        return time;
    }

    /**
     * Prefers the real value over the scheduled time when it is present and non-empty; for
     * example, real "" with time "10:05" gives "10:05".
     */
    public String getDisplayTime() {
        if (real != null && !real.isEmpty()) {
            return real;
        }
        return time;
    }

    public String getPlatform() {
        return platform;
    }

    public String getName() {
        return name;
    }

    public String getDir() {
        return dir;
    }

    public int getColorValue() {
        if (color != null && !color.isEmpty()) {
            return TransitUtils.parseColor(color);
        }
        // light grey (0xFFBCBCBC) when no line colour is given
        return -4408132;
    }

    /**
     * A missing or empty text colour falls back to white, the counterpart of the grey line-colour
     * default above.
     */
    public int getTextColorValue() {
        if (textColor != null && !textColor.isEmpty()) {
            return TransitUtils.parseColor(textColor);
        }
        return Color.WHITE;
    }
}
