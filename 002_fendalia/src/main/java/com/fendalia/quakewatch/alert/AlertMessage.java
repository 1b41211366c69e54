package com.fendalia.quakewatch.alert;

import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.quakewatch.util.SeismicNetworkInfo;
import com.fendalia.util.LogFile;

/**
 * Class AlertMessage is a base class used to parse information from
 * a received new event or cancel event message and provide it to the
 * message formatter code.
 */
public abstract class AlertMessage
{
    /** Text string to be used for M value types. */
  public static final String MSTR = "M";
    /** Text string to be used for missing/N/A values. */
  protected static final String NASTR = "N/A";

    /** Logging object to be used. */
  public final LogFile logFileObj;
    /** Type of the message. */
  public final int messageType;
    /** Event-message record associated with the alert message. */
  public final QWEventMsgRecord eventMsgRecObj;
    /** Seismic-network information associated with the alert message
         (or null if not available). */
  public final SeismicNetworkInfo networkInfoObj;
    /** Original event magnitude value (as a string) for the alert message
         (or null if not available). */
  public final String eventMagValStr;
    /** Original event magnitude type (as a string) for the alert message
         (or null if not available). */
  public final String eventMagTypeStr;
    /** String containing both the original magnitude type and value
         (or just M and the value if the magnitude type is not
         available). */
  public final String evtMagValTypeStr;

    /**
     * Creates an alert message with the specified information.
     * @param logObj the logging object to be used.
     * @param messageType the message type for the message.
     * @param eventMsgRecObj the event-message record to be associated
     * with the alert message.
     * @param networkInfoObj the seismic-network information to be
     * associated with the alert message.
     */
  protected AlertMessage(LogFile logObj, int messageType,
                                    QWEventMsgRecord eventMsgRecObj,
                                 SeismicNetworkInfo networkInfoObj)
  {
    // The record is dereferenced below, so a null event-message record makes the constructor throw
    // a NullPointerException, while the network information may be null.
    logFileObj = logObj;
    this.messageType = messageType;
    this.eventMsgRecObj = eventMsgRecObj;
    this.networkInfoObj = networkInfoObj;
      //get original magnitude value (as string):
    eventMagValStr = eventMsgRecObj.getMagnitudeValueString();
      //check if original magnitude type available:
    final String typeStr = eventMsgRecObj.getMagnitudeType();
    // With a type, the value follows a space after "M" and the converted type. Without one, the
    // value follows "M" directly, so a value string of "5.2" with no type gives "M5.2".
    if(typeStr != null)
    {     //original magnitude type available, convert to string
         // with "M" prefix:
      eventMagTypeStr = QWUtils.magTypeCharToStr(typeStr);
      evtMagValTypeStr = MSTR + eventMagTypeStr + " " + eventMagValStr;
    }
    else
    {    //no original magnitude type
      // A missing type is kept as null rather than an empty string; showValOrNA renders it as N/A.
      eventMagTypeStr = null;
      evtMagValTypeStr = MSTR + eventMagValStr;
    }
  }

    /**
     * Returns the specified string value if non-null or NASTR if null.
     * @param valStr the string value to be checked.
     * @return The "show string" value.
     */
  protected static final String showValOrNA(String valStr)
  {
    // Only null is replaced; an empty or blank string is returned unchanged.
    return (valStr!=null) ? valStr : NASTR;
  }

    /**
     * Finds network information for an event-message record.  The
     * "DataSource" information from the message is checked first, and
     * if that fails then the "NetID" information from the message is
     * used.
     * @param eventMsgRecObj the event-message record.
     * @return The information for the seismic network, or null if no
     * information is available.
     */
  public static SeismicNetworkInfo getNetworkInfo(QWEventMsgRecord
                                                            eventMsgRecObj)
  {
      //check if data-source information available:
    String nameStr;
    // A data source that is null, empty or only whitespace is skipped. The NetID lookup is used
    // both then and when the data-source name has no network entry, so the result is null only if
    // both lookups fail.
    if((nameStr=eventMsgRecObj.getDataSource()) != null &&
                                              nameStr.trim().length() > 0)
    {  //data-source information is available
      SeismicNetworkInfo infoObj;
        //check if network information available for data-source:
      if((infoObj=SeismicNetworkInfo.getNetworkInfo(nameStr)) != null)
      {  //network information available
        return infoObj;       //return information for data-source
      }
    }
       //retrieve network information using supplied "NetID" string
       // (or null if no data available):
    return SeismicNetworkInfo.getNetworkInfo(eventMsgRecObj.getNetID());
  }

    /**
     * Returns the message type tag string for the given 'msgType' value.
     * @param msgType the message type value to be converted.
     * @return The tag string.
     */
  public static String getMsgTypeTagStr(int msgType)
  {
    // Codes 0, 1 and 2 are the only recognised message types; any other value yields "Unknown"
    // instead of an exception.
    switch(msgType)
    {
      case 0:
        return "New-Event";

      case 1:
        return "Update";

      case 2:
        return "Cancel";
    }
    return "Unknown";
  }

    /**
     * Returns the message type tag string value for this message.
     * @return The message type tag string value for this message.
     */
  public String getMsgTypeTagStr()
  {
    return getMsgTypeTagStr(messageType);
  }

    /**
     * Returns a string containing the message type and event number
     * information that identifies this message.
     * @return A string containing the message type and event number
     * information that identifies this message.
     */
  public String toString()
  {
    return( new StringBuffer("MessageType=\"").append(getMsgTypeTagStr()).
            append("\", Event=\"").append(eventMsgRecObj.getDisplayString()).
            toString() );
  }

}
