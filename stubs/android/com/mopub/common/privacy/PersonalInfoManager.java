/* Stand-in for the MoPub SDK (com.mopub), which cannot run here. It starts, and every ad load answers no fill. */
package com.mopub.common.privacy;

import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;

/**
 * GDPR does not apply on this machine: the consent status never changes, no consent dialog is
 * needed, and asking for one anyway fails to load.
 */
public class PersonalInfoManager {

    public void subscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
    }

    public Boolean gdprApplies() {
        // Always false; the real call may give null while unknown.
        return Boolean.FALSE;
    }

    public boolean shouldShowConsentDialog() {
        return gdprApplies();
    }

    public void loadConsentDialog(final ConsentDialogListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onConsentDialogLoadFailed(MoPubErrorCode.NO_FILL);
        });
    }

    public boolean showConsentDialog() {
        return false;
    }
}
