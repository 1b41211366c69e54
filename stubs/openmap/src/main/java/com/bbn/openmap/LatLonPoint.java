// Stand-in for OpenMap's com.bbn.openmap.LatLonPoint: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap;

/**
 * A point on the earth in float decimal degrees (the older OpenMap point type; the
 * double-valued one is com.bbn.openmap.proj.coords.LatLonPoint). Equal when both values are.
 */
public class LatLonPoint {

    protected float lat;
    protected float lon;

    public LatLonPoint() {
    }

    public LatLonPoint(float lat, float lon) {
        setLatLon(lat, lon);
    }

    public LatLonPoint(double lat, double lon) {
        setLatLon((float) lat, (float) lon);
    }

    public float getLatitude() {
        return lat;
    }

    public float getLongitude() {
        return lon;
    }

    /**
     * Stores both values exactly as given. OpenMap's LatLonPoint instead clamps the latitude to
     * ±90 and wraps the longitude into the -180..180 range.
     */
    public void setLatLon(float lat, float lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public boolean equals(Object o) {
        if (!(o instanceof LatLonPoint)) {
            return false;
        }
        LatLonPoint p = (LatLonPoint) o;
        return p.lat == lat && p.lon == lon;
    }

    public int hashCode() {
        return Float.floatToIntBits(lat) * 31 + Float.floatToIntBits(lon);
    }

    public String toString() {
        return "LatLonPoint[lat=" + lat + ",lon=" + lon + "]";
    }
}
