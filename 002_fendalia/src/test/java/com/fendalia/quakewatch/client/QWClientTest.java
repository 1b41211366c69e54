/*
 * Starts one QWServer in this JVM and one QWClient connected to it, shared by all tests, then
 * drives the client as a user would: events pushed by the server, menu actions and clicks on the
 * Swing thread, and results checked by polling with waitFor. Before the client starts, the run
 * folder's default configuration, menu file and legend images are copied from app into the test
 * classes directory so they load from the class path; they are deleted afterwards. The client is
 * never reset between tests, so each test sends events with its own IDs and asserts only on those.
 */
package com.fendalia.quakewatch.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bbn.openmap.PropertyHandler;
import com.fendalia.omutil.GeneralLocation;
import com.fendalia.omutil.IstiLayerAddPanel;
import com.fendalia.omutil.OmUtilTest;
import com.fendalia.quakewatch.TestMessages;
import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.client.gui.QWEarthquakeLayer;
import com.fendalia.quakewatch.client.gui.ToolTipShapeLayer;
import com.fendalia.quakewatch.client.utils.ClientColorConfig;
import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.client.utils.QWEventJListManager;
import com.fendalia.quakewatch.client.utils.RecPlaybackThread;
import com.fendalia.quakewatch.message.QWEventMsgRecord;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyEditor;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import qwserver.QWServer;

/**
 * Runs the map client (QWClient, with its run folder's defaults, menus and
 * legend images put on the class path) against the stand-in server started
 * in this JVM on a free localhost port.
 */
public class QWClientTest
{
    private static final List<Path> copiedFiles = new ArrayList<Path>();
    private static QWServer server;
    private static QWClient client;
    /**
     * The client saves its configuration here; configurationSavedAndLoadedBack reads it back.
     */
    private static File configFile;

    @BeforeAll
    public static void startClient() throws Exception
    {
        // Without a display the whole class is skipped before anything is copied or started.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(),"needs a display (xvfb-run)");
        // The directory this class was loaded from, which is on the class path.
        final Path classesDir = Paths.get(QWClientTest.class.getProtectionDomain().
                                                     getCodeSource().getLocation().toURI());
        for(String name : new String[] { "conf/QWClientDefaultsCfg.xml",
                  "res/QWClientMenus.xml","res/ShakeMap_legend_basic.gif",
                                           "res/ShakeMap_legend_detailed.gif" })
        {
            final Path toPath = classesDir.resolve(name);
            Files.createDirectories(toPath.getParent());
            // Sources are relative to the working directory, so the tests must run from the folder
            // holding app; REPLACE_EXISTING allows reruns.
            Files.copy(Paths.get("app",name),toPath,StandardCopyOption.REPLACE_EXISTING);
            copiedFiles.add(toPath);
        }
        final int port;
        // Binding to port 0 makes the system pick a free port; the socket is closed so the server
        // can bind it next.
        try(ServerSocket sock = new ServerSocket(0))
        {
            port = sock.getLocalPort();
        }
        server = new QWServer();
        server.start(port,"qwuser","qwpass");
        // A new temp directory each run, so no earlier saved configuration is picked up.
        configFile = Files.createTempDirectory("qwclient").resolve("QWClientConfig.xml").toFile();
        // The arguments turn off the log file, sound and auto-selection of new events, and set an
        // alarm at magnitude 4.0 for one circular region centred at 34.0, -118.0.
        client = new QWClient(new String[] { "serverPortNumber=" + port,
                     "qwClientLogFile=","consoleLevel=Error","audibleAlarmsFlag=false",
                     "autoSelNewEventsFlag=false",
                     "alarmMagnitude=4.0","alarmRegions=Home:circle(34.0,-118.0,100)" },
                                                                   configFile.getPath());
        // This M3.1 event is below the alarm magnitude; its symbol appearing shows that the client
        // connected and handled a message.
        server.sendMessage(eventXml("1",34.05,-118.25,3.1));
        waitFor(() -> shownOnMap(getRecord("ci1")));    //connected once it is shown
    }

    @AfterAll
    public static void stopServer() throws Exception
    {
        // Null when the headless assumption ended startClient before the server was made.
        if(server != null)
            server.stop();
        for(Path pathObj : copiedFiles)
            Files.deleteIfExists(pathObj);
    }

    @Test
    public void eventReachesListAndEarthquakeLayer()
    {
        final QWEventMsgRecord recObj = getRecord("ci1");
        assertEquals(3.1,recObj.getMagnitude(),1e-6);
        // The record's display object must be the very location the earthquake layer holds for it.
        assertSame(recObj.getDisplayObject(),QWEarthquakeLayer.getGeneralLocation(recObj));
    }

    @Test
    public void alarmOnlyForEventInsideAlarmRegion()
    {
        final QWEarthquakeLayer layerObj = client.getEarthquakeLayer();
        // Inside the alarm region and above 4.0, so it must raise the alarm.
        server.sendMessage(eventXml("2",34.1,-118.1,5.2));
        waitFor(() -> layerObj.isAlarmActive());      //set after the record's flag
        assertTrue(getRecord("ci2").getAlarmTriggeredFlag());
        // Cleared so the checks below show that the event outside the region did not raise it
        // again.
        layerObj.stopAlarm();
        server.sendMessage(eventXml("3",40.0,-100.0,5.2));
        // This event changes nothing alarm-related, so the wait is on its symbol appearing
        // instead.
        waitFor(() -> shownOnMap(getRecord("ci3")));
        assertFalse(getRecord("ci3").getAlarmTriggeredFlag());
        assertFalse(layerObj.isAlarmActive());
    }

    @Test
    public void configurationSavedAndLoadedBack()
    {
        client.getClientConfigManager().zoomFactorProp.setValue(Float.valueOf(3.0f));
        client.doSaveConfig(true,true);
        final ClientConfigManager cfgObj = new ClientConfigManager();
        // A new manager reads the file apart from the running client; its error message becomes
        // the failure text.
        assertTrue(cfgObj.loadConfig(configFile.getPath(),null),cfgObj.getErrorMessage());
        assertEquals(3.0f,cfgObj.zoomFactorProp.floatValue());
        assertEquals("Home:circle(34.0,-118.0,100)",
                                   cfgObj.alarmConfig.alarmRegionsProp.stringValue());
        assertTrue(cfgObj.layerProperties.getProperty("openmap.layers").contains("earthquakes"));
    }

    @Test
    public void lightColorSetChangesMapBackground() throws Exception
    {
        final ClientColorConfig colorConfig = client.getClientConfigManager().colorConfig;
        // The property's custom editor is the light-colours button; clicking it must apply the
        // light set to the map at once.
        final AbstractButton buttonObj = (AbstractButton)((PropertyEditor)colorConfig.
                                      lightColorSetProp.getPropertyEditor()).getCustomEditor();
        SwingUtilities.invokeAndWait(() -> buttonObj.doClick());      //"Light colors" radio button
        assertEquals(ClientColorConfig.LIGHT_COLOR_SET.get("mapBackgroundColor"),
                                                  client.getMapBeanObj().getBackground());
    }

    @Test
    public void upgradeInformationOffersUpgrade() throws Exception
    {
        // The server answers the client's next upgrade query with this offer.
        server.setUpgradeInfo("<UpgradeInfo NewerVerAvail=\"Y\" ConnectAllowed=\"Y\">" +
                        "<DisplayMessage>New client version 2 available</DisplayMessage>" +
                        "<Links DistZip=\"http://127.0.0.1:8000/qwclient2.zip\"/></UpgradeInfo>");
        // The dialog appears later, so it is waited for before being searched.
        client.showUpgradeInfoDialog();        //the Update menu item
        waitFor(() -> findDialog("Upgrade Information") != null);
        final JDialog dialogObj = findDialog("Upgrade Information");
        final List<AbstractButton> buttonsList = new ArrayList<AbstractButton>();
        final List<String> textsList = new ArrayList<String>();
        // Buttons are gathered in component order, so Upgrade comes before Remind.
        collect(dialogObj,buttonsList,textsList);
        final List<String> buttonTexts = new ArrayList<String>();
        for(AbstractButton buttonObj : buttonsList)
            buttonTexts.add(buttonObj.getText());
        assertEquals(List.of("Upgrade","Remind"),buttonTexts);
        assertTrue(textsList.contains("New client version 2 available"),textsList.toString());
        // Clicking Remind, index 1, must close the dialog.
        SwingUtilities.invokeAndWait(() -> buttonsList.get(1).doClick());
        waitFor(() -> findDialog("Upgrade Information") == null);
    }

    @Test
    public void playbackStepsToNextEvent() throws Exception
    {
        // Event 21 is 10 minutes old and 22 one second newer, so playback's first step spans one
        // second.
        server.sendMessage(eventXml("21",35.0,-117.0,3.5,600000));
        server.sendMessage(eventXml("22",35.1,-117.1,3.6,599000));    //one second later
        waitFor(() -> client.getEventListManagerObj().getQuakeListObj().indexOfKey("ci22") >= 0);
        // With a scaler of 10 that second plays in about 0.1 s, well inside the wait below.
        client.getClientConfigManager().playbackTimeScalerProp.setValue(Double.valueOf(10.0));
        client.getEventListManagerObj().setSelectedEventKeyStr("ci21");
        // Playback starts from the selected event, so the selection is confirmed first.
        waitFor(() -> isSelected("ci21"));
        client.startPlaybackThread();          //Start Playback
        assertTrue(RecPlaybackThread.isPlaybackInProgress());
        waitFor(() -> isSelected("ci22"));     //after 1 s / 10
        client.stopPlaybackThread();           //Stop Playback (before the next, minutes later)
        assertFalse(RecPlaybackThread.isPlaybackInProgress());
        assertTrue(isSelected("ci22"));
    }

    @Test
    public void playbackEndsAtLastEvent() throws Exception
    {
        // Ages of 3, 2 and 1 seconds make 63 the newest event the client holds, so playback has no
        // step after it.
        server.sendMessage(eventXml("61",36.0,-116.0,3.1,3000));
        server.sendMessage(eventXml("62",36.1,-116.1,3.2,2000));
        server.sendMessage(eventXml("63",36.2,-116.2,3.3,1000));      //the newest of all
        waitFor(() -> client.getEventListManagerObj().getQuakeListObj().indexOfKey("ci63") >= 0);
        client.getEventListManagerObj().setSelectedEventKeyStr("ci61");
        // An empty task runs after any queued Swing work, so the selection of 61 is settled before
        // playback starts.
        SwingUtilities.invokeAndWait(() -> { });
        final CountDownLatch releaseLatch = new CountDownLatch(1);
        // Blocks the Swing thread until the latch opens, so list display updates pile up while
        // playback runs; playback must still end and leave 63 selected.
        SwingUtilities.invokeLater(() ->       //the list shows each step only later
            {
                try
                {
                    releaseLatch.await();
                }
                catch(InterruptedException ex)
                {
                }
            });
        try
        {
            client.startPlaybackThread();
            waitFor(() -> !RecPlaybackThread.isPlaybackInProgress());
            assertTrue(isSelected("ci63"));
        }
        finally
        {
            // Released in finally so a failed assertion cannot leave the Swing thread blocked for
            // the remaining tests.
            releaseLatch.countDown();
        }
    }

    @Test
    public void listHeadingsSortByDateTimeAndMagnitude() throws Exception
    {
        // Event 41 is older and larger than 42, so time and magnitude order the pair in opposite
        // ways.
        server.sendMessage(eventXml("41",40.0,-100.0,3.9,120000));    //older and larger
        server.sendMessage(eventXml("42",40.1,-100.1,3.2,90000));
        waitFor(() -> client.getEventListManagerObj().getQuakeListObj().indexOfKey("ci42") >= 0);
        final Comparator<QWEventMsgRecord> byTime = Comparator.comparing(r -> r.getTime());
        final Comparator<QWEventMsgRecord> byMag = Comparator.comparing(r -> r.getMagnitude());
        final String timeStr = QWEventJListManager.DATETIME_HEADER_TEXT;
        final String magStr = QWEventJListManager.MAGNITUDE_HEADER_TEXT;
        assertTrue(arrowShown(timeStr) && !arrowShown(magStr));   //at start:  newest first
        assertOrdered(clickHeading(null),byTime.reversed());
        // A first click on a heading sorts by it ascending and moves the arrow there; a second
        // click reverses it.
        assertOrdered(clickHeading(magStr),byMag);
        assertTrue(arrowShown(magStr) && !arrowShown(timeStr));
        assertOrdered(clickHeading(magStr),byMag.reversed());
        assertOrdered(clickHeading(timeStr),byTime.reversed());   //each keeps its direction
        assertOrdered(clickHeading(timeStr),byTime);
        assertOrdered(clickHeading(timeStr),byTime.reversed());
    }

    @Test
    public void symbolColorsFollowTheAgeLegend()
    {
        // The two-minute-old event must take the first age colour and the three-hour-old one the
        // hour colour.
        server.sendMessage(eventXml("51",40.0,-101.0,3.0,120000));            //2 minutes old
        server.sendMessage(eventXml("52",40.0,-102.0,3.0,3*3600000L));        //3 hours old
        waitFor(() -> shownOnMap(getRecord("ci51")) && shownOnMap(getRecord("ci52")));
        final ClientColorConfig colorConfig = client.getClientConfigManager().colorConfig;
        assertEquals(colorConfig.eventAgeColorProps[0].colorValue(),fillColor("ci51"));
        assertEquals(colorConfig.eventAgeHourColorProp.colorValue(),fillColor("ci52"));
    }

    @Test
    public void shippedDefaultsAddShapeFileLayer() throws Exception
    {
        final File dirObj = Files.createTempDirectory("shape").toFile();
        final File shpFile = new File(dirObj,"square.shp");
        OmUtilTest.writeShapeFiles(shpFile,new File(dirObj,"square.shx"),new File(dirObj,
            "square.dbf"),new double[][] {{-120,30},{-120,40},{-110,40},{-110,30},{-120,30}});
        // A one-element array lets the anonymous panel hand its layer out of the lambda.
        final Object [] layerArr = new Object[1];
        // An anonymous subclass whose initializer repeats the Add steps on the Swing thread, using
        // the panel's own list, text fields and layer.
        SwingUtilities.invokeAndWait(() -> new IstiLayerAddPanel(new PropertyHandler(
                                   client.getClientConfigManager().layerProperties),null)
            {     //Layers > Edit Layers > Add:  type, file, name, Add
                {
                    createPanel();
                    list.setSelectedItem("Shape File");
                    layerFileTextField.setText(shpFile.getPath());
                    prefixTextField.setText("square");
                    initLayer();
                    layerArr[0] = layer;
                }
            });
        // The layer built for the Shape File type must be a ToolTipShapeLayer holding the one
        // polygon written above.
        assertTrue(layerArr[0] instanceof ToolTipShapeLayer);
        assertEquals(1,((ToolTipShapeLayer)layerArr[0]).getEsriGraphicList().size());
    }

    /** Fill color of the event's symbol on the map. */
    private static Object fillColor(String keyStr)
    {
        return ((GeneralLocation)getRecord(keyStr).getDisplayObject()).getLocationMarker().
                                                                          getFillPaint();
    }

    /** Clicks the list heading (none if null) and returns the listed events in order. */
    private static List<QWEventMsgRecord> clickHeading(String textStr) throws Exception
    {
        final List<QWEventMsgRecord> recsList = new ArrayList<QWEventMsgRecord>();
        // Click and read run in one Swing task, so the model read reflects the reordering the
        // click caused.
        SwingUtilities.invokeAndWait(() ->
            {
                if(textStr != null)
                {
                    final JLabel labelObj = heading(textStr);
                    // A click at (1,1) sent straight to the label, as its mouse listeners would
                    // receive a real one.
                    labelObj.dispatchEvent(new MouseEvent(labelObj,MouseEvent.MOUSE_CLICKED,
                                                                     0L,0,1,1,1,false));
                }
                final ListModel modelObj =
                              client.getEventListManagerObj().getQuakeListObj().getModel();
                for(int i=0; i<modelObj.getSize(); ++i)
                    recsList.add((QWEventMsgRecord)modelObj.getElementAt(i));
            });
        return recsList;
    }

    private static void assertOrdered(List<QWEventMsgRecord> recsList,
                                            Comparator<QWEventMsgRecord> compObj)
    {
        // Compares against a sorted copy using the comparator only, so records it finds equal may
        // appear in either order.
        final List<QWEventMsgRecord> sortedList = new ArrayList<QWEventMsgRecord>(recsList);
        sortedList.sort(compObj);
        for(int i=0; i<recsList.size(); ++i)
            assertEquals(0,compObj.compare(sortedList.get(i),recsList.get(i)),"at " + i);
    }

    /** Returns the list heading label with the text. */
    private static JLabel heading(String textStr)
    {
        // The heading labels are children of the list component's first child; each child is cast
        // to JLabel, so any other kind would throw.
        final Container headerObj = (Container)((Container)client.getEventListManagerObj().
                                                       getQuakeListComponent()).getComponent(0);
        for(Component compObj : headerObj.getComponents())
        {
            if(textStr.equals(((JLabel)compObj).getText()))
                return (JLabel)compObj;
        }
        return null;
    }

    /** True if the heading's sort arrow is drawn (not transparent). */
    private static boolean arrowShown(String textStr)
    {
        final Icon iconObj = heading(textStr).getIcon();
        // Paints the icon onto a fully transparent image; a non-zero centre pixel means an arrow
        // was drawn.
        final BufferedImage imgObj = new BufferedImage(iconObj.getIconWidth(),
                                   iconObj.getIconHeight(),BufferedImage.TYPE_INT_ARGB);
        final Graphics gObj = imgObj.getGraphics();
        iconObj.paintIcon(null,gObj,0,0);
        gObj.dispose();
        return imgObj.getRGB(iconObj.getIconWidth()/2,iconObj.getIconHeight()/2) != 0;
    }

    /** True if the event of the key is the selected one in the list. */
    private static boolean isSelected(String keyStr)
    {
        final QWEventMsgRecord recObj = client.getEventListManagerObj().getSelectedRecordObj();
        return recObj != null && keyStr.equals(recObj.getEventIDKey());
    }

    /** Returns the showing dialog with the title, or null. */
    private static JDialog findDialog(String titleStr)
    {
        for(Window winObj : Window.getWindows())
        {
            // Only showing dialogs count, so a closed dialog gives null.
            if(winObj instanceof JDialog && winObj.isShowing() &&
                                        titleStr.equals(((JDialog)winObj).getTitle()))
                return (JDialog)winObj;
        }
        return null;
    }

    /** Collects the buttons and the texts of the text components in the container. */
    private static void collect(Container contObj, List<AbstractButton> buttonsList,
                                                             List<String> textsList)
    {
        for(Component compObj : contObj.getComponents())
        {
            // Buttons are containers too, so the recursion below also searches inside them, depth
            // first in component order.
            if(compObj instanceof AbstractButton)
                buttonsList.add((AbstractButton)compObj);
            else if(compObj instanceof JTextComponent)
                textsList.add(((JTextComponent)compObj).getText());
            if(compObj instanceof Container)
                collect((Container)compObj,buttonsList,textsList);
        }
    }

    /** Returns the listed event for the key, or null. */
    private static QWEventMsgRecord getRecord(String keyStr)
    {
        return client.getEventListManagerObj().getRecordObjForKeyStr(keyStr);
    }

    /** True if the event has its symbol on the earthquake layer. */
    private static boolean shownOnMap(QWEventMsgRecord recObj)
    {
        // The display object becomes a GeneralLocation once the layer has placed the symbol.
        return recObj != null && recObj.getDisplayObject() instanceof GeneralLocation;
    }

    /** Waits up to 20 seconds for the condition. */
    private static void waitFor(BooleanSupplier condObj)
    {
        // A 20-second deadline checked every 100 ms; the condition runs on the test thread, not
        // the Swing thread.
        final long endMs = System.currentTimeMillis() + 20000;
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

    /** Message text of a new event (origin time one minute ago). */
    private static String eventXml(String idStr, double lat, double lon, double mag)
    {
        return eventXml(idStr,lat,lon,mag,60000);
    }

    /** Message text of a new event (origin time the given milliseconds ago). */
    private static String eventXml(String idStr, double lat, double lon, double mag,
                                                                       long ageMs)
    {
        // Network CI and version 1; the tests look records up as "ci" plus this ID. Doubles become
        // text through String.valueOf, so 34.05 gives "34.05".
        return TestMessages.eventMsg("CI",idStr,1,String.valueOf(lat),String.valueOf(lon),
                                                               String.valueOf(mag),ageMs);
    }
}
