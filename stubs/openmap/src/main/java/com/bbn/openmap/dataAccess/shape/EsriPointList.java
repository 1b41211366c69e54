// Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.EsriPointList: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.dataAccess.shape;

/** The points (small squares) of a shape file. */
public class EsriPointList extends EsriGraphicList {

    public EsriPointList() {
    }

    public int getType() {
        return SHAPE_TYPE_POINT;
    }
}
