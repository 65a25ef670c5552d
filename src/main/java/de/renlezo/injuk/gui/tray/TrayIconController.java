/*
 * Turns the systray4j library's left-click callbacks on a tray icon into synthetic MouseEvents
 * with click count 1 or 2 and delivers them to registered MouseListeners. Every click goes through
 * handleIconClick. A click more than doubleClickDelay ms after the previous one starts a thread
 * that runs run(), waits that delay, and reports a single click unless a second click set
 * doubleClicked in the meantime. TrayMenuHolder.showIcon builds the menu from this icon and
 * tooltip, and setTooltip and replaceIcon need a holder on which showIcon has already run.
 */
package de.renlezo.injuk.gui.tray;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

import snoozesoft.systray4j.SysTrayMenuEvent;
import snoozesoft.systray4j.SysTrayMenuIcon;
import snoozesoft.systray4j.SysTrayMenuListener;

public final class TrayIconController implements SysTrayMenuListener,
		Runnable {

	private List listeners;

	private SysTrayMenuIcon icon;

	private String tooltip;

	private long lastClickTime;

	/**
	 * Window in milliseconds (400) within which a second click counts as a double click.
	 */
	private long doubleClickDelay;

	/**
	 * Volatile because the counter thread reads this after sleeping, while the tray callbacks
	 * write it.
	 */
	private volatile boolean doubleClicked;

	public TrayIconController(String tooltip, String iconFileName) {

		this.listeners = new ArrayList();

		// Starting at construction time means a first click within 400 ms of construction is
		// reported as a double click.
		this.lastClickTime = System.currentTimeMillis();

		this.doubleClickDelay = 400;

		this.doubleClicked = false;

		this.icon = new SysTrayMenuIcon(iconFileName);

		icon.addSysTrayMenuListener(this);

		this.tooltip = tooltip;
	}

	public final void addMouseListener(MouseListener l) {

		listeners.add(l);

	}

	public final void menuItemSelected(SysTrayMenuEvent e) {
	}

	private void handleIconClick() {

		long now = System.currentTimeMillis();

		// Example: clicks at 1000 and 1250 ms give idleTime 250, which is not over 400, so the
		// second click is reported as a double click.
		long idleTime = now - lastClickTime;

		lastClickTime = now;

		if (idleTime > doubleClickDelay) {
			// Reset before the counter thread starts, so only a click during its wait cancels the
			// single click.
			doubleClicked = false;
			// start a counter thread
			new Thread(this).start();
		} else {
			// init a double click signal
			doubleClicked = true;

			Iterator iter = listeners.iterator();

			while (iter.hasNext()) {
				MouseListener mouseListener = (MouseListener) iter.next();

				// Listeners get a fresh JLabel as source and -1 for the time, modifiers and
				// coordinates, so only the click count of 2 carries meaning.
				mouseListener.mouseClicked(new MouseEvent(new javax.swing.JLabel(), MouseEvent.MOUSE_CLICKED, -1, -1,
						-1, -1, 2, false));
			}
		}
	}

	public final void iconLeftClicked(SysTrayMenuEvent sysTrayMenuEvent) {

		handleIconClick();
	}

	/**
	 * Library double-click events go through the same timing as single clicks, so this class's own
	 * delay decides whether a click is a double click.
	 */
	public final void iconLeftDoubleClicked(SysTrayMenuEvent sysTrayMenuEvent) {

		handleIconClick();
	}

	protected final SysTrayMenuIcon getIcon() {

		return icon;
	}

	public final String getTooltip() {

		return tooltip;
	}

	/**
	 * Before showIcon has run, getMenu returns null and this call fails.
	 */
	public final void setTooltip(String tooltip, TrayMenuHolder holder) {

		holder.getMenu().setToolTip(tooltip);

		this.tooltip = tooltip;
	}

	public final void replaceIcon(String iconFileName, TrayMenuHolder holder) {

		icon = new SysTrayMenuIcon(iconFileName);

		// Re-registering on the new icon keeps its clicks arriving here.
		icon.addSysTrayMenuListener(this);

		holder.getMenu().setIcon(icon);
	}

	public final void run() {

		try {
			// Waiting the same delay lets a second click set doubleClicked before the check below.
			Thread.sleep(doubleClickDelay);
		} catch (InterruptedException ex) {
			// interruption ignored; the click is still evaluated below
		}

		if (!doubleClicked) {

			Iterator iter = listeners.iterator();

			while (iter.hasNext()) {
				MouseListener mouseListener = (MouseListener) iter.next();

				mouseListener.mouseClicked(new MouseEvent(new javax.swing.JLabel(), MouseEvent.MOUSE_CLICKED, -1, -1,
						-1, -1, 1, false));
			}
		}
	}
}
