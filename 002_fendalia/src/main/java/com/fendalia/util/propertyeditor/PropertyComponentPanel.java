/*
 * Lays out label/editor rows in a GridBagLayout panel, one row per addPropertyRow() call, with the
 * label in column 0 and the editor in column 1.
 */
package com.fendalia.util.propertyeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JPanel;

/**
 * Panel holding the label/editor rows of one page of a property inspector.
 * The rows are in the center of its BorderLayout; other components may be
 * added at the other places (such as an error label at SOUTH).
 */
public class PropertyComponentPanel extends JPanel
{
    /** Panel holding the rows. */
    protected final JPanel rowsPanel = new JPanel(new GridBagLayout());
    /** Number of rows added. */
    protected int rowCount = 0;

    /**
     * Creates an empty panel.
     */
    public PropertyComponentPanel()
    {
        super(new BorderLayout());
        final JPanel topPanel = new JPanel(new BorderLayout());
        // Placed at NORTH of an inner panel, the rows take only their preferred height, and any
        // extra height stays below them.
        topPanel.add(rowsPanel,BorderLayout.NORTH);  //keep rows at the top
        add(topPanel,BorderLayout.CENTER);
    }

    /**
     * Adds a row with the given label and editor components.
     * @param labelObj the label component.
     * @param editorObj the editor component.
     */
    public void addPropertyRow(Component labelObj, Component editorObj)
    {
        final GridBagConstraints gbc = new GridBagConstraints();
        // The counter gives each row its own grid line; for example, the third call places its
        // pair on gridy 2.
        gbc.gridy = rowCount++;
        gbc.insets = new Insets(2,4,2,4);
        gbc.anchor = GridBagConstraints.WEST;
        // The same constraints object serves both cells. GridBagLayout keeps its own copy at
        // add(), so the changes made for the editor do not reach the label.
        gbc.gridx = 0;
        rowsPanel.add(labelObj,gbc);
        gbc.gridx = 1;
        // Only the editor column has weight and horizontal fill, so extra width widens the editors
        // while the labels keep their size.
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        rowsPanel.add(editorObj,gbc);
    }
}
