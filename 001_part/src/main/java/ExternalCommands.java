/*
 * Runs configured external commands when earthquake events arrive or when the system health status
 * changes. The constructor reads a properties file from the application directory and fills one
 * command list per event kind and per status class. It registers with the quake event manager and
 * the health notifier only after that file loads. Event callbacks pass their list and either the
 * long or short format to processEvent, which builds each command line and hands it to
 * executeCommand. onNotify keeps the last status and its time so that repeats can be squelched,
 * and main is a command-line test harness.
 */
import com.bbn.openmap.Environment;
import com.bbn.openmap.graphicLoader.AbstractGraphicLoader;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//ExternalCommands
/*
ExternalCommands= class used to run scripts on events

When properties are changed you *must* quit and restart application

ExternalCommands*.properties= properties used by above class

Specified property file may contain:
Debug=0
ShortFormat=id=%n cat=%c typ=%t mag=%.1m int=%i wtime=%w
LongFormat=id=%n cat=%c typ=%t mag=%.1m int=%i wtime=%w lat=%.3l lon=%.3L depth=%.0d location='%X'

FollowupCommand=./followupCommand.sh [short format]
CancelCommand=./cancelCommand.sh [short format]
UpdateCommand=./updateCommand.sh [short format]
NewCommand=./newCommand.sh [long format]
TimeoutCommand=./timeoutCommand.sh [short format]
StatusOKCommand=./statusOKCommand.sh
StatusErrorCommand=./statusErrorCommand.sh
MinStatusInterval=600 (10 minutes)

When triggered, a command without its own formatting gets the formatted event string appended.

Values of Debug are: 0= no debug output, 1=debug event info, 2=debug status info on error, 3=debug status of interest.
In LongFormat, %X will be replaced with the distance and direction from the nearest big city, e.g.
1234 km NE of Sampletown
while %.3l and %.3L are the location of earthquake.
 */

public class ExternalCommands extends AbstractGraphicLoader implements QuakeEventListener, NotifierTemplate.Listener<SystemHealthLevel> {
	// The public class methods and objects which are available are:
	//   public void manageGraphics() is called to start processing
	//   public void eventNew(QuakeEvent) is called on a new QuakeEvent event by a running EEWClient
	//   public void eventUpdate(QuakeEvent) is called on an updated QuakeEvent event by a running EEWClient
	//   public void eventCancel(QuakeEvent) is called on a cancel QuakeEvent event by a running EEWClient
	//   public void eventTimeOut(QuakeEvent) is called on a timeout QuakeEvent event by a running EEWClient
	//   public void eventFollowUp(QuakeEvent) is called on a followup QuakeEvent event by a running EEWClient

	private String openmap_prop_name = "externalCommands.properties";
	/**
	 * Default file name, used unless the OpenMap environment supplies the
	 * externalCommands.properties value.
	 */
	private String prop_filename = "external.properties";
	private Properties prop = null;
	/**
	 * Static, so the value loaded by the most recently constructed instance governs debug output
	 * for every instance and for main.
	 */
	private static int debug = 0;
	/**
	 * Each list keeps commands in key order (unnumbered key first, then 1 to 9), and every command
	 * in a list runs for one event.
	 */
	private List<String> newCommand = new ArrayList<String>();
	private List<String> updateCommand = new ArrayList<String>();
	private List<String> cancelCommand = new ArrayList<String>();
	private List<String> timeoutCommand = new ArrayList<String>();
	private List<String> followupCommand = new ArrayList<String>();
	/**
	 * Public and static; the constructor overwrites both formats from the file, so the last
	 * instance built sets them for all.
	 */
	public static String shortFormat = "id=%n cat=%c typ=%t mag=%.1m int=%i wtime=%w";
	public static String longFormat = "id=%n cat=%c typ=%t mag=%.1m int=%i wtime=%w lat=%.3l lon=%.3L depth=%.0d location='%X'";
	private boolean reportLocation = false;

	/**
	 * Seconds during which a repeat of the same status is ignored; static, so a loaded value
	 * applies to every instance.
	 */
	private static int MinStatusInterval = (10 * 60);
	private SystemHealthLevel lastStatus = SystemHealthLevel.UNKNOWN;
	/**
	 * Starts at the epoch so the first notification is far outside any interval and is never
	 * squelched.
	 */
	private Date lastStatusTime = new Date(0);
	private List<String> statusOKCommand = new ArrayList<String>();
	private List<String> statusErrorCommand = new ArrayList<String>();

	public ExternalCommands() {
		System.out.println("ExternalCommands.ctor called!");
		// If there's an environment property specifying the property file name, use it.
		// Otherwise, use the default.
		prop_filename = Environment.get(openmap_prop_name, prop_filename);
		// The application directory must already be set, which is why main calls
		// EEWProperties.load before constructing.
		String filename = EEWProperties.getAppDir() + File.separator + prop_filename;
		System.out.println("ExternalCommands.ctor: using propfile=" + filename);

		try {
			prop = new Properties();
			prop.load(new FileInputStream(filename));
			// A non-numeric Debug value throws NumberFormatException, which the generic catch
			// reports before any command has been collected, leaving the object unregistered.
			debug = Integer.parseInt(prop.getProperty("Debug", "0"));

			shortFormat = prop.getProperty("ShortFormat",shortFormat);
			longFormat = prop.getProperty("LongFormat",longFormat);

			// Keys are probed for i from 0 to 9, e.g. i=0 gives "NewCommand" and i=3 gives
			// "NewCommand3"; a missing number does not stop the scan, and empty values are
			// skipped.
			for (int i = 0; i < 10; i++) { // support up to 10 Handlers
				String key = "NewCommand";
				if (i > 0)
					key += Integer.toString(i);
				String s = prop.getProperty(key);
				if (s != null && s.length() > 0)
					newCommand.add(s);

				key = "UpdateCommand";
				if (i > 0)
					key += Integer.toString(i);
				s = prop.getProperty(key);
				if (s != null && s.length() > 0)
					updateCommand.add(s);

				key = "CancelCommand";
				if (i > 0)
					key += Integer.toString(i);
				s = prop.getProperty(key);
				if (s != null && s.length() > 0)
					cancelCommand.add(s);

				key = "TimeoutCommand";
				if (i > 0)
					key += Integer.toString(i);
				s = prop.getProperty(key);
				if (s != null && s.length() > 0)
					timeoutCommand.add(s);

				key = "FollowupCommand";
				if (i > 0)
					key += Integer.toString(i);
				s = prop.getProperty(key);
				if (s != null && s.length() > 0)
					followupCommand.add(s);

				// Each numbered key that is present overrides the one before, so
				// MinStatusInterval=600 with MinStatusInterval2=60 ends at 60; a non-numeric value
				// throws and skips registration.
				key = "MinStatusInterval";
				if (i > 0)
					key += Integer.toString(i);
				s = prop.getProperty(key);
				if (s != null && s.length() > 0)
					MinStatusInterval = Integer.parseInt(s);

				key = "StatusOKCommand";
				if (i > 0)
					key += Integer.toString(i);
				s = prop.getProperty(key);
				if (s != null && s.length() > 0)
					statusOKCommand.add(s);

				key = "StatusErrorCommand";
				if (i > 0)
					key += Integer.toString(i);
				s = prop.getProperty(key);
				if (s != null && s.length() > 0)
					statusErrorCommand.add(s);
			}

			if (debug > 0) {
				System.out.println("ExternalCommands.ctor: Debug=" + debug);
				System.out.println("ExternalCommands.ctor: MinStatusInterval=" + MinStatusInterval);
				System.out.println("ExternalCommands.ctor: ShortFormat=" + shortFormat);
				System.out.println("ExternalCommands.ctor: LongFormat=" + longFormat);
				System.out.println("ExternalCommands.ctor: NewCommand=" + newCommand);
				System.out.println("ExternalCommands.ctor: UpdateCommand=" + updateCommand);
				System.out.println("ExternalCommands.ctor: CancelCommand=" + cancelCommand);
				System.out.println("ExternalCommands.ctor: TimeoutCommand=" + timeoutCommand);
				System.out.println("ExternalCommands.ctor: FollowupCommand=" + followupCommand);
				System.out.println("ExternalCommands.ctor: StatusOKCommand=" + statusOKCommand);
				System.out.println("ExternalCommands.ctor: StatusErrorCommand=" + statusErrorCommand);
				System.out.println("");
			}

		} catch (FileNotFoundException fe) {
			System.out.println("ExternalCommands.ctor: could not open property file " + filename);
			return;

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Registration comes last so callbacks only arrive once every list and format is filled.
		QuakeEventManager.getInstance().registerQuakeEventListener(this, true); // register as main listener
		System.out.println("ExternalCommands.ctor: Registered as a QuakeEvent Listener.");

		HealthNotifier.getInstance().register(this);
		System.out.println("ExternalCommands.ctor: Registered as a HealthNotifier.Listener.");
	}

	public void manageGraphics() {
		// nothing to do
	}

	/**
	 * New events get the long format, which carries coordinates, depth and the nearest-city text;
	 * all other event kinds get the short format.
	 */
	public void eventNew(QuakeEvent event) {
		if (debug > 0)
			System.out.println("ExternalCommands.eventNew called" + (newCommand == null ? " but no command defined" : ""));

		if (newCommand != null)
			processEvent(event, newCommand, longFormat);
	}

	public void eventUpdate(QuakeEvent event) {
		if (debug > 0)
			System.out.println("ExternalCommands.eventUpdate called!");

		if (updateCommand != null)
			processEvent(event, updateCommand, shortFormat);
	}

	public void eventCancel(QuakeEvent event) {
		if (debug > 0)
			System.out.println("ExternalCommands.eventCancel called!");

		if (cancelCommand != null)
			processEvent(event, cancelCommand, shortFormat);
	}

	public void eventTimeOut(QuakeEvent event) {
		if (debug > 0)
			System.out.println("ExternalCommands.eventTimeOut called!");

		if (timeoutCommand != null)
			processEvent(event, timeoutCommand, shortFormat);
	}

	public void eventFollowUp(QuakeEvent event) {
		if (debug > 0)
			System.out.println("ExternalCommands.eventFollowUp called!");

		if (followupCommand != null)
			processEvent(event, followupCommand, shortFormat);
	}

	/**
	 * A command containing '%' or '=' is taken as its own format; otherwise the format is
	 * appended, e.g. "./update.sh" becomes "./update.sh id=%n cat=%c ...". The reassigned c is
	 * local and never changes the stored list.
	 */
	public void processEvent(QuakeEvent event, List<String> cmd, String fmt) {
		for (String c : cmd) {
			// if command has % or contains an equal, then use command verbatim as it has its own formatting
			if (c.contains("%") || c.contains("="))
				;
			else
				c += " " + fmt; // assume string is command only and append fmt

			// The nearest big city is looked up once per command, using the event position and the
			// user's configured position.
			LatLonPoint.Double latlon = new LatLonPoint.Double(event.lat, event.lon);
			LatLonPoint.Double user_latlon = new LatLonPoint.Double(EEWProperties.getUserLatitude(), EEWProperties.getUserLongitude());
			CitiesLayer.City nearest = CitiesLayer.getInstance().find_nearest_big_city(latlon, user_latlon);
			// The location text is distance and direction plus " of " and the city name, like
			// "1234 km NE of Sampletown"; the event's toString expands the template with it, and
			// output is always echoed.
			executeCommand(event.toString(c, SeismicUtils.get_distance_and_direction(nearest.getLatLonPoint(), latlon) + " of " + nearest.name), true);
		}
	}


	/**
	 * Only a repeat of the same status inside the interval is dropped: with 600 seconds, ERROR at
	 * 0 s runs, ERROR at 300 s is skipped, ERROR at 700 s runs again, and an OK at 300 s runs at
	 * once.
	 */
	public void onNotify(Date time, SystemHealthLevel status, String msg) {
		if (debug > 1)
			System.out.println("ExternalCommands.onNotify called with status=" + status);

		// squelch a repeated status within MinStatusInterval seconds
		long seconds = (time.getTime() - lastStatusTime.getTime()) / 1000;
		if (status == lastStatus && seconds < MinStatusInterval)
			return;

		// Instant.toString gives an ISO-8601 UTC timestamp.
		String stime = time.toInstant().toString();

		switch (status) {
		case OFFLINE:
		case ERROR:
			if (statusErrorCommand != null) {
				for (String s : statusErrorCommand)
					executeCommand(s + " status=" + status + " time=" + stime, debug > 1);
			}
			break;


		case OK:
		case WARNING:
			if (statusOKCommand != null) {
				for (String s : statusOKCommand)
					executeCommand(s + " status=" + status + " time=" + stime, debug > 2);
			}
			break;


		default:
			// Other levels, such as UNKNOWN, return before the state update, so they neither run
			// commands nor reset the squelch timer.
			return;
		}

		// Recorded only after commands ran, so the interval is measured from the last status that
		// actually fired.
		lastStatus = status;
		lastStatusTime = time;
	}


	/**
	 * Runtime.exec(String) splits the line on whitespace and starts no shell, so quote marks such
	 * as those around location='%X' reach the program as literal characters.
	 */
	public static void executeCommand(String command, boolean debugmode) {
		try {
			if (debugmode)
				System.out.println("ExternalCommand: " + command);
			// The process is not waited for, so this returns while the command may still be
			// running; output is read only in debug mode.
			Process p = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

			if (debugmode) {
				String line = null;
				while ((line = reader.readLine()) != null)
					System.out.println("output: [" + line + "]");
			}
		} catch (Exception e) {
			System.out.println("ExternalCommands.executeCommand exception:");
			e.printStackTrace();
		}
	}


	// unit test to be run as:
	// java ExternalCommands <xmlfile> [type]
	// or java ExternalCommands OK | ERROR
	public static void main(String[] args) {
		System.out.println("Unit test for External Commands");
		try {
			// With no arguments only the usage and the current defaults are printed.
			if (args.length == 0) {
				System.out.println("");
				System.out.println("Usage: ExternalCommand <xmlfile> [type]  -- test event handling");
				System.out.println("    or ExternalCommand OK | ERROR        -- test status handling");
				System.out.println("");
				System.out.println("Assumes externalCommands has been appended to list of openmap.components to activate");
				System.out.println("Specify class to load by adding the following line and optionally the 2nd line if you need to override filename");
				System.out.println("externalCommands.class=ExternalCommands");
				System.out.println("externalCommands.properties=external.properties");
				System.out.println("");
				System.out.println("Specified external.properties file may contain:");
				System.out.printf("Debug=%d\n",debug);
				System.out.printf("MinStatusInterval=%d\n",MinStatusInterval);
				System.out.printf("ShortFormat=%s\n",shortFormat);
				System.out.printf("LongFormat=%s\n",longFormat);

				System.out.println("NewCommand=./newCommand.sh [long format]");
				System.out.println("CancelCommand=./cancelCommand.sh [short format]");
				System.out.println("UpdateCommand=updateCommand.sh [short format]");
				System.out.println("TimeoutCommand=./timeoutCommand.sh [short format]");
				System.out.println("FollowupCommand=./followupCommand.sh [short format]");
				System.out.println("StatusOKCommand=./statusOKCommand.sh");
				System.out.println("StatusErrorCommand=./statusErrorCommand.sh");
				System.out.println("");
				System.out.println(QuakeEvent.getConversionCharacters());
				System.exit(0);
			}

			// Must run before the constructor, which reads the application directory and the user
			// position from these properties.
			EEWProperties.load(); // load properties
			NTP.setLocal(true);   // use local time

			ExternalCommands es = new ExternalCommands();
			es.manageGraphics();
			System.out.println("");

			int i = 0;

			// Allow status message tests
			Pattern pstatus = Pattern.compile("(UNKNOWN|OK|WARNING|ERROR|OFFLINE)");
			// Leading arguments that name a status are each sent through the health notifier, and
			// the first non-matching argument ends the loop, e.g. "OK ERROR file.xml" sends two
			// notices, then loads file.xml.
			while (i < args.length) {
				String arg = (args[i]).trim().toUpperCase();
				Matcher m = pstatus.matcher(arg);
				if (m.matches()) {
					HealthNotifier.getInstance().notifyListeners(new Date(), SystemHealthLevel.LookupStatus(arg), "unit test");
					i++;

					System.out.println("");
				}
				else
					break;
			}

			// When every argument was a status, there is no event file and the test ends.
			if (i > args.length - 1)
				System.exit(0);

			System.out.println("-------------------");

			QuakeEventXMLHandler qeh = new QuakeEventXMLHandler();
			// The 8M-character buffer is zero-filled past the file text; trim strips those
			// trailing NUL characters because they fall at or below U+0020.
			char[] xml = new char[8192 * 1024];
			FileReader fr = new FileReader(args[i++]);
			fr.read(xml);
			fr.close();
			QuakeEvent event = qeh.createQuakeEvent((new String(xml)).trim());

			if (event == null) {
				System.out.println("File could not be parsed as a QuakeEvent!");
				System.exit(1);
			}

			// allow overriding type
			if (args.length > i) {
				String arg = (args[i]).toUpperCase();
				if (arg.equals("NEW"))
					event.type = EventType.NEW;
				else if (arg.equals("UPDATE"))
					event.type = EventType.UPDATE;
				else if (arg.equals("DELETE"))
					event.type = EventType.CANCEL;
				else if (arg.equals("TIMEOUT"))
					event.type = EventType.TIMEOUT;
				else if (arg.equals("FOLLOWUP"))
					event.type = EventType.FOLLOWUP;
			}

			// The origin time is reset to now so that time-based fields describe a current event.
			event.orgtime = new Date(); // assume event happening now

			System.out.println("ID = " + event.ID);
			System.out.println("category = " + event.category);
			System.out.println("type = " + event.type);
			System.out.println("mag = " + event.mag);
			System.out.println("orgtime = " + event.orgtime);
			// Adding 0.5 before truncation rounds non-negative intensities to the nearest integer,
			// e.g. 4.5 becomes 5 and 4.4 becomes 4.
			int int_as_int = (int) (event.getIntensity() + 0.5);
			String int_as_string = SeismicUtils.getIntensityText(int_as_int);
			System.out.println("intensity = " + int_as_int + " " + int_as_string);

			// register again, this time not as main listener
			QuakeEventManager.getInstance().registerQuakeEventListener(es, false);

			// The event is passed to the manager's replay handling after the second registration.
			QuakeEventManager.getInstance().handleReplay(event);

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
