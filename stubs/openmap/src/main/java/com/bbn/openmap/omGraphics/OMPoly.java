// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMPoly: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * A polyline through lat/lon points (decimal degrees, straight lines on screen); closed and
 * filled when a fill paint is set.
 */
public class OMPoly extends OMGraphic {

    private final double[] latLons;

    /** @param latLonPairs lat, lon, lat, lon, ... in decimal degrees */
    public OMPoly(double[] latLonPairs, int units, int lineType) {
        this.latLons = latLonPairs.clone();
    }

    protected Shape createShape(Projection proj) {
        Path2D.Double path = new Path2D.Double();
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
