/*
 * Describes one nearby place relative to a location. At construction it computes the great-circle
 * distance in kilometers and the initial bearing from the place to the location, rounded to one of
 * eight compass directions, and keeps both as fixed values. A static helper strips accent marks
 * from names.
 */
package com.fendalia.util.gis;

import java.text.Normalizer;

/**
 * Class LocationDistance is a place found near a location, with the
 * distance and direction from the place to the location.
 */
public class LocationDistance implements LocationDistanceInformation
{
    private static final String[] DIRECTIONS_ARR =
                                  { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };

    private final String nameStr;
    private final double distanceKm;
    private final String directionStr;

    /**
     * Creates the distance from a place to a location.
     * @param nameStr the name of the place.
     * @param placeLat the latitude of the place, in degrees.
     * @param placeLon the longitude of the place, in degrees.
     * @param latVal the latitude of the location, in degrees.
     * @param lonVal the longitude of the location, in degrees.
     */
    public LocationDistance(String nameStr, double placeLat, double placeLon,
                                                double latVal, double lonVal)
    {
        this.nameStr = nameStr;
        distanceKm = GisUtils.sphereDist(placeLat,placeLon,latVal,lonVal) / 1000.0;
        //initial great-circle bearing from the place to the location:
        final double lat1 = Math.toRadians(placeLat);
        final double lat2 = Math.toRadians(latVal);
        final double dLon = Math.toRadians(lonVal - placeLon);
        // atan2 gives the bearing in degrees from -180 to 180, measured clockwise from north.
        final double azimuth = Math.toDegrees(Math.atan2(
                            Math.sin(dLon) * Math.cos(lat2), Math.cos(lat1) *
                 Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        // Adding 360 makes the value positive before rounding to the nearest 45-degree sector, and
        // the modulo wraps sector 8 back to "N". A bearing of -90 gives 6, "W". A bearing of 180
        // gives 12 mod 8 = 4, "S". A bearing of 22.6 gives 9 mod 8 = 1, "NE".
        directionStr = DIRECTIONS_ARR[(int)Math.round(
                                      (azimuth + 360.0) / 45.0) % DIRECTIONS_ARR.length];
    }

    /**
     * Returns the name of the place.
     * @return the name of the place.
     */
    public String getName()
    {
        return nameStr;
    }

    /**
     * Returns the distance from the place to the location.
     * @return the distance in kilometers.
     */
    public double getDistanceKm()
    {
        return distanceKm;
    }

    /**
     * Returns the compass direction from the place to the location.
     * @return the direction ("N", "NE", "E", "SE", "S", "SW", "W" or "NW").
     */
    public String getDirectionString()
    {
        return directionStr;
    }

    /**
     * Returns the name with its accents (diacritical marks) removed
     * ("San Jos\u00e9" gives "San Jose").
     * @param nameStr the name.
     * @return the name without accents (null for null).
     */
    public static String getUnaccentedName(String nameStr)
    {
        if(nameStr == null)
            return null;
        // NFD splits each accented letter into its base letter and combining marks, and \p{M}+
        // deletes the marks, so "é" becomes "e".
        return Normalizer.normalize(nameStr,Normalizer.Form.NFD).
                                                    replaceAll("\\p{M}+","");
    }
}
