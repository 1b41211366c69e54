import com.bbn.openmap.proj.coords.LatLonPoint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class to hold information which has already been derived about an earthquake.
 * Event ID, location, time of origin.
 */
public class QuakeInfo implements Comparable<QuakeInfo> {
    private String ID = "";
    private float lat, lon, mag, depth;
    private Date origintime, loadtime;
    private EventType type;
    private EventCategory category;
    private EventSource source;
    private int numupdates = 0;
    private String eventfile = "";

    private CitiesLayer.City city; // Nearest big city to the epicenter, if any....
    private String locationtext = ""; // .....this will have distance and direction relative to that city

    private boolean hasContour, hasMap; // True if this has contour info or ground motion maps

    private int numFollowup = 0; // Number of followup alarms sent

    final static SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    final static DecimalFormat DECIMAL_1 = new DecimalFormat("0.0");
    final static DecimalFormat DECIMAL_3 = new DecimalFormat("0.000");

    /**
     *
     * @param qe event to summarize
     * @param src source of the event
     * @param efn event file name
     * @param userLocation location used to pick the nearest big city
     * @param numAlarms number of followup alarms sent
     */
    public QuakeInfo(QuakeEvent qe, EventSource src, String efn, LatLonPoint userLocation, int numAlarms) {
	// ID and origin time are copied so that later changes to the source event do not alter this
	// summary.
	ID = new String(qe.ID);
	lat = qe.lat;
	lon = qe.lon;
	mag = qe.mag;
	origintime = (Date) qe.orgtime.clone();
	depth = qe.depth;
	type = qe.type;
	category = qe.category;
	numupdates = qe.version;
	source = src;
	eventfile = efn;
	numFollowup = numAlarms;
	hasContour = qe.hasContour();
	hasMap = qe.hasGMGridPoints();

	LatLonPoint epi = new LatLonPoint.Double(lat, lon);

	// The nearest big city depends on both the epicenter and the user location. When none is
	// found, city stays null and locationtext stays empty.
	city = CitiesLayer.getInstance().find_nearest_big_city(epi, userLocation);
	if (city != null) {
	    // Update the description with a location label
	    locationtext = "Epicenter is " + SeismicUtils.get_distance_and_direction(city.getLatLonPoint(), epi) + " of "
		    + city.name;
	}
    }

    public String getID() {
	return ID;
    }

    public float getLat() {
	return lat;
    }

    public float getLon() {
	return lon;
    }

    public float getMag() {
	return mag;
    }

    public Date getOriginTime() {
	return origintime;
    }

    public Date getLoadTime() {
	return loadtime;
    }

    public void setLoadTime(Date t) {
	loadtime = t;
    }

    public EventSource getSource() {
	return source;
    }

    public boolean hasMap() {
	return hasMap;
    }

    public boolean hasContour() {
	return hasContour;
    }

    /**
     * An event with neither contour data nor ground motion maps counts as standard.
     */
    public boolean isStandard() {
	return !hasContour && !hasMap;
    }

    public String getEventFileName() {
	return eventfile;
    }

    /**
     * Call only when the constructor found a nearest city; this reads city.name with no fallback.
     */
    public String getShortDescription() {
	return ID + " " + DATE_TIME.format(origintime) + " M" + DECIMAL_1.format(mag) + " near " + city.name + " ("
		+ numupdates + " updates, " + numFollowup + " follow-up)";
    }

    public String getLongDescription() {
	return ID + "  M" + DECIMAL_1.format(mag) + " " + locationtext + " (" + numupdates + " updates, "
		+ numFollowup + " follow-up)";
    }

    public String toString() {
	return getLongDescription();
    }

    /**
     * Negated so that sorting puts the newest origin time first. Equal origin times compare as 0.
     */
    public int compareTo(QuakeInfo other) {
	return -this.getOriginTime().compareTo(other.getOriginTime());
    }
}
