/* Stand-in for the Vungle SDK 6 (com.vungle.warren), which cannot run here. It starts, and every ad load answers no fill. */
package com.vungle.warren;

/** Space limits; no ad is ever cached here. */
public class VungleSettings {
    private VungleSettings() {
    }

    public static class Builder {
        public Builder setMinimumSpaceForAd(long bytes) {
            return this;
        }

        public Builder setMinimumSpaceForInit(long bytes) {
            return this;
        }

        public VungleSettings build() {
            return new VungleSettings();
        }
    }
}
