/*
 * Keeps a Hashtable's key/value storage but records key order in the parallel Vector keysVec, so
 * every method that adds or removes a key updates both the table and keysVec. put appends only new
 * keys, remove and clear drop them, and the two putSort methods insert a key at a computed
 * position instead of at the end. The enumeration, view and position methods walk keysVec and
 * fetch each value with super.get, returning copies so later changes to the table do not show
 * through. All public methods synchronize on the table, as Hashtable's own methods do.
 */
package com.fendalia.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A Hashtable that remembers the order in which its keys were added
 * (first-in, first-out).  The enumerations and collection views return the
 * entries in that order.  The collection views are snapshots taken when
 * the view method is called.  Putting a value for a key that is already
 * present replaces the value and keeps the position of the key.
 */
public class FifoHashtable extends Hashtable
{
    /** Keys of the table in insertion order. */
    protected final Vector keysVec = new Vector();

    /**
     * Creates an empty table.
     */
    public FifoHashtable()
    {
    }

    /**
     * Puts the key/value pair into the table.  A new key is added at the
     * end of the order; an existing key keeps its position.
     * @param key the key.
     * @param value the value.
     * @return the previous value for the key, or null if none.
     */
    public synchronized Object put(Object key, Object value)
    {
        // Hashtable rejects null values with a NullPointerException, so a null previous value can
        // only mean the key was new; only then is it appended, which keeps keysVec free of
        // duplicates and a replaced key at its old position.
        final Object oldObj = super.put(key,value);
        if(oldObj == null)
            keysVec.add(key);
        return oldObj;
    }

    /**
     * Removes the key (and its value) from the table.
     * @param key the key.
     * @return the removed value, or null if the key was not found.
     */
    public synchronized Object remove(Object key)
    {
        // A non-null result proves the key was present (values are never null), so keysVec is
        // touched only then; removing an absent key leaves the order unchanged.
        final Object oldObj = super.remove(key);
        if(oldObj != null)
            keysVec.remove(key);
        return oldObj;
    }

    /**
     * Removes all entries from the table.
     */
    public synchronized void clear()
    {
        // Both stores are emptied together so that keysVec never names a key the table no longer
        // holds.
        super.clear();
        keysVec.clear();
    }

    /**
     * Returns an enumeration of the keys, in order.
     * @return an enumeration of the keys.
     */
    public synchronized Enumeration keys()
    {
        // Enumerates a copy of keysVec, so putting or removing keys while enumerating does not
        // disturb the enumeration.
        return getKeysVector().elements();
    }

    /**
     * Returns an enumeration of the values, in order.
     * @return an enumeration of the values.
     */
    public synchronized Enumeration elements()
    {
        return getValuesVector().elements();
    }

    /**
     * Returns a (snapshot) set of the keys, in order.
     * @return a set of the keys.
     */
    public synchronized Set keySet()
    {
        // Built from a fresh LinkedHashMap copy, so the set keeps insertion order, and the
        // unmodifiable wrapper rejects writes that could never reach the table anyway.
        return Collections.unmodifiableSet(toLinkedMap().keySet());
    }

    /**
     * Returns a (snapshot) set of the entries, in order.
     * @return a set of 'Map.Entry' objects.
     */
    public synchronized Set entrySet()
    {
        return Collections.unmodifiableSet(toLinkedMap().entrySet());
    }

    /**
     * Returns a (snapshot) collection of the values, in order.
     * @return a collection of the values.
     */
    public synchronized Collection values()
    {
        // The values list is a new Vector, so it shares nothing with the table after it is
        // returned.
        return Collections.unmodifiableList(getValuesVector());
    }

    /**
     * Returns a copy of the keys, in order.
     * @return a new Vector of the keys.
     */
    public synchronized Vector getKeysVector()
    {
        return new Vector(keysVec);
    }

    /**
     * Returns a copy of the values, in order.
     * @return a new Vector of the values.
     */
    public synchronized Vector getValuesVector()
    {
        // Sized to the key count; each value is fetched in key order, so position i here matches
        // position i of getKeysVector().
        final Vector vec = new Vector(keysVec.size());
        final Iterator iterObj = keysVec.iterator();
        while(iterObj.hasNext())
            vec.add(super.get(iterObj.next()));
        return vec;
    }

    /**
     * Returns the value at the given position in the order.
     * @param index the position.
     * @return the value at the position.
     * @throws ArrayIndexOutOfBoundsException if the index is out of range.
     */
    public synchronized Object elementAt(int index)
    {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
        // size()-1, before any table lookup happens.
        return super.get(keysVec.elementAt(index));
    }

    /**
     * Returns the position of the given value in the order.
     * @param value the value to look for (compared with 'equals()').
     * @return the position of the first matching value, or -1 if none.
     */
    public synchronized int indexOf(Object value)
    {
        final int len = keysVec.size();
        for(int i=0; i<len; ++i)
        {
            // Calls equals on the stored value, which is never null, so a null argument simply
            // finds no match and the method returns -1.
            if(super.get(keysVec.elementAt(i)).equals(value))
                return i;
        }
        return -1;
    }

    /**
     * Puts the key/value pair into the table at the position that keeps the
     * keys sorted by the given comparator.  An existing entry for the key
     * is removed first.  The new entry goes after any entries with an
     * equal key.
     * @param key the key.
     * @param value the value.
     * @param ascendingFlag true for ascending order; false for descending.
     * @param keyComp the comparator for the keys.
     */
    public synchronized void putSort(Object key, Object value,
                                     boolean ascendingFlag, Comparator keyComp)
    {
        // Removing first drops any old position of the key, so the scan below sees only the other
        // keys and the key cannot appear twice in keysVec.
        remove(key);
        final int len = keysVec.size();
        int pos = 0;
        // Advances past every key the new key does not go before and stops at the first one it
        // does. For example, ascending keys 1, 3, 5 and new key 3 give compare results positive,
        // zero, negative, so pos stops at 2 and the order becomes 1, 3, 3, 5, placing the new key
        // after the equal one.
        while(pos < len && !isBefore(keyComp.compare(key,
                                 keysVec.elementAt(pos)),ascendingFlag))
        {
            ++pos;
        }
        // super.put is used instead of this.put, because this.put would append the key to the end
        // of keysVec as well as the insert below.
        super.put(key,value);
        keysVec.add(pos,key);
    }

    /**
     * Puts the key/value pair into the table at the position that keeps the
     * values sorted by their natural order (the values must be
     * 'Comparable').  An existing entry for the key is removed first.  The
     * new entry goes after any entries with an equal value.
     * @param key the key.
     * @param value the value.
     * @param ascendingFlag true for ascending order; false for descending.
     */
    public synchronized void putSortByValue(Object key, Object value,
                                            boolean ascendingFlag)
    {
        remove(key);
        final int len = keysVec.size();
        int pos = 0;
        // Same insertion scan as putSort, but it compares the new value with each existing value
        // through Comparable; a value that is not Comparable fails here with a ClassCastException,
        // and only after the old entry has already been removed.
        while(pos < len && !isBefore(((Comparable)value).compareTo(
                          super.get(keysVec.elementAt(pos))),ascendingFlag))
        {
            ++pos;
        }
        // Again super.put, so the key is inserted only once, at pos.
        super.put(key,value);
        keysVec.add(pos,key);
    }

    /**
     * Returns true if a compare result means "goes before".
     * @param compVal the compare result.
     * @param ascendingFlag true for ascending order; false for descending.
     * @return true if the compared object goes before the other.
     */
    private static boolean isBefore(int compVal, boolean ascendingFlag)
    {
        // Turns a compare result into "goes before" for either direction. For example, a result of
        // -2 means before when ascending, and a result of 2 means before when descending; zero
        // never does, which is what places new entries after equal ones.
        return ascendingFlag ? (compVal < 0) : (compVal > 0);
    }

    /**
     * Returns a copy of the table as an ordered map.
     * @return a new LinkedHashMap with the entries in order.
     */
    private Map toLinkedMap()
    {
        // Walks keysVec so that the LinkedHashMap's own insertion order matches the table's order.
        final Map mapObj = new LinkedHashMap();
        final Iterator iterObj = keysVec.iterator();
        Object key;
        while(iterObj.hasNext())
        {
            key = iterObj.next();
            mapObj.put(key,super.get(key));
        }
        return mapObj;
    }
}
