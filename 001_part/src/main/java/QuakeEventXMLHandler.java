/*
 * Fills a QuakeEvent from an alert document as SAX calls arrive. createQuakeEvent resets the state
 * and runs the parser with this object as content and error handler. startElement reads attributes
 * and opens blocks, characters gathers text, and endElement stores each value. The block field
 * records which grouping element is open, so children with shared names such as lat and lon reach
 * the right target; block values wait in scratch fields and reach the event only at the block's
 * end tag. createQuakeInfoFromFile puts a message, or an index of messages, through the same parse
 * and wraps the result in a QuakeInfo.
 */
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import com.bbn.openmap.proj.coords.LatLonPoint;

/**
 * SAX parser of alert messages: turns one event_message document into a QuakeEvent, and
 * summarises event files (.xml message or .eew index) as QuakeInfos.
 *
 * The core is the event_message/core_info block that UserEventGUI writes. The optional blocks
 * fill QuakeEvent's station values (station_pgv), contours (contour_polygon_verts), ground-motion
 * grid (gm_grid_point), rupture (rupture_point), GPS slip (gp_slip), follow-up (follow_up_type,
 * follow_up_text) and contributing algorithms (contrib_alg_names). Elements may appear anywhere
 * below event_message; unknown elements are ignored. Element text is trimmed.
 */
public class QuakeEventXMLHandler extends DefaultHandler {

    // Per-parse state; one handler parses one message at a time.
    private QuakeEvent qe = null;
    /**
     * Cleared at every start and end tag, so at an end tag it holds only the text since the last
     * tag, which for a leaf element is its own text.
     */
    private StringBuilder text = new StringBuilder();
    /**
     * Read at every start tag, so at a leaf's end tag it is that leaf's own units attribute, or
     * null.
     */
    private String units = null;            // units attribute of the current value element
    /**
     * Empty when no block is open; only one name is held at a time.
     */
    private String block = "";              // enclosing block: core_info, station_pgv, gm_grid_point, rupture_point, gp_slip
    private String pgvStation;
    private StationPGV.ValueType pgvValueType;
    private StationPGV.DataType pgvDataType;
    /**
     * Reset to 0 at each station_pgv start, so a station without latitude or longitude gets 0.
     */
    private float pgvValue, pgvLat, pgvLon;
    private GMGridPoint gridPoint;
    /**
     * A fresh array for each block, so a child that is left out stays 0.
     */
    private float[] point = new float[5];   // rupture lat, lon or slip lat_start, lon_start, lat_end, lon_end, slip
    /**
     * Read at the start tag, because attributes are not available at the end tag where the
     * vertices are parsed.
     */
    private float contourLevel;

    public QuakeEventXMLHandler() {
    }

    /**
     * Parses one alert message.
     *
     * @param xml the whole event_message document
     * @return the event, or null if the document holds no event_message; times are never null
     *         (msg_create_time is new Date(0) without a timestamp)
     * @throws Exception if the message is not well formed, lacks orig_time or has an unknown
     *         category or message_type
     */
    public QuakeEvent createQuakeEvent(String xml) throws Exception {
        // Both reset, so a block left open by an earlier parse that failed cannot route this
        // message's values.
        qe = new QuakeEvent();
        block = "";
        XMLReader parser = XMLReaderFactory.createXMLReader();

        // Do not resolve external entities
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        parser.setContentHandler(this);
        // DefaultHandler ignores warnings and recoverable errors and throws only on fatal ones, so
        // only malformed XML ends the parse here.
        parser.setErrorHandler(this);
        // A Reader is used, so an encoding="UTF-16" declaration in a live message is ignored.
        parser.parse(new InputSource(new StringReader(xml)));

        // type and category are set together at the event_message start tag, which throws on
        // unknown values, so null here means the document had no event_message.
        if (qe.type == null || qe.category == null)
            return null;
        // Checked after the whole parse, because orig_time sits inside core_info and is known only
        // at its end tag.
        if (qe.orgtime == null)
            throw new SAXException("QuakeEventXMLHandler: missing or bad orig_time in event " + qe.ID);
        qe.last_evt_upd_time = NTP.getCalendar().getTime();

        QuakeEvent result = qe;
        // Cleared, so the handler keeps no reference to the returned event.
        qe = null;
        return result;
    }

    /**
     * Summarises an event for the cache, relative to the user's home location.
     */
    public QuakeInfo createQuakeInfo(QuakeEvent qe, EventSource src, String evtFile, int numAlarms) {
        // Home coordinates are read at every call, so a changed home location is used at once.
        return new QuakeInfo(qe, src, evtFile,
                new LatLonPoint.Double(EEWProperties.getUserLatitude(), EEWProperties.getUserLongitude()), numAlarms);
    }

    /**
     * Summarises an event file: a single message (.xml) or an index of messages (.eew) as
     * written by EventFilePlayer, whose listed files are relative to the index's folder. For an
     * index the message with the highest version is summarised and the follow-up messages are
     * counted. The file name of the result is the given path, so it can be replayed.
     *
     * @return the summary, or null if the file cannot be read or parsed
     */
    public QuakeInfo createQuakeInfoFromFile(Path p, EventSource src) {
        try {
            // Lower-cased, so ".XML" and ".EEW" are accepted too.
            String name = p.getFileName().toString().toLowerCase();
            if (name.endsWith(".xml")) {
                return createQuakeInfo(createQuakeEvent(readFile(p)), src, p.toString(), 0);
            }
            if (!name.endsWith(".eew")) {
                System.out.println("QuakeEventXMLHandler.createQuakeInfoFromFile: Unexpected file type: " + p);
                return null;
            }
            QuakeEvent latest = null;
            int numFollowup = 0;
            // The reader is closed even when one listed message fails and the whole summary
            // becomes null.
            try (BufferedReader br = Files.newBufferedReader(p, java.nio.charset.Charset.defaultCharset())) {
                String line;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#"))
                        continue;
                    // <time> <path> [comment], as read by EventFilePlayer.run
                    String bits[] = line.split("[,\\s]+", 3);
                    // Both kinds of separator become the platform one, so "msgs\a.xml" and
                    // "msgs/a.xml" resolve alike on any system.
                    String fspath = bits[1].trim().replace("\\", "/").replace("/", File.separator);
                    // Resolved against the index file's folder, not the working directory.
                    QuakeEvent e = createQuakeEvent(readFile(p.resolveSibling(fspath)));
                    if (e.type == EventType.FOLLOWUP)
                        numFollowup++;
                    // ">=" lets a later line with an equal version win, so for versions 0, 1, 1
                    // the third message is kept.
                    if (latest == null || e.version >= latest.version)
                        latest = e;
                }
            }
            if (latest == null) {
                System.out.println("QuakeEventXMLHandler.createQuakeInfoFromFile: No events listed in " + p);
                return null;
            }
            return createQuakeInfo(latest, src, p.toString(), numFollowup);
        } catch (Exception e) {
            System.out.println("QuakeEventXMLHandler.createQuakeInfoFromFile: Unable to read event file " + p + ": " + e.toString());
            return null;
        }
    }

    // Read like EventFilePlayer does: default character set, trimmed.
    private static String readFile(Path p) throws Exception {
        // Leading whitespace is trimmed because an XML declaration must be the very first text of
        // the document.
        return new String(Files.readAllBytes(p), java.nio.charset.Charset.defaultCharset()).trim();
    }

    // Required for SAX Processor
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // Lower-cased, so element names match in any letter case.
        String name = localName.toLowerCase();
        text.setLength(0);
        units = atts.getValue("units");

        // The event_message start tag sets category, type, version and send time at once; an
        // unknown category or message_type throws and ends the parse.
        if (name.equals("event_message")) {
            String category = atts.getValue("category");
            if ("live".equalsIgnoreCase(category))
                qe.category = EventCategory.LIVE;
            else if ("test".equalsIgnoreCase(category))
                qe.category = EventCategory.TEST;
            else
                throw new SAXException("QuakeEventXMLHandler: unknown category " + category);

            // "delete" maps to EventType.CANCEL; the other three types keep their names.
            String type = atts.getValue("message_type");
            if ("new".equalsIgnoreCase(type))
                qe.type = EventType.NEW;
            else if ("update".equalsIgnoreCase(type))
                qe.type = EventType.UPDATE;
            else if ("delete".equalsIgnoreCase(type))
                qe.type = EventType.CANCEL;
            else if ("followup".equalsIgnoreCase(type))
                qe.type = EventType.FOLLOWUP;
            else
                throw new SAXException("QuakeEventXMLHandler: unknown message_type " + type);

            // Without a version attribute, the QuakeEvent's own default version stays.
            String version = atts.getValue("version");
            if (version != null)
                qe.version = Integer.parseInt(version.trim());

            // Send time; SeismicUtils.parseTimestamp gives null if it does not match
            String timestamp = atts.getValue("timestamp");
            Date d = (timestamp == null) ? null : SeismicUtils.parseTimestamp(timestamp);
            // Without a readable timestamp the send time becomes new Date(0), so it is never null.
            qe.msg_create_time = (d == null) ? new Date(0) : d;
        } else if (name.equals("core_info")) {
            block = name;
            String id = atts.getValue("id");
            if (id != null)
                qe.ID = id.trim();
        } else if (name.equals("station_pgv")) {
            block = name;
            pgvStation = atts.getValue("station");
            // Attribute values are upper-cased to match the enum constants; valueOf throws
            // IllegalArgumentException for an unknown name, which ends the parse.
            pgvValueType = StationPGV.ValueType.valueOf(atts.getValue("valuetype").trim().toUpperCase());
            pgvDataType = StationPGV.DataType.valueOf(atts.getValue("datatype").trim().toUpperCase());
            pgvValue = pgvLat = pgvLon = 0;
        } else if (name.equals("gm_grid_point")) {
            block = name;
            gridPoint = new GMGridPoint();
        } else if (name.equals("rupture_point") || name.equals("gp_slip")) {
            block = name;
            point = new float[5];
        } else if (name.equals("contour_polygon_verts")) {
            contourLevel = Float.parseFloat(atts.getValue("level").trim());
        }
    }

    // Required for SAX Processor
    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one element's text across several calls, so chunks are appended, not
        // assigned.
        text.append(ch, start, length);
    }

    // Required for SAX Processor
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        String name = localName.toLowerCase();
        String value = text.toString().trim();
        text.setLength(0);

        // At the block's own end tag, its collected values go to the event as one object.
        if (name.equals(block)) {
            // end of a block: hand the collected values to the event
            if (name.equals("station_pgv"))
                qe.addPGV(new StationPGV(pgvStation, pgvValueType, pgvDataType, pgvValue, pgvLat, pgvLon));
            else if (name.equals("gm_grid_point"))
                qe.addGMGridPoint(gridPoint);
            else if (name.equals("rupture_point"))
                qe.addRupture(qe.new RupturePoint(point[0], point[1]));
            else if (name.equals("gp_slip"))
                qe.addGPSlip(qe.new GPSlip(point[0], point[1], point[2], point[3], point[4]));
            // Cleared, so a lat or lon met after the block is no longer routed to it.
            block = "";
            return;
        }

        // Handled before the block checks, so contours are read inside or outside any block; the
        // same holds for the follow-up and algorithm fields below.
        if (name.equals("contour_polygon_verts")) {
            // "lat,lon lat,lon ...": x = latitude, y = longitude
            Vector<Point2D.Double> verts = new Vector<Point2D.Double>();
            // "37.8,-122.3 37.9,-122.2" gives the points (37.8, -122.3) and (37.9, -122.2). Empty
            // text splits into one empty string, which is skipped, so the polygon is added with no
            // vertices.
            for (String pair : value.split("\\s+")) {
                if (pair.isEmpty())
                    continue;
                String ll[] = pair.split(",");
                verts.add(new Point2D.Double(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
            }
            qe.addContourPolygonVerts(contourLevel, verts);
        } else if (name.equals("follow_up_type")) {
            qe.follow_up_type = value;
        } else if (name.equals("follow_up_text")) {
            qe.follow_up_text = value;
        } else if (name.equals("contrib_alg_names")) {
            qe.contrib_alg_names = value;
        } else if (block.equals("core_info")) {
            if (name.equals("mag"))
                qe.mag = Float.parseFloat(value);
            else if (name.equals("mag_uncer"))
                qe.mag_uncert = Float.parseFloat(value);
            else if (name.equals("lat"))
                qe.lat = Float.parseFloat(value);
            else if (name.equals("lat_uncer"))
                qe.lat_uncert = Float.parseFloat(value);
            else if (name.equals("lon"))
                qe.lon = Float.parseFloat(value);
            else if (name.equals("lon_uncer"))
                qe.lon_uncert = Float.parseFloat(value);
            else if (name.equals("depth"))
                qe.depth = Float.parseFloat(value);
            else if (name.equals("depth_uncer"))
                qe.depth_uncert = Float.parseFloat(value);
            else if (name.equals("likelihood"))
                qe.likelihood = Float.parseFloat(value);
            else if (name.equals("orig_time")) {
                // A timestamp that parseTimestamp cannot read leaves orgtime null, so
                // createQuakeEvent throws after the parse.
                qe.orgtime = SeismicUtils.parseTimestamp(value);
                // The original time is a clone, since Date is mutable and a later change to
                // orgtime must not alter it.
                if (qe.orgtime != null)
                    qe.original_orgtime = (Date) qe.orgtime.clone();
            }
        } else if (block.equals("station_pgv")) {
            if (name.equals("value"))
                pgvValue = Float.parseFloat(value);
            else if (name.equals("latitude"))
                pgvLat = Float.parseFloat(value);
            else if (name.equals("longitude"))
                pgvLon = Float.parseFloat(value);
        } else if (block.equals("gm_grid_point")) {
            // Each value is passed with its element's units attribute, for GMGridPoint to
            // interpret.
            if (name.equals("lat"))
                gridPoint.setLat(Float.parseFloat(value), units);
            else if (name.equals("lon"))
                gridPoint.setLon(Float.parseFloat(value), units);
            else if (name.equals("pga"))
                gridPoint.setPGA(Float.parseFloat(value), units);
            else if (name.equals("pgv"))
                gridPoint.setPGV(Float.parseFloat(value), units);
            else if (name.equals("mmi"))
                gridPoint.setMMI(Float.parseFloat(value), units);
        } else if (block.equals("rupture_point")) {
            // Only lat and lon are kept for a rupture point; the other three slots are not read at
            // its end tag.
            if (name.equals("lat"))
                point[0] = Float.parseFloat(value);
            else if (name.equals("lon"))
                point[1] = Float.parseFloat(value);
        } else if (block.equals("gp_slip")) {
            // The slip segment uses all five slots (start, end, slip) in the order the GPSlip
            // constructor takes them.
            if (name.equals("lat_start"))
                point[0] = Float.parseFloat(value);
            else if (name.equals("lon_start"))
                point[1] = Float.parseFloat(value);
            else if (name.equals("lat_end"))
                point[2] = Float.parseFloat(value);
            else if (name.equals("lon_end"))
                point[3] = Float.parseFloat(value);
            else if (name.equals("slip"))
                point[4] = Float.parseFloat(value);
        }
    }
}
