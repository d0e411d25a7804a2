/*
 * Supplies the navigation drawer's rows from a list of MenuItem values. Each row inflates the
 * drawer_item layout, or reuses a recycled row view, and fills only the title and icon from the
 * item. getItemId returns 0 for every row, so rows have no stable ids.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenor.transitworld.jaipur.R;

import java.util.ArrayList;

class DrawerAdapter extends BaseAdapter {
	Context context;
	/**
	 * The empty list is replaced by the constructor argument. The adapter holds the caller's list
	 * object, not a copy.
	 */
	ArrayList<MenuItem> items = new ArrayList<>();
	
	public DrawerAdapter(Context context, ArrayList<MenuItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Inflated with no parent, so layout parameters from the layout's root are not
	        // applied.
	        view = inflater.inflate(R.layout.drawer_item, null);
		}
         
        TextView titleView = (TextView) view.findViewById(R.id.title);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);

        titleView.setText(items.get(position).mTitle);
        iconView.setImageResource(items.get(position).mIcon);
         
        return view;
	}
}
