/*
 * Launches the map client as a separate JVM process in a given directory, after two checks. First,
 * the client's main class must be loadable from this program's class loader. Second, the singleton
 * check in that directory must not report a running copy. The new process uses this JVM's java
 * executable and class path, runs with the client directory as its working directory, and has its
 * output discarded. runClient() returns null on success and an error text otherwise, so callers
 * display the text instead of catching exceptions.
 */
package com.fendalia.quakewatch.util;

import com.fendalia.util.LogFile;
import com.fendalia.util.ProgramSingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Class QWClientLauncher starts the map client program (as a separate
 * Java process, with this program's class path) in the map client's
 * directory.
 */
public class QWClientLauncher
{
    /** Main class of the map client program. */
  public static final String CLIENT_CLASS_NAME =
                                    "com.fendalia.quakewatch.client.gui.QWClient";

  private final LogFile logObj;
  private final File clientDirObj;

  /**
   * Creates a launcher for the map client in the given directory.
   * @param logObj the log object to use.
   * @param clientDirectory the directory of the map client program.
   * @throws FileNotFoundException if the directory does not exist.
   */
  public QWClientLauncher(LogFile logObj,String clientDirectory)
                                                   throws FileNotFoundException
  {
    this.logObj = logObj;
    // A null directory becomes the empty path, which is not a directory, so it fails the check
    // below.
    clientDirObj = new File((clientDirectory != null) ? clientDirectory : "");
    if(!clientDirObj.isDirectory())
    {
      throw new FileNotFoundException("Client directory \"" + clientDirectory +
                                                               "\" not found");
    }
  }

  /**
   * Starts the map client program.
   * @param displayName the name of the program, for messages.
   * @return null if the program was started; otherwise an error message
   * ("... is already running ..." if it runs in its directory).
   */
  public String runClient(String displayName)
  {
    try
    {
      // Passing false only checks that the class can be found; its static setup is not run in this
      // process.
      Class.forName(CLIENT_CLASS_NAME,false,getClass().getClassLoader());
    }
    catch(ClassNotFoundException ex)
    {
      return "Unable to start " + displayName + ":  program (" +
                                         CLIENT_CLASS_NAME + ") not installed";
    }
    //the client holds its lock file ("QWClient.lck") in its directory while it runs:
    final ProgramSingleton singletonObj = new ProgramSingleton(
                                  new File(clientDirObj,"QWClient").getPath());
    // A false result is reported as the client already running in this directory. On success the
    // hold is released at once with close(), before the new process starts.
    if(!singletonObj.initialize())
    {
      return displayName + " is already running in \"" + clientDirObj.getPath() + "\"";
    }
    singletonObj.close();
    final ProcessBuilder builderObj = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" +
                File.separator + "java","-cp",System.getProperty("java.class.path"),
                                                               CLIENT_CLASS_NAME);
    builderObj.directory(clientDirObj);
    // Standard error is merged into standard output and both are discarded, so the child never
    // blocks on a full output pipe that nobody reads.
    builderObj.redirectErrorStream(true);
    builderObj.redirectOutput(ProcessBuilder.Redirect.DISCARD);
    try
    {
      // The process is not waited for; only a failure to start it is reported.
      builderObj.start();
      logObj.info("Started " + displayName + " in \"" + clientDirObj.getPath() + "\"");
      return null;
    }
    catch(IOException ex)
    {
      return "Unable to start " + displayName + ":  " + ex;
    }
  }
}
