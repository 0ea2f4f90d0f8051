package app.listeners;

import android.content.res.Resources;

public final class ResourceUtils {

    /** Appends the resource string followed by {@code extra}. */
    public static void appendResource(final Resources res, final int resId, final StringBuilder sb, final String extra) {
        sb.append(res.getString(resId));
        sb.append(extra);
    }

    /** Appends the resource string and {@code extra}, and returns the whole text, e.g. a server URL. */
    public static String buildUrl(final Resources res, final int resId, final StringBuilder sb, final String extra) {
        appendResource(res, resId, sb, extra);
        return sb.toString();
    }

    /**
     * Unknown types throw NullPointerException through throw null.
     */
    public static String displayName(int type) {
        switch (type) {
            case 1: return "htmlDisplay";
            case 2: return "nativeDisplay";
            case 3: return "video";
            default: throw null;
        }
    }

    /**
     * Unknown types return the text "null", not a null reference.
     */
    public static String displayConstant(int type) {
        switch (type) {
            case 1: return "HTML_DISPLAY";
            case 2: return "NATIVE_DISPLAY";
            case 3: return "VIDEO";
            default: return "null";
        }
    }
}
