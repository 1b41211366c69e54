/*
 * Builds the subject and body text of an alert email from one event record, in a long multi-line
 * report or a one-line short form. Everything is worked out once in the constructor and kept in
 * two final strings that the getters return. The sender supplies the date formatter, the test-mode
 * prefix, the revision text and an optional nearest-places lookup. createAlertEmailMessage is the
 * public way in: it looks up the event's network first and makes no message when that lookup
 * fails.
 */
package com.fendalia.quakewatch.alertemail;

import com.fendalia.quakewatch.alert.AlertMessage;
import com.fendalia.quakewatch.alert.AlertMsgDateFormatterInterface;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.quakewatch.util.SeismicNetworkInfo;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gis.LocationDistanceInformation;
import com.fendalia.util.gis.LocationPlacesInterface;

import java.util.Date;
import java.util.List;

/**
 * Class AlertEmailMessage is an alert email message (subject and text)
 * made from an event record.  The "long" format is a multi-line report of
 * the event; the "short" format fits the event on one line (for pagers
 * and phones).  Message types:  0 = new event, 1 = update, 2 = cancel.
 * When the sender has a LocationPlacesInterface, the long format lists
 * the nearest places ("7 km NE of Los Angeles") and the short format
 * names the nearest one.
 */
public class AlertEmailMessage extends AlertMessage
                                          implements AlertEmailMessageInterface
{
    /** Subject text. */
  protected final String subjectTextString;
    /** Message text. */
  protected final String messageTextString;
    /** Number of nearest places listed in the long format. */
  protected static final int LONG_PLACES_COUNT = 3;

  /**
   * Creates an alert email message.
   * @param logObj the log object to use.
   * @param senderObj the sender (for date formats, revision and test mode).
   * @param messageType 0 = new event, 1 = update, 2 = cancel.
   * @param recObj the event record.
   * @param networkInfoObj the information for the event's network.
   * @param longFormatFlag true for the long format; false for the short.
   */
  protected AlertEmailMessage(LogFile logObj,AlertEmailSenderInterface senderObj,
                        int messageType,QWEventMsgRecord recObj,
                        SeismicNetworkInfo networkInfoObj,boolean longFormatFlag)
  {
    // The superclass gets the record and network first, because evtMagValTypeStr, NASTR,
    // showValOrNA and getMsgTypeTagStr used below come from it.
    super(logObj,messageType,recObj,networkInfoObj);
    final AlertMsgDateFormatterInterface fmtObj = senderObj.getAlertMsgDateFormatter();
    final Date timeObj = recObj.getTime();
    // In test mode "TEST " is put at the start of the subject and the body in both formats, so
    // test alerts can be told apart from real ones.
    final String testStr = senderObj.isTestMode() ? "TEST " : "";
    final String nl = UtilFns.newline;
    final LocationPlacesInterface placesObj = senderObj.getLocationPlaces();
    // The long format asks for LONG_PLACES_COUNT (3) places and the short format asks for 1. With
    // no places provider the list stays null, and the code below then leaves out every place line.
    final List placesList = (placesObj != null) ? placesObj.getNearestPlaces(
                       recObj.getLatitude(),recObj.getLongitude(),
                       (longFormatFlag ? LONG_PLACES_COUNT : 1)) : null;
    // Both branches must assign both final text fields, or the class will not compile.
    if(longFormatFlag)
    {
      // A null event time shows NASTR in place of a date, and the date formatter is never called
      // with null.
      subjectTextString = testStr + getMsgTypeTagStr() + ":  " +
                    showValOrNA(evtMagValTypeStr) + "  " +
                    ((timeObj != null) ? fmtObj.formatShortMsgDate(timeObj) : NASTR) +
                    "  (" + recObj.getEventIDKey() + ")";
      final StringBuffer buff = new StringBuffer();
      // Type 2 (cancel) puts a cancellation notice first, so the reader sees it before the usual
      // event fields.
      if(messageType == 2)
      {
        buff.append("Event ").append(recObj.getEventIDKey()).append(
                         " has been CANCELLED (deleted) by its network.").append(nl).append(nl);
      }
      buff.append(testStr).append(getMsgTypeTagStr()).append(" earthquake alert").
                                                                 append(nl).append(nl);
      buff.append("Magnitude:    ").append(showValOrNA(evtMagValTypeStr)).append(nl);
      // The same event time is formatted twice: the true argument gives the line labelled UTC and
      // false gives the line labelled local.
      buff.append("Time (UTC):   ").append((timeObj != null) ?
                                   fmtObj.formatLongMsgDate(timeObj,true) : NASTR).append(nl);
      buff.append("Time (local): ").append((timeObj != null) ?
                                   fmtObj.formatLongMsgDate(timeObj,false) : NASTR).append(nl);
      buff.append("Latitude:     ").append(recObj.getLatitudeString(true)).append(nl);
      buff.append("Longitude:    ").append(recObj.getLongitudeString(true)).append(nl);
      buff.append("Depth:        ").append(recObj.getDepthString(true)).append(nl);
      // Every returned place gets its own line. Only the first line has the "Near:" label, and the
      // rest are indented to line up under it.
      if(placesList != null)
      {
        for(int i=0; i<placesList.size(); ++i)
        {
          buff.append((i == 0) ? "Near:         " : "              ").append(
                 getPlaceString((LocationDistanceInformation)placesList.get(i))).append(nl);
        }
      }
      // The location line is left out when the note is null or empty.
      if(recObj.getLocationNote() != null && recObj.getLocationNote().length() > 0)
        buff.append("Location:     ").append(recObj.getLocationNote()).append(nl);
      buff.append("Verified:     ").append(recObj.isVerified() ? "Yes" : "No").append(nl);
      if(recObj.isQuarry())
        buff.append("Type:         Quarry blast").append(nl);
      buff.append("Event ID:     ").append(recObj.getEventIDKey()).append(
                            " (version ").append(showValOrNA(recObj.getVersion())).
                                                                append(')').append(nl);
      buff.append("Network:      ").append(networkInfoObj).append(nl);
      buff.append(nl).append("-- ").append(nl).append("Sent by ").append(
                                      senderObj.getProgramRevisionText()).append(nl);
      // The body ends with a blank line, a "-- " separator and the sender's revision text.
      messageTextString = buff.toString();
    }
    else
    {
      // The short subject is only a type tag and the magnitude. For example, an update in test
      // mode gives "TEST UPD " followed by the magnitude text, and a new event gets no tag at all.
      subjectTextString = testStr + ((messageType == 2) ? "CANCEL " :
                       ((messageType == 1) ? "UPD " : "")) + showValOrNA(evtMagValTypeStr);
      // The short body is one line. The nearest place appears only when the list has at least one
      // entry, and a cancel ends with " CANCELLED".
      messageTextString = testStr + getMsgTypeTagStr() + ": " +
              showValOrNA(evtMagValTypeStr) + " " +
              ((timeObj != null) ? fmtObj.formatShortMsgDate(timeObj) : NASTR) + " " +
              ((placesList != null && placesList.size() > 0) ? getPlaceString(
                   (LocationDistanceInformation)placesList.get(0)) + " " : "") +
              recObj.getLatitudeString(true) + " " + recObj.getLongitudeString(true) +
              " Z=" + recObj.getDepthString(true) + " " + recObj.getEventIDKey() +
              ((messageType == 2) ? " CANCELLED" : "");
    }
  }

  /**
   * Returns the text for a place near the event.
   * @param infoObj the place with its distance and direction.
   * @return The text, such as "7 km NE of Los Angeles".
   */
  protected static String getPlaceString(LocationDistanceInformation infoObj)
  {
    // The distance is rounded to whole kilometres, so 6.6 km with direction NE shows as "7 km NE
    // of " followed by the place name.
    return Math.round(infoObj.getDistanceKm()) + " km " +
                       infoObj.getDirectionString() + " of " + infoObj.getName();
  }

  /**
   * Creates an alert email message for the event.
   * @param logObj the log object to use.
   * @param senderObj the sender (for date formats, revision and test mode).
   * @param messageType 0 = new event, 1 = update, 2 = cancel.
   * @param recObj the event record.
   * @param longFormatFlag true for the long format; false for the short.
   * @return The message, or null if the event's network is not in the
   * network regions file.
   */
  public static AlertEmailMessage createAlertEmailMessage(LogFile logObj,
                      AlertEmailSenderInterface senderObj,int messageType,
                              QWEventMsgRecord recObj,boolean longFormatFlag)
  {
    // The constructor is protected, so this factory is the only public way to build a message, and
    // it makes sure a network is found first.
    final SeismicNetworkInfo networkInfoObj;
    // When getNetworkInfo finds no network for the record, null is returned and no message is
    // built. Callers must check for null.
    if((networkInfoObj=getNetworkInfo(recObj)) == null)
      return null;
    return new AlertEmailMessage(logObj,senderObj,messageType,recObj,
                                                     networkInfoObj,longFormatFlag);
  }

  /**
   * Returns the subject text for the email message.
   * @return The subject text.
   */
  public String getSubjectTextString()
  {
    // The text was fixed by the constructor, so every call returns the same string.
    return subjectTextString;
  }

  /**
   * Returns the message text for the email message.
   * @return The message text.
   */
  public String getMessageTextString()
  {
    return messageTextString;
  }
}
