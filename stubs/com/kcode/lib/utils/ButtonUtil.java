// Replacement for the kcode library's ButtonUtil (not served by any registry).
package com.kcode.lib.utils;

public class ButtonUtil {
    private static long lastClickTime;

    /** True when a click comes within 500 ms of the one before it. */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
