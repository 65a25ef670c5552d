/*
 * Runs SongsTreeView's background load twice over a small library in a fresh Derby-backed test
 * setup, then reads the tree model of its first JTree. The load runs on the view's own loader
 * thread, so each startLoading call is followed by awaitLoading before the model is read. The
 * second load is done after another path is added, so the check on the root's children also shows
 * the first artist was not added a second time.
 */
package de.renlezo.injuk.gui.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.renlezo.Components;
import de.renlezo.generalclasses.SimpleIconTreeView.IconTreeNode;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.TestInjuk;
import de.renlezo.injuk.gui.IconKey;
import de.renlezo.injuk.gui.IconRegistry;
import de.renlezo.injuk.logic.MusicFilePathsHandler;
import de.renlezo.injuk.logic.PropertyDatabase;

class SongsTreeViewTest {

	/**
	 * Joins the private loaderThread field, read by reflection, for at most 20 seconds; a
	 * timed-out join returns without an exception, so a slow load shows up only as failed
	 * assertions later.
	 */
	static void awaitLoading(SongsTreeView view) throws Exception {
		Field loader = SongsTreeView.class.getDeclaredField("loaderThread");
		loader.setAccessible(true);
		((Thread) loader.get(view)).join(20000);
	}

	@Test
	void aReloadShowsEachArtistOnceWithSongIconsOnSongs(@TempDir Path folder) throws Exception {
		Injuk injuk = TestInjuk.derby(folder.toFile());
		// Icons are loaded before the view is built because the last assertion compares icon
		// instances with assertSame, which needs the view and the test to get the same object from
		// the registry.
		IconRegistry.loadIcons(injuk);
		MusicFilePathsHandler library = new MusicFilePathsHandler(injuk);
		library.addPath(new File("src/test/resources/music/ArtistA/01 first.mp3").getAbsolutePath(), false);
		SongsTreeView view = new SongsTreeView(null, library, new PropertyDatabase(injuk), null);
		// A reload while the first load runs stops that one and loads anew.
		view.startLoading();
		awaitLoading(view);

		// ArtistB's song is added between the loads, so after the second load the root should hold
		// ArtistA and ArtistB once each: two children.
		library.addPath(new File("src/test/resources/music/ArtistB/07 untracked.mp3").getAbsolutePath(), false);
		view.startLoading();
		awaitLoading(view);

		TreeNode root = (TreeNode) Components.all(view, JTree.class).get(0).getModel().getRoot();
		assertEquals(2, root.getChildCount());
		// Descends three levels from the root, taking the first child each time, to reach the
		// first song of the first artist; "01 first.mp3" carries the title tag "First".
		IconTreeNode song = (IconTreeNode) root.getChildAt(0).getChildAt(0).getChildAt(0);
		assertEquals("First", song.getText());
		// assertSame checks identity, so an icon that merely looks the same would still fail.
		assertSame(IconRegistry.getIcon(IconKey.SONG_UNSET_ICON), song.getIcon());
	}
}
