package com.fendalia.quakewatch.alertemail;

import com.fendalia.util.queue.NotifyEventQueue;

/**
 * Interface AlertEmailRecipientInterface is a recipient of alert email
 * messages, as seen by the sender.
 */
public interface AlertEmailRecipientInterface
{
  /**
   * Returns this recipient's alert message queue.
   * @return The NotifyEventQueue object.
   */
  NotifyEventQueue getAlertMessageQueue();

  /**
   * Gets the list of email addresses as a text string.
   * @return The list of email addresses.
   */
  String getEmailAddressListStr();

  /**
   * Returns the recipient ID string for this recipient object.
   * @return The recipient ID string.
   */
  String getRecipID();
}
