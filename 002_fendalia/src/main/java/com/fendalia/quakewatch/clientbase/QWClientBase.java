/*
 * Forms the base for client programs without a map. Subclasses call setupConfiguration to add the
 * console, log and connection items to their own CfgProperties, then processConfiguration to load
 * the files and arguments and open the log. They then call the optional setup methods, and finally
 * runClient to build and start the QWConnectionMgr. The fields set by each step are shared state
 * that later steps read, so the order matters: runClient fails without setupConfiguration, and
 * editors and popups set after runClient are never passed on. Errors are kept in
 * errorMessageString rather than thrown, and terminateProgram closes the connection, runs the
 * subclass cleanup and exits.
 */
package com.fendalia.quakewatch.clientbase;

import com.fendalia.quakewatch.message.QWMsgManager;
import com.fendalia.quakewatch.util.ConnStatusInterface;
import com.fendalia.quakewatch.util.QWConnProperties;
import com.fendalia.quakewatch.util.QWConnectionMgr;
import com.fendalia.quakewatch.util.QWCorbaConnector;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.IstiDialogInterface;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.fendalia.util.XmlConfigLoader;

import java.beans.PropertyEditor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;

import javax.swing.JProgressBar;

/**
 * Class QWClientBase is the base of the QuakeWatch client programs that
 * have no map (the event viewer and the emailer):  it loads the program
 * configuration (with the connection items), sets up the log file and the
 * console-output file, and runs the connection to the server.
 */
public abstract class QWClientBase
{
    /** Log object (console-only until the configuration is processed). */
    public LogFile logObj = LogFile.getGlobalLogObj();
    /** Configuration item for the console-output file name (empty for none). */
    protected final CfgPropItem consoleRedirectFileNameProp = new CfgPropItem(
                      "consoleRedirectFile","",null,"Console output file");
    /** Configuration item for the log file name (empty for none). */
    protected final CfgPropItem clientLogFileNameProp = new CfgPropItem(
                      "qwClientLogFile","",null,"Log file");
    /** Configuration item for the log-file message level. */
    protected final CfgPropItem logFileLevelProp = new CfgPropItem(
                      "logFileLevel","Info",null,"Log-file message level");
    /** Configuration item for the console message level. */
    protected final CfgPropItem consoleLevelProp = new CfgPropItem(
                      "consoleLevel","Warning",null,"Console message level");
    /** Loader for the program configuration file. */
    protected final XmlConfigLoader xmlConfigLoaderObj = new XmlConfigLoader();

    /** Program configuration items (set by 'setupConfiguration()'). */
    protected CfgProperties cfgPropsObj = null;
    /** Connection configuration items (set by 'setupConfiguration()'). */
    protected QWConnProperties connPropsObj = null;
    /** Program arguments (set by 'processConfiguration()'). */
    protected String [] programArgs = null;
    /** Connection manager (set by 'runClient()'). */
    protected QWConnectionMgr connectionMgrObj = null;
    /** Client-information string sent to the server, or null. */
    protected String clientInfoPropsStr = null;
    /** Editor for the server-login item, or null. */
    protected PropertyEditor serverLoginPropertyEditorObj = null;
    /** Called to save the configuration after the connection items change. */
    protected DataChangedListener saveToConfigFileCallBackObj = null;
    /** Popup shown while the initial messages are received, or null. */
    protected IstiDialogInterface initReqPopupObj = null;
    /** Progress bar in the initial-messages popup, or null. */
    protected JProgressBar initReqProgressBarObj = null;
    /** Error message, or null if none. */
    protected String errorMessageString = null;

    /**
     * Adds the base configuration items and the connection items to the
     * given set of configuration items.
     * @param cfgPropsObj the program's configuration items.
     * @param connGroupSelObj the group-selection object for the connection
     * items.
     */
    protected void setupConfiguration(CfgProperties cfgPropsObj, String connGroupSelObj)
    {
        // Kept for processConfiguration, which loads into this set; the four base items join the
        // caller's set so they are read from the same file.
        this.cfgPropsObj = cfgPropsObj;
        cfgPropsObj.add(consoleRedirectFileNameProp);
        cfgPropsObj.add(clientLogFileNameProp);
        cfgPropsObj.add(logFileLevelProp);
        cfgPropsObj.add(consoleLevelProp);
        // The connection items go into the same set, and runClient later depends on this object
        // being non-null.
        connPropsObj = new QWConnProperties(cfgPropsObj,connGroupSelObj);
    }

    /**
     * Loads the configuration (defaults file, configuration file, then
     * "name=value" program arguments), opens the console-output file and
     * the log file.
     * @param cfgFileName the configuration file name.
     * @param rootTag the root element name of the configuration file.
     * @param settingsTag the settings element name.
     * @param mustExistFlag true if a missing configuration file is an error.
     * @param programArgs the program arguments, or null.
     * @param defaultsFileName the defaults file name, or null.
     * @return true if successful; false if an error occurred (see
     * 'getErrorMessageString()').
     */
    protected boolean processConfiguration(String cfgFileName, String rootTag,
                          String settingsTag, boolean mustExistFlag, String [] programArgs,
                                                                 String defaultsFileName)
    {
        // Stored for runClient, which hands the arguments to the connection manager.
        this.programArgs = programArgs;
        boolean retFlag = true;
        // A load failure is recorded but does not stop the method: the arguments, console redirect
        // and log setup still run.
        if(!xmlConfigLoaderObj.loadConfiguration(cfgFileName,rootTag,settingsTag,
                                        mustExistFlag,cfgPropsObj,defaultsFileName))
        {
            setErrorMessageString("Error loading configuration:  " +
                                                  xmlConfigLoaderObj.getErrorMessage());
            retFlag = false;
        }
        if(programArgs != null && programArgs.length > 0)
        {     //"name=value" arguments set configuration items
            final StringBuffer buff = new StringBuffer();
            for(int i=0; i<programArgs.length; ++i)
            {
                // Only arguments with a non-empty name before the '=' are kept, one per line.
                if(programArgs[i].indexOf('=') > 0)
                    buff.append(programArgs[i].replace("\\","\\\\")).append('\n');
            }
            try
            {
                cfgPropsObj.load(new StringReader(buff.toString()));
            }
            catch(IOException ex)
            {
                setErrorMessageString("Error in program arguments:  " + ex.getMessage());
                retFlag = false;
            }
        }
        // Read after the arguments have been applied, so a command-line value can choose the
        // console file.
        final String conFileStr = consoleRedirectFileNameProp.stringValue().trim();
        if(conFileStr.length() > 0)
        {     //redirect console output to file
            try
            {
                // Opened in append mode with auto-flush, and the same stream serves both
                // System.out and System.err.
                final PrintStream stmObj = new PrintStream(
                                             new FileOutputStream(conFileStr,true),true);
                System.setOut(stmObj);
                System.setErr(stmObj);
            }
            catch(IOException ex)
            {
                // Uses enter rather than set so that an earlier configuration error message is
                // kept; this failure does not make the method return false.
                enterErrorMessageString("Unable to open console-output file \"" +
                                                          conFileStr + "\":  " + ex);
            }
        }
        // An unrecognised level name gives null, which falls back to INFO for the file and WARNING
        // for the console.
        final Integer fileLevelObj = LogFile.levelStringToValue(logFileLevelProp.stringValue());
        final Integer conLevelObj = LogFile.levelStringToValue(consoleLevelProp.stringValue());
        // Replaces the console-only log object assigned at field init; the file name is trimmed
        // first.
        logObj = LogFile.initGlobalLogObj(clientLogFileNameProp.stringValue().trim(),
                        (fileLevelObj != null) ? fileLevelObj.intValue() : LogFile.INFO,
                        (conLevelObj != null) ? conLevelObj.intValue() : LogFile.WARNING);
        // Only the configuration-load and argument errors affect this result.
        return retFlag;
    }

    /**
     * Returns the connection configuration items.
     * @return the QWConnProperties object, or null if
     * 'setupConfiguration()' was not called.
     */
    public QWConnProperties getConnPropsObj()
    {
        return connPropsObj;
    }

    /**
     * Sets up the client-information string sent to the server.
     * @param nameStr the program name.
     * @param versionStr the program version.
     * @param startTimeStr the program start time.
     */
    protected void setupClientInfoProps(String nameStr, String versionStr,
                                                                 String startTimeStr)
    {
        // Must be called before runClient for the string to reach the connection manager; the
        // result is comma-separated name=value pairs.
        clientInfoPropsStr = "ClientName=" + nameStr + ",ClientVersion=" + versionStr +
                        ",StartupTime=" + startTimeStr + ",ClientIP=" +
                        UtilFns.getLocalHostIP() + ",JavaVersion=" +
                        System.getProperty("java.version") + ",OSName=" +
                        System.getProperty("os.name");
    }

    /**
     * Sets the editor used for the server-login configuration item.
     * @param editorObj the editor.
     */
    protected void setServerLoginPropertyEditor(PropertyEditor editorObj)
    {
        // Takes effect only if set before runClient, which applies it to the server-login item.
        serverLoginPropertyEditorObj = editorObj;
    }

    /**
     * Sets the call-back object that saves the configuration when the
     * connection items change (such as a new alternate-servers list).
     * @param callBackObj the call-back object.
     */
    protected void setSaveToConfigFileCallBackObj(DataChangedListener callBackObj)
    {
        // Read at each list change, so it may be set or replaced even after runClient.
        saveToConfigFileCallBackObj = callBackObj;
    }

    /**
     * Sets the objects used to show the progress of the initial request
     * for messages.
     * @param popupObj the popup shown while the messages are processed.
     * @param buttonStr the text of the popup's button.
     * @param progressBarObj the progress bar in the popup.
     * @param listenerObj unused (may be null).
     */
    protected void setupInitReqMsgsObjs(IstiDialogInterface popupObj, String buttonStr,
                                 JProgressBar progressBarObj, DataChangedListener listenerObj)
    {
        // Must be set before runClient, which passes them to the connection manager only once.
        initReqPopupObj = popupObj;
        initReqProgressBarObj = progressBarObj;
    }

    /**
     * Creates the connection manager for the message manager and starts
     * the connection to the server.
     * @param msgManagerObj the message manager.
     * @param connStatusObj the connection-status object, or null.
     * @param showPopupFlag true to show the connection-status popup.
     * @return true if successful; false if an error occurred (see
     * 'getErrorMessageString()').
     */
    protected boolean runClient(QWMsgManager msgManagerObj, ConnStatusInterface connStatusObj,
                                                                    boolean showPopupFlag)
    {
        // Enforces the call order, since setupConfiguration must have run first.
        if(connPropsObj == null)
        {
            setErrorMessageString("Connection configuration not set up");
            return false;
        }
        // When no editor was set, null is passed as it is.
        connPropsObj.serverLoginInfoProp.setPropertyEditor(serverLoginPropertyEditorObj);
        try
        {
            // Any exception from construction or start-up is caught below and turned into the
            // error message.
            connectionMgrObj = new QWConnectionMgr(programArgs,connPropsObj,msgManagerObj,
                                              clientInfoPropsStr,connStatusObj,logObj);
            connectionMgrObj.setupInitReqMsgsObjs(initReqPopupObj,initReqProgressBarObj);
            // Saves the configuration whenever the alternate-servers list changes; the callback is
            // null-checked at each change, so one set later is still used.
            connPropsObj.alternateServersListProp.addDataChangedListener(
                new DataChangedListener()
                {
                    public void dataChanged(Object sourceObj)
                    {
                        if(saveToConfigFileCallBackObj != null)
                            saveToConfigFileCallBackObj.dataChanged(sourceObj);
                    }
                });
            // Started last, after the listener is attached, so list changes made during start-up
            // are saved.
            connectionMgrObj.startConnection(showPopupFlag);
            return true;
        }
        catch(Exception ex)
        {
            setErrorMessageString("Error starting connection to server:  " + ex);
            logObj.warning(UtilFns.getStackTraceString(ex));
            return false;
        }
    }

    /**
     * Closes the connection to the server and connects again (in a
     * separate thread).
     */
    public void reinitConnection()
    {
        // Does nothing before runClient has created a manager.
        if(connectionMgrObj == null)
            return;
        // Runs on its own thread so the caller does not wait; inside it, the close finishes before
        // the new start.
        new Thread("reinitConnection")
        {
            public void run()
            {
                connectionMgrObj.closeConnection(true,false);
                connectionMgrObj.startConnection(true);
            }
        }.start();
    }

    /**
     * Closes the connection, performs the program's exit cleanup and exits.
     * @param exitCode the exit code for the program.
     */
    public void terminateProgram(int exitCode)
    {
        try
        {
            // A failure to close is logged and does not prevent the cleanup and exit.
            if(connectionMgrObj != null)
                connectionMgrObj.closeConnection(false,true);
        }
        catch(Exception ex)
        {
            logObj.warning("Error closing connection:  " + ex);
        }
        // Cleanup runs after the connection is closed and before the JVM exits; System.exit does
        // not return.
        performExitCleanup();
        System.exit(exitCode);
    }

    /**
     * Performs the program's "exit cleanup" (called by 'terminateProgram()').
     */
    protected abstract void performExitCleanup();

    /**
     * Returns the log object.
     * @return the log object.
     */
    public LogFile getLogFileObj()
    {
        return logObj;
    }

    /**
     * Returns the version string of the CORBA library in use.
     * @return the version string.
     */
    public String getOpenOrbVersionStr()
    {
        return QWCorbaConnector.getOpenOrbVersionStr();
    }

    /**
     * Enters an error message unless one is already set.
     * @param str the error message.
     */
    protected void enterErrorMessageString(String str)
    {
        // Keeps the first message, and later ones are dropped.
        if(errorMessageString == null)
            errorMessageString = str;
    }

    /**
     * Sets the error message.
     * @param str the error message.
     */
    protected void setErrorMessageString(String str)
    {
        errorMessageString = str;
    }

    /**
     * Returns true if an error message is set.
     * @return true if an error message is set.
     */
    public boolean getErrorMessageFlag()
    {
        return (errorMessageString != null);
    }

    /**
     * Returns the error message.
     * @return the error message, or null if none.
     */
    public String getErrorMessageString()
    {
        return errorMessageString;
    }
}
