/*
 * Builds and runs a modal-style Swing dialog that collects the options for generating a playlist:
 * replace or append, each song only once, a per-artist song cap, and three optional filters
 * (artist-album-title include, artist-album-title exclude, and properties). Each filter is picked
 * by name from a combo box and shown in a table. Selecting a name loads it from storage through
 * ArtistAlbumTitleFilter or PropertyFilters, and edit, new, save-as and delete write back to the
 * same storage. The include and exclude combos share one store of names, and the dialog clears
 * whichever side would make both name the same filter. The create button starts a worker thread
 * running run(), which passes the chosen filters to PlayList.createPlayList and hands the result
 * to the main window on the event thread. The option state is read from UserPreferences when the
 * dialog is built and written back on cancel or window close.
 */
package de.renlezo.injuk.gui;

import de.renlezo.generalclasses.DebugLog;
import de.renlezo.generalclasses.gui.SelectNameDialog;
import de.renlezo.generalclasses.gui.NameDialogMode;
import de.renlezo.generalclasses.layoutmanagers.CellGridLayout;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.logic.ArtistAlbumTitleFilter;
import de.renlezo.injuk.logic.PlayList;
import de.renlezo.injuk.logic.PropertyDatabase;
import de.renlezo.injuk.logic.PropertyFilters;
import de.renlezo.injuk.logic.UserPreferences;
import de.renlezo.injuk.logic.CreatePlaylistDialogPreference;
import de.renlezo.injuk.gui.controls.ArtistAlbumTitleTable;
import de.renlezo.injuk.gui.controls.PropertyAttributesTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements Runnable so that run() can be the body of the worker thread started by
 * createPlaylist; run() is not meant to be called on the event thread.
 */
public class CreatePlaylistDialog extends JDialog implements Runnable {
    /**
     * Receives every error report and the finished playlist, and is handed on to the tables and
     * editor dialogs this class creates.
     */
    private InjukMainWindow callback;
    private Injuk injuk;
    /**
     * Stays null when the PropertyDatabase constructor throws; run() then fails at getAttributes
     * and reports it as an attribute error.
     */
    private PropertyDatabase propertyDatabase;

    /**
     * One Insets instance shared as the margin of every small edit/new/save/delete button in the
     * three filter panels.
     */
    private final Insets buttonMargin = new Insets(1, 1, 1, 1);
    private JPanel 			artistFilterButtonPanel;
    private JPanel 			propertiesFilterToggles;
    private JPanel excludeFilterToggles;
    private JPanel artistFilterToggles;
    private JPanel artistFilterSection;
    private JPanel jPanelNumberOfSongs;
    private JPanel jPanelAppendReplace;
    private JPanel jPanelMaxSongs;
    private JPanel jPanelEachSongOnlyOnce;
    private JProgressBar progressBar;
    private JRadioButton replacePlaylistRadio;
    private JRadioButton appendPlaylistRadio;
    private JPanel jPanelReplaceAppend;
    private JLabel appendOrReplaceLabel;
    private JCheckBox unlimitedCheckBox;
    private JTextField maxSongsField;
    private JLabel maxSongsLabel;
    private JCheckBox eachSongOnlyOnceOption;
    private JLabel numberOfSongsLabel;
    private JButton createPlaylistButton;
    private JToolBar globalToolbar;
    private JComboBox artistExcludeFilterCombo;
    private JButton excludeSaveAsButton;
    private JButton excludeNewButton;
    private JButton excludeEditButton;
    private ArtistAlbumTitleTable excludeFilterList;
    private ArtistAlbumTitleTable artistFilterList;
    private JButton artistSaveAsButton;
    private JComboBox artistFilterCombo;
    private JPanel excludeFilterSection;
    private JPanel propertiesFilterSection;
    private JCheckBox usePropertiesFilterCheckBox;
    private JCheckBox useExcludeFilterCheckBox;
    private JCheckBox useArtistFilterCheckBox;
    private JButton propertiesSaveAsButton;
    private JButton propertiesEditButton;
    private JButton propertiesNewButton;
    private JComboBox propertiesFilterCombo;
    private PropertyAttributesTable propertiesTable;
    /**
     * Shared by the include and exclude editors. It is reassigned each time an editor opens and
     * read right after setVisible returns.
     */
    private EditArtistAlbumTitleFilterDialog artistAlbumTitleFilterDialog = null;
    private EditPropertiesFilterDialog propertiesFilterDialog = null;

    /**
     * Shows this dialog in an empty frame.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        // DebugLog must be initialised before the dialog is built, because readLastSettings and
        // saveSettings log through it.
        DebugLog.init(new File("C:\\DA1D\\log.txt"));
        // Both the callback and injuk are null here, so this launcher only exercises the layout,
        // not storage or playlist creation.
        CreatePlaylistDialog inst = new CreatePlaylistDialog(frame, null, null);
        inst.setVisible(true);
        inst.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * The order matters. The GUI must exist before the combos are filled. The on*Changed calls
     * then load each table from its selected entry. readLastSettings runs last so that stored
     * choices override the defaults. If the PropertyDatabase cannot be created, propertyDatabase
     * stays null and the failure goes to the callback.
     */
    public CreatePlaylistDialog(JFrame frame, InjukMainWindow callback, Injuk injuk) {
        super(frame);
        this.callback = callback;
        this.injuk = injuk;
        try {
            propertyDatabase = new PropertyDatabase(injuk);
        } catch (Exception e) {
            this.callback.showError(e);
        }
        initGUI();
        loadArtistFilterItems();
        loadExcludeFilterItems();
        loadPropertiesFilterItems();
        this.onArtistFilterChanged();
        this.onExcludeFilterChanged();
        this.onPropertiesFilterChanged();
        readLastSettings();
        // Closing through the window frame saves the same settings as the cancel button, so either
        // way out keeps the last choices.
        this.addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent arg0) {
                saveSettings();
                super.windowClosing(arg0);
            }
        });
    }
    
	private JPanel createArtistFilterPanel() {
		JPanel result = new JPanel();
		int[] widths = {500};
		// The three height entries match the three components added below, in order: the name
		// combo, the button row and the filter table.
		int[] heights = {20, 23, 9999};
		result.setLayout(new CellGridLayout(widths, heights, 0, 0));
		result.setPreferredSize(new java.awt.Dimension(9999, 9999));
		{
			ComboBoxModel artistFilterComboModel = 
				new DefaultComboBoxModel(
						new String[] { "AAT-Filter1" });
			artistFilterCombo = new JComboBox();
			artistFilterCombo.setModel(artistFilterComboModel);
			artistFilterCombo.setPreferredSize(new java.awt.Dimension(400, 9999));
			result.add(artistFilterCombo);
			// The listener does not look at the event type, and a JComboBox selection change fires
			// both a deselect and a select event. A single change therefore runs
			// onArtistFilterChanged twice, and both runs read the new selection.
			artistFilterCombo.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					onArtistFilterChanged();
				}
			});
		}
		{
			// Button row wiring: edit, new, save as and delete map to editArtistFilter,
			// newArtistFilter, saveAsArtistFilter and deleteSelectedArtistFilter.
			artistFilterButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JButton button;
			button = new JButton("edit");
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					editArtistFilter();
				}
			});
			button.setMargin(buttonMargin);
			button.setPreferredSize(new java.awt.Dimension(70, 15));
			artistFilterButtonPanel.add(button);
			button = new JButton("new");
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					newArtistFilter();
				}
			});
			button.setMargin(buttonMargin);
			button.setPreferredSize(new java.awt.Dimension(70, 15));
			artistFilterButtonPanel.add(button);
			artistSaveAsButton = new JButton("save as...");
			artistSaveAsButton.setMargin(buttonMargin);
			artistSaveAsButton.setPreferredSize(new java.awt.Dimension(70, 15));
			artistSaveAsButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					saveAsArtistFilter();
				}
			});
			artistFilterButtonPanel.add(artistSaveAsButton);
			button = new JButton("delete...");
			button.setMargin(buttonMargin);
			button.setPreferredSize(new java.awt.Dimension(70, 15));
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					deleteSelectedArtistFilter();
				}
			});
			artistFilterButtonPanel.add(button);
			artistFilterButtonPanel.setPreferredSize(new Dimension(9999, 9999));
			result.add(artistFilterButtonPanel);
		}
		{
			// The table starts empty and is filled by onArtistFilterChanged whenever the combo
			// selection changes; run() reads its items to build the include filter.
			artistFilterList = new ArtistAlbumTitleTable(callback);
			artistFilterList.setPreferredSize(new java.awt.Dimension(9999, 9999));
			artistFilterList.setOpaque(true);
			artistFilterList.setBackground(Color.GREEN);
			result.add(artistFilterList);
		}
		return result;
	}
	
	private JPanel createPropertiesFilterPanel() {
		JPanel result;
		
		int[] widths = {800};
		int[] heights = {20, 23, 9999};
		// Same three-row shape as the artist panel (combo, buttons, table), but with a wider
		// column and a 10 gap passed to the layout.
		result = new JPanel(new CellGridLayout(widths, heights, 10, 0));
		result.setPreferredSize(new java.awt.Dimension(9999, 9999));
		{
			propertiesFilterCombo = new JComboBox();
			ComboBoxModel propertiesFilterComboModel = 
				new DefaultComboBoxModel(
						new String[] { "Properties Filter" });
			propertiesFilterCombo.setModel(propertiesFilterComboModel);
			propertiesFilterCombo.setPreferredSize(new java.awt.Dimension(200, 9999));
			result.add(propertiesFilterCombo);
			propertiesFilterCombo.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					onPropertiesFilterChanged();
				}
			});
		}
		{
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel.setPreferredSize(new Dimension(9999, 9999));
			propertiesEditButton = new JButton("edit");
			propertiesEditButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					editPropertiesFilter();
				}
			});
			propertiesEditButton.setMargin(buttonMargin);
			propertiesEditButton.setPreferredSize(new java.awt.Dimension(70, 15));
			panel.add(propertiesEditButton);
			propertiesNewButton = new JButton("new");
			propertiesNewButton.setMargin(buttonMargin);
			propertiesNewButton.setPreferredSize(new java.awt.Dimension(70, 15));
			panel.add(propertiesNewButton);
			propertiesNewButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					newPropertiesFilter();
				}
			});
			propertiesSaveAsButton = new JButton("save as...");
			propertiesSaveAsButton.setMargin(buttonMargin);
			propertiesSaveAsButton.setPreferredSize(new java.awt.Dimension(70, 15));
			propertiesSaveAsButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					saveAsPropertiesFilter();
				}
			});
			panel.add(propertiesSaveAsButton);
			JButton button = new JButton("delete...");
			button.setMargin(buttonMargin);
			button.setPreferredSize(new java.awt.Dimension(70, 15));
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					deletePropertiesFilter();
				}
			});
			panel.add(button);
			panel.setPreferredSize(new Dimension(9999, 9999));
			result.add(panel);
		}
		{
			// The table holds the PropertyFilters that run() passes to PlayList.createPlayList
			// when the properties toggle is checked.
			propertiesTable = new PropertyAttributesTable(callback, injuk, true);
			propertiesTable.setPreferredSize(new Dimension(9999, 9999));
			result.add(propertiesTable);
		}			
		
		return result;
	}

	private JPanel createArtistFilterOptions() {
		// A 15-high row for the section label and a 20-high row for its toggle, in one 180-wide
		// column; the exclude and properties option panels use the same shape.
		int[] widths = {180};
		int[] heights = {15, 20};
		artistFilterToggles = new JPanel(new CellGridLayout(widths, heights, 5, 2));
		artistFilterToggles.setPreferredSize(new Dimension(9999, 9999));
		artistFilterToggles.add(new JLabel("artist-album-title filter"));
		useArtistFilterCheckBox = new JCheckBox("use this filter");
		// A ChangeListener on a check box also fires on rollover and press, not only on selection.
		// updateArtistFilterVisibility therefore has to give the same result each time it runs for
		// an unchanged state, which it does by reading isSelected.
		useArtistFilterCheckBox.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				updateArtistFilterVisibility();
			}
		});
		artistFilterToggles.add(useArtistFilterCheckBox);
		return artistFilterToggles;
	}
	
	private JPanel createPropertiesFilterOptions() {
		int[] widths = {180};
		int[] heights = {15, 20};
		propertiesFilterToggles = new JPanel(new CellGridLayout(widths, heights, 5, 2));
		propertiesFilterToggles.setPreferredSize(new Dimension(9999, 9999));
		propertiesFilterToggles.add(new JLabel("properties filter"));
		usePropertiesFilterCheckBox = new JCheckBox("use this filter");
		// Toggling only shows or hides propertiesFilterSection; the table keeps its contents, and
		// run() reads the checkbox to decide whether the filter applies.
		usePropertiesFilterCheckBox.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				updatePropertiesFilterVisibility();
			}
		});
		propertiesFilterToggles.add(usePropertiesFilterCheckBox);
		return propertiesFilterToggles;
	}

	/**
	 * Mirrors createArtistFilterPanel because exclude filters use the same ArtistAlbumTitleFilter
	 * type and the same named store. The only differences are the combo, the button handlers and
	 * the table field.
	 */
	private JPanel createExcludeFilterPanel() {
		JPanel result = new JPanel();
		int[] widths = {500};
		int[] heights = {20, 23, 9999};
		result.setLayout(new CellGridLayout(widths, heights, 0, 0));
		result.setPreferredSize(new java.awt.Dimension(9999, 9999));
		{
			ComboBoxModel artistExcludeFilterComboModel = 
				new DefaultComboBoxModel(
						new String[] { "AAT-X-Filter1" });
			artistExcludeFilterCombo = new JComboBox();
			artistExcludeFilterCombo.setModel(artistExcludeFilterComboModel);
			artistExcludeFilterCombo.setPreferredSize(new java.awt.Dimension(400, 9999));
			result.add(artistExcludeFilterCombo);
			// Like the include combo, this fires for both the deselect and the select event of
			// each change. onExcludeFilterChanged is where the equal-name check for this side
			// runs.
			artistExcludeFilterCombo.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					onExcludeFilterChanged();
				}
			});
		}
		{
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			excludeEditButton = new JButton("edit");
			excludeEditButton.setMargin(buttonMargin);
			excludeEditButton.setPreferredSize(new java.awt.Dimension(70, 15));
			panel.add(excludeEditButton);
			excludeEditButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					editArtistExcludeFilter();
				}
			});
			excludeNewButton = new JButton("new");
			excludeNewButton.setMargin(buttonMargin);
			excludeNewButton.setPreferredSize(new java.awt.Dimension(70, 15));
			panel.add(excludeNewButton);
			excludeNewButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					newArtistExcludeFilter();
				}
			});
			excludeSaveAsButton = new JButton("save as...");
			excludeSaveAsButton.setMargin(buttonMargin);
			excludeSaveAsButton.setPreferredSize(new java.awt.Dimension(70, 15));
			excludeSaveAsButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					saveAsExcludeFilter();
				}
			});
			panel.add(excludeSaveAsButton);
			JButton button = new JButton("delete...");
			button.setMargin(buttonMargin);
			button.setPreferredSize(new java.awt.Dimension(70, 15));
			button.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					deleteSelectedExcludeFilter();
				}
			});
			panel.add(button);
			artistFilterButtonPanel.setPreferredSize(new Dimension(9999, 9999));
			result.add(panel);
		}
		{
			// run() builds an exclude filter from this table's items only when the exclude toggle
			// is checked and the table is not empty.
			excludeFilterList = new ArtistAlbumTitleTable(callback);
			excludeFilterList.setPreferredSize(new java.awt.Dimension(9999, 9999));
			result.add(excludeFilterList);
		}
		return result;
	}
	
	private JPanel createExcludeFilterOptions() {
		int[] widths = {180};
		int[] heights = {15, 20};
		excludeFilterToggles = new JPanel(new CellGridLayout(widths, heights, 5, 2));
		excludeFilterToggles.setPreferredSize(new Dimension(9999, 9999));
		excludeFilterToggles.add(new JLabel("artist-album-title exclude filter"));
		useExcludeFilterCheckBox = new JCheckBox("use this filter");
		// Besides showing or hiding the section, the listener may clear the exclude selection when
		// turning the toggle on makes it name the same filter as the include side.
		useExcludeFilterCheckBox.addChangeListener(new ChangeListener() {
		
			@Override
			public void stateChanged(ChangeEvent e) {
				updateExcludeFilterVisibility();
			}
		});
		excludeFilterToggles.add(useExcludeFilterCheckBox);
		return excludeFilterToggles;
	}

	/**
	 * Builds the each-song-once checkbox (BorderLayout north) above a flow row with the per-artist
	 * cap label, number field and unlimited checkbox (south).
	 */
	private JPanel createEachSongOnceOptions() {
		jPanelEachSongOnlyOnce = new JPanel();
		BorderLayout jPanelEachSongOnlyOnceLayout = new BorderLayout();
		jPanelEachSongOnlyOnce.setLayout(jPanelEachSongOnlyOnceLayout);
		jPanelEachSongOnlyOnce.setSize(200, 200);
		jPanelEachSongOnlyOnce.setBounds(210, 80, 479, 66);
			eachSongOnlyOnceOption = new JCheckBox();
			jPanelEachSongOnlyOnce.add(eachSongOnlyOnceOption, BorderLayout.NORTH);
			eachSongOnlyOnceOption.setText("each song only once (e.g. the same song on two different albums only once)");
			// Checked by default; readLastSettings overrides this with any stored value.
			eachSongOnlyOnceOption.setSelected(true);
				jPanelMaxSongs = new JPanel();
				FlowLayout jPanelMaxSongsLayout = new FlowLayout();
				jPanelMaxSongsLayout.setAlignment(FlowLayout.LEFT);
				jPanelMaxSongs.setLayout(jPanelMaxSongsLayout);
				jPanelEachSongOnlyOnce.add(jPanelMaxSongs, BorderLayout.SOUTH);
				jPanelMaxSongs.setPreferredSize(new java.awt.Dimension(443, 40));
				{
					maxSongsLabel = new JLabel();
					jPanelMaxSongs.add(maxSongsLabel);
					maxSongsLabel.setText("maximum number of songs per artist:");
					maxSongsLabel.setBounds(224, 106, 220, 30);
				}
				{
					maxSongsField = new JTextField();
					jPanelMaxSongs.add(maxSongsField);
					// Default cap of 2 songs per artist. run() parses this text with
					// Integer.parseInt unless unlimited is checked.
					maxSongsField.setText("2");
					maxSongsField.setBounds(448, 112, 48, 19);
					maxSongsField.setHorizontalAlignment(SwingConstants.TRAILING);
					maxSongsField.setPreferredSize(new java.awt.Dimension(53, 19));
				}
				{
					unlimitedCheckBox = new JCheckBox();
					jPanelMaxSongs.add(unlimitedCheckBox);
					unlimitedCheckBox.setText("unlimited");
					unlimitedCheckBox.setBounds(511, 107, 127, 30);
					// Keeps maxSongsField disabled while unlimited is checked. run() then ignores
					// the field and passes -1 as the cap.
					unlimitedCheckBox.addChangeListener(new ChangeListener() {
						
						@Override
						public void stateChanged(ChangeEvent e) {
							updateMaxSongsEnabled();
						}
					});
				}
		return jPanelEachSongOnlyOnce;
	}

	/**
	 * Holds only the static "number of songs" caption shown next to the each-song-once options.
	 */
	private JPanel createNumberOfSongsPanel() {
		jPanelNumberOfSongs = new JPanel();
		BorderLayout jPanelNumberOfSongsLayout = new BorderLayout();
		jPanelNumberOfSongs.setLayout(jPanelNumberOfSongsLayout);
		jPanelNumberOfSongs.setSize(200, 26);
		jPanelNumberOfSongs.setBounds(5, 80, 129, 22);
			numberOfSongsLabel = new JLabel();
			jPanelNumberOfSongs.add(numberOfSongsLabel, BorderLayout.CENTER);
			numberOfSongsLabel.setText("number of songs");
			numberOfSongsLabel.setBounds(21, 91, 123, 16);
		return jPanelNumberOfSongs;
	}

	private JPanel createReplaceAppendPanel() {
		jPanelReplaceAppend = new JPanel();
		BorderLayout jPanelReplaceAppendLayout = new BorderLayout();
		jPanelReplaceAppend.setLayout(jPanelReplaceAppendLayout);
		jPanelReplaceAppend.setBounds(210, 10, 500, 47);
		jPanelReplaceAppend.setPreferredSize(new java.awt.Dimension(397, 47));
		jPanelReplaceAppend.setSize(500, 47);
			replacePlaylistRadio = new JRadioButton();
			jPanelReplaceAppend.add(replacePlaylistRadio, BorderLayout.NORTH);
			replacePlaylistRadio.setText("replace playlist");
			appendPlaylistRadio = new JRadioButton();
			jPanelReplaceAppend.add(appendPlaylistRadio, BorderLayout.SOUTH);
			appendPlaylistRadio.setText("append playlist");
			// The group makes the two radios mutually exclusive. Neither is selected until
			// readLastSettings picks one, with replace as the fallback.
			ButtonGroup g = new ButtonGroup();
			g.add(replacePlaylistRadio);
			g.add(appendPlaylistRadio);
		return jPanelReplaceAppend;
	}

	/**
	 * Holds only the static "append or replace" caption shown next to the radio panel.
	 */
	private JPanel createAppendReplaceLabelPanel() {
		jPanelAppendReplace = new JPanel();
		BorderLayout jPanelAppendReplaceLayout = new BorderLayout();
		jPanelAppendReplace.setLayout(jPanelAppendReplaceLayout);
		jPanelAppendReplace.setPreferredSize(new java.awt.Dimension(193, 18));
		jPanelAppendReplace.setSize(200, 18);
		jPanelAppendReplace.setBounds(5, 10, 193, 18);
			appendOrReplaceLabel = new JLabel();
			jPanelAppendReplace.add(appendOrReplaceLabel, BorderLayout.CENTER);
			appendOrReplaceLabel.setText("append or replace");
			appendOrReplaceLabel.setBounds(18, 36, 123, 16);
		return jPanelAppendReplace;
	}

    /**
     * Builds the toolbar (north), the option grid (center) and the hidden progress bar (south).
     * Any exception while building is logged and construction continues.
     */
    private void initGUI() {
        {
            setTitle("Create playlist");
            setLocation(20, 0);
            setResizable(false);
        }
        // One local reused for the cancel button; create playlist has its own field because run()
        // disables and re-enables it.
        JButton button = null;
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            {
                globalToolbar = new JToolBar();
                globalToolbar.setFloatable(false);
                getContentPane().add(
                        globalToolbar,
                        BorderLayout.NORTH);
                {
                    createPlaylistButton = new JButton();
                    globalToolbar.add(createPlaylistButton);
                    createPlaylistButton.setText("create playlist");
                    createPlaylistButton
                            .addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    createPlaylist();
                                }
                            });
                }
                {
                    button = new JButton();
                    globalToolbar.add(button);
                    button.setText("cancel");
                    button.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            cancel();
                        }
                    });
                }
            }
            JPanel content = new JPanel();
    		int[] widths = {200, 500};
    		int[] heights = {50, 60, 160, 160, 160};
    		// widths has two entries and heights five, and the ten panels added below come in
    		// pairs. Each pair is a caption or toggle panel followed by the panel it belongs to,
    		// so the add order decides placement.
    		CellGridLayout layout = new CellGridLayout(widths, heights, 10, 10);
            content.setLayout(layout);
            getContentPane().add(content, BorderLayout.CENTER);
            {
            	{
            		// First row pair: the append/replace caption and the radio buttons. The next
            		// pairs are the number-of-songs options, then the include, exclude and
            		// properties filters.
            		content.add(createAppendReplaceLabelPanel());
            	}
            	{
            		content.add(createReplaceAppendPanel());
            	}
            	
            	{
            		content.add(createNumberOfSongsPanel());
            	}
            	{
            		content.add(createEachSongOnceOptions());
            	}

            	{
                	content.add(createArtistFilterOptions());
            	}
            	{
                	// The section panel is kept in a field so that its use-this-filter toggle can
                	// hide or show it.
                	artistFilterSection = createArtistFilterPanel();
    	            content.add(artistFilterSection);
            	}
            	
            	{
                	content.add(createExcludeFilterOptions());
            	}
            	{
                	excludeFilterSection = createExcludeFilterPanel();
                    content.add(excludeFilterSection);
            	}
            	
            	{
                	content.add(createPropertiesFilterOptions());
                }
            	{
                	propertiesFilterSection = createPropertiesFilterPanel();
                    content.add(propertiesFilterSection);
            	}
            	
            }
            {
            	// An indeterminate, hidden bar that run() shows while it works and hides again on
            	// every exit path.
            	progressBar = new JProgressBar();
            	progressBar.setStringPainted(true);
            	progressBar.setString("Creating playlist...");
            	progressBar.setIndeterminate(true);
            	progressBar.setVisible(false);
            	getContentPane().add(progressBar, BorderLayout.SOUTH);
            }
            this.setSize(750, 710);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        // Uses the 750x710 size just set as the floor, so the dialog cannot be made smaller than
        // its built layout.
        this.setMinimumSize(this.getSize());

        // All four toggles start unchecked at this point. These calls hide the three filter
        // sections and enable the cap field before readLastSettings applies stored state.
        updateMaxSongsEnabled();
        updateExcludeFilterVisibility();
        updateArtistFilterVisibility();
        updatePropertiesFilterVisibility();
    }
    
    /**
     * Writes the properties table under the name currently selected in the combo. Only
     * editPropertiesFilter calls it, and only when a named entry (not the blank one) is selected.
     */
    private void savePropertiesFilter() {
    	try {
			PropertyFilters.saveFilter(injuk, (String)propertiesFilterCombo.getSelectedItem(), propertiesTable.getProperties());
		} catch (Exception e) {
			callback.showError(new Exception("Could not save properties filer", e));
		}
    }
    
    
    /**
     * Reads isCancelled right after setVisible returns, so the editor dialog has to block until it
     * closes. On confirm the table takes the edited filter.
     */
    private void editPropertiesFilter() {
    	propertiesFilterDialog = null;
    	propertiesFilterDialog = new EditPropertiesFilterDialog(callback, injuk, propertiesTable.getProperties());
    	propertiesFilterDialog.setVisible(true);
    	if (propertiesFilterDialog.isCancelled() == false) {
    		propertiesTable.setProperties(propertiesFilterDialog.getFilter());
    		// Index 0 is the blank entry added by loadPropertiesFilterItems. An edit with a named
    		// filter selected is saved back under that name at once, while an edit of the blank
    		// entry stays only in the table until save as.
    		if (propertiesFilterCombo.getSelectedIndex() != 0) {
    			savePropertiesFilter();
    		}
    	}
    }

    /**
     * Saves the include table, as produced by its createPlaylist, under the include combo's
     * selected name. Failures are reported to the callback and nothing else changes.
     */
    private void saveArtistFilter() {
    	try {
			ArtistAlbumTitleFilter.saveFilter(injuk, (String)artistFilterCombo.getSelectedItem(), artistFilterList.createPlaylist(injuk));
		} catch (Exception e) {
			callback.showError(new Exception("Could not save artist-album-title filer", e));
			return;
		}
    }

    /**
     * Same as saveArtistFilter but for the exclude table and combo. Both write into the one
     * ArtistAlbumTitleFilter store.
     */
    private void saveArtistExcludeFilter() {
    	try {
			ArtistAlbumTitleFilter.saveFilter(injuk, (String)artistExcludeFilterCombo.getSelectedItem(), excludeFilterList.createPlaylist(injuk));
		} catch (Exception e) {
			callback.showError(new Exception("Could not save artist-album-title exclude filer", e));
			return;
		}
    }
    
    /**
     * Opens the shared editor seeded with the exclude table's items. On confirm the table is
     * replaced, and the result is saved back when a named entry (index above 0) is selected.
     */
    private void editArtistExcludeFilter() {
    	artistAlbumTitleFilterDialog = null;
    	artistAlbumTitleFilterDialog = new EditArtistAlbumTitleFilterDialog(callback, callback, injuk, this.excludeFilterList.getItems());
    	artistAlbumTitleFilterDialog.setVisible(true);
    	if (artistAlbumTitleFilterDialog.isCancelled() == false) {
    		excludeFilterList.setItems(artistAlbumTitleFilterDialog.getItems());
    		if (this.artistExcludeFilterCombo.getSelectedIndex() != 0) {
    			saveArtistExcludeFilter();
    		}
    	}
    }

    /**
     * Opens the shared editor seeded with the include table's items. On confirm the table is
     * replaced, and the result is saved back unless the blank entry at index 0 is selected.
     */
    private void editArtistFilter() {
    	artistAlbumTitleFilterDialog = null;
    	artistAlbumTitleFilterDialog = new EditArtistAlbumTitleFilterDialog(callback, callback, injuk, this.artistFilterList.getItems());
    	artistAlbumTitleFilterDialog.setVisible(true);
    	if (artistAlbumTitleFilterDialog.isCancelled() == false) {
    		artistFilterList.setItems(artistAlbumTitleFilterDialog.getItems());
    		if (this.artistFilterCombo.getSelectedIndex() != 0) {
    			saveArtistFilter();
    		}
    	}
    }
    
    /**
     * Saves the options before hiding. The dialog is only hidden here, so the same instance can be
     * shown again with its state kept.
     */
    private void cancel() {
    	saveSettings();
        this.setVisible(false);
    }

    /**
     * Disabling the button keeps a second click from starting another worker while one runs. Every
     * return path of run() turns it back on.
     */
    private void createPlaylist() {
    	createPlaylistButton.setEnabled(false);
    	Thread t = new Thread(this);
    	t.start();
    }
    
    /**
     * Runs on the worker thread. It reads the options, loads the attribute list, builds up to
     * three filters, creates the playlist, and then hands the result to the event thread. Each
     * failure hides the progress bar (where it was shown), reports to the callback, re-enables the
     * create button and returns.
     */
    public void run() {
    	// -1 is the value passed on when unlimited is checked.
    	int maxNumberOfSongsPerArtist = -1;
    	if (unlimitedCheckBox.isSelected() == false) {
    		try {
        		maxNumberOfSongsPerArtist = Integer.parseInt(this.maxSongsField.getText());
			} catch (Exception e) {
				callback.showError(new Exception("Could not read number value of '" + this.maxSongsField.getText() + "'", e));
		    	createPlaylistButton.setEnabled(true);
				return;
			}
    	}
    	
    	// Shown only after the cap parsed, so a bad number never flashes the bar.
    	this.progressBar.setVisible(true);
    	
    	List attributeDataList = null;
		try {
			// If the constructor left propertyDatabase null, the resulting NullPointerException is
			// caught below like any other failure.
			attributeDataList = propertyDatabase.getAttributes();
		} catch (Exception e) {
	    	this.progressBar.setVisible(false);
			callback.showError(new Exception("Could not get property attributes", e));
	    	createPlaylistButton.setEnabled(true);
			return;
		}
        
    	PropertyFilters propertiesFilter = null;
        if (usePropertiesFilterCheckBox.isSelected()) {
			// A null propertiesFilter, as when the toggle is off, is how run() tells
			// createPlayList not to filter by properties.
			propertiesFilter = this.propertiesTable.getProperties();
        }

		ArtistAlbumTitleFilter artistFilter = null;
        if (useArtistFilterCheckBox.isSelected()) {
			// Built whenever the toggle is checked, even from an empty table; the exclude filter
			// below is skipped when its table is empty.
			artistFilter = new ArtistAlbumTitleFilter(injuk, artistFilterList.getItems());
        }
        
		ArtistAlbumTitleFilter excludeFilter = null;
		if (this.useExcludeFilterCheckBox.isSelected()) {
			// With the toggle checked but no rows, excludeFilter stays null, the same as with the
			// toggle off.
			if (excludeFilterList.getItems().size() > 0) {
				excludeFilter = new ArtistAlbumTitleFilter(injuk, excludeFilterList.getItems());
			}
		}

		PlayList playlist;
		try {
			// The append/replace choice is not applied here; the invokeLater block below reads the
			// radio when it hands over the result.
			playlist = PlayList.createPlayList(injuk, propertiesFilter, artistFilter, excludeFilter, attributeDataList, eachSongOnlyOnceOption.isSelected(), maxNumberOfSongsPerArtist);
		} catch (Exception e) {
	    	this.progressBar.setVisible(false);
	    	callback.showError(new Exception("Could not create playlist", e));
			createPlaylistButton.setEnabled(true);
			return;
		}
        
        // Append hands the new playlist to the callback as an addition; otherwise it replaces the
        // current playlist. The main window's table and this dialog change on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (appendPlaylistRadio.isSelected()) {
                    callback.addAll(playlist);
                } else {
                    callback.setPlaylist(playlist);
                }
                progressBar.setVisible(false);
                createPlaylistButton.setEnabled(true);
                setVisible(false);
            }
        });
    }

	/**
	 * Only shows or hides the section; the table contents and the combo selection are kept.
	 */
	private void updatePropertiesFilterVisibility() {
		this.propertiesFilterSection.setVisible(usePropertiesFilterCheckBox.isSelected());
	}
	
	private void updateExcludeFilterVisibility() {
		this.excludeFilterSection.setVisible(useExcludeFilterCheckBox.isSelected());
		// Clearing the exclude combo to the blank entry fires its listener, so the exclude table
		// reloads from the blank entry.
		if (this.areArtistFiltersEqual()) {
			this.artistExcludeFilterCombo.setSelectedItem("");
		}
	}

	private void updateArtistFilterVisibility() {
		this.artistFilterSection.setVisible(useArtistFilterCheckBox.isSelected());
		// Here the include side is the one cleared when both toggles are on and both combos name
		// the same filter.
		if (this.areArtistFiltersEqual()) {
			this.artistFilterCombo.setSelectedItem("");
		}
	}
	
	
	private void newArtistExcludeFilter() {
		//just show the dialog. At close all properties will be shown and 
		//the user can enter a name and click the button "save as..."
    	artistAlbumTitleFilterDialog = null;
    	// Starts the editor from an empty list, so the new filter does not inherit the current
    	// table's rows.
    	artistAlbumTitleFilterDialog = new EditArtistAlbumTitleFilterDialog(callback, callback, injuk, new ArrayList<>());
    	artistAlbumTitleFilterDialog.setVisible(true);
    	if (artistAlbumTitleFilterDialog.isCancelled() == false) {
    		// The blank entry is selected first. That selection fires the combo listener and
    		// reloads the table, so setting the items afterwards keeps the new rows from being
    		// overwritten. Leaving the blank entry selected also stops edit from auto-saving them
    		// over a named filter.
    		artistExcludeFilterCombo.setSelectedIndex(0);
    		excludeFilterList.setItems(artistAlbumTitleFilterDialog.getItems());
    	}
	}

	private void newArtistFilter() {
		//just show the dialog. At close all properties will be shown and 
		//the user can enter a name and click the button "save as..."
    	artistAlbumTitleFilterDialog = null;
    	// Same flow as newArtistExcludeFilter, applied to the include combo and table.
    	artistAlbumTitleFilterDialog = new EditArtistAlbumTitleFilterDialog(callback, callback, injuk, new ArrayList<>());
    	artistAlbumTitleFilterDialog.setVisible(true);
    	if (artistAlbumTitleFilterDialog.isCancelled() == false) {
    		artistFilterCombo.setSelectedIndex(0);
    		artistFilterList.setItems(artistAlbumTitleFilterDialog.getItems());
    	}
	}
	
	/**
	 * Applies each stored option over the defaults that initGUI set. Each setter fires its
	 * listener, so visibility, the cap field's enabled state and the tables update as values
	 * arrive. The use toggles are set before the filter names so that the equal-name check sees
	 * the final toggle state.
	 */
	private void readLastSettings() {
		UserPreferences prefs = new UserPreferences();
		Boolean b = prefs.getCreatePlaylistBoolean(CreatePlaylistDialogPreference.USE_PROPERTIES_FILTER);
		DebugLog.logDebugNamed("<DB>CreatePlaylistDialog.java", "readLastSettings", "Use properties filter:" + b);
		// A null value means the option was never stored, and the control keeps its default.
		if (b != null) {
			this.usePropertiesFilterCheckBox.setSelected(b);
		}
		b = prefs.getCreatePlaylistBoolean(CreatePlaylistDialogPreference.USE_ARTIST_ALBUM_TITLE_FILTER);
		if (b != null) {
			this.useArtistFilterCheckBox.setSelected(b);
		}
		b = prefs.getCreatePlaylistBoolean(CreatePlaylistDialogPreference.USE_ARTIST_ALBUM_TITLE_EXCLUDE_FILTER);
		if (b != null) {
			this.useExcludeFilterCheckBox.setSelected(b);
		}
		b = prefs.getCreatePlaylistBoolean(CreatePlaylistDialogPreference.EACH_SONG_ONLY_ONCE);
		if (b != null) {
			this.eachSongOnlyOnceOption.setSelected(b);
		}
		b = prefs.getCreatePlaylistBoolean(CreatePlaylistDialogPreference.UNLIMITED_NUMBER_OF_SONGS_PER_ARTIST);
		if (b != null) {
			this.unlimitedCheckBox.setSelected(b);
		}
		String s = prefs.getCreatePlaylistString(CreatePlaylistDialogPreference.ARTIST_ALBUM_TITLE_FILTER_NAME);
		if (s != null) {
			// A JComboBox that is not editable ignores setSelectedItem for a value it does not
			// list. A stored name that has since been deleted therefore leaves the blank entry
			// selected.
			this.artistFilterCombo.setSelectedItem(s);
		}
		s = prefs.getCreatePlaylistString(CreatePlaylistDialogPreference.ARTIST_ALBUM_TITLE_EXCLUDE_FILTER_NAME);
		if (s != null) {
			// Example: if both stored names are "rock" and both toggles are on, the include combo
			// is set first without a clash. Here the exclude listener then finds equal names,
			// resets the exclude side to blank and shows the warning.
			this.artistExcludeFilterCombo.setSelectedItem(s);
		}
		s = prefs.getCreatePlaylistString(CreatePlaylistDialogPreference.PROPERTIES_FILTER_NAME);
		if (s != null) {
			this.propertiesFilterCombo.setSelectedItem(s);
		}
		s = prefs.getCreatePlaylistString(CreatePlaylistDialogPreference.MAXIMUM_NUMBER_OF_SONGS_PER_ARTIST);
		if (s != null) {
			this.maxSongsField.setText(s);
		}
		b = prefs.getCreatePlaylistBoolean(CreatePlaylistDialogPreference.REPLACE_PLAYLIST);
		if (b != null) {
			this.replacePlaylistRadio.setSelected(b);
		} else {
			// With nothing stored, replace is the default.
			this.replacePlaylistRadio.setSelected(true);
		}
		// Sets append to the complement so that exactly one radio ends up selected, whichever
		// branch ran above.
		this.appendPlaylistRadio.setSelected(!this.replacePlaylistRadio.isSelected());
		
	}

	/**
	 * Writes every option that readLastSettings reads. The filter names are written as the combo's
	 * selected item, which is the empty string when the blank entry is chosen.
	 */
	private void saveSettings() {
		UserPreferences prefs = new UserPreferences();
		prefs.setCreatePlaylistString(CreatePlaylistDialogPreference.ARTIST_ALBUM_TITLE_FILTER_NAME, (String)this.artistFilterCombo.getSelectedItem());
		prefs.setCreatePlaylistString(CreatePlaylistDialogPreference.ARTIST_ALBUM_TITLE_EXCLUDE_FILTER_NAME, (String)this.artistExcludeFilterCombo.getSelectedItem());
		prefs.setCreatePlaylistBoolean(CreatePlaylistDialogPreference.EACH_SONG_ONLY_ONCE, this.eachSongOnlyOnceOption.isSelected());
		prefs.setCreatePlaylistString(CreatePlaylistDialogPreference.MAXIMUM_NUMBER_OF_SONGS_PER_ARTIST, this.maxSongsField.getText());
		prefs.setCreatePlaylistString(CreatePlaylistDialogPreference.PROPERTIES_FILTER_NAME, (String)this.propertiesFilterCombo.getSelectedItem());
		prefs.setCreatePlaylistBoolean(CreatePlaylistDialogPreference.UNLIMITED_NUMBER_OF_SONGS_PER_ARTIST, this.unlimitedCheckBox.isSelected());
		prefs.setCreatePlaylistBoolean(CreatePlaylistDialogPreference.USE_ARTIST_ALBUM_TITLE_FILTER, this.useArtistFilterCheckBox.isSelected());
		prefs.setCreatePlaylistBoolean(CreatePlaylistDialogPreference.USE_ARTIST_ALBUM_TITLE_EXCLUDE_FILTER, this.useExcludeFilterCheckBox.isSelected());
		prefs.setCreatePlaylistBoolean(CreatePlaylistDialogPreference.USE_PROPERTIES_FILTER, this.usePropertiesFilterCheckBox.isSelected());
		DebugLog.logDebugNamed("<DB>CreatePlaylistDialog.java", "saveSettings", "usePropertiesFilterCheckBox.isSelected=" + this.usePropertiesFilterCheckBox.isSelected());
		prefs.setCreatePlaylistBoolean(CreatePlaylistDialogPreference.REPLACE_PLAYLIST, this.replacePlaylistRadio.isSelected());
	}
	
	/**
	 * Refills the include combo from storage. On a read failure it reports the error and leaves
	 * the combo as it was.
	 */
	private void loadArtistFilterItems() {
		List<String> items = null;
		try {
			items = ArtistAlbumTitleFilter.loadFilterNames(injuk);
		} catch (Exception e) {
			callback.showError(new Exception("Could not save filer", e));
			return;
		}
		
		this.artistFilterCombo.removeAllItems();
		// The blank first entry means "no named filter". The index-0 checks in the edit methods
		// and the setSelectedIndex(0) calls in the new methods rely on it. Adding it to the
		// emptied model also makes it the selection, which fires the item listener.
		this.artistFilterCombo.addItem("");
		for (String curItem : items) {
			this.artistFilterCombo.addItem(curItem);
		}
	}
    
	private void loadExcludeFilterItems() {
		List<String> items = null;
		try {
			// Reads the same name list as the include combo, because include and exclude filters
			// share one store.
			items = ArtistAlbumTitleFilter.loadFilterNames(injuk);
		} catch (Exception e) {
			callback.showError(new Exception("Could not read filer items", e));
			return;
		}
		
		this.artistExcludeFilterCombo.removeAllItems();
		this.artistExcludeFilterCombo.addItem("");
		for (String curItem : items) {
			this.artistExcludeFilterCombo.addItem(curItem);
		}
	}
	
	/**
	 * Same refill pattern for the properties combo, with the blank entry first, read from the
	 * PropertyFilters store.
	 */
	private void loadPropertiesFilterItems() {
		List<String> items = null;
		try {
			items  = PropertyFilters.loadFilterNames(injuk);
		} catch (Exception e) {
			callback.showError(new Exception("Could not read property filter items", e));
			return;
		}
		
		this.propertiesFilterCombo.removeAllItems();
		this.propertiesFilterCombo.addItem("");
		for (String curItem : items) {
			this.propertiesFilterCombo.addItem(curItem);
		}
	}

	/**
	 * True only when both toggles are checked and both combos hold the same non-null, non-empty
	 * name. The comparison is case-sensitive: "Rock" vs "Rock" gives true, "Rock" vs "rock" gives
	 * false, and "" vs "" gives false because blank never counts as a clash.
	 */
	private boolean areArtistFiltersEqual() {
		if (useArtistFilterCheckBox.isSelected() == false) {
			return false;
		}
		if (useExcludeFilterCheckBox.isSelected() == false) {
			return false;
		}
		Object artistName = artistFilterCombo.getSelectedItem();
		Object excludeArtistName = artistExcludeFilterCombo.getSelectedItem();
		if (excludeArtistName == null) {
			return false;
		}
		if (artistName == null) {
			return false;
		}
		String artistNameString = (String)artistName;
		String excludeArtistNameString = (String)excludeArtistName;
		if (artistNameString.length() == 0) {
			return false;
		}
		if (excludeArtistNameString.length() == 0) {
			return false;
		}
		
		return artistNameString.equals(excludeArtistNameString);
	}
	
	private void onArtistFilterChanged() {
		// Item events can arrive before the include table is created, and they are ignored until
		// it exists.
		if (this.artistFilterList == null) {
			return;
		}
		// Resolves a clash by clearing this side, which fires the listener again. That second run
		// finds no clash and loads the blank entry into the table. The return keeps this run from
		// also loading the clashing filter.
		if (areArtistFiltersEqual()) {
			this.artistFilterCombo.setSelectedItem("");
			JOptionPane.showMessageDialog(this, "The artist-album-title filter and the artist-album-title-exlude filter may not be equal!");
			return;
		}
		
		Object selectedItem = this.artistFilterCombo.getSelectedItem();
		if (selectedItem == null) {
			return;
		}
		ArtistAlbumTitleFilter artistFilter = null;
		try {
			// The name is loaded even when it is the blank entry, so what the table shows for
			// blank depends on how loadFilter treats an empty name.
			artistFilter = ArtistAlbumTitleFilter.loadFilter(injuk, (String)selectedItem);
		} catch (Exception e) {
			callback.showError(new Exception("Could not read filter", e));
			return;
		}
		// Replaces the include table's contents with the loaded filter; unsaved edits in the table
		// are lost.
		this.artistFilterList.loadPlaylist(artistFilter);
	}

	private void onPropertiesFilterChanged() {
		// Item events can arrive before the properties combo field is assigned, and they return
		// here.
		if (this.propertiesFilterCombo == null) {
			return;
		}
		Object selectedItem = this.propertiesFilterCombo.getSelectedItem();
		if (selectedItem == null) {
			return;
		}
		if (selectedItem == null) {
			return;
		}
		PropertyFilters propertiesFilter = null;
		try {
			propertiesFilter = PropertyFilters.loadFilter(injuk, (String)selectedItem);
		} catch (Exception e) {
			callback.showError(new Exception("Could not read filter", e));
			return;
		}
		// Replaces the properties table with the stored filter; unsaved edits in it are lost.
		this.propertiesTable.setProperties(propertiesFilter);
	}

	private void onExcludeFilterChanged() {
		// Same clash handling as onArtistFilterChanged, except that the exclude side is the one
		// cleared.
		if (areArtistFiltersEqual()) {
			this.artistExcludeFilterCombo.setSelectedItem("");
			JOptionPane.showMessageDialog(this, "The artist-album-title filter and the artist-album-title-exlude filter may not be equal!");
			return;
		}

		if (this.artistExcludeFilterCombo == null) {
			return;
		}
		Object selectedItem = this.artistExcludeFilterCombo.getSelectedItem();
		if (selectedItem == null) {
			return;
		}
		ArtistAlbumTitleFilter artistAlbumTitleFilter = null;
		try {
			artistAlbumTitleFilter = ArtistAlbumTitleFilter.loadFilter(injuk, (String)selectedItem);
		} catch (Exception e) {
			callback.showError(new Exception("Could not read filter", e));
			return;
		}
		// Replaces the exclude table's contents with the loaded filter.
		this.excludeFilterList.loadPlaylist(artistAlbumTitleFilter);
	}
	
	private void newPropertiesFilter() {
		//just show the dialog. At close all properties will be shown and 
		//the user can enter a name and click the button "save as..."
    	propertiesFilterDialog = null;
    	// A null filter asks the properties editor to start from nothing, unlike
    	// editPropertiesFilter, which passes the table's current properties.
    	propertiesFilterDialog = new EditPropertiesFilterDialog(callback, injuk, null);
    	propertiesFilterDialog.setVisible(true);
    	if (propertiesFilterDialog.isCancelled() == false) {
    		// As with the artist filters, selecting the blank entry first makes the listener's
    		// reload happen before the new properties are set, and it keeps edit from saving them
    		// over a named filter.
    		this.propertiesFilterCombo.setSelectedIndex(0);
    		this.propertiesTable.setProperties(propertiesFilterDialog.getFilter());
    	}
	}

	private void updateMaxSongsEnabled() {
		// Field and checkbox are kept opposite: checking unlimited disables the cap field.
		this.maxSongsField.setEnabled(!unlimitedCheckBox.isSelected());
	}
	
	/**
	 * Asks for a name (suggesting initialName), saves the given items under it as an
	 * artist-album-title filter, and adds the name to both the include and exclude combos. Returns
	 * the saved name, or null if reading names, the dialog or the save fails or is cancelled, and
	 * in that case nothing is added.
	 */
	private String showSaveArtistFilterDialog(List items, String initialName) {
		List<String> availableNames = null;
		try {
			availableNames = ArtistAlbumTitleFilter.loadFilterNames(injuk);
		} catch (Exception e) {
			callback.showError(new Exception("Could not read artist-album-title filer items", e));
			return null;
		}
		SelectNameDialog dialog = new SelectNameDialog(this, availableNames, initialName, "Save artist album title filter as...", NameDialogMode.SAVEAS, true);
		dialog.setVisible(true);
		if (dialog.getResult() == null) {
			return null;
		}
		try {
			// The items are wrapped in a new ArtistAlbumTitleFilter here, so the caller's list is
			// what gets stored, whichever table it came from.
			ArtistAlbumTitleFilter.saveFilter(injuk, dialog.getResult(), new ArtistAlbumTitleFilter(injuk, items));
		} catch (Exception e) {
			callback.showError(new Exception("Could not save filer", e));
			return null;
		}
		// Both combos get the name because both list the same store; a filter saved from the
		// exclude side can then be picked as an include filter.
		addArtistFilterItem(dialog.getResult());
		addExcludeFilterItem(dialog.getResult());
		
		JOptionPane.showMessageDialog(this, "filter saved.");
		return dialog.getResult();
	}

	private void addArtistFilterItem(String item) {
		boolean found = false;
		for (int i = 0; i < artistFilterCombo.getItemCount(); i++) {
			String curItem = (String)artistFilterCombo.getItemAt(i);
			// The duplicate check ignores case. For example, with "Rock" listed, saving as "rock"
			// adds no new entry.
			if (curItem.equalsIgnoreCase(item)) {
				found = true;
			}
		}
		if (!found) {
			artistFilterCombo.addItem(item);
		}
	}

	private void addExcludeFilterItem(String item) {
		boolean found = false;
		for (int i = 0; i < artistExcludeFilterCombo.getItemCount(); i++) {
			String curItem = (String)artistExcludeFilterCombo.getItemAt(i);
			if (curItem.equalsIgnoreCase(item)) {
				found = true;
			}
		}
		if (!found) {
			artistExcludeFilterCombo.addItem(item);
		}
	}
	
	/**
	 * Suggests the selected include name and saves the include table's items. On success the new
	 * name is selected, which fires the listener and reloads the table from storage.
	 */
	private void saveAsArtistFilter() {
		String initialName = null;
		if (this.artistFilterCombo.getSelectedItem() != null) {
			initialName = (String)artistFilterCombo.getSelectedItem();
		}
		String newName = showSaveArtistFilterDialog(this.artistFilterList.getItems(), initialName);
		if (newName != null){
			this.artistFilterCombo.setSelectedItem(newName);
		}
	}
	
	/**
	 * Same as saveAsArtistFilter, but it takes its rows from the exclude table and selects the
	 * name in the exclude combo.
	 */
	private void saveAsExcludeFilter() {
		String initialName = null;
		if (this.artistExcludeFilterCombo.getSelectedItem() != null) {
			initialName = (String)this.artistExcludeFilterCombo.getSelectedItem();
		}
		String newName = showSaveArtistFilterDialog(this.excludeFilterList.getItems(), initialName);
		if (newName != null){
			this.artistExcludeFilterCombo.setSelectedItem(newName);
		}
	}

	/**
	 * Suggests the currently selected name; cancelling the name dialog saves nothing. After a
	 * save, the name is added (unless the combo lists it already) and selected, which fires the
	 * combo listener and reloads the table from storage.
	 */
	private void saveAsPropertiesFilter() {
		String initialName = null;
		if (this.propertiesFilterCombo.getSelectedItem() != null) {
			initialName = (String)this.propertiesFilterCombo.getSelectedItem();
		}

		List<String> existingNames = null;
		try {
			existingNames = PropertyFilters.loadFilterNames(injuk);
		} catch (Exception e) {
			callback.showError(new Exception("Could not read property filter items", e));
			return;
		}

		SelectNameDialog dialog = new SelectNameDialog(this, existingNames, initialName, "Save property filter as...", NameDialogMode.SAVEAS, true);
		dialog.setVisible(true);
		if (dialog.getResult() == null) {
			return;
		}
		
		try {
			PropertyFilters.saveFilter(injuk, dialog.getResult(), this.propertiesTable.getProperties());
		} catch (Exception e) {
			callback.showError(new Exception("Could not save property filter to name '" + dialog.getResult() + "'", e));
			return;
		}
		// getIndexOf compares with equals, so unlike the artist combos this check is
		// case-sensitive: with "Rock" listed, saving as "rock" adds a second entry.
		if (((DefaultComboBoxModel) this.propertiesFilterCombo.getModel()).getIndexOf(dialog.getResult()) < 0) {
			this.propertiesFilterCombo.addItem(dialog.getResult());
		}
		this.propertiesFilterCombo.setSelectedItem(dialog.getResult());
		
		
		JOptionPane.showMessageDialog(this, "filter saved.");
	}

	/**
	 * Lets the user confirm or pick another name, preselecting nameToDelete. It then deletes that
	 * filter from storage and removes it from both combos. Removing a selected entry changes the
	 * selection and reloads that combo's table.
	 */
	private void deleteArtistFilter(String nameToDelete) {
		List<String> availableNames = null;
		try {
			availableNames = ArtistAlbumTitleFilter.loadFilterNames(injuk);
		} catch (Exception e) {
			callback.showError(new Exception("Could not read artist-album-title filer items", e));
			return;
		}
		// OPEN mode is used so the dialog offers existing names to pick from rather than asking
		// for a new one.
		SelectNameDialog dialog = new SelectNameDialog(this, availableNames, nameToDelete, "Delete artist album title as...", NameDialogMode.OPEN, true);
		dialog.setVisible(true);
		if (dialog.getResult() == null) {
			return;
		}
		try {
			ArtistAlbumTitleFilter.deleteFilter(injuk, dialog.getResult());
		} catch (Exception e) {
			callback.showError(new Exception("Could not delete filer'" + dialog.getResult() + "'", e));
			return;
		}
		// Removed from both combos because include and exclude list the same store; a name missing
		// from a combo is simply not found there.
		this.artistFilterCombo.removeItem(dialog.getResult());
		this.artistExcludeFilterCombo.removeItem(dialog.getResult());
		JOptionPane.showMessageDialog(this, "filter deleted.");
	}
	
	/**
	 * Same confirm-then-delete flow as deleteArtistFilter, but against the PropertyFilters store
	 * and the one properties combo. Cancelling or a failed read or delete leaves storage and the
	 * combo unchanged.
	 */
	private void deletePropertiesFilter() {
		String initialName = null;
		if (this.propertiesFilterCombo.getSelectedItem() != null) {
			initialName = (String)this.propertiesFilterCombo.getSelectedItem();
		}

		List<String> existingNames = null;
		try {
			existingNames = PropertyFilters.loadFilterNames(injuk);
		} catch (Exception e) {
			callback.showError(new Exception("Could not read property filter items", e));
			return;
		}

		SelectNameDialog dialog = new SelectNameDialog(this, existingNames, initialName, "Delete property filter...", NameDialogMode.OPEN, true);
		dialog.setVisible(true);
		if (dialog.getResult() == null) {
			return;
		}
		
		try {
			PropertyFilters.deleteFilter(injuk, dialog.getResult());
		} catch (Exception e) {
			callback.showError(new Exception("Could not delete property filter with name '" + dialog.getResult() + "'", e));
			return;
		}
		// Removing the selected entry moves the selection and reloads the properties table through
		// the combo listener.
		this.propertiesFilterCombo.removeItem(dialog.getResult());
		this.propertiesFilterCombo.setSelectedItem(dialog.getResult());
		JOptionPane.showMessageDialog(this, "filter deleted.");
	}

	/**
	 * Preselects the include combo's current name in the delete dialog; the user may still choose
	 * any stored name.
	 */
	private void deleteSelectedArtistFilter() {
		String initialName = null;
		if (this.artistFilterCombo.getSelectedItem() != null) {
			initialName = (String)artistFilterCombo.getSelectedItem();
		}
		deleteArtistFilter(initialName);
	}

	/**
	 * Uses the same delete routine as the include side, so deleting from here also removes the
	 * name from the include combo.
	 */
	private void deleteSelectedExcludeFilter() {
		String initialName = null;
		if (this.artistExcludeFilterCombo.getSelectedItem() != null) {
			initialName = (String)artistExcludeFilterCombo.getSelectedItem();
		}
		deleteArtistFilter(initialName);
	}

	/**
	 * Refills both artist combos from storage. The previous selections are not restored, so each
	 * combo ends on its blank entry and its table reloads through the item listener.
	 */
	public final void reloadArtistAndExcludeFilters() {
		loadArtistFilterItems();
		loadExcludeFilterItems();
	}

	/**
	 * Refills the properties combo from storage; it ends on the blank entry, and the table reloads
	 * through the combo listener.
	 */
	public final void reloadPropertiesFilters() {
		loadPropertiesFilterItems();
	}

}
