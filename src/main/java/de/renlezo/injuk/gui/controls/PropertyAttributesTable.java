/*
 * Shows each property definition from the property database as a filter row, with columns for a
 * true/false value, minimum and maximum percent, and whether unset values pass. The constructor
 * loads the definitions into a PropertyFilters list of OptionValue objects and renders them. A
 * cell click stores the row in selectedRow and opens one of four popup menus. Each menu item
 * changes the OptionValue at that index and then rebuilds every row through refreshRows. A
 * read-only table registers no click listener and lists only properties that have a value.
 */
package de.renlezo.injuk.gui.controls;

import de.renlezo.generalclasses.SimpleTableView.RowClickListener;
import de.renlezo.generalclasses.SimpleTableView.TableView;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.logic.OptionValue;
import de.renlezo.injuk.logic.PropertyDatabase;
import de.renlezo.injuk.logic.PropertyDefinition;
import de.renlezo.injuk.logic.PropertyFilters;
import de.renlezo.injuk.logic.PropertyType;
import de.renlezo.injuk.gui.InjukMainWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Represents all properties which can be used for a playlist in a table.
 */
public final class PropertyAttributesTable extends JPanel 
	implements RowClickListener {
	
	/**
	 * Each row carries its OptionValue as the row value, which onCellClicked reads back to pick
	 * the menu that fits the property type.
	 */
	private TableView table;
	
	private final static String[] headers = 
		{ "property", "true/false", "minimum %", "maximum %", "Allow unset" }; 
	private final static Color foregroundColor = Color.BLACK;
	private final static Color backgroundColor = Color.WHITE;
	private final static Color alternateBackgroundColor = Color.WHITE;
	private final static Color highlightColor = Color.BLUE;
	/**
	 * In read-only mode these two colours fill all four colour arguments of addRow, foreground and
	 * background each passed twice.
	 */
	private final static Color readOnlyForegroundColor = Color.BLACK;
	private final static Color readOnlyBackgroundColor = Color.WHITE; 
	
	/**
	 * Row index of the last clicked cell; the menu handlers look up the filter at this index in
	 * properties, and it stays -1 until the first click.
	 */
	private int selectedRow = -1;
	/**
	 * Built once by createMenus in the constructor and reused for every click; the min and max
	 * menus are separate instances that differ only in the flag their items pass to
	 * setPercentValue.
	 */
	private JPopupMenu booleanMenu = null;
	private JPopupMenu minPercentMenu = null;
	private JPopupMenu allowUnsetMenu = null;
	private JPopupMenu maxPercentMenu = null;
	/**
	 * In editable mode the filters are in the same order as the table rows, since refreshRows adds
	 * one row per filter in list order; the menu handlers rely on that to map selectedRow to a
	 * filter.
	 */
	private PropertyFilters properties;
	private PropertyDatabase attributeSource;
	private InjukMainWindow errorHandler;
	/**
	 * When true, the click listener is never registered and refreshRows skips properties without a
	 * value.
	 */
	private boolean readOnly = false;
	
	/**
	 * Initializes the table.
	 * @param errorHandler used for showing error messages 
	 * @param injuk used for loading the properties
	 * @param readOnly if true, the table cannot be updated
	 */
	public PropertyAttributesTable(InjukMainWindow errorHandler, Injuk injuk, 
			boolean readOnly) { 
		this.errorHandler = errorHandler;
		this.readOnly = readOnly;
		
		setLayout(new BorderLayout());

		// Created before the database, so the filter list exists even when PropertyDatabase
		// construction fails and the error is only shown.
		properties = new PropertyFilters(injuk);
		try {
			attributeSource = new PropertyDatabase(injuk);
		} catch (Exception e) {
			errorHandler.showError(e);
		}
		
		// The table must exist before loadProperties, which ends in refreshRows adding rows to it.
		table = new TableView(headers);
		
		createMenus();
		
		loadProperties();
		// Column 0 holds the property name with its type suffix, so it gets most of the width.
		table.setColumnWidth(0, 300);
		
		if (!readOnly)
			table.addRowClickListener(this);
		
		add(table, BorderLayout.CENTER);
		
	};		
	
	/**
	 * Does all necessary cell value changes when a cell is clicked.
	 */
	public final void onCellClicked(int rowNo, int columnNo, MouseEvent event) {
		// Negative indexes mean the click hit no row or column; they are ignored before the row
		// value is read.
		if (rowNo < 0)
			return;
		if (columnNo < 0)
			return;
		
		OptionValue filter = 
			(OptionValue) table.getRowValue(rowNo);
		
		// Stored before any menu opens, because the menu item handlers run later and have no other
		// way to know which row was clicked.
		selectedRow = rowNo;
		
		JPopupMenu menu = null;
		
		//show boolean menu on boolean property and true/false column
		if (filter.getDefinition().type == PropertyType.Boolean) {
			// For a Boolean property only column 1 opens a menu; for other types only columns 2
			// and 3 open the minimum and maximum percent menus. Example: a click on column 2 of a
			// Boolean row opens nothing.
			if (columnNo == 1) {
				menu = booleanMenu;
				menu.show(event.getComponent(), event.getX(), event.getY());
			};
		} else {
			//show min. percent menu
			if (columnNo == 2) { 
				menu = minPercentMenu;
				menu.show(event.getComponent(), event.getX(), event.getY());
			} else {
				if (columnNo == 3) { 
					//show max. percent menu
					menu = maxPercentMenu;
					menu.show(event.getComponent(), event.getX(), event.getY());
				};			
			};
		};
		
		//allow unset menu
		if (columnNo == 4) {
			// Column 4 is checked outside the type branch, so the allow-unset menu opens for any
			// property type; column 0 never opens a menu.
			menu = allowUnsetMenu;
			menu.show(event.getComponent(), event.getX(), event.getY());
		}
		
	};
	
	/**
	 * Empty body: a double click changes nothing.
	 */
	public final void onRowDoubleClicked(int rowNo) {
		
	};
	
	/**
	 * Maps the menu code to a value: -1 gives null, 0 gives FALSE, 1 gives TRUE; any other code
	 * also leaves null.
	 */
	private void setBooleanValue(int booleanValue) {
		OptionValue filter = properties.getFilter(selectedRow);
		
		Boolean newValue = null;
		if (booleanValue == -1) {
			newValue = null;
		} else {
			if (booleanValue == 0) {
				newValue = Boolean.FALSE;
			} else {				
				if (booleanValue == 1) {
					newValue = Boolean.TRUE;			
			
				}// if 
			}//if
		};
		
		filter.setBooleanValue(newValue); //TODO: errorHandling?
		
		// Only while Injuk.autoDisableAllowUnset is set does clearing the boolean value also turn
		// allowUnset off.
		if (Injuk.autoDisableAllowUnset) {		
			//if boolean value is unset, disable allowUnset filter, too
			if (filter.getBooleanValue() == null) {
				filter.setUnsetAllowed(false);
			};
		};
		
		refreshRows(); //update UI
	};
	
	private void setAllowUnset(int value) {
		OptionValue filter = properties.getFilter(selectedRow);
		// Any value other than 1 disallows unset values; the menus pass only 1 or 0.
		filter.setUnsetAllowed(value == 1);
		refreshRows();
	};
	
	/**
	 * The menus pass only multiples of 10 from 0 to 100; a negative value clears the bound to
	 * null.
	 */
	private void setPercentValue(int newValue, boolean maxPercent) {
		Integer percentValue = null;
		if (newValue >= 0) //-1 is reserved for not set
			percentValue = new Integer(newValue); 
		
		OptionValue filter = properties.getFilter(selectedRow);
		
		// Only while Injuk.autoDisableAllowUnset is set. This reads the range before the new bound is
		// applied: if the old minimum was null or 0 and the old maximum null or 100, allowUnset is
		// turned off.
		if (Injuk.autoDisableAllowUnset) {
			//if min and max percent values conflict with allowUnset filter,
			//uncheck allowUnset filter
			if ((filter.getMinPercent() == null)
				 || (filter.getMinPercent().equals(new Integer(0)))) {
				// Example: with minimum 0 and maximum null, choosing 50% for the maximum first
				// turns allowUnset off, then stores 50 as the maximum.
				if ((filter.getMaxPercent() == null)
							|| (filter.getMaxPercent().equals(new Integer(100)))) {
					filter.setUnsetAllowed(false);
				};
			};
		};
		
		// The flag picks which bound receives the value; the other bound is left as it was.
		if (maxPercent)
			filter.setMaxPercent(percentValue); //TODO: errorHandling?
		else
			filter.setMinPercent(percentValue); //TODO: errorHandling?
		
		refreshRows(); //update UI		
	};
	
	private JPopupMenu createBooleanMenu() {
		JPopupMenu booleanMenu = new JPopupMenu();
		
		// The reset item passes -1, which clears the boolean value; VK_0 is its mnemonic, matching
		// the Alt+0 in its label.
		JMenuItem itemWithResetShortcut = new JMenuItem("true or false (Alt+0)", KeyEvent.VK_0);
		itemWithResetShortcut.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setBooleanValue(-1);
			}			
		});
		booleanMenu.add(itemWithResetShortcut);
		
		//separator
		booleanMenu.addSeparator();
		
		JMenuItem itemWithTrueValueShortcut = new JMenuItem("true", KeyEvent.VK_T);
		itemWithTrueValueShortcut.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setBooleanValue(1);
			}			
		});
		booleanMenu.add(itemWithTrueValueShortcut);
		
		JMenuItem itemWithFalseValueShortcut = new JMenuItem("false", KeyEvent.VK_F);
		itemWithFalseValueShortcut.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setBooleanValue(0);
			}			
		});
		booleanMenu.add(itemWithFalseValueShortcut);

		return booleanMenu;
	};
	
	private JPopupMenu createAllowUnsetMenu() {
		JPopupMenu allowUnsetMenu = new JPopupMenu();
		
		JMenuItem itemWithResetShortcut = new JMenuItem("unset values allowed", KeyEvent.VK_A);
		itemWithResetShortcut.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setAllowUnset(1);
			}			
		});
		allowUnsetMenu.add(itemWithResetShortcut);
		
		JMenuItem itemWithDisallowResetShortcut = new JMenuItem("unset values not allowed", KeyEvent.VK_N);
		itemWithDisallowResetShortcut.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setAllowUnset(0);;
			}			
		});
		allowUnsetMenu.add(itemWithDisallowResetShortcut);
		
		return allowUnsetMenu;
	};
	
	/**
	 * The flag is final because each anonymous listener captures it; the eleven items differ only
	 * in the percent they pass and in their mnemonic, 0 to 9, and H for 100%.
	 */
	private JPopupMenu createPercentMenu(final boolean maxMenuFlag) {
		JPopupMenu percentMenu = new JPopupMenu();
		
		JMenuItem item0 = new JMenuItem("0%", KeyEvent.VK_0);
		item0.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setPercentValue(0, maxMenuFlag);
			}			
		});
		percentMenu.add(item0);
				
		JMenuItem item10 = new JMenuItem("10%", KeyEvent.VK_1);
		item10.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setPercentValue(10, maxMenuFlag);
			}			
		});
		percentMenu.add(item10);		
		
		JMenuItem item20 = new JMenuItem("20%", KeyEvent.VK_2);
		item20.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setPercentValue(20, maxMenuFlag);
			}			
		});
		percentMenu.add(item20);		
		
		JMenuItem item30 = new JMenuItem("30%", KeyEvent.VK_3);
		item30.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setPercentValue(30, maxMenuFlag);
			}			
		});
		percentMenu.add(item30);		
		
		JMenuItem item40 = new JMenuItem("40%", KeyEvent.VK_4);
		item40.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setPercentValue(40, maxMenuFlag);
			}			
		});
		percentMenu.add(item40);		
						
		JMenuItem item50 = new JMenuItem("50%", KeyEvent.VK_5);
		item50.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setPercentValue(50, maxMenuFlag);
			}			
		});
		percentMenu.add(item50);		
				
		JMenuItem item60 = new JMenuItem("60%", KeyEvent.VK_6);
		item60.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setPercentValue(60, maxMenuFlag);
			}			
		});
		percentMenu.add(item60);		
		
		JMenuItem item70 = new JMenuItem("70%", KeyEvent.VK_7);
		item70.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setPercentValue(70, maxMenuFlag);
			}			
		});
		percentMenu.add(item70);		
		
		JMenuItem item80 = new JMenuItem("80%", KeyEvent.VK_8);
		item80.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setPercentValue(80, maxMenuFlag);
			}			
		});
		percentMenu.add(item80);		

		JMenuItem item90 = new JMenuItem("90%", KeyEvent.VK_9);
		item90.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setPercentValue(90, maxMenuFlag);
			}			
		});
		percentMenu.add(item90);		
		
		JMenuItem item100 = new JMenuItem("100% (H)", KeyEvent.VK_H);
		item100.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				setPercentValue(100, maxMenuFlag);
			}			
		});
		percentMenu.add(item100);		
		
		return percentMenu;
	};
	
	private void createMenus() {
		booleanMenu = createBooleanMenu();
		allowUnsetMenu = createAllowUnsetMenu();
		minPercentMenu = createPercentMenu(false);
		maxPercentMenu = createPercentMenu(true);
	};
	
	/**
	 * Rebuilds the whole table from properties: it clears all rows, then adds one row per filter
	 * in list order, so every menu change is shown by a full redraw.
	 */
	private void refreshRows() {
		String[] texts = new String[5];
		
		table.clearRows();
		
		for (Iterator propertyIt = properties.getFilters().iterator();
			 	propertyIt.hasNext();) { 	
			OptionValue property =
				(OptionValue) propertyIt.next();
			
			//name and type
			if (property.getDefinition().type == PropertyType.Boolean)
				texts[0] = new String(property.getDefinition().getName()+" (true/false)");
			else
				texts[0] = new String(property.getDefinition().getName()+" (% value)");
			
			//true/false filter
			texts[1] = property.booleanText();
			
			//minPercent filter
			texts[2] = property.minText(); 
			
			//maxPercent filter
			texts[3] = property.maxText();
			
			//allowUnsetText
			texts[4] = property.unsetAllowedText();

			// Read-only rows are added only for properties with a value, so row positions can
			// differ from filter positions; no menu handlers run in this mode.
			try {
				if (readOnly) {
					if (property.hasValue()) { 
							table.addRow(texts, readOnlyForegroundColor, readOnlyBackgroundColor,
							readOnlyForegroundColor, readOnlyBackgroundColor, property);
					}
				} else
					table.addRow(texts, foregroundColor,
						backgroundColor, alternateBackgroundColor, highlightColor, property);				
			
			} catch (Exception ex) {
				// On the first failed addRow the error is shown and the rebuild stops, keeping
				// only the rows added before it.
				errorHandler.showError(new Exception("Could not add row", ex));
				return;
			};
		
		};
		
	};
	
	private void loadProperties() { 
		
		List propDefinitions = null; 
		
		try {
			// If the attributes cannot be read, the error is shown and the existing filter list
			// and rows are left untouched.
			propDefinitions = attributeSource.getAttributes();
		} catch (Exception ex) {
			errorHandler.showError(new Exception("Could not get property attributes", ex));
			return;
		};
		
		//clear old rows
		properties.clearFilters();
		
		//TODO: Performance should be optimized. Optimze table.addRow() for 
		//		many rows at once
		
		for (Iterator definitionIt = propDefinitions.iterator(); 
					definitionIt.hasNext();) {
			PropertyDefinition definition = 
				(PropertyDefinition) definitionIt.next();
			
			// Each definition starts as a fresh OptionValue, and clearFilters has already run, so
			// nothing from an earlier load carries over.
			OptionValue option = new OptionValue(definition);
				
			properties.addFilter(option);
		};
		
		refreshRows();
		
	};

	/**
	 * Returns the field itself, so later menu edits on this table show up in the returned list.
	 */
	public final PropertyFilters getProperties() {
		return properties;
	}

	/**
	 * Replaces the filter list and re-renders it; the definitions are not read from the database
	 * again.
	 */
	public final void setProperties(PropertyFilters properties) {
		this.properties = properties;
		refreshRows();		
	}
	
}
