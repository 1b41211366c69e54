// Stand-in for OpenMap's com.bbn.openmap.util.propertyEditor.TrueFalsePropertyEditor: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.util.propertyEditor;

/** Edits a boolean property written as "true"/"false". */
public class TrueFalsePropertyEditor extends BooleanTextPropertyEditor {

    public TrueFalsePropertyEditor() {
        super("true", "false");
    }
}
