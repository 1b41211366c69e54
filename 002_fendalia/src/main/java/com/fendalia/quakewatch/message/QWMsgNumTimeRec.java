package com.fendalia.quakewatch.message;

/**
 * Interface QWMsgNumTimeRec gives the message number and generation time of
 * a message record (used to ask the server for messages missed since then).
 */
public interface QWMsgNumTimeRec
{
  /**
   * Returns the message-number.
   * @return The message-number.
   */
  long getMsgNum();

  /**
   * Returns the time the message was generated.
   * @return The time the message was generated (ms since 1/1/1970).
   */
  long getTimeGenerated();
}
