/*
 * Modal dialog that collects a destination folder, a size limit in megabytes or an unlimited flag,
 * and a create-directory option, then starts a PlayListFilesCopyThread for the given playlist. The
 * start button and Enter in the path field both go through startCopy. It checks the path and size,
 * stores the choices through UserPreferences, starts the thread and hides the dialog. Stored
 * choices are loaded once in the constructor, after the widgets exist, so they replace the
 * built-in defaults. Input errors are reported through the owner window and stop the copy.
 */
package de.renlezo.injuk.gui;

import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.logic.CopySongsDialogPreference;
import de.renlezo.injuk.logic.PlayList;
import de.renlezo.injuk.logic.UserPreferences;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Widgets are kept as fields so the event handlers and the preference load and save methods can
 * read them after layout.
 */
public final class CopyDialog
	extends JDialog
	{
	private JPanel mainPanel;
	private JButton browseButton;
	private JLabel maxSizeLabel;
	private JLabel freeSpaceLabel;
	private JPanel freeSpacePanel;
	private JCheckBox unlimitedBox;
	private JCheckBox createDirectoryBox;
	private JFormattedTextField maxSizeField;
	private JPanel sizePanel;
	private JTextField destinationField;
	private JLabel destinationLabel;
	private JPanel destinationPanel;
	private JButton cancelButton;
	private JButton startButton;
	private JToolBar toolBar;
	
	/**
	 * Repeating Swing timer started in the constructor; it fires on the event thread every 1000
	 * ms, so anything that makes the free-space label visible is undone within a second.
	 */
	private Timer hideFreeSpaceTimer;

	/**
	 * Window used to report input errors; it is also handed to the copy thread.
	 */
	private InjukMainWindow owner;
	private Injuk injuk;
	//the playlist whose songs are copied
	private PlayList playlist;
	
	/**
	 * initComponents must run before loadSettings, because loading writes into the text fields and
	 * check boxes that initComponents creates.
	 */
	public CopyDialog(JFrame frame, Injuk injuk, PlayList playlist, InjukMainWindow owner) {
		super(frame, true);
		this.setLocationRelativeTo(frame);
		
		this.injuk = injuk;
		this.playlist = playlist;
		this.owner = owner;
		
		initComponents();
		
		// The unlimited box's change listener is already registered at this point, so restoring a
		// stored true also disables the size field.
		this.loadSettings();
		
		//hides the free space label every second
		hideFreeSpaceTimer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				hideFreeSpaceLabel();
			}
		});
		hideFreeSpaceTimer.start();
	}
	
	/**
	 * Builds a toolbar with start and cancel along the top and, in the centre, three stacked rows:
	 * destination, free space and size. Grid rows 100, 101 and 102 only fix their vertical order.
	 * Any exception while building is printed and swallowed, which can leave the dialog partly
	 * built.
	 */
	private void initComponents() {
		try {
			{
				this.setTitle("Copy Songs");
			}
			{
				mainPanel = new JPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				mainPanel.setLayout(mainPanelLayout);
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				{
					destinationPanel = new JPanel();
					GridBagLayout destinationPanelLayout = new GridBagLayout();
					destinationPanel.setLayout(destinationPanelLayout);
					mainPanel.add(destinationPanel, new GridBagConstraints(0, 100, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 20, 0), 0, 0));
					{
						destinationLabel = new JLabel();
						destinationPanel.add(destinationLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						destinationLabel.setText("destination path:");
					}
					{
						JPanel nordPanel = new JPanel(new BorderLayout());
						destinationField = new JTextField();
						destinationField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
						destinationField.setSize(298, 20);
						// Pressing Enter in the path field starts the copy exactly as the start
						// button does.
						destinationField.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								onDestinationAction();
							}
						});
						destinationField.setPreferredSize(new Dimension(255, 20));
						nordPanel.add(destinationField, BorderLayout.CENTER);
						
						createDirectoryBox = new JCheckBox("Create direcotry");
						createDirectoryBox.setSelected(true);
						nordPanel.add(createDirectoryBox, BorderLayout.SOUTH);
						
						destinationPanel.add(nordPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 20, 0, 5), 0, 0));
					}
					{
						browseButton = new JButton();
						destinationPanel.add(browseButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						browseButton.setText("...");
						browseButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								onBrowseClicked();
							}
						});
					}
				}
				{
					freeSpacePanel = new JPanel();
					mainPanel.add(freeSpacePanel, new GridBagConstraints(0, 101, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 20, 0), 0, 0));
					GridBagLayout freeSpacePanelLayout = new GridBagLayout();
					freeSpacePanel.setLayout(freeSpacePanelLayout);
					{
						freeSpaceLabel = new JLabel();
						freeSpaceLabel.setVisible(false);
						freeSpacePanel.add(freeSpaceLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						freeSpaceLabel.setText("free Space:...");
					}
				}
				{
					sizePanel = new JPanel();
					GridBagLayout sizePanelLayout = new GridBagLayout();
					mainPanel.add(sizePanel, new GridBagConstraints(0, 102, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 20, 0), 0, 0));
					sizePanel.setLayout(sizePanelLayout);
					{
						maxSizeLabel = new JLabel();
						sizePanel.add(maxSizeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						maxSizeLabel.setText("maximum size to copy (in MB):");
					}
					{
						// Integer-only format; the default 256 means 256 MB and is turned into
						// bytes in startCopy.
						maxSizeField = new JFormattedTextField(NumberFormat.getIntegerInstance());
						sizePanel.add(maxSizeField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
						maxSizeField.setText("256");
						maxSizeField.setPreferredSize(new Dimension(100, 20));
					}
					{
						unlimitedBox = new JCheckBox();
						sizePanel.add(unlimitedBox, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						unlimitedBox.setText("unlimited");
						
						// Ticking unlimited disables the size field, and startCopy then ignores
						// its text.
						unlimitedBox.addChangeListener(new ChangeListener() {
							public void stateChanged(ChangeEvent evt) {
								onUnlimitedChanged();
							}
						});
					}
				}
			}
			{
				toolBar = new JToolBar();
				toolBar.setFloatable(false);
				getContentPane().add(toolBar, BorderLayout.NORTH);
				{
					startButton = new JButton();
					toolBar.add(startButton);
					startButton.setText("start");
					startButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							onStartClicked();
						}
					});
				}
				{
					cancelButton = new JButton();
					toolBar.add(cancelButton);
					cancelButton.setText("cancel");
					cancelButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							onCancelClicked();
						}
					});
				}
			}
			this.setSize(461, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Each failed check shows a message through the owner and returns before anything is saved.
	 * The checks cover an empty path, a directory that does not exist, and a size that cannot be
	 * parsed. A rejected attempt therefore leaves the stored preferences unchanged.
	 */
	private void startCopy() {
		//check the path - if empty, show error
		if (destinationField.getText().length() == 0) {
			this.owner.showUserError("No destination path was specified");
			return;
		}
		//create the destination directory
		if (this.createDirectoryBox.isSelected()) {
			File destDir = new File(destinationField.getText());
			destDir.mkdirs();
		}
		//check if the destination path exists
		File destinationDir = new File(destinationField.getText());
		if (!destinationDir.exists()) {
			this.owner.showUserError("The directory '" + destinationField.getText() + "' does not exist");
			return;
		}
		
		// The value is in bytes; -1 tells the copy thread there is no limit.
		long maxMemory = 0;
		if (unlimitedBox.isSelected()) {
			maxMemory = -1;
		} else {
			try {
				// An entry that is not an integer stops here, before the settings are saved or the
				// copy starts.
				// Read with the field's own integer format, which shows 1000 as "1,000".
				maxMemory = NumberFormat.getIntegerInstance().parse(this.maxSizeField.getText()).longValue();
			} catch(ParseException ex) {
				this.owner.showUserError("maximum size '" + this.maxSizeField.getText() + "' is not a number.");
				return;
			}
			// Megabytes to bytes: 256 becomes 256 * 1024 * 1024 = 268435456.
			maxMemory = maxMemory * 1024 * 1024;
		}
		
		//save the current settings
		saveSettings();
		
		// The copy runs on its own thread with the target folder, the playlist and the byte limit,
		// so this handler returns at once and hides the dialog.
		PlayListFilesCopyThread th = new PlayListFilesCopyThread(owner, this, new File(destinationField.getText()), injuk, playlist, maxMemory, false);
		th.start();
		
		this.setVisible(false);
	}
	
	private void onStartClicked() {
		startCopy();
	}
	
	/**
	 * Lets the user pick a single folder. If the chooser is cancelled or nothing is selected, the
	 * path field stays as it was; an approved choice replaces it with the absolute path.
	 */
	private void onBrowseClicked() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		int returnOption;
		returnOption = fileChooser.showOpenDialog(this);
		File file = null;
		if (returnOption != JFileChooser.APPROVE_OPTION) {
			return;
		}
		file = fileChooser.getSelectedFile();
		if (file == null) {
			return;
		}
		this.destinationField.setText(file.getAbsolutePath());
	}
	
	/**
	 * Only hides the dialog; nothing is saved and no copy starts.
	 */
	private void onCancelClicked() {
		this.setVisible(false);
	}
	
	private void hideFreeSpaceLabel() {
		freeSpaceLabel.setVisible(false);
	}
	
	/**
	 * Each preference replaces its default only when a value is stored. On first use the path
	 * therefore stays empty, the size stays 256, unlimited stays off and create-directory stays
	 * on.
	 */
	private void loadSettings() {
		UserPreferences p = new UserPreferences();
		
		String destPath = p.getCopySongsString(CopySongsDialogPreference.LAST_DEST_PATH);
		if (destPath != null) {
			destinationField.setText(destPath);
		}
		
		String maxSize = p.getCopySongsString(CopySongsDialogPreference.MAXIMUM_SIZE_TO_COPY); 
		if (maxSize != null) {
			maxSizeField.setText(maxSize);
		}
		
		Boolean unlimited = p.getCopySongsBoolean(CopySongsDialogPreference.UNLIMITED_SIZE_TO_COPY);
		if (unlimited != null) {
			unlimitedBox.setSelected(unlimited);
		}
		
		Boolean createDirectory = p.getCopySongsBoolean(CopySongsDialogPreference.CREATE_DIRECTORY);
		if (createDirectory != null) {
			createDirectoryBox.setSelected(createDirectory);
		}
	}
	
	/**
	 * Stores the size field's raw text, grouping separators included (such as '1,000'), and
	 * loadSettings puts it back as is.
	 */
	private void saveSettings() {
		UserPreferences p = new UserPreferences();
		
		p.setCopySongsString(CopySongsDialogPreference.LAST_DEST_PATH, destinationField.getText());
		p.setCopySongsString(CopySongsDialogPreference.MAXIMUM_SIZE_TO_COPY, maxSizeField.getText());
		p.setCopySongsBoolean(CopySongsDialogPreference.UNLIMITED_SIZE_TO_COPY, unlimitedBox.isSelected());
		p.setCopySongsBoolean(CopySongsDialogPreference.CREATE_DIRECTORY, createDirectoryBox.isSelected());
	}
	
	private void onUnlimitedChanged() {
		this.maxSizeField.setEnabled(!this.unlimitedBox.isSelected());
	}
	
	private void onDestinationAction() {
		startCopy();
	}

}
