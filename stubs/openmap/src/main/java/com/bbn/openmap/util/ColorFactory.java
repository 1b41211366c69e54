// Stand-in for OpenMap's com.bbn.openmap.util.ColorFactory: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.util;

import java.awt.Color;

/** Reads colours written as hex numbers. */
public class ColorFactory {

    private ColorFactory() {
    }

    /**
     * Parses a hex colour: 7 or 8 digits are AARRGGBB; exactly 6 digits are an opaque RRGGBB;
     * fewer are AARRGGBB with leading zeros dropped (Integer.toHexString of a clear colour, e.g.
     * "0"). A leading "#" or "0x" is allowed.
     *
     * @throws NumberFormatException when the text is not such a number
     */
    public static Color parseColor(String text) {
        String s = text.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        } else if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        }
        long v = Long.parseLong(s, 16);
        if (s.length() > 8 || v > 0xFFFFFFFFL) {
            throw new NumberFormatException("not a colour: " + text);
        }
        if (s.length() == 6) {
            return new Color((int) v);
        }
        return new Color((int) v, true);
    }
}
