/*
 * Turns a menus XML document into Swing menu components and connects them to an 'IstiMenuHandler'.
 * 'loadFile()' parses the document with 'IstiXmlUtils' and creates one top-level component per
 * child of the root. It passes each component to 'addChildItems()', which walks the child elements
 * recursively and creates submenus, plain items, check-box items and separators. Every actionable
 * item gets an 'ItemActionListener' that forwards its name, text and check state to the handler.
 * Built components stay in 'topMenuObjectsMap' by name until the next load, and failures are
 * reported as false plus a message in 'errorMessage'.
 */
package com.fendalia.util.menu;

import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.gui.IstiPopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import org.jdom.Element;

/**
 * Builds Swing menus from a menus XML file and sends the events of their
 * items to an 'IstiMenuHandler'.  Form of the file:
 * <pre>
 * &lt;Menus&gt;
 *   &lt;MenuBar name="TopMenu"&gt;
 *     &lt;Menu name="File" text="File"&gt;
 *       &lt;MenuItem name="Settings" text="Settings..."/&gt;
 *       &lt;CheckBoxItem name="showLegend" text="Show Legend"/&gt;
 *       &lt;Separator/&gt;
 *       &lt;Menu name="More" text="More"&gt; ... &lt;/Menu&gt;
 *       &lt;MenuItem name="Exit" text="Exit"/&gt;
 *     &lt;/Menu&gt;
 *   &lt;/MenuBar&gt;
 *   &lt;PopupMenu name="EventPopup"&gt; ...items... &lt;/PopupMenu&gt;
 * &lt;/Menus&gt;
 * </pre>
 * The children of "Menus" (MenuBar, PopupMenu or Menu) are the top menu
 * objects, found by name with 'getTopMenuObject()'.  A missing "text"
 * attribute means the text is the name.
 */
public class IstiMenuLoader
{
    /** Name of the root element of a menus file. */
    public static final String ROOT_ELEMENT_NAME = "Menus";
    /** Name of the default top menu bar. */
    public static final String TOP_MENU_NAME = "TopMenu";

    /** Handler for the events of the menu items. */
    protected final IstiMenuHandler menuHandlerObj;
    /** Top menu objects, by name. */
    protected final Map topMenuObjectsMap = new HashMap();
    /** Message for the last error, or null if none. */
    protected String errorMessage = null;

    /**
     * Creates a menu loader.
     * @param menuHandlerObj the handler for the events of the menu items.
     */
    public IstiMenuLoader(IstiMenuHandler menuHandlerObj)
    {
        this.menuHandlerObj = menuHandlerObj;
    }

    /**
     * Loads a menus XML file and builds its menus (any menus built before
     * are dropped).
     * @param fileName the name of the file (a file path or a class-path
     * resource).
     * @return true if successful; false if an error occurred (see
     * 'getErrorMessage()').
     */
    public boolean loadFile(String fileName)
    {
        // Clearing first means a failed load keeps only the top menus completed before the bad
        // element; an unreadable file leaves the map empty.
        topMenuObjectsMap.clear();
        final IstiXmlUtils xmlUtilsObj = new IstiXmlUtils();
        if(!xmlUtilsObj.loadFile(fileName,ROOT_ELEMENT_NAME))
        {
            // The XML utility's own message is kept, since that utility object is discarded when
            // this method returns.
            errorMessage = xmlUtilsObj.getErrorMessage();
            return false;
        }
        final Iterator iterObj =
                             xmlUtilsObj.getRootElement().getChildren().iterator();
        Element elemObj;
        JComponent compObj;
        while(iterObj.hasNext())
        {
            elemObj = (Element)iterObj.next();
            // Only these three element names may appear directly under the root; a top-level JMenu
            // takes its text from 'getText()', while bars and popups have none.
            if(elemObj.getName().equals("MenuBar"))
                compObj = new JMenuBar();
            else if(elemObj.getName().equals("PopupMenu"))
                compObj = new IstiPopupMenu();
            else if(elemObj.getName().equals("Menu"))
                compObj = new JMenu(getText(elemObj));
            else
            {
                setError("Unexpected element \"" + elemObj.getName() + "\"",fileName);
                return false;
            }
            // The name is required because it is the key under which 'getTopMenuObject()' finds
            // the object.
            if(elemObj.getAttributeValue("name") == null)
            {
                setError("Element \"" + elemObj.getName() + "\" has no name",fileName);
                return false;
            }
            compObj.setName(elemObj.getAttributeValue("name"));
            if(!addChildItems(elemObj,compObj,fileName))
                return false;
            // The object is stored only after all its children were built; a later element with
            // the same name replaces an earlier one, so two popups named "EventPopup" leave only
            // the second.
            topMenuObjectsMap.put(compObj.getName(),compObj);
        }
        return true;
    }

    /**
     * Returns the top menu object of the given name.
     * @param name the name of the object.
     * @return the object (a JMenuBar, JPopupMenu or JMenu), or null if
     * none has the name.
     */
    public Object getTopMenuObject(String name)
    {
        // Gives null before any successful load and for names absent from the last loaded file.
        return topMenuObjectsMap.get(name);
    }

    /**
     * Returns the top menu object named "TopMenu" (the menu bar).
     * @return the object, or null if none has the name.
     */
    public Object getTopMenuBarObject()
    {
        return getTopMenuObject(TOP_MENU_NAME);
    }

    /**
     * Returns the message for the last error.
     * @return the error message, or null if none.
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Clears the error message.
     */
    public void clearErrorMessage()
    {
        errorMessage = null;
    }

    /**
     * Creates the items for the child elements of the given element and
     * adds them to the given menu component.
     * @param parentElemObj the element.
     * @param parentCompObj the menu component (a JMenuBar, JPopupMenu or
     * JMenu).
     * @param fileName the name of the file (for error messages).
     * @return true if successful; false if an error occurred.
     */
    protected boolean addChildItems(Element parentElemObj, JComponent parentCompObj,
                                                                    String fileName)
    {
        // Children are added in document order, which becomes their order in the menu.
        final Iterator iterObj = parentElemObj.getChildren().iterator();
        Element elemObj;
        String elemName, name, text;
        while(iterObj.hasNext())
        {
            elemObj = (Element)iterObj.next();
            elemName = elemObj.getName();
            // Separators carry no name or text, so they are handled before the name check and skip
            // the rest of the loop.
            if(elemName.equals("Separator"))
            {
                if(parentCompObj instanceof JMenu)
                    ((JMenu)parentCompObj).addSeparator();
                else if(parentCompObj instanceof JPopupMenu)
                    ((JPopupMenu)parentCompObj).addSeparator();
                else
                {  //no separators on a menu bar
                    setError("Separator not allowed in a menu bar",fileName);
                    return false;
                }
                continue;
            }
            // Every other element needs a "name": it becomes the component name, the action
            // command and the key the handler receives.
            if((name=elemObj.getAttributeValue("name")) == null)
            {
                setError("Element \"" + elemName + "\" has no name",fileName);
                return false;
            }
            text = getText(elemObj);
            final JMenuItem itemObj;
            // Menu is tested before the menu-bar check, so submenus are allowed at any level,
            // including directly on a bar; an error at any depth of the recursion returns false up
            // through every level.
            if(elemName.equals("Menu"))
            {
                itemObj = new JMenu(text);
                if(!addChildItems(elemObj,itemObj,fileName))
                    return false;
            }
            else if(parentCompObj instanceof JMenuBar)
            {  //only menus may be put on a menu bar
                setError("Element \"" + elemName + "\" not allowed in a menu bar",
                                                                           fileName);
                return false;
            }
            else if(elemName.equals("MenuItem"))
                itemObj = new JMenuItem(text);
            else if(elemName.equals("CheckBoxItem"))
            {
                // The handler supplies the starting check state here, once per load.
                itemObj = new JCheckBoxMenuItem(text,
                                         menuHandlerObj.isMenuItemSelected(name,text));
            }
            else
            {
                setError("Unexpected element \"" + elemName + "\"",fileName);
                return false;
            }
            itemObj.setName(name);
            itemObj.setActionCommand(name);
            // Menus only open their submenu, so they get no listener and the handler never sees
            // events for them.
            if(!(itemObj instanceof JMenu))
                itemObj.addActionListener(new ItemActionListener(name));
            parentCompObj.add(itemObj);
        }
        return true;
    }

    /**
     * Returns the display text of an element ("text" attribute, or the
     * name if none).
     * @param elemObj the element.
     * @return the display text.
     */
    protected static String getText(Element elemObj)
    {
        final String text = elemObj.getAttributeValue("text");
        // A present but empty "text" is used as it is; only a missing attribute falls back to the
        // name.
        return (text != null) ? text : elemObj.getAttributeValue("name");
    }

    /**
     * Sets the error message.
     * @param msgStr the message.
     * @param fileName the name of the file.
     */
    protected void setError(String msgStr, String fileName)
    {
        // For example, "Separator not allowed in a menu bar" for file "menus.xml" becomes
        // "Separator not allowed in a menu bar in menus file "menus.xml"".
        errorMessage = msgStr + " in menus file \"" + fileName + "\"";
    }

    /**
     * Sends the action events of a menu item to the menu handler.
     */
    protected class ItemActionListener implements ActionListener
    {
        /** Name of the menu item. */
        protected final String name;

        /**
         * Creates a listener for the named menu item.
         * @param name the name of the menu item.
         */
        public ItemActionListener(String name)
        {
            this.name = name;
        }

        /**
         * Calls the menu handler with the name, text and state of the item.
         * @param evtObj the action event (its source is the menu item).
         */
        public void actionPerformed(ActionEvent evtObj)
        {
            // The cast holds because these listeners are only added to JMenuItem objects in
            // 'addChildItems()'. The text is read from the item when the event fires, while the
            // name was fixed at build time; the selected flag is false for anything but a
            // check-box item.
            final JMenuItem itemObj = (JMenuItem)evtObj.getSource();
            menuHandlerObj.processMenuItemEvent(name,itemObj.getText(),
                 (itemObj instanceof JCheckBoxMenuItem) && itemObj.isSelected(),evtObj);
        }
    }
}
