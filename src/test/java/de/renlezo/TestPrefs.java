package de.renlezo;

import java.io.File;

/**
 * Points java.util.prefs at a folder under target before any preferences are read, so tests
 * neither read nor write the machine's settings.
 */
public final class TestPrefs {

	public static void init() {
		File root = new File("target/prefs").getAbsoluteFile();
		new File(root, ".systemPrefs").mkdirs();
		new File(root, ".userPrefs").mkdirs();
		System.setProperty("java.util.prefs.systemRoot", root.getPath());
		System.setProperty("java.util.prefs.userRoot", root.getPath() + "/.userPrefs");
	}
}
