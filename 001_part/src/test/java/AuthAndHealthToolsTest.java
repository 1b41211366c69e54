/*
 * Runs the main methods of two command-line tools. One writes an auth file, which is then read
 * back through UserAuthFile. The other parses two health files, and its printed report is checked.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * The two small tools of the run folder: UserAuthFile's main writes an auth file for the test
 * user, and HAMessageHandler's main reports the status of the shipped health files.
 */
public class AuthAndHealthToolsTest {

    @Test
    public void userAuthFileMainWritesTheTestUsersAuthFile() throws Exception {
        String file = "tools-test-auth.properties";
        // Deleted first so the checks read only what main writes now, not a file left by an
        // earlier run.
        Files.deleteIfExists(Paths.get(file));
        UserAuthFile.main(new String[] { file });

        String text = Files.readString(Paths.get(file));
        // The passphrase is stored under the ePassphrase key, and the plain text testpass never
        // appears, yet load must still give it back.
        assertTrue(text.contains("Username=testuser") && text.contains("ePassphrase=") && !text.contains("testpass"), text);
        UserAuthFile read = new UserAuthFile(file);
        read.load();
        assertEquals("testuser", read.getUsername());
        assertEquals("testpass", read.getPassword());
    }

    @Test
    public void haMessageHandlerMainReportsTheStatusOfHealthFiles() throws Exception {
        // runMain returns what the tool prints, and each file's Parsing line must be followed
        // directly by its status and sender.
        String out = ProgramUI.runMain("HAMessageHandler", "data/health-ok.xml", "data/health-error.xml");
        assertTrue(out.contains("Parsing data/health-ok.xml\nStatus=OK sender=ha.localhost"), out);
        assertTrue(out.contains("Parsing data/health-error.xml\nStatus=ERROR sender=ha.localhost"), out);
        assertTrue(out.contains("Unit test passed."), out);
    }
}
