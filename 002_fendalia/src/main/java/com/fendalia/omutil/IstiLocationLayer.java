package com.fendalia.omutil;

import com.bbn.openmap.event.SelectMouseMode;
import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.layer.location.LocationHandler;
import com.bbn.openmap.layer.location.LocationLayer;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.util.PropUtils;
import com.fendalia.util.UtilFns;
import com.fendalia.util.VectorSet;
import com.fendalia.util.gui.ToolTipInformation;
import com.fendalia.util.gui.ToolTipWindow;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.Vector;

/**
 * Displays location points on a map.  This class can be used to show the location of
 * any group of sites by populating the superclass's graphics list.
 * Config parameters:<BR>
 * <pre>
 * dataHandlers:  A list of alphanumeric strings of LocationHandler prefixes that defines which
 *                LocationHandlers are to be included in this layer
 * toolTipEnabled:  Enables use of tool tips when mouse is over a location
 * showSelectedLocationEnabled:  Enables marking of "selected" location
 * selectLocationEnabled:  Enables selection of locations by the mouse
 * </pre>
 */
public class IstiLocationLayer extends LocationLayer implements IstiLayerInformation, ToolTipInformation,
        LocationSelector
{
  /** Holds an error string returned by the getErrorString() method (may be null). */
  private String errorString = null;

  /** Name of the "toolTipEnabled" property. */
  public static final String toolTipEnabledProperty = "toolTipEnabled";

  /** Name of the "selectLocationEnabled" property. */
  public static final String selectLocationEnabledProperty = "selectLocationEnabled";

  /** Name of the "showSelectedLocationEnabled" property. */
  public static final String showSelectedLocationEnabledProperty =
      "showSelectedLocationEnabled";

  /** Name of the "placeLayerAfter" property. */
  public static final String placeLayerAfterProperty = "placeLayerAfter";

  /**
   * Location whose name the tooltip window shows. It is non-null only while toolTipWindow is
   * non-null, so clearToolTipText can call hide without a null check.
   */
  private Object toolTipObject = null;
  private ToolTipWindow toolTipWindow = null;

  /** Value of the "toolTipEnabled" property. */
  private boolean toolTipEnabledPropFlag = false;

  /** Flag set true if tool tips enabled for this layer, false if not. */
  private boolean toolTipEnabledFlag = false;

  /** Flag set true if the selected location is marked. */
  private boolean showSelectedLocationEnabled = false;

  /** Flag set true if locations clickable. */
  private boolean selectLocationEnabledFlag = false;

  /** Value of the "placeLayerAfter" property. */
  private String placeLayerAfterListStr = null;

  /** Points defining site "selected" icon arrow. */
  private static final int arrowMarkerPoints[] =
      new int[] {0, 0, 10, 24, 10, 12, 22, 14, 0, 0};

  /** Object for displaying a marker at an selected location. */
  private OMPoly arrowMarkerObj = null;

  /** Free-standing object for holding a "selected" station location data. */
  private Location selectedLocObj = null;

  /**
   * Responds to actionPerformed events.  This method is publically
   * exposed so that external objects can notify this one when it
   * changes such that its receivers can be redrawn.
   *
   * @param e the ActionEvent creating the request
   */
  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
    String cmd = e.getActionCommand();

    if (cmd == "redrawCmd")
    {
      doPrepare();
    }
  }

  /**
   * Get the currently active LocationHandlers for this layer.
   *
   * @return LocationHandler[]
   */
  public LocationHandler[] getLocationHandlers()
  {
    return dataHandlers;
  }

  /**
   * Get the properties of the IstiLocationLayer in a Properties object.
   * @param props java.util.Properties object to place the properties into.  If null, a new
   * one will be created.
   * @return java.util.Properties object with properties filled in.
   */
  public Properties getProperties(Properties props)
  {
    props = super.getProperties(props);

    // The booleans are always written. placeLayerAfter is written only when it is not blank.
    String prefix = PropUtils.getScopedPropertyPrefix(this);
    props.setProperty(prefix + toolTipEnabledProperty, UtilFns
                      .booleanToString(toolTipEnabledPropFlag));
    props.setProperty(prefix + showSelectedLocationEnabledProperty, UtilFns
                      .booleanToString(showSelectedLocationEnabled));
    props.setProperty(prefix + selectLocationEnabledProperty, UtilFns
                      .booleanToString(selectLocationEnabledFlag));

    if (placeLayerAfterListStr != null && placeLayerAfterListStr.trim().length() > 0)
    {
      props.setProperty(prefix + placeLayerAfterProperty, placeLayerAfterListStr);
    }

    return props;
  }

  /**
   * Get the properties for this layer that might be useful to
   * a Properties GUI.
   *
   * @param list Properties object to load the properties into.
   * @return Properties object with property info loaded.
   */
  public Properties getPropertyInfo(Properties list)
  {
    list = super.getPropertyInfo(list);

    list.setProperty(toolTipEnabledProperty, "True to enable tool tips.");

    list.setProperty(showSelectedLocationEnabledProperty,
                     "True to enable show selected location.");
    list.setProperty(selectLocationEnabledProperty, "True to enable select location.");

    return list;
  }

  /**
   * Prepare the layer for the window.  If an error occurs the error string
   * is set and null is returned.
   */
  public Vector prepare()
  {
    try
    {
      // Errors are turned into an error string and a null list instead of an exception. A null
      // exception message stores no error and fires no status update.
      return super.prepare();
    }
    catch (Exception ex)
    {
      setErrorString(ex.getMessage());
      return null;
    }
  }

  /**
   * Selects the provided (clicked) location.
   * @param locObj the Location object for the clicked location.
   * @param source an object identifying the source of the location selection,
   * or "this" if the location was from this object.
   * @param evt the MouseEvent object for the mouse click that caused the
   * location to be selected, or null if no MouseEvent is available.
   * @return true if at least one location was selected; false if nothing
   * was selected.
   */
  public boolean selectLocation(Location locObj, Object source, MouseEvent evt)
  {
    boolean successFlag = false;
    // This object as source means the layer's own mouse press, so the selection is passed to each
    // handler that is a LocationSelector. The result is true if any one of them accepted it. Any
    // other source only moves the marker.
    if (equals(source))
    {
      // indicate that the location was selected for all location handlers
      LocationHandler lh;
      for (int i = 0; i < dataHandlers.length; ++i)
      {
        if ((lh = dataHandlers[i]) instanceof LocationSelector)
        {
          if (((LocationSelector)lh).selectLocation(locObj, source, evt))
          {
            successFlag = true;
          }
        }
      }
      return successFlag;
    }
    else   // source is not this object; handle mark the location
    {
      // Stored even when no marker exists, so setGraphicList can reorder the list later.
      selectedLocObj = locObj;
      if (arrowMarkerObj != null)
      {   // selection marker object initialized OK
        // Hiding the marker counts as success.
        if (!getShowSelectedLocation(locObj))
        {   // hide marker object
          arrowMarkerObj.setVisible(false);
          successFlag = true;
        }
        else   // show marker object at location and move to start of list
        {
          try
          {   // move marker object to location and move to start of list
            arrowMarkerObj.setLocation(locObj.lat, locObj.lon,
                                       0, arrowMarkerPoints);
            arrowMarkerObj.generate(getProjection());
            if (omGraphics != null)
            {   // position marker object at start of list (below pending site object)
              omGraphics.remove(arrowMarkerObj);
              omGraphics.add(0, arrowMarkerObj);

              // The result is true only if the location was already in the list. Otherwise the
              // marker is still moved and shown, but false is returned.
              if (omGraphics.remove(locObj))
              {   // position pending site object second in list
                omGraphics.add(1, locObj);
                successFlag = true;
              }
            }
            // make sure marker object is visible
            arrowMarkerObj.setVisible(true);
          }
          catch (Exception ex)
          {
            System.err.println("Error moving selected station location symbol: " + ex);
          }
        }

      }   // end of IF marker object initialized OK
    }   // end of ELSE source is not this object

    // Repaints on every path, including failure.
    repaint();

    return successFlag;
  }

  /**
   * Sets the list of objects to be drawn.  If null, nothing will be drawn.
   * @param aList list of OMGraphics to be drawn for the map.
   */
  public synchronized void setGraphicList(Vector aList)
  {
    super.setGraphicList(aList);

    // A new list loses the marker's position, so it is moved back to index 0 and the selected
    // location to index 1. Removing before adding keeps each in the list once. A hidden marker
    // stays hidden.
    if (arrowMarkerObj != null && showSelectedLocationEnabled && aList != null)
    {
      try
      {
        // re-generate selected location marker object
        arrowMarkerObj.generate(getProjection());
        // move marker object to start of list
        aList.remove(arrowMarkerObj);
        aList.add(0, arrowMarkerObj);

        // Read once, so the null check and the removal use the same object even if selectLocation
        // changes the field meanwhile.
        Location locObj = selectedLocObj;
        if (locObj != null && aList.remove(locObj))
        {   // position pending site object second in list
          aList.add(1, locObj);
        }
      }
      catch (Exception ex)
      {
        System.err.println("Error marking selected station location symbol: " + ex);
      }
    }   // end of IF marker object initialized OK
  }

  /**
   * Sets the properties for the site data layer.
   * @param prefix String used to prefix all properties.
   * @param props the properties to be set.
   */
  public void setProperties(String prefix, Properties props)
  {
    super.setProperties(prefix, props);

    // Taken after the superclass call so it reflects any prefix that call set.
    String realPrefix = PropUtils.getScopedPropertyPrefix(this);

    toolTipEnabledPropFlag = UtilFns.stringToBoolean(
        props.getProperty(realPrefix + toolTipEnabledProperty));

    showSelectedLocationEnabled = UtilFns.stringToBoolean(
        props.getProperty(realPrefix + showSelectedLocationEnabledProperty));
    // The second argument is the fallback, so without an explicit value, selection follows
    // showSelectedLocationEnabled.
    selectLocationEnabledFlag =
        UtilFns.stringToBoolean(props.getProperty(realPrefix +
        selectLocationEnabledProperty), showSelectedLocationEnabled);

    placeLayerAfterListStr =
        props.getProperty(realPrefix + placeLayerAfterProperty);

    // init object for displaying a marker at an selected location
    if (showSelectedLocationEnabled && arrowMarkerObj == null)
    {
      // Built only once, and only when marking is enabled. The points are five x,y pixel offsets
      // from the location; the first and last are 0,0, so the arrow's tip sits on the site.
      arrowMarkerObj = new OMPoly( (float)0, (float)0, arrowMarkerPoints,
                                  OMPoly.COORDMODE_ORIGIN);
      arrowMarkerObj.setLinePaint(Color.black);
      arrowMarkerObj.setFillPaint(Color.white);
      // initialize the arrow marker object as not visible (until a site is
      // selected)
      arrowMarkerObj.setVisible(false);
    }

    // If the property now disables tooltips, an open tooltip is hidden and its window dropped.
    updateToolTipWindow();

    repaint();
  }

  /**
   * Get the error string that may indicate the cause of an error that has
   * occurred, and then clear this string.
   *
   * @return the error string (null if none).
   */
  public String clearErrorString()
  {
    // Read and clear happen together, so each error is reported once.
    String str = errorString;
    errorString = null;
    return str;
  }

  /**
   * Get the error string that may indicate the cause of an error that has
   * occurred.
   *
   * @return the error string (null if none).
   */
  public String getErrorString()
  {
    return errorString;
  }

  /**
   * Sets the state of the error string.  If the new error string is not
   * null then it will use the fireStatusUpdate() method to notify all of
   * the status listeners.
   *
   * @param errorString the new error string or null if no error exists.
   */
  protected void setErrorString(String errorString)
  {
    this.errorString = errorString;
    // Only a non-null error notifies listeners; clearing the error is silent.
    if (errorString != null)  // have error string
    {
      fireStatusUpdate(8350);
    }
  }

  /**
   * If any tooltip text was being displayed, hide the tooltip.
   * This should get called when the mouse moves or is pressed.
   */
  protected void clearToolTipText()
  {
    if (toolTipObject != null)
    {
      toolTipWindow.hide();
      toolTipObject = null;
    }
  }

  /**
   * Gets the state of the show selected location flag.
   * @param locObj the Location object for selected location.
   * @return true if the selected location should be shown; false
   * if not.
   */
  protected boolean getShowSelectedLocation(Location locObj)
  {
    // A hidden layer never shows the marker.
    if (!isVisible())
    {
      return false;
    }
    return showSelectedLocationEnabled && locObj != null;
  }

  /**
   * If handlers already exist they are reset with the
   * new Properties and their data is reloaded.
   *
   * @param prefix a token to prefix the property keys
   *               in the addToPropList hashtable
   * @param p the Properties object.
   */
  protected void setLocationHandlers(String prefix, Properties p)
  {
    if (dataHandlers == null)
    {
      // Handlers are built only on the first call. Later calls reload the existing handlers, each
      // with its own prefix, so the prefix argument is ignored and the handler list never changes.
      super.setLocationHandlers(prefix, p);
    }
    else
    {
      for (int i = 0; i < dataHandlers.length; i++)
      {
        LocationHandler lh = dataHandlers[i];
        lh.setProperties(lh.getPropertyPrefix(), p);
        lh.reloadData();
      }
    }
  }

  /**
   * Display tool tip text for a location marker under the mouse.
   * @param e the MouseEvent.
   * @return true to consume the event.
   */
  protected boolean setToolTipText(MouseEvent e)
  {
    boolean objectFoundFlag = false;

    Location loc = findClosestLocation(e);
    objectFoundFlag = loc != null;

    // The same location as before, or none both times, leaves the tooltip untouched so it does not
    // flicker.
    if (loc == toolTipObject)
    {
      return objectFoundFlag;
    }

    clearToolTipText();
    if (!objectFoundFlag)
    {
      return objectFoundFlag;
    }

    if (toolTipWindow == null)
    {
      toolTipWindow = new ToolTipWindow();
    }

    toolTipObject = loc;
    String toolTipText = loc.getName();

    toolTipWindow.setText(toolTipText);
    toolTipWindow.setLocation(e);
    toolTipWindow.show();

    return objectFoundFlag;
  }

  /**
   * Check to see if this layer has tooltips enabled.
   *
   * <p>In addition to toolTipEnabledFlag, there is also a state
   * toolTipEnabledPropFlag which come from the properties.
   * @return true if tool tips are enabled.
   */
  public boolean isToolTipEnabled()
  {
    // Both the property and the runtime switch must be on.
    return toolTipEnabledPropFlag && toolTipEnabledFlag;
  }

  /**
   * Set whether tooltips should be enabled for this layer.
   *
   * @param b true if the tooltips should be enabled.
   */
  public void setToolTipEnabled(boolean b)
  {
    // Setting the current value does nothing.
    if (toolTipEnabledFlag == b)
    {
      return;
    }
    toolTipEnabledFlag = b;
    updateToolTipWindow();
  }

  /**
   * Simply make sure that the tooltip window state reflects
   * the isToolTipEnabled() call.  If not enabled, the window
   * will be dereferenced.
   */
  protected void updateToolTipWindow()
  {
    // Disabling drops the window. Enabling creates nothing here; setToolTipText creates the window
    // when it is first needed.
    if (!isToolTipEnabled() && toolTipWindow != null)
    {
      clearToolTipText();
      toolTipWindow = null;
    }
  }

  /**
   * Find the closest location to the mouse click in the current data set.
   *
   * @param evt the mouse click event to check the position.
   * @return Location object that is visible closest to the click.
   */
  public Location findClosestLocation(MouseEvent evt)
  {
    // Uses a default limit of 4, compared with Location.distance to the mouse position.
    return findClosestLocation(evt, 4.0f);
  }

  /** Find the closest location to the mouse click in the current data set, as long as it is
   * closer than the threshold.
   * @param evt the mouse click event to check the position.
   * @param limit The Location must be closer to the event than the limit value. Returns null otherwise.
   * @return the found Location
   */
  public Location findClosestLocation(MouseEvent evt, float limit)
  {
    Vector graphics = getGraphicList();
    if (graphics != null)
    {

      int x = evt.getX();
      int y = evt.getY();

      Location ret = null;

      // Strict < keeps the earlier element on a tie. Elements whose distance throws are skipped.
      float closestDistance = Float.MAX_VALUE;

      int size = graphics.size();
      for (int i = 0; i < size; i++)
      {
        Object element = graphics.elementAt(i);
        if (element instanceof Location)
        {
          Location loc = (Location)element;

          try
          {
            float currentDistance = loc.distance(x, y);
            if (currentDistance < closestDistance)
            {
              ret = loc;
              closestDistance = currentDistance;
            }
          }
          catch (Exception e)
          {
          } // eat exception because we skip this site
        }
      }
      // A distance equal to limit still matches. With no Location in the list, closestDistance
      // stays at MAX_VALUE and the result is null.
      if (closestDistance <= limit)
      {
        return ret;
      }
    }
    return null;
  }

  /**
   * Return a list of mouse modes from the MouseModeServices in
   * the layer that will be controlled by this MouseDelegator.
   * <p>
   * If tool tips or location selection are enabled, the Navigation
   * and select mouse modes are added to the list.
   */
  public String[] getMouseModeServiceList()
  {
    String[] services = super.getMouseModeServiceList();
    // With both features off, the superclass modes are used unchanged. Otherwise Navigation and
    // the select mode are added after them.
    if (!isToolTipEnabled() && !selectLocationEnabledFlag)
    {
      return services;
    }

    VectorSet servicesVec = new VectorSet();
    for (int i = 0; i < services.length; i++)
    {
      servicesVec.add(services[i]);
    }
    servicesVec.add("Navigation");
    servicesVec.add(SelectMouseMode.modeID);
    return (String[])servicesVec.toArray(services);
  }

  /**
   * MouseListener interface method - called when the mouse is pressed.
   * If location selection is enabled for this layer and
   * a location marker is under (or near) the mouse then that location is
   * selected.  Otherwise the mouse press is not consumed.
   * @param evt Mouse Event.
   * @return true if the event is consumed, false if not.
   */
  public boolean mousePressed(MouseEvent evt)
  {
    if (!isToolTipEnabled() && !selectLocationEnabledFlag)
    {
      return super.mousePressed(evt);
    }

    // A hidden layer never consumes the press.
    if (!isVisible())
    {
      return false;
    }

    // Any press hides the tooltip, even when selection is off.
    clearToolTipText();

    if (!selectLocationEnabledFlag)
    {
      return false;
    }

    Location loc = findClosestLocation(evt);

    if (loc != null)
    {   // closest found site OK
      return selectLocation(loc, this, evt);
    }

    return false;
  }

  /**
   * Clear the tool tip.
   */
  public void mouseExited(MouseEvent e)
  {
    clearToolTipText();
    super.mouseExited(e);
  }

  /**
   * Set the tool tip text if the mouse is over a location mark.
   */
  public boolean mouseMoved(MouseEvent e)
  {
    if (isToolTipEnabled())
    {
      // Returning true consumes the move while a location is under the mouse.
      return setToolTipText(e);
    }

    return super.mouseMoved(e);
  }

  /**
   * Clear the tool tip.
   */
  public void mouseMoved()
  {
    // The no-argument form only hides the tooltip before passing on.
    clearToolTipText();
    super.mouseMoved();
  }
}
