/*
 * Tests property values stored per artist, album and title in a fresh Derby database with a
 * percent RATING and a boolean FAV. They check setting, changing and unsetting values, properties
 * filters that pick songs for a new playlist, and the editor's message when deleting an attribute.
 * setValue and getValues take the artist, then the title, then the album; values() keeps that
 * order.
 */
package de.renlezo.injuk.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.renlezo.Components;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.TestInjuk;
import de.renlezo.injuk.gui.PropertiesEditorDialog;

/**
 * Property values per artist, album and title as the Properties Editor sets them (a title is set
 * with no album), and the Create Playlist dialog's properties filter over them.
 */
class PropertiesTest {

	/**
	 * An apostrophe and double quotes exercise quoting wherever the name is stored or written out.
	 */
	static final String QUOTED = "O'Brien \"Q\"";

	@TempDir
	Path folder;

	Injuk injuk;

	PropertyDatabase properties;

	PropertyDefinition rating;

	PropertyDefinition favourite;

	@BeforeEach
	void percentAndFlagAttributes() throws Exception {
		injuk = TestInjuk.derby(folder.toFile());
		properties = new PropertyDatabase(injuk);
		properties.addPercentAttribute("RATING");
		properties.addBooleanAttribute("FAV");
		// New instances, which the first test compares equal to what getAttributes returns.
		rating = new PropertyDefinition("RATING", PropertyType.Percent);
		favourite = new PropertyDefinition("FAV", PropertyType.Boolean);
	}

	List values(String artist, String title, String album) throws Exception {
		return properties.getValues(Arrays.asList(rating, favourite), artist, title, album);
	}

	@Test
	void valuesAreSetChangedAndUnsetPerArtistAlbumAndTitle() throws Exception {
		assertEquals(Arrays.asList(rating, favourite), properties.getAttributes());
		properties.setValue(rating, "Artist A", null, null, 80);
		properties.setValue(favourite, "Artist A", null, null, true);
		properties.setValue(rating, QUOTED, null, "AC\\dc", 40);
		properties.setValue(favourite, QUOTED, null, "AC\\dc", false);
		properties.setValue(favourite, QUOTED, "C:\\Music\\dire", null, true);
		assertEquals(Arrays.asList(80, true), values("Artist A", null, null));
		assertEquals(Arrays.asList(40, false), values(QUOTED, null, "AC\\dc"));
		assertEquals(Arrays.asList(null, true), values(QUOTED, "C:\\Music\\dire", null));

		properties.setValue(rating, "Artist A", null, null, 90);
		// Setting null unsets a value; unsetting the album-level rating leaves that row's FAV of
		// false in place.
		properties.setValue(favourite, "Artist A", null, null, null);
		properties.setValue(rating, QUOTED, null, "AC\\dc", null);
		assertEquals(Arrays.asList(90, null), values("Artist A", null, null));
		assertEquals(Arrays.asList(null, false), values(QUOTED, null, "AC\\dc"));
	}

	@Test
	void aPropertiesFilterChoosesSongsByTheMostSpecificValue() throws Exception {
		MusicFilePathsHandler library = new MusicFilePathsHandler(injuk);
		for (String song : PlayListTest.SONGS) {
			library.addPath(new File(MusicLibraryTest.MUSIC, song).getAbsolutePath(), false);
		}
		// Trace: First gets 80 from Artist A; Second has its own title-level 20; the dire song
		// gets 40 from its album; Untracked has no rating. FAV is true only for Artist B, so the
		// two FAV filters give Untracked alone, then all four songs once unset values are allowed.
		properties.setValue(rating, "Artist A", null, null, 80);
		properties.setValue(rating, "Artist A", "Second", null, 20);
		properties.setValue(rating, QUOTED, null, "AC\\dc", 40);
		properties.setValue(favourite, "Artist B", null, null, true);

		assertEquals("First;", filtered(new OptionValue(rating, null, 50, 100, false)));
		// A null minimum leaves the lower end open, so 20, 40 and the unset rating all pass when
		// unset values are allowed.
		assertEquals("Second;Untracked;C:\\Music\\dire;", filtered(new OptionValue(rating, null, null, 50, true)));
		assertEquals("Second;C:\\Music\\dire;", filtered(new OptionValue(rating, null, 10, 50, false)));
		assertEquals("Untracked;", filtered(new OptionValue(favourite, true, null, null, false)));
		assertEquals("First;Second;Untracked;C:\\Music\\dire;", filtered(new OptionValue(favourite, true, null, null, true)));
	}

	@Test
	void theEditorsDeleteButtonSaysThatDerbyCannotDropAttributes() throws Exception {
		PropertiesEditorDialog editor = new PropertiesEditorDialog(null, null, injuk);
		for (JButton button : Components.all(editor.getContentPane(), JButton.class)) {
			if (button.getText().equals("delete attribute")) {
				// The click is queued on the event thread so the test thread can wait for the
				// message and close it instead of being held while it is open.
				SwingUtilities.invokeLater(button::doClick);
			}
		}
		assertTrue(Components.closeMessage().contains("Derby database does not support dropping attributes"));
	}

	/**
	 * Wraps one option in a fresh PropertyFilters and returns the titles of a playlist built with
	 * no artist filters and a limit of 0.
	 */
	String filtered(OptionValue option) throws Exception {
		PropertyFilters filters = new PropertyFilters(injuk);
		filters.addFilter(option);
		return PlayListTest.titles(PlayList.createPlayList(injuk, filters, null, null, new ArrayList(), true, 0));
	}
}
