/*
 * Checks time sync against the local NTP server in two ways. SntpClient's main runs in this
 * process, and its printed report is captured and parsed. The program's NTP thread is started,
 * then stopped and restarted through the NTP dialog's buttons, and the test waits on its health
 * after each step.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Time from the NTP server on this machine (chronyd serving 127.0.0.1, started by .ci/run):
 * SntpClient's main, the program's NTP thread, and the NTP dialog's Disable and Restart.
 */
public class TimeTest {

    @Test
    public void sntpClientMainPrintsTheOffsetOfTheLocalServer() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Replaces standard output so the report can be read; the finally block puts the real
        // stream back even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            SntpClient.main(new String[] { "127.0.0.1" });
        } finally {
            System.setOut(out);
        }
        String text = buf.toString();
        assertTrue(text.contains("NTP server: 127.0.0.1") && text.contains("Mode: 4"), text);
        // (?s) lets .* cross line ends, so the whole text reduces to the token after "offset = "
        // at the start of a line.
        double offset = Double.parseDouble(text.replaceAll("(?s).*\noffset = (\\S+).*", "$1"));
        assertTrue(Math.abs(offset) < 1000, "offset " + offset + " ms from this machine's own clock");
    }

    @Test
    public void ntpThreadSyncsAndTheDialogDisablesAndRestartsIt() throws Exception {
        EEWProperties.load("app.properties");   // NTPServer=127.0.0.1
        NTP.getInstance();
        BrokerAlertTest.waitFor("synced", () -> NTP.getHealth() == SystemHealthLevel.OK);
        assertTrue(NTP.GetCurrentServerInfo().contains("Server: 127.0.0.1"), NTP.GetCurrentServerInfo());

        // The dialog is opened on the event thread, then found by its title, and its button is
        // pressed later.
        SwingUtilities.invokeAndWait(() -> Dialogs.showNTPDialog(null));
        ProgramUI.click(ProgramUI.window(JDialog.class, "NTP Sync"), "Disable");
        BrokerAlertTest.waitFor("disabled", () -> NTP.getHealth() == SystemHealthLevel.OFFLINE);
        // Disable must set the local flag both in the NTP object and in the settings.
        assertTrue(NTP.getLocal() && EEWProperties.getNTPLocal());
        assertTrue(NTP.GetCurrentServerInfo().contains("Synchronize disabled"));

        SwingUtilities.invokeAndWait(() -> Dialogs.showNTPDialog(null));
        ProgramUI.click(ProgramUI.window(JDialog.class, "NTP Sync"), "Restart");
        BrokerAlertTest.waitFor("synced again", () -> NTP.getHealth() == SystemHealthLevel.OK);
        assertEquals(false, NTP.getLocal());
        assertTrue(NTP.GetCurrentServerInfo().contains("Server: 127.0.0.1"), NTP.GetCurrentServerInfo());
    }
}
