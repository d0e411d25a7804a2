/*
 * Lists stations with their upcoming departures grouped by line, and opens a dialog with a
 * station's full departure list when a row is tapped. getView fills each row's name and realtime
 * icon, then adds one block per line through addLineGroups, which adds one addDepartureRow per
 * departure. setDepartures swaps in a new station list and refreshes the view. Context, inflater
 * and geocoder are static and overwritten by each constructor call, so the static
 * showDepartureDialog uses whatever the latest adapter supplied. It also sets
 * HomeActivity.refreshPaused while the dialog is open.
 */
package com.drarenor.transitworld.main.departures;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Geocoder;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.common.collect.Multimap;
import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.AnalyticsLogger;
import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.main.transit.Departure;
import com.drarenor.transitworld.main.transit.Departures;
import com.drarenor.transitworld.main.util.TransitUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class StationListAdapter extends BaseAdapter {
    private ArrayList<Departures> stations = new ArrayList<Departures>();
    private static Context context;
    private static LayoutInflater inflater;
    /**
     * Used only by showDepartureDialog to look up an address for stations that have none.
     */
    private static Geocoder geocoder;

    public StationListAdapter(Context context) {
        StationListAdapter.context = context;
        geocoder = new Geocoder(context, Locale.getDefault());
        stations = new ArrayList<Departures>();
        //Layout Inflator Declaration
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever setDepartures replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.station_list_item_with_next_deps, parent, false);
        }
        final Departures station = stations.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.station_name);
        ImageView rt = (ImageView) convertView.findViewById(R.id.realTimeStatus);
        LinearLayout depLineContainer = (LinearLayout) convertView.findViewById(R.id.depLineContainer);

        name.setText(station.name);
        // The listener is rebound on every getView, so a recycled view opens the station now at
        // this position, captured through the final position and station.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logStationDeparturesView(position, "DepartureList");
                showDepartureDialog(station.copy());
            }
        });
        if (station.realTime) {
            rt.setVisibility(View.VISIBLE);
        } else {
            rt.setVisibility(View.GONE);
        }

        Multimap<String, Departure> groupedDeps = station.departuresByLine;
        try {
            // Recycled rows still hold the previous station's line blocks, so the container is
            // emptied before rebuilding.
            depLineContainer.removeAllViews();
            // The i-th key is taken from a fresh array of the asMap key set, and only the last
            // index passes true so the final block hides its separator. For three lines, only i=2
            // passes true.
            for (int i = 0; i < groupedDeps.keySet().size(); i++) {
                String lineString = groupedDeps.asMap().keySet().toArray()[i].toString();
                Collection<Departure> deps = groupedDeps.asMap().get(lineString);
                if (deps.size() > 0) {
                    addLineGroups(depLineContainer, deps, (i == groupedDeps.keySet().size() - 1));
                }
            }
        } catch (Exception e) {
            // An exception stops adding further line blocks, but the row is still returned with
            // the blocks added so far.
            e.printStackTrace();
        }
        return convertView;
    }

    public void setDepartures(ArrayList<Departures> stations) {
        this.stations = stations;
        // An empty list leaves the data message as it was; this method only ever hides it.
        if (stations.size() > 0) {
            HomeActivity.dataMessageView.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    private void addLineGroups(ViewGroup parent, Collection<Departure> deps, boolean noSeparator) {
        try {
            // With a null root the view is built detached, and it is attached by parent.addView
            // below.
            View root = inflater.inflate(R.layout.dep_line_linear_layout, null);
            View separator = root.findViewById(R.id.lineSeparator);
            TextView symbol = (TextView) root.findViewById(R.id.symbol);
            // The first departure supplies the symbol text and colours for the whole block, since
            // all of deps came from one departuresByLine key.
            Departure dep = (Departure) deps.toArray()[0];
            symbol.setText(dep.line);
            symbol.setTextColor(dep.textColor);
            symbol.setBackgroundColor(dep.color);
            LinearLayout line = (LinearLayout) root.findViewById(R.id.depTimeContainer);
            line.removeAllViews();

            // Only the last departure passes true and drops its separator. With two departures,
            // only i=1 does.
            for (int i = 0; i < deps.size(); i++) {
                dep = (Departure) deps.toArray()[i];
                addDepartureRow(line, dep, (i == deps.size() - 1));
            }
            parent.addView(root);
            if (noSeparator) {
                separator.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
    }

    private void addDepartureRow(ViewGroup parent, Departure dep, boolean noSeparator) {
        View root = inflater.inflate(R.layout.dep_time_linear_layout, null);
        TextView direction = (TextView) root.findViewById(R.id.ptDirection);
        RelativeTimeTextView departureTime = (RelativeTimeTextView) root.findViewById(R.id.departureTime);
        TextView ptPlatform = (TextView) root.findViewById(R.id.ptPlatform);

        View separator = root.findViewById(R.id.depSeparator);
        direction.setText(Html.fromHtml(dep.direction));
        // Without a realtime timestamp, no reference time is set on the relative time view.
        if (dep.realtime != null) {
            departureTime.setReferenceTime(dep.realtime.getTime());
        }
        if (dep.tripId == null) {
            ptPlatform.setVisibility(View.GONE);
        } else {
            ptPlatform.setVisibility(View.VISIBLE);
            ptPlatform.setText(String.format(context.getResources().getString(R.string.departures_platform), dep.tripId));
        }
        parent.addView(root);
        if (noSeparator) {
            separator.setVisibility(View.GONE);
        }
    }

    public static void showDepartureDialog(final Departures station) {
        final DepartureListAdapter departureAdapter = new DepartureListAdapter(context, station);
        View dialogView = inflater.inflate(R.layout.departure_list_dialog, null);

        TextView nameView = (TextView) dialogView.findViewById(R.id.station_name);
        final TextView addressView = (TextView) dialogView.findViewById(R.id.stationAddress);
        TextView walkDistanceView = (TextView) dialogView.findViewById(R.id.walkDistance);
        ImageView close = (ImageView) dialogView.findViewById(R.id.closeButton);
        ImageView rt = (ImageView) dialogView.findViewById(R.id.realTimeStatus);
        TextView noDataMessage = (TextView) dialogView.findViewById(R.id.noDataMessage);
        // The message is only ever hidden here, when there is at least one departure; otherwise
        // the layout's own visibility for it stands.
        if(station.departures.size()>0){
            noDataMessage.setVisibility(View.GONE);
        }
        nameView.setText(station.name);
        addressView.setText(station.address);
        // When the station has no address, a GeocodeTask resolves one from lat and lon. The
        // callback stores it on station and updates the view, so the address text can change after
        // the dialog is already showing.
        if (station.address.isEmpty()) {
            new TransitUtils.GeocodeTask(geocoder, station.lat, station.lon, new TransitUtils.ResultCallback() {
                @Override
                public void onResult(String location) {
                    station.address = location;
                    addressView.setText(station.address);
                }
            }).execute();
        }
        walkDistanceView.setText(station.formatDistance());

        if (station.realTime) {
            rt.setVisibility(View.VISIBLE);
        } else {
            rt.setVisibility(View.GONE);
        }
        ListView depList = (ListView) dialogView.findViewById(R.id.depList);
        depList.setAdapter(departureAdapter);
        final Dialog dialog = new Dialog(context);
        // Dialog requires window features to be requested before setContentView is called.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel also fires the OnCancelListener below, which clears refreshPaused as
                // well, so both paths leave refreshing resumed.
                dialog.cancel();
                HomeActivity.refreshPaused = false;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                HomeActivity.refreshPaused = false;
            }
        });
        // The context is cast to Activity, so the adapter must be built with an Activity. The
        // dialog is shown and refreshing paused only while that activity is not finishing.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
            HomeActivity.refreshPaused = true;
        }
    }
}
