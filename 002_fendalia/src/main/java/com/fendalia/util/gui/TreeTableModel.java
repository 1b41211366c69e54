package com.fendalia.util.gui;

import javax.swing.tree.TreeModel;

/**
 * Interface TreeTableModel is the model of a 'JTreeTable': a tree model
 * whose nodes also have values in table columns.  Column 0 is the tree
 * column.
 */
public interface TreeTableModel extends TreeModel
{
    /**
     * Returns the number of columns.
     * @return the number of columns.
     */
    public int getColumnCount();

    /**
     * Returns the name of a column.
     * @param column the column index.
     * @return the column name.
     */
    public String getColumnName(int column);

    /**
     * Returns the class of the values of a column.
     * @param column the column index.
     * @return the class of the values.
     */
    public Class getColumnClass(int column);

    /**
     * Returns the value of a node in a column.
     * @param node the tree node.
     * @param column the column index.
     * @return the value.
     */
    public Object getValueAt(Object node, int column);

    /**
     * Returns true if the value of a node in a column can be edited.
     * @param node the tree node.
     * @param column the column index.
     * @return true if the value can be edited.
     */
    public boolean isCellEditable(Object node, int column);

    /**
     * Sets the value of a node in a column.
     * @param value the new value.
     * @param node the tree node.
     * @param column the column index.
     */
    public void setValueAt(Object value, Object node, int column);
}
