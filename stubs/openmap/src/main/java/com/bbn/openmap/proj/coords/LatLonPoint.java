// Stand-in for OpenMap's com.bbn.openmap.proj.coords.LatLonPoint: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.proj.coords;

import java.awt.geom.Point2D;

/**
 * A point on the earth in decimal degrees. As a Point2D, x is the longitude and y the latitude.
 * Distances and azimuths are great-circle values on a sphere, in radians.
 */
public abstract class LatLonPoint extends Point2D {

    public abstract double getLatitude();

    public abstract double getLongitude();

    public abstract void setLatLon(double lat, double lon);

    public double getX() {
        return getLongitude();
    }

    public double getY() {
        return getLatitude();
    }

    public void setLocation(double x, double y) {
        setLatLon(y, x);
    }

    /**
     * Great-circle distance to another point, in radians (haversine formula). This overload is
     * chosen over Point2D.distance(Point2D) whenever the argument is a LatLonPoint.
     */
    public double distance(LatLonPoint p) {
        double lat1 = Math.toRadians(getLatitude());
        double lat2 = Math.toRadians(p.getLatitude());
        double dlat = lat2 - lat1;
        double dlon = Math.toRadians(p.getLongitude() - getLongitude());
        double a = Math.sin(dlat / 2) * Math.sin(dlat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dlon / 2) * Math.sin(dlon / 2);
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(Math.max(0, 1 - a)));
    }

    /** Initial bearing towards another point, in radians clockwise from north. */
    public double azimuth(LatLonPoint p) {
        double lat1 = Math.toRadians(getLatitude());
        double lat2 = Math.toRadians(p.getLatitude());
        double dlon = Math.toRadians(p.getLongitude() - getLongitude());
        double y = Math.sin(dlon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dlon);
        return Math.atan2(y, x);
    }

    /**
     * The point reached by going the given great-circle distance (radians) along the given
     * azimuth (radians clockwise from north).
     */
    public LatLonPoint getPoint(double dist, double az) {
        double lat1 = Math.toRadians(getLatitude());
        double lon1 = Math.toRadians(getLongitude());
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(dist) + Math.cos(lat1) * Math.sin(dist) * Math.cos(az));
        double lon2 = lon1 + Math.atan2(Math.sin(az) * Math.sin(dist) * Math.cos(lat1),
                Math.cos(dist) - Math.sin(lat1) * Math.sin(lat2));
        return new LatLonPoint.Double(Math.toDegrees(lat2), normalizeLongitude(Math.toDegrees(lon2)));
    }

    /** Brings a longitude into [-180, 180). */
    public static double normalizeLongitude(double lon) {
        lon = (lon + 180) % 360;
        if (lon < 0) {
            lon += 360;
        }
        return lon - 180;
    }

    public String toString() {
        return getClass().getSimpleName() + "[lat=" + getLatitude() + ",lon=" + getLongitude() + "]";
    }

    /** A LatLonPoint held in doubles. */
    public static class Double extends LatLonPoint {
        protected double lat;
        protected double lon;

        public Double(double lat, double lon) {
            setLatLon(lat, lon);
        }

        public double getLatitude() {
            return lat;
        }

        public double getLongitude() {
            return lon;
        }

        public void setLatLon(double lat, double lon) {
            // Stores the values as given, while OpenMap's LatLonPoint.Double clamps the latitude
            // to ±90 and wraps the longitude when it sets them.
            this.lat = lat;
            this.lon = lon;
        }
    }
}
