/*
 * Edits a Properties object through JavaBeans PropertyEditor objects laid out in tabs, inside a
 * dialog that this panel creates and reuses. 'addProperties()' builds the rows from the
 * overridable hooks and fills 'editorsMap', 'textFieldsMap' and 'tabTitlesMap', which every later
 * step shares. 'showDialog()' reloads the editors from the properties before each new showing.
 * 'closeDialog(true)' runs 'applyChanges()', which pushes text-field text into the editors and
 * then editor text into the properties. A new inspector has no rows until 'addProperties()' is
 * called.
 */
package com.fendalia.util.propertyeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyEditor;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Property sheet for editing a set of properties, shown in a dialog.  Each
 * property is a row of a label and the custom editor of a PropertyEditor;
 * the rows are grouped into tabs.  Subclasses choose the keys, tabs,
 * labels and editors by overriding the protected 'get...'/'create...'
 * methods.  "OK" (or 'closeDialog(true)') stores the edited values and
 * fires a property change named "ChangeAll"; "Cancel" drops the edits.
 */
public class BasePropertyInspector extends JPanel
{
    /** Name of the property change fired after the edits are stored. */
    public static final String CHANGE_ALL_PROPNAME = "ChangeAll";
    /** Default tab title. */
    public static final String DEFAULT_TAB_TITLE = "Properties";

    /** The properties being edited. */
    protected Properties propertiesObj = new Properties();
    /** The PropertyEditor objects, by key (in the order shown). */
    protected final Map editorsMap = new LinkedHashMap();
    /** Text fields for editors without a custom editor, by key. */
    protected final Map textFieldsMap = new HashMap();
    /** Tab titles, by key. */
    protected final Map tabTitlesMap = new HashMap();
    /** The tabs holding the property rows. */
    protected final JTabbedPane tabbedPaneObj = new JTabbedPane();
    /** Panel holding the buttons. */
    protected final JPanel buttonPanel = new JPanel();
    /** The "OK" button. */
    protected final JButton okButton = new JButton("OK");
    /** The "Cancel" button. */
    protected final JButton cancelButton = new JButton("Cancel");
    /** The dialog showing this panel, or null if none shown yet. */
    protected JDialog dialogObj = null;

    /**
     * Creates an empty property inspector ('addProperties()' fills it).
     */
    public BasePropertyInspector()
    {
        super(new BorderLayout());
        add(tabbedPaneObj,BorderLayout.CENTER);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel,BorderLayout.SOUTH);
        // OK and Cancel both go through 'closeDialog()', so a rejected value keeps the dialog open
        // just as a direct call would.
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                closeDialog(true);
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                closeDialog(false);
            }
        });
    }

    /**
     * Sets the properties to be edited and builds the property rows.
     * @param propertiesObj the properties.
     */
    protected void addProperties(Properties propertiesObj)
    {
        // The given object is kept and written into directly, so the caller's Properties receive
        // the stored edits; the three maps are cleared so that a second call rebuilds the rows
        // rather than mixing them with old ones.
        this.propertiesObj = propertiesObj;
        tabbedPaneObj.removeAll();
        editorsMap.clear();
        textFieldsMap.clear();
        tabTitlesMap.clear();
        // Tab panels are looked up by title only during this build. Tabs appear in the order each
        // title is first met: keys a, b and c with titles X, Y and X give tab X holding a and c,
        // then tab Y holding b.
        final Map panelsMap = new HashMap();
        final Iterator iterObj = getPropertyKeys().iterator();
        String key, tabTitle, tipText;
        PropertyEditor editorObj;
        Component labelObj, editorCompObj;
        PropertyComponentPanel panelObj;
        while(iterObj.hasNext())
        {
            // String.valueOf turns any key object into its text, so no cast is needed here.
            key = String.valueOf(iterObj.next());
            if((editorObj=createPropertyEditor(key)) == null)
                continue;           //property not shown
            // The editor is loaded before its component is taken, so a text field made below
            // starts with the current value.
            setEditorText(editorObj,propertiesObj.getProperty(key));
            // Properties whose editor has no custom component get a 20-column text field; only
            // these keys enter 'textFieldsMap', which 'applyChanges()' and 'updateEditors()' use
            // to copy text in each direction.
            if(!editorObj.supportsCustomEditor() ||
                                     (editorCompObj=editorObj.getCustomEditor()) == null)
            {  //no custom editor; use a text field
                editorCompObj = new JTextField(editorObj.getAsText(),20);
                textFieldsMap.put(key,editorCompObj);
            }
            labelObj = createPropertyLabel(key);
            // Tool tips are set only on JComponent instances, since plain AWT components have no
            // tool-tip setter.
            if((tipText=getToolTipText(key)) != null)
            {
                if(labelObj instanceof JComponent)
                    ((JComponent)labelObj).setToolTipText(tipText);
                if(editorCompObj instanceof JComponent)
                    ((JComponent)editorCompObj).setToolTipText(tipText);
            }
            tabTitle = getTabTitle(key);
            if((panelObj=(PropertyComponentPanel)panelsMap.get(tabTitle)) == null)
            {  //first property for tab; create its panel
                panelObj = createPropertyComponentPanel();
                panelsMap.put(tabTitle,panelObj);
                tabbedPaneObj.addTab(tabTitle,new JScrollPane(panelObj));
            }
            panelObj.addPropertyRow(labelObj,editorCompObj);
            // Keys enter 'editorsMap' in build order, which is the order in which
            // 'updateEditors()' and 'applyChanges()' visit them.
            editorsMap.put(key,editorObj);
            tabTitlesMap.put(key,tabTitle);
        }
    }

    /**
     * Returns the keys of the properties to show.
     * @return the keys; this version returns all keys, sorted.
     */
    protected Collection getPropertyKeys()
    {
        // The keys are copied into a sorted set, so rows appear in natural key order.
        return new TreeSet(propertiesObj.keySet());
    }

    /**
     * Returns the title of the tab for the given property.
     * @param key the property key.
     * @return the tab title; this version returns "Properties".
     */
    protected String getTabTitle(String key)
    {
        return DEFAULT_TAB_TITLE;
    }

    /**
     * Creates the label component for the given property.
     * @param key the property key (or the text for the label).
     * @return a JLabel showing the key.
     */
    protected Component createPropertyLabel(String key)
    {
        return new JLabel(key);
    }

    /**
     * Creates the editor for the given property.
     * @param key the property key.
     * @return the property editor, or null to not show the property; this
     * version returns a text-field editor for String values.
     */
    protected PropertyEditor createPropertyEditor(String key)
    {
        return new TextFieldPropertyEditor();
    }

    /**
     * Creates the panel for the property rows of a tab.
     * @return a new PropertyComponentPanel.
     */
    protected PropertyComponentPanel createPropertyComponentPanel()
    {
        return new PropertyComponentPanel();
    }

    /**
     * Returns the tool-tip text for the given property.
     * @param key the property key.
     * @return the tool-tip text, or null for none; this version returns
     * null.
     */
    public String getToolTipText(String key)
    {
        return null;
    }

    /**
     * Returns the properties being edited (with the stored edits).
     * @return the Properties object.
     */
    public Object getProperties()
    {
        return propertiesObj;
    }

    /**
     * Shows this inspector in a dialog.  If its dialog is showing, it is
     * brought to the front.
     * @param parentComp the parent component for the dialog, or null.
     * @param name the name for the dialog.
     * @param title the title for the dialog.
     * @param modalFlag true for a modal dialog.
     * @param waitFlag true to wait until the dialog is closed (the dialog
     * is made modal).
     */
    public void showDialog(Component parentComp, String name, String title,
                                                  boolean modalFlag, boolean waitFlag)
    {
        // While the dialog is visible, only its title is updated; its name, modality and parent
        // stay as they were.
        if(dialogObj != null && dialogObj.isVisible())
        {  //dialog showing
            dialogObj.setTitle(title);
            dialogObj.toFront();
            return;
        }
        // A hidden old dialog is disposed and rebuilt so that the new parent and modality take
        // effect; adding this panel to the new content pane moves it out of the old one.
        if(dialogObj != null)
            dialogObj.dispose();
        final Window ownerObj = (parentComp instanceof Window) ? (Window)parentComp :
                       ((parentComp != null) ? SwingUtilities.getWindowAncestor(parentComp) : null);
        // Either flag gives a document-modal dialog, and with modality 'setVisible(true)' at the
        // end does not return until the dialog is hidden, which is how 'waitFlag' waits.
        dialogObj = new JDialog(ownerObj,title,(modalFlag || waitFlag) ?
                      Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
        dialogObj.setName(name);
        // Closing from the window frame is routed to 'closeDialog(false)', so it drops the edits
        // like Cancel.
        dialogObj.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialogObj.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                closeDialog(false);
            }
        });
        dialogObj.getContentPane().add(this);
        // Editors are reloaded before packing, so edits left unsaved when the dialog was last
        // hidden are discarded.
        updateEditors();
        dialogObj.pack();
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension size = dialogObj.getSize();
        // The packed size is capped at 90% of the screen width and 80% of its height: on a
        // 1920x1080 screen, a dialog packed at 2000x1000 becomes 1728x864.
        dialogObj.setSize(Math.min(size.width,screenSize.width*9/10),
                                         Math.min(size.height,screenSize.height*8/10));
        dialogObj.setLocationRelativeTo(parentComp);
        dialogObj.setVisible(true);
    }

    /**
     * Shows this inspector in a dialog.
     * @param parentComp the parent component for the dialog, or null.
     * @param name the name for the dialog.
     * @param title the title for the dialog.
     * @param modalFlag true for a modal dialog.
     */
    public void showDialog(Component parentComp, String name, String title,
                                                                     boolean modalFlag)
    {
        showDialog(parentComp,name,title,modalFlag,false);
    }

    /**
     * Shows the last dialog again (or a new dialog without a parent if none
     * was shown).
     */
    public void showDialog()
    {
        if(dialogObj == null)
        {
            // With no dialog yet, the default tab title serves as the dialog title and the dialog
            // is modeless.
            showDialog(null,"",DEFAULT_TAB_TITLE,false,false);
            return;
        }
        // A visible dialog keeps its unsaved edits; a hidden one is reloaded from the properties
        // first.
        if(!dialogObj.isVisible())
            updateEditors();
        dialogObj.setVisible(true);
    }

    /**
     * Closes the dialog.
     * @param saveFlag true to store the edits and fire the "ChangeAll"
     * property change; false to drop the edits.
     */
    public void closeDialog(boolean saveFlag)
    {
        if(saveFlag)
        {
            // On a rejected value, no change event is fired and the dialog stays open for
            // correction.
            if(!applyChanges())
                return;             //value not accepted; dialog stays
            // The old value is null, so the event fires even though the new value is the same
            // Properties object as before.
            firePropertyChange(CHANGE_ALL_PROPNAME,null,propertiesObj);
        }
        // Hiding rather than disposing keeps the dialog for 'showDialog()' without arguments.
        if(dialogObj != null)
            dialogObj.setVisible(false);
    }

    /**
     * Returns the title of the selected tab.
     * @return the title, or null if no tab.
     */
    public String getCurrentTabName()
    {
        final int idx = tabbedPaneObj.getSelectedIndex();
        // An index of -1 means no tab, as before 'addProperties()' or when no property was shown.
        return (idx >= 0) ? tabbedPaneObj.getTitleAt(idx) : null;
    }

    /**
     * Selects the tab with the given title (no change if none).
     * @param name the title of the tab.
     */
    public void setSelectedTabName(String name)
    {
        final int idx = tabbedPaneObj.indexOfTab(name);
        if(idx >= 0)
            tabbedPaneObj.setSelectedIndex(idx);
    }

    /**
     * Sets the editors from the properties (dropping edits not stored).
     */
    protected void updateEditors()
    {
        final Iterator iterObj = editorsMap.keySet().iterator();
        String key;
        PropertyEditor editorObj;
        JTextField fieldObj;
        while(iterObj.hasNext())
        {
            key = (String)iterObj.next();
            editorObj = (PropertyEditor)editorsMap.get(key);
            // The editor is set from the stored text first, and the text field then copies the
            // editor's text back, so a field shows the editor's form of the value.
            setEditorText(editorObj,propertiesObj.getProperty(key));
            if((fieldObj=(JTextField)textFieldsMap.get(key)) != null)
                fieldObj.setText(editorObj.getAsText());
        }
    }

    /**
     * Stores the values of the editors into the properties.
     * @return true if successful; false if a value was not accepted (the
     * edits are then not stored).
     */
    protected boolean applyChanges()
    {
        // Two passes: every text field must be accepted before any property is written, so one bad
        // field leaves the properties unchanged. Fields are visited in hash order, so with several
        // bad values the one reported need not be the first row.
        Iterator iterObj = textFieldsMap.keySet().iterator();
        String key, text;
        while(iterObj.hasNext())
        {  //pass text fields to their editors
            key = (String)iterObj.next();
            if(!setEditorText((PropertyEditor)editorsMap.get(key),
                                           ((JTextField)textFieldsMap.get(key)).getText()))
            {
                showInvalidValue(key);
                return false;
            }
        }
        iterObj = editorsMap.keySet().iterator();
        while(iterObj.hasNext())
        {
            key = (String)iterObj.next();
            // Editors whose text is null are skipped, so their property keeps its old value.
            if((text=((PropertyEditor)editorsMap.get(key)).getAsText()) != null)
                propertiesObj.setProperty(key,text);
        }
        return true;
    }

    /**
     * Selects the tab of the given property and tells that its value was
     * not accepted.
     * @param key the property key.
     */
    protected void showInvalidValue(String key)
    {
        // Switching tab first brings the rejected row into view behind the message.
        setSelectedTabName((String)tabTitlesMap.get(key));
        JOptionPane.showMessageDialog(this,"Invalid value for \"" + key + "\"",
                                               "Invalid Value",JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Sets the value of an editor from text (or as a String value if the
     * editor does not take the text).
     * @param editorObj the editor.
     * @param text the text, or null for no change.
     * @return true if the editor took the text.
     */
    protected static boolean setEditorText(PropertyEditor editorObj, String text)
    {
        // Null means the key has no property, so there is nothing to load and the call counts as
        // success.
        if(text == null)
            return true;
        try
        {
            editorObj.setAsText(text);
            return true;
        }
        catch(IllegalArgumentException ex)
        {
            // The raw String is set as the value only while the editor holds nothing yet; once it
            // has a value, rejected text returns false, which 'applyChanges()' reports as an
            // invalid value.
            if(editorObj.getValue() == null)
            {  //no value yet; set the text as value
                editorObj.setValue(text);
                return true;
            }
            return false;
        }
    }
}
