package com.fendalia.omutil;

import com.bbn.openmap.Layer;

import java.util.Properties;

/**
 * <p>The abstract class <b>IstiModLayer</b> extends OpenMap's <b>Layer</b>
 * class and adds support for the "zoom scale visible" range properties
 * through an <b>IstiModLayerSupport</b> object.</p>
 *
 */
public abstract class IstiModLayer extends Layer
                                              implements ZoomScaleVisibleLayer
{
    //Private data items:
  /** Layer support object (used to implement interfaces). */
  private final IstiModLayerSupport layerSupportObj;

    /** Creates a new instance of IstiModLayer */
  public IstiModLayer()
  {
    // The support object keeps a reference to this layer and reads its prefix and projection from
    // it later, so it is created once the base layer exists.
    super();
    layerSupportObj = new IstiModLayerSupport(this);
  }

  /**
   * Called by setProperties() to set the properties of the layer.
   * Any properties inherited by an Layer, for instance, should call
   * super.setProperties(prefix,props) in the Layer's setProperties().
   *
   * @param prefix String to prefix the property names with, so that
   * no collision of properties occurs when more than one of the same
   * object exists in the same MapHandler, or if nested properties need
   * to be extracted
   * @param props the Properties object to extract properties from
   */
  public void setProperties(String prefix, Properties props)
  {
    // The base call comes first so the layer's property prefix is set before the support object
    // scopes its keys with it.
    super.setProperties(prefix,props);
    //set properties for support add-on
    layerSupportObj.setProperties(props);
  }

  /**
   * Gets the properties that were used to set this layer's
   * parameters, called by Layer.getProperties(Properties).  This is
   * necessary to write the property file.  Any properties that are
   * set in the layer will override the ones that may be already
   * specified in the Properties object.
   * @param props Properties object to add parameters to.
   * @return Properties object with essential parameters added.
   */
  public Properties getProperties(Properties props)
  {
    // The zoom-range keys are added after the base ones, so for a shared key the support values
    // win.
    props = super.getProperties(props);
    //add properties for support add-on
    props = layerSupportObj.getProperties(props);
    return props;
  }

  /**
   * Return a Properties object with the property info for the
   * property names as keys and descriptions as values.
   * @param list a Properties object to load the PropertyInfo into.
   * @return Properties with key/value pairs.
   */
  public Properties getPropertyInfo(Properties list)
  {
    list = super.getPropertyInfo(list);
    //add property-info for support add-on
    list = layerSupportObj.getPropertyInfo(list);
    return list;
  }

  /**
   * Checks to see if the current map "zoom scale value" is
   * outside the permitted range of the layer.
   * @return true if the map zoom scale value is outside the permitted
   * range for this layer, false if not.
   */
  public boolean checkOutsideZoomScaleVisible()
  {
    // This also updates the cached flag returned by getOutsideZoomScaleVisibleFlag.
    return layerSupportObj.checkOutsideZoomScaleVisible();
  }

  /**
   * Checks if the current map "zoom scale value" was determined to be
   * outside the permitted range of the layer during the last call to
   * checkOutsideZoomScaleVisible().
   * @return true if the map zoom scale value was outside the permitted
   * range for this layer, false if not.
   */
  public boolean getOutsideZoomScaleVisibleFlag()
  {
    // Cached from the last check; false before any check has run.
    return layerSupportObj.getOutsideZoomScaleVisibleFlag();
  }

  /**
   * Gets the minimum zoom scale visible value.
   * @return The minimum zoom scale visible value, or 0 if
   * the minZoomScaleVisible property was unspecified.
   */
  public int getMinZoomScaleVisibleVal()
  {
    // Zero or less disables the lower bound in the range check.
    return layerSupportObj.getMinZoomScaleVisibleVal();
  }

  /**
   * Gets the maximum zoom scale visible value.
   * @return The maximum zoom scale visible value, or 0 if
   * the maxZoomScaleVisible property was unspecified.
   */
  public int getMaxZoomScaleVisibleVal()
  {
    // Zero or less disables the upper bound in the range check.
    return layerSupportObj.getMaxZoomScaleVisibleVal();
  }
}
// end of IstiModLayer class
