/*
 * Builds and runs a desktop earthquake-alert client. main loads the properties, rotates and
 * redirects the console log, and sets the look and feel and font scaling. It then queues tasks on
 * the Swing event thread that build the window, restore layer visibility, start connections or
 * show the login dialog, and register this display and its map layers as quake-event listeners.
 * The single instance, created lazily through getInstance, owns the frame, the OpenMap panel
 * (whose layer order is fixed by the add sequence in getJPanelMain), the toolbar, the menus and
 * the tray icon. Quake callbacks keep the epicenter, its distance and two location sentences in
 * shared fields, and set the two flags that decide whether the window is raised and whether Clear
 * Display may wipe the layers. Most UI getters build their component on the first call, so
 * getJFrame must run before the layers, mapBean or the tray icon are used.
 */
import com.bbn.openmap.Environment;
import com.bbn.openmap.HintsMapBeanRepaintPolicy;
import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.graphicLoader.AbstractGraphicLoader;
import com.bbn.openmap.gui.BasicMapPanel;
import com.bbn.openmap.gui.LayersPanel;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.layer.policy.RenderingHintsRenderPolicy;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.plugin.graphicLoader.GraphicLoaderPlugIn;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/*****************************************************************************************************************************
** This is the main class of the EEW Client.  It sets up the individual display layers of the application and hosts
** event location information (epicenter, distance and direction) that is shared with the layers.
**
*****************************************************************************************************************************/
public class EEWDisplay implements QuakeEventListener, NotifierTemplate.Listener<SystemHealthLevel> {
	
	private static JWindow splashWindow = null;  // Splash screen window visible on application startup

	/**
	 * Stays null until getJPanelMain runs, which happens inside the first getJFrame call.
	 * redrawMap, enableMapDoubleBuffering and the layer code all dereference it after that point.
	 */
	public MapBean mapBean=null;                 // OpenMap MapBean - the container for all the layers 

	/**
	 * Opened in append mode by the constructor. If opening fails it stays null, and writeLog then
	 * writes only to stdout and the log frame.
	 */
	private PrintWriter logwriter = null;
	/**
	 * These layer fields are all filled in getJPanelMain. The startup task in main registers most
	 * of them as quake listeners, and resetDisplay calls them, so both must run after getJFrame
	 * has built the content pane.
	 */
	private InfoLayer infolayer = null;
	private StationLayer stationLayer = null;	
	private GroundMotionInfoContourLayer groundMotionInfoContourLayer = null;
	private GroundMotionInfoMapLayer groundMotionInfoMapLayer = null;

	private FiniteFaultLayer ffLayer=null;

	public EventAnimationLayer eventanimationlayer = null;
	
	public EventInfoLayer eventInfoLayer = null;
	private BlindZoneLayer blindzonelayer = null;
	public PGVObservationLayer pgvlayer = null;
	
	private BasicMapPanel mapPanel = null;

	/**
	 * Both are fetched as singletons in getJPanelMain. The mute checkbox listener calls audio
	 * directly, so the checkbox must not fire before the map panel has been built.
	 */
	private WarningAnnouncer warningAnnouncer = null;
	private AudioPlayer audio = null;
	
	/**
	 * Assigned only by setSystemTray, and only when the system tray is supported and no GNOME
	 * Shell 3 was detected. onNotify touches it only under that same condition.
	 */
	public EewTrayIcon trayIcon = null;                  // system tray icon (non-gnome)
	
	/**
	 * Replaced as a whole by calcDistanceAndLocationText. Element 0 gives the epicenter relative
	 * to the user's configured location and element 1 relative to the nearest big city. It stays
	 * empty until the first event arrives.
	 */
	public Vector <String> event_location = new Vector<>();    // current event location (distance + direction + city) 
	
	//-----------------------------------------------------------------------------------------------------------------------
	// Application Configuration
	//-----------------------------------------------------------------------------------------------------------------------
	private static String propErr = "";           // initial error message from loading application propfile
	private static String openmapFilename = "";   // Properties file usded with BasicMapPanel creation
	/**
	 * Also polled by the wait loop in main, which keeps blocking until this is true. setELAFlag is
	 * the only other writer.
	 */
	private static boolean elaFlag = false;       // true if ELA has been accepted before, false otherwise
	/**
	 * Computed once in the constructor. It selects between two close behaviours: hide to the tray,
	 * or ask through the exit dialog. It also controls whether a tray icon exists at all.
	 */
	private boolean hasGnomeShell3 = false;
	/**
	 * Set by the Acknowledge button and menu item, and cleared by eventNew, eventCancel and
	 * eventTimeOut. While it is true, eventUpdate stops raising the window for each update of the
	 * same event.
	 */
	private boolean isAcknowledged = false;       // var determines if an event has been acknowledged and current event info should be shown
	    
    // --------------------------------------------------------------------------------------------------------------------
	// Miscellaneous
    // --------------------------------------------------------------------------------------------------------------------
    private static SimpleDateFormat dt = new SimpleDateFormat("EEEyyyyMMMddHHmmss"); 
    
    //-----------------------------------------------------------------------------------------------------------------------
	// Log Frame components
	//-----------------------------------------------------------------------------------------------------------------------
    private LogFrame logframe;
	
    //-----------------------------------------------------------------------------------------------------------------------
   	// Show Log Frame Button
    //-----------------------------------------------------------------------------------------------------------------------
   	private JButton jShowLogButton = null;
   
   	/**
   	 * The log frame is created by a task the constructor queues on the event thread. That task
   	 * runs before the UI-building task from main, so logframe already exists by the time this
   	 * button can be clicked.
   	 */
   	private JButton getJShowLogButton() {
   		if (jShowLogButton == null) {
   			jShowLogButton = new JButton();
   			jShowLogButton.setText("Show Log");
   			jShowLogButton.setToolTipText("Click this button to show the event log.");
   		
   			jShowLogButton.addActionListener(new ActionListener() {
   				public void actionPerformed(ActionEvent e) {
   					logframe.setVisible(true);
   				}
   			});
   		}
  		return jShowLogButton;
   	}
	
   	//------------------------------------------------------------------------------------------------------------------
   	// Health Status Color Panel
   	//------------------------------------------------------------------------------------------------------------------
   	private JPanel jHealthColorPanel = null;
   	
   	JDialog statusDialog=null;
   	
   	/**
   	 * The panel gets the same size as its minimum, preferred and maximum, so the toolbar's
   	 * BoxLayout keeps it a fixed square. It starts in the unknown-health colour, and onNotify
   	 * later changes its background and tooltip.
   	 */
   	public JPanel getJHealthColorPanel() {
   		if (jHealthColorPanel == null) {
   			jHealthColorPanel = new JPanel();
   			jHealthColorPanel.setLayout(new GridBagLayout());
   			
   			Dimension dim = new Dimension(25, 25);
   			jHealthColorPanel.setMinimumSize(dim);
   			jHealthColorPanel.setPreferredSize(dim);
   			jHealthColorPanel.setMaximumSize(dim);
   			
   			// initialize to the "unknown" health color
   			jHealthColorPanel.setBackground(SystemHealthLevel.UNKNOWN.color());
   			jHealthColorPanel.setToolTipText("System Health Status");
   			
   			jHealthColorPanel.addMouseListener(new MouseAdapter() {
   				public void mouseClicked(MouseEvent e) {
   					// A Ctrl-click opens the time-server dialog. A plain click opens the status
   					// dialog, with the detail level taken from the properties at the moment of the
   					// click.
   					if (e.isControlDown()) {
   						System.out.println("Ctrl-click on Health Status");
   						Dialogs.showNTPDialog(jFrame);
   					}
   					else {
   						Dialogs.showStatusDialog(jFrame, EEWProperties.getShowDetailedStatus());
   					}
   				}
   			});
   		}
 
   		return jHealthColorPanel;
   	}

	//-----------------------------------------------------------------------------------------------------------------------
	// Acknowledge Button
	//-----------------------------------------------------------------------------------------------------------------------
	private JButton jAcknowledgeButton = null;  
	/**
	 * The button behaves in one of three ways depending on the modifier keys held during the
	 * click.
	 */
	private JButton getJAcknowledgeButton() {
		if (jAcknowledgeButton == null) {
			jAcknowledgeButton = new JButton();
			jAcknowledgeButton.setText("Acknowledge");
			jAcknowledgeButton.setToolTipText("Click this button to acknowledge the current event.");

			jAcknowledgeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int controlwithShiftMod = (ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK);
					// Ctrl+Shift has to be tested first. A Ctrl+Shift click also has CTRL_MASK
					// set, so the plain-Ctrl branch below would otherwise catch it.
					if ((e.getModifiers() &  controlwithShiftMod) == controlwithShiftMod) {
						System.out.println("Ctrl-Shift click on Acknowledge button. Cancelling event");
						// reset and truncate this playback
						EventFilePlayer.getInstance().stopPlayback();
						
						System.out.println("Calling cancelPendingEvents");
						QuakeEventManager.getInstance().cancelPendingEvents();
					}
					else if ((e.getModifiers() &  ActionEvent.CTRL_MASK) != 0) {
						System.out.println("Ctrl click on Acknowledge button. Cancelling event pending confirmation");
						Dialogs.showCancelAlarmDialog(jFrame);
					}
					else {
						System.out.println("Acknowledge button hit");
						// This only sets a flag. eventUpdate reads it to decide whether to raise
						// the window. The next new event, cancel or timeout clears it.
						isAcknowledged = true;
					}
				}
			});
		}

		return jAcknowledgeButton;
	}

	//-----------------------------------------------------------------------------------------------------------------------
	// Silence Button
	//-----------------------------------------------------------------------------------------------------------------------
	private JToggleButton jSilenceButton = null;  
	/**
	 * The toggle's selected state mirrors the static WarningAnnouncer.alarmSilenced flag. The
	 * Silence menu item flips the same flag.
	 */
	private JToggleButton getJSilenceButton() {
		if (jSilenceButton == null) {
			jSilenceButton = new JToggleButton();
			jSilenceButton.setText("Silence");
			jSilenceButton.setToolTipText("Click this button to silence the current alarm only.");

			jSilenceButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("SilenceAlarm button hit");
					// The flag itself is flipped and the button is then forced to match it.
					// Clicking a JToggleButton already flips its own state, and the menu path can
					// flip the flag without touching the button, so forcing the match keeps the
					// two in step. Example: flag false and button unselected; a click makes the
					// flag true, and setSelected(true) leaves the button selected.
					WarningAnnouncer.alarmSilenced = !WarningAnnouncer.alarmSilenced;
					jSilenceButton.setSelected(WarningAnnouncer.alarmSilenced);
					System.out.println("AlarmSilenced :" + WarningAnnouncer.alarmSilenced);
				}
			});
		}

		return jSilenceButton;
	}
	
    //-----------------------------------------------------------------------------------------------------------------------
	// Exit Button
	//-----------------------------------------------------------------------------------------------------------------------
	private JButton jExitButton = null;  
	
	private JButton getJExitButton() {
		if (jExitButton == null) {
			String imageFile="data/images/shutdown-icon.png";
			String searchedpath="";
			try {
				// The icon is searched for in the user and application directories. On failure,
				// searchedpath stays empty and the button is still built with whatever icon that
				// empty path yields.
				searchedpath = FileUtilities.findFile(FileUtilities.SearchDir.USERAPP, imageFile);
			}
			catch (Exception e) {
				System.out.println("WARNING: Unable to locate file "+imageFile);
			}
			
			ImageIcon img = new ImageIcon(searchedpath);
			jExitButton = new JButton(img);
			
			// Giving the same size as minimum, preferred and maximum keeps the icon button a
			// 25-pixel square in the toolbar.
			Dimension dim = new Dimension(25, 25);
			jExitButton.setMinimumSize(dim);
			jExitButton.setPreferredSize(dim);
			jExitButton.setMaximumSize(dim);

			jExitButton.setToolTipText("Click this button to terminate the program.  No alarms will be received until the program is restarted.");

			jExitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Dialogs.showExitDialog(jFrame);
				}
			});
		}

		return jExitButton;
	}
	
    //-----------------------------------------------------------------------------------------------------------------------
	// Mute checkbox 
	//-----------------------------------------------------------------------------------------------------------------------
	private JCheckBox jMuteCheckBox = null;  
	
	/**
	 * The item listener runs for user clicks and also for programmatic setSelected calls from the
	 * mute menu item and the startup mute option, so the audio player's mute state always follows
	 * the checkbox. setSelected to the current value fires no event.
	 */
	private JCheckBox getJMuteCheckBox() {
		if (jMuteCheckBox == null) {
			jMuteCheckBox = new JCheckBox();
			jMuteCheckBox.setToolTipText("Check this box to silence ALL audible alarms.");
			jMuteCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) { 
					audio.setMuted(jMuteCheckBox.isSelected());
					System.out.println("Mute: "+jMuteCheckBox.isSelected());
					if (jMuteCheckBox.isSelected()) {
						jMuteCheckBox.setToolTipText("Uncheck this box to re-enable ALL audible alarms.");
					}
					else {
						jMuteCheckBox.setToolTipText("Check this box to silence ALL audible alarms.");
					}
				}    
			});
		}

		return jMuteCheckBox;
	}
	
	//----------------------------------------------------------------------------------------------------------------------
	// Main -- suck in the arguments and properties and start both the swing thread and the event processing threads
	//----------------------------------------------------------------------------------------------------------------------
    public static void main(String[] args) {
    	// process the command line
    	String args2 = "";
    	// The arguments are joined with single spaces only for logging. Example: arguments a and b
    	// give "a b".
    	for (String arg:args) {
    		args2+=(args2.length()>0?" ":"")+arg;
    	}
    	
    	System.out.println(Version.FULL_VERSION + " starting up");
    	System.out.println("args: ["+ args2+"]");
    	EnvInfo.addInfo("Args: ["+ args2+"]"); 
    	
    	// The splash window is constructed here, before any properties, files or logs are touched.
    	new SplashWindow();  // pops up the splash window
    	
    	String propfile = "";
    	for (String arg:args) {
    		// Each argument is classified on its own. Process serial number arguments are dropped,
    		// -setversion arguments change the reported version, and anything else is taken as the
    		// property file.
    		if (arg.startsWith("-psn")) {
    			// OSX process serial number argument is ignored
    		}
    		else if (arg.startsWith("-setversion")) {
    			// The split is on '=' or ':'. Example: "-setversion=A:B" gives ["-setversion",
    			// "A", "B"], so both version and build are set. "-setversion=A" gives two parts,
    			// so only the version is set.
    			String args3[] = arg.split("=|:");
    			if (args3.length > 2)
    				Version.SetVersionAndBuild(args3[1],args3[2]);
    			else if (args3.length > 1)
    				Version.SetVersion(args3[1]);
    		}
    		else {
    			// When several plain arguments are given, the last one wins.
    			propfile = arg;
    		}
    	}

     	// With no property-file argument, app.properties in the user directory is used. If that
     	// directory can't be resolved, a dialog is shown and the process exits with status 1.
     	if (propfile.length() == 0) {
    		try {
    			propfile = Paths.get(FileUtilities.getUserDir(), "app.properties").toString();
    		} catch (Exception e1) {
    			String emsg = "Unable to access user home directory. Error:" + e1.getMessage();
    			System.out.println(emsg);

    			javax.swing.JOptionPane.showMessageDialog(null, emsg,
    					"EEWDisplay Aborting!", JOptionPane.ERROR_MESSAGE);
    			System.exit(1);
    		}
    	}
    	try {

    		// Copying the files listed in fileUtilities.dat is a hard requirement: any failure
    		// shows a dialog and exits with status 1.
    		FileUtilities.copyFiles();
    	} catch(Exception e) {
    		// if this fails, EEW won't run at all
    		String emsg = "Unable to copy files listed in fileUtilities.dat.\n Error:" + e.getMessage();
    		System.out.println(emsg);
    		javax.swing.JOptionPane.showMessageDialog(null, emsg,
    				"EEWDisplay Aborting!", JOptionPane.ERROR_MESSAGE);
    		System.exit(1);
    	}
     	
       	try {
       		EnvInfo.addInfo("Propfile: " + propfile);
       		System.out.println("EEWDisplay.java: trying to load " + propfile);
      		// A load failure doesn't stop startup. Its message is kept in propErr, logged below,
      		// and later shown as a warning in the Settings dialog.
      		EEWProperties.load(propfile);
       	}
       	catch (Exception ex) {
    		propErr = ex.getMessage();
       	}
		
       	// If the singleton doesn't exist yet, this call creates it. Its constructor opens the
       	// program log under a name taken from the properties, so this call must stay after
       	// EEWProperties.load. resetLogFile then sends System.out and System.err into the rotated
       	// stdout log.
       	getInstance().resetLogFile();

    	System.out.println(Version.FULL_VERSION + " starting up");
    	System.out.println("args: ["+ args2+"]"); // repeated so it shows in the log


		// Writing through writeLog puts the property error into the program log, the log frame
		// (once it exists) and stdout.
		if (!propErr.equals("")) {
    		getInstance().writeLog("Error: "+propErr);
    	}

		//Load doc.properties file
		try {
			// A missing doc.properties is reported only on stdout. Startup continues without it.
			Documents.loadDocProps(FileUtilities.findFile(FileUtilities.SearchDir.USER, "doc.properties"));
			Documents.getLatestDocs();    // fetch latest docs for viewing later
		} catch (IOException e) {
			System.out.println("Error loading document properties: " + e.getMessage());
		}

       	// When a trust store is configured, it is installed as JVM-wide SSL system properties
       	// here. This happens before any connection is started, so those connections pick it up.
       	if (EEWProperties.getTrustStoreFilePath() != "" && EEWProperties.getTrustStorePassword() != null) {
    		System.out.println("EEWDisplay: TrustStore Specified. Setting TrustStore Properties.");
    		System.setProperty("javax.net.ssl.trustStore", EEWProperties.getTrustStoreFilePath());
    		System.setProperty("javax.net.ssl.trustStorePassword", EEWProperties.getTrustStorePassword());
    	}

		// This allows for HIDPI fonts to be set independently of system OS settings
		String crossPlatformLookAndFeelClassName = UIManager.getCrossPlatformLookAndFeelClassName();
		try {
			// The cross-platform look and feel has to be installed before setHdpiFontMultiplyer
			// runs, because the multiplier scales the fonts of whichever look and feel is current.
			UIManager.setLookAndFeel(crossPlatformLookAndFeelClassName);
			System.out.println("JFrame Content Pane LookAndFeel set successfully to: " + crossPlatformLookAndFeelClassName + "\n");
		} catch (Exception e) {
			System.out.println("Failed to apply cross platform look and feel to JFrame, this will disable HDPI font scaling functionality.\n");
			e.printStackTrace();
		}
		
		//Apply HDPI fonts if found
		setHdpiFontMultiplyer();
		
		// determine if ELA has been viewed - if not, bring up the ELA screen
		// until viewed and accepted
		elaFlag = getInstance().isElaViewed();
		
		elaFlag = true;   // ELA check is currently bypassed
		
       	SwingUtilities.invokeLater(new Runnable() {
       		// This first event-thread task logs the start. It opens the license dialog only while
       		// elaFlag is false; accepting there is expected to call setELAFlag(true).
       		public void run() {
       			Thread.currentThread().setName("AWT-EDT");
       			getInstance().writeLog(Version.FULL_VERSION + " started.");
       			if (!elaFlag) {
       				Frame frame = new Frame();
       				frame.setLocationRelativeTo(null);
       				Dialogs.showELAOKDialog(frame);
       			}
       		}
       	});
       	
       	// this can take a while
		while (!elaFlag){
			try {
				// The main thread polls once a second until elaFlag becomes true. With the flag
				// forced true above, the loop exits at once.
				Thread.sleep(1000);
			} catch (Exception e) {
				
			}
		}
		
       	// Setup the main user interface
		//      send it to the event-dispatch thread of the UI for safety.
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    			// Create the data objects
    			Thread.currentThread().setName("AWT-EDT");
    			// getJFrame builds everything on its first call: frame, toolbar, map panel,
    			// layers, menus and tray icon. Every later step in this task depends on those
    			// objects.
    			EEWDisplay eewDisplay = EEWDisplay.getInstance();
    			
    			// These actually show stuff on the screen
    			eewDisplay.getJFrame().setVisible(true);
    			// This applies the FullScreen and MaxWindow properties and clears any minimised
    			// state.
    			eewDisplay.setVisibleDisplay();
    			
    			// loadState needs mapPanel and its LayersPanel, which exist only after getJFrame
    			// has built the content pane.
    			eewDisplay.loadState();
    			// This must run after the look and feel is set, because it edits that look and
    			// feel's text input maps.
    			eewDisplay.applyMacOSInputMapPatch();
    			// Clear Spacebar mapping for javax.swing.JButton.
    			InputMap javaxJButtonInputMap = (InputMap) UIManager.get("Button.focusInputMap");
 				// Mapping both the press and the release of SPACE to "none" stops the space bar
 				// from activating whichever button has focus, such as Acknowledge or Exit.
 				javaxJButtonInputMap.put(KeyStroke.getKeyStroke("SPACE"), "none");
 				javaxJButtonInputMap.put(KeyStroke.getKeyStroke("released SPACE"), "none");

    			//Check if autologin is disabled and no username is found.
				UserAuthGUI userAuth = UserAuthGUI.getInstance(eewDisplay.getJFrame());
    			// The login dialog is shown when auto-login is off or when either stored
    			// credential is missing or empty. Only when all four conditions pass are
    			// connections started without asking.
    			if (!EEWProperties.getAutoLogin()
    					|| (userAuth.getUsername() == null) || userAuth.getUsername().isEmpty()
    					|| (userAuth.getPassword() == null) || userAuth.getPassword().isEmpty()) {
    				userAuth.showDialog("");
    			}
    			else {
    				// Auto-login is enabled and user credentials are present. Start connection
    				EEWDisplay.getInstance().writeLog("Attemping to auto log user in...");
    				DMConnectionManager.StartConnections();
    			}
    			
    			//Register callbacks with Notifiers
    			HealthNotifier.getInstance().register(eewDisplay);
     			// The display and its layers can only be registered here, after getJFrame, because
     			// the layer fields are null before getJPanelMain has run. The logger is registered
     			// first.
     			QuakeEventManager eventMgr = QuakeEventManager.getInstance();
    			eventMgr.registerQuakeEventListener(new QuakeEventLogger(), false);
    			eventMgr.registerQuakeEventListener(eewDisplay,true);

    			// Each layer receives quake events directly, not through the display, so the
    			// eventNew and eventUpdate in this class don't forward anything to them.
    			eventMgr.registerQuakeEventListener(eewDisplay.pgvlayer, true);
    			eventMgr.registerQuakeEventListener(eewDisplay.groundMotionInfoContourLayer, true);
    			eventMgr.registerQuakeEventListener(eewDisplay.groundMotionInfoMapLayer, true);
    			eventMgr.registerQuakeEventListener(eewDisplay.ffLayer, true);
    			eventMgr.registerQuakeEventListener(eewDisplay.eventanimationlayer, true);
    			eventMgr.registerQuakeEventListener(eewDisplay.eventInfoLayer, true);
    			eventMgr.registerQuakeEventListener(eewDisplay.warningAnnouncer, true);
    			
    			eventMgr.registerQuakeEventListener(EventHistoryLayer.getInstance(), false);

    			// Preferences
    			if (!EEWDisplay.propErr.equals("")) {
    				// The load error kept from startup is shown once in the Settings dialog and
    				// then cleared, so it doesn't reappear.
    				Settings settings = Settings.getInstance(eewDisplay.getJFrame());
    				settings.setWarning(EEWDisplay.propErr);
    				settings.setVisible(true);
    				EEWDisplay.propErr = "";
    			}

				// Check for updates to user guide or software before launching app.
				if (EEWProperties.getCheckForUpdates()){
					// Fetching the latest documents refreshes the data that isUpdateAvailable
					// checks. The update dialog opens only when an update is found.
					Documents.getLatestDocs();    // save off any changes for viewing later
					if (Documents.isUpdateAvailable()) {
					    Dialogs.showSoftwareUpdateDialog(eewDisplay.getJFrame(),true);
					}
				}
    			// Mute the audio at startup if configured
    			if (EEWProperties.getAudioMuteAtStartup())
    				eewDisplay.getJMuteCheckBox().setSelected(true);
    			
    		}
    	});
    	
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    			// load up any recent history
    			Thread.currentThread().setName("AWT-EDT-history-loader");
    			// This task is queued after the UI task, so the history loader starts only once
    			// the frame and EventHistoryLayer registration are in place.
    			if (EEWProperties.getLoadRecentHistory()){
    				EventHistoryLayer.getInstance().startHistoryLoader(); 
    			}
    		}
    	});
    }

    //-------------------------------------------------------------------------------------------------
	// private Constructor (this is a singleton) 
	//-------------------------------------------------------------------------------------------------
    private EEWDisplay() {
    	// Construction happens once, on the first getInstance call. Every step is wrapped in a
    	// single try block, so a failure skips the steps after it and leaves the affected fields
    	// at their defaults.
    	try {
    		// Establish the logfiles - a writer and a callback	
			logwriter = new PrintWriter(new FileWriter(FileUtilities.getUserDir()+File.separator+EEWProperties.getProgramLog(), true));

    		// The log frame is built on the event thread. Until that task runs, logframe is null,
    		// and writeLog checks for that.
    		SwingUtilities.invokeLater(() -> { logframe = new LogFrame(); });

    		// The NTP instance is created here, before writeLog first reads the time through
    		// NTP.getCalendar.
    		NTP ntp = NTP.getInstance();  // create the NTP instance

    		// This can block for up to ten seconds while gnome-shell is queried, and it happens
    		// during singleton construction.
    		hasGnomeShell3 = isGnomeShell3();
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    //-------------------------------------------------------------------------------------------------
   	// Add a Loader to the Map 
   	//-------------------------------------------------------------------------------------------------
    private void addLoader(AbstractGraphicLoader loader, String name, boolean removable) {
    	// A graphic loader can't be added to the map directly. It is wrapped in a
    	// GraphicLoaderPlugIn, which is in turn hosted by a PlugInLayer. Adding that layer to the
    	// map handler is what puts it on the map.
    	PlugInLayer layer = new PlugInLayer();
    	GraphicLoaderPlugIn plugin = new GraphicLoaderPlugIn();
    	plugin.setGraphicLoader(loader);
    	layer.setPlugIn(plugin);
    	layer.setName(name);
    	layer.setRemovable(removable);
    	// Layers added to the map handler are stacked in the order of these calls, so callers must
    	// keep the add sequence in getJPanelMain.
    	mapPanel.getMapHandler().add(layer);
    }
    
    //-------------------------------------------------------------------------------------------------
   	// Add a Layer to the Map
   	//-------------------------------------------------------------------------------------------------
    private void addLayer(OMGraphicHandlerLayer layer, String name, boolean removable) {
    	// This is the plain-layer counterpart of addLoader. The name set here is also what
    	// saveState and loadState match against.
    	layer.setName(name);
    	layer.setRemovable(removable);
    	mapPanel.getMapHandler().add(layer);
    }

	/*
	 * Modern singleton construction
	 */
	private static class InstanceHolder {
	        /**
	         * The JVM initialises this holder class only on the first getInstance call, and class
	         * initialisation happens once, so exactly one EEWDisplay is built without explicit
	         * locking.
	         */
	        static final EEWDisplay INSTANCE = new EEWDisplay();
	}
	
	public static EEWDisplay getInstance() {
		// this is the approved thread-safe method for multithreaded singletons
        return InstanceHolder.INSTANCE;  
	}
	
	//-------------------------------------------------------------------------------------------------
	// Event Handling 
	//-------------------------------------------------------------------------------------------------
	
	public void eventCancel(QuakeEvent qevent) {
    	// A cancelled event allows Clear Display again and drops any acknowledgement, so the next
    	// event raises the window.
    	resetDisplay_enabled = true;
		isAcknowledged = false;
   	}
    
	/**
	 * Set by calcDistanceAndLocationText from SeismicUtils.get_distance between the user's
	 * configured location and the epicenter. It keeps the value from the last event.
	 */
	public float distance_from_epicenter = 0f;
	/**
	 * Null until the first new, update or follow-up event. The update handlers compare against it
	 * to skip recomputing an unchanged location.
	 */
	private LatLonPoint epicenter;

	private void calcDistanceAndLocationText() {
		// The user's position comes from the properties every time this is called, so a change in
		// Settings takes effect at the next event.
		LatLonPoint.Double ullatlon = new LatLonPoint.Double(EEWProperties.getUserLatitude(), EEWProperties.getUserLongitude());
		distance_from_epicenter = SeismicUtils.get_distance(ullatlon, epicenter);

		// A fresh vector is built and assigned, so a reader that still holds the previous vector
		// keeps its old two lines.
		event_location = new Vector<String>();
		String s = "Epicenter is "+SeismicUtils.get_distance_and_direction(ullatlon, epicenter) + " of your location";
		System.out.println("\n$$$ "+s+" $$$\n");
		event_location.add(s);

		// The nearest big city is looked up relative to both the epicenter and the user's
		// position. The second sentence gives the distance and direction from that city.
		CitiesLayer.City nearestCity = CitiesLayer.getInstance().find_nearest_big_city(epicenter, ullatlon);
		s = "Epicenter is "+SeismicUtils.get_distance_and_direction(nearestCity.getLatLonPoint(), epicenter) +" of "+nearestCity.name;
		event_location.add(s);
		System.out.println("\n$$$ "+s+" $$$\n");
	}

	public void eventNew(QuakeEvent qevent) {
    	// A new event locks Clear Display and resets acknowledgement. It also brings the window up
    	// before the location text is computed.
    	resetDisplay_enabled = false;
		isAcknowledged = false;
		setVisibleDisplay();
		
		// eventNew always recomputes the location text. The update handlers recompute only when
		// the coordinates differ.
		epicenter=new LatLonPoint.Double(qevent.lat,qevent.lon);

		this.calcDistanceAndLocationText();

	}
	
    public void eventTimeOut(QuakeEvent qevent) {
    	resetDisplay_enabled = true;
		isAcknowledged = false;
    }

    public void eventUpdate(QuakeEvent qevent) {
    	// While the user hasn't acknowledged the event, each update raises the window again. After
    	// acknowledgement, updates only refresh the location.
    	resetDisplay_enabled=false;
		if (!isAcknowledged) {
			setVisibleDisplay();
		}
		// The location text is rebuilt when no epicenter exists yet or the new point differs.
		// Example: an update with the same latitude and longitude leaves both the text and the
		// distance untouched.
		if (epicenter==null || !epicenter.equals(new LatLonPoint.Double(qevent.lat,qevent.lon))) {
			epicenter=new LatLonPoint.Double(qevent.lat,qevent.lon);
			this.calcDistanceAndLocationText();
		}
    }

    public void eventFollowUp(QuakeEvent qevent) {
    	// Follow-ups keep Clear Display locked and refresh the location like updates do, but they
    	// never raise the window.
    	resetDisplay_enabled=false;
		if (epicenter==null || !epicenter.equals(new LatLonPoint.Double(qevent.lat,qevent.lon))) {
			epicenter=new LatLonPoint.Double(qevent.lat,qevent.lon);
			this.calcDistanceAndLocationText();
		}
    }

	//-------------------------------------------------------------------------------------------------
	// Rotate the stdout log and redirect stdout/stderr into a fresh one
   	//-------------------------------------------------------------------------------------------------
    private void resetLogFile(){
    	// emsg is reassigned before each step, so the abort dialog names the step that was under
    	// way when the exception occurred.
    	String emsg="Unable to reset logfiles";
    	try {
    		String logfile=FileUtilities.getUserDir() + File.separator +EEWProperties.getStdoutLog();
        	emsg="Unable to rotate log file " + logfile;
    		// RotateFile is asked to keep the rotated history with a count of 5.
    		FileUtilities.RotateFile(logfile, 5);

        	// One stream is shared by System.out and System.err, so both kinds of output are
        	// interleaved in the same file in the order they are written.
        	FileOutputStream out = new FileOutputStream(logfile);
        	emsg="Unable to open log file " + logfile;
        	//Redirect standard output to the logfile
        	System.setOut(new PrintStream(out));
        	//Redirect standard error to the logfile
        	System.setErr(new PrintStream(out));
        	//at this point, console output goes to the log file
        	System.out.println("==================================================");
    	} catch(Exception e) {
    		// Failing to rotate or reopen the log is fatal here. This also applies when
    		// checkLogFile calls this method later, while the program is running.
    		System.out.println(emsg);
    		JOptionPane.showMessageDialog(null, emsg,
    				"EEWDisplay Aborting!", JOptionPane.ERROR_MESSAGE);
        	e.printStackTrace();

    		System.exit(1);
    	}
    }
    
	//-------------------------------------------------------------------------------------------------
	// Rotate the stdout log once it grows past 100 MB
   	//-------------------------------------------------------------------------------------------------
    private void checkLogFile(){
    	try {
    		// The stdout log path is rebuilt from the properties on each check, in the same way
    		// resetLogFile builds it.
    		String logfile=FileUtilities.getUserDir()+File.separator+EEWProperties.getStdoutLog();
    		File logFile=new File(logfile);
    		int MB=1048576;
    		// The threshold is 100 × 1048576 = 104857600 bytes. A file of exactly that size is not
    		// rotated.
    		if (logFile.length()>(100*MB))		{
    			// The division is done on long values, so the size is truncated to whole megabytes
    			// before the float conversion. Example: 110100480 bytes gives 105.0.
    			float fileSizeMB=logFile.length()/MB;
    			resetLogFile();
    			writeLog("Log rotated.  File length was "+fileSizeMB+" MB.");
    		}
    	}  catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
	//-------------------------------------------------------------------------------------------------
	// Write a timestamped line to stdout, the log frame and the program log
   	//-------------------------------------------------------------------------------------------------
    private static java.util.Date LastFileCheck = new java.util.Date(0);

    public void writeLog(String s) {
    	// The timestamp comes from the NTP calendar, not the local clock.
    	java.util.Date now = NTP.getCalendar().getTime();;
    	// The size check runs at most once every ten seconds. LastFileCheck starts at time zero,
    	// so the very first call always checks.
    	if (now.getTime() - LastFileCheck.getTime() > 10 * 1000)
    	{
    		checkLogFile();
    		LastFileCheck = now;
    	}
    	   	
    	// A newline is appended here, println adds another, and the log frame gets one more after
    	// that, so entries are separated by blank lines.
    	s=now.toString()+" : " +s+"\n";

    	System.out.println("LOG: "+s);

    	// Before the queued LogFrame task has run, entries go only to stdout and the program log.
    	if(logframe !=null) {
    		logframe.writeLogFrame(s+"\n");
    	}
    	
    	// The writer is flushed after every entry, so the program log is current even if the
    	// process exits abruptly.
    	if (logwriter != null) {
    	    logwriter.println(s);
    	    logwriter.flush();
    	}
    }
    
    /**
     * This is true at startup and after a cancel or timeout, and false from a new, update or
     * follow-up event until the next cancel or timeout. Clear Display does nothing while it is
     * false.
     */
    public boolean resetDisplay_enabled=true;
    
    //-------------------------------------------------------------------------------------------------
	// Reset the display by removing the current EEW info
   	//-------------------------------------------------------------------------------------------------
    public void resetDisplay() {
		// Passing null to each layer's eventUpdate is how their current event graphics are
		// cleared. Only the layers listed here are cleared; the history, station and town layers
		// keep their contents.
		eventanimationlayer.eventUpdate(null);
		eventInfoLayer.eventUpdate(null);
		ffLayer.eventUpdate(null);
		groundMotionInfoContourLayer.eventUpdate(null);
		groundMotionInfoMapLayer.eventUpdate(null);
		pgvlayer.eventUpdate(null);
    }
    
    //-------------------------------------------------------------------------------------------------
	// Set the visible status from the vislble status of the properties 
   	//-------------------------------------------------------------------------------------------------
    public void setVisibleDisplay() {

        	// With MaxWindow set, the frame's minimum size becomes the usable screen area, so the
        	// user can't shrink it below the screen.
        	if (EEWProperties.getMaxWindow()) {
            //get the maximum usable window area
        		Rectangle rect=GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        		jFrame.setMinimumSize(new Dimension(rect.width,rect.height));
        	}

        	//clear the iconified flag
        	int newFlags=jFrame.getExtendedState() & (~ Frame.ICONIFIED);
        	//set the flag
        	if (EEWProperties.getFullScreen()) {
        		newFlags=newFlags | Frame.MAXIMIZED_BOTH;

        	} else {
        		newFlags=newFlags & (~ Frame.MAXIMIZED_BOTH);

        	}
        	setVisibleDisplay(newFlags);
    } 
    
    public void setVisibleDisplay(int state) {
    	// setVisible(true) also shows the frame again if it was hidden to the tray by closing it.
    	jFrame.setExtendedState(state);
    	jFrame.setVisible(true);
    }
    
    @Override
    public void onNotify(Date timestamp, SystemHealthLevel level, String message) {    	
    	// Tray updates are skipped in the same cases where setSystemTray created no tray icon, so
    	// trayIcon is not touched when it doesn't exist.
    	if (!hasGnomeShell3)
    	{
    		if ( SystemTray.isSupported() ) 
    		{
    			// The tooltip stacks program version, property file name, notification time and
    			// health text on separate lines.
    			String tooltip = Version.PROGRAM_VERSION +"\n"+ "Propfile: "+ EEWProperties.getFilename()+"\n"+
    					timestamp + "\n"+
    					"Status is "+level.text();

    			getInstance().trayIcon.setToolTip(tooltip);
    			 
    			// The icon file name comes from the health level. If the lookup fails, the path
    			// stays empty and a warning is printed.
    			String imageFile="data/images/"+level.iconName()+".png";
    			String searchedpath=""; 
    			try {
    				searchedpath = FileUtilities.findFile(FileUtilities.SearchDir.USERAPP, imageFile);
    			}
    			catch (Exception e) {
    				System.out.println("WARNING: Unable to locate file "+imageFile);
    			}

    			final Image image = Toolkit.getDefaultToolkit().getImage(searchedpath);

    			getInstance().trayIcon.setImage(image);
    		}
    	}

    	// The health panel's background and tooltip are updated for every notification, whether or
    	// not there is a tray icon.
    	getInstance().getJHealthColorPanel().setToolTipText(message);
    	getInstance().getJHealthColorPanel().setBackground(level.color());
    }
    
    private JPanel jPanelTop = null;

    private JPanel getJPanelTop() {
        if (jPanelTop == null) {

            // Every button getter is called while this map is filled, so all of these components
            // are created even when the button list omits them. The Silence menu relies on this,
            // because it calls jSilenceButton directly.
            HashMap<String,JComponent> buttons = new HashMap<String,JComponent>() {
                {
                    put("power",      getJExitButton());
                    put("status",     getJHealthColorPanel());
                    put("settings",   getPrefButton());
                    put("play",       ReplayGUI.getPlayEventButton());
                    put("log",        getJShowLogButton());
                    put("acknowledge",getJAcknowledgeButton());
                    put("silence",    getJSilenceButton());
                }
            };

            jPanelTop = new JPanel();
            jPanelTop.setLayout(new BoxLayout(jPanelTop,BoxLayout.LINE_AXIS)); 
            jPanelTop.setBackground(java.awt.Color.black);

            // Only the preferred size is fixed. The BorderLayout NORTH slot stretches the panel to
            // the frame's width and uses the 45-pixel height.
            jPanelTop.setPreferredSize(new Dimension(294, 45));

            String button_list = EEWProperties.getButtonList();
 
           // The configured list is split on single whitespace characters, and each token adds a
           // 5-pixel gap before its item. Example: "power glue status" gives gap, exit button,
           // gap, glue, gap, health panel, so the glue pushes the health panel to the right edge.
           for (String button:button_list.split("\\s")) {
            	jPanelTop.add(Box.createRigidArea(new Dimension(5,0)));
            	// Several glue tokens share the spare width between them.
            	if (button.equals("glue")) {
            		jPanelTop.add(Box.createHorizontalGlue());
            	}
            	else if (button.equals("mute")) {
                    JLabel jMuteLabel = new JLabel();
                    jMuteLabel.setForeground(java.awt.Color.white);
                    jMuteLabel.setText("Mute");

                    jPanelTop.add(jMuteLabel, null);
                    jPanelTop.add(Box.createRigidArea(new Dimension(5,0)));
                	jPanelTop.add(getJMuteCheckBox(), null);
                	jPanelTop.add(Box.createRigidArea(new Dimension(5,0)));
            	}
            	else if (buttons.containsKey(button)) {
                	// A Swing component can have only one parent, so naming the same button twice
                	// leaves it at its last position.
                	jPanelTop.add(buttons.get(button), null);
            	}
            	else
            		System.out.println("\tButton "+button+ " not supported");
            }
           
         
        }
        return jPanelTop;
    }

	private JPanel jPanelMain = null;
    
	private JPanel getJPanelMain() {
		// read in additional properties that will affect the configuration

		mapPanel = null;
		try {
			// openmapFilename must already have been set by getJFrame. If the OpenMap properties
			// can't be read, this returns null before anything else is created.
			PropertyHandler mapProps = new PropertyHandler(openmapFilename);
			mapPanel = new BasicMapPanel(mapProps);
		} catch (Exception e) {
			return null;
		}

		// The configured centre and zoom are applied to the map bean here, and below they are
		// mirrored in the OpenMap Environment.
		float mapCenterLatitude = EEWProperties.getMapCenterLatitude();
		float mapCenterLongitude = EEWProperties.getMapCenterLongitude();
		float mapCenterZoom = EEWProperties.getMapCenterZoom();

		mapBean=mapPanel.getMapBean();
		mapBean.setCenter(new LatLonPoint.Double(mapCenterLatitude, mapCenterLongitude));
		mapBean.setScale(mapCenterZoom);

		// set up the rendering policy
		Object renderType=null, colorRenderType=null,
		antialiasType=null, alphaType=null;

		String renderPolicy = EEWProperties.getMapRenderPolicy();
		// "speed" turns antialiasing off and "quality" turns it on. Any other value, including an
		// empty one, falls through to the default hints. Alpha interpolation is set to speed in
		// both named modes.
		if (renderPolicy.equals("speed")){
			//Turn off antialiasing (speed option)
			renderType = RenderingHints.VALUE_RENDER_SPEED;
			colorRenderType = RenderingHints.VALUE_COLOR_RENDER_SPEED;
			alphaType = RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED;
			antialiasType = RenderingHints.VALUE_ANTIALIAS_OFF;
		} else if (renderPolicy.equals("quality")){
			//Turn on antialiasing (quality option)
			renderType = RenderingHints.VALUE_RENDER_QUALITY;
			colorRenderType = RenderingHints.VALUE_COLOR_RENDER_QUALITY;
			alphaType = RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED;
			antialiasType = RenderingHints.VALUE_ANTIALIAS_ON;
		} else { 
			//as a default, use the set to to automatically make decisions
			renderType = RenderingHints.VALUE_RENDER_DEFAULT;
			colorRenderType = RenderingHints.VALUE_COLOR_RENDER_DEFAULT;
			alphaType = RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT;
			antialiasType = RenderingHints.VALUE_ANTIALIAS_DEFAULT;
		}			

		// set up an alternate render policy

		HintsMapBeanRepaintPolicy repaintPolicy = new HintsMapBeanRepaintPolicy();
		// The repaint policy applies the chosen hints every time the map bean repaints. It
		// replaces the bean's own policy when it is installed below.
		repaintPolicy.setMap(mapBean);

		RenderingHintsRenderPolicy rpolicy = new RenderingHintsRenderPolicy();
		RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_RENDERING,
				renderType);
		renderingHints.put(RenderingHints.KEY_COLOR_RENDERING,
				colorRenderType);
		renderingHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
				alphaType);
		renderingHints.put(RenderingHints.KEY_ANTIALIASING,
				antialiasType);

		rpolicy.setRenderingHints(renderingHints);
		repaintPolicy.setHints(rpolicy);

		mapBean.setMapBeanRepaintPolicy(repaintPolicy);

		// set buffering
		mapBean.setDoubleBuffered(EEWProperties.getMapDoubleBuffered());

		//To synchronize other data with map data, the Center/Zoom 
		//needs to be kept in Environment as well as the mapBean.
		Environment.set("openmap.Latitude",Float.toString(mapCenterLatitude));
		Environment.set("openmap.Longitude",Float.toString(mapCenterLongitude));
		Environment.set("openmap.Scale",Float.toString(mapCenterZoom));



		//Create the layers to be added to the mapHandler.
		//Their visibility is restored later by loadState() from the layersEnabled property if it exists
		infolayer = InfoLayer.getInstance();
		// New instances are created for station, contour, map, info, fault and observation layers.
		// The others are singletons shared with code outside this class.
		stationLayer = new StationLayer();
		groundMotionInfoContourLayer = new GroundMotionInfoContourLayer();
		groundMotionInfoMapLayer = new GroundMotionInfoMapLayer();
		eventanimationlayer = EventAnimationLayer.getInstance();
		eventInfoLayer = new EventInfoLayer();
		ffLayer = new FiniteFaultLayer();
		blindzonelayer = BlindZoneLayer.getInstance();
		pgvlayer = new PGVObservationLayer();
		
		// audio stuff							
		if (EEWProperties.getAudioMuteAtStartup() || ! EEWProperties.getAudioTestAtStartup())
			AudioPlayer.setMute(true); //possibly mute audio, if we don't want to even test it

		audio = AudioPlayer.getInstance();
		// The mute state is restored to the configured value right after the player is created,
		// whatever the temporary mute above did.
		AudioPlayer.setMute(EEWProperties.getAudioMuteAtStartup()); // restore the configured mute state
		warningAnnouncer = WarningAnnouncer.getInstance();
		
	    // Note: the *order* of these adds is what defines the layer order, so be careful with rearranging this
		addLayer(groundMotionInfoMapLayer, "Intensity Map", true);
		addLayer(groundMotionInfoContourLayer, "Intensity Contour", true);
		addLayer(pgvlayer, "Ground Motion Symbols", true);
		// The blind-zone loader is added only when enabled, but the object itself was created
		// above, and redrawMap calls it in either case.
		if (EEWProperties.getShowBlindZone()) {
			addLoader(blindzonelayer, "Typical Blind Zone", true);
		}

		addLoader(CitiesLayer.getInstance(), "Towns", true);

		addLayer(stationLayer, "Stations", true);
		addLayer(EventHistoryLayer.getInstance(), "Event History", true);
		addLayer(ffLayer, "Rupture Location", true);
		addLayer(infolayer, "Legends", true);
		addLoader(eventanimationlayer, "Event Waves", true);
		addLayer(eventInfoLayer, "Event Info", true);
		

		return mapPanel;
	}

	/**
	 * mapBean must already exist, which is only true after getJFrame has run.
	 */
	public void enableMapDoubleBuffering(boolean isEnabled){
		mapBean.setDoubleBuffered(isEnabled);
	}

   /**
    * Saves the current state of the EEWDisplay specifically layers states.
    */
	public void saveState(){
		//Save the layer states.
		String enabledLayersString = "";

		Layer[] layers = null;
		//Check if was accessed too early null pointer exception.
		try{
			// Any null along the chain, such as no LayersPanel in the map panel or a mapPanel that
			// isn't built yet, is caught. Saving then continues with an empty layer list.
			layers = ((LayersPanel)mapPanel.getMapComponentByType(LayersPanel.class)).getLayerHandler().getLayers();
		} catch(NullPointerException npe){
			System.out.println("EEWDisplay: Failed to save layers panel state.");
		}

		if (layers != null){ 
			for(Layer l : layers){
				if (l.isVisible()){ 
					// Spaces in layer names become underscores so the names survive as one
					// comma-separated property. Example: visible layers "Towns" and "Event Info",
					// the second being the last layer, give "Towns,Event_Info".
					String layerName = l.getName().trim().replaceAll(" ", "_");
					enabledLayersString += layerName;
					// The comma is decided by comparing with the last layer in the array, not the
					// last visible one.
					if (l != layers[layers.length - 1]){
						enabledLayersString += ",";
					}
				}
			}
		}
		EEWProperties.setLayersEnabled(enabledLayersString);

		// The window geometry is saved only when a geometry property is already set. It uses the
		// same WxH+X+Y form that getJFrame parses, with negative coordinates clamped to 0.
		// Example: bounds 1024×800 at (-8, 22) give "1024x800+0+22".
		if (!EEWProperties.getGeometry().isEmpty()) {
			Rectangle r = getJFrame().getBounds();
			String geometry = String.format("%dx%d+%d+%d", r.width, r.height, (r.x>0 ? r.x : 0),(r.y>0 ? r.y : 0));
			System.out.println("Saving screen size and position: "+geometry);

			try {
				EEWProperties.setGeometry(geometry);
			} catch(IllegalArgumentException e) {
				// If the properties reject the geometry string, it is stored empty. Later saves
				// then skip geometry and the next start uses the default size.
				EEWProperties.setGeometry("");
			}
		}

		try {
			// Save failures are only printed. The caller, such as shutdown, goes on regardless.
			EEWProperties.save();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

    /**
     * Loads the current state of the EEWDisplay from layers state.
    */
	public void loadState(){
		Layer[] layers = null;

		//Check if was accessed too early null pointer exception.
		try{
			// This needs the LayersPanel that getJPanelMain's map panel provides. A null anywhere
			// is caught below and the layers keep their current visibility.
			layers = ((LayersPanel)mapPanel.getMapComponentByType(LayersPanel.class)).getLayerHandler().getLayers();
			String[] enabledLayersArray = null;
			String enabledLayersPropertyStr = EEWProperties.getLayersEnabled();
			
			//Check that string is valid; without a saved state all layers stay enabled.
			if (enabledLayersPropertyStr != null && enabledLayersPropertyStr.length() > 0){
				//Parse string into array.
				String enabledLayersStr = enabledLayersPropertyStr.replaceAll("_"," ");
				// Underscores are turned back into spaces before splitting, so "Towns,Event_Info"
				// matches the layer names "Towns" and "Event Info".
				List<String> enabledLayersLst  = Arrays.asList(enabledLayersStr.split(","));

				//Enable the layers that are found in the strored array.
				for (Layer l : layers){
					//If contained in state then enable.
					if (enabledLayersLst.contains(l.getName())){
						// With a saved list present, each layer's visibility is set from that
						// list: a layer named in it is shown, and every other layer, including one
						// added since the list was saved, is hidden.
						l.setVisible(true);
					} else {
						l.setVisible(false);
					}
				}
			} else {
				System.out.println("EEWDisplay:loadState(): No saved layers state found. All layers will be enabled by default. enabledLayersPropertyStr = " + enabledLayersPropertyStr);
			}
		}  catch(NullPointerException npe){
			System.out.println("EEWDisplay: Failed to load layers panel instance. Load layers may have been called too early.");
			npe.printStackTrace();
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// prefButton ("Settings") - for application specific settings (like alarms, etc)
	//------------------------------------------------------------------------------------------------------------------
	private JButton prefButton = null;
	/**
	 * The Settings dialog always opens. A Ctrl-click additionally reinitialises the audio player.
	 */
	private JButton getPrefButton() {
		if (prefButton == null) {
			prefButton = new JButton();
			prefButton.setText("Settings");
			prefButton.setToolTipText("Click this button to review the current configuration.");
			prefButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Settings.getInstance(jFrame).setVisible(true);
					if ((e.getModifiers() &  ActionEvent.CTRL_MASK)!= 0) {
						System.out.println("Ctrl-click on Settings icon");
						AudioPlayer.getInstance().init();
					}
				}
			});

		}
		return prefButton;
	}

	//--------------------------------------------------------------------------------------------------------------
	// Main Application Frame
	//--------------------------------------------------------------------------------------------------------------
   	private JFrame jFrame = null;
    
    /**
     * Builds the frame on the first call and returns the same frame on every later call. Any
     * failure to find the OpenMap properties file shows a dialog and exits with status 1, before
     * any window exists.
     */
    public JFrame getJFrame() {
        if (jFrame == null) {

        	String excptprop=EEWProperties.getOpenmapProperties();
        	String searchedpath="";
        	try {
        		searchedpath = FileUtilities.findFile(FileUtilities.SearchDir.USERAPP, excptprop);
        		// getJPanelMain reads this static, which is only set here. That is why the content
        		// pane is built later in this method and not earlier.
        		openmapFilename = searchedpath;

        	} catch (Exception e) {
        		String emsg="Can't open openmap properties "+excptprop+", aborting...";
        		getInstance().writeLog(emsg);
        		javax.swing.JOptionPane.showMessageDialog(null, emsg,
        				"EEWDisplay Aborting!", JOptionPane.ERROR_MESSAGE);
        		System.exit(1);
        	}               
        	
        	jFrame = new JFrame();
        	
        	//Set Application Icon
			try{
				// The icon path is relative to the process's working directory, unlike the other
				// images, which are searched for through FileUtilities.
				jFrame.setIconImage(Toolkit.getDefaultToolkit().getImage("./data/images/EEWDisplay-Desktop-Icon.png"));
			}catch(Exception e){
				System.out.println("EEWDisplay: Error loading JFrame icon image file.");
				e.printStackTrace();
			}

			// Without a usable tray, closing the window would leave no way back to it. So close is
			// intercepted and routed to the exit dialog. With a tray, closing only hides the
			// frame, and the tray's Show item brings it back.
			if ( hasGnomeShell3 || ! SystemTray.isSupported() ) 
			{
				System.out.println("Gnome Shell 3 detected on system. System tray icon will be disabled.");
	            jFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	            jFrame.addWindowListener(new WindowAdapter() {
	            	@Override
	                public void windowClosing(WindowEvent windowEvent){
	                        Dialogs.showExitDialog((JFrame)windowEvent.getSource());
	                }
	            });

			}
			else {
				jFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			}

    		// position & size set in settings
            int x = 0;
            // The default bounds are (0, 22) with width and height from the OpenMap Environment,
            // falling back to 1024×800.
            int y = 22;
            int w = Environment.getInteger("openmap.Width",1024);
            int h = Environment.getInteger("openmap.Height",800);
            
            String geoString = EEWProperties.getGeometry();
            if ((geoString != null) && ! geoString.isEmpty()){
            	// The geometry is split on 'x', 'X' or '+'. Example: "1280x720+10+30" gives width
            	// 1280, height 720, x 10, y 30.
            	String geo[] = geoString.split("x|X|\\+");
            	w = Integer.parseInt(geo[0]);
            	h = Integer.parseInt(geo[1]);
            	x = Integer.parseInt(geo[2]);
            	y = Integer.parseInt(geo[3]);
            }
            	
            jFrame.setBounds(new Rectangle(x, y, w, h));
            
            // Building the content pane here creates the toolbar and then the map panel and
            // layers. The menu bar below needs mapPanel for its Layers item, so the two calls must
            // stay in this order.
            jFrame.setContentPane(getJContentPanel());

            if (EEWProperties.getShowMenuBar()){
            	jFrame.setJMenuBar(getJJMenuBar());    		
            }

            jFrame.setTitle(Version.FULL_VERSION);
            
			// When the user maximises or restores the window, the FullScreen property is updated
			// to match. Later setVisibleDisplay calls and the Toggle FullScreen item then start
			// from the real state.
			jFrame.addWindowStateListener(new WindowAdapter() {
				@Override
				public void windowStateChanged(WindowEvent e){
					int oldState = e.getOldState();
					int newState = e.getNewState();
					if ( ((oldState & Frame.MAXIMIZED_BOTH) == 0) && ((newState & Frame.MAXIMIZED_BOTH)!=0)) {
						EEWProperties.setFullScreen(true);
						System.out.println("Set FullScreen, now="+EEWProperties.getFullScreen());
						
					} else if (((oldState & Frame.MAXIMIZED_BOTH)!=0) && ((newState & Frame.MAXIMIZED_BOTH) == 0)) {
						EEWProperties.setFullScreen(false);
						System.out.println("Clear FullScreen, now="+EEWProperties.getFullScreen());
					}
				}
			});
            
            // Tray setup comes last, after the frame is complete, because its listeners refer to
            // the frame.
            setSystemTray(jFrame);
                       
        }
        
        return jFrame;
    }
    
    
    /**
     * Every UI default whose key contains "font" is rescaled by the configured multiplier.
     * Example: a 12-point font with multiplier 1.5 becomes 18 points. Calling it a second time
     * scales the already-scaled values again.
     */
    public static void setHdpiFontMultiplyer() {
		float hdpiFontMultiplyer = EEWProperties.getHdpiFontSizeMultiplier();
		Set<Object> keySet = UIManager.getLookAndFeelDefaults().keySet();

		// The key set is copied to an array first, because UIManager.put is called inside the
		// loop.
		for (Object key : keySet.toArray(new Object[keySet.size()])) {
			if (key != null && (key.toString().toLowerCase().contains("font"))) {
				Font cF = UIManager.getDefaults().getFont(key);

				if (cF != null)
					UIManager.put(key, cF.deriveFont(cF.getSize2D() * hdpiFontMultiplyer));
			}
		}
	}
    private void setSystemTray(JFrame jFrame) {
    	// A tray icon is created only when the tray is supported and no GNOME Shell 3 was found.
    	// The fallback close behaviour in getJFrame uses the same condition.
    	if ( !hasGnomeShell3 && SystemTray.isSupported() ) 
    	{
    		String imageFile="data/images/trayicon-gray.png";
    		String searchedpath=""; 
    		try {
    			searchedpath = FileUtilities.findFile(FileUtilities.SearchDir.USERAPP, imageFile);
    		}
    		catch (Exception e) {
    			System.out.println("WARNING: Unable to locate file "+imageFile);
    		}
    		
    		System.out.println("SYSTEM TRAY IS SUPPORTED!");

    		SystemTray tray = SystemTray.getSystemTray();
    		final Image image = Toolkit.getDefaultToolkit().getImage(searchedpath);

    		MouseListener trayIconMouseListener = new MouseListener() {
    			public void mouseClicked(MouseEvent e) {
    			}
    			public void mouseEntered(MouseEvent e) {
    			}
    			public void mouseExited(MouseEvent e) {
    			}
    			public void mousePressed(MouseEvent e) {
    			}
    			public void mouseReleased(MouseEvent e) {
    			} 
    		};

    		ActionListener exitListener = new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				System.out.println("Exiting...");
    				Dialogs.showExitDialog(jFrame);
    			}
    		};

    		ActionListener showListener = new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				getInstance().setVisibleDisplay();
    			}
    		};

    		ActionListener settingsListener = new ActionListener() { 
    			public void actionPerformed(ActionEvent e) {
    				Settings.getInstance(jFrame).setVisible(true);
    			}
    		};


    		// The first two popup entries are disabled and serve as labels for version and
    		// property file. Settings, Show and Exit do the same as their window counterparts.
    		JPopupMenu popup = new JPopupMenu();

    		JMenuItem description = new JMenuItem(Version.PROGRAM_VERSION);
    		description.setEnabled(false);
       		JMenuItem propfilename = new JMenuItem("Propfile: "+EEWProperties.getFilename());
    		propfilename.setEnabled(false);

    		JMenuItem defaultItem = new JMenuItem("Settings");
    		JMenuItem showItem = new JMenuItem("Show");
    		JMenuItem exitItem = new JMenuItem("Exit");

    		defaultItem.addActionListener(settingsListener);
    		showItem.addActionListener(showListener);
    		exitItem.addActionListener(exitListener);

    		popup.add(description);
    		popup.add(propfilename);
    		popup.add(defaultItem);
    		popup.add(showItem);
    		popup.add(exitItem);

    		// The icon starts grey. onNotify swaps the image and tooltip as health changes.
    		trayIcon = new EewTrayIcon(image, "EEWDisplay", popup);
    		trayIcon.setImageAutoSize(true);
    		trayIcon.addMouseListener(trayIconMouseListener);

    		try { 
    			// If the tray refuses the icon, trayIcon is still assigned, so onNotify keeps
    			// updating an icon that isn't shown.
    			tray.add(trayIcon);
    		} catch (java.awt.AWTException e) {
    			System.err.println("TrayIcon could not be added.");
    		}
    	}
    	else System.out.println("System Tray is not supported");
    }
    
    //--------------------------------------------------------------------------------------------------------------
	// Content Panel (main pane where everything is placed)
	//--------------------------------------------------------------------------------------------------------------  
    private JPanel jContentPanel = null;
    
    private JPanel getJContentPanel() {
        if (jContentPanel == null) {
            jContentPanel = new JPanel();
            jContentPanel.setLayout(new BorderLayout());
            // The toolbar is built before the map panel. Its button map creates components that
            // don't depend on mapBean.
            jContentPanel.add(getJPanelTop(), BorderLayout.NORTH);           
            jContentPanel.add(getJPanelMain(), BorderLayout.CENTER);
                        
        }
        return jContentPanel;
    }
    
  //----------------------------------------------------------------------------------------------------------------------------
  //  Menu Bar
  //----------------------------------------------------------------------------------------------------------------------------
    private JMenuBar jJMenuBar = null;
    
    private JMenuBar getJJMenuBar() {
        if (jJMenuBar == null) {
            jJMenuBar = new JMenuBar();
            jJMenuBar.add(getAppMenu());    
            jJMenuBar.add(getPlayMenu());
            jJMenuBar.add(getEditMenu());
            jJMenuBar.add(getViewMenu());
            jJMenuBar.add(getHelpMenu());
            // Trailing glue absorbs the spare width, keeping the menus packed to the left.
            jJMenuBar.add(Box.createHorizontalGlue());
          }
        return jJMenuBar;
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // appMenu - the "app" menu
	//----------------------------------------------------------------------------------------------------------------------
    private JMenu appMenu = null;

    private JMenu getAppMenu() {
        if (appMenu == null) {
        	appMenu = new JMenu();
        	appMenu.setText("EEWDisplay");
            appMenu.add(getAboutMenuItem()); 
            appMenu.addSeparator();
            
            // Silence, Mute, Cancel and Acknowledge here duplicate toolbar actions, so the same
            // actions work when the toolbar omits those buttons.
            appMenu.add(getSilenceMenuItem());
            appMenu.add(getMuteMenuItem()); 
            appMenu.add(getCancelMenuItem()); 
            appMenu.add(getAcknowledgeMenuItem()); 

            appMenu.add(getRestartUDMenuItem());
            appMenu.add(getRestartNTPMenuItem()); 
            appMenu.add(getExitMenuItem()); 
        }
        return appMenu;
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // Item: Silence
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem silenceMenuItem = null;

    private JMenuItem getSilenceMenuItem() {
        if (silenceMenuItem == null) {
        	silenceMenuItem = new JMenuItem();
        	silenceMenuItem.setText("Silence Alarm");
        	// Accelerators created with onKeyRelease true fire when the key combination is
        	// released.
        	silenceMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, true));
        	
        	silenceMenuItem.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			System.out.println("SilenceAlarm menu hit");
        			WarningAnnouncer.alarmSilenced = !WarningAnnouncer.alarmSilenced;
        			// jSilenceButton already exists here because getJPanelTop created it while
        			// filling its button map, before the menu bar was built.
        			jSilenceButton.setSelected(WarningAnnouncer.alarmSilenced);
        			System.out.println("AlarmSilenced: "+WarningAnnouncer.alarmSilenced);
        		}
        	});         
            
        }
        return silenceMenuItem;
    }   
    
    //------------------------------------------------------------------------------------------------------------------------------
	// Item: Mute
	//------------------------------------------------------------------------------------------------------------------------------
    private JMenuItem muteMenuItem = null;
    
    private JMenuItem getMuteMenuItem() {
        if (muteMenuItem == null) {
        	muteMenuItem = new JMenuItem();
        	muteMenuItem.setText("Mute All Alarms");
        	muteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK, true));
        	
        	muteMenuItem.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			System.out.println("Mute alarm menu hit");
        			// The checkbox is set to the opposite of the player's current mute state. Its
        			// item listener then does the actual muting, so the checkbox and the player
        			// stay in sync.
        			getJMuteCheckBox().setSelected(!AudioPlayer.isMuted());
        		}
        	});         
            
        }
        return muteMenuItem;
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // Item: Cancel
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem cancelMenuItem = null;

    private JMenuItem getCancelMenuItem() {
        if (cancelMenuItem == null) {
        	cancelMenuItem = new JMenuItem();
        	cancelMenuItem.setText("Cancel Event");
        	cancelMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, true));
        	
        	cancelMenuItem.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			System.out.println("CancelAlarm menu selected");
        			// This is the same dialog as a Ctrl-click on the Acknowledge button.
        			Dialogs.showCancelAlarmDialog(jFrame);
        		}
        	});         
            
        }
        return cancelMenuItem;
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // Item: Acknowledge
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem acknowledgeMenuItem = null;

    private JMenuItem getAcknowledgeMenuItem() {
        if (acknowledgeMenuItem == null) {
        	acknowledgeMenuItem = new JMenuItem();
        	acknowledgeMenuItem.setText("Acknowledge Event");
        	acknowledgeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK, true));
        	
        	acknowledgeMenuItem.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			System.out.println("Acknowledge Event menu selected");
        			// This has the same effect as a plain click on the Acknowledge button.
        			isAcknowledged=true;
        		}
        	});         
            
        }
        return acknowledgeMenuItem;
    }

    //----------------------------------------------------------------------------------------------------------------------
    // Item: Restart NTP
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem restartNTPMenuItem = null;
    
    private JMenuItem getRestartNTPMenuItem() {
        if (restartNTPMenuItem == null) {
        	restartNTPMenuItem = new JMenuItem();
        	restartNTPMenuItem.setText("Reconnect to Time server");
        	restartNTPMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK, true));
        	
        	restartNTPMenuItem.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			System.out.println("restartNTP menu item selected");
        			// This is the same time-server dialog as a Ctrl-click on the health panel.
        			Dialogs.showNTPDialog(jFrame);
        		}
        	});         
        }
        return restartNTPMenuItem;
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // Item: Restart UD
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem restartUDMenuItem = null;
    
    private JMenuItem getRestartUDMenuItem() {
        if (restartUDMenuItem == null) {
        	restartUDMenuItem = new JMenuItem();
        	restartUDMenuItem.setText("Reconnect to ShakeAlert server");
        	// Ctrl+Shift+R keeps this separate from Ctrl+R, which replays the last event.
        	restartUDMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK|ActionEvent.SHIFT_MASK, true));
        	
        	restartUDMenuItem.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			System.out.println("Reconnect to ShakeAlert menu item selected");
					// Only an activation with Ctrl held, with auto-login enabled and both stored
					// credentials non-empty, reconnects directly. Every other case opens the login
					// dialog.
					UserAuthGUI userAuth = UserAuthGUI.getInstance(getJFrame());

        			//Check if reconnect was requested hitting control key
        			//and if auto reconnect is enabled and username is found.
        			if (((e.getModifiers() & ActionEvent.CTRL_MASK) != 0)
        					&& EEWProperties.getAutoLogin()
        					&& (userAuth.getUsername() != null) && !userAuth.getUsername().isEmpty()
        					&& (userAuth.getPassword() != null) && ! userAuth.getPassword().isEmpty()) {
        				System.out.println("Ctrl-click on Reconnect menu item - requesting reconnect");
        				DMConnectionManager.StartConnections();
        			}
        			else {
        				userAuth.showDialog("");
        			}
        		}
        	});         
        }
        return restartUDMenuItem;
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // Item: Exit 
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem exitMenuItem = null;
    	    	    
    private JMenuItem getExitMenuItem() {
        if (exitMenuItem == null) {
        	exitMenuItem = new JMenuItem();
        	exitMenuItem.setText("Exit");
       	
        	exitMenuItem.addActionListener(new ActionListener() {    
        		public void actionPerformed(java.awt.event.ActionEvent e) {  
        			System.out.println("exit menu item selected");
        			Dialogs.showExitDialog(jFrame);
        		}
        	});    		
        }
        return exitMenuItem;
    }

	//----------------------------------------------------------------------------------------------------------------------------
	// Play Menu
	//----------------------------------------------------------------------------------------------------------------------------
    private JMenu playMenu = null;
    
    private JMenu getPlayMenu() {
        if (playMenu == null) {
        	playMenu = new JMenu("Replay");

        	// These two items are only the initial contents. The menu listener rebuilds the menu
        	// each time it is opened.
        	playMenu.add(ReplayGUI.getPlayEventMenuItem());
        	playMenu.add(getReplayMenuItem());
        	
        	playMenu.addMenuListener(new MenuListener() {   // this event gets called every time the menu is activated
  			  public void menuSelected(MenuEvent evt) {
  				  System.out.println("EEW: getPlayMenu.addMenuListener.menuSelected");
  	        	  // Removing all items and adding them back keeps the list of past events current
  	        	  // and avoids duplicates from earlier openings.
  	        	  playMenu.removeAll();
  	        	  playMenu.add(ReplayGUI.getPlayEventMenuItem());
  	        	  playMenu.add(UserEventGUI.getUserEventMenuItem());
  	        	  playMenu.add(getReplayMenuItem());
  	        	  
  	        	  // add past events from the QuakeEventManager cache to the end if any
  	        	  LinkedList<QuakeInfo> pastEvents = QuakeEventManager.getInstance().getPlayedEvents();
  	        	  // The separator appears only when there is at least one played event to list
  	        	  // under it.
  	        	  if (pastEvents.size() > 0){
  	        		  playMenu.addSeparator();
  	        	  }

  	        	  int count = 1;
  	        	  // Past events are listed in reverse list order and numbered from 1. Example: a
  	        	  // list A, B, C produces " 1: C", " 2: B", " 3: A".
  	        	  Iterator<QuakeInfo> itr = pastEvents.descendingIterator();
  	        	  while (itr.hasNext()) {
  	        		  QuakeInfo qi = (QuakeInfo) itr.next();
  	        		  playMenu.add(buildReplayMenuItem(qi,count++));
  	        	  }

  	        	  // Items added while the menu is being shown need a revalidate and repaint to lay
  	        	  // out and draw.
  	        	  playMenu.revalidate();
  	        	  playMenu.repaint();
  			  }
  			  
  			  public void menuDeselected(MenuEvent evt) {}
  			  public void menuCanceled(MenuEvent evt) {}

        	});

        }
        
 
        return playMenu;
    }
    
	//----------------------------------------------------------------------------------------------------------------------------
	// Item: Replay Last Event
	//----------------------------------------------------------------------------------------------------------------------------
    private JMenuItem replayMenuItem = null;

    private JMenuItem getReplayMenuItem() {
        if (replayMenuItem == null) {
        	replayMenuItem = new JMenuItem();
            replayMenuItem.setText("Replay Last Event");  
            replayMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK, true));

            replayMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					try
					{
						// The last played event is put back into the manager's cache before its
						// file is replayed. A NoSuchElementException from the lookup is reported
						// as "No event found".
						QuakeInfo qi = QuakeEventManager.getInstance().getLastPlayedEvent();
						QuakeEventManager.getInstance().addEventToCache(qi);

						EventFilePlayer.getInstance().play(qi.getEventFileName());	
					}
 					catch (java.util.NoSuchElementException e) { System.out.println("Error: No event found"); }
				}
			});
        }
        
        return replayMenuItem;
    }
    
	//----------------------------------------------------------------------------------------------------------------------------
	// Item: build a replay selection Menu Item from a QuakeInfo
	//----------------------------------------------------------------------------------------------------------------------------

    private JMenuItem buildReplayMenuItem(QuakeInfo qi, int count) {
        // "%2d" pads single-digit numbers with a leading space, so entries up to 99 line up.
        JMenuItem mi =  new JMenuItem(String.format("%2d: %s", count, qi.getShortDescription()));
        mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				try 
				{
					// This does the same as Replay Last Event, but for the event captured when the
					// item was built.
					QuakeEventManager.getInstance().addEventToCache(qi);
					EventFilePlayer.getInstance().play(qi.getEventFileName());
				}
				catch (NullPointerException e){ System.out.println("Error: No event found"); }
			}
        });
        
        return mi;
    }
	
	//----------------------------------------------------------------------------------------------------------------------------
	// Edit Menu
	//----------------------------------------------------------------------------------------------------------------------------
    private JMenu editMenu = null;
    
    private JMenu getEditMenu() {
        if (editMenu == null) {
        	editMenu = new JMenu();
        	editMenu.setText("Edit");
        	editMenu.add(getPreferencesMenuItem());
        	editMenu.add(getLayersPanelMenuItem());
        	
        }
        return editMenu;
    }
            
    //----------------------------------------------------------------------------------------------------------------------
    // Item: Preferences 
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem preferencesMenuItem = null; 
    
    private JMenuItem getPreferencesMenuItem() {
        if (preferencesMenuItem == null) {
        	preferencesMenuItem = new JMenuItem();
        	preferencesMenuItem.setText("Settings");
        	
        	preferencesMenuItem.addActionListener(new ActionListener() {   
        		public void actionPerformed(java.awt.event.ActionEvent e) {    
        			Settings.getInstance(jFrame).setVisible(true);
        		}
        	});

        }
        return preferencesMenuItem;
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // Item: LayersPanel 
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem layersPanelMenuItem = null; 
    
    private JMenuItem getLayersPanelMenuItem() {
        if (layersPanelMenuItem == null) {
        	layersPanelMenuItem = new JMenuItem();
        	layersPanelMenuItem.setText("Layers");

        	// mapPanel must already exist when this runs, which getJFrame guarantees by building
        	// the content pane before the menu bar. The item reuses the LayersPanel's own action
        	// listener.
        	LayersPanel lp = (LayersPanel) mapPanel.getMapComponentByType(LayersPanel.class);
        	layersPanelMenuItem.addActionListener(lp.getActionListener());
        }
        return layersPanelMenuItem;
    }
    
	//----------------------------------------------------------------------------------------------------------------------------
	// View Menu
	//----------------------------------------------------------------------------------------------------------------------------
    private JMenu viewMenu = null;
    
    private JMenu getViewMenu() {
        if (viewMenu == null) {
        	viewMenu = new JMenu();
        	viewMenu.setText("View");
        	viewMenu.add(getResetMapMenuItem());
        	viewMenu.add(getClearDisplayMenuItem());
        	viewMenu.add(getToggleFullScreenMenuItem());
        	viewMenu.add(getViewStatusMenuItem());
        	viewMenu.add(getViewLogMenuItem());
        	viewMenu.add(getLoadHistoryMenuItem());
        	viewMenu.add(getClearHistoryMenuItem());
        	viewMenu.add(getLoadExamplesMenu());
        	viewMenu.add(getClearExamplesMenuItem());
        	viewMenu.add(getViewLegendMenuItem());
        }
        
        return viewMenu;
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // Item: Reset Map
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem resetMapMenuItem = null;
    
    private JMenuItem getResetMapMenuItem() {
        if (resetMapMenuItem == null) {
        	resetMapMenuItem = new JMenuItem();
        	resetMapMenuItem.setText("Reset Map");
        	resetMapMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK, true));
        	
        	// The menu passes true, so Reset Map also returns to the configured centre and zoom.
        	resetMapMenuItem.addActionListener(event -> redrawMap(true));          
        }
        return resetMapMenuItem;
    }
    
    public void redrawMap(boolean resetLoc) {
       	InfoLayer infoLayer = InfoLayer.getInstance();
       	// The legend layer is redrawn whether or not the location is reset.
       	InfoLayer.forceRedraw();
        
    	// The centre and zoom are read from the properties at call time, so changes made in
    	// Settings take effect here.
    	if (resetLoc) {
    		// set mapcenter to starting
    		mapBean.setCenter(new LatLonPoint.Double(EEWProperties.getMapCenterLatitude(), EEWProperties.getMapCenterLongitude()));
    		mapBean.setScale(EEWProperties.getMapCenterZoom());
    	}

	    // The blind-zone graphics are refreshed even when that loader wasn't added to the map.
	    blindzonelayer.manageGraphics();
	    jFrame.repaint();
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // Item: Clear Display 
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem clearDisplayMenuItem = null;
    
    private JMenuItem getClearDisplayMenuItem() {
        if (clearDisplayMenuItem == null) {
        	clearDisplayMenuItem = new JMenuItem();
        	clearDisplayMenuItem.setText("Clear Display");
        	clearDisplayMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK, true));
        	
        	clearDisplayMenuItem.addActionListener(new ActionListener() {          	
        		public void actionPerformed(ActionEvent e) {
        			// The menu item does nothing while an event is active. Clearing is possible
        			// only at startup or after a cancel or timeout.
        			if(resetDisplay_enabled){
        				resetDisplay();
        			}
        		} 
        	});
        }
        
        return clearDisplayMenuItem;
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // Item: Toggle Full Screen 
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem toggleFullScreenMenuItem = null;
    
    private JMenuItem getToggleFullScreenMenuItem() {
        if (toggleFullScreenMenuItem == null) {
        	toggleFullScreenMenuItem = new JMenuItem();
        	toggleFullScreenMenuItem.setText("Toggle FullScreen");
        	toggleFullScreenMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK, true));
        	
        	toggleFullScreenMenuItem.addActionListener(new ActionListener() {          	
        		public void actionPerformed(ActionEvent e) {
        			// The property is flipped first and setVisibleDisplay then applies it. The
        			// window state listener sees the resulting change and sets the same value
        			// again, so the two stay consistent.
        			EEWProperties.setFullScreen(!EEWProperties.getFullScreen());
					System.out.println("Toggle FullScreen, now="+EEWProperties.getFullScreen());
        			setVisibleDisplay();
        		} 
        	});
        }
        
        return toggleFullScreenMenuItem;
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // Item: Display a status window with details 
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem viewStatusMenuItem = null;
    
    private JMenuItem getViewStatusMenuItem() {
        if (viewStatusMenuItem == null) {
        	viewStatusMenuItem = new JMenuItem();
        	viewStatusMenuItem.setText("Show Status");
        	viewStatusMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK|ActionEvent.SHIFT_MASK, true));
        	
        	viewStatusMenuItem.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			// The detail level is read at click time, as for a plain click on the health
        			// panel.
        			Dialogs.showStatusDialog(jFrame, EEWProperties.getShowDetailedStatus());
        		} 
        	});
        }
        
        return viewStatusMenuItem;
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // Item: Display a frame with the current log 
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem viewLogMenuItem = null;
    
    private JMenuItem getViewLogMenuItem() {
        if (viewLogMenuItem == null) {
        	viewLogMenuItem = new JMenuItem();
        	viewLogMenuItem.setText("Show Log");
        	
        	viewLogMenuItem.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			// logframe already exists by the time any menu can be used, because its
        			// creation task was queued before the UI build task.
        			logframe.setVisible(true);
        		} 
        	});

        }
        
        return viewLogMenuItem;
    }
    
	//------------------------------------------------------------------------------------------
	// Examples (Menu)
	//------------------------------------------------------------------------------------------
    private JMenu loadExamplesMenu = null;
    
    private JMenu getLoadExamplesMenu() {
        if (loadExamplesMenu == null) {
        	loadExamplesMenu = new JMenu();
        	loadExamplesMenu.setText("Load Examples");
        	// Each examples item passes a category name to EventHistoryLayer.startExampleLoader:
        	// Standard, Contour, Map or All.
        	loadExamplesMenu.add(getStandardExamplesMenuItem());
        	loadExamplesMenu.add(getContourExamplesMenuItem());
        	loadExamplesMenu.add(getMapExamplesMenuItem());
        	loadExamplesMenu.add(getAllExamplesMenuItem());
        }
        
        return loadExamplesMenu; 
    }
      
	//------------------------------------------------------------------------------------------
	// Standard Examples
	//------------------------------------------------------------------------------------------
    private JMenuItem standardExamplesMenuItem = null;
    
    private JMenuItem getStandardExamplesMenuItem() {
        if (standardExamplesMenuItem == null) {
        	standardExamplesMenuItem = new JMenuItem();
        	standardExamplesMenuItem.setText("Standard");
        	
        	standardExamplesMenuItem.addActionListener(new ActionListener() {   
            	public void actionPerformed(java.awt.event.ActionEvent e) {   
            		System.out.println("Loading standard examples into the History Layer");
            		EventHistoryLayer.getInstance().startExampleLoader("Standard");
            	}
            });

        }
        return standardExamplesMenuItem;
    }
    
	//------------------------------------------------------------------------------------------
	// Contour Examples
	//------------------------------------------------------------------------------------------
    private JMenuItem contourExamplesMenuItem = null;
    
    private JMenuItem getContourExamplesMenuItem() {
        if (contourExamplesMenuItem == null) {
        	contourExamplesMenuItem = new JMenuItem();
        	contourExamplesMenuItem.setText("Contour");
        	
        	contourExamplesMenuItem.addActionListener(new ActionListener() {   
            	public void actionPerformed(java.awt.event.ActionEvent e) {   
            		System.out.println("Loading contour examples into the History Layer");
            		EventHistoryLayer.getInstance().startExampleLoader("Contour");
            	}
            });

        }
        return contourExamplesMenuItem;
    }

	//------------------------------------------------------------------------------------------
	// Map Examples
	//------------------------------------------------------------------------------------------
    private JMenuItem mapExamplesMenuItem = null;
    
    private JMenuItem getMapExamplesMenuItem() {
        if (mapExamplesMenuItem == null) {
          	mapExamplesMenuItem = new JMenuItem();
           	mapExamplesMenuItem.setText("Map");
           	
           	mapExamplesMenuItem.addActionListener(new ActionListener() {   
            	public void actionPerformed(java.awt.event.ActionEvent e) {   
            		System.out.println("Loading map examples into the History Layer");
            		EventHistoryLayer.getInstance().startExampleLoader("Map");
            	}
            });

        }
        
        return mapExamplesMenuItem;
    }
    
	//------------------------------------------------------------------------------------------
	// All Examples
	//------------------------------------------------------------------------------------------
    private JMenuItem allExamplesMenuItem = null;
    
    private JMenuItem getAllExamplesMenuItem() {
        if (allExamplesMenuItem == null) {
           	allExamplesMenuItem = new JMenuItem();
           	allExamplesMenuItem.setText("All");
           	
           	allExamplesMenuItem.addActionListener(new ActionListener() {   
            	public void actionPerformed(java.awt.event.ActionEvent e) {   
            		System.out.println("Loading all examples into the History Layer");
            		EventHistoryLayer.getInstance().startExampleLoader("All");
            	}
            });

        }
        return allExamplesMenuItem;
    }
    
	//------------------------------------------------------------------------------------------
	// load the history files
	//------------------------------------------------------------------------------------------
    private JMenuItem loadHistoryMenuItem = null;
    
    private JMenuItem getLoadHistoryMenuItem() {
        if (loadHistoryMenuItem == null) {
    		loadHistoryMenuItem = new JMenuItem();
    		loadHistoryMenuItem.setText("Load Recent History");
    		
    		loadHistoryMenuItem.addActionListener(new ActionListener() {   
            	public void actionPerformed(java.awt.event.ActionEvent e) {    
            		System.out.println("Loading history files into the History Layer");
            		// This starts the same loader that main starts at startup when
            		// LoadRecentHistory is set.
            		EventHistoryLayer.getInstance().startHistoryLoader();
            	}
            });
        }
        return loadHistoryMenuItem;
    }
    
	//------------------------------------------------------------------------------------------
	// Clear Examples
	//------------------------------------------------------------------------------------------	
    private JMenuItem clearExamplesMenuItem = null;
    
    private JMenuItem getClearExamplesMenuItem() {
        if (clearExamplesMenuItem == null) {
        	
        	clearExamplesMenuItem = new JMenuItem();
        	clearExamplesMenuItem.setText("Clear Examples");
        	
        	clearExamplesMenuItem.addActionListener(new ActionListener() {          	
        		public void actionPerformed(ActionEvent e) {         		
        			System.out.println("Clearing examples from the History Layer");
        			// Examples are cleared through the quake event manager, not through the
        			// history layer directly.
        			QuakeEventManager.getInstance().clearAllExamples();
        		}
        	});
        }
        
        return clearExamplesMenuItem; 
    }  
    
	//------------------------------------------------------------------------------------------
	// clear history
	//------------------------------------------------------------------------------------------	
    private JMenuItem clearHistoryMenuItem = null;
    
    private JMenuItem getClearHistoryMenuItem() {
        if (clearHistoryMenuItem == null) {
        	clearHistoryMenuItem = new JMenuItem();
        	clearHistoryMenuItem.setText("Clear Recent History");  
        	
        	clearHistoryMenuItem.addActionListener(new ActionListener() {          	
        		public void actionPerformed(ActionEvent e) {         		
        			System.out.println("Clearing history from the History Layer");
        			QuakeEventManager.getInstance().clearHistory(0);
        		}
        	});
                   
        }
        
        return clearHistoryMenuItem;
    }

	//----------------------------------------------------------------------------------------------------------------------------
	// Help Menu
	//----------------------------------------------------------------------------------------------------------------------------
    private JMenu helpMenu = null;
    
    private JMenu getHelpMenu() {
        if (helpMenu == null) {
        	helpMenu = new JMenu();
        	helpMenu.setText("Help");
        	helpMenu.add(getReadmeMenuItem());
        	helpMenu.add(getChangesMenuItem());

			helpMenu.add(getUserGuideMenuItem());
			helpMenu.add(getELAMenuItem());
			helpMenu.add(getCheckUpdatesMenuItem());
        }
        
        return helpMenu;
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // Item: Display Legend 
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem viewLegendMenuItem = null;
    
    private JMenuItem getViewLegendMenuItem() {
        if (viewLegendMenuItem == null) {
        	viewLegendMenuItem = new JMenuItem();
        	viewLegendMenuItem.setText("Show Legend");
        	
        	viewLegendMenuItem.addActionListener(new ActionListener() {          	
        		public void actionPerformed(ActionEvent e) {
    				LegendPanel.showLegend(jFrame, Version.PROGRAM_VERSION);
        		} 
        	});
        	          
        }

        return viewLegendMenuItem;
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // Item: About 
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem aboutMenuItem = null;  
    
    private JMenuItem getAboutMenuItem() {
        if (aboutMenuItem == null) {
        	aboutMenuItem = new JMenuItem();
        	aboutMenuItem.setText("About EEWDisplay");
        	aboutMenuItem.addActionListener(new ActionListener() {          	
        		public void actionPerformed(ActionEvent e) {    
        			Dialogs.showAboutDialog(jFrame);
        		}
        		});
        }
        
        return aboutMenuItem;
    }
    
    //----------------------------------------------------------------------------------------------------------------------
    // Item: Readme
	//----------------------------------------------------------------------------------------------------------------------
    private JMenuItem readmeMenuItem = null; 
    
    private JMenuItem getReadmeMenuItem() {
        if (readmeMenuItem == null) {
        	readmeMenuItem = new JMenuItem();
        	readmeMenuItem.setText("Readme");
        	
        	readmeMenuItem.addActionListener(new ActionListener() {          	
        		public void actionPerformed(ActionEvent e) {
        			Dialogs.showReadmeDialog(jFrame);       
        		}
        	});  
        }
        
        return readmeMenuItem;
    }

	//----------------------------------------------------------------------------------------------------------------------------
	// Item: Changes
	//----------------------------------------------------------------------------------------------------------------------------
    private JMenuItem changesMenuItem = null;
    
    private JMenuItem getChangesMenuItem() {
        if (changesMenuItem == null) {
        	changesMenuItem = new JMenuItem();
        	changesMenuItem.setText("Changes");
        	
        	changesMenuItem.addActionListener(new ActionListener() {          	
        		public void actionPerformed(ActionEvent e) {    
        			Dialogs.showChangesDialog(jFrame);          
        		}
        	});
        }
        
        return changesMenuItem;
    }

	//----------------------------------------------------------------------------------------------------------------------------
	// Item: User Guide
	//----------------------------------------------------------------------------------------------------------------------------
	private JMenuItem userGuideMenuItem = null;
	
	private JMenuItem getUserGuideMenuItem() {
		if (userGuideMenuItem == null) {
			userGuideMenuItem = new JMenuItem();
			userGuideMenuItem.setText("User Guide");
			
			userGuideMenuItem.addActionListener(new ActionListener() {          	
				public void actionPerformed(ActionEvent e) {
					// The latest documents are fetched before the guide is shown, so the dialog
					// shows the current copy.
					Documents.getLatestDocs();
					Dialogs.showUserGuideDialog(jFrame);
				}
			});
		}
		
		return userGuideMenuItem;
	}
	//----------------------------------------------------------------------------------------------------------------------------
	// Item: ELA
	//----------------------------------------------------------------------------------------------------------------------------
	private JMenuItem elaMenuItem = null;

	private JMenuItem getELAMenuItem() {
		if (elaMenuItem == null) {
			elaMenuItem = new JMenuItem();
			elaMenuItem.setText("Evaluation License Agreement");
			
			elaMenuItem.addActionListener(new ActionListener() {          	
				public void actionPerformed(ActionEvent e) {    
					System.out.println(elaMenuItem.getText() + " menu item clicked");
					// The documents are refreshed before the license dialog opens. The dialog is
					// the same one main shows at startup.
					Documents.getLatestDocs();
					Dialogs.showELAOKDialog(jFrame);
				}
			});
		}

		return elaMenuItem;
	}
	
	//----------------------------------------------------------------------------------------------------------------------------
	// Item: CheckForUpdates
	//----------------------------------------------------------------------------------------------------------------------------
	private JMenuItem checkUpdatesMenuItem = null;

	private JMenuItem getCheckUpdatesMenuItem() {
		if (checkUpdatesMenuItem == null) {
			checkUpdatesMenuItem = new JMenuItem();
			checkUpdatesMenuItem.setText("Check for Updates");
			
			checkUpdatesMenuItem.addActionListener(new ActionListener() {          	
				public void actionPerformed(ActionEvent e) {   
					String localdate = "";
					int i = 0;
					System.out.println("Check for updates menu item clicked");
					// The documents are refreshed first, because isUpdateAvailable works from
					// them. The dialog opens in either case, told whether an update exists.
					Documents.getLatestDocs();
					boolean upAvail = Documents.isUpdateAvailable();
					Dialogs.showSoftwareUpdateDialog(jFrame, upAvail);
				}
			});
		}
		
		return checkUpdatesMenuItem;
	}
    
	//----------------------------------------------------------------------------------------------------------------------
	// Miscellaneous	
	//----------------------------------------------------------------------------------------------------------------------

	/**
	 * Determine if the user has viewed the ELA
	 * @return true if the ELA has been viewed before, false otherwise
	 */
	private boolean isElaViewed(){
		// The result is true only when the license property is non-empty and parses with the dt
		// pattern. An empty value or a parse error gives false.
		boolean ret = false;
		String date = EEWProperties.getELA();
		Date asDate = null;
		if (!date.equals("")) {
			try {
			    asDate = dt.parse(date);
				ret = true;
			}
			catch (ParseException ex) {
			    System.out.println("parser error "+ex.getMessage());
			    asDate = null;
			}
		}
		return(ret);
	}
	/**
	 * set the flag whether the ELA has been accepted
	 * @param flag true if the ELA has been accepted, false otherwise
	 */
	public void setELAFlag(boolean flag){
		// This releases main's wait loop when set to true.
		elaFlag = flag;
	}
    
    public void shutdown(boolean saveState) {
    	// Layer visibility, geometry and properties are saved only when the caller asks. The
    	// shutdown is logged before the process exits with status 0.
    	if (saveState){
    		saveState();
    	}
    	writeLog("Shutting down "+ Version.PROGRAM_VERSION);
        System.exit(0);
    }
     
    public int getFontWidth(int charCount)
    {
    	// The width of 'X' in the frame's font is multiplied by the character count. Example: an
    	// 8-pixel 'X' and 10 characters give 80 pixels. jFrame must already exist.
    	return jFrame.getFontMetrics(jFrame.getFont()).charWidth('X')*charCount;
    }
    public int getFontHeight()
    {
    	// This returns the full line height of the frame's font. Like getFontWidth, it needs
    	// jFrame to exist.
    	return jFrame.getFontMetrics(jFrame.getFont()).getHeight();
    }

    private void applyMacOSInputMapPatch() {
		// On macOS, map cmd-X, cmd-C and cmd-V to cut, copy and paste in the text components

		String osv = System.getProperty("os.name").toLowerCase();
		// On any OS whose name doesn't contain "mac", the input maps are left alone.
		if (!osv.contains("mac")) {
			return;
		}

		// Meta (Command) with X, C and V is bound to the standard text actions in the four text
		// component kinds. The maps come from the current look and feel, so this must run after it
		// has been set.
		InputMap imTextField = (InputMap)UIManager.get("TextField.focusInputMap");
		imTextField.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK), "cut-to-clipboard");
		imTextField.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK), "copy-to-clipboard");
		imTextField.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK), "paste-from-clipboard");

		InputMap imTextPane = (InputMap)UIManager.get("TextPane.focusInputMap");
		imTextPane.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK), "cut-to-clipboard");
		imTextPane.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK), "copy-to-clipboard");
		imTextPane.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK), "paste-from-clipboard");

		InputMap imTextArea = (InputMap)UIManager.get("TextArea.focusInputMap");
		imTextArea.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK), "cut-to-clipboard");
		imTextArea.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK), "copy-to-clipboard");
		imTextArea.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK), "paste-from-clipboard");

		InputMap imPasswordField = (InputMap)UIManager.get("PasswordField.focusInputMap");
		imPasswordField.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK), "cut-to-clipboard");
		imPasswordField.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK), "copy-to-clipboard");
		imPasswordField.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK), "paste-from-clipboard");

	}
    
    // Recursively disable the "new folder" button of a file chooser
    public static void disableNewFolderButton(Container c) {
        // Only direct children are looked at on each level. A JButton is never searched further,
        // while any other container is searched recursively.
        int len = c.getComponentCount();
        for (int i = 0; i < len; i++) {
          Component comp = c.getComponent(i);
          if (comp instanceof JButton) {
            JButton b = (JButton) comp;
            Icon icon = b.getIcon();
            // The button is recognised by its icon, which must be the very same object as the look
            // and feel's new-folder icon, not an equal copy.
            if (icon != null && icon == UIManager.getIcon("FileChooser.newFolderIcon") ) {
              b.setEnabled(false);
            }
          } else if (comp instanceof Container) {
            disableNewFolderButton((Container) comp);
          }
        }
    }
    
    /**
     * This returns true only on an OS whose name contains "linux" and where gnome-shell reports a
     * major version whose last digit before the first dot is 3. Any error, timeout or missing
     * command gives false.
     */
    private boolean isGnomeShell3() {
    	
    	//Check if Linux
        String osv = System.getProperty("os.name").toLowerCase();
        if (!osv.contains("linux")) {
        	//Not Linux
        	return false;
        }
        
        // Getting the version
        String command = "gnome-shell --version";
        try {
            Process process = Runtime.getRuntime().exec(command);
            // If the process hasn't exited within ten seconds, exitValue throws
            // IllegalThreadStateException, and the catch below turns that into false.
            process.waitFor(10, TimeUnit.SECONDS);

            // Was unable to run command successfully
            if (process.exitValue() != 0) {
				return false;
			}
			
            BufferedReader buffer = new BufferedReader(
                new InputStreamReader(process.getInputStream()));
            
            // Only the first line of output is read. If there is none, readLine returns null and
            // the resulting exception gives false.
            String line = buffer.readLine();
            buffer.close();
            
            line.contains("gnome shell");
            // The character just before the first '.' must be '3'. Example: "Shell 3.1" passes,
            // "Shell 4.1" fails, and a line without a dot fails.
            if (line.length() > 0 && line.indexOf('.') > 0
			&& line.charAt(line.indexOf('.')-1) == '3') {
				return true;
			}

		} catch(Exception e) {
			return false;
		}
		return false;
	}
}
