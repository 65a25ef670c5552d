package snoozesoft.systray4j;

import java.util.EventObject;

/**
 * Stand-in for the systray4j event that a tray icon sends.
 */
public class SysTrayMenuEvent extends EventObject {
	public SysTrayMenuEvent(Object source) {
		super(source);
	}
}
