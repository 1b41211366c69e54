// Stand-in for OpenMap's com.bbn.openmap.event.MapMouseMode: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

import com.bbn.openmap.MapBean;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A way of using the mouse on the map, named by its id. The MouseDelegator hands the active
 * mode the events that no layer's MapMouseListener consumed.
 */
public interface MapMouseMode extends MouseListener, MouseMotionListener {

    String getID();

    void setMapBean(MapBean map);

    MapBean getMapBean();
}
