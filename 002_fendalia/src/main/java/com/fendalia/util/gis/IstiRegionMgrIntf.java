package com.fendalia.util.gis;

import java.util.List;
import java.util.Vector;

/**
 * Interface IstiRegionMgrIntf is a region manager: it holds the "main"
 * regions text value plus auxiliary (for example per-recipient) region
 * arrays, and answers naming queries about all of them.
 */
public interface IstiRegionMgrIntf
{
    /**
     * Sets the main regions text value (see IstiRegion for the syntax).
     * @param regionsStr the regions text value.
     */
    public void setMainRegionsStr(String regionsStr);

    /**
     * Returns the main regions text value.
     * @return the main regions text value.
     */
    public String getMainRegionsStr();

    /**
     * Returns the main regions.
     * @return the array of main region objects.
     */
    public IstiRegion[] getMainRegionObjs();

    /**
     * Adds, replaces or (for a null or empty array) removes the auxiliary
     * regions entry for the key.
     * @param keyObj the key object for the entry.
     * @param regionsArr the region objects.
     */
    public void updateAuxRegionsEntry(Object keyObj, IstiRegion[] regionsArr);

    /**
     * Returns the count of the main regions plus all auxiliary regions.
     * @return the count of regions.
     */
    public int getAllRegionsCount();

    /**
     * Returns the text values of the main regions plus all auxiliary
     * regions.
     * @return a Vector of region text-value strings.
     */
    public Vector getAllRegionStrsList();

    /**
     * Returns the names of the main regions (first) plus all auxiliary
     * regions.
     * @return a List of region names.
     */
    public List getAllRegionNamesList();

    /**
     * Returns the base string with the lowest number (1 to 999) appended
     * that is not used as a region name (ignoring case).
     * @param baseNameStr the base string.
     * @return the new name.
     */
    public String checkGenerateRegionName(String baseNameStr);
}
