/*
 * Paints a small filled circle or square, with an optional outline, beside or over the label text,
 * in one of two ways chosen by updateLabel. With an empty spacer the symbol is a SymbolIcon set as
 * the label's icon, and Swing places it left of the text. With a spacer the icon is removed, and
 * paintComponent draws the symbol itself over the spacer's part of the text after the normal label
 * painting. Color, outline, shape and offset changes only repaint; size, spacer and text changes
 * go through updateLabel.
 */
package com.fendalia.util.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Label that shows a colored symbol with its text.  With no spacer string
 * the symbol is shown to the left of the text; with a spacer string the
 * text is preceded by the spacer and the symbol is drawn centered over
 * the spacer.  The symbol X offset shifts the symbol horizontally.
 */
public class SymbolJLabel extends JLabel
{
    /** Symbol-object value for a filled circle. */
    private static final int CIRCLE_SYMBOL = 1;
    /** Symbol-object value for a filled square. */
    private static final int SQUARE_SYMBOL = 2;

    private final boolean symbolFlag;
    private Color colorObj;
    private Color outlineColorObj = null;
    private int symbolObject = CIRCLE_SYMBOL;
    private int symbolSize = 10;
    private int symbolXOffset = 0;
    private String spacerStr = "";
    /**
     * The label text without the spacer. updateLabel rebuilds the shown text from spacerStr and
     * this, so text set directly with setText is replaced by the next call that runs updateLabel.
     */
    private String labelTextStr;

    /**
     * Creates a symbol label.
     * @param textStr the label text.
     * @param colorObj the fill color of the symbol (null for none).
     * @param symbolFlag true to show the symbol; false for a plain label.
     */
    public SymbolJLabel(String textStr, Color colorObj, boolean symbolFlag)
    {
        super(textStr);
        // Null becomes an empty string so the concatenation in updateLabel never shows the word
        // null.
        labelTextStr = (textStr != null) ? textStr : "";
        this.colorObj = colorObj;
        this.symbolFlag = symbolFlag;
        updateLabel();
    }

    /**
     * Sets the fill color of the symbol.
     * @param colorObj the color (null for none).
     */
    public void setColorObj(Color colorObj)
    {
        this.colorObj = colorObj;
        repaint();
    }

    /**
     * Sets the outline color of the symbol.
     * @param colorObj the color (null for no outline).
     */
    public void setOutlineColorObj(Color colorObj)
    {
        outlineColorObj = colorObj;
        repaint();
    }

    /**
     * Sets the symbol shape.
     * @param symbolObject 1 for a filled circle, 2 for a filled square.
     */
    public void setSymbolObject(int symbolObject)
    {
        this.symbolObject = symbolObject;
        repaint();
    }

    /**
     * Sets the size of the symbol.
     * @param size the width and height of the symbol, in pixels.
     */
    public void setSymbolSize(int size)
    {
        symbolSize = size;
        updateLabel();
    }

    /**
     * Sets the horizontal offset of the symbol.
     * @param offset the offset, in pixels (negative moves left).
     */
    public void setSymbolXOffset(int offset)
    {
        symbolXOffset = offset;
        repaint();
    }

    /**
     * Sets the spacer string shown before the label text; the symbol is
     * drawn over the spacer.
     * @param str the spacer string (null or empty for none).
     */
    public void setSpacerString(String str)
    {
        spacerStr = (str != null) ? str : "";
        updateLabel();
    }

    /**
     * Sets the label text (shown after the spacer string).
     * @param str the text.
     */
    public void setLabelText(String str)
    {
        labelTextStr = (str != null) ? str : "";
        updateLabel();
    }

    /**
     * Updates the text and icon of the label.
     */
    private void updateLabel()
    {
        setText(spacerStr + labelTextStr);
        // Only one path draws the symbol: the icon is set just when there is no spacer, and
        // paintComponent returns early in that same case.
        setIcon((symbolFlag && spacerStr.length() <= 0) ? new SymbolIcon() : null);
        repaint();
    }

    /**
     * Paints the label and, when a spacer string is used, the symbol over
     * the spacer.
     * @param g the graphics context.
     */
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if(!symbolFlag || spacerStr.length() <= 0)
            return;
        // Takes the component area minus its insets, so the text rectangle computed below follows
        // the label's border and alignment.
        final Rectangle viewRect = new Rectangle(0,0,getWidth(),getHeight());
        final Insets insets = getInsets();
        viewRect.x += insets.left;
        viewRect.y += insets.top;
        viewRect.width -= insets.left + insets.right;
        viewRect.height -= insets.top + insets.bottom;
        final Rectangle iconRect = new Rectangle();
        final Rectangle textRect = new Rectangle();
        SwingUtilities.layoutCompoundLabel(this,getFontMetrics(getFont()),
                        getText(),null,getVerticalAlignment(),
                        getHorizontalAlignment(),getVerticalTextPosition(),
                        getHorizontalTextPosition(),viewRect,iconRect,textRect,0);
        // Example: text starting at x 4, a spacer 20 pixels wide and a 10-pixel symbol give 4 + 10
        // - 5 = 9, so the symbol spans 9 to 19 over a spacer spanning 4 to 24. A 16-pixel-high
        // text line puts its top at textRect.y + 3.
        final int spacerWidth = getFontMetrics(getFont()).stringWidth(spacerStr);
        paintSymbol(g,textRect.x + spacerWidth/2 - symbolSize/2 + symbolXOffset,
                           textRect.y + (textRect.height - symbolSize)/2);
    }

    /**
     * Paints the symbol.
     * @param g the graphics context.
     * @param x the left position of the symbol.
     * @param y the top position of the symbol.
     */
    private void paintSymbol(Graphics g, int x, int y)
    {
        // A null fill color hides the whole symbol, outline included.
        if(colorObj == null || symbolSize <= 0)
            return;
        // Drawing on a copy keeps the antialiasing hint and colors out of the caller's graphics;
        // the copy is disposed at the end.
        final Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                             RenderingHints.VALUE_ANTIALIAS_ON);
        // One less than the size because drawRect and drawOval cover one pixel more than the given
        // width and height. For a size of 10, the fill is 9 pixels wide and the outline spans
        // exactly 10.
        final int size = symbolSize - 1;
        g2.setColor(colorObj);
        // Any value other than SQUARE_SYMBOL gives a circle.
        if(symbolObject == SQUARE_SYMBOL)
            g2.fillRect(x,y,size,size);
        else
            g2.fillOval(x,y,size,size);
        if(outlineColorObj != null)
        {
            g2.setColor(outlineColorObj);
            if(symbolObject == SQUARE_SYMBOL)
                g2.drawRect(x,y,size,size);
            else
                g2.drawOval(x,y,size,size);
        }
        g2.dispose();
    }


    /**
     * Icon showing the symbol to the left of the text.
     */
    private class SymbolIcon implements Icon
    {
        public int getIconWidth()
        {
            return symbolSize;
        }

        public int getIconHeight()
        {
            return symbolSize;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            // The offset shifts only the drawing, not the icon's reported width, so a large offset
            // can draw the symbol over the text.
            paintSymbol(g,x + symbolXOffset,y);
        }
    }
}
