/*
 * Builds a horizontal row of fixed-width header labels, one per labelNames entry, that act as sort
 * controls for a QWEventJListManager. Each label's index doubles as its sort type, and a direction
 * flag is remembered per label. A shared MouseHandler handles clicks: clicking the selected label
 * toggles its direction, while clicking another label makes it selected with its own remembered
 * direction. Either way the arrow icons are rebuilt and reSortList is called on the manager. Only
 * the selected label's arrow is visible; the others carry a transparent arrow of the same size.
 */
package com.fendalia.quakewatch.client.utils;

import com.fendalia.util.gui.GuiUtilFns;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A component to represent a JList's header labels.
 * Clicking on them should sort the JList (home to
 * this object) and show the sorting direction
 * visually.
 */
public class QWEventListHeader extends JPanel
{
  /**
   * One listener is shared by all labels. It is set at declaration, before the constructor body
   * runs, because HeaderLabel's constructor reads it.
   */
  private final MouseHandler mouseHandler = new MouseHandler(this);  //mouse listener for header labels
  private final QWEventJListManager eventListManager;                //host list manager
  private final Font sizingFontObj;     //the font used for sizing label text
  private final Font headerFontObj;     //the font used for header label text
  private final String[] labelNames;    //array of names for each label
  private final String[] labelToolTips; //array of tool-tip texts for each label
  private final String[] widthStrings;  //array of "widest" width-strings for labels
  /**
   * Taken from labelNames; labelToolTips and widthStrings are read with the same indices, so they
   * must be at least this long.
   */
  private final int numLabelNames;      //number of labels in array
  /**
   * Directions persist per label, so returning to a column resumes its last direction; true means
   * ascending.
   */
  private final boolean[] sortDirFlags; //array of sort direction flags for each label
  private final HeaderLabel[] headerLabelsArray; //array of labels
  /**
   * Also passed to reSortList as the sort type.
   */
  private int selSortIndex;             //index of selected label


  /**
   * Construct a header component for an event-list.
   * @param eventListManager the host list manager.
   * @param sortDirFlag true for ascending event sort,
   * false for descending sort.
   * @param sortType the index of the selected sort column's label.
   * @param sizingFontObj the font used for sizing label text.
   * @param headerFontObj the font used for header label text.
   * @param labelNames an array of names for each label (entries may be null).
   * @param labelToolTips an array of tool-tip texts for each label (entries
   * may be null).
   * @param widthStrings an array of "widest" width-strings for each label.
   */
  public QWEventListHeader(QWEventJListManager eventListManager,
                 boolean sortDirFlag,int sortType,Font sizingFontObj,
              Font headerFontObj,String[] labelNames,String[] labelToolTips,
                                                   String[] widthStrings)
  {
    this.eventListManager = eventListManager;
    this.sizingFontObj = sizingFontObj;
    this.headerFontObj = headerFontObj;
    this.labelNames = labelNames;
    this.labelToolTips = labelToolTips;
    this.widthStrings = widthStrings;
    this.numLabelNames = labelNames.length;
    this.sortDirFlags = new boolean[numLabelNames];
    setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
    selSortIndex = sortType;              //sort type is label index
    headerLabelsArray = new HeaderLabel[numLabelNames];
    // Every field that HeaderLabel's constructor reads is assigned above. Labels are added in
    // index order, which setupIcon(int) relies on to find a label by component position.
    for(int index=0; index<numLabelNames; ++index)
    {         //do this for each header label
      // Only the selected column takes the passed direction; for example, sortType 2 with
      // sortDirFlag false gives flags {true, true, false}.
      if(index == selSortIndex)         //if this is the selected sort column
        sortDirFlags[index] = sortDirFlag;    //set to sort-direction passed in
      else      //not currently selected sort column
        sortDirFlags[index] = true;           //default to ascending sort
      add(headerLabelsArray[index] = new HeaderLabel(this,index));  //create label
    }
  }

  /**
   * Update the text and tool-tip text being used for the given header label.
   * @param index the index of the header label to update.
   * @param textStr the text string to be used for the header label, or null.
   * @param toolTipStr the tool-tip text to be used for the header label, or
   * null.
   */
  public void updateHeaderText(int index,String textStr,String toolTipStr)
  {
    final HeaderLabel labelObj;
    // Out-of-range indexes are ignored without any error.
    if(index >= 0 && index < numLabelNames &&     //if valid index specified
                               (labelObj=headerLabelsArray[index]) != null)
    {  //found label with given index
      labelObj.setText(textStr);      //update label's text
      labelObj.setToolTipText(toolTipStr);   //update label's tool-tip text
    }
  }

  /**
   * Setup the icon for the label at the given index.
   * @param index the index of the label to setup.
   */
  private void setupIcon(int index)
  {
    // Works because the constructor adds only the labels, in index order, so component position
    // equals label index.
    final Component comp = getComponent(index);   //find component
    if(comp instanceof JLabel)                    //found label component
      setupIcon((JLabel)comp,index);              //setup label's icon
  }

  /**
   * Setup a new icon for a given label and index.
   * @param l the label.
   * @param index the index of the label.
   */
  private void setupIcon(JLabel l, int index)
  {
                                           //set the icon to the right
    l.setHorizontalTextPosition(JLabel.LEFT);
                                           //create the icon, it will be
                                           //invisible for non-selected labels
    l.setIcon(new ArrowIcon(!sortDirFlags[index],
                        l.getFont().getSize(),
                  (index==selSortIndex? Color.gray : new Color(0,0,0,0))));
  }

  /**
   * Mouse handler for events on header labels.
   */
  private static class MouseHandler extends MouseAdapter
  {
    private final QWEventListHeader listHeader;           //the "outer" header object

    /**
     * Construct a mouse handler for events on header labels.
     * @param listHeader the "outer" header object.
     */
    private MouseHandler(QWEventListHeader listHeader)
    {
      this.listHeader = listHeader;
    }

    /**
     * Handle a mouse click on a label.
     * @param e the mouse event.
     */
    public void mouseClicked(MouseEvent e)
    {
      final Object source = e.getSource();  //get the label
      if(source instanceof HeaderLabel)                   //if label found then
      {
        final HeaderLabel l = (HeaderLabel)source;        //cast label to object
        // Clicking the already-selected column flips its direction; a newly selected column keeps
        // whatever direction it last had.
        if(l.index == listHeader.selSortIndex)            //check if new selection
                                                          //same as previous
          listHeader.sortDirFlags[l.index] =              //same selection
                                  !listHeader.sortDirFlags[l.index]; //toggle direction
        else      //different selection
        {
          final int prevSelSortIndex = listHeader.selSortIndex;     //save old index
          listHeader.selSortIndex = l.index;  //get new index
          // Rebuilding the previous label's icon now uses the transparent color, hiding its arrow.
          listHeader.setupIcon(prevSelSortIndex);  //setup prev selection's icon
        }
        // Rebuilt in both cases, so the arrow shows the current direction in the visible color.
        listHeader.setupIcon(l,l.index);    //setup label's icon
        final boolean sortDirFlag = listHeader.sortDirFlags[listHeader.selSortIndex];
        final int sortType = listHeader.selSortIndex;     //sort type is label index
        // For example, clicking the magnitude label (index 2) re-sorts by magnitude in that
        // label's stored direction.
        listHeader.eventListManager.reSortList(sortDirFlag,sortType);
      }
    }
  }

  /**
   * The component with icon and label to be place in the header.
   */
  private static class HeaderLabel extends JLabel
  {
    public final int index;                     //this label's index
    private final QWEventListHeader listHeader; //the "outer" header object


    /**
     * Construct a label with icon for a given index.
     * @param header the "outer" header object.
     * @param index this label's index.
     */
    public HeaderLabel(QWEventListHeader header,int index)
    {
      listHeader = header;
      this.index = index;
      // A null name gives a disabled label with no text, as for column 0 from QWEventJListManager.
      if(header.labelNames[index] != null)
      {  //label text available for index
        setText(header.labelNames[index]);
        setEnabled(true);
      }
      else        //label text not available; disable label
        setEnabled(false);
      setToolTipText(header.labelToolTips[index]);
      header.setupIcon(this,index);
      setIconTextGap(1);
      addMouseListener(header.mouseHandler);
      setFont(header.headerFontObj);
      setHorizontalAlignment(JLabel.CENTER);
      // The height comes from the preferred size; the width is replaced by the width-string's
      // width in the sizing font.
      final Dimension size = getPreferredSize();
      size.width = GuiUtilFns.getStringWidth(
                            header.sizingFontObj,header.widthStrings[index]);
      // Making maximum, minimum and preferred the same size stops BoxLayout from stretching or
      // shrinking the label, so it stays over its list column.
      setMaximumSize(size);
      setMinimumSize(size);
      setPreferredSize(size);
    }
  }

  /**
   * A simple icon showing an arrow to up or down.
   */
  private static class ArrowIcon implements Icon
  {
    private final int size;   //size of icon
    private final Color colorObj; //color of icon
    private static final int nPoints = 3;
    private final int[] xPoints;
    private final int[] yPoints;


    /**
     * Create a icon with given direction, size, and color.
     * @param sortDirFlag if true shows down arrow, otherwise up.
     * @param size size of icon, icon will be square.
     * @param colorObj the color of icon.
     */
    public ArrowIcon(boolean sortDirFlag, int size, Color colorObj)
    {
      this.size = size;
      this.colorObj = colorObj;
      // For size 12: middle 6, margin 3, halfSize 3, x {3,6,9}. With the flag true, dy is -3 and y
      // is {3,9,3}: the base is at the top and the tip at 9, a down arrow. False gives y {9,3,9},
      // an up arrow. setupIcon passes the negated direction flag, so ascending shows up and
      // descending shows down.
      final int middle = size/2;
      final int marginSize = size/4;
      final int halfSize = middle - marginSize;
      final int dy;
      if(sortDirFlag)
        dy = -halfSize;
      else
        dy = halfSize;

      xPoints = new int[] {marginSize, middle,size - marginSize};
      yPoints = new int[] {middle + dy,middle - dy,middle + dy};
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      g.setColor(colorObj);
      // Moves the origin to the icon position so the fixed point arrays apply unchanged, then
      // restores it for the rest of the label's painting.
      g.translate(x,y);
      g.fillPolygon(xPoints,yPoints,nPoints);
      g.translate(-x,-y);
    }

    /**
     * The icon is square; the label's font size sets both width and height.
     */
    public int getIconWidth()
    {
      return size;
    }

    public int getIconHeight()
    {
      return size;
    }
  }   //end private static class ArrowIcon
}
