// Stand-in for OpenMap's com.bbn.openmap.event.LayerStatusListener: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

/** Told about a layer's status codes (fired by Layer.fireStatusUpdate). */
public interface LayerStatusListener extends java.util.EventListener {

    void updateLayerStatus(LayerStatusEvent evt);
}
