/*
 * Loads two MP3 fixtures with Mp3Tags and checks each tag field it reports, including the track
 * number taken from the file name's leading digits when the tag has none.
 */
package de.renlezo.injuk.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class Mp3TagsTest {

	/**
	 * The path is resolved against the working directory, so the tests must run from the project
	 * root.
	 */
	static String music(String path) {
		return new File("src/test/resources/music", path).getAbsolutePath();
	}

	@Test
	void loadReadsTheTagsOfAnMp3File() throws Exception {
		Mp3Tags tags = new Mp3Tags();
		assertTrue(tags.load(music("ArtistA/01 first.mp3")));
		assertEquals("Artist A", tags.getArtist());
		assertEquals("Album One", tags.getAlbum());
		assertEquals("First", tags.getTitle());
		assertEquals(1, tags.getTrack());
		assertEquals(2005, tags.getYear());
		assertEquals("Rock", tags.getGenre());
		assertEquals(2, tags.getLength());
		assertEquals(32, tags.getBitrate());
	}

	@Test
	void trackComesFromTheFileNameWhenTheTagHasNone() throws Exception {
		Mp3Tags tags = new Mp3Tags();
		assertTrue(tags.load(music("ArtistB/07 untracked.mp3")));
		// "07 untracked.mp3" has no track tag, so the 7 can only come from the name's "07" prefix.
		assertEquals(7, tags.getTrack());
	}
}
