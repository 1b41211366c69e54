package com.fendalia.omutil;

import com.bbn.openmap.layer.util.LayerUtils;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMRect;
import com.fendalia.util.propertyeditor.ValueArrayPropertyEditor;

import java.util.Properties;

/**
 * Class IstiLocationMarker provides utility methods for creating and
 * persisting a group of properties that define a marker used on a map.
 */
public class IstiLocationMarker
{
  public static final String rectangleMarkerType = "Rectangle";
  public static final String triangleMarkerType = "Triangle";
  public static final String circleMarkerType = "Circle";
  public static final String defaultMarkerType = rectangleMarkerType;
  public static final int defaultMarkerSize = 2;
  /**
   * Shown as the default in the property editor because createMarkerGraphic treats a size of 0 as
   * defaultMarkerSize (2).
   */
  public static final String defaultMarkerSizePropertyText = "0";
  private int markerSize;
  private String markerType;
  public static final String markerSizeProperty = "markerSize";
  public static final String markerTypeProperty = "markerType";

  /**
   * Constructor for a location marker that gets the marker size and type from the given properties.
   * @param prefix the prefix for properties (used to make the property list unique).
   * @param properties the properties to use.
   * @param defaultProperties the default properties to use for values not
   * found in the properties.
   */
  public IstiLocationMarker(String prefix, Properties properties,
                            IstiLocationMarker defaultProperties)
  {
    // defaultProperties and properties must both be non-null, since both are dereferenced.
    this(
        getMarkerSizeFromProperties(prefix, properties, defaultProperties),
        getMarkerTypeFromProperties(prefix, properties, defaultProperties));
  }

  /**
   * Constructor to use the default marker size (2) and type ("Rectangle").
   */
  public IstiLocationMarker()
  {
    this(defaultMarkerSize, defaultMarkerType);
  }

  /**
   * Constructor.
   * @param markerSize the marker size in pixels.
   * @param markerType the marker type, one of: rectangleMarkerType,
   * triangleMarkerType or circleMarkerType.
   */
  public IstiLocationMarker(int markerSize, String markerType)
  {
    this.markerSize = markerSize;
    this.markerType = markerType;
  }

  /**
   * Creates a copy of this object.
   * @return an exact copy of this object.
   */
  public Object clone()
  {
    // Builds a new object instead of using Object.clone; the type string is immutable, so sharing
    // it is harmless.
    return new IstiLocationMarker(markerSize, markerType);
  }

  /**
   * Creates a marker graphics object using the marker size and type in this class.
   * @param lat latitude in decimal degrees.
   * @param lon longitude in decimal degrees.
   * @return the OMGraphic object.
   */
  public OMGraphic createMarkerGraphic(float lat, float lon)
  {
    return createMarkerGraphic(lat, lon, markerSize, markerType);
  }

  /**
   * Creates a marker graphics object using the given marker size and type.
   * @param lat latitude in decimal degrees.
   * @param lon longitude in decimal degrees.
   * @param markerSize the marker size in pixels or zero to use the default size (2).
   * @param markerType the marker type, one of: rectangleMarkerType,
   * triangleMarkerType or circleMarkerType or null to use the default type.
   * @return the OMGraphic object.
   */
  public static OMGraphic createMarkerGraphic(
      float lat, float lon, int markerSize, String markerType)
  {
    // Only exactly 0 is replaced; any other value, including a negative one, is used as given.
    if (markerSize == 0)
    {
      markerSize = defaultMarkerSize;
    }

    OMGraphic graphicObj;
    // The comparison is called on the constant, so a null type falls through to a rectangle. It is
    // case-sensitive, so "circle" also gives a rectangle.
    if (circleMarkerType.equals(markerType))
    {  // create a circle
      // OMCircle takes width and height in pixels: size 2 gives a 4 by 4 circle, the same span as
      // the rectangle.
      int circleSize = markerSize * 2;
      graphicObj = new OMCircle(lat, lon, circleSize, circleSize);
    }
    else if (triangleMarkerType.equals(markerType))
    {  // create a polygon for a triangle
      // Pixel offsets from the location, with the apex above and the base below. Size 2 gives
      // (0,-2), (2,2) and (-2,2).
      int[] xypoints = new int[] {
          0, -markerSize, markerSize, markerSize, -markerSize, markerSize};
      graphicObj = new OMPoly(lat, lon, xypoints, OMPoly.COORDMODE_ORIGIN);
    }
    else  // use rectangle marker type if invalid marker type given
    {  // create a rectangle
      // Corner offsets centred on the location: size 2 spans -2 to 2, a 4 by 4 square.
      graphicObj = new OMRect(
          lat, lon, -markerSize, -markerSize, markerSize, markerSize);
    }

    return graphicObj;
  }

  /**
   * Gets the marker size in pixels.
   * @return the marker size.
   */
  public int getMarkerSize()
  {
    return markerSize;
  }

  /**
   * Gets the marker type.
   * @return one of: rectangleMarkerType, triangleMarkerType or circleMarkerType; or null to
   * use the default type.
   */
  public String getMarkerType()
  {
    return markerType;
  }

  /**
   * Gets properties from this container and puts them into a java.util.Properties object.
   * @param prefix the prefix for properties (used to make the property list unique).
   * @param props the java.util.Properties object to fill in with properties or null to
   * create a new one.
   * @return a java.util.Properties object containing the properties from this object.
   */
  public Properties getProperties(String prefix, Properties props)
  {
    if (props == null)
      props = new Properties();

    // The size is always written. A null type is left out and, on reading, falls back to the
    // default object's type.
    props.put(prefix + markerSizeProperty, Integer.toString(markerSize));

    if (markerType != null)
    {
      props.put(prefix + markerTypeProperty, markerType);
    }

    return props;
  }

  /**
   * Fills a java.util.Properties object with property descriptions loaded from
   * this container for any properties that may be displayed in a GUI.
   * @param list a java.util.Properties object to fill in with property
   * descriptions or null to create a new one.
   * @return a java.util.Properties object containing the property descriptions
   * loaded from this container.
   */
  public Properties getPropertyInfo(Properties list)
  {
    if (list == null)
    {
      list = new Properties();
    }

    // Description keys have no prefix. The ".editor" key names the class that offers the type
    // choices.
    list.setProperty(markerSizeProperty, "Marker size (" + defaultMarkerSizePropertyText + " for default)");
    String editorClass = MarkerTypePropertyEditor.class.getName();
    list.setProperty(markerTypeProperty + ".editor", editorClass);

    return list;
  }

  /**
   * Sets the marker size.
   * @param markerSize the marker size in pixels.
   */
  public void setMarkerSize(int markerSize)
  {
    this.markerSize = markerSize;
  }

  /**
   * Sets the marker type.
   * @param markerType one of: rectangleMarkerType, triangleMarkerType or
   * circleMarkerType or null to use the default type.
   */
  public void setMarkerType(String markerType)
  {
    this.markerType = markerType;
  }

  /**
   * Sets marker properties from a java.util.Properties object.
   * Values not found in the properties keep their current setting.
   * @param prefix the prefix for properties (used to make the property list unique).
   * @param props the properties to use.
   */
  public void setProperties(String prefix, Properties props)
  {
    // Passing this as the default keeps the current values for keys that are absent.
    setMarkerSize(getMarkerSizeFromProperties(prefix, props, this));
    setMarkerType(getMarkerTypeFromProperties(prefix, props, this));
  }

  /**
   * Utility method to get the marker size.
   * @param prefix the prefix for properties (used to make the property list unique).
   * @param properties the properties to use.
   * @param defaultProperties the default properties to use.
   * @return the marker size.
   */
  private static int getMarkerSizeFromProperties(
      String prefix, Properties properties, IstiLocationMarker defaultProperties)
  {
    return LayerUtils.intFromProperties(
        properties, prefix + markerSizeProperty, defaultProperties.markerSize);
  }

  /**
   * Utility method to get the marker type.
   * @param prefix the prefix for properties (used to make the property list unique).
   * @param properties the properties to use.
   * @param defaultProperties the default properties to use.
   * @return the marker type.
   */
  private static String getMarkerTypeFromProperties(
      String prefix, Properties properties, IstiLocationMarker defaultProperties)
  {
    String markerType = properties.getProperty(prefix + markerTypeProperty);
    if (markerType == null)
    {
      markerType = defaultProperties.markerType;
    }
    return markerType;
  }

  /**
   * Class MarkerTypePropertyEditor is used with PropertyEditorBeanInfo with
   * location marker types while displaying Properties.
   */
  public static class MarkerTypePropertyEditor extends ValueArrayPropertyEditor
  {
    /**
     * The same three constants that createMarkerGraphic recognises, so every choice maps to a
     * distinct shape.
     */
    private static final Object[] validValuesArr = new Object[] {
        rectangleMarkerType, triangleMarkerType, circleMarkerType};

    public MarkerTypePropertyEditor()
    {
      super(validValuesArr);
    }
  }
}
