// Stand-in for OpenMap's com.bbn.openmap.layer.util.LayerUtils: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.layer.util;

import com.bbn.openmap.util.ColorFactory;

import java.awt.Color;
import java.awt.Paint;
import java.util.Properties;

/** Reads typed values from Properties. */
public class LayerUtils {

    private LayerUtils() {
    }

    /** "true" (any case) is true, another value false, a missing one dflt. */
    public static boolean booleanFromProperties(Properties p, String key, boolean dflt) {
        String v = p.getProperty(key);
        return v == null ? dflt : Boolean.parseBoolean(v.trim());
    }

    public static int intFromProperties(Properties p, String key, int dflt) {
        try {
            return Integer.parseInt(p.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public static float floatFromProperties(Properties p, String key, float dflt) {
        try {
            return Float.parseFloat(p.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /**
     * The colour of the key (hex, see ColorFactory.parseColor), or of the default text.
     *
     * @throws NumberFormatException when the text read is no colour
     */
    public static Color parseColorFromProperties(Properties p, String key, String dflt) {
        return ColorFactory.parseColor(p.getProperty(key, dflt));
    }

    /** The colour of the key, or dflt when the key is missing or no colour. */
    public static Paint parseColorFromProperties(Properties p, String key, Paint dflt) {
        String v = p.getProperty(key);
        if (v == null) {
            return dflt;
        }
        try {
            return ColorFactory.parseColor(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
