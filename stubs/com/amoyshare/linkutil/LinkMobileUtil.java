// Stand-in for the link-parsing engine (not served by any registry, and not rebuilt): it only keeps
// the parse listener that the app hands it; no link is ever parsed.
package com.amoyshare.linkutil;

public class LinkMobileUtil {
    private static final LinkMobileUtil instance = new LinkMobileUtil();
    private Object parseListener;

    public static LinkMobileUtil get() {
        return instance;
    }

    public void setParseListener(Object parseListener) {
        this.parseListener = parseListener;
    }

}
