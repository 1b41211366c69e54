/*
 * Places a map location's name label by alignment. The constructor turns the horizontal alignment
 * into the label's text justification. setLabelOffsets turns the vertical alignment into a
 * baseline shift measured from the label font and adds any extra pixel offsets. The alignments are
 * fixed at construction, while the symbol number and details are values kept for callers.
 */
package com.fendalia.omutil;

import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMText;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/**
 * Class GeneralLocation is a map location with a marker graphic and a name
 * label whose placement relative to the location is given by a horizontal
 * and a vertical alignment (plus optional pixel offsets).  It also holds a
 * symbol number (used for filtering by zoom scale) and a details string.
 */
public class GeneralLocation extends Location
{
  /** Horizontal alignment: label starts at the location. */
  public static final int HORIZ_LEFT = 0;
  /** Horizontal alignment: label is centered on the location. */
  public static final int HORIZ_CENTER = 1;
  /** Horizontal alignment: label ends at the location. */
  public static final int HORIZ_RIGHT = 2;
  /** Vertical alignment: top of the label at the location. */
  public static final int VERT_TOP = 0;
  /** Vertical alignment: middle of the label at the location. */
  public static final int VERT_MIDDLE = 1;
  /** Vertical alignment: bottom of the label at the location. */
  public static final int VERT_BOTTOM = 2;

  private final int horizAlign;
  private final int vertAlign;
  private int symbolNumber = 0;
  private String details = null;

  /**
   * Creates a location.
   * @param lat latitude in decimal degrees.
   * @param lon longitude in decimal degrees.
   * @param name the name of the location (the label text).
   * @param marker the marker graphic, or null for the default marker.
   * @param horizAlign horizontal label alignment (0=left, 1=center, 2=right).
   * @param vertAlign vertical label alignment (0=top, 1=middle, 2=bottom;
   * any other value is treated as middle).
   */
  public GeneralLocation(float lat, float lon, String name, OMGraphic marker,
                         int horizAlign, int vertAlign)
  {
    super(lat, lon, name, marker);
    this.horizAlign = horizAlign;
    this.vertAlign = vertAlign;
    // Any value other than HORIZ_CENTER or HORIZ_RIGHT gives left justification.
    label.setJustify((horizAlign == HORIZ_CENTER) ? OMText.JUSTIFY_CENTER :
                     ((horizAlign == HORIZ_RIGHT) ? OMText.JUSTIFY_RIGHT :
                                                    OMText.JUSTIFY_LEFT));
    // This call reads vertAlign, so it has to come after the field assignments.
    setLabelOffsets(0, 0);
  }

  /**
   * Sets the pixel offsets of the label from its aligned position.
   * @param horizOffset horizontal offset in pixels (positive is right).
   * @param vertOffset vertical offset in pixels (positive is down).
   */
  public void setLabelOffsets(int horizOffset, int vertOffset)
  {
    // A 1x1 scratch image gives a Graphics for measuring the font without any window on screen.
    final FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)
                                .getGraphics().getFontMetrics(label.getFont());
    final int y;
    // Example with ascent 12 and descent 3: top gives y = 12, bottom gives y = -3, and any other
    // value gives (12 - 3) / 2 = 4 with integer division.
    if (vertAlign == VERT_TOP)
      y = fm.getAscent();
    else if (vertAlign == VERT_BOTTOM)
      y = -fm.getDescent();
    else
      y = (fm.getAscent() - fm.getDescent()) / 2;
    label.setX(horizOffset);
    // The metrics come from the label's font at the time of the call; after a font change, call
    // this again to realign the label.
    label.setY(y + vertOffset);
  }

  /**
   * Gets the horizontal label alignment.
   * @return the horizontal label alignment.
   */
  public int getHorizAlign()
  {
    return horizAlign;
  }

  /**
   * Gets the vertical label alignment.
   * @return the vertical label alignment.
   */
  public int getVertAlign()
  {
    return vertAlign;
  }

  /**
   * Gets the symbol number.
   * @return the symbol number (0 if not set).
   */
  public int getSymbolNumber()
  {
    return symbolNumber;
  }

  /**
   * Sets the symbol number.
   * @param symbolNumber the symbol number.
   */
  public void setSymbolNumber(int symbolNumber)
  {
    this.symbolNumber = symbolNumber;
  }

  /**
   * Gets the details string.
   * @return the details string, or null if none.
   */
  public String getDetails()
  {
    return details;
  }

  /**
   * Sets the details string.
   * @param details the details string.
   */
  public void setDetails(String details)
  {
    this.details = details;
  }
}
