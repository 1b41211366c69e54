package com.fendalia.quakewatch.message;

import org.jdom.Element;

/**
 * Class QWDelProductMsgRecord encapsulates the data from a quake watch
 * server delete-product data message.
 */
public class QWDelProductMsgRecord extends QWIdentDataMsgRecord
{
  /** Product type name for event data. */
  public final String type;
  /** Product type-code attribute string. */
  public final String msgTypeCode;
  /** Product subtype-code attribute string. */
  public final String prodTypeCode;
  /** Product value attribute string. */
  public final String value;
  /** Product element JDOM object. */
  public final Element productElement;
  
  /**
   * Creates a QWDelProductMsgRecord object.
   * @param qwMsgElement quakewatch-message element JDOM object.
   * @param dataMsgElement data-message element JDOM object.
   * @param productElement product element JDOM object.
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWDelProductMsgRecord(Element qwMsgElement,Element dataMsgElement,
                                                  Element productElement)
                                                      throws QWRecordException
  {
    // Passes no event element and the old-style format, so the superclass reads the identifier
    // from the product element itself and takes no version override.
    this(qwMsgElement,dataMsgElement,null,productElement,false,false);
  }
  
  /**
   * Creates a QWDelProductMsgRecord object.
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
  public QWDelProductMsgRecord(Element qwMsgElement,Element dataMsgElement,
                                   Element eventElement,Element productElement,
                               boolean anssEQMsgFormatFlag,
                               boolean commentElemFlag)
                                                      throws QWRecordException
  {
    // In ANSS format the identifier comes from the event element, and the product's own Version
    // child overrides the event's version. productElement must be non-null here because that child
    // is read before the superclass runs. In the old format the product element carries the
    // identifier.
    super(qwMsgElement,dataMsgElement,
          (anssEQMsgFormatFlag?eventElement:productElement),
                              anssEQMsgFormatFlag,
                           ((anssEQMsgFormatFlag)?productElement.getChildText(
                                  "Version",productElement.getNamespace()):
                                              null));
    this.productElement = productElement;      //save product element JDOM obj
    if(anssEQMsgFormatFlag)        //if ANSS EQMessage format then create rec
    {    //set the processor to product element; get strings from product elem
      // Must come before the reads below, which take their values from currentElement; the
      // superclass left it on the event element.
      currentElement = productElement;
      //type, last part "(xxxx)" is product-code; if "LinkURL" then add code
      prodTypeCode = getNonNullOptElementStr("Code");
      String tStr;
      // Only an exact, case-sensitive "LinkURL" with a non-blank code gets the code appended. For
      // example, TypeKey "LinkURL" and Code "shake" give "LinkURL(shake)". Any other key, or a
      // blank code, keeps the TypeKey as is, which may be null.
      type = ((tStr=getOptElementStr("TypeKey")) != null &&
                   tStr.equals("LinkURL") && prodTypeCode.trim().length() > 0) ?
                                         tStr+'('+prodTypeCode+')' : tStr;
      if(commentElemFlag)        //if special flag then expect Comment element
      {    //set product-message-type-code to TX and get value from Text elem
        // The flag decides which element name is demanded; a mismatch rejects the record instead
        // of parsing the wrong shape.
        if(!(("Comment").equalsIgnoreCase(productElement.getName())))
          throw new QWRecordException("Element tag name \"Comment\" not found");
        msgTypeCode = "TX";    //set msg-type code (even if product has no code)
        value = getOptElementStr("Text");    //product value
      }
      else
      {    //not special case: expect ProductLink element; get values from links
        if(!(("ProductLink").equalsIgnoreCase(productElement.getName())))
          throw new QWRecordException(
                                    "Element tag name \"ProductLink\" not found");
        msgTypeCode = "LI";    //set msg-type code for link (even if no code)
        value = getOptElementStr("Link");    //if not present then set to null
      }
    }
    else        //old-style QuakeWatch format: create data messag rec
    {       //processor already set to the product element by superclass
      if(!("Product".equalsIgnoreCase(productElement.getName())))
        throw new QWRecordException("Element tag name \"Product\" not found");
      // Type is read with the non-optional getter, unlike the codes and the value.
      type = getAttribStr("Type");        //get data-message type
      msgTypeCode = getNonNullOptAttribStr("MsgTypeCode");    //may be null
      prodTypeCode = getNonNullOptAttribStr("ProdTypeCode");    //"  "  "   "
      value = getOptAttribStr("Value");        //type attrib; may be null
    }
  }
  
  /**
   * Checks if this object is identical to the specified object.
   * @param obj the object to compare to this.
   * @return true if the objects are identical; false otherwise.
   */
  public boolean equals(QWDelProductMsgRecord obj)
  {
    // prodTypeCode and productElement are not compared, so two deletes that differ only in product
    // code are equal here. Type and value compare case-sensitively, unlike in isSameProductType.
    return (super.equals(obj) &&
            ((type == null) ? (obj.type == null) : type.equals(obj.type)) &&
            ((msgTypeCode == null) ?
             (obj.msgTypeCode == null) : msgTypeCode.equals(obj.msgTypeCode)) &&
            ((value == null) ? (obj.value == null) : value.equals(obj.value)));
  }

  /**
   * Checks if this object is identical to the specified object.
   * @param obj the object to compare to this.
   * @return true if the objects are identical; false otherwise.
   */
  public boolean equals(Object obj)
  {
    return (obj instanceof QWDelProductMsgRecord &&
                                                equals((QWDelProductMsgRecord)obj));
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
    // Takes a product record rather than a delete record, so a delete can be matched to the
    // product it removes. Both fields compare case-insensitively, and a null field matches only
    // null.
    return (recObj != null &&
       ((type != null) ? (recObj.type != null &&
                             type.equalsIgnoreCase(recObj.type)) :
                                                (recObj.type == null)) &&
       ((prodTypeCode != null) ? (recObj.prodTypeCode != null &&
                   prodTypeCode.equalsIgnoreCase(recObj.prodTypeCode)) :
                                            (recObj.prodTypeCode == null)));
  }
  
  /**
   * Generates a display string for this object.
   * @return A display string for this object.
   */
  public String toString()
  {
    return "eventIDKey=" + eventIDKey + ", type=" + type +
           ", msgTypeCode=" + msgTypeCode + ", value=" + value;
  }
}
