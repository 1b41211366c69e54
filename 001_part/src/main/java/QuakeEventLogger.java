/*
 * Writes one console log line per alert callback and keeps the last NEW or UPDATE line for each
 * event ID. When an update arrives with a nonzero warning time for a previously seen ID, the line
 * goes to standard output only. On timeout, a stored UPDATE line is logged again with the prefix
 * "LAST", and the entry is then dropped.
 */
import java.text.DecimalFormat;
import java.util.HashMap;

//
//	Makes entries in the EEW console event log for the events it receives
//
public class QuakeEventLogger implements QuakeEventListener{
	/**
	 * Maps an event ID to the last NEW or UPDATE message built for it; cancel and follow-up
	 * callbacks leave it untouched.
	 */
	private HashMap<String, String> qemsg = new HashMap<String, String>();
	
	public void eventCancel(QuakeEvent qev) {
		String msg = "Event " + qev.ID + " CANCELLED";
		EEWDisplay.getInstance().writeLog(msg);
	}
	
	public void eventNew(QuakeEvent qev) {
		String msg = "NEW " + getEventLogMessage(qev);
		EEWDisplay.getInstance().writeLog(msg);
		qemsg.put(qev.ID, msg);
	}
	
	public void eventTimeOut(QuakeEvent qev) {
		System.out.println("qel.eventTimeOut called");
		String lastmsg = qemsg.get(qev.ID);
		if( lastmsg != null ){
			// Only a pending UPDATE line is re-logged here, so an event whose last entry was NEW
			// produces no extra line.
			if( lastmsg.startsWith("UPDATE") ) {
				EEWDisplay.getInstance().writeLog("LAST " + lastmsg);
			}
			qemsg.remove(qev.ID);
		}
	}

	public void eventUpdate(QuakeEvent qev) {
		int warningTime = SeismicUtils.calculateWarningTime(qev, EEWProperties.getUserLatitude(), EEWProperties.getUserLongitude());
		
		String msg = "UPDATE " + getEventLogMessage(qev);
		
		// The remove runs only when the warning time is nonzero, and the put below stores the
		// latest line whichever branch was taken.
		if( warningTime != 0 && qemsg.remove(qev.ID) != null ) {
			System.out.println("HIDDEN " + msg);
		}
		else {
			EEWDisplay.getInstance().writeLog(msg);
		}
		qemsg.put(qev.ID, msg);
	}
	
	public void eventFollowUp(QuakeEvent qev) {
		String msg = "FOLLOWUP " + getEventLogMessage(qev);
		EEWDisplay.getInstance().writeLog(msg);
	}

	private String getEventLogMessage(QuakeEvent qev) {
		int warningTime = SeismicUtils.calculateWarningTime(qev, EEWProperties.getUserLatitude(), EEWProperties.getUserLongitude());
		float intensity = qev.getIntensity();
		DecimalFormat df1 = new DecimalFormat("0.0");
		DecimalFormat df3 = new DecimalFormat("0.000");
		return  "ID: " + qev.ID + " Version: " + qev.version + " @["+ qev.orgtime.toString() + "] " + 
				df3.format(qev.lat) + "/" + df3.format(qev.lon) + " " + 
				df1.format(qev.depth) + "km " + "M" + df1.format(qev.mag) + 
				"  Intensity=" + df1.format(intensity) +
				" Probability=" + df1.format(qev.likelihood) +
				" WarningTime=" + warningTime;
	}
}
