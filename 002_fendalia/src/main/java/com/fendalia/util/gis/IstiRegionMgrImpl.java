/*
 * Keeps the main regions, both as text and as parsed objects, alongside auxiliary region arrays
 * stored by key, and maintains a combined list used for count, text and name queries. Every change
 * goes through a synchronized method that rebuilds the combined list, so the list always holds the
 * main regions first and then every auxiliary array. Readers synchronize on the same object.
 * checkGenerateRegionName uses the names list to pick an unused numbered name.
 */
package com.fendalia.util.gis;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Class IstiRegionMgrImpl is a region manager without graphics, for
 * programs that have no map.
 */
public class IstiRegionMgrImpl implements IstiRegionMgrIntf
{
    private String regionsTextValueStr = "";
    /**
     * Parsed from regionsTextValueStr, and both are replaced together in setMainRegionsStr.
     */
    private IstiRegion[] mainRegionObjsArr = new IstiRegion[0];
    /**
     * Maps a caller's key to a non-empty region array; Hashtable rejects a null key.
     */
    private final Hashtable auxRegionObjsTable = new Hashtable();
    /**
     * Derived from the two fields above and replaced with a freshly built Vector after each change
     * rather than edited in place, so it must be rebuilt whenever either of them changes.
     */
    private Vector allRegionObjsList = new Vector();

    /**
     * Creates a region manager with no regions.
     */
    public IstiRegionMgrImpl()
    {
    }

    /**
     * Sets the main regions text value (see IstiRegion for the syntax).
     * @param regionsStr the regions text value.
     */
    public synchronized void setMainRegionsStr(String regionsStr)
    {
        // A null text is stored as empty, which parses to no regions.
        regionsTextValueStr = (regionsStr != null) ? regionsStr.trim() : "";
        mainRegionObjsArr = IstiRegion.parseRegions(regionsTextValueStr);
        rebuildAllRegionsList();
    }

    /**
     * Returns the main regions text value.
     * @return the main regions text value.
     */
    public synchronized String getMainRegionsStr()
    {
        return regionsTextValueStr;
    }

    /**
     * Returns the main regions.
     * @return the array of main region objects.
     */
    public synchronized IstiRegion[] getMainRegionObjs()
    {
        return mainRegionObjsArr;
    }

    /**
     * Adds, replaces or (for a null or empty array) removes the auxiliary
     * regions entry for the key.
     * @param keyObj the key object for the entry.
     * @param regionsArr the region objects.
     */
    public synchronized void updateAuxRegionsEntry(Object keyObj,
                                                   IstiRegion[] regionsArr)
    {
        if(regionsArr != null && regionsArr.length > 0)
            auxRegionObjsTable.put(keyObj,regionsArr);
        else if(auxRegionObjsTable.remove(keyObj) == null)
            return;          //entry was not in table; nothing changed
        rebuildAllRegionsList();
    }

    /**
     * Returns the count of the main regions plus all auxiliary regions.
     * @return the count of regions.
     */
    public synchronized int getAllRegionsCount()
    {
        return allRegionObjsList.size();
    }

    /**
     * Returns the text values of the main regions plus all auxiliary
     * regions.
     * @return a Vector of region text-value strings.
     */
    public synchronized Vector getAllRegionStrsList()
    {
        final Vector strsList = new Vector();
        for(int i=0; i<allRegionObjsList.size(); ++i)
        {
            strsList.add(
                  ((IstiRegion)allRegionObjsList.get(i)).getRegionTextValueStr());
        }
        return strsList;
    }

    /**
     * Returns the names of the main regions (first) plus all auxiliary
     * regions.
     * @return a List of region names.
     */
    public synchronized List getAllRegionNamesList()
    {
        final Vector namesList = new Vector();
        for(int i=0; i<allRegionObjsList.size(); ++i)
            namesList.add(((IstiRegion)allRegionObjsList.get(i)).getName());
        return namesList;
    }

    /**
     * Returns the base string with the lowest number (1 to 999) appended
     * that is not used as a region name (ignoring case).  If every number
     * up to 999 is used, the base string with 999 is returned.
     * @param baseNameStr the base string.
     * @return the new name.
     */
    public String checkGenerateRegionName(String baseNameStr)
    {
        if(baseNameStr == null)
            baseNameStr = "";
        final List namesList = getAllRegionNamesList();
        String checkNameStr = baseNameStr + '1';
        // Tries suffixes in order and stops at the first name that no region uses, ignoring case.
        // With names "Region1" and "region2", base "Region" gives "Region3". A null base gives
        // plain numbers such as "1".
        for(int suffixVal=1; suffixVal<=999; ++suffixVal)
        {
            checkNameStr = baseNameStr + suffixVal;
            boolean matchFlag = false;
            for(int i=0; i<namesList.size(); ++i)
            {
                if(checkNameStr.equalsIgnoreCase((String)namesList.get(i)))
                {
                    matchFlag = true;
                    break;
                }
            }
            if(!matchFlag)
                break;
        }
        return checkNameStr;
    }

    /**
     * Rebuilds the list of all regions: main regions first, then the
     * auxiliary regions.
     */
    private void rebuildAllRegionsList()
    {
        // Auxiliary arrays follow the main regions in the Hashtable's iteration order, which need
        // not match the order they were added.
        final Vector listObj = new Vector(Arrays.asList(mainRegionObjsArr));
        final Iterator iterObj = auxRegionObjsTable.values().iterator();
        while(iterObj.hasNext())
            listObj.addAll(Arrays.asList((IstiRegion[])iterObj.next()));
        allRegionObjsList = listObj;
    }
}
