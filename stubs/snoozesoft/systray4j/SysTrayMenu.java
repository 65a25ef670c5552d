package snoozesoft.systray4j;

/**
 * Stand-in for the Windows tray menu of the systray4j library (a host this program runs on only
 * under Windows). It keeps the icon and tooltip it is given and shows nothing.
 */
public class SysTrayMenu {
	private SysTrayMenuIcon icon;
	private String toolTip;

	public SysTrayMenu(SysTrayMenuIcon icon, String toolTip) {
		this.icon = icon;
		this.toolTip = toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public void setIcon(SysTrayMenuIcon icon) {
		this.icon = icon;
	}
}
