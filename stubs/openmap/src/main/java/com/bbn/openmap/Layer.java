// Stand-in for OpenMap's com.bbn.openmap.Layer: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap;

import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A transparent sheet of the map. The MapBean holds its layers as children stacked over each
 * other (index 0 on top) and calls {@link #projectionChanged(ProjectionEvent)} on the visible
 * ones when the view changes; by default that stores the projection and calls
 * {@link #projectionUpdated()}, the hook of layers that do not handle the event themselves. A
 * hidden layer only gets the projection stored, and the event when it is shown again.
 * <p>
 * Layers are configured from Properties under their property prefix: "prettyName" is the
 * layer's name, and getProperties writes "class" and "prettyName" back.
 */
public abstract class Layer extends JComponent implements ProjectionListener, PropertyConsumer, ActionListener {

    private static final long serialVersionUID = 1L;

    public static final String PrettyNameProperty = "prettyName";

    private volatile Projection projection;
    /** The projection of the last event this layer took up through setProjection(ProjectionEvent). */
    private volatile Projection handledProjection;
    private boolean removable = true;
    /** Where info lines go; set by the MapHandler. */
    InformationDelegator infoDelegator;
    protected String propertyPrefix;
    private final List<LayerStatusListener> statusListeners = new CopyOnWriteArrayList<LayerStatusListener>();

    public Layer() {
        setOpaque(false);
    }

    public Projection getProjection() {
        return projection;
    }

    /** Stores the projection. */
    public void setProjection(Projection proj) {
        projection = proj;
    }

    /**
     * Takes up the event's projection: stores it and returns it, or returns null when it equals
     * the one of the last event taken up (nothing to redo).
     */
    public Projection setProjection(ProjectionEvent e) {
        Projection p = e == null ? null : e.getProjection();
        if (p == null || p.equals(handledProjection)) {
            return null;
        }
        handledProjection = p;
        setProjection(p);
        return p;
    }

    /** The view changed: stores the projection and calls projectionUpdated(). */
    public void projectionChanged(ProjectionEvent e) {
        setProjection(e.getProjection());
        projectionUpdated();
    }

    /**
     * Called on the event thread when the view changed or the layer was shown again, with the new
     * projection already stored; subclasses rebuild their graphics here.
     */
    protected void projectionUpdated() {
    }

    /** Paints the layer for the given projection into g (the projection becomes the layer's). */
    public void renderDataForProjection(Projection proj, Graphics g) {
        if (proj != null) {
            setProjection(proj);
        }
        paint(g);
    }

    /** Commands sent to the layer; none by default. */
    public void actionPerformed(ActionEvent e) {
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setProperties(Properties props) {
        setProperties(getPropertyPrefix(), props);
    }

    /** Stores the prefix and takes the name from "prefix.prettyName" when present. */
    public void setProperties(String prefix, Properties props) {
        setPropertyPrefix(prefix);
        if (props != null) {
            String name = props.getProperty(PropUtils.getScopedPropertyPrefix(prefix) + PrettyNameProperty);
            if (name != null) {
                setName(name);
            }
        }
    }

    /** Writes "prefix.class" and "prefix.prettyName" into props (a new object for null). */
    public Properties getProperties(Properties props) {
        if (props == null) {
            props = new Properties();
        }
        String prefix = PropUtils.getScopedPropertyPrefix(this);
        props.setProperty(prefix + "class", getClass().getName());
        if (getName() != null) {
            props.setProperty(prefix + PrettyNameProperty, getName());
        }
        return props;
    }

    public Properties getPropertyInfo(Properties list) {
        if (list == null) {
            list = new Properties();
        }
        list.setProperty(PrettyNameProperty, "Name of the layer");
        return list;
    }

    public void setPropertyPrefix(String prefix) {
        propertyPrefix = prefix;
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    public void addLayerStatusListener(LayerStatusListener l) {
        if (l != null && !statusListeners.contains(l)) {
            statusListeners.add(l);
        }
    }

    public void removeLayerStatusListener(LayerStatusListener l) {
        statusListeners.remove(l);
    }

    /** Sends the status code to the status listeners. */
    public void fireStatusUpdate(int status) {
        LayerStatusEvent evt = new LayerStatusEvent(this, status);
        for (LayerStatusListener l : statusListeners) {
            l.updateLayerStatus(evt);
        }
    }

    /** The listener for mouse events on the map, or null (the default) for none. */
    public MapMouseListener getMapMouseListener() {
        return null;
    }

    /** Shows the text in the status line. */
    public void fireRequestInfoLine(String infoLine) {
        // Passes the line straight to the infoDelegator field, and drops it while that field is
        // unset. OpenMap's Layer instead sends the line as an InfoDisplayEvent to its registered
        // InfoDisplayListeners.
        InformationDelegator id = infoDelegator;
        if (id != null) {
            id.displayInfoLine(infoLine, 0);
        }
    }

    /** Shows the text as the map's tool tip; an empty text clears it. */
    public void fireRequestToolTip(String tip) {
        // Reaches the tip through the parent MapBean, so a layer with no MapBean parent shows no
        // tip. OpenMap's Layer passes tool-tip requests to its InfoDisplayListeners instead.
        MapBean map = getMapBean();
        if (map != null) {
            map.showToolTip(tip);
        }
    }

    public void fireHideToolTip() {
        MapBean map = getMapBean();
        if (map != null) {
            map.hideToolTip();
        }
    }

    private MapBean getMapBean() {
        Container p = getParent();
        return p instanceof MapBean ? (MapBean) p : null;
    }

    /** Showing a hidden layer makes it take up the map's current view. */
    public void setVisible(boolean visible) {
        boolean was = isVisible();
        super.setVisible(visible);
        if (visible && !was) {
            Runnable update = () -> {
                MapBean map = getMapBean();
                Projection p = map != null ? map.getProjection() : projection;
                if (p != null && p.getWidth() > 0 && p.getHeight() > 0 && isVisible()) {
                    projectionChanged(new ProjectionEvent(map != null ? map : this, p));
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                update.run();
            } else {
                SwingUtilities.invokeLater(update);
            }
        }
    }
}
