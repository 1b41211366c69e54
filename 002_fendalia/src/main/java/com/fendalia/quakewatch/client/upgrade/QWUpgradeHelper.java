package com.fendalia.quakewatch.client.upgrade;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Class QWUpgradeHelper is the upgrade helper run as its own program
 * ("QWUpgradeHelper.jar") by the map client's upgrade manager.  Run without
 * arguments it writes its test file and exits with 123 (the upgrade
 * manager's check that the helper can be run).  Installing a downloaded
 * distribution ('<oldVersionDir> <distDir>') is not supported here.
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

  /**
   * Deletes the test file (if present).
   * @return true if the test file is not present afterwards.
   */
  public static boolean deleteTestFile()
  {
    return !testFileObj.exists() || testFileObj.delete();
  }

  /**
   * Checks the test file written by a test run.
   * @return true if the test file is missing or wrong (the caller treats
   * true as the error case); false if it is correct.
   */
  public static boolean validateTestFile()
  {
    try
    {
      final String str = new String(java.nio.file.Files.readAllBytes(
                                                     testFileObj.toPath()));
      return !TEST_TEXT.equals(str.trim());
    }
    catch(IOException ex)
    {
      return true;
    }
  }

  /**
   * Runs the helper.
   * @param args none for a test run.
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
      System.exit(TEST_EXIT_CODE);
    }
    System.err.println("QWUpgradeHelper:  installing an upgrade is not supported");
    System.exit(1);
  }
}
