/* Stand-in for the Vungle SDK 6 (com.vungle.warren), which cannot run here. It starts, and every ad load answers no fill. */
package com.vungle.warren;

/** Play options; no ad ever plays here. */
public class AdConfig {
    public void setBackButtonImmediatelyEnabled(boolean enabled) {
    }

    public void setMuted(boolean muted) {
    }

    public enum AdSize {
        BANNER
    }
}
