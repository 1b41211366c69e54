/*
 * Signals that an alert recipient could not be set up. When a log is given, the message is written
 * to it as a warning as soon as the exception is built.
 */
package com.fendalia.quakewatch.alertemail;

import com.fendalia.util.LogFile;

/**
 * Class RecipientSetupException is thrown when an alert recipient cannot
 * be set up.  The message is also written to the log as a warning.
 */
public class RecipientSetupException extends Exception
{
  /**
   * Creates the exception and logs its message.
   * @param msgStr the message text.
   * @param logObj the log object to write the message to, or null.
   */
  public RecipientSetupException(String msgStr,LogFile logObj)
  {
    super(msgStr);
    if(logObj != null)
      logObj.warning(msgStr);
  }
}
