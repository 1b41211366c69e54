// Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphicList: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of graphics, itself a graphic so lists can nest. The list is painted last-to-first, so
 * the first graphic added lies on top. Safe to fill from one thread while another paints it.
 * Line and fill paints set on the list are set on every member; a hidden list draws nothing.
 */
public class OMGraphicList extends OMGraphic {

    private final List<OMGraphic> graphics = new ArrayList<OMGraphic>();

    public synchronized void add(OMGraphic g) {
        if (g != null) {
            graphics.add(g);
        }
    }

    public synchronized void add(int index, OMGraphic g) {
        if (g != null) {
            graphics.add(index, g);
        }
    }

    public synchronized boolean remove(OMGraphic g) {
        return graphics.remove(g);
    }

    public synchronized OMGraphic get(int index) {
        return graphics.get(index);
    }

    /** The position of the graphic in this list (not in nested lists), or -1. */
    public synchronized int indexOf(OMGraphic g) {
        return graphics.indexOf(g);
    }

    /** Sets the line paint of the list and of every member. */
    public void setLinePaint(Paint paint) {
        super.setLinePaint(paint);
        for (OMGraphic g : snapshot()) {
            g.setLinePaint(paint);
        }
    }

    /** Sets the fill paint of the list and of every member. */
    public void setFillPaint(Paint paint) {
        super.setFillPaint(paint);
        for (OMGraphic g : snapshot()) {
            g.setFillPaint(paint);
        }
    }

    /** Generates the members for the projection (forceAll: all of them; so here always). */
    public void project(Projection proj, boolean forceAll) {
        // forceAll is ignored and every member is regenerated, whereas OpenMap's list regenerates
        // only members that need it unless forceAll is true.
        generate(proj);
    }

    public synchronized void clear() {
        graphics.clear();
    }

    public synchronized int size() {
        return graphics.size();
    }

    private synchronized OMGraphic[] snapshot() {
        return graphics.toArray(new OMGraphic[0]);
    }

    public boolean generate(Projection proj) {
        boolean any = false;
        for (OMGraphic g : snapshot()) {
            any |= g.generate(proj);
        }
        return any;
    }

    protected Shape createShape(Projection proj) {
        return null;
    }

    /** Paints the members from the last to the first. */
    public void render(Graphics g) {
        if (!visible) {
            return;
        }
        OMGraphic[] all = snapshot();
        for (int i = all.length - 1; i >= 0; i--) {
            all[i].render(g);
        }
    }

    public float distance(double x, double y) {
        if (!visible) {
            return Float.POSITIVE_INFINITY;
        }
        float best = Float.POSITIVE_INFINITY;
        for (OMGraphic g : snapshot()) {
            best = Math.min(best, g.distance(x, y));
        }
        return best;
    }

    /**
     * The leaf graphic (nested lists are searched) closest to the pixel, within limit pixels,
     * or null. On a tie the one nearer the top wins.
     */
    public OMGraphic findClosest(int x, int y, float limit) {
        OMGraphic best = null;
        float bestDist = Float.POSITIVE_INFINITY;
        if (!visible) {
            return null;
        }
        for (OMGraphic g : snapshot()) {
            OMGraphic cand = g;
            float d;
            if (g instanceof OMGraphicList) {
                cand = ((OMGraphicList) g).findClosest(x, y, limit);
                d = cand == null ? Float.POSITIVE_INFINITY : cand.distance(x, y);
            } else {
                d = g.distance(x, y);
            }
            if (cand != null && d <= limit && d < bestDist) {
                best = cand;
                bestDist = d;
            }
        }
        return best;
    }

    /** Every leaf graphic (nested lists are searched) within limit pixels of the pixel. */
    public List<OMGraphic> findAll(int x, int y, float limit) {
        List<OMGraphic> found = new ArrayList<OMGraphic>();
        for (OMGraphic g : snapshot()) {
            if (g instanceof OMGraphicList) {
                found.addAll(((OMGraphicList) g).findAll(x, y, limit));
            } else if (g.distance(x, y) <= limit) {
                found.add(g);
            }
        }
        return found;
    }
}
