// Stand-in for OpenMap's com.bbn.openmap.layer.location.LocationLayer: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.layer.location;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.SelectMouseMode;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.PropUtils;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the locations of its LocationHandlers. "prefix.locationHandlers" lists the handler
 * prefixes (space-separated), each created from "handler.class" and given the properties under
 * its prefix. On a view change doPrepare() runs prepare() on a worker thread: every handler adds
 * its locations inside the view, each is generated, and the vector becomes the graphic list.
 * The list is painted first to last (the first lies at the bottom).
 */
public class LocationLayer extends Layer implements MapMouseListener {

    private static final long serialVersionUID = 1L;

    public static final String LocationHandlerListProperty = "locationHandlers";

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "LocationLayer-prepare");
        t.setDaemon(true);
        return t;
    });

    protected LocationHandler[] dataHandlers;
    protected Vector omGraphics;

    public LocationLayer() {
    }

    public void setProperties(String prefix, Properties props) {
        super.setProperties(prefix, props);
        setLocationHandlers(prefix, props);
    }

    /** Creates the handlers "prefix.locationHandlers" lists and sets their properties. */
    protected void setLocationHandlers(String prefix, Properties p) {
        List<LocationHandler> list = new ArrayList<LocationHandler>();
        String scoped = PropUtils.getScopedPropertyPrefix(prefix);
        for (String h : PropUtils.parseSpacedMarkers(p.getProperty(scoped + LocationHandlerListProperty))) {
            String className = p.getProperty(h + ".class");
            Object obj = className == null ? null : ComponentFactory.create(className, null, null);
            if (!(obj instanceof LocationHandler)) {
                System.err.println("LocationLayer: cannot create location handler " + h + " (" + className + ")");
                continue;
            }
            LocationHandler lh = (LocationHandler) obj;
            lh.setLayer(this);
            lh.setProperties(h, p);
            list.add(lh);
        }
        dataHandlers = list.toArray(new LocationHandler[0]);
    }

    public LocationHandler[] getLocationHandlers() {
        return dataHandlers;
    }

    public Properties getProperties(Properties props) {
        props = super.getProperties(props);
        LocationHandler[] handlers = dataHandlers;
        if (handlers != null) {
            StringBuilder sb = new StringBuilder();
            for (LocationHandler lh : handlers) {
                if (lh.getPropertyPrefix() != null) {
                    sb.append(sb.length() > 0 ? " " : "").append(lh.getPropertyPrefix());
                }
                lh.getProperties(props);
            }
            props.setProperty(PropUtils.getScopedPropertyPrefix(this) + LocationHandlerListProperty, sb.toString());
        }
        return props;
    }

    public Properties getPropertyInfo(Properties list) {
        list = super.getPropertyInfo(list);
        list.setProperty(LocationHandlerListProperty, "Prefixes of the location handlers");
        return list;
    }

    /** The locations of all handlers inside the current view, generated for it. */
    public Vector prepare() {
        Vector v = new Vector();
        Projection proj = getProjection();
        LocationHandler[] handlers = dataHandlers;
        if (proj == null || handlers == null) {
            return v;
        }
        LatLonPoint ul = proj.getUpperLeft();
        LatLonPoint lr = proj.getLowerRight();
        for (LocationHandler lh : handlers) {
            lh.get((float) ul.getLatitude(), (float) ul.getLongitude(),
                    (float) lr.getLatitude(), (float) lr.getLongitude(), v);
        }
        for (Object o : v) {
            if (o instanceof OMGraphic) {
                ((OMGraphic) o).generate(proj);
            }
        }
        return v;
    }

    /** Runs prepare() on the worker thread and installs its result. */
    public void doPrepare() {
        worker.execute(() -> {
            try {
                setGraphicList(prepare());
            } catch (RuntimeException e) {
                System.err.println("LocationLayer: prepare failed for " + getName() + ": " + e);
            }
            repaint();
        });
    }

    public synchronized void setGraphicList(Vector list) {
        omGraphics = list;
    }

    public synchronized Vector getGraphicList() {
        return omGraphics;
    }

    public void projectionChanged(ProjectionEvent e) {
        if (setProjection(e) != null) {
            doPrepare();
        } else {
            repaint();
        }
    }

    public void paint(Graphics g) {
        Vector v = getGraphicList();
        if (v == null) {
            return;
        }
        Object[] all;
        synchronized (v) {
            all = v.toArray();
        }
        for (Object o : all) {
            if (o instanceof OMGraphic) {
                ((OMGraphic) o).render(g);
            }
        }
    }

    public MapMouseListener getMapMouseListener() {
        return this;
    }

    public String[] getMouseModeServiceList() {
        return new String[] {SelectMouseMode.modeID};
    }

    /**
     * This mouse handler and the ones below never consume an event and do nothing in this stub,
     * whereas OpenMap's LocationLayer acts on the location under the mouse.
     */
    public boolean mousePressed(MouseEvent e) {
        return false;
    }

    public boolean mouseReleased(MouseEvent e) {
        return false;
    }

    public boolean mouseClicked(MouseEvent e) {
        return false;
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public boolean mouseDragged(MouseEvent e) {
        return false;
    }

    public boolean mouseMoved(MouseEvent e) {
        return false;
    }

    public void mouseMoved() {
    }
}
