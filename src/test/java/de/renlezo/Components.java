package de.renlezo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Finds the components of a type inside a window or panel, in layout order.
 */
public final class Components {

	public static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(all((Container) component, type));
			}
		}
		return found;
	}

	/** Waits for a message box, closes it and gives its text. */
	public static String closeMessage() throws Exception {
		for (int wait = 0; wait < 200; wait++) {
			for (Window window : Window.getWindows()) {
				List<JOptionPane> panes = window.isShowing() && window instanceof JDialog
						? all(((JDialog) window).getContentPane(), JOptionPane.class) : Arrays.<JOptionPane>asList();
				if (!panes.isEmpty()) {
					window.dispose();
					return "" + panes.get(0).getMessage();
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message");
	}
}
