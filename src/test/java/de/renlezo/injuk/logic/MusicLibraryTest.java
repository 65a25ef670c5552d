/*
 * Stores directories and scans them the way the Music File Paths dialog does, then checks song
 * counts by path prefix, rescans, deletion, a missing folder and tags with quotes and backslashes.
 * Each test gets its own Derby database in a temporary folder. The fixture tree under MUSIC holds
 * four MP3 files: two in ArtistA and one each in ArtistB and Quotes. scan() returns only the
 * number of songs actually added, so a second scan that finds nothing new returns 0.
 */
package de.renlezo.injuk.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.renlezo.Components;
import de.renlezo.generalclasses.FileUtils;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.TestInjuk;
import de.renlezo.injuk.gui.MusicFilePathsDialog;

/**
 * Scanning as the Music File Paths dialog does it: the directory is stored, then each mp3 file
 * it lists (all of them, or those getNewFiles returns) is added.
 */
class MusicLibraryTest {

	/**
	 * Absolute, so the added paths and the prefixes passed to countByPathPrefix are written the
	 * same way.
	 */
	static final String MUSIC = new File("src/test/resources/music").getAbsolutePath();

	/**
	 * Counts only files for which addPath returns true, and addPath returns false for a path
	 * already stored, so duplicates are not counted.
	 */
	static int scan(MusicFilePathsHandler songs, MusicDirectory directory, boolean newFilesOnly) throws Exception {
		File[] files = FileUtils.listAllFiles(new File(directory.getPath()));
		List toAdd = newFilesOnly ? songs.getNewFiles(files, directory) : Arrays.asList(files);
		int added = 0;
		for (Object file : toAdd) {
			String path = ((File) file).getAbsolutePath();
			// The && order means addPath runs only for regular files whose names end in ".mp3", a
			// case-sensitive match.
			if (path.endsWith(".mp3") && ((File) file).isFile() && songs.addPath(path, false)) {
				added++;
			}
		}
		return added;
	}

	@Test
	void aScannedDirectoryIsCountedRescannedWithoutDoublesAndRemovedWithItsSongs(@TempDir Path folder) throws Exception {
		Injuk injuk = TestInjuk.derby(folder.toFile());
		MusicDirectory directory = new MusicDirectory(MUSIC, null);
		MusicDirectory.replace(injuk, directory);
		MusicFilePathsHandler songs = new MusicFilePathsHandler(injuk);

		assertEquals(4, scan(songs, directory, false));
		assertEquals(2, songs.countByPathPrefix(new File(MUSIC, "ArtistA").getPath()));
		// The empty prefix matches every stored path, so this is the total song count.
		assertEquals(4, songs.countByPathPrefix(""));
		// A rescan limited to getNewFiles adds nothing, and the total is still 4, so nothing was
		// doubled.
		assertEquals(0, scan(songs, directory, true));
		assertEquals(4, songs.countByPathPrefix(MUSIC));

		// Songs are removed through the handler and the directory row separately; the counts and
		// loadAll below check both.
		songs.deleteDirectory(directory);
		directory.delete(injuk);
		assertEquals(0, songs.countByPathPrefix(""));
		assertTrue(MusicDirectory.loadAll(injuk).isEmpty());
	}

	/**
	 * Sorted base names, so the comparison does not depend on the order the database returns rows.
	 */
	static List<String> stored(Injuk injuk) throws Exception {
		List<String> result = new ArrayList<String>();
		for (Object directory : MusicDirectory.loadAll(injuk)) {
			result.add(new File(((MusicDirectory) directory).getPath()).getName());
		}
		Collections.sort(result);
		return result;
	}

	@Test
	void directoriesWhoseNamesBeginAlikeAreStoredCountedAndRemovedApart(@TempDir Path folder) throws Exception {
		Injuk injuk = TestInjuk.derby(folder.toFile());
		File[] dirs = new File[6];
		String[] names = {"A", "AB", "ABC", "X", "XY", "XYZ"};
		for (int i = 0; i < names.length; i++) {
			dirs[i] = folder.resolve(names[i]).toFile();
			dirs[i].mkdir();
		}
		// Names that are prefixes of one another are added singly and in a batch, in mixed order,
		// and all six must be stored.
		MusicDirectory.addAllToDataBase(Arrays.asList(dirs[1]), injuk);
		MusicDirectory.addAllToDataBase(Arrays.asList(dirs[0]), injuk);
		MusicDirectory.addAllToDataBase(Arrays.asList(dirs[2]), injuk);
		MusicDirectory.addAllToDataBase(Arrays.asList(dirs[4], dirs[3], dirs[5]), injuk);
		assertEquals(Arrays.asList(names), stored(injuk));

		// The path of A is a string prefix of AB's song path (".../AB/02 second.mp3"), so the
		// count of 1 for A and the surviving AB song after deleting A show that prefixes are
		// matched by directory, not by plain string.
		Files.copy(new File(MUSIC, "ArtistA/01 first.mp3").toPath(), folder.resolve("A/01 first.mp3"));
		Files.copy(new File(MUSIC, "ArtistA/02 second.mp3").toPath(), folder.resolve("AB/02 second.mp3"));
		MusicFilePathsHandler songs = new MusicFilePathsHandler(injuk);
		scan(songs, new MusicDirectory(dirs[0].getPath(), null), false);
		scan(songs, new MusicDirectory(dirs[1].getPath(), null), false);
		assertEquals(1, songs.countByPathPrefix(dirs[0].getPath()));
		songs.deleteDirectory(new MusicDirectory(dirs[0].getPath(), null));
		assertEquals(1, songs.countByPathPrefix(dirs[1].getPath()));
	}

	@Test
	void scanningAllDirectoriesWithOneFolderMissingKeepsTheSongs(@TempDir Path folder) throws Exception {
		Injuk injuk = TestInjuk.derby(folder.toFile());
		MusicDirectory directory = new MusicDirectory(MUSIC, null);
		MusicDirectory.replace(injuk, directory);
		// "gone" is never created, so "Scan all directories" meets a folder that does not exist.
		MusicDirectory.replace(injuk, new MusicDirectory(folder.resolve("gone").toString(), null));
		MusicFilePathsHandler songs = new MusicFilePathsHandler(injuk);
		scan(songs, directory, false);

		MusicFilePathsDialog dialog = new MusicFilePathsDialog(null, null, injuk);
		for (JButton button : Components.all(dialog.getContentPane(), JButton.class)) {
			if (button.getText().equals("Scan all directories")) {
				button.doClick();
			}
		}
		assertTrue(Components.closeMessage().endsWith("does not exist!"));
		// After the missing-folder message, all four songs from the existing directory are still
		// stored.
		assertEquals(4, songs.countByPathPrefix(""));
	}

	@Test
	void tagsWithQuotesAndBackslashesComeBackAsStored(@TempDir Path folder) throws Exception {
		Injuk injuk = TestInjuk.derby(folder.toFile());
		File song = new File(MUSIC, "Quotes/03 third.mp3");
		assertTrue(new MusicFilePathsHandler(injuk).addPath(song.getAbsolutePath(), false));
		// A second handler on the same database refuses the same path, so the duplicate check
		// rests on the stored data, not on the handler instance.
		assertFalse(new MusicFilePathsHandler(injuk).addPath(song.getAbsolutePath(), false));

		PlayList playlist = new PlayList();
		// Tags are read back through a playlist, so the artist with quotes and the album and title
		// with backslashes must come back exactly as stored.
		playlist.appendSongs(injuk, Arrays.asList(song));
		SongInfo info = playlist.getSong(0);
		assertEquals("O'Brien \"Q\"", info.getArtist());
		assertEquals("AC\\dc", info.getAlbum());
		assertEquals("C:\\Music\\dire", info.getTitle());
		assertEquals(3, info.getTrackNumber());
	}
}
