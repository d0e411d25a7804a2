/* Stand-in for the MoPub SDK (com.mopub), which cannot run here. It starts, and every ad load answers no fill. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
