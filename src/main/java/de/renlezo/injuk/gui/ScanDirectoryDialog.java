/*
 * Modal progress dialog that rescans a list of music directories on a background thread that its
 * own constructor starts. The scan first lists every file under each directory and aborts on a
 * missing folder or a listing error. It then clears the stored data for those directories and adds
 * each regular .mp3 file through MusicFilePathsHandler. Finally it stamps and saves each
 * directory's last check time. Cancel sets a flag that run() checks before the clearing stage and
 * before each file. After the modal setVisible(true) returns, the caller uses isRunning and
 * hasFailed to tell success, failure and cancellation apart.
 */
package de.renlezo.injuk.gui;

import de.renlezo.generalclasses.DebugLog;
import de.renlezo.generalclasses.FileUtils;
import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.logic.MusicDirectory;
import de.renlezo.injuk.logic.MusicFilePathsHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Dialog to scan the given directories
 *
 */
@SuppressWarnings("serial")
public final class ScanDirectoryDialog
		extends JDialog
		implements Runnable {

	/**
	 * Starts true and becomes false only at the end of a complete scan, so a cancelled or failed
	 * scan still reports running.
	 */
	private boolean running = true;
	//gets true, when an error occured
	private boolean failed = false;
	//set by Cancel on the event thread, read by run() on the scan thread
	private volatile boolean cancelled = false;
	/**
	 * Expected to hold MusicDirectory objects; run() casts each element.
	 */
	private List directories = null;
	private Injuk injuk = null;
	
	private InjukMainWindow owner = null;
	
	private JProgressBar progressBar = null;
	
	
	/**
	 * Constructor
	 * @param owner the frame of which this dialog is a child
	 * @param injuk the injuk object
	 * @param directories the directories to scan
	 */
	public ScanDirectoryDialog(InjukMainWindow owner, Injuk injuk, List directories) {
		super(owner, true);
		this.owner = owner;
		this.directories = directories;
		this.injuk = injuk;
		// The widgets must exist before the thread starts, because run() uses the progress bar
		// straight away.
		initComponents();
		(new Thread(this)).start();
	}

	
	private void initComponents() {
		this.setTitle("Scanning directories");
		this.setLocationRelativeTo(owner);
		this.getContentPane().setLayout(new BorderLayout());
		
		//the progressbar
		progressBar = new JProgressBar();
		{
			this.getContentPane().add(new JLabel("scanning direcotires for songs..."), BorderLayout.NORTH);
			this.getContentPane().add(progressBar, BorderLayout.CENTER);
			
			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					onCancel();
				}
			});
			
			this.setSize(200, 85);
			this.getContentPane().add(cancelButton, BorderLayout.SOUTH);
		}
	}

	
	/**
	 * run() sees the flag at its next check and returns without saving check times. hasFailed
	 * stays false and isRunning stays true, which tells a cancel apart from success and from
	 * failure.
	 */
	private void onCancel() {
		this.running  = true;
		this.cancelled = true;
		this.setVisible(false);
	}
	
	/**
	 * @return gets false only when the scanning operation has finished successfully
	 */
	public boolean isRunning() {
		return this.running;
	}


	/**
	 * Runs on the thread started by the constructor.
	 */
	public void run() {
		//set the progress bar to indeterminate-mode
		this.progressBar.setIndeterminate(true);

		MusicFilePathsHandler filePathsHandler = null;
		

		File dir = null;
		try {
			// If the handler cannot be created, the scan aborts before any directory is read.
			filePathsHandler = new MusicFilePathsHandler(this.injuk);
		} catch(Exception ex) {
			this.owner.showError(ex);
			this.onError();
			return;
		}
		// All files are collected first so the progress bar has its total before any stored data
		// changes.
		List allFiles = new ArrayList();
		for(Iterator iter  = this.directories.iterator(); iter.hasNext(); ) {
			MusicDirectory dirObj = (MusicDirectory) iter.next();
			dir = new File(dirObj.getPath());
			// A single missing directory ends the whole scan before any stored data is cleared.
			if (!dir.exists()) {
				this.owner.showError("Error: Folder '" + dirObj.getPath() + "' does not exist!");
				onError();
				return;
			}
			File[] files;
			try {
				files = FileUtils.listAllFiles(dir);
			} catch (Exception ex) {
				this.owner.showError(ex);
				this.onError();
				return;
			}
			for (int i = 0; i < files.length; i++) {
				allFiles.add(files[i]);
			}
		}
		final int allFilesCount = allFiles.size();
		progressBar.setMinimum(0);
		progressBar.setMaximum(allFilesCount) ;
		progressBar.setValue(0);
		// A cancel during listing returns here with stored data untouched. A later cancel leaves
		// the directories cleared and only partly re-added, with no new check time.
		if (this.cancelled) return;
		
		for(Iterator iter  = this.directories.iterator(); iter.hasNext(); ) {
			MusicDirectory dirObj = (MusicDirectory) iter.next();
			try {
				// Old entries are removed first so files that have gone from disk drop out. A
				// failure is logged and shown, but the scan continues.
				filePathsHandler.deleteDirectory(dirObj);
			} catch (Exception ex) {
				logToFile("Could not clear data of path '" + dirObj.getPath() + "'");
				this.owner.showError(ex);
			}
		}
		
		//switch to normal mode
		progressBar.setIndeterminate(false);
		progressBar.setStringPainted(true);
		progressBar.setString("");

		int counter = 0;
		
		for (int i = 0; i < allFilesCount; i++) {
			if (this.cancelled) return;
			String path = ((File)allFiles.get(i)).getAbsolutePath();
			// The suffix test is case-sensitive, so names ending in '.MP3' are skipped; isFile
			// excludes directories whose names end in '.mp3'.
			if (path.endsWith(".mp3")) {
				if (((File)allFiles.get(i)).isFile()) {
					try {
						// A file that cannot be added is logged and skipped, and the scan carries
						// on.
						filePathsHandler.addPath(path, false);
					} catch(Exception ex) {
						DebugLog.logException(new Exception("Could not add file '" + path + "' (but continuing anyway...)", ex));
						logToFile("Could not add file '" + path + "' Error: '" + ex.getMessage() + "'");
					}
					
					// Progress updates only at every tenth index that holds an mp3 file; for
					// example, with 250 files, i = 120 shows 120 * 100 / 250 = 48%.
					if (i % 10 == 0) {
						final int percent = i * 100 / allFilesCount;
						progressBar.setString(percent + "%");
						progressBar.setValue(i);
						Thread.yield();
					}
				}
			}
		}
		
		this.owner.refreshPropertiesEditor();
		
		// Check times are set on every directory first and saved afterwards. A failed save is
		// reported, and the remaining directories are still saved.
		for(Iterator iter  = this.directories.iterator(); iter.hasNext(); ) {
			MusicDirectory dirObj = (MusicDirectory) iter.next();
			dirObj.setLastCheckTime(new Date(System.currentTimeMillis()));
		}
		for(Iterator iter  = this.directories.iterator(); iter.hasNext(); ) {
			MusicDirectory dirObj = (MusicDirectory) iter.next();
			try {
				dirObj.save(this.injuk);
			} catch (Exception ex) {
				this.owner.showError("Could not update directory", ex);
				logToFile("Could not update time of directory '" + dirObj.getPath() + "'");
			}
		}
		
		
		this.running = false;
		this.failed  = false;
		// Hidden on the event thread, after the caller's setVisible(true), even when the scan ends
		// before the caller shows the dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setVisible(false);
			}
		});
	}

	
	/**
	 * Hands the message to DebugLog under this class's file name.
	 */
	private static void logToFile(String message) {
		DebugLog.logDebugNamed("ScanDirectoryDialog.java", "addToLog", "Message = " + message);
	}


	/**
	 * called when an error occurs
	 */
	private void onError() {
		// Leaves running true, so callers see both failed and still running.
		this.failed = true;
		this.setVisible(false);
	}


	/**
	 * @return gets true, when an erro occured durint the scan directory process
	 */
	public boolean hasFailed() {
		return this.failed;
	}

}
