// Stand-in for OpenMap's com.bbn.openmap.gui.BasicMapPanel: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.gui;

import com.bbn.openmap.BufferedMapBean;
import com.bbn.openmap.InformationDelegator;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.event.OMMouseMode;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * The map panel: a MapBean in the centre and the InformationDelegator's status line below it,
 * with the components named in openmap.properties (format: see PropertyHandler) created by
 * class name and put into the MapHandler.
 */
public class BasicMapPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final MapHandler mapHandler = new MapHandler();
    private final MapBean mapBean = new BufferedMapBean();

    public BasicMapPanel(PropertyHandler propertyHandler) {
        super(new BorderLayout());
        Properties props = propertyHandler.getProperties();

        mapBean.setBackground(new Color(Integer.parseInt(props.getProperty("openmap.BackgroundColor", "C0E0F0").trim(), 16)));
        mapBean.setCenter(new LatLonPoint.Double(
                Double.parseDouble(props.getProperty("openmap.Latitude", "0").trim()),
                Double.parseDouble(props.getProperty("openmap.Longitude", "0").trim())));
        mapBean.setScale(Float.parseFloat(props.getProperty("openmap.Scale", "20000000").trim()));
        add(mapBean, BorderLayout.CENTER);
        mapHandler.add(mapBean);

        String names = props.getProperty("openmap.components", "").trim();
        for (String name : names.isEmpty() ? new String[0] : names.split("\\s+")) {
            String className = props.getProperty(name + ".class");
            if (className == null) {
                System.err.println("BasicMapPanel: no " + name + ".class in openmap properties");
                continue;
            }
            Object component;
            try {
                component = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            } catch (Exception | LinkageError e) {
                System.err.println("BasicMapPanel: cannot create " + name + " (" + className + "): " + e);
                continue;
            }
            if (component instanceof Component) {
                ((Component) component).setName(name);
            }
            mapHandler.add(component);
            if (component instanceof InformationDelegator) {
                add((Component) component, BorderLayout.SOUTH);
            }
        }
        if (mapHandler.get(LayerHandler.class) == null) {
            mapHandler.add(new LayerHandler());
        }
        if (mapHandler.get(OMMouseMode.class) == null) {
            mapHandler.add(new OMMouseMode());
        }
    }

    public MapBean getMapBean() {
        return mapBean;
    }

    public MapHandler getMapHandler() {
        return mapHandler;
    }

    /** The first component of the MapHandler that is of the given type, or null. */
    public Object getMapComponentByType(Class<?> type) {
        return mapHandler.get(type);
    }
}
