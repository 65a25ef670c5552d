/*
 * Starts the program on a new Derby database and checks the main window's title and its empty song
 * table. Also checks that a setting written through UserPreferences lands in the user preferences
 * node.
 */
package de.renlezo.injuk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import de.renlezo.Components;
import de.renlezo.TestPrefs;
import de.renlezo.generalclasses.SimpleTableView.TableView;
import de.renlezo.injuk.gui.InjukMainWindow;
import de.renlezo.injuk.logic.UserPreferences;

class StartupTest {

	@Test
	@Timeout(120)
	void startOpensTheUnregisteredMainWindowOnANewDatabase(@TempDir Path folder) throws Exception {
		InjukMainWindow window = TestInjuk.mainWindow(TestInjuk.derby(folder.toFile()));
		// The title marks an installation without a valid key code, as in the new test
		// preferences.
		assertEquals("Injuk Version 0.3.1(unregistered)", window.getTitle());
		assertEquals(0, Components.all(window.getContentPane(), TableView.class).get(0).getRowCount());
	}

	@Test
	void settingsAreKeptForTheUserWhoMakesThem() {
		TestPrefs.init();
		// nanoTime gives a value no earlier run can have left, so reading it back proves this
		// write.
		String player = "player " + System.nanoTime();
		new UserPreferences().setExternalPlayer(player);
		// Read from the user node of Injuk's package, not the system node.
		assertEquals(player, Preferences.userNodeForPackage(Injuk.class).get("externalPlayer", null));
	}
}
