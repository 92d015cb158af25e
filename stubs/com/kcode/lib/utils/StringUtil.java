// Replacement for the kcode library's StringUtil (not served by any registry): spans and times.
package com.kcode.lib.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {
    public static SpannableString getColorSpannable(int color, String text, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static SpannableString getUnderLineSpannable(ClickableSpan span, String text, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** Scales start1..end1 by the proportion and colours start2..end2. */
    public static SpannableString getReSizeAndColorSpannable(float proportion, int color, String text,
                                                             int start1, int end1, int start2, int end2) {
        SpannableString spannable = getColorSpannable(color, text, start2, end2);
        spannable.setSpan(new RelativeSizeSpan(proportion), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static String getFormatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** "mm:ss" or "hh:mm:ss" in seconds. */
    public static int timeString2Int(String time) {
        int seconds = 0;
        for (String part : time.trim().split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds;
    }
}
