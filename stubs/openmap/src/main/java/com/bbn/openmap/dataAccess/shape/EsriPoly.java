// Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.EsriPoly: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.proj.Projection;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * One polyline or polygon record: its parts as lat/lon pairs (decimal degrees), drawn with
 * straight screen lines; polygon rings are closed (holes by the even-odd rule).
 */
public class EsriPoly extends OMGraphic {

    private final double[][] parts;
    private final boolean polygon;

    /** @param parts per part: lat, lon, lat, lon, ... */
    public EsriPoly(double[][] parts, boolean polygon) {
        this.parts = parts;
        this.polygon = polygon;
    }

    protected Shape createShape(Projection proj) {
        Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        for (double[] part : parts) {
            for (int i = 0; i + 1 < part.length; i += 2) {
                Point2D p = proj.forward(part[i], part[i + 1]);
                if (i == 0) {
                    path.moveTo(p.getX(), p.getY());
                } else {
                    path.lineTo(p.getX(), p.getY());
                }
            }
            if (polygon && part.length >= 6) {
                path.closePath();
            }
        }
        return path;
    }
}
