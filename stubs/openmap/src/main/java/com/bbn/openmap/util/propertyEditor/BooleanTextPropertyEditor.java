// Stand-in for OpenMap's com.bbn.openmap.util.propertyEditor.BooleanTextPropertyEditor: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.util.propertyEditor;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

import javax.swing.JCheckBox;

/** Edits a boolean property kept as one of two words, with a check box. */
public class BooleanTextPropertyEditor extends PropertyEditorSupport {

    private final String trueText;
    private final String falseText;
    private final JCheckBox box = new JCheckBox();

    protected BooleanTextPropertyEditor(String trueText, String falseText) {
        this.trueText = trueText;
        this.falseText = falseText;
        setValue(falseText);
        box.addActionListener(e -> setValue(box.isSelected() ? this.trueText : this.falseText));
    }

    public void setValue(Object value) {
        boolean on = value != null && (value.toString().trim().equalsIgnoreCase(trueText)
                || value.toString().trim().equalsIgnoreCase("true"));
        box.setSelected(on);
        super.setValue(on ? trueText : falseText);
    }

    public String getAsText() {
        return (String) getValue();
    }

    public void setAsText(String text) {
        setValue(text);
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        return box;
    }
}
