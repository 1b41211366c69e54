// Stand-in for OpenMap's com.bbn.openmap.event.LayerEvent: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.event;

import com.bbn.openmap.Layer;

import java.util.EventObject;

/**
 * A change of a LayerHandler's layers. REPLACE (402) carries the layers the map shows now (the
 * visible ones, top first); ALL (403) carries every layer, shown or not, for menus and lists.
 */
public class LayerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public static final int ADD = 400;
    public static final int REMOVE = 401;
    public static final int REPLACE = 402;
    public static final int ALL = 403;

    private final int type;
    private final transient Layer[] layers;

    public LayerEvent(Object source, int type, Layer[] layers) {
        super(source);
        this.type = type;
        this.layers = layers == null ? new Layer[0] : layers;
    }

    public int getType() {
        return type;
    }

    /** The layers, top first. */
    public Layer[] getLayers() {
        return layers;
    }
}
