/*
 * Holds several values per key in two views kept in step: keyMap maps a key to its entries in the
 * order they were added, and entriesList holds every entry across all keys in the order they were
 * added. Adding and removing update both views. 'removeOldEntries()' walks entriesList from the
 * front and removes each entry through 'removeEntry()', so keyMap shrinks with it. Every public
 * method locks the table.
 */
package com.fendalia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Table holding several values per key, each entry time-stamped when it
 * is added, so that old entries can be removed oldest-first (see
 * 'removeOldEntries()').
 */
public class KeyedTreeTable
{
    /** Map of key to list of Entry objects for the key. */
    protected final Map keyMap = new HashMap();
    /** All Entry objects, oldest first. */
    protected final LinkedList entriesList = new LinkedList();
    /** True if a value may be held only once per key. */
    protected final boolean noDuplicatesFlag;

    /**
     * Creates a table.
     * @param noDuplicatesFlag true if a value may be held only once per key
     * (an 'addEntry()' of an existing key/value pair is refused).
     */
    public KeyedTreeTable(boolean noDuplicatesFlag)
    {
        this.noDuplicatesFlag = noDuplicatesFlag;
    }

    /**
     * Adds an entry, time-stamped with the current time.
     * @param key the key.
     * @param value the value.
     * @return true if added; false if the key/value pair is already present
     * and duplicates are not allowed.
     */
    public synchronized boolean addEntry(Object key, Object value)
    {
        List listObj = (List)keyMap.get(key);
        // A new key gets a fresh list, and no duplicate check is needed because nothing is stored
        // under it yet.
        if(listObj == null)
            keyMap.put(key,(listObj=new ArrayList()));
        else if(noDuplicatesFlag && findEntry(listObj,value) != null)
            return false;
        // The same Entry object goes into both structures. Entry does not override equals, so the
        // later remove() calls match this exact object and not another entry with equal key and
        // value.
        final Entry entryObj = new Entry(key,value,System.currentTimeMillis());
        listObj.add(entryObj);
        entriesList.add(entryObj);
        return true;
    }

    /**
     * Removes an entry.
     * @param key the key.
     * @param value the value.
     * @return true if the entry was found and removed; false if not.
     */
    public synchronized boolean removeEntry(Object key, Object value)
    {
        final List listObj = (List)keyMap.get(key);
        final Entry entryObj;
        // When duplicates are allowed and a value appears more than once under the key, findEntry
        // returns the first match, which is the oldest one.
        if(listObj == null || (entryObj=findEntry(listObj,value)) == null)
            return false;
        listObj.remove(entryObj);
        // Empty lists are dropped, so keyMap holds only keys that still have values, and
        // 'getValues()' returns null for them rather than an empty iterator.
        if(listObj.isEmpty())
            keyMap.remove(key);
        entriesList.remove(entryObj);
        return true;
    }

    /**
     * Returns the values for the given key, in the order they were added.
     * The iterator is over a copy, so entries may be removed while it is in
     * use.
     * @param key the key.
     * @return an iterator over the values, or null if there are none.
     */
    public synchronized Iterator getValues(Object key)
    {
        final List listObj = (List)keyMap.get(key);
        if(listObj == null)
            return null;
        // The values are copied under the lock, so the iterator reflects the table at call time
        // and is unaffected by later adds or removes.
        final List valuesList = new ArrayList(listObj.size());
        final Iterator iterObj = listObj.iterator();
        while(iterObj.hasNext())
            valuesList.add(((Entry)iterObj.next()).value);
        return valuesList.iterator();
    }

    /**
     * Removes entries added before the given time, oldest first, checking
     * at most the given number of entries.
     * @param cutoffTimeMs entries added before this time (milliseconds
     * since 1/1/1970) are removed.
     * @param maxCount the maximum number of entries to check.
     * @param returnValuesFlag true to return the removed values; false to
     * return null.
     * @return an iterator over the removed values, or null if none were
     * removed (or if 'returnValuesFlag' is false).
     */
    public synchronized Iterator removeOldEntries(long cutoffTimeMs, int maxCount,
                                                          boolean returnValuesFlag)
    {
        final List removedList = new ArrayList();
        Entry entryObj;
        // maxCount caps the work done per call; a maxCount of 0 or less checks nothing and returns
        // null. Example: with a cutoff of 1000 and entries stamped 900, 950 and 1200, a maxCount
        // of 5 removes two entries and stops at 1200, while a maxCount of 1 removes only the entry
        // stamped 900.
        for(int i=0; i<maxCount && !entriesList.isEmpty(); ++i)
        {
            // Entries are appended with the current time, so the front of the list is the oldest;
            // the first entry that is not older than the cutoff ends the scan.
            if((entryObj=(Entry)entriesList.getFirst()).timeMs >= cutoffTimeMs)
                break;      //entries are in time order; no older ones left
            // removeEntry takes the first entry with an equal value under this key. That entry is
            // the oldest such entry, which is this head entry, so both views lose the same object.
            // The nested call re-enters the lock this thread already holds.
            removeEntry(entryObj.key,entryObj.value);
            removedList.add(entryObj.value);
        }
        return (returnValuesFlag && !removedList.isEmpty()) ?
                                                    removedList.iterator() : null;
    }

    /**
     * Returns the entry with the given value from the given list.
     * @param listObj the list of Entry objects.
     * @param value the value (compared with 'equals()').
     * @return the first matching entry, or null if none.
     */
    private static Entry findEntry(List listObj, Object value)
    {
        final Iterator iterObj = listObj.iterator();
        Entry entryObj;
        while(iterObj.hasNext())
        {
            entryObj = (Entry)iterObj.next();
            // The null-safe test lets a null value be stored and then found again.
            if(entryObj.value == null ? value == null : entryObj.value.equals(value))
                return entryObj;
        }
        return null;
    }

    /**
     * One key/value entry with the time it was added.
     */
    protected static class Entry
    {
        /** The key. */
        public final Object key;
        /** The value. */
        public final Object value;
        /** The time the entry was added (milliseconds since 1/1/1970). */
        public final long timeMs;

        /**
         * Creates an entry.
         * @param key the key.
         * @param value the value.
         * @param timeMs the time the entry was added.
         */
        public Entry(Object key, Object value, long timeMs)
        {
            this.key = key;
            this.value = value;
            this.timeMs = timeMs;
        }
    }
}
