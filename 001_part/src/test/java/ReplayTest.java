/*
 * Drives the replay features through the running display's menus and checks the results through a
 * QuakeEventListener and the event cache. The tests run in @Order order and share one display
 * started in start(); the second test replays events the first one played. Each test waits on a
 * list or cache condition, because the menu actions finish on other threads. The replay_data paths
 * are relative to the run folder.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The replay jobs of the running display: Play Event of an .xml message and of an .eew index,
 * Replay Last Event and the numbered past events, EventFilePlayer's main filing an event into the
 * history, Load / Clear Recent History, Load Examples and Clear Examples.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ReplayTest {
    static final String NAPA = "replay_data/examples/example-standard-napa.xml";
    static final String SEQUENCE = "replay_data/sequences/example-sequence-santacruz/example-sequence-santacruz.eew";
    /**
     * A thread-safe list, filled from the event manager's listener calls while the test thread
     * reads it; each entry is "ID version".
     */
    static final List<String> played = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        ProgramUI.start();
        // every message the player hands to the event manager
        QuakeEventManager.getInstance().registerQuakeEventListener(new QuakeEventListener() {
            public void eventNew(QuakeEvent e) { played.add(e.ID + " " + e.version); }
            public void eventUpdate(QuakeEvent e) { played.add(e.ID + " " + e.version); }
            public void eventCancel(QuakeEvent e) { }
            public void eventTimeOut(QuakeEvent e) { }
            public void eventFollowUp(QuakeEvent e) { }
        }, false);
    }

    /** Chooses the file in the Play Event file chooser. */
    static void playEvent(String file) throws Exception {
        ProgramUI.menu("Replay", "Play Event");
        // The menu item is pressed later on the event thread, so this waits for the chooser dialog
        // to show instead of expecting it at once.
        JDialog chooser = ProgramUI.window(JDialog.class, "Select Event");
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser fc = find(chooser);
            // An absolute path, so the chooser's own current folder does not matter.
            fc.setSelectedFile(new File(file).getAbsoluteFile());
            // Acts as if the user pressed the approve button, which closes the dialog and starts
            // the play.
            fc.approveSelection();
        });
    }

    /**
     * Depth-first search through the dialog's component tree for the first JFileChooser.
     */
    private static JFileChooser find(java.awt.Container c) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JFileChooser) {
                return (JFileChooser) child;
            }
            JFileChooser inner = child instanceof java.awt.Container ? find((java.awt.Container) child) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * A TreeSet sorts the IDs, so its toString can be compared with a fixed text such as
     * "[example-napa, example-sequence-santacruz]".
     */
    static Set<String> cached(EventSource source) {
        return QuakeEventManager.getInstance().getCache().values().stream()
            .filter(q -> q.getSource() == source).map(QuakeInfo::getID).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    @Order(1)
    public void playEventPlaysAnXmlMessageAndAnEewSequence() throws Exception {
        playEvent(NAPA);
        BrokerAlertTest.waitFor("napa played", () -> played.contains("example-napa 0"));

        // the .eew index plays its three messages with their recorded spacing (3 s, 4 s)
        playEvent(SEQUENCE);
        BrokerAlertTest.waitFor("sequence played", () -> played.contains("example-sequence-santacruz 2"));
        // An exact list: the four versions arrive in play order and nothing else was played.
        assertEquals(List.of("example-napa 0", "example-sequence-santacruz 0", "example-sequence-santacruz 1",
                "example-sequence-santacruz 2"), played);
    }

    @Test
    @Order(2)
    public void replayLastEventAndNumberedPastEvents() throws Exception {
        // The list runs oldest first, as the two lookups below rely on: the last entry is the
        // event Replay Last Event plays and the first is the oldest.
        List<QuakeInfo> past = QuakeEventManager.getInstance().getPlayedEvents();
        assertTrue(past.size() >= 1, "events played before");
        played.clear();
        ProgramUI.menu("Replay", "Replay Last Event");
        String last = past.get(past.size() - 1).getID();
        BrokerAlertTest.waitFor("last event replayed", () -> played.contains(last + " 0"));

        // the past events are numbered newest first: the highest number is the oldest
        played.clear();
        String oldest = past.get(0).getID();
        // The label is matched by prefix, so with two past events "2:" selects the entry numbered
        // 2, which is the oldest.
        ProgramUI.menu("Replay", past.size() + ":");
        BrokerAlertTest.waitFor("oldest past event replayed", () -> played.contains(oldest + " 0"));
    }

    @Test
    @Order(3)
    public void eventFilePlayerMainFilesAnEventThatLoadRecentHistoryShows() throws Exception {
        Path xml = Paths.get("replay-test-import.xml");
        // Copies the example into the run folder under a new ID, so the history entry it makes
        // cannot be confused with the example itself.
        Files.writeString(xml, Files.readString(Paths.get(NAPA)).replace("example-napa", "imported-napa"));
        // The child JVM files the message as the first version under replay_data/history/<ID>,
        // writing an index and a numbered xml file; its output is shown if the check fails.
        String out = ProgramUI.runMain("EventFilePlayer", xml.toString(), "app.properties");
        assertTrue(Files.exists(Paths.get("replay_data/history/imported-napa/imported-napa.eew")), out);
        assertTrue(Files.exists(Paths.get("replay_data/history/imported-napa/xml_files/imported-napa_000.xml")));

        ProgramUI.menu("View", "Load Recent History");
        BrokerAlertTest.waitFor("history loaded", () -> cached(EventSource.HISTORY).contains("imported-napa"));
        ProgramUI.menu("View", "Clear Recent History");
        BrokerAlertTest.waitFor("history cleared", () -> cached(EventSource.HISTORY).isEmpty());
    }

    @Test
    @Order(4)
    public void loadExamplesByTopicAndClearThem() throws Exception {
        // Each row pairs a submenu label with the exact sorted ID set expected afterwards; Contour
        // and Map show only their own example after Standard, so each load replaces the earlier
        // examples instead of adding to them.
        String[][] topics = {
            { "Standard", "[example-napa, example-sequence-santacruz]" },
            { "Contour", "[example-ridgecrest]" },
            { "Map", "[example-parkfield]" },
            { "All", "[example-napa, example-parkfield, example-ridgecrest, example-sequence-santacruz]" } };
        for (String[] t : topics) {
            ProgramUI.menu("View", "Load Examples", t[0]);
            BrokerAlertTest.waitFor(t[0] + " examples", () -> cached(EventSource.EXAMPLE).toString().equals(t[1]));
        }
        ProgramUI.menu("View", "Clear Examples");
        BrokerAlertTest.waitFor("examples cleared", () -> cached(EventSource.EXAMPLE).isEmpty());
    }
}
