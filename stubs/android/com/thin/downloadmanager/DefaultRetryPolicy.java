/*
 * Stand-in for com.thin.downloadmanager.DefaultRetryPolicy (not served). MapsListAdapter only
 * passes a new one to the request; this stand-in's downloads are tried once.
 */
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
}
