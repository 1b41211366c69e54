/*
 * Shows a tree model as a table. A JTree subclass renders the first column, and an adapter table
 * model turns each visible tree row into one table row, reading the other columns from the
 * TreeTableModel. Expanding or collapsing the tree, or changing the model, refreshes the table.
 * Table selection is copied to the tree, and mouse presses in the tree column are forwarded so its
 * handles work. Tree and table share one row height, which keeps table row i aligned with tree row
 * i.
 */
package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Table whose first column shows a tree (which can be expanded and
 * collapsed by clicking in that column) and whose other columns show
 * values of the tree nodes.  Each table row is one visible tree row.
 */
public class JTreeTable extends JTable
{
    private final TreeTableModel treeTableModelObj;
    private final TreeTableCellRenderer treeObj;

    /**
     * Creates a tree table.
     * @param treeTableModelObj the model.
     */
    public JTreeTable(TreeTableModel treeTableModelObj)
    {
        // The model and the tree must be assigned before the adapter is created, because the
        // adapter's constructor registers listeners on both.
        this.treeTableModelObj = treeTableModelObj;
        treeObj = new TreeTableCellRenderer(treeTableModelObj);
        super.setModel(new TreeTableModelAdapter());
        setDefaultRenderer(TreeTableModel.class,treeObj);
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0,0));
        // The tree's row height must match the table's, so that shifting the tree by whole rows in
        // paint lines each tree row up with its table cell.
        treeObj.setRowHeight(getRowHeight());
        //keep the tree selection on the selected table row:
        getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent evtObj)
            {
                final int row = getSelectedRow();
                // Table rows map one to one onto visible tree rows, so the table index is used
                // directly as the tree row.
                if(row >= 0)
                    treeObj.setSelectionRow(row);
                else
                    treeObj.clearSelection();
            }
        });
        //pass clicks in the tree column to the tree (expand/collapse):
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evtObj)
            {
                final int col = columnAtPoint(evtObj.getPoint());
                // The tree column is identified by its column class rather than its index, so it
                // is still found after the user moves columns.
                if(col >= 0 && getColumnClass(col) == TreeTableModel.class)
                {
                    // Row 0 is used only for the cell's x offset, which is the same in every row:
                    // a press at x=130 in a column starting at 100 reaches the tree at x=30. y is
                    // passed unchanged because the tree is laid out as tall as the table.
                    final Rectangle cellRect = getCellRect(0,col,true);
                    treeObj.dispatchEvent(new MouseEvent(treeObj,evtObj.getID(),
                           evtObj.getWhen(),evtObj.getModifiersEx(),
                           evtObj.getX() - cellRect.x,evtObj.getY(),
                           evtObj.getClickCount(),evtObj.isPopupTrigger(),
                                                         evtObj.getButton()));
                }
            }
        });
    }

    /**
     * Returns the tree shown in the first column.
     * @return the tree.
     */
    public JTree getTree()
    {
        return treeObj;
    }

    /**
     * Returns the model of the tree table.
     * @return the model.
     */
    public TreeTableModel getTreeTableModel()
    {
        return treeTableModelObj;
    }

    /**
     * Sets the row height of the table and the tree.
     * @param rowHeight the row height, in pixels.
     */
    public void setRowHeight(int rowHeight)
    {
        super.setRowHeight(rowHeight);
        // treeObj is still null when JTable's own constructor calls this before the field is
        // assigned; the equality test avoids resetting a height that hasn't changed.
        if(treeObj != null && treeObj.getRowHeight() != rowHeight)
            treeObj.setRowHeight(rowHeight);
    }

    /**
     * Updates the look of the table and the tree.
     */
    public void updateUI()
    {
        super.updateUI();
        // This is the same null case as in setRowHeight: JTable's constructor calls updateUI
        // before treeObj exists.
        if(treeObj != null)
            treeObj.updateUI();
    }


    /**
     * Tree used to paint the tree column, one row per table cell.
     */
    private class TreeTableCellRenderer extends JTree implements TableCellRenderer
    {
        /**
         * Row of the cell being rendered; it is set in getTableCellRendererComponent and read by
         * paint, which the table calls next for that same cell.
         */
        private int visibleRow = 0;

        /**
         * Creates the tree.
         * @param modelObj the tree model.
         */
        public TreeTableCellRenderer(TreeTableModel modelObj)
        {
            super(modelObj);
            setShowsRootHandles(true);
            // Clearing the renderer's non-selection background and selection border lets the
            // background set for each cell from the table show through.
            if(getCellRenderer() instanceof DefaultTreeCellRenderer)
            {
                final DefaultTreeCellRenderer rendObj =
                                       (DefaultTreeCellRenderer)getCellRenderer();
                rendObj.setBackgroundNonSelectionColor(null);
                rendObj.setBorderSelectionColor(null);
            }
        }

        /**
         * Makes the tree as high as the table.
         */
        public void setBounds(int x, int y, int w, int h)
        {
            // The requested y and height are ignored: the tree always starts at 0 and spans the
            // whole table height so every row is laid out, and paint then shifts it into the cell.
            super.setBounds(x,0,w,JTreeTable.this.getHeight());
        }

        /**
         * Paints the tree shifted so that the row being rendered is in
         * the cell.
         */
        public void paint(Graphics g)
        {
            // Example: with 16-pixel rows, rendering table row 3 moves the drawing up 48 pixels,
            // so tree row 3 lands in the 16-pixel cell and the rest is clipped.
            g.translate(0,-visibleRow*getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table,
                         Object value, boolean isSelected, boolean hasFocus,
                                                          int row, int column)
        {
            // value, hasFocus and column are not used; the tree draws the node itself, locating it
            // through visibleRow.
            setBackground(isSelected ? table.getSelectionBackground() :
                                                        table.getBackground());
            visibleRow = row;
            return this;
        }
    }


    /**
     * Table model showing the visible rows of the tree.
     */
    private class TreeTableModelAdapter extends AbstractTableModel
    {
        /**
         * Creates the adapter; the table is updated when tree rows are
         * expanded or collapsed or the tree model changes.
         */
        public TreeTableModelAdapter()
        {
            treeObj.addTreeExpansionListener(new TreeExpansionListener()
            {
                public void treeExpanded(TreeExpansionEvent evtObj)
                {
                    // Expansion events arrive after the tree has updated its rows, so the table
                    // can refresh at once, and getRowCount already returns the new visible count.
                    fireTableDataChanged();
                }

                public void treeCollapsed(TreeExpansionEvent evtObj)
                {
                    fireTableDataChanged();
                }
            });
            treeTableModelObj.addTreeModelListener(new TreeModelListener()
            {
                public void treeNodesChanged(TreeModelEvent evtObj)
                {
                    delayedFireTableDataChanged();
                }

                public void treeNodesInserted(TreeModelEvent evtObj)
                {
                    delayedFireTableDataChanged();
                }

                public void treeNodesRemoved(TreeModelEvent evtObj)
                {
                    delayedFireTableDataChanged();
                }

                public void treeStructureChanged(TreeModelEvent evtObj)
                {
                    delayedFireTableDataChanged();
                }
            });
        }

        /**
         * Updates the table after the tree has processed a model change.
         */
        private void delayedFireTableDataChanged()
        {
            // The tree also listens to this model and updates its visible rows from the same
            // event. Deferring the refresh means getRowCount and nodeForRow read the tree after it
            // has done so, whatever order the listeners are called in.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    fireTableDataChanged();
                }
            });
        }

        public int getRowCount()
        {
            return treeObj.getRowCount();
        }

        public int getColumnCount()
        {
            return treeTableModelObj.getColumnCount();
        }

        public String getColumnName(int column)
        {
            return treeTableModelObj.getColumnName(column);
        }

        public Class getColumnClass(int column)
        {
            // Reporting TreeTableModel.class for column 0 selects the tree renderer registered in
            // the JTreeTable constructor and lets the mouse listener recognize the tree column.
            return (column == 0) ? TreeTableModel.class :
                                     treeTableModelObj.getColumnClass(column);
        }

        /**
         * Returns the tree node shown in a row.
         * @param row the row index.
         * @return the node, or null if none.
         */
        private Object nodeForRow(int row)
        {
            final TreePath pathObj = treeObj.getPathForRow(row);
            // Null for a row beyond the tree's visible rows, for example while a deferred refresh
            // is pending; the callers below then return null or false, or do nothing.
            return (pathObj != null) ? pathObj.getLastPathComponent() : null;
        }

        public Object getValueAt(int row, int column)
        {
            final Object nodeObj = nodeForRow(row);
            return (nodeObj != null) ?
                              treeTableModelObj.getValueAt(nodeObj,column) : null;
        }

        public boolean isCellEditable(int row, int column)
        {
            final Object nodeObj = nodeForRow(row);
            // Column 0 is never editable, whatever the model says, because the tree renders it.
            return column != 0 && nodeObj != null &&
                                 treeTableModelObj.isCellEditable(nodeObj,column);
        }

        public void setValueAt(Object value, int row, int column)
        {
            final Object nodeObj = nodeForRow(row);
            if(nodeObj != null)
                treeTableModelObj.setValueAt(value,nodeObj,column);
        }
    }
}
