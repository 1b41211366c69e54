// Stand-in for OpenMap's com.bbn.openmap.event.SelectMouseMode: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

/** "Gestures": the mode in which only the layers' MapMouseListeners act on the mouse. */
public class SelectMouseMode extends AbstractMouseMode {

    public static final String modeID = "Gestures";

    public SelectMouseMode(boolean consume) {
        super(modeID, consume);
    }

    public SelectMouseMode() {
        this(true);
    }
}
