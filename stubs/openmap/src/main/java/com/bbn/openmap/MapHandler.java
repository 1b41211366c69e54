// Stand-in for OpenMap's com.bbn.openmap.MapHandler: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap;

import com.bbn.openmap.event.OMMouseMode;
import com.bbn.openmap.gui.LayersPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The container of the map components. Adding an object connects it with the members already
 * there: layers go into the LayerHandler (each new layer on top, so the first one added is the
 * bottom), the LayerHandler feeds the MapBean and the LayersPanel, layers send their info lines
 * to the InformationDelegator, and the mouse mode listens on the MapBean.
 */
public class MapHandler {

    private final List<Object> members = new ArrayList<Object>();

    public synchronized void add(Object obj) {
        if (obj == null || members.contains(obj)) {
            return;
        }
        for (Object m : new ArrayList<Object>(members)) {
            connect(obj, m);
            connect(m, obj);
        }
        members.add(obj);
    }

    /** The first member that is an instance of the class, or null. */
    public synchronized Object get(Class<?> type) {
        for (Object m : members) {
            if (type.isInstance(m)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Only these five type pairings are wired, and each pair is tried in both directions as a
     * member is added, whereas OpenMap's MapHandler is a BeanContext that hands every new member
     * to the findAndInit of each member already there, whatever its type.
     */
    private static void connect(Object a, Object b) {
        if (a instanceof LayerHandler && b instanceof MapBean) {
            ((LayerHandler) a).addMapBean((MapBean) b);
        } else if (a instanceof LayerHandler && b instanceof Layer) {
            ((LayerHandler) a).addLayer((Layer) b);
        } else if (a instanceof LayersPanel && b instanceof LayerHandler) {
            ((LayersPanel) a).setLayerHandler((LayerHandler) b);
        } else if (a instanceof Layer && b instanceof InformationDelegator) {
            ((Layer) a).infoDelegator = (InformationDelegator) b;
        } else if (a instanceof OMMouseMode && b instanceof MapBean) {
            ((OMMouseMode) a).setMapBean((MapBean) b);
        }
    }
}
