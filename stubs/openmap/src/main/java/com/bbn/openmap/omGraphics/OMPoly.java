// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMPoly: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * A polyline through lat/lon points (units 0 = decimal degrees, straight lines on screen),
 * closed and filled when a fill paint is set; or, in COORDMODE_ORIGIN, a pixel polygon whose
 * x, y points are offsets from a projected lat/lon.
 */
public class OMPoly extends OMGraphic {

    /** Pixel points are offsets from the lat/lon origin. */
    public static final int COORDMODE_ORIGIN = 0;

    private double[] latLons;
    private double lat, lon;
    private int[] xy;

    /** @param latLonPairs lat, lon, lat, lon, ... in decimal degrees */
    public OMPoly(double[] latLonPairs, int units, int lineType) {
        // Ignores units and lineType, so points are always read as decimal degrees and joined
        // straight on screen, where OpenMap also takes radians and great-circle or rhumb lines.
        this.latLons = latLonPairs.clone();
    }

    /** @param latLonPairs lat, lon, lat, lon, ... in decimal degrees */
    public OMPoly(float[] latLonPairs, int units, int lineType) {
        latLons = new double[latLonPairs.length];
        for (int i = 0; i < latLonPairs.length; i++) {
            latLons[i] = latLonPairs[i];
        }
    }

    /** A pixel polygon of x, y offsets from the projected lat/lon. */
    public OMPoly(float lat, float lon, int[] xyOffsets, int coordMode) {
        // Ignores coordMode, so offsets are always taken from the origin, unlike OpenMap's
        // COORDMODE_PREVIOUS, which takes each point from the one before.
        setLocation(lat, lon, 0, xyOffsets);
    }

    /** Makes this a pixel polygon of x, y offsets from the lat/lon (decimal degrees). */
    public void setLocation(float lat, float lon, int units, int[] xyOffsets) {
        this.lat = lat;
        this.lon = lon;
        this.xy = xyOffsets.clone();
        this.latLons = null;
    }

    protected Shape createShape(Projection proj) {
        Path2D.Double path = new Path2D.Double();
        if (latLons == null) {
            Point2D o = proj.forward(lat, lon);
            for (int i = 0; i + 1 < xy.length; i += 2) {
                if (i == 0) {
                    path.moveTo(o.getX() + xy[i], o.getY() + xy[i + 1]);
                } else {
                    path.lineTo(o.getX() + xy[i], o.getY() + xy[i + 1]);
                }
            }
            if (fillPaint != null && xy.length >= 6) {
                path.closePath();
            }
            return path;
        }
        for (int i = 0; i + 1 < latLons.length; i += 2) {
            Point2D p = proj.forward(latLons[i], latLons[i + 1]);
            if (i == 0) {
                path.moveTo(p.getX(), p.getY());
            } else {
                path.lineTo(p.getX(), p.getY());
            }
        }
        if (fillPaint != null && latLons.length >= 6) {
            path.closePath();
        }
        return path;
    }
}
