/*
 * Defines the drawer menu entries, each pairing a title string resource, an English subtitle and
 * an icon drawable. getCityMenus chooses one of two fixed orderings. The free list puts
 * MENU_GO_PREMIUM first, and the premium list omits it. Otherwise both share the same order.
 */
package com.drarenor.transitworld.main;

import com.drarenor.transitworld.jaipur.R;

import java.util.ArrayList;

public enum MenuItem {
    MENU_GO_PREMIUM(R.string.go_premium, "No Ads", R.drawable.eltaria_premium),
	MENU_STATIONS(R.string.transit_stations, "Search and view stops", R.drawable.map_station_marker),
    MENU_DEPARTURES(R.string.title_activity_departures_list, "Departure lines", R.drawable.train_icon),
	MENU_TRANSIT_MAPS(R.string.transit_maps, "Transit maps around the world", R.drawable.download_map_icon),
	MENU_TARIFF(R.string.tariff_info, "Know how much to pay", R.drawable.tariff),
	MENU_CLEAR_HISTORY(R.string.clear_history, "Clear History", R.drawable.delete_history),
	MENU_FEEDBACK(R.string.feedback, "We're listening!", R.drawable.feedback_icon),
	MENU_EXPLORE_MORE(R.string.explore, "More from developer", R.drawable.store_icon),
	MENU_PRIVACY(R.string.privacy, "Privacy policy", R.drawable.ic_privacy),
	MENU_RATE_US(R.string.rate_us, "Rate us on store!", R.drawable.rate_us_icon),
	MENU_ABOUT(R.string.about, "Get to know about us", R.drawable.about_icon);

	int mTitle;
	/**
	 * DrawerAdapter displays only mTitle and mIcon. The subtitle is not shown there.
	 */
	String mSubtitle;
	int mIcon;

	MenuItem(int title, String subtitle, int icon) {
		this.mTitle = title;
		this.mSubtitle = subtitle;
        this.mIcon = icon;
	}

    /**
     * Each call builds a new list, so callers may change the result freely.
     */
    public static ArrayList<MenuItem> getCityMenus(boolean isPremium) {
        return(isPremium ? getProCityMenus() : getFreeCityMenus());
    }

	/**
	 * Holds only the maps and clear-history entries.
	 */
	private static ArrayList<MenuItem> getWorldMenus() {
		ArrayList<MenuItem> menuItems = new ArrayList<>();
		menuItems.add(MENU_TRANSIT_MAPS);
        menuItems.add(MENU_CLEAR_HISTORY);

        return menuItems;
	}

	private static ArrayList<MenuItem> getProCityMenus() {
		ArrayList<MenuItem> menuItems = new ArrayList<>();
		menuItems.add(MenuItem.MENU_STATIONS);
        menuItems.add(MenuItem.MENU_DEPARTURES);
		menuItems.add(MenuItem.MENU_TRANSIT_MAPS);
		menuItems.add(MenuItem.MENU_TARIFF);
		menuItems.add(MenuItem.MENU_CLEAR_HISTORY);
		menuItems.add(MenuItem.MENU_FEEDBACK);
		menuItems.add(MenuItem.MENU_EXPLORE_MORE);
		menuItems.add(MenuItem.MENU_PRIVACY);
		menuItems.add(MenuItem.MENU_RATE_US);
		menuItems.add(MenuItem.MENU_ABOUT);

		return menuItems;
	}

	private static ArrayList<MenuItem> getFreeCityMenus() {
		ArrayList<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(MenuItem.MENU_GO_PREMIUM);
		menuItems.add(MenuItem.MENU_STATIONS);
        menuItems.add(MenuItem.MENU_DEPARTURES);
		menuItems.add(MenuItem.MENU_TRANSIT_MAPS);
		menuItems.add(MenuItem.MENU_TARIFF);
        menuItems.add(MenuItem.MENU_CLEAR_HISTORY);
		menuItems.add(MenuItem.MENU_FEEDBACK);
		menuItems.add(MenuItem.MENU_EXPLORE_MORE);
		menuItems.add(MenuItem.MENU_PRIVACY);
		menuItems.add(MenuItem.MENU_RATE_US);
		menuItems.add(MenuItem.MENU_ABOUT);

		return menuItems;
	}

}
