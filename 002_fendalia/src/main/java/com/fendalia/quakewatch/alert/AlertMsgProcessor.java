package com.fendalia.quakewatch.alert;

import com.fendalia.quakewatch.message.QWDelEventMsgRecord;
import com.fendalia.quakewatch.message.QWDelProductMsgRecord;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.message.QWMsgObjsListener;
import com.fendalia.quakewatch.message.QWProductMsgRecord;
import com.fendalia.util.LogFile;
import com.fendalia.util.ModIterator;
import com.fendalia.util.UtilFns;

import java.util.List;

/**
 * Class AlertMsgProcessor checks received QuakeWatch messages and determines
 * if an alert should be generated to notify the user that a new event has
 * occurred.
 */
public class AlertMsgProcessor implements QWMsgObjsListener
{
  private final LogFile logObj;
  private final List alertRecipientsListObj;

  public AlertMsgProcessor(LogFile logObj, List alertRecipientsListObj)
  {
    this.logObj = logObj;
    this.alertRecipientsListObj = alertRecipientsListObj;
  }

  public void newProductMsgRecord(QWProductMsgRecord prodRecObj,
                                  QWEventMsgRecord evtRecObj)
  {
      //method not used
  }

  public void newDelProductMsgRecord(QWDelProductMsgRecord delProductRecObj,
                                     QWEventMsgRecord evtRecObj)
  {
      //method not used
  }

  /**
   * For each enabled recipient: if triggered and not yet alarmed, a new alert is sent, or an
   * update when the recipient was alarming on the superseded event. If triggered and already
   * alarmed, an update is sent. If no longer triggered but still alarmed, an update is also sent.
   * Otherwise only a debug line is logged.
   */
  public void newEventMsgRecord(QWEventMsgRecord eventRecObj)
  {
    // Any exception ends processing of the remaining recipients for this record; it is logged and
    // not passed to the caller.
    try
    {
      if(eventRecObj.getMagnitudeObj() == null)
      {
        logObj.debug2("AlertMsgProcessor - Received event has no magnitude:  " +
                      eventRecObj.getEventIDKey() + "  " + eventRecObj.toString().trim());
      }
      else
      {
        logObj.debug2("AlertMsgProcessor - Received event:  " +
                      eventRecObj.getEventIDKey() + "  " + eventRecObj.toString().trim());
      }

        //get list of recipient receiving alarm for event-record (if any):
      final List alarmRecipListObj =
               AlertRecipient.getEventRecAlarmRecipList(eventRecObj);
        //get superseded record, if replace-event message:
      final QWEventMsgRecord supersededRecordObj =
                                        eventRecObj.getSupersededRecordObj();
        //get list of recipients receiving alarm for superseded
        // event-record (if any) (will be null if non-replace-event message):
      final List supersededAlarmRecipListObj = (supersededRecordObj!=null) ?
                  AlertRecipient.getEventRecAlarmRecipList(supersededRecordObj) :
                                                                      null;
      AlertRecipient recipObj;
      boolean alertSetFlag,supersededAlarmSetFlag;

        //get iterator for recipients list:
      final ModIterator iterObj = new ModIterator(alertRecipientsListObj);
        //if at least one entry in list then do until no additional entries:
      if(iterObj.hasNext())
      {
        // The loop body runs only after hasNext() is checked above, so an empty list goes to the
        // log-only branch.
        do
        {     //get next entry as "AlertRecipient":
          recipObj = (AlertRecipient)iterObj.next();
          if(recipObj != null && recipObj.isSendEnabled())
          {  //recipient object not null and send-enabled
               //check if recipient currently receiving alarm for event rec:
            alertSetFlag = (alarmRecipListObj != null &&
                                          alarmRecipListObj.contains(recipObj));
            // When the trigger no longer holds, the recipient is not removed from the event's
            // alarm list here; only an update is sent.
            if(recipObj.checkAlarmEventRec(eventRecObj))
            {  //new or updated message event record triggers alert
              // The recipient is added to the event's alarm list before sending, so it stays
              // recorded as alarmed even if the send throws.
              if(!alertSetFlag)
              {  //cleared (no trigger) alert for this record
                   //add trigger event for recipient:
                recipObj.addToEventRecAlarmRecipList(eventRecObj);
                     //check if recipient currently receiving alarm for
                     // superseded event:
                supersededAlarmSetFlag = (supersededAlarmRecipListObj != null &&
                           supersededAlarmRecipListObj.contains(recipObj));
                // A replace-event message for an event this recipient was already alarming on is
                // reported as an update, not as a new event.
                if(!supersededAlarmSetFlag)
                {  //superseded event not receiving alarm
                     //send "new" message:
                  recipObj.sendNewAlertMessage(eventRecObj);
                }
                else
                {  //superseded event receiving alarm
                     //send update message:
                  recipObj.sendUpdateAlertMessage(eventRecObj);
                }
              }
              else
              {  //alert not clear (still in trigger state) for event
                   //send update message:
                recipObj.sendUpdateAlertMessage(eventRecObj);
              }
            }
            else if(alertSetFlag)
            {  //no longer triggered for event record
                 //send update message:
              recipObj.sendUpdateAlertMessage(eventRecObj);
            }
            else
            {       //alert not sent; no trigger for recipient
              logObj.debug2("AlertMsgProcessor:  Event " +
                            eventRecObj.getEventIDKey() + " alert not sent, " +
                                  "no trigger for recipient:  " + recipObj);
            }
          }
          else
          {       //alert not sent; recipient not currently active
            logObj.debug2("AlertMsgProcessor:  Event " +
                          eventRecObj.getEventIDKey() + ") alert not sent, " +
                                        "recipient not enabled:  " + recipObj);
          }
        }
        while(iterObj.hasNext());       //do until no additional entries
      }
      else
      {       //alert not sent; recipient list is empty
        logObj.debug2("AlertMsgProcessor:  Event" + eventRecObj.getEventIDKey() +
                                                ") alert not sent, recipient list empty");
      }
    }
    catch(Exception ex)
    {
      logObj.warning("Error processing event-message record:  " + ex);
      logObj.debug("  event:  " + eventRecObj);
      logObj.warning(UtilFns.getStackTraceString(ex));
    }
  }

  public void newDelEventMsgRecord(QWDelEventMsgRecord delEventRecObj,
                                   QWEventMsgRecord evtRecObj)
  {
    // Cancels are sent only when the stored record's ID key equals the delete message's key;
    // otherwise nothing is removed.
    try
    {
        //check if event-record info available and matches target record:
      if(evtRecObj != null &&
         evtRecObj.getEventIDKey().equals(delEventRecObj.eventIDKey))
      {
           //remove and return recipients for event record one at a time:
        AlertRecipient recipObj;
        // Each pop removes one recipient from the event's alarm list, so the loop ends once the
        // list is empty; disabled recipients are removed without a cancel message.
        while((recipObj=AlertRecipient.popFirstEventRecAlarmRecip(evtRecObj)) != null)
        {  //until no more recipients for event record
          if(recipObj.isSendEnabled())
          {  //recipient object send-enabled
               //send cancel alert message:
            recipObj.sendCancelAlertMessage(evtRecObj);
          }
        }
      }
      else
      {
        logObj.debug("Unable to process delete-event message (ID=\"" +
                     delEventRecObj.eventIDKey + "\")");
      }
    }
    catch(Exception ex)
    {
      logObj.warning("Error processing delete-event-message record:  " + ex);
      logObj.debug("  del-event:  " + delEventRecObj.toString());
      logObj.warning(UtilFns.getStackTraceString(ex));
    }
  }
}
