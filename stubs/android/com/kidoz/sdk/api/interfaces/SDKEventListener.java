/* Stand-in for the Kidoz SDK (com.kidoz.sdk.api), which cannot run here. It starts, and every ad load answers no offers. */
package com.kidoz.sdk.api.interfaces;

public interface SDKEventListener {
    void onInitSuccess();

    void onInitError(String error);
}
