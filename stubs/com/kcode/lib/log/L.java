// Replacement for the kcode library's log helper (not served by any registry).
package com.kcode.lib.log;

import android.util.Log;

public class L {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
