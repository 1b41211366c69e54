/*
 * Keeps an ordered list of normalized "host:port" strings and exposes it as one comma-separated
 * string. 'setEntriesListStr' checks every entry into a scratch vector and swaps the whole result
 * in only when all entries pass; on the first bad entry it records a message for
 * 'getErrorMessageString'. 'getEntriesListStr' joins the stored entries back with commas. Setting
 * the string never calls the listeners: a caller must invoke 'fireListCommit' separately once it
 * accepts the list. The keep flag is only stored and returned here.
 */
package com.fendalia.util;

import java.util.Iterator;
import java.util.Vector;

/**
 * Manager for a list of "host:port" entries (such as the list of alternate
 * servers), kept as one comma-separated string.  Listeners are called when
 * a new list is committed (see 'fireListCommit()').
 */
public class AddrPortListMgr
{
    /** The entries ("host:port" strings), in order. */
    protected final Vector entriesVec = new Vector();
    /** Listeners called by 'fireListCommit()'. */
    protected final Vector listenersVec = new Vector();
    /** True if the list should not be replaced by one from the server. */
    protected boolean keepDefaultServersFlag = false;
    /** Message for the last error, or null if none. */
    protected String errorMessageString = null;

    /**
     * Creates an empty list manager.
     */
    public AddrPortListMgr()
    {
    }

    /**
     * Sets the entries from a comma-separated string of "host:port"
     * entries (port 1 to 65535).  If any entry is not valid then the
     * entries are left unchanged.
     * @param listStr the comma-separated list string (null or empty for no
     * entries).
     * @return true if the whole string was parsed OK; false if not (see
     * 'getErrorMessageString()').
     */
    public synchronized boolean setEntriesListStr(String listStr)
    {
        // Entries are collected here first so that a rejected string leaves entriesVec and the
        // previous list untouched (all or nothing).
        final Vector newVec = new Vector();
        // Null or all-blank input skips the loop, so the stored list is cleared and true is
        // returned.
        if(listStr != null && listStr.trim().length() > 0)
        {
            final String [] strArr = listStr.split(",");
            String entryStr;
            int pos, portVal;
            for(int i=0; i<strArr.length; ++i)
            {
                entryStr = strArr[i].trim();
                // lastIndexOf lets the host part itself contain colons. A result of 0 means an
                // empty host (":80") and -1 means no colon; both are rejected. The empty item from
                // a doubled comma such as "a:1,,b:2" is also rejected here.
                if((pos=entryStr.lastIndexOf(':')) <= 0)
                {
                    errorMessageString = "Entry \"" + entryStr + "\" is not of the form " +
                                                                       "\"host:port\"";
                    return false;
                }
                try
                {
                    portVal = Integer.parseInt(entryStr.substring(pos+1).trim());
                }
                catch(NumberFormatException ex)
                {
                    // Forcing 0 on a parse failure sends a non-numeric port such as "host:abc"
                    // through the same range check and message as an out-of-range port.
                    portVal = 0;
                }
                if(portVal < 1 || portVal > 65535)
                {
                    errorMessageString = "Invalid port value in entry \"" + entryStr + "\"";
                    return false;
                }
                // The entry is rebuilt rather than copied, so " host : 0080 " is stored as
                // "host:80" and the output of getEntriesListStr is normalized.
                newVec.add(entryStr.substring(0,pos).trim() + ":" + portVal);
            }
        }
        entriesVec.clear();
        entriesVec.addAll(newVec);
        // A successful parse clears any message left by an earlier failed call.
        errorMessageString = null;
        return true;
    }

    /**
     * Returns the entries as a comma-separated string.
     * @return the list string ("host:port,host:port,...").
     */
    public synchronized String getEntriesListStr()
    {
        final StringBuffer buff = new StringBuffer();
        final Iterator iterObj = entriesVec.iterator();
        while(iterObj.hasNext())
        {
            // The comma is written only before the second and later entries, so an empty list
            // yields "" and one entry yields no comma.
            if(buff.length() > 0)
                buff.append(',');
            buff.append(iterObj.next());
        }
        return buff.toString();
    }

    /**
     * Returns the message for the last error.
     * @return the error message, or null if none.
     */
    public synchronized String getErrorMessageString()
    {
        return errorMessageString;
    }

    /**
     * Sets whether the list should be kept (not replaced by a list from
     * the server).
     * @param flag true to keep the list.
     */
    public void setKeepDefaultServersFlag(boolean flag)
    {
        keepDefaultServersFlag = flag;
    }

    /**
     * Returns true if the list should be kept (not replaced by a list from
     * the server).
     * @return true if the list should be kept.
     */
    public boolean getKeepDefaultServersFlag()
    {
        return keepDefaultServersFlag;
    }

    /**
     * Adds a listener that is called when a new list is committed.
     * @param listenerObj the listener.
     */
    public void addListCommitListener(DataChangedListener listenerObj)
    {
        listenersVec.add(listenerObj);
    }

    /**
     * Tells the listeners that a new list has been accepted (so that it
     * can be saved).  Each listener gets 'dataChanged(sourceObj)'.
     * @param sourceObj the object committing the list.
     */
    public void fireListCommit(Object sourceObj)
    {
        // Iterating over a copy lets a listener add listeners during its callback without
        // disturbing this loop.
        final Iterator iterObj = new Vector(listenersVec).iterator();
        while(iterObj.hasNext())
            ((DataChangedListener)iterObj.next()).dataChanged(sourceObj);
    }
}
