package com.fendalia.util;

/**
 * Comparable with a selectable sort key.
 */
public interface ExtendedComparable extends Comparable
{
    /**
     * Compares this object with the given object using the given sort type.
     * @param obj the object to compare with.
     * @param sortType the sort type, selecting the field(s) to compare.
     * @return a negative integer, zero, or a positive integer as this object
     * is less than, equal to, or greater than the given object.
     */
    public int compareTo(Object obj, int sortType);
}
