/*
 * Lists transit maps that can be downloaded and viewed, each row showing either a thumbnail of the
 * saved image or an icon for the map type. Tapping a map not yet on the device builds its URL from
 * mapBaseUrl, the file name and rawSuffix, and queues it on the shared download manager. When the
 * download finishes, the item is marked downloaded and the map viewer opens. Tapping a downloaded
 * map opens the viewer at once, and a long press deletes the local file. Each MapItem carries the
 * per-map state (downloaded, downloadId) that getView and the download callbacks read and write,
 * and a filter narrows the list by name and type.
 */
package com.drarenor.transitworld.main.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.AnalyticsLogger;
import com.drarenor.transitworld.main.transit.MapItem;
import com.drarenor.transitworld.widgets.TransitMapViewerActivity;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.ArrayList;

class MapsListAdapter extends BaseAdapter implements Filterable {
    /**
     * This is joined as mapBaseUrl + fileName + rawSuffix to form each map's download address, and
     * the same string is passed to the analytics logger.
     */
    private static String mapBaseUrl = "https://github.com/example-user/transit-maps/blob/master/berlin/";
    private static String rawSuffix = "?raw=true";
    /**
     * These are the rows currently shown; the filter replaces this list, while allMaps keeps the
     * full set it searches.
     */
    private ArrayList<MapItem> maps;
    private ArrayList<MapItem> allMaps;
    /**
     * One download manager serves every row, so all map downloads started from this adapter queue
     * on it.
     */
    private ThinDownloadManager downloadManager = new ThinDownloadManager(5);
    private Context context;

    MapsListAdapter(Context context, ArrayList<MapItem> maps) {
        this.context = context;
        this.maps = maps;
        this.allMaps = maps;
    }


    @Override
    public int getCount() {
        return maps.size();
    }

    @Override
    public Object getItem(int i) {
        return maps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final MapItem item = maps.get(i);

        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.transit_map_list_item, viewGroup, false);
        }

        final ImageView thumbnailView = (ImageView) view.findViewById(R.id.map_thumbnail);
        final ImageView iconView = (ImageView) view.findViewById(R.id.map_icon);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The value comes from the row position: row 0 gives 10000 and row 2 gives 30000. It is
        // only attached as the request's download context, while item.downloadId holds the id the
        // manager returns.
        final int downloadId = (i + 1) * 10000;
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView subtitleView = (TextView) view.findViewById(R.id.subTitle);
        TextView routeView = (TextView) view.findViewById(R.id.routeInfo);
        titleView.setText(item.displayName);
        subtitleView.setText(item.type);
        routeView.setText(item.routeName);

        // Both the thumbnail and the icon visibility are set on each branch because a recycled row
        // may still be showing the other state.
        if (item.downloaded) {
            thumbnailView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            // The thumbnail is read from the saved file in the app's external files directory,
            // scaled to the thumbnail dimensions and centre-cropped.
            Picasso.with(context).load(new File(context.getExternalFilesDir("") + "/" + item.fileName)).resizeDimen(R.dimen.thumbnail_width, R.dimen.thumbnail_height).centerCrop().into(thumbnailView);

        } else {
            thumbnailView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            // A map with an empty type gets no new background, so the icon view keeps whatever it
            // already had.
            if (!item.type.isEmpty()) {
                iconView.setBackgroundResource(MapItem.iconForType(item.type));
            }
        }

        // A long press removes the downloaded file. The item is reset and the list redrawn only
        // when the file existed and was deleted. Returning true consumes the press so no click
        // follows it.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                File f = new File(context.getExternalFilesDir("") + "/" + item.fileName);
                if (f.isFile()) {
                    if (f.delete()) {
                        item.downloaded = false;
                        notifyDataSetChanged();
                        Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                    }
                }

                return true;
            }
        });


        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!item.downloaded) {
                    // A tap while this map's download runs starts no second one.
                    if (item.downloadId != 0)
                        return;

                    // Logs an event when start downloading
                    try {
                        // Any exception from logging is swallowed, so a logging failure never
                        // stops the download from starting.
                        AnalyticsLogger.logDownloadNetworkMapStart(item.displayName, mapBaseUrl + item.fileName + rawSuffix);
                    } catch (Exception e) {
                    }

                    // The progress bar is shown before the connectivity check and hidden again
                    // below if there is no network.
                    progressBar.setVisibility(View.VISIBLE);
                    if (!isNetworkAvailable()) {
                        // When offline, the dialog's confirm button opens the system wireless
                        // settings and its cancel button only closes it; no download is queued.
                        final com.eltaria.widgets.SweetAlert.SweetAlertDialog alertDialog = new com.eltaria.widgets.SweetAlert.SweetAlertDialog(context, 3)
                                .setTitleText(context.getString(R.string.internet_required_title))
                                .setContentText(context.getString(R.string.internet_required_message))
                                .setConfirmText(context.getString(R.string.ok))
                                .setConfirmClickListener(new com.eltaria.widgets.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(com.eltaria.widgets.SweetAlert.SweetAlertDialog mySweetAlertDialog) {
                                        mySweetAlertDialog.dismissAlert();
                                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                        context.startActivity(intent);
                                    }
                                }).setCancelText(context.getString(R.string.cancel)).setCancelClickListener(new com.eltaria.widgets.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(com.eltaria.widgets.SweetAlert.SweetAlertDialog mySweetAlertDialog) {
                                        mySweetAlertDialog.dismissAlert();
                                    }
                                });
                        progressBar.setVisibility(View.GONE);
                        alertDialog.show();
                    } else {
                        // The file is written under the app's external files directory with the
                        // same name that the thumbnail loader and the long-press delete use.
                        Uri downloadUri = Uri.parse(mapBaseUrl + item.fileName + rawSuffix);
                        Uri destinationUri = Uri.parse(context.getExternalFilesDir("") + "/" + item.fileName);
                        DownloadRequest downloadRequest = new DownloadRequest(downloadUri).addCustomHeader("Auth-Token", "YourTokenApiKey").setRetryPolicy(new DefaultRetryPolicy()).setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH).setDownloadContext(Integer.valueOf(downloadId)).setStatusListener(new DownloadStatusListenerV1() {
                            @Override
                            public void onDownloadComplete(DownloadRequest downloadRequest) {

                                // Logs an event when download is completed
                                AnalyticsLogger.logDownloadNetworkMapCompleted(item.displayName, mapBaseUrl + item.fileName + rawSuffix);

                                // This callback updates the views captured when the click listener
                                // was made, then opens the viewer as soon as the file arrives.
                                thumbnailView.setVisibility(View.VISIBLE);
                                iconView.setVisibility(View.GONE);
                                Picasso.with(context).load(new File(context.getExternalFilesDir("") + "/" + item.fileName)).resizeDimen(R.dimen.thumbnail_width, R.dimen.thumbnail_height).centerCrop().into(thumbnailView);
                                progressBar.setVisibility(View.GONE);
                                item.downloaded = true;
                                // Clearing downloadId lets the in-flight guard pass again, while
                                // downloaded now sends later taps to the viewer.
                                item.downloadId = 0;
                                openMapViewer(item);
                            }

                            @Override
                            public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                                // The id is reset first so the user can tap again to retry, and
                                // the row goes back to showing the type icon.
                                item.downloadId = 0;
                                progressBar.setVisibility(View.GONE);
                                thumbnailView.setVisibility(View.GONE);
                                iconView.setVisibility(View.VISIBLE);
                                new com.eltaria.widgets.SweetAlert.SweetAlertDialog(context, 3).setTitleText(context.getString(R.string.map_download_failed)).setContentText(context.getString(R.string.map_download_failed_message)).setConfirmText(context.getString(R.string.ok)).setConfirmClickListener(new com.eltaria.widgets.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(com.eltaria.widgets.SweetAlert.SweetAlertDialog mySweetAlertDialog) {
                                        mySweetAlertDialog.dismissAlert();
                                    }
                                }).show();

                                // Logs an event when download failed.
                                AnalyticsLogger.logDownloadNetworkMapFailed(item.displayName, mapBaseUrl + item.fileName + rawSuffix, errorMessage);
                            }

                            @Override
                            public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                                // The progress value the manager reports is put on the bar
                                // directly.
                                progressBar.setProgress(progress);
                            }
                        });
                        // Storing the returned id marks the item as downloading, because the guard
                        // at the start of this listener treats any non-zero value as a download in
                        // flight.
                        item.downloadId = downloadManager.add(downloadRequest);
                    }
                } else {

                    // For a map already downloaded, the thumbnail is made visible and the viewer
                    // opened without touching the network.
                    thumbnailView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.GONE);
                    openMapViewer(item);
                }
            }
        });

        return view;
    }

    /**
     * This reports only whether the active network is connected, not whether the map host can be
     * reached.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Starts the map viewer for one item. isFromAssets is false because every map opened from this
     * adapter is a file saved under the external files directory.
     */
    private void openMapViewer(MapItem item) {

        Bundle bundle = new Bundle();
        bundle.putString("displayName", item.displayName);
        bundle.putString("agencyUrl", item.agencyUrl);
        bundle.putString("fileName", item.fileName);
        bundle.putBoolean("isFromAssets", false);
        Intent intent = new Intent(context, TransitMapViewerActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The shown list is swapped on the UI thread after filtering, and getView then
                // reads positions in the new list.
                maps = (ArrayList<MapItem>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                ArrayList<MapItem> filteredArrayNames = new ArrayList<MapItem>();

                if (allMaps == null)
                    allMaps = new ArrayList<MapItem>(maps);

                // An empty or null query restores the full set, which is the list first given to
                // the constructor.
                if (charSequence == null || charSequence.length() == 0) {
                    results.count = allMaps.size();
                    results.values = allMaps;
                } else {


                    charSequence = charSequence.toString().toLowerCase();

                    for (int i = 0; i < allMaps.size(); i++) {
                        // Name and type are joined with no separator and, like the query, stripped
                        // of spaces before matching. For example, name "Metro Map" and type "Rail"
                        // give "metromaprail", which the query "metro m" (stripped to "metrom")
                        // matches.
                        String dataNames = allMaps.get(i).displayName + allMaps.get(i).type;
                        dataNames = dataNames.toLowerCase();
                        String cs = charSequence.toString();
                        dataNames = dataNames.replaceAll(" ", "");
                        cs = cs.replaceAll(" ", "");
                        if (dataNames.contains(cs)) {
                            filteredArrayNames.add(allMaps.get(i));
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
