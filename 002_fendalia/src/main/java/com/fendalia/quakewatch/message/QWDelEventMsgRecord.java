/*
 * Holds a delete-event message whose event identity is parsed by QWIdentDataMsgRecord, together
 * with the product table the deleted event had. The table starts null and is set from outside
 * through setProductRecTable. getProductMsgRecord then looks products up with the same lower-case
 * key that QWEQEventMsgRecord uses, so a type matches regardless of its case.
 */
package com.fendalia.quakewatch.message;

import com.fendalia.util.FifoHashtable;

import org.jdom.Element;

/**
 * Class QWDelEventMsgRecord encapsulates the data from a quake watch server
 * delete-event data message.  When the event is deleted the products it had
 * are set on this record, so that message listeners can see them.
 */
public class QWDelEventMsgRecord extends QWIdentDataMsgRecord
{
  /** Products of the deleted event, keyed by lower-case type (or null). */
  protected FifoHashtable productRecTable = null;

  /**
   * Creates a QWDelEventMsgRecord object.
   * @param qwMsgElement quakewatch-message element JDOM object.
   * @param dataMsgElement data-message element JDOM object.
   * @param eventElement event element JDOM object.
   * @param anssEQMsgFormatFlag true if the message block is in ANSS EQMessage
   * format; false if old-style QuakeWatch format is used.
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWDelEventMsgRecord(Element qwMsgElement,Element dataMsgElement,
                   Element eventElement,boolean anssEQMsgFormatFlag)
                                                      throws QWRecordException
  {
    // Nothing is parsed here beyond what the base constructor reads.
    super(qwMsgElement,dataMsgElement,eventElement,anssEQMsgFormatFlag);
  }

  /**
   * Sets the products of the deleted event.
   * @param tableObj the FifoHashtable of QWProductMsgRecord objects (keyed
   * by lower-case type), or null.
   */
  public void setProductRecTable(FifoHashtable tableObj)
  {
    // The given table reference is stored directly; unlike QWEQEventMsgRecord, this does not
    // re-point the products' parent records.
    productRecTable = tableObj;
  }

  /**
   * Returns the products of the deleted event.
   * @return The FifoHashtable of QWProductMsgRecord objects, or null.
   */
  public FifoHashtable getProductRecTable()
  {
    return productRecTable;
  }

  /**
   * Returns the product of the deleted event with the given type.
   * @param typeStr type of product to match on (case-insensitive), or null.
   * @return The product record, or null if none.
   */
  public QWProductMsgRecord getProductMsgRecord(String typeStr)
  {
    // The result is null both when no table was set and when the type is absent from it.
    return (productRecTable != null) ? (QWProductMsgRecord)productRecTable.get(
                              QWEQEventMsgRecord.toProductKey(typeStr)) : null;
  }

  /**
   * Generates a display string for this object.
   * @return A display string for this object.
   */
  public String toString()
  {
    // Uses the eventIDKey and version fields from the base, and always reports the action as
    // Delete.
    return "eventIDKey=" + eventIDKey + ", version=" + version + ", action=Delete";
  }
}
