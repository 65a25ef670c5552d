/*
 * Keeps the table's rows as Row objects in a Vector and serves them to a JTable through the
 * AbstractTableModel methods. Renderers ask getForegroundColor and getBackgroundColor for each row
 * and selection state. setTableHeader adds a click listener. If the model was built sortable, the
 * listener turns the clicked view column into a model column and calls sortByColumn, which
 * reorders the Vector in place. Row indexes given to getRowValue, removeRow or setRowColors
 * therefore mean the current sorted order. Every method that changes rows fires the matching table
 * event so the view repaints.
 */
package de.renlezo.generalclasses.SimpleTableView;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

/**
 * Table model that keeps with each row its values, its four colors and a user data object. When
 * sortable, a click on a column header sorts the rows by that column; a second click on the same
 * column reverses the order. User data and colors move with their row.
 */
public final class SortableTableModel extends AbstractTableModel {

    /**
     * Fixed at construction; the header listener checks it on every click, so an unsortable table
     * ignores header clicks.
     */
    private boolean sortable;
    private String[] columnNames = new String[0];
    private Vector rows = new Vector();
    /**
     * Model index of the column last sorted by; -1 means no sort yet, so the first click on any
     * column sorts ascending.
     */
    private int sortColumn = -1;
    private boolean ascending = true;

    public SortableTableModel(boolean sortable) {
        this.sortable = sortable;
    }

    /**
     * Call once per header; each call adds another listener, and each listener sorts on the same
     * click.
     */
    public final void setTableHeader(final JTableHeader tableHeader) {
        tableHeader.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent event) {
                int column = tableHeader.columnAtPoint(event.getPoint());
                if(SortableTableModel.this.sortable && column >= 0) {
                    // The clicked index is a view index; converting it keeps sorting on the right
                    // data after the user drags columns into a new order.
                    sortByColumn(tableHeader.getTable().convertColumnIndexToModel(column));
                }
            }
        });
    }

    public final void setData(Object[][] data, String[] columnNames) {
        this.columnNames = columnNames;
        this.rows.clear();
        for(int index = 0; index < data.length; ++index) {
            this.rows.add(new Row(data[index], null, null, null, null, null));
        }
        // A structure event rather than a data event, because the column names and count may have
        // changed with the new array.
        this.fireTableStructureChanged();
    }

    public final void addRow(Object[] rowData, Color fgColor, Color bgColor, Color fgColorSelected, Color bgColorSelected, Object userData) {
        this.rows.add(new Row(rowData, fgColor, bgColor, fgColorSelected, bgColorSelected, userData));
        // The new row is always last, so its index is size minus one.
        this.fireTableRowsInserted(this.rows.size() - 1, this.rows.size() - 1);
    }

    public final void addRowVector(Vector rowData, Color fgColor, Color bgColor, Color fgColorSelected, Color bgColorSelected, Object userData) {
        this.addRow(rowData.toArray(), fgColor, bgColor, fgColorSelected, bgColorSelected, userData);
    }

    /**
     * Throws for an index outside 0 to getRowCount minus one, as Vector.remove does.
     */
    public final void removeRow(int row) {
        this.rows.remove(row);
        this.fireTableRowsDeleted(row, row);
    }

    public final Object getRowValue(int row) {
        return this.row(row).userData;
    }

    public final void clearRows() {
        this.rows.clear();
        this.fireTableDataChanged();
    }

    public final int getRowCount() {
        return this.rows.size();
    }

    public final int getColumnCount() {
        return this.columnNames.length;
    }

    public final String getColumnName(int column) {
        return this.columnNames[column];
    }

    public final Object getValueAt(int row, int column) {
        return this.row(row).values[column];
    }

    public final void setRowColors(int row, Color fgColor, Color bgColor, Color fgColorSelected, Color bgColorSelected) {
        this.row(row).setColors(fgColor, bgColor, fgColorSelected, bgColorSelected);
        this.fireTableRowsUpdated(row, row);
    }

    /**
     * Gives every row the same colors.
     */
    public final void setColors(Color fgColor, Color bgColor, Color fgColorSelected, Color bgColorSelected) {
        for(int index = 0; index < this.rows.size(); ++index) {
            this.row(index).setColors(fgColor, bgColor, fgColorSelected, bgColorSelected);
        }
        this.fireTableDataChanged();
    }

    public final Color getBackgroundColor(int row, boolean isSelected) {
        return isSelected ? this.row(row).bgColorSelected : this.row(row).bgColor;
    }

    public final Color getForegroundColor(int row, boolean isSelected) {
        return isSelected ? this.row(row).fgColorSelected : this.row(row).fgColor;
    }

    /**
     * Rows carry no tooltip.
     */
    public final String getToolTipText(int row) {
        return null;
    }

    private Row row(int row) {
        return (Row) this.rows.get(row);
    }

    private void sortByColumn(final int column) {
        // A new column always starts ascending, and a repeated click flips the order. First click
        // on column 1: 1 differs from -1, so ascending. Second click: same column and was
        // ascending, so descending. Third click: ascending again.
        this.ascending = column != this.sortColumn || !this.ascending;
        this.sortColumn = column;
        // Labels are compared with their own comparator; any other Comparable is compared with its
        // compareTo.
        final Comparator labelComparator = SortableLabel.createComparator();
        Collections.sort(this.rows, new Comparator() {
            public final int compare(Object row1, Object row2) {
                Object value1 = ((Row) row1).values[column];
                Object value2 = ((Row) row2).values[column];
                int result = 0;
                if(value1 instanceof SortableLabel) {
                    result = labelComparator.compare(value1, value2);
                }
                else if(value1 instanceof Comparable) {
                    result = ((Comparable) value1).compareTo(value2);
                }
                // Negating the result reverses the order without a second comparator. The flag is
                // read while the sort runs, so it must be set before Collections.sort.
                return SortableTableModel.this.ascending ? result : -result;
            }
        });
        this.fireTableDataChanged();
    }

    /**
     * One row: a copy of its values (callers may fill one array for every row), colors and user data.
     */
    private static final class Row {
        private Object[] values;
        private Color fgColor;
        private Color bgColor;
        private Color fgColorSelected;
        private Color bgColorSelected;
        private Object userData;

        private Row(Object[] values, Color fgColor, Color bgColor, Color fgColorSelected, Color bgColorSelected, Object userData) {
            // A shallow copy of the array; the objects in it are shared with the caller.
            this.values = (Object[]) values.clone();
            this.setColors(fgColor, bgColor, fgColorSelected, bgColorSelected);
            this.userData = userData;
        }

        private void setColors(Color fgColor, Color bgColor, Color fgColorSelected, Color bgColorSelected) {
            this.fgColor = fgColor;
            this.bgColor = bgColor;
            this.fgColorSelected = fgColorSelected;
            this.bgColorSelected = bgColorSelected;
        }
    }
}
