/*
 * Copies the collection's elements into an array once, at construction, and then walks that array
 * by index. Later adds or removes on the collection are never seen and cannot disturb an iteration
 * in progress. remove() is not overridden, so Iterator's default throws
 * UnsupportedOperationException.
 */
package com.fendalia.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Class ModIterator iterates over a snapshot of a collection, so the
 * collection may be modified by other threads during the iteration
 * without a ConcurrentModificationException.
 */
public class ModIterator implements Iterator
{
    private final Object[] elementsArr;
    private int nextIndex = 0;

    /**
     * Creates an iterator over a copy of the elements of the collection.
     * @param collObj the collection to iterate over (null gives no elements).
     */
    public ModIterator(Collection collObj)
    {
        if(collObj == null)
            elementsArr = new Object[0];
        else
        {
            // Holding the collection's monitor makes the copy atomic against Vector and
            // Collections.synchronizedList mutators, which lock the same object.
            synchronized(collObj)
            {   //lock like Vector and synchronized lists do while copying
                elementsArr = collObj.toArray();
            }
        }
    }

    /**
     * Returns true if there are more elements.
     * @return true if there are more elements.
     */
    public boolean hasNext()
    {
        return nextIndex < elementsArr.length;
    }

    /**
     * Returns the next element.
     * @return the next element.
     * @throws NoSuchElementException if there are no more elements.
     */
    public Object next()
    {
        if(nextIndex >= elementsArr.length)
            throw new NoSuchElementException();
        return elementsArr[nextIndex++];
    }
}
