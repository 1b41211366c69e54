package com.fendalia.util;

/**
 * Listener notified when the data of an object has changed.
 */
public interface DataChangedListener
{
    /**
     * Called when the data of the source object has changed.
     * @param sourceObj the object whose data changed.
     */
    public void dataChanged(Object sourceObj);
}
