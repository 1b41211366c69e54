package com.fendalia.omutil;

import com.bbn.openmap.layer.location.AbstractLocationHandler;
import com.bbn.openmap.layer.location.LocationLayer;
import com.bbn.openmap.layer.util.LayerUtils;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.util.Properties;
import java.util.Vector;

/**
 *  <code>FilteredLocationHandler</code> provides the initialization
 *  and invocation of automatic filtering of the graphics
 *  returned by the location handler, basing how much is
 *  displayed on the Projection zoom scale.  Zoom scale
 *  ratios below the <code>viewFilteredScale</code> property
 *  value lead to data not filtered (normal returned data).  Zoom scale
 *  ratios at or above the <code>viewNoneScale</code> property
 *  value result in no data being retrieved.  Between those values
 *  a filter (implemented by overriding <code>filterGraphics</code>method
 *  is applied to the returned graphics list, which reduces the
 *  display keeping only 'important' graphics.
 *
 * <pre>
 * e.g.
 *    &lt;PROPERTY_NAME&gt;.viewNoneScale = 20000000.0
 *    &lt;PROPERTY_NAME&gt;.viewFilteredScale = 10000000.0
 * </pre>
 */
public abstract class FilteredLocationHandler extends AbstractLocationHandler {

  public static final String viewFilteredScaleProperty = "viewFilteredScale";
  public static final String viewNoneScaleProperty = "viewNoneScale";
  
  public static final float DEF_VIEW_FILTERED_SCALE = 1.0e7f;
  public static final float DEF_VIEW_NONE_SCALE = 4.0e7f;
  
  private float viewFilteredScale = DEF_VIEW_FILTERED_SCALE;
  private float viewNoneScale = DEF_VIEW_NONE_SCALE;
  
  /**
   * Filters the given graphics, keeping only 'important' ones.  This
   * implementation returns the given vector unchanged; subclasses
   * override it to do the filtering.
   *
   * @param north latitude in decimal degrees of north boundary of
   * requested area.
   * @param west longitude in decimal degrees of west boundary of
   * requested area.
   * @param south latitude in decimal degrees of south boundary of
   * requested area.
   * @param east longitude in decimal degrees of east boundary of
   * requested area.
   * @param returnedGraphics Vector of graphics to filter.
   * @return a vector of filtered graphics for the four inputed coordinates
   * that typically define a region on the earth.
   */
  public Vector filterGraphics(float north, float west, float south, float east, Vector returnedGraphics) {
      // This default keeps every graphic, so the filtered band shows the same data as the
      // unfiltered one until a subclass overrides it.
      return returnedGraphics;
  }
  
  /**
   * Updates the caller with a stream of data that fits the given parameters.
   *
   * @param north latitude in decimal degrees of north boundary of
   * requested area.
   * @param west longitude in decimal degrees of west boundary of
   * requested area.
   * @param south latitude in decimal degrees of south boundary of
   * requested area.
   * @param east longitude in decimal degrees of east boundary of
   * requested area.
   * @param returnedGraphics Vector to stick the retrieved data onto.
   * @return a vector of graphics for the four inputed coordinates
   * that typically define a region on the earth.
   */
  public Vector get(float north, float west, float south, float east, Vector returnedGraphics) {
      
      // With no layer or no projection the scale is unknown, and the full unfiltered data is
      // returned.
      LocationLayer ll = getLayer();
      Projection proj;
      if (ll != null && (proj = ll.getProjection()) != null) {
          float scale = proj.getScale();
          // The three bands with the defaults: scale below 1e7 gives all data, 1e7 up to but not
          // including 4e7 gives filtered data, and 4e7 or more gives nothing. A scale of 2e7 is
          // filtered.
          if (scale >= viewFilteredScale) {
              // zoomed out too far to show all locations
              if (scale < viewNoneScale) {
                  // Filtering runs on the full result, so getUnfiltered must fill the vector
                  // before filterGraphics can trim it.
                  returnedGraphics = getUnfiltered(north, west, south, east, returnedGraphics); 
                  // Filter the vector to get rid of 'granular' locations.
                  returnedGraphics = filterGraphics(north, west, south, east, returnedGraphics);
              } 
              // At or beyond viewNoneScale the vector comes back exactly as passed in, with
              // nothing added. If viewNoneScale is not above viewFilteredScale, every scale from
              // viewFilteredScale up adds nothing.
              return returnedGraphics;
          }
      }
      returnedGraphics = getUnfiltered(north, west, south, east, returnedGraphics); 
      return returnedGraphics;
  }
  /**
   * Updates the caller with a stream of data that fits the given parameters.
   *
   * @param north latitude in decimal degrees of north boundary of
   * requested area.
   * @param west longitude in decimal degrees of west boundary of
   * requested area.
   * @param south latitude in decimal degrees of south boundary of
   * requested area.
   * @param east longitude in decimal degrees of east boundary of
   * requested area.
   * @param returnedGraphics the data vector to return.
   * @return a vector of graphics for the four inputed coordinates
   * that typically define a region on the earth.
   */
  public abstract Vector getUnfiltered(float north,
                                       float west,
                                       float south,
                                       float east, 
                                       Vector returnedGraphics);
  /**
   * Retrieve a Properties object that contains the current property
   * values of this object.
   * 
   * @param props Properties to add properties to, and over-ride if necessary.
   * @return Properties containing the property values.
   */
  public Properties getProperties(Properties props) {
      props = super.getProperties(props);
      String prefix = PropUtils.getScopedPropertyPrefix(this);
      // Both thresholds are always written, including defaults, so a saved configuration
      // reproduces the same bands.
      props.setProperty(prefix + viewFilteredScaleProperty,
        Float.toString(viewFilteredScale));          
      props.setProperty(prefix + viewNoneScaleProperty,
        Float.toString(viewNoneScale));         
      return props;
  }
  
  public Properties getPropertyInfo(Properties props) {
      props = super.getPropertyInfo(props);
      props.setProperty(viewFilteredScaleProperty, 
          "Zoom scale above which a 'filtered' view of locations is presented.");
      props.setProperty(viewNoneScaleProperty, 
          "Zoom scale above which no locations are presented.");
      return props;
  }
  
  /**
   * Set the properties for the LocationHandler.
   * 
   * @param prefix the prefix that the LocationHandler should
   * use to extract properties.
   * @param props the Properties object for the LocationHandler
   * to extract its properties from.
   */
  public void setProperties(String prefix, Properties props) {
      super.setProperties(prefix, props);
      // The unscoped prefix is kept so getProperties, which scopes it again through this object,
      // writes the same keys that were read here.
      this.propertyPrefix = prefix;
      // Scoping appends a dot to a non-empty prefix. For example, "quakes" gives
      // "quakes.viewNoneScale", while an empty prefix gives the bare name.
      prefix = PropUtils.getScopedPropertyPrefix(prefix);
      // A missing property falls back to the default constants.
      viewFilteredScale = LayerUtils.floatFromProperties(props, prefix + viewFilteredScaleProperty, DEF_VIEW_FILTERED_SCALE);
      viewNoneScale = LayerUtils.floatFromProperties(props, prefix + viewNoneScaleProperty, DEF_VIEW_NONE_SCALE);
  }
}
