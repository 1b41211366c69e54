/*
 * Extends the text-field editor with an "Edit..." button beside the field; both sit in one panel,
 * which is returned as the custom editor. The value can be typed directly or set from an
 * IstiRegionEditPanel dialog. The dialog's result comes back through a callback into setValue(),
 * which also rewrites the text field.
 */
package com.fendalia.util.propertyeditor;

import com.fendalia.util.gui.IstiRegionEditPanel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Property editor for a regions text value (see 'IstiRegion').  The custom
 * editor is a text field with the value and an "Edit..." button that
 * opens an 'IstiRegionEditPanel' in a (non-modal, so that points can be
 * clicked on the map) dialog.
 */
public class RegionPropertyEditor extends TextFieldPropertyEditor
{
    /** Panel holding the text field and the "Edit..." button. */
    protected final JPanel editorPanel = new JPanel(new BorderLayout());
    /** The "Edit..." button. */
    protected final JButton editButton = new JButton("Edit...");

    /**
     * Creates a regions property editor.
     * @param regionsStr the current regions text value.
     */
    public RegionPropertyEditor(String regionsStr)
    {
        // The inherited field already exists at this point, so setValue() shows the initial text
        // before the field is moved into the panel.
        setValue(regionsStr);
        editorPanel.add(textFieldObj,BorderLayout.CENTER);
        editorPanel.add(editButton,BorderLayout.EAST);
        editButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showEditDialog();
            }
        });
    }

    /**
     * Returns the panel with the text field and the "Edit..." button.
     * @return the editor panel.
     */
    public Component getCustomEditor()
    {
        return editorPanel;
    }

    /**
     * Shows the regions-editing dialog; its "OK" button sets the value.
     */
    protected void showEditDialog()
    {
        // A new dialog is built on each click, starting from the current text. Its owner is the
        // window holding the editor, which is null if the panel is not yet in a window.
        final JDialog dialogObj = IstiRegionEditPanel.createEditDialog(
                SwingUtilities.getWindowAncestor(editorPanel),"Edit Regions",getAsText(),
                new Consumer<String>()
        {
            public void accept(String regionsStr)
            {
                // Stores the regions text from the dialog. setValue() also rewrites the text field
                // and notifies property-change listeners.
                setValue(regionsStr);
            }
        });
        dialogObj.setLocationRelativeTo(editorPanel);
        dialogObj.setVisible(true);
    }
}
