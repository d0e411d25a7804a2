/* Stand-in for the MoPub SDK (com.mopub), which cannot run here. It starts, and every ad load answers no fill. */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
