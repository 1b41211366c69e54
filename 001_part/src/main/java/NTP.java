/*
 * Keeps a clock correction for the whole program. One lazily created instance reads server names
 * and tuning values, then starts a background thread that asks an SntpClient how far the local
 * clock is from one NTP server and sleeps between checks. The thread stores the offset and sync
 * time under one lock, and getCalendar adds a cached copy of that offset to local time. Each pass
 * stays with the server that last answered, or tries servers in list order when none is chosen,
 * and lengthens or shortens the sleep based on the offset's size and steadiness. setOffline,
 * checkNow and restart steer the thread by interrupting or replacing it.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/* NTP Class
** Singleton that keeps one SntpClient and one polling thread, and tracks the
** time offset and the status of each configured NTP server.
*/

public class NTP implements Runnable {

    /**
     * Per-server state that run reads to decide whether to poll the host. retry_count counts
     * timeouts since the last reset, and success does not clear it; new entries start OK, and
     * reset() sets UNKNOWN.
     */
    protected class ServerInfo {
        public String hostname;
        public int retry_count;
        public SystemHealthLevel status;
        public ServerInfo(String h){
            hostname = h;
            retry_count = 0;
            status = SystemHealthLevel.OK;
        }
        public void reset(){
            retry_count=0;
            status = SystemHealthLevel.UNKNOWN;
        }
    }
	/**
	 * Servers in try order: names from the properties entry first, then extra lines of the NTP
	 * properties file.
	 */
	private Vector<ServerInfo> ntpservers = new Vector<>();
    private SntpClient ntpclient = null;
    private long offset = 0; // Number of ms our local machine time is off by
    /**
     * Guards only offset and sync_time, which the polling thread writes and other threads read.
     */
    private Object lock = new Object();
    /**
     * Once true, the run loop ends at its next check; local means synchronization is switched off
     * and implies offline.
     */
    private boolean offline = false;
    private boolean local = false;
    /**
     * Host that last answered; "empty-ntp-server" means none is chosen, so every eligible server
     * may be tried.
     */
    private String current_server = "";

    private static final NumberFormat numberFormat = new DecimalFormat("0.00");

	private static final int INIT_RETRY_INTERVAL = 60; 		// Initial time to wait after a successful connect before retry
	private static final int MIN_RETRY_INTERVAL  = 10; 		// Shortest wait between checks, in seconds
	private static final int MAX_RETRY_INTERVAL = 86400; 	// Longest wait between checks, in seconds
	private static final int MAX_RETRY_COUNT = 20; //After 20 unsuccessful retries, we quit
	private static final int RETRY_INTERVAL_MULTIPLIER = 2;
    
    private static final int MIN_THRESHOLD = 50;    // Milliseconds.  If the offset is lower than this, base time is good - don't adjust
   
    private static final int DRIFT_THRESHOLD = 1000; // Milliseconds.  If the drift changes by this much, clock is changing significantly, get the ntp time more frequently

    private static Long offsetCache = null; //Cache the offset so we are not asking SNTPClient for the time every time someone calls getCalander()
    private static Date offsetCacheRefreshTime = new Date(0); //last time the offset was refreshed
    private static final int offsetCacheAgeInSeconds = 600; //10 minute refresh time.

    /**
     * run keeps looping only while it is the thread stored here, so replacing this field retires
     * the old thread.
     */
    public volatile Thread NTPThread = null;
    private SystemHealthLevel status = SystemHealthLevel.UNKNOWN;

	private static int Debug = 0;
	private int init_retry_interval = INIT_RETRY_INTERVAL;
	private int min_retry_interval = MIN_RETRY_INTERVAL;
	private int max_retry_interval = MAX_RETRY_INTERVAL;
	private int max_retry_count = MAX_RETRY_COUNT;
	private int retry_interval_multiplier = RETRY_INTERVAL_MULTIPLIER;
	private int min_threshold = MIN_THRESHOLD;
	private int drift_threshold = DRIFT_THRESHOLD;
	/**
	 * Seconds to sleep between passes; each pass, checkNow and timeouts rescale it, and it is then
	 * clamped to [min_retry_interval, max_retry_interval].
	 */
	private int retry_delay = init_retry_interval;

    /**
     * The instance is built on the first getInstance call, and building it already reads
     * configuration and starts the thread.
     */
    private static class InstanceHolder {
        static final NTP INSTANCE = new NTP();
    }

    public static NTP getInstance() { return InstanceHolder.INSTANCE; }

	private NTP() {
		initialize();
	}

	/**
	 * Resets every tuning value except Debug to its default and rebuilds the server list before
	 * reading the files, so settings from an earlier call do not carry over. Ends with restart,
	 * which starts polling.
	 */
	public void initialize() {
		current_server="empty-ntp-server";
		// Boolean to tell us if we should use NTP or assume the local system time is good.
		offline = false;
		init_retry_interval = INIT_RETRY_INTERVAL;
		min_retry_interval = MIN_RETRY_INTERVAL;
		max_retry_interval = MAX_RETRY_INTERVAL;
		max_retry_count = MAX_RETRY_COUNT;
		retry_interval_multiplier = RETRY_INTERVAL_MULTIPLIER;
		min_threshold = MIN_THRESHOLD;
		drift_threshold = DRIFT_THRESHOLD;
		retry_delay = init_retry_interval;
		ntpservers = new Vector<ServerInfo>();
	        try {
			// The first hasMoreTokens splits on whitespace, then nextToken(",") switches to
			// commas, so "a,b" yields two servers and "a, b" keeps the leading space in " b".
			StringTokenizer ntptok = new StringTokenizer(EEWProperties.getNTPServer());
			while (ntptok.hasMoreTokens()) {
				String nntp = ntptok.nextToken(",");
				System.out.println("Adding NTP Server " + nntp + " from " + EEWProperties.getFilename());
				ntpservers.add(new ServerInfo(nntp));
			}
			// Any failure from here (missing file, read error, a number too big for int) jumps to
			// the catch, dropping the remaining lines but keeping what was read; restart still
			// runs.
			String s = FileUtilities.findFile(FileUtilities.SearchDir.USERAPP, EEWProperties.getNTPProperties());
			FileInputStream fstream = new FileInputStream(s);
			DataInputStream inprop = new DataInputStream(fstream);
			BufferedReader kbdfile = new BufferedReader(new InputStreamReader(inprop));
			String line;
			while ((line = kbdfile.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				boolean processed=false;
				// matches tests the whole line, so "debug=3" is a setting, while "debug = 3" or
				// "debug=-1" falls to the else branch and becomes a server name.
				if (line.matches("\\w+=\\d+")){
					String tok[]=line.split("=");
					if(tok.length>=2) {
						String p=tok[0];
						int value=Integer.parseInt(tok[1]);
						if(p.matches("debug"))                   { Debug=value; processed=true;}
						else if(p.matches("init_retry_interval")){ init_retry_interval=value; processed=true;}
						else if(p.matches("min_retry_interval")) { min_retry_interval=value; processed=true;}
						else if(p.matches("max_retry_interval")) { max_retry_interval=value; processed=true;}
						else if(p.matches("max_retry_count"))    { max_retry_count=value; processed=true;}
						else if(p.matches("retry_interval_multiplier")) {retry_interval_multiplier=value; processed=true;}
						else if(p.matches("min_threshold"))      { min_threshold=value; processed=true;}
						else if(p.matches("drift_threshold"))    { drift_threshold=value; processed=true;}
					}
					// A well-formed pair with an unknown name is only reported.
					if(!processed)
						System.out.println("NTP.initialize: error parsing: "+line);
				} else {
					System.out.println("NTP.initialize: additional server : " + line);
					/* Lines that are not name=number settings name additional servers. */
					ntpservers.add(new ServerInfo(line));
				}
			}
			inprop.close();
	        } catch(Exception e) {
	            System.err.println("Error: " + e.getMessage());
	        }
		if(Debug>0){
			System.out.println("NTP.initialize: Debug="+Debug);
			System.out.println("NTP.initialize: init_retry_interval="+init_retry_interval+"  default="+INIT_RETRY_INTERVAL);
			System.out.println("NTP.initialize: min_retry_interval="+min_retry_interval+"  default="+MIN_RETRY_INTERVAL);
			System.out.println("NTP.initialize: max_retry_interval="+max_retry_interval+"  default="+MAX_RETRY_INTERVAL);
			System.out.println("NTP.initialize: max_retry_count="+max_retry_count+"  default="+MAX_RETRY_COUNT);
			System.out.println("NTP.initialize: retry_interval_multiplier="+retry_interval_multiplier+"  default="+RETRY_INTERVAL_MULTIPLIER);
			System.out.println("NTP.initialize: min_threshold="+min_threshold+"  default="+MIN_THRESHOLD);
			System.out.println("NTP.initialize: drift_threshold="+drift_threshold+"  default="+DRIFT_THRESHOLD);
		}

		restart();
	}

	/**
	 * The old thread exits its loop once NTPThread no longer refers to it, and the interrupt cuts
	 * short its sleep. Every server goes back to UNKNOWN with zero retries, so servers that were
	 * given up on are tried again.
	 */
	public void restart() {
		System.out.println("NTP.restart starting SntpClient and run thread.");
		offline = false;
		if (ntpclient != null) {
			ntpclient = null;
		}
		if( NTPThread != null) {
			NTPThread.interrupt();
			NTPThread = null;
		}
		try { Thread.sleep(1000); } catch(InterruptedException e) {}
		for(ServerInfo server : ntpservers)
			server.reset();
		
		ntpclient = new SntpClient();
		NTPThread = new Thread(this);
		NTPThread.start();

		return;
	}

	/**
	 * Wakes the sleeping thread for an immediate pass. With retry_delay at 0, a later success
	 * scales 0 to 0, which is clamped to min_retry_interval (10 s by default), unless the offset
	 * is below min_threshold, which sets the maximum instead. Does nothing while offline.
	 */
	public static void checkNow() {
		if(Debug>0) System.out.println("NTP.checkNow called");
		if (!NTP.getInstance().offline) {
			NTP.getInstance().NTPThread.interrupt();
			NTP.getInstance().retry_delay = 0;
		}
	}

    /**
     * Get the current time, accounting for our datetime offset
     */
    public static Calendar getCalendar() {

        //REFRESH THE CACHE (if it is older than offsetCacheAgeInSeconds).
        if(offsetCache == null ||
            Math.abs(Calendar.getInstance().getTimeInMillis() - offsetCacheRefreshTime.getTime()) / 1000 > offsetCacheAgeInSeconds) {
                // Refreshes when the cache is empty or more than 600 s from the last refresh in
                // either direction, so a clock jumping backwards also triggers a refresh.
                offsetCache = NTP.getInstance().getTimeOffset();
                offsetCacheRefreshTime = Calendar.getInstance().getTime();
        }

        if (NTP.getInstance().offline) {
            // The zero is written into the cache, so after going back online it remains until the
            // 600 s refresh.
            offsetCache = 0L; //no drift if offline
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(cal.getTimeInMillis() + offsetCache);
        // Changing the zone alters how fields are read, not the corrected instant.
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        return cal;
    }

	/**
	 * Builds text that mixes "<br/>", tabs and newlines. Looks up the server named by
	 * current_server; while that is the placeholder, no server matches and the text reports no
	 * synchronization.
	 */
	public static String GetCurrentServerInfo() {
		String ntp = "NTP Sync Info<br/>";
		
		if (NTP.getInstance().local) {
			ntp += "\tSynchronize disabled";
		} else {
			
			ServerInfo self=null;
			for(ServerInfo server : NTP.getInstance().ntpservers){
				if(NTP.getInstance().current_server.equals(server.hostname))
					self=server;
			}
			if (self==null) {
				ntp += "\tNot synchronized with any NTP server";
			} else if (NTP.getInstance().getSyncTime()==null) {
				ntp += "\tServer: " + self.hostname + "\n";
				ntp += "\tSynchronizing...";
			} else {
				ntp += "Server: " + self.hostname + "\n";
				ntp += "\tSynchronized at " + NTP.getInstance().getSyncTime().toString() + ", offset=" + NTP.getInstance().getTimeOffset();
			}
		}
		return ntp;
	}

  // True means do not retry connections to NTP servers.
  // False means enable NTP
  public static void setOffline(boolean state) {
      // true stops the thread through the interrupt below. false only clears the flag and status
      // and starts no thread; restart does that. Both clear the sync time.
      NTP.getInstance().offline = state;
      getInstance().status = state ? SystemHealthLevel.OFFLINE : SystemHealthLevel.UNKNOWN; 
      NTP.getInstance().NTPThread.interrupt();
      NTP.getInstance().setSyncTime(null);
  }
  public static void setLocal(boolean state) {
      NTP.getInstance().local = state;
      // Local implies offline, so setLocal(true) stops polling and setLocal(false) also clears
      // offline.
      NTP.setOffline(state);
  }


  public static boolean getOffline() {
      return NTP.getInstance().offline;
  }

  public static boolean getLocal() {
      return NTP.getInstance().local;
  }

  public static SystemHealthLevel getHealth() {
      return NTP.getInstance().status;
  }

	public long getTimeOffset() {
		long t;
		// The lock keeps a 64-bit read from overlapping a write, which the Java memory model does
		// not otherwise guarantee for a plain long.
		synchronized (lock) {
			t = offset;
		}
		return t;
	}

	private void setTimeOffset(long t) {

		synchronized (lock) {
			offset = t;
		}
	}


    private Date sync_time =null;
    public Date getSyncTime() {
        Date t;
        synchronized (lock) {
            t = sync_time;
        }
        return t;
    }
    private void setSyncTime(Date t) {
        synchronized (lock) {
            sync_time = t;
        }
    }

    @Override
    public void run() {
        System.out.println("NTP.run: Starting up with " + ntpservers.size() + " NTP servers");
	long prev_offset = 0;
	long drift = 0;
	boolean trying = true;

        String hostname = "undefined";
        // If the property says local, setOffline sets offline and the loop below never runs.
        setLocal(EEWProperties.getNTPLocal());

        while (!offline && Thread.currentThread() == NTPThread) {
	    int cntr=0;
	    trying = false;
	    for(ServerInfo server : ntpservers) {
		// A server whose status value is not below ERROR's is skipped until restart resets it.
		if ( (current_server.equals("empty-ntp-server") || current_server.equals(server.hostname)) && !offline && server.status.value() < SystemHealthLevel.ERROR.value()) {
		    try {
			trying = true;
			hostname = server.hostname;
			cntr++;
			System.out.println("NTP.run: Thread " + (NTPThread==null ? "null" : NTPThread.getId()) + " trying to get time from server #" + cntr + " " + hostname);
			if (ntpclient == null)
			    ntpclient = new SntpClient();
			// Adds 0.5 before the truncating cast: 12.6 becomes 13 ms and 12.4 becomes 12.
			long noffset = (long) (ntpclient.getNTPOffset(server.hostname) + 0.5);
			setTimeOffset(noffset);
			System.out.println("NTP.run: Server Time Offset: " + noffset);
			Calendar local = Calendar.getInstance();
			System.out.println("NTP.run: Current System Time: " + local.getTime().toString());
			local.setTimeInMillis(local.getTimeInMillis() + noffset);
			System.out.println("NTP.run: Corrected System Time: " + local.getTime().toString());
			setSyncTime(local.getTime());
			status = server.status = SystemHealthLevel.OK;
			// prev_offset starts at 0, so the first drift equals the whole offset.
			drift = offset - prev_offset;
			if(Debug>0) System.out.println("NTP.run: **** drift = " + drift);
			// Defaults: offset 30 ms sets 86400 s; offset 200 with drift 100 doubles the delay, 60
			// to 120 s; drift 1500 halves it, 60 to 30 s.
			if(Math.abs(offset) < min_threshold){
				retry_delay = max_retry_interval;
				if(Debug>0) System.out.println("NTP.run: **** drift stable, going to max interval");
			} else if (Math.abs(drift) < drift_threshold) {
				retry_delay = retry_delay * retry_interval_multiplier;
			} else {
				retry_delay = retry_delay / retry_interval_multiplier;
			}
			prev_offset = offset;
			EEWDisplay.getInstance().writeLog("NTP synced with " + hostname + ", offset=" + noffset + " drift=" + drift);
			if (!current_server.equals(hostname)) {
				current_server = hostname;
				if (Debug >= 10) {
					// After this rename, current_server no longer equals this server's hostname in
					// later passes.
					server.hostname = "debug" + Debug + "." + server.hostname;
					System.out.println("NTP debug=" + Debug + " renaming " + current_server + " to " + server.hostname);
				}
			}

			// At most one successful server per pass.
			break;  //break out of for loop, don't try anymore servers this pass.
		    } catch (UnknownHostException e) {
			// An unknown host is marked ERROR and is skipped until restart.
			status = server.status = SystemHealthLevel.ERROR;
			if (current_server.equals(hostname))
			    current_server="empty-ntp-server";
			EEWDisplay.getInstance().writeLog("NTP error: " + hostname + " not found.  Will not retry!");
			continue;
		    } catch (SocketTimeoutException is) {
			status = server.status = SystemHealthLevel.WARNING;
			// A limit of 0 or less disables it; with 20, the 21st timeout marks the server
			// OFFLINE.
			if ( (max_retry_count > 0) && (++server.retry_count > max_retry_count) ) {
			    status = server.status = SystemHealthLevel.OFFLINE;
			    if (current_server.equals(hostname))
				current_server="empty-ntp-server";
			    EEWDisplay.getInstance().writeLog("NTP retry limit of " + max_retry_count + " for " + hostname + " reached.  Will not retry!");
			} else {
			    System.out.println("NTP.run: " + hostname + " timeout. Retry count " + server.retry_count + " of " + max_retry_count + ".  Will retry...");
			}
			// Zero survives the doubling below, so after clamping the next pass comes after
			// min_retry_interval.
			retry_delay = 0;
			continue;
		    } catch (Exception e) {
			e.printStackTrace();
			status = server.status = SystemHealthLevel.ERROR;
			if (current_server.equals(hostname))
			    current_server="empty-ntp-server";
			EEWDisplay.getInstance().writeLog("NTP exception for " + hostname + ".  See detailed log.");
			System.out.println("NTP.run: " + e.toString() + " while trying to get time from " + hostname);
			continue;
		    }
		}
	    }
	    // A pass ending in a non-timeout failure doubles the delay, e.g. 60 to 120 s.
	    if (status != SystemHealthLevel.OK) {
	    	retry_delay = retry_delay * retry_interval_multiplier;
	    }
	    // now adjust retry interval bounds
        if (retry_delay < min_retry_interval){
			retry_delay = min_retry_interval;
		}else if (retry_delay > max_retry_interval){
			retry_delay = max_retry_interval;
		}
	    // No eligible server was found, so the loop ends and the thread exits.
	    if (!trying) {
		EEWDisplay.getInstance().writeLog("No more NTP servers to try!");
		offline = true;
		current_server="empty-ntp-server";
		status = SystemHealthLevel.ERROR;
	    } else {
		try {
			System.out.println("NTP.run: Sleeping for "+retry_delay + " seconds before trying NTP server(s) again");
			System.out.println("");
			int sleep_ms = retry_delay*1000;
			// Debug above 2 shortens each sleep tenfold: 120 s becomes 12 s.
			if(Debug>2) sleep_ms = sleep_ms/10;
			Thread.sleep(sleep_ms);
		} catch (InterruptedException i){ }
            }
        }

        //If we make it here, we are offline.
        EEWDisplay.getInstance().writeLog("NTP thread exiting!");
        return;
    }

}
