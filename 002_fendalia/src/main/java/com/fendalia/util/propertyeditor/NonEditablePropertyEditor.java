/*
 * Reuses the text-field editor with its field made read-only, so the value is shown but cannot be
 * typed over.
 */
package com.fendalia.util.propertyeditor;

/**
 * Property editor that shows the value as text that cannot be edited.
 */
public class NonEditablePropertyEditor extends TextFieldPropertyEditor
{
    /**
     * Creates a non-editable property editor.
     */
    public NonEditablePropertyEditor()
    {
        textFieldObj.setEditable(false);
    }
}
