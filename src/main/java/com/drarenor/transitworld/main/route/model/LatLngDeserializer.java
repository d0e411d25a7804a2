/*
 * Gson deserializer that builds a Maps LatLng from a JSON object holding "lat" and "lon" numbers;
 * deserialize only delegates to toLatLng.
 */
package com.drarenor.transitworld.main.route.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LatLngDeserializer implements JsonDeserializer<LatLng> {
    @Override
    public LatLng deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return toLatLng(json, typeOfT, context);
    }

    /**
     * For example, {"lat": 1.5, "lon": 2.5} becomes LatLng(1.5, 2.5). A missing key makes get
     * return null, so the following getAsDouble call throws; a non-object element fails in
     * getAsJsonObject.
     */
    public LatLng toLatLng(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject latlon = json.getAsJsonObject();
        return new LatLng(latlon.get("lat").getAsDouble(), latlon.get("lon").getAsDouble());
    }
}
