package com.fendalia.quakewatch.alert;

import java.util.Date;

/**
 * Interface AlertMsgDateFormatterInterface formats the date/time values
 * shown in alert messages.
 */
public interface AlertMsgDateFormatterInterface
{
  /**
   * Updates the local timezone value for this formatter.
   * @param useGMTShortFlag true to use GMT timezone for short date
   * strings; false to use local timezone.
   * @param localTimeZone the default local timezone string.
   * @param updateShortFmtFlag true to update the short-date timezone;
   * false to leave short-date with current display timezone.
   */
  void updateLocalTimeZone(boolean useGMTShortFlag,String localTimeZone,
                                                      boolean updateShortFmtFlag);

  /**
   * Updates the short-date timezone value for this formatter.
   * @param useGMTShortFlag true to use GMT timezone for short date
   * strings; false to use local timezone.
   * @param localTimeZone the default local timezone string.
   */
  void updateShortDateFmtZone(boolean useGMTShortFlag,String localTimeZone);

  /**
   * Returns a formatted date-time string for the given date object for
   * the long format (including milliseconds).
   * @param dateObj the date object to be formatted.
   * @param useGMTFmtFlag true to use GMT timezone; false to use
   * local timezone.
   * @return The formatted date-time string.
   */
  String formatLongMsgDate(Date dateObj,boolean useGMTFmtFlag);

  /**
   * Returns a formatted date-time string for the given date object for
   * the short format (not including milliseconds).
   * @param dateObj the date object to be formatted.
   * @return The formatted date-time string.
   */
  String formatShortMsgDate(Date dateObj);
}
