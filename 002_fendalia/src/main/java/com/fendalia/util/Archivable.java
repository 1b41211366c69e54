package com.fendalia.util;

import java.util.Date;

/**
 * Interface for objects that can be written to an archive as a string and
 * rebuilt from it later.  Implementing classes also provide a constructor
 * taking (String dataStr, Archivable.Marker markerObj) that rebuilds the
 * object from the string returned by 'toArchivedForm()'.
 */
public interface Archivable
{
    /**
     * Returns the date used to file the object in the archive.
     * @return the archive date for the object.
     */
    public Date getArchiveDate();

    /**
     * Returns the object in a string form that can be archived and later
     * passed to the (String, Marker) constructor of the class.
     * @return the archivable string form of the object.
     */
    public String toArchivedForm();

    /**
     * Marker type used as the second parameter of archive constructors,
     * so they are told apart from other (String) constructors.
     */
    public static class Marker
    {
    }
}
