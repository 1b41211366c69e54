/*
 * Wraps one JDOM element and gives subclasses typed access to its attributes and child elements.
 * Every getter reads 'currentElement' when called; a record is built either around an existing
 * element or by parsing archived XML text into a new one. Required getters throw a
 * QWRecordException naming the item and element when it is absent, "Opt" getters return null, and
 * "NonNull" getters return an empty string. Numeric and time text goes through private parse
 * helpers that route every failure to 'badValueException'. All instances share one static date
 * formatter, which is locked during each parse.
 */
package com.fendalia.quakewatch.message;

import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.Archivable;
import com.fendalia.util.IstiXmlUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.jdom.Element;

/**
 * Class QWRecord is the base of the QuakeWatch message records.  Its getters
 * read attributes and child elements of 'currentElement' (child elements in
 * that element's namespace).  The "Opt" getters return null when the item is
 * absent; the others throw a QWRecordException.  Every getter throws a
 * QWRecordException when a value is present but not valid.  Times use the
 * XML date format of 'QWUtils.getXmlDateFormatterObj()'.
 */
public class QWRecord
{
  /** Element read by the getter methods. */
  protected Element currentElement;

  /** Parser for XML date/time strings (sync'd on itself). */
  private static final DateFormat xmlDateFormatterObj =
                                              QWUtils.getXmlDateFormatterObj();

  /**
   * Creates a QWRecord object.
   * @param elementObj the element to be read.
   */
  public QWRecord(Element elementObj)
  {
    // Only the reference is kept, so the getters always see the element's current content,
    // including changes made to it after construction.
    currentElement = elementObj;
  }

  /**
   * Recreates a QWRecord object from archive data.
   * @param dataStr the XML text of the record.
   * @param markerObj the marker object (see {@link Archivable}).
   * @throws QWRecordException if the text cannot be parsed.
   */
  public QWRecord(String dataStr,Archivable.Marker markerObj)
                                                      throws QWRecordException
  {
    // Any exception from the parse is caught here, not just XML syntax errors, and its text is
    // wrapped in a QWRecordException, so callers handle a single exception type and no half-built
    // record escapes.
    try
    {
      currentElement = IstiXmlUtils.stringToElement(dataStr);
    }
    catch(Exception ex)
    {
      throw new QWRecordException("Error parsing record data:  " + ex);
    }
  }

  /**
   * Checks if this object is identical to the specified object.  Only the
   * record types are compared here; subclasses compare their values.
   * @param obj the object to compare to this.
   * @return true if the objects are identical; false otherwise.
   */
  public boolean equals(QWRecord obj)
  {
    // Runtime classes must match exactly, so a subclass instance never equals a plain QWRecord.
    // This method takes a QWRecord parameter, so Java treats it as an overload; calls made through
    // an Object-typed reference use Object.equals instead.
    return (obj != null && obj.getClass() == getClass());
  }

  /**
   * Returns the child identifier element ("Identifier") of the given element.
   * @param elementObj the element holding the identifier.
   * @param nameStr the name of the holding element (for error messages).
   * @return The identifier element.
   * @throws QWRecordException if no identifier element is found.
   */
  protected Element getIdentifierElement(Element elementObj,String nameStr)
                                                      throws QWRecordException
  {
    final Element identElemObj;
    // The lookup uses the namespace of the given element, not of 'currentElement', and JDOM
    // returns the first matching child. 'nameStr' appears only in the error text.
    if((identElemObj=elementObj.getChild("Identifier",
                                        elementObj.getNamespace())) == null)
    {
      throw new QWRecordException("Element \"Identifier\" not found in \"" +
                                                            nameStr + "\"");
    }
    return identElemObj;
  }

  /**
   * Returns the value of the given attribute.
   * @param name the attribute name.
   * @return The attribute value.
   * @throws QWRecordException if the attribute is not found.
   */
  protected String getAttribStr(String name) throws QWRecordException
  {
    final String str;
    // The single-argument JDOM lookup finds only an attribute that has no namespace.
    if((str=currentElement.getAttributeValue(name)) == null)
    {
      throw new QWRecordException("Attribute \"" + name +
                  "\" not found in element \"" + currentElement.getName() + "\"");
    }
    return str;
  }

  /**
   * Returns the value of the given attribute.
   * @param name the attribute name.
   * @return The attribute value, or null if not found.
   */
  protected String getOptAttribStr(String name)
  {
    return currentElement.getAttributeValue(name);
  }

  /**
   * Returns the value of the given attribute.
   * @param name the attribute name.
   * @return The attribute value, or an empty string if not found.
   */
  protected String getNonNullOptAttribStr(String name)
  {
    final String str;
    // Callers of this method cannot tell an absent attribute from one that is present but empty.
    return ((str=currentElement.getAttributeValue(name)) != null) ? str : "";
  }

  /**
   * Returns the value of the given attribute as a long.
   * @param name the attribute name.
   * @return The attribute value.
   * @throws QWRecordException if the attribute is not found or not valid.
   */
  protected long getAttribLong(String name) throws QWRecordException
  {
    // A missing attribute fails here with a "not found" message, before any parsing is tried.
    final String str = getAttribStr(name);
    try
    {
      // Surrounding spaces are trimmed, so " 42 " gives 42. Decimal text such as "4.2", or a value
      // outside the long range, throws NumberFormatException and becomes a QWRecordException.
      return Long.parseLong(str.trim());
    }
    catch(NumberFormatException ex)
    {
      throw badValueException(name,str);
    }
  }

  /**
   * Returns the value of the given attribute as a double.
   * @param name the attribute name.
   * @return The attribute value.
   * @throws QWRecordException if the attribute is not found or not valid.
   */
  protected double getAttribDouble(String name) throws QWRecordException
  {
    return parseDouble(name,getAttribStr(name)).doubleValue();
  }

  /**
   * Returns the value of the given attribute as a Double.
   * @param name the attribute name.
   * @return The attribute value, or null if not found.
   * @throws QWRecordException if the attribute is not valid.
   */
  protected Double getOptAttribDouble(String name) throws QWRecordException
  {
    final String str;
    // An attribute that is present but empty is not treated as absent: "" fails in parseDouble and
    // throws.
    return ((str=getOptAttribStr(name)) != null) ? parseDouble(name,str) : null;
  }

  /**
   * Returns the value of the given attribute as an Integer.
   * @param name the attribute name.
   * @return The attribute value, or null if not found.
   * @throws QWRecordException if the attribute is not valid.
   */
  protected Integer getOptAttribInteger(String name) throws QWRecordException
  {
    final String str;
    return ((str=getOptAttribStr(name)) != null) ? parseInteger(name,str) : null;
  }

  /**
   * Returns the value of the given attribute as a date/time.
   * @param name the attribute name.
   * @return The attribute value.
   * @throws QWRecordException if the attribute is not found or not valid.
   */
  protected Date getAttribTime(String name) throws QWRecordException
  {
    return parseTime(name,getAttribStr(name));
  }

  /**
   * Returns the value of the given attribute as a date/time.
   * @param name the attribute name.
   * @return The attribute value, or null if not found.
   * @throws QWRecordException if the attribute is not valid.
   */
  protected Date getOptAttribTime(String name) throws QWRecordException
  {
    final String str;
    return ((str=getOptAttribStr(name)) != null) ? parseTime(name,str) : null;
  }

  /**
   * Returns the (trimmed) text of the given child element.
   * @param name the child element name.
   * @return The element text.
   * @throws QWRecordException if the element is not found.
   */
  protected String getElementStr(String name) throws QWRecordException
  {
    final String str;
    // getOptElementStr returns null only when the child is missing, so a present but empty child
    // yields "" here.
    if((str=getOptElementStr(name)) == null)
    {
      throw new QWRecordException("Element \"" + name +
                  "\" not found in element \"" + currentElement.getName() + "\"");
    }
    return str;
  }

  /**
   * Returns the (trimmed) text of the given child element.
   * @param name the child element name.
   * @return The element text, or null if not found.
   */
  protected String getOptElementStr(String name)
  {
    // JDOM returns null when the child is missing and trimmed text otherwise. The child must share
    // the namespace of 'currentElement'.
    return currentElement.getChildTextTrim(name,currentElement.getNamespace());
  }

  /**
   * Returns the (trimmed) text of the given child element.
   * @param name the child element name.
   * @return The element text, or an empty string if not found.
   */
  protected String getNonNullOptElementStr(String name)
  {
    final String str;
    return ((str=getOptElementStr(name)) != null) ? str : "";
  }

  /**
   * Returns the text of the given child element as a double.
   * @param name the child element name.
   * @return The element value.
   * @throws QWRecordException if the element is not found or not valid.
   */
  protected double getElementDouble(String name) throws QWRecordException
  {
    // An empty child element gives "", which Double.valueOf rejects, so the caller gets an
    // "Invalid value" exception rather than "not found".
    return parseDouble(name,getElementStr(name)).doubleValue();
  }

  /**
   * Returns the text of the given child element as a date/time.
   * @param name the child element name.
   * @return The element value.
   * @throws QWRecordException if the element is not found or not valid.
   */
  protected Date getElementTime(String name) throws QWRecordException
  {
    return parseTime(name,getElementStr(name));
  }

  /**
   * Returns the text of the given child element as an Integer.
   * @param name the child element name.
   * @return The element value, or null if not found.
   * @throws QWRecordException if the element is not valid.
   */
  protected Integer getOptElementInteger(String name) throws QWRecordException
  {
    final String str;
    return ((str=getOptElementStr(name)) != null) ? parseInteger(name,str) : null;
  }

  /**
   * Returns the text of the given child element as a Double.
   * @param name the child element name.
   * @return The element value, or null if not found.
   * @throws QWRecordException if the element is not valid.
   */
  protected Double getOptElementDouble(String name) throws QWRecordException
  {
    final String str;
    return ((str=getOptElementStr(name)) != null) ? parseDouble(name,str) : null;
  }

  /**
   * Returns the text of the given child element as a Boolean ("true" or
   * "1" for true, anything else for false).
   * @param name the child element name.
   * @return The element value, or null if not found.
   */
  protected Boolean getOptElementBoolean(String name)
  {
    final String str;
    // The text is already trimmed, so " TRUE " is true because of the case-insensitive match, but
    // "1" must match exactly. "yes", "on" or an empty element all give false, not null.
    return ((str=getOptElementStr(name)) != null) ? Boolean.valueOf(
                        str.equalsIgnoreCase("true") || str.equals("1")) : null;
  }

  /**
   * Returns the text of 'currentElement' itself as a Double.
   * @return The value, or null if the text is empty or not a number.
   */
  protected Double getOptTextDouble()
  {
    try
    {
      // Unlike the other getters, text that is not a number returns null here instead of throwing.
      // Empty text fails Double.valueOf("") and also gives null.
      return Double.valueOf(currentElement.getTextTrim());
    }
    catch(NumberFormatException ex)
    {
      return null;
    }
  }

  //Parses a Double value; throws a QWRecordException if not valid.
  private Double parseDouble(String name,String str) throws QWRecordException
  {
    try
    {
      // The trim matters for attribute values, which are not trimmed earlier. Double.valueOf also
      // accepts forms such as "NaN", "Infinity" and a trailing 'd' or 'f', so those pass as valid.
      return Double.valueOf(str.trim());
    }
    catch(NumberFormatException ex)
    {
      throw badValueException(name,str);
    }
  }

  //Parses an Integer value; throws a QWRecordException if not valid.
  private Integer parseInteger(String name,String str) throws QWRecordException
  {
    try
    {
      // Text outside the int range, for example "3000000000", throws NumberFormatException and is
      // reported as an invalid value.
      return Integer.valueOf(str.trim());
    }
    catch(NumberFormatException ex)
    {
      throw badValueException(name,str);
    }
  }

  //Parses an XML date/time value; throws a QWRecordException if not valid.
  private Date parseTime(String name,String str) throws QWRecordException
  {
    try
    {
      // DateFormat objects keep internal state while parsing, and this one instance is shared by
      // every record on every thread, so the lock serializes parses. DateFormat.parse(String)
      // fails only when nothing at the start can be parsed, so trailing text after a valid time is
      // ignored.
      synchronized(xmlDateFormatterObj)
      {
        return xmlDateFormatterObj.parse(str.trim());
      }
    }
    catch(ParseException ex)
    {
      throw badValueException(name,str);
    }
  }

  //Creates the exception for a value that is not valid.
  private QWRecordException badValueException(String name,String str)
  {
    // The message names 'currentElement' even when 'name' is a child element, and it quotes the
    // original untrimmed string so leading or trailing spaces show up in the error.
    return new QWRecordException("Invalid value for \"" + name + "\" in element \"" +
                                 currentElement.getName() + "\":  \"" + str + "\"");
  }
}
