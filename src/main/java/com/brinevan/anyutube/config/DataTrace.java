package com.brinevan.anyutube.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

/**
 * Usage events. Analytics is an outside service: the event is only logged here, nothing is sent.
 */
public class DataTrace {
    public static void dataTrace(Context context, String event, Map map) {
        if (!TextUtils.isEmpty(event)) {
            Log.i("DataTrace", map == null ? event : event + " " + map);
        }
    }

    public static void formatDataTrace(String format, Object arg, Map map) {
        dataTrace(null, String.format(format, arg), map);
    }

    public static String getAppendDataTrace(String prefix, String name) {
        return prefix + name;
    }
}
