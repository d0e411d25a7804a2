/* Stand-in for the MoPub SDK (com.mopub), which cannot run here. It starts, and every ad load answers no fill. */
package com.mopub.common.privacy;

import com.mopub.mobileads.MoPubErrorCode;

public interface ConsentDialogListener {
    void onConsentDialogLoaded();

    void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode);
}
