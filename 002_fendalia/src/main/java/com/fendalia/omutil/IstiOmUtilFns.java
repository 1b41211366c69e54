package com.fendalia.omutil;

import com.fendalia.util.UtilFns;

import java.util.Date;
import java.util.Properties;

/**
 * Class IstiOmUtilFns is a general utility class with static functions for
 * OpenMap applications.
 */
public class IstiOmUtilFns
{
  /**
   * Holds only static members; instances come only from subclasses or this package.
   */
  protected IstiOmUtilFns() {}

  /**
   * The dataCreated property.
   */
  public static final String DATE_CREATED_PROPERTY =
    "dateCreated";



  /**
   * Returns the date created from the properties file.
   *
   * @param prefix the property prefix for the label.
   * @param properties the properties.
   * @return the date created or null if the dateCreated property doesn't
   * exist.
   */
  public static Date getDateCreated(String prefix, Properties properties)
  {
    // The prefix is joined to the key as given, so callers must include any separator themselves.
    String dateCreatedProperty;
    Date dateCreated = null;

    // Get the date created.
    dateCreatedProperty =
      properties.getProperty(prefix + IstiOmUtilFns.DATE_CREATED_PROPERTY);
    // A missing property yields null without calling the parser.
    if (dateCreatedProperty != null)
    {
      dateCreated =
        IstiOmUtilFns.parseDateCreateProperty(dateCreatedProperty);
    }

    return dateCreated;
  }


  /**
   * Returns the dateCreated property value from the date.
   *
   * @param dateCreated the date created.
   * @return the dateCreated property value.
   */
  public static String getDateCreatedProperty(Date dateCreated)
  {
    // dateCreated must not be null; setDateCreatedProperty checks this before calling.
    return UtilFns.timeMillisToString(dateCreated.getTime());
  }


  /**
   * Parses the dateCreated property and returns a date.
   *
   * @param dateCreatedProperty the dateCreated property.
   * @return the date created.
   */
  public static Date parseDateCreateProperty(String dateCreatedProperty)
  {
    return UtilFns.parseStringToDate(dateCreatedProperty);
  }


  /**
   * Sets the date created property.
   *
   * @param prefix the property prefix.
   * @param properties the properties.
   * @param dateCreated the date created or null.
   */
  public static void setDateCreatedProperty(String prefix,
    Properties properties, Date dateCreated)
  {
    // Set the date created if it isn't null.
    if (dateCreated != null)
    {
      // A null date leaves any existing entry untouched.
      properties.setProperty(prefix +
        IstiOmUtilFns.DATE_CREATED_PROPERTY,
        IstiOmUtilFns.getDateCreatedProperty(dateCreated));
    }
  }


  /**
   * Sets the property info as a description for the dateCreated property.
   *
   * @param list the Properties object.
   */
  public static void setDateCreatedPropertyInfo(Properties list)
  {
    if (list == null)
    {
      list = new Properties();
    }

    // The key is unprefixed.
    list.setProperty(IstiOmUtilFns.DATE_CREATED_PROPERTY,
      "The date this layer was created.");
  }
}
