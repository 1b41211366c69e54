// Stand-in for OpenMap's com.bbn.openmap.event.LayerListener: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

/** Told when a LayerHandler's layers changed (see LayerEvent for the types). */
public interface LayerListener extends java.util.EventListener {

    void setLayers(LayerEvent evt);
}
