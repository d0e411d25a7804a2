/* Stand-in for the Vungle SDK 6 (com.vungle.warren), which cannot run here. It starts, and every ad load answers no fill. */
package com.vungle.warren.error;

public class VungleException extends Exception {
    public VungleException(String message) {
        super(message);
    }
}
