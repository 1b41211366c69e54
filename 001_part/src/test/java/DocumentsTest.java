/*
 * Serves files from update-server/ through a local HttpServer on a free port, rewriting the
 * port-8000 localhost URLs inside them to the real port. It then starts the program and loads a
 * copy of doc.properties whose UPDATE_URL points at that server. Each test opens a Help item and
 * waits until the dialog text no longer reads Loading.... It then checks the text and, for the
 * guide and licence, the downloaded file in docs/.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Help > Check for Updates, Help > User Guide and Help > Evaluation License Agreement against an
 * update server on localhost serving the run folder's update-server/ (its URLs moved to the
 * server's port): the newer guide and licence are downloaded into docs/ and shown.
 */
public class DocumentsTest {
    static HttpServer server;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 picks a free port, which is read back from getAddress to build the base URL
        // before the handler is added.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            // The request path is joined under update-server/, so a request for /update.properties
            // reads update-server/update.properties.
            Path file = Paths.get("update-server", ex.getRequestURI().getPath());
            byte[] body = Files.exists(file)
                ? Files.readString(file).replace("http://localhost:8000", base).getBytes() : new byte[0];
            // A missing or empty file gets 404 with length -1, which tells HttpServer there is no
            // body; writing the empty array then adds nothing.
            ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();

        ProgramUI.start();
        // the program's documents, with UPDATE_URL pointing at the server (a copy: downloads rewrite it)
        Path props = Paths.get("documents-test-doc.properties");
        // The server URL is placed right after UPDATE_URL=, so the key must appear in
        // doc.properties for the redirect to work.
        Files.writeString(props, Files.readString(Paths.get("doc.properties"))
            .replace("UPDATE_URL=", "UPDATE_URL=" + base + "/update.properties"));
        Documents.loadDocProps(props.toString());
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * Reads the text area on the event thread each round, and a failed read counts as not done
     * yet.
     */
    static String text(Dialogs.TextDialog d) throws Exception {
        AtomicReference<String> t = new AtomicReference<>();
        BrokerAlertTest.waitFor("text shown", () -> {
            try {
                SwingUtilities.invokeAndWait(() -> t.set(d.textArea.getText()));
            } catch (Exception e) {
                return false;
            }
            return !t.get().contains("Loading...");
        });
        return t.get();
    }

    @Test
    public void checkForUpdatesShowsTheNewerVersion() throws Exception {
        ProgramUI.menu("Help", "Check for Updates");
        String t = text(ProgramUI.window(Dialogs.TextDialog.class, "Software Update"));
        assertTrue(t.contains("2.9.0_20250101") && t.contains("available from the local update server"), t);
    }

    @Test
    public void userGuideIsDownloadedAndShown() throws Exception {
        ProgramUI.menu("Help", "User Guide");
        String t = text(ProgramUI.window(Dialogs.TextDialog.class, "Guide Notes"));
        assertTrue(t.contains("User Guide, version 2"), t);
        assertTrue(Files.exists(Paths.get("docs/userguide-2.txt")));
    }

    @Test
    public void licenceAgreementIsDownloadedAndShown() throws Exception {
        ProgramUI.menu("Help", "Evaluation License Agreement");
        Dialogs.ELAOKDialog d = ProgramUI.window(Dialogs.ELAOKDialog.class, "Evaluation License Agreement");
        assertTrue(text(d).contains("Evaluation License Agreement, version 2"));
        assertTrue(Files.exists(Paths.get("docs/ela-2.txt")));
        // Pressing OK must close the dialog, and the wait fails after about 30 seconds if it stays
        // open.
        ProgramUI.click(d, "OK");
        BrokerAlertTest.waitFor("closed", () -> !d.isShowing());
    }
}
