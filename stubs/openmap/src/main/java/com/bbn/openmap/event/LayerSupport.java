// Stand-in for OpenMap's com.bbn.openmap.event.LayerSupport: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

import com.bbn.openmap.Layer;

import java.util.ArrayList;
import java.util.List;

/** The LayerListeners of a LayerHandler; fireLayer tells each of them in the order added. */
public class LayerSupport {

    private final Object source;
    private final List<LayerListener> listeners = new ArrayList<LayerListener>();

    public LayerSupport(Object source) {
        this.source = source;
    }

    public synchronized void addLayerListener(LayerListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public synchronized void removeLayerListener(LayerListener l) {
        listeners.remove(l);
    }

    /** Sends a LayerEvent of the type with the layers (top first) to every listener. */
    public void fireLayer(int type, Layer[] layers) {
        LayerListener[] all;
        synchronized (this) {
            all = listeners.toArray(new LayerListener[0]);
        }
        LayerEvent evt = new LayerEvent(source, type, layers);
        for (int i = 0; i < all.length; i++) {
            all[i].setLayers(evt);
        }
    }
}
