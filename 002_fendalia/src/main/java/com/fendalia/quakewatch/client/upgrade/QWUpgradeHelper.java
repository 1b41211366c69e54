/*
 * Installs a downloaded client distribution as a program separate from the client. With no
 * arguments it writes a known test file and exits with 123; deleteTestFile and validateTestFile
 * let a caller clear that file before such a run and check its text afterwards. With two arguments
 * it sends all output to a log file, records the parent process's command line, waits up to 60
 * seconds for that process to exit, moves each file the distribution replaces into the old-version
 * directory, copies the distribution in, deletes the "upgrade" directory and starts the recorded
 * command again.
 */
package com.fendalia.quakewatch.client.upgrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Class QWUpgradeHelper is the upgrade helper run as its own program
 * ("QWUpgradeHelper.jar", in the client's directory) by the map client's
 * upgrade manager.  Run without arguments it writes its test file and
 * exits with 123 (the upgrade manager's check that the helper can be run).
 * Run as 'QWUpgradeHelper oldVersionDir distDir' (by the client, which
 * then exits) it waits for the client to exit, moves the client's files
 * that the new distribution replaces into 'oldVersionDir', copies the
 * distribution's files into the client's directory, removes the upgrade
 * directory and starts the client again with its former command line.
 * Its messages go to "QWUpgradeHelper.log".
 */
public class QWUpgradeHelper
{
  /** Directory the distribution is downloaded into. */
  public static final File upgradeDirObj = new File("upgrade");
  /** Exit code of a test run. */
  public static final int TEST_EXIT_CODE = 123;
  /** Test file written by a test run. */
  private static final File testFileObj = new File("QWUpgradeHelper.test");
  /** Text of the test file. */
  private static final String TEST_TEXT = "QWUpgradeHelper test OK";
  /** Log file of an install run. */
  private static final String LOG_FILE_NAME = "QWUpgradeHelper.log";
  /** Longest wait for the client to exit (seconds). */
  private static final long CLIENT_EXIT_WAIT_SECS = 60;

  /**
   * Deletes the test file (if present).
   * @return true if the test file is not present afterwards.
   */
  public static boolean deleteTestFile()
  {
    // True when the file was already absent or the delete succeeded.
    return !testFileObj.exists() || testFileObj.delete();
  }

  /**
   * Checks the test file written by a test run.
   * @return true if the test file is correct; false if it is missing or
   * wrong.
   */
  public static boolean validateTestFile()
  {
    try
    {
      // Read with the default charset and trimmed, so a trailing line end still matches.
      final String str = new String(Files.readAllBytes(testFileObj.toPath()));
      return TEST_TEXT.equals(str.trim());
    }
    catch(IOException ex)
    {
      // A missing or unreadable file counts as a failed test.
      return false;
    }
  }

  /**
   * Installs the distribution in the current directory:  each file of the
   * distribution directory replaces the file of the same path here, whose
   * old version is moved to the same path under the old-version directory.
   * @param oldVersionDir the directory for the old version's files.
   * @param distDir the directory of the new distribution.
   * @throws IOException if a file could not be moved or copied.
   */
  private static void installDistribution(File oldVersionDir, File distDir)
                                                              throws IOException
  {
    final Path distPath = distDir.toPath();
    // Every target path is relative to the working directory, so the install only lands in the
    // client's directory when run from there.
    final Path curPath = new File(".").toPath();
    final Path oldPath = oldVersionDir.toPath();
    final List<Path> fileList = new ArrayList<Path>();
    // All paths are collected before anything moves, and the walk's stream is closed. Only regular
    // files are kept; their directories are created as needed below.
    try(Stream<Path> streamObj = Files.walk(distPath))
    {
      streamObj.filter(Files::isRegularFile).forEach(fileList::add);
    }
    for(Path fromPath : fileList)
    {
      final Path relPath = distPath.relativize(fromPath);
      final Path toPath = curPath.resolve(relPath);
      // For example, distDir/lib/a.jar has the relative path lib/a.jar, so an existing ./lib/a.jar
      // is moved to oldVersionDir/lib/a.jar and the new file is then copied to ./lib/a.jar.
      if(Files.exists(toPath))
      {  //move old version of file to 'old version' directory
        final Path savePath = oldPath.resolve(relPath);
        Files.createDirectories(savePath.getParent());
        Files.move(toPath,savePath,StandardCopyOption.REPLACE_EXISTING);
      }
      else if(toPath.getParent() != null)
        Files.createDirectories(toPath.getParent());
      // Any IOException stops the loop and reaches main, which logs it and exits with 1; files
      // already handled stay where they were put.
      Files.copy(fromPath,toPath,StandardCopyOption.REPLACE_EXISTING);
      System.out.println("Installed " + relPath);
    }
  }

  /**
   * Deletes a file or a directory with its contents.
   * @param fileObj the file or directory.
   */
  private static void deleteFiles(File fileObj)
  {
    // listFiles returns null for a plain file or a missing path, so recursion stops there; failed
    // deletes are ignored.
    final File[] filesArr = fileObj.listFiles();
    if(filesArr != null)
    {
      for(File subObj : filesArr)
        deleteFiles(subObj);
    }
    fileObj.delete();
  }

  /**
   * Runs the helper.
   * @param args none for a test run; 'oldVersionDir distDir' to install.
   */
  public static void main(String [] args)
  {
    if(args.length == 0)
    {     //test run
      try
      {
        final FileWriter wtrObj = new FileWriter(testFileObj);
        wtrObj.write(TEST_TEXT);
        wtrObj.close();
      }
      catch(IOException ex)
      {
        System.err.println("Unable to write test file:  " + ex);
        System.exit(1);
      }
      // The test file is written first, so an exit code of 123 together with a valid test file
      // shows the helper really ran.
      System.exit(TEST_EXIT_CODE);
    }
    if(args.length != 2)
    {
      System.err.println("Usage:  java -jar QWUpgradeHelper.jar [oldVersionDir distDir]");
      System.exit(1);
    }
    try
    {     //the client discards this program's output; log to a file
      // Appends to the log and flushes on each line, so messages survive the exit calls below; if
      // the log can't be opened, output stays on the original streams.
      final PrintStream logStm = new PrintStream(new FileOutputStream(
                                                         LOG_FILE_NAME,true),true);
      System.setOut(logStm);
      System.setErr(logStm);
    }
    catch(IOException ex)
    {
    }
    System.out.println(new Date() + ":  QWUpgradeHelper " +
                                                        args[0] + " " + args[1]);
    try
    {
      //the client started this program; note its command line, wait for it to exit:
      final Optional<ProcessHandle> clientObj = ProcessHandle.current().parent();
      // Stays empty when there is no parent process or its command is not known, and then the
      // client is not restarted.
      final List<String> clientCmdList = new ArrayList<String>();
      if(clientObj.isPresent())
      {
        final ProcessHandle.Info infoObj = clientObj.get().info();
        if(infoObj.command().isPresent())
        {
          clientCmdList.add(infoObj.command().get());
          if(infoObj.arguments().isPresent())
          {
            for(String argStr : infoObj.arguments().get())
              clientCmdList.add(argStr);
          }
        }
        System.out.println("Waiting for the client to exit");
        // After 60 seconds this throws a TimeoutException, which skips the install and exits with
        // 1.
        clientObj.get().onExit().get(CLIENT_EXIT_WAIT_SECS,TimeUnit.SECONDS);
      }
      installDistribution(new File(args[0]),new File(args[1]));
      // Deleted relative to the working directory, after the distribution has been copied out.
      deleteFiles(upgradeDirObj);
      System.out.println("Upgrade installed; old files are in \"" + args[0] + "\"");
      if(clientCmdList.isEmpty())
        System.out.println("Client command line not known; start the client by hand");
      else
      {     //restart the client
        System.out.println("Starting the client:  " + clientCmdList);
        // The restarted client's output is discarded, and the helper exits without waiting for it.
        new ProcessBuilder(clientCmdList).redirectErrorStream(true).
                         redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      }
      System.exit(0);
    }
    catch(Exception ex)
    {
      System.out.println("Unable to install upgrade:  " + ex);
      System.exit(1);
    }
  }
}
