// Stand-in for OpenMap's com.bbn.openmap.Layer: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.proj.Projection;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A transparent sheet of the map. The MapBean holds its layers as children stacked over each
 * other, hands each the current projection, and calls {@link #projectionUpdated()} on visible
 * layers when the view changes; a hidden layer is not painted and gets the call again when it
 * is shown.
 */
public abstract class Layer extends JComponent {

    private static final long serialVersionUID = 1L;

    private volatile Projection projection;
    private boolean removable = true;
    /** Where info lines go; set by the MapHandler. */
    InformationDelegator infoDelegator;

    public Layer() {
        setOpaque(false);
    }

    public Projection getProjection() {
        return projection;
    }

    /** Stores the projection (the MapBean calls this on every view change). */
    public void setProjection(Projection proj) {
        projection = proj;
    }

    /**
     * Called on the event thread when the view changed or the layer was shown again, with the new
     * projection already stored; subclasses rebuild their graphics here.
     */
    protected void projectionUpdated() {
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    /** The listener for mouse events on the map, or null (the default) for none. */
    public MapMouseListener getMapMouseListener() {
        return null;
    }

    /** Shows the text in the status line. */
    public void fireRequestInfoLine(String infoLine) {
        InformationDelegator id = infoDelegator;
        if (id != null) {
            id.displayInfoLine(infoLine, 0);
        }
    }

    /** Shows the text as the map's tool tip; an empty text clears it. */
    public void fireRequestToolTip(String tip) {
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

    /** Showing a hidden layer makes it rebuild its graphics for the current view. */
    public void setVisible(boolean visible) {
        boolean was = isVisible();
        super.setVisible(visible);
        if (visible && !was) {
            Runnable update = () -> {
                Projection p = projection;
                if (p != null && p.getWidth() > 0 && p.getHeight() > 0 && isVisible()) {
                    projectionUpdated();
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
