// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMCircle: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * A circle around a lat/lon: either of a great-circle radius given in decimal degrees, or a
 * pixel ellipse of the given width and height centred on the point.
 */
public class OMCircle extends OMGraphic {

    private final double lat, lon;
    private final float radiusDeg;
    private final int width, height;

    /** Circle of the given angular radius (decimal degrees) around the point. */
    public OMCircle(double lat, double lon, float radiusDecimalDegrees) {
        this.lat = lat;
        this.lon = lon;
        this.radiusDeg = radiusDecimalDegrees;
        this.width = -1;
        this.height = -1;
    }

    /** Circle of the given radius, in the given unit, around the point. */
    public OMCircle(float lat, float lon, float radius, Length units) {
        this(lat, lon, (float) Math.toDegrees(units.toRadians(radius)));
    }

    /** Ellipse of width x height pixels centred on the point. */
    public OMCircle(double lat, double lon, int width, int height) {
        this.lat = lat;
        this.lon = lon;
        this.radiusDeg = -1;
        this.width = width;
        this.height = height;
    }

    protected Shape createShape(Projection proj) {
        if (width >= 0) {
            Point2D c = proj.forward(lat, lon);
            return new Ellipse2D.Double(c.getX() - width / 2.0, c.getY() - height / 2.0, width, height);
        }
        LatLonPoint center = new LatLonPoint.Double(lat, lon);
        double r = Math.toRadians(radiusDeg);
        Path2D.Double path = new Path2D.Double();
        for (int az = 0; az < 360; az += 3) {
            LatLonPoint p = center.getPoint(r, Math.toRadians(az));
            // keep the longitudes continuous around the center
            double plon = lon + LatLonPoint.normalizeLongitude(p.getLongitude() - lon);
            Point2D xy = proj.forward(p.getLatitude(), plon);
            if (az == 0) {
                path.moveTo(xy.getX(), xy.getY());
            } else {
                path.lineTo(xy.getX(), xy.getY());
            }
        }
        path.closePath();
        return path;
    }
}
