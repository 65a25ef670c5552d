/*
 * Callbacks a TableView sends for left-button single clicks and double clicks.
 */
package de.renlezo.generalclasses.SimpleTableView;

import java.awt.event.MouseEvent;

public interface RowClickListener {
    void onRowDoubleClicked(int clickedRow);

    void onCellClicked(int row, int cell, MouseEvent eventDetails);
}
