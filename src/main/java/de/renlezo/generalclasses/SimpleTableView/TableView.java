/*
 * Wraps a JTable in a scroll pane on a panel, backed by a SortableTableModel that holds the rows,
 * per-row colours, user data and tooltips. Rows are checked here for null, null cells and column
 * count before being handed to the model. A single renderer class paints every cell, taking
 * colours and tooltip per row from the model and choosing text, icon and alignment by the cell
 * value's type. Mouse clicks on the table become cell-click and row-double-click callbacks to the
 * registered RowClickListeners. Row indexes are passed between table and model unchanged, with no
 * view-to-model conversion in this class.
 */
package de.renlezo.generalclasses.SimpleTableView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public final class TableView extends JPanel {

    private JTable table = null;
    /**
     * Its length is the column count that every added row must match.
     */
    private String[] columnNames = null;
    private SortableTableModel model = null;
    /**
     * Listeners are notified in the order they were added; the same listener added twice is called
     * twice.
     */
    private Vector rowClickListeners = new Vector();


    /**
     * With zero columns, addRow accepts only a zero-length row.
     */
    public TableView() {
        this.initialize(new String[0], new Object[0][0], true);
    }

    public TableView(String[] columnNames) {
        this.initialize(columnNames, new Object[0][0], true);
    }

    public TableView(String[] columnNames, boolean sortable) {
        this.initialize(columnNames, new Object[0][0], sortable);
    }

    /**
     * The model is created first, then wrapped by the table, and gets the table's header before
     * its data is set.
     */
    private void initialize(String[] columnNames, Object[][] rows, boolean sortable) {
        this.setLayout(new BorderLayout());
        this.columnNames = columnNames;

        if( rows == null ) {
            rows = new Object[columnNames.length][0];
        }

        this.model = new SortableTableModel(sortable);
        this.table = new JTable(this.model);
        this.model.setTableHeader(this.table.getTableHeader());
        this.model.setData(rows, columnNames);
        // The same renderer class is registered for each listed value class so JTable uses it
        // whatever column class the model reports; each registration has its own instance, all
        // sharing this model.
        this.table.setDefaultRenderer(Object.class, new CellRenderer(this.model));
        this.table.setDefaultRenderer(String.class, new CellRenderer(this.model));
        this.table.setDefaultRenderer(de.renlezo.generalclasses.SimpleTableView.CellValue.class, new CellRenderer(this.model));
        this.table.setDefaultRenderer(TimeValue.class, new CellRenderer(this.model));
        this.table.setDefaultRenderer(JCheckBox.class, new CellRenderer(this.model));
        this.table.setDefaultRenderer(Date.class, new CellRenderer(this.model));
        this.table.setDefaultRenderer(Long.class, new CellRenderer(this.model));
        this.table.setDefaultRenderer(Integer.class, new CellRenderer(this.model));
        this.table.setDefaultRenderer(Double.class, new CellRenderer(this.model));
        this.table.setDefaultRenderer(Float.class, new CellRenderer(this.model));
        this.table.setDefaultRenderer(Boolean.class, new CellRenderer(this.model));
        this.table.setDefaultRenderer(JLabel.class, new CellRenderer(this.model));
        // "Center" is the BorderLayout.CENTER constraint, so the scroll pane fills the panel.
        this.add(new JScrollPane(this.table), "Center");
        this.table.addMouseListener(new MouseAdapter() {
            // rowAtPoint and columnAtPoint return -1 for a click outside the rows, and that -1 is
            // passed on as is. A double click first arrives as a count-1 event, so listeners get
            // onCellClicked before onRowDoubleClicked; clicks with a count above 2 notify nobody.
            public final void mouseClicked(MouseEvent event) {
                super.mouseClicked(event);
                JTable sourceTable = (JTable)event.getSource();
                Point point = event.getPoint();
                int row = sourceTable.rowAtPoint(point);
                int column = sourceTable.columnAtPoint(point);
                Iterator iterator;
                if(event.getButton() == MouseEvent.BUTTON3) {
                    // right clicks are not passed on to the listeners
                    iterator = TableView.this.rowClickListeners.iterator();
                    while(iterator.hasNext()) {
                        iterator.next();
                    }
                }
                if(event.getButton() == MouseEvent.BUTTON1) {
                    if(event.getClickCount() == 1) {
                        iterator = TableView.this.rowClickListeners.iterator();
                        while(iterator.hasNext()) {
                            ((RowClickListener)iterator.next()).onCellClicked(row, column, event);
                        }
                    }
                    else if(event.getClickCount() == 2) {
                        iterator = TableView.this.rowClickListeners.iterator();
                        while(iterator.hasNext()) {
                            ((RowClickListener)iterator.next()).onRowDoubleClicked(row);
                        }
                    }
                }
            }
        });
    }

    public final void addSelectionListener(ListSelectionListener selectionListener) {
        this.table.getSelectionModel().addListSelectionListener(selectionListener);
    }

    /**
     * Checks run in order: null array, null cell, then length; for example with 3 columns a
     * 2-element row fails with "row data array length (2) does not equal number of columns (3)."
     */
    public final void addRow(Object[] rowData, Color fgColor, Color bgColor, Color fgColorSelected, Color bgColorSelected, Object userData) throws Exception {
        if(rowData == null) {
            throw new Exception("row data array is null");
        }
        if(containsNull(rowData)) {
            throw new Exception("row data array may not contain null values!");
        }
        if(this.columnNames.length != rowData.length) {
            throw new Exception("row data array length (" + rowData.length + ") does not equal number of columns (" + this.columnNames.length + ").");
        }
        this.model.addRow(rowData, fgColor, bgColor, fgColorSelected, bgColorSelected, userData);
    }

    /**
     * Same checks as addRow for a Vector, but the length message gives no counts.
     */
    public final void addRowVector(Vector rowData, Color fgColor, Color bgColor, Color fgColorSelected, Color bgColorSelected, Object userData) throws Exception {
        if(rowData == null) {
            throw new Exception("row data array is null");
        }
        if(containsNullVector(rowData)) {
            throw new Exception("row data may not contain null values!");
        }
        if(this.columnNames.length != rowData.size()) {
            throw new Exception("row data array length does not equal number of columns.");
        }
        this.model.addRowVector(rowData, fgColor, bgColor, fgColorSelected, bgColorSelected, userData);
    }

    public final void removeRow(int row) {
        this.model.removeRow(row);
    }

    public final int[] getSelectedRows() {
        return this.table.getSelectedRows();
    }

    /**
     * Clearing first makes the selection exactly the listed rows; each index is added as a one-row
     * interval, and JTable throws IllegalArgumentException for an index outside the rows.
     */
    public final void setSelectedRows(int[] rows) {
        this.table.clearSelection();
        for(int index = 0; index < rows.length; ++index) {
            int row = rows[index];
            this.table.addRowSelectionInterval(row, row);
        }
    }

    public final void addRowClickListener(RowClickListener rowClickListener) {
        this.rowClickListeners.add(rowClickListener);
    }

    public final Object getRowValue(int row) {
        return this.model.getRowValue(row);
    }

    /**
     * Values come back in the order of getSelectedRows, which JTable reports in ascending row
     * order.
     */
    public final Object[] getSelectedRowValues() {
        int[] selectedRows = this.getSelectedRows();
        Object[] values = new Object[selectedRows.length];
        int index;
        for(index = 0; index < selectedRows.length; ++index) {
            values[index] = this.getRowValue(selectedRows[index]);
        }
        return values;
    }

    /**
     * Setting maximum, minimum and preferred width to the same value fixes the column at that
     * width against user dragging and table auto-resizing.
     */
    public final void setColumnWidth(int columnIndex, int width) {
        this.table.getColumnModel().getColumn(columnIndex).setMaxWidth(width);
        this.table.getColumnModel().getColumn(columnIndex).setMinWidth(width);
        this.table.getColumnModel().getColumn(columnIndex).setPreferredWidth(width);
    }

    public final void clearRows() {
        this.model.clearRows();
    }

    /**
     * Returns at the first null found, so only a null-free row scans every cell.
     */
    private static boolean containsNull(Object[] row) {
        int index;
        for(index = 0; index < row.length; ++index) {
            if(row[index] == null) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsNullVector(Vector row) {
        int index;
        for(index = 0; index < row.size(); ++index) {
            if(row.get(index) == null) {
                return true;
            }
        }
        return false;
    }

    public final int getRowCount() {
        return this.model.getRowCount();
    }

    /**
     * Rejects both negative rows and rows at or past the count; with 5 rows, row 5 throws "Row
     * index out of boundaries: 5".
     */
    public final void setRowColors(int row, Color fgColor, Color bgColor, Color fgColorSelected, Color bgColorSelected) throws IndexOutOfBoundsException {
        if(row >= 0) {
            if(row < this.model.getRowCount()) {
                this.model.setRowColors(row, fgColor, bgColor, fgColorSelected, bgColorSelected);
                return;
            }
        }
        throw new IndexOutOfBoundsException("Row index out of boundaries: " + row);
    }

    public final void setColors(Color fgColor, Color bgColor, Color fgColorSelected, Color bgColorSelected) {
        this.model.setColors(fgColor, bgColor, fgColorSelected, bgColorSelected);
    }

    /**
     * Also invalidates and repaints the inner table, so calling this on the panel redraws the
     * cells with the model's current colours.
     */
    public final void invalidate() {
        super.invalidate();
        this.table.invalidate();
        this.table.repaint();
    }

    /**
     * The handler goes on both the panel and the inner table, so drags and drops over the table
     * use the same handler as the panel.
     */
    public final void setTransferHandler(TransferHandler newHandler) {
        super.setTransferHandler(newHandler);
        this.table.setTransferHandler(newHandler);
    }

    /**
     * One label is reused to paint every cell of the classes it is registered for, so each
     * property set in getTableCellRendererComponent carries over to the next cell it paints.
     */
    private final class CellRenderer extends JLabel implements TableCellRenderer {

        private SortableTableModel model;
        private DateFormat dateFormat;

        public CellRenderer(SortableTableModel model) {
            super();
            this.model = model;
            // A JLabel is not opaque by default, and without this the row background colour would
            // not be painted.
            this.setOpaque(true);
            // Formats dates only, without time, in the default style and locale.
            this.dateFormat = SimpleDateFormat.getDateInstance();
        }

        /**
         * Colours are looked up for the row and its selection state, and a null colour leaves the
         * label's current colour in place. Rows added through addRow and addRowVector hold no null
         * cells, which the final toString branch relies on.
         */
        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Color rowBgColor = this.model.getBackgroundColor(row, isSelected);
            Color rowFgColor = this.model.getForegroundColor(row, isSelected);
            String rowToolTipText = this.model.getToolTipText(row);
            if(rowBgColor != null) {
                this.setBackground(rowBgColor);
            }
            if(rowFgColor != null) {
                this.setForeground(rowFgColor);
            }
            // The font is reset to plain on every call.
            this.setFont(this.getFont().deriveFont(Font.PLAIN));
            String label = "";
            Icon icon = null;
            if(value instanceof Date) {
                label = this.dateFormat.format(((Date)value));
                // Dates, times and numbers are right-aligned.
                this.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            else if(value instanceof de.renlezo.generalclasses.SimpleTableView.CellValue) {
                label = value.toString();
                this.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            else if(value instanceof TimeValue) {
                label = value.toString();
                this.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            else if(value instanceof Long) {
                label = value.toString();
                this.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            else if(value instanceof Integer) {
                label = value.toString();
                this.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            else if(value instanceof Double) {
                label = value.toString();
                this.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            else if(value instanceof Float) {
                label = value.toString();
                this.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            else if(value instanceof JLabel) {
                label = ((JLabel)value).getText();
                icon = ((JLabel)value).getIcon();
            }
            else if(value instanceof ImageIcon) {
                icon = (ImageIcon) value;
            }
            else if(value instanceof Icon) {
                icon = (Icon) value;
            }
            else {
                label = value.toString();
            }

            this.setText(label);
            this.setIcon(icon);
            this.setToolTipText(rowToolTipText);
            return this;
        }
    }

}
