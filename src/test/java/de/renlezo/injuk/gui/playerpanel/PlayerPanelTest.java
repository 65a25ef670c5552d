package de.renlezo.injuk.gui.playerpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import de.renlezo.Components;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.TestInjuk;
import de.renlezo.injuk.gui.InjukMainWindow;
import de.renlezo.injuk.logic.MusicFilePathsHandler;
import de.renlezo.injuk.logic.PlayList;

/**
 * What the player panel does when a song ends, in each loop mode, over a three-song playlist
 * shown in the main window.
 */
class PlayerPanelTest {

	PlayList playlist;
	PlayerPanel panel;

	/** Stops, puts the playlist at the position, chooses the loop mode and ends the song; true if a song plays then. */
	boolean playsAfterEndOfSong(String loopMode, int position) throws Exception {
		Components.all(panel, JButton.class).get(1).doClick();
		playlist.setPosition(position);
		Field menu = PlayerPanel.class.getDeclaredField("loopMenu");
		menu.setAccessible(true);
		for (JMenuItem item : Components.all((JPopupMenu) menu.get(panel), JMenuItem.class)) {
			if (item.getText().equals(loopMode)) {
				item.doClick();
			}
		}
		panel.onStopped();
		return Components.all(panel, JToggleButton.class).get(0).isSelected();
	}

	/** Shows the main window with a playlist of three songs; sets playlist and panel. */
	InjukMainWindow showThreeSongs(Path folder) throws Exception {
		Injuk injuk = TestInjuk.derby(folder.toFile());
		InjukMainWindow window = TestInjuk.mainWindow(injuk);
		List files = new ArrayList();
		for (String song : new String[] {"ArtistA/01 first.mp3", "ArtistA/02 second.mp3", "ArtistB/07 untracked.mp3"}) {
			files.add(new File("src/test/resources/music", song).getAbsoluteFile());
			new MusicFilePathsHandler(injuk).addPath(((File) files.get(files.size() - 1)).getPath(), false);
		}
		playlist = new PlayList();
		playlist.appendSongs(injuk, files);
		window.setPlaylist(playlist);
		panel = Components.all(window.getContentPane(), PlayerPanel.class).get(0);
		return window;
	}

	@Test
	@Timeout(120)
	void eachLoopModeGoesOnAsItSaysAtTheEndOfASong(@TempDir Path folder) throws Exception {
		showThreeSongs(folder);
		assertTrue(playsAfterEndOfSong("loop playlist", 2));
		assertEquals(0, playlist.getPosition());
		assertTrue(playsAfterEndOfSong("play playlist once", 0));
		assertEquals(1, playlist.getPosition());
		assertFalse(playsAfterEndOfSong("play playlist once", 2));
		assertEquals(2, playlist.getPosition());
		assertTrue(playsAfterEndOfSong("loop this song", 2));
		assertEquals(2, playlist.getPosition());
		assertFalse(playsAfterEndOfSong("play this song once", 1));
		assertEquals(1, playlist.getPosition());
	}

	/** An error dialog would block the test thread, so the timeout runs in its own thread. */
	@Test
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void playAfterEverySongIsRemovedShowsNoSong(@TempDir Path folder) throws Exception {
		InjukMainWindow window = showThreeSongs(folder);
		Components.all(window.getContentPane(), JTable.class).get(0).selectAll();
		for (JButton button : Components.all(window.getContentPane(), JButton.class)) {
			if ("Remove".equals(button.getText())) {
				button.doClick();
			}
		}
		assertEquals(0, playlist.size());
		Components.all(panel, JToggleButton.class).get(0).doClick();
		List texts = new ArrayList();
		for (JLabel label : Components.all(panel, JLabel.class)) {
			texts.add(label.getText());
		}
		assertTrue(texts.contains("(no song)"), texts.toString());
	}

	/** The player's start thread reports a failed start while a play on the event thread waits for it. */
	@Test
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void startErrorIsShownWithoutWaitingForTheEventThread(@TempDir Path folder) throws Exception {
		showThreeSongs(folder);
		final Thread start = new Thread() {
			public void run() {
				panel.onError(new Exception("Could not start player"));
			}
		};
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				start.start();
				try {
					start.join(10000);
				} catch (InterruptedException e) {
				}
			}
		});
		boolean waited = start.isAlive();
		assertEquals("Error: 'Could not start player'", Components.closeMessage());
		assertFalse(waited);
	}
}
