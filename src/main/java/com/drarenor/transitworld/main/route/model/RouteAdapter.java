/*
 * Feeds an expandable list in which each group is one route from the held list and each child is
 * one segment of that route. Group rows show a strip of equal-width chips, one per walking or
 * transit segment, with departure time, arrival time, duration and fare. Child rows show one
 * detailed itinerary step. The first child of each route also carries share and preview buttons.
 * Preview rebuilds the same chip strip inside a full-screen dialog and draws the route on a map
 * below it. Every builder reads the shared routes list by position, and setRoutes swaps that list
 * and asks the list view to redraw.
 */
package com.drarenor.transitworld.main.route.model;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.squareup.picasso.Picasso;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.widgets.DividerView;

import data.DataLoader;

import java.util.List;

/**
 * Every id is 0 and hasStableIds reports false, so the list view tells rows apart only by their
 * group and child positions.
 */
public class RouteAdapter extends BaseExpandableListAdapter {

    /**
     * Kept as an Activity rather than a plain context because the preview dialog, the toasts,
     * Picasso loads and the permission checks all run against it.
     */
    private Activity context;

    /**
     * Group positions index this list and child positions index the chosen route's segments; only
     * setRoutes replaces it.
     */
    private List<Route> routes;


    public RouteAdapter(Activity context, List<Route> routes) {
        this.context = context;
        this.routes = routes;
    }

    /**
     * Child data is never looked up through this method; getChildView reads the segment straight
     * from routes.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * convertView is not reused: each call inflates a new row, using one layout for the first
     * child and another for the rest.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // childPosition runs from 0 to getChildrenCount minus one, so it always falls inside this
        // route's segment list.
        final RouteSegment segment = routes.get(groupPosition).getSegments().get(childPosition);
        View row;
        // Only the first segment row of each route gets the share and preview buttons; both read
        // the route by groupPosition when tapped.
        if (childPosition == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.transit_route_segment_list_item_with_options, parent, false);
            ((ImageView) row.findViewById(R.id.shareButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the text that the route's describe method builds for this context.
                    DataLoader.shareText(context, routes.get(groupPosition)
                            .describe(context));
                }
            });
            ((ImageView) row.findViewById(R.id.previewButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception thrown while building and showing the preview dialog becomes a
                    // short toast. The map callback runs later, so failures inside it are caught
                    // separately there.
                    try {
                        showRouteOnMap(context,routes.get(groupPosition));
                    } catch (Exception e) {
                        Toast.makeText(context, "Unable to generate preview.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.transit_route_segment_list_item, parent, false);
        }
        // Rows are striped by position within the route: a four-segment route reads light blue,
        // white, light blue, white.
        if (childPosition % 2 == 0) {
            row.setBackgroundColor(context.getResources().getColor(R.color.very_light_blue));
        } else {
            row.setBackgroundColor(Color.WHITE);
        }

        TextView startTimeNode = (TextView) row.findViewById(R.id.startTimeNode);
        ImageView segmentIcon = (ImageView) row.findViewById(R.id.segmentIcon);
        TextView segmentIconText = (TextView) row.findViewById(R.id.segmentIconText);
        View cushionView = row.findViewById(R.id.cushionView);
        TextView endTimeNode = (TextView) row.findViewById(R.id.endTimeNode);
        TextView nodeAddress = (TextView) row.findViewById(R.id.nodeAddress);
        TextView platformInfo = (TextView) row.findViewById(R.id.platformInfo);
        TextView instruction = (TextView) row.findViewById(R.id.instruction);
        TextView otherDetails = (TextView) row.findViewById(R.id.otherDetails);
        ImageView viewStopsButton = (ImageView) row.findViewById(R.id.viewStopsButton);
        TextView destinationAddress = (TextView) row.findViewById(R.id.destinationAddress);
        View solidDivider = row.findViewById(R.id.solidDivider);
        DividerView dashedDivider = (DividerView) row.findViewById(R.id.dashedDivider);
        // This sets the first row up with the route-level start time and start address and hides
        // the end fields; other rows hide the start fields. The mode branches below may override
        // these visibilities.
        if (childPosition == 0) {
            startTimeNode.setText(routes.get(groupPosition).getDepartureTime());
            nodeAddress.setText(routes.get(groupPosition).getStartAddressText());
            destinationAddress.setVisibility(View.GONE);
            endTimeNode.setVisibility(View.GONE);
        } else {
            startTimeNode.setVisibility(View.GONE);
            nodeAddress.setVisibility(View.GONE);
        }
        // TRANSIT forces all four time and address fields visible and replaces the start time with
        // the vehicle's departure time. On a first row, this overwrites the route-level text set
        // above. A mode other than TRANSIT or WALKING keeps only the position-based setup.
        if (segment.getTravelMode().equals("TRANSIT")) {
            final TransitDetail detail = segment.getTransitDetail();

            startTimeNode.setVisibility(View.VISIBLE);
            nodeAddress.setVisibility(View.VISIBLE);
            destinationAddress.setVisibility(View.VISIBLE);
            endTimeNode.setVisibility(View.VISIBLE);
            solidDivider.setVisibility(View.VISIBLE);
            dashedDivider.setVisibility(View.GONE);
            startTimeNode.setText(detail.getDepartureTime());

            // A non-empty icon URL shows the loaded image; otherwise the line name is drawn as a
            // badge in the line's text and background colours, with cushionView shown beside it.
            if (detail.getIconUrl() != null && !detail.getIconUrl().isEmpty()) {
                segmentIcon.setVisibility(View.VISIBLE);
                segmentIconText.setVisibility(View.GONE);
                cushionView.setVisibility(View.GONE);
                // icon URLs come without a scheme
                Picasso.with(context).load("http:" + detail.getIconUrl()).into(segmentIcon);
            } else {
                segmentIcon.setVisibility(View.GONE);
                segmentIconText.setVisibility(View.VISIBLE);
                cushionView.setVisibility(View.VISIBLE);
                segmentIconText.setText(detail.getLineName());
                segmentIconText.setTextColor(detail.getTextColor());
                segmentIconText.setBackgroundColor(detail.getLineColor());
            }

            endTimeNode.setText(detail.getArrivalTime());
            nodeAddress.setText(detail.getDepartureStop());
            // The platform line appears only for a non-empty platform, which is substituted into
            // the departures_platform format string.
            if (detail.getPlatform() != null && !detail.getPlatform().isEmpty()) {
                platformInfo.setText(String.format(context.getResources().getString(R.string.departures_platform), detail.getPlatform()));
                platformInfo.setVisibility(View.VISIBLE);
            } else {
                platformInfo.setVisibility(View.GONE);
            }
            instruction.setText(detail.getLineName() + ": " + detail.getHeadsign());
            // With 5 stops and a duration of "12 mins" this reads the stops_count text for 5
            // followed by " (12 mins)". With 0 stops only " (12 mins)" remains, keeping its
            // leading space.
            if (detail.getStopCount() > 0) {
                otherDetails.setText(context.getString(R.string.stops_count, detail.getStopCount()) + " (" + segment.getDuration() + ")");
            } else {
                otherDetails.setText(" (" + segment.getDuration() + ")");
            }
            destinationAddress.setText(detail.getArrivalStop());
            // A non-empty stop list makes the whole row open a dialog that lists the stop names.
            // Tapping a name does nothing, and OK cancels the dialog. Because the row is freshly
            // inflated, it never holds a listener left over from another segment.
            if (detail.getStops() != null && detail.getStops().size() > 0) {
                viewStopsButton.setVisibility(View.VISIBLE);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                        // The title uses getStopCount, not the size of the stop list shown below
                        // it.
                        builder.setTitle(context.getString(R.string.stops_count, detail.getStopCount()));
                        builder.setItems(detail.getStops().toArray(new String[]{}), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setNegativeButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            } else {
                viewStopsButton.setVisibility(View.GONE);
            }
        } else if (segment.getTravelMode().equals("WALKING")) {
            destinationAddress.setVisibility(View.GONE);
            endTimeNode.setVisibility(View.GONE);
            solidDivider.setVisibility(View.GONE);
            dashedDivider.setVisibility(View.VISIBLE);
            // A missing instruction becomes empty text so that it can be formatted or shown
            // without a null.
            String instructionString = segment.getInstruction();
            if (instructionString == null) {
                instructionString = "";
            }
            // On the last segment the instruction is replaced by the route's end address. It is
            // wrapped in walk_to_direction here when the route has a name and just below when it
            // has none, so either way the text is wrapped exactly once.
            if (childPosition == routes.get(groupPosition).getSegments().size() - 1) {
                if (routes.get(groupPosition).getName() == null) {
                    instructionString = routes.get(groupPosition).getEndAddressText();
                } else {
                    instructionString = context.getString(R.string.walk_to_direction, routes.get(groupPosition).getEndAddressText());
                }
            }
            // For segments before the last one, an unnamed route wraps the instruction in
            // walk_to_direction, while a named route shows the raw instruction.
            if (routes.get(groupPosition).getName() == null) {
                instruction.setText(context.getString(R.string.walk_to_direction, instructionString));
            } else {
                instruction.setText(instructionString);
            }
            otherDetails.setText(segment.getDistanceText());
        }
        // The last row always ends with the route's end address and arrival time. For a transit
        // segment, these replace the arrival stop and the vehicle's arrival time set above.
        if (childPosition == routes.get(groupPosition).getSegments().size() - 1) {
            destinationAddress.setVisibility(View.VISIBLE);
            endTimeNode.setVisibility(View.VISIBLE);
            destinationAddress.setText(routes.get(groupPosition).getEndAddressText());
            endTimeNode.setText(routes.get(groupPosition).getArrivalTime());
        }
        return row;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A route with an empty segment list yields a group with no children.
        return routes.get(groupPosition).getSegments().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return this.routes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Route route = routes.get(groupPosition);
        View row;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.transit_route_summary_list_item, parent, false);
        } else {
            row = convertView;
        }
        LinearLayout transitRouteSegments = (LinearLayout) row.findViewById(R.id.transitRouteSegments);
        TextView startTime = (TextView) row.findViewById(R.id.startTime);
        TextView endTime = (TextView) row.findViewById(R.id.endTime);
        TextView timeAndCostInfo = (TextView) row.findViewById(R.id.timeAndCostInfo);

        // A reused row still holds the chips of whichever route it showed before, so they are
        // cleared before the new chips are added.
        transitRouteSegments.removeAllViews();

        int segmentCount = route.getSegments().size();
        for (int i = 0; i < segmentCount; i++) {
            RouteSegment segment = route.getSegments().get(i);
            // Each chip's weight is one over the segment count; with 4 segments each gets 0.25, so
            // the chips split the strip's width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f / route.getSegments().size());

            LinearLayout segmentRow;
            if (segment.getTravelMode().equals("WALKING")) {
                segmentRow = (LinearLayout) View.inflate(context, R.layout.transit_route_summary_walk_segment, null);
                segmentRow.setLayoutParams(params);
                TextView walkSummarySegment = ((TextView) segmentRow.findViewById(R.id.walkSummarySegment));
                // Up to five segments, walk chips show the walking duration; from six on, that
                // text is hidden to save width.
                if (segmentCount <= 5) {
                    walkSummarySegment.setText(segment.getDuration());
                } else {
                    walkSummarySegment.setVisibility(View.GONE);
                }
                transitRouteSegments.addView(segmentRow);
            } else if (segment.getTravelMode().equals("TRANSIT")) {
                segmentRow = (LinearLayout) View.inflate(context, R.layout.transit_route_summary_transit_segment, null);
                segmentRow.setLayoutParams(params);
                ImageView transitIcon = ((ImageView) segmentRow.findViewById(R.id.transitIcon));
                TextView transitSummarySegment = ((TextView) segmentRow.findViewById(R.id.transitSummarySegment));

                TransitDetail transitDetail = segment.getTransitDetail();
                // A transit chip shows the line icon when a URL exists; otherwise the line name is
                // coloured with the line's text and background colours. The line name is set as
                // text in both cases.
                if (transitDetail.getIconUrl() != null && !transitDetail.getIconUrl().isEmpty()) {
                    transitIcon.setVisibility(View.VISIBLE);
                    Picasso.with(context).load("http:" + transitDetail.getIconUrl()).into(transitIcon);

                } else {
                    transitIcon.setVisibility(View.GONE);
                    transitSummarySegment.setTextColor(transitDetail.getTextColor());
                    transitSummarySegment.setBackgroundColor(transitDetail.getLineColor());
                }
                transitSummarySegment.setText(segment.getTransitDetail().getLineName());
                transitRouteSegments.addView(segmentRow);
            }
        }
        startTime.setText(route.getDepartureTime());
        // Duration and fare are joined directly, with no separator added here.
        timeAndCostInfo.setText(route.getDuration() + route.getFare());
        endTime.setText(route.getArrivalTime());

        return row;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Replacing the list and notifying makes the list view reread the group count, the child
     * counts and every visible row.
     */
    public void setRoutes(List<Route> routes) {
        this.routes = routes;
        notifyDataSetChanged();
    }

    /**
     * This builds the same summary strip as getGroupView into the mapdialog layout, then shows it
     * as a full-screen dialog. Next it starts the dialog's MapView by hand, and once the map is
     * ready it fits the camera to the route and adds the route's lines and markers.
     */
    private void showRouteOnMap(final Activity activity, final Route route) {
        View inflatedView = LayoutInflater.from(context).inflate(com.drarenor.transitworld.jaipur.R.layout.mapdialog, null);
        LinearLayout transitRouteSegments = (LinearLayout) inflatedView.findViewById(R.id.transitRouteSegments);
        TextView startTime = (TextView) inflatedView.findViewById(R.id.startTime);
        TextView endTime = (TextView) inflatedView.findViewById(R.id.endTime);
        TextView timeAndCostInfo = (TextView) inflatedView.findViewById(R.id.timeAndCostInfo);

        transitRouteSegments.removeAllViews();

        int segmentCount = route.getSegments().size();
        for (int i = 0; i < segmentCount; i++) {
            RouteSegment segment = route.getSegments().get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f / route.getSegments().size());

            LinearLayout segmentRow;
            if (segment.getTravelMode().equals("WALKING")) {
                segmentRow = (LinearLayout) View.inflate(context, R.layout.transit_route_summary_walk_segment, null);
                segmentRow.setLayoutParams(params);
                TextView walkSummarySegment = ((TextView) segmentRow.findViewById(R.id.walkSummarySegment));
                if (segmentCount <= 5) {
                    walkSummarySegment.setText(segment.getDuration());
                } else {
                    walkSummarySegment.setVisibility(View.GONE);
                }
                transitRouteSegments.addView(segmentRow);
            } else if (segment.getTravelMode().equals("TRANSIT")) {
                segmentRow = (LinearLayout) View.inflate(context, R.layout.transit_route_summary_transit_segment, null);
                segmentRow.setLayoutParams(params);
                ImageView transitIcon = ((ImageView) segmentRow.findViewById(R.id.transitIcon));
                TextView transitSummarySegment = ((TextView) segmentRow.findViewById(R.id.transitSummarySegment));

                TransitDetail transitDetail = segment.getTransitDetail();
                if (transitDetail.getIconUrl() != null && !transitDetail.getIconUrl().isEmpty()) {
                    transitIcon.setVisibility(View.VISIBLE);
                    Picasso.with(context).load("http:" + transitDetail.getIconUrl()).into(transitIcon);

                } else {
                    transitIcon.setVisibility(View.GONE);
                    transitSummarySegment.setTextColor(transitDetail.getTextColor());
                    transitSummarySegment.setBackgroundColor(transitDetail.getLineColor());
                }
                transitSummarySegment.setText(segment.getTransitDetail().getLineName());
                transitRouteSegments.addView(segmentRow);
            }
        }
        startTime.setText(route.getDepartureTime());
        timeAndCostInfo.setText(route.getDuration() + route.getFare());
        endTime.setText(route.getArrivalTime());

        // The dialog is shown first so that the MapView inside its content can be looked up and
        // started.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(inflatedView);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.show();

        final MapView mapView = (MapView) dialog.findViewById(com.drarenor.transitworld.jaipur.R.id.mapView);
        // The map is initialised before the MapView is created. MapView lifecycle calls are
        // forwarded by hand: onCreate with the dialog's saved-state bundle and onResume so that
        // the map draws, matched by onPause and onDestroy on dismissal.
        MapsInitializer.initialize(activity);
        mapView.onCreate(dialog.onSaveInstanceState());
        mapView.onResume();
        // Dismissing the preview pauses and destroys the map, so it stops with the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mapView.onPause();
                mapView.onDestroy();
            }
        });

        // This callback runs later, after the try in the preview click listener has finished, so
        // it does its own error handling.
        mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                // The my-location layer is enabled only when fine or coarse location permission is
                // granted, because the Maps API throws a SecurityException without one.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }
                // The 200-pixel padding keeps the route away from the dialog edges. A route with no
                // points has no bounds, and newLatLngBounds throws while the map has no laid-out
                // size; either is reported like the other preview failures.
                try {
                    LatLngBounds bounds = route.getBounds();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
                } catch (Exception e) {
                    Toast.makeText(context, "Unable to generate preview.", Toast.LENGTH_SHORT).show();
                }
                // Lines and markers are still added when camera fitting fails, so the map can show
                // the route even while the camera stays in its default position.
                for (PolylineOptions polyline : route.getPolylineOptions()) {
                    googleMap.addPolyline(polyline);
                }
                for (MarkerOptions marker : route.getMarkers(context)) {
                    googleMap.addMarker(marker);
                }
            }
        });
    }
}
