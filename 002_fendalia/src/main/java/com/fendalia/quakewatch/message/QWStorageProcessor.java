package com.fendalia.quakewatch.message;

/**
 * Interface QWStorageProcessor identifies an object that stores (records)
 * the message records built from the received data messages.
 */
public interface QWStorageProcessor
{
  /**
   * Stores the given message record.
   * @param recObj the message record to store.
   */
  void storeRecord(QWMsgRecord recObj);
}
