package com.fendalia.quakewatch.message;

import org.jdom.Element;

/**
 * Interface QWDataMsgProcessor identifies an object that processes the data
 * messages received from the server.
 */
public interface QWDataMsgProcessor
{
  /**
   * Process a data message and store its content.
   * @param qwMsgElement the QWMessage XML JDOM element.
   * @param dataMsgElement the XML JDOM element for the data message.
   * @param xmlMsgStr the original XML message string, or null if not available.
   * @param requestedFlag true if the message was requested.
   */
  void processDataMessage(Element qwMsgElement,Element dataMsgElement,
                                        String xmlMsgStr,boolean requestedFlag);
}
