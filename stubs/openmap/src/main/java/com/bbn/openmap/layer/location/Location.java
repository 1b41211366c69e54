// Stand-in for OpenMap's com.bbn.openmap.layer.location.Location: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.layer.location;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Shape;

/**
 * A named place: a marker graphic at the lat/lon and a text label beside it. The marker is
 * drawn when the location's showLocation flag or its handler's showLocations is on, the label
 * when showName or the handler's showNames is on. distance() is the marker's pixel distance.
 */
public class Location extends OMGraphic {

    public static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 10);

    public float lat;
    public float lon;
    protected String name;
    protected OMGraphic location;
    protected OMText label;
    protected LocationHandler handler;
    protected boolean showName = true;
    protected boolean showLocation = true;

    /** @param marker the marker graphic, or null for a 4x4 pixel square */
    public Location(float lat, float lon, String name, OMGraphic marker) {
        this.lat = lat;
        this.lon = lon;
        this.name = name;
        location = marker != null ? marker : new OMRect(lat, lon, -2, -2, 2, 2);
        label = new OMText(lat, lon, 6f, 4f, name, DEFAULT_FONT, OMText.JUSTIFY_LEFT);
        label.setLinePaint(Color.black);
    }

    public String getName() {
        return name;
    }

    public OMText getLabel() {
        return label;
    }

    public OMGraphic getLocationMarker() {
        return location;
    }

    public void setLocationHandler(LocationHandler handler) {
        this.handler = handler;
    }

    public LocationHandler getLocationHandler() {
        return handler;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    public boolean isShowName() {
        return showName;
    }

    public void setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
    }

    public boolean isShowLocation() {
        return showLocation;
    }

    public void setLocationPaint(Paint paint) {
        location.setLinePaint(paint);
    }

    public void setLocationFillPaint(Paint paint) {
        location.setFillPaint(paint);
    }

    public boolean generate(Projection proj) {
        label.generate(proj);
        boolean ok = location.generate(proj);
        shape = ok ? location.getShape() : null;
        return ok;
    }

    protected Shape createShape(Projection proj) {
        return location.getShape();
    }

    public void render(Graphics g) {
        if (!visible) {
            return;
        }
        if (showLocation || (handler != null && handler.isShowLocations())) {
            location.render(g);
        }
        if (showName || (handler != null && handler.isShowNames())) {
            label.render(g);
        }
    }

    /** Pixel distance to the marker: 0 inside it. */
    public float distance(double x, double y) {
        Shape s = location.getShape();
        if (s == null || !visible) {
            return Float.POSITIVE_INFINITY;
        }
        return s.contains(x, y) ? 0f : location.distance(x, y);
    }
}
