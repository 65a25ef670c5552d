package snoozesoft.systray4j;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a systray4j tray icon: it keeps its file name and listeners and shows nothing.
 */
public class SysTrayMenuIcon {
	private String fileName;
	private List listeners = new ArrayList();

	public SysTrayMenuIcon(String fileName) {
		this.fileName = fileName;
	}

	public void addSysTrayMenuListener(SysTrayMenuListener listener) {
		listeners.add(listener);
	}
}
