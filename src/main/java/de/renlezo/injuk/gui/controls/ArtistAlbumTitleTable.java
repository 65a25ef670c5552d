package de.renlezo.injuk.gui.controls;

import de.renlezo.generalclasses.SimpleTableView.TableView;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.logic.ArtistAlbumTitleFilter;
import de.renlezo.injuk.gui.ArtistAlbumTitleItem;
import de.renlezo.injuk.gui.InjukMainWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * Represents the table which displays artists, albums and songs.
 */
public final class ArtistAlbumTitleTable extends JPanel {

	/**
	 * Rows store the GUI item as their row value, so getRowValue always returns an
	 * ArtistAlbumTitleItem for every row added by this class.
	 */
	private TableView table;

	/**
	 * Column 0 has a blank header because it holds only the level icon.
	 */
	private final static String[] headers = 
		{ "  ", "Artist", "Album","Title" }; 
	private final static Color foregroundColor = Color.BLACK;
	private final static Color backgroundColor = Color.WHITE;
	private final static Color selectedBackgroundColor = Color.WHITE;
	private final static Color highlightColor = Color.BLUE;
	private InjukMainWindow errorHandler;
	

	/**
	 * Initializes the table.
	 * @param errorHandler object which has an error method
	 */
	public ArtistAlbumTitleTable(InjukMainWindow errorHandler) {
		this.errorHandler = errorHandler;
		setLayout(new BorderLayout());
		
		table = new TableView(headers);
		// Keeps the icon column narrow (20 pixels) so the text columns get the remaining width.
		table.setColumnWidth(0, 20);
		add(table, BorderLayout.CENTER);

	};
	
	/**
	 * Removes all items from the table.
	 */
	public final void clear() {
		table.clearRows();
	};
	
	/**
	 * Adds items to the table, ignoring items which are already in the list.
	 */
	public final void addItems(List items) {
		//TODO: optimize for many new items	

		for (Iterator itemIt = items.iterator(); itemIt.hasNext();) {
			// Every element must be an ArtistAlbumTitleItem, or the cast throws
			// ClassCastException.
			ArtistAlbumTitleItem item = (ArtistAlbumTitleItem) itemIt.next();			
			addItem(item);
		}
		
	}; 
	
	/**
	 * Linear scan using the stored items' equals, so each addItem costs one pass over all rows and
	 * adding n items costs about n²/2 comparisons. An empty table returns false.
	 */
	private boolean contains(ArtistAlbumTitleItem item) {
			for (int n = 0; n < table.getRowCount(); n++) {
				ArtistAlbumTitleItem storedItem = 
					(ArtistAlbumTitleItem) table.getRowValue(n);
				
				if (storedItem.equals(item)) {
					return true;
				}
				
			};
		return false;		
	};
	
	/**
	 * Add an item to the table, if it is not already there.
	 */
	public final void addItem(ArtistAlbumTitleItem item) {
		
		// Duplicates are decided by item equality, not by the displayed text.
		if (contains(item)) return;				
		
		//first column holds the icon, the others the texts
		Object[] rowValues = new Object[4];
		// The icon shows the most specific level set: a title gives the song icon, otherwise an
		// album gives the album icon, otherwise the artist icon. For example, (artist, album,
		// null) gets the album icon.
		if (item.getTitle() != null)
			rowValues[0] = InjukMainWindow.songIcon(true);
		else
			if (item.getAlbum() != null)
				rowValues[0] = InjukMainWindow.albumIcon(true);
			else
				rowValues[0] = InjukMainWindow.artistIcon(true);
		
		rowValues[1] = item.getArtist();

		// Missing album or title is shown as an empty cell instead of null.
		if (item.getAlbum() != null)
			rowValues[2] = item.getAlbum();
		else
			rowValues[2] = ""; 
			
		if (item.getTitle() != null)
			rowValues[3] = item.getTitle();
		else
			rowValues[3] = ""; 
			
		try {
			// The item itself is passed as the row value; contains, getSelectedItems, getItems and
			// createPlaylist read it back. If adding fails, the error is reported and only this
			// row is skipped.
			table.addRow(rowValues, foregroundColor,
					backgroundColor, selectedBackgroundColor, highlightColor, item);				
		
		} catch (Exception ex) {
			errorHandler.showError(new Exception("Could not get property values", ex));
		}				
		
	};
	
	/**
	 * Gets a list of all selected items in the table.
	 */
	public final List getSelectedItems() {
		int[] selectedIndexes = null;
		
		selectedIndexes = table.getSelectedRows();
		List items = new ArrayList();
		for (int selectedIx = 0; selectedIx < selectedIndexes.length; selectedIx++) {
			ArtistAlbumTitleItem item = 
				(ArtistAlbumTitleItem) table.getRowValue(selectedIndexes[selectedIx]);
			items.add(item);
		};
		return items;
	};
	
	/**
	 * Converts every row, in table order, into a logic-layer item. An empty table yields a filter
	 * with no items.
	 */
	public final ArtistAlbumTitleFilter createPlaylist(Injuk injuk) {
		ArtistAlbumTitleFilter filter = new ArtistAlbumTitleFilter(injuk); 
		for (int rowNo = 0; rowNo < table.getRowCount(); rowNo++) {
			ArtistAlbumTitleItem item = (ArtistAlbumTitleItem) table.getRowValue(rowNo); 
			de.renlezo.injuk.logic.ArtistAlbumTitleItem filterItem = 
				new de.renlezo.injuk.logic.ArtistAlbumTitleItem(item);
			filter.addItem(filterItem);
		};
		return filter;
	};
	
	/**
	 * Gets a list of ArtistAlbumTitleItems of all rows.
	 */
	public final List getItems() {
		List items = new ArrayList();
		for (int n = 0; n < table.getRowCount(); n++)
			items.add((ArtistAlbumTitleItem) table.getRowValue(n)); 
		return items;
	};
	
	/**
	 * Fills the table with all rows of the list.
	 */
	public final void setItems(List items) {
		
		System.out.println("<DB>ArtistAlbumTitleTable.java.setItems:"
				+items);
		
		// Because rows are cleared first and added through addItem, duplicates within the list
		// still collapse to a single row.
		table.clearRows();

		addItems(items);
	};
	
	/**
	 * Loads a playlist from an ArtistAlbumTitleFilter. Clears all other rows. 
	 */
	public final void loadPlaylist(ArtistAlbumTitleFilter filter) {
		table.clearRows();
		
		// Logic-layer items are rebuilt as GUI items from artist, album and title only. Equal
		// items are dropped by addItem.
		for (Iterator itemIt = filter.getItems().iterator(); itemIt.hasNext();) {
			de.renlezo.injuk.logic.ArtistAlbumTitleItem item = 
				(de.renlezo.injuk.logic.ArtistAlbumTitleItem) itemIt.next();
			ArtistAlbumTitleItem albumTitleItem = new ArtistAlbumTitleItem(
					item.getArtist(), item.getAlbum(), item.getTitle()); 
			addItem(albumTitleItem);
		};
	};

	/**
	 * Removes all selected rows.
	 */
	public final void removeSelected() {
		int[] selectedIndexes = null;

		// The selection is read again after every removal, since removing a row can shift the
		// indexes of later rows. The loop ends once nothing is selected.
		while ((selectedIndexes = table.getSelectedRows()).length > 0) {
			table.removeRow(selectedIndexes[0]);
		};
	};
	

}
