/*
 * Runs a modal dialog in which the user builds a list of ArtistAlbumTitleItems in chosenList from
 * two sources: the song tree in filterPicker, and the matches found by typing into the artist,
 * album and title fields. Each key release in a field starts a FilterTask on a new thread, which
 * scans the artist, album and title lists taken from filterPicker and adds hits to matchesList
 * while showing progressBar. The searchTask field holds the newest task so the next search can
 * stop it first. The caller shows the dialog, and once it is hidden reads isCancelled and
 * getItems.
 */
package de.renlezo.injuk.gui;

import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.logic.MusicFilePathsHandler;
import de.renlezo.injuk.logic.PropertyDatabase;
import de.renlezo.injuk.gui.controls.ArtistAlbumTitleTable;
import de.renlezo.injuk.gui.controls.SongsTreeView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/** Dialog to edit a list of {@link ArtistAlbumTitleItem}s.
 */
public class EditArtistAlbumTitleFilterDialog extends javax.swing.JDialog implements TreeSelectionListener {
    /**
     * Receives errors from the constructor and is handed to the tree view and both tables.
     */
    private InjukMainWindow errorHandler;
    /** the properties database */
    private PropertyDatabase propertyDatabase;
    private MusicFilePathsHandler musicFilePathsHandler;
    /**
     * The most recently started search, kept so startSearch can stop it before replacing it.
     */
    private FilterTask searchTask;
    // Only OK clears it, so closing the window counts as cancel.
    private boolean cancelled = true;
    private JPanel mainPanel;
    private JTextField artistField;
    private JProgressBar progressBar;
    private JPanel matchesPanel;
    private JPanel addPanel;
    private JButton addArtistButton;
    private JButton addFilterButton;
    private ArtistAlbumTitleTable chosenList;
    private ArtistAlbumTitleTable matchesList;
    private JLabel albumLabel;
    private JPanel filterPanel;
    private JButton removeButton;
    private JButton cancelButton;
    private JButton okButton;
    private JToolBar toolBar;
    private JTextField titleField;
    private JLabel titleLabel;
    private JTextField albumField;
    private JLabel artistLabel;
    private JPanel fieldsPanel;
    private SongsTreeView filterPicker;
    private JPanel treePanel;
	
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        // Opens the dialog under a bare frame with no error handler, no Injuk and no start items.
        EditArtistAlbumTitleFilterDialog inst = new EditArtistAlbumTitleFilterDialog(frame, null, null, null);
        inst.setVisible(true);
    }
    
    public EditArtistAlbumTitleFilterDialog(JFrame frame, InjukMainWindow errorHandler, Injuk injuk, List startItems) {
        super(frame);
        // Being modal, setVisible(true) blocks the caller until OK or cancel hides the dialog, so
        // isCancelled and getItems can be read right after it returns.
        setModal(true);
        
        this.errorHandler = errorHandler;
        
        // If either constructor throws, the error is shown and construction goes on; the handler
        // that failed stays null when it is passed to SongsTreeView in initComponents.
        try{
        	musicFilePathsHandler = new MusicFilePathsHandler(injuk);
        	propertyDatabase = new PropertyDatabase(injuk);
        } catch (Exception ex){
        	this.errorHandler.showError(ex);
        }
        System.out.println("<DB>EditArtistAlbumTitleFilterDialog.java.EditArtistAlbumTitleFilterDialog:startItems = " + startItems);
        // This must run before chosenList is used below, because chosenList is created inside
        // initComponents().
        initComponents();
        if (startItems==null) {
            System.out.println("<DB>EditArtistAlbumTitleFilterDialog.java.EditArtistAlbumTitleFilterDialog:startItems == null");
        }else{
            System.out.println("<DB>EditArtistAlbumTitleFilterDialog.java.EditArtistAlbumTitleFilterDialog:startItems != null");
        }
        // Prefills the chosen list with the caller's items, which the user can then extend or
        // remove from.
        chosenList.addItems(startItems);
        artistField.setFocusable(true);
        artistField.requestFocus();
        // Each time the dialog window becomes active, focus goes back to the artist field, so
        // typing starts a search at once.
        this.addWindowListener(new WindowAdapter(){
            public final void windowActivated(WindowEvent evt) {
                artistField.requestFocusInWindow();
            }
            
        });
    }
    
    
    /** Returns the list of {@link ArtistAlbumTitleItem}s chosen in the dialog.
     * @return the list of {@link ArtistAlbumTitleItem}s chosen in this dialog.
     */
    public final List getItems() {
        // Returns the chosen list as it is now, whether the dialog ended with OK or cancel; the
        // caller tells the two apart with isCancelled.
        return chosenList.getItems();
    }
    
    private void initComponents() {
        // Builds every control and wires the buttons, fields and focus listeners to the private
        // handlers below; it must run before any of those fields is used.
        this.setLocation(40, 0);
        this.setTitle("Edit Artist-Album-Title-Filter");
        try {
            toolBar = new JToolBar();
            getContentPane().add(toolBar, BorderLayout.NORTH);
            okButton = new JButton();
            toolBar.add(okButton);
            okButton.setText("OK");
            okButton.setPreferredSize(new java.awt.Dimension(66, 28));
            // OK clears the cancelled flag before hiding the dialog.
            okButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent evt) {
                    onOk();
                }
            });
            
            toolBar.setFloatable(false);
            cancelButton = new JButton();
            cancelButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent evt) {
                    onCancel();
                }
            });
            
            toolBar.add(cancelButton);
            cancelButton.setText("cancel");
            
            mainPanel = new JPanel();
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            // With no layout manager, each child added to this panel is placed by its own
            // setBounds coordinates, so the preferred size is set by hand.
            mainPanel.setLayout(null);
            mainPanel.setPreferredSize(new java.awt.Dimension(750, 598));
            
            treePanel = new JPanel();
            BorderLayout treePanelLayout = new BorderLayout();
            treePanel.setLayout(treePanelLayout);
            mainPanel.add(treePanel);
            treePanel.setBounds(13, 317, 412, 273);
            treePanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));
            // The dialog passes itself as well; it is a TreeSelectionListener whose valueChanged
            // does nothing.
            filterPicker = new SongsTreeView(errorHandler, musicFilePathsHandler, propertyDatabase, this);
            
            treePanel.add(filterPicker, BorderLayout.CENTER);
            filterPicker.setPreferredSize(new Dimension(210, 232));
            
            addPanel = new JPanel();
            treePanel.add(addPanel, BorderLayout.EAST);
            
            // Adds the single song selected in the tree to the chosen list, through
            // addFromFilterPicker.
            addArtistButton = new JButton();
            addArtistButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent evt) {
                    addFromFilterPicker();
                }
            });
            
            addPanel.add(addArtistButton);
            addArtistButton.setText("add  =>");
            addArtistButton.setBounds(233, 224, 79, 25);
            
            // The list the dialog returns from getItems; items reach it from the tree, from
            // matchesList and from the caller's start items.
            chosenList = new ArtistAlbumTitleTable(errorHandler);
            mainPanel.add(chosenList);
            chosenList.setBounds(437, 9, 398, 543);
            
            filterPanel = new JPanel();
            mainPanel.add(filterPanel);
            filterPanel.setBounds(12, 2, 416, 292);
            filterPanel.setLayout(null);
            filterPanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));
            
            matchesPanel = new JPanel();
            filterPanel.add(matchesPanel);
            BorderLayout matchesPanelLayout = new BorderLayout();
            matchesPanel.setLayout(matchesPanelLayout);
            matchesPanel.setBounds(17, 132, 385, 148);
            
            // Filled by the running FilterTask and cleared by startSearch on every key release.
            matchesList = new ArtistAlbumTitleTable(errorHandler);
            matchesPanel.add(matchesList, BorderLayout.CENTER);
            matchesList.setBounds(17, 132, 385, 148);
            matchesList.setPreferredSize(new Dimension(376, 110));
            
            // Hidden at first; FilterTask shows it while scanning and hides it when done, and
            // startSearch hides it when it stops an older task.
            progressBar = new JProgressBar();
            matchesPanel.add(progressBar, BorderLayout.SOUTH);
            progressBar.setString("scanning for matches...");
            progressBar.setStringPainted(true);
            progressBar.setIndeterminate(true);
            progressBar.setVisible(false);
            
            fieldsPanel = new JPanel();
            filterPanel.add(fieldsPanel);
            BoxLayout fieldsPanelLayout = new BoxLayout(fieldsPanel, javax.swing.BoxLayout.Y_AXIS);
            fieldsPanel.setBounds(261, 11, 220, 107);
            fieldsPanel.setLayout(fieldsPanelLayout);
            fieldsPanel.setBounds(14, 14, 220, 107);
            
            artistLabel = new JLabel();
            fieldsPanel.add(artistLabel);
            artistLabel.setText("artist name (or part of artist name)");
            
            artistField = new JTextField();
            fieldsPanel.add(artistField);
            artistField.setText("");
            artistField.setPreferredSize(new Dimension(386, 20));
            // Selecting all text on focus lets the next keystrokes replace the whole filter
            // instead of appending to it.
            artistField.addFocusListener(new FocusListener() {
                public final void focusGained(FocusEvent evt) {
                    selectArtistText();
                }
                
                public final void focusLost(FocusEvent evt) {
                    // nothing to to
                }
            });
            
            // keyReleased fires for any key, including arrows and Shift, so each of them restarts
            // the search as well.
            artistField.addKeyListener(new KeyAdapter() {
                public final void keyReleased(KeyEvent evt) {
                    super.keyReleased(evt);
                    startSearch();
                }
            });
            
            albumLabel = new JLabel();
            fieldsPanel.add(albumLabel);
            albumLabel.setText("album name (or part of album name)");
            
            albumField = new JTextField();
            fieldsPanel.add(albumField);
            albumField.setText("");
            albumField.setPreferredSize(new Dimension(374, 20));
            albumField.addFocusListener(new FocusListener() {
                public final void focusGained(FocusEvent evt) {
                    selectAlbumText();
                }
                
                public final void focusLost(FocusEvent evt) {
                    // nothing to to
                }
            });
            
            albumField.addKeyListener(new KeyAdapter() {
                public final void keyReleased(KeyEvent evt) {
                    super.keyReleased(evt);
                    startSearch();
                }
            });
            
            titleLabel = new JLabel();
            fieldsPanel.add(titleLabel);
            titleLabel.setText("title (or part of title)");
            
            titleField = new JTextField();
            fieldsPanel.add(titleField);
            titleField.setText("");
            titleField.addFocusListener(new FocusListener() {
                public final void focusGained(FocusEvent evt) {
                    selectTitleText();
                }
                
                public final void focusLost(FocusEvent evt) {
                    // nothing to to
                }
            });
            
            titleField.addKeyListener(new KeyAdapter() {
                public final void keyReleased(KeyEvent evt) {
                    super.keyReleased(evt);
                    startSearch();
                }
            });
            
            // Copies only the rows selected in matchesList into the chosen list, through
            // addMatches.
            addFilterButton = new JButton();
            filterPanel.add(addFilterButton);
            addFilterButton.setText("add =>");
            addFilterButton.setBounds(329, 16, 74, 25);
            addFilterButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent evt) {
                    addMatches();
                }
            });
            
            // Removes the rows selected in the chosen list.
            removeButton = new JButton();
            removeButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent evt) {
                    removeSelected();
                }
            });
            
            mainPanel.add(removeButton);
            removeButton.setText("remove");
            removeButton.setBounds(582, 562, 108, 22);
            this.setSize(857, 657);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Hiding the modal dialog returns control to the code that opened it, with the flag set to
     * cancelled.
     */
    private void onCancel() {
        cancelled = true;
        setVisible(false);
    }
    
    private void selectArtistText() {
        artistField.selectAll();
    }
    
    private void selectAlbumText() {
        albumField.selectAll();
    }
    
    private void selectTitleText() {
        titleField.selectAll();
    }
    
    /**
     * Because the dialog is modal, super.setVisible(true) returns only after the dialog is hidden
     * again, so focus on opening comes from the windowActivated listener set in the constructor.
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        artistField.requestFocus();
    }

    /**
     * Tree selection changes cause no action here; songs are taken from the tree only when its add
     * button is pressed.
     */
    public void valueChanged(TreeSelectionEvent e) {
    }
    
    /**
     * Runs on every key release in any of the three fields. The old matches are always cleared
     * first, and when all three fields are empty no new search starts, so the list stays empty. A
     * running task is told to stop either way, so it leaves its loop early. The field texts are
     * read once and passed to the task, and each task runs on its own thread.
     */
    private void startSearch() {
        matchesList.clear();
        if (searchTask!=null) {
            progressBar.setVisible(false);
            // stop only sets a flag that the old task checks before each item, so its thread ends
            // on its own.
            searchTask.stop();
        }
        // Example: artist "ab", album and title blank gives a task with filters "AB", "" and "";
        // empty filters match anything, so every item whose artist contains AB, in any case, is
        // listed.
        if (artistField.getText().length() > 0 || albumField.getText().length() > 0 || titleField.getText().length() > 0) {
            // The three lists from filterPicker are joined by FilterTask into one list in the
            // order artists, albums, titles, and each item is tested against all three filters.
            searchTask = new FilterTask(this, artistField.getText(), albumField.getText(), titleField.getText(), filterPicker.getArtists(), filterPicker.getAlbums(), filterPicker.getTitles(), matchesList, progressBar);
            new Thread(searchTask).start();
        }
    }
    
    private void addMatches() {
        // Uses whatever rows are selected in matchesList; with none selected the chosen list gets
        // whatever the table returns for an empty selection.
        chosenList.addItems(matchesList.getSelectedItems());
    }
    
    private void addFromFilterPicker() {
        // A null result from the tree adds nothing to the chosen list.
        ArtistAlbumTitleItem item = filterPicker.getSelectedSong();
        if (item!=null) {
            chosenList.addItem(item);
        }
    }
    
    private void removeSelected() {
        chosenList.removeSelected();
    }
    
    /**
     * The flag is cleared before hiding, because hiding lets the blocked caller resume and read
     * isCancelled at once.
     */
    private void onOk() {
        cancelled = false;
        setVisible(false);
        System.out.println("<DB>EditArtistAlbumTitleFilterDialog.java.EditArtistAlbumTitleFilterDialog:endItems = " + getItems());
    }
    
    /**
     * Stays true unless OK was pressed, since onCancel and closing the window both leave it set.
     */
    public final boolean isCancelled() {
        return cancelled;
    }
    
}
