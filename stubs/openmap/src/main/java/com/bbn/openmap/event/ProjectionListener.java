// Stand-in for OpenMap's com.bbn.openmap.event.ProjectionListener: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

/** Told when the map's projection changed. */
public interface ProjectionListener extends java.util.EventListener {

    void projectionChanged(ProjectionEvent e);
}
