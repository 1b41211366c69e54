/*
 * Keeps one client connected to a QuakeWatch server through a QWCorbaConnector and passes every
 * received message to a QWMsgManager. startConnection() spawns a daemon ConnectionThread. On each
 * pass that thread picks a server (a pending redirect first, otherwise the configured server then
 * the enabled alternates, rotated by serverIndex), connects, and requests the messages missed
 * since the last one seen. It then watches the link until it drops or goes idle, and starts over.
 * Live and requested messages both go through processQWMessage(), which records the highest
 * message number and its time under msgSyncObj, so the next request resumes from there.
 */
package com.fendalia.quakewatch.util;

import com.fendalia.openorbutil.MessageProcessor;
import com.fendalia.quakewatch.message.QWMsgManager;
import com.fendalia.quakewatch.message.QWMsgNumTimeRec;
import com.fendalia.util.AddrPortListMgr;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.IstiDialogInterface;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.jdom.Element;

/**
 * Class QWConnectionMgr manages a client's connection to a QuakeWatch
 * server:  it owns the QWCorbaConnector, picks the server (the configured
 * server, then the alternate servers, in turn), passes each received
 * message to the QWMsgManager, asks the server for the messages missed
 * while not connected, and checks that the connection is alive (client
 * status checks, 'Alive' requests when no messages arrive).
 */
public class QWConnectionMgr implements MessageProcessor, ConnectRejectCallBack
{
    /** Delay before the next connect attempt after a failed one (ms). */
    public static final long RETRY_DELAY_MS = 5000;
    /** Maximum wait for a connect attempt to finish (ms). */
    public static final long CONNECT_WAIT_MS = 60000;
    /** Time between client-status checks (ms). */
    public static final long STATUS_CHECK_MS = 60000;
    /** Time without messages after which an 'Alive' message is requested (ms). */
    public static final long ALIVE_REQUEST_MS = 60000;
    /** Time without messages after which the connection is restarted (ms). */
    public static final long MAX_IDLE_MS = 120000;

    /** Connection configuration items. */
    protected final QWConnProperties connPropsObj;
    /** Message manager that receives the data messages. */
    protected final QWMsgManager msgManagerObj;
    /** Log object. */
    protected final LogFile logObj;
    /** List manager for the alternate servers. */
    protected final AddrPortListMgr altServersListMgr = new AddrPortListMgr();
    /** The connector to the server. */
    protected final QWCorbaConnector connectorObj;
    /** The connection-status object, or null if none. */
    protected final ConnStatusInterface connStatusObj;
    /** Sync object for message processing and the last-message values. */
    protected final Object msgSyncObj = new Object();

    /** Maximum age of the events requested at start-up (ms; 0 for none). */
    protected long maxServerEventAgeMs = 0;
    /** Number of the last message received (0 if none yet). */
    protected long lastMsgNum = 0;
    /** Generation time of the last message received (ms). */
    protected long lastMsgTimeGenerated = 0;
    /** System time when the last message (of any kind) arrived (ms). */
    protected volatile long lastMsgReceivedTimeMs = 0;
    /** Index of the next server to try in the servers list. */
    protected int serverIndex = 0;
    /** Server location ("host:port") the server redirected to, or null. */
    protected String redirectLocStr = null;
    /** Connection thread, or null if not running. */
    protected ConnectionThread connThreadObj = null;
    /** Set true when the connection manager is closed for good. */
    protected boolean terminatedFlag = false;
    /** True until the first request for missed messages is done. */
    protected boolean initialRequestFlag = true;
    /** Popup shown while the initial messages are processed, or null. */
    protected IstiDialogInterface initReqPopupObj = null;
    /** Progress bar for the initial messages, or null. */
    protected JProgressBar initReqProgressBarObj = null;

    /**
     * Creates a connection manager and sets it into the message manager.
     * @param programArgs the program arguments (given to the ORB), or null.
     * @param connPropsObj the connection configuration items.
     * @param msgManagerObj the message manager that receives the messages.
     * @param connInfoPropsStr the client-information string sent to the
     * server, or null for the local host address.
     * @param connStatusObj the connection-status object, or null if none.
     * @param logObj the log object, or null for the global one.
     */
    public QWConnectionMgr(String [] programArgs, QWConnProperties connPropsObj,
                           QWMsgManager msgManagerObj, String connInfoPropsStr,
                           ConnStatusInterface connStatusObj, LogFile logObj)
    {
        this.connPropsObj = connPropsObj;
        this.msgManagerObj = msgManagerObj;
        this.logObj = (logObj != null) ? logObj : LogFile.getGlobalLogObj();
        this.connStatusObj = connStatusObj;
        // An invalid configured list is only logged and construction carries on.
        if(!altServersListMgr.setEntriesListStr(
                                     connPropsObj.alternateServersListProp.stringValue()))
        {
            this.logObj.warning("Error in alternate-servers list:  " +
                                             altServersListMgr.getErrorMessageString());
        }
        altServersListMgr.setKeepDefaultServersFlag(
                                   connPropsObj.keepDefaultAltServersFlagProp.booleanValue());
        // When the list manager commits a server-sent list, the list is written back into the
        // settings item, so the setting matches the list in use.
        altServersListMgr.addListCommitListener(new DataChangedListener()
            {
                public void dataChanged(Object sourceObj)
                {     //list from server accepted; put it into the config item
                    QWConnectionMgr.this.connPropsObj.alternateServersListProp.setValue(
                                               altServersListMgr.getEntriesListStr());
                }
            });
        final String clientHostStr = connPropsObj.clientHostAddressProp.stringValue();
        // This manager is passed twice, as the processor for incoming messages and as the reject
        // callback. A blank client host is passed as null so that no host is forced.
        connectorObj = new QWCorbaConnector(this,programArgs,this,altServersListMgr,
                    connStatusObj,this.logObj,
                    (clientHostStr.trim().length() > 0) ? clientHostStr.trim() : null,
                    connPropsObj.clientPortNumberProp.intValue());
        // Set directly on the connector field before any connect attempt can read it.
        connectorObj.connectionInfoPropsString = connInfoPropsStr;
        // Registers this manager with the message manager, which then holds a reference back to
        // it.
        msgManagerObj.setConnectionMgr(this);
    }

    /**
     * Sets the maximum age of the events requested from the server when
     * the client starts without stored events.
     * @param ageMs the age in milliseconds (0 for no request).
     */
    public void setMaxServerEventAgeMs(long ageMs)
    {
        maxServerEventAgeMs = ageMs;
    }

    /**
     * Sets the objects used to show the progress of the initial request
     * for messages.
     * @param popupObj the popup shown while the messages are processed, or
     * null for none.
     * @param progressBarObj the progress bar in the popup, or null.
     */
    public void setupInitReqMsgsObjs(IstiDialogInterface popupObj,
                                                       JProgressBar progressBarObj)
    {
        initReqPopupObj = popupObj;
        initReqProgressBarObj = progressBarObj;
    }

    /**
     * Starts connecting to the server (in a separate thread, which keeps
     * the connection up until 'closeConnection()' is called).
     * @param showPopupFlag true to show the connection-status popup.
     */
    public synchronized void startConnection(boolean showPopupFlag)
    {
        // Only one connection thread may exist at a time. Calls made after termination, or while a
        // thread is running, are ignored.
        if(terminatedFlag || connThreadObj != null)
            return;
        connThreadObj = new ConnectionThread(showPopupFlag);
        connThreadObj.start();
    }

    /**
     * Closes the connection to the server.
     * @param showPopupFlag true to show the connection-status popup.
     * @param terminateFlag true if the connection manager is closed for
     * good (program exit); false to allow 'startConnection()' again.
     */
    public void closeConnection(boolean showPopupFlag, boolean terminateFlag)
    {
        final ConnectionThread threadObj;
        // The thread reference is taken and cleared under the lock, so a later startConnection()
        // can create a new thread. The join below runs outside the lock, so the old thread's
        // synchronized read of redirectLocStr is not blocked while it winds down.
        synchronized(this)
        {
            if(terminateFlag)
                terminatedFlag = true;
            threadObj = connThreadObj;
            connThreadObj = null;
        }
        if(threadObj != null)
        {
            // terminate() only sets a flag, which the thread sees within its 50 or 100 ms polling
            // steps. The join waits at most CONNECT_WAIT_MS and then carries on regardless.
            threadObj.terminate();
            try
            {
                threadObj.join(CONNECT_WAIT_MS);
            }
            catch(InterruptedException ex)
            {
            }
        }
        // The connector is shut down even when no thread was running.
        connectorObj.shutdownConnection(showPopupFlag);
    }

    /**
     * Returns true while connected to the server.
     * @return true if connected.
     */
    public boolean isConnected()
    {
        return connectorObj.getConnectedFlag();
    }

    /**
     * Fetches the client upgrade information from the server.
     * @return the upgrade information (an "UpgradeInfo" XML element), or
     * null if not connected or on error.
     */
    public String fetchClientUpgradeInfo()
    {
        return connectorObj.fetchClientUpgradeInfoFromServer();
    }

    /**
     * Processes a message received from the event channel.
     * @param messageStr the message text (a "QWmessage" element).
     */
    public void processMessage(String messageStr)
    {
        // Every arriving message resets the idle timer that checkConnection() reads. This happens
        // before parsing, so even a malformed message counts as a sign of life.
        lastMsgReceivedTimeMs = System.currentTimeMillis();
        // Index 4 sets the green symbol.
        if(connStatusObj != null)     //messages arrive: connection is up
            connStatusObj.setData("Connected","Connected to server; receiving messages",4);
        try
        {
            processQWMessage(IstiXmlUtils.stringToElement(messageStr),messageStr,false);
        }
        catch(Exception ex)
        {
            // Parse and processing errors are logged and not rethrown, so the caller only ever
            // sees a normal return.
            logObj.warning("Error processing message from server:  " + ex);
            logObj.debug("  message:  " + messageStr);
        }
    }

    /**
     * Called when the server rejects or redirects a connection attempt.
     * @param statusVal the connection-status value (1 = redirected).
     * @param msgStr the connection-status message.
     */
    public void connectAttemptRejected(int statusVal, String msgStr)
    {
        logObj.info("Connection attempt rejected by server (status=" + statusVal +
                                                                "):  " + msgStr);
        // Status 1 means a redirect. The new location is stored for the connection thread to use
        // on its next pass instead of the server list. Any other status is only logged.
        if(statusVal == 1)
        {     //redirected; fetch new server location
            final String locStr = connectorObj.fetchRedirectedServerLoc();
            if(locStr != null && locStr.trim().length() > 0)
            {
                // redirectLocStr is guarded by this object's lock, which the connection thread
                // also takes when it reads and clears the value.
                synchronized(this)
                {
                    redirectLocStr = locStr.trim();
                }
            }
        }
    }

    /**
     * Passes a "QWmessage" element to the message manager and notes its
     * message number and time.
     * @param qwMsgElem the "QWmessage" element.
     * @param xmlStr the message text.
     * @param requestedFlag true if the message was requested.
     */
    protected void processQWMessage(Element qwMsgElem, String xmlStr, boolean requestedFlag)
    {
        // The name check ignores case. Any other element is dropped without changing the message
        // counters.
        if(!"QWmessage".equalsIgnoreCase(qwMsgElem.getName()))
        {
            logObj.warning("Message from server is not a \"QWmessage\":  " + xmlStr);
            return;
        }
        // Holding msgSyncObj through both the counter update and the hand-off keeps live and
        // requested messages from interleaving in the message manager, and keeps lastMsgNum and
        // lastMsgTimeGenerated paired.
        synchronized(msgSyncObj)
        {
            final String numStr = qwMsgElem.getAttributeValue("MsgNumber");
            if(numStr != null)
            {
                try
                {
                    final long numVal = Long.parseLong(numStr.trim());
                    // Only a higher number moves the resume point. With lastMsgNum at 120, a
                    // message numbered 118 is still processed below but does not move it back.
                    if(numVal > lastMsgNum)
                    {
                        lastMsgNum = numVal;
                        // The time is taken from the same message as the number, so the pair stays
                        // consistent for the next missed-message request.
                        lastMsgTimeGenerated = parseTimeAttribute(qwMsgElem,"TimeGenerated");
                    }
                }
                catch(NumberFormatException ex)
                {
                    // A bad number is logged, and the message is still passed to the message
                    // manager.
                    logObj.warning("Invalid \"MsgNumber\" in message:  " + numStr);
                }
            }
            final Element dataMsgElem;
            // The DataMessage child is found in any namespace. Messages without one are only
            // logged at debug2 level.
            if((dataMsgElem=IstiXmlUtils.getAnyNSChild(qwMsgElem,"DataMessage")) != null)
                msgManagerObj.processDataMessage(qwMsgElem,dataMsgElem,xmlStr,requestedFlag);
            else
                logObj.debug2("Received non-data message from server:  " + xmlStr);
        }
    }

    /**
     * Returns the time value of an XML time attribute.
     * @param elemObj the element.
     * @param nameStr the attribute name.
     * @return the time in ms, or the current time if missing or invalid.
     */
    protected long parseTimeAttribute(Element elemObj, String nameStr)
    {
        final String str = elemObj.getAttributeValue(nameStr);
        if(str != null)
        {
            final DateFormat fmtObj = QWUtils.getXmlDateFormatterObj();
            try
            {
                // DateFormat objects are not thread-safe, so parsing holds the formatter's own
                // lock.
                synchronized(fmtObj)
                {
                    return fmtObj.parse(str.trim()).getTime();
                }
            }
            catch(Exception ex)
            {
                logObj.debug("Invalid \"" + nameStr + "\" in message:  " + str);
            }
        }
        // A missing or unparseable time falls back to the current time, so the stored pair always
        // has a time value.
        return System.currentTimeMillis();
    }

    /**
     * Asks the server for the messages missed since the last message
     * received (or since the last event in storage, or for the events of
     * the last 'maxServerEventAgeMs' at start-up) and processes them.
     */
    protected void requestMissedMessages()
    {
        long msgNum, timeVal;
        // The pair is copied under msgSyncObj so that the number and the time come from the same
        // message.
        synchronized(msgSyncObj)
        {
            msgNum = lastMsgNum;
            timeVal = lastMsgTimeGenerated;
        }
        // The request resumes from the last message seen, otherwise from the last event in
        // storage. Failing both, it asks for a window of maxServerEventAgeMs back from now with
        // message number 0. With none of these, no request is made. For example, with no stored
        // events and 604800000 ms set, timeVal becomes now minus seven days.
        if(msgNum <= 0)
        {     //no message received yet
            final QWMsgNumTimeRec recObj = msgManagerObj.getLastEventInStorage();
            if(recObj != null && recObj.getMsgNum() > 0)
            {
                msgNum = recObj.getMsgNum();
                timeVal = recObj.getTimeGenerated();
            }
            else if(maxServerEventAgeMs > 0)
                timeVal = System.currentTimeMillis() - maxServerEventAgeMs;
            else
                return;
        }
        // The request is skipped when the connector reports that it is not available.
        if(!connectorObj.isReqServerMsgsAvailable())
            return;
        final String xmlStr = connectorObj.requestServerMessages(timeVal,msgNum,null);
        // An empty reply ends the request with nothing processed, and initialRequestFlag stays
        // set.
        if(xmlStr.length() <= 0)
            return;
        final List msgsList = new ArrayList();
        try
        {
            final Element rootElem = IstiXmlUtils.stringToElement(xmlStr);
            // The reply is either a single QWmessage or a wrapper whose QWmessage children are
            // collected in document order; other children are ignored.
            if("QWmessage".equalsIgnoreCase(rootElem.getName()))
                msgsList.add(rootElem);
            else
            {
                final Iterator iterObj = rootElem.getChildren().iterator();
                Element elemObj;
                while(iterObj.hasNext())
                {
                    if("QWmessage".equalsIgnoreCase(
                                       (elemObj=(Element)iterObj.next()).getName()))
                    {
                        msgsList.add(elemObj);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // If the reply cannot be parsed, nothing from it is processed and initialRequestFlag
            // stays set, so the progress popup can still appear on a later request.
            logObj.warning("Error parsing requested messages from server:  " + ex);
            return;
        }
        logObj.info("Received " + msgsList.size() + " requested message(s) from server");
        // The progress popup appears only for the first reply that gets this far, and only if that
        // reply holds messages. initialRequestFlag is cleared even when no popup is shown.
        final boolean popupFlag = (initialRequestFlag && initReqPopupObj != null &&
                                                                  msgsList.size() > 0);
        initialRequestFlag = false;
        if(popupFlag)
        {
            setProgressBar(msgsList.size(),0);
            initReqPopupObj.setVisibleViaInvokeLater(true);
        }
        Element elemObj;
        for(int i=0; i<msgsList.size(); ++i)
        {
            elemObj = (Element)msgsList.get(i);
            // Each element is turned back into text because the message manager also takes the XML
            // string. Passing true marks the message as requested.
            processQWMessage(elemObj,IstiXmlUtils.elementToString(elemObj,true),true);
            if(popupFlag)
                setProgressBar(msgsList.size(),i+1);
        }
        if(popupFlag)
            initReqPopupObj.closeWithWait(1000);
    }

    /**
     * Sets the range and value of the initial-request progress bar.
     * @param maxVal the maximum value.
     * @param val the value.
     */
    protected void setProgressBar(final int maxVal, final int val)
    {
        if(initReqProgressBarObj == null)
            return;
        // The progress bar is updated on the Swing event thread. maxVal and val are final so that
        // the Runnable can capture them.
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    initReqProgressBarObj.setMaximum(maxVal);
                    initReqProgressBarObj.setValue(val);
                }
            });
    }

    /**
     * Returns the servers to try, as "host:port" strings:  the configured
     * server (if any) and then the alternate servers (if enabled).
     * @return the list of servers.
     */
    protected List getServersList()
    {
        final List listObj = new ArrayList();
        // The configured server comes first, with the port item's value. Alternates follow only
        // when enabled, skipping empty entries and entries already listed. So with host "qw1",
        // port 39977 and alternate entries "qw1:39977" and "qw2:39977", the list is "qw1:39977"
        // then "qw2:39977".
        final String hostStr = connPropsObj.serverHostAddressProp.stringValue().trim();
        if(hostStr.length() > 0)
            listObj.add(hostStr + ":" + connPropsObj.serverPortNumberProp.intValue());
        if(connPropsObj.altServersEnabledFlagProp.booleanValue())
        {
            final Vector vec = UtilFns.listStringToVector(
                                                 altServersListMgr.getEntriesListStr());
            for(int i=0; i<vec.size(); ++i)
            {
                if(((String)vec.get(i)).length() > 0 && !listObj.contains(vec.get(i)))
                    listObj.add(vec.get(i));
            }
        }
        return listObj;
    }

    /**
     * Connects to a server, with the login the settings hold now, and waits
     * for the attempt to finish.
     * @param locStr the server location ("host:port").
     * @param showPopupFlag true to show the connection-status popup.
     * @param threadObj the calling thread (checked for termination).
     * @return true if connected.
     */
    protected boolean connectToServer(String locStr, boolean showPopupFlag,
                                                            ConnectionThread threadObj)
    {
        // The location is split at the last colon. Without a colon, pos is -1, so the whole string
        // fails to parse as a port and is used as the host with DEF_SERVER_PORT. Thus "qw2" and
        // "qw2:abc" both connect to qw2 on 39977.
        final int pos = locStr.lastIndexOf(':');
        int portVal;
        try
        {
            portVal = Integer.parseInt(locStr.substring(pos+1).trim());
        }
        catch(Exception ex)
        {
            portVal = QWConnProperties.DEF_SERVER_PORT;
        }
        // The login is read from the settings on every attempt, so a changed login applies at the
        // next reconnect.
        connectorObj.connectionUserNameString = connPropsObj.getServerLoginUserName();
        connectorObj.connectionPasswordString = connPropsObj.getServerLoginPassword();
        connectorObj.startConnectViaHostInfo((pos > 0) ? locStr.substring(0,pos).trim() :
                                                         locStr,portVal,showPopupFlag);
        // Polls the connector's done flag every 50 ms and gives up after CONNECT_WAIT_MS, or when
        // the thread is told to stop. The result is whatever the connected flag shows at that
        // moment, so a timed-out attempt counts as failed unless it has connected.
        final long startTime = System.currentTimeMillis();
        while(!connectorObj.connectDoneFlag && !threadObj.terminateFlag &&
                           System.currentTimeMillis() - startTime < CONNECT_WAIT_MS)
        {
            UtilFns.sleep(50);
        }
        return connectorObj.getConnectedFlag();
    }

    /**
     * Thread that connects to a server, keeps the connection checked and
     * reconnects (trying the next server) when it fails.
     */
    protected class ConnectionThread extends Thread
    {
        /**
         * Cleared after the first successful connect, so reconnects do not bring up the status
         * popup.
         */
        private boolean showPopupFlag;
        /**
         * Volatile because terminate() is called from another thread, and this flag is read
         * without locking here and in connectToServer().
         */
        private volatile boolean terminateFlag = false;

        /**
         * Creates the connection thread.
         * @param showPopupFlag true to show the connection-status popup on
         * the first connect attempt.
         */
        public ConnectionThread(boolean showPopupFlag)
        {
            super("QWConnectionMgr");
            // A daemon thread, so a running connection loop does not keep the JVM alive at exit.
            setDaemon(true);
            this.showPopupFlag = showPopupFlag;
        }

        /**
         * Runs the connect / check / reconnect loop.
         */
        public void run()
        {
            while(!terminateFlag)
            {
                String locStr;
                // A redirect is used exactly once: it is read and cleared together under the
                // manager's lock.
                synchronized(QWConnectionMgr.this)
                {
                    locStr = redirectLocStr;
                    redirectLocStr = null;
                }
                if(locStr == null)
                {     //not redirected; take next server from the list
                    final List listObj = getServersList();
                    // With no configured or alternate server, the error is shown and the check
                    // repeats every RETRY_DELAY_MS, because getServersList() re-reads the settings
                    // each time.
                    if(listObj.size() <= 0)
                    {
                        connectorObj.setConnPanelInitError("No server host configured");
                        UtilFns.sleep(RETRY_DELAY_MS);
                        continue;
                    }
                    // serverIndex only grows on failed attempts and is reduced modulo the current
                    // list size, so it stays valid if the list changes between passes. After three
                    // failures with two servers, the next attempt uses index 3 % 2 = 1.
                    locStr = (String)listObj.get(serverIndex % listObj.size());
                }
                if(!connectToServer(locStr,showPopupFlag,this))
                {     //connect failed; try next server after a delay
                    // A stop request during the attempt ends the loop without counting the attempt
                    // as a failure.
                    if(terminateFlag)
                        break;
                    ++serverIndex;
                    // waitFor() is used instead of a plain sleep, so closeConnection() does not
                    // have to wait out the whole delay.
                    waitFor(RETRY_DELAY_MS);
                    continue;
                }
                showPopupFlag = false;
                // The idle timer is reset on connect, so checkConnection() does not judge this
                // connection by time spent before it existed.
                lastMsgReceivedTimeMs = System.currentTimeMillis();
                // Missed messages are fetched on this thread before monitoring starts, so the idle
                // checks begin only after the reply has been processed.
                requestMissedMessages();
                // A true result means the thread was told to stop. The loop then ends without a
                // shutdown here, since closeConnection() shuts the connector down itself.
                if(!checkConnection())
                {     //connection lost; close it and connect again
                    logObj.info("Restarting connection to server");
                    // The shutdown is passed false, so reconnecting shows no popup.
                    connectorObj.shutdownConnection(false);
                }
            }
        }

        /**
         * Checks the connection until it fails or the thread is terminated.
         * @return false if the connection failed; true if terminated.
         */
        private boolean checkConnection()
        {
            // The first client-status check comes one STATUS_CHECK_MS after monitoring starts.
            long nextStatusCheckTime = System.currentTimeMillis() + STATUS_CHECK_MS;
            // Starting at 0 lets the first silent period send a request.
            long aliveReqTime = 0;
            boolean statusCheckFlag = true;
            long timeVal, idleMs;
            while(!terminateFlag)
            {
                UtilFns.sleep(100);
                if(terminateFlag)
                    break;
                if(!connectorObj.getConnectedFlag())
                {
                    logObj.info("Connection to server lost");
                    return false;
                }
                timeVal = System.currentTimeMillis();
                idleMs = timeVal - lastMsgReceivedTimeMs;
                // The idle limit is tested before the Alive request. With the given values, one
                // Alive request goes out after about 60 seconds without messages, and the
                // connection is given up at 120 seconds if nothing arrives.
                if(idleMs > MAX_IDLE_MS)
                {
                    logObj.info("No messages from server for " + (idleMs/1000) + " seconds");
                    return false;
                }
                // aliveReqTime < lastMsgReceivedTimeMs allows one request per silent period,
                // because after a request aliveReqTime stays later than the last message time
                // until a new message arrives.
                if(idleMs > ALIVE_REQUEST_MS && aliveReqTime < lastMsgReceivedTimeMs)
                {     //no messages for a while; ask for an 'Alive' message
                    aliveReqTime = timeVal;
                    connectorObj.requestServerAliveMsg();
                }
                if(statusCheckFlag && timeVal >= nextStatusCheckTime)
                {
                    nextStatusCheckTime = timeVal + STATUS_CHECK_MS;
                    try
                    {
                        if(!connectorObj.performClientStatusCheck())
                        {
                            logObj.info("Client-status check with server failed");
                            return false;
                        }
                    }
                    catch(NoSuchMethodException ex)
                    {     //not implemented on server; stop checking
                        // NoSuchMethodException turns off status checks for the rest of this
                        // connection only, since the flag is local and the next connection starts
                        // with checks on again.
                        statusCheckFlag = false;
                    }
                }
            }
            return true;
        }

        /**
         * Waits for the given time or until the thread is terminated.
         * @param timeMs the time in milliseconds.
         */
        private void waitFor(long timeMs)
        {
            final long endTime = System.currentTimeMillis() + timeMs;
            // Polls every 50 ms so that a stop request ends the wait quickly.
            while(!terminateFlag && System.currentTimeMillis() < endTime)
                UtilFns.sleep(50);
        }

        /**
         * Asks the thread to end.
         */
        public void terminate()
        {
            terminateFlag = true;
        }
    }
}
