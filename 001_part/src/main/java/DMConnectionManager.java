/*
 * Maintains one failover connection to ActiveMQ brokers, subscribes it to the alert topics and a
 * health topic, and rotates the connection when health updates stop arriving in time.
 * StartConnections schedules DoConnectionsTask, which stops and discards the old managers,
 * resolves the configured server names through DNS, and builds one manager whose constructor
 * assembles a failover URL. NextConnection then picks the next manager, and its run() calls
 * createConnection. Health updates reach onNotify, which keeps static WARNING, ERROR and UNKNOWN
 * counters and decides whether to push back the shared timeout timer. When that timer expires,
 * TimeoutTask calls NextConnection. The transport callbacks set IsConnected, and resetTimeoutTimer
 * schedules a new timeout only while it is true.
 */
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.swing.SwingUtilities;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Acts as the message, exception, transport and health listener for its own connection. Although
 * it extends TimerTask, the shown code calls its run() directly from NextConnection and never
 * schedules it.
 */
public class DMConnectionManager extends TimerTask 
        implements javax.jms.MessageListener,
		   javax.jms.ExceptionListener,
		   org.apache.activemq.transport.TransportListener,
       NotifierTemplate.Listener<SystemHealthLevel>
		   {
	
	/**
	 * Shared by all instances. Only transportResumed sets it to true. stopConnection and both
	 * onException overloads set it to false, and so does transportInterupted.
	 */
	static boolean IsConnected = false;
	Connection connection = null;
	String host = "";
	String username = "";
	String password = "";
	int port;
  String name = "";
	
	/**
	 * Built once by the constructor and passed to ActiveMQConnectionFactory in createConnection.
	 */
	String url = "";
  /**
   * Each of these defaults is replaced in the constructor when the matching EEWProperties value is
   * non-empty.
   */
  String uriProtcol = "ssl://";
	String uriOptions = "?connectionTimeout=5000";
  String transportProtocol =  "failover:(";
	String transportOptions = ")?maxReconnectDelay=10000&warnAfterReconnectAttempts=20";
  String urlExtra = "";



/**
 * A non-empty warning is logged and broadcast as an ERROR health notification. Registered
 * listeners, which can include onNotify, therefore see it. The popup is posted through invokeLater
 * because callers run on timer and JMS threads rather than the Swing event thread.
 */
static void NotifyAll(String warning, boolean popup) {

	EEWDisplay display = EEWDisplay.getInstance();
	if( warning.length() > 0 ) {
		
		display.writeLog( warning );

  HealthNotifier.getInstance().notifyListeners(new Date(), SystemHealthLevel.ERROR, warning);
	
	}
	
	if( popup ) {
		
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				
				UserAuthGUI UserInfoBox = UserAuthGUI.getInstance( EEWDisplay.getInstance().getJFrame() );
				UserInfoBox.showDialog( warning );

			}
		});
	}
	
	
}
	
	
	/**
	 * DoConnectionsTask clears this list and then adds at most one manager, so it holds zero or
	 * one entry after each restart.
	 */
	private static Vector<DMConnectionManager> _Connections = new Vector<DMConnectionManager>();

	private final static Timer _ConnectTimer = new Timer();
	private static DoConnectionsTask doConnectionsTask = null;
	static String _Current_info = "No connection info";
	static String _Old_server = "";
	static String SetCurrentConnectionInfo(String info) {
		_Current_info = "ShakeAlert Connection Info\n\t"+info;
		return _Current_info;
	}
	static String SaveCurrentConnectionInfo(String b) {
		_Old_server = b;
		return SetCurrentConnectionInfo("Server: "+ b + "\n\tConnection started: "+new Date());
	}
	/**
	 * Clearing _Old_server means a second loss in a row reports "No Connection" instead of
	 * repeating the old server.
	 */
	static String LostCurrentConnectionInfo() {
		if( _Old_server.length() == 0 ) {
			SetCurrentConnectionInfo("No Connection");
		} else {
			SetCurrentConnectionInfo("Connection lost:"+ new Date()
				+ " from "+_Old_server);
		}
		_Old_server = "";
		return _Current_info;
	}
	static String GetCurrentConnectionInfo() {
		return _Current_info;
	}

  /**
   * Broadcasts UNKNOWN before stopping anything. Each manager's failure is swallowed so the rest
   * are still stopped. The list itself is left intact.
   */
  public static void StopConnections() {
    HealthNotifier.getInstance().notifyListeners(new Date(), SystemHealthLevel.UNKNOWN,
                  "No connection.");

		for (DMConnectionManager _ActiveConn : _Connections) {
			try {
				_ActiveConn.stopConnection();
			} catch (Exception e) {
				/* Nothing specific to this; this lets us catch everything */
			}
		}
	}

	/**
	 * Cancelling the pending task means several calls within the one-second delay produce a single
	 * restart.
	 */
	public static void StartConnections() {
    if (doConnectionsTask != null) {
      doConnectionsTask.cancel();
    }
		doConnectionsTask = new DoConnectionsTask();
		_ConnectTimer.schedule(doConnectionsTask, 1000);
		System.out.println("CM.StartConnections: Scheduled restart of connections...");
	}
	
	static class DoConnectionsTask extends TimerTask {
    @Override
		public void run() {
      System.out.println("DM.DoConnectionsTask running...");
			// Credentials are read from the login dialog each time, so edits made there take
			// effect on the next restart.
			UserAuthGUI UserInfoBox = UserAuthGUI.getInstance
        (EEWDisplay.getInstance().getJFrame());

      System.out.println("DM.DoConnectionsTask stopping connections...");
      DMConnectionManager.StopConnections();
      _Connections.clear();
      System.out.println("DM.DoConnectionsTask connections cleared.");

      String servernames = EEWProperties.getServerName();
      int port = EEWProperties.getServerPort();
 
      // Resolve and collate IP for all servers
      String servers = (Arrays.stream(servernames.split(","))
                          .flatMap(DNSUtilities::getResolvedHostNameStream))
                          .filter(Objects::nonNull)
                          .collect(Collectors.joining(","));
      
      if (servers.isEmpty())
      {
        System.out.println("Error: Lookup of given server hostname failed. This usually occurs due to an invalid hostname input.");
        NotifyAll("Error resolving server list: " + EEWProperties.getServerName(), true);
      }
      else
      {
        System.out.println("DNS Resolved Server Failover List: \n\t" + servers + "\n");

        // One manager covers the whole resolved list. Switching between brokers is left to the
        // failover transport in its URL.
        DMConnectionManager CM = new DMConnectionManager(servers, port,
                                 UserInfoBox.getUsername(),
                                 UserInfoBox.getPassword());
        _Connections.add(CM);
      
        System.out.println("--------------------------------------------------");
        System.out.println("CM.DoConnections: Starting with list of "+_Connections.size()+" servers");
        DMConnectionManager.NextConnection();
      }
      
		}
	}
	
	/**
	 * The enumeration persists across calls so that NextConnection walks the list round-robin.
	 * With a single manager, every call reuses that same manager.
	 */
	private static Enumeration<DMConnectionManager>
		_ActiveEnumeration = null;
	private static DMConnectionManager
		_ActiveConn = null;
	public static final int TIMEOUT_PERIOD = 60;
	public static void NextConnection() {
		SetCurrentConnectionInfo("Starting connection: "+new Date());
		// The current connection is stopped before a new one is chosen, so only one manager holds
		// a connection at a time.
		if( _ActiveConn != null ) {
			_ActiveConn.stopConnection();
		}
		// When the list is empty, StopConnections has nothing to stop, but it still broadcasts
		// UNKNOWN.
		if( _Connections.size() == 0 ) {
			System.out.println("CM.NextConnection: No connections available");
			StopConnections();
			return;
		}
		// The enumeration restarts from the first element when none is active or it is exhausted.
		if( _ActiveEnumeration == null
		  ||  ! _ActiveEnumeration.hasMoreElements() ) {
			_ActiveEnumeration = _Connections.elements();
		}
		_ActiveConn = _ActiveEnumeration.nextElement();
		_ActiveConn.run();
	}

	public DMConnectionManager(
		String host,
		int port,
		String username,
		String password
	) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
    
    if(EEWProperties.getUriProtocol().length() > 0) {
      this.uriProtcol = EEWProperties.getUriProtocol();
    }
    
    if(EEWProperties.getUriOptions().length() > 0) {
      this.uriOptions = EEWProperties.getUriOptions();
    }

    if(EEWProperties.getTransportProtocol().length() > 0) {
      this.transportProtocol = EEWProperties.getTransportProtocol();
    }
    
    if(EEWProperties.getTransportOptions().length() > 0) {
      this.transportOptions = EEWProperties.getTransportOptions();
    }
    
    if(EEWProperties.getUrlExtra().length() > 0) {
      this.urlExtra = EEWProperties.getUrlExtra();
    }

    name = "";
		// The nextToken(",") call below switches the delimiter to comma for the rest of the
		// tokenizing.
		java.util.StringTokenizer st = new java.util.StringTokenizer(host);
		url = transportProtocol;
		while (st.hasMoreTokens()) {
			String str = st.nextToken(",");
      name += str;
      
			// A token that already carries a scheme keeps it, and the configured protocol is not
			// prepended.
			if(str.indexOf("://") == -1) {  // no protocol
        url += uriProtcol;
      }
      
			url += str;
			
			if(str.indexOf(":") == -1) { // no port
				url += ":" + port;
        name += ":"+port;
      }
			url += uriOptions;
			if (st.hasMoreTokens()) {
				url += ",";
        name += ",";
      }
		}
		// The closing options follow the last server entry. urlExtra and the randomize flag are
		// then appended with "&", which assumes transportOptions already opened a query string.
		url += transportOptions;
    
		if(urlExtra.length() > 0) {
			url += "&" + urlExtra;
    }

		if(EEWProperties.getRandomizeConnections())
    {
			EEWDisplay.getInstance().writeLog("Randomizing connections");
      url += "&randomize=true";
    }
    else {
      url += "&randomize=false";
    }
	}

	/**
	 * The value is in seconds, and resetTimeoutTimer multiplies it by 1000. The default of 60
	 * gives 60000 ms.
	 */
	public static int Timeout_period =	TIMEOUT_PERIOD;
	private final static Timer timeoutTimer = new Timer();
	private static TimeoutTask timeOutTask = null;
	/**
	 * Runs only when no reset arrived within Timeout_period. It zeroes the warning and error
	 * counters so the next connection starts fresh, then rotates.
	 */
	static class TimeoutTask extends TimerTask {
		public void run() {
			NotifyAll("No System Health Message status=OK in "+Timeout_period+" seconds", false);
			++reconnectCount;
			System.out.println("CM:TimeoutTask: reconnectCount="+reconnectCount
			  + " warnCount="+warnCount+"/"+MaxServerWarning
			  + " errorCount="+errorCount+"/"+MaxServerError
			);
			warnCount = 0;
			errorCount = 0;
			NextConnection();
		}
	}

	/**
	 * The pending timeout is always cancelled first. While disconnected, nothing is rescheduled,
	 * so no timeout rotation can fire until the transport resumes.
	 */
	static void resetTimeoutTimer() {
		if(timeOutTask != null){
			timeOutTask.cancel();
		}
		if ( ! IsConnected ) return;
		timeOutTask = new TimeoutTask();
		timeoutTimer.schedule(timeOutTask, Timeout_period*1000 );
	}
  static Date lastRestartAttempt = new Date();
  static final int UPDATES_PER_MINUTE = 3;
	/**
	 * For example, a property of 2 gives 6 WARNING updates allowed before the timer is left to
	 * expire.
	 */
	static long MaxServerWarning = UPDATES_PER_MINUTE * EEWProperties.getMaxServerWarning();
	/**
	 * 60 × 3 = 180 ERROR or UNKNOWN updates, which at three updates per minute spans 60 minutes.
	 */
	static long MaxServerError = TIMEOUT_PERIOD * UPDATES_PER_MINUTE;
	static long warnCount = 0;
	static long errorCount = 0;
	static long reconnectCount = 0; // Number of outages >= TIMEOUT_PERIOD
	static long unknownCount = 0;
  static SystemHealthLevel old_status = SystemHealthLevel.UNKNOWN;
	/**
	 * All counters are static, so they persist across connection rotations. Only the branches
	 * starting at the second if change counters or the timer. The first if only logs how an
	 * in-limit status is being treated.
	 */
	public void onNotify(Date updateTime, SystemHealthLevel status, String note) {
		if( old_status != status ) {
			EEWDisplay.getInstance().writeLog("CM:onNotify: status changed from "+old_status+" to "+status);
			old_status = status;
		}

		// Treat the specified number of anomalous status as WARNING.
		// Note that this does not increment warnCount.
		if(
			( status == SystemHealthLevel.WARNING && MaxServerWarning > 0 && warnCount < MaxServerWarning )
		  ||
			( status == SystemHealthLevel.ERROR && MaxServerError > 0 && errorCount < MaxServerError )
		) {
			SystemHealthLevel newStatus = status;
			// Treat n > 0 ERROR as WARNING
			if( status == SystemHealthLevel.ERROR ) {
				newStatus = SystemHealthLevel.WARNING;
			} else if( status == SystemHealthLevel.WARNING ) {
				// Treat any n > 0 non-OK as OK
				newStatus = SystemHealthLevel.OK;
			}
			System.out.println("CM:onNotify: warnCount="+warnCount+"/"+MaxServerWarning
				+ " errorCount="+errorCount+"/"+MaxServerError
				+ " treating "+status+" as "+newStatus
				);
		}

		// Handles every non-OK status except a WARNING that is still under a positive
		// MaxServerWarning limit. Example with limit 6: warnings 1 to 6 take the else branch, and
		// the seventh enters here with warnCount=6.
		if( status != SystemHealthLevel.OK &&
			(status != SystemHealthLevel.WARNING || MaxServerWarning <= 0 || warnCount >= MaxServerWarning) ) {

			// Continuing that example, warnCount rises to 7. Since 7 > 6, the timer is not reset,
			// and TimeoutTask rotates the connection once Timeout_period passes.
			if( status == SystemHealthLevel.WARNING
			  || ( status == SystemHealthLevel.ERROR && MaxServerError > 0 &&  errorCount < MaxServerError )
			) {
				if( status == SystemHealthLevel.WARNING ) {
					++ warnCount;
					// If the status is WARNING, clear errorCount.
					String counts = "";
					// Note that warnCount is not cleared.
					if( errorCount != 0 ) {
						counts += " errorCount was "+errorCount;
						errorCount = 0;
					}
					if( unknownCount != 0 ) {
						counts += " unknownCount was "+unknownCount;
						unknownCount = 0;
					}
					if( counts.length() > 0 ) {
						System.out.println("CM:onNotify: status="+status+counts);
					}
				} else {
					++ errorCount;
					// Logs at errorCount 1, 4, 7 and so on, which is roughly once a minute at
					// three updates per minute.
					if( errorCount % UPDATES_PER_MINUTE == 1 ) {
						System.out.println("CM:onNotify: status="+status
							+" errorCount="+errorCount+"/"+MaxServerError);
					}
				}
				if( warnCount <= MaxServerWarning ) {
					resetTimeoutTimer();
				} else {
					System.out.println("CM:onNotify: status="+status+" warnCount="+warnCount+" exceeded "+MaxServerWarning+" Letting timer run out...");
				}
			} else {
				// UNKNOWN and other statuses, or an ERROR at or past its limit, arrive here. They
				// keep resetting the timer until errorCount passes MaxServerError (181 > 180).
				// After that the timer runs out.
				++ errorCount;
				if( errorCount <= MaxServerError ) {
					resetTimeoutTimer();
				} else if( status == SystemHealthLevel.UNKNOWN ) {
					++ unknownCount;
					// Logs at the 1st, 61st, 121st UNKNOWN and so on.
					if( unknownCount % 60 == 1 ) {
						System.out.println("CM:onNotify: status="+status+" unknownCount="+unknownCount);
					}
				} else {
					System.out.println("CM:onNotify: status="+status+" errorCount="+errorCount+" exceeded "+MaxServerError+" Letting timer run out...");
				}
			}

		} else {

			// reconnectCount is only reported here. It is zeroed below, on both the OK path and
			// the warning path.
			if (status == SystemHealthLevel.OK ) {
				// Status == OK: Clear all error counts
				String counts = "";
				if( warnCount != 0 ) {
					counts += " warnCount was "+warnCount;
					warnCount = 0;
				}
				if( errorCount != 0 ) {
					counts += " errorCount was "+errorCount;
					errorCount = 0;
				}
				if( reconnectCount != 0 ) {
					counts += " reconnectCount was "+reconnectCount;
				}
				if( unknownCount != 0 ) {
					counts += " unknownCount was "+unknownCount;
					unknownCount = 0;
				}
				if( counts.length() > 0 ) {
					System.out.println("CM:onNotify: status="+status+counts);
				}
			} else {
				// A WARNING still under its limit counts as healing, so the connection is kept and
				// the timer is pushed back.
				++warnCount;
				if( warnCount % UPDATES_PER_MINUTE == 1 ) {
					System.out.println("CM:onNotify: status="+status
						+" warnCount="+warnCount+"/"+MaxServerWarning);
				}
			}

			// At this point, everything is healthy -- Either status is OK or
			// healing is in progress. Reset, giving additional time to reconnect.
			reconnectCount = 0;
			resetTimeoutTimer();
		}

		// On every health update, check whether NTP is stuck in error and
		// request a restart if the last attempt was at least a minute ago.

		if(NTP.getHealth()==SystemHealthLevel.ERROR) {
			Date now= new Date();
			// lastRestartAttempt starts at class load, so the first NTP restart can happen no
			// sooner than 60 seconds after that.
			long elapsed = (now.getTime()-lastRestartAttempt.getTime())/1000;
			System.out.println("CM:onNotify: NTP is in error, checking if time to restart... elapsed = "+elapsed);
			if( elapsed >= 60 ) {
				System.out.println("CM:onNotify: requesting NTP restart...");
				EEWDisplay.getInstance().writeLog("DMConnection restarting NTP thread");
				NTP.getInstance().restart();
				lastRestartAttempt = now;
			}
		}

	}

	/**
	 * Calls stopConnection first, so each manager holds at most one connection. Being
	 * synchronized, it cannot interleave with stopConnection or getConnection.
	 */
	public synchronized void createConnection() {
		stopConnection();
		try {
      
			System.out.println("CM.createConnection: using url: "+url );
			ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(url);
			connection = connectionFactory.createConnection(username, password);
      
      ActiveMQConnection amqc = (ActiveMQConnection) connection;
			// The transport listener is what drives IsConnected and the timeout behaviour through
			// transportInterupted and transportResumed.
			amqc.addTransportListener(this);

			System.out.println("CM.createConnection: starting connection to "+name);
			connection.start();

			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

      String DMTopic = EEWProperties.getAlertTopic();
      java.util.List dmConsumerList = new java.util.ArrayList<MessageConsumer>();
      
      // Each comma-separated topic gets its own consumer, and all of them deliver to onMessage on
      // this manager.
      for (String t : java.util.Arrays.asList(DMTopic.split(","))) {
            System.out.println("CM.createConnection: creating DM session listener for topic:"+t+" at "+name );
            MessageConsumer dm = session.createConsumer(session.createTopic(t));
            dm.setMessageListener(this);
            dmConsumerList.add(dm);
      }

      String HATopic = EEWProperties.getHealthTopic();
      System.out.println("CM.createConnection: creating HA session listener for topic:"+HATopic+" at "+name );
      // Health messages go to HAMessageHandler instead of onMessage.
      MessageConsumer ha = session.createConsumer(session.createTopic( HATopic  ) );
  
			//Set listener for healthbeat status messages
			ha.setMessageListener(HAMessageHandler.getInstance());
      
		  EEWDisplay.getInstance().writeLog("Connection to AMQ broker " + name + " established.");

      // IsConnected is set only by transportResumed, so this schedules a timeout only if that
      // callback has already run.
      resetTimeoutTimer();
			// Health notifications reach onNotify from this point on. stopConnection unregisters
			// it.
			HealthNotifier.getInstance().register(this);

		} catch (java.lang.SecurityException ece) {
      NotifyAll("Security error connecting to "+name+"\n"+ece.getMessage(), true);
      StopConnections();
		} catch (javax.jms.JMSException je) {
			String e = je.toString();
			// A certificate failure schedules a restart of the connections without a popup. Every
			// other failure below stops all connections.
			if( e.indexOf("certpath") != -1 ) {	
				NotifyAll("Invalid Certificate while connecting to "+name, false);
        StartConnections();
			} else if(e.indexOf("password is invalid") != -1) {
				NotifyAll("Login error connecting to "+name+"\n"+je.getMessage(), true);
        StopConnections();
			} else if(e.indexOf("plaintext connection") != -1) {
				NotifyAll("SSL error connecting to "+name+"\n"+je.getMessage()+"\nCheck port", true);
        StopConnections();
			} else if (e.indexOf("Disposed due to prior exception") != -1) {
        StopConnections();
			} else {
				NotifyAll("Error connecting to "+name+"\n"+je.getMessage(), true);
        StopConnections();
			}
		} catch (java.lang.Exception ee) {
			NotifyAll("Exception connecting to "+name+"\n"+ee.getMessage(), true);
      StopConnections();
		}
		
	}

	/**
	 * It unregisters and clears IsConnected even when no connection exists. Nulling the field
	 * makes getConnection return null, so the next run() connects again.
	 */
	private synchronized void stopConnection() {
    IsConnected = false;
		HealthNotifier.getInstance().unregister(this);
		if(connection==null) return;
		System.out.println("CM.stopConnection: stopping connection to "+name);
		try {
		    	connection.stop();
			connection.close();
		} catch (java.lang.Exception ess) {
		} //nothing do be done
		connection = null;
	}

	/**
	 * A transport-level error only marks the manager disconnected. Unlike the JMS overload, it
	 * does not rotate.
	 */
	public void onException(java.io.IOException e) {
		NotifyAll("IOException error connecting to " + name
        +  "\n" + e.getMessage(), false);
		IsConnected = false;
	}

	/**
	 * Rotation through NextConnection first stops this connection, because it is the active one.
	 */
	public void onException(javax.jms.JMSException je) {
		System.out.println("ConnectionManager: got JMSException with "+name);
		IsConnected = false;
		NextConnection();
	}

	public void onCommand(Object o) {
	}

	/**
	 * With IsConnected false, later resetTimeoutTimer calls only cancel, so no timeout rotation
	 * fires while the failover transport retries.
	 */
	public void transportInterupted() {
		IsConnected = false;
		EEWDisplay.getInstance().writeLog("Connection to AMQ broker " + name + " interrupted.");
		LostCurrentConnectionInfo();
    NTP.checkNow();
	}
  
  
	public void transportResumed() {
		IsConnected = true;
		// Forcing UNKNOWN stops a status from before the outage being treated as current.
		HAMessageHandler.getInstance().forceStatus(SystemHealthLevel.UNKNOWN);
		HealthNotifier.getInstance().notifyListeners(new Date(),
          SystemHealthLevel.UNKNOWN, "Connecting...");
		// For the log, figure out what name we have
		String ConnectedName = name;
		try {
			// If the broker name cannot be read, the comma-joined server name from the constructor
			// is used instead.
			ConnectedName = ((ActiveMQConnection) connection).getBrokerName();
			EEWDisplay.getInstance().writeLog("Connected specificaly to "+ConnectedName);
			ConnectedName = DNSUtilities.EncodeHostName(ConnectedName);
		} catch(Exception qq) {
			// ignore
		}
		SaveCurrentConnectionInfo(ConnectedName);
		EEWDisplay.getInstance().writeLog("Connection to AMQ broker " + ConnectedName + " resumed.");
      resetTimeoutTimer();
      NTP.getInstance().restart();
	}

	/**
	 * A connection is created only when none exists. warnCount is zeroed after each attempt. Most
	 * JMS errors are handled inside createConnection, and this catch covers anything that escapes.
	 */
	public void run() {
		try {
			if( getConnection() == null ) {
				System.out.println("ConnectionManager: Attempting "+name+" connection with the DM");
				createConnection();
				warnCount = 0;
			}
		} catch (Exception e) { // Catch anything, jms or runtime or other
			NotifyAll("Error trying to connect to "+name+"\n"+e.getMessage(), false);
			e.printStackTrace();
		}
	}

	private synchronized Connection getConnection() {
		return connection;
	}
    
    public void onMessage(Message msg) {
        try {
	  		String xml = "";
            if (TextMessage.class.isInstance(msg)) {
                TextMessage tmsg = (TextMessage) msg;
                xml = tmsg.getText();
	            System.out.println("ConnectionManager: DM XML TextMessage [" + xml + "] from "+name);
            }
            else if (BytesMessage.class.isInstance(msg)) { 
                BytesMessage bmsg = (BytesMessage)msg;
                // The body length is a long and is narrowed to int for the buffer size.
                byte[] buffer = new byte[(int)bmsg.getBodyLength()];
                bmsg.readBytes(buffer);
                // Byte bodies are decoded as UTF-8. Both text and byte bodies are trimmed before
                // being handed to QuakeEventManager.
                xml = new String(buffer,"UTF-8");
	            System.out.println("ConnectionManager: DM XML BytesMessage [" + xml + "] from "+name);
            }
            else {
                // Any other message type is logged and dropped without further processing.
                System.out.println("ConnectionManager: Unexpected DM message: " + msg + " from "+name);
                return;
            }
            
            QuakeEventManager.getInstance().handleMessage(xml.trim());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
