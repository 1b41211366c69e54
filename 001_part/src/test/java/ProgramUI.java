/*
 * Drives the running display from tests the way a user would, through the AWT window list and
 * Swing component trees. start launches the program and closes its login dialog, and window finds
 * a showing window by type and title prefix. menu and click look a component up on the event
 * thread with invokeAndWait but press it later with invokeLater, so a modal dialog it opens cannot
 * block the test thread. runMain starts a separate JVM on the same class path and returns its
 * merged output.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Works the display as a user would: starts it in its run folder (surefire's working directory),
 * chooses menu items, finds windows and buttons; runs a class's own main in a child JVM.
 */
final class ProgramUI {

    private ProgramUI() {
    }

    /** Starts the program and closes the login dialog it ends its start with (AutoLogin=no). */
    static void start() throws Exception {
        EEWDisplay.main(new String[0]);
        // An empty title prefix matches any showing UserAuthGUI; disposing it on the event thread
        // leaves the main frame for later menu calls.
        UserAuthGUI login = window(UserAuthGUI.class, "");
        SwingUtilities.invokeAndWait(login::dispose);
    }

    /** Waits for a showing window of the given type whose title starts with the given text. */
    static <T extends Window> T window(Class<T> type, String title) throws InterruptedException {
        AtomicReference<T> found = new AtomicReference<>();
        // Each check rescans every window; when several match, the last one in Window.getWindows
        // order is kept.
        BrokerAlertTest.waitFor(type.getName() + " \"" + title + "\" shown", () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && titleOf(w).startsWith(title)) {
                    found.set(type.cast(w));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * Only Dialog and Frame carry titles; any other window gets "", which only the empty prefix
     * matches.
     */
    private static String titleOf(Window w) {
        return w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle()
            : w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : "";
    }

    /**
     * Chooses a menu-bar item, e.g. menu("View", "Load Examples", "All"); each label is matched
     * by its start. The top menu is opened first (the Replay menu rebuilds its items then); the
     * item is clicked later on the event thread, as it may open a modal dialog.
     */
    static void menu(String... path) throws Exception {
        AtomicReference<JMenuItem> item = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = EEWDisplay.getInstance().getJFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu top = bar.getMenu(i);
                // The top label must match exactly, unlike the lower labels; opening the menu with
                // doClick(0) before find runs lets it build its items first.
                if (top != null && top.getText().equals(path[0])) {
                    top.doClick(0);
                    item.set(find(top, path, 1));
                }
            }
        });
        assertNotNull(item.get(), "menu item " + Arrays.toString(path));
        SwingUtilities.invokeLater(() -> {
            // Closes the menu opened above before the item is pressed.
            javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
            item.get().doClick(0);
        });
    }

    /**
     * Follows path from index i down through submenus, matching trimmed labels by prefix; every
     * label but the last must match a JMenu, as the match is cast to one. Returns null when a
     * level has no match.
     */
    private static JMenuItem find(JMenu menu, String[] path, int i) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().trim().startsWith(path[i])) {
                return i == path.length - 1 ? (JMenuItem) c : find((JMenu) c, path, i + 1);
            }
        }
        return null;
    }

    /** Clicks the showing button with the given text in the container (on the event thread, later). */
    static void click(Container c, String text) throws Exception {
        AtomicReference<AbstractButton> b = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> b.set(button(c, text)));
        assertNotNull(b.get(), "button " + text);
        SwingUtilities.invokeLater(() -> b.get().doClick(0));
    }

    /**
     * Depth-first search; the first button in component order whose whole text equals the given
     * text wins.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Runs a class's own main in a child JVM in the run folder; returns its output (exit code 0 expected). */
    static String runMain(String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin"
            + File.separator + "java", "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, and all of it is read before waitFor so
        // the child never stalls on a full pipe; the child inherits this process's working
        // directory, the run folder.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), mainClass + " exit code; output:\n" + out);
        return out;
    }
}
