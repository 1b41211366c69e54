/*
 * Checks that the settings loader and FileUtilities read run-folder files as written: a backslash
 * path survives a save and reload, bad values fall back to defaults while the rest still loads,
 * and commands in fileUtilities.dat may be padded with spaces.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The run folder's files the start reads: the settings file (EEWProperties, which the Settings
 * dialog saves) and fileUtilities.dat (FileUtilities.copyFiles).
 */
public class RunFolderFilesTest {

    /** Loads a settings file; load reports values it replaced by defaults with an exception. */
    static void load(Path file) {
        // load throws only after it has replaced the bad values, so the exception is ignored here,
        // where only the loaded values matter.
        try {
            EEWProperties.load(file.toString());
        } catch (Exception reported) {
        }
    }

    @Test
    public void savedWindowsPathReadsBackUnchanged(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("app.properties");
        // Doubled backslashes in the file, which properties syntax reads as single ones.
        Files.writeString(file, "ReplayDir=C:\\\\EEW\\\\replay_data\n");
        load(file);
        assertEquals("C:\\EEW\\replay_data", EEWProperties.getReplayDir());

        EEWProperties.save();
        load(file);
        assertEquals("C:\\EEW\\replay_data", EEWProperties.getReplayDir());
    }

    @Test
    public void badValuesGetDefaultsAndTheRestIsRead(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("app.properties");
        // An empty AlertTopic and a non-numeric ShowLocationMenu are bad; the UrlExtra value holds
        // a second '=', which stays in the value because the key ends at the first one.
        Files.writeString(file, "AlertTopic=\nShowLocationMenu=top\nUrlExtra=jms.prefetch=5\n");
        IllegalArgumentException reported = assertThrows(IllegalArgumentException.class,
            () -> EEWProperties.load(file.toString()));
        assertTrue(reported.getMessage().contains("Alert Topic"), reported.getMessage());
        assertEquals("eew.sys.dm.data", EEWProperties.getAlertTopic());
        assertEquals(1, EEWProperties.getShowLocationMenu());
        assertEquals("jms.prefetch=5", EEWProperties.getUrlExtra());
        assertTrue(EEWProperties.isLoaded());
    }

    @Test
    public void fileUtilitiesCommandsInAlignedColumns(@TempDir Path dir) throws Exception {
        Path commands = dir.resolve("fileUtilities.dat");
        Path made = Paths.get(FileUtilities.getUserDir(), "logs", "aligned");
        // Removes the directory left by an earlier run, so only this copyFiles call can make it
        // exist.
        Files.deleteIfExists(made);
        Files.writeString(commands, "MKDIR   logs/aligned\n");
        FileUtilities.copyFiles(commands.toString());
        assertTrue(Files.isDirectory(made));
    }
}
