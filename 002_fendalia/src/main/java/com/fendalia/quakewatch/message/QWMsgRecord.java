package com.fendalia.quakewatch.message;

import com.fendalia.util.Archivable;
import com.fendalia.util.IstiXmlUtils;

import java.util.Date;

import org.jdom.Element;

/**
 * Class QWMsgRecord encapsulates a quake watch server message.
 */
public class QWMsgRecord extends QWRecord implements Archivable,QWMsgNumTimeRec
{
  /** Quakewatch element JDOM object */
  public final Element qwMsgElement;
  /** Message number (unique) */
  public final long msgNumber;
  /** Time of message */
  public final Date timeGenerated;
  /** Original time of message (if available) */
  public final Date origTimeGenerated;
  /** String-form of this record for archiving. */
  protected String archiveFormStr = null;

  /**
   * Creates a QWMsgRecord object.
   * @param qwMsgElement quakewatch-message element JDOM object.
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWMsgRecord(Element qwMsgElement) throws QWRecordException
  {
    super(qwMsgElement);
    // The field is assigned before the name check, but the check still throws, so no object is
    // created with a wrong tag.
    this.qwMsgElement = qwMsgElement;       //save Quakewatch message element
    checkQWMsgRecordName(qwMsgElement);   //make sure tag name is "QWmessage"
    // MsgNumber is read with the non-optional getter, while both time attributes use the optional
    // one.
    msgNumber = getAttribLong("MsgNumber");      //get message-number attrib.
    timeGenerated = getOptAttribTime("TimeGenerated");    //get generated-date attrib.
    origTimeGenerated = getOptAttribTime("OrigTimeGenerated");
  }

  /**
   * Recreates a QWMsgRecord object from archive data.
   * @param dataStr the string form of the data for this record.
   * @param markerObj the marker object (see {@link Archivable}).
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWMsgRecord(String dataStr,Marker markerObj) throws QWRecordException
  {
    super(dataStr,markerObj);
    // The superclass archive constructor parses dataStr and leaves the root element in
    // currentElement, which is taken as the message element.
    qwMsgElement = currentElement;    //save current element JDOM object
    checkQWMsgRecordName(qwMsgElement);   //make sure tag name is "QWmessage"
    msgNumber = getAttribLong("MsgNumber");      //get message-number attrib.
    timeGenerated = getOptAttribTime("TimeGenerated");    //get generated-date attrib.
    origTimeGenerated = getOptAttribTime("OrigTimeGenerated");
  }

  /**
   * Checks to see that the element tag name for the QuakeWatch message is
   * "QWmessage".
   * @param qwMsgElement element JDOM object for the first QuakeWatch
   * message element tag name to be checked.
   * @throws QWRecordException if the element tag name is unexpected.
   */
  protected final void checkQWMsgRecordName(Element qwMsgElement)
                                                      throws QWRecordException
  {
    if(!("QWmessage".equalsIgnoreCase(qwMsgElement.getName())))
      throw new QWRecordException("Element tag name \"QWmessage\" not found");
  }

  /**
   * Creates a QWMsgRecord object from existing data.
   * @param qwMsgElement quakewatch-message element JDOM object.
   * @param msgNumber value of the "MsgNumber" attribute for this message.
   * @param timeGenerated value of the "TimeGenerated" attribute for
   * this message.
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWMsgRecord(Element qwMsgElement,long msgNumber,Date timeGenerated)
                                                      throws QWRecordException
  {
    // Uses the given number and time without reading any attributes. Unlike the other
    // constructors, it does not check the tag name.
    super(qwMsgElement);
    this.qwMsgElement = qwMsgElement;       //save Quakewatch message element
    this.msgNumber = msgNumber;             //save message-number attrib.
    this.timeGenerated = timeGenerated;     //save generated-date attrib.
    origTimeGenerated = null;    //set to null since no orig available
  }

  /**
   * Checks if this object is identical to the specified object.
   * @param obj the object to compare to this.
   * @return true if the objects are identical; false otherwise.
   */
  public boolean equals(QWMsgRecord obj)
  {
    return super.equals(obj);
  }

  /**
   * Checks if this object is identical to the specified object.
   * @param obj the object to compare to this.
   * @return true if the objects are identical; false otherwise.
   */
  public boolean equals(Object obj)
  {
    return (obj instanceof QWMsgRecord && equals((QWMsgRecord)obj));
  }

  /**
   * Returns a Date object (representing the time that the object
   * was generated) for use with archiving the object.
   * @return The generation/archive time object.
   */
  public Date getArchiveDate()
  {
    return timeGenerated;    //return message generated time
  }

  /**
   * Creates a string that is in a form suitable for this object to
   * be archived, retrieved and later reconstructed via the appropriate
   * constructor (with "String" and "Marker" parameters).
   * @return The archivable form of this object as a string.
   */
  public String toArchivedForm()
  {
    // Serialized once and then cached, so later changes to qwMsgElement do not show up in the
    // archived string.
    if (archiveFormStr == null)
      archiveFormStr = elemToStr(qwMsgElement);    //convert JDOM to string
    return archiveFormStr;
  }

  /**
   * Returns the message-number. (normally provided in QWmessage/MsgNumber
   * Attribute)
   * @return The message-number.
   */
  public long getMsgNum()
  {
    return msgNumber;
  }

  /**
   * Returns the time the message was generated (normally provided in
   * QWmessage/TimeGenerated Attribute)
   * @return The time the message was generated.
   */
  public long getTimeGenerated()
  {
    return timeGenerated.getTime();
  }

  /**
   * Returns the String name of the server that sent this message.
   * Normally provided in QWmessage/ServerIDName Attribute
   * @return The String name of the server that sent this message.
   */
  public String getServerIDName()
  {
    // JDOM returns null when the attribute is absent, as do the two getters below.
    return qwMsgElement.getAttributeValue("ServerIDName");
  }

  /**
   * Returns the String version of the revision of the server that sent this
   * message. Normally provided in QWmessage/ServerRevStr Attribute.
   * @return The String version of the revision of the server that sent this
   * message.
   */
  public String getServerRevStr()
  {
    return qwMsgElement.getAttributeValue("ServerRevStr");
  }

  /**
   * Returns the IP Address that originated this message. Normally
   * provided in QWmessage/ServerAddress Attribute.
   * @return The IP Address that originated this message.
   */
  public String getServerAddress()
  {
    return qwMsgElement.getAttributeValue("ServerAddress");
  }

  /**
   * Converts an element object to a string equivalent.  If an error
   * occurs then a QWRecordException is thrown.
   * @param elementObj the element object to convert
   * @return the string equivalent.
   * @throws QWRecordException if an error occurs.
   */
  public static String elemToStr(Element elementObj)
  {
    try
    {
      return IstiXmlUtils.elementToString(elementObj,true);
    }
    catch(Exception ex)
    {
      // Any failure is rethrown as QWRecordException. Since the method declares no exceptions,
      // that type must be unchecked.
      throw new QWRecordException("Error converting element to string:  "+ex);
    }
  }

}
