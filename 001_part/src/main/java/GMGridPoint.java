/**
 * Holds one ground motion grid sample: latitude, longitude, PGA, PGV and MMI as floats, each
 * paired with a unit string. Each setter assigns a value and its unit together, while the getters
 * return only the numbers.
 */
class GMGridPoint {
	private float lat;
	private float lon;
	private float pga;
	private float pgv;
	private float mmi;
	private String  latUnits;
	private String  lonUnits;
	private String  pgaUnits;
	private String  pgvUnits;
	private String  mmiUnits;
	
	/**
	 * All values start at zero; the unit strings stay null until a setter runs.
	 */
	public GMGridPoint() {
		lat = 0.0f;
		lon = 0.0f;
		pga = 0.0f;
		pgv = 0.0f;
		mmi = 0.0f;
	}
	/**
	 * Copies every value and unit from g, so later setters on either point leave the other
	 * unchanged.
	 */
	public GMGridPoint(GMGridPoint g) {
		this.lat = g.lat;
		this.lon = g.lon;
		this.pga = g.pga;
		this.pgv = g.pgv;
		this.mmi = g.mmi;
		this.latUnits = g.latUnits;
		this.lonUnits = g.lonUnits;
		this.pgaUnits = g.pgaUnits;
		this.pgvUnits = g.pgvUnits;
		this.mmiUnits = g.mmiUnits;
	}
	public void setLat(float lat, String latUnits) { this.lat = lat; this.latUnits = latUnits;}
	public void setLon(float lon, String lonUnits) { this.lon = lon; this.lonUnits = lonUnits;}
	public void setPGA(float pga, String pgaUnits) { this.pga = pga; this.pgaUnits = pgaUnits;}
	public void setPGV(float pgv, String pgvUnits) { this.pgv = pgv; this.pgvUnits = pgvUnits;}
	public void setMMI(float mmi, String mmiUnits) { this.mmi = mmi; this.mmiUnits = mmiUnits;}

	public float getLat() { return this.lat; }
	public float getLon() { return this.lon; }
	public float getPGA() { return this.pga; }
	public float getPGV() { return this.pgv; }
	public float getMMI() { return this.mmi; }
	
	/**
	 * Only the coordinates appear here; the ground motion values and units are left out.
	 */
	public String toString(){
		return "GMGridPoint{" + lat + ", "  + lon + "}";
	}
	
}
