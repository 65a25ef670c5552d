/*
 * Each test starts from a fresh Derby library of four songs and a playlist holding them in SONGS
 * order, whose titles read "Untracked;Second;C:\Music\dire;First;". The tests check playlist
 * creation by artist filters and a per-artist limit, saving and deleting by name, sorting, moving
 * with the current position, M3U export and copying. They also cover equality of filter items and
 * cancelling filter dialogs by closing them. titles() turns a playlist into one string, so order
 * and content are checked in a single comparison.
 */
package de.renlezo.injuk.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.renlezo.Components;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.TestInjuk;
import de.renlezo.injuk.gui.CopyDialog;
import de.renlezo.injuk.gui.EditArtistAlbumTitleFilterDialog;
import de.renlezo.injuk.gui.EditPropertiesFilterDialog;
import de.renlezo.injuk.gui.PlayListFilesCopyThread;

class PlayListTest {

	/**
	 * The order is deliberately unsorted: index 0 is Artist B's "Untracked", which the sorting and
	 * moving tests rely on.
	 */
	static final String[] SONGS = {"ArtistB/07 untracked.mp3", "ArtistA/02 second.mp3", "Quotes/03 third.mp3", "ArtistA/01 first.mp3"};

	@TempDir
	Path folder;

	Injuk injuk;

	PlayList playlist;

	@BeforeEach
	void libraryOfFourSongs() throws Exception {
		injuk = TestInjuk.derby(folder.toFile());
		MusicFilePathsHandler library = new MusicFilePathsHandler(injuk);
		List files = new ArrayList();
		for (String song : SONGS) {
			File file = new File(MusicLibraryTest.MUSIC, song);
			library.addPath(file.getAbsolutePath(), false);
			files.add(file);
		}
		playlist = new PlayList();
		playlist.appendSongs(injuk, files);
	}

	/**
	 * Joins each title with a trailing ";", for example "First;Second;"; an empty playlist gives
	 * "".
	 */
	static String titles(PlayList playlist) {
		String result = "";
		for (int i = 0; i < playlist.size(); i++) {
			result += playlist.getSong(i).getTitle() + ";";
		}
		return result;
	}

	@Test
	void filtersAndTheLimitPerArtistChooseTheSongs() throws Exception {
		ArtistAlbumTitleFilter included = new ArtistAlbumTitleFilter(injuk);
		included.addItem(new ArtistAlbumTitleItem("Artist A", null, null));
		included.addItem(new ArtistAlbumTitleItem("O'Brien \"Q\"", null, null));
		ArtistAlbumTitleFilter excluded = new ArtistAlbumTitleFilter(injuk);
		excluded.addItem(new ArtistAlbumTitleItem("O'Brien \"Q\"", null, "C:\\Music\\dire"));

		// Artist A and the quoted artist are included, but the quoted artist's only song is
		// excluded by title, leaving First and Second. With limit 1 and no exclusion each artist
		// gives one song, so the size is 2; the earlier limit of 0 kept both Artist A songs.
		assertEquals("First;Second;", titles(PlayList.createPlayList(injuk, null, included, excluded, new ArrayList(), true, 0)));
		PlayList limited = PlayList.createPlayList(injuk, null, included, null, new ArrayList(), true, 1);
		assertEquals(2, limited.size());
		assertEquals(0, limited.getPosition());
	}

	/**
	 * Fully qualified because this package has its own ArtistAlbumTitleItem, and the test needs
	 * the gui one.
	 */
	static de.renlezo.injuk.gui.ArtistAlbumTitleItem shown(String artist, String album, String title) {
		return new de.renlezo.injuk.gui.ArtistAlbumTitleItem(artist, album, title);
	}

	@Test
	void filterItemsWithoutAnArtistDifferFromOthersAndEqualItemsHashAlike() {
		assertFalse(shown("Artist A", "Album One", null).equals(shown(null, "Album One", null)));
		// The second and third items are equal, so they must also hash alike for the set to hold 2
		// rather than 3.
		assertEquals(2, new HashSet(Arrays.asList(shown(null, "Album One", null), shown("Artist A", null, "First"), shown("Artist A", null, "First"))).size());
	}

	@Test
	void closingAFilterDialogByItsWindowCancelsIt() {
		EditArtistAlbumTitleFilterDialog artists = new EditArtistAlbumTitleFilterDialog(null, null, injuk, new ArrayList());
		EditPropertiesFilterDialog properties = new EditPropertiesFilterDialog(null, injuk, null);
		for (JDialog dialog : new JDialog[] {artists, properties}) {
			// WINDOW_CLOSING is dispatched directly, as the window's close button would send it,
			// without pressing any dialog button.
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		}
		assertTrue(artists.isCancelled());
		assertTrue(properties.isCancelled());
	}

	@Test
	void aSpacerUsedTwiceSpreadsOnlyTheSecondList() throws Exception {
		ArtistSpacer spacer = new ArtistSpacer();
		// The first result is discarded; only the second call's result is checked, and it must
		// hold exactly the second list's two songs.
		spacer.spread(new ArrayList(Arrays.asList(playlist.getSong(0), playlist.getSong(1))));
		List second = new ArrayList(Arrays.asList(playlist.getSong(2), playlist.getSong(3)));
		List spread = spacer.spread(new ArrayList(second));
		assertEquals(2, spread.size());
		assertTrue(spread.containsAll(second));
	}

	@Test
	void aPlaylistSavedByNameComesBackWithOrderAndPositionAndIsDeleted() throws Exception {
		playlist.setPosition(2);
		playlist.savePlayList(injuk, "mine");
		PlayList loaded = PlayList.loadPlayList(injuk, "mine");
		assertEquals(titles(playlist), titles(loaded));
		assertEquals(2, loaded.getPosition());
		assertEquals(Arrays.asList("mine"), PlayList.getPlayListNames(injuk));

		PlayList.deletePlayList(injuk, "mine");
		assertTrue(PlayList.getPlayListNames(injuk).isEmpty());
	}

	@Test
	void sortingOrdersByArtistAlbumAndTrackAndKeepsTheCurrentSong() {
		// Position 0 is "Untracked". Sorting gives Artist A's tracks 1 and 2, then Artist B, then
		// the quoted artist, so the current song has to follow to index 2.
		playlist.setPosition(0);
		playlist.sortSongs();
		assertEquals("First;Second;Untracked;C:\\Music\\dire;", titles(playlist));
		assertEquals("Untracked", playlist.getCurrentSong().getTitle());
	}

	@Test
	void movingStopsAtTheEdgesAndThePositionFollowsTheSong() {
		playlist.setPosition(1);
		// Both moves touch an edge, so they fail and leave the order unchanged, which the next
		// move relies on.
		assertFalse(playlist.moveSongs(new ArrayList(Arrays.asList(0, 1)), MoveDirection.UP));
		assertFalse(playlist.moveSongs(new ArrayList(Arrays.asList(3)), MoveDirection.DOWN));
		// Untracked;Second;dire;First becomes Second;dire;Untracked;First. The current song
		// "Second" moves from 1 to 0, and moving it down once brings the position to 1.
		assertTrue(playlist.moveSongs(new ArrayList(Arrays.asList(1, 2)), MoveDirection.UP));
		assertEquals("Second;C:\\Music\\dire;Untracked;First;", titles(playlist));
		assertEquals(0, playlist.getPosition());
		assertTrue(playlist.moveSongs(new ArrayList(Arrays.asList(0)), MoveDirection.DOWN));
		assertEquals(1, playlist.getPosition());
	}

	@Test
	void theExportedM3uListsThePathsInOrder() throws Exception {
		File m3u = folder.resolve("temp.m3u").toFile();
		playlist.exportPaths(injuk, m3u.getAbsolutePath(), false);
		List<String> lines = Files.readAllLines(m3u.toPath());
		// Exactly four lines, so the file holds one absolute path per song in playlist order and
		// nothing else.
		assertEquals(4, lines.size());
		for (int i = 0; i < SONGS.length; i++) {
			assertEquals(new File(MusicLibraryTest.MUSIC, SONGS[i]).getAbsolutePath(), lines.get(i));
		}
	}

	/** Waits for the message that ends a copy, closes it and gives the copied file names. */
	static List<String> copiedAfterMessage(File target) throws Exception {
		Components.closeMessage();
		List<String> names = new ArrayList<String>(Arrays.asList(target.list()));
		// Sorted because File.list gives no order; the copies' number prefixes make the sorted
		// order match playlist order.
		Collections.sort(names);
		return names;
	}

	@Test
	void copySongsReadsTheSizeAsShownAndNumbersTheCopies() throws Exception {
		File target = folder.resolve("copy").toFile();
		CopyDialog dialog = new CopyDialog(null, injuk, playlist, null);
		Components.all(dialog.getContentPane(), JTextField.class).get(0).setText(target.getPath());
		// The size is entered in its displayed form with a grouping separator, and it must be read
		// so that all four songs fit.
		Components.all(dialog.getContentPane(), JFormattedTextField.class).get(0).setText("1,000");
		for (JButton button : Components.all(dialog.getContentPane(), JButton.class)) {
			if (button.getText().equals("start")) {
				button.doClick();
			}
		}
		// Copies are named number-artist-title.mp3. Quotes, the colon and backslashes become "_"
		// while the apostrophe stays, so "O'Brien \"Q\"" gives "O'Brien _Q_" and "C:\Music\dire"
		// gives "C__Music_dire". The target folder is not made beforehand, so the copy must create
		// it.
		assertEquals(Arrays.asList("1-Artist B-Untracked.mp3", "2-Artist A-Second.mp3", "3-O'Brien _Q_-C__Music_dire.mp3",
				"4-Artist A-First.mp3"), copiedAfterMessage(target));
	}

	@Test
	void copyingStopsBeforeTheSongThatPassesTheSizeLimit() throws Exception {
		File target = folder.resolve("copy").toFile();
		target.mkdir();
		// The limit is the first two files' sizes plus 100 bytes. The third song then passes it,
		// and the expected list shows copying stops there instead of skipping to the fourth song.
		long twoSongs = new File(MusicLibraryTest.MUSIC, SONGS[0]).length() + new File(MusicLibraryTest.MUSIC, SONGS[1]).length();
		new PlayListFilesCopyThread(null, new JDialog(), target, injuk, playlist, twoSongs + 100, false).start();
		assertEquals(Arrays.asList("1-Artist B-Untracked.mp3", "2-Artist A-Second.mp3"), copiedAfterMessage(target));
	}
}
