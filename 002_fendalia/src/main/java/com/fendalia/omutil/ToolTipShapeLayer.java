package com.fendalia.omutil;

import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.SelectMouseMode;
import com.bbn.openmap.layer.util.LayerUtils;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.ToolTipInformation;
import com.fendalia.util.gui.ToolTipWindow;

import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Displays an ESRI shape file on the map surface.
 */
public class ToolTipShapeLayer extends EsriShapeLayer
                          implements MapMouseListener, ToolTipInformation
{

  /** Default owner frame for the tool-tip. */
  public static JFrame defaultOwnerFrame = null;

  /** Owner frame for the tool-tip. */
  private final JFrame ownerFrame;

  /** Name of DBF column with tooltip info. */
  protected static final String DBF_COLUMN_NAME_VALUE = "DBF_COLUMN_NAME";
  /** Default name of DBF column with tooltip info. */
  protected static final String DEF_COLUMN_NAMESTR = "NAME";
  /** Default for enable-tool-tip flag. */
  protected static final boolean DEF_TOOLTIPS_ENBFLG = true;
  
  /** Graphic object whose tool tip is currently shown. */
  private Object toolTipObject = null;
  /** Pop-up window used to display the tool tip. */
  private ToolTipWindow toolTipWindow = null;
  /** Enables and disables tool tips. */
  private boolean toolTipEnabledSetFlag = false;
  /** Keeps number of shapes in find-closest search limited for
   * efficiency.*/
  private final int toolTipLimit = 10;
  /** DBF column containing actual tooltip string (via getValueAt()). */
  private int toolTipValueColumn = -1;
  /** Object symbolizing property to use for tool tip values. */
  public static final String tooltipColumnNameProperty =
                                                        "tooltipColumnName";
  /** Property used to enable/disable tool tip pop-up window. */
  public static final String tooltipsEnabledProperty =
                                                      "tooltipsEnabled";
  /** Name of column associated with tooltip string, must match one of
   * the names of the columns in the dbf file.  If the
   * 'DBF_COLUMN_NAME' attribute is used as the tool-tip column name
   * then the first column named "NAME", if found, otherwise the first
   * column, will be selected as the tool-tip column. */
  private String tooltipColumnName = null;
  /** Tool-tip enable flag from the layer properties. */
  private boolean tooltipsEnabledPropFlag = true;

  
  /**
   * Creates an uninitialized ToolTipShapeLayer.
   */
  public ToolTipShapeLayer() {
    // The static default is read once, at construction, so later changes to defaultOwnerFrame do
    // not affect existing layers.
    this(defaultOwnerFrame);
  }

  /**
   * Creates an uninitialized ToolTipShapeLayer.
   * @param frameObj an owner frame object to be used by the tool tip
   * window (or null for a default frame).
   */
  protected ToolTipShapeLayer(final JFrame frameObj) {
    ownerFrame = frameObj;
  }

  
  /**
   * Sets the layer properties, including the tool-tip properties.
   * @param prefix the property prefix.
   * @param props the properties.
   */
  public void setProperties(final String prefix, final Properties props) {
    super.setProperties(prefix, props);

    // Keys use the layer's scoped prefix, which ends in a '.' when a prefix is set, rather than
    // the raw prefix argument.
    final String realPrefix = PropUtils.getScopedPropertyPrefix(this);

    tooltipColumnName =
              props.getProperty(realPrefix + tooltipColumnNameProperty);
    // The default is true and is compared with DEF_TOOLTIPS_ENBFLG (also true), so the flag
    // follows the property value and is true when it is absent.
    tooltipsEnabledPropFlag =
                (LayerUtils.booleanFromProperties(props,
                          (realPrefix + tooltipsEnabledProperty), true) ==
                                                    DEF_TOOLTIPS_ENBFLG);
    if(!tooltipsEnabledPropFlag && toolTipWindow != null)
    {  //tooltips are disabled; clear any active tooltip
      clearToolTipText();
      // The window is dropped only after clearToolTipText, which still needs it; the next enabled
      // mouse move creates a new one.
      toolTipWindow = null;
    }

    // When no model is loaded, or the property is blank, toolTipValueColumn keeps its previous
    // value, initially -1, which yields empty tips.
    if ((tooltipColumnName != null) && (tooltipColumnName.trim().length() > 0)) {
      final DbfTableModel model = getModel();
      if (model != null) {
        final int columnCount = model.getColumnCount();
        final int rowCount = model.getRowCount();
        // The special value DBF_COLUMN_NAME is replaced by a list of all column names, and
        // getProperties later writes that list back instead of DBF_COLUMN_NAME. For columns ID,
        // name, AREA the list holds name, ID, AREA and column 1 is used.
        if(tooltipColumnName.equals(DBF_COLUMN_NAME_VALUE))  //use DBF file
        {  //column names
          //build list string of column names, default column first
          final Vector colNamesVec = new Vector();   //empty vector
          int defColVal = -1;
          for(int c=0; c<columnCount; ++c)
          {  //for each column; get column name
            final String columnName = model.getColumnName(c);
            // Matching is case-insensitive and only the first "NAME" column is moved to the front;
            // later ones keep their place.
            if(defColVal < 0 &&   //no column found yet
                      DEF_COLUMN_NAMESTR.equalsIgnoreCase(columnName))
            {  //this column name matches default
              defColVal = c;           //save matching column number
              colNamesVec.insertElementAt(columnName,0);
            }
            else    //not matching default named column
              colNamesVec.add(columnName);
          }

          tooltipColumnName = UtilFns.enumToListString(colNamesVec.elements());
          //select default column ("NAME") if found; use first
          //column (0) if default column not found
          toolTipValueColumn = (defColVal >= 0) ? defColVal: 0;
        }
        else
        {  //tooltip column name not DBF_COLUMN_NAME_VALUE
          //loop through the columns looking for match
          //In compound case (comma separated), the first name found in
          //  the list will be assigned.
          toolTipValueColumn = -1;
          for(int c=0; c<columnCount; ++c)
          {  //for each column number; get column name
            final String columnName = model.getColumnName(c);
            // The whole property string is tried first as an exact, case-sensitive column name, so
            // a name that itself contains list separators still matches.
            if(columnName.equals(tooltipColumnName))
            {  //name found in list
              toolTipValueColumn = c;  //save column number
              break;
            }
          }
          if(toolTipValueColumn < 0)
          {
            // Only the first entry of the list is tried as a fallback; later entries are never
            // matched.
            final Vector listvec =
                                 UtilFns.listStringToVector(tooltipColumnName);
            final Object col1= listvec.firstElement();
            for(int c=0; c<columnCount; ++c)
            {
              final String columnName = model.getColumnName(c);
              if(columnName.equals(col1))
              {  //name found in list
                toolTipValueColumn = c;  //save column number
                break;
              }
            }
          }
        }
        // On failure, every column name and at most the first row's values are logged at debug
        // level to show which names were available.
        if(toolTipValueColumn < 0) //need to report error
        {
          setErrorString("Could not find the tool tip column: " +
                                                        tooltipColumnName);
          for(int c=0; c<columnCount; ++c) {   //for col. 
            final String columnName = model.getColumnName(c); //col name
            LogFile.getGlobalLogObj(false).debug(
                              "columnName[" + c + "]: " + columnName);
            for(int r=0; (r<1 && r<rowCount); ++r)   //for row;max is 1
            {  //show value (as any object)
              final Object columnValue = model.getValueAt(r, c);
              LogFile.getGlobalLogObj(false).debug(
                          "columnValue[" + r + "][" + c + "]: " +
                          columnValue);
            }
          }
        }
      }
    }
    else {
      setErrorString("The following property was null or empty:  " +
                     realPrefix + tooltipColumnNameProperty);
    }
  }

  /**
   * Gets the layer properties, including the tool-tip properties.
   * @param props the properties object to fill in.
   * @return the properties.
   */
  public Properties getProperties(Properties props) {
    props = super.getProperties(props);
    final String prefix = PropUtils.getScopedPropertyPrefix(this);
    
    // A null column name is omitted; a resolved DBF_COLUMN_NAME is written back as the expanded
    // column list.
    if(tooltipColumnName != null)
    {
      props.setProperty(prefix + tooltipColumnNameProperty,
                      tooltipColumnName);
    }
    props.put(prefix + tooltipsEnabledProperty,
                                  ((new Boolean(tooltipsEnabledPropFlag)).toString()));
    return props;
  }

  /**
   * Gets the property descriptions, including the tool-tip properties.
   * @param list the properties object to fill in.
   * @return the property descriptions.
   */
  public Properties getPropertyInfo(Properties list) {
    list = super.getPropertyInfo(list);

    list.setProperty(tooltipColumnNameProperty, "Name of DBF column "+
                                            "containing tool-tip.");
    list.setProperty(tooltipColumnNameProperty + ".editor",
                   "com.fendalia.util.propertyeditor.ValueArrayPropertyEditor");
    list.setProperty(tooltipsEnabledProperty,
                                    "Enables tool-tips for this layer.");

    return list;
  }

  /**
   * Gets the tool-tip string associated with the given row.
   * @param row the row to retrieve the tool-tip from
   * @return a string to use as the tool-tip
   */
  protected String getToolTip(final int row) {
    String toolTipText = "";
    // An empty string is returned for an unresolved column, a negative or out-of-range row, or any
    // failure reading the cell, including a null value.
    if ((toolTipValueColumn >= 0) && (row >= 0)) {
      final DbfTableModel model = getModel();
      if (model != null) {
        if (row < model.getRowCount()) {
          try {
            toolTipText = model.getValueAt(row, toolTipValueColumn).toString();
          } catch(Exception ex) {}
        }
      }
    }

    return toolTipText;
  }

  /**
   * Returns the closest OMGraphic to the given mouse event.
   * @param evtObj MouseEvent to uses as the target point
   * @param limit maximum distance to search
   * @return the closest OMGraphic found or null
   */
  public OMGraphic findClosest(final MouseEvent evtObj, final int limit)
  {
    final OMGraphicList omgList = getEsriGraphicList();

    if (omgList == null) {
      return null;
    }
    else
    {
      // The search uses the event's screen position; limit bounds how far from it a graphic may
      // lie.
      return omgList.findClosest(evtObj.getX(), evtObj.getY(), limit);
    }
  }

  /**
   * Clears any current tooltip text.
   */
  protected void clearToolTipText()
  {
    // Relies on toolTipObject being set only after toolTipWindow exists, so a non-null object
    // always has a window to hide.
    if(toolTipObject != null)
    {    //active tooltip object
      toolTipWindow.hide();              //cancel window
      toolTipObject = null;          //clear field
    }
  }

  /**
   * Updates the tool-tip string, if necessary, according to the given
   * mouse event
   * @param evtObj mouse event object to base the string on
   * @return true if an object was found; false if none
   */
  protected boolean setToolTipText(final MouseEvent evtObj)
  {
    final OMGraphic graphObj = findClosest(evtObj, toolTipLimit);
    final boolean objectFoundFlag = (graphObj != null);     //found flag
    // When nothing is found and nothing is shown, both are null and nothing happens. For the same
    // graphic only the window moves and the text is not looked up again.
    if(graphObj == toolTipObject)
    {    //object same as tool-tip object
      if(objectFoundFlag && toolTipWindow != null)
      {  //object found and tool-tip window exists
        toolTipWindow.setLocation(evtObj);         //update location
      }
    }
    else
    {    //new object is not same as tool-tip object
      clearToolTipText();        //clear any current tooltip text
      if(objectFoundFlag)
      {    //object was found; use to update tool-tip text
        //create tooltip window if needed
        if(toolTipWindow == null)
        {    //no tooltip window created yet; create
          toolTipWindow = new ToolTipWindow(ownerFrame);
        }
        toolTipObject = graphObj;       //get object for tool tip
        // The DBF row is taken to be the graphic's position in the graphic list, so the list order
        // must match the table rows; a graphic not in the list gives -1 and an empty tip.
        final int dbfTableRowIndex = getEsriGraphicList().indexOf(graphObj);
        final String toolTipText = getToolTip(dbfTableRowIndex);
        toolTipWindow.setText(toolTipText);   //set tip text
        toolTipWindow.setLocation(evtObj);      //set location
        toolTipWindow.show();                   //bring up tips
      }
    }

    return objectFoundFlag;    //return flag
  }

  /**
   * Returns this layer as its map mouse listener.
   * @return this layer.
   */
  public synchronized MapMouseListener getMapMouseListener() {
    return this;
  }

  // ToolTipInformation interface method
  /**
   * Returns whether the tool-tip display feature is enabled for this
   * object.
   * @return true if tool-tip display is enabled; false if not.
   */
  public boolean isToolTipEnabled() {
    // Both the runtime flag, false until setToolTipEnabled(true), and the property flag must be
    // true, so tips stay off by default.
    return (toolTipEnabledSetFlag && tooltipsEnabledPropFlag);
  }

  // ToolTipInformation interface method
  /**
   * Enables/disables the tool-tip display feature for this object.
   * @param tipEnabledFlag true if tool-tip display should be enabled;
   * false if not.
   */
  public void setToolTipEnabled(final boolean tipEnabledFlag) {
    toolTipEnabledSetFlag = tipEnabledFlag;
    if(!toolTipEnabledSetFlag && toolTipWindow != null)
    {  //tooltips are disabled; clear any active tooltip
      clearToolTipText();
      // The window is dropped only after clearToolTipText, which still needs it; the next enabled
      // mouse move creates a new one.
      toolTipWindow = null;
    }
  }

  // MapMouseListener interface method
  /**
   * Returns an array of strings listing the mouse services that this
   * mouse mode would like to listen to.
   */
  public String[] getMouseModeServiceList() {
    // Tips track the pointer in both the navigation mode and the select mode.
    return new String[] { "Navigation", SelectMouseMode.modeID};
  }

  // MapMouseListener interface method
  /**
   * One of the mouse events.
   * @return true, if the event is meant to be 'consumed' by this
   * listener
   */
  public boolean mousePressed(final MouseEvent evtObj) {
    // The tip is hidden, but false is returned so other listeners still receive the press.
    clearToolTipText();      //clear any current tooltip text.
    return false;
  }

  // MapMouseListener interface method
  /**
   * One of the mouse events.
   * @return true, if the event is meant to be 'consumed' by this
   * listener
   */
  public boolean mouseReleased(final MouseEvent evtObj) {
    return false;
  }

  // MapMouseListener interface method
  /**
   * One of the mouse events.
   * @return true, if the event is meant to be 'consumed' by this
   * listener
   */
  public boolean mouseClicked(final MouseEvent evtObj) {
    return false;
  }

  // MapMouseListener interface method
  /**
   * One of the mouse events.
   */
  public void mouseEntered(final MouseEvent evtObj) {   //do nothing
  }

  // MapMouseListener interface method
  /**
   * One of the mouse events.
   */
  public void mouseExited(final MouseEvent evtObj) {
    clearToolTipText();      //clear any current tooltip text.
  }

  // MapMouseListener interface method
  /**
   * One of the mouse events.
   * @return true, if the event is meant to be 'consumed' by this
   * listener
   */
  public boolean mouseDragged(final MouseEvent evtObj) {
    return false;
  }

  // MapMouseListener interface method
  /**
   * One of the mouse events.
   * @return true, if the event is meant to be 'consumed' by this
   * listener
   */
  public boolean mouseMoved(final MouseEvent evtObj) {
    // Returning true consumes the move when a graphic lies within toolTipLimit of the pointer.
    return (isToolTipEnabled())? setToolTipText(evtObj): false;
  }

  // MapMouseListener interface method
  /**
   * One of the mouse events.
   */
  public void mouseMoved() {   //clear any current tooltip text.
    clearToolTipText();
  }

}
