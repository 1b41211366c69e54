// Stand-in for OpenMap's com.bbn.openmap.layer.location.csv.CSVLocationHandler: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.layer.location.csv;

import com.bbn.openmap.layer.location.AbstractLocationHandler;
import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.layer.util.LayerUtils;
import com.bbn.openmap.util.CSVTokenizer;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.quadtree.QuadTree;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Locations read from a CSV file ("locationFile", a path or URL): the fields "latIndex",
 * "lonIndex" and "nameIndex" (0-based, -1 when not set) give the columns; "eastIsNeg" flips
 * the longitudes. The file is read into a QuadTree on the first get().
 */
public class CSVLocationHandler extends AbstractLocationHandler {

    public static final String LocationFileProperty = "locationFile";

    protected String locationFile;
    protected boolean eastIsNeg;
    protected int latIndex = -1;
    protected int lonIndex = -1;
    protected int nameIndex = -1;
    protected QuadTree quadtree;

    public CSVLocationHandler() {
    }

    /**
     * No iconIndex or csvFileHasHeader property is read here, though OpenMap's handler takes both.
     */
    public void setProperties(String prefix, Properties props) {
        super.setProperties(prefix, props);
        String p = PropUtils.getScopedPropertyPrefix(prefix);
        locationFile = props.getProperty(p + LocationFileProperty, locationFile);
        latIndex = LayerUtils.intFromProperties(props, p + "latIndex", latIndex);
        lonIndex = LayerUtils.intFromProperties(props, p + "lonIndex", lonIndex);
        nameIndex = LayerUtils.intFromProperties(props, p + "nameIndex", nameIndex);
        eastIsNeg = LayerUtils.booleanFromProperties(props, p + "eastIsNeg", eastIsNeg);
    }

    public Properties getProperties(Properties props) {
        props = super.getProperties(props);
        String p = PropUtils.getScopedPropertyPrefix(this);
        if (locationFile != null) {
            props.setProperty(p + LocationFileProperty, locationFile);
        }
        props.setProperty(p + "latIndex", String.valueOf(latIndex));
        props.setProperty(p + "lonIndex", String.valueOf(lonIndex));
        props.setProperty(p + "nameIndex", String.valueOf(nameIndex));
        props.setProperty(p + "eastIsNeg", String.valueOf(eastIsNeg));
        return props;
    }

    public Properties getPropertyInfo(Properties list) {
        list = super.getPropertyInfo(list);
        list.setProperty(LocationFileProperty, "CSV file of the locations");
        list.setProperty("latIndex", "Column of the latitude");
        list.setProperty("lonIndex", "Column of the longitude");
        list.setProperty("nameIndex", "Column of the name");
        list.setProperty("eastIsNeg", "Longitudes east are negative");
        return list;
    }

    /** Reads the file into a QuadTree of Locations; null when it cannot be read. */
    protected QuadTree createData() {
        if (locationFile == null || latIndex < 0 || lonIndex < 0) {
            return null;
        }
        QuadTree qt = new QuadTree(90f, -180f, -90f, 180f, 100, 50f);
        try (Reader r = open(locationFile)) {
            CSVTokenizer tok = new CSVTokenizer(r, true);
            Object t = tok.token();
            while (!tok.isEOF(t)) {
                List<String> fields = new ArrayList<String>();
                while (!tok.isNewline(t) && !tok.isEOF(t)) {
                    fields.add((String) t);
                    t = tok.token();
                }
                if (!tok.isEOF(t)) {
                    t = tok.token();
                }
                // A header, short or non-numeric line fails to parse and is dropped by the catch
                // below, with no header setting; OpenMap's handler skips the first line only when
                // csvFileHasHeader is true.
                try {
                    float lat = Float.parseFloat(fields.get(latIndex).trim());
                    float lon = Float.parseFloat(fields.get(lonIndex).trim());
                    if (eastIsNeg) {
                        lon = -lon;
                    }
                    String name = nameIndex >= 0 && nameIndex < fields.size() ? fields.get(nameIndex) : "";
                    Location loc = new Location(lat, lon, name, null);
                    loc.setLocationHandler(this);
                    loc.setShowName(false);
                    loc.setShowLocation(false);
                    loc.setLocationPaint(getLocationColor());
                    loc.setLocationFillPaint(getLocationColor());
                    loc.getLabel().setLinePaint(getNameColor());
                    qt.put(lat, lon, loc);
                } catch (RuntimeException e) {
                    // not a location line (header, short or bad number): skipped
                }
            }
        } catch (Exception e) {
            System.err.println("CSVLocationHandler: cannot read " + locationFile + ": " + e);
            return null;
        }
        return qt;
    }

    private static Reader open(String file) throws Exception {
        if (file.contains("://") || file.startsWith("file:")) {
            return new InputStreamReader(new URL(file).openStream(), "UTF-8");
        }
        return new FileReader(file);
    }

    public Vector get(float north, float west, float south, float east, Vector graphicList) {
        if (quadtree == null) {
            quadtree = createData();
        }
        if (quadtree != null) {
            quadtree.get(north, west, south, east, graphicList);
        }
        return graphicList;
    }

    public void reloadData() {
        quadtree = null;
    }
}
