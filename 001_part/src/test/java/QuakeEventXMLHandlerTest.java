/*
 * Builds alert messages as text from one template, filling in the message type, version and
 * optional blocks, and checks that QuakeEventXMLHandler maps each element and attribute to the
 * QuakeEvent fields the display reads. A second test checks that a document of another kind gives
 * null while broken or non-numeric input throws. The third writes three messages and an .eew index
 * into a temporary folder and reads them back as one QuakeInfo. All messages share the core_info
 * of event ev42, so the assertions can rely on its numbers.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parses an alert message with every block into the QuakeEvent the display uses, and reads an
 * .eew index as EventFilePlayer writes it.
 */
public class QuakeEventXMLHandlerTest {

    @BeforeAll
    static void noNetworkNoStrayLog() {
        // NTP.getCalendar() starts the NTP thread, which logs through EEWDisplay.getInstance();
        // that log goes to the run-folder copy the tests work in, and the clock stays local.
        EEWProperties.setNTPLocal(true);
        EEWProperties.setProgramLog("eewdisplay.log");
    }

    /**
     * Only message_type and version vary; extra goes after core_info, so "" gives a message with
     * just the core block. The numbers are padded with spaces, so the handler has to trim them
     * before parsing.
     */
    static String message(String type, int version, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<event_message category=\"test\" message_type=\"" + type + "\" version=\"" + version
                + "\" timestamp=\"2020-03-01T10:00:05.1Z\">\n"
                + "  <core_info id=\"ev42\">\n"
                + "    <mag units=\"Mw\"> 5.5 </mag>\n"
                + "    <mag_uncer units=\"Mw\"> 0.3 </mag_uncer>\n"
                + "    <lat units=\"deg\"> 37.80 </lat>\n"
                + "    <lat_uncer units=\"deg\"> 0.05 </lat_uncer>\n"
                + "    <lon units=\"deg\"> -122.30 </lon>\n"
                + "    <lon_uncer units=\"deg\"> 0.06 </lon_uncer>\n"
                + "    <depth units=\"km\"> 8.0 </depth>\n"
                + "    <depth_uncer units=\"km\"> 5.0 </depth_uncer>\n"
                + "    <orig_time units=\"UTC\"> 2020-03-01T10:00:00Z </orig_time>\n"
                + "    <orig_time_uncer units=\"sec\"> 1.0 </orig_time_uncer>\n"
                + "    <likelihood> 0.8 </likelihood>\n"
                + "  </core_info>\n" + extra
                + "</event_message>\n";
    }

    /**
     * One of each optional block: follow_up_type false together with a follow_up_text marks a
     * false alert, the contour polygon lists lat,lon pairs separated by spaces, and the rupture
     * and slip blocks give two points and one segment.
     */
    static final String BLOCKS =
              "  <contrib_alg_names>onsite, epic</contrib_alg_names>\n"
            + "  <follow_up_type>false</follow_up_type>\n"
            + "  <follow_up_text>Not an earthquake</follow_up_text>\n"
            + "  <pgvlist>\n"
            + "    <station_pgv station=\"BK.BRK\" valuetype=\"observed\" datatype=\"PGV\">\n"
            + "      <value units=\"cm/s\">3.5</value><latitude units=\"deg\">37.87</latitude><longitude units=\"deg\">-122.26</longitude>\n"
            + "    </station_pgv>\n"
            + "  </pgvlist>\n"
            + "  <contour_polygon_map>\n"
            + "    <contour_polygon_verts level=\"4.0\" units=\"deg\">37.9,-122.4 37.9,-122.2 37.7,-122.2 37.7,-122.4</contour_polygon_verts>\n"
            + "  </contour_polygon_map>\n"
            + "  <gm_grid_points>\n"
            + "    <gm_grid_point><lat units=\"deg\">37.8</lat><lon units=\"deg\">-122.2</lon>"
            + "<pga units=\"%g\">12.5</pga><pgv units=\"cm/s\">9.1</pgv><mmi units=\"MMI\">6.2</mmi></gm_grid_point>\n"
            + "  </gm_grid_points>\n"
            + "  <rupture_list>\n"
            + "    <rupture_point><lat>37.70</lat><lon>-122.20</lon></rupture_point>\n"
            + "    <rupture_point><lat>37.90</lat><lon>-122.40</lon></rupture_point>\n"
            + "  </rupture_list>\n"
            + "  <slip_list>\n"
            + "    <gp_slip><lat_start>37.7</lat_start><lon_start>-122.2</lon_start><lat_end>37.8</lat_end>"
            + "<lon_end>-122.3</lon_end><slip units=\"m\">1.2</slip></gp_slip>\n"
            + "  </slip_list>\n";

    @Test
    void parsesAlertMessageIntoQuakeEvent() throws Exception {
        // message_type "followup" and category "test" map to EventType.FOLLOWUP and
        // EventCategory.TEST, as the next assertions show.
        QuakeEvent qe = new QuakeEventXMLHandler().createQuakeEvent(message("followup", 3, BLOCKS));

        assertEquals("ev42", qe.ID);
        assertEquals(EventCategory.TEST, qe.category);
        assertEquals(EventType.FOLLOWUP, qe.type);
        assertEquals(3, qe.version);
        assertEquals(5.5f, qe.mag);
        assertEquals(0.3f, qe.mag_uncert);
        assertEquals(37.80f, qe.lat);
        assertEquals(-122.30f, qe.lon);
        assertEquals(0.06f, qe.lon_uncert);
        assertEquals(8.0f, qe.depth);
        assertEquals(5.0f, qe.depth_uncert);
        assertEquals(0.8f, qe.likelihood);
        // Epoch milliseconds of orig_time; the message creation time below is exactly 5000 ms
        // later, so the .1 s fraction of the timestamp attribute is not kept.
        assertEquals(1583056800000L, qe.orgtime.getTime());
        // A freshly parsed event starts with original_orgtime equal to orgtime.
        assertEquals(qe.orgtime, qe.original_orgtime);
        assertEquals(1583056805000L, qe.msg_create_time.getTime());
        // The message has no element for this field, yet it must be set.
        assertNotNull(qe.last_evt_upd_time);
        assertEquals("onsite, epic", qe.contrib_alg_names);
        assertEquals("Not an earthquake", qe.follow_up_text);
        // Follows from follow_up_type false in BLOCKS.
        assertTrue(qe.isFalseAlert());

        StationPGV pgv = qe.pgvlist.get(0);
        assertEquals("BK.BRK", pgv.station);
        assertEquals(StationPGV.ValueType.OBSERVED, pgv.valuetype);
        assertEquals(StationPGV.DataType.PGV, pgv.datatype);
        assertEquals(3.5f, pgv.value);
        assertEquals(37.87f, pgv.latitude);
        assertEquals(-122.26f, pgv.longitude);

        Point2D.Double[] verts = qe.getContourPolygonVerts(4.0f);
        assertEquals(4, verts.length);
        assertEquals(37.9, verts[0].x);     // x = latitude
        assertEquals(-122.4, verts[0].y);   // y = longitude

        GMGridPoint gp = qe.getGMGridPoints().get(0);
        assertEquals(37.8f, gp.getLat());
        assertEquals(-122.2f, gp.getLon());
        assertEquals(12.5f, gp.getPGA());
        assertEquals(9.1f, gp.getPGV());
        assertEquals(6.2f, gp.getMMI());

        assertEquals(2, qe.ruptureList.size());
        // Rupture points keep document order: index 1 is the second point.
        assertEquals(37.90f, qe.ruptureList.get(1).lat);
        assertEquals(-122.40f, qe.ruptureList.get(1).lon);

        QuakeEvent.GPSlip slip = qe.slipList.get(0);
        assertEquals(37.7f, slip.lat_start);
        assertEquals(-122.3f, slip.lon_end);
        assertEquals(1.2f, slip.slip);

        // The display copies events; every Date must be there for that.
        assertEquals(qe.ID, new QuakeEvent(qe).ID);
    }

    @Test
    void answersNullForOtherDocumentsAndThrowsOnBadMessages() throws Exception {
        QuakeEventXMLHandler handler = new QuakeEventXMLHandler();
        // EventFilePlayer's and ExternalCommands' mains report a null answer as "could not be parsed"
        assertNull(handler.createQuakeEvent("<?xml version=\"1.0\"?><hb_message status=\"ok\"/>"));
        // An unterminated tag, so the text is not well-formed XML.
        assertThrows(Exception.class, () -> handler.createQuakeEvent("<event_message category=\"test\""));
        // Replacing the latitude text with a word makes a number parse fail, which must surface as
        // an exception rather than as null.
        assertThrows(Exception.class, () -> handler.createQuakeEvent(message("new", 0, "").replace("37.80", "north")));
    }

    @Test
    void readsEewIndex(@TempDir Path dir) throws Exception {
        // An origin time of 15:30 on this machine's clock, which the Replay menu shows as it is.
        String origin = LocalDateTime.of(2020, 3, 1, 15, 30).atZone(ZoneId.systemDefault()).toInstant().toString();
        Path xmlDir = Files.createDirectories(dir.resolve("ev42").resolve("xml_files"));
        Files.writeString(xmlDir.resolve("ev42_000.xml"), message("new", 0, "").replace("2020-03-01T10:00:00Z", origin));
        Files.writeString(xmlDir.resolve("ev42_001.xml"), message("update", 1, "").replace("2020-03-01T10:00:00Z", origin));
        Files.writeString(xmlDir.resolve("ev42_002.xml"), message("followup", 2, BLOCKS).replace("2020-03-01T10:00:00Z", origin));
        Path index = dir.resolve("ev42").resolve("ev42.eew");
        // Each index line holds a millisecond time, the message path relative to the index's
        // folder, and the same time in ISO form; the three lines point at the new, update and
        // follow-up files written above.
        Files.writeString(index,
                  "1583056805000 xml_files/ev42_000.xml 2020-03-01T10:00:05.000+0000\n"
                + "1583056806000 xml_files/ev42_001.xml 2020-03-01T10:00:06.000+0000\n"
                + "1583056900000 xml_files/ev42_002.xml 2020-03-01T10:01:40.000+0000\n");

        QuakeInfo qi = new QuakeEventXMLHandler().createQuakeInfoFromFile(index, EventSource.HISTORY);

        assertNotNull(qi);
        assertEquals(index.toString(), qi.getEventFileName());
        // ev42 is both the folder name and the core_info id of every message.
        assertEquals("ev42", qi.getID());
        assertEquals(EventSource.HISTORY, qi.getSource());
        // Only the follow-up file carries BLOCKS, so the contour and map data come from it.
        assertTrue(qi.hasContour());
        assertTrue(qi.hasMap());
        // Three messages: the first is new, then come one update and one follow-up.
        assertTrue(qi.getLongDescription().endsWith("(2 updates, 1 follow-up)"), qi.getLongDescription());
        assertTrue(qi.getShortDescription().startsWith("ev42 2020/03/01 15:30:00 M5.5 near "), qi.getShortDescription());
    }
}
