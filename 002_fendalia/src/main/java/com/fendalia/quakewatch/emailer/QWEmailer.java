package com.fendalia.quakewatch.emailer;

import com.fendalia.quakewatch.alert.AlertMsgDateFormatter;
import com.fendalia.quakewatch.alert.AlertMsgProcessor;
import com.fendalia.quakewatch.alert.AlertRecipient;
import com.fendalia.quakewatch.alert.AlertRecipientsList;
import com.fendalia.quakewatch.alert.AlertSenderInterface;
import com.fendalia.quakewatch.alertemail.AlertEmailRecipient;
import com.fendalia.quakewatch.alertemail.AlertEmailSender;
import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.clientbase.QWClientBase;
import com.fendalia.quakewatch.guiutil.ConnectionStatusPanel;
import com.fendalia.quakewatch.guiutil.MailServerTest;
import com.fendalia.quakewatch.guiutil.QWCfgSettingsDialog;
import com.fendalia.quakewatch.guiutil.ReceivingDialogPopup;
import com.fendalia.quakewatch.message.EventListManager;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.message.QWMsgManager;
import com.fendalia.quakewatch.util.JavaMailUtil;
import com.fendalia.quakewatch.util.QWAlarmProperties;
import com.fendalia.quakewatch.util.QWClientLauncher;
import com.fendalia.quakewatch.util.QWConnProperties;
import com.fendalia.quakewatch.util.QWFilterProperties;
import com.fendalia.quakewatch.util.QWProgramInformationInterface;
import com.fendalia.quakewatch.util.SeismicNetworkInfo;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.FileUtils;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.LaunchBrowser;
import com.fendalia.util.LogFile;
import com.fendalia.util.ModIterator;
import com.fendalia.util.ProgramSingleton;
import com.fendalia.util.UtilFns;
import com.fendalia.util.XmlConfigLoader;
import com.fendalia.util.gis.IstiRegionMgrImpl;
import com.fendalia.util.gis.LocationDistance;
import com.fendalia.util.gis.LocationDistanceInformation;
import com.fendalia.util.gis.LocationPlaces;
import com.fendalia.util.gui.FocusUtils;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.util.gui.IstiDialogUtil;
import com.fendalia.util.gui.IstiSmallLogo;
import com.fendalia.util.gui.LaunchBrowserButton;
import com.fendalia.util.gui.SplashWindow;
import com.fendalia.util.gui.ViewHTMLPanel;
import com.fendalia.util.gui.ViewHTMLPanelHandler;
import com.fendalia.util.menu.IstiMenuLoader;
import com.fendalia.util.propertyeditor.CfgPropertyInspector;
import com.fendalia.util.propertyeditor.LoginPropertyEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdom.Element;

/**
 * Class QWEmailer implements an earthquake-notification email client.
 */

public class QWEmailer extends QWClientBase implements QWProgramInformationInterface
{
    /** Program name (short string). */
  public static final String PROGRAM_NAME = "QWEmailer";

    /** Program version number string. */
  public static final String PROGRAM_VERSION = "0.58Beta";

    /** Program revision string. */
  public static final String REVISION_STRING = PROGRAM_NAME + ", Version " +
                                                PROGRAM_VERSION;

    /** Initial size of client frame in pixels (width). */
  protected static final int DEF_FRAME_XSIZE = 500;
    /** Initial size of client frame in pixels (height). */
  protected static final int DEF_FRAME_YSIZE = 350;

    /** Maximum resend wait time, in milliseconds. */
  protected static final int MAX_RESEND_WAITMS = 32000;

    /** Default maximum loaded event age. */
  public static final double DEF_EVTMAXAGE_DAYS = 3.;

    /** Root element tag string to be used during configuration loading. */
  protected static final String ROOT_CONFIG_TAG = "QWEmailerConfig";
    /** Name of "settings" XML element. */
  protected static final String SETTINGS_NAME_STR = "Settings";

    /** Configuration-group name. */
  protected static final String CONFIG_GROUP_STR = "Config";
    /** Filter-group name. */
  protected static final String FILTER_GROUP_STR = "Filters";
    /** Connection-group name. */
  protected static final String CONN_GROUP_STR = "Connection";

    /** Default directory for configuration files. */
  protected static final String CONF_DIR_NAME = "conf";
    /** Resources subdirectory name. */
  protected static final String RES_DIR_NAME = "res";
    /** Log file subdirectory name. */
  protected static final String LOG_DIR_NAME = "log";
    /** Directory separator string. */
  protected static final String DIRSEP = "/";
    /** Cartographic Locations directory path and name. */
  protected static final String PLACES_DIR_NAME = RES_DIR_NAME + DIRSEP +
                                                                  "places";
    /** Default XML configuration file pathname to be used during
      * configuration loading. */
  protected static final String CONFIG_FILE_NAME = CONF_DIR_NAME + DIRSEP +
                                                       ROOT_CONFIG_TAG + ".xml";
    /** Default settings configuration file path and name. */
  protected static final String DEFSCFG_FILE_NAME = CONF_DIR_NAME + DIRSEP +
                                                  "QWEmailerDefaultsCfg.xml";
    /** Menus XML resource file path and name. */
  protected static final String MENUS_XML_FNAME = RES_DIR_NAME + DIRSEP +
                                                        "QWEmailerMenus.xml";
    /** Default name of the log file. */
  protected static final String DEF_LOGFILE_NAME = LOG_DIR_NAME + DIRSEP +
                                                             PROGRAM_NAME +
                                                             ".log";
    /** Default name of the console redirection file. */
  protected static final String DEF_CONOUTFILE_NAME = LOG_DIR_NAME + DIRSEP +
                                                          PROGRAM_NAME +
                                                          "Console.txt";
    /** Client name string (program to be launched for location
      * assistance). */
  protected static final String CLIENT_NAME_STR = "CISN Display";
    /** File name and path for USGS image. */
  protected static final String FOR_GRAPHIC_FNAME =
                                  RES_DIR_NAME + DIRSEP + "c_168_USGS.gif";
    /** String for 'for' dialog description. */
  protected static final String FOR_DESCRIPTION_STR =
                                              "the United States Geological Survey";
    /** String for 'for' dialog URL link. */
  protected static final String FOR_URL_LINKSTR = "http://www.usgs.gov";

    /** Settings manual HTML filename. */
  protected static final String SETTINGS_MANUAL_FNAME =
                                                     "doc/" + PROGRAM_NAME + "Settings.html";
    /** Settings manual title string. */
  protected static final String SETTINGS_MANUAL_TITLESTR = "Settings Manual";

    /** Java version string. */
  protected static String javaVersionString = "";
    /** Splash screen object being displayed (or null for none). */
  protected static SplashWindow splashWindowObj = null;
    /** ProgramSingleton object for this application. */
  protected static final ProgramSingleton programSingletonObj =
                                              new ProgramSingleton(PROGRAM_NAME);

    /** Frame for this program. */
  protected final JFrame programFrameObj = new JFrame();
    /** Menu loader object. */
  protected final IstiMenuLoader menuLoader =
                                           new IstiMenuLoader(new EMMenuHandler(this));
    /** XML configuration loader object. */
  protected final XmlConfigLoader istiCfgUtilsObj = new XmlConfigLoader();
    /** The EventListManager object. */
  protected final EventListManager eventListManagerObj;
    /** The QWMsgManager object. */
  protected final QWMsgManager msgManagerObj;
    /** The ConnectionStatusPanel object. */
  protected final ConnectionStatusPanel connStatusPanel =
                                 new ConnectionStatusPanel(programFrameObj);
    /** LaunchBrowser object to be shared by buttons and menu items. */
  protected final LaunchBrowser launchBrowserObj = new LaunchBrowser();
    /** Panel for viewing settings manual. */
  protected ViewHTMLPanel settingsManualPanel = null;
    /** The 'Help' &gt;&gt; 'About' dialog (initially 'null'). */
  protected IstiDialogPopup helpAboutDialog = null;
    /** IstiDialogUtil object to be shared by buttons and menu items. */
  protected final IstiDialogUtil dialogUtilObj =
                                            new IstiDialogUtil(programFrameObj);
    /** 'ViewHTMLPanelHandler' object to be used. */
  protected final ViewHTMLPanelHandler viewHTMLPanelHandler =
                           new ViewHTMLPanelHandler(dialogUtilObj,launchBrowserObj);
    /** The settings dialog (or null if not created). */
  protected QWCfgSettingsDialog settingsDialog = null;
    /** Regions manager object. */
  protected IstiRegionMgrImpl istiRegionMgrObj = new IstiRegionMgrImpl();
    /** The AlertRecipientsList object for this program. */
  protected AlertRecipientsList alertRecipientsListObj = null;
    /** Program start-up time. */
  protected static long programStartupTimeMS = 0;
    /** The configuration properties panel. */
  protected CfgPropertyInspector clientConfigPanel = null;
    /** Set true when program startup is complete and GUI is ready. */
  protected boolean guiInitedFlag = false;
    /** Flag set true when doSaveConfiguration() execution is in progress. */
  protected boolean saveConfigRunningFlag = false;
    /** Flag set true when a request to run doSaveConfiguration() is
      * to be issued after current execution completes. */
  protected boolean saveConfigRequestFlag = false;
    /** Save-configuration 'force' flag. */
  protected boolean saveConfigForceFlag = false;
    /** Synchronization object for 'saveConfig...' flags. */
  protected final Object saveConfigSyncObj = new Object();
    /** The "settings" CfgProperties object. */
  protected final CfgProperties settingsProps = new CfgProperties();
    /** Alert sender test-mode flag. */
  protected final boolean alertSenderTestModeFlag = false;
    /** Time-format object. */
  protected final AlertMsgDateFormatter alertMsgDateFormatterObj =
                                                     new AlertMsgDateFormatter();
    /** LocationPlaces object for cartographic locations. */
  protected final LocationPlaces locationPlacesObj = new LocationPlaces(
                                        PLACES_DIR_NAME,logObj);
    /** Mail-server test object. */
  protected final MailServerTest mailServerTestObj;
    /** The AlertSenderInterface object for this program. */
  protected final AlertEmailSender alertEmailSenderObj = new AlertEmailSender(
                                    settingsProps,REVISION_STRING,
                                    alertMsgDateFormatterObj,locationPlacesObj,
                                    alertSenderTestModeFlag,CONFIG_GROUP_STR);
      /** Config: Maximum age of events to load, in days. */
  protected final CfgPropItem maxLoadEventAgeDaysProp =
                        settingsProps.add("maxLoadEventAgeDays",
                                               new Double(DEF_EVTMAXAGE_DAYS),null,
             "Max loaded-events age (days)").setValidator(0.0001,999999.0).
                                                        setGroupSelObj(CONFIG_GROUP_STR);
    /** Config: Full path and name of directory containing <tt>CISN Display</tt>. */
  protected final CfgPropItem clientDirectoryProp = settingsProps.add(
        "clientDirectory",".",null,"Directory for "+CLIENT_NAME_STR).
                                     setGroupSelObj(CONFIG_GROUP_STR).
                                     setEmptyStringDefaultFlag(true);
    /** Config: Browser execution string prefix-part. */
  protected final CfgPropItem browserCmdPrefixProp = settingsProps.add(
                                        "browserCmdPrefix","",null,
                                 "Launch browser command prefix").
                                                               setGroupSelObj(CONFIG_GROUP_STR);
    /** Config: Browser execution string suffix-part. */
  protected final CfgPropItem browserCmdSuffixProp = settingsProps.add(
                                        "browserCmdSuffix","",null,
                                 "Launch browser command suffix").
                                                               setGroupSelObj(CONFIG_GROUP_STR);

    /** Filters: Parameters filter properties. */
  protected final QWFilterProperties filterPropsObj =
                                     new QWFilterProperties(settingsProps,FILTER_GROUP_STR,null);

  /**
   * Creates the program client frame.
   * @param programArgs String array of command-line arguments.
   */
  public QWEmailer(String[] programArgs)
  {
    // XML output options are set before any configuration is loaded or saved, so every file
    // written uses them.
    IstiXmlUtils.setFileOutNewlines(true);
    IstiXmlUtils.setFileOutTextTrim(false);

      //set up listener to update launch-browser command when user changes
      // prefix/suffix config items:
    addBrowserCfgItemsListener();

    // jbInit() must run before loadConfiguration() and before the message manager is built. It
    // creates settingsDialog and alertRecipientsListObj, which are used by recipient loading,
    // AlertMsgProcessor and MailServerTest. If it throws, those fields stay null and startup
    // continues.
    try                      //create GUI components
    {
      jbInit();
    }
    catch(Exception ex)    //if a problem then log it and continue anyway
    {
      enterErrorMessageString("Error initializing GUI:  " + ex);
      ex.printStackTrace();
    }

      //set up close operation and the 'WindowListener' that will terminate
      // the program if the 'program frame' is closed:
    programFrameObj.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    programFrameObj.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        terminateProgram(0);
      }
    });

      //set up redirect output filename if available:
    consoleRedirectFileNameProp.setDefaultAndValue(DEF_CONOUTFILE_NAME);

      //try to load configuration:
    loadConfiguration(programArgs);

      //show startup message in log file:
    logObj.info(REVISION_STRING);
    logObj.info("  Written by Example Software (http://www.example-software.example)");
    logObj.debug("os.name = " + launchBrowserObj.getOsNamePropString());
    logObj.info(launchBrowserObj.getOSSelectString() +
                                                     "-type operating system detected");
    logObj.info("Java version:  " + javaVersionString);
    logObj.info("Memory:  " + UtilFns.getMemoryInfoStr());
      //set max. program width and height if larger than screen
    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    final Dimension frameSize = programFrameObj.getSize();
    boolean fixSizeFlag = false;
    int yLocVal;
    if(frameSize.height > screenSize.height)  //if frame height > screen
    {  //set frame height to 30 less than screen height
      // Frame taller than the screen. It is shrunk to leave a 30-pixel margin and placed at y = 1.
      // Example: screen 768 gives height 738.
      frameSize.height = screenSize.height - 30;
      fixSizeFlag = true;     //set flag to fix frame size
      yLocVal = 1;            //set position y location to 1
    }
    else        //frame height not bigger than screen;
    {           //set frame's position 1/3 of way down screen
      // Frame height fits the screen, so the top is placed 1/3 of the spare height down. Example:
      // screen 768, frame 350 gives (768-350)/3 = 139.
      yLocVal = (screenSize.height-frameSize.height) / 3;
    }
      //if frame width bigger than screen then set frame width to screen width
    if(frameSize.width > screenSize.width)
    {
      frameSize.width = screenSize.width;
      fixSizeFlag = true;     //set flag to fix frame size
    }
    if(fixSizeFlag)                //if need to fix frame size
    {        //update frame-size to new values
      // The frame is resized only when one of its dimensions exceeded the screen. The horizontal
      // position below uses the possibly-clamped width. Example: screen 1024 and frame 500 give x
      // = (1024-500)/2 = 262.
      programFrameObj.setSize(frameSize);
        //set flag to fix popup parent height:
      IstiDialogPopup.setStaticParentHeightLimit(true);
    }
      //place the client's frame in the middle of the screen
    programFrameObj.setLocation((screenSize.width - frameSize.width)/2,yLocVal);

    if(splashWindowObj != null)        //if splash screen displayed
    {  //close splash-screen window
      splashWindowObj.close();
      splashWindowObj = null;
    }

      //set frame visible and update flag again:
    programFrameObj.setVisible(true);
    // Set only after the frame is shown. From here on, browser-command changes are logged.
    guiInitedFlag = true;

      //check for configuration errors:
    if(getErrorMessageFlag())
    {  //if configuration-processing error(s) then display message
      // Errors collected while loading configuration are shown only now, after the splash window
      // is closed and the frame is visible.
      dialogUtilObj.popupErrorMessage(getErrorMessageString());
    }

      //set up "ClientInfo" properties, using program start-up time:
    setupClientInfoProps(PROGRAM_NAME,PROGRAM_VERSION,
                         UtilFns.timeMillisToString(programStartupTimeMS));

      //update local time zone:
    updateLocalTimeZone(true);

      //create the EventListManager object:
    eventListManagerObj = new EventListManager(logObj);

      //create the QWMsgManager object using the 'EventListManager':
    msgManagerObj = new QWMsgManager(eventListManagerObj,
              getConnPropsObj().getMaxServerEventAgeDaysProp(),
                     maxLoadEventAgeDaysProp,filterPropsObj,RES_DIR_NAME,logObj);

      //enable processing of incoming 'msg-objects' list
    msgManagerObj.setMsgObjsListener(new AlertMsgProcessor(logObj,
                                                 alertRecipientsListObj));
      //create dialog region for reapply-parameters option:
    IstiDialogPopup applyParamsDialogPopupObj = new IstiDialogPopup(
                                                 programFrameObj,"Reapplying filter parameters to " +
                                                 "events list...","Reapplying",null,false);
      //enable reapply-filter-settings options:
    msgManagerObj.setupApplyParamsObjs(applyParamsDialogPopupObj,null);
      //start threads to load events from server:
    msgManagerObj.startEventsCheckThread();

      //set password property editor to create password 'ShowDialogButton':
    setServerLoginPropertyEditor(new LoginPropertyEditor(programFrameObj));

      //set up 'save to config file' callback-object:
    setSaveToConfigFileCallBackObj(new DataChangedListener()
    {
      public void dataChanged(Object sourceObj)
      {
        // Any change that must be persisted to the config file is saved as a forced (immediate)
        // request.
        saveConfiguration(true);
      }
    });

      //enable the 'InitialRequestMsgs' component:
    final ReceivingDialogPopup popupObj = new ReceivingDialogPopup(
                                                                               programFrameObj);
    setupInitReqMsgsObjs(popupObj,popupObj.getButtonString(),
                      popupObj.getProgressBarObj(),null);
      //load network-regions file:
    String regErrStr;
    // Only one network-regions error is shown. The file-load error is reported if there is one;
    // otherwise the message manager's regions-load error is used, if any.
    if((regErrStr=SeismicNetworkInfo.loadNetworkRegionsXmlFile(
                              msgManagerObj.getRegionsXmlFileStr(),logObj)) == null)
    {  //loading of network-regions file did not generate error message
      regErrStr = msgManagerObj.getRegionsLoadErrorString();
    }
    if(regErrStr != null)          //if network-regions load error
    {  //show network-regions load error dialog:
      dialogUtilObj.popupErrorMessage(logObj,regErrStr);
    }

      //check for location-notes load error:
    String loadLocNoteErrMsgStr;
    if((loadLocNoteErrMsgStr=locationPlacesObj.getErrorMessageString()) != null)
    {        //error loading location-notes data
        //show error dialog if location-notes loading failed:
      dialogUtilObj.popupErrorMessage(logObj,loadLocNoteErrMsgStr);
    }

      //create mail-server test object:
    mailServerTestObj = new MailServerTest(settingsDialog,menuLoader);

      //run client:
    if(!runClient(msgManagerObj,connStatusPanel,false))  //client init error
    {  //show error dialog:
      dialogUtilObj.popupErrorMessage(getErrorMessageString(),false);
    }
  }

  /**
   * Add listeners to browser-command configuration items prefix & suffix.
   * When user changes prefix/suffix, this causes the launch-browser
   * command to be updated.
   */
  protected final void addBrowserCfgItemsListener()
  {
    final DataChangedListener browserCmdListener =
                                        new DataChangedListener()
    {      //called if there is a prefix or suffix change:
      public void dataChanged(Object obj)
      {  //prefix or suffix config item has been changed by user
        // A custom command is used when either part is non-empty. For example, prefix "x" with
        // suffix "" still sets a custom command. Only when both are null or empty is the default
        // restored.
        if((browserCmdPrefixProp.stringValue() != null &&
                      browserCmdPrefixProp.stringValue().length() > 0) ||
                        (browserCmdSuffixProp.stringValue() != null &&
                                  browserCmdSuffixProp.stringValue().length() > 0))
        {     // at least one item is not null or empty string
          // guiInitedFlag is still false while configuration loads during startup, so these
          // changes are not logged then. The command is updated either way.
          if(guiInitedFlag)
          {
            logObj.debug2("Setting launch-browser command, prefix = \"" +
                          browserCmdPrefixProp.stringValue() + "\", suffix = \"" +
                                             browserCmdSuffixProp.stringValue() + "\"");
          }
          launchBrowserObj.setLaunchCommand(browserCmdPrefixProp.stringValue(),
                                            browserCmdSuffixProp.stringValue());
        }
        else         // both items are null or empty string
        {
          if(guiInitedFlag)
          {
            logObj.debug2("Setting launch-browser command to default");
          }
             //set default command:
          launchBrowserObj.setLaunchCommand((String)null);
        }
      }    //end of 'dataChanged()'
    };  //end of listener
    browserCmdPrefixProp.addDataChangedListener(browserCmdListener);  // prefix
    browserCmdSuffixProp.addDataChangedListener(browserCmdListener);  // suffix
  }

  /**
   * Method for initializing GUI components.
   * @throws Exception if an error occurs.
   */
  protected final void jbInit() throws Exception
  {
    JMenuBar menuBarObj;      //create menu bar and add to frame
    if((menuBarObj=createMenuBar()) != null)
      programFrameObj.setJMenuBar(menuBarObj);

      //set initial dimension and title for frame
    programFrameObj.setSize(DEF_FRAME_XSIZE,DEF_FRAME_YSIZE);
    programFrameObj.setTitle(REVISION_STRING);

      //create settings dialog object:
    settingsDialog = new QWCfgSettingsDialog(this,alertEmailSenderObj);

      //create the "recipients list" object:
    alertRecipientsListObj = new AlertRecipientsList(this,settingsDialog,false,
                                                     istiRegionMgrObj);

      //create the 'nugget-panel' and add it to the client frame
    programFrameObj.getContentPane().add(
                               alertRecipientsListObj.setupGUI(connStatusPanel));
  }

  /**
   * Create the menu bar for GUI.
   * @return The menu-bar object (a JMenuBar), or null if an error occurred.
   */
  protected final JMenuBar createMenuBar()
  {  //load menus XML file
    // The menu bar is optional. On any of the three failures below, the reason goes to stderr,
    // null is returned, and jbInit() leaves the frame without a menu bar.
    if(!menuLoader.loadFile(MENUS_XML_FNAME))
    {    //show "load menus" error message
      System.err.println(getClass() + ".createMenuBar:  " +
                         "Error loading file:  " + menuLoader.getErrorMessage());
      // The loader's error message is cleared after printing, so it is not reported again later.
      menuLoader.clearErrorMessage();
      return null;
    }

      //get menu-bar object
    Object menuBarObjNew=menuLoader.getTopMenuBarObject();
    if(menuBarObjNew == null)
    {  //could not find menu-bar object
      System.err.println(getClass() + ".createMenuBar:  " +
          "Could not find menu bar named \"" + "TopMenu" +"\"");
      return null;
    }
    else if(!(menuBarObjNew instanceof JMenuBar))
    {  //menu-bar object not correct type
      System.err.println(getClass() + ".createMenuBar:  " +
                     "Menu bar is not a JMenuBar: "+menuBarObjNew.getClass());
      return null;
    }

    return (JMenuBar)menuBarObjNew;   //return menu-bar object
  }

  /**
   * Method to determine if email settings are ready.
   * @return true if email settings ready, false if not.
   */
  protected final boolean areEmailPropsReady()
  {
    return alertEmailSenderObj.areEmailPropsReady();
  }

  /**
   * Shows a file-viewing dialog.
   * @param nameStr the name of the file (full path usually not needed).
   * @param titleStr the title to be shown in the file-viewing dialog.
   */
  public void showFileDialog(String nameStr, String titleStr)
  {
    viewHTMLPanelHandler.showFileDialog(nameStr,titleStr,programFrameObj);
  }

  /**
   * Displays the settings manual in the application.
   * @param parentComponent the parent component for the dialog, or null
   * if no parent component is available.
   * @param tabStr the tab label string, or null for no selection required.
   */
  public void showSettingsManualDialog(Component parentComponent, String tabStr)
  {
    settingsDialog.showSettingsManualDialog(parentComponent, tabStr);
  }

  /**
   * Displays a small window with a "Please Wait..." message.
   * @param msgStr the message string to be displayed (or null if no message
   * label is to be displayed but a window with 'wait' cursor only).
   * @return the created dialog.
   */
  public IstiDialogPopup showWaitingDialog(String msgStr)
  {
    IstiDialogPopup dialogObj =
        new IstiDialogPopup(programFrameObj,msgStr,"",false,-99);
    // The caller owns the returned dialog. It is disposed when closed and shown via invokeLater,
    // so this method may be called off the dispatch thread.
    dialogObj.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    dialogObj.setVisibleViaInvokeLater(true);
    return dialogObj;
  }

  /**
   * "Save configuration" method.  This method will start a separate
   * worker thread that will perform any required file access.
   * @param forceFlag if true then saving will be immediate (because the
   * program is terminating, for example); if false then it is just a request
   * to save ASAP, but the file may not be written until some time after this
   * method returns (when certain other operations are complete, etc.).
   */
  public void saveConfiguration(boolean forceFlag)
  {
    synchronized(saveConfigSyncObj)
    {
      if(!isSaveConfigAllowed())        // if config file write not allowed
      {  //not allowed; exit this method
        return;
      }
      if(forceFlag)  //if 'saving is immediate' flag then set 'force' flag
        saveConfigForceFlag = true;
      // At most one save thread exists. While it runs, further calls only set
      // saveConfigRequestFlag, and the running thread then does one more cycle.
      if(!saveConfigRunningFlag)     //if not running 'do' method
      {  //'do' method not running; start it
        saveConfigRunningFlag = true;

          //start worker thread for saving configuration:
        new Thread("saveConfiguration")
        {
          public void run()
          {
            // Worker loop. Each pass sleeps 1/4 second first, so requests arriving close together
            // are merged into one write. It then snapshots and clears the flags under the lock and
            // writes outside the lock, so callers are not blocked during file access.
            while(true)
            {
              try                    //start short initial sleep
              {
                Thread.sleep(250);       //sleep 1/4 second
              }
              catch(InterruptedException ex) { }     //ignore if sleep interrupted
              try
              {
                boolean localForceFlag;
                synchronized(saveConfigSyncObj)
                {  //synchronize access to flags
                  localForceFlag = saveConfigForceFlag;
                  // Both flags are cleared before the write starts. Any request made during
                  // doSaveConfiguration() sets saveConfigRequestFlag again, and a forced one sets
                  // saveConfigForceFlag again, so the loop runs another pass and no request is
                  // lost.
                  saveConfigRequestFlag = saveConfigForceFlag = false;
                }
                doSaveConfiguration(localForceFlag);    //write config file
              }
              catch(Exception ex)    //if any error then display message
              {
                dialogUtilObj.popupErrorMessage(logObj,
                         "Unexpected error while saving configuration:  " +
                                                ex);
                logObj.warning(UtilFns.getStackTraceString(ex));
              }
              // The running flag is cleared only under the same lock that saveConfiguration()
              // uses. A caller therefore either sees it still true and sets the request flag,
              // which this check picks up, or sees it false and starts a new thread. Two writer
              // threads never run at once.
              synchronized(saveConfigSyncObj)
              {  //check if another 'saveConfigRequest' has been made
                if(saveConfigRequestFlag)
                {     //another 'saveConfigRequest' was made
                      //do one more save cycle (leave running flag
                      //set true, to cause loop to do one more)
                  continue;
                }
                saveConfigRunningFlag = false;
              }
              return;     //end loop if this point is reached
            }
          }
        }.start();           //start the above thread
      }
      else    //'do' method already running
      {       //set flag to cause running 'do' to execute again
        saveConfigRequestFlag = true;
      }
    }
  }

  /**
   * Execute the "save configuration" method to save the current
   * configuration off into a file (presumably on disk).
   * @param forceFlag true to save the configuration; if false then
   * nothing is saved.
   */
  protected void doSaveConfiguration(boolean forceFlag)
  {
    // Only forced requests write the file. A non-forced request still runs a save cycle, but that
    // cycle writes nothing unless some forced request was merged into it.
    if(!forceFlag)     //if not immediate saving then return
      return;
    try
    {
        //create a ByteArrayOutputStream for storing properties to string:
      ByteArrayOutputStream stmObj = new ByteArrayOutputStream();
      // If storing the settings fails, the method returns before the file is touched, so the
      // existing configuration file is left as it was.
      try
      {        //store settings parameters to string:
        settingsProps.store(stmObj,null,false,false,false);
      }
      catch(IOException ex)
      {   // error storing properties; show dialog
        dialogUtilObj.popupErrorMessage(logObj,
                                       "Error storing configuration: " + ex);
        return;
      }

        //create "settings" element with settings string stored to it:
      final Element settingsElementObj =
              new Element(SETTINGS_NAME_STR);
      // The whole settings text goes in as the text of a single "Settings" element. The leading
      // newline starts it on its own line in the file.
      settingsElementObj.setText(UtilFns.newline + stmObj.toString());

        //create configuration-file root element:
      final Element rootElementObj = new Element(ROOT_CONFIG_TAG);
        //add "Settings" element to root element:
      rootElementObj.addContent(settingsElementObj);

        //store all recipients to root element:
      AlertRecipient.saveRecipients(this,rootElementObj,alertRecipientsListObj);

        //write configuration information to file:
      if(!xmlConfigLoaderObj.saveToFile(CONFIG_FILE_NAME,rootElementObj))
      {        //error writing configuration file
        dialogUtilObj.popupErrorMessage(logObj,
                 "Error writing configuration file \"" +
                 CONFIG_FILE_NAME + "\":  " + xmlConfigLoaderObj.getErrorMessage());
      }
    }
    catch(Exception ex)
    {  //exception occurred
      dialogUtilObj.popupErrorMessage(logObj,
                  "Error saving program configuration: " + ex);
      logObj.warning(UtilFns.getStackTraceString(ex));
    }
  }

  /**
   * Loads the program configuration from the configuration file (if
   * available) and any command-line arguments that are provided.
   * @param programArgs String[] containing command-line arguments.
   */
  protected void loadConfiguration(String[] programArgs)
  {
      //setup basic data-config items (automatic 'get/set' methods):
    setupConfiguration(settingsProps,CONN_GROUP_STR);

      //setup/change individual items (those with default values that differ
      // from those used in the setupConfiguration() method):
      //config section:
    clientLogFileNameProp.setDefaultAndValue(DEF_LOGFILE_NAME);
      //connection section:
    final QWConnProperties connProps = getConnPropsObj();
    if(connProps != null)
    {
      connProps.alternateServersListProp.setDefaultAndValue(
          "quakewatch1.cisn.org:39977,quakewatch2.cisn.org:39977," +
                             "quakewatch3.cisn.org:39977,quakewatch4.cisn.org:39977");
      CfgPropItem maxServerEvtAgeDaysPropObj;
        // change max age default:
      if((maxServerEvtAgeDaysPropObj=
                     connProps.getMaxServerEventAgeDaysProp()) != null)
      {
        // The server-side max event age defaults to 0 here, and its group selection is cleared.
        maxServerEvtAgeDaysPropObj.setDefaultAndValue(new Double(0.));
        maxServerEvtAgeDaysPropObj.setGroupSelObj(null);
      }
    }

      //read default and program configuration properties to config items:
    if(!processConfiguration(CONFIG_FILE_NAME,ROOT_CONFIG_TAG,
              SETTINGS_NAME_STR,false,programArgs,DEFSCFG_FILE_NAME))
    {     // error configuring program; show message in log file
      // Logged only. The error message stays set, and the constructor shows it in a dialog once
      // the frame is visible.
      logObj.debug(getErrorMessageString());
    }

    try       //handle loading of client-specific configuration items here:
    {
      logObj.info("Client revision:  " + REVISION_STRING);
      Element rootElementObj;
        //if able to get root element then load data:
      if((rootElementObj=xmlConfigLoaderObj.getRootElement()) != null)
      {
          // load data for recipients:
        final String errStr;
        // A recipients-load error is recorded only if no earlier error is set, so the first error
        // message is the one the user sees.
        if((errStr=AlertRecipient.loadRecipients(this,rootElementObj,
                                    alertRecipientsListObj,istiRegionMgrObj)) != null &&
                                                                 !getErrorMessageFlag())
        {     // error loading recipients data; if 'error message' not set then
              // enter error message string
          setErrorMessageString(errStr);
        }
      }
    }
    catch(Exception ex)
    {     // exception occurred during configuration processing
      final String errStr = "Error processing program configuration: " + ex;
      logObj.warning(errStr);
      logObj.warning(UtilFns.getStackTraceString(ex));
      // The first recorded error is kept; this one is stored only if none is set yet.
      if(!getErrorMessageFlag())    // if 'error message' not already set then
      {        // enter error message string
        setErrorMessageString(errStr);
      }
    }

      //if server-login info is empty then attempt to fetch it
      // from the QWClient config file:
    try
    {
      CfgPropItem itemObj;
      // Runs only when this program's own server login is empty and the other client's config file
      // supplies one. The fetched value is then saved at once with a forced save.
      if(connProps != null &&
                  connProps.isServerLoginInfoEmpty() && // if login empty
                  (itemObj = ClientConfigManager.fetchClientServerLoginPropObj())
                  != null)
      {        // QWClient config file contains desired info item
        logObj.debug("Using server-login info fetched from QWClient "+
                                                                       "config file");
          // set info item into prop object and save to config file:
        connProps.setServerLoginInfoViaCfgProp(itemObj);
        saveConfiguration(true);
      }
    }
    catch(Throwable ex)
    {     // error loading info
      logObj.warning("Error fetching server-login info from " +
                              "QWClient config file:  " + ex);
    }
  }

  /**
   * Activates the help-about dialog.
   */
  public void showHelpAboutDialog()
  {
    // The dialog is built once and reused. Later calls re-show it if hidden, or only request focus
    // if it is already showing.
    if(helpAboutDialog == null)
    {
        //create dialog for first use
      final Color helpBackground = Color.white;
      final JLabel revLabelObj = new JLabel(REVISION_STRING);
      revLabelObj.setFont(new Font("Serif",Font.BOLD,28));
      JPanel revisionPanel = new JPanel();
      revisionPanel.add(revLabelObj);
      revisionPanel.setBackground(helpBackground);
      revisionPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);

      final JButton istiButton = LaunchBrowserButton.createButton(
                           "Written by Example Software",new ImageIcon(IstiSmallLogo.dataArray),
                                 launchBrowserObj,"http://www.example-software.example");
      istiButton.setFont(new Font("Serif",Font.BOLD,26));
      istiButton.setBackground(helpBackground);
        //disable use of button so "focus" not allowed
      FocusUtils.setComponentFocusDisabled(istiButton);

      JPanel istiPanel = new JPanel();
      istiPanel.setBackground(helpBackground);
      istiPanel.add(istiButton);
      istiPanel.setAlignmentX(0.5F);

      JLabel forLabelObj = new JLabel("for");
      forLabelObj.setFont(new Font("Dialog",Font.BOLD,14));
      JPanel forPanel = new JPanel();
      forPanel.add(forLabelObj);
      forPanel.setBackground(helpBackground);
      forPanel.setAlignmentX(0.5F);

      // If the image file cannot be opened, the button is created without an icon.
      final URL urlObj =
                            FileUtils.fileMultiOpenInputURL(FOR_GRAPHIC_FNAME);
      final JButton customerButton = LaunchBrowserButton.createButton(
                           FOR_DESCRIPTION_STR,
                               ((urlObj != null)?new ImageIcon(urlObj):null),
                                           launchBrowserObj,FOR_URL_LINKSTR);
      customerButton.setVerticalTextPosition(SwingConstants.TOP);
      customerButton.setHorizontalTextPosition(SwingConstants.CENTER);
      customerButton.setFont(new Font("Serif",Font.BOLD,20));
      customerButton.setBackground(helpBackground);
        //disable use of button so "focus" not allowed
      FocusUtils.setComponentFocusDisabled(customerButton);

      JPanel customerPanel = new JPanel();
      customerPanel.setBackground(helpBackground);
      customerPanel.add(customerButton);
      customerPanel.setAlignmentX(0.5F);

      String libraryStr = "OpenORB, Version " +
          getOpenOrbVersionStr() + "\n" +
          "  http://openorb.sourceforge.net\n" +
          "JDOM, http://www.jdom.org\n" +
          "Xerces, http://xml.apache.org\n" +
          "QDM, Version " + QWMsgManager.getQDMVersionStr() + "\n" +
          "  ftp://clover.wr.usgs.gov/pub/QDM\n";

      final JTextArea libLabelTextObj= new JTextArea("Libraries:  ");
      libLabelTextObj.setEditable(false);
      final JPanel libLabelPanel = new JPanel(new BorderLayout());
      libLabelPanel.add(libLabelTextObj,BorderLayout.NORTH);
      libLabelPanel.setBackground(helpBackground);

      JTextArea librariesTextObj= new JTextArea(libraryStr);
      librariesTextObj.setEditable(false);

      JPanel librariesPanel = new JPanel(new BorderLayout());
      librariesPanel.add(libLabelPanel,BorderLayout.WEST);
      librariesPanel.add(librariesTextObj,BorderLayout.CENTER);
      librariesPanel.setBackground(helpBackground);
      librariesPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
      librariesPanel.setAlignmentX(0.5F);

      final JTextArea javaVerTextObj= new JTextArea(
                 "Using Java " + javaVersionString + " on " +
                                        launchBrowserObj.getOsNamePropString());
      javaVerTextObj.setEditable(false);

      JPanel javaVerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      javaVerPanel.add(javaVerTextObj);
      javaVerPanel.setBackground(helpBackground);
      javaVerPanel.setAlignmentX(0.5F);

      JPanel fillerPanelObj = new JPanel();
      fillerPanelObj.add(Box.createVerticalStrut(10));
      fillerPanelObj.setBackground(helpBackground);

      JPanel msgPanel = new JPanel();
      msgPanel.setLayout(new BoxLayout(msgPanel,BoxLayout.Y_AXIS));
      msgPanel.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
      msgPanel.add(revisionPanel);
      msgPanel.add(istiPanel);
      msgPanel.add(forPanel);
      msgPanel.add(customerPanel);
      msgPanel.add(fillerPanelObj);
      msgPanel.add(librariesPanel);
      msgPanel.add(javaVerPanel);

      helpAboutDialog = new IstiDialogPopup(programFrameObj,msgPanel,
          "About " + PROGRAM_NAME,"OK",false);
      helpAboutDialog.show();
    }
    else if(!helpAboutDialog.isVisible())    //if not visible then
    {                                   //make it visible
      helpAboutDialog.show();
    }
    else
    {
      helpAboutDialog.requestFocus();   //request focus
    } 
  }

  /**
   * Displays the connection-status popup dialog.
   */
  public void userRequestShowConnStatusPopupDialog()
  {
    connStatusPanel.userRequestShowPopupDialog();
  }

  /**
   * Updates the local time zone used by the alert-message date formatter.
   * @param updateShortFlag true to update short date format zone.
   */
  protected void updateLocalTimeZone(boolean updateShortFlag)
  {
    alertEmailSenderObj.updateLocalTimeZone(updateShortFlag);
  }

  /**
   * Updates the time zone in the short date-string format.
   */
  protected void updateShortDateFmtZone()
  {
    alertEmailSenderObj.updateShortDateFmtZone();
  }

  /**
   * Formats a long date-zone label and time string from the given date/time
   * value and time-zone flag.
   * @param dateObj the date/time value to use in the format string.
   * @param gmtFlag true to use GMT/UTC time zone in format string,
   * false to use the local computer's time zone.
   * @return The formatted string, or null if there was an error.
   */
  public String formatLongMsgDate(Date dateObj,boolean gmtFlag)
  {
    return alertEmailSenderObj.getAlertMsgDateFormatter().
                                               formatLongMsgDate(dateObj,gmtFlag);
  }

  /**
   * Formats a short/regional date-zone label and time string from the given
   * date/time value using the current time zone.
   * @param dateObj the date/time value to use in the format string.
   * @return The formatted string, or null if there was an error.
   */
  public String formatShortMsgDate(Date dateObj)
  {
    return alertEmailSenderObj.getAlertMsgDateFormatter().
                                                          formatShortMsgDate(dateObj);
  }

  /**
   * Returns a QWEventMsgRecord object from the event list for the
   * specified key value.
   * @param keyStr the event key string.
   * @return The QWEventMsgRecord object, or null if no record was found.
   */
  public QWEventMsgRecord getRecordObjForKeyStr(String keyStr)
  {
    return eventListManagerObj.getRecordObjForKeyStr(keyStr);
  }

  /**
   * Determines if the given list contains a cartographic place-name
   * matching the given place-name string (ignoring case, leading or
   * trailing spaces, and "unaccenting" the strings to be compared).
   * @param listObj the list to be checked.
   * @param nameStr the place-name string to be checked for.
   * @return true if a matching place-name was found in the given list;
   * false if no match found.
   */
  public boolean locInfocontainsSameName(List listObj,String nameStr)
  {
    // True exactly when getSameNameLocationInfo() finds a match, so the same matching rules apply.
    return (getSameNameLocationInfo(listObj,nameStr) != null);
  }

  /**
   * Checks the given cartographic location-info list for a place-name
   * matching the given string and returns the location-info object.
   * @param listObj the LocationDistanceInformation list.
   * @param nameStr the location-name string to be checked for.
   * @return The LocationDistanceInformation object from the list whose
   * name matches the string, or null if no object matches.
   */
  public LocationDistanceInformation getSameNameLocationInfo(List listObj,
                                                             String nameStr)
  {
    // A null list or null name gives null. Both sides are trimmed, unaccented and compared
    // ignoring case. Elements that are not LocationDistanceInformation, or whose name is null, are
    // skipped, and the first match is returned.
    if(listObj != null && nameStr != null)
    {
      nameStr = LocationDistance.getUnaccentedName(nameStr.trim());
      Object obj;
      String str;
      Iterator iterObj = listObj.iterator();
      while(iterObj.hasNext())
      {
        if((obj=iterObj.next()) instanceof LocationDistanceInformation)
        {
          if((str=((LocationDistanceInformation)obj).
                                   getName()) != null &&     // if match
                  nameStr.equalsIgnoreCase(
                        LocationDistance.getUnaccentedName(str.trim())))
          {
            return (LocationDistanceInformation)obj;
          }
        }
      }
    }
    return null;
  }

  /**
   * Call to start the <tt>CISN Display</tt> display program.
   */
  public void launchQWClient()
  {
    try {
      QWClientLauncher launcher = new QWClientLauncher(logObj, clientDirectoryProp.stringValue());
      String errStr;
      if((errStr = launcher.runClient(CLIENT_NAME_STR)) != null) {
        // Any launch error is shown in a dialog. An "already running" message is logged only at
        // debug level, other errors as warnings.
        if(errStr.indexOf("already running") > 0) {
          logObj.debug(errStr);
        } else {
          logObj.warning(errStr);
        }
        dialogUtilObj.popupErrorMessage(errStr, "Program Launch Error", false);
      }
    } catch (Exception ex) {
      logObj.warning(ex.toString());
      // An exception here is reported to the user as a bad client directory. The message names the
      // setting's description and, when the group is a String, its settings tab.
      dialogUtilObj.popupErrorMessage("Could not find \"" +
        clientDirectoryProp.getDescriptionStr() + "\"--check the value in the " +
        (clientDirectoryProp.getGroupSelObj() instanceof String ? "\'" +
        clientDirectoryProp.getGroupSelObj().toString() + "\' " : "") +
        "Settings", "Program Launch Error", false);
    }
   }
  
  /**
   * Formats an email from-display string into a name and email address.
   * @return A string containing the name and email address
   * properly formatted.
   */
  public String getEmailFromDisplayStr()
  {
    String nameStr;   //see if we have a name string
    // With a name, the result is "\"Ops\" <addr>"; with an empty name it is just "<addr>".
    if((nameStr = alertEmailSenderObj.emailFromNameProp.stringValue()).length() > 0) { //we have a name
      nameStr = "\"" + nameStr + "\" ";   //put name string together
    }
              //return email address strings put together
    return nameStr + "<" + alertEmailSenderObj.emailFromAddressProp.stringValue() + ">";
  }

  public int getMaxSendMailRetries() {
    return alertEmailSenderObj.getMaxSendMessageRetries();
  }
  public JavaMailUtil getJavaMailUtilObj() {
    return alertEmailSenderObj.getJavaMailUtilObj();
  }

  /**
   * Performs some cleanup when the application is exiting.
   */
  protected void performExitCleanup()
  {
    // The lock file is released first, so it is removed even if the steps below throw.
    programSingletonObj.close();      //close lock file
    try
    {    //stop running 'EventsCheckThread' object
      // msgManagerObj is still null if cleanup runs before the constructor has assigned it.
      if(msgManagerObj != null)
        msgManagerObj.stopEventsCheckThread();

        //terminate message queue threads for email recipients:
      final ModIterator iterObj = new ModIterator(alertRecipientsListObj);
      Object obj;
      while(iterObj.hasNext())
        if((obj=iterObj.next()) instanceof AlertEmailRecipient)
          ((AlertEmailRecipient)obj).terminateMsgQueueThread();
    }
    catch(Exception ex)
    {
      final String errStr =
                         "Error performing exit cleanup:  " + ex;
      // The warning is written to the log when one exists; otherwise it goes to stderr.
      if(logObj != null)
      {
        try
        {
          logObj.warning(errStr);
          logObj.warning(UtilFns.getStackTraceString(ex));
        }
        catch(Exception ex2) { }
      }
      else
      {
        System.err.println(errStr);
        ex.printStackTrace();
      }
    }
  }

  /**
   * Client main entry point.
   * @param programArgs String[] containing command-line arguments.
   */
  public static void main(String[] programArgs)
  {
    // Any Throwable during startup, including errors from the constructor, ends in
    // doClientCrashCleanup() and exit code 99.
    try
    {
        //remember program start-up time:
      programStartupTimeMS = System.currentTimeMillis();
        //get Java version string:
      javaVersionString = System.getProperty("java.version");
        //set look-and-feel or GUI elements to operating system's current theme
      try
      {
        javax.swing.UIManager.setLookAndFeel(
                     javax.swing.UIManager.getSystemLookAndFeelClassName());
      }
      catch(Exception e) { }

        //if not first instance then abort
      if(!programSingletonObj.initialize())
      {  //another program instance is running in same directory
        System.err.println("Another instance of this program is already " +
                                "running in the same directory; aborting program");
        System.exit(1);
      }

        //show splash screen:
      try
      {
        splashWindowObj = new SplashWindow(PROGRAM_NAME + " loading...");
        splashWindowObj.showWindow();
      }
      catch(Exception ex)
      {
        System.err.println("Error displaying splash screen:  " + ex);
      }

        //set flag to require AWT dispatch thread to be used for Swing components
      IstiDialogPopup.setStaticEnforceDispatchThreadFlag(true);

        //create the client's frame:
      new QWEmailer(programArgs);
    }
    catch(Throwable throwableObj)
    {        // some type of client crash-exception occurred
      doClientCrashCleanup(throwableObj);    // run client-crash-cleanup
    }
  }

  /**
   * Does cleanup for client crash-exception (via call from an appropriate
   * 'catch' block).  Parameter 'throwableObj' contains the 'throwable' object
   * that caused the client crash-exception.  This method does the following:
   * <p> Shows exception-trace via 'Throwable.printStackTrace()'
   * <p> Writes trace to "QWEmailer_crash.txt"
   * <p>Closes any shown splash-screen
   * <p> Closes any 'programSingletonObj' lock file
   * <p> Calls 'System.exit(99)'
   * @param throwableObj object that caused the crash-exception.
   */
  protected static void doClientCrashCleanup(Throwable throwableObj)
  {
        //programmer-visible stack-trace for bugs fix:
    throwableObj.printStackTrace();
    // Each cleanup step has its own try block, so a failure in one does not skip the rest. The
    // crash file is overwritten, not appended to.
    try
    {
        //create non-appending log file "QWEmailer_crash.txt"
      final FileWriter wtrObj = new FileWriter(
                                               PROGRAM_NAME + "_crash.txt");
        //write exception-trace to file
      wtrObj.write(UtilFns.getStackTraceString(throwableObj));
      wtrObj.close();         //close file
    }
    catch(Throwable ex) { }        //ignore any I/O-write errors
    try
    {
      if(splashWindowObj != null)      //splash screen displayed then
      {     //close splash-screen window
        splashWindowObj.close();
        splashWindowObj = null;
      }
    }
    catch(Throwable ex) { }        //ignore any splash-screen close errors
    try
    {
      if(programSingletonObj.isRunning())       //if lock file exists then
        programSingletonObj.close();            //close lock file
    }
    catch(Throwable ex) { }        // ignore any lock-file delete error

    // Exit code 99 marks a crash, as distinct from the code 1 used for a second instance.
    System.exit(99);               //exit with special exit code
  }

  public List getAlertRecipientsList()
  {
    return (List) alertRecipientsListObj;
  }

  public AlertSenderInterface getAlertSender(Class alertSenderClassObj)
  {
    // The email sender is returned only when it is an instance of the requested class; any other
    // class gets null.
    return (alertSenderClassObj.isInstance(alertEmailSenderObj)) ?
             (AlertSenderInterface) alertEmailSenderObj : null;
  }

  public QWAlarmProperties getGlobalAlarmProperties()
  {
    // Always returns null here, so callers must handle a null result.
    return null;
  }

  public IstiDialogUtil getIstiDialogUtil()
  {
    return dialogUtilObj;
  }

  public CfgProperties getProgramCfgProperties()
  {
    return settingsProps;
  }

  public JFrame getProgramFrameObj()
  {
    return programFrameObj;
  }

  public LogFile getProgramLogFileObj()
  {
    return logObj;
  }

  public String getProgramName()
  {
    return PROGRAM_NAME;
  }

  public String getProgramRevision()
  {
    return REVISION_STRING;
  }

  public String getProgramVersion()
  {
    return PROGRAM_VERSION;
  }

  public String getSettingsConfigGroupName()
  {
    return SETTINGS_NAME_STR;
  }

  public String getSettingsManualFilename()
  {
    return SETTINGS_MANUAL_FNAME;
  }

  public String getSettingsManualTitleString()
  {
    return SETTINGS_MANUAL_TITLESTR;
  }

  public ViewHTMLPanelHandler getViewHTMLPanelHandler()
  {
    return viewHTMLPanelHandler;
  }

  public boolean isFunctionalitySupported(int functionalityValue)
  {
    // No optional functionality is reported as supported.
    return false;
  }

  public boolean isSaveConfigAllowed()
  {
    // Saving is always permitted, so saveConfiguration() never returns early from this check.
    return true;
  }

  public void saveConfiguration(boolean forceFlag, boolean popupFlag)
  {
    // popupFlag is not used; the call is the same as saveConfiguration(forceFlag).
    saveConfiguration(forceFlag);
  }  
}
