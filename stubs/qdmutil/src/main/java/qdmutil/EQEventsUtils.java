// Stand-in for the QDM duplicate-merge library's qdmutil.EQEventsUtils: written for this project from its callers; not the QDM library.
package qdmutil;

import java.util.Date;
import java.util.Iterator;

/**
 * Finds duplicate solutions of one earthquake (close in time, place and
 * magnitude) and tells which of two duplicates has the lower priority.
 */
public class EQEventsUtils
{
    /**
     * Returns the first event in the iteration that is a duplicate of the
     * given one.  Objects that are not EQEvents, and events with the same
     * event-ID key, are skipped.
     * @param iterObj iterator over the events to search.
     * @param evtObj the event to match.
     * @param diffSourceFlag true to match only events of another source.
     * @return the duplicate, or null if none.
     */
    public static EQEvent getDuplicate(Iterator iterObj, EQEvent evtObj,
                                                          boolean diffSourceFlag)
    {
        Object obj;
        EQEvent otherObj;
        while(iterObj.hasNext())
        {
            if((obj=iterObj.next()) instanceof EQEvent &&
                   !(otherObj=(EQEvent)obj).getEventIDKey().equalsIgnoreCase(
                                                          evtObj.getEventIDKey()) &&
                   (!diffSourceFlag || !sameStr(otherObj.getDataSource(),
                                                       evtObj.getDataSource())) &&
                                                        isDuplicate(evtObj,otherObj))
            {
                Config.log(3,"Event " + otherObj.getEventIDKey() +
                                 " matches event " + evtObj.getEventIDKey());
                return otherObj;
            }
        }
        return null;
    }

    /**
     * Tells which of two duplicate events has the lower priority: a trumped
     * event wins; otherwise the event whose source comes later in the
     * network list of the region holding event 'a' (or is not listed) loses;
     * equal ranks are decided by the source code and then the event-ID key
     * (the alphabetically higher one loses).
     * @param a the first event.
     * @param b the second event.
     * @return 0 if 'a' is the lower priority; 1 if 'b' is.
     */
    public static int lowpriority(EQEvent a, EQEvent b)
    {
        if(a.isTrump() != b.isTrump())
            return a.isTrump() ? 1 : 0;
        final Config.Region regionObj = Config.findRegion(a.getLatitude(),
                                                            a.getLongitude());
        final int rankA = getRank(regionObj,a), rankB = getRank(regionObj,b);
        if(rankA != rankB)
            return (rankA > rankB) ? 0 : 1;
        int cmp = String.valueOf(a.getDataSource()).compareToIgnoreCase(
                                                String.valueOf(b.getDataSource()));
        if(cmp == 0)
            cmp = a.getEventIDKey().compareToIgnoreCase(b.getEventIDKey());
        return (cmp > 0) ? 0 : 1;
    }

    /** Returns the rank of the event's source in the region (lower is better). */
    private static int getRank(Config.Region regionObj, EQEvent evtObj)
    {
        final int idx;
        if(regionObj == null || evtObj.getDataSource() == null ||
                      (idx=regionObj.networksList.indexOf(
                                   evtObj.getDataSource().toUpperCase())) < 0)
        {
            return Integer.MAX_VALUE;
        }
        return idx;
    }

    /** Returns true if the two events match in time, place and magnitude. */
    private static boolean isDuplicate(EQEvent a, EQEvent b)
    {
        final Date timeA = a.getTime(), timeB = b.getTime();
        if(timeA == null || timeB == null || Math.abs(timeA.getTime() -
                                   timeB.getTime()) > Config.matchTimeSecs*1000.0)
        {
            return false;
        }
        if(distanceKm(a.getLatitude(),a.getLongitude(),b.getLatitude(),
                                    b.getLongitude()) > Config.matchDistanceKm)
        {
            return false;
        }
        final Double magA = a.getMagnitudeObj(), magB = b.getMagnitudeObj();
        return (magA == null || magB == null ||
              Math.abs(magA.doubleValue()-magB.doubleValue()) <= Config.matchMagDiff);
    }

    /** Returns the great-circle distance between two points (km). */
    private static double distanceKm(double lat1, double lon1,
                                                     double lat2, double lon2)
    {
        final double dLat = Math.toRadians(lat2-lat1);
        final double dLon = Math.toRadians(lon2-lon1);
        final double h = Math.sin(dLat/2)*Math.sin(dLat/2) +
                     Math.cos(Math.toRadians(lat1))*Math.cos(Math.toRadians(lat2))*
                                              Math.sin(dLon/2)*Math.sin(dLon/2);
        return 2.0 * 6371.0 * Math.asin(Math.min(1.0,Math.sqrt(h)));
    }

    /** Returns true if both strings are null or equal ignoring case. */
    private static boolean sameStr(String s1, String s2)
    {
        return (s1 == null) ? (s2 == null) : s1.equalsIgnoreCase(s2);
    }
}
