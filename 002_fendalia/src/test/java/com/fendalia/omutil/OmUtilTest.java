/*
 * Three independent tests each build a layer or layer handler from a Properties table whose keys
 * start with the layer's prefix, drive it with a Mercator projection or handler calls, and check
 * the result. Rendering is checked by painting into an empty ARGB image and reading single pixels,
 * so any untouched pixel reads 0. The shape-file test writes its own shp, shx and dbf files into a
 * temporary directory through writeShapeFiles, header and write. The handler test compares the
 * handler's order with both the layers menu's check items and the map's layer list.
 */
package com.fendalia.omutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.gui.LayersMenu;
import com.bbn.openmap.layer.location.AbstractLocationHandler;
import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of the map rules the omutil layers rest on (on the OpenMap stand-in): locations are
 * placed and picked at their projected point, a shape file is drawn, and the layer handler
 * adds, orders and removes layers the way the layers menu and the map show them.
 */
public class OmUtilTest
{
    /**
     * JUnit fills this with a fresh directory per test; only the shape-file test writes into it.
     */
    @TempDir
    File tempDir;

    /** A handler with one location, at 35N 118W. */
    public static class OneLocationHandler extends AbstractLocationHandler
    {
        /**
         * Static, so the one GeneralLocation object is shared by every handler instance, and the
         * tests compare against it by identity.
         */
        static final GeneralLocation LOC = new GeneralLocation(35f, -118f, "Here",
                IstiLocationMarker.createMarkerGraphic(35f, -118f, 3, "Circle"), 0, 1);

        /**
         * Adds the location only when it lies inside the requested bounds, edges included, and
         * returns the same vector it was given.
         */
        public Vector get(float north, float west, float south, float east, Vector v)
        {
            // coloured as the project's handlers colour theirs
            LOC.setLocationHandler(this);
            // Set on every call, so the colour the layer read from its properties reaches the
            // location before each redraw.
            LOC.setLocationPaint(getLocationColor());
            LOC.setLocationFillPaint(getLocationColor());
            if (LOC.lat <= north && LOC.lat >= south && LOC.lon >= west && LOC.lon <= east)
                v.add(LOC);
            return v;
        }
    }

    @Test
    public void locationLayerPlacesAndPicksLocationAtItsProjectedPoint() throws Exception
    {
        final Properties props = new Properties();
        props.setProperty("places.prettyName", "Places");
        props.setProperty("places.locationHandlers", "places.handler");
        props.setProperty("places.handler.class", OneLocationHandler.class.getName());
        props.setProperty("places.handler.locationColor", "ffff0000");
        final IstiLocationLayer layer = new IstiLocationLayer();
        // Every key above starts with "places.", the prefix passed here; the handler's "ffff0000"
        // is opaque red in ARGB, which the pixel check below expects.
        layer.setProperties("places", props);
        assertEquals("Places", layer.getName());

        final MapBean map = new MapBean();
        final Projection proj = new Mercator(34, -117, 5000000f, 400, 300);
        SwingUtilities.invokeAndWait(
                () -> layer.projectionChanged(new ProjectionEvent(map, proj)));
        Vector list = null;
        // The list is polled for up to about two seconds (200 × 10 ms), so a graphic list that
        // appears only some time after projectionChanged is still seen.
        for (int i = 0; i < 200 && (list = layer.getGraphicList()) == null; i++)
            Thread.sleep(10);
        assertTrue(list != null && list.contains(OneLocationHandler.LOC));

        final Point2D p = layer.getProjection().forward(35f, -118f);
        final int x = (int)Math.round(p.getX()), y = (int)Math.round(p.getY());
        // A press one pixel from the projected point still picks the location, while one 40 pixels
        // away in both directions picks none.
        assertSame(OneLocationHandler.LOC, layer.findClosestLocation(mouse(map, x + 1, y)));
        assertNull(layer.findClosestLocation(mouse(map, x + 40, y + 40)));

        final BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = img.createGraphics();
        layer.paint(g);
        g.dispose();
        // The marker is painted red at its projected pixel, and the far pixel keeps the image's
        // initial value of 0.
        assertEquals(Color.red.getRGB(), img.getRGB(x, y));
        assertEquals(0, img.getRGB(x + 40, y + 40));
    }

    private static MouseEvent mouse(Component c, int x, int y)
    {
        // A plain press with no modifiers and one click, at the given pixel of the given
        // component.
        return new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0L, 0, x, y, 1, false);
    }

    @Test
    public void esriShapeLayerDrawsShapeFileWrittenHere() throws Exception
    {
        // one polygon record: the square 30..40 N, 120..110 W
        final double[][] ring = {{-120, 30}, {-120, 40}, {-110, 40}, {-110, 30}, {-120, 30}};
        final File shp = new File(tempDir, "square.shp");
        final File shx = new File(tempDir, "square.shx");
        final File dbf = new File(tempDir, "square.dbf");
        writeShapeFiles(shp, shx, dbf, ring);

        final Properties props = new Properties();
        props.setProperty("sq.prettyName", "Square");
        props.setProperty("sq." + EsriShapeLayer.SHP_PROP_NAME, shp.getPath());
        props.setProperty("sq." + EsriShapeLayer.SHX_PROP_NAME, shx.getPath());
        props.setProperty("sq." + EsriShapeLayer.DBF_PROP_NAME, dbf.getPath());
        props.setProperty("sq.fillColor", "ffff0000");
        props.setProperty("sq.lineColor", "ff0000ff");
        final EsriShapeLayer layer = new EsriShapeLayer();
        layer.setProperties("sq", props);
        assertNull(layer.getErrorString());
        assertEquals(1, layer.getEsriGraphicList().size());
        assertEquals("NAME", layer.getModel().getColumnName(0));
        assertEquals("Square", layer.getModel().getValueAt(0, 0));
        // a layer without a table takes the one it is given
        final EsriShapeLayer empty = new EsriShapeLayer();
        empty.setModel(layer.getModel());
        assertSame(layer.getModel(), empty.getModel());

        // Centred at 35N 115W, which is inside the square, so the centre pixel (200, 150) falls in
        // the filled polygon; 107W is east of the square's 110W edge.
        final Projection proj = new Mercator(35, -115, 20000000f, 400, 300);
        layer.projectionChanged(new ProjectionEvent(this, proj));
        final BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = img.createGraphics();
        layer.paint(g);
        g.dispose();
        assertEquals(Color.red.getRGB(), img.getRGB(200, 150));
        final Point2D outside = proj.forward(35, -107);
        assertEquals(0, img.getRGB((int)outside.getX(), (int)outside.getY()));
    }

    /** Writes a one-polygon shape file with its index and a one-column table (NAME = "Square"). */
    public static void writeShapeFiles(File shp, File shx, File dbf, double[][] ring) throws IOException
    {
        // Polygon content: shape type, bounding box, part count, point count, one part index, then
        // 16 bytes per point; for five points that is 4+32+4+4+4+80 = 128 bytes.
        final int contentLen = 4 + 32 + 4 + 4 + 4 + 16 * ring.length;
        final ByteBuffer rec = ByteBuffer.allocate(8 + contentLen);
        // The record header is big-endian and gives the length in 16-bit words, so 128 bytes is
        // stored as 64.
        rec.order(ByteOrder.BIG_ENDIAN).putInt(1).putInt(contentLen / 2);
        rec.order(ByteOrder.LITTLE_ENDIAN).putInt(5)
           .putDouble(-120).putDouble(30).putDouble(-110).putDouble(40)
           .putInt(1).putInt(ring.length).putInt(0);
        for (double[] pt : ring)
            rec.putDouble(pt[0]).putDouble(pt[1]);
        // The file length in the header is counted in words too: 100 + 136 = 236 bytes, stored as
        // 118.
        write(shp, header(100 + rec.capacity()), rec.array());
        // The index entry's offset of 50 words is byte 100, where the single record starts right
        // after the main header; the index file is 108 bytes.
        final ByteBuffer idx = ByteBuffer.allocate(8).putInt(50).putInt(contentLen / 2);
        write(shx, header(108), idx.array());

        final ByteBuffer d = ByteBuffer.allocate(32 + 32 + 1 + 1 + 10 + 1).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian dBASE header: one record, a header length of 65 (32 + one 32-byte field
        // descriptor + the 0x0D terminator) and a record length of 11 (deletion flag + 10
        // characters).
        d.put((byte)3).put(new byte[3]).putInt(1).putShort((short)65).putShort((short)11);
        d.position(32);
        // Field descriptor at byte 32: the name in bytes 0–10, type 'C' at byte 11 and length 10
        // at byte 16, so the buffer holds 32+32+1+1+10+1 = 77 bytes.
        d.put("NAME".getBytes(StandardCharsets.US_ASCII)).position(32 + 11);
        d.put((byte)'C').position(32 + 16);
        d.put((byte)10).position(64);
        // After the header terminator, the one record is a blank deletion flag followed by
        // "Square" padded to the 10-character field width, then 0x1A ends the file.
        d.put((byte)0x0D).put((byte)' ').put(String.format("%-10s", "Square").getBytes(StandardCharsets.US_ASCII));
        d.put((byte)0x1A);
        write(dbf, d.array());
    }

    private static byte[] header(int fileBytes)
    {
        final ByteBuffer h = ByteBuffer.allocate(100);
        // Big-endian file code, with the file length written at byte 24 in 16-bit words; the rest
        // of the header is little-endian, and its box matches the record's.
        h.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        h.putInt(fileBytes / 2);
        h.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5)
         .putDouble(-120).putDouble(30).putDouble(-110).putDouble(40);
        return h.array();
    }

    private static void write(File f, byte[]... parts) throws IOException
    {
        // The parts are written in order into one file, which is closed even when a write fails.
        try (FileOutputStream out = new FileOutputStream(f))
        {
            for (byte[] b : parts)
                out.write(b);
        }
    }

    @Test
    public void layerHandlerAddsOrdersAndRemovesLayersForMenuAndMap() throws Exception
    {
        final Properties props = new Properties();
        // All three layers are listed but only a and c start shown, so the menu marks B as hidden
        // and the map holds just A and C.
        props.setProperty("openmap.layers", "a b c");
        props.setProperty("openmap.startUpLayers", "a c");
        for (String m : new String[] {"a", "b", "c"})
        {
            props.setProperty(m + ".class", IstiLabelLayer.class.getName());
            props.setProperty(m + ".prettyName", m.toUpperCase());
        }
        final IstiLayerHandler handler =
                new IstiLayerHandler("openmap", props, null, new Properties());
        assertArrayEquals(new String[] {"A", "B", "C"}, names(handler.getLayers()));

        final LayersMenu menu = new LayersMenu();
        final MapBean map = new MapBean();
        final Layer d = new IstiLabelLayer();
        d.setName("D");
        SwingUtilities.invokeAndWait(() -> {
            menu.setLayerHandler(handler);
            handler.addLayerListener(map);
        });
        assertArrayEquals(new String[] {"A+", "B-", "C+"}, menuItems(menu));
        assertArrayEquals(new String[] {"A", "C"}, names(map.getLayers()));

        SwingUtilities.invokeAndWait(() -> {
            // The insert puts D at index 1 (A D B C), and the move then brings C to the front,
            // giving C A D B; the map keeps the same order but without hidden B.
            handler.addLayer(d, 1);
            handler.moveLayer(handler.getLayer("C"), 0);
        });
        assertArrayEquals(new String[] {"C+", "A+", "D+", "B-"}, menuItems(menu));
        assertArrayEquals(new String[] {"C", "A", "D"}, names(map.getLayers()));

        SwingUtilities.invokeAndWait(() -> {
            handler.turnLayerOn(true, handler.getLayer("B"));
            handler.removeLayer("A");
        });
        // Once B is turned on and A removed, menu and map both list C D B, and A no longer has a
        // position.
        assertArrayEquals(new String[] {"C+", "D+", "B+"}, menuItems(menu));
        assertArrayEquals(new String[] {"C", "D", "B"}, names(map.getLayers()));
        assertEquals(-1, handler.getLayerPosition("A"));

        // a layer added under an existing name replaces it
        final Layer d2 = new IstiLabelLayer();
        d2.setName("D");
        // Adding at index 0 under the name D drops the old D, so three layers remain and the
        // lookup by name returns the new object.
        SwingUtilities.invokeAndWait(() -> handler.addLayer(d2, 0));
        assertArrayEquals(new String[] {"D", "C", "B"}, names(handler.getLayers()));
        assertSame(d2, handler.getLayer("D"));
    }

    private static String[] names(Layer[] layers)
    {
        final String[] n = new String[layers.length];
        for (int i = 0; i < layers.length; i++)
            n[i] = layers[i].getName();
        return n;
    }

    /** The layer items of the menu: name plus "+" (shown) or "-" (hidden). */
    private static String[] menuItems(LayersMenu menu)
    {
        final List<String> items = new ArrayList<String>();
        // Only check-box items count, so any other menu components are skipped.
        for (Component c : menu.getMenuComponents())
        {
            if (c instanceof JCheckBoxMenuItem)
            {
                final JCheckBoxMenuItem item = (JCheckBoxMenuItem)c;
                items.add(item.getText() + (item.isSelected() ? "+" : "-"));
            }
        }
        return items.toArray(new String[0]);
    }
}
