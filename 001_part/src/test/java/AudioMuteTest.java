/*
 * Checks that muting works when ButtonList leaves out the Mute box. It copies app.properties into
 * a settings file with that list and AudioMuteAtStartup=yes, then starts the program on that file.
 * It closes the login dialog and waits until AudioPlayer reports muted. Finally it turns muting
 * off again through the menu item.
 */
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Muting when the button list leaves the Mute box off the display: at start, and from the menu. */
public class AudioMuteTest {

    @Test
    public void muteAtStartAndFromTheMenuWithoutTheMuteBox() throws Exception {
        String settings = "mute-test.properties";
        try (FileWriter w = new FileWriter(settings)) {
            w.write(Files.readString(Paths.get("app.properties")));
            w.write("\nButtonList=power status settings\nAudioMuteAtStartup=yes\n");
        }
        EEWDisplay.main(new String[] { settings });
        UserAuthGUI login = ProgramUI.window(UserAuthGUI.class, "");
        SwingUtilities.invokeAndWait(login::dispose);
        BrokerAlertTest.waitFor("muted at start", AudioPlayer::isMuted);

        // The menu item toggles, so choosing it once from the muted start must leave AudioPlayer
        // unmuted.
        ProgramUI.menu("EEWDisplay", "Mute All Alarms");
        BrokerAlertTest.waitFor("unmuted from the menu", () -> !AudioPlayer.isMuted());
    }
}
