/*
 * Links a PropertyEditorSupport value to a JTextField in both directions. setValue() writes
 * getAsText() into the field, and a document listener sends every change of the field to
 * setAsText(). The private fieldChangingFlag breaks the loop between the two. Subclasses keep the
 * same field and behavior and override setAsText() to parse other types.
 */
package com.fendalia.util.propertyeditor;

import java.awt.Component;
import java.beans.PropertyEditorSupport;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Property editor whose custom editor is a text field: the field shows
 * 'getAsText()' of the value, and each edit of the field is passed to
 * 'setAsText()' (text that it rejects leaves the value unchanged).  This
 * version edits String values; subclasses override 'setAsText()' for
 * other types.
 */
class TextFieldPropertyEditor extends PropertyEditorSupport
{
    /** The text field of the editor. */
    protected final JTextField textFieldObj = new JTextField(20);
    /** True while the value is being set from the text field. */
    private boolean fieldChangingFlag = false;

    /**
     * Creates an editor for String values.
     */
    public TextFieldPropertyEditor()
    {
        // All three document events, covering typing, deleting and attribute changes, reparse the
        // whole field text.
        textFieldObj.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                fieldChanged();
            }

            public void removeUpdate(DocumentEvent e)
            {
                fieldChanged();
            }

            public void changedUpdate(DocumentEvent e)
            {
                fieldChanged();
            }
        });
    }

    /**
     * Sets the value and shows it in the text field.
     * @param valueObj the new value.
     */
    public void setValue(Object valueObj)
    {
        super.setValue(valueObj);
        // While the value comes from the field itself, the field is not rewritten. A Swing
        // document cannot be changed from inside its own listener, and rewriting the field would
        // also move the caret.
        if(!fieldChangingFlag)
        {
            final String text = getAsText();
            // A null text, such as from a null value, shows as an empty field.
            textFieldObj.setText((text != null) ? text : "");
        }
    }

    /**
     * Sets the value from the given text.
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
     * Returns the text field of the editor.
     * @return the text field.
     */
    public Component getCustomEditor()
    {
        return textFieldObj;
    }

    /**
     * Passes the text of the text field to 'setAsText()'.
     */
    private void fieldChanged()
    {
        // The flag is cleared in finally, so an exception from setAsText() cannot leave it stuck
        // on.
        fieldChangingFlag = true;
        try
        {
            // Text rejected with an IllegalArgumentException, including a NumberFormatException,
            // keeps the last good value while the field keeps the typed text. In a number editor,
            // typing "-5" fails at "-" and succeeds at "-5".
            setAsText(textFieldObj.getText());
        }
        catch(IllegalArgumentException ex)
        {  //text not valid; value unchanged
        }
        finally
        {
            fieldChangingFlag = false;
        }
    }
}
