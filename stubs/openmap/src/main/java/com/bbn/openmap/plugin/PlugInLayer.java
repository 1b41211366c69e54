// Stand-in for OpenMap's com.bbn.openmap.plugin.PlugInLayer: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.plugin;

import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.plugin.graphicLoader.GraphicLoaderPlugIn;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.util.Properties;

/**
 * A layer showing what a plug-in's graphic loader makes: every view change passes the
 * projection to the loader and runs its manageGraphics(); the lists it sends come back through
 * the plug-in into this layer. A loader that is a MapMouseListener gets the layer's mouse events.
 */
public class PlugInLayer extends OMGraphicHandlerLayer {

    private static final long serialVersionUID = 1L;

    private PlugIn plugIn;

    public PlugInLayer() {
    }

    /** Makes the plug-in draw into this layer. */
    public void setPlugIn(PlugIn plugIn) {
        this.plugIn = plugIn;
        if (plugIn != null) {
            plugIn.setComponent(this);
        }
    }

    public PlugIn getPlugIn() {
        return plugIn;
    }

    private GraphicLoaderPlugIn loaderPlugIn() {
        PlugIn p = plugIn;
        return p instanceof GraphicLoaderPlugIn ? (GraphicLoaderPlugIn) p : null;
    }

    /** The layer's keys, with the plug-in's own and its class as "prefix.class". */
    public Properties getProperties(Properties props) {
        props = super.getProperties(props);
        PlugIn p = plugIn;
        if (p instanceof PropertyConsumer) {
            ((PropertyConsumer) p).getProperties(props);
        }
        if (p != null) {
            props.setProperty(PropUtils.getScopedPropertyPrefix(this) + "class", p.getClass().getName());
        }
        return props;
    }

    public void setProjection(Projection proj) {
        super.setProjection(proj);
        GraphicLoaderPlugIn p = loaderPlugIn();
        if (p != null) {
            p.setProjection(proj);
        }
    }

    protected void projectionUpdated() {
        // Only a GraphicLoaderPlugIn is told of the new view here, while OpenMap's layer asks any
        // plug-in for its graphics through getRectangle.
        GraphicLoaderPlugIn p = loaderPlugIn();
        if (p != null) {
            p.projectionChanged(getProjection());
        }
    }

    public MapMouseListener getMapMouseListener() {
        GraphicLoaderPlugIn p = loaderPlugIn();
        if (p != null && p.getGraphicLoader() instanceof MapMouseListener) {
            return (MapMouseListener) p.getGraphicLoader();
        }
        return null;
    }
}
