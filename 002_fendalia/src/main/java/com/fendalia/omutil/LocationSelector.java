package com.fendalia.omutil;

import com.bbn.openmap.layer.location.Location;

import java.awt.event.MouseEvent;

/**
 * Interface LocationSelector is implemented by objects that can be told
 * that a map location was selected (clicked).
 */
public interface LocationSelector
{
  /**
   * Selects the provided (clicked) location.
   * @param locObj the Location object for the clicked location.
   * @param source an object identifying the source of the location selection.
   * @param evt the MouseEvent object for the mouse click that caused the
   * location to be selected, or null if no MouseEvent is available.
   * @return true if the location was selected; false if not.
   */
  public boolean selectLocation(Location locObj, Object source, MouseEvent evt);
}
