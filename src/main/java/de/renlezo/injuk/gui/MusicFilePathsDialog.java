/*
 * Manages the list of music directories whose songs are kept in the song database. It shows them
 * in a table with their last scan time and song count, and lets the user add directories by
 * chooser or drag and drop, remove them, and rescan them. Adding goes through addDirectory, which
 * stores the path, removes entries whose isContainedIn check matches, and reloads the table
 * through updateDirectoryInfo. Each scan entry point fills directoriesToScan on the event thread
 * and then starts run on a new thread. run lists the files, optionally deletes existing songs,
 * adds each .mp3 file, saves the scan times, and schedules a table reload back on the event
 * thread.
 */
package de.renlezo.injuk.gui;

import de.renlezo.generalclasses.SimpleTableView.TableView;
import de.renlezo.generalclasses.DebugLog;
import de.renlezo.generalclasses.gui.ProgressDialog;
import de.renlezo.generalclasses.FileUtils;
import de.renlezo.generalclasses.FileDropListener;
import de.renlezo.generalclasses.FileDropTransferHandler;
import de.renlezo.generalclasses.LocaleDateFormats;
import de.renlezo.generalclasses.MessageListPanel;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.logic.MusicDirectory;
import de.renlezo.injuk.logic.MusicFilePathsHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A modal dialog that is also its own scan worker: run executes on a background thread started by
 * the button handlers, and onFilesDropped receives drops that the table's transfer handler passes
 * to it.
 */
public class MusicFilePathsDialog extends JDialog implements Runnable, FileDropListener {

    /**
     * Column headers; updateDirectoryInfo fills each row vector in this same order of path, scan
     * time and song count.
     */
    private static final String[] columnNames = new String[]{"Path", "Last scan", "Number of songs"};
    /**
     * Colors passed with every row; the selected background is the same white as the normal one.
     */
    private static final Color textColor = Color.BLACK;
    private static final Color backgroundColor = Color.WHITE;
    private static final Color selectedBackgroundColor = Color.WHITE;
    private static final Color highlightColor = Color.BLUE;
    private TableView directoryTable = null;
    private JLabel songCountLabel = null;
    /**
     * Set by the scan buttons before the worker starts; true makes run add only what getNewFiles
     * returns and skip deleting existing songs.
     */
    private boolean scanNewFilesOnly = false;
    /**
     * Set only by scanAllDirectories; run copies it and resets it to false at its start.
     */
    private boolean clearAllSongs = false;
    private JButton addDirectoryButton = null;
    private JButton removeDirectoryButton = null;
    private JButton scanDirectoryButton = null;
    private JButton scanNewFilesButton = null;
    /**
     * Receives the errors shown to the user and is asked to refresh its properties editor after a
     * finished scan.
     */
    private InjukMainWindow errorHandler;
    /**
     * Song store used for per-path counts, new-file filtering, deleting songs and adding paths; it
     * stays null if its construction failed.
     */
    private MusicFilePathsHandler musicDatabase;
    /**
     * Log list under the table where per-file failures and cancellation are reported.
     */
    private MessageListPanel logPanel;
    private Injuk injuk = null;
    /**
     * Starting folder for the next chooser, updated after each accepted pick.
     */
    private String lastDirectory = "";
    /**
     * List last loaded by updateDirectoryInfo and replaced on each call; addDirectory checks new
     * paths against it and scanAllDirectories copies it.
     */
    private List musicDirectories = null;
    /**
     * Input of run; each entry point assigns a fresh list here instead of changing the previous
     * one.
     */
    private List directoriesToScan =  new ArrayList();
    /**
     * Directories stored during a single chooser pick or a single drop; the scan prompt only
     * appears when it is not empty.
     */
    private List newDirectories =  new ArrayList();

    /**
     * Standalone launcher that opens the dialog on an empty frame with a null error handler and a
     * null program object.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        MusicFilePathsDialog dialog = new MusicFilePathsDialog(frame, null, null);
        dialog.setVisible(true);

    }

    /**
     * The order matters: buildLayout creates the button fields that updateButtonStates then reads,
     * and updateDirectoryInfo fills the table and decides whether the overlay is shown.
     */
    public MusicFilePathsDialog(JFrame frame, InjukMainWindow errorHandler, Injuk injuk) {
        super(frame, true);
        this.errorHandler = errorHandler;
        this.injuk = injuk;

        try {
            musicDatabase = new MusicFilePathsHandler(injuk);
        } catch (Exception e1) {
            this.errorHandler.showError(e1);
        }

        buildLayout();

        // Transparent overlay with a hint text; updateDirectoryInfo makes it visible only while no
        // directory is stored.
        setGlassPane(new JPanel(){
            {
                setOpaque(false);
                setLayout(new BorderLayout());
                JLabel label = new JLabel("<html><font size = '12'><center>Click on the 'Add Directory' button<br>" + "or drag and drop files and folders here!" + "</center></font></html>");
                label.setForeground(Color.BLUE);
                add(label,BorderLayout.CENTER);
            }
        });
        getGlassPane().setVisible(false);
        updateButtonStates();
        updateDirectoryInfo();

    }

    /**
     * Toolbar for new-file scans; the per-selection button is kept in a field for
     * updateButtonStates, while the all-directories button is a local because it is never
     * disabled.
     */
    private JToolBar createScanToolBar(){
        JToolBar result = new JToolBar();
        result.setFloatable(false);

        scanNewFilesButton = new JButton("Scan directory for new files only");
        scanNewFilesButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                scanNewFilesInSelected();
            }});
        result.add(scanNewFilesButton);

        JButton scanAllNewFilesButton = new JButton("Scan all directories for new files only");
        scanAllNewFilesButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                scanAllNewFiles();
            }});
        result.add(scanAllNewFilesButton);

        return result;
    }

    private JToolBar createMainToolBar(){
        JToolBar result = new JToolBar();
        result.setFloatable(false);

        // Closing only hides the dialog, so the instance keeps its fields and table for the next
        // time it is shown.
        JButton closeButton = new JButton("Close", IconRegistry.getIcon(IconKey.CLOSE_ICON));
        closeButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                close();
            }});
        result.add(closeButton);

        addDirectoryButton = new JButton("Add Directory", IconRegistry.getIcon(IconKey.ADD_ICON));
        addDirectoryButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                chooseDirectory();
            }});
        result.add(addDirectoryButton);


        // The remove and scan buttons are fields because updateButtonStates enables them only when
        // rows are selected.
        removeDirectoryButton = new JButton("Remove Directory", IconRegistry.getIcon(IconKey.REMOVE_ICON));
        removeDirectoryButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                removeSelectedDirectories();
            }});
        result.add(removeDirectoryButton);


        scanDirectoryButton = new JButton("Scan directory");
        scanDirectoryButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                scanSelectedDirectories();
            }});
        result.add(scanDirectoryButton);

        // Kept as a local; it is never disabled, even with an empty table.
        JButton scanAllDirectoryButton = new JButton("Scan all directories");
        scanAllDirectoryButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                scanAllDirectories();
            }});
        result.add(scanAllDirectoryButton);

        return result;
    }

    /**
     * Two toolbars stacked at the top, the directory table with the log list under it in the
     * center, and the total song count at the bottom.
     */
    private void buildLayout(){
        this.setLocation(20, 0);
        this.setSize(600, 600);
        this.setTitle("Music File Paths");
        this.getContentPane().setLayout(new BorderLayout());

        //top
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(createMainToolBar(), BorderLayout.NORTH);
        topPanel.add(createScanToolBar(), BorderLayout.SOUTH);
        this.getContentPane().add(topPanel, BorderLayout.NORTH);

        //center and bottom
        JPanel centerAndBottomPanel = new JPanel(new BorderLayout());

        // Each row carries its MusicDirectory as the row value, and the table gets a transfer
        // handler that passes drops to onFilesDropped.
        directoryTable = new TableView(columnNames);
        JPanel tablePanelBordered = new JPanel(new BorderLayout());
        tablePanelBordered.setBorder(BorderFactory.createTitledBorder("Directories that contain the songs"));
        tablePanelBordered.add(directoryTable, BorderLayout.CENTER);
        centerAndBottomPanel.add(tablePanelBordered, BorderLayout.CENTER);
        // Keeps the remove and scan buttons in step with the table selection.
        directoryTable.addSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
                updateButtonStates();
            }});
        //For Drag&Drop
        directoryTable.setTransferHandler(new FileDropTransferHandler(this));
        this.getContentPane().add(centerAndBottomPanel, BorderLayout.CENTER);

        logPanel = new MessageListPanel();
        centerAndBottomPanel.add(logPanel, BorderLayout.SOUTH);


        JPanel sumPanel = new JPanel(new BorderLayout());
        // Replaced by updateDirectoryInfo with the total count, or with "?" when the total is
        // negative.
        songCountLabel = new JLabel("0");
        sumPanel.add(new JLabel("Total number of songs:"), BorderLayout.WEST);
        sumPanel.add(songCountLabel, BorderLayout.EAST);
        this.getContentPane().add(sumPanel, BorderLayout.SOUTH);
    }

    /**
     * Rebuilds the table from stored directories and refreshes the total; any failing read shows
     * an error and returns at once, leaving the rows added so far and the total label unchanged.
     */
    private void updateDirectoryInfo(){
        DebugLog.logDebugNamed("<DB>MusicFilePathsDialog.java", "updateDirectoryInfo", "1");

        directoryTable.clearRows();
        // Stays empty when loading fails. The table is already cleared at this point.
        musicDirectories = new ArrayList();
        try {
            musicDirectories = MusicDirectory.loadAll(injuk);
        } catch (Exception e) {
            // Returning here also skips the overlay toggle below, so the overlay keeps whatever
            // state it had before.
            errorHandler.showError("Could not read music directories", e);
            return;
        }
        DebugLog.logDebugNamed("MusicFilePathsDialog.java", "updateDirectoryInfo", "musicDirectories:" + musicDirectories);

        SimpleDateFormat sdf = LocaleDateFormats.getLocaleDateFormat();

        // The overlay hint is shown exactly when no directory is stored.
        if (musicDirectories.size() == 0){
            getGlassPane().setVisible(true);
        } else {
            getGlassPane().setVisible(false);
        }

        for (Iterator iter = musicDirectories.iterator(); iter.hasNext();) {
            MusicDirectory musicDirectory = (MusicDirectory)iter.next();

            int numberOfSongs = 0;
            try {
                // Counts songs whose path starts with this directory's path; a failure stops the
                // remaining rows and the total as well.
                numberOfSongs = musicDatabase.countByPathPrefix(musicDirectory.getPath());
            } catch (Exception e) {
                errorHandler.showError("Could not read number of songs in path '" + musicDirectory.getPath() + "'", e);
                return;
            }

            Vector currentValues = new Vector();
            currentValues.add(musicDirectory.getPath());
            // Entries created by addDirectory have a null check time until a scan saves one.
            if (musicDirectory.getLastCheckTime() == null){
                currentValues.add("not scanned yet...");
            } else {
                currentValues.add(sdf.format(musicDirectory.getLastCheckTime()));
            }

            String numOfSongsDisplay = "" + numberOfSongs;
            // A negative count, for example -1, is shown as an empty cell instead of "-1".
            if (numberOfSongs < 0){
                numOfSongsDisplay = "";
            }
            currentValues.add(numOfSongsDisplay);

            try {
                // The last argument becomes the row value that getSelectedRowValues returns, which
                // the remove and scan actions cast back to MusicDirectory; a failure here only
                // skips this row.
                directoryTable.addRowVector(currentValues, textColor, backgroundColor, selectedBackgroundColor, highlightColor, musicDirectory);
            } catch (Exception e) {
                errorHandler.showError("Could not add row data", e);
            }

        }

        int totalNumberOfSongs = 0;
        try {
            // The total is asked for with an empty prefix; a negative result, for example -1, is
            // shown as "?".
            totalNumberOfSongs = musicDatabase.countByPathPrefix("");
        } catch (Exception e) {
            errorHandler.showError("Could not read total number of songs in database", e);
            return;
        }

        String totalNumOfSongsDisplay = "" + totalNumberOfSongs;
        if (totalNumberOfSongs < 0){
            totalNumOfSongsDisplay = "?";
        }
        songCountLabel.setText(totalNumOfSongsDisplay);
    }

    private void close() {
        this.setVisible(false);
    }

    /**
     * Runs on its own thread in three phases: list files of every directory, delete old songs for
     * full scans, then add the .mp3 files and save scan times. A failure while listing returns
     * before any delete or add.
     */
    public void run() {
        // Taken once, so a run that ends early does not leave it set for the next scan.
        boolean clearAll = clearAllSongs;
        clearAllSongs = false;
        // Starts indeterminate, since the number of files is known only after all directories are
        // listed.
        ProgressDialog progressDialog = new ProgressDialog(this, "Processing files", "Processing files...", "scanning files...", 0, 0, true, true);
        progressDialog.setIndeterminate(true);
        progressDialog.setDialogVisible(true);
        List files = new ArrayList();
        for (Iterator iter = directoriesToScan.iterator(); iter.hasNext();) {
            MusicDirectory currentDir = (MusicDirectory) iter.next();


            File dirFile = new File(currentDir.getPath());
            // A single missing folder aborts the whole run, even if earlier directories were
            // listed fine.
            if (!dirFile.exists()) {
                JOptionPane.showMessageDialog(this, "Error: Folder '" + currentDir.getPath() + "' does not exist!");
                progressDialog.setDialogVisible(false);
                return;
            }
            File[] filesInDir;
            try {
                filesInDir = FileUtils.listAllFiles(dirFile);
            } catch (Exception ee) {
                progressDialog.setDialogVisible(false);
                errorHandler.showError(ee);
                return;
            }

            // A full scan takes every listed file; a new-files scan keeps only what the song store
            // reports as new for this directory.
            if (!scanNewFilesOnly){
                for (int i = 0; i < filesInDir.length; i++) {
                    files.add(filesInDir[i]);
                }
            } else {
                List filteredFiles = null;

                DebugLog.logDebugNamed("MusicFilePathsDialog.java", "run", "potential files in dir:" + currentDir.getPath() + ":\n");
                for (int i = 0; i < filesInDir.length; i++) {
                    DebugLog.logDebugNamed("MusicFilePathsDialog.java", "run", "file:" + filesInDir[i].getAbsolutePath() + "\n");
                }

                try {
                    // The whole listing and the directory entry are handed over; the returned list
                    // is added as it is, and the .mp3 filter below still applies.
                    filteredFiles = musicDatabase.getNewFiles(filesInDir, currentDir);
                } catch (Exception ee) {
                    progressDialog.setDialogVisible(false);
                    errorHandler.showError(ee);
                    return;
                }
                DebugLog.logDebugNamed("MusicFilePathsDialog.java", "run", "new files in dir " + currentDir.getPath() + ":" + filteredFiles);
                files.addAll(filteredFiles);
            }

        }

        // The bar range is the number of listed files, including non-mp3 entries, so the bar moves
        // by file index and not by songs added.
        int fileCount = files.size();
        progressDialog.setMinimum(0);
        progressDialog.setMaximum(fileCount);
        progressDialog.setProgress(0);
        
        // Deletion only starts after all listings succeeded; clearAll runs first when requested,
        // then each scanned directory's songs are deleted.
        if (!scanNewFilesOnly){
            if (clearAll) {
                try {
                    musicDatabase.clearAll();
                } catch (Exception e) {
                    errorHandler.showError("Could not clear songs in database", e);
                }
            }
            for (Iterator iter2 = directoriesToScan.iterator(); iter2.hasNext();) {
                MusicDirectory currentDir = (MusicDirectory) iter2.next();
                DebugLog.logDebugNamed("MusicFilePathsDialog.java", "run", "removing file of " + currentDir);
                try {
                    musicDatabase.deleteDirectory(currentDir);
                } catch (Exception e) {
                    logPanel.addItem("Could not clear data of path '" + currentDir.getPath() + "'");
                    errorHandler.showError(e);
                }
            }
        }

        progressDialog.setIndeterminate(false);
        // Cleared just before adding, so the list shows the per-file results of this pass.
        logPanel.clear();
        int counter = 0;
        // Only paths ending in ".mp3" that are regular files are added; String.endsWith is
        // case-sensitive, so "song.MP3" is skipped.
        for (int i = 0; i < fileCount; i++) {
            String path = ((File) files.get(i)).getAbsolutePath();
            if (path.endsWith(".mp3") && ((File) files.get(i)).isFile()) {
                try {
                    musicDatabase.addPath(path, false);
                } catch (Exception e) {
                    // A failing file is logged and the loop goes on with the next one.
                    logPanel.addItem("Could not add file '" + path + "' Error: '" + e.getMessage() + "'", null, Color.WHITE, Color.BLACK);
                    e.printStackTrace();
                }
                logPanel.scrollToEnd();

                counter++;
                // Progress is updated when an .mp3 sits at an index divisible by ten; for index 50
                // of 200 files, 50 * 100 / 200 gives "25%".
                if ((i % 10) == 0) {
                    int percent = i * 100 / fileCount;
                    progressDialog.setProgressText(percent + "%");
                    progressDialog.setProgress(i);
                    try {
                        // Sleeping zero milliseconds gives other threads a chance to run between
                        // batches.
                        Thread.sleep(0l);
                    } catch (Exception ignore) {
                    }
                }
            }
            // Checked after every listed file; returning here keeps the songs added so far but
            // skips the properties refresh, the scan-time update and the table reload.
            if (progressDialog.isCancelled()){
                logPanel.addItem("process canceled");
                progressDialog.setDialogVisible(false);
                return;
            }
        }

        progressDialog.setDialogVisible(false);
        errorHandler.refreshPropertiesEditor();
        
        //update scan time
        for (Iterator iter3 = directoriesToScan.iterator(); iter3.hasNext();) {
            MusicDirectory currentDir = (MusicDirectory) iter3.next();
            currentDir.setLastCheckTime(new Date(System.currentTimeMillis()));
        }
        for (Iterator iter3 = directoriesToScan.iterator(); iter3.hasNext();) {
            MusicDirectory musicDirectory = (MusicDirectory) iter3.next();
            try {
                // Each directory is saved on its own, so one failing save is logged and the others
                // are still saved.
                musicDirectory.save(injuk);
            } catch (Exception e) {
                errorHandler.showError("Could not update directory", e);
                logPanel.addItem("Could not update time of directory '" +  musicDirectory.getPath() + "'" );
            }
        }
            
        // Shown even when some files failed to add; those failures are listed in the log panel.
        JOptionPane.showMessageDialog(this, "All files added/updated");

        // The table reload is posted to the event thread, since run executes on a worker thread.
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                updateDirectoryInfo();
            }});

    }

    /**
     * Lets the user pick one directory, stores it through addDirectory, and offers to scan it
     * right away.
     */
    private void chooseDirectory() {
        // Reset so that only the directory stored by this pick is offered for scanning.
        newDirectories = new ArrayList();
        JFileChooser fileChooser = new JFileChooser(lastDirectory);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        int returnVal = fileChooser.showOpenDialog(this);
        File dir = null;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            dir = fileChooser.getSelectedFile();

        } else {
            return; // CANCELED
        }

        if (dir == null) {
            return;
        }
        lastDirectory = dir.getAbsolutePath();
        addDirectory(dir.getAbsolutePath());
        
        // Empty when addDirectory rejected the path, and then no scan is offered.
        if (newDirectories.size() == 0){
            return;
        }
        
        int result = JOptionPane.showConfirmDialog(this, "Do you want to scan the new directory to find songs now?", "Scan directory", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result != JOptionPane.YES_OPTION) {
            return;
        }
        // The scan gets its own copy of the newly stored directories.
        directoriesToScan = new ArrayList(newDirectories);
        new Thread(this).start();
    }

    /**
     * Stores one path as a directory entry. A path that an existing entry contains is rejected;
     * existing entries inside the new path are removed before the new one is stored.
     */
    private void addDirectory(String absolutePath) {
        DebugLog.logDebugNamed("<DB>MusicFilePathsDialog.java", "addDirectory", "path = '" + absolutePath + "'");
        for (Iterator iter = musicDirectories.iterator(); iter.hasNext();) {
            MusicDirectory element = (MusicDirectory) iter.next();
            // A rejected path returns before the database and newDirectories are touched, so no
            // scan prompt follows.
            if (element.contains(absolutePath)) {
                JOptionPane.showMessageDialog(this, "The new path '" + absolutePath + "' is already contained in the path \n'" + element.getPath() + "\n" + " so the new path will not be added.", "Path already exists", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        DebugLog.logDebugNamed("<DB>MusicFilePathsDialog.java", "addDirectory", "2");

        //Handle files that are contained in the new path
        for (Iterator iter = musicDirectories.iterator(); iter.hasNext();) {
            MusicDirectory element = (MusicDirectory) iter.next();
            // Matching entries are removed with element.delete only; their songs are not passed to
            // musicDatabase.deleteDirectory here. The loop walks the loaded list, which this
            // delete does not change.
            if (element.isContainedIn(absolutePath)){
                JOptionPane.showMessageDialog(this, "The new path '" + absolutePath + "' contains the old path '" + element.getPath() + " so the old path will be removed.", "New path contains old path", JOptionPane.INFORMATION_MESSAGE);
                try {
                    element.delete(injuk);
                } catch (Exception e) {
                    errorHandler.showError("Could not remove directory from database", e);
                }
            }
        }

        DebugLog.logDebugNamed("<DB>MusicFilePathsDialog.java", "addDirectory", "3");
        try {
            // Stored with a null check time, so the row shows "not scanned yet..." until a scan
            // saves a time; newDirectories gets a separate object with the same path, even if this
            // store failed.
            MusicDirectory.replace(injuk, new MusicDirectory(absolutePath, null));
        } catch (Exception e) {
            errorHandler.showError("Could not add directory to the database", e);
        }
        newDirectories.add(new MusicDirectory(absolutePath, null));

        DebugLog.logDebugNamed("<DB>MusicFilePathsDialog.java", "addDirectory", "4");
        // Reloads musicDirectories, so the next addDirectory call of the same drop is checked
        // against a list that already holds this path.
        updateDirectoryInfo();
        return;
    }

    /**
     * After confirmation, each selected entry is deleted and then its songs; both calls share one
     * try, so if the entry delete throws, that directory's songs stay while the other selected
     * directories are still processed.
     */
    private void removeSelectedDirectories(){
        int result = JOptionPane.showConfirmDialog(this, "Are you sure that you want to delete the directory/directories and their songs from the Injuk database?\n(The songs itself won't be deleted.)", "Remove from Injuk database", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result != JOptionPane.YES_OPTION) {
            return;
        }

        Object[] selectedDirs = directoryTable.getSelectedRowValues();
        for (int i = 0; i < selectedDirs.length; i++) {
            MusicDirectory dir = (MusicDirectory) selectedDirs[i];
            try {
                dir.delete(injuk);
                musicDatabase.deleteDirectory(dir);
            } catch (Exception e) {
                errorHandler.showError("Could not remove directory from the database", e);
            }
        }

        updateDirectoryInfo();
    }

    
    /**
     * Same as scanSelectedDirectories except for the mode; neither sets clearAllSongs, and an
     * empty selection lets run finish with nothing to add.
     */
    private void scanNewFilesInSelected(){
        scanNewFilesOnly = true;
        directoriesToScan = new ArrayList();
        Object[] selectedDirs = directoryTable.getSelectedRowValues();
        for (int i = 0; i < selectedDirs.length; i++) {
            MusicDirectory dir = (MusicDirectory) selectedDirs[i];
            directoriesToScan.add(dir);
        }        
        new Thread(this).start();
    }

    private void scanSelectedDirectories(){
        scanNewFilesOnly = false;
        directoriesToScan = new ArrayList();
        Object[] selectedDirs = directoryTable.getSelectedRowValues();
        for (int i = 0; i < selectedDirs.length; i++) {
            MusicDirectory dir = (MusicDirectory) selectedDirs[i];
            directoriesToScan.add(dir);
        }        
        new Thread(this).start();
    }
    
    /**
     * Copies the whole loaded list, so every stored directory is rescanned.
     */
    private void scanAllDirectories(){
        scanNewFilesOnly = false;
        // run deletes every song once all directories are listed, and then per directory as well,
        // because scanNewFilesOnly is false.
        clearAllSongs = true;
        directoriesToScan = new ArrayList(musicDirectories);
        new Thread(this).start();
    }
    
    /**
     * Leaves clearAllSongs unset, so existing songs stay and only new files of every stored
     * directory are added.
     */
    private void scanAllNewFiles(){
        scanNewFilesOnly = true;
        directoriesToScan = new ArrayList(musicDirectories);
        new Thread(this).start();
    }
    
    /**
     * Close, add and the scan-all buttons stay enabled; the others need at least one selected row.
     */
    private void updateButtonStates() {
        boolean isEnabled = directoryTable.getSelectedRows().length > 0;
        removeDirectoryButton.setEnabled(isEnabled);
        scanDirectoryButton.setEnabled(isEnabled);
        scanNewFilesButton.setEnabled(isEnabled);
    }

    /**
     * Adds each dropped directory as it is and, for a dropped file, its parent folder; two songs
     * dropped from one folder call addDirectory twice with the same path.
     */
    public final void onFilesDropped(File[] filesToDrop) {
        newDirectories = new ArrayList();
        for (int i = 0; i < filesToDrop.length; i++) {
            File currenFile = filesToDrop[i];
            DebugLog.logDebugNamed("<DB>MusicFilePathsDialog.java", "filesDropped", currenFile.getAbsolutePath());
            if (currenFile.isDirectory()){
                addDirectory(currenFile.getAbsolutePath());
            } else {
                addDirectory(currenFile.getParent());
            }
        }
        
        if (newDirectories.size() == 0){
            return;
        }
        
        // One prompt covers all directories stored by this drop.
        int result = JOptionPane.showConfirmDialog(this, "Do you want to scan the new directories to find songs now?", "Scan directory", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result != JOptionPane.YES_OPTION) {
            return;
        }
        directoriesToScan = new ArrayList(newDirectories);
        new Thread(this).start();
    }

}
