/*
 * Draws each row of a JList with one reused label. Selection colors take precedence; otherwise a
 * ListItem's own colors override the list's defaults, and any other value shows its toString text.
 */
package de.renlezo.generalclasses;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class ListItemRenderer extends JLabel implements ListCellRenderer{
	public ListItemRenderer(){
	}
	
	
	public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus){
		if(isSelected){
			this.setBackground(list.getSelectionBackground());
			this.setForeground(list.getSelectionForeground());
		}else{
			this.setBackground(list.getBackground());
			this.setForeground(list.getForeground());
		}
		if(value instanceof ListItem){
			ListItem listItem = (ListItem)value;
			this.setText(listItem.getText());
			this.setIcon(listItem.getIcon());
			// The item's own colors show unless the cell is selected.
			if(!isSelected && listItem.getForeground() != null){
				this.setForeground(listItem.getForeground());
			}
			if(!isSelected && listItem.getBackground() != null){
				this.setBackground(listItem.getBackground());
			}
		}else{
			this.setText(value.toString());
			// The label is reused for every row, so an icon left by a previous ListItem must be
			// cleared.
			this.setIcon(null);
		}
		this.setEnabled(list.isEnabled());
		this.setFont(list.getFont());
		// A JLabel paints no background unless it is opaque, so without this the colors set above
		// would not show.
		this.setOpaque(true);
		return this;
	}
}
