/*
 * Holds one planned journey: an ordered list of points, the RouteSegment legs and header text such
 * as addresses, duration and tariff. The map methods treat the stretch from point i to point i+1
 * as segment i, so polylines and markers read both lists together by index. describe builds
 * shareable text by joining a header with each segment's own describe output. The time getters
 * convert the stored timestamps to display form through the formats supplied by AppLogger and
 * RoutePlannerActivity.
 */
package com.drarenor.transitworld.main.route.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.AppLogger;
import com.drarenor.transitworld.main.RoutePlannerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Represents a route from point A to point B. */
public class Route {

    /**
     * These are the path vertices in order. getMarkers and getBounds need at least one of them,
     * and getPolylineOptions needs at least two to draw anything.
     */
    private final List<LatLng> points = new ArrayList<>();
    private String startAddressText;
    private String endAddressText;
    private String distanceText;
    private int distanceValue;
    private String durationText;
    private int durationValue;
    private String warning;
    private String name;
    private LatLngBounds latLgnBounds;
    private String country;
    private String copyright;
    private PolylineOptions polyOptions;
    private String polyline;
    private int length;
    private String tariff;
    private String departureTime;
    private String arrivalTime;

    /**
     * Legs in travel order; index i matches the stretch from points[i] to points[i+1] in
     * getPolylineOptions and getMarkers.
     */
    private List<RouteSegment> segments = new ArrayList<>();

    /**
     * Parses the stored time with the format AppLogger picks for that string, then rewrites it in
     * the activity's time format. The result overwrites departureTime, so later calls start from
     * the display text. If any step throws, the stack trace is printed and the stored string is
     * returned as it stands.
     */
    public String getDepartureTime() {
        try {
            SimpleDateFormat isoSdf = AppLogger.getDateFormat(departureTime);
            Date date = isoSdf.parse(departureTime);
            SimpleDateFormat sdf = RoutePlannerActivity.getTimeFormat();
            departureTime = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return departureTime;
    }

    /**
     * Runs the same parse-and-reformat steps as getDepartureTime on arrivalTime, and also
     * overwrites the stored value.
     */
    public String getArrivalTime() {
        try {
            SimpleDateFormat isoSdf = AppLogger.getDateFormat(arrivalTime);
            Date date = isoSdf.parse(arrivalTime);
            SimpleDateFormat sdf = RoutePlannerActivity.getTimeFormat();
            arrivalTime = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrivalTime;
    }

    public String getEndAddressText() {
        return endAddressText;
    }

    public void setEndAddressText(String endAddressText) {
        this.endAddressText = endAddressText;
    }

    /**
     * Uses the supplied duration text when it is non-empty; otherwise AppLogger formats
     * durationValue.
     */
    public String getDuration() {
        if (durationText != null && !durationText.isEmpty()) {
            return durationText;
        }
        return AppLogger.formatDuration(durationValue);
    }

    public List<RouteSegment> getSegments() {
        return segments;
    }

    public String getName() {
        return name;
    }

    public String getStartAddressText() {
        return startAddressText;
    }

    public void setStartAddressText(String startAddressText) {
        this.startAddressText = startAddressText;
    }

    /**
     * Shows the tariff only when durationValue is at most 7200 (60*60*2) and a tariff is present.
     * For example, durationValue 3600 with tariff "20" gives " (20)", while 9000 gives an empty
     * string. buildFareText applies the same test.
     */
    public String getFare() {
        return durationValue <= 60 * 60 * 2 && tariff != null && !tariff.isEmpty() ? " (" + tariff + ")" : "";
    }

    @Override
    public String toString(){
        return "Route from " + startAddressText + " to " + endAddressText + ":\n"
                + "Approx duration: " + getDuration() + "\n"
                + "Approx fare: " + getFare() + "\n\n"
                + segments.toString();
    }

    /**
     * The header comes first, then one "\n● " line per segment. Only the final segment gets
     * isLast, so a closing walk is described toward endAddressText instead of its own instruction.
     * The store link is the last line.
     */
    public String describe(Context context) {

        String header = buildHeader(context);
        String res = header;
        int n = segments.size();
        for (int i = 0; i < n; i++) {
            RouteSegment segment = segments.get(i);
            res += "\n\u25CF " + segment.describe(context, i == n - 1, endAddressText);
        }

        res += "\n" + getPlayStoreUrl();
        return res;
    }

    /**
     * When a name is set, the header shows it after the start label; otherwise it spells out both
     * addresses, with the start and destination labels. Both forms add the duration and the
     * optional fare line.
     */
    private String buildHeader(Context context) {
        String header;
        if (name != null) {
            header = context.getString(R.string.hint_start_location) + " " + name + ":\n"
                    + context.getString(R.string.duration) + ": " + getDuration() + "\n"
                    + buildFareText(context)
                    + "\n";
        } else {
            header = context.getString(R.string.hint_start_location) + " " + startAddressText + " " + context.getString(R.string.hint_destination) + " " + endAddressText + ":\n"
                    + context.getString(R.string.duration) + ": " + getDuration() + "\n"
                    + buildFareText(context)
                    + "\n";
        }
        return header;
    }

    private String buildFareText(Context context) {
        return durationValue <= 60 * 60 * 2 && tariff != null && !tariff.isEmpty() ?
                context.getString(R.string.fare) + ": " + tariff + "\n" : "";
    }

    /**
     * Makes one two-point polyline per consecutive pair of points, so n points give n-1 lines and
     * fewer than two give none. Line i takes segment i's colour, or the -4408132 grey fallback
     * once segments run out. For example, 3 points and 1 segment give one coloured line, then one
     * grey line.
     */
    public ArrayList<PolylineOptions> getPolylineOptions() {
        ArrayList<PolylineOptions> result = new ArrayList<>();

        if (points.size() > 1){
            for (int i = 0; i < points.size() - 1; i++){
                PolylineOptions polyOptions = new PolylineOptions();
                result.add(polyOptions.add(points.get(i), points.get(i + 1))
                .width(15)
                .color(segments.size() > i ? segments.get(i).getColor() : -4408132));
            }
        }
        return result;
    }

    /**
     * Places a start marker at the first point, a stop marker at each inner point titled with the
     * label of the segment ending there, and a green default marker at the last point. The points
     * list must be non-empty, and there must be at least points.size() - 2 segments. With a single
     * point, the start and end markers land on the same spot.
     */
    public ArrayList<MarkerOptions> getMarkers(Context context) {
        ArrayList<MarkerOptions> markers = new ArrayList<>();

        MarkerOptions startMarkerOptions = new MarkerOptions();
        startMarkerOptions.icon(createMarkerIcon(context, R.drawable.ic_circle));
        startMarkerOptions.anchor(0.5f, 0.5f);
        startMarkerOptions.position(points.get(0));
        startMarkerOptions.title(startAddressText);
        markers.add(startMarkerOptions);

        // This descriptor is rendered once and shared by all the inner stop markers.
        BitmapDescriptor dotAndCircle = createMarkerIcon(context, R.drawable.ic_dot_and_circle);
        for (int i = 1; i < points.size() - 1; i++) {
            MarkerOptions transitStopOptions = new MarkerOptions();
            transitStopOptions.icon(dotAndCircle);
            transitStopOptions.anchor(0.5f, 0.5f);
            transitStopOptions.position(points.get(i));
            transitStopOptions.title(segments.get(i - 1).getLabel());
            markers.add(transitStopOptions);
        }

        MarkerOptions endMarkerOptions = new MarkerOptions();
        endMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        endMarkerOptions.title(getEndAddressText());
        endMarkerOptions.position(points.get(points.size() - 1));
        markers.add(endMarkerOptions);

        return markers;
    }

    /**
     * The bounds cover every point; LatLngBounds.Builder.build throws IllegalStateException when
     * no point was included.
     */
    public LatLngBounds getBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        return builder.build();
    }

    /**
     * Renders a drawable resource at its intrinsic size into an ARGB_8888 bitmap so that
     * BitmapDescriptorFactory can use it as a marker icon. setBounds makes draw fill the whole
     * canvas, and the drawable needs a positive intrinsic width and height for createBitmap.
     */
    private BitmapDescriptor createMarkerIcon(Context context, int drawable) {
        Drawable iconDrawable = ContextCompat.getDrawable(context, drawable);
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        Bitmap resultBitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(),
                iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        iconDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(resultBitmap);
    }

    /**
     * Fixed store link, appended by describe as its last line.
     */
    private String getPlayStoreUrl() {
        return "https://play.google.com/store/apps/details?id=com.drarenor.transitworld.jaipur";
    }

}
