/*
 * Builds a tabbed property sheet over the items of a CfgProperties set, using the editor map,
 * text-field map and string properties inherited from BasePropertyInspector. Values move in two
 * directions. updateEditors() and updateEditor() copy item values into the editors. applyChanges()
 * on OK, or EditorChangeListener on each edit in immediate mode, copies editor values back into
 * the items. The updatingFlag field is raised while editors are filled from items, so those fills
 * are not written back. While a dialog shows, a DataChangedListener on every shown item schedules
 * updateEditor() on the event thread, so changes made elsewhere appear in the sheet.
 */
package com.fendalia.util.propertyeditor;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.DataChangedListener;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Property sheet for the items of a CfgProperties set.  Each item whose
 * group-selection object is not null is shown on the tab named by that
 * object, labeled with its description, with the item's own property
 * editor if it has one, else an editor for its type (check box for
 * Boolean, color button for Color, number field for numbers, text field
 * otherwise).  While the dialog shows, the editors follow changes of the
 * items made elsewhere.
 * The dialog opens on the tab named like the dialog, if there is one.
 * "OK" stores the values into the items
 * (their validators decide what is accepted) and fires the "ChangeAll"
 * property change; "Reset" shows the items' values again, "Defaults"
 * shows their default values, and "Help" calls the listeners added with
 * 'addHelpActionListener()' (the button is shown once one is added).
 */
public class CfgPropertyInspector extends BasePropertyInspector
{
    /** True while the editors follow the changes of the items. */
    private boolean followItemsFlag = false;
    /** Updates the editor of an item changed elsewhere. */
    private final DataChangedListener itemsListenerObj = new DataChangedListener()
    {
        public void dataChanged(Object sourceObj)
        {
            // Item listeners may be called from any thread. Only the item name is read here, and
            // the editor update is queued onto the Swing event thread.
            final String key = ((CfgPropItem)sourceObj).getName();
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    updateEditor(key);
                }
            });
        }
    };

    /** The configuration items. */
    protected final CfgProperties cfgPropsObj;
    /** True if each edit is stored into its item at once. */
    protected final boolean immediateFlag;
    /** The "Reset" button. */
    protected final JButton resetButton = new JButton("Reset");
    /** The "Defaults" button. */
    protected final JButton defaultsButton = new JButton("Defaults");
    /** The "Help" button. */
    protected final JButton helpButton = new JButton("Help");
    /** True while the editors are set from the items. */
    private boolean updatingFlag = false;

    /**
     * Creates a property inspector for the given configuration items.
     * @param cfgPropsObj the configuration items.
     */
    public CfgPropertyInspector(CfgProperties cfgPropsObj)
    {
        this(cfgPropsObj,false);
    }

    /**
     * Creates a property inspector for the given configuration items.
     * @param cfgPropsObj the configuration items.
     * @param immediateFlag true to store each edit into its item at once
     * and fire a property change named after the item; false to store the
     * edits only on "OK".
     */
    public CfgPropertyInspector(CfgProperties cfgPropsObj, boolean immediateFlag)
    {
        this.cfgPropsObj = cfgPropsObj;
        this.immediateFlag = immediateFlag;
        // The extra buttons join the inherited button panel. Help stays hidden until
        // addHelpActionListener() gives it a listener.
        buttonPanel.add(resetButton);
        buttonPanel.add(defaultsButton);
        buttonPanel.add(helpButton);
        helpButton.setVisible(false);
        resetButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Reset rereads every item, dropping edits that were not yet stored.
                updateEditors();
            }
        });
        defaultsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // false keeps the defaults in the editors only; the items change on OK.
                loadDefaultConfigSettings(false);
            }
        });
        addProperties(new Properties());
        updateEditors();
        // Listeners are attached only after the first updateEditors() fill, so that fill cannot
        // write back into the items. Each key of editorsMap gets one listener bound to its item
        // name. With immediateFlag false, no edit reaches an item before applyChanges().
        if(immediateFlag)
        {  //store each edit at once
            final Iterator iterObj = editorsMap.keySet().iterator();
            String key;
            while(iterObj.hasNext())
            {
                key = (String)iterObj.next();
                ((PropertyEditor)editorsMap.get(key)).addPropertyChangeListener(
                                                          new EditorChangeListener(key));
            }
        }
    }

    /**
     * Adds a listener for the "Help" button (and shows the button).
     * @param listenerObj the listener.
     */
    public void addHelpActionListener(ActionListener listenerObj)
    {
        helpButton.addActionListener(listenerObj);
        // Calling this again adds another listener, and every added listener runs on each click.
        helpButton.setVisible(true);
    }

    /**
     * Shows this inspector in a dialog, on the tab named like the dialog
     * if there is one.
     * @param parentComp the parent component for the dialog, or null.
     * @param name the name for the dialog.
     * @param title the title for the dialog.
     * @param modalFlag true for a modal dialog.
     * @param waitFlag true to wait until the dialog is closed.
     */
    public void showDialog(Component parentComp, String name, String title,
                                                  boolean modalFlag, boolean waitFlag)
    {
        // The tab is chosen and following is switched on before the base call, because with
        // waitFlag that call does not return until the dialog is closed.
        setSelectedTabName(name);
        setFollowItemsFlag(true);
        super.showDialog(parentComp,name,title,modalFlag,waitFlag);
    }

    /**
     * Shows the last dialog again (or a new dialog without a parent if none
     * was shown).
     */
    public void showDialog()
    {
        setFollowItemsFlag(true);
        super.showDialog();
    }

    /**
     * Closes the dialog.
     * @param saveFlag true to store the edits and fire the "ChangeAll"
     * property change; false to drop the edits.
     */
    public void closeDialog(boolean saveFlag)
    {
        super.closeDialog(saveFlag);
        // Following stops only once no dialog is left showing. A dialog that is still visible
        // after this call keeps tracking its items.
        if(dialogObj == null || !dialogObj.isVisible())
            setFollowItemsFlag(false);
    }

    /**
     * Starts or stops the editors following the changes of the items made
     * elsewhere; they follow while the dialog shows (showing it updates
     * them from the items).
     * @param flag true to follow, false to stop.
     */
    protected void setFollowItemsFlag(boolean flag)
    {
        // The early return keeps a repeated call with the same flag from adding the shared
        // listener to each item twice, or from removing it when it was never added.
        if(flag == followItemsFlag)
            return;
        followItemsFlag = flag;
        final Iterator iterObj = editorsMap.keySet().iterator();
        while(iterObj.hasNext())
        {
            // Only the items named in editorsMap are listened to.
            final CfgPropItem itemObj = getItem((String)iterObj.next());
            if(flag)
                itemObj.addDataChangedListener(itemsListenerObj);
            else
                itemObj.removeDataChangedListener(itemsListenerObj);
        }
    }

    /**
     * Returns the "Cancel" button.
     * @return the button.
     */
    public JButton getCancelButton()
    {
        return cancelButton;
    }

    /**
     * Returns the "Reset" button.
     * @return the button.
     */
    public JButton getResetButton()
    {
        return resetButton;
    }

    /**
     * Returns the "Defaults" button.
     * @return the button.
     */
    public JButton getDefaultsButton()
    {
        return defaultsButton;
    }

    /**
     * Sets the editors to the default values of the items.
     * @param applyFlag true to also store the default values into the items
     * at once; false to leave that to "OK".
     */
    public void loadDefaultConfigSettings(boolean applyFlag)
    {
        final Iterator iterObj = editorsMap.keySet().iterator();
        String key;
        Object valueObj;
        while(iterObj.hasNext())
        {
            key = (String)iterObj.next();
            valueObj = getDefaultValue(getItem(key));
            // updatingFlag is raised around each editor update so that, in immediate mode,
            // EditorChangeListener does not store the default. Whether the items change is decided
            // by applyFlag alone.
            updatingFlag = true;
            try
            {
                ((PropertyEditor)editorsMap.get(key)).setValue(valueObj);
            }
            finally
            {
                updatingFlag = false;
            }
            if(applyFlag)
                getItem(key).setValue(valueObj);
        }
        // The string properties are refreshed once, after all items are set, so they match the
        // stored defaults.
        if(applyFlag)
            refreshProperties();
    }

    /**
     * Returns the names of the items to show (those with a group-selection
     * object), in the order of the set.
     * @return the item names.
     */
    protected Collection getPropertyKeys()
    {
        final Vector namesVec = new Vector();
        final Iterator iterObj = cfgPropsObj.getValuesVector().iterator();
        CfgPropItem itemObj;
        while(iterObj.hasNext())
        {
            itemObj = (CfgPropItem)iterObj.next();
            // Items with no group-selection object are left out, so they get no tab, label or
            // editor.
            if(itemObj.getGroupSelObj() != null)
                namesVec.add(itemObj.getName());
        }
        return namesVec;
    }

    /**
     * Returns the tab title for an item (its group-selection object).
     * @param key the item name.
     * @return the tab title.
     */
    protected String getTabTitle(String key)
    {
        // String.valueOf() lets any non-String group object serve as a title through its
        // toString().
        return String.valueOf(getItem(key).getGroupSelObj());
    }

    /**
     * Creates the label for an item (its description, or its name if none).
     * @param key the item name.
     * @return the label component.
     */
    protected Component createPropertyLabel(String key)
    {
        final String descStr = getItem(key).getDescriptionStr();
        // A null description falls back to the item name.
        return super.createPropertyLabel((descStr != null) ? descStr : key);
    }

    /**
     * Creates the editor for an item, chosen by the type of its value.
     * @param key the item name.
     * @return the property editor.
     */
    protected PropertyEditor createPropertyEditor(String key)
    {
        // An editor supplied by the item wins over the type-based choice below.
        if(getItem(key).getPropertyEditor() != null)
            return getItem(key).getPropertyEditor();
        // The editor type follows the class of the current value. For example, an Integer 5 gives
        // a NumberPropertyEditor that parses Integers. A null value or any other class falls
        // through to the base editor.
        final Object valueObj = getItem(key).getValue();
        if(valueObj instanceof Boolean)
            return new BooleanPropertyEditor(BooleanPropertyEditor.CHECK_BOX);
        if(valueObj instanceof Color)
            return new ColorPropertyEditor();
        if(valueObj instanceof Number)
            return new NumberPropertyEditor((Number)valueObj);
        return super.createPropertyEditor(key);
    }

    /**
     * Returns the tool-tip text for an item (its description).
     * @param key the item name.
     * @return the description, or null if none.
     */
    public String getToolTipText(String key)
    {
        final CfgPropItem itemObj = getItem(key);
        // Unlike the other lookups here, an unknown key gives null instead of failing.
        return (itemObj != null) ? itemObj.getDescriptionStr() : null;
    }

    /**
     * Sets the editors from the current values of the items.
     */
    protected void updateEditors()
    {
        // The string properties are brought up to date before the inherited update runs.
        // updatingFlag is held so the fill is not written back through EditorChangeListener.
        refreshProperties();
        updatingFlag = true;
        try
        {
            super.updateEditors();
        }
        finally
        {
            updatingFlag = false;
        }
    }

    /**
     * Sets the editor of an item from the item's current value.
     * @param key the item name.
     */
    protected void updateEditor(String key)
    {
        final String valueStr = getItem(key).stringValue();
        // A null string value is stored as an empty property, but the editor still receives the
        // null valueStr.
        propertiesObj.setProperty(key,(valueStr != null) ? valueStr : "");
        final PropertyEditor editorObj = (PropertyEditor)editorsMap.get(key);
        // The previous flag is restored rather than cleared, so an update that runs while another
        // fill holds updatingFlag does not end that guard early.
        final boolean oldFlag = updatingFlag;
        updatingFlag = true;
        try
        {
            setEditorText(editorObj,valueStr);
            // An editor with a separate text field in textFieldsMap gets that field set to the
            // editor's own text, so the two show the same value.
            if(textFieldsMap.get(key) != null)
                ((JTextField)textFieldsMap.get(key)).setText(editorObj.getAsText());
        }
        finally
        {
            updatingFlag = oldFlag;
        }
    }

    /**
     * Stores the values of the editors into the items.
     * @return true if successful; false if an item did not accept its value
     * (the items before it keep their new values).
     */
    protected boolean applyChanges()
    {
        // The inherited checks run first; if they fail, no item is touched.
        if(!super.applyChanges())
            return false;
        final Iterator iterObj = editorsMap.keySet().iterator();
        String key;
        while(iterObj.hasNext())
        {
            key = (String)iterObj.next();
            // The item's setValue() returns false when it rejects the value. The loop stops at the
            // first rejection and points the user to that item.
            if(!getItem(key).setValue(((PropertyEditor)editorsMap.get(key)).getValue()))
            {
                showInvalidValue(key);
                return false;
            }
        }
        // The string properties are refreshed only after every item has accepted its value.
        refreshProperties();
        return true;
    }

    /**
     * Returns the item of the given name.
     * @param key the item name.
     * @return the item, or null if none.
     */
    protected CfgPropItem getItem(String key)
    {
        // Returns null for a name not in the set. Most callers here use the result directly, so
        // they must pass a shown item name.
        return (CfgPropItem)cfgPropsObj.get(key);
    }

    /**
     * Sets the properties from the current values of the shown items.
     */
    protected void refreshProperties()
    {
        final Iterator iterObj = getPropertyKeys().iterator();
        String key, valueStr;
        while(iterObj.hasNext())
        {
            key = (String)iterObj.next();
            valueStr = getItem(key).stringValue();
            propertiesObj.setProperty(key,(valueStr != null) ? valueStr : "");
        }
    }

    /**
     * Returns the default value of an item.
     * @param itemObj the item.
     * @return the default value.
     */
    protected static Object getDefaultValue(CfgPropItem itemObj)
    {
        return itemObj.getDefaultValue();
    }

    /**
     * Stores the edits of one editor into its item at once.
     */
    protected class EditorChangeListener implements PropertyChangeListener
    {
        /** The item name. */
        protected final String key;

        /**
         * Creates a listener for the editor of the named item.
         * @param key the item name.
         */
        public EditorChangeListener(String key)
        {
            this.key = key;
        }

        /**
         * Stores the editor value into the item and fires a property change
         * named after the item if the value changed.
         * @param evtObj the property change event of the editor.
         */
        public void propertyChange(PropertyChangeEvent evtObj)
        {
            // Edits caused by filling editors from items are ignored, so an item value is not
            // stored back into itself.
            if(updatingFlag)
                return;
            final CfgPropItem itemObj = getItem(key);
            // The old value is read before the store so it can be compared afterwards.
            final Object oldValueObj = itemObj.getValue();
            final Object newValueObj;
            // The event fires only if the item accepts the value, the stored value is not null,
            // and it differs from the old value. Toggling a Boolean check box from false to true
            // fires key with Boolean.FALSE and Boolean.TRUE. A rejected value, or a store of the
            // same value, fires nothing.
            if(itemObj.setValue(((PropertyEditor)editorsMap.get(key)).getValue()) &&
                         (newValueObj=itemObj.getValue()) != null &&
                                                     !newValueObj.equals(oldValueObj))
            {
                firePropertyChange(key,oldValueObj,newValueObj);
            }
        }
    }
}
