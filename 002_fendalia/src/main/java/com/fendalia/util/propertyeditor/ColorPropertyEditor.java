/*
 * Keeps a Color value and mirrors it on a button whose background is the color and whose label is
 * the hex text. A click opens a JColorChooser that starts on the current value. A chosen color
 * goes through setValue(), which also repaints the button and notifies property-change listeners.
 * setAsText() parses hex text into a Color, and getAsText() formats the value back with its alpha.
 */
package com.fendalia.util.propertyeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * Property editor for a Color value.  As text the color is a hex string:
 * "aarrggbb", or "rrggbb" for an opaque color (a leading '#' or "0x" is
 * allowed); 'getAsText()' gives "aarrggbb".  The custom editor is a button
 * showing the color that opens a color chooser.
 */
public class ColorPropertyEditor extends PropertyEditorSupport
{
    /** The button of the editor. */
    protected final JButton buttonObj = new JButton();

    /**
     * Creates a color property editor.
     */
    public ColorPropertyEditor()
    {
        buttonObj.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                final Color colorObj = JColorChooser.showDialog(
                                 buttonObj,"Select Color",(Color)getValue());
                // Cancelling the chooser returns null, which leaves the value as it was.
                if(colorObj != null)
                    setValue(colorObj);
            }
        });
    }

    /**
     * Sets the value and shows it on the button.
     * @param valueObj the new value (a Color).
     */
    public void setValue(Object valueObj)
    {
        super.setValue(valueObj);
        // A non-Color value is still stored, but the button keeps its old color and text.
        if(valueObj instanceof Color)
        {
            buttonObj.setBackground((Color)valueObj);
            buttonObj.setText(getAsText());
        }
    }

    /**
     * Sets the value from a hex string.
     * @param text "aarrggbb" or "rrggbb" (a leading '#' or "0x" allowed).
     * @throws IllegalArgumentException if the text is not a hex color.
     */
    public void setAsText(String text)
    {
        // One prefix, '#' or "0x", is removed before parsing.
        text = text.trim();
        if(text.startsWith("#"))
            text = text.substring(1);
        else if(text.startsWith("0x") || text.startsWith("0X"))
            text = text.substring(2);
        // The text is parsed before its length is checked, so non-hex text fails here with the
        // NumberFormatException of parseLong().
        final long val = Long.parseLong(text,16);
        if(text.length() > 8)
            throw new IllegalArgumentException("Invalid color value:  " + text);
        // More than six digits means the alpha is included. "#FF0000" gives 0xFF0000 with no
        // alpha, an opaque red, while "80FF0000" gives the same red at alpha 0x80.
        setValue(new Color((int)val,text.length() > 6));
    }

    /**
     * Returns the value as "aarrggbb".
     * @return the hex string, or null if no color set.
     */
    public String getAsText()
    {
        final Object valueObj = getValue();
        // %08x applied to the signed int from getRGB() prints all 32 bits, so opaque red comes out
        // as "ffff0000".
        return (valueObj instanceof Color) ?
                String.format("%08x",Integer.valueOf(((Color)valueObj).getRGB())) : null;
    }

    /**
     * Returns true (the editor has a custom editor component).
     * @return true.
     */
    public boolean supportsCustomEditor()
    {
        return true;
    }

    /**
     * Returns the button of the editor.
     * @return the button.
     */
    public Component getCustomEditor()
    {
        return buttonObj;
    }
}
