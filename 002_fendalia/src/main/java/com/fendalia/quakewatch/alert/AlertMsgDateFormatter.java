package com.fendalia.quakewatch.alert;

import com.fendalia.util.UtilFns;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class AlertMsgDateFormatter provides an implementation for the
 * AlertMsgDateFormatterInterface interface.
 */
public class AlertMsgDateFormatter implements AlertMsgDateFormatterInterface
{
    /** String holding format string for long id date strings. */
  public static final String LONG_DATE_FMTSTR = "yyyy/MM/dd HH:mm:ss.SSS z";
    /** String holding format string for short id date strings. */
  public static final String SHORT_DATE_FMTSTR = "yyyy/MM/dd HH:mm:ss z";

    /** Formatter object for GMT timezone values. */
  protected final DateFormat gmtLongDateFormatter =
          UtilFns.createDateFormatObj(LONG_DATE_FMTSTR,UtilFns.GMT_TIME_ZONE_OBJ);
    /** Formatter object for local timezone values. */
  protected final DateFormat localLongDateFormatter =
          UtilFns.createDateFormatObj(LONG_DATE_FMTSTR,TimeZone.getDefault());
    /** Formatter object for short date string. */
  protected final DateFormat shortDateFormatter =
          UtilFns.createDateFormatObj(SHORT_DATE_FMTSTR,TimeZone.getDefault());

    /**
     * Updates the local timezone value for this formatter.
     * @param useGMTShortFlag true to use GMT timezone for short date
     * strings; false to use local timezone.
     * @param localTimeZone the default local timezone string.
     * @param updateShortFmtFlag true to update the short-date timezone;
     * false to leave short-date with current display timezone.
     */
  public void updateLocalTimeZone(boolean useGMTShortFlag,
                                  String localTimeZone,
                                  boolean updateShortFmtFlag)
  {       //parse the local timezone value from the string:
    // The zone is parsed once so the local long formatter and, when selected, the short formatter
    // receive the same TimeZone object.
    final TimeZone localTimeZoneValue =
                                       UtilFns.parseTimeZoneID(localTimeZone);
    // DateFormat instances are not thread-safe, so every setTimeZone and format call locks the
    // formatter object it uses; the lock is per formatter, not per method.
    synchronized(localLongDateFormatter)
    {  //set selected timezone for local long date strings:
      localLongDateFormatter.setTimeZone(localTimeZoneValue);
    }
    // When GMT is chosen for short dates and updateShortFmtFlag is false, the short formatter
    // keeps whatever zone it currently has.
    if(!useGMTShortFlag)
    {  //using local timezone for short-date strings
      synchronized(shortDateFormatter)
      {  //set selected timezone for short date strings:
        shortDateFormatter.setTimeZone(localTimeZoneValue);
      }
    }
    else if(updateShortFmtFlag) //using GMT for short-date strings
    {
      synchronized(shortDateFormatter)
      {  //set selected timezone for short date strings:
        shortDateFormatter.setTimeZone(UtilFns.GMT_TIME_ZONE_OBJ);
      }
    }
  }

    /**
     * Updates the short-date timezone value for this formatter.
     * @param useGMTShortFlag true to use GMT timezone for short date
     * strings; false to use local timezone.
     * @param localTimeZone the default local timezone string.
     */
  public void updateShortDateFmtZone(boolean useGMTShortFlag,
                                     String localTimeZone)
  {
    synchronized(shortDateFormatter)
    {  //for short strings: set GMT if flag set or local timezone if not:
      // The local zone string is parsed only when GMT is not selected.
      shortDateFormatter.setTimeZone(useGMTShortFlag ?
                UtilFns.GMT_TIME_ZONE_OBJ : UtilFns.parseTimeZoneID(localTimeZone));
    }
  }

    /**
     * Returns a formatted date-time string for the given date object for
     * the long format (including milliseconds).
     * @param dateObj the date object to be formatted.
     * @param useGMTFmtFlag true to use GMT timezone; false to use
     * local timezone.
     * @return The formatted date-time string.
     */
  public String formatLongMsgDate(Date dateObj,boolean useGMTFmtFlag)
  {
    // The GMT long formatter's zone is never changed, so only the local one depends on earlier
    // update calls.
    if(useGMTFmtFlag)
    {  //using GMT for output
      synchronized(gmtLongDateFormatter)
      {  //get date-time value as string:
        return gmtLongDateFormatter.format(dateObj);
      }
    }
    else    //using local timezone for output
    {
      synchronized(localLongDateFormatter)
      {     //get date-time value as string:
        return localLongDateFormatter.format(dateObj);
      }
    }
  }

    /**
     * Returns a formatted date-time string for the given date object for
     * the short format (not including milliseconds).
     * @param dateObj the date object to be formatted.
     * @return The formatted date-time string.
     */
  public String formatShortMsgDate(Date dateObj)
  {
    // Until one of the update methods runs, this formatter uses the JVM default timezone set at
    // construction.
    synchronized(shortDateFormatter)
    {  //get date-time value as string:
      return shortDateFormatter.format(dateObj);
    }
  }
}
