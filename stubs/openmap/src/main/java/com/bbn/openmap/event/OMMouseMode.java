// Stand-in for OpenMap's com.bbn.openmap.event.OMMouseMode: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.proj.Projection;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The "Gestures" mouse mode. It listens on the MapBean and hands each event to the
 * MapMouseListeners of the visible layers that serve this mode, top layer first, until one
 * consumes it. Events no layer consumes move the map: a drag pans it (on release), the wheel
 * zooms it.
 */
public class OMMouseMode extends MouseAdapter {

    public static final String modeID = "Gestures";

    private MapBean map;
    private Point pressPoint;
    private boolean dragged;

    /**
     * This stub adds itself as mouse, motion and wheel listener on the MapBean and has no id or
     * consume flag. OpenMap's OMMouseMode is a MapMouseMode, through CoordMouseMode, that gets its
     * events from the MouseDelegator instead.
     */
    public void setMapBean(MapBean mapBean) {
        if (map != null) {
            map.removeMouseListener(this);
            map.removeMouseMotionListener(this);
            map.removeMouseWheelListener(this);
        }
        map = mapBean;
        if (map != null) {
            map.addMouseListener(this);
            map.addMouseMotionListener(this);
            map.addMouseWheelListener(this);
        }
    }

    /** The listeners of the visible layers that serve this mode, top first. */
    private List<MapMouseListener> listeners() {
        List<MapMouseListener> list = new ArrayList<MapMouseListener>();
        if (map == null) {
            return list;
        }
        for (Layer layer : map.getLayers()) {
            if (!layer.isVisible()) {
                continue;
            }
            MapMouseListener mml = layer.getMapMouseListener();
            if (mml != null && !list.contains(mml)) {
                String[] modes = mml.getMouseModeServiceList();
                if (modes != null && Arrays.asList(modes).contains(modeID)) {
                    list.add(mml);
                }
            }
        }
        return list;
    }

    public void mousePressed(MouseEvent e) {
        pressPoint = e.getPoint();
        dragged = false;
        for (MapMouseListener l : listeners()) {
            if (l.mousePressed(e)) {
                return;
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        for (MapMouseListener l : listeners()) {
            if (l.mouseReleased(e)) {
                return;
            }
        }
        if (dragged && pressPoint != null && map != null) {
            Projection p = map.getProjection();
            double x = p.getWidth() / 2.0 + pressPoint.x - e.getX();
            double y = p.getHeight() / 2.0 + pressPoint.y - e.getY();
            map.setCenter(p.inverse(x, y));
        }
        dragged = false;
    }

    public void mouseClicked(MouseEvent e) {
        for (MapMouseListener l : listeners()) {
            if (l.mouseClicked(e)) {
                return;
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
        for (MapMouseListener l : listeners()) {
            l.mouseEntered(e);
        }
    }

    public void mouseExited(MouseEvent e) {
        for (MapMouseListener l : listeners()) {
            l.mouseExited(e);
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (pressPoint != null && pressPoint.distance(e.getPoint()) > 3) {
            dragged = true;
        }
        for (MapMouseListener l : listeners()) {
            if (l.mouseDragged(e)) {
                return;
            }
        }
    }

    public void mouseMoved(MouseEvent e) {
        MapMouseListener consumer = null;
        List<MapMouseListener> all = listeners();
        for (MapMouseListener l : all) {
            if (l.mouseMoved(e)) {
                consumer = l;
                break;
            }
        }
        if (consumer != null) {
            for (MapMouseListener l : all) {
                if (l != consumer) {
                    l.mouseMoved();
                }
            }
        }
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        if (map != null) {
            map.setScale(map.getScale() * (float) Math.pow(1.25, e.getPreciseWheelRotation()));
        }
    }
}
