// Stand-in for OpenMap's com.bbn.openmap.LayerHandler: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap;

import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;
import com.bbn.openmap.event.LayerSupport;
import com.bbn.openmap.plugin.PlugIn;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.util.ComponentFactory;
import com.bbn.openmap.util.PropUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds all layers, visible or not, in stacking order: index 0 is the top. Every change is
 * passed on to the MapBeans it serves (all layers) and to its LayerListeners: first a
 * LayerEvent.ALL with every layer, then a LayerEvent.REPLACE with the visible ones.
 * <p>
 * From properties (init): "prefix.layers" lists the layer markers, "prefix.startUpLayers" the
 * visible ones; each marker's "marker.class" is created by ComponentFactory with the marker as
 * its prefix (a PlugIn is put into a PlugInLayer).
 */
public class LayerHandler {

    protected Layer[] allLayers = new Layer[0];
    protected LayerSupport listeners = new LayerSupport(this);
    private final List<MapBean> maps = new ArrayList<MapBean>();

    public LayerHandler() {
    }

    public LayerHandler(String prefix, Properties props) {
        init(prefix, props);
    }

    /** Creates the layers the properties list and makes them the layers. */
    protected void init(String prefix, Properties props) {
        setLayers(getLayers(prefix, props));
    }

    /** Creates the layers that "prefix.layers" lists, visible when in "prefix.startUpLayers". */
    protected Layer[] getLayers(String prefix, Properties p) {
        if (p == null) {
            return new Layer[0];
        }
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        Vector<String> markers = PropUtils.parseSpacedMarkers(p.getProperty(prefix + "layers"));
        Vector<String> visible = PropUtils.parseSpacedMarkers(p.getProperty(prefix + "startUpLayers"));
        List<Layer> layers = new ArrayList<Layer>();
        for (String marker : markers) {
            String className = p.getProperty(marker + ".class");
            Object obj = className == null ? null : ComponentFactory.create(className, marker, p);
            Layer layer = null;
            if (obj instanceof Layer) {
                layer = (Layer) obj;
            } else if (obj instanceof PlugIn) {
                PlugInLayer pil = new PlugInLayer();
                pil.setProperties(marker, p);
                pil.setPlugIn((PlugIn) obj);
                layer = pil;
            }
            if (layer == null) {
                System.err.println("LayerHandler: cannot create layer " + marker + " (" + className + ")");
                continue;
            }
            layer.setVisible(visible.contains(marker));
            layers.add(layer);
        }
        return layers.toArray(new Layer[0]);
    }

    /** All layers, top first. */
    public synchronized Layer[] getLayers() {
        return allLayers.clone();
    }

    /** The visible layers, top first. */
    public synchronized Layer[] getMapLayers() {
        List<Layer> l = new ArrayList<Layer>();
        for (Layer layer : allLayers) {
            if (layer.isVisible()) {
                l.add(layer);
            }
        }
        return l.toArray(new Layer[0]);
    }

    /** Makes these (top first) the layers. */
    public void setLayers(Layer[] layers) {
        synchronized (this) {
            allLayers = layers == null ? new Layer[0] : layers.clone();
        }
        fireLayersChanged();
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

    /** Removes the layer (through removeLayer(Layer[], int)). */
    public void removeLayer(Layer layer) {
        Layer[] now = getLayers();
        int i = Arrays.asList(now).indexOf(layer);
        if (i >= 0) {
            removeLayer(now, i);
        }
    }

    /** Removes the layer at the index of the given list from the layers. */
    protected void removeLayer(Layer[] currentLayers, int index) {
        Layer gone = currentLayers[index];
        synchronized (this) {
            List<Layer> l = new ArrayList<Layer>(Arrays.asList(allLayers));
            if (!l.remove(gone)) {
                return;
            }
            allLayers = l.toArray(new Layer[0]);
        }
        fireLayersChanged();
    }

    /** Moves the layer to the stacking position (0 = top). */
    public void moveLayer(Layer layer, int toIndex) {
        synchronized (this) {
            List<Layer> l = new ArrayList<Layer>(Arrays.asList(allLayers));
            if (!l.remove(layer)) {
                return;
            }
            l.add(Math.max(0, Math.min(toIndex, l.size())), layer);
            allLayers = l.toArray(new Layer[0]);
        }
        fireLayersChanged();
    }

    /** Shows or hides the layer. */
    public void turnLayerOn(boolean on, Layer layer) {
        if (layer.isVisible() != on) {
            layer.setVisible(on);
            fireLayersChanged();
        }
    }

    /** Adds the listener and at once tells it the current layers (ALL, then REPLACE). */
    public void addLayerListener(LayerListener l) {
        listeners.addLayerListener(l);
        l.setLayers(new LayerEvent(this, LayerEvent.ALL, getLayers()));
        l.setLayers(new LayerEvent(this, LayerEvent.REPLACE, getMapLayers()));
    }

    public void removeLayerListener(LayerListener l) {
        listeners.removeLayerListener(l);
    }

    /** The handler's own settings (none here); a new Properties when props is null. */
    public Properties getProperties(Properties props) {
        // Returns props unchanged. OpenMap's LayerHandler writes its layers and startUpLayers
        // lists into the properties here.
        return props == null ? new Properties() : props;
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
        listeners.fireLayer(LayerEvent.ALL, layers);
        listeners.fireLayer(LayerEvent.REPLACE, getMapLayers());
    }
}
