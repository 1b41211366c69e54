package com.fendalia.quakewatch.message;

import com.fendalia.quakewatch.common.MsgTag;
import com.fendalia.quakewatch.util.QWConnectionMgr;
import com.fendalia.quakewatch.util.QWFilterProperties;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.FileUtils;
import com.fendalia.util.IstiDialogInterface;
import com.fendalia.util.IstiNotifyThread;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.KeyedTreeTable;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.jdom.Element;

import qdmutil.Config;
import qdmutil.EQEvent;
import qdmutil.EQEventsUtils;
import qdmutil.LogIt;

/**
 * Class QWMsgManager maintains a list of QWEventMsgRecord objects.
 */
public class QWMsgManager implements QWDataMsgProcessor
{
  private final EventListManager eventListManagerObj;
  private final CfgPropItem maxServerEventAgeDaysProp;
  private final CfgPropItem maxLoadEventAgeDaysProp;
  private final QWFilterProperties filterPropertiesObj;
  final LogFile logObj;
  private final Object eventsListSyncObj;
  private final String regionsXmlFileStr;
  private QWConnectionMgr connectionMgrObj = null;   //may get updated
  /**
   * 600000 ms is 10 minutes. A cached product older than this with no matching event is dropped by
   * delOldProductCacheMsgs().
   */
  private static final int MAX_PRODUCTCACHE_AGEMS = 600000;  //entry age limit (ms)
  private final FilteredEventRecordTable filteredEventRecordTable =
                                                new FilteredEventRecordTable();

  //vector of the valid EQEvent "Product" type code strings:
  private static final Vector productTypeStrsVec =
                                   new Vector(Arrays.asList(MsgTag.productTypeStrsArr));

  private Date storageMinDateObj = null;          //may get updated
  private Vector msgObjsListenerListObj = new Vector();    //QWMsgObjsListener objs
  private QWMsgObjsListener msgObjsListenerObj = null;
  //load-events max age ms (7 days):
  private long maxLdEvtAgeMsTracker = 604800000L;

  //last received data message (used to prevent duplicates from being added)
  private String dataMessageStringTracker = "";
  /**
   * Trump record from the latest "Trump" Event. It is kept across loop passes and across data
   * messages until the next non-delete event record is processed.
   */
  private QWTrumpMsgRecord trumpRecObj = null;

  //obj for Thread to perform event checks:
  private EventsCheckThread eventsCheckThreadObj = null;

  private String regionsLoadErrorString = null;  //error message if regions load failed
  /**
   * Products that arrived before their event, keyed by event ID. One key can hold several
   * products, one per type.
   */
  private final KeyedTreeTable productCacheTableObj =   //product-msg cache
                                          new KeyedTreeTable(true);
  /**
   * When false, every product-cache method returns at once, so orphan products are dropped rather
   * than cached.
   */
  private boolean useProductCacheFlag = true;

  /**
   * Events that failed the filter, storage or QDM-merge checks. They are kept so that a later
   * filter change or a deleted higher-priority duplicate can bring them back into the main list.
   */
  private class FilteredEventRecordTable extends FifoHashtable
                                         implements EventAdderInterface
  {
    public void addEventToList(QWEventMsgRecord recObj)        //interface method
    {
      // Keyed by event ID, so a second record with the same ID replaces the first.
      putSortByValue(recObj.getEventIDKey(),recObj,true);
    }
  }

  /**
   * Builds the manager around the shared events list and installs listeners on the two age
   * properties and the filter properties. A failed load of the regions file does not throw. It
   * leaves a message for getRegionsLoadErrorString() instead.
   */
  public QWMsgManager(EventListManager eventListManagerObj,
              CfgPropItem maxServerEventAgeDaysProp,
              CfgPropItem maxLoadEventAgeDaysProp,
              QWFilterProperties filterPropertiesObj,String regionsFileDirStr,
              LogFile logFileObj)
  {
    this.eventListManagerObj = eventListManagerObj;
    this.filterPropertiesObj = filterPropertiesObj;
    eventsListSyncObj = eventListManagerObj.getEventsListSyncObj();
    // A fallback log object is created so that logObj is never null in the rest of the class.
    logObj = (logFileObj != null) ? logFileObj : new LogFile(null,999,999);
    this.maxLoadEventAgeDaysProp = maxLoadEventAgeDaysProp;
    //convert days to milliseconds:
    maxLdEvtAgeMsTracker = (long)(this.maxLoadEventAgeDaysProp.doubleValue() *
                                                8.64E07);
    // The initial tracker value is the load age converted at construction, e.g. 7 days * 86400000
    // = 604800000 ms.
    this.maxLoadEventAgeDaysProp.addDataChangedListener(
        new DataChangedListener()
        {
          public void dataChanged(Object sourceObj)
          {
            final long newLoadAgeVal;
            // This also pushes the clipped server age to the connection manager. The stored events
            // are re-filtered only when the load age shrinks. A larger value leaves the tracker
            // and the lists as they are.
            if((newLoadAgeVal=setupMaxServerEventAgeMs()) < maxLdEvtAgeMsTracker)
            {
              maxLdEvtAgeMsTracker = newLoadAgeVal;
              applyStorageAndFilterParams();
            }
          }
        }
    );
    this.maxServerEventAgeDaysProp = maxServerEventAgeDaysProp;
    this.maxServerEventAgeDaysProp.addDataChangedListener(
        new DataChangedListener()
        {
          public void dataChanged(Object sourceObj)
          {
            // Only the connection manager's value changes here. The local lists are not
            // re-filtered.
            setupMaxServerEventAgeMs();
          }
        }
    );
    if(filterPropertiesObj != null)
    {  //if a filter-properties object is available then install listener
      // Any filter change re-filters both lists on a background thread; see
      // applyStorageAndFilterParams().
      filterPropertiesObj.addDataChangedListener(new DataChangedListener()
        {
          public void dataChanged(Object sourceObj)
          {  //filter settings changed; re-applying filter
            applyStorageAndFilterParams();
          }
        }
      );
    }
    //create simple logging wrapper for EQEvent's log method:
    final LogIt logItObj = new LogIt()
    {
      //write one string argument to message window and/or log file
      public void write(int level, boolean console, String str)
      {
        // EQEvent levels are shifted down by 2 before being passed to the log object.
        logObj.println(level-2,"EQEvent: " + str);
      }
    };
    //attempt to load "regions.xml" file:
    regionsXmlFileStr = FileUtils.buildPathName(regionsFileDirStr,
                                                       Config.regionsFileName);
    //if load of "regions.xml" file has failed then
    if(!Config.init(logItObj,FileUtils.fileMultiOpenInputStream(regionsXmlFileStr)))
    {  //load failed; set error string
      regionsLoadErrorString = "Error loading regions file \"" +
                                                    regionsXmlFileStr + "\"";
    }
  }

  //Sets the "maxServerEventAgeMs" value for the given connection-manager
  // object from the properties values; returns the "maxLoadEventAgeMs" value.
  private long setupMaxServerEventAgeMs()
  {
    // 8.64E07 is the number of ms in a day. For example, 7.5 days gives 648000000 ms. A value of 0
    // or less gives 0 or less.
    long loadedAgeVal = (long)(maxLoadEventAgeDaysProp.doubleValue() *
                                          8.64E07);
    if(connectionMgrObj != null)
    {  //QWConnectionMgr object available; make sure its max event age not
       // larger than desired, then set its value
      long serverAgeVal = (long)(maxServerEventAgeDaysProp.doubleValue() *
                                              8.64E07);
      // The server is never asked for events older than the load age. For example, server 10 days
      // and load 7 days sends 7 days.
      if(serverAgeVal > loadedAgeVal)    //if larger than loaded value then
        serverAgeVal = loadedAgeVal;      //use loaded value as limit
      connectionMgrObj.setMaxServerEventAgeMs(serverAgeVal);  //set max age
    }
    return loadedAgeVal;     //return "maxLoadEventAgeMs" value
  }

  /**
   * Sets the connection-manager obj to be used and updates its
   * max-server-event-age value.
   * @param connMgrObj the connection-manager obj to be used.
   */
  public void setConnectionMgr(QWConnectionMgr connMgrObj)
  {
    connectionMgrObj = connMgrObj;
    // The connection manager gets its age limit here, so a manager set after the properties change
    // still receives the current limit.
    setupMaxServerEventAgeMs();                   //update max-age value
  }


  IstiDialogInterface applyParamsDialogInterfaceObj = null;
  DataChangedListener applyParamsCompletedListenerObj = null;
  /**
   * Sets the dialog-interface object and listener object to be used when
   * the re-filtering of the display list is taking place.
   * @param popupObj the IstiDialogInterface object (or null if none).
   * @param listenerObj the DataChangedListener object (or null if none).
   */
  public void setupApplyParamsObjs(IstiDialogInterface popupObj,
                                    DataChangedListener listenerObj)
  {
    applyParamsDialogInterfaceObj = popupObj;
    applyParamsCompletedListenerObj = listenerObj;
  }


  boolean applyStorageAndFilterParamsFlag = false;
  /**
   * Enables or disables the cache used for product messages where the
   * event-detail record is not available yet.  (It is enabled by default.)
   * @param flgVal if true then the cache is enabled; if false then disabled.
   */
  public void setUseProductCacheFlag(boolean flgVal)
  {
    useProductCacheFlag = flgVal;
  }

  /**
   * Returns the error message if regions load failed.
   * @return the error message if regions load failed; or null if no error.
   */
  public String getRegionsLoadErrorString()
  {
    return regionsLoadErrorString;
  }

  /**
   * Get the full path to the regions.xml file.
   * @return the full path to the regions.xml file.
   */
  public String getRegionsXmlFileStr()
  {
    return regionsXmlFileStr;
  }


  /**
   * Starts the thread to check/remove old events.
   */
  public void startEventsCheckThread()
  {
    // Any running check thread is terminated first, so at most one check thread is started by this
    // object.
    if(eventsCheckThreadObj != null)
      eventsCheckThreadObj.terminate();
    eventsCheckThreadObj = new EventsCheckThread(this);
    eventsCheckThreadObj.start();
  }

  /**
   * Stops the thread to check/remove old events.
   */
  public void stopEventsCheckThread()
  {
    if(eventsCheckThreadObj != null)
    {
      eventsCheckThreadObj.terminate();
      eventsCheckThreadObj = null;
    }
  }

  /**
   * Process a data message and store its content.
   * @param qwMsgElement the QWMessage XML JDOM element.
   * @param dataMsgElement the XML JDOM element for the data message.
   * @param xmlMsgStr the original XML message string, or null if not available.
   * @param requestedFlag true if the message was requested.
   */
  public void processDataMessage(Element qwMsgElement,Element dataMsgElement,
                                             String xmlMsgStr, boolean requestedFlag)
  {
    // Only the immediately preceding message is compared. Duplicates that are not back-to-back get
    // through.
    if(xmlMsgStr != null && xmlMsgStr.length() > 0)
    {  //original message string is available
      if(xmlMsgStr.equals(dataMessageStringTracker))      //if duplicate message
      {  //this message is duplicate of last received message; message dropped
        logObj.info("Data message is duplicate of previous--discarded; msg:  " +
                                                           xmlMsgStr);
        return;              //exit method without processing message
      }
      // A null or empty message string clears the tracker, so the message after it is never
      // treated as a duplicate.
      dataMessageStringTracker = xmlMsgStr;      //save message for next test
    }
    else    //didn't receive original message text
      dataMessageStringTracker = "";   //clear last-message string

    final Element msgTopElemObj;
    Element eventElement;
    final Iterator eventsIterObj,productsIterObj;
    //do initial check to see whether "EQMessage" wrapper tag is used:
    final boolean anssEQMsgFormatFlag;
    // The "EQMessage" wrapper marks the ANSS format. Without it the TriNet layout is assumed, with
    // "Event" and "Product" as direct children.
    if((msgTopElemObj=IstiXmlUtils.getAnyNSChild(dataMsgElement,
                       "EQMessage")) != null)
    {  //"EQMessage" wrapper tag is used
      final List evtList = msgTopElemObj.getChildren("Event",
                                                     msgTopElemObj.getNamespace());
      eventsIterObj = evtList.iterator();
      // Both iterators walk the same Event list in the ANSS format. The product pass later looks
      // for a ProductLink or Comment child inside each Event.
      productsIterObj = evtList.iterator();
      anssEQMsgFormatFlag = true;      //set flag for "ANSSEQMessage" format
    }
    else
    {  //"EQMessage" wrapper tag not used
      eventsIterObj = dataMsgElement.getChildren("Event").iterator();
      productsIterObj = dataMsgElement.getChildren("Product").iterator();
      anssEQMsgFormatFlag = false;     //set flag for "TriNet" format
    }
    int msgCount = 0;
    boolean msgStoredFlag = false;
    //process "Event" messages:
    while(eventsIterObj.hasNext())
    {
      try
      {  //process each Event message object
        eventElement = (Element)eventsIterObj.next();
        // ANSS events carry the action as a child element. The data-message attribute is checked
        // in both formats.
        if((anssEQMsgFormatFlag && isActionElementTrump(eventElement)) ||
                                          isActionAttribTrump(dataMsgElement))
        {  //is a Trump message
          // The trump record is not added to any list. Its ID is matched against the next
          // non-delete event record.
          trumpRecObj = new QWTrumpMsgRecord(qwMsgElement,dataMsgElement,
                                            eventElement,anssEQMsgFormatFlag);
          // The storage processor receives at most one record per data message: the first record
          // built, whatever its kind.
          if(storageProcObj != null && !msgStoredFlag)
          {  //processor available, storage requested, & not already stored
            storageProcObj.storeRecord(trumpRecObj);    //store message
            msgStoredFlag = true;   //indicate message stored
          }
          ++msgCount;
          continue;      //get next event tag
        }
        Element originElement = null;   //do initial check for delete event
        boolean delActionFlag = (anssEQMsgFormatFlag) ?
                      isActionElementDelete(eventElement) :
                      isActionAttribDelete(dataMsgElement);
        if(anssEQMsgFormatFlag)
        {  //do initial check to see if "Origin" data message element OK
          // A non-delete ANSS event without an "Origin" child is skipped and not counted. A
          // message made only of these triggers the "No valid elements" warning.
          if(!delActionFlag && (eventElement == null ||
               (originElement=eventElement.getChild("Origin",
                                 eventElement.getNamespace())) == null))
          {  //this is not a delete message, but "Origin" data is missing
            continue;      //do next "Event"
          }
        }

        synchronized(eventsListSyncObj)
        {  //only allow access to event-records list by one thread at a time
          if(!delActionFlag)
          {  //this is not a delete message; build record object for event
            final QWEQEventMsgRecord newEventRecObj = new QWEQEventMsgRecord(
                     qwMsgElement,dataMsgElement,eventElement,
                     originElement,anssEQMsgFormatFlag);
            // The pending trump applies only when its ID matches this event, compared
            // case-insensitively. Otherwise it is logged and still discarded at the end of this
            // branch.
            if(trumpRecObj != null)
            {
              final String trumpIDKey = trumpRecObj.eventIDKey;
              if(trumpIDKey != null && trumpIDKey.equalsIgnoreCase(newEventRecObj.eventIDKey))
              {
                logObj.debug("Setting trump flag for event (ID=\"" +
                        newEventRecObj.eventIDKey + "\")");
                newEventRecObj.setTrump(true);
              }
              else
                logObj.warning("Event for trump (ID=\"" +
                        trumpIDKey + "\") does not match (ID=\"" + newEventRecObj.eventIDKey + "\")");
            }

            // The requested flag is set before storage so that the stored record carries it.
            if(requestedFlag)
              newEventRecObj.setRequestedFlag(true);
            if(storageProcObj != null && !msgStoredFlag)
            {  //processor available, storage requested, & not already stored
              storageProcObj.storeRecord(newEventRecObj);    //store message
              msgStoredFlag = true;   //indicate message stored
            }
            // While a storage minimum is set, an event with no time is discarded as if it were too
            // old.
            if(storageMinDateObj != null && (newEventRecObj.time == null ||
                                    newEventRecObj.time.before(storageMinDateObj)))
            {  //storage minimum date object set up and event does not pass check
              logObj.debug2("New event record discarded, does not pass " +
                              "storage-minimum date:  " +
                              newEventRecObj.getDisplayString());
              logObj.debug3(MSG_COLON_STR + xmlMsgStr);
            }
            else
            {  //event date/time is OK, or no storage-minimum date
              QWEventMsgRecord evtRecObj;
              if((evtRecObj=eventListManagerObj.getRecordObjForKeyStr(
                                   newEventRecObj.eventIDKey)) != null)
              {  //matching record found
                // On success, updateEventInTable() has already put the new record in the main
                // list. The filter check below may take it straight back out.
                if(updateEventInTable(eventListManagerObj,evtRecObj,newEventRecObj))
                {  //newer version of event
                  // A true return means the record was removed from the list, so the QDM check
                  // below runs only for records still displayed.
                  if(!checkFilterEventMsgRecord(newEventRecObj))
                  {  //updated event still passes filter tests
                    logObj.debug2("Updated event record in table (ID=\"" +
                             newEventRecObj.eventIDKey + "\", newVer=\"" +
                             newEventRecObj.version + "\", oldVer=\"" +
                             evtRecObj.getVersion() + "\")");
                    logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                    // A new version may now match or outrank another event under QDM rules, so
                    // duplicates are rechecked after each update.
                    checkRemoveLowPriorityEvent(newEventRecObj);
                  }
                  else
                  {  //updated event was removed from the main table
                    logObj.debug2("Updated event record no longer passes " +
                             "filter (ID=\"" + newEventRecObj.eventIDKey +
                             "\", newVer=\"" + newEventRecObj.version +
                             "\", oldVer=\"" + evtRecObj.getVersion() + "\")");
                    logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                  }
                  // Listeners are told about the update even when the new version was filtered
                  // out.
                  fireNewEventMsgRecord(newEventRecObj);
                }
                else
                {  //ignore this message, has same or lower version code
                  logObj.debug2("Ignoring event message with same or lower " +
                               "version code (ID=\"" + newEventRecObj.eventIDKey +
                               "\", currentVer=\"" + evtRecObj.getVersion() +
                               "\", newMsgVer=\"" + newEventRecObj.version + "\")");
                  logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                }
              }
              else
              {  //no matching record; add new event to list
                // Cached products are attached before the filter test. They stay with the record
                // even if it ends up in the filtered table, and listeners are notified for each
                // one.
                chkFetchFromProductCache(newEventRecObj);
                boolean passesFilterFlag;
                // addEvent() runs only when the filter passes. passesFilterFlag tells the log
                // which of the two checks failed.
                if((passesFilterFlag=(filterPropertiesObj == null ||
                          filterPropertiesObj.passesFilter(newEventRecObj))) &&
                                                    addEvent(newEventRecObj))
                {  //new event passes filter params and QDM-merge
                  logObj.debug2("Added new event record to table (ID=\"" +
                                    newEventRecObj.eventIDKey + "\", ver=\"" +
                                    newEventRecObj.version + "\")");
                  logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                  fireNewEventMsgRecord(newEventRecObj);
                }
                else
                {  //new event does not pass filter or QDM-merge
                  //add (or update) to table of filtered events
                  addOrUpdateToFilteredEventTable(newEventRecObj);
                  logObj.debug2("New event record does not pass " +
                       ((passesFilterFlag) ? "QDM-merge" : "filter parameters") +
                       ":  " + newEventRecObj.getDisplayString());
                  logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                }
              }
            }
            // Any processed non-delete event clears the pending trump, whether it matched, was
            // stored or was discarded.
            trumpRecObj = null;
            ++msgCount;
          }
          else if(!anssEQMsgFormatFlag ||
                      eventElement.getChild("ProductLink",
                                 eventElement.getNamespace()) == null)
          {  // check if delete event message or a delete productlink
            // Reached for all TriNet deletes, and for ANSS deletes without a "ProductLink" child.
            // An ANSS delete with a ProductLink is a product delete handled in the product loop,
            // so it is not counted here.
            final QWDelEventMsgRecord delEventRecObj = new QWDelEventMsgRecord(
                                  qwMsgElement,dataMsgElement,eventElement,
                                  anssEQMsgFormatFlag);
            if(requestedFlag)
              delEventRecObj.setRequestedFlag(true);
            if(storageProcObj != null && !msgStoredFlag)
            {  //processor available, storage requested, & not already stored
              storageProcObj.storeRecord(delEventRecObj);    //store message
              msgStoredFlag = true;   //indicate message stored
            }
            QWEventMsgRecord evtRecObj;   //see if event is in list
            String tableTagStr;
            boolean mainTableFlag;
            // Only full event records (QWEQEventMsgRecord) are matched. Other record kinds with
            // the same ID are treated as not found.
            if((evtRecObj=eventListManagerObj.getRecordObjForKeyStr(
                     delEventRecObj.eventIDKey)) instanceof QWEQEventMsgRecord)
            {  //event record with this key string found in main-events table
              tableTagStr = "";    //set table tag to indicate main table
              mainTableFlag = true;           //indicate main events table used
            }
            else
            {  //event not found in main table; check if in filtered table
              final Object obj;
              if((obj=filteredEventRecordTable.get(delEventRecObj.eventIDKey))
                                            instanceof QWEQEventMsgRecord)
              {  //event record with this key string found
                evtRecObj = (QWEventMsgRecord)obj;   //cast
                tableTagStr = "filtered ";   //set table tag to indicate filtered table
                mainTableFlag = false;           //indicate main events table not used
              }
              else
              {  //event record not found
                tableTagStr = null;            //indicate no record found
                mainTableFlag = false;
              }
            }
            if(tableTagStr != null)     //if event found in either table then
            {  //matching event found
              // A default of 1 means a delete message with no version always wins. An equal
              // version also deletes.
              if(compVersionStrs(delEventRecObj.version,
                                        evtRecObj.getVersion(),1) >= 0)
              {  //delete event message has higher version code; delete matching event object
                if(mainTableFlag)
                  eventListManagerObj.removeEventFromList(
                                evtRecObj.getEventIDKey());    //remove event
                else
                {  //event record was in filtered table; remove it from there
                  filteredEventRecordTable.remove(evtRecObj.getEventIDKey());
                  filteredEventTableChangedFlag = true;
                }
                logObj.debug2("Removed event record from " + tableTagStr +
                              "table (ID=\"" + delEventRecObj.eventIDKey +
                              "\", deletedVer=\"" + evtRecObj.getVersion() +
                              "\", delMsgVer=\"" + delEventRecObj.version + "\")");
                logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                if(mainTableFlag)
                {  //event record was in main event table
                  // The deleted event's products go on the delete record before listeners are
                  // called, so listeners can see them.
                  delEventRecObj.setProductRecTable(evtRecObj.getProductRecTable());
                  fireNewDelEventMsgRecord(delEventRecObj,evtRecObj);
                }
                FifoHashtable tableObj;
                int sizeVal;
                //move any products from the deleted event to the
                // product-message cache:
                if((tableObj=evtRecObj.getProductRecTable()) != null &&
                                  (sizeVal=tableObj.size()) > 0)
                { //event record has one or more products
                  logObj.debug2("Moving " + sizeVal + " product" +
                             ((sizeVal != 1) ? "s" : "") + " from deleted event " +
                             "(ID=\"" + delEventRecObj.eventIDKey +
                             "\") to product-message cache");
                  // The products are kept in the cache so they can re-attach if the event, or a
                  // duplicate with the same ID, reappears.
                  addMsgsToProductCache(tableObj,-1);
                }
                // Removing an event may unblock a QDM duplicate that had been held in the filtered
                // table. That duplicate is re-added if it passes the filter.
                if((evtRecObj=pullFilteredDupEvent(
                     (QWEQEventMsgRecord)evtRecObj)) != null)
                {  //pulled from filtered table; add to list
                  chkFetchFromProductCache(evtRecObj);
                  if(addEvent(evtRecObj))
                  {  //new event passes filter params and QDM-merge
                    logObj.debug("Pulled and added QDM-matching record " +
                                 "from filtered table (ID=\"" +
                                  evtRecObj.getEventIDKey() + "\", ver=\"" +
                                  evtRecObj.getVersion() + "\")");
                    fireNewEventMsgRecord(evtRecObj);
                  }
                  else
                  {  //re-added event doesn't pass QDM-merge; add (or update) to table of filtered events
                    addOrUpdateToFilteredEventTable(evtRecObj);
                    logObj.debug("Pulled QDM-matching record " +
                          "from filtered table does not pass QDM-merge" +
                                   ":  " + evtRecObj.getDisplayString());
                  }
                }
              }
              else
              {  //delete event message has lower version code; ignore it
                logObj.debug2("Ignoring delete-event message, version too " +
                             "low (ID=\"" + delEventRecObj.eventIDKey +
                             "\", currentVer=\"" + evtRecObj.getVersion() +
                             "\", delMsgVer=\"" + delEventRecObj.version +
                             "\")");
                logObj.debug3(MSG_COLON_STR + xmlMsgStr);
              }
            }
            else
            {  //no matching event to delete
              logObj.debug2("Ignoring delete-event message, no matching " +
                            "event in table (ID=\"" +
                             delEventRecObj.eventIDKey +
                             "\", delMsgVer=\"" + delEventRecObj.version + "\")");
              logObj.debug3(MSG_COLON_STR + xmlMsgStr);
            }
            // A delete counts as processed even when it was ignored for version or for a missing
            // event.
            ++msgCount;
          }    //end of delete-event message
        }      //end of synchronized block
      }
      catch(Exception ex)
      {  //some kind of error encountered; output message
        logObj.warning("Error processing \"Event\" message:  " + ex);
        logObj.debug(MSG_COLON_STR + xmlMsgStr);
        logObj.debug(UtilFns.getStackTraceString(ex));
      }
    }      //end of "Event" processing loop

    //process "Product" messages:
    final String prodTagNameStr = (anssEQMsgFormatFlag) ?
                   "ProductLink" : "Product";
    while(productsIterObj.hasNext())
    {
      try
      {  //process each "Product" message object
        Element productElement;          //get product message object:
        final boolean commentElemFlag;   //comment element flag
        if(anssEQMsgFormatFlag)
        {  //"ANSSEQMessage and Products found under "Event" overhead element
          // In the ANSS format an Event with a delete action yields no product here. Its
          // ProductLink, if any, was handled as an event delete check above.
          if((eventElement=(Element)productsIterObj.next()) != null &&
                     !isActionElementDelete(eventElement))
          {  //Event element is not a "delete" message
            //attempt to get "ProductLink" element:
            if((productElement=eventElement.getChild("ProductLink",
                                         eventElement.getNamespace())) != null)
              commentElemFlag = false;
            else
            {  //ProductLink element not found; attempt to get "Comment" element:
              // With no ProductLink, the Comment child is treated as a product. If that is also
              // missing, nothing is processed and nothing is counted.
              commentElemFlag = true;
              productElement = eventElement.getChild("Comment",
                                            eventElement.getNamespace());
            }
          }
          else
          {  //no Event element, or it is a "delete" message
            productElement = null;         //indicate no "Product" element
            commentElemFlag = false;
          }
        }
        else
        {  //"TriNet" style XML data
          // In the TriNet layout there is no enclosing Event, so the product record is built
          // without one.
          productElement = (Element)productsIterObj.next();
          eventElement = null;
          commentElemFlag = false;
        }
        if(productElement != null)
        {
          synchronized(eventsListSyncObj)
          {  //only allow access to event-records list by one thread at a time
            // ANSS products carry the delete action on the product element itself. TriNet uses the
            // data-message attribute, which applies to every product in the message.
            if((anssEQMsgFormatFlag) ?
                         (!isActionElementDelete(productElement)) :
                         (!isActionAttribDelete(dataMsgElement)))
            {  //product is not a "delete" message
              final QWProductMsgRecord newProductRecObj =
                                        new QWProductMsgRecord(
                              qwMsgElement,dataMsgElement,eventElement,
                              productElement,anssEQMsgFormatFlag,commentElemFlag);
              if(requestedFlag)
                newProductRecObj.setRequestedFlag(true);
              if(storageProcObj != null && !msgStoredFlag)
              {  //processor available, storage requested, & not already stored
                storageProcObj.storeRecord(newProductRecObj);    //store message
                msgStoredFlag = true;   //indicate message stored
              }
              QWEventMsgRecord evtRecObj;      //get event from main table:
              String tableTagStr;
              boolean mainTableFlag;
              if((evtRecObj=
                 eventListManagerObj.getRecordObjForKeyStr(
                         newProductRecObj.eventIDKey)) instanceof QWEQEventMsgRecord)
              {  //found an event record with matching ID string in main table
                tableTagStr = "";   //set table tag to indicate main events table
                mainTableFlag = true;             //indicate main events table used
              }
              else
              {  //no event record found in main table; check if in filtered table
                final Object obj;
                if((obj=filteredEventRecordTable.get(
                   newProductRecObj.eventIDKey)) instanceof QWEQEventMsgRecord)
                {  //found event record with matching key string in filtered table
                  evtRecObj = (QWEventMsgRecord)obj;
                  final QWEventMsgRecord hpRecObj;  //check for higher-priority in main table:
                  // A product for a filtered event goes to the main-table event that outranks it
                  // under QDM rules, so the displayed event collects its merged duplicates'
                  // products.
                  if((hpRecObj=getHigherPriorityEvent(
                                   (QWEQEventMsgRecord)evtRecObj)) == null)
                  {  //no match event in main table; use filtered-event table obj
                    tableTagStr = "filtered ";           //set table tag
                    mainTableFlag = false;        //indicate main table not used
                  }
                  else
                  {  //higher-priority event in main table; use that obj instead
                    logObj.debug2("Product message (\"" + newProductRecObj.type +
                                  "\") for event \"" + evtRecObj.getEventIDKey() +
                                  "\" will be added to higher-priority " +
                                  "event \"" + hpRecObj.getEventIDKey() + "\"");
                    evtRecObj = hpRecObj;   //switch to higher priority object
                    tableTagStr = "";    //set table tag to indicate main table
                    mainTableFlag = true;        //indicate main events table used
                  }
                }
                else
                {  //desired event record not found in main or filtered tables
                  evtRecObj = null;
                  tableTagStr = null;            //set flag to indicate not found
                  mainTableFlag = false;
                }
              }
              if(tableTagStr != null)
              {  //event record has been found; matching event message found
                QWProductMsgRecord prodRecObj;      //get matching product obj
                if((prodRecObj=evtRecObj.getProductMsgRecord(
                                newProductRecObj.type)) != null)
                {  //matching product message found in record
                  // The existing product belongs to this event's own ID and the new one came from
                  // a merged duplicate. The event's own product is kept.
                  if(!newProductRecObj.eventIDKey.equalsIgnoreCase(
                                                   evtRecObj.getEventIDKey()) &&
                     prodRecObj.eventIDKey.equalsIgnoreCase(
                               evtRecObj.getEventIDKey()))
                  {  //this product has different evntID but current one matches event
                    logObj.debug2("Ignoring \"" + newProductRecObj.type +
                                  "\" product message with different ID (\"" +
                                  newProductRecObj.eventIDKey +
                                  "\") than event (ID=\"" +
                                  evtRecObj.getEventIDKey() + "\") with " +
                                  "existing product");
                    logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                  }
                  else
                  {
                    // A new product replaces the old one when the IDs differ or the version is
                    // higher. With equal versions it replaces only when the content differs. A new
                    // product with no version never replaces one from the same ID.
                    final int result;
                    //check if same evt id, then check version:
                    if(newProductRecObj.eventIDKey.equalsIgnoreCase(
                                                    prodRecObj.eventIDKey) &&
                       ((result=compVersionStrs(
                            newProductRecObj.version,prodRecObj.version,-1)) <= 0
                                          && (result != 0 || newProductRecObj.equals(prodRecObj))))
                    {  //this product does not have greater version code
                      logObj.debug2("Ignoring \"" + newProductRecObj.type +
                                          "\" product message with same or " +
                                          "lower version code in " + tableTagStr +
                                          "table (ID=\"" + newProductRecObj.eventIDKey +
                                          "\", curProdVer=\"" + prodRecObj.version +
                                          "\", newProdVer=\"" + newProductRecObj.version + "\")");
                      logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                    }
                    else
                    {  //this product has different evtid or has a  greater version code
                      ((QWEQEventMsgRecord)evtRecObj).addProductMsgRecord(
                                                              newProductRecObj);
                      // Listeners are told only when the event is in the main table. Products
                      // added to filtered events are stored silently.
                      logObj.debug2("Updated \"" + newProductRecObj.type +
                                                   "\" product for event (ID=\"" +
                      evtRecObj.getEventIDKey() + "\") in " + tableTagStr +
                      "table (new ID=\"" + newProductRecObj.eventIDKey + "\" ver=\"" +
                      newProductRecObj.version + "\", old ID=\"" + prodRecObj.eventIDKey +
                      "\" ver=\"" + prodRecObj.version + "\")");
                      logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                      if(mainTableFlag)
                        fireNewProductMsgRecord(newProductRecObj,evtRecObj);
                    }
                  }
                }
                else    //no matching product; add this product to existing event record
                {
                  ((QWEQEventMsgRecord)evtRecObj).addProductMsgRecord(newProductRecObj);
                  // Types starting with "LinkURL" count as expected even though they are not in
                  // productTypeStrsVec. Unexpected types are logged with the whole message at info
                  // level.
                  if(productTypeStrsVec.indexOf(newProductRecObj.type) < 0 && newProductRecObj.type !=null && !newProductRecObj.type.startsWith("LinkURL"))
                  {  //unexpected product-type code
                    logObj.debug2("Product with unexpected type code (\"" +
                            newProductRecObj.type + "\") added to to event record " +
                            "in " + tableTagStr + "table (ID=\"" +
                            newProductRecObj.eventIDKey + "\", productVer=\"" +
                            newProductRecObj.version + "\")");
                    logObj.info(MSG_COLON_STR + xmlMsgStr);
                  }
                  else
                  {  //expected product-type code
                    logObj.debug2("Added \"" + newProductRecObj.type +
                            "\" product to event record in " + tableTagStr +
                            "table (ID=\"" + newProductRecObj.eventIDKey +
                            "\", productVer=\"" + newProductRecObj.version + "\")");
                    logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                  }
                  // This notification is sent whether the event is in the main table or the
                  // filtered table.
                  fireNewProductMsgRecord(newProductRecObj,evtRecObj);
                }
              }
              else    //matching event not found; add product to product-message cache
              {
                // A product whose event is in neither table is cached and logged at level 0. It
                // may be attached later by chkFetchFromProductCache().
                addMsgToProductCache(newProductRecObj,0);
                logObj.debug3(MSG_COLON_STR + xmlMsgStr);
              }
            }
            else
            {  //product is a "delete" message object
              final QWDelProductMsgRecord delProductRecObj =
                                  new QWDelProductMsgRecord(qwMsgElement,
                                     dataMsgElement,eventElement,
                                     productElement,anssEQMsgFormatFlag,commentElemFlag);
              if(requestedFlag)
                delProductRecObj.setRequestedFlag(true);
              if(storageProcObj != null && !msgStoredFlag)
              {  //processor available, storage requested, & not already stored
                storageProcObj.storeRecord(delProductRecObj);    //store message
                msgStoredFlag = true;   //indicate message stored
              }
              QWEventMsgRecord evtRecObj;      //get event from main table:
              final String tableTagStr;
              boolean mainTableFlag;
              if((evtRecObj=eventListManagerObj.getRecordObjForKeyStr(
                     delProductRecObj.eventIDKey)) instanceof QWEQEventMsgRecord)
              {  //found an event record with matching ID string in main table
                tableTagStr = "";   //set table tag to indicate main events table
                mainTableFlag = true;             //indicate main events table used
              }
              else
              {  //no event record found in main table; check if in filtered table
                final Object obj;
                if((obj=filteredEventRecordTable.get(
                                delProductRecObj.eventIDKey))
                                 instanceof QWEQEventMsgRecord)
                {  //found event record with key string in filtered table
                  evtRecObj = (QWEventMsgRecord)obj;   //cast
                  final QWEventMsgRecord hpRecObj;  //check for higher-priority in main table:
                  if((hpRecObj=getHigherPriorityEvent(
                                    (QWEQEventMsgRecord)evtRecObj)) == null)
                  {  //no match event in main table; use filtered-event table obj
                    mainTableFlag = false;        //indicate main table not used
                    tableTagStr = "filtered ";           //set table tag
                  }
                  else
                  {  //higher-priority event in main table; use that obj instead
                    logObj.debug2("Product message (\"" + delProductRecObj.type +
                             "\") for event \"" + evtRecObj.getEventIDKey() +
                             "\" will be deleted from higher-priority " +
                             "event \"" + hpRecObj.getEventIDKey() + "\"");
                    evtRecObj = hpRecObj;   //switch to higher priority object
                    tableTagStr = "";    //set table tag to indicate main table
                    mainTableFlag = true;        //indicate main events table used
                  }
                }
                else    //desired event record not found in main or filtered tables
                {
                  evtRecObj = null;
                  tableTagStr = null;            //set flag to indicate not found
                  mainTableFlag = false;                       //dummy value
                }
              }
              if(tableTagStr != null)
              {  //event record has been found; matching event message found
                QWProductMsgRecord prodRecObj;      //get matching product obj
                if((prodRecObj=evtRecObj.getProductMsgRecord(
                                  delProductRecObj.type)) != null)
                {  //matching product message found in record
                  // A product delete applies only to a product that came from the same event ID.
                  // This keeps a merged duplicate's delete from removing the displayed event's own
                  // product.
                  if(delProductRecObj.eventIDKey.equalsIgnoreCase(prodRecObj.eventIDKey))
                  {
                    // A default of 1 means a product delete with no version always wins. An equal
                    // version also deletes.
                    if(compVersionStrs(delProductRecObj.version,
                        prodRecObj.version,1) >= 0)
                    {  //delete product message has higher version code; delete matching product
                      ((QWEQEventMsgRecord)evtRecObj).removeProductMsgRecord(
                                                    delProductRecObj.type);
                      logObj.debug2("Removed \"" + delProductRecObj.type +
                                    "\" product from event record in " + tableTagStr +
                                    "table (ID=\"" + delProductRecObj.eventIDKey +
                                    "\", delProdVer=\"" + prodRecObj.version +
                                    "\", msgProdVer=\"" + delProductRecObj.version + "\")");
                      logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                      // As with additions, only deletions from main-table events reach listeners.
                      if(mainTableFlag)
                        fireNewDelProductMsgRecord(delProductRecObj,evtRecObj);
                    }
                    else
                    {  //delete product message has lower version code; ignore it
                      logObj.debug2("Ignoring delete \"" +
                                delProductRecObj.type + "\" product " +
                                "message, version too low (ID=\"" +
                                delProductRecObj.eventIDKey + "\", curProdVer=\"" +
                                prodRecObj.version + "\", delMsgProdVer=\"" + delProductRecObj.version + "\")");
                      logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                    }
                  }
                  else
                  {  //matching delete product message found but it has different event id
                    logObj.debug2("Ignoring delete \"" +
                            delProductRecObj.type + "\" product message with different ID (\"" +
                            delProductRecObj.eventIDKey + "\") than existing product (ID=\"" +
                             prodRecObj.eventIDKey + "\")");
                    logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                  }
                }
                else
                {  //no matching product message; log message
                  logObj.debug2("Ignoring delete \"" + delProductRecObj.type +
                      "\" product message, no matching product in event record " +
                      "(ID=\"" + delProductRecObj.eventIDKey + "\", delMsgProdVer=\"" + delProductRecObj.version + "\")");
                  logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                }
              }
              else    //matching event not found
              {  //matching event not found, try to remove from product cache
                // A true return means a same-type product was found in the cache, even if it was
                // kept because its version was higher, so the "no matching event" line is
                // suppressed.
                if(!chkRemoveProductCache(delProductRecObj))
                  logObj.debug2("Ignoring delete \"" + delProductRecObj.type + "\" product message, " +
                              "no matching event record " +
                              "(ID=\"" + delProductRecObj.eventIDKey + "\", delMsgProdVer=\"" +
                              delProductRecObj.version + "\")"); //only print if not found in cache
                logObj.debug3(MSG_COLON_STR + xmlMsgStr);
              }
            }      //end of "delete product" message else
            // Counted once a product element exists, whatever the outcome.
            ++msgCount;
          }        //end of synchronized block
        }
      }
      catch(Exception ex)
      {  //some kind of error encountered
        logObj.warning("Error processing \"" + prodTagNameStr + "\" message:  " + ex);
        logObj.debug(MSG_COLON_STR + xmlMsgStr);
        logObj.debug(UtilFns.getStackTraceString(ex));
      }
    }     //end of "Product" processing loop
    //process any station amplitude messages:
    final Iterator elemIterObj = dataMsgElement.getChildren(
                                                "StationAmp").iterator();
    while(elemIterObj.hasNext())
    {  //for each "StationAmp" message object
      final Element stationAmpElement;    //get amplitude message object:
      final Object obj;                  //pull next object from list
      // The name check also guards the cast. A non-Element child is logged and skipped.
      if((obj=elemIterObj.next()) instanceof Element &&
          "StationAmp".equalsIgnoreCase(
                  (stationAmpElement=(Element)obj).getName()))
      {
        try
        {  //process each "StationAmp" message object
          synchronized(eventsListSyncObj)
          {  //only allow access to event-records list by one thread at a time
              // Only the data-message attribute is checked for amplitudes. A delete is logged as
              // ignored but still counted.
              if(!isActionAttribDelete(dataMsgElement))
              {  //this is not a delete message
                final QWStationAmpMsgRecord stationAmpRecObj =
                     new QWStationAmpMsgRecord(qwMsgElement,dataMsgElement,
                         stationAmpElement);
                if(requestedFlag)
                  stationAmpRecObj.setRequestedFlag(true);
                if(storageProcObj != null && !msgStoredFlag)
                {  //processor available, storage requested, & not already stored
                  storageProcObj.storeRecord(stationAmpRecObj);    //store message
                  msgStoredFlag = true;   //indicate message stored
                }
                if(storageMinDateObj != null && (stationAmpRecObj.time == null ||
                                        stationAmpRecObj.time.before(storageMinDateObj)))
                {  //storage minimum date object set up and amplitude does not pass check
                  logObj.debug2("New amplitude record discarded, does not pass " +
                                  "storage-minimum date:  " +
                                  stationAmpRecObj.getDisplayString());
                  logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                }
                else
                {  //amplitude date/time is OK, or no storage-minimum date
                  QWEventMsgRecord evtRecObj;
                  if((evtRecObj=eventListManagerObj.
                              getRecordObjForKeyStr(stationAmpRecObj.getEventIDKey())) != null)
                  {  //matching record found
                    // An amplitude update replaces the record in place. Unlike events, it is not
                    // re-filtered or rechecked for QDM duplicates.
                    if(updateEventInTable(eventListManagerObj,evtRecObj,stationAmpRecObj))
                    {  //newer version of amplitude record
                      logObj.debug2("Updated amplitude record in table (ID=\"" +
                               stationAmpRecObj.getEventIDKey() + "\", newVer=\"" +
                               stationAmpRecObj.getVersion() + "\", oldVer=\"" +
                               evtRecObj.getVersion() + "\")");
                      logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                      fireNewEventMsgRecord(stationAmpRecObj);
                    }
                    else
                    {  //ignore this message, has same or lower version code
                      logObj.debug2("Ignoring amplitude message with same or lower " +
                                   "version code (ID=\"" + stationAmpRecObj.getEventIDKey() +
                                   "\", currentVer=\"" + evtRecObj.getVersion() +
                                   "\", newMsgVer=\"" + stationAmpRecObj.getVersion() + "\")");
                      logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                    }
                  }
                  else
                  {  //no matching record; add new amplitude record to list
                    // The amplitude record is not a QWEQEventMsgRecord, so this fetch and the QDM
                    // check in addEvent() do nothing for it. Only the filter decides.
                    chkFetchFromProductCache(stationAmpRecObj);
                    boolean passesFilterFlag;
                    if((passesFilterFlag=(filterPropertiesObj == null ||
                            filterPropertiesObj.passesFilter(stationAmpRecObj))) &&
                              addEvent(stationAmpRecObj))
                    {  //new amplitude passes filter params and QDM-merge
                      logObj.debug2("Added new amplitude record to table (ID=\"" +
                                        stationAmpRecObj.getEventIDKey() + "\", ver=\"" +
                                        stationAmpRecObj.getVersion() + "\")");
                      logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                      fireNewEventMsgRecord(stationAmpRecObj);
                    }
                    else
                    {  //new amplitude record does not pass filter or QDM-merge
                      //add (or update) to table of filtered records
                      addOrUpdateToFilteredEventTable(stationAmpRecObj);
                      logObj.debug2("New amplitude record does not pass " +
                         ((passesFilterFlag) ? "QDM-merge" : "filter parameters") +
                         ":  " + stationAmpRecObj.getDisplayString());
                      logObj.debug3(MSG_COLON_STR + xmlMsgStr);
                    }
                  }
                }
              }
              else
              {  //this is a delete message; ignore it
                logObj.warning("Delete amplitude record ignored");
                logObj.debug(MSG_COLON_STR + xmlMsgStr);
              }
              ++msgCount;        //count message as processed
          }           //end of synchronized block
        }
        catch(Exception ex)
        {  //some kind of error encountered
          logObj.warning("Error processing \"StationAmp\" message:  " + ex);
          logObj.debug(MSG_COLON_STR + xmlMsgStr);
          logObj.debug(UtilFns.getStackTraceString(ex));
        }
      }
      else     //error fetching "StationAmp" element from list
        logObj.warning("Error fetching \"StationAmp\" element from list object");
    }     //end of "StationAmp" processing loop
    // Zero means no element was counted, e.g. every Event lacked an Origin, or each one threw and
    // was logged above.
    if(msgCount <= 0)
    {
      logObj.warning("No valid elements found in data message");
      logObj.warning(MSG_COLON_STR + xmlMsgStr);
    }
  }

  private static final String MSG_COLON_STR = "  msg:  ";

  //Checks whether the "Action" attribute is "Trump".
  private boolean isActionAttribTrump(Element elemObj)
  {
    final String str;
    // Case-insensitive. A null element or a missing attribute gives false.
    return (elemObj != null &&
        (str=elemObj.getAttributeValue("Action")) != null &&
                         str.equalsIgnoreCase("Trump"));
  }

  //Checks whether the data message is a "delete data" message.
  private boolean isActionAttribDelete(Element elemObj)
  {
    final String str;
    return (elemObj != null &&
        (str=elemObj.getAttributeValue("Action")) != null &&
                         str.equalsIgnoreCase("Delete"));
  }

  //Checks whether the "Action" XML element is "Trump".
  private boolean isActionElementTrump(Element elemObj)
  {
    // Uses the "Action" child text in the element's own namespace, as ANSS messages do.
    final String str;
    return (elemObj != null &&
        (str=elemObj.getChildText("Action",
           elemObj.getNamespace())) != null && str.equalsIgnoreCase("Trump"));
  }

  //Checks whether the "Action" XML element is "Delete".
  private boolean isActionElementDelete(Element elemObj)
  {
    final String str;
    return (elemObj != null &&
        (str=elemObj.getChildText("Action",
           elemObj.getNamespace())) != null && str.equalsIgnoreCase("Delete"));
  }


  /**
   * Compares two version-code strings.
   * @param ver1Str version string #1 to use in comparison (maybe null).
   * @param ver2Str version string #2 to use in comparison (maybe null).
   * @param def1Val default value (-1, 0 or 1) to be returned if 'ver1Str'
   * is null or empty (ignoring leading and trailing whitespace characters).
   * @return a negative value if 'ver1Str' is less-than (alphabetically lower
   * than) 'ver2Str'; 0 if they are equal; a positive value if 'ver1Str' is
   * greater-than (alphabetically higher than) 'ver2Str'; -1 if 'ver2Str'
   * is null or empty.
   */
  public static int compVersionStrs(String ver1Str,String ver2Str,int def1Val)
  {
    // Both strings are trimmed before use, so " 2 " compares equal to "2". If both are empty,
    // def1Val is returned.
    if(ver1Str == null || (ver1Str=ver1Str.trim()).length() <= 0)
      return def1Val;
    // A present ver1 against an empty ver2 gives -1, so an entry with no version is never beaten
    // by this test.
    if(ver2Str == null || (ver2Str=ver2Str.trim()).length() <= 0)
      return -1;
    // Plain string order, not numeric: "10" sorts below "9", and "B" below "a".
    return ver1Str.compareTo(ver2Str);
  }


  /**
   * Add an object to receive product messages and events.
   * @param listenerObj QWMsgObjsListener object to add.
   */
  public void addMsgObjsListener(QWMsgObjsListener listenerObj)
  {
    msgObjsListenerListObj.add(listenerObj);
  }

  /**
   * Remove an object receiving product messages and events.
   * @param listenerObj QWMsgObjsListener object to remove.
   */
  public void removeMsgObjsListener(QWMsgObjsListener listenerObj)
  {
    // Listeners are dispatched from a snapshot array, so removing one during a fire call does not
    // disturb that call.
    msgObjsListenerListObj.remove(listenerObj);
  }

  /**
   * Set an object to receive product messages and events.
   * @param listenerObj QWMsgObjsListener object to set.
   */
  public void setMsgObjsListener(QWMsgObjsListener listenerObj)
  {
    msgObjsListenerObj = listenerObj;
  }

  /**
   * Updates the storage minimum date/time based on the current values
   * from the properties objects.
   */
  public void updateStorageMinimumDate()
  {
    final long val;
    // 0 or fewer days turns the storage minimum off. For example, 7 days sets the minimum to now
    // minus 604800000 ms.
    if((val=(long)(maxLoadEventAgeDaysProp.doubleValue() *
                              8.64E07)) > 0)
    {  //we have a minimum date/time
      // The minimum is a fixed instant. performNextEventsCheck() refreshes it so the window slides
      // with time.
      storageMinDateObj = new Date(System.currentTimeMillis() - val);
    }
    else  //no minimum date/time
      storageMinDateObj = null;        //show not in use
  }

  /**
   * Re-applies the filter to the event list.
   * @param reloadFilteredFlag true if the filtered-events list should be
   * reloaded; false if not.
   * @return true if a change was made to the events list; false if not.
   */
  public boolean reapplyEventsFilter(boolean reloadFilteredFlag)
  {
    // 100 records are examined per hold of the list lock, then the lock is released for 50 ms so
    // other threads can use the list.
    final int pauseLimit=100,pauseDelayMs=50;
    int pauseCounter,idx;
    Object obj;
    QWEventMsgRecord recObj;
    Date dateObj;
    boolean changeFlag = false;
    try
    {
      idx = 0;          //initialize index variables
      // List listeners stay off during the pass. They are switched back on after the loop even if
      // it throws, and one contents-changed event replaces per-record events.
      eventListManagerObj.setQuakeListListenersEnabled(false);   //disable list listeners
      // Restarts the periodic round-robin scan, since indexes shift as records are removed.
      nextEventRecordIndex = 0;             //clear for "next" method
      eventListManagerObj.clearEventsListChangedFlag();
      processLoop:
      while(true)
      {         //loop until index value larger than list size
        pauseCounter = 0;
        // The list may change between batches. Resuming at a stale index could skip or repeat
        // records.
        synchronized(eventsListSyncObj)
        {  //sync'd access to event list
          // The flag is cleared at the end of each batch, so only changes made by other threads
          // while the lock was free force a restart from index 0.
          if(eventListManagerObj.getEventsListChangedFlag())
            idx = 0;                   //list size changed; go to start
          int eventsListSize = eventListManagerObj.getEventsListSize();
          do
          {
              // An empty list finishes at once, going straight to the optional filtered-table
              // reload.
              if(idx >= eventsListSize)
              {                // end of list reached; filtering complete
                if(reloadFilteredFlag)
                {
                  logObj.debug4("reapplyEventsFilter:  Reloading and " +
                                                      "processing filtered-events table");
                  // The filtered table is locked while still inside the list lock. Any code taking
                  // these two locks should take them in this same order.
                  synchronized(filteredEventRecordTable)
                  {  //sync'd access to filtered events table
                    final Vector vec = filteredEventRecordTable.getValuesVector();
                    // The table is emptied and rebuilt from a snapshot. Records that now pass move
                    // to the main list, still-failing ones go back, and too-old ones are dropped.
                    filteredEventRecordTable.clear();
                    final Iterator iterObj = vec.iterator();
                    while(iterObj.hasNext())
                    {  //for each object in filtered-events table
                      if((obj=iterObj.next()) instanceof QWEventMsgRecord)
                      {
                        recObj = (QWEventMsgRecord)obj;
                        // A record with no time is dropped while a storage minimum is set.
                        if(storageMinDateObj != null && ((dateObj=recObj.getTime()) == null
                                    || dateObj.before(storageMinDateObj)))
                        {  //older than storage date minimum; delete object
                          logObj.debug2("Filtered event record deleted " +
                                         "via reapply:  " + recObj.getDisplayString());
                        }
                        else if(filterPropertiesObj != null &&
                                        !filterPropertiesObj.passesFilter(recObj))
                        {  //event record doesn't pass filter params
                          filteredEventRecordTable.addEventToList(recObj);  //save in filtered table
                        }
                        else
                        {  //event record passes filter params
                          // A passing record whose ID is already in the main list is not re-added,
                          // so it is dropped from both tables.
                          if(!eventListManagerObj.isEventKeyInList(
                                                     recObj.getEventIDKey()))
                          {  //ID string of event not in main list
                            addEvent(recObj);  //add event to main list
                            changeFlag = true;
                          }
                          // This pause sleeps while both locks are still held.
                          if(++pauseCounter >= pauseLimit)
                          {  //pause limit has been reached; do short pause
                            pauseCounter = 0;    //reset counter
                            try
                            {
                              Thread.sleep(pauseDelayMs);
                            }
                            catch(InterruptedException ex)
                            {
                            }               //ignore exceptions
                          }
                        }
                      }    //end of object is 'QWEventMsgRecord' if
                    }      //end of while for filtered events table
                  }        //end of synchronized filtered events table
                }          //end of reapply choice
                break processLoop;     //break out of processing loop
              }            //end of list-end-reached if
              // idx is advanced before the tests. On removal it is stepped back so the record that
              // shifts into this slot is examined next.
              if((recObj=eventListManagerObj.getRecordObjForIndex(idx++)) != null)
              {     //event at given index is of correct type
                if(storageMinDateObj != null && ((dateObj=recObj.getTime()) == null
                              || dateObj.before(storageMinDateObj)))
                {     //older than storage date minimum; delete object
                  // The cached size is decremented along with the list so the end test stays
                  // correct without re-reading the size.
                  eventListManagerObj.removeEventForIndex(--idx);
                  --eventsListSize;
                  changeFlag = true;
                  logObj.debug2("Event record deleted via reapply:  " +
                                              recObj.getDisplayString());
                }
                else if(filterPropertiesObj != null &&
                                !filterPropertiesObj.passesFilter(recObj))
                {  //event record doesn't pass filter params
                  eventListManagerObj.removeEventForIndex(--idx);
                  --eventsListSize;
                  filteredEventRecordTable.addEventToList(recObj);  //save in filtered table
                  changeFlag = true;
                  logObj.debug2("Event record filtered out via reapply:  " +
                                    recObj.getDisplayString());
                }
                //else event passes filter requirements; take no action
              }
              // Counts every index examined, whether or not it was removed, so each lock hold
              // covers at most 100 slots.
              if(++pauseCounter >= pauseLimit)
              {  //pause limit has been reached; do short pause
                pauseCounter = 0;    //reset counter
                break;
              }
          } while(true);
          // Clearing the changed flag before the lock is released means this pass's own removals
          // do not trigger a restart.
          pauseCounter = 0;           //reset counter
          //clear list-changed flag to help detect if events added or
          // removed during processing:
          eventListManagerObj.clearEventsListChangedFlag();
        }          //end of sync'd access to event list
        try
        {
          // Sleeping outside the lock lets message processing add and update events between
          // batches.
          Thread.sleep(pauseDelayMs);   //give other threads a chance
        }
        catch(InterruptedException ex){}         //ignore exceptions here
      }     //end of while loop which is broken by method-end detection
    }
    catch(Exception ex)
    {  //some kind of error encountered
      logObj.warning("QWMsgManager.reapplyEventsFilter():  " + ex);
      logObj.debug(UtilFns.getStackTraceString(ex));
    }
    eventListManagerObj.setQuakeListListenersEnabled(true);  //enable listeners
    if(changeFlag)    //if change(s) were made then notify listeners
      eventListManagerObj.fireQuakeListContentsChanged();
    eventListManagerObj.ensureQuakeListSelectionVisible();
    // Reset again because the list indexes may have shifted during the pass.
    nextEventRecordIndex = 0;             //clear for "next" method
    return changeFlag;              //return indication of change(s)
  }

  /**
   * Initiates a thread to call the updateStorageMinimumDate() method,
   * the reapplyEventsFilter() method, the optional applyParamsCompleted()
   * method, and to close the optional dialog-interface object.
   */
  public void applyStorageAndFilterParams()
  { //called when storage/filter properties have changed
    logObj.debug4("entered QWMsgManager.applyStorageAndFilterParams()" +
                    ", applyStorageAndFilterParamsFlag=" + applyStorageAndFilterParamsFlag);
    // A call made while a re-apply is running is dropped, not queued. Changes made during a pass
    // take effect only if they happen before its thread reads them.
    if(applyStorageAndFilterParamsFlag)
    {  //the re-applying process is already active; turn into no-op
      return;            //do nothing here
    }
    // The flag is a plain field checked and set without a lock, so two calls at the same moment
    // could both start.
    applyStorageAndFilterParamsFlag = true;     //set calling-method active flag
    try
    {
      // With both tables empty there is nothing to re-filter, so only the storage minimum is
      // updated, on the caller's thread.
      if(eventListManagerObj.getEventsListSize() <= 0 &&
                       getFilteredEventRecordTableSize() <= 0)
      {  //logged events list and filtered-events table are empty
        updateStorageMinimumDate();   //update the minimum date/time value
        applyStorageAndFilterParamsFlag = false;
      }
      else
      {  //create a thread to process events
        //create thread to reapply params:
        final Thread applyParamsThread =
                        new Thread("applyStorageAndFilterParams")
        {
          public void run()
          {
            logObj.debug4("started QWMsgManager." +
                                              "applyStorageAndFilterParams() thread");
            try
            {
              // The 250 ms delay lets the dialog shown via invokeLater appear before the work
              // begins.
              UtilFns.sleep(250);    //short delay to let dialog be displayed
              updateStorageMinimumDate();   //update the minimum date/time value
              reapplyEventsFilter(true);
              if(applyParamsCompletedListenerObj != null)
              {  //listener object specified; call its 'dataChanged()' method
                applyParamsCompletedListenerObj.dataChanged(QWMsgManager.this);
              }
            }
            catch(Exception ex)
            {  //some kind of error encountered
              logObj.warning("QWMsgManager.applyStorageAndFilterParams() thread:  " + ex);
              logObj.debug(UtilFns.getStackTraceString(ex));
            }
            // The flag is cleared before the dialog is closed, so a new re-apply can start while
            // the dialog is still closing.
            applyStorageAndFilterParamsFlag = false;
            if(applyParamsDialogInterfaceObj != null)
              applyParamsDialogInterfaceObj.closeWithWait(500);
            logObj.debug4("finished applyStorageAndFilterParams thread");
          }
        };
        // The dialog is shown before the thread starts, so it is already queued when the thread's
        // delay runs.
        if(applyParamsDialogInterfaceObj != null)
          applyParamsDialogInterfaceObj.setVisibleViaInvokeLater(true);
        applyParamsThread.start();      //start thread
      }
    }
    catch(Exception ex)
    {  //some kind of error encountered
      logObj.warning("QWMsgManager.applyStorageAndFilterParams():  " + ex);
      logObj.debug(UtilFns.getStackTraceString(ex));
      applyStorageAndFilterParamsFlag = false;
    }
  }

  //index of last record pulled for "next" methods (-1 = start over):
  private int nextEventRecordIndex = -1;
  private int nextFilteredRecordIndex = -1;

  /**
   * Returns the next event-message record in the list (for periodic
   * checking).
   * @return the next event message record in the list, or null if none.
   */
  public QWEventMsgRecord getNextEventMsgRecord()
  {
    try
    {
      QWEventMsgRecord record;
      synchronized(eventsListSyncObj)
      {  //sync access to event-records list
        final int len;
        // An empty list resets nothing; the index keeps its value for when records arrive.
        if((len=eventListManagerObj.getEventsListSize()) <= 0)
          return null;
        // Pre-increment with wraparound, so successive calls cycle through the list one record at
        // a time.
        if(++nextEventRecordIndex >= len)
          nextEventRecordIndex = 0;
        final Object obj;
        if((obj=eventListManagerObj.getRecordObjForIndex(nextEventRecordIndex)) instanceof QWEventMsgRecord)
          record = (QWEventMsgRecord)obj;
        else
          record = null;        //return obj type doesn't match
      }
      return record;
    }
    catch(Exception ex)
    {  //some kind of error encountered
      return null;          //indicate event message record not found
    }
  }


  /**
   * Performs storage-age and filter checking on the given event.
   * @param recObj the event message object to use for checking.
   * @return true if the event was removed; false if not.
   */
  public boolean checkFilterEventMsgRecord(QWEventMsgRecord recObj)
  {
    // While a storage minimum is set, the record must have a non-null time or this throws.
    if(storageMinDateObj != null && recObj.getTime().before(storageMinDateObj))
    {                         //earlier than storage age minimum; delete it
      logObj.debug2("Deleting displayed event (too old):  " +
                          recObj.getDisplayString());
      eventListManagerObj.removeEventFromList(recObj.getEventIDKey());
      return true;
    }
    if(filterPropertiesObj != null &&
                    !filterPropertiesObj.passesFilter(recObj))
    {  //event record doesn't pass filter params; move to filtered events table
      logObj.debug2("Filtering-out displayed event:  " +
                             recObj.getDisplayString());
      eventListManagerObj.removeEventFromList(recObj.getEventIDKey());
      // A filtered-out record is kept in the filtered table, not dropped, so a later filter change
      // can restore it.
      filteredEventRecordTable.addEventToList(recObj); //add event to filtered list
      filteredEventTableChangedFlag = true;
      return true;
    }
    return false;
  }


  /**
   * Checks the next event-message record stored in the filtered-events
   * table, comparing its date/time with the minimum storage date/time
   * and deleting the record if it is too old.
   * @return true if a filtered record was deleted; false if not.
   */
  public boolean processNextFilteredEventMsgRecord()
  {
    // Records in the filtered table are only removed for age, so with no minimum there is nothing
    // to do.
    if(storageMinDateObj == null)                 //no minimum storage date/time
      return false;
    try
    {
      synchronized(filteredEventRecordTable)
      {  //sync access to filtered-events table
        final int len;
        if((len=filteredEventRecordTable.size()) <= 0)
          return false;
        // Round-robin over the filtered table. One record is checked per call; an exception, such
        // as a null time, just makes it return false.
        if(++nextFilteredRecordIndex >= len)
          nextFilteredRecordIndex = 0;
        final Object obj;
        if((obj=filteredEventRecordTable.elementAt(nextFilteredRecordIndex))
                                            instanceof QWEventMsgRecord)
        {  //event at given index is of correct type
          final QWEventMsgRecord recObj = (QWEventMsgRecord)obj;
          if(recObj.getTime().before(storageMinDateObj))
          {                  //earlier than storage age minimum; delete it
            logObj.debug2("Deleting filtered event (too old):  " +
                                recObj.getDisplayString());
            filteredEventRecordTable.remove(recObj.getEventIDKey());
            filteredEventTableChangedFlag = true;
            return true;
          }
        }
      }
    }
    catch(Exception ex)
    {  //some kind of error encountered
    }
    return false;
  }

  /**
   * Updates the storage minimum date, then performs checking on the next
   * logged event and on the next event in the filtered-events table.
   */
  public void performNextEventsCheck()
  {
    // Refreshing the minimum on every check makes the age window slide. The thread calls this
    // about every 100 ms, checking one main-list record and one filtered record each time.
    updateStorageMinimumDate();
    final QWEventMsgRecord recObj;
    if((recObj=getNextEventMsgRecord()) != null)
    {    //event record available
      checkFilterEventMsgRecord(recObj);   //check/filter event
    }
    processNextFilteredEventMsgRecord();
  }


  private static final int MAX_PRODUCTCACHE_COUNT = 10;  //max num messages checked
  /**
   * Deletes 'old' product messages from the product-message cache.
   */
  public void delOldProductCacheMsgs()
  {
    if(!useProductCacheFlag)
      return;
    final Iterator iterObj;
    // MAX_PRODUCTCACHE_COUNT also caps how many cache entries one call examines, so a large cache
    // is aged out a little at a time.
    if((iterObj=productCacheTableObj.removeOldEntries(
                  System.currentTimeMillis() - MAX_PRODUCTCACHE_AGEMS,
                                   MAX_PRODUCTCACHE_COUNT,true)) != null)
    {  //one or more 'old' objects found; for each object
      Object obj;
      QWProductMsgRecord prodRecObj;
      while(iterObj.hasNext())
      {  //for each 'old' message found in cache
        if((obj=iterObj.next()) instanceof QWProductMsgRecord)
        {
          prodRecObj = (QWProductMsgRecord)obj;
          logObj.info("Removed \"" + prodRecObj.type + "\" product message " +
            "from cache, no matching event record received " +
                    "(ID=\"" + prodRecObj.eventIDKey + "\", productVer=\"" +
                                             prodRecObj.version + "\")");
        }
        else    //object not product message obj; show message
          logObj.info("Unknown object removed from product-message cache:  " + obj);
      }
    }
  }

  /**
   * Returns the number of event messages in the filtered-events table
   * @return the number of event messages in the filtered-events table
   */
  public int getFilteredEventRecordTableSize()
  {
    return filteredEventRecordTable.size();
  }

  /**
   * Returns the date/time, sequence-number, and time-of-day-code-string
   * values of the last event in the storage list.
   * @return a QWMsgNumTimeRec object containing the date/time, sequence-number,
   * and time-of-day-code-string values of the last event in the storage list.
   */
  public QWMsgNumTimeRec getLastEventInStorage()
  {
    return eventListManagerObj.getLastEventInList();
  }

  //Updates an existing event object with the given new event object
  // and adds it to 'listObj', returning 'true'; returns 'false' if the
  // new event object has the same or a lower version code than the
  // existing event object.
  private boolean updateEventInTable(EventAdderInterface listObj,
                QWEventMsgRecord oldRecObj, QWEventMsgRecord newRecObj)
  {
    //check if new event has higher version code:
    final int result;
    // A new record is accepted when its version is higher, or equal with different content. A new
    // record with no version is rejected.
    if((result=compVersionStrs(newRecObj.getVersion(),oldRecObj.getVersion(),-1)) <= 0 && (result != 0 || newRecObj.equals(oldRecObj)))
      return false;     //this event does not have greater version code
    // The old record's products move to the new version, so an event update keeps products that
    // arrived earlier.
    if(newRecObj instanceof QWEQEventMsgRecord)
    {  //new event object is of correct type; copy product table from old
       // event object into new event object:
      ((QWEQEventMsgRecord)newRecObj).setProductRecTable(
                                    oldRecObj.getProductRecTable());
    }
    // Alarm, display and utility state carry over, so an update does not re-alarm or lose its
    // display object.
    newRecObj.setAlarmTriggeredFlag(oldRecObj.getAlarmTriggeredFlag());
    newRecObj.setDisplayObject(oldRecObj.getDisplayObject());
    newRecObj.setUtilityObject(oldRecObj.getUtilityObject());
    newRecObj.setUpdateFlag(true);
    newRecObj.setSupersededRecordObj(oldRecObj);
    //old overridden record is now superseded
    listObj.addEventToList(newRecObj);
    return true;        //event was updated; return true
  }

  //Adds or updates a version of the event message record in the
  // table of filtered events.
  private void addOrUpdateToFilteredEventTable(QWEventMsgRecord recObj)
  {
    final Object obj;
    if((obj=filteredEventRecordTable.get(recObj.getEventIDKey()))
                                              instanceof QWEventMsgRecord)
    {  //event already in filtered list; see if new one has higher version code
      // Only a newer version replaces a filtered record. An older one is dropped without notice.
      if(updateEventInTable(filteredEventRecordTable,
                     (QWEventMsgRecord)obj,recObj))
      {  //new filtered event has higher version code
        filteredEventTableChangedFlag = true;
      }
    }
    else
    {  //event not yet in filtered list; add it to list
      filteredEventRecordTable.addEventToList(recObj);
      filteredEventTableChangedFlag = true;
    }
  }

  //Attempts to add the given event record to the main events list and
  // returns a flag indicating whether it passes duplicate-event logic.
  // If the event is a duplicate of a lower-priority event then the old
  // event is removed and the given event added to list; a duplicate of
  // a higher-priority event returns false.
  private boolean addEvent(QWEventMsgRecord recObj)
  {
    // QDM merging applies only to full ANSS event records. Amplitude records and other kinds are
    // always added.
    if(recObj instanceof QWEQEventMsgRecord)
    {  //duplicate-event filter only applies to ANSSEQMessage data
      final QWEQEventMsgRecord eqEvtRecObj = (QWEQEventMsgRecord)recObj;
      final EQEvent dupEventObj;     //see if event is a duplicate:
      if ((dupEventObj=EQEventsUtils.getDuplicate(
                  eventListManagerObj.getEventsListIterator(),eqEvtRecObj,true)) != null)
      {  //is a duplicate event; check if new event is lower priority:
        logObj.debug("Event " + eqEvtRecObj.getEventIDKey() + " is a QDM-duplicate of event " + dupEventObj.getEventIDKey());

        // A result of 0 is read as "the new event is the lower priority one". In that case the
        // existing event stays and the caller files the new one in the filtered table.
        if(EQEventsUtils.lowpriority(eqEvtRecObj,dupEventObj) == 0)
        {  //new event has lower priority; do not add it
          logObj.debug("New event (" + eqEvtRecObj.getEventIDKey() + ") is low priority, not adding the event");

          return false;    //indicate that event fails QDM-merge
        }          //existing event has lower priority; remove it
        logObj.debug("Existing event \"" + dupEventObj.getEventIDKey() + "\" is low priority, removing the event");

        // The outranked existing event is removed before the new one is added, so both are never
        // in the list together.
        removeLowPriorityEvent(eqEvtRecObj,dupEventObj);
      }
    }
    // Adding a record whose ID is already listed is left to the list manager's own handling.
    eventListManagerObj.addEventToList(recObj);     //add event to list
    return true;       //indicate that event passed QDM-merge
  }

  //Removes the given low-priority event from the main-events table.  If the
  // low-priority event has any products then they are copied to the
  // higher-priority event, the low-priority event is added to the
  // filtered-events table (in case the higher-priority event ever gets
  // removed again) and the low-priority event object is set as the
  // superseded record of 'recObj' (so that the client knows which
  // previous version of the event the new message object replaces).
  private void removeLowPriorityEvent(QWEQEventMsgRecord recObj,
                                                 EQEvent dupEventObj)
  {
    final QWEventMsgRecord dupRecObj;
    // A duplicate that is not an event-message record is still removed from the main list below,
    // without copying products or filing it.
    if(dupEventObj instanceof QWEventMsgRecord)
    {  //duplicate is an event-message record
      dupRecObj = (QWEventMsgRecord)dupEventObj;
      final int prodCount;
      if((prodCount=dupRecObj.getProductCount()) > 0)
      {  //has some "Product" messages
        if(recObj instanceof QWEQEventMsgRecord)
        {  //new event object is of correct type; copy product messages
           // from lower-priority old event to higher-priority new event:
          recObj.addToProductRecTable(dupRecObj.getProductRecTable(),true);
        }
        logObj.debug("Copied " + prodCount + " product" +
                 ((prodCount != 1) ? "s" : "") + " from QDM-removed event \"" +
                  dupRecObj.getEventIDKey() + "\" to new event \"" +
                          recObj.getEventIDKey() + "\"");
      }
      //move the low priority event to the filtered event table:
      addOrUpdateToFilteredEventTable(dupRecObj);
      logObj.debug2("Moved event \"" + dupRecObj.getEventIDKey() + "\" to filtered-events table");

      // The superseded link lets listeners tell which displayed event the new record replaces.
      recObj.setSupersededRecordObj(dupRecObj);   //old event is superseded by new one
    }
    //remove event from main list:
    eventListManagerObj.removeEventFromList(dupEventObj.getEventIDKey());
  }

  //Examines the event-records list to see if there is a matching
  // duplicate of the given event.  Whichever of the two is lower-priority
  // is removed from the main list and its 'Product' messages are copied
  // into the higher-priority event.
  private void checkRemoveLowPriorityEvent(QWEQEventMsgRecord recObj)
  {
    final EQEvent dupEventObj;     //see if event is a duplicate:
    if ((dupEventObj=EQEventsUtils.getDuplicate(
                        eventListManagerObj.getEventsListIterator(),
                                        recObj,true)) != null)
    {  //is a duplicate event; check if old event is lower priority:
      logObj.debug("Event " + recObj.getEventIDKey() + " is a QDM-duplicate of event " + dupEventObj.getEventIDKey());

      // A result of 1 means the existing duplicate is the lower one. Any other result demotes the
      // record that was just updated.
      if(EQEventsUtils.lowpriority(recObj,dupEventObj) == 1)
      {  //old (matching) event has lower priority; remove it
        logObj.debug("Existing event \"" + dupEventObj.getEventIDKey() + "\" is low priority, removing the event");

        removeLowPriorityEvent(recObj,dupEventObj);
      }
      else if (dupEventObj instanceof QWEQEventMsgRecord )
      { //the updated event is now a low priority event
        logObj.debug("Updated event \"" + recObj.getEventIDKey() + "\" is low priority, removing the event");
        // The arguments are swapped: the just-updated record loses its products to the duplicate,
        // moves to the filtered table and leaves the main list.
        removeLowPriorityEvent((QWEQEventMsgRecord)dupEventObj,recObj);  //remove the updated event, copy its products to dupEventObj
      }
    }        //end of event-is-duplicate if
  }

  //Checks to see if the given event has a higher-priority matching event
  // in the main-events table, in which case this higher-priority event is
  // returned.  If one is not found then null is returned.
  private QWEventMsgRecord getHigherPriorityEvent(QWEQEventMsgRecord recObj)
  {
    final EQEvent dupEventObj;
    if ((dupEventObj=EQEventsUtils.getDuplicate(
                        eventListManagerObj.getEventsListIterator(),
                                      recObj,true)) != null)
    {  //is a duplicate event; check if old event is higher priority:
      // Returns the main-table duplicate only when the given record is the lower priority one. If
      // the given record would win, it returns null.
      if(EQEventsUtils.lowpriority(recObj,dupEventObj) == 0 &&
                            dupEventObj instanceof QWEventMsgRecord)
        return (QWEventMsgRecord)dupEventObj;  //return higher priority event object
    }
    return null;    //indicate no higher priority event found
  }

  //Attempts to find a deleted QDM-match event in the filtered-events table
  // and returns it if found (and passes filter params) and removes it from
  // the filtered-events table; a null is returned if one was not found.
  private QWEventMsgRecord pullFilteredDupEvent(QWEQEventMsgRecord recObj)
  {
    // Holding the table lock for the whole lookup and removal keeps two deletes from pulling the
    // same duplicate.
    synchronized(filteredEventRecordTable)
    {  //sync'd whole method so that object isn't pulled again by another thread
      final EQEvent dupEventObj;
      if((dupEventObj=EQEventsUtils.getDuplicate(
                       filteredEventRecordTable.values().iterator(),
                        recObj,true)) instanceof QWEventMsgRecord)
      {  //is a QDM-match; check if passes filter params:
        final QWEventMsgRecord dupRecObj = (QWEventMsgRecord)dupEventObj;
        // A duplicate that still fails the filter stays in the filtered table.
        if(filterPropertiesObj == null || filterPropertiesObj.passesFilter(dupRecObj))
        {  //QDM-match passes filter params; delete from filtered list
          filteredEventRecordTable.remove(dupRecObj.getEventIDKey());
          return dupRecObj;   //return the deleted event
        }
        logObj.debug2("QDM-duplicate (" + dupRecObj + ") of deleted " +
                      "event (" + recObj.getEventIDKey() + ") not pulled " +
                      "because it does not pass filter");
      }
    }
    return null;     //indicate not pulled from filtered table
  }

  //Adds the given product message to the product-message cache.
  private void addMsgToProductCache(QWProductMsgRecord newProductRecObj,
                                                    int logMsgLevelVal)
  {
    if(!useProductCacheFlag)
      return;
    Iterator iterObj;
    Object obj;
    boolean addMsgFlag = true;
    QWProductMsgRecord prodRecObj;
    int result;
    // A product with a null type skips the version comparison and goes straight to addEntry().
    if(newProductRecObj.type != null && (iterObj=
            productCacheTableObj.getValues(newProductRecObj.eventIDKey)) != null)
    {  //event with matching ID string found in cache
      while(iterObj.hasNext())
      {  //for each product in list with matching ID string
        if((obj=iterObj.next()) instanceof QWProductMsgRecord)
        {
          prodRecObj = (QWProductMsgRecord)obj;
          // Only the first cached product of the same type is compared, then the loop stops. One
          // product per type and ID is expected in the cache.
          if(newProductRecObj.isSameProductType(prodRecObj))
          {  //matching product type code found
            // Same version rule as event updates: a higher version, or an equal version with
            // different content, replaces the cached product.
            if((result=compVersionStrs(newProductRecObj.version,
                                    prodRecObj.version,-1)) <= 0 && (result != 0 || newProductRecObj.equals(prodRecObj)))
            {  //new product does not have higher version code; don't add it
              addMsgFlag = false;
              logObj.debug2("Ignoring new \"" + newProductRecObj.type +
                            "\" product message, cache version higher " +
                             "(ID=\"" + newProductRecObj.eventIDKey +
                             "\", curProdVer=\"" + prodRecObj.version +
                             "\", newMsgProdVer=\"" + newProductRecObj.version +
                             "\")");
            }
            else
            {  //new product replaces old one; remove old one from cache
              productCacheTableObj.removeEntry(
                                   prodRecObj.eventIDKey,prodRecObj);
              logObj.debug2("Removed duplicate \"" + newProductRecObj.type +
                             "\" product from cache (ID=\"" +
                       newProductRecObj.eventIDKey + "\", delProdVer=\"" +
                                 prodRecObj.version + "\", msgProdVer=\"" +
                                  newProductRecObj.version + "\")");
            }
            break;        //exit loop
          }      //end of matching product type code found IF
        }
      }          //end of products-with-matching-ID-string loop
    }
  //add new product to cache:
    if(addMsgFlag)
    {  //new message OK to add to cache
      // A false result from addEntry() is treated as a duplicate and only logged.
      if(productCacheTableObj.addEntry(newProductRecObj.eventIDKey,
                                                         newProductRecObj))
      {  //add successful
        logObj.println(logMsgLevelVal,"Caching \"" + newProductRecObj.type +
              "\" product message with no matching event record in table " +
                  "(ID=\"" + newProductRecObj.eventIDKey + "\", productVer=\"" +
                                       newProductRecObj.version + "\")");
      }
      else    //add unsuccessful (probably a duplicate)
        logObj.println(logMsgLevelVal,"Duplicate \"" + newProductRecObj.type +
                "\" product message not added to product-message cache " +
                "(ID=\"" + newProductRecObj.eventIDKey + "\", productVer=\"" +
                       newProductRecObj.version + "\")");
    }
  }

  //Adds the given product messages to the product-message cache.
  private void addMsgsToProductCache(FifoHashtable msgsTableObj,
                                                     int logMsgLevelVal)
  {
    if(!useProductCacheFlag)
      return;
    if(msgsTableObj != null)
    {  //table of product messages is not null
      final Iterator iterObj = msgsTableObj.values().iterator();
      Object obj;
      while(iterObj.hasNext())
      {  //for each product in table; add to product-message cache
        if((obj=iterObj.next()) instanceof QWProductMsgRecord)
          addMsgToProductCache((QWProductMsgRecord)obj,logMsgLevelVal);
      }
    }
  }

  //Attempts to remove the given delete-product message from the
  // product-message cache and returns a flag indicating whether it
  // could have possibly operated on event.
  private boolean chkRemoveProductCache(QWDelProductMsgRecord delProductRecObj)
  {
    if(!useProductCacheFlag)
      return false;
    Iterator iterObj;
    Object obj;
    QWProductMsgRecord prodRecObj;
    boolean retFlag = false;
    // Unlike the add path, this loop does not stop at the first match. Every cached product of the
    // same type is tested.
    if(delProductRecObj.type != null && (iterObj=
            productCacheTableObj.getValues(delProductRecObj.eventIDKey)) != null)
    {  //event with matching ID string found in cache
      while(iterObj.hasNext())
      {  //for each product in list with matching ID string
        if((obj=iterObj.next()) instanceof QWProductMsgRecord)
        {
          prodRecObj = (QWProductMsgRecord)obj;
          if(delProductRecObj.isSameProductType(prodRecObj))
          {  //matching product type code found
            // A delete with no version removes the cached product, matching the rule for products
            // already on events.
            if(compVersionStrs(delProductRecObj.version,
                                     prodRecObj.version,1) >= 0)
            {  //delete product message has higher version code; delete matching product
              productCacheTableObj.removeEntry(prodRecObj.eventIDKey,prodRecObj); //remove product
              logObj.debug2("Removed \"" + delProductRecObj.type +
                            "\" product from cache (ID=\"" +
                      delProductRecObj.eventIDKey + "\", delProdVer=\"" +
                                 prodRecObj.version + "\", msgProdVer=\"" +
                                  delProductRecObj.version + "\")");
              retFlag = true;
            }
            else
            {  //delete product message has lower version code; ignore it
              // A kept product still counts as a match, so the caller does not also log "no
              // matching event".
              retFlag = true;     //indicate could have been matching event
              logObj.debug2("Ignoring delete \"" +
                              delProductRecObj.type + "\" product message, " +
                              "cache version higher " +
                                 "(ID=\"" + delProductRecObj.eventIDKey +
                                 "\", curProdVer=\"" + prodRecObj.version +
                               "\", delMsgProdVer=\"" + delProductRecObj.version + "\")");
            }
          }      //end of matching product type code found IF
        }
      }          //end of products-with-matching-ID-string loop
    }
    return retFlag;
  }

  //Attempts to fetch any cached product messages for the given
  // event and if any are found they are added to the event record
  // (and removed from the product-messages cache).
  private void chkFetchFromProductCache(QWEventMsgRecord newEventRecObj)
  {
    if(!useProductCacheFlag)
      return;
    final Iterator iterObj;
    Object obj;
    QWProductMsgRecord prodRecObj;
    // Only full event records can hold products, so other record kinds leave the cache untouched.
    if(newEventRecObj instanceof QWEQEventMsgRecord &&
        (iterObj=productCacheTableObj.getValues(
                      newEventRecObj.getEventIDKey())) != null)
    {  //products found in cache with matching evt-ID
      while(iterObj.hasNext())
      {  //for each product with matching ID in cache
        if((obj=iterObj.next()) instanceof QWProductMsgRecord)
        {  //there is a product message; add to this event and remove
           // from product-messages cache
          prodRecObj = (QWProductMsgRecord)obj;
          // Each product is removed from the cache as it is attached, so it cannot be attached to
          // a second event.
          productCacheTableObj.removeEntry(
                            prodRecObj.eventIDKey,prodRecObj);
          ((QWEQEventMsgRecord)newEventRecObj).addProductMsgRecord(prodRecObj);
          if(productTypeStrsVec.indexOf(prodRecObj.type) < 0 && prodRecObj.type != null && !prodRecObj.type.startsWith("LinkURL"))
          {  //unexpected product-type code
            logObj.debug2("Product with unexpected type code (\"" +
                    prodRecObj.type + "\") added from cache to event record (ID=\"" +
                 prodRecObj.eventIDKey + "\", productVer=\"" + prodRecObj.version + "\")");
          }
          else
          {  //expected product-type code
            logObj.debug2("Added \"" + prodRecObj.type + "\" product from cache to event record " +
                      "(ID=\"" + prodRecObj.eventIDKey + "\", productVer=\"" +
                                                   prodRecObj.version + "\")");
          }
          //issue product added message
          fireNewProductMsgRecord(prodRecObj,newEventRecObj);
        }
      }          //end of list-from-cache loop
    }
  }

  /**
   * Set the QWStorageProcessor object to be used.
   * @param storageProcObj the QWStorageProcessor object to be used (or null
   * to disable storage).
   */
  public void setStorageProcessor(QWStorageProcessor storageProcObj)
  {
    // Null turns storage off. Every storeRecord() call in processDataMessage() is guarded by a
    // null test.
    this.storageProcObj = storageProcObj;         //may be null
  }
  private QWStorageProcessor storageProcObj = null;

  private boolean filteredEventTableChangedFlag = false;

  /**
   * Get the QDM version string.
   * @return the QDM version string.
   */
  public static String getQDMVersionStr()
  {
    return "1.1.4 Level 2004/10/07";
  }


  /**
   * Update the time zone used for data display.
   * @param zone the TimeZone to use.
   */
  public static void updateTimeZones(TimeZone zone)
  {
    // Both record classes format their own dates, so both are updated to keep event and amplitude
    // displays in one zone.
    QWEQEventMsgRecord.updateDateTimeZones(zone);
    QWStationAmpMsgRecord.updateDateTimeZones(zone);
  }

  //Thread to check/remove old events.
  private static class EventsCheckThread extends IstiNotifyThread
  {
    private int prodCacheCounter;      //counter for product-cache checking method
    private final QWMsgManager manager;

    /**
     * Creates the thread object.
     * @param manager the QWMsgManager that will use the thread.
     */
    public EventsCheckThread(QWMsgManager manager)
    {
      super("EventsCheckThread");
      this.manager = manager;
      prodCacheCounter = 0;
    }

    /**
     * The thread's 'run' method.
     */
    public void run()
    {
      manager.logObj.debug("QWMsgManager:  EventsCheckThread started");
      while(true)
      {        //loop until terminated
        //wait 1/10 second or until notified:
        waitForNotify(100);
        // The terminated check comes after the wait, so a terminate() call during the wait ends
        // the thread without one more check.
        if(isTerminated())     //if thread terminated then
          break;               //break out of loop
        //do one 'events check':
        manager.performNextEventsCheck();
        //if it is time to check product cache then do it:
        if(++prodCacheCounter > MAX_PRODUCTCACHE_COUNT)
        {
          // The counter must exceed 10, so this runs on every 11th loop, roughly every 1.1 seconds
          // unless the thread is notified early.
          manager.delOldProductCacheMsgs();  //delete 'old' cache messages
          prodCacheCounter = 0;             //reset obj call counter
        }
      }
      manager.logObj.debug("QWMsgManager:  EventsCheckThread stopped");
    }
  }


  private void fireNewEventMsgRecord(QWEventMsgRecord evtRecObj)
  {
    // The single listener set by setMsgObjsListener() is always called before the listeners in the
    // list.
    if(msgObjsListenerObj != null)
      msgObjsListenerObj.newEventMsgRecord(evtRecObj);
    // Dispatch uses an array snapshot, so a listener may add or remove listeners during the call
    // without affecting this round.
    final Object[] msgObjsListenerArray = msgObjsListenerListObj.toArray();
    for(int i=0; i<msgObjsListenerArray.length; ++i)
      ((QWMsgObjsListener)msgObjsListenerArray[i]).newEventMsgRecord(evtRecObj);
  }

  private void fireNewDelEventMsgRecord(QWDelEventMsgRecord delEventRecObj,
                                                     QWEventMsgRecord evtRecObj)
  {
    if(msgObjsListenerObj != null)
      msgObjsListenerObj.newDelEventMsgRecord(delEventRecObj,evtRecObj);
    final Object[] msgObjsListenerArray = msgObjsListenerListObj.toArray();
    for(int i=0; i<msgObjsListenerArray.length; ++i)
      ((QWMsgObjsListener)msgObjsListenerArray[i]).newDelEventMsgRecord(
                                                 delEventRecObj,evtRecObj);
  }

  private void fireNewProductMsgRecord(QWProductMsgRecord prodRecObj,
                                                  QWEventMsgRecord evtRecObj)
  {
    if(msgObjsListenerObj != null)
    {
      msgObjsListenerObj.newProductMsgRecord(prodRecObj,evtRecObj);
    }
    final Object[] msgObjsListenerArray = msgObjsListenerListObj.toArray();
    for(int i=0; i<msgObjsListenerArray.length; ++i)
      ((QWMsgObjsListener)msgObjsListenerArray[i]).newProductMsgRecord(
                                                        prodRecObj,evtRecObj);
  }

  private void fireNewDelProductMsgRecord(QWDelProductMsgRecord delProductRecObj,
                                                  QWEventMsgRecord evtRecObj)
  {
    if(msgObjsListenerObj != null)
      msgObjsListenerObj.newDelProductMsgRecord(delProductRecObj,evtRecObj);
    final Object[] msgObjsListenerArray = msgObjsListenerListObj.toArray();
    for(int i=0; i<msgObjsListenerArray.length; ++i)
      ((QWMsgObjsListener)msgObjsListenerArray[i]).newDelProductMsgRecord(
                                                        delProductRecObj,evtRecObj);
  }
}
