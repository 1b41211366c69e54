/*
 * Parses an earthquake event from either message format into final fields, and keeps a mutable
 * table of attached products keyed by lower-case type. The constructor reads the origin values
 * from the Origin element (ANSS EQMessage) or from Event attributes (old format), builds the
 * magnitude records and picks the preferred one, then leaves currentElement on the Event element.
 * Records order themselves by origin time by default, or by magnitude or product count through the
 * sort-type compareTo that the sorted event list uses. Display strings come from static formatters
 * shared by all records, each locked on itself, and updateDateTimeZones sets their time zone for
 * every record at once.
 */
package com.fendalia.quakewatch.message;

import com.fendalia.quakewatch.common.MsgTag;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.ExtendedComparable;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.jdom.Element;

import qdmutil.EQEvent;

/**
 * Class QWEQEventMsgRecord encapsulates an earthquake event (its origin and
 * magnitudes) from a QuakeWatch data message, with the products attached to
 * it.  In ANSS EQMessage format the values are child elements of the
 * "Origin" element ("Time", "Latitude", "Longitude", optional "Depth" and
 * "Status", any number of "Magnitude" elements) and the "Event" element may
 * hold a "Type" element.  In the old QuakeWatch format they are attributes
 * of the "Event" element ("Time", "Lat", "Lon", optional "Depth", "Status"
 * and "Type") with "Magnitude" child elements.
 */
public class QWEQEventMsgRecord extends QWIdentDataMsgRecord
                   implements QWEventMsgRecord,ExtendedComparable,EQEvent
{
  /** Event element JDOM object. */
  public final Element eventElement;
  /** Origin element JDOM object (null in the old QuakeWatch format). */
  public final Element originElement;
  /** Origin time of the event. */
  public final Date time;
  /** Latitude of the event (decimal degrees). */
  public final double latitude;
  /** Longitude of the event (decimal degrees). */
  public final double longitude;
  /** Depth of the event in kilometers (or null if none). */
  public final Double depth;
  /** Status of the origin ("Reviewed" = verified), or null. */
  public final String status;
  /** Type of the event ("Quarry" = quarry blast), or null. */
  public final String eventType;
  /** Magnitudes of the event, in message order (may be empty). */
  public final QWMagnitudeRecord[] magnitudeRecArr;
  /** Preferred magnitude (flagged preferred, else the first), or null. */
  public final QWMagnitudeRecord magnitudeRecObj;

  /** Products attached to this event, keyed by lower-case type. */
  protected FifoHashtable productRecTable = new FifoHashtable();
  /** Record this one has superseded, or null. */
  protected QWEventMsgRecord supersededRecordObj = null;
  /** Time this record was last selected for map display (ms), or 0. */
  protected long selectedTimeVal = 0L;
  /**
   * False until setTrump is called; equals does not compare it.
   */
  private boolean trumpFlag = false;

  /** String used when no value is available. */
  public static final String NO_VALUE_STR = "??";

  /**
   * Creates a QWEQEventMsgRecord object.
   * @param qwMsgElement quakewatch-message element JDOM object.
   * @param dataMsgElement data-message element JDOM object.
   * @param eventElement event element JDOM object.
   * @param originElement origin element JDOM object (ANSS EQMessage format
   * only; ignored otherwise).
   * @param anssEQMsgFormatFlag true if the message block is in ANSS EQMessage
   * format; false if old-style QuakeWatch format is used.
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWEQEventMsgRecord(Element qwMsgElement,Element dataMsgElement,
                            Element eventElement,Element originElement,
                            boolean anssEQMsgFormatFlag) throws QWRecordException
  {
    super(qwMsgElement,dataMsgElement,eventElement,anssEQMsgFormatFlag);
    this.eventElement = eventElement;
    if(anssEQMsgFormatFlag)
    {  //values in "Origin" child elements
      // In ANSS format a missing Origin element fails the whole record instead of leaving the
      // origin values empty.
      if(originElement == null)
        throw new QWRecordException("Element \"Origin\" not found");
      this.originElement = originElement;
      eventType = getOptElementStr("Type");      //from "Event" element
      // From here on the helpers read children of the Origin element; Type was read just before
      // this switch, so it still comes from the Event element.
      currentElement = originElement;
      time = getElementTime("Time");
      latitude = getElementDouble("Latitude");
      longitude = getElementDouble("Longitude");
      depth = getOptElementDouble("Depth");
      status = getOptElementStr("Status");
    }
    else
    {  //values in "Event" attributes
      // The old format has no Origin element, so the field is null and every value below is an
      // attribute of the current element.
      this.originElement = null;
      eventType = getOptAttribStr("Type");
      time = getAttribTime("Time");
      latitude = getAttribDouble("Lat");
      longitude = getAttribDouble("Lon");
      depth = getOptAttribDouble("Depth");
      status = getOptAttribStr("Status");
    }
    // Magnitudes are read from whichever element held the other values: the Origin element in ANSS
    // format, otherwise the current element, which the class description gives as the Event
    // element.
    final List magList = currentElement.getChildren("Magnitude",
                                                 currentElement.getNamespace());
    magnitudeRecArr = new QWMagnitudeRecord[magList.size()];
    QWMagnitudeRecord prefMagRecObj = null;
    for(int i=0; i<magnitudeRecArr.length; ++i)
    {
      magnitudeRecArr[i] = new QWMagnitudeRecord((Element)magList.get(i),
                                                         anssEQMsgFormatFlag);
      // Boolean.TRUE.equals treats a null preferredFlag as not preferred, and only the first
      // preferred magnitude is kept.
      if(prefMagRecObj == null && Boolean.TRUE.equals(magnitudeRecArr[i].preferredFlag))
        prefMagRecObj = magnitudeRecArr[i];
    }
    // For example, magnitudes [3.1 unflagged, 3.4 preferred, 3.0 preferred] give 3.4. With none
    // flagged as preferred the first, 3.1, is used. With no Magnitude elements the result is null,
    // and getMagnitude then returns 0.0.
    magnitudeRecObj = (prefMagRecObj != null) ? prefMagRecObj :
                   ((magnitudeRecArr.length > 0) ? magnitudeRecArr[0] : null);
    // currentElement is reset so that later helper reads on this record, in this class or a
    // subclass, start from the Event element.
    currentElement = eventElement;
  }

  /**
   * Sets the 'trump' flag (set when a "Trump" message named this event, so
   * that it is preferred over its QDM duplicates).
   * @param flgVal true if this event trumps its duplicates.
   */
  public void setTrump(boolean flgVal)
  {
    trumpFlag = flgVal;
  }

  /**
   * Returns the 'trump' flag.
   * @return true if this event trumps its duplicates.
   */
  public boolean isTrump()
  {
    return trumpFlag;
  }

  /**
   * Returns the event element object for this record.
   * @return The event element object.
   */
  public Element getMsgRecChildElement()
  {
    return eventElement;
  }

  /**
   * Checks if this object has the same values as the specified one
   * (products are not compared).
   * @param obj the object to compare to.
   * @return true if the objects are equal; false if not.
   */
  public boolean equals(QWEQEventMsgRecord obj)
  {
    // Products, the trump flag, the superseded record and the selected time are not compared.
    // Depth, status and type count two nulls as equal. Magnitudes are compared in order, element
    // by element, with QWMagnitudeRecord's equals.
    return super.equals(obj) && timeEquals(obj) &&
           latitude == obj.latitude && longitude == obj.longitude &&
           ((depth == null) ? (obj.depth == null) : depth.equals(obj.depth)) &&
           ((status == null) ? (obj.status == null) : status.equals(obj.status)) &&
           ((eventType == null) ? (obj.eventType == null) :
                                            eventType.equals(obj.eventType)) &&
           Arrays.equals(magnitudeRecArr,obj.magnitudeRecArr);
  }

  /**
   * Checks if this object has the same values as the specified one.
   * @param crObj the object to compare to.
   * @return true if the objects are equal; false if not.
   */
  public boolean equals(QWEventMsgRecord crObj)
  {
    // Both wider overloads route to the typed equals, so the result is the same whichever static
    // type the caller holds.
    return (crObj instanceof QWEQEventMsgRecord) &&
                                         equals((QWEQEventMsgRecord)crObj);
  }

  /**
   * Checks if this object has the same values as the specified one.
   * @param obj the object to compare to.
   * @return true if the objects are equal; false if not.
   */
  public boolean equals(Object obj)
  {
    return (obj instanceof QWEQEventMsgRecord) &&
                                           equals((QWEQEventMsgRecord)obj);
  }

  /**
   * Checks if the time of this object equals the time of the given one.
   * @param crObj the object to compare to.
   * @return true if the times are equal; false if not.
   */
  public boolean timeEquals(QWEventMsgRecord crObj)
  {
    // A null argument gives false, and two records with no time count as equal.
    return crObj != null && ((time == null) ? (crObj.getTime() == null) :
                                                  time.equals(crObj.getTime()));
  }

  /**
   * Checks if the time of this object equals the time of the given one.
   * @param obj the object to compare to.
   * @return true if the times are equal; false if not.
   */
  public boolean timeEquals(Object obj)
  {
    return (obj instanceof QWEventMsgRecord) && timeEquals((QWEventMsgRecord)obj);
  }

  /**
   * Compares the origin time of this object with that of the given one.
   * A record with no time ranks lowest.
   * @param obj the QWEventMsgRecord object to compare to.
   * @return A negative value, zero or a positive value as this object's
   * time is earlier than, equal to or later than the given object's.
   * @throws ClassCastException if the object is not a QWEventMsgRecord.
   */
  public int compareTo(Object obj) throws ClassCastException
  {
    // A null argument is treated like a record with no time; an argument that is not a
    // QWEventMsgRecord throws ClassCastException from this cast.
    final Date otherTime = (obj != null) ? ((QWEventMsgRecord)obj).getTime() : null;
    // Records with no time rank below all timed ones: null against null gives 0, null against a
    // timed record gives -1, and a timed record against null gives 1.
    if(time == null)
      return (otherTime == null) ? 0 : -1;
    return (otherTime == null) ? 1 : time.compareTo(otherTime);
  }

  /**
   * Compares this object with the given one for the given kind of sort.
   * @param obj the QWEventMsgRecord object to compare to.
   * @param sortType VALUE_SORT_TYPE (rank specifier, then magnitude),
   * PROD_SORT_TYPE (product count) or another value (time); ties are
   * decided by time.
   * @return A negative value, zero or a positive value as this object
   * ranks lower than, equal to or higher than the given one.
   * @throws ClassCastException if the object is not a QWEventMsgRecord.
   */
  public int compareTo(Object obj,int sortType) throws ClassCastException
  {
    int retVal = 0;
    // For VALUE_SORT_TYPE the rank specifier is compared first, and magnitude only when the ranks
    // match.
    if(obj != null && sortType == VALUE_SORT_TYPE)
    {
      final QWEventMsgRecord recObj = (QWEventMsgRecord)obj;
      if((retVal=Integer.compare(getValueSortRankSpecifier(),
                                     recObj.getValueSortRankSpecifier())) == 0)
      {
        // For example, two events of rank 0 with magnitudes 4.5 and 3.2 give a positive result.
        // With equal magnitudes retVal stays 0 and origin time decides. A missing magnitude counts
        // as 0.0 here.
        retVal = Double.compare(getMagnitude(),recObj.getMagnitude());
      }
    }
    else if(obj != null && sortType == PROD_SORT_TYPE)
    {
      retVal = Integer.compare(getProductCount(),
                                    ((QWEventMsgRecord)obj).getProductCount());
    }
    // Every sort type, and any unknown value, falls back to time order, so ties always end in time
    // order.
    return (retVal != 0) ? retVal : compareTo(obj);
  }

  /**
   * Returns the rank specifier used when sorting records by value (events
   * rank before station amplitudes).
   * @return The value-sort rank specifier (0).
   */
  public int getValueSortRankSpecifier()
  {
    // This is a constant 0, so value sorts among these records are decided by magnitude and then
    // time.
    return 0;
  }

  /**
   * Returns the displayable string for this object.
   * @return The displayable string for this object.
   */
  public String toString()
  {
    // The JList default renderer shows this text, so it is the line seen in the event list when no
    // custom renderer is set.
    return "  " + getDateTimeString() + "  M" + getMagnitudeValueString() + "  ";
  }

  /**
   * Returns the short-form displayable string for this object (used for
   * tool-tip messages).
   * @return The short-form displayable string for this object.
   */
  public String getToolTipString()
  {
    return "M" + getMagnitudeValueString() + "  " + getDateTimeString() +
              "  " + getLatitudeString(true) + "  " + getLongitudeString(true) +
                                                   "  (" + eventIDKey + ")";
  }

  /**
   * Returns the full-form displayable string for this object.
   * @return The full-form displayable string for this object.
   */
  public String getDisplayString()
  {
    // Fields are joined with CSEP_STR; a missing time, depth or magnitude shows as "??".
    return eventIDKey + CSEP_STR + "v" + version + CSEP_STR + getDateTimeString() +
           CSEP_STR + getLatitudeString() + CSEP_STR + getLongitudeString() +
           CSEP_STR + getDepthString() + CSEP_STR + "M" + getMagnitudeValueString();
  }

  /**
   * Returns the date string in the format "MMM d, yyyy" for this object.
   * Uses the time zone set via updateDateTimeZones().
   * @return The date string; "??" if no value available.
   */
  public String getDateString()
  {
    return formatTime(dateFormatterObj);
  }

  /**
   * Returns the date/time string in the format "yyyy/MM/dd  HH:mm:ss" for
   * this object.  Uses the time zone set via updateDateTimeZones().
   * @return The date/time string; "??" if no value available.
   */
  public String getDateTimeString()
  {
    return formatTime(dateTimeFormatterObj);
  }

  /**
   * Returns the time string in the format "HH:mm:ss.SS z" for this object.
   * Uses the time zone set via updateDateTimeZones().
   * @return The time string; "??" if no value available.
   */
  public String getTimeString()
  {
    // For example, "12:34:56.789 UTC" has its dot at index 8 and becomes "12:34:56.78 UTC". A
    // string without a dot, such as "??", is returned unchanged.
    final String str = formatTime(timeFormatterObj);
    final int dotIndex;
    //discard the third millisecond digit:
    if((dotIndex=str.lastIndexOf('.')) > 0 && dotIndex+3 < str.length())
      return str.substring(0,dotIndex+3) + str.substring(dotIndex+4);
    return str;
  }

  /**
   * Returns the latitude value for this object as a formatted string.
   * @param nsFormatFlag true for North/South format.
   * @param degMinFlag true for degrees/minutes text format.
   * @return The latitude value string for the event.
   */
  public String getLatitudeString(boolean nsFormatFlag,boolean degMinFlag)
  {
    return formatLatLon(latitude,nsFormatFlag,degMinFlag,N_STR,S_STR);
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
    return formatLatLon(longitude,ewFormatFlag,degMinFlag,E_STR,W_STR);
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
   * Returns the product record with the given type, or null if none.
   * @param typeStr type of product to match on (case-insensitive), or null.
   * @return The product record, or null if none.
   */
  public QWProductMsgRecord getProductMsgRecord(String typeStr)
  {
    // Types are stored lower-cased, so "ShakeMapURL" and "shakemapurl" find the same product.
    return (QWProductMsgRecord)productRecTable.get(toProductKey(typeStr));
  }

  /**
   * Returns the table of products attached to this event.
   * @return A FifoHashtable of QWProductMsgRecord objects, keyed by
   * lower-case type.
   */
  public FifoHashtable getProductRecTable()
  {
    return productRecTable;
  }

  /**
   * Sets the table of products attached to this event (used when a new
   * version of the event takes over the products of the old one).
   * @param tableObj the FifoHashtable of QWProductMsgRecord objects, or
   * null for none.
   */
  public void setProductRecTable(FifoHashtable tableObj)
  {
    // A null table becomes an empty one, so productRecTable is never left null; a table that is
    // given is used as it is.
    productRecTable = (tableObj != null) ? tableObj : new FifoHashtable();
    final Iterator iterObj = productRecTable.values().iterator();
    while(iterObj.hasNext())
      ((QWProductMsgRecord)iterObj.next()).parentEventMsgRecord = this;
  }

  /**
   * Adds the given products to this event (used when a QDM duplicate of
   * lower priority hands its products over).
   * @param tableObj the FifoHashtable of QWProductMsgRecord objects, or null.
   * @param keepExistingFlag true to keep a product this event already has
   * for the same type; false to replace it.
   */
  public void addToProductRecTable(FifoHashtable tableObj,boolean keepExistingFlag)
  {
    if(tableObj == null)
      return;
    final Iterator iterObj = tableObj.values().iterator();
    QWProductMsgRecord prodRecObj;
    while(iterObj.hasNext())
    {
      prodRecObj = (QWProductMsgRecord)iterObj.next();
      // For example, with keepExistingFlag true an incoming "shakemapurl" product is skipped when
      // this event already has one; with false it replaces the existing one. Types are matched
      // without regard to case.
      if(!keepExistingFlag || getProductMsgRecord(prodRecObj.type) == null)
        addProductMsgRecord(prodRecObj);
    }
  }

  /**
   * Adds (or replaces, for the same type) a product of this event.
   * @param prodRecObj the product record.
   */
  public void addProductMsgRecord(QWProductMsgRecord prodRecObj)
  {
    // The parent link is set before the product is inserted; an existing product of the same type,
    // in any case, is replaced.
    prodRecObj.parentEventMsgRecord = this;
    productRecTable.put(toProductKey(prodRecObj.type),prodRecObj);
  }

  /**
   * Removes the product with the given type from this event.
   * @param typeStr the product type (case-insensitive), or null.
   */
  public void removeProductMsgRecord(String typeStr)
  {
    // Removing a type that is absent has no effect.
    productRecTable.remove(toProductKey(typeStr));
  }

  /**
   * Returns the number of products attached to this event.
   * @return The number of products.
   */
  public int getProductCount()
  {
    return productRecTable.size();
  }

  /**
   * Returns the ShakeMap product of this event.
   * @return The "ShakeMapURL" product record, or null if none.
   */
  public QWProductMsgRecord getShakeMapProductMsgRecord()
  {
    return getProductMsgRecord(MsgTag.SHAKEMAP_URL);
  }

  /**
   * Returns the link of the ShakeMap product of this event.
   * @return The "ShakeMapURL" product value, or null if none.
   */
  public String getShakeMapInfo()
  {
    final QWProductMsgRecord prodRecObj;
    return ((prodRecObj=getShakeMapProductMsgRecord()) != null) ?
                                                     prodRecObj.value : null;
  }

  /**
   * Checks if this event has a ShakeMap product.
   * @return true if this event has a "ShakeMapURL" product.
   */
  public boolean containsShakeMapProduct()
  {
    return (getShakeMapProductMsgRecord() != null);
  }

  /**
   * Checks if this event has a tsunami-related product (type or code
   * containing "tsunami").
   * @return true if this event has a tsunami-related product.
   */
  public boolean containsTsunamiProduct()
  {
    final Iterator iterObj = productRecTable.values().iterator();
    while(iterObj.hasNext())
    {
      // The scan stops at the first match, and an empty table gives false.
      if(((QWProductMsgRecord)iterObj.next()).isMatchingProductType("tsunami"))
        return true;
    }
    return false;
  }

  /**
   * Returns the network ID (data source) for this object.
   * @return The network ID for this object.
   */
  public String getNetID()
  {
    return dataSource;
  }

  /**
   * Returns the latitude value for this object.
   * @return The latitude value, in decimal degrees.
   */
  public double getLatitude()
  {
    return latitude;
  }

  /**
   * Returns the longitude value for this object.
   * @return The longitude value, in decimal degrees.
   */
  public double getLongitude()
  {
    return longitude;
  }

  /**
   * Returns the (preferred) magnitude value for the event.
   * @return The magnitude value, or 0.0 if none.
   */
  public double getMagnitude()
  {
    // A missing magnitude reads as 0.0, which also places such events with magnitude 0 in value
    // sorts.
    return (magnitudeRecObj != null) ? magnitudeRecObj.magnitude : 0.0;
  }

  /**
   * Returns the (preferred) magnitude value for the event.
   * @return The magnitude value, or null if none.
   */
  public Double getMagnitudeObj()
  {
    return (magnitudeRecObj != null) ?
                                  Double.valueOf(magnitudeRecObj.magnitude) : null;
  }

  /**
   * Returns the (preferred) magnitude value as a string (one decimal).
   * @return The magnitude string, or "??" if none.
   */
  public String getMagnitudeValueString()
  {
    if(magnitudeRecObj == null)
      return NO_VALUE_STR;
    // The NumberFormat is shared by all records and is not thread-safe, so every use locks the
    // formatter itself.
    synchronized(magNumberFormatter)
    {
      return magNumberFormatter.format(magnitudeRecObj.magnitude);
    }
  }

  /**
   * Returns the type of the (preferred) magnitude.
   * @return The magnitude type, or null if none.
   */
  public String getMagnitudeType()
  {
    return (magnitudeRecObj != null) ? magnitudeRecObj.type : null;
  }

  /**
   * Returns the depth of the event.
   * @return The depth in kilometers, or null if none.
   */
  public Double getDepthObj()
  {
    return depth;
  }

  /**
   * Returns the depth of the event as a string (one decimal, kilometers).
   * @param unitsFlag if true then " km" is appended.
   * @return The depth string, or "??" if none.
   */
  public String getDepthString(boolean unitsFlag)
  {
    if(depth == null)
      return NO_VALUE_STR;
    synchronized(depthNumberFormatter)
    {
      return depthNumberFormatter.format(depth.doubleValue()) +
                                                   (unitsFlag ? " km" : "");
    }
  }

  /**
   * Returns the depth of the event as a string, with " km" appended.
   * @return The depth string, or "??" if none.
   */
  public String getDepthString()
  {
    return getDepthString(true);
  }

  /**
   * Returns the origin time for the event.
   * @return The origin time.
   */
  public Date getTime()
  {
    return time;
  }

  /**
   * Checks if this is a verified (reviewed) event.
   * @return true if the origin status is "Reviewed" or "Verified".
   */
  public boolean isVerified()
  {
    // A null status gives false, since equalsIgnoreCase returns false for a null argument.
    return "Reviewed".equalsIgnoreCase(status) || "Verified".equalsIgnoreCase(status);
  }

  /**
   * Checks if this is a quarry-blast event.
   * @return true if the event type is "Quarry".
   */
  public boolean isQuarry()
  {
    return "Quarry".equalsIgnoreCase(eventType);
  }

  /**
   * Sets the QWEventMsgRecord object that this object has superseded.
   * @param obj the superseded record, or null.
   */
  public void setSupersededRecordObj(QWEventMsgRecord obj)
  {
    supersededRecordObj = obj;
  }

  /**
   * Gets the QWEventMsgRecord object that this object has superseded.
   * @return The superseded record, or null.
   */
  public QWEventMsgRecord getSupersededRecordObj()
  {
    return supersededRecordObj;
  }

  /**
   * Sets the time this record was selected for map display.
   * @param timeVal the time value (ms), or 0 if not active.
   */
  public void setSelectedTimeVal(long timeVal)
  {
    selectedTimeVal = timeVal;
  }

  /**
   * Gets the time this record was selected for map display.
   * @return The time value (ms), or 0 if not active.
   */
  public long getSelectedTimeVal()
  {
    return selectedTimeVal;
  }

  /**
   * Sets the time zone for the date/time strings of event records.
   * @param zone the new time zone.
   */
  public static void updateDateTimeZones(TimeZone zone)
  {
    // Each formatter is changed under the same lock its format calls take, so no format call sees
    // a formatter part-way through the change. Because the formatters are static, the new zone
    // applies to the strings of every record.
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

  /**
   * Returns the product-table key for the given product type.
   * @param typeStr the product type, or null.
   * @return The lower-case type, or an empty string for null.
   */
  static String toProductKey(String typeStr)
  {
    // Null types all map to one shared key, so a product with no type can still be stored and
    // found again.
    return (typeStr != null) ? typeStr.toLowerCase() : "";
  }

  //Formats the origin time with the given (shared) formatter.
  private String formatTime(DateFormat fmtObj)
  {
    // With no time, "??" is returned without touching the formatter.
    if(time == null)
      return NO_VALUE_STR;
    synchronized(fmtObj)
    {
      return fmtObj.format(time);
    }
  }

  //Formats a latitude or longitude value.
  private static String formatLatLon(double val,boolean dirFlag,boolean degMinFlag,
                                                   String posStr,String negStr)
  {
    // The degree/minute path calls QWUtils and takes no formatter lock.
    if(degMinFlag)
    {
      if(dirFlag)
      {
        // A negative value is formatted as its positive size with the south or west suffix, and
        // zero counts as north or east. For example, -122.5 with dirFlag set gives the text for
        // 122.5 followed by " W".
        return (val >= 0.0) ? (QWUtils.getDegMinStr(val) + posStr) :
                                      (QWUtils.getDegMinStr(-val) + negStr);
      }
      return QWUtils.getDegMinStr(val);
    }
    // This lock guards the shared latitude/longitude formatter against concurrent use by other
    // records.
    synchronized(latLonNumberFormatter)
    {
      if(dirFlag)
      {
        return (val >= 0.0) ? (latLonNumberFormatter.format(val) + posStr) :
                                    (latLonNumberFormatter.format(-val) + negStr);
      }
      return latLonNumberFormatter.format(val);
    }
  }

  private static final String N_STR = " N";
  private static final String S_STR = " S";
  private static final String E_STR = " E";
  private static final String W_STR = " W";
  private static final String CSEP_STR = ", ";

  //formatters (each sync'd on itself):
  private static final NumberFormat latLonNumberFormatter =
                                          UtilFns.createFloatNumberFormat(3);
  /**
   * The argument 1 matches the one-decimal magnitude and depth strings described on their getters.
   */
  private static final NumberFormat magNumberFormatter =
                                          UtilFns.createFloatNumberFormat(1);
  private static final NumberFormat depthNumberFormatter =
                                          UtilFns.createFloatNumberFormat(1);
  private static final DateFormat dateTimeFormatterObj =
                        UtilFns.createDateFormatObj("yyyy/MM/dd  HH:mm:ss");
  private static final DateFormat dateFormatterObj =
                                 UtilFns.createDateFormatObj("MMM d, yyyy");
  /**
   * The pattern formats three millisecond digits; getTimeString removes the third one after
   * formatting.
   */
  private static final DateFormat timeFormatterObj =
                               UtilFns.createDateFormatObj("HH:mm:ss.SSS z");
}
