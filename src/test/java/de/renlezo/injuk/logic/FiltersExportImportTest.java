/*
 * Checks that property values and both kinds of saved filters survive a CSV export and re-import,
 * and that each SQL backup script starts with its create-table line and has one insert per row.
 * Before each test a fresh Derby database gets a percent RATING and a boolean FAV attribute, plus
 * three value rows for one quoted artist: at artist level, at album "AC\dc" and at title
 * "C:\Music\dire". The quotes and backslashes exercise escaping on every path. values() snapshots
 * all three rows as one string, so a round trip is proved by comparing snapshots taken before and
 * after.
 */
package de.renlezo.injuk.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.TestInjuk;

/**
 * Extras > Export, Import and Backup: the CSV files of properties and of both kinds of filters
 * read back, and the SQL scripts.
 */
class FiltersExportImportTest {

	/**
	 * Shared with PropertiesTest so both suites store the same name with an apostrophe and double
	 * quotes.
	 */
	static final String QUOTED = PropertiesTest.QUOTED;

	/**
	 * JUnit gives each test a new folder, which holds both the Derby database and the exported
	 * files.
	 */
	@TempDir
	Path folder;

	Injuk injuk;

	PropertyDatabase properties;

	/**
	 * getAttributes keeps the order of creation (PropertiesTest checks this), so index 0 is RATING
	 * and index 1 is FAV.
	 */
	List attributes;

	@BeforeEach
	void valuesAtThreeLevels() throws Exception {
		injuk = TestInjuk.derby(folder.toFile());
		properties = new PropertyDatabase(injuk);
		properties.addPercentAttribute("RATING");
		properties.addBooleanAttribute("FAV");
		attributes = properties.getAttributes();
		PropertyDefinition rating = (PropertyDefinition) attributes.get(0);
		// setValue takes artist, title, album in that order, so the three rows sit at artist,
		// album and title level.
		properties.setValue(rating, QUOTED, null, null, 80);
		properties.setValue((PropertyDefinition) attributes.get(1), QUOTED, null, "AC\\dc", true);
		properties.setValue(rating, QUOTED, "C:\\Music\\dire", null, 30);
	}

	String values() throws Exception {
		// The empty string makes the first + a string concatenation, because two Lists cannot be
		// added; each list then joins as its text, such as [80, null] for the artist row, [null,
		// true] for the album row and [30, null] for the title row.
		return properties.getValues(attributes, QUOTED, null, null) + "" + properties.getValues(attributes, QUOTED, null, "AC\\dc") + properties.getValues(attributes, QUOTED, "C:\\Music\\dire", null);
	}

	void importProperties(File csv, boolean clearOld, boolean keepExisting) throws Exception {
		PropertiesImporter importer = new PropertiesImporter(properties, csv.getPath(), clearOld, keepExisting, true, true);
		// readLine is called until it returns false; all the work happens inside the call, so the
		// loop body is empty.
		while (importer.readLine()) {
		}
		importer.close();
		assertTrue(importer.isFinished());
	}

	@Test
	void exportedPropertiesComeBackAfterClearing() throws Exception {
		String before = values();
		File csv = folder.resolve("properties.csv").toFile();
		properties.exportCsv(csv, "\"", ",");
		// clearOld is true, so the stored rows are cleared first and an unchanged snapshot shows
		// the CSV alone restored all three rows.
		importProperties(csv, true, true);
		assertEquals(before, values());
		assertEquals(3, properties.getEntries().size());
	}

	@Test
	void keepingLeavesSetValuesAndOverwritingReplacesThem() throws Exception {
		File csv = folder.resolve("properties.csv").toFile();
		properties.exportCsv(csv, "\"", ",");
		// After the export the artist-level rating is 10 in the database but 80 in the CSV.
		// Importing with keepExisting true keeps 10; importing with it false replaces it with 80,
		// while FAV stays null both times.
		properties.setValue((PropertyDefinition) attributes.get(0), QUOTED, null, null, 10);
		importProperties(csv, false, true);
		assertEquals(Arrays.asList(10, null), properties.getValues(attributes, QUOTED, null, null));
		importProperties(csv, false, false);
		assertEquals(Arrays.asList(80, null), properties.getValues(attributes, QUOTED, null, null));
	}

	@Test
	void aMissingImportFileIsReportedAndClearsNothing() throws Exception {
		String before = values();
		// clearOld is true here too, yet the snapshot must not change: a missing file has to fail
		// before anything is cleared.
		PropertiesImporter importer = new PropertiesImporter(properties, folder.resolve("missing.csv").toString(), true, true, true, true);
		assertFalse(importer.readLine());
		importer.close();
		assertTrue(importer.isFailed());
		assertEquals(before, values());
	}

	@Test
	void aFileOfAnotherTypeIsRefusedBeforeAnyFilterIsDeleted() throws Exception {
		ArtistAlbumTitleFilter artists = new ArtistAlbumTitleFilter(injuk);
		artists.addItem(new ArtistAlbumTitleItem("Artist A", null, null));
		// One filter of each kind named "mine" exists before the properties CSV is offered to both
		// filter importers.
		ArtistAlbumTitleFilter.saveFilter(injuk, "mine", artists);
		PropertyFilters.saveFilter(injuk, "mine", PropertyFilters.loadFilter(injuk, "none"));
		File csv = folder.resolve("properties.csv").toFile();
		properties.exportCsv(csv, "\"", ",");

		assertThrows(Exception.class, () -> artists.importCsv(injuk, csv.getPath(), true, false));
		assertThrows(Exception.class, () -> new PropertyFilters(injuk).importFromFile(injuk, csv.getPath(), true, false));
		// Both imports were called with true as the third argument, as in the round-trip test, yet
		// "mine" survives, so the type check runs before any filter is deleted.
		assertEquals(Arrays.asList("mine"), ArtistAlbumTitleFilter.loadFilterNames(injuk));
		assertEquals(Arrays.asList("mine"), PropertyFilters.loadFilterNames(injuk));
	}

	/**
	 * Builds one "artist/album/title;" entry per item, with nulls written as "null", for example
	 * "Artist A/null/null;".
	 */
	static String items(ArtistAlbumTitleFilter filter) {
		String result = "";
		for (Object item : filter.getItems()) {
			ArtistAlbumTitleItem i = (ArtistAlbumTitleItem) item;
			result += i.getArtist() + "/" + i.getAlbum() + "/" + i.getTitle() + ";";
		}
		return result;
	}

	@Test
	void bothKindsOfFiltersComeBackFromTheirExport() throws Exception {
		ArtistAlbumTitleFilter artists = new ArtistAlbumTitleFilter(injuk);
		artists.addItem(new ArtistAlbumTitleItem(QUOTED, "AC\\dc", "C:\\Music\\dire"));
		artists.addItem(new ArtistAlbumTitleItem("Artist A", null, null));
		// The filter names hold a double quote and an apostrophe to check that names are escaped
		// when stored and exported.
		ArtistAlbumTitleFilter.saveFilter(injuk, "my \"best\"", artists);
		PropertyFilters options = PropertyFilters.loadFilter(injuk, "none");
		// Filter 0 takes percent settings and filter 1 a boolean, matching the attribute order
		// RATING, FAV.
		options.getFilter(0).setMinPercent(40);
		options.getFilter(0).setUnsetAllowed(false);
		options.getFilter(1).setBooleanValue(Boolean.TRUE);
		PropertyFilters.saveFilter(injuk, "it's good", options);
		File artistsCsv = folder.resolve("artists.csv").toFile();
		File optionsCsv = folder.resolve("options.csv").toFile();
		artists.exportCsv(artistsCsv, "\"", ",");
		options.exportToFile(optionsCsv, "\"", ",");
		// Both saved filters are deleted before the import, so the name lists afterwards prove the
		// import recreated them.
		ArtistAlbumTitleFilter.deleteFilter(injuk, "my \"best\"");
		PropertyFilters.deleteFilter(injuk, "it's good");

		artists.importCsv(injuk, artistsCsv.getPath(), true, false);
		options.importFromFile(injuk, optionsCsv.getPath(), true, false);
		assertEquals(Arrays.asList("my \"best\""), ArtistAlbumTitleFilter.loadFilterNames(injuk));
		assertEquals(items(artists), items(ArtistAlbumTitleFilter.loadFilter(injuk, "my \"best\"")));
		assertEquals(Arrays.asList("it's good"), PropertyFilters.loadFilterNames(injuk));
		assertEquals(options.toString(), PropertyFilters.loadFilter(injuk, "it's good").toString());
	}

	@Test
	void eachBackupScriptCreatesItsTableAndInsertsEachRow() throws Exception {
		ArtistAlbumTitleFilter artists = new ArtistAlbumTitleFilter(injuk);
		artists.addItem(new ArtistAlbumTitleItem(QUOTED, null, null));
		ArtistAlbumTitleFilter.saveFilter(injuk, "mine", artists);
		PropertyFilters.saveFilter(injuk, "mine", PropertyFilters.loadFilter(injuk, "none"));
		File script = folder.resolve("backup.sql").toFile();

		// All three exports write the same file, and each check expects that script's own
		// create-table line first, so each export must replace the file rather than append to it.
		properties.exportSql(script);
		// Three inserts, one per value row; the table has one p_ column per attribute.
		assertBackup(script, "create table properties (artist varchar(50), album varchar(50), title varchar(50), p_RATING int, p_FAV varchar(1));", 3);
		artists.exportSql(script);
		assertBackup(script, "create table artist_album_title_filter (name varchar(50), index int, artist varchar(50), album varchar(50), title varchar(50));", 1);
		new PropertyFilters(injuk).exportSql(script);
		// Two inserts: the saved property filter holds one row per attribute.
		assertBackup(script, "create table properties_filter (name varchar(50), property_name varchar(50), attribute_type varchar(1), property_boolean_value varchar(1), property_min_value int, property_max_value int, allow_unset varchar(1));", 2);
	}

	/**
	 * Only the first line is compared exactly; other lines count only if they start with the
	 * case-sensitive "INSERT INTO ".
	 */
	static void assertBackup(File script, String createTable, int rows) throws Exception {
		List<String> lines = Files.readAllLines(script.toPath());
		assertEquals(createTable, lines.get(0));
		int inserts = 0;
		for (String line : lines) {
			if (line.startsWith("INSERT INTO ")) {
				inserts++;
			}
		}
		assertEquals(rows, inserts);
	}
}
