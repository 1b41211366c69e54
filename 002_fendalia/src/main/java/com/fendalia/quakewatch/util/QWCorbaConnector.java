package com.fendalia.quakewatch.util;

import com.fendalia.openorbutil.EvtChManager;
import com.fendalia.openorbutil.MessageProcessor;
import com.fendalia.openorbutil.OrbManager;
import com.fendalia.openorbutil.OrbUtilDeps;
import com.fendalia.quakewatch.common.qw_services.QWAcceptor;
import com.fendalia.quakewatch.common.qw_services.QWAcceptorHelper;
import com.fendalia.quakewatch.common.qw_services.QWServices;
import com.fendalia.quakewatch.common.qw_services.QWServicesHelper;
import com.fendalia.util.AddrPortListMgr;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import org.omg.CORBA.BAD_OPERATION;

/**
 * Class QWCorbaConnector handles connection setup between a client and
 * QuakeWatch server using CORBA.  CORBA-specific items are stored here
 * for use by deriving classes.
 */
public class QWCorbaConnector extends QWAbstractConnector
{
  /** Name string for QWAcceptor object. */
  public static final String QWACCEPTOR_REFSTR = "QWAcceptor";

  /** Program argument strings (if any). */
  protected final String[] programArgs;
  /** Processor object to receive messages. */
  protected final MessageProcessor msgProcessorObj;
  /** String for client host address (or null). */
  protected String clientHostAddress = null;
  /** Port number for client (or zero). */
  protected int clientPortNum = 0;
  /** List-manager object for the list of alternate servers. */
  protected final AddrPortListMgr altServersListMgr;

  /** Error message string. */
  protected String errorMessage = null;
  /** ORB manager object. */
  protected OrbManager orbManagerObj = null;

  /** Handle to remote "QWServices" object. */
  protected QWServices qwServicesObj = null;
  /** Synchronization object for "qwServicesObj" field. */
  protected final Object qwServicesSyncObj = new Object();

  /** Event channel manager object. */
  protected EvtChManager evtChManagerObj = null;
  /** Callback object for when a connect attempt is rejected. */
  protected ConnectRejectCallBack connectRejectCallBackObj = null;

  /** Flag set true if "QWServices.requestSourcedMessages()" and
    * "QWServices.requestSourcedFilteredMessages()" methods are available. */
  protected boolean reqSourcedMsgsAvailFlag = true;
  /** Flag set true if "QWServices.requestMessages()" or
    * "QWServices.requestFilteredMessages()" methods or both are available. */
  protected boolean reqServerMsgsAvailFlag = false;

  /** Thread for connection to the CORBA event channel. */
  protected EventChannelConnectThread evtChConnectThreadObj = null;
  /** Synchronization object for "evtChConnectThreadObj" field. */
  protected final Object evtChConnThreadSyncObj = new Object();

  /** Thread for disconnection from the CORBA event channel. */
  protected EventChannelDisconnectThread evtChDisconnectThreadObj = null;
  /** Synchronization object for "evtChDisconnectThreadObj" field. */
  protected final Object evtChDisconnThreadSyncObj = new Object();

  /** Unused reference to the "OrbUtilDeps" class. */
  private static final OrbUtilDeps dummyDepObj = null;


  /**
   * Constructor for this class.
   * @param connectRejectCallBackObj callback object for when a connect
   * attempt is rejected, or null for none.
   * @param programArgs program argument strings (if any).
   * @param msgProcessorObj processor object to receive messages.
   * @param altServersListMgr list-manager object for the list of alternate
   * servers (if any).
   * @param connStatusObj the ConnectionStatus object or null if none.
   * @param logObj the LogFile object or null for the default.
   * @param clientHostAddress the host for this client or null if none.
   * @param clientPortNum the host port for this client or 0 if none.
   */
  public QWCorbaConnector(ConnectRejectCallBack connectRejectCallBackObj,
                        String[] programArgs,
                        MessageProcessor msgProcessorObj,
                        AddrPortListMgr altServersListMgr,
                        ConnStatusInterface connStatusObj,
                        LogFile logObj,
                        String clientHostAddress,
                        int clientPortNum)
  {
    super(connStatusObj, logObj);
    this.connectRejectCallBackObj = connectRejectCallBackObj;
    this.programArgs = programArgs;
    this.clientHostAddress = clientHostAddress;
    this.clientPortNum = clientPortNum;
    this.msgProcessorObj = msgProcessorObj;
    this.altServersListMgr = altServersListMgr;
  }

  /**
   * Constructor for this class.
   * @param connectRejectCallBackObj callback object for when a connect
   * attempt is rejected, or null for none.
   * @param programArgs program argument strings (if any).
   * @param msgProcessorObj processor object to receive messages.
   * @param altServersListMgr list-manager object for the list of alternate
   * servers (if any).
   * @param connStatusObj the ConnectionStatus object or null if none.
   * @param logObj the LogFile object or null for the default.
   */
  public QWCorbaConnector(ConnectRejectCallBack connectRejectCallBackObj,
                        String[] programArgs,
                        MessageProcessor msgProcessorObj,
                        AddrPortListMgr altServersListMgr,
                        ConnStatusInterface connStatusObj,
                        LogFile logObj)
  {
    // A null address and port 0 mean no client host or port is given.
    this(connectRejectCallBackObj, programArgs, msgProcessorObj,
                  altServersListMgr, connStatusObj, logObj, null, 0);
  }

  /**
   * Sets new values for the client-host-address string and client-port
   * number.  This method should be called before either
   * "startConnectDialog()" or "startConnect()" is called.
   * @param clientHostAddress the host for this client or null if none.
   * @param clientPortNum the host port for this client or 0 if none.
   */
  public synchronized void updateConnectParams(String clientHostAddress,
                                                      int clientPortNum)
  {
    // The connect thread reads these fields when it creates or refreshes the ORB manager. Values
    // set after a connect has started may not apply to that attempt.
    this.clientHostAddress = clientHostAddress;
    this.clientPortNum = clientPortNum;
  }

  /**
   * Starts the connect process via a host address string and port number.
   * @param serverHostAddrStr host address of QWServer to connect to.
   * @param serverHostPortNum host port number of QWServer to connect to.
   * @param showPopupFlag true to have the connection-status popup dialog
   * shown.
   */
  public synchronized void startConnectViaHostInfo(String serverHostAddrStr,
                                          int serverHostPortNum, boolean showPopupFlag)
  {
    logObj.debug("QWServer host address = \"" + serverHostAddrStr +
                               "\", port number = " + serverHostPortNum);        //logging debug

    // Must come before connectDoneFlag is reset below. The wait in terminateConnectChThread ends
    // when the old thread sets connectDoneFlag; clearing the flag first would make it always wait
    // the full 3 seconds.
    terminateConnectChThread(3);         //stop old connect event-chan. thread

    connAttemptRejectedFlag = false;     //reset connection-attempt flags
    connAttemptFailedFlag = false;
    connectDoneFlag = false;

    serverHostInfoObj.setValues(serverHostAddrStr,serverHostPortNum);

    synchronized(evtChConnThreadSyncObj)
    {
      evtChConnectThreadObj =            //start event-channel connect thread
                    new EventChannelConnectThread(
                                            this,serverHostAddrStr,
                                                             serverHostPortNum);
      // The popup is shown before the thread starts so the thread's first panel updates are
      // visible.
      if(showPopupFlag && connStatusObj != null)  //show popup panel if appropriate
      {  //popup window should be shown
        connStatusObj.showPopupDialog();
      }
      // Reset on every connect, because a BAD_OPERATION in requestServerMessages clears this flag
      // for the current server. A newly connected server gets another chance to use the sourced
      // request methods.
      reqSourcedMsgsAvailFlag = true;
      evtChConnectThreadObj.start();
    }
  }

  /**
   * Terminates the "evtChConnectThreadObj" thread, if running.
   * @param numWaitSecs number of seconds to wait for thread to terminate.
   */
  public synchronized void terminateConnectChThread(int numWaitSecs)
  {
    boolean runningFlag;
    synchronized(evtChConnThreadSyncObj)
    {
      // The handle is tested and cleared under the lock, but the wait below runs outside it. The
      // connect thread takes evtChConnThreadSyncObj to set connectDoneFlag, so waiting inside the
      // lock would always run to the full timeout.
      if(runningFlag = (evtChConnectThreadObj != null))
      {
        evtChConnectThreadObj.terminate();     //stop event-channel connect thread
        evtChConnectThreadObj = null;
      }
    }
    if(runningFlag)
    {
      int count = 0;
      // Sleeps 1 second per pass. For example, numWaitSecs of 3 gives at most 3 seconds, and 0
      // gives no wait. A false return from UtilFns.sleep ends the wait early.
      while(!connectDoneFlag && ++count <= numWaitSecs)   //wait for thread
      {  //connect-done flag not yet set and not yet done waiting; sleep
        if(!UtilFns.sleep(1000))
          break;
      }
    }
  }

  /**
   * Shuts down the server connection.
   * @param showPopupFlag true to have the connection-status dialog popup shown.
   */
  public void shutdownConnection(boolean showPopupFlag)
  {     //start disconnect thread
    try
    {  //create new disconnect event-channel thread
      startDisconnectThread();

      if(showPopupFlag)
        showConnPanelPopup();      //show popup connect panel, if not yet done

      logObj.debug3("QWCorbaConnector.shutdownConnection:  "+
                                        "Waiting for disconnect");           //logging debug
      // Polls every 100 ms up to 100 times, about 10 seconds, then logs a timeout and returns. An
      // interrupt does not end the wait, and exceptions are logged rather than thrown.
      int cnt = 0;
      //wait for disconnect-done flag to be set by
      //      EventChannelDisconnectThread object
      while(!disconnectDoneFlag)
      {  //disconnect done flag not set
        if(++cnt <= 100)
        {
          try
          {
            Thread.sleep(100);
          }
          catch(InterruptedException ex)
          {
          }
        }
        else
        {
          logObj.warning("Timeout waiting for shutdown-connection "+
                                                   "to complete");   //logging warning
          break;
        }
      }
      logObj.debug3("QWCorbaConnector.shutdownConnection:  "+
                                 "Finished waiting for disconnect");           //logging debug
    }
    catch(Exception ex)
    {     //some kind of error occur during disconnect; log warning message
      logObj.warning("Exception in 'shutdownConnection()':  " + ex);           //logging warning
    }
  }

  /**
   * Disconnects from the server and starts the disconnect thread.
   */
  public synchronized void startDisconnectThread()
  {
    // Any connect thread is stopped first, waiting up to 1 second, then any previous disconnect
    // thread, waiting up to 3 seconds. After that only the new disconnect thread touches the
    // connection.
    terminateConnectChThread(1);         //in case connect thread running
    terminateDisconnectChThread(3);      //in case disconnect thread running

    // Marked invalid before the disconnect thread starts, so getConnectedFlag returns false
    // immediately, not after teardown.
    invalidateConnection();           //mark connection as invalid

    connAttemptRejectedFlag = false;     //reset connection-attempt flags
    connAttemptFailedFlag = false;
    connectDoneFlag = false;
    synchronized(evtChDisconnThreadSyncObj)
    {
      // Cleared under the lock before the new thread starts. Without this, the wait in
      // shutdownConnection could see a stale true from the previous disconnect and return at once.
      disconnectDoneFlag = false;
      evtChDisconnectThreadObj =            //start disconnect ch. thread
                        new EventChannelDisconnectThread(this);
      evtChDisconnectThreadObj.start();
    }
  }

  /**
   * Terminates the "evtChDisconnectThreadObj" thread, if running.
   * @param numWaitSecs number of seconds to wait for thread to terminate.
   */
  public synchronized void terminateDisconnectChThread(int numWaitSecs)
  {
    boolean runningFlag;
    synchronized(evtChDisconnThreadSyncObj)
    {
      if(runningFlag = (evtChDisconnectThreadObj != null))
      {
        evtChDisconnectThreadObj.terminate();     //stop event-channel disconn. thread
        evtChDisconnectThreadObj = null;
      }
    }
    if(runningFlag)
    {
      int count = 0;
      // Same wait as in terminateConnectChThread, keyed on disconnectDoneFlag, which the
      // disconnect thread sets under evtChDisconnThreadSyncObj.
      while(!disconnectDoneFlag && ++count <= numWaitSecs)   //wait for thread
      {  //disconnect-done flag not yet set and not yet done waiting; sleep
        if(!UtilFns.sleep(1000))
          break;
      }
    }
  }

  /**
   * Disconnects the consumer from its event channel.
   * This method waits a few seconds for an "disconnect" to complete.
   * @return true if consumer disconnected from channel; false if error
   * or disconnect timeout.
   */
  public synchronized boolean disconnectConsumerFromChannel()
  {
    logObj.debug2("disconnectConsumerFromChannel:  "+
                      "Starting disconnect");              //logging debug
    // Returns true without any work when there is no manager or the consumer is not connected.
    if(evtChManagerObj != null && evtChManagerObj.isConsumerConnected())
    {  //consumer connected to event channel
                             //start disconnect thread:
      new Thread("disconnectConsumerFromChannel")
      {
        public void run()
        {
          evtChManagerObj.disconnectConsumer();   //disconnect consumer from channel
        }
      }.start();
      // Polls 50 times at 100 ms, about 5 seconds.
      int c = 0;
      do
      {
        try
        {
          Thread.sleep(100);
        }
        catch(InterruptedException ex)
        {
        }
        if(!evtChManagerObj.isConsumerConnected())      //break if consumer not connected
        {
          logObj.debug("Disconnected consumer from event channel OK");           //logging debug
          return true;
        }
      }
      while(++c < 50);     //keep trying for 5 seconds max
      logObj.debug(
                    "Timeout waiting for consumer disconnect from event channel");   //logging debug
      return false;
    }
    logObj.debug2("disconnectConsumerFromChannel:  "+
                          "Consumer not connected");           //logging debug
    return true;
  }

  /**
   * Closes the connection to the event channel.
   */
  public synchronized void closeEventChannel()
  {
    if(evtChManagerObj != null && evtChManagerObj.isOpen())
    {  //event channel wrapper object exists and is open
      evtChManagerObj.closeChannel();          //close the channel
      logObj.debug2("closeEventChannel:  Event channel closed");           //logging debug
    }
    else
    {
      logObj.debug2("closeEventChannel:  Event channel was not open");           //logging debug
    }
  }

  /**
   * Calls disconnect-client method in server.
   * @return true if successful; false if error occurs.
   */
  protected boolean doDisconnectClientServices()
  {
    try
    {
      synchronized(qwServicesSyncObj)
      {
        if(qwServicesObj != null)
        {     //local QWServices object exists
          logObj.debug3("QWCorbaConnector:  "+
                                  "Calling 'disconnectClient()'");    //logging debug
                                  //call "disconnectClient()" method in server
          qwServicesObj.disconnectClient(
                        ((connectionInfoPropsString != null) ?
                                         connectionInfoPropsString : ""));
          logObj.debug3("QWCorbaConnector:  "+
                             "Returned from 'disconnectClient()'");   //logging debug
          logObj.debug(
                     "QWCorbaConnector:  Disconnected client from server "+
                                                            "services OK");               //logging debug
        }
        // The flag is set on every path, even when no QWServices object exists or the call failed,
        // so the disconnect is treated as done either way.
        disconnectClientServicesFlag = true;     //indicate we disconnected
      }
      return true;
    }
    catch(BAD_OPERATION ex)
    {     //method not implemented (probably an older server)
      logObj.debug2("QWCorbaConnector:  "+
                               "'disconnectClient()' method "+
                                                "not implemented on server");          //logging debug
      disconnectClientServicesFlag = true;     //indicate we disconnected
      return true;
    }
    catch(Exception ex)
    {     //some kind of error occur during disconnect; log warning message
      logObj.warning(
                             "Error calling disconnect-client service "+
                                                     "method:  " + ex);          //logging warning
      disconnectClientServicesFlag = true;     //indicate we disconnected
      return false;
    }
  }

  /**
   * Returns the server-ID name string.
   * @return The server-ID name string, or null if none available.
   */
  public String getServerIDNameStr()
  {
    synchronized(qwServicesSyncObj)
    {
      // Returns null while no QWServices object is held, even if an older name is still cached,
      // and also returns null for an empty name.
      return (qwServicesObj != null && serverIdNameString != null &&
                  serverIdNameString.length() > 0) ? serverIdNameString : null;
    }
  }

  /**
   * Returns the server-revision string.
   * @return The server-revision string, or null if none available.
   */
  public String getServerRevisionStr()
  {
    synchronized(qwServicesSyncObj)
    {
      return (qwServicesObj != null && serverRevisionString != null &&
                  serverRevisionString.length() > 0) ? serverRevisionString :
                                                                        null;
    }
  }

  /**
   * Returns the type-name-string for status message types.  The
   * type-name-string has the form "facility/accumulator".
   * @return The type-name-string for status message types, or null if
   * none available.
   */
  public String getStatusMsgTypeNameStr()
  {
    synchronized(qwServicesSyncObj)
    {
      return (qwServicesObj != null && statusMsgTypeNameStr != null &&
                  statusMsgTypeNameStr.length() > 0) ? statusMsgTypeNameStr :
                                                                        null;
    }
  }

  /**
   * Requests the server to send an 'Alive' message.
   */
  public void requestServerAliveMsg()
  {
    try
    {
      synchronized(qwServicesSyncObj)
      {
        if(qwServicesObj != null)
        {
          logObj.debug2("Requesting 'Alive' message from server");       //logging debug
          qwServicesObj.requestAliveMessage();
        }
      }
    }
    catch(Exception ex)
    {
      logObj.warning(
                     "Error requesting server 'Alive' message:  " + ex);        //logging warning
    }
  }

  /**
   * Checks if request-server-messages methods are available (via
   * CORBA "QWServices" object).
   * @return true if request-server-messages methods are available.
   */
  public boolean isReqServerMsgsAvailable()
  {
    synchronized(qwServicesSyncObj)
    {
      return (qwServicesObj != null && reqServerMsgsAvailFlag);
    }
  }

  /**
   * Requests messages from the server (via CORBA "QWServices" object),
   * starting with the specified time.
   * @param timeVal starting time value (Java standard format).
   * @param msgNum starting message number (values from 1 to N).
   * @param hostMsgNumListStr Comma-separated string of "[host][num]" strings
   * (for example:  "a=23,b=49,c=144", or null for none).
   * @return The string returned by the server, or an empty string if an
   * error occurred.
   */
  public String requestServerMessages(
                             long timeVal,long msgNum,String hostMsgNumListStr)
  {
    final String ERR_PRESTR = "Error requesting messages from server:  ";
    // Sourced requests are used only when the host/number list is non-blank and still allowed. For
    // example, "a=23,b=49" takes the sourced path, while null or "  " falls back to
    // timeVal/msgNum.
    boolean reqSrcdFlag = (reqSourcedMsgsAvailFlag &&
              hostMsgNumListStr != null && hostMsgNumListStr.trim().length() > 0);
    int retryCount = 0;
    while(true)
    {  //loop for retries
      try
      {
        synchronized(qwServicesSyncObj)
        {
          if(qwServicesObj != null)
          {
            logObj.debug2("QWCorbaConnector:  Requesting "+
                                     "resend of messages from server, timeVal=" +
                                                            timeVal + ", msgNum=" + msgNum);   //logging debug
            logObj.debug2("  hostMsgNumListStr:  " + ((hostMsgNumListStr != null) ?
                                                 hostMsgNumListStr : "<null>"));  //logging debug
            String retStr;
            if(reqSrcdFlag)
            {  //last server IDs host:number-values string is available
              try
              {
                if(filterDomainTypeListStr != null)
                {  //filtered message type list not null
                  logObj.debug3(
                                  "QWCorbaConnector:  Calling "+
                                          "QWServices.requestSourcedFilteredMessages()");    //logging debug
                  retStr = qwServicesObj.requestSourcedFilteredMessages(
                                                     timeVal,hostMsgNumListStr,
                                                               filterDomainTypeListStr);
                }
                else
                {
                  logObj.debug3("QWCorbaConnector:  Calling "+
                                           "QWServices.requestSourcedMessages()");    //logging debug
                  retStr = qwServicesObj.requestSourcedMessages(timeVal,
                                                                   hostMsgNumListStr);
                }
              }
              catch(BAD_OPERATION ex)
              {     //method not implemented (probably an older server);
                    //  disable request-sourced calls and try "normal"
                    //  request-all calls instead
                reqSourcedMsgsAvailFlag = false;
                reqSrcdFlag = false;
                logObj.debug("QWCorbaConnector:  "+
                                         "\"requestSourced...()\" method not implemented on "+
                                                                                  "server");         //logging debug
                // Retries at once on the non-sourced path without counting an attempt.
                // reqSourcedMsgsAvailFlag stays false for later calls until the next
                // startConnectViaHostInfo.
                continue;
              } 
            }
            else if(filterDomainTypeListStr != null)
            {  //filtered server-message request method needs to be called
              logObj.debug3("QWCorbaConnector:  Calling "+
                                   "QWServices.requestFilteredMessages()");    //logging debug
              retStr = qwServicesObj.requestFilteredMessages(
                                                     timeVal,msgNum,
                                                     filterDomainTypeListStr);
            }
            else
            {
              logObj.debug3("QWCorbaConnector:  Calling "+
                                          "QWServices.requestMessages()");    //logging debug
              retStr = qwServicesObj.requestMessages(timeVal,msgNum);
            }
            // An empty reply is logged and returned as "" without a retry. Only exceptions cause
            // retries.
            if(retStr.length() > 0)
              return retStr;
            logObj.warning(
                             ERR_PRESTR + "Empty string returned");        //logging warning
          }
          else
          {  //no QWServices object yet
            logObj.warning(
                            ERR_PRESTR + "QWServices not initialized");        //logging warning
          }
          return "";           //return empty string if error occurred
        }
      }     //some kind of error occurred during server interface; log error
      catch(Exception ex)
      {  //error requesting messages
        logObj.warning(
                         ERR_PRESTR + ex);        //logging warning
        // A failure other than BAD_OPERATION on the sourced path is retried. The third failure
        // returns an empty string, so there are at most three attempts in total.
        if(++retryCount > 2)
        {
          return "";           //return empty string if error occurred
        }
        logObj.info("  Retrying request (#-attempts=" +
                                              retryCount + ")");       //logging info
      }
    }
  }

  /**
   * Performs a client-status check against the QuakeWatch server.
   * @return true if status check is OK; false if status check failed or
   * no QWServices object is available.
   * @throws NoSuchMethodException if "clientStatusCheck()" method is
   * not implemented on the server.
   */
  public boolean performClientStatusCheck() throws NoSuchMethodException
  {
    try
    {
      synchronized(qwServicesSyncObj)
      {
        if(qwServicesObj != null)
        {     //client object in server exists
          logObj.debug4("QWCorbaConnector:  "+
                                   "Calling 'clientStatusCheck()'");    //logging debug
                                   //call "clientStatusCheck()" method in server
          boolean retFlag = qwServicesObj.clientStatusCheck(
                   ((connectionInfoPropsString != null) ?
                                               connectionInfoPropsString : ""));
          logObj.debug4(
                                "QWCorbaConnector:  Return value from "+
                           "'clientStatusCheck()' = " + retFlag);        //logging debug
          return retFlag;
        }
      }
    }
    catch(BAD_OPERATION ex)
    {     //method not implemented; throw exception
      throw new NoSuchMethodException();
    }
    catch(Exception ex)
    {     //some kind of error occur; log warning message
      logObj.warning(
                              "Error calling 'clientStatusCheck()':  " + ex);        //logging warning
    }
    return false;         //if we got here then status check failed
  }

  /**
   * Fetches the client upgrade-info string from the server.
   * @return An XML string, or null if an error occurs or the
   * 'getClientUpgradeInfo()' method is not implemented on server.
   */
  public String fetchClientUpgradeInfoFromServer()
  {
    try
    {
      synchronized(qwServicesSyncObj)
      {
        if(qwServicesObj != null)
        {     //client object in server exists
          logObj.debug3("QWCorbaConnector:  Calling "+
                                                  "'getClientUpgradeInfo()'");          //logging debug
          String retStr = qwServicesObj.getClientUpgradeInfo(
                   ((connectionInfoPropsString != null) ?
                                               connectionInfoPropsString : ""));
          logObj.debug4("QWCorbaConnector:  Returned "+
                               "from 'getClientUpgradeInfo()' OK");              //logging debug
          return retStr;
        }
      }
    }
    catch(BAD_OPERATION ex)
    {     //method not implemented; log debug message
      logObj.debug(
                      "QWCorbaConnector:  Method "+
                          "'getClientUpgradeInfo()' not implemented on server");     //logging debug
    }
    catch(Exception ex)
    {     //some kind of error occur; log warning message
      logObj.warning(
                          "Error calling 'getClientUpgradeInfo()':  " + ex);          //logging warning
    }
    return null;     //if we got here then an error occurred
  }

  /**
   * Fetches the redirected-server location from the server.
   * @return A host-address string, or null if an error occurs.
   */
  public String fetchRedirectedServerLoc()
  {
    try
    {
      synchronized(qwServicesSyncObj)
      {
        if(qwServicesObj != null)
        {     //client object in server exists
          logObj.debug3("QWCorbaConnector:  Calling "+
                                              "'getRedirectedServerLoc()'");          //logging debug
          String retStr = qwServicesObj.getRedirectedServerLoc();
          logObj.debug4("QWCorbaConnector:  Returned "+
                                  "from 'getRedirectedServerLoc()' OK");             //logging debug
          return retStr;
        }
      }
    }
    catch(Exception ex)
    {     //some kind of error occur; log warning message
      logObj.warning(
                         "Error calling 'getRedirectedServerLoc()':  " +
                                                                                ex);          //logging warning
    }
    return null;     //if we got here then an error occurred
  }

  /**
   * Performs notification for when the connection attempt is rejected.
   * @param connStatusVal the connection-rejection-status value.
   * @param connStatusMsg the connection-rejection-status message.
   */
  protected void notifyConnectAttemptRejected(final int connStatusVal,
                                                    final String connStatusMsg)
  {
    connAttemptRejectedFlag = true;     //set flag indicating rejection occurred
    if(connectRejectCallBackObj != null)
    {     //callback object for when connection attempt rejected is available
      // The callback runs on its own thread, not the connect thread. If it started a new connect,
      // terminateConnectChThread would otherwise wait on this same thread, which has not yet set
      // connectDoneFlag.
      new Thread("ConnectRejectCallBack")
      {
        public void run()
        {
          connectRejectCallBackObj.connectAttemptRejected(
                                               connStatusVal,connStatusMsg);
        }
      }.start();
    }
  }

  /**
   * Returns the initialized state of the this object.
   * @return true if this object is initialized; false if not.
   */
  public synchronized boolean getInitializedFlag()
  {
    return (orbManagerObj != null && orbManagerObj.isInitialized());
  }

  /**
   * Returns the string for the client host address.
   * @return The string for the client host address or null if none specified.
   */
  public synchronized String getClientHostAddress()
  {
    return clientHostAddress;
  }

  /**
   * Returns the host port for this client.
   * @return The host port for this client or 0 if none specified.
   */
  public synchronized int getClientPortNum()
  {
    return clientPortNum;
  }

  /**
   * Returns the string for the host address entered by the user.
   * @return The string for the host address entered by the user, or
   * null if none entered (or not initialized).
   */
  public synchronized String getEnteredHostAddress()
  {
    return (orbManagerObj != null) ? orbManagerObj.getEnteredHostAddrStr() :
                                                                        null;
  }

  /**
   * Returns the port number to use.
   * @return The port number to use, or 0 if none entered (or not initialized).
   */
  public synchronized int getOrbPortNum()
  {
    return (orbManagerObj != null) ? orbManagerObj.getOrbPortNum() : 0;
  }

  /**
   * Returns the connection state of the this object.
   * @return true if this object is connected; false if not.
   */
  public boolean getConnectedFlag()
  {
    // All three conditions must hold: not invalidated, manager present, and consumer connected.
    return (!connInvalidatedFlag && evtChManagerObj != null &&
                                      evtChManagerObj.isConsumerConnected());
  }

  /**
   * Marks the current connection to the remote server as invalid.
   */
  public void invalidateConnection()
  {     //mark this connection as invalid:
    logObj.debug3("QWCorbaConnector:  Invalidating connection");          //logging debug
    connInvalidatedFlag = true;
  }

  /**
   * Returns the version of OpenORB in use.
   * @return The version of OpenORB in use (example:  "1.4.0").
   */
  public static String getOpenOrbVersionStr()
  {
    return OrbManager.getOpenOrbVersionStr();
  }

  /**
   * Class EventChannelConnectThread is the thread which handles connection
   * setup for an event channel to the QuakeWatch server.
   */
  protected static class EventChannelConnectThread extends Thread
  {
    private String evtChLocStr;           //locator string for event channel
    private final String serverHostAddrStr;
    private final int serverHostPortNum;
    private final String hostIDString;
    private boolean terminateFlag;        //true if termination was requested
    private final QWCorbaConnector connectorObj;

    /**
     * Constructor for thread which determines event channel location and
     * connects to the channel.  A local server address and port number are
     * used to locate the event channel.
     * @param connector the parent connector object.
     * @param serverHostAddrStr QuakeWatch local server address.
     * @param serverHostPortNum QuakeWatch local server port number.
     */
    public EventChannelConnectThread(QWCorbaConnector connector,
                                  String serverHostAddrStr, int serverHostPortNum)
    {
      super("EventChannelConnectThread");
      connectorObj = connector;
      evtChLocStr = null;
      terminateFlag = false;
      this.serverHostAddrStr = (serverHostAddrStr != null) ?
                                                    serverHostAddrStr.trim() : null;
      this.serverHostPortNum = serverHostPortNum;
      // Built from the untrimmed address and appended to panel messages. For example, address "qw"
      // and port 39977 give " (qw:39977)".
      hostIDString = " (" + serverHostAddrStr + ":" + serverHostPortNum + ")";
    }

    /**
     * Constructor for thread which connects to an event channel using the
     * specified event-channel locator string.
     * @param connector the parent connector object.
     * @param evtChLocStr event-channel locator string.
     */
    public EventChannelConnectThread(QWCorbaConnector connector,
                                                        String evtChLocStr)
    {
      super("EventChannelConnectThread");
      connectorObj = connector;
      this.evtChLocStr = null;
      terminateFlag = false;
      this.evtChLocStr = evtChLocStr;
      serverHostAddrStr = null;
      serverHostPortNum = 0;
      // Empty because locator-based threads have no host to name in messages.
      hostIDString = "";
    }

    /**
     * Establishes connection(s) in a new thread.
     */
    public void run()
    {
      connectorObj.logObj.debug3(
                                         "QWCorbaConnector:  EventChannelConnectThread started");          //logging debug
      try
      {
        connectorObj.connAttemptStartedFlag = true;     //indicate conn. attempt starting
        connectorObj.serverIdNameString = null;   //initialize server-ID name
        // Either a non-blank host address or a non-blank locator is required. The locator is
        // trimmed in place only when the host address is absent, because of short-circuit
        // evaluation.
        if((serverHostAddrStr != null && serverHostAddrStr.length() > 0) ||
                    (evtChLocStr != null && (evtChLocStr=
                                      evtChLocStr.trim()).length() > 0))
        {     //host address/port number or event channel locator available
          boolean connectFlag = connect();      //create connection to event channel
          // Terminated threads set connectDoneFlag without clearing evtChConnectThreadObj.
          // terminateConnectChThread has already nulled the handle, and a newer thread may own the
          // field by now.
          if(terminateFlag)
          {     //terminate requested; log message
            connectorObj.logObj.debug2(
                                            "QWCorbaConnector:  CORBA connection thread terminated");    //logging debug
            connectorObj.connectDoneFlag = true;     //indicate connect done attempt
            return;
          }
          if(connectFlag)
          {     //successfully connected to event channel; set message
            String connectedIdStr = (connectorObj.serverIdNameString != null &&
                connectorObj.serverIdNameString.length() > 0) ?
                " \"" + connectorObj.serverIdNameString + "\"" + hostIDString :
                hostIDString;
            connectorObj.setConnPanelData(
                "Connected",
                "Connected to server" + connectedIdStr +
                                            "; waiting for first message",
                3);     //indicate connect-done success
            connectorObj.logObj.debug("Connected to CORBA-event-channel" +
                          connectedIdStr + "; waiting for first message");   //logging debug

            // The popup is auto-cleared only when a message processor exists. Otherwise the init
            // error below stays on screen.
            if(connectorObj.msgProcessorObj != null)
              connectorObj.autoClearConnStatusPopupDialog();  //auto-clear popup
          }
               //indicate if no message processor object
          if(connectorObj.msgProcessorObj == null)
          {  //no message processor object handle available
            connectorObj.setConnPanelInitError(
                        "Message processor object handle is null");
          }
          // The ORB manager is captured before the handle is cleared. connectDoneFlag is set here,
          // ahead of runImplementation, so terminateConnectChThread stops waiting once setup is
          // finished rather than waiting for the blocking run call.
          OrbManager localOrbMgrObj = connectorObj.orbManagerObj;
          synchronized(connectorObj.evtChConnThreadSyncObj)
          {  //get synch lock on CORBA event-channel-connect thread object
            if(connectorObj.evtChConnectThreadObj != null)     //if thread not yet cleared
              connectorObj.evtChConnectThreadObj = null;       //clear thread object handle
            connectorObj.connectDoneFlag = true;        //indicate connect done attempt
          }
          if(!connectFlag)
          {     //connect setup not successful, abort
            connectorObj.connAttemptFailedFlag = true;       //indicate conn. attempt failed
            return;
          }
          // runImplementation blocks for the life of the connection, so this thread stays alive
          // until the disconnect thread calls closeImplementation. A false return shows the ORB's
          // error message in the panel.
          if(!localOrbMgrObj.runImplementation())
          {     //CORBA run method ended with an error
            connectorObj.setConnPanelInitError(
                                            localOrbMgrObj.getErrorMessage());
            return;
          }
          connectorObj.logObj.debug2("Returned from CORBA "+
                                             "implementation run method");     //logging debug
          return;                                  //if run method ended normally (maybe
                                                   //  'shutdown' was called); then exit
        }
        connectorObj.setConnPanelInitError("Server configuration "+
                                                            "data is missing");
      }     //trap any 'Throwable' object and display a warning:
      catch(Throwable ex)
      {
        connectorObj.setConnPanelInitError("Exception error:  " + ex +
                    UtilFns.newline + UtilFns.getStackTraceString(ex));
      }
      // Reached only on missing configuration or a caught Throwable. Every exit from run sets
      // connectDoneFlag, so waiters in terminateConnectChThread never hang on this thread.
      synchronized(connectorObj.evtChConnThreadSyncObj)
      {  //get synch lock on CORBA event-channel-connect thread object
        if(connectorObj.evtChConnectThreadObj != null)     //if thread not yet cleared
          connectorObj.evtChConnectThreadObj = null;       //clear thread object handle
        connectorObj.connectDoneFlag = true;        //indicate connect done attempt
      }
    }

    /**
     * Runs through various stages to create a connection an event channel.
     * @return true if successful; false if not successful or thread was
     * terminated.
     */
    private boolean connect()
    {     //log connect start
      connectorObj.logObj.info("Connecting to server" +
                 ((serverHostAddrStr != null && serverHostAddrStr.length() > 0) ?
                               (" at '" + serverHostAddrStr + ":" +
                                    serverHostPortNum + "'") : ""));     //logging info
      final String startStr = "Initializing connection";
      connectorObj.setConnPanelData(
             startStr,startStr + "; initializing ORB",
                           2);

      try
      {
        // An existing, initialized ORB manager is reused as is. An uninitialized one is refreshed
        // with the current client address and port before initImplementation.
        if(!connectorObj.getInitializedFlag())
        {  //ORB manager object not on-line
          if(connectorObj.orbManagerObj == null)
          {     //no current ORB manager object; log debug message
            connectorObj.logObj.debug2("QWCorbaConnector:  Creating ORB manager object");       //logging debug
                                   //create new ORB manager object
            connectorObj.orbManagerObj =
                              new OrbManager(connectorObj.programArgs,
                                 connectorObj.clientHostAddress,connectorObj.clientPortNum);
                                   //have port numeric IP address published
            connectorObj.orbManagerObj.enterPublishNumericIPFlag(true);
          }
          else
          {   //ORB manager object already exists; log debug message
            connectorObj.logObj.debug2("QWCorbaConnector:  Reusing current ORB manager object");       //logging debug
                                   //save off current client connect parameters:
            if(!connectorObj.orbManagerObj.enterConnectParams(
                  connectorObj.clientHostAddress,connectorObj.clientPortNum))
            {                      //error entering connect parameters
              connectorObj.setConnPanelInitError(
                              connectorObj.orbManagerObj.getErrorMessage());
              return false;
            }
          }
          // Termination is checked between the slow ORB steps so a terminated thread stops before
          // its next remote or ORB call.
          if(terminateFlag)
            return false;        //if was requested
                                 //initialize CORBA orb:
          if(!connectorObj.orbManagerObj.initImplementation())
          {        //error during initialization
            connectorObj.setConnPanelInitError(
                                                                  connectorObj.orbManagerObj.getErrorMessage());
            return false;
          }
          if(terminateFlag)
            return false;        //if was requested

          connectorObj.logObj.debug2("QWCorbaConnector:  Successfully "+
                                                             "initialized CORBA ORB");     //logging debug
        }
      }     //some kind of error occurred during initialization; log error:
      catch(Exception ex)
      {
        connectorObj.setConnPanelInitError(
                         "Error initializing CORBA ORB:  " + ex);
        return false;
      }
      String str;
      if((str=connectorObj.getEnteredHostAddress()) != null)
      {
        connectorObj.logObj.debug("Using local host address:  " + str);               //logging debug
      }
      int val;
      if((val=connectorObj.getOrbPortNum()) > 0)
      {
        connectorObj.logObj.debug("Using local port number:  " + val);              //logging debug
      }
      // A null host address means this thread was built from a locator string. The acceptor lookup
      // is skipped and that locator is opened directly.
      if(serverHostAddrStr != null)
      {      //QuakeWatch server host address and port number available
        if(!connectToHost())   //establish connection to host and then to channel
          return false;
      }
      if(!connectEventChannel())
        return false;
      return true;
    }

    /**
     * Looks up the Acceptor object at the host in order to determine the
     * event channel locator.  Then the client is "introduced" to the
     * server services so that a connection is established properly.
     * @return true if successfully connected to Acceptor object; false
     * if a problem occurred.
     */
    private boolean connectToHost()
    {
      connectorObj.setConnPanelData(
                "Connecting to server",
                "Initializing; connecting to server" + hostIDString);
      final int ATTEMPT_LIMIT = 2;
      int attemptCount = 0;
      try
      {
        String qwServicesIorStr;
        while(true)
        {  //loop while need to retry initial connection to the host
          // Each pass re-resolves, re-narrows and calls newConnection again. With ATTEMPT_LIMIT of
          // 2, a first failure is only logged at debug level and the second is reported or
          // rethrown.
          if(++attemptCount > 1)
          {  //second or greater attempt
            connectorObj.logObj.debug("Retrying initial "+
                                        "connect-to-host connection");   //logging debug
          }     //resolve QWAcceptor corbaloc ref.:
          connectorObj.logObj.debug3("QWCorbaConnector:  "+
                                                                "Resolving Corbaloc object");          //logging debug
          org.omg.CORBA.Object cObj;
          if((cObj=connectorObj.orbManagerObj.resolveCorbalocObject(
                             serverHostAddrStr,serverHostPortNum,QWACCEPTOR_REFSTR)
                                                                                                    ) == null)
          {          //error resolving object
            if(terminateFlag)
              return false;         //if was requested; exit
            String errStr = "Unable to connect to server" +
                 hostIDString + "; error resolving Corbaloc "+
                    "object:  " + connectorObj.orbManagerObj.getErrorMessage();
            if(attemptCount < ATTEMPT_LIMIT)
            {  //first attempt
              connectorObj.logObj.debug(errStr);          //logging debug
              continue;
            }
            connectorObj.setConnPanelInitError(errStr);
            return false;
          }
                             //narrow QWAcceptor corbaloc object:
          connectorObj.logObj.debug3("QWCorbaConnector:  "+
                                                              "Narrowing QWAcceptor object");       //logging debug
          QWAcceptor qwAcceptorObj;
          try
          {
            qwAcceptorObj = QWAcceptorHelper.narrow(cObj);
          }     //error narrowing; log warning message:
          catch(Exception ex)
          {
            if(terminateFlag)
              return false;        //if was requested; exit
            if(attemptCount < ATTEMPT_LIMIT)
            {  //first attempt
              connectorObj.logObj.debug("Error narrowing QWAcceptor "+
                                             "object:  " + ex);      //logging debug
              continue;
            }
            throw ex;            //on second attempt; re-throw error
          }
          if(terminateFlag)
          {  //termination was requested
            return false;        //if was requested; exit
          }
                             //if already rejected then check current ID string:
          if(connectorObj.acceptorRejectIDString != null)
          {  //already rejected; send method call to get current server ID
            try
            {  //call method "getAcceptorIDStr()" to check server
              connectorObj.logObj.debug3("QWCorbaConnector:  "+
                                              "Calling QWServices.getAcceptorIDStr()");          //logging debug
              String idStr = qwAcceptorObj.getAcceptorIDStr();
              connectorObj.logObj.debug(
                                "QWCorbaConnector:  Fetched Acceptor-ID string:  " + idStr);         //logging debug
              if(connectorObj.acceptorRejectIDString.equals(idStr))
              {     //server ID string matches rejected ID string; close connection
                connectorObj.setConnPanelInitError(
                                                                               "Aborting connection to server" + hostIDString +
                 ":  " + connectorObj.acceptorRejectReasonStr);
                return false;
              }
            }
            catch(BAD_OPERATION ex)
            {  //method not implemented (probably an older server)
              connectorObj.logObj.debug("QWCorbaConnector:  "+
                                             "'getAcceptorIDStr()' method not implemented on server");    //logging debug
            }
            catch(Exception ex)
            {  //error calling server method; log error message (assume we can conn)
              connectorObj.logObj.warning("Error fetching "+
                                             "Acceptor-ID string from server:  " + ex);     //logging warning
            }
          }
          connectorObj.logObj.debug3("QWCorbaConnector:  "+
                                                           "Calling QWAcceptor.newConnection()");        //logging debug
          try
          {     //call QWAcceptor method to get QWServices CORBA IOR string:
            // CORBA string arguments cannot be null, so absent values are sent as "". The
            // info-properties string falls back to the local host IP.
            qwServicesIorStr = qwAcceptorObj.newConnection(
                       ((connectorObj.connectionUserNameString != null) ?
                                         connectorObj.connectionUserNameString : ""),
                       ((connectorObj.connectionPasswordString != null) ?
                                         connectorObj.connectionPasswordString : ""),
                       ((connectorObj.connectionInfoPropsString != null) ?
                                         connectorObj.connectionInfoPropsString :
                                                                              UtilFns.getLocalHostIP()));
          }
          catch(Exception ex)
          {          //error occurred
            if(terminateFlag)
              return false;        //if was requested; exit
            if(attemptCount < ATTEMPT_LIMIT)
            {  //first attempt
              connectorObj.logObj.debug("Error calling "+
                                                      "QWAcceptor.newConnection():  " + ex);      //logging debug
              continue;
            }
            throw ex;            //on second attempt; re-throw error
          }
          if(terminateFlag)
          {  //termination was requested
            return false;        //if was requested; exit
          }
               //check if message returned from QWAcceptor indicates an error:
          if(qwServicesIorStr == null || qwServicesIorStr.length() <= 0)
          {  //message returned from QWAcceptor method was null or empty
            String errStr = "Unable to connect to server" +
                        hostIDString + ":  (No error message available)";
            if(attemptCount < ATTEMPT_LIMIT)
            {  //first attempt
              connectorObj.logObj.debug(errStr);          //logging debug
              continue;
            }
            connectorObj.setConnPanelInitError(errStr);
            return false;        //indicate error occurred
          }
          // An "Error: " reply is a refusal from the server and is not retried. The prefix is
          // removed before display, so "Error: bad login" shows as "bad login".
          if(!qwServicesIorStr.startsWith("Error: "))
          {  //returned QWServices IOR string OK
            break;               //go ahead and connect
          }
                               //return string indicates error; parse error message:
          connectorObj.setConnPanelInitError(
            "Unable to connect to server" + hostIDString + ":  " +
                     qwServicesIorStr.substring("Error: ".length()));
          return false;          //indicate connection error
        }
                               //create QWServices object via CORBA
        connectorObj.logObj.debug("Received QWServices IOR string "+
               "from server:  " + qwServicesIorStr);         //logging debug
        connectorObj.logObj.debug3("QWCorbaConnector:  "+
                                             "Converting and narrowing QWServices object");        //logging debug
        // The lock is held for the whole setup sequence of remote calls, so other callers of
        // qwServicesObj block until the connect is decided. A "Thread terminated" exception is
        // thrown to the outer catch, which nulls qwServicesObj and returns false without setting
        // an error.
        synchronized(connectorObj.qwServicesSyncObj)
        {
          connectorObj.qwServicesObj =
                             QWServicesHelper.narrow(
                             connectorObj.orbManagerObj.orbObj.string_to_object(
                                                                             qwServicesIorStr));
          if(terminateFlag)
            throw new RuntimeException("Thread terminated");

          try
          {  //fetch and set server-ID name
            connectorObj.logObj.debug3("QWCorbaConnector:  "+
                                         "Calling QWServices.getServerIdNameStr()");      //logging debug
            connectorObj.serverIdNameString =
                                      connectorObj.qwServicesObj.getServerIdNameStr();
          }
          catch(Exception ex)
          {     //assume 'no such method' error; do not attempt method again
            connectorObj.serverIdNameString = null;
            connectorObj.logObj.warning("Error "+
                               "fetching server ID name from server:  " + ex);     //logging warning
          }
          if(terminateFlag)
            throw new RuntimeException("Thread terminated");

          try
          {  //fetch and set server-revision string
            connectorObj.logObj.debug3("QWCorbaConnector:  "+
                               "Calling QWServices.getServerRevisionString()");      //logging debug
            connectorObj.serverRevisionString =
                           connectorObj.qwServicesObj.getServerRevisionString();
            connectorObj.logObj.debug("QWCorbaConnector:  "+
                "Fetched revision string from server:  \"" +
                                     connectorObj.serverRevisionString + "\"");         //logging debug
          }
          catch(BAD_OPERATION ex)
          {  //'no such method' error; do not attempt method again
            connectorObj.serverRevisionString = null;
            connectorObj.logObj.debug("QWCorbaConnector:  "+
                                            "'getServerRevisionString()' method not "+
                                                                  "implemented on server");       //logging debug
          }
          catch(Exception ex)
          {     //error fetching server revision string from server (do not
                //  attempt method again); log warning message
            connectorObj.serverRevisionString = null;
            connectorObj.logObj.warning("Error "+
                       "fetching server revision string from "+
                                                                   "server:  " + ex);         //logging warning
          }
          if(terminateFlag)
            throw new RuntimeException("Thread terminated");

          int connStatusVal;
          try
          {  //call method "getConnectionStatusVal()" to get connection status value
            connectorObj.logObj.debug3("QWCorbaConnector:  "+
                                        "Calling QWServices.getConnectionStatusVal()");          //logging debug
            connStatusVal = connectorObj.qwServicesObj.getConnectionStatusVal();
            connectorObj.logObj.debug(
                            "Fetched connection-status "+
                                                     "value:  " + connStatusVal);          //logging debug
          }
          catch(BAD_OPERATION ex)
          {  //'no such method' error; assume connection accepted
            connStatusVal = 0;
            connectorObj.logObj.debug("QWCorbaConnector:  "+
                                           "'getConnectionStatusVal()' method not "+
                                                               "implemented on server");     //logging debug
          }
          catch(Exception ex)
          {     //error fetching server connection status string from server; log warning message
            connStatusVal = 0;
            connectorObj.logObj.warning("Error fetching "+
                 "connection-status value from server:  " + ex);      //logging warning
          }
          // A status value of 0 means accepted; errors fetching the value also count as 0. A value
          // of 1 is a redirect and is shown as status data, not an error. Any other value is an
          // error. Both non-zero cases notify the reject callback and abort.
          if(connStatusVal != 0)
          {  //server did not accept event-channel connection
            String connStatusStr;
            try
            {
              connectorObj.logObj.debug3("QWCorbaConnector:  "+
                                          "Calling QWServices.getConnectionStatusMsg()");         //logging debug
              connStatusStr =
                                     connectorObj.qwServicesObj.getConnectionStatusMsg();
              connectorObj.logObj.debug2(
                         "Fetched connection-status message:  \"" +
                                                 connStatusStr + "\"");         //logging debug
            }
            catch(Exception ex)
            {
              connStatusStr = null;
              connectorObj.logObj.warning("Error "+
                  "fetching connection-status string from "+
                                                                                     "server:  " + ex);        //logging warning
            }
            // A blank or unreadable message is replaced so the panel and callback never get an
            // empty reason.
            if(connStatusStr == null || connStatusStr.trim().length() <= 0)
            {
              connStatusStr = "(Unable to fetch error message)";
            }
            if(connStatusVal != 1)
            {  //client was not redirected
              connectorObj.setConnPanelInitError(
                "Unable to connect to server:  " + connStatusStr);
            }
            else
            {  //client was redirected
              connectorObj.setConnPanelData("Redirected",
                                                               connStatusStr,3);

              connectorObj.logObj.info(
                                                   "Connection status:  " + connStatusStr);       //logging info
            }
            connectorObj.notifyConnectAttemptRejected(connStatusVal,
                                                                                 connStatusStr);
            return false;
          }
          if(terminateFlag)
            throw new RuntimeException("Thread terminated");

          // The status type name is fetched only when a filter list was set up.
          // updateFilterDomainTypeList then adds or removes that name to match the server.
          if(connectorObj.filterDomainTypeListStr != null)
          {  //last time a filtered-message type list set up
            try
            {  //fetch type-name-string for status messages
              connectorObj.logObj.debug3("QWCorbaConnector:  "+
                                      "Calling QWServices.getStatusMsgTypeNameStr()");        //logging debug
              connectorObj.statusMsgTypeNameStr =
                            connectorObj.qwServicesObj.getStatusMsgTypeNameStr();
              connectorObj.logObj.debug2(
                   "Received type-name for status messages:  \"" +
                                                           connectorObj.statusMsgTypeNameStr + "\"");   //logging debug
                         //update filter-domain-type-list (removes or adds name
                         //  for status message as needed)
              connectorObj.updateFilterDomainTypeList();
            }
            catch(Exception ex)
            {     //assume 'no such method' error; do not attempt method again
              connectorObj.statusMsgTypeNameStr = null;
              connectorObj.logObj.warning("Error "+
            "fetching type-name for status messages from "+
                                                                                         "server:  " + ex);          //logging warning
            }
          }
          if(terminateFlag)
            throw new RuntimeException("Thread terminated");

          // The server's alternate-server list replaces the local one only when the keep-default
          // flag is off and the list actually differs.
          if(connectorObj.altServersListMgr != null &&
                     !connectorObj.altServersListMgr.getKeepDefaultServersFlag())
          {  //alternate servers list manager exists and "keep" flag not set
            String idsListStr;
            try
            {  //fetch list of alternate server IDs
              connectorObj.logObj.debug3("QWCorbaConnector:  "+
                                          "Calling QWServices.getAltServersIdsListStr()");         //logging debug
              idsListStr = connectorObj.qwServicesObj.getAltServersIdsListStr();
              connectorObj.logObj.debug(
                                "Received alternate server IDs list:  \"" +
                                                                                   idsListStr + "\"");     //logging debug
            }
            catch(Exception ex)
            {     //assume 'no such method' error; do not attempt method again
              idsListStr = null;
              connectorObj.logObj.warning("Error "+
                "fetching list of alternate server IDs from "+
                                                                                               "server:  " + ex);      //logging warning
            }
            if(terminateFlag)
              throw new RuntimeException("Thread terminated");

            if(idsListStr != null && idsListStr.length() > 0)
            {  //list of alternate server IDs fetched OK
              String oldListStr =
                                              connectorObj.altServersListMgr.getEntriesListStr();
              if(!idsListStr.equals(oldListStr))
              {  //new list string is different
                if(connectorObj.altServersListMgr.setEntriesListStr(
                                                                                         idsListStr))
                {  //entries string set OK
                  connectorObj.altServersListMgr.fireListCommit(
                                                                                                                   this);
                }
                else
                {  //error setting new list string
                  connectorObj.logObj.warning("Error "+
                       "validating fetched list of alternate server IDs:  " +
                            connectorObj.altServersListMgr.getErrorMessageString());      //logging warning
                  // An invalid server list is rejected by restoring the previous string, and
                  // fireListCommit is not called. Listeners are notified only for a list that was
                  // accepted.
                  connectorObj.altServersListMgr.setEntriesListStr(
                                                            oldListStr);        //restore old entries list string
                }
              }
            }
          }
          // Set once QWServices is usable, before the event-channel locator is checked.
          // isReqServerMsgsAvailable still needs qwServicesObj to be non-null.
          connectorObj.reqServerMsgsAvailFlag = true;    //indicate methods available
                                              //get string for the message event channel:
          connectorObj.logObj.debug3("QWCorbaConnector:  "+
                                              "Calling QWServices.getEventChLocStr()");       //logging debug
          // Overwrites evtChLocStr with the locator the server supplies. connectEventChannel then
          // opens this value.
          if((evtChLocStr=connectorObj.qwServicesObj.getEventChLocStr()) != null && evtChLocStr.length() > 0)
          {     //received event-channel IOR string OK
            if(terminateFlag)
              throw new RuntimeException("Thread terminated");

            connectorObj.logObj.debug(
                                                            "Received event-channel IOR string from "+
                   "server" + hostIDString + ":  " + evtChLocStr);    //logging debug
            try
            {     //get certificate-file data (raw byte-data array):
              connectorObj.logObj.debug3("QWCorbaConnector:  "+
                                                                 "Calling QWServices.getCertificateFileData()");         //logging debug
              connectorObj.certificateFileDataArr =
                            connectorObj.qwServicesObj.getCertificateFileData();
            }     //some kind of error occurred during retrieval of certificate-file data:
            catch(BAD_OPERATION ex)
            {     //'no such method' error; do not attempt method again
              connectorObj.certificateFileDataArr = null;
              connectorObj.logObj.debug("QWCorbaConnector:  "+
                                            "'getCertificateFileData()' method not "+
                                                               "implemented on server");         //logging debug
            }     //some kind of error occurred during retrieval of certificate-file data:
            catch(Exception ex)
            {     //clear certificate-file data field
              connectorObj.certificateFileDataArr = null;
              connectorObj.logObj.warning("Error fetching "+
                                  "certificate-file data from server:  " + ex);         //logging warning
            }
            if(connectorObj.certificateFileDataArr != null)
            {  //server certificate-file data buffer available; check size
              if(connectorObj.certificateFileDataArr.length > 0)
              {     //data buffer is OK (non-zero length); log message
                connectorObj.logObj.debug(
                                 "QWCorbaConnector:  Fetched certificate-file "+
                                                                                       "data from server (length=" +
                    connectorObj.certificateFileDataArr.length + ")");              //logging debug
              }
              else
              {
                // A zero-length certificate array is stored as null, so readers need to test only
                // for null.
                connectorObj.certificateFileDataArr = null;
              }
            }
            return true;
          }
          connectorObj.setConnPanelInitError(
            "Unable to connect to server" + hostIDString +
                   ":  No message-channel locator data received");        //locator string is missing
          return false;        //indicate error occurred
        }
      }     //some kind of error occurred; set error message:
      catch(Exception ex)
      {  //make sure local QWServices object is marked as not initialized
        synchronized(connectorObj.qwServicesSyncObj)
        {
          connectorObj.qwServicesObj = null;
        }
        if(terminateFlag)
        {     //if was requested; exit
          return false;
        }
        String errStr;
        // Common CORBA system exceptions are shown as short bracketed tags. COMM_FAILURE gets a
        // tag only when its message contains "host not found", ignoring case. Everything else
        // shows the full exception.
        if(ex instanceof org.omg.CORBA.TRANSIENT)
        {
          errStr = ":  [transient]";
        }
        else if(ex instanceof org.omg.CORBA.TIMEOUT)
        {
          errStr = ":  [timeout]";
        }
        else if(ex instanceof org.omg.CORBA.OBJECT_NOT_EXIST)
        {
          errStr = ":  [service not found]";
        }
        else if(ex instanceof org.omg.CORBA.COMM_FAILURE &&
           ex.getMessage() != null && ex.getMessage().toLowerCase().indexOf(
                                                  "host not found") >= 0)
        {
          errStr = ":  [host not found]";
        }
        else
        {
          errStr = "; connection error:  " + ex;
        }
        connectorObj.setConnPanelInitError(
                    "Unable to connect to server" + hostIDString + errStr);
        // The stack trace goes only to debug output; the panel shows the short message.
        connectorObj.logObj.debug2(UtilFns.getStackTraceString(ex));
        return false;
      }
    }

    /**
     * Creates connection objects to the event channel using the event
     * channel locator string.
     * @return true if successful; false if not successful or thread was
     * terminated.
     */
    private boolean connectEventChannel()
    {     //log message for connect start
      connectorObj.setConnPanelData(
                 "Connecting to channel",
                                          "Initializing; connecting to message-event-channel");

      try
      {
              //create EvtChManager object if first call:
        if(connectorObj.evtChManagerObj == null)
        {     //do not try to resolve name (the QuakeWatch server does that)
          // Created once and reused by later connects on this connector.
          connectorObj.evtChManagerObj =
                           new EvtChManager(connectorObj.orbManagerObj,
                                                connectorObj.logObj,true);
        }
                               //open channel, and check for error:
        boolean openFlag =                //use locator string directly
               connectorObj.evtChManagerObj.openViaLocatorString(evtChLocStr);
        if(terminateFlag)
          return false;        //if was requested; exit
        if(!openFlag)
        {   //error from channel open call; set error message
          connectorObj.setConnPanelInitError(
                                               connectorObj.evtChManagerObj.getErrorMessage());
          return false;
        }
                               //set-up filter (if requested):
        if(!connectorObj.evtChManagerObj.
                                         setupConsumerFilter(connectorObj.filterEventTypeArr))
        {   //error from filter(s) set-up call; set error message
          connectorObj.setConnPanelInitError(
                                               connectorObj.evtChManagerObj.getErrorMessage());
          return false;
        }
                               //connect consumer, and check for error:
        if(!connectorObj.evtChManagerObj.
                                connectConsumer(connectorObj.msgProcessorObj))
        {   //error from consumer connect call; set error message
          connectorObj.setConnPanelInitError(
                                               connectorObj.evtChManagerObj.getErrorMessage());
          return false;
        }
        // Cleared only after open, filter and consumer connect all succeed, so getConnectedFlag
        // stays false after any partial failure.
        connectorObj.connInvalidatedFlag = false;     //indicate valid connection exists
        return true;
      }     //some kind of error occurred while connecting; log error
      catch(Exception ex)
      {
        if(terminateFlag)
          return false;        //if was requested; exit
        connectorObj.setConnPanelInitError(
                                   "Error connecting to event channel:  " + ex);
        return false;
      }
    }

    /**
     * Sets the terminate-thread flag, which will terminate the thread
     * when the next possible time.
     */
    public void terminate()
    {
      connectorObj.logObj.debug3(
                   "QWCorbaConnector:  EventChannelConnectThread terminate requested");        //logging debug
      terminateFlag = true;
    }
  }

  /**
   * Class EventChannelDisconnectThread is the thread which disconnects all
   * connections to the server.
   */
  protected static class EventChannelDisconnectThread extends Thread
  {
    private boolean terminateFlag;        //true if termination was requested
    private final QWCorbaConnector connectorObj;

    /**
     * Constructor for thread which disconnects all connections to the server.
     * @param connector the parent connector object.
     */
    protected EventChannelDisconnectThread(QWCorbaConnector connector)
    {
      connectorObj = connector;
      terminateFlag = false;
    }

    /**
     * Disconnects all clients from the server in a new thread.
     */
    public void run()
    {
      connectorObj.logObj.debug3(
                                      "QWCorbaConnector:  EventChannelDisconnectThread started");      //logging debug
      try
      {
        // If the ORB manager was never initialized there is nothing to close. The thread goes
        // straight to setting disconnectDoneFlag.
        if(connectorObj.getInitializedFlag())
        {  //orb manager object was on-line when disconnect requested
          connectorObj.setConnPanelData(
            "Disconnecting","Closing message-event-channel",
                                             2);
          // Teardown order is consumer, server client services, channel, qwServicesObj, then the
          // ORB. The remote disconnect calls happen while the ORB and QWServices handle still
          // exist.
          connectorObj.disconnectConsumerFromChannel();
          connectorObj.setConnPanelData(
                             null,"Disconnecting from server services",
                    2);
          connectorObj.disconnectClientServices();
          connectorObj.setConnPanelData(
                                              null,"Shutting down connection",
                                         2);
          connectorObj.closeEventChannel();
                               //make sure local QWServices object is marked
                               //  as not initialized:
          synchronized(connectorObj.qwServicesSyncObj)
          {
            connectorObj.qwServicesObj = null;
          }     //call 'closeImplementation()' to see if CORBA 'run()' ends:
          connectorObj.logObj.debug2(
                                     "QWCorbaConnector:  Closing CORBA ORB");       //logging debug
          // closeImplementation makes the connect thread's runImplementation return. The loop
          // below waits for that, polling 50 times at 100 ms, about 5 seconds.
          connectorObj.orbManagerObj.closeImplementation(false);
          int c = 0;             //shutdown wait-timeout counter
          do
          {  //wait while CORBA run-method ends (or timeout occurs)
            if(terminateFlag)
            { //thread was marked to terminate; set panel message
              connectorObj.setConnPanelData(
                                       null,"Connection shutdown aborted");
              connectorObj.logObj.debug(
                                 "QWCorbaConnector:  CORBA ORB shutdown aborted");    //logging debug
              // On terminate the flag is set without clearing the handle, because
              // terminateDisconnectChThread has already nulled it.
              connectorObj.disconnectDoneFlag = true;        //indicate disconnect done attempt
              return;
            }
            try
            {    //pause for 100 milliseconds
              Thread.sleep(100);
            }
            catch(InterruptedException ex)
            {
            }                //check if "run()" method ended:
            if(!connectorObj.orbManagerObj.isImplementationRunning())
            {     //"run()" method ended; set connection-status message
              connectorObj.setConnPanelData(
                              "Disconnected","Connection shutdown complete",
                                                                         2);
              connectorObj.logObj.debug("QWCorbaConnector:  CORBA "+
                                             "implementation shut down successfully");      //logging debug
              break;
            }
            //keep trying for 5 seconds max
          }
          while(++c < 50);
          // A break leaves c below 50, so only an exhausted loop logs the timeout.
          if(c >= 50)
          {     //timeout occurred waiting for implementation shut down
            connectorObj.logObj.debug("QWCorbaConnector:  "+
                                         "Timeout waiting for CORBA implementation "+
                                                                            "to shut down");   //logging debug
          }
        }
      }     //some kind of error occurred during disconnect; log error
      catch(Exception ex)
      {
        String errStr = "Error during connection shutdown:  " + ex;
        connectorObj.setConnPanelData(null,errStr);
        connectorObj.logObj.info(errStr);                 //logging info
      }     //make sure "disconnect done flag" set before run() ends
      // Reached after normal completion or an exception, so disconnectDoneFlag is always set and
      // shutdownConnection's wait can end.
      synchronized(connectorObj.evtChDisconnThreadSyncObj)
      {  //get synch lock on CORBA event-channel disconnect thread
        if(connectorObj.evtChDisconnectThreadObj != null)   //if thread not yet cleared
          connectorObj.evtChDisconnectThreadObj = null;     //clear thread object handle
        connectorObj.disconnectDoneFlag = true;         //indicate disconnect done attempt
      }
    }

    /**
     * Sets the terminate-thread flag, which will terminate the thread
     * when the next possible time.
     */
    public void terminate()
    {
      connectorObj.logObj.debug3(
               "QWCorbaConnector:  EventChannelDisconnectThread terminate requested");      //logging debug
      terminateFlag = true;
    }
  }
}
