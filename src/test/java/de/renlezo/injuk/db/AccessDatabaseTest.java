/*
 * Runs the logic classes against a new Access file made for each test. It checks song storage and
 * counting by path prefix, saving and loading a playlist by name, and adding a percent attribute
 * and setting and reading its value.
 */
package de.renlezo.injuk.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.renlezo.TestPrefs;
import de.renlezo.injuk.DatabaseType;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.TestInjuk;
import de.renlezo.injuk.logic.MusicFilePathsHandler;
import de.renlezo.injuk.logic.PlayList;
import de.renlezo.injuk.logic.PropertyDatabase;
import de.renlezo.injuk.logic.PropertyDefinition;
import de.renlezo.injuk.logic.PropertyType;

/**
 * The program's logic classes on a new Access file made from schema.sql, through the JDBC-ODBC
 * stand-in.
 */
class AccessDatabaseTest {

	/**
	 * JUnit gives each test its own folder, so every test gets a fresh Access file.
	 */
	@TempDir
	File folder;

	Injuk injuk;

	@BeforeAll
	static void prefs() {
		TestPrefs.init();
	}

	/** Later tests start on Derby again. */
	@AfterAll
	static void derbyAgain() {
		Injuk.saveDatabaseType(DatabaseType.derby);
	}

	@BeforeEach
	void newDatabase() throws Exception {
		// Each test starts from an empty schema, so no test sees songs, playlists or attributes
		// from another.
		injuk = TestInjuk.access(folder);
	}

	static String music(String path) {
		return new File("src/test/resources/music", path).getAbsolutePath();
	}

	void addSongs() throws Exception {
		MusicFilePathsHandler songs = new MusicFilePathsHandler(injuk);
		for (String path : Arrays.asList("ArtistA/01 first.mp3", "ArtistA/02 second.mp3", "ArtistB/07 untracked.mp3")) {
			assertTrue(songs.addPath(music(path), false));
		}
	}

	@Test
	void songsAreStoredAndCountedByPathPrefix() throws Exception {
		addSongs();
		MusicFilePathsHandler songs = new MusicFilePathsHandler(injuk);
		// An empty prefix matches all three stored songs.
		assertEquals(3, songs.countByPathPrefix(""));
		// The prefix is written in lower case while the folder is ArtistA, so the test expects
		// prefix counting to ignore case.
		assertEquals(2, songs.countByPathPrefix(music("artista")));
		assertEquals(1, songs.countByPathPrefix(music("ArtistB")));
	}

	@Test
	void aPlaylistIsSavedAndLoadedByName() throws Exception {
		addSongs();
		PlayList playlist = new PlayList();
		// Songs go in as B then A, so the loaded order shows the saved order was kept.
		playlist.appendSongs(injuk, Arrays.asList(new File(music("ArtistB/07 untracked.mp3")), new File(music("ArtistA/01 first.mp3"))));
		playlist.savePlayList(injuk, "mine");

		PlayList loaded = PlayList.loadPlayList(injuk, "mine");
		assertEquals(Arrays.asList("mine"), PlayList.getPlayListNames(injuk));
		assertEquals(2, loaded.size());
		assertEquals(playlist.getSong(0).getTitle(), loaded.getSong(0).getTitle());
		// Index 1 is 01 first.mp3, which the test expects to load with the title "First".
		assertEquals("First", loaded.getSong(1).getTitle());
	}

	@Test
	void aPercentAttributeIsAddedAndItsValueSetAndRead() throws Exception {
		PropertyDatabase properties = new PropertyDatabase(injuk);
		properties.addPercentAttribute("RATING");
		List attributes = properties.getAttributes();
		assertEquals(Arrays.asList(new PropertyDefinition("RATING", PropertyType.Percent)), attributes);
		// Null album and title set the value for the artist alone.
		properties.setValue((PropertyDefinition) attributes.get(0), "Artist A", null, null, 80);
		assertEquals(Arrays.asList(80), properties.getValues(attributes, "Artist A", null, null));
	}
}
