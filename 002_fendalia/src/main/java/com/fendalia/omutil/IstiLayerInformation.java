package com.fendalia.omutil;

/**
 * Interface IstiLayerInformation is implemented by map layers that can
 * report an error that occurred while they were being set up or drawn.
 */
public interface IstiLayerInformation
{
  /**
   * Get the error string that may indicate the cause of an error that has
   * occurred.
   * @return the error string (null if none).
   */
  public String getErrorString();
}
