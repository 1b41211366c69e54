// Stand-in for OpenMap's com.bbn.openmap.PropertyHandler: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap;

/*
 * openmap.properties format read by this stand-in (a java.util.Properties file):
 *
 *   openmap.components   space-separated component names, created in this order by BasicMapPanel
 *   <name>.class         fully qualified class name of component <name> (default package: bare
 *                        class name); it needs a public no-argument constructor. Every component
 *                        is put into the MapHandler: an InformationDelegator becomes the status
 *                        line under the map, a LayersPanel backs the "Layers" window, a
 *                        LayerHandler holds the layers, com.bbn.openmap.event.OMMouseMode is the
 *                        "Gestures" mouse mode, a Layer is stacked on top of the layers before it,
 *                        anything else (e.g. an AbstractGraphicLoader) is only kept there.
 *                        A LayerHandler and an OMMouseMode are created when none is listed.
 *   openmap.Latitude     start centre latitude, decimal degrees (default 0)
 *   openmap.Longitude    start centre longitude, decimal degrees (default 0)
 *   openmap.Scale        start scale N of 1:N (default 20000000)
 *   openmap.BackgroundColor  map background as hex RRGGBB (default C0E0F0)
 *
 * Every key of the file is also copied into Environment, so components can read their own keys
 * with Environment.get (e.g. externalCommands.properties for ExternalCommands).
 */

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import com.bbn.openmap.util.PropUtils;

/**
 * Loads openmap.properties (see the format above) for BasicMapPanel, or holds given properties.
 * It also hands out unique property prefixes for new components.
 */
public class PropertyHandler {

    private final Properties properties;
    private final Set<String> usedPrefixes = new HashSet<String>();

    /** Holds the given properties (not copied); the markers of "openmap.layers" count as used prefixes. */
    public PropertyHandler(Properties props) {
        properties = props == null ? new Properties() : props;
        usedPrefixes.addAll(PropUtils.parseSpacedMarkers(properties.getProperty("openmap.layers")));
    }

    /**
     * Loads the properties from a file path, or else from a class-path resource of that name.
     *
     * @throws IOException when neither exists or the file cannot be read
     */
    public PropertyHandler(String path) throws IOException {
        properties = new Properties();
        InputStream in;
        // Only this single path is read, as a file first and then as a class-path resource, and
        // nothing is merged, whereas OpenMap's PropertyHandler also searches places such as the
        // user's home directory and merges the properties files it finds.
        if (path != null && new File(path).isFile()) {
            in = new FileInputStream(path);
        } else {
            in = path == null ? null : PropertyHandler.class.getClassLoader().getResourceAsStream(path);
            if (in == null) {
                throw new FileNotFoundException("openmap properties not found: " + path);
            }
        }
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        for (String key : properties.stringPropertyNames()) {
            Environment.set(key, properties.getProperty(key));
        }
    }

    public Properties getProperties() {
        return properties;
    }

    /** The text without blanks or dots, with a number added when that is already in use; now in use. */
    public synchronized String getUniquePrefix(String prefix) {
        String base = prefix == null ? "" : prefix.replaceAll("[\\s.]", "");
        String p = base;
        for (int n = 2; usedPrefixes.contains(p); n++) {
            p = base + n;
        }
        usedPrefixes.add(p);
        return p;
    }

    /** Makes the prefix free again. */
    public synchronized void removeUsedPrefix(String prefix) {
        usedPrefixes.remove(prefix);
    }
}
