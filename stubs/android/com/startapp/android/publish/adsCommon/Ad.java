/* Stand-in for the StartApp SDK (com.startapp), which cannot run here. It starts, and every ad load answers no fill. */
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
