/*
 * Extends JPopupMenu to record the invoker-relative point of every show(Component,int,int) call,
 * so that an action fired from the menu can later ask where the menu was opened.
 */
package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.Point;
import javax.swing.JPopupMenu;

/**
 * Popup menu that remembers the location where it was last shown, so
 * that a menu action can find the item under the mouse.
 */
public class IstiPopupMenu extends JPopupMenu
{
    private Point lastShowLocation = null;

    /**
     * Creates a popup menu.
     */
    public IstiPopupMenu()
    {
    }

    /**
     * Shows the menu and remembers the given location.
     * @param invoker the component in whose space the menu is shown.
     * @param x the x position in the invoker's coordinate space.
     * @param y the y position in the invoker's coordinate space.
     */
    public void show(Component invoker, int x, int y)
    {
        // The point is recorded before the menu appears and kept after it closes, so
        // getLastShowLocation returns the latest opening point until the next show.
        lastShowLocation = new Point(x,y);
        super.show(invoker,x,y);
    }

    /**
     * Returns the location where the menu was last shown, in the
     * coordinate space of its invoker.
     * @return the location, or null if the menu has not been shown.
     */
    public Point getLastShowLocation()
    {
        return lastShowLocation;
    }
}
