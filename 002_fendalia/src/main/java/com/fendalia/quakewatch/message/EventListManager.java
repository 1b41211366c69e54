/*
 * Stores event records in a FifoHashtable keyed by event-ID key, and uses the table itself as the
 * lock for compound operations and snapshots. Additions go through putSortByValue, and each add,
 * and each removal that finds its key, sets eventsListChangedFlag, which callers read and clear.
 * The QuakeList hooks are empty here, so a display subclass can override them and be driven by the
 * same calls.
 */
package com.fendalia.quakewatch.message;

import com.fendalia.util.FifoHashtable;
import com.fendalia.util.LogFile;

import java.util.Iterator;

/**
 * Class EventListManager holds the list of displayed event-message records,
 * keyed by event-ID key and sorted by time (oldest first).  It has no
 * display; a subclass that shows the list in a window overrides the
 * "QuakeList" methods.
 */
public class EventListManager implements EventAdderInterface
{
  /** Log object (may be null). */
  protected final LogFile logObj;
  /** Table of QWEventMsgRecord objects (also the list's sync object). */
  protected final FifoHashtable eventsListTable = new FifoHashtable();
  /** Set when a record is added or removed. */
  protected boolean eventsListChangedFlag = false;

  /**
   * Creates an event-list manager.
   * @param logObj the log object to use (may be null).
   */
  public EventListManager(LogFile logObj)
  {
    this.logObj = logObj;
  }

  /**
   * Returns the object to synchronize on for access to the list.
   * @return The sync object.
   */
  public Object getEventsListSyncObj()
  {
    return eventsListTable;
  }

  /**
   * Adds the given record to the list (replacing a record with the same
   * event-ID key).
   * @param recObj the event-message record to add.
   */
  public void addEventToList(QWEventMsgRecord recObj)
  {
    synchronized(eventsListTable)
    {
      // The key is the record's event-ID key, so a newer version of an event takes the old one's
      // place instead of adding a second entry.
      eventsListTable.putSortByValue(recObj.getEventIDKey(),recObj,true);
      // The flag is set even when an existing record is replaced, since the values shown for that
      // event may have changed.
      eventsListChangedFlag = true;
    }
  }

  /**
   * Returns the record with the given event-ID key.
   * @param keyStr the event-ID key.
   * @return The record, or null if none.
   */
  public QWEventMsgRecord getRecordObjForKeyStr(String keyStr)
  {
    return (QWEventMsgRecord)eventsListTable.get(keyStr);
  }

  /**
   * Returns the record at the given list position.
   * @param idx the list position.
   * @return The record, or null if the position is out of range.
   */
  public QWEventMsgRecord getRecordObjForIndex(int idx)
  {
    synchronized(eventsListTable)
    {
      // The bounds check and the element read happen under one hold of the lock, so a concurrent
      // removal cannot shrink the table between them.
      return (idx >= 0 && idx < eventsListTable.size()) ?
                        (QWEventMsgRecord)eventsListTable.elementAt(idx) : null;
    }
  }

  /**
   * Returns the number of records in the list.
   * @return The number of records.
   */
  public int getEventsListSize()
  {
    return eventsListTable.size();
  }

  /**
   * Checks if a record with the given event-ID key is in the list.
   * @param keyStr the event-ID key.
   * @return true if the record is in the list.
   */
  public boolean isEventKeyInList(String keyStr)
  {
    return eventsListTable.containsKey(keyStr);
  }

  /**
   * Removes the record with the given event-ID key from the list.
   * @param keyStr the event-ID key.
   */
  public void removeEventFromList(String keyStr)
  {
    synchronized(eventsListTable)
    {
      // The flag is set only when a record was actually removed; removing an unknown key leaves it
      // unchanged.
      if(eventsListTable.remove(keyStr) != null)
        eventsListChangedFlag = true;
    }
  }

  /**
   * Removes the record at the given list position.
   * @param idx the list position.
   */
  public void removeEventForIndex(int idx)
  {
    final QWEventMsgRecord recObj;
    synchronized(eventsListTable)
    {
      // The lock is held across the lookup and the removal so that the record found at idx is the
      // one removed; the nested synchronized blocks re-enter the same lock.
      if((recObj=getRecordObjForIndex(idx)) != null)
        removeEventFromList(recObj.getEventIDKey());
    }
  }

  /**
   * Returns an iterator over (a snapshot of) the records in the list.
   * @return An iterator of QWEventMsgRecord objects.
   */
  public Iterator getEventsListIterator()
  {
    return eventsListTable.values().iterator();
  }

  /**
   * Returns the flag that is set when a record is added or removed.
   * @return true if the list changed since the flag was cleared.
   */
  public boolean getEventsListChangedFlag()
  {
    return eventsListChangedFlag;
  }

  /**
   * Clears the list-changed flag.
   */
  public void clearEventsListChangedFlag()
  {
    eventsListChangedFlag = false;
  }

  /**
   * Enables or disables the displayed list's listeners (no display here).
   * @param flgVal true to enable; false to disable.
   */
  public void setQuakeListListenersEnabled(boolean flgVal)
  {
  }

  /**
   * Tells the displayed list that its contents changed (no display here).
   */
  public void fireQuakeListContentsChanged()
  {
  }

  /**
   * Scrolls the displayed list to its selection (no display here).
   */
  public void ensureQuakeListSelectionVisible()
  {
  }

  /**
   * Returns the record of the newest message in the list (latest generation
   * time, then highest message number).
   * @return The record, or null if the list holds no record with a
   * generation time.
   */
  public QWMsgNumTimeRec getLastEventInList()
  {
    QWMsgRecord lastRecObj = null;
    final Iterator iterObj = getEventsListIterator();
    QWMsgRecord recObj;
    while(iterObj.hasNext())
    {
      recObj = (QWMsgRecord)iterObj.next();
      // Records with no generation time are skipped. Among the rest the later time wins, and equal
      // times go to the higher message number: two records at the same time numbered 7 and 9 give
      // the one numbered 9. An empty list, or one with no timed record, returns null.
      if(recObj.timeGenerated != null && (lastRecObj == null ||
                    recObj.timeGenerated.after(lastRecObj.timeGenerated) ||
                   (recObj.timeGenerated.equals(lastRecObj.timeGenerated) &&
                                    recObj.msgNumber > lastRecObj.msgNumber)))
      {
        lastRecObj = recObj;
      }
    }
    return lastRecObj;
  }
}
