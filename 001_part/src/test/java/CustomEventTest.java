import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The custom event: UserEventGUI writes one event message and plays it, opened from the Replay
 * menu and from a Ctrl-click on the map. The machine is put on a time zone other than UTC: the
 * message times must still be UTC, or the player refuses the event. The menu cases go first: once
 * a map point is chosen, the dialog keeps it instead of the map centre.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class CustomEventTest {
    static final List<QuakeEvent> played = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        ProgramUI.start();
        QuakeEventManager.getInstance().registerQuakeEventListener(new QuakeEventListener() {
            public void eventNew(QuakeEvent e) { played.add(e); }
            public void eventUpdate(QuakeEvent e) { }
            public void eventCancel(QuakeEvent e) { }
            public void eventTimeOut(QuakeEvent e) { }
            public void eventFollowUp(QuakeEvent e) { }
        }, false);
    }

    /** Presses Create in the custom-event dialog and waits for the event it plays. */
    static QuakeEvent create() throws Exception {
        played.clear();
        ProgramUI.click(ProgramUI.window(UserEventGUI.class, "Create Custom Event"), "Create");
        BrokerAlertTest.waitFor("custom event played", () -> played.size() == 1);
        QuakeEvent e = played.get(0);
        assertEquals("custom-event", e.ID);

        // the written message carries UTC times of now
        String xml = Files.readString(Paths.get("replay_data/test_event.xml"));
        Matcher m = Pattern.compile("timestamp=\"([^\"]+)\"").matcher(xml);
        assertTrue(m.find(), xml);
        long ageMs = System.currentTimeMillis() - java.time.Instant.parse(m.group(1)).toEpochMilli();
        assertTrue(Math.abs(ageMs) < 60000, "timestamp " + m.group(1) + " is now in UTC");
        return e;
    }

    /** The dialog's text field of the given name, as the current opening built it. */
    static JTextField textField(UserEventGUI dialog, String name) {
        try {
            java.lang.reflect.Field field = UserEventGUI.class.getDeclaredField(name);
            field.setAccessible(true);
            return (JTextField) field.get(dialog);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    @Order(0)
    public void aCancelledCoordinateEditKeepsFollowingTheMap() throws Exception {
        ProgramUI.menu("Replay", "Create Custom Event");
        UserEventGUI dialog = ProgramUI.window(UserEventGUI.class, "Create Custom Event");
        SwingUtilities.invokeAndWait(() -> {
            JTextField field = textField(dialog, "latitudeField");
            field.setText("38.5");
            for (java.awt.event.FocusListener l : field.getFocusListeners()) {
                l.focusLost(new java.awt.event.FocusEvent(field, java.awt.event.FocusEvent.FOCUS_LOST));
            }
        });
        ProgramUI.click(dialog, "Cancel");
        BrokerAlertTest.waitFor("dialog hidden", () -> !dialog.isShowing());
        com.bbn.openmap.MapBean map = EEWDisplay.getInstance().mapBean;
        SwingUtilities.invokeAndWait(() -> map.setCenter((float) (map.getCenter().getY() + 0.5), (float) map.getCenter().getX()));
        String centre = Float.toString((float) map.getCenter().getY());
        ProgramUI.menu("Replay", "Create Custom Event");
        ProgramUI.window(UserEventGUI.class, "Create Custom Event");
        assertEquals(centre, textField(dialog, "latitudeField").getText());
        ProgramUI.click(dialog, "Cancel");
        BrokerAlertTest.waitFor("dialog hidden", () -> !dialog.isShowing());
    }

    @Test
    @Order(1)
    public void createFromTheReplayMenuAtTheMapCentre() throws Exception {
        java.awt.geom.Point2D centre = EEWDisplay.getInstance().mapBean.getCenter();
        ProgramUI.menu("Replay", "Create Custom Event");
        QuakeEvent e = create();
        assertEquals(centre.getY(), e.lat, 0.001);
        assertEquals(centre.getX(), e.lon, 0.001);
    }

    @Test
    @Order(2)
    public void createFromACtrlClickOnTheMapAtThatPoint() throws Exception {
        com.bbn.openmap.MapBean map = EEWDisplay.getInstance().mapBean;
        // a played event moves the map to itself once: wait until the map rests
        BrokerAlertTest.waitFor("map at rest", () -> {
            String view = map.getCenter() + " " + map.getScale();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                return false;
            }
            return view.equals(map.getCenter() + " " + map.getScale());
        });
        Point p = new Point(map.getWidth() / 2 + 60, map.getHeight() / 2 + 40);
        MouseEvent click = new MouseEvent(map, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
            InputEvent.CTRL_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1);
        java.awt.geom.Point2D at = map.getCoordinates(click);
        SwingUtilities.invokeLater(() -> map.dispatchEvent(click));
        QuakeEvent e = create();
        assertEquals(at.getY(), e.lat, 0.001);
        assertEquals(at.getX(), e.lon, 0.001);
    }

    @Test
    @Order(3)
    public void enterWithAnInvalidValueCreatesNothing() throws Exception {
        played.clear();
        ProgramUI.menu("Replay", "Create Custom Event");
        UserEventGUI dialog = ProgramUI.window(UserEventGUI.class, "Create Custom Event");
        // Enter in the magnitude field, which keeps the focus: the dialog's default button
        SwingUtilities.invokeAndWait(() -> {
            textField(dialog, "magnitudeField").setText("12");
            dialog.getRootPane().getDefaultButton().doClick(0);
        });
        Thread.sleep(1000);
        assertTrue(dialog.isShowing());
        assertEquals(List.of(), played);
        SwingUtilities.invokeAndWait(dialog::dispose);
    }
}
