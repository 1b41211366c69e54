/*
 * Runs the connection manager against a QWServer started once per class on a free localhost port,
 * checking login, event delivery and catch-up after a reconnect. Each test calls createConnMgr to
 * build a fresh EventListManager, QWMsgManager and QWConnectionMgr for one login string, then
 * calls startConnection. Messages and status arrive on other threads, so tests poll with waitFor
 * instead of asserting at once. After each test, closeConnection closes whatever connection that
 * test left, while the server keeps running for the next test.
 */
package com.fendalia.quakewatch.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.quakewatch.TestMessages;
import com.fendalia.quakewatch.message.EventListManager;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.message.QWMsgManager;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.LogFile;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import qwserver.QWServer;

/**
 * Tests QWConnectionMgr (with QWCorbaConnector, EvtChManager and OrbManager
 * on JacORB) against the stand-in server, started in-process on a free
 * localhost port.
 */
public class QWConnectionMgrTest
{
    /**
     * Static because the server is started in the BeforeAll method and stopped in the AfterAll
     * method, so all tests share it.
     */
    private static QWServer server;
    private static int port;

    /**
     * Status callbacks may come from connection threads while waitFor reads the list on the test
     * thread, so a copy-on-write list is used.
     */
    private final List<String> statusTexts = new CopyOnWriteArrayList<String>();
    private EventListManager listMgr;
    private QWConnectionMgr connMgr;
    private QWConnProperties connProps;

    @BeforeAll
    public static void startServer() throws Exception
    {
        // Binding to port 0 makes the system pick a free port; the socket is closed right away so
        // the server can bind that port itself.
        try(ServerSocket sock = new ServerSocket(0))
        {
            port = sock.getLocalPort();
        }
        server = new QWServer();
        // These credentials are the only login the server accepts in these tests; "qwuser,wrong"
        // is refused.
        server.start(port,"qwuser","qwpass");
    }

    @AfterAll
    public static void stopServer()
    {
        server.stop();
    }

    @AfterEach
    public void closeConnection()
    {
        // connMgr is still null if a test never reached createConnMgr, so there is nothing to
        // close.
        if(connMgr != null)
            connMgr.closeConnection(false,true);
    }

    /** Creates the message manager and the connection manager for the login. */
    private void createConnMgr(String loginStr)
    {
        final LogFile logObj = new LogFile(null,LogFile.NO_MSGS,LogFile.NO_MSGS);
        final CfgProperties props = new CfgProperties();
        connProps = new QWConnProperties(props,"Connection");
        connProps.serverHostAddressProp.setValue("localhost");
        connProps.serverPortNumberProp.setValue(Integer.valueOf(port));
        // Alternate servers are turned off so the manager only ever tries the local test server.
        connProps.altServersEnabledFlagProp.setValue(false);
        // The login text is the user name and password separated by a comma.
        connProps.serverLoginInfoProp.setValue(loginStr);
        final CfgPropItem loadAgeProp = props.add("maxLoadEventAgeDays",Double.valueOf(7.0),null,null);
        listMgr = new EventListManager(logObj);
        // The server age limit comes from the connection properties, while the load age is a
        // separate 7-day item.
        final QWMsgManager msgMgr = new QWMsgManager(listMgr,connProps.getMaxServerEventAgeDaysProp(),
                        loadAgeProp,new QWFilterProperties(props,"Filters",null),"res",logObj);
        connMgr = new QWConnectionMgr(null,connProps,msgMgr,null,new ConnStatusInterface()
            {
                public void setData(String textStr,String popupStr,int symColorIdx)
                {
                    // Only popup texts are collected; the server's reason for refusing a login
                    // shows up there.
                    if(popupStr != null)
                        statusTexts.add(popupStr);
                }
                public void setData(String textStr,String popupStr)
                {
                    setData(textStr,popupStr,0);
                }
                public void showPopupDialog()
                {
                }
                public void autoClearPopupDialog()
                {
                }
            },logObj);
    }

    /** Waits up to 30 seconds for the condition. */
    private static boolean waitFor(BooleanSupplier condObj) throws InterruptedException
    {
        // The loop runs at most 300 times with 100 ms sleeps, about 30 s; the final check means a
        // condition that turns true during the last sleep still counts.
        for(int i=0; i<300 && !condObj.getAsBoolean(); ++i)
            Thread.sleep(100);
        return condObj.getAsBoolean();
    }

    private QWEventMsgRecord event(String keyStr)
    {
        return listMgr.getRecordObjForKeyStr(keyStr);
    }

    @Test
    public void connectsAndReceivesEvent() throws Exception
    {
        createConnMgr("qwuser,qwpass");
        connMgr.startConnection(false);
        assertTrue(waitFor(() -> connMgr.isConnected()));
        server.sendMessage(TestMessages.eventMsg("2001"));
        assertTrue(waitFor(() -> event("ci2001") != null));
        // The "ci" key and the 4.6 magnitude show what TestMessages.eventMsg builds for an ID.
        assertEquals(4.6,event("ci2001").getMagnitude(),1e-9);
    }

    @Test
    public void wrongPasswordRefusedWithServersReasonThenChangedLoginUsed() throws Exception
    {
        createConnMgr("qwuser,wrong");
        connMgr.startConnection(false);
        assertTrue(waitFor(() -> statusTexts.stream().anyMatch(
                                   s -> s.contains("Invalid user name or password"))));
        assertTrue(!connMgr.isConnected());

        // The login property is changed first, then the connection is closed and started again, so
        // the new login is read on the next start.
        connProps.serverLoginInfoProp.setValue("qwuser,qwpass");     //as Settings does
        connMgr.closeConnection(false,false);                        //as Reconnect does
        connMgr.startConnection(false);
        assertTrue(waitFor(() -> connMgr.isConnected()));
    }

    @Test
    public void missedMessagesFetchedAfterReconnect() throws Exception
    {
        createConnMgr("qwuser,qwpass");
        connMgr.startConnection(false);
        assertTrue(waitFor(() -> connMgr.isConnected()));
        server.sendMessage(TestMessages.eventMsg("3001"));
        assertTrue(waitFor(() -> event("ci3001") != null));

        // This close, with a different second flag than the teardown uses, still lets the manager
        // start again and catch up.
        connMgr.closeConnection(false,false);
        server.sendMessage(TestMessages.eventMsg("3002"));          //sent while disconnected
        // The half-second pause gives a message that would wrongly arrive time to do so before the
        // null check.
        Thread.sleep(500);
        assertNull(event("ci3002"));

        connMgr.startConnection(false);
        // After the reconnect, the message sent while disconnected is fetched, and the event
        // received earlier is still in the list.
        assertTrue(waitFor(() -> event("ci3002") != null));
        assertNotNull(event("ci3001"));
    }
}
