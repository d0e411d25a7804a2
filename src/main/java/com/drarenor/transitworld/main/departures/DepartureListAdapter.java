/*
 * Shows one station's departures as list rows inflated from pt_list_item. Each row gets the line
 * symbol in the line's colours, an HTML direction, an optional platform label from tripId, the
 * realtime time, the day, and a struck-through scheduled time that appears only when it differs
 * from the realtime one. getView re-reads the departures list from the Departures object on each
 * call, so rows follow a list replaced on that object.
 */
package com.drarenor.transitworld.main.departures;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.transit.Departure;
import com.drarenor.transitworld.main.transit.Departures;

import java.util.List;

public class DepartureListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context ctx;
	private Departures station;
	private List<Departure> departures;

	public DepartureListAdapter(Context ctx, Departures station) {
		this.ctx = ctx;
		this.station = station;
		// getCount and getItem read this cached reference, which getView refreshes from station
		// before binding each row.
		this.departures = station.departures;
		//Layout Inflator Declaration
		inflater = (LayoutInflater)ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
	}
	 
	@Override
	public int getCount() {
		return departures.size();
	}

	@Override
	public Object getItem(int position) {
		return departures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		departures = station.departures;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pt_list_item, parent, false);
		}
		TextView symbol = (TextView) convertView.findViewById(R.id.symbol);
		TextView direction = (TextView) convertView
				.findViewById(R.id.ptDirection);
		TextView ptPlatform = (TextView) convertView.findViewById(R.id.ptPlatform);
		TextView departureTime = (TextView) convertView.findViewById(R.id.departureTime);
		TextView scheduleTime = (TextView) convertView.findViewById(R.id.scheduleTime);
		TextView scheduleDate = (TextView) convertView.findViewById(R.id.scheduleDate);
		Departure dep = departures.get(position);
		symbol.setText(dep.line);
		symbol.setTextColor(dep.textColor);
		symbol.setBackgroundColor(dep.color);
        // The direction is parsed as HTML, so markup in it renders as styling rather than literal
        // text.
        direction.setText(Html.fromHtml(dep.direction));

		// A null tripId hides the platform label; otherwise the tripId is inserted into the
		// departures_platform format string.
		if (dep.tripId == null) {
			ptPlatform.setVisibility(View.GONE);
		} else {
			ptPlatform.setVisibility(View.VISIBLE);
			ptPlatform.setText(String.format(ctx.getResources().getString(R.string.departures_platform), dep.tripId));
		}
		departureTime.setText(dep.formatRealtime());
		scheduleDate.setText(dep.formatDay());
		// Equal formatted strings mean there is no difference to show, so the scheduled time is
		// hidden. Both branches set visibility explicitly because a recycled row may carry either
		// state.
		if(dep.formatScheduled().equals(dep.formatRealtime())){
			scheduleTime.setVisibility(View.GONE);
		}else{
		scheduleTime.setVisibility(View.VISIBLE);
		scheduleTime.setText(dep.formatScheduled());
		// OR-ing keeps the view's existing paint flags while adding strike-through.
		scheduleTime.setPaintFlags(scheduleTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		return convertView;
	}

}
