package com.fendalia.quakewatch.message;

import org.jdom.Element;

/**
 * Class QWMagnitudeRecord encapsulates a quake watch server
 * magnitude element.
 */
public class QWMagnitudeRecord extends QWRecord
{
  /** Value of attribute "Value" of element "Magnitude" */
  public final double magnitude;
  /** Value of attribute "Type" of element "Magnitude" */
  public final String type;
  /** Value of attribute "NumStations" of element "Magnitude" */
  public final Integer numStations;
  /** Value of attribute "MagMethod" of element "Magnitude" */
  public final String magMethod;
  /** Value of attribute "MagError" of element "Magnitude" */
  public final Double magError;
  /** Text in first "Comment" element */
  public final String firstMagCommentText;
  /** Text in "Version" element */
  public final String version;
  /** Text in "PreferredFlag" element */
  public final Boolean preferredFlag;

  /**
   * Creates a QWMagnitudeRecord object.
   * @param elementObj magnitude element JDOM object.
   * @param anssEQFlag true if the magnitude field is in ANSS EQMessage
   * format; false if old-style QuakeWatch format is used.
   * @throws QWRecordException if there is an error parsing the element.
   */
  public QWMagnitudeRecord(Element elementObj,
                           boolean anssEQFlag) throws QWRecordException
  {
    super(elementObj);
    // Any other tag name rejects the element, and the message shows both names.
    if(!("Magnitude".equalsIgnoreCase(elementObj.getName())))
      throw new QWRecordException("Bad element tag name (was \"" +
                         elementObj.getName() + "\", should be \"Magnitude\")");
    if(anssEQFlag)        //if ANSS EQMessage format then create rec
    {    //get element values and save in fields
      // Value is read with the non-optional getter; the other fields may come back null when their
      // elements are absent.
      magnitude = getElementDouble("Value");       //magnitude value
      type = getOptElementStr("TypeKey");               //magnitude type
      numStations = getOptElementInteger("NumStations");
      magError = getOptElementDouble("Error");
      version = getOptElementStr("Version");
      preferredFlag = getOptElementBoolean("PreferredFlag");
         //get all sub-sub-elements that may be present
      Element methElemObj,commentElemObj;
      // Algorithm sits under a Method child; with no Method child the method stays null.
      magMethod = ((methElemObj=elementObj.getChild(
                                       "Method",elementObj.getNamespace())) !=
                                                          null) ?
                 methElemObj.getChildText("Algorithm",methElemObj.getNamespace()) :
                                                                   null;
      // getChild returns only the first Comment child, so any later comments are ignored.
      firstMagCommentText = ((commentElemObj=elementObj.getChild(
                                "Comment",elementObj.getNamespace())) != null) ?
          commentElemObj.getChildText("Text",commentElemObj.getNamespace()) : null;
    }
    else
    {    //get values from attributes
      magnitude = getAttribDouble("Value");
      type = getOptAttribStr("Type");
      numStations = getOptAttribInteger("NumStations");
      magMethod = getOptAttribStr("MagMethod");    //may be null
      magError = getOptAttribDouble("MagError");   //may be null
      // The attribute format has no version, preferred flag or comment, so these are always null
      // here.
      version = null;
      preferredFlag = null;
      firstMagCommentText = null;
    }
  }

  /**
   * Creates a QWMagnitudeRecord object.
   * @param elementObj magnitude element JDOM object.
   * @throws QWRecordException if there is an error parsing the element.
   */
  public QWMagnitudeRecord(Element elementObj) throws QWRecordException
  {
    this(elementObj,false);
  }
  
  /**
   * Checks if this object is identical to the specified object.
   * @param obj the object to compare to this.
   * @return true if the objects are identical; false otherwise.
   */
  public boolean equals(QWMagnitudeRecord obj)
  {
    // version, preferredFlag and firstMagCommentText take no part in the comparison, and the
    // magnitude is compared as an exact double.
    return (super.equals(obj) && (magnitude == obj.magnitude) &&
            ((type == null) ? (obj.type == null) : type.equals(obj.type)) &&
            ((numStations == null) ?
             (obj.numStations == null) : numStations.equals(obj.numStations)) &&
            ((magMethod == null) ?
             (obj.magMethod == null) : magMethod.equals(obj.magMethod)) &&
            ((magError == null) ?
             (obj.magError == null) : magError.equals(obj.magError)));
  }

  /**
   * Checks if this object is identical to the specified object.
   * @param obj the object to compare to this.
   * @return true if the objects are identical; false otherwise.
   */
  public boolean equals(Object obj)
  {
    return (obj instanceof QWMagnitudeRecord && equals((QWMagnitudeRecord)obj));
  }
}
