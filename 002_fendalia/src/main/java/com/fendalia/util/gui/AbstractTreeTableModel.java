/*
 * Holds the state every tree-table model shares: the root node and the registered tree listeners.
 * It also supplies defaults that subclasses inherit: read-only cells of class Object, no-op edits,
 * and leaf and index lookups worked out from the subclass's own child methods.
 */
package com.fendalia.util.gui;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base class for tree-table models: keeps the root node and the listeners;
 * values are read-only and of class Object unless overridden.  Subclasses
 * provide the children ('getChild()', 'getChildCount()') and the column
 * data ('getColumnCount()', 'getColumnName()', 'getValueAt()').
 */
public abstract class AbstractTreeTableModel implements TreeTableModel
{
    protected Object root;
    protected final EventListenerList listenerList = new EventListenerList();

    /**
     * Creates a model.
     * @param root the root node.
     */
    public AbstractTreeTableModel(Object root)
    {
        this.root = root;
    }

    public Object getRoot()
    {
        return root;
    }

    public boolean isLeaf(Object node)
    {
        // Leaf status is derived, not stored: a node is a leaf exactly when getChildCount reports
        // zero children.
        return getChildCount(node) == 0;
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        final int count = getChildCount(parent);
        for(int i=0; i<count; ++i)
        {
            // Linear search using equals: when several children are equal the first index wins,
            // and -1 means the object is not a child of the parent.
            if(getChild(parent,i).equals(child))
                return i;
        }
        return -1;
    }

    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }

    public void addTreeModelListener(TreeModelListener listenerObj)
    {
        listenerList.add(TreeModelListener.class,listenerObj);
    }

    public void removeTreeModelListener(TreeModelListener listenerObj)
    {
        listenerList.remove(TreeModelListener.class,listenerObj);
    }

    public Class getColumnClass(int column)
    {
        return Object.class;
    }

    public boolean isCellEditable(Object node, int column)
    {
        return false;
    }

    public void setValueAt(Object value, Object node, int column)
    {
    }
}
