/*
 * Builds a JPopupMenu with an optional bold, centred title and with menu items identified by their
 * text. Adding an item whose text already exists replaces it in place, and removing also goes by
 * text. Both operations rely on findItemIndex to locate the item. show opens the menu at the
 * current mouse position, converted into the parent's coordinates.
 */
package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.ActionListener;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Small titled popup menu built item by item.
 */
public class IstiMenuPanel
{
    /**
     * With a title, children 0 and 1 are the title label and its separator, so items start at
     * index 2; findItemIndex returns positions in this whole child list, which is what remove and
     * insert expect.
     */
    private final JPopupMenu popupMenuObj = new JPopupMenu();

    /**
     * Creates a menu.
     * @param titleStr the title shown at the top of the menu (null for
     * none).
     */
    public IstiMenuPanel(String titleStr)
    {
        if(titleStr != null)
        {
            final JLabel labelObj = new JLabel(titleStr,JLabel.CENTER);
            labelObj.setFont(labelObj.getFont().deriveFont(java.awt.Font.BOLD));
            popupMenuObj.add(labelObj);
            popupMenuObj.addSeparator();
        }
    }

    /**
     * Adds a menu item; an existing item with the same text is replaced.
     * @param textStr the text of the item.
     * @param toolTipStr the tool tip of the item (may be null).
     * @param listenerObj the listener called when the item is chosen.
     */
    public void addMenuItem(String textStr, String toolTipStr,
                                                   ActionListener listenerObj)
    {
        final JMenuItem itemObj = new JMenuItem(textStr);
        itemObj.setToolTipText(toolTipStr);
        if(listenerObj != null)
            itemObj.addActionListener(listenerObj);
        // Replacing at the same index keeps a re-added item in its place instead of moving it to
        // the end; for example, re-adding "Copy" found at index 3 puts the new item back at 3 with
        // only the new listener.
        final int idx = findItemIndex(textStr);
        if(idx >= 0)
        {
            popupMenuObj.remove(idx);
            popupMenuObj.insert(itemObj,idx);
        }
        else
            popupMenuObj.add(itemObj);
    }

    /**
     * Removes the menu item with the given text (if any).
     * @param textStr the text of the item.
     */
    public void removeMenuItem(String textStr)
    {
        final int idx = findItemIndex(textStr);
        if(idx >= 0)
            popupMenuObj.remove(idx);
    }

    /**
     * Returns the index of the menu item with the given text.
     * @param textStr the text of the item.
     * @return the index of the item, or -1 if not found.
     */
    private int findItemIndex(String textStr)
    {
        final Component[] compsArr = popupMenuObj.getComponents();
        for(int i=0; i<compsArr.length; ++i)
        {
            // The title JLabel and separators are not JMenuItems, so the instanceof test skips
            // them; with duplicate texts the first match wins.
            if(compsArr[i] instanceof JMenuItem &&
                        ((JMenuItem)compsArr[i]).getText().equals(textStr))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the menu over the parent component, at the mouse position if
     * it is known.
     * @param parentComp the parent component.
     */
    public void show(Component parentComp)
    {
        Point pointObj = null;
        final PointerInfo infoObj = MouseInfo.getPointerInfo();
        // convertPointFromScreen needs the parent on screen to know its location, and
        // getPointerInfo returns null when no mouse is available, so either case falls back to the
        // parent's top-left corner.
        if(infoObj != null && parentComp.isShowing())
        {
            pointObj = infoObj.getLocation();
            SwingUtilities.convertPointFromScreen(pointObj,parentComp);
        }
        if(pointObj == null)
            pointObj = new Point(0,0);
        popupMenuObj.show(parentComp,pointObj.x,pointObj.y);
    }
}
