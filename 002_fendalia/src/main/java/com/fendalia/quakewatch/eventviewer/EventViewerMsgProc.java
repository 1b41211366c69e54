package com.fendalia.quakewatch.eventviewer;

import com.fendalia.quakewatch.message.QWDelEventMsgRecord;
import com.fendalia.quakewatch.message.QWDelProductMsgRecord;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.message.QWMsgObjsListener;
import com.fendalia.quakewatch.message.QWProductMsgRecord;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

/**
 * Class EventViewerMsgProc is a 'QWMsgObjsListener' callback for the
 * 'QWEventViewer' class that allows event/product messages to be
 * dispatched to the object.
 */
public class EventViewerMsgProc
                                                implements QWMsgObjsListener
{
  private final QWEventViewer parentObj;
  private final LogFile logObj;

  /**
   * Constructs this object with the specified callback interface.
   * @param parentObj the parent object.
   */
  public EventViewerMsgProc(QWEventViewer parentObj)
  {
    this.parentObj = parentObj;    //save parent object reference
    // The log object is fetched from the parent only once, when this object is constructed.
    this.logObj = parentObj.getLogFileObj();
  }

  /**
   * Method invoked when a new event-message record has been received.
   * @param eventRecObj the event-message record received.
   */
  public void newEventMsgRecord(QWEventMsgRecord eventRecObj)
  {
    // This method only logs the event. An exception thrown while reading the record is caught and
    // logged here, so it does not propagate back to the caller.
    try
    {
      if(eventRecObj.getMagnitudeValueString() == null)
      {    //event has no magnitude value
        logObj.debug("Received event has no magnitude:  " + eventRecObj);
      }
      else
        logObj.debug("Received event:  " + eventRecObj);
    }
    catch(Exception ex)
    {
      logObj.warning(
                  "Error processing event-message record:  " + ex);
      logObj.debug("  event:  " + eventRecObj);
      logObj.warning(UtilFns.getStackTraceString(ex));
    }
  }

  /**
   * Method invoked when a delete-event message has been received.
   * @param delEventRecObj the delete-event-message record received.
   * @param evtRecObj the event-message record related to this
   * delete-event record, or null if no matching event-record was
   * available.
   */
  public void newDelEventMsgRecord(QWDelEventMsgRecord delEventRecObj,
                                            QWEventMsgRecord evtRecObj)
  {
    try
    {
      // A delete with no related record, or whose related record has a different ID key, is only
      // logged. A matching delete takes no further action in this class.
      if(evtRecObj == null ||
              !evtRecObj.getEventIDKey().equals(delEventRecObj.eventIDKey))
      {    //no matching event record for the delete-event message
        logObj.debug("Unable to process delete-event message (ID=\"" +
                                      delEventRecObj.eventIDKey + "\")");
      }
    }
    catch(Exception ex)
    {  //some kind of exception error
      // The exception text and stack trace are logged as warnings, while the record itself is
      // logged only at debug level.
      logObj.warning(
               "Error processing delete-event-message record:  " + ex);
      logObj.debug("  del-event:  " + delEventRecObj.toString());
      logObj.warning(UtilFns.getStackTraceString(ex));
    }
  }

  /**
   * Method invoked when a new product message has been received.
   * @param prodRecObj the product-message record received.
   * @param evtRecObj the event-message record related to this
   * product record, or null if no matching event-record was
   * available.
   */
  public void newProductMsgRecord(QWProductMsgRecord prodRecObj,
                                              QWEventMsgRecord evtRecObj)
  {
  }

  /**
   * Method invoked when a delete-product message has been received.
   * @param delProductRecObj the delete-product-message record received.
   * @param evtRecObj the event-message record related to this
   * delete-product record, or null if no matching event-record was
   * available.
   */
  public void newDelProductMsgRecord(QWDelProductMsgRecord delProductRecObj,
                                               QWEventMsgRecord evtRecObj)
  {
  }
}
