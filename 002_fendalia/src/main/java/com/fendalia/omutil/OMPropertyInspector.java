package com.fendalia.omutil;

import com.bbn.openmap.Layer;
import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.event.LayerStatusEvent;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.util.PropUtils;
import com.bbn.openmap.util.propertyEditor.OnOffPropertyEditor;
import com.bbn.openmap.util.propertyEditor.TrueFalsePropertyEditor;
import com.bbn.openmap.util.propertyEditor.YesNoPropertyEditor;
import com.fendalia.util.gui.MultiLineJLabel;
import com.fendalia.util.propertyeditor.BasePropertyInspector;
import com.fendalia.util.propertyeditor.ColorPropertyEditor;
import com.fendalia.util.propertyeditor.NonEditablePropertyEditor;
import com.fendalia.util.propertyeditor.NumberPropertyEditor;
import com.fendalia.util.propertyeditor.PropertyComponentPanel;
import com.fendalia.util.propertyeditor.RegionPropertyEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyEditor;
import java.util.Collection;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;

/**
 * A Property Inspector for OpenMap.
 */
public class OMPropertyInspector extends BasePropertyInspector {

    /** Placeholder JLabel for layer error messages */
    protected final MultiLineJLabel errorLabel;
    
    /** The Properties associated with a PropertyConsumer */
    protected final Properties props;

    /** The PropertyInfo Properties associated with a PropertyConsumer */
    protected final Properties info;

    /** Prefix associated with this PropertyConsumer */
    protected final String prefix;

    /** Prefix string for layer handler properties. */
    protected static final String handlerPrefix = "Handler.";

    /** sets the error message text color */
    public static final void setErrorColor(Component comp) {
        comp.setForeground(Color.red);
    }
    
    /** Substrings of keys for properties to not display. */
    public static final String[] nonDispKeys = { 
        ".class".toLowerCase(), 
        "prettyName".toLowerCase(),
        "locationHandlers".toLowerCase() 
    };

    /** Substrings of keys for properties to not edit. */
    public static final String[] nonEditKeys = { 
        "dateCreated".toLowerCase(), // not editable
        "file",
        "spatialindex",
        "url" 
    };

    public OMPropertyInspector(PropertyConsumer pc) {
        
        // create empty error message label
        if(pc instanceof IstiLayerInformation) {
            final IstiLayerInformation li = (IstiLayerInformation)pc;
            // errorLabel is final and must be assigned in both branches. It is set before
            // updateErrorStatus, which dereferences it.
            errorLabel = new MultiLineJLabel("");
            errorLabel.setBorder(BorderFactory.createEtchedBorder());
            updateErrorStatus(li);
            if(pc instanceof Layer) {
                Layer layer = (Layer)pc;
                // Keeps the label in step with later errors. QPagerMapLayer.setErrorString fires
                // status 8350 whenever it sets a non-null error.
                layer.addLayerStatusListener(
                        new LayerStatusListener() {
                            public void updateLayerStatus(LayerStatusEvent evt) {
                                // refresh the error label on these layer status codes
                                if(evt.getStatus() == 8350
                                     ||
                                    evt.getStatus() == 8359) {
                                    updateErrorStatus(li);
                                }
                            }          
                        });
            }
        }
        else {
            errorLabel = null;
        }

        // props, info and prefix are read by the overrides below (key list, labels, editors,
        // tooltips), so they are assigned before addProperties.
        props = pc.getProperties(new Properties());
        info = pc.getPropertyInfo(new Properties());
        prefix = pc.getPropertyPrefix();

        addProperties(props);        
    }

    /**
     * @return a PropertyComponentPanel that contains
     * an error status label
     */
    protected PropertyComponentPanel createPropertyComponentPanel() {
        PropertyComponentPanel propCompPanel = 
            super.createPropertyComponentPanel();
        // Consumers without error information get the base panel unchanged.
        if(errorLabel != null) 
            propCompPanel.add(errorLabel, BorderLayout.SOUTH);
        return propCompPanel;
    }

    /**
     * Return the set of keys that this Inspector wants to display.
     */
    protected Collection getPropertyKeys() {
        // "initProperties" is a space-separated list of unprefixed names. E.g. prefix "roads" with
        // "linesFile lineColor" yields "roads.linesFile" and "roads.lineColor". Without it, the
        // base class chooses the keys.
        String propertyList = info.getProperty("initProperties");

        if (propertyList != null) {
            Vector propertiesToShow = PropUtils.parseSpacedMarkers(propertyList);
            for (int i = 0; i < propertiesToShow.size(); i++) {
                propertiesToShow.set(i, prefix + "." + propertiesToShow.get(i));
            }
            return propertiesToShow;
        }
        return super.getPropertyKeys();
    }

    protected String getTabTitle(String key) {
        // The title comes from the consumer's own "<prefix>.prettyName" property; that key itself
        // is hidden by nonDispKeys.
        String prettyName = prefix + ".prettyName";
        Object tabName = (Object) props.getProperty(prettyName);
        if (tabName != null) {
            return tabName.toString();
        }
        return super.getTabTitle(key);
    }

    /**
     * Pick part of the key string to display in the PropertyInspector label.
     */
    protected String getKeyText(String key) {
        if (prefix != null) {
            // The separating dot is kept, so "roads.lineColor" shows as ".lineColor".
            if (key.startsWith(prefix)) {
                return key.substring(prefix.length());
            }
        }
        return key;
    }

    /**
     * Create the label component for the given key.
     */
    protected Component createPropertyLabel(String key) {
        String keyText = getKeyText(key);
        return super.createPropertyLabel(keyText);
    }

    /**
     * Create the editor component. Tries to determine property type
     * from the properties themselve and from the propinfo associated
     * with the references.
     */
    protected PropertyEditor createPropertyEditor(String key) {

        PropertyEditor editor = null;
        String lowerKey = key.toLowerCase();
        // The key must be present in props; for a missing key getProperty returns null and trim
        // throws.
        String value = props.getProperty(key).trim();

        // properties to not display
        for (int i = 0; i < nonDispKeys.length; i++) {
            if (lowerKey.endsWith(nonDispKeys[i])) {
                return null;
            }
        }

        // properties to not edit
        for (int i = 0; i < nonEditKeys.length; i++) {
            if (lowerKey.endsWith(nonEditKeys[i])) {
                editor = new NonEditablePropertyEditor();
                break;
            }
        }

        // property editor specified in property info
        String editorClass = null;
        if (editor == null) {
            // An editor named in the info, e.g. "lineColor.editor", overrides value-based
            // detection. The two OpenMap class names map to this package's editors; any other name
            // is created reflectively and needs a public no-arg constructor.
            editorClass = info.getProperty(getInfoKey(key) + "." + "editor");
            if (editorClass != null) {
                try {
                    if (editorClass.equals("com.bbn.openmap.util.propertyEditor.NonEditablePropertyEditor")) {
                        editor = new NonEditablePropertyEditor();
                    } else if (
                        editorClass.equals("com.bbn.openmap.util.propertyEditor.ColorPropertyEditor")) {
                        editor = new ColorPropertyEditor();
                    } else {
                        editor = (PropertyEditor) Class.forName(editorClass).newInstance();
                    }
                    // An editor without a custom editor, or any failure to load one, leaves editor
                    // null so the value decides the editor below.
                    if (!editor.supportsCustomEditor())
                        editor = null;
                } catch (Exception e) {}
            }
        }

        if (editor != null) {
            // A read-only property with an empty value returns null, so it is not shown, rather
            // than falling through to value-based detection.
            if (editor instanceof NonEditablePropertyEditor &&
                (value == null || value.length() <= 0)) {
                editor = null;
            }
            return editor;
        }

        // property editor determined from property value
        try {
            // Color property editor
            if (lowerKey.endsWith("color") && value.length() <= 8) {
                Long.parseLong(value, 16);
                return new ColorPropertyEditor();
            }
            // shapes property editor
            else if (lowerKey.endsWith("regions")) {
                return new RegionPropertyEditor(value);
            }
            // on off property editor
            if (value.length() > 0) {
                if (value.equalsIgnoreCase(Boolean.TRUE.toString()) ||
                    value.equalsIgnoreCase(Boolean.FALSE.toString())) {

                    // The tooltip wording picks the editor. This is a plain substring search, so
                    // "on" or "no" inside any word counts. True/false wins over on/off, which wins
                    // over yes/no; e.g. "Show labels (yes/no)" gives the yes/no editor.
                    String text = getToolTipText(key);
                    if (text != null) {
                        text = text.toLowerCase();
                        if (text.indexOf("true") >= 0 &&
                            text.indexOf("false") > 0) {
                            return new TrueFalsePropertyEditor();
                        } else if (text.indexOf("on") >= 0 &&
                                   text.indexOf("off") > 0) {
                            return new OnOffPropertyEditor();
                        } else if (text.indexOf("yes") >= 0 &&
                                   text.indexOf("no") > 0) {
                            return new YesNoPropertyEditor();
                        }
                    }
                    // otherwise
                    return new YesNoPropertyEditor();
                }
                try {
                    // An integral value such as "12" gets a Long editor. "1.5" fails as Long and
                    // gets a Double editor. "abc" falls through to the base editor.
                    Long l = new Long(value);
                    return new NumberPropertyEditor(l);
                } catch (NumberFormatException nfe) {
                    try {
                        Double d = new Double(value);
                        NumberPropertyEditor np = new NumberPropertyEditor(d);
                        return np;
                    } catch (NumberFormatException nfe2) {
                    }
                }
            }
        } catch (NumberFormatException nfe) {}

        return super.createPropertyEditor(key);
    }

    /**
     * Get the key used to find information about the property from
     * the info Properties - remove the prefix and the Handler
     * prefix.
     */
    protected String getInfoKey(String key) {
        // E.g. with prefix "roads", "roads.lineColor" becomes "lineColor" and "roads.Handler.x"
        // becomes "x". This matches the unprefixed keys consumers put in their property info.
        String infoKey = key;

        // take off prefix, if it is there
        if (prefix != null && infoKey.startsWith(prefix)) {
            infoKey = infoKey.substring(prefix.length());
            if (infoKey.startsWith(".")) {
                infoKey = infoKey.substring(1);
            }
        }
        // take off Handler prefix, if it is there
        if (infoKey.startsWith(handlerPrefix)) {
            infoKey = infoKey.substring(handlerPrefix.length());
        }
        return infoKey;
    }

    public String getToolTipText(String key) {
        // Null when the info has no entry; createPropertyEditor then gives boolean values the
        // default yes/no editor.
        return info.getProperty(getInfoKey(key));
    }
    
    /**
     * Updates error status in error message label using the layer's current 
     * error string (if any).
     */
    protected final void updateErrorStatus(IstiLayerInformation li) {
        final String errorText = li.getErrorString();
        // With no error the label is hidden, not emptied, so its hidden text may read "Error:
        // null".
        errorLabel.setText("Error:  "+errorText);
        errorLabel.setVisible(errorText != null);
        setErrorColor(errorLabel);
    }
}
