package com.fendalia.quakewatch.client.gui;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.DistanceMouseMode;
import com.fendalia.util.gui.IstiRegionEditPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * Mouse events sent to this mode will affect a quakewatchbean display.
 * Similar to DistanceMouseMode in OpenMap.
 */
public class QWRegionMouseMode extends DistanceMouseMode
                                            implements ActionListener
{
  private LatLonPoint lastPoint = null;  //last point created
  public static final transient String modeID = "QWRegion".intern();
  private boolean displayLine = true;  //true if line should be displayed

  /**
   * Create a mouse mode that understands how to query the
   * map bean for mouse events, and create geographic region.
   * @param aMap  map bean to use
   */
  public QWRegionMouseMode(MapBean aMap) {
    this(aMap, true);
  }

  /**
   * Create a mouse mode that understands how to query the
   * map bean for mouse events, and create geographic region.
   *
   * @param aMap  map bean to use
   * @param consume a boolean, true if we're consuming events,
   * false otherwise.
   */
  public QWRegionMouseMode(MapBean aMap, boolean consume) {
    super(modeID, consume);
    setMapBean(aMap);
    // Listeners are held in a static list on the edit panel; inititializeAll() empties it.
    IstiRegionEditPanel.addActivePanelActionListener(this);
  }

  /**
   * Returns true if the line drawn while creating a region
   * is displayed.
   */
  public boolean getShowLine() {
    return displayLine;
  }

  /**
   * Left empty so real clicks do not reach DistanceMouseMode; only eraseAll() passes a click to
   * it.
   */
  public void mouseClicked(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e)
  {
    LatLonPoint point = getMapBean().getProjection().inverse(e.getPoint());
    // A press at the same map position as the previous vertex is ignored, so no duplicate point is
    // added or drawn.
    if (!point.equals(lastPoint)) {
          super.mousePressed(e);
      IstiRegionEditPanel.addPointToActivePanel(
              point.getLatitude(),point.getLongitude());
      lastPoint = point;
    }
  }
  /**
   * Overrides paintLine in DistanceMouseMode.
   */
  public void paintLine(LatLonPoint pt1, LatLonPoint pt2)
  {
    if (displayLine)
    {
      super.paintLine(pt1, pt2);
    }
  }
  /**
   * Show the line being used to create the region.
   */
  public void showLine(boolean onOff)
  {
    displayLine = onOff;
  }

  /**
   * Simulates a double mouse click to flush the line off the
   * screen and clears the last point.
   */
  protected void eraseAll(MapBean aMap) {
            // simulated double click makes the distance mode erase its graphics
            Component source = (Component)aMap;
          int id = 0;
              long when = 0l;
              int modifiers = 0;
              int x = 0;
              int y = 0;
             // A click count of two is the value that makes the distance mode erase; the other
             // fields are zero.
             int clickCount = 2;
              boolean popupTrigger = false;
            MouseEvent me = new MouseEvent(source, id, when, modifiers, x, y,
                    clickCount, popupTrigger);
            super.mouseClicked(me);

            // Reset so the next press is accepted even if it lands on the previous vertex.
            lastPoint = null;
  }
    /**
     *  Respond to change of mouse mode and set layer active accordingly.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        MapBean aMap = getMapBean();
        if (aMap instanceof QWClientMapBean)
        {
            // A partly drawn line is erased before the mode switch. "show dialog" selects region
            // mode; any other command selects "Navigation".
            eraseAll(aMap);
            ((QWClientMapBean)aMap).setActiveMouseModeWithID( command.equals("show dialog")?QWClientMapBean.regionMouseModeID:"Navigation");
        }
    }
  /**
   * Call at start-up in case any stray stuff lingers in the
   * subscriber list.
   */
  public static void inititializeAll()
  {
    IstiRegionEditPanel.removeAllActivePanelActionListeners();
  }
}
