package com.fendalia.omutil;

import java.util.Date;

/**
 * Interface IstiLayerDate is implemented by map layers that know when they
 * were created, so that old layers can be removed after a while.
 */
public interface IstiLayerDate
{
  /**
   * Gets the date the layer was created.
   * @return the date the layer was created, or null if not known.
   */
  public Date getDateCreated();
}
