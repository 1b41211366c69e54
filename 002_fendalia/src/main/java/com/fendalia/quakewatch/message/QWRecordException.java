/*
 * Unchecked exception that carries the parse-error text for a message record. The text goes
 * straight to RuntimeException, so callers read it through getMessage().
 */
package com.fendalia.quakewatch.message;

/**
 * Class QWRecordException is thrown when a QuakeWatch message record cannot
 * be parsed.  It is unchecked because it is also thrown from methods that
 * declare no exceptions (such as 'QWMsgRecord.elemToStr()').
 */
public class QWRecordException extends RuntimeException
{
  /**
   * Creates a QWRecordException object.
   * @param msgStr the error message.
   */
  public QWRecordException(String msgStr)
  {
    super(msgStr);
  }
}
