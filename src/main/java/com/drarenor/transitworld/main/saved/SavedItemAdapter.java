/*
 * Feeds a SavedItemList into a list view, drawing place rows and route rows from different
 * layouts, and opens an edit dialog from each row's edit control. The dialogs change the shared
 * list in place by renaming, retyping, reordering or removing entries. Each then dismisses itself,
 * calls notifyDataSetChanged so the rows redraw, and saves the whole list through
 * AppLogger.saveSavedItems. The position a row is drawn with is the index the dialog handlers
 * later use.
 */
package com.drarenor.transitworld.main.saved;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.drarenor.transitworld.jaipur.R;
import com.drarenor.transitworld.main.AnalyticsLogger;
import com.drarenor.transitworld.main.AppLogger;
import com.drarenor.transitworld.main.RoutePlannerActivity;

public class SavedItemAdapter extends BaseAdapter
{	
	/**
	 * Same list object the caller passed in, so every edit here changes the caller's list too.
	 */
	private SavedItemList savedObjects;
	private Context mContext;
	
	public SavedItemAdapter(Context context, SavedItemList savedObjects)
	{
		mContext = context;
		this.savedObjects = savedObjects;
	}
	
	@Override
	public int getCount()
	{
		// A null list shows as empty instead of throwing.
		return savedObjects != null ? savedObjects.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return savedObjects.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so rows carry no stable ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final SavedItem savedItem = savedObjects.get(position);
		final SavedRoute savedRoute;
		final SavedPlace savedPlace;
		View rowView;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row kind depends on whether a place is present; SavedItem.fromRoute leaves the place
		// null.
		if(savedItem.getSavedPlace() == null)
		{
			// No valid saved place - render as saved route instead
			savedRoute = savedItem.getSavedRoute();
			
			rowView = inflater.inflate(R.layout.saved_route_list_item, null);
			rowView.findViewById(R.id.edit_saved_item).setOnClickListener(createRouteEditListener(position));
			
			TextView startPlaceText = (TextView) rowView.findViewById(R.id.startPlaceName);
			TextView arrowToText = (TextView) rowView.findViewById(R.id.toText);
			TextView endPlaceText = (TextView) rowView.findViewById(R.id.endPlaceName);
			
			// With an alias, only the alias shows, in the start text, and the arrow is hidden; the
			// end text is not set in this branch. Without an alias, both place names show with the
			// arrow between them.
			if (savedRoute.getAlias() != null && !savedRoute.getAlias().isEmpty())
			{
				startPlaceText.setText(savedRoute.getAlias());
				arrowToText.setVisibility(View.GONE);
			}
			else
			{
				startPlaceText.setText(savedRoute.getStartPlace().getName());
				endPlaceText.setText(savedRoute.getEndPlace().getName());
				arrowToText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			savedPlace = savedItem.getSavedPlace();
			
			rowView = inflater.inflate(R.layout.saved_place_list_item, null);
			ImageView icon = (ImageView) rowView.findViewById(R.id.savedItemIcon);
			// HOME and WORK get their own icons; NONE and CUSTOM share the generic place icon.
			if(savedPlace.getPlaceType() == PlaceType.HOME)
			{
				icon.setImageResource(R.drawable.home_icon_orange);
			}
			else if(savedPlace.getPlaceType() == PlaceType.WORK)
			{
				icon.setImageResource(R.drawable.work_icon_orange);
			}
			else
			{
				icon.setImageResource(R.drawable.place_icon);
			}
			
			rowView.findViewById(R.id.edit_saved_item).setOnClickListener(createPlaceEditListener(position));
			
			TextView savedNameText = (TextView) rowView.findViewById(R.id.title);
			TextView subTitleText = (TextView) rowView.findViewById(R.id.subTitle);
			// The title is the display name (Home or Work label, custom alias, or plain name), and
			// the subtitle format also depends on the place type.
			savedNameText.setText(savedPlace.getDisplayName(mContext));
			subTitleText.setText(savedPlace.getSubtitle());
		}
                
		return rowView;
	}
	
	/**
	 * The index is fixed when the row is drawn; the dialog reads whatever entry sits at that index
	 * when it is clicked.
	 */
	private OnClickListener createRouteEditListener(final int position)
	{
		return new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				editRoute(position);
			}
		};
	}
	
	private OnClickListener createPlaceEditListener(final int position)
	{
		return new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				editPlace(position);
			}
		};
	}
	
	private void editRoute(final int position)
	{
		// Pre-fills the text box with the route's current alias.
		String currentAlias = savedObjects.get(position).getSavedRoute().getAlias();
    	
    	View editLayoutView = View.inflate(mContext, R.layout.edit_route_dialog, null);
        final Dialog editRouteDialog = new Dialog(mContext);
		editRouteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		editRouteDialog.setContentView(editLayoutView);
    	
    	final EditText customNameText = (EditText) editLayoutView.findViewById(R.id.customNameText);
    	customNameText.setText(currentAlias);
    	
    	ImageView closeButton = (ImageView) editLayoutView.findViewById(R.id.closeButton);
    	ImageView clearNameButton = (ImageView) editLayoutView.findViewById(R.id.clearCustomTextButton);
    	clearNameButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				customNameText.setText("");
			}
		});
    	
    	Button deleteButton = (Button) editLayoutView.findViewById(R.id.deleteButton);
    	deleteButton.setBackgroundResource(R.drawable.red_button_background);
    	Button doneButton = (Button) editLayoutView.findViewById(R.id.doneButton);
    	doneButton.setBackgroundResource(R.drawable.blue_button_background);
    	
    	doneButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				SavedItem savedItem = savedObjects.get(position);
				// Stores the trimmed text, so a blank entry clears the alias and the row falls
				// back to showing both place names.
				savedItem.getSavedRoute().setAlias(customNameText.getText().toString().trim());
				
				// Analytics errors are swallowed so they cannot stop the dialog from closing or
				// the list from being saved.
				try
				{
					AnalyticsLogger.logEditRouteNameCompleted();
				}
				catch (Exception e){}
				
				editRouteDialog.dismiss();
				notifyDataSetChanged();
				AppLogger.saveSavedItems(mContext, savedObjects);
			}
		});
    	
    	deleteButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Removes by the captured index, then saves before the view is refreshed.
				savedObjects.remove(position);
				
				AppLogger.saveSavedItems(mContext, savedObjects);
				editRouteDialog.dismiss();
				notifyDataSetChanged();
			}
		});
    	
    	closeButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				// Cancel leaves the route unchanged.
				editRouteDialog.cancel();
			}
		});
    	
    	editRouteDialog.show();
	}
	
	private void editPlace(final int position)
	{
		View editLayoutView = View.inflate(mContext, R.layout.edit_place_dialog, null);
		
    	final EditText customNameText = (EditText) editLayoutView.findViewById(R.id.customNameText);
    	ImageView closeButton = (ImageView) editLayoutView.findViewById(R.id.closeButton);
    	Button deleteButton = (Button) editLayoutView.findViewById(R.id.deleteButton);
    	deleteButton.setBackgroundResource(R.drawable.red_button_background);
    	Button doneButton = (Button) editLayoutView.findViewById(R.id.doneButton);
    	doneButton.setBackgroundResource(R.drawable.blue_button_background);
    	
    	final RadioGroup placeNameOptions = (RadioGroup) editLayoutView.findViewById(R.id.placeNameOptions);
    	
    	// Get current name
    	String currentName;
    	// This is the object held in the list, so the done handler changes the stored entry
    	// directly.
    	final SavedPlace place = savedObjects.get(position).getSavedPlace();
    	currentName = place.getName();
    	// Sets the radio option to match the current type. Only CUSTOM leaves the text box
    	// editable, and it starts from the alias rather than the name.
    	if(place.getPlaceType() == PlaceType.CUSTOM)
    	{
    		// Restore custom text
    		customNameText.setEnabled(true);
    		placeNameOptions.check(R.id.setCustomNameOption);
    		
    		currentName = place.getDisplayName(mContext);
    	}
    	else if(place.getPlaceType() == PlaceType.HOME)
    	{
    		// Synchronize to home option
    		placeNameOptions.check(R.id.setAsHomeOption);
    		customNameText.setEnabled(false);
    	}
    	else if(place.getPlaceType() == PlaceType.WORK)
    	{
    		// Synchronize to work option
    		placeNameOptions.check(R.id.setAsWorkOption);
    		customNameText.setEnabled(false);
    	}
    	else if(place.getPlaceType() == PlaceType.NONE)
    	{
    		// Synchronize to none option
    		placeNameOptions.check(R.id.setNoneOption);
    		customNameText.setEnabled(false);
    	}
    	
    	customNameText.setText(currentName);
    	placeNameOptions.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Disable text box for pre-programmed options
				customNameText.setEnabled(checkedId == R.id.setCustomNameOption);
				
				// Refills an emptied text box with the place's plain name whenever the option
				// changes.
				if(customNameText.getText().length() == 0)
				{
					customNameText.setText(place.getName());
				}
			}
		});
    	
    	final Dialog editPlaceDialog = new Dialog(mContext);
    	editPlaceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	editPlaceDialog.setContentView(editLayoutView);
		
		closeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				editPlaceDialog.cancel();
			}
		});
    	
    	deleteButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				savedObjects.remove(position);
				AppLogger.saveSavedItems(mContext, savedObjects);
				editPlaceDialog.dismiss();
				notifyDataSetChanged();
			}
		});
    	
    	doneButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Update saved place's name and update start endpoints if needed.
				int checkedOptionId = placeNameOptions.getCheckedRadioButtonId();
				// Changes apply only here; closing the dialog leaves the place untouched.
				if(checkedOptionId == R.id.setCustomNameOption)
				{
					// Custom name selected
			        if(place.getPlaceType() == PlaceType.HOME)
			        {
			        	// Re-add home location to the end of list
			        	savedObjects.add(savedObjects.remove(position));
			        }
			        
			        // Example: text "  " trims to empty, so the type becomes NONE and the old
			        // alias is kept but no longer shown. Text " Gym " becomes alias "Gym" with
			        // type CUSTOM.
			        if(customNameText.getText().toString().trim().length() <= 0)
			        {
			        	// Blank name - set place type to 'None'
			        	place.setPlaceType(PlaceType.NONE);
			        }
			        else
			        {
			        	// Non-empty name - set place type to 'custom' and update alias
			        	place.setAlias(customNameText.getText().toString().trim());
			        	place.setPlaceType(PlaceType.CUSTOM);	
			        }
				}
				else if(checkedOptionId == R.id.setAsHomeOption)
				{
					// Home location selected
					place.setAlias(mContext.getString(R.string.home));
					place.setPlaceType(PlaceType.HOME);
					// pushFront first removes the matching entry. It then moves any other HOME at
					// index 0 to the end as NONE, inserts this place at index 0, and trims the
					// list to 32 entries.
					savedObjects.pushFront(SavedItem.fromPlace(place), false);
				}
				else if(checkedOptionId == R.id.setAsWorkOption)
				{
					// Work location selected
					place.setAlias(mContext.getString(R.string.work));
					place.setPlaceType(PlaceType.WORK);
					// insertSecond removes the matching entry and moves any existing WORK to the
					// end as NONE. It then inserts this place at index 1 after a home entry, or at
					// index 0 when there is none.
					savedObjects.insertSecond(SavedItem.fromPlace(place), false);
				}
				else if(checkedOptionId == R.id.setNoneOption)
				{
					// No alias selected
			        if(place.getPlaceType() == PlaceType.HOME)
			        {
			        	// Re-add home location to the end of list
			        	savedObjects.add(savedObjects.remove(position));
			        }
			        
					place.setAlias("");
					place.setPlaceType(PlaceType.NONE);	
				}	
				
				org.json.JSONObject jo = new org.json.JSONObject();
				try
				{
					jo.put("PlaceType", place.getPlaceType());
				}
				catch (org.json.JSONException e){}
				// Runs after the type and alias are updated, so any text it refreshes sees the new
				// values.
				RoutePlannerActivity.refreshLocationTexts();
				
				try
				{
					AnalyticsLogger.logEditPlaceNameCompleted();
				}
				catch (Exception e){}
				
				// Closes the dialog, redraws the rows, then saves the reordered list.
				editPlaceDialog.dismiss();
				notifyDataSetChanged();
				AppLogger.saveSavedItems(mContext, savedObjects);
			}
		});
    	
    	ImageView clearNameButton = (ImageView) editLayoutView.findViewById(R.id.clearCustomTextButton);
    	clearNameButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The option is checked before the text is cleared. The option listener refills an
				// empty box with the name, so clearing first would undo the clear when the option
				// changes.
				placeNameOptions.check(R.id.setCustomNameOption);
				customNameText.setText("");
			}
		});
    	
    	editPlaceDialog.show();
	}
	
	/**
	 * Lets code outside the adapter redraw the rows after changing the shared list.
	 */
	public void refresh()
	{
		super.notifyDataSetChanged();
	}
}
