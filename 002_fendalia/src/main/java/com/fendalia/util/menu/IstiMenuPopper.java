/*
 * Opens one fixed popup menu at the mouse position of whichever mouse event the platform marks as
 * the popup trigger. All three mouse callbacks go to 'processMouseEvent()', because on some
 * platforms the trigger comes on press and on others on release. One instance can be added to many
 * components; the menu is shown relative to whichever component got the event.
 */
package com.fendalia.util.menu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JPopupMenu;

/**
 * Mouse listener that shows a popup menu on the platform's popup trigger.
 * Add it as a mouse listener to the components that are to show the menu;
 * subclasses may override 'processMouseEvent()'.
 */
public class IstiMenuPopper extends MouseAdapter
{
    /** The popup menu to show. */
    protected final JPopupMenu popupMenuObj;

    /**
     * Creates a popper for the given popup menu.
     * @param popupMenuObj the popup menu to show.
     */
    public IstiMenuPopper(JPopupMenu popupMenuObj)
    {
        this.popupMenuObj = popupMenuObj;
    }

    /**
     * Forwards the event to 'processMouseEvent()'.
     * @param e the mouse event.
     */
    public void mousePressed(MouseEvent e)
    {
        processMouseEvent(e);
    }

    /**
     * Forwards the event to 'processMouseEvent()'.
     * @param e the mouse event.
     */
    public void mouseReleased(MouseEvent e)
    {
        processMouseEvent(e);
    }

    /**
     * Forwards the event to 'processMouseEvent()'.
     * @param e the mouse event.
     */
    public void mouseClicked(MouseEvent e)
    {
        processMouseEvent(e);
    }

    /**
     * Shows the popup menu at the mouse position when the event is the
     * popup trigger.
     * @param e the mouse event.
     */
    protected void processMouseEvent(MouseEvent e)
    {
        // The coordinates are relative to the event's own component, which is also the invoker
        // passed to 'show()'.
        if(e.isPopupTrigger())
            popupMenuObj.show(e.getComponent(),e.getX(),e.getY());
    }
}
