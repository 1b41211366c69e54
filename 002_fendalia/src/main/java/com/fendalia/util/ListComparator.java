/*
 * Orders objects by the index of their first occurrence (equals) in a fixed list. Unlisted objects
 * go after all listed ones and are ordered among themselves by their String.valueOf text.
 */
package com.fendalia.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Comparator that orders objects by their position in a given list.
 * Objects not in the list go after the listed ones and are ordered among
 * themselves by their string form.
 */
public class ListComparator implements Comparator
{
    /** The objects, in the wanted order. */
    protected final List listObj;

    /**
     * Creates a comparator for the given objects.
     * @param objArr the objects, in the wanted order.
     */
    public ListComparator(Object [] objArr)
    {
        // Arrays.asList wraps the array without copying it, so later changes to the array change
        // the order.
        listObj = Arrays.asList(objArr);
    }

    /**
     * Compares two objects by their position in the list.
     * @param obj1 the first object.
     * @param obj2 the second object.
     * @return a negative integer, zero, or a positive integer as the first
     * object goes before, with, or after the second one.
     */
    public int compare(Object obj1, Object obj2)
    {
        final int pos1 = listObj.indexOf(obj1);
        final int pos2 = listObj.indexOf(obj2);
        // Example with the list {"b","a"}: compare("a","b") gives 1-0 = 1, so "a" sorts after "b";
        // compare("a","z") gives -1; compare("x","y") falls through to the text comparison.
        if(pos1 >= 0)
            return (pos2 >= 0) ? pos1 - pos2 : -1;
        if(pos2 >= 0)
            return 1;
        // String.valueOf turns null into "null", so an unlisted null sorts as that text.
        return String.valueOf(obj1).compareTo(String.valueOf(obj2));
    }
}
