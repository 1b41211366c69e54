/**
 * <p>Station info data</p>
 * 
 */
public class StationInfo {
	/**
	 * Station name "net.stn"
	 */
	public String name;
	
	/**
	 * Station latitude
	 */
	public float lat;
	
	/**
	 * Station longitude
	 */
	public float lon;
}
