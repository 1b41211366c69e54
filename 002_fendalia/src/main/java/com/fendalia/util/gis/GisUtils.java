/*
 * Computes great-circle distances on a sphere of mean earth radius; circle regions and
 * nearby-place lookups both measure with it.
 */
package com.fendalia.util.gis;

/**
 * Class GisUtils contains static geographic helper methods.
 */
public class GisUtils
{
    /** Mean earth radius, in meters. */
    public static final double EARTH_RADIUS_METERS = 6371000.0;

    private GisUtils()
    {
    }

    /**
     * Returns the great-circle distance between two points on a spherical
     * earth (haversine formula).
     * @param lat1 latitude of the first point, in degrees.
     * @param lon1 longitude of the first point, in degrees.
     * @param lat2 latitude of the second point, in degrees.
     * @param lon2 longitude of the second point, in degrees.
     * @return the distance in meters.
     */
    public static double sphereDist(double lat1, double lon1,
                                    double lat2, double lon2)
    {
        final double sinHalfDLat = Math.sin(Math.toRadians(lat2 - lat1) / 2.0);
        final double sinHalfDLon = Math.sin(Math.toRadians(lon2 - lon1) / 2.0);
        // Here a is the squared sine of half the central angle, so atan2 yields half that angle.
        // For (0,0) to (0,1), a is about 7.6e-5 and the result is about 111195 meters.
        final double a = sinHalfDLat * sinHalfDLat +
                   Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                                                      sinHalfDLon * sinHalfDLon;
        return 2.0 * EARTH_RADIUS_METERS *
                              Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
    }
}
