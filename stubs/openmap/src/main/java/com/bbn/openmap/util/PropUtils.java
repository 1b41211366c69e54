// Stand-in for OpenMap's com.bbn.openmap.util.PropUtils: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.util;

import com.bbn.openmap.PropertyConsumer;

import java.util.StringTokenizer;
import java.util.Vector;

/** Helpers for property keys and lists. */
public class PropUtils {

    private PropUtils() {
    }

    /** "prefix." for a non-empty prefix, "" otherwise. */
    public static String getScopedPropertyPrefix(String prefix) {
        return prefix == null || prefix.isEmpty() ? "" : prefix + ".";
    }

    /** The scoped prefix of the consumer's property prefix. */
    public static String getScopedPropertyPrefix(PropertyConsumer pc) {
        return getScopedPropertyPrefix(pc == null ? null : pc.getPropertyPrefix());
    }

    /** The words of a space-separated list; empty for null. */
    public static Vector<String> parseSpacedMarkers(String list) {
        return parseMarkers(list, " \t\r\n");
    }

    /** The trimmed, non-empty items of a list separated by any of the delimiter characters. */
    public static Vector<String> parseMarkers(String list, String delim) {
        Vector<String> v = new Vector<String>();
        if (list != null) {
            StringTokenizer st = new StringTokenizer(list, delim);
            while (st.hasMoreTokens()) {
                String t = st.nextToken().trim();
                if (!t.isEmpty()) {
                    v.add(t);
                }
            }
        }
        return v;
    }
}
