/*
 * Map client: one panel in a single static program frame, holding the map, the event list,
 * legends, a settings summary and a status bar. The constructor works in a fixed order: load the
 * configuration and logging, build the event list and the map (failing if there is no earthquake
 * layer), lay out the panels, load the menus, show the frame, then create the message manager,
 * event processor and connection manager, and leave the rest of the map setup and the server
 * connection to a delayed-init thread. Configuration saves run on one background thread, and
 * requests made while it runs are merged under saveConfigSyncObj. Shutdown and restart both stop
 * this instance's threads and listeners, because the frame and the singleton outlive any single
 * client instance.
 */
package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.gui.LayersMenu;
import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.client.utils.QWEventJListManager;
import com.fendalia.quakewatch.client.utils.QWUpgradeManager;
import com.fendalia.quakewatch.client.utils.RecPlaybackThread;
import com.fendalia.quakewatch.guiutil.ConnectionStatusPanel;
import com.fendalia.quakewatch.guiutil.HelpAboutDialog;
import com.fendalia.quakewatch.guiutil.HelpAboutPanel;
import com.fendalia.quakewatch.guiutil.MailServerTest;
import com.fendalia.quakewatch.guiutil.ReceivingDialogPopup;
import com.fendalia.quakewatch.message.QWMsgManager;
import com.fendalia.quakewatch.util.QWConnectionMgr;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.LaunchBrowser;
import com.fendalia.util.LogFile;
import com.fendalia.util.ProgramSingleton;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gis.IstiRegion;
import com.fendalia.util.gui.IstiDialogPopup;
import com.fendalia.util.gui.IstiDialogUtil;
import com.fendalia.util.gui.IstiPopupMenu;
import com.fendalia.util.gui.IstiRegionEditPanel;
import com.fendalia.util.gui.SplashWindow;
import com.fendalia.util.gui.ViewHTMLPanelHandler;
import com.fendalia.util.menu.IstiMenuLoader;
import com.fendalia.util.propertyeditor.CfgPropertyInspector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Class QWClient is the map client program:  a map (with the
 * earthquake and alarm-region layers), the event list, legends, a settings
 * summary and a status bar, fed with events from the server.  The client
 * is the panel holding all of these in the program frame.
 */
public class QWClient extends JPanel
{
  /** Program name string (singleton, crash file). */
  public static final String PROGRAM_NAME = "QWClient";
  /** Program version string. */
  public static final String PROGRAM_VERSION = "1.0";
  /** Revision string for the window title and the "About" box. */
  public static final String REVISION_STRING = PROGRAM_NAME + ", Version " +
                                                               PROGRAM_VERSION;
  /** Menus file. */
  protected static final String MENUS_XML_FNAME = "res/QWClientMenus.xml";
  /** Name of the event-list popup menu in the menus file. */
  protected static final String EVENT_POPUP_NAME = "EventPopup";
  /** Name of the debug menu in the menus file (hidden until toggled). */
  protected static final String DEBUG_MENU_NAME = "Debug";
  /** User's guide file (also the settings manual). */
  protected static final String USERS_GUIDE_FNAME = "doc/QWClientUsersGuide.html";
  /** Logo graphic for the "About" box. */
  protected static final String LOGO_FNAME = "res/edc_cisn.gif";
  /** Directory for the old version when upgrading. */
  protected static final String OLD_VERSION_DIR = "oldVersion";
  /** Main class of the event viewer. */
  protected static final String EVENT_VIEWER_CLASS =
                              "com.fendalia.quakewatch.eventviewer.QWEventViewer";
  /** Main class of the emailer. */
  protected static final String EMAILER_CLASS =
                                    "com.fendalia.quakewatch.emailer.QWEmailer";
  /** Font for the event list. */
  protected static final Font quakeListFont = new Font("Monospaced",Font.PLAIN,12);

  /** Program frame window (one for the life of the program). */
  public static final JFrame programFrameObj = new JFrame();
  /** Program singleton object. */
  protected static final ProgramSingleton programSingletonObj =
                                              new ProgramSingleton(PROGRAM_NAME);
  /** Splash window while starting up, or null. */
  protected static SplashWindow splashWindowObj = null;

  /** Client configuration. */
  final ClientConfigManager cfgObj = new ClientConfigManager();
  /** Log object. */
  LogFile logObj;
  /** Map bean. */
  QWClientMapBean mapBeanObj = null;
  /** Earthquake layer of the map. */
  QWEarthquakeLayer eqLayerObj = null;
  /** Event-list manager. */
  final QWEventJListManager eventListManagerObj;
  /** Popup menu for the event list (from the menus file), or null. */
  IstiPopupMenu eventPopupMenu = null;
  /** Browser launcher. */
  final LaunchBrowser launchBrowserObj = new LaunchBrowser();
  /** Connection manager. */
  final QWConnectionMgr connectionMgrObj;
  /** Mail-server test object for its menu items, or null (none here). */
  MailServerTest mailServerTestObj = null;
  /** The "showIntensityLegend" menu item, or null. */
  JCheckBoxMenuItem intensityLegendCheckBox = null;
  /** Alarm-region dialog while it is shown, or null. */
  JDialog alarmRegionConfigDialog = null;
  /** Object for sync'ing save-configuration requests. */
  final Object saveConfigSyncObj = new Object();
  /** Set when a save request arrives while the save thread runs. */
  boolean saveConfigRequestFlag = false;
  /** Set to pop up an error if the next save fails. */
  boolean saveConfigPopupFlag = false;
  /** Set to write the next save even after a configuration-load error. */
  boolean saveConfigForceFlag = false;
  /** Set while the save thread runs. */
  boolean saveConfigRunningFlag = false;

  /** Program arguments. */
  private final String [] programArgs;
  /** Configuration file name. */
  private final String configFileName;
  /** True if an error occurred loading the configuration. */
  private final boolean cfgLoadErrorFlag;
  /** Dialog helper. */
  private final IstiDialogUtil dialogUtilObj = new IstiDialogUtil(programFrameObj);
  /** HTML-file dialog handler. */
  private final ViewHTMLPanelHandler viewHTMLPanelHandler =
                     new ViewHTMLPanelHandler(dialogUtilObj,launchBrowserObj);
  /** Connection-status panel. */
  private final ConnectionStatusPanel connStatusPanel =
                                      new ConnectionStatusPanel(programFrameObj);
  /** Message manager. */
  private final QWMsgManager msgManagerObj;
  /** Event processor (updates the map). */
  private final QWClientGuiEventProcessor eventProcessorObj;
  /** Settings summary panel. */
  private final QWSettingsSummaryPanel settingsSummaryPanel;
  /** ShakeMap intensity legend. */
  private final QWIntensityLegendPanel intensityLegendPanel;
  /** Product buttons. */
  private final ProductButtonsPanel productButtonsPanel;
  /** Holder of the map tool bar. */
  private final JPanel navHolderPanel = new JPanel(new BorderLayout());
  /** Banner panel. */
  private final JPanel bannerImagePanel = new JPanel(new BorderLayout());
  /** Holder of the legend. */
  private final JPanel legendHolderPanel = new JPanel(new BorderLayout());
  /** Clock panel. */
  private final JLabel clockPanelObj = new JLabel(" ",SwingConstants.CENTER);
  /** Right-side panels. */
  private final JPanel rightSidePanel = new JPanel(new BorderLayout());
  /** Bottom panels (the settings summary). */
  private final JPanel bottomPanel = new JPanel(new BorderLayout());
  /** Lat/lon tracker in the status bar. */
  private final JLabel latLonTrackerLabel = new JLabel(" ");
  /** Timer for the clock. */
  private final Timer clockTimerObj;
  /** Listener for the program frame. */
  private final WindowListener windowListenerObj;
  /** Listener ending kiosk mode. */
  private final KeyListener kioskKeyListenerObj = new KioskModeKeyListener(this);
  /** Menu bar (from the menus file), or null. */
  private JMenuBar menuBarObj = null;
  /** Settings dialog panel (created when first needed). */
  private CfgPropertyInspector clientConfigPanel = null;
  /** "About" dialog (created when first needed). */
  private IstiDialogPopup helpAboutDialog = null;

  /**
   * Creates the map client:  loads the configuration, builds the window,
   * and starts the delayed initialization (which connects to the server).
   * On a first run (no configuration file and no program arguments) the
   * color-set dialog (StartupConfigurationSelection) is shown.
   * @param programArgs "name=value" program arguments (settings), or null.
   * @param configFileName the configuration file name.
   */
  public QWClient(String [] programArgs, String configFileName)
  {
    // A failed load is remembered so that unforced saves, such as the one on exit, do not write
    // over the file that could not be read.
    this.programArgs = programArgs;
    this.configFileName = configFileName;
    cfgLoadErrorFlag = !cfgObj.loadConfig(configFileName,programArgs);
    // Level strings that are not recognised give null, so the levels fall back to INFO for the
    // file and WARNING for the console.
    final Integer fileLevelObj = LogFile.levelStringToValue(
                                           cfgObj.logFileLevelProp.stringValue());
    final Integer conLevelObj = LogFile.levelStringToValue(
                                           cfgObj.consoleLevelProp.stringValue());
    logObj = LogFile.initGlobalLogObj(cfgObj.clientLogFileNameProp.stringValue().trim(),
                        (fileLevelObj != null) ? fileLevelObj.intValue() : LogFile.INFO,
                        (conLevelObj != null) ? conLevelObj.intValue() : LogFile.WARNING);
    logObj.info(REVISION_STRING);
    logObj.info("Java version:  " + System.getProperty("java.version"));
    if(cfgLoadErrorFlag)
      logObj.warning("Error loading configuration:  " + cfgObj.getErrorMessage());
    // The GMT zone is handed to the message manager's static time-zone update before any message
    // manager is created.
    QWMsgManager.updateTimeZones(UtilFns.GMT_TIME_ZONE_OBJ);

    eventListManagerObj = new QWEventJListManager(quakeListFont,
                    new EventListCellRenderer(),logObj,false,
                                          QWEventJListManager.DATETIME_HDR_IDX);
    eventListManagerObj.getQuakeListObj().setFont(quakeListFont);
    eventListManagerObj.getQuakeListObj().addKeyListener(new EventListKeyListener(this));
    eventListManagerObj.getQuakeListObj().addMouseListener(
                                                  new EventListMouseListener(this));

    // When the map bean cannot be made, the constructor fails. From main, this ends in the crash
    // file and exit code 99.
    if((mapBeanObj=QWClientMapBean.createMapBean(this)) == null)
    {
      throw new IllegalStateException("Unable to create map:  no earthquake " +
                                            "layer in the layer properties");
    }
    eqLayerObj = mapBeanObj.getEarthquakeLayer();
    eqLayerObj.setClientObj(this);
    // The tool bar's reset button goes back to the centre latitude and longitude taken from the
    // configuration when the client was built.
    navHolderPanel.add(mapBeanObj.createToolBar(
                            cfgObj.resetCenterLatitudeProp.floatValue(),
                            cfgObj.resetCenterLongitudeProp.floatValue()),BorderLayout.CENTER);
    final QWLegendPanel legendPanelObj = new QWLegendPanel(this);
    legendHolderPanel.add(legendPanelObj,BorderLayout.CENTER);
    // The legend redraws whenever the colour configuration reports a change.
    cfgObj.colorConfig.addColorsChangedListener(new DataChangedListener()
        {     //legend follows the colors
          public void dataChanged(Object sourceObj)
          {
            legendPanelObj.updateColors();
          }
        });
    intensityLegendPanel = new QWIntensityLegendPanel(this,programFrameObj);
    settingsSummaryPanel = new QWSettingsSummaryPanel(this);
    // The product buttons panel starts with empty lists. addProductButtonsListeners then keeps it
    // in step with the list selection.
    productButtonsPanel = new ProductButtonsPanel(this,new Vector(),new Vector(),
                                          new Font("SansSerif",Font.BOLD,12),eqLayerObj);
    addProductButtonsListeners();
    // A Swing Timer fires on the event-dispatch thread every 1000 ms. The date formatter is
    // created once and is only used from that thread.
    clockTimerObj = new Timer(1000,new ActionListener()
        {
          private final DateFormat fmtObj = UtilFns.createDateFormatObj(
                           "yyyy/MM/dd HH:mm:ss 'UTC'",UtilFns.GMT_TIME_ZONE_OBJ);

          public void actionPerformed(ActionEvent evtObj)
          {
            clockPanelObj.setText(fmtObj.format(new Date()));
          }
        });
    clockTimerObj.start();
    final JLabel bannerLabelObj = new JLabel("Earthquakes",SwingConstants.CENTER);
    bannerLabelObj.setFont(new Font("Serif",Font.BOLD,20));
    bannerImagePanel.add(bannerLabelObj,BorderLayout.CENTER);

    // Layout comes before the menus because the toggle items set up the panels as they load.
    // Visibility comes after the menus so that the menu bar, which stays null until loaded, is
    // shown or hidden too.
    layoutFrame();
    loadMenus();
    updatePanelsVisibility();
    // The kiosk flag can change on any thread, so the visibility update is moved onto the
    // event-dispatch thread.
    cfgObj.kioskModeActiveFlagProp.addDataChangedListener(new DataChangedListener()
        {
          public void dataChanged(Object sourceObj)
          {
            SwingUtilities.invokeLater(new Runnable()
                {
                  public void run()
                  {
                    updatePanelsVisibility();
                  }
                });
          }
        });
    // layoutFrame sets DO_NOTHING_ON_CLOSE, so closing the window only ends the program through
    // terminateProgram here. Focus changes refresh whether map tool tips are enabled.
    windowListenerObj = new WindowAdapter()
        {
          public void windowClosing(WindowEvent evtObj)
          {
            terminateProgram(0);
          }

          public void windowActivated(WindowEvent evtObj)
          {
            mapBeanObj.updateMapToolTipsEnabled();
          }

          public void windowDeactivated(WindowEvent evtObj)
          {
            mapBeanObj.updateMapToolTipsEnabled();
          }
        };
    // The kiosk key listener is attached to the frame, the map and the event list, so a key press
    // with focus in any of them can end kiosk mode.
    programFrameObj.addWindowListener(windowListenerObj);
    programFrameObj.addKeyListener(kioskKeyListenerObj);
    mapBeanObj.addKeyListener(kioskKeyListenerObj);
    eventListManagerObj.getQuakeListObj().addKeyListener(kioskKeyListenerObj);
    // The splash window is closed just before the frame is shown, so the two are never on screen
    // together.
    if(splashWindowObj != null)
    {
      splashWindowObj.close();
      splashWindowObj = null;
    }
    programFrameObj.setVisible(true);

    // The message manager is built after the frame is visible. It limits events by the server and
    // load age settings and by the filter configuration, and it uses the "res" directory.
    msgManagerObj = new QWMsgManager(eventListManagerObj,
                              cfgObj.connPropsObj.getMaxServerEventAgeDaysProp(),
                              cfgObj.maxLoadEventAgeDaysProp,cfgObj.filterConfig,
                                                                     "res",logObj);
    eventProcessorObj = new QWClientGuiEventProcessor(this);
    // The event processor becomes the listener for message objects and is started before the list
    // is filled, so events loaded from now on reach the map.
    msgManagerObj.setMsgObjsListener(eventProcessorObj);
    msgManagerObj.setupApplyParamsObjs(new IstiDialogPopup(programFrameObj,
                    "Reapplying filter parameters to events list...",
                                                    "Reapplying",null,false),null);
    eventProcessorObj.start();
    eventListManagerObj.fillAndEnableQuakeList();
    connectionMgrObj = new QWConnectionMgr(programArgs,cfgObj.connPropsObj,
                                          msgManagerObj,null,connStatusPanel,logObj);
    final ReceivingDialogPopup popupObj = new ReceivingDialogPopup(programFrameObj);
    // The popup and its progress bar are passed to the connection manager for its initial request
    // messages.
    connectionMgrObj.setupInitReqMsgsObjs(popupObj,popupObj.getProgressBarObj());
    // Map-layer checks and the server connection continue on this thread through
    // delayAndContinueInit, so the constructor does not wait for them.
    new DelayedInitThread(this,"DelayedInitThread",programArgs).start();
    // A first run is when the configuration file is missing and no settings arguments were given.
    // The colour-set dialog is queued to open after the constructor has finished.
    if(!new File(configFileName).exists() &&
                                   (programArgs == null || programArgs.length == 0))
    {    //first run (no configuration file, no settings arguments):  choose colors
      SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              new StartupConfigurationSelection(QWClient.this);
            }
          });
    }
  }

  /**
   * Keeps the product buttons in step with the selected event.
   */
  private void addProductButtonsListeners()
  {
    // One Runnable serves every trigger below, and each time it reads the current selection. The
    // buttons therefore also follow list changes that replace or remove the selected event without
    // firing a selection event.
    final Runnable updateObj = new Runnable()
        {
          public void run()
          {
            productButtonsPanel.update(eventListManagerObj.getSelectedRecordObj());
          }
        };
    eventListManagerObj.getQuakeListObj().addListSelectionListener(
        new ListSelectionListener()
        {
          public void valueChanged(ListSelectionEvent evtObj)
          {
            updateObj.run();
          }
        });
    eventListManagerObj.getQuakeListObj().getModel().addListDataListener(
        new ListDataListener()
        {
          public void intervalAdded(ListDataEvent evtObj)
          {
            updateObj.run();
          }

          public void intervalRemoved(ListDataEvent evtObj)
          {
            updateObj.run();
          }

          public void contentsChanged(ListDataEvent evtObj)
          {
            updateObj.run();
          }
        });
  }

  /**
   * Puts the panels into the program frame.
   */
  private void layoutFrame()
  {
    final JPanel mapPanel = new JPanel(new BorderLayout());
    mapPanel.add(navHolderPanel,BorderLayout.NORTH);
    mapPanel.add(mapBeanObj,BorderLayout.CENTER);

    final JPanel rightBottomPanel = new JPanel(new BorderLayout());
    rightBottomPanel.add(productButtonsPanel,BorderLayout.NORTH);
    rightBottomPanel.add(legendHolderPanel,BorderLayout.SOUTH);
    rightSidePanel.add(clockPanelObj,BorderLayout.NORTH);
    rightSidePanel.add(eventListManagerObj.getQuakeListComponent(),BorderLayout.CENTER);
    rightSidePanel.add(rightBottomPanel,BorderLayout.SOUTH);

    bottomPanel.add(settingsSummaryPanel,BorderLayout.CENTER);
    final JPanel statusPanel = new JPanel(new BorderLayout(5,0));
    statusPanel.setBorder(BorderFactory.createEmptyBorder(2,5,2,5));
    statusPanel.add(latLonTrackerLabel,BorderLayout.WEST);
    statusPanel.add(connStatusPanel,BorderLayout.EAST);
    final JPanel southPanel = new JPanel(new BorderLayout());
    southPanel.add(bottomPanel,BorderLayout.CENTER);
    southPanel.add(statusPanel,BorderLayout.SOUTH);

    setLayout(new BorderLayout());
    add(bannerImagePanel,BorderLayout.NORTH);
    add(mapPanel,BorderLayout.CENTER);
    add(rightSidePanel,BorderLayout.EAST);
    add(southPanel,BorderLayout.SOUTH);
    // The frame is shared by every client instance, so the content pane is cleared and refilled. A
    // client made on restart replaces the old one's panel.
    final Container contentPane = programFrameObj.getContentPane();
    contentPane.removeAll();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(this,BorderLayout.CENTER);

    programFrameObj.setTitle(REVISION_STRING);
    // Closing is left to the window listener added in the constructor, so a close request always
    // goes through terminateProgram.
    programFrameObj.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The frame is limited to 1000 by 720 and leaves 30 pixels of screen height. On a 1366 by 768
    // screen it is 1000 by 720, placed at x = 183 and y = (768 - 720) / 5 = 9.
    final Dimension frameSize = new Dimension(Math.min(1000,screenSize.width),
                                          Math.min(720,screenSize.height - 30));
    programFrameObj.setSize(frameSize);
    programFrameObj.setLocation((screenSize.width-frameSize.width)/2,
                                (screenSize.height-frameSize.height)/5);
  }

  /**
   * Loads the menus file:  the menu bar (with the layers menu added) and
   * the event-list popup menu.  The panels must exist, because the toggle
   * items set them up as they are loaded.
   */
  private void loadMenus()
  {
    final IstiMenuLoader menuLoader =
                             new IstiMenuLoader(new QWClientGuiMenuHandler(this));
    // When the menus file cannot be loaded, the menu bar and the popup stay null. The later null
    // checks leave menu-related features out.
    if(!menuLoader.loadFile(MENUS_XML_FNAME))
    {
      logObj.warning("Error loading menus file:  " + menuLoader.getErrorMessage());
      return;
    }
    Object obj;
    if((obj=menuLoader.getTopMenuObject(EVENT_POPUP_NAME)) instanceof IstiPopupMenu)
      eventPopupMenu = (IstiPopupMenu)obj;
    if(!((obj=menuLoader.getTopMenuBarObject()) instanceof JMenuBar))
    {
      logObj.warning("Menu bar \"" + IstiMenuLoader.TOP_MENU_NAME +
                                        "\" not found in \"" + MENUS_XML_FNAME + "\"");
      return;
    }
    menuBarObj = (JMenuBar)obj;
    final LayersMenu layersMenuObj = new LayersMenu();
    // The layers menu is inserted at index count - 1, just before the last menu. With 4 menus that
    // is index 3, and Math.max keeps an empty bar at index 0.
    if(mapBeanObj.setupLayersMenu(layersMenuObj))     //put before last menu (Help)
      menuBarObj.add(layersMenuObj,Math.max(menuBarObj.getMenuCount()-1,0));
    if((obj=findMenuItem(menuBarObj,"showIntensityLegend")) instanceof JCheckBoxMenuItem)
      intensityLegendCheckBox = (JCheckBoxMenuItem)obj;
    // The debug menu starts hidden, and only debugToggleOptions shows it again.
    if((obj=findMenuItem(menuBarObj,DEBUG_MENU_NAME)) != null)
      ((JComponent)obj).setVisible(false);
    // This enables "StartPlayback" and disables "StopPlayback" as the starting state. It works
    // because menuBarObj was assigned just above.
    updateRecPlaybackStatus(false);
    programFrameObj.setJMenuBar(menuBarObj);
  }

  /**
   * Finds a menu item by name.
   * @param contObj the menu bar or menu to search.
   * @param nameStr the item name.
   * @return the item, or null if not found.
   */
  private static JMenuItem findMenuItem(Container contObj, String nameStr)
  {
    // A JMenu keeps its items in its popup, so getMenuComponents is needed. getComponents would
    // not list them.
    final Component [] compsArr = (contObj instanceof JMenu) ?
                       ((JMenu)contObj).getMenuComponents() : contObj.getComponents();
    JMenuItem itemObj;
    for(int i=0; i<compsArr.length; ++i)
    {
      // The search is depth-first in component order and returns the first item whose component
      // name matches. Components that are not menu items are skipped along with their children.
      if(compsArr[i] instanceof JMenuItem)
      {
        if(nameStr.equals(compsArr[i].getName()))
          return (JMenuItem)compsArr[i];
        if(compsArr[i] instanceof JMenu &&
                   (itemObj=findMenuItem((JMenu)compsArr[i],nameStr)) != null)
        {
          return itemObj;
        }
      }
    }
    return null;
  }

  /**
   * Sets the panels visible as their settings say (all hidden except the
   * map in kiosk mode).
   */
  private void updatePanelsVisibility()
  {
    // In kiosk mode showFlag is false, which hides the navigation panel, banner, right side,
    // bottom panel and menu bar, and maximizes the frame. The legend and clock are inside the
    // right-side panel, so they are hidden with it.
    final boolean showFlag = !cfgObj.kioskModeActiveFlagProp.booleanValue();
    navHolderPanel.setVisible(showFlag && cfgObj.showNavigatePanelProp.booleanValue());
    bannerImagePanel.setVisible(showFlag && cfgObj.showBannerProp.booleanValue());
    legendHolderPanel.setVisible(cfgObj.showLegendProp.booleanValue());
    clockPanelObj.setVisible(cfgObj.showClockPanelProp.booleanValue());
    rightSidePanel.setVisible(showFlag && cfgObj.showRightSidePanelsProp.booleanValue());
    bottomPanel.setVisible(showFlag && cfgObj.showBottomPanelsProp.booleanValue());
    if(menuBarObj != null)
      menuBarObj.setVisible(showFlag);
    if(!showFlag)
      programFrameObj.setExtendedState(Frame.MAXIMIZED_BOTH);
    // The content pane is validated so the layout takes up the space freed or needed by the
    // changed visibilities.
    programFrameObj.getContentPane().validate();
  }

  /**
   * Sets a display setting and updates the panels.
   * @param itemObj the setting.
   * @param flagVal the new value.
   */
  private void setPanelSetting(CfgPropItem itemObj, boolean flagVal)
  {
    // The setting is stored first so that updatePanelsVisibility reads the new value. On the
    // event-dispatch thread the panels change before this method returns; on any other thread they
    // change later.
    itemObj.setValue(flagVal);
    if(SwingUtilities.isEventDispatchThread())
      updatePanelsVisibility();
    else
    {
      SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              updatePanelsVisibility();
            }
          });
    }
  }

  /**
   * Shows or hides the map navigation panel.
   * @param flagVal true to show.
   */
  public void setNavHolderPanelVisible(boolean flagVal)
  {
    setPanelSetting(cfgObj.showNavigatePanelProp,flagVal);
  }

  /**
   * Shows or hides the banner.
   * @param flagVal true to show.
   */
  public void setBannerImagePanelVisible(boolean flagVal)
  {
    setPanelSetting(cfgObj.showBannerProp,flagVal);
  }

  /**
   * Shows or hides the legend.
   * @param flagVal true to show.
   */
  public void setLegendHolderPanelVisible(boolean flagVal)
  {
    setPanelSetting(cfgObj.showLegendProp,flagVal);
  }

  /**
   * Shows or hides the clock.
   * @param flagVal true to show.
   */
  public void setClockPanelObjVisible(boolean flagVal)
  {
    setPanelSetting(cfgObj.showClockPanelProp,flagVal);
  }

  /**
   * Shows or hides the right-side panels (event list, product buttons,
   * legend).
   * @param flagVal true to show.
   */
  public void setShowRightSidePanels(boolean flagVal)
  {
    setPanelSetting(cfgObj.showRightSidePanelsProp,flagVal);
  }

  /**
   * Shows or hides the bottom panels (settings summary).
   * @param flagVal true to show.
   */
  public void setShowBottomPanels(boolean flagVal)
  {
    setPanelSetting(cfgObj.showBottomPanelsProp,flagVal);
  }

  /**
   * Shows or hides the ShakeMap intensity legend.
   * @param flagVal true to show.
   */
  public void setShakeMapIntensityLegendVisible(boolean flagVal)
  {
    // The intensity legend is not handled by updatePanelsVisibility, so its panel is shown or
    // hidden directly here.
    cfgObj.showIntensityLegendProp.setValue(flagVal);
    intensityLegendPanel.setVisible(flagVal);
  }

  /**
   * Sets the lat/lon tracker text.
   * @param latVal latitude.
   * @param lonVal longitude.
   */
  public void setLatLonTrackerPos(float latVal, float lonVal)
  {
    // Both values are shown with three decimals, so 12.5 and -7.25 give "Lat: 12.500  Lon:
    // -7.250". The default locale decides the decimal separator.
    latLonTrackerLabel.setText(String.format("Lat: %.3f  Lon: %.3f",latVal,lonVal));
  }

  /**
   * Clears the lat/lon tracker text.
   */
  public void clearLatLonTracker()
  {
    // A single space keeps the label's height, where an empty label would collapse.
    latLonTrackerLabel.setText(" ");
  }

  /**
   * Returns the client configuration.
   * @return the ClientConfigManager object.
   */
  public ClientConfigManager getClientConfigManager()
  {
    return cfgObj;
  }

  /**
   * Returns the log object.
   * @return the log object.
   */
  public LogFile getClientLogFileObj()
  {
    return logObj;
  }

  /**
   * Returns the map bean.
   * @return the map bean (null until created).
   */
  public QWClientMapBean getMapBeanObj()
  {
    return mapBeanObj;
  }

  /**
   * Returns the earthquake layer.
   * @return the earthquake layer.
   */
  public QWEarthquakeLayer getEarthquakeLayer()
  {
    return eqLayerObj;
  }

  /**
   * Returns the event-list manager.
   * @return the event-list manager.
   */
  public QWEventJListManager getEventListManagerObj()
  {
    return eventListManagerObj;
  }

  /**
   * Returns the browser launcher.
   * @return the browser launcher.
   */
  public LaunchBrowser getLaunchBrowserObj()
  {
    return launchBrowserObj;
  }

  /**
   * Returns the settings summary panel.
   * @return the settings summary panel.
   */
  public QWSettingsSummaryPanel getSettingsSummaryPanel()
  {
    return settingsSummaryPanel;
  }

  /**
   * Returns the alarm regions (held by the map's alarm-region layer).
   * @return the alarm regions, or null if none.
   */
  public IstiRegion [] getGlobalAlarmRegionObjs()
  {
    final QWRegionLayer layerObj;
    // Null is returned when there is no map bean yet or the map has no alarm-region layer.
    return (mapBeanObj != null && (layerObj=mapBeanObj.getGlobalAlarmRegionLayer()) !=
                                        null) ? layerObj.getMainRegionObjs() : null;
  }

  /**
   * Tells whether the program window is the active window.
   * @return true if active.
   */
  public boolean isClientWindowActive()
  {
    return programFrameObj.isActive();
  }

  /**
   * Continues the initialization (on the delayed-init thread):  map
   * layers and start-up view, then the connection to the server.
   * @param programArgs the program arguments (unused).
   */
  public void delayAndContinueInit(String [] programArgs)
  {
    // The map is prepared and layer errors are reported before events are checked and the
    // connection starts. Events that arrive then find the map already set up.
    mapBeanObj.checkDoWorldMapLayerSwap();
    mapBeanObj.setUserMapCenterScale();
    if(mapBeanObj.checkLayerErrors())
    {
      reportLayerInitError("Error loading map layer(s):  " +
                                              mapBeanObj.getErrorLayerNamesStr());
    }
    msgManagerObj.startEventsCheckThread();
    connectionMgrObj.startConnection(false);
  }

  /**
   * Reports a map-layer initialization error.
   * @param msgStr the error message.
   */
  public void reportLayerInitError(String msgStr)
  {
    logObj.warning(msgStr);
    dialogUtilObj.popupErrorMessage(msgStr,"Map Layer Error",false);
  }

  /**
   * Requests a save of the configuration (done by a separate thread;
   * requests made while it runs are grouped into one more save).
   * @param forceFlag true to write even after a configuration-load error.
   * @param popupFlag true to pop up an error if the save fails.
   */
  public void saveConfig(boolean forceFlag, boolean popupFlag)
  {
    // At most one save thread runs at a time. Calls made while it runs only set
    // saveConfigRequestFlag, so three quick calls give one running save and one pending request.
    // The force and popup flags are only ever set here; clearing them is left to the save thread.
    synchronized(saveConfigSyncObj)
    {
      if(forceFlag)
        saveConfigForceFlag = true;
      if(popupFlag)
        saveConfigPopupFlag = true;
      if(!saveConfigRunningFlag)
      {
        saveConfigRunningFlag = true;
        new SaveConfigThread(this).start();
      }
      else
        saveConfigRequestFlag = true;
    }
  }

  /**
   * Writes the configuration file.
   * @param forceFlag true to write even after a configuration-load error.
   * @param popupFlag true to pop up an error if the save fails.
   */
  public void doSaveConfig(boolean forceFlag, boolean popupFlag)
  {
    // After a load error only a forced save writes the file. The exit path calls this unforced, so
    // a file that failed to load is kept as it is.
    if(cfgLoadErrorFlag && !forceFlag)
    {
      logObj.debug("Configuration not saved (error when it was loaded)");
      return;
    }
    // A successful save returns quietly. A failure is always logged and is shown in a popup only
    // when asked for.
    if(cfgObj.saveConfig(configFileName))
      return;
    logObj.warning(cfgObj.getErrorMessage());
    if(popupFlag)
      dialogUtilObj.popupErrorMessage(cfgObj.getErrorMessage(),"Configuration",false);
  }

  /**
   * Chooses a configuration file and restarts the client with it.
   */
  public void loadConfig()
  {
    final File fileObj = chooseConfigFile(false);
    if(fileObj != null)
    {
      // The restart keeps the original program arguments and uses only the newly chosen file as
      // the configuration.
      new ClientRestartThread("ClientRestartThread",programArgs,
                                                     fileObj.getPath(),this).start();
    }
  }

  /**
   * Chooses a file and saves the configuration to it.
   */
  public void saveConfigToNewFile()
  {
    final File fileObj = chooseConfigFile(true);
    // configFileName is final, so later saves still go to the original file and not to the file
    // chosen here.
    if(fileObj != null && !cfgObj.saveConfig(fileObj.getPath()))
      dialogUtilObj.popupErrorMessage(cfgObj.getErrorMessage(),"Configuration",false);
  }

  /**
   * Shows a file chooser for a configuration file.
   * @param saveFlag true for a "save" chooser; false for "open".
   * @return the chosen file, or null if none.
   */
  private File chooseConfigFile(boolean saveFlag)
  {
    // The path is made absolute so getParentFile is not null for a bare name. Without this,
    // "x.xml" would have no parent directory for the chooser to start in.
    final File cfgFileObj = new File(configFileName).getAbsoluteFile();
    final JFileChooser chooserObj = new JFileChooser(cfgFileObj.getParentFile());
    chooserObj.setFileFilter(new FileNameExtensionFilter("Configuration files","xml"));
    final int retVal = saveFlag ? chooserObj.showSaveDialog(programFrameObj) :
                                            chooserObj.showOpenDialog(programFrameObj);
    return (retVal == JFileChooser.APPROVE_OPTION) ? chooserObj.getSelectedFile() : null;
  }

  /**
   * Shows the settings dialog.
   * @param tabNameStr the tab (group) to select, or null.
   */
  public void showClientConfigDialog(String tabNameStr)
  {
    // The inspector and its listeners are created on the first call and then reused, so later
    // calls do not add the listeners again.
    if(clientConfigPanel == null)
    {
      clientConfigPanel = new CfgPropertyInspector(cfgObj.settingsProps);
      clientConfigPanel.addHelpActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent evtObj)
            {
              viewHTMLPanelHandler.showFileDialog(USERS_GUIDE_FNAME,"Settings Manual",
                         clientConfigPanel,clientConfigPanel.getCurrentTabName());
            }
          });
      clientConfigPanel.addPropertyChangeListener(new PropertyChangeListener()
          {
            public void propertyChange(PropertyChangeEvent evtObj)
            {
              // Only the accept-all event saves, and the save is forced and pops up an error if it
              // fails. This lets settings the user accepted be written even after a load error.
              if(CfgPropertyInspector.CHANGE_ALL_PROPNAME.equals(evtObj.getPropertyName()))
                saveConfig(true,true);
            }
          });
    }
    if(tabNameStr != null)
      clientConfigPanel.setSelectedTabName(tabNameStr);
    clientConfigPanel.showDialog(programFrameObj,"Settings","Settings",false);
  }

  /**
   * Shows the alarm-region dialog (regions may be drawn on the map).
   */
  public void showAlarmRegionConfigDialog()
  {
    // While the field holds a dialog, later requests only bring that dialog to the front. The
    // field is set only here.
    if(alarmRegionConfigDialog != null)
    {
      alarmRegionConfigDialog.toFront();
      return;
    }
    final JDialog dialogObj = IstiRegionEditPanel.createEditDialog(programFrameObj,
                 "Alarm Regions",cfgObj.alarmConfig.alarmRegionsProp.stringValue(),
                 new Consumer<String>()
        {
          // Regions accepted in the editor are stored in the alarm configuration and saved with
          // force and an error popup.
          public void accept(String regionsStr)
          {
            cfgObj.alarmConfig.alarmRegionsProp.setValue(regionsStr);
            saveConfig(true,true);
          }
        });
    dialogObj.addWindowListener(new AlarmRegionConfigWindowListener(this));
    dialogObj.setLocationRelativeTo(programFrameObj);
    alarmRegionConfigDialog = dialogObj;
    dialogObj.setVisible(true);
  }

  /**
   * Shows the user's guide.
   */
  public void showUsersGuide()
  {
    viewHTMLPanelHandler.showFileDialog(USERS_GUIDE_FNAME,"User's Guide",programFrameObj);
  }

  /**
   * Shows a local HTML file in a dialog.
   * @param nameStr the file name.
   * @param titleStr the dialog title.
   */
  public void showFileDialog(String nameStr, String titleStr)
  {
    viewHTMLPanelHandler.showFileDialog(nameStr,titleStr,programFrameObj);
  }

  /**
   * Shows the "About" dialog.
   */
  public void showHelpAboutDialog()
  {
    // The "About" dialog is made once. A visible dialog gets the focus, and a hidden one is shown
    // again.
    if(helpAboutDialog == null)
    {
      helpAboutDialog = new HelpAboutDialog(programFrameObj,new HelpAboutPanel(
                    launchBrowserObj,REVISION_STRING,System.getProperty("java.version"),
                                                      LOGO_FNAME,null),PROGRAM_NAME);
    }
    if(helpAboutDialog.isVisible())
      helpAboutDialog.requestFocus();
    else
      helpAboutDialog.show();
  }

  /**
   * Shows the connection-status popup (menu item).
   */
  public void userRequestShowConnStatusPopupDialog()
  {
    connStatusPanel.userRequestShowPopupDialog();
  }

  /**
   * Hides the connection-status popup.
   */
  public void hideConnStatusPopupDialog()
  {
    connStatusPanel.hidePopupDialog();
  }

  /**
   * Connects to the server again.
   * @param showPopupFlag true to show the connection-status popup.
   * @param disconnectFlag true to close the current connection first.
   * @param threadFlag true to do it in a separate thread.
   */
  public void reinitConnection(final boolean showPopupFlag,
                               final boolean disconnectFlag, boolean threadFlag)
  {
    // When a disconnect is asked for, the current connection is closed first and a new one is then
    // started. The threadFlag chooses whether the caller waits for this.
    final Runnable runObj = new Runnable()
        {
          public void run()
          {
            if(disconnectFlag)
              connectionMgrObj.closeConnection(showPopupFlag,false);
            connectionMgrObj.startConnection(showPopupFlag);
          }
        };
    if(threadFlag)
      new Thread(runObj,"reinitConnection").start();
    else
      runObj.run();
  }

  /**
   * Starts the event viewer (menu item).
   */
  public void launchEventViewer()
  {
    final String errStr;
    // launchProgram returns an error message only when the start fails. A successful start shows
    // no popup.
    if((errStr=launchProgram(EVENT_VIEWER_CLASS,logObj)) != null)
      dialogUtilObj.popupErrorMessage(errStr,"Program Launch Error",false);
  }

  /**
   * Starts the emailer (menu item).
   */
  public void launchEmailer()
  {
    final String errStr;
    if((errStr=launchProgram(EMAILER_CLASS,logObj)) != null)
      dialogUtilObj.popupErrorMessage(errStr,"Program Launch Error",false);
  }

  /**
   * Starts the event viewer from the current directory.
   * @param logObj the log object.
   */
  public static void staticLaunchEventViewer(LogFile logObj)
  {
    launchProgram(EVENT_VIEWER_CLASS,logObj);
  }

  /**
   * Starts the emailer from the current directory.
   * @param logObj the log object.
   */
  public static void staticLaunchEmailer(LogFile logObj)
  {
    launchProgram(EMAILER_CLASS,logObj);
  }

  /**
   * Starts a program (a main class on this program's class path) in the
   * current directory.
   * @param classNameStr the main class.
   * @param logObj the log object.
   * @return null if started; otherwise an error message (also logged).
   */
  private static String launchProgram(String classNameStr, LogFile logObj)
  {
    try
    {
      // Starts a separate JVM from this JVM's java.home, with the same class path and the given
      // main class. Error output is merged into standard output and both are discarded. The method
      // does not wait for the program to finish, and only a failure to start is reported.
      new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" +
                  File.separator + "java","-cp",System.getProperty("java.class.path"),
                  classNameStr).redirectErrorStream(true).
                         redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      logObj.info("Started " + classNameStr);
      return null;
    }
    catch(IOException ex)
    {
      final String errStr = "Unable to start " + classNameStr + ":  " + ex;
      logObj.warning(errStr);
      return errStr;
    }
  }

  /**
   * Starts a memory garbage collection (debug menu item).
   */
  public void debugPerformMemoryGC()
  {
    // The collection runs on its own thread so the menu action returns at once.
    new GarbageCollectThread(this).start();
  }

  /**
   * Shows or hides the debug menu.
   */
  public void debugToggleOptions()
  {
    final JMenuItem menuObj;
    // Does nothing when there is no menu bar or no debug menu. Otherwise each call flips the
    // menu's visibility.
    if(menuBarObj != null && (menuObj=findMenuItem(menuBarObj,DEBUG_MENU_NAME)) != null)
      menuObj.setVisible(!menuObj.isVisible());
  }

  /**
   * Shows the upgrade information from the server (menu item), through
   * the upgrade manager.
   */
  public void showUpgradeInfoDialog()
  {
    // The not-connected state is taken before the upgrade manager starts. It comes back in
    // doUpgradeCompleteCleanup, which then starts the connection.
    new QWUpgradeManager(this,connectionMgrObj.fetchClientUpgradeInfo(),
                   !connectionMgrObj.isConnected(),true,OLD_VERSION_DIR).start();
  }

  /**
   * Records the time a newer program version was seen.
   */
  public void updateLastUpgradeAvailTime()
  {
    // The time is saved forced and without a popup, so recording it does not interrupt the user.
    cfgObj.lastUpgradeAvailTimeProp.setValue(Long.valueOf(System.currentTimeMillis()));
    saveConfig(true,false);
  }

  /**
   * Called when the upgrade manager is done; connects if not connected.
   * @param xmlInfoStr the upgrade information.
   * @param notConnectedFlag true if the client was not connected.
   * @param attemptFailedFlag true if an upgrade was attempted and failed.
   */
  public void doUpgradeCompleteCleanup(String xmlInfoStr, boolean notConnectedFlag,
                                                        boolean attemptFailedFlag)
  {
    if(attemptFailedFlag)
      logObj.warning("Upgrade attempt failed");
    if(notConnectedFlag)
      connectionMgrObj.startConnection(false);
  }

  /**
   * Starts the playback of the listed events.
   */
  public void startPlaybackThread()
  {
    RecPlaybackThread.startPlayback(this);
  }

  /**
   * Stops the playback of the listed events.
   */
  public void stopPlaybackThread()
  {
    RecPlaybackThread.stopPlayback();
  }

  /**
   * Enables the playback menu items for the playback state.
   * @param runningFlag true while a playback runs.
   */
  public void updateRecPlaybackStatus(final boolean runningFlag)
  {
    // Does nothing when no menu bar was loaded. The menu update is queued on the event-dispatch
    // thread because the playback thread can call this.
    if(menuBarObj == null)
      return;
    SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            final JMenuItem startItemObj = findMenuItem(menuBarObj,"StartPlayback");
            final JMenuItem stopItemObj = findMenuItem(menuBarObj,"StopPlayback");
            if(startItemObj != null)
              startItemObj.setEnabled(!runningFlag);
            if(stopItemObj != null)
              stopItemObj.setEnabled(runningFlag);
          }
        });
  }

  /**
   * Terminates the program (in a separate thread).
   * @param exitCode the exit code.
   */
  public void terminateProgram(int exitCode)
  {
    // The shutdown thread is expected to close the connection and then call
    // finishTerminateProgram, so the caller, often the event-dispatch thread, does not block.
    new ShutdownThread(this,"ShutdownThread",exitCode).start();
  }

  /**
   * Finishes terminating the program (called by the shutdown thread once
   * the connection is closed):  stops the threads, saves the
   * configuration and exits.
   * @param exitCode the exit code.
   */
  public void finishTerminateProgram(int exitCode)
  {
    // Threads are stopped before the save, and the singleton is released before exit. The save is
    // unforced, so after a load error nothing is written. System.exit does not return.
    stopClient();
    doSaveConfig(false,false);
    programSingletonObj.close();
    System.exit(exitCode);
  }

  /**
   * Stops this client's threads and timers and releases the frame (the
   * connection is closed by the caller).
   */
  private void stopClient()
  {
    // The window and kiosk key listeners are removed because the shared frame outlives this
    // instance. A client made on restart adds its own, and the old ones would otherwise still act.
    RecPlaybackThread.stopPlayback();
    eventProcessorObj.terminate();
    msgManagerObj.stopEventsCheckThread();
    mapBeanObj.stopLayerHandlerRemovalThread();
    clockTimerObj.stop();
    programFrameObj.removeWindowListener(windowListenerObj);
    programFrameObj.removeKeyListener(kioskKeyListenerObj);
  }

  /**
   * Starts the client (at program start, or again with another
   * configuration file).
   * @param args the program arguments.
   * @param configFileName the configuration file name.
   * @param oldClient the client being replaced, or null.
   */
  public static void startClientProcessing(String [] args, String configFileName,
                                                                QWClient oldClient)
  {
    // Before the new client is built, the old client's connection is closed and its threads, timer
    // and frame listeners are stopped. The new constructor then takes over the shared frame's
    // content pane and menu bar.
    if(oldClient != null)
    {
      oldClient.connectionMgrObj.closeConnection(false,true);
      oldClient.stopClient();
    }
    new QWClient(args,configFileName);
  }

  /**
   * Pops up an error message over the program frame.
   * @param msgStr the message.
   * @param titleStr the dialog title.
   * @param modalFlag true for a modal dialog (waits until closed).
   */
  public static void popupErrorMessage(String msgStr, String titleStr, boolean modalFlag)
  {
    // Each call makes a new dialog helper over the shared program frame, so it can be used without
    // a client instance.
    new IstiDialogUtil(programFrameObj).popupErrorMessage(msgStr,titleStr,modalFlag);
  }

  /**
   * Pops up a message over the program frame.
   * @param msgStr the message.
   * @param titleStr the dialog title.
   * @param msgType the 'JOptionPane' message type.
   * @param modalFlag true for a modal dialog.
   * @param waitFlag true to wait until the dialog is closed.
   */
  public static void popupMessage(String msgStr, String titleStr, int msgType,
                                             boolean modalFlag, boolean waitFlag)
  {
    // The popup is disposed on close. With waitFlag set, this call blocks until the popup is
    // closed.
    final IstiDialogPopup popupObj = new IstiDialogPopup(programFrameObj,msgStr,
                                                   titleStr,msgType,"OK",modalFlag);
    popupObj.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    if(waitFlag)
      popupObj.showAndReturnIndex();
    else
      popupObj.show();
  }

  /**
   * Pops up a yes/no question over the program frame and waits for the
   * answer.
   * @param msgStr the question.
   * @param titleStr the dialog title.
   * @param modalFlag true for a modal dialog.
   * @return 'JOptionPane.YES_OPTION', 'NO_OPTION' or 'CLOSED_OPTION'.
   */
  public static int popupYesNoConfirmMessage(String msgStr, String titleStr,
                                                                boolean modalFlag)
  {
    return new IstiDialogUtil(programFrameObj).popupYesNoConfirmMessage(
                                                        msgStr,titleStr,modalFlag);
  }

  /**
   * Main entry point of the map client.  Arguments are "name=value"
   * settings (they override the configuration file
   * "conf/QWClientConfig.xml").  If a crash occurs, the stack
   * trace goes to "QWClient_crash.txt" and the program exits with 99.
   * @param args the program arguments.
   */
  public static void main(String [] args)
  {
    try
    {
      try
      {
        // If the system look and feel cannot be set, the default is kept and startup continues.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      catch(Exception ex)
      {       //error; ignore it
      }
      // Only one instance may run in the same directory. A second one exits with code 1 before
      // opening any window.
      if(!programSingletonObj.initialize())
      {
        System.err.println("Another instance of this program is already " +
                                  "running in the same directory; aborting program");
        System.exit(1);
      }
      try
      {
        // A splash window that fails to appear only prints a message. The constructor later closes
        // the splash only if it exists.
        splashWindowObj = new SplashWindow(PROGRAM_NAME + " loading...");
        splashWindowObj.showWindow();
      }
      catch(Exception ex)
      {
        System.err.println("Error displaying splash screen:  " + ex);
      }
      IstiDialogPopup.setStaticEnforceDispatchThreadFlag(true);
      // Startup always uses the default configuration file name. Arguments only override settings
      // inside it.
      startClientProcessing(args,ClientConfigManager.CONFIG_FILE_NAME,null);
    }
    catch(Throwable throwableObj)
    {
      // Any Throwable during startup on this thread, including a missing earthquake layer, is
      // written to "QWClient_crash.txt". The splash is then closed, the singleton released and the
      // program exits with code 99. Errors while writing the crash file are ignored so that the
      // exit still happens.
      throwableObj.printStackTrace();
      try
      {
        final FileWriter wtrObj = new FileWriter(PROGRAM_NAME + "_crash.txt");
        wtrObj.write(UtilFns.getStackTraceString(throwableObj));
        wtrObj.close();
      }
      catch(Throwable ex)
      {       //ignore any errors from this operation
      }
      if(splashWindowObj != null)
        splashWindowObj.close();
      if(programSingletonObj.isRunning())
        programSingletonObj.close();
      System.exit(99);
    }
  }
}
