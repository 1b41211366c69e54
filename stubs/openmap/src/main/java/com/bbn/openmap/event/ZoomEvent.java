// Stand-in for OpenMap's com.bbn.openmap.event.ZoomEvent: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

import java.util.EventObject;

/** Asks the map to zoom: RELATIVE (301) multiplies the scale by the amount, ABSOLUTE sets it. */
public class ZoomEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public static final int RELATIVE = 301;
    public static final int ABSOLUTE = 302;

    private final int type;
    private final float amount;

    public ZoomEvent(Object source, int type, float amount) {
        super(source);
        this.type = type;
        this.amount = amount;
    }

    public boolean isRelative() {
        return type == RELATIVE;
    }

    public boolean isAbsolute() {
        return type == ABSOLUTE;
    }

    public float getAmount() {
        return amount;
    }
}
