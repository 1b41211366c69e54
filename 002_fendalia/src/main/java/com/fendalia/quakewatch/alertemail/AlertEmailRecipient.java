package com.fendalia.quakewatch.alertemail;

import com.fendalia.quakewatch.alert.AlertMessage;
import com.fendalia.quakewatch.alert.AlertRecipient;
import com.fendalia.quakewatch.alert.AlertSenderInterface;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.util.QWProgramInformationInterface;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.UtilFns;
import com.fendalia.util.queue.NotifyEventQueue;

import org.jdom.Element;

/**
 * Class AlertEmailRecipient handles a list of email-recipient properties
 * and methods to queue and send alert email messages.
 */
public class AlertEmailRecipient
                       extends AlertRecipient implements AlertEmailRecipientInterface
{
                              //count of number of alerts sent to recipient:
  protected long numberOfAlertsCount = 0;
                              //object for sending email messages:
  protected final AlertEmailSenderInterface alertEmailSenderObj;
                              //queue of email messages pending send:
  protected NotifyEventQueue alertEmailMessageQueue;

                              //list of email addresses:
  public final CfgPropItem emailAddressListProp = cfgProps.add(
                     "emailAddressList","",null,"Email address(es)").
                                                   setGroupSelObj("General");
                              //flag set true if emails are enabled:
  public final CfgPropItem emailsEnabledFlagProp = cfgProps.add(
                     "emailsEnabledFlag",Boolean.TRUE,
                     null,"Enable sending emails to this recipient").
                                                   setGroupSelObj("General");
                              //flag set true to use "long" email format:
  public final CfgPropItem longEmailFormatFlagProp = cfgProps.add(
                     "longEmailFormatFlag",Boolean.TRUE,
                     null,"Use \"long\" email message format").
                                                   setGroupSelObj("General");

  /**
   * Creates the send-email settings.
   * @param progInfoObj the program-information object for this program.
   * @param recipientElementObj the XML "Settings" element that defines
   * the session-recipient properties, or null to create an empty object
   * with default values.
   * @throws RecipientSetupException if an error occurs while creating the
   * recipients session.
   */
  public AlertEmailRecipient(QWProgramInformationInterface progInfoObj,
                                Element recipientElementObj)
                                     throws RecipientSetupException
  {
    // Passes true so that settings are loaded and the queue thread is started here. The protected
    // constructor lets a subclass pass false and call init() itself.
    this(progInfoObj,recipientElementObj,true);
  }

  /**
   * Creates the send-email settings.
   * @param progInfoObj the program-information object for this program.
   * @param recipientElementObj the XML "Settings" element that defines
   * the session-recipient properties, or null to create an empty object
   * with default values.
   * @param initFlag if true then the 'init()' method should be called.
   * @throws RecipientSetupException if an error occurs while creating the
   * recipients session.
   */
  protected AlertEmailRecipient(QWProgramInformationInterface progInfoObj,
                    Element recipientElementObj,boolean initFlag)
                                     throws RecipientSetupException
  {
    super(progInfoObj,recipientElementObj);    //call parent constructor

     //if "Global alarm" prop is apparently present then move it to end:
    if(globalAlarmEnabledFlagProp != null)
    {  //"Global alarm" prop is present
      // Field initializers have already added this class's email properties after the parent's
      // ones, so removing and re-adding the global-alarm item puts it last. If remove returns
      // null, the item was not in the list and is not added.
      if(cfgProps.remove(globalAlarmEnabledFlagProp) != null)
        cfgProps.add(globalAlarmEnabledFlagProp);    //move to end of list
    }
    // Throws RecipientSetupException when the program has no email sender, before any queue is
    // created.
    alertEmailSenderObj = getAlertEmailSender(progInfoObj);
    if(initFlag)         //if flag set then
      init(recipientElementObj);    //finish initialization
  }

  /**
   * Finishes initialization of values in this object.
   * @param recipientElementObj the XML "Settings" element that defines
   * the session-recipient properties, or null to create an empty object
   * with default values.
   * @throws RecipientSetupException if an error occurs while creating the
   * recipients session.
   */
  protected final void init(Element recipientElementObj)
                                   throws RecipientSetupException
  {
    // Settings must be loaded before the queue is built, because the queue name comes from
    // getRecipID(), which reads the name and address properties.
    loadFromElement(recipientElementObj);      //get settings
    setupMessageQueue(true);                   //setup and start msg queue
  }

  /**
   * Creates an email recipient session with default settings; the
   * message-queue thread is not started.
   * @param progInfoObj the program-information object for this program.
   * @throws RecipientSetupException if an error occurs while creating the
   * recipients session.
   */
  public AlertEmailRecipient(QWProgramInformationInterface progInfoObj)
                                               throws RecipientSetupException
  {
    super(progInfoObj);                         //call parent constructor

     //if "Global alarm" prop is apparently present then move it to end:
    if(globalAlarmEnabledFlagProp != null)
    {  //"Global alarm" prop is present
      if(cfgProps.remove(globalAlarmEnabledFlagProp) != null)
        cfgProps.add(globalAlarmEnabledFlagProp);    //move to end of list
    }
    alertEmailSenderObj = getAlertEmailSender(progInfoObj);
    // The queue exists but its thread is not started. Pushed messages stay in the queue until
    // startThread() is called on it.
    setupMessageQueue(false);
  }

  /**
   * Gets the send-alert-email object to use with this class and
   * its subclasses.
   * @param progInfoObj the program-information object for this program.
   * @return An AlertEmailSenderInterface object.
   * @throws RecipientSetupException if the send-email object cannot be
   * found.
   */
  public static AlertEmailSenderInterface getAlertEmailSender(
                         QWProgramInformationInterface progInfoObj)
                                 throws RecipientSetupException
  {
    // The interface Class is looked up on the first call and cached in a static field for later
    // calls.
    final AlertSenderInterface alertSenderObj =
      progInfoObj.getAlertSender(alertEmailSenderInterfaceClass == null ?
           (alertEmailSenderInterfaceClass = classForName(
           "com.fendalia.quakewatch.alertemail.AlertEmailSenderInterface")) :
            alertEmailSenderInterfaceClass);
    // A null sender also fails this test and leads to the exception below.
    if(alertSenderObj instanceof AlertEmailSenderInterface)    //if right one
      return((AlertEmailSenderInterface)alertSenderObj);       //return it
     //can't find it; throw message
    throw new RecipientSetupException(
                  "Unable to find 'AlertEmailSenderInterface'",
                  progInfoObj.getProgramLogFileObj());
  }

  /**
   * Creates a copy of the given session recipient settings.
   * @param sourceRecipientObj the recipient to copy.
   * @throws RecipientSetupException if an error occurs while creating the
   * recipients session.
   */
  public AlertEmailRecipient(AlertEmailRecipient sourceRecipientObj)
                                     throws RecipientSetupException
  {
    super(sourceRecipientObj);                  //call parent constructor
    // The copy shares the source's sender object but gets its own queue and thread.
    alertEmailSenderObj = sourceRecipientObj.alertEmailSenderObj;
    setupMessageQueue(true);                    //setup and start msg queue
  }

  /**
   * Gets the list of email addresses as a text string.
   * @return The list of email addresses.
   */
  public String getEmailAddressListStr()
  {
    return emailAddressListProp.stringValue();
  }

  /**
   * Creates and (optionally) starts the message-queue thread.
   * @param startThreadFlag true to start thread; false to not.
   */
  protected final void setupMessageQueue(boolean startThreadFlag)
  {
    // The queue name is fixed from the recipient ID at creation time. Later name or address
    // changes do not rename it.
    alertEmailMessageQueue = new NotifyEventQueue(
                                          getRecipID()+"AlertEmailMessageQueue")
    {  //class to handle events
      public void run()
      {     //start of event thread code
        Object queuedObj;
        try
        {
          logObj.debug2(getLogPrefixText()+
                            "Starting alert email message queue processing loop");
          // Queued objects that are not email messages are taken off the queue and dropped.
          while(!finishRunning())
          {  //loop while not end of thread
                                        //wait for an item to be added:
            if((queuedObj=waitForEvent()) instanceof
                                     AlertEmailMessageInterface)
            {     //queued object is an alert email message instance
              transmitAlertEmailMessage(               //send email
                                 (AlertEmailMessageInterface)queuedObj);
            }
          }
          logObj.debug2(getLogPrefixText()+
                            "Exiting alert email message queue processing loop");
        }
        catch(Exception ex)
        {
          // An exception reaching here ends the loop, so messages queued after it are no longer
          // sent.
          logObj.warning(getLogPrefixText()+
                              "Error processing alert-email-message queue item:  "+ex);
          logObj.warning(UtilFns.getStackTraceString(ex));
        }
      }     //end of event thread code
    };     //end of anonymous NotifyEventQueue class
    if(startThreadFlag)                   //if flag set then
      alertEmailMessageQueue.startThread();    //start the thread
  }

  /**
   * Terminates the message-queue thread.
   */
  public void terminateMsgQueueThread()
  {
    // Once the thread is stopped, a retry wait in the sender's sendEmailMessage() sees the queue
    // not running and returns false.
    alertEmailMessageQueue.stopThread();     //stop the thread
  }

  /**
   * Returns the recipient ID string for this recipient object.
   * @return The recipient ID string for this recipient object.
   */
  public String getRecipID()
  {
    String idStr;
    // A non-blank name wins. Otherwise the trimmed address list is used, cut to 40 characters plus
    // "...", so a 55-character list gives at most 43 characters. If both are blank the result is
    // empty.
    if((idStr=recipientNameProp.stringValue().trim()).length() > 0)
      return idStr;                      //return user-defined name
    if((idStr=emailAddressListProp.stringValue().trim()).length() > 40)
      return idStr.substring(0,40).trim()+"...";  //trim text if too long
    return idStr;                             //return trimmed string
  }

  /**
   * Returns text representation of this object.
   * @return The displayable session text.
   */
  public String toString()
  {
    // cnt counts the non-blank parts, so a separating space is added only when both name and
    // address show. An example result is "(disabled) \"Ops\" <list> [1 alert] (2 regions)". The
    // region part is left off when there are no regions.
    int cnt = 0;
    String nameStr,emailStr;
    if((nameStr=recipientNameProp.stringValue().trim()).length() > 0)
    {
      nameStr = "\"" + nameStr + "\"";
      ++cnt;
    }
    if((emailStr=emailAddressListProp.stringValue().trim()).length() > 0)
    {
      emailStr = "<" + emailStr + ">";
      ++cnt;
    }
    final int numRegions = getNumRegions();
    return (isSendEnabled() ? "" : "(disabled) ") + nameStr +
             (cnt >= 2 ? " " : "") + emailStr + " [" + numberOfAlertsCount +
             " alert" + (numberOfAlertsCount != 1 ? "s]" : "]") +
          ((numRegions > 0) ? (" (" + numRegions + " region" +
                                     (numRegions != 1 ? "s)" : ")")) : "");
  }

  /**
   * Checks if sending messages is enabled for this recipient.
   * @return true if sending messages is enabled; false if not.
   */
  public boolean isSendEnabled()
  {
    // A deleted recipient never counts as enabled, whatever the flag says.
    return(!recipDeletedFlag && emailsEnabledFlagProp.booleanValue());
  }

  /**
   * Returns this recipient's application message queue.
   * @return The NotifyEventQueue object.
   */
  public NotifyEventQueue getAlertMessageQueue()
  {
    return alertEmailMessageQueue;
  }

  /**
   * Sends an alert message.
   * @param recObj the event data used to create the message text.
   * @param messageType the message-type code indicating what kind of
   * message action is requested (one of the
   * AlertMessage.MSGOPTION_...TYPE values).
   */
  public void sendAlertMessage(QWEventMsgRecord recObj,int messageType)
  {
    // recObj must not be null, because this log call runs before the try block.
    logObj.debug(getLogPrefixText() +
                       AlertMessage.getMsgTypeTagStr(messageType) +
                           " alert email triggered for event:  " +
                                                recObj.getDisplayString());
    try
    {     //create email message object using event data:
      final AlertEmailMessageInterface emailMsgObj;
      // A null message means none could be built for this event and type, and it is logged and
      // dropped. A built message is queued only when the SMTP server address is non-empty;
      // otherwise it is dropped with a warning and not kept for later.
      if((emailMsgObj=createAlertEmailMessage(recObj,
                                     messageType)) != null)
      {  //message-object returned for this message type
                   //if SMTP server address setup
        if(alertEmailSenderObj.getJavaMailUtilObj().
                             smtpServerAddressProp.stringValue().length() > 0)
          pushAlertEmailMsgToQueue(emailMsgObj);     //send message
        else         //SMTP server address not setup
        {  // write warning message to log and display:
          logObj.warning(getLogPrefixText() +
                             "Unable to generate alert email; " +
                                                 "SMTP server address not setup");
        }
      }
      else
      {  //null message-object returned for this message type
        // write warning message to log and display:
        logObj.warning(getLogPrefixText() +
                   "Unable to generate alert email; network data-source " +
                           "code not supported; event:  "+recObj.getDisplayString());
      }
    }
    catch(Exception ex)
    {  // write warning message to log and display:
      logObj.warning(getLogPrefixText() +
                                 "Error generating alert email:  "+ex);
      logObj.warning(UtilFns.getStackTraceString(ex));
    }
  }

  /**
   * Enables or disables sending alert messages for this recipient.
   * If disabled then no messages will be generated for this recipient.
   * @param enabledFlag true to enable alert sending; false to disable.
   */
  public void setSendEnabled(boolean enabledFlag)
  {
    emailsEnabledFlagProp.setValue(enabledFlag);
  }

  /**
   * Creates an instance of the appropriate <code>AlertEmailMessageInterface</code>
   * subclass for sending the specified message type.
   * @param recObj the alert event record.
   * @param messageType one of the ...MESSAGE_TYPE values indicating what
   * type of message is requested.
   * @return An object that implements the <code>AlertEmailMessageInterface</code>
   * interface, or null if no message object could be created.
   */
  protected AlertEmailMessage createAlertEmailMessage(QWEventMsgRecord recObj,
                                                         int messageType)
  {
    return AlertEmailMessage.createAlertEmailMessage(
                     logObj,alertEmailSenderObj,messageType,recObj,
                                       longEmailFormatFlagProp.booleanValue());
  }

  /**
   * Pushes the given alert-email-message object to the message-queue.
   * @param emailMsgObj the AlertEmailMessageInterface object to use.
   */
  protected void pushAlertEmailMsgToQueue(
                                    AlertEmailMessageInterface emailMsgObj)
  {
    logObj.debug2(getLogPrefixText() + "Pushing msg onto queue:  " +
                                                   emailMsgObj.toString());
    // The count rises when a message is queued, not when it is delivered, so toString() includes
    // messages that later fail.
    alertEmailMessageQueue.pushEvent(emailMsgObj);        //queue message
    ++numberOfAlertsCount;                         //increment count
  }
  
  /**
   * This method runs in its own thread and handles transmitting alert
   * email messages that are queued into 'alertEmailMessageQueue'.
   * @param emailMsgObj the AlertEmailMessageInterface object to
   * transmit.
   */
  protected void transmitAlertEmailMessage(
                                    AlertEmailMessageInterface emailMsgObj)
  {
    logObj.debug2(getLogPrefixText() + "Transmitting queued msg:  " +
                                                   emailMsgObj.toString());
    try
    {
      // With a limit of N, the do-while makes up to N+1 send attempts, so the default of 10 gives
      // 11. A limit of zero or less means attempts repeat until one succeeds. The wait between
      // attempts happens inside the sender's sendEmailMessage().
      final int maxSendMessageRetries = 
                                    alertEmailSenderObj.getMaxSendMessageRetries();
      int retryCount = 0;
      do
      {
        if(alertEmailSenderObj.sendEmailMessage(this,emailMsgObj))
        { //message-send successful
          logObj.debug2(getLogPrefixText() + "Successfully transmitted msg:  " +
                                                                   emailMsgObj.toString());
          return;
        }
      }
      // After the last failure, retryCount equals the number of attempts made. For a limit of 10
      // the warning reports 11.
      while(++retryCount <= maxSendMessageRetries ||
                                        maxSendMessageRetries <= 0);    //if not max retries
        //write warning message saying "Too many failures":
      logObj.warning(getLogPrefixText() +
                                "Too many failures (" + retryCount + "), unable to send message");
      logObj.debug("  msg:  "+emailMsgObj);
    }
    catch(Exception ex)
    {  //problem creating message or sending; log error message
      logObj.warning(getLogPrefixText() +
                    "Exception error transmitting msg:  "+ex);
      logObj.debug("  msg:  "+emailMsgObj);
      logObj.warning(UtilFns.getStackTraceString(ex));
    }
  }

                              //cached class reference used by
                              // getAlertEmailSender():
  static Class alertEmailSenderInterfaceClass;

  /**
   * Converts a class name to a Class object.
   * @param className the class name.
   * @return A Class object.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException ex)
    {
      // Turns the checked exception into an Error, so the lookup can sit inside an expression in
      // getAlertEmailSender() without a throws clause.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
