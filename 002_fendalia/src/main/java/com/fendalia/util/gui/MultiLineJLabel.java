/*
 * Makes a read-only text area pass for a label: no editing, focus, background or border, and the
 * look-and-feel's label font and color. Wrapped text can then sit among ordinary labels without
 * looking like an input field.
 */
package com.fendalia.util.gui;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Label showing text over several lines: new-line characters start new
 * lines and long lines are wrapped at word boundaries.
 */
public class MultiLineJLabel extends JTextArea
{
    /**
     * Creates a label.
     * @param textStr the text to show.
     */
    public MultiLineJLabel(String textStr)
    {
        super(textStr);
        setEditable(false);
        setFocusable(false);
        setOpaque(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setBorder(BorderFactory.createEmptyBorder());
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
    }
}
