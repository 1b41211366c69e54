package com.fendalia.quakewatch.message;

import java.util.Date;

import org.jdom.Element;

/**
 * Abstract class QWIdentDataMsgRecord encapsulates identification-key elements
 * that are common to most QuakeWatch data message records.
 */
public abstract class QWIdentDataMsgRecord extends QWDataMsgRecord
{
  /** Event ID key. */
  public final String eventIDKey;
  /** Event ID code. */
  public final String eventID;
  /** Data source name or network-id code. */
  public final String dataSource;
  /** Version string. */
  public final String version;
  
  /**
   * Creates a QWIdentDataMsgRecord object.
   * @param qwMsgElement quakewatch-message element JDOM object.
   * @param dataMsgElement data-message element JDOM object.
   * @param eventElement event element JDOM object.
   * @param anssEQMsgFormatFlag true if the message block is in ANSS EQMessage
   * format; false if old-style QuakeWatch format is used.
   * @param versionStr version string, or null to get from the element data.
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWIdentDataMsgRecord(Element qwMsgElement,Element dataMsgElement,
                              Element eventElement,boolean anssEQMsgFormatFlag,
                              String versionStr)
                                                      throws QWRecordException
  {
    super(qwMsgElement,dataMsgElement);
    // Checked after the superclass constructor because Java requires that call first; a null event
    // element fails here instead of in the parsing below.
    if(eventElement == null)
      throw new QWRecordException("Null element object handle");
    if(anssEQMsgFormatFlag)        //if ANSS EQMessage format then create rec
    {    //get strings from event element
      currentElement = eventElement;
      eventID = getElementStr("EventID");
      dataSource = getElementStr("DataSource");
      // The key is the lower-cased source followed by the ID as given. For example, DataSource
      // "US" and EventID "1234" give "us1234". Both elements are read with the non-optional
      // getter.
      eventIDKey = dataSource.toLowerCase()+eventID;
      // A version passed in by a subclass takes precedence over the element's own Version.
      version = (versionStr != null) ? versionStr : getOptElementStr("Version");
    }
    else        //old-style QuakeWatch format: create data message record
    {    //set the processor to the identifier element object for get methods
      // The old format keeps the key, source and version on a separate identifier child, so the
      // getters are pointed there first.
      currentElement = getIdentifierElement(eventElement,
                                                   eventElement.getName());
      eventIDKey = getAttribStr("EventIDKey");    //get data from identifier
      dataSource = getAttribStr("DataSource");
      version = (versionStr != null) ? versionStr : getOptAttribStr("Version");
      // Restores the event element so that subclasses and later getters read from it rather than
      // from the identifier child.
      currentElement = eventElement;   //reset the processor to event element
      // In this format the ID is not given directly, so it is derived from the key read above.
      eventID = determineEventID();         //parse event ID from event-ID key
    }
  }
  
  /**
   * Creates a QWIdentDataMsgRecord object.
   * @param qwMsgElement quakewatch-message element JDOM object.
   * @param dataMsgElement data-message element JDOM object.
   * @param eventElement event element JDOM object.
   * @param anssEQMsgFormatFlag true if the message block is in ANSS EQMessage
   * format; false if old-style QuakeWatch format is used.
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWIdentDataMsgRecord(Element qwMsgElement,Element dataMsgElement,
                                   Element eventElement,boolean anssEQMsgFormatFlag)
                                                      throws QWRecordException
  {
    this(qwMsgElement,dataMsgElement,eventElement,anssEQMsgFormatFlag,null);
  }
  
  /**
   * Creates a QWIdentDataMsgRecord object.
   * @param qwMsgElement quakewatch-message element JDOM object.
   * @param dataMsgElement data-message element JDOM object.
   * @param eventElement event element JDOM object.
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWIdentDataMsgRecord(Element qwMsgElement,Element dataMsgElement,
                                   Element eventElement)
                                                      throws QWRecordException
  {
    this(qwMsgElement,dataMsgElement,eventElement,false,null);
  }
  
  /**
   * Creates a QWIdentDataMsgRecord object.
   * @param qwMsgElement quakewatch-message element JDOM object.
   * @param dataMsgElement data-message element JDOM object.
   * @param eventElement event element JDOM object.
   * @param msgNumber message number.
   * @param timeGenerated time the message was generated.
   * @param action value of the "Action" attribnute for this message.
   * @param timeReceived time the message was received by the server.
   * @param eventIDKey event ID key.
   * @param dataSource data source name or network-id code.
   * @param version version string.
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWIdentDataMsgRecord(Element qwMsgElement,Element dataMsgElement,
                         Element eventElement,
                              long msgNumber,Date timeGenerated,String action,
                              Date timeReceived,
                              String eventIDKey,String dataSource,String version)
                                                      throws QWRecordException
  {
    // Takes the identification values as given without reading any identifier element; only the
    // event ID is derived.
    super(qwMsgElement,dataMsgElement,msgNumber,timeGenerated,action,
          timeReceived);
    this.eventIDKey = eventIDKey;         //save values passed in for fields
    this.dataSource = dataSource;
    this.version = version;
    currentElement = eventElement;   //reset the processor to event element
    eventID = determineEventID();         //parse event ID from event-ID key
  }

  /**
   * Determines the event ID for this object from the event-ID key.
   * @return The event ID.
   */
  private String determineEventID()
  {
    // Strips a leading data-source prefix matched case-insensitively. For example, key "us1234"
    // with source "US" gives "1234". If either value is null or the key lacks the prefix, the
    // whole key is returned unchanged.
    return ((eventIDKey != null && dataSource != null &&
                 eventIDKey.toLowerCase().startsWith(dataSource.toLowerCase())) ?
                        eventIDKey.substring(dataSource.length()) : eventIDKey);
  }
  
  /**
   * Checks if this object is identical to the specified object.
   * @param obj the object to compare to this.
   * @return true if the objects are identical; false otherwise.
   */
  public boolean equals(QWIdentDataMsgRecord obj)
  {
    // Key, ID and source compare case-insensitively, in line with the key being lower-cased when
    // built; version compares exactly.
    return (super.equals(obj) &&
            ((eventIDKey == null) ?
             (obj.eventIDKey == null) : eventIDKey.equalsIgnoreCase(obj.eventIDKey)) &&
            ((eventID == null) ?
             (obj.eventID == null) : eventID.equalsIgnoreCase(obj.eventID)) &&
            ((dataSource == null) ?
             (obj.dataSource == null) : dataSource.equalsIgnoreCase(obj.dataSource)) &&
            ((version == null) ? (obj.version == null) : version.equals(obj.version)));
  }

  /**
   * Checks if this object is identical to the specified object.
   * @param obj the object to compare to this.
   * @return true if the objects are identical; false otherwise.
   */
  public boolean equals(Object obj)
  {
    // Overrides Object.equals so that collections use the field comparison. The typed overload is
    // chosen only when the argument's static type is QWIdentDataMsgRecord.
    return (obj instanceof QWIdentDataMsgRecord &&
                                           equals((QWIdentDataMsgRecord)obj));
  }
  
  /**
   * Returns the event ID value for this object.
   * @return The event ID value for this object.
   */
  public String getEventID()
  {
    return eventID;
  }
  
  /**
   * Returns the event ID key value for this object.
   * @return The event ID key value for this object.
   */
  public String getEventIDKey()
  {
    return eventIDKey;
  }
  
  /**
   * Returns the data source name or network-id code value for this object.
   * @return The data source name or network-id code value for this object.
   */
  public String getDataSource()
  {
    return dataSource;
  }
  
  /**
   * Returns the version string value for this object.
   * @return The version string value for this object.
   */
  public String getVersion()
  {
    return version;
  }
}
