// Stand-in for OpenMap's com.bbn.openmap.plugin.graphicLoader.GraphicLoaderPlugIn: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.plugin.graphicLoader;

import com.bbn.openmap.graphicLoader.AbstractGraphicLoader;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMGraphicHandler;
import com.bbn.openmap.plugin.PlugIn;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.proj.Projection;

import java.awt.Component;

/**
 * Connects a graphic loader to a PlugInLayer: it is the loader's receiver, passes the lists the
 * loader makes to the layer, and passes the layer's projection to the loader.
 */
public class GraphicLoaderPlugIn implements OMGraphicHandler, PlugIn {

    private AbstractGraphicLoader loader;
    private PlugInLayer layer;
    private volatile OMGraphicList list;

    public GraphicLoaderPlugIn() {
    }

    public void setGraphicLoader(AbstractGraphicLoader loader) {
        this.loader = loader;
        if (loader != null) {
            loader.setReceiver(this);
            if (layer != null) {
                loader.setProjection(layer.getProjection());
            }
        }
    }

    public AbstractGraphicLoader getGraphicLoader() {
        return loader;
    }

    public Component getComponent() {
        return layer;
    }

    /** Called by PlugInLayer.setPlugIn with the layer. */
    public void setComponent(Component component) {
        setLayer(component instanceof PlugInLayer ? (PlugInLayer) component : null);
    }

    /** Connects the plug-in with its layer. */
    public void setLayer(PlugInLayer layer) {
        this.layer = layer;
        if (loader != null && layer != null) {
            loader.setProjection(layer.getProjection());
        }
        if (layer != null && list != null) {
            layer.setList(list);
        }
    }

    /** Stores the list in the layer and repaints it; callable from any thread. */
    public void setList(OMGraphicList list) {
        this.list = list;
        PlugInLayer l = layer;
        if (l != null) {
            l.setList(list);
        }
    }

    public OMGraphicList getList() {
        return list;
    }

    /** Passes a projection to the loader without redrawing. */
    public void setProjection(Projection proj) {
        if (loader != null) {
            loader.setProjection(proj);
        }
    }

    /** The view changed: the loader gets the projection and rebuilds its graphics. */
    public void projectionChanged(Projection proj) {
        if (loader != null) {
            loader.setProjection(proj);
            loader.manageGraphics();
        }
    }
}
