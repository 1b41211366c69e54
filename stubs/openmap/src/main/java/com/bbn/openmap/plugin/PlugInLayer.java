// Stand-in for OpenMap's com.bbn.openmap.plugin.PlugInLayer: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.plugin;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.plugin.graphicLoader.GraphicLoaderPlugIn;
import com.bbn.openmap.proj.Projection;

/**
 * A layer showing what a plug-in's graphic loader makes: every view change passes the
 * projection to the loader and runs its manageGraphics(); the lists it sends come back through
 * the plug-in into this layer. A loader that is a MapMouseListener gets the layer's mouse events.
 */
public class PlugInLayer extends OMGraphicHandlerLayer {

    private static final long serialVersionUID = 1L;

    private GraphicLoaderPlugIn plugIn;

    public PlugInLayer() {
    }

    public void setPlugIn(GraphicLoaderPlugIn plugIn) {
        this.plugIn = plugIn;
        if (plugIn != null) {
            plugIn.setLayer(this);
        }
    }

    public void setProjection(Projection proj) {
        super.setProjection(proj);
        GraphicLoaderPlugIn p = plugIn;
        if (p != null) {
            p.setProjection(proj);
        }
    }

    protected void projectionUpdated() {
        GraphicLoaderPlugIn p = plugIn;
        if (p != null) {
            p.projectionChanged(getProjection());
        }
    }

    public MapMouseListener getMapMouseListener() {
        GraphicLoaderPlugIn p = plugIn;
        if (p != null && p.getGraphicLoader() instanceof MapMouseListener) {
            return (MapMouseListener) p.getGraphicLoader();
        }
        return null;
    }
}
