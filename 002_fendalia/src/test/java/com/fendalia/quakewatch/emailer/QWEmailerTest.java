/*
 * Drives the emailer's alert path end to end. A QWServer and a GreenMail SMTP server run in this
 * JVM on free ports, and a QWConnectionMgr pulls events from the server into a QWMsgManager. Its
 * listener, AlertMsgProcessor, passes them to the loaded recipients, and the AlertEmailSender
 * mails them to GreenMail. All wiring happens once in start, before the test; ProgInfo supplies
 * the log, properties and sender that the recipients ask for. The test then sends new,
 * out-of-region, update and cancel messages and checks the received mails in order, and stop
 * closes the connection and both servers.
 */
package com.fendalia.quakewatch.emailer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.quakewatch.TestMessages;
import com.fendalia.quakewatch.alert.AlertMsgDateFormatter;
import com.fendalia.quakewatch.alert.AlertMsgProcessor;
import com.fendalia.quakewatch.alert.AlertRecipient;
import com.fendalia.quakewatch.alert.AlertRecipientsList;
import com.fendalia.quakewatch.alert.AlertSenderInterface;
import com.fendalia.quakewatch.alertemail.AlertEmailSender;
import com.fendalia.quakewatch.message.EventListManager;
import com.fendalia.quakewatch.message.QWMsgManager;
import com.fendalia.quakewatch.util.ConnStatusInterface;
import com.fendalia.quakewatch.util.QWAlarmProperties;
import com.fendalia.quakewatch.util.QWConnProperties;
import com.fendalia.quakewatch.util.QWConnectionMgr;
import com.fendalia.quakewatch.util.QWFilterProperties;
import com.fendalia.quakewatch.util.QWProgramInformationInterface;
import com.fendalia.quakewatch.util.SeismicNetworkInfo;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.LogFile;
import com.fendalia.util.gis.LocationPlaces;
import com.fendalia.util.gui.IstiDialogUtil;
import com.fendalia.util.gui.ViewHTMLPanelHandler;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import qwserver.QWServer;

/**
 * Tests the emailer's alert path (AlertMsgProcessor, AlertRecipient,
 * AlertEmailRecipient, AlertEmailSender, AlertEmailMessage, JavaMailUtil)
 * with events from the stand-in server and mail to GreenMail, both
 * in-process on free localhost ports.
 */
public class QWEmailerTest
{
    private static QWServer server;
    private static GreenMail greenMail;
    private static QWConnectionMgr connMgr;

    /**
     * Asks the system for a free port and releases it at once, so a server can bind it next.
     */
    private static int freePort() throws Exception
    {
        try(ServerSocket sock = new ServerSocket(0))
        {
            return sock.getLocalPort();
        }
    }

    /** The parts of the emailer the recipients use. */
    private static class ProgInfo implements QWProgramInformationInterface
    {
        final LogFile logObj = new LogFile(null,LogFile.NO_MSGS,LogFile.NO_MSGS);
        final CfgProperties props = new CfgProperties();
        /**
         * The only sender: it reads its settings from props and uses the places file under app/res
         * to name nearby locations in the mail text.
         */
        final AlertEmailSender sender = new AlertEmailSender(props,"QWEmailer test",
                                   new AlertMsgDateFormatter(),
                                   new LocationPlaces("app/res/places",logObj),false,"Config");
        public List getAlertRecipientsList() { return null; }
        public AlertSenderInterface getAlertSender(Class classObj)
        {
            // Hands out the sender only when asked for a type it is an instance of; any other
            // sender type gets null.
            return classObj.isInstance(sender) ? sender : null;
        }
        /**
         * The remaining members return fixed values, null or false, or do nothing.
         */
        public QWAlarmProperties getGlobalAlarmProperties() { return null; }
        public IstiDialogUtil getIstiDialogUtil() { return null; }
        public CfgProperties getProgramCfgProperties() { return props; }
        public JFrame getProgramFrameObj() { return null; }
        public LogFile getProgramLogFileObj() { return logObj; }
        public String getProgramName() { return "QWEmailer"; }
        public String getProgramRevision() { return "QWEmailer test"; }
        public String getProgramVersion() { return "test"; }
        public String getSettingsConfigGroupName() { return "Settings"; }
        public String getSettingsManualFilename() { return null; }
        public String getSettingsManualTitleString() { return null; }
        public ViewHTMLPanelHandler getViewHTMLPanelHandler() { return null; }
        public boolean isFunctionalitySupported(int val) { return false; }
        public boolean isSaveConfigAllowed() { return false; }
        public void saveConfiguration(boolean forceFlag,boolean popupFlag) { }
    }

    @BeforeAll
    public static void start() throws Exception
    {
        // The server port is chosen first because the connection properties below need it.
        final int qwPort = freePort();
        server = new QWServer();
        server.start(qwPort,"qwuser","qwpass");
        greenMail = new GreenMail(new ServerSetup(freePort(),"127.0.0.1","smtp"));
        greenMail.start();

        final ProgInfo progInfo = new ProgInfo();
        // Network regions are loaded from app/res/regions.xml, and setup requires a null result
        // before going on.
        assertNull(SeismicNetworkInfo.loadNetworkRegionsXmlFile("app/res/regions.xml",
                                                                     progInfo.logObj));
        // Points the sender at GreenMail's SMTP port as host:port, with a fixed sender address.
        progInfo.sender.smtpServerAddressProp.setValue(
                                 "127.0.0.1:" + greenMail.getSmtp().getPort());
        progInfo.sender.emailFromAddressProp.setValue("qwemailer@localhost");
        //one recipient, loaded as from the config file: Los Angeles, M3.0 and up
        final Element rootObj = new Element("QWEmailerConfig");
        // Recipient settings are name = value lines, as in a config file: address ops@localhost,
        // alarms from magnitude 3.0, and one circular region centred on 34.05,-118.25.
        rootObj.addContent(new Element("Recipient").setText(
                "recipientName = Ops\nemailAddressList = ops@localhost\n" +
                "alarmMinMagnitude = 3.0\nalarmRegions = LA:circle(34.05,-118.25,100)\n"));
        final AlertRecipientsList recipsList = new AlertRecipientsList(progInfo,null);
        // loadRecipients must return null and add exactly one recipient to the list.
        assertNull(AlertRecipient.loadRecipients(progInfo,rootObj,recipsList,null));
        assertEquals(1,recipsList.size());

        // The connection goes only to this JVM's QWServer: alternate servers are off, and the
        // login matches the credentials given to server.start.
        final QWConnProperties connProps = new QWConnProperties(progInfo.props,"Connection");
        connProps.serverHostAddressProp.setValue("localhost");
        connProps.serverPortNumberProp.setValue(Integer.valueOf(qwPort));
        connProps.altServersEnabledFlagProp.setValue(false);
        connProps.serverLoginInfoProp.setValue("qwuser,qwpass");
        final CfgPropItem loadAgeProp = progInfo.props.add("maxLoadEventAgeDays",
                                                        Double.valueOf(3.0),null,null);
        // The message manager feeds an EventListManager and filters through the 'Filters'
        // properties; with AlertMsgProcessor as its listener, each received message reaches the
        // recipient list.
        final QWMsgManager msgMgr = new QWMsgManager(new EventListManager(progInfo.logObj),
                  connProps.getMaxServerEventAgeDaysProp(),loadAgeProp,
                  new QWFilterProperties(progInfo.props,"Filters",null),"res",progInfo.logObj);
        msgMgr.setMsgObjsListener(new AlertMsgProcessor(progInfo.logObj,recipsList));
        // Status updates go to no-op methods, since there is no window.
        connMgr = new QWConnectionMgr(null,connProps,msgMgr,null,new ConnStatusInterface()
            {
                public void setData(String textStr,String popupStr,int symColorIdx) { }
                public void setData(String textStr,String popupStr) { }
                public void showPopupDialog() { }
                public void autoClearPopupDialog() { }
            },progInfo.logObj);
        connMgr.startConnection(false);
        // Setup fails unless the connection is up within 30 seconds.
        assertTrue(waitFor(() -> connMgr.isConnected()));
    }

    @AfterAll
    public static void stop()
    {
        // The connection is closed only if it was created.
        if(connMgr != null)
            connMgr.closeConnection(false,true);
        greenMail.stop();
        server.stop();
    }

    /** Waits up to 30 seconds for the condition. */
    private static boolean waitFor(BooleanSupplier condObj) throws InterruptedException
    {
        // At most 300 checks, 100 ms apart, or about 30 seconds.
        for(int i=0; i<300 && !condObj.getAsBoolean(); ++i)
            Thread.sleep(100);
        // Checked once more, so a condition that turns true during the last sleep still counts.
        return condObj.getAsBoolean();
    }

    @Test
    public void newUpdateAndCancelMailedOutsideEventNot() throws Exception
    {
        // Event CI 4001 at 34.10,-118.20 with magnitude 4.6 is inside the recipient's region and
        // above 3.0, so the first mail is its New-Event alert.
        server.sendMessage(TestMessages.eventMsg("CI","4001",1,"34.10","-118.20","4.6",60000L));
        assertTrue(waitFor(() -> greenMail.getReceivedMessages().length >= 1));
        MimeMessage msgObj = greenMail.getReceivedMessages()[0];
        assertEquals("ops@localhost",msgObj.getAllRecipients()[0].toString());
        assertTrue(msgObj.getSubject().startsWith("New-Event:  ML 4.6"),msgObj.getSubject());
        assertTrue(((String)msgObj.getContent()).contains("ci4001 (version 1)"));
        //nearest shipped place (app/res/places) to 34.10,-118.20
        assertTrue(((String)msgObj.getContent()).contains("7 km NE of Los Angeles"),
                                                           (String)msgObj.getContent());

        //outside the recipient's region: no mail (the update after it is the next one)
        server.sendMessage(TestMessages.eventMsg("NC","4002",1,"37.80","-122.30","5.0",60000L));
        server.sendMessage(TestMessages.eventMsg("CI","4001",2,"34.12","-118.22","4.9",60000L));
        assertTrue(waitFor(() -> greenMail.getReceivedMessages().length >= 2));
        msgObj = greenMail.getReceivedMessages()[1];
        // Version 2 of the same event is mailed as an Update carrying the new magnitude 4.9.
        assertTrue(msgObj.getSubject().startsWith("Update:  ML 4.9"),msgObj.getSubject());

        // Version 3 passes null location and magnitude, and must produce a Cancel mail whose text
        // contains CANCELLED.
        server.sendMessage(TestMessages.eventMsg("CI","4001",3,null,null,null,60000L));
        assertTrue(waitFor(() -> greenMail.getReceivedMessages().length >= 3));
        msgObj = greenMail.getReceivedMessages()[2];
        assertTrue(msgObj.getSubject().startsWith("Cancel:"),msgObj.getSubject());
        assertTrue(((String)msgObj.getContent()).contains("CANCELLED"));
        // The half-second pause gives any extra mail time to arrive before the count is checked as
        // exactly 3.
        Thread.sleep(500);
        assertEquals(3,greenMail.getReceivedMessages().length);
    }
}
