// Stand-in for OpenMap's com.bbn.openmap.event.AbstractMouseMode: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

import com.bbn.openmap.MapBean;

import java.awt.event.MouseAdapter;

/** Base of the mouse modes: an id, the consume flag and the MapBean it works on. */
public abstract class AbstractMouseMode extends MouseAdapter implements MapMouseMode {

    private final String id;
    private final boolean consume;
    private MapBean map;

    protected AbstractMouseMode(String id, boolean consume) {
        this.id = id;
        this.consume = consume;
    }

    public String getID() {
        return id;
    }

    /** Whether layers consuming an event keep it from layers below (always so here). */
    public boolean isConsumeEvents() {
        return consume;
    }

    public void setMapBean(MapBean map) {
        this.map = map;
    }

    public MapBean getMapBean() {
        return map;
    }
}
