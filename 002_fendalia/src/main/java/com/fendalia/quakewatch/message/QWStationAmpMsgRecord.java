package com.fendalia.quakewatch.message;

import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.ExtendedComparable;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jdom.Element;

/**
 * This class contains the data (station amplitude values) received from a
 * QWStationAmpMsg message for a single QuakeWatch record.
 */
public class QWStationAmpMsgRecord extends QWDataMsgRecord implements Comparable,
                                                          QWEventMsgRecord, ExtendedComparable
{
  /**
   * These are the selector values read by the getters and by getTime(). Only these two are
   * recognized.
   */
  public static final int AMP_ACC_TYPE = 0;  //amp selection: acceleration
  public static final int AMP_VEL_TYPE = 1;  //amp selection: velocity
  public static final int AMP_DEFAULT_TYPE = AMP_VEL_TYPE;  //default amp sel.

  /** Station-amplitude element (i.e. "<StationAmp>") for this record. */
  public final Element stationAmpElement;
  /** Station identifier (site code). */
  public final String sta;
  /** Network identifier. */
  public final String net;
  /** Latitude of station. */
  public final double lat;
  /** Longitude of station. */
  public final double lon;
  /** Time value for record. */
  public final Date time;
  /** Full station name (from "Name" attribute) or null if not given. */
  public final String stationName;
  /** Elevation of station (from "Elev" attribute); null if none. */
  public final Double elev;
  /** Type of instrument (from "InstType" attribute); null if none. */
  public final String instType;
  /** Source string; null if none. */
  public final String source;
  /** Data communication type (from "CommType" attribute); null if none. */
  public final String commType;
  /** Accelerational amplitude information. */
  public final AmplitudeRecord accAmplitudeRecObj;
  /** Velocity amplitude information. */
  public final AmplitudeRecord velAmplitudeRecObj;
  /** String of data channels representing accel., vel. channels (S,C,N,L)
   * for this record. */
  public final String accSCNLString;
  public final String velSCNLString;
  /** Event-ID key value (string of network-id, station, channel, location,
   * channel, location, time and amplitude values from record) for this
   * message record (formatted as a comma-separated field string). */
  protected final String keyNscltValsString;

  /** Reference to another QWEventMsgRecord object that contains an event that
   * supersedes this one for messages received from shared receivers; null if
   * none. */
  protected QWEventMsgRecord supersededRecordObj = null;
  /** Time value for the last time this record was selected for map display
   * (milliseconds since Jan 1, 1970). */
  protected long selectedTimeVal = 0L;
  /** Playback time for the station amp msg (used when playback is in progress). */
  protected Date playbackTimeDateObj = null;
  /** Synchronization object for the playbackTimeDateObj field. */
  protected final Object playbackTimeSyncObj = new Object();

  //values used for amplitude selection and comparisons:
  private static int amplitudeTypeSelector = AMP_DEFAULT_TYPE;
  /**
   * The sort-rank specifier shared by all records of this class, and returned through the instance
   * getter.
   */
  private static int valueSortRankSpecifier = 1;

  /** String used when no value is available. */
  public static final String NO_VALUE_STR = "??";

  /** Class for holding a group of station amplitude component values. */
  public static class AmplitudeRecord
  {
    /** Amplitude value. */
    public final Double ampValueObj;
    /** String value for the amplitude. */
    public final String ampValueStr;
    /** Time offset in milliseconds from start to amplitude peak. */
    public final int timeOffsMs;
    /** Time of amplitude peak (currTime + timeOffsMs). */
    public final Date ampTimeObj;
    /** Units string for amplitude. */
    public final String ampUnitsStr;
    /** Component name string (if defined). */
    public final String compNameStr;
    /** Component location string (if defined). */
    public final String compLocStr;
    /** AmplitudeRecord object with all null/zero values. */
    public static final AmplitudeRecord emptyAmpCompInfoObj =
                                                       new AmplitudeRecord();
    /**
     * Constructor for using given component values.
     * @param ampValueObj amplitude value.
     * @param timeOffsMs time offset in milliseconds from start to amplitude
     * peak time.
     * @param ampTimeObj time of amplitude peak (currTime + timeOffsMs).
     * @param ampUnitsStr units string for amplitude.
     * @param compNameStr component name string (if defined).
     * @param compLocStr component location string (if defined).
     */
    public AmplitudeRecord(Double ampValueObj,int timeOffsMs,Date ampTimeObj,
                           String ampUnitsStr,String compNameStr,
                           String compLocStr)
    {
      this.ampValueObj = ampValueObj;
      this.timeOffsMs = timeOffsMs;
      this.ampTimeObj = ampTimeObj;
      this.ampUnitsStr = ampUnitsStr;
      this.compNameStr = compNameStr;
      this.compLocStr = compLocStr;
      // The shared NumberFormat is not thread-safe, so formatting happens under its lock. A null
      // value gives "??" instead of a number.
      synchronized(amplitudeNumberFormatter)
      {     //make formatted amplitude value string
        ampValueStr = (ampValueObj != null) ?
               amplitudeNumberFormatter.format(ampValueObj) : NO_VALUE_STR;
      }
    }

    /**
     * Constructor for creating a AmplitudeRecord object with default (all zero)
     * values.
     */
    public AmplitudeRecord()
    {
      // The all-null record has a value string of "??", because a null value is formatted that
      // way.
      this(null,0,null,null,null,null);
    }

    /**
     * Compares this object with a given AmplitudeRecord to see if they
     * represent the same values.
     * @param ampRecObj AmplitudeRecord object to compare to.
     * @return true if the objects represent the same values; false if not.
     */
    public boolean equals(AmplitudeRecord ampRecObj)
    {
      // ampRecObj must not be null, because its fields are read directly. equals(Object) only
      // passes non-null instances.
      return (ampValueObj == null ? (ampRecObj.ampValueObj == null) :
                  ampValueObj.equals(ampRecObj.ampValueObj)) &&
                  timeOffsMs == ampRecObj.timeOffsMs &&
             (ampTimeObj == null ? (ampRecObj.ampTimeObj == null) :
                  ampTimeObj.equals(ampRecObj.ampTimeObj)) &&
             (ampUnitsStr == null ? (ampRecObj.ampUnitsStr == null) :
                  ampUnitsStr.equals(ampRecObj.ampUnitsStr)) &&
             (compNameStr == null ? (ampRecObj.compNameStr == null) :
                  compNameStr.equals(ampRecObj.compNameStr)) &&
             (compLocStr == null ? (ampRecObj.compLocStr == null) :
                  compLocStr.equals(ampRecObj.compLocStr));
    }

    /**
     * Compares this object with a given Object to see if they represent the
     * same values.
     * @param obj Object to compare to (null OK).
     * @return true if the objects represent the same values; false if not.
     */
    public boolean equals(Object obj)
    {
      return (obj instanceof AmplitudeRecord) ?
                                     equals((AmplitudeRecord)obj) : false;
    }
  }

  /**
   * Creates an object containing station data for a QuakeWatch record
   * received from a QWStationAmpMsg message.
   * @param qwMsgElement the "QWMessage" root element (as an XML DOM Element).
   * @param dataMsgElement the "DataMessage" element (as an XML DOM Element).
   * @param stationAmpElement the "StationAmp" root element (as an XML DOM
   * Element), containing station data for this record.
   * @throws QWRecordException if a required element or attribute is not found
   * or is not valid, or an optional attribute is not valid.
   */
  public QWStationAmpMsgRecord(Element qwMsgElement,Element dataMsgElement,
                           Element stationAmpElement) throws QWRecordException
  {
    super(qwMsgElement,dataMsgElement);
    this.stationAmpElement = stationAmpElement;
    // The tag name is matched without regard to case. A mismatch rejects the record before any
    // attribute is read.
    if(!"StationAmp".equalsIgnoreCase(  //if name is not "StationAmp" then
                                              stationAmpElement.getName()))
      throw new QWRecordException("Element tag name \"StationAmp\" not found");
    // The attribute helpers read from currentElement, so it must be set before the first
    // getAttribStr call. The amp scan below moves it to each "Amp" element.
    currentElement = stationAmpElement;    //init current-element for attribute functions
    //load attribute data
    sta = getAttribStr("Sta");
    net = getAttribStr("Net");
    lat = getAttribDouble("Lat");
    lon = getAttribDouble("Lon");
    time = getAttribTime("Time");
    stationName = getOptAttribStr("Name");
    elev = getOptAttribDouble("Elev");
    instType = getOptAttribStr("InstType");
    source = getOptAttribStr("Source");
    commType = getOptAttribStr("CommType");
    // These stay null when no usable "Amp" element exists. The constructor then falls back to the
    // shared empty record.
    Double maxAccAmpValObj = null;       //amp value for loudest accel. component
    Double maxVelAmpValObj = null;       //amp value for loudest velocity component
    Element maxAccCompElemObj = null;    //loudest accel. component element
    Element maxVelCompElemObj = null;    //loudest velocity component element
    Element maxAccAmpElemObj = null;     //amp element for loudest accel. component
    Element maxVelAmpElemObj = null;     //amp element for loudest velocity component
    Element compElem;                    //element for current "Comp" tag
    List compListObj,ampListObj;         //children "List" objects of elements
    Object obj;
    Iterator compIterObj,ampIterObj;
    // Each "Comp" child is scanned for its largest "A" and largest "V" amplitude, and the largest
    // of those across all components wins. Comparisons use strict greater-than, so on a tie the
    // first one met is kept, both within a component and across components. Children that are not
    // Elements, and "Amp" elements with no "Type" or no numeric text, are skipped. If nothing
    // qualifies, the matching record stays the shared empty AmplitudeRecord.
    if((compListObj=stationAmpElement.getChildren(    //locate all "Comp" children
                                       "Comp")) != null &&
                                           compListObj.size() > 0)
    {     //list of "Comp" tags found; process each element
      compIterObj = compListObj.iterator();
      // A do-while is used because the size check above guarantees at least one element.
      do
      {        //for each "Comp" element; scan amplitude data:
        if((obj=compIterObj.next()) instanceof Element &&
                (ampListObj=(compElem=(Element)obj).
                                       getChildren("Amp")) != null &&
                                                        ampListObj.size() > 0)
        {   //amplitude elements found; process each looking for max values
          Double curVelAmpValObj = null;    //max vel. for this component
          Double curAccAmpValObj = null;    //max accel. for this component
          Element curVelElemObj = null;     //"Amp" element of max vel.
          Element curAccElemObj = null;     //"Amp" element of max accel.
          Double ampValObj;
          String typeStr;
          ampIterObj = ampListObj.iterator();
          while(ampIterObj.hasNext())      //for each "Amp" element; update max values
          {
            if((obj=ampIterObj.next()) instanceof Element)
            {     //this object is an element; use it for attribute functions
              // This moves the attribute helpers onto this "Amp" element. The "Type" and text
              // reads below depend on it, and line 291 puts it back afterwards.
              currentElement = (Element)obj;
              if((typeStr=getOptAttribStr("Type")) != null &&
                                          (ampValObj=getOptTextDouble()) != null)
              {     //amp type and value are valid
                // Type letters are matched without regard to case. Any type other than A or V is
                // ignored.
                if(typeStr.equalsIgnoreCase("A"))
                {   //acceleration type given; check highest value so far
                  if(curAccAmpValObj == null ||
                                 ampValObj.compareTo(curAccAmpValObj) > 0)
                  {   //first amp or higher amp value for accel. component
                    //save this amp value:
                    curAccAmpValObj = ampValObj;
                    curAccElemObj = currentElement;
                  }
                }
                else if(typeStr.equalsIgnoreCase("V"))
                {   //velocity type given; check highest value so far
                  if(curVelAmpValObj == null ||
                                       ampValObj.compareTo(curVelAmpValObj) > 0)
                  {   //first amp or higher amp value for vel. component
                    //save this amp value:
                    curVelAmpValObj = ampValObj;
                    curVelElemObj = currentElement;
                  }
                }
              }
            }
          }
          if(curAccAmpValObj != null)
          {     //highest accel. amp value found for this comp; check vs max
            if(maxAccAmpValObj == null ||   //if first amp or higher then
                  curAccAmpValObj.compareTo(maxAccAmpValObj) > 0)
            {   //save values as max accel. amp:
              maxAccAmpValObj = curAccAmpValObj;
              maxAccCompElemObj = compElem;
              maxAccAmpElemObj = curAccElemObj;
            }
          }
          if(curVelAmpValObj != null)
          {     //highest velocity amp value found for this comp; check vs max
            if(maxVelAmpValObj == null ||   //if first amp or higher then
                  curVelAmpValObj.compareTo(maxVelAmpValObj) > 0)
            {   //save values as max velocity amp:
              maxVelAmpValObj = curVelAmpValObj;
              maxVelCompElemObj = compElem;
              maxVelAmpElemObj = curVelElemObj;
            }
          }
        }
      }
      while(compIterObj.hasNext());      //do until no more "Comp" elements
      // Puts the helpers back on the StationAmp element, since the scan left currentElement on the
      // last "Amp" element.
      currentElement = stationAmpElement;   //restore current element
    }
                     //create acceleration and velocity amplitude data records:
    accAmplitudeRecObj = (maxAccAmpElemObj != null) ?
                         createAmplitudeRecordObj(maxAccAmpValObj,
                            maxAccCompElemObj,maxAccAmpElemObj) :
                         AmplitudeRecord.emptyAmpCompInfoObj;
    velAmplitudeRecObj = (maxVelAmpElemObj != null) ?
                         createAmplitudeRecordObj(maxVelAmpValObj,
                            maxVelCompElemObj,maxVelAmpElemObj) :
                         AmplitudeRecord.emptyAmpCompInfoObj;
                     //create strings for data channels representing
                     // accel., vel. channels (S,C,N,L):
    accSCNLString = ((sta != null) ? sta : "") + ',' +
                ((accAmplitudeRecObj.compNameStr != null) ?
                    accAmplitudeRecObj.compNameStr : "") +
                            ',' + ((net != null) ? net : "") +
                ((accAmplitudeRecObj.compLocStr != null) ?
                    ("," + accAmplitudeRecObj.compLocStr) : "");
                     // (also for vel. channels):
    velSCNLString = ((sta != null) ? sta : "") + ',' +
                ((velAmplitudeRecObj.compNameStr != null) ?
                    velAmplitudeRecObj.compNameStr : "") +
                            ',' + ((net != null) ? net : "") +
                ((velAmplitudeRecObj.compLocStr != null) ?
                    ("," + velAmplitudeRecObj.compLocStr) : "");
                     //create event-ID key value string (from network-id,
                     // station, acceleration and velocity channel and location,
                     // time and amplitude values from record):
    synchronized(xmlDateTimeFormatterObj)
    {
      // There are always nine comma-separated fields (net, sta, acc comp, acc loc, vel comp, vel
      // loc, time, acc amp, vel amp). Missing values become empty fields, and a missing amplitude
      // becomes "??". The key fixes the selected components and values at construction time and
      // does not depend on the selected amplitude type.
      keyNscltValsString =
           ((net != null) ? net : "") + ',' +
           ((sta != null) ? sta : "") + ',' +
           ((accAmplitudeRecObj.compNameStr != null) ?
              accAmplitudeRecObj.compNameStr : "") + ',' +
           ((accAmplitudeRecObj.compLocStr != null) ?
              accAmplitudeRecObj.compLocStr : "") + ',' +
           ((velAmplitudeRecObj.compNameStr != null) ?
              velAmplitudeRecObj.compNameStr : "") + ',' +
           ((velAmplitudeRecObj.compLocStr != null) ?
              velAmplitudeRecObj.compLocStr : "") + ',' +
           ((time != null) ? xmlDateTimeFormatterObj.format(time) : "") + ',' +
           accAmplitudeRecObj.ampValueStr + ',' +
           velAmplitudeRecObj.ampValueStr;
    }
  }

  /**
   * Creates an AmplitudeRecord object for the given amplitude and component
   * element.
   * @param ampValueObj amplitude value.
   * @param compElemObj the "Comp" element for the amplitude.
   * @param ampElemObj the "Amp" element for the amplitude or null.
   * @return An AmplitudeRecord object.
   */
  protected final AmplitudeRecord createAmplitudeRecordObj(Double ampValueObj,
                               Element compElemObj,Element ampElemObj)
  {
    Date ampTimeObj;
    Calendar calObj = Calendar.getInstance(QWUtils.gmtTimeZone);
    int tOffsMsInt = 0;
    String ampUnitsStr;
    // The caller's currentElement is saved here and put back at line 375, so the caller's
    // attribute reads keep pointing at the element they were using.
    Element oldCurElemObj = currentElement;
    if(ampElemObj != null)
    {     //amp element available; use for amp time offset and units
      currentElement = ampElemObj;       //get time offset and units string
      Integer tOffMsIntObj;
      // An absent or zero "TOffMs" leaves tOffsMsInt at 0 and reuses the record time as the peak
      // time.
      if((tOffMsIntObj=getOptAttribInteger("TOffMs")) != null &&
                                  (tOffsMsInt=tOffMsIntObj.intValue()) != 0)
      {     //time offset found and time not zero
        // The offset is added as milliseconds, so the result is an absolute shift whatever zone
        // the Calendar uses. For example, a Time of 12:00:00.000 with TOffMs=1500 gives a peak
        // time of 12:00:01.500.
        calObj.setTime(time);      //add time offset to start time:
        calObj.add(Calendar.MILLISECOND,tOffsMsInt);
        ampTimeObj = calObj.getTime(); //create peak-time value
      }
      else     //no time offset or it's zero
        ampTimeObj = time;
      ampUnitsStr = getOptAttribStr("Units");
    }
    else
    {     //no amplitude element for this amplitude
      ampTimeObj = time;
      ampUnitsStr = null;
    }
    currentElement = oldCurElemObj;
    //create and return amplitude data record object
    return new AmplitudeRecord(ampValueObj,tOffsMsInt,ampTimeObj,ampUnitsStr,
                       compElemObj.getAttributeValue("Name"),
                       compElemObj.getAttributeValue("Loc"));
  }

  /**
   * Sets the type of amplitude to be selected by getAmpValue(), etc.
   * NOTE: Currently ACC and VEL amplitudes can be selected.
   * @param selVal the amplitude type:  AMP_ACC_TYPE or AMP_VEL_TYPE.
   */
  public static void selectAmplitudeType(int selVal)
  {
    // This is a static setting, so it changes the selected value, text, SCNL, components and
    // getTime() of every record at once. Anything already sorted by time or by amplitude may be
    // out of order afterwards. Values other than the two type constants make the getters return
    // 0.0, null, "??" or "", and make getTime() return the record time.
    amplitudeTypeSelector = selVal;
  }

  /**
   * Returns the type of amplitude that is currently selected.
   * @return The type of amplitude that is currently selected (AMP_ACC_TYPE or
   * AMP_VEL_TYPE).
   */
  public static int getAmplitudeTypeValue()
  {
    return amplitudeTypeSelector;
  }

  /**
   * Sets the value used to specify how this object should be ranked when
   * sorting based on amplitude.
   * @param specVal one of the VALUE_SORT_RANK_SPECIFIER... values.
   */
  public static void setValueSortRankSpecifier(int specVal)
  {
    // This is static, so every record of this class reports the same specifier. The rank check in
    // compareTo(Object,int) can only differ against other QWEventMsgRecord types.
    valueSortRankSpecifier = specVal;
  }

  /**
   * Returns the value used to specify how this object should be ranked when
   * sorting based on amplitude.
   * @return One of the VALUE_SORT_RANK_SPECIFIER... values.
   */
  public int getValueSortRankSpecifier()
  {
    return valueSortRankSpecifier;
  }

  /**
   * Returns the station-amplitude element object for this object (tag string
   * "&lt;StationAmp&gt;").
   * @return The station-amplitude element object for this object.
   */
  public Element getMsgRecChildElement()
  {
    return stationAmpElement;
  }

  /**
   * Returns the currently-selected amplitude value for this object.
   * @return The currently-selected amplitude value for this object.
   */
  public double getAmpValue()
  {
    // Returns 0.0 when the selected type has no value, whereas getAmpValueObj() returns null in
    // that case.
    return (amplitudeTypeSelector == AMP_ACC_TYPE &&
      accAmplitudeRecObj.ampValueObj != null) ?
        accAmplitudeRecObj.ampValueObj.doubleValue() :
        ((amplitudeTypeSelector == AMP_VEL_TYPE &&
            velAmplitudeRecObj.ampValueObj != null) ?
          velAmplitudeRecObj.ampValueObj.doubleValue() : 0.0);
  }

  /**
   * Returns the currently-selected amplitude value for this object.
   * @return The currently-selected amplitude value for this object; null if
   * none available.
   */
  public Double getAmpValueObj()
  {
    return (amplitudeTypeSelector == AMP_ACC_TYPE) ?
        accAmplitudeRecObj.ampValueObj :
        ((amplitudeTypeSelector == AMP_VEL_TYPE) ?
            velAmplitudeRecObj.ampValueObj : null);
  }

  /**
   * Returns the currently-selected amplitude value for this object (as
   * formatted text).
   * @return The amplitude value for this object.
   */
  public String getAmpValueString()
  {
    return (amplitudeTypeSelector == AMP_ACC_TYPE) ?
        accAmplitudeRecObj.ampValueStr :
        ((amplitudeTypeSelector == AMP_VEL_TYPE) ?
          velAmplitudeRecObj.ampValueStr : NO_VALUE_STR);
  }
  public String getAccAmpValueString() { return accAmplitudeRecObj.ampValueStr; }   //acceleration amplitude text
  public String getVelAmpValueString() { return velAmplitudeRecObj.ampValueStr; }   //velocity amplitude text

  /**
   * Returns the component data name (e.g. "BHN") for the currently-selected
   * amplitude for this object.
   * @return The component data name (e.g. "BHN") for the currently-selected
   * amplitude for this object; null if none available.
   */
  public String getCompName()
  {
    return (amplitudeTypeSelector == AMP_ACC_TYPE) ?
           accAmplitudeRecObj.compNameStr :
           ((amplitudeTypeSelector == AMP_VEL_TYPE) ?
              velAmplitudeRecObj.compNameStr : null);
  }

  /**
   * Returns the component data location (e.g. "00") for the currently-selected
   * amplitude for this object.
   * @return The component data location (e.g. "00") for the currently-selected
   * amplitude for this object; null if none available.
   */
  public String getCompLoc()
  {
    return (amplitudeTypeSelector == AMP_ACC_TYPE) ?
           accAmplitudeRecObj.compLocStr :
           ((amplitudeTypeSelector == AMP_VEL_TYPE) ?
              velAmplitudeRecObj.compLocStr : null);
  }

  /**
   * Compares this object with a given QWEventMsgRecord to see if they
   * represent the same values.
   * @param obj QWEventMsgRecord object to compare to (null OK).
   * @return true if the objects represent the same values; false if not.
   */
  public boolean equals(QWEventMsgRecord obj)
  {
    // Returns false for null or for other record types. Both amplitude records are compared in
    // full, whatever type is currently selected.
    if(!(obj instanceof QWStationAmpMsgRecord))
      return false;
    QWStationAmpMsgRecord recObj = (QWStationAmpMsgRecord)obj;
    return super.equals(obj) &&
      (sta == null ? (recObj.sta == null) : sta.equals(recObj.sta)) &&
      (net == null ? (recObj.net == null) : net.equals(recObj.net)) &&
      lat == recObj.lat &&
      lon == recObj.lon &&
      (time == null ? (recObj.time == null) : time.equals(recObj.time)) &&
      (stationName == null ? (recObj.stationName == null) :
                    stationName.equals(recObj.stationName)) &&
      (elev == null ? (recObj.elev == null) : elev.equals(recObj.elev)) &&
      (instType == null ? (recObj.instType == null) :
                    instType.equals(recObj.instType)) &&
      (source == null ? (recObj.source == null) :
                    source.equals(recObj.source)) &&
      (commType == null ? (recObj.commType == null) :
                    commType.equals(recObj.commType)) &&
      (accAmplitudeRecObj == null ? (recObj.accAmplitudeRecObj == null) :
                    accAmplitudeRecObj.equals(recObj.accAmplitudeRecObj)) &&
      (velAmplitudeRecObj == null ? (recObj.velAmplitudeRecObj == null) :
                            velAmplitudeRecObj.equals(recObj.velAmplitudeRecObj));
  }

  /**
   * Compares this object with a given Object to see if they represent the
   * same values.
   * @param obj Object to compare to (null OK).
   * @return true if the objects represent the same values; false if not.
   */
  public boolean equals(Object obj)
  {
    return (obj instanceof QWEventMsgRecord) ?
                                      equals((QWEventMsgRecord)obj) : false;
  }

  /**
   * Compares this object's time value with a given QWEventMsgRecord object's
   * time value to see if they are the same.
   * @param obj QWEventMsgRecord object to compare to (null OK).
   * @return true if the objects' time values are the same; false if not.
   */
  public boolean timeEquals(QWEventMsgRecord obj)
  {
    // A null argument fails the instanceof test, so it returns false before any time is read. Both
    // sides are compared through getTime(), so the result follows the selected amplitude type.
    if(!(obj instanceof QWEventMsgRecord))
      return false;
    QWEventMsgRecord recObj = (QWEventMsgRecord)obj;
    if(recObj == null)
      return false;
    Date timeObj;
    return ((timeObj=getTime()) == null ?
                                (recObj.getTime() == null) :
                                timeObj.equals(recObj.getTime()));
  }

  /**
   * Compares this object's time value with a given Object to see if they
   * are the same.
   * @param obj Object to compare to (null OK).
   * @return true if the objects' time values are the same; false if not.
   */
  public boolean timeEquals(Object obj)
  {
    return (obj instanceof QWEventMsgRecord) ?
                            timeEquals((QWEventMsgRecord)obj) : false;
  }

  /**
   * Compares the ranking (weak/strong or numerical values) of this object
   * with a given Object.  Returns a value less than, equal to, or greater
   * than zero if this object's overall ranking is less than,
   * equal to, or greater than the given object's overall ranking.
   * @param obj other object to compare with
   * @param sortType the type of sort (3 to sort by value; otherwise by time).
   * @return negative integer, zero, or a positive integer as this object's
   * overall ranking is less than, equal to, or greater than the given
   * object's overall ranking.
   * @throws ClassCastException if the specified object's type prevents it
   * from being compared to this Object.
   */
  public int compareTo(Object obj, int sortType) throws ClassCastException
  {
    // Any sort type other than 3 compares by time only.
    if(sortType == 3)
    {     //sort by value (numeric or ranking)
      Double givenAmpObj;
      if(obj != null)
      {   //given object not null; make sure it's our class or a subclass:
        if(!(obj instanceof QWEventMsgRecord))
          throw new ClassCastException();
        // When the rank specifiers differ, the lower specifier sorts first whatever the amplitudes
        // are.
        final int givenRankSpec =
                      ((QWEventMsgRecord)obj).getValueSortRankSpecifier();
        if(valueSortRankSpecifier != givenRankSpec)
        {     //ranking specifier for our object and given object not equal
          //return negative or positive value depending on which one is
          // lower
          return (valueSortRankSpecifier <
                               givenRankSpec) ? -1 : +1;
        }
        //get amplitude value from given object for comparison (if possible):
        givenAmpObj = (obj instanceof QWStationAmpMsgRecord) ?
                          ((QWStationAmpMsgRecord)obj).getAmpValueObj() : null;
      }
      else
      {       //given object is null; set given amp. value to null
        givenAmpObj = null;
      }
      final Double ampValObj;
      int retVal;
      // A missing amplitude ranks below any present amplitude, and two missing amplitudes are
      // equal. For example, a null against 0.5 gives -1.
      if((ampValObj=getAmpValueObj()) == null)
      {      //amp. value for this object is null
        //determine return-value according to null values:
        retVal = (givenAmpObj == null) ? 0 : -1;
      }
      else if(givenAmpObj == null)
      {      //amp. value for given object is null
        retVal = +1;                     //flag this object has higher value
      }
      else   //no null values; do normal comparison
        retVal = ampValObj.compareTo(givenAmpObj);
      //if values same then do compare with other fields:
      return (retVal != 0) ? retVal : compareTo(obj);
    }
    //sort by time:
    return compareTo(obj);     //do standard compare
  }

  /**
   * Compares this object's time value with a given Object's time value to see
   * which one has the higher or equal time value.
   * Returns a negative integer, zero, or a positive integer as this object's
   * time value is less than, equal to, or greater than the given object's
   * time value.
   * @param obj Object to compare to (null OK).
   * @return negative integer, zero, or a positive integer as this object's
   * time value is less than, equal to, or greater than the given object's
   * time value.
   * @throws ClassCastException if the specified object's type prevents it
   * from being compared to this Object.
   */
  public int compareTo(Object obj) throws ClassCastException
  {
    try
    {
      // getTime() follows the selected amplitude type, so this compares peak times when they are
      // available. A null argument or a null time on either side throws NullPointerException,
      // which is caught below. An argument that is not a QWEventMsgRecord throws
      // ClassCastException, which is not caught.
      return getTime().compareTo(((QWEventMsgRecord)obj).getTime());
    }
    catch(NullPointerException ex)
    {     //exception occurred; probably this object's time value is null
      // A null time on this record gives -1. Otherwise the failure came from the other side, so
      // this record ranks higher: a null argument, or one with a null time, always compares lower
      // here.
      return (getTime() == null) ? -1 : +1;
    }
  }

  /**
   * Returns the displayable message string for this object.
   * @return The displayable message string for this object.
   */
  public String toString()
  {
    return "  " + getDateTimeString() + "  " + getAmpValueString() + "  ";
  }

  /**
   * Returns the short-form displayable string for this object (used for
   * tool-tip messages).
   * @return The short-form displayable string for this object.
   */
  public String getToolTipString()
  {
    final String str;
    if(amplitudeTypeSelector == AMP_ACC_TYPE)
      str = "Acc=" + getAccAmpValueString();
    else if(amplitudeTypeSelector == AMP_VEL_TYPE)
      str = "Vel=" + getVelAmpValueString();
    else
      str = getAmpValueString();
    return getSCNLString() + "  " + getDateTimeString() + "  " + str;
  }

  /**
   * Returns the full-form displayable string for this object.
   * @return The full-form displayable string for this object.
   */
  public String getDisplayString()
  {
    final String compName = getCompName();
    final String compLoc = getCompLoc();
    return ((sta != null) ? sta : "") + CSEP_STR +
           ((compName != null) ? compName : "") + CSEP_STR +
           ((net != null) ? net : "") + CSEP_STR +
           ((compLoc != null) ? compLoc : "") + CSEP_STR +
           getLatitudeString() + CSEP_STR + getLongitudeString() + CSEP_STR +
           getDateTimeString() + CSEP_STR + "acc=" +
              getAccAmpValueString() +
              ((accAmplitudeRecObj.timeOffsMs != 0) ?
                   (" (toff=" + accAmplitudeRecObj.timeOffsMs + "ms)") : "") +
              CSEP_STR + "vel=" + getVelAmpValueString() +
              ((velAmplitudeRecObj.timeOffsMs != 0) ?
                   (" (toff=" + velAmplitudeRecObj.timeOffsMs + "ms)") : "");
  }

  /**
   * Returns the SCNL string of the currently-selected amplitude (S,C,N,L,
   * separated by commas) from the record.
   * @return The SCNL string of the currently-selected amplitude (if
   * available).
   */
  public String getSCNLString()
  {
    return (amplitudeTypeSelector == AMP_ACC_TYPE) ? accSCNLString :
        ((amplitudeTypeSelector == AMP_VEL_TYPE) ? velSCNLString : "");
  }

  /**
   * Returns the event-ID key value string (from network-id, station,
   * acceleration and velocity channel and location, time and amplitude values
   * from record) for this message record (formatted as a comma-separated
   * field string).
   * @return The event-ID key value string.
   */
  public String getEventIDKey()
  {
    return keyNscltValsString;
  }

  /**
   * Returns the version string, if available, for this object.
   * @return The version string, if available, for this object; null if not
   * supported.
   */
  public String getVersion()
  {
    return null;
  }

  /**
   * Returns the source string for this object.
   * @return The source string for this object.
   */
  public String getDataSource()
  {
    return source;
  }

  /**
   * Returns the network ID for this object.
   * @return The network ID for this object.
   */
  public String getNetID()
  {
    return net;
  }

  /**
   * Returns the magnitude value for the event.
   * @return The magnitude value for the event.
   */
  public double getMagnitude()
  {
    return 0.0;
  }

  /**
   * Returns the magnitude value for the event.
   * @return The magnitude value for the event; null if not supported.
   */
  public Double getMagnitudeObj()
  {
    return null;
  }

  /**
   * Returns "native" magnitude value string for the event.
   * @return The magnitude value string for the event; "??" if not supported
   * or no value available.
   */
  public String getMagnitudeValueString()
  {
    return NO_VALUE_STR;
  }

  /**
   * Returns "native" magnitude type string for the event.
   * @return The magnitude type string for the event; null if not supported
   * or not available.
   */
  public String getMagnitudeType()
  {
    return null;
  }

  /**
   * Returns a Double depth value for the event in kilometers.
   * @return A Double depth value for the event in kilometers;
   * null if not supported or no value available.
   */
  public Double getDepthObj()
  {
    return null;
  }

  /**
   * Returns a formatted depth value for the event as a string, in
   * either kilometers or miles.
   * @param milesFlag true to return the depth in miles, false to
   * return the depth in kilometers.
   * @return The depth value for the event, in kilometers or miles.
   */
  public String getDepthString(boolean milesFlag)
  {
    return NO_VALUE_STR;
  }

  /**
   * Returns a formatted depth value for the event as a string, in kilometers.
   * @return The depth value for the event, in kilometers.
   */
  public String getDepthString()
  {
    return getDepthString(false);
  }

  /**
   * Returns a latitude value for the event.
   * @return The latitude value for the event.
   */
  public double getLatitude()
  {
    return lat;
  }

  /**
   * Returns a longitude value for the event.
   * @return The longitude value for the event.
   */
  public double getLongitude()
  {
    return lon;
  }

  /**
   * Returns the latitude value for this object as a formatted string.
   * @param nsFormatFlag true for North/South format.
   * @param degMinFlag true for degrees/minutes text format.
   * @return The latitude value string for the event.
   */
  public String getLatitudeString(boolean nsFormatFlag,boolean degMinFlag)
  {
    if(degMinFlag)
    {
      if(nsFormatFlag)
      {
        // Zero counts as north. A negative value is printed as its magnitude plus " S", so -12.5
        // prints as 12.5 followed by " S".
        return (lat >= 0.0) ? (QWUtils.getDegMinStr(lat) + N_STR) :
                            (QWUtils.getDegMinStr(-lat) + S_STR);
      }
      return QWUtils.getDegMinStr(lat);
    }
    // The shared NumberFormat is not thread-safe, so every format call holds its lock.
    synchronized(latLonDigitNumberFormatter)
    {
      if(nsFormatFlag)
      {
        return (lat >= 0.0) ?
          (latLonDigitNumberFormatter.format(lat) + N_STR) :
          (latLonDigitNumberFormatter.format(-lat) + S_STR);
      }
      return latLonDigitNumberFormatter.format(lat);
    }
  }

  /**
   * Returns the latitude value for this object as a formatted string.
   * @param nsFormatFlag true for North/South format.
   * @return The latitude value string for the event.
   */
  public String getLatitudeString(boolean nsFormatFlag)
  {
    return getLatitudeString(nsFormatFlag,false);
  }

  /**
   * Returns the latitude value for this object as a formatted string.
   * This method will return a string containing floating point digits
   * representing the latitude.
   * @return The latitude value string for the event.
   */
  public String getLatitudeString()
  {
    return getLatitudeString(false,false);
  }

  /**
   * Returns the longitude value for this object as a formatted string.
   * @param ewFormatFlag true for East/West format.
   * @param degMinFlag true for degrees/minutes text format.
   * @return The longitude value string for the event.
   */
  public String getLongitudeString(boolean ewFormatFlag,boolean degMinFlag)
  {
    if(degMinFlag)
    {
      if(ewFormatFlag)
      {
        // Zero counts as east. A negative value is printed as its magnitude plus " W".
        return (lon >= 0.0) ? (QWUtils.getDegMinStr(lon) + E_STR) :
                            (QWUtils.getDegMinStr(-lon) + W_STR);
      }
      return QWUtils.getDegMinStr(lon);
    }
    synchronized(latLonDigitNumberFormatter)
    {
      if(ewFormatFlag)
      {
        return (lon >= 0.0) ?
          (latLonDigitNumberFormatter.format(lon) + E_STR) :
          (latLonDigitNumberFormatter.format(-lon) + W_STR);
      }
      return latLonDigitNumberFormatter.format(lon);
    }
  }

  /**
   * Returns the longitude value for this object as a formatted string.
   * @param ewFormatFlag true for East/West format.
   * @return The longitude value string for the event.
   */
  public String getLongitudeString(boolean ewFormatFlag)
  {
    return getLongitudeString(ewFormatFlag,false);
  }

  /**
   * Returns the longitude value for this object as a formatted string.
   * @return The longitude value string for the event.
   */
  public String getLongitudeString()
  {
    return getLongitudeString(false,false);
  }

  /**
   * Returns the date string in the format "MMM d, yyyy" for this object.
   * Uses the time zone set via updateDateTimeZones().
   * @return The date string in the format "MMM d, yyyy" for this
   * object; "??" if no value available.
   */
  public String getDateString()
  {
    final Date timeObj;
    if((timeObj=getTime()) == null)
      return NO_VALUE_STR;
    String str;
    synchronized(dateFormatterObj)
    {
      str = dateFormatterObj.format(timeObj);
    }
    return str;
  }

  /**
   * Returns the time-stamp string in the format yyyy/mm/dd  hh:mm:ss
   * for this object.  Uses the time zone set via updateDateTimeZones().
   * @return The time-stamp string in the format yyyy/mm/dd hh:mm:ss for
   * this object; "??" if no value available.
   */
  public String getDateTimeString()
  {
    final Date timeObj;
    if((timeObj=getTime()) == null)
      return NO_VALUE_STR;
    String str;
    synchronized(dateTimeFormatterObj)
    {
      str = dateTimeFormatterObj.format(timeObj);
    }
    return str;
  }

  /**
   * Returns the time-stamp string in the format hh:mm:ss.ss (with time zone)
   * for this object.  Uses the time zone set via updateDateTimeZones().
   * @return The time-stamp string in the format hh:mm:ss.ss for
   * this object; "??" if no value available.
   */
  public String getTimeString()
  {
    final Date timeObj;
    if((timeObj=getTime()) == null)
      return NO_VALUE_STR;
    String str;
    synchronized(timeFormatterObj)
    {
      str = timeFormatterObj.format(timeObj);
    }
    final int len = str.length();
    final int dotIndex;        //index of decimal point
    // Drops the third millisecond digit but keeps the rest, including the zone. For example
    // "12:34:56.789 GMT" has its dot at 8, and becomes "12:34:56.78" + " GMT". The length check
    // makes sure a character exists at dotIndex+3 before cutting.
    if((dotIndex=str.lastIndexOf('.')) > 0 &&
                        dotIndex+3 < len)
    {    //millisec. text found; discard the third digit
      return str.substring(0,dotIndex+3) +
                                str.substring(dotIndex+4);
    }
    return str;
  }

  /**
   * Returns the time for this object.
   * @return The time for this object; null if no value available.
   */
  public Date getTime()
  {
    // Returns the peak time of the selected amplitude type, and falls back to the record "Time"
    // when that peak time is null. With no offset, the peak time is the same Date as the record
    // time.
    return (amplitudeTypeSelector == AMP_ACC_TYPE &&
      accAmplitudeRecObj.ampTimeObj != null) ? accAmplitudeRecObj.ampTimeObj :
        ((amplitudeTypeSelector == AMP_VEL_TYPE &&
            velAmplitudeRecObj.ampTimeObj != null) ?
              velAmplitudeRecObj.ampTimeObj : time);
  }

  /**
   * Returns the record time (from the "Time" attribute) for this object.
   * @return The record time for this object.
   */
  public Date getMessageTime()
  {
    return time;
  }

  /**
   * Returns the number of text-message products for the event.
   * @return The number of text-message products for the event.
   */
  public int getProductCount()
  {
    return 0;
  }

  /**
   * Returns true if this message record is for an event verified as
   * not being a quarry blast.
   * @return true if verified; false if not or no value available.
   */
  public boolean isVerified()
  {
    return false;
  }

  /**
   * Returns true if this message record is for an event known to be a
   * quarry blast.
   * @return true if this message record is for a quarry blast event; false
   * if not or no value available.
   */
  public boolean isQuarry()
  {
    return false;
  }

  /**
   * Returns the ShakeMap information string for the event.
   * @return The ShakeMap information string for the event.
   */
  public String getShakeMapInfo()
  {
    return null;
  }

  /**
   * Returns a reference to another QWEventMsgRecord object that contains an
   * event that supersedes this one for messages received from shared
   * receivers.
   * @return A reference to another QWEventMsgRecord object that contains an
   * event that supersedes this one for messages received from shared
   * receivers, or null if none.
   */
  public QWEventMsgRecord getSupersededRecordObj()
  {
    return supersededRecordObj;
  }

  /**
   * Sets to another QWEventMsgRecord object that contains an event that
   * supersedes this one for messages received from shared receivers.
   * @param recObj a QWEventMsgRecord object that contains an event that
   * supersedes this one for messages received from shared receivers, or
   * null if none.
   */
  public void setSupersededRecordObj(QWEventMsgRecord recObj)
  {
    supersededRecordObj = recObj;
  }

  /**
   * Returns the product record for this message with the given raw type
   * string, or null if it does not have an associated product with the
   * type.
   * @param typeStr the product type string (AttribValues*).
   * @return The product record for this message with the given type
   * string; null if it does not have an associated product with the
   * type.
   */
  public QWProductMsgRecord getProductMsgRecord(String typeStr)
  {
    return null;
  }

  /**
   * Returns the FifoHashtable of product records for this message.
   * @return The FifoHashtable of product records for this message; null
   * if no product records available.
   */
  public FifoHashtable getProductRecTable()
  {
    return null;
  }

  /**
   * Returns true if this object contains a ShakeMap product.
   * @return true if this object contains a ShakeMap product.
   */
  public boolean containsShakeMapProduct()
  {
    return false;
  }

  /**
   * Returns true if this object contains a tsunami advisory product.
   * @return true if this object contains a tsunami advisory product.
   */
  public boolean containsTsunamiProduct()
  {
    return false;
  }

  /**
   * Sets the time value for the last time this record was selected for map
   * display (milliseconds since Jan 1, 1970), or 0 if not currently active.
   * @param timeVal time value for the last time this record was selected for
   * map display (milliseconds since Jan 1, 1970), or 0 if not currently active.
   */
  public void setSelectedTimeVal(long timeVal)
  {
    selectedTimeVal = timeVal;
  }

  /**
   * Returns the time value for the last time this record was selected for map
   * display (milliseconds since Jan 1, 1970), or 0 if not currently active.
   * @return The time value for the last time this record was selected for map
   * display (milliseconds since Jan 1, 1970), or 0 if not currently active.
   */
  public long getSelectedTimeVal()
  {
    return selectedTimeVal;
  }

  /**
   * Sets the date/time of the playback being processed for this message
   * record (used when playback is in progress).
   * @param dateObj the date/time of the playback being processed for this
   * message record or null.
   */
  public void setPlaybackTimeDateObj(Date dateObj)
  {
    // Reads and writes of the playback time share one lock, so readers on other threads see the
    // latest value.
    synchronized(playbackTimeSyncObj)
    {
      playbackTimeDateObj = dateObj;
    }
  }

  /**
   * Returns the date/time of the playback being processed for this message
   * record (used when playback is in progress).
   * @return The date/time of the playback being processed for this message
   * record or null.
   */
  public Date getPlaybackTimeDateObj()
  {
    synchronized(playbackTimeSyncObj)
    {
      return playbackTimeDateObj;
    }
  }

  /**
   * Sets the date/time zones for the data/time string used to format message
   * records.
   * @param zone  the new time zone value used to set the data/time formatter
   * objects.
   */
  public static void updateDateTimeZones(TimeZone zone)
  {
    // Each formatter is locked separately while its zone changes, matching the locks the display
    // methods hold while formatting. xmlDateTimeFormatterObj is not touched here, so the event-ID
    // key format does not follow this zone.
    synchronized(dateTimeFormatterObj)
    {
      dateTimeFormatterObj.setTimeZone(zone);
    }
    synchronized(dateFormatterObj)
    {
      dateFormatterObj.setTimeZone(zone);
    }
    synchronized(timeFormatterObj)
    {
      timeFormatterObj.setTimeZone(zone);
    }
  }

//==============================================================================

  private static final String N_STR = " N";
  private static final String S_STR = " S";
  private static final String E_STR = " E";
  private static final String W_STR = " W";
  private static final String CSEP_STR = ", ";

//variables protected by latLonDigitNumberFormatter sync. object:
  /** NumberFormat object for latitude or longitude value (in degs.). */
  private static final NumberFormat latLonDigitNumberFormatter =
                                     UtilFns.createFloatNumberFormat(3);
//variables protected by amplitudeNumberFormatter sync. object:
  /** NumberFormat object for amplitude value. */
  private static final NumberFormat amplitudeNumberFormatter =
                                       UtilFns.createFloatNumberFormat(1,4);
//variables protected by xmlDateTimeFormatterObj sync. object:
  /** DateFormat object for XML date/time formatting. */
  private static final DateFormat xmlDateTimeFormatterObj =
                          QWUtils.getXmlDateFormatterObj();
//variables protected by dateTimeFormatterObj sync. object:
  /** DateFormat object for formatted date/time strings. */
  private static final DateFormat dateTimeFormatterObj =
                          UtilFns.createDateFormatObj("yyyy/MM/dd  HH:mm:ss");
//variables protected by dateFormatterObj sync. object:
  /** DateFormat object for formatted date strings. */
  private static final DateFormat dateFormatterObj =
                                   UtilFns.createDateFormatObj("MMM d, yyyy");
//variables protected by timeFormatterObj sync. object:
  /** DateFormat object for formatted time strings. */
  private static final DateFormat timeFormatterObj =
                                   UtilFns.createDateFormatObj("HH:mm:ss.SSS z");

  static
  {    //add a "data changed" listener for the locale
    UtilFns.addDataChangedListener(new DataChangedListener()
    {   //anonymous class to respond to locale changes
      public void dataChanged(Object sourceObj)
      {        //data changed in source object
        final Locale localeObj;
        // Only a change whose source equals the current default locale updates the symbols. Other
        // data-changed events are ignored.
        if(sourceObj.equals(localeObj = UtilFns.getDefaultLocale()))
        {      //locale is our locale
          final DecimalFormatSymbols newSymbols =
                  new DecimalFormatSymbols(localeObj);
          // The number and date symbols are replaced for the display formatters only. The XML
          // formatter used in the event-ID key is left as it is.
          UtilFns.setDecimalFormatSymbols(latLonDigitNumberFormatter,
                                          newSymbols);
          UtilFns.setDecimalFormatSymbols(amplitudeNumberFormatter,
                                          newSymbols);
          final DateFormatSymbols newFormatSymbols =
                                    new DateFormatSymbols(localeObj);
          UtilFns.setDateFormatSymbols(dateTimeFormatterObj,
                                          newFormatSymbols);
          UtilFns.setDateFormatSymbols(dateFormatterObj,
                                          newFormatSymbols);
          UtilFns.setDateFormatSymbols(timeFormatterObj,
                                          newFormatSymbols);
        }
      }
    });
  }
}
