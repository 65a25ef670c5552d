/*
 * Holds the systray4j menu that shows a TrayIconController's icon and tooltip. The menu is null
 * from create() until showIcon builds it, and the controller's setTooltip and replaceIcon reach it
 * through getMenu.
 */
package de.renlezo.injuk.gui.tray;

import snoozesoft.systray4j.SysTrayMenu;

public final class TrayMenuHolder {

	private SysTrayMenu menu;

	private TrayMenuHolder() {
		this.menu = null;
	}

	public static boolean isWindows() {

		return System.getProperty("os.name").toUpperCase().contains("WINDOWS");
	}

	public final void showIcon(TrayIconController iconController) throws Exception {

		menu = new SysTrayMenu(iconController.getIcon(), iconController.getTooltip());

		System.out.println("setting tray icon...'");

		menu.setIcon(iconController.getIcon());
	}

	public static TrayMenuHolder create() {

		return new TrayMenuHolder();
	}

	protected final SysTrayMenu getMenu() {

		return menu;
	}
}
