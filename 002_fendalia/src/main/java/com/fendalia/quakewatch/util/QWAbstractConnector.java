/*
 * Holds the connection state that a transport subclass drives and QWConnectionMgr reads: flags
 * that follow one connect attempt, login and client-info strings, the server's identity strings
 * and an event-type filter. Status updates go through the setConnPanel methods, which log the text
 * and forward it to the optional status object, so callers work the same whether or not a status
 * display exists. Disconnecting is delegated to the subclass through doDisconnectClientServices().
 * The flags are plain fields with no locking here, so their order of writes and reads is up to the
 * subclass and its callers.
 */
package com.fendalia.quakewatch.util;

import com.fendalia.util.LogFile;

/**
 * Class QWAbstractConnector holds the state of a client's connection to a
 * QuakeWatch server and shows its progress on a connection-status object.
 * The transport (CORBA) is in the deriving class ('QWCorbaConnector').
 */
public abstract class QWAbstractConnector
{
    /** Log object. */
    protected final LogFile logObj;
    /** Connection-status object, or null if none. */
    protected final ConnStatusInterface connStatusObj;
    /** Host address and port of the server being connected to. */
    protected final HostInfo serverHostInfoObj = new HostInfo();

    /** Set true when the server rejected the last connection attempt. */
    protected boolean connAttemptRejectedFlag = false;
    /** Set true when the last connection attempt failed. */
    protected boolean connAttemptFailedFlag = false;
    /** Set true when a connection attempt has been started. */
    protected boolean connAttemptStartedFlag = false;
    /** Set true when the last connection attempt is done (either way). */
    protected boolean connectDoneFlag = false;
    /** Set true when the last disconnect is done. */
    protected boolean disconnectDoneFlag = false;
    /** Set true while the connection is not (or no longer) valid. */
    protected boolean connInvalidatedFlag = true;
    /** Set true once the client was disconnected from the server services. */
    protected boolean disconnectClientServicesFlag = false;

    /** User name for the server login, or null. */
    protected String connectionUserNameString = null;
    /** Password for the server login, or null. */
    protected String connectionPasswordString = null;
    /** Client-information properties string sent to the server, or null. */
    protected String connectionInfoPropsString = null;
    /** ID name of the connected server, or null. */
    protected String serverIdNameString = null;
    /** Revision string of the connected server, or null. */
    protected String serverRevisionString = null;
    /** Type name ("domain/type") of the server's status messages, or null. */
    protected String statusMsgTypeNameStr = null;
    /** Comma-separated "domain/type" list for filtered message requests,
        or null for no filter (built from 'filterEventTypeArr'). */
    protected String filterDomainTypeListStr = null;
    /** ID string of an acceptor that rejected this client, or null. */
    protected String acceptorRejectIDString = null;
    /** Reason given by the acceptor that rejected this client. */
    protected String acceptorRejectReasonStr = null;
    /** Certificate-file data from the server, or null. */
    protected byte [] certificateFileDataArr = null;
    /** Event types ("domain/type") for the event-channel filter, or null
        for no filter. */
    protected String [] filterEventTypeArr = null;

    /**
     * Creates a connector.
     * @param connStatusObj the connection-status object, or null if none.
     * @param logObj the log object, or null for the global one.
     */
    public QWAbstractConnector(ConnStatusInterface connStatusObj, LogFile logObj)
    {
        this.connStatusObj = connStatusObj;
        // The global log object is resolved once here, so logObj is never null and the methods
        // below use it without checks.
        this.logObj = (logObj != null) ? logObj : LogFile.getGlobalLogObj();
    }

    /**
     * Sets the connection-status data (and logs the text).
     * @param titleStr the short status text, or null if unchanged.
     * @param textStr the detail text, or null if unchanged.
     * @param symColorIdx the symbol color index (2 red, 3 yellow, 4 green).
     */
    protected void setConnPanelData(String titleStr, String textStr, int symColorIdx)
    {
        // Only the detail text is logged, not the title. A null text logs nothing but is still
        // forwarded, so the status object keeps its current text.
        if(textStr != null)
            logObj.debug("Connection status:  " + textStr);
        if(connStatusObj != null)
            connStatusObj.setData(titleStr,textStr,symColorIdx);
    }

    /**
     * Sets the connection-status data, leaving the symbol unchanged.
     * @param titleStr the short status text, or null if unchanged.
     * @param textStr the detail text, or null if unchanged.
     */
    protected void setConnPanelData(String titleStr, String textStr)
    {
        // Index 0 is the interface's value for leaving the symbol unchanged.
        setConnPanelData(titleStr,textStr,0);
    }

    /**
     * Shows an error from a connection attempt (and logs it).
     * @param errStr the error message.
     */
    protected void setConnPanelInitError(String errStr)
    {
        // The error is logged as a warning even when there is no status object, and the display
        // gets a fixed title with the red symbol (index 2).
        logObj.warning(errStr);
        if(connStatusObj != null)
            connStatusObj.setData("Connection error",errStr,2);
    }

    /**
     * Shows the connection-status popup.
     */
    protected void showConnPanelPopup()
    {
        if(connStatusObj != null)
            connStatusObj.showPopupDialog();
    }

    /**
     * Clears the connection-status popup (unless the user asked for it).
     */
    protected void autoClearConnStatusPopupDialog()
    {
        if(connStatusObj != null)
            connStatusObj.autoClearPopupDialog();
    }

    /**
     * Disconnects this client from the server services.
     * @return true if successful; false if an error occurred.
     */
    public boolean disconnectClientServices()
    {
        return doDisconnectClientServices();
    }

    /**
     * Calls the disconnect-client method of the server.
     * @return true if successful; false if an error occurred.
     */
    protected abstract boolean doDisconnectClientServices();

    /**
     * Rebuilds 'filterDomainTypeListStr' from 'filterEventTypeArr' and adds
     * the server's status-message type ('statusMsgTypeNameStr') to the
     * filter so that status messages still arrive.  Does nothing when no
     * filter is set up.
     */
    protected void updateFilterDomainTypeList()
    {
        // Without an event filter there is nothing to extend, and filterDomainTypeListStr keeps
        // whatever value it had before.
        if(filterEventTypeArr == null)
            return;
        final StringBuffer buff = new StringBuffer();
        // statusFlag starts true when there is no status type to add, which skips the append step
        // below.
        boolean statusFlag = (statusMsgTypeNameStr == null ||
                                         statusMsgTypeNameStr.trim().length() <= 0);
        for(int i=0; i<filterEventTypeArr.length; ++i)
        {
            // If the status type is already in the filter, it is not added a second time.
            if(filterEventTypeArr[i].equals(statusMsgTypeNameStr))
                statusFlag = true;
            if(buff.length() > 0)
                buff.append(',');
            buff.append(filterEventTypeArr[i]);
        }
        if(!statusFlag)
        {  //add status-message type
            // The array itself is grown, so the status type stays in filterEventTypeArr and later
            // calls find it and do not add it again. For ["ev/A","ev/B"] with status type "st/S",
            // the array gets three entries and the list string becomes "ev/A,ev/B,st/S".
            final String [] arr = new String[filterEventTypeArr.length+1];
            System.arraycopy(filterEventTypeArr,0,arr,0,filterEventTypeArr.length);
            arr[filterEventTypeArr.length] = statusMsgTypeNameStr.trim();
            filterEventTypeArr = arr;
            if(buff.length() > 0)
                buff.append(',');
            buff.append(statusMsgTypeNameStr.trim());
        }
        // An empty filter array yields an empty list string, or just the status type, but never
        // null.
        filterDomainTypeListStr = buff.toString();
    }

    /**
     * Host address and port number of a server.
     */
    public static class HostInfo
    {
        /**
         * The host is null and the port 0 until setValues() is called, so toString() gives
         * "null:0" before then.
         */
        protected String hostAddrStr = null;
        protected int portNum = 0;

        /**
         * Sets the values.
         * @param hostAddrStr the host address.
         * @param portNum the port number.
         */
        public synchronized void setValues(String hostAddrStr, int portNum)
        {
            // Both fields change under the object lock, so toString() never pairs a new host with
            // an old port.
            this.hostAddrStr = hostAddrStr;
            this.portNum = portNum;
        }

        /**
         * Returns the "host:port" string.
         * @return the "host:port" string.
         */
        public synchronized String toString()
        {
            return hostAddrStr + ":" + portNum;
        }
    }
}
