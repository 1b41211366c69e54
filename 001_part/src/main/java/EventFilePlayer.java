/*
 * Replays recorded quake events and records incoming ones. play hands a single XML event straight
 * to QuakeEventManager. For a .eew index file, or a directory holding one named after itself, play
 * starts run on a background thread. run reads each index line's time and relative path, sleeps
 * for the gap between successive times, and uses build_event_from_file to parse the XML and shift
 * its times so the replay happens now. WriteEventToFile goes the other way: it saves an event's
 * XML under the history folder in <ID>/xml_files and appends a line to that event's .eew index in
 * a format run reads. play calls stopPlayback first to end any earlier playback.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;

public class EventFilePlayer implements Runnable {
	
	private Thread playthread = null;
	private File file = null;
	/**
	 * Checked by run before each line is read; set by stopPlayback.
	 */
	private boolean terminate_playback = false;
	/**
	 * Values above 0 print progress; values above 1 also print sleep gaps and warning times.
	 */
	public static int Debug = 1;
	/**
	 * Selects the index line format and header that WriteEventToFile writes; run accepts both
	 * formats.
	 */
	public static boolean Use_new_index_format = false;
	
	private EventFilePlayer() {
	   }

	   /**
	    * Holder idiom: class initialization builds the instance once, on the first getInstance
	    * call.
	    */
	   private static class InstanceHolder {
	      private static final EventFilePlayer INSTANCE = new EventFilePlayer();
	   }

	   public static EventFilePlayer getInstance() {
	      return InstanceHolder.INSTANCE;
	   }
	   
	public void stopPlayback() {
		terminate_playback = true;
		if (playthread != null) {
			if (Debug > 0) System.out.println("EventFilePlayer.stopPlayback: Terminate active playback.");
			// The interrupt wakes run from Thread.sleep, and the InterruptedException handler ends
			// the thread.
			playthread.interrupt();
			playthread = null;
		}
	}
	public void play(String filepath) {
		stopPlayback();
		if (Debug > 0) System.out.println("EventFilePlayer.play: Start loading event from file: " + filepath);
		terminate_playback = false;
		
		file = new File(filepath);
		if (! file.canRead()) {
			System.out.println("\n*** EventFilePlayer.play: Unable to read " + filepath + "\n***");
			return;
		}
		// For example "/data/F2014" becomes "/data/F2014/F2014.eew". The earlier canRead check was
		// done on the directory, so an unreadable index only fails later inside run.
		if (file.isDirectory()) {
			String fname = new String(filepath.substring(filepath.lastIndexOf(File.separator)+1,filepath.length()));
			filepath = filepath + File.separator + fname + ".eew";
			System.out.println("EventFilePlayer.play: Got a directory, trying " + filepath );
			file = new File(filepath);
		}
		String ext = "";
		// Takes the text after the last dot. A path with no dot yields the whole path, which falls
		// into the unexpected-type branch.
		ext = filepath.substring(filepath.lastIndexOf(".")+1, filepath.length());
		if (ext.compareToIgnoreCase("xml")==0) {
			// An evtTimeMs of 0 makes build_event_from_file base the shift on the message creation
			// time; isFirst promotes an UPDATE to NEW.
			QuakeEvent curEvent = build_event_from_file(file, 0, 0, true);
			if (curEvent!= null)
				QuakeEventManager.getInstance().handleReplay(curEvent);			
		} else if (ext.compareToIgnoreCase("eew")==0) {
			playthread = new Thread(this);
			playthread.start();
		} else {
			System.out.println("\n*** EventFilePlayer.play: Unexpected file type: " + filepath + "\n***");
		}
	}

	@Override
	public void run() {
		FileInputStream fis;
		long evtTimeMs = 0;
		long evtSendTime = 0;
		try {
            fis = new FileInputStream(file);
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String strLine;
            long lastEvtTimeMs = 0;
            String evtFile="";
            
            while ((!terminate_playback) && (strLine = br.readLine()) != null)   {
            	strLine = strLine.trim();
            	
            	if (strLine.isEmpty() || strLine.startsWith("#"))
            		continue;
            	// Splits on commas or whitespace into at most three parts, so a trailing comment
            	// stays in bits[2] and is ignored. For example "00012.000  Events/x.ok  # ..."
            	// gives time, path and comment. A line with a single token throws at bits[1] and
            	// ends playback through the generic handler.
            	String bits[] = strLine.split("[,\\s]+", 3);
            	
            	// Each line holds a time and a file path, optionally followed by a comment, e.g.
            	//111496937.467  Events/F2014gmet.F2014fawb/F2014gmet.F2014fawb.xml
        		// or 
            	// 00012.000  Events/eew_3.00_20080723_095353.1614348.ok  # 2008-07-23 09:53:53 UTC
            	// or
            	// 0000000300.000  Events/eew_3.00_20080723_095353.1614348.ok  # 2008-07-23 09:53:53 UTC

            	String fileTime = bits[0].trim();
            	// A time with a dot is in seconds, so "00012.000" becomes 12000 ms; a time without
            	// one is already in milliseconds, as the older WriteEventToFile format writes it.
            	if (fileTime.contains(".")) {
            		evtTimeMs = (long)(1000*Double.parseDouble(fileTime));
            	} else {
            		evtTimeMs = Long.parseLong(fileTime);	
            	}
            	if (Debug >= 1) System.out.println("Parsed "+bits[0]+" as "+evtTimeMs);
            	evtFile = bits[1].trim();
            	
            	
            	boolean isFirst = false;
            	String fspath = null;
                // Converts either separator to the local one, so indexes written on another OS
                // resolve relative to the index file's folder.
                if (File.separator.equals("/")) {
                 	fspath = evtFile.replace("\\", File.separator);
             	} else {
             		fspath = evtFile.replace("/", File.separator);
             	}
                File f = new File(file.getParent(), fspath);
            	// The first line anchors the replay: evtSendTime = now − its time, so it plays at
            	// once and later lines keep their spacing. A line whose time is 0 leaves the
            	// anchor at 0, so the next line also counts as first.
            	if (lastEvtTimeMs == 0) {
            		isFirst = true;
            		evtSendTime = NTP.getCalendar().getTimeInMillis() - evtTimeMs;
            		lastEvtTimeMs = evtTimeMs;
            	}
            	// For example, times 12000 and 15500 give a 3500 ms sleep. A time earlier than the
            	// previous one gives a negative value, which makes Thread.sleep throw and ends
            	// playback.
            	int sleepms = (int)(evtTimeMs-lastEvtTimeMs);
            	lastEvtTimeMs = evtTimeMs;
            	if (Debug > 1) System.out.println("EventFilePlayer.run: Sleeping "+sleepms+ " before playing "+f.getPath());
            	Thread.sleep(sleepms);
            	
            	QuakeEvent curEvent = EventFilePlayer.build_event_from_file(f, evtTimeMs, evtSendTime, isFirst);
            	if (curEvent!= null)
            		QuakeEventManager.getInstance().handleReplay(curEvent);
            }
            in.close();

        }
        catch (InterruptedException ie) {
           System.out.println("EventFilePlayer.run interrupted. Exiting the thread.");
        }
        catch (Exception e) {
           System.out.println("EventFilePlayer.run: Playback aborted due to exception: " + e.toString());
        }
	}
	
	public static QuakeEvent build_event_from_file(File file, long evtTimeMs, long evtSendTime, boolean isFirst) {
		QuakeEvent replayEvent = null;
		try {
            // Room for 8,192,000 chars. trim removes the unused NUL characters at the end, because
            // they are below a space.
            char[] buffer = new char[8192*1000];

            FileReader fr = new FileReader(file);
        	fr.read(buffer);
        	fr.close();
        	// since we just take the first x characters it doesn't matter what's left in the buffer
        	String xml = new String(buffer).trim();
        		
        	QuakeEventXMLHandler handler = new QuakeEventXMLHandler();
        	try {
        		replayEvent = handler.createQuakeEvent(xml);
        	} catch (Exception e) {
        		System.out.println("EventFilePlayer.build_event_from_file: Error occurred when creating the QuakeEvent from xml. "+e.toString());
        		return null;
        	}
        	replayEvent.category = EventCategory.PLAYBACK;
        	System.out.println("EventFilePlayer.build_event_from_file: From "+file.getPath()+" replaying event "+replayEvent.getIDandTime());        			        		
        	// Promoting the first replayed message to NEW makes the manager open a new alert.
        	if (isFirst && replayEvent.type == EventType.UPDATE) {
        		replayEvent.type = EventType.NEW;
        	}
        	// Single-file replay: when the creation time is missing (≤0), it is taken as origin +
        	// 4000 ms, and the event is shifted by now minus that time.
        	if (evtTimeMs == 0) {
        		if (replayEvent.msg_create_time.getTime() <= 0) {
        			replayEvent.msg_create_time = new Date( (replayEvent.orgtime.getTime() + 4000));
        		}
        		evtSendTime = NTP.getCalendar().getTimeInMillis() - replayEvent.msg_create_time.getTime();
        	}
        	replayEvent.shiftEventTimesToNow(evtSendTime);	
        	// Events whose shifted send or origin time is invalid are dropped.
        	if (! replayEvent.hasValidSendTime() || ! replayEvent.hasValidOriginTime()) 
        		return null;
        	if (Debug > 1) {
        		int warningInterval = SeismicUtils.calculateWarningTime(replayEvent);	
        		System.out.println("EventFilePlayer.build_event_from_file: calculated warning time="+warningInterval);
        	}
		}
        catch(Exception e) {
            // Returns whatever replayEvent holds at this point, which is null if the failure came
            // before parsing.
            e.printStackTrace();
        }
        return replayEvent;
        
	}
	
	/**
	 * 
	 * @param xml - String containing the xml of the event to write
	 * @param event - the event object that was constructed from the xml
	 * @returns filepath if successful, otherwise ""
	 */
	public static String WriteEventToFile (String xml, QuakeEvent event) {
		final String xmlDirName = "xml_files";
		String user_dir = "";
		EEWDisplay display = EEWDisplay.getInstance();
		try {
			try {
				// Looks for the history folder on the user search path; if that fails, creates it
				// under the user directory.
				user_dir = FileUtilities.findFile(FileUtilities.SearchDir.USER, EEWProperties.getHistoryDir());
			} catch (Exception e) {
				try {
					Path path = Paths.get(FileUtilities.getUserDir(), EEWProperties.getHistoryDir());
					user_dir =  path.toString();
					Files.createDirectories(path);	
				}  catch (Exception e2) {
					display.writeLog("Unable to find or create history directory: " + user_dir + ". Error: " + e2.toString());
					return "";
				}
				if (Debug > 0) System.out.println("EventFilePlayer.WriteEventToFile: history directory: "+user_dir+" created");								
			}
			Path event_dir = Paths.get(user_dir, event.ID);
			// The event ID becomes a folder name. Any ID that resolves to the history folder
			// itself or outside it, such as ".." or "../x", is rejected.
			if (!isInside(Paths.get(user_dir), event_dir)) {
				display.writeLog("EventFilePlayer.WriteEventToFile: Event directory for event " + event.ID + " is not under the history folder " + user_dir);
				return "";
			}
            Path xmlDir = event_dir.resolve(xmlDirName);
			if (!Files.isDirectory(xmlDir)) {
				try {
					Files.createDirectories(xmlDir);
					if (Debug > 0) System.out.println("EventFilePlayer.WriteEventToFile: event directory and xml subdirectory " + xmlDir.toString() + " created");						
				}  catch (Exception e) {
					display.writeLog("EventFilePlayer.WriteEventToFile: Unable to create event directory and xml subdirectory: " + xmlDir.toString() + ". Error: " + e.toString());
					return "";
				}
			}

			String prefix = event.ID; 
			// The version is zero-padded to three digits, for example ID "abc", version 7, CANCEL
			// gives "abc_007-Cancel.xml".
			String postfix = "_" + String.format("%03d", event.version) +  (event.type==EventType.CANCEL ? "-Cancel" : "") + ".xml";
			String fname = prefix + postfix;
		
			String filepath = xmlDir.resolve(fname).toString();
			if (!isInside(event_dir, xmlDir.resolve(fname)) || !isInside(event_dir, event_dir.resolve(prefix + ".eew"))) {
				display.writeLog("EventFilePlayer.WriteEventToFile: Event files for event " + event.ID + " are not under the event directory " + event_dir.toString());
				return "";
			}
			System.out.println("EventFilePlayer.writeEventToFile: filepath: "+filepath);	
			
			// Overwrites any earlier XML for the same ID and version.
			PrintWriter out = new PrintWriter(new FileWriter(filepath, false));
			out.print(xml);
			out.close();
			
            boolean writeHeader = false;
            Calendar cal = NTP.getCalendar();
            String replayFilePath = (event_dir.resolve(prefix + ".eew")).toString();
            File f = new File(replayFilePath);
            // A NEW event restarts the index by deleting it; other types append. The header is
            // written only to a new file.
            if (f.exists()) {
                if (event.type == EventType.NEW) {
                    // new events go first - delete previous version
                    if (Debug > 0) System.out.println("Attempting to delete play file " + replayFilePath);
                    f.delete();
                    writeHeader = true;
                }
            }
            else
                writeHeader = true;

            out = new PrintWriter(new FileWriter(replayFilePath, true));

            if ((Use_new_index_format) && (writeHeader))
                out.println(String.format("# Created by %s at %s\n", Version.PROGRAM_VERSION, SeismicUtils.DATE_TIME_Z.format(cal.getTime())));

            // The default line holds epoch milliseconds, the relative path and a date. With no dot
            // in the time, run reads it as milliseconds, and its first-line anchor makes absolute
            // times act as relative ones.
            String entry = new Long(cal.getTimeInMillis()).toString() + " "+xmlDirName+"/" + fname + " " + SeismicUtils.DATE_TIME_Z.format(cal.getTime());
            if (Use_new_index_format)
// New index format:
//  time   filepath   # comment
//  00012.000  Events/eew_3.00_20080723_095353.1614348.ok  # 2008-07-23 09:53:53 UTC
                entry = String.format("%010.3f  %s  # %s", (double)(cal.getTimeInMillis() / 1000.0), xmlDirName+"/"+fname, SeismicUtils.DATE_TIME_Z.format(cal.getTime()));
            out.println(entry);
            out.close();
            
            return replayFilePath;
            
        }
        catch (Exception e)   {
        	 display.writeLog("Unable to save event " + event.ID + " under the history folder " + user_dir + ". Error: " + e.toString());
        	 return "";
        }  
	}
	
	private static boolean isInside(Path base, Path child) {
		Path b = base.toAbsolutePath().normalize();
		Path c = child.toAbsolutePath().normalize();
		// The child must sit strictly under the base after both are made absolute and normalized;
		// a path equal to the base fails.
		return c.startsWith(b) && !c.equals(b);
	}

	/**
	 * Command line: takes an event XML file and a properties file, parses the event and records it
	 * in the history folder; exits with 1 if parsing yields no event.
	 */
	public static void main(String[] argv) {
		try {
			// Read the xml file into memory

			if (argv.length < 2) {
				System.out.println("Specify the event xml file and the app properties file.");
				return;
			}
			EventFilePlayer.Debug = 1;
			String xmlname = argv[0];
			EEWProperties.load(argv[1]);

			char[] buffer = new char[8192*1000];
			FileReader fr = new FileReader(xmlname);
			fr.read(buffer);
			fr.close();
			String xml = new String(buffer).trim();
			
			QuakeEventXMLHandler handler = new QuakeEventXMLHandler();
			QuakeEvent event = handler.createQuakeEvent(xml);
			if (event == null) {
                System.out.println("File could not be parsed as a QuakeEvent!");
                System.exit(1);
			}
			WriteEventToFile(xml, event);
			System.exit(0);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
