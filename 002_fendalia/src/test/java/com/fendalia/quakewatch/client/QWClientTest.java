package com.fendalia.quakewatch.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.omutil.GeneralLocation;
import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.client.gui.QWEarthquakeLayer;
import com.fendalia.quakewatch.client.utils.ClientColorConfig;
import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.client.utils.RecPlaybackThread;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.util.QWUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.beans.PropertyEditor;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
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
    private static File configFile;

    @BeforeAll
    public static void startClient() throws Exception
    {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(),"needs a display (xvfb-run)");
        final Path classesDir = Paths.get(QWClientTest.class.getProtectionDomain().
                                                     getCodeSource().getLocation().toURI());
        for(String name : new String[] { "conf/QWClientDefaultsCfg.xml",
                  "res/QWClientMenus.xml","res/ShakeMap_legend_basic.gif",
                                           "res/ShakeMap_legend_detailed.gif" })
        {
            final Path toPath = classesDir.resolve(name);
            Files.createDirectories(toPath.getParent());
            Files.copy(Paths.get("app",name),toPath,StandardCopyOption.REPLACE_EXISTING);
            copiedFiles.add(toPath);
        }
        final int port;
        try(ServerSocket sock = new ServerSocket(0))
        {
            port = sock.getLocalPort();
        }
        server = new QWServer();
        server.start(port,"qwuser","qwpass");
        configFile = Files.createTempDirectory("qwclient").resolve("QWClientConfig.xml").toFile();
        client = new QWClient(new String[] { "serverPortNumber=" + port,
                     "qwClientLogFile=","consoleLevel=Error","audibleAlarmsFlag=false",
                     "alarmMagnitude=4.0","alarmRegions=Home:circle(34.0,-118.0,100)" },
                                                                   configFile.getPath());
        server.sendMessage(eventXml("1",34.05,-118.25,3.1));
        waitFor(() -> shownOnMap(getRecord("ci1")));    //connected once it is shown
    }

    @AfterAll
    public static void stopServer() throws Exception
    {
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
        assertSame(recObj.getDisplayObject(),QWEarthquakeLayer.getGeneralLocation(recObj));
    }

    @Test
    public void alarmOnlyForEventInsideAlarmRegion()
    {
        final QWEarthquakeLayer layerObj = client.getEarthquakeLayer();
        server.sendMessage(eventXml("2",34.1,-118.1,5.2));
        waitFor(() -> getRecord("ci2") != null && getRecord("ci2").getAlarmTriggeredFlag());
        assertTrue(layerObj.isAlarmActive());
        layerObj.stopAlarm();
        server.sendMessage(eventXml("3",40.0,-100.0,5.2));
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
        final AbstractButton buttonObj = (AbstractButton)((PropertyEditor)colorConfig.
                                      lightColorSetProp.getPropertyEditor()).getCustomEditor();
        SwingUtilities.invokeAndWait(() -> buttonObj.doClick());      //"Light colors" radio button
        assertEquals(ClientColorConfig.LIGHT_COLOR_SET.get("mapBackgroundColor"),
                                                  client.getMapBeanObj().getBackground());
    }

    @Test
    public void upgradeInformationOffersUpgrade() throws Exception
    {
        server.setUpgradeInfo("<UpgradeInfo NewerVerAvail=\"Y\" ConnectAllowed=\"Y\">" +
                        "<DisplayMessage>New client version 2 available</DisplayMessage>" +
                        "<Links DistZip=\"http://127.0.0.1:8000/qwclient2.zip\"/></UpgradeInfo>");
        client.showUpgradeInfoDialog();        //the Update menu item
        waitFor(() -> findDialog("Upgrade Information") != null);
        final JDialog dialogObj = findDialog("Upgrade Information");
        final List<AbstractButton> buttonsList = new ArrayList<AbstractButton>();
        final List<String> textsList = new ArrayList<String>();
        collect(dialogObj,buttonsList,textsList);
        final List<String> buttonTexts = new ArrayList<String>();
        for(AbstractButton buttonObj : buttonsList)
            buttonTexts.add(buttonObj.getText());
        assertEquals(List.of("Upgrade","Remind"),buttonTexts);
        assertTrue(textsList.contains("New client version 2 available"),textsList.toString());
        SwingUtilities.invokeAndWait(() -> buttonsList.get(1).doClick());
        waitFor(() -> findDialog("Upgrade Information") == null);
    }

    @Test
    public void playbackStepsToNextEvent() throws Exception
    {
        server.sendMessage(eventXml("21",35.0,-117.0,3.5,600000));
        server.sendMessage(eventXml("22",35.1,-117.1,3.6,599000));    //one second later
        waitFor(() -> getRecord("ci21") != null && getRecord("ci22") != null);
        client.getClientConfigManager().playbackTimeScalerProp.setValue(Double.valueOf(10.0));
        client.getEventListManagerObj().setSelectedEventKeyStr("ci21");
        waitFor(() -> isSelected("ci21"));
        client.startPlaybackThread();          //Start Playback
        assertTrue(RecPlaybackThread.isPlaybackInProgress());
        waitFor(() -> isSelected("ci22"));     //after 1 s / 10
        client.stopPlaybackThread();           //Stop Playback (before the next, minutes later)
        assertFalse(RecPlaybackThread.isPlaybackInProgress());
        assertTrue(isSelected("ci22"));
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
        return recObj != null && recObj.getDisplayObject() instanceof GeneralLocation;
    }

    /** Waits up to 20 seconds for the condition. */
    private static void waitFor(BooleanSupplier condObj)
    {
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
        final String timeStr = QWUtils.getXmlDateFormatterObj().format(
                                       new Date(System.currentTimeMillis() - ageMs));
        return "<QWmessage MsgNumber=\"1\"><DataMessage Action=\"Update\"><EQMessage><Event>" +
               "<DataSource>CI</DataSource><EventID>" + idStr + "</EventID><Version>1</Version>" +
               "<Origin><Time>" + timeStr + "</Time><Latitude>" + lat + "</Latitude>" +
               "<Longitude>" + lon + "</Longitude><Depth>10.0</Depth><Magnitude>" +
               "<TypeKey>Ml</TypeKey><Value>" + mag + "</Value></Magnitude></Origin>" +
               "</Event></EQMessage></DataMessage></QWmessage>";
    }
}
