package snoozesoft.systray4j;

/**
 * Stand-in for the systray4j listener: what a tray icon reports.
 */
public interface SysTrayMenuListener {
	void menuItemSelected(SysTrayMenuEvent event);

	void iconLeftClicked(SysTrayMenuEvent event);

	void iconLeftDoubleClicked(SysTrayMenuEvent event);
}
