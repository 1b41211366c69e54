/*
 * Holds the CfgPropertyInspector of a configuration-settings dialog for other code to fetch. This
 * class never creates the inspector itself.
 */
package com.fendalia.util.propertyeditor;

/**
 * Holder of a program's "Configuration Settings" dialog, whose contents
 * are a CfgPropertyInspector.  Subclasses create the inspector (setting
 * 'cfgPropertyInspectorObj') and show it.
 */
public class CfgSettingsDialog
{
    /** The inspector shown in the dialog, or null if none created yet. */
    protected CfgPropertyInspector cfgPropertyInspectorObj = null;

    /**
     * Creates a settings-dialog holder.
     */
    public CfgSettingsDialog()
    {
    }

    /**
     * Returns the property inspector shown in the dialog.
     * @return the CfgPropertyInspector, or null if not available.
     */
    public CfgPropertyInspector getCfgPropertyInspector()
    {
        // Stays null until a subclass assigns the field, so callers must check for null.
        return cfgPropertyInspectorObj;
    }
}
