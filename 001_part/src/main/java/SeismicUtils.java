import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wave front, seismic intensity and other utils
 */
public class SeismicUtils {
    /** assumed p-wave velocity KM/sec */
    public static final float P_WAVE_VELOCITY = 6.1f;

    /** assumed s-wave velocity KM/sec */
    public static final float S_WAVE_VELOCITY = 3.55f;

    /** max delay (sec) between origin time and reception */
    public static final int MAX_SENDTIME_DELAY = 60;

    /** default system latency (sec) */
    public static final int DEFAULT_SYSTEM_LATENCY = 4;

    /** Threshold to indicate Vs 30 is unknown */
    public static final int VS_NOT_SET = 9999;

    /**
     * Compact, yet still ISO compliant date time formatting
     */
    public final static SimpleDateFormat DATE_TIME_Z = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * Set to true to print additional debugging details
     */
    public static boolean debug = false;
		// true prints parsing errors on reading vs30 files

    /**
     * Estimate seconds for warning at the user's home location
     */
    public static int calculateWarningTime( QuakeEvent qe ) {
        return calculateWarningTime( qe, EEWProperties.getUserLatitude(), EEWProperties.getUserLongitude() );
    }

    /**
     * Estimate seconds for warning
     */
    public static int calculateWarningTime( QuakeEvent qe, float user_lat, float user_lon ) {

      if ( Float.isNaN( user_lat ) || Float.isNaN( user_lon ) ) {
          // NaN coordinates fall back to the set home location
        user_lat = EEWProperties.getUserLatitude();
        user_lon = EEWProperties.getUserLongitude();
      }

        // Seconds left before the S wave reaches the user: hypocentral distance over S speed,
        // minus the time since origin.
        long tlast = qe.orgtime.getTime();

        // Elapsed seconds since origin, using the NTP calendar's current time.
        double elapsed = ( NTP.getCalendar().getTimeInMillis() - tlast ) / 1000.0;

        // This point is the epicenter; the user point is built inline below.
        LatLonPoint user = new LatLonPoint.Double( qe.lat, qe.lon );

        // km
        double dist = Length.KM.fromRadians( (float) user.distance( new LatLonPoint.Double( user_lat, user_lon ) ) );

        // time
        double sdist2 = dist*dist;
        double ddist2 = (double) qe.depth * qe.depth;
        double ss = sdist2 + ddist2;
        double hypdist = Math.sqrt( ss );

        // Example: 71 km epicentral distance at 10 km depth gives about 71.7 km, or 20.2 s of
        // travel; 5 s after origin this returns 15. The result is negative once the S wave has
        // passed, and the cast truncates toward zero.
        return (int)( hypdist / S_WAVE_VELOCITY - elapsed * 1 );
    }

    /**
     * Returns the surface radius, in radians, that the P or S wave front has reached now. Example:
     * 10 s of P wave at 6.1 km/s is a 61 km slant; at 10 km depth the surface radius is about 60.2
     * km. Until the front has covered the depth, the square root argument is negative and the
     * result is NaN.
     */
    public static double calcWaveDistance( QuakeEvent qe, WaveType type ) {
        double elapsed = ( NTP.getCalendar().getTimeInMillis() - qe.orgtime.getTime() ) / 1000.0;

        // km
        double vwave;
        // Any type other than P_WAVE uses the S speed.
        if ( type == WaveType.P_WAVE ) {
            vwave = P_WAVE_VELOCITY;
        } else {
            vwave = S_WAVE_VELOCITY;
        }

        double sdist2 = elapsed * vwave;
        double ddist2 = (double) qe.depth * qe.depth;

        double dist = Math.sqrt( sdist2*sdist2 - ddist2 );

        return Length.KM.toRadians( dist );
    }

    /**
     *
     * Calculate estimated MMI intensity for a location based on an eq
     * and Vs at the location.
     *
     * @param qe
     * @param user_lat
     *            latitude of the location; NaN uses the home location
     * @param user_lon
     * @param vSiteCond
     *            Pass a valid vs30 value to use it in the intensity calculations, if 0, the VSSiteCondition property will be used
     * @return
     */
    public static float calculateIntensity( QuakeEvent qe, float user_lat, float user_lon, int vSiteCond ) {

      if ( Float.isNaN( user_lat ) || Float.isNaN( user_lon ) ) {
          // NaN coordinates fall back to the set home location
        user_lat = EEWProperties.getUserLatitude();
        user_lon = EEWProperties.getUserLongitude();
      }

        LatLonPoint epi = new LatLonPoint.Double( qe.lat, qe.lon );
        LatLonPoint user = new LatLonPoint.Double( user_lat, user_lon );

        // km
        double hypdist = Length.KM.fromRadians( (float) epi.distance( user ) );
        hypdist = Math.sqrt( hypdist*hypdist );

        // When rupture or slip points exist, the distance used is the smallest one from the user
        // to the epicenter or to any of those points.
        if ( qe.hasRupture() ) {
            double[] rupture = qe.getRupturePoints();
            LatLonPoint test = new LatLonPoint.Double( user_lat, user_lon );
            // Points are interleaved latitude/longitude pairs; an odd trailing value is ignored.
            for ( int i = 0; i < rupture.length / 2; i++ ) {
                double dist = Length.KM
                        .fromRadians( (float) test.distance( new LatLonPoint.Double( rupture[2*i + 0], rupture[2*i + 1] ) ) );
                if ( dist < hypdist ) {
                    hypdist = dist;
                }
            }
        }

        if ( qe.hasSlip() ) {
            float[] slip = qe.getSlipPoints();
            LatLonPoint test = new LatLonPoint.Double( user_lat, user_lon );
            for ( int i = 0; i < slip.length / 2; i++ ) {
                double dist = Length.KM.fromRadians(
                        (float) test.distance( new LatLonPoint.Double( slip[2*i + 0], slip[2*i + 1] ) ) );
                if ( dist < hypdist ) {
                    hypdist = dist;
                }
            }
        }

        // Predict PGA and PGV with the chosen attenuation relation,
        // then convert them to an intensity

        String intensityMethod = EEWProperties.getIntensityMethod();
        // AUTO picks CUA when home is in Southern California and BW elsewhere. Any name other than
        // CUA goes to the Boatwright branch.
        if(intensityMethod.compareToIgnoreCase("AUTO")==0) {
            if(EEWProperties.isHomeInSoCal) {
                intensityMethod="CUA";
            } else {
                intensityMethod="BW";
            }
        }

        // VS30 = Site Speed
        int vssite_vs30 = 0;
        // 0 means the VSSiteCondition property is used; any other value, including VS_NOT_SET, is
        // used as given.
        if(vSiteCond == 0 ) {
            vssite_vs30 = EEWProperties.getVSSiteCondition();
        }
        else {
            vssite_vs30 = vSiteCond;
        }

        double PGA = 0.0;
        double PGV = 0.0;


        if ( intensityMethod.compareToIgnoreCase( "CUA" ) == 0 ) {

      String vslevel = "S";

      // Total hack! TBD: need to test & verify
      if ( vssite_vs30 > 434 ) vslevel = "R";

            // Only the first element of each result is used.
            PGA = (Double) CuaAttenuationRelation.CH2007( qe.mag, hypdist, 0.0, "PGA", "H", "S", vslevel ).elementAt( 0 );
            PGV = (Double) CuaAttenuationRelation.CH2007( qe.mag, hypdist, 0.0, "PGV", "H", "S", vslevel ).elementAt( 0 );

        } else {
          // ("BW")
          System.out.println( qe.depth + " " + (double) qe.mag + " " + hypdist + " " + (double) qe.depth + " " + vssite_vs30 );
            PGA = BoatwrightAttenuationRelation.getPGAPGV( "PGA", qe.mag, hypdist, qe.depth, vssite_vs30 );
            PGV = BoatwrightAttenuationRelation.getPGAPGV( "PGV", qe.mag, hypdist, qe.depth, vssite_vs30 );
        }

        return (float)calculateIntensityFromPredicted( PGA, PGV );
    }


    /**
     * Calculates MMI intensity from median PGA and PGV values, taking the average
     * of the two for a final result if they both exist.  If just one type was
     * passed a 0, a non-zero value of the other will be used.  If both values are
     * 0 or less, the intensity will be return as 1.  If the computed intensity
     * is less than 1, 1 will be returned.
     *
     * @param pga Median spectral acceleration for a site in %g,
     *            using random horizontal geometric mean.
     * @param pgv Median spectral velocity for a site in cm/s.
     * @return MMI Intensity.
     */
    public static double calculateIntensityFromPredicted( double pga, double pgv ) {

        double mmiPGA = 0.0;
        double mmiPGV = 0.0;
        double mmi = 0.0;

        // Two linear pieces in log10(pga) meet at 1.57, about 37 %g, where both give about 4.21.
        // Example: pga 10 gives 1.78 + 1.55 = 3.33.
        if(pga>0.0) {
            if ( Math.log10( pga ) <= 1.57 ) {
                mmiPGA = 1.78 + (1.55 * Math.log10( pga ));
            } else {
                mmiPGA = -1.6 + (3.7 * Math.log10( pga ));
            }
            if ( mmiPGA < 1.0 ) mmiPGA = 1.0;
        }

        // The pieces meet at log10(pgv) 0.53, about 3.4 cm/s. Example: pgv 10 gives 2.89 + 3.16 =
        // 6.05.
        if(pgv>0.0) {
            if ( Math.log10( pgv ) <= .53 ) {
                mmiPGV = 3.78 + (1.47 * Math.log10( pgv ));
            } else {
                mmiPGV = 2.89 + (3.16 * Math.log10( pgv ));
            }
            if ( mmiPGV < 1.0 ) mmiPGV = 1.0;
        }

        // With both present, 10 %g and 10 cm/s average to about 4.69.
        if(pga>0.0 && pgv>0.0) {
            mmi = (mmiPGA + mmiPGV) / 2.0;
        } else if(pga>0.0) {
            mmi = mmiPGA;
        } else if(pgv>0.0) {
            mmi = mmiPGV;
        }

        // When both inputs are 0 or less, mmi stays 0 and becomes 1. Anything above 9.5 is
        // reported as 10, so the result is always between 1 and 10.
        if ( mmi < 1.0 ) mmi = 1.0;
        if ( mmi > 9.5 ) mmi = 10.0;

        return mmi;
    }

    /**
     * Return intensity text
     *
     * @param ii intensity
     * @return
     */
    public static String getIntensityText( int ii ) {

        String intensityText = "Undefined";

        // Only 1 to 10 have labels, and 2 and 3 share "Weak". Any other value gives "Undefined".
        switch ( ii ) {
        case 1:
            intensityText = "No";
            break;
        case 2:
            intensityText = "Weak";
            break;
        case 3:
            intensityText = "Weak";
            break;
        case 4:
            intensityText = "Light";
            break;
        case 5:
            intensityText = "Moderate";
            break;
        case 6:
            intensityText = "Strong";
            break;
        case 7:
            intensityText = "Very Strong";
            break;
        case 8:
            intensityText = "Severe";
            break;
        case 9:
            intensityText = "Violent";
            break;
        case 10:
            intensityText = "Extreme";
            break;
        default:
            break;
        }
        return intensityText;

    }

    /**
     * Compass rose points (16 points)
     */
    public static String[] ROSE = new String[] { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W",
            "WNW", "NW", "NNW" };

    /**
     * Return compass point string for passed azimuth
     *
     * @param az
     *            - azimuth in radians
     * @return compass point string
     */
    public static String azimuthToCompassPoints( double az ) {

        // Negative azimuths are shifted into 0 to 2π.
        if ( az < 0 ) {
            az = 2d * Math.PI + az;
        }

        // Each point spans π/8 (22.5°), counted from north without centering, so N covers 0 up to
        // just under π/8. Example: π/2 gives 4, "E"; -π/4 becomes 7π/4, giving 14, "NW". The
        // modulo maps exactly 2π back to N.
        final int num = (int) ( 8d * az / Math.PI ) % 16;
        return ROSE[num];
    }

    /**
     * Get distance in km between two LatLonPoints
     * @param u - LatLonPoint
     * @param v - LatLonPoint
     * @return - Distance between two in km.
     */
    public static float get_distance (final LatLonPoint u, final LatLonPoint v)
    // Distance in km between two LatLonPoints (u & v)
    {
        return Length.KM.fromRadians((float)u.distance(v));
    }

    /**
     * Get direction (azimuth in radians) between two LatLonPoints
     */
    public static float get_direction(final LatLonPoint u, final LatLonPoint v)
    // Direction (azimuth in radians) between two LatLonPoints (u & v)
    {
        return (float)u.azimuth(v);
    }


    public static String get_distance_and_direction(final LatLonPoint u, final LatLonPoint v)
    // Return String with distance and direction between two LatLonPoints
    {
        final double km = get_distance(u, v);
        // Adding 0.5 before truncating rounds the non-negative distance to the nearest whole
        // number. Example: 16.1 km gives 16 km and 10 miles.
        final int ikm = (int)(km+0.5);
        final int imiles = (int) (km / 1.60934 + 0.5);
        final float azimuth = get_direction(u, v);
        return Integer.toString(imiles) + " miles (" + Integer.toString(ikm) + " km) " + azimuthToCompassPoints(azimuth);
    }

    /**
     * Parse time string and return date
     *
     * @param timestamp
     * @return date, or null if the string does not match
     */
    public static Date parseTimestamp( String timestamp ) {

        Date date = null;
        // Accepts whole seconds followed by Z, or up to four fraction digits before Z. The
        // fraction is matched but dropped, since milliseconds are set to 0.
        Pattern expr = Pattern.compile( "(\\d{4})\\-(\\d{1,2})\\-(\\d{1,2})T(\\d{1,2}):(\\d{1,2}):(\\d{1,2})(Z|\\.\\d{1,4}Z)" );
        Matcher matcher = expr.matcher( timestamp );
        // If nothing matches, the group calls below throw IllegalStateException, and null is
        // returned.
        matcher.find();

        // Cloned so that setting GMT here leaves the shared NTP calendar's time zone unchanged.
        Calendar calendar = (Calendar) NTP.getCalendar().clone();
        calendar.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
        try {
            // Calendar months start at 0, hence the minus one.
            calendar.set( Integer.parseInt( matcher.group( 1 ) ), Integer.parseInt( matcher.group( 2 ) ) - 1,
                    Integer.parseInt( matcher.group( 3 ) ), Integer.parseInt( matcher.group( 4 ) ),
                    Integer.parseInt( matcher.group( 5 ) ), Integer.parseInt( matcher.group( 6 ) ) );
            calendar.set( Calendar.MILLISECOND, 0 );
            date = calendar.getTime();

        } catch ( IllegalStateException illegal ) {
            date = null;
        }

        return date;
    }

    /**
     * Find and return vs30 value from file of stations and values nearest to the
     * passed latitude/longitude. The file should be one or more lines of the following format:
     *
     *   # Longitude,  Latitude, Vs30
     *    -122.215000,37.55500,2000.000000
     *    -122.192000,37.435501,2000.000000
     *    -122.193001,37.414299,1518.719971
     *
     * @param userLatitude
     * @param userLongitude
     * @return vs30 value, or VS_NOT_SET if not found
     */
    public static int findVS( double userLatitude, double userLongitude ) {

        // vsdist stays -1 until a station is accepted. It is shared across all files, so the
        // nearest station in any file wins. Distances are in radians and are used only for
        // comparison and the final log line.
        int vsav = VS_NOT_SET;
        double vsdist = -1;

        final int vs30Filter = EEWProperties.getVS30Filter();

        // There may be multiple vs30 files in the properties file. Read each.

        FileInputStream fstream = null;
        DataInputStream in = null;
        BufferedReader br = null;
        int fcount = 0; // keep count of how many files we read

        try {
            // The file list is comma separated; the tokenizer skips empty entries.
            StringTokenizer stfile = new StringTokenizer( Documents.getVs30FileList(),"," );
            while(stfile.hasMoreElements()) {
                final String vs30FileName = stfile.nextToken();
                final String vs30Filepath = FileUtilities.findFile(FileUtilities.SearchDir.USERAPP, vs30FileName);
                System.out.println("SeismicUtils.findVS: reading " + vs30Filepath);
                fstream = new FileInputStream( vs30Filepath );
                in = new DataInputStream( fstream );
                br = new BufferedReader( new InputStreamReader( in ) );
                fcount++;

                long t0 = System.nanoTime();
                int skipcount = 0;
                String strLine;

                // Read File Line By Line
                int linecount = 0, errors = 0;
                while ( ( strLine = br.readLine() ) != null ) {
                    // Process each line
                    linecount++;

                    // Skip empty lines and lines containing a #
                    if ( strLine.isEmpty() || strLine.indexOf( "#" ) >= 0 ) continue;

                    // Columns are longitude, latitude, vs30. A line with fewer than three numeric
                    // fields is counted as an error and skipped; extra fields are ignored.
                    StringTokenizer st = new StringTokenizer( strLine, "," );
                    try {
                        final double lon0 = Double.parseDouble(st.nextToken());
                        final double lat0 = Double.parseDouble(st.nextToken());
                        final float vs0 = Float.parseFloat(st.nextToken());

                        /*
                         * Try to speed up search by filtering out those values for which lons and/or
                         * lats are too far from those of the user location.
                         */
                        if (vs30Filter > 0 && ((Math.abs(userLongitude - lon0) > vs30Filter) || (Math.abs(userLatitude - lat0) > vs30Filter))) {
                          // The station lies outside the vs30Filter degree window on at least one
                          // axis. A filter of 0 or less disables this test.
                          skipcount++;
                          continue;
                        }

                        final LatLonPoint station = new LatLonPoint.Double(lat0, lon0);
                        LatLonPoint user = new LatLonPoint.Double(userLatitude, userLongitude);
                        double dist = station.distance(user);

                        // Only a strictly closer station replaces the current one, so on a tie the
                        // first station read keeps its value.
                        if ((vsdist < 0) || dist < vsdist) { // Closer?
                            vsdist = dist;
                            // vs30 is rounded to the nearest integer.
                            vsav = Math.round(vs0);
                        }
                    } catch (Exception e) {
                      if(debug) System.out.println("Error parsing line: " + strLine + e.toString());
                      errors++;
                    }
                }
                in.close();
                long elapsed = (System.nanoTime() - t0) / 1000000;
                String msg = "VS30 File # " + fcount + " read " + linecount + " lines, skipped " + skipcount + " using VS30Filter=" + vs30Filter + ", time taken to read file: " + elapsed + " ms.";
                if (errors > 0) msg = msg + " Error parsing " + errors + " lines.";
                System.out.println(msg);
            }
        } catch ( Exception e ) {// Catch exception if any
            // A failure to find or open any file ends the whole loop. Later files are not read,
            // and the best value found so far is returned.
            System.err.println( "Error: " + e.getMessage() );
        }
        System.out.println("VS Set for the user: " + vsav + ". Minimum distance: "+String.format("%.6f", vsdist));
        return vsav;
    }

  //##################################### isSoCal ###################################

  /**
  * Returns true if the passed lat,lon is within a region approximating Southern California.
  * The region is a polygon formed by connecting the
  * following points with straight lines.
  *
  * The polygon is defined by the following vertices:
  * lat      long
  *
  * 37.43    -117.76      A straight line from vertex D to this vertex defines the northernmost boundary
  * 35.0    -121         This is the polygon's westernmost boundary
  * 34.65    -121.5
  * 31.5    -118.5
  * 31.5    -114         This vertex and the one below define the southernmost boundary
  * 34.5    -114         A straight line from this vertex to vertex A defines the easternmost and northeastern boundary
  * 37.43    -117.76      ; "A" is a repeat of the last line
  */
  public static boolean isSoCal( final double lat, final double lon) {

    double dp;        // Dot product between two successive vectors connecting the point passed with two successive vertices on the array.
    double crossprod; // Cross product between two successive vectors connecting the point passed with two successive vertices on the array.

    double sumangle = 0.0;        // the angle between the two vectors point passed.

    // {  then Lat of Vertex A0, Lon of Vertex A0,     Lat of Vertex A1, Lon of Vertex A1, etc}

    final double[][] aa = {
      {37.43, -117.76},  // D; start loop here
      {35.0,  -121.0},
      {34.65, -121.5},
      {31.5,  -118.5},
      {31.5,  -114.0},
      {34.5,  -114.0},
      {37.43, -117.76},  // D
    };

    final int MaxPolyVertices = 7; // Count of number of vertices wanted to describe the polygon, in aa array above.

    double[] polyX = new double[MaxPolyVertices]; // to load polygon lat values into difference LatLonPoint and lat of user point
    double[] polyY = new double[MaxPolyVertices]; // to load polygon lon values into difference LatLonPoint lon and lon of user point

    double[] polyX1 = new double[MaxPolyVertices]; // to load "next" polygon lat point as described above.
    double[] polyY1 = new double[MaxPolyVertices]; // to load "next" polygon lon point as described above.

      // Compute difference between polygon vertexes and passed point
    for (int i = 0; i <= MaxPolyVertices-2; i++) {
          polyX[i] = aa[i][0] - lat;
          polyY[i] = aa[i][1] - lon;
    }

    // This is looping through the LatLonPoint array, computing the difference between array values
    // starting from index=1, and latitude and longitude of point passed.
    for (int i = 1; i <= MaxPolyVertices-1; i++) {
      // polyX1/polyY1 hold the next vertex of each edge, one step ahead of polyX/polyY.
      polyX1[i-1] = aa[i][0] - lat;
      polyY1[i-1] = aa[i][1] - lon;
    }


    // Sums the signed angles subtended at the point by each of the six edges, treating degrees as
    // plane x/y. Inside the polygon the sum is ±2π and outside it is near 0, so comparing with π
    // separates the two cases.
    for (int i = 0; i <= MaxPolyVertices-2; i++) {
      // This loop is effectively computing the angles between the two connectors, as
      // defined by two successive connectors described by the various polygon vertices.

      // Inner Product of Vector1 and Vector2
      dp = polyX[i] * polyX1[i] + polyY[i] * polyY1[i];

      // Cross Product of Vector1 and Vector2
      crossprod = polyX[i]*polyY1[i] - polyY[i]*polyX1[i];

      // Compute angle of the two vectors and add to sum
      sumangle += Math.atan2(crossprod, dp);
    }

    return (Math.abs(sumangle) > Math.PI); // Test sumangle > pi

  } // end test for isInPolygon



    /**
     * Run unit test to see if program is working
     *
     * @param args
     *            properties file
     */
    public static void main( String[] args ) {

      System.out.println("SeismicUtils: Running unit test... \n\tFind VS30 for the user location defined in app.properties");
      // Turns on per-line parse error output in findVS.
      debug = true;

        String errString = "";

        try {
            System.out.println("Loading properties from " + args[0]);
            EEWProperties.load( args[0] );
            Documents.loadDocProps(FileUtilities.findFile(FileUtilities.SearchDir.USER, "doc.properties"));
        } catch ( Exception ie ) {
            errString = ie.getMessage();
            System.out.println("---- Error:" + ie.getMessage() + " -----");
        }

        // Runs even if loading failed, using whatever properties are set.
        final int vs30 = findVS(EEWProperties.getUserLatitude(), EEWProperties.getUserLongitude());
        System.out.println("For user home location (" + EEWProperties.getUserLatitude() + ", " + EEWProperties.getUserLongitude() + ") the VS30 is " + vs30);

        System.exit(0);
    }

}
