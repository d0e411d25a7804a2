/*
 * Pairs a start place and an end place with an optional alias. Equality ignores the alias and
 * compares the endpoints in order, so A-to-B and B-to-A are different routes.
 */
package com.drarenor.transitworld.main.saved;

/*
 * User-saved route object.
 */
public class SavedRoute
{
	private SavedPlace startPlace;
	private SavedPlace endPlace;
	private String alias = "";

	public SavedPlace getStartPlace()
	{
		return startPlace;
	}
	
	public SavedPlace getEndPlace()
	{
		return endPlace;
	}
	
	public String getAlias()
	{
		return alias;
	}
	
	public void setAlias(String alias)
	{
		this.alias = alias;
	}
	
	@Override
	public String toString()
	{
		// Needs both places set, since each one's toString is called directly.
		return String.format("SavedRoute [Start Place=%s; End Place=%s, Alias=%s]",
				startPlace.toString(), endPlace.toString(), alias);
	}
	
	public static SavedRoute create(SavedPlace startPlace, SavedPlace endPlace, String alias)
	{
		SavedRoute savedRoute = new SavedRoute();
		savedRoute.startPlace = startPlace;
		savedRoute.endPlace = endPlace;
		savedRoute.alias = alias;
		
		return savedRoute;
	}
	
	public static boolean isSameRoute(SavedRoute route1, SavedRoute route2)
	{
		return SavedPlace.isSamePlace(route1.getStartPlace(), route2.getStartPlace()) &&
				SavedPlace.isSamePlace(route1.getEndPlace(), route2.getEndPlace());
	}
}
