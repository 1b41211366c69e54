/*
 * Holds the state of one earthquake alert: hypocentre, times, type and category, plus optional
 * station PGV readings, rupture trace, GPS slip segments, contour polygons and ground-motion grid
 * points. Receivers test freshness with hasValidSendTime, hasValidOriginTime and isExpired, which
 * all measure against NTP.getCalendar(). In playback, shiftEventTimesToNow moves the message and
 * origin times forward, while original_orgtime keeps the unshifted origin. Display text comes from
 * the percent-style toString and the description methods, which use SeismicUtils for warning time
 * and intensity. The copy constructor duplicates the dates and list containers, but it shares the
 * list elements and the contour and grid collections.
 */
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

//
//	Container for info from a quake event. If you need info from a quake event this container needs to hold it unless you are capturing and distributing from where the 
//  listener is reading the event.
//
public class QuakeEvent implements Cloneable {
	public String ID = "";
	// hypocentral descriptors
	public float lat;
	public float lon;
	public float mag;
	public float depth;
	public float lat_uncert;
	public float lon_uncert;
	public float mag_uncert;
	public float depth_uncert;
	public Date msg_create_time;
	public Date orgtime;
	public Date original_orgtime; // event can be modified by applying an offset to the times in the case of playback.
								  // This keeps the original origin time, which in real-time will be the same as "orgtime"
	public EventType type;
	public EventCategory category;
	public float likelihood = 0;
	public int version = 0;
	public Vector<StationPGV> pgvlist = new Vector<StationPGV>();  // PGV from nearby stations
	public String contrib_alg_names = "";						   // names of algorithm(s) which contributed to the processing of this event 
	public HashMap<Float, Vector<Point2D.Double>> contourPolygonMap = new HashMap<Float, Vector<Point2D.Double>>();
	public Vector<GMGridPoint> gmGridPoints = new Vector<GMGridPoint>();
	public Date last_evt_upd_time;
	/**
	 * Zero means "not yet computed": getIntensity fills it lazily, and setIntensity(0) puts it
	 * back into that state.
	 */
	private float local_intensity = 0;
	public String follow_up_text =""; 
	public String follow_up_type ="";
	
	public QuakeEvent() { }
	
	public final int MAX_AGE = 60; // seconds since the last update before the event is considered expired
    public boolean isExpired() {

    	// The age is truncated to whole seconds before the comparison, so an update 60999 ms ago
    	// gives 60 and is still live, while one 61000 ms ago gives 61 and is expired;
    	// last_evt_upd_time must be set before this is called.
    	if((NTP.getCalendar().getTimeInMillis() - last_evt_upd_time.getTime())/ 1000 > MAX_AGE)               
    		return true;
    	return false;
    }
    
	//constructor for cloning purposes
	public QuakeEvent(QuakeEvent quakeEvent) {//hypocentral descriptors
		// The source must have non-null msg_create_time, orgtime, original_orgtime and
		// last_evt_upd_time, because each one is cloned here.
		ID 					= new String(quakeEvent.ID);
		lat 				= quakeEvent.lat;
		lon 				= quakeEvent.lon;
		mag 				= quakeEvent.mag;
		msg_create_time 	= (Date) quakeEvent.msg_create_time.clone();
		orgtime 			= (Date) quakeEvent.orgtime.clone();
		original_orgtime 	= (Date) quakeEvent.original_orgtime.clone();
		depth 				= quakeEvent.depth;
		type 				= quakeEvent.type;
		category 			= quakeEvent.category;
		likelihood 			= quakeEvent.likelihood;
		version 			= quakeEvent.version;
		// The new Vectors are separate containers, so adding to one copy does not affect the
		// other, but the point objects inside them are shared.
		pgvlist 			= new Vector<StationPGV>(quakeEvent.pgvlist);
		ruptureList 		= new Vector<RupturePoint>(quakeEvent.ruptureList);
		slipList 			= new Vector<GPSlip>(quakeEvent.slipList);
		contrib_alg_names 	= quakeEvent.contrib_alg_names; 
		contourPolygonMap 	= quakeEvent.contourPolygonMap; // Note: not copied
		gmGridPoints 		= quakeEvent.gmGridPoints;		// Note: not copied
		last_evt_upd_time 	= (Date) quakeEvent.last_evt_upd_time.clone(); 
		local_intensity 	= quakeEvent.local_intensity;
		follow_up_text 		= quakeEvent.follow_up_text;
		follow_up_type      = quakeEvent.follow_up_type;
	}
	
	public QuakeEvent setIntensity(float intensity) {
		local_intensity	= intensity;
		return this;
	}

	public float getIntensity() {
		if(local_intensity == 0)
			local_intensity	= Math.abs(SeismicUtils.calculateIntensity(this, Float.NaN, Float.NaN, 0));
		return local_intensity;
	}
	
	static final SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	static final DecimalFormat DECIMAL_1 = new DecimalFormat("0.0");
	static final DecimalFormat DECIMAL_3 = new DecimalFormat("0.000");
	
	public String toString(String format) {
		return toString(format, "");
	}
	
	public static String getConversionCharacters(){
		return "% conversion characters:\n" +
	           "N -- full ID, n -- only numbers and periods\n" +
	           "m -- magnitude\n" +
	           "d -- depth\n" +
	           "f -- follow-up text\n" +
	           "l -- latitude\n" + 
	           "L -- longitude\n" +
	           "p -- likelihood\n" +
	           "c -- category (LIVE or TEST or PLAYBACK)\n" +
	           "t -- type (NEW, UPDATE, CANCEL, DELETE, FOLLOWUP)\n" +
	           "w -- warning time\n" + 
	           "i -- intensity number\n" +
	           "I -- intensity text\n" +
	           "o -- origin time\n"+
	           "X -- location text\n" +
	           "C -- Contributing alg names\n" +
	           "? -- this text\n";
	}
	
	public String toString(String format, String location){
		String result = "";
		int warningTime = SeismicUtils.calculateWarningTime(this);
		// Rounds half up to the nearest whole intensity, so 4.5 becomes 5 and 4.4 becomes 4.
		int intensity = (int)( getIntensity()+0.5 );
		String intensityText = SeismicUtils.getIntensityText(intensity)+" Shaking";
		// A backslash makes the next character literal, a percent sign starts a conversion, and
		// any other character is copied through unchanged.
		for(int i = 0; i < format.length();){
			char c = format.charAt(i++);
			switch(c){
			case '\\':
				// A backslash at the very end of the format has nothing to escape and is dropped.
				if(i < format.length()){
					c = format.charAt(i++);
					result += c;
				}
				break;
			case '%':
				String numFormat = "%";
				String num = "%";
				// Collects sign, point and digit modifiers; the loop stops on the first other
				// character, which stays in c as the conversion letter.
				while(i < format.length() && ((c = format.charAt(i++)) == '+' || c == '-' || c == '.' || Character.isDigit(c) ) ){
					num += c;
				}
				// With no modifiers the numeric fields default to one decimal, so "%m" with mag
				// 4.56 gives "4.6", while "%.2m" builds "%.2f" and gives "4.56".
				if(num == "%")
					num = "%.1";
				num += "f";
				
				// The modifiers are applied only to p, l, L, m and d; the text conversions ignore
				// them, so "%3N" still gives the bare ID.
				switch(c){
				case 'p':
					result += String.format(num, likelihood);
					break;
				case 'l':
					result += String.format(num, lat);
					break;
				case 'L':
					result += String.format(num, lon);
					break;
				case 'm':
					result += String.format(num, mag);
					break;
				case 'd':
					result += String.format(num, depth);
					break;
				case 'f':
					result += follow_up_text;
					break;
				case 'c':
					result += category;
					break;
				case 't':
					result += type;
					break;
				case 'w':
					result += warningTime;
					break;
				case 'i':
					result += intensity;
					break;
				case 'I':
					result += intensityText;
					break;
				case 'N':
					result += ID;
					break;
				case 'n':
					// Keeps only the digits and periods of the ID.
					result += ID.replaceAll("[^0-9.]", "");
					break;
				case 'o':
					// Instant.toString gives ISO-8601 in UTC, whatever the local time zone is.
					result += orgtime.toInstant().toString();
					break;
				case 'X':
					result += location;
					break;
				case 'C':
					result += contrib_alg_names;
					break;
				default:
					// An unknown letter is echoed after a percent sign and its modifiers are lost,
					// so "%.2z" becomes "%z".
					result += "%"+c;
					break;
				}
				break;
			default:
				result += c;
				break;
			}
		}
		return result;
	}

	
	public String getShortDescription() {
		return ID;
	}
	public String getLongDescription() {
		// Uses original_orgtime, so the long description shows the real origin time even after a
		// playback shift.
		return ID + "  " + DATE_TIME.format(original_orgtime) + "  " + DECIMAL_1.format(mag);
	}
	public String getIDandTime() {
		return "ID: " + ID + ", Origin Time: " +DATE_TIME.format(orgtime)+" Message Send Time: "+ DATE_TIME.format(msg_create_time);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// PGV
	public void addPGV(StationPGV pgv) {
		if (pgvlist == null) pgvlist = new Vector<StationPGV>();
		pgvlist.add(pgv);
	}
	
	public boolean hasPGV() {return (pgvlist != null && pgvlist.size() > 0);}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// RUPTURE
	//
	// if this event has rupture (having at least one position) then the rupture is defined by a sequence of RupturePoints.
	public class RupturePoint {
		public float lat;
		public float lon;
		public RupturePoint() {};
		public RupturePoint(float la, float lo) {lat=la;lon=lo;};
	};
	public Vector<RupturePoint> ruptureList = new Vector<RupturePoint>();
	
	public void addRupture(RupturePoint rpt) {
		if (ruptureList == null) ruptureList = new Vector<RupturePoint>();
		ruptureList.add(rpt);
	}
	
	public boolean hasRupture() {return (ruptureList != null && ruptureList.size() > 0);}
	
	// array of lat, lon, lat, lon, ... corresponding to each point on rupture
	public double [] getRupturePoints () {
		
		if(!hasRupture()) return null;

		// The points are interleaved lat, lon, so three rupture points yield an array of length 6;
		// with no points the method returns null rather than an empty array.
		double [] ruptPoints = new double[ruptureList.size()*2];
		int i=0;
		for(RupturePoint r: ruptureList){
			ruptPoints[i++] = r.lat;
			ruptPoints[i++] = r.lon;
		}
		return ruptPoints;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// GPS Slip
	//
	// if this event has GPS slip data (having at least one pair of points) then the slip description is given 
	// by a sequence of GPSlips.
	public class GPSlip {
		public float lat_start;
		public float lon_start;
		public float lat_end;
		public float lon_end;
		public float slip;
		public GPSlip() {};
		public GPSlip(float bgnlat, float bgnlon, float endlat, float endlon, float s) {lat_start=bgnlat;lon_start=bgnlon; lat_end=endlat;lon_end=endlon; slip = s;};
	};
	public Vector<GPSlip> slipList = new Vector<GPSlip>();
	
	public void addGPSlip(GPSlip s) {
		if (slipList == null) slipList = new Vector<GPSlip>();
		slipList.add(s);
	}
	
	public boolean hasSlip() {return (slipList != null && slipList.size() > 0);}
	
	// array of begLat, begLon, endLat, endLon, ... corresponding to each line segment
	public float [] getSlipPoints () {
		
		if(!hasSlip()) return null;

		// Four values per segment (start lat, start lon, end lat, end lon); the slip magnitude
		// itself is not included.
		float [] slipPoints = new float[slipList.size()*4];
		int i=0;
		for(GPSlip g: slipList){
			slipPoints[i++] = g.lat_start;
			slipPoints[i++] = g.lon_start;
			slipPoints[i++] = g.lat_end;
			slipPoints[i++] = g.lon_end;
		}
		return slipPoints;
	}
		
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONTOUR
	public boolean hasContour() {return (contourPolygonMap != null && contourPolygonMap.size() > 0);}
	
	public void addContourPolygonVerts(float level, Vector<Point2D.Double> polyVerts) {
		// A later polygon for the same level replaces the earlier one, because the map holds one
		// vertex list per Float key.
		contourPolygonMap.put(level, polyVerts);
	}
	public double[] getContourPolygonVertsFloat(float level){
		if(!hasContour()) return null;
		
		double[] vec = null;
		
		// A level with no entry makes get return null, and the size call then throws; that is
		// turned into a null result.
		try {
			vec = new double[contourPolygonMap.get(level).size()*2];
		}
		catch(java.lang.NullPointerException npe){
			return null;
		}
		
		int i = 0; 
		// Vertices are written as interleaved x, y pairs in the order they were added.
		for(Point2D.Double p: contourPolygonMap.get(level)){
			vec[i] = p.getX();
			vec[i+1] = p.getY();
			i+=2;
		}
		
		return vec;
	}

	public Point2D.Double[] getContourPolygonVerts(float level) {
		Vector<Point2D.Double> vec = null;
		
		try {
			// Keys are boxed Floats compared with equals, so the level must match the stored value
			// exactly.
			vec = contourPolygonMap.get(level);
		}
		catch(java.lang.NullPointerException npe){
			return null;
		}
		
		if (vec == null) return null;
		Point2D.Double [] dpts = new Point2D.Double[vec.size()];
		vec.toArray(dpts); 
		return dpts;
	}
	
	public boolean hasGMGridPoints() { return gmGridPoints != null && gmGridPoints.size() > 0; }
	
	public void addGMGridPoint(GMGridPoint gm){
		gmGridPoints.add(gm);
	}
	
	public Vector<GMGridPoint> getGMGridPoints() {
		if (hasGMGridPoints())
			return gmGridPoints;
		return null;
	}
	
	public boolean hasValidSendTime() {
		// A time at or before the epoch counts as missing.
		if(msg_create_time.getTime() <= 0) { // fatal
			EEWDisplay.getInstance().writeLog("Error: Missing msg_create_time for event "+ getIDandTime());
			return false;
		}
		// The skew check works in both directions, so a send time more than 60000 ms ahead of or
		// behind local NTP time is rejected.
		if(Math.abs(msg_create_time.getTime() - NTP.getCalendar().getTimeInMillis()) > 60000) {	// one minute clock skew tolerance
			EEWDisplay.getInstance().writeLog("Error: Either the event message clock or this computer's clock are incorrect or there are network issues. Ignoring event "+ getIDandTime());
			return false;
		}
		return true;
	}
	
	public boolean isFollowup(){
		return (type == EventType.FOLLOWUP);
	}
		
	public final int MIN_ORIGIN_SECONDS = 10;
	public final int MAX_ORIGIN_MINUTES = 10;
	public final int MAX_FOLLOWUP_MINUTES = 20;
	public boolean hasValidOriginTime() { // orgtime is not in the future and is not too old
		String error = "";
		long currmstime = NTP.getCalendar().getTimeInMillis();
		long eventmstime = orgtime.getTime();
		
		long ms_age = currmstime - eventmstime;
		
		// Follow-ups may be up to 20 minutes old and other types up to 10 minutes; in either case
		// an origin more than 10 s in the future fails, so an origin 12 s ahead gives ms_age
		// -12000, which is below -10000.
		if (isFollowup() && ms_age > MAX_FOLLOWUP_MINUTES * 60 * 1000)
			error = "Followup time is older than " + MAX_FOLLOWUP_MINUTES + " minutes";
		else if (!isFollowup() && ms_age > MAX_ORIGIN_MINUTES * 60 * 1000)
			error = "Origin time is older than " + MAX_ORIGIN_MINUTES + " minutes";
		else if (ms_age < -MIN_ORIGIN_SECONDS * 1000)
			error = "Origin time is more than " + MIN_ORIGIN_SECONDS + " seconds in the future";

		if (error != ""){
			EEWDisplay.getInstance().writeLog("Error: Quake event origin time is invalid. " + error + " for "+ getIDandTime());
			return false;
		}
		
		return true;
	}
	
	/**
	 * original_orgtime is left alone, so it still holds the pre-shift origin, while
	 * msg_create_time becomes now so that hasValidSendTime passes.
	 */
	public void shiftEventTimesToNow(long msOffset) {
			// we are replaying from the past - set the event time consistent with now, and apply a time offset to orgtime to preserve relative information (for playback only)
			msg_create_time = new Date(NTP.getCalendar().getTimeInMillis());
			orgtime = new Date(orgtime.getTime() + msOffset);	
			System.out.println("QuakeEvent.shiftEventTimesToNow: Modified for playback using time offset:"+msOffset+". Resulting event " +getIDandTime());
	}
	
	public boolean isFalseAlert(){
		 // && binds tighter than ||, so this is true for any CANCEL, or for a FOLLOWUP whose
		 // follow_up_type is "false" in any letter case.
		 return type == EventType.CANCEL ||
		        type == EventType.FOLLOWUP &&
		          follow_up_type.equalsIgnoreCase("false");
	}
}
