/*
 * Runs an in-process QWServer and a local HTTP server holding a generated ShakeMap product, starts
 * the map client against the QWServer, and checks the ShakeMap layer lifecycle. The test first
 * copies needed config and resource files from 'app' under the test classes root. It then serves a
 * hand-built shape.zip and a one-station stationlist.xml, sends an event followed by a ShakeMapURL
 * product link pointing at the HTTP server, and polls until the client has built the intensity
 * layer. Next it builds the stations layer directly, sends a Delete for the same link, and polls
 * until both layers are gone. Copied files and both servers are cleaned up once, after all tests.
 */
package com.fendalia.quakewatch.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bbn.openmap.Layer;
import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.client.gui.ShakeMapLayer;
import com.fendalia.quakewatch.client.gui.ShakeMapStationsLayer;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.util.QWUtils;

import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import qwserver.QWServer;

/**
 * A ShakeMap product from the stand-in server makes the map client download
 * the product's "shape.zip" (and "stationlist.xml") from a local HTTP
 * server and show them as layers; deleting the product removes them.
 */
public class ShakeMapTest
{
    /**
     * Resource files this test itself created under the classes root; only these are deleted
     * afterwards, so files that already existed are left alone.
     */
    private static final List<Path> copiedFiles = new ArrayList<Path>();
    private static QWServer server;
    private static HttpServer httpServer;

    @AfterAll
    public static void stopServers() throws Exception
    {
        // Each server is stopped only if it was created, since the test can end early, for example
        // when the display assumption fails, before either is set.
        if(server != null)
            server.stop();
        if(httpServer != null)
            httpServer.stop(0);
        for(Path pathObj : copiedFiles)
            Files.deleteIfExists(pathObj);
    }

    @Test
    public void shakeMapShownAsLayerThenRemoved() throws Exception
    {
        // Skips rather than fails where no display is available, because the client opens windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(),"needs a display (xvfb-run)");
        // Root of the compiled test classes, taken from the code source location; the files below
        // are placed under it.
        final Path classesDir = Paths.get(ShakeMapTest.class.getProtectionDomain().
                                                 getCodeSource().getLocation().toURI());
        for(String name : new String[] { "conf/QWClientDefaultsCfg.xml",
                  "res/QWClientMenus.xml","res/ShakeMap_legend_basic.gif",
                                           "res/ShakeMap_legend_detailed.gif" })
        {
            final Path toPath = classesDir.resolve(name);
            // An existing file is left untouched and not recorded, so the clean-up never deletes a
            // file this test did not create.
            if(Files.exists(toPath))
                continue;
            Files.createDirectories(toPath.getParent());
            Files.copy(Paths.get("app",name),toPath,StandardCopyOption.REPLACE_EXISTING);
            copiedFiles.add(toPath);
        }
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
        serve("/sm/ci9001/download/shape.zip",makeShapeZip());
        serve("/sm/ci9001/download/stationlist.xml",("<shakemap-data><stationlist>" +
              "<station code=\"ABC\" lat=\"34.1\" lon=\"-118.2\"><comp name=\"HNZ\">" +
              "<acc value=\"12.5\" flag=\"0\"/><vel value=\"1.3\" flag=\"0\"/></comp>" +
              "</station></stationlist></shakemap-data>").getBytes(StandardCharsets.UTF_8));
        httpServer.start();
        // The link uses the port actually bound, so it is only known once the server exists; the
        // served paths are this link plus 'download/shape.zip' and 'download/stationlist.xml'.
        final String linkStr = "http://127.0.0.1:" + httpServer.getAddress().getPort() +
                                                                      "/sm/ci9001/";
        // A free port for the QWServer; the socket is closed at once so the server can bind the
        // same port.
        final int port;
        try(ServerSocket sock = new ServerSocket(0))
        {
            port = sock.getLocalPort();
        }
        server = new QWServer();
        server.start(port,"qwuser","qwpass");
        final Path tempDir = Files.createTempDirectory("qwshakemap");
        final File shakeMapDir = tempDir.resolve("ShakeMaps").toFile();
        // The client takes its settings as name=value strings: alarms and popups are off, and the
        // ShakeMap and Hazus directories point into a fresh temporary directory so the downloaded
        // files can be checked there.
        final QWClient client = new QWClient(new String[] { "serverPortNumber=" + port,
                     "qwClientLogFile=","consoleLevel=Error","audibleAlarmsFlag=false",
                     "visualAlarmsFlag=false","shakeMapPopupFlag=false",
                     "autodownloadHazusFilesFlag=false",
                     "shakeMapDirectory=" + shakeMapDir.getPath(),
                     "hazusFilesDirectory=" + tempDir.resolve("Hazus") },
                                     tempDir.resolve("QWClientConfig.xml").toString());

        //event, then its ShakeMap product:  the layer is shown automatically
        final String timeStr = QWUtils.getXmlDateFormatterObj().format(
                                        new Date(System.currentTimeMillis() - 60000));
        // The event, with an origin time one minute before now, is sent first, and the test waits
        // until the client holds its record, so the product link that follows has an event to
        // attach to.
        server.sendMessage(eqMessage("<Version>1</Version><Origin><Time>" + timeStr + "</Time>" +
              "<Latitude>34.0</Latitude><Longitude>-118.0</Longitude><Depth>10.0</Depth>" +
              "<Magnitude><TypeKey>Ml</TypeKey><Value>4.5</Value></Magnitude></Origin>"));
        waitFor(() -> getRecord(client) != null);
        server.sendMessage(eqMessage("<ProductLink><TypeKey>ShakeMapURL</TypeKey>" +
              "<Code>shakemap</Code><Version>1</Version><Link>" + linkStr + "</Link>" +
              "<Note>ShakeMap</Note></ProductLink>"));
        // Polls until the layer exists; it is looked up by client, link and event record, and the
        // record is fetched fresh on each poll.
        waitFor(() -> ShakeMapLayer.getLayer(client,linkStr,getRecord(client)) != null);
        final QWEventMsgRecord recObj = getRecord(client);
        assertEquals(linkStr,recObj.getShakeMapInfo());
        final ShakeMapLayer layerObj = ShakeMapLayer.getLayer(client,linkStr,recObj);
        // The name combines the event key 'ci9001', 'ShakeMap Intensity' and the magnitude 4.5
        // from the origin message.
        assertEquals("ci9001 ShakeMap Intensity 4.5",layerObj.getName());
        assertNull(layerObj.getErrorString());
        // Exactly one graphic, because the generated shape file holds a single polygon record.
        assertEquals(1,layerObj.getEsriGraphicList().size());
        assertEquals("1",layerObj.getVersion());
        assertEquals(4.5,layerObj.getMagnitude(),1e-9);
        assertTrue(layerObj.isVisible());
        assertTrue(Arrays.asList(client.getMapBeanObj().getLayerHandler().getLayers()).
                                                                contains(layerObj));
        // The extracted file name is the event key, 'ShakeMap_' and the zip entry name 'mi.shp'.
        assertTrue(new File(shakeMapDir,"ci9001_ShakeMap_mi.shp").isFile());

        //stations from the same product (as the ShakeMap button does it)
        assertNull(ShakeMapStationsLayer.createShakeMapStationsLayer(client,linkStr,
                                                                         recObj,true));
        // createShakeMapStationsLayer is expected to return null; after that, the stations layer
        // must be found under the same link and record, named like the intensity layer but with
        // 'Stations'.
        final Layer stationsLayerObj = ShakeMapStationsLayer.getLayer(client,linkStr,recObj);
        assertNotNull(stationsLayerObj);
        assertEquals("ci9001 ShakeMap Stations 4.5",stationsLayerObj.getName());

        //deleting the product (the message names its link) removes both layers
        server.sendMessage(eqMessage("<ProductLink><Action>Delete</Action><TypeKey>" +
              "ShakeMapURL</TypeKey><Code>shakemap</Code><Version>1</Version><Link>" +
                                                    linkStr + "</Link></ProductLink>"));
        // Waits for both lookups to return null, using the record captured before the delete.
        waitFor(() -> ShakeMapLayer.getLayer(client,linkStr,recObj) == null &&
                       ShakeMapStationsLayer.getLayer(client,linkStr,recObj) == null);
        // The intensity layer must also be gone from the map's layer handler, not just from the
        // lookup.
        assertTrue(!Arrays.asList(client.getMapBeanObj().getLayerHandler().getLayers()).
                                                                contains(layerObj));
    }

    /** Serves the bytes at the path. */
    private static void serve(String pathStr, final byte[] dataArr)
    {
        // Each context answers every request on its path with status 200, the exact byte count as
        // content length, and the whole array; closing the body stream ends the exchange.
        httpServer.createContext(pathStr,exchObj -> {
                exchObj.sendResponseHeaders(200,dataArr.length);
                try(OutputStream outStm = exchObj.getResponseBody())
                {
                    outStm.write(dataArr);
                }
            });
    }

    /** Returns the test event's record, or null. */
    private static QWEventMsgRecord getRecord(QWClient client)
    {
        // Looks the event up by 'ci9001', the key the test expects for DataSource CI and EventID
        // 9001 in eqMessage.
        return client.getEventListManagerObj().getRecordObjForKeyStr("ci9001");
    }

    /** Returns a message with the test event's EQMessage; the content follows its ID. */
    private static String eqMessage(String contentStr)
    {
        // Every message carries the same source and ID, so origin, product link and delete all
        // apply to one event; MsgNumber is always 1.
        return "<QWmessage MsgNumber=\"1\"><DataMessage Action=\"Update\"><EQMessage>" +
               "<Event><DataSource>CI</DataSource><EventID>9001</EventID>" +
               contentStr + "</Event></EQMessage></DataMessage>" +
               "</QWmessage>";
    }

    /** Waits up to 30 seconds for the condition. */
    private static void waitFor(BooleanSupplier condObj)
    {
        // Checks every 100 ms; once the deadline passes the assertion fails the test, and an
        // interrupt only cuts one sleep short.
        final long endMs = System.currentTimeMillis() + 30000;
        while(!condObj.getAsBoolean())
        {
            assertTrue(System.currentTimeMillis() < endMs,"timed out");
            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException ex)
            {
            }
        }
    }

    /**
     * Returns a "shape.zip" with the intensity shape files "mi.shp",
     * "mi.shx" and "mi.dbf":  one square polygon of intensity 5 around the
     * test event.
     */
    private static byte[] makeShapeZip() throws Exception
    {
        // Ring of five x,y pairs: the four corners of a one-degree square centred on -118.0,34.0,
        // with the first corner repeated to close it.
        final double[] xy = { -118.5,33.5, -118.5,34.5, -117.5,34.5, -117.5,33.5, -118.5,33.5 };
        // Content is 44 bytes (shape type, four bounding doubles, part count, point count), plus 4
        // for the one part index and 16 per point, so 44 + 4 + 80 = 128.
        final int contentLen = 44 + 4 + 16*5;             //shape record content bytes
        // The .shp holds 100 header bytes, an 8-byte record header and the content, 236 bytes in
        // all, which the header stores as 118 because lengths count 16-bit words.
        final ByteBuffer shp = ByteBuffer.allocate(100 + 8 + contentLen);
        // The .shx holds the header plus one 8-byte index entry: 108 bytes, or 54 words.
        final ByteBuffer shx = ByteBuffer.allocate(100 + 8);
        shapeHeader(shp,shp.capacity());
        shapeHeader(shx,shx.capacity());
        // Record header, big-endian: record number 1 and content length 128/2 = 64 words.
        shp.order(ByteOrder.BIG_ENDIAN).putInt(100,1).putInt(104,contentLen/2);
        // The byte order has to be switched on the buffer, because the content fields are
        // little-endian; they start right after the record header, at byte 108.
        shp.order(ByteOrder.LITTLE_ENDIAN).position(108);
        shp.putInt(5).putDouble(-118.5).putDouble(33.5).putDouble(-117.5).putDouble(34.5);
        // One part, five points, and that part starting at point index 0.
        shp.putInt(1).putInt(5).putInt(0);
        for(double val : xy)
            shp.putDouble(val);
        // Index entry: the record starts at word 50 (byte 100, just after the header) and has the
        // same 64-word length.
        shx.order(ByteOrder.BIG_ENDIAN).putInt(100,50).putInt(104,contentLen/2);
        //dBase table:  one numeric column "PARAMVALUE" (8 wide, 2 decimals)
        final ByteBuffer dbf = ByteBuffer.allocate(32 + 32 + 1 + 1 + 8 + 1).
                                                      order(ByteOrder.LITTLE_ENDIAN);
        // Record count 1, header length 65 (32-byte header, one 32-byte field descriptor and a
        // terminator byte) and record length 9 (one flag byte plus the 8-wide value).
        dbf.put(0,(byte)3).putInt(4,1).putShort(8,(short)65).putShort(10,(short)9);
        dbf.position(32);
        // The field name is zero-padded to 11 bytes and followed by the type 'N'; width 8 and 2
        // decimals go at byte 48, offset 16 within the descriptor.
        dbf.put(Arrays.copyOf("PARAMVALUE".getBytes(StandardCharsets.US_ASCII),11));
        dbf.put((byte)'N').position(48);
        dbf.put((byte)8).put((byte)2).position(64);
        // At byte 64 comes the header terminator, then the one record: a blank flag byte and 5.00
        // right-aligned in 8 characters. The closing 0x1A makes 64 + 1 + 1 + 8 + 1 = 75 bytes, the
        // allocated size.
        dbf.put((byte)0x0D).put((byte)' ').put("    5.00".getBytes(StandardCharsets.US_ASCII));
        dbf.put((byte)0x1A);
        final ByteArrayOutputStream bytesStm = new ByteArrayOutputStream();
        try(ZipOutputStream zipStm = new ZipOutputStream(bytesStm))
        {
            // The whole backing arrays are written, so each buffer's capacity must equal its file
            // size; the positions left by the puts do not matter.
            final Object[][] files = { { "mi.shp",shp }, { "mi.shx",shx }, { "mi.dbf",dbf } };
            for(Object[] entry : files)
            {
                zipStm.putNextEntry(new ZipEntry((String)entry[0]));
                zipStm.write(((ByteBuffer)entry[1]).array());
                zipStm.closeEntry();
            }
        }
        // Taken only after the zip stream is closed, so the finished archive is returned.
        return bytesStm.toByteArray();
    }

    /** Puts the 100-byte shape-file header (polygon type) into the buffer. */
    private static void shapeHeader(ByteBuffer buf, int fileLen)
    {
        // The header's file length is in 16-bit words, so it is half the byte size; for the .shp,
        // 236 bytes gives 118.
        buf.order(ByteOrder.BIG_ENDIAN).putInt(0,9994).putInt(24,fileLen/2);
        buf.order(ByteOrder.LITTLE_ENDIAN).putInt(28,1000).putInt(32,5);
        // Bounding box -118.5,33.5 to -117.5,34.5, the same box as the polygon record.
        buf.putDouble(36,-118.5).putDouble(44,33.5).putDouble(52,-117.5).putDouble(60,34.5);
    }
}
