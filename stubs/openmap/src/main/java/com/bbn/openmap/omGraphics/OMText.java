// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMText: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Text at a pixel position or at a lat/lon plus a pixel offset. The y position is the baseline
 * of the first line; '\n' starts a new line; each line is justified relative to x. The line
 * paint colours the text; a fill paint draws a box behind it.
 */
public class OMText extends OMGraphic {

    public static final int JUSTIFY_LEFT = 0;
    public static final int JUSTIFY_CENTER = 1;
    public static final int JUSTIFY_RIGHT = 2;

    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private final boolean geo;
    private double lat, lon;
    private float x, y;
    private String text;
    private Font font;
    private int justify;
    private boolean useMaxWidthForBounds;
    /** Generated anchor (baseline of the first line). */
    private volatile Point2D anchor;

    /** Text at pixel (x, y). */
    public OMText(int x, int y, String text, Font font, int justify) {
        this.geo = false;
        this.x = x;
        this.y = y;
        init(text, font, justify);
    }

    /** Text at a lat/lon, moved by a pixel offset. */
    public OMText(double lat, double lon, float xOffset, float yOffset, String text, Font font, int justify) {
        this.geo = true;
        this.lat = lat;
        this.lon = lon;
        this.x = xOffset;
        this.y = yOffset;
        init(text, font, justify);
    }

    private void init(String text, Font font, int justify) {
        this.text = text == null ? "" : text;
        this.font = font;
        this.justify = justify;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /** The pixel x (of a lat/lon text: the x offset). */
    public int getX() {
        return Math.round(x);
    }

    public int getY() {
        return Math.round(y);
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setJustify(int justify) {
        this.justify = justify;
    }

    public String getData() {
        return text;
    }

    public void setData(String text) {
        this.text = text == null ? "" : text;
    }

    /** The background box spans the widest line (here it always does). */
    public void setUseMaxWidthForBounds(boolean b) {
        useMaxWidthForBounds = b;
    }

    private String[] lines() {
        return text.split("\r?\n", -1);
    }

    protected Shape createShape(Projection proj) {
        Point2D p;
        if (geo) {
            Point2D f = proj.forward(lat, lon);
            p = new Point2D.Double(f.getX() + x, f.getY() + y);
        } else {
            p = new Point2D.Double(x, y);
        }
        anchor = p;
        String[] lines = lines();
        double maxW = 0;
        for (String l : lines) {
            maxW = Math.max(maxW, font.getStringBounds(l, FRC).getWidth());
        }
        double ascent = font.getLineMetrics("Ag", FRC).getAscent();
        double descent = font.getLineMetrics("Ag", FRC).getDescent();
        double lineH = font.getLineMetrics("Ag", FRC).getHeight();
        double left = left(p.getX(), maxW);
        return new Rectangle2D.Double(left, p.getY() - ascent, maxW, ascent + descent + (lines.length - 1) * lineH);
    }

    private double left(double ax, double w) {
        if (justify == JUSTIFY_CENTER) {
            return ax - w / 2;
        }
        if (justify == JUSTIFY_RIGHT) {
            return ax - w;
        }
        return ax;
    }

    public void render(Graphics g) {
        Point2D p = anchor;
        if (p == null || !visible) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.setFont(font);
        FontMetrics fm = g2.getFontMetrics();
        String[] lines = lines();
        int lineH = fm.getHeight();
        if (fillPaint != null) {
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
            for (String l : lines) {
                int w = fm.stringWidth(l);
                double lx = left(p.getX(), w);
                minX = Math.min(minX, lx);
                maxX = Math.max(maxX, lx + w);
            }
            g2.setPaint(fillPaint);
            g2.fill(new Rectangle2D.Double(minX, p.getY() - fm.getAscent(), maxX - minX,
                    fm.getAscent() + fm.getDescent() + (lines.length - 1) * lineH));
        }
        if (linePaint != null) {
            g2.setPaint(linePaint);
            for (int i = 0; i < lines.length; i++) {
                int w = fm.stringWidth(lines[i]);
                g2.drawString(lines[i], (float) left(p.getX(), w), (float) (p.getY() + i * lineH));
            }
        }
    }

    public float distance(double px, double py) {
        Shape s = visible ? shape : null;
        if (s != null && s.contains(px, py)) {
            return 0f;
        }
        return s == null ? Float.POSITIVE_INFINITY : outlineDistance(s, px, py);
    }
}
