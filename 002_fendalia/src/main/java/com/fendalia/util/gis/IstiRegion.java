/*
 * Turns a semicolon-separated regions text into polygon and circle objects that test whether a
 * latitude/longitude point lies inside them and write themselves back as text. parseRegions splits
 * the text and hands each piece to parseRegion, which picks Polygon or Circle by keyword and drops
 * pieces it cannot read. Each subclass supplies contains and getRegionTextValueStr, and toString
 * returns the latter. Circle radii are read in kilometers, kept in meters and converted back when
 * written, so a parse-and-write round trip keeps the kilometer figure.
 */
package com.fendalia.util.gis;

import com.fendalia.util.UtilFns;

import java.util.Vector;

/**
 * Class IstiRegion is a named geographic region (a polygon or a circle)
 * read from a regions text value.
 * <p>Text form: regions are separated by ';', white space between items is
 * ignored:
 * <pre>
 *   name:polygon(lat,lon,lat,lon,lat,lon,...)
 *   name:circle(lat,lon,radiusKm)
 * </pre>
 * Latitudes and longitudes are in decimal degrees; a polygon has at least
 * three points and is not closed (the last point is joined to the first);
 * the circle radius is in kilometers.  The name may be empty and must not
 * hold ':', ';', '(' or ')'.  The keywords are case-insensitive.  For
 * example:  "Region1:polygon(34,-119,35,-118,34,-117);Region2:circle(37.5,-122.2,50)"
 */
public abstract class IstiRegion
{
    /**
     * Trimmed at construction and never null, so names can be compared without null checks.
     */
    private final String nameStr;

    /**
     * Creates a region.
     * @param nameStr the region name (null is taken as empty).
     */
    protected IstiRegion(String nameStr)
    {
        this.nameStr = (nameStr != null) ? nameStr.trim() : "";
    }

    /**
     * Returns the region name.
     * @return the region name.
     */
    public String getName()
    {
        return nameStr;
    }

    /**
     * Returns the text form of this region; texts of several regions
     * joined with ';' can be read back with 'parseRegions()'.
     * @return the text form of this region.
     */
    public abstract String getRegionTextValueStr();

    /**
     * Returns true if the point is inside this region.
     * @param lat latitude of the point, in degrees.
     * @param lon longitude of the point, in degrees.
     * @return true if the point is inside this region.
     */
    public abstract boolean contains(double lat, double lon);

    /**
     * Returns the text form of this region.
     * @return the text form of this region.
     */
    public String toString()
    {
        return getRegionTextValueStr();
    }

    /**
     * Parses a regions text value.  Entries that cannot be parsed are
     * skipped.
     * @param regionsStr the regions text value.
     * @return an array of the regions (empty if none).
     */
    public static IstiRegion[] parseRegions(String regionsStr)
    {
        // Unparsable pieces are dropped rather than failing the whole text, so
        // "A:circle(1,2,3);junk" gives one region. A null or empty text gives an empty array.
        final Vector regionsVec = new Vector();
        if(regionsStr != null)
        {
            // An empty piece from a trailing or doubled ';' has no '(' and is dropped by
            // parseRegion.
            final String[] entriesArr = regionsStr.split(";");
            IstiRegion regionObj;
            for(int i=0; i<entriesArr.length; ++i)
            {
                if((regionObj=parseRegion(entriesArr[i])) != null)
                    regionsVec.add(regionObj);
            }
        }
        return (IstiRegion[])regionsVec.toArray(new IstiRegion[regionsVec.size()]);
    }

    /**
     * Parses the text of one region.
     * @param str the region text ("name:type(values)").
     * @return the region, or null if the text cannot be parsed.
     */
    private static IstiRegion parseRegion(String str)
    {
        // The first '(' and the last ')' bound the values, so the head may not contain '('. Any
        // text other than white space after the last ')' rejects the piece.
        final int openPos = str.indexOf('(');
        final int closePos = str.lastIndexOf(')');
        if(openPos < 0 || closePos < openPos ||
                                  str.substring(closePos+1).trim().length() > 0)
        {
            return null;
        }
        final String headStr = str.substring(0,openPos);
        // With no colon, colonPos is -1, so the name is empty and the whole head is the keyword:
        // "circle(1,2,3)" parses as an unnamed circle.
        final int colonPos = headStr.indexOf(':');
        final String nameStr = (colonPos >= 0) ? headStr.substring(0,colonPos) : "";
        final String typeStr = headStr.substring(colonPos+1).trim();
        // Every value must be a number. An empty list "()" splits to one empty string, which fails
        // parseDouble and gives null.
        final String[] valsArr = str.substring(openPos+1,closePos).split(",");
        final double[] numsArr = new double[valsArr.length];
        try
        {
            for(int i=0; i<valsArr.length; ++i)
                numsArr[i] = Double.parseDouble(valsArr[i].trim());
        }
        catch(NumberFormatException ex)
        {
            return null;
        }
        if(typeStr.equalsIgnoreCase("polygon"))
        {
            // A polygon needs at least three lat/lon pairs, so it needs six or more values in an
            // even count; five or seven values are rejected.
            if(numsArr.length < 6 || numsArr.length % 2 != 0)
                return null;
            return new Polygon(nameStr,numsArr);
        }
        if(typeStr.equalsIgnoreCase("circle"))
        {
            if(numsArr.length != 3)
                return null;
            // The third value is in kilometers and is stored in meters, so
            // "Region2:circle(37.5,-122.2,50)" gives a radius of 50000.
            return new Circle(nameStr,numsArr[0],numsArr[1],numsArr[2]*1000.0);
        }
        return null;
    }

    /**
     * Returns the text of a number for a region text value.
     * @param val the number.
     * @return the text.
     */
    protected static String numToStr(double val)
    {
        // Both subclasses format every number through here, so their text forms stay consistent.
        return UtilFns.floatNumberToString(val);
    }


    /**
     * Class Polygon is a region bounded by a polygon.
     */
    public static class Polygon extends IstiRegion
    {
        /**
         * Flat lat,lon pairs, with the last point joined to the first. The array passed in is
         * stored as given, and getLatLonPoints returns that same array.
         */
        private final double[] latLonPointsArr;

        /**
         * Creates a polygon region.
         * @param nameStr the region name.
         * @param latLonPointsArr the points as lat,lon,lat,lon,... in
         * degrees (not closed).
         */
        public Polygon(String nameStr, double[] latLonPointsArr)
        {
            super(nameStr);
            this.latLonPointsArr = latLonPointsArr;
        }

        /**
         * Returns the points of the polygon.
         * @return the points as lat,lon,lat,lon,... in degrees (not closed).
         */
        public double[] getLatLonPoints()
        {
            return latLonPointsArr;
        }

        /**
         * Returns the text form of this region.
         * @return "name:polygon(lat,lon,...)".
         */
        public String getRegionTextValueStr()
        {
            // Starting from the name means an unnamed polygon writes as ":polygon(...)", which
            // parseRegion reads back with an empty name.
            final StringBuffer buff = new StringBuffer(getName());
            buff.append(":polygon(");
            for(int i=0; i<latLonPointsArr.length; ++i)
            {
                if(i > 0)
                    buff.append(',');
                buff.append(numToStr(latLonPointsArr[i]));
            }
            return buff.append(')').toString();
        }

        /**
         * Returns true if the point is inside the polygon (even-odd rule
         * on the latitude/longitude plane).
         * @param lat latitude of the point, in degrees.
         * @param lon longitude of the point, in degrees.
         * @return true if the point is inside the polygon.
         */
        public boolean contains(double lat, double lon)
        {
            boolean insideFlag = false;
            final int numPoints = latLonPointsArr.length / 2;
            double lat1, lon1, lat2, lon2;
            // j trails i by one point and starts at the last point, so the first edge closes the
            // polygon from the last point back to the first.
            for(int i=0, j=numPoints-1; i<numPoints; j=i++)
            {   //for each edge (point j to point i)
                lat1 = latLonPointsArr[2*i];
                lon1 = latLonPointsArr[2*i+1];
                lat2 = latLonPointsArr[2*j];
                lon2 = latLonPointsArr[2*j+1];
                // The first test keeps only edges that straddle the point's latitude, which also
                // keeps lat2 - lat1 from being zero. The second test checks that the edge meets
                // that latitude east of the point. For triangle (34,-119),(35,-118),(34,-117) and
                // point (34.5,-118), only the edge from (35,-118) to (34,-117) counts, crossing at
                // -117.5. The flag flips once, so the point is inside.
                if(((lat1 > lat) != (lat2 > lat)) &&
                      (lon < (lon2 - lon1) * (lat - lat1) / (lat2 - lat1) + lon1))
                {   //edge crosses the ray going east from the point
                    insideFlag = !insideFlag;
                }
            }
            return insideFlag;
        }
    }


    /**
     * Class Circle is a region within a distance of a center point.
     */
    public static class Circle extends IstiRegion
    {
        private final double latVal;
        private final double lonVal;
        private final double radiusVal;

        /**
         * Creates a circle region.
         * @param nameStr the region name.
         * @param latVal latitude of the center, in degrees.
         * @param lonVal longitude of the center, in degrees.
         * @param radiusVal the radius, in meters.
         */
        public Circle(String nameStr, double latVal, double lonVal,
                                                           double radiusVal)
        {
            super(nameStr);
            this.latVal = latVal;
            this.lonVal = lonVal;
            this.radiusVal = radiusVal;
        }

        /**
         * Returns the latitude of the center.
         * @return the latitude of the center, in degrees.
         */
        public double getLat()
        {
            return latVal;
        }

        /**
         * Returns the longitude of the center.
         * @return the longitude of the center, in degrees.
         */
        public double getLon()
        {
            return lonVal;
        }

        /**
         * Returns the radius.
         * @return the radius, in meters.
         */
        public double getRadius()
        {
            return radiusVal;
        }

        /**
         * Returns the text form of this region.
         * @return "name:circle(lat,lon,radiusKm)".
         */
        public String getRegionTextValueStr()
        {
            // Dividing by 1000 writes the radius in kilometers, matching what parseRegion reads.
            return getName() + ":circle(" + numToStr(latVal) + "," +
                   numToStr(lonVal) + "," + numToStr(radiusVal/1000.0) + ")";
        }

        /**
         * Returns true if the point is within the radius of the center
         * (great-circle distance).
         * @param lat latitude of the point, in degrees.
         * @param lon longitude of the point, in degrees.
         * @return true if the point is inside the circle.
         */
        public boolean contains(double lat, double lon)
        {
            // A point exactly on the radius counts as inside.
            return GisUtils.sphereDist(latVal,lonVal,lat,lon) <= radiusVal;
        }
    }
}
