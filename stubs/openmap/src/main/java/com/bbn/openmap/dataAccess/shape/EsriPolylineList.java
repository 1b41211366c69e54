// Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.EsriPolylineList: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.dataAccess.shape;

/** The polylines of a shape file. */
public class EsriPolylineList extends EsriGraphicList {

    public EsriPolylineList() {
    }

    public int getType() {
        return SHAPE_TYPE_POLYLINE;
    }
}
