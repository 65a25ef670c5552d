/*
 * Renders the first message of a MessageListPanel twice, unselected and selected. Its own colors
 * show only while it is unselected.
 */
package de.renlezo.generalclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

import de.renlezo.Components;

/**
 * The Music File Paths dialog logs a file it could not add in white on black.
 */
class MessageListPanelTest {

	@Test
	void aMessageShowsItsOwnColorsUntilItIsSelected() {
		MessageListPanel panel = new MessageListPanel();
		panel.addItem("Could not add file", null, Color.WHITE, Color.BLACK);
		JList list = Components.all(panel, JList.class).get(0);
		// Arguments after the value are index 0, not selected and without focus.
		Component cell = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false);
		assertEquals(Color.WHITE, cell.getForeground());
		assertEquals(Color.BLACK, cell.getBackground());
		cell = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, true, false);
		// Once selected, the list's selection background replaces the message's black.
		assertEquals(list.getSelectionBackground(), cell.getBackground());
	}
}
