package com.drarenor.transitworld.main.saved;

import java.util.ArrayList;

/*
 * History of saved items in a list.
 */
public class SavedItemList extends ArrayList<SavedItem>
{
	private int MAX_HISTORY_SIZE = 32;
	
	public void addItem(SavedItem item)
	{
		if(!containsItem(item))
		{
			// removeExisting always returns 0, so insertion starts at the head before skipping
			// pinned entries.
			int insertIndex = removeExisting(item);
			// Skips over a home or work place in the first two slots, so the new item lands after
			// them; with both pinned it goes to index 2.
			for(int i = 0; i <= 1; i++)
			{
				if(size() > i && get(i).getObjectType() == 0)
				{
					if(get(i).getSavedPlace().getPlaceType() == PlaceType.HOME ||
							get(i).getSavedPlace().getPlaceType() == PlaceType.WORK)
					{
						insertIndex++;
					}
				}
			}
			this.add(insertIndex, item);
			// Keeps the history at 32 entries at most by dropping the one just past the limit.
			if(size() > MAX_HISTORY_SIZE)
				removeItemAt(MAX_HISTORY_SIZE);
		}
	}
	
	/**
	 * Puts the item at the head as the new home; an old home at the head is demoted to NONE and
	 * moved to the end.
	 */
	public SavedItemList pushFront(SavedItem item, boolean trimAfterDeleteDone)
	{
		if(!trimAfterDeleteDone)
			removeExisting(item);
		
		if(size() > 0)
		{
			if(hasPlaceType(get(0), PlaceType.HOME))
			{
				// Move the previous 'home' to the end of the list
				get(0).getSavedPlace().setPlaceType(PlaceType.NONE);
				add(remove(0));
			}
		}
		
		this.add(0, item);
		if(size() > MAX_HISTORY_SIZE)
			removeItemAt(MAX_HISTORY_SIZE);
		
		return this;
	}
	
	/**
	 * Places the item as the new work entry: after a home at index 0, or at the head when there is
	 * no home.
	 */
	public SavedItemList insertSecond(SavedItem item, boolean trimAfterDeleteDone)
	{
		if(!trimAfterDeleteDone)
			removeExisting(item);
		
		if(size() > 1 && hasPlaceType(get(0), PlaceType.HOME))
		{
			// An old work entry is demoted to NONE and moved to the end before the new one takes
			// index 1.
			if(get(1) != null)
			{
				if(hasPlaceType(get(1), PlaceType.WORK))
				{
					// Move the previous 'work' also to the end of the list
					get(1).getSavedPlace().setPlaceType(PlaceType.NONE);
					add(remove(1));
				}
			}
			
			this.add(1, item);
		}
		else if(size() > 0)
		{
			if(hasPlaceType(get(0), PlaceType.HOME))
			{
				add(1, item);
			}
			else if(hasPlaceType(get(0), PlaceType.WORK))
			{
				// Move the previous 'work' also to the end of the list
				get(0).getSavedPlace().setPlaceType(PlaceType.NONE);
				add(remove(0));
				
				// Insert before the previous 'work' spot
				add(0, item);
			}
			else
			{
				add(0, item);
			}
		}
		else
		{
			add(0, item);
		}
		
		if(size() > MAX_HISTORY_SIZE)
			removeItemAt(MAX_HISTORY_SIZE);
		
		return this;
	}
	
	private int removeExisting(SavedItem item)
	{
		// Delete if item already exists in the list
		for(int i = 0; i < size(); i++)
		{
			if(SavedItem.isSameItem(get(i), item))
			{
				// Only the first match is removed; callers rely on the list holding no duplicates.
				removeItemAt(i);
				return 0;
			}
		}
		
		return 0;
	}
	
	private boolean containsItem(SavedItem item)
	{
		for(int i = 0; i < size(); i++)
		{
			if(SavedItem.isSameItem(get(i), item))
			{
				return true;
			}
		}
		
		return false;
	}
		
	private boolean hasPlaceType(SavedItem item, PlaceType placeType)
	{
		SavedPlace place = item.getSavedPlace();
		return (place != null && place.getPlaceType() == placeType);
	}
	
	/**
	 * Indexes at or past the end are ignored rather than thrown.
	 */
	public void removeItemAt(int index)
	{
		if(index < this.size())
			this.remove(index);
	}
}
