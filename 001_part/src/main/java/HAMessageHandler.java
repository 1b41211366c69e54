import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The <pre>HAMessageHandler</pre> class receives, decodes and processes
 * health and status information received as JMS messages.
 * The class is a singleton. The <pre>getInstance</pre>
 * method is responsible for constructing the sole instance.
 */
public class HAMessageHandler extends DefaultHandler
implements MessageListener, Runnable {

	/**
	 * These count component elements in the latest message. "warning" components count as off.
	 * Both are reset by startDocument and by the timeout check.
	 */
	private int onCount;
	private int offCount;
	private Date lastMessageTimestamp = new Date();
	private String statusStr = "System Health Information not available";
	private String sender = "<default>";
	private Thread hthread = null;
	private Date lastUpdateTimestamp = new Date();
	private static boolean ShowDetailedStatus = false;
	private long latency = 0;


	/**
	 * Null means no message since a timeout. UNKNOWN means nothing has been established yet.
	 */
	private SystemHealthLevel status = null;

	/**
	 * All three values are milliseconds: check every 5 s, time out after 30 s without a message,
	 * and report a clock drift beyond 120 s.
	 */
	private final int   UPDATE_INTERVAL = 5000;
	private final int 	HA_TIMEOUT = 30*1000;
	private final int	MAX_NTP_DRIFT = 120*1000;

	/**
	 * Constructor for HAMessageHandler launches thread for
	 * processing messages
	 */
	private HAMessageHandler() {
		// The monitor thread starts as soon as the sole instance is built. Its first check comes
		// one UPDATE_INTERVAL later.
		hthread = new Thread(this);
		hthread.start();

		ShowDetailedStatus = EEWProperties.getShowDetailedStatus();
	}

	/**
	 * Singleton Holder Class
	 */
	private static class InstanceHolder {
		/**
		 * Class initialisation builds this once, on the first getInstance call.
		 */
		private final static HAMessageHandler INSTANCE = new HAMessageHandler();
	}

	/**
	 *  Factory method for obtaining handle on the sole instance of this class
	 * @return the sole instance of this class
	 */
	public static HAMessageHandler getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Evaluate system status and return SystemStatus
	 * @return system health status
	 */
	public SystemHealthLevel evaluateStatus() {

		/*
		 * Construct a copy so that the class fields won't be changed when we determine status
		 */
		int oncnt = onCount;
		int offcnt = offCount;
		SystemHealthLevel ntpHealth = NTP.getHealth();

		/*
		 * establish status if unknown
		 */
		if (status == null || status == SystemHealthLevel.UNKNOWN ) {

			// Counts are used only when no status is known. Zero components gives UNKNOWN, a mix
			// of on and off gives WARNING, and none on (or exactly one on while NTP is OK) gives
			// ERROR. Otherwise the result is OK, e.g. 2 on, 0 off.
			if (oncnt + offcnt == 0) {
				status = SystemHealthLevel.UNKNOWN;
			} else if (oncnt > 0 && offcnt > 0) {
				status = SystemHealthLevel.WARNING;
			} else if (oncnt == 0 || (oncnt == 1 && ntpHealth == SystemHealthLevel.OK) ) {
				// No component on, or a single one while NTP is OK
				status = SystemHealthLevel.ERROR;
			} else if (oncnt > 0) {
				status = SystemHealthLevel.OK;
			}
		}


		// Account for NTP status
		if (ntpHealth != SystemHealthLevel.UNKNOWN) {
			if (ntpHealth == SystemHealthLevel.OK) {
				if (oncnt > 0)
					oncnt = oncnt + 1;
			} else
				offcnt = offcnt + 1;
		}

		// A non-local NTP reported OFFLINE overrides the message status and is stored as the new
		// status.
		if (NTP.getLocal() || ntpHealth != SystemHealthLevel.OFFLINE)
			return status;

		status = ntpHealth;

		return status;
	}

	/**
	 *
	 * get health summary in html format
	 * @return html string
	 */
	public String getHealthAsHtml() {
		return statusStr;
	}

	/**
	 * force status
	 * @param status
	 */
	public void forceStatus( SystemHealthLevel status ) {
		this.status = status;
	}

	public String getHealthSummary()
	{
		// An empty string means OK. A null status falls through the enum comparisons to
		// "CONNECTION PENDING".
		String status_msg = "";

		if (status == SystemHealthLevel.OK)
			status_msg = "";
		else {
			if (status == SystemHealthLevel.WARNING)
				status_msg = "SERVER WARNING";
			else if (status == SystemHealthLevel.ERROR)
				status_msg = "SERVER ERROR";
			else if (status == SystemHealthLevel.OFFLINE)
				status_msg = "SYSTEM OFFLINE";
			else if (status == SystemHealthLevel.UNKNOWN)
				status_msg = "NO CONNECTION";
			else if (status == null)
				status_msg = "CONNECTION PENDING";
			else
				status_msg = "PROGRAM ERROR";
		}

		// Even when the server status is OK, a non-OK NTP is reported unless NTP is local.
		if (status_msg.equals("") && NTP.getHealth() != SystemHealthLevel.OK)
			if (NTP.getLocal()) status_msg = "";
			else status_msg = "NO NTP CONNECTION";

		return status_msg;
	}

	private SystemHealthLevel parseXML(String xml) {

		// These are reset before parsing. An empty message is not parsed, so the counts from the
		// previous message decide the status.
		sender = "####";
		status = SystemHealthLevel.UNKNOWN;

		try {
			if (xml != null && xml.length() > 0) {
				XMLReader parser = null;

				parser = XMLReaderFactory.createXMLReader();

				// Do not resolve external entities
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				// Register the event handlers
				parser.setContentHandler(this);
				// DefaultHandler ignores warnings and recoverable errors, while fatal errors throw
				// and land in the catch below.
				parser.setErrorHandler(this);

				// parse the message
				parser.parse(new InputSource(new StringReader(xml)));

			}

		} catch (Exception e) {
			// Rows and counts added before the failure stay in place, and the status is still
			// re-evaluated.
			System.out.println("HAM: Error parsing HAM message: [\n" + xml + "]");
			System.out.println("HAM: Exception stack trace begins");
			e.printStackTrace();
			System.out.println("HAM: Exception stack trace ends");

		}

		SystemHealthLevel newStatus = evaluateStatus();

		return newStatus;
	}

	//*****************************************************
	// JMS Message Handling
	//*****************************************************

	/**
	 * Callback invoked when a JMS message is received.
	 *
	 * A valid message invokes callbacks to startElement(), characters() and
	 * endElement().
	 *
	 * @param message The JMS Message to decode
	 */
	public void onMessage(Message message) {
		try {
			if (TextMessage.class.isInstance(message)) {

				// Save the message timestamp
				lastMessageTimestamp = new Date(message.getJMSTimestamp());

				// Get the message text
				TextMessage tmsg = (TextMessage) message;
				// Latency is NTP receipt time minus the JMS send time and is negative when the
				// sender's clock runs ahead. For example, sent at 10 000 ms and received at 11 500
				// ms gives 1500 ms.
				lastUpdateTimestamp = NTP.getCalendar().getTime();
				latency = lastUpdateTimestamp.getTime() - lastMessageTimestamp.getTime();
				// UPDATE STATUS FROM MESSAGE
				synchronized (this) {
					parseXML(tmsg.getText());
				}

				// The sender is replaced with the text after "ID:" up to the first character other
				// than a word character, hyphen or comma. For example, "ID:host-1:5:1" becomes
				// "host-1".
				sender = message.getJMSMessageID().replaceAll("ID:([\\-,\\w]+).*", "$1");
				sender = DNSUtilities.EncodeHostName(sender);

				// Notify status receivers
				SystemHealthLevel currentStatus = evaluateStatus();
				// OK is downgraded to WARNING while a non-local NTP is unhealthy.
				if ((currentStatus == SystemHealthLevel.OK) &&
						(NTP.getLocal() == false) &&
						(NTP.getHealth() != SystemHealthLevel.OK))
					currentStatus = SystemHealthLevel.WARNING;

				HealthNotifier.getInstance().notifyListeners(lastMessageTimestamp, currentStatus, getHealthAsHtml());

			} else {
				System.out.println("Unexpected HA message: [" + message + "] from " + sender);
			}
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	//*****************************************************
	// SAX Callbacks
	//*****************************************************

	// Required for SAX Processor
	@Override
	public void startDocument() {
		// Each message rebuilds the table and counts from scratch. The status stays UNKNOWN until
		// a system_status element sets it.
		onCount = 0;
		offCount = 0;
		statusStr = "<html><table>";
		status = SystemHealthLevel.UNKNOWN;

		// The property is re-read for every message, so a changed setting applies from the next
		// message on.
		ShowDetailedStatus = EEWProperties.getShowDetailedStatus();
	}

	// Required for SAX Processor
	@Override
	public void endDocument() {
		statusStr += "</table></html>";
	}

	// Required for SAX Processor

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts ){

		if (localName.equalsIgnoreCase("system_status")) {

			// System status
			// Reset status object
			status = SystemHealthLevel.LookupStatus(atts.getValue("status"));

            // Try to break the instance string into a name and a host
            String instanceName = atts.getValue("instance");
            if (instanceName != null && instanceName.length() > 0)
            {
                // The limit of 2 keeps everything after the first dot as the host part, e.g.
                // "app.host.domain" gives "app" plus the encoded "host.domain".
                String [] instanceFields = instanceName.split("\\.",2);
                sender = instanceFields[0];

                // Encode the host part of the instance name
                if (instanceFields.length > 1)
                    sender += "." + DNSUtilities.EncodeHostName(instanceFields[1]);

            }

			statusStr += "<tr><td><b>" + lastMessageTimestamp + "</b>";

			// Color the text based on the the status
			statusStr += "<td" + status.htmlColor() + ">" +
			sender + "</td></tr>\n";

			// Milliseconds are truncated to whole seconds before the absolute value is taken. For
			// example, 1999 ms gives 1 (OK colour), -5000 ms gives 5 (WARNING), and 12 000 ms
			// gives 12 (ERROR).
			long absLatency = Math.abs(latency / 1000);
			String ltcycColor = (absLatency < 2) ? SystemHealthLevel.OK.htmlColor()
					: ((absLatency < 10) ? SystemHealthLevel.WARNING.htmlColor()
							: SystemHealthLevel.ERROR.htmlColor());
			statusStr += "<tr><td><b>Latency</b><td" + ltcycColor +
					">" + latency + " ms</td></tr>\n";

			// Update NTP Status

			String compStatus = "NTP";
			SystemHealthLevel ntpHealth = NTP.getHealth();

			String compStatusStr = ntpHealth.text();

			// An OFFLINE NTP is displayed as DISABLED.
			if(compStatusStr.equals("OFFLINE")){
				compStatusStr = "DISABLED";
			}
			String compStatusColor = ntpHealth.htmlColor();

			statusStr += "<tr><td><b>" + compStatus.toUpperCase() + "</b></td>"
					+ "<td" + compStatusColor + ">" + "<b>"+compStatusStr + "</b></td>" + "</tr>";



		} else {
			// Assume components and subcomponents
			String status_color = SystemHealthLevel.OK.htmlColor();

			// Get the component or subcomponent name and status
			String compName = atts.getValue("name");
			// A missing name or status attribute throws NullPointerException, which ends the parse
			// and is caught in parseXML.
			String compStatus = atts.getValue("status");
			String displayName = null;

			boolean bComponent = localName.equalsIgnoreCase("component");

			// only show subcomponents if showDetailStatus is true
			if (!bComponent && !ShowDetailedStatus)
				return;
			// Determine if we're looking at a component or subcomponent
			if (bComponent) {
				displayName = compName.toUpperCase();
			} else if (localName.equalsIgnoreCase("subcomponent")) {

				String [] fields = compName.split("\\.",2);

				String host = fields[0];

				if (fields.length > 1 )
					host += "." + DNSUtilities.EncodeHostName(fields[1]);
				displayName = "&nbsp;&nbsp;" + host;
			}
			else
				return;


			String bStart = "";
			String bEnd = "";

			if (bComponent) {
				bStart = "<b>";
				bEnd = "</b>";
			}

			String cClose = "";

			// Substring tests run in this order, so any status containing "on" (e.g. "ONLINE")
			// counts as on. Only components are counted.
			if (compStatus.toLowerCase().contains("on")) {
				cClose  = SystemHealthLevel.OK.htmlColor();
				if (bComponent) {
					onCount++;
				}
			} else if (compStatus.toLowerCase().contains("off")) {
				cClose = SystemHealthLevel.ERROR.htmlColor();
				if (bComponent) {
					offCount++;
				}

			} else if (compStatus.toLowerCase().contains("warning")){
				cClose = SystemHealthLevel.WARNING.htmlColor();
				if (bComponent){
					offCount++;
				}
			}
			else {
				// Unrecognised statuses are coloured but not counted.
				cClose = SystemHealthLevel.OFFLINE.htmlColor();
			}

			// Make everything black in the case of a subcomponent (server)
			if (!bComponent) {
				// Subcomponent rows always use this colour, whatever their status.
				cClose = "black";
			}

			// Build the status text for this component
			statusStr += "<tr><td>" + bStart + displayName + bEnd + "</td>";


			statusStr += "<td " + cClose + ">" + bStart + compStatus+bEnd	+ "</td></tr>";

		}
	}


	// Required for SAX Processor
	@Override
	public void endElement(String namespaceURI, String localName,
			String qName) {};

			// Required for SAX Processor
			@Override
			public void characters(char[] ch, int start, int length) {};

			/**
			 * Periodically check the age of the last HA message received.
			 * If no update was received within HA_TIMEOUT, post an update
			 * notice and reset the system status.
			 */
			@Override
			public void run() {

				for (;;) {

					// UPDATE EVERY XX SECONDS
					try {
						Thread.sleep(UPDATE_INTERVAL);
						// TEST FOR TIMEOUT of HA MESSAGE
						synchronized (lastUpdateTimestamp) {
							// TEST IF HA messages are timed out, if so, reset the status so
							// that the status icons will show the unknown status...

							if (Math.abs(NTP.getCalendar().getTimeInMillis() - lastUpdateTimestamp.getTime()) > HA_TIMEOUT ) {

								statusStr = "<html>";

								// Initialize status
								onCount = 0;
								offCount = 0;

								long drift = NTP.getInstance().getTimeOffset();

								if (Math.abs(drift) > MAX_NTP_DRIFT) {
									statusStr += "System clock is too far from NTP time!<br/>";
								} else {
									statusStr += "No connection with ShakeAlert server.<br/>";
									// With status null and counts zeroed, evaluateStatus yields
									// UNKNOWN, or OFFLINE from NTP. In the drift branch, the last
									// status is kept.
									status = null; // force status update

									SystemHealthLevel ntpstatus = NTP.getHealth();

									if (ntpstatus != SystemHealthLevel.UNKNOWN)
										statusStr += "NTP " + ntpstatus.text() + "<br/>";
								}

								// Drift is truncated toward zero to whole seconds, e.g. -125 400
								// ms gives -125.
								statusStr += "System clock drift is " + ((long) (drift / 1000.0)) + " seconds<br/>";
								statusStr += "</html>";

								SystemHealthLevel currentStatus = evaluateStatus();

								if ((currentStatus == SystemHealthLevel.OK) &&
										(NTP.getHealth() != SystemHealthLevel.OK))
									currentStatus = SystemHealthLevel.WARNING;

								HealthNotifier.getInstance().notifyListeners(lastMessageTimestamp, currentStatus, getHealthAsHtml());
							}
						}
					} catch (InterruptedException e) {
						// An interrupt is only logged, and the loop never exits.
						e.printStackTrace();
					}

				}

			}

			/**
			 * Runs a manual check and exits with the number of failures, which is 0 or 1.
			 */
			public static void main(String[] args)
			{
				System.out.println("HAM: Running unit test");

				int errCount = 0;

				HAMessageHandler ham = HAMessageHandler.getInstance();

				try {
					EEWProperties.load();
					NTP.getInstance();
					NTP.setOffline(true);
					System.out.println("");

					Thread.sleep(500);

					System.out.println("Evaluating default in offline mode");
					SystemHealthLevel shl = ham.evaluateStatus();
					System.out.println("Status="+shl.text()+" sender="+ham.sender);
					System.out.println("");

					NTP.setOffline(false);
					System.out.println("Evaluating with empty string with online mode");
					// An empty string skips parsing and only re-evaluates the status.
					shl = HAMessageHandler.getInstance().parseXML("");

					Thread.sleep(500);

					System.out.println("Status="+shl.text()+" sender="+ham.sender);
					System.out.println("");

					for(String s : args){
						System.out.println("Parsing "+s);
						byte [] b = Files.readAllBytes(Paths.get((s)));
						String xml = new String(b);

						shl = HAMessageHandler.getInstance().parseXML(xml);
						System.out.println("Status="+shl.text()+" sender="+ham.sender);
						System.out.println("");
					}


				} catch (Exception e) {
					e.printStackTrace();
					errCount++;
				}

				if(errCount>0){
					System.out.println("Unit test failed "+errCount+" cases");
				} else {
					System.out.println("Unit test passed.");
				}
				System.exit(errCount);
			}


} // class HAMessageHandler
