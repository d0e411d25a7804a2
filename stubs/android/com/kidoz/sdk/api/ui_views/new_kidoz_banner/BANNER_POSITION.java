/* Stand-in for the Kidoz SDK (com.kidoz.sdk.api), which cannot run here. It starts, and every ad load answers no offers. */
package com.kidoz.sdk.api.ui_views.new_kidoz_banner;

public enum BANNER_POSITION {
    CENTER
}
