/*
 * Starts the program against a local AlertServer with the wrong password, then polls every showing
 * UserAuthGUI. It gathers the text of all its text areas until Login error appears, and then
 * checks that the text also reports the invalid password. The server, settings and polling come
 * from BrokerAlertTest, and the server started there is stopped here.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** A wrong password is refused by the broker and the login dialog says so. */
public class BrokerLoginRefusedTest {

    @AfterAll
    static void stop() throws Exception {
        BrokerAlertTest.server.stop();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        EEWDisplay.main(new String[] { BrokerAlertTest.startServerAndWriteSettings("testuser", "wrong") });
        StringBuilder text = new StringBuilder();
        // The buffer is emptied each round, so only the text of the windows showing now is
        // checked.
        BrokerAlertTest.waitFor("login dialog with the refusal", () -> {
            text.setLength(0);
            for (Window w : Window.getWindows()) {
                if (w instanceof UserAuthGUI && w.isShowing()) {
                    collect(w, text);
                }
            }
            return text.indexOf("Login error") >= 0;
        });
        assertTrue(text.indexOf("password is invalid") >= 0, text.toString());
    }

    /**
     * Walks the component tree depth first; a text area's text is taken and its children are not
     * searched.
     */
    private static void collect(java.awt.Container c, StringBuilder text) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JTextArea) {
                text.append(((JTextArea) child).getText());
            } else if (child instanceof java.awt.Container) {
                collect((java.awt.Container) child, text);
            }
        }
    }
}
