// Stand-in for OpenMap's com.bbn.openmap.util.ComponentFactory: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.util;

import com.bbn.openmap.PropertyConsumer;

import java.util.Properties;

/** Creates objects by class name. */
public class ComponentFactory {

    private ComponentFactory() {
    }

    /**
     * Creates the class with its no-argument constructor; a PropertyConsumer is then given the
     * prefix and properties (when props is not null). Null when anything fails.
     */
    public static Object create(String className, String prefix, Properties props) {
        try {
            Object obj = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            if (obj instanceof PropertyConsumer && props != null) {
                ((PropertyConsumer) obj).setProperties(prefix, props);
            }
            return obj;
        } catch (Exception | LinkageError e) {
            Debug.message("componentfactory", "ComponentFactory: cannot create " + className + ": " + e);
            return null;
        }
    }
}
