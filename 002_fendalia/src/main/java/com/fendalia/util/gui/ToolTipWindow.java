/*
 * Shows a JToolTip in its own small window that the caller moves and shows by hand, typically from
 * mouse events. Set the text first so the window is packed to fit, then place it by the pointer,
 * then show it.
 */
package com.fendalia.util.gui;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import javax.swing.JToolTip;
import javax.swing.JWindow;

/**
 * Small window showing a tool tip text next to the mouse pointer.
 */
public class ToolTipWindow
{
    /** Distance of the window from the mouse pointer, in pixels. */
    private static final int MOUSE_OFFSET = 12;
    private final JWindow windowObj;
    private final JToolTip toolTipObj = new JToolTip();

    /**
     * Creates a tool-tip window without an owner frame.
     */
    public ToolTipWindow()
    {
        this(null);
    }

    /**
     * Creates a tool-tip window.
     * @param ownerFrame the owner frame (may be null).
     */
    public ToolTipWindow(Frame ownerFrame)
    {
        windowObj = new JWindow(ownerFrame);
        // A non-focusable window does not take the keyboard focus from the window under the
        // pointer when it appears.
        windowObj.setFocusableWindowState(false);
        windowObj.getContentPane().add(toolTipObj);
    }

    /**
     * Sets the text of the tool tip.
     * @param textStr the text.
     */
    public void setText(String textStr)
    {
        toolTipObj.setTipText(textStr);
        windowObj.pack();
    }

    /**
     * Moves the window next to (below and right of) the mouse pointer.
     * @param evtObj the mouse event giving the pointer position.
     */
    public void setLocation(MouseEvent evtObj)
    {
        // Screen coordinates are used because the window is top-level; a pointer at 100, 200 puts
        // the window's corner at 112, 212.
        windowObj.setLocation(evtObj.getXOnScreen() + MOUSE_OFFSET,
                                       evtObj.getYOnScreen() + MOUSE_OFFSET);
    }

    /**
     * Shows the window.
     */
    public void show()
    {
        windowObj.setVisible(true);
    }

    /**
     * Hides the window.
     */
    public void hide()
    {
        windowObj.setVisible(false);
    }
}
