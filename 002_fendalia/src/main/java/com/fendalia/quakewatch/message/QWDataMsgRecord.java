/*
 * Reads the attributes of a data-message element on top of the message-level values parsed by
 * QWMsgRecord, and carries mutable per-record state used by displays and list managers. The
 * parsing constructor reads "Action" and "TimeReceived" through the base's attribute helpers after
 * pointing currentElement at the data-message element; the second constructor takes values that
 * are already parsed. The state fields start at fixed defaults and change only through their
 * setters, with no locking.
 */
package com.fendalia.quakewatch.message;

import java.util.Date;

import org.jdom.Element;

/**
 * Abstract class QWDataMsgRecord encapsulates a QuakeWatch data message
 * ("DataMessage" element inside the "QWmessage" element).  It also holds the
 * display-state values that the event-message records keep (requested flag,
 * location note, display and utility objects, update, alarm and map-symbol
 * flags).
 */
public abstract class QWDataMsgRecord extends QWMsgRecord
{
  /** Data-message element JDOM object. */
  public final Element dataMsgElement;
  /** Value of the "Action" attribute ("Update", "Delete" or "Trump"; or null). */
  public final String action;
  /** Value of the "TimeReceived" attribute (or null). */
  public final Date timeReceived;

  /**
   * The state values below are not read from the message, and no parsing code here touches them;
   * each starts at the default shown and changes only through its setter.
   */
  private boolean requestedFlag = false;
  private String locationNote = null;
  private Object displayObj = null;
  private Object utilityObj = null;
  private boolean updateFlag = false;
  private boolean alarmTriggeredFlag = false;
  /**
   * Map symbols are shown unless a caller turns them off.
   */
  private boolean showMapSymbolFlag = true;

  /**
   * Creates a QWDataMsgRecord object.
   * @param qwMsgElement quakewatch-message element JDOM object.
   * @param dataMsgElement data-message element JDOM object.
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWDataMsgRecord(Element qwMsgElement,Element dataMsgElement)
                                                      throws QWRecordException
  {
    super(qwMsgElement);
    this.dataMsgElement = dataMsgElement;
    // The super call has already read the message-level values. Switching currentElement here
    // makes the attribute helpers read from the data-message element rather than the QWmessage
    // element.
    currentElement = dataMsgElement;        //read data-message attributes
    // Both reads are of optional attributes, so a missing one leaves its field null.
    action = getOptAttribStr("Action");
    timeReceived = getOptAttribTime("TimeReceived");
  }

  /**
   * Creates a QWDataMsgRecord object from existing data.
   * @param qwMsgElement quakewatch-message element JDOM object.
   * @param dataMsgElement data-message element JDOM object.
   * @param msgNumber message number.
   * @param timeGenerated time the message was generated.
   * @param action value of the "Action" attribute for this message.
   * @param timeReceived time the message was received by the server.
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWDataMsgRecord(Element qwMsgElement,Element dataMsgElement,
                         long msgNumber,Date timeGenerated,String action,
                         Date timeReceived) throws QWRecordException
  {
    super(qwMsgElement,msgNumber,timeGenerated);
    this.dataMsgElement = dataMsgElement;
    // currentElement is left on the data-message element, as in the parsing constructor, so
    // subclasses start further reads from the same element.
    currentElement = dataMsgElement;
    this.action = action;
    this.timeReceived = timeReceived;
  }

  /**
   * Sets the new 'requestedFlag' value for this object.
   * @param flag true if this object has been requested (downloaded).
   */
  public void setRequestedFlag(boolean flag)
  {
    requestedFlag = flag;
  }

  /**
   * Returns the 'requestedFlag' value for this object.
   * @return true if this object has been requested (downloaded);
   * false otherwise.
   */
  public boolean getRequestedFlag()
  {
    return requestedFlag;
  }

  /**
   * Sets the location-note value for this object.
   * @param note the new note text (or null).
   */
  public void setLocationNote(String note)
  {
    locationNote = note;
  }

  /**
   * Returns the location-note value for this object.
   * @return The location-note value (or null).
   */
  public String getLocationNote()
  {
    return locationNote;
  }

  /**
   * Sets the new 'displayObj' value for this object.
   * @param obj the new display object.
   */
  public void setDisplayObject(Object obj)
  {
    // Any object may be stored here; this class only stores it and hands it back.
    displayObj = obj;
  }

  /**
   * Returns the 'displayObj' value for this object.
   * @return The current display object, or null if none.
   */
  public Object getDisplayObject()
  {
    return displayObj;
  }

  /**
   * Sets the new 'utilityObj' value for this object.
   * @param obj the new utility object.
   */
  public void setUtilityObject(Object obj)
  {
    // Like the display object, this is stored and returned unchanged, and nothing in this class
    // reads it.
    utilityObj = obj;
  }

  /**
   * Returns the 'utilityObj' value for this object.
   * @return The current utility object, or null if none.
   */
  public Object getUtilityObject()
  {
    return utilityObj;
  }

  /**
   * Sets the 'updateFlag' boolean flag (true if this record replaced an
   * earlier version).
   * @param updateFlag Value for 'updateFlag' boolean flag.
   */
  public void setUpdateFlag(boolean updateFlag)
  {
    this.updateFlag = updateFlag;
  }

  /**
   * Returns the 'updateFlag' boolean flag.
   * @return The 'updateFlag' boolean flag.
   */
  public boolean getUpdateFlag()
  {
    return updateFlag;
  }

  /**
   * Sets the value for the 'alarmTriggeredFlag' property.
   * @param newVal The new value for the 'alarmTriggeredFlag' property.
   */
  public void setAlarmTriggeredFlag(boolean newVal)
  {
    alarmTriggeredFlag = newVal;
  }

  /**
   * Returns the value for the 'alarmTriggeredFlag' property.
   * @return The 'alarmTriggeredFlag' property value.
   */
  public boolean getAlarmTriggeredFlag()
  {
    return alarmTriggeredFlag;
  }

  /**
   * Sets the 'showMapSymbolFlag' boolean flag (true by default).
   * @param showMapSymbolFlag Value for 'showMapSymbolFlag' boolean flag.
   */
  public void setShowMapSymbolFlag(boolean showMapSymbolFlag)
  {
    this.showMapSymbolFlag = showMapSymbolFlag;
  }

  /**
   * Returns the 'showMapSymbolFlag' boolean flag.
   * @return The 'showMapSymbolFlag' boolean flag.
   */
  public boolean getShowMapSymbolFlag()
  {
    return showMapSymbolFlag;
  }
}
