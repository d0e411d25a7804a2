package com.drarenor.transitworld.main.saved;

/*
 * Types of places that the user can save.
 */
public enum PlaceType
{
	/**
	 * The list pins HOME at index 0 and WORK right after it.
	 */
	NONE,				// No alias
	HOME,				// 'Home' location
	WORK,				// 'Work' location
	CUSTOM				// Custom name 
}
