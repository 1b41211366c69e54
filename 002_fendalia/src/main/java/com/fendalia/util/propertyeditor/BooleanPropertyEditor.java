/*
 * Wraps a single Swing button, a check box or a radio button, as a PropertyEditorSupport whose
 * value is always a Boolean. Clicks on the button and calls to setSelected() or setValue() all end
 * in storeValue(), so the button state and the editor value stay equal and the editor's
 * property-change listeners hear each change. Other code can also listen to the button's own
 * action events through addActionListener().
 */
package com.fendalia.util.propertyeditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

/**
 * Property editor for a Boolean value, shown as a check box or a radio
 * button.
 */
public class BooleanPropertyEditor extends PropertyEditorSupport
{
    /** Style value for a check box. */
    public static final int CHECK_BOX = 0;
    /** Style value for a radio button. */
    public static final int RADIO_BUTTON = 1;

    /** The button of the editor. */
    protected final AbstractButton buttonObj;

    /**
     * Creates a Boolean property editor.
     * @param style CHECK_BOX or RADIO_BUTTON.
     */
    public BooleanPropertyEditor(int style)
    {
        // Any style other than RADIO_BUTTON, including an unknown number, gives a check box.
        buttonObj = (style == RADIO_BUTTON) ? new JRadioButton() : new JCheckBox();
        // The value starts at Boolean.FALSE to match the new, unselected button. storeValue() is
        // used so that a subclass override of setValue() is not called from the constructor.
        storeValue(false);
        buttonObj.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A click has already toggled the button, so its new state is copied into the
                // value.
                storeValue(buttonObj.isSelected());
            }
        });
    }

    /**
     * Adds a listener for the action events of the button.
     * @param listenerObj the listener.
     */
    public void addActionListener(ActionListener listenerObj)
    {
        buttonObj.addActionListener(listenerObj);
    }

    /**
     * Returns the state of the button.
     * @return true if selected.
     */
    public boolean isSelected()
    {
        return buttonObj.isSelected();
    }

    /**
     * Sets the state of the button and the value.
     * @param flag true for selected.
     */
    public void setSelected(boolean flag)
    {
        buttonObj.setSelected(flag);
        storeValue(flag);
    }

    /**
     * Sets the value (a Boolean, or a "true"/"false" string) and the state
     * of the button.
     * @param valueObj the new value.
     */
    public void setValue(Object valueObj)
    {
        // Anything whose trimmed string form is not "true", in any case, becomes false.
        // Boolean.TRUE and " TRUE " give true; null (whose string form is "null"), "yes" and "1"
        // give false.
        final boolean flag = "true".equalsIgnoreCase(String.valueOf(valueObj).trim());
        buttonObj.setSelected(flag);
        storeValue(flag);
    }

    /**
     * Sets the value from "true" or "false".
     * @param text the text.
     */
    public void setAsText(String text)
    {
        setValue(text);
    }

    /**
     * Returns true (the editor has a custom editor component).
     * @return true.
     */
    public boolean supportsCustomEditor()
    {
        return true;
    }

    /**
     * Returns the button of the editor.
     * @return the button.
     */
    public Component getCustomEditor()
    {
        return buttonObj;
    }

    /**
     * Stores the value without calling an overridden 'setValue()'.
     * @param flag the new value.
     */
    private void storeValue(boolean flag)
    {
        super.setValue(Boolean.valueOf(flag));
    }
}
