/*
 * Draws one line of text at a fixed pixel place in the map window, whatever the projection shows.
 * setProperties reads the text, color, distances and edges into fields, and getProperties writes
 * them back under the same scoped keys. paint recomputes the position from the current window size
 * on every repaint, so a resize or a new property needs no further step. Nothing is drawn until a
 * projection has been received.
 */
package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.layer.util.LayerUtils;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.PropUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Properties;

/**
 * Class IstiLabelLayer is a map layer that shows a line of text at a fixed
 * place of the map window.  Properties (after the layer prefix):
 * <pre>
 * text     the label text
 * fgColor  text color (hex ARGB, default black)
 * xpos     horizontal distance in pixels from the edge given by xgrav (default 10)
 * ypos     vertical distance in pixels from the edge given by ygrav (default 10)
 * xgrav    "+" to measure xpos from the left edge, "-" from the right (default "+")
 * ygrav    "+" to measure ypos from the top edge, "-" from the bottom (default "-")
 * </pre>
 */
public class IstiLabelLayer extends Layer
{
  /** Name of the label text property. */
  public static final String textProperty = "text";
  /** Name of the text color property. */
  public static final String fgColorProperty = "fgColor";
  /** Name of the horizontal position property. */
  public static final String xposProperty = "xpos";
  /** Name of the vertical position property. */
  public static final String yposProperty = "ypos";
  /** Name of the horizontal gravity property. */
  public static final String xgravProperty = "xgrav";
  /** Name of the vertical gravity property. */
  public static final String ygravProperty = "ygrav";

  /** The text graphic (pixel position set by positionText()). */
  protected final OMText text =
      new OMText(0, 0, "", new Font("SansSerif", Font.PLAIN, 12), OMText.JUSTIFY_LEFT);
  /** The label text. */
  protected String labelText = "";
  /** The text color. */
  protected Color fgColor = Color.black;
  /** Horizontal distance in pixels from the edge given by xgrav. */
  protected int xpos = 10;
  /** Vertical distance in pixels from the edge given by ygrav. */
  protected int ypos = 10;
  /** "+" to measure xpos from the left edge, "-" from the right. */
  protected String xgrav = "+";
  /** "+" to measure ypos from the top edge, "-" from the bottom. */
  protected String ygrav = "-";

  /** Creates a label layer. */
  public IstiLabelLayer()
  {
  }

  /**
   * Sets the properties of the layer.
   * @param prefix the property prefix of the layer.
   * @param props the properties.
   */
  public void setProperties(String prefix, Properties props)
  {
    super.setProperties(prefix, props);
    // Keys are this scoped prefix followed by the property names above.
    final String realPrefix = PropUtils.getScopedPropertyPrefix(prefix);
    // Each read uses the current field as its default, so a missing key keeps the value set
    // before.
    labelText = props.getProperty(realPrefix + textProperty, labelText);
    try
    {
      // The current color is passed in hex as the default, so an absent key keeps it.
      fgColor = LayerUtils.parseColorFromProperties(props,
                       realPrefix + fgColorProperty, Integer.toHexString(fgColor.getRGB()));
    }
    catch (NumberFormatException ex)
    {
      // On a bad color the message is printed and the previous color stays.
      System.err.println("IstiLabelLayer:  Bad \"" + fgColorProperty + "\" value:  " + ex);
    }
    xpos = LayerUtils.intFromProperties(props, realPrefix + xposProperty, xpos);
    ypos = LayerUtils.intFromProperties(props, realPrefix + yposProperty, ypos);
    // Values are trimmed; positionText treats anything other than "-" as "+".
    xgrav = props.getProperty(realPrefix + xgravProperty, xgrav).trim();
    ygrav = props.getProperty(realPrefix + ygravProperty, ygrav).trim();
    repaint();
  }

  /**
   * Gets the properties of the layer.
   * @param props the properties to fill, or null for a new object.
   * @return the properties.
   */
  public Properties getProperties(Properties props)
  {
    props = super.getProperties(props);
    // No prefix argument is given, so the prefix is taken from the layer itself.
    final String realPrefix = PropUtils.getScopedPropertyPrefix(this);
    props.setProperty(realPrefix + textProperty, labelText);
    // getRGB includes alpha, so black is written as ff000000, the ARGB hex form that setProperties
    // reads back.
    props.setProperty(realPrefix + fgColorProperty, Integer.toHexString(fgColor.getRGB()));
    props.setProperty(realPrefix + xposProperty, Integer.toString(xpos));
    props.setProperty(realPrefix + yposProperty, Integer.toString(ypos));
    props.setProperty(realPrefix + xgravProperty, xgrav);
    props.setProperty(realPrefix + ygravProperty, ygrav);
    return props;
  }

  /**
   * Gets the descriptions of the properties.
   * @param list the properties to fill, or null for a new object.
   * @return the properties.
   */
  public Properties getPropertyInfo(Properties list)
  {
    list = super.getPropertyInfo(list);
    // Descriptions are keyed by the bare property names, without the prefix.
    list.setProperty(textProperty, "Label text");
    list.setProperty(fgColorProperty, "Text color");
    list.setProperty(xposProperty, "Horizontal position in pixels");
    list.setProperty(yposProperty, "Vertical position in pixels");
    list.setProperty(xgravProperty, "\"+\" from the left edge, \"-\" from the right edge");
    list.setProperty(ygravProperty, "\"+\" from the top edge, \"-\" from the bottom edge");
    return list;
  }

  /**
   * Places the text for a map window of the given size.
   * @param w the width of the map window.
   * @param h the height of the map window.
   */
  protected synchronized void positionText(int w, int h)
  {
    // Example for a 400 by 300 window with the defaults: x stays 10, and because ygrav is "-", y
    // becomes 300 - 10 = 290. With xgrav "-", x would become 390 and the text would be
    // right-justified so that it ends at that point.
    int xoff = xpos;
    int yoff = ypos;
    int justify = OMText.JUSTIFY_LEFT;
    if (xgrav.equals("-"))
    {
      xoff = w - xoff;
      justify = OMText.JUSTIFY_RIGHT;
    }
    if (ygrav.equals("-"))
    {
      yoff = h - yoff;
    }
    text.setX(xoff);
    text.setY(yoff);
    text.setJustify(justify);
  }

  /**
   * Takes up a new projection and repaints.
   * @param e the projection event.
   */
  public void projectionChanged(ProjectionEvent e)
  {
    setProjection(e);
    repaint();
  }

  /**
   * Paints the label.
   * @param g the graphics to paint on.
   */
  public void paint(Graphics g)
  {
    // Before the first projection arrives there is nothing to generate against, so painting is
    // skipped.
    final Projection proj = getProjection();
    if (proj == null)
    {
      return;
    }
    positionText(getWidth(), getHeight());
    // The text and color are reapplied on every paint, so property changes show at the next
    // repaint.
    text.setData(labelText);
    text.setLinePaint(fgColor);
    // generate lays the text out against the projection and must run before render.
    text.generate(proj);
    text.render(g);
  }
}
