/*
 * Record type for a "Trump" message that adds no fields or behavior of its own. Its constructor
 * hands all four arguments unchanged to QWIdentDataMsgRecord, which does the parsing and which may
 * throw QWRecordException.
 */
package com.fendalia.quakewatch.message;

import org.jdom.Element;

/**
 * Class QWTrumpMsgRecord encapsulates the data from a quake watch server
 * "Trump" message: the event it names is to be preferred over its
 * duplicates from other sources.
 */
public class QWTrumpMsgRecord extends QWIdentDataMsgRecord
{
  /**
   * Creates a QWTrumpMsgRecord object.
   * @param qwMsgElement quakewatch-message element JDOM object.
   * @param dataMsgElement data-message element JDOM object.
   * @param eventElement event element JDOM object.
   * @param anssEQMsgFormatFlag true if the message block is in ANSS EQMessage
   * format; false if old-style QuakeWatch format is used.
   * @throws QWRecordException if there is an error while parsing
   * the quakewatch-message data.
   */
  public QWTrumpMsgRecord(Element qwMsgElement,Element dataMsgElement,
                   Element eventElement,boolean anssEQMsgFormatFlag)
                                                      throws QWRecordException
  {
    // A QWRecordException from the superclass parsing passes straight out, so a Trump record that
    // fails to parse is never returned.
    super(qwMsgElement,dataMsgElement,eventElement,anssEQMsgFormatFlag);
  }
}
