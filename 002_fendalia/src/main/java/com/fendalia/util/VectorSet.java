/*
 * Keeps Vector's API but refuses duplicates in its add, addElement, insert and addAll paths. Each
 * path checks contains() (an equals() scan) and inserts while holding the Vector's own lock, so
 * the check and the insert happen as one step. add(int,Object) routes to insertElementAt() and
 * addAll(Collection) routes through add(), so every path shares the same duplicate rule.
 */
package com.fendalia.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class VectorSet is a Vector that holds no duplicates: the adding methods
 * ignore an element that is already present (by 'equals()').
 */
public class VectorSet extends Vector
{
    /**
     * Creates an empty set.
     */
    public VectorSet()
    {
    }

    /**
     * Appends the element if it is not already present.
     * @param obj the element to add.
     * @return true if the element was added; false if already present.
     */
    public synchronized boolean add(Object obj)
    {
        // contains() is a linear scan, so each add costs time in proportion to the current size.
        if(contains(obj))
            return false;
        return super.add(obj);
    }

    /**
     * Appends the element if it is not already present.
     * @param obj the element to add.
     */
    public synchronized void addElement(Object obj)
    {
        if(!contains(obj))
            super.addElement(obj);
    }

    /**
     * Inserts the element at the index if it is not already present.
     * @param obj the element to add.
     * @param index the index to insert at.
     */
    public synchronized void insertElementAt(Object obj, int index)
    {
        if(!contains(obj))
            super.insertElementAt(obj,index);
    }

    /**
     * Inserts the element at the index if it is not already present.
     * @param index the index to insert at.
     * @param obj the element to add.
     */
    public void add(int index, Object obj)
    {
        // Not synchronized itself; insertElementAt() takes the lock. Note that its argument order
        // is the reverse of this method's.
        insertElementAt(obj,index);
    }

    /**
     * Appends the elements that are not already present.
     * @param collObj the elements to add.
     * @return true if this set changed.
     */
    public synchronized boolean addAll(Collection collObj)
    {
        boolean changedFlag = false;
        final Iterator iterObj = collObj.iterator();
        while(iterObj.hasNext())
        {
            // Going through add() also drops duplicates within collObj itself, so adding [x,x] to
            // an empty set stores one x.
            if(add(iterObj.next()))
                changedFlag = true;
        }
        return changedFlag;
    }

    /**
     * Inserts the elements that are not already present, starting at the index.
     * @param index the index to insert the first element at.
     * @param collObj the elements to add.
     * @return true if this set changed.
     */
    public synchronized boolean addAll(int index, Collection collObj)
    {
        final int oldSize = size();
        final Iterator iterObj = collObj.iterator();
        Object obj;
        while(iterObj.hasNext())
        {
            // The index moves on only after an insert, so the new elements keep their order: [a,b]
            // with addAll(1,[x,a,y]) gives [a,x,y,b].
            if(!contains(obj=iterObj.next()))
                super.insertElementAt(obj,index++);
        }
        // Only inserts happen here, so a size change means the set changed.
        return size() != oldSize;
    }
}
