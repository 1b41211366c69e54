// Stand-in for OpenMap's com.bbn.openmap.event.ProjectionEvent: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

import com.bbn.openmap.proj.Projection;

import java.util.EventObject;

/** Carries the map's new projection. */
public class ProjectionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Projection projection;

    public ProjectionEvent(Object source, Projection projection) {
        super(source);
        this.projection = projection;
    }

    public Projection getProjection() {
        return projection;
    }
}
