package com.fendalia.omutil;

/**
 * Interface ZoomScaleVisibleLayer is implemented by map layers that are
 * hidden while the map "zoom scale value" is outside a configured range
 * (the "minZoomScaleVisible" and "maxZoomScaleVisible" properties).
 */
public interface ZoomScaleVisibleLayer
{
  /**
   * Checks if the current map "zoom scale value" was determined to be
   * outside the permitted range of the layer during the last check.
   * @return true if the map zoom scale value was outside the permitted
   * range for this layer, false if not.
   */
  public boolean getOutsideZoomScaleVisibleFlag();

  /**
   * Gets the minimum zoom scale visible value.
   * @return The minimum zoom scale visible value, or 0 if unspecified.
   */
  public int getMinZoomScaleVisibleVal();

  /**
   * Gets the maximum zoom scale visible value.
   * @return The maximum zoom scale visible value, or 0 if unspecified.
   */
  public int getMaxZoomScaleVisibleVal();
}
