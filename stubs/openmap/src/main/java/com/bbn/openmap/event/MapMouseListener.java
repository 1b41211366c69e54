// Stand-in for OpenMap's com.bbn.openmap.event.MapMouseListener: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

import java.awt.event.MouseEvent;

/**
 * Receives the map's mouse events while a mouse mode named in {@link #getMouseModeServiceList()}
 * is active. A true result consumes the event: layers further down do not get it.
 */
public interface MapMouseListener {

    /** The ids of the mouse modes this listener serves (e.g. "Gestures"). */
    String[] getMouseModeServiceList();

    boolean mousePressed(MouseEvent e);

    boolean mouseReleased(MouseEvent e);

    boolean mouseClicked(MouseEvent e);

    void mouseEntered(MouseEvent e);

    void mouseExited(MouseEvent e);

    boolean mouseDragged(MouseEvent e);

    boolean mouseMoved(MouseEvent e);

    /** Told that another listener consumed the last mouse move. */
    void mouseMoved();
}
