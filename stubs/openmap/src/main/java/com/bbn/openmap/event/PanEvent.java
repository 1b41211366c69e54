// Stand-in for OpenMap's com.bbn.openmap.event.PanEvent: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

import java.util.EventObject;

/** Asks the map to pan toward an azimuth (degrees clockwise from north). */
public class PanEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final float azimuth;

    public PanEvent(Object source, float azimuth) {
        super(source);
        this.azimuth = azimuth;
    }

    public float getAzimuth() {
        return azimuth;
    }
}
