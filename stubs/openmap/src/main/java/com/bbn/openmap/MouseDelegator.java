// Stand-in for OpenMap's com.bbn.openmap.MouseDelegator: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.MapMouseMode;
import com.bbn.openmap.event.NavMouseMode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Listens to the MapBean's mouse and hands each event first to the MapMouseListeners of the
 * visible layers that serve the active mode (top layer first, until one consumes it), then to
 * the active MapMouseMode. "Navigation" is the default mode.
 */
public class MouseDelegator extends MouseAdapter {

    private final MapBean map;
    private MapMouseMode[] modes = new MapMouseMode[0];
    private MapMouseMode active;

    public MouseDelegator(MapBean map) {
        this.map = map;
        map.addMouseListener(this);
        map.addMouseMotionListener(this);
    }

    public void setMouseModes(MapMouseMode[] modes) {
        this.modes = modes == null ? new MapMouseMode[0] : modes.clone();
        for (MapMouseMode m : this.modes) {
            m.setMapBean(map);
        }
        active = null;
        setActiveMouseModeWithID(NavMouseMode.modeID);
        if (active == null && this.modes.length > 0) {
            active = this.modes[0];
        }
    }

    public MapMouseMode[] getMouseModes() {
        return modes.clone();
    }

    /** Makes the mode with the id active; an unknown id changes nothing. */
    public void setActiveMouseModeWithID(String id) {
        for (MapMouseMode m : modes) {
            if (m.getID().equals(id)) {
                active = m;
                return;
            }
        }
    }

    public MapMouseMode getActiveMouseMode() {
        return active;
    }

    public String getActiveMouseModeID() {
        return active == null ? null : active.getID();
    }

    private List<MapMouseListener> listeners() {
        List<MapMouseListener> list = new ArrayList<MapMouseListener>();
        String id = getActiveMouseModeID();
        if (id == null) {
            return list;
        }
        for (Layer layer : map.getLayers()) {
            if (!layer.isVisible()) {
                continue;
            }
            MapMouseListener mml = layer.getMapMouseListener();
            if (mml != null && !list.contains(mml)) {
                String[] ids = mml.getMouseModeServiceList();
                if (ids != null && Arrays.asList(ids).contains(id)) {
                    list.add(mml);
                }
            }
        }
        return list;
    }

    public void mousePressed(MouseEvent e) {
        for (MapMouseListener l : listeners()) {
            if (l.mousePressed(e)) {
                return;
            }
        }
        if (active != null) {
            active.mousePressed(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        for (MapMouseListener l : listeners()) {
            if (l.mouseReleased(e)) {
                return;
            }
        }
        if (active != null) {
            active.mouseReleased(e);
        }
    }

    public void mouseClicked(MouseEvent e) {
        for (MapMouseListener l : listeners()) {
            if (l.mouseClicked(e)) {
                return;
            }
        }
        if (active != null) {
            active.mouseClicked(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
        for (MapMouseListener l : listeners()) {
            l.mouseEntered(e);
        }
        if (active != null) {
            active.mouseEntered(e);
        }
    }

    public void mouseExited(MouseEvent e) {
        for (MapMouseListener l : listeners()) {
            l.mouseExited(e);
        }
        if (active != null) {
            active.mouseExited(e);
        }
    }

    public void mouseDragged(MouseEvent e) {
        for (MapMouseListener l : listeners()) {
            if (l.mouseDragged(e)) {
                return;
            }
        }
        if (active != null) {
            active.mouseDragged(e);
        }
    }

    public void mouseMoved(MouseEvent e) {
        List<MapMouseListener> all = listeners();
        for (MapMouseListener l : all) {
            if (l.mouseMoved(e)) {
                for (MapMouseListener other : all) {
                    if (other != l) {
                        other.mouseMoved();
                    }
                }
                return;
            }
        }
        if (active != null) {
            active.mouseMoved(e);
        }
    }
}
