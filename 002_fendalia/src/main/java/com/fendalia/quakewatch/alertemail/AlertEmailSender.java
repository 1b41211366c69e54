package com.fendalia.quakewatch.alertemail;

import com.fendalia.quakewatch.alert.AlertMsgDateFormatterInterface;
import com.fendalia.quakewatch.alert.AlertRecipient;
import com.fendalia.quakewatch.util.JavaMailUtil;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gis.LocationPlacesInterface;
import com.fendalia.util.queue.NotifyEventQueue;

import java.util.TimeZone;

/**
 * Class AlertEmailSender handles the properties and methods needed to
 * send alert-email messages to recipients.
 */
public class AlertEmailSender implements AlertEmailSenderInterface
{
                              //object used to synchronize send-email actions:
  protected final Object sendEmailMsgSyncObj = new Object();

                              //last send-email recipient object:
  protected AlertEmailRecipientInterface lastSendMsgRecipObj = null;

                              //true if last send email was successful:
  protected boolean lastSendSuccessfulFlag = true;

                              //current number of milliseconds to
                              // wait before retry:
  protected int sendMsgRetryWaitMs = 0;

                              //JavaMailUtil object used for sending email:
  protected final JavaMailUtil javaMailUtilObj;

                              //synchronization object for time-zone objects:
  private final Object localTimeZoneSyncObj = new Object();
                              //local time zone used for date-string
                              // generation; null if being updated:
  private TimeZone localTimeZone = null;

                              //maximum milliseconds to wait before retry:
  protected final int MAX_RESEND_WAITMS = 32000;

                              //settings properties for this program:
  protected final CfgProperties settingsProps;

                              //text for this program's revision:
  protected String programRevisionText = null;

                              //object used to format date values:
  protected final AlertMsgDateFormatterInterface alertMsgDateFormat;

                              //object for looking up "what place is nearest",
                              // or null if not used:
  protected final LocationPlacesInterface locationPlacesObj;

                              //true if alert sender is in "test" mode:
  protected final boolean alertSenderTestModeFlag;

                              //group name for email properties:
  protected final String emailPropsGroupStr;

                              //"From" real-name for messages:
  public final CfgPropItem emailFromNameProp;
                              //"From" email-address for messages:
  public final CfgPropItem emailFromAddressProp;
                              //address of SMTP server for sending:
  public final CfgPropItem smtpServerAddressProp;
                              //max. number of send-mail retries:
  public final CfgPropItem maxSendMailRetriesProp;
                              //local time zone for message times:
  public final CfgPropItem localTimeZoneProp;
                              //flag set true to use GMT for
                              // short date-format messages:
  public final CfgPropItem useGMTShortFlagProp;
                              //flag set true to not check SMTP email server:
  public final CfgPropItem dontCheckSMTPFlagProp;

  /**
   * Creates the email-sending settings.
   * @param settingsProps the settings properties for this program.
   * @param programRevisionText the text for this program's revision.
   * @param alertMsgDateFormat object to use to format message date/time
   * values.
   * @param locationPlacesObj an object for looking up "what place is
   * nearest", or null if not used.
   * @param alertSenderTestModeFlag true if alert sender is in "test" mode;
   * false if not.
   * @param emailPropsGroupStr the group name for email properties.
   */
  public AlertEmailSender(CfgProperties settingsProps,String programRevisionText,
               AlertMsgDateFormatterInterface alertMsgDateFormat,
               LocationPlacesInterface locationPlacesObj,
               boolean alertSenderTestModeFlag,String emailPropsGroupStr)
  {
    this.settingsProps = settingsProps;
    this.programRevisionText = programRevisionText;
    this.alertMsgDateFormat = alertMsgDateFormat;
    this.locationPlacesObj = locationPlacesObj;
    this.alertSenderTestModeFlag = alertSenderTestModeFlag;
    this.emailPropsGroupStr = emailPropsGroupStr;
                              //add general email configuration propeties:
    emailFromNameProp = settingsProps.add("emailFromName",
               "",null,"'From' real-name for messages").setGroupSelObj(emailPropsGroupStr);
    emailFromAddressProp = settingsProps.add("emailFromAddress",
               "",null,"'From' email-address for messages").setGroupSelObj(emailPropsGroupStr);
    smtpServerAddressProp = settingsProps.add("smtpServerAddress",
               "",null,"Address of SMTP server for sending").setGroupSelObj(emailPropsGroupStr);
    // The recipient's transmit loop makes one more attempt than this value, so the default of 10
    // allows 11.
    maxSendMailRetriesProp = settingsProps.add("maxSendMailRetries",
               new Integer(10),null,"Maximum number of send-mail retries").
                                                setGroupSelObj(emailPropsGroupStr);
    // Defaults to the short, standard-time name of the JVM's default zone.
    localTimeZoneProp = settingsProps.add("localTimeZone",
               TimeZone.getDefault().getDisplayName(false,TimeZone.SHORT),
                 null,"Local time zone for messages").setValidator(
               UtilFns.timeZoneValidator).
                                   setGroupSelObj(emailPropsGroupStr);
    // These properties must exist before the JavaMailUtil object, which is given the SMTP
    // property. They must also exist before updateLocalTimeZone(true) below, which reads both
    // time-zone properties. The listeners are added after that first update.
    useGMTShortFlagProp = settingsProps.add("useGMTShortFlag",Boolean.FALSE,
               null,"Use GMT for date/times in short messages").
                                                setGroupSelObj(emailPropsGroupStr);
                              //setup the JavaMailUtil object:
    (javaMailUtilObj=new JavaMailUtil(settingsProps,      //create JavaMailUtil object
                       smtpServerAddressProp,null)).setXMailerHeaderString(programRevisionText);
                              //add special settings property for
                              // checking SMTP server:
    dontCheckSMTPFlagProp = settingsProps.add(
                      "dontCheckSMTPFlag",Boolean.FALSE,
                                             null,"Don't check SMTP email server");
                              //init local-time-zone:
    updateLocalTimeZone(true);
                              //listener to update local-time-zone:
    localTimeZoneProp.addDataChangedListener(new DataChangedListener()
    {
      public void dataChanged(Object sourceObj)
      {
        // Clears the cached zone so the next getLocalTimeZone() call rebuilds it from the new
        // text.
        updateLocalTimeZone(false);
      }
    });
                              //listener to update short-date timezone:
    useGMTShortFlagProp.addDataChangedListener(new DataChangedListener()
    {
      public void dataChanged(Object sourceObj)
      {
        updateShortDateFmtZone();
      }
    });
  }

  /**
   * Checks if this sender is ready (the from-email address and
   * SMTP-mail server settings are setup).
   * @return true if setup is ready; false if not.
   */
  public final boolean areEmailPropsReady()
  {
    // Both values are checked after trimming, so settings made only of whitespace count as
    // missing.
    return(emailFromAddressProp.stringValue().trim().length() > 0 &&
                                   smtpServerAddressProp.stringValue().trim().length() > 0);
  }

  /**
   * Returns the object used to format message date/time values.
   * @return An <code>AlertMsgDateFormatterInterface</code> object.
   */
  public AlertMsgDateFormatterInterface getAlertMsgDateFormatter()
  {
    return alertMsgDateFormat;
  }

  /**
   * Returns a one-line displayable text string for this object.
   * @return The displayable string.
   */
  public String getDisplayStr()
  {
    // Quotes and a trailing space are added only when a name is set. The result is "\"Name\"
    // <addr>" with a name, or just "<addr>" without one.
    String nameStr = emailFromNameProp.stringValue();
    if(nameStr.length() > 0)        //if name then enclose in double quotes
      nameStr = "\"" + nameStr + "\" ";
    return nameStr + "<" + emailFromAddressProp.stringValue() + ">";
  }

  /**
   * Gets the group name for email properties.
   * @return The group name for email properties.
   */
  public String getEmailPropsGroup()
  {
    return emailPropsGroupStr;
  }

  /**
   * Returns the <code>JavaMailUtil</code> object being used for sending
   * email messages.
   * @return The <code>JavaMailUtil</code> object.
   */
  public JavaMailUtil getJavaMailUtilObj()
  {
    return javaMailUtilObj;                //return JavaMailUtil object
  }

  /**
   * Returns the local time zone used for email message-date generation.
   * @return The local time zone.
   */
  public TimeZone getLocalTimeZone()
  {
    synchronized(localTimeZoneSyncObj)
    {  //only allow one thread at a time
      // Null means the zone was never built or was cleared by updateLocalTimeZone().
      // TimeZone.getTimeZone() returns GMT for an ID it does not recognise.
      if(localTimeZone == null)
      {  //time-zone string not assigned yet
               //create zone with current zone-code text setting:
        localTimeZone = TimeZone.getTimeZone(localTimeZoneProp.stringValue());
      }
      return localTimeZone;          //return zone object
    }
  }

  /**
   * Returns the object for looking up "what place is nearest",
   * or null if not used.
   * @return The <code>LocationPlacesInterface</code> object (may be null).
   */
  public LocationPlacesInterface getLocationPlaces()
  {
    return locationPlacesObj;
  }

  /**
   * Returns the maximum number of attempts for sending a message.
   * @return The maximum number of attempts for sending a message.
   */
  public int getMaxSendMessageRetries()
  {
    // Values of zero or less make the recipient's transmit loop retry without limit.
    return maxSendMailRetriesProp.intValue();
  }

  /**
   * Returns the text for this program's revision.
   * @return The text for this program's revision.
   */
  public String getProgramRevisionText()
  {
    return programRevisionText;
  }

  /**
   * Checks if this alert sender is in "test mode".
   * @return true if in "test mode", false if not.
   */
  public boolean isTestMode()
  {
    return alertSenderTestModeFlag;
  }
  
  /**
   * Sends an alert message to the given recipient.
   * @param recipObj the recipient to send the message to (an
   * <code>AlertEmailRecipientInterface</code> object).
   * @param alertMsgObj the alert-message object to send (an
   * <code>AlertEmailMessageInterface</code> object).
   * @return true if message sent successfully; false if not.
   */
  public boolean sendMessage(AlertRecipient recipObj,Object alertMsgObj)
  {
    // A null argument or one of another type fails here; a warning is logged and false is
    // returned.
    if(recipObj instanceof AlertEmailRecipientInterface &&
                                alertMsgObj instanceof AlertEmailMessageInterface)
      return sendEmailMessage((AlertEmailRecipientInterface)recipObj,    //send email
                                           (AlertEmailMessageInterface)alertMsgObj);
    LogFile.getGlobalLogObj(false).         //get global log file object
                                warning("Unable to transmit invalid message");
    return false;
  }
  
  /**
   * Sends the given alert-email-message object to the given recipient.
   * @param recipObj the recipient to send the email message to.
   * @param emailMsgObj the AlertEmailMessageInterface object to send.
   * @return true if message sent successfully; false if not.
   */
  public boolean sendEmailMessage(AlertEmailRecipientInterface recipObj,
                                              AlertEmailMessageInterface emailMsgObj)
  {
    // One lock covers every recipient that shares this sender. The retry wait below runs while
    // holding it, so other recipients' sends block for the whole wait.
    synchronized(sendEmailMsgSyncObj)        //only allow one thread at a time
    {
      final LogFile logObj = LogFile.getGlobalLogObj(false);
      try
      {
        // The backoff state is shared by all recipients, so a failure for one recipient delays the
        // next send to any recipient.
        if(!lastSendSuccessfulFlag)
        {  //last send was unsuccessful
          // After a failure, the next send to the same recipient waits 1000 ms. For a different
          // recipient the wait stays 0, and the else branch sends at once and sets 500 ms as the
          // next base. Repeated failures double the wait: 1000, 2000, 4000, 8000, 16000, then
          // 32000 each time.
          if(sendMsgRetryWaitMs <= 0)
          {  //waiting time not assigned yet
            if(lastSendMsgRecipObj == recipObj)   //if recipient is same
              sendMsgRetryWaitMs = 1000;     //set initial waiting time
          }
          else      //previous waiting time applies
            sendMsgRetryWaitMs *= 2;     //double the last waiting time
          if(sendMsgRetryWaitMs > MAX_RESEND_WAITMS)
            sendMsgRetryWaitMs = MAX_RESEND_WAITMS;     //use max. waiting time
          if(sendMsgRetryWaitMs > 0)
          {     //have waiting time to use
            logObj.debug2("sendEmailMessage:  Waiting "+sendMsgRetryWaitMs+
                                  " ms before next send-mail attempt");
            final NotifyEventQueue queueObj =        //get message queue for recipient
                                         recipObj.getAlertMessageQueue();
            // waitForNotify() can return early on a notify, so the remaining time is recomputed
            // from the start mark until the full wait has passed. If the queue thread is stopped,
            // the wait ends and false is returned.
            final long markTimeVal = System.currentTimeMillis();    //save "now" time
            int waitMsVal = sendMsgRetryWaitMs;
            do
            {     //repeat until done waiting
              queueObj.waitForNotify(waitMsVal); //wait for notify event
              if(!queueObj.isRunning())   //if thread stopped then abort wait
                return false;      //do recipient cleanup exit
            }
            while((waitMsVal=sendMsgRetryWaitMs-      //calc. remaining wait time
                    (int)(System.currentTimeMillis()-markTimeVal)) > 0);
          }
          else
          {     //don't have waiting time to use
            sendMsgRetryWaitMs = 500;    //set very brief waiting time
                         //make sure thread is still running:
            if(!recipObj.getAlertMessageQueue().isRunning())
            {  //thread stopped; do recipient cleanup exit
              return false;
            }
          }
        }
        else
        {     //last send was successful
          // Success resets the backoff, so the next failure starts again from 1000 or 500 ms.
          sendMsgRetryWaitMs = 0;        //clear saved waiting time
                         //make sure thread is still running:
          if(!recipObj.getAlertMessageQueue().isRunning())
          {  //thread stopped; do recipient cleanup exit
            return false;
          }
        }
        // Saved before sending, so the next call can tell whether it is retrying the same
        // recipient.
        lastSendMsgRecipObj = recipObj;          //save current recipient
                         //send message; save result flag:
        lastSendSuccessfulFlag = javaMailUtilObj.sendEmailMessage(
                                emailFromAddressProp.stringValue(),
                                    emailFromNameProp.stringValue(),
                      recipObj.getEmailAddressListStr(),
                                   emailMsgObj.getSubjectTextString(),
                                        emailMsgObj.getMessageTextString());
        // A false result leaves lastSendSuccessfulFlag false, so the next call backs off. If the
        // send throws, the flag keeps its previous value.
        if(lastSendSuccessfulFlag)   //if message send was successful
          return true;               //indicate 'OK'
        logObj.warning("Unable to transmit msg for \""+       //display warning
                         recipObj.getRecipID()+"\":  "+javaMailUtilObj.getErrorMessageString());
      }
      catch(Exception ex)
      {  //problem creating message or sending; log error message
        logObj.warning("Exception error transmitting msg for \""+recipObj.getRecipID()+
                                    "\":  "+ex);
        logObj.debug("  msg:  "+emailMsgObj);
        logObj.warning(UtilFns.getStackTraceString(ex));
      }
      return false;
    }
  }

  /**
   * Sets the text for this program's revision.
   * @param programRevisionText the text for this program's revision.
   */
  public void setProgramRevisionText(String programRevisionText)
  {
    this.programRevisionText = programRevisionText;
    // Keeps the X-Mailer header in step with the revision text.
    javaMailUtilObj.setXMailerHeaderString(programRevisionText);
  }

  /**
   * Updates the local time zone used for local-date generation.
   * @param updateShortFlag true if the short-date formatter should
   * also be updated.
   */
  public void updateLocalTimeZone(boolean updateShortFlag)
  {
    synchronized(localTimeZoneSyncObj)
    {  //only allow one thread at a time
      // Only the cached zone is cleared under the lock; the formatter update below runs outside
      // it.
      localTimeZone = null;    //clear current time zone object
    }
    alertMsgDateFormat.updateLocalTimeZone(useGMTShortFlagProp.booleanValue(),
                                                  localTimeZoneProp.stringValue(),updateShortFlag);
  }

  /**
   * Updates the time zone used for short-date-format generation.
   */
  public void updateShortDateFmtZone()
  {
    alertMsgDateFormat.updateShortDateFmtZone(useGMTShortFlagProp.booleanValue(),
                                                         localTimeZoneProp.stringValue());
  }
}
