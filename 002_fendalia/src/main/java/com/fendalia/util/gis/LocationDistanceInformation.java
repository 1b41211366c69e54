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
}
