/*
 * A JButton that sets the hand cursor once, at construction, so the cursor appears whenever the
 * mouse is over the button.
 */
package com.fendalia.util.gui;

import java.awt.Cursor;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button that shows the hand (link) cursor while the mouse is over it.
 */
public class HandJButton extends JButton
{
    /**
     * Creates a button without text.
     */
    public HandJButton()
    {
        // Delegates so that both constructors set the cursor.
        this(null,null);
    }

    /**
     * Creates a button.
     * @param textStr the button text (may be null).
     * @param iconObj the button icon (may be null).
     */
    public HandJButton(String textStr, Icon iconObj)
    {
        super(textStr,iconObj);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
