/*
 * Binds AdItem rows into item_all_apps views for a RecyclerView. It keeps the caller's list by
 * reference, so changes the activity makes appear after it notifies the adapter. Each row has two
 * click targets: the install button calls AdClickAction.handleAdClick directly with no listener,
 * while a click on the row itself passes the position and item to OnItemClickListener.
 */
package com.eltaria.adnetwork.allapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltaria.adnetwork.R;
import com.eltaria.adnetwork.action.AdClickAction;
import com.eltaria.adnetwork.model.AdItem;
import com.bumptech.glide.Glide;

import java.util.List;

public class AllAppsAdapter extends RecyclerView.Adapter {

    public List<AdItem> items;
    public Context context;
    public OnItemClickListener listener;

    public AllAppsAdapter(Context context, List<AdItem> items, OnItemClickListener listener) {

        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because every holder comes from inflateHolder.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, AdItem item);
    }

    public ViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_all_apps, null);
        return new ViewHolder(view);
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        RatingBar ratingBar;
        TextView descriptionView;
        Button installButton;
        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            ratingBar = (RatingBar) itemView.findViewById(R.id.app_rating);
            descriptionView = (TextView) itemView.findViewById(R.id.app_description);
            titleView = (TextView) itemView.findViewById(R.id.app_title);
            subtitleView = (TextView) itemView.findViewById(R.id.app_subtitle);
            installButton = (Button) itemView.findViewById(R.id.install_button);

        }
    }

    public void bindItem(ViewHolder holder, final int position) {

        final AdItem item = items.get(position);

        // Glide accepts both the asset URIs set by AdClickAction's fallback items and remote URLs.
        Glide.with(context).load(item.getIcon()).into(holder.iconView);
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getSubtitle());
        holder.ratingBar.setRating(item.getRating());
        holder.descriptionView.setText(item.getDescription());

        // A null listener means neither onAdClicked nor onLeftApplication is reported for button
        // clicks; handleAdClick checks for null before each call.
        holder.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdClickAction.handleAdClick(context, item,null);
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects moves since binding;
                // RecyclerView returns NO_POSITION (-1) if the row has been removed.
                listener.onItemClick(holder.getAdapterPosition(), item);
            }
        });


    }

}
