// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphic: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

/**
 * Base of the map graphics. A graphic is placed on the screen by {@link #generate(Projection)},
 * which computes its screen shape, and then drawn by {@link #render(Graphics)}. Defaults: black
 * line, no fill, 1 pixel stroke.
 */
public abstract class OMGraphic {

    /** Units: coordinates in decimal degrees. */
    public static final int DECIMAL_DEGREES = 0;
    /** Line type: straight lines on the screen between the points. */
    public static final int LINETYPE_STRAIGHT = 1;

    /** The colour getFillPaint gives for "not filled". */
    public static final Color CLEAR = new Color(0, 0, 0, 0);

    protected Paint linePaint = Color.black;
    protected Paint fillPaint = null;
    protected Stroke stroke = new BasicStroke(1);
    protected Object appObject;
    /** Screen shape from the last generate, or null. */
    protected volatile Shape shape;
    protected volatile boolean visible = true;

    public void setLinePaint(Paint paint) {
        linePaint = paint;
    }

    /** Sets the fill; null means not filled. */
    public void setFillPaint(Paint paint) {
        fillPaint = paint;
    }

    public Paint getLinePaint() {
        return linePaint == null ? CLEAR : linePaint;
    }

    /** The fill, CLEAR when not filled. */
    public Paint getFillPaint() {
        return fillPaint == null ? CLEAR : fillPaint;
    }

    public Color getLineColor() {
        Paint p = getLinePaint();
        return p instanceof Color ? (Color) p : Color.black;
    }

    public Color getFillColor() {
        Paint p = getFillPaint();
        return p instanceof Color ? (Color) p : CLEAR;
    }

    /** A hidden graphic is neither drawn nor found. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setStroke(Stroke s) {
        stroke = s;
    }

    public void setAppObject(Object obj) {
        appObject = obj;
    }

    public Object getAppObject() {
        return appObject;
    }

    /** The screen shape from the last generate, or null. */
    public Shape getShape() {
        return shape;
    }

    /** Computes the screen shape for the projection; false (and nothing drawn) without one. */
    public boolean generate(Projection proj) {
        if (proj == null) {
            shape = null;
            return false;
        }
        shape = createShape(proj);
        return shape != null;
    }

    /** The screen shape of this graphic in the given projection. */
    protected abstract Shape createShape(Projection proj);

    /** Fills (if a fill paint is set) and outlines the generated shape. */
    public void render(Graphics g) {
        Shape s = shape;
        if (s == null || !visible) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        if (fillPaint != null) {
            g2.setPaint(fillPaint);
            g2.fill(s);
        }
        if (linePaint != null) {
            g2.setPaint(linePaint);
            g2.setStroke(stroke);
            g2.draw(s);
        }
    }

    /**
     * Pixel distance from the point to this graphic: 0 inside a filled shape, otherwise the
     * distance to its outline; infinite when not generated.
     */
    public float distance(double x, double y) {
        Shape s = shape;
        if (s == null || !visible) {
            return Float.POSITIVE_INFINITY;
        }
        if (fillPaint != null && s.contains(x, y)) {
            return 0f;
        }
        return outlineDistance(s, x, y);
    }

    /** Distance from a point to the (flattened) outline of a shape. */
    protected static float outlineDistance(Shape s, double x, double y) {
        double best = Double.POSITIVE_INFINITY;
        double[] c = new double[6];
        double sx = 0, sy = 0, px = 0, py = 0;
        for (PathIterator it = s.getPathIterator(null, 1.0); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO) {
                sx = px = c[0];
                sy = py = c[1];
                best = Math.min(best, Math.hypot(x - px, y - py));
            } else if (type == PathIterator.SEG_LINETO) {
                best = Math.min(best, Line2D.ptSegDist(px, py, c[0], c[1], x, y));
                px = c[0];
                py = c[1];
            } else if (type == PathIterator.SEG_CLOSE) {
                best = Math.min(best, Line2D.ptSegDist(px, py, sx, sy, x, y));
                px = sx;
                py = sy;
            }
        }
        return (float) best;
    }
}
