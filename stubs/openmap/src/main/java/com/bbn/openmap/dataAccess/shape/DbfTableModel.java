// Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.DbfTableModel: written for this project from its callers; not the OpenMap library.
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.dataAccess.shape.input.DbfInputStream;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The attribute table of a shape file: named columns, one row per record. */
public class DbfTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final String[] columnNames;
    private final List<List<Object>> rows = new ArrayList<List<Object>>();

    /** An empty table of the given number of unnamed columns. */
    public DbfTableModel(int columns) {
        columnNames = new String[columns];
        for (int i = 0; i < columns; i++) {
            columnNames[i] = "";
        }
    }

    /** The table read by the stream. */
    public DbfTableModel(DbfInputStream is) {
        columnNames = is.getColumnNames();
        for (List<Object> r : is.getRecords()) {
            rows.add(r);
        }
    }

    public void setColumnName(int column, String name) {
        columnNames[column] = name;
    }

    /** Adds a row (its values in column order). */
    public void addRecord(ArrayList record) {
        rows.add(new ArrayList<Object>(record));
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Object getValueAt(int row, int column) {
        List<Object> r = rows.get(row);
        return column < r.size() ? r.get(column) : null;
    }
}
