/*
 * Wraps the sorted event list inherited from SortedEventJListMgr in a panel, with a clickable
 * column header above a vertically scrolling list. The header (QWEventListHeader) calls back into
 * reSortList when a column label is clicked; the list is re-sorted and its selection kept in view.
 * findClosestEventOnScreen maps each record to a screen location through QWEarthquakeLayer and
 * picks the one nearest a mouse position. selectClosestEventOnScreen turns that into a list
 * selection by event key. The three parallel static arrays describe header columns 0 to 2 by
 * index, and column 0 has no header text.
 */
package com.fendalia.quakewatch.client.utils;

import com.fendalia.omutil.GeneralLocation;
import com.fendalia.quakewatch.client.gui.QWEarthquakeLayer;
import com.fendalia.quakewatch.guiutil.SortedEventJListMgr;
import com.fendalia.quakewatch.message.QWEventMsgRecord;
import com.fendalia.util.LogFile;
import com.fendalia.util.gui.GuiUtilFns;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/**
 * Class QWEventJListManager manages an event-list (JList), which is
 * sorted and which contains QWEventMsgRecord items.
 */
public class QWEventJListManager extends SortedEventJListMgr
{
    /** Text to be placed in list's header label for datetime column. */
  public static final String DATETIME_HEADER_TEXT = "Date/Time";
    /** Text to be placed in list's header label for magnitude column. */
  public static final String MAGNITUDE_HEADER_TEXT = "M";
    /** Text to be placed in list's header label for velocity column. */
  public static final String AMPVEL_HEADER_TEXT = "V";
    /** Text to be placed in list's header label for acceleration column. */
  public static final String AMPACC_HEADER_TEXT = "A";
    /** Tool-tip text for datetime column. */
  public static final String DATETIME_TOOLTIP_TEXT = "Click to sort by date/time";
    /** Tool-tip text for magnitude column. */
  public static final String MAGNITUDE_TOOLTIP_TEXT = "Click to sort by magnitude";
    /** Tool-tip text for velocity column. */
  public static final String AMPVEL_TOOLTIP_TEXT = "Click to sort by velocity amplitude";
    /** Tool-tip text for acceleration column. */
  public static final String AMPACC_TOOLTIP_TEXT = "Click to sort by acceleration amplitude";
    /** Index of datetime column header label (1). */
  public static final int DATETIME_HDR_IDX = 1;
    /** Index of magnitude column header label (2). */
  public static final int VALUE_HDR_IDX = 2;
    /** String set to "widest" first-column text (used to set width). */
  private static final String WIDTH0_STR = "S ";
    /** String set to "widest" datetime (used to set width). */
  private static final String WIDTH1_STR =
                                       "8888/88/88  88:88:88  ";
    /** String set to "widest" magnitude (used to set width). */
  private static final String WIDTH2_STR = "8.88";
    /** Array of names for each header label. */
  private static final String[] sortNamesArr =
     { null,DATETIME_HEADER_TEXT,MAGNITUDE_HEADER_TEXT };
    /** Array of tool-tip texts for each header label. */
  private static final String[] sortToolTipsArr = { null,
            DATETIME_TOOLTIP_TEXT,MAGNITUDE_TOOLTIP_TEXT };
    /** Array of "widest" width-strings for each header label. */
  private static final String[] widthStringsArr =
                                 { WIDTH0_STR,WIDTH1_STR,WIDTH2_STR };

  /**
   * Stays null only for the no-argument constructor; updateListHeaderText checks for that.
   */
  private final QWEventListHeader headerObj;  //object for header components
  /**
   * This panel, not the bare JList, is what callers place in their layouts.
   */
  private final JPanel hostPanelObj = new JPanel();  //host container for list
                                                          //and list header
  private Font headerFontObj = new Font("SansSerif",Font.PLAIN,12);


  /**
   * Construct object for managing an event-list.
   * @param quakeListFont the font to use for the list.
   * @param quakeListCellRenderer the ListCellRenderer object to use
   * for rendering the list.
   * @param logFileObj the LogFile object to use.
   */
  public QWEventJListManager(Font quakeListFont,
              ListCellRenderer quakeListCellRenderer,LogFile logFileObj)
  {
    // Defaults to ascending order, sorted by magnitude (column index 2).
    this(quakeListFont,quakeListCellRenderer,logFileObj,true,VALUE_HDR_IDX);
  }

  /**
   * Construct object for managing an event-list.
   * @param quakeListFont the font to use for the list.
   * @param quakeListCellRenderer the ListCellRenderer object to use
   * for rendering the list.
   * @param logFileObj the LogFile object to use.
   * @param sortDirFlag true for ascending event sort,
   * false for descending sort.
   * @param sortType the type of sorting used for the event list:
   * 1 for date/time, 2 for magnitude, or 0 for unsorted.
   */
  public QWEventJListManager(Font quakeListFont,
              ListCellRenderer quakeListCellRenderer,LogFile logFileObj,
              boolean sortDirFlag,int sortType)
  {
    super(quakeListCellRenderer,logFileObj,sortDirFlag,sortType);
    // The list itself stays unsorted, because super already received 0; only the header is told to
    // show magnitude as the selected column. For example, sortType 0 passes 0 to super and 2 to
    // QWEventListHeader.
    if(sortType == 0)   //if unsorted then
      sortType = VALUE_HDR_IDX;      //mark magntude column as sorted
    hostPanelObj.setLayout(new BorderLayout());        //add list header
    // The header gets this manager so its clicks can call reSortList. The list font is its sizing
    // font, so each label's fixed width equals its "widest" string as drawn in the list, keeping
    // labels over their columns.
    headerObj = new QWEventListHeader(this,sortDirFlag,sortType,
                   quakeListFont,headerFontObj,sortNamesArr,sortToolTipsArr,
                                                             widthStringsArr);
    hostPanelObj.add(headerObj,BorderLayout.NORTH);
                                                   //add scroll pane with list
    JScrollPane quakeListScrollPane =
                    new JScrollPane(quakeListObj,
                                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                   JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // Horizontal scrolling is off, so the list's width is set explicitly below.
    hostPanelObj.add(quakeListScrollPane,BorderLayout.CENTER);

    // Sizes an empty list to the three width strings joined ("S ", the sample date/time and
    // "8.88"), measured in the list font. This is about the sum of the header label widths.
    GuiUtilFns.setEmptyJListWidth(quakeListObj,GuiUtilFns.getStringWidth(
                          quakeListFont,WIDTH0_STR+WIDTH1_STR+WIDTH2_STR,185));
  }


  /**
   * Builds no header and adds nothing to hostPanelObj, so getQuakeListComponent returns an empty
   * panel and updateListHeaderText does nothing.
   */
  public QWEventJListManager()
  {
    // headerObj is final, so it must be assigned on this path too.
    headerObj = null;
  }


  /**
   * Get the Component object used to represent the scrolling event-list
   * for this event-list manager.
   * @return The Component object used for the event-list.
   */
  public Component getQuakeListComponent()
  {
    return hostPanelObj;
  }

  /**
   * Perform a re-sort of the list, using sorting options specified.
   * @param sortDirFlag true for ascending event sort,
   * false for descending sort.
   * @param sortType the type of sorting used for the event list:
   * 1 for date/time, 2 for magnitude, or 0 for unsorted.
   */
  public void reSortList(boolean sortDirFlag,int sortType)
  {
    quakeListObj.reSortList(sortDirFlag,sortType);
    // Re-sorting can move the selected row, so the selection is scrolled back into view.
    ensureQuakeListSelectionVisible();
  }

  /**
   * Searches for the closest event (within the range specified) to the
   * location of the (mouseclick) MouseEvent specified and selects it.
   * @param evt the MouseEvent object.
   * @param limitVal limit value for maximum distance from mouse event
   * to look for an event (in pixels).
   * @return true if an event was selected; false for no selection.
   */
  public boolean selectClosestEventOnScreen(
                              MouseEvent evt,float limitVal)
  {
    final QWEventMsgRecord recObj;
    if((recObj=findClosestEventOnScreen(evt,limitVal)) != null)
    {  // event found close enough to mouse click
                        // select matching event:
      setSelectedEventKeyStr(recObj.getEventIDKey());
      // True tells the caller the click landed near an event and the selection changed.
      return true;
    }
    return false;
  }

  /**
   * Find the closest event (within the range specified) to the
   * location of the (mouseclick) MouseEvent specified.
   * @param evt the MouseEvent object.
   * @param limitVal limit value for maximum distance from mouse event
   * to look for an event (in pixels).
   * @return the closest record object, or null if none found close enough.
   */
  public QWEventMsgRecord findClosestEventOnScreen(
                              MouseEvent evt,float limitVal)
  {
    // Stays null when the list is empty, when no event has a location, or when the nearest located
    // event lies farther away than limitVal.
    QWEventMsgRecord closestRecObj = null;
    synchronized(eventsListTable)             //make sure no events change
    {  //event table used as sync object
      final int numEvents;
      // The count is read once, inside the lock, and bounds the index loop below.
      if((numEvents=eventsListTable.size()) > 0)
      {  // one or more events in list
                                   // check if event is near mouse click:
        final int x = evt.getX();
        final int y = evt.getY();
        // Starting at the largest float lets the first located event always become the current
        // nearest.
        float closestDistance = Float.MAX_VALUE;
        for(int i=0; i<numEvents; ++i)
        {
          final QWEventMsgRecord recObj;
          final GeneralLocation locObj;
          // Records whose location lookup returns null are skipped and can never be chosen.
          if((locObj=QWEarthquakeLayer.getGeneralLocation(
                                            recObj=getRecordObjForIndex(i)))
                                                                    != null)
          {     //event has valid location
            final float currentDistance = locObj.distance(x,y);
            // The strict comparison keeps the earlier index when two events are equally distant.
            if(currentDistance < closestDistance)
            {  //new closest distance
              // closestDistance tracks the nearest event overall, even one beyond the limit, and
              // the chosen record changes only when the new nearest is also within limitVal. For
              // limit 5 and distances 10, 4, 7: 10 becomes nearest but is not chosen; 4 is nearer
              // and within the limit, so it is chosen; 7 is not nearer. The result is the event at
              // distance 4.
              if(currentDistance <= limitVal)
              {  //distance within limits
                closestRecObj = recObj;
              }
              closestDistance = currentDistance;
            }
          }
        }
      }
    }
    return closestRecObj;
  }

  /**
   * Update the text and tool-tip text being used for the given header label.
   * @param index the index of the header label to update.
   * @param textStr the text string to be used for the header label, or null.
   * @param toolTipStr the tool-tip text to be used for the header label, or
   * null.
   */
  public void updateListHeaderText(int index,String textStr,String toolTipStr)
  {
    // Guards the no-argument construction, which has no header.
    if(headerObj != null)
      headerObj.updateHeaderText(index,textStr,toolTipStr);
  }
}
