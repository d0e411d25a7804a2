/* Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which cannot run here. Every load answers no fill. */
package com.amazon.device.ads;

public class AdSize {
    public static final AdSize SIZE_320x50 = new AdSize();

    private AdSize() {
    }
}
