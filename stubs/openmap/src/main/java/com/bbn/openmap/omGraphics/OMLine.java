// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMLine: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Shape;
import java.awt.geom.Line2D;

/** A straight screen line between two lat/lon points (decimal degrees). */
public class OMLine extends OMGraphic {

    private final double lat1, lon1, lat2, lon2;

    /**
     * Ignores lineType; OpenMap also draws great-circle and rhumb lines.
     */
    public OMLine(double lat1, double lon1, double lat2, double lon2, int lineType) {
        this.lat1 = lat1;
        this.lon1 = lon1;
        this.lat2 = lat2;
        this.lon2 = lon2;
    }

    protected Shape createShape(Projection proj) {
        return new Line2D.Double(proj.forward(lat1, lon1), proj.forward(lat2, lon2));
    }
}
