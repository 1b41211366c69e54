package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.layer.util.LayerUtils;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.util.Properties;

/**
 * Class IstiModLayerSupport provides layer support for IstiModLayer,
 * which extends com.bbn.openmap.Layer.
 */
public class IstiModLayerSupport
{
    //Private data items:
  /** Map layer to act upon */
  private final Layer supportedLayerObj;
  /** Place-layer-after list. */
  private String placeLayerAfterListStr;
  /** Minimum zoom scale visible value. */
  private int minZoomScaleVisibleVal;
  /** Maximum zoom scale visible value. */
  private int maxZoomScaleVisibleVal;
  /** Flag set true if current map "zoom scale value" is
      outside requested range. */
  private boolean outsideZoomScaleVisibleFlag;

  /** Property name for minimum zoom scale visible value. */
  public static final String minScaleVisibleProperty = "minZoomScaleVisible";
  /** Property name for maximum zoom scale visible value. */
  public static final String maxScaleVisibleProperty = "maxZoomScaleVisible";
  /** Property name for place-layer-after list. */
  public static final String placeLayerAfterProperty = "placeLayerAfter";


  /** Constructor */
  public IstiModLayerSupport(Layer layerObj)
  {
    // Only a reference is kept; prefix and projection are read from the layer on each call, so
    // they follow its current state.
    supportedLayerObj = layerObj;
    // Zero means no limit; checkOutsideZoomScaleVisible ignores a bound unless it is greater than
    // zero.
    minZoomScaleVisibleVal = 0;   //init. min. allowed zoom scale value
    maxZoomScaleVisibleVal = 0;   //init. max. allowed zoom scale value
    //init. "place layer after list" string
    placeLayerAfterListStr = null;
    //init. outside-zoom-scale-visible flag
    outsideZoomScaleVisibleFlag = false;
  }

  /**
   * Called by setProperties() to set the properties of the layer.
   * Any properties inherited by an Layer, for instance, should call
   * super.setProperties(prefix,props) in the Layer's setProperties().
   *
   * @param props the Properties object to extract properties from
   */
  public void setProperties(Properties props)
  {
    //process the properties
    final String realPrefix = PropUtils.getScopedPropertyPrefix(
                                                       supportedLayerObj);
    //get maximum zoom scale visible value
    maxZoomScaleVisibleVal = LayerUtils.intFromProperties(props,
                           (realPrefix + maxScaleVisibleProperty),
                           0);
    //get minimum zoom scale visible value
    minZoomScaleVisibleVal = LayerUtils.intFromProperties(props,
                           (realPrefix + minScaleVisibleProperty),
                           0);
    //get place-layer-after list
    placeLayerAfterListStr = props.getProperty(realPrefix +
                                               placeLayerAfterProperty);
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
    // Both bounds are always written, 0 included, so an unset bound is saved as 0.
    final String prefixStr = PropUtils.getScopedPropertyPrefix(
                                                         supportedLayerObj);
    //add min. zoom scale visible val.
    props.put(prefixStr + minScaleVisibleProperty,
              Integer.toString(minZoomScaleVisibleVal));
    //add max. zoom scale visible val.
    props.put(prefixStr + maxScaleVisibleProperty,
              Integer.toString(maxZoomScaleVisibleVal));
    // A null or all-blank list is left out rather than saved as an empty value.
    if(placeLayerAfterListStr != null &&
                  placeLayerAfterListStr.trim().length() > 0)
    {    //place-layer-after list is valid
      props.put(prefixStr + placeLayerAfterProperty,
                      placeLayerAfterListStr);
    }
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
    //add property-info options
    list.put(minScaleVisibleProperty,
                    "Minimum zoom-scale-visible value.");
    // Keys here carry no prefix, unlike the ones written by getProperties.
    list.put(maxScaleVisibleProperty,
                    "Maximum zoom-scale-visible value.");
    return list;
  }

  /**
   * Checks to see if the current map "zoom scale value" is
   * outside the permitted range of the layer and saves the result
   * in the outside-zoom-scale-visible flag.
   * @return true if the map zoom scale value is outside the permitted
   * range for this layer, false if not.
   */
  public boolean checkOutsideZoomScaleVisible()
  {
    Projection maxScaleProj,minScaleProj;
    // Outside when an upper bound is set and the scale is above it, or when a lower bound is set
    // and the scale is below it. A null projection counts as inside. The scale is truncated to int
    // first: with a max of 5000, a scale of 5000.9 becomes 5000 and is still inside.
    if(!((maxZoomScaleVisibleVal > 0 &&
          (maxScaleProj=supportedLayerObj.getProjection()) != null &&
          (int)(maxScaleProj.getScale()) > maxZoomScaleVisibleVal) ||
          (minZoomScaleVisibleVal > 0 &&
          (minScaleProj=supportedLayerObj.getProjection()) != null &&
          (int)(minScaleProj.getScale()) < minZoomScaleVisibleVal)))
    {  //map zoom scale value was *not* outside range for layer
      outsideZoomScaleVisibleFlag = false;
    }
    else
    {  //map zoom scale value was outside range for layer
      outsideZoomScaleVisibleFlag = true;
    }
    // The result is kept so getOutsideZoomScaleVisibleFlag can answer without a projection.
    return outsideZoomScaleVisibleFlag;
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
    // false until the first call to checkOutsideZoomScaleVisible.
    return outsideZoomScaleVisibleFlag;
  }

  /**
   * Gets the minimum zoom scale visible value.
   * @return The minimum zoom scale visible value, or 0 if
   * the minZoomScaleVisible property was unspecified.
   */
  public int getMinZoomScaleVisibleVal()
  {
    return minZoomScaleVisibleVal;
  }

  /**
   * Gets the maximum zoom scale visible value.
   * @return The maximum zoom scale visible value, or 0 if
   * the maxZoomScaleVisible property was unspecified.
   */
  public int getMaxZoomScaleVisibleVal()
  {
    return maxZoomScaleVisibleVal;
  }

  /**
   * Fixes the value of the property defined by propNameStr in the
   * Properties object provided in propsObj (backslash characters in
   * the value are replaced by forward-slash characters and the fixed
   * value is stored back into propsObj).
   * @param propNameStr the name of the property.
   * @param prefixStr the string to prefix the property name with,
   * so that no collision of properties occurs when more than one of
   * the same object exists in the same MapHandler, or if nested
   * properties need to be extracted; or null for none.
   * @param propsObj a Properties object from which to obtain the
   * requested property.
   * @return The fixed property value, or null if the property
   * was not found.
   */
  public static String fixFNamePropBackslashes(String propNameStr,
                                 final String prefixStr,final Properties propsObj)
  {
    String valueStr;
    final String scopedPrefixStr = PropUtils.getScopedPropertyPrefix(prefixStr);
    // The key is the scoped prefix plus the name; with a null prefix the bare name is looked up.
    if((valueStr=propsObj.getProperty(scopedPrefixStr + propNameStr)) != null &&
                                            valueStr.indexOf('\\') >= 0)
    {    //filename contains at least one backslash character
      // For example "C:\maps\coast.shp" becomes "C:/maps/coast.shp" and is written back into
      // propsObj. A value without a backslash is returned unchanged and nothing is written.
      valueStr = valueStr.replace('\\','/');
      propsObj.setProperty(scopedPrefixStr + propNameStr,valueStr);
    }
    // null when the property is missing.
    return valueStr;
  }
}
// end of IstiModLayerSupport class
