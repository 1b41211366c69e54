/*
 * Gathers static helpers used across the program: text conversion of booleans and numbers, date
 * formatting around one shared formatter, time-zone lookup, a quoted comma-list format with a
 * matching parser, string padding and trimming, list reordering and small runtime queries. The
 * shared dateTimeFormatObj is guarded by synchronizing on itself. setDateFormatSymbols() and
 * setDecimalFormatSymbols() lock a format the same way, so formats shared between threads are
 * expected to be locked on their own monitor. Formats built here take their symbols from
 * getDefaultLocale().
 */
package com.fendalia.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Class UtilFns contains general static helper methods and constants.
 */
public class UtilFns
{
    /** The system line separator. */
    public static final String newline = System.getProperty("line.separator");

    /** The GMT time zone. */
    public static final TimeZone GMT_TIME_ZONE_OBJ = TimeZone.getTimeZone("GMT");

    /** Validator that accepts time-zone ID strings known to 'parseTimeZoneID()'. */
    public static final CfgPropValidator timeZoneValidator = new CfgPropValidator()
    {
        // Accepts a value only when its toString() text names a zone that findTimeZone()
        // recognizes. An unknown name is rejected here even though parseTimeZoneID() would quietly
        // map it to GMT.
        public boolean validateValue(Object obj)
        {
            return obj != null && findTimeZone(obj.toString()) != null;
        }
    };

    /** Pattern used by 'timeMillisToString()' and 'parseStringToDate()'. */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss Z";

    /** Formatter for 'timeMillisToString()' and 'parseStringToDate()'. */
    private static final DateFormat dateTimeFormatObj =
                          new SimpleDateFormat(DATE_TIME_PATTERN,Locale.US);

    /** The application default locale. */
    private static Locale defaultLocaleObj = Locale.getDefault();

    /** Listeners for changes of the application default locale. */
    private static final Vector localeListenersVec = new Vector();

    private UtilFns()
    {
    }

    /**
     * Adds a listener told (with the new Locale) when the application
     * default locale changes.
     * @param listenerObj the listener.
     */
    public static void addDataChangedListener(DataChangedListener listenerObj)
    {
        // Vector's methods are synchronized, so listeners can be added from any thread.
        localeListenersVec.add(listenerObj);
    }

    /**
     * Returns the application default locale.
     * @return the application default locale.
     */
    public static Locale getDefaultLocale()
    {
        return defaultLocaleObj;
    }

    /**
     * Returns the text form of the boolean.
     * @param flgVal the value.
     * @return "true" or "false".
     */
    public static String booleanToString(boolean flgVal)
    {
        return flgVal ? "true" : "false";
    }

    /**
     * Parses a boolean string ("true"/"false", "yes"/"no", "on"/"off",
     * "1"/"0"; any case).
     * @param str the string.
     * @return the value, or false for null or unknown text.
     */
    public static boolean stringToBoolean(String str)
    {
        return stringToBoolean(str,false);
    }

    /**
     * Parses a boolean string ("true"/"false", "yes"/"no", "on"/"off",
     * "1"/"0"; any case).
     * @param str the string.
     * @param defaultFlag the value returned for null or unknown text.
     * @return the value.
     */
    public static boolean stringToBoolean(String str, boolean defaultFlag)
    {
        if(str == null)
            return defaultFlag;
        // Surrounding white space is ignored, so " YES " gives true. "1" and "0" must match
        // exactly, and text such as "maybe" or an empty string falls through to defaultFlag.
        str = str.trim();
        if(str.equalsIgnoreCase("true") || str.equalsIgnoreCase("yes") ||
                          str.equalsIgnoreCase("on") || str.equals("1"))
        {
            return true;
        }
        if(str.equalsIgnoreCase("false") || str.equalsIgnoreCase("no") ||
                          str.equalsIgnoreCase("off") || str.equals("0"))
        {
            return false;
        }
        return defaultFlag;
    }

    /**
     * Creates a date format using the application default locale and the
     * JVM default time zone.
     * @param patternStr the SimpleDateFormat pattern.
     * @return the new DateFormat.
     */
    public static DateFormat createDateFormatObj(String patternStr)
    {
        // The time zone stays at SimpleDateFormat's default, the JVM's zone; month and day names
        // come from the application locale.
        return new SimpleDateFormat(patternStr,getDefaultLocale());
    }

    /**
     * Creates a date format using the application default locale and the
     * given time zone.
     * @param patternStr the SimpleDateFormat pattern.
     * @param timeZoneObj the time zone.
     * @return the new DateFormat.
     */
    public static DateFormat createDateFormatObj(String patternStr,
                                                 TimeZone timeZoneObj)
    {
        final DateFormat fmtObj = createDateFormatObj(patternStr);
        fmtObj.setTimeZone(timeZoneObj);
        return fmtObj;
    }

    /**
     * Creates a number format (no grouping) with a fixed number of
     * fraction digits.
     * @param numDigits the number of fraction digits.
     * @return the new NumberFormat.
     */
    public static NumberFormat createFloatNumberFormat(int numDigits)
    {
        return createFloatNumberFormat(numDigits,numDigits);
    }

    /**
     * Creates a number format (no grouping) with the given range of
     * fraction digits.
     * @param minDigits the minimum number of fraction digits.
     * @param maxDigits the maximum number of fraction digits.
     * @return the new NumberFormat.
     */
    public static NumberFormat createFloatNumberFormat(int minDigits,
                                                       int maxDigits)
    {
        // Pattern "0" keeps at least one integer digit, so 0.5 with two digits shows as "0.50",
        // not ".50". The decimal separator follows the application locale and may be a comma. For
        // example, createFloatNumberFormat(1,3) formats 2.0 as "2.0" and 3.14159 as "3.142".
        final DecimalFormat fmtObj = new DecimalFormat("0",
                               new DecimalFormatSymbols(getDefaultLocale()));
        fmtObj.setGroupingUsed(false);
        fmtObj.setMinimumFractionDigits(minDigits);
        fmtObj.setMaximumFractionDigits(maxDigits);
        return fmtObj;
    }

    /**
     * Returns the shortest plain decimal text for the value (no exponent,
     * no trailing zeros; 5.0 gives "5").
     * @param val the value.
     * @return the text.
     */
    public static String floatNumberToString(double val)
    {
        // NaN and the infinities have no BigDecimal form, so they use Double.toString instead:
        // "NaN", "Infinity" or "-Infinity".
        if(Double.isNaN(val) || Double.isInfinite(val))
            return Double.toString(val);
        // 0.0 and -0.0 compare equal, so both are answered here with "0".
        if(val == 0.0)
            return "0";
        // BigDecimal.valueOf goes through Double.toString, so 0.1 gives "0.1" rather than its long
        // binary expansion. 1.0E20 gives "100000000000000000000", with no exponent.
        return BigDecimal.valueOf(val).stripTrailingZeros().toPlainString();
    }

    /**
     * Sets the symbols of a SimpleDateFormat (other formats are left as
     * they are).
     * @param fmtObj the format.
     * @param symbolsObj the symbols.
     */
    public static void setDateFormatSymbols(DateFormat fmtObj,
                                            DateFormatSymbols symbolsObj)
    {
        if(fmtObj instanceof SimpleDateFormat)
        {
            // Locks the format object itself, so callers that also synchronize on the format while
            // using it never see the symbols change in the middle of a call.
            synchronized(fmtObj)
            {
                ((SimpleDateFormat)fmtObj).setDateFormatSymbols(symbolsObj);
            }
        }
    }

    /**
     * Sets the symbols of a DecimalFormat (other formats are left as they
     * are).
     * @param fmtObj the format.
     * @param symbolsObj the symbols.
     */
    public static void setDecimalFormatSymbols(NumberFormat fmtObj,
                                               DecimalFormatSymbols symbolsObj)
    {
        if(fmtObj instanceof DecimalFormat)
        {
            // Locks the format object itself, for the same reason as setDateFormatSymbols().
            synchronized(fmtObj)
            {
                ((DecimalFormat)fmtObj).setDecimalFormatSymbols(symbolsObj);
            }
        }
    }

    /**
     * Returns the text form of the time ("yyyy-MM-dd HH:mm:ss Z", local
     * time zone); 'parseStringToDate()' reads it back.
     * @param timeMs the time in milliseconds since 1970.
     * @return the text.
     */
    public static String timeMillisToString(long timeMs)
    {
        // SimpleDateFormat keeps working state in the instance, so the one shared formatter is
        // used only while its lock is held.
        synchronized(dateTimeFormatObj)
        {
            // The "Z" field writes a numeric offset such as "-0700" for the JVM's zone, which lets
            // parseStringToDate() recover the exact instant whatever zone the reader runs in.
            // Locale.US keeps the text independent of the user locale.
            return dateTimeFormatObj.format(new Date(timeMs));
        }
    }

    /**
     * Parses text made by 'timeMillisToString()'.
     * @param str the text.
     * @return the date, or null if the text cannot be parsed.
     */
    public static Date parseStringToDate(String str)
    {
        if(str == null)
            return null;
        try
        {
            synchronized(dateTimeFormatObj)
            {
                // Leading and trailing spaces are trimmed first. Text that does not start in the
                // expected pattern raises ParseException and gives null.
                return dateTimeFormatObj.parse(str.trim());
            }
        }
        catch(ParseException ex)
        {
            return null;
        }
    }

    /**
     * Returns the time zone for an ID or short name ("America/Denver",
     * "PST", "GMT-8", ...).
     * @param idStr the time-zone ID or short name.
     * @return the time zone, or GMT if the string is not known.
     */
    public static TimeZone parseTimeZoneID(String idStr)
    {
        final TimeZone zoneObj = findTimeZone(idStr);
        // Unknown or blank names fall back to GMT rather than null, so callers always get a usable
        // zone; timeZoneValidator is the way to reject bad names.
        return (zoneObj != null) ? zoneObj : GMT_TIME_ZONE_OBJ;
    }

    /**
     * Finds the time zone for an ID or short display name.
     * @param idStr the time-zone ID or short name.
     * @return the time zone, or null if not known.
     */
    private static TimeZone findTimeZone(String idStr)
    {
        // Null, empty and all-blank names count as unknown; the trimmed text is used from here on.
        if(idStr == null || (idStr=idStr.trim()).length() <= 0)
            return null;
        final TimeZone zoneObj = TimeZone.getTimeZone(idStr);
        //'getTimeZone()' gives GMT for unknown IDs:
        if(!zoneObj.getID().equals("GMT") || idStr.equalsIgnoreCase("GMT") ||
                                             idStr.equalsIgnoreCase("UTC"))
        {
            // Reached for any real ID and for an explicit "GMT" or "UTC" (case ignored). Custom
            // IDs such as "GMT-8" also reach this line, because they come back with the ID
            // "GMT-08:00".
            return zoneObj;
        }
        //not an ID; check the short names of the known zones:
        final String[] idsArr = TimeZone.getAvailableIDs();
        // The name is not an ID, so every available zone is tried in getAvailableIDs() order. Each
        // is compared, case-sensitively, with its short standard and daylight display names in the
        // JVM default locale. The first match wins, and the scan over all zones makes this the
        // slow path.
        TimeZone chkZoneObj;
        for(int i=0; i<idsArr.length; ++i)
        {
            chkZoneObj = TimeZone.getTimeZone(idsArr[i]);
            if(idStr.equals(chkZoneObj.getDisplayName(false,TimeZone.SHORT)) ||
                    idStr.equals(chkZoneObj.getDisplayName(true,TimeZone.SHORT)))
            {
                return chkZoneObj;
            }
        }
        // Neither an ID nor any short display name matched.
        return null;
    }

    /**
     * Joins the items into a comma-separated list string; items holding a
     * comma or a quote are put in double quotes (with quotes doubled).
     * 'listStringToVector()' reads it back.
     * @param enumObj the items.
     * @return the list string.
     */
    public static String enumToListString(Enumeration enumObj)
    {
        final StringBuffer buff = new StringBuffer();
        String str;
        while(enumObj.hasMoreElements())
        {
            if(buff.length() > 0)
                buff.append(',');
            str = String.valueOf(enumObj.nextElement());
            // Items holding a comma or quote are wrapped in quotes with inner quotes doubled, so
            // the items a, b,c and x"y give: a,"b,c","x""y". Items are not trimmed here, but
            // listStringToVector() trims them, so an item's outer spaces do not survive a round
            // trip. A null element is written as "null".
            if(str.indexOf(',') >= 0 || str.indexOf('"') >= 0)
                buff.append('"').append(str.replace("\"","\"\"")).append('"');
            else
                buff.append(str);
        }
        // An empty enumeration gives "".
        return buff.toString();
    }

    /**
     * Splits a comma-separated list string into trimmed items; an item may
     * be put in double quotes (with quotes doubled) to hold commas.
     * @param str the list string.
     * @return a Vector of String items (one empty item for an empty string).
     */
    public static Vector listStringToVector(String str)
    {
        final Vector vec = new Vector();
        // null gives an empty Vector, unlike "", which gives one empty item.
        if(str == null)
            return vec;
        final StringBuffer itemBuff = new StringBuffer();
        boolean quoteFlag = false;
        char ch;
        for(int i=0; i<str.length(); ++i)
        {
            ch = str.charAt(i);
            // Inside quotes, commas are kept as text. A quote ends the quoted part unless the next
            // character is also a quote; that pair stands for one literal quote.
            if(quoteFlag)
            {
                if(ch == '"')
                {
                    if(i+1 < str.length() && str.charAt(i+1) == '"')
                    {   //doubled quote
                        itemBuff.append('"');
                        ++i;
                    }
                    else
                        quoteFlag = false;
                }
                else
                    itemBuff.append(ch);
            }
            else if(ch == '"')
                quoteFlag = true;
            else if(ch == ',')
            {
                // A comma outside quotes ends the item. Text before and after a quoted part joins
                // the same item, so ' "b,c" ' yields b,c after trimming.
                vec.add(itemBuff.toString().trim());
                itemBuff.setLength(0);
            }
            else
                itemBuff.append(ch);
        }
        // The last item is always added, so "a," gives ["a", ""] and "" gives [""].
        vec.add(itemBuff.toString().trim());
        return vec;
    }

    /**
     * Returns the string padded with spaces and/or truncated to the length.
     * @param str the string (null is taken as empty).
     * @param len the length.
     * @param padFlag true to pad a shorter string with trailing spaces.
     * @param truncFlag true to cut a longer string to the length.
     * @return the resulting string.
     */
    public static String fixStringLen(String str, int len, boolean padFlag,
                                      boolean truncFlag)
    {
        if(str == null)
            str = "";
        // Truncation is checked before padding. With both flags set,
        // fixStringLen("abcdef",4,true,true) gives "abcd" and fixStringLen("ab",4,true,true) gives
        // "ab  ".
        if(truncFlag && str.length() > len)
            return str.substring(0,len);
        if(padFlag && str.length() < len)
        {
            final StringBuffer buff = new StringBuffer(str);
            while(buff.length() < len)
                buff.append(' ');
            return buff.toString();
        }
        return str;
    }

    /**
     * Returns the IP address of the local host.
     * @return the IP address string, or an empty string if it cannot be
     * found.
     */
    public static String getLocalHostIP()
    {
        try
        {
            // Any failure to resolve the local host, including UnknownHostException, gives ""
            // instead.
            return InetAddress.getLocalHost().getHostAddress();
        }
        catch(Exception ex)
        {
            return "";
        }
    }

    /**
     * Returns a description of the Java memory use.
     * @return a string like "total=65536K, free=12000K, max=1048576K".
     */
    public static String getMemoryInfoStr()
    {
        final Runtime rtObj = Runtime.getRuntime();
        // Integer division truncates each byte count to whole KiB, so 1500 bytes shows as 1K.
        return "total=" + (rtObj.totalMemory()/1024) + "K, free=" +
                      (rtObj.freeMemory()/1024) + "K, max=" +
                                         (rtObj.maxMemory()/1024) + "K";
    }

    /**
     * Turns an identifier or file base name into a display name:
     * underscores become spaces and each word starts with a capital
     * ("world_map" gives "World Map").
     * @param str the string.
     * @return the display name.
     */
    public static String getPrettyString(String str)
    {
        if(str == null)
            return "";
        // Underscores count as white space, and a run of spaces splits only once, so "  world__map
        // " gives "World Map".
        final String[] wordsArr = str.replace('_',' ').trim().split("\\s+");
        final StringBuffer buff = new StringBuffer();
        for(int i=0; i<wordsArr.length; ++i)
        {
            // Blank input splits into one empty word, which is skipped so the result is "".
            if(wordsArr[i].length() <= 0)
                continue;
            if(buff.length() > 0)
                buff.append(' ');
            // Only the first letter of each word changes and the rest keeps its case, so "abC_d"
            // gives "AbC D".
            buff.append(Character.toUpperCase(wordsArr[i].charAt(0))).
                                          append(wordsArr[i].substring(1));
        }
        return buff.toString();
    }

    /**
     * Returns the stack trace of the throwable as a string.
     * @param throwableObj the throwable.
     * @return the stack-trace text.
     */
    public static String getStackTraceString(Throwable throwableObj)
    {
        final StringWriter strWtr = new StringWriter();
        final PrintWriter prtWtr = new PrintWriter(strWtr);
        throwableObj.printStackTrace(prtWtr);
        // Flushing pushes the PrintWriter's output into the StringWriter before it is read.
        prtWtr.flush();
        return strWtr.toString();
    }

    /**
     * Returns true if the string is a URL address ("http://", "https://",
     * "ftp://", "file:" or "www.").
     * @param str the string.
     * @return true if the string is a URL address.
     */
    public static boolean isURLAddress(String str)
    {
        if(str == null)
            return false;
        final String lowerStr = str.trim().toLowerCase();
        return lowerStr.startsWith("http://") || lowerStr.startsWith("https://") ||
                   lowerStr.startsWith("ftp://") || lowerStr.startsWith("file:") ||
                                                  lowerStr.startsWith("www.");
    }

    /**
     * Moves the element to the index of the list (inserting it if it is not
     * in the list).  An index past the end is taken as the end.
     * @param listObj the list.
     * @param index the new index of the element.
     * @param obj the element.
     * @return true if the list changed.
     */
    public static boolean moveListElement(List listObj, int index, Object obj)
    {
        // Locks the list's own monitor, as Vector and the synchronized-list wrappers do, so the
        // find, remove and insert run as one step against their other callers.
        synchronized(listObj)
        {
            final int oldIndex = listObj.indexOf(obj);
            if(oldIndex >= 0)
            {
                // The element already sits at the wanted index, so nothing changes.
                if(oldIndex == index)
                    return false;
                listObj.remove(oldIndex);
            }
            // Clamping happens after the removal, so the end is measured without the moved
            // element.
            if(index > listObj.size())
                index = listObj.size();
            else if(index < 0)
                index = 0;
            listObj.add(index,obj);
            // The old index is compared with the clamped index. With [a,b,c], moving c to 5
            // removes it, clamps 5 to 2 and re-adds it at 2, returning false. Moving c to 0 gives
            // [c,a,b] and true. A new element always gives true.
            return oldIndex != index;
        }
    }

    /**
     * Sleeps for the time.
     * @param timeMs the time in milliseconds.
     * @return true if the sleep ended normally; false if interrupted.
     */
    public static boolean sleep(long timeMs)
    {
        try
        {
            Thread.sleep(timeMs);
            return true;
        }
        catch(InterruptedException ex)
        {
            // Thread.sleep clears the interrupt status when it throws, and the status is not set
            // again here, so the caller learns of the interrupt only from false.
            return false;
        }
    }

    /**
     * Removes every occurrence of the character.
     * @param str the string.
     * @param ch the character to remove.
     * @return the resulting string.
     */
    public static String stripChar(String str, char ch)
    {
        // The same string object comes back when the character is absent or str is null.
        if(str == null || str.indexOf(ch) < 0)
            return str;
        final StringBuffer buff = new StringBuffer(str.length());
        for(int i=0; i<str.length(); ++i)
        {
            if(str.charAt(i) != ch)
                buff.append(str.charAt(i));
        }
        return buff.toString();
    }

    /**
     * Removes the tail string from the end of the string if present
     * ("ev1_" and "_" give "ev1").
     * @param str the string.
     * @param tailStr the tail to remove.
     * @return the resulting string.
     */
    public static String stripTrailingString(String str, String tailStr)
    {
        if(str != null && tailStr != null && tailStr.length() > 0 &&
                                                        str.endsWith(tailStr))
        {
            // Only one occurrence is removed, so "ev1__" with "_" gives "ev1_".
            return str.substring(0,str.length()-tailStr.length());
        }
        return str;
    }

    /**
     * Trims every line of a multi-line text and drops leading and trailing
     * blank lines.
     * @param str the text.
     * @return the trimmed text (lines separated by '\n').
     */
    public static String trimMultiLineString(String str)
    {
        if(str == null)
            return null;
        // The limit -1 keeps trailing empty lines for the blank-line pass. "\r\n" is tried first,
        // so a CRLF counts as one break.
        final String[] linesArr = str.split("\r\n|\r|\n",-1);
        int first = 0;
        int last = linesArr.length - 1;
        // Each loop stops where the other end has reached, so all-blank text leaves first past
        // last and gives "".
        while(first <= last && linesArr[first].trim().length() <= 0)
            ++first;
        while(last >= first && linesArr[last].trim().length() <= 0)
            --last;
        final StringBuffer buff = new StringBuffer();
        for(int i=first; i<=last; ++i)
        {
            if(i > first)
                buff.append('\n');
            // Blank lines between the first and last kept lines stay as empty lines: "\n a \r\n\n
            // b\n" gives "a\n\nb".
            buff.append(linesArr[i].trim());
        }
        return buff.toString();
    }
}
