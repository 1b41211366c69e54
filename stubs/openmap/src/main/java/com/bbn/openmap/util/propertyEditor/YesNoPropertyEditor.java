// Stand-in for OpenMap's com.bbn.openmap.util.propertyEditor.YesNoPropertyEditor: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.util.propertyEditor;

/** Edits a boolean property written as "yes"/"no". */
public class YesNoPropertyEditor extends BooleanTextPropertyEditor {

    public YesNoPropertyEditor() {
        super("yes", "no");
    }
}
