package com.fendalia.openorbutil;

import com.fendalia.util.UtilFns;

import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CORBA.InvalidPolicies;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.PolicyManager;
import org.omg.CORBA.SetOverrideType;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.Servant;
import org.omg.TimeBase.TimeTHelper;
import org.openorb.orb.corbaloc.CorbalocService;
import org.openorb.orb.corbaloc.CorbalocServiceHelper;
import org.openorb.util.NamingUtils;

/**
 * Class OrbManager provides a common interface to implement running
 * a CORBA ORB.
 */
public class OrbManager
{
  /** Reference to ORB object. */
  public ORB orbObj = null;
  /** Reference to POA object. */
  public POA poaObj = null;
  /** Reference to POA Manager object. */
  public POAManager poaManager = null;
  /** Program arguments to be entered into the ORB. */
  public final String [] programArgs;
  /** ORB configuration file name. */
  public final String orbCfgFileName;

  /**
   * Port values of 0 or less mean "not specified"; iiop.port is set only for positive ports.
   */
  protected String orbHostAddressStr = null;   //user-entered address
  protected int orbPortNumber = 0;             //user-entered port
                                          //true=publish numeric IP addr
  protected boolean publishNumericIPFlag = false;
                                          // true = use bi-directional:
  protected boolean biDirectionalFlag = true;

  /** Connection round-trip timeout, in seconds, for policy. */
  protected static final int ROUNDTRIP_TIMEOUT_SECS = 10;
  /** true = use "BOTH" option when setting bi-directional policy. */
  protected static final boolean BIDIRECTIONAL_BOTH_FLAG = true;

          // true if ORB successfully started:
  protected boolean orbInitFlag = false;
          // true if call to implementation shutdown was successful:
  protected boolean closeImplFlag = false;
          // true if ORB/implementation is running (using 'run()' method):
  protected boolean runningImplFlag = false;
          // Error message string used by getErrorMessage/setErrorMessage
          // (will be null if no error):
  protected String errorMessage = null;
          // Usage counter for running ORB objects (0=not running):
  protected int runningOrbIdValue = 0;
          // true if forced ORB Destroyer thread has finished operation:
  protected boolean forceOrbDestroyFlag;
          // true if forced POA Destroyer thread has finished operation:
  protected boolean forcePoaDestroyFlag;
          // true if forced POA Deactivator thread has finished operation:
  protected boolean deactivatePoaMgrFlag;

                                       //if not null the corbaloc
                                       // service has been initialized:
  protected CorbalocService corbalocServiceObj = null;

  private static Class orbClassObj = null;
  private static Class orbSingletonClassObj = null;

  /**
   * Creates an ORB Manager object using the specified parameters.
   * @param argsArr an array of the program arguments from main, or null.
   * @param hostAddrStr the host address entered into the ORB, or null
   * to use default value.
   * @param orbPortNum the port number entered into the ORB.
   * @param cfgFileNameStr the ORB configuration file name, or null
   */
  public OrbManager(String[] argsArr, String hostAddrStr, int orbPortNum,
                    String cfgFileNameStr)
  {
    // A null argument array becomes an empty one so ORB.init always receives a non-null array.
    programArgs = (argsArr != null) ? argsArr : new String[] { };
    // A blank host becomes null so the ORB's default host is used.
    orbHostAddressStr = (hostAddrStr != null &&
        hostAddrStr.trim().length() > 0) ? hostAddrStr : null;
    orbPortNumber = orbPortNum;
    orbCfgFileName = cfgFileNameStr;
  }

  /**
   * Creates an ORB Manager object using the specified parameters.
   * @param argsArr an array of the program arguments from main, or null.
   * @param hostAddrStr the host address entered into the ORB, or null
   * to use default value.
   * @param orbPortNum the port number entered into the ORB.
   */
  public OrbManager(String[] argsArr, String hostAddrStr, int orbPortNum)
  {
    this(argsArr, hostAddrStr, orbPortNum, null);
  }

  /**
   * Creates an ORB Manager object using the specified parameters.
   * @param argsArr an array of the program arguments from main, or null.
   * @param cfgFileNameStr the ORB configuration file name, or null
   */
  public OrbManager(String[] argsArr, String cfgFileNameStr)
  {
    this(argsArr, null, 0, cfgFileNameStr);
  }

  /**
   * Creates an ORB Manager object using the specified parameters.
   * @param argsArr an array of the program arguments from main, or null.
   */
  public OrbManager(String[] argsArr)
  {
    this(argsArr, null, 0, null);
  }

  /**
   * Creates an ORB Manager object using default parameters.
   */
  public OrbManager()
  {
    this(null, null, 0, null);
  }

  /**
   * Enters connection parameters for the ORB.
   * @param hostAddrStr the host address entered into the ORB, or null
   * to use default value.
   * @param orbPortNum the port number entered into the ORB.
   * @return true for success; false for error.
   */
  public boolean enterConnectParams(String hostAddrStr, int orbPortNum)
  {
    // Host and port are only read by initImplementation, so changing them afterwards would have no
    // effect and is refused.
    if(orbInitFlag)
    {  //already initialized
      setErrorMessage(
          "Cannot change connect params after ORB initialized");
      return false;     //return error indication
    }
        //check and enter given address (null for default):
    orbHostAddressStr = (hostAddrStr != null &&
          hostAddrStr.trim().length() > 0) ? hostAddrStr : null;
    orbPortNumber = orbPortNum;            //enter port number
    return true;                           //return true=valid values
  }

  /**
   * Enters a the 'publishNumericIP' flag.
   * @param flgVal true to put IP addresses in published object
   * references, false to put host names.
   * @return true for success; false if ORB already initialized
   */
  public boolean enterPublishNumericIPFlag(boolean flgVal)
  {
    if(orbInitFlag)
    {  //already initialized
      setErrorMessage(
          "Cannot change publishNumericIP flag after ORB initialized");
      return false;     //return error indication
    }
    publishNumericIPFlag = flgVal;
    return true;        //return true=no error
  }

  /**
   * Enters a the 'biDirectionalFlag' flag.
   * @param flgVal true to specify bi-directional connections, false not
   * to (default is true).
   * @return true for success; false if ORB already initialized
   */
  public boolean enterBiDirectionalFlag(boolean flgVal)
  {
    if(orbInitFlag)
    {  //already initialized
      setErrorMessage(
          "Cannot change BirDirectional flag after ORB initialized");
      return false;     //return error indication
    }
    biDirectionalFlag = flgVal;
    return true;        //return true=no error
  }

  /**
   * Initializes the ORB implementation.
   * @param corbalocServiceFlag true if 'Corbaloc' service is to be used.
   * @return true for success, false for error (error message string
   * available via 'getErrorMessage()' method).
   */
  public boolean initImplementation(boolean corbalocServiceFlag)
  {
    // The flags are reset and any earlier error is cleared first, so a failed init leaves
    // orbInitFlag false, and setErrorMessage, which keeps the first error, records this call's
    // error.
    orbInitFlag = false;         //init state flags
    closeImplFlag = false;
    runningImplFlag = false;
    clearErrorMessage();    //clear any previous error message
    final Properties propsObj = new Properties();  //create properties object
    // The ORB classes are looked up once and cached in statics. A missing class raises
    // NoClassDefFoundError, an Error that propagates out of this method.
    propsObj.setProperty("org.omg.CORBA.ORBClass", //set JacORB classes
                    (((orbClassObj != null) ? orbClassObj : (orbClassObj =
                        classForName("org.jacorb.orb.ORB"))).getName()));
    propsObj.setProperty("org.omg.CORBA.ORBSingletonClass",
                    (((orbSingletonClassObj != null) ? orbSingletonClassObj :
                      (orbSingletonClassObj =
                      classForName("org.jacorb.orb.ORBSingleton"))).
                      getName()));
    propsObj.setProperty("org.omg.PortableInterceptor.ORBInitializerClass." +
        "org.jacorb.orb.giop.BiDirConnectionInitializer","");
    if (corbalocServiceFlag)           //enter "corbaloc" property
    {
      propsObj.setProperty("org.omg.PortableInterceptor.ORBInitializerClass." +
            "org.openorb.orb.corbaloc.CorbalocServiceInitializer","");
    }
        //set 'publishNumericIPFlag' boolean property as string:
    propsObj.setProperty("iiop.publishIP",
        (publishNumericIPFlag ? Boolean.TRUE.toString() :
                                                  Boolean.FALSE.toString()));
    if (orbCfgFileName != null &&
        orbCfgFileName.trim().length() > 0)    //enter config path
    {
      propsObj.setProperty("openorb.config", orbCfgFileName);
    }
    if(orbHostAddressStr != null)          //address specified
    {  //setting for the OAIAddr; will be
      //used to set the host name to be published in the IOR:
              //set specified host/address
      propsObj.setProperty("OAIAddr", orbHostAddressStr);
    }
    if(orbPortNumber > 0)                  //port number specified
    {  //setting for the OAPort; will be
      //used to set the port to be published in the IOR:
      propsObj.setProperty("OAPort",     //set specified port number
                                          Integer.toString(orbPortNumber));
    }
        //create ORB and POA:
    try
    {
      orbObj = ORB.init(programArgs, propsObj);
      if(orbObj != null)   //ORB created; initialize POA
      {
        poaObj = POAHelper.narrow(
            orbObj.resolve_initial_references("RootPOA"));
        if(poaObj != null)   //POA created; initialize POA manager
        {
          // The POA manager must be activated before the POA dispatches any requests.
          poaManager = poaObj.the_POAManager();
          if(poaManager != null)       //POA manager created
            poaManager.activate();     //active POA manager.
          else   //error creating POA manager:
          {
            setErrorMessage("Error fetching CORBA POA Manager");
            return false;
          }
        }
        else    //error creating POA
        {
          setErrorMessage("Error resolving CORBA POA");
          return false;
        }
      }
      else      //error creating ORB
      {
        setErrorMessage("Error creating CORBA ORB");
        return false;
      }
    }
    catch(Exception ex)
    {
      setErrorMessage("Error creating CORBA ORB or POA:  " + ex +
                      UtilFns.newline + UtilFns.getStackTraceString(ex));
      return false;
    }
        //set policies
        try
        {
          // A policy failure returns false with orbObj and poaObj already assigned but orbInitFlag
          // still false.
          setRoundtripBiDirPolicies(
                        orbObj,ROUNDTRIP_TIMEOUT_SECS,biDirectionalFlag);
        }
        catch(Exception ex)
        {
          setErrorMessage("Error setting 'RelativeRoundtripTimeoutPolicy':  " +
                          ex);
          return false;
        }
    orbInitFlag = true;             //indicate initialized OK
    return true;
  }

  /**
   * Initializes the ORB implementation.
   * @return true for success, false for error (error message string
   * available via 'getErrorMessage()' method).
   */
  public boolean initImplementation()
  {
    return initImplementation(false);
  }

  /**
   * Runs the ORB implementation.  Method will not return until the
   * ORB's shutdown method is called.
   * @return true if the shutdown was done normally; false for error
   * (error message string available via 'getErrorMessage()' method).
   */
  public boolean runImplementation()
  {
          // init flag; note that 'true' is returned if not initialized
          // and initialization is OK:
    if(!orbInitFlag && !initImplementation())
      return false;           //if not initialized OK then return error

    // A local reference keeps this call running the ORB it started, even if orbObj is replaced by
    // a later initImplementation.
    final ORB localOrbObj = orbObj;     //make local copy
    // Each run takes a new ID. If another run starts before this one returns, runningImplFlag is
    // left for that newer run to clear.
    final int localOrbIdVal = ++runningOrbIdValue;  //make local ID copy
    try
    {        //start running the main implementation (won't return until
             //  ORB's shutdown method called)
      runningImplFlag = true;
      localOrbObj.run();
    }
    catch(Exception ex)
    {      //some kind of fatal error has occurred
      if(localOrbIdVal == runningOrbIdValue)
      {    //no "reject" request to running ORB (by instance reset)
        runningImplFlag = false;  //indicate not running
      }
      orbInitFlag = false;   //reset init flag and return error
      setErrorMessage("Error running implementation:  " +
                      ex + UtilFns.newline + UtilFns.getStackTraceString(ex));
      return false;
    }
    if(localOrbIdVal == runningOrbIdValue)
    {    //no "reject" request to running ORB (by instance reset)
      runningImplFlag = false;         //indicate not running
    }
    orbInitFlag = false;        //reset init flag
    // closeImplFlag tells a shutdown requested through closeImplementation apart from run()
    // returning on its own.
    if(!closeImplFlag)     //if close call was not used then
    {                           //indicate error
      setErrorMessage("Implementation ended unexpectedly");
      return false;
    }
    return true;
  }

  /**
   * Closes the ORB implementation.
   * @param waitFlag true to wait for the operation to finish.
   */
  public void closeImplementation(boolean waitFlag)
  {
    try
    {
      // Flags are set before shutdown so that a runImplementation returning from run() already
      // sees closeImplFlag. If orbObj is null, the exception is swallowed and the flags stay set.
      closeImplFlag = true;           //indicate implementation shutdown
      orbInitFlag = false;
      orbObj.shutdown(waitFlag);      //call ORB shutdown method
    }
    catch(Exception ex) {} //ignore any error here
  }

  /**
   * Returns information indicating if the ORB is initialized.
   * @return true if the ORB is initialized; false if not.
   */
  public boolean isInitialized()
  {
    return orbInitFlag;
  }

  /**
   * Returns information indicating if the ORB is running.
   * @return true if the ORB is running; false if not.
   */
  public boolean isImplementationRunning()
  {
    return runningImplFlag;
  }


  /**
   * Waits until implementation is finished running or the given
   * timeout period has elapsed.
   * @param timeOutMS the timeout period, in milliseconds.
   * @return true if the implementation is finished; false if not.
   */
  public boolean waitForImplFinished(int timeOutMS)
  {
    // The running state is checked at least once even when timeOutMS is zero or negative; an
    // interrupt ends the wait with false.
    final long startTimeVal = System.currentTimeMillis();
    do
    {
      if(!isImplementationRunning())
        return true;
      try
      {
        Thread.sleep(10);       //sleep 0.01 seconds
      }
      catch(InterruptedException ex)
      {
        return false;
      }
    }
    while((System.currentTimeMillis() - startTimeVal) < timeOutMS);
    return false;
  }

  /**
   * Attempts to force the POA to be destroyed.
   * @return true if the attempt was successful; false if not.
   */
  public boolean forcePoaDestroy()
  {
    // The flag is reset before the helper starts so that an earlier success is not counted. The
    // wait polls 30 times at 100 ms, about 3 s, and the helper thread keeps running after a
    // timeout.
    forcePoaDestroyFlag = false;
    new PoaDestroyer(this,"forcePoaDestroy").start();
    int attemptCount = 0;
    do
    {
      try
      {
        Thread.sleep(100);     //sleep 0.1 seconds
      }
      catch(InterruptedException ex) {}
      if(forcePoaDestroyFlag == true)  //check if complete
        return true;                   //done; return true
    }
    while(++attemptCount < 30);    //wait max of 3.0 seconds
    return false;     //wasn't able to destroy in timeout period; return false
  }

  /**
   * Attempts to force the POA Manager to be deactivated.
   * @return true if the attempt was successful; false if not.
   */
  public boolean deactivatePoaMgr()
  {
    // The flag is reset before the helper starts so that an earlier success is not counted. The
    // wait polls 30 times at 100 ms, about 3 s, and the helper thread keeps running after a
    // timeout.
    deactivatePoaMgrFlag = false;
    new PoaManagerDeactivator(this,"deactivatePoaMgr").start();
    int attemptCount = 0;
    do
    {
      try
      {
        Thread.sleep(100);     //sleep 0.1 seconds
      }
      catch(InterruptedException ex) {}
      if(deactivatePoaMgrFlag == true)  //check if complete
        return true;                   //done; return true
    }
    while(++attemptCount < 30);    //wait max of 3.0 seconds
    return false;     //wasn't able to deactivate in timeout period; return false
  }

  /**
   * Sets the POA policies for connection round-trip timeout and
   * bi-directional connect/callback capabilities.
   * @param orbObj the ORB object.
   * @param timeoutSecs the round-trip timeout value, in seconds.
   * @param biDirBothFlag if true then both (bi-directional) ends of
   * connection support callbacks; if false then only the 'client'
   * side of connection supports callbacks.
   * @throws InvalidName
   * @throws PolicyError
   * @throws InvalidPolicies
   */
  public static void setRoundtripBiDirPolicies(
                ORB orbObj, int timeoutSecs, boolean biDirBothFlag)
    throws InvalidName, PolicyError, InvalidPolicies
  {
    final Policy [] policyArr = new Policy[2];   //array for policies
            //create round-trip policy using standard POA policy style:
    policyArr[0] = createRoundtripTimeoutPolicyObj(orbObj,timeoutSecs);
            //create bi-directional policy using standard POA policy style:
    policyArr[1] = createBiDirectionalPolicyObj(orbObj,biDirBothFlag);
            //enter policies into POA manager:
    enterPoliciesArray(orbObj,policyArr);
  }

  /**
   * Returns a new POA round-trip timeout Policy object. Note that
   * the Policy has to be loaded into a PolicyManager by calling
   * 'enterPoliciesArray()'.
   * @param orbObj the ORB object.
   * @param timeoutSecs the round-trip timeout value, in seconds.
   * @throws PolicyError
   * @return the created round-trip Policy object.
   */
  public static Policy createRoundtripTimeoutPolicyObj(
                                                ORB orbObj, int timeoutSecs)
    throws PolicyError
  {
            //create round-trip policy using standard style POA policy
            //  (timeout in 100-nanosecond units):
    final Any anyObj = orbObj.create_any();
    // The long cast keeps the product from overflowing int: 10 s gives 100,000,000 units of 100
    // ns, while int arithmetic would overflow above about 214 s.
    TimeTHelper.insert(anyObj,(long)timeoutSecs * 10000000L);
    return orbObj.create_policy(
                    32,    //relative round-trip timeout policy type
                    anyObj);
  }

  /**
   * Returns a new POA bi-directional Policy object.  Note that
   * the Policy has to be loaded into a PolicyManager by calling
   * 'enterPoliciesArray()'.
   * @param orbObj the ORB object.
   * @param bothFlag if true then both (bi-directional) ends of
   * connection support callbacks; if false then only the 'client'
   * side of connection supports callbacks.
   * @throws PolicyError
   * @return the created bi-directional Policy object.
   */
  public static Policy createBiDirectionalPolicyObj(
                                                    ORB orbObj, boolean bothFlag)
    throws PolicyError
  {
            //create bi-directional policy using standard style POA policy:
    final Any anyObj = orbObj.create_any();
    anyObj.insert_ushort(bothFlag ? // Bi-directional "BOTH"
            org.omg.BiDirPolicy.BOTH.value :
                        org.omg.BiDirPolicy.NORMAL.value);//code values
    return orbObj.create_policy(org.omg.BiDirPolicy.BIDIRECTIONAL_POLICY_TYPE.value,anyObj);
  }

  /**
   * Enters a set of Policy objects into the ORB's PolicyManager.
   * @param orbObj the ORB object.
   * @param policyArr an array of Policy objects.
   * @throws InvalidName
   * @throws InvalidPolicies
   */
  public static void enterPoliciesArray(ORB orbObj,Policy[] policyArr)
    throws InvalidName, InvalidPolicies
  {
    final PolicyManager policyMgrObj =
            (PolicyManager)orbObj.resolve_initial_references(
                                                      "ORBPolicyManager");
    // ADD_OVERRIDE adds these ORB-wide overrides to any already set instead of replacing them all.
    policyMgrObj.set_policy_overrides(      //enter policies into manager
                                   policyArr,SetOverrideType.ADD_OVERRIDE);
  }

  /**
   * Registers a CORBA object with the Corbaloc service and associates
   * it with the given reference name.
   * @param refNameStr String to use to reference the CORBA object.
   * @param cObj a CORBA compliant object to be registered.
   * @return true if successful; false if error (error information via
   * the 'getErrorMessage()' method).
   */
  public boolean registerCorbalocObject(
                                    String refNameStr, org.omg.CORBA.Object cObj)
  {
    // The corbaloc service is resolved on first use and cached. It is configured only when
    // initImplementation ran with corbalocServiceFlag true, and a failure leaves it null so the
    // next call retries.
    if(corbalocServiceObj == null)
    {      //corbaloc service not initialized yet
      try
      {     //get CORBA object that is the corbaloc service
        corbalocServiceObj = CorbalocServiceHelper.narrow(
                  orbObj.resolve_initial_references("CorbalocService"));
      }
      catch(Exception ex)
      {     //some kind of error; set null to indicate error
        corbalocServiceObj = null;
        setErrorMessage(
                "Error resolving 'Corbaloc' service:  " + ex);
        return false;
      }
    }
    try
    {       //put (register) CORBA object into corbaloc service:
      // Names are stored RFC 2396-encoded. buildCorbalocString inserts refNameStr unchanged, so a
      // name with reserved characters must be passed to it already encoded.
      corbalocServiceObj.put(NamingUtils.encodeRFC2396(refNameStr),cObj);
      return true;       //indicate success
    }
    catch(Exception ex)
    {
      setErrorMessage("Error entering object (ref=\"" + refNameStr +
                      "\") into 'Corbaloc' service:  " + ex);
      return false;
    }
  }

  /**
   * Registers a CORBA servant-object with the Corbaloc service and
   * associates it with the given reference name.
   * @param refNameStr String to use to reference the CORBA object.
   * @param servantObj a CORBA servant-object to be registered.
   * @return true if successful; false if error (error information via
   * the 'getErrorMessage()' method).
   */
  public boolean registerCorbalocObject(
                    String refNameStr,Servant servantObj)
  {
    // The servant is turned into a reference through orbObj, so the ORB must be initialized first.
    return registerCorbalocObject(refNameStr,servantObj._this_object(orbObj));
  }

  /**
   * Builds a string for the given Corbaloc server IP address:port number
   * and reference name.
   * @param hostNameStr the host name or IP address string of the corbaloc
   * server.
   * @param portNum the port number of the corbaloc server.
   * @param refNameStr the reference name of the object.
   * @return The 'corbaloc' string for the object.
   */
  public static String buildCorbalocString(String hostNameStr,int portNum,
                                                             String refNameStr)
  {
    // For example, (h, 5000, "Svc") gives "corbaloc:iiop:1.2@" + h + ":5000/Svc".
    return "corbaloc:iiop:1.2@" + hostNameStr + ":" + portNum + "/" +
                                                refNameStr;
  }

  /**
   * Returns a CORBA object associated with the given reference name at
   * the given Corbaloc server.
   * @param hostNameStr the host name or IP address string of the corbaloc
   * server.
   * @param portNum the port number of the corbaloc server.
   * @param refNameStr the reference name of the object.
   * @return a CORBA object, or null if there was an error (error information
   * available via the 'getErrorMessage()' method).
   */
  public org.omg.CORBA.Object resolveCorbalocObject(String hostNameStr,int portNum,
                                                                    String refNameStr)
  {
    try
    {
      return orbObj.string_to_object(
          buildCorbalocString(hostNameStr,portNum,refNameStr));
    }
    catch(Exception ex)
    {
      setErrorMessage("Error resolving object (ref=\"" +
                      refNameStr + "\") via 'Corbaloc' service:  " + ex);
      return null;
    }
  }

  /**
   * Returns the host address string entered into the ORB.
   * @return The host address entered into the ORB, or null if not set.
   */
  public String getEnteredHostAddrStr()
  {
    return orbHostAddressStr;
  }

  /**
   * Returns the port number entered into the ORB.
   * @return The port number entered into the ORB.
   */
  public int getOrbPortNum()
  {
    return orbPortNumber;
  }

  /**
   * Sets error message string if not already set.
   * @param str error message string.
   */
  protected void setErrorMessage(String str)
  {
    // The first error wins; later messages are dropped until the message is read or cleared.
    if(errorMessage == null)    //if not already set
      errorMessage = str;       //enter given string
  }

  /**
   * Returns a boolean value indicating if an error message is available.
   * @return true if an error message is available; false if not.
   */
  public boolean getErrorFlag()
  {
    return (errorMessage != null);
  }

  /**
   * Returns the last error message string and clears it.
   * @return The error message string, or "No error" if none available.
   */
  public String getErrorMessage()
  {
    String retStr;
    if(errorMessage != null)
      retStr = errorMessage;
    else
      retStr = "No error";
    // Reading also clears the message, so getErrorFlag returns false afterwards.
    errorMessage = null;            //clear error message string
    return retStr;
  }

  /**
   * Clears any current error message string.
   */
  public void clearErrorMessage()
  {
    errorMessage = null;
  }

  /**
   * Returns the OpenORB version string.
   * @return The OpenORB version string.
   */
  public static String getOpenOrbVersionStr()
  {
    return "1.4.0_20061129_isti3";
  }

  /**
   * Loads the named class, throwing a NoClassDefFoundError if it is
   * not found.
   */
  static Class classForName(final String objName)
  {
    try
    {
       return Class.forName(objName);
    }
    catch (ClassNotFoundException e)
    {
      // The checked exception becomes an Error so the lookup can be used inside an expression.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
