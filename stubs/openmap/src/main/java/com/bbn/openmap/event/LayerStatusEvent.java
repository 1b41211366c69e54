// Stand-in for OpenMap's com.bbn.openmap.event.LayerStatusEvent: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

import com.bbn.openmap.Layer;

import java.util.EventObject;

/** A status code (any int, chosen by the layer) sent by a layer. */
public class LayerStatusEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int status;

    public LayerStatusEvent(Layer source, int status) {
        super(source);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public Layer getLayer() {
        return (Layer) getSource();
    }
}
