// Replacement for the kcode library's PermissionUtils (not served by any registry).
package com.kcode.lib.utils.permission;

import android.content.Context;
import android.provider.Settings;

public class PermissionUtils {
    public static boolean hasOverLays(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
