/*
 * Wraps either a saved place or a saved route as one list entry, tagged with objectType 0 for a
 * place and 1 for a route. The two factory methods are the only setters, and each leaves the other
 * slot null.
 */
package com.drarenor.transitworld.main.saved;

/*
 * Saved object within the app. Represents a place or route that the user has saved.
 */
public class SavedItem
{	
	private SavedPlace savedPlace;
	private SavedRoute savedRoute;
	/**
	 * Tag read by isSameItem; any value other than 0 or 1 makes every comparison false.
	 */
	private int objectType;
	
	public SavedPlace getSavedPlace()
	{
		return savedPlace;
	}
	
	public SavedRoute getSavedRoute()
	{
		return savedRoute;
	}
	
	public int getObjectType()
	{
		return objectType;
	}
	
	@Override
	public String toString()
	{
		// The place wins when both are set; the fallback text appears only when both slots are
		// null.
		if(savedPlace != null)
			return savedPlace.toString();
		else if(savedRoute != null)
			return savedRoute.toString();
		else
			return "No valid place or route";
	}
	
	public static SavedItem fromPlace(SavedPlace savedPlace)
	{
		SavedItem savedObj = new SavedItem();
		savedObj.savedPlace = savedPlace;
		savedObj.savedRoute = null;
		savedObj.objectType = 0; // Place
		return savedObj;
	}
	
	public static SavedItem fromRoute(SavedRoute savedRoute)
	{
		SavedItem savedObj = new SavedItem();
		savedObj.savedPlace = null;
		savedObj.savedRoute = savedRoute;
		savedObj.objectType = 1; // Route
		return savedObj;
	}
	
	public static boolean isSameItem(SavedItem object1, SavedItem object2)
	{
		// Items of different kinds are never equal; items of the same kind defer to the place or
		// route comparison.
		if(object1.getObjectType() == object2.getObjectType())
		{
			if(object1.getObjectType() == 0)
				return SavedPlace.isSamePlace(object1.getSavedPlace(), object2.getSavedPlace());
			else if(object1.getObjectType() == 1)
				return SavedRoute.isSameRoute(object1.getSavedRoute(), object2.getSavedRoute());
		}
		
		return false;
	}
}
