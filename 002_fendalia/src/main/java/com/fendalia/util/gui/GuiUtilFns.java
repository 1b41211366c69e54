/*
 * Measures text without a shown component by asking a one-pixel offscreen image for font metrics.
 * Those measurements give plain string widths, widths with a fallback value, and strings of spaces
 * sized to a pixel width. Every measurement goes through getFontMetrics, which opens and disposes
 * a graphics context on the shared image each time.
 */
package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.swing.JList;

/**
 * Static GUI helper functions (text widths and spacing).
 */
public class GuiUtilFns
{
    /** Image used to get font metrics without a shown component. */
    private static final BufferedImage metricsImageObj =
                              new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB);

    /**
     * Returns the font metrics for the given font.
     * @param fontObj the font.
     * @return the font metrics.
     */
    private static FontMetrics getFontMetrics(Font fontObj)
    {
        // A fresh Graphics2D is made on each call and disposed in the finally block, so it is
        // released even when getFontMetrics throws.
        final Graphics2D g = metricsImageObj.createGraphics();
        try
        {
            return g.getFontMetrics(fontObj);
        }
        finally
        {
            g.dispose();
        }
    }

    /**
     * Returns the width of the string in the given font.
     * @param fontObj the font.
     * @param str the string.
     * @return the width in pixels.
     */
    public static int getStringWidth(Font fontObj, String str)
    {
        return getFontMetrics(fontObj).stringWidth(str);
    }

    /**
     * Returns the width of the string in the given font.
     * @param fontObj the font (may be null).
     * @param str the string (may be null).
     * @param defaultWidth the width returned when the font or string is
     * null or the width cannot be measured.
     * @return the width in pixels.
     */
    public static int getStringWidth(Font fontObj, String str, int defaultWidth)
    {
        // A null font or string returns the fallback without measuring anything.
        if(fontObj == null || str == null)
            return defaultWidth;
        try
        {
            return getStringWidth(fontObj,str);
        }
        catch(Exception ex)
        {
            return defaultWidth;
        }
    }

    /**
     * Returns a string of spaces at least the given width in the font of
     * the given component.
     * @param width the width in pixels.
     * @param compObj the component whose font is used.
     * @return the string of spaces (at least one space).
     */
    public static String getSpacerStrForWidth(int width, Component compObj)
    {
        final Font fontObj = compObj.getFont();
        final FontMetrics fm = (fontObj != null) ? getFontMetrics(fontObj) : null;
        // Starting with one space means the result is never empty, even when width is zero or
        // negative.
        final StringBuffer buff = new StringBuffer(" ");
        // The charWidth check stops the loop from running forever when a space measures zero
        // pixels; with a null font the single space is returned. Example: width 10 with a 3-pixel
        // space measures 3, 6, 9 and then 12, giving four spaces.
        if(fm != null && fm.charWidth(' ') > 0)
        {
            while(fm.stringWidth(buff.toString()) < width)
                buff.append(' ');
        }
        return buff.toString();
    }

    /**
     * Sets the width of the list's cells so that the list keeps the given
     * width even when it is empty.
     * @param listObj the list.
     * @param width the width in pixels.
     */
    public static void setEmptyJListWidth(JList listObj, int width)
    {
        listObj.setFixedCellWidth(width);
    }
}
