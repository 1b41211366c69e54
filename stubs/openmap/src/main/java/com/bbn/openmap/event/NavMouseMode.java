// Stand-in for OpenMap's com.bbn.openmap.event.NavMouseMode: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/** "Navigation": a click centres the map there, a dragged box zooms the map to the box. */
public class NavMouseMode extends AbstractMouseMode {

    public static final String modeID = "Navigation";

    private Point start;
    private Rectangle box;

    public NavMouseMode(boolean consume) {
        super(modeID, consume);
    }

    public NavMouseMode() {
        this(true);
    }

    /**
     * Unlike OpenMap's NavMouseMode, which through CoordMouseMode reports the mouse position on
     * moves, this stub handles no mouse moves.
     */
    public void mousePressed(MouseEvent e) {
        start = e.getPoint();
        box = null;
    }

    public void mouseDragged(MouseEvent e) {
        MapBean map = getMapBean();
        if (start == null || map == null) {
            return;
        }
        drawBox(map);
        box = new Rectangle(Math.min(start.x, e.getX()), Math.min(start.y, e.getY()),
                Math.abs(e.getX() - start.x), Math.abs(e.getY() - start.y));
        drawBox(map);
    }

    private void drawBox(MapBean map) {
        if (box == null) {
            return;
        }
        Graphics g = map.getGraphics();
        if (g != null) {
            g.setXORMode(Color.white);
            g.drawRect(box.x, box.y, box.width, box.height);
            g.dispose();
        }
    }

    public void mouseReleased(MouseEvent e) {
        MapBean map = getMapBean();
        Rectangle b = box;
        start = null;
        box = null;
        if (map == null) {
            return;
        }
        Projection p = map.getProjection();
        if (b != null && b.width > 3 && b.height > 3) {
            map.setCenter(p.inverse(b.getCenterX(), b.getCenterY()));
            float f = Math.max(b.width / (float) p.getWidth(), b.height / (float) p.getHeight());
            map.setScale(map.getScale() * f);
        } else if (b == null) {
            map.setCenter(p.inverse(e.getX(), e.getY()));
        } else {
            map.repaint();
        }
    }
}
