/*
 * Holds stateless static helpers that share only the GMT time zone: a factory for formatters
 * matching the message XML date pattern, a converter from decimal degrees to degree/minute text,
 * and a converter from magnitude type codes to display text.
 */
package com.fendalia.quakewatch.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class QWUtils holds static utility values and methods for the QuakeWatch
 * programs.
 */
public class QWUtils
{
  /** The GMT time zone. */
  public static final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
  /** Pattern of the date/time strings in the message XML (always GMT). */
  public static final String XML_DATE_FORMAT_STR = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

  /**
   * Creates a new formatter for the date/time strings in the message XML
   * (for example "2024-05-01T12:00:00.000Z").  A DateFormat is not
   * thread-safe, so callers sharing one synchronize on it.
   * @return A new DateFormat object.
   */
  public static DateFormat getXmlDateFormatterObj()
  {
    final DateFormat fmtObj = new SimpleDateFormat(XML_DATE_FORMAT_STR,Locale.US);
    fmtObj.setTimeZone(gmtTimeZone);
    return fmtObj;
  }

  /**
   * Converts a value in decimal degrees to a degrees/minutes string
   * (for example 34.1 gives "34\u00B006.00'").
   * @param degVal the value in decimal degrees.
   * @return The degrees/minutes string.
   */
  public static String getDegMinStr(double degVal)
  {
    //whole value in hundredths of minutes, rounded:
    final long hMinVal = Math.round(Math.abs(degVal) * 6000.0);
    // Splitting the rounded hundredths keeps the minutes below 60: 34.99999 gives 209999.94, which
    // rounds to 210000, so "35°00.00'". For -34.1 the value is 204600, that is 34 degrees and 600
    // hundredths, giving "-34°06.00'". The sign is dropped when the value rounds to zero.
    return ((degVal < 0.0 && hMinVal > 0) ? "-" : "") + (hMinVal / 6000) +
           "\u00B0" + String.format(Locale.US,"%05.2f",(hMinVal % 6000) / 100.0) + "'";
  }

  /**
   * Converts a magnitude type code (such as "l", "Ml", "w" or "Mw") to the
   * text shown after "M" (for example "L" or "w").
   * @param typeStr the magnitude type code.
   * @return The magnitude type text.
   */
  public static String magTypeCharToStr(String typeStr)
  {
    String str = typeStr.trim();
    // A lone "M" or "m" is kept because the length must exceed 1; "mb" becomes "b".
    if(str.length() > 1 && (str.charAt(0) == 'M' || str.charAt(0) == 'm'))
      str = str.substring(1);          //remove "M" prefix
    //local magnitude is written "ML"; others keep their case (Mw, Mb, Md, ...)
    return str.equalsIgnoreCase("l") ? "L" : str;
  }
}
