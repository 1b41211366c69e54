package com.fendalia.quakewatch.alertemail;

/**
 * Interface AlertEmailMessageInterface is an alert email message ready
 * to be sent:  its subject and its message text.
 */
public interface AlertEmailMessageInterface
{
  /**
   * Returns the subject text for the email message.
   * @return The subject text.
   */
  String getSubjectTextString();

  /**
   * Returns the message (body) text for the email message.
   * @return The message text.
   */
  String getMessageTextString();
}
