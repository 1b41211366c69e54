/*
 * Callback contract between 'IstiMenuLoader' and the application. The loader calls
 * 'isMenuItemSelected()' once, while building each check-box item, to set its starting state. It
 * then calls 'processMenuItemEvent()' with the item's name on every activation, so subclasses
 * dispatch on the name rather than on Swing objects.
 */
package com.fendalia.util.menu;

import java.awt.AWTEvent;

/**
 * Receives the events of the menu items built by an 'IstiMenuLoader'.
 * Each item is known by the name given to it in the menus XML file.
 */
public abstract class IstiMenuHandler
{
    /**
     * Creates a menu handler.
     */
    public IstiMenuHandler()
    {
    }

    /**
     * Called when a menu item is activated.
     * @param name the name of the menu item (its "name" in the menus file).
     * @param displayText the display text of the menu item.
     * @param isSelected the new state of a check-box item; false for other
     * items.
     * @param evtObj the event object (whose source is the menu item), or
     * null if none.
     */
    public abstract void processMenuItemEvent(String name, String displayText,
                                            boolean isSelected, AWTEvent evtObj);

    /**
     * Returns the initial state of a check-box menu item; called by the
     * menu loader when it creates the item.
     * @param name the name of the menu item.
     * @param displayText the display text of the menu item.
     * @return true if the item is to be shown as selected.  This default
     * version returns false.
     */
    public boolean isMenuItemSelected(String name, String displayText)
    {
        // With this default, every check-box item starts cleared.
        return false;
    }
}
