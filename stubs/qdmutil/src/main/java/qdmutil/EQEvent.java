// Stand-in for the QDM duplicate-merge library's qdmutil.EQEvent: written for this project from its callers; not the QDM library.
package qdmutil;

import java.util.Date;

/**
 * An earthquake solution as seen by the duplicate-merge logic: its key, its
 * source network and the values that are compared.
 */
public interface EQEvent
{
    /**
     * Returns the event-ID key (source code + event ID), unique per solution.
     * @return the event-ID key.
     */
    String getEventIDKey();

    /**
     * Returns the source network code (e.g. "CI").
     * @return the source network code.
     */
    String getDataSource();

    /**
     * Returns the origin time.
     * @return the origin time, or null if none.
     */
    Date getTime();

    /**
     * Returns the latitude in decimal degrees.
     * @return the latitude.
     */
    double getLatitude();

    /**
     * Returns the longitude in decimal degrees.
     * @return the longitude.
     */
    double getLongitude();

    /**
     * Returns the magnitude.
     * @return the magnitude, or null if none.
     */
    Double getMagnitudeObj();

    /**
     * Returns true if a "trump" message marked this solution as the one to
     * prefer over any duplicate.
     * @return true if this solution trumps its duplicates.
     */
    boolean isTrump();
}
