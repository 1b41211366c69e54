// Stand-in for OpenMap's com.bbn.openmap.proj.Mercator: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * An immutable spherical Mercator view. A scale of 1:N means N metres on the ground per metre on
 * the screen, with {@link #PIXELS_PER_METER} screen pixels per metre.
 */
public class Mercator implements Projection {

    public static final double PIXELS_PER_METER = 3272.0;
    public static final double EARTH_RADIUS_METERS = 6378137.0;
    private static final double MAX_LAT = 85.0;

    private final double centerLat;
    private final double centerLon;
    private final float scale;
    private final int width;
    private final int height;
    /** Earth radius in pixels at this scale. */
    private final double radius;
    /** Mercator y (in radius units) of the center. */
    private final double centerY;

    public Mercator(double centerLat, double centerLon, float scale, int width, int height) {
        this.centerLat = Math.max(-MAX_LAT, Math.min(MAX_LAT, centerLat));
        this.centerLon = LatLonPoint.normalizeLongitude(centerLon);
        this.scale = scale;
        this.width = width;
        this.height = height;
        this.radius = EARTH_RADIUS_METERS * PIXELS_PER_METER / scale;
        this.centerY = mercY(this.centerLat);
    }

    private static double mercY(double lat) {
        lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getScale() {
        return scale;
    }

    public LatLonPoint getCenter() {
        return new LatLonPoint.Double(centerLat, centerLon);
    }

    public LatLonPoint getUpperLeft() {
        return inverse(0, 0);
    }

    public LatLonPoint getLowerRight() {
        return inverse(width, height);
    }

    public Point2D forward(double lat, double lon) {
        double dlon = LatLonPoint.normalizeLongitude(lon - centerLon);
        double x = width / 2.0 + radius * Math.toRadians(dlon);
        double y = height / 2.0 - radius * (mercY(lat) - centerY);
        return new Point2D.Double(x, y);
    }

    public LatLonPoint inverse(double x, double y) {
        double lon = centerLon + Math.toDegrees((x - width / 2.0) / radius);
        double my = centerY - (y - height / 2.0) / radius;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(my)) - Math.PI / 2);
        return new LatLonPoint.Double(lat, LatLonPoint.normalizeLongitude(lon));
    }

    public com.bbn.openmap.LatLonPoint inverse(Point p) {
        LatLonPoint ll = inverse(p.getX(), p.getY());
        return new com.bbn.openmap.LatLonPoint((float) ll.getLatitude(), (float) ll.getLongitude());
    }

    public Projection makeClone() {
        return new Mercator(centerLat, centerLon, scale, width, height);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Mercator)) {
            return false;
        }
        Mercator m = (Mercator) o;
        return m.centerLat == centerLat && m.centerLon == centerLon && m.scale == scale
                && m.width == width && m.height == height;
    }

    public int hashCode() {
        return java.util.Objects.hash(centerLat, centerLon, scale, width, height);
    }
}
