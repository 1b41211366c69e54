// Stand-in for OpenMap's com.bbn.openmap.event.DistanceMouseMode: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.MapBean;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a path on the map: each press adds a point and draws the segment to it with
 * paintLine; a moving mouse draws a rubber-band segment from the last point; a double click
 * ends the path and erases what was drawn. Lines are drawn in XOR straight on the MapBean.
 */
public class DistanceMouseMode extends AbstractMouseMode {

    public static final String modeID = "Distance";

    private final List<LatLonPoint> points = new ArrayList<LatLonPoint>();
    private LatLonPoint rubberEnd;

    public DistanceMouseMode(String id, boolean consume) {
        super(id, consume);
    }

    public DistanceMouseMode(boolean consume) {
        this(modeID, consume);
    }

    public void mousePressed(MouseEvent e) {
        MapBean map = getMapBean();
        if (map == null) {
            return;
        }
        LatLonPoint pt = map.getProjection().inverse(e.getPoint());
        eraseRubber();
        if (!points.isEmpty()) {
            paintLine(points.get(points.size() - 1), pt);
        }
        points.add(pt);
    }

    public void mouseMoved(MouseEvent e) {
        MapBean map = getMapBean();
        if (map == null || points.isEmpty()) {
            return;
        }
        eraseRubber();
        rubberEnd = map.getProjection().inverse(e.getPoint());
        paintLine(points.get(points.size() - 1), rubberEnd);
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            eraseRubber();
            for (int i = 1; i < points.size(); i++) {
                paintLine(points.get(i - 1), points.get(i));
            }
            points.clear();
            MapBean map = getMapBean();
            if (map != null) {
                map.repaint();
            }
        }
    }

    private void eraseRubber() {
        if (rubberEnd != null && !points.isEmpty()) {
            paintLine(points.get(points.size() - 1), rubberEnd);
        }
        rubberEnd = null;
    }

    /** Draws (or, drawn twice, erases) the segment between two points in XOR on the map. */
    public void paintLine(LatLonPoint pt1, LatLonPoint pt2) {
        MapBean map = getMapBean();
        Graphics g = map == null ? null : map.getGraphics();
        if (g == null) {
            return;
        }
        Point2D a = map.getProjection().forward(pt1.getLatitude(), pt1.getLongitude());
        Point2D b = map.getProjection().forward(pt2.getLatitude(), pt2.getLongitude());
        g.setXORMode(Color.white);
        g.setColor(Color.black);
        g.drawLine((int) a.getX(), (int) a.getY(), (int) b.getX(), (int) b.getY());
        g.dispose();
    }
}
