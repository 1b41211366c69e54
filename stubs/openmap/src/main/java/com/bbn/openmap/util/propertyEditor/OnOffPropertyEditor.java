// Stand-in for OpenMap's com.bbn.openmap.util.propertyEditor.OnOffPropertyEditor: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.util.propertyEditor;

/** Edits a boolean property written as "on"/"off". */
public class OnOffPropertyEditor extends BooleanTextPropertyEditor {

    public OnOffPropertyEditor() {
        super("on", "off");
    }
}
