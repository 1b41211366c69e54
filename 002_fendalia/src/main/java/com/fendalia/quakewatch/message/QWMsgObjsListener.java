package com.fendalia.quakewatch.message;

/**
 * Interface QWMsgObjsListener identifies a class that can receive
 * message-system objects generated when messages from the common
 * message package are parsed.
 */
public interface QWMsgObjsListener
{
  /**
   * New event-data message encountered; called by client code that has
   * registered itself with this object.
   * @param newRecordObj the new QWEventMsgRecord object created that
   * encapsulates the data elements of the encountered new event-data
   * message.
   */
  void newEventMsgRecord(QWEventMsgRecord newRecordObj);

  /**
   * New delete-event-data message encountered; called by client code
   * that has registered itself with this object.
   * @param newRecordObj the new QWDelEventMsgRecord object created that
   * encapsulates the data elements of the encountered new delete-event-data
   * message.
   * @param deleteRecObj a QWEventMsgRecord object for the delete-event-data
   * event (or null if unavailable).
   */
  void newDelEventMsgRecord(QWDelEventMsgRecord newRecordObj,QWEventMsgRecord deleteRecObj);

  /**
   * New product-data message encountered; called by client code that has
   * registered itself with this object.
   * @param newRecordObj the new QWProductMsgRecord object created that
   * encapsulates the data elements of the encountered new product-data
   * message.
   * @param recObj a QWEventMsgRecord object for the object that the new
   * product is attached to (or null if unavailable).
   */
  void newProductMsgRecord(QWProductMsgRecord newRecordObj,
                                             QWEventMsgRecord recObj);

  /**
   * New delete-product-data message encountered; called by client code that has
   * registered itself with this object.
   * @param newRecordObj the new QWDelProductMsgRecord object created that
   * encapsulates the data elements of the encountered new delete-product-data
   * message.
   * @param recObj a QWEventMsgRecord object for the object that the new
   * product is deleted from (or null if unavailable).
   */
  void newDelProductMsgRecord(QWDelProductMsgRecord newRecordObj,
                                             QWEventMsgRecord recObj);
}
