// Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.EsriGraphicList: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMGraphicList;

/** The graphics of a shape file, one per record in file order (so a graphic's index is its DBF row). */
public abstract class EsriGraphicList extends OMGraphicList implements ShapeConstants {

    /** The ESRI shape type the list holds. */
    public abstract int getType();
}
