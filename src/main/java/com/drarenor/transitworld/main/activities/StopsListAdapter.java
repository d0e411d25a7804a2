/*
 * Shows the stops of a departure as a fixed list, each row holding the stop's name and its lines
 * label rendered from HTML. Every position is its own view type, so a recycled row is reused only
 * at the position that built it. The child views are looked up again on each call.
 */
package com.drarenor.transitworld.main.activities;

import android.content.Context;
import android.location.Geocoder;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.transit.Departures;

import java.util.ArrayList;
import java.util.Locale;

class StopsListAdapter extends BaseAdapter {
    private static Geocoder geocoder;
    private ArrayList<Departures> stops;


    StopsListAdapter(Context context, ArrayList<Departures> stops) {
        // The list is kept as given and there is no filter, so getCount and getView always read
        // this same list.
        this.stops = stops;
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    @Override
    public int getCount() {
        return stops.size();
    }

    @Override
    public int getViewTypeCount() {
        // Every row reports its own view type, so a recycled view only ever comes back to the row
        // that made it; an empty list still has one type, as ListView requires.
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int i) {
        // The position doubles as the view type, so n rows have n types, matching
        // getViewTypeCount.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return stops.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Departures stop = stops.get(i);

        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.transit_departure_stops_list_item, viewGroup, false);
        }

        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView subtitleView = (TextView) view.findViewById(R.id.subTitle);
        TextView routeView = (TextView) view.findViewById(R.id.routeInfo);
        titleView.setText(stop.name);
        // The lines label is parsed as HTML, so tags in it display as styling rather than as text.
        routeView.setText(Html.fromHtml(stop.linesLabel()));

        return view;
    }

}
