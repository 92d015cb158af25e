// Stand-in for the link-parsing engine (not served by any registry, and not rebuilt): it only keeps
// the parse listener that the app hands it; no link is ever parsed.
package com.amoyshare.linkutil;

public class LinkMobileUtil {
    private static final LinkMobileUtil instance = new LinkMobileUtil();
    private OnParseListener parseListener;

    public static LinkMobileUtil get() {
        return instance;
    }

    public void setParseListener(OnParseListener parseListener) {
        this.parseListener = parseListener;
    }

    /** Hears of a link parsed into a downloadable file. */
    public interface OnParseListener {
        void onParsed(String url, String fileName, int fileType);
    }
}
