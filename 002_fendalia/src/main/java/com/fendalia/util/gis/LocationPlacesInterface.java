package com.fendalia.util.gis;

/**
 * Interface LocationPlacesInterface is a source of cartographic places
 * (names with locations) used when describing where an event is.
 */
public interface LocationPlacesInterface
{
}
