// Stand-in for OpenMap's com.bbn.openmap.plugin.PlugIn: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.plugin;

import java.awt.Component;

/** Something that draws into a PlugInLayer; the layer is its component. */
public interface PlugIn {

    /** The layer this plug-in draws into, or null. */
    Component getComponent();

    /** Called by PlugInLayer.setPlugIn with the layer. */
    void setComponent(Component component);
}
