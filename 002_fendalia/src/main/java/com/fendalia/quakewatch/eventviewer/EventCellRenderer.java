package com.fendalia.quakewatch.eventviewer;

import com.fendalia.quakewatch.message.QWEQEventMsgRecord;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.util.UtilFns;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Class EventCellRenderer is a JList cell renderer that
 * displays a summary for the QWEventMsgRecord type.
 */
public class EventCellRenderer extends JLabel
                                          implements ListCellRenderer
{
  /**
   * Each field gets this leading space so that adjacent columns never run together.
   */
  private static final String SPACE_STR = " ";

  /**
   * Constructs a new EventCellRenderer helper object.
   * @param quakeListFont the preferred text font.
   */
  public EventCellRenderer(Font quakeListFont)
  {
    setFont(quakeListFont);    //set up component with list box font
  }

  /**
   * This method is called by the list box to render each list cell.
   */
  public Component getListCellRendererComponent(JList list, Object value,
                         int index, boolean isSelected, boolean cellHasFocus)
  {
    String str;
    if(value instanceof QWEventMsgRecord)
    {  //object is of type we want
      final QWEventMsgRecord recObj = (QWEventMsgRecord)value;
      // EQ-event records show their own event ID; every other record type falls back to its event
      // ID key.
      final String recIDStr = (recObj instanceof QWEQEventMsgRecord) ? (
             (QWEQEventMsgRecord)recObj).getEventID() : recObj.
                                                          getEventIDKey();
      // Every field is a space plus a fixed width, so rows line up in columns when the list font
      // is monospaced. The widths total 20+6+8+8+7+12+3+3 = 67, and with the eight spaces each row
      // is 75 characters.
      str = fixStringLen(recObj.getDateTimeString(),20) +  //format date/time string
            fixStringLen("M" + recObj.getMagnitudeValueString(),6) +  //mag. value string
            fixStringLen(recObj.getLatitudeString(),8) +   //latitude string
            fixStringLen(recObj.getLongitudeString(),8) +  //longitude string
            fixStringLen(recObj.getDepthString(),7) +  //depth string
            fixStringLen(recIDStr,12) +    //formatted event ID field
            fixStringLen("v" + recObj.getVersion(),3) +    //version string
            fixStringLen(recObj.getDataSource(),3);    //data source
    }
    else     //object is not of the type we want
      str = value.toString();      //get the default string representation
    // Values that are not event records are shown using their toString() text.
    setText(str);                  //display text in label component
    // The same label instance is returned for every cell; each call overwrites its text.
    return this;
  }

  /**
   * Returns a space followed by a fixed-length version of the given
   * string (formatted via 'UtilFns.fixStringLen()').
   * @param inString the input string.
   * @param outLen the length of the fixed-length part of the string.
   * @return A fixed-length string preceded by a space.
   */
  public static String fixStringLen(String inString,int outLen)
  {
    return SPACE_STR + UtilFns.fixStringLen(inString,outLen,true,true);
  }
}
