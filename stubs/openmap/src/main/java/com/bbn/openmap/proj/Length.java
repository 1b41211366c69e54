// Stand-in for OpenMap's com.bbn.openmap.proj.Length: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.proj;

/**
 * A unit of length on the earth's surface, convertible to and from great-circle radians
 * (on a sphere of mean radius 6371.0088 km).
 */
public class Length {

    /** Mean earth radius in kilometres. */
    private static final double EARTH_RADIUS_KM = 6371.0088;

    /**
     * OpenMap builds these units on the WGS84 equatorial radius, 6378.137 km, so lengths from this
     * stub come out about 0.1% shorter.
     */
    public static final Length KM = new Length(EARTH_RADIUS_KM);
    public static final Length METER = new Length(EARTH_RADIUS_KM * 1000);
    public static final Length DECIMAL_DEGREE = new Length(180.0 / Math.PI);

    /** How many of this unit make one radian. */
    private final double unitsPerRadian;

    private Length(double unitsPerRadian) {
        this.unitsPerRadian = unitsPerRadian;
    }

    /** Converts a distance in radians into this unit. */
    public float fromRadians(double radians) {
        return (float) (radians * unitsPerRadian);
    }

    /** Converts a distance in this unit into radians. */
    public double toRadians(double value) {
        return value / unitsPerRadian;
    }
}
