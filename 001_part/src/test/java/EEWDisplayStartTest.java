/*
 * Starts the program with no arguments, so it runs on the run folder's own settings, and waits up
 * to about 30 seconds for the login dialog. It then finds the map panel in the main frame by a
 * depth-first search. It checks the layer names in stacking order, the number of loaded cities and
 * one setting, and finally disposes of the login dialog.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import com.bbn.openmap.Layer;
import com.bbn.openmap.gui.BasicMapPanel;
import com.bbn.openmap.gui.LayersPanel;
import org.junit.jupiter.api.Test;

/** The program's own start path, in a copy of its run folder (surefire's working directory). */
public class EEWDisplayStartTest {

    @Test
    public void startBuildsMainFrameWithMapLayers() throws Exception {
        EEWDisplay.main(new String[0]);

        // The start task on the event thread ends in the login dialog (AutoLogin=no).
        JDialog login = null;
        // Polls every 100 ms for up to 300 rounds; the last showing UserAuthGUI found in a round
        // is kept.
        for (int i = 0; i < 300 && login == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof UserAuthGUI && w.isShowing()) {
                    login = (JDialog) w;
                }
            }
        }
        assertTrue(login != null, "login dialog shown");
        assertTrue(EEWDisplay.getInstance().getJFrame().isShowing());

        // The map panel sits somewhere in the frame's component tree, so find searches for it
        // instead of assuming a path.
        BasicMapPanel map = find(EEWDisplay.getInstance().getJFrame(), BasicMapPanel.class);
        List<String> names = new ArrayList<>();
        // The LayersPanel registered with the map panel gives the layer handler, whose list is
        // compared in its own order.
        for (Layer l : ((LayersPanel) map.getMapComponentByType(LayersPanel.class)).getLayerHandler().getLayers()) {
            names.add(l.getName());
        }
        // top first: the add order of EEWDisplay, last added on top
        assertEquals(Arrays.asList("Event Info", "Event Waves", "Legends", "Rupture Location", "Event History",
                "Stations", "Towns", "Typical Blind Zone", "Ground Motion Symbols", "Intensity Contour",
                "Intensity Map"), names);
        assertEquals(24, CitiesLayer.getInstance().cities.size());  // data/CAcities.txt + data/NWcities.txt
        assertEquals("localhost", EEWProperties.getServerName());  // app.properties was read

        JDialog shown = login;
        SwingUtilities.invokeAndWait(shown::dispose);
    }

    /**
     * Returns the first component of the given type in depth-first order, or null if there is
     * none.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
