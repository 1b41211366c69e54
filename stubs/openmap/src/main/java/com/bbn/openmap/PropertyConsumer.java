// Stand-in for OpenMap's com.bbn.openmap.PropertyConsumer: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap;

import java.util.Properties;

/**
 * An object configured from Properties whose keys are scoped by its property prefix
 * ("prefix.key"; see PropUtils.getScopedPropertyPrefix).
 */
public interface PropertyConsumer {

    void setProperties(Properties props);

    void setProperties(String prefix, Properties props);

    /** Writes the object's keys into props (a new Properties when null) and returns it. */
    Properties getProperties(Properties props);

    /** Writes a description of each key (unscoped) into list and returns it. */
    Properties getPropertyInfo(Properties list);

    void setPropertyPrefix(String prefix);

    String getPropertyPrefix();
}
