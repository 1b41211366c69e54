/*
 * Starts the client's emailer popup on its own for testing, with no full client. An optional first
 * argument sets the log level; if it is missing or cannot be read as a level, level 2 is used. The
 * global log object is created before QWClient.staticLaunchEmailer, which is given that log.
 */
package com.fendalia.quakewatch.client.utils;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.util.LogFile;

/**
 * Class RunEmailer is for test runs of the emailer popup.
 */
public class RunEmailer
{
  /**
   * Default constructor is made private so it cannot be used.
   */
  private RunEmailer()
  {
  }

  /**
   * Main function for testing purposes.
   * @param args array of command-line argument strings.
   */
  public static void main(String[] args) 
  {
    Integer levelObj;
                 //create log-file object (default message level 2):
    final LogFile logObj = LogFile.initGlobalLogObj(null,999,
                                 ((args.length > 0 &&
                                   (levelObj=LogFile.levelStringToValue(args[0])) != null) ? levelObj.intValue() :
                                                              2));

    QWClient.staticLaunchEmailer(logObj);
  }
}
