/*
 * Backs a searchable list of offline departures, each row showing an icon, a coloured name, the
 * departure type and its direction. The adapter holds the full set it was built with and the list
 * currently shown. Its filter searches the full set, swaps in the shown list and asks the list
 * view to redraw. After that, getCount, getItem and getView read whichever list the last filter
 * published.
 */
package com.drarenor.transitworld.main.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.data.OfflineDeparture;

import java.util.ArrayList;

class DeparturesListAdapter extends BaseAdapter implements Filterable {
    /**
     * These are the rows currently displayed. The field is package-visible, and the adapter
     * replaces it whole rather than editing it, so indexing it by a clicked position gives the
     * filtered row.
     */
    ArrayList<OfflineDeparture> departures;
    /**
     * This is the unfiltered source. It starts as the same list object as departures, so an empty
     * query publishes back exactly the list given to the constructor.
     */
    private ArrayList<OfflineDeparture> allDepartures;


    DeparturesListAdapter(ArrayList<OfflineDeparture> departures) {
        this.departures = departures;
        this.allDepartures = departures;
    }

    @Override
    public int getCount() {
        return departures.size();
    }

    @Override
    public Object getItem(int i) {
        return departures.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so the id handed to click listeners carries no meaning; go by
        // position instead.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OfflineDeparture offlineDeparture = departures.get(i);

        // A layout is inflated only when the list view offers no recycled row, and the child views
        // are looked up again on every call.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.transit_departures_list_item, viewGroup, false);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.dep_icon);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView subtitleView = (TextView) view.findViewById(R.id.subTitle);
        TextView routeView = (TextView) view.findViewById(R.id.routeInfo);

        icon.setImageResource(offlineDeparture.getIconRes());
        titleView.setText(offlineDeparture.getName());
        titleView.setTextColor(offlineDeparture.getColor());
        subtitleView.setText(offlineDeparture.getType());
        routeView.setText(offlineDeparture.getDir());

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This runs on the UI thread after performFiltering has run in the background, so
                // the shown list is only swapped here, between redraws.
                departures = (ArrayList<OfflineDeparture>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                ArrayList<OfflineDeparture> filteredArrayNames = new ArrayList<OfflineDeparture>();

                if (allDepartures == null)
                    allDepartures = new ArrayList<OfflineDeparture>(departures);

                if (charSequence == null || charSequence.length() == 0) {
                    results.count = allDepartures.size();
                    results.values = allDepartures;
                } else {


                    charSequence = charSequence.toString().toLowerCase();

                    for (int i = 0; i < allDepartures.size(); i++) {
                        // The type, name and direction are joined with spaces, so a query
                        // matches within one of them rather than across a name and direction.
                        String dataNames = allDepartures.get(i).getType() + " " + allDepartures.get(i).getName() + " " + allDepartures.get(i).getDir();
                        // Matching ignores case because both sides are lower-cased. For example,
                        // type "Bus", name "12" and direction "Airport" become "bus 12 airport",
                        // which the query "AIR" (now "air") matches.
                        dataNames = dataNames.toLowerCase();
                        if (dataNames.contains(charSequence.toString())) {
                            filteredArrayNames.add(allDepartures.get(i));
                        }
                    }
                    results.count = filteredArrayNames.size();
                    results.values = filteredArrayNames;
                }
                return results;
            }
        };

    }
}
