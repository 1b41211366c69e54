/**
 * <p>Station peak ground velocity and predicted peak ground velocity</p>
 * 
 */
public class StationPGV {
	/**
	 * types of values
	 */
	public static enum ValueType { PREDICTED, OBSERVED };
	
	/**
	 * name of value types
	 */
	public static final String[] ValueTypeName = { "Predicted", "Observed" }; 

	/**
	 * type of data provided
	 */
	public static enum DataType { PGA, PGV, PGD }; // acceleration, velocity, displacement
	
	/**
	 * name of data types
	 */
	public static final String[] DataTypeName = { "Acceleration", "Velocity", "Displacement" };
	
	/**
	 * value type contained in this PGV object
	 */
	public ValueType valuetype = null;

	/**
	 * data type contained in this PGV object
	 */
	public DataType datatype = null;
	
	/**
	 * Station name "net.stn"
	 */
	public String station;
	
	/**
	 * Peak ground value of the given data type
	 */
	public float value = 0;

	/**
	 * Station latitude
	 */
	public float latitude = 0;
	
	/**
	 * Station longitude
	 */
	public float longitude = 0;

	/**
	 * constructor
	 * @param station String of name of station
	 * @param valuetype ValueType value type
	 * @param datatype DataType data type
	 * @param value float value
	 * @param latitude float latitude of station
	 * @param longitude float longitude of station
	 */
	public StationPGV(String station, ValueType valuetype, DataType datatype, float value, float latitude, float longitude ) {
		this.station = station;
		this.valuetype = valuetype;
		this.datatype = datatype;
		this.value = value;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	/**
	 * copy constructor
	 * @param other StationPGV object to be copied
	 */
	public StationPGV( StationPGV other ) {
		// Field-by-field copy; station is an immutable String, so sharing the reference is enough.
		this.station = other.station;
		this.valuetype = other.valuetype;
		this.datatype = other.datatype;
		this.value = other.value;
		this.latitude = other.latitude;
		this.longitude = other.longitude;
	}	
	
	/**
	 * Get the MMI intensity of this StationPGV value
	 * @return int the intensity
	 */
	public int getIntensity() {
		int intensity = -1;

		if ( datatype == DataType.PGD ) {
			// Displacement uses fixed steps: 550 or more gives 9, above 250 gives 7, above 50
			// gives 6, otherwise 0; so 300 gives 7 and exactly 250 gives 6.
			if ( value >= 550 )
				intensity = 9;
			else if ( value > 250 )
				intensity = 7;
			else if ( value > 50 )
				intensity = 6;
			else
				intensity = 0;
		} else {
			// Only the argument matching the data type gets the value and the other is 0, and the
			// int cast drops any fraction.
			intensity = (int) 
					SeismicUtils.calculateIntensityFromPredicted( datatype == DataType.PGA ? value : 0, datatype == DataType.PGV ? value : 0 );
		}
		
		return intensity;
	}
	
	/**
	 * Get a string representation of this station's value.
	 * @return String of the station's value
	 */
	public String getText() {
		// Both name arrays are indexed by enum ordinal, so their order must match the enum
		// declarations; a null type throws here. E.g. observed displacement 120 at "NN.STA" gives
		// "MMI 6 (NN.STA Observed Displacement 120.0)".
		return new String( "MMI " + getIntensity() + " (" + station + " " + ValueTypeName[valuetype.ordinal()] 
				              + " " + DataTypeName[datatype.ordinal()] + " " + value + ")" );
	}
}
