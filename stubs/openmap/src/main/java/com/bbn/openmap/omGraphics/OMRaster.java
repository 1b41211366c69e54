// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMRaster: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

/**
 * An image whose top-left corner is at a pixel position, or at a lat/lon plus a pixel offset
 * (negative half-size offsets centre it on the point).
 */
public class OMRaster extends OMGraphic {

    private final boolean geo;
    private double lat, lon;
    private int x, y;
    private final Image image;
    private final int width, height;

    /** Image with its top-left corner at pixel (x, y). */
    public OMRaster(int x, int y, Image image) {
        this.geo = false;
        this.x = x;
        this.y = y;
        this.image = image;
        this.width = image.getWidth(null);
        this.height = image.getHeight(null);
    }

    /** Image with its top-left corner offset from a lat/lon. */
    public OMRaster(double lat, double lon, int offX, int offY, Image image) {
        this(lat, lon, offX, offY, image, image.getWidth(null), image.getHeight(null));
    }

    /** Icon with its top-left corner offset from a lat/lon. */
    public OMRaster(double lat, double lon, int offX, int offY, ImageIcon icon) {
        this(lat, lon, offX, offY, icon.getImage(), icon.getIconWidth(), icon.getIconHeight());
    }

    private OMRaster(double lat, double lon, int offX, int offY, Image image, int w, int h) {
        this.geo = true;
        this.lat = lat;
        this.lon = lon;
        this.x = offX;
        this.y = offY;
        this.image = image;
        this.width = w;
        this.height = h;
    }

    protected Shape createShape(Projection proj) {
        double px = x, py = y;
        if (geo) {
            Point2D p = proj.forward(lat, lon);
            px += p.getX();
            py += p.getY();
        }
        return new Rectangle2D.Double(px, py, width, height);
    }

    public void render(Graphics g) {
        Shape s = shape;
        if (s == null || image == null || !visible) {
            return;
        }
        Rectangle2D r = s.getBounds2D();
        g.drawImage(image, (int) Math.round(r.getX()), (int) Math.round(r.getY()), null);
    }

    public float distance(double px, double py) {
        Shape s = shape;
        if (s != null && s.contains(px, py)) {
            return 0f;
        }
        return s == null ? Float.POSITIVE_INFINITY : outlineDistance(s, px, py);
    }
}
