package de.renlezo.injuk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import de.renlezo.Components;
import de.renlezo.generalclasses.SimpleTableView.TableView;
import de.renlezo.injuk.gui.InjukMainWindow;
import de.renlezo.injuk.logic.MainWindowPreference;
import de.renlezo.injuk.logic.UserPreferences;
import stubs.VendorServer;

class StartupTest {

	@Test
	@Timeout(120)
	void startOpensTheUnregisteredMainWindowOnANewDatabase(@TempDir Path folder) throws Exception {
		Injuk injuk = TestInjuk.derby(folder.toFile());
		HttpServer vendor = VendorServer.start(0, new File("stubs/vendor"));
		UserPreferences preferences = new UserPreferences();
		preferences.setMainWindowBoolean(MainWindowPreference.ENABLE_PROXY, true);
		preferences.setMainWindowString(MainWindowPreference.PROXY_HOST, "localhost");
		preferences.setMainWindowString(MainWindowPreference.PROXY_PORT, "" + vendor.getAddress().getPort());

		Injuk.initMainFrame(injuk);

		InjukMainWindow window = null;
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof InjukMainWindow) {
				window = (InjukMainWindow) frame;
			}
		}
		assertEquals("Injuk Version 0.3.1(unregistered)", window.getTitle());
		assertEquals(0, Components.all(window.getContentPane(), TableView.class).get(0).getRowCount());
		window.setVisible(false);
		vendor.stop(0);
	}
}
