/*
 * Modal dialog that lists stored playlist names for the user to pick from or, in SAVEAS mode, to
 * type. The constructor builds the widgets, fills the list through PlayList.getPlayListNames and,
 * in OPEN mode, makes the name field read-only. Selecting a list entry copies it into the name
 * field. Both buttons hide and dispose the dialog.
 */
package de.renlezo.injuk.gui;

import de.renlezo.injuk.Injuk;
import de.renlezo.injuk.logic.PlayList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog to select/type a playlist name - this dialog is used to open and save playlists
 *
 */
public class SelectPlaylistNameDialog
		extends JDialog {
	
	
	private JPanel mainPanel;
	private JButton cancelButton;
	private JButton okButton;
	private JPanel buttonPanel;
	private JTextField nameField;
	private JPanel namePanel;
	private JLabel nameLabel;
	private JPanel southPanel;
	/**
	 * Holds two placeholder entries until loadPlaylistNames replaces them with the stored names.
	 */
	private JList playlistList;
	
	/**
	 * Used only to report a failure while loading the names.
	 */
	private InjukMainWindow mainWindow;
	private Injuk injuk;
	
	/** main method to display this JDialog */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		SelectPlaylistNameDialog inst = new SelectPlaylistNameDialog(frame, null, DialogMode.SAVEAS, null);
		inst.setVisible(true);
	}
	
	/**
	 * Constructor
	 * @param frame the frame of which this dialog is a child
	 * @param mainWindow the main window used to show errors
	 */
	public SelectPlaylistNameDialog(JFrame frame, InjukMainWindow mainWindow, DialogMode dialogMode, Injuk injuk) {
		super(frame, true);
		this.mainWindow = mainWindow;
		this.injuk = injuk;
		// Widgets come first and names second, because loading writes into the list.
		initComponents();
		loadPlaylistNames();
		nameField.requestFocus();
		
		if (dialogMode == DialogMode.OPEN) {
			//in OPEN-mode the name can only be picked from the list
			nameField.setEditable(false);
		}
	}

	
	private void initComponents() {
		try {
			{
				mainPanel = new JPanel();
				BorderLayout mainPanelLayout = new BorderLayout();
				mainPanel.setLayout(mainPanelLayout);
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				{
					// Placeholder entries that remain visible only when the names are not loaded.
					DefaultComboBoxModel playlistListModel = 
						new DefaultComboBoxModel(
								new String[] { "Item One", "Item Two" });
					this.setTitle("Select playlist name");
					{
						playlistList = new JList();
						mainPanel.add(playlistList, BorderLayout.CENTER);
						playlistList.setModel(playlistListModel);
						playlistList.addListSelectionListener(new ListSelectionListener() {
							public void valueChanged(ListSelectionEvent evt) {
								onPlaylistSelected();
							}
						});
					}
					{
						southPanel = new JPanel();
						BorderLayout southPanelLayout = new BorderLayout();
						mainPanel.add(southPanel, BorderLayout.SOUTH);
						southPanel.setLayout(southPanelLayout);
						{
							namePanel = new JPanel();
							BorderLayout namePanelLayout = new BorderLayout();
							namePanel.setLayout(namePanelLayout);
							southPanel.add(namePanel, BorderLayout.NORTH);
							{
								nameLabel = new JLabel();
								namePanel.add(nameLabel, BorderLayout.WEST);
								nameLabel.setText("Name:");
							}
							{
								nameField = new JTextField();
								namePanel.add(nameField, BorderLayout.CENTER);
							}
						}
						{
							buttonPanel = new JPanel();
							southPanel.add(buttonPanel, BorderLayout.SOUTH);
							{
								okButton = new JButton();
								buttonPanel.add(okButton);
								okButton.setText("Ok");
								okButton.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent evt) {
										onOk();
									}
								});
							}
							{
								cancelButton = new JButton();
								buttonPanel.add(cancelButton);
								cancelButton.setText("Cancel");
								cancelButton.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent evt) {
										onCancel();
									}
								});
							}
						}
					}
				}
			}
			setSize(400, 300);
		} catch (Exception e) {
			// Layout errors are printed and swallowed, which can leave the dialog partly built.
			e.printStackTrace();
		}
	}

	
	/**
	 * loads the playlist names into the list
	 */
	private void loadPlaylistNames() {
		// Without an Injuk there is nothing to query, so the placeholders stay.
		if (this.injuk == null) {
			return;
		}
		List<String> names = null;
		try {
			names = PlayList.getPlayListNames(injuk);
		} catch (Exception ex) {
			// On failure the error is shown through mainWindow and the placeholders remain.
			this.mainWindow.showError(new Exception("Could not get playlist names", ex));
			return;
		}
		// Replaces the placeholder model with the loaded names, in the order returned.
		this.playlistList.setListData(names.toArray());
	}
	
	
	/**
	 * called when the user selects an entry in the list of names
	 */
	private void onPlaylistSelected() {
		String selected = (String) this.playlistList.getSelectedValue();
		// A cleared selection arrives as null and empties the name field.
		if (selected == null) {
			selected = "";
		}
		this.nameField.setText(selected);
	}

	/**
	 * called when the user clicks the cancel button
	 */
	private void onCancel() {
		// dispose releases the window's native resources after hiding it.
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * called when the user clicks the ok button
	 */
	private void onOk() {
		String name = this.nameField.getText();
		this.setVisible(false);
		this.dispose();
	}

}
