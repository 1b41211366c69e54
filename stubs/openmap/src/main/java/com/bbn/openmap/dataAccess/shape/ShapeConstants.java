// Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.ShapeConstants: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.dataAccess.shape;

/** ESRI shape type codes. */
public interface ShapeConstants {

    int SHAPE_TYPE_NULL = 0;
    int SHAPE_TYPE_POINT = 1;
    int SHAPE_TYPE_POLYLINE = 3;
    int SHAPE_TYPE_POLYGON = 5;
    int SHAPE_TYPE_MULTIPOINT = 8;
}
