/*
 * Builds a TableView with title and length columns and checks it through its JTable. Tests cover
 * row colors, user data after removal, header-click sorting and its reversal, and value copying
 * when one array is reused.
 */
package de.renlezo.generalclasses.SimpleTableView;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import de.renlezo.Components;

class TableViewTest {

	/**
	 * Rows go in as b, c, a with lengths 20, 10, 30. Sorting by title and sorting by length
	 * therefore give different orders.
	 */
	static TableView filledView(boolean sortable) throws Exception {
		TableView view = new TableView(new String[] {"Title", "Length"}, sortable);
		view.addRow(new Object[] {"b", new TimeValue(20)}, Color.BLACK, Color.WHITE, Color.WHITE, Color.BLUE, "row b");
		view.addRow(new Object[] {"c", new TimeValue(10)}, Color.BLACK, Color.WHITE, Color.WHITE, Color.BLUE, "row c");
		view.addRow(new Object[] {"a", new TimeValue(30)}, Color.BLACK, Color.WHITE, Color.WHITE, Color.BLUE, "row a");
		return view;
	}

	static JTable table(TableView view) {
		return Components.all(view, JTable.class).get(0);
	}

	static void clickHeader(JTable table, int column) {
		// Five pixels into the header cell of the column, so columnAtPoint finds that column.
		int x = table.getTableHeader().getHeaderRect(column).x + 5;
		table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
				0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * Gives the user data in current row order, which shows whether user data moved with its row
	 * during a sort.
	 */
	static String userData(TableView view) {
		String result = "";
		for (int row = 0; row < view.getRowCount(); row++) {
			result += view.getRowValue(row) + ";";
		}
		return result;
	}

	@Test
	void rowsKeepTheirUserDataAndOneRowGetsItsOwnColors() throws Exception {
		TableView view = filledView(true);
		assertEquals("row b;row c;row a;", userData(view));
		view.setRowColors(1, Color.RED, Color.YELLOW, Color.GREEN, Color.GRAY);
		JTable table = table(view);
		// prepareRenderer applies the model's per-row colors. Row 0 keeps its white background and
		// row 1 shows the colors just set.
		Component plain = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
		assertEquals(Color.WHITE, plain.getBackground());
		Component marked = table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0);
		assertEquals(Color.YELLOW, marked.getBackground());
		assertEquals(Color.RED, marked.getForeground());
		// Removing index 0 drops row b; the other rows move up by one.
		view.removeRow(0);
		assertEquals("row c;row a;", userData(view));
	}

	@Test
	void aHeaderClickSortsBySortableColumnsAndUserDataFollows() throws Exception {
		TableView view = filledView(true);
		clickHeader(table(view), 0);
		assertEquals("row a;row b;row c;", userData(view));
		// Ascending by length: c (10), b (20), a (30).
		clickHeader(table(view), 1);
		assertEquals("row c;row b;row a;", userData(view));
		// A second click on the same column reverses the order: a (30), b (20), c (10).
		clickHeader(table(view), 1);
		assertEquals("row a;row b;row c;", userData(view));
	}

	@Test
	void eachRowKeepsItsValuesWhenTheCallerRefillsOneArray() throws Exception {
		TableView view = new TableView(new String[] {"Title"}, false);
		Object[] texts = {"first"};
		view.addRow(texts, Color.BLACK, Color.WHITE, Color.WHITE, Color.BLUE, null);
		texts[0] = "second";
		view.addRow(texts, Color.BLACK, Color.WHITE, Color.WHITE, Color.BLUE, null);
		// The first row must keep "first" even though the array now holds "second".
		assertEquals("first", table(view).getValueAt(0, 0));
	}

	@Test
	void aHeaderClickLeavesAnUnsortableTableAlone() throws Exception {
		TableView view = filledView(false);
		clickHeader(table(view), 0);
		assertEquals("row b;row c;row a;", userData(view));
	}
}
