/*
 * Holds one saved location and derives its display strings from its type: HOME and WORK use
 * localized labels, CUSTOM uses the alias, and NONE falls back to the name. isSamePlace is the
 * check that lists rely on, through SavedItem, to find duplicates, and isValid checks that a place
 * has enough data.
 */
package com.drarenor.transitworld.main.saved;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.drarenor.transitworld.jaipur.R;

import java.util.Objects;

/*
 * User-saved place object.
 */
public class SavedPlace
{
	private String name = "";
	private String alias = "";
	private String address = "";
	private String placeId;
	private LatLng geoCoordinate;
	
	private PlaceType savedPlaceType = PlaceType.NONE;
	
	public String getName()
	{
		// A null name reads as empty, so callers can compare and concatenate it.
		if(name == null)
			return "";
		
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getDisplayName(Context context)
	{
		if(savedPlaceType == PlaceType.HOME)
		{
			return context.getString(R.string.home);
		}
		else if(savedPlaceType == PlaceType.WORK)
		{
			return context.getString(R.string.work);
		}
		else if(savedPlaceType == PlaceType.CUSTOM)
		{
			return alias;
		}
		else
		{
			return getName();
		}
	}
	
	public String getLabel(Context context)
	{
		if(savedPlaceType == PlaceType.HOME)
		{
			return context.getString(R.string.home);
		}
		else if(savedPlaceType == PlaceType.WORK)
		{
			return context.getString(R.string.work);
		}
		else if(savedPlaceType == PlaceType.CUSTOM)
		{
			return alias;
		}
		else
		{
			// Unlike getDisplayName, a NONE place gets its address appended; for example, name
			// "Depot" and address "North" give "Depot, North".
			return getName() + ", " + address;
		}
	}
	
	public void setAlias(String alias)
	{
		this.alias = alias; 
	}
	
	public String getSubtitle()
	{
		// NONE returns the address alone, which may be null; other types prefix the name and turn
		// a null address into "".
		if(savedPlaceType == PlaceType.NONE)
		{
			return address;
		}
		else
		{
			if(address == null)
				address = "";
			
			return getName() + ", " + address;
		}
	}
	
	public void setAddress(String address)
	{
		this.address = address;
	}
	
	public String getPlaceId()
	{
		return placeId;
	}
	
	public void setPlaceId(String placeId)
	{
		this.placeId = placeId;
	}
	
	public LatLng getGeoCoordinate()
	{
		return geoCoordinate;
	}
	
	public void setGeoCoordinate(LatLng geoCoordinate)
	{
		this.geoCoordinate = geoCoordinate; 
	}
	
	public PlaceType getPlaceType()
	{
		return savedPlaceType;
	}
	
	public void setPlaceType(PlaceType placeType)
	{
		this.savedPlaceType = placeType;
	}
	
	@Override
	public String toString()
	{
		return String.format("SavedPlace [Name=%s, Type=%s, Alias=%s, Address=%s, Place Id=%s]",
				name, savedPlaceType, alias, address, placeId);
	}
	
	public static SavedPlace create(String name, String address, String placeId, LatLng coordinate)
	{
		SavedPlace savedPlace = new SavedPlace();
		savedPlace.setName(name);
		savedPlace.setAddress(address);
		savedPlace.setPlaceId(placeId);
		savedPlace.setGeoCoordinate(coordinate);
		
		return savedPlace;
	}
	
	public static boolean isSamePlace(SavedPlace place1, SavedPlace place2)
	{
		// Falls back to name and subtitle when either id is missing. Since getSubtitle depends on
		// the type, the same spot saved as NONE and as HOME compares unequal this way.
		if(place1.getPlaceId() == null || place1.getPlaceId().isEmpty() || 
				place2.getPlaceId() == null || place2.getPlaceId().isEmpty())
		{
			// Place IDs are not set - compare by name and subtitle
			if(place1.getName().equals(place2.getName()) && Objects.equals(place1.getSubtitle(), place2.getSubtitle()))
				return true;
			else
				return false;
		}
		else
		{
			// Place IDs are set - compare by place ID
			if(place1.getPlaceId().equals(place2.getPlaceId()))
				return true;
			else
				return false;
		}
	}
	
	public static boolean isValid(SavedPlace place)
	{
		if(place == null)
			return false;
		
		if(place.geoCoordinate == null)	
			return false;
		
		// Fields are read directly, so a null name or address counts as empty; a valid place needs
		// a coordinate and at least one of the two.
		if((place.name == null || place.name.isEmpty()) &&
				(place.address == null || place.address.isEmpty()))
			return false;
		
		return true;
	}
}
