package com.fendalia.quakewatch.message;

/**
 * Interface EventAdderInterface identifies a list that event-message records
 * can be added to.
 */
public interface EventAdderInterface
{
  /**
   * Adds (or replaces, for the same event-ID key) the given record.
   * @param recObj the event-message record to add.
   */
  void addEventToList(QWEventMsgRecord recObj);
}
