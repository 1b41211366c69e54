package com.fendalia.quakewatch.eventviewer;

import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.clientbase.QWClientBase;
import com.fendalia.quakewatch.guiutil.ConnectionStatusPanel;
import com.fendalia.quakewatch.guiutil.HelpAboutDialog;
import com.fendalia.quakewatch.guiutil.HelpAboutPanel;
import com.fendalia.quakewatch.guiutil.ReceivingDialogPopup;
import com.fendalia.quakewatch.guiutil.SortedEventJListMgr;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.message.QWMsgManager;
import com.fendalia.quakewatch.util.QWClientLauncher;
import com.fendalia.quakewatch.util.QWConnProperties;
import com.fendalia.quakewatch.util.QWFilterProperties;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.LaunchBrowser;
import com.fendalia.util.ProgramSingleton;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.util.gui.IstiDialogUtil;
import com.fendalia.util.gui.SplashWindow;
import com.fendalia.util.gui.ViewHTMLPanel;
import com.fendalia.util.gui.ViewHTMLPanelHandler;
import com.fendalia.util.menu.IstiMenuLoader;
import com.fendalia.util.propertyeditor.CfgPropertyInspector;
import com.fendalia.util.propertyeditor.LoginPropertyEditor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import org.jdom.Element;

/**
 * Class QWEventViewer implements the GUI for the QuakeWatch event-viewer client
 * program.
 */
public class QWEventViewer extends QWClientBase
{
  /** Program name string for singleton and log file name. */
  public static final String PROGRAM_NAME = "QWEventViewer";
  /** Program version string. */
  public static final String PROGRAM_VERSION = "1.03";
  /** Revision string for program and "About" box. */
  public static final String REVISION_STRING = PROGRAM_NAME + ", Version " +
                                                               PROGRAM_VERSION;
  /** Default GUI frame window X size (pixels). */
  protected static final int DEF_FRAME_XSIZE = 600;
  /** Default GUI frame window Y size (pixels). */
  protected static final int DEF_FRAME_YSIZE = 350;
  /** Default value for maximum event age (in days). */
  public static final double DEF_EVTMAXAGE_DAYS = 3.;
  /** Root configuration tag identifier. */
  protected static final String ROOT_CONFIG_TAG = PROGRAM_NAME + "Config";
  /** Tag name for settings group in config XML file. */
  protected static final String SETTINGS_NAME_STR = "Settings";
  /** Group key for "Configuration"-group items. */
  protected static final String CONFIG_GROUP_STR = "Config";
  /** Group key for "Filters"-group items. */
  protected static final String FILTER_GROUP_STR = "Filters";
  /** Group key for "Connection"-group items. */
  protected static final String CONN_GROUP_STR = "Connection";
  /** Directory name appended to the default directory for program
      configuration files. */
  protected static final String CONF_DIR_NAME = "conf";
  /** Directory name appended to the default directory for program
      resource files. */
  protected static final String RES_DIR_NAME = "res";
  /** Directory name appended to the default directory for program-created
      log files. */
  protected static final String LOG_DIR_NAME = "log";
  /** String for directory separator. */
  protected static final String DIRSEP = "/";
  /** File name for program configuration file. */
  protected static final String CONFIG_FILE_NAME =
                              CONF_DIR_NAME + DIRSEP + ROOT_CONFIG_TAG + ".xml";
  /** Name of modules configuration default values file. */
  protected static final String DEFSCFG_FILE_NAME = CONF_DIR_NAME +
                                         DIRSEP + PROGRAM_NAME + "Defaults" +
                                                                     "Cfg.xml";
  /** File name for menu definitions XML file. */
  protected static final String MENUS_XML_FNAME = RES_DIR_NAME + DIRSEP +
                                                      "EventViewerMenus.xml";
  /** Default value for 'qwClientLogFile' item (added to 'log' directory). */
  protected static final String DEF_LOGFILE_NAME = LOG_DIR_NAME + DIRSEP +
                                                                PROGRAM_NAME +
                                                               ".log";
  /** Default value for 'consoleRedirectFile' item (added to 'log' directory). */
  protected static final String DEF_CONOUTFILE_NAME = LOG_DIR_NAME + DIRSEP +
                                      PROGRAM_NAME + "Console" + ".txt";
  /** File name for logo graphic file (in 'res' directory). */
  public static final String CISN_GRAPHIC_FNAME =
                                      RES_DIR_NAME + DIRSEP + "edc_cisn.gif";
  /** File name for Settings manual file (in 'doc' directory). */
  protected static final String SETTINGS_MANUAL_FNAME = "doc/" + PROGRAM_NAME +
                                             "Settings" + ".html";
  /** Title to use for the Help Manual dialog. */
  protected static final String SETTINGS_MANUAL_TITLESTR =
                                                         "Settings Manual";

  /** Java version string (for "About" panel). */
  protected static String javaVersionString = "";
  /** Reference to the splash-window object. */
  protected static SplashWindow splashWindowObj = null;
  /** Program singleton object. */
  protected static final ProgramSingleton programSingletonObj =
                                    new ProgramSingleton(PROGRAM_NAME);

  /** Program frame window. */
  protected final JFrame programFrameObj = new JFrame();
  /** Font to use for event-list objects. */
  protected static final Font quakeListFont =
                                       new Font("Monospaced",Font.PLAIN,12);
  /** Event-cell-renderer list-manager object. */
  protected final SortedEventJListMgr eventListManagerObj;
  /** Client message-manager object. */
  protected final QWMsgManager msgManagerObj;
  /** Connection status panel object. */
  protected final ConnectionStatusPanel connStatusPanel =
                                   new ConnectionStatusPanel(programFrameObj);
  /** LaunchBrowser object. */
  protected final LaunchBrowser launchBrowserObj = new LaunchBrowser();
  /** Settings manual file viewer panel object (null until needed). */
  protected ViewHTMLPanel settingsManualPanel = null;
  /** Help/About dialog object. */
  protected IstiDialogPopup helpAboutDialog = null;

  /** Object for displaying dialogs. */
  protected final IstiDialogUtil dialogUtilObj =
                                          new IstiDialogUtil(programFrameObj);
  /** ViewHTMLPanelHandler object for displaying HTML popup windows. */
  private final ViewHTMLPanelHandler viewHTMLPanelHandler =
      new ViewHTMLPanelHandler(dialogUtilObj, launchBrowserObj);
  /** System time (in ms) GMT when program started. */
  protected static long programStartupTimeMS = 0;

  /** Client configuration panel object. */
  protected CfgPropertyInspector clientConfigPanel = null;
  /** Set to true once GUI is initialized. */
  protected boolean guiInitedFlag = false;
  /** Set to true while configuration saving is being processed via separate
      thread. */
  protected boolean saveConfigRunningFlag = false;
  /** Set to true when a save-configuration request arrives while the
      saving thread is running. */
  protected boolean saveConfigRequestFlag = false;
  /** True if next save-configuration operation should write file even if an
      error is detected. */
  protected boolean saveConfigForceFlag = false;
  /** Object for sync'ing save-configuration requests. */
  protected final Object saveConfigSyncObj = new Object();

  /** Settings properties object. */
  protected final CfgProperties settingsProps = new CfgProperties();
  /** CfgProperty for max loaded-events age in days. */
  protected final CfgPropItem maxLoadEventAgeDaysProp = settingsProps.add(
                "maxLoadEventAgeDays",new Double(DEF_EVTMAXAGE_DAYS),null,
                      "Max loaded-events age (days)").setValidator(.0001,999999.).
                                      setGroupSelObj(CONFIG_GROUP_STR);

  /** Name-string for client to be launched. */
  protected static final String CLIENT_NAME_STR = "CISN Display";
  /** CfgProperty for client directory name. */
  protected final CfgPropItem clientDirectoryProp = settingsProps.add(
                                         "clientDirectory",".",null,
                        "Directory for " + CLIENT_NAME_STR).
                   setGroupSelObj(CONFIG_GROUP_STR).setEmptyStringDefaultFlag(true);
  /** CfgProperty for browser-launch command prefix string. */
  protected final CfgPropItem browserCmdPrefixProp = settingsProps.add(
                                          "browserCmdPrefix","",null,
                       "Launch browser command prefix").
                                       setGroupSelObj(CONFIG_GROUP_STR);
  /** CfgProperty for browser-launch command suffix string. */
  protected final CfgPropItem browserCmdSuffixProp = settingsProps.add(
                                          "browserCmdSuffix","",null,
                    "Launch browser command suffix").
                                       setGroupSelObj(CONFIG_GROUP_STR);

  /** Event-viewer-client-specific filter configuration properties. */
  protected final QWFilterProperties filterPropsObj =
                               new QWFilterProperties(settingsProps,FILTER_GROUP_STR,null);

  /**
   * Creates the event-viewer client object and starts the processing of its
   * contents.
   * @param programArgs array containing program arguments.
   */
  public QWEventViewer(String [] programArgs)
  {
    // XML output options are set before any configuration is loaded or saved, so every config file
    // written later uses the same formatting.
    IstiXmlUtils.setFileOutNewlines(true);
    IstiXmlUtils.setFileOutTextTrim(false);
    // Listeners are attached before loadConfiguration, so browser-command values read from the
    // config file are applied to the launcher as they load.
    addBrowserCfgItemsListener();         //add listeners for browser-cmd items
    // Closing the window does nothing by itself; QWEventViewerWindowListener routes the close to
    // terminateProgram so exit cleanup runs.
    programFrameObj.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    programFrameObj.addWindowListener(new QWEventViewerWindowListener(this));
                   //set default file name for console output:
    consoleRedirectFileNameProp.setDefaultAndValue(DEF_CONOUTFILE_NAME);
                   //read configuration parameters:
    loadConfiguration(programArgs);
    QWMsgManager.updateTimeZones(UtilFns.GMT_TIME_ZONE_OBJ);

    // Logging comes after loadConfiguration, which sets the default log-file name before the
    // configuration is processed.
    logObj.info(REVISION_STRING);
    logObj.info("  Written by Example Software (http://www.software.example)");
                   //log OS name string:
    logObj.debug("os.name = " + launchBrowserObj.getOsNamePropString());
                   //log OS select string
    logObj.info(launchBrowserObj.getOSSelectString() +
                                              "-type operating system detected");
                   //log Java version string:
    logObj.info("Java version:  " + javaVersionString);
    logObj.info("Memory:  " + UtilFns.getMemoryInfoStr());
                   //create event-cells list-manager object:
    eventListManagerObj = new SortedEventJListMgr(new EventCellRenderer(
                                            quakeListFont),logObj,false);
                   //create components and set up layout:
    try              //create and set up GUI components:
    {
      // jbInit puts eventListManagerObj's list component in the window, so the list manager must
      // be created first. A failure is recorded rather than thrown, so the frame is still shown
      // and the message pops up once the GUI is visible.
      jbInit();      //initialize GUI components
    }
    catch(Exception ex)
    {
      enterErrorMessageString(
                        "Error initializing GUI:  " + ex);
      ex.printStackTrace();    //dump stack trace
    }
                   //see if there is enough screen height for window:
    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                   //get window size:
    final Dimension frameSize = programFrameObj.getSize();
    // Fits the frame to the screen. Example: the default 600x350 frame on a 1024x768 screen fits,
    // so y = (768-350)/5 = 83 and x = (1024-600)/2 = 212. The window is centered horizontally and
    // sits in the upper part of the screen.
    boolean fixSizeFlag = false;    //init 'frame size fixed' flag
    final int yLocVal;    //set Y snap position (default for sufficient height)
    if(frameSize.height > screenSize.height)   //height insufficient
    {        //set window height to max possible
      // Example: on a 300-pixel-high screen the frame becomes 270 pixels high and is placed at y =
      // 1.
      frameSize.height = screenSize.height - 30;
      yLocVal = 1;         //set Y snap position at top
      fixSizeFlag = true;         //set "frame size fixed" flag
    }
    else yLocVal = (screenSize.height-frameSize.height)/5;
    if(frameSize.width > screenSize.width)    //width insufficient
    {    //set window width to max possible
      // The width is capped to the screen width, which makes the centered x position 0.
      frameSize.width = screenSize.width;
      fixSizeFlag = true;         //set "frame size fixed" flag
    }
    if(fixSizeFlag)    //frame dimensions reduced
    {        //update frame dimensions
      // Dialogs are told to limit their height to the parent's only when the frame had to be
      // shrunk.
      programFrameObj.setSize(frameSize);
                   //set flag so parent window height is limited:
      IstiDialogPopup.setStaticParentHeightLimit(true);
    }
    programFrameObj.setLocation(          //set position of frame snapped to
            (screenSize.width-frameSize.width)/2,yLocVal);    //center
    // The splash window is closed just before the frame appears. Clearing the reference keeps
    // doClientCrashCleanup from closing it a second time.
    if(splashWindowObj != null)
    {        //splash-screen object exists
      splashWindowObj.close();    //close splash window
      splashWindowObj = null;     //clear splash-window reference
    }
    programFrameObj.setVisible(true);      //display the frame window
    // From here on the browser-command listener logs its changes.
    guiInitedFlag = true;        //set "GUI initialized" flag
    // Errors entered while loading the configuration or building the GUI are popped up only now,
    // after the frame is visible.
    if(getErrorMessageFlag())    //error message waiting
    {
      dialogUtilObj.popupErrorMessage(getErrorMessageString());
    }
                   //setup system properties for client-info object:
    setupClientInfoProps(PROGRAM_NAME,PROGRAM_VERSION,
                                 UtilFns.timeMillisToString(programStartupTimeMS));
                   //create client message-manager object:
    msgManagerObj = new QWMsgManager(eventListManagerObj,
                              getConnPropsObj().getMaxServerEventAgeDaysProp(),
                                   maxLoadEventAgeDaysProp,filterPropsObj,
                                                   RES_DIR_NAME,logObj);
    msgManagerObj.setMsgObjsListener(new EventViewerMsgProc(this));
                   //create and set up "apply-params" dialog:
    IstiDialogPopup applyParamsDialogPopupObj = new IstiDialogPopup(
       programFrameObj,"Reapplying filter parameters to events list...",
                                                     "Reapplying",null,false);
    msgManagerObj.setupApplyParamsObjs(applyParamsDialogPopupObj,null);
    msgManagerObj.startEventsCheckThread();      //start thread to check events

                   //enable popup dialog to edit server-login info:
    setServerLoginPropertyEditor(new LoginPropertyEditor(programFrameObj));

                   //set up call-back routine to save configuration changes:
    setSaveToConfigFileCallBackObj(new DataChangedListener()
    {
    /**
     * This method is called when an object has been changed.
     * @param sourceObj Reference to object that was changed.
     */
      public void dataChanged(Object sourceObj)
      {
        // Any config change reported through this callback triggers a forced save. The save runs
        // on SaveConfigThread, so this returns without waiting.
        saveConfiguration(true);     //save configuration data (force option)
      }
    });

    ReceivingDialogPopup popupObj = new ReceivingDialogPopup(programFrameObj);
    setupInitReqMsgsObjs(popupObj,popupObj.getButtonString(),
                             popupObj.getProgressBarObj(),null);
    eventListManagerObj.fillAndEnableQuakeList();

                   //enable program connections:
    if(!runClient(msgManagerObj,connStatusPanel,false))
      dialogUtilObj.popupErrorMessage(getErrorMessageString(),false);    //error
  }

  /**
   * Adds listeners to browser-launch command property items.
   */
  protected final void addBrowserCfgItemsListener()
  {
    // One listener serves both items, and any change re-checks both. A non-empty prefix or suffix
    // sets a custom command; both null or empty restores the default via setLaunchCommand(null).
    DataChangedListener browserCmdListener = new DataChangedListener()
    {
      public void dataChanged(Object obj)
      {
        if((browserCmdPrefixProp.stringValue() != null &&
            browserCmdPrefixProp.stringValue().length() > 0) ||
               (browserCmdSuffixProp.stringValue() != null &&
                     browserCmdSuffixProp.stringValue().length() > 0))
        {      //browser command prefix or suffix property not empty string
          // Values applied while the configuration loads at startup are not logged, because
          // guiInitedFlag is still false then.
          if(guiInitedFlag)      //log message if GUI has been initialized
          {
            logObj.debug2("Setting launch-browser command, prefix = \"" +
                             browserCmdPrefixProp.stringValue() + "\", suffix = \"" +
                                          browserCmdSuffixProp.stringValue() + "\"");
          }
          launchBrowserObj.setLaunchCommand(browserCmdPrefixProp.stringValue(),
                                               browserCmdSuffixProp.stringValue());
        }
        else
        {      //browser command prefix and suffix properties empty
          if(guiInitedFlag)      //log message if GUI has been initialized
          {
            logObj.debug2("Setting launch-browser command to default");
          }
          launchBrowserObj.setLaunchCommand(null);
        }
      }
    };
    browserCmdPrefixProp.addDataChangedListener(browserCmdListener);
    browserCmdSuffixProp.addDataChangedListener(browserCmdListener);
  }

  /**
   * Initializes the GUI components.
   * @throws Exception if an error occurs.
   */
  protected final void jbInit() throws Exception
  {
    // A null menu bar (any load failure) leaves the frame without a menu; the rest of the GUI is
    // still built.
    final JMenuBar menuBarObj = createMenuBar();
    if(menuBarObj != null)         //if menu bar created then
      programFrameObj.setJMenuBar(menuBarObj);      //add menu bar
    // The constructor later reduces this size if it exceeds the screen.
    programFrameObj.setSize(DEF_FRAME_XSIZE, DEF_FRAME_YSIZE);
    programFrameObj.setTitle(REVISION_STRING);

    final JLabel eventsLabelObj = new JLabel("Events:");
    // The label font is one point larger than the default, e.g. 12 becomes 13.
    final Font fontObj = eventsLabelObj.getFont();
                   //setup label with 1 more than regular font size:
    eventsLabelObj.setFont(fontObj.deriveFont(Font.PLAIN,
                                                   fontObj.getSize2D()+1.0f));
    eventsLabelObj.setBorder(BorderFactory.createEmptyBorder(5,10,2,5));

    final JPanel buttonsPanel = new JPanel(new GridBagLayout());
    final GridBagConstraints constraintsObj = new GridBagConstraints();
    constraintsObj.gridy = 0;
    constraintsObj.gridx = 0;
    constraintsObj.gridheight = 1;
    constraintsObj.gridwidth = 1;
    constraintsObj.weightx = 1.0;
    constraintsObj.weighty = 0.25;
    constraintsObj.anchor = GridBagConstraints.CENTER;
    constraintsObj.fill = GridBagConstraints.HORIZONTAL;
    constraintsObj.insets = new Insets(2,0,2,0);
    constraintsObj.weighty = 0.75;
    buttonsPanel.add(Box.createVerticalStrut(1),constraintsObj);
    buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10,5,10,10));

    final JScrollPane listScrollPane =
                 new JScrollPane(eventListManagerObj.getQuakeListComponent(),
          ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    final JPanel scrollPanePanel = new JPanel(new BorderLayout());
    scrollPanePanel.add(listScrollPane,BorderLayout.CENTER);
    scrollPanePanel.setBorder(BorderFactory.createEmptyBorder(2,10,15,5));

    final JPanel statusPanel = new JPanel();
    statusPanel.setLayout(new BorderLayout(5,0));
    statusPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    statusPanel.add(connStatusPanel,BorderLayout.EAST);

    final Container contentPane = programFrameObj.getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(eventsLabelObj,BorderLayout.NORTH);
    contentPane.add(scrollPanePanel,BorderLayout.CENTER);
    contentPane.add(buttonsPanel,BorderLayout.EAST);
    contentPane.add(statusPanel,BorderLayout.SOUTH);
  }

  /**
   * Creates the menu bar and its menu items, sets up the item properties,
   * and adds action listeners to the items.
   * @return The created menu bar object, or null if an error occurred.
   */
  protected final JMenuBar createMenuBar()
  {
    final IstiMenuLoader menuLoader =
                                new IstiMenuLoader(new EVMenuHandler(this));
    // Every failure path prints to standard error and returns null, which jbInit treats as "no
    // menu bar".
    if(!menuLoader.loadFile(MENUS_XML_FNAME))
    {     //error loading MenuBar file
      System.err.println(getClass() + ".createMenuBar:  " +
                                  "Error loading file:  " +
                                        menuLoader.getErrorMessage());
      menuLoader.clearErrorMessage();   //clear error
      return null;
    }
    String topMenuObjectName = "TopMenu";     //default name
    Object topMenuObject = menuLoader.getTopMenuObject(topMenuObjectName);
    if(topMenuObject == null)
    {     //top-level menu bar not found
      System.err.println(getClass() + ".createMenuBar:  Could not find " +
                         "menu bar named \"" + topMenuObjectName + "\"");
      return null;
    }
    // The loader may return any kind of object under the name; only a JMenuBar is accepted.
    if(!(topMenuObject instanceof JMenuBar) )
    {     //top-level object not JMenuBar
      System.err.println(getClass() + ".createMenuBar:  Menu bar is not a " +
                                 "JMenuBar: " + topMenuObject.getClass());
      return null;
    }
    final JMenuBar menuBarObj = (JMenuBar) topMenuObject;
    return menuBarObj;
  }

  /**
   * Displays a local HTML file in a dialog.
   * @param nameStr the local filename.
   * @param titleStr the dialog title.
   */
  public void showFileDialog(String nameStr, String titleStr)
  {
    viewHTMLPanelHandler.showFileDialog(nameStr, titleStr, programFrameObj);
  }

  /**
   * Displays the settings dialog using the settings panel associated
   * with the specified tab-name.
   * @param tabNameStr name of tab to select (leaves selection unchanged
   * if null).
   * @param waitFlag wait flag passed on to the dialog-display method.
   */
  public final void showSettingsDialog(String tabNameStr, boolean waitFlag)
  {
    // The inspector and its listeners are created once on first use and reused afterward, so later
    // calls do not add duplicate listeners.
    if(clientConfigPanel == null)
    {    //dialog not yet created
      clientConfigPanel = new CfgPropertyInspector(settingsProps);
      clientConfigPanel.addHelpActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {
          // Help opens the settings manual at the tab currently selected, with the settings panel
          // as parent.
          viewHTMLPanelHandler.showFileDialog(SETTINGS_MANUAL_FNAME,
              SETTINGS_MANUAL_TITLESTR, clientConfigPanel,
              clientConfigPanel.getCurrentTabName());
        }
      });
      clientConfigPanel.addPropertyChangeListener(
          new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent evt)
        {
          // Only the "ChangeAll" property triggers a save. It is forced, because
          // doSaveConfiguration writes only on forced requests.
          if("ChangeAll".equals(evt.getPropertyName()))
          {    //property name is "ChangeAll"
                   //save configuration data (force option):
            saveConfiguration(true);
          }
        }
      });
    }
    if(tabNameStr != null)    //if parameter specified then set
      clientConfigPanel.setSelectedTabName(tabNameStr);
    clientConfigPanel.showDialog(programFrameObj,
                          "Settings", "Settings",false,waitFlag);
  }

  /**
   * Displays the settings dialog using the panel with focus.
   * @param tabNameStr selected tab name (leaves selection unchanged if null)
   */
  public final void showSettingsDialog(String tabNameStr)
  {
    showSettingsDialog(tabNameStr, false);
  }

  /**
   * Displays the settings dialog using the panel with focus.
   * @param waitFlag wait flag passed on to the dialog-display method.
   */
  public void showSettingsDialog(boolean waitFlag)
  {
    showSettingsDialog(null, waitFlag);
  }

  /**
   * Displays the settings dialog using the panel with focus.
   */
  public void showSettingsDialog()
  {
    showSettingsDialog(null, false);
  }

  /**
   * Displays a popup dialog for a wait operation.
   * @param msgStr wait-dialog message string.
   * @return A reference to the popup-dialog that was created.
   */
  public IstiDialogPopup showWaitingDialog(String msgStr)
  {
    final IstiDialogPopup dialogObj = new IstiDialogPopup(
                                    programFrameObj,msgStr,"",false,-99);
                   //dispose dialog box when closed by user:
    dialogObj.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // The dialog is shown via invokeLater, so this returns at once and the caller can close the
    // returned dialog when the wait ends.
    dialogObj.setVisibleViaInvokeLater(true);
    return dialogObj;
  }

  /**
   * Saves the configuration data to a file (as needed).
   * @param forceFlag true to force update to disk (even if an error is detected).
   */
  public void saveConfiguration(boolean forceFlag)
  {
    // Requests are coalesced: at most one SaveConfigThread runs at a time. A request made during a
    // run only sets saveConfigRequestFlag, and the running thread loops to save again.
    synchronized(saveConfigSyncObj)
    {    //only one thread allowed at a time
      // The force flag is set only here and cleared only by the thread once read. A forced request
      // is therefore not lost if a non-forced one follows before the thread reads it.
      if(forceFlag)       //if force option then
        saveConfigForceFlag = true;    //prevent config save from being aborted
      if(!saveConfigRunningFlag)
      {  //thread not currently running
        saveConfigRunningFlag = true;      //indicate thread is running
                   //create and run saveConfiguration thread:
        (new SaveConfigThread(this,"saveConfiguration")).start();
      }
      else
      {  //thread currently running
        saveConfigRequestFlag = true;    //set request flag
      }
    }
  }

  /**
   * Saves the configuration data to a file (CONFIG_FILE_NAME).
   * @param forceFlag true to force update to disk (even if an error is detected).
   */
  protected void doSaveConfiguration(boolean forceFlag)
  {
    // Only forced saves write; a call with forceFlag false returns without touching the file.
    if(!forceFlag)          //if no force operation then
      return;          //abort operation
    try
    {    //process any exceptions
      // Properties are written to memory first, so a store failure returns before the config file
      // is written.
      final ByteArrayOutputStream stmObj = new ByteArrayOutputStream();
                   //save config properties to output stream:
      try { settingsProps.store(stmObj,null,false,false,false); }
      catch(IOException ex)
      {     //error storing configuration properties
        dialogUtilObj.popupErrorMessage(logObj,"Error storing configuration: " +
                                                  ex,false);
        return;
      }
      Element settingsElementObj = new Element(SETTINGS_NAME_STR);
      // The leading newline puts the properties text on lines of its own inside the Settings
      // element.
      settingsElementObj.setText(UtilFns.newline +
                                                     stmObj.toString());
                   //create root element for text file:
      final Element rootElementObj = new Element(ROOT_CONFIG_TAG);
      rootElementObj.addContent(settingsElementObj);

      if(xmlConfigLoaderObj.saveToFile(CONFIG_FILE_NAME,rootElementObj))
        return;               //if write succeeds then return
      dialogUtilObj.popupErrorMessage(logObj,
                                  "Error writing configuration file \"" +
                              CONFIG_FILE_NAME + "\":  " +
                              xmlConfigLoaderObj.getErrorMessage(),false);
    }
    catch(Exception ex)
    {
      // Other exceptions are reported and logged here, not rethrown to SaveConfigThread.
      dialogUtilObj.popupErrorMessage(
                             logObj,
                              "Error saving program configuration: " + ex, false);
      logObj.warning(UtilFns.getStackTraceString(ex));
    }
  }

  /**
   * Reads the configuration data from a file.
   * @param programArgs optional array of command-line parameters.
   */
  protected void loadConfiguration(String [] programArgs)
  {
    // The defaults below are set before processConfiguration, so values from the config file or
    // program arguments replace them.
    setupConfiguration(settingsProps,CONN_GROUP_STR);
                   //set default value for 'qwClientLogFile' item:
    clientLogFileNameProp.setDefaultAndValue(DEF_LOGFILE_NAME);
                                 //get connection properties object (or 'null')
    final QWConnProperties connProps = getConnPropsObj();
    if(connProps != null)      //if not 'null' then
    {    //set default value for 'alternateServersList' config property:
      connProps.alternateServersListProp.setDefaultAndValue(
                                      "feedhost1.example:39977," +
                                      "feedhost2.example:39977," +
                                      "feedhost3.example:39977," +
                                                    "feedhost4.example:39977");
    }
                   //if error reading file then
    if(!processConfiguration(CONFIG_FILE_NAME,ROOT_CONFIG_TAG,
                 SETTINGS_NAME_STR,false,programArgs,DEFSCFG_FILE_NAME))
    {
      // A read failure is only logged at debug level; startup continues with the default values.
      logObj.debug(getErrorMessageString());   //display error message
    }
    try
    {
      final CfgPropItem itemObj;
      // Server-login info is copied from the QWClient config only when this program's own login
      // info is empty. The copy is saved at once with force, so the config file holds it on the
      // next start.
      if(connProps != null && connProps.isServerLoginInfoEmpty() &&
            (itemObj=ClientConfigManager.fetchClientServerLoginPropObj()) != null)
      {
        logObj.debug("Using server-login info fetched from QWClient config file");
        connProps.setServerLoginInfoViaCfgProp(itemObj);
        saveConfiguration(true);    //save configuration data (force option)
      }
    }
    catch(Throwable ex)
    {
      // Any failure here, including Errors, is logged and ignored so that startup goes on.
      logObj.warning("Error fetching server-login info from QWClient " +
                           "config file:  " + ex);
    }
  }

  /**
   * Displays the "About <program>" dialog with program information.
   */
  public void showHelpAboutDialog()
  {
    // The dialog is built once and reused. Later calls show it again if hidden, or bring it to the
    // front if it is already visible.
    if(helpAboutDialog == null)
    {    //dialog not set up
      final HelpAboutPanel helpAboutPanel = new HelpAboutPanel(
          launchBrowserObj, REVISION_STRING, javaVersionString,
                                CISN_GRAPHIC_FNAME, null);
      helpAboutDialog = new HelpAboutDialog(programFrameObj,
                                               helpAboutPanel, PROGRAM_NAME);
      helpAboutDialog.show();
    }
    else
    {    //dialog already set up
      if(!helpAboutDialog.isVisible())         //if dialog is hidden then
        helpAboutDialog.show();     //show the dialog
      else    //dialog is already visible
        helpAboutDialog.requestFocus();    //force dialog to front
    }
  }

  /**
   * Displays the popup of connection-status details (from menu item).
   */
  public void userRequestShowConnStatusPopupDialog()
  {
    connStatusPanel.userRequestShowPopupDialog();
  }

  /**
   * Returns a QWEventMsgRecord object for a key-string.
   * @param keyStr The key-string.
   * @return The object, or null if not found.
   */
  public QWEventMsgRecord getRecordObjForKeyStr(String keyStr)
  {
    return eventListManagerObj.getRecordObjForKeyStr(keyStr);
  }

  /**
   * Launches the client program.
   */
  public void launchQWClient()
  {
    try
    {
      final QWClientLauncher launcher = new QWClientLauncher(logObj,
                                                clientDirectoryProp.stringValue());
      final String errStr;
      if((errStr=launcher.runClient(CLIENT_NAME_STR)) != null)
      {
        // indexOf > 0 requires the text to appear after the start of the message. Either way the
        // message is popped up; only the log level differs.
        if(errStr.indexOf("already running") > 0)
        {  //message is "is already running.." -- this is an informative message
          logObj.debug(errStr);
        }
        else
        {  //error is not "already running" -- this is a user error
          logObj.warning(errStr);
        }
        dialogUtilObj.popupErrorMessage(errStr,
                              "Program Launch Error",false);
      }
    }
    catch(Exception ex)
    {
      // Any exception from creating or running the launcher is reported as a bad client directory.
      // The message names the item's description and, when its group is a String, the group (e.g.
      // "'Config' Settings").
      logObj.warning(ex.toString());
      dialogUtilObj.popupErrorMessage(
           "Could not find \"" + clientDirectoryProp.getDescriptionStr() +
                            "\"--check the value in the " +
            ((clientDirectoryProp.getGroupSelObj() instanceof String) ?
                        ("'" + clientDirectoryProp.getGroupSelObj().toString() +
                                                                     "' ") : "") +
                                  SETTINGS_NAME_STR,"Program Launch Error",false);
    }
  }

  /**
   * Gets the program-frame component for this client.
   * @return The program-frame component for this client.
   */
  public JFrame getProgramFrameObj()
  {
    return programFrameObj;
  }

  /**
   * Performs program "exit cleanup" code (mostly cleanup for pending threads).
   */
  protected void performExitCleanup()
  {
    // The singleton is released first, so another instance can start even if stopping the
    // events-check thread fails.
    programSingletonObj.close();     //close singleton status
    try
    {       //stop event-check thread:
      // The null check lets this run even when the constructor stopped before the message manager
      // was created.
      if(msgManagerObj != null)
        msgManagerObj.stopEventsCheckThread();
    }
    catch(Exception ex)
    {
      final String errStr = "Error performing exit cleanup:  " + ex;
      // Logging failures are swallowed so cleanup completes; standard error is used when there is
      // no log object.
      if(logObj != null)
      {
        try
        {
          logObj.warning(errStr);
          logObj.warning(UtilFns.getStackTraceString(ex));
        }
        catch(Exception ex2)
        {       //ignore problems with logging
        }
      }
      else
      {
        System.err.println(errStr);
        ex.printStackTrace();    //dump stack trace
      }
    }
  }

  /**
   * Main entry point for the event-viewer client.  If a crash occurs,
   * stack trace is dumped to the console.
   * @param programArgs optional array of command-line parameters.
   */
  public static void main(String [] programArgs)
  {
    try
    {
      // The start time is recorded first; the constructor passes it to setupClientInfoProps.
      programStartupTimeMS = System.currentTimeMillis();     //get program start time
                   //get Java version string:
      javaVersionString = System.getProperty("java.version");

      // A look-and-feel failure is ignored, leaving the default Swing look.
      try
      {
                   //set GUI look and feel to operating system default:
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      catch(Exception ex)
      {       //error; ignore it
      }
                   //initialize program singleton status:
      if(!programSingletonObj.initialize())
      {    //another instance of program already running in same directory
        // Exits with status 1 before the splash window or frame is created.
        System.err.println(
              "Another instance of this program is already running" +
                                     " in the same directory; aborting program");
        System.exit(1);      //terminate program
      }
      try
      {     //display splash screen
        // A splash-window failure is only reported; startup continues without it.
        splashWindowObj = new SplashWindow(PROGRAM_NAME + " loading...");
        splashWindowObj.showWindow();
      }
      catch(Exception ex)
      {       //probable error getting image file; show error message
        System.err.println("Error displaying splash screen:  " + ex);
      }
                   //force dialogs to appear in AWT dispatch thread no matter
                   //what thread object is created in:
      IstiDialogPopup.setStaticEnforceDispatchThreadFlag(true);
      // The dialog dispatch-thread flag must already be set, because the constructor creates
      // dialogs from this thread. Any Throwable it throws goes to doClientCrashCleanup.
      new QWEventViewer(programArgs);   //create this object
    }
    catch(Throwable throwableObj)
    {     //some sort of crash error; attempt cleanup and exit
      doClientCrashCleanup(throwableObj);
    }
  }

  /**
   * Does cleanup after program crash in order to leave state as best as possible.
   * @param throwableObj The causer of the crash.
   */
  protected static void doClientCrashCleanup(Throwable throwableObj)
  {
    throwableObj.printStackTrace();   //print crash trace to standard error
    try
    {    //dump stack trace for crash to "<programName>_crash.txt" file
      // The crash file is created in the current working directory and overwritten by each crash.
      final FileWriter wtrObj = new FileWriter(
                                     PROGRAM_NAME + "_crash.txt");
      wtrObj.write(UtilFns.getStackTraceString(throwableObj));
      wtrObj.close();
    }
    catch(Throwable ex)
    {    //ignore any errors from this operation
    }
    // Each step has its own try, so one failure does not skip the others. Exit status 99 marks a
    // crash.
    try
    {    //close and clear out splash window if still displayed
      if(splashWindowObj != null)
      {
        splashWindowObj.close();
        splashWindowObj = null;
      }
    }
    catch(Throwable ex)
    {    //ignore any errors from this operation
    }
    try
    {    //close program-singleton object if currently active
      if(programSingletonObj.isRunning())
      {
        programSingletonObj.close();
      }
    }
    catch(Throwable ex)
    {    //ignore any errors from this operation
    }
    System.exit(99);      //terminate the program
  }
}
