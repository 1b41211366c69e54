/*
 * Builds Swing objects from the util GUI classes and drives them as a user would. The menu test
 * writes a menus XML file, loads it with IstiMenuLoader bound to a handler that records each call,
 * clicks two items and checks the name, text, selection state and source passed back. The
 * inspector test opens a CfgPropertyInspector dialog for two config items, edits the "Max count"
 * field and closes with OK, then checks the item value and the order of notifications. Swing work
 * runs through invokeAndWait, so the assertions after it see finished results.
 */
package com.fendalia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.util.gui.IstiPopupMenu;
import com.fendalia.util.menu.IstiMenuHandler;
import com.fendalia.util.menu.IstiMenuLoader;
import com.fendalia.util.propertyeditor.CfgPropertyInspector;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests for the util GUI classes: menus loaded from a menus file, and a
 * config item edited through the settings property inspector.
 */
public class UtilGuiTest
{
    @TempDir
    File tempDir;

    @Test
    public void menuFileItemDispatchesItsNameToHandler() throws Exception
    {
        final File menusFile = new File(tempDir,"TestMenus.xml");
        // The file defines one menu bar with a File menu (plain item, check box, separator, plain
        // item) and one popup menu, so both top-level kinds are built.
        Files.write(menusFile.toPath(),("<Menus>\n" +
                "  <MenuBar name=\"TopMenu\">\n" +
                "    <Menu name=\"File\" text=\"File\">\n" +
                "      <MenuItem name=\"Settings\" text=\"Settings...\"/>\n" +
                "      <CheckBoxItem name=\"showLegend\" text=\"Show Legend\"/>\n" +
                "      <Separator/>\n" +
                "      <MenuItem name=\"Exit\" text=\"Exit\"/>\n" +
                "    </Menu>\n" +
                "  </MenuBar>\n" +
                "  <PopupMenu name=\"EventPopup\">\n" +
                "    <MenuItem name=\"ShowProducts\" text=\"Products\"/>\n" +
                "  </PopupMenu>\n" +
                "</Menus>\n").getBytes("UTF-8"));
        // Each handler call is kept as {name, display text, selected flag, event source}.
        final List calls = new ArrayList();
        final IstiMenuLoader loader = new IstiMenuLoader(new IstiMenuHandler()
            {
                public void processMenuItemEvent(String name, String displayText,
                                              boolean isSelected, AWTEvent evtObj)
                {
                    calls.add(new Object[] {name,displayText,Boolean.valueOf(isSelected),
                                                                    evtObj.getSource()});
                }

                public boolean isMenuItemSelected(String name, String displayText)
                {
                    // Only "showLegend" is reported as selected; the loader uses this for the
                    // check box's starting state.
                    return name.equals("showLegend");
                }
            });
        assertTrue(loader.loadFile(menusFile.getPath()),String.valueOf(loader.getErrorMessage()));
        assertTrue(loader.getTopMenuObject("EventPopup") instanceof IstiPopupMenu);
        final JMenuBar menuBar = (JMenuBar)loader.getTopMenuBarObject();
        final JMenu fileMenu = menuBar.getMenu(0);
        assertEquals("File",fileMenu.getText());
        final JMenuItem settingsItem = fileMenu.getItem(0);
        // Index 1 is the check box; the separator follows at index 2 and is not used.
        final JMenuItem legendItem = fileMenu.getItem(1);
        assertTrue(legendItem.isSelected());       //state from isMenuItemSelected
        SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    // doClick(0) clicks with no press delay; running on the event thread means the
                    // handler has finished before invokeAndWait returns.
                    settingsItem.doClick(0);
                    legendItem.doClick(0);
                }
            });
        assertEquals(2,calls.size());
        final Object [] settingsCall = (Object [])calls.get(0);
        assertEquals("Settings",settingsCall[0]);
        assertEquals("Settings...",settingsCall[1]);
        assertSame(settingsItem,settingsCall[3]);
        final Object [] legendCall = (Object [])calls.get(1);
        assertEquals("showLegend",legendCall[0]);
        // The check box started selected, so the click turns it off and the handler gets the new
        // state, false.
        assertEquals(Boolean.FALSE,legendCall[2]);  //toggled off by the click

        // A missing file makes loadFile return false and leaves an error message.
        assertFalse(loader.loadFile(new File(tempDir,"none.xml").getPath()));
        assertNotNull(loader.getErrorMessage());
    }

    @Test
    public void configItemEditedThroughCfgPropertyInspector() throws Exception
    {
        final CfgProperties props = new CfgProperties();
        props.add("showMapFlag",Boolean.TRUE,null,"Show map").setGroupSelObj("Display");
        // setValidator and setGroupSelObj return the item, so the chained result can be kept as
        // countItem.
        final CfgPropItem countItem = props.add("maxCount",Integer.valueOf(10),null,
                               "Max count").setValidator(1,100).setGroupSelObj("Config");
        final List changes = new ArrayList();
        countItem.addDataChangedListener(new DataChangedListener()
            {
                public void dataChanged(Object sourceObj)
                {
                    changes.add("dataChanged");
                }
            });
        // One-element arrays carry the inspector and field created in the first event-thread task
        // to the second one.
        final CfgPropertyInspector[] inspectorArr = new CfgPropertyInspector[1];
        final JTextField[] fieldArr = new JTextField[1];
        SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    final CfgPropertyInspector inspector = new CfgPropertyInspector(props);
                    inspectorArr[0] = inspector;
                    inspector.addPropertyChangeListener(new PropertyChangeListener()
                        {
                            public void propertyChange(PropertyChangeEvent evt)
                            {
                                // Only "ChangeAll" property events are recorded, so the list shows
                                // just the item notice and the inspector notice.
                                if("ChangeAll".equals(evt.getPropertyName()))
                                    changes.add("ChangeAll");
                            }
                        });
                    // The "Config" tab is selected before showing, so the "Max count" field is
                    // built on the visible tab.
                    inspector.setSelectedTabName("Config");
                    // showDialog returns while the dialog is open, since the task goes on to
                    // search for the field.
                    inspector.showDialog(null,"Settings","Settings",false,false);
                    // Fields are located by tool tip, which for this item is its description "Max
                    // count".
                    fieldArr[0] = findTextField(inspector,"Max count");
                }
            });
        SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    assertEquals("Config",inspectorArr[0].getCurrentTabName());
                    assertEquals("10",fieldArr[0].getText());
                    fieldArr[0].setText("42");
                    // Closing with true applies the edited text "42" to the item and hides the
                    // dialog window.
                    inspectorArr[0].closeDialog(true);
                    assertFalse(SwingUtilities.getWindowAncestor(inspectorArr[0]).isVisible());
                }
            });
        assertEquals(42,countItem.intValue());
        // The item's own dataChanged listener runs before the inspector's "ChangeAll" event is
        // fired.
        assertEquals("[dataChanged, ChangeAll]",changes.toString());
    }

    /** Returns the text field whose tool tip is the given text. */
    private static JTextField findTextField(Container parentObj, String tipText)
    {
        // A depth-first search through nested containers returns the first matching field, or null
        // when none matches.
        final Component [] compArr = parentObj.getComponents();
        JTextField fieldObj;
        for(int i=0; i<compArr.length; ++i)
        {
            if(compArr[i] instanceof JTextField &&
                                  tipText.equals(((JTextField)compArr[i]).getToolTipText()))
            {
                return (JTextField)compArr[i];
            }
            if(compArr[i] instanceof Container &&
                   (fieldObj=findTextField((Container)compArr[i],tipText)) != null)
            {
                return fieldObj;
            }
        }
        return null;
    }
}
