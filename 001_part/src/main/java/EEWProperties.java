import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeSet;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

/**
 * Static holder for the application settings, one set per JVM. load reads a properties file over
 * built-in defaults and sets each field through its validating setter, replacing rejected values
 * with the default. save writes the fields back to the same file.
 */
public class EEWProperties {
	public static final String DEFAULT_PROPERTY_FILENAME = "app.properties";
	static String rcsid = "$Id:EEWProperties.java 3004 2019-02-25 00:00:00Z devuser $";

	// Local variables for storing properties
	protected static String appDir;
	protected static String ntpServer;
	protected static boolean ntpLocal;
	protected static String serverName;
	protected static String testServerName;
	protected static boolean randomizeConnections;
	protected static int serverPort;
	protected static String alertTopic;
	protected static String healthTopic;
	protected static int maxServerWarning;
	protected static String intensityMethod;
	protected static float userLat;
	protected static float userLon;
	/**
	 * -1 marks the site class as unset; getVSSiteCondition replaces it with a lookup on first
	 * read.
	 */
	protected static int VS = -1;
	protected static float minMag;
	protected static float minIntensity;
	protected static boolean isMaxWindow;
	protected static boolean fullScreen;
	protected static boolean autoLogin;
	protected static boolean autoVS;
	protected static boolean showMenuBar;
	protected static boolean showIntensityGradient;
	protected static int warningDisplayTime;
	protected static int animationUpdateInterval;
	protected static boolean checkForUpdates;
	protected static float centerLatitude;
	protected static float centerLongitude;
	protected static int centerZoom;
	protected static String trustStoreFilePath;
	protected static String trustStorePasswordEncrypted;
	protected static boolean loadRecentHistory;
	protected static boolean audioAlertTones;
	protected static boolean audioVerbalCountdown;
	protected static boolean audioCustomAnnouncement;
	protected static boolean audioMuteAtStartup;
	protected static boolean audioTestAtStartup;
	protected static String stdoutLog;
	protected static String programLog;
	protected static String userEventFile;
	protected static String authProperties;
	protected static String openmapProperties;
	protected static String audioProperties;
	protected static String defaultAudioProperties;
	protected static String citiesFile;
	protected static int VS30Filter;
	protected static String ntpProperties;
	protected static String replayDir;
	protected static String historyDir;
	protected static String examplesDir;
	protected static float minAudioMag;
	protected static float minAudioIntensity;
	protected static float minAudioDistance;
	protected static boolean showIntensityMap;
	protected static int maxIntensityFont;
	protected static String buttonList;
	protected static boolean showBlindZone;
	protected static boolean showAudioFilter;
	protected static int showLocationMenu;
	protected static boolean showPresets;
	protected static boolean showDetailedStatus;
	protected static String uriProtocol;
	protected static String uriOptions;
	protected static String transportProtocol;
	protected static String TransportOptions;
	protected static String urlExtra;
	protected static String ela;
	protected static float hdpiFontSizeMultiplier;
	protected static String layersEnabled;
	protected static String geometry;
	protected static String mapRenderPolicy;
	protected static boolean mapDoubleBuffered;
	protected static float infoBoxOffsetMultiplier;
	/**
	 * Held in radians, while the file and setInfoBoxOffset use degrees.
	 */
	protected static float infoBoxOffsetAngle;
	protected static float mapGridSize;
	protected static int intensityAlphaContour;
	protected static int intensityAlphaMap;
	protected static int maxReplayCount;
	protected static int maxEventAgeDays;
	protected static int maxEventCount;
	
	/**
	 * CustomProperties class overrides the Properties class with 
	 * a store method that writes the properties as ISO-8859-1 encoded text data
	 * in the order given by keys().
	 */
	public class CustomProperties extends Properties {
		private static final long serialVersionUID = 1L;

		/**
		 * Overrides the Properties class store method 
		 * to output properties in Latin-1 ISO-8859-1 encoding, escaping only backslashes in values.
		 * Keys containing "Id" are written with a ':' separator, all others with '='.
		 */
		@Override
		public void store(OutputStream out, String comments) throws IOException {
		    // "8859_1" names ISO-8859-1, the encoding Properties.load(InputStream) reads, so the
		    // file round-trips. The writer replaces characters outside Latin-1 with '?'.
		    BufferedWriter ps = new BufferedWriter(new OutputStreamWriter(out, "8859_1"));
		    // Both header lines start with '#', so load reads them back as comments. save passes
		    // the build version as the comment text.
		    ps.write("# " + comments);
		    ps.newLine();
		    ps.write("# " + new Date().toString());
		    ps.newLine();
		    synchronized(this) {
		    	// In save, keys() is overridden to enumerate a sorted copy, so the file comes out
		    	// in key order, and this lock matches that synchronized override. The casts assume
		    	// every key and value is a String, which holds for entries made by setProperty and
		    	// load.
		    	for (Enumeration i= keys(); i.hasMoreElements();) {
		    	    String key   = (String)i.nextElement();
		    	    String value = (String)get(key);
		    	    String separator = ":";
		    	    // A case-sensitive substring test anywhere in the key.
		    	    if (!key.contains("Id")) {
		    	    	separator = "=";
		    	    }
		    	    // Keys are written raw and values have only their backslashes escaped, not the
		    	    // full escaping Properties.store applies. A value containing a line break or
		    	    // leading whitespace therefore reads back differently on the next load.
		    	    // Properties.load accepts both ':' and '=' as separators.
		    	    ps.write(key + separator + value.replace("\\", "\\\\"));
		    	    ps.newLine();
		    	}
		    }
		    ps.flush();
		}

	}

	// True once a properties file has been loaded
	protected static boolean isLoaded = false;
	
	// Java properties object, serves as a key value store
	private static Properties prop = null;
	
	// Filename of the property file to read and where to save it
	protected static String propfile = DEFAULT_PROPERTY_FILENAME;
	
	// Cached variable that indicates if user lat and lon are in southern California
	public static boolean isHomeInSoCal = true;
	
	// Hashmap containing all required properties
	private static HashMap<String, String> reqdProp = new HashMap<String, String>(40);

	// Hashmap containing all optional property names [Name, default]
	private static HashMap<String, String> optionalProp = new HashMap<String, String>(40);

	// Encryptor for the stored encrypted values
	private static StandardPBEStringEncryptor encryptor = null;
	private static String encryptpass = null;

	/**
	 * Load the default property file
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public static void load() throws FileNotFoundException, IOException 
	{
		// Load the default property file
		load(DEFAULT_PROPERTY_FILENAME);
		
	}
	
	/**
	 * Initializes properties using loaded file. 
	 * Class properties must match the names in the input application properties file.
	 * 
	 * @param propfile filename of the property file to default to when loaded
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void load(String propfile) throws FileNotFoundException, IOException
	{		
		// The encryption password joins the build version, the OS user name and the ELA version.
		// Any value encrypted under one build, account or ELA version cannot be decrypted once any
		// of the three changes. The encryptor exists only after this point, so setELA, getELA,
		// setTrustStorePassword and getTrustStorePassword all need load to have run first.
		encryptpass = Version.BUILD_VERSION + System.getProperty("user.name") + Documents.getElaVersion();
		encryptor = new StandardPBEStringEncryptor();
		encryptor.setPassword(encryptpass);
		
		// Fill the required properties hashmap with default values
		reqdProp.put("AppDir", ".");
		reqdProp.put("AttenuationRelation", "CUA");
		reqdProp.put("AutoLogin", "no");
		reqdProp.put("AutoVS", "yes");
		reqdProp.put("AlertTopic","eew.sys.dm.data");
		reqdProp.put("HealthTopic","eew.sys.ha.data");
		reqdProp.put("MaxWindow", "no");
		reqdProp.put("MinIntensity", "1.0");
		reqdProp.put("MinMagnitude", "1.0");
		reqdProp.put("NTPServer", "us.pool.ntp.org");
		reqdProp.put("NTPLocal", "no");
		reqdProp.put("ServerName", "alert.server.example");
		reqdProp.put("ServerPort", "61617");
		reqdProp.put("MaxServerWarning", "60");
		reqdProp.put("ShowIntensityGradient", "no");
		reqdProp.put("ShowMenuBar", "yes");
		reqdProp.put("UserLat", "40.139");
		reqdProp.put("UserLon", "-125.126");
		reqdProp.put("CenterLat", "40.139");
		reqdProp.put("CenterLon", "-125.126");
		reqdProp.put("CenterZoom", "6000000");
		reqdProp.put("VSSiteCondition", "0");
		reqdProp.put("WarningDisplayTime", "60");
		reqdProp.put("AnimationUpdateInterval", "300");
		reqdProp.put("CheckForUpdates", "yes");
		reqdProp.put("ShowDetailedStatus", "no");
		reqdProp.put("LayersEnabled", "");
		reqdProp.put("TrustStoreFilePath", "");
		reqdProp.put("TrustStorePassword", "");
		reqdProp.put("MapRenderPolicy", "normal");
		reqdProp.put("MapDoubleBuffered", "no");
		reqdProp.put("LoadRecentHistory", "no");
		reqdProp.put("AudioAlertTones", "yes");
		reqdProp.put("AudioVerbalCountdown", "yes");
		reqdProp.put("AudioCustomAnnouncement", "yes");

		// Pick a default font multiplier from the screen size
		Dimension Smin = new Dimension(640,480);
		Dimension S1080= new Dimension(1920,1080);
		Dimension S1440= new Dimension(2560,1440);
		Dimension S2160= new Dimension(3840,2160);

		// In a headless JVM getScreenSize throws HeadlessException, so load needs a graphics
		// environment.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		if (screenSize == null) {
			reqdProp.put("HdpiFontSizeMultiplier", "1.0");
		}
		else if (screenSize.width > Smin.width && screenSize.height > Smin.height) {
			if (screenSize.width < S1440.width && screenSize.height < S1440.height) {
				reqdProp.put("HdpiFontSizeMultiplier", "1.0");
			}
			else {
				reqdProp.put("HdpiFontSizeMultiplier", "1.5");
			}
		}
		else {
			reqdProp.put("HdpiFontSizeMultiplier", "0.50");
		}

		// Fill the optional properties hashmap with default values
		optionalProp.put("MinAudioMagnitude", "0");
		optionalProp.put("MinAudioIntensity", "0");
		optionalProp.put("MinAudioDistance", "0");
		optionalProp.put("ShowIntensityMap", "no");
		optionalProp.put("ButtonList", "power status settings play glue cancel acknowledge silence mute");
		optionalProp.put("ShowBlindZone", "yes");
		optionalProp.put("ShowAudioFilter", "no");
		optionalProp.put("ShowLocationMenu", "1");
		optionalProp.put("ShowPresets", "yes");
		optionalProp.put("RandomizeConnections", "yes");
		optionalProp.put("UriProtocol", "");
		optionalProp.put("UriOptions", "");
		optionalProp.put("TransportProtocol", "");
		optionalProp.put("TransportOptions", "");
		optionalProp.put("UrlExtra", "");
		optionalProp.put("MaxIntensityFont", "150");
		optionalProp.put("ReplayDir", "replay_data");
		optionalProp.put("ExamplesDir", "replay_data/examples");
		optionalProp.put("FullScreen", "no");
		optionalProp.put("HistoryDir", "replay_data/history");
		optionalProp.put("StdoutLog", "stdout.log");
		optionalProp.put("UserEventFile","replay_data/test_event.xml");
		optionalProp.put("ProgramLog", "eewdisplay.log");
		optionalProp.put("AuthProperties","auth.properties");
		optionalProp.put("NTPProperties","ntp.conf");
		optionalProp.put("AlternateNTPServer","ntp.server.example");
		optionalProp.put("OpenmapProperties","openmap.properties");
		optionalProp.put("AudioProperties","");
		optionalProp.put("DefaultAudioProperties","data/audio/audio.properties");
		optionalProp.put("CitiesFile","data/CAcities.txt,data/NWcities.txt");
		optionalProp.put("VS30Filter","1");
		optionalProp.put("ELA", "");
		optionalProp.put("Geometry", "");
		optionalProp.put("LayersEnabled", "Event_Info,Event_Waves,Legends,Towns,Rupture_Location,Event_History,Typical_Blind_Zone,Intensity_Contour,Intensity_Map,WC_roads,WC_states");
		optionalProp.put("TestServerName", "test-server.example");
		optionalProp.put("AlertTopicStandard","eew.sys.dm.data");
		optionalProp.put("AlertTopicContour","eew.sys.gm-contour.data");
		optionalProp.put("AlertTopicMap","eew.sys.gm-map.data");
		optionalProp.put("InfoBoxOffsetMultiplier","0.25");
		optionalProp.put("InfoBoxOffsetAngle", "270.0");
		optionalProp.put("MapGridSize", "0.2");
		optionalProp.put("IntensityAlpha.Contour", "100");
		optionalProp.put("IntensityAlpha.Map", "100");
		optionalProp.put("MaxReplayCount", "20");
		optionalProp.put("MaxEventAgeDays", "14");
		optionalProp.put("MaxEventCount", "30");

		// Fill string with all default properties
		String defaults = "";
		// Both maps are static and are refilled on every load. Each put overwrites, so reloading
		// adds no entries, and only the screen-based font default can change between loads.
		String line_sep = System.getProperty("line.separator");
		for (String key : reqdProp.keySet()) {
			defaults += key+"="+reqdProp.get(key)+line_sep;
		}
		for (String key : optionalProp.keySet()) {
			defaults += key+"="+optionalProp.get(key)+line_sep;
		}

		// Load defaults into property object
		Properties defp = new Properties();
		// Properties.load keeps the last line for a repeated key, and the optional entries are
		// appended after the required ones. So LayersEnabled, which is in both maps, gets the
		// optional layer list as its fallback here, while getDefaultProperty and the LayersEnabled
		// catch below read reqdProp first and get the empty string. The defaults go through
		// properties parsing and through getBytes in the platform charset, so a default must be
		// plain ASCII without backslashes or line breaks to arrive unchanged.
		defp.load(new ByteArrayInputStream(defaults.getBytes()));
		
		// Save name of input property file used for saving later
		EEWProperties.propfile = propfile;
		
		// Next load up the new set of properties from given properties file, overriding defaults
		isLoaded = false;
		// Values missing from the file fall back to defp through getProperty, but containsKey and
		// putAll only see keys actually read from the file. save relies on that split to tell
		// which optional keys the user's file contained.
		prop = new Properties(defp);
		String out = ""; // Accumulate a string of errors to throw
		// A missing or unreadable file is not fatal. Its message is queued and every field takes
		// its value from defp.
		try {
			prop.load(new FileInputStream(EEWProperties.propfile));
		} catch (Exception e) {
			out = e.getMessage()+". Using default values" + line_sep;
		}

		// The catch blocks read these names after the try, so each try assigns its key before
		// calling the setter that may throw.
		String key = "", key1 = "", key2 = "", key3 = "";
		try {
			key = "AppDir";
			setAppDir(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			// Each rejected value is reported together with its default, and then the setter runs
			// again with the default. That default must itself pass validation, or the exception
			// escapes load.
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setAppDir(reqdProp.get(key));
		}
		try {
			key = "NTPServer";
			setNTPServer(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setNTPServer(reqdProp.get(key));
		}
		try {
			key = "ServerName";
			setServerName(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setServerName(reqdProp.get(key));
		}
		try {
			key = "TestServerName";
			setTestServerName(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			// Optional keys such as this one fall back to optionalProp rather than reqdProp.
			setTestServerName(optionalProp.get(key));
		}
		try {
			key = "ServerPort";
			setServerPort(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setServerPort(reqdProp.get(key));
		}
		try {
			key = "MaxServerWarning";
			setMaxServerWarning(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setMaxServerWarning(reqdProp.get(key));
		}
		try {
			key = "AlertTopic";
			setAlertTopic(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setAlertTopic(reqdProp.get(key));
		}
		setHealthTopic(prop.getProperty("HealthTopic"));
		setIntensityMethod(prop.getProperty("AttenuationRelation"));
		try {
			key = "UserLat";
			key2 = "UserLon";
			setUserLocation(prop.getProperty(key), prop.getProperty(key2));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original values for Latitude: " + prop.getProperty(key) + " and Longitude: " + prop.getProperty(key2) +
					". Using default values: " + reqdProp.get(key) + "," + reqdProp.get(key2) + "," + reqdProp.get(key3) + "\n";
			setUserLocation(reqdProp.get(key), reqdProp.get(key2));
		}
		try {
			key = "CenterLat";
			key2 = "CenterLon";
			key3 = "CenterZoom";
			setMapCenter(prop.getProperty(key), prop.getProperty(key2), prop.getProperty(key3));
		} catch (IllegalArgumentException e) {
			out += e.getMessage() + " Original values for Map Center Latitude: " + prop.getProperty(key)
					+ " and Map Center Longitude: " + prop.getProperty(key2) + 
					". Using default values: " + reqdProp.get(key) + "," + reqdProp.get(key2) + "," + reqdProp.get(key3) + "\n";
			setMapCenter(reqdProp.get(key), reqdProp.get(key2), reqdProp.get(key3));
		}
		try {
			key = "VS30Filter";
			setVS30Filter(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setVS30Filter(optionalProp.get(key));
		}
		// This must run after setUserLocation, because a site condition of 0 triggers a lookup
		// from userLat and userLon.
		try {
			key = "VSSiteCondition";
			setVSSiteCondition(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setVSSiteCondition(reqdProp.get(key));
		}
		try {
			key = "MinMagnitude";
			setMinMagnitude(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setMinMagnitude(reqdProp.get(key));
		}
		try {
			key = "MinIntensity";
			setMinIntensity(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setMinIntensity(reqdProp.get(key));
		}
		try {
			key = "MaxWindow";
			setMaxWindow(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setMaxWindow(reqdProp.get(key));
		}
		setNTPLocal(prop.getProperty("NTPLocal"));
		setShowMenuBar(prop.getProperty("ShowMenuBar"));
		setShowIntensityGradient(prop.getProperty("ShowIntensityGradient"));
		setAutoLogin(prop.getProperty("AutoLogin"));
		setAutoVS(prop.getProperty("AutoVS"));
		setLoadRecentHistory(prop.getProperty("LoadRecentHistory"));
		setAudioAlertTones(prop.getProperty("AudioAlertTones"));
		setAudioVerbalCountdown(prop.getProperty("AudioVerbalCountdown"));
		setAudioCustomAnnouncement(prop.getProperty("AudioCustomAnnouncement"));
		// These two keys have no default in either map, so getProperty returns null when the file
		// lacks them and the fields keep their previous values. save writes them back only when
		// they are present, for the same reason.
		if (prop.getProperty("AudioMuteAtStartup") != null) {
			setAudioMuteAtStartup(prop.getProperty("AudioMuteAtStartup"));
		}
		if (prop.getProperty("AudioTestAtStartup") != null) {
			setAudioTestAtStartup(prop.getProperty("AudioTestAtStartup"));
		}
		try {
			key = "WarningDisplayTime";
			setWarningDisplayTime(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setWarningDisplayTime(reqdProp.get(key));
		}
		try {
			key = "AnimationUpdateInterval";
			setAnimationUpdateInterval(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setAnimationUpdateInterval(reqdProp.get(key));
		}
		setCheckForUpdates(prop.getProperty("CheckForUpdates"));
		try {
			key = "HdpiFontSizeMultiplier";
			setHdpiFontSizeMultiplier(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setHdpiFontSizeMultiplier(reqdProp.get(key));
		}
		try {
			key = "LayersEnabled";
			setLayersEnabled(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setLayersEnabled(reqdProp.get(key));
		}
		try {
			key = "TrustStoreFilePath";
			setTrustStoreFilePath(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setTrustStoreFilePath(reqdProp.get(key));
		}
		try {
			key = "TrustStorePassword";
			// The file holds the encrypted password. It is stored exactly as read and is only
			// decrypted in getTrustStorePassword.
			trustStorePasswordEncrypted = prop.getProperty(key);
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			trustStorePasswordEncrypted = reqdProp.get(key);
		}
		try {
			key = "MapDoubleBuffered";
			setMapDoubleBuffered(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setMapDoubleBuffered(reqdProp.get(key));
		}
		try {
			key = "MapRenderPolicy";
			setMapRenderPolicy(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + reqdProp.get(key) + line_sep;
			setMapRenderPolicy(reqdProp.get(key));
		}
		try {
			key = "StdoutLog";
			setStdoutLog(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setStdoutLog(optionalProp.get(key));
		}
		try {
			key = "ProgramLog";
			setProgramLog(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setProgramLog(optionalProp.get(key));
		}
		try {
			key = "UserEventFile";
			setUserEventFile(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setUserEventFile(optionalProp.get(key));
		}
		try {
			key = "AuthProperties";
			setAuthProperties(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setAuthProperties(optionalProp.get(key));
		}
		try {
			key = "NTPProperties";
			setNTPProperties(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setNTPProperties(optionalProp.get(key));
		}
		try {
			key = "OpenmapProperties";
			setOpenmapProperties(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setOpenmapProperties(optionalProp.get(key));
		}
		try {
			key = "AudioProperties";
			setAudioProperties(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setAudioProperties(optionalProp.get(key));
		}
		try {
			key = "DefaultAudioProperties";
			setDefaultAudioProperties(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setDefaultAudioProperties(optionalProp.get(key));
		}
		try {
			key = "CitiesFile";
			setCitiesFile(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setCitiesFile(optionalProp.get(key));
		}
		try {
			key = "ReplayDir";
			setReplayDir(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setReplayDir(optionalProp.get(key));
		}
		try {
			key = "HistoryDir";
			setHistoryDir(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setHistoryDir(optionalProp.get(key));
		}
		try {
			key = "ExamplesDir";
			setExamplesDir(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setExamplesDir(optionalProp.get(key));
		}
		try {
			key = "MinAudioMagnitude";
			setMinAudioMagnitude(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setMinAudioMagnitude(optionalProp.get(key));
		}
		try {
			key = "MinAudioIntensity";
			setMinAudioIntensity(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setMinAudioIntensity(optionalProp.get(key));
		}
		try {
			key = "MinAudioDistance";
			setMinAudioDistance(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setMinAudioDistance(optionalProp.get(key));
		}
		try {
			key = "MaxIntensityFont";
			setMaxIntensityFont(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setMaxIntensityFont(optionalProp.get(key));
		}
		try {
			key = "FullScreen";
			setFullScreen(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setFullScreen(optionalProp.get(key));
		}
		try {
			key = "Geometry";
			setGeometry(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setGeometry(optionalProp.get(key));
		}
		try {
			key1 = "InfoBoxOffsetMultiplier";
			key2 = "InfoBoxOffsetAngle";
			// Float.parseFloat throws NumberFormatException, which is a subclass of
			// IllegalArgumentException, so a non-numeric multiplier or angle lands in this catch.
			setInfoBoxOffset(Float.parseFloat(prop.getProperty(key1)), Float.parseFloat(prop.getProperty(key2)));
		} catch (IllegalArgumentException e) {
			out += e.getMessage() + " Original values for InfoBoxOffset multiplier: "
					+ prop.getProperty(key1) + " and angle: " + prop.getProperty(key2) + 
					". Using default values: " + optionalProp.get(key1) + "," + optionalProp.get(key2) + line_sep;
			setInfoBoxOffset(Float.parseFloat(optionalProp.get(key1)), Float.parseFloat(optionalProp.get(key2)));
		}
		try {
			key = "MapGridSize";
			setMapGridSize(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setMapGridSize(optionalProp.get(key));
		}
		try {
			key = "IntensityAlpha.Contour";
			setIntensityAlphaContour(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setIntensityAlphaContour(optionalProp.get(key));
		}
		try {
			key = "IntensityAlpha.Map";
			setIntensityAlphaMap(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setIntensityAlphaMap(optionalProp.get(key));
		}
		try {
			key = "MaxReplayCount";
			setMaxReplayCount(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setMaxReplayCount(optionalProp.get(key));
		}
		try {
			key = "MaxEventAgeDays";
			setMaxEventAgeDays(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setMaxEventAgeDays(optionalProp.get(key));
		}
		try {
			key = "MaxEventCount";
			setMaxEventCount(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setMaxEventCount(optionalProp.get(key));
		}
		setRandomizeConnections(prop.getProperty("RandomizeConnections"));
		setShowIntensityMap(prop.getProperty("ShowIntensityMap"));
		setButtonList(prop.getProperty("ButtonList"));
		setShowBlindZone(prop.getProperty("ShowBlindZone"));
		setShowAudioFilter(prop.getProperty("ShowAudioFilter"));
		try {
			key = "ShowLocationMenu";
			setShowLocationMenu(prop.getProperty(key));
		} catch (IllegalArgumentException e) {
			out += e.getMessage()+ " Original value: " + prop.getProperty(key) + ". Using default value: " + optionalProp.get(key) + line_sep;
			setShowLocationMenu(optionalProp.get(key));
		}
		setShowPresets(prop.getProperty("ShowPresets"));
		setShowDetailedStatus(prop.getProperty("ShowDetailedStatus"));
		setUriProtocol(prop.getProperty("UriProtocol"));
		setUriOptions(prop.getProperty("UriOptions"));
		setTransportProtocol(prop.getProperty("TransportProtocol"));
		setTransportOptions(prop.getProperty("TransportOptions"));
		setUrlExtra(prop.getProperty("UrlExtra"));
		// ELA is kept in the encrypted form read from the file; getELA decrypts it on demand.
		ela = prop.getProperty("ELA");
		isLoaded = true;
		// By this point every field has been set and isLoaded is true. The exception only carries
		// the accumulated messages, such as a missing file or rejected values that were replaced
		// by defaults, so a caller can report it and carry on with the loaded settings.
		if (!out.equals("")) 
			throw new java.lang.IllegalArgumentException(out);
	}

	/**
	 * Saves the properties to same filename it was loaded from
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public static void save() throws FileNotFoundException, IOException 
	{
		// save requires load to have run, since prop is null before it and geometry and ela are
		// dereferenced below. Required keys are always written from the fields.
		prop.setProperty("AppDir", appDir);
		prop.setProperty("AttenuationRelation", intensityMethod);
		prop.setProperty("AutoLogin", autoLogin ? "yes" : "no");
		prop.setProperty("AutoVS", autoVS ? "yes" : "no");
		prop.setProperty("LoadRecentHistory", loadRecentHistory ? "yes" : "no");
		prop.setProperty("AudioAlertTones", audioAlertTones ? "yes" : "no");
		prop.setProperty("AudioVerbalCountdown", audioVerbalCountdown ? "yes" : "no");
		prop.setProperty("AudioCustomAnnouncement", audioCustomAnnouncement ? "yes" : "no");
		if (isAudioMuteAtStartupPresent()) prop.setProperty("AudioMuteAtStartup", audioMuteAtStartup ? "yes" : "no");
		if (isAudioTestAtStartupPresent()) prop.setProperty("AudioTestAtStartup", audioTestAtStartup ? "yes" : "no");
		prop.setProperty("AlertTopic", alertTopic);
		prop.setProperty("HealthTopic", healthTopic);
		prop.setProperty("MaxWindow", isMaxWindow ? "yes" : "no");
		// Float.toString reformats numbers, so a MinMagnitude read as "3" is written back as
		// "3.0".
		prop.setProperty("MinIntensity", Float.toString(minIntensity));
		prop.setProperty("MinMagnitude", Float.toString(minMag));
		prop.setProperty("NTPServer", ntpServer);
		prop.setProperty("NTPLocal", ntpLocal ? "yes" : "no");
		prop.setProperty("ServerName",  serverName);
		prop.setProperty("RandomizeConnections", randomizeConnections ? "yes" : "no");
		prop.setProperty("ServerPort", Integer.toString(serverPort));
		prop.setProperty("MaxServerWarning", Integer.toString(maxServerWarning));
		prop.setProperty("ShowIntensityGradient", showIntensityGradient ? "yes" : "no");
		prop.setProperty("ShowMenuBar", showMenuBar ? "yes" : "no");
		prop.setProperty("UserLat", Float.toString(userLat));
		prop.setProperty("UserLon", Float.toString(userLon));
		prop.setProperty("CenterLat", Float.toString(centerLatitude));
		prop.setProperty("CenterLon", Float.toString(centerLongitude));
		prop.setProperty("CenterZoom", Integer.toString(centerZoom));
		// When the file asked for a lookup with 0, VS now holds the looked-up class, so the saved
		// file carries that number instead of 0.
		prop.setProperty("VSSiteCondition", Integer.toString(VS));
		prop.setProperty("WarningDisplayTime", Integer.toString(warningDisplayTime));
		prop.setProperty("AnimationUpdateInterval", Integer.toString(animationUpdateInterval));
		prop.setProperty("CheckForUpdates", checkForUpdates? "yes" : "no");
		prop.setProperty("HdpiFontSizeMultiplier", Float.toString(hdpiFontSizeMultiplier));
		prop.setProperty("ShowDetailedStatus", showDetailedStatus ? "yes" : "no");
		prop.setProperty("LayersEnabled", layersEnabled);
		prop.setProperty("TrustStoreFilePath", trustStoreFilePath);
		prop.setProperty("TrustStorePassword", trustStorePasswordEncrypted);
		prop.setProperty("MapRenderPolicy", mapRenderPolicy);
		prop.setProperty("MapDoubleBuffered", mapDoubleBuffered ? "yes" : "no");
		// Optional keys are written back only if the loaded file contained them. This keeps the
		// saved file from filling up with every default.
		if (prop.containsKey("UserEventFile")) {
			prop.setProperty("UserEventFile", userEventFile);
		}
		if (prop.containsKey("AuthProperties")) {
			prop.setProperty("AuthProperties", authProperties);
		}
		if (prop.containsKey("NTPProperties")) {
			prop.setProperty("NTPProperties", ntpProperties);
		}
		if (prop.containsKey("OpenmapProperties")) {
			prop.setProperty("OpenmapProperties", openmapProperties);
		}
		if (prop.containsKey("AudioProperties")) {
			prop.setProperty("AudioProperties", audioProperties);
		}
		if (prop.containsKey("DefaultAudioProperties")) {
			prop.setProperty("DefaultAudioProperties", defaultAudioProperties);
		}
		if (prop.containsKey("CitiesFile")) {
			prop.setProperty("CitiesFile", citiesFile);
		}
		if (prop.containsKey("VS30Filter")) {
			prop.setProperty("VS30Filter", Integer.toString(VS30Filter));
		}
		if (prop.containsKey("StdoutLog")) {
			prop.setProperty("StdoutLog", stdoutLog);
		}
		if (prop.containsKey("ProgramLog")) {
			prop.setProperty("ProgramLog", programLog);
		}
		if (prop.containsKey("ReplayDir")) {
			prop.setProperty("ReplayDir", replayDir);
		}
		if (prop.containsKey("ExamplesDir")) {
			prop.setProperty("ExamplesDir", examplesDir);
		}
		if (prop.containsKey("HistoryDir")) {
			prop.setProperty("HistoryDir", historyDir);
		}
		// The three audio filter values travel with ShowAudioFilter. They are written only when
		// the file had that key, whether or not the file had the values themselves.
		if (prop.containsKey("ShowAudioFilter")) {
			prop.setProperty("ShowAudioFilter", showAudioFilter ? "yes" : "no");
			prop.setProperty("MinAudioMagnitude", Float.toString(minAudioMag));
			prop.setProperty("MinAudioIntensity", Float.toString(minAudioIntensity));
			prop.setProperty("MinAudioDistance", Float.toString(minAudioDistance));
		}
		if (prop.containsKey("ShowLocationMenu")) {
			prop.setProperty("ShowLocationMenu", Integer.toString(showLocationMenu));
		}
		if (prop.containsKey("ShowPresets")) {
			prop.setProperty("ShowPresets", showPresets ? "yes" : "no");
		}
		if (prop.containsKey("MaxIntensityFont")) {
			prop.setProperty("MaxIntensityFont", Integer.toString(maxIntensityFont));
		}
		if (prop.containsKey("ShowIntensityMap")) {
			prop.setProperty("ShowIntensityMap", showIntensityMap ? "yes" : "no");
		}
		if (prop.containsKey("TestServerName")) {
			prop.setProperty("TestServerName",  testServerName);
		}
		String key = "ButtonList";		
		if (prop.containsKey(key)) {
			prop.setProperty(key, buttonList);
		}
		if (prop.containsKey("ShowBlindZone")) {
			prop.setProperty("ShowBlindZone", showBlindZone ? "yes" : "no");
		}
		if (prop.containsKey("ShowDetailedStatus")) {
			prop.setProperty("ShowDetailedStatus", showDetailedStatus ? "yes" : "no");
		}
		if (prop.containsKey("UriProtocol")) {
			prop.setProperty("UriProtocol", uriProtocol);
		}
		if (prop.containsKey("UriOptions")) {
			prop.setProperty("UriOptions", uriOptions);
		}
		if (prop.containsKey("TransportProtocol")) {
			prop.setProperty("TransportProtocol", transportProtocol);
		}
		if (prop.containsKey("TransportOptions")) {
			prop.setProperty("TransportOptions", TransportOptions);
		}
		if (prop.containsKey("UrlExtra")) {
			prop.setProperty("UrlExtra", urlExtra);
		}
		// ela holds encrypted text, either as read from the file or as made by setELA, so it is
		// written back unchanged. When it is empty, any ELA entry already in prop is left as it
		// was.
		if (!ela.equals("")) {
			prop.setProperty("ELA", ela);
		}
		// FullScreen is saved only together with a geometry. With an empty geometry both keys are
		// removed, so neither appears in the file.
		if(!geometry.isEmpty()) {
			prop.setProperty("Geometry", geometry);
			prop.setProperty("FullScreen", fullScreen ? "yes" : "no");
		}
		else {
			prop.remove("Geometry");
			prop.remove("FullScreen");
		}
		if (prop.containsKey("InfoBoxOffsetMultiplier")) {
			prop.setProperty("InfoBoxOffsetMultiplier", Float.toString(infoBoxOffsetMultiplier));
		}
		if (prop.containsKey("InfoBoxOffsetAngle")) {
			// The field holds radians, so converting back keeps degrees in the file. A stored
			// 4.712389 writes back as about 270.
			prop.setProperty("InfoBoxOffsetAngle", Float.toString(infoBoxOffsetAngle*180/3.14159265f));
		}
		if (prop.containsKey("MapGridSize")) {
			prop.setProperty("MapGridSize", Float.toString(mapGridSize));
		}
		if (prop.containsKey("IntensityAlpha.Contour")) {
			prop.setProperty("IntensityAlpha.Contour", Integer.toString(intensityAlphaContour));
		}
		if (prop.containsKey("IntensityAlpha.Map")) {
			prop.setProperty("IntensityAlpha.Map", Integer.toString(intensityAlphaMap));
		}
		if (prop.containsKey("MaxReplayCount")) {
			prop.setProperty("MaxReplayCount", Integer.toString(maxReplayCount));
		}
		if (prop.containsKey("MaxEventAgeDays")) {
			prop.setProperty("MaxEventAgeDays", Integer.toString(maxEventAgeDays));
		}
		if (prop.containsKey("MaxEventCount")) {
			prop.setProperty("MaxEventCount", Integer.toString(maxEventCount));
		}
		
		// Create a custom properties object
		// This custom Properties object treats the keys as a set (TreeSet) and sorts them before enumerating
		CustomProperties _prop = (new EEWProperties()).new CustomProperties() {
		    private static final long serialVersionUID = 1L;
	        @SuppressWarnings({ "unchecked", "rawtypes" })
	        public synchronized Enumeration<Object> keys() {
	            // TreeSet sorts keys in case-sensitive String order, so uppercase letters sort
	            // before lowercase.
	            return Collections.enumeration(new TreeSet(super.keySet()));
	        }			    
		};
		// putAll copies only the entries stored in prop itself, not its defaults. An optional key
		// that was neither read from the file nor set above is therefore not written out.
		_prop.putAll(prop);

		// Write properties to file with sorted keys
		_prop.store(new FileOutputStream(propfile), Version.BUILD_VERSION);
	}
		
	/**
	 * Takes a key and returns the default property, if the
	 * given key has a default value.
	 * 
	 * @param key Key of property to get default value
	 * @return The default property for the given key or an empty string, if key
	 *         does not have a default or is not an existing key.
	 */
	public static String getDefaultProperty(String key)
	{
		// Required defaults win over optional ones when a key is in both maps, so LayersEnabled
		// returns "" here.
		if (reqdProp.containsKey(key)) {
			return reqdProp.get(key);
		}
		else if (optionalProp.containsKey(key)) {
			return optionalProp.get(key);
		}
		else {
			return "";
		}
	}
	
	/**
	 * Returns the file name of the loaded properties
	 * 
	 * @return the property filename 
	 */
	public static String getFilename() {
		return propfile;
	}
	
	/**
	 * Is true if a properties file has been loaded.
	 * 
	 * @return True if loaded
	 */
	public static boolean isLoaded() {
		return isLoaded;
	}

	/**
	 * Returns the boolean flag for browser's maximize window check box
	 * 
	 * @return window maximize flag
	 */
	public static boolean getMaxWindow() {
		return isMaxWindow;
	}

	/**
	 * Sets the value for the maximize window check box
	 * 
	 * @param browser maximize window flag
	 *  
	 */
	public static void setMaxWindow(boolean windowSize) {
		isMaxWindow = windowSize;
	}

	/**
	 * Sets the boolean value for the maximize window flag from a string
	 * 
	 * @param Maximize window value as YES or NO
	 *  
	 */
	public static void setMaxWindow(String value) {
		// Only "yes", in any case and after trimming, gives true; "true", "1" and "y" all give
		// false. The other String boolean setters follow the same rule, and a null value throws
		// NullPointerException from trim.
		setMaxWindow(value.trim().compareToIgnoreCase("YES") == 0);
	}
			
	/**
	 * Returns the boolean flag for fullscreen mode
	 * 
	 * @return fullscreen flag
	 */
	public static boolean getFullScreen() {
		return fullScreen;
	}

	/**
	 * Sets the boolean value for the fullscreen window flag
	 * 
	 * @param fullscreen flag
	 *  
	 */
	public static void setFullScreen(boolean fullScreen) {
		EEWProperties.fullScreen = fullScreen;
	}

	/**
	 * Sets the boolean value for the fullscreen window flag from a string
	 * 
	 * @param Fullscreen value as YES or NO
	 *  
	 */
	public static void setFullScreen(String value) {
		setFullScreen(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Returns the value for the home directory
	 * 
	 * @return The default home directory
	 */
	public static String getAppDir() {
		return appDir;
	}

	/**
	 * Sets the value for the application directory
	 * 
	 * @param Application directory path
	 *  
	 */
	public static void setAppDir(String value) {
		appDir = value.trim();
	}
	
	/**
	 * Returns the value of the NTP Server
	 * 
	 * @return The NTP server
	 */
	public static String getNTPServer() {
		return ntpServer;
	}
	
	/**
	 * Sets the value of the NTP Server
	 * 
	 * @param The NTP server url/ip
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setNTPServer(String value) throws IllegalArgumentException {
		String valueNew = value.trim();
		// The check runs on the trimmed value, so a blank or whitespace-only name is rejected and
		// the previous value is kept.
		if (valueNew == null || valueNew.equals("")) throw new IllegalArgumentException("Please provide NTP Server.");
		ntpServer = valueNew;
	}
	
	/**
	 * Returns the value for the animation layer update interval
	 * 
	 * @return Animation update interval
	 */
	public static int getAnimationUpdateInterval() {
		return animationUpdateInterval;
	}

	/**
	 * Sets the value for the animation layer update interval
	 * 
	 * @param Animation layer update interval
	 */
	public static void setAnimationUpdateInterval(int animationUpdateInterval) {
		EEWProperties.animationUpdateInterval = animationUpdateInterval;
	}
	
	/**
	 * Sets the value for the animation layer update interval
	 * 
	 * @param Animation layer update interval as a string
	 */
	public static void setAnimationUpdateInterval(String value) {
		// Integer.parseInt does not accept surrounding spaces, hence the trim. Its
		// NumberFormatException is an IllegalArgumentException, so load's catch handles a bad
		// value here with the parser's own message.
		setAnimationUpdateInterval(Integer.parseInt(value.trim()));
	}

	/**
	 * Returns the boolean status of the OK to sync clock flag
	 * 
	 * @return True if this machine is ok to be used as NTP server; false otherwise
	 */
	public static boolean getNTPLocal() {
		return ntpLocal;
	}
	
	/**
	 * Sets boolean status of the OK to sync clock flag
	 * 
	 * @param True if this is to be used as a local NTP server
	 *   
	 */
	public static void setNTPLocal(boolean value) {
		ntpLocal = value;
	}
	
	/**
	 * Sets boolean status of the OK to sync clock flag
	 * 
	 * @param YES if this is to be used as a local NTP server; false otherwise
	 *   
	 */
	public static void setNTPLocal(String value) {
		setNTPLocal(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Returns the value for the alert server. 
	 * 
	 * @return Alert server name
	 */
	public static String getServerName() {
		return serverName;
	}
	
	/**
	 * Sets the value of the alert server name
	 * 
	 * @param The alert server url/ip
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setServerName(String value) throws IllegalArgumentException {
		String valueNew = value.trim();
		if (valueNew == null || valueNew.equals("")) throw new IllegalArgumentException("Please provide Alert Server Name.");
		serverName = valueNew;
	}
	
	/**
	 * Returns the value for the test server. 
	 * 
	 * @return Test server name
	 */
	public static String getTestServerName() {
		return testServerName;
	}
	
	/**
	 * Sets the value of the testing server name
	 * 
	 * @param testServerName
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setTestServerName(String value) throws IllegalArgumentException {
		String valueNew = value.trim();
		if (valueNew == null || valueNew.equals("")) throw new IllegalArgumentException("Please provide Alert Server Name.");
		testServerName = valueNew;
	}
	
	/**
	 * Returns the boolean status of the randomize connection to server flag
	 * 
	 * @return True if connections to the server are randomized; false otherwise
	 */
	public static boolean getRandomizeConnections() {
		return randomizeConnections;
	}
	
	/**
	 * Sets boolean status of the randomize connection to server flag
	 * 
	 * @param True if random connections should be made
	 *   
	 */
	public static void setRandomizeConnections(boolean value) {
		randomizeConnections = value;
	}
	
	/**
	 * Sets boolean status of the randomize connection to server flag
	 * 
	 * @param YES if random connections should be made
	 *   
	 */
	public static void setRandomizeConnections(String value) {
		setRandomizeConnections(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Returns the value for the alert server port
	 * 
	 * @return Server port number
	 */
	public static int getServerPort() {
		return serverPort;
	}
	
	/**
	 * Sets the value of the server port
	 * 
	 * @param The server port value
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setServerPort(int value) throws IllegalArgumentException {
		// Ports run from 1 to 65535; 0 is rejected.
		if (value < 1 || value > 65535)
			throw new IllegalArgumentException("Invalid value for Server Port. Please provide a valid port number.");
		serverPort = value;
	}
	
	/**
	 * Sets the value of the server port
	 * 
	 * @param The server port value
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setServerPort(String value) throws IllegalArgumentException {
		int portNew;
		try {
			// The value is trimmed first because Integer.parseInt rejects spaces, and a decimal
			// such as "61617.0" is rejected.
			portNew = Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for Server Port. Please provide an integer.");
		}
		setServerPort(portNew);
	}
	
	/**
	 * Returns the value for the max. number of individual server warnings
	 * 
	 * @return Max server warnings
	 */
	public static int getMaxServerWarning() {
		return maxServerWarning;
	}
	
	/**
	 * Sets the value of the  max. number of individual server warnings
	 * 
	 * @param maxServerWarning
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setMaxServerWarning(int value) throws IllegalArgumentException {
		// 0 disables the warnings, and values from 1000 up are rejected.
		if (value < 0 || value > 999)
			throw new IllegalArgumentException("Invalid value for MaxServerWarning. Use 0 to disable.");
		maxServerWarning = value;
	}
	
	/**
	 * Sets the value of the  max. number of individual server warnings
	 * 
	 * @param maxServerWarning
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setMaxServerWarning(String value) throws IllegalArgumentException {
		int valueNew;
		try {
			valueNew = Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for MaxServerWarning. Please provide an integer.");
		}
		setMaxServerWarning(valueNew);
	}
	
	/**
	 * Returns the alert server topic
	 * 
	 * @return The alert topic
	 */
	public static String getAlertTopic() {
		return alertTopic;
	}
	
	/**
	 * Sets the value of the alert server topic
	 * 
	 * @param alert topic name
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setAlertTopic(String value) {
		String valueNew = value.trim();
		if (valueNew == null || valueNew.equals("")) throw new IllegalArgumentException("Please provide a valid Alert Topic.");
		alertTopic = valueNew;
	}
	
	/**
	 * Returns the health report server topic
	 * 
	 * @return The health report topic
	 */
	public static String getHealthTopic() {
		return healthTopic;
	}
	
	/**
	 * Sets the value of the health report server topic
	 * 
	 * @param health topic name
	 */
	public static void setHealthTopic(String value) {
		healthTopic = value.trim();
	}
	
	/**
	 * Returns the id of the intensity measurement method
	 * 
	 * @return The method id
	 */
	public static String getIntensityMethod() {
		return intensityMethod;
	}
	
	/**
	 * Sets the id of the intensity measurement method
	 * 
	 * @param The method id
	 *   
	 */
	public static void setIntensityMethod(String value) {
		intensityMethod = value.trim();
	}	
	
	/**
	 * Returns the value of the user latitude
	 * 
	 * @return The user latitude
	 */
	public static float getUserLatitude() {
		return userLat;
	}

	/**
	 * Returns the value of the user longitude
	 * 
	 * @return The user longitude
	 */
	public static float getUserLongitude() {
		return userLon;
	}
		
	/**
	 * Returns the value of the map center latitude
	 * 
	 * @return The map center latitude
	 */
	public static float getMapCenterLatitude() {
		return centerLatitude;
	}

	/**
	 * Returns the value of the map center longitude
	 * 
	 * @return The map center longitude
	 */
	public static float getMapCenterLongitude() {
		return centerLongitude;
	}
		
	/**
	 * Returns the value of the map center zoom level
	 * 
	 * @return The map center zoom
	 */
	public static int getMapCenterZoom() {
		return centerZoom;
	}
	
	/**
	 * Sets the value of the user location
	 * 
	 * @param Home latitude degrees value
	 * @param Home longitude degrees value   
	 *   
	 */
	public static void setUserLocation(float userLatNew, float userLonNew) throws IllegalArgumentException {
		String out1 = "";
		// Both checks run before either field is set, so a rejected pair leaves the old location
		// and isHomeInSoCal untouched. A longitude of -180 is rejected and 180 is accepted.
		if (userLatNew<-90 || userLatNew>90)
			out1 += "Invalid value for home latitude. Please provide a number between -90 and 90.";
		if (userLonNew<=-180 || userLonNew>180)
			out1 += "Invalid value for home longitude. Please provide a number between -180 and 180.";
		if (!out1.equals("")) throw new IllegalArgumentException(out1);
		
		// Set the properties
		userLat = userLatNew; 
		userLon = userLonNew;
		
		// Determine if home is in So Cal and save for later speed improvements
		isHomeInSoCal = SeismicUtils.isSoCal(userLat, userLon);
	}
	
	/**
	 * Sets the value of the user location
	 * 
	 * @param Home latitude degrees value as a string
	 * @param Home longitude degrees value as a string  
	 * @exception IllegalArgumentException 
	 */
	public static void setUserLocation(String lat, String lon) throws IllegalArgumentException {
		float userLatNew, userLonNew;
		try {
			// Float.parseFloat ignores surrounding whitespace, so no trim is needed here. It also
			// accepts forms such as "40.1f" and "4e1".
			userLatNew = Float.parseFloat(lat);
			userLonNew = Float.parseFloat(lon);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for user location. Please provide a number.");
		}	
		setUserLocation(userLatNew, userLonNew);
	}
		
	/**
	 * Sets the value of the map center location and zoom
	 * 
	 * @param Map center latitude degrees value
	 * @param Map center longitude degrees value  
	 * @param Map center zoom level   
	 *   
	 */
	public static void setMapCenterLocation(float centerLatitudeNew, float centerLongitudeNew, float centerZoomNew) {
		// Zoom must be within 62 to 60510132 inclusive, latitude within [-90, 90] and longitude
		// within (-180, 180]. All three are checked before any field changes, and the messages for
		// every failing value are joined into one exception.
		int minZoom = 62, maxZoom = 60510132;
		String out1 = "";
		if (centerLatitudeNew<-90 || centerLatitudeNew>90)
			out1 += "Invalid value for map center latitude. Please provide a number between -90 and 90.";
		if (centerLongitudeNew<=-180 || centerLongitudeNew>180)
			out1 += "Invalid value for map center longitude. Please provide a number between -180 and 180.";
		if (centerZoomNew < minZoom || centerZoomNew > maxZoom)
			out1 += "Invalid value for map center zoom. Please provide "
					+ "a number between " + minZoom + " and " + maxZoom + ".";
		if (!out1.equals("")) throw new IllegalArgumentException(out1);
		
		// Set the properties
		centerLatitude = centerLatitudeNew;
		centerLongitude = centerLongitudeNew;
		// Zoom is parsed as a float and truncated by the cast, so "6000000.9" is stored as
		// 6000000. The range check above uses the value before truncation.
		centerZoom = (int) centerZoomNew;
	}
	
	/**
	 * Sets the value of the map center location and zoom
	 * 
	 * @param Home latitude degrees value as a string
	 * @param Home longitude degrees value as a string
	 * @param Map Center zoom level  
	 * @exception IllegalArgumentException 
	 */
	public static void setMapCenter(String lat, String lon, String zoom) throws IllegalArgumentException {
		float centerLatitudeNew, centerLongitudeNew, centerZoomNew;
		try {
			centerLatitudeNew = Float.parseFloat(lat.trim());
			centerLongitudeNew = Float.parseFloat(lon.trim());
			centerZoomNew = Float.parseFloat(zoom.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for map center location. Please provide a number.");
		}	
		setMapCenterLocation(centerLatitudeNew, centerLongitudeNew, centerZoomNew);
	}
	
	/**
	 * Returns the multiplier used to place the info box from user click location
	 * 
	 * @return The info box offset
	 */
	public static float getInfoBoxOffsetMultiplier() {
		return infoBoxOffsetMultiplier;
	}
	
	/**
	 * Returns the angle in radians at which to place the info box from user click location
	 * 
	 * @return The info box placement angle
	 */
	public static float getInfoBoxOffsetAngle() {
		return infoBoxOffsetAngle;
	}
	
	/**
	 * Sets the value of the info box placement
	 * 
	 * @param multiplier Offset distance multiplier
	 * @param offset angle in degrees, stored in radians
	 */
	public static void setInfoBoxOffset(float multiplier, float angleDegrees) {
		infoBoxOffsetMultiplier = multiplier;
		// The angle is stored in radians: 270 degrees becomes 270 * 3.14159265 / 180, about
		// 4.712389.
		infoBoxOffsetAngle = angleDegrees*3.14159265f/180;
	}
	
	/**
	 * Returns the value of the map background grid cell size
	 * @return The map grid cell size
	 */
	public static float getMapGridSize() {
		return mapGridSize;
	}
	
	/**
	 * Sets the value of the map background grid size
	 * @param size Size of the cell
	 */
	public static void setMapGridSize(float size) {
		mapGridSize = size;
	}
	
	/**
	 * Sets the value of the map background grid size
	 * @param size Size of the cell as a string
	 * @throws IllegalArgumentException
	 */
	public static void setMapGridSize(String size) throws IllegalArgumentException {
		try {
			setMapGridSize(Float.parseFloat(size.trim()));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for Map Grid Size. Please provide a number.");
		}		
	}
	
	/**
	 * Returns the value for the intensity contour layer alpha blend percent 
	 * @return The alpha blend percent, int [0:100]. 0 is invisible, 100 opaque.
	 */
	public static int getIntensityAlphaContour() {
		return intensityAlphaContour;
	}
	
	/**
	 * Sets the value of the intensity contour layer alpha blend percent
	 * @param setting The alpha blend percent, int [0:100]. 0 is invisible, 100 opaque.
	 */
	public static void setIntensityAlphaContour(int setting) {
		intensityAlphaContour = setting;
	}
	
	/**
	 * Sets the value of the intensity contour layer alpha blend percent
	 * @param setting The alpha blend percent, int [0:100]. 0 is invisible, 100 opaque.
	 * @throws IllegalArgumentException
	 */
	public static void setIntensityAlphaContour(String setting) throws IllegalArgumentException {
		try {
			setIntensityAlphaContour(Integer.parseInt(setting.trim()));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for IntensityAlphaContour. Please provide a number.");
		}
	}
	
	/**
	 * Returns the value for the intensity map layer alpha blend percent 
	 * @return The alpha blend percent, int [0:100]. 0 is invisible, 100 opaque.
	 */
	public static int getIntensityAlphaMap() {
		return intensityAlphaMap;
	}
	
	/**
	 * Sets the value of the intensity map layer alpha blend percent
	 * @param setting The alpha blend percent, int [0:100]. 0 is invisible, 100 opaque.
	 */
	public static void setIntensityAlphaMap(int setting) {
		intensityAlphaMap = setting;
	}
	
	/**
	 * Sets the value of the intensity map layer alpha blend percent
	 * @param setting The alpha blend percent, int [0:100]. 0 is invisible, 100 opaque.
	 * @throws IllegalArgumentException
	 */
	public static void setIntensityAlphaMap(String setting) throws IllegalArgumentException {
		try {
			setIntensityAlphaMap(Integer.parseInt(setting.trim()));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for IntensityAlphaMap. Please provide a number.");
		}
	}
	
	/**
	 * Returns the classification number of the expected ground shaking conditions,
	 * looking it up from the user location when unset
	 * 
	 * @return VS30 classification number
	 */
	public static int getVSSiteCondition() {

		// VS starts at -1, so the first read before any setter runs the location lookup. 9999 is
		// treated the same as unset and looked up again.
		if (VS < 0 || VS == 9999) {
			setVSSiteCondition(0);
		} 
		return VS;
	}
	
	/**
	 * Sets the value for the VS30 classification
	 * 
	 * @param Classification value where 0 = lookup using location
	 * @exception IllegalArgumentException  
	 */
	public static void setVSSiteCondition(int value) throws IllegalArgumentException {
		if (value < 0)
			throw new IllegalArgumentException("Invalid value for VS Site Conditions. " + 
					"Please provide a number greater than 0 or use 0 to enable lookup.");
		VS = value;
		// 0 means look the class up from the current user location, and the looked-up value
		// replaces the 0 in VS.
		if (VS == 0) {
			VS = SeismicUtils.findVS(userLat, userLon);
		}
	}
	
	/**
	 * Sets the value for the VS30 classification
	 * 
	 * @param Classification value where 0 = lookup using location
	 * @exception IllegalArgumentException  
	 */
	public static void setVSSiteCondition(String value) throws IllegalArgumentException {
		int VSnew;
		try {
			VSnew = Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for VS Site Condition. Please provide a number.");
		}
		setVSSiteCondition(VSnew);
	}
	
	/**
	 * Returns the minimum event magnitude to display
	 * 
	 * @return The minimum magnitude to display on display
	 */
	public static float getMinMagnitude() {
		return minMag;
	}
	
	/**
	 * Sets the minimum event magnitude to display
	 * 
	 * @param Minimum magnitude to use
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setMinMagnitude(float valueNew) throws IllegalArgumentException {
		// Both bounds are inclusive, so 0 and 12 are accepted.
		if (valueNew<0 || valueNew>12)
			throw new IllegalArgumentException("Invalid value for minimum magnitude. Please provide a number between 0 and 12.");
		
		// Set the properties
		minMag = valueNew; 
	}
	
	/**
	 * Sets the minimum event magnitude to display
	 * 
	 * @param Minimum magnitude to use
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setMinMagnitude(String value) throws IllegalArgumentException {
		float valueNew;
		try {
			valueNew = Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for Minimum Magnitude. Please provide a number between 0 and 12.");
		}
		setMinMagnitude(valueNew);
	}
	
	/**
	 * Returns the minimum event intensity to display
	 * 
	 * @return The minimum intensity to display on display
	 */
	public static float getMinIntensity() {
		return minIntensity;
	}
	
	/**
	 * Sets the minimum event intensity to display
	 * 
	 * @param Minimum intensity to use
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setMinIntensity(float valueNew) throws IllegalArgumentException {
		if (valueNew<0 || valueNew>12)
			throw new IllegalArgumentException("Invalid value for Minimum Intensity. Please provide a number between 0 and 12.");
		
		// Set the properties
		minIntensity = valueNew; 
	}
	
	/**
	 * Sets the minimum event intensity to display
	 * 
	 * @param Minimum intensity to use
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setMinIntensity(String value) throws IllegalArgumentException {
		float valueNew;
		try {
			valueNew = Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for Minimum Intensity. Please provide a number between 0 and 12.");
		}
		setMinIntensity(valueNew);
	}
	
	/**
	 * Returns the minimum event magnitude to include in the audio alert
	 * 
	 * @return The minimum magnitude to play audio for
	 */
	public static float getMinAudioMagnitude() {
		return minAudioMag;
	}
	
	/**
	 * Sets the minimum event magnitude to play an audio alert for
	 * 
	 * @param Minimum magnitude to use
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setMinAudioMagnitude(float valueNew) throws IllegalArgumentException {
		if (valueNew<0 || valueNew>12)
			throw new IllegalArgumentException("Invalid value for Minimum Audio Magnitude. Please provide a number between 0 and 12.");
		minAudioMag = valueNew; 
	}
	
	/**
	 * Sets the minimum event magnitude to play an audio alert for
	 * 
	 * @param Minimum magnitude to use
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setMinAudioMagnitude(String value) throws IllegalArgumentException {
		float valueNew;
		try {
			valueNew = Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for Minimum Audio Magnitude. Please provide a number between 0 and 12.");
		}
		setMinAudioMagnitude(valueNew);
	}
	
	/**
	 * Set string of layer names to enable
	 * @param comma delimitted string of enabled layer names
	 */
	public static void setLayersEnabled(String layersInput) {
		layersEnabled = layersInput.trim();
	}
	
	/**
	 * Return a string of the layers to enable
	 * @return comma delimitted string of enabled layer names
	 */
	public static String getLayersEnabled() {
		return layersEnabled;
	}
	
	/**
	 * Sets the file path of the local trust store
	 * 
	 * @param trustStoreFilePath
	 * @exception IllegalArgumentException
	 */
	public static void setTrustStoreFilePath(String trustStoreFilePath) {
		// The empty string clears the path without any file check. Otherwise the path must name an
		// existing regular file, resolved against the working directory when relative. A path that
		// exists but is neither a file nor a directory leaves the old value in place without an
		// error.
		if (trustStoreFilePath.equals("")) {
			EEWProperties.trustStoreFilePath = "";
		} else {
			File fTrustStore = new File(trustStoreFilePath);
			if (fTrustStore.exists()) {
				if (fTrustStore.isFile()) {
					EEWProperties.trustStoreFilePath = trustStoreFilePath;
				} else if (fTrustStore.isDirectory()) {
					throw new IllegalArgumentException("Invalid trust store file path: given path is a directory not a file.");
				}
			} else {
				throw new IllegalArgumentException("Invalid trust store file path: file not found.");
			}
		}
	}
	
	/**
	 * Returns the trust store file path of the current instance
	 * 
	 * @return trustStoreFilePath
	 */
	public static String getTrustStoreFilePath() {
		return trustStoreFilePath;
	}
	
	/**
	 * Sets the encrypted password for the trust store
	 * 
	 * @param trustStorePassword
	 */
	public static void setTrustStorePassword(String trustStorePassword) {
		if (trustStorePassword != null && trustStorePassword.length() > 0) {
			// The encrypted text is what gets kept and saved. StandardPBEStringEncryptor uses a
			// random salt by default, so the same password encrypts differently each time; compare
			// decrypted values, not ciphertext.
			trustStorePasswordEncrypted = encryptor.encrypt(trustStorePassword);
		} else {
			trustStorePasswordEncrypted = "";
		}
	}
	
	/**
	 * Returns the decrypted password of the current instance
	 * 
	 * @return decrypted trustStorePassword
	 */
	public static String getTrustStorePassword() {
		// Null or empty means no password is set, and "" is returned without touching the
		// encryptor. A decryption failure propagates from here, unlike in getELA.
		if(trustStorePasswordEncrypted != null && trustStorePasswordEncrypted.length() > 0) {
			encryptor.decrypt(trustStorePasswordEncrypted);
			return encryptor.decrypt(trustStorePasswordEncrypted);
		} else {
			return "";
		}
	}
	
	/**
	 * Sets the map render quality
	 * @param policy normal, speed or quality
	 */
	public static void setMapRenderPolicy(String policy) {
		// This is an exact, case-sensitive match without trimming, so "Normal" or "normal " is
		// rejected.
		if (policy.equals("speed") || policy.equals("quality") || policy.equals("normal")) {
			mapRenderPolicy = policy;
		}
		else
			throw new java.lang.IllegalArgumentException("Invalid value for Map Render Policy property. Please set to: normal, speed, or quality.");
	}
	
	/**
	 * Returns the map renderer quality
	 * @return speed, quality, or normal
	 */
	public static String getMapRenderPolicy() {
		return mapRenderPolicy;
	}
	
	/**
	 * Set double buffered property
	 * @param buffered Value of double buffered
	 */
	public static void setMapDoubleBuffered(boolean buffered) {
		mapDoubleBuffered = buffered;
	}
	
	/**
	 * Set double buffered property
	 * @param buffered Value of double buffered provided as a string that can be compared to "YES"
	 */
	public static void setMapDoubleBuffered(String buffered) {
		// Unlike the other boolean setters, this one does not trim, so " yes" gives false.
		setMapDoubleBuffered(buffered.compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Returns the double buffered property
	 * True if the map should be created in a double buffered runtime environment
	 * @return Double buffered enabled 
	 */
	public static boolean getMapDoubleBuffered() {
		return mapDoubleBuffered;
	}
	
	/**
	 * Returns the boolean value for load recent events at startup
	 * 
	 * @return True to load events at startup, false to not load
	 */
	public static boolean getLoadRecentHistory() {
		return loadRecentHistory;
	}
	
	/**
	 * Set load recent events at startup
	 * 
	 * @param True to load events at startup, false to not load
	 */
	public static void setLoadRecentHistory(boolean value) {
		loadRecentHistory = value;
	}
	
	/**
	 * Set load recent events at startup
	 * 
	 * @param True to load events at startup, false to not load, provided as a String
	 */
	public static void setLoadRecentHistory(String value) {
		setLoadRecentHistory(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Returns the boolean value for Audio Alert Tones to play per event
	 * 
	 * @return Play audio alert tones
	 */
	public static boolean getAudioAlertTones() {
		return audioAlertTones;
	}
	
	/**
	 * Sets the Audio Alert Tones to play per event
	 * 
	 * @param True to play alert tones, false to not play
	 */
	public static void setAudioAlertTones(boolean value) {
		audioAlertTones = value;
	}
	
	/**
	 * Sets the Audio Alert Tones to play per event
	 * 
	 * @param True to play alert tones, false to not play provided as "yes" or "no"
	 */
	public static void setAudioAlertTones(String value) {
		setAudioAlertTones(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Returns the boolean value for Audio Verbal Countdown per event
	 * 
	 * @return Play audio verbal countdown
	 */
	public static boolean getAudioVerbalCountdown() {
		return audioVerbalCountdown;
	}
	
	/**
	 * Sets the Audio verbal countdown per event
	 * 
	 * @param True to play countdown, false to not play
	 */
	public static void setAudioVerbalCountdown(boolean value) {
		audioVerbalCountdown = value;
	}
	
	/**
	 * Sets the Audio Verbal Countdown per event
	 * 
	 * @param True to play countdown, false to not play provided as "yes" or "no"
	 */
	public static void setAudioVerbalCountdown(String value) {
		setAudioVerbalCountdown(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Returns the boolean value for audio custom announcement per event
	 * 
	 * @return Play audio custom announcement
	 */
	public static boolean getAudioCustomAnnouncement() {
		return audioCustomAnnouncement;
	}
	
	/**
	 * Sets the audio custom announcement per event
	 * 
	 * @param True to play custom announcement, false to not play
	 */
	public static void setAudioCustomAnnouncement(boolean value) {
		audioCustomAnnouncement = value;
	}
	
	/**
	 * Sets the audio custom announcement per event
	 * 
	 * @param True to play custom announcement, false to not play provided as "yes" or "no"
	 */
	public static void setAudioCustomAnnouncement(String value) {
		setAudioCustomAnnouncement(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Is true if audioMuteAtStartup is present in the loaded properties file
	 * @return True if present
	 */
	public static boolean isAudioMuteAtStartupPresent() {
		return prop.getProperty("AudioMuteAtStartup") != null;
	}
	
	/**
	 * Returns the boolean value for AudioMuteAtStartup
	 * 
	 * @return Retruns true if the audio is to be muted at startup
	 */
	public static boolean getAudioMuteAtStartup() {
		return audioMuteAtStartup;
	}
	
	/**
	 * Sets AudioMuteAtStartup flag 
	 * 
	 * @param True to mute audio at startup, false otherwise
	 */
	public static void setAudioMuteAtStartup(boolean value) {
		audioMuteAtStartup = value;
	}
	
	/**
	 * Sets AudioMuteAtStartup flag 
	 * 
	 * @param yes to mute audio at startup, falst otherwise
	 */
	public static void setAudioMuteAtStartup(String value) {
		setAudioMuteAtStartup(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Is true if audioTtestAtStartup is present in the loaded properties file
	 * @return True if present
	 */
	public static boolean isAudioTestAtStartupPresent() {
		return prop.getProperty("AudioTestAtStartup") != null;
	}
	
	/**
	 * Returns the boolean value for AudioTestAtStartup
	 * 
	 * @return Returns true if the test sound is to be played at startup
	 */
	public static boolean getAudioTestAtStartup() {
		return audioTestAtStartup;
	}
	
	/**
	 * Sets AudioTestAtStartup flag 
	 * 
	 * @param True to play ALERT Sound at startup, false otherwise
	 */
	public static void setAudioTestAtStartup(boolean value) {
		audioTestAtStartup = value;
	}
	
	/**
	 * Sets AudioTestAtStartup flag 
	 * 
	 * @param yes to play test audio at startup, falst otherwise
	 */
	public static void setAudioTestAtStartup(String value) {
		setAudioTestAtStartup(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Returns the minimum event intensity to play an audio alert for
	 * 
	 * @return The minimum intensity to play audio for
	 */
	public static float getMinAudioIntensity() {
		return minAudioIntensity;
	}
	
	/**
	 * Sets the minimum event intensity to play an audio alert for
	 * 
	 * @param valueNew Minimum intensity to use
	 * @exception IllegalArgumentException
	 */
	public static void setMinAudioIntensity(float valueNew) throws IllegalArgumentException {
		if (valueNew<0 || valueNew>12)
			throw new IllegalArgumentException("Invalid value for Minimum Audio Intensity. Please provide a number between 0 and 12.");
		
		// Set the properties
		minAudioIntensity = valueNew; 
	}
	
	/**
	 * Sets the minimum event intensity to play an audio alert for
	 * 
	 * @param value Minimum intensity to use
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setMinAudioIntensity(String value) throws IllegalArgumentException {
		float valueNew;
		try {
			valueNew = Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for Minimum Audio Intensity. Please provide a number between 0 and 12.");
		}
		setMinAudioIntensity(valueNew);
	}
	
	/**
	 * Returns the user radius to play an audio alert for
	 * 
	 * @return The minimum radial distance from user location to play the alert for
	 */
	public static float getMinAudioDistance() {
		return minAudioDistance;
	}
	
	/**
	 * Sets the user radius to play an audio alert for
	 * 
	 * @param valueNew Minimum distance to use
	 * @exception IllegalArgumentException
	 */
	public static void setMinAudioDistance(float valueNew) throws IllegalArgumentException {
		// 0 is accepted, and only negative distances are rejected.
		if (valueNew<0)
			throw new IllegalArgumentException("Invalid value for Minimum Audio Distance. Please provide a number greater than or equal to 0.");
		
		// Set the properties
		minAudioDistance = valueNew; 
	}
	
	/**
	 * Sets the user radius to play an audio alert for
	 * 
	 * @param value Minimum distance to use
	 * @exception IllegalArgumentException
	 *   
	 */
	public static void setMinAudioDistance(String value) throws IllegalArgumentException {
		float valueNew;
		try {
			valueNew = Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for Minimum Audio Distance. Please provide a number greater than or equal to 0.");
		}
		setMinAudioDistance(valueNew);
	}
	
	/**
	 * Returns the option to show the menu bar
	 * 
	 * @return the boolean value of show menu bar
	 */
	public static boolean getShowMenuBar() {
		return showMenuBar;
	}
	
	/**
	 * Sets the boolean value for showing the menu bar
	 * 
	 * @param True to show menu bar, false otherwise
	 */
	public static void setShowMenuBar(boolean value) {
		showMenuBar = value;
	}
	
	/**
	 * Sets the boolean value for showing the menu bar
	 * 
	 * @param yes to show menu bar, false otherwise
	 */
	public static void setShowMenuBar(String value) {
		setShowMenuBar(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Returns the option to show the intensity gradient
	 * 
	 * @return the boolean value of show Intensity gradient
	 */
	public static boolean getShowIntensityGradient() {
		return showIntensityGradient;
	}
	
	/**
	 * Sets the boolean value for showing the Intensity gradient
	 * 
	 * @param True to show gradient bar, false otherwise
	 */
	public static void setShowIntensityGradient(boolean value) {
		showIntensityGradient = value;
	}
	
	/**
	 * Sets the boolean value for showing the Intensity gradient
	 * 
	 * @param yes to show gradient bar, false otherwise
	 */
	public static void setShowIntensityGradient(String value) {
		setShowIntensityGradient(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Is true if showIntensityMap is true
	 * @return shows state of intensity map drawing
	 */
	public static boolean getShowIntensityMap() {
		return showIntensityMap;
	}
	
	/**
	 * Set flag to show intensity map
	 * @param value flag to show intensity map
	 */
	public static void setShowIntensityMap(boolean value) {
		showIntensityMap = value;
	}
	
	/**
	 * Sets the flag to show intensity map when true
	 * @param value If "yes" show intensity map, false otherwise
	 */
	public static void setShowIntensityMap(String value) {
		setShowIntensityMap(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Returns the boolean value for auto login
	 * 
	 * @return True when autologin is enabled
	 */
	public static boolean getAutoLogin() {
		return autoLogin;
	}
	
	/**
	 * Sets the auto login flag 
	 * 
	 * @param True when autologin is enabled
	 */
	public static void setAutoLogin(boolean value) {
		autoLogin = value;
	}
	
	/**
	 * Sets the auto login flag to enabled when yes is given
	 * 
	 * @param "yes" values indicates auto login is enabled
	 */
	public static void setAutoLogin(String value) {
		setAutoLogin(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Returns the boolean value for auto VS classification
	 * 
	 * @return True when auto VS determination is enabled
	 */
	public static boolean getAutoVS() {
		return autoVS;
	}
	
	/**
	 * Sets the flag for auto VS determination
	 * 
	 * @param True when auto VS determination is enabled
	 */
	public static void setAutoVS(boolean value) {
		autoVS = value;
	}
	
	/**
	 * Sets the flag for auto VS determination when yes is given
	 * 
	 * @param yes when auto VS determination is enabled
	 */
	public static void setAutoVS(String value) {
		setAutoVS(value.trim().compareToIgnoreCase("YES") == 0);
	}

	/**
	 * Returns the time to display alert
	 * 
	 * @return display time in integers
	 */
	public static int getWarningDisplayTime() {
		return warningDisplayTime;
	}
	
	/**
	 * Sets the warning display time
	 * 
	 * @param int time to display
	 */
	public static void setWarningDisplayTime(int value) {
		warningDisplayTime = value;
	}
	
	/**
	 * Sets the warning display time from Stirng 
	 * 
	 * @param value time to display in String
	 */
	public static void setWarningDisplayTime(String value) throws IllegalArgumentException {
		int valueNew;
		try {
			valueNew = Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for Warning Display Time. Please provide a number.");
		}
		setWarningDisplayTime(valueNew);
	}
	
	/**
	 * Get the max font point size
	 * @return max font size when scaling the font
	 */
	public static int getMaxIntensityFont() {
		return maxIntensityFont;
	}
	
	/**
	 * Set the max font size point value
	 * @param value max font size when scaling the font
	 */
	public static void setMaxIntensityFont(int value) {
		maxIntensityFont = value;
	}

	/**
	 * Sets the max font size value from string
	 * @param value String giving max font size
	 */
	public static void setMaxIntensityFont(String value) throws IllegalArgumentException {
		int valueInt;
		try {
			valueInt = Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for Max Intensity Font. Please provide a number.");
		}
		setMaxIntensityFont(valueInt);
	}
	
	/**
	 * Returns the geometry string to set a location to launch
	 * 
	 * @return Geometry string
	 */
	public static String getGeometry() {
		return geometry;
	}
					
	/**
	 * Sets the geometry string
	 * @param geo in format {width}X{height}+{x_offset}+{y_offset}, or empty
	 * @throws IllegalArgumentException
	 */
	public static void setGeometry(String geo) throws IllegalArgumentException {
		// "800x600+0+0" and "1920X1080+100+50" are accepted, and offsets cannot be negative
		// because no minus sign is allowed. The empty test uses the untrimmed value, so
		// whitespace-only input is rejected while "" clears the geometry.
		if (geo.trim().matches("[0-9]+(x|X)[0-9]+\\+[0-9]+\\+[0-9]+") || geo.equals("")) {
			geometry = geo.trim();
		} else {
			throw new IllegalArgumentException("Invalid value for Geometry: " + geo + ". " + 
					"Expected format: {width}X{height}+{x_offset}+{y_offset}.");
		}
	}

	/**
	 * Returns the standard output log file name
	 * 
	 * @return standard output log file name
	 */
	public static String getStdoutLog() {
		return stdoutLog;
	}

	/**
	 * Sets the standard output file name
	 * @param Log filename
	 **/
	public static void setStdoutLog(String filename) {
		stdoutLog = filename.trim();
	}

	/**
	 * Returns the program log file name
	 * 
	 * @return program log file name
	 */
	public static String getProgramLog() {
		return programLog;
	}

	/**
	 * Sets the program log file name
	 * @param Log filename
	 */
	public static void setProgramLog(String filename) {
		programLog = filename.trim();
	}

	/**
	 * Returns the auth properties file name
	 * 
	 * @return auth filename
	 */
	public static String getAuthProperties() {
		return authProperties;
	}

	/**
	 * Sets the auth properties file name
	 * @param filename Filename of properties
	 */
	public static void setAuthProperties(String filename) {
		authProperties = filename.trim();
	}

	/**
	 * Returns the user event filename
	 * 
	 * @return user event file filename
	 */
	public static String getUserEventFile() {
		return userEventFile;
	}

	/**
	 * Sets the user event file name
	 * @param filename Filename user event xml file
	 */
	public static void setUserEventFile(String filename) {
		userEventFile = filename.trim();
	}

	/**
	 * Returns the NTP properties file name
	 * 
	 * @return NTP properties filename
	 */
	public static String getNTPProperties() {
		return ntpProperties;
	}

	/**
	 * Sets the NTP properties file name
	 * @param filename 	NTP properties file name
	 */
	public static void setNTPProperties(String filename) {
		ntpProperties = filename.trim();
	}

	/**
	 * Returns the openmap properties file name
	 * 
	 * @return to openmap properties file name
	 */
	public static String getOpenmapProperties() {
		return openmapProperties;
	}

	/**
	 * Sets the openmap properties file name
	 * @param filename Openmap properties file name
	 */
	public static void setOpenmapProperties(String filename) {
		openmapProperties = filename.trim();
	}

	/**
	 * Returns the audio properties file name
	 * 
	 * @return audio properties file name
	 */
	public static String getAudioProperties() {
		return audioProperties;
	}

	/**
	 * Sets the audio properties file name
	 * @param filename Audio properties file name
	 */
	public static void setAudioProperties(String filename) {
		audioProperties = filename.trim();
	}

	/**
	 * Returns the default audio properties file name
	 * 
	 * @return default audio properties file name
	 */
	public static String getDefaultAudioProperties() {
		return defaultAudioProperties;
	}

	/**
	 * Sets the default audio properties file name
	 * @param filename Audio properties file name
	 */
	public static void setDefaultAudioProperties(String filename) {
		defaultAudioProperties = filename.trim();
	}

	/**
	 * Returns the Cities filename
	 * 
	 * @return cities file pathname
	 */
	public static String getCitiesFile() {
		return citiesFile;
	}

	/**
	 * Sets the Cities file name
	 * @param pathname Filename of file containing cities
	 */
	public static void setCitiesFile(String pathname) {
		citiesFile = pathname.trim();
	}

	/**
	 * Returns the VS30 filter value
	 * 
	 * @return VS30 filter
	 */
	public static int getVS30Filter() {
		return VS30Filter;
	}
	
	/**
	 * Sets the VS30 filter property
	 * @param valueNew VS30 filter
	 */
	public static void setVS30Filter(int valueNew) {
		// 0 disables the filter, as the message says; negatives are rejected.
		if (valueNew < 0)
			throw new IllegalArgumentException("Invalid value for VS30Filter, must be zero to disabe or positive.");
		VS30Filter = valueNew;
	}
	
	/**
	 * Sets the VS30 filter property
	 * @param value VS30 filter
	 */
	public static void setVS30Filter(String value) throws IllegalArgumentException {
		int valueNew;
		try {
			valueNew = Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for VS30Filter. Please provide an integer.");
		}
		setVS30Filter(valueNew);
	}

	/**
	 * Returns the History directory name
	 * 
	 * @return History directory name
	 */
	public static String getHistoryDir() {
		return historyDir;
	}

	/**
	 * Sets the History directory 
	 * @param dirname of History data
	 */
	public static void setHistoryDir(String dirname) {
		historyDir = dirname.trim();
	}
	
	/**
	 * Returns the replay data directory name
	 * 
	 * @return Replay data file directory name
	 */
	public static String getReplayDir() {
		return replayDir;
	}

	/**
	 * Sets the replay data directory 
	 * @param dirname 
	 */
	public static void setReplayDir(String dirname) {
		replayDir = dirname.trim();
	}

	/**
	 * Returns the replay examples directory name
	 * 
	 * @return Replay example directory name
	 */
	public static String getExamplesDir() {
		return examplesDir;
	}

	/**
	 * Sets the replay examples directory 
	 * @param dirname 
	 */
	public static void setExamplesDir(String dirname) {
		examplesDir = dirname.trim();
	}

	/**
	 * Returns the button list property
	 * 
	 * @return Button list string
	 */
	public static String getButtonList() {
		return buttonList;
	}

	/**
	 * Sets the button list property 
	 * @param listNew Property for button list
	 */
	public static void setButtonList(String listNew) {
		buttonList = listNew.trim();
	}
	
	/**
	 * Is true if the option to show the typical blind zone feature is set to true
	 * @return True if blind zone feature is set to show
	 */
	public static boolean getShowBlindZone() {
		return showBlindZone;
	}

	/**
	 * Sets the option to show the typical blind zone feature
	 * @param value Show blind zone when true
	 */
	public static void setShowBlindZone(boolean value) {
		showBlindZone = value;
	}
	
	/**
	 * Sets the option to show the typical blind zone feature
	 * @param value Show blind zone when true as a string yes or no
	 */
	public static void setShowBlindZone(String value) {
		setShowBlindZone(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Is true if the option to show audio filter is set to true
	 * @return True if show audio filter is set true
	 */
	public static boolean getShowAudioFilter() {
		return showAudioFilter;
	}

	/**
	 * Sets the option to show the audio filter settings
	 * @param value Show audio filter when true
	 */
	public static void setShowAudioFilter(boolean value) {
		showAudioFilter = value;
	}
	
	/**
	 * Sets the option to show the audio filter 
	 * @param value Show audio filter when true as a string yes or no
	 */
	public static void setShowAudioFilter(String value) {
		setShowAudioFilter(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Returns the id of the location menu item 
	 * 
	 * @return Location menu integer value
	 */
	public static int getShowLocationMenu() {
		return showLocationMenu;
	}

	/**
	 * Sets the option to show the location menu
	 * @param value Location menu position id
	 */
	public static void setShowLocationMenu(int value) {
		showLocationMenu = value;
	}
	
	/**
	 * Sets the option to show the location menu
	 * @param value Location menu position id
	 */
	public static void setShowLocationMenu(String value) {
		// Integer.parseInt's NumberFormatException is an IllegalArgumentException, so a
		// non-integer reaches the caller as one.
		setShowLocationMenu(Integer.parseInt(value.trim()));
	}
	
	/**
	 * Is true if show preset menu is set true
	 * @return True if showPresets is true
	 */
	public static boolean getShowPresets() {
		return showPresets;
	}

	/**
	 * Sets the option to show preset options
	 * @param value When true dont hide preset location options
	 */
	public static void setShowPresets(boolean value) {
		showPresets = value;
	}
	
	/**
	 * Sets the option to show the preset locations
	 * @param Show the presets when true as a string
	 */
	public static void setShowPresets(String value) {
		setShowPresets(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Is true if the detailed status option is set
	 * @return True if the details flag is set to true
	 */
	public static boolean getShowDetailedStatus() {
		return showDetailedStatus;
	}

	/**
	 * Sets the option to show the detailed program status option 
	 * @param value When true, show a few extra status options
	 */
	public static void setShowDetailedStatus(boolean value) {
		showDetailedStatus = value;
	}
	
	/**
	 * Sets the option to show the detailed program status option
	 * @param value When true, show a few extra status options as string yes or no
	 */
	public static void setShowDetailedStatus(String value) {
		setShowDetailedStatus(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Returns the protocol string specified in the property file.
	 * 
	 * @return Protocol given as a string
	 */
	public static String getUriProtocol() {
		return uriProtocol;
	}
	
	/**
	 * Sets the protocol type 
	 * @param protocolDefault Protocol string
	 */
	public static void setUriProtocol(String protocolDefault) {
		uriProtocol = protocolDefault.trim();
	}
		
	/**
	 * Returns the UriOptions string from the property file
	 * 
	 * @return URI Options string
	 */
	public static String getUriOptions() {
		return uriOptions;
	}

	/**
	 * Sets the UriOptions string
	 * @param value string for URI
	 */
	public static void setUriOptions(String value) {
		uriOptions = value.trim();
	}
	
	/**
	 * Returns the protocol of the transport layer connection.
	 * 
	 * @return Transport protocol as a string
	 */
	public static String getTransportProtocol() {
		return transportProtocol;
	}
	
	/**
	 * Sets the transport protocol type 
	 * @param protocolDefault Protocol string
	 */
	public static void setTransportProtocol(String protocolDefault) {
		transportProtocol = protocolDefault.trim();
	}
	
	/**
	 * Returns the TransportOptions string from the property file
	 * 
	 * @return Transport Options string
	 */
	public static String getTransportOptions() {
		return TransportOptions;
	}

	/**
	 * Sets the Transport Options string
	 * @param value string for transport options
	 */
	public static void setTransportOptions(String value) {
		TransportOptions = value.trim();
	}
	
	/**
	 * Returns the Extra options string from the property file
	 * 
	 * @return Extra options string
	 */
	public static String getUrlExtra() {
		return urlExtra;
	}

	/**
	 * Sets the Extra options string
	 * @param value string for extra options
	 */
	public static void setUrlExtra(String value) {
		urlExtra = value.trim();
	}
	
	/**
	 * Returns the decrypted ELA value, or an empty string if it cannot be decrypted
	 * 
	 * @return decrypted ELA value
	 */
	public static String getELA() {
		// An empty ela is returned as it is. Any decryption failure, such as text encrypted under
		// a different build version, user name or ELA version, yields "".
		if (ela.equals("")) return ela;
		String dec;
		try {
			dec = encryptor.decrypt(ela);
		} catch (Exception e) {
			dec = "";
		}
		return dec;
	}

	/**
	 * Encrypts and stores the ELA value
	 * @param value plain ELA value
	 */
	public static void setELA(String value) {
		// The empty test uses the untrimmed value, so whitespace-only input is trimmed to "" and
		// that empty string is encrypted rather than cleared.
		if (value.equals(""))
			ela = "";
		else
			ela = encryptor.encrypt(value.trim());
	}
	
	/**
	 * Is true if the check for updates option is set to true
	 * @return True if check for updates option is set to true
	 */
	public static boolean getCheckForUpdates() {
		return checkForUpdates;
	}

	/**
	 * Sets the option to check for software updates
	 * @param value When true, check for updates
	 */
	public static void setCheckForUpdates(boolean value) {
		checkForUpdates = value;
	}
	
	/**
	 * Sets the option to check for software updates 
	 * @param value When yes, check for updates, provided as a string
	 */
	public static void setCheckForUpdates(String value) {
		setCheckForUpdates(value.trim().compareToIgnoreCase("YES") == 0);
	}
	
	/**
	 * Returns a float to multiply to the font size of text.
	 * 
	 * @return float size multiplier
	 */
	public static float getHdpiFontSizeMultiplier() {
		return hdpiFontSizeMultiplier;
	}
	
	/**
	 * Sets the float font size multiplier 
	 * @param value font multiplier string between 0.25 and 5 inclusive
	 * @throws IllegalArgumentException
	 */
	public static void setHdpiFontSizeMultiplier(String value) throws IllegalArgumentException {
		try {
			float valNew = Float.valueOf(value.trim());
			// The range is 0.25 to 5 inclusive. The three screen-based defaults, 0.50, 1.0 and
			// 1.5, all fall inside it.
			if (valNew < 0.25 || valNew > 5) 
				throw new IllegalArgumentException("Invalid entry: Font multiplier should be a positive decimal number between 0.25 and 5 inclusive.");
			hdpiFontSizeMultiplier = valNew;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid entry: Font multiplier should be a positive decimal number");
		}
	}
	
	/**
	 * Return the maximum number of history events to read when replaying.
	 * 
	 * @return Max replay count
	 */
	public static int getMaxReplayCount() {
		return maxReplayCount;
	}
	
	/**
	 * Sets the max replay count integer 
	 * @param value max replay count integer
	 */
	public static void setMaxReplayCount(int value) {
		maxReplayCount = value;
	}
	
	/**
	 * Sets the max replay count integer 
	 * @param value max replay count integer String
	 */
	public static void setMaxReplayCount(String value) throws IllegalArgumentException {
		try {
			// Any int is accepted here, including 0 and negative counts.
			int valNew = Integer.parseInt(value.trim());
			setMaxReplayCount(valNew);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for Max Replay Count. Please provide a number.");
		}
	}
	
	/**
	 * Return the maximum age in days of history event allowed in a replay,
	 * events older than this age are not replayed.
	 * 
	 * @return Max event age in days
	 */
	public static int getMaxEventAgeDays() {
		return maxEventAgeDays;
	}
	
	/**
	 * Sets the max event age in days integer  for repay filtering
	 * @param value max event age in days integer
	 */
	public static void setMaxEventAgeDays(int value) {
		maxEventAgeDays = value;
	}
	
	/**
	 * Sets the max event age in days integer for repay filtering
	 * @param value max event age in days integer for String
	 * @throws IllegalArgumentException
	 */
	public static void setMaxEventAgeDays(String value) throws IllegalArgumentException {
		try {
			int valNew = Integer.parseInt(value.trim());
			setMaxEventAgeDays(valNew);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for Max Event Age in Days. Please provide a number.");
		}
	}
	
	/**
	 * Return the maximum number of events allowed in a replay.
	 * Older history events are not replayed when the number in the history file exceeds max.
	 * 
	 * @return Max event count for replay
	 */
	public static int getMaxEventCount() {
		return maxEventCount;
	}
	
	/**
	 * Sets the max event count integer  for repay filtering
	 * @param value max event count integer
	 */
	public static void setMaxEventCount(int value) {
		maxEventCount = value;
	}
	
	/**
	 * Sets the max event count integer for repay filtering
	 * @param value max event count integer for String
	 * @throws IllegalArgumentException
	 */
	public static void setMaxEventCount(String value) throws IllegalArgumentException {
		try {
			int valNew = Integer.parseInt(value.trim());
			setMaxEventCount(valNew);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for Max Event Count. Please provide a number.");
		}
	}
	
	/**
	 * Main entry that can be used for unit testing only
	 * @param args the command line arguments, expecting a file name
	 */
	public static void main(String[] args)
	{
		System.out.println("EEWProperties: Running unit test");
		if (args.length == 0) {
			System.out.println("Error: Needs properties file as argument.");
			System.exit(1);
		}
		// Save the properties file given on cmdline as the default to save to
		propfile = args[0];
		try {
			System.out.println("Loading properties from " + args[0]);
		    // An IllegalArgumentException here carries warnings only. The settings are still
		    // loaded, so the test goes on to list and save them.
		    load(propfile);
		} catch (Exception e) {
	    	System.out.println("---- Error:"+e.getMessage()+" -----");
	    }
		// Properties.list includes the defaults, so keys absent from the file appear with their
		// fallback values. Long values are shortened in this listing.
		prop.list(System.out);
		// The ".new" suffix sends the save to a separate file, so the input file is never
		// overwritten.
		propfile = propfile + ".new";
		System.out.println("---- Saving properties to " + propfile + "----");
		try {
			save();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			System.exit(1);
		}
		System.exit(0);
	}
}
