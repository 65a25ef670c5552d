package de.renlezo.generalclasses.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class shows a panel which contains a text field with the path of a
 * selected file and a button which opens a JFileChooser.
 * 
 */
public final class FilePathPanel extends JPanel {

	/**
	 * Holds the shown path. The field stays editable, so getPath may return typed text that names
	 * no existing file.
	 */
	private JTextField pathField = null;

	/**
	 * Constructor which sets the default path.
	 * 
	 * @param initialPath
	 *            The default path to be shown.
	 */
	public FilePathPanel(String initialPath) {
		this.setLayout(new BorderLayout());

		pathField = new JTextField(initialPath);
		this.add(pathField, BorderLayout.CENTER);

		JButton button = new JButton("...");
		button.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent arg0) {
				chooseFile();
			}

		});
		this.add(button, BorderLayout.EAST);
	}

	/**
	 * Shows the {@link JFileChooser}
	 */
	private void chooseFile() {
		// The current text sets the start directory; when it names a file rather than a directory,
		// JFileChooser opens in that file's parent.
		JFileChooser chooser = new JFileChooser(pathField.getText());
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		int selectedVal = chooser.showOpenDialog(this);

		// Cancelling or closing the chooser leaves the previous path unchanged.
		if (selectedVal != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File selectedFile = chooser.getSelectedFile();
		if (selectedFile == null) {
			return;
		}

		pathField.setText(selectedFile.getAbsolutePath());
	}

	/**
	 * Returns the path of the selected file or the value which was passed in
	 * the constructor.
	 * 
	 * @return The path of the selected file or the value which was passed
	 *         initially.
	 */
	public final String getPath() {
		return pathField.getText();
	}

}
