package com.fendalia.util.gis;

/**
 * Interface LocationDistanceInformation is a read-only view of a place
 * found near a location.
 */
public interface LocationDistanceInformation
{
    /**
     * Returns the name of the place.
     * @return the name of the place.
     */
    public String getName();

    /**
     * Returns the distance from the place to the location.
     * @return the distance in kilometers.
     */
    public double getDistanceKm();

    /**
     * Returns the compass direction from the place to the location.
     * @return the direction ("N", "NE", "E", "SE", "S", "SW", "W" or "NW").
     */
    public String getDirectionString();
}
