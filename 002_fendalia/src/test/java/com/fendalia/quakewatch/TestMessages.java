/*
 * Builds the XML event messages the client tests send through the server: one event per message,
 * with a fixed depth and an Ml magnitude, or a delete action for that event when no latitude is
 * given. Origin times are taken from the clock at call time, so an age holds only from the moment
 * the message is made.
 */
package com.fendalia.quakewatch;

import com.fendalia.quakewatch.util.QWUtils;

import java.util.Date;

/** The event messages that the part-002 tests hand to the server stand-in. */
public class TestMessages
{
    /**
     * Returns a QWmessage with an event whose origin time is the given milliseconds ago
     * (or, for null coordinates, its deletion).
     */
    public static String eventMsg(String netStr,String id,int version,String latStr,
                                             String lonStr,String magStr,long ageMs)
    {
        final String body;
        // A null latitude alone selects deletion; longitude, magnitude and age are then ignored.
        if(latStr == null)
            body = "<Action>Delete</Action>";
        else
        {
            final String timeStr = QWUtils.getXmlDateFormatterObj().format(
                                           new Date(System.currentTimeMillis() - ageMs));
            body = "<Origin><Time>" + timeStr + "</Time><Latitude>" + latStr +
                   "</Latitude><Longitude>" + lonStr + "</Longitude><Depth>10.0</Depth>" +
                   "<Magnitude><TypeKey>Ml</TypeKey><Value>" + magStr +
                   "</Value></Magnitude></Origin>";
        }
        // All arguments are inserted verbatim, without XML escaping.
        return "<QWmessage><DataMessage Action=\"Update\"><EQMessage><Event><DataSource>" +
               netStr + "</DataSource><EventID>" + id + "</EventID><Version>" + version +
               "</Version>" + body + "</Event></EQMessage></DataMessage></QWmessage>";
    }

    /** Returns a QWmessage with one new CI event of the given ID (M4.6, a minute old). */
    public static String eventMsg(String id)
    {
        // Example: eventMsg("7") gives network CI, version 1, 34.05, -118.25, M4.6, one minute
        // old.
        return eventMsg("CI",id,1,"34.05","-118.25","4.6",60000L);
    }
}
