package de.renlezo.generalclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Expanding dropped files and folders, as a drop on the main table does it.
 */
class FileUtilsTest {

	@Test
	void aDroppedPathThatIsGoneIsLeftOutAndTheRestExpanded(@TempDir Path folder) throws Exception {
		File song = new File("src/test/resources/music/ArtistA/01 first.mp3");
		assertEquals(Arrays.asList(song), FileUtils.expandToFiles(Arrays.asList(song, new File(folder.toFile(), "gone"))));
	}
}
