// Stand-in for the QDM duplicate-merge library's qdmutil.Config: written for this project from its callers; not the QDM library.
package qdmutil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the duplicate-match limits and the network-priority regions loaded
 * from the regions file.  File format (root element "QDMRegions"):
 * <pre>
 *   &lt;Match TimeSecs="16" DistanceKm="100" MagDiff="1.0"/&gt;
 *   &lt;Region Name="SoCal" Networks="CI,US"&gt;
 *     &lt;Point Lat="32.0" Lon="-121.0"/&gt; ... (polygon corners)
 *   &lt;/Region&gt;
 *   &lt;Region Name="Default" Networks="US"/&gt;   (no points: everywhere)
 * </pre>
 * Regions are tried in file order; the first one holding the event decides.
 * Networks lists the sources from highest to lowest priority.
 */
public class Config
{
    /** Name of the regions file. */
    public static String regionsFileName = "regions.xml";

    /** Largest origin-time difference of two duplicates (seconds). */
    static double matchTimeSecs = 16.0;
    /** Largest epicentre distance of two duplicates (km). */
    static double matchDistanceKm = 100.0;
    /** Largest magnitude difference of two duplicates. */
    static double matchMagDiff = 1.0;
    /** Loaded regions, in file order. */
    static List regionsList = new ArrayList();
    /** Log object given to init(), or null. */
    static LogIt logObj = null;

    /** One priority region: a polygon and its networks in priority order. */
    static class Region
    {
        final String name;
        final List networksList;
        final double[] lats;
        final double[] lons;

        Region(String name, List networksList, double[] lats, double[] lons)
        {
            this.name = name;
            this.networksList = networksList;
            this.lats = lats;
            this.lons = lons;
        }

        /** Returns true if the point is inside the polygon (or there is none). */
        boolean contains(double lat, double lon)
        {
            if(lats.length < 3)
                return true;
            boolean inFlag = false;
            for(int i=0, j=lats.length-1; i<lats.length; j=i++)
            {  //ray-casting test along the latitude line
                if((lats[i] > lat) != (lats[j] > lat) && lon < (lons[j]-lons[i]) *
                                     (lat-lats[i]) / (lats[j]-lats[i]) + lons[i])
                {
                    inFlag = !inFlag;
                }
            }
            return inFlag;
        }
    }

    /**
     * Loads the regions file.
     * @param logItObj the object that receives log messages.
     * @param inStm the regions-file stream (closed here), or null if the file
     * could not be opened.
     * @return true if the file was loaded; false if not (the default match
     * limits and no regions are then used).
     */
    public static boolean init(LogIt logItObj, InputStream inStm)
    {
        logObj = logItObj;
        if(inStm == null)
        {
            log(6,"Regions file \"" + regionsFileName + "\" not found");
            return false;
        }
        try
        {
            final Element rootObj = DocumentBuilderFactory.newInstance().
                               newDocumentBuilder().parse(inStm).getDocumentElement();
            final NodeList matchList = rootObj.getElementsByTagName("Match");
            if(matchList.getLength() > 0)
            {
                final Element matchObj = (Element)matchList.item(0);
                matchTimeSecs = Double.parseDouble(matchObj.getAttribute("TimeSecs"));
                matchDistanceKm = Double.parseDouble(matchObj.getAttribute("DistanceKm"));
                matchMagDiff = Double.parseDouble(matchObj.getAttribute("MagDiff"));
            }
            final List newList = new ArrayList();
            final NodeList regionList = rootObj.getElementsByTagName("Region");
            for(int i=0; i<regionList.getLength(); ++i)
            {
                final Element regionObj = (Element)regionList.item(i);
                final NodeList pointList = regionObj.getElementsByTagName("Point");
                final double[] lats = new double[pointList.getLength()];
                final double[] lons = new double[lats.length];
                for(int p=0; p<lats.length; ++p)
                {
                    lats[p] = Double.parseDouble(((Element)pointList.item(p)).getAttribute("Lat"));
                    lons[p] = Double.parseDouble(((Element)pointList.item(p)).getAttribute("Lon"));
                }
                newList.add(new Region(regionObj.getAttribute("Name"),Arrays.asList(
                        regionObj.getAttribute("Networks").toUpperCase().split("\\s*,\\s*")),
                                                                       lats,lons));
            }
            regionsList = newList;
            log(4,"Loaded " + newList.size() + " regions from \"" + regionsFileName + "\"");
            return true;
        }
        catch(Exception ex)
        {
            log(6,"Error loading regions file \"" + regionsFileName + "\":  " + ex);
            return false;
        }
        finally
        {
            try
            {
                inStm.close();
            }
            catch(Exception ex)
            {  //ignore close errors
            }
        }
    }

    /**
     * Returns the first region holding the given point.
     * @param lat the latitude.
     * @param lon the longitude.
     * @return the region, or null if none holds the point.
     */
    static Region findRegion(double lat, double lon)
    {
        for(int i=0; i<regionsList.size(); ++i)
        {
            if(((Region)regionsList.get(i)).contains(lat,lon))
                return (Region)regionsList.get(i);
        }
        return null;
    }

    /** Writes a message to the log object (if any). */
    static void log(int level, String str)
    {
        if(logObj != null)
            logObj.write(level,false,str);
    }
}
