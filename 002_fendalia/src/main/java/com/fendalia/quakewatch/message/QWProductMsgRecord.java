package com.fendalia.quakewatch.message;

import org.jdom.Element;

/**
 * Class QWProductMsgRecord encapsulates the data from a quake watch server
 * product-data message.
 */
public class QWProductMsgRecord extends QWIdentDataMsgRecord
{
  /** Product type name for event data. */
  public final String type;
  /** Product type-code attribute string. */
  public final String msgTypeCode;
  /** Product subtype-code attribute string. */
  public final String prodTypeCode;
  /** Product value attribute string. */
  public final String value;
  /** Product comment attribute string. */
  public final String comment;
  /** JDOM product element object. */
  public final Element productElement;

  /** QWEventMsgRecord object for event this object is attached to (or null). */
  public QWEventMsgRecord parentEventMsgRecord = null;

  /**
   * Creates a QWProductMsgRecord object.
   * @param qwMsgElement quakewatch-message element JDOM object.
   * @param dataMsgElement data-message element JDOM object.
   * @param productElement product element JDOM object.
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWProductMsgRecord(Element qwMsgElement,Element dataMsgElement,
                                                  Element productElement)
                                                      throws QWRecordException
  {
    // Passes no event element and the old-style format, so the superclass reads the identifier
    // from the product element itself and takes no version override.
    this(qwMsgElement,dataMsgElement,null,productElement,false,false);
  }

  /**
   * Creates a QWProductMsgRecord object.
   * @param qwMsgElement quakewatch-message element JDOM object.
   * @param dataMsgElement data-message element JDOM object.
   * @param eventElement event element JDOM object.
   * @param productElement product element JDOM object.
   * @param anssEQMsgFormatFlag true if the message block is in ANSS EQMessage
   * format; false if old-style QuakeWatch format is used.
   * @param commentElemFlag true if last element is a Comment; false if the
   * last element is a ProductLink.
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWProductMsgRecord(Element qwMsgElement,Element dataMsgElement,
                                   Element eventElement,Element productElement,
                               boolean anssEQMsgFormatFlag,
                               boolean commentElemFlag)
                                                      throws QWRecordException
  {
    // In ANSS format the identifier comes from the event element, and the product's Version child
    // overrides the event's version. productElement must be non-null here because that child is
    // read before the superclass runs.
    super(qwMsgElement,dataMsgElement,
          (anssEQMsgFormatFlag?eventElement:productElement),
                              anssEQMsgFormatFlag,
                           ((anssEQMsgFormatFlag)?productElement.getChildText(
                                  "Version",productElement.getNamespace()):
                                              null));
    this.productElement = productElement;      //save product element JDOM obj
    if(anssEQMsgFormatFlag)        //if ANSS EQMessage format then create rec
    {    //set the processor to product element; get strings from product elem
      // Must come before the reads below, which use currentElement; the superclass left it on the
      // event element.
      currentElement = productElement;
      //type, last part "(xxxx)" is product-code; if "LinkURL" then add code
      prodTypeCode = getNonNullOptElementStr("Code");
      String tStr;
      // Only an exact, case-sensitive "LinkURL" with a non-blank code is extended. For example,
      // TypeKey "LinkURL" and Code "shake" give "LinkURL(shake)"; otherwise the TypeKey stays as
      // is, which may be null.
      type = ((tStr=getOptElementStr("TypeKey")) != null &&
                   tStr.equals("LinkURL") && prodTypeCode.trim().length() > 0) ?
                                         tStr+'('+prodTypeCode+')' : tStr;
      if(commentElemFlag)        //if special flag then expect Comment element
      {    //set product-message-type-code to TX and get value from Text elem
        if(!(("Comment").equalsIgnoreCase(productElement.getName())))
          throw new QWRecordException("Element tag name \"Comment\" not found");
        msgTypeCode = "TX";    //set msg-type code (even if product has no code)
        value = getOptElementStr("Text");    //product value
        // In the Comment form the comment is taken from a Link child, while the value comes from
        // Text.
        comment = getOptElementStr("Link");    //if not present then set to null
      }
      else
      {    //not special case: expect ProductLink element; get values from links
        if(!(("ProductLink").equalsIgnoreCase(productElement.getName())))
          throw new QWRecordException(
                                    "Element tag name \"ProductLink\" not found");
        msgTypeCode = "LI";    //set msg-type code for link (even if no code)
        value = getOptElementStr("Link");    //if not present then set to null
        // In the ProductLink form the Link becomes the value and the Note becomes the comment.
        comment = getOptElementStr("Note");    //if not present then set to null
      }
    }
    else        //old-style QuakeWatch format: create data messag rec
    {       //processor already set to the product element by superclass
      if(!("Product".equalsIgnoreCase(productElement.getName())))
        throw new QWRecordException("Element tag name \"Product\" not found");
      // Type is read with the non-optional getter, unlike the codes, value and comment.
      type = getAttribStr("Type");        //get data-message type
      msgTypeCode = getNonNullOptAttribStr("MsgTypeCode");    //may be null
      prodTypeCode = getNonNullOptAttribStr("ProdTypeCode");    //"  "  "   "
      value = getOptAttribStr("Value");        //type attrib; may be null
      comment = getOptAttribStr("Comment");        //may be null
    }
  }

  /**
   * Checks if this object is identical to the specified object.
   * @param obj the object to compare to this.
   * @return true if the objects are identical; false otherwise.
   */
  public boolean equals(QWProductMsgRecord obj)
  {
    // Includes the mutable parentEventMsgRecord, so the result can change once a record is
    // attached to an event. prodTypeCode and productElement are not compared.
    return (super.equals(obj) &&
            ((type == null) ? (obj.type == null) : type.equals(obj.type)) &&
            ((msgTypeCode == null) ?
             (obj.msgTypeCode == null) : msgTypeCode.equals(obj.msgTypeCode)) &&
            ((value == null) ? (obj.value == null) : value.equals(obj.value)) &&
            ((comment == null) ?
             (obj.comment == null) : comment.equals(obj.comment)) &&
            ((parentEventMsgRecord == null) ?
             (obj.parentEventMsgRecord == null) :
                             parentEventMsgRecord.equals(obj.parentEventMsgRecord)));
  }

  /**
   * Checks if this object is identical to the specified object.
   * @param obj the object to compare to this.
   * @return true if the objects are identical; false otherwise.
   */
  public boolean equals(Object obj)
  {
    return (obj instanceof QWProductMsgRecord && equals((QWProductMsgRecord)obj));
  }

  /**
   * Checks if the product type and subtype (product-code) of the specified
   * QWProductMsgRecord object matches that of this object.
   * @param recObj the QWProductMsgRecord object.
   * @return true if the product type and subtype-code of the specified
   * object matches that of this object; false if the types do not match.
   */
  public boolean isSameProductType(QWProductMsgRecord recObj)
  {
    // Both fields compare case-insensitively, and a null field matches only null.
    return (recObj != null &&
       ((type != null) ? (recObj.type != null &&
                             type.equalsIgnoreCase(recObj.type)) :
                                                (recObj.type == null)) &&
       ((prodTypeCode != null) ? (recObj.prodTypeCode != null &&
                   prodTypeCode.equalsIgnoreCase(recObj.prodTypeCode)) :
                                            (recObj.prodTypeCode == null)));
  }

  /**
   * Checks if this object is of the given product type.
   * @param typeStr product type (e.g. 'origin', 'shakemap'), in lowercase.
   * @return true if this this object is of the given product type; false if not.
   */
  public boolean isMatchingProductType(String typeStr)
  {
    // A null type string never matches.
    if (typeStr != null)
    {
      typeStr = typeStr.toLowerCase();
      // This is a case-insensitive substring match on either the type or the product code. For
      // example, "shake" matches a type "ShakeMap" or a code "shakemap2". The argument is
      // lower-cased here, so mixed case also works.
      if (type != null && type.toLowerCase().indexOf(typeStr) >= 0 ||
          prodTypeCode != null && prodTypeCode.toLowerCase().indexOf(typeStr) >= 0 )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Generates a display string for this object.
   * @return A display string for this object.
   */
  public String toString()
  {
    return "eventIDKey=" + eventIDKey + ", type=" + type +
           ", msgTypeCode=" + msgTypeCode + ", value=" + value +
           ", comment=" + comment;
  }
}
