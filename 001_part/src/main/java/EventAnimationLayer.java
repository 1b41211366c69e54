/*
 * Draws the P- and S-wave circles of the current quake event on the map, and redraws them through
 * the graphic loader's update timer. The new, update, cancel and timeout callbacks lead into
 * addEvent or removeEvent. Both rebuild the shared waves table under its lock and pass a new
 * graphic list to the receiver through manageGraphics. addEvent also recenters and rescales the
 * map when it sees an event ID for the first time. Cancel and timeout schedule a CleanupTask on a
 * new Timer after the warning display time, and the next addEvent cancels that pending cleanup.
 */
import com.bbn.openmap.graphicLoader.AbstractGraphicLoader;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphicHandler;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

	public class EventAnimationLayer extends AbstractGraphicLoader implements QuakeEventListener {

	
	/**
	 * Keyed by event ID plus "_P" or "_S". getWaveGraphicList reads it during redraws, so this
	 * class locks on the table itself around every clear, put and read.
	 */
	Hashtable<String, Wave> waves = new Hashtable<String, Wave>();	
	private QuakeEvent cur_event = null;	
	/**
	 * A cancelled java.util.Timer cannot take new tasks, so eventCancel and eventTimeOut create a
	 * new one before scheduling.
	 */
	Timer cleanupTimer = new Timer();
	/**
	 * Set when an event ID differs from the current one; addEvent uses it to recenter and rescale
	 * once, then clears it.
	 */
	boolean is_new_event = false;
	private static boolean debug = false;

	private static EventAnimationLayer singleInstance = null;
	
	public static EventAnimationLayer getInstance () {
		if (singleInstance == null) 
			singleInstance = new EventAnimationLayer();
		return singleInstance;
	}
	 
	public static void reloadAnimationUpdateInterval () {
		getInstance().setUpdateInterval(EEWProperties.getAnimationUpdateInterval());		
	}

    private EventAnimationLayer() {
		setUpdateInterval(EEWProperties.getAnimationUpdateInterval());		
		createTimer();
	}
	
	public void eventCancel(QuakeEvent event) {
		// Pending cleanup is cancelled and the circles are cleared now; the cleanup scheduled
		// below clears them again and drops the event if it was a false alert.
		cleanupTimer.cancel();
		removeEvent();
		int warningDisplayTime = EEWProperties.getWarningDisplayTime();
		if (debug) System.out.println("EAL.eventCancel scheduling CleanupTask in " + warningDisplayTime + " seconds");
		cleanupTimer = new Timer();
		// The property is in seconds, for example 30 becomes a 30000 ms delay.
		cleanupTimer.schedule(new CleanupTask(), warningDisplayTime*1000);
	}

	public void eventFollowUp(QuakeEvent event) {
	}

	public void eventNew(QuakeEvent event) {
		is_new_event = true;
		addEvent(event);
	}

	public void eventTimeOut(QuakeEvent event) {
		cleanupTimer.cancel();
		// Only the redraws stop; the circles stay on the map until CleanupTask removes them.
		getTimer().stop();
		int warningDisplayTime = EEWProperties.getWarningDisplayTime();
		if (debug) System.out.println("EAL.eventTimeOut scheduling CleanupTask in " + warningDisplayTime + " seconds");
		cleanupTimer = new Timer();		
		cleanupTimer.schedule(new CleanupTask(), warningDisplayTime*1000);
	}

	public void eventUpdate(QuakeEvent event) {
		if (event == null) {
			cur_event = event;
			removeEvent();
			return;
		}
			
		// With no current event or a different ID, addEvent recenters and rescales the map; the
		// same ID only refreshes the circles.
		if (cur_event==null || !cur_event.ID.equals(event.ID)) {
			is_new_event = true;
		}
		addEvent(event);
	}

	public void addEvent(QuakeEvent event) {
		cleanupTimer.cancel();
		getTimer().stop();
				
		cur_event = event;
		if (cur_event == null) {
			return;
		}
		Wave pWave = new Wave(cur_event, WaveType.P_WAVE);
		Wave sWave = new Wave(cur_event, WaveType.S_WAVE);

		synchronized (waves) {
			waves.clear();
			waves.put(cur_event.ID + "_P", pWave);
			waves.put(cur_event.ID + "_S", sWave);
		}
		if (is_new_event) {
			Projection proj = getProjection(); 
			LatLonPoint user = new LatLonPoint.Double(EEWProperties.getUserLatitude(), EEWProperties.getUserLongitude());
			LatLonPoint center = new LatLonPoint.Double(cur_event.lat, cur_event.lon);			
			// Takes the great-circle midpoint between user and epicenter, then moves it by the
			// full distance times the offset multiplier along the configured angle.
			LatLonPoint newCenter = user.getPoint(user.distance(center)/2.0, user.azimuth(center)).getPoint(user.distance(center)*EEWProperties.getInfoBoxOffsetMultiplier(), EEWProperties.getInfoBoxOffsetAngle());  // Shift the center point so the map doesn't overlay the warning box			
			EEWDisplay.getInstance().mapBean.setCenter(newCenter);				
			//center-pWave ||  center-userLoc
			float pWaveDist = (float)SeismicUtils.calcWaveDistance(cur_event, WaveType.P_WAVE);
			float userEventDist = (float)user.distance(center);
			// The larger of the current P-wave reach and the user-to-epicenter distance, so that
			// both fit in the view.
			float maxDist = (pWaveDist > userEventDist) ? pWaveDist : userEventDist;
			LatLonPoint br = (LatLonPoint)proj.getLowerRight();
			LatLonPoint ul = (LatLonPoint)proj.getUpperLeft();
			// This is the lower-left corner; its distances to the lower-right and upper-left
			// corners give the view's extent, and the larger one is kept.
			LatLonPoint test = new LatLonPoint.Double(br.getLatitude(), ul.getLongitude());
			float testBr = (float)test.distance(br);
	        float testUl = (float)test.distance(ul);
	        float maxDistTest = (testBr > testUl) ? testBr : testUl;
		    // The factor works out to maxDist/maxDistTest × 3.75 (0.5 × 1.5 × 5); when maxDist
		    // equals the view extent, the scale grows 3.75 times.
		    EEWDisplay.getInstance().mapBean.setScale(EEWDisplay.getInstance().mapBean.getScale() * ((maxDist/2.0f/maxDistTest) * 1.5f) * 5.0f);
			
			is_new_event = false;
		}

		getTimer().start();

		manageGraphics();
	}

	public void removeEvent() {
		getTimer().stop();
		synchronized (waves) {
			waves.clear();
		}
		manageGraphics();
	}

	/**
	 * If building the circles throws, the receiver still gets the empty list, which clears the
	 * map.
	 */
	public void manageGraphics() {
		OMGraphicList lines = new OMGraphicList();
		try {
			lines.add(getWaveGraphicList());
		} catch (Exception e) {
			e.printStackTrace();
		}

		OMGraphicHandler omgr = getReceiver();
		if (omgr != null) {
			omgr.setList(lines);
		}

	}

	public OMGraphicList getWaveGraphicList() {

		OMGraphicList omgl =  new OMGraphicList();
		getProjection();
		OMGraphicList circleList;

		synchronized (waves) {
			Collection<Wave> values = waves.values();
			for (Wave wave : values) {
				circleList= wave.getNextCircle();
				if (circleList != null)
					omgl.add(circleList);
			}
		}
		return omgl;
	}

	class Wave {
		float cur_rad = 0;
		WaveType wtype;
		QuakeEvent event;

		public Wave(QuakeEvent event, WaveType wtype) {
			this.wtype = wtype;
			this.event = event;
		}

		public OMGraphicList getNextCircle() {
			int warningtime = SeismicUtils.calculateWarningTime(event, EEWProperties.getUserLatitude(), EEWProperties.getUserLongitude());
			OMGraphicList result = new OMGraphicList();
			double radius = SeismicUtils.calcWaveDistance(event, wtype);
			// calcWaveDistance is taken as radians and converted to decimal degrees for OMCircle.
			radius = Length.DECIMAL_DEGREE.fromRadians(radius);
			OMCircle circle = new OMCircle(event.lat,event.lon, (float)radius);
			int alpha = 255;
			// fade out the circle once the event has expired
			if (event.isExpired() && warningtime < 0) {
				// Alpha halves for every 4 units that warningtime is below zero, for example -8
				// gives 255>>2 = 63.
				alpha>>=(-warningtime/4);
			}
			if (wtype == WaveType.P_WAVE) {
				circle.setLinePaint(EEWSymbol.makeTransparent(Color.yellow, alpha));
			} else {
				circle.setLinePaint(EEWSymbol.makeTransparent(Color.red, alpha));
			}

			circle.generate(getProjection());
			circle.setStroke(new BasicStroke(5));
			result.add(circle);

			return result;

		}
	}

	/**
	 * Runs on cleanupTimer's thread. It keeps cur_event unless that event is a false alert, so a
	 * later update with the same ID is not treated as new.
	 */
	public class CleanupTask extends TimerTask {
		@Override
		public void run() {
			if (debug) System.out.println("EAL.CleanupTask running");
		    if (cur_event != null && cur_event.isFalseAlert()) {
				cur_event = null;
			}
			removeEvent();
		}
	}
}
