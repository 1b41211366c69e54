// Stand-in for OpenMap's com.bbn.openmap.util.Debug: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Debug messages by topic. A topic is on when named in the system property "debug" (a space
 * or comma separated list); output goes to stdout, errors to stderr.
 */
public class Debug {

    private static final Set<String> topics = new HashSet<String>(
            Arrays.asList(System.getProperty("debug", "").trim().split("[\\s,]+")));

    private Debug() {
    }

    public static boolean debugging(String topic) {
        return topics.contains(topic);
    }

    public static void message(String topic, String msg) {
        if (debugging(topic)) {
            output(msg);
        }
    }

    public static void output(String msg) {
        System.out.println(msg);
    }

    public static void error(String msg) {
        System.err.println(msg);
    }
}
