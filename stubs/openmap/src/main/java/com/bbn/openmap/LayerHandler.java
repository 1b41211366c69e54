// Stand-in for OpenMap's com.bbn.openmap.LayerHandler: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds all layers, visible or not, in stacking order: index 0 is the top. Every change is
 * passed on to the MapBeans it serves.
 */
public class LayerHandler {

    protected Layer[] allLayers = new Layer[0];
    private final List<MapBean> maps = new ArrayList<MapBean>();

    /** All layers, top first. */
    public synchronized Layer[] getLayers() {
        return allLayers.clone();
    }

    /** Adds a layer on top of the others. */
    public void addLayer(Layer layer) {
        addLayer(layer, 0);
    }

    /** Adds a layer at a stacking position (0 = top). */
    public void addLayer(Layer layer, int position) {
        synchronized (this) {
            List<Layer> l = new ArrayList<Layer>(Arrays.asList(allLayers));
            l.remove(layer);
            l.add(Math.max(0, Math.min(position, l.size())), layer);
            allLayers = l.toArray(new Layer[0]);
        }
        fireLayersChanged();
    }

    void addMapBean(MapBean map) {
        synchronized (this) {
            if (!maps.contains(map)) {
                maps.add(map);
            }
        }
        map.setLayers(getLayers());
    }

    private void fireLayersChanged() {
        Layer[] layers;
        MapBean[] targets;
        synchronized (this) {
            layers = allLayers.clone();
            targets = maps.toArray(new MapBean[0]);
        }
        for (MapBean m : targets) {
            m.setLayers(layers);
        }
    }
}
