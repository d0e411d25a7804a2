/* Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which cannot run here. Every load answers no fill. */
package com.amazon.device.ads;

public interface Ad {
}
