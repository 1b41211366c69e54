package com.fendalia.quakewatch.message;

import com.fendalia.util.FifoHashtable;

import java.util.Date;

import org.jdom.Element;

/**
 * Interface QWEventMsgRecord defines the methods needed to support an
 * event-data or delete-event-data record.
 */
public interface QWEventMsgRecord extends Comparable,QWMsgNumTimeRec
{
  /** Sort-by product count specifier. */
  public static final int PROD_SORT_TYPE = 1;
  /** Sort-by date specifier. */
  public static final int DATE_SORT_TYPE = 2;
  /** Sort-by value specifier. */
  public static final int VALUE_SORT_TYPE = 3;
  /** Default sort specifier. */
  public static final int DEF_SORT_TYPE = DATE_SORT_TYPE;
  /** Maximum sort specifier value. */
  public static final int MAX_SORT_TYPE = VALUE_SORT_TYPE;

/**
 * Gets the event data msg-record child element object (qauke/delete quake).
 * @return The message-record child element object (eventElement).
 */
Element getMsgRecChildElement();

/**
 * Checks if this object is equal to the specified one.
 * @param crObj the object to compare to.
 * @return true if the rec objects are equal; false if they are not.
 */
boolean equals(QWEventMsgRecord crObj);

/**
 * Checks if this object is equal to the specified one.
 * @param obj the object to compare to.
 * @return true if the two rec objects are equal; false if they are differ
 */
boolean equals(Object obj);

/**
 * Checks if the 'time' field in this object is equal to the 'time' field in
 * the specified object.
 * @param crObj the object to compare to.
 * @return true if the time fields are equal; false if they are not.
 */
boolean timeEquals(QWEventMsgRecord crObj);

/**
 * Checks if the 'time' field in this object is equal to the 'time' field in
 * the specified object.
 * @param obj the object to compare to; must be an instance of QWEventMsgRecord.
 * @return true if the two 'time' fields are equal; false if they are differ
 */
boolean timeEquals(Object obj);

/**
 * Compares the times of this object with the times of the specified
 * object to determine which is "higher".
 * @param obj the object to compare to.
 * @return -1 if this object is "less than" the specified object
 * (has earlier origin time); 1 if this object is "greater than"
 * the specified object (has later origin time); 0 if they
 * have the same time.
 * @throws ClassCastException if the specified object's type
 * prevents it from being compared to this Object.
 */
int compareTo(Object obj) throws ClassCastException;

/**
 * Gets the rank specifier to be used when sorting records by value.
 * @return The value-sort rank specifier.
 */
int getValueSortRankSpecifier();

/**
 * Returns an object converted to a human-readable string equivalent.
 * @return An object converted to a human-readable string equivalent.
 */
String toString();

/**
 * Gets a tip to show in a shortened popup window for this object.
 * @return The string tip for this object.
 */
String getToolTipString();

/**
 * Generates a string to be used to show as the display name for this object
 * (e.g. in "selected events" list).
 * @return The string to be used to display this object.
 */
String getDisplayString();

/**
 * Gets a date string (YYYY-MM-DD) for the origin time of the event.
 * @return The date string.
 */
String getDateString();

/**
 * Gets an origin date/time string for the event (GMT).
 * @return The origin date/time string.
 */
String getDateTimeString();

/**
 * Gets a time string (HH:mm:ss UTC) for the origin time of the event.
 * @return The time-of-day string.
 */
String getTimeString();

/**
 * Gets the latitude string for this object.
 * @param signFlag true to return leading "+" or "-" sign character.
 * @param fixedFlag if true then a fixed number of digits are used.
 * @return The latitude string, or null if no latitude.
 */
String getLatitudeString(boolean signFlag,boolean fixedFlag);

/**
 * Gets the latitude string for this object (with leading space or "-"
 * sign character).
 * @param signFlag true to return leading "+" or "-" sign character.
 * @return The latitude string, or null if no latitude.
 */
String getLatitudeString(boolean signFlag);

/**
 * Gets the latitude string for this object (with leading space or "-"
 * sign character).
 * @return The latitude string, or null if no latitude.
 */
String getLatitudeString();

/**
 * Gets the longitude string for this object.
 * @param signFlag true to return leading "+" or "-" sign character.
 * @param fixedFlag if true then a fixed number of digits are used.
 * @return The longitude string, or null if no longitude.
 */
String getLongitudeString(boolean signFlag,boolean fixedFlag);

/**
 * Gets the longitude string for this object (with leading space or "-"
 * sign character).
 * @param signFlag true to return leading "+" or "-" sign character.
 * @return The longitude string, or null if no longitude.
 */
String getLongitudeString(boolean signFlag);

/**
 * Gets the longitude string for this object (with leading space or "-"
 * sign character).
 * @return The longitude string, or null if no longitude.
 */
String getLongitudeString();

/**
 * Sets the location-note value for this object.
 * @param note the new note text (or null).
 */
void setLocationNote(String note);

/**
 * Returns the location-note value for this object.
 * @return The location-note value (or null).
 */
String getLocationNote();

/**
 * Sets the new 'requestedFlag' value for this object.
 * @param flag true if this object has been requested (downloaded).
 */
void setRequestedFlag(boolean flag);

/**
 * Returns the 'requestedFlag' value for this object (true if this object has
 * been requested (downloaded)).
 * @return true if this object has been requested (downloaded);
 * false otherwise.
 */
boolean getRequestedFlag();
  
/**
 * Sets the new 'displayObj' value for this object.
 * @param obj the new display object.
 */
void setDisplayObject(Object obj);

/**
 * Returns the 'displayObj' value for this object.
 * @return The current display object, or null if none.
 */
public Object getDisplayObject();

/**
 * Sets the new 'utilityObj' value for this object.
 * @param obj the new utility object.
 */
void setUtilityObject(Object obj);

/**
 * Returns the 'utilityObj' value for this object.
 * @return The current utility object, or null if none.
 */
public Object getUtilityObject();

/**
 * Returns a reference to the QWProductMsgRecord for a specified product.
 * @param typeStr type of product to match on, in lowercase, or null.
 * @return A reference to the QWProductMsgRecord for the specified product,
 * or null if no matching product was found.
 */
QWProductMsgRecord getProductMsgRecord(String typeStr);

/**
 * Returns a Hashtable containing QWProductMsgRecord objects.
 * @return A Hashtable containing QWProductMsgRecord objects.
 */
FifoHashtable getProductRecTable();

/**
 * Returns a count of how many products were in this list at parse time.
 * @return The number of products in this record.
 */
int getProductCount();

/**
 * Obtains the string obtained via the "shakemap" product in this record.
 * @return The shake map information string obtained via the "shake map"
 * product in this record, or null if not available.
 */
String getShakeMapInfo();

/**
 * Checks if this object contains a QWProductMsgRecord for a ShakeMap product.
 * @return true if this object contains a QWProductMsgRecord for a ShakeMap
 * product; false if not.
 */
boolean containsShakeMapProduct();
  
/**
 * Checks if this object contains a tsunami-related product.
 * @return true if this object contains a tsunami-related product;
 * false if not.
 */
boolean containsTsunamiProduct();

/**
 * Sets the 'updateFlag' boolean flag.
 * @param updateFlag Value for 'updateFlag' boolean flag.
 */
void setUpdateFlag(boolean updateFlag);

/**
 * Returns the 'updateFlag' boolean flag.
 * @return The 'updateFlag' boolean flag.
 */
boolean getUpdateFlag();
  
/**
 * Sets the value for the 'alarmTriggeredFlag' property.
 * @param newVal The new value for the 'alarmTriggeredFlag' property.
 */
void setAlarmTriggeredFlag(boolean newVal);
  
/**
 * Returns the value for the 'alarmTriggeredFlag' property.
 * @return The 'alarmTriggeredFlag' property value.
 */
boolean getAlarmTriggeredFlag();
  
/**
 * Sets the 'showMapSymbolFlag' boolean flag.
 * @param showMapSymbolFlag Value for 'showMapSymbolFlag' boolean flag.
 */
void setShowMapSymbolFlag(boolean showMapSymbolFlag);

/**
 * Returns the 'showMapSymbolFlag' boolean flag.
 * @return The 'showMapSymbolFlag' boolean flag.
 */
boolean getShowMapSymbolFlag();

/**
 * Returns the network ID value for this object.
 * @return The network ID value for this object.
 */
String getNetID();

/**
 * Returns the event-ID key for this object.
 * @return The event-ID key for this object.
 */
String getEventIDKey();

/**
 * Returns the dataSource value for this object.
 * @return The dataSource value for this object.
 */
String getDataSource();

/**
 * Returns the version value for this object.
 * @return The version value for this object.
 */
String getVersion();

/**
 * Returns the latitude value for this object.
 * @return The latitude value for this object, in decimal degrees.
 */
double getLatitude();

/**
 * Returns the longitude value for this object.
 * @return The longitude value for this object, in decimal degrees.
 */
double getLongitude();

/**
 * Returns the magnitude value for this object.
 * @return The magnitude value for this object.
 */
double getMagnitude();

/**
 * Returns a Double object representing the magnitude value.
 * @return A Double object representing the magnitude value.
 */
Double getMagnitudeObj();

/**
 * Returns a string that represents the magnitude value.
 * @return A string that represents the magnitude value.
 */
String getMagnitudeValueString();

/**
 * Gets the type of the magnitude value (from first <Magnitude> element).
 * @return The type of the magnitude value (from first <Magnitude> element).
 */
String getMagnitudeType();

/**
 * Returns a Double object representing the depth value.
 * @return A Double object representing the depth value.
 */
Double getDepthObj();

/**
 * Returns a string that represents the depth value.
 * @param unitsFlag if true then depth units string is included.
 * @return a string that represents the depth value.
 */
String getDepthString(boolean unitsFlag);

/**
 * Returns a string that represents the depth value, including the
 * depth units identifer.
 * @return a string that represents the depth value.
 */
String getDepthString();

/**
 * Returns the origin time for the event.
 * @return A Date object representing the origin time
 * of the event, or null if none.
 */
Date getTime();

/**
 * Checks if this is a 'verified' event.
 * @return true if this is a 'verified' event; false if preliminary.
 */
boolean isVerified();

/**
 * Checks if this is a 'quarry blast' event.
 * @return true if this is a 'quarry blast' event; false if not.
 */
boolean isQuarry();

/**
 * Sets the QWEventMsgRecord object that this object has superseded.
 * @param obj the QWEventMsgRecord object that this object has superseded
 * or null if this object is not a newer version of another record.
 */
void setSupersededRecordObj(QWEventMsgRecord obj);

/**
 * Gets the QWEventMsgRecord object that this object has superseded.
 * @return The QWEventMsgRecord object that this object has superseded
 * or null if this object is not a newer version of another record.
 */
QWEventMsgRecord getSupersededRecordObj();

/**
 * Sets the 'selectedTimeVal' for this record.
 * @param timeVal the time value to set
 */
void setSelectedTimeVal(long timeVal);

/**
 * Gets the 'selectedTimeVal' for this record.
 * @return The time value when this event was selected or
 * <code>Long.MIN_VALUE</code> if not defined.
 */
long getSelectedTimeVal();

}
