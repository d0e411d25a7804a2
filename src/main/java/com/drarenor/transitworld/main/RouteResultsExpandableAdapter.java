/*
 * Wraps another ExpandableListAdapter, and each overridden method forwards to it. It adds two
 * behaviours on top. It records each group's expanded flag by group position, updating it whenever
 * a group view is bound or a group is expanded or collapsed. Before handing a recycled group view
 * to the delegate, it makes the view visible again if the view was tagged as hidden.
 */
package com.drarenor.transitworld.main;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

import com.drarenor.transitworld.jaipur.R;

public class RouteResultsExpandableAdapter extends BaseExpandableListAdapter {

    private final ExpandableListAdapter delegate;
    /**
     * Maps group position to its last known expanded state; positions never recorded read as false
     * through SparseBooleanArray's default lookup.
     */
    private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

    public RouteResultsExpandableAdapter(ExpandableListAdapter delegate) {
        this.delegate = delegate;
    }


    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are registered on the delegate rather than on this wrapper's base-class
        // observable, so change notifications the delegate raises reach the list directly.
        delegate.registerDataSetObserver(observer);
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }


    @Override
    public int getGroupCount() {
        return delegate.getGroupCount();
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        return delegate.getChildrenCount(groupPosition);
    }


    @Override
    public Object getGroup(int groupPosition) {
        return delegate.getGroup(groupPosition);
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return delegate.getChild(groupPosition, childPosition);
    }


    @Override
    public long getGroupId(int groupPosition) {
        return delegate.getGroupId(groupPosition);
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return delegate.getChildId(groupPosition, childPosition);
    }


    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A recycled view that was hidden is made visible again
        if (convertView != null) {
            // Only a tag that is a Boolean true makes the view visible again; a missing tag or any
            // other value leaves the view's visibility untouched.
            Object tag = convertView.getTag(R.id.fgelv_tag_changed_visibility);
            if ((tag instanceof Boolean) && (Boolean) tag) {
                convertView.setVisibility(View.VISIBLE);
            }
            // Clearing the tag after each check means the reset happens once per recycle, until
            // something marks the view again.
            convertView.setTag(R.id.fgelv_tag_changed_visibility, null);
        }

        // Refreshing the flag on every bind keeps the map matching what the list is currently
        // drawing, not only what expand and collapse callbacks reported.
        expandedGroups.put(groupPosition, isExpanded);

        return delegate.getGroupView(groupPosition, isExpanded, convertView, parent);
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return delegate.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return delegate.isChildSelectable(groupPosition, childPosition);
    }


    @Override
    public boolean areAllItemsEnabled() {
        return delegate.areAllItemsEnabled();
    }


    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }


    @Override
    public void onGroupExpanded(int groupPosition) {
        // The flag is recorded before forwarding, so the map already reflects the change while the
        // delegate handles it.
        expandedGroups.put(groupPosition, true);
        delegate.onGroupExpanded(groupPosition);
    }


    @Override
    public void onGroupCollapsed(int groupPosition) {
        expandedGroups.put(groupPosition, false);
        delegate.onGroupCollapsed(groupPosition);
    }


    @Override
    public long getCombinedGroupId(long groupId) {
        return delegate.getCombinedGroupId(groupId);
    }


    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return delegate.getCombinedChildId(groupId, childId);
    }
}
