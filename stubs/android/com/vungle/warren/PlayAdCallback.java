/* Stand-in for the Vungle SDK 6 (com.vungle.warren), which cannot run here. It starts, and every ad load answers no fill. */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

    void onError(String placementId, VungleException exception);
}
