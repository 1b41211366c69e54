// Stand-in for OpenMap's com.bbn.openmap.Environment: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap;

import java.util.Properties;

/**
 * A static store of named settings shared by the map components. PropertyHandler copies every
 * key of openmap.properties into it when it loads the file.
 */
public class Environment {

    private static final Properties env = new Properties();

    private Environment() {
    }

    /** Sets up the store; it needs nothing, so this does nothing. */
    public static void init() {
    }

    public static void set(String key, String value) {
        synchronized (env) {
            if (value == null) {
                env.remove(key);
            } else {
                env.setProperty(key, value);
            }
        }
    }

    public static String get(String key) {
        synchronized (env) {
            return env.getProperty(key);
        }
    }

    public static String get(String key, String dflt) {
        String v = get(key);
        return v == null ? dflt : v;
    }

    /** The integer value of a key, or dflt when it is missing or not a number. */
    public static int getInteger(String key, int dflt) {
        String v = get(key);
        if (v == null) {
            return dflt;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
