/*
 * Shows stations as rows of name, served lines and distance, and filters them by name as the user
 * types. Each row is its own view type, so the list view hands a recycled row back only to the
 * position that built it. The ViewHolder stored as each view's tag saves looking up the child
 * views when a row is reused. The filter swaps stations, while allStations keeps the full set it
 * searches.
 */
package com.drarenor.transitworld.main.activities;

import android.content.Context;
import android.location.Geocoder;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.transit.Departures;

import java.util.ArrayList;
import java.util.Locale;

class StationsListAdapter extends BaseAdapter implements Filterable {
    private static Geocoder geocoder;
    /**
     * The field is package-visible so the hosting activity can map a clicked position to the
     * station in the filtered list.
     */
    ArrayList<Departures> stations;
    private ArrayList<Departures> allStations;


    StationsListAdapter(final Context context, ArrayList<Departures> stations) {
        this.stations = stations;
        // Both fields start as the same list, so an empty query publishes back the list given
        // here.
        this.allStations = stations;
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    @Override
    public int getViewTypeCount() {
        // One view type per row, so converted views never cross rows; at least one, as ListView
        // requires.
        return Math.max(1, getCount());
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int i) {
        return stations.get(i);
    }


    @Override
    public int getItemViewType(int i) {
        // Returning the position pairs with getViewTypeCount so that each row has a distinct type.
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Departures s = stations.get(i);

        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.transit_station_list_item, viewGroup, false);

            // A holder is built only for freshly inflated rows; a recycled row already carries one
            // as its tag.
            holder = new ViewHolder();

            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.subtitleView = (TextView) view.findViewById(R.id.subTitle);
            holder.routeView = (TextView) view.findViewById(R.id.routeInfo);
            holder.distanceView = (TextView) view.findViewById(R.id.distance);
            view.setTag(holder);
        }

        holder = (ViewHolder) view.getTag();
        holder.titleView.setText(s.name);
        // The lines label is parsed as HTML, so any markup in it is rendered as styled text.
        holder.routeView.setText(Html.fromHtml(s.linesLabel()));
        holder.distanceView.setText(s.formatDistance());

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                stations = (ArrayList<Departures>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                ArrayList<Departures> filteredArrayNames = new ArrayList<Departures>();

                if (allStations == null)
                    allStations = new ArrayList<Departures>(stations);

                if (charSequence == null || charSequence.length() == 0) {
                    results.count = allStations.size();
                    results.values = allStations;
                } else {


                    charSequence = charSequence.toString().toLowerCase();

                    for (int i = 0; i < allStations.size(); i++) {
                        // Matching uses only the station name and ignores case: "Central Station"
                        // is found by "cent" or "STATION", but lines and distance are not
                        // searched.
                        String dataNames = allStations.get(i).name;
                        dataNames = dataNames.toLowerCase();
                        if (dataNames.contains(charSequence.toString())) {
                            filteredArrayNames.add(allStations.get(i));
                        }
                    }
                    results.count = filteredArrayNames.size();
                    results.values = filteredArrayNames;
                }
                return results;
            }
        };

    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers should go by position.
        return 0;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView routeView;
        TextView distanceView;
    }

}
