/*
 * Opens the main window on a Derby library of two songs and drives it through its buttons,
 * transfer handler and window events. The tests cover dropping files, cancelling a folder scan,
 * running an external player on a written playlist, editing the keyboard-selected row and hiding
 * to the tray on Windows.
 */
package de.renlezo.injuk.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import de.renlezo.Components;
import de.renlezo.generalclasses.SimpleTableView.TableView;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.TestInjuk;
import de.renlezo.injuk.logic.MusicDirectory;
import de.renlezo.injuk.logic.MusicFilePathsHandler;
import de.renlezo.injuk.logic.PlayList;
import de.renlezo.injuk.logic.UserPreferences;

/**
 * The limit covers window start-up plus the waits in each test.
 */
@Timeout(120)
class MainWindowTest {

	static final File FIRST = new File("src/test/resources/music/ArtistA/01 first.mp3").getAbsoluteFile();
	static final File SECOND = new File("src/test/resources/music/ArtistA/02 second.mp3").getAbsoluteFile();

	@TempDir
	Path folder;

	Injuk injuk;
	InjukMainWindow window;
	TableView songTable;

	@BeforeEach
	void windowOnALibraryOfTwoSongs() throws Exception {
		injuk = TestInjuk.derby(folder.toFile());
		// Both songs are in the library before the window opens, so a drop of them counts as known
		// files.
		new MusicFilePathsHandler(injuk).addPath(FIRST.getPath(), false);
		new MusicFilePathsHandler(injuk).addPath(SECOND.getPath(), false);
		window = TestInjuk.mainWindow(injuk);
		songTable = Components.all(window.getContentPane(), TableView.class).get(0);
	}

	@Test
	void knownFilesDroppedOnTheTableAreAppended() throws Exception {
		final List files = Arrays.asList(SECOND, FIRST);
		songTable.getTransferHandler().importData(songTable, new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.javaFileListFlavor};
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return files;
			}
		});
		// Two rows show that both dropped files were appended, in whatever order they were
		// dropped.
		assertEquals(2, songTable.getRowCount());
	}

	@Test
	void cancellingTheScanOfDroppedFoldersStopsIt() throws Exception {
		File many = folder.resolve("many").toFile();
		many.mkdir();
		// A hundred copies make the scan long enough to be cancelled part way.
		for (int i = 0; i < 100; i++) {
			Files.copy(FIRST.toPath(), new File(many, i + ".mp3").toPath());
		}
		MusicDirectory directory = new MusicDirectory(many.getPath(), null);
		MusicDirectory.replace(injuk, directory);
		ScanDirectoryDialog scan = new ScanDirectoryDialog(window, injuk, Arrays.asList(directory));
		// The first button in layout order is expected to cancel the scan.
		Components.all(scan.getContentPane(), JButton.class).get(0).doClick();
		// Waits for the scan thread to end.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Finds the scan thread by its stack and waits up to a minute for it to end.
			if (Arrays.toString(thread.getStackTrace()).contains(ScanDirectoryDialog.class.getName() + ".run")) {
				thread.join(60000);
			}
		}
		// Fewer than 100 stored files show the scan stopped before the end.
		assertTrue(new MusicFilePathsHandler(injuk).countByPathPrefix(many.getPath()) < 100);
	}

	@Test
	void playExternalRunsThePlayerWithTheWrittenPlaylist() throws Exception {
		File played = folder.resolve("played.m3u").toFile();
		File player = folder.resolve("my player.sh").toFile();
		// The script copies the playlist it is given to played.m3u. The space in the script's file
		// name also tests that the path reaches the shell as one argument.
		Files.write(player.toPath(), ("#!/bin/sh\ncp \"$1\" '" + played + "'\n").getBytes("UTF-8"));
		player.setExecutable(true);
		new UserPreferences().setExternalPlayer(player.getPath());
		File temp = folder.resolve("Temp").toFile();
		temp.mkdir();
		// Points the program's temporary folder into the test folder, where the playlist file is
		// written.
		TestInjuk.set(injuk, "tempName", temp.getPath());
		PlayList playlist = new PlayList();
		playlist.appendSongs(injuk, Arrays.asList(FIRST));
		window.setPlaylist(playlist);

		for (JButton button : Components.all(window.getContentPane(), JButton.class)) {
			if ("Play External".equals(button.getText())) {
				button.doClick();
			}
		}
		// Waits up to ten seconds for the script, which runs as its own process.
		for (int wait = 0; wait < 100 && !played.exists(); wait++) {
			Thread.sleep(100);
		}
		// The written playlist must hold exactly the one song path.
		assertEquals(Arrays.asList(FIRST.getPath()), Files.readAllLines(played.toPath()));
	}

	@Test
	void titlePropertiesEditsTheRowChosenWithTheKeyboard() throws Exception {
		PlayList playlist = new PlayList();
		playlist.appendSongs(injuk, Arrays.asList(FIRST, SECOND));
		window.setPlaylist(playlist);
		// The arrow keys select a row through changeSelection; no cell is clicked.
		Components.all(window.getContentPane(), JTable.class).get(0).changeSelection(1, 0, false, false);
		for (JButton button : Components.all(window.getContentPane(), JButton.class)) {
			if ("Title Properties".equals(button.getText())) {
				button.doClick();
			}
		}
		List titles = new ArrayList();
		// Only a showing owned dialog counts, so a dialog opened and closed again does not pass.
		for (Window owned : window.getOwnedWindows()) {
			if (owned.isShowing()) {
				titles.add(((Dialog) owned).getTitle());
			}
		}
		// The title names the second song, the row chosen through changeSelection.
		assertTrue(titles.contains("Properties Editor - Artist A, Album One, Second"), titles.toString());
	}

	@Test
	void onWindowsTheTrayIconTakesTheWindowWhenItIsIconified() throws Exception {
		String os = System.getProperty("os.name");
		// The tray is set up only when the OS name looks like Windows, so the name is changed for
		// initTray and restored in the finally block.
		System.setProperty("os.name", "Windows XP");
		try {
			window.initTray();
		} finally {
			System.setProperty("os.name", os);
		}
		window.setVisible(true);
		// Iconifying must hide the window, leaving only the tray icon.
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_ICONIFIED));
		assertFalse(window.isVisible());
	}
}
