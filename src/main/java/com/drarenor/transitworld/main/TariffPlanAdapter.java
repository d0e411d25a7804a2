/*
 * Lists tariff plans as rows of the transit_activity_map_list_item layout, reusing recycled rows.
 * Each row shows the plan's display name and agency name. Its thumbnail is loaded by Picasso from
 * the asset file named by fileName. A tariff icon is shown until the image loads, and the image is
 * then resized to the preview dimensions and centre-cropped. getItemId returns 0 for every row.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.transit.TariffData;

import java.util.ArrayList;

class TariffPlanAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TariffData> plans;

    TariffPlanAdapter(Context context, ArrayList<TariffData> plans) {
        this.context = context;
        this.plans = plans;
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public Object getItem(int position) {
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // The plan is looked up before inflation, so a position past the list end throws even on a
        // fresh row.
        TariffData plan = plans.get(position);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.transit_activity_map_list_item, parent, false);
        }

        ImageView imageView = view.findViewById(R.id.map_thumbnail);
        TextView title = view.findViewById(R.id.title);
        TextView subTitle = view.findViewById(R.id.subTitle);

        title.setText(plan.displayName);
        subTitle.setText(plan.agencyName);

        Picasso.with(context)
                .load("file:///android_asset/" + plan.fileName)
                .placeholder(R.drawable.tariff)
                .resizeDimen(R.dimen.preview_width, R.dimen.preview_height)
                .centerCrop()
                .into(imageView);

        return view;
    }

}
