/*
 * Starts a local AlertServer on a free port and writes a settings file and an auth file so the
 * program logs in to it on its own, then launches the program once for the whole class. The test
 * registers a health listener and an event listener and waits for health to reach OK. It then
 * sends new, update and delete messages one at a time, waiting for each to be seen before sending
 * the next, so the exact order can be asserted. The static helpers are also used by the other test
 * classes.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The display's alert path through the broker of the alert-server stand-in: the program starts with
 * auto-login from an auth file made by UserAuthFile, connects, and the display's listeners get new,
 * update and cancel messages; health messages turn the status OK.
 */
public class BrokerAlertTest {
    /**
     * Each call of startServerAndWriteSettings replaces it, and the AfterAll methods here and in
     * BrokerLoginRefusedTest stop whichever server it holds.
     */
    static AlertServer server;

    /** Starts the stand-in and writes settings that point the display at it, logging in as user/password. */
    static String startServerAndWriteSettings(String user, String password) throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and the socket is closed at once so
        // AlertServer can bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = new AlertServer();
        // The server is always started with testuser/testpass, whatever the auth file gets, so a
        // different password passed in makes the login fail.
        server.start(port, "testuser", "testpass", 1);
        String settings = "broker-test.properties";
        try (FileWriter w = new FileWriter(settings)) {
            w.write(new String(Files.readAllBytes(Paths.get("app.properties"))));
            // AuthProperties names the auth file written just below, which is saved before this
            // method returns and so before the program starts.
            w.write("\nServerPort=" + port + "\nAutoLogin=yes\nNTPLocal=yes\nAuthProperties=broker-test-auth.properties\n");
        }
        UserAuthFile auth = new UserAuthFile("broker-test-auth.properties");
        auth.setUsername(user);
        auth.setPassword(password);
        auth.save();
        return settings;
    }

    /**
     * Builds one event message for id broker1 in which only the message type and version vary, so
     * later messages refer to the event made by the first.
     */
    static String message(String type, int version) {
        return "<event_message category=\"live\" message_type=\"" + type + "\" version=\"" + version
            + "\" timestamp=\"2024-01-01T00:00:02Z\"><core_info id=\"broker1\">"
            + "<mag units=\"Mw\">5.2</mag><lat units=\"deg\">37.90</lat><lon units=\"deg\">-122.20</lon>"
            + "<depth units=\"km\">8.0</depth><orig_time units=\"UTC\">2024-01-01T00:00:00Z</orig_time>"
            + "<likelihood>0.9</likelihood></core_info></event_message>";
    }

    static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 100 ms for at most 300 rounds, about 30 seconds, then checks once more so a
        // timeout fails with the given text.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean(), what);
    }

    @BeforeAll
    static void start() throws Exception {
        EEWDisplay.main(new String[] { startServerAndWriteSettings("testuser", "testpass") });
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void alertsAndHealthReachTheDisplay() throws Exception {
        // Copy-on-write lists, because the listeners add from the program's threads while the test
        // thread reads.
        List<String> seen = new CopyOnWriteArrayList<>();
        List<SystemHealthLevel> health = new CopyOnWriteArrayList<>();
        HealthNotifier.getInstance().register((time, level, note) -> health.add(level));
        QuakeEventManager.getInstance().registerQuakeEventListener(new QuakeEventListener() {
            public void eventNew(QuakeEvent e) { seen.add("new " + e.ID + " " + e.version); }
            public void eventUpdate(QuakeEvent e) { seen.add("update " + e.ID + " " + e.version); }
            public void eventCancel(QuakeEvent e) { seen.add("cancel " + e.ID); }
            public void eventTimeOut(QuakeEvent e) { }
            public void eventFollowUp(QuakeEvent e) { }
        }, true);

        // Waiting for OK first means the connection is up before any alert is sent.
        waitFor("status OK from health messages", () -> health.contains(SystemHealthLevel.OK));

        server.sendAlert(message("new", 0));
        waitFor("new event", () -> seen.size() >= 1);
        server.sendAlert(message("update", 1));
        waitFor("update", () -> seen.size() >= 2);
        server.sendAlert(message("delete", 2));
        waitFor("cancel", () -> seen.size() >= 3);
        // The delete message arrives as a cancel, and the listener records it without a version.
        assertEquals(List.of("new broker1 0", "update broker1 1", "cancel broker1"), seen);
        // filed into history
        assertTrue(Files.exists(Paths.get("replay_data/history/broker1/broker1.eew")));
    }
}
