package com.fendalia.quakewatch.alert;

/**
 * Interface AlertSenderInterface indicates that a class sends alert
 * messages to alert recipients.
 */
public interface AlertSenderInterface
{
  /**
   * Returns the maximum number of attempts for sending a message.
   * @return The maximum number of attempts for sending a message.
   */
  int getMaxSendMessageRetries();

  /**
   * Sends an alert message to the given recipient.
   * @param recipObj the recipient to send the message to.
   * @param alertMsgObj the alert-message object to send.
   * @return true if message sent successfully; false if not.
   */
  boolean sendMessage(AlertRecipient recipObj,Object alertMsgObj);

  /**
   * Updates the local time zone used for local-date generation.
   * @param updateShortFlag true if the short-date formatter should
   * also be updated.
   */
  void updateLocalTimeZone(boolean updateShortFlag);

  /**
   * Updates the time zone used for short-date-format generation.
   */
  void updateShortDateFmtZone();

  /**
   * Returns a one-line displayable text string for this sender.
   * @return The displayable string.
   */
  String getDisplayStr();
}
