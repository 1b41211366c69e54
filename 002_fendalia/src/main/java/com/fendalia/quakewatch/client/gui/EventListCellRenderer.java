/*
 * List cell renderer for the client's event list. It turns each event record into one text line
 * with two leading spaces, the date/time and the magnitude, and then lets the default Swing
 * renderer draw it.
 */
package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.message.QWEventMsgRecord;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Class EventListCellRenderer renders an event of the map client's event
 * list in the columns of its header (QWEventListHeader):  a blank first
 * column, the date/time and the magnitude.
 * This class is package-access for QWClient.
 */
class EventListCellRenderer extends DefaultListCellRenderer
{
  /**
   * Returns the list cell for a value.
   * @param list the list.
   * @param value the value (a QWEventMsgRecord).
   * @param index the cell index.
   * @param isSelected true if the cell is selected.
   * @param cellHasFocus true if the cell has the focus.
   * @return this renderer, set up for the cell.
   */
  public Component getListCellRendererComponent(JList list, Object value,
                         int index, boolean isSelected, boolean cellHasFocus)
  {
    // Values that are not event records are passed on unchanged, so the default renderer shows
    // them as usual.
    final Object textObj = (value instanceof QWEventMsgRecord) ? ("  " +
                     ((QWEventMsgRecord)value).getDateTimeString() + "  " +
                     ((QWEventMsgRecord)value).getMagnitudeValueString()) : value;
    // The superclass sets the text, the selection colours and the focus border, and returns itself
    // as the cell component.
    return super.getListCellRendererComponent(list,textObj,index,isSelected,
                                                                cellHasFocus);
  }
}
