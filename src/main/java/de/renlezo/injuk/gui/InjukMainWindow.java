/*
 * Provides the application's main Swing window: it shows the current playlist in a table, connects
 * toolbars, menus and a popup menu to playlist, property and filter actions, and hosts the player
 * panel and, on Windows, a tray icon. The playlist field is the shared state. Almost every action
 * changes it and then calls updatePlaylistTable, which rebuilds all rows, highlights the playing
 * entry through refreshSongTable and rewrites the status line. The constructor fixes the start
 * order: layout and menus, then stored preferences, the default playlist, the dialogs and a
 * blocking update check, after which a background thread repeats that check every 24 hours.
 * Closing the window or quitting saves preferences and the default playlist before the process
 * exits, and dropped files are checked against the database, optionally added and scanned, then
 * appended.
 */
package de.renlezo.injuk.gui;

import de.renlezo.generalclasses.CopyProtection.RegistrationDialog;
import de.renlezo.generalclasses.SimpleTableView.TableView;
import de.renlezo.generalclasses.SimpleTableView.TimeValue;
import de.renlezo.generalclasses.SimpleTableView.RowClickListener;
import de.renlezo.generalclasses.DebugLog;
import de.renlezo.generalclasses.gui.SelectNameDialog;
import de.renlezo.generalclasses.gui.NameDialogMode;
import de.renlezo.generalclasses.FileUtils;
import de.renlezo.generalclasses.FileDropListener;
import de.renlezo.generalclasses.FileDropTransferHandler;
import de.renlezo.generalclasses.gui.FilePathPanel;
import de.renlezo.generalclasses.gui.OkCancelDialog;
import de.renlezo.generalclasses.layoutmanagers.CellGridLayout;
import de.renlezo.generalclasses.ErrorDialog;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.DatabaseType;
import de.renlezo.injuk.logic.PropertyDatabase;
import de.renlezo.injuk.logic.UserPreferences;
import de.renlezo.injuk.logic.MainWindowPreference;
import de.renlezo.injuk.logic.ImportPropertiesFilterPreference;
import de.renlezo.injuk.logic.ImportArtistAlbumTitleFilterPreference;
import de.renlezo.injuk.logic.MoveDirection;
import de.renlezo.injuk.logic.MusicFilePathsHandler;
import de.renlezo.injuk.logic.SongInfo;
import de.renlezo.injuk.logic.PlayList;
import de.renlezo.injuk.logic.PropertyFilters;
import de.renlezo.injuk.logic.ArtistAlbumTitleFilter;
import de.renlezo.injuk.logic.MusicDirectory;
import de.renlezo.injuk.gui.IconKey;
import de.renlezo.injuk.gui.tray.TrayIconController;
import de.renlezo.injuk.gui.tray.TrayMenuHolder;
import de.renlezo.injuk.gui.playerpanel.PlayerPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A window with a table with the songs, some buttons and a number of scroll panes, menus ....
 *
 */
public final class InjukMainWindow extends JFrame implements RowClickListener, Runnable, FileDropListener {
	//declarations and initialisations
	private static final String[] columnNames = new String[] {"Artist", "Album", "Title", "Tracknumber", "Length"};
	/**
	 * Row colors for ordinary entries, used when rows are added and again when refreshSongTable
	 * resets every row; addRow and setColors take the alternate background before the alternate
	 * foreground.
	 */
	private static final Color defaultForeground = Color.BLACK;
	private static final Color defaultBackground = Color.WHITE;
	private static final Color defaultAltBackground = Color.WHITE;
	private static final Color defaultAltForeground = Color.BLUE;

	/**
	 * Colors for the entry at the playlist position; setRowColors takes the alternate foreground
	 * before the alternate background, so these are passed in a different order from the default
	 * set.
	 */
	private static final Color currentForeground = Color.RED;
	private static final Color currentBackground = Color.WHITE;
	private static final Color currentAltForeground = Color.RED;
	private static final Color currentAltBackground = Color.BLUE;
	
	//GUI Components menus, popupmenus, Buttons and text fields
	private JPopupMenu popupMenu;
	/**
	 * Created in buildExtrasMenu even when it is not added to the menu, because the constructor
	 * sets its state after loading preferences and toggleShowTipOfTheDay keeps it in step with the
	 * field.
	 */
	private JCheckBoxMenuItem showTipCheckBox;
	
	private JPanel contentPanel;
	private JButton quitButton;
	private JButton propertiesEditorButton;
	private JToolBar mainToolBar;
	private JButton createPlaylistButton;
	private JButton titlePropertiesButton;
	private JButton albumPropertiesButton;
	private JButton artistPropertiesButton;
	private JToolBar propertiesToolBar;
	private JPanel toolBarPanel;
	private JButton downButton;
	private JButton upButton;
	private JButton removeButton;
	private JToolBar playlistToolBar;
	private JLabel statusLabel;
	private JButton copySongsButton;
	private JButton playExternalButton;
	/**
	 * Rows are added in playlist order with the SongInfo as row value, which is what lets
	 * removeSelectedSongs, the move methods and onRowDoubleClicked pass table indices straight to
	 * the playlist.
	 */
	private TableView songTable;
	
	//Properties and other variables
	private PlayList playlist = null;
	private Injuk injuk; //reference to the controller-object
	/**
	 * Created once in the constructor and reused; the three edit*Properties methods show it and
	 * preselect an artist, album or title.
	 */
	private PropertiesEditorDialog propertiesEditor;
	/**
	 * Stays null if its constructor throws; the error is shown and startup continues.
	 */
	private ImportPropertiesDialog importPropertiesDialog;
	private int selectedRow = -1; // -1 means nothing is selected
	
	//the components for playing music
	private PlayerPanel playerPanel;
	
	//the components for the tray icon
	private TrayMenuHolder trayManager = null;
	/**
	 * Set by initTray; the playback callbacks and minimizeToTray check trayManager for null before
	 * they touch this controller.
	 */
	private TrayIconController trayIcon = null;
	/**
	 * These images are loaded from class-path resources, while the tray icon itself is built and
	 * swapped from file paths resolved against the working directory.
	 */
	private java.awt.Image trayIconImage = null;
	private java.awt.Image trayPlayImage = null;
	private java.awt.Image trayPauseImage = null;
	
	//other Dialogs and Windows
	private CreatePlaylistDialog createPlaylistDialog;
	
	/**
	 * Read from preferences at start and saved on exit; together with the license state it decides
	 * whether checkForUpdates contacts the network at all.
	 */
	private boolean showTipOfTheDay = true;
	
	
	private int runtimeCount = 0; //How often has the program been started?

	/**
	 * Proxy settings restored by loadPreferences, replaced by the proxy dialog when the version
	 * file cannot be read, and written back by savePreferences; every change is also copied into
	 * system properties.
	 */
	private boolean useProxy = false;
	private String proxyHost = "";
	private String proxyPort = "";
	
	//Methods
	
	/**
	 * Creates the main window for the given injuk instance and initializes its components.
	 *
	 * @param injuk instance of injuk
	 */
	public InjukMainWindow (Injuk injuk)
	{
		super();
		this.injuk = injuk;
		
		setIconImage(IconRegistry.getImage(IconKey.INJUK_ICON));
		
		//Set the parent of the create-playlist-dialog
		createPlaylistDialog = new CreatePlaylistDialog(this, this, injuk);
		
		//Build the default-panel-layout
		initLayout();
		// The glass pane is a transparent layer over the whole frame holding a hint label;
		// updatePlaylistTable and loadDefaultPlaylist show it when there is no playlist or it is
		// empty, and hide it otherwise.
		setGlassPane(new JPanel()
			{{
			setOpaque(false);
			setLayout(new BorderLayout());
			JLabel label  = new JLabel("<html><font size = '12'><center>Click on the 'Create Playlist' button<br>or drag and drop files and directories here!</center></font></html>");
			label.setForeground(Color.BLUE);
			add(label, BorderLayout.CENTER);
			}});
		getGlassPane().setVisible(false);
		buildPopupMenu();

		//Here *after* the initialisations and *after* the createPlaylistDialog object was built
		loadPreferences();
		// Counted after loading so the value saved on exit includes this start, e.g. a stored 4
		// becomes 5; checkForUpdates sends this count as a query parameter.
		runtimeCount++;
		// The checkbox was created as selected in buildExtrasMenu, and loadPreferences only
		// changed the field, so the two are aligned here.
		this.showTipCheckBox.setSelected(showTipOfTheDay);
		
		// Every selection change, by mouse or keyboard, enables or disables the toolbar buttons
		// and updates selectedRow; the buttons already exist because initLayout built them through
		// their getters.
		songTable.addSelectionListener(new ListSelectionListener() {
			public final void valueChanged(ListSelectionEvent e) {
				updateButtonStates();
			}
		});
		
		// Disposing instead of exiting makes windowClosed fire, and that handler saves preferences
		// and the default playlist before calling System.exit.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		// Must follow initLayout, because it fills songTable and toggles the glass pane that was
		// set just above.
		loadDefaultPlaylist();
		
		addWindowListener(new WindowAdapter() {
			public final void windowClosed(WindowEvent e) {
				saveStateAndExit();
			}
			// Iconifying hides the frame only when a tray exists; without one, minimizeToTray does
			// nothing and the window minimizes normally.
			public final void windowIconified(WindowEvent e) {
				minimizeToTray();
			}
		});

		propertiesEditor = new PropertiesEditorDialog(this, this, injuk);
		try {
			importPropertiesDialog = new ImportPropertiesDialog(this, injuk);
		} catch (Exception e) {
			showError("Could not create import properties dialog!", e);
		}
		
		updateTitle();
		
		// Runs synchronously, so the constructor can wait on the proxy dialog here or the process
		// can end before the constructor returns; it relies on runtimeCount and the proxy settings
		// loaded above.
		checkForUpdates();
		
		//create other thread for checking of updates
		new Thread(this).start();
		
	}
	
	/**
	 * If there is no song in the database, a message is shown
	 * and the "add Filepaths to database"-Dialog is shown.
	 */
	public final void ensureSongsInDatabase() {
		final MusicFilePathsHandler musicFilePathsHandler;
		try {
			musicFilePathsHandler = new MusicFilePathsHandler(injuk);
		} catch (Exception e6) {
			showError("Could not create music file path handler object", e6);
			return;
		}
		
		int numberOfSongsInDataBase = 0;
		
		try {
			// Any failure shows an error and returns without opening the paths dialog; only a
			// count of zero leads to the message and then to showMusicFilePathsDialog.
			numberOfSongsInDataBase = musicFilePathsHandler.countByPathPrefix("");
		} catch (Exception e5) {
			showError("Could not read total number of songs in database", e5);
			return;
		}

		if(numberOfSongsInDataBase > 0) { return; }
		
		JOptionPane.showMessageDialog(this
				, "There are currently no songs in the Injuk database.\nPlease add directories to the database and\nlet Injuk scan them for songs!"
				, "No songs", JOptionPane.INFORMATION_MESSAGE);
		
		showMusicFilePathsDialog();
		
	}
	
	/**
	 * Saves preferences, default playlist and quits.
	 */
	private void saveStateAndExit() {
		//saving preferences
		savePreferences();
		
		// Preferences go first, then the default playlist; saveDefaultPlaylist may poll for up to
		// about a minute before the frame is hidden and the process ends.
		saveDefaultPlaylist();
		setVisible(false);
		System.exit(0);
	}
	
	/**
	 * Initialises the GUI-components.
	 */
	private void initLayout()
	{
		// The menu bar is built before the table, and buildExtrasMenu creates showTipCheckBox
		// during this call, which the constructor uses later.
		setJMenuBar(createMenuBar());
		setTitle("Injuk");
		setLocation(0, 0);
		
		BorderLayout thisLayout = new BorderLayout();
		getContentPane().setLayout(thisLayout);
		
		{//contentPanel
			contentPanel = new JPanel();
			BorderLayout contentPanelLayout = new BorderLayout();
			contentPanel.setLayout(contentPanelLayout);
			getContentPane().add(contentPanel, BorderLayout.CENTER);
			songTable = new TableView(columnNames, false);
			contentPanel.add(songTable, BorderLayout.CENTER);
			JPanel statusAndPlayPanel = new JPanel(new BorderLayout());
			statusAndPlayPanel.add(getStatusLabel(), BorderLayout.SOUTH);
			statusAndPlayPanel.add(createPlayerPanel(), BorderLayout.NORTH);
			contentPanel.add(statusAndPlayPanel, BorderLayout.SOUTH);
			contentPanel.add(getToolBarPanel(), BorderLayout.NORTH);
		}
		
		// Double clicks come back to onRowDoubleClicked and cell clicks to onCellClicked.
		songTable.addRowClickListener(this);
		
		// Files and folders dropped on the table reach onFilesDropped through
		// FileDropTransferHandler.
		songTable.setTransferHandler(new FileDropTransferHandler(this));
		
		this.setSize(651, 550);
		
	}
	
	//------------------buttons-------------------//
	
	/**
	 * Shows some message.
	 */
	private void showMessage(final String messageTitle, final String message) {
		JOptionPane.showMessageDialog(this
				, message
				, messageTitle, JOptionPane.INFORMATION_MESSAGE);
		
	}
	
	/**
	 * Creates a new dialog on every call, so nothing is kept between openings; the Music File
	 * Paths button and ensureSongsInDatabase both land here.
	 */
	private void showMusicFilePathsDialog() {
		(new MusicFilePathsDialog(this, this, injuk)).setVisible(true);
	}
	
	/**
	 * Shows the properties-editor-dialog.
	 */
	private void showPropertiesEditor()
	{
		propertiesEditor.setVisible(true);
	}
	
	/**
	 * Saves state and quits.
	 */
	private void quitApplication()
	{
		// Same path as closing the window: preferences and the default playlist are saved, then
		// the process exits.
		saveStateAndExit();
	}
	
	//--------------------icon-methods---------------------//
	
	public static ImageIcon artistIcon(final boolean strong) {
		// The flag chooses the normal icon when true and the unset variant when false; the album
		// and song helpers below follow the same rule.
		if (strong) {
			return IconRegistry.getIcon(IconKey.ARTIST_ICON);
		}
		return IconRegistry.getIcon(IconKey.ARTIST_UNSET_ICON);
	}
	
	public static ImageIcon albumIcon(final boolean strong) {
		if (strong) {
			return IconRegistry.getIcon(IconKey.ALBUM_ICON);
		}
		return IconRegistry.getIcon(IconKey.ALBUM_UNSET_ICON);
	}
	
	public static ImageIcon songIcon(final boolean strong) {
		if (strong) { 
			return IconRegistry.getIcon(IconKey.SONG_ICON);
		}
		return IconRegistry.getIcon(IconKey.SONG_UNSET_ICON);
	}
	
	//------------- playlist-handling-methods ------------------//
	
	/**
	 * Shows 'Create Playlist'-dialog.
	 */
	private void showCreatePlaylistDialog()
	{
		// Reuses the single dialog built in the constructor, which is also the one told to reload
		// its filter lists after imports.
		createPlaylistDialog.setVisible(true);
	}
	
	/**
	 * update the Songtable.
	 */
	private void updatePlaylistTable()
	{
		DebugLog.logDebugNamed("InjukMainWindow.java", "updatePlayListTable", "1");
		// Rebuilds from scratch: all rows are dropped and every entry added again, so calling this
		// after any playlist change keeps the table and the playlist in step.
		songTable.clearRows();
		
		// A null or empty playlist leaves an empty table, shows the glass-pane hint and keeps the
		// previous status text.
		if((playlist == null) || (playlist.size() == 0))
		{
			getGlassPane().setVisible(true);
			return;
		}
		//else
		DebugLog.logDebugNamed("InjukMainWindow.java", "updatePlayListTable", "Playlist.size = " + playlist.size());
		
		getGlassPane().setVisible(false);
		java.lang.Object[] row; // stores a row of the playlist
		
		for(int i = 0; i < playlist.size(); i++)
		{
			// Column order matches columnNames: artist, album, title, track number, length.
			row = new java.lang.Object[5];
			SongInfo songAtI = playlist.getSong(i);
			row[0] = songAtI.getArtist();
			row[1] = songAtI.getAlbum();
			row[2] = songAtI.getTitle();
			// A track number below 1 gives an empty cell, e.g. 0 shows nothing while 7 shows 7.
			row[3] = ((songAtI.getTrackNumber()) >= 1 ? songAtI.getTrackNumber() : "");
			row[4] = new TimeValue(songAtI.getLength());
			
			try {
				// The SongInfo is stored as the row value, which the edit*Properties methods read
				// back with getRowValue.
				songTable.addRow(row, defaultForeground, defaultBackground, defaultAltBackground, defaultAltForeground, songAtI);
			} catch (Exception e) {
				// The first row that cannot be added stops the method, so later rows, the
				// highlight and the status text are not updated.
				this.showError(new Exception("Could not add row!", e));
				return;
			}
		}
		
		// Highlighting needs all rows to exist, because refreshSongTable checks the position
		// against the row count.
		this.refreshSongTable();
		
		String statusString = null; 
		// The singular form is used for exactly one entry and the count with "songs" for more;
		// empty playlists returned earlier.
		if(playlist.size() == 1) {
			statusString = "1 song";
		} else {
			statusString = playlist.size() + " songs";
		}
		
		final long totalLengthSec = playlist.getTotalLength();
		
		// Splits the total seconds: 3725 gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 3725 -
		// 3600 - 120 = 5 seconds, shown as 01:02:05.
		final int hours = (int)(totalLengthSec / (60 * 60));
		final int minutes = (int)((totalLengthSec - hours*60*60) / 60);
		final int seconds = (int)(totalLengthSec - hours*60*60 - minutes*60);
		
		// Hours appear only when non-zero, so 125 seconds shows as 02:05.
		if(hours > 0) {
			statusString += " (Duration: " + String.format("%02d:%02d:%02d", hours, minutes,seconds) + ")";
		} else {
			statusString += " (Duration: " + String.format("%02d:%02d", minutes,seconds) + ")";
		}
		
		statusLabel.setText(statusString);
		
	}
	
	/**
	 * Adds all elements of second playlist to the the global playlist and the track-table.
	 */
	public final void addAll(final PlayList secondPlayList) {
		// A null playlist is replaced by an empty one first so that the songs of the second
		// playlist have somewhere to go.
		if(playlist == null) {
			playlist = new PlayList();
		}
		this.playlist.addAll(secondPlayList);
		updatePlaylistTable();
	}
	
	/**
	 * Use playlist as new global playlist and set track-table.
	 */
	public final void setPlaylist(final PlayList newPlaylist) {
		// Null is accepted; updatePlaylistTable then clears the table and shows the hint.
		this.playlist = newPlaylist;
		updatePlaylistTable();
	}
	
	/**
	 * writes the current playlist to temp.m3u and executes the external player.
	 * Shows an error, if the Runtime is not able to execute the external player.
	 */
	private void playExternal()
	{
		
		// The file has a fixed name in the directory from injuk.getTempName(), so each call
		// overwrites the previous export; if writing fails, no player is started.
		String m3uTempFilePath = new File(injuk.getTempName(), "temp.m3u").getAbsolutePath();
		try {
			playlist.exportPaths(injuk, m3uTempFilePath, false);
		} catch (Exception e1) {
			this.showError(new Exception("Could not write M3U-File to location '" + m3uTempFilePath + "'", e1));
			return;
		}
		
		// Preferences are read fresh on each call, so a path chosen through the Extras menu is
		// used the next time.
		String execString = new UserPreferences().getExternalPlayer();
		// After the warning the user may pick a program; if the preference is still unset
		// afterwards, the method returns without starting anything.
		if(execString == null) // if there is no external player set, ask user
		{
			JOptionPane.showMessageDialog(this , "No external player was set.\nPlease select the external player\n(e.g. 'C:\\Program Files\\Winamp.exe')", "No external player set.", JOptionPane.WARNING_MESSAGE);
			this.chooseExternalPlayer();
			execString = new UserPreferences().getExternalPlayer();
			if(execString == null) {
				return;
			}
		}
		// The player gets the playlist path as its own argument, so neither may be split at spaces;
		// execString only names the command in messages.
		final String[] command = { execString, m3uTempFilePath };
		execString = execString + " \"" + m3uTempFilePath + "\"";
		
		Runtime runtime = Runtime.getRuntime();
		System.out.println("<DB>Injuk.java.playButtonActionPerformed:execString = '" + execString + "'");
		try {
			// exec starts the player and does not wait for it; a failure to start is reported with
			// the joined command text built above.
			runtime.exec(command);
		} catch (java.io.IOException e)
		{
			this.showError(new Exception("ERROR: Could not execute '" + execString + "'", e));
			return;
		}
		
	}
	
	
	/**
	 * CopyDialog receives the current playlist object itself, not a copy made here.
	 */
	private void showCopySongsDialog() {
		(new CopyDialog(this, injuk, playlist, this)).setVisible(true);
	}
	
	//------- menu-methods --------//
	
	
	
	private JMenu buildExportMenu() {
		// create the menu
		JMenu exportMenu = new JMenu("Export");
		// Offers the text exports of properties, artist-album-title filters and property filters,
		// plus the paths and song info export that the Extras menu also lists directly.
		exportMenu.setMnemonic(KeyEvent.VK_E);

		//create the menu items
		JMenuItem exportPropertiesItem = new JMenuItem("Export properties data", KeyEvent.VK_P);
		exportPropertiesItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				exportProperties();
			}
		});
		exportMenu.add(exportPropertiesItem);

		JMenuItem exportArtistFilterItem = new JMenuItem("Export artist-album-title-filter data", KeyEvent.VK_A);
		exportArtistFilterItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				exportArtistAlbumTitleFilter();
			}
		});
		exportMenu.add(exportArtistFilterItem);

		JMenuItem exportPropertiesFilterItem = new JMenuItem("Export properties-filter data", KeyEvent.VK_R);
		exportPropertiesFilterItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				exportPropertiesFilter();
			}
		});
		exportMenu.add(exportPropertiesFilterItem);

		JMenuItem exportPathsItem = new JMenuItem("Export paths and song info...", KeyEvent.VK_I);
		exportPathsItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				exportPathsAndSongs();
			}
		});
		exportMenu.add(exportPathsItem);

		return exportMenu;
	}
	
	private JMenu buildImportMenu() {
		// create the menu
		JMenu importMenu = new JMenu("Import");
		// Properties are imported through the dialog built in the constructor, while both filter
		// kinds use a file-path dialog built on the spot.
		importMenu.setMnemonic(KeyEvent.VK_I);

		//create the menu items
		JMenuItem importPropertiesItem = new JMenuItem("Import properties data", KeyEvent.VK_P);
		importPropertiesItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				importProperties();
			}
		});
		importMenu.add(importPropertiesItem);

		JMenuItem importArtistFilterItem = new JMenuItem("Import artist-album-title-filter data", KeyEvent.VK_A);
		importArtistFilterItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				importArtistAlbumTitleFilter();
			}
		});
		importMenu.add(importArtistFilterItem);

		JMenuItem importPropertiesFilterItem = new JMenuItem("Import properties-filter data", KeyEvent.VK_R);
		importPropertiesFilterItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				importPropertiesFilter();
			}
		});
		importMenu.add(importPropertiesFilterItem);

		return importMenu;
	}
	

	/**
	 * Builds the "Extras"-menu.
	 * The Menuitems are: <br/> * Register (only when unregistered)
	 * <br/>* Show Tip of the day (only when registered) <br/>* Set external player path
	 * <br/>* Export <br/>* Import <br/>* Backup <br/>* Export paths and song info
	 * 
	 * @return the "Extras"-menu
	 */
	private JMenu buildExtrasMenu() {
		// Menu contents are fixed when this runs, and createMenuBar runs once from initLayout, so
		// after registering the Register item stays and the tip checkbox stays hidden until the
		// next start.
		final JMenu result = new JMenu("Extras");
		result.setMnemonic(KeyEvent.VK_E);

		// menu item "Register"
		JMenuItem registerItem = new JMenuItem("Register...", KeyEvent.VK_R);
		registerItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				registerApplication();
			}
		});
		// Exactly one of Register and the tip checkbox is added, chosen by the license state at
		// build time.
		if(!injuk.isLicensed()) {
			result.add(registerItem);
		}

		// menu item "Show Tip Of The Day"
		showTipCheckBox = new JCheckBoxMenuItem("Show Tip of the day", true);
		showTipCheckBox.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				toggleShowTipOfTheDay();
			}
		});
		if(injuk.isLicensed()) {
			result.add(showTipCheckBox);
		}

		
		JMenuItem setDirItem = new JMenuItem("Set external player path...", KeyEvent.VK_P);
		setDirItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				chooseExternalPlayer();
			}
		});
		result.add(setDirItem);
		
		result.add(buildExportMenu());
		
		result.add(buildImportMenu());
		
		// Backup entries write through exportSql, while the Export submenu writes text exports of
		// the same data.
		JMenu backupMenu = new JMenu("Backup");
		backupMenu.setMnemonic(KeyEvent.VK_B);
		
		{
			//create the menu items
			JMenuItem backupPropertiesItem = new JMenuItem("Backup properties data...", KeyEvent.VK_P);
			backupPropertiesItem.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					backupProperties();
				}
			});
			backupMenu.add(backupPropertiesItem);

			//create the menu items
			JMenuItem backupPropertiesFilterItem = new JMenuItem("Backup properties filter data...", KeyEvent.VK_R);
			backupPropertiesFilterItem.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					backupPropertiesFilter();
				}
			});
			backupMenu.add(backupPropertiesFilterItem);

			//create the menu items
			JMenuItem backupArtistFilterItem = new JMenuItem("Backup Artist-Album-Title filter data...", KeyEvent.VK_A);
			backupArtistFilterItem.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					backupArtistAlbumTitleFilter();
				}
			});
			backupMenu.add(backupArtistFilterItem);
		}
		
		result.add(backupMenu);
		
		JMenuItem exportPathsItem = new JMenuItem("Export paths and song info...", KeyEvent.VK_P);
		exportPathsItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				exportPathsAndSongs();
			}
		});
		result.add(exportPathsItem);
		
		JMenu databaseTypeMenuItem = new JMenu("Set database type");
		databaseTypeMenuItem.setMnemonic(KeyEvent.VK_T);
		{
			JMenuItem msAccessItem = new JMenuItem("MS Access", KeyEvent.VK_M);
			msAccessItem.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					setDatabaseType(DatabaseType.msAccess);
				}
			});
			// The entry for the type already in use is disabled, so setDatabaseType is only
			// offered for an actual change.
			if(injuk.getDatabaseType() == DatabaseType.msAccess) {
				msAccessItem.setEnabled(false);
			}
			databaseTypeMenuItem.add(msAccessItem);
			
			JMenuItem derbyItem = new JMenuItem("Apache.org Derby", KeyEvent.VK_D);
			derbyItem.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					setDatabaseType(DatabaseType.derby);
				}
			});
			if(injuk.getDatabaseType() == DatabaseType.derby) {
				derbyItem.setEnabled(false);
			}
			databaseTypeMenuItem.add(derbyItem);
		}
		result.add(databaseTypeMenuItem);
		
		return result;
	}

	/**
	 * Builds the help menu
	 * @return menu
	 */
	private JMenu buildHelpMenu() {
		final JMenu menu = new JMenu("Help");
		menu.setMnemonic(KeyEvent.VK_H);

		//create the menu items
		JMenuItem aboutItem = new JMenuItem("About...", KeyEvent.VK_A);
		aboutItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				showAbout();
			}
		});
		menu.add(aboutItem);

		return menu;
	}
	
	private JMenu buildOrderMenu() {
		//create the menu
		JMenu menu = new JMenu("Order Playlist");
		// Three orderings of the current playlist; each rebuilds the table afterwards.
		menu.setMnemonic(KeyEvent.VK_O);

		//create the menu items
		JMenuItem sortItem = new JMenuItem("sort by artist, album, track", KeyEvent.VK_S);
		sortItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){sortPlaylist();}
		});
		menu.add(sortItem);

		JMenuItem randomizeItem = new JMenuItem("randomize", KeyEvent.VK_R);
		randomizeItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){randomizePlaylist();}
		});
		menu.add(randomizeItem);

		JMenuItem randomizeSpreadArtistItem = new JMenuItem("randomize: spread artists (e.g. not the same artist twice...)", KeyEvent.VK_A);
		randomizeSpreadArtistItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){randomizeSpreadArtists();}
		});
		menu.add(randomizeSpreadArtistItem);

		
		return menu;
	}

	private JMenu buildFileMenu() {
		//create the menu
		JMenu menu = new JMenu("File");
		menu.setMnemonic(KeyEvent.VK_F);

		//create the menu items
		JMenuItem createItem = new JMenuItem("Create new playlist...", KeyEvent.VK_N);
		createItem.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				showCreatePlaylistDialog();
			}
		} );
		menu.add(createItem);

		JMenuItem openPlaylistItem = new JMenuItem("Open playlist...", KeyEvent.VK_O);
		openPlaylistItem.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				openPlaylist();
			}
		});
		menu.add(openPlaylistItem);

		JMenuItem savePlaylistItem = new JMenuItem("Save playlist...", KeyEvent.VK_S);
		savePlaylistItem.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				savePlaylist();
			}
		});
		menu.add(savePlaylistItem);

		JMenuItem deleteItem = new JMenuItem("Delete playlist...", KeyEvent.VK_D);
		deleteItem.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				deletePlaylist();
			}
		});
		menu.add(deleteItem);

		menu.addSeparator();

		JMenuItem quitItem = new JMenuItem("Quit", KeyEvent.VK_Q);
		quitItem.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				quitFromMenu();
			}
		});
		menu.add(quitItem);

		return menu;

	}


	/**
	 * Creates and returns the menu bar.
	 */
	private JMenuBar createMenuBar()
	{
		// Menus appear left to right as File, Order Playlist, Extras, Help.
		final JMenuBar menuBar = new JMenuBar();


		menuBar.add(buildFileMenu());
		menuBar.add(buildOrderMenu());
		menuBar.add(buildExtrasMenu());
		menuBar.add(buildHelpMenu());
		return menuBar;
	}


	/**
	 * Opens a playlist stored in the data base.
	 */
	private void openPlaylist()
	{

		List<String> playlistNameList;
		try {
			// Names come from the database; a failure stops before the selection dialog is shown.
			playlistNameList = PlayList.getPlayListNames(injuk);
		} catch (Exception e2) {
			this.showError(new Exception ("Could not get playlist names", e2));
			return;
		}
		
		SelectNameDialog selectNameDialog = new SelectNameDialog(this, playlistNameList, null, "Open playlist...", NameDialogMode.OPEN, true);
		selectNameDialog.setVisible(true);

		// A null result means the dialog was cancelled, and the current playlist stays as it is.
		String name = selectNameDialog.getResult();
		if(name == null) {return;}
		
		try {
			// The loaded playlist replaces the current one only when loading succeeds; on error
			// the old one stays shown.
			playlist = PlayList.loadPlayList(injuk, name);
		} catch (Exception e1) {
			this.showError(new Exception("Could not load playlist", e1));
			return;
		}

		updatePlaylistTable();
	}
	
	/**
	 * Saves the current Playlist
	 */
	private void savePlaylist()
	{


		// Both a null and an empty playlist are refused with a warning before any dialog opens.
		if((playlist == null) || (playlist.size() == 0))
		{
			JOptionPane.showMessageDialog(this, "Cannot save playlists that don't contain any songs!", "Playlist contains no elements", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		List<String> playlistNameList;
		try {
			playlistNameList = PlayList.getPlayListNames(injuk);
		} catch (Exception e2) {
			this.showError(new Exception ("Could not get playlist names", e2));
			return;
		}

		SelectNameDialog selectNameDialog = new SelectNameDialog(this, playlistNameList, null, "Save playlist as...", NameDialogMode.SAVEAS, true);
		selectNameDialog.setVisible(true);

		String name = selectNameDialog.getResult();
		if(name == null) {return;}
		
		try {
			playlist.savePlayList(injuk, name);
		} catch (Exception e) {
			this.showError(new Exception("Could not save playlist", e));
			return;
		}
		// The confirmation appears only when savePlayList returned without an exception.
		JOptionPane.showMessageDialog(this, "Playlist saved.");
		
		
	}
	
	/**
	 * Saves permanent data to data base and quits.
	 */
	private void quitFromMenu()
	{
		//save program settings and playlist to data base and quit app
		saveStateAndExit();
	}
	
	
	/**
	 * Loads the default playlist.
	 */
	private void loadDefaultPlaylist() {
		try {
			// A null name stands for the default playlist here and in saveDefaultPlaylist, so the
			// list stored on exit is the one restored at the next start.
			if(PlayList.playListExists(injuk, null)) {
				playlist = PlayList.loadPlayList(injuk, null);
			} else {
				// With no stored default the table is already empty, so only the hint needs
				// showing.
				getGlassPane().setVisible(true); //shows the placeholder text
				return;
			}
		} catch (Exception e) {
			this.showError(new Exception("Could not load default playlist", e));
			return;
		}

		updatePlaylistTable();
	}
	
	/**
	 * Saves current playlist as default playlist
	 */
	private void saveDefaultPlaylist()
	{
		// Nothing is saved while no playlist has been created, so a previously stored default
		// stays untouched.
		if(playlist == null) { // There are no songs in the playlist
			return;
		}

		try {
			playlist.savePlayList(injuk, null);
		} catch (Exception e) {
			this.showError(new Exception("Could not save default playlist", e));
			return;
		}
		
		
		int length = 0;
		try {
			// The stored row count is read back to confirm that the save reached the database.
			length = PlayList.countPlayListRows(injuk, null);
		} catch (Exception e) {
			this.showError(new Exception("Could not get the number of entries of the default playlist", e));
			return;
		}
		
		System.out.println("<DB>InjukMainWindow.java.saveDefaultPlayList 1. :currentPlayList.size()" + playlist.size());
		System.out.println("<DB>InjukMainWindow.java.saveDefaultPlayList 1. :length = " + Integer.toString(length));
		
		
		//Wait for a maximum of 60 tries until the stored playlist has as many entries as the current playlist
		for(int i = 1; i <= 60 && (playlist.size() != length); i++) {
			
			// The loop condition is checked before any sleep, so a 200-song list stored with 200
			// rows ends at once; otherwise each try waits one second, bounding the wait to about a
			// minute.
			try {
				Thread.sleep(1000); //sleep for one sec
			} catch (InterruptedException e2) {
			}
			
			try {
				length = PlayList.countPlayListRows(injuk, null);
			} catch (Exception e) {
				this.showError(new Exception("Could not get the number of entries of the default playlist", e));
				return;
			}
			
			System.out.println("<DB>InjukMainWindow.java.saveDefaultPlayList:2. currentPlayList.size()" + playlist.size());
			System.out.println("<DB>InjukMainWindow.java.saveDefaultPlayList:2. length = " + Integer.toString(length));
			System.out.println("<DB>InjukMainWindow.java.saveDefaultPlayList:2. Tries left: " + Integer.toString(60-i));
			
		}
		// Counts that still differ after the last try are reported with both numbers.
		if(playlist.size() != length) {
			this.showError(new Exception("Saving current play list failed." + "  Stored items: " + length + ", length of playlist:" + playlist.size()));
			return;
		}
		
	}
	
	/**
	 * Lets the user set a program to execute the m3u-playlist in the background.
	 */
	private void chooseExternalPlayer()
	{
		UserPreferences userPreferences = new UserPreferences();
		String oldPath = userPreferences.getExternalPlayer();
		// The chooser starts at the stored path, or at the library's default directory when none
		// is stored.
		JFileChooser fileChooser = new JFileChooser(oldPath);
		
		fileChooser.showOpenDialog(this);
		File selectedFile = fileChooser.getSelectedFile();
		if(selectedFile == null) { return; } //user clicked on cancel-button
		// The absolute path is stored and becomes the first element of the command in
		// playExternal.
		userPreferences.setExternalPlayer(selectedFile.getAbsolutePath());
	}
	
	/**
	 * Registers a user for copy-protecting
	 */
	private void registerApplication() {
		if (injuk.isLicensed()) {
			JOptionPane.showMessageDialog(this, "You are alredy registered.");
			return;
		}
		// The dialog gets the protection key and the Injuk class; its isRegistered result becomes
		// the new license state, and the title is rebuilt to match.
		RegistrationDialog registrationDialog = new RegistrationDialog(this, Injuk.getProtectionKey(), Injuk.class);
		registrationDialog.setVisible(true);
		injuk.setLicensed(registrationDialog.isRegistered());
		updateTitle();
	}

	/**
	 * Appends version-info and license status to window-title.
	 */
	private void updateTitle()
	{
		// For an unlicensed copy the version is followed directly by "(unregistered)" with no
		// space between them.
		String title = "Injuk " + Injuk.getVersion();
		if (!injuk.isLicensed()) {
			title += "(unregistered)";
		}
		setTitle(title);
	}
	
	/**
	 * Shows the about-dialog.
	 */
	private void showAbout()
	{
		StartupSplash splash = new StartupSplash(injuk, null, false, false);
		splash.setVisible(true);
	}
	
	/**
	 * Sorts playlist by artist first, then album, then track.
	 * At end of method the table is updated.
	 */
	private void sortPlaylist()
	{
		// A null playlist means there is nothing to order; the two randomize methods have the same
		// guard.
		if(playlist == null) {return;}
		
		playlist.sortSongs();
		updatePlaylistTable();
	}
	
	/**
	 * Randomises playlist and spreads artists across the playlist.
	 * At end of method the table is updated.
	 */
	private void randomizeSpreadArtists()
	{
		if(playlist == null) {return;}
		
		try {
			// If ordering throws, the error is shown and the table is still rebuilt to show the
			// order the playlist now has.
			playlist.orderSongs();
		} catch (Exception e) {
			this.showError(new Exception("Could not order playlist with method 'randomizeOrderSpreadArtists'", e));
		}
		
		updatePlaylistTable();
	}
	
	/**
	 * Randomises playlist, so that the user can click repeatedly on the "Randomize"-item if he wants to reshuffle.
	 * At end of method the table is updated.
	 */
	private void randomizePlaylist()
	{
		if(playlist == null) {return;}
		
		// Each call reshuffles, so repeated clicks give a new order and the table is rebuilt each
		// time.
		playlist.shuffle();
		updatePlaylistTable();
	}
	
	
	/**
	 * Builds the pop-up-menu.
	 */
	private void buildPopupMenu()
	{
		// Its three items open the properties editor at artist, album or title level, the same
		// actions as the properties toolbar buttons.
		popupMenu = new JPopupMenu();
		
		JMenuItem itemEditArtistProperties = new JMenuItem("edit artist properties", KeyEvent.VK_A);
		itemEditArtistProperties.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				editArtistProperties();
			}
		} );
		popupMenu.add(itemEditArtistProperties);

		JMenuItem itemEditAlbumProperties = new JMenuItem("edit album properties", KeyEvent.VK_L);
		itemEditAlbumProperties.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				editAlbumProperties();
			}
		} );
		popupMenu.add(itemEditAlbumProperties);

		JMenuItem itemEditTitleProperties = new JMenuItem("edit title properties", KeyEvent.VK_M);
		itemEditTitleProperties.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				editTitleProperties();
			}
		} );
		popupMenu.add(itemEditTitleProperties);
		
	}
	
	/**
	 * Is fired when the first entry of the popup-menu is selected.
	 * Opens the properties editor with the current selected artist.
	 */
	private void editArtistProperties()
	{
		// selectedRow follows the table selection, made by mouse or keyboard. The buttons that call
		// it are enabled only for a single selection.
		SongInfo selectedSong = (SongInfo) songTable.getRowValue(selectedRow);
		// The editor is made visible before the selection is applied; the album and title methods
		// keep the same order.
		propertiesEditor.setVisible(true);
		// Null album and title leave only the artist chosen in the editor.
		propertiesEditor.setSelection(selectedSong.getArtist(), null, null);
		
	}
	
	/**
	 * Is fired when the second entry of the popup-menu is selected.
	 * Opens the properties editor with the current selected artist AND the current selected album.
	 */
	private void editAlbumProperties()
	{
		SongInfo selectedSong = (SongInfo) songTable.getRowValue(selectedRow);
		propertiesEditor.setVisible(true);
		// Album level: artist and album are set, the title stays null.
		propertiesEditor.setSelection(selectedSong.getArtist(), selectedSong.getAlbum(), null);

	}
	
	/**
	 * Is fired when the third entry of the popup-menu is selected.
	 * Opens the properties editor with the current selected artist, the current selected album AND the current selected title.
	 */
	private void editTitleProperties()
	{
		SongInfo selectedSong = (SongInfo) songTable.getRowValue(selectedRow);
		propertiesEditor.setVisible(true);
		// Title level passes all three values of the selected song.
		propertiesEditor.setSelection(selectedSong.getArtist(), selectedSong.getAlbum(), selectedSong.getTitle());

	}

	//-------- listener- and handler-methods -----------//
	
	/**
	 * Is called on doubleclick in songtable.  Sets the current song to the current rowIndex and plays the song.
	 */
	@Override
	public final void onRowDoubleClicked(final int rowIndex)
	{
		this.refreshSongTable();
		// The double-clicked row index is used directly as the playlist position, which holds
		// because rows are added in playlist order.
		playlist.setPosition(rowIndex);
		playerPanel.playCurrentSong();
	}
	
	/**
	 * Stores the index of the first selected row.
	 */
	@Override
	public final void onCellClicked(int rowIndex, int columnIndex, MouseEvent e) {
		// Selection is read from the table rather than from rowIndex, so a click that leaves
		// nothing selected keeps the previous selectedRow.
		int[] selectedRows = songTable.getSelectedRows();
		if(selectedRows.length == 0) { return; }
		// Only the first selected row is kept. This index is what the three edit*Properties
		// methods use, and it stays -1 until a row has been selected.
		this.selectedRow = selectedRows[0];
	}
	

	//------------- import / export of filters an properties ----------------//
	
	/**
	 * imports PropertyFilters from a file.
	 */
	private void importPropertiesFilter () {
		
		final UserPreferences userPreferences = new UserPreferences();
		
		// Components are listed label first, then field, giving the dialog three rows of two: the
		// path, the clear flag and the overwrite flag.
		final List comps = new ArrayList();
		final FilePathPanel importFilePanel = new FilePathPanel(userPreferences.getImportPropertiesFilterString(ImportPropertiesFilterPreference.IMPORT_FILE_PATH));
		importFilePanel.setPreferredSize(CellGridLayout.unboundedSize);
		final JCheckBox clearOldData = new JCheckBox("clear old data");
		final JCheckBox overwriteOldData = new JCheckBox("overwrite old data");
		
		comps.add(new JLabel("Path of import file"));
		comps.add(importFilePanel);
		comps.add(new JLabel("Clearing"));
		comps.add(clearOldData);
		comps.add(new JLabel("Overwriting"));
		comps.add(overwriteOldData);
		// A new JFrame owns the dialog instead of this window; the two column widths and three row
		// heights match the six components above.
		final OkCancelDialog ocd = 
			new OkCancelDialog(new javax.swing.JFrame(), "Import properties filter", comps, 
					new int[] {100, 350}, new int[] {20, 20, 20}, 10, 10, 10, 10, 500, 180);
		ocd.setVisible(true);
		// Cancelling ends here, before the path is stored or anything is imported.
		if (ocd.isCancelled()) return;
		
		// The path is stored before importing, so it is offered again next time even if the import
		// fails.
		userPreferences.setImportPropertiesFilterString(ImportPropertiesFilterPreference.IMPORT_FILE_PATH, importFilePanel.getPath());
		
		try {
			final PropertyFilters propFilters = new PropertyFilters(injuk);
			// The two checkbox states are passed as the clear and overwrite arguments; any
			// exception is shown with the file path and the filter lists are not reloaded.
			propFilters.importFromFile(
				injuk, 
				importFilePanel.getPath(), 
				clearOldData.isSelected(), 
				overwriteOldData.isSelected()
			);
		} catch (final Exception e) {
			showError(new Exception("Could not read properties-filter data from file '" + importFilePanel.getPath() + "'", e));
			return;
		}
		
		//update combo-boxes that lists the existing properties filters!
		createPlaylistDialog.reloadPropertiesFilters();
		
		showMessage("Data imported", "Data imported");
	}
	
	/**
	 * exports PropertyFilters into a file.
	 */
	private void exportPropertiesFilter () {
		// A new chooser is created on each call, so no directory is remembered between exports;
		// the dialog's return value is not read, and a null selected file counts as cancel.
		final JFileChooser fileChooser = new JFileChooser("");
		fileChooser.setDialogTitle("Select location to save properties-filter");
		fileChooser.showSaveDialog(this);
		final File destinationFile = fileChooser.getSelectedFile();
		if ( destinationFile == null ) {
			// user clicked on cancel-button
			return;
		}
		try {
			final PropertyFilters propFilters = new PropertyFilters(injuk);
			// Written with exportToFile, passing a double quote and a comma as the two text
			// arguments.
			propFilters.exportToFile(destinationFile, "\"", ",");
		} catch ( final Exception e ) {
			showError(new Exception("Could not write properties-filter data to file" +
				" '" + destinationFile.getAbsolutePath() + "'", e
			));
			return;
		}
		showMessage("Data written", "Data written");
	}
	
	/**
	 * backs up PropertyFilters into a file.
	 */
	private void backupPropertiesFilter () {
		final JFileChooser fileChooser = new JFileChooser("");
		fileChooser.setDialogTitle("Select location to save properties-filter");
		fileChooser.showSaveDialog(this);
		final File destinationFile = fileChooser.getSelectedFile();
		if ( destinationFile == null ) {
			// user clicked on cancel-button
			return;
		}
		try {
			final PropertyFilters propFilters = new PropertyFilters(injuk);
			// Same chooser steps as the export, but the data are written with exportSql.
			propFilters.exportSql(destinationFile);
		} catch ( final Exception e ) {
			showError(new Exception("Could not write properties-filter data to file" +
					" '" + destinationFile.getAbsolutePath() + "'", e
			));
			return;
		}
		showMessage("Data written", "Data written");
	}
	
	/**
	 * exports Paths and SongInfos into a file.
	 */
	private void exportPathsAndSongs () {
		final JFileChooser fileChooser = new JFileChooser("");
		fileChooser.setDialogTitle("Select location to save path and song info");
		fileChooser.showSaveDialog(this);
		final File destinationFile = fileChooser.getSelectedFile();
		if ( destinationFile == null ) {
			// user clicked on cancel-button
			return;
		}
		try {
			final MusicFilePathsHandler musicFilePathsHandler = new MusicFilePathsHandler(injuk);
			// Both the Export submenu and the Extras menu call this method, so the two entries
			// produce the same file.
			musicFilePathsHandler.exportCsv(destinationFile, "\"", ",");
		} catch ( final Exception e ) {
			showError(new Exception("Could not write path and song info to file" +
					" '" + destinationFile.getAbsolutePath() + "'", e
			));
			return;
		}
		showMessage("Data written", "Data written");
	}
	
	/**
	 * imports artist-album-title-filter data from a file selected by the user.
	 */
	private void importArtistAlbumTitleFilter () {
		// Same dialog layout and step order as importPropertiesFilter, but the path is kept under
		// its own preference key and the data go to ArtistAlbumTitleFilter.importCsv.
		final UserPreferences userPreferences = new UserPreferences();
		final List comps = new ArrayList();
		final FilePathPanel importFilePanel = new FilePathPanel(userPreferences.getImportArtistAlbumTitleFilterString(ImportArtistAlbumTitleFilterPreference.IMPORT_FILE_PATH));
		importFilePanel.setPreferredSize(CellGridLayout.unboundedSize);
		final JCheckBox clearOldData = new JCheckBox("clear old data");
		final JCheckBox overwriteOldData = new JCheckBox("overwrite old data");
		
		comps.add(new JLabel("Path of import file"));
		comps.add(importFilePanel);
		comps.add(new JLabel("Clearing"));
		comps.add(clearOldData);
		comps.add(new JLabel("Overwriting"));
		comps.add(overwriteOldData);
		final OkCancelDialog ocd = 
			new OkCancelDialog(new javax.swing.JFrame(), "Import artist-album-title filter data", comps, 
					new int[] {100, 350}, new int[] {20, 20, 20}, 10, 10, 10, 10, 500, 180);
		ocd.setVisible(true);
		if (ocd.isCancelled()) return;
		
		userPreferences.setImportArtistAlbumTitleFilterString(ImportArtistAlbumTitleFilterPreference.IMPORT_FILE_PATH, importFilePanel.getPath());

		try {
			final ArtistAlbumTitleFilter artistAlbumTitleFilter = new ArtistAlbumTitleFilter(injuk);
			artistAlbumTitleFilter.importCsv(
				injuk,
				importFilePanel.getPath(),
				clearOldData.isSelected(),
				overwriteOldData.isSelected()
			);
		} catch ( final Exception e ) {
			showError(new Exception("Could not read artist-album-title-filter data from file" +
					" '" + importFilePanel.getPath() + "'", e
			));
			return;
		}
		
		//update combo-boxes that lists the existing artist filters!
		createPlaylistDialog.reloadArtistAndExcludeFilters();
		
		showMessage("Data imported", "Data imported");
	}
	

	/**
	 * exports artistAlbumTitleFilter into a file.
	 */
	private void exportArtistAlbumTitleFilter () {
		final JFileChooser fileChooser = new JFileChooser("");
		fileChooser.setDialogTitle("Select location to save file to...");
		fileChooser.showSaveDialog(this);
		final File destinationFile = fileChooser.getSelectedFile();
		if ( destinationFile == null ) {
			// user clicked on cancel-button
			return;
		}
		try {
			final ArtistAlbumTitleFilter artistAlbumTitleFilter = new ArtistAlbumTitleFilter(injuk);
			// Text export through exportCsv, with the same double quote and comma arguments as the
			// other text exports.
			artistAlbumTitleFilter.exportCsv(destinationFile, "\"", ",");
		} catch ( final Exception e ) {
			showError(new Exception("Could not write artist-album-title-filter data to file" +
					" '" + destinationFile.getAbsolutePath() + "'", e
			));
			return;
		}
		showMessage("Data written", "Data written");
	}
	

	/**
	 * backs up artistAlbumTitleFilter into a file.
	 */
	private void backupArtistAlbumTitleFilter () {
		final JFileChooser fileChooser = new JFileChooser("");
		fileChooser.setDialogTitle("Select location to save artist-album-title-filter");
		fileChooser.showSaveDialog(this);
		final File destinationFile = fileChooser.getSelectedFile();
		if ( destinationFile == null ) {
			// user clicked on cancel-button
			return;
		}
		try {
			final ArtistAlbumTitleFilter artistAlbumTitleFilter = new ArtistAlbumTitleFilter(injuk);
			// SQL form of the artist-album-title filters, written with exportSql.
			artistAlbumTitleFilter.exportSql(destinationFile);
		} catch ( final Exception e ) {
			showError(new Exception("Could not write properties data to file" +
					" '" + destinationFile.getAbsolutePath() + "'", e
			));
			return;
		}
		showMessage("Data written", "Data written");
	}
	

	/**
	 * Shows the dialog for importing properties.
	 */
	private void importProperties () {
		// Reuses the dialog made in the constructor rather than building a new one.
		importPropertiesDialog.setVisible(true);
	}
	
	/**
	 * exports properties into a comma-separated file.
	 */
	private void exportProperties () {
		final JFileChooser fileChooser = new JFileChooser("");
		fileChooser.setDialogTitle("Select location to save properties");
		fileChooser.showSaveDialog(this);
		final File destinationFile = fileChooser.getSelectedFile();
		if ( destinationFile == null ) {
			// user clicked on cancel-button
			return;
		}
		try {
			final PropertyDatabase propertyDatabase = new PropertyDatabase(injuk);
			// Text export through PropertyDatabase.exportCsv with the same double quote and comma
			// arguments.
			propertyDatabase.exportCsv(destinationFile, "\"", ",");
		} catch ( final Exception e ) {
			showError(new Exception("Could not write properties data to csv-file" +
				" '" + destinationFile.getAbsolutePath() + "'", e
			));
			return;
		}
		showMessage("Data written", "Data written");
	}
	
	/**
	 * backs up properties into a file.
	 */
	private void backupProperties () {
		final JFileChooser fileChooser = new JFileChooser("");
		fileChooser.setDialogTitle("Select location to save properties");
		fileChooser.showSaveDialog(this);
		final File destinationFile = fileChooser.getSelectedFile();
		if ( destinationFile == null ) {
			// user clicked on cancel-button
			return;
		}
		try {
			final PropertyDatabase propertyDatabase = new PropertyDatabase(injuk);
			// SQL form of the property data, written with exportSql.
			propertyDatabase.exportSql(destinationFile);
		} catch ( final Exception e ) {
			showError(new Exception("Could not write properties data to file" +
					" '" + destinationFile.getAbsolutePath() + "'", e
			));
			return;
		}
		showMessage("Data written", "Data written");
	}
	
	private void setDatabaseType(final DatabaseType databaseType) {
		final int userAnswer = JOptionPane.showConfirmDialog(this,
				"Do you really want to switch the data base type?",
				"Really change data base type",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// JOptionPane.OK_OPTION and YES_OPTION share the same value, so the Yes button passes this
		// check and No or closing the box returns.
		if (userAnswer != JOptionPane.OK_OPTION) {
			return;
		}
		
		// The new type is stored before the second question, so it takes effect at the next start
		// even if the user keeps working now.
		Injuk.saveDatabaseType(databaseType);
		
		final int answer = JOptionPane.showConfirmDialog(InjukMainWindow.this,
		"In order to let the change take effect, you have to restart the program.\n" +
		"Do you want to quit the program now?",
		"Really change data base type",
		JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

		if (answer != JOptionPane.YES_OPTION) {
			return;
		}

		System.exit(0);
	}
	
	/**
	 * Clears the selection of the properties editor.
	 */
	public final void refreshPropertiesEditor() {
		// Public so that other windows can clear the editor's selection through this window.
		propertiesEditor.clearSelection();
	}
	
	/**
	 * This method initializes statusLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getStatusLabel() {
		// Each of these getters creates its component on the first call and returns the same
		// instance afterwards; initLayout triggers all of them once.
		if (statusLabel == null) {
			statusLabel = new JLabel();
			statusLabel.setText("...");
		}
		return statusLabel;
	}
	
	/**
	 * This method initializes playlistToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getPlaylistToolBar() {
		if (playlistToolBar == null) {
			playlistToolBar = new JToolBar();
			playlistToolBar.setFloatable(false);
			// Buttons appear as Remove, Up, Down; updateButtonStates enables them only while at
			// least one row is selected.
			playlistToolBar.add(getRemoveButton());
			playlistToolBar.add(getUpButton());
			playlistToolBar.add(getDownButton());
		}
		return playlistToolBar;
	}
	
	/**
	 * This method initializes removeButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton();
			removeButton.setText("Remove");
			removeButton.setIcon(IconRegistry.getIcon(IconKey.DELETE_ICON));
			removeButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					removeSelectedSongs();
				}
			});
		}
		return removeButton;
	}
	
	/**
	 * This method initializes upButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getUpButton() {
		if (upButton == null) {
			upButton = new JButton();
			upButton.setText("Up");
			upButton.setIcon(IconRegistry.getIcon(IconKey.UP_ARROW_ICON));
			upButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					moveSelectedUp();
				}
			});
		}
		return upButton;
	}
	
	/**
	 * This method initializes downButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getDownButton() {
		if (downButton == null) {
			downButton = new JButton();
			downButton.setText("Down");
			downButton.setIcon(IconRegistry.getIcon(IconKey.DOWN_ARROW_ICON));
			downButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					moveSelectedDown();
				}
			});
		}
		return downButton;
	}
	
	/**
	 * This method initializes  the panel with the player-buttons and the timeline.
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel createPlayerPanel() {
		// Only the player panel is placed, at the right edge inside a fixed toolbar; the instance
		// is kept in playerPanel for the tray and double-click handlers.
		final JPanel result = new JPanel(new BorderLayout());
		
		final JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		playerPanel = new PlayerPanel(this);
		toolbar.add(playerPanel);
		result.add(toolbar, BorderLayout.EAST);
		
		return result;
	}
	
	
	
	/**
	 * This method initializes toolBarPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getToolBarPanel() {
		// The main toolbar sits on top, the properties toolbar below it on the left and the
		// playlist toolbar fills the rest of that row.
		if (toolBarPanel == null) {
			toolBarPanel = new JPanel();
			BorderLayout thisLayout1 = new BorderLayout();
			toolBarPanel.setLayout(thisLayout1);
			{
				mainToolBar = new JToolBar();
				toolBarPanel.add(mainToolBar, BorderLayout.NORTH);
				mainToolBar.setFloatable(false);
				{
					createPlaylistButton = new JButton();
					mainToolBar.add(createPlaylistButton);
					createPlaylistButton.setText("Create Playlist");
					createPlaylistButton.setIcon(IconRegistry.getIcon(IconKey.NEW_PLAYLIST_ICON));
					createPlaylistButton.addActionListener(new ActionListener() {
						public final void actionPerformed(ActionEvent e) {
							showCreatePlaylistDialog();
						}
					});
				}
				{
					propertiesEditorButton = new JButton();
					mainToolBar.add(propertiesEditorButton);
					propertiesEditorButton.setText("Properties Editor");
					propertiesEditorButton.setIcon(IconRegistry.getIcon(IconKey.PROPERTIES_ICON));
					propertiesEditorButton.addActionListener(new ActionListener() {
						public final void actionPerformed(ActionEvent e) {
							showPropertiesEditor();
						}
					});
					
					// This button is not kept in a field; it opens the paths dialog through
					// showMusicFilePathsDialog.
					final JButton musicFilePathsButton = new JButton();
					mainToolBar.add(musicFilePathsButton);
					musicFilePathsButton.setText("Music File Paths");
					musicFilePathsButton.setIcon(IconRegistry.getIcon(IconKey.PATHS_ICON));
					musicFilePathsButton.addActionListener(new ActionListener() {
						public final void actionPerformed(ActionEvent e) {
							showMusicFilePathsDialog();
						}
					});

				}
				{
					playExternalButton = new JButton();
					mainToolBar.add(playExternalButton);
					playExternalButton.setText("Play External");
					playExternalButton.setIcon(IconRegistry.getIcon(IconKey.PLAY_ICON));
					playExternalButton.addActionListener(new ActionListener() {
						public final void actionPerformed(ActionEvent e) {
							playExternal();
						}
					});
				}
				{
					copySongsButton = new JButton();
					mainToolBar.add(copySongsButton);
					copySongsButton.setText("Copy Songs");
					copySongsButton.setIcon(IconRegistry.getIcon(IconKey.COPY_ICON));
					copySongsButton.addActionListener(new ActionListener() {
						public final void actionPerformed(ActionEvent e) {
							showCopySongsDialog();
						}
					});
				}
				{
					quitButton = new JButton();
					mainToolBar.add(quitButton);
					quitButton.setText("Quit");
					quitButton.setIcon(IconRegistry.getIcon(IconKey.QUIT_ICON));
					quitButton.addActionListener(new ActionListener() {
						public final void actionPerformed(ActionEvent e) {
							quitApplication();
						}
					});
				}
			}
			toolBarPanel.add(getPlaylistToolBar(), BorderLayout.CENTER);
			toolBarPanel.add(getPropertiesToolBar(), BorderLayout.WEST);
		}
		return toolBarPanel;
	}
	
	private void removeSelectedSongs() {
		// Table indices go to the playlist unchanged; the table is rebuilt even after a failure,
		// so it shows whatever the playlist now holds.
		int[] selectedRowsArray = songTable.getSelectedRows();
		if(selectedRowsArray.length == 0) { return; }

		try {
			playlist.removeSongsAt(selectedRowsArray);
		} catch (Exception e1) {
			showError(e1);
		}
		updatePlaylistTable();
	}

	

	/**
	 * Boxes each index into an Integer in selection order, e.g. {2, 5} becomes [2, 5], the list
	 * form that moveSongs takes.
	 */
	private static List toList(int[] selectedRowsArray) {
		final List result = new ArrayList();
		for(int i: selectedRowsArray) {
			result.add(i);
		}
		return result;
	}

	private void moveSelectedUp() {
		int[] selectedRowsArray = songTable.getSelectedRows();

		// Only when moveSongs reports success does each selected index shift up by one, e.g. rows
		// 3 and 4 become 2 and 3, so after the rebuild the same songs stay selected and repeated
		// clicks keep moving them.
		boolean success = playlist.moveSongs(toList(selectedRowsArray), MoveDirection.UP);
		if (success) {
			for (int i = 0; i < selectedRowsArray.length; i++) {
				selectedRowsArray[i] = selectedRowsArray[i] - 1;
			}
			updatePlaylistTable();
			songTable.setSelectedRows(selectedRowsArray);
		}
	}
	
	private void moveSelectedDown() {
		int[] selectedRowsArray = songTable.getSelectedRows();

		// Mirror of moveSelectedUp: on success every index grows by one, e.g. rows 3 and 4 become
		// 4 and 5, and the selection is restored after the rebuild.
		boolean success = playlist.moveSongs(toList(selectedRowsArray), MoveDirection.DOWN);
		if (success) {
			for (int i = 0; i < selectedRowsArray.length; i++) {
				selectedRowsArray[i] = selectedRowsArray[i] + 1;
			}
			updatePlaylistTable();
			songTable.setSelectedRows(selectedRowsArray);
		}
	}

	public final void showError(Exception ex) {
		// Logs the exception first, then shows its own message together with the exception in
		// ErrorDialog.
		DebugLog.logException(ex);
		ErrorDialog.showError(this, "Error", ex.getMessage(), ex, true);
	}
	
	public final void showError(String message) {
		// Shows only the given text; nothing is logged and no exception is attached.
		ErrorDialog.showError(this, message, "Error", null, true);
	}
	
	public final void showError(String message, Exception e) {
		// Logs like the single-argument form but shows the caller's message alongside the
		// exception's message.
		DebugLog.logException(e);
		ErrorDialog.showError(this, message, e.getMessage(), e, true);
	}
	
	public final void showUserError(String message) {
		// Writes to standard error and shows a plain warning box, without logging or ErrorDialog.
		System.err.println("UserError:" + message);
		
		JOptionPane.showMessageDialog(this
				, message
				, "Error"
				, JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * This method initializes propertiesToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getPropertiesToolBar() {
		// Artist, Album and Title buttons, each starting disabled until updateButtonStates sees
		// exactly one selected row.
		if (propertiesToolBar == null) {
			propertiesToolBar = new JToolBar();
			propertiesToolBar.setFloatable(false);
			propertiesToolBar.add(getArtistPropertiesButton());
			propertiesToolBar.add(getAlbumPropertiesButton());
			propertiesToolBar.add(getTitlePropertiesButton());
		}
		return propertiesToolBar;
	}
	
	/**
	 * This method initializes artistPropertiesButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getArtistPropertiesButton() {
		if (artistPropertiesButton == null) {
			artistPropertiesButton = new JButton();
			artistPropertiesButton.setText("Artist Properties");
			artistPropertiesButton.setIcon(IconRegistry.getIcon(IconKey.ARTIST_ICON));
			// Disabled at first because editArtistProperties needs a selected row.
			artistPropertiesButton.setEnabled(false);
			artistPropertiesButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					editArtistProperties();
				}
			});
		}
		return artistPropertiesButton;
	}
	
	/**
	 * This method initializes albumPropertiesButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getAlbumPropertiesButton() {
		if (albumPropertiesButton == null) {
			albumPropertiesButton = new JButton();
			albumPropertiesButton.setText("Album Properties");
			albumPropertiesButton.setIcon(IconRegistry.getIcon(IconKey.ALBUM_ICON));
			albumPropertiesButton.setEnabled(false);
			albumPropertiesButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					editAlbumProperties();
				}
			});
		}
		return albumPropertiesButton;
	}
	
	
	/**
	 * This method initializes titlePropertiesButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getTitlePropertiesButton() {
		if (titlePropertiesButton == null) {
			titlePropertiesButton = new JButton();
			titlePropertiesButton.setText("Title Properties");
			titlePropertiesButton.setIcon(IconRegistry.getIcon(IconKey.SONG_ICON));
			titlePropertiesButton.setEnabled(false);
			titlePropertiesButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					editTitleProperties();
				}
			});
		}
		return titlePropertiesButton;
	}
	
	private void updateButtonStates() {
		int[] selectedRowsArray = songTable.getSelectedRows();
		// Property buttons need exactly one row because editing reads the single selectedRow,
		// while remove and move work on any non-empty selection; with two rows selected, Remove,
		// Up and Down are enabled but the property buttons are not.
		boolean oneSelected = selectedRowsArray.length == 1;
		artistPropertiesButton.setEnabled(oneSelected);
		albumPropertiesButton.setEnabled(oneSelected);
		titlePropertiesButton.setEnabled(oneSelected);

		boolean anySelected = selectedRowsArray.length > 0;
		// An empty selection leaves selectedRow at its previous value.
		if(anySelected) { this.selectedRow = selectedRowsArray[0]; }
		removeButton.setEnabled(anySelected);
		upButton.setEnabled(anySelected);
		downButton.setEnabled(anySelected);
	}
	
	//-------------- methods for player buttons -------------//
	
	/**
	 * @return whether a further song follows in the playlist or not.
	 */
	public final boolean nextSong ()
	{
		// A null playlist gives false, so the caller sees no further song.
		if (playlist == null) {return false;}
		return playlist.next();
	}
	
	/**
	 * Moves cache file-index/selected row index one to the previous.
	 * Return whether a previous song exists or not (position-pointer would be 0).
	 */
	public final boolean previousSong()
	{
		if (playlist == null) {return false;}
		return playlist.previous();
	}
	
	//------------- playlist-postion-method -----------//
	
	public final void resetPosition() {
		playlist.resetPosition();
	}
	
	public final long getCurrentSongLength() {
		// -1 stands for no current song, both when there is no playlist and when the position is
		// below zero.
		if (playlist == null) {return -1;}
		if(playlist.getPosition() < 0) { return -1; }
		return playlist.getSongLength(playlist.getPosition());
	}
	
	public final File getCurrentFile() {
		if (playlist == null) {return null;}
		// Same guards as getCurrentSongLength but with null; a failing lookup is shown and also
		// gives null.
		if(playlist.getPosition() < 0) { return null; }
		File result = null;
		try {
			result = playlist.getCurrentFile(injuk);
		} catch (Exception e) {
			showError("Could not get path of current entry in playlist", e);
			return null;
		}
		return result;
	}
	
	public final SongInfo getCurrentSong() {
		// Used by refreshSongTable to build the tray tooltip.
		return playlist.getCurrentSong();
	}
	
	//--------- handling of table-entries----------------//
	
	/**
	 * Background color of entry, that is currently played, gets changed
	 */
	public final void refreshSongTable()
	{
		// Every row first goes back to the default colors, so the previously highlighted row loses
		// its highlight before the current one is colored.
		songTable.setColors(defaultForeground, defaultBackground, defaultAltBackground, defaultAltForeground);
		// The bounds check skips the highlight for a position outside the rows, e.g. -1 before
		// playback or an index past the last row.
		if((playlist.getPosition() >= 0) && (playlist.getPosition() < songTable.getRowCount())) {
			songTable.setRowColors(playlist.getPosition(), currentForeground, currentBackground, currentAltForeground, currentAltBackground);
		}
		
		SongInfo current;
		// The tooltip reads artist, a dash and title, and is set only when a tray exists and a
		// current song is returned.
		if(trayManager != null && (null!=(current=this.getCurrentSong()))) {
			trayIcon.setTooltip(current.getArtist() + " - " + current.getTitle(), trayManager);
		}
		
		songTable.invalidate();
		this.invalidate();
	}
	
	//-------------------- handler/listeners for the tray icon -----------------------//

	/**
	 * Called when the user clicks on the tray icon
	 * @param evt the event
	 */
	private void onTrayIconClicked(final MouseEvent evt)
	{
		// A click count of two starts the current song when playback is stopped and otherwise
		// toggles pause; any other count shows or hides the window.
		if( evt.getClickCount() == 2 ) {
			if(playerPanel.isStopped()) {
				playerPanel.playCurrentSong();
			} else {
				playerPanel.togglePause();
			}
		} else {
			toggleWindowVisibility();
		}
	}

	/**
	 * Shows or hides the window.
	 */
	private void toggleWindowVisibility() {
		if(isVisible()) {
			setVisible(false);
		} else {
			// Showing also brings the frame to the front, restores it from the iconified state and
			// puts focus on the pause button.
			setVisible(true);
			toFront();
			requestFocus();
			setExtendedState(JFrame.NORMAL);
			playerPanel.focusPauseButton();
		}
	}


	//-------------------- methods for the tray icon -----------------------//
	
	/**
	 * Initialises the tray icon.
	 */
	public final void initTray()
	{
		//check for Windows
		if(!TrayMenuHolder.isWindows())
		{
			// On other systems trayManager stays null, so the playback callbacks and
			// minimizeToTray do nothing.
			System.out.println("tray not supported!");
			return;
		}
		
		java.net.URL url = null;
		try {
			// Any exception while loading the three images shows an error and returns before
			// trayManager is created.
			url = this.getClass().getClassLoader().getResource("images/tray/injuk.ico");
			trayIconImage  = new ImageIcon(url).getImage();
			url = this.getClass().getClassLoader().getResource("images/tray/injuk_play.ico");
			trayPlayImage = new ImageIcon(url).getImage();
			url = this.getClass().getClassLoader().getResource("images/tray/injuk_pause.ico");
			trayPauseImage = new ImageIcon(url).getImage();
		} catch (Exception e) {
			this.showError(e);
			return;
		}
		
		trayManager = TrayMenuHolder.create();
		
		MouseAdapter listener = new MouseAdapter() {
			@Override
			public final void mouseClicked( MouseEvent evt ) {
				onTrayIconClicked(evt);
			}
		};
		// The path is resolved against the working directory, not the class path used for the
		// images above.
		trayIcon = new TrayIconController("Injuk", new File("images/tray/injuk.ico").getAbsolutePath());
		
		trayIcon.addMouseListener(listener);
		
		try
		{
			// If showing fails, the stack trace is printed while trayManager and trayIcon stay
			// set, so later callbacks still use them.
			trayManager.showIcon(trayIcon);
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			return;
		}
	}
	
	public final void onPlaybackStarted() {
		System.out.println("<DB>InjukMainWindow.java.songPlaybackStarted:1");
		if (trayManager != null) {
			// The icon file is swapped per state: the play icon here, the pause icon when paused
			// and the plain icon when stopped.
			trayIcon.replaceIcon(new File("images/tray/injuk_play.ico").getAbsolutePath(), trayManager);
		}
	}
	
	public final void onPlaybackPaused() {
		if (trayManager != null) {
			trayIcon.replaceIcon(new File("images/tray/injuk_pause.ico").getAbsolutePath(), trayManager);
		}
	}
	
	public final void onPlaybackStopped() {
		if (trayManager != null) {
			trayIcon.replaceIcon(new File("images/tray/injuk.ico").getAbsolutePath(), trayManager);
		}
	}
	
	private void minimizeToTray() {
		if (trayManager != null) {
			// With a tray the frame is hidden and comes back by clicking the tray icon; without
			// one the window stays iconified as usual.
			this.setVisible(false);
		}
	}
	
	private void loadPreferences() {
		final UserPreferences userPreferences = new UserPreferences();

		// Each stored value replaces the field default only when present; a missing key keeps the
		// initial value, e.g. runtimeCount stays 0 on a first start.
		Boolean result = userPreferences.getMainWindowBoolean(MainWindowPreference.SHOW_TIP_OF_THE_DAY);
		if(result != null) {
			this.showTipOfTheDay = result;
		}
		Integer intResult = userPreferences.getMainWindowInteger(MainWindowPreference.RUNTIME_COUNT);
		if(intResult != null) {
			this.runtimeCount = intResult;
		}
		
		result = userPreferences.getMainWindowBoolean(MainWindowPreference.ENABLE_PROXY);
		if(result != null) {
			this.useProxy = result;
		}
		String stringResult = userPreferences.getMainWindowString(MainWindowPreference.PROXY_HOST);
		if(stringResult != null) {
			this.proxyHost = stringResult;
		}
		stringResult = userPreferences.getMainWindowString(MainWindowPreference.PROXY_PORT);
		if(stringResult != null) {
			this.proxyPort = stringResult;
		}
		
		// The proxy values become the system properties proxySet, proxyHost and proxyPort;
		// checkForUpdates writes the same three after the proxy dialog.
		if(this.useProxy) {
			System.getProperties().put("proxySet", "true");
		} else {
			System.getProperties().put("proxySet", "false");
		}
		System.getProperties().put("proxyHost", proxyHost);
		System.getProperties().put("proxyPort", proxyPort);
		
	}
	
	private void savePreferences() {
		final UserPreferences userPreferences = new UserPreferences();
		// Writes the same five values that loadPreferences reads, so the next start picks them up.
		userPreferences.setMainWindowBoolean(MainWindowPreference.SHOW_TIP_OF_THE_DAY, showTipOfTheDay);
		userPreferences.setMainWindowInteger(MainWindowPreference.RUNTIME_COUNT, this.runtimeCount);
		
		userPreferences.setMainWindowBoolean(MainWindowPreference.ENABLE_PROXY, useProxy);
		userPreferences.setMainWindowString(MainWindowPreference.PROXY_HOST, proxyHost);
		userPreferences.setMainWindowString(MainWindowPreference.PROXY_PORT, proxyPort);
	}
	
	private void toggleShowTipOfTheDay() {
		// Field and checkbox flip together and stay equal; the value is saved on exit and read by
		// every later run of checkForUpdates.
		this.showTipOfTheDay = !this.showTipOfTheDay;
		this.showTipCheckBox.setSelected(showTipOfTheDay);
	}

	/**
	 * Opens URL in browser, which is either the default browser (in case of Windows) or  in case of Linux a "found" browser like firefox or konqueror!
	 */
	private void openInBrowser(final String url) {
		// Only strings with an http or https scheme are opened; anything else shows an error and
		// nothing is started.
		if (!isWebUrl(url)) {
			this.showError("Could not open '" + url + "' in a browser");
			return;
		}
		String[] browser = null;
		
		if (System.getProperty("os.name").toUpperCase().contains("WINDOWS")) {
			// On Windows the URL goes to rundll32 with the url.dll protocol handler, which passes
			// it to the default browser.
			browser = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
			
		} else {
			//know Linux Browser applications
			final String[] browsers = { "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
			
			String browserString = null;
			// Tries each listed browser in order with "which" and keeps the first whose lookup
			// exits with 0; an exception while running "which" is shown and the search goes on.
			for (int count = 0; count < browsers.length && browserString == null; count++) {
				//check for which of the known browsers a path entry exists
				try {
					if (Runtime.getRuntime().exec(new String[] { "which", browsers[count] }).waitFor() == 0) {
						browserString = browsers[count];
					}
				} catch (Exception ex) {
					this.showError(ex);
				}
			}
			
			if (browserString == null) {
				this.showError("Could not find web browser");
			} else {
				try {
					Runtime.getRuntime().exec(new String[] { browserString, url }); //execute the found browser
				} catch (Exception ex) {
					this.showError(ex);
				}
			}
		}
		
		// only set on Windows
		if (browser == null) {
			return;
		}
		try {
			Runtime.getRuntime().exec(browser);
		} catch (final IOException e) {
			this.showError("Could not show tip of the day", e);
		}
	}

	private static boolean isWebUrl(final String url) {
		try {
			// A string without a scheme gives a null scheme, which equalsIgnoreCase treats as no
			// match; a syntax error also gives false.
			final String scheme = new URI(url).getScheme();
			return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
		} catch (final URISyntaxException e) {
			return false;
		}
	}

	private void checkForUpdates() {
		// Only a licensed user with the tip turned off skips the network; unlicensed users always
		// check, and so do licensed users who keep the tip on.
		if(injuk.isLicensed() && !showTipOfTheDay) { return; } //then we don't need to check for updates
		

		boolean successfullyReadVersionInfoData = false;
		String versionInfoData = null;
		do { //loop for setting proxy Settings and attempting to connect to internet with the given proxy-host/port
			try {
				// Loops until the file is read: each failure opens the proxy dialog with the
				// error; cancelling returns for a licensed user and exits otherwise, while
				// confirming stores the new proxy values and tries again.
				final URL versionInfoURL = new URL("http://www.vendor.example/injuk/versioninfo/injuk_0_3_1.dat");
				versionInfoData = FileUtils.readText(versionInfoURL);
				successfullyReadVersionInfoData = true;
			} catch (final Exception e) {
				final ProxySettingsDialog proxySettingsDialog = new ProxySettingsDialog(this, e);
				proxySettingsDialog.setVisible(true);
				if (proxySettingsDialog.isCancelled()) {
					if(injuk.isLicensed()) { return; }//the program can start, if the user is licensed
					
					//else
					showUserError("The program cannot start, because the internet cannot be accessed.\n" +
							"Please allow let Injuk access the internet and start it again!\n" +
							"The program will quit now.");
					System.exit(0);
				} else {
					this.useProxy = proxySettingsDialog.isProxyUsed();
					this.proxyHost = proxySettingsDialog.getProxyHost();
					this.proxyPort = proxySettingsDialog.getProxyPort();
					
					if(this.useProxy) {
						System.getProperties().put("proxySet", "true");
					} else {
						System.getProperties().put("proxySet", "false");
					}
					System.getProperties().put("proxyHost", proxyHost);
					System.getProperties().put("proxyPort", proxyPort);
					//try again in outer loop
				}
			}
		} while(!successfullyReadVersionInfoData);
		
		// An empty response is reported and ends the check without exiting.
		if(versionInfoData.length() == 0) {
			showError("Version info data is corrupt.");
			return;
		}

		// The characters between the first and the last one form the base address, to which three
		// fixed parameters and the runtime count are appended; for a response of length 10,
		// characters 1 to 8 form the base.
		String url = versionInfoData.substring(1, (versionInfoData.length() - 1)) + "?m=" + "0" + "&s=" + "3" + "&i=" + "1" + "&r=" + runtimeCount;
		
		// Only a leading '1' lets the program continue; any other first character shows the
		// out-of-date message, opens the address if the base is non-empty, and exits.
		switch(versionInfoData.charAt(0)) {
		case '1':
			break; // version okay
		default: // Warn and terminate
			JOptionPane.showMessageDialog(this,
					"This Injuk version (Version 0.3.1) is out of date.\n" +
					"Please download the newest version of Injuk at http://www.vendor.example.\n" +
					"The program will exit now."
			);
			if(versionInfoData.substring(1, (versionInfoData.length() - 1))
					.length() > 0) {
				this.openInBrowser(url);
			}
			System.exit(0);
		}
		
		// An empty base means there is nothing to show and the check ends; otherwise the address
		// is opened in a browser as the tip of the day.
		if(versionInfoData.substring(1, (versionInfoData.length() - 1)).length() == 0) {
			return; //no tip of the day...
		}


		DebugLog.logDebug(this.getClass(), "checkVersionInfoAndShowTipOfTheDay", "url = '" + url + "'");
		
		this.openInBrowser(url);
		
	}
	
	/**
	 * Starts timer for regular check of latest injuk version
	 */
	public final void run() {
		// 86,400 seconds times 1,000 gives 86,400,000 ms; the product fits in an int before it is
		// widened to long.
		final long time_24h = 86400 * 1000; //86400sec * 1000 = millisec for 24h
		
		try {
			// The first check already ran in the constructor, so this loop sleeps before each
			// further check and runs until interrupted or until a check exits the program.
			while(true) {
				Thread.sleep(time_24h);
				checkForUpdates();
			}
		} catch (InterruptedException e) {
			this.showError("Could not let timer sleep!", e);
			return;
		}
		
	}


	private void deletePlaylist() {
		List<String> playlistNameList;
		try {
			// Names are read from the database; the chosen playlist is deleted there, and the
			// playlist shown in the window is not changed.
			playlistNameList = PlayList.getPlayListNames(injuk);
		} catch (Exception e2) {
			this.showError(new Exception ("Could not get playlist names", e2));
			return;
		}
		
		SelectNameDialog selectNameDialog = new SelectNameDialog(this, playlistNameList, null, "Delete playlist...", NameDialogMode.OPEN, true);
		selectNameDialog.setVisible(true);

		String name = selectNameDialog.getResult();
		if(name == null) {return;}
		
		try {
			PlayList.deletePlayList(injuk, name);
		} catch (Exception e1) {
			this.showError(new Exception("Could not delete playlist", e1));
			return;
		}
	}

	public final void onFilesDropped(final File[] files) {
		// print out debug-info
		for (File file: files) {
			DebugLog.logDebugNamed("<DB>InjukMainWindow.java", "filesDropped", 
					"File added: '" + file.getAbsolutePath() + "'");
		}
		
		
		
		final MusicFilePathsHandler musicFilePathsHandler;
		try {
			musicFilePathsHandler = new MusicFilePathsHandler(injuk);
		} catch (Exception e6) {
			showError("Could not create music file path handler object", e6);
			return;
		}
		

		// Dropped items are copied into a list and expanded into files with
		// FileUtils.expandToFiles; the dropped directories are then appended to that same list.
		final List droppedFilesAndFolders = new ArrayList();
		for (File droppedFile: files) {
			droppedFilesAndFolders.add(droppedFile);
		}
		
		List filesInFolders = FileUtils.expandToFiles(droppedFilesAndFolders);
		//add folders to filesInFolders-List, since they must be added to db first
		for(File droppedFile: files) {
			if(droppedFile.isDirectory()) {
				filesInFolders.add(droppedFile);
			}
		}
		
		DebugLog.logDebugNamed("InjukMainWindow.java", "filesDropped", "allFilesAndFolders = " + filesInFolders);
		
		final boolean allSongsInDataBase;
		try {
			// containsAll decides whether anything must be added; when everything is already
			// stored, the dialogs are skipped and the items go straight to the playlist.
			allSongsInDataBase = musicFilePathsHandler.containsAll(filesInFolders);
		} catch (Exception e5) {
			showError("Could not find out if all songs are in the database", e5);
			return;
		}

		DebugLog.logDebugNamed("InjukMainWindow.java", "filesDropped", "allSongsInDataBase = " + allSongsInDataBase);

		if(!allSongsInDataBase) {
			//ask if user wants to add files to database
			// show confirm-dialog
			final int confirm = JOptionPane.showConfirmDialog(this,
				"Some of the songs were not in the database.\nDo you want to add them?",
				"Add songs to database",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE
			);
			
			// OK_OPTION equals YES_OPTION, so Yes continues; No or closing the box ends the drop
			// without changing the playlist.
			if ( confirm != JOptionPane.OK_OPTION) { return; }
				try {
					// Adds the items, then looks up the directories holding them and scans those
					// in ScanDirectoryDialog, so that the songs exist in the database before they
					// are appended.
					MusicDirectory.addAllToDataBase(filesInFolders, injuk);
				} catch (Exception e4) {
					showError("Could not add files and folders to music directories", e4);
					return;
				}
				
				DebugLog.logDebugNamed("InjukMainWindow.java", "filesDropped", "music directories added");
				
				//scan containing directories
				
				//find out what the containing directories are!
				List<File> affectedDirectories = null;
				try {
					affectedDirectories = MusicDirectory.findContainingDirectories(injuk, filesInFolders);
				} catch (Exception e3) {
					showError("Could not find out what the affected directories are!", e3);
					return;
				}
				DebugLog.logDebugNamed("InjukMainWindow.java", "filesDropped", "Affected directories:" + affectedDirectories);
				
				// call the gui-class to scan the affected directories
				final ScanDirectoryDialog scanDirectoryDialog =
					new ScanDirectoryDialog(this, injuk, affectedDirectories);
				scanDirectoryDialog.setVisible(true);
				
				// If the scan is still running when the dialog returns, or it reported failure,
				// the drop ends without appending anything.
				if (scanDirectoryDialog.isRunning() || scanDirectoryDialog.hasFailed()) {
					
					return;
				}
				DebugLog.logDebugNamed("InjukMainWindow.java", "filesDropped", "directories scanned.");
			}
			
			// Reached both when everything was already stored and after a finished scan; a null
			// playlist is created first so the songs have somewhere to go.
			try {
				if(playlist == null) {
					playlist = new PlayList();
				}
				// appendSongs receives the expanded list, dropped directories included.
				playlist.appendSongs(injuk, filesInFolders);
			} catch (Exception e2) {
				showError("Could not append dropped files and folders to playlist", e2);
				return;
			}
			
			// The table is rebuilt only after a successful append, so the status line and
			// highlight reflect the grown playlist.
			updatePlaylistTable();
			
			DebugLog.logDebugNamed("InjukMainWindow.java", "filesDropped", "Files added sucessfully!");
	}
	
	
}
