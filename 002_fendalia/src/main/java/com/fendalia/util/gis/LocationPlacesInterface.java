package com.fendalia.util.gis;

import java.util.List;

/**
 * Interface LocationPlacesInterface is a source of cartographic places
 * (names with locations) used when describing where an event is.
 */
public interface LocationPlacesInterface
{
    /**
     * Returns the places nearest to the location, nearest first.
     * @param latVal the latitude of the location, in degrees.
     * @param lonVal the longitude of the location, in degrees.
     * @param maxCount the most places to return.
     * @return a list of LocationDistanceInformation objects (empty if
     * there are no places).
     */
    public List getNearestPlaces(double latVal, double lonVal, int maxCount);
}
