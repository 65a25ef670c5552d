package de.renlezo.injuk.gui.controls;

import de.renlezo.generalclasses.SimpleIconTreeView.IconTreeNode;
import de.renlezo.generalclasses.SimpleIconTreeView.IconTreeView;
import de.renlezo.injuk.logic.MusicFilePathsHandler;
import de.renlezo.injuk.logic.PropertyDatabase;
import de.renlezo.injuk.gui.ArtistAlbumTitleItem;
import de.renlezo.injuk.gui.InjukMainWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Represents the music library in a tree view,
 * showing artists, albums and songs.
 */
public final class SongsTreeView extends JPanel 
	implements TreeSelectionListener, Runnable {

	/**
	 * Builds the tree on a separate loader thread (run) and forwards tree selection events to the
	 * listener given to the constructor.
	 */
	private IconTreeView treeView;
	private MusicFilePathsHandler library;
	private PropertyDatabase dataStore; 	
	private InjukMainWindow errorHandler;	
	private TreeSelectionListener selectionListener;
	private IconTreeNode rootNode = null; 
	private JLabel loadingLabel = null;
	private Thread loaderThread = null; 
	/**
	 * Checked by run and after each song in buildTree, so an active build ends after its current
	 * item.
	 */
	private volatile boolean stopRequested = false; 

	/**
	 * Filled by buildTree and replaced by new lists on every build; these stay null until a build
	 * has started.
	 */
	private List artists;
	private List albums;
	private List titles;
	
	
	public final List getArtists() {
		return artists;
	}
	
	public final List getAlbums() {
		return albums;
	}
	
	public final List getTitles() {
		return titles;
	}

	/**
	 * Shows only a hint label; the tree, library and loader fields all stay null.
	 */
	public SongsTreeView() {
		setLayout(new BorderLayout());

		add(new JLabel("use SongsTreeView(Injuk inkjuk, MusicFilePathsHandler musicFilePathsHandler) as a constructor"), 
				BorderLayout.CENTER);			
	};
	
	/**
	 * Ensures only one loader thread builds into the tree at a time. A running loader is asked to
	 * stop, and this method waits until it has ended.
	 */
	public final void startLoading() {
		add(treeView, BorderLayout.CENTER);
		
		if (loaderThread != null) {
			if (loaderThread.isAlive()) {
				//stop the old loading...
				stopRequested = true;
				while (loaderThread.isAlive()) {
					//wait until the old loading has stopped
				}
			}
		};
		
		
		//start loading...
		stopRequested = false;
		loaderThread = new Thread(this);
		loaderThread.start();
	}
	
	public SongsTreeView(InjukMainWindow errorHandler,		
			MusicFilePathsHandler library, PropertyDatabase dataStore, 
			TreeSelectionListener treeSelectionListener) {	
		
		
		setLayout(new BorderLayout());
		
		this.library = library;
		this.dataStore = dataStore;
		this.errorHandler = errorHandler;
		this.selectionListener = treeSelectionListener; 
		
		loadingLabel = new JLabel("Reading data...");
		add(loadingLabel, BorderLayout.SOUTH);
		
		rootNode = new IconTreeNode("root");
		// This panel is the tree's selection listener, and valueChanged passes each event on to
		// selectionListener.
		treeView = new IconTreeView(rootNode, this);
		
		// Loading starts as soon as the view is constructed.
		startLoading();
		
	};
	
	private static void yieldThread() {
		//yield thread execution for other thread
		try {
			// Sleeping for 0 ms gives other threads a chance to run between songs.
			Thread.sleep(0);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Two nulls match, and null never matches text. Otherwise the comparison ignores case, so
	 * "abba" and "ABBA" share one node, named after the first spelling seen.
	 */
	private static boolean sameText(String text1, String text2) {
		if (text1 == null)
			if (text2 == null)
				return true;
			else
				return false;
		else
			return text1.equalsIgnoreCase(text2);
	}
	
	/**
	 * Makes a single pass over the song list, which must be sorted by artist, album and title. A
	 * node is created when the artist changes, when the artist or album changes, and when the
	 * album or title changes. Example: (A,X,1),(A,X,2),(A,Y,1),(B,Y,1) gives artists A and B,
	 * albums A/X, A/Y and B/Y, and four song nodes.
	 */
	private void buildTree() {
		
		yieldThread();
		
		
		
		String lastArtist = null; //the artists of the processed items
		String lastAlbum = null; //the album of the processed item
		String lastTitle = null; //the title of the processed item
		IconTreeNode artistNode = null; //the last created artist node;
		IconTreeNode albumNode = null; //the last created album node;
		List itemList = null; //list of items to process
		Map properties = null;
		ArtistAlbumTitleItem songPlusArtistAlbumTitle = null; //the item which is currently handled
		
		artists = new ArrayList();
		albums = new ArrayList();
		titles = new ArrayList();
		
		// A reload starts from an empty root, so no artist is shown twice.
		rootNode.removeAllChildren();
		((DefaultTreeModel) treeView.getTree().getModel()).reload();
		
		
		// On a read failure the error is reported, the lists stay empty and the root is not
		// expanded.
		try {
			itemList = library.listSongs();
			properties = dataStore.getEntries();
		} catch (Exception ex) {
			errorHandler.showError(ex);
			return;
		}
		// Runs once past the end. The extra all-null item only resets the last-seen values and
		// never creates a node, because null levels are skipped.
		for (int itemIx = 0; itemIx < itemList.size()+1; itemIx++) {
			
			if (itemIx < itemList.size())
				songPlusArtistAlbumTitle = 
					(ArtistAlbumTitleItem) itemList.get(itemIx);
			else 
				//add a final empty item as end marker
				songPlusArtistAlbumTitle = new ArtistAlbumTitleItem(null, null, null);
			
			//add artist if it has not been seen, yet 
			//(expects the list to be sorted by artist, album, title)
			boolean newArtist;
			if (sameText(songPlusArtistAlbumTitle.getArtist(), lastArtist)) { 
				newArtist = false;
			} else {
				// Only a non-null artist gets a node and a list entry.
				if (songPlusArtistAlbumTitle.getArtist() != null) {
					ArtistAlbumTitleItem artistItem = new ArtistAlbumTitleItem(
							songPlusArtistAlbumTitle.getArtist(), null, null);
					
					artists.add(artistItem); 
					
					//create artist node
					artistNode = new IconTreeNode(songPlusArtistAlbumTitle.getArtist(), 
							artistItem, 
							InjukMainWindow.artistIcon(properties.containsKey(artistItem))); 
					
					//...and add it to the tree view
					treeView.addNode(artistNode, rootNode);					
				} else
					// Albums of songs without an artist hang directly below the root, so albums and songs,
					// too, go in through the tree model, which shows them below the expanded root.
					artistNode = rootNode;

				//set the last artist to the artist of the current item
				lastArtist = songPlusArtistAlbumTitle.getArtist();
				newArtist = true;		
			}
		

			//add album if it has not been seen, yet 
			//(expects the list to be sorted by artist, album, title)
			boolean newAlbum;
			// A new artist always starts a new album, so equal album names under different artists
			// get separate nodes.
			if (newArtist || (!sameText(songPlusArtistAlbumTitle.getAlbum(), lastAlbum))) {
				if (songPlusArtistAlbumTitle.getAlbum() != null) {
					ArtistAlbumTitleItem albumItem = new ArtistAlbumTitleItem(
							songPlusArtistAlbumTitle.getArtist(), 
							songPlusArtistAlbumTitle.getAlbum(), null);
					
					albums.add(albumItem);
					
					//create album node
					albumNode = new IconTreeNode(songPlusArtistAlbumTitle.getAlbum(), 
							albumItem,
							InjukMainWindow.albumIcon(properties.containsKey(albumItem))); 
					
					//...and add it to the tree view
					treeView.addNode(albumNode, artistNode);					
				} else
					// Songs without an album hang directly below their artist.
					albumNode = artistNode;
				//set the last album to the album of the current item
				lastAlbum = songPlusArtistAlbumTitle.getAlbum();
				newAlbum = true;		
			} else  
				newAlbum = false;
			
			//add title if it has not been seen, yet
			if (newAlbum || (!sameText(songPlusArtistAlbumTitle.getTitle(), lastTitle))) {

				if (songPlusArtistAlbumTitle.getTitle() != null) {
					
					ArtistAlbumTitleItem titleItem = new ArtistAlbumTitleItem(
							songPlusArtistAlbumTitle.getArtist(), 
							songPlusArtistAlbumTitle.getAlbum(),
							songPlusArtistAlbumTitle.getTitle()); 					

					titles.add(titleItem);
					
				
					//create song node
					IconTreeNode songNode = new IconTreeNode(songPlusArtistAlbumTitle.getTitle(), 
							titleItem, 
							InjukMainWindow.songIcon(properties.containsKey(titleItem))); 					
					
					//...and add it to the tree view
					treeView.addNode(songNode, albumNode);
					
				}; //if song is not null
				
				// Updated even when the title is null, so the next non-null title counts as new.
				lastTitle = songPlusArtistAlbumTitle.getTitle();
			};					
			
			// Stopping here leaves a partial tree with the root collapsed.
			if (stopRequested)
				return;		
			
			yieldThread();
			
		};
		
		// The root is expanded only after a complete pass.
		treeView.expandRoot();
	};
	
	public final void valueChanged(TreeSelectionEvent treeEvent) {
		selectionListener.valueChanged(treeEvent);		
	};
	
	/**
	 * Starts tree creation in an extra thread.
	 */
	public final void run() {
		
		if (stopRequested)
			return;
		
		// The grey panel and "Reading data..." label stand in for the tree while it is built, and
		// the tree becomes visible again afterwards.
		loadingLabel.setVisible(true);
		setOpaque(true);
		setBackground(Color.GRAY);
		treeView.setVisible(false);

		buildTree();
		
		loadingLabel.setVisible(false);
		treeView.setBackground(null);
		setOpaque(false);
		treeView.setVisible(true);
		
	};
	
	
	public final ArtistAlbumTitleItem getSelectedSong() {
		
		// Returns the item stored in the selected node, which may be at artist, album or song
		// level. Returns null when nothing is selected or the selection is not an IconTreeNode.
		Object selectedElement = treeView.getTree().getLastSelectedPathComponent();
		
		if (selectedElement instanceof IconTreeNode) {
			IconTreeNode selectedNode = (IconTreeNode) selectedElement;
			Object selectedObject = selectedNode.getObject();
			ArtistAlbumTitleItem selectedRecord = 
				(ArtistAlbumTitleItem) selectedObject;
			return selectedRecord;
		}
		
		return null;
	};

	/**
	 * Sets the tree selection to the first appearance of the specified
	 * ArtistAlbumTitleItem.
	 */
	public final void setSelection(ArtistAlbumTitleItem selection) {

		System.out.println("<DB>SongsTreeView.java.setSelection:Selection = '"
				+selection+"'");
		
		treeView.selectObject(selection);
		
		// A null path means the item is not in the tree, and then the path selection is left
		// alone.
		TreePath treePath = treeView.getTreePathOfObject(selection);
		System.out.println("<DB>SongsTreeView.java.setSelection:treePath = "+treePath);
		if (treePath != null)
			treeView.selectPath(treePath);
		
	};
	
	public final void refreshNode() {
		System.out.println("<DB>SongsTreeView.java.refreshNode:not implemented, yet...");
		rootNode.setNormalForeground(Color.BLUE);
	};
	
}
