/*
 * Checks that the event viewer, started through its own main in a separate JVM, lists an event
 * sent by a QWServer running in the test JVM. The test copies 'app' into a fresh working folder,
 * launches ListWatcher there with the server port, and collects the child's merged output lines on
 * a reader thread. It waits for READY, sends event 7001, then waits for LISTED ci7001. ListWatcher
 * finds the viewer's JList by walking the showing frames on the Swing thread and reports each new
 * key once. Whatever the outcome, the child is ended, the server stopped and the folder removed.
 */
package com.fendalia.quakewatch.eventviewer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.quakewatch.TestMessages;
import com.fendalia.quakewatch.message.QWEventMsgRecord;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import qwserver.QWServer;

/**
 * Starts the event viewer by its own start path (QWEventViewer.main, in a
 * copy of its run folder 'app', in a separate JVM) against the stand-in
 * server started in this JVM on a free localhost port, and checks that an
 * event sent by the server is listed in the viewer's window.
 */
public class QWEventViewerTest
{
    @Test
    public void listsEventSentByServer() throws Exception
    {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(),"needs a display (xvfb-run)");
        final int port;
        try(ServerSocket sock = new ServerSocket(0))
        {
            port = sock.getLocalPort();
        }
        final QWServer server = new QWServer();
        server.start(port,"qwuser","qwpass");
        // Any copy left by an earlier run is removed first, so the viewer starts from the files in
        // 'app'.
        final Path runDir = Paths.get("target","eventviewer-test-app");
        deleteTree(runDir);
        copyTree(Paths.get("app"),runDir);
        // The child uses the same java executable and class path as this JVM, so it can load
        // ListWatcher and the viewer. The port argument goes through to QWEventViewer.main, and
        // the working directory is the copy. Error output is merged into standard output, so the
        // one reader sees all of it.
        final Process proc = new ProcessBuilder(
                     new File(System.getProperty("java.home"),"bin/java").getPath(),
                     "-cp",System.getProperty("java.class.path"),ListWatcher.class.getName(),
                     "serverPortNumber=" + port).directory(runDir.toFile()).
                                                     redirectErrorStream(true).start();
        // Copy-on-write list, because the reader thread appends while the test thread checks for
        // lines.
        final CopyOnWriteArrayList<String> outLines = new CopyOnWriteArrayList<String>();
        final Thread readerThread = new Thread(() ->
            {
                try(BufferedReader rdr = new BufferedReader(
                                          new InputStreamReader(proc.getInputStream())))
                {
                    String line;
                    // Reads until the child's output closes; a read error just ends the thread.
                    while((line=rdr.readLine()) != null)
                        outLines.add(line);
                }
                catch(IOException ex)
                {
                }
            });
        readerThread.start();
        try
        {
            // Fails with the collected output if READY never appears, so the child's messages show
            // why.
            assertTrue(waitForLine(outLines,"READY",proc),"viewer window not shown: " + outLines);
            server.sendMessage(TestMessages.eventMsg("7001"));
            assertTrue(waitForLine(outLines,"LISTED ci7001",proc),
                                             "event not listed by viewer: " + outLines);
        }
        finally
        {
            // The child is destroyed and awaited first, since ListWatcher never exits on its own.
            proc.destroy();
            proc.waitFor();
            server.stop();
            deleteTree(runDir);
        }
    }

    /** Waits up to 60 seconds for the line (while the process runs). */
    private static boolean waitForLine(CopyOnWriteArrayList<String> outLines, String lineStr,
                                                    Process proc) throws InterruptedException
    {
        // At most 600 checks, 100 ms apart (60 seconds), stopping early once the child has exited;
        // the final check still sees a line printed before the exit.
        for(int i=0; i<600 && proc.isAlive() && !outLines.contains(lineStr); ++i)
            Thread.sleep(100);
        return outLines.contains(lineStr);
    }

    private static void copyTree(Path fromDir, Path toDir) throws IOException
    {
        try(Stream<Path> paths = Files.walk(fromDir))
        {
            // Files.walk yields each directory before its contents, so copying a directory creates
            // it before the files inside are copied into it.
            for(Path p : (Iterable<Path>)paths::iterator)
            {
                Files.copy(p,toDir.resolve(fromDir.relativize(p).toString()),
                                                StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException
    {
        if(!Files.exists(dir))
            return;
        try(Stream<Path> paths = Files.walk(dir))
        {
            // Reverse order puts every entry before its parent directory, so each directory is
            // already empty when it is deleted; failed deletions are ignored.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }


    /**
     * Runs the viewer (QWEventViewer.main) and then prints "READY" once its
     * event list is shown and "LISTED key" for each event key that appears
     * in the list.
     */
    public static class ListWatcher
    {
        public static void main(String [] args) throws Exception
        {
            // The viewer's main runs on this thread, and the polling below starts only after it
            // returns.
            QWEventViewer.main(args);
            final Set<String> listedKeys = new HashSet<String>();
            // A one-element array lets the lambda keep the list it finds; it is only touched on
            // the Swing thread.
            final JList [] listArr = new JList[1];
            while(true)
            {
                // Every 200 ms the checks run on the Swing event thread through invokeAndWait; the
                // loop has no exit, so the process ends only when destroyed.
                SwingUtilities.invokeAndWait(() ->
                    {
                        if(listArr[0] == null)
                        {
                            for(Frame frameObj : Frame.getFrames())
                            {
                                // The first showing frame that contains a JList supplies the list,
                                // and READY is printed only that once.
                                if(frameObj.isShowing() && listArr[0] == null &&
                                                   (listArr[0]=findList(frameObj)) != null)
                                {
                                    System.out.println("READY");
                                }
                            }
                        }
                        if(listArr[0] != null)
                        {
                            final ListModel modelObj = listArr[0].getModel();
                            for(int i=0; i<modelObj.getSize(); ++i)
                            {
                                final String keyStr = ((QWEventMsgRecord)
                                                modelObj.getElementAt(i)).getEventIDKey();
                                // The set makes each key print once, however many polls see it.
                                if(listedKeys.add(keyStr))
                                    System.out.println("LISTED " + keyStr);
                            }
                        }
                    });
                Thread.sleep(200);
            }
        }

        /**
         * Depth-first search of the component tree that returns the first JList found, or null if
         * there is none.
         */
        private static JList findList(Component compObj)
        {
            if(compObj instanceof JList)
                return (JList)compObj;
            if(compObj instanceof Container)
            {
                JList listObj;
                for(Component childObj : ((Container)compObj).getComponents())
                {
                    if((listObj=findList(childObj)) != null)
                        return listObj;
                }
            }
            return null;
        }
    }
}
