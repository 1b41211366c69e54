/*
 * Loads app.properties, creates ExternalCommands and plays a shipped sequence. It then plays a
 * copy of the sequence's last update turned into a delete, waiting for each kind of line in
 * external-commands.log. Health OK and then ERROR are sent through HealthNotifier. The log must
 * then show both status lines and the new event's category, magnitude and location.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * ExternalCommands, as the map panel creates it from openmap.properties, runs the commands of the
 * shipped external.properties (external-command.sh, which appends to external-commands.log) on
 * new, update and cancel messages and on health changes.
 */
public class ExternalCommandsTest {
    /**
     * Relative to the working directory, and deleted at the start so only this run's lines are
     * checked.
     */
    static final Path LOG = Paths.get("external-commands.log");

    static boolean logged(String text) {
        try {
            return Files.exists(LOG) && Files.readString(LOG).contains(text);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Test
    public void commandsRunOnNewUpdateCancelAndHealthChanges() throws Exception {
        Files.deleteIfExists(LOG);
        EEWProperties.load("app.properties");
        new ExternalCommands();

        // new and two updates, then a cancel of the same event
        String dir = "replay_data/sequences/example-sequence-santacruz/";
        EventFilePlayer.getInstance().play(dir + "example-sequence-santacruz.eew");
        BrokerAlertTest.waitFor("new", () -> logged(" NEW "));
        BrokerAlertTest.waitFor("update", () -> logged(" UPDATE "));
        Path cancel = Paths.get("external-test-cancel.xml");
        // Only the type and version of the version-2 update are changed, to delete and 3, so the
        // message refers to the same event with a newer version.
        Files.writeString(cancel, Files.readString(Paths.get(dir + "xml_files/example-sequence-santacruz_002.xml"))
            .replace("message_type=\"update\" version=\"2\"", "message_type=\"delete\" version=\"3\""));
        // Waiting for the mag 6.3 update means the sequence has reached its last message before
        // the delete is played.
        BrokerAlertTest.waitFor("last update", () -> logged("typ=UPDATE mag=6.3"));
        EventFilePlayer.getInstance().play(cancel.toString());
        BrokerAlertTest.waitFor("cancel", () -> logged(" CANCEL "));

        // OK followed by ERROR is two changes, so each must leave its own status line.
        HealthNotifier.getInstance().notifyListeners(new Date(), SystemHealthLevel.OK, "test");
        HealthNotifier.getInstance().notifyListeners(new Date(), SystemHealthLevel.ERROR, "test");
        BrokerAlertTest.waitFor("status ok", () -> logged(" STATUS_OK status=OK "));
        BrokerAlertTest.waitFor("status error", () -> logged(" STATUS_ERROR status=ERROR "));

        String log = Files.readString(LOG);
        assertTrue(log.contains("cat=PLAYBACK typ=NEW mag=5.8") && log.contains("lat=37.040 lon=-121.880"), log);
    }
}
