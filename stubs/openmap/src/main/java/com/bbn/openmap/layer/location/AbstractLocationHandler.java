// Stand-in for OpenMap's com.bbn.openmap.layer.location.AbstractLocationHandler: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.layer.location;

import com.bbn.openmap.layer.util.LayerUtils;
import com.bbn.openmap.util.PropUtils;

import java.awt.Color;
import java.util.Properties;

/**
 * Common part of the location handlers: the layer, and the properties "showNames" (default
 * false), "showLocations" (default true), "locationColor" (default red) and "nameColor"
 * (default black), colours as hex ARGB.
 */
public abstract class AbstractLocationHandler implements LocationHandler {

    public static final String ShowNamesProperty = "showNames";
    public static final String ShowLocationsProperty = "showLocations";
    public static final String LocationColorProperty = "locationColor";
    public static final String NameColorProperty = "nameColor";

    protected String propertyPrefix;
    private LocationLayer layer;
    private boolean showNames = false;
    private boolean showLocations = true;
    private Color locationColor = Color.red;
    private Color nameColor = Color.black;

    public AbstractLocationHandler() {
    }

    public void setLayer(LocationLayer layer) {
        this.layer = layer;
    }

    public LocationLayer getLayer() {
        return layer;
    }

    public boolean isShowNames() {
        return showNames;
    }

    public void setShowNames(boolean showNames) {
        this.showNames = showNames;
    }

    public boolean isShowLocations() {
        return showLocations;
    }

    public void setShowLocations(boolean showLocations) {
        this.showLocations = showLocations;
    }

    public Color getLocationColor() {
        return locationColor;
    }

    public void setLocationColor(Color c) {
        locationColor = c;
    }

    public Color getNameColor() {
        return nameColor;
    }

    public void setNameColor(Color c) {
        nameColor = c;
    }

    public void reloadData() {
    }

    public void setProperties(Properties props) {
        setProperties(getPropertyPrefix(), props);
    }

    public void setProperties(String prefix, Properties props) {
        setPropertyPrefix(prefix);
        String p = PropUtils.getScopedPropertyPrefix(prefix);
        showNames = LayerUtils.booleanFromProperties(props, p + ShowNamesProperty, showNames);
        showLocations = LayerUtils.booleanFromProperties(props, p + ShowLocationsProperty, showLocations);
        locationColor = (Color) LayerUtils.parseColorFromProperties(props, p + LocationColorProperty, locationColor);
        nameColor = (Color) LayerUtils.parseColorFromProperties(props, p + NameColorProperty, nameColor);
    }

    public Properties getProperties(Properties props) {
        if (props == null) {
            props = new Properties();
        }
        String p = PropUtils.getScopedPropertyPrefix(this);
        props.setProperty(p + "class", getClass().getName());
        props.setProperty(p + ShowNamesProperty, String.valueOf(showNames));
        props.setProperty(p + ShowLocationsProperty, String.valueOf(showLocations));
        props.setProperty(p + LocationColorProperty, Integer.toHexString(locationColor.getRGB()));
        props.setProperty(p + NameColorProperty, Integer.toHexString(nameColor.getRGB()));
        return props;
    }

    public Properties getPropertyInfo(Properties list) {
        if (list == null) {
            list = new Properties();
        }
        list.setProperty(ShowNamesProperty, "Show the names of the locations");
        list.setProperty(ShowLocationsProperty, "Show the location markers");
        list.setProperty(LocationColorProperty, "Colour of the location markers");
        list.setProperty(NameColorProperty, "Colour of the names");
        return list;
    }

    public void setPropertyPrefix(String prefix) {
        propertyPrefix = prefix;
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }
}
