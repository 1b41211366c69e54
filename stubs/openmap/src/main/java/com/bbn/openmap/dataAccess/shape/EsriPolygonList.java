// Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.EsriPolygonList: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.dataAccess.shape;

/** The polygons (filled when a fill paint is set) of a shape file. */
public class EsriPolygonList extends EsriGraphicList {

    public EsriPolygonList() {
    }

    public int getType() {
        return SHAPE_TYPE_POLYGON;
    }
}
