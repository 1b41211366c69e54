// Stand-in for OpenMap's com.bbn.openmap.MapBean: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap;

import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;
import com.bbn.openmap.event.PanEvent;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.event.ZoomEvent;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * The map component. It keeps the view (centre, 1:N scale, its own size) as a Mercator
 * projection and holds the layers as stacked children (component index 0 on top). Every view
 * change gives the layers the new projection on the event thread; painting fills the
 * background and paints the visible layers bottom to top with the repaint policy's hints.
 * Centre and scale may be set from any thread. As a LayerListener it shows the layers of a
 * LayerEvent.REPLACE; ProjectionListeners hear of every view change after the layers.
 */
public class MapBean extends JComponent implements LayerListener {

    private static final long serialVersionUID = 1L;

    private double centerLat = 0;
    private double centerLon = 0;
    private float scale = 20000000f;
    private volatile Projection projection;
    private HintsMapBeanRepaintPolicy repaintPolicy;
    private final List<ProjectionListener> projectionListeners = new CopyOnWriteArrayList<ProjectionListener>();

    public MapBean() {
        setLayout(null);
        setOpaque(true);
        setBackground(new Color(0xC0E0F0));
        projection = makeProjection();
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                updateProjection();
            }
        });
    }

    private synchronized Projection makeProjection() {
        return new Mercator(centerLat, centerLon, scale, getWidth(), getHeight());
    }

    /** Centres the map on the point (x = longitude, y = latitude). */
    public void setCenter(Point2D center) {
        synchronized (this) {
            centerLat = center.getY();
            centerLon = center.getX();
        }
        updateProjection();
    }

    /** Centres the map on the lat/lon (decimal degrees). */
    public void setCenter(float lat, float lon) {
        setCenter(new LatLonPoint.Double(lat, lon));
    }

    /** The centre, x = longitude, y = latitude. */
    public synchronized Point2D getCenter() {
        return new LatLonPoint.Double(centerLat, centerLon);
    }

    /** Sets the N of the 1:N scale. */
    public void setScale(float newScale) {
        if (!(newScale > 0) || Float.isInfinite(newScale)) {
            return;
        }
        synchronized (this) {
            scale = newScale;
        }
        updateProjection();
    }

    public synchronized float getScale() {
        return scale;
    }

    public Projection getProjection() {
        return projection;
    }

    /** The lat/lon under the mouse, x = longitude, y = latitude. */
    public Point2D getCoordinates(MouseEvent e) {
        return projection.inverse(e.getX(), e.getY());
    }

    /** Fills the given point (a new one for null) with the lat/lon under the mouse and returns it. */
    public com.bbn.openmap.LatLonPoint getCoordinates(MouseEvent e, com.bbn.openmap.LatLonPoint llp) {
        LatLonPoint ll = projection.inverse(e.getX(), e.getY());
        if (llp == null) {
            llp = new com.bbn.openmap.LatLonPoint();
        }
        llp.setLatLon((float) ll.getLatitude(), (float) ll.getLongitude());
        return llp;
    }

    /** Moves the centre half a view toward the event's azimuth. */
    public void pan(PanEvent e) {
        Projection p = projection;
        double az = Math.toRadians(e.getAzimuth());
        double x = p.getWidth() / 2.0 * (1 + Math.sin(az));
        double y = p.getHeight() / 2.0 * (1 - Math.cos(az));
        LatLonPoint c = p.inverse(x, y);
        setCenter((float) c.getLatitude(), (float) c.getLongitude());
    }

    /** A relative zoom multiplies the scale by the amount, an absolute one sets it. */
    public void zoom(ZoomEvent e) {
        if (e.isRelative()) {
            setScale(getScale() * e.getAmount());
        } else if (e.isAbsolute()) {
            setScale(e.getAmount());
        }
    }

    public void setBackgroundColor(Color color) {
        setBackground(color);
        repaint();
    }

    public void addProjectionListener(ProjectionListener l) {
        if (l != null && !projectionListeners.contains(l)) {
            projectionListeners.add(l);
        }
    }

    public void removeProjectionListener(ProjectionListener l) {
        projectionListeners.remove(l);
    }

    public void setMapBeanRepaintPolicy(HintsMapBeanRepaintPolicy policy) {
        repaintPolicy = policy;
        repaint();
    }

    /** Makes a new projection for the current centre, scale and size and tells the layers. */
    protected void updateProjection() {
        projection = makeProjection();
        if (SwingUtilities.isEventDispatchThread()) {
            fireProjectionChanged();
        } else {
            SwingUtilities.invokeLater(this::fireProjectionChanged);
        }
    }

    /**
     * Gives every layer the projection (visible ones get the event and rebuild), then tells the
     * ProjectionListeners. Runs on the event thread.
     */
    protected void fireProjectionChanged() {
        Projection p = projection;
        for (Layer layer : getLayers()) {
            updateLayer(layer, p);
        }
        ProjectionEvent evt = new ProjectionEvent(this, p);
        for (ProjectionListener l : projectionListeners) {
            l.projectionChanged(evt);
        }
        repaint();
    }

    private void updateLayer(Layer layer, Projection p) {
        if (!layer.isVisible() || p.getWidth() <= 0 || p.getHeight() <= 0) {
            layer.setProjection(p);
        } else {
            try {
                layer.projectionChanged(new ProjectionEvent(this, p));
            } catch (RuntimeException e) {
                System.err.println("MapBean: layer " + layer.getName() + " failed to update: " + e);
                e.printStackTrace();
            }
        }
    }

    /** The layers on the map, top first. */
    public Layer[] getLayers() {
        List<Layer> layers = new ArrayList<Layer>();
        for (Component c : getComponents()) {
            if (c instanceof Layer) {
                layers.add((Layer) c);
            }
        }
        return layers.toArray(new Layer[0]);
    }

    /**
     * A LayerEvent.REPLACE makes its layers the map's layers; ADD puts its layers on top, REMOVE
     * takes its layers off; ALL (every layer of the handler, for lists) changes nothing.
     */
    public void setLayers(LayerEvent evt) {
        Layer[] given = evt.getLayers();
        if (evt.getType() == LayerEvent.REPLACE) {
            setLayers(given);
        } else if (evt.getType() == LayerEvent.ADD || evt.getType() == LayerEvent.REMOVE) {
            List<Layer> now = new ArrayList<Layer>(Arrays.asList(getLayers()));
            now.removeAll(Arrays.asList(given));
            if (evt.getType() == LayerEvent.ADD) {
                now.addAll(0, Arrays.asList(given));
            }
            setLayers(now.toArray(new Layer[0]));
        }
    }

    /** Makes the given layers (top first) the map's layers. Runs on the event thread. */
    void setLayers(final Layer[] layers) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> setLayers(layers));
            return;
        }
        List<Layer> wanted = Arrays.asList(layers);
        for (Layer old : getLayers()) {
            if (!wanted.contains(old)) {
                remove(old);
            }
        }
        Projection p = projection;
        List<Layer> added = new ArrayList<Layer>();
        for (int i = 0; i < layers.length; i++) {
            Layer layer = layers[i];
            if (layer.getParent() != this) {
                add(layer);
                added.add(layer);
            }
            setComponentZOrder(layer, i);
            layer.setBounds(0, 0, getWidth(), getHeight());
        }
        for (Layer layer : added) {
            updateLayer(layer, p);
        }
        repaint();
    }

    /** Layers overlap, so a repainting layer needs the ones around it painted too. */
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }

    public void doLayout() {
        for (Component c : getComponents()) {
            c.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    public void paint(Graphics g) {
        HintsMapBeanRepaintPolicy policy = repaintPolicy;
        if (policy != null) {
            policy.setRenderingHints(g);
        }
        super.paint(g);
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /** Shows a tool tip on the map; null or "" clears it. */
    void showToolTip(String tip) {
        setToolTipText(tip == null || tip.isEmpty() ? null : tip);
    }

    void hideToolTip() {
        setToolTipText(null);
        ToolTipManager ttm = ToolTipManager.sharedInstance();
        if (ttm.isEnabled()) {
            ttm.setEnabled(false);
            ttm.setEnabled(true);
        }
    }
}
