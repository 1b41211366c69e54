// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMRect: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** A rectangle between two pixel corners (optionally offsets from a lat/lon), or between two lat/lon corners. */
public class OMRect extends OMGraphic {

    private final boolean geo;
    private final double a1, b1, a2, b2;
    /** Lat/lon origin of a pixel box given as offsets, or NaN. */
    private double lat = Double.NaN, lon = Double.NaN;

    /** Rectangle between pixel corners (x1, y1) and (x2, y2). */
    public OMRect(int x1, int y1, int x2, int y2) {
        this.geo = false;
        this.a1 = x1;
        this.b1 = y1;
        this.a2 = x2;
        this.b2 = y2;
    }

    /** Rectangle between pixel offsets (x1, y1) and (x2, y2) from the projected lat/lon. */
    public OMRect(float lat, float lon, int x1, int y1, int x2, int y2) {
        this(x1, y1, x2, y2);
        this.lat = lat;
        this.lon = lon;
    }

    /** Rectangle between the lat/lon corners (decimal degrees); lines are straight on screen. */
    public OMRect(double lat1, double lon1, double lat2, double lon2, int lineType) {
        // Ignores lineType, where OpenMap draws rhumb or great-circle edges for those types.
        this.geo = true;
        this.a1 = lat1;
        this.b1 = lon1;
        this.a2 = lat2;
        this.b2 = lon2;
    }

    protected Shape createShape(Projection proj) {
        double x1 = a1, y1 = b1, x2 = a2, y2 = b2;
        if (geo) {
            Point2D p1 = proj.forward(a1, b1);
            Point2D p2 = proj.forward(a2, b2);
            x1 = p1.getX();
            y1 = p1.getY();
            x2 = p2.getX();
            y2 = p2.getY();
        } else if (!Double.isNaN(lat)) {
            Point2D o = proj.forward(lat, lon);
            x1 += o.getX();
            x2 += o.getX();
            y1 += o.getY();
            y2 += o.getY();
        }
        return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }
}
