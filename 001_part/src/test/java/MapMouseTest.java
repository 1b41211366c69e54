/*
 * Starts the program once and drives the map with synthetic mouse clicks dispatched on the event
 * thread. click() remembers the layer's current popup and waits until a different one is showing.
 * choose() presses the matching item. The right-click test runs first and sets the home location
 * and the default view. The second test caches a past event, reloads the layer, waits until the
 * event lies under its screen point, then clicks it and plays it from the popup.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.proj.coords.LatLonPoint;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The map's mouse actions on the Event History layer: a click on a past event opens the popup
 * that plays it; a right click opens the location menu, which sets the home location (the
 * clicked point) and the default view (the current centre and scale). The location menu goes
 * first: a played event moves the map to itself.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class MapMouseTest {
    /**
     * Shared by both tests; the second projects its event into the view the first one left.
     */
    static MapBean map;

    @BeforeAll
    static void start() throws Exception {
        ProgramUI.start();
        map = EEWDisplay.getInstance().mapBean;
    }

    /** Clicks the map at x, y with the given button and modifiers; returns the popup it shows. */
    static JPopupMenu click(int x, int y, int button, int modifiers) throws Exception {
        EventHistoryLayer layer = EventHistoryLayer.getInstance();
        // The wait below needs a popup object other than this one, so a popup left from an earlier
        // click does not count.
        JPopupMenu before = layer.play_menu;
        MouseEvent e = new MouseEvent(map, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers,
            x, y, 1, false, button);
        // invokeAndWait, so the click is handled before the polling starts.
        SwingUtilities.invokeAndWait(() -> map.dispatchEvent(e));
        BrokerAlertTest.waitFor("popup shown", () -> layer.play_menu != before && layer.play_menu.isShowing());
        return layer.play_menu;
    }

    /** Chooses the popup item whose text starts with the given text. */
    static void choose(JPopupMenu popup, String text) throws Exception {
        AtomicReference<JMenuItem> item = new AtomicReference<>();
        for (Component c : popup.getComponents()) {
            // Each match replaces the previous one, so with several matches the last is chosen.
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith(text)) {
                item.set((JMenuItem) c);
            }
        }
        assertNotNull(item.get(), "popup item " + text);
        SwingUtilities.invokeAndWait(() -> item.get().doClick(0));
    }

    @Test
    @Order(2)
    public void pastEventPopupPlaysTheEvent() throws Exception {
        List<String> played = new CopyOnWriteArrayList<>();
        QuakeEventManager.getInstance().registerQuakeEventListener(new QuakeEventListener() {
            public void eventNew(QuakeEvent e) { played.add(e.ID); }
            public void eventUpdate(QuakeEvent e) { }
            public void eventCancel(QuakeEvent e) { }
            public void eventTimeOut(QuakeEvent e) { }
            public void eventFollowUp(QuakeEvent e) { }
        }, false);
        // a past event on the layer
        QuakeInfo napa = new QuakeEventXMLHandler().createQuakeInfoFromFile(
            Paths.get("replay_data/examples/example-standard-napa.xml"), EventSource.EXAMPLE);
        // Cached and then reloaded, so the layer draws the example event as a past event.
        QuakeEventManager.getInstance().addEventToCache(napa);
        EventHistoryLayer.getInstance().reload();
        // Projects the event's latitude and longitude to the pixel where the current view draws
        // it.
        Point2D at = map.getProjection().forward(napa.getLat(), napa.getLon());
        // Used only as a query: the layer is polled until exactly one event lies under this pixel.
        MouseEvent over = new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, (int) at.getX(), (int) at.getY(), 0, false);
        BrokerAlertTest.waitFor("past event drawn", () -> {
            List<QuakeInfo> l = EventHistoryLayer.getInstance().findQuakeEventsFromMouseEvent(over);
            return l != null && l.size() == 1;
        });

        JPopupMenu popup = click((int) at.getX(), (int) at.getY(), MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
        // The item text starts with the index and event id, here 1 and example-napa.
        choose(popup, "1: example-napa");
        BrokerAlertTest.waitFor("event played", () -> played.contains("example-napa"));
    }

    @Test
    @Order(1)
    public void locationMenuSetsHomeAndDefaultView() throws Exception {
        // A point away from the middle, so the home location differs from the view centre set
        // next.
        int x = map.getWidth() / 2 - 80, y = map.getHeight() / 2 + 50;
        // inverse gives longitude as X and latitude as Y, hence the getY/getX pairing below.
        Point2D clicked = map.getProjection().inverse(x, y);
        choose(click(x, y, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK), "Set home location");
        assertEquals(clicked.getY(), EEWProperties.getUserLatitude(), 0.001);
        assertEquals(clicked.getX(), EEWProperties.getUserLongitude(), 0.001);

        // move the view, then make it the default
        SwingUtilities.invokeAndWait(() -> {
            map.setCenter(new LatLonPoint.Double(36.5, -120.5));
            map.setScale(8000000f);
        });
        choose(click(x, y, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK), "Set current view as default");
        assertEquals(36.5, EEWProperties.getMapCenterLatitude(), 0.001);
        assertEquals(-120.5, EEWProperties.getMapCenterLongitude(), 0.001);
        assertEquals(8000000, EEWProperties.getMapCenterZoom());
        // Setting the default must leave the current view as it is.
        assertTrue(map.getScale() == 8000000f, "view kept");
    }
}
