/*
 * Backs a JavaBeans property with a JComboBox in one of two modes fixed at construction: with an
 * array the value is one of its elements, without one the value is a list string whose items fill
 * the box. Changes flow both ways: setValue and setAsText refill or reselect the box, and the
 * box's action listener writes the chosen entry back through the superclass setter. The
 * changingFlag field keeps the two paths from setting each other off, because filling or selecting
 * in the box fires action events.
 */
package com.fendalia.util.propertyeditor;

import com.fendalia.util.UtilFns;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.util.Vector;
import javax.swing.JComboBox;

/**
 * Property editor that offers a choice of values in a combo box.  Given an
 * array of values, the value is the chosen one of them.  Without an array
 * (as when created by class name), the value is a comma-separated list
 * string whose items are the choices; choosing one moves it to the front
 * of the list, and the first item is the one in effect.
 */
public class ValueArrayPropertyEditor extends PropertyEditorSupport
{
    /** The values to choose from, or null for a list-string value. */
    protected final Object[] validValuesArr;
    /** The combo box of the editor. */
    protected final JComboBox comboBoxObj = new JComboBox();
    /** True while the combo box and the value are being matched. */
    private boolean changingFlag = false;

    /**
     * Creates an editor for a list-string value.
     */
    public ValueArrayPropertyEditor()
    {
        this(null);
    }

    /**
     * Creates an editor with the given values to choose from.
     * @param validValuesArr the values, or null for a list-string value.
     */
    public ValueArrayPropertyEditor(Object[] validValuesArr)
    {
        this.validValuesArr = validValuesArr;
        if(validValuesArr != null)
        {
            // Items go in array order, so a combo index equals the array index; setValue relies on
            // this when it selects by index.
            for(int i=0; i<validValuesArr.length; ++i)
                comboBoxObj.addItem(validValuesArr[i]);
        }
        comboBoxObj.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Skips events caused by setValue's own refilling and events with no selection,
                // such as those fired while the box is emptied.
                if(changingFlag || comboBoxObj.getSelectedIndex() < 0)
                    return;
                changingFlag = true;
                try
                {
                    // Calls the superclass setter directly rather than this class's setValue, so
                    // the box is not rebuilt while the user is choosing from it; property
                    // listeners are still told.
                    ValueArrayPropertyEditor.super.setValue(
                                    (ValueArrayPropertyEditor.this.validValuesArr != null) ?
                                      comboBoxObj.getSelectedItem() : getComboListString());
                }
                finally
                {
                    // Reset in finally so an exception from a property listener cannot leave later
                    // box events ignored.
                    changingFlag = false;
                }
            }
        });
    }

    /**
     * Sets the value and shows it in the combo box.
     * @param valueObj the new value.
     */
    public void setValue(Object valueObj)
    {
        // The value is stored and listeners told before the flag check, so a call made from inside
        // the matching still changes the value, only without touching the box.
        super.setValue(valueObj);
        if(changingFlag)
            return;
        changingFlag = true;
        try
        {
            if(validValuesArr == null)
            {  //list string; its items are the choices
                // Emptying and the first addItem both fire action events; the flag set above makes
                // the listener ignore them.
                comboBoxObj.removeAllItems();
                // String.valueOf turns a null value into the text "null", which is then split like
                // any other list string.
                final Vector vec = UtilFns.listStringToVector(String.valueOf(valueObj));
                for(int i=0; i<vec.size(); ++i)
                    comboBoxObj.addItem(vec.get(i));
                if(vec.size() > 0)
                    comboBoxObj.setSelectedIndex(0);
            }
            else
            {
                for(int i=0; i<validValuesArr.length; ++i)
                {
                    // Matching is by string form, so a value of another type with the same text
                    // still selects; the loop does not stop at a match, so with duplicate strings
                    // the last wins, and with no match the old selection stays although the value
                    // has changed.
                    if(String.valueOf(validValuesArr[i]).equals(String.valueOf(valueObj)))
                        comboBoxObj.setSelectedIndex(i);
                }
            }
        }
        finally
        {
            changingFlag = false;
        }
    }

    /**
     * Sets the value from the given text.
     * @param text the text of one of the values (or a list string).
     * @throws IllegalArgumentException if the text is not one of the values.
     */
    public void setAsText(String text)
    {
        if(validValuesArr == null)
        {
            setValue(text);
            return;
        }
        for(int i=0; i<validValuesArr.length; ++i)
        {
            // Returns at the first match and stores the array element itself, not the text.
            if(String.valueOf(validValuesArr[i]).equals(text))
            {
                setValue(validValuesArr[i]);
                return;
            }
        }
        throw new IllegalArgumentException("Invalid value:  " + text);
    }

    /**
     * Returns the strings of the values to choose from.
     * @return the strings, or null for a list-string value.
     */
    public String[] getTags()
    {
        // Null means no fixed tag set; in list mode the choices change with the value.
        if(validValuesArr == null)
            return null;
        final String[] tagsArr = new String[validValuesArr.length];
        for(int i=0; i<validValuesArr.length; ++i)
            tagsArr[i] = String.valueOf(validValuesArr[i]);
        return tagsArr;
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
     * Returns the combo box of the editor.
     * @return the combo box.
     */
    public Component getCustomEditor()
    {
        return comboBoxObj;
    }

    /**
     * Returns the list string of the combo-box items, the chosen one first.
     * @return the list string.
     */
    protected String getComboListString()
    {
        // Example: items a, b, c with c chosen give the vector c, a, b; the chosen item moves to
        // the front and the rest keep their order.
        final Vector vec = new Vector();
        vec.add(comboBoxObj.getSelectedItem());
        for(int i=0; i<comboBoxObj.getItemCount(); ++i)
        {
            if(i != comboBoxObj.getSelectedIndex())
                vec.add(comboBoxObj.getItemAt(i));
        }
        return UtilFns.enumToListString(vec.elements());
    }
}
