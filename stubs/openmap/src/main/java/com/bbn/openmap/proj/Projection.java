// Stand-in for OpenMap's com.bbn.openmap.proj.Projection: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * The map view: a center, a 1:N scale and a pixel size, with conversions between lat/lon and
 * pixels. The corner and center points are LatLonPoint.Double objects; inverse(Point) gives the
 * older float com.bbn.openmap.LatLonPoint. Projections are immutable and equal by value.
 */
public interface Projection {

    int getWidth();

    int getHeight();

    /** The scale N of the 1:N ratio. */
    float getScale();

    LatLonPoint getCenter();

    LatLonPoint getUpperLeft();

    LatLonPoint getLowerRight();

    /** Pixel position of a lat/lon in decimal degrees. */
    Point2D forward(double lat, double lon);

    /** Lat/lon of a pixel position. */
    LatLonPoint inverse(double x, double y);

    /** Lat/lon of a pixel, as the older float point type. */
    com.bbn.openmap.LatLonPoint inverse(Point p);

    /** An equal projection. */
    Projection makeClone();
}
