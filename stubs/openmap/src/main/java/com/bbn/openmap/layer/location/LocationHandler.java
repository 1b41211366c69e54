// Stand-in for OpenMap's com.bbn.openmap.layer.location.LocationHandler: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.layer.location;

import com.bbn.openmap.PropertyConsumer;

import java.util.Vector;

/** Supplies the locations of a LocationLayer. */
public interface LocationHandler extends PropertyConsumer {

    /** Appends the Location graphics inside the box (decimal degrees) to graphicList and returns it. */
    Vector get(float north, float west, float south, float east, Vector graphicList);

    /** Forgets loaded data so the next get() reads it again. */
    void reloadData();

    void setLayer(LocationLayer layer);

    LocationLayer getLayer();

    /** Whether the names of the locations are drawn. */
    boolean isShowNames();

    /** Whether the location markers are drawn. */
    boolean isShowLocations();
}
