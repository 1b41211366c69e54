package com.fendalia.quakewatch.alertemail;

import com.fendalia.quakewatch.alert.AlertMsgDateFormatterInterface;
import com.fendalia.quakewatch.alert.AlertSenderInterface;
import com.fendalia.quakewatch.util.JavaMailUtil;
import com.fendalia.util.gis.LocationPlacesInterface;

/**
 * Interface AlertEmailSenderInterface indicates that a class provides
 * methods for sending alert email messages.
 */
public interface AlertEmailSenderInterface extends AlertSenderInterface
{
  /**
   * Returns the object used to format message date/time values.
   * @return An <code>AlertMsgDateFormatterInterface</code> object.
   */
  AlertMsgDateFormatterInterface getAlertMsgDateFormatter();

  /**
   * Returns the object for looking up "what place is nearest",
   * or null if not used.
   * @return The <code>LocationPlacesInterface</code> object (may be null).
   */
  LocationPlacesInterface getLocationPlaces();

  /**
   * Returns the <code>JavaMailUtil</code> object being used for sending
   * email messages.
   * @return The <code>JavaMailUtil</code> object.
   */
  JavaMailUtil getJavaMailUtilObj();

  /**
   * Returns the text for this program's revision.
   * @return The text for this program's revision.
   */
  String getProgramRevisionText();

  /**
   * Checks if this alert sender is in "test mode".
   * @return true if in "test mode", false if not.
   */
  boolean isTestMode();

  /**
   * Sends the given alert-email-message object to the given recipient.
   * @param recipObj the recipient to send the email message to.
   * @param emailMsgObj the AlertEmailMessageInterface object to send.
   * @return true if message sent successfully; false if not.
   */
  boolean sendEmailMessage(AlertEmailRecipientInterface recipObj,
                                              AlertEmailMessageInterface emailMsgObj);
}
